/*
 * With the saved max level at 6, the level list shows a header and four rows and ends at level 6.
 * The back key returns to the menu. Holding 8 scrolls to the end, where the rows past level 6 are
 * blank, and holding 2 scrolls back to the top. 5 starts the level under the cursor. Holding 8 for
 * 12 frames moves past the last level, so the cursor rests on level 6.
 */
package com.fenvalix.space_bubble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelSelectTest {
    private static String[] labels() {
        return (String[]) Phone.field(Phone.currentScreen(), "labels");
    }

    @Test
    public void listsTheLevelsUpToTheSavedMaxAndStartsTheChosenOne() {
        Phone.toMenu();
        BubbleGameCanvas.saveMaxLevel(6);
        Phone.press(Phone.KEY_5);
        Phone.waitForScreen(5);
        assertArrayEquals(new String[] {"CHOOSE LEVEL", "LEVEL 1", "LEVEL 2", "LEVEL 3", "LEVEL 4"}, labels());
        Phone.press(Phone.KEY_BACK);
        Phone.waitForScreen(2);

        Phone.press(Phone.KEY_5);
        Phone.waitForScreen(5);
        // 12 frames of 8 are more than the six levels need, so the list stops with level 5 and
        // level 6 at the top and two blank rows.
        Phone.hold(Phone.KEY_8, 12);
        assertArrayEquals(new String[] {"CHOOSE LEVEL", "LEVEL 5", "LEVEL 6", "", ""}, labels());
        Phone.hold(Phone.KEY_2, 12);
        assertArrayEquals(new String[] {"CHOOSE LEVEL", "LEVEL 1", "LEVEL 2", "LEVEL 3", "LEVEL 4"}, labels());
        Phone.hold(Phone.KEY_8, 12);
        Phone.press(Phone.KEY_5);
        Phone.waitForScreen(6);
        assertEquals(6, BubbleGameCanvas.currentLevel);
    }
}
