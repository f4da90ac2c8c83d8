import javax.microedition.lcdui.Display;

public class GameLogic
{

  public static boolean collides(Sprite sprite, Sprite sprite1)
  {
    // Axis-aligned box test: true when the two boxes touch or overlap on both axes, so edges that
    // exactly meet count as a hit. Note that halfH is used as the horizontal half-width here,
    // while extentY is the vertical half-extent.
    return sprite.posY + sprite.extentY >= sprite1.posY - sprite1.extentY && sprite1.posY + sprite1.extentY >= sprite.posY - sprite.extentY && sprite.posX + sprite.halfH >= sprite1.posX - sprite1.halfH && sprite1.posX + sprite1.halfH >= sprite.posX - sprite.halfH;
  }

  private static void updatePlayer() {
    switch (GameState.player.state)
    {
    // A state with no case here changes nothing in the switch, but the steering and frame work
    // after the switch still runs.
    default:
      break;

    // State 0 deliberately has no break: it falls through 6 and then 7, so a full reset also
    // clears the level counters and places the player. Adding a break here would leave the player
    // unplaced and still in state 0.
    case 0: // '\0'
      GameState.player.health = 3;
      GameState.tilt = 0;
      GameState.dropTimer = 0;
      GameState.steerStreak = 0;
      GameState.steerLock = 0;
      GameState.player.frame = 0;
      GameState.fireNow = false;
      GameState.fireCooldown = 0;
      GameState.chargeTicks = 0;
      GameState.chargeState = 0;

    // State 6 resets the level counters, then falls into 7. It keeps health, tilt and the charge
    // values from before.
    case 6: // '\006'
      GameState.bossTimer = 0;
      GameState.bossStep = 0;
      GameState.kills = 0;
      GameState.spawnGate = false;

    // State 7 only places the player at the start point (60,117), starts the 50-tick countdown,
    // clears the hit counter, and makes the player active in state 1.
    case 7: // '\007'
      GameState.player.posY = 117;
      GameState.player.posX = 60;
      GameState.player.frame = 0;
      GameState.player.velX = 0;
      GameState.player.velY = 0;
      GameState.countdown = 50;
      GameState.player.value = 0;
      GameState.resetTimer = 0;
      GameState.player.state = 1;
      break;

    case 1: // '\001'
      // While the countdown runs, hits are cleared every tick and drawMask toggles between -1 and
      // 15 each tick, so the sprite blinks. Once the countdown reaches zero, drawMask is left at
      // 15.
      if (GameState.countdown > 0)
      {
        GameState.countdown--;
        GameState.player.value = 0;
        if ((GameState.player.drawMask != -1) && (GameState.countdown != 0)) {
          GameState.player.drawMask = -1;
        } else {
          GameState.player.drawMask = 15;
        }
      } else if (GameState.player.value > GameState.waveCounts[GameState.waveIndex])
      {
        LevelLoader.spawnPickup(GameState.player.posX, GameState.player.posY);
        GameState.countdown = 20;
        GameState.player.drawMask = -1;
        GameState.musicCue = 9;
        if (GameState.vibrateEnabled) {
          Display.getDisplay(SiberianStrike.midlet).vibrate(200);
        }
        GameState.player.state = 4;
        break;
      }
      // Action with no shield running and at least one charge left clears every active actor in
      // pools 4 and 5, then starts a 10-tick shield. With no charges left, the same key only plays
      // a cue.
      if ((GameState.shieldTicks == 0) && (GameState.spawnsLeft > 0) && KeyInput.actionPressed())
      {
        GameState.musicCue = 5;
        short limit = LevelLoader.activeCounts[4];
        int visited = 0;
        // Each pool loop stops once it has seen activeCounts live slots, so it never scans the
        // tail of the array. This only works if activeCounts stays equal to the number of slots
        // that are not inactive.
        for (int i = 0; (i < LevelLoader.actorPool[4].length) && (visited < limit); i++) {
          if (!LevelLoader.actorPool[4][i].inactive)
          {
            LevelLoader.releaseActor(LevelLoader.actorPool[4][i]);
            visited++;
          }
        }

        short limit2 = LevelLoader.activeCounts[5];
        int count2 = 0;
        for (int i = 0; (i < LevelLoader.actorPool[5].length) && (count2 < limit2); i++) {
          if (!LevelLoader.actorPool[5][i].inactive)
          {
            LevelLoader.releaseActor(LevelLoader.actorPool[5][i]);
            count2++;
          }
        }
        GameState.shieldTicks = 10;
        GameState.spawnsLeft--;
        GameState.needsRedraw = true;
      } else if ((GameState.shieldTicks == 0) && (GameState.spawnsLeft <= 0) && KeyInput.actionPressed()) {
        GameState.musicCue = 6;
      }
      // While the shield lasts, every collidable actor in pool 0 loses 16 health per tick, and a
      // pickup is tried at a random spot across the 120x128 play area.
      if (GameState.shieldTicks > 0)
      {
        int visited = 0;
        for (int i = 0; (i < LevelLoader.actorPool[0].length) && (visited < LevelLoader.activeCounts[0]); i++) {
          if (!LevelLoader.actorPool[0][i].inactive)
          {
            if (LevelLoader.actorPool[0][i].collidable) {
              LevelLoader.actorPool[0][i].health -= 16;
            }
            visited++;
          }
        }
        LevelLoader.spawnPickupIfFree(GameState.randomInRange(0, 120), GameState.randomInRange(0, 128));
      }
      // A nonzero steerLock overrides input and moves steerLock one step toward zero each tick.
      // For example, 3 gives velX values of 3, 2 and 1 over three ticks.
      if (GameState.steerLock != 0)
      {
        GameState.player.velX = GameState.steerLock;
        if (GameState.steerLock > 0)
          GameState.steerLock--;
        else if (GameState.steerLock < 0)
          GameState.steerLock++;
      }
      else
      {
        // Holding a direction adds 5 per tick in that direction, but reversing snaps straight to
        // -5 or 5. With no key held, speed decays to 40%, with integer division toward zero, for
        // example 14, 5, 2, 0.
        if (KeyInput.leftHeld())
        {
          if (GameState.player.velX < 0)
            GameState.player.velX -= 5;
          else
            GameState.player.velX = -5;
        }
        else
        if (KeyInput.rightHeld())
        {
          if (GameState.player.velX > 0)
            GameState.player.velX += 5;
          else
            GameState.player.velX = 5;
        }
        else
          GameState.player.velX = (short)(GameState.player.velX * 4 / 10);
        if (KeyInput.upHeld())
        {
          if (GameState.player.velY < 0)
            GameState.player.velY -= 5;
          else
            GameState.player.velY = -5;
        }
        else
        if (KeyInput.downHeld())
        {
          if (GameState.player.velY > 0)
            GameState.player.velY += 5;
          else
            GameState.player.velY = 5;
        }
        else
          GameState.player.velY = (short)(GameState.player.velY * 4 / 10);
      }
      // Caps player speed at -14..14 horizontally and -12..15 vertically. The enemy follow code
      // reuses these same limits.
      GameState.player.velX = (short)GameState.clamp(GameState.player.velX, clampLimits[0], clampLimits[1]);
      GameState.player.velY = (short)GameState.clamp(GameState.player.velY, clampLimits[2], clampLimits[3]);
	  GameState.fireNow = false;
      // Charge handling: holdCounter climbs by 2 per tick while fire is held, so it reaches 12
      // after 6 ticks. It must land exactly on 12 because it is tested with ==, so the step size
      // has to divide 12 evenly.
      if (GameState.chargeState == 0)
      {
        if (holdCounter < 12)
        {
          if (KeyInput.fireHeld() && KeyInput.firePressedLast())
            holdCounter += 2;
          if (KeyInput.cancelPressed())
            holdCounter = 0;
          if (holdCounter == 12)
            GameState.chargeTicks = 10;
          if (holdCounter == 12)
            GameState.musicCue = 3;
          // The special key queues an 8-tick burst through fireCooldown. With autoFire set, fire
          // is on every tick and fireCooldown keeps going down past zero.
          if ((KeyInput.specialPressed()) && (!GameState.autoFire))
            GameState.fireCooldown = 8;
          if ((GameState.fireCooldown > 0) || GameState.autoFire)
          {
            GameState.fireNow = true;
            GameState.fireCooldown--;
          }
        }
        else
        {
          // Once charged, chargeTicks rises to 14 and stays there. Releasing fire at 14 releases
          // the charge, and chargeLevel holds its width for the beam check in updateTargets.
          GameState.chargeTicks++;
          if (GameState.chargeTicks > 14)
            GameState.chargeTicks = 14;
          if ((!KeyInput.fireHeld()) && (KeyInput.firePressedLast()) && (GameState.chargeTicks == 14))
          {
            GameState.chargeState = GameState.chargeTicks;
            GameState.chargeLevel = GameState.chargeTicks;
            GameState.chargeTicks = 0;
            holdCounter = 0;
            GameState.musicCue = 4;
          }
        }
      }
      // dropTimer gates player shots. A shot is only possible after the timer has gone below zero,
      // and each shot sets it back to 1, so shots come at most every third tick.
      if (GameState.dropTimer < 0)
      {
        if (GameState.fireNow)
        {
          LevelLoader.spawnSegment(GameState.player, GameState.shields, 0);
          GameState.dropTimer = 1;
        }
      }
      else
        GameState.dropTimer--;
      // Position is kept at one-third of the velocity scale, rounded. For example, posX 60 with
      // velX 5 gives (180+5+1)/3 = 62. The scroll delta is also divided by 3 before being added.
      GameState.player.posX = (short)((GameState.player.posX * 3 + GameState.player.velX + 1) / 3);
      GameState.player.posY = (short)((GameState.player.posY * 3 + GameState.player.velY + GameState.scrollDelta / 3 + 1) / 3);
      // Keeps the player inside the 120x128 play area with a 12-pixel margin on each side, and a
      // 12-pixel margin at the bottom.
      GameState.player.posX = (short)GameState.clamp(GameState.player.posX, 12, 108);
      GameState.player.posY = (short)GameState.clamp(GameState.player.posY, 12, 116);

      break;

    case 4: // '\004'
      GameState.chargeTicks = 0;
      GameState.chargeState = 0;
      if (GameState.countdown > 0)
      {
        GameState.countdown--;
        GameState.player.drawMask = -1;
      }
      else
      {
        // While exitFlag is set, a death costs no life. Once bossHits goes below zero the game
        // moves to phase 7; otherwise the player re-enters from below the screen in state 5.
        if (!GameState.exitFlag)
          GameState.bossHits--;
        if (GameState.bossHits >= 0)
        {
          GameState.player.posX = 60;
          GameState.player.velY = 24;
          GameState.player.posY = 140;
          GameState.player.state = 5;
        }
        else
        {
          GameState.phase = 7;
          GameState.exitCode = 0;
        }
      }
      break;

    case 5: // '\005'
      GameState.chargeTicks = 0;
      GameState.chargeState = 0;
      // The player rises 6 pixels per tick from y 140 while blinking. The first tick above 117
      // restores drawMask to 15, removes one shield, and goes to state 7, which places the player
      // again.
      if (GameState.player.posY >= 117)
      {
        GameState.player.posY -= 6;
        if (GameState.player.drawMask == -1)
          GameState.player.drawMask = 15;
        else
          GameState.player.drawMask = -1;
      }
      else
      {
        GameState.spawnsLeft = 1;
        GameState.needsRedraw = true;
        GameState.player.drawMask = 15;
        if (GameState.shields > 0)
          GameState.shields--;
        GameState.player.state = 7;
        // Returns instead of breaking, so the frame, drawFrame and shield countdown at the end of
        // the method are skipped on this tick.
        return;
      }
      break;

    case 2: // '\002'
      if (GameState.introTicks == 0)
        GameState.musicCue = 2;
      GameState.introTicks++;
      GameState.chargeState = 0;
      GameState.chargeTicks = 0;
      GameState.player.drawMask = 15;
      // Level exit: the player climbs faster each tick while easing toward x 60. Once above y -20,
      // the next level loads and the kills count toward the bonus.
      if (GameState.player.posY < -20)
      {
        LevelLoader.currentLevel++;
        GameState.phase = 5;
        GameState.exitPhase = 6;
        ScreenFlow.loadTicks = 0;
        GameState.bonus += GameState.kills;
      }
      else
      {
        if (GameState.player.posX < 60)
          GameState.player.velX += 2;
        else
        if (GameState.player.posX > 60)
          GameState.player.velX -= 2;
        else
          GameState.player.velX = 0;
        GameState.player.velX = (short)GameState.clamp(GameState.player.velX, -19, 19);
        GameState.player.posX = (short)((GameState.player.posX * 3 + GameState.player.velX + 1) / 3);
        if (GameState.player.velY > 0)
          GameState.player.velY = -1;
        GameState.player.velY--;
        GameState.player.posY += GameState.player.velY;
      }
      break;

    case 3: // '\003'
      GameState.dropTimer = 0;
      GameState.resetTimer = 0;
      GameState.chargeState = 0;
      GameState.chargeTicks = 0;
      // Moves the player back to (60,117), taking large steps when more than 8 pixels away and
      // single steps inside that range, with no velocity.
      if (Math.abs(60 - GameState.player.posX) > 8)
      {
        if (GameState.player.posX < 60)
          GameState.player.posX += 3;
        else
        if (GameState.player.posX > 60)
          GameState.player.posX -= 3;
        GameState.player.velX = 0;
      }
      else
      {
        if (GameState.player.posX < 60)
          GameState.player.posX++;
        else
        if (GameState.player.posX > 60)
          GameState.player.posX--;
        GameState.player.velX = 0;
      }
      if (Math.abs(117 - GameState.player.posY) > 8)
      {
        if (GameState.player.posY < 117)
          GameState.player.posY += 4;
        else
        if (GameState.player.posY > 117)
          GameState.player.posY -= 4;
        GameState.player.velY = 0;
      }
      else
      {
        if (GameState.player.posY < 117)
          GameState.player.posY++;
        else
        if (GameState.player.posY > 117)
          GameState.player.posY--;
        GameState.player.velY = 0;
      }
      break;
    }

    // Counts consecutive ticks of steering in one direction. Only after 11 such ticks can the bank
    // frame go past ±2 and wrap between 6 and -6, which makes a roll.
    if (GameState.player.state != 2) {
      if (GameState.player.velX * GameState.prevSteer > 0)
        GameState.steerStreak++;
      else
        GameState.steerStreak = 0;
      GameState.prevSteer = GameState.player.velX;
      if (GameState.player.velX == 0)
      {
        if (GameState.player.frame > 0)
          GameState.player.frame--;
        else if (GameState.player.frame < 0)
          GameState.player.frame++;
      } else
      if (GameState.player.velX < 0)
        GameState.player.frame--;
      else {
        GameState.player.frame++;
      }
      if (GameState.steerStreak < 11) {
        GameState.player.frame = (short)GameState.clamp(GameState.player.frame, -2, 2);
      }
		if (GameState.player.frame > 6) {
			GameState.player.frame = -6;
		}
		if (GameState.player.frame < -6) {
			GameState.player.frame = 6;
		}
    } else {
      GameState.player.frame++;
      if (GameState.player.frame > 6) {
        GameState.player.frame = -6;
      }
    }
    // frame ranges from -6 to 6, so frame/2+3 picks one of columns 0..6. Frame 0 gives column 3,
    // the level sprite.
    GameState.player.drawFrame = (short)((GameState.player.frame / 2 + 3) * GameState.player.frameW);
    GameState.player.flash = 0;
    if (GameState.shieldTicks > 0)
    {
      GameState.shieldTicks--;
    }
  }
  
