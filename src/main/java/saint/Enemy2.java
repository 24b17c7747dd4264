/*
 * Drives a collectable sprite that init places in one of two modes and that update moves each tick
 * after bumping the frame counter. Mode 1 bounces in place, pauses for a tick, then travels along
 * a 40-step direction. For animations 2, 3 and 13 it steers toward the player and, on contact,
 * spawns a PickupEffect, changes a player property and deactivates. Mode 2 waits for phase 3, then
 * flies toward a fixed point on screen and deactivates when it reaches a small box near the top
 * right of the view. updatePhase either starts that flight or removes the item.
 */
package saint;

import javax.microedition.lcdui.Graphics;

public final class Enemy2 extends Sprite2 {

    /**
     * Sixteen rows of unequal length, and rows 10 to 13 are empty, so any reader must check a
     * row's length before indexing into it.
     */
    static final short[][] dropTable = new short[][]{{0,50,1,10,11,12,2}, new short[] {6, 1, 11,11,1}, new short[] {5, 10, 15,0,0}, new short[] {8, 1, 12,0,16}, new short[] {9, 100, 12,0,16}, new short[] {10, 100, 12,0,16}, new short[] {11, 100, 12,0,16}, new short[] {12, 1, 12,0,16}, new short[] {13, 1, 12,0,16}, new short[] {14, 1, 12,0,16},
                                                           new short[0],
                                                           new short[0],
                                                           new short[0],
                                                           new short[0],
                                                           new short[] {15, 1, 12,0,16},
                                                           new short[] {16, 1, 11,12,0,16}};
    static int[] slotCounts = new int[3];
    /**
     * Mode passed to init; update acts only for modes 1 and 2.
     */
    private byte kind;
    /**
     * Phase 1 bounces, 2 waits one tick and 3 travels. Mode 2 starts at 1 and stays idle until
     * something sets 3, such as updatePhase for subType 1.
     */
    int phase;
    private int bounceIndex;
    /**
     * Direction index into the 40-step tables. init does not reset it, so the first travel step
     * reuses whatever value it already held.
     */
    private int angle = 0;
    /**
     * A table value of 64 gives speed pixels per tick: 10 * 64 >> 6 = 10.
     */
    private int speed = 10;

    /**
     * Set only in mode 1, to the partner when it is active and to the player otherwise; it marks
     * where the item 2 effect spawns.
     */
    private Character owner;
    /**
     * itemType passes through a byte cast, so values above 127 become negative.
     */
    short subType;

    static {
        // Item descriptions, not used
        String[] drop = new String[]{"一个小血的瓶子", "一个大血的瓶子", "一个加经验的瓶子", "一个加攻击力的瓶子", "一个加攻击力的瓶子"};
    }

    public Enemy2() {
        active = false;
    }

    public final int[] getBounds() {
        return super.getBounds();
    }

