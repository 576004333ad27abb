/*
 * Draws the screens of a ball-shooting puzzle game: the board of offset 11 px ball rows, side
 * panels, gun and aim line, star backdrop, menus, lists, help and end screens. Callers run
 * layoutScreen before loadGameImages, since boardImage and the wall backdrops are sized from
 * boardRect. renderBoard bakes settled balls into boardImage; paintBoardCells draws popping,
 * exploding and falling cells over it and removes them via board.clearCell, and paintGame and
 * paintBoardCells advance the static animation counters except in state 102. Sprite windows are
 * cut by clipping, so methods reset the shared Graphics clip before drawing.
 */
package com.fenvalix.space_bubble.mobiles.canvas;

import com.fenvalix.space_bubble.Board;
import com.fenvalix.space_bubble.BubbleGameCanvas;
import com.fenvalix.space_bubble.PseudoRandom;
import com.fenvalix.space_bubble.BitmapFont;
import com.fenvalix.space_bubble.Rect;
import com.fenvalix.space_bubble.languages.english.EnglishTexts;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static and the constructor is private, so the class is never instantiated; other
 * classes read and set its public static fields such as aimAngle, happyFrame, selectedOption and
 * selectedRow.
 */
public class BubbleScreens
{
    /**
     * Logical screen size, 128 by 160 from the static block; layout, clipping and centering all
     * read these fields rather than a size taken from a Graphics.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static int spareCounterA;
    private static int spareCounterB;
    /**
     * Column of the gun disc strip to draw; rotateGun keeps it between 0 and gunFrameCount - 1,
     * and paintGunPanel multiplies it by gunDiscSize to find the source x.
     */
    private static int gunFrame;
    private static int gunFrameCount;
    private static int gunDiscSize;
    private static int aimLength;
    /**
     * Wall flicker level read by paintGame: 0 draws the plain wall, 1 and 2 alternate it with the
     * highlighted wall, and 2 or more also cancels the cell sparkle. setWarningLevel turns 3 into
     * 0.
     */
    private static int warningLevel;
    private static int flickerPhase;
    /**
     * Compared with 1324 and 1747 by drawAimLine and paintSparkles to pick one of three drawing
     * cases; nothing in this class assigns it after the static block.
     */
    public static int aimAngle;
    /**
     * Pixel tip of the last aim line drawn, one pixel right and down of the fixed-point tip;
     * paintSparkles hides points past whatever tip the last drawAimLine call left here.
     */
    public static int aimEndX;
    public static int aimEndY;
    public static final int cellOffsetX;
    public static final int cellOffsetY;
    /**
     * Aim origin in fixed point with 8 fraction bits, set by layoutScreen; drawAimLine shifts it
     * right by 8 to get pixels.
     */
    private static int aimOriginX;
    private static int aimOriginY;
    private static int extraBallFrame;
    private static int extraBallFrames;
    /**
     * Pop-phase counter of a clear sequence, running from 0 up to ballFrames; once it reaches
     * ballFrames, exploding cells move on to explosionFrame.
     */
    private static int clearTimer;
    private static int ballFrames;
    private static int explosionFrame;
    private static int explosionFrames;
    /**
     * Fall step for dropping cells; paintBoardCells moves them 9 px lower per step.
     */
    private static int dropFrame;
    private static int ballFrame;
    /**
     * -1 while no cell sparkle runs, otherwise 0 to 8; paintGame passes the timer itself as
     * drawAimDot size up to 4 and 8 - timer after, so the sparkle grows to 4 and shrinks back to
     * 0.
     */
    private static int sparkleTimer;
    private static int sparkleX;
    private static int sparkleY;
    /**
     * Number of nonempty cells paintBoardCells still passes before placing the sparkle; it reaches
     * 0 on the chosen cell, then drops to -1 at the next nonempty cell, which ends the countdown.
     */
    private static int sparkleDelay;
    public static int happyFrame;
    /**
     * True from the first cell flagged 0x20 until paintBoardCells finishes pops, explosions and
     * drops; paintGame hides and cancels sparkles while it is set.
     */
    private static boolean clearingActive;
    /**
     * Pairs of x, y pixel positions read by paintSparkles, which stops at an x of -1; the reader
     * scans only entries below 320, so at most 160 pairs are used.
     */
    public static final int[] sparklePoints;
    /**
     * Cycles 0 to 3 in paintGame; paintSparkles starts at pair sparkleIndex and takes every fourth
     * pair, so each frame shows a different quarter of the points.
     */
    private static int sparkleIndex;
    private static final Rect headerRect;
    private static final Rect leftPanelRect;
    /**
     * Playfield rectangle, (5, 9, 88, 110) after layoutScreen; the 10 rows of 11 px cells lie
     * inside it and boardImage has the same size.
     */
    public static final Rect boardRect;
    private static final Rect bottomRect;
    private static final Rect rightPanelRect;
    public static final Rect fullScreenRect;
    public static final Rect menuRect;
    private static final Rect scoreRect;
    private static final Rect countRect;
    private static final Rect nextBallRect;
    private static final Rect happyRect;
    private static final Rect previewRect;
    /**
     * Shared temporary rectangle: paintGame, paintWallRow and buildWallBackdrop each overwrite it
     * before use, so no value survives between those calls.
     */
    private static final Rect scratchRect;
    private static int[] cellSnapshotA;
    private static int[] cellSnapshotB;
    private static int[] rowSnapshotA;
    private static int[] rowSnapshotB;
    private static int[] cellScratch;
    private static int[] rowScratch;
    /**
     * Offscreen copy of the settled balls that renderBoard fills and paintGame blits;
     * loadGameImages creates it once and unloadGameImages drops it.
     */
    private static Image boardImage;
    /**
     * Loaded from details.png; the tile rectangles and fixed source points such as (111, 42) and
     * (36, 42) index into it. No unload method in this class releases it.
     */
    private static Image spriteSheet;
    private static Image railImage;
    private static Image selectorImage;
    private static Image cartoucheImage;
    private static Image menuImage;
    /**
     * Four corner pieces stacked vertically, each a quarter of the image height, indexed 0 to 3 as
     * top-left, top-right, bottom-left and bottom-right by paintRectBorder.
     */
    private static Image horizontalBorderImage;
    /**
     * Four side strips placed side by side, each a quarter of the image width, indexed in the same
     * order as the corners.
     */
    private static Image verticalBorderImage;
    private static Image gunDiscImage;
    private static Image happyImage;
    private static Image ballsImage;
    private static Image extraBallsImage;
    private static Image explodingBallsImage;
    private static Image wallImage;
    /**
     * Board-wide wall strip built by buildWallBackdrop; while it is null, loadGameImages reloads
     * the wall images and initBallMetrics rebuilds both backdrops.
     */
    private static Image wallBackdropImage;
    private static Image wallHighlightedImage;
    private static Image wallHighlightedBackdrop;
    private static Image beToLogoImage;
    private static Image logoImage;
    /**
     * Handles returned by Music.loadMusic; -1 means not loaded, and loadGameImages loads all three
     * sounds only while this one is still -1.
     */
    public static int ballExplodeSound;
    public static int launchSound;
    public static int wallDropSound;
    private static Image arrowsImage;
    private static Image arrowPreviewImage;
    private static Image gameOverImage;
    private static final BitmapFont smallFont;
    private static final BitmapFont mediumFont;
    private static final BitmapFont numbersFont;
    private static final BitmapFont scoreFont;
    private static final BitmapFont titleFont;
    /**
     * Source rectangles inside spriteSheet as x, y, width, height; borderTileRect is the 5 by 12
     * tile repeated along panel edges and the help frame.
     */
    private static final Rect borderTileRect;
    private static final Rect panelTileRect;
    private static final Rect leftBorderRect;
    private static final Rect rightBorderRect;
    private static final Rect ballPanelRect;
    /**
     * Source pieces of the wall images: left cap 0 to 20, middle 20 to 25 and right cap 25 to 45,
     * all 22 px tall; buildWallBackdrop repeats the middle between the two caps.
     */
    private static final Rect wallCapRightRect;
    private static final Rect wallCapLeftRect;
    private static final Rect wallMiddleRect;
    private static String pendingMessage;
    private static String[] menuOptions;
    private static String menuTitle;
    /**
     * Index into menuOptions of the highlighted option: 1 is the first option after the title and
     * 2 the second, as setSelectedOption sets them.
     */
    public static int selectedOption;
    /**
     * Dialog box placed by setMenuItems and centered on the board.
     */
    private static final Rect menuBoxRect;
    /**
     * Positions and per-step velocities of 100 star particles, in pixels; resetParticle puts a
     * particle back at the origin with a new velocity.
     */
    private static final int[] particleX;
    private static final int[] particleY;
    private static final int[] particleDx;
    private static final int[] particleDy;
    private static final Rect particleClipRect;
    /**
     * Same object as PseudoRandom.shared, which paintGame also draws from, so particles and
     * sparkles consume one shared sequence.
     */
    private static final PseudoRandom randomSource;
    private static int particleOriginX;
    private static int particleOriginY;
    private static boolean particlesActive;
    private static String[] scrollItems;
    private static String listTitle;
    private static final Rect helpRect;
    public static int selectedRow;
    /**
     * Cached heights of the bitmap fonts, taken once in the static block after the fonts are
     * built.
     */
    public static final int smallFontHeight;
    public static final int mediumFontHeight;
    public static final int numbersFontHeight;
    public static final int titleFontHeight;
    /**
     * Screen-sized image created on first use by paintBackBuffered and kept afterwards.
     */
    private static Image backBuffer;
    