	public static int tickCount = 1;
	public static short[] thresholds = {70, 75, 80, 85, 90};
	public static Sprite hiddenSprite = null;
  
    public static boolean bonusActive = false;
    
    public static boolean firstWaveStarted = false;
  
    public static boolean laserActive = false;

    public static int holdCounter = 0;

    /**
     * Offsets as {minX, maxX, minY, maxY}. They serve both as player speed limits and as the
     * follow window for enemies in state 0.
     */
    public static final byte[] clampLimits = {-14, 14, -12, 15};


    public static void update()
{
  if (KeyInput.softkeyPressed())
    {
      GameState.needsRedraw = true;
      GameState.phase = 6;
      ScreenFlow.menuIndex = 0;
      ScreenFlow.helpPage = 2;
    }
    // scrollPos is kept in eighths of a pixel, and scrollDelta is how many whole pixels were
    // crossed this tick. Past 128 pixels it wraps by 1024 (128*8) and the column number moves on.
    GameState.prevScroll = GameState.scrollPos >> 3;
    GameState.scrollPos += GameState.scrollSpeed;
    GameState.scrollDelta = (GameState.scrollPos >> 3) - GameState.prevScroll;
    if (GameState.scrollPos >> 3 > 128)
    {
      GameState.scrollPos -= 1024;
      GameState.prevColumn = GameState.column;
      GameState.column++;
    }
    
    // Process the next level script entry once its scroll position has been reached
    if (GameState.entryIndex < LevelLoader.entityCount && (GameState.column == LevelLoader.entityTable[GameState.entryIndex][0] && GameState.scrollPos >> 3 >= LevelLoader.entityTable[GameState.entryIndex][1] || GameState.column > LevelLoader.entityTable[GameState.entryIndex][0]))
    {
      // Field 5 is scaled by 16 in place, so an entry must be processed only once. Stepping an
      // entry back, as case 999 does, would scale it again.
      LevelLoader.entityTable[GameState.entryIndex][5] *= 16;
      // Type codes below 100 become actors. Codes of 100 and above are script commands.
      if (LevelLoader.entityTable[GameState.entryIndex][2] < 100)
      {
        LevelLoader.registerActor(LevelLoader.entityTable[GameState.entryIndex]);
      }
      else
      {
        
        switch (LevelLoader.entityTable[GameState.entryIndex][2])
        {
        default:
          break;

        case 999: 
          // The level-end entry waits for an active player. Decrementing here cancels the
          // increment below, so the same entry is retried every tick.
          if (GameState.player.state == 1)
            GameState.player.state = 2;
          else
            GameState.entryIndex--;
          break;

        case 100: 
          GameState.scrollSpeed = LevelLoader.entityTable[GameState.entryIndex][9];
          break;

        case 101: 
          GameState.scrollSpeed += LevelLoader.entityTable[GameState.entryIndex][9];
          break;

        case 110: 
          // Stores each wave's hit limit plus one. This pairs with the strict > test in
          // updatePlayer.
          GameState.waveCounts[0] = (short)(LevelLoader.entityTable[GameState.entryIndex][10] + 1);
          GameState.waveCounts[1] = (short)(LevelLoader.entityTable[GameState.entryIndex][11] + 1);
          GameState.waveCounts[2] = (short)(LevelLoader.entityTable[GameState.entryIndex][12] + 1);
          break;

        case 120: 
          thresholds[0] = LevelLoader.entityTable[GameState.entryIndex][10];
          thresholds[1] = LevelLoader.entityTable[GameState.entryIndex][11];
          thresholds[2] = LevelLoader.entityTable[GameState.entryIndex][12];
          thresholds[3] = LevelLoader.entityTable[GameState.entryIndex][13];
          thresholds[4] = LevelLoader.entityTable[GameState.entryIndex][14];
          break;

        case 200: 
          GameState.toggleA = !GameState.toggleA;
          break;

        case 201: 
          GameState.toggleB = !GameState.toggleB;
          break;
        }
      }
      GameState.entryIndex++;
    }
    // Order matters: the player moves last, so enemies, collisions and pickups on this tick see
    // the player's position from the previous tick.
    updateEnemies();
    updateProjectiles();
    updateTriggers();
    updateTargets();
    updateEffects();
    updatePickups();
    updateMovers();
    updatePlayer();
    // Parks the sprite off-screen on every tick, so it can never collide with anything.
    if (hiddenSprite != null)
    {
      hiddenSprite.posX = -200;
      hiddenSprite.posY = 200;
      hiddenSprite.velX = 0;
    }
}

