package com.fenvalix.space_bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpecialCellsTest {
    @Test
    public void eachSpecialCellDoesItsOwnThingWhenTheShotLandsBesideIt() {
        Phone.toMenu();
        Board board = Phone.play(1);

        // 64 pops itself and every planet around it, the shot included.
        Phone.layout(board, new int[][] {{2, 0, 2}, {3, 0, 64}, {4, 0, 3}, {7, 0, 4}});
        board.shotType = 5;
        Phone.fire();
        assertEquals(1, board.countCells());
        assertEquals(4, Phone.cell(board, 7, 0));

        // 65 turns the aim guide on for three shots.
        Phone.layout(board, new int[][] {{3, 0, 65}, {4, 0, 2}, {7, 0, 4}});
        board.guideShots = 0;
        board.shotType = 3;
        Phone.fire();
        assertEquals(0, Phone.cell(board, 3, 0));
        assertEquals(3, board.guideShots);

        // 66 pops every planet of the shot's colour.
        Phone.layout(board, new int[][] {{0, 0, 1}, {3, 0, 66}, {4, 0, 2}, {7, 0, 1}, {6, 1, 1}});
        board.shotType = 1;
        Phone.fire();
        assertEquals(1, board.countCells());
        assertEquals(2, Phone.cell(board, 4, 0));

        // 67 makes the next shot pierce: it takes a planet and does not stick.
        Phone.layout(board, new int[][] {{3, 0, 67}, {4, 0, 2}, {0, 0, 5}, {7, 0, 5}});
        board.shotType = 3;
        Phone.fire();
        assertEquals(67, board.shotType);
        int before = board.countCells();
        Phone.fire();
        assertTrue(board.countCells() < before);
        for (int i = 0; i < 88; i++) {
            assertTrue(board.cells[i] != 67);
        }
    }
}
