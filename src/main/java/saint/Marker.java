package saint;

/**
 * Marker entity.
 * Most Sprite methods are either no-ops or trivial delegations; its
 * bounds are its plain position and size.
 */
public class Marker extends Entity implements Sprite {

    // ---- Sprite no-op getters ----
    public final int getSpeed()      { return 0; }
    public final int getDirection()  { return 0; }
    public final int nextTick()        { return 0; }
    public final int getHealth()       { return 0; }
    public final int getLives()        { return 0; }
    public final int getScore()        { return 0; }
    public boolean isFlipped()         { return false; }
    public final int getTimer()        { return 0; }
    public int getKind()               { return 0; }
    public final int getCount()        { return 0; }
    public final int getPhase()        { return 0; }
    public final int getLayer()        { return 0; }

    // ---- methods with logic ----
    public final int getType() {
        return kind;
    }

    /**
     * The hit box comes from the base class, while getBounds below builds its box directly from
     * position and size.
     */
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

    /** getBounds override: returns {x, y, width, hitHeight} */
    public final int[] getBounds() {
        // A new array is built on every call. The height is hitHeight, not an image size.
        return new int[]{ baseX, baseY, width, hitHeight };
    }

    public final void setBlocked(boolean b)  { /* no-op */ }
    public final void setLocked(boolean b)   { /* no-op */ }
    public final void setSpeed(int s)        { /* no-op */ }
    public final void setHidden(boolean b)   { /* no-op */ }
    public final void setDelay(int i)        { /* no-op */ }
    public final void setDepth(int i)        { /* no-op */ }
    public final void setStage(int s)        { /* no-op */ }

    /** update(): only the base class update. */
    public final void update() {
        // No movement and no view check, so a marker stays active until setActive(false).
        super.update();
    }
}
