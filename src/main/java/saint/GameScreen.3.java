package saint;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game canvas: draws the gameplay, map, status, loading and caption screens.
public final class GameScreen extends Canvas implements Runnable {
    static final byte[] constBytes;
    static final byte[] dataTable;
    static byte[] stateFlags;
    static short lastKey = -1;
    private int frameCount;
    byte[] tileData;
    short[] cellIds;
    byte[] animData;
    private static byte barDone;
    private byte[][] gridData;
    public static byte sceneId = -1;
    byte gameState;
    byte pendingState;
    boolean active;
    boolean soundOn;
    static boolean paused;
    boolean paused2;
    byte menuState;
    Graphics graphics;
    private int animStep;
    Character[] actors;
    Enemy2[] bullets;
    public int cameraX;
    public int cameraY;
    Character cameraTarget;
    private int[] mapX;
    private int[] mapY;
    Image backgroundImage;
    private Spawner[] decorations;
    Image[] spriteImages;
    public Character player;
    private int blinkCounter;
    Mover[] dropItems;
    private int blinkIndex;
    private short textY = 240;
    private int bonusCount;
    private int bossHp;
    private int bonusTimer2;
    private int actionTimer;
    private int blinkTick2;
    private int attackTimer;
    Bullet[] sprites;
    PickupEffect[] actors2;
    private Enemy2[] bullets2;
    public Sprite[] events;
    private GameLoader soundPlayer;
    Image[] effectImages;
    private int nextSave;
    Image[] buttonImages;
    Companion buffer;
    Image[] backgrounds2;
    private byte loadTextIndex;
    Image[] iconBank;
    private int fadeOffset;
    Image[] menuImages;
    Image[] backgrounds;
    Image[] digits;
    private static int barWidth;
    Image[] barImages;
    private static int currentLevel;
    private static short barTarget;
    private int[] viewRect;
    Image[] cachedImages;
    public Npc[] npcs;
    private static String[] captions;
    Image[] coinImages;
    Bullet[] enemies;
    Image[] backgroundImages;
    Mover[] doors;
    private static String[] equipNames;
    byte[] layoutOffsets;
    private static byte[] flyPattern;
    private static byte[] firePattern;
    static String[] messages;
    static final byte[] expTable;
    private static short[][] effectTable;
    private static short[] spriteRects;
    private static Font font;
    private static final byte[] blinkPattern;
    static boolean[] flags;

