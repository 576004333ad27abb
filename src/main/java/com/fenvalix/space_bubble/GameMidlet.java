/*
 * Runs the game's MIDlet lifecycle. The constructor builds the canvas and publishes the instance.
 * startApp shows the canvas on the first start or resets music on resume, then drives
 * screen.refresh every 66 ms from a Timer. pauseApp stops the timer and music, and destroyApp
 * saves the sound option before exiting.
 */
package com.fenvalix.space_bubble;

import com.fenvalix.space_bubble.mobiles.canvas.Music;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

    public static GameMidlet instance = null;
    private Timer timer;
    private Display display;
    public BubbleGameCanvas screen;
    private long timestamp = 0L;
    private boolean paused = false;
    private boolean destroyed = false;

    public GameMidlet() 
    {
        instance = this;
        screen = new BubbleGameCanvas();
    }

    public void startApp() 
    {
        // pauseApp lowers the priority to the minimum.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        if(!paused)
        {
	    display = Display.getDisplay(this);
	    display.setCurrent(screen);
        } else {
	    // Reset music when resuming
	    Music.reset();
	    paused = false;
        }
        // A cancelled Timer takes no new tasks, so each start makes a fresh one; the first tick
        // runs at once.
        timer = new Timer();
        timer.schedule(new TimerTask() {
	    public void run()
	    {
		tick();
	    }
        }, 0, 66);
    }

    public void tick() 
    {
        // An exception escaping run() would end the Timer's thread and every later tick, so it is
        // swallowed here.
        try
        {
	    if(!destroyed && !paused)
	    {
		screen.refresh();
	    }
        }
        catch(Exception exception)
        {
        }
        Thread.yield();
    }

    public void pauseApp() 
    {
        // The next start schedules a new Timer, so this one stops here.
        timer.cancel();
        paused = true;
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        Music.halt();
    }

    public void destroyApp(boolean unconditional)
    {
        if(instance != null)
        {
	    destroyed = true;
	    timer.cancel();
	    BubbleGameCanvas.saveSoundOption();
	    Music.stopAll();
	    System.gc();
        }
        notifyDestroyed();
    }
}
