/*
 * Runs one map object whose motion comes from behaviorKind: vertical and horizontal patrols,
 * one-way travel that stops, wraps or deactivates, a waypoint path, a platform that shakes and
 * then falls when the player touches it, a rising and falling height counter, and hit areas that
 * follow the animation frame. setAnimation must run first; it loads position, size, speed and the
 * per-kind span, target, pathPoints or amount from an objectPositions row. Each update calls
 * super.update() and then the kind's step, and getBounds and getHitBox read the hitFrame that
 * update keeps. setBlocked, setHidden, setDepth and setStage let other code arm, reveal, re-speed
 * or move it.
 */
package saint;

import javax.microedition.lcdui.Graphics;

/**
 * A map object set up from one GameLoader.objectPositions row. behaviorKind (entry 8) selects its
 * behaviour in update, getBounds and getHitBox.
 */
public final class MovingPlatform extends Entity implements Sprite {
    // x/y offsets of the hit area for each animation frame (kind 6)
    private int[] frameOffsets;
    // pairs per frame; the second value is the hit area height (kind 15)
    private int[] frameRects;
    /**
     * Direction for kinds 1 and 9: false while the coordinate decreases by velocityY each tick,
     * true while it increases.
     */
    private boolean movingBack = false;
    /**
     * Index of the current waypoint's x in pathPoints; its y is at pathIndex + 1, and it advances
     * in steps of 2.
     */
    private int pathIndex;
    /**
     * Kind 8 counter that climbs to 40 and back to 0 while velocityY is 1.
     */
    private int height;
    /**
     * Kind 8 direction: true while height counts down.
     */
    private boolean atTop;
    /**
     * Kind 11 position in the shake table; 0 when idle.
     */
    private int step;
    /**
     * Kind 8 value from entry 9, returned by nextTick.
     */
    private int amount;
    private int target;
    /**
     * Signed travel distance; its sign picks the direction in kinds 2, 3, 4 and 11, and 0 leaves
     * those kinds in place.
     */
    private int span;
    /**
     * Kind 11 hit-box size from entries 9 and 10.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Kind 7 waypoints as x, y pairs; at least one full pair is needed.
     */
    private int[] pathPoints;
    /**
     * Frame number used to read a pair from frameOffsets or frameRects.
     */
    private int hitFrame;
    private byte behaviorKind;

    public MovingPlatform() {
        // Eight x/y pairs, read at hitFrame << 1. Kind 6 sets hitFrame to frameIndex / 4, so
        // frameIndex 0..31 stays within the eight pairs.
        this.frameOffsets = new int[]{-15, -25, 18, -35, 36, -40, 18, -35, -15, -25, -45, -35, -60, -40, -45, -35};
        // Only the second value of each pair is read, at 1 + (hitFrame << 1); the first is
        // always 0.
        this.frameRects = new int[]{0, 16, 0, 16, 0, 16, 0, 16, 0, 48, 0, 80, 0, 112, 0, 148, 0, 170, 0, 198, 0, 195, 0, 198, 0, 195, 0, 198, 0, 195, 0, 198, 0, 170, 0, 148, 0, 148, 0, 112, 0, 80, 0, 48, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16};
        this.hitFrame = 0;
        this.pathIndex = 0;
        this.atTop = false;
        this.step = 0;
    }

    public final int getSpeed() {
        return this.animation;
    }

    public final int getDirection() {
        return 0;
    }

    public final int[] getBounds() {
        switch (this.behaviorKind) {
            case 6: {
                // Fixed 30x25 box, moved per frame. For example, hitFrame = 1 reads offsets 18
                // and -35, giving a box at (baseX + 18, baseY - 35).
                return new int[]{this.baseX + this.frameOffsets[this.hitFrame << 1], this.baseY + this.frameOffsets[1 + (this.hitFrame << 1)], 30, 25};
            }
            case 15: {
                switch (this.animation) {
                    // Animation 48: the top stays at baseY while the height follows frameRects.
                    case 48: {
                        return new int[]{this.baseX, this.baseY, GameLoader.animationSizes[this.state][this.animation << 1], this.frameRects[1 + (this.hitFrame << 1)]};
                    }
                    // Animation 49: y is chosen so the bottom edge stays at baseY + frame height +
                    // 48; with frame height 100 and a frameRects value of 16, y is baseY + 132.
                    case 49: {
                        return new int[]{this.baseX, this.baseY - this.frameRects[1 + (this.hitFrame << 1)] + GameLoader.animationSizes[this.state][1 + (this.animation << 1)] + 48, GameLoader.animationSizes[this.state][this.animation << 1], this.frameRects[1 + (this.hitFrame << 1)]};
                    }
                }
                break;
            }
        }
        // Kind 15 with any other animation, and every kind other than 6 and 15, use the inherited
        // box.
        return super.getBounds();
    }