    // Renders the current gameplay frame, drawing every live
    // actor and effect for the active level to the screen.
    private void drawGaming(Graphics graphics) {
        // step records how far the frame got, so the catch at the end can print where drawing
        // stopped. Any exception skips every later layer for this frame only.
        int step = 0;
        try {
            // Layers are painted back to front in this order, so moving a call changes what covers
            // what on screen.
            step = 2000;
            viewRect = getViewRect();
            step = 2001;
            renderScreen(graphics);
            step = 20022;
            Graphics gfx = graphics;
            GameScreen screen = this;
            // This test is the same as sceneId == 0. bonusCount is shared with the prop and
            // fly-fire animations below, so each of them also moves it.
            if (sceneId != 3 && sceneId == 0) {
                // Wraps before the last index, so the pattern index stays in
                // 0..firePattern.length-1.
                if (screen.bonusCount >= firePattern.length - 1) {
                    screen.bonusCount = 0;
                } else {
                    ++screen.bonusCount;
                }
                byte pattern = firePattern[screen.bonusCount];
                short[] entries = effectTable[pattern];
                int count = 0;
                // effectTable rows hold groups of four shorts: image kind, signed 1-based rect
                // number, dx, dy. A trailing partial group is ignored.
                for (int e = 0; e < entries.length >> 2; e++) {
                    int base = e << 2;
                    short kind = entries[base];
                    // The sign of the rect number goes to transformFor for orientation, and its
                    // absolute value minus one picks four spriteRects values. For example, -3
                    // gives rect 2, which reads spriteRects[8..11].
                    int rect = Math.abs(entries[base + 1]) - 1;
                    short dx = entries[base + 2];
                    short dy = entries[base + 3];
                    byte orient = Renderer.transformFor(entries[base], entries[base + 1]);
                    // The offsets are relative to the fixed point (120, 224), not to the camera.
                    Renderer.drawClip(gfx, spriteRects[rect << 2], spriteRects[(rect << 2) + 1], spriteRects[(rect << 2) + 2], spriteRects[(rect << 2) + 3], dx + 120, dy + 224, orient, screen.coinImages[kind]);
                }
            }

            if (sceneId < 11 && Renderer.propPositions[sceneId] != null) {
                ++screen.bonusCount;
                // bossHp advances once every four frames (bonusCount 1, 2, 3, 4 then reset) and
                // cycles 0..2 as the frame of the three-frame strip in coinImages[27].
                if (screen.bonusCount > 3) {
                    ++screen.bossHp;
                    screen.bonusCount = 0;
                    if (screen.bossHp >= 3) {
                        screen.bossHp = 0;
                    }
                }
                // propPositions holds x,y pairs. Each prop is culled against the view with a 32x48
                // box.
                for (int spot = 0; spot < Renderer.propPositions[sceneId].length >> 1; ++spot) {
                    if (Sprite2.overlapsRect(new int[]{Renderer.propPositions[sceneId][spot << 1], Renderer.propPositions[sceneId][(spot << 1) + 1], 32, 48}, screen.getViewRect())) {
                        // Adding spot puts neighbouring props out of phase with each other.
                        Renderer.drawFrame(gfx, Renderer.propPositions[sceneId][spot << 1] - screen.cameraX, Renderer.propPositions[sceneId][(spot << 1) + 1] - screen.cameraY, screen.coinImages[27].getWidth() / 3, screen.coinImages[27].getHeight(), (screen.bossHp + spot) % 3, screen.coinImages[27]);
                    }
                }
            }

            step = 1;
            Spawner[] spawners = decorations;
            Graphics gfx2 = graphics;
            GameScreen screen2 = this;
            if (spawners != null) {
                for (int d = 0; d < spawners.length; d++) {
                    // Spawner types 7, 9 and 10 are left out of this pass.
                    if (spawners[d].alive && spawners[d].visible && rectsOverlap(spawners[d].getBounds(), screen2.viewRect) && spawners[d].type != 9 && spawners[d].type != 7 && spawners[d].type != 10) {
                        spawners[d].paint(gfx2);
                    }
                }
            }
            step = 2;
            drawBullets(graphics, bullets);
            int layerA = 3;
            step = 333;
            drawMovers(graphics, doors);
            step = 3334;
            drawMovers(graphics, dropItems);
            int layerB = 4;
            int layerC = 5;
            step = 6;
            drawNpcs(graphics, npcs);
            step = 116;
            Graphics gfx3 = graphics;
            GameScreen screen3 = this;
            if (events != null) {
                try {
                    for (int s = 0; s < screen3.events.length; ++s) {
                        // A failure in one event aborts the rest of the events but not the frame,
                        // because of the inner catch.
                        if (!screen3.events[s].isActive() || !rectsOverlap(screen3.events[s].getHitBox(), screen3.getViewRect())) continue;
                        screen3.events[s].paint(gfx3);
                    }
                }
                catch (Exception e) {
                    System.out.println(" ex = " + e + " bug = " + -1 + "  harmCut.length = " + screen3.events.length);
                }
            }
            step = 126;
            drawSpawners(graphics, decorations);
            step = 136;
            Graphics gfx4 = graphics;
            GameScreen screen4 = this;
            int flyStep = 0;
            try {
                if (sceneId == 3) {
                    flyStep = 1061;
                    // Same wrap rule as the fire pattern. flyPattern values select a frame from
                    // the strips in coinImages[38] and [39].
                    if (screen4.bonusCount >= flyPattern.length - 1) {
                        screen4.bonusCount = 0;
                    } else {
                        ++screen4.bonusCount;
                        flyStep = 1062;
                    }
                    Renderer.resetStyle(gfx4);
                    flyStep = 1063;
                    Renderer.drawFrame(gfx4, 0, 0 - screen4.cameraY + 10, 320, 48, flyPattern[screen4.bonusCount], screen4.coinImages[38]);
                    flyStep = 1064;
                    // Image 39 is a strip of three frames stacked vertically, hence height / 3.
                    Renderer.drawFrame(gfx4, 0, 208 - screen4.cameraY + 134, 320, screen4.coinImages[39].getHeight() / 3, flyPattern[screen4.bonusCount], screen4.coinImages[39]);
                }
            }
            catch (Exception e) {
                System.out.println("drawFlyFire-debug:" + flyStep);
            }
            step = 8;
            drawBackground(graphics);
            drawOverlay(graphics, layoutOffsets[0], 25);
            drawSprites(graphics, actors2);
            step = 11;
            drawEffects(graphics);
            step = 12;
            drawActors(graphics);
            Graphics gfx5 = graphics;
            GameScreen screen5 = this;
            if (buffer.visible) {
                screen5.buffer.paint(gfx5);
            }
            drawPhaseOverlay(graphics, 0);
            drawPhaseOverlay(graphics, 1);
            step = 13;
            drawVisibleSprites(graphics, sprites);
            step = 14;
            drawEnemies(graphics, enemies);
            step = 15;
            drawBullets(graphics, bullets2);
            int layerD = 16;
            step = 9;
            drawMobs(graphics, actors2);
            drawHud(graphics);
            step = 17;
            Graphics gfx6 = graphics;
            GameScreen screen6 = this;
            fade: {
                // Only in states 8 and 9, black bars close in from the top and bottom, each
                // fadeOffset tall.
                if (gameState != 8) {
                    if (screen6.gameState != 9) break fade;
                }
                gfx6.setClip(0, 0, 320, 240);
                gfx6.setColor(0);
                gfx6.fillRect(0, 0, 320, screen6.fadeOffset);
                gfx6.fillRect(0, 240 - screen6.fadeOffset, 320, screen6.fadeOffset);
                if (screen6.paused2) {
                    if (screen6.fadeOffset == 0) {
                        screen6.resetLevel((byte)0);
                        break fade;
                    }
                    // While paused2, the bars shrink by 8 per frame; from 32 they reach 0 exactly
                    // (32, 24, 16, 8, 0) and then resetLevel runs.
                    screen6.fadeOffset -= 8;
                }
                // Otherwise the bars grow by 4 per frame and stop at 32.
                if (screen6.fadeOffset != 0x20 && !screen6.paused2) {
                    screen6.fadeOffset += 4;
                }
            }
            int layerE = 18;
            int layerF = 19;
            int layerG = 20;
            int layerH = 21;
            step = 22;
            Renderer.applyStyle(graphics, 2);
            step = 23;
            Graphics gfx7 = graphics;
            GameScreen screen7 = this;
            demo: {
                try {
                    if (sceneId == 1) break demo;
                    // In scene 3 the bottom bar is twice the top bar's height, each edged with a
                    // one-pixel red line.
                    if (sceneId == 3) {
                        if (screen7.gameState != 4) break demo;
                        gfx7.setClip(0, 0, 320, 240);
                        gfx7.setColor(0);
                        gfx7.fillRect(0, 0, 320, screen7.actionTimer);
                        gfx7.fillRect(0, 240 - (screen7.actionTimer << 1), 320, screen7.actionTimer << 1);
                        gfx7.setColor(0xFF0000);
                        gfx7.fillRect(0, 240 - (screen7.actionTimer << 1), 320, 1);
                        gfx7.fillRect(0, screen7.actionTimer, 320, 1);
                        if (screen7.paused2) {
                            if (screen7.actionTimer == 0) {
                                screen7.resetLevel((byte)0);
                                break demo;
                            }
                            screen7.actionTimer -= 10;
                        }
                        // The bars grow by 6 up to 30 (0, 6, 12, 18, 24, 30). While paused2 they
                        // shrink by 10 from 30 to 0 (30, 20, 10, 0), and at 0 resetLevel runs.
                        if (screen7.actionTimer == 0x1E || screen7.paused2) break demo;
                        screen7.actionTimer += 6;
                        break demo;
                    }
                    if (screen7.gameState != 4 && screen7.gameState != 5) break demo;
                    gfx7.setColor(16777215);
                    gfx7.setClip(0, 0, 320, 240);
                    // Flashes white only on the last frame of the player's current action.
                    if (isPauseState() && screen7.player.cooldown == GameLoader.personSprites[screen7.player.actionId].length - 1) {
                        byte[] pulse = new byte[]{1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0};
                        if (screen7.player.extraData[0] == 100 && screen7.player.hitTimer <= 20) {
                            // bonusTimer2 clamps at index 15, whose value is 0, so the flash ends
                            // with the screen unlit and does not repeat until bonusTimer2 is
                            // lowered.
                            if (screen7.bonusTimer2 < pulse.length - 1) {
                                ++screen7.bonusTimer2;
                            } else {
                                screen7.bonusTimer2 = pulse.length - 1;
                            }
                            if (pulse[screen7.bonusTimer2] == 1) {
                                gfx7.fillRect(0, 0, 320, 240);
                            }
                        }
                    }
                    gfx7.setColor(0);
                    gfx7.fillRect(0, 0, 320, screen7.actionTimer);
                    // In other scenes the bottom bar is always 16 pixels taller than the top bar.
                    gfx7.fillRect(0, 240 - screen7.actionTimer - 16, 320, screen7.actionTimer + 16);
                    gfx7.setColor(0xFF0000);
                    gfx7.fillRect(0, screen7.actionTimer, 320, 1);
                    gfx7.fillRect(0, 240 - screen7.actionTimer - 16, 320, 1);
                    if (screen7.paused2) {
                        if (screen7.actionTimer == 0) {
                            screen7.resetLevel((byte)0);
                            break demo;
                        }
                        screen7.actionTimer -= 10;
                    }
                    if (screen7.actionTimer == 0x1E || screen7.paused2) break demo;
                    screen7.actionTimer += 6;
                }
                catch (Exception e) {
                    System.out.println("drawDemoEffect error =  " + e + "debug = " + 0);
                }
            }
            step = 231;
            drawIntroText(graphics);
            step = 232;
            Renderer.drawPopups(graphics);
            step = 24;
            drawOverlay(graphics, layoutOffsets[3], 25);
            int layerI = 25;
            step = 27;
            Graphics gfx8 = graphics;
            GameScreen screen8 = this;
            if (cameraTarget.extraData != null && (screen8.cameraTarget.extraData[0] == 104 || screen8.cameraTarget.extraData[0] == 105)) {
                // Shows a mode indicator only for extraData[0] values 104 and 105; true is passed
                // for 104.
                Renderer.drawModeIndicator(gfx8, screen8.cameraTarget.extraData[0] == 104, 25);
            }
            drawPhaseOverlay(graphics, 2);
        }
        catch (Exception e) {
            System.out.println("drawGaming error" + e + " debug =  " + step);
        }
    }

