/*
 * Plays rounds of PlayScene from the title through GameHost, reading the scene's private state by
 * reflection through GameHost.field. startRound taps play and passes the help screen when it
 * shows. It then draws frames until the scene moves from PAUSE to RESUME after the countdown.
 * touch maps a cell index to screen coordinates, cell picks a right or a wrong cell by sprite
 * scale, and at moves the clock relative to playStartTime so the timing checks line up with the
 * round. Sounds are counted from the playbacks Robolectric's SoundPool shadow records.
 */
package com.ralvevo.touch_me_pucca.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A round of play (PlayScene) reached from the title as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class PlayRoundTest {

	/**
	 * These are PlayScene state values as the tests observe them: NONE after a round has been
	 * left, PAUSE during the countdown, RESUME in play, STOP at the result, and RESTART after the
	 * activity pauses mid-round.
	 */
	static final int NONE = 0;
	static final int PAUSE = 1002;
	static final int RESUME = 1003;
	static final int STOP = 1004;
	static final int RESTART = 1006;

	GameHost host = new GameHost();

	@After
	public void tearDown() {
		host.stop();
	}

	PlayScene scene() {
		return (PlayScene) GameHost.field(host.activity, "playScene");
	}

	Object field(String sprite, String name) {
		return GameHost.field(GameHost.field(scene(), sprite), name);
	}

	int playState() {
		return (Integer) GameHost.field(scene(), "state");
	}

	SpriteGrid board(int index) {
		return (SpriteGrid) ((List<?>) GameHost.field(scene(), "boards")).get(index);
	}

	int plays(int sound) {
		// The pool lives on the application, so playbacks are counted across scenes.
		SoundPool pool = (SoundPool) GameHost.field(host.activity.getApplication(), "soundPool");
		return shadowOf(pool).getResourcePlaybacks(sound).size();
	}

	/** The largest untouched cell of the board in play (row * 3 + column), or another one. */
	int cell(boolean right) {
		SpriteGrid board = board(0);
		int best = -1;
		int other = -1;
		// Scans the nine cells row by row. An untouched, unpressed cell larger than the current
		// best becomes best and pushes the old best into other; otherwise it becomes other. Scales
		// 0.5, 0.9 and 0.7 give best 1 and other 2. When only one cell is free, other stays -1.
		for (int i = 0; i < 9; i++) {
			SpriteHolder cell = board.cells[i / 3][i % 3];
			if (!cell.isTouched && !cell.isPressed) {
				if ((best < 0) || (cell.scale > board.cells[best / 3][best % 3].scale)) {
					other = best;
					best = i;
				} else {
					other = i;
				}
			}
		}
		return right ? best : other;
	}

	void touch(int cell) {
		// Cells lie 106 px apart across and 117 px apart down from (1, 79). Cell 4, at row 1 and
		// column 1, is tapped at (107, 196).
		host.tap(1 + 106 * (cell % 3), 79 + 117 * (cell / 3));
	}

	/** Taps play on the title, presses the help when it shows and runs the countdown to go. */
	void startRound(boolean help) {
		// 1.5 s of frames lets the title settle before the play box is tapped.
		host.play(1500, 100);
		host.tap(117, 305);
		// The state right after the tap shows whether the help screen was put in front of the
		// round.
		assertEquals(help ? GameHost.STATE_HELP : GameHost.STATE_PLAY, host.state());
		if (help) {
			host.waitFor(() -> host.isStarted("gameModeScene"));
			host.play(1200, 100);
			host.tap(10, 100);
		}
		assertEquals(GameHost.STATE_PLAY, host.state());
		host.waitFor(() -> playState() == PAUSE);
		runUntil(RESUME);
	}

	/** Draws frames, 100 ms apart, until the round reaches the state. */
	void runUntil(int state) {
		// Allows at most 60 frames, six seconds of clock, before the assertion reports the state
		// the scene is in.
		for (int i = 0; (i < 60) && (playState() != state); i++) {
			host.play(100, 100);
		}
		assertEquals(state, playState());
	}

	void toResult() {
		// 60.1 s after go is just past the end of the round. The scene is then run on to its
		// result state.
		at(60100);
		runUntil(STOP);
	}

	/** Moves the clock, drawing frames, to the given time after go. */
	void at(long sinceGo) {
		long start = (Long) GameHost.field(scene(), "playStartTime");
		// The first argument is the span still to go. For example, a start of 10 000, a target of
		// 30 500 and a clock at 12 000 give 28 500 ms of frames drawn 250 ms apart.
		host.play(start + sinceGo - SystemClock.uptimeMillis(), 250);
	}

	int timeShown() {
		return (Integer) field("timeNumber", "value");
	}

	void closeScoreDialog() {
		// 1.1 s gives the score dialog time to appear. The idle after the click runs the work the
		// click posted.
		host.idle(1100);
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonSubmitCancel).performClick();
		host.idle(0);
	}

	@Test
	public void playsARoundFromTheTitle() {
		host.start();
		startRound(true);
		// Three number sounds and one go sound show that the countdown ran in full.
		assertEquals(3, plays(R.raw.sound_countdown_number));
		assertEquals(1, plays(R.raw.sound_countdown_go));
		SpriteGrid first = board(0);
		int touched = cell(true);
		touch(touched);
		// Once its selected animation is over, the cell shows the next board's cell.
		host.play(300, 50);
		host.waitFor(() -> first.cells[touched / 3][touched % 3].isPressed);
		for (int i = 0; i < 8; i++) {
			touch(cell(true));
		}
		// Nine correct touches clear the whole board.
		assertEquals(9, scene().getScore());
		assertEquals(1, plays(R.raw.sound_clear));
		assertEquals(0, field("speedPanel", "frameIndex"));
		host.play(500, 50);
		// The cleared board is dropped and the next one made behind the one now in play.
		host.waitFor(() -> (board(0) != first) && (((List<?>) GameHost.field(scene(), "boards")).size() == 2));
		assertFalse(board(0).cells[touched / 3][touched % 3].isTouched);
		toResult();
		// Frame 1 of the label is the top-score result, as the test below shows. With nothing
		// saved, 9 is the local best.
		assertEquals(1, field("resultLabel", "frameIndex"));
		closeScoreDialog();
		// The result screen's button that leads back to the title.
		host.tap(40, 317);
		host.waitFor(() -> host.state() == GameHost.STATE_TITLE);
	}

	@Test
	public void cellsGoLargestFirstAndAWrongTouchShowsTheHint() {
		host.start();
		startRound(true);
		int right = cell(true);
		// Touches a free cell that is not the largest one.
		touch(cell(false));
		assertEquals(0, scene().getScore());
		assertEquals(1, plays(R.raw.sound_wrong));
		Sprite hint = (Sprite) GameHost.field(scene(), "hintSprite");
		Sprite target = board(0).cells[right / 3][right % 3].sprite;
		assertTrue(hint.isVisible());
		assertEquals(target.posX, hint.posX, 0.01f);
		assertEquals(target.posY, hint.posY, 0.01f);
		touch(right);
		assertEquals(1, scene().getScore());
		assertFalse(hint.isVisible());
		assertEquals(1, plays(R.raw.sound_delete));
		// The effect of the first touch has finished and is used again.
		host.play(400, 50);
		touch(cell(true));
		assertEquals(1, ((List<?>) GameHost.field(scene(), "effects")).size());
		// Two seconds without a correct touch show the hint by itself.
		host.play(2100, 100);
		host.waitFor(() -> plays(R.raw.sound_hint) == 1);
		assertTrue(hint.isVisible());
	}

	@Test
	public void remainingTimeCountsDownToTimeOver() {
		host.start();
		startRound(true);
		assertEquals(60, timeShown());
		at(30500);
		host.waitFor(() -> timeShown() == 30);
		assertEquals(1, field("timePanel", "frameIndex"));
		at(40500);
		host.waitFor(() -> timeShown() == 20);
		assertEquals(2, field("timePanel", "frameIndex"));
		assertEquals(0, plays(R.raw.sound_hurry));
		at(50500);
		host.waitFor(() -> timeShown() == 10);
		assertEquals(3, field("timePanel", "frameIndex"));
		// With 10 s left the alert lamp blinks in 500 ms frames, and the hurry sound has started
		// exactly once.
		assertEquals(500L, field("alertLamp", "frameDuration"));
		assertEquals(1, plays(R.raw.sound_hurry));
		at(60100);
		host.waitFor(() -> timeShown() == 0);
		assertEquals(true, field("timeOverSprite", "visible"));
		// At time over the hurry stream has been stopped and its id reset to 0. The scene still
		// stays in RESUME until toResult runs it on.
		assertEquals(0, GameHost.field(scene(), "hurryStreamId"));
		assertEquals(RESUME, playState());
		toResult();
		assertEquals(false, field("timeOverSprite", "visible"));
	}

	@Test
	public void resultIsNormalUntilTheLocalTopScoreIsBeaten() {
		// A saved score of 1 is the local top before the first round. One touch only ties it,
		// which gives the normal result; two touches beat it.
		RankEntry top = new RankEntry();
		top.name = "ann";
		top.score = 1;
		((ApplicationClassic) RuntimeEnvironment.getApplication()).rankingStore.saveScore(top);
		host.start();
		startRound(true);
		touch(cell(true));
		toResult();
		assertEquals(1, GameHost.field(scene(), "topScore"));
		assertEquals(0, field("resultLabel", "frameIndex"));
		assertEquals(1, plays(R.raw.sound_result_normal));
		host.play(1100, 100);
		assertEquals(true, field("resultAniNormal", "visible"));
		assertEquals(false, field("resultAniTop", "visible"));
		closeScoreDialog();
		// The retry button goes straight to a new countdown with the score reset to 0.
		host.tap(161, 317);
		host.waitFor(() -> playState() == PAUSE);
		assertEquals(0, scene().getScore());
		runUntil(RESUME);
		touch(cell(true));
		touch(cell(true));
		toResult();
		assertEquals(1, field("resultLabel", "frameIndex"));
		assertEquals(1, plays(R.raw.sound_result_topscore));
		host.play(1100, 100);
		assertEquals(true, field("resultAniTop", "visible"));
		assertEquals(false, field("resultAniNormal", "visible"));
	}

	@Test
	public void helpShowsBeforeTheFirstThreeRoundsAndBackOrPauseEndsARound() {
		// A count of 2 means one more round shows the help. After that round the count is 3, and
		// the next round goes straight to play.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("show_help_count", 2).commit();
		host.start();
		startRound(true);
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(host.activity)
				.getInt("show_help_count", 0));
		// Back during a round returns to the title and clears the scene's state.
		host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.waitFor(() -> (host.state() == GameHost.STATE_TITLE) && (playState() == NONE));
		startRound(false);
		// Pausing the activity mid-round puts the scene in RESTART. Resuming then returns to the
		// title rather than continuing the round.
		host.controller.pause();
		assertEquals(RESTART, playState());
		host.controller.resume();
		host.waitFor(() -> host.state() == GameHost.STATE_TITLE);
	}
}
