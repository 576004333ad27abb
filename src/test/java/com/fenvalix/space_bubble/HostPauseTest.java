/*
 * Counts frames in two-second windows before and after the host pauses and restarts the MIDlet
 * through MIDletBridge. No frame may run while it is paused. After the restart the rate must stay
 * under one and a half times the earlier rate, and the title screen (1) must still be on show.
 */
package com.fenvalix.space_bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HostPauseTest {
    private static int framesIn(long millis) {
        int start = BubbleGameCanvas.frameCount;
        Phone.sleep(millis);
        return BubbleGameCanvas.frameCount - start;
    }

    @Test
    public void playStopsWhilePausedAndResumesAtTheSameRate() throws Exception {
        Phone.start();
        Phone.waitForScreen(1);
        int before = framesIn(2000);

        MIDletBridge.getMIDletAccess().pauseApp();
        // The wait lets a frame that was already running finish before counting starts.
        Phone.sleep(200);
        assertEquals(0, framesIn(1000));

        MIDletBridge.getMIDletAccess().startApp();
        // One frame must run before the new count starts, which shows that play has picked up
        // again.
        Phone.frames(1);
        int after = framesIn(2000);
        assertTrue("before " + before + ", after " + after, after < before * 3 / 2);
        assertEquals(1, Phone.screen());
    }
}