    private static void updateEnemies()
{
        short limit = LevelLoader.activeCounts[2];
        int visited = 0;

        for (int i = 0; (i < LevelLoader.actorPool[2].length) && (visited < limit); i++) {
            Sprite enemy = LevelLoader.actorPool[2][i];

            if (!enemy.inactive) {
                visited++;
                // Enemy states: 0 follows the player, 1 escorts the player and shoots, 2 falls
                // away off-screen. State 0 moves into state 1 once value is 0, giving 80 ticks of
                // escort.
                switch (enemy.state) {
                    case 2:
                        enemy.velY--;
                        enemy.posY += enemy.velY;

                        if (enemy.posX > GameState.player.posX) {
                            enemy.velX++;
                            enemy.frame = 4;
                        } else {
                            enemy.velX--;
                            enemy.frame = 2;
                        }
                        enemy.posX += enemy.velX;
                        // Leaving the area by 16 pixels frees the enemy. When the last one is
                        // gone, spawnGate opens for more flyers.
                        if ((enemy.posX < -16) || (enemy.posX > 136) || (enemy.posY < -16) || (enemy.posY > 144)) {
                            LevelLoader.releaseActor(enemy);
                            GameState.enemiesLeft--;
                            if (GameState.enemiesLeft == 0) {
                                GameState.spawnGate = false;
                            }
                        }
                        break;
                    case 0:
                        if (GameState.player.state != 1) {
                            enemy.state = 2;

                            break;
                        }
                        // value is a progress flag. 11 and 10 step down once the X offset is
                        // reached, and 1 becomes 0 once the Y offset is reached; 0 ends the
                        // approach.
                        if (enemy.value != 0) {
                            if (enemy.posX < GameState.player.posX + enemy.offsetX + clampLimits[0]) {
                                enemy.velX++;
                            } else if (enemy.posX > GameState.player.posX + enemy.offsetX + clampLimits[1]) {
                                enemy.velX--;
                            } else {
                                enemy.velX *= 4;
                                enemy.velX /= 5;
                                if (enemy.value == 10 || enemy.value == 11) {
                                    enemy.value -= 10;
                                }

                            }

                            if (enemy.velX > 0) {
                                enemy.frame = 4;
                            } else {
                                enemy.frame = 2;
                            }
                            if (enemy.posY < GameState.player.posY + enemy.offsetY + clampLimits[2]) {
                                enemy.velY++;
                            } else if (enemy.posY > GameState.player.posY + enemy.offsetY + clampLimits[3]) {
                                enemy.velY--;
                            } else {
                                enemy.velY *= 4;
                                enemy.velY /= 5;
                                if (enemy.value == 11) {
                                    enemy.value = 10;
                                } else if (enemy.value == 1) {
                                    enemy.value = 0;
                                }
                            }
                            enemy.velX = (short) GameState.clamp(enemy.velX, clampLimits[0], clampLimits[1]);
                            enemy.velY = (short) GameState.clamp(enemy.velY, clampLimits[2], clampLimits[3]);
                            // Uses the same one-third rounding as player movement.
                            enemy.posX = (short) ((enemy.posX * 3 + enemy.velX + 1) / 3);
                            enemy.posY = (short) ((enemy.posY * 3 + enemy.velY + 1) / 3);
                            break;
                        }
                        enemy.value = 80;
                        enemy.state++;
                        break;
                    case 1:
                        if ((enemy.value > 0) && (GameState.player.state == 1)) {
                            // Each tick, velocity becomes the average of three parts old velocity
                            // and one part distance to the spot by the player, so the escort
                            // closes the gap smoothly.
                            enemy.velX *= 3;
                            enemy.velX += GameState.player.posX + enemy.offsetX - enemy.posX;
                            enemy.velX /= 4;
                            enemy.velY *= 3;
                            enemy.velY += GameState.player.posY + enemy.offsetY - enemy.posY;
                            enemy.velY /= 4;
                            enemy.posX += enemy.velX;
                            enemy.posY += enemy.velY;
                            enemy.frame = GameState.player.frame;
                            // The escort shoots only on ticks when the player's shot actually
                            // fires.
                            if ((GameState.fireNow) && (GameState.dropTimer < 0)) {
                                LevelLoader.spawnSegment(enemy, 0, enemy.shotType);
                            }
                            enemy.value -= 1;
                        } else {
                            enemy.velY = 0;
                            enemy.velX = 0;
                            enemy.state++;
                        }
                }

                // Picks column 2, 3 or 4 from the sign of velX, giving a bank left, level or bank
                // right frame.
                enemy.drawFrame = (short) (3 * enemy.frameW);
                if (enemy.velX < 0) {
                    enemy.drawFrame -= enemy.frameW;
                } else if (enemy.velX > 0) {
                    enemy.drawFrame += enemy.frameW;
                }
            }
        }
}

