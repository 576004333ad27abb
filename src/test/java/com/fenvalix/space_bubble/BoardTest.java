/*
 * Drives Board directly rather than through the game loop: how levels load, matches and falls
 * after placeBubble, which colour comes next, and how a shot moves and bounces. Most tests replace
 * the grid with Phone.layout. The grid has 8 columns and 11 rows, 88 cells in all, and a cell's
 * index is column + row * 8.
 */
package com.fenvalix.space_bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class BoardTest {
    @BeforeClass
    public static void startThePhone() {
        // Board draws on BubbleScreens, whose images need the host's display.
        Phone.start();
    }

    /**
     * Starts from level 1, then clears every cell and writes only the given ones, so the level's
     * own layout plays no part.
     */
    private static Board board(int[][] cells) {
        Board board = new Board(1);
        Phone.layout(board, cells);
        return board;
    }

    @Test
    public void everyLevelLoadsWithRoomToPlayAndTheSpecialCellsComeEarly() {
        Set<Integer> early = new HashSet<Integer>();
        for (int level = 1; level <= 50; level++) {
            Board board = new Board(level);
            assertTrue("level " + level, board.countCells() > 0);
            assertTrue("level " + level, board.lowestRow() <= 6);
            for (int i = 0; i < 88; i++) {
                int value = board.cells[i];
                // A cell may hold 0 for empty, 1 to 6, or one of the special values 64 to 67, and
                // nothing else.
                assertTrue("level " + level + " cell " + i, value >= 0 && value <= 6 || value >= 64 && value <= 67);
                if (level <= 10 && value >= 64) {
                    early.add(value);
                }
            }
        }
        // All four special values have to turn up somewhere in levels 1 to 10.
        assertEquals(4, early.size());
    }

    @Test
    public void threeOfAColourPopAndWhatHungFromThemFalls() {
        // (2, 1) hangs from (3, 0) alone; (4, 1) also hangs from (5, 0), which stays.
        Board board = board(new int[][] {{3, 0, 1}, {4, 0, 1}, {5, 0, 3}, {2, 1, 2}, {4, 1, 2}});
        // A colour-1 shot at (3, 1) joins (3, 0) and (4, 0), making three.
        board.placeBubble(3, 1, 1);
        assertEquals(3, board.poppedCount);
        assertEquals(1, board.matchResult);
        // Index 10 is (2, 1). Bit 16 is set on it because it has lost the cell it hung from.
        assertEquals(16, board.cellFlags[2 + 8] & 16);
        // The mask 48 tests bits 16 and 32 together. (4, 1) is still held by (5, 0), so it must
        // have neither bit.
        assertEquals(0, board.cellFlags[4 + 8] & 48);
    }

    @Test
    public void aPopOnTheBottomRowDropsWhatHungThereAndKeepsTheRest() {
        // Column 0 hangs down to row 10; (6, 10) hung only from the three that pop.
        int[][] cells = new int[14][];
        for (int row = 0; row <= 10; row++) {
            cells[row] = new int[] {0, row, 1};
        }
        cells[11] = new int[] {5, 9, 2};
        cells[12] = new int[] {4, 10, 2};
        cells[13] = new int[] {6, 10, 3};
        Board board = board(cells);
        // The shot at (5, 10) joins (5, 9) and (4, 10), which are both colour 2.
        board.placeBubble(5, 10, 2);
        assertEquals(3, board.poppedCount);
        assertEquals(1, board.matchResult);
        // Index 86 is (6, 10), which is left with nothing to hang from.
        assertEquals(16, board.cellFlags[6 + 80] & 16);
        // Index 80 is (0, 10), the foot of column 0, which stays because the column reaches up to
        // row 0.
        assertEquals(0, board.cellFlags[80] & 16);
    }

    @Test
    public void planetsHangingByAPathThatGoesDownUpAndDownAgainStay() {
        // (7, 0) down to (6, 3), left to (4, 3), up to (4, 2), left to (2, 2), then down through
        // (1, 3) to (1, 5). The pop at the top left makes the board look for what falls.
        Board board = board(new int[][] {{7, 0, 1}, {6, 1, 1}, {7, 2, 1}, {6, 3, 1}, {5, 3, 1}, {4, 3, 1},
                {4, 2, 1}, {3, 2, 1}, {2, 2, 1}, {1, 3, 1}, {1, 4, 1}, {1, 5, 1}, {0, 0, 2}, {1, 0, 2}});
        // The shot makes three with (0, 0) and (1, 0). Yet matchResult stays 0, as it does when
        // nothing pops, while the tests where a cell falls expect 1.
        board.placeBubble(2, 0, 2);
        assertEquals(3, board.poppedCount);
        assertEquals(0, board.matchResult);
    }

    @Test
    public void aPairDoesNotPop() {
        Board board = board(new int[][] {{3, 0, 1}, {7, 0, 2}});
        board.placeBubble(3, 1, 1);
        assertEquals(0, board.poppedCount);
        assertEquals(0, board.matchResult);
        // The shot without a match still sticks at (3, 1) with its own colour.
        assertEquals(1, Phone.cell(board, 3, 1));
    }

    @Test
    public void groupsJoinAlongBothSideEdges() {
        // Each group joins a cell in the edge column to one in the next column over, first at the
        // right wall and then at the left.
        Board right = board(new int[][] {{7, 0, 1}, {6, 1, 1}});
        right.placeBubble(7, 2, 1);
        assertEquals(3, right.poppedCount);

        Board left = board(new int[][] {{0, 0, 1}, {0, 1, 1}});
        left.placeBubble(0, 2, 1);
        assertEquals(3, left.poppedCount);
    }

    @Test
    public void theNextColourIsOneStillOnTheGrid() {
        // Only one ordinary colour, 4, is left on the grid, and the special 64 is never picked.
        // Twenty draws check that this is not luck.
        Board board = board(new int[][] {{0, 0, 4}, {3, 0, 64}, {5, 0, 4}});
        for (int i = 0; i < 20; i++) {
            assertEquals(4, board.nextColor());
        }
    }

    @Test
    public void aShotStraightUpSnapsToTheCellItReachesAndLocateCellFindsItsRowAgain() {
        Board board = board(new int[][] {{3, 0, 1}, {4, 0, 1}});
        // The aim starts level with column 3 and pointing straight up, since aimDx is 0.
        board.aimX = 896;
        board.aimY = 2816;
        board.aimDx = 0;
        board.aimDy = -32767;
        // The loop stops on the frame where shotFired turns true, and gives up after 20 frames.
        for (int frame = 0; frame < 20 && !board.shotFired; frame++) {
            board.moveShot();
        }
        assertTrue(board.shotFired);
        assertEquals(3, board.column);
        assertEquals(1, board.row);
        // Feeding the stuck position back into locateCell must give the same row that the shot
        // snapped to.
        board.locateCell(board.aimX, board.aimY);
        assertEquals(1, board.row);
    }

    @Test
    public void aShotBouncesOffEitherWall() {
        Board board = board(new int[][] {});
        board.aimX = 100;
        board.aimY = 2000;
        board.aimDx = -20000;
        board.aimDy = -20000;
        // Moving left by 20000 from x 100 would go past 0, so x is held at 0 and aimDx changes
        // sign.
        board.moveShot();
        assertEquals(0, board.aimX);
        assertEquals(20000, board.aimDx);

        board.aimX = 1700;
        board.aimY = 2000;
        // aimDx is still +20000 from the first bounce, so the shot now heads right. It is held at
        // 1792, the right wall, and turned back.
        board.moveShot();
        assertEquals(1792, board.aimX);
        assertEquals(-20000, board.aimDx);
    }
}
