package saint;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 12: fire on a townsperson in scene 0 opens its dialog (gameState 3); fire pages it, and it ends in the row's nextPhase. */
public class NpcDialogTest {

    @Test
    public void talkPageAndEndInNextPhase() {
        Phone.start();
        Phone.waitFor("menuState", 2, 5000);
        assertEquals(3, Phone.pressUntil(Phone.RIGHT_SOFT, "menuState", 3, 5000));
        Phone.press(Phone.FIRE);
        assertEquals(16, Phone.waitFor("gameState", 16, 20000));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(15, Phone.waitFor("menuState", 15, 5000));
        assertEquals(9, Phone.waitFor("menuState", 9, 20000));
        assertEquals(0, Phone.waitFor("gameState", 0, 5000));

        // The elder stands beside the spawn point: talk (speaker 1), page once, then read to the end (nextPhase 8: play).
        assertEquals(3, Phone.pressUntil(Phone.FIRE, "gameState", 3, 4000));
        assertEquals(1, Phone.num("speakerIndex"));
        assertEquals(8, Phone.num("nextPhase"));
        Phone.sleep(1500);
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.waitFor("fadeStep", 1, 2000));
        assertEquals(3, Phone.num("gameState"));
        assertEquals(0, Phone.pressUntil(Phone.FIRE, "gameState", 0, 10000));

        // The smith (x 280) ends his dialog in the weapon upgrade (nextPhase 9: gameState 20).
        Object player = Phone.get("player");
        Phone.set(player, "baseX", 280);
        Phone.set(player, "positionX", 280);
        Phone.sleep(300);
        assertEquals(3, Phone.pressUntil(Phone.FIRE, "gameState", 3, 4000));
        assertEquals(3, Phone.num("speakerIndex"));
        assertEquals(20, Phone.pressUntil(Phone.FIRE, "gameState", 20, 10000));
    }
}
