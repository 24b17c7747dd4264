/*
 * Cycles a plank's vertical offset in update (described for a positive velocityY). While flag is
 * set, offset decreases by velocityY / 2 each tick until it passes below minus seven eighths of
 * hitHeight. flag then clears, and offset climbs back by velocityY << 3 per tick, clamps at 0 and
 * stays there for 21 ticks before flag is set again. getBounds and getHitBox expose only the
 * bottom eighth of the plank, shifted by offset, and getOverlayFrame reports a screen rectangle
 * whose height follows offset. Most remaining accessors return 0 or false.
 */
package saint;

public final class FallingPlank extends Entity implements Sprite {
    /**
     * Vertical shift of the hit strip and the reported height; 0 at rest and negative while the
     * plank is displaced.
     */
    private int offset;

    public final int getSpeed() {
        return 0;
    }

    public final int getDirection() {
        return 0;
    }

    public final int[] getBounds() {
        // Strip covering the lowest eighth of the plank: with hitHeight 64 it starts at baseY +
        // offset + 56 and is 8 tall.
        return new int[]{this.baseX, this.baseY + this.offset + this.hitHeight - this.hitHeight / 8, this.width, this.hitHeight / 8};
    }

    public final int nextTick() {
        return 0;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final int getHealth() {
        return 0;
    }

    public final int getLives() {
        return 0;
    }

    public final int getType() {
        return this.kind;
    }

    public final int getScore() {
        return 0;
    }

    public final boolean isFlipped() {
        return false;
    }

    public final int getTimer() {
        return 0;
    }

    public final int getKind() {
        return 0;
    }

    public final int[] getHitBox() {
        // Returns the same strip as getBounds.
        return new int[]{this.baseX, this.baseY + this.offset + this.hitHeight - this.hitHeight / 8, this.width, this.hitHeight / 8};
    }

    public final int getCount() {
        return 0;
    }

    public final int getPhase() {
        return 0;
    }

    public final int getLayer() {
        return 0;
    }

    public final void setAnimation(int index) {
        super.setAnimation(index);
        // Reloading also puts the plank back at rest.
        this.offset = 0;
    }

    /**
     * Apart from setActive, the setters in this class ignore their argument.
     */
    public final void setBlocked(boolean blocked) {
    }

    public final void setActive(boolean enabled) {
        this.active = enabled;
    }

    public final void setLocked(boolean locked) {
    }

    public final void setSpeed(int value) {
    }

    public final void setHidden(boolean hidden) {
    }

    public final void setDelay(int value) {
    }

    public final void setDepth(int value) {
    }

    public final void setFlipped(boolean flipped) {
    }

    public final void setStage(int value) {
    }

    public final short[] getOverlayFrame() {
        // Shifts drawY by offset on every call, so the drawn plank moves with the strip.
        this.drawY += this.offset;
        return new short[]{(short) (this.baseX - Sprite2.world.cameraX), (short) (this.baseY - Sprite2.world.cameraY), this.width, (short) (this.hitHeight + this.offset)};
    }

    public final void update() {
        super.update();
        if (!this.flag) {
            if (this.offset + (this.velocityY << 3) < 0) {
                this.offset += this.velocityY << 3;
            } else {
                this.offset = 0;
                // phase is tested before it is incremented, so the plank rests at 0 for 21 ticks
                // (checks 0 to 20), counting the tick that clamped it.
                if (this.phase++ >= 20) {
                    this.flag = true;
                    this.phase = 0;
                }
            }
        } else {
            // With hitHeight 64 the limit is -56; at velocityY 4 offset steps down by 2 to -58,
            // then returns by 32 a tick: -26, then 0.
            if (this.offset < -(this.hitHeight - this.hitHeight / 8)) {
                this.phase = 0;
                this.flag = false;
            } else {
                this.offset -= this.velocityY / 2;
                this.flag = true;
            }
        }
    }
}
