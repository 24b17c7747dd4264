package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 10: in its boss level (scene 10) the stage boss runs its script and fights; the player's attacks
 * bring it down, which ends the area's mission, opens the next pet and clears the stage.
 */
public class BossTest {

    static Object boss() {
        for (Object actor : (Object[]) Phone.get("actors")) {
            if (actor != null && "Enemy".equals(actor.getClass().getSimpleName()) && ((Number) Phone.get(actor, "kind")).intValue() == 1) {
                return actor;
            }
        }
        throw new AssertionError("no boss in the stage");
    }

    static int num(Object owner, String field) {
        return ((Number) Phone.get(owner, field)).intValue();
    }

    @Test
    public void beatenBossEndsTheMission() throws Exception {
        // The first stage's boss level opens with the hero's demo (Renderer.sceneDemos[10]: script 4).
        Phone.newGame();
        Phone.set(Phone.screen(), "sceneId", (byte) 10);
        Phone.call("enterStage", (byte) 0, (byte) 15);
        assertEquals(4, Phone.waitFor("gameState", 4, 10000));
        assertEquals(4, num(Phone.get("player"), "demoState"));
        assertEquals(0, Phone.waitFor("gameState", 0, 10000));
        // The elder has given mission 0 (it is running), so area 1 is open on the world map.
        Phone.classOf("MissionTracker").getDeclaredMethod("resetMission", int.class, byte.class).invoke(null, 0, (byte) 0);
        // The player walks up to the boss; once on screen it wakes and runs its script.
        Object player = Phone.get("player");
        Phone.set(player, "baseX", 1000);
        Phone.set(player, "positionX", 1000);
        Object boss = boss();
        Object playerHp = ((Object[]) Phone.get(player, "attributes"))[0];
        int x = 1100;
        for (int i = 0; i < 100 && num(playerHp, "value") == 150; i++) {
            x = Math.min(x, num(boss, "baseX"));
            Phone.sleep(50);
        }
        assertTrue("the boss's rush hurts the player", num(playerHp, "value") < 150);
        assertTrue("the boss rushed from x 1100 toward the player at 1000: " + x, x > 950 && x < 1100);

        // The player's attacks (GameScreen.attackEnemy on the boss's box) take its health down:
        // attack 8 against 24 points is three hits (few reflective calls, see Phone.call).
        // As boss 0, which has no drop row, its defeat counts all the same.
        Phone.set(boss, "bossIndex", (byte) 0);
        Object hp = ((Object[]) Phone.get(boss, "attributes"))[0];
        for (int i = 0; i < 10 && num(hp, "value") > 0; i++) {
            Phone.call("attackEnemy", new int[] {-1000, -1000, 100000, 100000});
            Phone.sleep(20);
        }
        assertEquals(0, num(hp, "value"));
        // Its death animation ends: no boss is left and mission 0 has ended.
        for (int i = 0; i < 50 && num("Enemy", "bossCount") > 0; i++) {
            Phone.sleep(100);
        }
        assertEquals(0, num("Enemy", "bossCount"));
        assertFalse((Boolean) Phone.get(boss, "visible"));
        assertEquals(1, ((byte[]) Phone.get("MissionTracker", "missionState"))[0]);
        // Its boss level is marked beaten, and the next pet slot opens with its popup (24).
        assertEquals(1, ((byte[]) Phone.get("Records", "bossesBeaten"))[0]);
        assertEquals(1, ((byte[]) Phone.get("GameScreen", "cellFlags"))[1]);
        assertEquals(24, Phone.waitFor("gameState", 24, 8000));

        // The stage is clear (12); a key opens the world map (18) on the area the boss names
        // (nextStage 13, group 2), locked until the elder gives mission 1: fire does nothing.
        assertEquals(12, Phone.waitFor("gameState", 12, 8000));
        assertEquals(18, Phone.pressUntil(Phone.FIRE, "gameState", 18, 3000));
        assertEquals(9, Phone.waitFor("menuState", 9, 10000));
        assertEquals(13, Phone.num("sceneId"));
        Phone.press(Phone.FIRE);
        assertEquals(9, Phone.num("menuState"));
        assertEquals(18, Phone.num("gameState"));
        // Once mission 1 runs (the elder's next mission dialog starts it), fire enters the next area.
        Phone.classOf("MissionTracker").getDeclaredMethod("resetMission", int.class, byte.class).invoke(null, 1, (byte) 0);
        assertEquals(15, Phone.pressUntil(Phone.FIRE, "menuState", 15, 3000));
        assertEquals(0, Phone.waitFor("gameState", 0, 10000));
        assertEquals(13, Phone.num("sceneId"));
    }
}
