/*
 * Renders text from one glyph strip image, using metrics read from a binary font resource: a
 * header of height, space width and first and last character codes, then one width byte and one
 * big-endian short strip offset per character. drawText walks the string, clips the Graphics to
 * each glyph's cell and draws the whole strip shifted so that glyph falls at the pen. measureWidth
 * adds up the same advances without drawing. If loading fails, a message is printed and the fields
 * keep their defaults.
 */
package com.fenvalix.space_bubble;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
  private Image glyphImage;
  private byte[] widths;
  private int firstChar;
  private int height;
  private int lastChar;
  private short[] offsets;
  private int spaceWidth;
  
  public BitmapFont(final String imagePath, final String fontFilename) {
    
    DataInputStream is = new DataInputStream(getClass().getResourceAsStream(fontFilename));
    
    try {
      // Each header byte is masked with 0xFF so values 128 to 255 read as unsigned; the table
      // length is lastChar - firstChar + 1, so codes 32 and 126 give 95 entries.
      height = is.readByte() & 0xFF;
      spaceWidth = is.readByte() & 0xFF;
      firstChar = is.readByte() & 0xFF;
      lastChar = is.readByte() & 0xFF;
      int len = lastChar - firstChar + 1;
      widths = new byte[len];
      for (int i = 0; i < len; i++) {
        widths[i] = is.readByte();
      }
      offsets = new short[len];
      for (int i = 0; i < len; i++) {
        offsets[i] = is.readShort();
      }
      
      glyphImage = Image.createImage(imagePath);
    } catch (Exception e) {
      System.out.println("Cannot load font file " + fontFilename);
    }
    try {
      is.close();
    } catch (Exception e) {
    }
  }
  
  public void drawText(Graphics g, String text, int x, int y, Rect clip) {
    int from, width, penX = x;
    for (int i = 0, len = text.length(); i < len; i++) {
      char c = text.charAt(i);
      if (c == ' ') {
        penX += spaceWidth;
      } else {
        // Characters outside firstChar..lastChar draw nothing and add no advance, and measureWidth
        // skips them the same way, so the two agree.
        if (c >= firstChar && c <= lastChar) {
          int glyphId = c - firstChar;
          int xAdvance = widths[glyphId];
          int glyphX = offsets[glyphId];
          
          if (clip != null) {
            // Example: penX 10, advance 8, clip x 12 and width 20 give from 12 and width min(6,
            // 20) = 6, showing only the glyph's right part.
            from = Math.max(penX, clip.x);
            
            if (from == penX) { // the glyph starts inside the clip
              width = Math.min(xAdvance, (clip.x + clip.width) - penX);
            } else { // the clip's left edge cuts the glyph
              width = Math.max(0, Math.min(xAdvance - (from - penX), (clip.x + clip.width) - from));
            }
          } else {
            from = penX;
            width = xAdvance;
          }
          g.setClip(from, y, width, height);
          // Shifts the strip left by the glyph's offset so its column lands at penX. The
          // Graphics clip is left set to the last glyph.
          g.drawImage(glyphImage, penX - glyphX, y, Graphics.LEFT | Graphics.TOP);
          
          penX += xAdvance;
        }
      }
    }
  }
  
  public int measureWidth(String text) {
    int length = 0;
    for (int i = 0, len = text.length(); i < len; i++) {
      char c = text.charAt(i);
      if (c == ' ') {
        length += spaceWidth;
      } else {
        if (c >= firstChar && c <= lastChar) {
          length += widths[c - firstChar];
        }
      }
    }
    return length;
  }
  
  public int getHeight() {
    return height;
  }
}
