/*
 * Draws every screen of the game onto one shared MIDP Graphics context kept in a static field, so
 * setGraphics must be called before any drawing method. The low-level helpers set clip rectangles
 * on a 128 by 160 screen and copy image regions through drawImageRegion, which narrows the clip to
 * the destination box and restores the caller's clip afterwards. The text routines walk strings
 * one character at a time and map each character to a cell in a font image from Assets. The menu,
 * HUD, sprite, briefing and effect routines read GameState and LevelLoader and write a few flags
 * back, such as needsRedraw and needsUpdate. The static animation counters advance once per call,
 * so their pace follows how often a screen is redrawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScreenRenderer
{
  /**
   * Target of every draw call. drawScrollingText swaps it out for a while to render into
   * textBuffer, then puts it back.
   */
  private static Graphics graphics = null;
    /**
     * While this is positive, drawMainMenu shows image 4 instead of the current menu item and
     * counts it down by one per call.
     */
    public static short messageTimer = 0;
  /**
   * Outward bounce of the main menu arrows. It steps from 0 to 10 and then wraps, and it is halved
   * when applied, so the arrows move out by up to 5 pixels.
   */
  private static int arrowOffset = 0;
  /**
   * 120 by 24 off-screen image holding the current one or two briefing lines. It is created on
   * first use.
   */
  public static Image textBuffer = null;
  /**
   * Trim subtracted from each beam column's length in drawEffects, indexed by the column's offset
   * plus 7. The 15 entries cover offsets -7 to 7 and shorten the edge columns by up to 3 pixels.
   */
  private static final int[] glowOffsets = { 3, 2, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 2, 3 };
  public static int frameCounter = 0;
  /**
   * Picks the spark frame in drawEffects and is read modulo 4.
   */
  private static int spinCounter = 0;
  
  public static void drawHeader(String text) { 
    resetClip(); 
    // Fills the top 10-pixel strip in whatever colour was last set, then writes the text over it.
    graphics.fillRect(0, 0, 128, 10); 
    drawCenteredText(0, text, false); }

  
  public static void drawSoundPrompt() { 
    drawLogo(); 
    resetClip(); 
    // Clears the 37-pixel band from y 123 to the bottom edge, which holds both prompt lines and
    // the yes/no bar.
    graphics.fillRect(0, 123, 128, 37); 
    drawCenteredText(124, "DO YOU WANT TO", false); 
    drawCenteredText(136, "ACTIVATE SOUND?", false); 
    drawYesNoOptions(); }

  
  public static void drawExitPrompt() { 
    drawLogo(); 
    resetClip(); 
    graphics.fillRect(0, 123, 128, 37); 
    drawCenteredText(124, "DO YOU WANT TO", false); 
    drawCenteredText(136, "EXIT GAME?", false); 
    drawYesNoOptions(); }

  
  public static void setGraphics(Graphics g) { graphics = g; }



  public static Graphics getGraphics() { return graphics; }



  public static void setClipRect(int x, int y, int width, int height)
  {
    graphics.setClip(x, y, width, height);
  }




  public static void resetClip() { graphics.setClip(0, 0, 128, 160); }




  /**
   * Play area: 120 by 128 pixels starting at (4,16), inside the HUD strips and side borders that
   * drawHud paints.
   */
  public static void setPlayAreaClip() { graphics.setClip(4, 16, 120, 128); }




  public static void fillScreen(int color) { graphics.setColor(color);
    graphics.fillRect(0, 0, 128, 160);
  }
  



  public static void drawImageAt(int x, int y, Image image)
  {
    graphics.drawImage(image, x, y, 0);
  }
  


  private static void drawImageCenteredX(int y, Image image)
  {
    graphics.drawImage(image, (128 - image.getWidth()) / 2, y, 0);
  }
  




  /**
   * Draws the whole image shifted back by the source offset, under a clip narrowed to the
   * destination box. clipRect intersects with the current clip, so the caller's clip still limits
   * output, and the finally block restores the saved clip even if drawing throws. Example: srcX 16
   * and destX 40 put the image at x 24, so its column 16 lands at x 40.
   */
  public static void drawImageRegion(int destX, int destY, Image image, int srcX, int srcY, int width, int height)
  {
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipWidth = graphics.getClipWidth();
    int clipHeight = graphics.getClipHeight();
    
    graphics.clipRect(destX, destY, width, height);
    try {
      graphics.drawImage(image, destX - srcX, destY - srcY, 0);
    } finally {
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
  }
  








  public static void drawSpriteFrame(int destX, int destY, int imageId, int srcX, int srcY, int width, int height)
  {
    drawImageRegion(destX, destY, Assets.getImage(imageId), srcX, srcY, width, height);
  }
  


  private static void drawImageCentered(Image image, int srcX, int srcY, int width, int height)
  {
    drawImageRegion((128 - width) / 2, (160 - height) / 2, image, srcX, srcY, width, height);
  }
  


  /**
   * Bitmap font: a character's code minus 32 selects an 8 by 12 glyph cell in image 8. A first
   * character with code 63 comes from a separate cell at (16,0). The pen advances 8 pixels in
   * fixed-width mode, and otherwise by Assets.charWidths at the glyph index.
   */
  public static void drawText(int x, int y, String text, boolean fixedWidth)
  {
    int currentX = x;
    
    for (int i = 0; i < text.length(); i++) {
      int charCode = text.charAt(i);
      charCode -= 32;
      
      if ((i == 0) && (charCode == 31)) {
        drawSpriteFrame(currentX, y, 8, 16, 0, 8, 12);
      } else {
        // The font sheet holds glyphs in two columns of 48 rows each
        int srcX;
        int srcY;
        // Example: 'A' (65) gives index 33 and srcY 396 in the left column. 'p' (112) gives index
        // 80, which is 960 pixels down and so maps to srcY 384 at x 8.
        if (charCode * 12 < 576) {
          srcX = 0;
          srcY = charCode * 12;
        } else {
          srcX = 8;
          srcY = charCode * 12 - 576;
        }
        
        // In game state 5, sub-state 13, glyph 1 is cropped to its left 3 pixels, but the pen
        // still advances by the normal width.
        if ((charCode == 1) && (GameState.gameState == 5) && (GameState.subState == 13)) {
          drawSpriteFrame(currentX, y, 8, srcX, srcY, 3, 12);
        } else {
          drawSpriteFrame(currentX, y, 8, srcX, srcY, 8, 12);
        }
      }
      
      
      if (fixedWidth) {
        currentX += 8;
      } else {
        currentX += Assets.charWidths[charCode];
      }
    }
  }
  


  /**
   * Example: text 40 pixels wide starts at x 44.
   */
  public static void drawCenteredText(int y, String text, boolean fixedWidth)
  {
    drawText((128 - Assets.measureText(text, fixedWidth)) / 2, y, text, fixedWidth);
  }
  


  /**
   * Centres within the width of image rather than the screen, which is how briefing lines are
   * placed inside textBuffer.
   */
  public static void drawTextCenteredOn(int y, String text, Image image)
  {
    drawText((image.getWidth() - Assets.measureText(text, false)) / 2, y, text, false);
  }
  


  /**
   * rightMargin is the gap between the end of the text and the right edge of the screen.
   */
  public static void drawRightAlignedText(int rightMargin, int y, String text, boolean fixedWidth)
  {
    drawText(128 - rightMargin - Assets.measureText(text, fixedWidth), y, text, fixedWidth);
  }
  


  /**
   * Title font from image 42. Each character's source column comes from getSymbolX and its height
   * from getBaseline.
   */
  public static void drawTitleText(int y, String text)
  {
    int x = (128 - Assets.measureNarrowText(text)) / 2;
    
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      drawImageRegion(x, y, Assets.getImage(42), Assets.getSymbolX(c), 0, Assets.getNarrowCharWidth(c), Assets.getBaseline());
      // Adjacent title characters overlap by 2 pixels. measureNarrowText is expected to account
      // for this when centring.
      x += Assets.getNarrowCharWidth(c) - 2;
    }
  }
  


  /**
   * Menu font from image 2, with the same 2-pixel overlap as drawTitleText.
   */
  public static void drawMenuText(int y, String text)
  {
    int x = (128 - Assets.measureWideText(text)) / 2;
    
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      drawImageRegion(x, y, Assets.getImage(2), Assets.getLetterX(c), 0, Assets.getWideCharWidth(c), Assets.getLineHeight());
      x += Assets.getWideCharWidth(c) - 2;
    }
  }
  


  /**
   * Draws with image 3, which is used for the selected pause item. It works right to left from the
   * right end of the centred span: each glyph moves the pen left by its width and then 2 back, so
   * spacing matches drawMenuText. Example: text 50 pixels wide starts at x 89.
   */
  public static void drawRightText(int y, String text)
  {
    int x = (128 + Assets.measureWideText(text)) / 2;
    
    for (int i = text.length() - 1; i >= 0; i--) {
      char c = text.charAt(i);
      x -= Assets.getWideCharWidth(c);
      drawImageRegion(x, y, Assets.getImage(3), Assets.getLetterX(c), 0, Assets.getWideCharWidth(c), Assets.getLineHeight());
      x += 2;
    }
  }
  

  /**
   * Image 0 is loaded only for this draw and unloaded right after it is centred on the filled
   * screen.
   */
  public static void drawBackground()
  {
    resetClip();
    fillScreen(16777215);
    Assets.loadImage(0);
    Image image = Assets.getImage(0);
    drawImageCentered(image, 0, 0, image.getWidth(), image.getHeight());
    Assets.unloadImage(0);
  }
  


  public static void drawLogo()
  {
    Image image = Assets.getImage(1);
    drawSpriteFrame(0, 0, 1, 0, 0, image.getWidth(), image.getHeight());
  }
  


  public static void drawMainMenu(int selectedItem)
  {
    if (messageTimer > 0) {
      drawImageCenteredX(136, Assets.getImage(4));
      messageTimer =  (short)(messageTimer - 1);
    } else {
      String menuText = "";
      
      // Item 4 has no text and is drawn from images below. Any index outside 0 to 7 leaves
      // menuText empty.
      switch (selectedItem) {
      case 0: 
        menuText = "START";
        break;
      case 1: 
        menuText = "CONTROLS";
        break;
      case 2: 
        menuText = "SOUND " + (SoundManager.isMuted() ? "OFF" : "ON");
        break;
      case 3: 
        menuText = "AUTOFIRE " + (GameState.autofire ? "ON" : "OFF");
        break;
      
      case 5: 
        menuText = "HISCORES";
        break;
      case 6: 
        menuText = "ABOUT";
        break;
      case 7: 
        menuText = "QUIT GAME";
      }
      
      int x;
      int xAdjustment;
      // The images for item 4 are loaded once from the jar and cached on MenuScreen. animFrame
      // runs from 0 to 119, and the badge shows while animFrame % 12 < 8 (8 frames on, 4 off),
      // only as long as moreGamesSaved is false. Load errors are printed and the method carries
      // on.
      if (selectedItem == 4) { try {
          Graphics g = getGraphics();
          g.setClip(0, 0, 128, 160);
          if (MenuScreen.moreGamesItemImage == null) {
            MenuScreen.moreGamesItemImage = Image.createImage("/Images/get_moregames.png");
          }
          MenuScreen.animFrame += 1;
          if (MenuScreen.animFrame >= 120) {
            MenuScreen.animFrame = 0;
          }
          if ((!MenuScreen.moreGamesSaved) && (MenuScreen.animFrame % 12 < 8)) {
            if (MenuScreen.newBadgeImage == null) {
              MenuScreen.newBadgeImage = Image.createImage("/Images/new.png");
            }
            g.drawImage(MenuScreen.newBadgeImage, (128 - MenuScreen.newBadgeImage.getWidth() + 1) / 2, 132 - MenuScreen.newBadgeImage.getHeight(), 0);
          }
          g.drawImage(MenuScreen.moreGamesItemImage, (128 - MenuScreen.moreGamesItemImage.getWidth() + 1) / 2, 136, 0);
        } catch (Exception e) {
          e.printStackTrace();
        }
        // x is the item's left edge, and the arrows are placed relative to it on both sides.
        x = (128 - MenuScreen.moreGamesItemImage.getWidth()) / 2;
        xAdjustment = 0;
      } else {
        drawMenuText(136, menuText);
        x = (128 - Assets.measureWideText(menuText)) / 2;
        xAdjustment = 0;
      }
      
      // Wide items leave no room for the bouncing arrows, so they stay still
      if (x < 15) {
        arrowOffset = 0;
        // Pulls the arrows 4 pixels inward and shifts their source rectangles by 2 pixels.
        x += 4;
        xAdjustment = 2;
      }
      
      // The left arrow sits 10 pixels left of the item, pushed out further by half of arrowOffset.
      // The right arrow mirrors it about the screen centre. The two arrows come from the two
      // 7-pixel halves of image 5.
      drawSpriteFrame(x - arrowOffset / 2 - 10, 136, 5, 0, 0, 7 - xAdjustment, 11);
      drawSpriteFrame(128 - x - 7 + xAdjustment + arrowOffset / 2 + 10, 136, 5, 7 + xAdjustment, 0, 7, 11);
      arrowOffset += 1;
      if (arrowOffset > 10) {
        arrowOffset = 0;
      }
    }
  }
  


  /**
   * Six rows 12 pixels apart. The selected row is drawn in drawRightText's font and the others in
   * drawMenuText's.
   */
  public static void drawPauseMenu(int selectedItem, boolean showConfirmation)
  {
    setPlayAreaClip();
    drawTitleText(31, "PAUSE");
    String menuText = "";
    
    for (int i = 0; i < 6; i++) {
      switch (i) {
      case 0: 
        menuText = "RESUME";
        break;
      case 1: 
        menuText = "CONTROLS";
        break;
      case 2: 
        menuText = "SOUND " + (SoundManager.isMuted() ? "OFF" : "ON");
        break;
      case 3: 
        menuText = "AUTOFIRE " + (GameState.autofire ? "ON" : "OFF");
        break;
      case 4: 
        menuText = "BACK TO MENU";
        break;
      case 5: 
        menuText = "QUIT GAME";
      }
      
      // Example: row 0 sits at y 52 and row 5 at y 112.
      int y = 36 + i * 12 + 16;
      
      if (i == selectedItem) {
        drawRightText(y, menuText);
      } else {
        drawMenuText(y, menuText);
      }
    }
    
    if (showConfirmation) {
      drawYesNoOptions();
    }
  }
  


  /**
   * Eleven 16-pixel strips from image 6 cover y 0 to 175, which overruns the 160-pixel screen by
   * one strip.
   */
  public static void drawTiledBackground()
  {
    int numTiles = 10;
    
    for (int i = 0; i <= numTiles; i++) {
      drawSpriteFrame(0, i * 16, 6, 0, 0, 128, 16);
    }
  }
  

  public static void drawPressAnyKey()
  {
    drawCenteredText(144, "press any key", false);
  }
  


  public static void drawLoadingBar()
  {
    drawImageCenteredX(135, Assets.getImage(9));
    // Scales loadProgress from 0..100 to 0..109 pixels, for example 50 gives 54. When the width is
    // 0 the loop is skipped, so the division below never sees zero.
    int barWidth = 109 * GameState.loadProgress / 100;
    resetClip();
    
    for (int i = 0; i < barWidth; i += 4) {
      // Red falls from 255 toward 65 across the bar, drawn in 4-pixel blocks from x 9, just below
      // image 9.
      graphics.setColor(255 - 190 * i / barWidth, 0, 0);
      graphics.fillRect(i + 9, 136 + Assets.getImage(9).getHeight(), 4, 3);
    }
  }
  

  public static void drawYesNoOptions()
  {
    resetClip();
    // Fills the bottom 16 pixels in the current colour, then puts YES at the left and NO 3 pixels
    // from the right edge.
    graphics.fillRect(0, 144, 128, 16);
    drawText(3, 149, "YES", false);
    drawRightAlignedText(3, 149, "NO", false);
  }
  

  public static void drawHud()
  {
    resetClip();
    // The top and bottom strips both use the first 128 by 16 pixels of image 6, each drawn under
    // its own clip. The grey side columns frame the play area.
    setClipRect(0, 0, 128, 16);
    drawSpriteFrame(0, 0, 6, 0, 0, 128, 16);
    resetClip();
    graphics.setColor(1322283);
    graphics.fillRect(0, 16, 4, 128);
    graphics.fillRect(124, 16, 4, 128);
    setClipRect(0, 144, 128, 16);
    drawSpriteFrame(0, 144, 6, 0, 0, 128, 16);
    resetClip();
    

    String scoreString = Integer.toString(GameState.score);
    
    // Score digits are 8 by 8 cells stacked vertically in image 10, and clamp keeps any character
    // within '0'..'9'. Example: '7' gives srcY 56.
    for (int i = 0; i < scoreString.length(); i++) {
      drawSpriteFrame(4 + i * 8, 4, 10, 0, 
        (GameState.clamp(scoreString.charAt(i), 48, 57) - 48) * 8, 8, 8);
    }
    


    int livesToShow = GameState.lives;
    if (GameState.lives > 4) {
      livesToShow = 4;
    }
    
    for (int i = 0; i < livesToShow; i++) {
      // At most four life icons, placed right to left from x 110.
      drawSpriteFrame(125 - (i + 1) * 15, 1, 14, 0, 0, 15, 14);
    }
    

    int bombsToShow = GameState.bombs;
    if (GameState.bombs > 4) {
      bombsToShow = 4;
    }
    
    for (int i = 0; i < bombsToShow; i++) {
      // Bomb icons come from column 45 of image 14 and are placed left to right along the bottom
      // strip.
      drawSpriteFrame(3 + i * 15, 145, 14, 45, 0, 15, 14);
    }
    

    drawSpriteFrame(117, 152, 13, 0, 0, 9, 6);
    

    // Clears needsRedraw once the HUD has been painted.
    GameState.needsRedraw = false;
  }
  

  public static void drawScrollingBackground()
  {
    setPlayAreaClip();
    // Two copies of backBuffer, stacked 128 pixels apart, scroll down by scrollPos/8 and wrap
    // every 128 pixels. Example: scrollPos 80 gives offset 118, so the copies land at y -102 and y
    // 26.
    int offset = 128 - GameState.scrollPos / 8 % 128;
    drawImageAt(4, 16 - offset, LevelLoader.backBuffer);
    drawImageAt(4, 16 - offset + 128, LevelLoader.backBuffer);
  }
  


  public static void drawSprites()
  {
    // Groups are drawn in index order, so later groups are painted over earlier ones.
    for (int j = 0; j < 10; j++) {
      int count = 0;
      
      // Stops early once slotCounts[j] non-null entries have been drawn, so the scan need not
      // reach the end of the array.
      for (int i = 0; (i < LevelLoader.actorSlots[j].length) && (count < LevelLoader.slotCounts[j]); i++) {
        if (LevelLoader.actorSlots[j][i] != null) {
          Sprite sprite = LevelLoader.actorSlots[j][i];
          
          // A sprite with imageId -1 is not drawn, but it still counts toward slotCounts.
          if (sprite.imageId != -1)
          {
            Image image = Assets.getImage(sprite.imageId);
            
            if (image == null) {
              GameState.bottomText = ("bitmap = " + sprite.imageId);
            }
            
            // Sprite x and y are centre points in play-area coordinates. Adding 4 and 16 moves
            // them to the screen.
            int destX = sprite.x - sprite.width / 2 + 4;
            int destY = sprite.y - sprite.height / 2 + 16;
            
            // A failed draw, such as a missing image, is swallowed so the remaining sprites still
            // appear. The id is left in bottomText.
            try {
              drawImageRegion(destX, destY, image, sprite.srcX, sprite.srcY, sprite.width, sprite.height);
              drawSpriteOverlay(j, sprite);
            } catch (Exception e) {}
          }
          
          count++;
        }
      }
    }
  }
  

  public static void drawStageIntro()
  {
    // Each entry holds a stage number and a variant. Variant 1 prints -A and any other value
    // prints -B, so {3,1} becomes STAGE 3-A.
    int stageNumber = LevelLoader.levelPairs[LevelLoader.currentLevel][0];
    int stageVariant = LevelLoader.levelPairs[LevelLoader.currentLevel][1];
    
    resetClip();
    int y = 76;
    drawTitleText(y - 16, "GET READY!");
    
    String stageText = "STAGE " + Integer.toString(stageNumber);
    stageText = stageText + (stageVariant == 1 ? "-A" : "-B");
    drawTitleText(y, stageText);
  }
  



  public static void drawScrollingText()
  {
    if (textBuffer == null) {
      textBuffer = Image.createImage(120, 24);
    }
    
    String[] textLines = GameText.briefings[LevelLoader.currentLevel];
    int lineCount = textLines.length;
    
    // Lines are shown two at a time, so 5 lines take 3 steps, and scrollStep splits
    // textScrollPeriod among them (period 300 gives 100). Each step subtracts scrollStep from the
    // timer and every call adds textScrollSpeed back, so the next pair waits until the timer
    // climbs back to zero or above.
    int linesPerStep = (lineCount + 1) / 2;
    
    int scrollStep = GameState.textScrollPeriod / linesPerStep;
    
    if ((GameState.textScrollTimer >= 0) && (GameState.textLine < lineCount)) {
      GameState.textScrollTimer -= scrollStep;
      // Render the next two lines into the off-screen buffer
      Graphics savedGraphics = getGraphics();
      setGraphics(textBuffer.getGraphics());
      setClipRect(0, 0, textBuffer.getWidth(), textBuffer.getHeight());
      fillScreen(0);
      
      if (GameState.textLine + 1 < lineCount) {
        drawTextCenteredOn(0, textLines[GameState.textLine], textBuffer);
        drawTextCenteredOn(12, textLines[(GameState.textLine + 1)], textBuffer);
      } else {
        // An odd last line is centred vertically at y 6.
        drawTextCenteredOn(6, textLines[GameState.textLine], textBuffer);
      }
      
      // The saved context must be restored here, because every later draw would otherwise go into
      // textBuffer.
      setGraphics(savedGraphics);
      GameState.textLine += 2;
    }
    
    setPlayAreaClip();
    drawImageCentered(textBuffer, 0, 0, textBuffer.getWidth(), textBuffer.getHeight());
    GameState.textScrollTimer += GameState.textScrollSpeed;
    // The briefing ends once its last pair has had its step.
    GameState.needsUpdate = (GameState.textLine < lineCount) || (GameState.textScrollTimer < 0);
  }
  



  public static void drawEffects()
  {
    // The charge meter appears from 10 ticks. Power is clamped to 14, which gives 0 to 18 pixels
    // (12 ticks gives 9), drawn as 2-pixel bars shading from yellow toward red.
    if (GameState.chargeTicks >= 10) {
      int power = GameState.clamp(GameState.chargeTicks, 0, 14);
      
      setPlayAreaClip();
      graphics.setColor(0, 0, 0);
      graphics.fillRect(7, 134, 20, 5);
      graphics.setColor(0, 0, 0);
      int barWidth = (power - 10) * 18 / 4;
      
      for (int i = 0; i < barWidth; i += 2) {
        graphics.setColor(255, 255 - 255 * i / 18, 0);
        graphics.fillRect(8 + i, 135, 2, 3);
      }
    }
    

    if (GameState.beamTimer > 0) {
      setPlayAreaClip();
      
      if (GameState.player.y > 16) {
        // One column per pixel out to beamWidth/2 on each side, running from the top of the play
        // area down to the player. The colour fades from white at the centre toward orange at the
        // edges, and glowOffsets shortens each column.
        int beamWidth = GameState.beamWidth / 2;
        
        for (int i = -beamWidth; i <= beamWidth; i++) {
          int distance = Math.abs(i);
          graphics.setColor(255, 255 - distance * 86 / beamWidth, 255 - distance * 255 / beamWidth);
          graphics.fillRect(4 + GameState.player.x + i, 16, 1, GameState.player.y - 16 - glowOffsets[(i + 7)]);
        }
      }
      
      // beamTimer drops by 4 per call and stops at 0.
      GameState.beamTimer -= 4;
      if (GameState.beamTimer < 0) {
        GameState.beamTimer = 0;
      }
    } else if (GameState.chargeTicks >= 10) {
      // While charging with no beam, an 18 by 12 spark from image 22 is drawn above the player,
      // stepping through frames 3, 2, 1, 0. If it would start above the play area, its height
      // shrinks and it is pinned to the top edge.
      int sparkWidth = 18;
      int sparkHeight = 12;
      int destY = GameState.player.y - GameState.player.width;
      
      if (destY < 0) {
        sparkHeight += destY;
        destY = 0;
      }
      
      drawSpriteFrame(4 + GameState.player.x - sparkWidth / 2, destY + 16, 22, (3 - spinCounter++ % 4) * sparkWidth, 0, sparkWidth, sparkHeight);
    }
  }
  








  /**
   * Only groups 3, 4 and 8 get an overlay, and only for image ids 15, 17, 24 and 40. Each id picks
   * a second image, a size and a source column, and the overlay is drawn 10 pixels right of and
   * below the sprite centre. It is skipped when that corner lies past the play area's right or
   * bottom edge, and the image is loaded on demand.
   */
  private static void drawSpriteOverlay(int spriteType, Sprite sprite)
  {
    if ((spriteType == 3) || (spriteType == 8) || (spriteType == 4)) {
      int width;
      
      int height;
      
      int srcX;
      
      int overlayId;
      
      switch (sprite.imageId) {
      case 15: 
        width = 16;
        height = 15;
        // Moves one cell every two frames, starting at cell 3, so frame 0 gives srcX 48.
        srcX = (sprite.frame / 2 + 3) * 16;
        overlayId = 16;
        break;
      
      case 17: 
        width = 14;
        height = 14;
        srcX = sprite.frame * 14;
        overlayId = 18;
        break;
      
      case 24: 
        width = 31;
        height = 24;
        srcX = 0;
        overlayId = 25;
        break;
      
      case 40: 
        width = 63;
        height = 41;
        srcX = 0;
        overlayId = 41;
        break;
      default: 
        return;
      }
      
      int destX = sprite.x + 10 + 4;
      int destY = sprite.y + 10 + 16;
      
      if ((destX < 124) && (destY < 144)) {
        setPlayAreaClip();
        
        if (Assets.getImage(overlayId) == null)
          Assets.loadImage(overlayId);
        drawSpriteFrame(destX, destY, overlayId, srcX, 0, width, height);
      }
    }
  }
}
