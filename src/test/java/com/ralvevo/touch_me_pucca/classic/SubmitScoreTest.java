package com.ralvevo.touch_me_pucca.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.RankingServer;

/**
 * Issue 5: a round with a score ends in the name dialog; Submit saves the entry in the local
 * ranking file and sends it to the ranking server (the stand-in); Cancel or an empty name do
 * neither.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmitScoreTest {

	private final String defaultUrl = RankingThread.serverUrl;
	private final GameHost host = new GameHost();
	private RankingServer server;

	@After
	public void tearDown() {
		host.stop();
		server.stop();
		RankingThread.serverUrl = defaultUrl;
	}

	@Test
	public void roundEndAsksNameThenSavesAndSends() throws Exception {
		server = new RankingServer();
		RankingThread.serverUrl = server.url();
		host.start();
		host.tap(117, 305); // play box: the help screen comes first
		Object help = GameHost.field(host.activity, "gameModeScene");
		playUntil(() -> host.isStarted("gameModeScene") && GameHost.field(help, "fadeBitmap") == null);
		host.tap(160, 200); // leaves the help screen for the round
		PlayScene playScene = (PlayScene) GameHost.field(host.activity, "playScene");
		playUntil(() -> (Long) GameHost.field(playScene, "playStartTime") != 0L); // countdown
		// The score is set by reflection rather than by touching the right cells.
		Field score = PlayScene.class.getDeclaredField("score");
		score.setAccessible(true);
		score.setInt(playScene, 7);
		host.play(60000, 500);
		playUntil(() -> (Boolean) GameHost.field(host.activity, "touchLocked")); // time over, result
		submit("Ann", R.id.ButtonSubmitScore);
		assertFalse((Boolean) GameHost.field(host.activity, "touchLocked"));

		File file = new File(host.activity.getFilesDir(), "internal_file_ranking_local_v1");
		String saved = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(saved, saved.contains("\nAnn\t7\t"));
		host.waitFor(() -> server.received().size() == 1);
		Map<String, String> form = server.received().get(0);
		assertEquals("Ann", form.get("name"));
		assertEquals("7", form.get("score"));
		assertEquals(((ApplicationClassic) host.activity.getApplication()).clientSid, form.get("sid"));

		// Cancel, then an empty name: the field shows the last saved name, and nothing is saved
		// or sent.
		host.activity.runOnUiThread(new DialogDelayTask(playScene));
		SubmitScoreDialog dialog = submit(null, R.id.ButtonSubmitCancel);
		assertEquals("Ann", dialog.nameInput.getText().toString());
		host.activity.runOnUiThread(new DialogDelayTask(playScene));
		submit("", R.id.ButtonSubmitScore);
		GameHost.pause(300);
		assertEquals(saved, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertEquals(1, server.received().size());
	}

	/** Moves the clock and draws frames until the condition holds. */
	private void playUntil(Callable<Boolean> condition) {
		host.waitFor(() -> {
			host.play(100, 100);
			return condition.call();
		});
	}

	/** Waits for the name dialog to open, types the name (unless null) and presses the button. */
	private SubmitScoreDialog submit(String name, int button) {
		host.waitFor(() -> {
			host.idle(100);
			Dialog latest = ShadowDialog.getLatestDialog();
			return (latest instanceof SubmitScoreDialog) && latest.isShowing();
		});
		SubmitScoreDialog dialog = (SubmitScoreDialog) ShadowDialog.getLatestDialog();
		if (name != null) {
			((EditText) dialog.findViewById(R.id.EditTextPlayerName)).setText(name);
		}
		dialog.findViewById(button).performClick();
		host.idle(0);
		assertFalse(dialog.isShowing());
		return dialog;
	}
}
