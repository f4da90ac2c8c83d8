// A plain stand-in for the Nokia UI API on MIDP 2.0, for compiling the 128x128 edition.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/** Extra drawing calls on top of a Graphics. */
public interface DirectGraphics
{
    /** Draws img turned or flipped: manipulation is 0, 90, 180 or 270 (counter-clockwise) or 8192 (flip left to right). */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    /** Draws w x h pixels from pixels, starting at offset, one row every scanlength; format 4444 is 16-bit ARGB. */
    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height,
        int manipulation, int format);
}
