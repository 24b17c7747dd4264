package saint;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Moving platform entity.
 * Objects from GameLoader.platformData (source type 0) are static, orbit a centre,
 * follow a waypoint path or fall after being stood on. Objects from
 * GameLoader.doorData (source type 100) are rows of tiles that push the character
 * standing on them sideways.
 */
public final class Mover extends Sprite2 {

    // ---- static field ----

    /** When true, circular movers turn the other way. Default false. */
    public static boolean reverse = false;

    // ---- instance fields ----
    private Character owner;                      // the Character standing on this platform
    private short standFrames;                   // counts frames while a falling platform is stood on
    private short nextPoint;                // next path waypoint index
    private short prevPoint;              // previous path waypoint index
    private int[] startPos = new int[2]; // start of the current path segment
    private int[] endPos = new int[2];   // end of the current path segment
    private short angle;                // angle index into sceneBytes
    private int centerX;             // circular centre X
    private int centerY;             // circular centre Y
    short platformIndex;            // index into Sprite2.world.platforms
    short moveType;             // movement type of a platform
    private short diameterX;                // circular diameter X
    private short diameterY;                // circular diameter Y
    byte mode;                 // push direction of a door: 0 = left, 1 = right
    private short offset;               // push distance of a door
    int phase;                 // state of a falling platform
    private short sourceType;              // 0 for platforms, 100 for doors
    int timer;                  // counter, reset for falling platforms
    private byte positionRow;             // index into GameLoader.doorTilePositions
    private int liftSpeed;               // falling speed
    boolean paused;                 // frozen if true
    public short[] path;            // waypoint coordinates as x,y pairs
    private short tileCodes[];    // per-column tile codes of a door
    private int stepCount;               // frames waited at the current waypoint

    // ---- constructor: constructs with pageType and instance index ----

    Mover(int index, int pageType) {
        // pageType picks the data table: 0 reads GameLoader.platformData[index] and 100 reads
        // GameLoader.doorData[index]. With any other value the object gets no data, getBounds
        // returns null and update does nothing.
        angle = 0;
        stepCount = 0;
        sourceType = (short) pageType;

        switch (pageType) {

            // ---- platform index ----
            case 0: {
                platformIndex = (short) index;
                short[] wData = GameLoader.platformData[index];
                // Row layout used here: 0 animation, 1 move type, 3 and 4 position, 5 speed (-1
                // hides), 6 paused flag, and type-specific data from 8 on.
                moveType = wData[1];
                switch (moveType) {
                    case 1: // static platform
                        velocityY = 0;
                        velocityX = 0;
                        break;

                    case 2: // circles around its centre
                        // The centre is also the start position, since baseX and baseY are set
                        // from elements 3 and 4 below. The first update puts the platform on its
                        // orbit.
                        velocityX = wData[5];
                        centerX = wData[3];   // circle centre X
                        centerY = wData[4];     // circle centre Y
                        // Elements 8 and 9 are full diameters that update halves: 64 gives a swing
                        // of 32 either side of the centre.
                        diameterX = wData[8];
                        diameterY = wData[9];
                        break;

                    case 3: // moves along waypoints
                        // The path holds x,y pairs from element 8 on, so the count after 8 must be
                        // even with at least two points. The first segment runs from point 0 to
                        // point 1.
                        path = new short[wData.length - 8];
                        System.arraycopy(wData, 8, path, 0, path.length);
                        prevPoint = 0;
                        nextPoint = (short) (prevPoint + 1);
                        angle = (short) Renderer.angleIndex(
                                path[nextPoint << 1] - path[prevPoint << 1],
                                path[(nextPoint << 1) + 1] - path[(prevPoint << 1) + 1]);
                        startPos[0] = path[prevPoint << 1];
                        startPos[1] = path[(prevPoint << 1) + 1];
                        endPos[0] = path[nextPoint << 1];
                        endPos[1] = path[(nextPoint << 1) + 1];
                        velocityX = wData[5];      // acceleration along the segment
                        velocityY = 0;                 // distance along the segment
                        break;

                    case 4: // path data only
                        path = new short[wData.length - 8];
                        System.arraycopy(wData, 8, path, 0, path.length);
                        break;

                    case 11: // falls after being stood on
                        // Starts at 1; the player standing on it (Hero.update) moves it to 2,
                        // where the fall countdown runs.
                        phase = 1;
                        liftSpeed = 12;
                        timer = 0;
                        standFrames = 0;
                        break;

                    default:
                        break;
                }
                baseX = wData[3];
                baseY = wData[4];
                this.paused = wData[6] != 0;
                this.state = 0;
                this.animation = (byte) wData[0];
                owner = null;
                active = true;
                this.visible = wData[5] != -1;            // hidden when speed is -1
                break;
            }

            case 100: // door index = instance index
            {
              System.out.println("init STRap ======================= ");
                short[] uData = GameLoader.doorData[index];
                baseX = (int) uData[0];
                baseY = (int) uData[1];
                width = uData[2];
                // One pixel taller than stored. getBounds also starts one pixel higher, so the box
                // spans y-1 to y+h.
                hitHeight = (short) (uData[3] + 1);
                mode = (byte) uData[4];
                offset = uData[5];
                tileCodes = new short[uData.length - 6];
                // One tile code per column from element 6 on. paint reads each column's position
                // as an x,y pair from GameLoader.doorTilePositions[index], which needs two entries per
                // column.
                System.arraycopy(uData, 6, tileCodes, 0, tileCodes.length);
                positionRow = (byte) index;
                // Doors read the image tables at index 8 in paint.
                state   = 8;
                break;
            }

            default:
                break;
        }
    }

