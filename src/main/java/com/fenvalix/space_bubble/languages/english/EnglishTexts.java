/*
 * English UI strings grouped by screen and read by position in each array. menuItems holds null at
 * index 0, so PLAY is at index 1; single-space entries such as those in helpTexts draw as blank
 * text.
 */
package com.fenvalix.space_bubble.languages.english;

public class EnglishTexts {
  public static final String[] menuItems  = {null, "PLAY", "SCORES", "HELP", "QUIT"};
  public static final String[] helpTexts  = {"HELP", "Center gun", " Rotate gun", "Fire", "Pause", "Quit", "Sound", "Next ball", "Put together", "3 planets.", " ", "Warning !", "A wall falls", "after 5 balls."};
  public static final String[] hudLabels  = {"SCORE", "LEVEL", " Press * : update", "LOADING"};
  public static final String[] scoresTitle= {"BEST SCORES"};
  public static final String[] winMessages= {"YOU WIN", "LEVEL CLEAR", "SCORE "};
  public static final String[] loseMessages={"YOU LOSE", "GAME", "OVER"};
  public static final String[] finishMessages={"WELL DONE", "GAME FINISHED", "SCORE"};
}
