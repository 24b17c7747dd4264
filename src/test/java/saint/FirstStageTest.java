package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static saint.PlayTest.num;
import static saint.PlayTest.player;

import org.junit.Test;

/**
 * Jobs 9, 10, 15, 16 and 19 played through by keys from a new game: mission 0 from the elder, a pet
 * from the keeper, the portal to the world map and the first stage; there the ticket, the switch,
 * the wave fight and the minions (a level-up on the way), the boss level with its boss, the new-pet
 * popup, the stage clear and the world map back to the hub, where the ticket opens the gambler's reels.
 */
public class FirstStageTest {

    static void walkTo(int x) {
        int key = num(player(), "baseX") < x ? Phone.RIGHT : Phone.LEFT;
        Phone.holdUntil(key, () -> key == Phone.RIGHT ? num(player(), "baseX") >= x : num(player(), "baseX") <= x, 5000);
    }

    /** The x distance from the player to the nearest enemy still standing, 9999 for none. */
    static int nearestEnemy() {
        int x = num(player(), "baseX");
        int nearest = 9999;
        for (String group : new String[] {"actors", "enemies"}) {
            Object[] enemies = (Object[]) Phone.get(group);
            for (int i = 0; enemies != null && i < enemies.length; i++) {
                Object e = enemies[i];
                if ("Enemy".equals(e.getClass().getSimpleName()) && (Boolean) Phone.get(e, "inPlay")
                        && num(DamageTest.health(e), "value") > 0 && Math.abs(num(e, "baseX") - x) < Math.abs(nearest)) {
                    nearest = num(e, "baseX") - x;
                }
            }
        }
        return nearest;
    }

    /** Plays as a player would: turn to and strike a near enemy, strike the switch while its door stands, else walk on. */
    static void fightWhile(java.util.function.BooleanSupplier going) {
        for (int i = 0; i < 800 && going.getAsBoolean(); i++) {
            assertTrue("the player is alive", Phone.num("gameState") != 2);
            if (Phone.num("gameState") != 0) {
                Phone.sleep(100);
                continue;
            }
            int near = nearestEnemy();
            Object[] events = (Object[]) Phone.get("events");
            boolean door = Phone.num("sceneId") == 2 && (Boolean) Phone.get(events[4], "active");
            if (Math.abs(near) <= 65) {
                if ((near < 0) == ((num(player(), "facingBits") & 1) == 1)) {
                    Phone.press(near < 0 ? Phone.LEFT : Phone.RIGHT);
                }
                Phone.press(Phone.FIRE);
            } else if (door && num(player(), "baseX") >= 195) {
                Phone.press(Phone.FIRE);
            } else {
                int key = near < 0 && near > -300 ? Phone.LEFT : Phone.RIGHT;
                Phone.holdUntil(key, () -> Math.abs(nearestEnemy()) <= 65 || door && num(player(), "baseX") >= 195, 400);
            }
        }
    }

    @Test
    public void playTheFirstStageThrough() {
        Phone.newGame();
        // The elder gives mission 0; the keeper (x 440) a pet, which opens the portal.
        assertEquals(3, Phone.pressUntil(Phone.FIRE, "gameState", 3, 4000));
        assertEquals(0, Phone.pressUntil(Phone.FIRE, "gameState", 0, 15000));
        walkTo(430);
        assertEquals(3, Phone.pressUntil(Phone.FIRE, "gameState", 3, 4000));
        assertEquals(22, Phone.pressUntil(Phone.FIRE, "gameState", 22, 15000));
        assertEquals(1, Phone.pressUntil(Phone.FIRE, "barDone", 1, 3000));
        assertEquals(0, Phone.waitFor("gameState", 0, 3000));
        // The portal (x 560..608): the world map; down to the first stage, whose tutorial is declined.
        walkTo(585);
        assertEquals(18, Phone.pressUntil(Phone.FIRE, "gameState", 18, 3000));
        assertEquals(9, Phone.waitFor("menuState", 9, 10000));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(15, Phone.waitFor("menuState", 15, 5000));
        assertEquals(9, Phone.waitFor("menuState", 9, 10000));
        assertEquals(0, Phone.waitFor("gameState", 0, 5000));
        assertEquals(2, Phone.num("sceneId"));

        // Scene 2 to its end, where the portal leads to the boss level: a ticket and a level on the way.
        fightWhile(() -> Phone.num("sceneId") == 2);
        assertEquals(10, Phone.num("sceneId"));
        assertEquals(1, Phone.stat(16));
        assertTrue(Phone.stat(7) >= 2);
        assertEquals(0, Phone.waitFor("gameState", 0, 15000));
        // The boss falls: the new-pet popup (24), then the stage clear (12).
        final boolean[] petPopup = {false};
        fightWhile(() -> {
            petPopup[0] |= Phone.num("gameState") == 24;
            return Phone.num("gameState") != 12;
        });
        assertTrue(petPopup[0]);
        assertEquals(12, Phone.num("gameState"));
        // A key opens the world map on the next area; left is the hub, which fire enters.
        assertEquals(18, Phone.pressUntil(Phone.FIRE, "gameState", 18, 3000));
        assertEquals(9, Phone.waitFor("menuState", 9, 10000));
        assertEquals(0, Phone.pressUntil(Phone.LEFT, "sceneId", 0, 3000));
        assertEquals(15, Phone.pressUntil(Phone.FIRE, "menuState", 15, 3000));
        assertEquals(0, Phone.waitFor("gameState", 0, 10000));
        // The gambler (x 200) takes the ticket to the reels.
        walkTo(190);
        assertEquals(3, Phone.pressUntil(Phone.FIRE, "gameState", 3, 4000));
        assertEquals(14, Phone.pressUntil(Phone.FIRE, "gameState", 14, 15000));
    }
}