    // Draws the map screen with the area reached so far and a
    // blinking marker on the current scene.
    private void drawMap(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        // digits[0] is drawn once and then mirrored (transform 2) to its right, giving a symmetric
        // panel twice its width centred on 320x240.
        graphics.drawImage(digits[0], (320 - (digits[0].getWidth() << 1)) / 2, (240 - digits[0].getHeight()) / 2, 0x14);
        graphics.drawRegion(digits[0], 0, 0, digits[0].getWidth(), digits[0].getHeight(), 2, (320 - (digits[0].getWidth() << 1)) / 2 + digits[0].getWidth(), (240 - digits[0].getHeight()) / 2, 0x14);
        graphics.setColor(0xEDE046);
        graphics.drawString("\u5730\u56fe", 160, 36, 17);
        int index = 0;
        // Finds the first expTable entry not below sceneId and shows backgrounds[index + 1]. If no
        // entry qualifies, no area image is drawn.
        while (index < GameScreen.expTable.length) {
            if (GameScreen.sceneId > GameScreen.expTable[index]) {
                ++index;
                continue;
            }
            if (GameScreen.sceneId == 0) {
                graphics.drawImage(backgrounds[index + 1], 153, 127, 20);
                break;
            }
            graphics.drawImage(backgrounds[index + 1], 93, 96, 20);
            break;
        }
        // The marker shows backgrounds[0] for three frames (animStep 0..2), then backgrounds[9]
        // one pixel right for one frame.
        if (animStep <= 2) {
            graphics.drawImage(backgrounds[0], mapX[sceneId] + 40, mapY[sceneId] - 45, 20);
            ++animStep;
        } else if (animStep > 2) {
            graphics.drawImage(backgrounds[9], mapX[sceneId] + 41, mapY[sceneId] + 1 - 45, 20);
            animStep = 0;
        }
    }