    private static void updateProjectiles()
{
        short limit = LevelLoader.activeCounts[5];
        int visited = 0;

        for (int i = 0; (i < LevelLoader.actorPool[5].length) && (visited < limit); i++) {
            Sprite projectile = LevelLoader.actorPool[5][i];

            if (!projectile.inactive) {
                visited++;
                // The bounds test runs before the move and the move still happens after release,
                // so a projectile lasts one tick past the edge. The right edge test uses frameH.
                if ((projectile.posY + projectile.frameH / 2 < 0) || (projectile.posX + projectile.frameW / 2 < 0) || (projectile.posX - projectile.frameH / 2 > 120)) {
                    LevelLoader.releaseActor(projectile);
                }
                projectile.posY -= 10;
                projectile.posX += projectile.velX;
            }

        }
    }

    private static void updateEffects()
{
    short limit = LevelLoader.activeCounts[6];
    int visited = 0;

    for (int i = 0; (i < LevelLoader.actorPool[6].length) && (visited < limit); i++) {
      Sprite effect = LevelLoader.actorPool[6][i];
      if (!effect.inactive)
      {
        visited++;
        effect.frame++;
        // An effect with keepAlive loops its animation by modulo. Other effects are freed on their
        // last frame. A lifespan of 0 would cause a divide by zero in the modulo.
        if ((effect.frame == effect.lifespan) && (!effect.keepAlive))
          LevelLoader.releaseActor(effect);
        else
        {
          if (effect.parent != null)
          {
            effect.posX = (short)(effect.offsetX + effect.parent.posX);
            effect.posY = (short)(effect.offsetY + effect.parent.posY);
          }
          effect.frame %= effect.lifespan;
          if ((effect.posX > 120 + effect.frameW) || (effect.posY > 128 + effect.frameH) || (effect.posX < -effect.frameW) || (effect.posY < -effect.frameH)) {
            LevelLoader.releaseActor(effect);
          } else
            effect.drawFrame = (short)(effect.frame * effect.frameW);
        }
      }
    }
}

