/*
 * Runs a bubble-shooting game as a chain of screens on a fixed 128x160 canvas. Each call to
 * updateAndRender first applies the sound toggle. Then, if nextState holds a screen id, it builds
 * an anonymous Screen for that id and calls isEnabled and onShow. After that it asks getState for
 * the next id, paints, and calls onHide once a new id comes back. Screens see key events only
 * through the static currentKey, pendingKey and keyStates values that handleKey sets. Level,
 * score, image-loaded flags and animation state are static fields shared with BubbleScreens and
 * the screens, and the RecordStore methods persist high scores, the sound option, the highest
 * level reached and a stats array.
 */
package com.fenvalix.space_bubble;

import com.fenvalix.space_bubble.languages.english.EnglishTexts;
import com.fenvalix.space_bubble.mobiles.canvas.BubbleScreens;
import com.fenvalix.space_bubble.mobiles.canvas.GameScreen;
import com.fenvalix.space_bubble.mobiles.canvas.Music;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * renderFrame is the per-frame entry point; screen switching, game steps and painting all happen
 * inside that one call, in the order updateAndRender sets.
 */
public class BubbleGameCanvas extends GameScreen {
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Indexed by the action numbers handleKey produces, which go up to 18, so the array needs 19
	 * slots; this class reads only slot 8, for the sound toggle.
	 */
	protected boolean[] keyStates = new boolean[ 19 ];
	/**
	 * currentKey holds the action of the key held down, for continuous moves; pendingKey holds one
	 * press until takePendingKey or the end of the frame clears it, for one-shot actions.
	 */
	public static int 	currentKey 		= 0;
	public static int 	pendingKey 		= 0;
	/**
	 * Set to each screen's id as it becomes active, so while a screen runs this holds its own id;
	 * -1 until the first screen starts.
	 */
	private int previousState; // Previous screen state
	/**
	 * -1 means no change is pending; any other value makes the next update build that screen.
	 */
	private int nextState; // Next screen state
	private boolean stateActive; // True if a screen is active
	private Screen currentState; // Current screen
	private Screen pendingState; // Pending screen
	public static int frameCount; // Global frame counter

	public static boolean paused = false;
	public static boolean redrawRequired = true; // Forces full redraw when true
	
	public static int currentLevel; // Current level index
	public static int gameScore; // Current game score
	public static int maxLevel = 1; // Highest unlocked level
	/**
	 * Replaced by setStats with whatever loadStats returns, which can be null.
	 */
	private static long[] scoreStats = {0, 0}; // Saved stats
	public static boolean gameImagesLoaded = false;
	public static boolean menuImagesLoaded = false;
	public static boolean ballImagesLoaded = false;
	public static boolean statsLoaded = false;
	/**
	 * Loaded while the class initialises, before any constructor runs.
	 */
	public static int musicId = Music.loadMusic("/res/Hubbletheme.mid");
	public static int animPhase = 0;
	public static Bubble titleSprite = null;
	public static Bubble logoSprite = null;
	public static long lastTick = 0L;
	public static long levelTimerBase = 0L;
	private static boolean initialized = false;
	public static long stateStartTime;
	/**
	 * Frame sequences for BubbleScreens.happyFrame, stepped one entry per updateHappyFrame call
	 * through happyFrameIndex.
	 */
	private static int[] levelClearFrames = {0, 3, 4, 5, 6, 5, 4, 3};
	private static int[] gameOverFrames = {0, 7, 8, 9, 8, 10, 8, 9, 8, 10};
	private static int[] popFrames = {0, 0, 1, 1, 2, 2, 1, 1, 0, 0};
	private static int happyFrameIndex = 0;
	/**
	 * Three entries that insertHighScore keeps in descending score order, with slot 0 the best.
	 */
	public static ScoreEntry[] highScores = new ScoreEntry[3];
	public static ScoreEntry[] recentScores = new ScoreEntry[3];

	static {
		// Fills every slot of both arrays, so readFrom, writeTo and the score comparisons never
		// meet a null entry.
		for (int i = 0; i < highScores.length; i++) {
			highScores[i] = new ScoreEntry();
			recentScores[i] = new ScoreEntry();
		}
	}

	/**
	 * Uses a fixed 128x160 layout instead of the canvas size and restores persisted settings
	 * before any screen is built; nextState 0 makes the first update open the credits screen.
	 */
	public BubbleGameCanvas() {
		screenWidth = 128;
		screenHeight = 160;
		currentKey = 0;
		pendingKey = 0;

		for (int i = 0; i < keyStates.length; i++) {
			keyStates[i] = false;
		}

		loadSoundOption();
		previousState = -1;
		nextState = 0;
		stateActive = false;
		initDefaults();
		loadHighScores();
		// loadStats returns null both for an empty store and for a failed read, so a failed read
		// also writes a fresh two-zero record.
		if (loadStats() == null) {
			saveStats(new long[]{0, 0});
		}
		BubbleScreens.loadLogoImages();
		BubbleScreens.layoutScreen(screenWidth, screenHeight);
		frameCount = 0;
		
	}