    private void drawSprites(Graphics graphics2, PickupEffect[] drops) {
        if (drops != null) {
            for (int i = 0; i < drops.length; i++) {
                // Only pickups of kind 27 are painted here.
                if (drops[i].alive && drops[i].kind == 27 && rectsOverlap(drops[i].getBounds(), viewRect)) {
                    drops[i].paint(graphics2);
                }
            }
        }
    }

    private void drawStatus(Graphics graphics) {
        drawHeader(graphics, equipNames);
        // Subtraction binds tighter than the shift, so this is (320 - 2 * width) / 2.
        int originX = 320 - (digits[0].getWidth() << 1) >> 1;
        int tint = Renderer.cycleFrame(2, 2);
        Renderer.drawFrame(graphics, originX + 113, 65, Renderer.imageWidth(menuImages[14]) / 5, Renderer.imageHeight(menuImages[14]), tint, menuImages[14]);
        // Rows sit 20 pixels apart from y = 110. The fourth value moves 20 right and 5 up; for
        // example index 3 lands at (190, 165).
        int[] values = new int[]{Hero.levels[0], Hero.experience[0], currentLevel, Hero.levels[0] << 1};
        for (int index = 0; index < values.length; ++index) {
            if (Hero.levels[0] >= 6) {
                // From level 6 the currentLevel row is skipped, leaving a gap rather than moving
                // later rows up.
                if (index == 2) continue;
                Renderer.drawNumber(graphics, menuImages[8], 170 + index / 3 * 20, 120 - index / 3 * 5 + index * 20 - 10, Renderer.imageWidth(menuImages[8]) / 10, Renderer.imageHeight(menuImages[8]), values[index], 1);
                continue;
            }
            Renderer.drawNumber(graphics, menuImages[8], 170 + index / 3 * 20, 120 - index / 3 * 5 + index * 20 - 10, Renderer.imageWidth(menuImages[8]) / 10, Renderer.imageHeight(menuImages[8]), values[index], 1);
        }
        Renderer.resetStyle(graphics);
        graphics.setColor(0xAAB9);
        graphics.fillRect(78, 180, barWidth, 6);
        // barDone latches at 1, so loadArmor runs only once after the bar reaches barTarget, and
        // only while flags[3] is false.
        if (barDone == 0 && barWidth >= barTarget && !GameScreen.flags[3]) {
            soundPlayer.loadArmor(Hero.levels[0] - 2);
            barDone = 1;
        }
    }

