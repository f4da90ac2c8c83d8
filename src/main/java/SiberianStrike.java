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
    public static GameState canvas = null;
    /**
     * True when the handset lacks the Nokia UI image extensions. Nothing sets it; only GameScreen
     * reads it.
     */
    public static boolean noNokiaUi;

    public SiberianStrike()
    {
        instance = this;
    }

    public void startApp()
    {
        if (canvas == null)
        {
            canvas = new GameState();
        }

        Display.getDisplay(this).setCurrent(canvas);
        Thread thread = new Thread(canvas);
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
