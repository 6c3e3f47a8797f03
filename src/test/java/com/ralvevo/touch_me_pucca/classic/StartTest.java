/*
 * Checks the start path: ActivityLoading's splash phases, its answer to taps and to a pause, the
 * preferences it reads, and the move to the game screen through GameHost. The last test writes
 * preferences first, so their effect can be seen in ApplicationLib's static fields. It then resets
 * those fields because they outlive the test.
 */
package com.ralvevo.touch_me_pucca.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: the splash's phases, its tap and its preferences, then the game screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensTheGameScreenWithTheTitleStarted() {
		GameHost host = new GameHost();
		host.start();
		// The splash activity finishes once the game screen is open.
		assertTrue(host.loadingController.get().isFinishing());
		assertEquals(GameHost.STATE_TITLE, host.state());
		assertTrue(host.isStarted("initialScene"));
		host.stop();
	}

	@Test
	public void aTapMovesOnFromAWaitingPhaseAndAPausedSplashWaits() {
		ActivityController<ActivityLoading> controller = Robolectric.buildActivity(ActivityLoading.class).setup();
		ActivityLoading loading = controller.get();
		assertEquals(ActivityLoading.PHASE_1, loading.phase);
		loading.phaseOneLayout.performClick();
		assertEquals(ActivityLoading.PHASE_2, loading.phase);
		// Phase 2 is no waiting phase: a tap there does nothing.
		loading.phaseOneLayout.performClick();
		assertEquals(ActivityLoading.PHASE_2, loading.phase);

		// While paused, running the advance runnable by hand leaves the phase where it is.
		controller.pause();
		loading.advanceRunnable.run();
		assertEquals(ActivityLoading.PHASE_2, loading.phase);
		// Resuming replays the cut-off fade from phase 1.
		controller.resume();
		assertEquals(ActivityLoading.PHASE_1, loading.phase);
	}

	@Test
	public void preferencesAreReadOnResumeAndAMissingClientIdIsSaved() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
				RuntimeEnvironment.getApplication());
		prefs.edit().putString("sound_enabled", "0").putInt("show_help_count", 2).commit();
		assertNull(prefs.getString("client_sid", null));

		// setup runs create, start and resume, which is when the preferences are read and the
		// client id is made.
		Robolectric.buildActivity(ActivityLoading.class).setup();
		ApplicationClassic application = (ApplicationClassic) RuntimeEnvironment.getApplication();
		assertFalse(ApplicationLib.soundEnabled);
		assertEquals(2, ApplicationLib.helpShownCount);
		// The generated client id is 16 characters long and is stored under client_sid.
		assertEquals(16, application.clientSid.length());
		assertEquals(application.clientSid, prefs.getString("client_sid", null));
		// These static fields keep their values between tests, so they are put back to sound on
		// and a help count of zero.
		ApplicationLib.soundEnabled = true;
		ApplicationLib.helpShownCount = 0;
	}
}
