/*
 * Base class for animated sprites. Its fields hold a state, an animation within that state and a
 * frame counter, plus world position, velocity and collision data; the game screen and loader are
 * shared statically. Subclass update methods call nextFrame to bump frameIndex. paint then runs
 * advanceFrame, which wraps or holds the index and resolves frameId, and draws each part of that
 * frame through Renderer, shifted by the camera and mirrored according to facing. Rectangles are
 * {x, y, width, height} arrays, and checkPlatform lands the sprite on slope or flat boxes from
 * GameLoader.platformBoxes.
 */
package saint;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite2 {

    /**
     * Index into animationFrames[state][animation]; between nextFrame and advanceFrame it can run
     * past the last entry.
     */
    public short frameIndex;

    /**
     * Frame number that the index maps to; it selects the part list in paint.
     */
    public short frameId;

    /**
     * First index into every per-state GameLoader table used here.
     */
    public int state;

    public short animation;
    public static GameLoader gameData;
    public short spriteLayer;
    public boolean active;
    /**
     * Set by checkPlatform on contact. Together with platformIndex, it drives the edge snap when
     * the sprite walks off a platform.
     */
    public boolean landed = false;
    public boolean visible = true;
    public short width;
    public short hitHeight;
    /**
     * 0 draws normally, 1 mirrors horizontally and 2 mirrors vertically; paint draws nothing for
     * any other value.
     */
    public byte facing = (byte) 0;
    public int dataIndex;
    public short[] frames;
    public static GameScreen world;
    public static Renderer renderer;
    /**
     * Working coordinates used by checkPlatform. Subclasses copy them into baseX and baseY, which
     * anchor drawing and bounds.
     */
    public int positionX;
    public int positionY;
    public int velocityX;
    public int velocityY;
    public int prevX;
    public int prevY;
    public int baseX;
    public int baseY;
    /**
     * Row of platformBoxes the sprite stands on, or -1 for none.
     */
    public byte platformIndex;
    /**
     * Surface height from the last box that contained the position, or 0 when none did.
     */
    public int platformTop;
    /**
     * Screen coordinates of the current part, set before prepareDraw so an override can read or
     * adjust them.
     */
    public int drawX = 0;
    public int drawY = 0;
    private int lastImage;

    public Sprite2() {
    }

    /**
     * Hook that runs after drawX and drawY are set and before each part is drawn.
     */
    void prepareDraw() {
    }

    /**
     * Restarts animation anim of the current state at its first frame. anim passes through a byte
     * cast, so values above 127 are stored as negative numbers.
     */
    public final void setFrame(int anim) {
        frameIndex = 0;
        frameId = GameLoader.animationFrames[state][anim][frameIndex];
        animation = (byte) anim;
    }

    /**
     * Scans platformBoxes rows {x, y, w, h, surfaceType, tableIndex}. The first box containing the
     * position sets platformTop and ends the scan. 0 is returned only when the sprite is close
     * enough to that surface.
     */
    int checkPlatform() {
        if (GameLoader.platformBoxes != null) {
            short rectX = 0;
            short rectY = 0;
            short rectW = 0;
            short rectH = 0;
            short surfaceType = 0;
            short tableIndex = 0;
            int foundIndex = -1;
            platformTop = 0;
            for (int i = 0; i < GameLoader.platformBoxes.length; i++) {
                rectX = GameLoader.platformBoxes[i][0];
                rectY = GameLoader.platformBoxes[i][1];
                rectW = GameLoader.platformBoxes[i][2];
                rectH = GameLoader.platformBoxes[i][3];
                surfaceType = GameLoader.platformBoxes[i][4];
                tableIndex = GameLoader.platformBoxes[i][5];
                int surfaceY = 0;
                if (positionX >= rectX && positionX <= rectX + rectW && positionY >= rectY && positionY <= rectY + rectH) {
                    // A square box is a 45-degree slope whose height equals the x offset, while
                    // other boxes read the height from slopeTables. Example: box {100, 200, 40,
                    // 40} with surfaceType 0 and positionX 110 gives surfaceY 10 and platformTop
                    // 230.
                    if (rectW == rectH) {
                        surfaceY = positionX - rectX;
                    } else {
                        surfaceY = positionX - rectX <= 0 ? 0 : positionX - rectX;
                        surfaceY = GameLoader.slopeTables[tableIndex][surfaceY];
                    }
                    if (surfaceType == 0) {
                        platformTop = rectY + rectH - surfaceY;
                    } else {
                        platformTop = rectY + surfaceY;
                    }
                    boolean onSurface = false;
                    // Contact allows 5 pixels above the surface, or 13 pixels when velocityY is
                    // not positive and velocityX is non-zero.
                    if (velocityY > 0) {
                        if (positionY >= platformTop - 5) {
                            onSurface = true;
                        }
                    } else if (velocityX != 0) {
                        if (positionY >= platformTop - 13) {
                            onSurface = true;
                        }
                    } else if (positionY >= platformTop - 5) {
                        onSurface = true;
                    }
                    if (onSurface) {
                        foundIndex = i;
                        platformIndex = (byte) foundIndex;
                        landed = true;
                    }
                    // Stops at the first containing box even without contact, so later boxes are
                    // not checked.
                    break;
                } else {
                    // Walked off the platform it stood on: snap to the matching edge
                    if (velocityY >= 0 && landed && platformIndex == i) {
                        // For a square box these edges match the surface height there: with
                        // surfaceType 0 the surface reaches rectY at the right end and the bottom
                        // at the left end.
                        if (positionX > rectX + rectW) {
                            if (surfaceType == 1) {
                                positionY = rectY + rectH;
                            } else {
                                positionY = rectY;
                            }
                        } else if (positionX < rectX) {
                            if (surfaceType == 1) {
                                positionY = rectY;
                            } else {
                                positionY = rectY + rectH;
                            }
                        }
                    }
                }
            }

            if (foundIndex != -1) {
                return 0;
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * The second box is always a 320 by 240 screen at (x2, y2); w2 and h2 are ignored.
     */
    static boolean overlapsScreen(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        int[] r1 = new int[]{x1, y1, w1, h1};
        int[] r2 = new int[]{x2, y2, 320, 240};
        return overlapsRect(r1, r2);
    }

    /**
     * Edges are exclusive, so {0, 0, 10, 10} and {10, 0, 5, 5} only touch and the result is false.
     * A null rectangle never overlaps.
     */
    public static boolean overlapsRect(int[] a, int[] b) {
        if (a != null && b != null) {
            if (a[0] >= b[0] + b[2] || a[0] + a[2] <= b[0]) {
                return false;
            }
            if (a[1] >= b[1] + b[3] || a[1] + a[3] <= b[1]) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    static boolean overlapsBox(int x, int y, int w, int h, int[] rect) {
        if (rect == null) {
            return false;
        }
        if (x >= rect[0] + rect[2] || x + w <= rect[0]) {
            return false;
        }
        if (y >= rect[1] + rect[3] || y + h <= rect[1]) {
            return false;
        }
        return true;
    }

    /**
     * Once past the end, state 5 holds on its last frame and every other state loops back to frame
     * 0.
     */
    public final void advanceFrame() {
        if (frameIndex > GameLoader.animationFrames[state][animation].length - 1) {
            if (state == 5) {
                frameIndex = (short) (GameLoader.animationFrames[state][animation].length - 1);
                return;
            }
            frameIndex = 0;
        }
        frameId = GameLoader.animationFrames[state][animation][frameIndex];
    }

    /**
     * Each animation owns two consecutive entries starting at animation*2: an x/y offset from the
     * base in dialogBytes and a width/height in animationSizes.
     */
    public int[] getBounds() {
        // For animation 3, the offset and size come from entries 6 and 7.
        return new int[]{baseX + GameLoader.dialogBytes[state][animation << 1], baseY + GameLoader.dialogBytes[state][(animation << 1) + 1], GameLoader.animationSizes[state][animation << 1], GameLoader.animationSizes[state][(animation << 1) + 1]};
    }

    /**
     * Packs the two signs into a value from 0 to 3, e.g. (-5, 3) gives 2. paint passes it to
     * Renderer with each part.
     */
    static byte signQuadrant(int first, int second) {
        if (first >= 0 && second >= 0) {
            return (byte) 0;
        }
        if (first >= 0 && second < 0) {
            return (byte) 1;
        }
        if (first < 0 && second >= 0) {
            return (byte) 2;
        }
        return (byte) 3;
    }

    /**
     * advanceFrame runs first, so frameId is valid before the part table is read. States 14 to 16
     * use drawFramesK, 17 and above use drawFramesL, and lower states use frameParts.
     */
    public void paint(Graphics g) {
        try {
            advanceFrame();
            int part = 0;
            int offset = 0;
            byte quadrant = 0;
            int imageIndex = 0;
            int clipIndex = 0;
            short[] clip = null;
            short[] parts = null;
            if (state >= 14 && state < 17) {
                parts = GameLoader.drawFramesK[state][frameId];
            } else if (state >= 17) {
                parts = GameLoader.drawFramesL[state][frameId];
            } else {
                parts = GameLoader.frameParts[state][frameId];
            }
            part = 0;

            // Each part is four shorts: signed image index, signed clip index, x offset, y offset
            while (part < parts.length / 4) {
                offset = part << 2;
                // Clip numbers are stored 1-based, with the sign reserved for signQuadrant.
                clipIndex = Math.abs(parts[offset + 1]) - 1;
                clip = GameLoader.clipRects[state][clipIndex];
                quadrant = signQuadrant(parts[offset], parts[offset + 1]);
                imageIndex = Math.abs(parts[offset]);
                this.lastImage = parts[offset];
                Image img = world.actImages[imageIndex];
                switch (facing) {
                    case 0:
                        drawX = baseX + parts[offset + 2] - world.cameraX;
                        drawY = baseY + parts[offset + 3] - world.cameraY;
                        prepareDraw();
                        // Only unmirrored drawing honors an overlay frame.
                        if (getOverlayFrame() == null) {
                            Renderer.draw(g, clip, drawX, drawY, quadrant, img);
                        } else {
                            Renderer.drawWithOverlay(g, clip, drawX, drawY, quadrant, img, getOverlayFrame());
                        }
                        break;
                    case 1:
                        // The offset is negated and the clip width subtracted so the part flips
                        // about baseX. With base 100, offset 10 and width 20, the part spans 110
                        // to 130 unmirrored and 70 to 90 mirrored.
                        drawX = baseX - parts[offset + 2] - clip[2] - world.cameraX;
                        drawY = baseY + parts[offset + 3] - world.cameraY;
                        prepareDraw();
                        Renderer.drawFlippedX(g, clip, drawX, drawY, quadrant, img);
                        break;
                    case 2:
                        drawX = baseX + parts[offset + 2] - world.cameraX;
                        // Same flip on the vertical axis about baseY, using the clip height.
                        drawY = baseY - parts[offset + 3] - clip[3] - world.cameraY;
                        prepareDraw();
                        Renderer.drawFlippedY(g, clip, drawX, drawY, quadrant, img);
                        break;
                }
                part++;
            }
        } catch (Exception ex) {
            // Any exception stops the drawing of this frame's remaining parts and is only logged.
            System.out.println("draw err0r " + ex + "pc = " + state + ",frameIndex " + frameId + ".testImageIndex " + lastImage);
        }
    }

    /**
     * Hook; returning null draws the parts plainly.
     */
    public short[] getOverlayFrame() {
        return null;
    }

    public abstract void update();

    /**
     * Only increments the index. Wrapping waits for advanceFrame in paint, so callers such as
     * PickupEffect.update can see the index past the last frame.
     */
    public void nextFrame() {
        frameIndex++;
    }
}
