package saint;

import static org.junit.Assert.assertEquals;


import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 17: the weapon upgrade (gameState 20) and the armour upgrade (21) fill their bar with gold
 * while fire is held; a full bar raises the level (cost = level x 100), at most to 6.
 * Both tests play one game, in this order: the weapon's bar is left full at level 6 by the second,
 * and the game draws the last bar until its next pass when the screen is entered again.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpgradeTest {

    private static byte[] levels() {
        return (byte[]) Phone.get("Hero", "levels");
    }

    private static void play() {
        Phone.start();
        if (Phone.num("menuState") != 9) {
            Phone.newGame();
        }
    }

    /** Holds fire until the bar is full and the popup shows (barDone 1). */
    private static void fillBar() {
        Phone.holdUntil(Phone.FIRE, () -> Phone.num("barDone") == 1, 10000);
    }

    @Test
    public void goldRaisesTheWeaponAndTheArmour() {
        play();
        Phone.setStat(6, 1000);
        // Weapon upgrade, as the smith's dialog opens it (nextPhase 9): 100 gold raise level 1 to 2.
        Phone.call("changeState", (byte) 20);
        fillBar();
        assertEquals(2, levels()[0]);
        assertEquals(900, Phone.stat(6));
        assertEquals(10, ((int[]) Phone.get("Hero", "bonuses"))[0]);
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.num("barDone"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.num("gameState"));
        // Armour upgrade (nextPhase 10): level 2, defence + 2, 100 more gold.
        int defence = Phone.stat(4);
        Phone.call("changeState", (byte) 21);
        assertEquals("Armor", ((String[]) Phone.get("equipNames"))[0]);
        fillBar();
        assertEquals(2, ((byte[]) Phone.get("Hero", "mainEquipLevel"))[0]);
        assertEquals(defence + 2, Phone.stat(4));
        assertEquals(800, Phone.stat(6));
    }

    @Test
    public void theCostGrowsWithTheLevelGoldRunsOutAndSixIsTheCap() {
        play();
        levels()[1] = 5;
        Phone.setStat(6, 300);
        Phone.call("changeState", (byte) 20);
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.num("currentLevel"));
        // Level 5 costs 500: 300 gold pour 300 and stop at 0 without a level.
        Phone.holdUntil(Phone.FIRE, () -> Phone.stat(6) == 0, 10000);
        Phone.hold(Phone.FIRE, 200);
        assertEquals(0, Phone.stat(6));
        assertEquals(300, ((int[]) Phone.get("damageTable"))[1]);
        assertEquals(5, levels()[1]);
        assertEquals(0, Phone.num("barDone"));
        // 200 more reach level 6.
        Phone.setStat(6, 1000);
        fillBar();
        assertEquals(6, levels()[1]);
        assertEquals(800, Phone.stat(6));
        // At 6 the next press shows the top level, and holding fire takes no more gold.
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.num("barDone"));
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.num("barDone"));
        Phone.hold(Phone.FIRE, 500);
        assertEquals(6, levels()[1]);
        assertEquals(800, Phone.stat(6));
    }
}
