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
        Phone.newGame();
        assertEquals(0, Phone.num("gameState"));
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

        // j takes the next of the three weapons in hand, once a press however long it is held;
        // after the third comes the first.
        Phone.holdUntil(106, () -> of("element") == 2, 500);
        assertEquals(1, of("element"));
        Phone.press(106);
        Phone.press(106);
        assertEquals(0, of("element"));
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

    /** Stage 1: map pickups add gold on touch; movers hold and carry the player, and a falling one drops once stood on. */
    @Test
    public void pickupsAddGoldAndMoversCarryThePlayer() throws Exception {
        Phone.start();
        if (Phone.num("menuState") != 9) {
            playHub();                                    // unless another test already plays
        }
        enter(1);
        for (Object actor : (Object[]) Phone.get("actors")) {
            if (actor != null && actor != player()) {
                Phone.set(actor, "baseX", 5000);          // the minions keep out of the way
            }
        }
        // Gold coins (Enemy2 type 1) lie at x 120 and 150: walking over them adds one gold each.
        Object gold = ((Object[]) Phone.get(player(), "attributes"))[6];
        int before = ((Number) Phone.get(gold, "value")).intValue();
        Phone.hold(Phone.RIGHT, 1300);
        assertEquals(before + 2, ((Number) Phone.get(gold, "value")).intValue());
        Phone.waitFor("gameState", 25, 2000);             // the ticket beside them opens its popup
        assertEquals(0, Phone.waitFor("gameState", 0, 4000));

        Object[] movers = (Object[]) Phone.get("platforms");
        // Set down on the circling mover, the player is held and carried round on its top.
        standOn(movers[1]);
        assertTrue(Phone.get(player(), "holder") == movers[1]);
        int offset = carried(movers[1]);
        int x = num(movers[1], "baseX"), y = num(movers[1], "baseY");
        Phone.sleep(400);
        assertTrue(num(movers[1], "baseX") != x || num(movers[1], "baseY") != y);
        assertEquals(offset, carried(movers[1]));
        // The falling mover (type 11) drops once stood on; the player then lands on the ground.
        y = num(movers[2], "baseY");
        standOn(movers[2]);
        Phone.sleep(1500);
        assertTrue(num(movers[2], "baseY") > y + 50);
        assertEquals(GROUND, of("baseY"));
    }

    static final int GROUND = 208;

    static void enter(int scene) {
        Phone.set(Phone.screen(), "sceneId", (byte) scene);
        Phone.call("enterStage", (byte) 0, (byte) 15);
        assertEquals(9, Phone.waitFor("menuState", 9, 10000));
        assertEquals(0, Phone.waitFor("gameState", 0, 5000));
        Phone.sleep(500);
    }

    static int num(Object owner, String field) {
        return ((Number) Phone.get(owner, field)).intValue();
    }

    /** Sets the player just above the mover's top (again if the mover moved away first). */
    static void standOn(Object mover) throws Exception {
        java.lang.reflect.Method bounds = Phone.classOf("Mover").getDeclaredMethod("getBounds");
        for (int i = 0; i < 3 && Phone.get(player(), "holder") != mover; i++) {
            int[] box = (int[]) bounds.invoke(mover);
            Phone.set(player(), "baseX", box[0] + box[2] / 2);
            Phone.set(player(), "positionX", box[0] + box[2] / 2);
            Phone.set(player(), "baseY", box[1] - 2);
            Phone.set(player(), "landed", false);
            Phone.sleep(100);
        }
    }

    /** The player's x less the mover's, read between two equal reads of the mover. */
    static int carried(Object mover) {
        while (true) {
            int x = num(mover, "baseX");
            int offset = of("baseX") - x;
            if (num(mover, "baseX") == x) {
                return offset;
            }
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
