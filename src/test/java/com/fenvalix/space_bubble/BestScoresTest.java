/*
 * Plays four games in a row, each popping one group of a chosen size with one shot and then
 * quitting through the pound-key menu, and checks that the best-scores table keeps only the three
 * highest, highest first. Each game ends back on the menu, so the next game can start from there.
 */
package com.fenvalix.space_bubble;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BestScoresTest {
    /** Pops a group of the given size with one shot, then quits with YES. */
    private static void playAndQuit(int popped) {
        Board board = Phone.play(1);
        int[][] cells = new int[popped][];
        // The colour-2 cell at (0, 0) survives the pop, so the board is never emptied and the
        // level never counts as cleared.
        cells[0] = new int[] {0, 0, 2};
        for (int i = 1; i < popped; i++) {
            // Columns 3 onward hold popped - 1 colour-1 cells, and the shot adds the last one. For
            // popped = 6, five cells fill columns 3 to 7.
            cells[i] = new int[] {2 + i, 0, 1};
        }
        Phone.layout(board, cells);
        board.shotType = 1;
        Phone.fire();
        Phone.press(Phone.KEY_POUND);
        // 5 confirms YES in the quit menu and opens the best scores (screen 4). The next 5 goes
        // back to the menu (screen 2).
        Phone.press(Phone.KEY_5);
        Phone.waitForScreen(4);
        Phone.press(Phone.KEY_5);
        Phone.waitForScreen(2);
    }

    @Test
    public void theThreeBestAreKeptInOrder() {
        Phone.toMenu();
        playAndQuit(3);
        playAndQuit(6);
        playAndQuit(4);
        playAndQuit(5);
        Phone.press(Phone.KEY_8);
        Phone.press(Phone.KEY_5);
        Phone.waitForScreen(4);
        // Each game scores 5 * (popped - 2): 6, 5, 4 and 3 give 20, 15, 10 and 5, so the 5 is the
        // one that drops out.
        assertEquals(20, BubbleGameCanvas.highScores[0].score);
        assertEquals(15, BubbleGameCanvas.highScores[1].score);
        assertEquals(10, BubbleGameCanvas.highScores[2].score);
    }
}
