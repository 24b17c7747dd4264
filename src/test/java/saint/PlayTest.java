package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: play in the hub: walk (stops on release, faces the way it walks), jump and land, attack; tiles hold the player. */
public class PlayTest {

    static Object player() {
        return Phone.get("player");
    }

    static int of(String field) {
        return ((Number) Phone.get(player(), field)).intValue();
    }

    /** New game, skip the intro, play in scene 0. */
    static void playHub() {
        Phone.start();
        Phone.waitFor("menuState", 2, 5000);
        assertEquals(3, Phone.pressUntil(Phone.RIGHT_SOFT, "menuState", 3, 5000));
        assertEquals(16, Phone.pressUntil(Phone.FIRE, "gameState", 16, 10000));
        assertEquals(15, Phone.pressUntil(Phone.RIGHT_SOFT, "menuState", 15, 5000));
        assertEquals(9, Phone.waitFor("menuState", 9, 10000));
        assertEquals(0, Phone.waitFor("gameState", 0, 5000));
        Phone.sleep(1000);
    }

    @Test
    public void walkJumpAttackAndLandOnTiles() {
        playHub();
        int x = of("baseX");
        int ground = of("baseY");

        // Left turns round and walks left.
        Phone.hold(Phone.LEFT, 200);
        assertTrue(of("baseX") < x);
        assertEquals(0, of("facingBits") & 1);

        // Right walks right, past the elder, and faces right; on release the player stops.
        Phone.hold(Phone.RIGHT, 800);
        int walked = of("baseX");
        assertTrue(walked > x + 50);
        assertEquals(1, of("facingBits") & 1);
        assertEquals(0, of("action"));
        Phone.sleep(200);
        assertEquals(walked, of("baseX"));

        // Up jumps: the player leaves the ground, then lands on the same tile row.
        Phone.press(Phone.UP);
        assertTrue(of("baseY") < ground - 20);
        Phone.sleep(1000);
        assertEquals(ground, of("baseY"));
        assertTrue((Boolean) Phone.get(player(), "landed"));

        // Fire attacks (action 8) and the attack ends in standing.
        final int[] seen = {-1};
        Thread watch = new Thread() {
            public void run() {
                for (int i = 0; i < 100 && seen[0] != 8; i++) {
                    seen[0] = of("action");
                    Phone.sleep(10);
                }
            }
        };
        watch.start();
        Phone.hold(Phone.FIRE, 120);
        Phone.sleep(300);
        assertEquals(8, seen[0]);
        Phone.sleep(500);
        assertEquals(0, of("action"));

        // Tile collision: dropped from high above, the player falls and stops on the ground row.
        Phone.set(player(), "baseY", ground - 150);
        Phone.set(player(), "landed", false);
        Phone.sleep(1500);
        assertEquals(ground, of("baseY"));
        assertEquals(0, of("velocityY"));
    }

    /** Slope boxes (Sprite2.checkPlatform): where the surface is, and when a body counts as standing on it. */
    @Test
    public void slopeBoxesCarryTheBodyNearTheirSurface() throws Exception {
        Phone.start();
        Class loader = Phone.classOf("GameLoader");
        java.lang.reflect.Field boxes = loader.getDeclaredField("platformBoxes");
        boxes.setAccessible(true);
        Object saved = boxes.get(null);
        // One 32x32 box at (100, 100), a 45-degree slope, surface measured up from the bottom (type 0).
        boxes.set(null, new short[][] {{100, 100, 32, 32, 0, 0}});
        try {
            java.lang.reflect.Constructor hero = Phone.classOf("Hero").getDeclaredConstructor();
            hero.setAccessible(true);
            Object body = hero.newInstance();
            // Falling, 10 px into the box: the surface is at 132 - 10 = 122; 1 px above it lands.
            assertEquals(0, platform(body, 110, 121, 0, 4));
            assertEquals(122, ((Number) Phone.get(body, "platformTop")).intValue());
            assertTrue((Boolean) Phone.get(body, "landed"));
            // Falling 12 px above the surface is still in the air.
            assertEquals(-1, platform(body, 110, 110, 0, 4));
            // Walking along the slope snaps from up to 13 px above it.
            assertEquals(0, platform(body, 110, 110, 6, 0));
            // Outside the box there is no platform.
            assertEquals(-1, platform(body, 150, 121, 0, 4));
            // Type 1 measures the surface down from the top: 100 + 10.
            boxes.set(null, new short[][] {{100, 100, 32, 32, 1, 0}});
            assertEquals(0, platform(body, 110, 108, 0, 4));
            assertEquals(110, ((Number) Phone.get(body, "platformTop")).intValue());
        } finally {
            boxes.set(null, saved);
        }
    }

    static int platform(Object body, int x, int y, int vx, int vy) throws Exception {
        Phone.set(body, "landed", false);
        Phone.set(body, "positionX", x);
        Phone.set(body, "positionY", y);
        Phone.set(body, "velocityX", vx);
        Phone.set(body, "velocityY", vy);
        java.lang.reflect.Method m = Phone.classOf("Sprite2").getDeclaredMethod("checkPlatform");
        m.setAccessible(true);
        return ((Number) m.invoke(body)).intValue();
    }
}