    /**
     * Base and position both start at (x, y). state is fixed at 11, the row used in the per-state
     * GameLoader tables. Modes other than 1 and 2 set no velocity.
     */
    final void init(int x, int y, int itemType, int mode) {
        baseX = x;
        positionX = x;
        baseY = y;
        positionY = y;
        animation = (byte) itemType;
        subType = (byte) itemType;
        state = (byte) 11;
        kind = (byte) mode;
        phase = 1;
        switch (mode) {
            case 1:
                bounceIndex = 0;
                velocityY = 0;
                owner = world.partner.active ? world.partner : world.player;
                break;
            case 2:
                // The size comes from the pair at animation*2 in state 11, e.g. animation 3 reads
                // entries 6 and 7.
                width = GameLoader.animationSizes[state][(animation << 1)];
                hitHeight = GameLoader.animationSizes[state][(animation << 1) + 1];
                velocityX = 3;
                velocityY = 5;
                break;
        }
        active = true;
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * subType 1 jumps straight to the travel phase; every other subType deactivates the item at
     * once.
     */
    final void updatePhase() {
        switch (subType) {
            case 1:
                phase = 3;
                return;
            default:
                active = false;
        }
    }

    public final void update() {
        nextFrame();
        switch (kind) {
            case 1:
                // bounceIndex is incremented before use, so one pass adds entries 1 to 18 and then
                // entry 0 as phase 2 begins. That is 19 ticks with a net shift of -17, leaving the
                // item 17 pixels higher.
                byte[] bounce = new byte[]{-1, -2, -3, -2, -1, 1, 2, 3, 2, 1, -1, -2, -3, -2, -1, -2, -3, -2, -1};
                if (phase == 1) {
                    if (bounceIndex < bounce.length - 1) {
                        bounceIndex++;
                    } else {
                        bounceIndex = 0;
                        phase = 2;
                    }
                    baseY = baseY + bounce[bounceIndex];
                    return;
                }
                if (phase == 2) {
                    phase = 3;
                    return;
                }
                if (phase == 3) {
                    // Moves with the angle set on the previous tick and recomputes it below, so
                    // steering lags by one tick.
                    velocityX = (speed * GameLoader.sceneBytes[angle]) >> 6;
                    velocityY = (speed * GameLoader.sceneBytes[(angle + 10) % 40]) >> 6;
                    baseX += velocityX;
                    baseY += velocityY;
                    switch (animation) {
                        // Other animations keep drifting along the current angle and are not
                        // deactivated here.
                        default:
                            return;
                        case 2:
                        case 3:
                        case 13:
                            // Home in on the player and apply the pickup on contact
                            angle = Renderer.angleIndex(world.player.baseX - baseX, world.player.baseY - 20 - baseY);
                            if (overlapsRect(super.getBounds(), world.player.getBounds(true))) {
                                switch (animation) {
                                    case 2:
                                        PickupEffect.spawnPickup(owner.baseX, owner.baseY, 1, 15, 0, 0, 0, 0);
                                        // Item 2 also raises a level-up when the returned value
                                        // is at least attributes[7].value times 500.
                                        if (world.player.changeProperty(5, world.player.attributes[19].value) >= world.player.attributes[7].value * 500) {
                                            GameScreen.levelUpPending = true;
                                            System.out.println("level!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                        }
                                        break;
                                    case 3:
                                        PickupEffect.spawnPickup(world.player.baseX, world.player.baseY, 1, 15, 4, 0, 0, 0);
                                        world.player.changeProperty(1, 1);
                                        break;
                                    case 13:
                                        PickupEffect.spawnPickup(world.player.baseX, world.player.baseY, 1, 15, 5, 0, 0, 0);
                                        world.player.changeProperty(0, 10);
                                        break;
                                }
                                // Deactivating right after the effect stops the pickup from
                                // applying again on the next tick.
                                active = false;
                                return;
                            }
                            return;
                    }
                }
                break;
            case 2:
                if (phase == 3) {
                    // Adding the camera turns the screen point (265, 4) into world coordinates, so
                    // the target moves with the view.
                    int targetX = 265 + world.cameraX;
                    int targetY = 4 + world.cameraY;
                    int targetAngle = Renderer.angleIndex(targetX - baseX, targetY - baseY);
                    // Uses a fixed speed of 12 instead of the speed field.
                    velocityX = (12 * GameLoader.sceneBytes[targetAngle]) >> 6;
                    velocityY = (12 * GameLoader.sceneBytes[(targetAngle + 10) % 40]) >> 6;
                    baseX += velocityX;
                    baseY += velocityY;
                    // The 15-by-15 item box is tested against a 10-by-14 box that sits 2 pixels
                    // below the top of the view and hudWidth to the left of its right edge. With
                    // hudWidth 40, that box starts at screen x 280.
                    if (overlapsRect(new int[]{baseX, baseY, 15, 15}, new int[]{320 - GameScreen.hudWidth + world.cameraX, world.cameraY + 2, 10, 14})) {
                        active = false;
                    }
                    break;
                }
                break;
        }
    }
}