    /**
     * Computes every panel rectangle from screenWidth and screenHeight, which are 128 x 160 unless
     * changed. The numbers in the comments below are for that size. setMenuItems, setListText and
     * the paint methods read these rectangles.
     */
    public static final void layoutScreen(final int width, final int height) {
        // A zero-height header means every y below that adds headerRect.height adds nothing.
        BubbleScreens.headerRect.set(0, 0, width, 0);
        // Left panel is a 5 px column down the whole screen: (0, 0, 5, 160).
        BubbleScreens.leftPanelRect.set(0, BubbleScreens.headerRect.height, 5, BubbleScreens.screenHeight - BubbleScreens.headerRect.height);
        // Board starts 9 px down, leaving the 5 px margin above it that paintWallRow and the
        // borders use: (5, 9, 88, 110), so its bottom edge is y 119.
        BubbleScreens.boardRect.set(BubbleScreens.leftPanelRect.width, BubbleScreens.headerRect.height + 5 + 4, 88, 110);
        // The x is stored first because the set call below reads it; the right panel gets what the
        // board leaves: x 93, width 128 - 93 = 35, full height.
        BubbleScreens.rightPanelRect.x = BubbleScreens.leftPanelRect.width + BubbleScreens.boardRect.width;
        BubbleScreens.rightPanelRect.set(BubbleScreens.rightPanelRect.x, BubbleScreens.headerRect.height, BubbleScreens.screenWidth - BubbleScreens.rightPanelRect.x, BubbleScreens.screenHeight - BubbleScreens.headerRect.height);
        BubbleScreens.bottomRect.set(BubbleScreens.leftPanelRect.width + 1, BubbleScreens.boardRect.y + BubbleScreens.boardRect.height - 1, BubbleScreens.boardRect.width, BubbleScreens.screenHeight - BubbleScreens.bottomRect.y);
        // Width is stored first because the set call below reads it.
        BubbleScreens.happyRect.width = 33;
        // Centered after a 4 px inset: x = 93 + 4 + ((35 - 33 - 4) >> 1) = 96, since -2 >> 1 is
        // -1; y 4, size 33 by 45.
        BubbleScreens.happyRect.set(BubbleScreens.rightPanelRect.x + 4 + (BubbleScreens.rightPanelRect.width - BubbleScreens.happyRect.width - 4 >> 1), BubbleScreens.rightPanelRect.y + 4, BubbleScreens.happyRect.width, 45);
        BubbleScreens.scoreRect.width = 33;
        // Score box centered in the panel, 7 px under the happy box: x = 93 + (2 >> 1) = 94, y = 4
        // + 45 + 7 = 56, size 33 by 23.
        BubbleScreens.scoreRect.set(BubbleScreens.rightPanelRect.x + (BubbleScreens.rightPanelRect.width - BubbleScreens.scoreRect.width >> 1), BubbleScreens.happyRect.y + BubbleScreens.happyRect.height + 7, BubbleScreens.scoreRect.width, 23);
        // Level counter box 32 px below the score box: (94, 111, 33, 23).
        BubbleScreens.countRect.set(BubbleScreens.scoreRect.x, BubbleScreens.scoreRect.y + BubbleScreens.scoreRect.height + 32, BubbleScreens.scoreRect.width, BubbleScreens.scoreRect.height);
        BubbleScreens.nextBallRect.height = 23;
        BubbleScreens.nextBallRect.width = 23;
        // Next-ball frame centered in the 32 px gap between score and counter: x = 94 + (10 >> 1)
        // = 99, y = (56 + 23 + 111 - 23) >> 1 = 83, so it spans 83 to 106 inside 79 to 111.
        BubbleScreens.nextBallRect.set(BubbleScreens.scoreRect.x + (BubbleScreens.scoreRect.width - BubbleScreens.nextBallRect.width >> 1), BubbleScreens.scoreRect.y + BubbleScreens.scoreRect.height + BubbleScreens.countRect.y - BubbleScreens.nextBallRect.height >> 1, BubbleScreens.nextBallRect.width, BubbleScreens.nextBallRect.height);
        // Preview corner is a 9 by 9 square 11 px in from the frame's right edge and 2 px down:
        // (111, 85).
        BubbleScreens.previewRect.set(BubbleScreens.nextBallRect.x + BubbleScreens.nextBallRect.width - 11, BubbleScreens.nextBallRect.y + 2, 9, 9);
        // Fixed-point origin: the pixel part is (5 - 1 + 5) << 8 = 2304, plus eleven cell offsets
        // already in fixed point.
        BubbleScreens.aimOriginX = (BubbleScreens.boardRect.x - 1 + 5 << 8) + 11 * BubbleScreens.cellOffsetX;
        // Same for y: (9 + 5) << 8 = 3584 plus eleven times cellOffsetY.
        BubbleScreens.aimOriginY = (BubbleScreens.boardRect.y + 5 << 8) + 11 * BubbleScreens.cellOffsetY;
        BubbleScreens.fullScreenRect.set(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
        // Menu area (5, 14, 111, 132) leaves 12 px on the right for the right border strip and 14
        // px above and below.
        BubbleScreens.menuRect.set(BubbleScreens.leftPanelRect.width, 14, BubbleScreens.screenWidth - (BubbleScreens.leftPanelRect.width + 12), BubbleScreens.screenHeight - 28);
        // Restarts the star field over the whole screen, centered at (64, 80).
        startParticles(true, 0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
    }
    
    public static final void resetAnimationState() {
        // Clears wall flicker and clear-sequence counters so a new board starts without a
        // half-played pop or explosion; ballFrame, gunFrame and sparkle state keep their values.
        BubbleScreens.warningLevel = 0;
        BubbleScreens.flickerPhase = 0;
        BubbleScreens.extraBallFrame = 0;
        BubbleScreens.clearTimer = 0;
        BubbleScreens.explosionFrame = 0;
        BubbleScreens.dropFrame = 0;
        BubbleScreens.clearingActive = false;
    }
    
    public static final void loadMenuImages() {
        // A failed load is swallowed, leaving that field null or at its old value, and the loaded
        // flag below is set anyway.
        try {
            BubbleScreens.logoImage = Image.createImage("/res/logo.png");
            BubbleScreens.railImage = Image.createImage("/res/rail.png");
            BubbleScreens.selectorImage = Image.createImage("/res/selecteur.png");
            BubbleScreens.cartoucheImage = Image.createImage("/res/cartouche.png");
            BubbleScreens.horizontalBorderImage = Image.createImage("/res/horizontalBorders.png");
            BubbleScreens.verticalBorderImage = Image.createImage("/res/verticalBorders.png");
            BubbleScreens.arrowsImage = Image.createImage("/res/arrows.png");
            BubbleScreens.menuImage = Image.createImage("/res/menu.png");
            BubbleScreens.gameOverImage = Image.createImage("/res/gameover.png");
        }
        catch (Exception ex) {}
        BubbleGameCanvas.menuImagesLoaded = true;
    }
    
    public static final void loadGameImages() {
        try {
            // Runs the collector before allocating, so memory freed by earlier unloads can be
            // reclaimed first.
            System.gc();
            BubbleScreens.gunDiscImage = Image.createImage("/res/gunDisc.png");
            BubbleScreens.arrowPreviewImage = Image.createImage("/res/arrowpreview.png");
            BubbleScreens.ballsImage = Image.createImage("/res/balls.png");
            BubbleScreens.extraBallsImage = Image.createImage("/res/extraBalls.png");
            BubbleScreens.explodingBallsImage = Image.createImage("/res/explodingBalls.png");
            BubbleScreens.happyImage = Image.createImage("/res/Happy.png");
            // Wall images serve only to build the backdrops, so they load only while no backdrop
            // exists, which is again the case after unloadGameImages.
            if (BubbleScreens.wallBackdropImage == null) {
                BubbleScreens.wallImage = Image.createImage("/res/wall.png");
                BubbleScreens.wallHighlightedImage = Image.createImage("/res/wallhighlighted.png");
            }
            // Sized from boardRect, so layoutScreen must have run; the image is created once and
            // reused across games.
            if (BubbleScreens.boardImage == null) {
                BubbleScreens.boardImage = Image.createImage(BubbleScreens.boardRect.width, BubbleScreens.boardRect.height);
            }
            // unloadGameImages leaves the sound handles set, so after the first load this block is
            // skipped.
            if (BubbleScreens.ballExplodeSound == -1) {
                BubbleScreens.ballExplodeSound = Music.loadMusic("/res/ballexplode.mid");
                BubbleScreens.launchSound = Music.loadMusic("/res/launchball.mid");
                BubbleScreens.wallDropSound = Music.loadMusic("/res/walldrop.mid");
            }
        }
        catch (Exception ex) {}
        // Runs after the loads, outside the try, because it reads the sizes of the images just
        // loaded.
        initBallMetrics();
        BubbleGameCanvas.gameImagesLoaded = true;
    }
    
    public static final void loadLogoImages() {
        try {
            BubbleScreens.spriteSheet = Image.createImage("/res/details.png");
            BubbleScreens.beToLogoImage = Image.createImage("/res/logoBeTo.png");
        }
        catch (Exception ex) {}
    }
    
    public static void loadBallImages() {
        try {
            // Loads only the two images the help page's next-ball demo draws.
            BubbleScreens.ballsImage = Image.createImage("/res/balls.png");
            BubbleScreens.arrowPreviewImage = Image.createImage("/res/arrowpreview.png");
            // ballFrames is set here as well, because paintHelpPage page 1 wraps ballFrame
            // against it.
            BubbleScreens.ballFrames = BubbleScreens.ballsImage.getHeight() / 11;
        }
        catch (Exception ex) {}
        BubbleGameCanvas.ballImagesLoaded = true;
    }
    
    public static void unloadBallImages() {
        // Only drops the references; paint methods that draw these images need the matching load
        // method first.
        BubbleScreens.ballsImage = null;
        BubbleScreens.arrowPreviewImage = null;
        BubbleGameCanvas.ballImagesLoaded = false;
        System.gc();
    }
    
    public static void unloadLogoImage() {
        BubbleScreens.beToLogoImage = null;
        System.gc();
    }
    
    public static void unloadMenuImages() {
        BubbleScreens.logoImage = null;
        BubbleScreens.railImage = null;
        BubbleScreens.selectorImage = null;
        BubbleScreens.cartoucheImage = null;
        BubbleScreens.arrowsImage = null;
        BubbleScreens.menuImage = null;
        BubbleScreens.gameOverImage = null;
        BubbleGameCanvas.menuImagesLoaded = false;
        System.gc();
    }
    
    public static void unloadGameImages() {
        BubbleScreens.gunDiscImage = null;
        BubbleScreens.arrowPreviewImage = null;
        BubbleScreens.ballsImage = null;
        BubbleScreens.extraBallsImage = null;
        BubbleScreens.explodingBallsImage = null;
        BubbleScreens.wallImage = null;
        BubbleScreens.wallHighlightedImage = null;
        // Clearing the plain backdrop makes the next loadGameImages reload the wall images and
        // rebuild both backdrops; wallHighlightedBackdrop stays until then.
        BubbleScreens.wallBackdropImage = null;
        BubbleScreens.boardImage = null;
        BubbleGameCanvas.gameImagesLoaded = false;
        System.gc();
    }
    
    private static final void initBallMetrics() {
        // Gun frames are square and laid left to right, so a 240 by 30 strip gives gunDiscSize 30
        // and 8 frames.
        BubbleScreens.gunDiscSize = BubbleScreens.gunDiscImage.getHeight();
        BubbleScreens.gunFrameCount = BubbleScreens.gunDiscImage.getWidth() / BubbleScreens.gunDiscSize;
        // Each 11 px row of a ball strip is one animation frame: a balls.png 44 px tall gives 4
        // frames.
        BubbleScreens.ballFrames = BubbleScreens.ballsImage.getHeight() / 11;
        BubbleScreens.extraBallFrames = BubbleScreens.extraBallsImage.getHeight() / 11;
        BubbleScreens.explosionFrames = BubbleScreens.explodingBallsImage.getHeight() / 11;
        // buildWallBackdrop reads wallImage and boardRect, so this must follow both the wall loads
        // and layoutScreen.
        if (BubbleScreens.wallBackdropImage == null) {
            BubbleScreens.wallBackdropImage = buildWallBackdrop(BubbleScreens.wallImage);
            BubbleScreens.wallHighlightedBackdrop = buildWallBackdrop(BubbleScreens.wallHighlightedImage);
        }
    }
    
    public static final boolean setMenuItems(final String[] menuOptions) {
        // Element 0 is the dialog title and later elements are the options.
        BubbleScreens.menuTitle = ((menuOptions != null) ? menuOptions[0] : null);
        BubbleScreens.menuOptions = menuOptions;
        // With options the box is half the screen each way, 64 by 80; a title alone gets a shorter
        // box, 64 by 160 / 3 = 53.
        if (BubbleScreens.menuOptions.length > 1) {
            BubbleScreens.menuBoxRect.set(0, 0, BubbleScreens.screenWidth >> 1, BubbleScreens.screenHeight >> 1);
        }
        else {
            BubbleScreens.menuBoxRect.set(0, 0, BubbleScreens.screenWidth >> 1, BubbleScreens.screenHeight / 3);
        }
        // Centers the box on the board: x = 5 + ((88 - 64) >> 1) = 17, y = 9 + ((110 - 80) >> 1) =
        // 24 for the taller box.
        BubbleScreens.menuBoxRect.x = BubbleScreens.boardRect.x + (BubbleScreens.boardRect.width - BubbleScreens.menuBoxRect.width >> 1);
        BubbleScreens.menuBoxRect.y = BubbleScreens.boardRect.y + (BubbleScreens.boardRect.height - BubbleScreens.menuBoxRect.height >> 1);
        return true;
    }
    
    public static void setGameReady() {
        BubbleGameCanvas.redrawRequired = true;
    }
    
    public static void setSelectedOption(final boolean firstOption) {
        // Maps the flag to the indexes paintMenu compares with k: true highlights menuOptions[1],
        // false menuOptions[2].
        if (firstOption) {
            BubbleScreens.selectedOption = 1;
        }
        else {
            BubbleScreens.selectedOption = 2;
        }
    }
    
    public static void paintMenu(final Graphics graphics) {
        graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
        graphics.setColor(8421504);
        // Hatches the screen with diagonals 2 px apart from (0, i) to (i, 0); i runs to 320, past
        // 128 + 160, so the last lines reach beyond the bottom-right corner.
        for (int i = 0; i < 2 * BubbleScreens.screenHeight; i += 2) {
            graphics.drawLine(0, i, i, 0);
        }
        graphics.setColor(0);
        // The box is filled before its border so the hatching does not show through.
        graphics.fillRect(BubbleScreens.menuBoxRect.x, BubbleScreens.menuBoxRect.y, BubbleScreens.menuBoxRect.width, BubbleScreens.menuBoxRect.height);
        paintRectBorder(graphics, BubbleScreens.menuBoxRect, true);
        if (BubbleScreens.menuOptions.length > 1) {
            // Title centered horizontally on the line one third down the box.
            BubbleScreens.smallFont.drawText(graphics, BubbleScreens.menuTitle, BubbleScreens.menuBoxRect.x + (BubbleScreens.menuBoxRect.width - BubbleScreens.smallFont.measureWidth(BubbleScreens.menuTitle) >> 1), BubbleScreens.menuBoxRect.y + BubbleScreens.menuBoxRect.height / 3 - (BubbleScreens.smallFont.getHeight() >> 1), null);
            for (int j = 0, k = 1; k < BubbleScreens.menuOptions.length; ++k) {
                // Shifts the first option 3 px left and any later option 3 px right of its anchor.
                final int nudge = (k == 1) ? 3 : -3;
                // The selected option uses mediumFont, but both branches take y from smallFont's
                // height, so highlighting does not move the row vertically.
                if (k == BubbleScreens.selectedOption) {
                    // Option k is centered on x = box.x + (width / 3) * k: with the 64 px box,
                    // option 1 centers at 17 + 21 - 3 = 35 and option 2 at 17 + 42 + 3 = 62, on
                    // the line two thirds down.
                    BubbleScreens.mediumFont.drawText(graphics, BubbleScreens.menuOptions[k], BubbleScreens.menuBoxRect.x + BubbleScreens.menuBoxRect.width / 3 * k - (BubbleScreens.mediumFont.measureWidth(BubbleScreens.menuOptions[k]) >> 1) - nudge, BubbleScreens.menuBoxRect.y + (BubbleScreens.menuBoxRect.height / 3 << 1) - (BubbleScreens.smallFont.getHeight() >> 1), null);
                }
                else {
                    BubbleScreens.smallFont.drawText(graphics, BubbleScreens.menuOptions[k], BubbleScreens.menuBoxRect.x + BubbleScreens.menuBoxRect.width / 3 * k - (BubbleScreens.smallFont.measureWidth(BubbleScreens.menuOptions[k]) >> 1) - nudge, BubbleScreens.menuBoxRect.y + (BubbleScreens.menuBoxRect.height / 3 << 1) - (BubbleScreens.smallFont.getHeight() >> 1), null);
                }
            }
        }
        else {
            // A title-only box centers its text both ways.
            BubbleScreens.smallFont.drawText(graphics, BubbleScreens.menuTitle, BubbleScreens.menuBoxRect.x + (BubbleScreens.menuBoxRect.width - BubbleScreens.smallFont.measureWidth(BubbleScreens.menuTitle) >> 1), BubbleScreens.menuBoxRect.y + (BubbleScreens.menuBoxRect.height - BubbleScreens.smallFont.getHeight() >> 1), null);
        }
    }
    
    public static final void startParticles(final boolean particlesActive, final int x, final int y, final int width, final int height) {
        // Particles live and respawn inside this rectangle, and their origin is its center.
        BubbleScreens.particleClipRect.set(x, y, width, height);
        BubbleScreens.particleOriginX = x + (width >> 1);
        BubbleScreens.particleOriginY = y + (height >> 1);
        BubbleScreens.particlesActive = particlesActive;
        // All 100 start at the origin; the 20 steps without drawing spread them out, so the first
        // drawn frame already shows a scattered field rather than a single point.
        for (int i = 0; i < 100; ++i) {
            resetParticle(i);
        }
        for (int j = 0; j < 20; ++j) {
            updateParticles(null);
        }
    }
    
    private static final void resetParticle(final int index) {
        BubbleScreens.particleX[index] = BubbleScreens.particleOriginX;
        BubbleScreens.particleY[index] = BubbleScreens.particleOriginY;
        // Each component is nextShort(20) - 10; a zero component becomes 3 or -2, so every
        // particle moves on both axes and eventually leaves the clip, where it is reset again.
        BubbleScreens.particleDx[index] = BubbleScreens.randomSource.nextShort(20) - 10;
        BubbleScreens.particleDy[index] = BubbleScreens.randomSource.nextShort(20) - 10;
        if (BubbleScreens.particleDx[index] == 0) {
            BubbleScreens.particleDx[index] = 3;
        }
        if (BubbleScreens.particleDy[index] == 0) {
            BubbleScreens.particleDy[index] = -2;
        }
    }
    
    /** Moves the star particles; draws them as well when a graphics context is given. */
    public static final void updateParticles(final Graphics graphics) {
        // With a context, the clip area is cleared and each particle drawn at its old spot before
        // moving; without one, particles only move, which startParticles uses to spread them.
        if (graphics != null) {
            graphics.setClip(BubbleScreens.particleClipRect.x, BubbleScreens.particleClipRect.y, BubbleScreens.particleClipRect.width, BubbleScreens.particleClipRect.height);
            graphics.setColor(0);
            graphics.fillRect(BubbleScreens.particleClipRect.x, BubbleScreens.particleClipRect.y, BubbleScreens.particleClipRect.width, BubbleScreens.particleClipRect.height);
            graphics.setColor(16777215);
            for (int i = 0; i < 100; ++i) {
                final int x = BubbleScreens.particleX[i];
                final int y = BubbleScreens.particleY[i];
                final int distX = Math.abs(BubbleScreens.particleOriginX - x);
                final int distY = Math.abs(BubbleScreens.particleOriginY - y);
                int size = 0;
                // Size grows with distance from the origin: within 15 px horizontally and 20
                // vertically a particle is 1 by 1, within 50 and 70 it is 2 by 1, farther out 2 by
                // 2.
                if (distX > 15 || distY > 20) {
                    if (distX <= 50 && distY <= 70) {
                        size = 1;
                    }
                    else {
                        size = 2;
                    }
                }
                graphics.fillRect(x, y, (size + 1 >> 1) + 1, (size + 0 >> 1) + 1);
                final int nextX = x + BubbleScreens.particleDx[i];
                final int nextY = y + BubbleScreens.particleDy[i];
                BubbleScreens.particleX[i] = nextX;
                BubbleScreens.particleY[i] = nextY;
                // A particle outside the clip rectangle is sent back to the origin with a fresh
                // velocity, keeping all 100 in play.
                if (nextX < BubbleScreens.particleClipRect.x || nextY < BubbleScreens.particleClipRect.y || nextX > BubbleScreens.particleClipRect.x + BubbleScreens.particleClipRect.width || nextY > BubbleScreens.particleClipRect.y + BubbleScreens.particleClipRect.height) {
                    resetParticle(i);
                }
            }
        }
        else {
            for (int j = 0; j < 100; ++j) {
                BubbleScreens.particleX[j] += BubbleScreens.particleDx[j];
                BubbleScreens.particleY[j] += BubbleScreens.particleDy[j];
                final int x = BubbleScreens.particleX[j];
                final int y = BubbleScreens.particleY[j];
                if (x < BubbleScreens.particleClipRect.x || y < BubbleScreens.particleClipRect.y || x > BubbleScreens.particleClipRect.x + BubbleScreens.particleClipRect.width || y > BubbleScreens.particleClipRect.y + BubbleScreens.particleClipRect.height) {
                    resetParticle(j);
                }
            }
        }
    }
    
    public static final void paintLeftPanel(final Graphics graphics) {
        graphics.setClip(BubbleScreens.leftPanelRect.x, BubbleScreens.leftPanelRect.y, BubbleScreens.leftPanelRect.width, BubbleScreens.leftPanelRect.height);
        // Border tile stacked down the panel, right-aligned at x 5.
        tileImageRect(graphics, BubbleScreens.spriteSheet, BubbleScreens.borderTileRect, Graphics.RIGHT | Graphics.TOP, BubbleScreens.leftPanelRect.x + BubbleScreens.leftPanelRect.width, BubbleScreens.leftPanelRect.y, BubbleScreens.leftPanelRect.height, false);
        // Second strip runs along the screen bottom, 12 px tall from y 148, across the board
        // width; tileImageRect sets its own clip, so the panel clip set above does not cut it.
        tileImageRect(graphics, BubbleScreens.spriteSheet, BubbleScreens.borderTileRect, Graphics.LEFT | Graphics.TOP, BubbleScreens.leftPanelRect.x + BubbleScreens.leftPanelRect.width, BubbleScreens.screenHeight - BubbleScreens.borderTileRect.height, BubbleScreens.boardRect.width, true);
    }
    
    public static final void paintRightPanel(final Graphics graphics) {
        graphics.setClip(BubbleScreens.rightPanelRect.x, BubbleScreens.rightPanelRect.y, BubbleScreens.rightPanelRect.width, BubbleScreens.rightPanelRect.height);
        // Panel texture of 33 by 35 tiles right-aligned at the screen edge, then a 5 px border
        // tile down the panel's left edge at x 93.
        tileImageRect(graphics, BubbleScreens.spriteSheet, BubbleScreens.panelTileRect, Graphics.RIGHT | Graphics.TOP, BubbleScreens.rightPanelRect.x + BubbleScreens.rightPanelRect.width, BubbleScreens.rightPanelRect.y, BubbleScreens.rightPanelRect.height, false);
        tileImageRect(graphics, BubbleScreens.spriteSheet, BubbleScreens.borderTileRect, Graphics.LEFT | Graphics.TOP, BubbleScreens.rightPanelRect.x, BubbleScreens.rightPanelRect.y, BubbleScreens.rightPanelRect.height, false);
        graphics.setClip(BubbleScreens.nextBallRect.x, BubbleScreens.nextBallRect.y, BubbleScreens.nextBallRect.width, BubbleScreens.nextBallRect.height);
        // Dark 12 by 12 square behind the ball hole, then the frame from spriteSheet (111, 42)
        // drawn over it; paintNextBall repaints the same square before each ball.
        graphics.setColor(0);
        graphics.fillRect(BubbleScreens.nextBallRect.x + 6, BubbleScreens.nextBallRect.y + 6, 12, 12);
        drawImageClipped(graphics, BubbleScreens.spriteSheet, 111, 42, BubbleScreens.nextBallRect.x, BubbleScreens.nextBallRect.y, BubbleScreens.nextBallRect.width, BubbleScreens.nextBallRect.height);
    }
    
    public static final void paintHappyPanel(final Graphics graphics) {
        graphics.setClip(BubbleScreens.rightPanelRect.x, BubbleScreens.rightPanelRect.y, BubbleScreens.rightPanelRect.width, BubbleScreens.rightPanelRect.height);
        drawImageClipped(graphics, BubbleScreens.spriteSheet, 1, 42, BubbleScreens.happyRect.x, BubbleScreens.happyRect.y, BubbleScreens.happyRect.width, BubbleScreens.happyRect.height);
        // happyImage stacks 34 px frames vertically and happyFrame picks one; centered in
        // happyRect, the face starts (45 - 34) >> 1 = 5 px down.
        drawImageClipped(graphics, BubbleScreens.happyImage, 0, BubbleScreens.happyFrame * 34, BubbleScreens.happyRect.x + (BubbleScreens.happyRect.width - BubbleScreens.happyImage.getWidth() >> 1), BubbleScreens.happyRect.y + (BubbleScreens.happyRect.height - 34 >> 1), BubbleScreens.happyImage.getWidth(), 34);
    }
    
    public static final void paintNextBall(final Graphics graphics, final int ballType) {
        graphics.setColor(0);
        // Clears the hole so the previous ball frame does not show through, then draws the ball
        // one pixel lower than the square.
        graphics.fillRect(BubbleScreens.nextBallRect.x + 6, BubbleScreens.nextBallRect.y + 6, 12, 12);
        drawBallSprite(graphics, BubbleScreens.nextBallRect.x + 6, BubbleScreens.nextBallRect.y + 7, ballType, BubbleScreens.ballFrame);
        // drawBallSprite left the clip at full screen, so the preview overlay sets its own 9 by 9
        // clip.
        graphics.setClip(BubbleScreens.previewRect.x, BubbleScreens.previewRect.y, BubbleScreens.previewRect.width, BubbleScreens.previewRect.height);
        drawImageClipped(graphics, BubbleScreens.arrowPreviewImage, 0, 0, BubbleScreens.previewRect.x, BubbleScreens.previewRect.y, BubbleScreens.previewRect.width, BubbleScreens.previewRect.height);
    }
    
    public static final void paintScore(final Graphics graphics) {
        final String value = String.valueOf(BubbleGameCanvas.gameScore);
        graphics.setClip(BubbleScreens.scoreRect.x, BubbleScreens.scoreRect.y, BubbleScreens.scoreRect.width, BubbleScreens.scoreRect.height);
        drawImageClipped(graphics, BubbleScreens.spriteSheet, 43, 42, BubbleScreens.scoreRect.x, BubbleScreens.scoreRect.y, BubbleScreens.scoreRect.width, BubbleScreens.scoreRect.height);
        // Right-aligned: the text's left edge is the box's right edge minus the text width, at y
        // offset 14.
        final int measureWidth = BubbleScreens.scoreFont.measureWidth(value);
        BubbleScreens.scoreFont.drawText(graphics, value, BubbleScreens.scoreRect.x + BubbleScreens.scoreRect.width - measureWidth, BubbleScreens.scoreRect.y + 14, null);
    }
    
    public static final void paintCount(final Graphics graphics) {
        // Shows BubbleGameCanvas.currentLevel in the counter box, right-aligned like paintScore
        // with the same scoreFont.
        final String value = String.valueOf(BubbleGameCanvas.currentLevel);
        graphics.setClip(BubbleScreens.countRect.x, BubbleScreens.countRect.y, BubbleScreens.countRect.width, BubbleScreens.countRect.height);
        drawImageClipped(graphics, BubbleScreens.spriteSheet, 77, 42, BubbleScreens.countRect.x, BubbleScreens.countRect.y, BubbleScreens.countRect.width, BubbleScreens.countRect.height);
        final int measureWidth = BubbleScreens.scoreFont.measureWidth(value);
        BubbleScreens.scoreFont.drawText(graphics, value, BubbleScreens.countRect.x + BubbleScreens.countRect.width - measureWidth, BubbleScreens.countRect.y + 14, null);
    }
    
    public static final void paintScores(final Graphics graphics) {
        paintScore(graphics);
        paintCount(graphics);
    }
    
    public static final void paintGunPanel(final Graphics graphics, final int dirX, final int dirY) {
        graphics.setClip(0, BubbleScreens.bottomRect.y, BubbleScreens.screenWidth, BubbleScreens.bottomRect.height);
        // Ball panel from spriteSheet, 90 px wide, centered on bottomRect then moved 2 px left:
        // with bottomRect.x 6 and width 88 it lands at 6 + (-2 >> 1) - 2 = 3.
        drawImageClipped(graphics, BubbleScreens.spriteSheet, BubbleScreens.ballPanelRect.x, BubbleScreens.ballPanelRect.y, BubbleScreens.bottomRect.x + (BubbleScreens.bottomRect.width - BubbleScreens.ballPanelRect.width >> 1) - 2, BubbleScreens.bottomRect.y, BubbleScreens.ballPanelRect.width, BubbleScreens.ballPanelRect.height);
        // Gun frame gunFrame is cut from the horizontal strip at x gunFrame * gunDiscSize and
        // centered 1 px left of the panel middle.
        drawImageClipped(graphics, BubbleScreens.gunDiscImage, BubbleScreens.gunFrame * BubbleScreens.gunDiscSize, 0, BubbleScreens.bottomRect.x + (BubbleScreens.bottomRect.width - BubbleScreens.gunDiscSize >> 1) - 1, BubbleScreens.bottomRect.y, BubbleScreens.gunDiscSize, BubbleScreens.gunDiscSize);
        // Drawn last so the line lies over the disc.
        drawAimLine(graphics, dirX, dirY);
    }
    
    private static final void drawAimLine(final Graphics graphics, final int dirX, final int dirY) {
        graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
        final int originX = BubbleScreens.aimOriginX >> 8;
        final int originY = BubbleScreens.aimOriginY >> 8;
        // Direction is cut by 7 bits, multiplied by aimLength and added to the fixed-point origin
        // before the shift by 8: with dirX 0 and dirY -32768, dirY >> 7 is -256, times 15 is
        // -3840, so the tip is 15 px above the origin.
        final int tipX = BubbleScreens.aimOriginX + BubbleScreens.aimLength * (dirX >> 7) >> 8;
        final int tipY = BubbleScreens.aimOriginY + BubbleScreens.aimLength * (dirY >> 7) >> 8;
        // Every point is drawn one pixel right and down of its computed position, and aimEndX and
        // aimEndY keep that shifted tip.
        final int x1 = originX + 1;
        final int y1 = originY + 1;
        final int x2 = tipX + 1;
        final int y2 = tipY + 1;
        BubbleScreens.aimEndX = x2;
        BubbleScreens.aimEndY = y2;
        // At or below 1324, and at or above 1747, the colored line gets dark lines one pixel above
        // and below plus single dark pixels beside its ends; between the two values the dark lines
        // go left and right, with pixels above and below the ends.
        if (BubbleScreens.aimAngle <= 1324) {
            graphics.setColor(16723711);
            graphics.drawLine(x1, y1, x2, y2);
            graphics.setColor(0);
            graphics.drawLine(x1 + 1, y1, x1 + 1, y1);
            graphics.drawLine(x1, y1 + 1, x2, y2 + 1);
            graphics.drawLine(x1, y1 - 1, x2, y2 - 1);
            graphics.drawLine(x2 - 1, y2, x2 - 1, y2);
        }
        else if (BubbleScreens.aimAngle >= 1747) {
            graphics.setColor(16723711);
            graphics.drawLine(x1, y1, x2, y2);
            graphics.setColor(0);
            graphics.drawLine(x1 - 1, y1, x1 - 1, y1);
            graphics.drawLine(x1, y1 + 1, x2, y2 + 1);
            graphics.drawLine(x1, y1 - 1, x2, y2 - 1);
            graphics.drawLine(x2 + 1, y2, x2 + 1, y2);
        }
        else {
            graphics.setColor(16723711);
            graphics.drawLine(x1, y1, x2, y2);
            graphics.setColor(0);
            graphics.drawLine(x1, y1 + 1, x1, y1 + 1);
            graphics.drawLine(x1 - 1, y1, x2 - 1, y2);
            graphics.drawLine(x1 + 1, y1, x2 + 1, y2);
            graphics.drawLine(x2, y2 - 1, x2, y2 - 1);
        }
    }
    
    public static final void renderBoard(final Board board, final int state) {
        // Repaints the whole offscreen board from scratch, so paintGame calls it only for a full
        // redraw.
        final Graphics graphics = BubbleScreens.boardImage.getGraphics();
        graphics.setColor(0);
        graphics.setClip(0, 0, BubbleScreens.boardImage.getWidth(), BubbleScreens.boardImage.getHeight());
        graphics.fillRect(0, 0, BubbleScreens.boardImage.getWidth(), BubbleScreens.boardImage.getHeight());
        int y = 0;
        // With rowOffset r only 10 - r rows are drawn, and paintGame places the image r * 11 px
        // lower.
        for (int row = 0; row < 10 - board.rowOffset; ++row) {
            // Odd rows shift 5 px right and hold 7 balls, even rows hold 8, all stored with a
            // stride of 8: row 1 column 3 is index 2 + 8 = 10, drawn at (27, 11).
            final int odd = row & 0x1;
            int x = odd * 5;
            final int columns = (0 == odd) ? 9 : 8;
            for (int column = 1; column < columns; ++column) {
                final int index = column - 1 + row * 8;
                // Only settled plain balls are baked, at frame 0; an empty cell of type 0 gives
                // srcX -11, which puts the strip right of the 11 px clip, so nothing shows. Types
                // 64 and up and cells flagged 0x80 are left to paintBoardCells.
                if (board.cells[index] < 64 && (board.cellFlags[index] & 0x80) == 0x0) {
                    drawBallSprite(graphics, x, y, board.cells[index], 0);
                }
                x += 11;
            }
            y += 11;
        }
    }
    
    public static final void paintGame(final Graphics graphics, final Board board, final int state, final boolean fullRedraw) {
        graphics.setClip(BubbleScreens.boardRect.x, BubbleScreens.boardRect.y, BubbleScreens.boardRect.width, BubbleScreens.boardRect.height);
        if (fullRedraw) {
            renderBoard(board, state);
        }
        // Drawn rowOffset * 11 px below the board top, matching the rows renderBoard left out.
        graphics.drawImage(BubbleScreens.boardImage, BubbleScreens.boardRect.x, BubbleScreens.boardRect.y + board.rowOffset * 11, Graphics.LEFT | Graphics.TOP);
        // Frame rectangle covers the board plus the 5 px wall margin above it: (5, 4, 88, 115).
        BubbleScreens.scratchRect.set(BubbleScreens.boardRect.x, BubbleScreens.boardRect.y - 5, BubbleScreens.boardRect.width, BubbleScreens.boardRect.height + 5);
        if (fullRedraw) {
            paintRectBorder(graphics, BubbleScreens.scratchRect, true);
        }
        // State 102 freezes every animation counter in this method while drawing goes on.
        if (state != 102) {
            ++BubbleScreens.extraBallFrame;
            if (BubbleScreens.extraBallFrame >= BubbleScreens.extraBallFrames) {
                BubbleScreens.extraBallFrame = 0;
            }
        }
        if (state != 102) {
            ++BubbleScreens.ballFrame;
            if (BubbleScreens.ballFrame >= BubbleScreens.ballFrames) {
                BubbleScreens.ballFrame = 0;
            }
        }
        // flickerPhase cycles 0 to 3 and the plain wall shows when it divides by 4 - warningLevel:
        // level 1 gives plain, lit, lit, plain, and level 2 plain, lit, plain, lit.
        if (BubbleScreens.warningLevel > 0 && state != 102) {
            if (BubbleScreens.flickerPhase % (4 - BubbleScreens.warningLevel) == 0) {
                paintWallRow(graphics, false, board.rowOffset);
            }
            else {
                paintWallRow(graphics, true, board.rowOffset);
            }
            ++BubbleScreens.flickerPhase;
            if (BubbleScreens.flickerPhase >= 4) {
                BubbleScreens.flickerPhase = 0;
            }
        }
        else {
            paintWallRow(graphics, false, board.rowOffset);
        }
        // The clip reaches 2 px below the board, down to y 121, the same strip
        // paintHorizontalBorders repaints below when fullRedraw is false.
        graphics.setClip(BubbleScreens.boardRect.x, BubbleScreens.boardRect.y, BubbleScreens.boardRect.width, BubbleScreens.boardRect.height + 2);
        paintBoardCells(graphics, board, state);
        graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
        if (state != 102) {
            ++BubbleScreens.sparkleIndex;
            if (BubbleScreens.sparkleIndex >= 4) {
                BubbleScreens.sparkleIndex = 0;
            }
        }
        // Without a full redraw only the bottom border is restored over that strip; the other
        // edges come from the last full redraw's paintRectBorder.
        if (!fullRedraw) {
            BubbleScreens.scratchRect.set(BubbleScreens.boardRect.x, BubbleScreens.boardRect.y - 5, BubbleScreens.boardRect.width, BubbleScreens.boardRect.height + 5);
            paintHorizontalBorders(graphics, BubbleScreens.scratchRect);
        }
        // Sparkles are shown only while guide shots remain, outside a clear sequence, and in
        // states 100 and 102.
        if (board.guideShots > 0 && !BubbleScreens.clearingActive && (state == 100 || state == 102)) {
            paintSparkles(graphics);
        }
        // An idle sparkle starts when nextShort(10) returns 1; sparkleDelay,
        // nextShort(board.countCells()) + 1, chooses which nonempty cell paintBoardCells marks on
        // the next pass.
        if (BubbleScreens.sparkleTimer < 0 && PseudoRandom.shared.nextShort(10) == 1) {
            BubbleScreens.sparkleTimer = 0;
            BubbleScreens.sparkleX = -1;
            BubbleScreens.sparkleY = -1;
            BubbleScreens.sparkleDelay = PseudoRandom.shared.nextShort(board.countCells()) + 1;
        }
        // A clear sequence or warning level 2 or more cancels any sparkle at once.
        if (BubbleScreens.clearingActive || BubbleScreens.warningLevel >= 2) {
            BubbleScreens.sparkleTimer = -1;
            BubbleScreens.sparkleX = -1;
            BubbleScreens.sparkleY = -1;
        }
        // The timer runs 0 to 8 and returns to -1 at 9, advancing only outside state 102.
        if (BubbleScreens.sparkleTimer >= 0 && state != 102) {
            ++BubbleScreens.sparkleTimer;
            if (BubbleScreens.sparkleTimer >= 9) {
                BubbleScreens.sparkleTimer = -1;
            }
        }
        // Drawn only after paintBoardCells has placed it, since both coordinates start at -1.
        if (BubbleScreens.sparkleTimer >= 0 && BubbleScreens.sparkleX > 0 && BubbleScreens.sparkleY > 0) {
            drawAimDot(graphics, BubbleScreens.sparkleX, BubbleScreens.sparkleY, (BubbleScreens.sparkleTimer < 5) ? BubbleScreens.sparkleTimer : (8 - BubbleScreens.sparkleTimer));
        }
        switch (state) {
            case 99:
            case 100:
            case 102: {
                // The shot is drawn in states 99, 100 and 102; board.aimX and aimY are scaled by
                // 11 / 256, so aimX 512 lands 22 px right of the board edge.
                drawBallSprite(graphics, BubbleScreens.boardRect.x + (11 * board.aimX >> 8), BubbleScreens.boardRect.y + (11 * board.aimY >> 8), board.shotType, BubbleScreens.ballFrame);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Fills the strip from 5 px above the board down to the first ball row. With rowOffset 2 the
     * wall is 27 px tall and its bottom meets boardRect.y + 22, where paintGame draws boardImage.
     * The bottom-left anchor stacks copies upward from that edge, so the clip cuts the topmost
     * copy.
     */
    private static final void paintWallRow(final Graphics graphics, final boolean highlighted, final int rowOffset) {
        final Image image = highlighted ? BubbleScreens.wallHighlightedBackdrop : BubbleScreens.wallBackdropImage;
        // The wall fills the 5 px margin plus 11 px per offset row: rowOffset 0 gives 5 px, 3
        // gives 38 px.
        final int wallOffset = rowOffset * 11 + 5;
        final int top = BubbleScreens.boardRect.y - 5;
        final int clipHeight = BubbleScreens.boardRect.height + 5;
        graphics.setClip(BubbleScreens.boardRect.x, top, BubbleScreens.boardRect.width, clipHeight);
        try {
            // Tile size is the whole backdrop image; an exception here leaves scratchRect as it
            // was.
            BubbleScreens.scratchRect.set(0, 0, image.getWidth(), image.getHeight());
        }
        catch (Exception ex) {}
        tileImageRect(graphics, image, BubbleScreens.scratchRect, Graphics.LEFT | Graphics.BOTTOM, BubbleScreens.boardRect.x, top + wallOffset, wallOffset, false);
    }
    
    private static final void paintHorizontalBorders(final Graphics graphics, final Rect rect) {
        final int width = BubbleScreens.horizontalBorderImage.getWidth();
        final int cornerHeight = BubbleScreens.horizontalBorderImage.getHeight() >> 2;
        final int sideWidth = BubbleScreens.verticalBorderImage.getWidth() >> 2;
        final int bottomLeft = 2;
        final int bottomRight = 3;
        graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
        graphics.setColor(0);
        // Two px strip along the rect's bottom: a dark fill, then two colored lines inset 20 px
        // from each end, in the same colors as the outer lines of a framed paintRectBorder.
        graphics.fillRect(rect.x, rect.y + rect.height, rect.width, 2);
        graphics.setColor(8693937);
        graphics.fillRect(rect.x + 20, rect.y + rect.height, rect.width - 40, 1);
        graphics.setColor(8699347);
        graphics.fillRect(rect.x + 20, rect.y + rect.height + 1, rect.width - 40, 1);
        // Bottom corners: row 2 at the left and row 3 at the right, each pushed sideWidth beyond
        // the rect.
        drawImageClipped(graphics, BubbleScreens.horizontalBorderImage, 0, bottomLeft * cornerHeight, rect.x - sideWidth, rect.y + rect.height, width, cornerHeight);
        drawImageClipped(graphics, BubbleScreens.horizontalBorderImage, 0, bottomRight * cornerHeight, rect.x + rect.width - width + sideWidth, rect.y + rect.height, width, cornerHeight);
    }
    
    private static final void paintRectBorder(final Graphics graphics, final Rect rect, final boolean framed) {
        final int width = BubbleScreens.horizontalBorderImage.getWidth();
        final int cornerHeight = BubbleScreens.horizontalBorderImage.getHeight() >> 2;
        final int sideWidth = BubbleScreens.verticalBorderImage.getWidth() >> 2;
        final int height = BubbleScreens.verticalBorderImage.getHeight();
        final int topLeft = 0;
        final int topRight = 1;
        final int bottomLeft = 2;
        final int bottomRight = 3;
        // The clip grows by the corner height and side width on each side, enough for the pieces
        // drawn outside the rect.
        graphics.setClip(rect.x - sideWidth, rect.y - cornerHeight, rect.width + sideWidth * 2, rect.height + cornerHeight * 2);
        graphics.setColor(0);
        // Framed borders get four nested outlines, two dark and two colored; unframed ones get two
        // dark outlines.
        if (framed) {
            graphics.drawRect(rect.x - 1, rect.y - 1, rect.width + 1, rect.height);
            graphics.drawRect(rect.x - 2, rect.y - 2, rect.width + 3, rect.height + 2);
            graphics.setColor(8693937);
            graphics.drawRect(rect.x - 3, rect.y - 3, rect.width + 5, rect.height + 4);
            graphics.setColor(8699347);
            graphics.drawRect(rect.x - 4, rect.y - 4, rect.width + 7, rect.height + 6);
        }
        else {
            graphics.drawRect(rect.x - 1, rect.y - 1, rect.width, rect.height + 1);
            graphics.drawRect(rect.x - 2, rect.y - 2, rect.width, rect.height + 3);
        }
        // Each corner and side piece is cut by its index times the quarter size, corners along y
        // and sides along x.
        drawImageClipped(graphics, BubbleScreens.horizontalBorderImage, 0, topLeft * cornerHeight, rect.x - sideWidth, rect.y - cornerHeight, width, cornerHeight);
        drawImageClipped(graphics, BubbleScreens.verticalBorderImage, topLeft * sideWidth, 0, rect.x - sideWidth, rect.y, sideWidth, height);
        drawImageClipped(graphics, BubbleScreens.horizontalBorderImage, 0, topRight * cornerHeight, rect.x + rect.width - width + sideWidth, rect.y - cornerHeight, width, cornerHeight);
        drawImageClipped(graphics, BubbleScreens.verticalBorderImage, topRight * sideWidth, 0, rect.x + rect.width, rect.y, sideWidth, height);
        drawImageClipped(graphics, BubbleScreens.horizontalBorderImage, 0, bottomLeft * cornerHeight, rect.x - sideWidth, rect.y + rect.height, width, cornerHeight);
        drawImageClipped(graphics, BubbleScreens.verticalBorderImage, bottomLeft * sideWidth, 0, rect.x - sideWidth, rect.y + rect.height - height, sideWidth, height);
        drawImageClipped(graphics, BubbleScreens.horizontalBorderImage, 0, bottomRight * cornerHeight, rect.x + rect.width - width + sideWidth, rect.y + rect.height, width, cornerHeight);
        drawImageClipped(graphics, BubbleScreens.verticalBorderImage, bottomRight * sideWidth, 0, rect.x + rect.width, rect.y + rect.height - height, sideWidth, height);
    }
    
    /** Draws the board cells and advances the pop, explosion and fall animation of cleared balls. */
    public static final void paintBoardCells(final Graphics graphics, final Board board, final int state) {
        int dropLimit = 0;
        int spare = 0;
        int dropping = 0;
        boolean clearing = BubbleScreens.clearingActive;
        // Cell positions start rowOffset * 11 px down, matching where paintGame drew boardImage.
        int rowY = BubbleScreens.boardRect.y + board.rowOffset * 11;
        for (int row = 0; row < 10 - board.rowOffset; ++row) {
            final int odd = row & 0x1;
            int cellX = BubbleScreens.boardRect.x + odd * 5;
            final int columns = (0 == odd) ? 9 : 8;
            for (int column = 1; column < columns; ++column) {
                final int index = column - 1 + row * 8;
                final int type = board.cells[index];
                final int flags = board.cellFlags[index];
                if (type != 0) {
                    // Each nonempty cell decrements sparkleDelay and the cell where it reaches 0
                    // gets the sparkle at (cellX + 4, rowY + 6), so delay 3 picks the third
                    // nonempty cell in row order.
                    if (BubbleScreens.sparkleDelay >= 0) {
                        --BubbleScreens.sparkleDelay;
                        if (BubbleScreens.sparkleDelay == 0) {
                            BubbleScreens.sparkleX = cellX + 4;
                            BubbleScreens.sparkleY = rowY + 6;
                        }
                    }
                    // Types 64 and up are redrawn each frame so they animate: drawBallSprite takes
                    // their row from extraBallFrame and ignores the frame argument.
                    if (type >= 64 && (flags & 0x80) == 0x0) {
                        drawBallSprite(graphics, cellX, rowY, type, 0);
                    }
                    else if ((flags & 0x80) != 0x0 && (flags & 0x10) == 0x0 && (flags & 0x20) == 0x0) {
                        drawBallSprite(graphics, cellX, rowY, type, 0);
                    }
                    else if ((flags & 0x100) != 0x0 && (flags & 0x20) == 0x0) {
                        drawBallSprite(graphics, cellX, rowY, type, 0);
                    }
                    else {
                        // The first 0x10 cell of the pass marks a drop and sets its limit at the
                        // board bottom, y 119.
                        if (dropping == 0 && (flags & 0x10) != 0x0) {
                            dropping = 1;
                            dropLimit = BubbleScreens.boardRect.y + BubbleScreens.boardRect.height;
                        }
                        // The first 0x20 cell seen while idle starts a clear sequence and zeroes
                        // all three counters, so later cells in the same pass see the fresh
                        // values.
                        if (!clearing && (flags & 0x20) != 0x0) {
                            BubbleScreens.clearingActive = true;
                            BubbleScreens.dropFrame = (BubbleScreens.explosionFrame = (BubbleScreens.clearTimer = 0));
                            clearing = true;
                        }
                        if (clearing) {
                            // Pop phase: while clearTimer is below ballFrames, cells flagged 0x10
                            // or 0x20 cycle through the ball strip rows with clearTimer as frame.
                            if (BubbleScreens.clearTimer < BubbleScreens.ballFrames) {
                                if ((flags & 0x20) != 0x0 || (flags & 0x10) != 0x0) {
                                    drawBallSprite(graphics, cellX, rowY, type, BubbleScreens.clearTimer);
                                }
                            }
                            else if ((flags & 0x20) != 0x0) {
                                // Explosion phase: 0x20 cells show explodingBallsImage row
                                // explosionFrame, and once explosionFrames are done the cell is
                                // cleared from the board.
                                if (BubbleScreens.explosionFrame < BubbleScreens.explosionFrames) {
                                    drawImageClipped(graphics, BubbleScreens.explodingBallsImage, 0, BubbleScreens.explosionFrame * 11, cellX, rowY, 11, 11);
                                }
                                else {
                                    board.clearCell(column - 1, row);
                                }
                            }
                            else if (dropping != 0 && (flags & 0x10) != 0x0) {
                                // Falling cells move 9 px per dropFrame and are cleared once below
                                // the limit: from rowY 97 they draw at 106 and 115, then 124
                                // passes 119.
                                final int dropY = rowY + 9 * BubbleScreens.dropFrame;
                                if (dropY > dropLimit) {
                                    board.clearCell(column - 1, row);
                                }
                                else {
                                    drawBallSpriteBounded(graphics, cellX, dropY, type, 0);
                                }
                            }
                        }
                    }
                }
                cellX += 11;
            }
            rowY += 11;
        }
        // Counters advance once per pass, after every cell used the same values, and not in state
        // 102.
        if (clearing && state != 102) {
            if (BubbleScreens.clearTimer < BubbleScreens.ballFrames) {
                ++BubbleScreens.clearTimer;
            }
            else {
                if (BubbleScreens.explosionFrame < BubbleScreens.explosionFrames) {
                    // The explode sound starts on the first explosion step, after Music.stopAll.
                    if (BubbleScreens.explosionFrame == 0) {
                        Music.stopAll();
                        Music.playMusic(BubbleScreens.ballExplodeSound, 1);
                    }
                    ++BubbleScreens.explosionFrame;
                }
                else if (dropping == 0) {
                    BubbleScreens.clearingActive = false;
                    BubbleScreens.clearTimer = 0;
                    BubbleScreens.explosionFrame = 0;
                    BubbleScreens.dropFrame = 0;
                }
                // dropFrame advances from the end of the pop phase on, in step with the explosion
                // frames.
                if (dropping != 0) {
                    ++BubbleScreens.dropFrame;
                }
            }
        }
    }
    
    private static final void paintSparkles(final Graphics graphics) {
        // Starts at pair sparkleIndex and steps 4 pairs, so with sparkleIndex 1 it reads entries
        // 2, 10, 18 and so on.
        for (int index = 2 * BubbleScreens.sparkleIndex; index < 320; index += 8) {
            final int x = BubbleScreens.sparklePoints[index];
            // An x of -1 ends the list by pushing index to the loop bound.
            if (-1 == x) {
                index = 320;
            }
            else {
                final int y = BubbleScreens.sparklePoints[index + 1];
                // A 4 by 4 point is drawn only clear of the aim line: for aimAngle up to 1324 it
                // must end left of aimEndX or lie above bottomRect.y, for 1747 and up lie right of
                // aimEndX or above, and between them lie wholly above aimEndY.
                if ((BubbleScreens.aimAngle <= 1324 && (x + 4 < BubbleScreens.aimEndX || y < BubbleScreens.bottomRect.y)) || (BubbleScreens.aimAngle >= 1747 && (x > BubbleScreens.aimEndX || y < BubbleScreens.bottomRect.y)) || (BubbleScreens.aimAngle > 1324 && BubbleScreens.aimAngle < 1747 && y + 4 < BubbleScreens.aimEndY)) {
                    drawImageClipped(graphics, BubbleScreens.spriteSheet, 36, 42, x, y, 4, 4);
                }
            }
        }
    }
    
    private static void clipDrawImage(final Graphics graphics, final Image image, final int srcX, final int srcY, final int x, final int y, final int width, final int height) {
        // Narrows the current clip and leaves it narrowed, so callers reset it afterward, as
        // drawBallSprite does; the whole image is drawn shifted by (srcX, srcY) so only the wanted
        // window falls inside the clip.
        graphics.clipRect(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
    }
    
    private static void drawImageClipped(final Graphics graphics, final Image image, final int srcX, final int srcY, final int x, final int y, final int width, final int height) {
        // Saves the clip to restore it after drawing, so several pieces can be drawn under one
        // outer clip; srcX 111, srcY 42 drawn at (99, 83) places the image at (-12, 41).
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.clipRect(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    private static final Image buildWallBackdrop(final Image image) {
        final int width = BubbleScreens.boardRect.width;
        // Height comes from wallImage for both backdrops, so the plain and highlighted backdrops
        // share one height.
        final int height = BubbleScreens.wallImage.getHeight();
        final Image backdrop = Image.createImage(width, height);
        final Graphics graphics = backdrop.getGraphics();
        graphics.setClip(0, 0, width, height);
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        // Caps are tiled vertically from the bottom at both ends; the clip is reset after each
        // tileImageRect because it leaves its own clip set.
        tileImageRect(graphics, image, BubbleScreens.wallCapLeftRect, Graphics.LEFT | Graphics.BOTTOM, 0, height, height, false);
        graphics.setClip(0, 0, width, height);
        tileImageRect(graphics, image, BubbleScreens.wallCapRightRect, Graphics.RIGHT | Graphics.BOTTOM, width, height, height, false);
        graphics.setClip(0, 0, width, height);
        int remaining = height;
        final int middleWidth = width - BubbleScreens.wallCapRightRect.width - BubbleScreens.wallCapLeftRect.width;
        // Middle rows stack upward from the bottom: a height of 50 draws full rows at y 28 and 6,
        // leaving 6 px that the top row fills with the bottom 6 px of the middle tile, source y 16
        // to 22.
        while (remaining > BubbleScreens.wallMiddleRect.height) {
            tileImageRect(graphics, image, BubbleScreens.wallMiddleRect, Graphics.LEFT | Graphics.BOTTOM, BubbleScreens.wallCapLeftRect.width, remaining, middleWidth, true);
            remaining -= BubbleScreens.wallMiddleRect.height;
        }
        if (remaining > 0) {
            BubbleScreens.scratchRect.set(BubbleScreens.wallMiddleRect.x, BubbleScreens.wallMiddleRect.height - remaining, BubbleScreens.wallMiddleRect.width, remaining);
            tileImageRect(graphics, image, BubbleScreens.scratchRect, Graphics.LEFT | Graphics.BOTTOM, BubbleScreens.wallCapLeftRect.width, remaining, middleWidth, true);
        }
        return backdrop;
    }
    
    /**
     * Repeats a tile of the image along a strip of the given length, horizontally or vertically.
     * The anchor is a Graphics anchor: top or bottom, with left or right.
     */
    private static void tileImageRect(final Graphics graphics, final Image image, final Rect rect, final int anchor, final int x, final int y, final int length, final boolean horizontal) {
        int remaining = length;
        // Each case replaces the clip with the strip and leaves it set, and the clip cuts the last
        // tile. Example with top-left, vertical: length 35 and 12-px tiles draw at y, y + 12 and
        // y + 24, with remaining going 35, 23, 11, -1.
        switch (anchor) {
            case Graphics.LEFT | Graphics.TOP: {
                graphics.setClip(x, y, horizontal ? length : rect.width, horizontal ? rect.height : length);
                // A length of zero or less draws nothing but still leaves the clip set to the
                // empty strip.
                while (remaining > 0) {
                    if (horizontal) {
                        drawImageClipped(graphics, image, rect.x, rect.y, x + length - remaining, y, rect.width, rect.height);
                        remaining -= rect.width;
                    }
                    else {
                        drawImageClipped(graphics, image, rect.x, rect.y, x, y + length - remaining, rect.width, rect.height);
                        remaining -= rect.height;
                    }
                }
                break;
            }
            case Graphics.RIGHT | Graphics.TOP: {
                // Right-anchored strips fill from the anchor inward: horizontally the first tile
                // ends at x and later ones move left, so the clip cuts the leftmost tile.
                graphics.setClip(horizontal ? (x - length) : (x - rect.width), y, horizontal ? length : rect.width, horizontal ? rect.height : length);
                while (remaining > 0) {
                    if (horizontal) {
                        drawImageClipped(graphics, image, rect.x, rect.y, x - length + remaining - rect.width, y, rect.width, rect.height);
                        remaining -= rect.width;
                    }
                    else {
                        drawImageClipped(graphics, image, rect.x, rect.y, x - rect.width, y + length - remaining, rect.width, rect.height);
                        remaining -= rect.height;
                    }
                }
                break;
            }
            case Graphics.LEFT | Graphics.BOTTOM: {
                // Bottom-anchored strips fill upward, the first tile ending at y, so the topmost
                // tile is the one cut.
                graphics.setClip(x, horizontal ? (y - rect.height) : (y - length), horizontal ? length : rect.width, horizontal ? rect.height : length);
                while (remaining > 0) {
                    if (horizontal) {
                        drawImageClipped(graphics, image, rect.x, rect.y, x + length - remaining, y - rect.height, rect.width, rect.height);
                        remaining -= rect.width;
                    }
                    else {
                        drawImageClipped(graphics, image, rect.x, rect.y, x, y - length + remaining - rect.height, rect.width, rect.height);
                        remaining -= rect.height;
                    }
                }
                break;
            }
            case Graphics.RIGHT | Graphics.BOTTOM: {
                graphics.setClip(horizontal ? (x - length) : (x - rect.width), horizontal ? (y - rect.width) : (y - length), horizontal ? length : rect.width, horizontal ? rect.height : length);
                while (remaining > 0) {
                    if (horizontal) {
                        drawImageClipped(graphics, image, rect.x, rect.y, x - length + remaining - rect.width, y - rect.height, rect.width, rect.height);
                        remaining -= rect.width;
                    }
                    else {
                        drawImageClipped(graphics, image, rect.x, rect.y, x - rect.width, y - length + remaining - rect.height, rect.width, rect.height);
                        remaining -= rect.height;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    private static void paintBackdrop(final Graphics graphics) {
        // Star field first, since updateParticles clears its rectangle, then the 5 px left and 12
        // px right border strips over the full height.
        updateParticles(graphics);
        tileImageRect(graphics, BubbleScreens.spriteSheet, BubbleScreens.leftBorderRect, Graphics.LEFT | Graphics.TOP, 0, 0, BubbleScreens.screenHeight, false);
        tileImageRect(graphics, BubbleScreens.spriteSheet, BubbleScreens.rightBorderRect, Graphics.RIGHT | Graphics.TOP, BubbleScreens.screenWidth, 0, BubbleScreens.screenHeight, false);
    }
    
    /**
     * Element 0 is the title and the rest are rows. selectedRow is 1-based into scrollItems and
     * resets to the first row. The box is 111 wide and height - 28 tall, at (5, 14).
     */
    public static final void setListText(final String[] scrollItems, final int x, final int y, final int width, final int height) {
        BubbleScreens.listTitle = ((scrollItems != null) ? scrollItems[0] : null);
        BubbleScreens.scrollItems = scrollItems;
        BubbleScreens.helpRect.set(BubbleScreens.leftPanelRect.width, 14, BubbleScreens.screenWidth - (BubbleScreens.leftPanelRect.width + 12), height - 28);
        BubbleScreens.selectedRow = 1;
    }
    
    public static final void setFullScreenList(final String[] array) {
        // At the full screen height helpRect becomes (5, 14, 111, 132), the same as menuRect.
        setListText(array, 0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
    }
    
    public static final void selectPreviousRow() {
        --BubbleScreens.selectedRow;
        // Clamps at row 1, the first item after the title.
        if (BubbleScreens.selectedRow < 1) {
            BubbleScreens.selectedRow = 1;
        }
    }
    
    public static final void selectNextRow() {
        ++BubbleScreens.selectedRow;
        // Clamps at the last item, index length - 1; with 4 elements row 3 is the limit.
        if (BubbleScreens.selectedRow >= BubbleScreens.scrollItems.length) {
            BubbleScreens.selectedRow = BubbleScreens.scrollItems.length - 1;
        }
    }
    
    public static final boolean selectPreviousRowOrEnd() {
        --BubbleScreens.selectedRow;
        // Returns true only when the step was blocked at row 1.
        if (BubbleScreens.selectedRow < 1) {
            BubbleScreens.selectedRow = 1;
            return true;
        }
        return false;
    }
    
    public static final boolean selectNextRowOrEnd() {
        ++BubbleScreens.selectedRow;
        // Past the last item the step is undone and true is returned.
        if (BubbleScreens.selectedRow >= BubbleScreens.scrollItems.length) {
            --BubbleScreens.selectedRow;
            return true;
        }
        // An item that is the "" literal itself, compared by reference, cannot be selected: the
        // step is undone but false is returned, as for a normal move.
        if (BubbleScreens.scrollItems[BubbleScreens.selectedRow] == "") {
            --BubbleScreens.selectedRow;
        }
        return false;
    }
    
    /**
     * Returns a 0-based index, since selectedRow counts from 1.
     */
    public static final int selectedIndex() {
        return BubbleScreens.selectedRow - 1;
    }
    
    /**
     * After this, paintList, paintHighScores and the scroll methods need setListText again.
     */
    public static final void clearList() {
        BubbleScreens.scrollItems = null;
    }
    
    private static void paintList(final Graphics graphics, final int top) {
        // Element 0 is the title, so length - 1 items follow, one rail height each.
        final int itemCount = BubbleScreens.scrollItems.length - 1;
        final int listHeight = itemCount * BubbleScreens.railImage.getHeight();
        // Without a title the list is centered between top and the screen bottom; with one, the
        // cartouche sits at y 14 and the list is placed to end 18 px above the bottom.
        int listY = top + (BubbleScreens.screenHeight - top - listHeight >> 1);
        if (BubbleScreens.listTitle != null) {
            // Cartouche centered in the screen minus the 12 px right border, then shifted 5 px
            // right by the left border width.
            final int cartoucheX = BubbleScreens.leftBorderRect.width + (BubbleScreens.screenWidth - BubbleScreens.rightBorderRect.width - BubbleScreens.cartoucheImage.getWidth() >> 1);
            graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
            clipDrawImage(graphics, BubbleScreens.cartoucheImage, 0, 0, cartoucheX, 14, 144, 37);
            graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
            final int measureWidth = BubbleScreens.titleFont.measureWidth(BubbleScreens.listTitle);
            BubbleScreens.titleFont.drawText(graphics, BubbleScreens.listTitle, cartoucheX + (BubbleScreens.cartoucheImage.getWidth() - measureWidth >> 1), 17 + (BubbleScreens.cartoucheImage.getHeight() - BubbleScreens.titleFontHeight >> 1), null);
            listY = BubbleScreens.screenHeight - listHeight - 18;
        }
        final int selectorX = BubbleScreens.screenWidth - BubbleScreens.rightBorderRect.width - BubbleScreens.selectorImage.getWidth();
        final int railX = selectorX + 9;
        // Rails and selector are clipped to the selector column over the list height, and the text
        // drawn below stays under this clip.
        graphics.setClip(selectorX, listY, BubbleScreens.selectorImage.getWidth(), listHeight);
        for (int i = 1; i < itemCount + 1; ++i) {
            // An item that is the "" literal itself gets neither rail nor selector, leaving a gap
            // row.
            if (BubbleScreens.scrollItems[i] != "") {
                if (i != BubbleScreens.selectedRow) {
                    drawImageClipped(graphics, BubbleScreens.railImage, 0, 0, railX, listY + (i - 1) * BubbleScreens.railImage.getHeight(), BubbleScreens.railImage.getWidth(), BubbleScreens.railImage.getHeight());
                }
                else {
                    // The selected row swaps the rail for the selector image at selectorX, 9 px
                    // left of the rails, stepping by the selector height.
                    drawImageClipped(graphics, BubbleScreens.selectorImage, 0, 0, selectorX, listY + (i - 1) * BubbleScreens.selectorImage.getHeight(), BubbleScreens.selectorImage.getWidth(), BubbleScreens.selectorImage.getHeight());
                }
            }
        }
        final int height = BubbleScreens.mediumFont.getHeight();
        for (int j = 1; j < itemCount + 1; ++j) {
            final String item = BubbleScreens.scrollItems[j];
            if (j != BubbleScreens.selectedRow) {
                final int measureWidth2 = BubbleScreens.smallFont.measureWidth(item);
                // Text is centered in row j by (1 + (2j - 1) * railHeight - fontHeight) >> 1: with
                // 16 px rails and an 8 px font, row 2 starts at (1 + 48 - 8) >> 1 = 20, centered
                // in 16 to 32.
                BubbleScreens.smallFont.drawText(graphics, item, railX + (BubbleScreens.railImage.getWidth() - measureWidth2 >> 1), listY + (1 + ((2 * j - 1) * BubbleScreens.railImage.getHeight() - BubbleScreens.smallFont.getHeight()) >> 1), null);
            }
            else {
                final int measureWidth3 = BubbleScreens.mediumFont.measureWidth(item);
                BubbleScreens.mediumFont.drawText(graphics, item, railX + (BubbleScreens.railImage.getWidth() - measureWidth3 >> 1), listY + (1 + ((2 * j - 1) * BubbleScreens.railImage.getHeight() - BubbleScreens.mediumFont.getHeight()) >> 1), null);
            }
        }
    }
    
    private static void paintHelpFrame(final Graphics graphics) {
        graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
        // Border tile strips along the top and bottom of the screen across the help box width, x 5
        // to 116.
        tileImageRect(graphics, BubbleScreens.spriteSheet, BubbleScreens.borderTileRect, Graphics.LEFT | Graphics.TOP, BubbleScreens.helpRect.x, 0, BubbleScreens.helpRect.width, true);
        tileImageRect(graphics, BubbleScreens.spriteSheet, BubbleScreens.borderTileRect, Graphics.LEFT | Graphics.BOTTOM, BubbleScreens.helpRect.x, BubbleScreens.screenHeight, BubbleScreens.helpRect.width, true);
    }
    
    private static void paintMenuButton(final Graphics graphics) {
        // Menu image aligned to the help box's bottom-right corner, then pushed 4 px right and 8
        // px down past it.
        final int buttonX = BubbleScreens.helpRect.x + BubbleScreens.helpRect.width - BubbleScreens.menuImage.getWidth() + 4;
        final int buttonY = BubbleScreens.helpRect.y + BubbleScreens.helpRect.height - BubbleScreens.menuImage.getHeight() + 8;
        graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
        clipDrawImage(graphics, BubbleScreens.menuImage, 0, 0, buttonX, buttonY, BubbleScreens.menuImage.getWidth(), BubbleScreens.menuImage.getHeight());
        // Reset because clipDrawImage leaves the clip narrowed.
        graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
    }
    
    private static void drawBallSprite(final Graphics graphics, final int x, final int y, final int type, final int frame) {
        // Types 64 and up take column type - 64 and row extraBallFrame, ignoring frame; plain
        // types take column type - 1 and row frame, so type 1 at frame 2 reads (0, 22).
        if (type >= 64) {
            clipDrawImage(graphics, BubbleScreens.extraBallsImage, (type - 64) * 11, BubbleScreens.extraBallFrame * 11, x, y, 11, 11);
        }
        else {
            clipDrawImage(graphics, BubbleScreens.ballsImage, (type - 1) * 11, frame * 11, x, y, 11, 11);
        }
        // Restores the full-screen clip that clipDrawImage narrowed; callers wanting a smaller
        // clip set it after this call.
        graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
    }
    
    private static void drawBallSpriteBounded(final Graphics graphics, final int x, final int y, final int type, final int frame) {
        // Visible height stops at the board bottom: at y 115 only min(11, 119 - 115) = 4 rows are
        // drawn.
        final int min = Math.min(11, BubbleScreens.boardRect.y + BubbleScreens.boardRect.height - y);
        if (type >= 64) {
            drawImageClipped(graphics, BubbleScreens.extraBallsImage, (type - 64) * 11, BubbleScreens.extraBallFrame * 11, x, y, 11, min);
        }
        else {
            drawImageClipped(graphics, BubbleScreens.ballsImage, (type - 1) * 11, frame * 11, x, y, 11, min);
        }
    }
    
    private static final void drawAimDot(final Graphics graphics, final int x, final int y, final int size) {
        graphics.setColor(16777215);
        // Sizes build a star: 0 is one pixel, 1 a 3 px plus, 2 a 3 by 3 block with 5 px arms, 3
        // stretches the arms to 7 px, and 4 to 9 px with two outline rectangles; paintGame feeds
        // it the sparkle timer.
        if (size == 0) {
            graphics.fillRect(x, y, 1, 1);
        }
        if (size == 1) {
            graphics.drawLine(x - 1, y, x + 1, y);
            graphics.drawLine(x, y - 1, x, y + 1);
        }
        if (size >= 2) {
            graphics.fillRect(x - 1, y - 1, 3, 3);
            graphics.drawLine(x - 2, y, x + 2, y);
            graphics.drawLine(x, y - 2, x, y + 2);
        }
        if (size >= 3) {
            graphics.drawLine(x - 3, y, x + 3, y);
            graphics.drawLine(x, y - 3, x, y + 3);
        }
        if (size >= 4) {
            graphics.drawRect(x - 1, y - 2, 3, 5);
            graphics.drawRect(x - 2, y - 1, 4, 3);
            graphics.drawLine(x - 4, y, x + 4, y);
            graphics.drawLine(x, y - 4, x, y + 4);
        }
    }
    
    public static final void rotateGun(final int step) {
        BubbleScreens.gunFrame += step;
        // Wraps by snapping to the other end, not by modulo: with 8 frames, frame 7 plus 2 gives 0
        // rather than 1, and frame 0 minus 1 gives 7.
        if (BubbleScreens.gunFrame >= BubbleScreens.gunFrameCount) {
            BubbleScreens.gunFrame = 0;
        }
        if (BubbleScreens.gunFrame < 0) {
            BubbleScreens.gunFrame = BubbleScreens.gunFrameCount - 1;
        }
    }
    
    public static final void setWarningLevel(final int warningLevel) {
        BubbleScreens.warningLevel = warningLevel;
        // Level 3 plays the wall drop sound once and returns to 0, so paintGame draws the plain
        // wall again.
        if (BubbleScreens.warningLevel == 3) {
            BubbleScreens.warningLevel = 0;
            Music.playMusic(BubbleScreens.wallDropSound, 1);
        }
    }
    
    public static final boolean isNotClearing() {
        return !BubbleScreens.clearingActive;
    }
    
    public static final void paintOverlay(final Graphics graphics, final int screen) {
        // Background, frame, border and list title come from the back buffer; screens 7, 8 and 9
        // draw their content on top and other values add nothing.
        paintBackBuffered(graphics);
        switch (screen) {
            case 7: {
                graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
                // A 29 px wide happy frame at y 60, placed from a width of 24: x = 5 + ((111 - 24)
                // >> 1) = 48.
                drawImageClipped(graphics, BubbleScreens.happyImage, 0, BubbleScreens.happyFrame * 34, BubbleScreens.helpRect.x + (BubbleScreens.helpRect.width - 24 >> 1), 60, 29, 34);
                final String s = EnglishTexts.winMessages[1];
                final int measureWidth = BubbleScreens.smallFont.measureWidth(s);
                BubbleScreens.smallFont.drawText(graphics, s, BubbleScreens.helpRect.x + (BubbleScreens.helpRect.width - measureWidth >> 1), BubbleScreens.screenHeight * 2 / 3, null);
                final String s2 = EnglishTexts.winMessages[2];
                final int measureWidth2 = BubbleScreens.smallFont.measureWidth(s2);
                // The score x is helpRect.x + 3 * ((111 - labelWidth) / 3): a 60 px label gives
                // column 17 and x 56, on the label's line.
                final int column = (BubbleScreens.helpRect.width - measureWidth2) / 3;
                final int valueX = BubbleScreens.helpRect.x + column + (column << 1);
                BubbleScreens.smallFont.drawText(graphics, s2, BubbleScreens.helpRect.x + (BubbleScreens.helpRect.width - measureWidth2 >> 1), BubbleScreens.screenHeight * 5 / 6, null);
                BubbleScreens.smallFont.drawText(graphics, String.valueOf(BubbleGameCanvas.gameScore), valueX, BubbleScreens.screenHeight * 5 / 6, null);
                break;
            }
            case 8: {
                final int top = BubbleScreens.cartoucheImage.getHeight() + BubbleScreens.helpRect.y;
                // Splits the height left after the cartouche, game over image and one small-font
                // line into three gaps.
                final int gap = (BubbleScreens.helpRect.height - BubbleScreens.gameOverImage.getHeight() - BubbleScreens.smallFontHeight - BubbleScreens.cartoucheImage.getHeight()) / 3;
                final int imageX = BubbleScreens.helpRect.x + (BubbleScreens.helpRect.width - BubbleScreens.gameOverImage.getWidth() >> 1);
                final String s3 = EnglishTexts.loseMessages[1];
                final int measureWidth3 = BubbleScreens.mediumFont.measureWidth(s3);
                graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
                drawImageClipped(graphics, BubbleScreens.gameOverImage, 0, 0, imageX, top + gap, BubbleScreens.gameOverImage.getWidth(), BubbleScreens.gameOverImage.getHeight());
                // Both lose lines are centered on the image, 17 px below its top and then one
                // medium line plus 2 px further.
                BubbleScreens.mediumFont.drawText(graphics, s3, imageX + (BubbleScreens.gameOverImage.getWidth() - measureWidth3 >> 1), top + gap + 17, null);
                final String s4 = EnglishTexts.loseMessages[2];
                final int measureWidth4 = BubbleScreens.mediumFont.measureWidth(s4);
                BubbleScreens.mediumFont.drawText(graphics, s4, imageX + (BubbleScreens.gameOverImage.getWidth() - measureWidth4 >> 1), top + gap + 17 + BubbleScreens.mediumFontHeight + 2, null);
                // The label is measured with "000" appended; it sits one column in and the score
                // at 2 * column + labelWidth - 30.
                final int labelWidth = BubbleScreens.smallFont.measureWidth(EnglishTexts.winMessages[2] + "000");
                final int column = (BubbleScreens.helpRect.width - labelWidth) / 3;
                BubbleScreens.smallFont.drawText(graphics, EnglishTexts.winMessages[2], BubbleScreens.helpRect.x + column, top + BubbleScreens.gameOverImage.getHeight() + (gap << 1), null);
                BubbleScreens.smallFont.drawText(graphics, String.valueOf(BubbleGameCanvas.gameScore), BubbleScreens.helpRect.x + (column << 1) + labelWidth - 30, top + BubbleScreens.gameOverImage.getHeight() + (gap << 1), null);
                break;
            }
            case 9: {
                // Draws the title sprite, then the message at y 50 and the score line at y 130,
                // laid out like screen 7.
                BubbleGameCanvas.titleSprite.paint(graphics);
                graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
                final String s5 = EnglishTexts.finishMessages[1];
                final int measureWidth5 = BubbleScreens.smallFont.measureWidth(s5);
                BubbleScreens.smallFont.drawText(graphics, s5, BubbleScreens.helpRect.x + (BubbleScreens.helpRect.width - measureWidth5 >> 1), 50, null);
                final String s6 = EnglishTexts.finishMessages[2];
                final int measureWidth6 = BubbleScreens.smallFont.measureWidth(s6);
                final int column = (BubbleScreens.helpRect.width - measureWidth6) / 3;
                final int valueX = BubbleScreens.helpRect.x + column + (column << 1);
                BubbleScreens.smallFont.drawText(graphics, s6, BubbleScreens.helpRect.x + (BubbleScreens.helpRect.width - measureWidth6 >> 1), 130, null);
                BubbleScreens.smallFont.drawText(graphics, String.valueOf(BubbleGameCanvas.gameScore), valueX, 130, null);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    private static void paintListTitle(final Graphics graphics) {
        // Skipped for a null title or the "" literal itself; the cartouche is centered between the
        // borders at 5 + ((128 - 12 - 5 - width) >> 1).
        if (BubbleScreens.listTitle != null && BubbleScreens.listTitle != "") {
            final int cartoucheX = BubbleScreens.leftBorderRect.width + (BubbleScreens.screenWidth - BubbleScreens.rightBorderRect.width - BubbleScreens.leftBorderRect.width - BubbleScreens.cartoucheImage.getWidth() >> 1);
            graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
            drawImageClipped(graphics, BubbleScreens.cartoucheImage, 0, 0, cartoucheX, 14, 144, 37);
            final int measureWidth = BubbleScreens.titleFont.measureWidth(BubbleScreens.listTitle);
            BubbleScreens.titleFont.drawText(graphics, BubbleScreens.listTitle, cartoucheX + (BubbleScreens.cartoucheImage.getWidth() - measureWidth >> 1), 17 + (BubbleScreens.cartoucheImage.getHeight() - BubbleScreens.titleFontHeight >> 1), null);
        }
    }
    
    public static final void paintHighScores(final Graphics graphics, final long[] scores) {
        paintBackBuffered(graphics);
        graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
        final int columns = 2;
        // The gap divides the help box height by scrollItems.length + 6: a 2-element list in a 132
        // px box gives 132 / 8 = 16.
        final int titleGap = BubbleScreens.helpRect.height / (BubbleScreens.scrollItems.length + 6);
        final int rows = 5;
        final int firstLabel = 0;
        final int secondLabel = 1;
        final int headerHeight = BubbleScreens.smallFontHeight + 8 + titleGap;
        // Six equal gaps share the height left after the header and five rows of the numbers font.
        final int rowGap = (BubbleScreens.helpRect.height - headerHeight - rows * BubbleScreens.numbersFontHeight) / (rows + 1);
        final int rowHeight = rowGap + BubbleScreens.smallFontHeight;
        final int measureWidth = BubbleScreens.smallFont.measureWidth(EnglishTexts.hudLabels[firstLabel]);
        final int measureWidth2 = BubbleScreens.smallFont.measureWidth(EnglishTexts.hudLabels[secondLabel]);
        // Three equal gaps around the two label widths: gap, first label, gap, second label, gap.
        final int columnGap = (BubbleScreens.helpRect.width - measureWidth - measureWidth2) / (columns + 1);
        final int top = headerHeight + rowGap;
        final int firstColumnX = BubbleScreens.helpRect.x + columnGap;
        final int secondColumnX = firstColumnX + measureWidth + columnGap;
        // Both labels sit on row 1 below top; score rows start at row 2.
        BubbleScreens.smallFont.drawText(graphics, EnglishTexts.hudLabels[firstLabel], firstColumnX, top + rowHeight, null);
        BubbleScreens.smallFont.drawText(graphics, EnglishTexts.hudLabels[secondLabel], secondColumnX, top + rowHeight, null);
        graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
        // Draws rows - 2 = 3 entries, highScores[0] to [2], on rows 2, 3 and 4.
        for (int i = 0; i < rows - 2; ++i) {
            final int leftValue = BubbleGameCanvas.highScores[i].score;
            final int rightValue = BubbleGameCanvas.highScores[i].level;
            final int rowY = top + (i + 2) * rowHeight;
            String value = Integer.toString(leftValue);
            int valueWidth = BubbleScreens.smallFont.measureWidth(value);
            // Values are right-aligned: the score ends at firstColumnX + labelWidth / 4 + 25 and
            // the level at secondColumnX + secondLabelWidth / 2 + 5.
            BubbleScreens.smallFont.drawText(graphics, value, firstColumnX + (measureWidth >> 2) - valueWidth + 25, rowY, null);
            value = Integer.toString(rightValue);
            valueWidth = BubbleScreens.smallFont.measureWidth(value);
            BubbleScreens.smallFont.drawText(graphics, value, secondColumnX + (measureWidth2 >> 1) - valueWidth + 5, rowY, null);
        }
    }
    
    public static final void paintLevelSelect(final Graphics graphics, final int firstVisible, final int maxLevel) {
        paintBackdrop(graphics);
        paintHelpFrame(graphics);
        paintRectBorder(graphics, BubbleScreens.helpRect, false);
        // The list is placed from top 17, but when the list has a title paintList places it from
        // the bottom instead.
        paintList(graphics, 17);
        paintMenuButton(graphics);
    }
    
    private static final void paintBackBuffered(final Graphics graphics) {
        // Made on first use at screen size and reused; every call repaints it, so the star field
        // also moves one step per call.
        if (BubbleScreens.backBuffer == null) {
            createBackBuffer(BubbleScreens.screenWidth, BubbleScreens.screenHeight);
        }
        final Graphics bufferGraphics = BubbleScreens.backBuffer.getGraphics();
        paintBackdrop(bufferGraphics);
        paintHelpFrame(bufferGraphics);
        paintRectBorder(bufferGraphics, BubbleScreens.helpRect, false);
        paintListTitle(bufferGraphics);
        graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
        // Copied whole to the screen, so callers draw their own content after this call.
        graphics.drawImage(BubbleScreens.backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
    
    private static final void createBackBuffer(final int width, final int height) {
        BubbleScreens.backBuffer = Image.createImage(width, height);
    }
    
    public static final void paintCredits(final Graphics graphics) {
        graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
        final int width = BubbleScreens.beToLogoImage.getWidth();
        final int height = BubbleScreens.beToLogoImage.getHeight();
        // Text and logo share the logo's centered left edge, and the block of text, 15 px gap and
        // logo is centered vertically.
        final int textX = BubbleScreens.screenWidth - width >> 1;
        final int textY = BubbleScreens.screenHeight - BubbleScreens.smallFont.getHeight() - height - 15 >> 1;
        BubbleScreens.smallFont.drawText(graphics, "DEVELOPED BY", textX, textY, null);
        final int logoY = textY + (BubbleScreens.smallFont.getHeight() + 15);
        graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
        drawImageClipped(graphics, BubbleScreens.beToLogoImage, 0, 0, textX, logoY, width, height);
    }
    
    public static void paintHelpPage(final Graphics graphics, final int page) {
        // Help text uses the system small font through drawString, not the bitmap fonts, and its
        // height sets the line spacing.
        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        final int top = BubbleScreens.helpRect.y + BubbleScreens.cartoucheImage.getHeight();
        final int height = font.getHeight();
        paintBackBuffered(graphics);
        graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
        int rightArrowFrame = 0;
        int leftArrowFrame = 0;
        // arrowsImage holds two 12 px rows: page 0 gets row 12 for the left arrow, page 2 row 12
        // for the right, page 1 row 0 for both, any other page row 12 for both.
        if (page != 0 && page != 1) {
            rightArrowFrame = 12;
        }
        if (page != 2 && page != 1) {
            leftArrowFrame = 12;
        }
        // Left arrow from column 0 and right arrow from column 11, both 11 by 12 near the bottom
        // of the help box.
        drawImageClipped(graphics, BubbleScreens.arrowsImage, 0, leftArrowFrame, BubbleScreens.helpRect.x + 11 - 5, BubbleScreens.helpRect.y + BubbleScreens.helpRect.height - 12 - 2, 11, 12);
        drawImageClipped(graphics, BubbleScreens.arrowsImage, 11, rightArrowFrame, BubbleScreens.helpRect.x + BubbleScreens.helpRect.width - 11 - 5, BubbleScreens.helpRect.y + BubbleScreens.helpRect.height - 12 - 2, 11, 12);
        graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
        switch (page) {
            case 0: {
                // Six lines share seven gaps below the cartouche, each 2 px smaller than an even
                // split.
                final int gap = (BubbleScreens.helpRect.height - BubbleScreens.cartoucheImage.getHeight() - height * 6) / 7 - 2;
                graphics.setColor(6215423);
                for (int i = 1; i < 7; ++i) {
                    graphics.drawString(EnglishTexts.helpTexts[i], BubbleScreens.helpRect.x + 30, top + gap + (i - 1) * (gap + height), Graphics.LEFT | Graphics.TOP);
                }
                graphics.setColor(13300991);
                // Key labels at helpRect.x + 7, one beside each help line.
                final String[] array = { "2", "4,6", "5", "*", "#", "0" };
                for (int j = 0; j < 6; ++j) {
                    graphics.drawString(array[j], BubbleScreens.helpRect.x + 7, top + gap + j * (gap + height), Graphics.LEFT | Graphics.TOP);
                }
                break;
            }
            case 1: {
                // The demo ball steps through ballFrames frames, one per call.
                ++BubbleScreens.ballFrame;
                if (BubbleScreens.ballFrame >= BubbleScreens.ballFrames) {
                    BubbleScreens.ballFrame = 0;
                }
                // The gap splits what is left after the cartouche, four lines and 4 px into three.
                final int gap = (BubbleScreens.helpRect.height - BubbleScreens.cartoucheImage.getHeight() - height * 4 - 4) / 3;
                graphics.setColor(6215423);
                graphics.drawString(EnglishTexts.helpTexts[7], BubbleScreens.helpRect.x + 30, top + gap, Graphics.LEFT | Graphics.TOP);
                graphics.drawString(EnglishTexts.helpTexts[8], BubbleScreens.helpRect.x + 30, top + (gap << 1) + height, Graphics.LEFT | Graphics.TOP);
                graphics.drawString(EnglishTexts.helpTexts[9], BubbleScreens.helpRect.x + 30, top + (gap + height << 1) + 2, Graphics.LEFT | Graphics.TOP);
                graphics.drawString(EnglishTexts.helpTexts[10], BubbleScreens.helpRect.x + 30, top + (gap + height << 1) + 4 + height, Graphics.LEFT | Graphics.TOP);
                // A copy of the next-ball panel at helpRect.x + 5 beside the first line, built
                // like paintRightPanel and paintNextBall: dark square, frame, ball type 1, preview
                // corner.
                graphics.setClip(BubbleScreens.helpRect.x + 5, top + gap + (height - BubbleScreens.nextBallRect.height >> 1), BubbleScreens.nextBallRect.width, BubbleScreens.nextBallRect.height);
                graphics.setColor(0);
                graphics.fillRect(BubbleScreens.helpRect.x + 5 + 6, top + gap + 7, 16, 16);
                drawImageClipped(graphics, BubbleScreens.spriteSheet, 111, 42, BubbleScreens.helpRect.x + 5, top + gap + (height - BubbleScreens.nextBallRect.height >> 1), BubbleScreens.nextBallRect.width, BubbleScreens.nextBallRect.height);
                drawBallSprite(graphics, BubbleScreens.helpRect.x + 5 + 6, top + gap + (height - BubbleScreens.nextBallRect.height >> 1) + 7, 1, BubbleScreens.ballFrame);
                graphics.setClip(BubbleScreens.helpRect.x + 5 + BubbleScreens.nextBallRect.width - 11, top + gap + (height - BubbleScreens.nextBallRect.height >> 1) + 2, BubbleScreens.previewRect.width, BubbleScreens.previewRect.height);
                drawImageClipped(graphics, BubbleScreens.arrowPreviewImage, 0, 0, BubbleScreens.helpRect.x + 5 + BubbleScreens.nextBallRect.width - 11, top + gap + (height - BubbleScreens.nextBallRect.height >> 1) + 2, BubbleScreens.previewRect.width, BubbleScreens.previewRect.height);
                break;
            }
            case 2: {
                graphics.setColor(6215423);
                for (int k = 0; k < 3; ++k) {
                    final String s2 = EnglishTexts.helpTexts[k + 11];
                    final int stringWidth = font.stringWidth(s2);
                    // Lines helpTexts 11 to 13, centered and shifted 5 px left, one line height
                    // apart with no gaps.
                    graphics.drawString(s2, BubbleScreens.helpRect.x + (BubbleScreens.helpRect.width - stringWidth >> 1) - 5, top + k * height, Graphics.LEFT | Graphics.TOP);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    public static final void paintTitleScreen(final Graphics graphics) {
        // Star field first because it clears its rectangle, then the two sprites and the centered
        // logo on top.
        updateParticles(graphics);
        BubbleGameCanvas.titleSprite.paint(graphics);
        BubbleGameCanvas.logoSprite.paint(graphics);
        final int width = BubbleScreens.logoImage.getWidth();
        final int height = BubbleScreens.logoImage.getHeight();
        final int logoX = BubbleScreens.screenWidth - width >> 1;
        final int logoY = BubbleScreens.screenHeight - height >> 1;
        graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
        drawImageClipped(graphics, BubbleScreens.logoImage, 0, 0, logoX, logoY, width, height);
    }
    
    public static final void paintMainMenu(final Graphics graphics) {
        paintBackdrop(graphics);
        final int width = BubbleScreens.logoImage.getWidth();
        final int height = BubbleScreens.logoImage.getHeight();
        // The shift applies to the whole sum: x = (5 + 128 - 5 - width - 12) >> 1 = (116 - width)
        // >> 1, so a 100 px logo lands at 8.
        final int logoX = BubbleScreens.leftPanelRect.width + (BubbleScreens.screenWidth - BubbleScreens.leftPanelRect.width - width - 12) >> 1;
        graphics.setClip(0, 0, BubbleScreens.screenWidth, BubbleScreens.screenHeight);
        drawImageClipped(graphics, BubbleScreens.logoImage, 0, 0, logoX, 3, width, height);
        // The list starts below the logo, though a titled list is placed from the bottom by
        // paintList.
        paintList(graphics, 3 + height);
    }
    
    private BubbleScreens() {
    }
    
    static {
        // Default size used until any field below or a caller changes it; layoutScreen reads
        // these.
        BubbleScreens.screenWidth = 128;
        BubbleScreens.screenHeight = 160;
        BubbleScreens.spareCounterA = 0;
        BubbleScreens.spareCounterB = 0;
        BubbleScreens.gunFrame = 0;
        BubbleScreens.gunFrameCount = 0;
        BubbleScreens.gunDiscSize = 0;
        BubbleScreens.aimLength = 15;
        BubbleScreens.warningLevel = 0;
        BubbleScreens.flickerPhase = 0;
        BubbleScreens.aimAngle = 0;
        BubbleScreens.aimEndX = 0;
        BubbleScreens.aimEndY = 0;
        // Cell offsets come from the canvas's grid helpers; layoutScreen adds eleven of each to
        // the aim origin.
        cellOffsetX = BubbleGameCanvas.gridToPixel(3, 1);
        cellOffsetY = BubbleGameCanvas.toFixed(11);
        BubbleScreens.extraBallFrame = 0;
        BubbleScreens.extraBallFrames = 0;
        BubbleScreens.clearTimer = 0;
        BubbleScreens.ballFrames = 0;
        BubbleScreens.explosionFrame = 0;
        BubbleScreens.explosionFrames = 0;
        BubbleScreens.dropFrame = 0;
        BubbleScreens.ballFrame = 0;
        // -1 marks the sparkle as idle and unplaced, matching the checks in paintGame and
        // paintBoardCells.
        BubbleScreens.sparkleTimer = -1;
        BubbleScreens.sparkleX = -1;
        BubbleScreens.sparkleY = -1;
        BubbleScreens.sparkleDelay = -1;
        BubbleScreens.happyFrame = 0;
        BubbleScreens.clearingActive = false;
        sparklePoints = new int[328];
        BubbleScreens.sparkleIndex = 0;
        headerRect = new Rect();
        leftPanelRect = new Rect();
        boardRect = new Rect();
        bottomRect = new Rect();
        rightPanelRect = new Rect();
        fullScreenRect = new Rect();
        menuRect = new Rect();
        scoreRect = new Rect();
        countRect = new Rect();
        nextBallRect = new Rect();
        happyRect = new Rect();
        previewRect = new Rect();
        scratchRect = new Rect();
        BubbleScreens.cellSnapshotA = new int[176];
        BubbleScreens.cellSnapshotB = new int[176];
        BubbleScreens.rowSnapshotA = new int[88];
        BubbleScreens.rowSnapshotB = new int[88];
        BubbleScreens.cellScratch = new int[176];
        BubbleScreens.rowScratch = new int[88];
        BubbleScreens.boardImage = null;
        BubbleScreens.ballExplodeSound = -1;
        BubbleScreens.launchSound = -1;
        BubbleScreens.wallDropSound = -1;
        smallFont = new BitmapFont("/res/font1.png", "/res/font1.jft");
        mediumFont = new BitmapFont("/res/font2.png", "/res/font2.jft");
        numbersFont = new BitmapFont("/res/numbers1.png", "/res/numbers1.jft");
        scoreFont = new BitmapFont("/res/fontscores.png", "/res/fontscores.jft");
        titleFont = new BitmapFont("/res/font3.png", "/res/font3.jft");
        // Sprite sheet sources as x, y, width, height: border tile 5 by 12, panel tile 33 by 35,
        // screen borders 5 and 12 wide, ball panel 90 by 38.
        borderTileRect = new Rect(36, 1, 5, 12);
        panelTileRect = new Rect(1, 1, 33, 35);
        leftBorderRect = new Rect(1, 1, 5, 35);
        rightBorderRect = new Rect(18, 1, 12, 35);
        ballPanelRect = new Rect(43, 1, 90, 38);
        wallCapRightRect = new Rect(25, 0, 20, 22);
        wallCapLeftRect = new Rect(0, 0, 20, 22);
        wallMiddleRect = new Rect(20, 0, 5, 22);
        BubbleScreens.pendingMessage = null;
        BubbleScreens.menuOptions = null;
        BubbleScreens.menuTitle = null;
        // The first option starts highlighted.
        BubbleScreens.selectedOption = 1;
        menuBoxRect = new Rect();
        particleX = new int[100];
        particleY = new int[100];
        particleDx = new int[100];
        particleDy = new int[100];
        particleClipRect = new Rect();
        randomSource = PseudoRandom.shared;
        BubbleScreens.particleOriginX = 0;
        BubbleScreens.particleOriginY = 0;
        BubbleScreens.particlesActive = false;
        BubbleScreens.scrollItems = null;
        BubbleScreens.listTitle = null;
        helpRect = new Rect();
        BubbleScreens.selectedRow = 1;
        // Static initializers run in text order, so the fonts built above exist when their heights
        // are read.
        smallFontHeight = BubbleScreens.smallFont.getHeight();
        mediumFontHeight = BubbleScreens.mediumFont.getHeight();
        numbersFontHeight = BubbleScreens.numbersFont.getHeight();
        titleFontHeight = BubbleScreens.titleFont.getHeight();
        BubbleScreens.backBuffer = null;
    }
}
