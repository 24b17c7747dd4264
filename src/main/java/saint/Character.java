/*
 * Gives animated actors built on Sprite2 multi-part frame drawing, action changes through remap
 * tables, tile and obstacle collision, a 20-slot stat table, key handling and a scripted demo
 * loop. The action, together with state or picId, indexes the GameLoader tables for frames, box
 * sizes and attack boxes. Input handlers read a key and the GameScreen direction flags, set
 * velocities and call the subclass setAction. tryMove, hitsWallAhead, checkSlope and the resolve
 * methods snap positionX and positionY against 16 px tiles and obstacles. Bit 0 of facingBits
 * mirrors drawing, boxes and pushes. updateDemo drives subclasses through nextCommand, isReady and
 * onTimerTick once startDemo has run.
 */
package saint;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Character extends Sprite2 {
    /**
     * Each row is {type id, starting value, max}. resetStats copies row i into attributes[i], so
     * the 20 rows match the 20 gauge slots. For example, row 0 starts at 150 of 150 and row 2
     * starts at 1 of 11.
     */
    static final short[][] statDefaults = {new short[]{0, 150, 150}, new short[]{1, 0, 100}, new short[]{2, 1, 11}, new short[]{3, 8, 50}, new short[]{4, 4, 100}, new short[]{5, 0, 9999}, new short[]{6, 0, 9999}, new short[]{7, 1, 100}, new short[]{8, 0, 4}, new short[]{9, 0, 0}, new short[]{10, 0, 0}, new short[]{11, 0, 0}, new short[]{12, 0, 0}, new short[]{13, 0, 0}, new short[]{14, 0, 0}, new short[]{15, 0, 0}, new short[]{16, 0, 0}, new short[]{17, 0, 0}, new short[]{18, 0, 0}, new short[]{19, 5, 20}};
    private int actorId;
    byte stance;
    /**
     * x,y pairs picked by placeAction's offset argument. The x part is used as is for side 0 and
     * negated for any other side; the y part is always added.
     */
    private static final byte[][] OFFSETS = {new byte[]{-30, -15}, new byte[]{-10, -52}, new byte[]{-40, 0}};
    /**
     * Passed to onTimerTick on each updateDemo; startDemo resets it to -1.
     */
    short scriptStep;
    private byte energy;
    private boolean attackLocked;
    private boolean guardLocked;
    boolean frozen;
    /**
     * Scratch clip rectangle reused for each part in drawFrame. Entry 2 is the clip width, which
     * is used to mirror a part when facing left.
     */
    private short[] frameBox;
    /**
     * Demo wait pair: once waitTimer is nonzero, updateDemo counts it up and clears both values
     * after it passes waitLength.
     */
    short waitTimer;
    short waitLength;
    short[] scriptCommand;
    /**
     * lockX and lockY both -1 mean no camera lock. If either differs, updateDemo shifts the camera
     * by cameraShiftX and cameraShiftY on every update.
     */
    short lockX;
    short lockY;
    /**
     * Bit 0 is the facing side, with 1 meaning toward positive x. setFacing keeps bit 1 and
     * replaces bit 0.
     */
    public byte facingBits;
    /**
     * -1 makes updateDemo return at once; startDemo stores the script number here.
     */
    short demoState;
    /**
     * Any nonzero value makes canAct return false.
     */
    byte actionLock;
    /**
     * Static, so the countdown started in handleInput is shared by every Character instance.
     */
    private static int globalCounter = 0;
    static boolean globalFlag = false;
    boolean inPlay;
    boolean grounded;
    private int imageIndex;
    /**
     * Air attacks used so far. handleInput allows another only while this is below
     * jumpAttackLimit, and nothing in this class resets it.
     */
    protected byte jumpAttackCount;
    /**
     * Set by computeJumpVelocity to twice the number of steps the jump takes.
     */
    private int stepCount;
    private byte jumpAttackLimit;
    private Sprite owner;
    short cooldown = -1;
    /**
     * Twenty gauges indexed by stat type. The array starts with empty slots, so gauges must be
     * stored in it before resetStats or any stat read uses them.
     */
    Gauge[] attributes;
    private int comboCount;
    private boolean hitResolved;
    short cameraShiftX;
    short cameraShiftY;
    /**
     * airTicks and wallTicks start at -1. While in action 1, handleIdleInput counts horizontal
     * moves in airTicks and vertical moves in wallTicks.
     */
    private int airTicks;
    private int wallTicks;
    /**
     * Mover linked both ways by attachHolder and unlinked by releaseHolder; null means none.
     */
    Mover holder = null;
    byte animType;
    byte action;
    short picId;

    /**
     * Loads the next demo command. startDemo calls it at once, and updateDemo calls it whenever
     * isReady returns true.
     */
    abstract void nextCommand();

    abstract boolean isReady();

    /**
     * Receives scriptStep on every updateDemo pass that gets past the demoState check.
     */
    abstract void onTimerTick(int i);

    public abstract void updateAi();

    /**
     * The -1 values mark an unlocked camera and unset tick counters; the attributes slots are left
     * empty here.
     */
    Character() {
        this.lockX = -1;
        this.lockY = -1;
        this.frozen = false;
        this.attributes = new Gauge[20];
        this.frameBox = new short[4];
        this.stepCount = 0;
        this.energy = 20;
        this.jumpAttackCount = 0;
        this.jumpAttackLimit = 3;
        this.attackLocked = false;
        this.guardLocked = false;
        this.hitResolved = false;
        this.wallTicks = -1;
        this.airTicks = -1;
        this.frameIndex = 0;
        this.inPlay = true;
        this.visible = true;
        this.active = true;
    }

    /**
     * Draws the current frame as a list of image parts placed around baseX and baseY in screen
     * space, mirrored when bit 0 of facingBits is clear. For pic 0, animType must be one of the
     * listed cases, or no part table is picked.
     */
    void drawFrame(Graphics g) {
        short[] parts = null;
        // Pic 0 picks its frame table by animType; the pets (12 to 17) share the table of 0.
        if (this.picId == 0) {
            switch (this.animType) {
                case 0:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                    parts = GameLoader.drawActorFrames[this.picId][this.frameId];
                    break;
                case 1:
                    parts = GameLoader.drawActorTiles[this.picId][this.frameId];
                    break;
                case 2:
                    parts = GameLoader.drawActorExtra[this.picId][this.frameId];
                    break;
                case 18:
                    parts = GameLoader.drawActorParts[this.picId][this.frameId];
                    break;
            }
        } else {
            parts = GameLoader.drawActorTable[this.picId][this.frameId];
        }
        // The camera position is subtracted from every part, so world coordinates become screen
        // coordinates.
        int ox = world.cameraX;
        int oy = world.cameraY;
        // Trailing shorts that do not fill a whole group of four are ignored.
        for (int part = 0; part < parts.length / 4; part++) {
            int base = part << 2;
            // Each part is four shorts: a signed image index, a signed 1-based clip number, an x
            // offset and a y offset. The clip number picks four shorts from the box table. For
            // example, a clip number of -3 gives clipBase 8 and reads entries 8 to 11.
            int clipBase = (Math.abs(parts[base + 1]) - 1) << 2;
            for (int j = 0; j < 4; j++) {
                // Pic 0 reads its clip boxes from otherArrayP; every other pic reads them from
                // otherShorts.
                if (this.picId == 0) {
                    this.frameBox[j] = GameLoader.otherArrayP[this.picId][clipBase + j];
                } else {
                    this.frameBox[j] = GameLoader.otherShorts[this.picId][clipBase + j];
                }
            }
            // Facing right adds the x offset. Facing left subtracts it and also the clip width, so
            // the part mirrors around baseX. Example: baseX 100, offset 10 and width 20 give 110
            // to 130 facing right and 70 to 90 facing left.
            if ((this.facingBits & 1) == 1) {
                this.drawX = (this.baseX + parts[base + 2]) - ox;
            } else {
                this.drawX = ((this.baseX - parts[base + 2]) - this.frameBox[2]) - ox;
            }
            this.drawY = (this.baseY + parts[base + 3]) - oy;
            // Only the magnitudes of the first two shorts index tables. Their signs go to
            // signQuadrant, whose result is the pose passed to the renderer.
            byte pose = Sprite2.signQuadrant(parts[base], parts[base + 1]);
            this.imageIndex = Math.abs(parts[base]);
            Image drawImage = world.actImages[this.imageIndex];
            prepareDraw();
            // The image is mirrored together with the placement: plain facing right, flipped
            // facing left, as in Sprite2 and Enemy.
            if ((this.facingBits & 1) == 1) {
                Renderer.draw(g, this.frameBox, this.drawX, this.drawY, pose, drawImage);
            } else {
                Renderer.drawFlippedX(g, this.frameBox, this.drawX, this.drawY, pose, drawImage);
            }
        }
    }

    /**
     * Stores act as the action even if the lookup then fails, and restarts the frame sequence at
     * its first frame. remap maps an action to its row in actionFrames, and -1 keeps the action
     * number. Example: remap[5] of -1 loads row 5, while remap[5] of 9 loads row 9. Any exception
     * is printed, with step showing how far the lookup got, and frames may then be left unchanged.
     */
    final void changeAction(int act, byte[] remap) {
        int mapped = 0;
        int step = 0;
        try {
            this.action = (byte) act;
            step = 1;
            mapped = remap[act];
            if (mapped == -1) {
                mapped = act;
            }
            step = 2;
            this.frames = GameLoader.actionFrames[this.picId][mapped];
            this.frameIndex = 0;
            step = 3;
            this.frameId = this.frames[this.frameIndex];
        } catch (Exception e) {
            System.out.println(" changeFrame = " + e + " trueActionList = " + mapped + " debug = " + step + " ac = " + act + "trueActionList= " + mapped + " pic = " + this.picId);
        }
    }

    /**
     * scriptStep -1 clears the target, and script is truncated to a byte.
     */
    final void startDemo(int script) {
        this.scriptStep = -1;
        this.demoState = (byte) script;
        // The first command is fetched here rather than waiting for updateDemo to see isReady.
        nextCommand();
    }

    /**
     * Only actions 27 and 28 reposition the character before the action changes, and they stop all
     * movement. Example: offset 1 with side 0 and x 200 gives baseX 190 when the wall check hits,
     * and baseY is y - 52 either way.
     */
    final void placeAction(byte act, int offset, int x, int y, int side) {
        switch (act) {
            case 27:
            case 28:
                // The x offset applies only when hitsWallAhead() reports a tile at the leading
                // edge, which also moves positionX. Otherwise baseX follows positionX.
                if (hitsWallAhead()) {
                    this.baseX = x + (side == 0 ? (int) OFFSETS[offset][0] : -OFFSETS[offset][0]);
                } else {
                    this.baseX = this.positionX;
                }
                this.baseY = y + OFFSETS[offset][1];
                this.velocityY = 0;
                this.velocityX = 0;
                break;
            default:
                break;
        }
        // The remap row is chosen by animType.
        changeAction(act, GameLoader.actionRemaps[this.animType]);
    }

    // Places the character on the slope under it; returns 0 when one was found, else -1.
    final int checkSlope() {
        // With no slope data loaded there is no slope, and platformTop is left untouched.
        if (GameLoader.platformBoxes == null) {
            return -1;
        }
        int found = -1;
        // platformTop stays 0 when no slope box contains the position.
        this.platformTop = 0;
        int index = 0;
        // Each box row is {left, top, width, height, direction, table}. Only the first box that
        // contains the position is tested. The loop breaks after it whether or not the character
        // is close enough to stand on it.
        while (index < GameLoader.platformBoxes.length) {
            short left = GameLoader.platformBoxes[index][0];
            short top = GameLoader.platformBoxes[index][1];
            short width = GameLoader.platformBoxes[index][2];
            short height = GameLoader.platformBoxes[index][3];
            short direction = GameLoader.platformBoxes[index][4];
            short table = GameLoader.platformBoxes[index][5];
            if (this.positionX < left || this.positionX > left + width || this.positionY < top || this.positionY > top + height) {
                // Left the slope it stood on: snap to the end it was left by
                if (this.velocityY >= 0 && this.landed && this.platformIndex == index) {
                    if (this.positionX > left + width) {
                        if (direction == 1) {
                            this.positionY = top + height;
                        } else {
                            this.positionY = top;
                        }
                    } else if (this.positionX < left) {
                        if (direction == 1) {
                            this.positionY = top;
                        } else {
                            this.positionY = top + height;
                        }
                    }
                }
                index++;
                continue;
            }
            int rise;
            // A square box is a 45 degree slope, so rise equals the distance into the box. Other
            // shapes look up rise in slopeTables, with the column clamped at 0.
            if (width == height) {
                rise = this.positionX - left;
            } else {
                int column = this.positionX - left <= 0 ? 0 : this.positionX - left;
                rise = GameLoader.slopeTables[table][column];
            }
            // Example: left 100, top 200, width and height 32, direction 0 and positionX 110 give
            // rise 10 and platformTop 222. The surface is higher toward the right.
            this.platformTop = direction == 0 ? top + height - rise : top + rise;
            boolean onSlope = false;
            // Snap tolerance is 5 px above the surface while falling or standing still, and 13 px
            // while moving sideways. Example: platformTop 222 while walking accepts positionY 209
            // and above.
            if (this.velocityY > 0) {
                if (this.positionY >= this.platformTop - 5) {
                    onSlope = true;
                }
            } else if (this.velocityX != 0) {
                if (this.positionY >= this.platformTop - 13) {
                    onSlope = true;
                }
            } else if (this.positionY >= this.platformTop - 5) {
                onSlope = true;
            }
            if (onSlope) {
                found = index;
                // platformIndex records the box, so a later call can snap the character to that
                // box's end when it walks off.
                this.platformIndex = (byte) index;
                this.landed = true;
            }
            break;
        }
        if (found != -1) {
            return 0;
        }
        return -1;
    }

    /**
     * Returns the world-space hit box {x, y, width, height} for the current action and frame. It
     * returns null when the character is frozen, the tables are absent or this frame has no box.
     * drawIds picks a box set for the action and drawBitmaps picks a box per frame index, with -1
     * meaning none.
     */
    final int[] getAttackBox(int stateId) {
        try {
            if (GameLoader.drawIds == null || this.frozen) {
                return null;
            }
            byte boxSet = GameLoader.drawIds[stateId][this.action];
            if (boxSet == -1 || GameLoader.drawBitmaps[stateId][boxSet][this.frameIndex] == -1) {
                return null;
            }
            int[] border = new int[4];
            byte box = GameLoader.drawBitmaps[stateId][boxSet][this.frameIndex];
            border[0] = this.baseX + GameLoader.attackBoxes[stateId][box][0];
            border[1] = this.baseY + GameLoader.attackBoxes[stateId][box][1];
            border[2] = GameLoader.attackBoxes[stateId][box][2];
            border[3] = GameLoader.attackBoxes[stateId][box][3];
            // Facing left mirrors the box around baseX. Example: baseX 100, box x 10 and width 30
            // give x 110 facing right and 60 facing left.
            if ((this.facingBits & 1) == 0) {
                border[0] = (this.baseX - GameLoader.attackBoxes[stateId][box][0]) - border[2];
            }
            return border;
        } catch (Exception e) {
            System.out.println("getActorAttackBorder error  =  " + e + ",type = " + stateId);
            return null;
        }
    }

    /**
     * Same lookup as getAttackBox, but indexed by this.state and without the frozen check. bug
     * records progress and later holds the box index, so the printed value shows either the stage
     * reached or the box.
     */
    final int[] getEnemyAttackBox() {
        byte bug = 0;
        try {
            bug = 1;
            if (GameLoader.drawIds == null) {
                return null;
            }
            bug = 2;
            byte boxSet = GameLoader.drawIds[this.state][this.action];
            bug = 3;
            if (boxSet == -1 || GameLoader.drawBitmaps[this.state][boxSet][this.frameIndex] == -1) {
                return null;
            }
            bug = 4;
            int[] border = new int[4];
            bug = GameLoader.drawBitmaps[this.state][boxSet][this.frameIndex];
            border[0] = this.baseX + GameLoader.attackBoxes[this.state][bug][0];
            border[1] = this.baseY + GameLoader.attackBoxes[this.state][bug][1];
            border[2] = GameLoader.attackBoxes[this.state][bug][2];
            border[3] = GameLoader.attackBoxes[this.state][bug][3];
            if ((this.facingBits & 1) == 0) {
                border[0] = (this.baseX - GameLoader.attackBoxes[this.state][bug][0]) - border[2];
            }
            return border;
        } catch (Exception e) {
            System.out.println("getEnemyAttackBorder error = " + e + " pic = " + this.state + " action = " + ((int) this.action) + " debug - " + bug + "frameCounter  = " + ((int) this.frameIndex) + ",debug " + bug + "pic = " + this.picId);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Box {x, y, width, height} whose bottom edge is at y, read from frameSizes and mapPairs.
     * frameSizes holds width and height at action*2 and action*2+1, and mapPairs holds the x
     * offset. current picks positionX and positionY, otherwise baseX and baseY. Facing left places
     * the box at x - (width + offset). Example: width 20, offset -10 and x 100 give x 90 facing
     * either way, a box centred on x.
     */
    public int[] getBounds(boolean current) {
        int x = current ? this.positionX : this.baseX;
        int y = current ? this.positionY : this.baseY;
        int offsetX = (this.facingBits & 1) == 1 ? GameLoader.mapPairs[this.state][this.action << 1] : -(GameLoader.frameSizes[this.state][this.action << 1] + GameLoader.mapPairs[this.state][this.action << 1]);
        return new int[]{x + offsetX, y - GameLoader.frameSizes[this.state][(this.action << 1) + 1], GameLoader.frameSizes[this.state][this.action << 1], GameLoader.frameSizes[this.state][(this.action << 1) + 1]};
    }

    public final int[] getBounds() {
        return null;
    }

    /**
     * Returns the tile cell, via toCellX and toCellY, of a point on the collision box. pos 0 to 3
     * are the top-left, bottom-left, top-right and bottom-right corners; the right corners use x +
     * width, while the bottom ones subtract 1 from y + height. pos 4 is 16 px above the head, 5
     * the feet, 6 the head and 7 16 px above the feet.
     */
    final int[] getPointOnBox(int pos) {
        int[] bounds;
        // scrollMode 3 measures from the base position; every other mode measures from the current
        // one.
        if (GameScreen.scrollMode == 3) {
            bounds = getBounds(false);
        } else {
            bounds = getBounds(true);
        }
        int x = 0;
        int y = 0;
        switch (pos) {
            case 0:
                x = bounds[0];
                y = bounds[1];
                break;
            case 1:
                x = bounds[0];
                y = (bounds[1] + bounds[3]) - 1;
                break;
            case 2:
                x = bounds[0] + bounds[2];
                y = bounds[1];
                break;
            case 3:
                x = bounds[0] + bounds[2];
                y = (bounds[1] + bounds[3]) - 1;
                break;
            case 4:
                x = this.positionX;
                y = (this.positionY - GameLoader.frameSizes[this.state][(this.action << 1) + 1]) - 16;
                break;
            case 5:
                x = this.positionX;
                y = this.positionY;
                break;
            case 6:
                x = this.positionX;
                y = this.positionY - GameLoader.frameSizes[this.state][(this.action << 1) + 1];
                break;
            case 7:
                x = this.positionX;
                y = this.positionY - 16;
                break;
        }
        return new int[]{GameScreen.toCellX(x), GameScreen.toCellY(y)};
    }

    /**
     * Sweeps the tiles between the base position and the moved position, snaps the moved one
     * against the first blocking tile and returns true on a hit. type 0 is horizontal and is
     * skipped while landed; type 1 is vertical; other types return false.
     */
    final boolean tryMove(int type) {
        if (type == 0) {
            if (this.landed) {
                return false;
            }
            // reach is the distance from the position to the box's leading edge, width plus the x
            // offset, matching getBounds.
            int reach = GameLoader.frameSizes[this.state][this.action << 1] + GameLoader.mapPairs[this.state][this.action << 1];
            // Moving right scans columns from the base edge to the moved edge over the box's rows.
            // A hit at column 7 with reach 10 sets positionX to 112 - 10 = 102, which puts the
            // edge on the tile's left side.
            if (this.velocityX > 0) {
                int top = getPointOnBox(2)[1];
                int bottom = getPointOnBox(3)[1];
                int right = GameScreen.toCellX(this.positionX + reach);
                for (int i = GameScreen.toCellX(this.baseX + reach); i <= right; i++) {
                    for (int j = top; j <= bottom; j++) {
                        int tile = world.tileAttributeAt(i, j);
                        if (isWall(tile, this)) {
                            this.positionX = (i << 4) - reach;
                            return true;
                        }
                    }
                }
                return false;
            }
            if (this.velocityX < 0) {
                int top = getPointOnBox(0)[1];
                int bottom = getPointOnBox(1)[1];
                int left = GameScreen.toCellX(this.positionX - reach);
                for (int x = GameScreen.toCellX(this.baseX - reach); x >= left; x--) {
                    for (int y = top; y <= bottom; y++) {
                        int tile = world.tileAttributeAt(x, y);
                        if (isWall(tile, this)) {
                            // Moving left snaps the edge to the tile's right side: column 7 with
                            // reach 10 gives 128 + 10 = 138.
                            this.positionX = ((x + 1) << 4) + reach;
                            return true;
                        }
                    }
                }
                return false;
            }
        } else if (type == 1) {
            // Falling or still: scans the foot column from the base foot row to one row below the
            // current foot, then puts the feet on top of the first blocking tile, so row 12 gives
            // positionY 192.
            if (this.velocityY >= 0) {
                int[] point = getPointOnBox(5);
                int endRow = point[1] + 1;
                int baseRow = GameScreen.toCellY(this.baseY);
                int column = point[0];
                if (this.velocityY >= 20) {
                    endRow = point[1] + 1;
                }
                for (int row = baseRow; row <= endRow; row++) {
                    int tile = world.tileAttributeAt(column, row);
                    if (blocksVertically(tile, this.velocityY)) {
                        if (this instanceof Hero) {
                            this.positionY = row << 4;
                            return true;
                        }
                        this.positionY = row << 4;
                        return true;
                    }
                }
                return false;
            }
            // Rising: scans the head column upward from one row below the base head row to the
            // current head row, then places the head just under the blocking tile. Row 5 with
            // height 40 gives 96 + 40 = 136.
            int[] point = getPointOnBox(6);
            byte height = GameLoader.frameSizes[this.state][(this.action << 1) + 1];
            int headRow = point[1];
            int baseHeadRow = GameScreen.toCellY(this.baseY - height);
            int column = point[0];
            for (int row = baseHeadRow + 1; row >= headRow; row--) {
                int tile = world.tileAttributeAt(column, row);
                if (blocksVertically(tile, this.velocityY)) {
                    this.positionY = ((row + 1) << 4) + GameLoader.frameSizes[this.state][(this.action << 1) + 1];
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Tile types -1, -2 and 0 count as walls; every other type is passable sideways.
     */
    static boolean isWall(int type, Sprite2 sprite) {
        if (sprite instanceof Enemy) {
            if (type == -1 || type == -2 || type == 0) {
                return true;
            }
            return false;
        }
        if (type == -1 || type == -2 || type == 0) {
            return true;
        }
        return false;
    }

    /**
     * Tests each type 12 world event, spanning x from getPhase() to getPhase() + getCount(),
     * against prevX widened by the box width read by picId. dir 0 is blocked at or past the left
     * end, and dir 1 past the right end. Example: phase 100, count 200 and width 16 block dir 1
     * once prevX exceeds 284. With no events, nothing is blocked.
     */
    private boolean isBlockedBy(byte dir) {
        byte boxWidth = GameLoader.frameSizes[this.picId][this.action << 1];
        if (world.events != null) {
            for (int i = 0; i < world.events.length; i++) {
                if (world.events[i].getType() == 12) {
                    switch (dir) {
                        case 0:
                            if (this.prevX - boxWidth <= world.events[i].getPhase()) {
                                return true;
                            }
                            break;
                        case 1:
                            if (this.prevX + boxWidth > world.events[i].getPhase() + world.events[i].getCount()) {
                                return true;
                            }
                            break;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Each step adds gravity to the speed and the speed to the height covered, until height is
     * reached. The final speed, negated, is the launch velocity, and stepCount counts every step
     * twice. Example: gravity 2 and height 10 give speeds 2, 4, 6 and heights 2, 6, 12, returning
     * -6 with stepCount 6. gravity must be positive when height is above 0, or the loop never
     * ends.
     */
    protected int computeJumpVelocity(int gravity, int height) {
        int covered = 0;
        int speed = 0;
        this.stepCount = 0;
        while (covered < height) {
            speed += gravity;
            covered += speed;
            this.stepCount += 2;
        }
        return -speed;
    }

    /**
     * Gives magnitude the sign of the facing: -5 becomes 5 facing right and stays -5 facing left.
     */
    final int applyFacing(int magnitude) {
        return (this.facingBits & 1) == 1 ? Math.abs(magnitude) : -Math.abs(magnitude);
    }

    /**
     * Checks only the tile column at the box's leading edge, over the box's rows. On a wall it
     * snaps positionX the same way tryMove does and returns true. For other animTypes the velocity
     * must agree with the facing; for animType 18, a leftward move is checked whatever the facing.
     */
    boolean hitsWallAhead() {
        int reach = GameLoader.frameSizes[this.state][this.action << 1] + GameLoader.mapPairs[this.state][this.action << 1];
        if (this.animType == 18) {
            int top = getPointOnBox(2)[1];
            int bottom = getPointOnBox(3)[1];
            int column = getPointOnBox(2)[0];
            // Only this branch updates GameScreen.hitFlag: true on a wall, and false after each
            // open row before one is found.
            if (this.velocityX > 0 && (this.facingBits & 1) == 1) {
                for (int row = top; row <= bottom; row++) {
                    int tile = world.tileAttributeAt(column, row);
                    if (isWall(tile, this)) {
                        this.positionX = (column << 4) - reach;
                        GameScreen.hitFlag = true;
                        return true;
                    }
                    GameScreen.hitFlag = false;
                }
            }
            if (this.velocityX < 0) {
                int leftTop = getPointOnBox(0)[1];
                int leftBottom = getPointOnBox(1)[1];
                int leftColumn = getPointOnBox(0)[0];
                for (int row = leftTop; row <= leftBottom; row++) {
                    int tile = world.tileAttributeAt(leftColumn, row);
                    if (isWall(tile, this)) {
                        this.positionX = ((leftColumn + 1) << 4) + reach;
                        return true;
                    }
                }
                return false;
            }
        } else {
            int top = getPointOnBox(2)[1];
            int bottom = getPointOnBox(3)[1];
            int column = getPointOnBox(2)[0];
            if (this.velocityX > 0 && (this.facingBits & 1) == 1) {
                for (int row = top; row <= bottom; row++) {
                    int tile = world.tileAttributeAt(column, row);
                    if (isWall(tile, this)) {
                        this.positionX = (column << 4) - reach;
                        return true;
                    }
                }
            }
            if (this.velocityX < 0 && (this.facingBits & 1) == 0) {
                int leftTop = getPointOnBox(0)[1];
                int leftBottom = getPointOnBox(1)[1];
                int leftColumn = getPointOnBox(0)[0];
                for (int row = leftTop; row <= leftBottom; row++) {
                    int tile = world.tileAttributeAt(leftColumn, row);
                    if (isWall(tile, this)) {
                        this.positionX = ((leftColumn + 1) << 4) + reach;
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Pushes the character out of an obstacle at x, y that is obstacleWidth wide. With axis 1,
     * baseY within 1 px of y snaps the character left of x and calls setAction(3), but only when
     * positionX is left of x. More than 3 px below y, it snaps left of x only if prevX was not
     * past x. Otherwise, with positionY below y, it lands 1 px below y and returns actions 3 and
     * 15 to 0.
     */
    public final void resolveWallCollision(int x, int y, int obstacleWidth, int axis) {
        int reach = GameLoader.frameSizes[this.state][this.action << 1] + GameLoader.mapPairs[this.state][this.action << 1];
        if (axis == 1) {
            if (this.baseY - 2 < y && this.baseY + 2 > y) {
                if (this.positionX < x) {
                    this.baseX = this.positionX - reach;
                    this.positionX = this.baseX;
                    setAction((byte) 3);
                    return;
                }
                return;
            }
            if (this.baseY - 3 > y) {
                if (this.prevX <= x) {
                    this.baseX = x - reach;
                    this.positionX = this.baseX;
                    this.velocityX = 0;
                    return;
                }
                return;
            }
            if (this.positionY > y) {
                this.baseY = y + 1;
                this.positionY = this.baseY;
                this.velocityY = 0;
                if (this.action == 3 || this.action == 15) {
                    setAction((byte) 0);
                    return;
                }
                return;
            }
            return;
        }
        // A downward move that started at or above y lands 1 px below it. Since baseY then equals
        // y + 1, the side push below cannot follow in the same call.
        if (this.velocityY > 0 && this.baseY <= y) {
            this.baseY = y + 1;
            this.positionY = this.baseY;
            setAction((byte) 0);
        }
        // The previous x picks the side of the push. From the right, the character goes past x +
        // obstacleWidth; from the left, it goes before x.
        if (this.baseY >= y + 2 && this.velocityX != 0) {
            if (this.prevX > x) {
                this.baseX = x + obstacleWidth + reach;
                this.positionX = this.baseX;
                this.velocityX = 0;
            } else {
                this.baseX = x - reach;
                this.positionX = this.baseX;
                this.velocityX = 0;
            }
        }
    }

    /**
     * Reacts only in action 1, with a sideways push around the obstacle's midline, and in actions
     * 3, 4, 11 and 15, with a landing 5 px into the obstacle's top edge. Example: y 100 and
     * obstacleHeight 20 land at baseY 85.
     */
    public final void resolveTopCollision(int x, int y, int obstacleWidth, int obstacleHeight) {
        int reach = GameLoader.frameSizes[this.picId][this.action << 1] + GameLoader.mapPairs[this.picId][this.action << 1];
        switch (this.action) {
            case 1:
                // The obstacle spans obstacleHeight px up from y. Coming from below its midline,
                // y - obstacleHeight/2, counts as a side hit and pushes the character out sideways.
                // Example: y 100 and obstacleHeight 20 give a threshold of 90.
                if (this.prevX > x && this.prevY > y - (obstacleHeight / 2)) {
                    this.baseX = x + obstacleWidth + reach;
                    this.positionX = this.baseX;
                    this.velocityX = 0;
                    return;
                }
                if (this.prevX < x && this.prevY > y - (obstacleHeight / 2)) {
                    this.baseX = (x - reach) - obstacleWidth;
                    this.positionX = this.baseX;
                    this.velocityX = 0;
                    return;
                }
                break;
            case 3:
            case 4:
            case 11:
            case 15:
                this.baseY = (y - obstacleHeight) + 5;
                this.positionY = this.baseY;
                this.velocityY = 0;
                setAction((byte) 0);
                break;
            default:
                break;
        }
    }

    /**
     * speedY is a vertical velocity. Types 5 and -5 stop only movement that is downward or still,
     * so they are passed through when rising. Types -2 and 2 stop both directions.
     */
    public static boolean blocksVertically(int type, int speedY) {
        if (speedY >= 0) {
            if (type == -2 || type == 2 || type == 5 || type == -5) {
                return true;
            }
            return false;
        }
        if (type == -2 || type == 2) {
            return true;
        }
        return false;
    }

    /**
     * Matches resolveTopCollision for action 1. Only actions 3 and 15 land, and they land 4 px
     * higher, so y 100 with obstacleHeight 20 gives 81 rather than 85.
     */
    public final void resolveBottomCollision(int x, int y, int obstacleWidth, int obstacleHeight) {
        int reach = GameLoader.frameSizes[this.picId][this.action << 1] + GameLoader.mapPairs[this.picId][this.action << 1];
        switch (this.action) {
            case 1:
                if (this.prevX > x && this.prevY > y - (obstacleHeight / 2)) {
                    this.baseX = x + obstacleWidth + reach;
                    this.positionX = this.baseX;
                    this.velocityX = 0;
                    return;
                }
                if (this.prevX < x && this.prevY > y - (obstacleHeight / 2)) {
                    this.baseX = (x - reach) - obstacleWidth;
                    this.positionX = this.baseX;
                    this.velocityX = 0;
                    return;
                }
                break;
            case 3:
            case 15:
                // Here the landing is 1 px below the top edge, y - obstacleHeight.
                this.baseY = (y - obstacleHeight) + 1;
                this.positionY = this.baseY;
                this.velocityY = 0;
                setAction((byte) 0);
                break;
            default:
                break;
        }
    }

    public int getActorId() {
        return this.actorId;
    }

    public void setActorId(int slot) {
        this.actorId = slot;
    }

    final byte getFacingBit(byte sideMask) {
        return (byte) (this.facingBits & 1);
    }

    /**
     * Stances 0 and 1 give 0, any other stance gives -1; the argument is not read.
     */
    final byte getStanceOffset(byte unused) {
        switch (this.stance) {
            case 0:
                return 0;
            case 1:
                return 0;
            default:
                return -1;
        }
    }

    public void paint(Graphics g) {
        drawFrame(g);
    }

    /**
     * False during actions 11, 13, 14 and 22, and whenever actionLock is nonzero.
     */
    final boolean canAct() {
        return (this.action == 14 || this.action == 22 || this.action == 13 || this.action == 11 || this.actionLock != 0) ? false : true;
    }

    abstract void setAction(byte act);

    /**
     * mode is not read. side is ORed into bit 0, so it must be 0 or 1. For the hero,
     * world.flipScrollPosition runs on every call, even if the side is unchanged, so every caller
     * in this class checks that the side differs first.
     */
    final void setFacing(byte mode, byte side) {
        this.facingBits &= 2;
        this.facingBits |= side;
        if (equals(world.hero)) {
            world.flipScrollPosition();
        }
    }

    public final void setOwner(Sprite owner) {
        this.owner = owner;
    }

    public final Sprite getOwner() {
        return this.owner;
    }

    /**
     * holder must be non-null. The Mover's target is cleared before the link on this side is
     * dropped.
     */
    final void releaseHolder() {
        this.holder.setTarget((Character) null);
        this.holder = null;
    }

    /**
     * Links both ways: this side first, then the Mover's target.
     */
    final void attachHolder(Mover holder) {
        this.holder = holder;
        holder.setTarget(this);
    }

    final boolean hasOwner() {
        return this.owner != null;
    }

    final boolean hasHolder() {
        return this.holder != null;
    }

    /**
     * Moves only the base position; positionX and positionY are left as they are.
     */
    final void moveBy(int dx, int dy) {
        this.baseX += dx;
        this.baseY += dy;
    }

    /**
     * A missing slot or an out-of-range type prints the error and reads as 0.
     */
    final int getStatValue(int type) {
        try {
            return this.attributes[type].value;
        } catch (Exception e) {
            System.out.println("getProValue error ex = " + e);
            return 0;
        }
    }

    final int getMaxStat(int type) {
        return this.attributes[0].maxValue;
    }

    final void boostStat(int type, int val) {
        this.attributes[0].maxValue += 20;
    }

    /**
     * Types 0 and 2 add through Gauge.add and turn any result of 0 or less into -1. Type 1 returns
     * Gauge.addLimited's result as is. Any exception is printed and returns 0.
     */
    final int changeProperty(int type, int val) {
        try {
            switch (type) {
                case 0:
                    int va = this.attributes[type].add(val);
                    if (va <= 0) {
                        return -1;
                    }
                    return va;
                case 1:
                    return this.attributes[type].addLimited(val);
                case 2:
                    int va2 = this.attributes[type].add(val);
                    if (va2 <= 0) {
                        return -1;
                    }
                    return va2;
                default:
                    for (int i = 3; i < statDefaults.length; i++) {
                        if (this.attributes[i].minValue == type) {
                            return this.attributes[type].addLimited(val);
                        }
                    }
                    return -1;
            }
        } catch (Exception e) {
            System.out.println("changeProperty =  " + e);
            return 0;
        }
    }

    /**
     * The value is cast to short, so it wraps outside -32768 to 32767 instead of clamping.
     */
    final void setStat(int type, int value) {
        this.attributes[type].value = (short) value;
    }

    /**
     * minValue receives each row's first entry, the type id, which the default branch of
     * changeProperty compares against. Each gauge must already be in its slot.
     */
    final void resetStats() {
        for (int i = 0; i < statDefaults.length; i++) {
            Gauge gauge = this.attributes[i];
            short type = statDefaults[i][0];
            short start = statDefaults[i][1];
            short max = statDefaults[i][2];
            gauge.minValue = type;
            gauge.value = start;
            gauge.maxValue = max;
        }
    }

    /**
     * In action 0, any of flags 1, 2, 4 or 8 starts action 1. In action 1, the first set flag,
     * checked in the order 1, 2, 4, 8, picks one axis at speed scrollSpeed + 4, so scrollSpeed 2
     * gives 6 up for flag 1 or 6 left for flag 4. With no flag set, it returns to action 0. key is
     * read only in action 8.
     */
    final void handleIdleInput(int key) {
        switch (this.action) {
            case 0:
                if (GameScreen.isFlagSet(1)) {
                    setAction((byte) 1);
                    return;
                }
                if (GameScreen.isFlagSet(2)) {
                    setAction((byte) 1);
                    return;
                }
                if (GameScreen.isFlagSet(4)) {
                    setAction((byte) 1);
                    return;
                } else {
                    if (GameScreen.isFlagSet(8)) {
                        setAction((byte) 1);
                        return;
                    }
                    return;
                }
            case 1:
                this.wallTicks = -1;
                if (GameScreen.isFlagSet(1)) {
                    this.velocityY = -GameScreen.scrollSpeed - 4;
                    this.wallTicks++;
                    this.airTicks = -1;
                    return;
                }
                if (GameScreen.isFlagSet(2)) {
                    this.velocityY = GameScreen.scrollSpeed + 4;
                    this.wallTicks++;
                    this.airTicks = -1;
                    return;
                }
                if (GameScreen.isFlagSet(4)) {
                    this.velocityX = -GameScreen.scrollSpeed - 4;
                    this.airTicks++;
                    if (this.wallTicks == -1) {
                        this.velocityY = 0;
                        return;
                    }
                    return;
                }
                if (GameScreen.isFlagSet(8)) {
                    this.velocityX = GameScreen.scrollSpeed + 4;
                    this.airTicks++;
                    if (this.wallTicks == -1) {
                        this.velocityY = 0;
                        return;
                    }
                    return;
                }
                setAction((byte) 0);
                return;
            case 8:
                switch (key) {
                    case 16:
                        this.attackLocked = false;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Maps a key code (bit values 1 to 512) and the held direction flags 4 and 8 to the next
     * action, depending on the current action. In several actions the held direction is checked
     * after the key switch, so its setAction call comes last.
     */
    final void handleInput(int key) {
        // Once set to 1, globalCounter advances on each call and returns to 0 on the third: 1
        // becomes 2, then 3, then 0.
        if (globalCounter != 0 && globalCounter++ >= 3) {
            globalCounter = 0;
        }
        switch (this.action) {
            case 0:
                switch (key) {
                    case 1:
                        setAction((byte) 5);
                        break;
                    case 2: {
                        int[] point = getPointOnBox(5);
                        // Down over a tile of type 5 under the feet gives action 3 and starts the
                        // counter; otherwise it gives action 41.
                        if (world.tileAttributeAt(point[0], point[1]) == 5) {
                            setAction((byte) 3);
                            globalCounter = 1;
                            break;
                        }
                        setAction((byte) 41);
                        break;
                    }
                    case 16:
                        // Key 16 gives action 45 when world.tryConsumeItem accepts the current
                        // box, and action 8 otherwise.
                        if (world.tryConsumeItem(getBounds(true))) {
                            setAction((byte) 45);
                            break;
                        }
                        setAction((byte) 8);
                        break;
                    case 32:
                        // The spawn x adds 26 to the hero's base only when the whole facingBits
                        // value is 0.
                        PickupEffect.spawnPickup(world.hero.facingBits == 0 ? world.hero.baseX + 26 : world.hero.baseX, world.hero.baseY + 3, 1, 16, 0, 0, 0, 6);
                        setAction((byte) 49);
                        break;
                    case 64:
                        if ((this.facingBits & 1) == 1) {
                            setFacing((byte) 0, (byte) 0);
                        }
                        setAction((byte) 4);
                        break;
                    case 128:
                        if ((this.facingBits & 1) == 0) {
                            setFacing((byte) 0, (byte) 1);
                        }
                        setAction((byte) 4);
                        break;
                    case 256:
                        // Firing needs a chosen weapon (not -1), ammo for it and a zero
                        // reloadTimer. A shot spends one round and restarts the reload from
                        // reloadTimes.
                        if (Hero.weapon == -1) {
                            return;
                        }
                        if (Hero.ammo[Hero.weapon] > 0 && Hero.weapon != -1 && Hero.reloadTimer == 0) {
                            setAction((byte) 44);
                            Hero.ammo[Hero.weapon]--;
                            if (Hero.weapon != -1) {
                                Hero.reloadTimer = Hero.reloadTimes[Hero.weapon];
                            }
                        }
                        break;
                    case 512:
                        // Key 512 starts action 13 only when gauge 1 is at or above its max.
                        if (this.attributes[1].value >= this.attributes[1].maxValue) {
                            setAction((byte) 13);
                        }
                        break;
                    default:
                        break;
                }
                // A held direction overrides the key's action by calling setAction(1) after it,
                // turning to face that way first.
                if (GameScreen.isFlagSet(4)) {
                    if ((this.facingBits & 1) == 1) {
                        setFacing((byte) 0, (byte) 0);
                    }
                    setAction((byte) 1);
                    return;
                }
                if (GameScreen.isFlagSet(8)) {
                    if ((this.facingBits & 1) == 0) {
                        setFacing((byte) 0, (byte) 1);
                    }
                    setAction((byte) 1);
                    return;
                }
                return;
            case 1:
                if (GameScreen.isFlagSet(4)) {
                    if ((this.facingBits & 1) == 1) {
                        setFacing((byte) 0, (byte) 0);
                    }
                    this.velocityX = -6;
                } else if (GameScreen.isFlagSet(8)) {
                    // In action 1, animType 3 does not walk right; the call returns without
                    // changing speed.
                    if (this.animType == 3) {
                        return;
                    }
                    if ((this.facingBits & 1) == 0) {
                        setFacing((byte) 0, (byte) 1);
                    }
                    this.velocityX = 6;
                } else {
                    setAction((byte) 0);
                }
                // The key is read after the speed, so keys 1, 16, 64 and 128 override the walk or
                // stop just set.
                switch (key) {
                    case 1:
                        setAction((byte) 5);
                        return;
                    case 16:
                        setAction((byte) 8);
                        break;
                    case 64:
                        if ((this.facingBits & 1) == 1) {
                            setFacing((byte) 0, (byte) 0);
                        }
                        setAction((byte) 4);
                        return;
                    case 128:
                        if ((this.facingBits & 1) == 0) {
                            setFacing((byte) 0, (byte) 1);
                        }
                        setAction((byte) 4);
                        return;
                    default:
                        break;
                }
                return;
            case 2:
                switch (key) {
                    case 1: {
                        // Key 1 starts action 40 unless the tile 16 px above the head is type 2 or
                        // -2, which blocks vertically in both directions.
                        int[] point = getPointOnBox(4);
                        if (world.tileAttributeAt(point[0], point[1]) != 2 && world.tileAttributeAt(point[0], point[1]) != -2) {
                            setAction((byte) 40);
                            break;
                        }
                        return;
                    }
                    case 2:
                        // Key 2 gives action 3 only when a holder is attached.
                        if (hasHolder()) {
                            setAction((byte) 3);
                        }
                        break;
                    default:
                        break;
                }
                if (GameScreen.isFlagSet(4)) {
                    if ((this.facingBits & 1) == 1) {
                        setFacing((byte) 0, (byte) 0);
                    }
                    setAction((byte) 7);
                    return;
                }
                if (GameScreen.isFlagSet(8)) {
                    if ((this.facingBits & 1) == 0) {
                        setFacing((byte) 0, (byte) 1);
                    }
                    setAction((byte) 7);
                    return;
                }
                return;
            case 3:
            case 4:
            case 5:
            case 15:
            case 24:
                // Steering still works in these actions, at 6 px. Key 16 starts a jump attack
                // (action 21) while jumpAttackCount is below jumpAttackLimit, which the
                // constructor sets to 3, and counts it.
                if (GameScreen.isFlagSet(4)) {
                    if ((this.facingBits & 1) == 1) {
                        setFacing((byte) 0, (byte) 0);
                    }
                    // Horizontal speed is zero when hitsWallAhead() snapped against a tile at
                    // the leading edge.
                    this.velocityX = hitsWallAhead() ? 0 : -6;
                } else if (GameScreen.isFlagSet(8)) {
                    if ((this.facingBits & 1) == 0) {
                        setFacing((byte) 0, (byte) 1);
                    }
                    this.velocityX = hitsWallAhead() ? 0 : 6;
                }
                switch (key) {
                    case 16:
                        System.out.println(" jump_attack1   jumpAttackCounter = " + ((int) this.jumpAttackCount));
                        if (this.jumpAttackCount >= this.jumpAttackLimit) {
                            return;
                        }
                        setAction((byte) 21);
                        this.jumpAttackCount = (byte) (this.jumpAttackCount + 1);
                        return;
                    default:
                        return;
                }
            case 7:
                switch (key) {
                    case 1: {
                        int[] point = getPointOnBox(4);
                        System.out.println(" MetaPro = " + world.tileAttributeAt(point[0], point[1]));
                        if (world.tileAttributeAt(point[0], point[1]) != 2 && world.tileAttributeAt(point[0], point[1]) != -2) {
                            setAction((byte) 40);
                            break;
                        }
                        return;
                    }
                    default:
                        break;
                }
                if (GameScreen.isFlagSet(4)) {
                    if ((this.facingBits & 1) == 1) {
                        setFacing((byte) 0, (byte) 0);
                    }
                    // Slower 3 px movement; with no direction held, the action returns to 2.
                    this.velocityX = -3;
                    return;
                }
                if (GameScreen.isFlagSet(8)) {
                    if ((this.facingBits & 1) == 0) {
                        setFacing((byte) 0, (byte) 1);
                    }
                    this.velocityX = 3;
                    return;
                }
                setAction((byte) 2);
                return;
            case 8:
                switch (key) {
                    case 16:
                        // Key 16 clears attackLocked in action 8, and guardLocked in action 9
                        // below.
                        this.attackLocked = false;
                        return;
                    default:
                        return;
                }
            case 9:
                switch (key) {
                    case 16:
                        this.guardLocked = false;
                        return;
                    default:
                        return;
                }
            case 12:
                if (GameScreen.isFlagSet(4)) {
                    if ((this.facingBits & 1) == 1) {
                        setFacing((byte) 0, (byte) 0);
                    }
                    // comboCount counts updates with a direction held, capped at 4. It resets when
                    // no direction is held or a jump attack starts. Movement is 5 px, or zero
                    // against a wall.
                    this.comboCount++;
                    if (this.comboCount >= 4) {
                        this.comboCount = 4;
                    }
                    this.velocityX = hitsWallAhead() ? 0 : -5;
                } else if (GameScreen.isFlagSet(8)) {
                    if ((this.facingBits & 1) == 0) {
                        setFacing((byte) 0, (byte) 1);
                    }
                    this.comboCount++;
                    if (this.comboCount >= 4) {
                        this.comboCount = 4;
                    }
                    this.velocityX = hitsWallAhead() ? 0 : 5;
                } else {
                    this.velocityX = 0;
                    this.comboCount = 0;
                }
                switch (key) {
                    case 16:
                        if (this.jumpAttackCount >= this.jumpAttackLimit) {
                            return;
                        }
                        setAction((byte) 21);
                        this.jumpAttackCount = (byte) (this.jumpAttackCount + 1);
                        this.comboCount = 0;
                        return;
                    default:
                        return;
                }
            case 17:
            case 19:
                return;
            case 42:
                // With no horizontal direction held, down gives action 3 and anything else keeps
                // action 42; a horizontal direction switches to 43.
                if (!GameScreen.isFlagSet(4) && !GameScreen.isFlagSet(8)) {
                    if (GameScreen.isFlagSet(2)) {
                        setAction((byte) 3);
                        return;
                    }
                    return;
                }
                setAction((byte) 43);
                return;
            case 43:
                if (GameScreen.isFlagSet(4)) {
                    if ((this.facingBits & 1) == 1) {
                        setFacing((byte) 0, (byte) 0);
                    }
                    // isBlockedBy is given the facing bit, so it checks the side being moved
                    // toward. velocityX is still set after setAction(3).
                    if (isBlockedBy((byte) (this.facingBits & 1))) {
                        setAction((byte) 3);
                    }
                    this.velocityX = -3;
                    return;
                }
                if (GameScreen.isFlagSet(8)) {
                    if ((this.facingBits & 1) == 0) {
                        setFacing((byte) 0, (byte) 1);
                    }
                    if (isBlockedBy((byte) (this.facingBits & 1))) {
                        setAction((byte) 3);
                    }
                    this.velocityX = 3;
                    return;
                }
                // With no direction held, a blocked side gives action 3, and otherwise action 42.
                if (isBlockedBy((byte) (this.facingBits & 1))) {
                    setAction((byte) 3);
                    return;
                } else {
                    setAction((byte) 42);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Runs one demo step: fetches a command when isReady says so, ticks onTimerTick with
     * scriptStep, advances the wait timer and applies any camera lock. bug records the stage
     * reached, so an exception prints where the step stopped.
     */
    final void updateDemo() {
        int bug = 0;
        try {
            bug = 1;
            if (this.demoState == -1) {
                return;
            }
            boolean ready = isReady();
            bug = 2;
            if (ready) {
                bug = 3;
                nextCommand();
            }
            bug = 4;
            onTimerTick(this.scriptStep);
            bug = 5;
            // Once nonzero, waitTimer counts up on each update, and both values reset when it
            // passes waitLength. Example: waitTimer 1 and waitLength 3 reset on the fourth update.
            if (this.waitTimer != 0 && this.waitTimer++ > this.waitLength) {
                this.waitTimer = 0;
                this.waitLength = 0;
            }
            // While locked, the camera is shifted by this character's offsets
            if (this.lockX != -1 || this.lockY != -1) {
                // The camera position before the shift is kept in prevScrollX and prevScrollY. The
                // shift is added on every update, so cameraShiftX 2 moves the camera 20 px over 10
                // updates.
                world.prevScrollX = world.cameraX;
                world.prevScrollY = world.cameraY;
                world.cameraX += this.cameraShiftX;
                world.cameraY += this.cameraShiftY;
            }
        } catch (Exception e) {
            System.out.println(" updateDemo = " + e + " bug = " + bug);
        }
    }
}
