// A plain stand-in for the Nokia UI API on MIDP 2.0, for compiling the 128x128 edition.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/** A canvas that covers the whole screen. */
public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
