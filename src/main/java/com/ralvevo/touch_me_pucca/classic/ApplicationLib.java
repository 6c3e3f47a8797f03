/*
 * Base Application that holds the sound and music playback for the whole app. Effects go through
 * one SoundPool with a cache from resource to sound id, and background music through a single
 * looping MediaPlayer. soundEnabled and helpShownCount are static, so every activity and the
 * subclass see the same values. isKorea reports whether the default locale's country is KR.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Locale;

public class ApplicationLib extends Application
{
	private static int soundPriority = 1;
	public static boolean soundEnabled = true;
	public static int helpShownCount = 0;

	public static boolean isKorea()
	{
		boolean ret = false;
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		if (country.compareTo("KR") == 0)
		{
			ret = true;
		}
		return ret;
	}

	private int currentMusicId = 0;
	private MediaPlayer musicPlayer = null;

	/**
	 * At most 10 effect streams play at once, all on the music stream, so the volume keys handled
	 * in ActivityMain change them too.
	 */
	private SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	private HashMap soundIdCache = new HashMap();

	/**
	 * The first call for a resource loads it and caches the returned id, even a failed 0, and
	 * later calls return the cached id. The lock makes concurrent callers load each resource once.
	 * SoundPool loads asynchronously, so a sound played right after its first load may stay
	 * silent.
	 */
	public final int loadSound(int resourceId)
	{
		int result = 0;
		synchronized (soundIdCache)
		{
			if (!soundIdCache.containsKey(resourceId))
			{
				result = soundPool.load(this, resourceId, soundPriority);
				soundIdCache.put(resourceId, result);
			}
			else
			{
				result = (Integer) soundIdCache.get(resourceId);
			}
		}
		return result;
	}

	public final void playSound(int resourceId)
	{
		if (soundEnabled)
		{
			int soundId = loadSound(resourceId);
			if (soundId > 0)
			{
				soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
			}
		}
	}

	public final void setMusicPlaying(boolean play)
	{
		if (play)
		{
			// setMusic runs first so the player gets created if sound was off when the track was
			// set and is on now.
			setMusic(currentMusicId);
			if ((musicPlayer != null) && soundEnabled && !musicPlayer.isPlaying())
			{
				musicPlayer.start();
			}
		}
		else
		{
			if (musicPlayer != null)
			{
				musicPlayer.pause();
			}
		}
	}

	public final void stopSound(int streamId)
	{
		if (streamId > 0)
		{
			soundPool.stop(streamId);
		}
	}

	public final int playHurrySound()
	{
		int streamId = 0;
		if (soundEnabled)
		{
			int soundId = loadSound(R.raw.sound_hurry);
			if (soundId > 0)
			{
				// A loop count of 6 plays the hurry sound 7 times in all. The returned stream id,
				// 0 if nothing played, is what stopSound takes.
				streamId = soundPool.play(soundId, 1.0f, 1.0f, 0, 6, 1.0f);
			}
		}
		return streamId;
	}

	public final void setMusic(int resourceId)
	{
		currentMusicId = resourceId;
		// A player is created only when none exists. A later call with another id just records
		// that id while the old player keeps its track, until releaseMusic clears it.
		if (soundEnabled && (musicPlayer == null) && (currentMusicId > 0))
		{
			Context context = getBaseContext();
			musicPlayer = MediaPlayer.create(context, currentMusicId);
			if (musicPlayer != null)
			{
				musicPlayer.setLooping(true);
			}
		}
	}

	public final void rewindMusic()
	{
		if (musicPlayer != null)
		{
			musicPlayer.seekTo(0);
		}
	}

	public final void releaseMusic()
	{
		if (musicPlayer != null)
		{
			musicPlayer.pause();
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
	}
}
