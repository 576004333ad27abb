/*
 * Mutable rectangle of public int fields; set overwrites all four at once, so one instance can be
 * reused.
 */
package com.fenvalix.space_bubble;

public class Rect {
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;
	  
	public Rect() { }

	public Rect(int x, int y, int width, int height) {
	    this.x = x;
	    this.y = y;
	    this.width = width;
	    this.height = height;
	}
	  
	public void set(int x, int y, int width, int height) {
	    this.x = x;
	    this.y = y;
	    this.width = width;
	    this.height = height;
	}
}
