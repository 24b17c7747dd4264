/*
 * Interface shared by simple stage objects such as Boss, Marker and Projectile, which return 0
 * from most getters and ignore most setters, so the real behaviour sits in bounds, activity, the
 * flipped flag, type and the per-frame update.
 */
package saint;

import javax.microedition.lcdui.Graphics;

/** Common interface of the simple stage sprites. */

public interface Sprite {

    // ---------- Property setters ----------
    void setBlocked(boolean blocked);
    void setActive(boolean active);
    void setLocked(boolean locked);
    void setSpeed(int speed);
    void setHidden(boolean hidden);
    void setDelay(int delay);
    void setDepth(int depth);
    /**
     * Boss treats this flag as its trigger, and Projectile only moves vertically while it is set.
     */
    void setFlipped(boolean flipped);
    void setAnimation(int index);
    void setStage(int stage);

    // ---------- Property getters ----------
    int getSpeed();
    int getDirection();
    /**
     * Boss returns null outside animations 4 to 7, so callers must allow null.
     */
    int[] getBounds();
    /**
     * In Boss this advances its phase counter, so each call has a side effect.
     */
    int nextTick();
    boolean isActive();
    int getHealth();
    int getLives();
    int getType();
    int getScore();
    boolean isFlipped();
    int getTimer();
    int getKind();
    int[] getHitBox();
    int getCount();
    int getPhase();
    int getLayer();

    // ---------- Lifecycle ----------
    void paint(Graphics graphics);
    void update();
}
