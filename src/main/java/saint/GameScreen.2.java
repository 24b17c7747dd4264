package saint;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable {
    static final byte[] primaryTable;
    static final byte[] secondaryTable;
    private int bodyFrame;
    static byte[] stateFlags;
    private static short barTarget;
    byte[] tileData;
    short cellIds[];
    byte[] drawBytes;
    byte subState;
    private static byte barDone;
    Image[] animFrames;
    Actor[] actors;
    Image[] buttonImages2;
    private boolean introStarted;
    Graphics graphics;
    private int animStep;
    boolean paused2;
    Image[] effectImages;
    private boolean bossAlive;
    private int blinkIndex;
    private int blinkCounter;
    byte demoIndex;
    private int actionTimer;
    private short introLine;
    static String labels[];
    InputState[] inputStates;
    static final byte[] expTable;
    private Enemy[] effects;
    private boolean loaded;
    private boolean dialogDone;
    static boolean[] flags;
    Image gameOverImage;
    Image[] backgrounds;
    Image[] digits;
    Image[] coinImages;
    byte gameState;
    static boolean floatingTextActive;
    Image[] dialogImages;
    Image[] menuImages;
    public Sprite[] events;
    private int attackTimer;
    private int[] mapX;
    private int[] mapY;
    private GameLoader soundPlayer;
    Image[] panelImages;
    Image[] cachedImages;
    private int moveDirection;
    private static int currentLevel;
    Actor cameraTarget;
    public Actor player;
    private static String[] hintLines;
    private int delayTimer;
    public Inventory camera;
    Enemy2[] bullets;
    private short introSavedLength;
    public static byte sceneId = -1;
    private int[] viewRect;
    private int comboValue;
    static boolean autoPlay = false;
    public int cameraX;
    public int cameraY;
    boolean fadeIn;
    byte[] layoutOffsets;
    private static int bossLevel;
    private static int bossStep;
    private static byte[] shakeTable;
    private static byte[] bodyFrames;
    private static String[] optionNames;
    boolean attackPending;
    private int switchHitCount;
    MissionTracker achievements;
    private static String[] menuLabels3;
    private static int itemIndex;
    private byte dialogOffset;
    private static String[] floatingTexts;
    static int floatY;
    static int blinkTick;
    Mover[] dropItems;
    private String dialogText;

    /**
     * Dispatches each active event whose bounds overlap area, by its kind. Every entry of events
     * must be non-null, and player and camera must be set.
     */
    final void triggerEvents(int[] area) {
        if (events != null) {
            for (int i = 0; i < events.length; i++) {
                if (events[i].isActive()) {
                    if (Bullet.overlapsRect(events[i].getBounds(), area)) {
                        switch (events[i].getKind()) {
                            // Any kind not listed only forwards the event's command, and only
                            // while the player's action is unlocked.
                            default:
                                if (player.actionLock == 0) {
                                    camera.setAction(events[i].getCommand());
                                }
                                break;

                            case 14:
                                if (player.attachMode == 1) {
                                    if (player.getOwner() == null) {
                                        player.setOwner(events[i]);
                                    }
                                } else if (player.attachMode == 0) {
                                    // In attach mode 0 the player is attached to the event listed
                                    // before this one, so the first event (i == 0) attaches
                                    // nothing.
                                    if (i > 0) {
                                        player.setOwner(events[i - 1]);
                                    }
                                }

                                if (sceneId == 0) {
                                    player.resolveBottomCollision(events[i].getPhase(), events[i].getLayer(), events[i].getCount(), events[i].getHealth());
                                } else {
                                    player.resolveTopCollision(events[i].getPhase(), events[i].getLayer(), events[i].getCount(), events[i].getHealth());
                                }

                                if (player.actionLock == 0) {
                                    camera.setAction(events[i].getCommand());
                                }
                                break;

                            // Kinds 10 and 13 are switches; checkSwitches handles them.
                            case 10:
                            case 13:
                                break;

                            case 8:
                                // The event must touch the player's own bounds, not just the area.
                                // Flipping it first makes the state change fire only once.
                                if (Bullet.overlapsRect(events[i].getBounds(), player.getBounds(true))) {
                                    if (events[i].getTimer() != -1) {
                                        if (!events[i].isFlipped()) {
                                            events[i].setFlipped(true);
                                            changeState((byte) 14);
                                            break;
                                        }
                                    }
                                }
                                break;

                            case 9:
                                if (player.getOwner() == null) {
                                    player.setOwner(events[i]);
                                }

                                // Walls pass getSpeed where the other collisions pass getHealth.
                                player.resolveWallCollision(events[i].getPhase(), events[i].getLayer(), events[i].getCount(), events[i].getSpeed());
                                break;

                            case 12:
                                if ((camera.actionLock == 0) && (events[i].getType() != 12) && (events[i].getType() != 14)) {
                                    camera.setAction(events[i].getCommand());
                                } else {
                                    if ((!attackPending) && (events[i].getType() == 12)) {

                                        // offsetTable holds two values per animation, and column 1
                                        // + 2 * animation is the second of the pair; animation 3
                                        // reads column 7.
                                        int offsetY = GameLoader.offsetTable[player.typeIndex][1 + (player.animation << 1)];

                                        if (camera.animation == 4) {
                                            camera.landY = (camera.targetY = events[i].getLayer() + offsetY);
                                        } else if ((camera.animation == 5) || (camera.animation == 12)) {
                                            camera.landY = (camera.targetY = events[i].getLayer() + offsetY + 3);
                                        }

                                        // Animation 21 starts the action without moving landY or
                                        // targetY.
                                        if ((camera.animation == 4) || (camera.animation == 5) || (camera.animation == 12) || (camera.animation == 21)) {
                                            camera.setAction((byte) 42);
                                            // While attackPending stays set, this branch does not
                                            // run again.
                                            attackPending = true;
                                        }
                                    } else if (events[i].getType() == 14) {
                                        // Type 14 returns to scene 0.
                                        sceneId = 0;
                                        setMode((byte) 0, (byte) 15);
                                    }
                                }
                                break;

                            case 15:
                                player.setOwner(events[i]);
                                int facing;
                                // A speed of 45 or more picks direction 2 or 3, otherwise 0 or 1,
                                // each chosen by the camera's facing.
                                if (events[i].getSpeed() >= 45) {
                                    facing = camera.getFacing((byte) 0);
                                    if (facing == 0) {
                                        moveDirection = 2;
                                    } else {
                                        moveDirection = 3;
                                    }
                                } else {
                                    facing = camera.getFacing((byte) 0);
                                    if (facing == 1) {
                                        moveDirection = 0;
                                    } else {
                                        moveDirection = 1;
                                    }
                                }

                                int aniSpeed = 0;

                                int offsetY = GameLoader.offsetTable[player.typeIndex][1 + (player.animation << 1)];

                                // The distance into the event is measured from its left edge
                                // (getPhase) for directions 0 and 3, and from its right edge
                                // (getPhase + getCount) for 1 and 2. Directions 0 and 2 add it to
                                // getLayer; 1 and 3 subtract it from getLayer + getHealth. With
                                // phase 100, count 40, health 20 and centerX 110, direction 0
                                // gives layer + 10 and direction 1 gives layer + 20 - 30.
                                switch (moveDirection) {
                                    case 0:
                                        aniSpeed = camera.centerX - events[i].getPhase();
                                        camera.drawY = (camera.targetY = events[i].getLayer() + aniSpeed + offsetY);
                                        break;

                                    case 1:
                                        aniSpeed = events[i].getPhase() + events[i].getCount() - camera.centerX;
                                        camera.drawY = (camera.targetY = events[i].getLayer() + events[i].getHealth() - aniSpeed + offsetY);
                                        break;

                                    case 2:
                                        aniSpeed = events[i].getPhase() + events[i].getCount() - camera.centerX;
                                        camera.drawY = (camera.targetY = events[i].getLayer() + aniSpeed + offsetY);
                                        break;

                                    case 3:
                                        aniSpeed = camera.centerX - events[i].getPhase();
                                        camera.drawY = (camera.targetY = events[i].getLayer() + events[i].getHealth() - aniSpeed + offsetY);
                                        break;
                                }

                                if ((camera.animation == 4) || (camera.animation == 5) || (camera.animation == 12) || (camera.animation == 1)) {
                                    camera.setAction((byte) 48);
                                    // Only direction 0 pushes right; directions 1, 2 and 3 all
                                    // push left.
                                    camera.velocityX = (moveDirection == 0 ? 8 : -8);
                                    attackPending = true;
                                }
                                break;
                        }
                    } else if ((player.getOwner() != null) && (player.getOwner() == events[i])) {
                        player.setOwner(null);
                    }
                }
            }
        }
    }

    /**
     * Returns the first non-null, active sprite overlapping area, or null when there is none or
     * the array is null.
     */
    static Bullet findSprite(int[] area, Bullet[] sprites) {
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                if ((sprites[i] == null) || (!sprites[i].active) || (!Bullet.overlapsRect(area, sprites[i].getBounds()))) {
                    continue;
                }
                return sprites[i];
            }
        }
        return null;
    }

    /**
     * Handles switch events (kinds 10 and 13) hit inside area. A hit counts only when the switch's
     * direction equals the player's element, except direction 3, which takes a held item instead.
     * bug records the last step reached and is printed if an exception ends the scan; the
     * remaining events are then skipped.
     */
    final void checkSwitches(int[] area) {
        int bug = 0;
        try {
            if (events != null) {
                bug = 1;
                for (int i = 0; i < events.length; i++) {
                    bug = 2;
                    if (events[i].isActive()) {
                        bug = 3;
                        if (Bullet.overlapsRect(events[i].getBounds(), area)) {
                            bug = 4;
                            boolean flag = false;
                            if ((events[i].getKind() == 10) || (events[i].getKind() == 13)) {
                                if ((events[i].getDirection() == player.element) && (player.element == 0)) {
                                    // switchHitCount is one field for all switches, so hits on
                                    // different switches add toward the same three.
                                    switchHitCount++;
                                    if (events[i].getSpeed() != 2) {
                                        PickupEffect.spawnPickup(events[i].getPhase(), events[i].getLayer() + events[i].getHealth() / 4, 1, 15, 1, 0, 0, 3);
                                    }
                                    events[i].setSpeed(20);
                                    // every third hit raises the switch level
                                    if (switchHitCount == 3) {
                                        events[i].setDelay(events[i].getScore() + 1);
                                        switchHitCount = 0;
                                    }
                                    // The level is capped at 4.
                                    if (events[i].getScore() >= 4) {
                                        events[i].setDelay(4);
                                    }
                                    flag = true;
                                } else if ((events[i].getDirection() == player.element) && (player.element == 2)) {
                                    events[i].setLocked(true);
                                    flag = true;
                                    if (events[i].getSpeed() != 4) {
                                        PickupEffect.spawnPickup(events[i].getPhase(), events[i].getLayer() + events[i].getHealth() / 2 + 5, 1, 15, 2, 0, 0, 4);
                                    }
                                } else if ((events[i].getDirection() == player.element) && (player.element == 1)) {
                                    // Element 1 raises the level on every hit, not every third.
                                    events[i].setDelay(events[i].getScore() + 1);
                                    if (events[i].getScore() >= 4) {
                                        events[i].setDelay(4);
                                    }
                                    flag = true;
                                    if (events[i].getSpeed() != 7) {
                                        PickupEffect.spawnPickup(events[i].getPhase(), events[i].getLayer() + events[i].getHealth() / 4, 1, 15, 3, 0, 0, 3);
                                    }
                                } else if (events[i].getDirection() == 3) {
                                    // Spends one slot 0 count when any bullet has subType 7, and
                                    // at most one per hit.
                                    for (int j = 0; j < bullets.length; j++) {
                                        if ((bullets[j].subType == 7) && (Enemy2.slotCounts[0] > 0)) {
                                            Enemy2.slotCounts[0]--;
                                            flag = true;
                                            events[i].setLocked(true);
                                            break;
                                        }
                                    }
                                }
                            }
                            bug = 6;
                            if (flag) {
                                events[i].setFlipped(true);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("checkSwitch   ex = " + ex + "  bug= " + bug);
        }
    }

    /**
     * Flips the first active event in area when any of the three slots holds a count. Only slot 0
     * is spent and only slot 0 locks the event, so with just slot 1 or 2 filled the event is
     * flipped but not locked. Returns false when nothing overlaps or an exception is caught.
     */
    final boolean tryConsumeItem(int[] area) {
        try {
            if (events != null) {
                if ((Enemy2.slotCounts[0] > 0) || (Enemy2.slotCounts[1] > 0) || (Enemy2.slotCounts[2] > 0)) {
                    for (int i = 0; i < events.length; i++) {
                        if (events[i].isActive() && Bullet.overlapsRect(events[i].getBounds(), area)) {
                            for (int j = 0; j < bullets.length; j++) {
                                if ((bullets[j].subType == 7) && (Enemy2.slotCounts[0] > 0)) {
                                    Enemy2.slotCounts[0]--;
                                    events[i].setLocked(true);
                                    break;
                                }
                            }
                            events[i].setFlipped(true);
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("checkSwitch   ex = " + ex + "  bug= " + 0);
        }
        return false;
    }

    /**
     * Returns the first non-null, active drop item whose bounds overlap area, or null.
     */
    final Mover findTrigger(int[] area) {
        if (dropItems != null) {
            for (int i = 0; i < dropItems.length; i++) {
                if (dropItems[i] != null) {
                    int[] bounds = dropItems[i].getBounds();
                    if ((bounds != null) && (dropItems[i].active) && Bullet.overlapsBox(bounds[0], bounds[1], bounds[2], bounds[3], area)) {
                        return dropItems[i];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns camera control to the player and hides every Enemy with offsetIndex 3.
     */
    final void resetState() {
        dialogDone = false;
        paused2 = false;
        autoPlay = false;
        cameraTarget = player;
        demoIndex = -1;
        for (int i = 0; i < actors.length; i++) {
            if ((actors[i] instanceof Enemy) && (((Enemy) actors[i]).offsetIndex == 3)) {
                actors[i].active3 = false;
            }
        }
    }

    private void clearImageCache() {
        for (int i = 0; i < cachedImages.length; i++) {
            cachedImages[i] = null;
        }
        // Dropping the references first lets the collector reclaim the image memory.
        System.gc();
    }

    final void resetFlashIndex() {
        comboValue = 0;
    }

    public final void initData() {
        try {
            // Both branches build a fresh Inventory; person info is loaded into it only when
            // bossAlive. A failing load is printed, and the later loads and the label table are
            // skipped.
            if (!bossAlive) {
                camera = new Inventory();
            } else {
                camera = new Inventory();
                GameLoader.loadPersonInfo(camera);
            }
            resetKeyStates();
            soundPlayer.loadDrawActorData();
            soundPlayer.loadDrawData();
            soundPlayer.loadOtherData();
            soundPlayer.loadPersonData();
            labels = GameLoader.readStringTable(GameLoader.resourcePath("string"), 0);
            return;
        } catch (Exception ex) {
            System.out.println("createData error = " + ex);
            return;
        }
    }

    private void drawSprites(Graphics g, Bullet[] sprites) {
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                // Only sprites in animation 15 are drawn here, and entries must be non-null.
                if (sprites[i].active && sprites[i].visible && intersects(sprites[i].getBounds(), viewRect)
                    && sprites[i].animation == 15) {
                    sprites[i].paint(g);
                }
            }
        }
    }

    private void drawActors(Graphics g) {
        int bug = 0;
        try {
            bug = 1;
            for (int i = 0; i < actors.length; i++) {
                bug = 2;
                if ((actors[i] != null) && actors[i].active3 && actors[i].visible) {
                    bug = 3;
                    // Scenes 49 and 59 paint every visible actor without culling against viewRect.
                    if ((sceneId == 49) || (sceneId == 59)) {
                        actors[i].paint(g);
                    } else if ((actors[i] instanceof Enemy)) {
                        // An enemy is drawn when either its body or its hit box is on screen.
                        if (intersects(actors[i].getBounds(false), viewRect)
                            || intersects(((Enemy) actors[i]).getHitBox(), viewRect)) {
                            bug = 4;
                            actors[i].paint(g);
                        }
                    } else if (intersects(actors[i].getBounds(false), viewRect)) {
                        bug = 4;
                        actors[i].paint(g);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("drawAct error  " + ex + " debug = " + bug);
        }
    }

    private void drawStatusPanel(Graphics g) {
        // Centres twice the width of digits[0] on the 320 px screen; a 20 px digit gives (320 -
        // 40) / 2 = 140.
        int itemTextX = (320 - (digits[0].getWidth() << 1)) >> 1;
        g.drawImage(buttonImages2[13], 78, 60, 20);
        g.drawImage(buttonImages2[13], 215, 60, 20);
        Gfx.drawClepImage(g, 90 + attackTimer * 75, 50, Gfx.imageWidth(buttonImages2[4]) / 6, Gfx.imageHeight(buttonImages2[4]), Gfx.getTransform(0, 0), buttonImages2[4]);
        Gfx.drawClepImage(g, 249, 120, Gfx.imageWidth(buttonImages2[9]) / 6, Gfx.imageHeight(buttonImages2[9]), Gfx.getTransform(1, 0), buttonImages2[9]);
        Gfx.resetClip(g);
        int transform = Gfx.getTransform(2, 1);
        for (int i = 0; i < 3; i++) {
            Gfx.drawClepImage(g, itemTextX + 12 + i * 75 + 30, 65, Gfx.imageWidth(buttonImages2[5 + i]) / 4, Gfx.imageHeight(buttonImages2[5 + i]), transform, buttonImages2[5 + i]);
        }
        int[] mathInt = {Inventory.levels[itemIndex], Inventory.bonuses[itemIndex], currentLevel, Inventory.levels[itemIndex] * 5};
        // Rows step 20 px down; index 3 also moves 20 px right and 5 px up. Below level 6 the y
        // values are 110, 130, 150 and 165.
        for (int i = 0; i < mathInt.length; i++) {
            // From level 6 the third value (currentLevel) is not drawn, and the other rows sit 2
            // px lower.
            if (Inventory.levels[itemIndex] >= 6) {
                if (i != 2) {
                    Gfx.drawNumber(g, buttonImages2[8], 176 + i / 3 * 20, 120 - i / 3 * 5 + i * 20 - 8, Gfx.imageWidth(buttonImages2[8]) / 10, Gfx.imageHeight(buttonImages2[8]), mathInt[i], 1);
                }
            } else {
                Gfx.drawNumber(g, buttonImages2[8], 176 + i / 3 * 20, 120 - i / 3 * 5 + i * 20 - 10, Gfx.imageWidth(buttonImages2[8]) / 10, Gfx.imageHeight(buttonImages2[8]), mathInt[i], 1);
            }
        }
        Gfx.resetClip(g);
        g.setColor(43705);
        System.out.println("showRect:" + bossLevel);
        // The bar is bossLevel pixels wide.
        g.fillRect(78, 180, bossLevel, 6);
        // barDone only goes from 0 to 1 here, once bossLevel reaches barTarget while
        // flags[itemIndex] is false.
        if ((barDone == 0) && (bossLevel >= barTarget) && (!flags[itemIndex])) {
            barDone = 1;
        }
    }

    private void drawBottomIcon(Graphics g) {
        if (cachedImages[7] != null) {
            // Anchor 20 is TOP | LEFT, which places the icon 4 px from the right and 5 px from the
            // bottom of the 320 by 240 screen.
            g.drawImage(cachedImages[7], 320 - cachedImages[7].getWidth() - 4, 240 - cachedImages[7].getHeight() - 5, 20);
        }
    }

    private void drawIntroText(Graphics g) {
        if (dialogDone && (introLine != -1)) {
            // Text starts 10 px below the top of gameOverImage when that image sits on the bottom
            // edge.
            int startY = 240 - gameOverImage.getHeight() + 10;
            String msg = dialogText;
            int debug = 0;
            try {
                // typewriter effect: one more character each frame until the page is shown
                if (introStarted) {
                    // Once the page is complete, it is redrawn whole each frame from the saved
                    // count.
                    blinkIndex = introSavedLength + 1;
                } else {
                    // A page holds 44 + 22 * dialogOffset characters (66 for offset 1), but never
                    // goes past the last character index.
                    int count = 44 + dialogOffset * 22;
                    if (count >= msg.length()) {
                        count = msg.length() - 1;
                    }
                    // blinkIndex stops at count + 1, which is at most msg.length(), so substring
                    // stays in range.
                    if (blinkIndex <= count) {
                        blinkIndex += 1;
                    } else {
                        introStarted = true;
                    }
                    introSavedLength = (short) count;
                }
                debug = 1;
                String shown = msg.substring(0, blinkIndex);
                debug = 2;
                drawWrappedText(g, 2, startY, shown, 2, 21);
                return;
            } catch (Exception e) {
                System.out.println("drawIntroduce error = " + e + " debug = " + debug + " count = " + blinkIndex
                    + " legth = " + msg.length() + "beginKey = " + introStarted + "temp_key " + dialogOffset
                    + "saveFontNum = " + introSavedLength);
            }
        }
    }

    private void drawDoor(Graphics g) {
        try {
            // The fill alternates between white and black on each blinkCounter step.
            g.setColor(blinkCounter % 2 == 0 ? 16777215 : 0);
            // The door is at a fixed world position; subtracting the camera gives screen
            // coordinates.
            g.fillRect(208 - cameraX, 367 - cameraY, 80, 128);
            g.drawImage(effectImages[5 + delayTimer], 208 - cameraX, 367 - cameraY, 20);
            return;
        } catch (Exception ex) {
            System.out.println("drawDoorOpen_Close error ex = " + ex);
        }
    }

    private void drawVisibleSprites(Graphics g, Bullet[] sprites) {
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                if ((sprites[i].active) && intersects(sprites[i].getBounds(), makeRect(cameraX - 100, cameraY - 100, 420, 340))) {
                    sprites[i].paint(g);
                }
            }
        }
    }

    private void drawTransition(Graphics g) {
        for (int i = 0; i <= 20; i++) {
            for (int j = 0; j <= 15; j++) {
                // Squares sit on a 16 px grid centred at 8 + 16i and grow with blinkIndex. At
                // blinkIndex 8 each square is 16 by 16, and the 21 by 16 grid covers the whole 320
                // by 240 screen.
                g.fillRect(8 + (i << 4) - blinkIndex, 8 + (j << 4) - blinkIndex, 2 * blinkIndex, 2 * blinkIndex);
            }
        }
    }

    private void drawBackground(Graphics g) {
        if ((layoutOffsets[1] == 1) || (layoutOffsets[1] == 2)) {
            g.setClip(0, 0, 320, 240);
            if (layoutOffsets[1] == 1) {
                // After the last fade colour nothing is drawn for one frame and the fade restarts
                // from the first. resetFlashIndex also restarts it.
                if (comboValue > Gfx.fadeColors.length - 1) {
                    comboValue = 0;
                    return;
                }
                g.setColor(Gfx.fadeColors[comboValue]);
                g.fillRect(0, 0, 320, 240);
                comboValue += 1;
            } else if (layoutOffsets[1] == 2) {
                g.setColor(0);
                g.fillRect(0, 0, 320, 240);
            }
        }
    }

    private void drawOverlay(Graphics g, int mode, int unused) {
        if (mode == 1) {
            // Only mode 1 draws; the third argument is ignored.
            Gfx.drawFade(g, fadeIn, 25);
        }
    }

    private void drawEffects(Graphics g) {
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                if ((effects[i] != null) && effects[i].active3 && effects[i].visible
                    && (intersects(effects[i].getBounds(true), viewRect))) {
                    effects[i].paint(g);
                }
            }
        }
    }

    private void drawStats(Graphics g) {
        g.setClip(0, 0, 320, 240);
        g.setColor(15654726);
        int[] values = {player.stats[7].value, player.stats[5].value, player.stats[0].value,
            player.stats[1].value, player.stats[3].value + Inventory.bonuses[player.element], player.stats[4].value};
        for (int i = 0; i < 6; i++) {
            g.drawString(optionNames[i] + "\uff1a" + values[i], 82, 106 + i * 24 - 40, 20);
        }
        // Five divider images sit 20 px below each of the first five rows; row 0's text is at y 66
        // and its divider at 86.
        for (int i = 0; i < 5; i++) {
            g.drawImage(digits[1], 78, 126 + i * 24 - 40, 20);
        }
    }

    private void drawMobs(Graphics g, PickupEffect[] pickups) {
        if (pickups != null) {
            for (int i = 0; i < pickups.length; i++) {
                // Type 27 pickups are never drawn here.
                if (pickups[i].active && pickups[i].type != 27
                    && intersects(pickups[i].getBounds(), viewRect)) {
                    pickups[i].paint(g);
                }
            }
        }
    }

    private void drawMarker(Graphics g) {
        g.setClip(0, 0, 320, 240);
        int i = 0;
        // Picks the first expTable entry not below sceneId. If sceneId exceeds them all, no image
        // is drawn.
        while (i < expTable.length) {
            if (sceneId > expTable[i]) {
                i++;
                continue;
            }
            if (sceneId == 0) {
                g.drawImage(backgrounds[i + 1], 153, 132, 20);
            } else {
                g.drawImage(backgrounds[i + 1], 93, 101, 20);
            }
            break;
        }
        // Four-frame blink: backgrounds[0] for three frames, then backgrounds[9] shifted 1 px for
        // one. sceneId must be a valid non-negative index into mapX and mapY.
        if (animStep <= 2) {
            g.drawImage(backgrounds[0], mapX[sceneId] + 40, mapY[sceneId] - 40, 20);
            animStep += 1;
        } else if (animStep > 2) {
            g.drawImage(backgrounds[9], mapX[sceneId] + 1 + 40, mapY[sceneId] + 1 - 40, 20);
            animStep = 0;
        }
    }

    private void drawMenu(Graphics g) {
        Gfx.resetClip(g);
        for (int i = 0; i < 6; i++) {
            g.drawImage(digits[3], 75, 89 + i * 19, 20);
        }
        g.setColor(15589446);
        g.fillRect(150, 68, 1, 136);
        g.setColor(4325377);
        g.fillRect(151, 68, 125, 136);
        g.drawImage(digits[2], 268, 196, 20);
        g.setColor(15720008);

        for (int i = 0; i < MissionTracker.missionState.length; i++) {
            g.setColor(15720008);

            if (MissionTracker.missionState[i] == 0) {
                g.drawString(menuLabels3[i], 77, 95 + i * 20 - 24, 20);
            }

            // finished missions are drawn greyed and struck through
            if (MissionTracker.missionState[i] == 1) {
                g.setColor(8550184);
                g.drawString(menuLabels3[i], 77, 95 + i * 20 - 24, 20);
                // The strike line at y 79 + 20i runs 8 px below the row's text top at 71 + 20i.
                g.drawLine(75, 79 + i * 20, 138, 79 + i * 20);
            }
        }

        // Mission descriptions start at index 7 of menuLabels3 and are shown only for an unlocked
        // current mission.
        String[] ss = splitString(menuLabels3[MissionTracker.getCurrentMission() + 7]);
        g.setColor(13041667);
        if (achievements.isUnlocked(MissionTracker.getCurrentMission())) {
            for (int i = 0; i < ss.length; i++) {
                g.drawString(ss[i], 153, 97 + i * 20 - 24, 20);
            }
        }
    }

    private void drawPhaseOverlay(Graphics g, int layer) {
        switch (layer) {
            case 0:
                if (loaded) {
                    Gfx.resetClip(g);
                    // bossStep walks shakeTable for a vertical bob and wraps to 0 after its last
                    // index.
                    if (bossStep++ >= shakeTable.length - 1) {
                        bossStep = 0;
                    }
                    // Frames in coinImages[66] are 29 px wide, so a bodyFrames value of 2 reads
                    // from x 58. The icon sits 15 px left of and 70 px above the player's draw
                    // point.
                    g.drawRegion(coinImages[66], bodyFrames[bodyFrame] * 29, 0, 29, 29, 0, player.drawX - cameraX - 15, player.drawY - cameraY - 70 + shakeTable[bossStep], 20);
                    // bodyFrame cycles through 0 to 3.
                    bodyFrame = bodyFrame > 2 ? 0 : bodyFrame + 1;
                }
                return;

            case 1:
                if (floatingTextActive) {
                    Gfx.resetClip(g);
                    // The text alternates red and white each frame.
                    if ((blinkTick++ % 2) == 0) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(16777215);
                    }
                    g.drawString(floatingTexts[Inventory.textIndex], player.drawX - 30 - cameraX, player.drawY - 40 - floatY - cameraY, 20);
                    // Rising 2 px a frame, the text is drawn 26 times (floatY 0 to 50) before it
                    // clears and resets.
                    if (floatY >= 50) {
                        floatingTextActive = false;
                        blinkTick = 0;
                        floatY = 0;
                    } else {
                        floatY += 2;
                    }
                }
                return;

            case 2:
                // Hints show only in scene 0 with gameState 0 and a non-zero actionTimer. Every
                // hint whose condition holds is drawn in the same box, later ones over earlier.
                if ((sceneId == 0) && (gameState == 0) && (actionTimer != 0)) {
                    if (!achievements.isUnlocked(MissionTracker.getCurrentMission())) {
                        Gfx.resetClip(g);
                        // Anchor 17 is TOP | HCENTER.
                        g.drawImage(dialogImages[1], getWidth() / 2, getHeight() / 2 - 40 - 48, 17);
                        g.setColor(16777215);
                        g.drawString(hintLines[0], getWidth() / 2, getHeight() / 2 + 8 - 40 - 48, 17);
                    }
                    if ((stateFlags[0] == 2) && (stateFlags[1] != 2)) {
                        Gfx.resetClip(g);
                        g.drawImage(dialogImages[1], getWidth() / 2, getHeight() / 2 - 40 - 48, 17);
                        g.setColor(16777215);
                        g.drawString(hintLines[1], getWidth() / 2, getHeight() / 2 + 8 - 40 - 48, 17);
                    }
                    if ((stateFlags[1] == 2) && (stateFlags[2] == 0)) {
                        Gfx.resetClip(g);
                        g.drawImage(dialogImages[1], getWidth() / 2, getHeight() / 2 - 40 - 48, 17);
                        g.setColor(16777215);
                        g.drawString(hintLines[2], getWidth() / 2, getHeight() / 2 + 8 - 40 - 48, 17);
                    }
                }
                break;

            default:
                return;
        }
    }
}
