package saint;

import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing and maths helpers for the 320x240 screen, and the small tables the game reads
 * through them. Transform codes are the game's own, as Sprite2.signQuadrant makes them: 0 none,
 * 1 horizontal mirror, 2 vertical flip, 3 both (rotate 180).
 */
public class Renderer {

    /** MIDP transform for each game transform code. */
    private static final int[] TRANSFORMS = {javax.microedition.lcdui.game.Sprite.TRANS_NONE,
            javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180,
            javax.microedition.lcdui.game.Sprite.TRANS_ROT180};
    private static final Random generator = new Random();

    /** Camera shake offsets, [table][step]; steps are read from the last one down to 0. */
    static byte[][] shakeX = {{1, -1, 2, -2}, {1, -1, 2, -2, 3, -3}};
    static byte[][] shakeY = {{1, -1, 2, -2, 3, -3, 4, -4}, {1, -1, 2, -2, 3, -3}, {1, -1}, {1, -1}, {1, -1},
            {1, -1, 2, -2, 3, -3}};
    /** Frame-set remap per enemy type (Character.changeAction); -1 keeps the action's own frames. */
    static byte[][] actionFrames = new byte[27][64];
    /** Item types for an enemy's drops after the fourth. */
    static byte[] dropTypes = {2, 2, 2};
    /** From/to palettes for GameLoader.recolorImage: armour pairs 2i/2i+1, actor pairs, and per act id. */
    static int[][] armorColors = new int[10][0];
    static int[][] actorColors = new int[8][0];
    static int[][] sourceColors = new int[37][0];
    static int[][] targetColors = new int[37][0];
    /** Names in the pause panel's sliding strip. */
    static String[] names = {"Menu", "Items", "Roles", "Help", "Skills"};
    /** Per-stage state: -1 reset, 2 cleared. */
    static byte[] levelStates = new byte[61];
    /** 0 lets a pending demo start. */
    static byte[] demoFlags = new byte[40];
    /**
     * Hero demo (GameLoader.otherShortTables row) per start scene and per mission; -1 for none.
     * The hub plays 3 while mission 0 is locked, and the first stage's boss level plays 4.
     */
    static byte[] sceneDemos = new byte[61];
    static byte[] taskDemos = new byte[8];
    /** x,y pairs of the animated props per scene; null for none. */
    static short[][] propPositions = new short[11][];
    /** Key-hint animation: frame list per key digit, part list per frame, clip rects {sx,sy,w,h}. */
    static byte[][] frameIndexes = new byte[10][1];
    static short[][] hintParts = {{1, 1, 0, 0}};
    static short[][] hintClips = {{0, 0, 32, 32}};
    /** Frame lists of the cycling animations read by frameOffset, and their call counters. */
    static byte[][] frameSequences = {{0, 1, 2, 3, 4}, {0, 1, 2, 3, 4, 5}, {0, 1, 2, 3}};
    static int[] counters = new int[3];
    static int frameIndex;
    /** Colours of the background flash, one per frame. */
    static int[] fadeColors = {0xFFFFFF, 0xCCCCCC, 0x999999, 0x666666, 0x333333, 0x000000};
    /** Black overlay opacity 0..255, frames to hold it before drawFade moves it, and whether it shows. */
    static int alpha;
    static int delay;
    static boolean overlayOn;
    /** Height of the scripted-scene bars; script command 104 resets it. */
    static int barHeight;

    static {
        for (int i = 0; i < actionFrames.length; i++) {
            for (int j = 0; j < actionFrames[i].length; j++) {
                actionFrames[i][j] = -1;
            }
        }
        for (int i = 0; i < sceneDemos.length; i++) {
            sceneDemos[i] = -1;
        }
        for (int i = 0; i < taskDemos.length; i++) {
            taskDemos[i] = -1;
        }
        taskDemos[0] = 3;
        sceneDemos[10] = 4;
    }

    public Renderer() {
    }

    static void resetClip(Graphics g) {
        g.setClip(0, 0, 320, 240);
    }

