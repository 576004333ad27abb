/*
 * Saves 50 as the max level so that the level list offers it, then clears level 50 with one shot.
 * The game-finished screen (9) must follow, and 5 on it must open the best scores with this game's
 * score and level 50 at the top. The screen's paint is called on an offscreen 128 by 160 image so
 * that its drawing code runs.
 */
package com.fenvalix.space_bubble;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameFinishedTest {
    @Test
    public void clearingLevelFiftyShowsTheFinishScreenThenTheBestScores() {
        Phone.toMenu();
        BubbleGameCanvas.saveMaxLevel(50);
        Board board = Phone.play(50);
        assertEquals(50, BubbleGameCanvas.currentLevel);
        Phone.clearLevel(board);
        Phone.waitForScreen(9);

        // The screen's own paint, which draws "GAME FINISHED" and the score over the sprite.
        ((Screen) Phone.currentScreen()).paint(Image.createImage(128, 160).getGraphics());

        // The score is read before 5 is pressed, so it can be compared with the table entry
        // afterwards.
        int score = BubbleGameCanvas.gameScore;
        Phone.press(Phone.KEY_5);
        Phone.waitForScreen(4);
        assertEquals(score, BubbleGameCanvas.highScores[0].score);
        assertEquals(50, BubbleGameCanvas.highScores[0].level);
    }
}
