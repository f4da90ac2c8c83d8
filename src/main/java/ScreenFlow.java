public class ScreenFlow {

  public static int pauseTicks = 0;      // cooldown between menu moves

  // -----------------------------
  // Menu state
  public static final int[] menuTargets = {1, 10, 2, 12, 4, 3, -1};
  public static final int menuCount = menuTargets.length;
  public static int menuIndex = 0;

  // -----------------------------
  // Loader / init state
  public static boolean needsInit = true;

  // -----------------------------
  // Help page
  public static int helpPage = 0;

  // -----------------------------
  // Hall of Fame / blinking
  public static int blinkCounter = 0;

  // -----------------------------
  // Start logo / intro
  private static int spareState = 0;
  private static int introStarted = 0;
  private static long timerStartMs = 0;

  // -----------------------------
  // Loading bar
  public static int loadTicks = 0;

  // -----------------------------
  // Ending scroll / credits
  private static int scrollTicks = 0;
  private static int creditsScroll = 0;
  private static boolean creditsDone = false;
  private static long creditsStartMs = 0;
  private static long creditsElapsedMs = 0;
  private static int creditsLine = 0;

  // -----------------------------
  // Sprite set tables
  public static final int[] levelLayoutA = {1, 2, 4, 5, 42, 6, 7, 8};
  public static final int[] levelLayoutB = {2, 3, 42, 6, 7, 8, 14, 15};

  // -----------------------------
  // Small flags
  private static boolean confirmingExit = false;

  // Redraw flags
  public static boolean menuRedraw = true;

  public static void runState() {
    // Dispatch on GameState.subState. Codes with no case here, such as 2, 11, 12 and -1, do nothing
    // for the frame, so a menu action that sets one of them must change the state again before the
    // frame ends.
    switch (GameState.subState) {
      case 0:   updateMainMenu();   break;
      case 1:   startGame();        break;
      case 7:   updateStageClear(); break;
      case 3:   updateSplash();     break;
      case 4:   updateHallOfFame(); break;
      case 5:   resetDisplay();     break;
      case 6:   startMusic();       break;
      case 10:  updateHelp();       break;
      case 9:   updateCredits();    break;
      case 8:   updateNameEntry();  break;
    }
  }

  // -------------------------
  // State handlers
  // -------------------------

  private static void updateMainMenu() {
    ScreenRenderer.resetClip();
    ScreenRenderer.drawLogo();
    ScreenRenderer.drawMainMenu(menuIndex);

    if (pauseTicks > 0) {
      pauseTicks--;
      return;
    }

    if (KeyInput.isRightPressed()) {
      menuIndex++;
      ScreenRenderer.messageTimer = 3;
      // Moving right wraps from the last item, index menuCount - 1, back to 0.
      if (menuIndex == menuCount) menuIndex = 0;

    } else if (KeyInput.isLeftPressed()) {
      menuIndex--;
      ScreenRenderer.messageTimer = 3;
      if (menuIndex < 0) menuIndex = menuCount - 1;

    } else if (KeyInput.isFirePressed()) {
      // The entry picked from menuTargets becomes the next state right away. The branches below
      // catch the entries that are really actions: 2, 12 and 11 act at once and set the state back
      // to 0, and -1 starts the exit prompt.
      GameState.subState = menuTargets[menuIndex];
      ScreenRenderer.messageTimer = 0;

      if (GameState.subState == 4) {
        blinkCounter = 0;
        GameState.newEntryIndex = -1;

      } else if (GameState.subState == 2) {
        GameState.soundToggleRequest = 0;
        HighScores.save();
        GameState.subState = 0;
        // This returns to the menu with the cursor left on the item just used. Index 2 holds
        // target 2 in menuTargets.
        menuIndex = 2;

      } else if (GameState.subState == 12) {
        GameState.autofire = !GameState.autofire;
        HighScores.save();
        GameState.subState = 0;
        // Index 3 holds target 12 in menuTargets, so the cursor stays on the autofire item.
        menuIndex = 3;

      } else if (GameState.subState == 11) {
        GameState.vibrateOn = !GameState.vibrateOn;
        HighScores.save();
        GameState.subState = 0;
        // Index 4 holds target 11 in menuTargets, so the cursor stays on the hints item.
        menuIndex = 4;

      } else if (GameState.subState == -1) {
        ScreenRenderer.drawExitPrompt();
        GameState.gameState = 10;
        confirmingExit = true;

      } else if (GameState.subState == 3) {
        // A zero start time makes the splash screen restart its timing on entry.
        timerStartMs = 0;
      }
    }

    // This decrement also runs after a move or select, so pauseTicks drops below zero. The check
    // at the top only treats positive values as a cooldown.
    pauseTicks--;
  }

  private static void updateHelp() {


    if (helpRedraw) {
      ScreenRenderer.resetClip();
      ScreenRenderer.drawTiledBackground();

      int y = 5;
      ScreenRenderer.drawTitleText(y, "CONTROLS");
      y += 20;

      String[] block = GameText.helpLines[helpPage];

      // The first line of each page is skipped when opened from the game
      int startLine = GameState.helpFromGame ? 1 : 0;
      for (int i = startLine; i < block.length; i++) {
        // Opened from the game, line 0 is skipped and every line moves up by 12. Line 1 then lands
        // where line 0 would have been.
        ScreenRenderer.drawText(7, y + 12 * i - (GameState.helpFromGame ? 12 : 0), block[i], false);
      }

      ScreenRenderer.drawPressAnyKey();
      helpRedraw = false;
    }

    if (KeyInput.anyPressed()) {
      // Any key steps through the pages. After the last page the help closes, either back to the
      // main menu or, when opened from the game, back through gameState 6.
      if (helpPage < GameText.helpLines.length - 1) {
        helpPage++;
      } else {
        helpPage = 0;
        if (!GameState.helpFromGame) {
          GameState.subState = 0;
        } else {
          GameState.gameState = 6;
          GameState.helpFromGame = false;
          helpPage = 0;
          GameState.needsReset = true;
        }
      }
      helpRedraw = true;
    }
  }

  public static boolean helpRedraw = true;


  private static void updateHallOfFame() {

    if (hallRedraw) {
      ScreenRenderer.resetClip();
      ScreenRenderer.drawTiledBackground();

      int y = 16;
      ScreenRenderer.drawTitleText(y, "HALL OF FAME");
      y += 20;

      String line = "";
      // Drawing stops at 8 rows or when y passes 160, whichever comes first. With y starting at 36
      // and a step of 13, all 8 rows fit: the last one sits at y = 127.
      for (int i = 0; i < 8 && y <= 160; i++) {
        // The new entry is left out on even counts, so it blinks as blinkCounter rises each frame.
        // y still advances by 13 to keep the rows below it in place.
        if (i == GameState.newEntryIndex && blinkCounter % 2 == 0) {
          y += 13;
        } else {
          String name = HighScores.names[i];
          int x = 12;
          ScreenRenderer.drawText(x, y, name, true);

          // levelPairs[..][0] is the level number. A [1] value of 1 or 2 adds the A or B suffix;
          // any other value adds none.
          String lv = "lv" + LevelLoader.levelPairs[HighScores.levels[i]][0];
          if (LevelLoader.levelPairs[HighScores.levels[i]][1] == 1) lv += "A";
          else if (LevelLoader.levelPairs[HighScores.levels[i]][1] == 2) lv += "B";
          x += 32;
          ScreenRenderer.drawText(x, y, lv, false);

          String score = Integer.toString(HighScores.scores[i]);
          x += 38;
          ScreenRenderer.drawRightAlignedText(12, y, score, false);
          y += 13;
        }
      }
      blinkCounter++;

      ScreenRenderer.drawPressAnyKey();
      // hallRedraw stays true here, so the screen is redrawn every frame. The blink depends on
      // that.
      hallRedraw = true;
    }

    if (KeyInput.anyPressed()) {
      GameState.subState = 0;
      pauseTicks = 3;
      hallRedraw = true;
    }
  }

  private static boolean hallRedraw = true;

  private static void updateSplash() {
    if (introStarted == 0) {
      timerStartMs = System.currentTimeMillis();
      introStarted++;
    }

    // The about text shows for 3000 ms from the first call. After that the credits roll scrolls on
    // every call.
    if (System.currentTimeMillis() - timerStartMs < 3000)
    {
      if (introRedraw) {
        ScreenRenderer.resetClip();
        ScreenRenderer.drawTiledBackground();

        int count = GameText.aboutLines.length;
        // This centres the block vertically in 160 px. The count lines of 12 px are treated as if
        // a further 24 px were added. For example, 10 lines give (160 - 144) / 2 = 8.
        int y = (160 - (count * 12 + 24)) / 2;

        for (int i = 0; i < count; i++) {
          ScreenRenderer.drawCenteredText(y + i * 12, GameText.aboutLines[i], false);
        }
        introRedraw = false;
      }

    } else {
      ScreenRenderer.resetClip();
      ScreenRenderer.drawTiledBackground();

      // Each 12 px of scrollOffset moves on one line. The -5 leaves the first five slots blank
      // before line 0 arrives, and block % lines makes the roll repeat.
      int block = scrollOffset / 12 - 5;
      int lines = GameText.creditsRoll[0].length;

      for (int i = 0; i < 10; i++) {
        if (block >= 0) {
          int idx = block % lines;
          // The y offset counts down from 11 to 0 within each 12 px step, which makes the lines
          // slide upward one pixel at a time.
          ScreenRenderer.drawCenteredText(
            12 + i * 12 + (11 - scrollOffset % 12),
            GameText.creditsRoll[0][idx],
            false
          );
        }
        block++;
      }

      scrollOffset++;

      // The image is drawn at the lower right: 2 px from the right edge of the 128 px screen, at y
      // = 148.
      ScreenRenderer.drawImageAt(128 - Assets.getImage(7).getWidth() - 2, 148, Assets.getImage(7));

      introVisible = false;

      // This 20 ms sleep sets the scroll speed, about one pixel per call.
      try { Thread.sleep(20L); } catch (Exception e) {}

      if (KeyInput.anyPressed()) {
        introStarted = 0;
        spareState = 0;
        introRedraw = true;
        introVisible = true;
        scrollOffset = 0;
        GameState.subState = 0;
        pauseTicks = 3;
      }
    }
  }

  private static boolean introRedraw = true;
  private static boolean introVisible = true;
  private static int scrollOffset = 0;


  // --------------------------------------------------------------------
  //  Start a new game:
  //    - reset game counters
  //    - pick the map variant
  //    - load the starting sprite sets
  // --------------------------------------------------------------------
  private static void startGame() {

    // needsInit makes resetDisplay load image 1 and draw the logo once. The resetDisplay call just
    // below clears it again.
    needsInit = true;

    GameState.levelBonus = 0;
    resetDisplay();

    // Map variant depends on the level reached
    if (LevelLoader.currentLevel == 4) GameState.mapVariant = 0;
    else GameState.mapVariant = 1;

    LevelLoader.loadingFlag = true;
    GameState.subState = 5;
    GameState.lives = 3;
    GameState.difficulty = 1;
    GameState.killPercent = 0;
    GameState.medals = 0;
    GameState.hitCount = 0;
    GameState.score = 0;
    LevelLoader.currentLevel = 0;

    // unloadImages comes first so that the menu images are freed before the later loadImages calls
    // load the game sets.
    Assets.unloadImages(levelLayoutA);
    Assets.loadImages(LevelLoader.enemyFrameIds);
    Assets.loadImages(levelLayoutB);

  }


  // --------------------------------------------------------------------
  //  resetDisplay():
  //    - redraw loader when needed
  //    - loading bar
  // --------------------------------------------------------------------
  private static void resetDisplay() {
    if (needsInit) {
      Assets.loadImage(1);
      ScreenRenderer.drawLogo();
      // The gc call follows the image load, so memory from released images can be reclaimed
      // before the next load.
      System.gc();
      needsInit = false;
    }

    // Loading bar function draws the bar during multiple load phases
    Assets.loadImage(9);
    ScreenRenderer.drawLoadingBar();
  }


  // --------------------------------------------------------------------
  //  startMusic():
  //    - on the first call, resets load progress and frees the
  //      sprite set of the last level
  //    - moves on to the stage summary
  // --------------------------------------------------------------------
  private static void startMusic() {

    // The progress reset and the sprite set unload happen only on the first entry. loadTicks counts
    // up on every call and is never cleared here.
    if (loadTicks == 0) {

      GameState.loadProgress = 0;
      Assets.unloadImages(LevelLoader.levelSpriteSets[LevelLoader.lastLevel]);
    }
    GameState.subState = 7;
    loadTicks++;

  }


  // Run-state 7: Stage summary / rank screen
  private static void updateStageClear() {
    // Repaint the summary screen only when a refresh is requested
    if (statsRedraw) {
      ScreenRenderer.resetClip();
      ScreenRenderer.drawTiledBackground();

      int x = 4;
      int y = 4;
      int dy = 14;

      ScreenRenderer.drawCenteredText(y, "Stage clear!", false);
      y += dy;
      ScreenRenderer.drawCenteredText(y, "Congratulations!", false);
      y += dy + 6;

      ScreenRenderer.drawText(x, y, "* Shot down:", false);
      ScreenRenderer.drawRightAlignedText(x, y, Integer.toString(GameState.shotDown), false);
      y += dy;

      ScreenRenderer.drawText(x, y, "* Kill rate:", false);
      // Integer division floors the kill rate, so 7 of 9 shows as 77%. A total of zero shows 0%
      // and avoids a division by zero.
      String killStr = (GameState.totalEnemies == 0)
        ? "0%"
        : GameState.shotDown * 100 / GameState.totalEnemies + "%";
      ScreenRenderer.drawRightAlignedText(x, y, killStr, false);
      y += dy;

      Object unusedStars = null;

      ScreenRenderer.drawText(x, y, "* Score:", false);
      ScreenRenderer.drawRightAlignedText(x, y, Integer.toString(GameState.score), false);
      y += dy;

      ScreenRenderer.drawText(x, y, "* Rank:", false);

      int rankIndex;
      // killPercent is split into five rank bands of 25 points each. Only 100 or more reaches the
      // highest rank.
      if (GameState.killPercent < 25)      rankIndex = 0;
      else if (GameState.killPercent < 50) rankIndex = 1;
      else if (GameState.killPercent < 75) rankIndex = 2;
      else if (GameState.killPercent < 100) rankIndex = 3;
      else                                 rankIndex = 4;

      int rankWidth = Assets.measureText("* Rank:", false)
                    + Assets.measureText(GameText.rankNames[rankIndex], false);

      // When the label and the rank name together are wider than the 120 px text area, the name
      // moves down to the next line so they do not overlap.
      if (rankWidth > 128 - 2 * x) {
        y += dy;
      }

      ScreenRenderer.drawRightAlignedText(x, y, GameText.rankNames[rankIndex], false);
      y += dy;

      ScreenRenderer.drawText(x, y, "* Medals:", false);
      ScreenRenderer.drawRightAlignedText(x, y, Integer.toString(GameState.medals), false);
      y += dy + 3;

      // Medal grid
      int total = GameState.medals;
      // The medal grid uses 15 px cells. The columns fit the 120 px text area, giving 8 columns.
      // The rows fit the space left above the last 12 px. Medals beyond the grid's capacity are
      // not drawn.
      int cols = (128 - 2 * x) / 15;
      int rows = (160 - y - 12) / 14;
      if (total > cols * rows) total = cols * rows;

      int startX = (128 - cols * 15) / 2;

      for (int i = 0; i < total; i++) {
        int mx = startX + (i % cols) * 15;
        int my = y + (i / cols) * 15;
        ScreenRenderer.drawSpriteFrame(mx, my, 14, 120, 0, 15, 15);
      }

      ScreenRenderer.drawPressAnyKey();
      statsRedraw = false;
    }

    // Any key → go to credits, unless another stage is available
    if (KeyInput.anyPressed()) {
      // Levels below 7 go back to loading the next stage. Anything else starts the ending credits,
      // with their counters reset to zero.
      if (LevelLoader.currentLevel < 7) {
        GameState.subState = 5;
        LevelLoader.loadingFlag = true;
      } else {
        GameState.subState = 9;
        scrollTicks = 0;
        creditsLine = 0;
        creditsScroll = 0;
        creditsDone = false;
        creditsElapsedMs = 0L;
      }
      statsRedraw = true;
    }
  }

  public static boolean statsRedraw = true;


  private static void updateCredits() {
    ScreenRenderer.resetClip();

    ScreenRenderer.fillScreen(0);

    int spawner = 26;
    int spawnerh = 26;

    // The two sprites move one down and one up by 2 px per call. Their shared counter restarts
    // once the falling sprite passes y = 160.
    if (creditsScroll - spawnerh < 160) {
          // Two sprites moving vertically in opposite directions
          ScreenRenderer.drawSpriteFrame(20, creditsScroll - spawnerh, 17, 104, 0, spawner, spawnerh);
          ScreenRenderer.drawSpriteFrame(108 - spawner, 160 - creditsScroll, 17, 0, 0, spawner, spawnerh);

          creditsScroll += 2;
    } else  {
          creditsScroll = 0;
    }
    // The text moves up 1 px per tick. Every 12 ticks the first visible line advances by one, and
    // y returns to 0.
    int y = -(scrollTicks % 12);

    int lineIndex = creditsLine;
    for (; y < 160 && lineIndex < GameText.endingLines.length; lineIndex++, y += 12) {
      ScreenRenderer.drawCenteredText(y, GameText.endingLines[lineIndex], false);
    }

    // Once the last line has been drawn, the scroll stops. The first frame after that records the
    // time, and later frames measure how long has passed since.
    if (lineIndex == GameText.endingLines.length) {
      if (!creditsDone) {
        creditsDone = true;
        creditsStartMs = System.currentTimeMillis();
      } else {
        creditsElapsedMs = System.currentTimeMillis() - creditsStartMs;
      }
    } else {
      scrollTicks++;
      if (scrollTicks % 12 == 0) {
        creditsLine++;
      }
    }

    // Exit conditions:
    if ((KeyInput.anyPressed() && scrollTicks > 10) ||
        (creditsDone && creditsElapsedMs > 5000L)) {

      menuIndex = 0;
      GameState.gameState = 7;

      GameState.gameOverTimer = 10000;
      LevelLoader.currentLevel = 6;
    }
  }



  /**
   * 
   * ===============================================================
   *   updateNameEntry
   *   Run-state 8: Enter your name
   * ===============================================================
   */
  private static void updateNameEntry() {
    int baseY = 16;
    int dy = 15;

    // The name line sits at 16 + 8 * 15 = 136. The clip below redraws only this 12 px strip.
    int nameLineY = baseY + 8 * dy;

    // -----------------------------------------
    // First frame: draw title + congratulations
    // -----------------------------------------
    if (blinkCounter == 0) {
      ScreenRenderer.resetClip();
      ScreenRenderer.drawTiledBackground();
      ScreenRenderer.drawTitleText(baseY, "HALL OF FAME");

      int y = baseY + 3 * dy;
      ScreenRenderer.drawCenteredText(y, "Congratulations!", false);
      y += dy;
      ScreenRenderer.drawCenteredText(y, "Your score is in the", false);
      y += dy;
      // newEntryIndex counts from 0, so 1 is added to show a position that counts from 1.
      ScreenRenderer.drawCenteredText(y, GameText.formatPosition(GameState.newEntryIndex + 1), false);
      y += dy;

    } else {
      // -----------------------------------------
      // Blink cursor region only
      // -----------------------------------------
      ScreenRenderer.setClipRect(0, nameLineY, 128, nameLineY + 12);
      ScreenRenderer.drawTiledBackground();
    }

    // --------------------------------------
    // Draw: "Your name:"
    // --------------------------------------
    ScreenRenderer.drawCenteredText(nameLineY - 12, "Your name:", false);

    // --------------------------------------
    // Build string with star decorations and cursor
    // --------------------------------------
    String line = "* ";

    for (int i = 0; i < 3; i++) {
      // The letter under the cursor is replaced by "_" on odd counts, which makes it blink.
      if (i == GameState.nameCursor && (blinkCounter % 2 != 0)) {
        // cursor blinking underscore
        line += "_";
      } else {
        line += GameState.nameBuffer[i];
      }
    }
    line += " *";

    // draw name line
    ScreenRenderer.drawCenteredText(nameLineY, line, true);

    // --------------------------------------
    // Input handling
    // --------------------------------------
    if (KeyInput.isLeftPressed()) {
      if (GameState.nameCursor > 0) GameState.nameCursor--;

    } else if (KeyInput.isRightPressed() && GameState.nameCursor < 2) {
      GameState.nameCursor++;

    } else if (KeyInput.isUpPressed()) {
      // next letter, Z wraps to A
      if (GameState.nameBuffer[GameState.nameCursor] == 'Z')
        GameState.nameBuffer[GameState.nameCursor] = 'A';
      else
        GameState.nameBuffer[GameState.nameCursor]++;

    } else if (KeyInput.isDownPressed()) {
      // previous letter, A wraps to Z
      if (GameState.nameBuffer[GameState.nameCursor] == 'A')
        GameState.nameBuffer[GameState.nameCursor] = 'Z';
      else
        GameState.nameBuffer[GameState.nameCursor]--;

    } else if (KeyInput.anyPressed()) {
      // Any other key moves to the next letter. After the third letter the name is saved and the Hall of
      // Fame is shown.
      GameState.nameCursor++;
      if (GameState.nameCursor == 3) {
        HighScores.save();
        GameState.subState = 4;       // go back to Hall of Fame
        // blinkCounter is set to -1 because the increment at the end of this method brings it to 0
        // before the Hall of Fame frame. Its blink then starts from a known phase.
        blinkCounter = -1;         // make Hall of Fame redraw properly
      }
    }

    // Store updated name into highscore
    HighScores.names[GameState.newEntryIndex] = new String(GameState.nameBuffer);

    blinkCounter++;
  }


  /**
   * Displays the pause / in-game menu.
   * Draws HUD, scrolling background, sprites, pause menu panel, and handles navigation.
   */
  public static void updateTitleMenu() {
    // Redraw only when needed
    if (menuRedraw) {
      ScreenRenderer.drawHud();
      ScreenRenderer.drawScrollingBackground();
      ScreenRenderer.drawSprites();
      ScreenRenderer.drawPauseMenu(menuIndex, confirmingExit);  // Pause menu panel
      menuRedraw = false;
    }

    // Controls when NOT in exit confirmation
    if (!confirmingExit) {

      if (KeyInput.isDownPressed()) {
        menuIndex++;
        menuRedraw = true;

      } else if (KeyInput.isUpPressed()) {
        menuIndex--;
        menuRedraw = true;

      } else if (KeyInput.isFirePressed()) {

        switch (menuIndex) {

          case 0: // Continue
            GameState.needsRedraw = true;
            GameState.gameState = 1;
            GameState.needsReset = true;
            HighScores.save();
            GameState.frameTimeMs = 0;
            break;

          case 1: // Help
            GameState.gameState = 5;
            GameState.subState = 10;
            GameState.helpFromGame = true;
            break;

          case 2: // Toggle sound ON/OFF
            GameState.soundToggleRequest = 0;
            HighScores.save();
            break;

          case 3: // Toggle autofire ON/OFF
            GameState.autofire = !GameState.autofire;
            HighScores.save();
            break;

          case 4: // Return to main menu
            Assets.loadImages(levelLayoutA);
            GameState.gameState = 5;
            GameState.subState = 0;
            menuIndex = 0;
            pauseTicks = 3;
            GameState.mapIndex = 0;
            break;

          case 5: // Exit confirmation
            confirmingExit = true;
            break;
        }

        menuRedraw = true;
      }

    } else {
      // Confirmation dialog mode
      if (KeyInput.isPressed(1)) {
        // YES → exit state
        GameState.gameState = 2;
        HighScores.save();

      } else if (KeyInput.isPressed(2)) {
        // NO → back to menu
        confirmingExit = false;
        menuRedraw = true;
      }
    }

    // Keep menuIndex inside valid range [0..5]
    if (menuIndex >= 6) menuIndex = 0;
    if (menuIndex < 0) menuIndex = 5;
  }
}
