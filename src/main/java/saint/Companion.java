package saint;

import javax.microedition.lcdui.Graphics;

/**
 * A follower that homes toward a point beside and above the player.
 */
public final class Companion extends Character {

    /**
     * Two horizontal offsets per slot. The even entry is used when the player's facingBits is 1,
     * the odd one otherwise. Twelve entries cover slots 0 to 5, so animType must be 12 to 17.
     */
    private static byte[] sideOffsets = new byte[]{10, 15, 10, 15, 10, 15, 10, 15, 10, 15, 10, 15};

    byte slot = (byte) -1;

    boolean engaged;

    public Companion() {
        visible = false;
        active = false;
        engaged = false;
    }

    final void setAction(byte action) {
        changeAction(action, GameLoader.actionRemaps[animType]);
    }

    final void resetToPlayer(int type, byte unused) {
        animType = (byte) type;
        slot = (byte) (animType - 12);
        setAction((byte) 2);
        // Appears 20 pixels to one side of the player, chosen by the player's facing, and 30
        // pixels above.
        launchFrom(world.player.baseX - (world.player.facingBits == 1 ? 20 : -20), world.player.baseY - 30, 21, animType, 1, 37);
    }

    final boolean isReady() {
        return false;
    }

    /**
     * Each slot has 8 entries and each action 2, so a slot holds up to four actions. When
     * mirrored, the box shifts left by width plus offset.
     */
    public final int[] getBounds(boolean current) {
        int x = current ? positionX : baseX;
        int y = current ? positionY : baseY;
        int offsetX = getFacingBit((byte) 0) == 1 ? (int) GameLoader.mapPairs[dataIndex][((slot << 3) + (action << 1))] : -(GameLoader.frameSizes[dataIndex][((slot << 3) + (action << 1))] + GameLoader.mapPairs[dataIndex][((slot << 3) + (action << 1))]);
        int[] b = new int[4];
        b[0] = x + offsetX;
        b[1] = y - GameLoader.frameSizes[dataIndex][(slot << 3) + (action << 1) + 1];
        b[2] = GameLoader.frameSizes[dataIndex][(slot << 3) + (action << 1)];
        b[3] = GameLoader.frameSizes[dataIndex][(slot << 3) + (action << 1) + 1];
        return b;
    }

    // Only the position and type arguments are used; scene, direction and data are fixed
    final void launchFrom(int x, int y, int sceneId, int type, int direction, int data) {
        baseX = x;
        baseY = y;
        state = 21;
        animType = (byte) type;
        slot = (byte) (animType - 12);
        facingBits = 1;
        visible = true;
        dataIndex = 37;
        active = true;
        engaged = true;
        world.hero.companionActive = true;
        setAction((byte) 2);
    }

    final void nextCommand() {
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void update() {
        int debug = 0;
        try {
            debug = 1;
            // Wraps the frame index before it is read, unlike Sprite2's paint path.
            if (frameIndex >= frames.length) {
                frameIndex = 0;
            }
            frameId = frames[frameIndex];
            debug = 2;
            // Moves by the previous velocity first. The velocity computed below takes effect on
            // the next tick.
            positionX = baseX + velocityX;
            positionY = baseY + velocityY;
            prevX = baseX;
            prevY = baseY;
            debug = 3;
            baseX = positionX;
            baseY = positionY;
            debug = 4;
            if (action != 0) {
                if (action != 1) {
                    facingBits = world.player.facingBits;
                }
                int targetX = world.player.baseX - (world.player.facingBits == 1 ? sideOffsets[slot << 1] : -sideOffsets[(slot << 1) + 1]);
                int targetY = world.player.baseY - 50;
                hitHeight = (short) 10;
                int speed = 0;
                // Outside the 10-wide target box, steers along the angle. Speed is 10 when at
                // least 54 pixels away horizontally or 30 vertically, and 3 otherwise. Action 1
                // always uses 3.
                if (!overlapsRect(GameScreen.makeRect(targetX, targetY, 10, hitHeight), getBounds(true)) && targetY != baseY) {
                    int angle = Renderer.angleIndex(targetX - baseX, targetY - baseY);
                    speed = action != 1 ? (Math.abs(targetX - baseX) >= 54 ? 10 : Math.abs(targetY - baseY) >= 30 ? 10 : 3) : 3;
                    // Direction tables have 40 steps scaled by 64, and +10 is a quarter turn.
                    // Speed 10 times a table value of 64 gives 10 pixels.
                    velocityX = (speed * GameLoader.sceneBytes[angle]) >> 6;
                    velocityY = (speed * GameLoader.sceneBytes[(angle + 10) % 40]) >> 6;
                } else {
                    // Near the target, bobs one pixel per tick between targetY and targetY +
                    // hitHeight.
                    if (velocityY <= 0 && baseY <= targetY) {
                        velocityY = 1;
                        velocityX = 0;
                    }
                    if (velocityY >= 0) {
                        if (baseY >= targetY + hitHeight) {
                            velocityY = -1;
                            velocityX = 0;
                        } else {
                            velocityY = 1;
                            velocityX = 0;
                        }
                    }
                }
            }
            debug = 5;
            nextFrame();
        } catch (Exception ex) {
            // The debug value shows the last step reached before the exception.
            System.out.println("11111111111ex=  " + ex + " debug  =" + debug);
        }
    }

    final void onTimerTick(int tick) {
    }

    public final void updateAi() {
    }

    /** Damage of the player's attack kind: attack (attribute 3) plus that weapon's upgrade bonus. */
    final int damageOf(int kind) {
        return world.player.getStatValue(3) + Hero.bonuses[kind];
    }

    /** Places the pet at (x, y); the other arguments are not used. */
    final void moveTo(int x, int y, int a, int b, int c) {
        baseX = x;
        baseY = y;
    }
}
