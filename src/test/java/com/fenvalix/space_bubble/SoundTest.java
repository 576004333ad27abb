package com.fenvalix.space_bubble;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvalix.space_bubble.mobiles.canvas.Music;

import org.junit.Test;

public class SoundTest {
    @Test
    public void zeroTurnsMusicOffAndOnAndTheChoiceIsReadAtTheNextStart() {
        Phone.toMenu();
        Phone.press(Phone.KEY_0);
        assertFalse(Music.musicEnabled);
        Phone.press(Phone.KEY_0);
        assertTrue(Music.musicEnabled);
        Phone.press(Phone.KEY_0);
        assertFalse(Music.musicEnabled);

        Phone.quitFromMenu();

        // The next start builds the canvas again, which reads the option back.
        Music.musicEnabled = true;
        new BubbleGameCanvas();
        assertFalse(Music.musicEnabled);
    }
}
