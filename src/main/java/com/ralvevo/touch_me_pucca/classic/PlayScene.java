package com.ralvevo.touch_me_pucca.classic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.Iterator;
import java.util.LinkedList;

// This is the scene to show play screen of game.

public final class PlayScene extends BaseScene {
	
	//#region Constants
	
	private static float scaleRatio = 0.75f;
	
	//+play time limit : 1 minute
	private static long playTimeLimit = 1000L * 60L;
	
	//+range of letter scale
	private static float minValue = 0.3f;
	private static float maxValue = 1.0f;
	
	//+range of letter angle (made irregular)
	private static int jitterRange = 30;
	
	//+board position
	private static int boardX = 1;
	private static int boardY = 79;
	
	//+board cell step
	private static int cellStepX = 106;
	private static int cellStepY = 117;
	
	//+label top position
	private static int labelTopX = 227;
	private static int labelTopY = 0;
	
	//+alert lamp position
	private static int alertLampX = 27;
	private static int alertLampY = 0;
	
	//+time panel position
	private static int timePanelX = 13;
	private static int timePanelY = 23;
	
	//+speed panel position
	private static int speedPanelX = 83;
	private static int speedPanelY = 0;
	
	//+timeover position
	private static int timeOverX = 47;
	private static int timeOverY = 227;
	
	//+time remain position
	private static int timeNumberX = 14;
	private static int timeNumberY = 27;
	
	//+score position
	private static int scoreNumberX = 241;
	private static int scoreNumberY = 30;
	
	//+top score position
	private static int topScoreNumberX = 263;
	private static int topScoreNumberY = 0;
	
	//+result score position
	private static int resultScoreNumberX = 121;
	private static int resultScoreNumberY = 256;
	
	//+result label position
	private static int resultLabelX = 46;
	private static int resultLabelY = 99;
	
	//+result animation position
	private static int resultAniX = 93;
	private static int resultAniY = 147;
	
	//+result box position
	private static int resultBoxX = 84;
	private static int resultBoxY = 208;
	
	//+menu button position
	private static int menuButtonX = 40;
	private static int menuButtonY = 317;
	
	//+replay button position
	private static int replayButtonX = 161;
	private static int replayButtonY = 317;
	
	//+number digit
	private static int timeDigits = 2;
	private static int scoreDigits = 3;
	
	//+hint delay
	private static long hintDelay = 2000L;
	
	//+alert duration
	private static long alertDuration = 500L;
	
	//+countdown step
	private static long countdownStep = 1000L;
	
	//+result animation frame duration
	private static long resultAniFrameDuration = 500L;
	
	//+effect images
	private static int firstEffectFrame = R.drawable.dr_play_select_effect_1;
	private static int effectFrameCount = 7;
	
	//+effect duration
	private static int effectDuration = 35;
	
	//+number of rows in board
	private static int rows = 3;
	
	//+number of columns in board
	private static int columns = 3;
	
	//+count of cells in board
	private static int cellCount = rows * columns;

	//#endregion
	
	//#region Fields

	//+current play state
	private int state = GameConstants.eventNone;
	
	//+board bounding box
	private Rect boardBounds = new Rect();

	//+width per cell in board
	private float cellWidth = 0.0f;
	
	//+height per cell in board
	private float cellHeight = 0.0f;

	//+current board image index
	private int currentBgIndex = -1;

	//+play start time
	private long playStartTime = 0L;
	
	//+last correct letter time
	private long lastCorrectTime = 0L;
	
	//+result time
	private long resultTime = 0L;
	
	//+hint time
	private long hintTime = 0L;
	
	//+score
	private int score = 0;
	
	//+top score
	private int topScore = 0;
	
	//+hurry sound id
	private int hurryStreamId = 0;

	//+used for managing time limit
	private boolean warned30 = false;
	private boolean warned20 = false;
	private boolean warned10 = false;
	
	//+has new top score?
	private boolean newTopScore = false;

	//+background image
	private Sprite backgroundSprite = null;

	//+board bitmap
	private Bitmap boardBitmap = null;

	//+effect images
	private Bitmap[] effectFrames = new Bitmap[effectFrameCount];
	
	//+letter animations
	private Animation appearAnim = null;
	private Animation firstAppearAnim = null;
	private Animation selectedAnim = null;
	private Animation hintAnim = null;
	private Animation terminateAnim = null;
	private Animation resultAppearAnim = null;

	//+label top image
	private Sprite labelTopSprite = null;
	
	//+animation items
	private FrameAnimation alertLamp = null;
	private FrameAnimation timePanel = null;
	private FrameAnimation speedPanel = null;
	private FrameAnimation countdown = null;
	
	//+score digit scores
	private DigitScoreSprite timeNumber = null;
	private DigitScoreSprite scoreNumber = null;
	private DigitScoreSprite topScoreNumber = null;
	private DigitScoreSprite resultScoreNumber = null;
	
	//+effects
	private LinkedList effects = new LinkedList();
	private Iterator effectIterator;
	
	//+hint image
	private Sprite hintSprite = null;

	//+timeover image
	private Sprite timeOverSprite = null;
	
	//+result images
	private FrameAnimation resultLabel = null;
	private FrameAnimation resultAniNormal = null;
	private FrameAnimation resultAniTop = null;
	private Sprite resultBoxBehind = null;
	private Sprite resultBoxPanel = null;
	private Sprite menuButton = null;
	private Sprite replayButton = null;

	//+boards
	private LinkedList boards = new LinkedList();
	private Iterator boardIterator;
	
	//+hint cell
	private Point hintCell = new Point();

	//#endregion
	
	//#region Constructors

