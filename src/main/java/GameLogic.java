/*
 * Advances one game tick for a vertically scrolling shooter: update() moves the scroll position,
 * runs at most one due entry of the level script in LevelLoader.entityTable, then updates each
 * actor pool and updates the player last. Every pool loop walks LevelLoader.actorPool[k] until it
 * has met activeCounts[k] live slots, freeing actors through LevelLoader.releaseActor. Shared
 * values live in static GameState fields and in the static fields here. The target and bullet
 * updaters count hits on the player in player.timer, and updatePlayer judges them later in the
 * same tick. Because the player runs last, wingmen read the previous tick's fireNow and dropTimer.
 */
import javax.microedition.lcdui.Display;

/**
 * Every member is static, so the fields below keep their values across calls to update() and are
 * shared by all the update methods.
 */
public class GameLogic
{

  /**
   * The test is symmetric, so either sprite may be passed first. For example, boxes at x 10 and x
   * 20 with originX 5 each meet at x 15 and count as colliding, provided their vertical extents
   * also meet.
   */
  public static boolean collides(Sprite sprite, Sprite sprite1)
  {
    // Axis-aligned box test: true when the two boxes touch or overlap on both axes, so edges that
    // exactly meet count as a hit. Note that originX is used as the horizontal half-width here,
    // while originY is the vertical half-extent.
    return sprite.y + sprite.originY >= sprite1.y - sprite1.originY && sprite1.y + sprite1.originY >= sprite.y - sprite.originY && sprite.x + sprite.originX >= sprite1.x - sprite1.originX && sprite1.x + sprite1.originX >= sprite.x - sprite.originX;
  }

