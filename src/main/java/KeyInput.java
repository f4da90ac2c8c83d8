/*
 * Turns key events into a bitmask and samples it once per update, so callers can ask whether a key
 * went down this update or is held. Event callbacks set or clear bits in state at any time. update
 * copies state to lastState, records newly set bits in pressed, and keeps the previous snapshot in
 * olderState, so queries reflect the last update rather than live events. Each direction and fire
 * query accepts either one game-action bit or one digit-key bit.
 */
import javax.microedition.lcdui.Canvas;

public class KeyInput
{
    private static int state = 0;
    private static int lastState = 0;
    private static int olderState = 0;
    private static int pressed = 0;

    public static void pressKey(int keyCode)
    {
        state |= keyMask(keyCode);
    }

    /**
     * Repeated press or hold events only set bits that are already set, so auto-repeat has no
     * extra effect until update runs.
     */
    public static void holdKey(int keyCode)
    {
        state |= keyMask(keyCode);
    }

    /**
     * A press and release that both arrive between two updates leave no trace, since only the
     * value of state at update time is sampled.
     */
    public static void releaseKey(int keyCode)
    {
        state &= ~keyMask(keyCode);
    }

    public static void update()
    {
        // Order matters here: olderState and pressed must read lastState before it is overwritten.
        // A key held across several updates shows in pressed only on the first of them.
        olderState = lastState;
        pressed = ~lastState & state;
        lastState = state;
        // Key codes -6 and -7 are cleared right after sampling. They count as held for one update
        // per press even if the key stays down, and need a new press event to register again.
        state &= ~keyMask(-6);
        state &= ~keyMask(-7);
    }

    public static int getPressed()
    {
        return pressed;
    }

    public static void reset()
    {
        state = 0;
        lastState = 0;
        olderState = 0;
        pressed = 0;
    }

    public static boolean isPressed(int key)
    {
        return (pressed & key) != 0;
    }

    public static boolean isHeld(int key)
    {
        return (lastState & key) != 0;
    }

    /**
     * Both helpers test olderState, which is the snapshot as of the previous update, not the
     * latest one.
     */
    private static boolean wasHeldLast(int key)
    {
        return (olderState & key) != 0;
    }

    private static boolean wasNotHeld(int key)
    {
        return (olderState & key) == 0;
    }

    public static boolean anyPressed()
    {
        return pressed != 0;
    }

    public static boolean isUpPressed()
    {
        return isPressed(0x80000) || isPressed(0x200);
    }

    public static boolean isUpHeld()
    {
        return isHeld(0x80000) || isHeld(0x200);
    }

    public static boolean isDownPressed()
    {
        return isPressed(0x100000) || isPressed(0x8000);
    }

    public static boolean isDownHeld()
    {
        return isHeld(0x100000) || isHeld(0x8000);
    }

    public static boolean isLeftPressed()
    {
        return isPressed(0x400000) || isPressed(0x800);
    }

    public static boolean isLeftHeld()
    {
        return isHeld(0x400000) || isHeld(0x800);
    }

    public static boolean isRightPressed()
    {
        return isPressed(0x200000) || isPressed(0x2000);
    }

    public static boolean isRightHeld()
    {
        return isHeld(0x200000) || isHeld(0x2000);
    }

    public static boolean isFirePressed()
    {
        return isPressed(0x800000) || isPressed(0x1000);
    }

    public static boolean isFireHeld()
    {
        return isHeld(0x800000) || isHeld(0x1000);
    }

    public static boolean wasFireHeld()
    {
        return wasHeldLast(0x800000) || wasHeldLast(0x1000);
    }

    /**
     * True only when neither fire bit was set as of the previous update, whatever the latest
     * update saw.
     */
    public static boolean isFireReleased()
    {
        return wasNotHeld(0x800000) && wasNotHeld(0x1000);
    }

    public static boolean isSoftKeyPressed()
    {
        // Bit 1 comes from key code -6 and 0x80 from key code 48. The bit 2 used by isMenuPressed
        // comes only from -7.
        return isPressed(1) || isPressed(0x80);
    }

    public static boolean isMenuPressed()
    {
        return isPressed(2);
    }

    // Soft keys, digits, '*' and '#' get fixed bits; any other key falls back to its game action.
    public static int keyMask(int keyCode)
    {
        int mask = 0;

        switch (keyCode)
        {
            case -7:
                mask |= 2;
                break;
            case -6:
                mask |= 1;
                break;
            case 35:
                mask |= 0x40000;
                break;
            case 42:
                mask |= 0x20000;
                break;
            case 48:
                mask |= 0x80;
                break;
            case 49:
                mask |= 0x100;
                break;
            case 50:
                mask |= 0x200;
                break;
            case 51:
                mask |= 0x400;
                break;
            case 52:
                mask |= 0x800;
                break;
            case 53:
                mask |= 0x1000;
                break;
            case 54:
                mask |= 0x2000;
                break;
            case 55:
                mask |= 0x4000;
                break;
            case 56:
                mask |= 0x8000;
                break;
            case 57:
                mask |= 0x10000;
                break;
        }

        // The game-action lookup needs SiberianStrike.canvas to exist. A key with no fixed bit
        // and no handled game action yields 0, which the press, hold and release methods then
        // leave without effect.
        if (mask == 0)
        {
            int gameAction = ((Canvas)SiberianStrike.canvas).getGameAction(keyCode);

            switch (gameAction)
            {
                case 6:
                    mask |= 0x100000;
                    break;
                case 1:
                    mask |= 0x80000;
                    break;
                case 5:
                    mask |= 0x200000;
                    break;
                case 2:
                    mask |= 0x400000;
                    break;
                case 8:
                    mask |= 0x800000;
                    break;
            }
        }

        return mask;
    }
}
