// A plain stand-in for the Nokia UI API on MIDP 2.0, for compiling the 128x128 edition.
package com.nokia.mid.sound;

/** A silent sound: nothing is played, and the sound is always stopped. */
public class Sound
{
    public Sound(byte[] data, int type)
    {
    }

    public void init(byte[] data, int type)
    {
    }

    public void play(int loop)
    {
    }

    public void stop()
    {
    }

    /** 1: stopped. */
    public int getState()
    {
        return 1;
    }
}
