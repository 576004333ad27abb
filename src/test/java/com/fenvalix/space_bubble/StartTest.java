/*
 * Starts the game without input and checks it opens on screen 0, reaching screen 1 only after
 * forty or more frames.
 */
package com.fenvalix.space_bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void creditsGiveWayToTheTitleAfterFortyFrames() {
        Phone.start();
        assertEquals(0, Phone.screen());
        Phone.waitForScreen(1);
        assertTrue(BubbleGameCanvas.frameCount >= 40);
    }
}
