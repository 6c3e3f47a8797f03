/*
 * Drives the high score screen end to end under Robolectric. Each test first writes two scores
 * through its own RankingStore, then launches the app with GameHost and taps into the screen.
 * shown() records the strings the scene layer draws for one frame, so the assertions compare the
 * drawn text in order. The world-ranking test points RankingThread at a local RankingServer, and
 * tearDown stops the host and server and restores the URL so later tests start from the same
 * state.
 */
package com.ralvevo.touch_me_pucca.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.RankingServer;

/**
 * Issue 6: the high score screen, entered from the title's high score box with two scores saved
 * before the start (Ann 12, then Bob 5).
 */
@RunWith(RobolectricTestRunner.class)
public class HighscoreSceneTest {

	/**
	 * The texts expected on the local tab: each entry's ranked name and score, then the day, week
	 * and month slots. Ann's 12 holds all three slots because it beats Bob's 5 in every window.
	 */
	private static final List<String> LOCAL = Arrays.asList("1. Ann", "12", "2. Bob", "5",
			"DAY Ann", "12", "WEEK Ann", "12", "MONTH Ann", "12");
	/**
	 * Read when the test object is built, so tearDown can restore whatever URL was in place before
	 * a test redirected it.
	 */
	private final String defaultUrl = RankingThread.serverUrl;
	private final GameHost host = new GameHost();
	private RankingServer server;

	@Before
	public void enterFromTheTitle() {
		// A separate store on the same application writes the entries before the host starts, so
		// the screen must show what the app itself loads.
		RankingStore saved = new RankingStore(RuntimeEnvironment.getApplication());
		saved.saveScore(entry("Ann", 12));
		saved.saveScore(entry("Bob", 5));
		host.start();
		enter();
	}

	/** Taps the title's high score box and plays until the screen is up and its fade over. */
	private void enter() {
		// These are the coordinates of the title's high score box. The state must switch on the
		// tap itself, before any frame is played.
		host.tap(219, 305);
		assertEquals(GameHost.STATE_RANKING, host.state());
		Object scene = GameHost.field(host.activity, "highscoreScene");
		// Each poll moves the clock 100 ms while drawing frames. The screen counts as entered once
		// it is started and its fade bitmap has been released.
		host.waitFor(() -> {
			host.play(100, 100);
			return host.isStarted("highscoreScene") && GameHost.field(scene, "fadeBitmap") == null;
		});
	}

	@After
	public void tearDown() {
		host.stop();
		if (server != null) {
			server.stop();
		}
		RankingThread.serverUrl = defaultUrl;
	}

	private static RankEntry entry(String name, int score) {
		RankEntry entry = new RankEntry();
		entry.name = name;
		entry.score = score;
		// The current timestamp places the entry inside the day, week and month windows as well as
		// the list.
		entry.timestamp = RankingStore.currentTimeSeconds();
		return entry;
	}

	private RankingStore store() {
		return ((ApplicationClassic) host.activity.getApplication()).rankingStore;
	}

	/** Draws a frame and returns the texts the scene drew, in order. */
	private List<String> shown() {
		final List<String> texts = new ArrayList<String>();
		// A Canvas subclass over the host's frame bitmap records every drawText call without the
		// pixels ever being read.
		host.activity.surfaceView.sceneLayer.onDraw(new Canvas(host.frame) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	@Test
	public void showsTheScoresSavedBeforeBestFirst() {
		assertEquals(LOCAL, shown());
		// the last saved score's row is the one drawn apart
		assertFalse(store().getScore(0).highlighted);
		// Bob's 5 was the last score saved, so index 1 carries the highlight.
		assertTrue(store().getScore(1).highlighted);
	}

	@Test
	public void worldButtonShowsTheServersRanking() throws Exception {
		server = new RankingServer();
		RankingThread.serverUrl = server.url();
		// A separate RankingThread, run on this thread, puts Zed's 99 on the server before the
		// tap, so the world list has a score above Ann's.
		RankingThread other = new RankingThread();
		other.submitScore("other", "Zed", 99);
		other.run();
		Object scene = GameHost.field(host.activity, "highscoreScene");

		// The world button. The second form the server receives, after Zed's, comes from this tap
		// and carries Ann's name.
		host.tap(10, 380);
		host.waitFor(() -> GameHost.field(scene, "worldEntries") != null);
		assertEquals(Arrays.asList("1. Zed", "99", "2. Ann", "12"), shown());
		assertEquals("Ann", server.received().get(1).get("name"));

		// a failed reply shows an empty list
		server.stop();
		host.tap(10, 380);
		// worldEntries goes from the earlier list to an empty one, so waiting for it to be empty
		// shows that the second, failed request has finished.
		host.waitFor(() -> ((List<?>) GameHost.field(scene, "worldEntries")).isEmpty());
		assertEquals(Collections.emptyList(), shown());
	}

	@Test
	public void clearingEmptiesStoreAndFileOnlyAfterConfirming() {
		// The clear button. Its first dialog is answered with the negative button, so nothing
		// should change.
		host.tap(115, 380);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the main-looper work the click posted before the frame is drawn.
		host.idle(0);
		assertEquals(LOCAL, shown());

		host.tap(115, 380);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle(0);
		assertFalse(dialog.isShowing());
		assertEquals(Collections.emptyList(), shown());
		RankingStore file = new RankingStore(RuntimeEnvironment.getApplication());
		file.loadScores();
		assertNull(file.getScore(0));
		// Emptied slots read back with a score of 0, so the sum is 0 only if all four were cleared
		// in the file.
		assertEquals(0, file.getLastSaved().score + file.getDaily().score + file.getWeekly().score
				+ file.getMonthly().score);
	}

	@Test
	public void backButtonAndBackKeyReturnToTheTitle() {
		// The back button on the high score screen.
		host.tap(220, 380);
		assertEquals(GameHost.STATE_TITLE, host.state());
		Object title = GameHost.field(host.activity, "initialScene");
		host.waitFor(() -> {
			host.play(100, 100);
			return GameHost.field(title, "fadeBitmap") == null;
		});
		// Re-entering the screen lets the back key path be checked apart from the button.
		enter();
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(GameHost.STATE_TITLE, host.state());
	}
}
