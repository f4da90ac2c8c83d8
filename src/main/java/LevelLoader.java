/*
 * Sets up and drives each level on a 120x128 back-buffered playfield. On its first call loadLevel
 * allocates fixed sprite pools and slot groups; on later calls it resets them. It then reads the
 * current level's segment list and entity records from Events.dat, decodes a tile map from
 * Terrains.dat, paints the first screen into backBuffer and resets per-level GameState counters.
 * After that, drawScrollingTerrain paints the rows revealed each frame into the same buffer. Most
 * spawn methods take a dead sprite through takeActor, fill its fields and file it in an actorSlots
 * group through registerActor, and releaseActor undoes this for a sprite and its children. Full
 * pools, full groups and load failures are reported by setting GameState.gameState to 3.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelLoader {

	/**
	 * Off-screen buffer holding the scrolling background, 120 pixels wide and 128 tall. loadLevel
	 * paints a full screen here, and drawScrollingTerrain repaints only newly revealed bands,
	 * wrapping at row 128.
	 */
	public static Image backBuffer = Image.createImage(120, 128);
	/**
	 * Indexed by terrain id (taken from tileTerrain), giving the Assets image id of the tile sheet
	 * that cells are cut from.
	 */
	public static final int tileImageIds[] = { 23, 23, 28, 37 };
	/**
	 * Indexed by currentLevel, giving the terrain id whose map loadLevel reads from Terrains.dat.
	 */
	public static final int levelTerrain[] = { 0, 1, 2, 2, 2, 3, 3, 4, 4, 5, 5 };
	/**
	 * Maps a segment number stored in eventBuffer to the terrain id whose map holds that segment.
	 */
	public static final int tileTerrain[] = { 0, 1, 2, 2, 2, 3, 3, 3, 3, 3, 3, 4, 4, 4, -1, -1, -1, -1, 5, 5 };
	/**
	 * Lowest segment number for each terrain id. Subtracting it gives the segment's position
	 * inside that terrain's map: segment 3 of terrain 2 is position 3 - 2 = 1.
	 */
	public static final int terrainFirstTile[] = { 0, 1, 2, 5, 11, 18 };
	/**
	 * Byte offset in Terrains.dat where each terrain's header starts; zero means the header starts
	 * at the beginning of the file.
	 */
	public static final int terrainDataOffset[] = { 0, 0, 251, 982, 3873 };

	/**
	 * Per-terrain header values and decoded maps, all filled together when a terrain is read.
	 * terrainMaps[id][row][col] holds tile numbers, and terrainCols and terrainRows give the map's
	 * dimensions.
	 */
	public static int terrainOffset[] = new int[6];
	public static short[][][] terrainMaps = new short[6][][];
	public static int terrainCols[] = new int[6];
	public static int terrainRows[] = new int[6];

	public static final int levelPairs[][] = { 
		{ 1, 1 },
		{ 1, 2 },
		{ 2, 1 },
		{ 2, 2 },
		{ 3, 0 },
		{ 4, 1 },
		{ 4, 2 },
		{ 5, 1 },
		{ 5, 2 },
		{ 6, 1 },
		{ 6, 2 }
	};

	/**
	 * The first short of Events.dat, read before the per-level records begin.
	 */
	private static short eventHeader;

	public static short currentLevel;
	/**
	 * Starts at -1 so that it matches no level before the first load; loadLevel copies
	 * currentLevel into it once loading finishes.
	 */
	public static short lastLevel = -1;

	public static boolean loadingFlag = false;

	public static boolean terrainLoaded;

	/**
	 * eventBuffer receives the current level's segment numbers, up to 50 of them. eventBuffer[0]
	 * is the segment painted first, and drawScrollingTerrain clamps its index to 0..eventCount-1.
	 */
	public static short eventBufferSize = 50;
	public static short eventCount;
	public static short eventBuffer[] = new short[eventBufferSize];

	public static short entityCount;
	/**
	 * One row per entity of the current level, up to 200 rows of 16 shorts. In the boss-distance
	 * calculation, field 0 counts in steps of 128 and field 1 adds to it.
	 */
	public static short[][] entityTable = new short[200][16];

	public static final boolean[] eventFlags = new boolean[5];

	/**
	 * State for the terrain currently being drawn. Both draw methods set it from the segment being
	 * painted, and tilesPerRow gives the number of tiles in one row of the sheet.
	 */
	public static int tileImageId;
	public static int tileCols;
	public static int tileRows;
	public static short[][] activeTerrain;
	public static int tileWidth;
	public static int tileHeight;
	public static int tilesPerRow;

	/**
	 * Number of sprites in each pool. takeActor uses code % 100 as the pool index, so codes 100,
	 * 20100 and 30100 all come from pool 0. Pool 3 has one sprite, which becomes the player.
	 */
	public static final byte[] poolSizes = { 22, 10, 2, 1, 25, 16, 15, 5, 1 };
	/**
	 * actorPool holds every sprite, preallocated once. activeCounts counts live sprites per pool.
	 * actorSlots has 10 groups of 30 references, filled by registerActor, and slotCounts counts
	 * the filled entries in each group.
	 */
	public static Sprite[][] actorPool;
	public static short[] activeCounts;
	public static byte[] slotCounts;
	public static Sprite[][] actorSlots;

	public static final int[] enemyFrameIds = { 42, 8, 10, 13, 15, 17, 19, 20, 21, 22, 14, 16, 18 };
	public static final int[] bossFrameIds = { 23 };
	public static final int[] pickupFrameIds = { 23, 24, 26, 27, 25 };
	public static final int[] turretFrameIds = { 28, 31, 24, 27, 29, 30, 32, 33, 25 };
	public static final int[] spikeFrameIds = { 28, 34, 31, 24, 27, 29, 30, 32, 33, 35, 36, 25 };
	public static final int[] doorFrameIds = { 28, 34 };
	public static final int[] platformFrameIds = { 28, 37, 31, 30, 27, 33, 36, 38 };
	public static final int[] hazardFrameIds = { 37, 31, 30, 27, 33, 36, 38, 39, 40, 41 };
	/**
	 * Indexed by currentLevel in loadLevel, which passes the chosen list of image ids to
	 * Assets.loadImages.
	 */
	public static final int levelSpriteSets[][] = { bossFrameIds, pickupFrameIds, turretFrameIds, spikeFrameIds, doorFrameIds, platformFrameIds, hazardFrameIds };
	/**
	 * One row per shot kind used by spawnPlayerShot: [0] is the source x, [1] the width, [2] the
	 * height, and [3] is multiplied by 16 to give the shot's health.
	 */
	public static final byte[][] platformData = { { 0, 8, 6, 2 }, { 8, 12, 6, 3 }, { 20, 18, 10, 4 } };

	/**
	 * Parallel tables for entities with base code 600. def[4] picks the image id and size; an
	 * index past the end selects a fixed 208x69 region of image 15 instead.
	 */
	public static int[] labelIds = { 32, 39 };
	public static byte[] labelWidths = { 25, 22 };
	public static byte[] labelHeights = { 25, 26 };

	/**
	 * Base length of a bullet's velocity in 1/32-pixel units, before currentLevel is added. At
	 * level 2 this gives 72, about 2 pixels per step along the longer axis.
	 */
	public static byte difficultyScale = 70;

	// Load one level's events, entities, and terrain into game state
	public static void loadLevel() throws Exception {
		// Reset the tick and loading progress and force a paint, so the loading screen is shown
		// before the allocation loops below.
		GameLogic.tickCount = 1;
		MenuScreen.initPending = true;
		GameState.loadProgress = 0;
		((Canvas) SiberianStrike.canvas).repaint();
		((Canvas) SiberianStrike.canvas).serviceRepaints();

		// The pools are allocated only on the first load; later loads reuse the same Sprite
		// objects.
		if (actorPool == null) {
			try {
				activeCounts = new short[poolSizes.length];
				actorPool = new Sprite[poolSizes.length][];

				for (int lvl = 0; lvl < poolSizes.length; lvl++) {
					actorPool[lvl] = new Sprite[poolSizes[lvl]];

					for (int spr = 0; spr < poolSizes[lvl]; spr++) {
						actorPool[lvl][spr] = new Sprite();
					}
					// Progress runs over poolSizes.length + 9 = 18 steps, covering both allocation
					// loops. For example, lvl 4 gives 400 / 18 = 22.
					GameState.loadProgress = (100 * lvl / (poolSizes.length + 10 - 1));
					// The screen is only repainted during allocation while gameState is 5.
					if (GameState.gameState == 5)  {
						((Canvas) SiberianStrike.canvas).repaint();
						((Canvas) SiberianStrike.canvas).serviceRepaints();
					}
				}
				// Ten slot groups of 30 references each. This loop continues the progress count:
				// ctr 9 gives (900 + 900) / 18 = 100.
				slotCounts = new byte[10];
				actorSlots = new Sprite[10][];
				for (int ctr = 0; ctr < 10; ctr++) {
					actorSlots[ctr] = new Sprite[30];
					GameState.loadProgress = (100 * poolSizes.length + 100 * ctr) / (poolSizes.length + 10 - 1);
					if (GameState.gameState == 5) {
						((Canvas) SiberianStrike.canvas).repaint();
						((Canvas) SiberianStrike.canvas).serviceRepaints();
					}
				}
			} catch (OutOfMemoryError e) {
				// Running out of memory leaves pools partly built. It appends a marker to the
				// status text, switches to state 3 and returns before any level data is read.
				GameState.bottomText = GameState.bottomText + "_OoM";
				GameState.gameState = 3;
				return;
			}
			// The player is always actorPool[3][0]. It is spawned only on the first load, and
			// later loads keep it alive.
			GameState.player = actorPool[3][0];
			spawnPlayer();
		} else {
			// Every sprite except those in pool 3 is marked dead and its count zeroed, so the
			// player survives between levels.
			for (int i = 0; i < poolSizes.length; i++) {
				if (i != 3) {
					activeCounts[i] = 0;
					for (int j = 0; j < poolSizes[i]; j++) {
						actorPool[i][j].dead = true;
					}
				}
			}
			// All groups are emptied, including the player's group 8, so the player must be
			// registered again on the next line.
			for (int i = 0; i < 10; i++) {
				slotCounts[i] = 0;
				for (int j = 0; j < actorSlots[i].length; j++) {
					actorSlots[i][j] = null;
				}
			}
			registerActor(GameState.player);
		}
		try {
			// Records in Events.dat vary in length, so the stream is read level by level from
			// level 0. After the header each level holds an event count, that many shorts, an
			// entity count and entityCount * 34 bytes. When the loop ends, eventBuffer and
			// eventCount hold the current level's values.
			InputStream eventStream = "/LevelDatas/Events.dat".getClass().getResourceAsStream("/LevelDatas/Events.dat");
			eventHeader = readShort(eventStream);
			for (int levelIdx = 0; levelIdx <= currentLevel; levelIdx++) {
				eventCount = readShort(eventStream);
				for (int eventIdx = 0; eventIdx < eventCount; eventIdx++) {
					eventBuffer[eventIdx] = readShort(eventStream);
				}
				entityCount = readShort(eventStream);
				int bufIdx = 0;
				if (levelIdx == currentLevel) {
					// Each entity record is 17 little-endian shorts. The first short of each
					// record is skipped, and the other 16 fill one entityTable row. For example, 3
					// entities take 102 bytes.
					byte[] entityBuf = new byte[entityCount * 17 * 2];
					for (int i = 0; i < entityCount * 17 * 2; i++) {
						entityBuf[i] = (byte)readSignedByte(eventStream);
					}
					for (int entityIdx = 0; entityIdx < entityCount; entityIdx++) {
						bufIdx += 2;
						for (int fieldIdx = 0; fieldIdx < 16; fieldIdx++) {
							// The low byte is masked to 0..255 and the high byte keeps its sign,
							// so the bytes 0x34, 0xFF give -204.
							entityTable[entityIdx][fieldIdx] = (short) ((short)(entityBuf[bufIdx] & 255) | (short)(entityBuf[bufIdx + 1] << 8));
							bufIdx += 2;
						}
					}
				} else {
					// Earlier levels' entity bytes are skipped after their event lists have been
					// read, because the stream is only read in order.
					eventStream.skip(entityCount * 17 * 2);
				}
			}
			eventStream.close();
			MenuScreen.initPending = true;
			// Loads the image set listed for this level in levelSpriteSets.
			Assets.loadImages(levelSpriteSets[currentLevel]);
			terrainLoaded = true;
			// Drops every cached map so it is read again, except map 2 when currentLevel is 5.
			for (int terrainIdx = 0; terrainIdx < terrainMaps.length; terrainIdx++) {
				if (currentLevel != 5 || terrainIdx != 2) {
					terrainMaps[terrainIdx] = null;
				}
			}
			int terrainId = levelTerrain[currentLevel];
			// The map is read only when its slot is still empty after the clearing above.
			if (terrainLoaded && terrainMaps[terrainId] == null) {
				InputStream terrainStream = "/LevelDatas/Terrains.dat".getClass().getResourceAsStream("/LevelDatas/Terrains.dat");
				if (terrainDataOffset[terrainId] > 0) {
					terrainStream.skip(terrainDataOffset[terrainId]);
				}
				// Header layout: one skipped byte, tile width, tile height, a 16-bit little-endian
				// terrainOffset, one more skipped byte, then 16-bit little-endian column and row
				// counts. The cell data follows.
				terrainStream.skip(1L);
				tileWidth = readSignedByte(terrainStream);
				tileHeight = readSignedByte(terrainStream);
				terrainOffset[terrainId] = (readSignedByte(terrainStream) & 255);
				terrainOffset[terrainId] |= (readSignedByte(terrainStream) & 255) << 8;
				terrainStream.skip(1L);
				terrainCols[terrainId] = (readSignedByte(terrainStream) & 255);
				terrainCols[terrainId] |= (readSignedByte(terrainStream) & 255) << 8;
				terrainRows[terrainId] = (readSignedByte(terrainStream) & 255);
				terrainRows[terrainId] |= (readSignedByte(terrainStream) & 255) << 8;
                // Tile numbers are converted to sheet positions assuming 32 tiles per sheet row.
                tilesPerRow = 32;
				// Terrain 3 stores two little-endian bytes per cell, so its tile numbers can
				// exceed 255; the others store one unsigned byte. A 15 x 40 map therefore needs
				// 600 bytes, or 1200 for terrain 3.
				byte[] terrainBuf = new byte[terrainRows[terrainId] * terrainCols[terrainId] * (terrainId == 3 ? 2 : 1)];
				// readFully keeps reading until the buffer is full, which a single
				// InputStream.read does not guarantee.
				new DataInputStream(terrainStream).readFully(terrainBuf);
				terrainMaps[terrainId] = new short[terrainRows[terrainId]][terrainCols[terrainId]];
				int bufPtr2 = 0;
				for (int rowIdx = 0; rowIdx < terrainRows[terrainId]; rowIdx++) {
					for (int colIdx = 0; colIdx < terrainCols[terrainId]; colIdx++) {
						if (terrainId == 3) {
							terrainMaps[terrainId][rowIdx][colIdx] = (short)((terrainBuf[bufPtr2] & 255) | ((terrainBuf[bufPtr2 + 1] & 255) << 8));
							bufPtr2 += 2;
						} else {
							terrainMaps[terrainId][rowIdx][colIdx] = (short)(terrainBuf[bufPtr2] & 255);
							bufPtr2++;
						}
					}
				}
				terrainStream.close();
			}
		} catch (Throwable ex) {
			// Any failure while reading either file switches to state 3 and appends the exception
			// text to the status line.
			GameState.gameState = 3;
			GameState.bottomText = GameState.bottomText + ex.toString();
			return;
		}
		if (terrainLoaded) {
			// The first screen is drawn from the terrain that owns segment eventBuffer[0], which
			// is not necessarily levelTerrain[currentLevel].
			int terrainId = tileTerrain[eventBuffer[0]];
			tileImageId = tileImageIds[terrainId];
			// The status text shows the tile image id, with " is null" appended when Assets has no
			// such image.
			GameState.bottomText = "" + tileImageId;
			tileCols = terrainCols[terrainId];
			tileRows = terrainRows[terrainId];
			activeTerrain = terrainMaps[terrainId];
			Graphics g = backBuffer.getGraphics();
			Image img = Assets.getImage(tileImageId);
			if (img == null) {
				GameState.bottomText = GameState.bottomText + " is null";
			}
			// numSegments is the number of tile rows in one 128-pixel screen. Each segment is one
			// screen-high block, counted up from the bottom of the map. With 64 map rows and 16
			// rows per screen, position 0 draws rows 48..63 and position 1 draws rows 32..47.
			int numSegments = 128 / tileHeight;
			for (int segIdx = 0; segIdx < numSegments; segIdx++) {
				int startRow = segIdx + tileRows - numSegments * ((eventBuffer[0] - terrainFirstTile[terrainId]) + 1);
				for (int colIdx = 0; colIdx < tileCols; colIdx++) {
					// Each cell is clipped to its own rectangle, and the whole sheet is drawn
					// shifted so that the wanted tile lands in it. With 8-pixel tiles, tile 35
					// sits at sheet column 3, row 1, so the shift is 24 by 8.
					g.setClip(colIdx * tileWidth, segIdx * tileHeight, tileWidth, tileHeight);
					int tileNo = activeTerrain[startRow][colIdx];
					int srcX = (tileNo % tilesPerRow) * tileWidth;
					int srcY = (tileNo / tilesPerRow) * tileHeight;
					g.drawImage(img, colIdx * tileWidth - srcX, segIdx * tileHeight - srcY, 0);
				}
			}
		}
		// bossDistance spans the first and last entities whose field 2 is 200, computed as 128
		// times the field 0 difference plus the field 1 difference. For example, (2,10) to (5,40)
		// gives 414. It stays 0 when no entity is marked.
		GameState.bossDistance = 0;
		int firstMarkIdx = -1;
		int lastMarkIdx = -1;
		for (int entityIdx = 0; entityIdx < entityCount; entityIdx++) {
			if (entityTable[entityIdx][2] == 200) {
				if (firstMarkIdx == -1) {
					firstMarkIdx = entityIdx;
				}
				lastMarkIdx = entityIdx;
			}
		}
		if (firstMarkIdx != -1 && lastMarkIdx != -1) {
			GameState.bossDistance = 128 * (entityTable[lastMarkIdx][0] - entityTable[firstMarkIdx][0]) + entityTable[lastMarkIdx][1] - entityTable[firstMarkIdx][1];
		}
		// Every per-level counter and flag is reset so nothing carries over from the previous
		// level.
		GameState.entryIndex = 0;
		GameState.column = 0;
		GameState.frameCounter = 0;
		GameState.currentSegment = eventBuffer[0];
		GameState.scrollPos = 0;
		GameState.levelTimer = 0;
		GameState.scrollSpeed = 0;
		GameState.enemiesLeft = 0;
		GameState.levelScore = 0;
		GameState.waveCounter = 0;
		GameState.spawnGate = false;
		GameState.pauseTimer = 0;
		GameState.player.state = 0;
		GameState.bossDefeated = false;
		GameState.levelComplete = false;
		GameState.showIntro = true;
		GameState.needsUpdate = false;
		GameState.totalEnemies = 0;
		GameState.shotDown = 0;
		GameState.comboCount = 0;
		// Level 4 starts with music off; every other level follows the musicEnabled setting.
		if(currentLevel == 4) {
			GameState.musicPlaying = false;
		}else{
			GameState.musicPlaying = GameState.musicEnabled;
		}
		lastLevel = currentLevel;
		// A state 3 set by an earlier step is kept; otherwise play starts in state 1.
		if (GameState.gameState != 3) {
			GameState.gameState = 1;
			GameState.needsRedraw = true;
		}
		GameState.levelLoaded = true;
	}

	// Draw the terrain rows scrolled in this frame into the back buffer
	public static void drawScrollingTerrain() {
		// Levels 3 and 4 never scroll terrain here, and nothing is drawn while scrollSpeed is 0.
		if (((currentLevel != 3) && (currentLevel != 4)) && (GameState.scrollSpeed != 0)) {
			if (terrainLoaded) {
				// Drawing starts with the segment after GameState.column. The index drops by one
				// each time the band position wraps past row 128.
				int eventIdx = GameState.column + 1;
				// scrollPos is in eighths of a pixel; this gives the back-buffer row where
				// newly revealed lines begin, wrapping at the 128-row height.
				int scrollRow = (128 - (GameState.scrollPos / 8)) % 128;
                int rowsAccum = 0;
                int rowsInBand = 0;
				Graphics g = backBuffer.getGraphics();
				Image img = Assets.getImage(tileImageId);
				// Each pass draws one band, from scrollRow to the end of its tile row, capped at
				// scrollSpeed and at the buffer bottom. With 8-pixel tiles, scrollRow 125 and
				// speed 6: the first band is 3 rows and wraps to row 0, then the next is 6 rows,
				// and the total of 9 ends the loop.
				while (rowsAccum < GameState.scrollSpeed) {
                    // Clamping keeps the index within the loaded segments, so scrolling past
                    // either end reuses the edge segment.
                    int segIdx = GameState.clamp(eventIdx, 0, eventCount - 1);
					// The terrain is chosen again on every pass, so a band drawn after a wrap can
					// use a different map.
					int terrainId = tileTerrain[eventBuffer[segIdx]];
					tileCols = terrainCols[terrainId];
					tileRows = terrainRows[terrainId];
					activeTerrain = terrainMaps[terrainId];
					tileImageId = tileImageIds[terrainId];
					// Converts the segment's position into a screen-block index counted down from
					// the map bottom, matching loadLevel. With 64 rows and 16 per screen, position
					// 0 gives block 3 and position 1 gives block 2.
					int row = tileRows / (128 / tileHeight) - 1 - eventBuffer[segIdx] + terrainFirstTile[terrainId];
					int tileRow = scrollRow / tileHeight;
					rowsInBand = (tileRow + 1) * tileHeight - scrollRow;
                    if (rowsInBand > GameState.scrollSpeed) rowsInBand = GameState.scrollSpeed;
                    if (rowsInBand + scrollRow > 128) {
                        rowsInBand = 128 - scrollRow;
                    }
					// Absolute map row: the tile row inside the block plus the block's first row.
					int tileRowG = tileRow + row * (128 / tileHeight);
					for (int colIdx = 0; colIdx < tileCols; colIdx++) {
						int tileNum = activeTerrain[tileRowG][colIdx];
						int srcX = (tileNum % tilesPerRow) * tileWidth;
						int srcY = (tileNum / tilesPerRow) * tileHeight;
						// The clip limits drawing to the band's rows, so only the newly revealed
						// strip of the cell is overwritten.
						g.setClip(colIdx * tileWidth, scrollRow, tileWidth, rowsInBand);
						// A failed draw for one cell is ignored, and the remaining cells are still
						// drawn.
						try {
							g.drawImage(img, colIdx * tileWidth - srcX, tileRow * tileHeight - srcY, 0);
						} catch (Exception e2) {
						}
					}
					rowsAccum += rowsInBand;
					scrollRow += rowsInBand;
                    // Wrapping past the bottom continues at row 0, with the previous segment.
                    if (scrollRow >= 128) {
                        scrollRow -= 128;
                        eventIdx--;
                    }
                }
			}
			return;
		}
	}

	// Spawn the player ship from the pre-allocated pool
	public static void spawnPlayer() {
		// Pool 3 has a single sprite, so this always finds actorPool[3][0], the same object as
		// GameState.player.
		Sprite spawn = null;
		int type = 3;
		for (int ctr = 0; (ctr < actorPool[3].length) && (spawn == null); ctr++) {
			if (actorPool[3][ctr].dead) {
				spawn = actorPool[3][ctr];
			}
		}
		if (3 == 0) {
			GameState.totalEnemies++;
		}
		spawn.eventId = -1;
		spawn.dead = false;
		spawn.type = type;
		spawn.parent = null;
		spawn.childCount = 0;
		spawn.group = -1;
		spawn.flashTimer = 0;
		spawn.scoreValue = 0;
		activeCounts[3] = (short)(activeCounts[3] + 1);
		spawn.imageId = 15;
		spawn.frame = -1;
		spawn.srcY = 0;
		spawn.width = 26;
		spawn.height = 23;
		spawn.originX = 6;
		spawn.originY = 8;
		spawn.state = 0;
		// The player always goes in slot group 8, replacing the -1 set above.
		spawn.group = 8;
		int i = 0;
		// The player goes in the first empty entry of group 8; if all 30 are taken, the state
		// becomes 3 and the sprite stays unregistered.
		for (i = 0; (i < actorSlots[spawn.group].length) && (actorSlots[spawn.group][i] != null); i++)
			;
		if (i == actorSlots[spawn.group].length) {
			GameState.gameState = 3;
			return;
		}
		actorSlots[spawn.group][i] = spawn;
		spawn.slotIndex = (byte)i;
		slotCounts[spawn.group]++;
	}

	// Return a sprite to the pool and unlink it from tracking slots
	public static void releaseActor(Sprite sprite) {
		// A child whose parent is still alive is not released on its own; doing so sets state 3.
		// Children are released through their parent instead.
		if ((sprite.parent != null) && (!sprite.parent.dead)) {
			GameState.gameState = 3;
		} else if (!sprite.dead) {
			sprite.dead = true;
			// The pool index is recovered from the type code, as in takeActor.
			activeCounts[sprite.type % 100]--;
			if (sprite.group != -1) {
				actorSlots[sprite.group][sprite.slotIndex] = null;
				slotCounts[sprite.group]--;
			}
			// The parent is already dead here, so each child passes the parent check and is
			// released in turn, recursively.
			for (int ctr = 0; ctr < sprite.childCount; ctr++) {
				releaseActor(sprite.children[ctr]);
			}
		}
	}

	// Spawn an incoming flyer from the left or right screen edge
	public static void spawnFlyer(boolean fromRight) {
		// Draws from pool 2 and copies the player's size. With fromRight false the flyer starts
		// just past the right edge (120 + half the width), moving with counter -1. Otherwise it
		// starts at x -12 with counter 1. In both cases it starts below the bottom edge.
		Sprite flyer = takeActor(2);
		flyer.imageId = 15;
		flyer.timer = 11;
		if(!fromRight) {
			flyer.x = (short)(120 + GameState.player.width / 2);
			flyer.y = (short)(128 + GameState.player.height / 2);
			flyer.offsetX = (short) -GameState.player.width;
			flyer.counter = -1;
		}else{
			flyer.x = -12;
			flyer.y = (short)(128 + GameState.player.height / 2);
			flyer.offsetX = (short) GameState.player.width;
			flyer.counter = 1;
		}
		flyer.state = 0;
		flyer.speed = 8;
		flyer.width = GameState.player.width;
		flyer.height = GameState.player.height;
		flyer.srcY = 0;
		flyer.visible = false;
		// spawnGate also makes spawnAt replace type 301 with 501 while it is set.
		GameState.spawnGate = true;
		GameState.enemiesLeft++;
		flyer.group = 8;
		registerActor(flyer);
	}

	// Grab an inactive sprite from the pool for a given actor code
	public static Sprite takeActor(int code) {
		Sprite sprite = null;
		// The low two digits of the code choose the pool, so 10300, 20300 and 30300 all draw from
		// pool 3.
		short poolIdx = (short)(code % 100);
		for (int ctr = 0; (ctr < actorPool[poolIdx].length) && (sprite == null); ctr++) {
			if (actorPool[poolIdx][ctr].dead) {
				sprite = actorPool[poolIdx][ctr];
			}
		}
		// An empty pool returns null. It also sets state 3, except for code 106, whose caller
		// spawnExplosion accepts null.
		if (sprite == null) {
			if (code != 106) {
				GameState.gameState = 3;
			}
			return null;
		}
		// Only sprites from pool 0 count toward totalEnemies.
		if (poolIdx == 0) {
			GameState.totalEnemies++;
		}
		// Shared fields are reset on reuse; the caller must set the group, image and size. The
		// group stays -1 until then.
		sprite.eventId = -1;
		sprite.dead = false;
		sprite.type = code;
		sprite.parent = null;
		sprite.childCount = 0;
		sprite.group = -1;
		sprite.flashTimer = 0;
		sprite.scoreValue = 0;
		activeCounts[poolIdx] = (short)(activeCounts[poolIdx] + 1);
		return sprite;
	}

	// Add a sprite to its collision-group slot for tracking
	public static void registerActor(Sprite sprite) {
		// The sprite goes in the first empty entry of its group; if the group is full, state 3 is
		// set. Any exception, such as from the -1 group that takeActor leaves, is caught and the
		// sprite stays unregistered.
		try {
			int ctr;
			for (ctr = 0; (ctr < actorSlots[sprite.group].length) && (actorSlots[sprite.group][ctr] != null); ctr++)
				;
			if (ctr == actorSlots[sprite.group].length) {
				GameState.gameState = 3;
				return;
			}
			actorSlots[sprite.group][ctr] = sprite;
			sprite.slotIndex = (byte)ctr;
			slotCounts[sprite.group]++;
		} catch (Exception localException) {
		}
	}

	// Spawn a player shot from the given sprite (the player or a wingman)
	public static void spawnPlayerShot(Sprite parent, int slot, int col) {
		// The shot is placed above the parent, with its centre at parent.y - height/2 -
		// parent.height/2. For row 1 and a parent 23 high, it sits 14 pixels up with health 48.
		// col is kept in dx.
		Sprite segment = takeActor(5);
		segment.dx = (short)col;
		segment.imageId = 19;
		segment.health = 0;
		segment.srcX = (short)platformData[slot][0];
		segment.srcY = 0;
		segment.width = (short)platformData[slot][1];
		segment.height = (short)platformData[slot][2];
		segment.x = (short)parent.x;
		segment.y = (short)(parent.y - segment.height / 2 - parent.height / 2);
		segment.originX = (short)(segment.width / 2);
		segment.originY = (short)(segment.height / 2);
		segment.health = (short)(16 * platformData[slot][3]);
		segment.group = 9;
		registerActor(segment);
	}

	// Turn a parsed entity definition into a live sprite based on its entity code prefix
	public static void spawnEntity(int code, short[] def) {
		Sprite spawn = takeActor(code);
		spawn.eventId = GameState.currentEventId;
		// code % 10000 gives the family and code / 10000 the variant: 30100 is family 100, variant
		// 3, taken from pool 0.
		short baseCode = (short)(code % 10000);
		spawn.firing = true;
		spawn.solid = true;
		spawn.visible = true;
		spawn.removeOffscreen = true;
		spawn.x = def[6];
		spawn.y = def[7];
		spawn.dx = def[8];
		spawn.dy = def[9];
		spawn.health = def[5];
		// On level 0, before the first wave starts, the sprite is hidden and recorded in
		// GameLogic.hiddenSprite.
		if ((currentLevel == 0) && (!GameLogic.firstWaveStarted)) {
			spawn.visible = false;
			GameLogic.hiddenSprite = spawn;
		}
		if (baseCode == 100) {
			spawn.health = (short)(spawn.health / 2);
			spawn.group = 3;
			spawn.imageId = 17;
			spawn.params = def;
			spawn.width = 26;
			spawn.height = 26;
			spawn.originX = 13;
			spawn.originY = 13;
			spawn.direction = 0;
			spawn.firing = true;
			spawn.flashTimer = 10;
			spawn.scoreValue = 10;
			spawn.frame = 0;
			spawn.timer = 0;
			spawn.state = 0;
			// Variant-specific fields read def[11] and onward; each case picks which definition
			// slots it uses.
			switch (code) {
				case 20100: {
					spawn.timer = def[11];
					spawn.tracksPlayer = def[12] != 0;
					break;
				}
				case 30100: {
					spawn.turnRate = def[11];
					spawn.frameLimit = def[12];
					spawn.direction = (byte)(def[13] * 2);
					spawn.mirrored = def[14] != 0;
					spawn.timer = 0;
					break;
				}
				case 40100: {
					spawn.timer = def[11];
					spawn.reloadDelay = def[12];
					spawn.reloadTimer = spawn.reloadDelay;
					// A non-positive def[11] is stored as -1.
					if (spawn.timer <= 0) {
						spawn.timer = -1;
					}
					spawn.state = 0;
					spawn.counter = 0;
					break;
				}
				case 50100: {
					spawn.phaseTimer = def[11];
					spawn.targetDx = def[12];
					spawn.mirrored = def[13] != 0;
					break;
				}
				case 60100: {
					spawn.scoreValue = 100;
					spawn.timer = def[11];
					spawn.tracksPlayer = def[12] != 0;
					spawn.reloadTimer = def[13];
					// A def[13] of 0 defaults the reload time to 20.
					if (spawn.reloadTimer == 0) {
						spawn.reloadTimer = 20;
					}
					spawn.counter = spawn.reloadTimer;
					spawn.imageId = 24;
					spawn.state = 0;
					spawn.srcX = 0;
					spawn.srcY = 0;
					spawn.width = 50;
					spawn.height = 42;
					spawn.originX = 8;
					spawn.originY = 12;
					spawn.removeOffscreen = false;
					break;
				}
			}
		} else if ((baseCode == 400) || (baseCode == 500)) {
			spawn.health = (short)(spawn.health / 2);
			if ((currentLevel == 2) && (!GameLogic.laserActive)) {
				GameLogic.hiddenSprite = spawn;
			}
			if (currentLevel == 6 && spawn.eventId == 35)
				spawn.y-=10;
			spawn.scoreValue = 10;
			spawn.group = 0;
			spawn.firing = false;
			spawn.bouncing = def[4] != 0;
			spawn.turnRate = def[11];
			spawn.frameLimit = def[12];
			spawn.direction = (byte)def[13];
			spawn.grounded = def[15] == 1;
			spawn.timer = 0;
			spawn.frame = 0;
			// Exactly one child slot is made, for the minion created next. The minion gets def[5]
			// as its health, and the parent ends with half of that.
			spawn.children = new Sprite[1];
			Sprite minion = spawnMinion(spawn);
			minion.reloadTimer = def[14];
			minion.health = def[5];
			spawn.health = (short)(minion.health / 2);
			spawn.srcY = 0;
			if (baseCode == 500) {
				spawn.imageId = 30;
				spawn.width = 25;
				spawn.height = 25;
				spawn.solid = false;
			} else {
				spawn.imageId = 29;
				spawn.width = 26;
				spawn.height = 28;
			}
			spawn.originX = (short)(spawn.width / 2);
			spawn.originY = (short)(spawn.height / 2);
		} else if (baseCode == 600) {
			short labelIdx = def[4];

			spawn.scoreValue = 40;
			if (labelIdx >= labelIds.length) {
				spawn.imageId = 15;
				spawn.srcX = 0;
				spawn.srcY = 100;
				spawn.width = 208;
				spawn.height = 69;
				spawn.group = 0;
			} else {
				spawn.flashTimer = 15;
				spawn.imageId = (short)labelIds[labelIdx];
				// Image 39 on level 8 goes in group 6 from entry 40 on; every other label goes in
				// group 0.
				if ((spawn.imageId == 39) && (currentLevel == 8) && (GameState.entryIndex >= 40)) {
					spawn.group = 6;
				} else {
					spawn.group = 0;
				}
				spawn.width = (short)labelWidths[labelIdx];
				spawn.height = (short)labelHeights[labelIdx];
				spawn.srcX = 0;
				spawn.srcY = 0;
			}
			spawn.removeOffscreen = false;
			spawn.originX = (short)(spawn.width / 2);
			spawn.originY = (short)(spawn.height / 2);
			spawn.y -= 7;
		} else if (baseCode == 800) {
			spawn.scoreValue = 50;
			spawn.x = def[6];
			spawn.y = def[7];
			spawn.dx = 0;
			// Starts falling at twice the current scroll speed.
			spawn.dy = (short)(GameState.scrollSpeed * 2);
			spawn.timer = def[10];
			spawn.maxSpeed = 30;
			spawn.maxFall = 30;
			spawn.health = def[5];
			spawn.imageId = 38;
			spawn.srcY = 0;
			spawn.width = 14;
			spawn.height = 39;
			spawn.originX = 6;
			spawn.originY = 12;
			spawn.group = 8;
		} else if (baseCode == 700) {
			spawn.flashTimer = 15;
			// def[4] of 0 gives a fixed 24x24 sprite in group 2 with state 1. Otherwise the sprite
			// is in group 0 and takes its size from image 34.
			if (def[4] == 0) {
				spawn.imageId = 34;
				spawn.counter = 0;
				spawn.spin = 0;
				spawn.state = 1;
				spawn.group = 2;
				spawn.width = 24;
				spawn.height = 24;
			} else {
				spawn.group = 0;
				spawn.state = 0;
				spawn.imageId = 34;
				spawn.width = (short)Assets.getImage(spawn.imageId).getWidth();
				spawn.height = (short)Assets.getImage(spawn.imageId).getHeight();
			}
			spawn.srcX = 0;
			spawn.srcY = 0;
			spawn.originX = 9;
			spawn.originY = 9;
			spawn.solid = false;
			spawn.firing = false;
		} else if (baseCode == 200) {
			spawn.group = 4;
			spawn.solid = false;
			spawn.removeOffscreen = false;
			if (code == 10200) {
				spawn.scoreValue = 1000;
				spawn.state = 0;
				spawn.frame = 0;
				spawn.srcX = 0;
				spawn.srcY = 0;
				spawn.spin = 5;
				spawn.counter = 5;
				spawn.originX = 20;
				spawn.originY = 30;
				spawn.health = 640;
				spawn.imageId = 26;
				spawn.width = 95;
				spawn.height = 62;
				spawn.timer = 0;
				spawn.childCount = 0;
				if ((currentLevel == 1) && (!GameLogic.bonusActive)) {
					GameLogic.hiddenSprite = spawn;
				}
				// The children array must be sized to the exact number of attached actors, because
				// linkActor writes into it by childCount. Here that is 3, and 12 (10 + 2) for
				// variant 20200 below.
				spawn.children = new Sprite[3];
				spawnLinkedActor(spawn, (short)0, (short)6, null);
				spawnLinkedActor(spawn, (short)30, (short) -7, null);
				spawnLinkedActor(spawn, (short) -30, (short) -7, null);
			} else if (code == 20200) {
				spawn.group = 0;
				spawn.scoreValue = 1500;
				spawn.x = (short)60;
				spawn.y = def[7];
				spawn.frame = 0;
				spawn.dx = 16;
				spawn.dy = 16;
				spawn.counter = 1;
				spawn.health = 640;
				spawn.spawnDelay = 7;
				spawn.cooldown = spawn.spawnDelay;
				spawn.imageId = 35;
				spawn.srcX = 0;
				spawn.srcY = 0;
				spawn.width = 67;
				spawn.height = 98;
				spawn.state = 0;
				spawn.timer = 0;
				spawn.children = new Sprite[12];
				spawnLinkedActor(spawn, (short) -19, (short) -23, null);
				spawnLinkedActor(spawn, (short)20, (short) -23, null);
				spawnLinkedActor(spawn, (short) -23, (short) -13, null);
				spawnLinkedActor(spawn, (short)24, (short) -13, null);
				spawnLinkedActor(spawn, (short) -19, (short) -3, null);
				spawnLinkedActor(spawn, (short)20, (short) -3, null);
				spawnLinkedActor(spawn, (short) -23, (short)6, null);
				spawnLinkedActor(spawn, (short)24, (short)6, null);
				spawnLinkedActor(spawn, (short) -19, (short)15, null);
				spawnLinkedActor(spawn, (short)20, (short)15, null);
				spawnChainLink(spawn, (short)0, (short)3, null);
				spawnChainLink(spawn, (short)0, (short)25, null);
				spawn.originX = 20;
				spawn.originY = 30;
				spawn.firing = false;
			} else if (code == 30200) {
				spawn.scoreValue = 2000;
				spawn.x = def[6];
				spawn.y = def[7];
				spawn.dx = def[8];
				spawn.dy = def[9];
				spawn.srcX = 0;
				spawn.srcY = 0;
				spawn.width = 95;
				spawn.height = 63;
				spawn.originX = 15;
				spawn.originY = 22;
				spawn.state = 0;
				spawn.health = 640;
				spawn.imageId = 40;
				spawn.timer = 0;
				spawn.children = new Sprite[7];
				spawnLinkedActor(spawn, (short)18, (short)21, null);
				spawnLinkedActor(spawn, (short) -18, (short)21, null);
				spawnLinkedActor(spawn, (short)12, (short)3, null);
				spawnLinkedActor(spawn, (short) -12, (short)3, null);
				spawnLinkedActor(spawn, (short)38, (short) -13, null);
				spawnLinkedActor(spawn, (short) -38, (short) -13, null);
				spawnLinkedActor(spawn, (short)0, (short) -13, null);
				// Each child's counter is set after all seven are linked, in the order they were
				// attached.
				spawn.children[0].counter = 16;
				spawn.children[1].counter = 16;
				spawn.children[2].counter = 14;
				spawn.children[3].counter = 18;
				spawn.children[4].counter = 18;
				spawn.children[5].counter = 14;
				spawn.children[6].counter = 16;
				spawn.firing = false;
			}
		}
		registerActor(spawn);
	}

	// Spawn a 20300 actor, either standalone from a definition or linked to a parent at an offset
	public static void spawnLinkedActor(Sprite parent, short x, short y, short[] def) {
		Sprite linked = takeActor(20300);
		// With no parent, the actor stands alone and is built from def. With a parent, x and y
		// become its offset in dx/dy, and it is counted in parent.timer.
		if (parent == null) {
			linked.eventId = GameState.currentEventId;
			linked.x = def[6];
			linked.y = def[7];
			if (((currentLevel == 7) && (GameState.entryIndex > 25)) || ((currentLevel == 8) && (GameState.entryIndex > 26))) {
				linked.y -= 8;
			}
			linked.dx = def[8];
			linked.dy = def[9];
			linked.health = def[5];
			linked.reloadTimer = def[10];
			linked.cycleLength = def[11];
			linked.maxFrame = def[12];
			linked.direction = (byte)def[13];
			linked.frame = 0;
			linked.counter = 0;
			linked.timer = linked.reloadTimer;
			// Velocity signs are forced by direction. Outside 2..6, dy becomes non-positive;
			// inside 3..5, dy becomes non-negative; below 4, dx becomes non-negative; above 4, dx
			// becomes non-positive. For example, direction 7 with dx 3, dy 2 gives dx -3, dy -2.
			if (((linked.direction > 6) || (linked.direction < 2)) && (linked.dy > 0)) {
				linked.dy = (short)(linked.dy * -1);
			}
			if (((linked.direction > 2) && (linked.direction < 6)) && (linked.dy < 0)) {
				linked.dy = (short)(linked.dy * -1);
			}
			if ((linked.direction < 4) && (linked.dx < 0)) {
				linked.dx = (short)(linked.dx * -1);
			}
			if ((linked.direction > 4) && (linked.dx > 0)) {
				linked.dx = (short)(linked.dx * -1);
			}
			linked.state = 0;
			linked.group = 1;
		} else {
			linkActor(parent, linked);
			linked.dx = x;
			linked.dy = y;
			parent.timer++;
			linked.solid = false;
			linked.visible = false;
			linked.state = 100;
			linked.timer = 1;
			linked.reloadTimer = -1;
			linked.health = 192;
			// Attachments of a group-4 parent go in group 5; all others go in group 1.
			if (parent.group == 4) {
				linked.group = 5;
			} else {
				linked.group = 1;
			}
			linked.frame = 1;
			linked.counter = 16;
		}
		linked.removeOffscreen = false;
		linked.scoreValue = 10;
		linked.imageId = 27;
		linked.srcY = 0;
		linked.width = 9;
		linked.height = 9;
		linked.originX = 7;
		linked.originY = 7;
		registerActor(linked);
	}

	// Spawn a 30300 actor from a definition
	public static void spawnCrawler(short[] def) {
		Sprite crawler = takeActor(30300);
		crawler.eventId = GameState.currentEventId;
		crawler.scoreValue = 20;
		crawler.x = def[6];
		crawler.y = def[7];
		// On level 2, entries 28..37 are raised 8 pixels.
		if ((currentLevel == 2) && (GameState.entryIndex >= 28) && (GameState.entryIndex <= 37)) {
			crawler.y -= 8;
		}
		crawler.health = def[5];
		crawler.reloadTimer = def[10];
		crawler.timer = crawler.reloadTimer;
		crawler.imageId = 33;
		crawler.srcY = 0;
		crawler.width = 26;
		crawler.height = 25;
		crawler.originX = (short)(crawler.width / 2);
		crawler.originY = (short)(crawler.height / 2);
		crawler.firing = true;
		crawler.visible = true;
		crawler.solid = false;
		crawler.group = 1;
		registerActor(crawler);
	}

	// Spawn a 40300 actor from a definition
	public static void spawnDrone(short[] def) {
		Sprite drone = takeActor(40300);
		drone.eventId = GameState.currentEventId;
		drone.scoreValue = 20;
		drone.x = def[6];
		drone.y = def[7];
		// On level 2, entries 27..35 are raised 7 pixels.
		if ((currentLevel == 2) && (GameState.entryIndex >= 27) && (GameState.entryIndex <= 35)) {
			drone.y -= 7;
		}
		drone.health = def[5];
		drone.reloadTimer = def[10];
		drone.timer = drone.reloadTimer;
		drone.imageId = 31;
		drone.srcY = 0;
		drone.width = 16;
		drone.height = 15;
		drone.originX = (short)(drone.width / 2);
		drone.originY = (short)(drone.height / 2);
		drone.firing = true;
		drone.visible = true;
		drone.solid = false;
		drone.group = 1;
		registerActor(drone);
	}

	// Spawn a 50300 actor linked to a parent, configured from a definition when one is given
	public static void spawnChainLink(Sprite parent, short x, short y, short[] def) {
		// The link is always attached to parent, so parent must not be null and must have a free
		// children slot.
		Sprite link = takeActor(50300);
		linkActor(parent, link);
		link.scoreValue = 20;
		parent.timer++;
		link.imageId = 36;
		link.srcY = 0;
		link.width = 15;
		link.height = 15;
		link.originX = (short)(link.width / 2);
		link.originY = (short)(link.height / 2);
		link.firing = false;
		link.visible = false;
		link.solid = false;
		if (def != null) {
			link.health = def[5];
			link.reloadTimer = def[10];
			link.cycleLength = def[11];
			link.maxFrame = def[12];
			link.counter = def[13];
			link.spin = def[14];
			// A non-positive spin defaults to 2.
			if (link.spin <= 0) {
				link.spin = 2;
			}
			link.timer = link.reloadTimer;
			// Starts the frame at minus cycleLength, so linked chains with different steps begin out
			// of phase.
			link.frame = (short)(-link.cycleLength);
			link.x = parent.x;
			link.y = parent.y;
			link.state = 0;
		} else {
			// Without a definition, the link gets fixed values (health 352, state 100) and only
			// its offset comes from x and y.
			link.health = 352;
			link.reloadTimer = -1;
			link.timer = 0;
			link.frame = 1;
			link.counter = -1;
			link.state = 100;
		}
		link.dx = x;
		link.dy = y;
		link.group = 1;
		registerActor(link);
	}

	// Create a minion sprite linked to a parent at the parent's position
	public static Sprite spawnMinion(Sprite parent) {
		// Returned so that the caller can set health and reload time from its own definition.
		Sprite minion = takeActor(10300);
		linkActor(parent, minion);
		parent.timer++;
		minion.scoreValue = 10;
		minion.x = parent.x;
		minion.y = parent.y;
		minion.dx = 0;
		minion.dy = 0;
		minion.timer = 0;
		minion.imageId = 31;
		minion.width = 16;
		minion.height = 15;
		minion.originX = (short)(minion.width / 2);
		minion.originY = (short)(minion.height / 2);
		minion.solid = false;
		minion.firing = true;
		minion.visible = false;
		minion.flashTimer = 10;
		// The parent releases it with itself, so it is not released off-screen on its own.
		minion.removeOffscreen = false;
		minion.group = 1;
		registerActor(minion);
		return minion;
	}

	// Spawn an explosion only if no explosion is already active
	public static void spawnExplosionIfNone(int x, int y) {
		// Code 106 maps to pool 6, so this checks whether any explosion is alive.
		if (activeCounts[6] < 1) {
			spawnExplosion(x, y);
		}
	}

	// Take a marker sprite from the pool for an event definition
	public static void spawnMarker(short[] def) {
		// Pool 7 sprites are never registered in a slot group. The marker keeps def and is tagged
		// with the next entry index.
		Sprite marker = takeActor(7);
		marker.params = def;
		marker.frame = 0;
		marker.timer = def[3];
		marker.eventId = (short)(GameState.entryIndex + 1);
	}

	// Roll a random drop type, favouring weapons the player has not upgraded, and spawn it at a position
	public static void spawnRandomPickup(int x, int y) {
		int ctr = 0;
		int roll = 100;
		if (GameState.lives == 0) {
			ctr++;
		}
		if (GameState.weaponLevel == 0) {
			ctr++;
			roll -= 5;
		}
		if (GameState.bombs == 0) {
			ctr++;
		}
		// Each empty stock (no spare life, weaponLevel 0, no bombs) raises the lower bound by about
		// 13 (40 * ctr / 3), and weaponLevel 0 lowers the top to 95; rolls below thresholds[0]
		// spawn nothing.
		roll = GameState.randomInRange(40 * ctr / 3, roll);
		int type = -1;
		if (roll >= GameLogic.thresholds[0]) {
			if (roll >= GameLogic.thresholds[4]) {
				type = 501;
			} else if (roll >= GameLogic.thresholds[3]) {
				type = 201;
			} else if (roll >= GameLogic.thresholds[2]) {
				type = 301;
			} else if (roll >= GameLogic.thresholds[1]) {
				type = 101;
			}else
                type = 401;
		}
		// The drop strength follows the level: levels 0–2 pass 1, levels 3–5 pass 2, and so on.
		if (type != -1) {
			spawnAt(type, x, y, currentLevel / 3 + 1);
		}
	}

	// Spawn a drop at a clamped position, replacing types whose upgrade is already maxed with 501
	public static void spawnAt(int type, int x, int y, int spawnType) {
		// Types that would exceed a limit become 501 instead: 401 at weaponLevel 2, 101 at 4 or
		// more lives, 201 at 4 or more bombs, and 301 while spawnGate is set.
		if ((type == 401) && (GameState.weaponLevel == 2)) {
			type = 501;
		}
		if ((type == 101) && (GameState.lives >= 4)) {
			type = 501;
		}
		if ((type == 201) && (GameState.bombs >= 4)) {
			type = 501;
		}
		if ((type == 301) && (GameState.spawnGate)) {
			type = 501;
		}
		Sprite enemy = takeActor(type);
		// The position is clamped to 8 pixels inside the 120x128 field.
		if (x < 8) {
			x = 8;
		} else if (x > 112) {
			x = 112;
		}
		if (y < 8) {
			y = 8;
		} else if (y > 120) {
			y = 120;
		}
		enemy.x = (short)x;
		enemy.y = (short)y;
		enemy.imageId = 14;
		enemy.srcY = 0;
		enemy.width = 15;
		enemy.height = 14;
		enemy.originX = 6;
		enemy.originY = 6;
		enemy.timer = 0;
		enemy.dy = (short)spawnType;
		// The frame comes from the hundreds digit: 101 gives 0, 201 gives 2, and 501 gives 8.
		enemy.frame = (short)((type / 100 - 1) * 2);
		enemy.group = 6;
		registerActor(enemy);
	}

	// Spawn a projectile sprite at a position, aimed at the player unless a direction is given
	public static void spawnBullet(int x, int y, int vx, int vy, int anim) {
		Sprite bullet = takeActor(4);
		bullet.x = (short)x;
		bullet.y = (short)y;
		bullet.frame = (short)anim;
		int norm;
		// A zero vector aims at the player's current position.
		if ((vx == 0) && (vy == 0)) {
			bullet.dirX = (actorPool[3][0].x - bullet.x);
			bullet.dirY = (actorPool[3][0].y - bullet.y);
		} else {
			bullet.dirX = vx;
			bullet.dirY = vy;
		}
		// Normalises by the larger component, so the longer axis gets exactly the scale. For
		// example, a target 30 right and 40 below at level 0 gives norm 40, dirX (2100+20)/40 =
		// 53, dirY (2800+20)/40 = 70, and per-step dx 1, dy 2.
		norm = Math.abs(bullet.dirX);
		if (norm < Math.abs(bullet.dirY)) {
			norm = Math.abs(bullet.dirY);
		}
		int div2 = norm / 2;
		// When the vector stays zero, scaling is skipped and the speed and fixed-point fields are
		// left as they were.
		if (norm > 0) {
			bullet.dirX = (bullet.dirX * (difficultyScale + currentLevel) + div2) / norm;
			bullet.dirY = (bullet.dirY * (difficultyScale + currentLevel) + div2) / norm;
			bullet.dx = (short)(bullet.dirX / 32);
			bullet.dy = (short)(bullet.dirY / 32);
			// The fixed position is kept in 1/32-pixel units, matching dirX and dirY.
			bullet.fixedX = (bullet.x * 32);
			bullet.fixedY = (bullet.y * 32);
			bullet.originX = 2;
			bullet.originY = 2;
		}
		bullet.imageId = 20;
		bullet.srcX = 0;
		bullet.srcY = 0;
		bullet.width = 6;
		bullet.height = 6;
		bullet.group = 9;
		registerActor(bullet);
	}

	// Spawn an explosion at a position if a pool slot is free
	public static void spawnExplosion(int x, int y) {
		// The sound cue is set even when no explosion sprite is free.
		GameState.musicCue = 7;
		Sprite pickup = takeActor(106);
		if (pickup == null) {
			return;
		}
		pickup.lifespan = 6;
		pickup.imageId = 21;
		pickup.parent = null;
		pickup.keepAlive = false;
		pickup.x = (short)x;
		pickup.y = (short)y;
		pickup.frame = -1;
		pickup.srcY = 0;
		// The frame width is the image width divided by lifespan (6).
		pickup.width = (short)(Assets.getImage(pickup.imageId).getWidth() / pickup.lifespan);
		pickup.height = (short)Assets.getImage(pickup.imageId).getHeight();
		pickup.group = 9;
		registerActor(pickup);
	}

	// Attach a child sprite to a parent
	public static void linkActor(Sprite parent, Sprite child) {
		// The children array is not grown. When it is already full, the state is set to 3.
		if (parent.childCount >= parent.children.length) {
			GameState.gameState = 3;
		}
		child.visible = false;
		child.parent = parent;
		parent.children[parent.childCount] = child;
		parent.childCount = (short)(parent.childCount + 1);
	}

	// Read one signed byte from the stream
    private static short readSignedByte(InputStream stream) throws IOException {
        byte[] b = new byte[1];
        stream.read(b);
        // The byte is sign-extended, so 0xF0 reads as -16. Callers mask with 255 to get unsigned
        // values.
        return (short) b[0];
    }

    // Read a little-endian short from the stream
    private static short readShort(InputStream stream) throws IOException {
        byte[] b = new byte[2];
        stream.read(b);
        // Little-endian: the bytes 0x10, 0x02 give 0x0210, which is 528.
        return (short) ((short) ((short) b[0] & 0xFF) | (short) (b[1] << 8));
    }
}
