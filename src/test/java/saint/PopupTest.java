package saint;

import static org.junit.Assert.assertEquals;


import org.junit.Test;

/**
 * Job 19: an experience pickup that reaches level x 500 raises the level through the level-up
 * popup (gameState 23), which closes back to play after its 40 ticks and stays closed.
 */
public class PopupTest {

    /** Waits until stat i reaches the value; returns the value last read. */
    private static int waitStat(int i, int value) {
        for (int t = 0; t < 80 && Phone.stat(i) != value; t++) {
            Phone.sleep(50);
        }
        return Phone.stat(i);
    }

    /** An experience bottle (effect type 2) dropped at the player's feet, as a beaten enemy drops it. */
    private static void dropExperience() {
        Object p = Phone.get("player");
        Phone.call("spawnEffect", Phone.get(p, "baseX"), ((Number) Phone.get(p, "baseY")).intValue() - 20, (byte) 2);
    }

    private static void play() {
        Phone.start();
        if (Phone.num("menuState") == 9) {
            return;                                       // another test already plays
        }
        Phone.newGame();
        assertEquals(0, Phone.num("gameState"));
    }

    @Test
    public void experienceThresholdsRaiseTheLevelOnceThroughThePopup() throws Exception {
        play();
        int maxHealth = ((Number) Phone.get(Phone.gauge(0), "maxValue")).intValue();
        // 490 + 5 stays below level 1 x 500: no popup.
        Phone.setStat(5, 490);
        dropExperience();
        assertEquals(495, waitStat(5, 495));
        Phone.sleep(1000);
        assertEquals(0, Phone.num("gameState"));
        assertEquals(1, Phone.stat(7));
        // 495 + 5 reaches 500: the popup opens, the level rises, health max +20 and refilled.
        dropExperience();
        assertEquals(23, Phone.waitFor("gameState", 23, 4000));
        assertEquals(2, Phone.stat(7));
        assertEquals(maxHealth + 20, Phone.stat(0));
        // After its 40 ticks the popup closes and does not open again.
        assertEquals(0, Phone.waitFor("gameState", 0, 4000));
        Phone.sleep(1500);
        assertEquals(0, Phone.num("gameState"));
        assertEquals(2, Phone.stat(7));
        // 500 + 5 is below level 2 x 500: no further level.
        dropExperience();
        assertEquals(505, waitStat(5, 505));
        Phone.sleep(1000);
        assertEquals(0, Phone.num("gameState"));
        assertEquals(2, Phone.stat(7));
    }

    /** Job 16/19: a ticket lying in stage 1 (map pickup type 15) adds a reel ticket and opens the ticket popup (25) once. */
    @Test
    public void ticketPickupAddsATicketThroughItsPopup() throws Exception {
        play();
        Phone.set(Phone.screen(), "sceneId", (byte) 1);
        Phone.call("enterStage", (byte) 0, (byte) 15);
        assertEquals(9, Phone.waitFor("menuState", 9, 10000));
        assertEquals(0, Phone.waitFor("gameState", 0, 5000));
        Object p = Phone.get("player");
        for (Object actor : (Object[]) Phone.get("actors")) {
            if (actor != null && actor != p) {
                Phone.set(actor, "baseX", 5000);          // the minions keep out of the way
            }
        }
        int tickets = Phone.stat(16);
        Phone.set(p, "baseX", 180);                       // on the ticket
        assertEquals(25, Phone.waitFor("gameState", 25, 3000));
        assertEquals(tickets + 1, Phone.stat(16));
        assertEquals(0, Phone.waitFor("gameState", 0, 4000));
        Phone.sleep(1000);
        assertEquals(0, Phone.num("gameState"));
        assertEquals(tickets + 1, Phone.stat(16));
    }
}
