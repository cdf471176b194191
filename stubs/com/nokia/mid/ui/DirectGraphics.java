// Stand-in for the Nokia UI API's DirectGraphics interface, with the members that the game calls.
// DirectUtils.getDirectGraphics hands out the implementation.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

  int FLIP_HORIZONTAL = 0x2000;
  int FLIP_VERTICAL = 0x4000;
  int TYPE_USHORT_4444_ARGB = 4444;

  void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
      int argbColor);

  void drawImage(Image img, int x, int y, int anchor, int manipulation);

  void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height,
      int format);

  void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
      int width, int height, int manipulation, int format);
}