	public PlayScene(ApplicationClassic application, ActivityMain activity) {
		super(application, activity);

		//+initialize animations
		this.appearAnim = AnimationUtils.loadAnimation(this.activity, R.anim.objective_appear);
		this.firstAppearAnim = AnimationUtils.loadAnimation(this.activity, R.anim.objective_first_appear);
		this.selectedAnim = AnimationUtils.loadAnimation(this.activity, R.anim.objective_selected);
		this.hintAnim = AnimationUtils.loadAnimation(this.activity, R.anim.objective_hint);
		this.terminateAnim = AnimationUtils.loadAnimation(this.activity, R.anim.objective_terminate);
		this.resultAppearAnim = AnimationUtils.loadAnimation(this.activity, R.anim.result_appear);
	}
	
	//#endregion

	//#region Private Methods

	private boolean isBoardCleared(boolean filter) {
		// With no board the loops are skipped and this reports true. When filter is false only
		// isTouched counts, so the result is true once every cell has been touched. When it is
		// true, every cell must also be pressed.
		boolean result = false;

		//+get dummy board
		SpriteGrid board = this.getBoard(0);
		if (board != null) {
			for (int row = 0; row < rows; row++) {
				for (int column = 0; column < columns; column++) {
					//+get sprite holder
					SpriteHolder item = board.cells[row][column];

					boolean found = true;
					if (filter == true) {
						found = item.isPressed;
					}
					
					if ((item.isTouched == false) || (found == false)) {
						return result;
					}
				}
			}
		}

		result = true;
		return result;
	}

	private SpriteGrid getBoard(int index) {
		// Reuses the shared boardIterator field, so call this only while holding the boards lock,
		// as every caller here does. Returns null when the index is past the end, including on an
		// empty list.
		SpriteGrid result = null;
		
		//+seek board at given position
		this.boardIterator = this.boards.iterator();
		int offset = 0;
		while (this.boardIterator.hasNext()) {
			if (offset < index) {
				//+move to next item
				this.boardIterator.next();
				offset++;
			} else {
				//+get board
				result = (SpriteGrid)this.boardIterator.next();
				break;
			}
		}

		return result;
	}

	/**
	 * A hurryStreamId of 0 means no hurry sound is playing.
	 */
	private void stopSound() {
		//+stop hurry sound
		if (this.hurryStreamId != 0) {
			this.application.stopSound(this.hurryStreamId);
			this.hurryStreamId = 0;
		}
	}

	private void resetPlay() {
		// Nothing needs resetting before the scene has started. Releasing the unused board bitmap
		// makes the next initIfReady load a fresh image, and currentBgIndex -1 makes that choice
		// random again.
		if (this.started == true) {
			//+reset board image index
			this.currentBgIndex = -1;
			
			//+release bitmap
			if (this.boardBitmap != null) {
				this.boardBitmap.recycle();
				this.boardBitmap = null;
			}

			//+hide effects
			synchronized (this.effects) {
				this.effectIterator = this.effects.iterator();
				while (this.effectIterator.hasNext()) {
					FrameAnimation effect = (FrameAnimation)this.effectIterator.next();
					effect.setVisible(false);
				}
			}
			
			//+reset hint
			this.hintTime = 0L;
			this.hintSprite.setAnimationStart(0L);
			this.hintSprite.setVisible(false);
		}
	}

