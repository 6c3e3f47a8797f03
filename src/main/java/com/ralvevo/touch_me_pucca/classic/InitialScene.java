/*
 * Builds and runs the title menu: createSprites runs once, from BaseScene.initIfReady, when the
 * screen size is known, loading and placing a background, three box columns (more games, play,
 * high score), help and sound buttons and a two-frame animation. startAnimation times the boxes'
 * entrance from now; if called before the scene has started it only sets a pending flag, which
 * initIfReady later honours with zero delay. onTouch turns a press on a button into an action, and
 * onDraw shows either a running fade, a black fill before start, or every sprite in a fixed
 * back-to-front order.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

public final class InitialScene extends BaseScene {
	
	/**
	 * Set when startAnimation is called before the sprites exist; cleared once the animation is
	 * really scheduled.
	 */
	private boolean animationPending = false;
	
	/**
	 * Positions are in design units; placeSprite scales them by pixelScale and adds topY, so the
	 * item row at 262 sits 43 units above the box row at 305.
	 */
	private static int boxRowY = 305;
	private static int itemRowY = 262;
	/**
	 * Columns are 102 units apart: 15, 117, 219.
	 */
	private static int columnOneX = 15;
	private static int columnTwoX = 117;
	private static int columnThreeX = 219;
	
	private static int helpX = 169;
	private static int helpY = 389;
	
	private static int soundX = 239;
	private static int soundY = 389;
	
	private static int kissX = 84;
	private static int kissY = 59;
	
	/**
	 * Used both as the kiss frame duration and as a fixed extra delay added to every animation
	 * start time.
	 */
	private static long fadeDuration = 400;
	
	private Sprite backgroundSprite = null;
	
	private Sprite behindBoxSprite = null;
	private Sprite moreGamesItemSprite = null;
	private Sprite moreGamesFrontSprite = null;
	
	private Sprite secondBehindBoxSprite = null;
	private Sprite playItemSprite = null;
	private Sprite playFrontSprite = null;
	
	private Sprite thirdBehindBoxSprite = null;
	private Sprite highScoreItemSprite = null;
	private Sprite highScoreFrontSprite = null;
	
	private Sprite helpSprite = null;
	private Sprite soundOffSprite = null;
	private Sprite soundOnSprite = null;
	
	private FrameAnimation kissAnimation = null;
	
	public InitialScene(
			ApplicationClassic application,
			ActivityMain activity) {
		super(application, activity);
	}
	
	/**
	 * The two sound sprites share one position, so showing exactly one of them displays the
	 * current setting.
	 */
	private void updateSoundButtons() {
		soundOffSprite.setVisible(!ApplicationClassic.soundEnabled);
		soundOnSprite.setVisible(ApplicationClassic.soundEnabled);
	}

	@Override
	public final void createSprites() {
		backgroundSprite = new Sprite(
				loadBitmap(R.drawable.dr_initial_background));
		// Sprites are placed in the order they are later rendered; placement needs pixelScale and
		// topY already set.
		placeSprite(backgroundSprite, 0, 0);
		
		// Each column loads its own copy of the box-behind bitmap rather than sharing one sprite.
		behindBoxSprite = new Sprite(loadBitmap(R.drawable.dr_initial_box_behind));
		placeSprite(behindBoxSprite, columnOneX, boxRowY);
		moreGamesItemSprite = new Sprite(loadBitmap(R.drawable.dr_initial_box_item_moregames));
		placeSprite(moreGamesItemSprite, columnOneX, itemRowY);
		moreGamesFrontSprite = new Sprite(loadBitmap(R.drawable.dr_initial_box_front_moregames));
		placeSprite(moreGamesFrontSprite, columnOneX, boxRowY);
		
		secondBehindBoxSprite = new Sprite(loadBitmap(R.drawable.dr_initial_box_behind));
		placeSprite(secondBehindBoxSprite, columnTwoX, boxRowY);
		playItemSprite = new Sprite(loadBitmap(R.drawable.dr_initial_box_item_play));
		placeSprite(playItemSprite, columnTwoX, itemRowY);
		playFrontSprite = new Sprite(loadBitmap(R.drawable.dr_initial_box_front_play));
		placeSprite(playFrontSprite, columnTwoX, boxRowY);
		
		thirdBehindBoxSprite = new Sprite(loadBitmap(R.drawable.dr_initial_box_behind));
		placeSprite(thirdBehindBoxSprite, columnThreeX, boxRowY);
		highScoreItemSprite = new Sprite(loadBitmap(R.drawable.dr_initial_box_item_highscore));
		placeSprite(highScoreItemSprite, columnThreeX, itemRowY);
		highScoreFrontSprite = new Sprite(loadBitmap(R.drawable.dr_initial_box_front_highscore));
		placeSprite(highScoreFrontSprite, columnThreeX, boxRowY);
	
		helpSprite = new Sprite(loadBitmap(R.drawable.dr_initial_help));
		placeSprite(helpSprite, helpX, helpY);
		
		soundOffSprite = new Sprite(loadBitmap(R.drawable.dr_initial_sound_off));
		placeSprite(soundOffSprite, soundX, soundY);
		
		soundOnSprite = new Sprite(loadBitmap(R.drawable.dr_initial_sound_on));
		placeSprite(soundOnSprite, soundX, soundY);	
		
	
		// The animation is positioned before its two frames are added; each frame lasts
		// fadeDuration, 400 ms.
		kissAnimation = new FrameAnimation();
		placeSprite(kissAnimation, kissX, kissY);
		kissAnimation.addFrame(loadBitmap(R.drawable.dr_initial_kiss_01));
		kissAnimation.addFrame(loadBitmap(R.drawable.dr_initial_kiss_02));
		kissAnimation.setFrameDuration(fadeDuration);
		kissAnimation.getPaint();
		
		// Needs both sound sprites created, so it must follow their construction.
		updateSoundButtons();
		
		// Each call to AnimationUtils.loadAnimation returns a new Animation, so every sprite keeps
		// its own timing; box and front sprites use the box animation, item sprites the box-item
		// one.
		behindBoxSprite.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.initial_appear_box));
		moreGamesItemSprite.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.initial_appear_boxitem));
		moreGamesFrontSprite.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.initial_appear_box));

		secondBehindBoxSprite.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.initial_appear_box));
		playItemSprite.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.initial_appear_boxitem));
		playFrontSprite.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.initial_appear_box));
		
		thirdBehindBoxSprite.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.initial_appear_box));
		highScoreItemSprite.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.initial_appear_boxitem));
		highScoreFrontSprite.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.initial_appear_box));
	}
	
	@Override
	public final void initIfReady() {
		// The superclass call may set started; only then can an animation requested too early be
		// run, here with no extra delay.
		super.initIfReady();
		if (started && animationPending) {
			startAnimation(0);
		}
	}
	
	@Override
	public final void onTouch(
			final int eventType, final float x, final float y) {
		// Sprites are null before started, so touches are dropped until then.
		if (started) {
			// input is ignored while a fade is still running
			if (fadeBitmap == null) {
				// Only presses are handled, and the else-if chain gives at most one action per
				// touch, checking help first.
				if (eventType == MotionEvent.ACTION_DOWN) {
					// HELP button clicked
					if (helpSprite.containsPoint(x, y)) {
						application.playSound(R.raw.sound_buttonclick);
						activity.enterHelpState();
					}
					// SOUND button clicked
					else if (soundOffSprite.containsPoint(x, y)) {
						
						// The toggle is saved, the click sound played, the buttons redrawn and
						// music switched to match; turning sound off also releases the music.
						ApplicationClassic.soundEnabled = !ApplicationClassic.soundEnabled;
						
						application.saveSoundEnabled(ApplicationClassic.soundEnabled);
						application.playSound(R.raw.sound_buttonclick);
						
						updateSoundButtons();
						application.setMusicPlaying(ApplicationClassic.soundEnabled);
						
						if (!ApplicationClassic.soundEnabled) {
							application.releaseMusic();
						}
					}
					// MORE GAMES button hit
					else if (moreGamesItemSprite.containsPoint(x, y) ||
							moreGamesFrontSprite.containsPoint(x, y)) {
						application.playSound(R.raw.sound_buttonclick);
						// Opens the application's more-games address with whatever app handles
						// ACTION_VIEW.
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse(application.moreGamesUrl));
						activity.startActivity(intent);
					}
					// PLAY button hit
					else if (playItemSprite.containsPoint(x, y) ||
							playFrontSprite.containsPoint(x, y)) {
						application.playSound(R.raw.sound_buttonclick);
						activity.startRound(true);
					}
					// HIGH SCORE button hit
					else if (highScoreItemSprite.containsPoint(x, y) ||
							highScoreFrontSprite.containsPoint(x, y)) {
						application.playSound(R.raw.sound_buttonclick);
						activity.enterRankingState();
					}
				}
			}
		}
	}
	
	/**
	 * Makes the sprites animate in
	 * @param delay in millis
	 */
	public final void startAnimation(final long delay) {

		// Sprites exist only after start; before that the request is remembered in
		// animationPending.
		if (started) {
			animationPending = false;
			
			// Example: delay 0 at uptime 10000 gives a start of 10000 + 400 = 10400.
			long animationStartTime = delay +
				fadeDuration +
				SystemClock.uptimeMillis();
			
			// The box animation's length sets when item sprites get their toggle time, after the
			// box animation.
			long itemDuration = behindBoxSprite.getAnimationDuration();
			
			// column one
			behindBoxSprite.setAnimationStart(animationStartTime);
			// Every sprite is hidden now and given a toggle time: box and front sprites at the
			// start, items at start plus itemDuration.
			behindBoxSprite.setVisible(false);
			behindBoxSprite.setBlinkToggleTime(animationStartTime);
			
			moreGamesItemSprite.setAnimationStart(animationStartTime);
			moreGamesItemSprite.setVisible(false);
			moreGamesItemSprite.setBlinkToggleTime(animationStartTime + itemDuration);
			
			moreGamesFrontSprite.setAnimationStart(animationStartTime);
			moreGamesFrontSprite.setVisible(false);
			moreGamesFrontSprite.setBlinkToggleTime(animationStartTime);
			
			// column two
			secondBehindBoxSprite.setAnimationStart(animationStartTime);
			secondBehindBoxSprite.setVisible(false);
			secondBehindBoxSprite.setBlinkToggleTime(animationStartTime);
			
			playItemSprite.setAnimationStart(animationStartTime);
			playItemSprite.setVisible(false);
			playItemSprite.setBlinkToggleTime(animationStartTime + itemDuration);
			
			playFrontSprite.setAnimationStart(animationStartTime);
			playFrontSprite.setVisible(false);
			playFrontSprite.setBlinkToggleTime(animationStartTime);
			
			// column three
			thirdBehindBoxSprite.setAnimationStart(animationStartTime);
			thirdBehindBoxSprite.setVisible(false);
			thirdBehindBoxSprite.setBlinkToggleTime(animationStartTime);
			
			highScoreItemSprite.setAnimationStart(animationStartTime);
			highScoreItemSprite.setVisible(false);
			highScoreItemSprite.setBlinkToggleTime(animationStartTime + itemDuration);
			
			highScoreFrontSprite.setAnimationStart(animationStartTime);
			highScoreFrontSprite.setVisible(false);
			highScoreFrontSprite.setBlinkToggleTime(animationStartTime);
			
			// kiss
			kissAnimation.setVisible(false);
			// The kiss comes last: for example, with a start of 10400, a 500 ms box animation and
			// a 300 ms item animation, its toggle time is 11200.
			kissAnimation.setBlinkToggleTime(
					animationStartTime +
					itemDuration +
					moreGamesItemSprite.getAnimationDuration());
			
		} else {
			animationPending = true;
		}
	}
	
	@Override
	public final void onDraw(final Canvas canvas) {
		// One timestamp is read per frame so every sprite renders against the same time.
		long time = SystemClock.uptimeMillis();
		
		// A running fade takes over the whole frame; once drawFade clears fadeBitmap, the next
		// frame draws the sprites.
		if (fadeBitmap != null) {
			drawFade(canvas, time);
		} else {
			// we wait until everything is started before we start drawing
			if (!started) {
				// Before start only the scene area from topY down is filled black.
				canvas.clipRect(0, topY, screenWidth, screenHeight);
				canvas.drawARGB(255, 0, 0, 0);
			} else {
				// Render order is back to front; each column draws box-behind, then item, then
				// front, so the front covers the lower part of the item.
				backgroundSprite.render(canvas, time);
				
				behindBoxSprite.render(canvas, time);
				moreGamesItemSprite.render(canvas, time);
				moreGamesFrontSprite.render(canvas, time);
				
				secondBehindBoxSprite.render(canvas, time);
				playItemSprite.render(canvas, time);
				playFrontSprite.render(canvas, time);
				
				thirdBehindBoxSprite.render(canvas, time);
				highScoreItemSprite.render(canvas, time);
				highScoreFrontSprite.render(canvas, time);
				
				helpSprite.render(canvas, time);
				soundOffSprite.render(canvas, time);
				soundOnSprite.render(canvas, time);
				
				kissAnimation.render(canvas, time);
			}
		}
	}
}
