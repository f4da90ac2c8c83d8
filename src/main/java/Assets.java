/*
 * Caches images in a fixed 43-slot array indexed by id, loading each from a resource path built
 * from that id only when its slot is empty, and releasing them by nulling slots. Batch loading
 * reports progress through GameState.loadProgress and can force a redraw between images. The rest
 * is text metrics for three fonts: a proportional width table indexed from code 32, and two
 * switch-based fonts. Each of those two fonts gives every listed character code a width and an x
 * offset. In them, each character adds its width less 2, with 2 added back once per string.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Assets
{
    /**
     * Slots hold null until loadImage fills them. Valid ids are 0 to 42, and any other id throws
     * ArrayIndexOutOfBoundsException from every accessor here.
     */
    public static Image[] images = new Image[43];
    
    /**
     * Indexed by character code minus 32, so its 96 entries cover codes 32 through 127.
     * measureText reads it only in proportional mode.
     */
    public static final byte[] charWidths = {
        4, 5, 5, 7, 7, 8, 7, 4, 5, 5, 7, 7, 4, 5, 3, 6,
        7, 4, 7, 7, 7, 7, 7, 7, 7, 7, 3, 4, 7, 5, 7, 6,
        8, 7, 7, 7, 7, 7, 7, 7, 7, 5, 6, 7, 7, 7, 7, 7,
        7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 4, 6, 4, 7, 8,
        4, 7, 7, 7, 7, 7, 6, 7, 7, 3, 4, 7, 3, 7, 7, 7,
        7, 7, 7, 7, 5, 7, 7, 7, 7, 7, 7, 5, 8, 5, 6, 8  
    };

    /**
     * lineHeight and baseline are never reassigned, so getLineHeight always returns 11 and
     * getBaseline always returns 13.
     */
    private static byte lineHeight = 11;
    private static byte baseline = 13;

    /**
     * Returns null for an id that was never loaded, was unloaded, or failed to load.
     */
    public static Image getImage(int imageId)
    {
        return images[imageId];
    }

    /**
     * Does nothing when the slot is already filled, so repeated calls never reload. unloadImage
     * must run first to force a fresh read.
     */
    public static void loadImage(int imageId)
    {
        if (images[imageId] == null)
        {
            try
            {
                // Id 6 is special: its resource is drawn eight times side by side into a new
                // 128x16 mutable image at x = 0, 16, ..., 112. The cached image is that tiled
                // result rather than the file itself.
                if (imageId == 6)
                {
                    Image tempImage = Image.createImage("/Images/" + Integer.toString(imageId) + ".png");
                    images[imageId] = Image.createImage(128, 16);
                    Graphics g = images[imageId].getGraphics();

                    for (int i = 0; i < 8; i++)
                    {
                        g.drawImage(tempImage, i * 16, 0, 0);
                    }

                    // The source image is dropped and a collection requested, so that only the
                    // tiled copy is kept.
                    tempImage = null;
                    System.gc();
                }
                else
                {
                    images[imageId] = Image.createImage("/Images/" + Integer.toString(imageId) + ".png");
                }
            }
            catch (Exception e)
            {
                // Any load failure leaves the slot null and sets GameState.gameState to 3. The
                // caller gets no return value or exception.
                GameState.gameState = 3;
            }
        }
    }

    public static void unloadImage(int imageId)
    {
        images[imageId] = null;
    }

    public static void loadImages(int[] imageIds)
    {
        try
        {
            for (int i = 0; i < imageIds.length; i++)
            {
                loadImage(imageIds[i]);
                // Gives progress as a percentage of the list: for five ids, the values after each
                // load are 0, 25, 50, 75 and 100; a single id gives 100.
                GameState.loadProgress = imageIds.length > 1 ? (100 * i) / (imageIds.length - 1) : 100;

                // When gameState is 5, repaint followed by serviceRepaints redraws the screen
                // synchronously after each image instead of only once the whole loop has finished.
                if (GameState.gameState == 5)
                {
                    ((Canvas)SiberianStrike.canvas).repaint();
                    ((Canvas)SiberianStrike.canvas).serviceRepaints();
                }
            }
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Clears every listed slot first, then requests garbage collection once at the end rather than
     * once per image.
     */
    public static void unloadImages(int[] imageIds)
    {
        try
        {
            for (int i = 0; i < imageIds.length; i++)
            {
                unloadImage(imageIds[i]);
            }

            System.gc();
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Fixed mode charges 8 pixels per character, so a 3-character string is 24 wide. Proportional
     * mode sums charWidths entries instead.
     */
    public static int measureText(String text, boolean fixedWidth)
    {
        int textLen = text.length();
        int totalWidth = 0;

        if (fixedWidth)
        {
            totalWidth = textLen * 8;
        }
        else
        {
            for (int i = 0; i < textLen; i++)
            {
                int charIndex = (int)text.charAt(i) - 32;

                // Codes below 32 or above 127 fall outside the table and add no width rather than
                // throwing.
                if ((charIndex >= 0) && (charIndex < charWidths.length))
                {
                    totalWidth += charWidths[charIndex];
                }
            }
        }

        return totalWidth;
    }

    /**
     * Each character adds its getWideCharWidth value less 2, and the total gets 2 back once. For
     * example, two characters of widths 8 and 10 measure 6 + 8 + 2 = 16, and an empty string
     * measures 2.
     */
    public static int measureWideText(String text)
    {
        int textLen = text.length();
        int totalWidth = 0;

        for (int i = 0; i < textLen; i++)
        {
            totalWidth += getWideCharWidth((int)text.charAt(i)) - 2;
        }

        return totalWidth + 2;
    }

    /**
     * Each listed offset equals the previous listed offset plus getWideCharWidth of the previous
     * code. For example, code 77 sits at 90 with width 10, which puts code 78 at 100.
     */
    public static int getLetterX(int charCode)
    {
        // Unlisted codes get 192, the position just past the last listed code (184 plus width 8).
        int offset = 192;

        switch (charCode)
        {
            case (char)65:
                offset = 0;
                break;
            case (char)66:
                offset = 8;
                break;
            case (char)67:
                offset = 16;
                break;
            case (char)68:
                offset = 24;
                break;
            case (char)69:
                offset = 32;
                break;
            case (char)70:
                offset = 39;
                break;
            case (char)71:
                offset = 46;
                break;
            case (char)72:
                offset = 54;
                break;
            case (char)73:
                offset = 62;
                break;
            case (char)74:
                offset = 67;
                break;
            case (char)75:
                offset = 75;
                break;
            case (char)76:
                offset = 83;
                break;
            case (char)77:
                offset = 90;
                break;
            case (char)78:
                offset = 100;
                break;
            case (char)79:
                offset = 108;
                break;
            case (char)80:
                offset = 116;
                break;
            case (char)81:
                offset = 124;
                break;
            case (char)82:
                offset = 133;
                break;
            case (char)83:
                offset = 141;
                break;
            case (char)84:
                offset = 149;
                break;
            case (char)85:
                offset = 158;
                break;
            case (char)86:
                offset = 166;
                break;
            case (char)87:
                offset = 174;
                break;
            case (char)90:
                offset = 184;
                break;
        }

        return offset;
    }

    /**
     * Returns 8 for every code without a case, including codes that getLetterX does not list.
     */
    public static int getWideCharWidth(int charCode)
    {
        int width = 8;

        switch (charCode)
        {
            case (char)69:
                width = 7;
                break;
            case (char)70:
                width = 7;
                break;
            case (char)73:
                width = 5;
                break;
            case (char)76:
                width = 7;
                break;
            case (char)77:
                width = 10;
                break;
            case (char)81:
                width = 9;
                break;
            case (char)84:
                width = 9;
                break;
            case (char)87:
                width = 10;
                break;
        }

        return width;
    }

    public static int getLineHeight()
    {
        return lineHeight;
    }

    /**
     * Uses the same width-minus-2 scheme as measureWideText, but with getNarrowCharWidth, whose
     * default is 9. Three unlisted codes measure 7 + 7 + 7 + 2 = 23.
     */
    public static int measureNarrowText(String text)
    {
        int textLen = text.length();
        int totalWidth = 0;

        for (int i = 0; i < textLen; i++)
        {
            totalWidth += getNarrowCharWidth((int)text.charAt(i)) - 2;
        }

        return totalWidth + 2;
    }

    /**
     * Offsets are cumulative getNarrowCharWidth widths in listed order, not in code order. For
     * example, code 54 at 42 plus width 9 gives 51 for code 45, and its width 7 gives 58 for code
     * 65.
     */
    public static int getSymbolX(int charCode)
    {
        // Unlisted codes get 246, the end of the last listed code (241 plus width 5).
        int offset = 246;

        switch (charCode)
        {
            case (char)33:
                offset = 241;
                break;
            case (char)45:
                offset = 51;
                break;
            case (char)49:
                offset = 0;
                break;
            case (char)50:
                offset = 6;
                break;
            case (char)51:
                offset = 15;
                break;
            case (char)52:
                offset = 24;
                break;
            case (char)53:
                offset = 33;
                break;
            case (char)54:
                offset = 42;
                break;
            case (char)65:
                offset = 58;
                break;
            case (char)66:
                offset = 67;
                break;
            case (char)67:
                offset = 76;
                break;
            case (char)68:
                offset = 85;
                break;
            case (char)69:
                offset = 94;
                break;
            case (char)70:
                offset = 102;
                break;
            case (char)71:
                offset = 110;
                break;
            case (char)72:
                offset = 119;
                break;
            case (char)73:
                offset = 128;
                break;
            case (char)74:
                offset = 133;
                break;
            case (char)76:
                offset = 142;
                break;
            case (char)77:
                offset = 150;
                break;
            case (char)78:
                offset = 160;
                break;
            case (char)79:
                offset = 169;
                break;
            case (char)80:
                offset = 178;
                break;
            case (char)82:
                offset = 187;
                break;
            case (char)83:
                offset = 196;
                break;
            case (char)84:
                offset = 205;
                break;
            case (char)85:
                offset = 214;
                break;
            case (char)86:
                offset = 223;
                break;
            case (char)89:
                offset = 232;
                break;
        }

        return offset;
    }

    public static int getNarrowCharWidth(int charCode)
    {
        int charWidth = 9;

        switch (charCode)
        {
            case (char)33:
                charWidth = 5;
                break;
            case (char)45:
                charWidth = 7;
                break;
            case (char)49:
                charWidth = 6;
                break;
            case (char)69:
                charWidth = 8;
                break;
            case (char)70:
                charWidth = 8;
                break;
            case (char)73:
                charWidth = 5;
                break;
            case (char)76:
                charWidth = 8;
                break;
            case (char)77:
                charWidth = 10;
                break;
        }

        return charWidth;
    }

    public static int getBaseline()
    {
        return baseline;
    }
}
