package com.fenvalix.space_bubble;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvalix.space_bubble.mobiles.canvas.Music;

import org.junit.Test;

public class SoundTest {
    @Test
    public void zeroTurnsMusicOffAndOnAndTheChoiceIsReadAtTheNextStart() {
        Phone.toMenu();
        // Each press is held for several frames, as a thumb holds it; each toggles once.
        Phone.hold(Phone.KEY_0, 2);
        assertFalse(Music.musicEnabled);
        Phone.hold(Phone.KEY_0, 3);
        assertTrue(Music.musicEnabled);
        Phone.hold(Phone.KEY_0, 4);
        assertFalse(Music.musicEnabled);

        Phone.quitFromMenu();

        // The next start builds the canvas again, which reads the option back.
        Music.musicEnabled = true;
        new BubbleGameCanvas();
        assertFalse(Music.musicEnabled);
    }
}
