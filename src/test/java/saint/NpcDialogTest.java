package saint;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 12: fire on a townsperson in scene 0 opens its dialog (gameState 3); fire pages it, and it ends in the row's nextPhase. */
public class NpcDialogTest {

    @Test
    public void talkPageAndEndInNextPhase() {
        Phone.newGame();
        assertEquals(0, Phone.num("gameState"));

        // The elder stands beside the spawn point: his mission dialog (nextPhase 6) starts mission 0
        // (locked -> running); talk (speaker 1), page once, then read his lines to the end (play).
        assertEquals(-1, ((byte[]) Phone.get("MissionTracker", "missionState"))[0]);
        assertEquals(3, Phone.pressUntil(Phone.FIRE, "gameState", 3, 4000));
        assertEquals(1, Phone.num("speakerIndex"));
        assertEquals(6, Phone.num("nextPhase"));
        assertEquals(0, ((byte[]) Phone.get("MissionTracker", "missionState"))[0]);
        // Once the typing has reached the second page, fire turns to it.
        Phone.waitFor("dialogLength", 2, 5000);
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.waitFor("dialogPage", 1, 2000));
        assertEquals(3, Phone.num("gameState"));
        assertEquals(0, Phone.pressUntil(Phone.FIRE, "gameState", 0, 10000));
        assertEquals(2, ((byte[]) Phone.get("stateFlags"))[0]);
        assertEquals(0, ((byte[]) Phone.get("MissionTracker", "missionState"))[0]);

        // The smith (x 280) ends his dialog in the weapon upgrade (nextPhase 9: gameState 20).
        Object player = Phone.get("player");
        Phone.set(player, "baseX", 280);
        Phone.set(player, "positionX", 280);
        Phone.sleep(300);
        assertEquals(3, Phone.pressUntil(Phone.FIRE, "gameState", 3, 4000));
        assertEquals(3, Phone.num("speakerIndex"));
        assertEquals(20, Phone.pressUntil(Phone.FIRE, "gameState", 20, 10000));

        // Cut-scene: scene 4's actor opens its dialog (5); read to the end it stands (4); the
        // right soft key skips back to play.
        Phone.set(Phone.screen(), "sceneId", (byte) 4);
        Phone.call("enterStage", (byte) 0, (byte) 15);
        assertEquals(5, Phone.waitFor("gameState", 5, 10000));
        assertEquals(1, Phone.num("speakerIndex"));
        assertEquals(4, Phone.pressUntil(Phone.FIRE, "gameState", 4, 10000));
        Phone.sleep(500);
        assertEquals(4, Phone.num("gameState"));
        assertEquals(0, Phone.pressUntil(Phone.RIGHT_SOFT, "gameState", 0, 3000));
        Object actor = ((Object[]) Phone.get("actors"))[0];
        assertEquals(false, Phone.get(actor, "inPlay")); // the cut-scene actor leaves
        Phone.sleep(500);
        assertEquals(0, Phone.num("gameState"));
    }
}
