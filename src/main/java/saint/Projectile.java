package saint;

/**
 * Projectile / falling-object entity.
 * Moves vertically by velocityY while its flag is set and is
 * deactivated once it leaves the view.
 */
public final class Projectile extends Entity implements Sprite {

    // ---- Sprite no-op getters ----
    public final int getSpeed()  { return 0; }
    public final int getDirection() { return 0; }
    public final int nextTick()        { return 0; }
    public final int getHealth()       { return 0; }
    public final int getLives()        { return 0; }
    public final int getScore()        { return 0; }
    public final boolean isFlipped()   { return false; }
    public final int getTimer()        { return 0; }
    public final int getKind()         { return 0; }
    public final int getCount()        { return 0; }
    public final int getPhase()        { return 0; }
    public final int getLayer()        { return 0; }

    public final int getType() {
        return kind;
    }

    /**
     * Same box as getHitBox; no per-animation offset is applied.
     */
    public final int[] getBounds() {
        return super.getBounds();
    }

    public final int[] getHitBox() {
        return super.getBounds();
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean enabled) {
        this.active = enabled;
    }

    public final void setFlipped(boolean flag) {
        this.flag = flag;
    }

    public final void setAnimation(int index) {
        super.setAnimation(index);
    }

    // ---- Sprite no-op setters ----
    public final void setBlocked(boolean b)  { /* no-op */ }
    public final void setLocked(boolean b)   { /* no-op */ }
    public final void setSpeed(int s)        { /* no-op */ }
    public final void setHidden(boolean b)   { /* no-op */ }
    public final void setDelay(int i)        { /* no-op */ }
    public final void setDepth(int i)        { /* no-op */ }
    public final void setStage(int s)        { /* no-op */ }

    /**
     * Projectile update: adds the vertical velocity to the vertical
     * coordinate when the flag is set, then deactivates the entity when
     * it is out of view.
     */
    public final void update() {
        super.update();
        // Without the flag the projectile keeps its height. It is still checked against the view
        // below, so it can be deactivated when the view moves away.
        if (flag)
            baseY += velocityY;                     // apply vertical velocity
        // Deactivation is one-way here: update never sets active back to true; only setActive can.
        if (!GameScreen.rectsOverlap(super.getBounds(), Sprite2.world.getViewRect())) {
            active = false;
        }
    }
}