    // Draws the common title/header block shared by menu
    // screens, with arrows when there is more than one entry.
    private void drawHeader(Graphics graphics, String[] lines) {
        int width = digits[0].getWidth();
        int height = digits[0].getHeight();
        // Same centring as the map panel, shifted 15 pixels right.
        int left = (320 - (width << 1) >> 1) + 15;
        int right = (320 - (width << 1) >> 1) + width + 15;
        graphics.drawImage(digits[0], left, 20, 20);
        graphics.drawRegion(digits[0], 0, 0, width, height, 2, right, 20, 20);
        graphics.drawImage(menuImages[0], left + 22, 60, 20);
        int centerX = (320 - backgroundImages[4].getWidth() >> 1) - 6 + 70;
        int bottomY = 60 + menuImages[0].getHeight() + 6 - 40;
        graphics.drawImage(backgroundImages[4], centerX, bottomY, 20);
        // backgroundImages[2] is a strip of ten equal glyphs, hence width / 10.
        Renderer.drawNumber(graphics, backgroundImages[2], centerX + backgroundImages[4].getWidth() + 10, bottomY + 2, backgroundImages[2].getWidth() / 10, backgroundImages[2].getHeight(), player.attributes[6].value, 2);
        Renderer.resetStyle(graphics);
        // attackTimer must be a valid index into lines.
        String text = lines[attackTimer];
        int textX = 320 - font.stringWidth(text) >> 1;
        String text2 = lines[attackTimer];
        int stringWidth = font.stringWidth(text2);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(lines[attackTimer], textX + 15, 27, 20);
        // Arrows appear only when there is more than one entry to step through.
        if (lines.length > 1) {
            Renderer.drawArrow(graphics, textX + 2, 38, 2, 0xEEDF46);
            Renderer.drawArrow(graphics, textX + stringWidth + 25, 38, 3, 0xEEDF46);
        }
    }

    private void drawMenu2(Graphics graphics) {
        // The test runs before the post-increment, so once textY is at most 220, blinkCounter
        // stops at 56.
        if (textY <= 220 && blinkCounter++ >= 56) {
            blinkCounter = 56;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 240);
        Renderer.applyStyle(graphics, 2);
        Renderer.resetStyle(graphics);
        graphics.setColor(0xFFFFFF);
        for (int i = 0; i < GameLoader.itemNamesY.length; ++i) {
            graphics.drawString(GameLoader.itemNamesY[i], getWidth() / 2, i * 20 + textY, 17);
        }
        // Black bands cover everything above 80 and below 160, so the scrolling lines show only in
        // the window between the two red lines.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 80);
        graphics.setColor(0);
        graphics.fillRect(0, 160, 320, 80);
        graphics.setColor(0xFF0000);
        graphics.fillRect(0, 159, 320, 1);
        graphics.fillRect(0, 80, 320, 1);
        graphics.setColor(0xFFFFFF);
        if (blinkIndex < blinkPattern.length - 1) {
            ++blinkIndex;
        } else {
            blinkIndex = 0;
        }
        if (blinkPattern[blinkIndex] == 1) {
            String label = GameLoader.labels[25];
            String label2 = GameLoader.labels[25];
            graphics.drawString(label, 320 - font.stringWidth(label2) - 10, 217, 20);
        }
    }

