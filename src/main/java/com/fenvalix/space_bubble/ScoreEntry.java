/*
 * Holds one score and level, stored as two longs each and read back truncated to int. toString
 * zero-pads them to six and four digits, so score 1234 and level 7 give 001234,0007.
 */
package com.fenvalix.space_bubble;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ScoreEntry {
  public int score = 0;
  public int level = 0;
  
  public void readFrom(DataInputStream dis) throws IOException {
      score = (int)dis.readLong();
      level = (int)dis.readLong();
  }

  public void writeTo(DataOutputStream dos) throws IOException {
      dos.writeLong(score);
      dos.writeLong(level);
  }
  
  public String toString() {
    String ret = "";
    int i = Integer.toString(score).length();
    while (i < 6) {
      ret += "0";
      i++;
    }
    ret += score +",";
    
    i = Integer.toString(level).length();
    while (i < 4) {
      ret += "0";
      i++;
    }
    ret += level;
    return ret;
  }
}
