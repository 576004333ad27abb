/*
 * Checks each menu row: row 1 opens level select (5), row 2 the best scores (4), and row 3 help
 * (3). 8 pressed past the last row must stay there. Then, with music off, quitting from row 4 must
 * save the sound option as 0 in the option store's first record and cancel the MIDlet's Timer.
 */
package com.fenvalix.space_bubble;

import static org.junit.Assert.assertEquals;

import com.fenvalix.space_bubble.mobiles.canvas.Music;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest {
    /**
     * Waits for the menu, moves down row - 1 times from the first row, confirms with 5, and waits
     * for the given screen.
     */
    private static void choose(int row, int screen) {
        Phone.waitForScreen(2);
        for (int i = 1; i < row; i++) {
            Phone.press(Phone.KEY_8);
        }
        Phone.press(Phone.KEY_5);
        Phone.waitForScreen(screen);
    }

    @Test
    public void rowsOpenTheirScreensAndQuitEndsTheMidletSavingTheSoundOption() throws Exception {
        Phone.toMenu();
        choose(1, 5);
        Phone.press(Phone.KEY_BACK);
        choose(2, 4);
        Phone.press(Phone.KEY_5);
        choose(3, 3);
        Phone.press(Phone.KEY_5);

        // 8 past the last row stays there; 2 moves back up.
        Phone.waitForScreen(2);
        // Five presses of 8 go past the fourth and last row. The 2 that follows lands on row 3,
        // which the 5 confirms as help.
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.KEY_8);
        }
        Phone.press(Phone.KEY_2);
        Phone.press(Phone.KEY_5);
        Phone.waitForScreen(3);
        Phone.press(Phone.KEY_5);

        // Music is turned off just before quitting, so the saved option byte must read 0.
        Music.musicEnabled = false;
        Phone.quitFromMenu();
        RecordStore store = RecordStore.openRecordStore("BubbleScoresoption", false);
        assertEquals(0, store.getRecord(1)[0]);
        store.closeRecordStore();

        // The MIDlet's timer has ended with it.
        Timer timer = (Timer) Phone.field(GameMidlet.instance, "timer");
        try {
            // java.util.Timer.schedule throws IllegalStateException once the timer has been
            // cancelled, so getting to the AssertionError means the timer is still live.
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 0);
            throw new AssertionError("the timer still runs");
        } catch (IllegalStateException expected) {
        }
    }
}
