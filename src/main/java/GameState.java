/*
 * Runs the game as one full-screen canvas. A background thread (run) paces frames, plays queued
 * music tracks and loads levels. The paint callback reads the shared gameState number and
 * dispatches to splash, sound prompt, play, pause, game-over, quit-confirm and error screens.
 * Almost all state is held in public static fields that GameLogic, MenuScreen, ScreenRenderer and
 * LevelLoader read and write. Small static helpers give random numbers, clamping and eight-way
 * direction indices that match directionOffsets.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameState extends GameCanvas
        implements Runnable, CommandListener {

    /**
     * Index of a music track for the run loop to start on its next pass; -1 means nothing is
     * queued, and the loop sets it back to -1 after calling SoundManager.playTrack.
     */
    public static int musicCue;

    /**
     * When set to 0, the run loop calls SoundManager.toggleSound once and then stores -1 so the
     * call is not repeated.
     */
    public static int soundToggleRequest;

    /**
     * Set by showNotify; the next run-loop pass forces the MenuScreen screens to redraw, stops
     * music if play is running, then clears the flag.
     */
    public static boolean needsReset = false;

    /**
     * Number of correct presses so far in the seven-press sequence on the sound prompt; a wrong
     * press sets it back to 0, and 7 means the sequence is complete.
     */
    private static int cheatStep;

    public static boolean started = false;

    public static boolean paused = true;
 
    /**
     * Re-entrancy guard for paint; every early return inside paint must clear it, or all later
     * frames would be skipped.
     */
    public static boolean painting = false;

    public static boolean active = true;

    public static boolean cheatActivated = false;

    public static boolean abortFlag = false;

    public static String topText = "";

    public static String bottomText = "";

    /**
     * Screen selector read by paint: 0 first frame, 1 play, 3 error text, 5 menu flow, 6 paused, 7
     * game over, 8 timed splash, 9 sound prompt, 10 quit confirm; 2 ends the run loop.
     */
    public static int gameState = 0;

    public static int subState = 0;

    public static boolean helpFromGame;

    /**
     * Target frames per second; 20 gives a 50 ms frame budget in run.
     */
    private static int frameRate = 20;

    /**
     * Wall-clock milliseconds between the two most recent run-loop ticks, including any sleep.
     */
    public static long frameTimeMs = 0L;

    public static boolean autofire = false;

    public static boolean needsRedraw = true;

    public static long stateStartTime;

    /**
     * Frame count since the game-over screen began; paint advances it once per frame in state 7.
     */
    public static int gameOverTimer;

    public static int newEntryIndex = 0;

    public static int nameCursor;

    public static char[] nameBuffer = new char[3];

    public static boolean inputLocked = false;

    public static short selectedIndex = 0;

    public static int scrollX;

    public static int scrollY;

    public static int scrollPos;

    public static int prevScroll;

    public static int scrollDelta;

    public static int scrollSpeed;

    public static int column;

    public static int prevColumn;

    public static int entryIndex;

    public static int hitCount;

    public static short cursorX;

    public static short cursorY;

    public static short fireDelay;

    public static short shotCount;

    public static short frameCounter;

    public static short moveSpeed;

    /**
     * Each entry is one of the eight indices used by directionOffsets.
     */
    public static final byte[][] neighborTable = {
            { 3, 4, 5 },
            { 2, 4, 6 },
            { 1, 0, 7 }
    };

    /**
     * Unit steps for the eight directions returned by directionIndex, clockwise from up (negative
     * y): 0 up, 2 right, 4 down, 6 left.
     */
    public static final short[][] directionOffsets = {
            { 0, -1 },
            { 1, -1 },
            { 1, 0 },
            { 1, 1 },
            { 0, 1 },
            { -1, 1 },
            { -1, 0 },
            { -1, -1 }
    };

    /**
     * 32 points on a circle of radius 16, clockwise from straight up, so entry i lies i × 11.25
     * degrees round; entry 8 is (16, 0) and entry 16 is (0, 16).
     */
    public static final short[][] circleOffsets = {
            { 0, -16 },
            { 3, -15 },
            { 6, -14 },
            { 8, -13 },
            { 11, -11 },
            { 13, -8 },
            { 14, -6 },
            { 15, -3 },
            { 16, 0 },
            { 15, 3 },
            { 14, 6 },
            { 13, 8 },
            { 11, 11 },
            { 8, 13 },
            { 6, 14 },
            { 3, 15 },
            { 0, 16 },
            { -3, 15 },
            { -6, 14 },
            { -8, 13 },
            { -11, 11 },
            { -13, 8 },
            { -14, 6 },
            { -15, 3 },
            { -16, 0 },
            { -15, -3 },
            { -14, -6 },
            { -13, -8 },
            { -11, -11 },
            { -8, -13 },
            { -6, -14 },
            { -3, -15 }
    };

    public static int score = 0;

    public static Sprite player;

    public static short playerX;

    public static short playerY;

    public static int countdown;

    public static short steerLock;

    public static int steerStreak;

    public static short prevSteer;

    public static int tilt;

    public static int dropTimer;

    public static boolean fireNow;

    public static int fireCooldown;

    public static int chargeTicks;

    public static int beamTimer;

    public static int beamWidth;

    public static int shieldTicks;

    public static boolean exitFlag;

    public static boolean bossActive = false;

    public static int bossTimer;

    public static int bossStep;

    public static int bossDistance;

    public static boolean bossDefeated;

    public static boolean vibrateOn;

    public static boolean levelClear;

    public static boolean levelComplete;

    public static int levelTimer;

    public static int levelScore;

    public static int pauseTimer;

    public static int resetTimer;

    public static int enemyCount;

    public static int enemiesLeft;

    public static boolean spawnGate;

    public static int totalEnemies;

    public static int shotDown;

    public static int levelMedals;

    public static short currentEventId;

    public static int bulletCount;

    public static int wave;

    public static int waveCounter;

    public static int currentSegment;

    public static boolean toggleA;

    public static boolean toggleB;

    public static int lives;

    public static byte comboMode;

    public static int comboCount;

    public static byte difficulty;

    public static int levelIndex;

    public static int lastDrawnScore;

    public static int bombs;

    public static int frameIndex;

    public static int mapWidth;

    public static int mapVariant;

    public static int mapIndex;

    public static int weaponLevel;

    public static int powerLevel;

    public static int timeLeft;

    public static short spawnX;

    public static short spawnY;

    public static short focusIndex;

    public static short cooldown;

    public static short ammo;

    public static short mineCount;

    public static short[] hitLimits = new short[3];

    public static short medals;

    public static short energy;

    public static int menuIndex = 0;

    public static boolean sfxEnabled = false;

    public static boolean musicPlaying;

    public static boolean musicEnabled;

    public static int loadProgress = 0;

    public static boolean needsUpdate;

    public static int textLine;

    public static int textScrollTimer;

    public static int textScrollPeriod;

    public static int textScrollSpeed;

    public static boolean showHud;

    public static boolean showIntro;

    public static int stageTime;

    public static int maxStage;

    public static int coins;

    public static int killPercent;

    public static int levelBonus;

    public static boolean levelLoaded = false;

    /**
     * While positive, play-state updates are skipped and the pause flow is drawn over the frame
     * instead.
     */
    public static int transitionTimer = 0;

    /**
     * Seeded from the clock, so each launch gives a different sequence.
     */
    public static Random random = new Random(System.currentTimeMillis());

    public GameState() {
        // Passing false keeps key events coming to keyPressed, keyRepeated and keyReleased.
        super(false);
        setFullScreenMode(true);
    }

    public void hideNotify() {
        // Setting paused makes the run loop skip repaints; during play the screen also switches to
        // the pause menu at its first entry.
        paused = true;
        if (gameState == 1) {
            needsRedraw = true;
            MenuScreen.menuCursor = 0;
            gameState = 6;
        }
        // Clears held keys so that a key still down when the canvas was hidden does not act on
        // return.
        KeyInput.reset();
        SoundManager.stopPlayback();
    }

    public void showNotify() {
        paused = false;
        KeyInput.reset();
        needsReset = true;
    }

    @Override
    public void keyPressed(int keyCode) {
    	// This key code saves the high scores, and it is still passed on to KeyInput like any
    	// other key.
    	if(keyCode==-11)
    	{
    	HighScores.save();
    	}
        KeyInput.pressKey(keyCode);
    }

    @Override
    public void keyRepeated(int keyCode) {
        KeyInput.holdKey(keyCode);
    }

    @Override
    public void keyReleased(int keyCode) {
        KeyInput.releaseKey(keyCode);
    }

    @Override
    public void paint(Graphics g) {
        // Drops a paint call that arrives while an earlier one is still running.
        if (painting) {
            return;
        }
        painting = true;
        // Updates KeyInput once per frame, so every getPressed call in this paint sees the same
        // value.
        KeyInput.update();
        ScreenRenderer.setGraphics(g);

        switch (gameState) {
            case 0:
                ScreenRenderer.drawBackground();
                gameState = 8;
                stateStartTime = System.currentTimeMillis();
                break;

            case 1:
                // The cheat keys only act after the sequence on the sound prompt is complete, and
                // each needs getPressed to equal its value exactly.
                if (cheatActivated && KeyInput.getPressed() == 262144) {
                    bombs++;
                    ScreenRenderer.drawHud();
                }
                if (cheatActivated && KeyInput.getPressed() == 128) {
                    player.state = 2;
                }
                if (cheatActivated && KeyInput.getPressed() == 131072) {
                    weaponLevel++;
                }
                // The HUD is redrawn only when a full redraw is asked for or the score has
                // changed since the last drawn frame.
                if (needsRedraw || lastDrawnScore != score) {
                    lastDrawnScore = score;
                    ScreenRenderer.drawHud();
                }
                if (gameState != 6 && transitionTimer == 0) {
                    int updateCount = 1;
                    // On even frame indices above zero the logic runs twice in one frame; for
                    // example frameIndex 4 gives two updates and frameIndex 3 gives one.
                    if (frameIndex > 0 && frameIndex % 2 == 0) {
                        updateCount = 2;
                    }
                    try {
                        int currentState = gameState;
                        for (int i = 0; i < updateCount; i++) {
                            GameLogic.update();
                            // Stops this paint at once when an update has left play, so scenery
                            // from the old state is not drawn over the new one.
                            if (subState == 6 && gameState == 5) {
                                painting = false;
                                return;
                            }
                            LevelLoader.drawScrollingTerrain();
                            if (currentState != gameState || abortFlag) {
                                painting = false;
                                return;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                try {
                    ScreenRenderer.drawScrollingBackground();
                    ScreenRenderer.drawSprites();
                } catch (Exception ex) {
                    // A drawing failure switches to the plain error screen on the next frame.
                    gameState = 3;
                }
                ScreenRenderer.drawEffects();
                if (needsUpdate) {
                    ScreenRenderer.drawScrollingText();
                }
                if (showIntro) {
                    ScreenRenderer.drawStageIntro();
                }
                if (levelLoaded) {
                    // Queues track 1 for the run loop once after a level finishes loading.
                    musicCue = 1;
                    levelLoaded = false;
                }
                if (transitionTimer > 0) {
                    MenuScreen.updatePauseMenu();
                }
                break;

            case 3:
                ScreenRenderer.resetClip();
                g.setColor(255, 255, 255);
                // Clears a fixed 128×160 area and writes the two error strings at y 16 and y 36.
                g.fillRect(0, 0, 128, 160);
                g.setColor(0, 0, 0);
                if (topText != null) {
                    g.drawString(topText, 0, 16, 0);
                }
                if (bottomText != null) {
                    g.drawString(bottomText, 0, 36, 0);
                }
                break;

            case 5:
                MenuScreen.updateScreen();
                break;

            case 6:
                MenuScreen.updatePauseMenu();
                break;

            case 7:
                // Grows a clipped white box around the text by 2 pixels a frame; for example timer
                // 10 gives radius 20 and clip (44, 56, 40, 48). From frame 31 to 60 the box is
                // full size and stays until a key is pressed or frame 60 passes.
                if (gameOverTimer <= 60 && (!KeyInput.anyPressed() || gameOverTimer <= 30)) {
                    int radius = gameOverTimer * 2;
                    int limit = 60;
                    if (radius <= limit) {
                        g.setClip(4 + limit - radius, 16 + limit - radius, radius * 2, radius * 2 + 8);
                        ScreenRenderer.fillScreen(0xFFFFFF);
                        ScreenRenderer.drawTitleText(73, "GAME OVER");
                    }
                } else {
                    // Leaves game over for the menu flow and records the score.
                    gameState = 5;
                    Assets.loadImages(MenuScreen.mainMenuIds);
                    HighScores.insertScore(score);
                    MenuScreen.blinkPhase = 0;
                }
                gameOverTimer++;
                break;

            case 8:
                // Holds the splash image drawn in state 0 for two seconds, measured from
                // stateStartTime.
                if (System.currentTimeMillis() - stateStartTime > 2000L) {
                    gameState = 9;
                }
                break;

            case 9:
                ScreenRenderer.drawSoundPrompt();
                // Once the sequence is complete, each frame on this screen sleeps for one second
                // inside paint.
                if (cheatStep == 7) {
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception ex) {}
                }
                // Key sequence that unlocks the cheat keys
                if (KeyInput.anyPressed()) {
                    // Each press must match the next expected value while the step count equals
                    // its position; any other press sets the count back to 0.
                    if (KeyInput.getPressed() == 131072 && cheatStep == 0) {
                        ++cheatStep;
                        ScreenRenderer.drawHeader("*");
                    } else if (KeyInput.getPressed() == 262144 && cheatStep == 1) {
                        ++cheatStep;
                        ScreenRenderer.drawHeader("*");
                    } else if (KeyInput.getPressed() == 256 && cheatStep == 2) {
                        ++cheatStep;
                        ScreenRenderer.drawHeader("*");
                    } else if (KeyInput.getPressed() == 2048 && cheatStep == 3) {
                        ++cheatStep;
                        ScreenRenderer.drawHeader("*");
                    } else if (KeyInput.getPressed() == 8192 && cheatStep == 4) {
                        ++cheatStep;
                        ScreenRenderer.drawHeader("*");
                    } else if (KeyInput.getPressed() == 32768 && cheatStep == 5) {
                        ++cheatStep;
                        ScreenRenderer.drawHeader("*");
                    } else if (KeyInput.getPressed() == 262144 && cheatStep == 6) {
                        ++cheatStep;
                        ScreenRenderer.drawHeader("*");
                        ScreenRenderer.drawHeader("Cheat Activated");
                        cheatActivated = true;
                    } else {
                        cheatStep = 0;
                    }
                }
                // Both answers enter the menu flow at sub-state 0 and queue track 0; they differ
                // only in whether sound is turned on.
                if (KeyInput.getPressed() == 1) {
                    SoundManager.setMuted(false);
                    gameState = 5;
                    subState = 0;
                    musicCue = 0;
                }
                if (KeyInput.getPressed() == 2) {
                    SoundManager.setMuted(true);
                    gameState = 5;
                    subState = 0;
                    musicCue = 0;
                }
                break;

            case 10:
                if (KeyInput.getPressed() == 1) {
                    // State 2 makes the run loop exit and close the application, so the scores are
                    // saved first.
                    gameState = 2;
                    HighScores.save();
                    break;
                }
                if (KeyInput.getPressed() == 2) {
                    gameState = 5;
                    subState = 0;
                    MenuScreen.transitionTimer = 3;
                }
                break;
        }
        painting = false;
    }

    @Override
    public void run() {
        setCommandListener(this);
        // A second start of run closes the application instead of running another loop.
        if (started) {
            SiberianStrike.instance.destroyApp(true);
            return;
        }
        started = true;
        long frameStart = 0L;
        long lastTick = 0L;
        int lastState = -1;
        int lastSubState = -1;
        resetGame();
        while (gameState != 2) {
            // When the canvas is not on screen, the hide and show handlers run as a pair; this
            // pauses and resets input and sets needsReset.
            if (!isShown()) {
                hideNotify();
                showNotify();
            }
            if (needsReset && gameState == 1) {
                SoundManager.stopPlayback();
            }
            if (needsReset) {
                MenuScreen.redrawNeeded = true;
                MenuScreen.blinkPhase = 0;
                MenuScreen.stageClearRedraw = true;
                MenuScreen.pauseMenuRedraw = true;
                needsReset = false;
            }
            if (soundToggleRequest == 0) {
                SoundManager.toggleSound();
                soundToggleRequest = -1;
            }
            if (musicCue != -1) {
                SoundManager.playTrack(musicCue);
                musicCue = -1;
            }
            // Music keeps being serviced while paused, but the loop does not sleep then and only
            // yields.
            Thread.yield();
            SoundManager.updatePlayback();
            if (paused) {
                continue;
            }
            repaint();
            serviceRepaints();
            try {
                // Sleeps only when state and sub-state are the same as last frame, so the first
                // frame after a change is drawn at once; for example a 20 ms frame at 20 fps
                // sleeps 30 ms.
                if (lastState == gameState && lastSubState == subState) {
                    long sleepMs = 1000 / frameRate - (System.currentTimeMillis() - frameStart);
                    if (sleepMs > 0L) {
                        Thread.sleep(sleepMs);
                    }
                }
                frameStart = System.currentTimeMillis();
                lastState = gameState;
                lastSubState = subState;
            } catch (Exception ex) { }
            frameTimeMs = System.currentTimeMillis() - lastTick;
            lastTick = System.currentTimeMillis();
            // Level loading runs on this thread, outside paint; a failure shows the error screen
            // with the exception text.
            if (LevelLoader.loadingFlag) {
                SoundManager.stopPlayback();
                try {
                    LevelLoader.loadLevel();
                    LevelLoader.loadingFlag = false;
                } catch (Exception ex) {
                    LevelLoader.loadingFlag = false;
                    gameState = 3;
                    topText = "load failed: " + ex.getMessage();
                    bottomText = bottomText + ex.toString();
                }
            }
        }
        SiberianStrike.instance.destroyApp(true);
    }

 
    public void resetGame() {
        // Prepares a new session: loads high scores, clears the queued track, cheat progress and
        // sound toggle request, and clears the five event flags and the last loaded level.
        HighScores.load();
        musicCue = -1;
        cheatStep = 0;
        soundToggleRequest = -1;
        Assets.loadImages(MenuScreen.mainMenuIds);
        MenuScreen.loadSaveFlag();
        for (int i = 0; i < 5; i++) {
            LevelLoader.eventFlags[i] = false;
        }
        LevelLoader.lastLevel = -1;
    }

    /**
     * Returns a value from min to max inclusive by taking a non-negative random int modulo the
     * span; for example min 1, max 6 gives remainder 0–5, which becomes 1–6.
     */
    public static int randomInRange(int min, int max) {
        int num = random.nextInt();
        if (num < 0) {
            num = -num;
        }
        return num % (max - min + 1) + min;
    }

    /**
     * Gives a three-way code, not a signed value: 0 for positive, 1 for zero, 2 for negative.
     */
    public static int sign(int value) {
        if (value > 0) {
            return 0;
        }
        return value == 0 ? 1 : 2;
    }

    /**
     * Returns min when value is below it and max when value is above it; min is tested first.
     */
    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Maps a vector to one of eight directionOffsets indices. ratio is |dy|×8/|dx|: 19 or more
     * counts as vertical, below 3 as horizontal, and anything between as diagonal. The signs then
     * pick the quadrant; for example (-10, -10) gives ratio 8, dir 1, mirrored to 7, which is (-1,
     * -1). A zero vector gives 0.
     */
    public static byte directionIndex(int dx, int dy) {
        byte dir = 0;
        if (dx != 0) {
            int ratio = (Math.abs(dy) * 8) / Math.abs(dx);
            if (ratio >= 19) {
                dir = 0;
            } else if (ratio < 19 && ratio >= 3) {
                dir = 1;
            } else {
                dir = 2;
            }
        }
        // With sign's coding, sx and sy are 1, 0 or -1 for positive, zero or negative dx and dy.
        int sx = 1 - sign(dx);
        int sy = 1 - sign(dy);
        if (sx < 0) {
            if (sy > 0) {
                dir += 4;
            } else {
                dir = (byte) ((8 - dir) % 8);
            }
        } else if (sy > 0) {
            dir = (byte) (4 - dir);
        }
        return dir;
    }

	public void commandAction(Command arg0, Displayable arg1) {
	}
}