    private static void updateMovers()
{

       short limit = LevelLoader.activeCounts[1];
        int visited = 0;

        for (int i = 0; (i < LevelLoader.actorPool[1].length) && (visited < limit); i++) {
            Sprite mover = LevelLoader.actorPool[1][i];

            if (!mover.inactive) {
                visited++;
                // The frame alternates between an even index and the next odd one, so it animates
                // on two frames.
                if (mover.frame % 2 == 0) {
                    mover.frame++;
                } else {
                    mover.frame--;
                }
                mover.drawFrame = (short) (mover.frame * mover.frameW);
                // value 1 marks a collected item that flies toward the counter. Its velocity is in
                // 1/128 pixel units: (target - pos)*128/5 covers the distance in about 5 ticks.
                if (mover.value == 1) {
                    mover.posX += mover.velX / 128;
                    mover.posY += mover.velY / 128;
                } else {
                    mover.posY += GameState.scrollDelta + mover.velY;
                    if ((mover.value != 1) && (GameState.player.state == 1) && (collides(mover, GameState.player))) {
                        switch (mover.typeId) {
                            case 101:
                                mover.velX = (short) ((100 - mover.posX) * 128 / 5);
                                mover.velY = (short) ((0 - mover.posY) * 128 / 5);
                                // Once the counter is full (4), the item just disappears.
                                // Otherwise an item already heading the way it must travel waits
                                // and scores when it leaves the screen; any other item scores at
                                // once.
                                if (GameState.bossHits >= 4) {
                                    LevelLoader.releaseActor(mover);
                                } else if (mover.velX > 0 && mover.velY < 0) {

                                } else if (GameState.bossHits >= 4) {

                                } else {
                                    GameState.bossHits++;
                                    GameState.needsRedraw = true;
                                    LevelLoader.releaseActor(mover);
                                }
                                break;
                            case 201:
                                mover.velX = (short) ((100 - mover.posX) * 128 / 5);
                                mover.velY = (short) ((0 - mover.posY) * 128 / 5);
                                if (GameState.spawnsLeft >= 4) {
                                    LevelLoader.releaseActor(mover);
                                } else if (mover.velX > 0 && mover.velY > 0) {

                                } else if (GameState.spawnsLeft >= 4) {

                                } else {
                                    GameState.spawnsLeft++;
                                    GameState.needsRedraw = true;
                                    LevelLoader.releaseActor(mover);
                                }
                                break;
                            case 301:
                                if (!GameState.spawnGate) {
                                    LevelLoader.spawnFlyer(true);
                                    LevelLoader.spawnFlyer(false);
                                }
                                LevelLoader.releaseActor(mover);
                                break;
                            case 401:
                                if (GameState.shields < 2) {
                                    GameState.shields++;
                                }
                                LevelLoader.releaseActor(mover);
                                break;
                            case 501:
                                // A bonus item is thrown off at 8 pixels per tick toward the upper
                                // left, and so leaves the screen.
                                mover.velX = -1024;
                                mover.velY = -1024;
                                GameState.score += 100;
                                GameState.kills++;
                                break;
                        }
                        // Marks the mover as collected, so it can't be picked up a second time.
                        mover.value = 1;
                        GameState.musicCue = 8;
                    }
                }
                // The !inactive check skips a mover that was already freed above on this tick, so
                // it is not released twice.
                if (((mover.posY > 128 + mover.frameH) || (mover.posY < -mover.frameH) || (mover.posX > 120 + mover.frameW) || (mover.posX < -mover.frameW)) && (!mover.inactive)) {
                    if (mover.value == 1) {
                        switch (mover.typeId) {
                            case 101:
                                if (GameState.bossHits < 4) {
                                    GameState.bossHits++;
                                    GameState.needsRedraw = true;
                                }
                                break;
                            case 201:
                                if (GameState.spawnsLeft < 4) {
                                    GameState.spawnsLeft++;
                                    GameState.needsRedraw = true;
                                }
                                break;
                        }
                    }
                    LevelLoader.releaseActor(mover);
                }
            }
        }
}

