/*
 * Pooled effect sprites taken from world.effects through GameScreen.findFree, used in two modes.
 * spawnPickup starts an animation that deactivates after a set number of passes beyond its last
 * frame. startFlash starts a box that grows, holds and shrinks at a fixed spot on screen, with a
 * line of text. Each update also settles the sprite on platforms, pins some kinds to the player
 * and lets kinds 17 to 19 set world.startSpawners.
 */
package saint;

import javax.microedition.lcdui.Graphics;

public final class PickupEffect extends Sprite2 {

    /**
     * Size step of the flash box, from 0 to 9.
     */
    private int flashStep;

    byte kind;

    /**
     * Shared by all effects; it is set when a state 13 effect ends and is not cleared here.
     */
    static boolean finished = false;

    private short duration;

    private boolean flashing = false;

    PickupEffect() {
        active = false;
    }

    /**
     * State 2 reuses the player's current box, so the effect collides exactly where the player is.
     */
    public final int[] getBounds() {
        switch (state) {
            case 2:
                return world.player.getBounds(true);
            default:
                return super.getBounds();
        }
    }

    static void startFlash(int x, int y, int unused, boolean playSound) {
        // Does nothing when findFree returns null.
        PickupEffect p = (PickupEffect) GameScreen.findFree(world.effects);
        if (p == null) {
            return;
        }
        // x and y only place the sprite, because paint draws the flash at fixed screen
        // coordinates. state, animation and kind keep the values from the slot's earlier use.
        p.baseX = x;
        p.baseY = y;
        p.positionX = p.baseX;
        p.positionY = p.baseY;
        p.duration = 30;
        p.flashing = true;
        p.active = true;
        p.flashStep = 0;
    }

    /**
     * extraPasses becomes duration, the number of extra passes after the animation ends. pose
     * selects the animation, and facingBit becomes facing.
     */
    public static void spawnPickup(int spawnX, int spawnY, int extraPasses, int sceneId, int pose, int unused, int facingBit, int kind) {
        PickupEffect p = (PickupEffect) GameScreen.findFree(world.effects);
        if (p == null) {
            return;
        }
        p.baseX = spawnX;
        p.baseY = spawnY;
        // Position matches base, so update's copy of position into base does not move the sprite.
        p.positionX = p.baseX;
        p.positionY = p.baseY;
        p.state = sceneId;
        p.duration = (short) extraPasses;
        p.animation = (byte) pose;
        p.active = true;
        p.frameIndex = 0;
        p.kind = (byte) kind;
        p.facing = (byte) facingBit;
    }

    public final void paint(Graphics g) {
        if (!flashing) {
            super.paint(g);
            return;
        }
        // The box grows around screen point (160, 70): at step 0 it is 16 by 6 at (152, 67), and
        // at step 9 it is 160 by 60 at (80, 40). The filled area sits one pixel inside the
        // outline.
        g.setClip(0, 0, 320, 240);
        g.setColor((15700800));
        g.drawRect(152 - flashStep * 8, 67 - flashStep * 3, 16 + flashStep * 16, 6 + flashStep * 6);
        g.setColor(0);
        g.fillRect(153 - flashStep * 8, 68 - flashStep * 3, 15 + flashStep * 16, 5 + flashStep * 6);
        g.setColor(12306175);
        // The text appears only once the box is fully grown.
        if (flashStep >= 9) {
            g.drawString("获得神秘小块", world.getWidth() / 2, world.getHeight() / 2 - 60, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public final void update() {
        nextFrame();
        if (!flashing) {
            // duration drops once for each update spent past the last frame. With extraPasses 1,
            // the first such update deactivates the effect. State 5 never deactivates here, which
            // matches advanceFrame holding its last frame.
            if (duration >= 0 && frameIndex > GameLoader.animationFrames[state][animation].length - 1) {
                duration--;
                if (duration <= 0 && state != 5) {
                    active = false;
                    if (state == 13) {
                        finished = true;
                    }
                }
            }
        } else {
            // With duration 30 the step reaches 9 on the 9th update and holds until the 30th. It
            // then shrinks by one per update, so the flash ends on the 39th update.
            duration--;
            if (duration <= 0) {
                if (flashStep <= 0) {
                    flashStep = 0;
                    active = false;
                    flashing = false;
                } else {
                    flashStep--;
                }
            } else if (flashStep < 9) {
                flashStep++;
            } else {
                flashStep = 9;
            }
        }
        // checkPlatform returns 0 when the sprite stands on a platform. Otherwise the platform
        // link is cleared so later checks start fresh.
        if (checkPlatform() == 0) {
            positionY = platformTop;
            velocityY = 0;
        } else {
            platformIndex = -1;
            landed = false;
        }
        baseX = positionX;
        baseY = positionY;
        // Kinds 0, 2 and 27 follow the player. Kinds 17, 18 and 19 set startSpawners once, at frames
        // 1, 10 and 20 respectively.
        if (kind != (byte) 2 && kind != (byte) 27) {
            if (kind != (byte) 0) {
                if (kind == (byte) 17) {
                    if (frameIndex == 1 && !world.startSpawners) {
                        world.startSpawners = true;
                    }
                } else if (kind != (byte) 18) {
                    if (kind != (byte) 19) {
                        return;
                    }
                    if (frameIndex != 20 || world.startSpawners) {
                        return;
                    }
                    world.startSpawners = true;
                } else if (frameIndex != 10 || world.startSpawners) {
                    return;
                } else {
                    world.startSpawners = true;
                }
                return;
            }
            // Following the player overwrites the platform-adjusted base set just above.
            baseX = world.player.positionX;
            baseY = world.player.positionY;
            return;
        }
        baseX = world.player.positionX;
        baseY = world.player.positionY;
    }
}
