package saint;

/**
 * Stage object whose behaviour depends on the type passed to the
 * constructor: a plain zone (2), an animated object (3), a switch (4)
 * and simple animated objects (5, 6).
 */
public final class Spawner extends Sprite2 {

    // ---- fields ----
    private Sprite2 target;           // the sprite currently on the switch

    private byte objectType;                // the type passed to the constructor
    short damage;           // zone value read from element 4 of the data
    private byte gate;         // switch parameter
    private byte eventId;          // switch parameter
    private byte eventType;          // switch parameter
    private byte variant;           // index into delays
    private int spawnDelay;        // frames to wait before moving again
    private int speedX;         // x speed after the wait
    private int driftY;                 // y step after the wait
    private short counter;           // frame counter
    boolean[] flags;        // boolean[8] for type 6
    // wait times and speeds picked from by the animated objects
    private byte[] delays = {30, 40, 60, 50, 90, 10};
    private byte[] speeds = {0, 0, 0, 2, 2, 2};

    // ---- constructor ----

    /**
     * @param index  instance index into the data table of the type
     * @param typeId object type
     */
    Spawner(int index, int typeId) {
        spawnDelay = 0;
        speedX = 0;
        driftY = 0;
        objectType = (byte) typeId;
        short[] data = null;

        // data stays null except for types 2, 3 and 4, and only a non-null row sets the position
        // at the end.
        switch (objectType) {

            case 2: // zone
                data = GameLoader.objectFlags[index];
                width = data[2];
                hitHeight = data[3];
                damage = data[4];
                break;

            case 3: { // animated object
                // data: {0}=x {1}=y {2}=animation
                data = GameLoader.objectSlots[index];
                this.state = 4;
                this.animation = (byte) data[2];
                baseX = data[0];
                baseY = data[1];
                // animationSizes holds a width,height pair per animation: animation 3 reads elements 6
                // and 7.
                width = GameLoader.animationSizes[this.state][this.animation << 1];
                hitHeight = GameLoader.animationSizes[this.state][1 + (this.animation << 1)];
                this.variant = (byte) (index % delays.length);
                velocityX = 4;
                counter = 0;
                visible = true;
                break;
            }

            case 4: // switch
                data = GameLoader.objectTypes[index];
                this.state = 6;
                eventType = (byte) data[2];
                eventId = (byte) data[3];
                gate = (byte) data[4];
                this.animation = 0;
                width = GameLoader.animationSizes[this.state][this.animation << 1];
                hitHeight = GameLoader.animationSizes[this.state][1 + (this.animation << 1)];
                break;

            case 5:
                data = null;
                this.animation = 6;
                this.state = 6;
                width = GameLoader.animationSizes[this.state][this.animation << 1];
                hitHeight = GameLoader.animationSizes[this.state][1 + (this.animation << 1)];
                break;

            case 6:
                data = null;
                // index is both the layer and a position in flags, so it must be 0..7.
                spriteLayer = (byte) index;
                flags = new boolean[8];
                this.state = 9;
                this.animation = 0;
                width = GameLoader.animationSizes[this.state][this.animation << 1];
                hitHeight = GameLoader.animationSizes[this.state][1 + (this.animation << 1)];
                flags[index] = false;
                break;

            default:
                break;
        }

        if (data != null) {
            baseX = data[0];
            baseY = data[1];
        }
        // Every type starts active, including unknown ones.
        this.active = true;
    }

    // ---- getters ----

    public final int[] getBounds() {
        switch (objectType) {
            case 2: // zone - uses its own stored size
                // A zone uses the size read from its data; every other type uses the base class
                // bounds.
                return new int[]{ baseX, baseY, width, hitHeight };
            default:
                return super.getBounds();
        }
    }

    private void clearTarget() {
        target = null;
        // Releasing while held in animation 3 starts the release animation 2.
        if (this.animation == 3) this.animation = 2;
    }

    // ---- update ----

