/*
 * Clears level 1 with one shot and checks the score on the level-clear screen (7). Pressing 5
 * there must start level 2 with cells on the board.
 */
package com.fenvalix.space_bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelClearTest {
    @Test
    public void clearingTheBoardAddsTheTimeBonusAndFivePlaysTheNextLevel() {
        Phone.toMenu();
        Phone.clearLevel(Phone.play(1));
        Phone.waitForScreen(7);
        // 5 for the pop, then 500 less the frames the level took.
        assertTrue(BubbleGameCanvas.gameScore > 5 + 400);

        Phone.press(Phone.KEY_5);
        Phone.waitForScreen(6);
        Phone.waitForPhase(100);
        assertEquals(2, BubbleGameCanvas.currentLevel);
        assertTrue(Phone.board().countCells() > 0);
    }
}
