package saint;

/**
 * Trap type 8: a zone that starts a state change the first time the player touches it. The
 * flag set by setFlipped keeps it from firing again.
 */
public final class Trigger extends Entity implements Sprite {

    public final int getSpeed()      { return 0; }
    public final int getDirection()  { return 0; }
    public final int nextTick()      { return 0; }
    public final int getHealth()     { return 0; }
    public final int getLives()      { return 0; }
    public final int getScore()      { return 0; }
    public final int getTimer()      { return 0; }
    public final int getCount()      { return 0; }
    public final int getPhase()      { return 0; }
    public final int getLayer()      { return 0; }

    public final int getType() {
        return kind;
    }

    /** The type code, 8, which selects the trigger branch in GameScreen.triggerEvents. */
    public final int getKind() {
        return direction;
    }

    public final boolean isFlipped() {
        return flag;
    }

    public final void setFlipped(boolean flag) {
        this.flag = flag;
    }

    public final int[] getHitBox() {
        return super.getBounds();
    }

    public final int[] getBounds() {
        return new int[]{ baseX, baseY, width, hitHeight };
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean flag) {
        this.active = flag;
    }

    public final void setAnimation(int anim) {
        super.setAnimation(anim);
    }

    public final void setBlocked(boolean b)  { }
    public final void setLocked(boolean b)   { }
    public final void setSpeed(int s)        { }
    public final void setHidden(boolean b)   { }
    public final void setDelay(int i)        { }
    public final void setDepth(int i)        { }
    public final void setStage(int s)        { }

    public final void update() {
        super.update();
    }
}
