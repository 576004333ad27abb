/*
 * Base type for screens: subclasses supply getState, and the other hooks default to being enabled
 * and doing nothing.
 */
package com.fenvalix.space_bubble;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
	
	public abstract int getState();
	
	public boolean isEnabled() {
		return true;
	}
	
	public void onShow() {}
	public void onHide() {}
	
	public void paint(Graphics g) {}
}
