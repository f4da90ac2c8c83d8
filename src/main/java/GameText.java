/*
 * Holds the fixed display strings for the game's screens: rank names, help pages, about lines, a
 * credits roll, level briefings, the ending scroll and promo slide captions. One method turns a
 * position number into ordinal text. The about lines are built during class initialisation, when
 * the version is read with getAppProperty from the MIDlet that SiberianStrike.instance holds. That
 * field must therefore hold a non-null MIDlet before GameText is first touched, or initialisation
 * fails.
 */
import javax.microedition.midlet.MIDlet;

public class GameText {

    // Rank strings
    public static final String[] rankNames = { "Sergeant", "Captain", "Major", "Colonel", "General" };

    // Help text pages
    public static final String[][] helpLines = {
        { "IN MAIN MENU", "", " Navigation:", "  - pad left,right", "    or 4, 6 keys", "", " Item selection:", "  - pad select", "    or 5 key" },
        { "IN GAME MENU", "", " Navigation:", "  - pad up,down", "    or 2, 8 keys", "", " Item selection:", "  - pad select", "    or 5 key" },
        { "DURING GAME", "", " Plane movements:", "  - pad directions", "    or 2, 4, 6, 8 keys", "", " Fire:", "  - pad select", "    or 5 key" },
        { "DURING GAME (cont.)", "", " Mega-ray:", "  - keep pad select", "    or 5 key", "    pressed to load", "  - release and", "    press again", "    to launch" },
        { "DURING GAME (cont.)", "", " Mega-bomb:", "  - left soft key", "    or 0 key", "", " Go to pause menu:", "  - right soft key" }
    };

    // About lines
    public static final String[] aboutLines = {
        "",
        "Siberian Strike",
        "version " + ((MIDlet)SiberianStrike.instance).getAppProperty("MIDlet-Version"),
        "copyright",
        "2004 Example Studio",
        "",
        "info & support :",
        "www.studio.example",
        "javasupport",
        "@studio.example"
    };

    // Credits roll
    public static final String[][] creditsRoll = {
        {
            "Design-Code-Art",
            "Alex Morel",
            "",
            "Quality Assurance",
            "Example Studio Team",
            "",
            "Producer",
            "Sam Carter",
            "",
            "",
            "",
            "Original Palm Team:",
            "----------------------",
            "",
            "Code",
            "Lee Dawson",
            "",
            "Game Design",
            "Chris Walden",
            "",
            "Graphic Design",
            "Jamie Hart",
            "",
            "Sound Design",
            "Robin Grey",
            "",
            "Project Manager",
            "Jamie Hart",
            "",
            "",
            "",
            ""
        }
    };

    // Level briefings
    public static final String[][] briefings = {
        {},
        { "I've detected a", "huge bomber in", "front of you.", "Try to shoot the", "M-guns first!" },
        {},
        { "The Russian navy", "has a", "secret U-boat!", "Try to stay away", "from its turrets..." },
        { "We're now in an ice", "canyon ...", "avoid the icebergs", "and don't crash", "your plane !" },
        {},
        { "Beware! A big", "bomber approaches.", "His offensive power", "is really huge!" }
    };

    // Ending text
    public static final String[] endingLines = {
        "", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "",
        "Congratulations!!",
        "",
        "",
        "You've destroyed",
        "the Russian",
        "army's secret",
        "weapons, and the",
        "battle is won!!",
        "You're A1, pilot!",
        "You're top of the",
        "tree!",
        "", "", "",
        "", "", "", "", "", "",
        "*** THE END ***", "",
        "", "", "", "",
        ""
    };

    // More games slide texts: captions for slides 0-3, then the URL prompts for slides 0-2 and 3.
    // Each line ends with a backslash.
    public static final String[] slideTexts = {
        "GAME ONE\\",
        "GAME TWO\\",
        "GAME THREE\\",
        "MORE GAMES\\ON YOUR\\PORTAL\\",
        "PRESS 5\\TO GET IT!\\",
        "PRESS 5 FOR\\MORE GAMES!\\"
    };

    // Ordinal hall of fame position, e.g. "1st position!"
    public static String formatPosition(int position) {
        // The suffix is appended to the plain decimal text, so any int is accepted, including 0 or
        // negative values.
        String str = Integer.toString(position);

        // Only 1, 2 and 3 get special suffixes and every other value takes "th". For example, 4
        // gives "4th " and 11 gives "11th ". Each suffix carries its own trailing space before the
        // closing word.
        switch (position) {
            case 1:
                str = str + "st ";
                break;
            case 2:
                str = str + "nd ";
                break;
            case 3:
                str = str + "rd ";
                break;
            default:
                str = str + "th ";
                break;
        }

        // Position 2 traces to "2" + "nd " + "position!", which gives "2nd position!".
        return str + "position!";
    }
}
