/*
 * Bounces a 34-pixel animated sprite around a rectangle. The image and the arena are static, so
 * all Bubbles share them and release clears them for every instance. update steps the animation,
 * moves by dx and dy, then uses collisionMask to snap to any crossed edge, reverse that velocity
 * and flip the animation direction.
 */
package com.fenvalix.space_bubble;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bubble {
  private static Rect arena = null;
  private static Image image = null;
  private boolean movingForward = true;
  private int x = 0;
  private int y = 0;
  private int frame = 0;
  
  private int dx = 2;
  private int dy = 2;
  
  
  private PseudoRandom rng;
  
  public Bubble(Rect bounds) {
    try {
    image = Image.createImage("/res/perso.png");
    } catch (Exception e) {
      
    }
    rng = PseudoRandom.shared;
    
    arena = bounds;
    
    // Starts in the middle half: with width 200, x is bounds.x + 50 plus a value from 0 to 99.
    x = bounds.x + (bounds.width >> 2) + rng.nextShort(bounds.width >> 1);
    y = bounds.y + (bounds.height >> 2) + rng.nextShort(bounds.height >> 1);
  }
  
  /**
   * Sets bit 1, 2, 4 or 8 when the 34-pixel box straddles the left, top, right or bottom edge; a
   * box lying wholly past an edge sets no bit.
   */
  protected static int collisionMask(int x, int y) {
    int mask = 0;
    if (x < arena.x && (x + 34) > arena.x) mask |= 1;
    if (y < arena.y && (y + 34) > arena.y) mask |= 2;
    if (x < (arena.x + arena.width) && (x + 34) > (arena.x + arena.width)) mask |= 4;
    if (y < (arena.y + arena.height) && (y + 34) > (arena.y + arena.height)) mask |= 8;
    return mask;
  }
  
  public void update() {
    int col = 0;
    
    if (movingForward) {
      // Forward, frame runs 0 to 31 and wraps to 0; backward, reaching -1 wraps to 30. Each image
      // row shows for two updates.
      if (++frame >> 1 > 15) {
        frame = 0;
      }
    } else {
      if (--frame >> 1 < 0) {
        frame = 30;
      }
    }
    x += dx;
    y += dy;
    col = collisionMask(x, y);
    if (col > 0) {
      movingForward = !movingForward;
      if ((col & 1) != 0) {
        x = arena.x;
        dx = -dx;
      }
      if ((col & 2) != 0) {
        y = arena.y;
        dy = -dy;
      }
      if ((col & 4) != 0) {
        x = (arena.x + arena.width) - 34;
        dx = -dx;
      }
      if ((col & 8) != 0) {
        y = (arena.y + arena.height) - 34;
        dy = -dy;
      }
    }
  }
  
  public void paint(Graphics g) {
    g.setClip(x, y, 34, 34);
    g.drawImage(image, x, y - ((frame >> 1) * 34), Graphics.LEFT | Graphics.TOP);
  }
  
  public void release() {
    image = null;
    frame = 0;
    arena = null;
  }
}
