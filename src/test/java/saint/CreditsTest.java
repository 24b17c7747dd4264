package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 20: once mission 6, the last of the story, has ended, the elder's closing lines roll the ending
 * credits (gameState 1); they scroll up and the right soft key leaves them for the title, where a new
 * game starts the missions again.
 */
public class CreditsTest {

    @Test
    public void lastMissionsClosingLinesRollTheCreditsThenTheTitle() throws Exception {
        Phone.newGame();
        Object missions = Phone.get("achievements");
        missions.getClass().getMethod("setCurrentMission", int.class).invoke(missions, 6);
        ((byte[]) Phone.get("MissionTracker", "missionState"))[6] = 1;
        assertEquals(3, Phone.pressUntil(Phone.FIRE, "gameState", 3, 4000));
        assertEquals(1, Phone.pressUntil(Phone.FIRE, "gameState", 1, 10000));
        assertEquals(7, Phone.get("MissionTracker", "currentMission"));
        Phone.sleep(1000);
        int textY = Phone.num("textY");
        assertTrue("credits scroll up from 245: " + textY, textY < 240 && textY > 200);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, Phone.waitFor("menuState", 3, 5000));

        // A new game from there (over the save: confirmed) starts again at mission 0.
        Phone.press(Phone.FIRE);
        assertEquals(true, Phone.get("dialogOpen"));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(16, Phone.waitFor("gameState", 16, 15000));
        assertEquals(0, Phone.get("MissionTracker", "currentMission"));
    }
}