    /**
     * update():
     *   type 4: releases the target once it no longer overlaps; when the
     *           press animation ends, sets the flag of all sprites of kind 9
     *           and notifies the world if pressed by a GravityWalker; when
     *           the release animation ends, clears that flag again.
     *   type 3: animation 0 starts animation 1 once PickupEffect.finished
     *           is set; animation 7 hides and reappears after a delay;
     *           animations 9 and 10 move across the screen and wrap around.
     */
    public final void update() {
        nextFrame();
        switch (objectType) {
            case 4: // switch
                // release the target once it no longer overlaps
                if (target != null && this.animation == 3) {
                    // A Hero's bounds are fetched with false; other sprites give their plain
                    // bounds.
                    boolean isHero = target instanceof Hero;
                    if (isHero && !overlapsRect(getBounds(), ((Hero) target).getBounds(false))) {
                        clearTarget();
                    } else if (!isHero && !overlapsRect(getBounds(), target.getBounds())) {
                        clearTarget();
                    }
                }
                // animation changes at frame end
                if (frameIndex > GameLoader.animationFrames[this.state][this.animation].length - 1) {
                    if (this.animation == 1) {
                        setFrame(3);
                        // Every entry of world.events must be non-null here.
                        for (int idx = 0; idx < world.events.length; idx++) {
                            if (world.events[idx].getKind() == 9) world.events[idx].setFlipped(true);
                        }
                        // Only a GravityWalker press calls the world switch; other targets only
                        // flip the kind 9 sprites.
                        if (target instanceof GravityWalker) {
                            world.queueGate(gate, eventType, eventId);
                        }
                    } else if (this.animation == 2) {
                        setFrame(0);
                        for (int idx = 0; idx < world.events.length; idx++) {
                            if (world.events[idx].getKind() == 9) world.events[idx].setFlipped(false);
                        }
                    }
                }
                break;
            case 3: // animated object
                if (this.animation == 0) {
                    // Polled every frame, so the object waits in animation 0 until the flag is
                    // set.
                    if (PickupEffect.finished) setFrame(1);
                }
                else if (this.animation == 7) { // hide at the end, reappear after a delay
                    // counter counts only while hidden. With variant 2, the object reappears once
                    // counter has reached 60, on the 61st hidden frame.
                    if (!visible && counter++ >= delays[variant]) {
                        frameIndex = 0;
                        counter = 0;
                        visible = true;
                    }
                    if (frameIndex > GameLoader.animationFrames[this.state][this.animation].length - 1) {
                        visible = false;
                    }
                }
                else if (this.animation == 9) { // moves right, wraps to the left edge
                    // The object leaves past 416 + width and re-enters fully off the left edge at
                    // -width.
                    if (baseX > 416 + width) {
                        spawnDelay = delays[Renderer.random(3, delays.length)];
                        speedX = speeds[Renderer.random(3, speeds.length)];
                        driftY = speeds[Renderer.random(0, 3)];
                        // velocityX 0 marks waiting. The constructor sets 4, so the first pass
                        // moves without any wait.
                        velocityX = 0;
                        baseX = -width;
                    }
                    // wait before moving again
                    if (velocityX == 0 && counter++ >= spawnDelay) {
                        counter = 0;
                        velocityX = speedX;
                        // Every restart shifts the object down by driftY, so its row changes on
                        // each pass.
                        baseY += driftY;
                    }
                    baseX += velocityX;
                }
                else if (this.animation == 10) { // moves left, wraps to the right edge
                    if (baseX < -width) {
                        velocityX = 0;
                        baseX = 416 + width;
                    }
                    // A fixed wait of 10 frames, not taken from delays.
                    if (velocityX == 0 && counter++ >= 10) {
                        counter = 0;
                        velocityX = 4;
                    }
                    // Half speed: velocityX 4 moves 2 per frame, and odd speeds round down.
                    baseX -= velocityX / 2;
                }
                break;
            default:
                break;
        }
    }
}