    public final int nextTick() {
        // Only kind 8 sets amount in setAnimation.
        return this.amount;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final int getHealth() {
        return this.hitHeight;
    }

    public final int getLives() {
        return this.behaviorKind;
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
        return this.typeCode;
    }

    public final int[] getHitBox() {
        switch (this.behaviorKind) {
            case 11: {
                // Kind 11 offsets a frameWidth by frameHeight box by a per-frame pair from
                // dialogBytes for the current state and animation; update tests this box against
                // the player.
                return new int[]{this.baseX + GameLoader.dialogBytes[this.state][this.animation << 1], this.baseY + GameLoader.dialogBytes[this.state][1 + (this.animation << 1)], this.frameWidth, this.frameHeight};
            }
        }
        // Other kinds use the inherited getBounds rather than this class's override, so kinds 6
        // and 15 get the unadjusted box here.
        return super.getBounds();
    }

    public final int getCount() {
        // getCount, getPhase and getLayer expose the width and the current position.
        return this.width;
    }

    public final int getPhase() {
        return this.baseX;
    }

    public final int getLayer() {
        return this.baseY;
    }

    public final void setAnimation(int index) {
        // The row needs at least 9 entries, plus the extras read below: one for kinds 1 to 4, 8
        // and 9, and three for kind 11.
        short[] data = GameLoader.objectPositions[index];
        // state 14 selects this object's rows in animationSizes and dialogBytes.
        this.state = 14;
        this.baseX = data[0];
        this.baseY = data[1];
        this.animation = (byte) data[2];
        this.typeCode = (byte) data[3];
        this.width = data[4];
        this.hitHeight = data[5];
        this.kind = (byte) data[6];
        // velocityY is the step size for every moving kind; for kind 8 it also selects the mode.
        this.velocityY = (byte) data[7];
        this.behaviorKind = (byte) data[8];
        this.flag = false;
        this.active = true;
        // movingBack, pathIndex, step, height and atTop keep their values across a reload.
        this.hitFrame = 0;
        switch (this.behaviorKind) {
            case 1:
            case 2:
            case 3:
            case 4: {
                this.span = data[9];
                // The sign of span picks the direction: baseY 100 with span -40 gives target 60.
                this.target = this.baseY + this.span;
                break;
            }
            case 7: {
                // Everything after entry 8 becomes pathPoints; with an odd count the final x has
                // no y, and the wrap in update never reaches it.
                this.pathPoints = new int[data.length - 9];
                int i = 0;
                while (i < this.pathPoints.length) {
                    this.pathPoints[i] = data[i + 9];
                    ++i;
                }
                break;
            }
            case 8: {
                this.amount = data[9];
                break;
            }
            case 9: {
                this.span = data[9];
                // For this kind target holds an x coordinate: baseX + span.
                this.target = this.baseX + this.span;
                break;
            }
            case 11: {
                this.frameWidth = data[9];
                this.frameHeight = data[10];
                this.span = data[11];
                this.target = this.baseY + this.span;
                break;
            }
            case 13:
            case 14: {
                // setHidden sets active back to true, so these kinds can be shown later.
                this.active = false;
                break;
            }
        }
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
    }

    /**
     * The argument is ignored. Setting engaged is what arms kinds 5, 10, 11 and 13 in update.
     */
    public final void setBlocked(boolean blocked) {
        this.engaged = true;
    }

    public final void setActive(boolean enabled) {
    }

    public final void setLocked(boolean locked) {
    }

    public final void setSpeed(int value) {
    }

    public final void setHidden(boolean hidden) {
        // The argument is ignored; any call makes the object active, including kinds 13 and 14,
        // which setAnimation leaves inactive.
        this.active = true;
    }

    public final void setDelay(int value) {
    }

    public final void setDepth(int value) {
        // Changes the step size; for kind 8 it switches between modes 0, 1 and 2.
        this.velocityY = value;
    }

    public final void setFlipped(boolean flipped) {
    }

    public final void setStage(int value) {
        // target is left unchanged, so patrol and stop bounds stay where setAnimation put them.
        this.baseY = value;
    }

    public final void update() {
        super.update();
        switch (this.behaviorKind) {
            case 11: {
                // horizontal shake offsets applied before the platform falls
                byte[] shake = new byte[]{-5, 0, 5, 0, -5, 0, 5, 0, -5, 0};
                // flag latches the first touch so the shake starts once per load; the test uses
                // getHitBox, not getBounds.
                if (!this.flag && Sprite2.overlapsRect(this.getHitBox(), Sprite2.world.player.getBounds(true))) {
                    this.engaged = true;
                    this.flag = true;
                }
                if (this.engaged) {
                    // step is incremented before it is read, so shake[1] to shake[9] are applied;
                    // they sum to 0, so baseX ends where it began. The tenth engaged tick resets
                    // step, sets velocityY to 5 and clears engaged, which starts the fall on that
                    // same tick.
                    int previous = this.step;
                    this.step=step+1;
                    if (previous < shake.length - 1) {
                        this.baseX += shake[this.step];
                    } else {
                        this.step = 0;
                        this.velocityY = 5;
                        ++this.level;
                        this.engaged = false;
                    }
                }
                // Falls with speed rising by 2 each tick. With baseY 100 and target 140 it passes
                // 105, 112, 121, 132 and 145, then goes inactive on the next tick.
                if (this.velocityY >= 5 && !this.engaged) {
                    // level is held at 4 or below.
                    if (this.level > 3) {
                        this.level = 4;
                    } else {
                        this.level++;
                    }
                    // The fall direction follows span's sign; with span 0 it stays put while level
                    // still climbs to 4. A velocityY of 5 or more from entry 7 or setDepth starts
                    // this fall with no touch at all.
                    if (this.span > 0) {
                        if (this.baseY > this.target) {
                            this.active = false;
                        } else {
                            this.baseY += this.velocityY;
                            this.velocityY += 2;
                        }
                    } else {
                        if (this.span < 0) {
                            if (this.baseY < this.target) {
                                this.active = false;
                            } else {
                                this.baseY -= this.velocityY;
                                this.velocityY += 2;
                            }
                        }
                    }
                }
                break;
            }
            case 1: {
                // Starting at baseY0, the first upward tick already passes target - span (=
                // baseY0) and turns back. It then descends past baseY0 + span. Turning happens
                // only after a bound is crossed, so it can overshoot by up to velocityY.
                if (this.movingBack) {
                    this.baseY += this.velocityY;
                    if (this.baseY > this.target) {
                        this.movingBack = false;
                    }
                } else {
                    this.baseY -= this.velocityY;
                    if (this.baseY < this.target - this.span) {
                        this.movingBack = true;
                    }
                }
                break;
            }
            case 2: {
                // Moves one way and jumps back to its start (target - span) on reaching target.
                if (this.span > 0) {
                    this.baseY += this.velocityY;
                    if (this.baseY >= this.target) {
                        this.baseY=(this.target - this.span);
                    }
                } else {
                	if (this.span < 0) {
	                    this.baseY -= this.velocityY;
	                    if (this.baseY <= this.target) {
	                        this.baseY=target - this.span;
	                    }
                	  }
                }
                break;
            }
            case 3: {
                // Stops once past target but stays active. With span 0 it never moves.
                if (this.span > 0) {
                    if (this.baseY > this.target) {
                        break;
                    }
                    this.baseY += this.velocityY;
                } else if (this.span < 0) {
                    if (this.baseY < this.target) {
                        break;
                    }
                    this.baseY -= this.velocityY;
                }

                break;
            }
            case 4: {
                // Same travel as kind 3, but it deactivates once past target.
                if (this.span > 0) {
                    if (this.baseY > this.target) {
                        this.active = false;
                    } else {
                        this.baseY += this.velocityY;
                    }
                } else if (this.span < 0) {
                    if (this.baseY < this.target) {
                        this.active = false;
                    } else {
                        this.baseY -= this.velocityY;
                    }
                }

                break;
            }
            case 5: {
                if (!this.engaged) break;
                // Once engaged, frameIndex and kind are forced to 0 on every tick, holding the
                // first frame.
                this.frameIndex = 0;
                this.kind = 0;
                break;
            }
            case 6: {
                // Each hit-box frame covers four animation frames: frameIndex 13 gives hitFrame
                // 3.
                this.advanceFrame();
                this.hitFrame = (short) (this.frameIndex / 4);
                break;
            }
            case 7: {
                // x and y each step by velocityY toward the waypoint and clamp on arrival, so a
                // diagonal leg moves on both axes at full speed until one axis matches.
                if (this.baseX > this.pathPoints[this.pathIndex]) {
                    this.baseX -= this.velocityY;
                    if (this.baseX < this.pathPoints[this.pathIndex]) {
                        this.baseX = this.pathPoints[this.pathIndex];
                    }
                } else if (this.baseX < this.pathPoints[this.pathIndex]) {
                    this.baseX += this.velocityY;
                    if (this.baseX > this.pathPoints[this.pathIndex]) {
                        this.baseX=(this.pathPoints[this.pathIndex]);
                    }
                }

                if (this.baseY > this.pathPoints[this.pathIndex + 1]) {
                    this.baseY -= this.velocityY;
                    if (this.baseY < this.pathPoints[this.pathIndex + 1]) {
                        this.baseY=(this.pathPoints[this.pathIndex + 1]);
                    }
                } else if (this.baseY < this.pathPoints[this.pathIndex + 1]) {
                    this.baseY += this.velocityY;
                    if (this.baseY > this.pathPoints[this.pathIndex + 1]) {
                        this.baseY=(this.pathPoints[this.pathIndex + 1]);
                    }
                }

                // The next waypoint is chosen only once both axes match exactly.
                if (this.baseX != this.pathPoints[this.pathIndex] || this.baseY != this.pathPoints[this.pathIndex + 1]) {
                    break;
                }
                // Wraps after the last pair: with six entries pathIndex goes 0, 2, 4, and then 4 /
                // 2 = 2 >= 6 / 2 - 1 = 2 returns it to 0.
                this.pathIndex = this.pathIndex / 2 >= this.pathPoints.length / 2 - 1?0:this.pathIndex + 2;
                break;
            }
            case 14: {
                // Kind 14: once animation 41 has played through while active, it is replaced by
                // frame 50.
                if (this.animation != 41) {
                    break;
                }
                if (!this.active) break;
                if (!this.isFinished()) break;
                this.setFrame(50);
                break;
            }
            case 8: {
                switch (this.velocityY) {
                    case 1: {
                        // Mode 1: height climbs by 1 a tick with kind 30, then counts down with
                        // kind 0 and frameIndex held at 3; from 0 it turns at 40 and again at 0,
                        // an 80-tick cycle.
                        if (this.atTop) {
                            --this.height;
                            this.kind = 0;
                            this.frameIndex = 3;
                        } else {
                            ++this.height;
                            this.kind = 30;
                            // Restarts the animation when rising follows a falling phase that left
                            // frameIndex at 3.
                            if (this.frameIndex == 3) {
                                this.frameIndex = 0;
                            }
                        }

                        if (this.height < 40) {
                            if (this.height <= 0) {
                                this.atTop = false;
                            }
                            break;
                        }
                        this.atTop = true;
                        break;
                    }
                    case 2: {
                        // Mode 2 holds frame 3 with kind 0.
                        this.frameIndex = 3;
                        this.kind = 0;
                        break;
                    }
                    case 0: {
                        // Mode 0 only moves frameIndex off 3; height and atTop are left as they
                        // are.
                        if (this.frameIndex != 3) break;
                        this.frameIndex = 0;
                        break;
                    }
                }

                break;
            }
            case 0: 
            case 12: {
                // Kinds 0 and 12 only run the inherited update.
                break;
            }
            case 15: {
                switch (this.animation) {
                    case 48: {
                        // hitFrame follows the shared frameId, wrapping at 134 or 164 depending
                        // on the animation.
                        this.hitFrame = this.frameId % 134;
                        break;
                    }
                    case 49: {
                        this.hitFrame = this.frameId % 164;
                        break;
                    }
                }

                break;
            }
            case 9: {
                // The horizontal form of kind 1, with target holding the right x bound.
                if (this.movingBack) {
                    this.baseX += this.velocityY;
                    if (this.baseX > this.target) {
                        this.movingBack = false;
                    }
                } else {
                    this.baseX -= this.velocityY;
                    if (this.baseX < this.target - this.span) {
                        this.movingBack = true;
                    }
                }

                break;
            }
            case 10: {
                // Kind 10: once engaged, it clears kind and deactivates.
                if (!this.engaged) break;
                this.kind = 0;
                this.active = false;
                break;
            }
            case 13: {
                if (!this.engaged) break;
                // Kind 13: once engaged, frameIndex is held at 3 or below.
                if (frameIndex <= 3) break;
                frameIndex=(3);
                break;
            }
        }
    }
}
