package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Damage and death rules: the player's hits on a minion, and enemy hits on the player. */
public class DamageTest {

    static int num(Object owner, String field) {
        return ((Number) Phone.get(owner, field)).intValue();
    }

    static Object health(Object character) {
        return ((Object[]) Phone.get(character, "attributes"))[0];
    }

    @Test
    public void hitsHurtAndKill() {
        GameOverTest.playStage();
        Object player = Phone.get("player");
        Object hp = health(player);
        Object minion = ((Object[]) Phone.get("actors"))[5];
        Object minionHp = health(minion);
        assertEquals(2, num(minion, "kind"));
        // Play (the HUD included) leaves the player's health alone.
        Phone.sleep(500);
        assertEquals(150, num(hp, "value"));

        // The player stands facing the minion and attacks (fire); the minions' scripts are stopped
        // so that none strikes first. A hit takes the player's attack, 8, plus the weapon's upgrade
        // bonus, here 4: 30 points are three hits.
        for (Object actor : (Object[]) Phone.get("actors")) {
            if (actor != player) {
                Phone.set(actor, "demoState", (short) -1);
            }
        }
        Phone.set(minionHp, "maxValue", (short) 30);
        Phone.set(minionHp, "value", (short) 30);
        ((int[]) Phone.get("Hero", "bonuses"))[0] = 4;
        for (int i = 0; i < 12 && num(minionHp, "value") > 0; i++) {
            int x = num(minion, "baseX") - 30;
            Phone.set(player, "baseX", x);
            Phone.set(player, "positionX", x);
            Phone.set(player, "facingBits", (byte) 1);
            Phone.set(minion, "demoState", (short) -1);
            Phone.press(Phone.FIRE);
            int left = num(minionHp, "value");
            assertTrue("hits of 12: " + left, left == 0 || (30 - left) % 12 == 0);
        }
        assertEquals(0, num(minionHp, "value"));
        // Dead: the death action, and no longer updated or drawn.
        assertEquals(14, num(minion, "action"));
        assertFalse((Boolean) Phone.get(minion, "inPlay"));

        // Away from the minions: an enemy hit takes its damage and knocks the player into the hurt
        // action 26, in which no further hit lands (a hit on the last points: GameOverTest).
        Phone.set(player, "baseX", 100);
        Phone.set(player, "positionX", 100);
        Phone.sleep(1000);
        int[] everywhere = {-1000, -1000, 100000, 100000};
        Phone.call("hitPlayer", (Object) everywhere);
        assertEquals(26, num(player, "action"));
        int before = num(hp, "value");
        Phone.call("hitPlayer", everywhere, 50);
        assertEquals(before, num(hp, "value"));
        Phone.set(player, "action", (byte) 0);
        Phone.call("hitPlayer", everywhere, 50);
        assertEquals(before - 50, num(hp, "value"));
        assertEquals(26, num(player, "action"));
    }
}
