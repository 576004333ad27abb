package com.fenvalix.space_bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvalix.space_bubble.mobiles.canvas.BubbleScreens;

import org.junit.Test;

public class PlayTest {
    private static int gunAngle() {
        return ((Integer) Phone.field(Phone.currentScreen(), "gunAngle")).intValue();
    }

    private static int gunFrame() {
        return ((Integer) Phone.field(BubbleScreens.class, "gunFrame")).intValue();
    }

    @Test
    public void gunTurnsShotsStickMatchesPopHangingPlanetsFallAndTheWallDrops() {
        Phone.toMenu();
        Board board = Phone.play(1);

        Phone.press(Phone.KEY_4);
        assertTrue(gunAngle() < 1536);
        Phone.hold(Phone.KEY_2, 6);
        assertEquals(1536, gunAngle());
        // Turning toward 6 steps the gun through its 8 frames forward.
        int frame = gunFrame();
        Phone.press(Phone.KEY_6);
        assertTrue(gunAngle() > 1536);
        int steps = (gunFrame() - frame + 8) % 8;
        assertTrue("steps " + steps, steps > 0 && steps < 4);
        Phone.hold(Phone.KEY_2, 6);
        assertEquals(1536, gunAngle());

        // Straight up the shot sticks under (3, 0) and (4, 0): four of colour 1 pop, and the two
        // planets that hung from them fall.
        Phone.layout(board, new int[][] {{0, 0, 3}, {3, 0, 1}, {4, 0, 1}, {5, 0, 1}, {4, 1, 2}, {5, 1, 2}, {7, 0, 3}});
        board.shotType = 1;
        Phone.fire();
        assertEquals(5 * (4 - 2) + 5 * 2, BubbleGameCanvas.gameScore);
        assertEquals(2, board.countCells());

        // A shot that matches nothing sticks to the ceiling.
        board.shotType = 2;
        Phone.fire();
        assertEquals(3, board.countCells());
        assertEquals(1, board.lowestRow());

        for (int shot = 3; shot <= 5; shot++) {
            assertEquals(0, board.rowOffset);
            board.shotType = shot + 1;
            Phone.fire();
        }
        assertEquals(6, board.countCells());
        assertEquals(1, board.rowOffset);
    }
}