	private void generateBoard() {
		// There is nothing to build without a freshly loaded bitmap. The bitmap passes to the new
		// board, which recycles it when the board is removed. The field is then cleared so
		// initIfReady loads the next image.
		if (this.boardBitmap == null) {
			return;
		}

		//+get dummy board
		SpriteGrid dummyRef = this.getBoard(0);

		//+create board
		SpriteGrid board = new SpriteGrid(this);
		board.image = this.boardBitmap;

		//+create cells
		board.cells = new SpriteHolder[rows][columns];

		//+collect constant scale values
		LinkedList temp = new LinkedList();
		for (int counter = 0; counter < cellCount; counter++) {
			// Spreads cellCount values evenly from minValue to maxValue. With 9 cells the step is
			// 0.7 / 8 = 0.0875, giving 0.3, 0.3875, 0.475 and so on up to 1.0. Each value is drawn
			// once below, so no two cells share a size.
			temp.add(minValue + ((maxValue - minValue) * counter / (cellCount - 1)));
		}

		//+create cell board
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				//+create sprite holder
				SpriteHolder item = new SpriteHolder(this);

				//+create cell sprite
				item.sprite = new Sprite(board.image);
				this.placeSprite(item.sprite, boardX + (cellStepX * column), boardY + (cellStepY * row));
				
				//+get random scale value & correct item
				int offset = this.application.random.nextInt(temp.size());
				item.scale = (Float)temp.get(offset);
				// Counter 0 gives exactly minValue, so this exact float comparison matches only
				// the smallest cell.
				if (item.scale == minValue) {
					board.selectedRow = row;
					board.selectedCol = column;
				}
				
				//+set irregular angle
				int randAngle = this.application.random.nextInt(jitterRange * 2 + 1) - jitterRange;
				// nextInt(61) - 30 gives a whole-degree tilt from -30 to 30.
				item.sprite.setRotation(randAngle);
				
				//+remove item from temp values
				temp.remove(offset);

				//+store item into board
				board.cells[row][column] = item;
			}
		}

		//+randomize
		if (dummyRef != null) {
			// If the cell under the previous board's selected position drew the largest value, it
			// is swapped with a cell that shares neither its row nor its column. With 3 by 3 cells
			// there are always four such cells, so the loop ends.
			SpriteHolder item = board.cells[dummyRef.selectedRow][dummyRef.selectedCol];
			if (item.scale >= maxValue) {
				//+get new position of item
				while (true) {
					//+get position & check
					int rowIndex = this.application.random.nextInt(rows);
					int colIndex = this.application.random.nextInt(columns);

					//+avoid row & column of previous selected cell
					if ((rowIndex != dummyRef.selectedRow) && (colIndex != dummyRef.selectedCol)) {
						//+change value of 2 cells
						SpriteHolder targetItem = board.cells[rowIndex][colIndex];

						float temp1 = targetItem.scale;
						targetItem.scale = item.scale;
						item.scale = temp1;
						break;
					}
				}
			}
		}

		//+scale cells
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				SpriteHolder item = board.cells[row][column];
				// The drawn value is used as the scale factor, so cells differ only by size: 1.0
				// is full size and 0.3 is 30 percent.
				item.sprite.setScale(item.scale, item.scale);
			}
		}

		//+store board
		this.boards.add(board);

		//+bitmap is owned by board now
		this.boardBitmap = null;
	}

	private void findHintCell() {
		//+reset hint cell
		this.hintCell.x = -1;
		this.hintCell.y = -1;
		
		synchronized (this.boards) {
			//+get dummy board
			SpriteGrid board = this.getBoard(0);
			if (board == null) {
				return;
			}

			//+search selected cell
			float maxValue = 0.0f;
			for (int row = 0; row < rows; row++) {
				for (int column = 0; column < columns; column++) {
					SpriteHolder item = board.cells[row][column];
					// Picks the largest cell not yet touched, so cells must be touched from
					// largest to smallest. Leaves (-1, -1) when every cell is touched or pressed,
					// or when there is no board.
					if (item.isTouched == false && item.isPressed == false && item.scale > maxValue) {
						maxValue = item.scale;

						this.hintCell.x = column;
						this.hintCell.y = row;
					}
				}
			}
		}
	}

	//#endregion

	//#region Base Overrides

	@Override
	public final void initIfReady() {
		super.initIfReady();
		
		if (this.started == false) {
			return;
		}

		// With no pending state there is nothing to do. startGame sets eventPlay to begin a game.
		if (this.state == GameConstants.eventNone) {
			return;
		}

		//+check if the bitmaps is ready
		if (this.boardBitmap == null) {
			//+create bitmaps appropriately
			int offset;
			// The first board picks a random image, and later boards step through the images in
			// turn, wrapping at objectiveImageCount. Image ids are taken as consecutive from
			// objectiveImageId.
			if (this.currentBgIndex == -1) {
				//+randomly
				offset = this.application.random.nextInt(ApplicationClassic.objectiveImageCount);
			} else {
				//+next image
				offset = (this.currentBgIndex + 1) % ApplicationClassic.objectiveImageCount;
			}

			//+load bitmaps
			this.boardBitmap = this.loadBitmap(ApplicationClassic.objectiveImageId + offset);
			this.currentBgIndex = offset;
		}

		//+take time stamp
		long timeStamp = SystemClock.uptimeMillis();

		//+show play state
		if (this.state == GameConstants.eventPlay) {
			//+remove all boards
			synchronized (this.boards) {
				//+clear boards
				for (int index = 0; index < this.boards.size(); index++) {
					((SpriteGrid)this.boards.get(index)).image.recycle();
				}
				this.boards.clear();

				//+create board objects
				this.generateBoard();
				
				//+get dummy board
				SpriteGrid dummyRef = this.getBoard(0);
				
				//+show first appearance
				if (dummyRef != null) {
					for (int row = 0; row < rows; row++) {
						for (int column = 0; column < columns; column++) {
							SpriteHolder item = dummyRef.cells[row][column];
							if (item.sprite != null) {
								item.sprite.setAnimation(this.firstAppearAnim);
								item.sprite.requestRestart();
							}
						}
					}
				}
			}

			//+load top score
			RankEntry rankEntry = this.application.rankingStore.getTop();
			if (rankEntry != null) {
				this.topScore = rankEntry.score;
			}

			//+reset play data
			this.playStartTime = 0L;
			this.lastCorrectTime = 0L;
			this.resultTime = 0L;
			this.score = 0;
			this.warned30 = false;
			this.warned20 = false;
			this.warned10 = false;
			this.newTopScore = false;

			//+set remain time
			this.timeOverSprite.setVisible(false);
			// Shows the full 60 seconds until the clock starts.
			this.timeNumber.setValue((int)(playTimeLimit / 1000L));

			//+reset score
			this.resultScoreNumber.setValue(0);

			//+reset panels
			this.alertLamp.setFrameIndex(0);
			this.alertLamp.setFrameDuration(0L);
			this.timePanel.setFrameIndex(0);
			this.speedPanel.setFrameIndex(-1);

			//+show count down
			this.countdown.setVisible(false);
			// The countdown starts 500 ms after setup. The state moves to eventPause here, and
			// onDraw moves it to eventResume when go shows.
			this.countdown.setLoopStartTime(timeStamp + 500L);

			//+enter
			this.state = GameConstants.eventPause;
		}

		//+start new game
		if (this.state == GameConstants.eventRestart) {
			//+reset play
			this.resetPlay();

			//+remove all boards
			synchronized (this.boards) {
				//+clear boards
				for (int index = 0; index < this.boards.size(); index++) {
					((SpriteGrid)this.boards.get(index)).image.recycle();
				}
				this.boards.clear();
			}

			//+notify
			this.activity.enterTitleState();

			//+reset state
			this.state = GameConstants.eventNone;
		} else if (this.state == GameConstants.eventResume) {
			// Keeps one board ahead. Index 0 is being played, and index 1 shows through the cells
			// already pressed.
			synchronized (this.boards) {
				//+generate new cells
				if (this.boards.size() < 2) {
					this.generateBoard();
				}

				//+show appearance animation
				SpriteGrid dummyRef = this.getBoard(0);
				if (dummyRef != null) {
					for (int row = 0; row < rows; row++) {
						for (int column = 0; column < columns; column++) {
							SpriteHolder item = dummyRef.cells[row][column];

							// A touched cell whose sprite has stopped showing is marked pressed
							// once. The cell at the same place on the next board then starts its
							// appear animation.
							if (item.isTouched && !item.isPressed && (item.sprite != null) && !item.sprite.isVisible()) {
								item.isPressed = true;

								SpriteGrid board = this.getBoard(1);
								if (board != null) {
									SpriteHolder targetItem = board.cells[row][column];
									if (targetItem.sprite != null) {
										targetItem.sprite.setAnimation(this.appearAnim);
										targetItem.sprite.setAnimationStart(timeStamp);
									}
								}
							}
						}
					}
				}
				
				//+check if board is cleared
				if (this.isBoardCleared(true) == true) {
					//+get dummy for deletion
					SpriteGrid dummy = this.getBoard(0);
					// All cells are both touched and pressed here. The current board's bitmap is
					// recycled and the board is dropped, so the next board becomes index 0.
					if (dummy != null) {
						dummy.image.recycle();
						dummy.image = null;
	
						this.boards.remove(0);
					}
				}
			}

			//+check play timing
			if ((this.state == GameConstants.eventResume) && (this.playStartTime != 0L)) {
				// On time over, the results wait until the terminate animation has run its full
				// length. While resultTime is set, touches on the board are ignored.
				if (this.resultTime == 0L) {
					//+check for timeover
					if (timeStamp - this.playStartTime > playTimeLimit) {
						//+set result time
						this.resultTime = timeStamp + this.terminateAnim.computeDurationHint();

						//+stop hint
						this.hintTime = 0L;
						this.hintSprite.setVisible(false);

						//+show timeover
						this.timeOverSprite.setVisible(true);
						this.timeNumber.setValue(0);

						//+stop hurry sound
						this.stopSound();

						synchronized (this.boards) {
							//+select proper board
							SpriteGrid board = this.getBoard(0);
							if (board != null) {
								SpriteGrid targetBoard = this.getBoard(1);
								Sprite target = null;

								//+hide all cells
								for (int row = 0; row < rows; row++) {
									for (int column = 0; column < columns; column++) {
										//+check if it's selected cell
										SpriteHolder item = board.cells[row][column];
										if (item.isPressed == false) {
											//+first board is hidden
											target = item.sprite;
										} else {
											if (targetBoard != null) {
												//+second board is hidden
												SpriteHolder targetItem = targetBoard.cells[row][column];
												target = targetItem.sprite;
											}
										}

										//+show disappearance animation
										if (target != null) {
											target.setAnimation(this.terminateAnim);
											target.setAnimationStart(timeStamp);
											
											// Every cell runs the terminate animation from now,
											// with the blink toggle set at its end. Cells already
											// pressed run it on the next board's sprite, matching
											// what onDraw shows.
											target.setBlinkToggleTime(timeStamp + target.getAnimationDuration());
										}
									}
								}
							}
						}
					} else {
						//+calculate remaining seconds
						long remainTime = this.playStartTime + playTimeLimit - timeStamp;
						// Rounds the remaining time up to whole seconds: 59,001 ms left shows 60,
						// and 1 ms left shows 1. At exactly 60,000 ms the sum is 61, so it is
						// clamped to the limit.
						int time = (int)(remainTime / 1000L) + 1;
						
						//+fix for count down
						if (time > (playTimeLimit / 1000L)) {
							time = (int)(playTimeLimit / 1000L);
						}
						
						this.timeNumber.setValue(time);

						//+time panel changes in case of 30 seconds
						if (this.warned30 == false) {
							// Each flag lets its step fire only once. If one tick crosses several
							// thresholds, the later blocks run in the same tick, so the panel ends
							// on the latest frame.
							if (remainTime <= 30000L) {
								//+on 1st frame
								this.warned30 = true;
								this.timePanel.setFrameIndex(1);
							}
						}

						//+time panel changes in case of 20 seconds
						if (this.warned20 == false) {
							if (remainTime <= 20000L) {
								//+on 2th frame
								this.warned20 = true;
								this.timePanel.setFrameIndex(2);
							}
						}

						//+alert lamp will be on in case of 10 seconds
						if (this.warned10 == false) {
							if (remainTime <= 10000L) {
								//+on 3th frame
								this.warned10 = true;
								this.timePanel.setFrameIndex(3);
								// The returned id is kept so stopSound can end the repeating
								// sound. A hurryStreamId of 0 means none is playing.
								this.alertLamp.setFrameDuration(alertDuration);

								//+play hurry sound repeatedly
								this.hurryStreamId = this.application.playHurrySound();
							}
						}

						//+check hint timing
						if (hintTime > 0L) {
							// The timed hint shows once hintDelay has passed without a correct
							// touch. A hintTime of 0 disables it.
							if (timeStamp > hintTime) {
								//+show hint only if it's not busy
								if (this.hintSprite.isAnimating() == false) {
									//+find focus cell
									this.findHintCell();
									
									//+place hint sprite
									this.placeSprite(this.hintSprite, boardX + (cellStepX * this.hintCell.x),
											boardY + (cellStepY * this.hintCell.y));
									
									//+start animation
									this.hintSprite.setAnimationStart(timeStamp);
									this.hintSprite.setVisible(true);

									//+play sound
									this.application.playSound(R.raw.sound_hint);
								}

								this.hintTime = 0L;
							}
						}
					}
				}
				
				//+notify dialog after waiting for a while
				if ((this.resultTime != 0L) && (this.resultTime < timeStamp)) {
					//+stop timeover visibility
					this.timeOverSprite.setVisible(false);
					
					//+set result score
					this.resultScoreNumber.setValue(this.score);
					this.resultScoreNumber.setVisible(false);
					this.resultScoreNumber.setBlinkToggleTime(timeStamp + 500L);

					//+show score or top score
					if (this.newTopScore == true) {
						//+play top score sound
						this.application.playSound(R.raw.sound_result_topscore);
						
						//+set animation time
						this.resultLabel.setFrameIndex(1);
						this.resultAniNormal.setVisible(false);
						this.resultAniTop.setVisible(false);
						// The looping result animation starts one second after the label and box.
						this.resultAniTop.setLoopStartTime(timeStamp + 1000L);
					} else {
						//+play normal sound
						this.application.playSound(R.raw.sound_result_normal);
						
						//+set animation time
						this.resultLabel.setFrameIndex(0);
						this.resultAniTop.setVisible(false);
						this.resultAniNormal.setVisible(false);
						this.resultAniNormal.setLoopStartTime(timeStamp + 1000L);
					}
					
					//+set animation start time
					this.resultLabel.setAnimationStart(timeStamp);
					this.resultBoxBehind.setAnimationStart(timeStamp);
					this.resultBoxPanel.setAnimationStart(timeStamp);
					this.menuButton.setAnimationStart(timeStamp);
					this.replayButton.setAnimationStart(timeStamp);

					//+reset effects
					this.resetPlay();

					//+show prompt if score is greater than zero
					if (this.score > 0) {
						//+show dialog
						this.activity.setTouchLocked(true);
						
						//+ask name on UI thread
						DialogDelayTask task = new DialogDelayTask(this);
						// Runs only when the score is above zero. Touch is locked first, and the
						// task runs later on the UI thread, not on this one.
						this.activity.runOnUiThread(task);
					}

					//+show result
					this.state = GameConstants.eventStop;
				}
			}
		}
	}

	@Override
	public final void onTouch(int eventType, float x, float y) {
		if (this.started == false) {
			return;
		}

		//+check touch action
		if (eventType != MotionEvent.ACTION_DOWN) {
			return;
		}

		// After the result, only the two buttons respond. Menu leads to eventRestart and replay to
		// eventPlay, and initIfReady handles both.
		if (this.state == GameConstants.eventStop) {
			if (this.menuButton.containsPoint(x, y) == true) {
				//+button click
				this.application.playSound(R.raw.sound_buttonclick);

				//+go to main menu
				this.state = GameConstants.eventRestart;
			} else if (this.replayButton.containsPoint(x, y) == true) {
				//+button click
				this.application.playSound(R.raw.sound_buttonclick);

				//+play game again
				this.state = GameConstants.eventPlay;
			}
		} else {
			// Board touches count only while playing and before time over.
			if ((this.state != GameConstants.eventResume) || (this.resultTime != 0L)) {
				return;
			}

			//+check board
			int row = -1;
			int column = -1;

			synchronized (this.boards) {
				//+get dummy board
				SpriteGrid dummyRef = this.getBoard(0);
				if (dummyRef == null) {
					return;
				}
				
				//+translate user y-coordinate to row index & x-coordinate to column index
				for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
					// Row and column are found separately, from the first column and the first row
					// of sprites. A point outside them leaves -1, and the touch is ignored.
					SpriteHolder item = dummyRef.cells[rowIndex][0];
					if ((item.sprite != null) && (item.sprite.containsY(y) == true)) {
						row = rowIndex;
						break;
					}
				}
				
				for (int colIndex = 0; colIndex < columns; colIndex++) {
					SpriteHolder item = dummyRef.cells[0][colIndex];
					if ((item.sprite != null) && (item.sprite.containsX(x) == true)) {
						column = colIndex;
						break;
					}
				}
			}

			//+pass if location is invalid
			if ((row == -1) || (column == -1)) {
				return;
			}

			//+check selected cell
			this.findHintCell();
			// Only the cell findHintCell picks counts as correct. Any other cell, even one not yet
			// touched, is a wrong touch.
			if ((this.hintCell.x == column) && (this.hintCell.y == row)) {
				//+collect touch point & play sound
				float touchX = 0.0f;
				float touchY = 0.0f;
				
				//+take time stamp
				long timeStamp = SystemClock.uptimeMillis();
				
				synchronized (this.boards) {
					//+touch cell if it's not touched yet
					SpriteGrid board = this.getBoard(0);
					SpriteHolder dummyItem = null;
					
					if (board != null) {
						dummyItem = board.cells[row][column];
						// A cell that was already touched is not counted twice.
						if ((dummyItem.isTouched == false) && (dummyItem.isPressed == false)) {
							//+mark touched
							dummyItem.isTouched = true;
	
							//+collect touch point
							touchX = dummyItem.sprite.getCenterX();
							touchY = dummyItem.sprite.getCenterY();
	
							//+check if all board is cleared
							if (this.isBoardCleared(false) == true) {
								// Reached only when this touch marked the last cell, because
								// the check runs after the cell is marked.
								this.application.playSound(R.raw.sound_clear);
								// Measures the time since the previous board clear, or since play
								// start for the first board. Up to 2 s gives frame 0, up to 4 s
								// frame 1, up to 6 s frame 2, and anything longer frame 3. For
								// example, 3,500 ms selects frame 1.
								this.speedPanel.setFrameIndex(0);
								
								//+clear calculation depending on time
								long speed = timeStamp - this.lastCorrectTime;
								
								//+up to 2 seconds
								if (speed <= 2000L) {
									this.speedPanel.setFrameIndex(0);
								} else {
									if (speed <= 4000L) {
										this.speedPanel.setFrameIndex(1);
									} else {
										if (speed <= 6000L) {
											this.speedPanel.setFrameIndex(2);
										} else {
											this.speedPanel.setFrameIndex(3);
										}
									}
								}
								
								this.lastCorrectTime = timeStamp;
							} else {
								this.application.playSound(R.raw.sound_delete);
							}
	
							//+show selected animation
							if (dummyItem.sprite != null) {
								dummyItem.sprite.setAnimation(this.selectedAnim);
								dummyItem.sprite.setAnimationStart(timeStamp);
								
								dummyItem.sprite.setBlinkToggleTime(timeStamp
										+ dummyItem.sprite.getAnimationDuration());
							}
	
							//+increase score
							this.score++;
							// topScore follows the score live, so the top score shown updates
							// during play.
							if (this.score > this.topScore) {
								//+set top score
								this.topScore = this.score;
	
								//+declare new top score
								this.newTopScore = true;
							}
						}
					}
				}
				
				//+show effect in case of correct selection
				if ((touchX != 0.0f) && (touchY != 0.0f)) {
					// Both coordinates stay zero unless a cell was newly touched above, so zero
					// here means there is nothing to mark.
					synchronized (this.effects) {
						//+get effect which is not busy
						FrameAnimation targetEffect = null;
						this.effectIterator = this.effects.iterator();
						while (this.effectIterator.hasNext()) {
							FrameAnimation effect = (FrameAnimation)this.effectIterator.next();
							if (effect.isFinished() == true) {
								targetEffect = effect;
								break;
							}
						}
						
						//+create new effect if it doesn't exist
						boolean addIt = false;
						if (targetEffect == null) {
							targetEffect = new FrameAnimation();
							for (int counter = 0; counter < effectFrameCount; counter++) {
								targetEffect.addFrame(this.effectFrames[counter]);
							}
							targetEffect.setFrameDuration(effectDuration);
							
							addIt = true;
						}
						
						//+set target point
						targetEffect.setCenter(touchX, touchY);
						targetEffect.setVisible(true);
						
						//+add to list
						if (addIt == true) {
							this.effects.add(targetEffect);
						}
					}
				}
				
				//+hide hint
				this.hintSprite.setAnimationStart(0L);
				// Hiding the hint and resetting hintTime means each correct touch pushes the timed
				// hint back by hintDelay.
				this.hintSprite.setVisible(false);
				
				//+set new hint time
				this.hintTime = timeStamp + hintDelay;
			} else {
				// A wrong touch shows the next cell to touch at once, unless the hint is already
				// animating.
				this.application.playSound(R.raw.sound_wrong);

				//+notify correct cell
				if ((this.hintCell.x != -1) && (this.hintCell.y != -1)) {
					//+take time stamp
					long timeStamp = SystemClock.uptimeMillis();

					//+show hint if it's not busy
					if (this.hintSprite.isAnimating() == false) {
						//+disable hint
						this.hintTime = 0L;
						
						//+place hint sprite
						this.placeSprite(this.hintSprite, boardX + (cellStepX * this.hintCell.x),
								boardY + (cellStepY * this.hintCell.y));
						
						//+start animation
						this.hintSprite.setAnimationStart(timeStamp);
						this.hintSprite.setVisible(true);
					}
				}
			}
		}
	}

	@Override
	public final void onDraw(Canvas canvas) {
		//+take time stamp
		long timeStamp = SystemClock.uptimeMillis();

		//+draw fade effect
		if (this.fadeBitmap != null) {
			// While a fade is running, nothing else is drawn.
			this.drawFade(canvas, timeStamp);
			return;
		}

		//+fill with black if it's not started
		if (this.started == false) {
			// Before the scene starts, only the area from topY down is filled black.
			canvas.clipRect(0.0f, this.topY, this.screenWidth, this.screenHeight);
			canvas.drawARGB(255, 0, 0, 0);
			return;
		}

		//+show background
		this.backgroundSprite.render(canvas, timeStamp);

		//+pass if it's reset
		if ((this.state < GameConstants.eventPlay) || (this.state > GameConstants.eventStop)) {
			// Relies on the numeric order of the GameConstants values: only states from eventPlay
			// to eventStop draw more than the background.
			return;
		}
		
		//+draw label top
		this.labelTopSprite.render(canvas, timeStamp);
		
		//+draw alert lamp
		this.alertLamp.render(canvas, timeStamp);
		
		//+draw time panel
		this.timePanel.render(canvas, timeStamp);
		
		//+draw speed panel
		this.speedPanel.render(canvas, timeStamp);
		
		//+draw remain time
		this.timeNumber.render(canvas, timeStamp);
		
		//+set & draw score
		this.scoreNumber.setValue(this.score);
		this.scoreNumber.render(canvas, timeStamp);
		
		//+set & draw top score
		this.topScoreNumber.setValue(this.topScore);
		this.topScoreNumber.render(canvas, timeStamp);

		//+draw result if stop
		if (this.state == GameConstants.eventStop) {
			//+draw result labels
			this.resultLabel.render(canvas, timeStamp);
			this.resultBoxBehind.render(canvas, timeStamp);
			this.resultAniNormal.render(canvas, timeStamp);
			this.resultAniTop.render(canvas, timeStamp);
			this.resultBoxPanel.render(canvas, timeStamp);
			this.resultScoreNumber.render(canvas, timeStamp);
			
			this.menuButton.render(canvas, timeStamp);
			this.replayButton.render(canvas, timeStamp);
		} else {
			//+draw selectors
			Sprite target;

			for (int row = 0; row < rows; row++) {
				for (int column = 0; column < columns; column++) {
					target = null;

					//+take time stamp
					long cellTime = SystemClock.uptimeMillis();
					
					synchronized (this.boards) {
						//+draw dummy
						SpriteGrid dummyRef = this.getBoard(0);
						if (dummyRef == null) {
							continue;
						}

						SpriteGrid targetBoard = this.getBoard(1);
						SpriteHolder item = dummyRef.cells[row][column];
						
						// Pressed cells draw from the next board, so the new board appears cell by
						// cell in place of the old one.
						if (item.isPressed == false) {
							target = item.sprite;
						} else {
							if (targetBoard != null) {
								SpriteHolder targetItem = targetBoard.cells[row][column];
								target = targetItem.sprite;
							}
						}
						
						if (target != null) {
							target.render(canvas, cellTime);
						}
					}
				}
			}

			//+draw timeover
			this.timeOverSprite.render(canvas, timeStamp);
			
			//+take time stamp
			long effectTime = SystemClock.uptimeMillis();
			
			//+draw effects
			synchronized (this.effects) {
				this.effectIterator = this.effects.iterator();
				while (this.effectIterator.hasNext()) {
					FrameAnimation effect = (FrameAnimation)this.effectIterator.next();
					effect.render(canvas, effectTime);
				}
			}
			
			//+draw hint
			if (this.hintSprite != null) {
				this.hintSprite.render(canvas, effectTime);
			}
			
			//+draw countdown
			this.countdown.render(canvas, timeStamp);

			//+play sound according to frame index
			if (this.state == GameConstants.eventPause) {
				// Frames 0 to 2 are the 3, 2, 1 images and frame 3 is go. Reaching go starts the
				// play clock, the speed baseline and the first hint delay.
				int currFrame = this.countdown.getLastFrameIndex();
				if ((currFrame >= 0) && (currFrame < 3)) {
					//+play countdown sound
					this.application.playSound(R.raw.sound_countdown_number);
				} else if (currFrame >= 3) {
					//+play countdown go sound
					this.application.playSound(R.raw.sound_countdown_go);

					//+start play
					this.state = GameConstants.eventResume;

					//+set start time
					this.playStartTime = timeStamp;
					this.lastCorrectTime = timeStamp;
					
					//+set hint time
					this.hintTime = timeStamp + hintDelay;
				}
			}
		}
	}

	/**
	 * Cells are square, each side being the board width divided by columns. These sizes initialize
	 * the appear and selected animations.
	 */
	@Override
	public final void createSprites() {
		//+get board bounding box
		this.boardBounds = ApplicationClassic.computeCropRect(this.screenWidth, this.screenHeight, scaleRatio,
				rows, columns);
		
		//+calculate cell box size
		this.cellWidth = cellHeight =
				(float)(this.boardBounds.right - this.boardBounds.left) / (float)columns;
		
		//+load background image
		this.backgroundSprite = new Sprite(loadBitmap(R.drawable.dr_play_background));
		this.placeSprite(this.backgroundSprite, 0.0f, 0.0f);
		
		//+load effect images
		for (int counter = 0; counter < effectFrameCount; counter++) {
			// Frame ids are taken as consecutive from firstEffectFrame, one per frame.
			this.effectFrames[counter] = this.loadBitmap(firstEffectFrame + counter);
		}
		
		//+load label top image
		this.labelTopSprite = new Sprite(loadBitmap(R.drawable.dr_play_label_top));
		this.placeSprite(this.labelTopSprite, labelTopX, labelTopY);
		
		//+load alert lamp
		this.alertLamp = new FrameAnimation();
		// Frame 0 is empty, so the lamp shows nothing on it. Its frame duration is reset to 0 on
		// each new play and set to alertDuration when 10 seconds remain.
		this.alertLamp.addFrame(null);
		this.alertLamp.addFrame(loadBitmap(R.drawable.dr_play_alert_lamp));
		this.alertLamp.enableLooping();
		this.placeSprite(this.alertLamp, alertLampX, alertLampY);
		
		//+load time panel
		this.timePanel = new FrameAnimation();
		this.timePanel.addFrame(loadBitmap(R.drawable.dr_play_time_panel_1));
		this.timePanel.addFrame(loadBitmap(R.drawable.dr_play_time_panel_2));
		this.timePanel.addFrame(loadBitmap(R.drawable.dr_play_time_panel_3));
		this.timePanel.addFrame(loadBitmap(R.drawable.dr_play_time_panel_4));
		this.placeSprite(this.timePanel, timePanelX, timePanelY);
		
		//+load speed panel
		this.speedPanel = new FrameAnimation();
		this.speedPanel.addFrame(loadBitmap(R.drawable.dr_play_speed_1_great));
		this.speedPanel.addFrame(loadBitmap(R.drawable.dr_play_speed_2_cool));
		this.speedPanel.addFrame(loadBitmap(R.drawable.dr_play_speed_3_lucky));
		this.speedPanel.addFrame(loadBitmap(R.drawable.dr_play_speed_4_faster));
		this.placeSprite(this.speedPanel, speedPanelX, speedPanelY);
		
		//+load count down images
		this.countdown = new FrameAnimation();
		this.countdown.addFrame(loadBitmap(R.drawable.dr_play_countdown_03));
		this.countdown.addFrame(loadBitmap(R.drawable.dr_play_countdown_02));
		this.countdown.addFrame(loadBitmap(R.drawable.dr_play_countdown_01));
		this.countdown.addFrame(loadBitmap(R.drawable.dr_play_countdown_go));
		// Centered on the visible area, which starts at topY.
		this.countdown.setCenter(this.screenWidth / 2, this.topY + (this.screenHeight / 2));
		this.countdown.setFrameDuration(countdownStep);
		
		//+load objective number items
		this.timeNumber = new DigitScoreSprite(loadBitmap(R.drawable.dr_number_time), timeDigits);
		this.placeSprite(this.timeNumber, timeNumberX, timeNumberY);
		
		this.scoreNumber = new DigitScoreSprite(loadBitmap(R.drawable.dr_number_score), scoreDigits);
		this.placeSprite(this.scoreNumber, scoreNumberX, scoreNumberY);
		
		this.topScoreNumber = new DigitScoreSprite(loadBitmap(R.drawable.dr_number_top_score), scoreDigits);
		this.placeSprite(this.topScoreNumber, topScoreNumberX, topScoreNumberY);
		
		this.resultScoreNumber = new DigitScoreSprite(loadBitmap(R.drawable.dr_number_score), scoreDigits);
		this.placeSprite(this.resultScoreNumber, resultScoreNumberX, resultScoreNumberY);
		
		//+load hint image
		this.hintSprite = new Sprite(loadBitmap(R.drawable.dr_play_hint));
		
		//+load timeover image
		this.timeOverSprite = new Sprite(loadBitmap(R.drawable.dr_play_timeover));
		this.placeSprite(this.timeOverSprite, timeOverX, timeOverY);
		
		//+load result images
		this.resultLabel = new FrameAnimation();
		this.resultLabel.addFrame(this.loadBitmap(R.drawable.dr_result_label_score));
		this.resultLabel.addFrame(this.loadBitmap(R.drawable.dr_result_label_top_score));
		this.resultLabel.setAnimation(this.resultAppearAnim);
		this.placeSprite(this.resultLabel, resultLabelX, resultLabelY);
		
		this.resultAniNormal = new FrameAnimation();
		this.resultAniNormal.addFrame(this.loadBitmap(R.drawable.dr_result_ani_normal_1));
		this.resultAniNormal.addFrame(this.loadBitmap(R.drawable.dr_result_ani_normal_2));
		this.resultAniNormal.addFrame(this.loadBitmap(R.drawable.dr_result_ani_normal_3));
		this.resultAniNormal.addFrame(this.loadBitmap(R.drawable.dr_result_ani_normal_4));
		this.resultAniNormal.setAnimation(this.resultAppearAnim);
		this.resultAniNormal.setFrameDuration(resultAniFrameDuration);
		this.resultAniNormal.enableLooping();
		this.placeSprite(this.resultAniNormal, resultAniX, resultAniY);
		
		this.resultAniTop = new FrameAnimation();
		this.resultAniTop.addFrame(this.loadBitmap(R.drawable.dr_result_ani_top_1));
		this.resultAniTop.addFrame(this.loadBitmap(R.drawable.dr_result_ani_top_2));
		this.resultAniTop.addFrame(this.loadBitmap(R.drawable.dr_result_ani_top_3));
		this.resultAniTop.addFrame(this.loadBitmap(R.drawable.dr_result_ani_top_4));
		this.resultAniTop.setAnimation(this.resultAppearAnim);
		this.resultAniTop.setFrameDuration(resultAniFrameDuration);
		this.resultAniTop.enableLooping();
		this.placeSprite(this.resultAniTop, resultAniX, resultAniY);
		
		this.resultBoxBehind = new Sprite(this.loadBitmap(R.drawable.dr_result_box_behind));
		this.resultBoxBehind.setAnimation(this.resultAppearAnim);
		this.placeSprite(this.resultBoxBehind, resultBoxX, resultBoxY);
		
		this.resultBoxPanel = new Sprite(this.loadBitmap(R.drawable.dr_result_box_panel));
		this.resultBoxPanel.setAnimation(this.resultAppearAnim);
		this.placeSprite(this.resultBoxPanel, resultBoxX, resultBoxY);
		
		//+load play button images
		this.menuButton = new Sprite(this.loadBitmap(R.drawable.dr_play_button_menu));
		this.menuButton.setAnimation(this.resultAppearAnim);
		this.placeSprite(this.menuButton, menuButtonX, menuButtonY);
		
		this.replayButton = new Sprite(this.loadBitmap(R.drawable.dr_play_button_replay));
		this.replayButton.setAnimation(this.resultAppearAnim);
		this.placeSprite(this.replayButton, replayButtonX, replayButtonY);
		
		//+initialize objective animations
		this.appearAnim.initialize((int)this.cellWidth, (int)this.cellHeight,
				this.screenWidth, this.screenHeight);
		this.selectedAnim.initialize((int)this.cellWidth, (int)this.cellHeight,
				this.screenWidth, this.screenHeight);
		this.hintAnim.initialize(this.hintSprite.getWidth(), this.hintSprite.getHeight(),
				this.screenWidth, this.screenHeight);
		
		//+hide hint sprite
		this.hintSprite.setVisible(false);
		this.hintSprite.setAnimation(this.hintAnim);
		this.hintSprite.enableLoop();
		
		//+hide timeover sprite
		this.timeOverSprite.setVisible(false);
	}
	
	//#endregion

	//#region Public Methods

	public final int getScore() {
		return this.score;
	}

	/**
	 * Always stops the sound. Only a game that is counting down or in play is reset and sent back
	 * to the menu on the next initIfReady.
	 */
	public final void endGame() {
		//+stop hurry sound
		this.stopSound();

		//+back to main menu
		if ((this.state == GameConstants.eventPause) || (this.state == GameConstants.eventResume)) {
			//+reset play
			this.resetPlay();

			//+return to menu on next update
			this.state = GameConstants.eventRestart;
		}
	}

	/**
	 * Frees only a bitmap that has not yet been handed to a board; boards recycle their own.
	 */
	public final void releaseBitmap() {
		if (this.boardBitmap != null) {
			this.boardBitmap.recycle();
			this.boardBitmap = null;
		}
	}

	public final void startGame() {
		this.state = GameConstants.eventPlay;
	}

	/**
	 * Unlike endGame, this sends the scene to the menu from any state without calling resetPlay.
	 */
	public final void stopGame() {
		//+stop hurry sound
		this.stopSound();

		//+back to main menu
		this.state = GameConstants.eventRestart;
	}
	
	//#endregion
}