    private static void updateTargets()
{
     short limit = LevelLoader.activeCounts[0];
        int visited = 0;

        for (int i = 0; (i < LevelLoader.actorPool[0].length) && (visited < limit); i++) {
            Sprite target = LevelLoader.actorPool[0][i];
            if (!target.inactive) {
                visited++;
                if (target.graceTicks > 0) {
                    target.graceTicks--;
                }
                // The last four digits choose the behaviour. For 200 the full id chooses the
                // variant, for example 10200 gives patrol.
                short kind = (short) (target.typeId % 10000);
                if (kind == 100) {
                    ObjectUpdater.advanceState(target);
                } else if (kind == 300) {
                    ObjectUpdater.updateShooter(target);
                } else if (kind == 400) {
                    ObjectUpdater.updateDirectionalMove(target);
                } else if (kind == 500) {
                    ObjectUpdater.updateTurnAndVelocity(target);
                } else if (kind == 800) {
                    ObjectUpdater.updateBounce(target);
                } else if (kind == 600) {
                    target.posY += GameState.scrollDelta;
                } else if (kind == 700) {
                    ObjectUpdater.resolveCollisions(target);
                } else if (kind == 200) {
                    if (target.typeId == 10200) {
                        ObjectUpdater.updatePatrol(target);
                    }
                    if (target.typeId == 20200) {
                        ObjectUpdater.updateBoss(target);
                    }
                    if (target.typeId == 30200) {
                        ObjectUpdater.updateSwoop(target);
                    }
                }
                // graceTicks stops a target that spawns off-screen from being freed at once. The
                // top edge allows 8 extra pixels.
                if ((target.offscreenKill) && (target.graceTicks <= 0) && (target.posX > 120 + target.frameW || target.posY > 128 + target.frameH || target.posX < -target.frameW || target.posY < -target.frameH - 8)) {
                    LevelLoader.releaseActor(target);
                }
                // Contact counts as a hit only when the player is active and not blinking. On
                // level 8, once script entry 55 is reached, contact above y 17 is ignored.
                if ((GameState.player.state == 1) && (GameState.countdown <= 0) && (collides(target, GameState.player)) && (target.damage > 1) && (target.typeId != 700) && ((LevelLoader.currentLevel != 8) || (GameState.entryIndex < 55) || (GameState.player.posY >= 17))) {
                    LevelLoader.spawnPickupIfFree((GameState.player.posX + target.posX) / 2, (GameState.player.posY + target.posY) / 2);
                    if (GameState.player.value >= 0) {
                        GameState.player.value++;
                    }
                    if (target.oneShot) {
                        LevelLoader.releaseActor(target);
                    }
                }
                int effectSpawned = 0;
                if ((!target.inactive) && (target.collidable)) {
                    if ((target.posX >= 0) && (target.posX <= 120) && (target.posY >= 0) && (target.posY <= 128)) {
                        short otherLimit = LevelLoader.activeCounts[5];
                        int otherCount = 0;
                        for (int otherSlot = 0; (otherSlot < LevelLoader.actorPool[5].length) && (otherCount < otherLimit); otherSlot++) {
                            Sprite other = LevelLoader.actorPool[5][otherSlot];
                            if (!other.inactive) {
                                if (collides(other, target)) {
                                    // Damage scales with the horizontal overlap of the projectile
                                    int overlap = 0;
                                    int left = target.posX - target.frameW / 2;
                                    int right = target.posX + target.frameW / 2;
                                    int otherLeft = other.posX - other.frameW / 2;
                                    int otherRight = other.posX + other.frameW / 2;
                                    if ((otherRight >= left) && (otherRight <= right)) {
                                        if (otherLeft < left) {
                                            overlap = otherRight - left;
                                        } else {
                                            overlap = target.frameW;
                                        }
                                    } else if ((otherLeft >= left) && (otherLeft <= right)) {
                                        overlap = right - otherLeft;
                                    }
                                    int sprite = other.health * overlap / target.frameW;
                                    if (sprite == 0) {
                                        sprite = 1;
                                    }
                                    target.health -= sprite;
                                    int midX = (other.posX + target.posX) / 2;
                                    int midY = (other.posY + target.posY) / 2;
                                    // Only one hit spark per target per tick, even when several
                                    // projectiles hit.
                                    if (effectSpawned == 0) {
                                        LevelLoader.spawnPickupIfFree(midX, midY);
                                    }
                                    effectSpawned = 1;
                                    LevelLoader.releaseActor(other);
                                }
                                otherCount++;
                            }
                        }
                        if (GameState.chargeState > 0) {
                            // The charge beam's half-width is chargeLevel/4. At full charge, 14/4
                            // = 3 pixels each side of the player.
                            int halfCharge = GameState.chargeLevel / 2 / 2;
                            if ((target.posX + target.halfH >= GameState.player.posX - halfCharge) && (GameState.player.posX + halfCharge >= target.posX - target.halfH)) {
                                if (effectSpawned == 0) {
                                    LevelLoader.spawnPickupIfFree(target.posX, target.posY);
                                }
                                target.health -= 32;
                            }

                        }
                    }
                }
                // scoreValue is cleared after scoring, so a target that stays with health at zero
                // or below scores only once.
                if ((target.health <= 0) && (target.scoreValue > 0)) {
                    GameState.score += target.scoreValue;
                    target.scoreValue = 0;
                    GameState.pickupCount++;
                }
                if ((target.health <= 0) && (target.splitsOnDeath)) {
                    short hitX = target.posX;
                    short hitY = target.posY;
                    if (target.typeId == 600) {
                        LevelLoader.spawnAt(401, hitX, hitY, 0);
                    } else {
                        LevelLoader.spawnRandomEnemy(hitX, hitY);
                    }
                    LevelLoader.spawnPickup(target.posX, target.posY);
                    LevelLoader.releaseActor(target);
                }

            }
        }
}