	/**
	 * Each frame ends with a garbage collection request after update and paint.
	 */
	public void renderFrame(Graphics g) {
		updateAndRender(g);
		System.gc();
	}
	/**
	 * Update, paint and hide run in three separate try blocks, so an exception in one is swallowed
	 * and the others still run in the same frame.
	 */
	public void updateAndRender(Graphics g) {
		try {
			// keyStates[8] is set by a KEY_NUM0 press; previousState passes the id of the screen
			// now running.
			toggleSound(keyStates[8], previousState);
			// One press toggles once: only the next keyPressed sets the state again.
			keyStates[8] = false;

			// nextState stays set when isEnabled returns false, so the screen is built again on
			// the next frame.
			if (nextState != -1) {
				System.gc();

				switch (nextState) {
				case 0:
					// Credits screen: isEnabled arms 40 update frames, and getState moves to the
					// title (1) when they run out or on key 5, whichever comes first.
					pendingState = new Screen() {
						private int frames;

						public boolean isEnabled() {
							frames = 40;
							return true;
						}

						public int getState() {
							if (frames > 0 && takePendingKey() != 5) {
								frames--;
								return -1;
							} else {
								return 1;
							}
						}

						public void onShow() {
						}

						public void paint(Graphics g) {
							BubbleScreens.paintCredits(g);
						}
					};
					break;

				case 1:
					pendingState = new Screen() {
	
						public boolean isEnabled() {
							// Starts the looping theme only if it is not already playing, so
							// coming back here does not restart it.
							if (!Music.isPlaying(musicId)) {
								Music.preload(musicId);
								Music.playMusic(musicId, -1);
							}

							titleSprite = new Bubble(BubbleScreens.fullScreenRect);
							logoSprite = new Bubble(BubbleScreens.fullScreenRect);
							BubbleScreens.setFullScreenList(null);
							return true;
						}

						public int getState() {
							int key = takePendingKey();
							// No press (0) and the sound toggle (8) keep the title up and animate
							// its sprites; any other action opens the main menu.
							if (key == 0 || key == 8) {
								titleSprite.update();
								logoSprite.update();
								return -1;
							} else {
								return 2;
							}
						}

						public void onShow() {
							BubbleScreens.unloadLogoImage();
							BubbleScreens.loadMenuImages();
						}

						public void paint(Graphics g) {
							BubbleScreens.paintTitleScreen(g);
						}

						public void onHide() {
							System.gc();
						}
					};
					break;

				case 2:
					pendingState = new Screen() {
						// This maps the selected menu row to a screen: 5 level select, 4 scores, 3
						// help, 10 exit. selectedIndex must stay within 0..3.
						private int[] nextStates = new int[]{5, 4, 3, 10};

						public boolean isEnabled() {
							// Entering the menu resets level and score for a new game.
							BubbleGameCanvas.currentLevel = 1;
							BubbleGameCanvas.gameScore = 0;
							BubbleScreens.setFullScreenList(EnglishTexts.menuItems);
							return true;
						}

						public int getState() {
							int key = takePendingKey();
							if (key == 3) {
								BubbleScreens.selectPreviousRow();
							} else if (key == 4) {
								BubbleScreens.selectNextRow();
							} else if (key == 5) {
								return this.nextStates[BubbleScreens.selectedIndex()];
							}

							return -1;
						}

						public void onShow() {
							// Frees the title sprites and, if loaded, the ball images that the
							// help screen loads.
							BubbleGameCanvas.titleSprite.release();
							BubbleGameCanvas.logoSprite.release();
							if (BubbleGameCanvas.ballImagesLoaded) {
								BubbleScreens.unloadBallImages();
							}
						}

						public void paint(Graphics g) {
							BubbleScreens.paintMainMenu(g);
						}

						public void onHide() {
							System.gc();
						}
					};
					break;

				case 3:
					pendingState = new Screen() {
						private int page;

						public boolean isEnabled() {
							BubbleScreens.setFullScreenList(EnglishTexts.helpTexts);
							return true;
						}

						public int getState() {
							int key = takePendingKey();
							// Key 1 advances and key 2 goes back, each through a fall-through that
							// changes the page only inside 0..2 and then returns -1; for example,
							// key 1 on page 2 leaves it at 2. Any other action except 0 and 8
							// returns to the menu.
							if (key != 0 && key != 8) {
								switch(key) {
								case 0:
									return -1;
								case 1:
									switch(this.page) {
									case 0:
									case 1:
										++this.page;
									default:
										return -1;
									}
								case 2:
									switch(this.page) {
									case 1:
									case 2:
										--this.page;
									default:
										return -1;
									}
								default:
									return 2;
								}
							}

							return -1;
						}
						public void onShow() {
							if (!BubbleGameCanvas.ballImagesLoaded) {
								BubbleScreens.loadBallImages();
							}

						}

						public void paint(Graphics g) {
							BubbleScreens.paintHelpPage(g, this.page);
						}

						public void onHide() {
							System.gc();
						}
					};
					break;
				case 4:
					pendingState = new Screen() {

						public int getState() {
							if (takePendingKey() == 0) {
								return -1;
							} else {
								return 2;
							}
						}

						public boolean isEnabled() {
							if (!Music.isPlaying(musicId)) {
								Music.preload(musicId);
								Music.playMusic(musicId, -1);
							}

							BubbleScreens.setFullScreenList(EnglishTexts.scoresTitle);
							return true;
						}

						public void onShow() {
							BubbleGameCanvas.titleSprite.release();
							BubbleGameCanvas.switchToMenuImages();
						}

						public void paint(Graphics g) {
							// Stats are read from the store on the first paint; once statsLoaded
							// is true, later paints and visits reuse scoreStats.
							if (!statsLoaded) {
								setStats(loadStats());
								statsLoaded = true;
							}

							BubbleScreens.paintHighScores(g, getStats());
						}
					};
					break;
				case 5:
					pendingState = new Screen() {
						private int upCount;
						private int downCount;
						private boolean upScrolled = false;
						private boolean downScrolled = false;
						// Level number under the highlight: it starts at 1, stays within
						// 1..maxLevel and never above 50, and is the level that key 5 starts.
						private int firstVisible;
						// Row 0 is the heading and rows 1 to 4 hold up to four level labels; rows
						// past maxLevel stay empty.
						private final String[] labels = new String[5];
						private int lastLevel;

						public boolean isEnabled() {
							// Rereads the unlocked level from the store each time the screen
							// opens, so a level saved during the last game shows up.
							BubbleGameCanvas.maxLevel = BubbleGameCanvas.loadMaxLevel();
							firstVisible = 1;
							upCount = 0;
							downCount = 0;

							labels[0] = "CHOOSE LEVEL";

							for (int i = 1; i < labels.length; i++) {
								labels[i] = "";
								if (i < maxLevel + 1) {
									labels[i] = EnglishTexts.hudLabels[1] + " " + i;
									lastLevel = i;
								}
							}

							BubbleScreens.setFullScreenList(labels);
							return true;
						}

						public int getState() {
							int key = takePendingKey();
							// Action 18 (key code -22) goes back to the menu; key 5 starts the
							// highlighted level with a zero score.
							if (key == 18) {
								return 2;
							} else if (key == 5) {
								currentLevel = firstVisible;
								gameScore = 0;
								return 6;
							} else {
								// Movement uses the held key rather than the pending press, so
								// holding up or down moves one level per frame.
								int currentKey = getCurrentKey();
								if (currentKey == 3) {
									downCount = 0;
									upCount++;
									// A true return makes the label window below shift by one
									// level.
									upScrolled = BubbleScreens.selectPreviousRowOrEnd();
									--firstVisible;
									if (firstVisible <= 0) {
										firstVisible = 1;
									}

									if (upScrolled && firstVisible != 1) {
										// Scrolling up shows levels firstVisible-3 through
										// firstVisible, and selectedRow 4 keeps the highlight on the
										// bottom row.
										for (int i = 1; i < labels.length; i++) {
											labels[i] = "";
											if (firstVisible - 4 + i < maxLevel + 1) {
												labels[i] = EnglishTexts.hudLabels[1] + " " + (firstVisible - 4 + i);
												lastLevel = firstVisible - 4 + i;
											}
										}

										BubbleScreens.setFullScreenList(labels);
										BubbleScreens.selectedRow = 4;
									}
								} else if (currentKey == 4) {
									upCount = 0;
									downCount++;
									downScrolled = BubbleScreens.selectNextRowOrEnd();
									firstVisible++;
									if (firstVisible > maxLevel) {
										firstVisible = maxLevel;
										if (firstVisible > 50) {
											firstVisible = 50;
										}
									}

									// Scrolling down shows levels firstVisible to firstVisible+3;
									// with maxLevel 10 and firstVisible 6 the rows read levels 6,
									// 7, 8 and 9.
									if (downScrolled && firstVisible != maxLevel + 1) {
										for (int i = 1; i < labels.length; i++) {
											labels[i] = "";
											if (firstVisible + i - 1 < maxLevel + 1) {
												labels[i] = EnglishTexts.hudLabels[1] + " " + (firstVisible + i - 1);
												lastLevel = firstVisible + i - 1;
											}
										}

										BubbleScreens.setFullScreenList(labels);
									}
								} else {
									upCount = 0;
									downCount = 0;
								}

								return -1;
							}
						}

						public void onShow() {
						}

						public void paint(Graphics g) {
							BubbleScreens.paintLevelSelect(g, firstVisible, maxLevel);
						}

						public void onHide() {
							System.gc();
						}
					};
					break;
				case 6:
					// Game screen, driven by phase: 100 waits to fire, 99 moves the shot, 101
					// settles the board after a hit, 102 freezes play under the pause or quit
					// menu, and 103 sinks the board after a loss.
					pendingState = new Screen() {
						public Board board;
						public int phase;
						private int aimDx;
						private int aimDy;
						// Aim angle in SineTable units: 1536 is the centre, and rotateAim keeps it
						// within 1124..1947.
						private int gunAngle;
						private int angleStep;
						private int lastDirection;
						private int lastAngle;
						private int originX;
						private int originY;
						// frameCounter value when the current shot became ready; isReady fires on
						// its own 150 frames later.
						private int timerStart;
						private int frameCounter;
						private boolean scoreChanged = false;
						private boolean pauseShown;
						private boolean quitShown;
						private int savedPhase;
						private boolean yesSelected;
						// Set when key 5 has just closed a menu, so the same press neither reaches
						// the other menu nor fires a shot.
						private boolean skipNext = false;
						private String[] quitOptions = new String[]{"QUIT", "YES", "NO"};
						private String[] pauseOptions = new String[]{"PAUSE"};

						public boolean isEnabled() {
							Music.release(musicId);
							phase = 100;
							frameCounter = 0;
							newBoard(currentLevel);
							// Level 1 starts with one guided shot unless paused is set.
							if (1 == currentLevel && !BubbleGameCanvas.paused) {
								board.guideShots = 1;
							} else {
								board.guideShots = 0;
							}

							startLevel();
							BubbleGameCanvas.redrawRequired = true;
							pauseShown = false;
							quitShown = false;
							yesSelected = true;
							skipNext = false;
							savedPhase = -1;
							// Restarts the idle animation clock that updateHappyFrame reads.
							stateStartTime = System.currentTimeMillis();
							return true;
						}

						public void onShow() {
							if (BubbleGameCanvas.menuImagesLoaded) {
								BubbleScreens.unloadMenuImages();
							}

							if (!BubbleGameCanvas.gameImagesLoaded) {
								BubbleScreens.loadGameImages();
							}

						}

						public void paint(Graphics g) {
							// A full redraw clears the screen and draws the static panels;
							// otherwise only the changing parts below are painted.
							if (BubbleGameCanvas.redrawRequired) {
								g.setClip(0, 0, BubbleGameCanvas.screenWidth, BubbleGameCanvas.screenHeight);
								g.setColor(0);
								g.fillRect(0, 0, BubbleGameCanvas.screenWidth, BubbleGameCanvas.screenHeight);
								BubbleScreens.paintLeftPanel(g);
								BubbleScreens.paintRightPanel(g);
							}

							BubbleScreens.paintGunPanel(g, aimDx, aimDy);
							BubbleScreens.paintNextBall(g, board.nextShotType);
							BubbleScreens.paintGame(g, board, phase, BubbleGameCanvas.redrawRequired);
							BubbleScreens.paintHappyPanel(g);
							// The score is repainted only after addScore changed it, or on a full
							// redraw.
							if (scoreChanged) {
								BubbleScreens.paintScore(g);
								scoreChanged = false;
							}

							if (pauseShown || quitShown) {
								BubbleScreens.paintMenu(g);
							}

							if (BubbleGameCanvas.redrawRequired) {
								BubbleScreens.paintScores(g);
								BubbleGameCanvas.redrawRequired = false;
							}

						}
						public int getState() {
							// The held key is read before takePendingKey clears the press;
							// rotateAim uses the held key.
							int currentKey = getCurrentKey();
							int key = takePendingKey();
							// Key 5 passes through both menu handlers; whichever one closes a menu
							// sets skipNext, so the other handler and the game step never see that
							// press.
							if (key == 6 || key == 5) {
								handlePause(key);
								if (skipNext) {
									skipNext = false;
									return -1;
								}
							}

							if (key == 7 || key == 2 || key == 1 || key == 5) {
								if (handleQuit(key)) {
									try {
										// Quitting still records the score and the level reached
										// before the scores screen opens; storage errors are
										// ignored, so the screen change happens anyway.
										BubbleGameCanvas.insertHighScore(BubbleGameCanvas.gameScore, currentLevel);
										BubbleGameCanvas.saveMaxLevel(currentLevel);
										BubbleGameCanvas.saveHighScores();
									} catch (Exception e) {
									}

									return 4;
								}

								if (skipNext) {
									skipNext = false;
									return -1;
								}
							}

							// While a menu is open, frameCounter stops, so the auto-fire timer and
							// the level bonus do not run down.
							if (phase == 102) {
								return -1;
							} else {
								++frameCounter;
								BubbleGameCanvas.updateHappyFrame();
								rotateAim(currentKey);
								int bpop;
								boolean cleared;
								switch(phase) {
								case 99:
									// Any nonzero result ends a normal shot; shot type 67 leaves
									// phase 99 only on a result of 2 and otherwise keeps moving
									// while it scores what it popped.
									if (board.shotFired) {
										bpop = 1;
									} else {
										bpop = board.moveShot();
									}

									if (bpop != 0) {
										if (bpop == 2) {
											phase = 101;
										}

										// A normal shot is placed in the grid; popping more than 2
										// scores 5 points for each bubble beyond the second, so 5
										// popped gives 15.
										if (board.shotType != 67) {
											phase = 101;
											board.placeBubble(board.column, board.row, board.shotType);
											if (board.poppedCount > 2) {
												addScore(5 * (board.poppedCount - 2));
												BubbleGameCanvas.animPhase = 2;
											}
										} else {
											if (board.poppedCount != 0) {
												addScore(5 * board.poppedCount);
											}

											board.resetMatchFlags();
											if (board.matchResult != 0) {
												addScore(5 * board.matchResult);
											}
										}

										// When hasBombCell is set, the following shot becomes type
										// 67 with 4 pierce charges; hasLightningCell grants 3
										// guided shots.
										if (board.hasBombCell) {
											board.hasBombCell = false;
											board.pierceCharges = 4;
											board.nextShotType = 67;
										}

										if (board.hasLightningCell) {
											board.hasLightningCell = false;
											board.guideShots = 3;
										}

										BubbleScreens.renderBoard(board, phase);
									}
									break;
								case 100:
									// Fires on key 5 or after 150 frames; the board takes the
									// current aim vector.
									if (isReady(key)) {
										Music.stopAll();
										Music.playMusic(BubbleScreens.launchSound, 1);
										phase = 99;
										board.shotFired = false;
										board.aimDx = aimDx;
										board.aimDy = aimDy;
										// Guided shots are used up only after level 1, so the
										// first level keeps its guide line.
										if (0 < board.guideShots && currentLevel > 1) {
											board.guideShots--;
										}
									}
									break;
								case 101:
									// The board settles only after BubbleScreens has finished
									// clearing, and the loss check runs before the cleared check.
									if (BubbleScreens.isNotClearing()) {
										if (board.matchResult > 0) {
											addScore(5 * board.matchResult);
										}

										board.stepAnimation();
										if (isGameOver()) {
											phase = 103;
											BubbleGameCanvas.animPhase = 3;
											BubbleScreens.setWarningLevel(3);
											return -1;
										}

										cleared = board.countCells() == 0;
										if (cleared) {
											return nextLevel();
										}

										phase = 100;
										resetShot();
										if (board.guideShots > 0) {
											buildSparkles();
										}
									}
									break;
								case 103:
									// The board drops one row every 4 frames; after 10 rows, which
									// is 40 frames, the game-over overlay (8) opens.
									if (frameCounter % 4 == 0) {
										++board.rowOffset;
									}

									return board.rowOffset >= 10 ? 8 : -1;
								default:
									return -1;
								}

								return -1;
							}
						}

						public void onHide() {
							board = null;
							System.gc();
						}

						// Traces the aim line from the gun in steps of half the aim vector, in
						// 1/256-cell units, for up to 160 points, and stops at the first point
						// where locateCell finds a cell. The x position folds so the line bounces
						// off the side walls: iHalf is 7 cells, so 2000 becomes 3584 - 2000 = 1584
						// and -300 becomes 300. Points are stored as x,y pairs at 11 pixels per
						// cell.
						private final void buildSparkles() {
							int sx = aimDx >> 1;
							int sy = aimDy >> 1;
							int i = 0;
							int idx = 0;
							int sxo = BubbleScreens.boardRect.x + 4;
							int syo = BubbleScreens.boardRect.y + 4;
							int iHalf = 1792;
							int iFull = iHalf << 1;

							while (160 > i) {
								int px = originY + (sy * i >> 8);
								int pxBase = originX + (sx * i >> 8);

								// Fold the x position back between the side walls
								int localX = pxBase % iFull;
								if (localX < 0) {
									localX += iFull;
								}
								if (localX > iHalf) {
									localX = iFull - localX;
								}

								if (-1 < board.locateCell(localX, px)) {
									i = 160;
								} else {
									BubbleScreens.sparklePoints[idx] = sxo + (11 * localX >> 8);
									BubbleScreens.sparklePoints[idx + 1] = syo + (11 * px >> 8);
									++i;
									idx += 2;
								}
							}

							// Mark the end of the point list
							BubbleScreens.sparklePoints[idx + 6] = BubbleScreens.sparklePoints[idx + 4] = BubbleScreens.sparklePoints[idx + 2] = BubbleScreens.sparklePoints[idx] = -1;
						}

						// Centres the gun, draws the current and next shot colours and restarts
						// the auto-fire timer; lastAngle -1 makes rotateAim compute the aim vector
						// on its first call.
						private void startLevel() {
							lastAngle = -1;
							gunAngle = 1536;
							lastDirection = 0;
							angleStep = 0;
							originX = BubbleScreens.cellOffsetX;
							originY = BubbleScreens.cellOffsetY;
							board.shotType = board.nextColor();
							board.nextShotType = board.nextColor();
							board.aimX = originX;
							board.aimY = originY;
							timerStart = frameCounter;
							BubbleGameCanvas.animPhase = 0;
							BubbleGameCanvas.setHappyFrameIndex(0);
						}

						// Direction 2 turns toward 1124, 1 toward 1947 and 3 back toward the
						// centre 1536, speeding up while one direction repeats. Holding 1 from
						// 1536 gives 1546, 1566, 1596, 1636, 1686, 1746, then 60 per frame.
						// lastDirection is not cleared when no key is held, so pressing the same
						// direction again continues at the larger step.
						private void rotateAim(int direction) {
							if (2 == direction) {
								if (direction == lastDirection) {
									angleStep = angleStep + 10;
									angleStep = angleStep < 60 ? angleStep : 60;
								} else {
									lastDirection = direction;
									angleStep = 10;
								}

								gunAngle -= angleStep;
								gunAngle = gunAngle > 1124 ? gunAngle : 1124;
							} else if (1 == direction) {
								if (direction == lastDirection) {
									angleStep = angleStep + 10;
									angleStep = angleStep < 60 ? angleStep : 60;
								} else {
									lastDirection = direction;
									angleStep = 10;
								}

								gunAngle += angleStep;
								gunAngle = gunAngle < 1947 ? gunAngle : 1947;
							} else if (3 == direction) {
								if (direction == lastDirection) {
									angleStep = angleStep + 10;
									angleStep = angleStep < 60 ? angleStep : 60;
								} else {
									lastDirection = direction;
									angleStep = 10;
								}

								int center = 1536;

								if (gunAngle < center) {
									gunAngle += angleStep;
									gunAngle = gunAngle < center ? gunAngle : center;
								} else {
									gunAngle -= angleStep;
									gunAngle = gunAngle > center ? gunAngle : center;
								}
							}

							// Work happens only when the angle changed, and the guide line is
							// rebuilt only while waiting to fire.
							if (lastAngle != gunAngle) {
								aimDx = SineTable.cos(gunAngle);
								aimDy = SineTable.sin(gunAngle);
								BubbleScreens.rotateGun(gunAngle > lastAngle ? 1 : -1);
								lastAngle = gunAngle;
								BubbleScreens.aimAngle = gunAngle;
								if (phase == 100 && board.guideShots > 0) {
									buildSparkles();
								}

							}
						}

						private boolean isReady(int key) {
							return frameCounter > timerStart + 150 || key == 5;
						}
						private boolean isGameOver() {
							// The board is lost once rowOffset plus lowestRow() reaches 11.
							if (board.rowOffset + board.lowestRow() >= 11) {
								return true;
							}
							return false;
						}

						private void newBoard(int level) {
							board = new Board(level);
						}
						private void resetShot() {
							timerStart = frameCounter;
							board.aimX = originX;
							board.aimY = originY;
							board.shotType = board.nextShotType;
							board.nextShotType = board.nextColor();
						}

						private void addScore(int points) {
							if (points != 0) {
								BubbleGameCanvas.gameScore += points;
								scoreChanged = true;
							}
						}
						private int nextLevel() {
							// A quick clear earns 500 minus the frames played as a bonus: clearing
							// at frame 320 adds 180, and after 500 frames nothing is added.
							int wait = 500 - frameCounter;
							if (wait > 0) {
								addScore(wait);
							}

							// Level 50 is the last; clearing it opens screen 9 instead of the
							// level-clear screen 7.
							if (BubbleGameCanvas.currentLevel >= 50) {
								return 9;
							} else {
								BubbleGameCanvas.currentLevel++;
								BubbleGameCanvas.setHappyFrameIndex(0);
								BubbleGameCanvas.animPhase = 1;
								return 7;
							}
						}

						// Key 6 opens the pause menu when no other menu is open and closes it when
						// it is open; key 5 also closes it.
						private void handlePause(int key) {
							if (key == 6) {
								if (!pauseShown && phase != 102) {
									BubbleScreens.setMenuItems(pauseOptions);
									savedPhase = phase;
									phase = 102;
									pauseShown = true;
								} else if (pauseShown) {
									BubbleScreens.setGameReady();
									phase = savedPhase;
									pauseShown = false;
								}
							} else if (key == 5 && pauseShown) {
								BubbleScreens.setGameReady();
								phase = savedPhase;
								pauseShown = false;
								skipNext = true;
							}

						}

						// The quit menu opens with yesSelected true; keys 1 and 2 set it false
						// and true, and key 5 confirms. Only a true selection returns true and
						// ends the game.
						private boolean handleQuit(int key) {
							if (key == 7) {
								if (!quitShown && phase != 102) {
									BubbleScreens.setMenuItems(quitOptions);
									savedPhase = phase;
									phase = 102;
									quitShown = true;
									yesSelected = true;
									BubbleScreens.setSelectedOption(yesSelected);
								}
							} else if (key == 1 && quitShown) {
								yesSelected = false;
								BubbleScreens.setSelectedOption(yesSelected);
								quitShown = true;
								phase = 102;
							} else if (key == 2 && quitShown) {
								yesSelected = true;
								quitShown = true;
								BubbleScreens.setSelectedOption(yesSelected);
								phase = 102;
							} else {
								if (key == 5 && quitShown) {
									BubbleScreens.setGameReady();
									quitShown = false;
									phase = savedPhase;
									if (yesSelected) {
										quitShown = true;
										return true;
									}

									skipNext = true;
								}

								return false;
							}
							return false;
						}
					};
					break;
				case 7:
				case 8:
				case 9:
					// Shared overlay for level clear (7), game over (8) and all 50 levels cleared
					// (9). previousState holds which of the three is showing, and key 5 continues
					// to the next level or to the scores.
					pendingState = new Screen() {

						public void onShow() {
							BubbleGameCanvas.switchToMenuImages();
						}

						public boolean isEnabled() {
							Music.preload(BubbleGameCanvas.musicId);
							Music.playMusic(BubbleGameCanvas.musicId, -1);
							titleSprite = new Bubble(BubbleScreens.fullScreenRect);
							return true;
						}

						public void paint(Graphics g) {
							BubbleScreens.paintOverlay(g, BubbleGameCanvas.getPreviousState(BubbleGameCanvas.this));
						}

						public int getState() {
							if (takePendingKey() == 5) {
								switch(BubbleGameCanvas.getPreviousState(BubbleGameCanvas.this)) {
								case 7:
									return 6;
								case 8:
								case 9:
									return 4;
								}
							}

							return -1;
						}

						// A finished game's score is saved when the overlay closes; case 7 skips
						// saving because play continues.
						public void onHide() {
							BubbleScreens.clearList();
							switch(BubbleGameCanvas.getPreviousState(BubbleGameCanvas.this)) {
							case 8:
							case 9:
								try {
									BubbleGameCanvas.insertHighScore(BubbleGameCanvas.gameScore, currentLevel);
									BubbleGameCanvas.saveHighScores();
									BubbleGameCanvas.saveMaxLevel(currentLevel);
								} catch (Exception e) {
								}
							case 7:
							default:
								System.gc();
							}
						}
					};
				}

				System.gc();
				// Id 10, from the menu's exit row, ends the application instead of building a
				// screen.
				if (nextState == 10) {
					GameMidlet.instance.destroyApp(true);
					stateActive = false;
				} else {
					stateActive = pendingState.isEnabled();
				}

				// Activation moves the id into previousState and clears nextState before onShow,
				// so screens can read their own id through getPreviousState.
				if (stateActive) {
					previousState = nextState;
					nextState = -1;
					currentState = pendingState;
					pendingState = null;
					currentState.onShow();
					System.gc();
				}
			}

			if (stateActive) {
				nextState = currentState.getState();
			}

			// Clear pending key and increment the frame counter
			pendingKey = 0;
			frameCount++;
		} catch (Exception e) {
		}

		try {
			if ( stateActive && currentState != null ) currentState.paint( g );
		} catch (Exception e) {}

		try {
			// onHide runs in the same frame in which getState asked for a change, after the old
			// screen has painted once more; the new screen is built on the next call.
			if (nextState != -1 && stateActive) {
				currentState.onHide();
				currentState = null;
				stateActive = false;
				System.gc();
			}
		} catch (Exception e) {}
	}

	
	/**
	 * Returns the pending action once; a second call in the same frame gets 0.
	 */
	public static int takePendingKey() {
		int key = pendingKey;
		pendingKey = 0;
		return key;
	}

	
	public static int getCurrentKey() {
		return currentKey;
	}

	
	protected void keyPressed(int keyCode) {
		handleKey(keyCode, true);
	}

