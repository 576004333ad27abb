/*
 * Quits a game on level 2 so that the score and the max level are written to the record stores. It
 * then empties the in-memory table and builds a new BubbleGameCanvas, whose constructor must read
 * both stores back.
 */
package com.fenvalix.space_bubble;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecordStoreTest {
    @Test
    public void scoresAndMaxLevelWrittenByOneRunAreReadByTheNext() {
        Phone.toLevelTwo();
        Phone.press(Phone.KEY_POUND);
        Phone.press(Phone.KEY_5);
        Phone.waitForScreen(4);
        int score = BubbleGameCanvas.gameScore;

        // The next run starts from empty memory and reads the stores.
        for (int i = 0; i < 3; i++) {
            // Fresh ScoreEntry objects stand for the empty table that a new run starts with, so
            // the later asserts can only pass if the store was read.
            BubbleGameCanvas.highScores[i] = new ScoreEntry();
        }
        new BubbleGameCanvas();
        assertEquals(score, BubbleGameCanvas.highScores[0].score);
        assertEquals(2, BubbleGameCanvas.highScores[0].level);
        assertEquals(2, BubbleGameCanvas.loadMaxLevel());
    }
}