    private static void updatePickups()
{
	short limit = LevelLoader.activeCounts[4];
        int visited = 0;

        for (int i = 0; (i < LevelLoader.actorPool[4].length) && (visited < limit); i++) {
            Sprite pickup = LevelLoader.actorPool[4][i];

            if (!pickup.inactive) {
                visited++;
                // Touching a pickup pushes the player away from it and takes on its velocity, and
                // also counts as a hit.
                if ((GameState.player.state == 1) && (GameState.countdown <= 0) && (collides(pickup, GameState.player))) {
                    GameState.player.velX += (GameState.player.posX - pickup.posX) * 4;
                    GameState.player.velY += (GameState.player.posY - pickup.posY) * 4;
                    GameState.player.velX += pickup.velX * 4;
                    GameState.player.velY += pickup.velY * 4;
                    LevelLoader.releaseActor(pickup);
                    if (GameState.player.value >= 0) {
                        GameState.player.value++;
                    }
                } else {
                    // Pickup position is in 1/32 pixels and rounded to whole pixels. Pickups with
                    // frame -2 or below do not scroll.
                    pickup.fixedX += pickup.vxFixed;
                    pickup.fixedY += pickup.vyFixed;
                    if (pickup.frame > -2) {
                        pickup.fixedY += GameState.scrollDelta * 32;
                    }
                    pickup.posX = (short) ((pickup.fixedX + 16) / 32);
                    pickup.posY = (short) ((pickup.fixedY + 16) / 32);
                    if ((pickup.posY < 0) || (pickup.posY > 128) || (pickup.posX < 0) || (pickup.posX > 120)) {
                        LevelLoader.releaseActor(pickup);
                    }
                    if (pickup.drawFrame == 0) {
                        pickup.drawFrame = pickup.frameW;
                    } else {
                        pickup.drawFrame = 0;
                    }
                }
            }
        }
    }

