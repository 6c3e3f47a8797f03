/*
 * Runs a two-screen splash sequence: the first layout shows, fades out, the second fades in,
 * sounds and scores are preloaded, the second fades out, and then ActivityMain starts and this
 * activity finishes. advancePhase does the work for the current phase, sets phase to the next one
 * and posts advanceRunnable on the handler with that step's delay. The delay is a fade's computed
 * duration, or phaseThreeDelay after loading. onResume starts the chain after phaseOneDelay and
 * winds an interrupted fade phase back so the fade is replayed. phase and the two layout views
 * found in onCreate are the state the steps share.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class ActivityLoading extends Activity
{
	/**
	 * The phases run in order from 1 to 5, and advancePhase handles one per call. The initial
	 * value 0 of phase matches none of them, so a step taken then does nothing.
	 */
	static int PHASE_1 = 1; // first layout shown
	static int PHASE_2 = 2; // first layout faded out
	static int PHASE_3 = 3; // second layout shown, resources not yet loaded
	static int PHASE_4 = 4; // resources loaded
	static int PHASE_5 = 5; // second layout faded out, main screen next

	private static long phaseOneDelay = 1500; // in milliseconds
	/**
	 * Used in two places: as the wait after the preload in advancePhase, and as the wait onResume
	 * schedules when the activity returns in PHASE_4.
	 */
	static long phaseThreeDelay = 2500; // in milliseconds

	ApplicationClassic application = null;
	int phase = 0; // indicates current phase
	Handler handler = new Handler();
	boolean resumed = false; // indicates activity is resumed (foreground)
	View phaseOneLayout = null;
	View phaseTwoLayout = null;

	Runnable advanceRunnable = new LoadingRetryTask(this);

	private View.OnClickListener clickListener = new LoadingClickListener(this);

	// moves to the next phase and schedules the following step
	static void advancePhase(ActivityLoading loading)
	{
		// Stays 0 when the animation fails to load, so the next step is posted to run at once.
		long delay = 0;
		if (loading.phase == PHASE_1)
		{
			Animation animation = AnimationUtils.loadAnimation(loading, R.anim.fade_out);
			if (animation != null)
			{
				delay = animation.computeDurationHint();
			}
			if (loading.phaseOneLayout != null)
			{
				loading.phaseOneLayout.startAnimation(animation);
			}
			loading.phase = PHASE_2;
			loading.handler.postDelayed(loading.advanceRunnable, delay);
		}
		else if (loading.phase == PHASE_2)
		{
			Animation animation = AnimationUtils.loadAnimation(loading, R.anim.fade_in);
			if (animation != null)
			{
				delay = animation.computeDurationHint();
			}
			if (loading.phaseOneLayout != null)
			{
				// GONE rather than just faded, so the first layout no longer takes space or
				// receives clicks once the second is shown.
				loading.phaseOneLayout.setVisibility(View.GONE);
			}
			if (loading.phaseTwoLayout != null)
			{
				loading.phaseTwoLayout.setVisibility(View.VISIBLE);
				loading.phaseTwoLayout.startAnimation(animation);
			}
			loading.phase = PHASE_3;
			loading.handler.postDelayed(loading.advanceRunnable, delay);
		}
		else if (loading.phase == PHASE_3)
		{
			// The wait here is the fixed phaseThreeDelay, not an animation length. preloadSounds
			// loads the music, every sound effect and the saved scores.
			loading.phase = PHASE_4;
			loading.application.preloadSounds();
			loading.handler.postDelayed(loading.advanceRunnable, phaseThreeDelay);
		}
		else if (loading.phase == PHASE_4)
		{
			Animation animation = AnimationUtils.loadAnimation(loading, R.anim.fade_out);
			if (animation != null)
			{
				delay = animation.computeDurationHint();
			}
			if (loading.phaseTwoLayout != null)
			{
				loading.phaseTwoLayout.startAnimation(animation);
			}
			loading.phase = PHASE_5;
			loading.handler.postDelayed(loading.advanceRunnable, delay);
		}
		else if (loading.phase == PHASE_5)
		{
			if (loading.phaseTwoLayout != null)
			{
				loading.phaseTwoLayout.setVisibility(View.GONE);
			}
			// Nothing is posted after this step, so the chain ends with the switch to
			// ActivityMain.
			loading.startActivity(new Intent(loading, ActivityMain.class));
			loading.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Application app = getApplication();
		if (app instanceof ApplicationClassic)
		{
			application = (ApplicationClassic) getApplication();
		}

		// The title bar has to be removed before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.loading);

		phaseOneLayout = findViewById(R.id.LayoutLoadingPhase1);
		if (phaseOneLayout != null)
		{
			phaseOneLayout.setOnClickListener(clickListener);
		}

		phaseTwoLayout = findViewById(R.id.LayoutLoadingPhase2);
		if (phaseTwoLayout != null)
		{
			phaseTwoLayout.setOnClickListener(clickListener);
		}

		phase = PHASE_1;

		// resize image backgrounds to fit screen
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The upper image is moved so its bottom sits at half the screen height and stretched to
		// full width. For a 480×800 screen and a 320×200 drawable, it shifts down 400−200=200 and
		// scales x by 480/320=1.5.
		ImageView image = (ImageView) findViewById(R.id.ImageViewLoadingBackgroundUpper);
		if (image != null)
		{
			image.setScaleType(ImageView.ScaleType.MATRIX);
			Drawable drawable = image.getDrawable();
			Matrix matrix = new Matrix();
			matrix.postTranslate(0,
					(metrics.heightPixels / 2) - drawable.getIntrinsicHeight());
			matrix.postScale(((float) metrics.widthPixels) / drawable.getIntrinsicWidth(), 1.0f);
			image.setImageMatrix(matrix);
		}

		image = (ImageView) findViewById(R.id.ImageViewLoadingBackgroundLower);
		if (image != null)
		{
			image.setScaleType(ImageView.ScaleType.MATRIX);
			Drawable drawable = image.getDrawable();
			Matrix matrix = new Matrix();
			// The lower image is only widened to the screen width. Its height scale stays 1.
			matrix.postScale(((float) metrics.widthPixels) / drawable.getIntrinsicWidth(), 1.0f);
			image.setImageMatrix(matrix);
		}
	}

	@Override
	protected void onPause()
	{
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		application.loadPreferences(prefs);

		resumed = true;
		// A pause during a fade restarts that fade: PHASE_2 goes back to PHASE_1 and PHASE_5 to
		// PHASE_4, and both are rescheduled below.
		if (phase == PHASE_2)
		{
			phase = PHASE_1;
		}
		if (phase == PHASE_5)
		{
			phase = PHASE_4;
		}

		// A fresh start arrives here in PHASE_1 from onCreate, so the first fade begins
		// phaseOneDelay (1500 ms) after the activity reaches the foreground.
		if (phase == PHASE_1)
		{
			handler.postDelayed(advanceRunnable, phaseOneDelay);
		}
		if (phase == PHASE_4)
		{
			handler.postDelayed(advanceRunnable, phaseThreeDelay);
		}
		super.onResume();
	}
}
