package com.fenvalix.space_bubble.mobiles.canvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class GameScreen extends GameCanvas  {
  
  public GameScreen() {
    // False keeps key events delivered to the canvas.
    super(false);
    setFullScreenMode(true);
  }
  
  public void refresh() {
    repaint();
  }
  
  protected abstract void renderFrame(Graphics g);
  
  // called by repaint() method
  public void paint(Graphics g) {
    // Draws into the off-screen buffer, then GameCanvas.paint copies it to the display.
    renderFrame(getGraphics());
    super.paint(g);
  }
}
