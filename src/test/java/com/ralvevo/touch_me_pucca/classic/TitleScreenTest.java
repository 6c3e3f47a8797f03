/*
 * Checks the title and help screens through ActivityMain as GameHost launches it, using taps at
 * button coordinates, key events and life-cycle steps from the Robolectric controller. setUp
 * forces sound on and gives every MediaPlayer source media info, so the music player can prepare
 * and play under the shadow. The music player and the click sound are read from the application's
 * private fields. The exit test installs a SecurityManager that turns System.exit into an
 * exception it can catch.
 */
package com.ralvevo.touch_me_pucca.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The title screen's buttons, keys and life cycle, and the help screen, through ActivityMain.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {

	private GameHost host;
	private ApplicationClassic application;

	@Before
	public void setUp() {
		// Gives every source a 1000 ms duration with no preparation delay, which the shadow player
		// needs before it will play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		// Another test may have left the static flag off, so the music would not start.
		ApplicationLib.soundEnabled = true;
		host = new GameHost();
		host.start();
		application = (ApplicationClassic) host.activity.getApplication();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private MediaPlayer music() {
		return (MediaPlayer) GameHost.field(application, "musicPlayer");
	}

	private boolean clicked() {
		ShadowSoundPool pool = shadowOf((SoundPool) GameHost.field(application, "soundPool"));
		return pool.wasResourcePlayed(R.raw.sound_buttonclick);
	}

	@Test
	public void helpButtonShowsHelpAndAPressLeavesIt() {
		// The help button on the title.
		host.tap(169, 389);
		assertTrue(clicked());
		assertEquals(GameHost.STATE_HELP, host.state());
		host.waitFor(() -> host.isStarted("gameModeScene"));
		host.play(1100, 100); // the fade
		host.tap(100, 100);
		assertEquals(GameHost.STATE_TITLE, host.state());
	}

	@Test
	public void soundButtonTogglesSoundAndMusicAndSavesIt() {
		assertTrue(shadowOf(music()).isReallyPlaying());

		// The sound button. Turning sound off releases the music player, so the application's
		// field becomes null.
		host.tap(239, 389);
		assertFalse(ApplicationLib.soundEnabled);
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(host.activity)
				.getString("sound_enabled", ""));
		assertNull(music());

		host.tap(239, 389);
		assertTrue(ApplicationLib.soundEnabled);
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(host.activity)
				.getString("sound_enabled", ""));
		assertTrue(shadowOf(music()).isReallyPlaying());
	}

	@Test
	public void moreGamesAndHouseAdOpenTheirUrls() {
		// The more-games box on the title.
		host.tap(15, 305);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(application.moreGamesUrl, intent.getDataString());

		View banner = host.activity.findViewById(R.id.ImageViewBannerHouseAd);
		assertTrue(banner.performClick());
		intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(application.houseAdUrl, intent.getDataString());
	}

	@Test
	public void aPressOutsideEveryButtonChangesNothing() {
		// A point that lies inside none of the title's buttons.
		host.tap(5, 200);
		assertEquals(GameHost.STATE_TITLE, host.state());
		assertTrue(ApplicationLib.soundEnabled);
		assertNull(shadowOf(host.activity).getNextStartedActivity());
		assertFalse(clicked());
	}

	@Test
	public void volumeKeysSetTheMusicVolumeAndBackEndsTheApp() {
		AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
		// Starting at 5 means one step up gives 6 and two steps down give 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Back on the title ends the whole process: the exit is caught here.
		SecurityManager previous = System.getSecurityManager();
		// checkPermission is overridden to allow everything else, so installing this manager and
		// restoring the earlier one are not refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission permission) {
			}
		});
		try {
			host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("Back on the title did not end the app");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		// The activity was finishing before the exit was attempted.
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void pauseResumeAndStopDriveTheThreadAndMusic() {
		LoopThread thread = (LoopThread) GameHost.field(host.activity, "gameThread");
		host.controller.pause();
		assertTrue((Boolean) GameHost.field(thread, "paused"));
		assertFalse(shadowOf(music()).isReallyPlaying());

		host.controller.resume();
		assertFalse((Boolean) GameHost.field(thread, "paused"));
		assertTrue(shadowOf(music()).isReallyPlaying());

		// Half a second of music plays before the stop, so a position of 0 afterwards shows that
		// the stop rewound it.
		host.idle(500);
		host.controller.pause().stop();
		host.idle(0);
		assertEquals(0, music().getCurrentPosition());
		assertFalse(thread.isAlive());
		// The stop ends the loop thread and clears its field, and the following start makes a new
		// one.
		assertNull(GameHost.field(host.activity, "gameThread"));

		host.controller.start();
		LoopThread next = (LoopThread) GameHost.field(host.activity, "gameThread");
		assertNotNull(next);
		assertTrue(next != thread && next.isAlive());
		// Resumes so that tearDown stops the activity from a running state.
		host.controller.resume();
	}
}
