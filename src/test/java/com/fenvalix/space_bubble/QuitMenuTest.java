/*
 * Pops three colour-1 cells, the two placed plus the shot, for a score of 5, while the colour-3
 * cell keeps the board from being emptied. In the pound-key quit menu, 6 then 5 chooses NO and
 * play goes on in phase 100. The menu then opens again on option 1. 6 and 4 move between options 2
 * and 1, and 5 on option 1 ends the game, recording 5 at level 1.
 */
package com.fenvalix.space_bubble;

import static org.junit.Assert.assertEquals;

import com.fenvalix.space_bubble.mobiles.canvas.BubbleScreens;

import org.junit.Test;

public class QuitMenuTest {
    @Test
    public void noGoesOnPlayingAndYesRecordsTheScore() {
        Phone.toMenu();
        Board board = Phone.play(1);
        Phone.layout(board, new int[][] {{3, 0, 1}, {4, 0, 1}, {7, 0, 3}});
        board.shotType = 1;
        Phone.fire();
        assertEquals(5, BubbleGameCanvas.gameScore);

        Phone.press(Phone.KEY_POUND);
        assertEquals(102, Phone.phase());
        // 6 moves the choice to option 2, and the 5 after it confirms that choice, which leaves
        // the game on screen 6.
        Phone.press(Phone.KEY_6);
        Phone.press(Phone.KEY_5);
        Phone.frames(3);
        assertEquals(6, Phone.screen());
        assertEquals(100, Phone.phase());

        // The menu opens again on the YES that 5 would confirm, whatever was chosen last time.
        Phone.press(Phone.KEY_POUND);
        // The quit menu opens on option 1 even though option 2 was chosen the time before.
        assertEquals(1, BubbleScreens.selectedOption);
        Phone.press(Phone.KEY_6);
        assertEquals(2, BubbleScreens.selectedOption);
        Phone.press(Phone.KEY_4);
        assertEquals(1, BubbleScreens.selectedOption);
        Phone.press(Phone.KEY_5);
        Phone.waitForScreen(4);
        assertEquals(5, BubbleGameCanvas.highScores[0].score);
        assertEquals(1, BubbleGameCanvas.highScores[0].level);
    }
}
