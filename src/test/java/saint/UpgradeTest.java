package saint;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Array;

import org.junit.Test;

/**
 * Job 17: the weapon upgrade (gameState 20) and the armour upgrade (21) fill their bar with gold
 * while fire is held; a full bar raises the level (cost = level x 100), at most to 6.
 */
public class UpgradeTest {

    private static Object gauge(int i) {
        return Array.get(Phone.get(Phone.get("player"), "attributes"), i);
    }

    private static int stat(int i) {
        return ((Number) Phone.get(gauge(i), "value")).intValue();
    }

    private static void setStat(int i, int value) {
        Phone.set(gauge(i), "value", (short) value);
    }

    private static byte[] levels() {
        return (byte[]) Phone.get("Hero", "levels");
    }

    private static void play() {
        Phone.start();
        if (Phone.num("menuState") == 9) {
            return;
        }
        Phone.waitFor("menuState", 2, 5000);
        Phone.pressUntil(Phone.RIGHT_SOFT, "menuState", 3, 5000);
        Phone.pressUntil(Phone.FIRE, "gameState", 16, 15000);
        Phone.pressUntil(Phone.RIGHT_SOFT, "menuState", 15, 5000);
        Phone.waitFor("menuState", 9, 20000);
        assertEquals(0, Phone.waitFor("gameState", 0, 5000));
    }

    @Test
    public void goldRaisesTheWeaponAndTheArmour() {
        play();
        setStat(6, 1000);
        // Weapon upgrade, as the smith's dialog opens it (nextPhase 9): 100 gold raise level 1 to 2.
        Phone.call("changeState", (byte) 20);
        Phone.hold(Phone.FIRE, 4000);
        assertEquals(1, Phone.num("barDone"));
        assertEquals(2, levels()[0]);
        assertEquals(900, stat(6));
        assertEquals(10, ((int[]) Phone.get("Hero", "bonuses"))[0]);
        assertEquals(0, Phone.pressUntil(Phone.FIRE, "barDone", 0, 3000));
        assertEquals(1, Phone.pressUntil(Phone.RIGHT, "currentLevel", 1, 3000));
        assertEquals(0, Phone.pressUntil(Phone.RIGHT_SOFT, "gameState", 0, 3000));
        // Armour upgrade (nextPhase 10): level 2, defence + 2, recoloured armour.
        int defence = stat(4);
        Phone.call("changeState", (byte) 21);
        Phone.hold(Phone.FIRE, 4000);
        assertEquals(1, Phone.num("barDone"));
        assertEquals(2, ((byte[]) Phone.get("Hero", "mainEquipLevel"))[0]);
        assertEquals(defence + 2, stat(4));
        // Every gold piece went into a bar: the 100 of this level, and what the fire press that
        // closed the weapon's popup poured into the weapon's next level.
        assertEquals(100, ((int[]) Phone.get("damageTable"))[3]);
        assertEquals(800 - ((int[]) Phone.get("damageTable"))[0], stat(6));
        assertEquals(0, Phone.pressUntil(Phone.FIRE, "barDone", 0, 3000));
        assertEquals(0, Phone.pressUntil(Phone.RIGHT_SOFT, "gameState", 0, 3000));
    }

    @Test
    public void theCostGrowsWithTheLevelGoldRunsOutAndSixIsTheCap() {
        play();
        levels()[1] = 5;
        setStat(6, 300);
        Phone.call("changeState", (byte) 20);
        assertEquals(1, Phone.pressUntil(Phone.RIGHT, "currentLevel", 1, 3000));
        // Level 5 costs 500: 300 gold pour 300 and stop at 0 without a level.
        Phone.hold(Phone.FIRE, 2500);
        assertEquals(0, stat(6));
        assertEquals(300, ((int[]) Phone.get("damageTable"))[1]);
        assertEquals(5, levels()[1]);
        assertEquals(0, Phone.num("barDone"));
        // 200 more reach level 6.
        setStat(6, 1000);
        Phone.hold(Phone.FIRE, 2500);
        assertEquals(6, levels()[1]);
        assertEquals(800, stat(6));
        assertEquals(1, Phone.num("barDone"));
        // At 6 the next press shows the top level, and holding fire takes no more gold.
        assertEquals(2, Phone.pressUntil(Phone.FIRE, "barDone", 2, 3000));
        assertEquals(0, Phone.pressUntil(Phone.FIRE, "barDone", 0, 3000));
        Phone.hold(Phone.FIRE, 1000);
        assertEquals(6, levels()[1]);
        assertEquals(800, stat(6));
    }
}
