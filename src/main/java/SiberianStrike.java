/*
 * Serves as the MIDlet entry point. startApp builds the single GameState screen only once, but on
 * every call it shows that screen and starts a new thread running it. destroyApp clears the
 * display and exits.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SiberianStrike extends MIDlet
{
    public static SiberianStrike instance;
    public static GameState gameScreen = null;
    /** Set when the handset lacks the Nokia UI image extensions; read only by GameScreen. */
    public static boolean started;

    public SiberianStrike()
    {
        instance = this;
    }

    public void startApp()
    {
        if (gameScreen == null)
        {
            gameScreen = new GameState();
        }

        Display.getDisplay(this).setCurrent(gameScreen);
        Thread thread = new Thread(gameScreen);
        thread.start();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean flag)
    {
        Display.getDisplay(this).setCurrent(null);
        this.notifyDestroyed();
    }
}
