/*
 * Runs the whole game on one 128x128 full-screen canvas: run repaints once per frame, and paint
 * switches on gameState to draw and advance the splash, sound prompt, title menu, briefing, stage
 * intro, play, messages, level end, debriefing, continue prompt, name entry and score screens. Key
 * callbacks only set held flags, which paint, handleMenuInput and updatePlayer act on and clear.
 * Each level is read from levels.bin into unit types, waves, wave start times and timed messages,
 * and updateGame releases these by levelTimer into the 32-slot objects table. Images are cut from
 * the packed a.bin through its offset table, and settings and scores persist in one 31-byte
 * record.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The constructor stores the single instance in instance. Most fields and many methods are static,
 * so the level, menu and drawing helpers share state through these fields rather than through a
 * reference to the canvas.
 */
public final class GameScreen extends FullCanvas implements Runnable {
  /**
   * Continues left. A menu START sets it to 3, state 25 spends one, and state 7 offers the
   * continue prompt only while it is above 0.
   */
  public static int credits;
  /**
   * Milliseconds run waits per frame. frameRate is set once at class load with integer division,
   * 1000 / 80 = 12 frames per second, and does not follow later changes to frameDelay.
   */
  public static int frameDelay = 80;
  public static int frameRate = 1000 / frameDelay;
  /**
   * Filled with one value by the constructor and drawn by drawMenu as 64x8 blocks, two per row and
   * 16 rows down, over the play field behind the pause menu.
   */
  public short[] paletteBuffer = new short[512];
  /**
   * Start of each packed image in a.bin, counted from the end of the table. Image i spans entries
   * i and i+1, so the last usable index is length - 2.
   */
  public static int[] imageOffsets = null;
  /**
   * Slot 0 holds a count, and slots 2i+1 and 2i+2 hold the x and y offsets of spawn i.
   * loadUnitTypes fills it for move type 4 and drawTurretShots reads it. With 25 bytes, at most 12
   * pairs fit.
   */
  public static byte[] turretSlots = new byte[25];
  /**
   * releaseResources swaps in a fresh empty list. updateGame updates it after tempSprites.
   */
  public static SpriteList enemySprites = new SpriteList();
  /**
   * Set by updatePlayer when fire is held and at least FIRE_LIMIT frames have passed since the
   * last shot. firePlayerBullets clears it.
   */
  public static boolean fireQueued = false;
  /**
   * True from tick 3 to tick 7 of a mega bomb, as set by updateSpecial.
   */
  public static boolean megaBombActive = false;
  /**
   * Name entry state: the letter under the wheel, the slot 0 to 2 being filled, and the three
   * letters saveHighScore writes into the table.
   */
  public static char nameLetter = 'A';
  public static byte nameCursor = 0;
  public static char[] playerName = {'A', 'A', 'A'};
  /**
   * useBomb sets it to 1 when a mega ray starts. Only startLevel, resetLevelState and the respawn
   * in updatePlayer clear it. While it is set, firePlayerBullets fires nothing and useBomb refuses
   * both specials.
   */
  public static byte specialLocked = 0;
  /**
   * Frames shown on the high-score screen, capped at 40. drawHighScores uses it to time the
   * heading slide and the table reveal.
   */
  public static byte highScoreTimer = 0;
  /**
   * Frames since lives reached 0, counted inside updateGame. showGameOver resets it.
   */
  public static byte gameOverTimer = 0;
  /**
   * keyPressed drops every key while this is false, so held flags cannot change during intros,
   * banners or the score reveal.
   */
  public static boolean inputEnabled = true;
  /**
   * Off-screen buffer with two uses. loadLevelTiles draws the level background into it and
   * drawBackground scrolls it, while drawHighScores builds the score table in it whenever it is
   * null. checkHighScore and saveHighScore null it so the table is rebuilt.
   */
  public static Image highScoreImage;
  public static Graphics highScoreGraphics;
  public static SpriteList tempSprites;
  /**
   * A unit whose image is this key goes in tempSprites, drawn beneath enemySprites. Nothing sets
   * it, so every unit goes in enemySprites.
   */
  public static Image lowImage;
  /**
   * Incremented once per pass of run. All timing in the states compares frameCount - stateStart,
   * so it counts frames, not milliseconds.
   */
  public static int frameCount;
  /**
   * Held-key flags are set by keyPressed. keyReleased clears them all except noHeld and yesHeld.
   * clearKeys clears all but abortHeld, noHeld and yesHeld. hideNotify clears the four directions.
   */
  public static boolean leftHeld = false;
  public static boolean rightHeld = false;
  public static boolean upHeld = false;
  public static boolean downHeld = false;
  public static boolean fireHeld = false;
  public static boolean megaBombHeld = false;
  public static boolean megaRayHeld = false;
  public static boolean backHeld = false;
  public static boolean selectHeld = false;
  public static boolean abortHeld = false;
  public static boolean noHeld = false;
  public static boolean yesHeld = false;
  /**
   * Answering no at the sound prompt clears it, and playSound checks it. It is separate from
   * soundOn, which the menu toggles and saveSettings stores.
   */
  public static boolean soundEnabled = true;
  /**
   * Unit types of the current level, built by loadUnitTypes. Spawns and waves refer to them by
   * index.
   */
  public static UnitType[] levelSprites;
  public static final byte NUM_LEVELS = 8;
  /**
   * Waves of the current level, built by loadTurretTypes. Groups refer to them by index.
   */
  public static Wave[] turretTypes;
  /**
   * Each Record's id is the levelTimer at which updateGame hands its wave to addObject. done marks
   * it as released.
   */
  public static Record[] enemyGroups;
  /**
   * Timed text messages. Each Message's id is the levelTimer at which updateGame shows its text
   * once in state 3, and consumed marks it as shown.
   */
  public static Message[] pickups;
  public static String pendingMessage;
  /**
   * Screen state read by paint: 9 first paint, 100 splash, 18 sound prompt, 0 title, 12 briefing,
   * 4 load next stage, 15 stage intro, 2 play, 3 message, 5 climb out, 6 level done, 10
   * debriefing, 23 after debriefing, 20 unlock notice, 21 closing picture, 7 game over, 24
   * continue, 25 restart, 22 name entry, 8 high scores, 13 credits, 14 controls. It is -1 until
   * the constructor sets 9.
   */
  public static byte gameState = -1;
  public static Image starUpImage;
  public static Image starBuffer;
  public static Image titleImage;
  public static Image selectIcon;
  /**
   * Level index saved for CONTINUE. 0 means CONTINUE shows the briefing like a new game. Any other
   * value reloads that level through selectLevel(value - 1).
   */
  public static byte continueLevel;
  /**
   * updateGame ends the level once levelTimer passes it. 0 means no end. loadLevel sets it from
   * the file, and the cheat back key sets it to 1.
   */
  public static int levelLength = 0;
  /**
   * Frames of play in the current level. It is 0 only before the first updateGame frame, which is
   * what starts the stage intro.
   */
  public static int levelTimer;
  /**
   * Read cursor into levelData. It is shared by every readLevel helper and loader, so the loaders
   * must run in file order.
   */
  public static int readPosition;
  /**
   * frameCount when the current state began. States measure their delays and timeouts from it.
   */
  public static int stateStart;
  public static int scrollOffset = 0;
  /**
   * Scrolling stops only when the last stage reaches the end of its closing rows in
   * drawBackground.
   */
  public static boolean scrolling;
  /**
   * afterLevel sets it after the last level to send control to the closing picture. resetGame
   * clears it.
   */
  public static boolean finalLevel;
  /**
   * Autofire setting. With it on, updatePlayer fires on every third frame whether or not fire is
   * held.
   */
  public static boolean rapidFire = false;
  /**
   * advanceStage adds one before loading, so -1 makes the next load level 0.
   */
  public static byte levelIndex = -1;
  public static byte levelCount = NUM_LEVELS;
  public static boolean soundOn = true;
  /**
   * Sum of the enemy counts of every wave each group refers to. drawDebriefing uses it as the
   * kill-ratio divisor.
   */
  public static int totalEnemies;
  public static boolean hidden = false;
  public static Image levelTileSheet = null;
  /**
   * 256 bytes read from f.bin after a 2-byte skip. These are the tile numbers of the last stage's
   * closing rows, 16 per row.
   */
  public static byte[] tileData;
  public static byte savedSkill;
  public static String recordStoreName = "Sib7210";
  /**
   * Index in the text where drawText starts. It only advances in state 11. afterLevel resets it.
   */
  public static int textCursor;
  /**
   * True from a key press until keyReleased or clearKeys. Most states use it as "any key".
   */
  public static boolean anyKey = false;
  /**
   * Five entries of five bytes each, highest score first: three name letters, then the score as
   * low byte and high byte read unsigned, so scores are stored in the range 0 to 65535.
   * loadSettings copies the saved table into both arrays.
   */
  public static byte[] highScoreTable = {'A', 'A', 'A', (byte) 220, 5, 'B', 'B', 'B', (byte) 232, 3, 'C', 'C', 'C', (byte) 244, 1, 'D', 'D', 'D', (byte) 200, 0, 'E', 'E', 'E', (byte) 100, 0};
  public static byte[] highScoreBackup = {'A', 'A', 'A', (byte) 220, 5, 'B', 'B', 'B', (byte) 232, 3, 'C', 'C', 'C', (byte) 244, 1, 'D', 'D', 'D', (byte) 200, 0, 'E', 'E', 'E', (byte) 100, 0};
  /**
   * Used for the version property in showCredits and for destroyApp when run ends.
   */
  public static SiberianStrike midlet;
  /**
   * While true, paint passes keys to handleMenuInput, and updateGame only draws the pause menu.
   */
  public static boolean menuOpen = false;
  /**
   * Briefing page 0 to 3 that showBriefing draws. handleRetry advances it and startLevel resets
   * it.
   */
  public static int briefingPage = 0;
  /**
   * Four pages for showBriefing. The leading newline makes drawText start one lineHeight lower.
   */
  public static String[] briefingTexts = {
    "\n1937.A VODKA\nPRODUCING COMPANY,\nSTALINKA CORP,IS\nBEHIND A GLOBAL\nCOMMUNIST INVASION\nUSING A SECRET\nWEAPON OF \nTERRIBLE POWER.",
      "\nTHIS HELLISH\nWEAPON IS A\nGENETICALLY\nENGINEERED VODKA\nWHICH COMPLETELY\nANNIHILATES THE\nWILLPOWER OF\nTHOSE WHO DRINK IT.",
      "\nTHE COMPANY IS\nRUN BY STALIN-BOT,\nA POWER-HUNGRY\nROBOT,CROSSBREED\nBETWEEN STALIN AND\nTHE FUTURE MIR\nSPACE STATION.",
      "\nIGOR MARLEVITCH\nAND NATASHA\nKALINSKI, OF THE\nRUSSIAN AIR FORCE\nARE SELECTED FOR\nA SPECIAL AIR\nMISSION...\nSIBERIAN STRIKE."};
  /**
   * Credits page 0 to 4. Each showCredits call advances it, and the call at 4 returns to the
   * title.
   */
  public static int creditsPage = 0;
  /**
   * Splash picture drawn by drawTransition. It is dropped once the transition ends.
   */
  public static Image transitionImage;
  /**
   * 0 means the rookie label and 9 lives, 1 means the ace label and 6 lives. It also picks cost or
   * scoreValue as each unit type's baseValue in startLevel.
   */
  public static byte skill = 0;
  public static int lineHeight = 11;
  /**
   * Boss gauge. updateGame draws the bar only while gaugeValue is above 0, and drawTurretShots
   * draws nothing while it is.
   */
  public static int gaugeMax = 0;
  public static int gaugeValue = 0;
  /**
   * Set when the briefing is skipped so advanceStage goes straight to startLevel. startLevel
   * clears it.
   */
  public static boolean retrying;
  public static boolean showTutorial = true;
  /**
   * Set the first time the last level is finished. setMenuPage shows the eighth title item, the
   * skill toggle, only when it is set.
   */
  public static boolean aceUnlocked = false;
  /**
   * Guards updateGame against running inside itself. Every exit of updateGame clears it.
   */
  public static boolean updating = false;
  /**
   * Image 1 of a.bin. The icons, pickups, beam, turret shots and message portrait are all drawn
   * from fixed rectangles of it.
   */
  public static Image spriteSheet;
  public static Image planeSheet;
  public static Image boatSheet;
  public static Image bomberSheet;
  public static Image bossImage;
  public static Image boss2Image;
  public static Image boss3Image;
  public static Image bossSheet;
  public static Image shot3Image;
  public static Image beamImage;
  public static Image playerPlaneImage;
  public static Image planeCompleteImage;
  public static Image cloudStrip;
  public static Image smallIcon;
  public static Image shot5Image;
  public static Image shot7Image;
  public static Image turretImage;
  public static Image turretBossImage;
  public static Image bigTurretImage;
  public static Image mediumPlaneImage;
  public static Image mediumPlaneAnim;
  public static Image boatImage24;
  public static Image mediumBoatImage;
  public static Image mediumBoatAnim;
  public static Image tankSheet;
  public static Image tankVImage;
  public static Image tankHImage;
  public static Image tankD1Image;
  public static Image tankD2Image;
  /**
   * Frames cut by the constructor and by loadLevel. drawObject picks among them by sprite frame.
   */
  public static Image[] planeFrames;
  public static Image[] planeCompleteFrames;
  public static Image[] turretFrames;
  public static Image[] boatFrames;
  public static Image[] bigTurretFrames;
  public static Image bombIcon;
  public static Image lifeIcon;
  public static Image arrowIcon;
  public static Sprite playerSprite;
  public static Image briefingImage;
  /**
   * Advanced once per paint in state 100. drawTransition reads it as its step.
   */
  private int transitionStep = 0;
  /**
   * Slots of running Updatables. addObject fills the first null slot, updateObjects ticks them in
   * slot order, and releaseResources clears them all.
   */
  public static Updatable[] objects = new Updatable[32];
  /**
   * Loop condition of run. The EXIT menu item clears it, which ends the loop and destroys the
   * midlet.
   */
  public static boolean running;

  /**
   * Builds the value from the byte at offset+3 down to offset, shifting left 8 bits each step. For
   * a negative byte, adding it and then 256 gives its unsigned value. Example: bytes 16, 0, 0, 0
   * give 16, and bytes 255, 0, 0, 0 give -1 + 256 = 255.
   */
  public static final int readIntLE(byte[] data, int offset) {
    int value = 0;
    for (int index = 3; index >= 0; index--) {
      value <<= 8;
      value += data[index + offset];
      if (data[index + offset] < 0)
        value += 256;
    }
    return value;
  }

  // Reads the offset table that precedes the packed images.
  public final int loadImageTable(String path) {
    // The header must fit in one 4096-byte read. The count is at byte 0, and offset i is at byte 4
    // + 4i. An exception is only printed, leaving imageOffsets unchanged, and the result is 0
    // either way.
    byte[] buffer = new byte[4096];

    try {
      InputStream reader;
      (reader = path.getClass().getResourceAsStream(path)).read(buffer);
      reader.close();

      int count;
      imageOffsets = new int[count = readIntLE(buffer, 0)];

      for (int index = 0; index < count; ++index) {
        imageOffsets[index] = readIntLE(buffer, (index << 2) + 4);
      }
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("Erro: ").append(e).toString());
    }

