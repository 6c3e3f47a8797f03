package com.ralvevo.touch_me_pucca.classic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Does Android's part for the tests and the start: runs the splash, opens the game screen, hands
 * it the surface and window focus, moves the clock, draws frames and sends touches.
 */
final class GameHost {

	static final int STATE_TITLE = 1;
	static final int STATE_HELP = 2;
	static final int STATE_PLAY = 3;
	static final int STATE_RANKING = 4;

	ActivityController<ActivityLoading> loadingController;
	ActivityController<ActivityMain> controller;
	ActivityMain activity;
	Bitmap frame;

	/** Runs the splash through its phases and returns the intent it starts. */
	Intent runSplash() {
		loadingController = Robolectric.buildActivity(ActivityLoading.class).setup();
		ActivityLoading loading = loadingController.get();
		for (int i = 0; (i < 100) && !loading.isFinishing(); i++) {
			idle(100);
		}
		return shadowOf(loading).getNextStartedActivity();
	}

	/** Opens the game screen from the splash's intent and hands it the surface. */
	ActivityMain start() {
		Intent intent = runSplash();
		controller = Robolectric.buildActivity(ActivityMain.class, intent).setup();
		activity = controller.get();
		idle(0);
		SurfaceViewMain surface = activity.surfaceView;
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		surface.dispatchWindowFocusChanged(true);
		frame = Bitmap.createBitmap(activity.screenWidth, activity.screenHeight, Bitmap.Config.ARGB_8888);
		waitFor(() -> state() == STATE_TITLE && isStarted("initialScene"));
		return activity;
	}

	/** Moves the clock, runs the main looper and gives the game's own threads time to step. */
	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		pause(5);
	}

	/** Moves the clock in steps of at most stepMillis, drawing a frame after each step. */
	void play(long millis, long stepMillis) {
		for (long done = 0; done < millis; done += stepMillis) {
			idle(Math.min(stepMillis, millis - done));
			draw();
		}
	}

	/** Draws one frame as the render thread would. */
	Bitmap draw() {
		frame.eraseColor(0);
		activity.surfaceView.sceneLayer.onDraw(new Canvas(frame));
		return frame;
	}

	/** Screen x of a design position. */
	float x(float designX) {
		return designX * activity.screenWidth / 320f;
	}

	/** Screen y of a design position, measured from the top of the scene area. */
	float y(float designY) {
		float scale = activity.screenWidth / 320f;
		return activity.screenHeight - 430 * scale + designY * scale;
	}

	/** A press and release on the surface, a few units inside a sprite placed at a design position. */
	void tap(float designX, float designY) {
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			long time = SystemClock.uptimeMillis();
			activity.surfaceView.dispatchTouchEvent(
					MotionEvent.obtain(time, time, action, x(designX + 4), y(designY + 4), 0));
		}
		idle(0);
	}

	int state() {
		return (Integer) field(activity, "state");
	}

	boolean isStarted(String scene) {
		return (Boolean) field(field(activity, scene), "started");
	}

	static Object field(Object owner, String name) {
		try {
			for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
				try {
					Field field = type.getDeclaredField(name);
					field.setAccessible(true);
					return field.get(owner);
				} catch (NoSuchFieldException e) {
					// look in the superclass
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalArgumentException(name);
	}

	/** Waits, in real time and with the looper running, until the condition holds. */
	void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				idle(0);
				pause(10);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Pauses and stops the game screen and destroys its surface, ending its threads. */
	void stop() {
		if (controller != null) {
			controller.pause().stop();
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.surfaceView).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceDestroyed(holder);
			}
		}
	}
}
