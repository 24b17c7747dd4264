package saint;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable {
    static final byte[] dataTable;
    private static int cursorX;
    private static int cursorY;
    static final byte[] motionTable;
    static byte[] stateFlags;
    byte[] tileInfo;
    short[] mapCells;
    byte[] tileFrames;
    static byte[] cellFlags;
    byte tilesetColumns;
    private int animTimer;
    private static final int colorCycleLength;
    private int[] itemPositions;
    private byte[][] tileLayers;
    Actor[] actors;
    private static String currentScript;
    byte layerCount;
    Image[] uiImages;
    private boolean dialogDone;
    boolean ready;
    private int waveDelay;
    Image backgroundImage;
    private MapObject[] items;
    private byte gateIndex;
    boolean gameRunning;
    private byte pendingGate;
    private int gameTimer;
    Image[] effectImages;
    private int dialogTimer;
    private int dialogLength;
    boolean startSpawners;
    boolean loadWave;
    private int dialogCharCount;
    byte pendingDemo;
    private short dialogIndex;
    static String[] scripts;
    Projectile[] projectiles;
    Bullet[] bullets;
    short[] eventData;
    private boolean effectsIdle;
    private Spawner[] spawners;
    private short spawnedCount;
    static byte waveIndex;
    private int waveCount;
    private boolean dialogActive;
    static boolean autoScroll;
    static byte scrollMode;
    Image[] coinImages;
    byte gameState;
    Image[] dialogImages;
    static boolean petPending;
    private static int petDelay;
    public static int rewardDelay;
    static boolean rewardPending;
    private Effect[] effects;
    MapObject[] decorations;
    public Trigger[] triggers;
    private int cellHeight;
    private int cellWidth;
    private Image[] frameImages;
    static short lockedTarget = -1;
    static boolean levelUpPending;
    private static int levelUpDelay;
    Projectile[] projectilePool;
    Image tilesetImage;
    short mapWidth;
    private String[] dialogLines;
    Image[] iconImages;
    short mapHeight;
    private String[] helpLines;
    private static int languageId;
    private int lastFrame;
    private byte spawnRow;
    private byte spawnCol;
    private byte dialogWait;
    private byte dialogPage;
    public Actor player;
    Effect[] mapEffects;
    private int activeSpawners;
    static short pendingTarget = -1;
    private byte dialogFace;
    private byte dialogSpeaker;
    public static byte sceneId = -1;
    private int clearTimer;
    private boolean stageCleared;
    public int cameraX;
    public int cameraY;
    static byte stageIndex;
    private static short hudBarX;
    private boolean bonusComplete;
    Image[] mapImages;
    static short bonusTimer;
    private static int bonusType;
    Image[] backgroundImages;
    MissionTracker achievements;
    private byte dialogLine;
    Enemy[] fixedEnemies;
    Enemy[] enemies;
    private boolean isBossActive;
    private int[] pathTable;
    private static final int[] colorTable;
    private int animFrame;
    private String dialogText;
    Image[] sceneImages;

    private void drawSelectScene(Graphics graphics) {
        // b records how far drawing got, so the catch message shows the step that failed.
        byte b = 0;
        try {
            Renderer.resetClip(graphics);
            graphics.setColor(0);
            b = 1;
            graphics.fillRect(0, 0, 320, 240);

            for (int i = 0; i < 3; i++) {
                Renderer.drawFrame(graphics, 0, 0, Renderer.frameWidth(sceneImages[5]), Renderer.frameHeight(sceneImages[5]), i * sceneImages[5].getWidth() - lastFrame, 0, i % 2, sceneImages[5]);
            }

            // The background moves 2 pixels per frame and wraps after two image widths. The three
            // copies sit at i * width - lastFrame.
            if (lastFrame >= sceneImages[5].getWidth() << 1) {
                lastFrame = 0;
            } else {
                lastFrame += 2;
            }
            b = 2;
            Renderer.drawFrame(graphics, 0, 127, sceneImages[6].getWidth() / 7, sceneImages[6].getHeight(), Renderer.frameOffset(0, 4), sceneImages[6]);
            Renderer.drawFrame(graphics, 32, 127, sceneImages[6].getWidth() / 7, sceneImages[6].getHeight(), Renderer.frameOffset(0, 4), sceneImages[6]);
            Renderer.drawFrame(graphics, 256, 127, sceneImages[6].getWidth() / 7, sceneImages[6].getHeight(), Renderer.frameOffset(0, 4), sceneImages[6]);
            Renderer.drawFrame(graphics, 288, 127, sceneImages[6].getWidth() / 7, sceneImages[6].getHeight(), Renderer.frameOffset(1, 4), sceneImages[6]);

            Renderer.resetClip(graphics);
            graphics.drawImage(sceneImages[0], 0, 0, 20);
            Renderer.drawFrame(graphics, 84, 198, sceneImages[7].getWidth() / 4, sceneImages[7].getHeight(), Renderer.frameOffset(2, 1), sceneImages[7]);

            Renderer.resetClip(graphics);

            if (sceneId == 0) {
                graphics.drawRegion(sceneImages[1], 0 + animTimer, 8, 10, 8, 0, cursorX, cursorY, 20);
            }

            // animFrame runs from 0 to 9, so animFrame / 5 gives two 5-frame phases. These pick
            // image 3 or 4 for the cursor and the blink frame of the markers.
            if (animFrame >= 10) {
                animFrame = 0;
            }

            graphics.drawImage(sceneImages[3 + animFrame / 5], cursorX - 4 + (animFrame / 5 == 0 ? 0 : -1), cursorY - 4 + (animFrame / 5 == 0 ? 0 : -1), 20);
            b = 3;
            graphics.setColor(65535);
            for (int j = 1; j < languageId; j++) {
                if (MissionTracker.getState(j - 1) == 0) {
                    // itemPositions holds x, y pairs, with entry j at indices 2j and 2j + 1.
                    // Mission states are offset by one from j. State 0, state 1 and any other
                    // value each get their own icon.
                    graphics.drawRegion(sceneImages[1], 0 + animTimer, 0, 10, 8, 0, itemPositions[(j << 1)], itemPositions[((j << 1) + 1)], 20);
                    if (animFrame / 5 == 0)
                        graphics.drawRegion(sceneImages[2], 0, 0, 9, 20, 0, itemPositions[(j << 1)], itemPositions[((j << 1) + 1)] - 24, 20);
                    else {
                        graphics.drawRegion(sceneImages[2], 9, 0, 9, 20, 0, itemPositions[(j << 1)], itemPositions[((j << 1) + 1)] - 24, 20);
                    }
                } else if (MissionTracker.getState(j - 1) == 1)
                    graphics.drawRegion(sceneImages[1], 0, 8, 10, 8, 0, itemPositions[(j << 1)], itemPositions[((j << 1) + 1)], 20);
                else {
                    graphics.drawRegion(sceneImages[1], 60, 0, 10, 8, 0, itemPositions[(j << 1)], itemPositions[((j << 1) + 1)], 20);
                }
            }

            b = 6;

            // Locked entries show the text at index 8 instead of their own
            String[] lines;
            // Group 0 always shows its own text. Any other group shows entry 8 unless the group is
            // positive and achievement group - 1 is unlocked.
            if (((findKeyGroup(sceneId) <= 0) || (!achievements.isUnlocked(findKeyGroup(sceneId) - 1))) && (findKeyGroup(sceneId) != 0)) {
                b = 7;
                lines = splitString(dialogLines[8]);
                graphics.setColor(0);
                graphics.drawString(helpLines[8], getWidth() / 2 + 1, 10, 17);
                graphics.setColor(14733480);
                graphics.drawString(helpLines[8], getWidth() / 2, 11, 17);
            } else {
                lines = splitString(dialogLines[findKeyGroup(sceneId)]);
                graphics.setColor(0);
                graphics.drawString(helpLines[findKeyGroup(sceneId)], getWidth() / 2 + 1, 10, 17);
                graphics.setColor(14733480);
                graphics.drawString(helpLines[findKeyGroup(sceneId)], getWidth() / 2, 11, 17);
            }

            b = 4;

            // This table is indexed by line count minus one to centre short text: one line moves
            // down 20, two lines move down 10, and three or four lines do not move. splitString
            // must return between one and four lines.
            byte[] lineOffsets = { 20, 10, 0, 0 };

            b = 5;
            for (int k = 0; k < lines.length; k++) {
                graphics.setColor(0);
                // Each line is drawn first in black, one pixel right and down, and then in colour
                // on top, giving a drop shadow.
                graphics.drawString(lines[k], 5, 160 + k * 20 + 1 + lineOffsets[(lines.length - 1)] + 3, 20);
                graphics.setColor(16766335);
                graphics.drawString(lines[k], 4, 160 + k * 20 + lineOffsets[(lines.length - 1)] + 3, 20);
            }

            animFrame += 1;
        }
        catch (Exception e) {
            System.out.println("drawSelectScene errror  " + e + ",debug " + b);
        }
    }

    private void drawReelScene(Graphics graphics)
    {
        // The frame image is drawn once and then again mirrored (transform 2 is
        // Sprite.TRANS_MIRROR). This centres twice its width on the 320-pixel screen.
        int frameX = (320 - (mapImages[1].getWidth() << 1)) / 2;

        graphics.setClip(0, 0, 320, 240);

        int reelsWidth = cellWidth * 3 + 32;
        int maxHeight = 156 - cellHeight - 2;
        int reelsHeight;
        // The reel window is capped so the button row below still fits. With cellHeight 32 it
        // would be 132, but it is cut to 156 - 32 - 2 = 122.
        if ((reelsHeight = cellHeight * 3 + 36) > maxHeight) {
            reelsHeight = maxHeight;
        }
        int boxWidth = reelsWidth + 36 + 32;
        int boxHeight = reelsHeight + 36 + 32;
        int boxX = (320 - boxWidth) / 2;
        int boxY;
        int buttonY = (boxY = (240 - boxHeight - 16 - cellHeight) / 2) + boxHeight + 16;
        int reelsX = boxX + 16 + 18;
        int reelBaseY = 50 - (cellHeight - reelsHeight / 2);

        // Clipping to the reel window hides the neighbour symbols where they pass its top and
        // bottom.
        graphics.setClip(reelsX, 50, reelsWidth, reelsHeight + 20);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(reelsX, 50, reelsWidth, reelsHeight + 20);

        // Each reel shows its current symbol plus the neighbours above and below
        for (int reel = 0; reel < 3; reel++) {
            // Adding half a cell centres the current symbol. The quotient picks the symbol and the
            // remainder is its pixel offset. For example, cellHeight 32 and a path value of 70
            // give scroll 86, symbol 2 and offset 22.
            int scroll = pathTable[reel] + cellHeight / 2;
            int reelX = reelsX + reel * (cellWidth + 16);
            int symbol = scroll / cellHeight % colorCycleLength;
            int symbolY = reelBaseY + scroll % cellHeight;

            graphics.drawImage(frameImages[colorTable[symbol]], reelX, symbolY, 20);

            int nextSymbol = (symbol + 1) % colorTable.length;
            // The following symbol is drawn one cell plus the 18-pixel gap above the current one,
            // and the previous symbol the same distance below.
            int nextY = symbolY - cellHeight - 18;

            graphics.drawImage(frameImages[colorTable[nextSymbol]], reelX, nextY, 20);

            int prevSymbol = (symbol + colorTable.length - 1) % colorTable.length;
            int prevY = symbolY + cellHeight + 18;
            graphics.drawImage(frameImages[colorTable[prevSymbol]], reelX, prevY, 20);
        }

        graphics.setClip(0, 0, 320, 240);
        graphics.drawImage(mapImages[1], frameX, 20, 20);
        graphics.drawRegion(mapImages[1], 0, 0, mapImages[1].getWidth(), mapImages[1].getHeight(), 2, frameX + mapImages[1].getWidth(), 20, 20);

        Renderer.drawFrame(graphics, 144, buttonY, Renderer.frameWidth(mapImages[3]) / 6, Renderer.frameHeight(mapImages[3]), Renderer.frameOffset(1, 0), mapImages[3]);

        for (int reel = 0; reel < 3; reel++) {
            Renderer.drawFrame(graphics, 97 + reel * 44, 97, Renderer.frameWidth(mapImages[2]) / 5, Renderer.frameHeight(mapImages[2]), Renderer.frameOffset(0, 3), mapImages[2]);
        }

        Renderer.drawFrame(graphics, backgroundImages[2], 120, 215, backgroundImages[2].getWidth() / 10, backgroundImages[2].getHeight(), bonusTimer, 1);
        graphics.drawImage(coinImages[75], 123, 20, 20);
        graphics.drawImage(mapImages[7], 161, 27, 20);

        Renderer.drawFrame(graphics, backgroundImages[2], 179, 26, backgroundImages[2].getWidth() / 10, backgroundImages[2].getHeight(), hudBarX, 2);

        if ((isBossActive) && (effectsIdle)) {
            Renderer.resetClip(graphics);

            graphics.drawImage(mapImages[4], 40, 20, 20);
            Renderer.drawFrame(graphics, 0, 0, mapImages[4].getWidth(), mapImages[4].getHeight(), mapImages[4].getWidth() + 40, 20, 1, mapImages[4]);

            Renderer.resetClip(graphics);
            graphics.drawImage(mapImages[6], 40, bonusType * 18 + 55, 20);
            Renderer.drawFrame(graphics, 0, 0, mapImages[6].getWidth(), mapImages[6].getHeight(), mapImages[6].getWidth() + 40, bonusType * 18 + 55, 1, mapImages[6]);

            Renderer.resetClip(graphics);
            graphics.drawImage(mapImages[5], getWidth() / 2, getHeight() / 2 - 5, 3);
        }

        if (bonusComplete) {
            Renderer.resetClip(graphics);

            graphics.drawImage(dialogImages[0], getWidth() / 2, getHeight() / 2, 17);
            graphics.setColor(16777215);
            graphics.drawString("\u4f60\u7684\u6e38\u620f\u7968\u5df2\u7ecf\u7528\u5149\uff01", getWidth() / 2, getHeight() / 2 + 8, 17);
        }
    }

    private static void drawOutlinedText(Graphics graphics, String value, int x, int y, int flags, int color, int outlineColor)
    {
        byte[] offsets = { -1, -1, -1, 0, -1, 1, 0, 1, 1, 1, 1, 0, 1, -1, 0, -1 };
        graphics.setColor(outlineColor);
        // The text is drawn at eight neighbour offsets in the outline colour first. Drawing the
        // plain text last keeps it on top.
        for (int i = 0; i < offsets.length >> 1; i++) {
            graphics.drawString(value, x + offsets[(i << 1)], y + offsets[((i << 1) + 1)], flags);
        }

        graphics.setColor(color);
        graphics.drawString(value, x, y, flags);
    }

    private void drawTile(Graphics graphics, int tile, int x, int y) {
        int frameX = 0;
        int frameY = 0;
        if (tile > 0) {
            // tileFrames holds 1-based frame numbers into a grid of 16-pixel tiles, tilesetColumns
            // wide. With 8 columns, frame 10 is index 9, which is source position (16, 16).
            Renderer.drawFrame(graphics, (tileFrames[tile] - 1) % tilesetColumns << 4, (tileFrames[tile] - 1) / tilesetColumns << 4, 16, 16, x, y, 0, tilesetImage);
            return;
        }
        // Non-positive tile values are drawn with transform 1
        Renderer.drawFrame(graphics, (tileFrames[Math.abs(tile)] - 1) % tilesetColumns << 4, (tileFrames[Math.abs(tile)] - 1) / tilesetColumns << 4, 16, 16, x, y, 1, tilesetImage);
    }

    private void drawMaxLevel(Graphics graphics) {
        graphics.drawImage(dialogImages[0], getWidth() / 2, getHeight() / 2 - 15, 17);
        graphics.setColor(16777215);
        graphics.drawString("\u7ea7\u522b\u5df2\u5347\u6ee1", getWidth() / 2, getHeight() / 2 - 10, 17);
    }

    private void drawLevelUp(Graphics graphics, String name, byte level) {
        graphics.drawImage(dialogImages[0], getWidth() / 2, getHeight() / 2 - 15, 17);
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer().append(name).append("\u5df2\u5347\u81f3").append(level).append("\u7ea7")
                .toString(), getWidth() / 2, getHeight() / 2 - 10, 17);
    }

    final void hitPlayer(int[] area) {
        // Action 26 is set only when the player can be hit and its bounds meet the area.
        if (player.canBeHit() && GameObject.intersects(player.getBounds(true), area)) {
            player.setAction((byte) 26);
        }
    }

    private void updateGameControl() {
        int debug = 0;
        try {
            debug = 1;
            if (triggers != null) {
                for (int i = 0; i < triggers.length; i++) {
                    // Triggers and enemies wake the first time they overlap the visible screen,
                    // and nothing here puts them back to sleep.
                    if (!triggers[i].isTriggered() && rectsOverlap(triggers[i].getBounds(), getScreenRect())) {
                        triggers[i].setTriggered(true);
                    }
                }
            }
            if (enemies != null) {
                for (int i = 0; i < enemies.length; i++) {
                    if (!enemies[i].active && rectsOverlap(enemies[i].getBounds(), getScreenRect())) {
                        enemies[i].active = true;
                    }
                }
            }
            // Inactive enemies in state 11 are recreated after a delay
            if (enemies != null) {
                for (int i = 0; i < enemies.length; i++) {
                    // An inactive enemy in state 11 counts its timer up once per update. Once the
                    // timer passes 35, the enemy is replaced by a fresh Enemy in the same slot.
                    if (!enemies[i].active && enemies[i].state == 11 && enemies[i].timer++ >= 35) {
                        enemies[i] = new Enemy(i, 0);
                    }
                }
            }
            if (fixedEnemies != null) {
                for (int i = 0; i < fixedEnemies.length; i++) {
                    int[] bounds;
                    if (!fixedEnemies[i].active && GameObject.overlaps((bounds = fixedEnemies[i].getBounds())[0], bounds[1], bounds[2], bounds[3], cameraX, cameraY, 320, 240)) {
                        fixedEnemies[i].active = true;
                    }
                }
            }
            debug = 2;
            int spawnDebug = 0;
            try {
                spawnDebug = 1;
                // loadWave fills the spawners from the current wave. startSpawners then activates
                // them and counts each one in spawnedCount. Only non-null spawner slots take part.
                if (loadWave) {
                    short[][][] waves = LevelData.waveData;
                    spawnDebug = 2;
                    System.out.println(new StringBuffer().append("data=  ").append(waves[waveIndex]).toString() == null);
                    short[][] wave = waves[waveIndex];
                    spawnDebug = 20;
                    for (int i = 0; i < wave.length; i++) {
                        if (spawners[i] != null) {
                            spawnDebug = 3;
                            spawners[i].load(wave, i);
                        }
                    }
                    loadWave = false;
                }
                spawnDebug = 4;
                if (LevelData.waveData != null) {
                    if (startSpawners) {
                        short[][] wave = LevelData.waveData[waveIndex];
                        for (int i = 0; i < wave.length; i++) {
                            if (spawners[i] != null) {
                                spawners[i].activate(wave, i);
                                spawnedCount++;
                            }
                        }
                        startSpawners = false;
                    }
                } else {
                    // When the level has no wave data, the spawners are dropped and the count
                    // below stays 0.
                    spawners = null;
                }
                spawnDebug = 5;
                activeSpawners = 0;
                if (spawners != null) {
                    for (int i = 0; i < spawners.length; i++) {
                        if (spawners[i] != null && spawners[i].spawning) {
                            activeSpawners++;
                        }
                    }
                }
                spawnDebug = 6;
                try {
                    // Once every spawner is done, either finish the stage or load the next wave
                    if (spawnedCount > 0) {
                        if (activeSpawners <= 0) {
                            if (waveCount >= LevelData.stageInfo[stageIndex][7]) {
                                waveCount = 0;
                                spawnedCount = 0;
                                Renderer.levelStates[stageIndex] = 2;
                                pendingTarget = -1;
                                lockedTarget = -1;
                                stageCleared = true;
                                clearTimer = 0;
                                // An entry 8 of -1 means clearing the stage raises no event.
                                // Otherwise entries 8 to 10 go to triggerEvent.
                                if (LevelData.stageInfo[stageIndex][8] != -1) {
                                    triggerEvent(LevelData.stageInfo[stageIndex][8], LevelData.stageInfo[stageIndex][9], LevelData.stageInfo[stageIndex][10]);
                                }
                            } else if (waveDelay++ >= 20) {
                                waveCount++;
                                waveDelay = 0;
                                loadWave = true;
                                spawnedCount = 0;
                            }
                        }
                    } else {
                        spawnedCount = 0;
                    }
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("judgeGeneEnemy  errro =  ").append(e).toString());
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("generror=   ").append(e).append("debug  ").append(spawnDebug)
                        .toString());
            }
            debug = 3;
            // A pending gate waits until the player is no longer busy. Gate 100 (index 99) always
            // switches to state 8, and gate 101 (index 100) never does. Other gates switch only
            // when their gateData entry matches. The player is placed at the spawn cell in every
            // case.
            if (pendingGate != -1 && player.busy == 0) {
                byte gate = pendingGate;
                gateIndex = (byte) (gate - 1);
                if (gateIndex != 100) {
                    if (gateIndex == 99) {
                        changeState((byte) 8);
                    } else if (LevelData.gateData[gateIndex][0] == gate) {
                        changeState((byte) 8);
                    }
                }
                placePlayer(spawnCol, spawnRow);
                pendingGate = -1;
            }
            if (pendingDemo != -1 && Renderer.demoFlags[pendingDemo] == 0) {
                System.out.println(" changeGameState<Demo> ");
                changeState((byte) 4);
                pendingDemo = -1;
            }
            // The level-up, pet and reward screens open only from state 0, each after its own
            // delay counter passes 5 or 6 updates.
            if (gameState == 0) {
                if (levelUpPending && levelUpDelay++ >= 5) {
                    changeState((byte) 23);
                    System.out.println("\u5347\u7ea7\u4e86!!!!!!!!!!!!!!!!!!!!!!!!!!");
                }
                if (petPending && petDelay++ >= 6) {
                    changeState((byte) 24);
                    System.out.println("\u83b7\u5f97\u5ba0\u7269!!!!!!!!!!!!!!!!!!!!!!!!!!");
                }
                if (rewardPending && rewardDelay++ >= 5) {
                    changeState((byte) 25);
                }
            }
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("gameControlUpdate error ex = ").append(e).append(" debug = ")
                    .append(debug).toString());
            return;
        }
    }

    final void spawnEffect(int x, int y, byte type) {
        // No effects start in state 16. Type -1 means no effect, and when the pool has no free
        // entry the request is dropped.
        if (gameState == 16) {
            return;
        }
        Effect effect;
        if (type != -1 && (effect = (Effect) findFree(effects)) != null) {
            effect.start(x, y, type, 1);
        }
    }

    /**
     * Returns the first inactive entry, or null when every entry is active. Entries must not be
     * null.
     */
    static GameObject findFree(GameObject[] objects) {
        for (int i = 0; i < objects.length; i++) {
            if (!objects[i].active) {
                return objects[i];
            }
        }
        return null;
    }

    public final int getKeyCode(int keyCode) {
        // Device key codes map to single-bit flags so several keys can be combined. Codes 98 to
        // 121 are ASCII lowercase letters. Of these, t, b, f and h give the same bits as -1, -2,
        // -3 and -4. Unlisted codes give 0.
        switch (keyCode) {
            case -7:
                return 8192;
            case -6:
                return 4096;
            case -5:
            case 103:
                return 16;
            case -4:
                return 8;
            case -3:
                return 4;
            case -2:
                return 2;
            case -1:
                return 1;
            case 98:
                return 2;
            case 102:
                return 4;
            case 104:
                return 8;
            case 106:
                return 2048;
            case 109:
                return 32;
            case 110:
                return 512;
            case 114:
                return 64;
            case 116:
                return 1;
            case 117:
                return 1024;
            case 118:
                return 256;
            case 121:
                return 128;
            default:
                return 0;
        }
    }

    /**
     * Integer division truncates toward zero, so a negative coordinate is moved one cell further
     * left. For example, -5 gives 0 - 1 = -1 instead of 0.
     */
    public static int toCellX(int x) {
        if (x < 0) {
            return x / 16 - 1;
        }
        return x / 16;
    }

    /**
     * Same rule as toCellX for the vertical axis, so -5 gives -1.
     */
    public static int toCellY(int y) {
        if (y < 0) {
            return y / 16 - 1;
        }
        return y / 16;
    }

    /**
     * Anything outside the map reads as attribute 0.
     */
    public final int tileAttributeAt(int col, int row) {
        if (col >= 0 && col < mapWidth && row >= 0 && row < mapHeight) {
            short cell = mapCells[row * mapWidth + col];
            // tileInfo holds two bytes per tile and the attribute is the second one. The sign of
            // the cell is ignored, so cells 3 and -3 both read index (3 - 1) * 2 + 1 = 5. The cell
            // is expected to be non-zero.
            return tileInfo[(Math.abs(cell) - 1 << 1) + 1];
        }
        return 0;
    }

    static int[] makeRect(int x, int y, int width, int height) {
        return new int[]{x, y, width, height};
    }

    public final int[] getScreenRect() {
        return new int[]{cameraX, cameraY, 320, 240};
    }

    public final int[] getViewRect() {
        // This is the screen rect grown by 100 pixels on every side: 320 + 200 = 520 wide and 240
        // + 200 = 440 high.
        return new int[]{cameraX - 100, cameraY - 100, 520, 440};
    }

    private void abortToTitle(byte reason) {
        // Only states 4, 5, 8 and 9 fall back to state 0. Any other state is left unchanged.
        switch (gameState) {
            case 4:
            case 5:
            case 8:
            case 9:
                gameRunning = false;
                changeState((byte) 0);
                player.stateTimer = 0;
                gameTimer = 0;
                resetState();
                break;
            default:
                break;
        }
    }

    /**
     * MIDP calls hideNotify when the canvas leaves the display, so the game pauses whenever it is
     * hidden.
     */
    public final void hideNotify() {
        pauseGame();
    }

    public static boolean rectsOverlap(int[] first, int[] second) {
        if (first != null && second != null) {
            // Rects are {x, y, width, height}. The comparisons are strict, so rects that only
            // share an edge do not overlap. A null rect never overlaps.
            if (first[0] < second[0] + second[2] && first[0] + first[2] > second[0] && first[1] < second[1] + second[3] && first[1] + first[3] > second[1]) {
                return true;
            }
            return false;
        }
        return false;
    }

    final void deactivateProjectiles() {
        for (int i = 0; i < projectiles.length; i++) {
            projectiles[i].active = false;
        }
    }

    /**
     * Both pools are filled in place, so the arrays must already have their sizes.
     */
    private void createProjectiles() {
        for (int i = 0; i < projectilePool.length; i++) {
            projectilePool[i] = new Projectile();
        }
        for (int i = 0; i < projectiles.length; i++) {
            projectiles[i] = new Projectile();
        }
    }

    private static void resetStageStates() {
        // Every stage state goes back to -1. Clearing a stage later sets its entry to 2.
        for (int i = 0; i < Renderer.levelStates.length; i++) {
            Renderer.levelStates[i] = -1;
        }
    }

    // The first two characters of a script encode two ids ('a' = 0), the rest is the text
    final void startDialog(int index) {
        // The script must have at least two characters; a script starting with "bc" gives speaker
        // 1 and face 2. All pager state is reset so the dialog starts from its first page.
        dialogIndex = (short) index;
        currentScript = scripts[index];
        dialogSpeaker = (byte) (currentScript.charAt(0) - 97);
        dialogFace = (byte) (currentScript.charAt(1) - 97);
        dialogText = currentScript.substring(2);
        dialogActive = true;
        dialogPage = 0;
        dialogDone = false;
        dialogCharCount = 0;
        dialogLength = 0;
        dialogLine = 0;
        dialogTimer = 0;
        dialogWait = 0;
    }

    private void createBullets() {
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new Bullet();
        }
    }

    final void resetScroll() {
        // Only scene 3 resets the camera and turns auto scroll off.
        if (sceneId == 3) {
            cameraX = 0;
            scrollMode = 2;
            autoScroll = false;
        }
    }

    /**
     * Each array matches the length of its level data, or is null when the level has none. Map
     * effects start at once with a last argument of 2, whereas spawnEffect passes 1.
     */
    private void createMapObjects() {
        if (LevelData.decorationData != null) {
            decorations = new MapObject[LevelData.decorationData.length];
            for (int i = 0; i < decorations.length; i++) {
                decorations[i] = new MapObject(i, 2);
            }
        } else {
            decorations = null;
        }
        if (LevelData.itemData != null) {
            items = new MapObject[LevelData.itemData.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = new MapObject(i, 3);
            }
        } else {
            items = null;
        }
        if (LevelData.effectData != null) {
            mapEffects = new Effect[LevelData.effectData.length];
            for (int i = 0; i < mapEffects.length; i++) {
                mapEffects[i] = new Effect();
                mapEffects[i].start(LevelData.effectData[i][0], LevelData.effectData[i][1], LevelData.effectData[i][2], 2);
            }
            return;
        }
        mapEffects = null;
    }
}
