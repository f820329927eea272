// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: drawing with
// a manipulation such as the horizontal flip, 8192.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics
{
	public void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