    /** Draws the region (srcX, srcY, w, h) of img with its top-left corner at (dstX, dstY). */
    static void drawClipped(Graphics g, int srcX, int srcY, int w, int h, int dstX, int dstY, int transform, Image img) {
        g.drawRegion(img, srcX, srcY, w, h, TRANSFORMS[transform], dstX, dstY, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws frame k of an image cut into frameW x frameH cells, counted along rows. */
    static void drawFrame(Graphics g, int x, int y, int frameW, int frameH, int frame, Image img) {
        int cols = img.getWidth() / frameW;
        drawClipped(g, frame % cols * frameW, frame / cols * frameH, frameW, frameH, x, y, 0, img);
    }

    /**
     * Draws value with a strip of ten digit glyphs. anchor & 3 places it: 1 centred on x, 3 ending
     * at x, otherwise starting at x; y is the top.
     */
    static void drawNumber(Graphics g, Image digits, int x, int y, int digitW, int digitH, int value, int anchor) {
        String text = String.valueOf(value);
        int width = text.length() * digitW;
        if ((anchor & 3) == 1) {
            x -= width / 2;
        } else if ((anchor & 3) == 3) {
            x -= width;
        }
        for (int i = 0; i < text.length(); i++) {
            int digit = text.charAt(i) - '0';
            if (digit >= 0 && digit <= 9) {
                drawClipped(g, digit * digitW, 0, digitW, digitH, x + i * digitW, y, 0, digits);
            }
        }
    }

    static int imageWidth(Image img) {
        return img == null ? 0 : img.getWidth();
    }

    static int imageHeight(Image img) {
        return img == null ? 0 : img.getHeight();
    }

    /** Draws a sprite part: clip is {sx, sy, w, h}, and (x, y) is where its top-left lands. */
    static void draw(Graphics g, short[] clip, int x, int y, int transform, Image img) {
        drawClipped(g, clip[0], clip[1], clip[2], clip[3], x, y, transform, img);
    }

    /** The part mirrored horizontally; the caller has already placed x for the mirrored part. */
    static void drawFlippedX(Graphics g, short[] clip, int x, int y, int transform, Image img) {
        draw(g, clip, x, y, transform ^ 1, img);
    }

    /** The part flipped vertically; the caller has already placed y for the flipped part. */
    static void drawFlippedY(Graphics g, short[] clip, int x, int y, int transform, Image img) {
        draw(g, clip, x, y, transform ^ 2, img);
    }

    /** The part, visible only inside the screen rectangle overlay {x, y, w, h}. */
    static void drawWithOverlay(Graphics g, short[] clip, int x, int y, int transform, Image img, short[] overlay) {
        g.setClip(overlay[0], overlay[1], overlay[2], overlay[3]);
        draw(g, clip, x, y, transform, img);
        resetClip(g);
    }

    /**
     * Current frame of cycling animation a: each call counts, and the frame steps through
     * frameSequences[a] every hold + 1 calls.
     */
    static int frameOffset(int a, int hold) {
        byte[] sequence = frameSequences[a];
        counters[a] = (counters[a] + 1) % (sequence.length * (hold + 1));
        return sequence[counters[a] / (hold + 1)];
    }

    /**
     * Direction step 0..39 that best matches (dx, dy), for moves of
     * (GameLoader.sceneBytes[a], GameLoader.sceneBytes[(a + 10) % 40]) * speed >> 6.
     */
    static int angleIndex(int dx, int dy) {
        int best = 0;
        long bestDot = Long.MIN_VALUE;
        for (int a = 0; a < 40; a++) {
            long dot = (long) dx * GameLoader.sceneBytes[a] + (long) dy * GameLoader.sceneBytes[(a + 10) % 40];
            if (dot > bestDot) {
                bestDot = dot;
                best = a;
            }
        }
        return best;
    }

    /** 0..n-1. */
    static int random(int n) {
        return generator.nextInt(n);
    }

    /** lo..hi-1. */
    static int random(int lo, int hi) {
        return lo + generator.nextInt(hi - lo);
    }

    /** 0..max, half of the time prev. */
    static int randomBiased(int prev, int max) {
        return generator.nextInt(2) == 0 ? prev : generator.nextInt(max + 1);
    }

    /** A filled arrow, its point at x (dir 2, left) or at x + 6 (right), centred on y. */
    static void drawArrow(Graphics g, int x, int y, int dir, int rgb) {
        g.setColor(rgb);
        if (dir == 2) {
            g.fillTriangle(x, y, x + 6, y - 6, x + 6, y + 6);
        } else {
            g.fillTriangle(x + 6, y, x, y - 6, x, y + 6);
        }
    }

    /** A "?" standing on (x, y), bobbing with frameSequences[kind][frameIndex]. */
    static void drawMarker(Graphics g, int x, int y, int kind) {
        g.drawString("?", x, y - frameSequences[kind][frameIndex], Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * After delay frames, moves alpha by step (up when fadeIn, down otherwise) and covers the
     * screen with black at that opacity.
     */
    static void drawFade(Graphics g, boolean fadeIn, int step) {
        if (delay > 0) {
            delay--;
        } else {
            alpha = fadeIn ? Math.min(alpha + step, 255) : Math.max(alpha - step, 0);
        }
        overlayOn = alpha > 0;
        if (overlayOn) {
            int[] row = new int[320];
            for (int i = 0; i < row.length; i++) {
                row[i] = alpha << 24;
            }
            resetClip(g);
            for (int y = 0; y < 240; y++) {
                g.drawRGB(row, 0, 320, 0, y, 320, 1, true);
            }
        }
    }

    /** Nothing queues popups in this game; callers run this between the text and the fade. */
    static void drawPopups(Graphics g) {
    }

    /** Black bars at top and bottom that slide in 5 px a frame up to height, or out when leaving. */
    static void drawSceneBars(Graphics g, boolean entering, int height) {
        barHeight = entering ? Math.min(barHeight + 5, height) : Math.max(barHeight - 5, 0);
        resetClip(g);
        g.setColor(0);
        g.fillRect(0, 0, 320, barHeight);
        g.fillRect(0, 240 - barHeight, 320, barHeight);
    }

    /** Sets the stroke style: Graphics.DOTTED for 1, otherwise solid. */
    static void applyStyle(Graphics g, int style) {
        g.setStrokeStyle(style == Graphics.DOTTED ? Graphics.DOTTED : Graphics.SOLID);
    }

    /** Restarts the cycling animations and the scripted-scene bars. */
    static void reset() {
        for (int i = 0; i < counters.length; i++) {
            counters[i] = 0;
        }
        frameIndex = 0;
        barHeight = 0;
    }
}
