/*
 * Star during play moves the game phase from 100 to 102. Across five host frames the screen's own
 * frameCounter does not move. Star again, or 5, brings back phase 100.
 */
package com.fenvalix.space_bubble;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
    private static int gameFrames() {
        return ((Integer) Phone.field(Phone.currentScreen(), "frameCounter")).intValue();
    }

    @Test
    public void starFreezesPlayAndStarOrFiveResumesIt() {
        Phone.toMenu();
        Phone.play(1);

        Phone.press(Phone.KEY_STAR);
        assertEquals(102, Phone.phase());
        int frozen = gameFrames();
        // Five host frames pass while the game's frameCounter must not move.
        Phone.frames(5);
        assertEquals(frozen, gameFrames());
        Phone.press(Phone.KEY_STAR);
        assertEquals(100, Phone.phase());

        // 5 closes the pause menu without firing.
        Phone.press(Phone.KEY_STAR);
        assertEquals(102, Phone.phase());
        Phone.press(Phone.KEY_5);
        // Three frames pass before the check, so that the 5 has been handled and has not left a
        // shot in flight.
        Phone.frames(3);
        assertEquals(100, Phone.phase());
    }
}
