/*
 * Keeps a static table of up to 32 realized MIDI players addressed by integer handles. loadMusic
 * builds a player from a resource and registers it. playMusic stops everything, then starts one
 * handle with a loop count. stopAll deallocates every player in both tables. musicEnabled gates
 * playMusic, which ignores the -1 handle of a failed load.
 */
package com.fenvalix.space_bubble.mobiles.canvas;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Music
{
  protected static Player[] midiPlayers = new Player[32];
  protected static int loadedCount = 0;
  
  protected static Player[]  players = new Player[32];
  protected static int playerCount = 0;
  
  public static boolean musicEnabled = true;
  
  public static int loadMusic(final String filename) {
    Player player;
    try {
      player = Manager.createPlayer(midiPlayers.getClass().getResourceAsStream(filename), "audio/midi");
      player.realize();
      
      // A -1 handle means the table is full, so the new player is closed and -1 returned; any
      // exception also yields -1.
      int handle = registerPlayer(player);
      if (handle == -1)
        player.close();
      return handle;
    } catch (Exception e) {
      System.err.println("loadMusic: " +e.getMessage());
    }
    return -1;
  }
  
  public static void preload(int i) {
    if (i != -1
        && musicEnabled) {

    }
  }

  public static void playMusic(int i, int loop) {
    if (musicEnabled
        && i != -1) {
      try {
        // Deallocating a started player also stops it, so only the requested track plays
        // afterwards.
        stopAll();
        Player player = players[i];
        player.setLoopCount(loop);
        player.start();
      } catch (Exception e) {
        System.err.println("playMusic: " +e.getMessage());
      }
    }
  }
  
  public static void release(int i) {
    stopAll();
  }
  
  public static void stopAll() {
    try {
    for (int i=0; i<loadedCount; i++) {
      if (midiPlayers[i] != null) {
        midiPlayers[i].deallocate();
      }
    }
    for (int i=0; i<playerCount; i++) {
      if (players[i] != null) {
        players[i].deallocate();
      }
    }
    } catch (Exception e) {
      System.err.println("stopMusic: " +e.getMessage());
    }
  }
  
  public static boolean isPlaying(int i) {
    return isAnyPlaying();
  }

  public static boolean isAnyPlaying() {
    for (int i=0; i<playerCount; i++) {
      if (players[i] != null) {
        if (players[i].getState() == Player.STARTED)
          return true;
      }
    }
    return false;
  }
  
  public static void halt() {
    stopAll();
  }
  
  public static void reset() {}
  
  /**
   * Reuses the first empty slot below playerCount, else appends. With 3 players and slot 1 empty
   * it returns 1; with none empty it returns 3 and playerCount becomes 4.
   */
  protected static int registerPlayer(Player player) {
    for (int i=0; i<playerCount; i++) {
      if (players[i] == null) {
        players[i] = player;
        return i;
      }
    }
    if (playerCount >= players.length)
      return -1;
    players[playerCount] = player;
    return playerCount++;
  }
}