  /**
   * Runs the player state machine, then a shared frame and banking step. States 0, 6 and 7 are
   * resets of decreasing scope that all end in state 1. State 1 is normal play, 4 is dying, 5 is
   * the respawn rise, 2 is the level exit climb and 3 is a glide toward the start point.
   */
  private static void updatePlayer() {
    switch (GameState.player.state)
    {
    // A state with no case here changes nothing in the switch, but it still goes through the
    // frame, srcX and shield steps after it.
    default:
      break;

    // There is no break, so state 0 also runs the state 6 and state 7 resets in the same tick. A
    // full reset therefore clears run values, level values and position at once.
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
      GameState.beamTimer = 0;

    // Falls through into case 7, so a state 6 reset clears the boss and medal values and also
    // places the player.
    case 6: // '\006'
      GameState.bossTimer = 0;
      GameState.bossStep = 0;
      GameState.levelMedals = 0;
      GameState.spawnGate = false;

    // Puts the player at the start point (60, 117) with no motion and starts a 50-tick countdown.
    // During the countdown, state 1 makes the player blink and clears any hits.
    case 7: // '\007'
      GameState.player.y = 117;
      GameState.player.x = 60;
      GameState.player.frame = 0;
      GameState.player.dx = 0;
      GameState.player.dy = 0;
      GameState.countdown = 50;
      GameState.player.timer = 0;
      GameState.resetTimer = 0;
      GameState.player.state = 1;
      break;

    case 1: // '\001'
      // While the countdown runs, hits are cleared every tick and imageId toggles between -1 and
      // 15 each tick, so the sprite blinks. Once the countdown reaches zero, imageId is left at
      // 15.
      if (GameState.countdown > 0)
      {
        // The countdown is shared: it is the GET READY blink here, the hidden delay in state 4,
        // and it also gates player collisions in updateTargets and updateEnemyBullets, which only
        // count hits while it is at most zero.
        GameState.countdown--;
        // As GET READY ends, a level with a briefing starts it: 300 / 5 = 60 frames in all, so with
        // three pairs of lines each pair stays about a second.
        if (GameState.showIntro && (GameState.countdown == 0))
        {
          // needsUpdate is set only when the current level has at least one briefing line, so a
          // level with an empty briefing array starts no text. currentLevel must be a valid index
          // into GameText.briefings.
          GameState.needsUpdate = GameText.briefings[LevelLoader.currentLevel].length > 0;
          GameState.textLine = 0;
          GameState.textScrollTimer = 0;
          GameState.textScrollPeriod = 300;
          GameState.textScrollSpeed = 5;
        }
        // Clears showIntro on the tick the countdown reaches zero, so the briefing setup above
        // runs only once per placement.
        GameState.showIntro &= GameState.countdown > 0;
        GameState.player.timer = 0;
        if ((GameState.player.imageId != -1) && (GameState.countdown != 0)) {
          GameState.player.imageId = -1;
        } else {
          GameState.player.imageId = 15;
        }
      } else if (GameState.player.timer > GameState.hitLimits[GameState.difficulty])
      {
        // player.timer holds the hits taken since placement. The player dies only when it exceeds
        // hitLimits[difficulty]. For example, a limit of 3 lets three hits pass and the fourth
        // kills. The countdown is reused as a 20-tick delay before state 4 takes a life.
        LevelLoader.spawnExplosion(GameState.player.x, GameState.player.y);
        GameState.countdown = 20;
        GameState.player.imageId = -1;
        GameState.musicCue = 9;
        if (GameState.vibrateOn) {
          Display.getDisplay(SiberianStrike.instance).vibrate(200);
        }
        GameState.player.state = 4;
        // Breaking here skips movement, firing and the bomb for the rest of this tick.
        break;
      }
      // The bomb needs a pressed soft key, no shield running and at least one bomb. It frees every
      // live actor in pools 4 and 5 and then starts a 10-tick shield. Each limit is copied before
      // its loop, so the scan bound stays fixed while slots are being released.
      if ((GameState.shieldTicks == 0) && (GameState.bombs > 0) && KeyInput.isSoftKeyPressed())
      {
        GameState.musicCue = 5;
        short limit = LevelLoader.activeCounts[4];
        int visited = 0;
        // Each pool loop stops once it has seen activeCounts live slots, so it never scans the
        // tail of the array. This only works if activeCounts stays equal to the number of slots
        // that are not dead.
        for (int i = 0; (i < LevelLoader.actorPool[4].length) && (visited < limit); i++) {
          if (!LevelLoader.actorPool[4][i].dead)
          {
            LevelLoader.releaseActor(LevelLoader.actorPool[4][i]);
            visited++;
          }
        }

        short limit2 = LevelLoader.activeCounts[5];
        int count2 = 0;
        for (int i = 0; (i < LevelLoader.actorPool[5].length) && (count2 < limit2); i++) {
          if (!LevelLoader.actorPool[5][i].dead)
          {
            LevelLoader.releaseActor(LevelLoader.actorPool[5][i]);
            count2++;
          }
        }
        GameState.shieldTicks = 10;
        GameState.bombs--;
        GameState.needsRedraw = true;
      } else if ((GameState.shieldTicks == 0) && (GameState.bombs <= 0) && KeyInput.isSoftKeyPressed()) {
        // Pressing the soft key with no bombs left only queues sound cue 6. Nothing is cleared and
        // no shield starts.
        GameState.musicCue = 6;
      }
      // While the shield lasts, every collidable actor in pool 0 loses 16 health per tick, and an
      // explosion is tried at a random spot across the 120x128 play area.
      if (GameState.shieldTicks > 0)
      {
        int visited = 0;
        for (int i = 0; (i < LevelLoader.actorPool[0].length) && (visited < LevelLoader.activeCounts[0]); i++) {
          if (!LevelLoader.actorPool[0][i].dead)
          {
            if (LevelLoader.actorPool[0][i].firing) {
              LevelLoader.actorPool[0][i].health -= 16;
            }
            visited++;
          }
        }
        LevelLoader.spawnExplosionIfNone(GameState.randomInRange(0, 120), GameState.randomInRange(0, 128));
      }
      // A nonzero steerLock overrides input and moves steerLock one step toward zero each tick.
      // For example, 3 gives dx values of 3, 2 and 1 over three ticks.
      if (GameState.steerLock != 0)
      {
        GameState.player.dx = GameState.steerLock;
        if (GameState.steerLock > 0)
          GameState.steerLock--;
        else if (GameState.steerLock < 0)
          GameState.steerLock++;
      }
      else
      {
        // Holding a direction adds 5 each tick while already moving that way, or snaps to 5 the
        // other way on reversal. Letting go scales dx by 4/10 with integer truncation, so 14
        // decays to 5, then 2, then 0.
        if (KeyInput.isLeftHeld())
        {
          if (GameState.player.dx < 0)
            GameState.player.dx -= 5;
          else
            GameState.player.dx = -5;
        }
        else
        if (KeyInput.isRightHeld())
        {
          if (GameState.player.dx > 0)
            GameState.player.dx += 5;
          else
            GameState.player.dx = 5;
        }
        else
          GameState.player.dx = (short)(GameState.player.dx * 4 / 10);
        // Vertical input follows the same rules as horizontal input, applied to dy.
        if (KeyInput.isUpHeld())
        {
          if (GameState.player.dy < 0)
            GameState.player.dy -= 5;
          else
            GameState.player.dy = -5;
        }
        else
        if (KeyInput.isDownHeld())
        {
          if (GameState.player.dy > 0)
            GameState.player.dy += 5;
          else
            GameState.player.dy = 5;
        }
        else
          GameState.player.dy = (short)(GameState.player.dy * 4 / 10);
      }
      // clampLimits bounds dx to -14..14 and dy to -12..15. Holding right from rest gives dx 5,
      // 10, then 15 clamped to 14. Pushes from enemy bullets are also cut back to these bounds
      // here.
      GameState.player.dx = (short)GameState.clamp(GameState.player.dx, clampLimits[0], clampLimits[1]);
      GameState.player.dy = (short)GameState.clamp(GameState.player.dy, clampLimits[2], clampLimits[3]);
	  // fireNow is cleared every tick, so it is true only on ticks when the fire logic below sets
	  // it. The shot spawn further down and the wingmen both read it.
	  GameState.fireNow = false;
      // Neither charging nor normal fire is handled while a beam is active, that is, while
      // beamTimer is nonzero.
      if (GameState.beamTimer == 0)
      {
        // holdCounter only grows on ticks when fire is held both now and on the previous tick, in
        // steps of 2 from zero. It therefore lands exactly on 12 after six such ticks, and any
        // release resets it.
        if (holdCounter < 12)
        {
          if (KeyInput.isFireHeld() && KeyInput.wasFireHeld())
            holdCounter += 2;
          if (KeyInput.isFireReleased())
            holdCounter = 0;
          // Reaching 12 starts the charge phase at chargeTicks 10. From the next tick the else
          // branch raises it by one per tick, so it reaches its cap of 14 after four ticks.
          if (holdCounter == 12)
            GameState.chargeTicks = 10;
          if (holdCounter == 12)
            GameState.musicCue = 3;
          // The special key queues an 8-tick burst through fireCooldown. With autofire set, fire
          // is on every tick and fireCooldown keeps going down past zero.
          if ((KeyInput.isFirePressed()) && (!GameState.autofire))
            GameState.fireCooldown = 8;
          if ((GameState.fireCooldown > 0) || GameState.autofire)
          {
            GameState.fireNow = true;
            GameState.fireCooldown--;
          }
        }
        else
        {
          // Once charged, chargeTicks rises to 14 and stays there. Releasing fire at 14 releases
          // the charge, and beamWidth holds its width for the beam check in updateTargets.
          GameState.chargeTicks++;
          if (GameState.chargeTicks > 14)
            GameState.chargeTicks = 14;
          if ((!KeyInput.isFireHeld()) && (KeyInput.wasFireHeld()) && (GameState.chargeTicks == 14))
          {
            // Both values take the full charge of 14. beamWidth keeps that width after chargeTicks
            // is cleared, because updateTargets derives the beam's half-width from it.
            GameState.beamTimer = GameState.chargeTicks;
            GameState.beamWidth = GameState.chargeTicks;
            GameState.chargeTicks = 0;
            holdCounter = 0;
            GameState.musicCue = 4;
          }
        }
      }
      // dropTimer spaces out the shots. After a shot it is 1, then it steps to 0 and -1, and on
      // the next firing tick another shot spawns. Held fire therefore gives one shot every third
      // tick. Wingmen fire on the same negative dropTimer.
      if (GameState.dropTimer < 0)
      {
        if (GameState.fireNow)
        {
          LevelLoader.spawnPlayerShot(GameState.player, GameState.weaponLevel, 0);
          GameState.dropTimer = 1;
        }
      }
      else
        GameState.dropTimer--;
      // Position is kept at one-third of the velocity scale, rounded. For example, x 60 with
      // dx 5 gives (180+5+1)/3 = 62. The scroll delta is also divided by 3 before being added.
      GameState.player.x = (short)((GameState.player.x * 3 + GameState.player.dx + 1) / 3);
      GameState.player.y = (short)((GameState.player.y * 3 + GameState.player.dy + GameState.scrollDelta / 3 + 1) / 3);
      // Keeps the player at least 12 pixels from the left, right and top edges of the 120-wide
      // play area, and at most at y 116.
      GameState.player.x = (short)GameState.clamp(GameState.player.x, 12, 108);
      GameState.player.y = (short)GameState.clamp(GameState.player.y, 12, 116);

      break;

    // Clears charge and beam, keeps the sprite hidden until the 20-tick countdown from the death
    // runs out, then settles lives.
    case 4: // '\004'
      GameState.chargeTicks = 0;
      GameState.beamTimer = 0;
      if (GameState.countdown > 0)
      {
        GameState.countdown--;
        GameState.player.imageId = -1;
      }
      else
      {
        // While exitFlag is set, a death costs no life. Once lives goes below zero the game
        // moves to game state 7; otherwise the player re-enters from below the screen in state 5.
        if (!GameState.exitFlag)
          GameState.lives--;
        // A life count of zero still respawns. The run ends only once lives drops to -1.
        if (GameState.lives >= 0)
        {
          // Restarts the player at x 60 below the 128-pixel screen, at y 140. State 5 then raises
          // it by 6 pixels per tick.
          GameState.player.x = 60;
          GameState.player.dy = 24;
          GameState.player.y = 140;
          GameState.player.state = 5;
        }
        else
        {
          GameState.gameState = 7;
          GameState.gameOverTimer = 0;
        }
      }
      break;

    case 5: // '\005'
      GameState.chargeTicks = 0;
      GameState.beamTimer = 0;
      // The player rises 6 pixels per tick from y 140 while blinking. The first tick above 117
      // restores imageId to 15, removes one weapon level, and goes to state 7, which places the
      // player again.
      if (GameState.player.y >= 117)
      {
        GameState.player.y -= 6;
        if (GameState.player.imageId == -1)
          GameState.player.imageId = 15;
        else
          GameState.player.imageId = -1;
      }
      else
      {
        // A respawn resets bombs to exactly 1 rather than adding one, and sets needsRedraw so the
        // bomb count is redrawn.
        GameState.bombs = 1;
        GameState.needsRedraw = true;
        GameState.player.imageId = 15;
        if (GameState.weaponLevel > 0)
          GameState.weaponLevel--;
        GameState.player.state = 7;
        // Returns instead of breaking, so the frame, srcX and shield countdown at the end of
        // the method are skipped on this tick.
        return;
      }
      break;

    // Sound cue 2 is queued only on the first exit tick, while frameCounter is still zero. Charge
    // and beam stay cleared for the whole climb.
    case 2: // '\002'
      if (GameState.frameCounter == 0)
        GameState.musicCue = 2;
      GameState.frameCounter++;
      GameState.beamTimer = 0;
      GameState.chargeTicks = 0;
      GameState.player.imageId = 15;
      // Level exit: the player climbs faster each tick while easing toward x 60. Once above y -20,
      // the next level loads and the level's medals count toward the run's.
      if (GameState.player.y < -20)
      {
        // Moving to the next level changes gameState and subState, resets MenuScreen.loadCount and
        // adds the level's medals to the run total.
        LevelLoader.currentLevel++;
        GameState.gameState = 5;
        GameState.subState = 6;
        MenuScreen.loadCount = 0;
        GameState.medals += GameState.levelMedals;
      }
      else
      {
        // Eases x toward 60 by changing dx by 2 per tick, limited to ±19 and applied at one-third
        // scale as in play.
        if (GameState.player.x < 60)
          GameState.player.dx += 2;
        else
        if (GameState.player.x > 60)
          GameState.player.dx -= 2;
        else
          GameState.player.dx = 0;
        GameState.player.dx = (short)GameState.clamp(GameState.player.dx, -19, 19);
        GameState.player.x = (short)((GameState.player.x * 3 + GameState.player.dx + 1) / 3);
        // Any downward dy is first replaced by -1, then dy falls by one each tick, so the climb
        // speeds up. From y 117 with dy 0, the player is at -19 after 16 ticks and -36 after 17,
        // and the next level loads on the 18th tick.
        if (GameState.player.dy > 0)
          GameState.player.dy = -1;
        GameState.player.dy--;
        GameState.player.y += GameState.player.dy;
      }
      break;

    case 3: // '\003'
      GameState.dropTimer = 0;
      GameState.resetTimer = 0;
      GameState.beamTimer = 0;
      GameState.chargeTicks = 0;
      // Moves x toward 60 by 3 per tick while more than 8 away, then by 1 per tick. dx stays zero,
      // so the banking step straightens the frame.
      if (Math.abs(60 - GameState.player.x) > 8)
      {
        if (GameState.player.x < 60)
          GameState.player.x += 3;
        else
        if (GameState.player.x > 60)
          GameState.player.x -= 3;
        GameState.player.dx = 0;
      }
      else
      {
        if (GameState.player.x < 60)
          GameState.player.x++;
        else
        if (GameState.player.x > 60)
          GameState.player.x--;
        GameState.player.dx = 0;
      }
      // Moves y toward 117 by 4 per tick while more than 8 away, then by 1. Nothing here leaves
      // state 3, so the player stays at (60, 117) once it arrives.
      if (Math.abs(117 - GameState.player.y) > 8)
      {
        if (GameState.player.y < 117)
          GameState.player.y += 4;
        else
        if (GameState.player.y > 117)
          GameState.player.y -= 4;
        GameState.player.dy = 0;
      }
      else
      {
        if (GameState.player.y < 117)
          GameState.player.y++;
        else
        if (GameState.player.y > 117)
          GameState.player.y--;
        GameState.player.dy = 0;
      }
      break;
    }

    // steerStreak counts consecutive ticks whose dx has the same sign as the previous tick's dx.
    // Any zero dx or reversal resets it to 0.
    if (GameState.player.state != 2) {
      if (GameState.player.dx * GameState.prevSteer > 0)
        GameState.steerStreak++;
      else
        GameState.steerStreak = 0;
      GameState.prevSteer = GameState.player.dx;
      // frame moves one step per tick in the direction of dx and returns toward 0 when dx is 0,
      // which produces the banking animation.
      if (GameState.player.dx == 0)
      {
        if (GameState.player.frame > 0)
          GameState.player.frame--;
        else if (GameState.player.frame < 0)
          GameState.player.frame++;
      } else
      if (GameState.player.dx < 0)
        GameState.player.frame--;
      else {
        GameState.player.frame++;
      }
      // The bank is held to ±2 until the player has steered the same way for 11 ticks. After that,
      // frame may pass ±6 and wrap to the opposite end, which cycles the full roll.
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
      // During the exit climb, frame only counts up, wrapping from 7 to -6, so the sprite rolls
      // continuously.
      GameState.player.frame++;
      if (GameState.player.frame > 6) {
        GameState.player.frame = -6;
      }
    }
    // Maps frame -6..6 to sheet columns 0..6. Java division truncates toward zero, so frames -1, 0
    // and 1 all give column 3, and frame 2 gives column 4.
    GameState.player.srcX = (short)((GameState.player.frame / 2 + 3) * GameState.player.width);
    GameState.player.flashTimer = 0;
    // The shield counts down here after the switch. State 5 returns early on its last tick and so
    // skips this step once.
    if (GameState.shieldTicks > 0)
    {
      GameState.shieldTicks--;
    }
  }
  