    return 0;
  }

  public final Image loadImage(String path, int index) {
    // Image data starts after length + 1 four-byte words, the count plus the offsets. Example:
    // with 16 offsets, data starts at byte 68, and image 1 is read from 68 + offsets[1] with
    // length offsets[2] - offsets[1].
    byte[] imageData = readResource(path, (imageOffsets.length + 1) * 4 + imageOffsets[index], imageOffsets[index + 1] - imageOffsets[index]);
    return Image.createImage(imageData, 0, imageData.length);
  }

  public static final void advanceScroll(int amount) {
    scrollOffset += amount;
  }

  /**
   * One frame of play, called from paint in state 2. It scrolls, advances levelTimer, releases at
   * most one due wave, stops for a due message, then ticks objects and the player and updates the
   * sprite lists in a fixed back-to-front order before the ray flash, the boss bar and the lives
   * or game-over banner.
   */
  private final void updateGame() {
    if (updating) {
      return;
    }

    updating = true;

    // While paused nothing advances. The pause menu is redrawn over the frame, and the flag is
    // cleared before drawMenu.
    if (menuOpen) {
      updating = false;
      drawMenu();
      return;
    }

    if (scrolling) {
      advanceScroll(1);
    }

    // levelTimer is 0 only on the first frame after loadLevel or a restart. That frame switches to
    // the stage intro (state 15) with sound 6, and the timer still counts it.
    if (levelTimer == 0) {
      if (soundOn) {
        playSound(6);
      }

      gameState = 15;
      stateStart = frameCount;
    }

    ++levelTimer;

    // The levelLength > 0 test makes a length of 0 mean the level never ends by time.
    if (levelTimer > levelLength && levelLength > 0) {
      updating = false;
      finishLevel();
      return;
    }

    // Groups are checked in order, and the first due, unreleased group stops the loop. Its wave
    // starts only when it is not already active. Otherwise the group stays pending, which also
    // holds back every later group until the wave frees up.
    int index = 0;
    while (index < enemyGroups.length) {
      Record group;

      if ((group = enemyGroups[index]).id > levelTimer || group.done) {
        index++;
        continue;
      }

      Wave wave;

      if (!(wave = group.target).active) {
        group.done = true;
        addObject(wave);
      }
      break;
    }

    for (index = 0; index < pickups.length; ++index) {
      Message message;

      // The first due message ends the frame. State 3 shows it from the next paint, and updating
      // is cleared here because the return skips the end of the method.
      if ((message = pickups[index]).id <= levelTimer && !message.consumed) {
        message.consumed = true;
        pendingMessage = message.text;
        stateStart = frameCount;
        gameState = 3;
        updating = false;
        return;
      }
    }

    // Objects tick before the player moves. The lists are then updated from the lowest layer up,
    // so later lists draw over earlier ones.
    updateObjects();
    updatePlayer();
    drawBackground();
    Enemy2.linkedSprites.updateAll();
    tempSprites.updateAll();
    enemySprites.updateAll();
    playerSprites.updateAll();
    Enemy2.basicSprites.updateAll();
    Missile.pool.updateAll();
    Bullet.pool.updateAll();
    drawDamageFlash();

    // The bar is centred and gaugeMax / scale pixels wide, and its red part grows with gaugeMax -
    // gaugeValue. Example on level 5: gaugeMax 2400 and scale 24 give a 100-pixel bar at x 14, and
    // gaugeValue 1200 paints 50 pixels red.
    if (gaugeValue > 0) {
      int scale = 10;

      if (levelIndex == 2) {
        scale = 10;
      } else if (levelIndex == 5) {
        scale = 24;
      } else if (levelIndex == 7) {
        scale = 40;
      }

      int barWidth = gaugeMax / scale;
      int barX = (128 - barWidth) / 2;
      graphics.setColor(255, 255, 20);
      graphics.fillRect(barX, 1, barWidth, 3);
      graphics.setColor(200, 0, 0);
      graphics.fillRect(barX, 1, (gaugeMax - gaugeValue) / scale, 3);
    }

    if (lives > 0) {
      // The lives and bomb icons stay off for the first frames of a level.
      if (levelTimer > 2) {
        drawLives();
      }
    } else {
      // With no lives left, input is dropped and bullets are cleared each frame. For the first
      // three frames the plane is hidden and parked off screen.
      inputEnabled = false;
      clearBullets();

      if (gameOverTimer < 3) {
        specialPhase = 0;
        playerObject.visible = false;
        playerObject.setPosition(-50, -50);
      }

      // The post-increment makes the test pass when the timer was 21, the 22nd such frame.
      // showGameOver then switches to state 7 and resets the timer.
      if (gameOverTimer++ > 20) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 45, 128, 22);
        graphics.setColor(0, 0, 87);
        graphics.setFont(bigFont);
        graphics.drawString("GAME OVER", 64, 44, 17);
        inputEnabled = true;
        showGameOver();
      } else {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 45, 128, 22);
        graphics.setColor(0, 0, 87);
        graphics.setFont(bigFont);
        graphics.drawString("GAME OVER", 64, 44, 17);
      }
    }

    if (!menuOpen) {
      drawSoundIcon();
    }

    updating = false;
  }

  public static GameScreen instance;

  /**
   * Loads the a.bin offset table first, because every loadImage depends on it. It then cuts fixed
   * icons and plane frames out of their sheets and creates 1x1 placeholder images that drawObject
   * only compares by identity. Finally it loads the sound bytes and sets state 9, so the first
   * paint captures the screen Graphics.
   */
  public GameScreen() {
    instance = this;
    loadImageTable("/a.bin");
    tileData = readResource("f.bin", 2, 256);

    for (int index = 0; index < 512; ++index) {
      paletteBuffer[index] = -28673;
    }

    playerSprite = new Sprite(Image.createImage(1, 1), 1);
    playerSprite.setPosition(0, 0);
    playerSprite.height = 128;
    playerSprite.width = 128;
    playerSprite.setBounds(0, 0, 128, 128);
    System.gc();
    spriteSheet = loadImage("a.bin", 1);
    // The icons are copied out of fixed rectangles of spriteSheet into their own small images, so
    // drawLives and the menus can draw them whole.
    bombIcon = createImageBuffer(10, 9, 55296);
    drawClippedImage(bombIcon.getGraphics(), spriteSheet, 56, 25, 10, 9, 0, 0);
    lifeIcon = createImageBuffer(12, 9, 55296);
    drawClippedImage(lifeIcon.getGraphics(), spriteSheet, 66, 25, 12, 9, 0, 0);
    arrowIcon = createImageBuffer(7, 4, 55296);
    drawClippedImage(arrowIcon.getGraphics(), spriteSheet, 83, 18, 7, 4, 0, 0);
    planeSheet = loadImage("a.bin", 10);
    playerPlaneImage = Image.createImage(1, 1);
    planeFrames = new Image[6];

    // Six 26x24 frames from the plane sheet row at y 26, each taken at x = 26 times the frame
    // number.
    for (int var1 = 0; var1 < 6; var1++) {
      planeFrames[var1] = createImageBuffer(26, 24, 55296);
      planeFrames[var1].getGraphics().drawImage(planeSheet, -(var1 * 26), -26, 20);
    }

    planeCompleteImage = Image.createImage(1, 1);
    planeCompleteFrames = new Image[10];

    // Eight 26x26 frames from the top row fill slots 0 to 7. Slots 8 and 9 come from the column at
    // x 182.
    for (int var1 = 0; var1 < 8; var1++) {
      planeCompleteFrames[var1] = createImageBuffer(26, 26, 55296);
      planeCompleteFrames[var1].getGraphics().drawImage(planeSheet, -(var1 * 26), 0, 20);
    }

    planeCompleteFrames[8] = createImageBuffer(26, 26, 55296);
    planeCompleteFrames[8].getGraphics().drawImage(planeSheet, -182, -22, 20);
    planeCompleteFrames[9] = createImageBuffer(26, 26, 55296);
    planeCompleteFrames[9].getGraphics().drawImage(planeSheet, -182, -48, 20);
    cloudStrip = createImageBuffer(126, 21, 55296);
    cloudStrip.getGraphics().drawImage(planeSheet, 0, -50, 20);
    transitionImage = loadImage("a.bin", 8);
    // The sheet is dropped as soon as its frames and the cloud strip are copied, and gc runs so
    // the memory is returned before more images load.
    planeSheet = null;
    System.gc();
    smallIcon = createImageBuffer(6, 6, 55296);
    smallIcon.getGraphics().drawImage(spriteSheet, -84, -12, 20);
    // All three shot images are cut from the same corner of spriteSheet and differ only in width:
    // 7, 5 and 3.
    shot7Image = createImageBuffer(7, 5, 55296);
    shot7Image.getGraphics().drawImage(spriteSheet, -36, -12, 20);
    shot5Image = createImageBuffer(5, 5, 55296);
    shot5Image.getGraphics().drawImage(spriteSheet, -36, -12, 20);
    shot3Image = createImageBuffer(3, 5, 55296);
    shot3Image.getGraphics().drawImage(spriteSheet, -36, -12, 20);
    // From here on, the 1x1 images act only as keys. drawObject matches them by identity and draws
    // from the matching sheet or frames, which loadLevel loads as a level needs them.
    beamImage = Image.createImage(1, 1);
    pickupImage0 = Image.createImage(1, 1);
    pickupImage1 = Image.createImage(1, 1);
    pickupImage2 = Image.createImage(1, 1);
    pickupImage3 = Image.createImage(1, 1);
    turretImage = Image.createImage(1, 1);
    turretFrames = new Image[3];
    bigTurretImage = Image.createImage(1, 1);
    bigTurretFrames = new Image[3];
    boatImage24 = Image.createImage(1, 1);
    boatFrames = new Image[2];
    mediumPlaneImage = Image.createImage(1, 1);
    mediumPlaneAnim = Image.createImage(1, 1);
    mediumBoatImage = Image.createImage(1, 1);
    mediumBoatAnim = Image.createImage(1, 1);
    tankVImage = Image.createImage(1, 1);
    tankHImage = Image.createImage(1, 1);
    tankD1Image = Image.createImage(1, 1);
    tankD2Image = Image.createImage(1, 1);
    soundBuffers[0] = loadSoundData("s2.wav", 0);
    gameState = 9;
    serviceRepaints();
    System.gc();
    weaponPower = 0;
    cheatEnabled = false;
    running = true;
  }

  /**
   * Frees the previous level and moves levelIndex on. Past the last level it ends the game through
   * checkHighScore. Otherwise it loads the level, and level 0 opens with the briefing unless
   * retrying. Callers choose a level by setting levelIndex one below it and entering state 4, as
   * selectLevel does.
   */
  public final void advanceStage() {
    // Restarts the closing-row position of the last stage's background for the next load.
    slideY = 136;
    releaseResources();
    System.gc();

    ++levelIndex;

    if (levelIndex >= levelCount) {
      checkHighScore();
      return;
    }

    System.gc();
    loadLevel(levelIndex);
    System.gc();

    if (levelIndex == 0 && !retrying) {
      showBriefing();
      return;
    }

    startLevel();
  }

  /**
   * Draws the current briefing page once and enters state 12. That state waits for a key or a
   * timeout and then calls handleRetry for the next page. The star images load lazily here and are
   * shared with showControls and state 20, and releaseResources drops them.
   */
  public static final void showBriefing() {
    resetClip();
    clearScreen();

    if (starBuffer == null) {
      starUpImage = loadImageFile("star_up.png");
      starBuffer = createImageBuffer(10, 8, 55296);
      starBuffer.getGraphics().drawImage(starUpImage, -30, 0, 20);
    }

    drawImageAt(starUpImage, 29, 4);
    drawImageAt(starBuffer, 48, 116);
    drawImageAt(starBuffer, 59, 116);
    drawImageAt(starBuffer, 70, 116);
    resetClip();
    gameState = 12;
    stateStart = frameCount;
    // briefingPage must be 0 to 3 here. handleRetry keeps it there, and startLevel resets it.
    drawText(briefingTexts[briefingPage], 3, 11, false);
  }

  /**
   * Moves to state 7 with input still off. That state turns input on and offers either the
   * continue prompt or the high-score check.
   */
  public static final void showGameOver() {
    inputEnabled = false;
    gameState = 7;
    gameOverTimer = 0;
    stateStart = frameCount;

    if (soundOn) {
      playSound(4);
    }

  }

  /**
   * Starts the plane's climb out (PS_DESCEND) and state 5. In that state paint keeps calling
   * updatePlayer until landPlayer calls resumeLevel.
   */
  public static final void finishLevel() {
    startDescent();
    tempSprites = null;
    gameState = 5;

    if (soundOn) {
      playSound(3);
    }

  }

  /**
   * Each call draws the heading and the current page, then moves creditsPage on. State 13 calls it
   * again on a key press. At page 4 only the heading is drawn, and resetGame returns to the title.
   */
  public static final void showCredits() {
    gameState = 13;
    clearScreen();
    resetClip();
    graphics.setFont(boldFont);
    drawSoundIcon();
    graphics.setColor(120, 255, 255);
    graphics.drawString("ASSAULT WINGS 1944", 64, 4, 17);
    // The version comes from the MIDlet-Version application property.
    graphics.drawString(new StringBuffer().append("VERSION ").append(midlet.getAppProperty("MIDlet-Version")).toString(), 64, 14, 17);
    graphics.drawString("  GAME STUDIO 2005", 64, 24, 17);
    drawClippedImage(graphics, spriteSheet, 82, 27, 8, 9, 15, 23);
    graphics.setColor(120, 255, 255);
    graphics.drawString("WWW.GAMESTUDIO.EXAMPLE", 64, 116, 17);
    graphics.setColor(255, 255, 255);
    if (creditsPage == 0) {
      graphics.drawString("PRODUCER", 64, 41, 17);
      graphics.drawString("PAUL MERCER", 64, 51, 17);
      graphics.drawString("ART DIRECTION", 64, 65, 17);
      graphics.drawString("HENRY VALE", 64, 75, 17);
      graphics.drawString("SOUND DESIGN", 64, 89, 17);
      graphics.drawString("LEON BRASK", 64, 99, 17);
      creditsPage = 1;
    } else if (creditsPage == 1) {
      graphics.drawString("EXECUTIVE PRODUCER", 64, 41, 17);
      graphics.drawString("LI WEN HAO", 64, 51, 17);
      graphics.drawString("CODE", 64, 65, 17);
      graphics.drawString("ZHAO KAI", 64, 75, 17);
      graphics.drawString("GRAPHICS", 64, 89, 17);
      graphics.drawString("SUN TAO", 64, 99, 17);
      creditsPage = 2;
    } else if (creditsPage == 2) {
      graphics.drawString("ORIGINAL PALM TEAM", 64, 41, 17);
      graphics.drawString("PRODUCER", 64, 65, 17);
      graphics.drawString("HENRY VALE", 64, 75, 17);
      graphics.drawString("SOUND DESIGN", 64, 89, 17);
      graphics.drawString("LEON BRASK", 64, 99, 17);
      creditsPage = 3;
    } else if (creditsPage == 3) {
      graphics.drawString("GRAPHIC DESIGN", 64, 41, 17);
      graphics.drawString("HENRY VALE", 64, 51, 17);
      graphics.drawString("GAME DESIGN", 64, 65, 17);
      graphics.drawString("OSCAR LINDQVIST", 64, 75, 17);
      graphics.drawString("CODE", 64, 89, 17);
      graphics.drawString("MARC FONTENAY", 64, 99, 17);
      creditsPage = 4;
    } else {
      creditsPage = 0;
      resetGame(false);
    }
  }

  /**
   * Redrawn on every paint for the first three frames of state 14. After that the screen is left
   * as it is until a key returns to the title.
   */
  public static final void showControls() {
    clearScreen();
    resetClip();
    if (starBuffer == null) {
      starUpImage = loadImageFile("star_up.png");
      starBuffer = createImageBuffer(10, 8, 55296);
      starBuffer.getGraphics().drawImage(starUpImage, -30, 0, 20);
    }

    drawImageAt(starUpImage, 29, 4);
    drawImageAt(starBuffer, 48, 116);
    drawImageAt(starBuffer, 59, 116);
    drawImageAt(starBuffer, 70, 116);
    resetClip();
    drawText("2,4,6,8-MOVE PLANE\n\n      5-FIRE\n\n      3-MEGA RAY\n\n      9-MEGA BOMB", 2, 30, false);
  }

  /**
   * State 6 shows the LEVEL DONE banner, and the hidden plane is shown again there when the
   * debriefing starts.
   */
  public static final void resumeLevel() {
    stateStart = frameCount;
    gameState = 6;
    playerObject.visible = false;
  }

  /**
   * Prepares play for a loaded level. Each unit type's baseValue comes from cost on rookie and
   * from scoreValue on ace. The pause menu page is selected, the player is reset, and the level
   * number is saved so CONTINUE can resume here. levelTimer is still 0, so the first state 2 frame
   * starts the intro.
   */
  public static final void startLevel() {
    specialLocked = 0;
    inputEnabled = false;
    updating = false;
    retrying = false;
    briefingPage = 0;
    for (int index = 0; index < levelSprites.length; index++) {
      if (skill == 0) {
        levelSprites[index].baseValue = levelSprites[index].cost;
      } else {
        levelSprites[index].baseValue = levelSprites[index].scoreValue;
      }
    }
    setMenuPage(1);
    resetLevelState();
    // CONTINUE later calls selectLevel(continueLevel - 1), and advanceStage adds one, so exactly
    // this level reloads.
    continueLevel = levelIndex;
    saveSettings(false);
    scrolling = true;
    gaugeValue = 0;
    gameState = 2;
  }

  // Dissolves the splash picture in and out through a grid of shrinking and growing squares.
  private final void drawTransition(int step) {
    // Steps 0 to 7 draw the picture under a 27x7 grid of black squares. Their size is 3 - step /
    // 2, so it shrinks from 3 pixels to 0 (step 4 gives size 2 and 1-pixel squares). Columns past
    // x 127 fall outside the screen.
    if (step < 8) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, 128, 128);
      graphics.drawImage(transitionImage, 9, 52, 20);
      int size = step / 2;
      graphics.setColor(0, 0, 0);

      for (int row = 0; row < 7; ++row) {
        for (int column = 0; column < 27; ++column) {
          graphics.fillRect(10 + column * 5, 50 + row * 5, 3 - size, 3 - size);
        }
      }
    } else if (step < 30) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, 128, 128);
      graphics.drawImage(transitionImage, 9, 52, 20);
    } else if (step < 38) {
      int size = (step - 30) / 2;
      graphics.setColor(0, 0, 0);

      for (int row = 0; row < 7; ++row) {
        for (int column = 0; column < 27; ++column) {
          graphics.fillRect(10 + column * 5, 50 + row * 5, size + 1, size + 1);
        }
      }
    } else {
      // From step 38 the screen is cleared, the picture is freed and the sound prompt (state 18)
      // takes over.
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, 128, 128);
      resetClip();
      gameState = 18;
      transitionImage = null;
      System.gc();
    }

  }

  /**
   * Runs from paint while menuOpen. The title page (0) moves with left and right, the pause page
   * (1) with up and down, and both wrap at menuCounts. Example: on the title with 7 items, left
   * from item 0 gives item 6. Fire or select picks the item instead. Keys are cleared afterwards,
   * so one press moves one step.
   */
  public final void handleMenuInput() {
    if (!fireHeld && !selectHeld) {
      if (leftHeld) {
        if (menuPage == 0) {
          --menuCursor;

          if (menuCursor < 0) {
            menuCursor = (byte) (menuCounts[menuPage] - 1);
          }
        }
      } else if (rightHeld) {
        if (menuPage == 0) {
          ++menuCursor;

          if (menuCursor >= menuCounts[menuPage]) {
            menuCursor = 0;
          }
        }
      } else if (upHeld) {
        if (menuPage == 1) {
          --menuCursor;

          if (menuCursor < 0) {
            menuCursor = (byte) (menuCounts[menuPage] - 1);
          }
        }
      } else if (downHeld) {
        if (menuPage == 1) {
          ++menuCursor;

          if (menuCursor >= menuCounts[menuPage]) {
            menuCursor = 0;
          }
        }
      }
    } else {
      selectMenuItem();
    }

    clearKeys();
  }

  /**
   * abortHeld, noHeld and yesHeld are not touched here. keyReleased clears abortHeld.
   */
  public static final void clearKeys() {
    selectHeld = false;
    backHeld = false;
    megaBombHeld = false;
    megaRayHeld = false;
    downHeld = false;
    upHeld = false;
    rightHeld = false;
    leftHeld = false;
    fireHeld = false;
    anyKey = false;
  }

  public final void paint(Graphics screen) {
    // Each paint starts from a full-screen clip, and nothing is drawn or advanced while hidden.
    screen.setClip(0, 0, 128, 128);
    if (!hidden) {
      if (menuOpen) {
        handleMenuInput();
      }

      switch (gameState) {
        case 0:
          // The cheat sequence is checked on every title frame, and the sound plays only the first
          // time it matches.
          if (checkCheatCode() && !cheatEnabled) {
            playSound(3);
            cheatEnabled = true;
          }

          // For the first 4 frames after entering the title, input and the menu stay off, so keys
          // have no effect.
          if (frameCount - stateStart < 4) {
            inputEnabled = false;
            menuOpen = false;
          } else {
            inputEnabled = true;
            menuOpen = true;
          }

          // The title picture and select icon load lazily. START and CONTINUE null them before
          // play.
          if (titleImage == null) {
            titleImage = loadImage("a.bin", 9);
            selectIcon = loadImageFile("select.png");
          }

          drawFullImage(titleImage);

          if (menuOpen) {
            drawMenu();

            // The select icon blinks: it is drawn only when frameCount % 4 is 2 or 3.
            if (frameCount % 4 >= 2) {
              screen.drawImage(selectIcon, 128 - selectIcon.getWidth() - 2, 128 - selectIcon.getHeight() - 2, 20);
              return;
            }
          }
          break;
        case 2:
          updateGame();
          return;
        case 3:
          // With no lives left, play resumes so updateGame can run the game-over sequence.
          if (lives <= 0) {
            gameState = 2;
            return;
          }

          // On levels 5 and 7, the first message swaps the ground-unit sheets for the boss sheet,
          // image 6 or 7. The null test of boatSheet or tankSheet makes this happen once per level
          // load.
          if (levelIndex == 5 && boatSheet != null) {
            tankSheet = null;
            boatSheet = null;
            bomberSheet = null;

            for (int index = 0; index < 3; index++) {
              turretFrames[index] = null;
              bigTurretFrames[index] = null;
            }

            for (int index = 0; index < 2; index++) {
              boatFrames[index] = null;
            }

            System.gc();
            bossSheet = loadImage("a.bin", 6);
          } else if (levelIndex == 7 && tankSheet != null) {
            tankSheet = null;
            boatSheet = null;
            bomberSheet = null;
            System.gc();
            bossSheet = loadImage("a.bin", 7);
          }

          resetClip();
          graphics.setColor(255, 255, 255);
          graphics.fillRect(38, 34, 86, 38);
          drawClippedImage(graphics, spriteSheet, 0, 0, 36, 36, 2, 34);
          drawText(pendingMessage, 40, 38, false);

          // A key closes the message only after 2 frames. Without one, it closes after frameRate
          // << 2 = 48 frames, about 4 s.
          if (anyKey) {
            if (frameCount - stateStart >= 2) {
              gameState = 2;
            }

            anyKey = false;
            return;
          }

          if (frameCount - stateStart > (frameRate << 2)) {
            gameState = 2;
            return;
          }
          break;
        case 4:
          advanceStage();
          return;
        case 5:
          updatePlayer();
          tickLevelEnd();
          return;
        case 6:
          tickLevelEnd();
          graphics.setColor(255, 255, 255);
          graphics.fillRect(0, 45, 128, 22);
          graphics.setColor(0, 0, 87);
          graphics.setFont(bigFont);
          graphics.drawString("LEVEL DONE", 64, 44, 17);

          // After more than 10 frames, the debriefing (state 10) starts with sound 5, the plane
          // visible at (99, 5), and level resources freed.
          if (frameCount - stateStart > 10) {
            stateStart = frameCount;
            playerObject.visible = true;
            playerObject.setPosition(99, 5);

            if (soundOn) {
              playSound(5);
            }

            gameState = 10;
            stateStart = frameCount;
            releaseResources();
            return;
          }
          break;
        case 7:
          drawBackground();

          if (gameState != 7) {
            playerSprites.updateAll();
          }

          graphics.setColor(255, 255, 255);
          graphics.fillRect(0, 45, 128, 22);
          graphics.setColor(0, 0, 87);
          graphics.setFont(bigFont);
          graphics.drawString("GAME OVER", 64, 44, 17);
          inputEnabled = true;

          // With credits left, the continue prompt (state 24) starts at once. Otherwise a key
          // after 2 frames goes to the high-score check.
          if (credits <= 0) {
            if (frameCount - stateStart > 2 && anyKey) {
              checkHighScore();
              clearKeys();
              return;
            }
            break;
          }

          stateStart = frameCount;
          gameState = 24;
          return;
        case 8:
          drawHighScores();

          // inputEnabled stays false until drawHighScores passes 30 frames, so the key that
          // returns to the title cannot arrive earlier.
          if (frameCount - stateStart < 5) {
            return;
          }

          if (anyKey) {
            resetGame(false);
            clearKeys();
            return;
          }
          break;
        case 9:
          // First paint only. It keeps the paint Graphics in the static graphics field that every
          // draw helper uses, then initFonts loads settings and moves on to the splash.
          graphics = screen;
          directGraphics = DirectUtils.getDirectGraphics(graphics);
          graphics.setColor(0, 0, 0);
          graphics.fillRect(0, 0, 128, 128);
          initFonts();
          return;
        case 10:
          drawDebriefing();

          if (frameCount - stateStart < 2) {
            return;
          }

          // The debriefing ends on a key or after 48 frames. LOADING is drawn now, and the work
          // happens in state 23 on the next paint.
          if (!anyKey && frameCount - stateStart <= (frameRate << 2)) {
            break;
          }

          drawText("LOADING...", 40, 114, false);
          gameState = 23;
          clearKeys();
          return;
        case 12:
          if (frameCount - stateStart < 2) {
            return;
          }

          if (anyKey) {
            // Select skips the remaining pages: retrying makes advanceStage load level 0 and go
            // straight to startLevel. Any other key, or the timeout, goes to the next page through
            // handleRetry.
            if (selectHeld) {
              resetLives();
              selectLevel((byte) -1);
              retrying = true;
              advanceStage();
            } else {
              handleRetry();
            }

            clearKeys();
            return;
          }

          if (frameCount - stateStart > (frameRate << 2)) {
            handleRetry();
            return;
          }
          break;
        case 13:
          if (frameCount - stateStart < 3) {
            return;
          }

          if (anyKey) {
            showCredits();
            clearKeys();
            return;
          }
          break;
        case 14:
          // The controls are redrawn only during the first 3 frames. After that, a key returns to
          // the title.
          if (frameCount - stateStart < 3) {
            showControls();
            return;
          }

          if (anyKey) {
            resetGame(false);
            clearKeys();
          }
          break;
        case 15: {
          // Stage intro timeline, with the scene scrolling 4 pixels a frame. Frames 0 to 9 show
          // the plane only. Frames 10 to 12 widen a white line. Frames 13 to 17 grow it into a
          // band. Frame 18 shows the full band. Frames 19 to 29 show the stage name. Frames 30 to
          // 39 close the band. Play then resumes with input on.
          inputEnabled = false;

          if (scrolling) {
            advanceScroll(4);
          }

          drawBackground();
          graphics.drawImage(planeFrames[2], playerX, playerY, 20);
          int elapsed;
          if ((elapsed = frameCount - stateStart) < 10) {
            return;
          }
          if (elapsed < 13) {
            graphics.setColor(255, 255, 255);
            // The line widens by 32 pixels per side each frame. Elapsed 10 gives x 56 and width
            // 16, 11 gives 24 and 80, and 12 gives -8 and 144, which spans the screen.
            graphics.fillRect(56 - (elapsed - 10) * 32, 55, 16 + (elapsed - 10) * 64, 2);
            return;
          }
          if (elapsed < 18) {
            graphics.setColor(255, 255, 255);
            // The band grows 2 pixels up and down per frame. Elapsed 13 gives y 53 and height 6,
            // and 17 gives y 45 and height 22, the full band.
            graphics.fillRect(0, 55 - (elapsed - 13 + 1) * 2, 128, (elapsed - 13 + 1) * 4 + 2);
            return;
          }
          if (elapsed < 19) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 45, 128, 22);
            return;
          }
          if (elapsed < 30) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 45, 128, 22);
            graphics.setColor(0, 0, 87);
            graphics.setFont(bigFont);
            graphics.drawString(new StringBuffer().append("STAGE  ").append(stageNames[levelIndex]).toString(), 64, 44, 17);
            return;
          }
          if (elapsed < 40) {
            // The clips shrink one row from each side per frame. Elapsed 30 keeps rows 45 to 66,
            // and 39 keeps 4 rows from y 54. The inner clip, one row smaller, keeps a white edge
            // around the text.
            graphics.setClip(0, 45 + (elapsed - 30), 128, 22 - (elapsed - 30) * 2);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 45, 128, 22);
            graphics.setClip(0, 45 + (elapsed - 30) + 1, 128, 22 - (elapsed - 30) * 2 - 2);
            graphics.setColor(0, 0, 87);
            graphics.setFont(bigFont);
            graphics.drawString(new StringBuffer().append("STAGE  ").append(stageNames[levelIndex]).toString(), 64, 44, 17);
            return;
          }
          inputEnabled = true;
          gameState = 2;
          playerObject.visible = true;
          return;
        }
        case 18:
          graphics.setColor(0, 0, 0);
          graphics.fillRect(0, 0, 128, 128);
          graphics.setColor(255, 255, 255);
          graphics.setFont(textFont);
          // keyPressed maps code -7 to yesHeld and code -6 to noHeld in this state. The labels are
          // drawn at the right and left of the bottom row.
          graphics.drawString("Enable Sound?", 64, 60, 17);
          graphics.drawString("Yes", 115, 117, 17);
          graphics.drawString("No", 10, 117, 17);
          // Either answer goes to the title screen with the title jingle. The no branch does not
          // return, so both checks run on the same frame.
          if (noHeld) {
            soundEnabled = false;
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 128, 128);
            resetClip();
            resetGame(true);
            transitionImage = null;
            System.gc();
          }

          if (yesHeld) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 128, 128);
            resetClip();
            resetGame(true);
            transitionImage = null;
            System.gc();
            return;
          }
          break;
        case 20:
          // Shown once, after the first finish of the last level. A key then continues through
          // afterLevel.
          resetClip();
          clearScreen();
          resetClip();
          if (starBuffer == null) {
            starUpImage = loadImageFile("star_up.png");
            starBuffer = createImageBuffer(10, 8, 55296);
            starBuffer.getGraphics().drawImage(starUpImage, -30, 0, 20);
          }

          drawImageAt(starUpImage, 29, 4);
          drawImageAt(starBuffer, 48, 116);
          drawImageAt(starBuffer, 59, 116);
          drawImageAt(starBuffer, 70, 116);
          graphics.setColor(255, 255, 255);
          graphics.setFont(boldFont);
          graphics.drawString("GOOD JOB, PILOT!", 64, 38, 17);
          graphics.drawString("A NEW DIFFICULTY LEVEL", 64, 52, 17);
          graphics.drawString("IS NOW AVAILABLE!", 64, 66, 17);

          if (frameCount - stateStart < 2) {
            return;
          }

          if (anyKey) {
            afterLevel();
            clearKeys();
            return;
          }
          break;
        case 21:
          // The closing picture is image 14 and plays sound 5 when it loads. A key after 5 frames
          // enters state 4, where advanceStage finds no level left and calls checkHighScore.
          if (briefingImage == null) {
            briefingImage = loadImage("a.bin", 14);

            if (soundOn) {
              playSound(5);
            }
          }

          drawFullImage(briefingImage);

          if (frameCount - stateStart < 5) {
            return;
          }

          if (anyKey) {
            briefingImage = null;
            gameState = 4;
            clearKeys();
            return;
          }
          break;
        case 22:
          // Name entry: the alphabet is drawn as a wheel around the current letter.
          clearScreen();
          graphics.setFont(titleFont);
          graphics.setColor(100, 100, 100);
          // Each neighbour is nameLetter ± k, wrapped into A to Z by adding or subtracting 26. For
          // 'B' (66), 66 - 12 = 54 is below 65, so 54 + 26 = 80 gives 'P'. Letters further away
          // are drawn darker and lower, forming an arc, and the letter 13 away sits at the bottom.
          graphics.drawChar((char) (nameLetter + 13 > 90 ? nameLetter + 13 - 26 : nameLetter + 13), 64, 66, 17);
          graphics.drawChar((char) (nameLetter - 12 < 65 ? nameLetter - 12 + 26 : nameLetter - 12), 50, 66, 20);
          graphics.drawChar((char) (nameLetter + 12 > 90 ? nameLetter + 12 - 26 : nameLetter + 12), 70, 66, 20);
          graphics.setColor(110, 110, 110);
          graphics.drawChar((char) (nameLetter - 11 < 65 ? nameLetter - 11 + 26 : nameLetter - 11), 41, 65, 20);
          graphics.drawChar((char) (nameLetter + 11 > 90 ? nameLetter + 11 - 26 : nameLetter + 11), 79, 65, 20);
          graphics.drawChar((char) (nameLetter - 10 < 65 ? nameLetter - 10 + 26 : nameLetter - 10), 32, 65, 20);
          graphics.drawChar((char) (nameLetter + 10 > 90 ? nameLetter + 10 - 26 : nameLetter + 10), 88, 65, 20);
          graphics.setColor(120, 120, 120);
          graphics.drawChar((char) (nameLetter - 9 < 65 ? nameLetter - 9 + 26 : nameLetter - 9), 23, 64, 20);
          graphics.drawChar((char) (nameLetter + 9 > 90 ? nameLetter + 9 - 26 : nameLetter + 9), 97, 64, 20);
          graphics.drawChar((char) (nameLetter - 8 < 65 ? nameLetter - 8 + 26 : nameLetter - 8), 14, 63, 20);
          graphics.drawChar((char) (nameLetter + 8 > 90 ? nameLetter + 8 - 26 : nameLetter + 8), 106, 63, 20);
          graphics.setColor(130, 130, 130);
          graphics.drawChar((char) (nameLetter - 7 < 65 ? nameLetter - 7 + 26 : nameLetter - 7), 4, 60, 20);
          graphics.drawChar((char) (nameLetter + 7 > 90 ? nameLetter + 7 - 26 : nameLetter + 7), 116, 60, 20);
          graphics.setColor(140, 140, 140);
          graphics.drawChar((char) (nameLetter - 7 < 65 ? nameLetter - 7 + 26 : nameLetter - 7), 4, 61, 20);
          graphics.drawChar((char) (nameLetter + 7 > 90 ? nameLetter + 7 - 26 : nameLetter + 7), 116, 61, 20);
          graphics.setFont(titleFont);
          graphics.setColor(160, 160, 160);
          graphics.drawChar((char) (nameLetter - 6 < 65 ? nameLetter - 6 + 26 : nameLetter - 6), 1, 53, 20);
          graphics.drawChar((char) (nameLetter + 6 > 90 ? nameLetter + 6 - 26 : nameLetter + 6), 117, 53, 20);
          graphics.setColor(170, 170, 170);
          graphics.drawChar((char) (nameLetter - 5 < 65 ? nameLetter - 5 + 26 : nameLetter - 5), 6, 47, 20);
          graphics.drawChar((char) (nameLetter + 5 > 90 ? nameLetter + 5 - 26 : nameLetter + 5), 112, 47, 20);
          graphics.setColor(180, 180, 180);
          graphics.drawChar((char) (nameLetter - 4 < 65 ? nameLetter - 4 + 26 : nameLetter - 4), 14, 44, 20);
          graphics.drawChar((char) (nameLetter + 4 > 90 ? nameLetter + 4 - 26 : nameLetter + 4), 104, 44, 20);
          graphics.setColor(190, 190, 190);
          graphics.drawChar((char) (nameLetter - 3 < 65 ? nameLetter - 3 + 26 : nameLetter - 3), 24, 43, 20);
          graphics.drawChar((char) (nameLetter + 3 > 90 ? nameLetter + 3 - 26 : nameLetter + 3), 94, 43, 20);
          graphics.setColor(210, 210, 210);
          graphics.drawChar((char) (nameLetter - 2 < 65 ? nameLetter - 2 + 26 : nameLetter - 2), 34, 42, 20);
          graphics.drawChar((char) (nameLetter + 2 > 90 ? nameLetter + 2 - 26 : nameLetter + 2), 84, 42, 20);
          graphics.setColor(230, 230, 230);
          graphics.drawChar((char) (nameLetter - 1 < 65 ? nameLetter - 1 + 26 : nameLetter - 1), 46, 41, 20);
          graphics.drawChar((char) (nameLetter + 1 > 90 ? nameLetter + 1 - 26 : nameLetter + 1), 72, 41, 20);
          graphics.setColor(255, 255, 255);
          graphics.drawChar(nameLetter, 64, 39, 17);
          graphics.drawChar(nameLetter, 64, 40, 17);
          // The slot being edited blinks the current letter on even frames. The other slots show
          // the letters already chosen.
          for (int index = 0; index < playerName.length; ++index) {
            if (index != nameCursor) {
              graphics.setColor(240, 240, 240);
              graphics.drawChar(playerName[index], 28 + index * 30, 84, 20);
            } else {
              graphics.setColor(216, 0, 0);
              if (frameCount % 2 == 0) {
                graphics.drawChar(nameLetter, 28 + index * 30, 84, 20);
              }
            }
          }
          graphics.setFont(boldFont);
          graphics.setColor(255, 255, 255);
          graphics.drawString("INPUT YOUR NAME", 64, 10, 17);
          graphics.drawString("INPUT YOUR NAME", 64, 11, 17);
          drawText("PREV", 2, 110, false);
          drawText("NEXT", 97, 110, false);
          graphics.drawImage(arrowIcon, 1, 123, 20);
          drawSoundIcon();
          // Left and right cycle the letter with wrap, one step per press, since the keys are
          // cleared.
          if (rightHeld) {
            ++nameLetter;
            if (nameLetter > 'Z') {
              nameLetter = 'A';
            }
            clearKeys();
            return;
          }
          if (leftHeld) {
            --nameLetter;
            if (nameLetter < 'A') {
              nameLetter = 'Z';
            }
            clearKeys();
            return;
          }
          // Back moves to the previous slot, never below 0. Fire or select stores the letter and
          // moves on, and after the third letter saveHighScore stores the entry.
          if (!fireHeld && !selectHeld) {
            if (backHeld) {
              --nameCursor;
              if (nameCursor < 0) {
                nameCursor = 0;
              }
              clearKeys();
              return;
            }
            break;
          }
          playerName[nameCursor] = nameLetter;
          ++nameCursor;
          if (soundOn) {
            playSound(0);
          }

          if (nameCursor > 2) {
            nameCursor = 0;
            saveHighScore();
          }

          clearKeys();
          return;
        case 23:
          // After the debriefing, levels before the last continue through afterLevel. The last
          // level goes to the unlock notice (state 20) the first time; afterLevel later saves
          // aceUnlocked.
          drawText("LOADING...", 40, 114, false);
          if (levelIndex < levelCount - 1) {
            afterLevel();
            return;
          }
          if (aceUnlocked) {
            afterLevel();
            return;
          }
          stateStart = frameCount;
          gameState = 20;
          aceUnlocked = true;
          return;
        case 24:
          // Nothing is drawn for 5 frames and the heading only for frames 5 to 7. From frame 8 a
          // countdown runs from 9, dropping one every frameRate frames, and endGame runs once it
          // is below 0. Example: elapsed 8 + 12 × 10 = 128 gives 9 - 10 = -1.
          if (frameCount - stateStart >= 5) {
            if (frameCount - stateStart < 8) {
              graphics.setColor(0, 0, 87);
              graphics.fillRect(0, 0, 128, 128);
              graphics.setColor(240, 240, 240);
              graphics.setFont(bigFont);
              graphics.drawString("CONTINUE ?", 64, 26, 17);
            } else {
              graphics.setColor(0, 0, 87);
              graphics.fillRect(0, 0, 128, 128);
              graphics.setColor(240, 240, 240);
              graphics.setFont(bigFont);
              graphics.drawString("CONTINUE ?", 64, 26, 17);
              long remaining;
              if ((remaining = 9 - (frameCount - stateStart - 8) / frameRate) < 0L) {
                endGame();
                return;
              }

              String countdown = Long.toString(remaining);
              graphics.setColor(240, 100, 100);
              graphics.drawString(countdown, 64, 50, 17);
              graphics.setColor(0, 0, 183);
              drawText(new StringBuffer().append("CREDITS ").append(credits).toString(), 32, 104, false);
              drawText("NO", 2, 112, false);
              drawText(" YES", 100, 112, false);
              graphics.drawImage(arrowIcon, 1, 123, 20);
              drawSoundIcon();
            }
          }

          // Keys are ignored for the first frameRate frames. Back then ends the game, and select
          // draws LOADING and restarts in state 25.
          if (frameCount - stateStart < frameRate) {
            return;
          }

          if (backHeld) {
            endGame();
            clearKeys();
            return;
          }

          if (selectHeld) {
            clearScreen();
            drawText("LOADING...", 40, 114, false);
            gameState = 25;
            clearKeys();
            return;
          }
          break;
        case 25:
          // Spends a credit, restores lives and score, and reloads the current levelIndex through
          // restartGame. levelTimer 0 replays the stage intro.
          clearScreen();
          drawText("LOADING...", 40, 114, false);
          levelTimer = 0;
          scrollOffset = 0;
          credits--;
          resetLives();
          restartGame();
          return;
        case 100:
          drawTransition(transitionStep++);
          return;
        default:
          break;
      }
    }
  }

  public final void hideNotify() {
    // Paint does nothing while hidden, but run keeps counting frames. The directions are cleared
    // so the plane does not keep moving after the screen returns.
    hidden = true;
    downHeld = false;
    upHeld = false;
    rightHeld = false;
    leftHeld = false;
  }

  public final void showNotify() {
    hidden = false;
  }

  /**
   * Keeps the last eight codes with the oldest at 0. Slots 1 to 7 are copied into keyLogTemp,
   * copied back into 0 to 6, and the new code goes into slot 7.
   */
  public static final void pushKey(int code) {
    System.arraycopy(keyLog, 1, keyLogTemp, 0, 7);
    System.arraycopy(keyLogTemp, 0, keyLog, 0, 7);
    keyLog[7] = code;
  }

  public static final boolean checkCheatCode() {
    // Matches only when all eight logged codes equal cheatCode in order.
    for (int index = 0; index < 8; index++) {
      if (keyLog[index] != cheatCode[index]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Sets anyKey for every accepted press and maps codes to held flags. The digit codes 48 to 57
   * are the MIDP key codes of '0' to '9', and 35 and 42 are '#' and '*'. The left and right keys
   * also start the bank toward frames 0 and 4.
   */
  public final void keyPressed(int code) {
    if (!inputEnabled) {
      return;
    }

    anyKey = true;

    // Only title-screen presses enter the cheat log.
    if (gameState == 0) {
      pushKey(code);
    }

    // The sound prompt only listens to the two soft keys.
    if (gameState == 18) {
      switch (code) {
        case -7:
          yesHeld = true;
          break;
        case -6:
          noHeld = true;
          return;
        default:
          break;
      }
      return;
    }

    switch (code) {
      case -7:
      case -5:
        selectHeld = true;
        return;
      case -6:
        backHeld = true;
        break;
      case -4:
      case 54:
        rightHeld = true;
        bombButtonPressed();
        return;
      case -3:
      case 52:
        leftHeld = true;
        fireButtonPressed();
        return;
      case -2:
      case 55:
      case 56:
        downHeld = true;
        return;
      case -1:
      case 49:
      case 50:
        upHeld = true;
        return;
      case 35:
        abortHeld = true;
        return;
      case 42:
      case 48:
      case 53:
        fireHeld = true;
        return;
      case 51:
        megaRayHeld = true;
        return;
      case 57:
        megaBombHeld = true;
        return;
      default:
        break;
    }
  }

  /**
   * Any release clears every flag except noHeld and yesHeld, not only the released key's, and
   * releaseAction banks the plane back to level.
   */
  public final void keyReleased(int code) {
    selectHeld = false;
    backHeld = false;
    megaBombHeld = false;
    megaRayHeld = false;
    downHeld = false;
    upHeld = false;
    rightHeld = false;
    leftHeld = false;
    abortHeld = false;
    fireHeld = false;
    anyKey = false;
    releaseAction();
  }

  /**
   * Runs once from the first paint. It loads settings so sound, autofire, skill and scores are
   * ready before the title, builds the player sprite, and creates fonts: style 1 is bold, size 8
   * is small, 16 is large and 0 is medium in MIDP Font terms. It then starts the splash (state
   * 100).
   */
  public final void initFonts() {
    loadSettings();
    initPlayer();
    Font.getFont(0, 0, 0);
    titleFont = Font.getFont(0, 1, 0);
    textFont = Font.getFont(0, 0, 8);
    boldFont = Font.getFont(0, 1, 8);
    bigFont = Font.getFont(0, 1, 16);
    gameState = 100;
  }

  /**
   * Returns to the title menu. stateStart gives the title's 4-frame key lockout, and the title
   * sound plays only when withSound is set and sound is on.
   */
  public static final void resetGame(boolean withSound) {
    setMenuPage(0);
    releaseResources();
    briefingImage = null;
    finalLevel = false;
    System.gc();
    stateStart = frameCount;
    highScoreTimer = 0;
    if (soundOn && withSound) {
      playSound(2);
    }
    gameState = 0;
  }

  private static Font titleFont;
  private static Font textFont;
  private static Font boldFont;
  private static Font bigFont;
  public static byte menuPage;
  public static byte menuCursor;
  /**
   * Each page lists indexes into menuLabels: page 0 is the title menu, and page 1 is MAIN MENU,
   * RESUME, sound, autofire and EXIT. Toggles use the pairs 2/3, 4/5 and 12/13, and the shown
   * label names the current setting. Page 0's count of 7 hides the eighth item, skill, until
   * setMenuPage sees aceUnlocked.
   */
  private static byte[][] menuItems = {{8, 3, 5, 6, 11, 10, 7, 12}, {9, 0, 3, 5, 7}};
  private static byte[] menuCounts = {8, 5};
  private static final String[] menuLabels = {"RESUME", "CONTINUE", "SOUND:OFF", "SOUND:ON", "AUTOFIRE:OFF", "AUTOFIRE:ON", "HIGH SCORES", "EXIT", "START", "MAIN MENU", "ABOUT", "CONTROLS", "SKILL:ROOKIE", "SKILL:ACE", ""};
  /**
   * Added to the y of the title menu line. run sets 0 when the platform string contains the tested
   * model text, otherwise 3.
   */
  public static int platformId = 3;
  /**
   * Top row of the ring formed by the last stage's 136-row background buffer. drawBackground moves
   * it up 8 rows per new tile row and wraps it back to 136.
   */
  public static int slideY = 136;
  /**
   * The screen Graphics kept by the first paint. Every static draw helper draws through it.
   */
  public static Graphics graphics;
  public static DirectGraphics directGraphics;
  private String[] stageNames = {"1A", "1B", "1C", "2A", "2B", "2C", "3A", "3B"};
  private static boolean cheatEnabled = false;
  /**
   * Last eight key codes logged on the title screen, newest at index 7. keyLogTemp is the
   * seven-slot scratch space pushKey shifts through.
   */
  public static int[] keyLog = {0, 0, 0, 0, 0, 0, 0, 0};
  public static int[] keyLogTemp = {0, 0, 0, 0, 0, 0, 0};
  public static int[] cheatCode = {-1, -1, -2, -2, -6, -6, -2, -1};
  public static String platformName = System.getProperty("microedition.platform");

  public final void run() {
    if (platformName.indexOf("7210") != -1) {
      platformId = 0;
    } else {
      platformId = 3;
    }

    System.out.println(new StringBuffer().append("platforma:").append(platformName).toString());
    frameCount = 0;

    while (running) {
      Thread.yield();

      // When a stop is pending and more than 600 ms have passed, player is stopped and deallocated
      // and the mark cleared. A failure is only printed and the mark stays, so the stop is tried
      // again next frame.
      if (soundStartTime != -1L && System.currentTimeMillis() - soundStartTime > 600L) {
        try {
          player.stop();
          player.deallocate();
          soundStartTime = -1L;
        } catch (Exception e) {
          System.out.println(new StringBuffer().append("exceptioe la stop ").append(e).toString());
        }
      }

      long frameStart = System.currentTimeMillis();
      // serviceRepaints makes paint finish before timing continues, so one pass equals one drawn
      // frame.
      repaint();
      serviceRepaints();

      // Waits by yielding until frameDelay ms have passed since the pass began. A 30 ms paint
      // waits about 50 ms more, while a 100 ms paint does not wait, so slow frames stretch game
      // time.
      while (System.currentTimeMillis() - frameStart < frameDelay) {
        Thread.yield();
      }

      frameCount++;
    }

    midlet.destroyApp(true);
  }

  /**
   * After the last level, continueLevel returns to 0 and is saved, so CONTINUE then starts a new
   * game, and finalLevel leads to the closing picture (state 21). Otherwise state 4 loads the next
   * level.
   */
  public static final void afterLevel() {
    stateStart = frameCount;
    textCursor = 0;
    if (levelIndex == levelCount - 1) {
      continueLevel = 0;
      saveSettings(false);
      finalLevel = true;
    }

    if (finalLevel) {
      gameState = 21;
    } else {
      gameState = 4;
    }

  }

  /**
   * Pages 0 and 1 step to the next page. At page 2 lives reset and selectLevel(-1) loads level 0,
   * and advanceStage then shows the briefing again at page 3 because retrying is false. A key on
   * page 3 starts the level. When retrying, the page returns to 0 instead.
   */
  public static final void handleRetry() {
    if (briefingPage == 3) {
      startLevel();
    } else if (briefingPage != 2 && !retrying) {
      if (briefingPage <= 1) {
        ++briefingPage;
        showBriefing();
      }
    } else {
      System.gc();

      if (retrying) {
        briefingPage = 0;
      } else {
        ++briefingPage;
      }

      resetLives();
      selectLevel((byte) -1);
    }

  }

  /**
   * Used while the plane climbs out and by the level-done banner: background and player only, with
   * no enemies, and still scrolling.
   */
  public static final void tickLevelEnd() {
    drawBackground();

    if (gameState != 7) {
      playerSprites.updateAll();
    }

    if (scrolling) {
      advanceScroll(1);
    }
  }

  public static final void clearScreen() {
    resetClip();
    graphics.setColor(0, 0, 87);
    graphics.fillRect(0, 0, 128, 128);
  }

  /**
   * The kill ratio uses integer division, so 37 kills of 50 give 74%. The numbers are
   * right-aligned to end at x 120.
   */
  public final void drawDebriefing() {
    clearScreen();
    playerSprites.updateAll();
    resetClip();
    drawText("SHOT DOWN", 7, 46, false);
    drawText(new StringBuffer().append("").append(kills).toString(), 120, 46, true);
    drawText("KILL RATIO", 7, 60, false);
    int ratio = kills * 100 / totalEnemies;
    drawText(new StringBuffer().append("").append(ratio).append("%").toString(), 120, 60, true);
    drawText("MEDALS", 7, 74, false);
    drawText(new StringBuffer().append("").append(medals).toString(), 120, 74, true);
    drawText("TOTAL SCORE", 7, 88, false);
    drawText(new StringBuffer().append("").append(score).toString(), 120, 88, true);
    graphics.setColor(255, 255, 255);
    graphics.drawLine(6, 39, 121, 39);
    graphics.drawLine(6, 40, 121, 40);
    graphics.drawLine(6, 101, 121, 101);
    graphics.drawLine(6, 102, 121, 102);
    graphics.setFont(titleFont);
    graphics.setColor(255, 255, 255);
    graphics.drawString("DEBRIEFING", 6, 9, 20);
    graphics.drawString("DEBRIEFING", 6, 10, 20);
  }

  /**
   * State 4 runs advanceStage on the next paint, which adds one to the index, so callers pass one
   * less than the level wanted.
   */
  public static final void selectLevel(byte index) {
    levelIndex = index;
    gameState = 4;
  }

  /**
   * Writes one 31-byte record: bytes 0 to 24 hold the score table, 25 sound, 26 autofire, 27
   * continueLevel, 28 skill, 29 showTutorial and 30 aceUnlocked, with flags as 0 or 1. Record 1 is
   * overwritten when the store has any records, otherwise one is added. Any exception is
   * swallowed, and the settings are then not stored.
   */
  public static final void saveSettings(boolean unused) {
    try {
      RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
      byte[] record = new byte[31];
      if (soundOn) {
        record[25] = 1;
      } else {
        record[25] = 0;
      }

      if (rapidFire) {
        record[26] = 1;
      } else {
        record[26] = 0;
      }

      record[27] = continueLevel;
      // savedSkill is updated in the same step, so CONTINUE restores the skill that was saved with
      // the level.
      savedSkill = record[28] = skill;
      if (showTutorial) {
        record[29] = 1;
      } else {
        record[29] = 0;
      }

      if (aceUnlocked) {
        record[30] = 1;
      } else {
        record[30] = 0;
      }

      for (int index = 0; index < 25; index++) {
        record[index] = highScoreTable[index];
      }

      if (store.getNumRecords() > 0) {
        store.setRecord(1, record, 0, record.length);
      } else {
        store.addRecord(record, 0, record.length);
      }

      store.closeRecordStore();
    } catch (Exception e) {
    }

  }

  /**
   * Opens the store without creating it, so a missing store throws and the catch applies the same
   * defaults as an empty store. Score bytes go into both the table and its backup, and every flag
   * byte is read as nonzero for true.
   */
  public final void loadSettings() {
    try {
      RecordStore store = RecordStore.openRecordStore(recordStoreName, false);
      byte[] record = new byte[31];

      if (store.getNumRecords() > 0) {
        store.getRecord(1, record, 0);

        for (int index = 0; index < 25; index++) {
          highScoreBackup[index] = highScoreTable[index] = record[index];
        }

        if (record[25] == 0) {
          soundOn = false;
        } else {
          soundOn = true;
        }

        if (record[26] == 0) {
          rapidFire = false;
        } else {
          rapidFire = true;
        }

        continueLevel = record[27];
        savedSkill = skill = record[28];
        if (record[29] == 0) {
          showTutorial = false;
        } else {
          showTutorial = true;
        }

        if (record[30] == 0) {
          aceUnlocked = false;
        } else {
          aceUnlocked = true;
        }
      } else {
        soundOn = true;
        rapidFire = false;
        continueLevel = 0;
        skill = 0;
        savedSkill = 0;
        showTutorial = false;
        aceUnlocked = false;
      }

      store.closeRecordStore();
    } catch (Exception e) {
      soundOn = true;
      rapidFire = false;
      continueLevel = 0;
      skill = 0;
      savedSkill = 0;
      showTutorial = false;
      aceUnlocked = false;
    }

  }

  /**
   * Ends a game. A score above the fifth entry starts name entry (state 22) with the name reset to
   * AAA. Otherwise settings are saved and the high-score screen (state 8) starts with input off.
   */
  public static final void checkHighScore() {
    // The last table entry holds the lowest score as an unsigned little-endian pair.
    if (score > ((highScoreTable[23] & 255) + (highScoreTable[24] & 255) * 256)) {
      nameLetter = 'A';
      playerName[0] = 'A';
      playerName[1] = 'A';
      playerName[2] = 'A';
      gameState = 22;
      return;
    }
    highScoreImage = null;
    highScoreGraphics = null;
    saveSettings(false);
    inputEnabled = false;
    gameState = 8;
  }

  /**
   * Finds the first entry with a lower score, moves it and the entries below it down one slot,
   * dropping the fifth, and writes the name and score there. Example: with scores 900, 800, 500,
   * 300 and 100, a score of 600 lands at index 2, 500 and 300 move down, and 100 is dropped.
   */
  public static final void saveHighScore() {
    int var1 = score;
    int var0;

    for (var0 = 0; var0 < 5; ++var0) {
      int var2;

      if ((var2 = highScoreTable[var0 * 5 + 3]) < 0) {
        var2 += 256;
      }

      int var3;

      if ((var3 = highScoreTable[var0 * 5 + 4]) < 0) {
        var3 += 256;
      }

      // The strict test places a tied score below the existing entry. The loop ends at 5 only when
      // no entry is lower.
      if (var1 > (var3 << 8) + var2) {
        break;
      }
    }

    if (var0 < 5) {
      for (int index = 4; index > var0; index--) {
        highScoreTable[index * 5] = highScoreTable[(index - 1) * 5];
        highScoreTable[index * 5 + 1] = highScoreTable[(index - 1) * 5 + 1];
        highScoreTable[index * 5 + 2] = highScoreTable[(index - 1) * 5 + 2];
        highScoreTable[index * 5 + 3] = highScoreTable[(index - 1) * 5 + 3];
        highScoreTable[index * 5 + 4] = highScoreTable[(index - 1) * 5 + 4];
      }

      highScoreTable[var0 * 5] = (byte) playerName[0];
      highScoreTable[var0 * 5 + 1] = (byte) playerName[1];
      highScoreTable[var0 * 5 + 2] = (byte) playerName[2];
      // The score is split into its low and high byte. 600 is stored as 88 and 2, since 600 % 256
      // = 88 and 600 / 256 = 2.
      highScoreTable[var0 * 5 + 3] = (byte) (var1 % 256 & 255);
      highScoreTable[var0 * 5 + 4] = (byte) (var1 / 256 & 255);
    }

    highScoreTimer = 0;
    highScoreImage = null;
    highScoreGraphics = null;
    saveSettings(true);
    inputEnabled = false;
    gameState = 8;
  }

  /**
   * For frames 1 to 9 the heading slides down 2 pixels a frame. From frame 10 the table image is
   * revealed from y 40 by a clip growing 3 rows a frame, covering all 88 rows once (40 - 10) × 3 =
   * 90. Keys come back after frame 30.
   */
  public static final void drawHighScores() {
    highScoreTimer++;

    if (highScoreTimer > 40) {
      highScoreTimer = 40;
    }

    if (highScoreTimer > 30) {
      inputEnabled = true;
    }

    // The table is rendered once into its own image, one entry every 15 rows: the life icon at x
    // 16, the name at 30 and the score at 60.
    if (highScoreImage == null) {
      highScoreImage = Image.createImage(128, 88);
      highScoreGraphics = highScoreImage.getGraphics();
      highScoreGraphics.setColor(0, 0, 87);
      highScoreGraphics.fillRect(0, 0, 128, 88);

      for (int var0 = 0; var0 < 5; ++var0) {
        int var1;
        if ((var1 = highScoreTable[var0 * 5 + 3]) < 0) {
          var1 += 256;
        }

        int var2;
        if ((var2 = highScoreTable[var0 * 5 + 4]) < 0) {
          var2 += 256;
        }

        int var3 = var2 * 256 + var1;
        highScoreGraphics.setColor(255, 255, 255);
        highScoreGraphics.setFont(textFont);
        highScoreGraphics.drawString(new StringBuffer().append(" ").append((char) highScoreTable[var0 * 5]).append((char) highScoreTable[var0 * 5 + 1]).append((char) highScoreTable[var0 * 5 + 2]).toString(), 30, var0 * 15, 20);
        highScoreGraphics.drawString(new StringBuffer().append("--  ").append(var3).toString(), 60, var0 * 15, 20);
        drawClippedImage(highScoreGraphics, spriteSheet, 66, 25, 12, 9, 16, var0 * 15);
      }
    }

    if (highScoreTimer < 10) {
      clearScreen();
      resetClip();
      graphics.setFont(bigFont);
      graphics.setColor(200, 200, 255);
      graphics.drawString("HISCORES", 64, -16 + highScoreTimer * 2, 17);
      graphics.drawString("HISCORES", 64, -17 + highScoreTimer * 2, 17);
      return;
    }

    graphics.setClip(0, 40, 128, (highScoreTimer - 10) * 3);
    graphics.drawImage(highScoreImage, 0, 40, 20);
  }

  // Draws text glyph by glyph with fixed advances; alignRight makes x the right edge.
  public static final void drawText(String text, int x, int y, boolean alignRight) {
    // Text is drawn dark inside the message box (state 3) and white elsewhere.
    graphics.setColor(255, 255, 255);
    if (gameState == 3) {
      graphics.setColor(0, 0, 87);
    }

    graphics.setFont(textFont);
    byte[] chars = text.getBytes();
    // Right alignment counts every byte as 7 pixels. "120" ending at x 120 therefore starts at 99,
    // even though 'I', 'M' and 'W' advance by 4 or 8.
    if (alignRight) {
      x -= chars.length * 7;
    }

    int lineStart = x;
    int lines = 0;

    int position;
    for (position = textCursor; position < chars.length; ++position) {
      if (chars[position] == 10) {
        y += lineHeight;
        x = lineStart;
        ++lines;

        // In state 11 drawing stops after the second newline and textCursor remembers where, so
        // the next call continues there. Elsewhere textCursor must be 0, or the start of the text
        // is skipped.
        if (gameState == 11 && lines == 2) {
          ++position;
          break;
        }
      } else {
        graphics.drawChar((char) chars[position], x, y, 20);

        if ((char) chars[position] == 'I') {
          x += 4;
        } else if ((char) chars[position] != 'M' && (char) chars[position] != 'W') {
          x += 7;
        } else {
          x += 8;
        }
      }
    }

    if (gameState == 11) {
      textCursor = position;
    }

  }

  /**
   * Ticks the slots in order and stops as soon as a tick leaves state 2, so later slots wait for
   * the next play frame.
   */
  public static final void updateObjects() {
    for (int index = 0; index < 32; index++) {
      if (objects[index] != null) {
        objects[index].tick();
      }
      if (gameState != 2) {
        return;
      }
    }
  }

  public static final int findFreeSlot() {
    for (int index = 0; index < 32; index++) {
      if (objects[index] == null) {
        return index;
      }
    }

    return -1;
  }

  public static final void addObject(Updatable object) {
    int slot;

    // When all 32 slots are taken the object is dropped silently. Otherwise activate receives its
    // slot index.
    if ((slot = findFreeSlot()) == -1) {
      return;
    }
    objects[slot] = object;
    object.activate(slot);
  }

  /**
   * Selects the page and puts the cursor on its first item, then rewrites the toggle items so
   * their labels match soundOn, rapidFire and skill. Index 7 of page 0 is the skill item, and the
   * title count of 7 or 8 shows it only once aceUnlocked is set.
   */
  public static final void setMenuPage(int page) {
    if (page >= 0 && page <= 2) {
      menuPage = (byte) page;
      menuCursor = 0;

      if (soundOn) {
        menuItems[0][1] = 3;
        menuItems[1][2] = 3;
      } else {
        menuItems[0][1] = 2;
        menuItems[1][2] = 2;
      }

      if (rapidFire) {
        menuItems[0][2] = 5;
        menuItems[1][3] = 5;
      } else {
        menuItems[0][2] = 4;
        menuItems[1][3] = 4;
      }

      if (page == 0) {
        if (!aceUnlocked) {
          menuCounts[0] = 7;
        } else {
          menuCounts[0] = 8;
        }
      }

      if (skill == 0) {
        menuItems[0][7] = 12;
      } else {
        menuItems[0][7] = 13;
      }

    }
  }

  /**
   * On the title page only the selected label is drawn, between arrows, at 103 + platformId over
   * the title picture. The pause page redraws the background, overlays the palette blocks, and
   * lists all items 14 pixels apart from y 28, with the selected one red and blinking.
   */
  public final void drawMenu() {
    resetClip();
    byte cursor = menuCursor;
    graphics.setFont(titleFont);
    if (menuPage == 0) {
      graphics.setColor(0, 0, 87);
      graphics.drawString(new StringBuffer().append("< ").append(menuLabels[menuItems[menuPage][cursor]]).append(" >").toString(), 64, 103 + platformId, 17);
      return;
    }

    drawBackground();
    for (int var1 = 0; var1 < 16; ++var1) {
      directGraphics.drawPixels(paletteBuffer, true, 0, 64, 0, var1 << 3, 64, 8, 0, 4444);
      directGraphics.drawPixels(paletteBuffer, true, 0, 64, 64, var1 << 3, 64, 8, 0, 4444);
    }

    for (int var1 = 0; var1 < menuItems[menuPage].length; ++var1) {
      if (var1 != menuCursor) {
        graphics.setColor(0, 0, 87);
        graphics.drawString(menuLabels[menuItems[menuPage][var1]], 64, 28 + var1 * 14, 17);
      } else {
        graphics.setColor(216, 0, 0);
        if (frameCount % 2 == 0) {
          graphics.drawString(menuLabels[menuItems[menuPage][var1]], 64, 28 + var1 * 14, 17);
        }
      }
    }
  }

  /**
   * Toggles keep the menu open and everything else closes it. CONTINUE restores the saved skill
   * and reloads the saved level, or opens the briefing when it is 0. START sets 3 credits and
   * shows the briefing. RESUME and MAIN MENU on the pause page have their effect through menuOpen
   * and resetGame.
   */
  public static final void selectMenuItem() {
    int keepOpen = 0;

    switch (menuItems[menuPage][menuCursor]) {
      case 1: {
        titleImage = null;
        selectIcon = null;
        byte savedLevel = continueLevel;
        skill = savedSkill;

        if (savedLevel != 0) {
          System.gc();
          resetLives();
          selectLevel((byte) (savedLevel - 1));
          break;
        }
        showBriefing();
        break;
      }
      case 2:
        soundOn = true;
        menuItems[0][1] = 3;
        menuItems[1][2] = 3;
        keepOpen = 1;
        break;
      case 3:
        soundOn = false;
        menuItems[0][1] = 2;
        menuItems[1][2] = 2;
        keepOpen = 1;
        break;
      case 4:
        rapidFire = true;
        menuItems[0][2] = 5;
        menuItems[1][3] = 5;
        keepOpen = 1;
        break;
      case 5:
        rapidFire = false;
        menuItems[0][2] = 4;
        menuItems[1][3] = 4;
        keepOpen = 1;
        break;
      case 6:
        highScoreTimer = 0;
        inputEnabled = false;
        gameState = 8;
        break;
      // Ends run's loop, which then destroys the midlet.
      case 7:
        running = false;
        break;
      case 8:
        titleImage = null;
        selectIcon = null;
        showTutorial = true;
        credits = 3;
        showBriefing();
        break;
      case 9:
        resetGame(true);
        break;
      case 10:
        stateStart = frameCount;
        showCredits();
        break;
      case 11:
        stateStart = frameCount;
        gameState = 14;
        break;
      case 12:
        menuItems[0][7] = 13;
        skill = 1;
        keepOpen = 1;
        break;
      case 13:
        menuItems[0][7] = 12;
        skill = 0;
        keepOpen = 1;
        break;
      default:
        break;
    }

    if (keepOpen == 0) {
      menuOpen = false;
    }

    clearKeys();
  }

  /**
   * Most levels draw the 128-row buffer twice, at offset - 128 and offset, so it wraps:
   * scrollOffset 300 gives offset 44 and copies at -84 and 44. Level 5 tiles a 64-row buffer three
   * times. Level 7 switches at scrollOffset 1280 to building its closing rows.
   */
  public static final void drawBackground() {
    int offset = scrollOffset % 128;
    graphics.setClip(0, 0, 128, 136);
    if (levelIndex != 5) {
      if (levelIndex == 7 && scrollOffset >= 1280) {
        // The last stage builds its closing rows one tile row at a time.
        int phase;
        // Every 8 pixels of scroll, slideY moves up 8 and one row of 16 tiles from tileData is
        // drawn at slideY, walking tileData backwards one row at a time. scrollOffset 1280 reads
        // from 240, and 1288 from 224. At 1408, after 16 rows, scrolling stops and the offset
        // holds at 1407.
        if ((phase = scrollOffset % 8) == 0) {
          slideY -= 8;
          int tileIndex = 256 - 16 * ((scrollOffset - 1280) / 8 + 1);
          if (scrollOffset >= 1408) {
            scrolling = false;
            scrollOffset--;
            phase = scrollOffset % 8;
            slideY += 8;
          } else {
            for (int column = 0; column < 16; ++column) {
              byte tile = (byte) (tileData[tileIndex] & 127);
              int row = tile / 3;
              int col = tile % 3;
              drawClippedImage(highScoreGraphics, levelTileSheet, col * 8, row * 8, 8, 8, column * 8, slideY);
              ++tileIndex;
            }
          }
        }

        // The buffer is a ring whose top row is slideY. Rows slideY to 135 are drawn from y phase
        // - 8, and rows 0 to slideY - 1 follow directly below them.
        drawClippedImage(graphics, highScoreImage, 0, slideY, 128, 136 - slideY, 0, phase - 8);
        drawClippedImage(graphics, highScoreImage, 0, 0, 128, slideY, 0, phase + 128 - slideY);
        if (slideY <= 0) {
          slideY = 136;
        }
        return;
      }

      graphics.drawImage(highScoreImage, 0, offset - 128, 20);
      graphics.drawImage(highScoreImage, 0, offset, 20);
      return;
    }

    // With offset 20, rows 44 to 63 fill the top 20 pixels, the whole 64 rows go at 20, and rows 0
    // to 43 go at 84, covering all 128 rows.
    if (offset < 64) {
      drawClippedImage(graphics, highScoreImage, 0, 64 - offset, 128, offset, 0, 0);
      drawClippedImage(graphics, highScoreImage, 0, 0, 128, 64, 0, offset);
      drawClippedImage(graphics, highScoreImage, 0, 0, 128, 64 - offset, 0, 64 + offset);
      return;
    }

    drawClippedImage(graphics, highScoreImage, 0, 128 - offset, 128, offset - 64, 0, 0);
    drawClippedImage(graphics, highScoreImage, 0, 0, 128, 64, 0, offset - 64);
    drawClippedImage(graphics, highScoreImage, 0, 0, 128, 128 - offset, 0, offset);
  }

  public static final void drawFullImage(Image image) {
    drawClippedImage(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 0, 0);
  }

  public static final void drawImageAt(Image image, int x, int y) {
    drawClippedImage(graphics, image, 0, 0, image.getWidth(), image.getHeight(), x, y);
  }

  public static final void setClipFull(Graphics buffer) {
    buffer.setClip(0, 0, 128, 128);
  }

  public static final void resetClip() {
    setClipFull(graphics);
  }

  // Draws the region (srcX, srcY, width, height) of the image at (x, y).
  public static final void drawClippedImage(Graphics buffer, Image image, int srcX, int srcY, int width, int height, int x, int y) {
    // Clips to the destination rectangle and draws the whole image shifted by (x - srcX, y -
    // srcY), so only the wanted region shows. Negative x or y trims the rectangle at that edge,
    // and nothing is drawn when the width or height left is not positive. The clip is reset to the
    // full screen afterwards, which replaces any clip the caller had set.
    int clipX = x;
    int clipY = y;
    int clipWidth = width;
    int clipHeight = height;

    if (x < 0) {
      clipX = 0;
      clipWidth = width + x;
    }

    if (y < 0) {
      clipY = 0;
      clipHeight = height + y;
    }

    if (clipY + clipHeight > 136) {
      clipHeight = 128 - clipY;
    }

    if (clipWidth > 0 && clipHeight > 0) {
      buffer.setClip(clipX, clipY, clipWidth, clipHeight);
      buffer.drawImage(image, x - srcX, y - srcY, 20);
      buffer.setClip(0, 0, 128, 128);
    }

  }

  public static final void drawImageOnScreen(Image image, int x, int y) {
    graphics.setClip(0, 0, 128, 128);
    graphics.drawImage(image, x, y, 20);
  }

  /**
   * Loads a resource by absolute path, retries once after a gc, and returns a 1x1 blank image if
   * both attempts throw.
   */
  public static final Image loadImageFile(String name) {
    Image image;

    try {
      image = Image.createImage(new StringBuffer().append("/").append(name).toString());
    } catch (Exception e) {
      try {
        System.gc();
        image = Image.createImage(new StringBuffer().append("/").append(name).toString());
      } catch (Exception e2) {
        image = Image.createImage(1, 1);
      }
    }

    return image;
  }

  /**
   * When SiberianStrike.noNokiaUi is set, a plain MIDP image is made and type is ignored.
   */
  public static final Image createImageBuffer(int w, int h, int type) {
    if (SiberianStrike.noNokiaUi)
      return Image.createImage(w, h);
    return DirectUtils.createImage(w, h, type);
  }

  /**
   * Assembles four bytes little-endian, each masked to 0 to 255, and advances the cursor by 4.
   * Bytes 44, 1, 0, 0 give 44 + 256 = 300.
   */
  public static final int readLevelInt() {
    int var0 = levelData[readPosition] & 255;
    int var1 = levelData[readPosition + 1] & 255;
    int var2 = levelData[readPosition + 2] & 255;
    int var3 = (levelData[readPosition + 3] & 255) << 24 | var2 << 16 | var1 << 8 | var0;
    readPosition += 4;
    return var3;
  }

  public static final short readLevelShort() {
    // Two bytes little-endian cast to a signed short. 44, 1 gives 300, while 255, 255 gives -1.
    short var0 = (short) ((levelData[readPosition + 1] & 255) << 8 | levelData[readPosition] & 255);
    readPosition += 2;
    return var0;
  }

  public static final String readLevelString() {
    // A short length followed by that many bytes, decoded with the platform's default encoding.
    short length = readLevelShort();
    String var1 = new String(levelData, readPosition, length);
    readPosition += length;
    return var1;
  }

  public static byte[] levelData;
  /**
   * Byte length of each level's record in levels.bin, in order. Level n starts at the sum of the
   * sizes before it, so level 2 starts at 627 + 760 = 1387. The tile maps follow all eight
   * records.
   */
  public static int[] levelSizes = {627, 760, 759, 674, 716, 854, 847, 1060};

  /**
   * Reads the record in the order the file uses: a name string whose value is discarded, unit
   * types, waves, groups, messages, the length, and two more discarded strings. It then draws the
   * tiles and attaches images to the unit types by label.
   */
  public final void loadLevel(int levelNumber) {
    tempSprites = new SpriteList();
    levelTimer = 0;
    scrollOffset = 0;

    int levelDataOffset = 0;
    if (levelNumber == 0) {
      levelDataOffset = 0;
    } else {
      for (int i = 0; i < levelNumber; ++i) {
        levelDataOffset += levelSizes[i];
      }
    }

    levelData = readResource("levels.bin", levelDataOffset, levelSizes[levelNumber]);
    readPosition = 0;
    readLevelString();
    loadUnitTypes();
    loadTurretTypes();
    loadEnemyGroups();
    loadPickups();
    // Times in the file are scaled by 4/3 here and in the group and message loaders, so a stored
    // 300 becomes 400 frames.
    levelLength = readLevelInt() * 4 / 3;
    readLevelString();
    readLevelString();
    loadLevelTiles(levelNumber);
    UnitType[] var3 = levelSprites;

    for (int i = 0; i < var3.length; i++) {
      UnitType var2;
      // Summoned and escort types get no image here. Labels must match exactly, and a type whose
      // label matches nothing keeps its image as constructed.
      if (!(var2 = var3[i]).isSummon && !var2.spawnsEscort) {
        if (var2.label.compareTo("plane_complete") == 0) {
          var2.icon = planeCompleteImage;
          var2.width = 24;
          var2.height = 24;
        } else if (var2.label.compareTo("tank_v") == 0) {
          var2.icon = tankVImage;
          if (tankSheet == null) {
            tankSheet = loadImage("a.bin", 11);
          }

          var2.width = 16;
          var2.height = 24;
        } else if (var2.label.compareTo("tank_h") == 0) {
          var2.icon = tankHImage;
          if (tankSheet == null) {
            tankSheet = loadImage("a.bin", 11);
          }

          var2.width = 22;
          var2.height = 24;
        } else if (var2.label.compareTo("tank_d1") == 0) {
          var2.icon = tankD1Image;
          if (tankSheet == null) {
            tankSheet = loadImage("a.bin", 11);
          }

          var2.width = 24;
          var2.height = 24;
        } else if (var2.label.compareTo("tank_d2") == 0) {
          var2.icon = tankD2Image;
          if (tankSheet == null) {
            tankSheet = loadImage("a.bin", 11);
          }

          var2.width = 24;
          var2.height = 24;
        } else if (var2.label.compareTo("boat_24") == 0) {
          // This sheet is not kept: two 26x26 frames are copied out of it and drawn rotated by
          // drawObject.
          Image var10 = loadImage("a.bin", 3);
          var2.icon = boatImage24;
          var2.width = 26;
          var2.height = 26;

          for (int var13 = 0; var13 < 2; ++var13) {
            boatFrames[var13] = createImageBuffer(26, 26, 55296);
            boatFrames[var13].getGraphics().drawImage(var10, -var13 * 26, 0, 20);
          }
        } else if (var2.label.compareTo("medium_boat") == 0) {
          if (boatSheet == null) {
            boatSheet = loadImage("a.bin", 4);
          }

          var2.icon = mediumBoatImage;
          var2.width = 24;
          var2.height = 56;
          var2.effectImage = mediumBoatAnim;
        } else if (var2.label.compareTo("turret_boss_2b") == 0) {
          if (turretBossImage == null) {
            turretBossImage = loadImage("a.bin", 13);
          }

          var2.icon = turretBossImage;
          var2.width = 8;
          var2.height = 8;
        } else if (var2.label.compareTo("turret_16m") == 0) {
          Image var11 = loadImage("a.bin", 12);
          var2.icon = turretImage;
          var2.width = 16;
          var2.height = 16;

          for (int var14 = 0; var14 < 3; ++var14) {
            turretFrames[var14] = createImageBuffer(16, 16, 55296);
            turretFrames[var14].getGraphics().drawImage(var11, -var14 * 16, 0, 20);
          }
        } else if (var2.label.compareTo("big_turret_24") == 0) {
          Image var12 = loadImage("a.bin", 2);
          var2.icon = bigTurretImage;
          var2.width = 22;
          var2.height = 22;

          for (int var15 = 0; var15 < 3; ++var15) {
            bigTurretFrames[var15] = createImageBuffer(22, 22, 55296);
            bigTurretFrames[var15].getGraphics().drawImage(var12, -var15 * 22, 0, 20);
          }
        } else if (var2.label.compareTo("plane_medium") == 0) {
          if (bomberSheet == null) {
            bomberSheet = loadImage("a.bin", 0);
          }

          var2.icon = mediumPlaneImage;
          var2.width = 50;
          var2.height = 42;
          var2.effectImage = mediumPlaneAnim;
        } else if (var2.label.compareTo("boss_1b") == 0) {
          if (bossImage == null) {
            bossImage = loadImage("a.bin", 5);
          }

          var2.icon = bossImage;
          var2.width = var2.icon.getWidth();
          var2.height = var2.icon.getHeight();
          var2.effectFrames = var2.frameCount;
          var2.effectImage = var2.icon;
        } else if (var2.label.compareTo("boss_2b") == 0) {
          // boss2Image and boss3Image are only 1x1 keys. drawObject draws bossSheet for them,
          // which state 3 loads on levels 5 and 7.
          if (boss2Image == null) {
            boss2Image = Image.createImage(1, 1);
          }

          var2.icon = boss2Image;
          var2.width = 65;
          var2.height = 92;
          var2.effectFrames = var2.frameCount;
          var2.effectImage = var2.icon;
        } else if (var2.label.compareTo("boss_5c_tank") == 0) {
          if (boss3Image == null) {
            boss3Image = Image.createImage(1, 1);
          }

          var2.icon = boss3Image;
          var2.width = 70;
          var2.height = 76;
          var2.effectFrames = var2.frameCount;
          var2.effectImage = var2.icon;
        }
      }
    }

  }

  /**
   * Drops every per-level image, sprite list and level table and clears the 32 object slots, with
   * a gc between groups so memory is free before the next level loads. Missile.pool and
   * enemySprites get fresh empty lists. The Enemy2 lists stay null until resetLevelState makes new
   * ones.
   */
  public static final void releaseResources() {
    tankSheet = null;
    turretBossImage = null;
    bossSheet = null;
    boss3Image = null;
    boss2Image = null;
    bossImage = null;
    boatSheet = null;
    bomberSheet = null;
    starUpImage = null;
    starBuffer = null;
    System.gc();
    levelTileSheet = null;
    highScoreImage = null;
    highScoreGraphics = null;
    System.gc();

    int var0;
    for (var0 = 0; var0 < 3; ++var0) {
      turretFrames[var0] = null;
      bigTurretFrames[var0] = null;
    }

    for (var0 = 0; var0 < 2; ++var0) {
      boatFrames[var0] = null;
    }

    System.gc();
    tempSprites = null;
    Missile.pool = null;
    Missile.pool = new SpriteList();
    enemySprites = null;
    enemySprites = new SpriteList();
    Enemy2.basicSprites = null;
    Enemy2.linkedSprites = null;

    int var1;
    if (levelSprites != null) {
      for (var1 = 0; var1 < levelSprites.length; ++var1) {
        levelSprites[var1] = null;
      }

      levelSprites = null;
    }

    if (turretTypes != null) {
      for (var1 = 0; var1 < turretTypes.length; ++var1) {
        turretTypes[var1] = null;
      }

      turretTypes = null;
    }

    if (enemyGroups != null) {
      for (var1 = 0; var1 < enemyGroups.length; ++var1) {
        enemyGroups[var1] = null;
      }

      enemyGroups = null;
    }

    if (pickups != null) {
      for (var1 = 0; var1 < pickups.length; ++var1) {
        pickups[var1] = null;
      }

      pickups = null;
    }

    for (var1 = 0; var1 < 32; ++var1) {
      objects[var1] = null;
    }

    Pickup.pickupActive = false;
    System.gc();
  }

  /**
   * Per type it reads: label, a signed byte, two unsigned bytes, a short, a byte and a flag byte.
   * Flag bit 32 adds two bytes and bit 2 adds four path bytes, which are kept only when the type
   * uses a path. Then come an effect frame count, a move type when that count is nonzero, and the
   * spawn list.
   */
  public static final void loadUnitTypes() {
    byte var1 = levelData[readPosition++];
    UnitType[] var2 = new UnitType[var1];

    for (int var3 = 0; var3 < var1; ++var3) {
      String var4 = readLevelString();
      byte var5 = levelData[readPosition++];
      int var6 = levelData[readPosition++] & 255;
      int var7 = levelData[readPosition++] & 255;
      short var8 = readLevelShort();
      byte var9 = levelData[readPosition++];
      byte var10 = levelData[readPosition++];
      byte var11 = 0;
      byte var12 = 0;
      if ((var10 & 32) != 0) {
        var11 = levelData[readPosition++];
        var12 = levelData[readPosition++];
      }

      byte var13 = 0;
      byte var14 = 0;
      byte var15 = 0;
      byte var16 = 0;
      if ((var10 & 2) != 0) {
        var13 = levelData[readPosition++];
        var14 = levelData[readPosition++];
        var15 = levelData[readPosition++];
        var16 = levelData[readPosition++];
      }

      byte var17 = levelData[readPosition++];
      byte var18 = 0;
      if (var17 != 0) {
        var18 = levelData[readPosition++];
      }

      byte var19 = levelData[readPosition++];
      UnitSpawn[] var20 = new UnitSpawn[var19];

      for (int var21 = 0; var21 < var19; ++var21) {
        // Each spawn has a type index, two bytes that move type 4 also copies into turretSlots as
        // x and y, one more byte, and a length-prefixed byte array.
        byte var22 = levelData[readPosition++];
        byte var23 = levelData[readPosition++];
        byte var24 = levelData[readPosition++];
        byte var25 = levelData[readPosition++];
        byte var26 = levelData[readPosition++];
        byte[] var27 = new byte[var26];

        for (int var28 = 0; var28 < var26; var28++) {
          var27[var28] = levelData[readPosition++];
        }

        // The index must point to a type earlier in this list, since later entries of var2 are
        // still null at this point.
        var20[var21] = new UnitSpawn(var2[var22], var23, var24, var25, var27);
        // Move type 4 keeps the turret offsets of its spawns for drawTurretShots.
        if (var18 == 4) {
          turretSlots[0] = var19;
          turretSlots[var21 * 2 + 1] = var23;
          turretSlots[var21 * 2 + 2] = var24;
        }
      }
      UnitType var29;
      if ((var29 = new UnitType(var4, var5, var6, var7, var8, var9, var11, var12, var10, var20)).usesPath) {
        var29.startX = var13;
        var29.startY = var14;
        var29.endX = var15;
        var29.endY = var16;
      }

      var29.effectFrames = var17;
      var29.moveType = var18;
      // Only move types 3 and 4 set reportsTotal.
      if (var29.moveType != 3 && var29.moveType != 4) {
        var29.reportsTotal = false;
      } else {
        var29.reportsTotal = true;
      }

      var2[var3] = var29;
    }

    levelSprites = var2;
  }

  /**
   * Each wave gives a unit type index, two bytes, a flag and a node count, then nodes of three
   * shorts and a byte, then indexed lane offsets. levelSprites must already be loaded for the
   * index lookup.
   */
  public static final void loadTurretTypes() {
    byte var0 = levelData[readPosition++];
    Wave[] var1 = new Wave[var0];

    for (int var2 = 0; var2 < var0; ++var2) {
      byte var3 = levelData[readPosition++];
      byte var4 = levelData[readPosition++];
      byte var5 = levelData[readPosition++];
      boolean var6 = (levelData[readPosition++] != 0);

      byte var7 = levelData[readPosition++];
      Wave var8 = new Wave(levelSprites[var3], var4, var5, var7, var6);

      for (int var9 = 0; var9 < var7; ++var9) {
        // Java evaluates arguments left to right, which keeps the reads in file order. The first
        // value is scaled by 128/101 and the third by 3/4, so a stored 101 becomes 128 and 400
        // becomes 300.
        var8.path[var9] = new PathNode((short) (readLevelShort() * 128 / 101), readLevelShort(), (short) (readLevelShort() * 3 / 4), levelData[readPosition++]);
      }

      byte var10 = levelData[readPosition++];

      for (int var11 = 0; var11 < var10; ++var11) {
        byte var12 = levelData[readPosition++];
        // Packs two signed bytes, each scaled by 4/3, into one short as high and low byte. Stored
        // 3 and 6 give (4 << 8) + 8 = 1032.
        var8.laneOffsets[var12] = (short) ((levelData[readPosition++] * 4 / 3 << 8) + levelData[readPosition++] * 4 / 3);
      }

      var1[var2] = var8;
    }

    turretTypes = var1;
  }

  public static final void loadEnemyGroups() {
    int var0 = 0;
    byte var1 = levelData[readPosition++];
    System.gc();
    Record[] var2 = new Record[var1];

    for (int var3 = 0; var3 < var1; ++var3) {
      short var4 = (short) (readLevelShort() * 4 / 3);
      byte var5 = levelData[readPosition++];
      var2[var3] = new Record(var4, turretTypes[var5]);
      // A wave used by two groups counts twice toward totalEnemies.
      var0 += turretTypes[var5].count;
    }

    enemyGroups = var2;
    totalEnemies = var0;
  }

  public static final void loadPickups() {
    byte var0 = levelData[readPosition++];
    Message[] var1 = new Message[var0];

    for (int var2 = 0; var2 < var0; ++var2) {
      var1[var2] = new Message(readLevelShort() * 4 / 3, readLevelString());
    }

    pickups = var1;
  }

  // Renders the 16x16 tile map of the level into the background buffer.
  public final void loadLevelTiles(int level) {
    // The buffer is 64 rows on level 5 and 136 on level 7, so level 5 keeps only the first 8 map
    // rows and level 7 has room for its closing rows.
    if (highScoreImage == null) {
      if (level == 5) {
        highScoreImage = Image.createImage(128, 64);
      } else if (level == 7) {
        highScoreImage = Image.createImage(128, 136);
      } else {
        highScoreImage = Image.createImage(128, 128);
      }

      highScoreGraphics = highScoreImage.getGraphics();
    }

    // The eight level sizes sum to 6297, so the maps start at 6299, 6557 and 6815, each after a
    // 2-byte skip. tile.bin holds three sheets: bytes 0 to 1169 for levels 0 to 2, 1170 to 1571
    // for 3 to 5, and 1572 to 3233 for 6 and 7.
    byte[] tiles = readResource("tile.bin", 0, 3234);
    int mapOffset = 0;

    for (int index = 0; index < 8; ++index) {
      mapOffset += levelSizes[index];
    }

    if (level < 3) {
      byte[] map = readResource("levels.bin", mapOffset + 2, 256);
      levelTileSheet = DirectUtils.createImage(tiles, 0, 1170);

      for (int row = 0; row < 16; ++row) {
        for (int column = 0; column < 16; ++column) {
          // The low 7 bits pick the tile. In the 8-column sheet, tile 19 is row 2, column 3, at
          // source (24, 16). The 3-column sheets below use tile / 3 and tile % 3 instead.
          byte tile = (byte) (map[column + row * 16] & 127);
          int tileRow = tile / 8;
          int tileColumn = tile % 8;
          drawClippedImage(highScoreGraphics, levelTileSheet, tileColumn * 8, tileRow * 8, 8, 8, column * 8, row * 8);
        }
      }
    } else {
      if (level >= 6) {
        // The sheet is kept: drawBackground still needs it for the last stage.
        byte[] map = readResource("levels.bin", mapOffset + 516 + 2, 256);
        levelTileSheet = DirectUtils.createImage(tiles, 1572, 1662);

        for (int row = 0; row < 16; ++row) {
          for (int column = 0; column < 16; ++column) {
            byte tile = (byte) (map[column + row * 16] & 127);
            int tileRow = tile / 3;
            int tileColumn = tile % 3;
            drawClippedImage(highScoreGraphics, levelTileSheet, tileColumn * 8, tileRow * 8, 8, 8, column * 8, row * 8);
          }
        }
        return;
      }

      byte[] map = readResource("levels.bin", mapOffset + 258 + 2, 256);
      levelTileSheet = DirectUtils.createImage(tiles, 1170, 402);

      for (int row = 0; row < 16; ++row) {
        for (int column = 0; column < 16; ++column) {
          byte tile = (byte) (map[column + row * 16] & 127);
          int tileRow = tile / 3;
          int tileColumn = tile % 3;
          drawClippedImage(highScoreGraphics, levelTileSheet, tileColumn * 8, tileRow * 8, 8, 8, column * 8, row * 8);
        }
      }
    }

    // The sheet is dropped once its map is drawn. Only levels 6 and 7 return before this and keep
    // it.
    levelTileSheet = null;
  }

  /**
   * Banking animation of the player: currentX is the shown frame and targetX the frame to reach.
   * While exiting, the roll repeats, and exitStep counts the passes.
   */
  public static int currentX;
  public static int targetX;
  public static boolean moving;
  public static boolean exiting;
  public static byte exitStep;
  public static int weaponDecayTick;

  public final void setTargetX(int targetX) {
    moving = true;
    GameScreen.targetX = targetX;
  }

  // Steps the plane's banking frame toward the target frame.
  public final void moveTowardTarget() {
    // One frame per call. While exiting, reaching the target sets currentX to -1 and counts a
    // pass, so the plane rolls through frames 0 to 9 again. updatePlayer stops after two passes.
    if (currentX < targetX) {
      currentX++;
    } else if (currentX > targetX) {
      currentX--;
    }

    playerObject.frame = currentX;
    if (currentX == targetX) {
      if (exiting) {
        currentX = -1;
        exitStep++;
        return;
      }
      moving = false;
    }
  }

  public static int playerX;
  public static int playerY;
  public static int playerWidth;
  public static int playerHeight;

  public static int score = 0;
  public static int kills;
  public static int medals;
  public static byte playerState;
  public static final byte PS_DESCEND = 3;
  public static final byte PS_DESCENDED = 4;
  public static final byte PS_JUSTHIT = 1;
  public static final byte PS_FLASHING = 2;
  /**
   * frameCount of the last life lost in tryFire.
   */
  public static int lastFireTick = 0;
  /**
   * frameCount of a hit that removed a life icon. The respawn waits more than one frame after it.
   */
  public static int landingTick;
  public static int blinkStart;
  public static SpriteList playerSprites = new SpriteList();
  public static Sprite playerObject;
  public static int lives;
  /**
   * Fewest frames between two shots fired by pressing fire.
   */
  public static final int FIRE_LIMIT = 2;
  public static int fireTimer;
  public static Image pickupImage0;
  public static Image pickupImage1;
  public static Image pickupImage2;
  public static Image pickupImage3;
  /**
   * Twenty shot slots. spawnObject fills the first null slot, and clearBullets removes every live
   * shot.
   */
  public static Bullet[] bullets;
  /**
   * The beam's step: Bullet sets it to 1 when a beam is made and steps it to 5, then 0, when the
   * beam goes. 0 means no beam.
   */
  public static int burstIndex;

  /**
   * The sprite's image is the 1x1 key, so drawObject picks the real frame from planeFrames. The
   * hit box is 18x18, inset 4 pixels from the 26x24 frame.
   */
  public final void initPlayer() {
    Image var1 = playerPlaneImage;
    playerObject = new Sprite(var1, 10);
    playerWidth = 26;
    playerHeight = 24;
    playerObject.frame = 2;
    playerObject.setBounds(4, 4, playerWidth - 8, 18);
    bullets = new Bullet[20];
    for (int var3 = 0; var3 < 20; ++var3)
      bullets[var3] = null;
    playerSprites.add(playerObject);
  }

  public static byte weaponPower = 0;

  public static final void clearBullets() {
    Bullet.pool = null;
    Bullet.pool = new SpriteList();
    for (int var1 = 0; var1 < 20; ++var1) {
      if (bullets[var1] != null)
        bullets[var1].remove();
    }
  }

  /**
   * Puts the plane at (51, 90), hidden and level, with weapons, specials, bullets, kills and
   * medals reset, and gives Enemy2 fresh lists.
   */
  public static final void resetLevelState() {
    weaponPower = 0;
    playerX = 51;
    playerY = 90;
    playerObject.setPosition(playerX, playerY);
    playerObject.frame = 2;
    currentX = 2;
    playerObject.visible = false;
    fireTimer = 0;
    specialLocked = 0;
    moving = false;
    exiting = false;
    playerState = 0;
    specialPhase = 0;
    specialTick = 0;
    megaBombActive = false;
    clearBullets();
    kills = 0;
    medals = 0;
    Enemy2.basicSprites = null;
    Enemy2.linkedSprites = null;
    Enemy2.basicSprites = new SpriteList();
    Enemy2.linkedSprites = new SpriteList();
  }

  /**
   * Clamps to 0 through 128 minus the plane's size. Hitting a side levels the bank and clears the
   * held flag, so the plane stops until the key is pressed again. Example: x 100 + 6 = 106 is
   * above 102, so x becomes 102.
   */
  public final void movePlayer(int dx, int dy) {
    playerX += dx;
    playerY += dy;
    if (playerX > (128 - playerWidth)) {
      setTargetX(2);
      rightHeld = false;
      playerX = 128 - playerWidth;
    }
    if (playerX < 0) {
      setTargetX(2);
      leftHeld = false;
      playerX = 0;
    }
    if (playerY > (128 - playerHeight)) {
      downHeld = false;
      playerY = (128 - playerHeight);
    }
    if (playerY < 0) {
      upHeld = false;
      playerY = 0;
    }
    playerObject.setPosition(playerX, playerY);
  }

  /**
   * Called by the left keys despite the name: it banks toward frame 0 unless the plane is climbing
   * out.
   */
  public final void fireButtonPressed() {
    if (playerState == PS_DESCEND || playerState == PS_DESCENDED) {
      return;
    }
    setTargetX(0);
  }

  /**
   * Called by the right keys: it banks toward frame 4 unless the plane is climbing out.
   */
  public final void bombButtonPressed() {
    if (playerState == PS_DESCEND || playerState == PS_DESCENDED) {
      return;
    }
    setTargetX(4);
  }

  public final void releaseAction() {
    setTargetX(2);
  }

  /**
   * Runs once a frame while lives remain. Specials advance, weapon power drops one level every 80
   * frames, and hit, blink and climb states are handled. Then at most one held action runs, in the
   * order fire, abort, back, bomb, ray, select, then one direction. Scrolling pulls the plane down
   * 1 pixel a frame.
   */
  public final void updatePlayer() {
    if (lives <= 0) {
      return;
    }

    updateSpecial();
    int now = frameCount;
    if (weaponPower > 0 && now - weaponDecayTick > 80) {
      weaponPower--;
      weaponDecayTick = now;
    }
    // A hit waits more than one frame, then respawns at (51, 90) with weapons reset and blinks for
    // 18 frames, visible on odd frames.
    if (playerState == PS_JUSTHIT && now - landingTick > 1) {
      playerState = PS_FLASHING;
      blinkStart = now;
      playerX = 51;
      playerY = 90;
      playerObject.setPosition(playerX, playerY);
      weaponPower = 0;
      bombs = 1;
      specialPhase = 0;
      specialTick = 0;
      megaBombActive = false;
      fireTimer = 0;
      specialLocked = 0;
    } else if (playerState == PS_FLASHING) {
      if (now - blinkStart < 18) {
        playerObject.visible = ((now & 1) == 1);
      } else {
        playerState = 0;
        playerObject.visible = true;
      }
    } else if (playerState == PS_DESCEND) {
      // The climb first slides to x (128 - 26) / 2 = 51 at 5 pixels a frame while banking, then
      // rises 4 pixels a frame. Above y 50 it starts the roll, and fully off the top, at y -24 or
      // less, landPlayer finishes the level.
      if (playerY <= -playerHeight) {
        landPlayer();
      } else {
        int centerX = (128 - playerWidth) / 2;
        if (playerX > centerX) {
          playerObject.frame = 0;
          playerX -= 5;
          if (playerX < centerX)
            playerX = centerX;
          playerObject.setPosition(playerX, playerY);
        } else if (playerX < centerX) {
          playerObject.frame = 4;
          playerX += 5;
          if (playerX > centerX)
            playerX = centerX;
          playerObject.setPosition(playerX, playerY);
        } else if (playerY < 50) {
          playerState = PS_DESCENDED;
          exiting = true;
          exitStep = 0;
          setTargetX(9);
        } else {
          playerObject.frame = 2;
          currentX = 2;
          playerObject.setPosition(playerX, playerY);
          playerY -= 4;
        }
      }
    } else if (playerState == PS_DESCENDED) {
      if (exitStep == 2) {
        exiting = false;
        moving = false;
        currentX = 2;
        playerObject.frame = 2;
      }
      if (playerY <= -playerHeight) {
        landPlayer();
      } else {
        playerObject.setPosition(playerX, playerY);
        playerY -= 4;
      }
    }

    if (playerState != PS_DESCEND && playerState != PS_DESCENDED) {
      if (fireHeld) {
        if (fireTimer >= FIRE_LIMIT) {
          fireQueued = true;
        }
        clearKeys();
      } else if (abortHeld) {
        // The abort and back keys act only with the cheat on: abort takes every life, and back
        // ends the level by setting levelLength to 1.
        if (cheatEnabled) {
          lives = 0;
        }
        clearKeys();
      } else if (backHeld) {
        if (cheatEnabled) {
          levelLength = 1;
        }
        clearKeys();
      } else if (megaBombHeld) {
        useBomb(true);
        clearKeys();
      } else if (megaRayHeld) {
        useBomb(false);
        clearKeys();
      } else if (selectHeld) {
        // Select opens the pause menu except during a message. On the pause page it puts the
        // cursor on item 1, RESUME.
        if (gameState != 3) {
          if (menuPage == 1) {
            menuCursor = 1;
          }
          menuOpen = true;
        }
        clearKeys();
      } else if (leftHeld) {
        movePlayer(-6, 0);
      } else if (rightHeld) {
        movePlayer(6, 0);
      } else if (upHeld) {
        movePlayer(0, -6);
      } else if (downHeld) {
        movePlayer(0, 6);
      }
      if (playerY < 128 - playerHeight && scrolling) {
        movePlayer(0, 1);
      }
      // fireTimer counts frames since the last shot. Without autofire a queued shot fires on the
      // frame it is queued, so shots come at most every other frame.
      fireTimer++;
      if (!rapidFire) {
        if (fireQueued) {
          firePlayerBullets();
        }
      } else if (now % 3 == 0) {
        firePlayerBullets();
      }
    }
    for (int index = 0; index < 20; index++) {
      if (bullets[index] != null)
        bullets[index].update();
    }
    if (moving) {
      moveTowardTarget();
    }
  }

  public static byte bombs;

  /**
   * Takes a life when the plane can be hit: lives left, normal state, cheat off. A loss that
   * crosses a multiple of three removes an icon and triggers the respawn: 7 to 6 compares 6 / 3 =
   * 2 with 5 / 3 = 1. Other losses only play the sound.
   */
  public static final void tryFire(int unused) {
    if (lives > 0 && playerState == 0 && !cheatEnabled) {
      lastFireTick = frameCount;
      if (soundOn) {
        playSound(1);
      }
      int previousLives = lives;
      lives--;
      if ((previousLives - 1) / 3 != (lives - 1) / 3) {
        landingTick = frameCount;
        playerObject.visible = false;
        playerState = PS_JUSTHIT;
      }
    }
  }

  public static final void startDescent() {
    playerObject.visible = true;
    playerObject.frame = 2;
    playerState = PS_DESCEND;
  }

  public final void landPlayer() {
    currentX = 2;
    playerObject.frame = 2;
    playerState = 0;
    playerObject.visible = true;
    resumeLevel();
  }

  /**
   * Rookie gets 9 lives, three icons, and ace gets 6, two icons. Score, weapon power, bombs and
   * specials reset too.
   */
  public static final void resetLives() {
    if (skill == 0) {
      lives = 9;
    } else {
      lives = 6;
    }
    score = 0;
    weaponPower = 0;
    bombs = 1;
    megaBombActive = false;
    specialPhase = 0;
    specialTick = 0;
  }

  // Rolls for a pickup drop where an enemy went down and adds its score.
  public static final void spawnEnemyEvent(Enemy var2) {
    long var3;
    // The int is widened to long before negation, so even the smallest int becomes positive, and
    // roll lies in 0 to 199999.
    if ((var3 = Enemy.rng.nextInt()) < 0L) {
      var3 = -var3;
    }
    int roll = (int) (var3 % 200000L);
    int var12 = var2.screenX + var2.width / 2;
    int var13 = ((Sprite) var2).screenY + 2;
    // Below 40000 (20%) comes a weapon pickup when power is under 2 and none is out. Up to 49999
    // (5%) a bomb when under 3. Up to 55999 (3%) a life when under 12 and before level 6. Up to
    // 69999 (7%) kind 1. Otherwise nothing drops.
    if (roll < 40000) {
      if (weaponPower < 2 && !Pickup.pickupActive) {
        Pickup.spawn(pickupImage0, var12, var13, 0);
      }
    } else if (roll < 50000) {
      if (bombs < 3) {
        Pickup.spawn(pickupImage3, var12, var13, 3);
      }
    } else if (roll < 56000) {
      if (lives < 12 && levelIndex < 6) {
        Pickup.spawn(pickupImage2, var12, var13, 2);
      }
    } else if (roll < 70000) {
      Pickup.spawn(pickupImage1, var12 + 8, var13, 1);
    }
    score += var2.type.range;
  }

  /**
   * Power 0 or 1 fires one shot of that kind, and higher power fires kinds 1, 2 and 3 together.
   * Nothing fires during a special, while the ray lock is set, or with the plane at the top edge.
   */
  public final void firePlayerBullets() {
    fireTimer = 0;
    fireQueued = false;
    if (specialPhase != 1 && specialPhase != 2 && specialLocked == 0) {
      if (playerY > 0) {
        if (weaponPower == 0 || weaponPower == 1) {
          spawnObject(weaponPower);
          return;
        }
        spawnObject((byte) 1);
        spawnObject((byte) 2);
        spawnObject((byte) 3);
      }
    }
  }

  /**
   * Each kind starts at a fixed offset from the plane. Kind 5 spawns no shot: it plays sound 8 and
   * calls Enemy2.spawn ten times at random coordinates 0 to 99. When all 20 slots are full the
   * shot is dropped.
   */
  public final void spawnObject(byte kind) {
    int var3 = playerX;
    int var4 = playerY;

    switch (kind) {
      case 0:
        var3 = playerX + 10 + 1;
        var4 = playerY;
        break;
      case 1:
        var3 = playerX + 9 + 1;
        var4 = playerY;
        break;
      case 2:
        var3 = playerX + 1 + 1;
        var4 = playerY - 2;
        break;
      case 3:
        var3 = playerX + 20 + 1;
        var4 = playerY - 2;
        break;
      case 4:
        var3 = playerX + 8;
        var4 = playerY - 124;
        break;
      case 5:
        if (soundOn) {
          playSound(8);
        }
        for (int var5 = 0; var5 < 10; var5++) {
          long var6 = Enemy.rng.nextInt();
          long var8 = Enemy.rng.nextInt();
          if (var6 < 0L)
            var6 = -var6;
          if (var8 < 0L)
            var8 = -var8;
          Enemy2.spawn((int) (var6 % 100L), (int) (var8 % 100L));
        }
        return;
      case 6:
        var3 = playerX + 9 + 1;
        var4 = playerY - 3;
        break;
      default:
        break;
    }
    for (int var10 = 0; var10 < 20; var10++) {
      if (bullets[var10] == null) {
        bullets[var10] = new Bullet(var10, var3, var4, kind);
        return;
      }
    }
  }

  /**
   * Only one special runs at a time. The mega bomb spends a bomb and fails with none left, while
   * the ray costs nothing but sets specialLocked.
   */
  public final void useBomb(boolean megaBomb) {
    if (specialPhase != 0)
      return;
    if (specialLocked != 0)
      return;
    if (megaBomb) {
      if (bombs == 0)
        return;
      bombs--;
      specialPhase = 1;
    } else {
      specialPhase = 2;
      if (soundOn) {
        playSound(10);
      }
      specialLocked = 1;
    }
    specialTick = 0;
  }

  public static byte specialPhase = 0;
  public static int specialTick;

  /**
   * Bomb: at tick 3 the blasts spawn, enemy shots are cleared and megaBombActive turns on, and at
   * tick 7 it ends. Ray: it charges for 9 frames, then plays sound 11 and fires the beam (kind 4).
   */
  public final void updateSpecial() {
    if (playerState == PS_DESCEND || playerState == PS_DESCENDED) {
      return;
    }
    if (specialPhase == 1) {
      specialTick++;
      if (specialTick == 3) {
        spawnObject((byte) 5);
        clearBullets();
        megaBombActive = true;
      } else if (specialTick >= 7) {
        megaBombActive = false;
        specialPhase = 0;
        specialTick = 0;
      }
    }
    if (specialPhase == 2) {
      if (specialTick >= 9) {
        if (soundOn) {
          playSound(11);
        }
        spawnObject((byte) 4);
        specialPhase = 0;
        specialTick = 0;
        return;
      }
      specialTick++;
    }
  }

  /**
   * During the ray's charge it draws four lines crossing at the plane's nose, jittered by -8 to 7
   * or -4 to 3 pixels. The colour fades with the tick: at tick 8, green is 240 - 128 = 112 and
   * blue is 180 - 96 = 84.
   */
  public final void drawDamageFlash() {
    if (specialPhase == 1 && specialTick < 3) {
      return;
    }
    if (specialPhase == 2 && specialTick < 9) {
      int var3 = playerX;
      int var4 = Enemy.rng.nextInt() >> 28;
      int var5 = Enemy.rng.nextInt() >> 28;
      int var6 = Enemy.rng.nextInt() >> 29;
      int var7 = Enemy.rng.nextInt() >> 29;
      var3 += 2;
      resetClip();
      graphics.setColor(230, 240 - (specialTick << 4), 180 - (specialTick << 3) - (specialTick << 2));
      graphics.drawLine(var3 + 3 + var4, playerY - 5, var3 + 19 - var4, playerY - 5);
      graphics.drawLine(var3 + 11, playerY - 13 + var5, var3 + 11, playerY + 3 - var5);
      graphics.drawLine(var3 + 5 + var6, playerY - 11 + var6, var3 + 17 - var6, playerY + 1 - var6);
      graphics.drawLine(var3 + 5 + var7, playerY + 1 + var7, var3 + 17 - var7, playerY - 11 - var7);
    }
  }

  /**
   * Skips the offset, then fills the buffer with one read. It returns null only if an exception
   * occurs before the buffer is made.
   */
  public final byte[] readResource(String var1, int var2, int var3) {
    byte[] var5 = null;

    try {
      InputStream var4 = getClass().getResourceAsStream(new StringBuffer().append("/").append(var1).toString());
      var5 = new byte[var3];

      if (var2 > 0) {
        var4.skip(var2);
      }

      var4.read(var5);
      var4.close();
    } catch (Exception var8) {
    }

    return var5;
  }

  public static final void drawSoundIcon() {
    graphics.drawImage(arrowIcon, 120, 123, 20);
  }

  /**
   * Chooses how to draw by matching the sprite's image by identity against the placeholder keys,
   * then draws from the matching sheet or frames. Unmatched images are horizontal strips, with
   * frame n at x width × n.
   */
  public final void drawObject(Graphics target, Sprite sprite) {
    if (!sprite.visible) {
      return;
    }
    if (sprite.image == playerPlaneImage) {
      int frame;
      // Frames 0 to 2 are drawn directly and 3 and 4 mirror frames 1 and 0 (manipulation 8192 is a
      // horizontal flip). Frames 5 to 7 use frames 3 to 5, and 8 and 9 mirror frames 4 and 3.
      if ((frame = sprite.frame) < 3) {
        graphics.drawImage(planeFrames[frame], sprite.screenX, sprite.screenY, 20);
        return;
      }
      if (frame < 5) {
        drawRotatedImage(planeFrames[4 - frame], sprite.screenX, sprite.screenY, 20, 8192);
        return;
      }
      if (frame < 8) {
        graphics.drawImage(planeFrames[frame - 2], sprite.screenX, sprite.screenY, 20);
        return;
      }
      drawRotatedImage(planeFrames[12 - frame], sprite.screenX, sprite.screenY, 20, 8192);
      return;
    }
    if (sprite.image == planeCompleteImage) {
      int frame;
      if ((frame = sprite.frame) < 8) {
        // Frames 0 to 7 alternate two images rotated by 0, 90, 180 and 270 degrees. Frames 8 to 11
        // use images 2 and 3, plain or mirrored. From 12 onward, image frame - 8 is drawn.
        drawRotatedImage(planeCompleteFrames[frame & 1], sprite.screenX, sprite.screenY, 20, 90 * (frame >> 1));
        return;
      }
      if (frame < 12) {
        drawRotatedImage(planeCompleteFrames[(frame - 8 & 1) + 2], sprite.screenX, sprite.screenY, 20, 8192 * (frame - 8 >> 1));
        return;
      }
      graphics.drawImage(planeCompleteFrames[frame - 8], sprite.screenX, sprite.screenY, 20);
      return;
    }
    if (sprite.image == turretImage) {
      int frame;
      if ((frame = sprite.frame) < 8) {
        drawRotatedImage(turretFrames[frame & 1], sprite.screenX, sprite.screenY, 20, 90 * (frame >> 1));
        return;
      }
      graphics.drawImage(turretFrames[2], sprite.screenX, sprite.screenY, 20);
      return;
    }
    if (sprite.image == bigTurretImage) {
      int frame;
      if ((frame = sprite.frame) < 8) {
        drawRotatedImage(bigTurretFrames[frame & 1], sprite.screenX, sprite.screenY, 20, 90 * (frame >> 1));
        return;
      }
      graphics.drawImage(bigTurretFrames[2], sprite.screenX, sprite.screenY, 20);
      return;
    }
    if (sprite.image != shot5Image && sprite.image != shot3Image && sprite.image != shot7Image) {
      if (sprite.image == beamImage) {
        // The beam is the head at 10 rows above the plane plus 14 body pieces of 8 rows, up to 120
        // rows above. Its source x moves 10 pixels per frame.
        drawClippedImage(graphics, spriteSheet, 36 + (sprite.frame << 1) + (sprite.frame << 3), 28, sprite.width, 8, playerX + 8, playerY - 10);
        for (int segment = 2; segment < 16; segment++) {
          drawClippedImage(graphics, spriteSheet, 36 + (sprite.frame << 1) + (sprite.frame << 3), 25, sprite.width, 8, playerX + 8, playerY - (segment << 3));
        }
        return;
      }
      if (sprite.image == pickupImage0) {
        drawClippedImage(graphics, spriteSheet, 36 + (sprite.frame << 4) - sprite.frame, 0, 15, 12, sprite.screenX, sprite.screenY);
        return;
      }
      if (sprite.image == pickupImage1) {
        drawClippedImage(graphics, spriteSheet, 46 + (sprite.frame << 3) - sprite.frame, 12, 7, 13, sprite.screenX, sprite.screenY);
        return;
      }
      if (sprite.image == pickupImage3) {
        drawClippedImage(graphics, spriteSheet, 66 + (sprite.frame << 2) + (sprite.frame << 3), 0, 12, 12, sprite.screenX, sprite.screenY);
        return;
      }
      if (sprite.image == pickupImage2) {
        drawClippedImage(graphics, spriteSheet, 60 + (sprite.frame << 2) + (sprite.frame << 3), 12, 12, 11, sprite.screenX, sprite.screenY);
        return;
      }
      if (sprite.image == smallIcon) {
        drawImageOnScreen(sprite.image, sprite.screenX, sprite.screenY);
        return;
      }
      if (sprite.image == tankHImage) {
        drawClippedImage(graphics, tankSheet, 0, 0, 22, 24, sprite.screenX, sprite.screenY);
        return;
      }
      if (sprite.image == tankVImage) {
        drawClippedImage(graphics, tankSheet, 22, 0, 16, 24, sprite.screenX, sprite.screenY);
        return;
      }
      if (sprite.image == tankD1Image) {
        drawClippedImage(graphics, tankSheet, 38, 0, 24, 24, sprite.screenX, sprite.screenY);
        return;
      }
      if (sprite.image == tankD2Image) {
        drawClippedImage(graphics, tankSheet, 62, 0, 24, 24, sprite.screenX, sprite.screenY);
        return;
      }
      if (sprite.image == mediumPlaneImage) {
        drawClippedImage(graphics, bomberSheet, 0, 0, 50, 42, sprite.screenX, sprite.screenY);
        return;
      }
      if (sprite.image == mediumPlaneAnim) {
        drawClippedImage(graphics, bomberSheet, 50 + sprite.frame * 55, 0, 55, 42, sprite.screenX, sprite.screenY);
        return;
      }
      if (sprite.image == boatImage24) {
        int frame = sprite.frame;
        drawRotatedImage(boatFrames[frame & 1], sprite.screenX, sprite.screenY, 20, 90 * (frame >> 1));
        return;
      }
      if (sprite.image == mediumBoatImage) {
        drawClippedImage(graphics, boatSheet, 0, 0, 24, 56, sprite.screenX, sprite.screenY);
        return;
      }
      if (sprite.image == mediumBoatAnim) {
        drawClippedImage(graphics, boatSheet, 24 + sprite.frame * 22, 0, 22, 52, sprite.screenX, sprite.screenY);
        return;
      }
      if (sprite.image == boss2Image) {
        drawImageOnScreen(bossSheet, sprite.screenX, sprite.screenY);
        drawTurretShots(target, sprite.screenX, sprite.screenY);
        return;
      }
      if (sprite.image == boss3Image) {
        drawImageOnScreen(bossSheet, sprite.screenX, sprite.screenY);
        drawTurretShots(target, sprite.screenX, sprite.screenY);
        return;
      }
      drawClippedImage(target, sprite.image, sprite.width * sprite.frame, 0, sprite.width, sprite.height, sprite.screenX, sprite.screenY);
      if (sprite.image == bossImage) {
        drawTurretShots(target, sprite.screenX, sprite.screenY);
      }
      return;
    }
    drawImageOnScreen(sprite.image, sprite.screenX, sprite.screenY);
  }

  /**
   * Draws an 8x8 piece of the turret image, taken from x 64, at each offset in turretSlots
   * relative to the boss. It draws nothing while the boss gauge is shown.
   */
  public final void drawTurretShots(Graphics graphics, int turretX, int turretY) {
    int screenX;
    int screenY;
    if (gaugeValue > 0) {
      return;
    }
    if (turretBossImage == null) {
      turretBossImage = loadImage("a.bin", 13);
    }
    for (int i = 0; i < turretSlots[0]; i++) {
      screenX = turretSlots[i * 2 + 1] + turretX;
      screenY = turretSlots[i * 2 + 2] + turretY;
      graphics.setClip(screenX, screenY, 8, 8);
      graphics.drawImage(turretBossImage, screenX - 64, screenY, 20);
      graphics.setClip(0, 0, 128, 128);
    }
  }

  /**
   * When SiberianStrike.noNokiaUi is set, manipulation is ignored and the image is drawn as is.
   */
  public static final void drawRotatedImage(Image image, int x, int y, int anchor, int manipulation) {
    // manipulation is a DirectGraphics value: 90, 180 and 270 rotate, and 8192 mirrors
    // horizontally.
    graphics.setClip(0, 0, 128, 128);

    if (!SiberianStrike.noNokiaUi) {
      directGraphics.drawImage(image, x, y, anchor, manipulation);
      return;
    }
    graphics.drawImage(image, x, y, anchor);
  }

  /**
   * songID does not choose the data: every call plays soundBuffers[0] once, first stopping the
   * current sound when its state is 0. Nothing plays while soundEnabled is false, and callers also
   * check soundOn.
   */
  public static final void playSound(int songID) {
    try {
      if (soundEnabled) {
        if (sound == null) {
          sound = new Sound(soundBuffers[0], 1);
          sound.play(1);
        } else {
          if (sound.getState() == 0) {
            sound.stop();
          }
          sound.init(soundBuffers[0], 1);
          sound.play(1);
        }
      }
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("exceptie: ").append(e).toString());
    }

  }

  private static final byte[][] soundBuffers = new byte[12][];
  public static Sound sound;
  public static Player player;
  public static long soundStartTime = -1L;
  /**
   * Byte sizes of consecutive sounds. loadSoundData skips the sum of the sizes before the
   * requested index.
   */
  public static byte[] soundSizes = {36, 36, 90, 49, 37, 92, 52, 31, 35, 35, 63, 55};

  private static final byte[] loadSoundData(String var0, int var1) {
    byte[] var2 = null;

    try {
      InputStream var4 = var0.getClass().getResourceAsStream(new StringBuffer().append("/").append(var0).toString());
      // Index 0 skips nothing, and index 2 would skip 36 + 36 = 72 bytes. A fixed 1084 bytes are
      // read after the skip.
      int var7 = 0;
      if (var1 == 0)
        var7 = 0;
      else
        for (int j = 0; j < var1; j++)
          var7 += soundSizes[j];
      var4.skip(var7);
      var2 = new byte[1084];
      var4.read(var2);
      var4.close();
      System.out.println("incarca ok");
    } catch (Exception var13) {
      System.out.println(new StringBuffer().append("eroare la incarcare ").append(var13).toString());
    }

    return var2;
  }

  /**
   * Draws (lives - 1) / 3 + 1 icons leftward from the right edge, 12 pixels apart, clipped to
   * lives × 4 pixels. With 7 lives, three icons share a 28-pixel clip from x 99, so the third icon
   * shows only its rightmost 4 pixels.
   */
  public final void drawLives() {
    for (int var1 = 0; var1 < ((lives - 1) / 3) + 1; var1++) {
      graphics.setClip(127 - (lives << 2), 1, lives << 2, 9);
      graphics.drawImage(lifeIcon, 128 - 12 * (var1 + 1) - 1, 1, 20);
      resetClip();
    }

    for (int var1 = 0; var1 < bombs; var1++) {
      graphics.drawImage(bombIcon, 2 + 10 * var1, 1, 20);
    }
  }

  public static final void endGame() {
    checkHighScore();
  }

  /**
   * Reloads the current level after a continue. startLevel then runs with levelTimer 0, so the
   * intro plays again.
   */
  public final void restartGame() {
    slideY = 136;
    releaseResources();
    System.gc();
    System.gc();
    loadLevel(levelIndex);
    System.gc();
    startLevel();
  }
}