    private static void updateTriggers()
{
        short limit = LevelLoader.activeCounts[7];
        int visited = 0;

        for (int i = 0; (i < LevelLoader.actorPool[7].length) && (visited < limit); i++) {
            Sprite trigger = LevelLoader.actorPool[7][i];

            if (!trigger.inactive) {
                visited++;
                // frame counts down the ticks until the next spawn. value is the number of spawns
                // left, and params[10] is the gap between spawns.
                if (trigger.frame == 0) {
                    short code = trigger.params[2];
                    GameState.spawnSource = trigger.origin;
                    switch (trigger.params[2]) {
                        case 0:
                            firstWaveStarted = true;
                        LevelLoader.spawnEntity(10100, trigger.params);
                        break;
                      case 1:
                        LevelLoader.spawnEntity(20100, trigger.params);
                        break;
                      case 2:
                        LevelLoader.spawnEntity(30100, trigger.params);
                        break;
                      case 3:
                        LevelLoader.spawnEntity(40100, trigger.params);
                        break;
                      case 4:
                        LevelLoader.spawnEntity(50100, trigger.params);
                        break;
                      case 20:
                        LevelLoader.spawnLinkedActor(null, (short)0, (short)0, trigger.params);
                        break;
                      case 21:
                        LevelLoader.spawnCrawler(trigger.params);
                        break;
                      case 22:
                        LevelLoader.spawnDrone(trigger.params);
                        break;
                      case 10:
                        LevelLoader.spawnEntity(800, trigger.params);
                        break;
                      case 31:
                        LevelLoader.spawnEntity(500, trigger.params);
                        break;
                      case 32:
                          laserActive = true;
                        LevelLoader.spawnEntity(400, trigger.params);
                        break;
                      case 41:
                          LevelLoader.spawnEntity(900, trigger.params);
                          break;
                        case 51:
                          bonusActive = true;
                        LevelLoader.spawnEntity(10200, trigger.params);
                        break;
                      case 52:
                        LevelLoader.spawnEntity(20200, trigger.params);
                        break;
                      case 53:
                        LevelLoader.spawnEntity(30200, trigger.params);
                        break;
                      case 54:
                        LevelLoader.spawnEntity(40200, trigger.params);
                        break;
                      case 55:
                        LevelLoader.spawnEntity(50200, trigger.params);
                        break;
                      case 40:
                        LevelLoader.spawnEntity(60100, trigger.params);
                        break;
                      case 70:
                        LevelLoader.spawnEntity(600, trigger.params);
                        break;
                      case 80:
                        tickCount++;
                        // On level 4 some counts of tickCount skip the spawn. tickCount is never
                        // reset here.
                        if ((LevelLoader.currentLevel == 3) || ((LevelLoader.currentLevel == 4) && (tickCount != 78) && (tickCount != 83) && (tickCount != 88) && (tickCount != 89)))
                          LevelLoader.spawnEntity(700, trigger.params);
                        break;
                      case 60:
                        int spawnKind = 0;
                        switch (trigger.params[4])
                        {
                        case 4:
                          spawnKind = 501;
                          break;
                        case 3:
                          spawnKind = 201;
                          break;
                        case 2:
                          spawnKind = 301;
                          break;
                        case 0:
                          spawnKind = 401;
                          break;
                        case 1:
                          spawnKind = 101;
                        }
                        LevelLoader.spawnAt(spawnKind, trigger.params[6], trigger.params[7], trigger.params[9]);
                        break;
                      }

                    trigger.value -= 1;
                    if (trigger.value <= 0) {
                    LevelLoader.releaseActor(trigger);
                    }
                    trigger.frame = trigger.params[10];
                } else {
                    trigger.frame -= 1;
                }
            }

        }
    }

}