	protected void keyReleased(int keyCode) {
		handleKey(keyCode, false);
	}

	/**
	 * Digit, star and pound keys map to fixed actions; unmapped digits map to keyCode - 40, which
	 * gives 9 to 17. Other keys fall back to the MIDP game actions UP, LEFT, RIGHT, DOWN and
	 * FIRE.
	 */
	protected void handleKey(int keyCode, boolean pressed) {
		int action = 0;
		switch (keyCode) {
		case Canvas.KEY_NUM0:
			action = 8;
			break;
		case Canvas.KEY_NUM2:
			action = 3;
			break;
		case Canvas.KEY_NUM4:
			action = 2;
			break;
		case Canvas.KEY_NUM5:
			action = 5;
			break;
		case Canvas.KEY_NUM6:
			action = 1;
			break;
		case Canvas.KEY_NUM8:
			action = 4;
			break;
		case Canvas.KEY_POUND:
			action = 7;
			break;
		case Canvas.KEY_STAR:
			action = 6;
			break;
		// Key code -22 gets its own action 18, which the level select screen uses to go back.
		case -22:
			action = 18;
			break;
		default:
			if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
				action = keyCode - Canvas.KEY_NUM0 + 8;
			}
		}

		// Game actions are consulted only for keys not matched above, so the number keys keep
		// their fixed actions.
		if (action == 0) {
			switch (getGameAction(keyCode)) {
			case Canvas.UP:
				action = 3;
				break;
			case Canvas.LEFT:
				action = 2;
				break;
			case Canvas.RIGHT:
				action = 1;
				break;
			case Canvas.DOWN:
				action = 4;
				break;
			case Canvas.FIRE:
				action = 5;
			}
		}

