/*
 * Opens help, the third menu row, with 8, 8 and 5. Then checks the page limits: 4 on page 0 stays
 * there, three presses of 6 stop at page 2, and 4 steps back one page. Any other key, here 2,
 * returns to the menu. The page number is read from the screen's field.
 */
package com.fenvalix.space_bubble;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpTest {
    private static int page() {
        return ((Integer) Phone.field(Phone.currentScreen(), "page")).intValue();
    }

    @Test
    public void fourAndSixTurnThreePagesAndAnotherKeyGoesBack() {
        Phone.toMenu();
        Phone.press(Phone.KEY_8);
        Phone.press(Phone.KEY_8);
        Phone.press(Phone.KEY_5);
        Phone.waitForScreen(3);
        Phone.press(Phone.KEY_4);
        assertEquals(0, page());
        Phone.press(Phone.KEY_6);
        Phone.press(Phone.KEY_6);
        Phone.press(Phone.KEY_6);
        assertEquals(2, page());
        Phone.press(Phone.KEY_4);
        assertEquals(1, page());
        Phone.press(Phone.KEY_2);
        Phone.waitForScreen(2);
    }
}