    private void drawCaption(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.drawImage(cachedImages[0], 0, 0, 20);
        int colorValue = 65382;
        String text = captions[attackTimer];
        int textColor = colorValue;
        int zero = 0;
        int anchor = 17;
        int baseY = 205;
        int baseX = 160;
        String caption = text;
        Graphics gfx = graphics;
        graphics.setColor(0);
        // The black copies at one- and two-pixel offsets form a shadow and outline, so the
        // coloured text drawn last stays readable over the image.
        gfx.drawString(caption, 161, 206, 17);
        gfx.drawString(caption, 162, 206, 17);
        gfx.drawString(caption, 161, 207, 17);
        byte[] offsets = new byte[]{-1, 0, 1, 0, 0, -1, 0, 1};
        for (int k = 1; k < 4; ++k) {
            gfx.drawString(caption, 160 + offsets[k] + 1, 205 + offsets[k + 1] + 1, 17);
        }
        for (int k2 = 0; k2 < offsets.length / 2; ++k2) {
            gfx.setColor(0);
            gfx.drawString(caption, 160 + offsets[k2 << 1], 205 + offsets[(k2 << 1) + 1], 17);
        }
        gfx.setColor(textColor);
        gfx.drawString(caption, 160, 205, 17);
        int blink;
        // shift goes 0, 1, 2, 0, moving the two arrows apart and back.
        if (blinkTick2 <= 2) {
            blink = blinkTick2;
            blinkTick2 = blink + 1;
        } else {
            blink = 0;
            blinkTick2 = 0;
        }
        int shift = blink;
        graphics.drawImage(cachedImages[3], shift + 163 + 40, 210, 17);
        Renderer.drawClip(graphics, 0, 0, 10, 12, 73 - shift + 40, 210, 1, cachedImages[3]);
        graphics.setClip(0, 0, 320, 240);
    }

    private void drawLoading(Graphics graphics) {
        int step = 0;
        try {
            step = 1;
            graphics.drawImage(backgrounds2[0], 0, 0, 20);
            step = 2;
            graphics.drawImage(iconBank[0], getWidth() / 2 - 50, getHeight() / 2 + 30, 3);
            step = 4;
            Renderer.resetStyle(graphics);
            graphics.drawImage(backgrounds2[3], 320 - backgrounds2[3].getWidth(), 0, 20);
            step = 3;
            Renderer.resetStyle(graphics);
            graphics.setColor(0xFFFFFF);
            // The bar is complete at image width minus 16. When it gets there it is clamped, and
            // frameCount is set to 64 when menuState is 1, otherwise 10.
            if (blinkCounter >= backgrounds2[2].getWidth() - 16) {
                blinkCounter = backgrounds2[2].getWidth() - 16;
                frameCount = menuState == 1 ? 64 : 10;
            } else if (!paused) {
                // The bar advances 2 per frame until it is within 80 of full, then 2 only every
                // tenth frame. While paused it advances 10 per frame instead.
                if (blinkCounter >= backgrounds2[2].getWidth() - 80) {
                    if (nextSave++ % 10 == 0) {
                        blinkCounter += 2;
                    }
                } else {
                    blinkCounter += 2;
                }
            } else {
                blinkCounter += 10;
            }
            graphics.setColor(0xFFFF00);
            String[] lines = splitString(GameLoader.itemNames[loadTextIndex]);
            for (int i = 0; i < lines.length; ++i) {
                graphics.drawString(lines[i], getWidth() / 2 + 40, 30 + i * 20, 17);
            }
            // Rows 0..10 of backgrounds2[2] are the frame. The fill comes from rows 12..16 and is
            // clipped to blinkCounter pixels wide.
            Renderer.drawClip(graphics, 0, 0, backgrounds2[2].getWidth(), 11, (320 - backgrounds2[2].getWidth()) / 2, 220, 0, backgrounds2[2]);
            Renderer.drawClip(graphics, 0, 12, blinkCounter, 5, (320 - backgrounds2[2].getWidth()) / 2 + 8, 224, 0, backgrounds2[2]);
        }
        catch (Exception e) {
            System.out.println("drawLoading  error =  " + e + ",debug " + step);
        }
    }
}
