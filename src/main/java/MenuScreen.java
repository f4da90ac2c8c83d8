/*
 * Runs the game's menu-side screens. Each frame updateScreen switches on GameState.subState to one
 * screen method, which draws through ScreenRenderer, reads KeyInput and moves to another screen by
 * writing subState, and sometimes gameState. Static fields carry state from frame to frame: redraw
 * flags that let a screen draw its fixed content once and then only poll keys, plus cursors,
 * timers and scroll counters. The more-games screen loads its images and URLs when it is picked
 * from the main menu and nulls them when it is left through its exit panel. updatePauseMenu is
 * public and is not reached through updateScreen, and a one-byte record store remembers whether
 * the more-games screen has been opened.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MenuScreen
{
    /**
     * Counts down on every main-menu frame, and menu keys are read only while it is zero or below.
     * Setting it to 3 before returning to the menu skips input for three frames: 3, 2 and 1 are
     * skipped, then 0 is read.
     */
    public static int transitionTimer = 0;
    /**
     * The subState that fire selects for each main-menu cursor position; -1 brings up the exit
     * prompt.
     */
    public static final int menuActions[] = {1, 10, 2, 12, 13, 4, 3, -1};
    /**
     * Assigned in the static block from menuActions.length, which is 8; the main-menu cursor wraps
     * at this count.
     */
    public static final int menuOptionCount;
    /**
     * Shared by the main menu, which wraps it at menuOptionCount, and the pause menu, which wraps
     * it to 0..5.
     */
    public static int menuCursor;
    /**
     * When true, the next updateLoading call also runs its one-shot logo and collector step.
     */
    public static boolean initPending;
    /**
     * Index into GameText.helpLines for the controls page on screen.
     */
    public static int helpPage;
    /**
     * Frame counter shared by the hall of fame and name entry. Its parity hides the new row or the
     * name cursor, and name entry draws the full screen only when it is 0.
     */
    public static int blinkPhase;
    private static int splashPhase;
    private static int splashStarted;
    private static long stateStartTime = 0L;
    /**
     * Counts updateLevelEnd calls; the level's images are freed only while it is 0.
     */
    public static int loadCount;
    /**
     * Ticks of the ending text scroll; each 12 ticks move one 12-pixel line.
     */
    private static int scrollTick;
    /**
     * Vertical position of the two ending sprites, grown by 2 each frame.
     */
    private static int creditsOffset;
    private static boolean creditsDone;
    private static long creditsStartTime;
    private static long creditsElapsed;
    private static int creditsLine;
    /**
     * Image ids unloaded when a game starts and loaded again when the pause menu quits to the main
     * menu.
     */
    public static final int mainMenuIds[] = {
        1, 2, 4, 5, 42, 6, 7, 8
    };
    /**
     * Image ids loaded by startNewGame along with LevelLoader.enemyFrameIds.
     */
    public static final int gameIds[] = {
        2, 3, 42, 6, 7, 8, 14, 15
    };
    /**
     * While true, the pause menu reads only keys 1 and 2, to confirm or cancel leaving.
     */
    private static boolean exitConfirm;
    public static int animFrame;
    /**
     * Mirrors the byte in the "MoreGamesSave" record store and is written the first time the
     * more-games screen is entered.
     */
    public static boolean moreGamesSaved;
    public static Image moreGamesItemImage;
    public static Image newBadgeImage;
    public static Image logoImage;
    public static Image leftArrowIdle;
    public static Image leftArrowActive;
    public static Image rightArrowIdle;
    public static Image rightArrowActive;
    public static Image bannerImage;
    public static Image moreGamesImage;
    /**
     * Four entries indexed by slideIndex; false when that slide's URL property is absent, blank or
     * "no".
     */
    public static boolean urlEnabled[];
    public static String urls[];
    /**
     * Current slide, 0 to 3; slide 3 shows the logo instead of a banner.
     */
    public static int slideIndex;
    /**
     * -1 while browsing slides; 0 and 1 are the two choices of the panel that menu opens, where 0
     * returns to browsing and 1 leaves the screen.
     */
    public static int panelState;
    /**
     * Set to 2 on a left or right key; the slide changes on the frame it reaches 1.
     */
    public static int slideTimer;
    public static int slideDirection;
    public static boolean redrawNeeded;
    private static boolean hallRedrawNeeded;
    private static boolean splashRedrawNeeded;
    private static boolean splashLogoPending;
    /**
     * Pixel count of the about-screen roll, one per frame.
     */
    private static int splashScroll;
    public static boolean stageClearRedraw;
    public static boolean pauseMenuRedraw;


    /**
     * Sets start values and derives menuOptionCount once the menuActions array exists.
     */
    static 
    {
        splashPhase = 0;
        splashStarted = 0;
        menuCursor = 0;
        initPending = true;
        helpPage = 0;
        blinkPhase = 0;
        loadCount = 0;
        scrollTick = 0;
        creditsOffset = 0;
        creditsDone = false;
        creditsStartTime = 0L;
        creditsElapsed = 0L;
        creditsLine = 0;
        exitConfirm = false;
        animFrame = 0;
        moreGamesSaved = false;
        slideIndex = 0;
        panelState = 0;
        slideTimer = 0;
        slideDirection = 0;
        redrawNeeded = true;
        hallRedrawNeeded = true;
        splashRedrawNeeded = true;
        splashLogoPending = true;
        splashScroll = 0;
        stageClearRedraw = true;
        pauseMenuRedraw = true;
        menuOptionCount = menuActions.length;
    }

    /**
     * One frame of whichever screen subState selects; values without a case draw nothing and read
     * no keys.
     */
    public static void updateScreen()
    {
        switch(GameState.subState)
        {
        default:
            break;

        case 0: // '\0'
            updateMainMenu();
            break;

        case 3: // '\003'
            updateSplash();
            break;

        case 4: // '\004'
            updateHallOfFame();
            break;

        case 8: // '\b'
            updateNameEntry();
            break;

        case 9: // '\t'
            updateCredits();
            break;

        case 13: // '\r'
            drawMoreGamesScreen();
            break;

        case 6: // '\006'
            updateLevelEnd();
            break;

        case 7: // '\007'
            updateStageClear();
            break;

        case 5: // '\005'
            updateLoading();
            break;

        case 1: // '\001'
            startNewGame();
            break;

        case 10: // '\n'
            updateControls();
            break;
        }
    }

    /**
     * Redraws logo and menu every frame. Left and right cycle the cursor with wraparound, and fire
     * applies menuActions. The sound, autofire and vibrate toggles are handled at once and set
     * subState back to 0, so those values never reach updateScreen.
     */
    private static void updateMainMenu() {
        ScreenRenderer.resetClip();
        ScreenRenderer.drawLogo();
        ScreenRenderer.drawMainMenu(menuCursor);
        if(transitionTimer <= 0)
            if(KeyInput.isRightPressed())
            {
                menuCursor++;
                ScreenRenderer.messageTimer = 3;
                // Wraps forward, for example from 7 to 8, which equals the count, then 0.
                if(menuCursor == menuOptionCount)
                    menuCursor = 0;
            } else
            if(KeyInput.isLeftPressed())
            {
                menuCursor--;
                ScreenRenderer.messageTimer = 3;
                if(menuCursor < 0)
                    menuCursor = menuOptionCount - 1;
            } else
            if(KeyInput.isFirePressed())
            {
                GameState.subState = menuActions[menuCursor];
                ScreenRenderer.messageTimer = 0;
                if(GameState.subState == 4)
                {
                    // With newEntryIndex at -1 no row blinks, because only a fresh score sets a
                    // real index.
                    blinkPhase = 0;
                    GameState.newEntryIndex = -1;
                } else
                if(GameState.subState == 2)
                {
                    GameState.soundToggleRequest = 0;
                    HighScores.save();
                    GameState.subState = 0;
                    // Index 2 of menuActions holds action 2, so the cursor stays on the sound
                    // entry.
                    menuCursor = 2;
                } else
                if(GameState.subState == 12)
                {
                    GameState.autofire = !GameState.autofire;
                    HighScores.save();
                    GameState.subState = 0;
                    // Index 3 holds action 12, so the cursor stays on the autofire entry.
                    menuCursor = 3;
                } else
                if(GameState.subState == 11)
                {
                    GameState.vibrateOn = !GameState.vibrateOn;
                    HighScores.save();
                    GameState.subState = 0;
                    menuCursor = 4;
                } else
                if(GameState.subState == -1)
                {
                    ScreenRenderer.drawExitPrompt();
                    // subState stays at -1, which updateScreen has no case for, while gameState 10
                    // takes over.
                    GameState.gameState = 10;
                } else
                if(GameState.subState == 3)
                    stateStartTime = 0L;
                else
                if(GameState.subState == 13)
                {
                    // Written once per install; later entries skip the record store.
                    if(!moreGamesSaved)
                    {
                        moreGamesSaved = true;
                        saveUnlockFlag();
                    }
                   
                    // One try covers all seven loads, so a failure skips the images after the one
                    // that failed.
                    try
                    {
                        logoImage = Image.createImage("/Images/logo.png");
                        leftArrowIdle = Image.createImage("/Images/4blue.png");
                        leftArrowActive = Image.createImage("/Images/4red.png");
                        rightArrowIdle = Image.createImage("/Images/6blue.png");
                        rightArrowActive = Image.createImage("/Images/6red.png");
                        bannerImage = Image.createImage("/Images/IGP0.png");
                        moreGamesImage = Image.createImage("/Images/mg_menu.png");
                    }
                    catch(Exception e)
                    {
                        System.out.println("Load Error: image file not found");
                    }
                    // Image 13 is the sprite drawn in the lower right corner of the more-games
                    // screen.
                    Assets.loadImage(13);
                    urlEnabled = new boolean[4];
                    urls = new String[4];
                    // Read with MIDlet.getAppProperty, so each is null when the application
                    // descriptor lacks the attribute.
                    urls[0] = ((MIDlet)SiberianStrike.instance).getAppProperty("URL-ASP2");
                    urls[1] = ((MIDlet)SiberianStrike.instance).getAppProperty("URL-PPTT");
                    urls[2] = ((MIDlet)SiberianStrike.instance).getAppProperty("URL-RF06");
                    urls[3] = ((MIDlet)SiberianStrike.instance).getAppProperty("URL-OPERATOR");
                    // A URL is disabled when it is null, empty after trimming, or "no" in any
                    // letter case.
                    for(int i = 0; i < 4; i++)
                        if(urls[i] == null || urls[i].trim().length() <= 0 || urls[i].trim().toLowerCase().compareTo("no") == 0)
                            urlEnabled[i] = false;
                        else
                            urlEnabled[i] = true;
                   
                    // Starts on slide 0 in browsing mode with no slide change pending.
                    slideIndex = 0;
                    panelState = -1;
                    slideTimer = 0;
                    slideDirection = 0;
                }
            }
        // Runs on every frame, including frames that used a key, so the value keeps falling below
        // zero while the menu is idle.
        transitionTimer--;
    }

    /**
     * Draws the current help page once per redraw flag, then waits for any key to turn the page.
     */
    private static void updateControls() {
        if(redrawNeeded)
        {
            ScreenRenderer.resetClip();
            ScreenRenderer.drawTiledBackground();
            int textY = 5;
            ScreenRenderer.drawTitleText(textY, "CONTROLS");
            textY += 20;
            String text[] = GameText.helpLines[helpPage];
            for(int i = GameState.helpFromGame ? 1 : 0; i < text.length; i++)
                ScreenRenderer.drawText(7, (textY + 12 * i) - (GameState.helpFromGame ? 12 : 0), text[i], false);

            ScreenRenderer.drawPressAnyKey();
            redrawNeeded = false;
        }
        if(KeyInput.anyPressed())
        {

            // Pages advance on any key. After the last page, the screen returns to the main menu
            // or, during play, resumes through state 6.
            if(helpPage < GameText.helpLines.length - 1)
                helpPage++;
            else
            {
                helpPage = 0;
                if(!GameState.helpFromGame)
                    GameState.subState = 0;
                else
                {
                    GameState.gameState = 6;
                    GameState.helpFromGame = false;
                    helpPage = 0;
                    // needsReset is set so the resumed game state reinitialises before play
                    // continues.
                    GameState.needsReset = true;
                }
            }
            redrawNeeded = true;
        }
    }

    /**
     * Draws up to eight name, level and score rows 13 pixels apart from y 36; the last of the 8
     * starts at 127, within the 160 limit.
     */
    private static void updateHallOfFame() {
        if(hallRedrawNeeded)
        {
            ScreenRenderer.resetClip();
            ScreenRenderer.drawTiledBackground();
            int y = 16;
            ScreenRenderer.drawTitleText(y, "HALL OF FAME");
            y += 20;
            String name = "";
            for(int i = 0; i < 8 && y <= 160; i++)
                if(i == GameState.newEntryIndex && blinkPhase % 2 == 0)
                {
                    y += 13;
                } else
                {
                    name = HighScores.names[i];
                    int x = 12;
                    ScreenRenderer.drawText(x, y, name, true);
                    // The label is "lv" plus the first column of levelPairs, with suffix A or B
                    // when the second column is 1 or 2.
                    String level = (new StringBuffer()).append("lv").append(LevelLoader.levelPairs[HighScores.levels[i]][0]).toString();
                    if(LevelLoader.levelPairs[HighScores.levels[i]][1] == 1)
                        level = (new StringBuffer()).append(level).append("A").toString();
                    else
                    if(LevelLoader.levelPairs[HighScores.levels[i]][1] == 2)
                        level = (new StringBuffer()).append(level).append("B").toString();
                    x += 32;
                    ScreenRenderer.drawText(x, y, level, false);
                    String score = Integer.toString(HighScores.scores[i]);
                    x += 38;
                    // The score is right-aligned against a 12-pixel margin, so the x offset above
                    // does not affect it.
                    ScreenRenderer.drawRightAlignedText(12, y, score, false);
                    y += 13;
                }

            blinkPhase++;
            ScreenRenderer.drawPressAnyKey();
            // The flag is set true again, so the table is redrawn each frame and blinkPhase steps
            // once per frame for the blink.
            hallRedrawNeeded = true;
        }
        if(KeyInput.anyPressed())
        {
            GameState.subState = 0;
            // Three frames of menu input are skipped so this key does not also act on the menu.
            transitionTimer = 3;
            hallRedrawNeeded = true;
        }
    }

    /**
     * For 3000 ms after entry, shows the about lines drawn once; after that it scrolls a looping
     * text roll one pixel per frame until a key is pressed.
     */
    private static void updateSplash() {
        if(splashStarted == 0)
        {
            stateStartTime = System.currentTimeMillis();
            splashStarted++;
        }
        if(System.currentTimeMillis() - stateStartTime < 3000L)
        {
            if(splashRedrawNeeded)
            {
                ScreenRenderer.resetClip();
                ScreenRenderer.drawTiledBackground();
                int nameLen = GameText.aboutLines.length;
                // Start row that centres nameLen rows of 12 pixels, less 24, in 160 pixels; 5
                // lines give (160 - 60 - 24) / 2 = 38.
                int x = (160 - nameLen * 12 - 24) / 2;
                for(int ch = 0; ch < nameLen; ch++)
                    ScreenRenderer.drawCenteredText(x + ch * 12, GameText.aboutLines[ch], false);

                splashRedrawNeeded = false;
            }
        } else
        {
            ScreenRenderer.resetClip();
            ScreenRenderer.drawTiledBackground();
            int y = splashScroll / 12 - 5;
            int lineCount = GameText.creditsRoll[0].length;
            for(int i = 0; i < 10; i++)
            {
                if(y >= 0)
                {
                    y %= lineCount;
                    ScreenRenderer.drawCenteredText(12 + i * 12 + (11 - splashScroll % 12), GameText.creditsRoll[0][y], false);
                }
                y++;
            }

            splashScroll++;
            // Image 7 is drawn 2 pixels from the right edge of the 128-pixel screen at y 148.
            ScreenRenderer.drawImageAt((128 - Assets.getImage(7).getWidth()) - 2, 148, Assets.getImage(7));
            splashLogoPending = false;
            try
            {
                Thread.sleep(20L);
            }
            catch(Exception exception) { }
            if(KeyInput.anyPressed())
            {
                // Clears every splash field so the next visit starts with the 3-second static page
                // again.
                splashStarted = 0;
                splashPhase = 0;
                splashRedrawNeeded = true;
                splashLogoPending = true;
                splashScroll = 0;
                GameState.subState = 0;
                transitionTimer = 3;
            }
        }
    }

    /**
     * Resets the run's counters, moves to loading state 5 and swaps the main-menu images for the
     * game images.
     */
    private static void startNewGame() {
        initPending = true;
        GameState.levelBonus = 0;
        // initPending is true here, so this call loads image 1, draws the logo and runs the
        // collector before the loading bar.
        updateLoading();
        // mapVariant is decided from currentLevel before it is reset to 0 below; swapping these
        // lines changes mapVariant.
        if(LevelLoader.currentLevel == 4)
            GameState.mapVariant = 0;
        else
            GameState.mapVariant = 1;
        // loadingFlag asks the level loader to prepare a level while state 5 runs.
        LevelLoader.loadingFlag = true;
        GameState.subState = 5;
        GameState.lives = 3;
        GameState.difficulty = 1;
        GameState.killPercent = 0;
        GameState.medals = 0;
        GameState.medals = 0;
        GameState.score = 0;
        LevelLoader.currentLevel = 0;
        // Menu images are unloaded before the game sets load, so both sets are not held at once.
        Assets.unloadImages(mainMenuIds);
        Assets.loadImages(LevelLoader.enemyFrameIds);
        Assets.loadImages(gameIds);
    }

    private static void updateLoading() {
        // The one-shot part runs on the first frame only; later frames just keep the loading bar
        // and image 9.
        if(initPending)
        {
            // Loads image 1 before drawLogo uses it on this frame.
            Assets.loadImage(1);
            ScreenRenderer.drawLogo();
            System.gc();
            initPending = false;
        }
        // Image 9 is loaded on every frame before the bar is drawn.
        Assets.loadImage(9);
        ScreenRenderer.drawLoadingBar();
    }

    private static void updateLevelEnd() {
        // Only the first call resets loadProgress and frees the finished level's image set; every
        // call moves straight on to state 7.
        if(loadCount == 0)
        {
            GameState.loadProgress = 0;
            Assets.unloadImages(LevelLoader.levelSpriteSets[LevelLoader.lastLevel]);
        }
        GameState.subState = 7;
        loadCount++;
    }

    /**
     * Draws the results once: kill count, kill rate, score, a rank from the kill rate and a grid
     * of medal icons. Any key then loads the next level or, after level 7, starts the ending.
     */
    private static void updateStageClear() {
        if(stageClearRedraw)
        {
            ScreenRenderer.resetClip();
            ScreenRenderer.drawTiledBackground();
            int x = 4;
            int y = 4;
            int font_height = 14;
            ScreenRenderer.drawCenteredText(y, "Stage clear!", false);
            y += font_height;
            ScreenRenderer.drawCenteredText(y, "Congratulations!", false);
            y += font_height + 6;
            ScreenRenderer.drawText(x, y, "* Shot down:", false);
            ScreenRenderer.drawRightAlignedText(x, y, Integer.toString(GameState.shotDown), false);
            y += font_height;
            ScreenRenderer.drawText(x, y, "* Kill rate:", false);
            String killRate = null;
            // Avoids dividing by zero. Otherwise the percentage is truncated, for example 7 of the
            // level's 9 enemies shot down gives 77%. The rank below reads the same value.
            GameState.killPercent = GameState.totalEnemies == 0 ? 0 : GameState.shotDown * 100 / GameState.totalEnemies;
            if(GameState.totalEnemies == 0)
                killRate = "0%";
            else
                killRate = new StringBuffer().append(GameState.killPercent).append("%").toString();
            ScreenRenderer.drawRightAlignedText(x, y, killRate, false);
            killRate = null;
            y += font_height;
            ScreenRenderer.drawText(x, y, "* Score:", false);
            ScreenRenderer.drawRightAlignedText(x, y, Integer.toString(GameState.score), false);
            y += font_height;
            ScreenRenderer.drawText(x, y, "* Rank:", false);
            int rankIndex;
            // Rank bands are 0-24, 25-49, 50-74, 75-99 and 100 percent, so 77% gives index 3.
            if(GameState.killPercent < 25)
                rankIndex = 0;
            else
            if(GameState.killPercent < 50)
                rankIndex = 1;
            else
            if(GameState.killPercent < 75)
                rankIndex = 2;
            else
            if(GameState.killPercent < 100)
                rankIndex = 3;
            else
                rankIndex = 4;
            // If label and rank name together exceed 120 pixels, that is 128 minus two 4-pixel
            // margins, the name drops one row.
            if(Assets.measureText("* Rank:", false) + Assets.measureText(GameText.rankNames[rankIndex], false) > 128 - 2 * x)
                y += font_height;
            ScreenRenderer.drawRightAlignedText(x, y, GameText.rankNames[rankIndex], false);
            y += font_height;
            ScreenRenderer.drawText(x, y, "* Medals:", false);
            ScreenRenderer.drawRightAlignedText(x, y, Integer.toString(GameState.medals), false);
            y += font_height + 3;
            int medalCount = GameState.medals;
            // Eight 15-pixel medals fit in the 120-pixel width, and startX = (128 - 120) / 2 = 4
            // centres them.
            int medalsPerRow = (128 - x * 2) / 15;
            int startX = (128 - medalsPerRow * 15) / 2;
            // The rows that fit below y, less 12 for the prompt, cap the count so medals never
            // overlap the prompt.
            int maxRows = (160 - y - 12) / 14;
            if(medalCount > medalsPerRow * maxRows)
                medalCount = medalsPerRow * maxRows;
            for(int i = 0; i < medalCount; i++)
                ScreenRenderer.drawSpriteFrame(startX + i % medalsPerRow * 15, y + i / medalsPerRow * 15, 14, 120, 0, 15, 15);

            ScreenRenderer.drawPressAnyKey();
            stageClearRedraw = false;
        }
        if(KeyInput.anyPressed())
        {
            // Levels below 7 load the next one; otherwise the ending scroll starts from its first
            // line with its timers cleared.
            if(LevelLoader.currentLevel < 7)
            {
                GameState.subState = 5;
                LevelLoader.loadingFlag = true;
            } else
            {
                GameState.subState = 9;
                scrollTick = 0;
                creditsLine = 0;
                creditsOffset = 0;
                creditsDone = false;
                creditsElapsed = 0L;
            }
            stageClearRedraw = true;
        }
    }

    /**
     * Ending screen: two sprites cross vertically in opposite directions while the ending lines
     * scroll up. When the last line is on screen the scroll stops, and a key or 5000 ms afterwards
     * moves to gameState 7.
     */
    private static void updateCredits() {
        ScreenRenderer.resetClip();
        ScreenRenderer.fillScreen(0);
        int flip = 26;
        int size = 26;
        // The sprites move 2 pixels a frame and restart once the top one passes the bottom, when
        // creditsOffset reaches 186.
        if(creditsOffset - size < 160)
        {
            ScreenRenderer.drawSpriteFrame(20, creditsOffset - size, 17, 104, 0, flip, size);
            ScreenRenderer.drawSpriteFrame(108 - flip, 160 - creditsOffset, 17, 0, 0, flip, size);
            creditsOffset += 2;
        } else
        {
            creditsOffset = 0;
        }
        int y = creditsLine;
        // The first row rises by scrollTick % 12 pixels, so text moves smoothly between the
        // whole-line steps of creditsLine.
        int scrollOffset = -(scrollTick % 12);
        for(; scrollOffset < 160 && y < GameText.endingLines.length; scrollOffset += 12)
        {
            ScreenRenderer.drawCenteredText(scrollOffset, GameText.endingLines[y], false);
            y++;
        }

        // y equals the line count only when the loop ran out of lines, meaning every remaining
        // line fits on screen.
        if(y == GameText.endingLines.length)
            if(!creditsDone)
            {
                creditsDone = true;
                creditsStartTime = System.currentTimeMillis();
            } else
            {
                creditsElapsed = System.currentTimeMillis() - creditsStartTime;
            }

        else
        {
            scrollTick++;
            if(scrollTick % 12 == 0)
                creditsLine++;
        }
        // A key counts only after 10 ticks, so the key that left the results screen does not skip
        // the ending.
        if((KeyInput.anyPressed() && scrollTick > 10) || (creditsDone && creditsElapsed > 5000L))
        {
            menuCursor = 0;
            GameState.gameState = 7;
            GameState.gameOverTimer = 10000;
            LevelLoader.currentLevel = 6;
        }
    }

    /**
     * Lets the player set three letters A to Z. Left and right move the cursor, up and down cycle
     * the letter with wraparound, and any other key moves on. Passing the third letter saves and
     * opens the hall of fame with the new row blinking.
     */
    private static void updateNameEntry()
    {
        int y = 16;
        int font_height = 15;
        // The name row sits at 16 + 8 * 15 = 136, below the eight title-area rows.
        int yStart = y + 8 * font_height;
        // The whole screen is drawn only on the first frame; later frames redraw just the name row
        // under a clip.
        if(blinkPhase == 0)
        {
            ScreenRenderer.resetClip();
            ScreenRenderer.drawTiledBackground();
            ScreenRenderer.drawTitleText(y, "HALL OF FAME");
            y += 3 * font_height;
            ScreenRenderer.drawCenteredText(y, "Congratulations!", false);
            y += font_height;
            ScreenRenderer.drawCenteredText(y, "Your score is in the", false);
            y += font_height;
            ScreenRenderer.drawCenteredText(y, GameText.formatPosition(GameState.newEntryIndex + 1), false);
            y += font_height;
        } else
        {
            ScreenRenderer.setClipRect(0, yStart, 128, yStart + 12);
            ScreenRenderer.drawTiledBackground();
        }
        y = yStart;
        ScreenRenderer.drawCenteredText(y - 12, "Your name:", false);
        String content = "* ";
        // The letter under the cursor becomes an underscore on odd phases, which makes it blink.
        for(int i = 0; i < 3; i++)
            if(i == GameState.nameCursor && blinkPhase % 2 != 0)
                content = (new StringBuffer()).append(content).append("_").toString();
            else
                content = (new StringBuffer()).append(content).append(GameState.nameBuffer[i]).toString();

        ScreenRenderer.drawCenteredText(y, (new StringBuffer()).append(content).append(" *").toString(), true);
        if(KeyInput.isLeftPressed())
        {
            if(GameState.nameCursor > 0)
                GameState.nameCursor--;
        } else
        if(KeyInput.isRightPressed() && GameState.nameCursor < 2)
        {
            GameState.nameCursor++;
        } else
        if(KeyInput.isUpPressed())
        {
            if(GameState.nameBuffer[GameState.nameCursor] == 'Z')
                GameState.nameBuffer[GameState.nameCursor] = 65;
            else
                GameState.nameBuffer[GameState.nameCursor]++;
        } else
        if(KeyInput.isDownPressed())
        {
            if(GameState.nameBuffer[GameState.nameCursor] == 'A')
                GameState.nameBuffer[GameState.nameCursor] = 90;
            else
                GameState.nameBuffer[GameState.nameCursor]--;
        } else
        if(KeyInput.anyPressed())
        {
            // Any other key moves to the next letter even from the last position. Reaching 3 ends the
            // entry, saves it, and shows the hall of fame.
            GameState.nameCursor++;
            if(GameState.nameCursor == 3)
            {
                HighScores.save();
                GameState.subState = 4;
                // -1 becomes 0 at the end of this frame, so the hall of fame starts its blink
                // count at 0 with newEntryIndex still set.
                blinkPhase = -1;
            }
        }
        // Written every frame, so the table already holds the final letters when save runs on the
        // last key frame.
        HighScores.names[GameState.newEntryIndex] = new String(GameState.nameBuffer);
        blinkPhase++;
    }

    /**
     * Draws the frozen game scene with the pause menu once per redraw flag. Up and down move a
     * six-item cursor, fire runs the selected item, and item 5 turns on a confirm step that reads
     * only keys 1 and 2.
     */
    public static void updatePauseMenu()
    {
        if(pauseMenuRedraw)
        {
            ScreenRenderer.drawScrollingBackground();
            ScreenRenderer.drawHud();
            ScreenRenderer.drawSprites();
            ScreenRenderer.drawPauseMenu(menuCursor, exitConfirm);
            pauseMenuRedraw = false;
        }
        if(!exitConfirm)
        {
            if(KeyInput.isDownPressed())
            {
                menuCursor++;
                pauseMenuRedraw = true;
            } else
            if(KeyInput.isUpPressed())
            {
                menuCursor--;
                pauseMenuRedraw = true;
            } else
            if(KeyInput.isFirePressed())
            {
                switch(menuCursor)
                {
                case 0: // '\0'
                    GameState.needsRedraw = true;
                    // Resuming clears frameTimeMs and asks for a reset and a redraw before
                    // gameplay continues.
                    GameState.gameState = 1;
                    GameState.needsReset = true;
                    HighScores.save();
                    GameState.frameTimeMs = 0L;
                    break;

                case 1: // '\001'
                    GameState.gameState = 5;
                    GameState.subState = 10;
                    // helpFromGame makes updateControls skip each page's first line and return to
                    // gameState 6 instead of the main menu.
                    GameState.helpFromGame = true;
                    break;

                case 2: // '\002'
                    GameState.soundToggleRequest = 0;
                    HighScores.save();
                    break;

                case 3: // '\003'
                    GameState.autofire = !GameState.autofire;
                    HighScores.save();
                    break;

                case 4: // '\004'
                    // Menu images come back before state 0 draws with them, and transitionTimer
                    // keeps this fire press from choosing a menu item.
                    Assets.loadImages(mainMenuIds);
                    GameState.gameState = 5;
                    GameState.subState = 0;
                    menuCursor = 0;
                    transitionTimer = 3;
                    GameState.mapIndex = 0;
                    break;

                case 5: // '\005'
                    exitConfirm = true;
                    break;
                }
                pauseMenuRedraw = true;
            }
        } else
        if(KeyInput.isPressed(1))
        {
            // Confirming sets gameState 2 and saves scores and settings.
            GameState.gameState = 2;
            HighScores.save();
        } else
        if(KeyInput.isPressed(2))
        {
            exitConfirm = false;
            pauseMenuRedraw = true;
        }
        // The wrap runs after input, so down from item 5 gives 6, then 0, before the next redraw.
        if(menuCursor >= 6)
            menuCursor = 0;
        if(menuCursor < 0)
            menuCursor = 5;
    }

    /**
     * Splits text at each backslash and draws each piece centred on cx, 12 pixels below the
     * previous one. A line must end with a backslash, since text after the last one is not drawn;
     * "AB\CD\" draws AB at startY and CD at startY + 12.
     */
    public static void drawCenteredLines(String text, int cx, int startY)
    {
        int lineStart = 0;
        int line = 0;
        String line2 = null;
        for(int i = 0; i < text.length(); i++)
            if(text.charAt(i) == '\\')
            {
                // The substring ends just before the backslash, and the increment below starts the
                // next line after it.
                line2 = text.substring(lineStart, lineStart = i);
                lineStart = ++lineStart;
                ScreenRenderer.drawText(cx - Assets.measureText(line2, false) / 2, startY + line * 12, line2, false);
                line++;
            }

    }

    /**
     * Counts backslashes, which equals the number of lines drawCenteredLines draws for the same
     * text.
     */
    public static int countLines(String text)
    {
        int result = 0;
        for(int i = 0; i < text.length(); i++)
            if(text.charAt(i) == '\\')
                result++;

        return result;
    }

    /**
     * Sets moreGamesSaved only when record 1 of "MoreGamesSave" exists and its first byte is 1.
     * Any other byte or any exception leaves it false, and opening creates the store if it is
     * absent.
     */
    public static void loadSaveFlag()
    {
        RecordStore save = null;
        try
        {
            save = RecordStore.openRecordStore("MoreGamesSave", true);
            byte buf[] = save.getRecord(1);
            save.closeRecordStore();
            if(buf[0] == 1)
            {
                moreGamesSaved = true;
                return;
            }
        }
        catch(Exception exception)
        {
            // A missing record 1 (on the first launch) still closes the store opened above.
            try { save.closeRecordStore(); } catch(Exception e2) { }
        }
        moreGamesSaved = false;
    }

    /**
     * Writes the single byte 1 as record 1, replacing it if the store has records and adding it
     * otherwise. The first record added to a new store gets id 1, and failures are ignored.
     */
    public static void saveUnlockFlag()
    {
        RecordStore save = null;
        try
        {
            save = RecordStore.openRecordStore("MoreGamesSave", true);
            byte buf[] = {1};
            if(save.getNumRecords() > 0)
                save.setRecord(1, buf, 0, buf.length);
            else
                save.addRecord(buf, 0, buf.length);
            save.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    /**
     * Each frame draws one slide of the more-games screen, or the two-choice panel, and handles
     * its keys. Slide changes take effect a frame after the key so the matching arrow can show its
     * active image first.
     */
    public static void drawMoreGamesScreen() {
        Graphics g = ScreenRenderer.getGraphics();
        // animFrame cycles 0 to 119 only while browsing, and drives both the arrow bobbing and the
        // link blink.
        if(panelState == -1)
        {
            animFrame++;
            if(animFrame >= 120)
                animFrame = 0;
        }
        boolean leftActive = false;
        boolean rightActive = false;
        if(slideTimer > 0)
        {
            if(slideDirection < 0)
                leftActive = true;
            else
                rightActive = true;
            if(slideTimer == 1)
            {
                // The index wraps in both directions over 0..3. Slides 0 to 2 load banner
                // IGP<n>.png, and slide 3 clears the banner because it shows the logo.
                slideIndex += slideDirection;
                if(slideIndex < 0)
                    slideIndex = 3;
                else
                if(slideIndex >= 4)
                    slideIndex = 0;
                if(slideIndex < 3)
                    try
                    {
                        bannerImage = Image.createImage((new StringBuffer()).append("/Images/IGP").append(slideIndex).append(".png").toString());
                    }
                    catch(Exception e)
                    {
                        System.out.println("Load Error: image file not found");
                    }
                else
                    bannerImage = null;
                // The collector runs after each slide change so the replaced banner can be freed.
                System.gc();
            }
            slideTimer--;
        }
        // A vertical gradient from 0x0000FF at the centre line outward: bStep is 255 / 32 = 7, so
        // band i has blue 255 - 7i, ending at 38 for band 31. Bands are drawn as pairs mirrored
        // above and below y 80, each 6 pixels tall so no gaps appear.
        int bandCount = 32;
        int color1 = 255;
        int color2 = 0;
        int r1 = (color1 & 0xff0000) >> 16;
        int g1 = (color1 & 0xff00) >> 8;
        int b1 = color1 & 0xff;
        int r2 = (color2 & 0xff0000) >> 16;
        int g2 = (color2 & 0xff00) >> 8;
        int b2 = color2 & 0xff;
        int rStep = (r1 - r2) / bandCount;
        int gStep = (g1 - g2) / bandCount;
        int bStep = (b1 - b2) / bandCount;
        int r = r1;
        int gr = g1;
        int b = b1;
        for(int i = 0; i < bandCount; i++)
        {
            g.setColor(r << 16 | gr << 8 | b);
            g.fillRect(0, 80 + (i * 80) / bandCount, 128, 160 / bandCount + 1);
            g.fillRect(0, 80 - (80 * (i + 1)) / bandCount, 128, 160 / bandCount + 1);
            r -= rStep;
            gr -= gStep;
            b -= bStep;
        }

        int lines = countLines(GameText.slideTexts[slideIndex]);
        int charH = 9;
        int charSpace = 3;
        g.setClip(0, 0, 128, 160);
        if(slideIndex == 3)
        {
            // Anchor 17 is TOP|HCENTER, so the logo's top centre sits at (64, 3).
            g.drawImage(logoImage, 64, 3, 17);
        }
        else
        {
            // Anchor 33 is BOTTOM|HCENTER, so the banner ends just above the slide text at y 123.
            g.drawImage(bannerImage, 64, 117, 33);
        }
        // Gives 4, 3, 2, 1, 0, 1, 2, 3 over each 8 frames, so the arrows bob in and out by up to 4
        // pixels.
        int blinkOffset = Math.abs(4 - (animFrame & 7));
        if(panelState == -1)
        {
            if(leftActive)
                g.drawImage(leftArrowActive, 0 + blinkOffset, 80, 6);
            else
                g.drawImage(leftArrowIdle, 0 + blinkOffset, 80, 6);
            if(rightActive)
                g.drawImage(rightArrowActive, 127 - blinkOffset, 80, 10);
            else
                g.drawImage(rightArrowIdle, 127 - blinkOffset, 80, 10);
        }
        if(panelState == -1)
            if(slideIndex == 3)
                drawCenteredLines(GameText.slideTexts[slideIndex], 64, 80 - (lines * (charH + charSpace)) / 2);
            else
                drawCenteredLines(GameText.slideTexts[slideIndex], 64, 123);
        if(panelState == -1)
        {
            // blinking link prompt on a red box when the slide has a URL
            if(slideIndex == 3)
            {
                // The link prompt on its red box shows 8 of every 12 frames, and only for slides
                // with an enabled URL. Slide 3 places text 5 below its centred block, and the
                // other slides place text 4 above the centre.
                if(urlEnabled[slideIndex] && animFrame % 12 < 8)
                {
                    g.setColor(0xffff0000);
                    g.setClip(0, 0, 128, 160);
                    g.fillRect(13, (80 + ((lines + 2) * (charH + charSpace)) / 2) - 3, 102, (countLines(GameText.slideTexts[5]) * (charH + charSpace) - charSpace) + 6);
                    drawCenteredLines(GameText.slideTexts[5], 64, 80 + ((lines + 2) * (charH + charSpace)) / 2);
                }
            } else
            if(urlEnabled[slideIndex] && animFrame % 12 < 8)
            {
                g.setColor(0xffff0000);
                g.setClip(0, 0, 128, 160);
                g.fillRect(30, 80 - charH - 3, 68, (countLines(GameText.slideTexts[4]) * (charH + charSpace) - charSpace) + 6);
                drawCenteredLines(GameText.slideTexts[4], 64, 80 - charH);
            }
        } else
        {
            // moreGamesImage stacks four equal strips; panel choice 0 draws strips 1 and 2, choice
            // 1 draws strips 0 and 3, one above and one below the centre.
            int w = moreGamesImage.getWidth();
            int h = moreGamesImage.getHeight() / 4;
            int y = 85;
            if(panelState == 0)
            {
                for(int x0 = 0; x0 < 7; x0++)
                {
                    for(int i = 0; i < 8; i++);
                }

                ScreenRenderer.drawImageRegion((128 - w) / 2, 80 - h - 5, moreGamesImage, 0, 1 * h, w, h);
                ScreenRenderer.drawImageRegion((128 - w) / 2, y, moreGamesImage, 0, 2 * h, w, h);
            } else
            {
                for(int x0 = 0; x0 < 7; x0++)
                {
                    for(int i = 0; i < 8; i++);
                }

                ScreenRenderer.drawImageRegion((128 - w) / 2, 80 - h - 5, moreGamesImage, 0, 0 * h, w, h);
                ScreenRenderer.drawImageRegion((128 - w) / 2, y, moreGamesImage, 0, 3 * h, w, h);
            }
        }
        // Image 13 is loaded when the screen is entered from the main menu.
        ScreenRenderer.drawSpriteFrame(117, 152, 13, 0, 0, 9, 6);
        switch(panelState)
        {
        case -1: 
            // At most one key is handled per frame, in this order: menu opens the panel, left and
            // right start a slide change, fire opens the URL.
            if(KeyInput.isMenuPressed())
            {
                panelState = 0;
                break;
            }
            if(KeyInput.isLeftPressed())
            {
                slideTimer = 2;
                slideDirection = -1;
                break;
            }
            if(KeyInput.isRightPressed())
            {
                slideTimer = 2;
                slideDirection = 1;
                break;
            }
            if(urlEnabled[slideIndex] && KeyInput.isFirePressed())
            {
                try
                {
                    ((MIDlet)SiberianStrike.instance).platformRequest(urls[slideIndex].trim());
                    GameState.gameState = 2;
                    return;
                }
                catch(Exception e) {
                    System.out.println("Error opening brwser");
                }
            }
            return;

        case 0: 
            // In choice 0, fire or menu returns to browsing, and up or down selects choice 1.
            if(KeyInput.isFirePressed() || KeyInput.isMenuPressed())
                panelState = -1;
            else
            if(KeyInput.isUpPressed() || KeyInput.isDownPressed())
                if(panelState == 0)
                    panelState = 1;
                else
                    panelState = 0;
            return;

        case 1: 
            if(KeyInput.isFirePressed() || KeyInput.isMenuPressed())
            {
                // Leaving nulls every image and URL loaded on entry and runs the collector before
                // returning to the main menu.
                logoImage = null;
                leftArrowIdle = null;
                leftArrowActive = null;
                rightArrowIdle = null;
                rightArrowActive = null;
                bannerImage = null;
                moreGamesImage = null;
                urlEnabled = null;
                urls = null;
                System.gc();
                GameState.subState = 0;
            } else
            if(KeyInput.isUpPressed() || KeyInput.isDownPressed())
                if(panelState == 0)
                    panelState = 1;
                else
                    panelState = 0;
            return;
        }
    }

}
