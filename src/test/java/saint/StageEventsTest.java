package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 9 and 10 in the first stage (scene 2): fire on the switch raises gate 1, whose camera pan
 * (gameState 8) and wait (9) end in play with the first door gone; the wave fight that starts with
 * the scene brings two minions, and beating them marks the stage and raises gate 2, which takes
 * the second door away.
 */
public class StageEventsTest {

    static int activeWaveMinions() {
        int count = 0;
        for (Object minion : (Object[]) Phone.get("enemies")) {
            count += (Boolean) Phone.get(minion, "inPlay") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void switchGateAndWaveFight() {
        GameOverTest.playStage();
        // The camera's start (resetLevel keeps it in startCameraX, startCameraY) is clamped to the map.
        assertEquals(0, Phone.num("startCameraX"));
        assertEquals(0, Phone.num("startCameraY"));
        Object player = Phone.get("player");
        Object[] events = (Object[]) Phone.get("events");
        assertNotNull(Phone.get("Stage", "current"));
        assertEquals(2, activeWaveMinions());

        // Walk up to the switch (x 230) and strike it until the door (events[4]) goes.
        while (PlayTest.num(player, "baseX") < 200) {
            Phone.hold(Phone.RIGHT, 300);
        }
        int cameraX = Phone.num("cameraX");
        assertEquals(8, Phone.pressUntil(Phone.FIRE, "gameState", 8, 10000));
        assertEquals(9, Phone.waitFor("gameState", 9, 5000));
        assertTrue(Phone.num("cameraX") > cameraX);
        assertEquals(0, Phone.waitFor("gameState", 0, 8000));
        assertFalse((Boolean) Phone.get(events[4], "active"));

        // The wave's minions fall to the player's attacks: the stage is marked cleared, the fight
        // ends and gate 2 pans to the second door (events[5]), which goes. The first gate's end set
        // the pan's count back, so this one takes all its 30 steps of 2 px.
        assertTrue((Boolean) Phone.get(events[5], "active"));
        cameraX = Phone.num("cameraX");
        for (int i = 0; i < 10 && activeWaveMinions() > 0; i++) {
            Phone.call("attackEnemy", new int[] {0, 0, 600, 240});
            Phone.sleep(300);
        }
        assertEquals(0, activeWaveMinions());
        assertEquals(8, Phone.waitFor("gameState", 8, 5000));
        assertEquals(2, ((byte[]) Phone.get("Renderer", "levelStates"))[0]);
        assertNull(Phone.get("Stage", "current"));
        assertEquals(9, Phone.waitFor("gameState", 9, 5000));
        assertEquals(cameraX + 60, Phone.num("cameraX"));
        assertEquals(0, Phone.waitFor("gameState", 0, 8000));
        assertFalse((Boolean) Phone.get(events[5], "active"));
    }
}
