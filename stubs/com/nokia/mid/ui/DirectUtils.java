// Stand-in for the Nokia UI API's DirectUtils: its DirectGraphics hands the drawing on to the
// MIDP 2.0 Graphics that it wraps. Only the 4444 ARGB pixel format and the flips are supported,
// as those are all that the game uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.device.DisplayGraphics;

public class DirectUtils {

  public static DirectGraphics getDirectGraphics(final Graphics g) {
    return new DirectGraphics() {

      public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset,
          int nPoints, int argbColor) {
        // Only the part inside the clip is filled: a pixel belongs to the polygon when its centre
        // lies inside by the even-odd rule.
        int left = g.getClipX();
        int top = g.getClipY();
        int width = g.getClipWidth();
        int height = g.getClipHeight();
        if (width <= 0 || height <= 0) return;
        int[] argb = new int[width * height];
        for (int row = 0; row < height; ++row) {
          for (int col = 0; col < width; ++col) {
            if (inside(xPoints, xOffset, yPoints, yOffset, nPoints, left + col + 0.5,
                top + row + 0.5)) {
              argb[row * width + col] = argbColor;
            }
          }
        }
        drawARGB(argb, true, left, top, width, height);
      }

      public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform = Sprite.TRANS_NONE;
        boolean horizontal = (manipulation & FLIP_HORIZONTAL) != 0;
        boolean vertical = (manipulation & FLIP_VERTICAL) != 0;
        if (horizontal && vertical) transform = Sprite.TRANS_ROT180;
        else if (horizontal) transform = Sprite.TRANS_MIRROR;
        else if (vertical) transform = Sprite.TRANS_MIRROR_ROT180;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
      }

      public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width,
          int height, int format) {
        Image image = ((DisplayGraphics) g).getImage();
        int[] argb = new int[width * height];
        image.getRGB(argb, 0, width, x, y, width, height);
        for (int row = 0; row < height; ++row) {
          for (int col = 0; col < width; ++col) {
            int p = argb[row * width + col];
            pixels[offset + row * scanlength + col] = (short) (((p >>> 28) << 12)
                | (((p >> 20) & 0xf) << 8) | (((p >> 12) & 0xf) << 4) | ((p >> 4) & 0xf));
          }
        }
      }

      public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
          int x, int y, int width, int height, int manipulation, int format) {
        int[] argb = new int[width * height];
        for (int row = 0; row < height; ++row) {
          for (int col = 0; col < width; ++col) {
            int p = pixels[offset + row * scanlength + col];
            argb[row * width + col] = (((p >> 12) & 0xf) * 0x11 << 24)
                | (((p >> 8) & 0xf) * 0x11 << 16) | (((p >> 4) & 0xf) * 0x11 << 8)
                | ((p & 0xf) * 0x11);
          }
        }
        drawARGB(argb, transparency, x, y, width, height);
      }

      // MicroEmulator's drawRGB copies the pixels without blending them, so the alpha is
      // applied by drawing them as an image.
      private void drawARGB(int[] argb, boolean alpha, int x, int y, int width, int height) {
        g.drawImage(Image.createRGBImage(argb, width, height, alpha), x, y,
            Graphics.LEFT | Graphics.TOP);
      }
    };
  }

  static boolean inside(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
      double px, double py) {
    boolean in = false;
    for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
      double xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
      double xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
      if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) in = !in;
    }
    return in;
  }

  public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
    return Image.createImage(imageData, imageOffset, imageLength);
  }
}
