/*
 * Plays background music through one shared MMAPI Player: tracks 3 to 8 are segments of a single
 * combined MIDI resource, chosen by seeking, while any other track number loads its own MIDI file.
 * playTrack starts a track, stopPlayback halts it, and updatePlayback must be called repeatedly to
 * stop a segment once it has run its length or to swap a finished separate track back for the
 * combined music. All methods share the static player, currentTrack and the two timing tables, and
 * swallow media exceptions.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundManager {
    public static int currentTrack;
    private static boolean muted;
    public static Player player;
    /**
     * Play length of each segment in microseconds, indexed by track minus 3; track 4 plays
     * 2500000, which is 2.5 seconds.
     */
    public static long[] loopLengths;
    /**
     * Start offset of each segment in the combined file, in microseconds, indexed by track minus
     * 3; loadMusic replaces the last entry.
     */
    public static long[] trackStarts;
    public static InputStream trackStream;
    
    /**
     * True means muted: playTrack returns early, and the menus show "SOUND OFF".
     */
    public static boolean isMuted() {
        return SoundManager.muted;
    }
    /**
     * Muting stops the current track at once; unmuting starts nothing until the next playTrack.
     */
    public static void setMuted(final boolean muted) {
        SoundManager.muted = muted;
        if (isMuted()) {
            stopPlayback();
        }
    }
    public static void toggleSound() {
        setMuted(!isMuted());
    }
    /**
     * Replaces the player with a freshly prefetched one on the combined file, so that later
     * segment seeks have something to seek in; it must have run before any of tracks 3 to 8 can
     * play.
     */
    public static void loadMusic() {
        if (SoundManager.player != null) {
            try {
                SoundManager.player.deallocate();
                SoundManager.player.close();
                SoundManager.player = null;
            }
            catch (Exception ex) {}
        }
        try {
            SoundManager.trackStream = "a".getClass().getResourceAsStream("/Sounds/SoundIG.mid");
            SoundManager.player = Manager.createPlayer(SoundManager.trackStream, "audio/midi");
            SoundManager.player.prefetch();
            SoundManager.trackStream = null;
        }
        catch (Exception ex2) {}
        // Track 8 starts 350000 microseconds before the file's end; with its 330000 loop length it
        // stops 20000 microseconds short of the end.
        SoundManager.trackStarts[5] = SoundManager.player.getDuration() - 350000L;
    }
    public static void playTrack(final int currentTrack) {
        if (isMuted()) {
            return;
        }
        try {
            if (currentTrack > 2 && currentTrack < 9) {
                // A separate track is closed and the main music reloaded even when it has already
                // stopped by itself at its end.
                if (SoundManager.player.getState() == Player.STARTED || SoundManager.currentTrack < 3 || SoundManager.currentTrack > 8) {
                    stopPlayback();
                }
                // Segments seek instead of reloading: track 4 seeks to trackStarts[1], 2 seconds
                // in.
                SoundManager.player.setMediaTime(SoundManager.trackStarts[currentTrack - 3]);
                SoundManager.player.start();
                SoundManager.currentTrack = currentTrack;
            }
            else {
                if (SoundManager.player != null) {
                    SoundManager.player.deallocate();
                    SoundManager.player.close();
                    SoundManager.player = null;
                }
                SoundManager.trackStream = "a".getClass().getResourceAsStream(new StringBuffer().append("/Sounds/").append(currentTrack).append(".mid").toString());
                SoundManager.player = Manager.createPlayer(SoundManager.trackStream, "audio/midi");
                SoundManager.player.prefetch();
                SoundManager.trackStream = null;
                SoundManager.player.start();
                SoundManager.currentTrack = currentTrack;
            }
        }
        catch (MediaException ex) {}
        catch (Exception ex2) {}
    }
    public static void updatePlayback() {
        try {
            if (SoundManager.currentTrack > 2 && SoundManager.currentTrack < 9) {
                // Elapsed time is media time minus the segment start: track 4 stops once media
                // time passes 2000000 + 2500000 = 4500000.
                if (SoundManager.player.getState() == Player.STARTED && SoundManager.player.getMediaTime() - SoundManager.trackStarts[SoundManager.currentTrack - 3] > SoundManager.loopLengths[SoundManager.currentTrack - 3]) {
                    SoundManager.player.stop();
                }
            }
            else if (SoundManager.player.getState() == Player.STARTED && SoundManager.player.getMediaTime() >= SoundManager.player.getDuration() - 100L) {
                SoundManager.player.stop();
                SoundManager.player.deallocate();
                SoundManager.player.close();
                SoundManager.player = null;
                loadMusic();
            }
        }
        catch (Exception ex) {}
    }
    public static void stopPlayback() {
        try {
            // A segment only pauses, which keeps the combined player loaded for the next seek.
            if (SoundManager.currentTrack > 2 && SoundManager.currentTrack < 9) {
                SoundManager.player.stop();
            }
            else {
                SoundManager.player.stop();
                SoundManager.player.deallocate();
                SoundManager.player.close();
                SoundManager.player = null;
                System.gc();
                loadMusic();
            }
        }
        catch (Exception ex) {}
    }
    
    static {
        // -1 lies outside 3 to 8, so the starting state takes the separate-track branches.
        SoundManager.currentTrack = -1;
        SoundManager.muted = false;
        SoundManager.loopLengths = new long[] { 200000L, 2500000L, 200000L, 200000L, 200000L, 330000L };
        SoundManager.trackStarts = new long[] { 0L, 2000000L, 5000000L, 7700000L, 9700000L, 1000000L };
    }
}