    // ---- getters ----

    /**
     * Returns bounding box used for collision.
     * type 100 (door): {x, y - 1, width, hitHeight}.
     * type 0 (platform): null if not visible, otherwise the base class bounds.
     */
    public final int[] getBounds() {
        switch (sourceType) {
            case 0:
                // An invisible platform has no box at all, so callers must expect null.
                if (!visible) return null;
                return super.getBounds();
            case 100:
                return new int[]{ baseX, baseY - 1, width, hitHeight };
            default:
                return null;
        }
    }

    // ---- rendering ----

    /**
     * paint(Graphics).
     * type 0 (platform): draws basic sprite.
     * type 100 (door): draws the tiles at the positions from GameLoader.doorTilePositions.
     */
    public final void paint(Graphics g) {
        switch (sourceType) {
            case 0:
                if (!visible) return;
                super.paint(g);
                break;
            case 100: {
                for (int col = 0; col < this.tileCodes.length; ++col) {
                    // Tiles use only frames 0 and 1; any larger index rewinds to 0.
                    this.frameIndex = this.frameIndex >= 2 ? 0 : this.frameIndex;
                    short code = this.tileCodes[col];
                    short frame = this.frameIndex;
                    // tile codes 20, 5, 1, 10 select animation 4 * mode + their position
                    byte TILE_CODES[] = {20, 5, 1, 10};
                    short tileFrame = 0;
                    // A code not in the list leaves tileFrame at 0. For example, mode 1 and code 1
                    // reads animation 4*1+2 = 6.
                    for (int k = 0; k < TILE_CODES.length; k++) {
                        if (code == TILE_CODES[k]) {
                            tileFrame = GameLoader.animationFrames[this.state][4 * this.mode + k][frame];
                            break;
                        }
                    }
                    this.frameId = tileFrame;
                    // Column col reads elements 2*col and 2*col+1: column 2 uses elements 4 and 5.
                    short tileX = GameLoader.doorTilePositions[this.positionRow][col << 1];
                    short tileY = GameLoader.doorTilePositions[this.positionRow][1 + (col << 1)];
                    // Code 5 tiles are tested as 80 wide and all others as 16. The view is a fixed
                    // 320x240 at the camera, so off-screen tiles are skipped.
                    if (Sprite2.overlapsScreen(tileX, tileY, this.tileCodes[col] == 5 ? 80 : 16, 16, Sprite2.world.cameraX, Sprite2.world.cameraY, 320, 240)) {
                        short[] parts = GameLoader.frameParts[this.state][this.frameId];
                        int part = 0;
                        // Each part takes 4 shorts: image index, 1-based clip index (sign
                        // ignored), x offset and y offset. The first two also feed signQuadrant
                        // for the transform. Leftover elements beyond a multiple of 4 are ignored.
                        for (; part < parts.length / 4; ++part) {
                            int base = part * 4;
                            short[] clip = GameLoader.clipRects[this.state][Math.abs(parts[1 + base]) - 1];
                            int drawX = tileX + parts[2 + base] - Sprite2.world.cameraX;
                            int drawY = tileY + parts[3 + base] - Sprite2.world.cameraY;
                            byte transform = Sprite2.signQuadrant(parts[base + 0], parts[base + 1]);
                            Image[] images = Sprite2.world.actImages;
                            short imageIndex = parts[base + 0];
                            // Parts whose image slot is null are skipped.
                            if (images[Math.abs(imageIndex)] != null) {
                                Renderer.draw(g, clip, drawX, drawY, transform, images[Math.abs(imageIndex)]);
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    // ---- setter ----

    /** Sets the Character standing on this platform */
    final void setTarget(Character r) {
        // Pass null to clear; update moves only a non-null owner.
        this.owner = r;
    }

    // ---- update ----

    /**
     * update() - called every frame.
     *
     * type 0 (platform) by move type:
     *   1:  switches to animation 12 once an animation from 13 up has finished.
     *   2:  orbits its centre using the sceneBytes table; reverse sets the direction.
     *   3:  moves along the path waypoints; at each waypoint it waits 10 frames
     *       (except for animation 37) before heading to the next one.
     *   11: in phase 2 counts frames; after 10 it falls at liftSpeed and is
     *       deactivated once out of view.
     *   The owner, if any, is moved by the same offset.
     *
     * type 100 (door): pushes the owner by offset, left for mode 0, right for mode 1.
     */
    public final void update() {
        // A paused platform neither animates nor moves, and its owner is not carried.
        if (paused) return;
        nextFrame();
        // Saved so the owner moves by exactly this frame's displacement.
        int oldX = baseX;
        int oldY = baseY;
        switch (sourceType) {
            case 0: {
                switch (moveType) {
                    case 1: // static
                        if (this.animation >= 13) {
                            if (this.frameIndex > GameLoader.animationFrames[this.state][this.animation].length - 1) {
                                setFrame(12);
                            }
                        }
                        break;

                    case 2: // circular orbit
                        // The table value is divided by 64 (>> 6). Y looks 10 steps ahead in a
                        // 40-step cycle, a quarter turn. Forward wraps at the table length and
                        // reverse wraps to 39, so the two directions agree only with a 40-entry
                        // table.
                        baseX = centerX + (diameterX / 2 * GameLoader.sceneBytes[angle] >> 6);
                        baseY = centerY + (diameterY / 2 * GameLoader.sceneBytes[(angle + 10) % 40] >> 6);
                        if (Mover.reverse) {
                            if (angle <= 0) angle = 39;
                            else angle--;
                        } else {
                            ++angle;
                            if (angle > GameLoader.sceneBytes.length - 1) angle = 0;
                        }
                        if (this.owner != null) {
                            this.owner.moveBy(baseX - oldX, baseY - oldY);
                        }
                        break;

                    case 3: { // path movement
                        // velocityY is the distance along the segment and grows by velocityX each
                        // frame. The position is that distance times the direction table value,
                        // divided by 64.
                        velocityY += velocityX;
                        baseX = startPos[0] + (velocityY * GameLoader.sceneBytes[angle] >> 6);
                        baseY = startPos[1] + (velocityY * GameLoader.sceneBytes[(angle + 10) % 40] >> 6);
                        // check whether the end point was passed, by quadrant of the direction
                        boolean overshot;
                        // The 40 angle steps form four quarters, and each quarter tests its own
                        // pair of signs. Passing either end coordinate counts as arriving. An
                        // angle outside 0..39 never arrives.
                        if (angle >= 0 && angle < 10) {
                            overshot = baseX > endPos[0] || baseY < endPos[1];
                        } else if (angle >= 10 && angle < 20) {
                            overshot = baseX < endPos[0] || baseY < endPos[1];
                        } else if (angle >= 20 && angle < 30) {
                            overshot = baseX < endPos[0] || baseY > endPos[1];
                        } else if (angle >= 30 && angle < 40) {
                            overshot = baseX > endPos[0] || baseY > endPos[1];
                        } else {
                            overshot = false;
                        }
                        if (overshot) {
                            // The platform is held on the end point, and the next segment starts
                            // on the 10th overshooting frame. Animation 37 turns at once.
                            if (!(this.animation == 37) && ++this.stepCount < 10) {
                                baseX = endPos[0]; baseY = endPos[1];
                                if (owner != null) owner.moveBy(baseX - oldX, baseY - oldY);
                                break;
                            }
                            this.stepCount = 0;
                            baseX = endPos[0];
                            baseY = endPos[1];
                            // advance to the next segment, wrapping to the first waypoint
                            prevPoint = nextPoint;
                            // Wraps after the last pair: with 8 path shorts (4 points) the order
                            // is 0, 1, 2, 3, 0.
                            nextPoint = (short) (nextPoint >= path.length / 2 - 1 ? 0 : nextPoint + 1);
                            angle = (short) Renderer.angleIndex(
                                    path[nextPoint << 1] - path[prevPoint << 1],
                                    path[(nextPoint << 1) + 1] - path[(prevPoint << 1) + 1]);
                            startPos[0] = endPos[0];
                            startPos[1] = endPos[1];
                            endPos[0] = path[nextPoint << 1];
                            endPos[1] = path[(nextPoint << 1) + 1];
                            // Distance restarts at the new start point.
                            velocityY = 0;
                        }
                        if (owner != null) owner.moveBy(baseX - oldX, baseY - oldY);
                        break;
                    }

                    case 11: // falling platform
                        if (phase == 2) {
                            // The value before increment is compared, so the fall starts on the
                            // 11th frame in phase 2.
                            if (Sprite2.world.platforms[platformIndex].standFrames++ >= 10) {
                                phase = 3;
                            }
                        }
                        if (phase == 3) {
                            Sprite2.world.platforms[platformIndex].baseY += liftSpeed;
                            if (!GameScreen.rectsOverlap(Sprite2.world.platforms[platformIndex].getBounds(), Sprite2.world.getViewRect())) {
                                Sprite2.world.platforms[platformIndex].active = false;
                            }
                        }
                        // While falling, the owner is no longer carried.
                        if (phase != 3 && owner != null) {
                            owner.moveBy(baseX - oldX, baseY - oldY);
                        }
                        break;

                    default:
                        break;   // case 4: no-op
                }
                break;
            }
            case 100: // door: pushes the owner by offset each update
                if (this.owner != null) {
                    switch (this.mode) {
                        // The push is repeated on every update while an owner is set, not applied
                        // once.
                        case 0: this.owner.moveBy(-offset, 0); break;
                        case 1: this.owner.moveBy(offset, 0); break;
                        default: break;
                    }
                }
                break;
            default:
                break;   // other types = no-op
        }
    }
}
