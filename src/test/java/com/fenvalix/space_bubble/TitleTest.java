/*
 * Key 5 reaches screen 1 before frame forty; 0 then leaves it there, and star opens screen 2.
 */
package com.fenvalix.space_bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest {
    @Test
    public void fiveEndsTheCreditsAndAnyKeyButZeroOpensTheMenu() {
        Phone.start();
        Phone.press(Phone.KEY_5);
        Phone.waitForScreen(1);
        assertTrue(BubbleGameCanvas.frameCount < 40);

        Phone.press(Phone.KEY_0);
        // Three frames pass before checking, so any reaction to 0 would have shown.
        Phone.frames(3);
        assertEquals(1, Phone.screen());

        Phone.press(Phone.KEY_STAR);
        Phone.waitForScreen(2);
    }
}
