package com.ralvevo.touch_me_pucca.classic;

import android.app.AlertDialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * High score scene: the local top ten with the day, week and month bests, or the world ranking
 * from the ranking server, and buttons for the world ranking, clearing the scores and going back.
 */
public final class HighscoreScene extends BaseScene {
	
	private static int maxRows = 10;
	
	/**
	 * Positions in design units. Rows are rowStep units apart.
	 */
	private static int listX = 20;
	private static int listY = 30;
	private static int rowStep = 24;
	private static int scoreX = 280;
	private static int textSize = 16;
	
	private static int buttonRowY = 380;
	private static int worldButtonX = 10;
	private static int clearButtonX = 115;
	private static int backButtonX = 220;
	
	private Sprite backgroundSprite = null;
	private Sprite worldButton = null;
	private Sprite clearButton = null;
	private Sprite backButton = null;
	
	private Paint textPaint = new Paint();
	private Paint highlightPaint = new Paint();
	
	/**
	 * The world ranking from the last reply; null while the local list is shown.
	 */
	private volatile ArrayList worldEntries = null;
	
	public HighscoreScene(
			ApplicationClassic application,
			ActivityMain activity) {
		super(application, activity);
	}
	
	private static boolean isSameEntry(RankEntry a, RankEntry b) {
		return (a.score == b.score) && (a.timestamp == b.timestamp) && a.name.equals(b.name);
	}
	
	/**
	 * Shows the local list: marks the row of the last saved score and labels the slots.
	 */
	public final void resetToLocal() {
		RankingStore store = application.rankingStore;
		store.refreshSlots();
		store.getDaily().label = "DAY";
		store.getWeekly().label = "WEEK";
		store.getMonthly().label = "MONTH";
		
		RankEntry lastSaved = store.getLastSaved();
		for (int i = 0; i < maxRows; i++) {
			RankEntry entry = store.getScore(i);
			if (entry != null) {
				entry.label = (i + 1) + ".";
				entry.highlighted = (lastSaved.score > 0) && isSameEntry(entry, lastSaved);
			}
		}
		worldEntries = null;
	}
	
	/**
	 * Reads the ranking server's reply, one serialized entry a line, and shows it.
	 */
	public final void onSubmitResult(String message) {
		ArrayList entries = new ArrayList();
		if (message != null) {
			String separator = "\\" + RankingStore.separator;
			for (String line : message.split("\n")) {
				String[] values = line.trim().split(separator);
				if (values.length == 3) {
					RankEntry entry = new RankEntry();
					entry.parse(values);
					entry.label = (entries.size() + 1) + ".";
					entries.add(entry);
				}
			}
		}
		worldEntries = entries;
	}
	
	@Override
	public final void createSprites() {
		backgroundSprite = new Sprite(loadBitmap(R.drawable.dr_highscore_background));
		placeSprite(backgroundSprite, 0, 0);
		worldButton = new Sprite(loadBitmap(R.drawable.dr_highscore_button_world));
		placeSprite(worldButton, worldButtonX, buttonRowY);
		clearButton = new Sprite(loadBitmap(R.drawable.dr_highscore_button_clear));
		placeSprite(clearButton, clearButtonX, buttonRowY);
		backButton = new Sprite(loadBitmap(R.drawable.dr_highscore_button_back));
		placeSprite(backButton, backButtonX, buttonRowY);
		
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textSize * pixelScale);
		textPaint.setAntiAlias(true);
		highlightPaint.setColor(Color.YELLOW);
		highlightPaint.setTextSize(textSize * pixelScale);
		highlightPaint.setFakeBoldText(true);
		highlightPaint.setAntiAlias(true);
	}
	
	@Override
	public final void onTouch(
			final int eventType, final float x, final float y) {
		if (started && (fadeBitmap == null) && (eventType == MotionEvent.ACTION_DOWN)) {
			if (worldButton.containsPoint(x, y)) {
				application.playSound(R.raw.sound_buttonclick);
				// Sends the best local entry; the reply is the world ranking.
				RankEntry top = application.rankingStore.getTop();
				RankingThread th = new RankingThread();
				th.setMessageListener(new StringCallback(this));
				th.submitScore(application.clientSid, (top != null) ? top.name : "",
						(top != null) ? top.score : 0);
				th.start();
			} else if (clearButton.containsPoint(x, y)) {
				application.playSound(R.raw.sound_buttonclick);
				// Touches arrive on the UI thread, where the dialog is built.
				new AlertDialog.Builder(activity)
						.setMessage(R.string.clear_scores_confirm)
						.setPositiveButton(R.string.clear_scores_yes, new DialogPositiveListener(this))
						.setNegativeButton(R.string.clear_scores_no, null)
						.show();
			} else if (backButton.containsPoint(x, y)) {
				application.playSound(R.raw.sound_buttonclick);
				activity.enterTitleState();
			}
		}
	}
	
	private void drawRow(Canvas canvas, RankEntry entry, int row) {
		Paint paint = entry.highlighted ? highlightPaint : textPaint;
		float y = topY + pixelScale * (listY + rowStep * row);
		canvas.drawText(entry.label + " " + entry.name, pixelScale * listX, y, paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(String.valueOf(entry.score), pixelScale * scoreX, y, paint);
		paint.setTextAlign(Paint.Align.LEFT);
	}
	
	@Override
	public final void onDraw(final Canvas canvas) {
		long time = SystemClock.uptimeMillis();
		
		if (fadeBitmap != null) {
			drawFade(canvas, time);
		} else if (!started) {
			canvas.clipRect(0, topY, screenWidth, screenHeight);
			canvas.drawARGB(255, 0, 0, 0);
		} else {
			backgroundSprite.render(canvas, time);
			
			ArrayList world = worldEntries;
			if (world != null) {
				for (int i = 0; (i < world.size()) && (i < maxRows); i++) {
					drawRow(canvas, (RankEntry) world.get(i), i);
				}
			} else {
				// Read from the store on every frame, so a cleared store shows at once.
				RankingStore store = application.rankingStore;
				int row = 0;
				for (; row < maxRows; row++) {
					RankEntry entry = store.getScore(row);
					if (entry == null) {
						break;
					}
					drawRow(canvas, entry, row);
				}
				RankEntry[] slots = { store.getDaily(), store.getWeekly(), store.getMonthly() };
				for (int i = 0; i < slots.length; i++) {
					if (slots[i].score > 0) {
						drawRow(canvas, slots[i], maxRows + 1 + i);
					}
				}
			}
			
			worldButton.render(canvas, time);
			clearButton.render(canvas, time);
			backButton.render(canvas, time);
		}
	}
}