	/**
	 * Counts type-80 trigger firings, starting from 1. In level 4, the specific counts listed in
	 * updateTriggers skip their spawn.
	 */
	public static int tickCount = 1;
	/**
	 * Overwritten element by element by script command 120.
	 */
	public static short[] thresholds = {70, 75, 80, 85, 90};
	/**
	 * When set, update() parks this sprite at (-200, 200) with no horizontal motion at the end of
	 * every tick.
	 */
	public static Sprite hiddenSprite = null;
  
    /**
     * Set true by trigger code 51 and never cleared in this class.
     */
    public static boolean bonusActive = false;
    
    /**
     * Set true by trigger code 0 and never cleared in this class.
     */
    public static boolean firstWaveStarted = false;
  
    /**
     * Set true by trigger code 32 and never cleared in this class.
     */
    public static boolean laserActive = false;

    /**
     * Fire-hold progress toward a charge, in steps of 2. It is reset by releasing fire or by
     * firing the beam.
     */
    public static int holdCounter = 0;

    /**
     * Serves two roles: the player's dx and dy bounds in updatePlayer, and the window and speed
     * bounds that wingmen use when closing in on their offset from the player.
     */
    public static final byte[] clampLimits = {-14, 14, -12, 15};


    public static void update()
{
  // The menu key switches gameState to 6, but the rest of this tick still runs.
  if (KeyInput.isMenuPressed())
    {
      GameState.needsRedraw = true;
      GameState.gameState = 6;
      MenuScreen.menuCursor = 0;
      MenuScreen.helpPage = 2;
    }
    // scrollPos is kept in eighths of a pixel, and scrollDelta is this tick's whole-pixel change.
    // For example, with scrollPos 100 and speed 12, scrollDelta is 14 - 12 = 2.
    GameState.prevScroll = GameState.scrollPos >> 3;
    GameState.scrollPos += GameState.scrollSpeed;
    GameState.scrollDelta = (GameState.scrollPos >> 3) - GameState.prevScroll;
    // After 128 pixels, scrollPos wraps back by 1024 eighths and column advances. scrollDelta was
    // taken before the wrap, so it stays correct.
    if (GameState.scrollPos >> 3 > 128)
    {
      GameState.scrollPos -= 1024;
      GameState.prevColumn = GameState.column;
      GameState.column++;
    }
    
    // Process the next level script entry once its scroll position has been reached
    if (GameState.entryIndex < LevelLoader.entityCount && (GameState.column == LevelLoader.entityTable[GameState.entryIndex][0] && GameState.scrollPos >> 3 >= LevelLoader.entityTable[GameState.entryIndex][1] || GameState.column > LevelLoader.entityTable[GameState.entryIndex][0]))
    {
      // Field 5 is scaled by 16 in the table itself. An entry is handled at most once per tick, so
      // a backlog of due entries drains one per tick.
      LevelLoader.entityTable[GameState.entryIndex][5] *= 16;
      // Codes below 100 become markers through spawnMarker. Codes of 100 and above are script
      // commands handled in this switch.
      if (LevelLoader.entityTable[GameState.entryIndex][2] < 100)
      {
        LevelLoader.spawnMarker(LevelLoader.entityTable[GameState.entryIndex]);
      }
      else
      {
        
        switch (LevelLoader.entityTable[GameState.entryIndex][2])
        {
        default:
          break;

        // End of level: the player enters exit state 2 only while in play. Otherwise entryIndex--
        // cancels the increment below, so the same entry is retried on the next tick.
        case 999: 
          if (GameState.player.state == 1)
            GameState.player.state = 2;
          else
            GameState.entryIndex--;
          break;

        // Code 100 sets the scroll speed from field 9, and code 101 adds field 9 to it.
        case 100: 
          GameState.scrollSpeed = LevelLoader.entityTable[GameState.entryIndex][9];
          break;

        case 101: 
          GameState.scrollSpeed += LevelLoader.entityTable[GameState.entryIndex][9];
          break;

        // Each limit is stored one above the script value. A script value of 2 gives a limit of 3,
        // so the fourth hit kills at that difficulty.
        case 110: 
          GameState.hitLimits[0] = (short)(LevelLoader.entityTable[GameState.entryIndex][10] + 1);
          GameState.hitLimits[1] = (short)(LevelLoader.entityTable[GameState.entryIndex][11] + 1);
          GameState.hitLimits[2] = (short)(LevelLoader.entityTable[GameState.entryIndex][12] + 1);
          break;

        // Fields 10 to 14 replace all five thresholds.
        case 120: 
          thresholds[0] = LevelLoader.entityTable[GameState.entryIndex][10];
          thresholds[1] = LevelLoader.entityTable[GameState.entryIndex][11];
          thresholds[2] = LevelLoader.entityTable[GameState.entryIndex][12];
          thresholds[3] = LevelLoader.entityTable[GameState.entryIndex][13];
          thresholds[4] = LevelLoader.entityTable[GameState.entryIndex][14];
          break;

        // Codes 200 and 201 each flip a flag in GameState.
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
    // The order sets what each updater sees. Projectiles move before targets test them, and the
    // player moves after every hit has been counted.
    updateWingmen();
    updateProjectiles();
    updateTriggers();
    updateTargets();
    updateEffects();
    updateEnemyBullets();
    updatePickups();
    updatePlayer();
    if (hiddenSprite != null)
    {
      hiddenSprite.x = -200;
      hiddenSprite.y = 200;
      hiddenSprite.dx = 0;
    }
}

    /**
     * Updates pool 2. Each actor approaches a point offset from the player, escorts it for 80
     * ticks while mirroring its shots, then falls away and is released off-screen.
     */
    private static void updateWingmen()
{
        short limit = LevelLoader.activeCounts[2];
        int visited = 0;

        for (int i = 0; (i < LevelLoader.actorPool[2].length) && (visited < limit); i++) {
            Sprite enemy = LevelLoader.actorPool[2][i];

            if (!enemy.dead) {
                visited++;
                // Enemy states: 0 follows the player, 1 escorts the player and shoots, 2 falls
                // away off-screen. State 0 moves into state 1 once timer is 0, giving 80 ticks of
                // escort.
                switch (enemy.state) {
                    // Leaving: dy grows more negative each tick so the actor climbs faster, and dx
                    // is pushed away from the player's side. It is released once it is more than
                    // 16 pixels outside the screen.
                    case 2:
                        enemy.dy--;
                        enemy.y += enemy.dy;

                        if (enemy.x > GameState.player.x) {
                            enemy.dx++;
                            enemy.frame = 4;
                        } else {
                            enemy.dx--;
                            enemy.frame = 2;
                        }
                        enemy.x += enemy.dx;
                        if ((enemy.x < -16) || (enemy.x > 136) || (enemy.y < -16) || (enemy.y > 144)) {
                            LevelLoader.releaseActor(enemy);
                            // When the last of these actors leaves, spawnGate opens again, so a
                            // type 301 pickup can spawn a new pair.
                            GameState.enemiesLeft--;
                            if (GameState.enemiesLeft == 0) {
                                GameState.spawnGate = false;
                            }
                        }
                        break;
                    case 0:
                        // If the player is not in play, the approach is abandoned straight into
                        // state 2.
                        if (GameState.player.state != 1) {
                            enemy.state = 2;

                            break;
                        }
                        // timer is a progress flag. 11 and 10 step down once the X offset is
                        // reached, and 1 becomes 0 once the Y offset is reached; 0 ends the
                        // approach.
                        if (enemy.timer != 0) {
                            // The target window is player.x + offsetX - 14 to + 14 horizontally.
                            // Inside it, dx decays by 4/5 with truncation, for example from 7 to
                            // 5.
                            if (enemy.x < GameState.player.x + enemy.offsetX + clampLimits[0]) {
                                enemy.dx++;
                            } else if (enemy.x > GameState.player.x + enemy.offsetX + clampLimits[1]) {
                                enemy.dx--;
                            } else {
                                enemy.dx *= 4;
                                enemy.dx /= 5;
                                if (enemy.timer == 10 || enemy.timer == 11) {
                                    enemy.timer -= 10;
                                }

                            }

                            if (enemy.dx > 0) {
                                enemy.frame = 4;
                            } else {
                                enemy.frame = 2;
                            }
                            // Vertically the window is player.y + offsetY - 12 to + 15. Inside it,
                            // dy also decays by 4/5.
                            if (enemy.y < GameState.player.y + enemy.offsetY + clampLimits[2]) {
                                enemy.dy++;
                            } else if (enemy.y > GameState.player.y + enemy.offsetY + clampLimits[3]) {
                                enemy.dy--;
                            } else {
                                enemy.dy *= 4;
                                enemy.dy /= 5;
                                if (enemy.timer == 11) {
                                    enemy.timer = 10;
                                } else if (enemy.timer == 1) {
                                    enemy.timer = 0;
                                }
                            }
                            // Speeds use the same bounds as the player, and positions move by
                            // one-third of the speed, rounded.
                            enemy.dx = (short) GameState.clamp(enemy.dx, clampLimits[0], clampLimits[1]);
                            enemy.dy = (short) GameState.clamp(enemy.dy, clampLimits[2], clampLimits[3]);
                            enemy.x = (short) ((enemy.x * 3 + enemy.dx + 1) / 3);
                            enemy.y = (short) ((enemy.y * 3 + enemy.dy + 1) / 3);
                            break;
                        }
                        // Reached only once timer is 0: the escort lasts 80 ticks.
                        enemy.timer = 80;
                        enemy.state++;
                        break;
                    case 1:
                        // Each speed becomes three-quarters of itself plus a quarter of the gap to
                        // the offset point. For example, dx 0 with a gap of 8 gives dx 2.
                        if ((enemy.timer > 0) && (GameState.player.state == 1)) {
                            enemy.dx *= 3;
                            enemy.dx += GameState.player.x + enemy.offsetX - enemy.x;
                            enemy.dx /= 4;
                            enemy.dy *= 3;
                            enemy.dy += GameState.player.y + enemy.offsetY - enemy.y;
                            enemy.dy /= 4;
                            enemy.x += enemy.dx;
                            enemy.y += enemy.dy;
                            enemy.frame = GameState.player.frame;
                            // Fires alongside the player's shot, passing enemy.counter as the last
                            // argument. Both flags still hold the values from the previous tick's
                            // player update.
                            if ((GameState.fireNow) && (GameState.dropTimer < 0)) {
                                LevelLoader.spawnPlayerShot(enemy, 0, enemy.counter);
                            }
                            enemy.timer -= 1;
                        } else {
                            enemy.dy = 0;
                            enemy.dx = 0;
                            enemy.state++;
                        }
                }

                // Picks column 2, 3 or 4 from the sign of dx, giving a bank left, level or bank
                // right frame.
                enemy.srcX = (short) (3 * enemy.width);
                if (enemy.dx < 0) {
                    enemy.srcX -= enemy.width;
                } else if (enemy.dx > 0) {
                    enemy.srcX += enemy.width;
                }
            }
        }
}

    /**
     * Updates pool 5, the pool the bomb clears and updateTargets tests for hits. Each entry rises
     * 10 pixels per tick and moves sideways by dx.
     */
    private static void updateProjectiles()
{
        short limit = LevelLoader.activeCounts[5];
        int visited = 0;

        for (int i = 0; (i < LevelLoader.actorPool[5].length) && (visited < limit); i++) {
            Sprite projectile = LevelLoader.actorPool[5][i];

            if (!projectile.dead) {
                visited++;
                // The bounds test runs before the move and the move still happens after release,
                // so a projectile lasts one tick past the edge. The right edge test uses height.
                if ((projectile.y + projectile.height / 2 < 0) || (projectile.x + projectile.width / 2 < 0) || (projectile.x - projectile.height / 2 > 120)) {
                    LevelLoader.releaseActor(projectile);
                }
                projectile.y -= 10;
                projectile.x += projectile.dx;
            }

        }
    }

    /**
     * Updates pool 6. Each effect advances one frame per tick and follows its parent at a fixed
     * offset when it has one. lifespan must be nonzero, because frame %= lifespan throws
     * ArithmeticException on zero.
     */
    private static void updateEffects()
{
    short limit = LevelLoader.activeCounts[6];
    int visited = 0;

    for (int i = 0; (i < LevelLoader.actorPool[6].length) && (visited < limit); i++) {
      Sprite effect = LevelLoader.actorPool[6][i];
      if (!effect.dead)
      {
        visited++;
        effect.frame++;
        // An effect with lifespan 4 shows frames 1 to 3 and is freed when frame reaches 4. With
        // keepAlive set, the modulo turns 4 back into 0 and the effect loops.
        if ((effect.frame == effect.lifespan) && (!effect.keepAlive))
          LevelLoader.releaseActor(effect);
        else
        {
          if (effect.parent != null)
          {
            effect.x = (short)(effect.offsetX + effect.parent.x);
            effect.y = (short)(effect.offsetY + effect.parent.y);
          }
          effect.frame %= effect.lifespan;
          // Released once wholly outside the 120 by 128 area. Otherwise srcX selects the current
          // frame in the sheet.
          if ((effect.x > 120 + effect.width) || (effect.y > 128 + effect.height) || (effect.x < -effect.width) || (effect.y < -effect.height)) {
            LevelLoader.releaseActor(effect);
          } else
            effect.srcX = (short)(effect.frame * effect.width);
        }
      }
    }
}

    /**
     * Updates pool 1. Items drift with the scroll and are collected by touching the player while
     * it is in play. Lives and bombs may fly to the counter first and take effect on leaving the
     * screen.
     */
    private static void updatePickups()
{

       short limit = LevelLoader.activeCounts[1];
        int visited = 0;

        for (int i = 0; (i < LevelLoader.actorPool[1].length) && (visited < limit); i++) {
            Sprite mover = LevelLoader.actorPool[1][i];

            if (!mover.dead) {
                visited++;
                // Swaps frame within its even/odd pair, for example 2 and 3, so each item
                // alternates between two images.
                if (mover.frame % 2 == 0) {
                    mover.frame++;
                } else {
                    mover.frame--;
                }
                mover.srcX = (short) (mover.frame * mover.width);
                // timer 1 marks a collected item that flies toward the counter. Its velocity is in
                // 1/128 pixel units: (target - pos)*128/5 covers the distance in about 5 ticks.
                if (mover.timer == 1) {
                    mover.x += mover.dx / 128;
                    mover.y += mover.dy / 128;
                } else {
                    // Uncollected items move with the scroll plus their own dy.
                    mover.y += GameState.scrollDelta + mover.dy;
                    if ((mover.timer != 1) && (GameState.player.state == 1) && (collides(mover, GameState.player))) {
                        switch (mover.type) {
                            case 101:
                                // Aims at (100, 0). From x 60 and y 64, dx is 40*128/5 = 1024 and
                                // dy is -8192/5 = -1638, which is about 8 pixels right and 12 up
                                // per tick.
                                mover.dx = (short) ((100 - mover.x) * 128 / 5);
                                mover.dy = (short) ((0 - mover.y) * 128 / 5);
                                // At four lives the item just vanishes. When it is left of x 100
                                // and below y 0, nothing is granted now and the life comes when it
                                // flies off-screen. Otherwise the life is granted at once.
                                if (GameState.lives >= 4) {
                                    LevelLoader.releaseActor(mover);
                                } else if (mover.dx > 0 && mover.dy < 0) {

                                } else if (GameState.lives >= 4) {

                                } else {
                                    GameState.lives++;
                                    GameState.needsRedraw = true;
                                    LevelLoader.releaseActor(mover);
                                }
                                break;
                            case 201:
                                // Same flow as the extra life, but for bombs, again capped at
                                // four.
                                mover.dx = (short) ((100 - mover.x) * 128 / 5);
                                mover.dy = (short) ((0 - mover.y) * 128 / 5);
                                if (GameState.bombs >= 4) {
                                    LevelLoader.releaseActor(mover);
                                } else if (mover.dx > 0 && mover.dy < 0) {

                                } else if (GameState.bombs >= 4) {

                                } else {
                                    GameState.bombs++;
                                    GameState.needsRedraw = true;
                                    LevelLoader.releaseActor(mover);
                                }
                                break;
                            case 301:
                                // While spawnGate is closed, the item is used up without spawning
                                // the flyer pair.
                                if (!GameState.spawnGate) {
                                    LevelLoader.spawnFlyer(true);
                                    LevelLoader.spawnFlyer(false);
                                }
                                LevelLoader.releaseActor(mover);
                                break;
                            case 401:
                                // Weapon level rises by one per item up to 2. Beyond that, the
                                // item is still consumed.
                                if (GameState.weaponLevel < 2) {
                                    GameState.weaponLevel++;
                                }
                                LevelLoader.releaseActor(mover);
                                break;
                            case 501:
                                // Flies up-left 8 pixels per tick. Score and medal are given at
                                // once, and the off-screen release below adds nothing for this
                                // type.
                                mover.dx = -1024;
                                mover.dy = -1024;
                                GameState.score += 100;
                                GameState.levelMedals++;
                                break;
                        }
                        // Marks the item as collected so it is never collected again and takes the
                        // flying branch from now on.
                        mover.timer = 1;
                        GameState.musicCue = 8;
                    }
                }
                // The !dead check skips a mover that was already freed above on this tick, so
                // it is not released twice.
                if (((mover.y > 128 + mover.height) || (mover.y < -mover.height) || (mover.x > 120 + mover.width) || (mover.x < -mover.width)) && (!mover.dead)) {
                    // Grants the deferred life or bomb when a collected item leaves the screen,
                    // still capped at four.
                    if (mover.timer == 1) {
                        switch (mover.type) {
                            case 101:
                                if (GameState.lives < 4) {
                                    GameState.lives++;
                                    GameState.needsRedraw = true;
                                }
                                break;
                            case 201:
                                if (GameState.bombs < 4) {
                                    GameState.bombs++;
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

    /**
     * Updates pool 0. Each target's movement is chosen by kind, then it is tested for contact with
     * the player and for damage from shots and the beam, and it scores and drops a pickup when
     * destroyed.
     */
    private static void updateTargets()
{
     short limit = LevelLoader.activeCounts[0];
        int visited = 0;

        for (int i = 0; (i < LevelLoader.actorPool[0].length) && (visited < limit); i++) {
            Sprite target = LevelLoader.actorPool[0][i];
            if (!target.dead) {
                visited++;
                if (target.flashTimer > 0) {
                    target.flashTimer--;
                }
                // kind is type modulo 10000, so 10100 and 60100 both run advanceState. Within kind
                // 200 the full type chooses among three routines, and a kind with no branch, such
                // as 900, is not moved here.
                short kind = (short) (target.type % 10000);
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
                    target.y += GameState.scrollDelta;
                } else if (kind == 700) {
                    ObjectUpdater.resolveCollisions(target);
                } else if (kind == 200) {
                    if (target.type == 10200) {
                        ObjectUpdater.updatePatrol(target);
                    }
                    if (target.type == 20200) {
                        ObjectUpdater.updateBoss(target);
                    }
                    if (target.type == 30200) {
                        ObjectUpdater.updateSwoop(target);
                    }
                }
                // flashTimer stops a target that spawns off-screen from being freed at once. The
                // top edge allows 8 extra pixels.
                if ((target.removeOffscreen) && (target.flashTimer <= 0) && (target.x > 120 + target.width || target.y > 128 + target.height || target.x < -target.width || target.y < -target.height - 8)) {
                    LevelLoader.releaseActor(target);
                }
                // Contact counts only in play after the countdown, for targets with group above 1
                // that are not type 700. In level 8, contact is ignored from script entry 55
                // onward while the player is above y 17.
                if ((GameState.player.state == 1) && (GameState.countdown <= 0) && (collides(target, GameState.player)) && (target.group > 1) && (target.type != 700) && ((LevelLoader.currentLevel != 8) || (GameState.entryIndex < 55) || (GameState.player.y >= 17))) {
                    LevelLoader.spawnExplosionIfNone((GameState.player.x + target.x) / 2, (GameState.player.y + target.y) / 2);
                    // A negative player.timer is never increased, so while it is negative contacts
                    // add no hits.
                    if (GameState.player.timer >= 0) {
                        GameState.player.timer++;
                    }
                    // Solid targets are destroyed by ramming, while others stay and keep counting
                    // hits each tick they overlap.
                    if (target.solid) {
                        LevelLoader.releaseActor(target);
                    }
                }
                int effectSpawned = 0;
                // Only firing targets whose centre is on screen take damage from shots or the
                // beam.
                if ((!target.dead) && (target.firing)) {
                    if ((target.x >= 0) && (target.x <= 120) && (target.y >= 0) && (target.y <= 128)) {
                        short otherLimit = LevelLoader.activeCounts[5];
                        int otherCount = 0;
                        for (int otherSlot = 0; (otherSlot < LevelLoader.actorPool[5].length) && (otherCount < otherLimit); otherSlot++) {
                            Sprite other = LevelLoader.actorPool[5][otherSlot];
                            if (!other.dead) {
                                if (collides(other, target)) {
                                    // Damage scales with the horizontal overlap of the projectile
                                    int overlap = 0;
                                    int left = target.x - target.width / 2;
                                    int right = target.x + target.width / 2;
                                    int otherLeft = other.x - other.width / 2;
                                    int otherRight = other.x + other.width / 2;
                                    if ((otherRight >= left) && (otherRight <= right)) {
                                        if (otherLeft < left) {
                                            overlap = otherRight - left;
                                        } else {
                                            overlap = target.width;
                                        }
                                    } else if ((otherLeft >= left) && (otherLeft <= right)) {
                                        overlap = right - otherLeft;
                                    }
                                    // For example, a width-16 target at x 50 spans 42 to 58, and a
                                    // width-4 shot at x 57 spans 55 to 59, so the overlap is 3 and
                                    // health 8 deals 8*3/16 = 1. A shot fully inside deals all of
                                    // its health, and any hit deals at least 1.
                                    int sprite = other.health * overlap / target.width;
                                    if (sprite == 0) {
                                        sprite = 1;
                                    }
                                    target.health -= sprite;
                                    int midX = (other.x + target.x) / 2;
                                    int midY = (other.y + target.y) / 2;
                                    // At most one explosion is requested per target per tick, even
                                    // when several shots hit it.
                                    if (effectSpawned == 0) {
                                        LevelLoader.spawnExplosionIfNone(midX, midY);
                                    }
                                    effectSpawned = 1;
                                    // The shot is spent on its first hit, and it still counts
                                    // toward otherCount because it was live when the scan reached
                                    // it.
                                    LevelLoader.releaseActor(other);
                                }
                                otherCount++;
                            }
                        }
                        if (GameState.beamTimer > 0) {
                            // The charge beam's half-width is beamWidth/4. At full charge, 14/4
                            // = 3 pixels each side of the player.
                            int halfCharge = GameState.beamWidth / 2 / 2;
                            // For example, with the player at x 60 and a half-width of 3, a target
                            // at x 66 with originX 4 spans 62 to 70 and is hit, losing 32 health
                            // per tick.
                            if ((target.x + target.originX >= GameState.player.x - halfCharge) && (GameState.player.x + halfCharge >= target.x - target.originX)) {
                                if (effectSpawned == 0) {
                                    LevelLoader.spawnExplosionIfNone(target.x, target.y);
                                }
                                target.health -= 32;
                            }

                        }
                    }
                }
                // Zeroing scoreValue makes the score and shotDown count apply once. A non-solid
                // target at zero health scores here but is not released by this method.
                if ((target.health <= 0) && (target.scoreValue > 0)) {
                    GameState.score += target.scoreValue;
                    target.scoreValue = 0;
                    GameState.shotDown++;
                }
                // A destroyed type 600 target always drops a type 401 weapon item. Other solid
                // targets drop a random pickup, then explode and are freed.
                if ((target.health <= 0) && (target.solid)) {
                    short hitX = target.x;
                    short hitY = target.y;
                    if (target.type == 600) {
                        LevelLoader.spawnAt(401, hitX, hitY, 0);
                    } else {
                        LevelLoader.spawnRandomPickup(hitX, hitY);
                    }
                    LevelLoader.spawnExplosion(target.x, target.y);
                    LevelLoader.releaseActor(target);
                }

            }
        }
}

    /**
     * Updates pool 4. Entries move in fixed point at 32 units per pixel. On touching the player
     * they knock it away, count a hit and vanish.
     */
    private static void updateEnemyBullets()
{
	short limit = LevelLoader.activeCounts[4];
        int visited = 0;

        for (int i = 0; (i < LevelLoader.actorPool[4].length) && (visited < limit); i++) {
            Sprite pickup = LevelLoader.actorPool[4][i];

            if (!pickup.dead) {
                visited++;
                if ((GameState.player.state == 1) && (GameState.countdown <= 0) && (collides(pickup, GameState.player))) {
                    // The push is four times the offset from the bullet plus four times the
                    // bullet's own speed. updatePlayer clamps the result later in this tick unless
                    // the player dies first.
                    GameState.player.dx += (GameState.player.x - pickup.x) * 4;
                    GameState.player.dy += (GameState.player.y - pickup.y) * 4;
                    GameState.player.dx += pickup.dx * 4;
                    GameState.player.dy += pickup.dy * 4;
                    LevelLoader.releaseActor(pickup);
                    if (GameState.player.timer >= 0) {
                        GameState.player.timer++;
                    }
                } else {
                    // With frame above -2 the bullet also drifts with the scroll, converted to
                    // 1/32 units. Rounding adds half a pixel, so fixedY 100 gives y (100+16)/32 =
                    // 3.
                    pickup.fixedX += pickup.dirX;
                    pickup.fixedY += pickup.dirY;
                    if (pickup.frame > -2) {
                        pickup.fixedY += GameState.scrollDelta * 32;
                    }
                    pickup.x = (short) ((pickup.fixedX + 16) / 32);
                    pickup.y = (short) ((pickup.fixedY + 16) / 32);
                    // Released as soon as its centre leaves the 120 by 128 area, with no margin.
                    if ((pickup.y < 0) || (pickup.y > 128) || (pickup.x < 0) || (pickup.x > 120)) {
                        LevelLoader.releaseActor(pickup);
                    }
                    // Alternates srcX between 0 and width each tick, a two-frame flicker.
                    if (pickup.srcX == 0) {
                        pickup.srcX = pickup.width;
                    } else {
                        pickup.srcX = 0;
                    }
                }
            }
        }
    }

    /**
     * Updates pool 7. Each trigger spawns the content selected by params[2] on a fixed cadence,
     * then is freed once its spawn count runs out.
     */
    private static void updateTriggers()
{
        short limit = LevelLoader.activeCounts[7];
        int visited = 0;

        for (int i = 0; (i < LevelLoader.actorPool[7].length) && (visited < limit); i++) {
            Sprite trigger = LevelLoader.actorPool[7][i];

            if (!trigger.dead) {
                visited++;
                // frame counts down the ticks until the next spawn. timer is the number of spawns
                // left, and params[10] is the gap between spawns.
                if (trigger.frame == 0) {
                    short code = trigger.params[2];
                    // currentEventId is set before the spawn so the spawned actor can be tied to
                    // this trigger's eventId.
                    GameState.currentEventId = trigger.eventId;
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
                        // Type 700 spawns happen only in levels 3 and 4, and tickCount counts
                        // every firing, including those that spawn nothing.
                        if ((LevelLoader.currentLevel == 3) || ((LevelLoader.currentLevel == 4) && (tickCount != 78) && (tickCount != 83) && (tickCount != 88) && (tickCount != 89)))
                          LevelLoader.spawnEntity(700, trigger.params);
                        break;
                      case 60:
                        int spawnKind = 0;
                        // params[4] picks the pickup type. A value not listed passes type 0, and
                        // params[6], params[7] and params[9] go to spawnAt unchanged.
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

                    // With timer 3 and params[10] 5, spawns happen on the 1st, 7th and 13th active
                    // ticks, because each count from 5 down to 0 takes six ticks. The trigger is
                    // released after the third spawn.
                    trigger.timer -= 1;
                    if (trigger.timer <= 0) {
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
