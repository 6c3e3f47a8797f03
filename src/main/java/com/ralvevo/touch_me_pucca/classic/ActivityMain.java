/*
 * Hosts the game screen: one SurfaceViewMain draws it, and five scene objects hold its parts.
 * state picks which of the title, help, play and ranking scenes gets update, dispatchTouch and
 * draw, while the upper clip scene is always updated and drawn first. Each enter...State method
 * captures the current frame with surfaceView.captureBitmap, hands it to the incoming scene's
 * startFade, and only then switches state. A MainUpdateThread lives from onStart to onStop and is
 * paused between onPause and onResume. Music, the banner ad and score submission all go through
 * the shared ApplicationClassic.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class ActivityMain extends Activity
{
	/**
	 * Length of every screen cross-fade started here. It is also the title animation length when a
	 * snapshot exists.
	 */
	private static long fadeDuration = 1000; // in milliseconds
	/**
	 * state stays STATE_NONE until onCreate calls enterTitleState. In that state only the clip
	 * scene is updated and drawn, and touches are dropped.
	 */
	private static int STATE_NONE = 0; // for initialization
	private static int STATE_TITLE = 1;
	private static int STATE_HELP = 2;
	private static int STATE_PLAY = 3;
	private static int STATE_RANKING = 4; // ranking screen

	private boolean layoutInitialized = false;
	/**
	 * Set once the first ad view is available. After that, onResume reapplies ad visibility on
	 * every resume.
	 */
	private boolean bannerShown = false;
	private boolean clipStarted = false;
	/**
	 * While true, touches during play are dropped and Back does not stop the game.
	 */
	private boolean touchLocked = false;
	/**
	 * Set when a round was requested but help is shown first. enterTitleState consumes it to start
	 * that round.
	 */
	private boolean pendingRound = false;
	private int dpiScale = 0;

	private ApplicationClassic application = null;
	private MainUpdateThread gameThread = null;

	SurfaceViewMain surfaceView = null;
	int screenWidth = 0;
	int screenHeight = 0;

	private int state = STATE_NONE;
	private UpperClipScene upperClipScene = null;
	private InitialScene initialScene = null;
	private GameModeScene gameModeScene = null;
	private PlayScene playScene = null;
	private HighscoreScene highscoreScene = null;

	private TimeChecker processProfiler = new TimeChecker("Process");
	private TimeChecker touchProfiler = new TimeChecker("Touch");
	private TimeChecker drawProfiler = new TimeChecker("Draw");

	private SceneLayer sceneLayer = new ActivityCallbacks(this);
	private View.OnClickListener clickListener = new ActivityClickListener(this);

	public final void update()
	{
		processProfiler.markStart();

		// The visibility change is posted with runOnUiThread so the views are changed on the UI
		// thread, whichever thread calls update.
		if ((!bannerShown) && (application.adManager.getAvailableAdView(SystemClock.uptimeMillis()) != null))
		{
			AdVisibilityUpdater updater = new AdVisibilityUpdater();
			updater.setup(this, application.adManager);
			runOnUiThread(updater);
			bannerShown = true;
		}

		if (upperClipScene != null)
		{
			upperClipScene.initIfReady();
		}

		if (state == STATE_TITLE)
		{
			if (initialScene != null)
			{
				initialScene.initIfReady();
				// The initial scene's top is fed to setVisibleHeight until it returns true. After
				// that the clip is left alone.
				if ((!clipStarted) && (upperClipScene != null))
				{
					clipStarted = upperClipScene.setVisibleHeight(initialScene.getTopY());
				}
			}
		}
		if (state == STATE_HELP)
		{
			if (gameModeScene != null)
			{
				gameModeScene.initIfReady();
			}
		}
		if (state == STATE_PLAY)
		{
			if (playScene != null)
			{
				playScene.initIfReady();
			}
		}
		if (state == STATE_RANKING)
		{
			if (highscoreScene != null)
			{
				highscoreScene.initIfReady();
			}
		}
		processProfiler.logElapsed();
	}

	public final void dispatchTouch(int action, float x, float y)
	{
		touchProfiler.markStart();

		if (state == STATE_TITLE)
		{
			if (initialScene != null)
			{
				initialScene.onTouch(action, x, y);
			}
		}
		else if (state == STATE_HELP)
		{
			if (gameModeScene != null)
			{
				gameModeScene.onTouch(action, x, y);
			}
		}
		else if (state == STATE_PLAY)
		{
			if (playScene != null)
			{
				if (!touchLocked)
				{
					playScene.onTouch(action, x, y);
				}
			}
		}
		else if (state == STATE_RANKING)
		{
			if (highscoreScene != null)
			{
				highscoreScene.onTouch(action, x, y);
			}
		}
		touchProfiler.logElapsed();
	}

	public final void draw(Canvas canvas)
	{
		drawProfiler.markStart();

		// The clip scene is drawn first, so the active scene paints over it.
		if (upperClipScene != null)
		{
			upperClipScene.onDraw(canvas);
		}
		if (state == STATE_TITLE)
		{
			if (initialScene != null)
			{
				initialScene.onDraw(canvas);
			}
		}
		else if (state == STATE_HELP)
		{
			if (gameModeScene != null)
			{
				gameModeScene.onDraw(canvas);
			}
		}
		else if (state == STATE_PLAY)
		{
			if (playScene != null)
			{
				playScene.onDraw(canvas);
			}
		}
		else if (state == STATE_RANKING)
		{
			if (highscoreScene != null)
			{
				highscoreScene.onDraw(canvas);
			}
		}

		drawProfiler.logElapsed();
	}

	protected final void onViewClick(View view)
	{
		application.playSound(R.raw.sound_buttonclick);
		// Every click plays the button sound. Only the house-ad banner also opens houseAdUrl
		// through a VIEW intent.
		if (view.getId() == R.id.ImageViewBannerHouseAd)
		{
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse(application.houseAdUrl));
			startActivity(intent);
		}
	}

	public final void submitScore(String userName)
	{
		// The score defaults to 0 when there is no play scene. A name with score 0, or an empty
		// name, stores nothing. userName must not be null.
		int score = 0;
		if (playScene != null)
		{
			score = playScene.getScore();
		}
		if ((userName.length() > 0) && (score > 0))
		{
			RankEntry entry = new RankEntry();
			entry.name = userName;
			entry.score = score;
			// The entry is stored locally with a seconds timestamp first, then handed to a newly
			// started RankingThread together with clientSid.
			entry.timestamp = RankingStore.currentTimeSeconds();
			application.rankingStore.saveScore(entry);

			RankingThread th = new RankingThread();
			th.submitScore(application.clientSid, userName, score);
			th.start();
		}
	}

	public final void startRound(boolean showHelp)
	{
		// Help comes first only while helpShownCount is below maxHelpShows (3). The count is
		// persisted, so from the fourth round on, even across launches, the round starts at once.
		if (showHelp && (ApplicationClassic.helpShownCount < ApplicationClassic.maxHelpShows))
		{
			// The increment is saved at once, so leaving during help still counts this showing.
			ApplicationClassic.helpShownCount++;
			application.saveHelpCount();
			pendingRound = true;
			enterHelpState();
		}
		else
		{
			if (playScene != null)
			{
				// The frame is captured after startGame but before state becomes STATE_PLAY, and
				// it fades over fadeDuration from the current uptime. Music is then rewound and
				// paused, and onResume keeps it off while in STATE_PLAY.
				playScene.startGame();
				Bitmap bitmap = surfaceView.captureBitmap();
				playScene.startFade(bitmap, SystemClock.uptimeMillis(), fadeDuration);
			}
			state = STATE_PLAY;
			application.rewindMusic();
			application.setMusicPlaying(false);
		}
	}

	public final void initGameObjects()
	{
		// The body runs once per activity: later calls, even with a new screenWidth or
		// screenHeight, change nothing. All five scenes must already exist, as onCreate makes
		// them. Sizes are set on every scene before computeTopY runs on the four screen scenes;
		// the clip scene gets no computeTopY.
		if (!layoutInitialized)
		{
			upperClipScene.setScreenSize(screenWidth, screenHeight);
			initialScene.setScreenSize(screenWidth, screenHeight);
			gameModeScene.setScreenSize(screenWidth, screenHeight);
			playScene.setScreenSize(screenWidth, screenHeight);
			highscoreScene.setScreenSize(screenWidth, screenHeight);
			initialScene.computeTopY();
			gameModeScene.computeTopY();
			playScene.computeTopY();
			highscoreScene.computeTopY();

			layoutInitialized = true;
		}
	}

	public final void setTouchLocked(boolean disableTouch)
	{
		touchLocked = disableTouch;
	}

	public final void enterTitleState()
	{
		// Leaving the help screen with pendingRound set starts the waiting round, not the title.
		if ((state == STATE_HELP) && pendingRound)
		{
			pendingRound = false;
			startRound(false);
		}
		else
		{
			if (initialScene != null)
			{
				// captureBitmap returns null while the view has zero size, as during the call from
				// onCreate before layout. In that case the title animation starts with duration 0
				// instead of fadeDuration.
				Bitmap bitmap = surfaceView.captureBitmap();
				initialScene.startFade(bitmap, SystemClock.uptimeMillis(), fadeDuration);
				if (bitmap != null)
				{
					initialScene.startAnimation(fadeDuration);
				}
				else
				{
					initialScene.startAnimation(0);
				}
			}
			state = STATE_TITLE;
			// Entering the title always restarts the background music, whichever state it came
			// from.
			application.setMusic(R.raw.music_background);
			application.setMusicPlaying(true);
		}
	}

	public final void enterHelpState()
	{
		if (gameModeScene != null)
		{
			Bitmap bitmap = surfaceView.captureBitmap();
			gameModeScene.startFade(bitmap, SystemClock.uptimeMillis(), fadeDuration);
		}
		state = STATE_HELP;
	}

	/*
	 * volume keys adjust the music stream; other actions fall through to the
	 * default handling
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// A volume key release is not ACTION_DOWN, so its case falls through to default and super
		// handles it. Presses change the music stream and show the system volume UI.
		boolean handled = false;
		int action = event.getAction();
		switch (event.getKeyCode())
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (action == KeyEvent.ACTION_DOWN)
				{
					AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					handled = true;
					break;
				}
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (action == KeyEvent.ACTION_DOWN)
				{
					AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					handled = true;
					break;
				}
			default:
				handled = super.dispatchKeyEvent(event);
				break;
		}
		return handled;
	}

	public final void enterRankingState()
	{
		if (highscoreScene != null)
		{
			// The ranking screen is reset to its local view every time, before the fade starts.
			highscoreScene.resetToLocal();
			Bitmap bitmap = surfaceView.captureBitmap();
			highscoreScene.startFade(bitmap, SystemClock.uptimeMillis(), fadeDuration);
		}
		state = STATE_RANKING;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// For example, density 1.5 gives 160 × 1.5 = 240.
		dpiScale = (int) (DisplayMetrics.DENSITY_DEFAULT * metrics.density);

		Application app = getApplication();
		if (app instanceof ApplicationClassic)
		{
			application = (ApplicationClassic) getApplication();
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		// Sounds are preloaded again here. loadSound's cache makes repeat loads just return the
		// stored ids.
		application.preloadSounds();
		surfaceView = (SurfaceViewMain) findViewById(R.id.SurfaceViewGameMode);
		// The layer is attached first, then the scenes are created before enterTitleState uses
		// them.
		surfaceView.setSceneLayer(sceneLayer);
		upperClipScene = new UpperClipScene(application, this);
		initialScene = new InitialScene(application, this);
		gameModeScene = new GameModeScene(application, this);
		playScene = new PlayScene(application, this);
		highscoreScene = new HighscoreScene(application, this);

		View view = findViewById(R.id.ImageViewBannerHouseAd);
		if (view instanceof ImageView)
		{
			ImageView image = (ImageView) view;
			image.setOnClickListener(clickListener);
		}

		enterTitleState();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Auto-repeated Back events are ignored and return false.
			if (event.getRepeatCount() == 0)
			{
				handled = true;
				if (state == STATE_TITLE)
				{
					// Back on the title closes the activity and ends the whole process with
					// System.exit(0).
					finish();
					System.exit(0);
				}
				else if (state == STATE_HELP)
				{
					enterTitleState();
				}
				else if (state == STATE_PLAY)
				{
					if (!touchLocked && (playScene != null))
					{
						playScene.stopGame();
					}
				}
				else if (state == STATE_RANKING)
				{
					enterTitleState();
				}
				else
				{
					// In STATE_NONE, Back is left to the system.
					handled = false;
				}
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			if (event.getRepeatCount() == 0)
			{
			}
		}
		return handled;
	}

	@Override
	protected void onPause()
	{
		// gameThread is set in onStart, which Android runs before onResume and onPause, so it is
		// non-null here. Any running round is ended with endGame after the thread is paused.
		gameThread.setPaused(true);
		application.setMusicPlaying(false);
		super.onPause();
		if (playScene != null)
		{
			playScene.endGame();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		gameThread.setPaused(false);
		// Music stays off during a round, where startRound paused it.
		if (state != STATE_PLAY)
		{
			application.setMusic(R.raw.music_background);
			application.setMusicPlaying(true);
		}

		// Once a banner has been shown, its visibility is reapplied on the UI thread at every
		// resume.
		if (bannerShown)
		{
			AdVisibilityUpdater updater = new AdVisibilityUpdater();
			updater.setup(this, application.adManager);
			runOnUiThread(updater);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// A new thread is created on every start, because onStop stops the old one and drops the
		// reference.
		gameThread = new MainUpdateThread(this);
		gameThread.enableYield();
		gameThread.start();

		application.adManager.initAds(this);
	}

	@Override
	public void onStop()
	{
		// Music is rewound so the next start plays from the beginning. The play scene's bitmap is
		// released only after the thread is stopped.
		application.rewindMusic();
		application.adManager.refreshAdViews();
		super.onStop();
		gameThread.stopLoop();
		gameThread = null;
		if (playScene != null)
		{
			playScene.releaseBitmap();
		}
	}
}
