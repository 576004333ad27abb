/*
 * Drives the static high-score table, ScoreEntry's stream format, the max-level store and the
 * stats store directly. Since highScores is static, the first test counts on the table starting
 * below 10, so that 10 falls off after four inserts.
 */
package com.fenvalix.space_bubble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoresTest {
    @BeforeClass
    public static void startThePhone() {
        // The record stores belong to the running MIDlet.
        Phone.start();
    }

    private static void assertScores(int[] scores, int[] levels) {
        for (int i = 0; i < 3; i++) {
            assertEquals("score " + i, scores[i], BubbleGameCanvas.highScores[i].score);
            assertEquals("level " + i, levels[i], BubbleGameCanvas.highScores[i].level);
        }
    }

    @Test
    public void highScoresStayInOrderTiesKeepTheirPlaceAndLowScoresDrop() throws Exception {
        BubbleGameCanvas.insertHighScore(30, 3);
        BubbleGameCanvas.insertHighScore(50, 5);
        BubbleGameCanvas.insertHighScore(10, 1);
        BubbleGameCanvas.insertHighScore(40, 4);
        assertScores(new int[] {50, 40, 30}, new int[] {5, 4, 3});
        // A tie goes below the equal score already there, so 40 at level 9 sits after 40 at level
        // 4 and pushes 30 out.
        BubbleGameCanvas.insertHighScore(40, 9);
        assertScores(new int[] {50, 40, 40}, new int[] {5, 4, 9});
        // A second 40 only ties the last entry and is not added, and 5 is too low to get in.
        BubbleGameCanvas.insertHighScore(40, 8);
        BubbleGameCanvas.insertHighScore(5, 7);
        assertScores(new int[] {50, 40, 40}, new int[] {5, 4, 9});

        BubbleGameCanvas.saveHighScores();
        BubbleGameCanvas.insertHighScore(99, 2);
        // Loading replaces the table in memory, so the 99 inserted after the save disappears.
        BubbleGameCanvas.loadHighScores();
        assertScores(new int[] {50, 40, 40}, new int[] {5, 4, 9});
    }

    @Test
    public void aScoreEntryRoundTripsAndPrintsPadded() throws Exception {
        ScoreEntry entry = new ScoreEntry();
        entry.score = 1234;
        entry.level = 7;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        entry.writeTo(new DataOutputStream(bytes));
        ScoreEntry read = new ScoreEntry();
        read.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // toString pads the score to six digits and the level to four, with a comma between them.
        assertEquals("001234,0007", read.toString());
    }

    @Test
    public void theMaxLevelIsWrittenOnlyAboveTheOneInMemory() {
        BubbleGameCanvas.maxLevel = 1;
        // With 1 in memory, 8 is above it and is written to the store.
        BubbleGameCanvas.saveMaxLevel(8);
        BubbleGameCanvas.maxLevel = 8;
        // With 8 in memory, 3 is not above it and is not written, so the store keeps 8.
        BubbleGameCanvas.saveMaxLevel(3);
        assertEquals(8, BubbleGameCanvas.loadMaxLevel());
    }

    @Test
    public void statsRoundTrip() {
        // Three longs go in and the same three must come back in the same order.
        BubbleGameCanvas.saveStats(new long[] {7, 11, 13});
        assertArrayEquals(new long[] {7, 11, 13}, BubbleGameCanvas.loadStats());
    }
}
