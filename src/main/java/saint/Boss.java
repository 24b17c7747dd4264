package saint;

/**
 * Boss door object. It is triggered when the player's bounds overlap the
 * area in front of it, then after a delay it starts sliding sideways and
 * is deactivated once it leaves the view.
 */
public final class Boss extends Entity implements Sprite {

    private boolean armed;              // true once the door has started sliding

    // ---- Sprite interface no-ops / basic getters (no real logic) ----
    public final int getSpeed() { return 0; }
    public final int getDirection() { return 0; }
    public final int getHealth() { return 0; }
    public final int getLives() { return 0; }
    public final int getScore() { return 0; }
    public final int getTimer() { return 0; }
    public final int getKind() { return 0; }
    public final int getCount() { return 0; }
    public final int getPhase() { return 0; }
    public final int getLayer() { return 0; }

    // ---- methods with real logic ----

    /** Returns the type code. */
    public final int getType() {
        return kind;
    }

    /** Returns the triggered flag. */
    public final boolean isFlipped() {
        return flag;
    }

    /** Returns the base class bounds. */
    public final int[] getHitBox() {
        return super.getBounds();
    }

    /** Returns whether this object is active. */
    public final boolean isActive() {
        return active;
    }

    /**
     * nextTick: returns the phase counter and increments it.
     */
    public final int nextTick() {
        // Post-increment, so the first call returns the current count. update uses the same phase
        // counter for its wait, so each call here also advances the door's opening wait.
        return phase++;
    }

    /**
     * Bounding box with offsets that depend on the animation:
     *   anim 4: {x+7, y+2, width, hitHeight}
     *   anim 5: {x+18, y+3, width, hitHeight}
     *   anim 6: {x+30, y+2, width, hitHeight}
     *   anim 7: {x+16, y+3, width, hitHeight}
     *   default: null
     */
    public final int[] getBounds() {
        // Offsets are chosen per animation. Any other animation has no box, so callers must handle
        // a null result.
        switch (animation) {
            case 4: return new int[]{ baseX + 7,  baseY + 2, width, hitHeight };
            case 5: return new int[]{ baseX + 18, baseY + 3, width, hitHeight };
            case 6: return new int[]{ baseX + 30, baseY + 2, width, hitHeight };
            case 7: return new int[]{ baseX + 16, baseY + 3, width, hitHeight };
            default:return null;
        }
    }

    // ---- no-op Sprite interface methods ----
    public final void setBlocked(boolean b)  { /* no-op */ }
    public final void setLocked(boolean b)   { /* no-op */ }
    public final void setSpeed(int s)        { /* no-op */ }
    public final void setHidden(boolean b)   { /* no-op */ }
    public final void setDelay(int i)        { /* no-op */ }
    public final void setDepth(int i)        { /* no-op */ }
    public final void setStage(int s)        { /* no-op */ }

    /** Sets the active flag. */
    public final void setActive(boolean flag) {
        this.active = flag;
    }

    /** Sets the triggered flag. */
    public final void setFlipped(boolean flag) {
        this.flag = flag;
    }

    /**
     * setAnimation: sets the animation and takes the sliding speed from
     * element 7 of GameLoader.objectPositions[anim].
     */
    public final void setAnimation(int anim) {
        // The row is read before the base call. anim must index GameLoader.objectPositions and the
        // row needs at least 8 entries. The cast keeps only the low byte of element 7.
        short[] pos = GameLoader.objectPositions[anim];
        super.setAnimation(anim);
        velocityX = (byte) pos[7];
    }

    /**
     * update() -- door logic.
     *
     * The door becomes triggered when the player's bounds overlap the area
     * in front of it (animations 5 and 7). Until then the animation loops
     * from frame 7. Once triggered, the door waits for 25 more loops, then
     * switches to the previous animation and slides sideways until it is
     * out of view, where it is deactivated.
     */
    public final void update() {
        super.update();
        // For animation 5 the area starts 84 left of the door and is 96 wide, so it ends 12 right
        // of it. For 7 it starts 30 right. Both areas are 5 hitHeights tall, starting 2 above:
        // with hitHeight 10 they span y-20 to y+30.

        // trigger area in front of the door
        if (Sprite2.overlapsRect(
                (animation == 5)
                    ? new int[]{ baseX - 84, baseY - 2 * hitHeight,
                                 96, hitHeight * 5 }
                    : (animation == 7)
                        ? new int[]{ baseX + 30,
                                     baseY - 2 * hitHeight,
                                     96,
                                     hitHeight * 5 }
                        : null,
                Sprite2.world.player.getBounds(true)
        )) {
            // update never clears the flag again; only setFlipped(false) does.
            flag = true;
        } else if (frameIndex > GameLoader.animationFrames[state][animation].length - 1 && !flag) {
            // animation complete and not triggered: loop back to frame 7
            frameIndex = 7;
        }

        if (flag) {
            if (frameIndex > GameLoader.animationFrames[state][animation].length - 1) {
                // phase rises once per completed loop, and only the value 25 opens the door. Every
                // other completed loop rewinds to frame 7, including the loops after opening,
                // since phase keeps climbing past 25.
                if (phase++ == 25) {
                    // door opens: switch to the previous animation and start sliding
                    setFrame(animation - 1);
                    armed = true;
                } else {
                    frameIndex = 7;
                }
            }
            if (armed) {
                // slide sideways, direction depends on the animation
                baseX -= (animation == 4) ? velocityX : -velocityX;
            }
            // deactivate once out of view
            if (!GameScreen.rectsOverlap(super.getBounds(), Sprite2.world.getViewRect())) {
                active = false;
            }
        }
    }
}
