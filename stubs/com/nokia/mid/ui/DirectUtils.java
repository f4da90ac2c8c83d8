// A plain stand-in for the Nokia UI API on MIDP 2.0, for compiling the 128x128 edition.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils
{
    /** A DirectGraphics that draws onto g. */
    public static DirectGraphics getDirectGraphics(Graphics g)
    {
        return new Drawer(g);
    }

    /** A mutable w x h image. MIDP 2.0 mutable images are opaque, so argb is not applied. */
    public static Image createImage(int w, int h, int argb)
    {
        return Image.createImage(w, h);
    }

    /** Decodes the image stored in data from offset, length bytes long. */
    public static Image createImage(byte[] data, int offset, int length)
    {
        return Image.createImage(data, offset, length);
    }

    private static class Drawer implements DirectGraphics
    {
        private final Graphics g;

        Drawer(Graphics g)
        {
            this.g = g;
        }

        public void drawImage(Image img, int x, int y, int anchor, int manipulation)
        {
            int transform = Sprite.TRANS_NONE;
            switch (manipulation)
            {
                case 90:
                    transform = Sprite.TRANS_ROT270;
                    break;
                case 180:
                    transform = Sprite.TRANS_ROT180;
                    break;
                case 270:
                    transform = Sprite.TRANS_ROT90;
                    break;
                case 8192:
                    transform = Sprite.TRANS_MIRROR;
                    break;
            }
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
        }

        /** Format 4444 and manipulation 0 only: each 4-bit channel n becomes n * 17. */
        public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height,
            int manipulation, int format)
        {
            int[] rgb = new int[width * height];
            for (int row = 0; row < height; row++)
            {
                for (int col = 0; col < width; col++)
                {
                    int p = pixels[offset + row * scanlength + col];
                    rgb[row * width + col] = ((p >> 12) & 15) * 0x11000000 | ((p >> 8) & 15) * 0x110000
                        | ((p >> 4) & 15) * 0x1100 | (p & 15) * 0x11;
                }
            }
            g.drawRGB(rgb, 0, width, x, y, width, height, transparency);
        }
    }
}