		if (action != 0) {
			keyStates[action] = pressed;
		}

		// Any release clears both currentKey and pendingKey, even while another key is still held,
		// and a press released before the next update is lost.
		if (pressed) {
			currentKey = action;
			pendingKey = action;
		} else {
			currentKey = 0;
			pendingKey = 0;
		}
	}
	
	/**
	 * Only flips the setting in memory; saveSoundOption writes it to the store.
	 */
	protected void toggleSound(boolean pressed, int screen) {
		if (pressed) {

			if (Music.musicEnabled) {
				Music.musicEnabled = false;
				Music.stopAll();
			} else {
				Music.musicEnabled = true;

				// screen is the current screen's id; the menu screens restart the theme, while 6
				// and 7 keep music off until it is restarted elsewhere.
				switch (screen) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 8:
				case 9:
					Music.preload(musicId);
					Music.playMusic(musicId, -1);
				case 6:
				case 7:
				default:
					break;
				}
			}
		}
	}

	public static void updateHappyFrame() {
		// Milliseconds since stateStartTime; the idle case restarts this clock every 4.8 seconds.
		int elapsed = (int) (System.currentTimeMillis() - stateStartTime);

		// animPhase picks the happyFrame sequence: 0 idles on a timer, 1 plays levelClearFrames, 2
		// plays popFrames once, 3 loops gameOverFrames.
		switch (animPhase) {
		case 0:
			// Idle timing: frame 11 from 2.0 to 2.4 s, frame 0 until 4.4 s, frame 12 until 4.8 s,
			// then the clock restarts; before 2 s the frame is left as it was.
			if (elapsed > 2000) {
				if (elapsed > 2400) {
					if (elapsed > 4400) {
						if (elapsed > 4800) {
							stateStartTime = System.currentTimeMillis();
							BubbleScreens.happyFrame = 0;
						} else {
							BubbleScreens.happyFrame = 12;
						}
					} else {
						BubbleScreens.happyFrame = 0;
					}
				} else {
					BubbleScreens.happyFrame = 11;
				}
			}
			break;
		case 1:
			if (happyFrameIndex < levelClearFrames.length) {

				BubbleScreens.happyFrame = levelClearFrames[happyFrameIndex];

				// The first four entries advance one per call. Index 4 restarts the clock, index 5
				// holds until 1.5 s have passed, and 6 and 7 then advance one per call before the
				// sequence starts over from 0.
				if (happyFrameIndex > 3) {
					if (happyFrameIndex == 4) {
						stateStartTime = System.currentTimeMillis();
						happyFrameIndex++;
					} else {
						if (elapsed > 1500) {
							happyFrameIndex++;
						}
					}
				} else {
					happyFrameIndex++;
				}
			} else {
				happyFrameIndex = 0;
			}
			break;
		case 2:
			// Plays the pop sequence once, then returns to idle with a fresh clock.
			if (happyFrameIndex < popFrames.length) {

				BubbleScreens.happyFrame = popFrames[happyFrameIndex];
				happyFrameIndex++;
			} else {
				happyFrameIndex = 0;
				stateStartTime = System.currentTimeMillis();
				animPhase = 0;
			}
			break;
		case 3:
			if (happyFrameIndex < gameOverFrames.length) {

				BubbleScreens.happyFrame = gameOverFrames[happyFrameIndex];
				happyFrameIndex++;
			} else {
				// Loops from index 2, so frames 8, 9, 8, 10 repeat until animPhase changes.
				happyFrameIndex = 2;
			}
			break;
		}

	}
	protected void hideNotify() {
		super.hideNotify();
	}

	protected void showNotify() {
		super.showNotify();
	}
	
	/**
	 * Static accessor through which the anonymous screens read the running screen's id.
	 */
	static int getPreviousState(BubbleGameCanvas canvas) {
		return canvas.previousState;
	}

	private static void initDefaults() {
	}

	/**
	 * Positions use 256 units per cell, and odd rows shift half a cell right: column 3 gives 768
	 * on row 0 and 896 on row 1.
	 */
	public static int gridToPixel(int col, int row) {
		if ((row & 1) == 0) {
			return col * 256;
		} else {
			return 128 + (col * 256);
		}
	}

	public static int toFixed(int value) {
		return value * 256;
	}

	/**
	 * The y of a row's centre: locateCell turns it back into the same row.
	 */
	public static int rowToPixel(int row) {
		return 128 + (row * 256);
	}

	/**
	 * Comparisons are strict, so a tie never displaces an entry. Inserting 250 into 300, 200, 100
	 * moves 200 down to slot 2 and puts 250 in slot 1, giving 300, 250, 200; a score not above the
	 * last entry changes nothing.
	 */
	public static void insertHighScore(int score, int level) {
		int index = -1;

		if (score > highScores[2].score) {
			index = 2;
		}

		for (int i = 1; i >= 0; i--) {

			if (score > highScores[i].score) {
				highScores[i + 1].score = highScores[i].score;
				highScores[i + 1].level = highScores[i].level;
				index = i;
			}
		}

		if (index != -1) {
			highScores[index].score = score;
			highScores[index].level = level;
		}
	}

	/**
	 * Record 1 holds the three entries that saveHighScores writes; an empty store keeps the
	 * defaults and returns true. A read error returns false, but entries read before the error are
	 * already replaced.
	 */
	public static boolean loadHighScores() {
		boolean success = true;

		try {
			RecordStore rs = RecordStore.openRecordStore("BubbleScores", true);

			if (rs.getNumRecords() != 0) {
				byte[] data = rs.getRecord(1);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

				try {
					for (int i = 0; i < highScores.length; i++) {
						highScores[i].readFrom(in);
					}
				} catch (IOException e) {
					success = false;
				}
			}

			rs.closeRecordStore();
		} catch (Exception e) {
			success = false;
		}

		return success;
	}

	public static boolean saveHighScores() {
		boolean success = true;

		try {
			RecordStore rs = RecordStore.openRecordStore("BubbleScores", true);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			int numRecords = rs.getNumRecords();

			try {
				for (int i = 0; i < highScores.length; i++) {
					highScores[i].writeTo(out);
				}
			} catch (IOException e) {
				success = false;
			}

			// A new store's first added record gets id 1, which setRecord and getRecord use from
			// then on.
			if (numRecords == 0) {
				rs.addRecord(buffer.toByteArray(), 0, buffer.size());
			} else {
				rs.setRecord(1, buffer.toByteArray(), 0, buffer.size());
			}

			rs.closeRecordStore();
		} catch (Exception e) {
			success = false;
		}

		return success;
	}

	public static final void saveSoundOption() {
		try {
			// One byte, 1 for music on and 0 for off, kept in its own store.
			RecordStore rs = RecordStore.openRecordStore("BubbleScoresoption", true);
			byte[] data = new byte[1];
			int numRecords = rs.getNumRecords();
			data[0] = Music.musicEnabled ? (byte) 1 : (byte) 0;

			if (numRecords == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}

			rs.closeRecordStore();
		} catch (Exception e) {
		}

	}

	/**
	 * A missing record means music on; if the store cannot be read, musicEnabled keeps its current
	 * value.
	 */
	private final void loadSoundOption() {
		try {
			RecordStore rs = RecordStore.openRecordStore("BubbleScoresoption", true);

			if (rs.getNumRecords() != 0) {
				byte[] data = rs.getRecord(1);
				Music.musicEnabled = data[0] == 1;
			} else {
				Music.musicEnabled = true;
			}

			rs.closeRecordStore();
		} catch (Exception e) {
		}

	}

	/**
	 * Returns 1 when nothing was saved or reading fails.
	 */
	public static int loadMaxLevel() {

		int level = 1;

		try {
			final RecordStore rs = RecordStore.openRecordStore("BubbleScores_maxlevel", true);
			if (rs.getNumRecords() != 0) {
				final byte[] data = rs.getRecord(1);
				final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				level = in.readInt();
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}

		return level;
	}

	/**
	 * Writes only when level is above the cached maxLevel and does not update that field; returns
	 * true when nothing needed writing. The level select screen reloads maxLevel from the store
	 * when it opens.
	 */
	public static boolean saveMaxLevel(int level) {

		boolean success = true;

		if (level > maxLevel) {
			try {
				final RecordStore rs = RecordStore.openRecordStore("BubbleScores_maxlevel", true);
				final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				final DataOutputStream out = new DataOutputStream(buffer);
				final int numRecords = rs.getNumRecords();

				try {
					out.writeInt(level);
				} catch (IOException e) {
					success = false;
				}

				if (numRecords == 0) {
					rs.addRecord(buffer.toByteArray(), 0, buffer.size());
				} else {
					rs.setRecord(1, buffer.toByteArray(), 0, buffer.size());
				}

				rs.closeRecordStore();
			} catch (Exception e) {
				success = false;
			}
		}

		return success;
	}

	/**
	 * Record layout is an int count followed by that many longs, as saveStats writes it; returns
	 * null when the store is empty or any step fails.
	 */
	public static long[] loadStats() {
		long[] stats = null;

		try {
			RecordStore rs = RecordStore.openRecordStore("BubbleScores_stats", true);

			if (rs.getNumRecords() != 0) {
				byte[] data = rs.getRecord(1);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				int length = in.readInt();
				stats = new long[length];

				for (int i = 0; i < length; i++) {
					stats[i] = in.readLong();
				}
			}

			rs.closeRecordStore();
		} catch (Exception e) {
		}

		return stats;
	}

	/**
	 * Frees the game images before loading the menu images, so the two sets are not held together.
	 */
	public static void switchToMenuImages() {
		if (gameImagesLoaded) {
			BubbleScreens.unloadGameImages();
		}

		if (!menuImagesLoaded) {
			BubbleScreens.loadMenuImages();
		}

	}

	/**
	 * A null array throws inside the try, and the outer catch makes this return false.
	 */
	public static boolean saveStats(long[] stats) {

		boolean success = true;
		try {
			RecordStore rs = RecordStore.openRecordStore("BubbleScores_stats", true);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			int numRecords = rs.getNumRecords();

			try {
				out.writeInt(stats.length);

				for (int i = 0; i < stats.length; i++) {
					out.writeLong(stats[i]);
				}
			} catch (IOException e) {
				success = false;
			}

			if (numRecords == 0) {
				rs.addRecord(buffer.toByteArray(), 0, buffer.size());
			} else {
				rs.setRecord(1, buffer.toByteArray(), 0, buffer.size());
			}

			rs.closeRecordStore();
		} catch (Exception e) {
			success = false;
		}

		return success;
	}

	static int setHappyFrameIndex(int index) {
		happyFrameIndex = index;
		return index;
	}

	static long[] setStats(long[] stats) {
		scoreStats = stats;
		return stats;
	}

	static long[] getStats() {
		return scoreStats;
	}

}
