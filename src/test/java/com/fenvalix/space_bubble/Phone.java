package com.fenvalix.space_bubble;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts GameMidlet in MicroEmulator's headless host, as the phone starts it, and
 * presses its keys. Frames come from the MIDlet's own timer.
 */
final class Phone {
    static final int KEY_0 = 48, KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56;
    static final int KEY_STAR = 42, KEY_POUND = 35, KEY_BACK = -22;

    private Phone() {
    }

    static void start() {
        Headless.main(new String[] {"--quiet", "--rms", "memory", "--appclassloader", "system", GameMidlet.class.getName()});
        waitFor("the first frame", () -> GameMidlet.instance != null && BubbleGameCanvas.frameCount > 0);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(1);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void frames(int count) {
        int target = BubbleGameCanvas.frameCount + count;
        waitFor(count + " frames", () -> BubbleGameCanvas.frameCount >= target);
    }

    /** The id of the screen on show: 0 credits, 1 title, 2 menu, ... 9 game finished. */
    static int screen() {
        return BubbleGameCanvas.getPreviousState(GameMidlet.instance.screen);
    }

    static void waitForScreen(int id) {
        waitFor("screen " + id, () -> screen() == id && field(GameMidlet.instance.screen, "nextState").equals(-1));
        // The frame that made it current runs its onShow before the next frame.
        frames(1);
    }

    /** Presses the key, lets one frame read it, then lets it go. */
    static void press(int keyCode) {
        hold(keyCode, 1);
    }

    /** Holds the key for the given number of frames after the game has seen it. */
    static void hold(int keyCode, int count) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        waitFor("the key to be seen", () -> BubbleGameCanvas.currentKey != 0);
        frames(count);
        display.keyReleased(keyCode);
        waitFor("the key to be let go", () -> BubbleGameCanvas.currentKey == 0);
    }

    /** From the start to the menu: the credits and the title end on 5. */
    static void toMenu() {
        start();
        press(KEY_5);
        waitForScreen(1);
        press(KEY_5);
        waitForScreen(2);
    }

    /** From the menu: PLAY, level 1 or the saved max level, then waits until the gun can fire. */
    static Board play(int level) {
        press(KEY_5);
        waitForScreen(5);
        if (level > 1) {
            // The list stops at the saved max level, which the caller has made this one.
            hold(KEY_8, level + 3);
        }
        press(KEY_5);
        waitForScreen(6);
        waitForPhase(100);
        return board();
    }

    /** Clears the board with one shot: the level-clear or game-finished screen follows. */
    static void clearLevel(Board board) {
        layout(board, new int[][] {{3, 0, 1}, {4, 0, 1}});
        board.shotType = 1;
        fire();
    }

    /** From the start: clears level 1, then 5 on the level-clear screen plays level 2. */
    static Board toLevelTwo() {
        toMenu();
        clearLevel(play(1));
        waitForScreen(7);
        press(KEY_5);
        waitForPhase(100);
        return board();
    }

    /** The game screen's phase, or -1 while another screen is on show. */
    static int phase() {
        Object current = currentScreen();
        return current == null || screen() != 6 ? -1 : ((Integer) field(current, "phase")).intValue();
    }

    /**
     * From the menu's first row: QUIT, then waits until the host has ended the MIDlet: its context
     * goes once destroyApp has saved the sound option and called notifyDestroyed.
     */
    static void quitFromMenu() {
        for (int i = 1; i < 4; i++) {
            press(KEY_8);
        }
        // No frame runs once the MIDlet has ended, so the key is not let go.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(KEY_5);
        waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(GameMidlet.instance) == null);
    }

    static void waitForPhase(int phase) {
        waitFor("phase " + phase, () -> phase() == phase);
    }

    /** Fires and waits until the shot has stuck and its pops and falls are over. */
    static void fire() {
        press(KEY_5);
        waitFor("the shot to resolve", () -> screen() != 6 || phase() == 100 || phase() == 103);
    }

    /** Empties the grid, then puts cells given as {column, row, value}. */
    static void layout(Board board, int[][] cells) {
        for (int i = 0; i < 88; i++) {
            board.cells[i] = 0;
            board.cellFlags[i] = 0;
        }
        for (int[] cell : cells) {
            board.cells[cell[0] + cell[1] * 8] = cell[2];
            board.cellFlags[cell[0] + cell[1] * 8] = 64;
        }
        BubbleGameCanvas.redrawRequired = true;
    }

    static int cell(Board board, int column, int row) {
        return board.cells[column + row * 8];
    }

    static Object currentScreen() {
        return field(GameMidlet.instance.screen, "currentState");
    }

    static Board board() {
        return (Board) field(currentScreen(), "board");
    }

    static Object field(Object owner, String name) {
        try {
            // A class as the owner reads one of its static fields.
            Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
