/*
 * Reaches level 2, builds a column of four cells that alternate colours 3 and 4, pushes the wall
 * down, and fires a colour-5 shot that matches nothing. Game over (screen 8) must follow. 5 then
 * shows the best scores with this score at level 2, and the saved max level must be 2.
 */
package com.fenvalix.space_bubble;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameOverTest {
    @Test
    public void theWallReachingTheBottomEndsTheGameAndSavesScoreAndMaxLevel() {
        Board board = Phone.toLevelTwo();
        Phone.layout(board, new int[][] {{0, 0, 3}, {0, 1, 4}, {0, 2, 3}, {0, 3, 4}});
        // rowOffset 7 moves the wall far enough down that this one unmatched shot ends the game.
        board.rowOffset = 7;
        board.shotType = 5;
        Phone.fire();
        Phone.waitForScreen(8);
        int score = BubbleGameCanvas.gameScore;

        Phone.press(Phone.KEY_5);
        Phone.waitForScreen(4);
        assertEquals(score, BubbleGameCanvas.highScores[0].score);
        assertEquals(2, BubbleGameCanvas.highScores[0].level);
        assertEquals(2, BubbleGameCanvas.loadMaxLevel());
    }
}
