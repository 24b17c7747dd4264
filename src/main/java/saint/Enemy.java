/*
 * Runs scripted bosses (kind 1) and minions (kind 2) through a per-tick cycle. update() wraps each
 * animation and reacts to its end, fires frame-timed bullets and effects, takes damage from
 * spikes, traps, props and shots, applies gravity and collision, then calls think() to pick what
 * comes next. Scripts are arrays of commands: nextCommand() loads the next one into scriptCommand
 * and starts its action, isReady() reports when it has finished, and startScript() jumps to
 * another script through demoState. setAction() sets each action's starting velocities before its
 * frames load. Moves are proposed in positionX/positionY and committed to baseX/baseY only in
 * world.menuState 9.
 */
package saint;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Covers both bosses (kind 1, run from GameLoader.bossScripts) and minions (kind 2, run from
 * GameLoader.demoScripts or customScript). Actions, velocities, hits and script steps all switch on kind
 * first.
 */
public final class Enemy extends Character {
    /**
     * Rows are indexed by demoType and hold {x offset, y offset, width, height} relative to
     * baseX/baseY, with x mirrored when facing 0. A null row gives no attack box, so attackBox()
     * returns null and think() never starts an attack.
     */
    private static final short[][] attackBoxes;
    /**
     * Incremented by every boss built through the constructor and decremented when a boss's death
     * animation ends in update(). At 0 or below the stage-clear steps run there (achievement
     * event, onBossDefeated, pet cell), and a type 26 boss also needs it at 0 or below to set
     * nextStage 30. It is static, so it counts across all instances.
     */
    static byte bossCount;
    /**
     * One row per enemyType, read by loadData: column 0 goes to attributes[3], 1 to attributes[4], 2 to
     * picId, 3 to attackLimit, 4 to state, 5 to walkSpeed and 6 to dropCount. enemyType also
     * indexes Renderer.actionFrames, so both tables need a row for every type in use. Rows 22 to 26
     * are the types the boss code tests for; their -1 in columns 3 and 5 land in fields that only
     * kind-2 code reads.
     */
    private static final short[][] enemyTable;
    /**
     * initMinion assigns this as customScript, and it is read only while demoState is 3. It
     * starts action 36, then waits until counter passes 10 (command 100).
     */
    private static final short[][] defaultScript;
    /**
     * Marks that an attack has run its course. It is set when grab actions 31/32 or 20/21 end,
     * when falling attack 35 lands, when attack script 2 runs out, and when action 38 passes its
     * limit in script 2. think() clears it when it starts script 2, and reads it to leave the
     * attack once the player is out of reach.
     */
    private boolean attackDone;
    /**
     * Script a minion reads while demoState is 3 instead of GameLoader.demoScripts; the
     * constructor takes it from GameLoader.minionScripts and initMinion swaps in defaultScript.
     */
    private short[][] customScript;
    /**
     * Scratch buffer of four personCounts values filled for each drawn part and handed to
     * Renderer; it is reused, so drawBody allocates nothing per part.
     */
    private short[] clip;
    /**
     * Set by takeDamage on any positive hit and cleared at the end of the next drawBody, so the
     * tinted images show for one painted frame per hit.
     */
    private boolean flashing;
    /**
     * Starts at 3 from loadData and is put back to 3 by nextFrame whenever hitCooldown is not
     * positive; some player shots on minions lower it by one.
     */
    private byte guard;
    /**
     * 1 for enemies made by the constructor, 2 for slots filled by initMinion. When a minion
     * breaks off a chase or an attack, think() sends spawn mode 1 to script 3 or 6 and spawn mode
     * 2 to script 5.
     */
    private byte spawnMode;
    /**
     * Shared by all bosses: the waitTimer value at which the last charge animation (action 10 or
     * 11) ended. Command 50 launches its rush on the tick after, and -1 means no charge has ended
     * yet, which also keeps command 50's end-of-rush clamp from running.
     */
    private static short chargeTime;
    /**
     * Random pick made at waitTimer 2 of command 50: 0 pairs charge action 10 with rush action 1,
     * and 1 pairs charge 11 with rush 9. Static, so the pick survives from the charge to the rush.
     */
    private static short rushChoice;
    /**
     * Goal of the current move command: an x for commands 1, 2 and 9, a y for commands 3 and 8.
     * Command 56 also stores the player's y here.
     */
    private short targetPos;
    /**
     * Row of GameLoader.monsterData for a boss. It picks the drop pattern (row bossIndex - 1), the
     * starting facing (0 only for boss 0), type 22's rush columns and shot heights, and boss 6's
     * fixed 70 damage.
     */
    private byte bossIndex;
    /**
     * Horizontal speed that setAction gives move actions 1, 2, 3, 7, 8 and 9 through applyFacing.
     * Move commands and command 7 set it from their fields, and command 56 sets 5 for its short
     * rush.
     */
    private short moveSpeed;
    /**
     * Vertical speed those move actions start with; for command 7 it is the jump speed
     * computeJumpVelocity returns for the requested height.
     */
    private short riseSpeed;
    private static byte[][] dropPatterns;
    /**
     * Number of items a minion scatters when setAction(14) runs, from enemyTable column 6; bosses
     * drop from dropPatterns instead.
     */
    private byte dropCount;
    /**
     * From command 7's fifth field. Only type 25 reads it: mode 0 bounces on landings near y 288,
     * and any other mode ends the command on the first landing.
     */
    private short bounceMode;
    /**
     * Boss script started when the current one runs out on scenes 10, 17, 24, 41, 49 and 59; it
     * comes from monsterData column 6.
     */
    private byte nextScript;
    /**
     * Row index into attackBoxes and GameLoader.demoScripts, taken from column 3 of the spawn row.
     */
    byte demoType;
    /**
     * 1 for a boss, 2 for a minion.
     */
    byte kind;
    /**
     * Set by boss action 12 and cleared by event 33; nothing reads it.
     */
    private boolean vulnerable;
    /**
     * Fall acceleration the jump height is computed with.
     */
    private int gravity;
    /**
     * Command 111 sets it from its argument, with any nonzero value meaning true, and minion
     * command 111 in isReady finishes only while it is true. The first constructor starts it true;
     * initMinion does not touch it.
     */
    boolean scriptReady;
    /**
     * Row of enemyTable and of Renderer.actionFrames, from column 4 of the spawn row; the boss
     * branches test types 22 to 26.
     */
    private byte enemyType;
    /**
     * Set to 20 when a player shot lands and counted down one per nextFrame; once it is no longer
     * positive, nextFrame restores guard and parks it at -1.
     */
    private byte hitCooldown;
    /**
     * Image index of the part drawn last, kept so drawBody's error message can report it.
     */
    private int imageIndex;
    /**
     * Left limit for a minion's x, checked against the proposed positionX each tick; -1 turns it
     * off. It comes from data[5] in the constructor or row[6] in initMinion.
     */
    private int minX;
    /**
     * Next entry of bounceOffsets used by type 24's action 15 shots; update sets it back to 0 when
     * that action ends.
     */
    private byte bounceIndex;
    private byte[] bounceOffsets;
    /**
     * Static switch set when a type 21 minion fires its shot in action 13; while it is true,
     * think() of every minion returns before any script logic.
     */
    static boolean holdThinking = false;
    /**
     * Landings near y 288 counted by a type 25 boss in bounce mode 0; it goes back to 0 once it
     * passes 1.
     */
    private byte bounceCount;
    /**
     * Set when action 39 lands in moveVertical; minion command 39 finishes only once it is true,
     * and initMinion resets it for a reused slot.
     */
    private boolean touchedDown;
    /**
     * Script step to resume after attack script 2, saved with savedScript by think(). When script
     * 2 runs out, nextCommand restores demoState and sets scriptStep to savedStep - 1, so its own
     * increment fetches the interrupted command again: saved step 2 becomes 1, then step 2 is
     * fetched.
     */
    private int savedStep;
    /**
     * Script that was running when attack script 2 started; nextCommand switches back to it.
     */
    private int savedScript;
    /**
     * Counts ticks in script 5 with the player inside the attack box, and loops of action 38. It
     * is compared with attackLimit by post-increment, so a limit of 8 triggers on the ninth count.
     */
    private byte attackCounter;
    /**
     * From enemyTable column 3; boss rows hold -1 here.
     */
    private byte attackLimit;
    /**
     * Player x saved by boss commands 55 and 56 at waitTimer 2; command 56 measures its distance
     * choices from it.
     */
    private int aimX;
    /**
     * Starts as the spawn y (loadData). Minions in scripts 1 and 3 switch to script 5 once they
     * are below it; boss commands 55 and 56 replace it with the player's y, and setAction(13)
     * climbs or sinks relative to it.
     */
    private int aimY;
    /**
     * Right limit for a minion's x, -1 to turn it off; from data[6] in the constructor or row[7]
     * in initMinion.
     */
    private int maxX;
    /**
     * Damage number drawn by paint; it stays nonzero while shown and nextFrame clears it when
     * damageTimer runs out.
     */
    private int shownDamage;
    /**
     * Added to velocityY each tick in boss action 7, capped at 16; command 7 replaces it with
     * scriptCommand[3].
     */
    private short fallAccel = 3;
    /**
     * Makes command 56 choose its rush or shot only once; cleared when the command ends and when a
     * type 26 boss finishes action 15.
     */
    private boolean planned;
    /**
     * Set while command 56's dash (action 2) runs so the dash is not restarted each tick, and
     * cleared when command 56 makes its choice. It is also set when a rush animation ends for
     * types other than 22, 24, 25 and 26.
     */
    private boolean dashing;
    /**
     * Counts down once per nextFrame while a number is shown. paint offsets the number by
     * damageTimer * 4, so it rises from 50 to 70 px above baseY over five ticks before shownDamage
     * is cleared.
     */
    private byte damageTimer = 5;
    /**
     * Minion walking speed from enemyTable column 5; action 1 walks at it, and action 36 lunges at
     * it or at 5 more for types 3 and 5.
     */
    private byte walkSpeed;

    static {
        // Example: row 0 facing 1 at baseX 100, baseY 200 covers x 110..150 and y 160..191; facing 0
        // mirrors it to x 50..90.
        attackBoxes = new short[][]{{10, -40, 40, 31}, {-130, -43, 260, 60}, {15, -36, 80, 30}, {-30, -20, 60, 150}, null,
                {10, -50, 20, 31}, {-2, -32, 50, 32}, {0, -30, 48, 31}, {-10, -30, 50, 30}, {10, -40, 90, 31},
                {10, -40, 25, 31}};
        defaultScript = new short[][]{{36}, {100, 10}};
        // Example: a minion of type 1 gets attributes[3] 22, attributes[4] 0, picId 2, attackLimit
        // 20, state 4, walkSpeed 3 and 3 drops.
        enemyTable = new short[][]{{22, 0, 2, 8, 3, 2, 5}, {22, 0, 2, 20, 4, 3, 3}, {26, 0, 4, 8, 5, 2, 3},
                {26, 0, 4, 5, 6, 3, 5}, {28, 0, 4, 5, 7, 2, 5}, {24, 0, 5, 5, 8, 3, 5}, {28, 0, 5, 1, 9, 2, 5},
                {22, 0, 1, 8, 10, 5, 3}, {22, 0, 1, 8, 11, 2, 3}, {22, 0, 1, 8, 12, 2, 3}, {25, 0, 6, 8, 13, 2, 6},
                {22, 0, 1, 8, 14, 2, 6}, {22, 0, 7, 8, 15, 2, 5}, {30, 0, 7, 8, 16, 2, 5}, {22, 0, 3, 8, 17, 2, 3},
                {22, 0, 3, 8, 18, 2, 3}, {22, 0, 3, 8, 19, 2, 3}, {22, 0, 8, 8, 20, 2, 3}, {22, 0, 8, 8, 21, 2, 5},
                {22, 0, 8, 8, 22, 2, 4}, {26, 0, 9, 8, 23, 2, 3}, {22, 0, 5, 8, 24, 2, 3}, {50, 0, 10, -1, 25, -1, 10},
                {36, 0, 4, -1, 26, -1, 10}, {40, 0, 11, -1, 27, -1, 10}, {35, 0, 8, -1, 38, -1, 10},
                {55, 0, 5, -1, 39, -1, 10}};
        // -1 until some charge animation ends, so command 50's rush and its edge clamp stay idle
        // until then.
        chargeTime = -1;
        rushChoice = 0;
        // Each row is a list of {dx, dy, item type} triples, read with bossIndex - 1, so row 0
        // serves bossIndex 1 and boss 0 drops nothing. Items land at (baseX + dx, baseY + dy - 20);
        // the triple {-40, 0, 2} drops type 2 40 px left of the boss and 20 px above it. Only whole
        // triples are read (length / 3).
        dropPatterns = new byte[][]{{-40, 0, 2, -29, -29, 2, 29, 29, 2, -29, 29, 2, 29, -29, 2, 40, 0, 2, 0, -40, 2, 0, 40, 2,
                -13, -14, 13, 13, 14, 13, -13, 14, 13, 13, -14, 13},
                {-40, -10, 2, 40, -10, 2, -40, 45, 2, 40, 45, 2, 0, -40, 2, -15, -10, 2, 15, -10, 2, 20, 15, 2, -20, 15,
                2, 0, 30, 2},
                {0, -19, 2, -17, -32, 2, 17, -32, 2, -30, -19, 2, 30, -19, 2, -32, -3, 2, 32, -3, 2, -17, 9, 2, 17, 9,
                2, 0, 24, 2},
                {0, -31, 2, -10, -18, 2, 10, -18, 2, -30, -18, 2, 30, -18, 2, -23, 0, 2, 23, 0, 2, -30, 18, 2, 30, 18,
                2, -10, 18, 2, 10, 18, 2, 0, 31, 2},
                {0, -36, 2, -7, -21, 2, -11, -13, 2, -30, -6, 2, -45, 0, 2, -30, 6, 2, -11, 13, 2, -7, 21, 2, 0, 36, 2,
                7, 21, 2, 11, 13, 2, 30, 6, 2, 45, 0, 2, 30, -6, 2, 11, -13, 2, 7, -21, 2},
                {-9, -37, 2, -9, -24, 2, -32, -24, 2, -32, -12, 2, -9, 12, 2, -9, 29, 2, -9, 49, 2, 9, 49, 2, 9, 29, 2,
                9, 12, 2, 32, -12, 2, 32, -24, 2, 9, -24, 2, 9, -37, 2},
                {0, -33, 2, -24, -24, 2, -24, -9, 2, -24, 9, 2, -24, -24, 2, -9, 24, 2, 0, 33, 2, 9, 24, 2, 24, 24, 2,
                24, 9, 2, 24, -9, 2, 24, -24, 2, 9, -24, 2, -9, -24, 2, -33, 0, 2, 33, 0, 2},
                {0, -33, 2, -24, -24, 2, -24, -9, 2, -24, 9, 2, -24, -24, 2, -9, 24, 2, 0, 33, 2, 9, 24, 2, 24, 24, 2,
                24, 9, 2, 24, -9, 2, 24, -24, 2, 9, -24, 2, -9, -24, 2, -33, 0, 2, 33, 0, 2}};
    }

    /**
     * Builds a scripted enemy from GameLoader: type 1 is boss number index from monsterData, and type 2
     * is a minion from eventData with its own script from minionScripts. Any other type leaves
     * data null, so the first read throws and the catch only prints it.
     */
    public Enemy(int type, int index, int extra) {
        // Both constructors set the same starting state: hitCooldown -1 means no cooldown runs,
        // bounceOffsets holds type 24's five per-shot y shifts, and clip is the draw buffer.
        hitCooldown = -1;
        attackDone = false;
        touchedDown = false;
        bounceIndex = 0;
        bounceOffsets = new byte[]{0, -30, -30, -30, -30};
        customScript = null;
        planned = false;
        dashing = false;
        clip = new short[4];
        // Records how far setup got; the catch prints it, so a bad index can be traced to the
        // monsterData, eventData or minionScripts lookup.
        int debug = 0;
        try {
            short[] data = null;
            // kind is set before anything else, so the setAction and nextCommand calls below take
            // the right branch.
            kind = (byte) type;
            switch (type) {
                case 1:
                    bossIndex = (byte) index;
                    data = GameLoader.monsterData[index];
                    // On a boss level, a Records.bossProgress of 1 starts the boss from the script
                    // in data[7]; otherwise, and on any other scene, it starts from data[3], the
                    // same column loadData stores as demoType.
                    if (bossLevelIndex() != -1) {
                        if (Records.bossProgress(bossLevelIndex()) == 1) {
                            demoState = data[7];
                        } else {
                            demoState = data[3];
                        }
                    } else {
                        demoState = data[3];
                    }
                    nextScript = (byte) data[6];
                    // Boss 0 starts facing 0 and every other boss facing 1.
                    facingBits = bossIndex == 0 ? (byte) 0 : (byte) 1;
                    bossCount++;
                    break;
                case 2:
                    debug = 1;
                    data = GameLoader.eventData[index];
                    debug = 2;
                    customScript = GameLoader.minionScripts[index];
                    debug = 3;
                    // Minions start in their own script (demoState 3) with x limits from data[5]
                    // and data[6].
                    demoState = 3;
                    minX = data[5];
                    maxX = data[6];
                    break;
                default:
                    break;
            }
            // Position is set before loadData because loadData copies baseY into aimY.
            positionX = baseX = data[0];
            positionY = baseY = data[1];
            debug = 4;
            // loadData also sets enemyType, which the setAction call below needs to find its
            // frames.
            loadData(data);
            debug = 5;
            // Spawn mode 1 sends this enemy to scripts 3 or 6 when it breaks off a chase or
            // attack, unlike initMinion slots.
            spawnMode = 1;
            flashing = false;
            scriptReady = true;
            // setAction(0) loads idle frames before the first command; with scriptStep at -1 the
            // increment in nextCommand fetches step 0.
            setAction((byte) 0);
            scriptStep = -1;
            nextCommand();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("boss init error = ").append(e).append(" type = ").append(type)
                    .append(" debug = ").append(debug).append("index = ").append(index).toString());
        }
    }

    /**
     * An unused slot: inPlay stays false until initMinion fills it, and update() returns at once
     * while not inPlay.
     */
    public Enemy() {
        hitCooldown = -1;
        attackDone = false;
        touchedDown = false;
        bounceIndex = 0;
        bounceOffsets = new byte[]{0, -30, -30, -30, -30};
        customScript = null;
        planned = false;
        dashing = false;
        clip = new short[4];
        inPlay = false;
    }

    // Applies the current attack frame's hit to the player.
    private void checkAttack() {
        // Called from update for every kind, and in addition from the minion block regardless of
        // world state. Whether the box reaches the player is left to world.hitPlayer, knockPlayer
        // and grabPlayer; this only picks which of them applies to the current action.
        outer: switch (kind) {
            case 1:
                // Boss strike actions hit with getStatValue(3) and also knock the player back by
                // 5.
                switch (action) {
                    case 1:
                    case 4:
                    case 6:
                    case 7:
                    case 9:
                    case 13:
                    case 15:
                    case 16:
                    case 18:
                        // Boss 6 hits for a fixed 70 instead of getStatValue(3), still with knockback
                        // 5.
                        if (bossIndex == 6) {
                            world.hitPlayer(getEnemyAttackBox(), 70);
                            world.knockPlayer(getEnemyAttackBox(), 5);
                            break outer;
                        }
                        world.hitPlayer(getEnemyAttackBox(), getStatValue(3));
                        world.knockPlayer(getEnemyAttackBox(), 5);
                        break outer;
                    // Boss grab actions only pass the box to grabPlayer; no hit is dealt here.
                    case 19:
                    case 20:
                    case 21:
                        world.grabPlayer(getEnemyAttackBox());
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                {
                    int debug = 0;
                    try {
                        switch (action) {
                            // Minion strike actions hit with getStatValue(3) and no knockback.
                            case 4:
                            case 8:
                            case 13:
                            case 36:
                                world.hitPlayer(getEnemyAttackBox(), getStatValue(3));
                                debug = 1;
                                break outer;
                            // Minion grab actions, handled the same way as the boss grabs.
                            case 31:
                            case 32:
                                debug = 3;
                                world.grabPlayer(getEnemyAttackBox());
                                break;
                            default:
                                break;
                        }
                        return;
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("attack   ex = ").append(e).append("   bug= ")
                                .append(debug).toString());
                        break;
                    }
                }
            default:
                break;
        }
    }

    /**
     * source 1 is a melee hit from onHit; it earns player stat 1 by the player's element (6, 8 or 7) unless
     * the player is in action 13. Source 2 (traps, props) hides the damage number, and 3 (spikes,
     * flames) shows it. Shots pass their own action as source. Zero damage still runs the
     * death check.
     */
    private void takeDamage(int damage, int source) {
        // Only positive damage can reward the player and start the flash.
        if (damage > 0) {
            // Example: an element-1 hero landing a melee hit raises player property 1 by 8, unless
            // the player is in action 13.
            if (source == 1 && world.player.action != 13) {
                switch (world.hero.element) {
                    case 0:
                        {
                            world.player.changeProperty(1, 6);
                            break;
                        }
                    case 1:
                        {
                            world.player.changeProperty(1, 8);
                            break;
                        }
                    case 2:
                        {
                            world.player.changeProperty(1, 7);
                            break;
                        }
                    default:
                        break;
                }
            }
            flashing = true;
        }
        // Death is decided from the value changeProperty(0, -damage) returns, so any hit that leaves it
        // at or below 0 switches to action 14. The effect here is for bosses only, because
        // setAction(14) spawns it itself for minions.
        if (changeProperty(0, -damage) <= 0) {
            switch (kind) {
                case 1:
                    setAction((byte) 14);
                    PickupEffect.spawnPickup(baseX, baseY + 30, 1, 15, 6, 0, 0, 13);
                    break;
                case 2:
                    setAction((byte) 14);
                    break;
                default:
                    break;
            }
        }
        // Source 2 hurts silently; any other source restarts the rising number at damageTimer 5
        // with this damage, replacing one already shown.
        if (source != 2) {
            this.shownDamage = damage;
            damageTimer = 5;
        }
    }

    /**
     * Empty; the enemy's decisions are made by think(), which update() calls each tick.
     */
    public final void updateAi() {}

    /**
     * Returns false during death (14) and the knockback actions (22 to 24 for bosses; 22, 33 to 35
     * and 39 for minions), and for any other kind.
     */
    final boolean canBeHit() {
        switch (kind) {
            case 1:
                if (action != 14 && action != 22 && action != 23 && action != 24) {
                    return true;
                }
                return false;
            case 2:
                if (action != 14 && action != 22 && action != 34 && action != 35
                        && action != 39 && action != 33) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Sets the velocities each action starts with, then loads its frames from
     * Renderer.actionFrames[enemyType]. Cases that end in break outer skip the shared knockback block
     * below.
     */
    final void setAction(byte action) {
        outer: switch (kind) {
            case 1:
                switch (action) {
                    // Rush actions 1 and 9 take moveSpeed and riseSpeed, except type 24, which
                    // keeps its velocity (command 50 sets 10 just before calling this).
                    case 1:
                    case 9:
                        if (enemyType != 24) {
                            velocityX = applyFacing(moveSpeed);
                            velocityY = riseSpeed;
                        }
                        break outer;
                    // Move and jump actions start at the command's moveSpeed and riseSpeed; for
                    // action 7 riseSpeed is the jump speed computed by command 7.
                    case 2:
                    case 3:
                    case 7:
                    case 8:
                        velocityX = applyFacing(moveSpeed);
                        velocityY = riseSpeed;
                        break outer;
                    // Falls 4 and 18 start straight down at 2; update then adds 2 per tick up to
                    // 24.
                    case 4:
                    case 18:
                        velocityX = 0;
                        velocityY = 2;
                        break outer;
                    // Action 12 sets vulnerable and, like action 22, leaves the inner switch by a
                    // plain break, so both run the knockback block below.
                    case 12:
                        vulnerable = true;
                        break;
                    // Action 13 is command 55's aimed move: type 22 steps forward at 5 except
                    // bosses 0, 4 and 6, which stand, and type 26 stands.
                    case 13:
                        switch (enemyType) {
                            case 22:
                                if (bossIndex != 4 && bossIndex != 0 && bossIndex != 6) {
                                    velocityX = applyFacing(5);
                                    break;
                                }
                                velocityX = 0;
                                break;
                            case 26:
                                velocityX = 0;
                                break;
                            default:
                                velocityX = applyFacing(3);
                                if (baseY > aimY) {
                                    velocityY = -1;
                                    break;
                                }
                                velocityY = 4;
                                break;
                        }
                        break outer;
                    // Action 19 holds the boss still.
                    case 19:
                        velocityY = 0;
                        velocityX = 0;
                        break outer;
                    case 22:
                        break;
                    // Thrown (23): 4 px per tick away from the player and 2 down; update adds 3
                    // per tick until a landing turns it into 24.
                    case 23:
                        velocityX = world.player.baseX < baseX ? 4 : -4;
                        velocityY = 2;
                        break outer;
                    // Every other boss action stands still.
                    default:
                        velocityY = 0;
                        velocityX = 0;
                        break outer;
                }
                // Knocked back away from the player
                velocityX = world.player.baseX < baseX ? 3 : -3;
                // snapToFloor also moves positionY onto the floor when it finds one; with no floor the
                // enemy starts upward at -10.
                velocityY = snapToFloor() ? 0 : -10;
                // The spark variant follows the player's facing, 13 for facing 0 and 12 for facing
                // 1, placed by the player's applyFacing(10) from baseX and 10 px above baseY.
                switch (world.player.getFacingBit((byte) 0)) {
                    case 0:
                        PickupEffect.spawnPickup(baseX - world.player.applyFacing(10), baseY - 10, 1, 13, 13, 0, 0, 11);
                        break;
                    case 1:
                        PickupEffect.spawnPickup(baseX - world.player.applyFacing(10), baseY - 10, 1, 13, 12, 0, 0, 11);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (action) {
                    // Minion actions: 0 idles, 1 walks at walkSpeed, 3 starts a fall at 1 per
                    // tick.
                    case 0:
                        velocityX = 0;
                        velocityY = 0;
                        break;
                    case 1:
                        velocityX = applyFacing(walkSpeed);
                        velocityY = 0;
                        break;
                    case 3:
                        velocityX = 0;
                        velocityY = 1;
                        break;
                    case 4:
                        setGravity(3);
                        velocityX = applyFacing(3);
                        // Minion jump: gravity 3, vertical speed from computeJumpVelocity for height 60,
                        // and 3 px forward per tick.
                        velocityY = (short) computeJumpVelocity(gravity(), 60);
                        this.action = 4;
                        break;
                    case 11:
                        // Action 11 turns the minion around when it faces the same way as the
                        // player (outside world state 16), so the two face opposite ways; onHit
                        // does the same.
                        if (world.gameState != 16 && getFacingBit((byte) 0) == world.player.getFacingBit((byte) 0)) {
                            if (getFacingBit((byte) 0) == 1) {
                                setFacing((byte) 0, (byte) 0);
                            } else {
                                setFacing((byte) 0, (byte) 1);
                            }
                        }
                        velocityX = 0;
                        break;
                    case 14:
                        {
                            velocityY = 0;
                            velocityX = 0;
                            // Minions lose inPlay at once. Bosses stay inPlay until their death
                            // animation ends in update().
                            inPlay = false;
                            PickupEffect.spawnPickup(baseX, baseY + 30, 1, 15, 6, 0, 0, 13);
                            // Scatter the drops around the body
                            for (int drop = 0; drop < dropCount; drop++) {
                                // Drop n lands n steps from the body, each step random. Example:
                                // drop 2 with steps 15 and 20 lands at (baseX - 30, baseY + 40).
                                int stepX = Renderer.random(10, 20);
                                int stepY = Renderer.random(10, 30);
                                byte itemType;
                                // The first four drops (0 to 3) are always type 2; later ones come
                                // from Renderer.dropTypes.
                                if (drop > 3) {
                                    itemType = Renderer.dropTypes[Renderer.random(3)];
                                } else {
                                    itemType = 2;
                                }
                                world.spawnEffect(baseX - drop * stepX, baseY + drop * stepY, itemType);
                            }
                            break;
                        }
                    // Minion knockback 34 matches the boss knockback block but spawns its spark
                    // with last argument 12; update turns 34 into 35 when its animation ends.
                    case 34:
                        velocityX = world.player.baseX < baseX ? 3 : -3;
                        velocityY = snapToFloor() ? 0 : -10;
                        switch (world.player.getFacingBit((byte) 0)) {
                            case 0:
                                PickupEffect.spawnPickup(baseX - world.player.applyFacing(10), baseY - 10, 1, 13, 13, 0, 0, 12);
                                break;
                            case 1:
                                PickupEffect.spawnPickup(baseX - world.player.applyFacing(10), baseY - 10, 1, 13, 12, 0, 0, 12);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Falling attack 35 drifts 4 px per tick away from the player; landing turns
                    // it into 22 and sets attackDone.
                    case 35:
                        velocityX = world.player.baseX < baseX ? 4 : -4;
                        velocityY = 2;
                        break;
                    // Attack 36 lunges at walkSpeed, at walkSpeed + 5 for types 3 and 5, and type
                    // 20 stands. Example: type 3 with walkSpeed 3 lunges at 8.
                    case 36:
                        switch (enemyType) {
                            case 3:
                            case 5:
                                velocityX = applyFacing(walkSpeed + 5);
                                velocityY = 0;
                                break;
                            case 20:
                                velocityX = 0;
                                velocityY = 0;
                                break;
                            default:
                                velocityX = applyFacing(walkSpeed);
                                velocityY = 0;
                                break;
                        }
                        break;
                    // Action 37 steps back 4 px per tick against the facing; type 20 keeps its
                    // velocities.
                    case 37:
                        if (enemyType != 20) {
                            velocityX = -applyFacing(4);
                            velocityY = 0;
                        }
                        break;
                    // Action 38 restarts its loop count, which update compares with attackLimit at
                    // each loop end.
                    case 38:
                        attackCounter = 0;
                        velocityY = 0;
                        velocityX = 0;
                        break;
                    // Action 39 drops at 9 per tick until moveVertical sees the landing and sets
                    // touchedDown.
                    case 39:
                        velocityX = 0;
                        velocityY = 9;
                        break;
                    default:
                        velocityY = 0;
                        velocityX = 0;
                        break;
                }
                break;
            default:
                break;
        }
        // Frames come from Renderer.actionFrames for enemyType; a missing row or action is only
        // printed.
        try {
            changeAction(action, Renderer.actionFrames[enemyType]);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("changeFrame =  ").append(e).append(" enemyType = ")
                    .append(enemyType).append(" action = ").append(action).toString());
        }
    }

    /**
     * scriptStep -1 makes nextCommand fetch step 0 of the new script. Minions are also set idle
     * first, so a script whose first command starts no action (a wait or a facing change) leaves
     * them standing.
     */
    private void startScript(int script) {
        switch (kind) {
            case 1:
                scriptStep = -1;
                demoState = (short) script;
                nextCommand();
                return;
            case 2:
                scriptStep = -1;
                demoState = (short) script;
                setAction((byte) 0);
                nextCommand();
                break;
            default:
                break;
        }
    }

    /**
     * Melee hit: a minion turns so it does not face the same way as the player and leaves its
     * custom script for script 1, a spark for the hero's element is spawned, and takeDamage
     * applies world.partner.damageOf for that element as source 1.
     */
    final void onHit() {
        try {
            switch (kind) {
                case 2:
                    if (world.gameState != 16 && getFacingBit((byte) 0) == world.player.getFacingBit((byte) 0)) {
                        if (getFacingBit((byte) 0) == 1) {
                            setFacing((byte) 0, (byte) 0);
                        } else {
                            setFacing((byte) 0, (byte) 1);
                        }
                    }
                    if (demoState == 3) {
                        startScript(1);
                    }
                    break;
                default:
                    break;
            }
            switch (world.hero.element) {
                case 0:
                    PickupEffect.spawnPickup(baseX, baseY + 30, 1, 17, 0, 0, world.player.getFacingBit((byte) 0), 12);
                    break;
                case 1:
                    PickupEffect.spawnPickup(baseX, baseY, 1, 18, 0, 0, world.player.getFacingBit((byte) 0), 12);
                    break;
                case 2:
                    PickupEffect.spawnPickup(baseX, baseY, 1, 19, 0, 0, world.player.getFacingBit((byte) 0), 12);
                    break;
                default:
                    break;
            }
            takeDamage(world.partner.damageOf((int) world.hero.element), 1);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("attack err-r ").append(e).append(" bug = ").append(0)
                    .toString());
        }
    }

    /**
     * Checks the tile under corner 6 and the one above it. On the first floor tile it sets positionY
     * to (row + 1) * 16 plus the frame's y offset; row 17 gives 288 plus the offset. Returns false
     * with positionY untouched when neither tile is floor.
     */
    private boolean snapToFloor() {
        int[] tile;
        // Scans two rows, the one above corner 6's tile and the tile's own row, top first.
        int top = (tile = getPointOnBox(6))[1] - 1;
        int bottom = tile[1];
        int column = tile[0];
        for (int row = top; row <= bottom; row++) {
            if (Character.blocksVertically(world.tileAttributeAt(column, row), velocityY)) {
                // (row + 1 << 4) is (row + 1) * 16 because + binds tighter than <<; the frame size
                // table holds two values per action and the second is added.
                positionY = (row + 1 << 4) + GameLoader.frameSizes[picId][(action << 1) + 1];
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether scriptCommand has finished, and may snap the position or reset the action as
     * it checks. For bosses, a command that reaches the end of the switch unfinished while the
     * boss is idle restarts the command's own action, except waits 100, 101 and 110.
     */
    final boolean isReady() {
        switch (kind) {
            case 1:
                switch (scriptCommand[0]) {
                    case 1:
                    case 9:
                        // On level 60 command 1/9 ends on arrival for every type; elsewhere types
                        // 22 to 25 are not ended here. Facing 1 arrives once baseX reaches
                        // targetPos going up, facing 0 going down, and baseX is snapped to the
                        // target.
                        if (GameScreen.sceneId == 60 && (getFacingBit((byte) 0) == 1 && baseX >= targetPos
                                || getFacingBit((byte) 0) == 0 && baseX <= targetPos)) {
                            baseX = targetPos;
                            setAction((byte) 0);
                            return true;
                        }
                        if (enemyType != 22 && enemyType != 23 && enemyType != 24 && enemyType != 25
                                && (getFacingBit((byte) 0) == 1 && baseX >= targetPos
                                        || getFacingBit((byte) 0) == 0 && baseX <= targetPos)) {
                            baseX = targetPos;
                            setAction((byte) 0);
                            return true;
                        }
                        break;
                    case 2:
                        // Command 2 arrives the same way as command 1 but for every type and
                        // scene.
                        if (getFacingBit((byte) 0) == 1 && baseX >= targetPos
                                || getFacingBit((byte) 0) == 0 && baseX <= targetPos) {
                            baseX = targetPos;
                            setAction((byte) 0);
                            return true;
                        }
                        break;
                    case 3:
                        // Command 3 ends once baseY is at or above targetPos, then switches to
                        // action 5.
                        if (baseY <= targetPos) {
                            setAction((byte) 5);
                            return true;
                        }
                        break;
                    case 4:
                    case 18:
                        // Checked only while descending. A floor tile under corner 5 or in the row
                        // above it ends the fall, and so do landed or a platform.
                        if (velocityY >= 0) {
                            int[] tile;
                            int top = (tile = getPointOnBox(5))[1] - 1;
                            int bottom = tile[1];
                            int column = tile[0];
                            for (int row = top; row <= bottom; row++) {
                                if (Character.blocksVertically(world.tileAttributeAt(column, row), velocityY) || landed
                                        || hasHolder()) {
                                    return true;
                                }
                            }
                        }
                        break;
                    // Waits finish once waitTimer passes waitLength; nextCommand set waitTimer to
                    // 1, so waitLength 30 needs waitTimer to reach 31.
                    case 5:
                    case 100:
                    case 104:
                    case 105:
                        if (waitTimer > waitLength) {
                            return true;
                        }
                        break;
                    // Commands 7 and 19 never finish here; command 7 moves on through the
                    // nextCommand calls in moveVertical.
                    case 7:
                    case 19:
                        return false;
                    case 8:
                        // Command 8 rises to targetPos: type 22 stops there and moves on, while
                        // type 23 then paces at 8 px per tick toward world.partner, turning at x
                        // 85 and 340, and moves on within 20 px. Both call nextCommand themselves
                        // and still return false.
                        switch (enemyType) {
                            case 22:
                                if (baseY <= targetPos) {
                                    velocityY = 0;
                                }
                                if (velocityY == 0 && baseY <= targetPos) {
                                    nextCommand();
                                }
                                break;
                            case 23:
                                if (baseY <= targetPos) {
                                    velocityY = 0;
                                }
                                if (velocityY == 0 && baseY <= targetPos) {
                                    if (baseX <= 85) {
                                        velocityX = 8;
                                    } else if (baseX >= 340) {
                                        velocityX = -8;
                                    } else {
                                        velocityX = baseX - world.partner.baseX >= 0 ? -8 : 8;
                                        if (Math.abs(baseX - world.partner.baseX) <= 20) {
                                            nextCommand();
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // Commands 10 and 11 never finish here.
                    case 10:
                    case 11:
                        break;
                    // Commands 50 to 56 are run and finished by think().
                    case 50:
                    case 51:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                        return false;
                    case 109:
                        // Command 109 needs both world.shakeVertical() and the elapsed wait.
                        if (world.shakeVertical() && waitTimer > waitLength) {
                            return true;
                        }
                        break;
                    case 110:
                        // Command 110 ends once world.isEventDone(), then clears the cooldown
                        // nextCommand set.
                        if (world.isEventDone()) {
                            cooldown = -1;
                            return true;
                        }
                        break;
                    default:
                        // Any other command finishes on its animation's last frame.
                        if (frameIndex >= frames.length - 1) {
                            return true;
                        }
                        break;
                }
                // Example: command 2 finding the boss in action 0 starts action 2 again.
                if (action == 0 && action != scriptCommand[0] && scriptCommand[0] != 100 && scriptCommand[0] != 101
                        && scriptCommand[0] != 110) {
                    setAction((byte) scriptCommand[0]);
                }
                break;
            case 2:
                // Minions never finish a command during action 38.
                if (action != 38) {
                    switch (scriptCommand[0]) {
                        case 1:
                            {
                                // Walk command {1, goal}: turns toward the goal as seen from
                                // prevX, walks with action 1 if idle, and finishes on reaching or
                                // crossing the goal.
                                short goal = scriptCommand[1];
                                if (baseX == goal) {
                                    setAction((byte) 0);
                                    return true;
                                }
                                if (prevX <= goal && getFacingBit((byte) 0) == 0) {
                                    setFacing((byte) 0, (byte) 1);
                                } else if (prevX >= goal && getFacingBit((byte) 0) == 1) {
                                    setFacing((byte) 0, (byte) 0);
                                }
                                velocityX = applyFacing(velocityX);
                                if (action == 0) {
                                    setAction((byte) 1);
                                }
                                // Passed the goal during this step
                                if ((prevX - goal) * (baseX - goal) < 0) {
                                    baseX = scriptCommand[1];
                                    setAction((byte) 0);
                                    return true;
                                }
                                break;
                            }
                        case 39:
                            if (touchedDown) {
                                return true;
                            }
                            return false;
                        case 100:
                            if (waitTimer > waitLength) {
                                return true;
                            }
                            break;
                        case 111:
                            if (scriptReady) {
                                return true;
                            }
                            break;
                        default:
                            if (frameIndex >= frames.length - 1) {
                                return true;
                            }
                            break;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    private short enemyStat(int column) {
        // Reads this enemy's enemyTable row; loadData is the only caller, after it has set
        // enemyType.
        return enemyTable[enemyType][column];
    }

    private int gravity() {
        return gravity;
    }

    private void setGravity(int value) {
        gravity = value;
    }

    public final byte getEnemyType() {
        return enemyType;
    }

    private Image imageFor(int index) {
        // Returns world.actImages[index], except that boss 2 in action 11 draws image 10 in place
        // of image 33.
        if (bossIndex == 2) {
            if (action == 11) {
                if (index == 33) {
                    return world.actImages[10];
                }
                return world.actImages[index];
            }
            return world.actImages[index];
        }
        return world.actImages[index];
    }

    /**
     * Returns -1 when sceneId is not in the list.
     */
    private static int stageIndex() {
        for (int i = 0; i < GameScreen.stageLevels.length; i++) {
            if (GameScreen.stageLevels[i] == GameScreen.sceneId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Position of sceneId in GameScreen.bossLevels, or -1; the constructor uses it as the
     * Records.bossProgress slot.
     */
    static int bossLevelIndex() {
        for (int i = 0; i < GameScreen.bossLevels.length; i++) {
            if (GameScreen.bossLevels[i] == GameScreen.sceneId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null while the player is in actions 26 to 28, which include the ids the grab combos
     * pass to placeAction, so no new attack starts during a combo.
     */
    final int[] attackBox() {
        if (world.player.action != 27 && world.player.action != 26
                && world.player.action != 28) {
            // A new box is built on every call, from baseX/baseY at the time of the call.
            int[] box = new int[4];
            if (attackBoxes[demoType] != null) {
                box[0] = baseX + attackBoxes[demoType][0];
                box[1] = baseY + attackBoxes[demoType][1];
                box[2] = attackBoxes[demoType][2];
                box[3] = attackBoxes[demoType][3];
                if (getFacingBit((byte) 0) == 0) {
                    box[0] = baseX - attackBoxes[demoType][0] - box[2];
                }
                return box;
            }
            return null;
        }
        return null;
    }

    /**
     * Fills an unused slot from a spawn row. Column 0 chooses placement: 1 off the left of the
     * camera, 2 off the right, 3 at the top with row[1] as x; any other value is itself the x.
     * Example: index 2 with cameraX 400 gives x 400 + 320 + 5 + 20 = 745 for mode 2 and 400 - 5 -
     * 10 = 385 for mode 1.
     */
    final void initMinion(short[][] table, int index) {
        short[] row;
        switch ((row = table[index])[0]) {
            case 1:
                baseX = world.cameraX - 5 - index * 5;
                baseY = row[1];
                break;
            case 2:
                baseX = world.cameraX + 320 + 5 + index * 10;
                baseY = row[1];
                break;
            case 3:
                baseX = row[1];
                baseY = world.cameraY;
                break;
            default:
                baseX = row[0];
                baseY = row[1];
                break;
        }
        // Slots take defaultScript, which is read only in script 3, but start in script 5, where
        // think() faces the player and attacks when in reach.
        this.customScript = defaultScript;
        demoState = 5;
        minX = row[6];
        maxX = row[7];
        // loadData sets inPlay, so the slot becomes active here.
        loadData(row);
        // Spawn mode 2 sends this minion back to script 5 instead of 3 or 6 when it breaks off.
        spawnMode = 2;
        kind = 2;
        // scriptStep -1 makes nextCommand fetch step 0, and setAction(0) afterwards leaves the
        // minion idle.
        scriptStep = -1;
        shownDamage = 0;
        touchedDown = false;
        nextCommand();
        setAction((byte) 0);
    }

    /**
     * Places an entering enemy by the same rules as initMinion, then plays a scene-specific entry:
     * scenes 17 to 19 spawn an effect (17 also shakes the view), and any other scene sets
     * world.startSpawners at once.
     */
    final void playEntrance(short[][] table, int index) {
        short[] row;
        switch ((row = table[index])[0]) {
            case 1:
                baseX = world.cameraX - 5 - index * 5;
                baseY = row[1];
                break;
            case 2:
                baseX = world.cameraX + 320 + 5 + index * 10;
                baseY = row[1];
                break;
            case 3:
                baseX = row[1];
                baseY = world.cameraY;
                break;
            default:
                baseX = row[0];
                baseY = row[1];
                break;
        }
        switch (GameScreen.sceneId) {
            case 17:
                world.setShake(1, 1, Renderer.shakeX[1].length - 1, Renderer.shakeY[1].length - 1);
                PickupEffect.spawnPickup(baseX, baseY + 32, 1, 13, 0, 0, 0, 17);
                return;
            case 18:
                PickupEffect.spawnPickup(baseX, baseY + 20, 1, 13, 1, 0, 0, 18);
                return;
            case 19:
                PickupEffect.spawnPickup(baseX, baseY + 20, 1, 13, 2, 0, 0, 19);
                break;
            default:
                // No entry effect: the minions start at once.
                world.startSpawners = true;
                break;
        }
    }

    private void moveHorizontal() {
        switch (kind) {
            case 1:
            case 2:
                // Wall checks run only while moving and when tryMove(0) returns false.
                if (velocityX != 0 && !tryMove(0)) {
                    checkCollision(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Axis 0 pulls positionX back against walls at the leading edge. Axis 1 is called by
     * moveVertical when the enemy is not descending (bosses only at velocityY 0) and starts a fall
     * when nothing holds the enemy up.
     */
    private void checkCollision(int axis) {
        switch (kind) {
            case 1:
                if (axis == 0) {
                    // Scans the tile column at the leading edge (corners 2-3 facing 1, 0-1 facing
                    // 0) and pulls positionX back to the tile edge. Example facing 1, column 20,
                    // offset 12: positionX = 320 - 12 + 1 = 309.
                    int offset = GameLoader.frameSizes[state][action << 1]
                            + GameLoader.mapPairs[state][action << 1];
                    int[] start;
                    int[] end;
                    if (getFacingBit((byte) 0) == 1) {
                        start = getPointOnBox(2);
                        end = getPointOnBox(3);
                    } else {
                        start = getPointOnBox(0);
                        end = getPointOnBox(1);
                    }
                    // The loop starts one row below the corner's row, so the top row of the box is
                    // not checked.
                    for (int row = start[1] + 1; row <= end[1]; row++) {
                        if (Character.isWall(world.tileAttributeAt(start[0], row), this)) {
                            if (getFacingBit((byte) 0) == 1) {
                                positionX = (start[0] << 4) - offset + 1;
                            } else {
                                // Example facing 0, column 5, offset 12: positionX = 80 + 16 + 12
                                // - 2 = 106.
                                positionX = (start[0] << 4) + 16 + offset - 2;
                            }
                        }
                    }
                    return;
                }
                if (axis == 1) {
                    switch (action) {
                        case 0:
                            // An idle boss for which tryMove(1) fails, that is neither landed nor
                            // held, falls with action 4, except type 22, which stays in the air.
                            if (!tryMove(1) && !landed && !hasHolder()) {
                                switch (enemyType) {
                                    case 22:
                                        return;
                                    default:
                                        setAction((byte) 4);
                                        break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 2:
                if (axis == 0) {
                    // Same wall correction as the boss branch.
                    int offset = GameLoader.frameSizes[state][action << 1]
                            + GameLoader.mapPairs[state][action << 1];
                    int[] start;
                    int[] end;
                    if (getFacingBit((byte) 0) == 1) {
                        start = getPointOnBox(2);
                        end = getPointOnBox(3);
                    } else {
                        start = getPointOnBox(0);
                        end = getPointOnBox(1);
                    }
                    for (int row = start[1] + 1; row <= end[1]; row++) {
                        if (Character.isWall(world.tileAttributeAt(start[0], row), this)) {
                            if (getFacingBit((byte) 0) == 1) {
                                positionX = (start[0] << 4) - offset + 1;
                            } else {
                                positionX = (start[0] << 4) + 16 + offset - 2;
                            }
                        }
                    }
                    return;
                }
                if (axis == 1) {
                    // Minions in ground actions 0, 1, 11, 30 and 36 fall with action 3 under the
                    // same test; types 2 to 6, 20 and 21 stay where they are.
                    switch (action) {
                        case 0:
                        case 1:
                        case 11:
                        case 30:
                        case 36:
                            if (!tryMove(1) && !landed && !hasHolder()) {
                                switch (enemyType) {
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 20:
                                    case 21:
                                        return;
                                    default:
                                        if (!tryMove(1) && !landed && !hasHolder()) {
                                            setAction((byte) 3);
                                        }
                                        break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void moveVertical() {
        outer: switch (kind) {
            case 1:
                // Rising bosses only call tryMove(1); no landing logic runs.
                if (velocityY < 0) {
                    tryMove(1);
                    return;
                }
                if (velocityY > 0) {
                    // While descending, a true from tryMove(1) is handled as a landing.
                    if (tryMove(1)) {
                        switch (action) {
                            case 4:
                            case 7:
                                // Boss 0 shakes the view on landing from 4 or 7, and action 7
                                // shakes for every boss.
                                if (bossIndex == 0) {
                                    world.setShake(-1, 1, -1, 5);
                                }
                                if (action == 7) {
                                    world.setShake(-1, 1, -1, 5);
                                }
                                // Type 25 in bounce mode 0 bounces off, sideways by facing, when
                                // landing within 20 px of y 288. The second such bounce
                                // (bounceCount above 1) ends the command; other bounce modes end
                                // it on the first landing.
                                if (enemyType == 25) {
                                    switch (bounceMode) {
                                        case 0:
                                            if (Math.abs(288 - baseY) < 20) {
                                                if (getFacingBit((byte) 0) == 0) {
                                                    velocityX = -4;
                                                    velocityY = -2;
                                                    bounceCount++;
                                                } else {
                                                    velocityX = 4;
                                                    velocityY = -2;
                                                    bounceCount++;
                                                }
                                            }
                                            if (bounceCount > 1) {
                                                bounceCount = 0;
                                                break;
                                            }
                                            break outer;
                                        default:
                                            break;
                                    }
                                    nextCommand();
                                    break outer;
                                }
                                // Type 22 moves to its next command on any landing from 4 or 7.
                                if (enemyType == 22) {
                                    nextCommand();
                                    break outer;
                                }
                                break;
                            // A thrown boss (23) lands into action 24, whose end in update decides
                            // between death and recovery.
                            case 23:
                                setAction((byte) 24);
                                velocityY = 0;
                                break outer;
                            // Other landing actions return to idle.
                            default:
                                setAction((byte) 0);
                                break;
                        }
                    }
                    return;
                }
                // With velocityY 0, checkCollision(1) looks for a missing floor instead.
                checkCollision(1);
                return;
            case 2:
                if (velocityY < 0) {
                    tryMove(1);
                }
                // Minion landings: fall 3 goes idle, jump 4 moves to the next command, falling
                // attack 35 becomes 22 with attackDone set, and drop 39 sets touchedDown.
                if (velocityY > 0) {
                    if (tryMove(1)) {
                        switch (action) {
                            case 3:
                                setAction((byte) 0);
                                velocityY = 0;
                                break;
                            case 4:
                                nextCommand();
                                break;
                            case 35:
                                if (enemyType == 2 || enemyType == 3 || enemyType == 4) {
                                    world.setShake(-1, 1, -1, 5);
                                }
                                setAction((byte) 22);
                                attackDone = true;
                                velocityY = 0;
                                break outer;
                            case 39:
                                touchedDown = true;
                                velocityY = 0;
                                break;
                            default:
                                break outer;
                        }
                    } else if (action != 3 && action != 34 && action != 35 && action != 4) {
                        setAction((byte) 3);
                    }
                    return;
                }
                checkCollision(1);
                break;
            default:
                break;
        }
    }

    // Advances to the next command of the current script.
    final void nextCommand() {
        outer: switch (kind) {
            case 1:
                // Boss scripts come from GameLoader.bossScripts[demoState]; the first value of
                // each command picks how it is handled.
                scriptStep++;
                // Past the end, the listed scenes start nextScript and scene 60 leaves for stage
                // 15. Any other scene keeps scriptStep at -1 and the old scriptCommand, so the
                // next call restarts at step 0.
                if (scriptStep >= GameLoader.bossScripts[demoState].length) {
                    scriptStep = -1;
                    switch (GameScreen.sceneId) {
                        case 10:
                        case 17:
                        case 24:
                        case 41:
                        case 49:
                        case 59:
                            startScript((int) nextScript);
                            break;
                        case 60:
                            // Level 60 resets sceneId and Menu.selection before changing state.
                            GameScreen.sceneId = 0;
                            Menu.selection = -1;
                            world.enterStage((byte) 0, (byte) 15);
                            break outer;
                        default:
                            break;
                    }
                    return;
                }
                scriptCommand = GameLoader.bossScripts[demoState][scriptStep];
                if (scriptCommand[0] >= 0) {
                    switch (scriptCommand[0]) {
                        // Commands 50 to 56 only set their wait here and think() runs them: 100
                        // ticks for 50, 60 for 53 and 54, 30 for 55 and 56, no wait for 51.
                        case 50:
                            waitTimer = 1;
                            waitLength = 100;
                            break;
                        case 51:
                            break;
                        case 53:
                            waitTimer = 1;
                            waitLength = 60;
                            break;
                        case 54:
                            waitTimer = 1;
                            waitLength = 60;
                            break;
                        case 55:
                        case 56:
                            waitTimer = 1;
                            waitLength = 30;
                            break;
                        // Plain wait {100, length}; no action starts.
                        case 100:
                            waitTimer = 1;
                            waitLength = scriptCommand[1];
                            break;
                        // Facing change {101, facing}; isReady finishes it on the current
                        // animation's last frame.
                        case 101:
                            setFacing((byte) 0, (byte) scriptCommand[1]);
                            break;
                        case 104:
                            // Command 104 resets Renderer.barHeight and sets GameScreen.autoPlay, then
                            // waits scriptCommand[1] counts.
                            Renderer.barHeight = 0;
                            waitTimer = 1;
                            waitLength = scriptCommand[1];
                            GameScreen.autoPlay = true;
                            break;
                        case 105:
                            // Only script 1's command 105 does work: it moves world.partner,
                            // empties world.actors before spawnWave refills it, marks the first
                            // actor with an effect, has the camera follow it and ends autoPlay.
                            switch (demoState) {
                                case 1:
                                    world.partner.moveTo(0, 250, 512, 1, 6);
                                    world.actors = null;
                                    world.spawnWave(3, 3);
                                    PickupEffect.spawnPickup(world.actors[0].baseX + 8, world.actors[0].baseY + 35,
                                            1, 12, 7, 0, 0, 14);
                                    world.cameraTarget = world.actors[0];
                                    GameScreen.autoPlay = false;
                                    break;
                                default:
                                    break;
                            }
                            waitTimer = 1;
                            waitLength = scriptCommand[1];
                            break;
                        case 109:
                            waitTimer = 1;
                            waitLength = scriptCommand[1];
                            world.setShake(-1, 0, -1, 7);
                            break;
                        case 110:
                            // Command 110 holds cooldown at its argument until isReady sees the
                            // event done.
                            cooldown = scriptCommand[1];
                            break;
                        default:
                            // Every other command id is also the action it starts.
                            switch (scriptCommand[0]) {
                                case 1:
                                case 2:
                                case 3:
                                case 8:
                                case 9:
                                    // Move commands are {id, target, moveSpeed, riseSpeed};
                                    // isReady compares the target with baseX for 1, 2 and 9
                                    // and with baseY for 3 and 8.
                                    targetPos = scriptCommand[1];
                                    moveSpeed = scriptCommand[2];
                                    riseSpeed = scriptCommand[3];
                                    // The boss faces the target before moving, so applyFacing in
                                    // setAction points the speed toward it.
                                    faceToward(targetPos);
                                    break;
                                case 5:
                                    waitTimer = 1;
                                    waitLength = scriptCommand[1];
                                    break;
                                case 7:
                                    {
                                        // Command 7 jump is {7, moveSpeed, height, fallAccel,
                                        // bounceMode}; riseSpeed comes from computeJumpVelocity for that
                                        // height under fallAccel.
                                        moveSpeed = scriptCommand[1];
                                        short height = scriptCommand[2];
                                        fallAccel = scriptCommand[3];
                                        setGravity(fallAccel);
                                        riseSpeed = (short) computeJumpVelocity(gravity(), height);
                                        velocityY = riseSpeed;
                                        bounceMode = scriptCommand[4];
                                        break;
                                    }
                                default:
                                    break;
                            }
                            setAction((byte) scriptCommand[0]);
                            break outer;
                    }
                } else {
                    // Negative commands open a dialog
                    int dialog = Math.abs(scriptCommand[0]) - 1;
                    world.speakerIndex = (byte) scriptCommand[1];
                    world.changeState((byte) 5);
                    world.startDialog(dialog);
                }
                return;
            case 2:
                {
                    // Minion scripts: demoState 3 reads customScript, any other state
                    // GameLoader.demoScripts[demoType][demoState].
                    scriptStep++;
                    int debug = 0;
                    try {
                        debug = 100;
                        // Script 3 is read from customScript and every other index from
                        // GameLoader.demoScripts for this demoType. The end test uses the same
                        // source as the fetch below, because the two have separate lengths.
                        if (demoState != 3 && scriptStep >= GameLoader.demoScripts[demoType][demoState].length
                                || demoState == 3 && scriptStep >= this.customScript.length) {
                            debug = 2;
                            // End-of-script moves: 0 to 3, 3 to 0, 4 to 5, 6 to 3, and 2 back to
                            // the saved script and step; any other script loops from step 0.
                            switch (demoState) {
                                case 0:
                                    startScript(3);
                                    break;
                                case 2:
                                    attackDone = true;
                                    demoState = (byte) savedScript;
                                    scriptStep = (byte) (savedStep - 1);
                                    debug = 3;
                                    nextCommand();
                                    break;
                                case 3:
                                    startScript(0);
                                    break;
                                case 4:
                                    startScript(5);
                                    break;
                                case 6:
                                    startScript(3);
                                    break;
                                default:
                                    // The recursive call with scriptStep -1 re-reads step 0 of the
                                    // same script.
                                    scriptStep = -1;
                                    debug = 4;
                                    nextCommand();
                                    break outer;
                            }
                        } else {
                            try {
                                debug = 10;
                                scriptCommand = demoState == 3 ? this.customScript[scriptStep]
                                        : GameLoader.demoScripts[demoType][demoState][scriptStep];
                                switch (scriptCommand[0]) {
                                    // Command {39, length} both sets a wait and starts action 39.
                                    case 39:
                                        waitTimer = 1;
                                        waitLength = scriptCommand[1];
                                        setAction((byte) scriptCommand[0]);
                                        break;
                                    case 100:
                                        waitTimer = 1;
                                        waitLength = scriptCommand[1];
                                        break;
                                    case 101:
                                        setFacing((byte) 0, (byte) scriptCommand[1]);
                                        break;
                                    case 111:
                                        scriptReady = scriptCommand[1] != 0;
                                        break;
                                    default:
                                        {
                                            debug = 11;
                                            // Non-negative ids start the action of that number;
                                            // negative ones open dialog |id| - 1 without setting a
                                            // speaker.
                                            if (scriptCommand[0] >= 0) {
                                                setAction((byte) scriptCommand[0]);
                                                break;
                                            }
                                            int dialog = Math.abs(scriptCommand[0]) - 1;
                                            world.changeState((byte) 5);
                                            world.startDialog(dialog);
                                            break outer;
                                        }
                                }
                            } catch (Exception e) {
                                System.out.println(new StringBuffer().append("  FIND_WAY_DEMO ex ").append(e)
                                        .append(" ap = ").append(scriptStep).toString());
                            }
                        }
                        return;
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append(" ex1 = ").append(e).append(" dp ")
                                .append(demoState).append(" demoType = ").append(demoType).append("  bug = ")
                                .append(debug).append(" ap = ").append(scriptStep).toString());
                        break;
                    }
                }
            default:
                break;
        }
    }

    public final void paint(Graphics graphics) {
        // The body is always drawn; the damage number only outside world state 16.
        drawBody(graphics);
        if (world.gameState != 16) {
            if (shownDamage != 0) {
                // The width passed is a tenth of the image width and the height the full image
                // height.
                Renderer.drawNumber(graphics, world.hudImages[9], baseX - world.cameraX,
                        baseY - world.cameraY - 70 + (damageTimer << 2),
                        Renderer.imageWidth(world.hudImages[9]) / 10, Renderer.imageHeight(world.hudImages[9]),
                        shownDamage, 17);
            }
        }
    }

    /**
     * Pushes positionX out of a wall on the side the enemy moves toward and reports whether it did;
     * idle enemies stop 7 px short. Example: moving right into column 20 with offset 12 while idle
     * gives positionX = 320 - 12 - 7 = 301.
     */
    final boolean hitWall() {
        // offset adds the frame size and map pair for this state and action, the same distance
        // checkCollision uses.
        int offset = GameLoader.frameSizes[state][action << 1] + GameLoader.mapPairs[state][action << 1];
        // Moving right checks corners 2 and 3, moving left corners 0 and 1; rows run top to bottom
        // and the first wall row decides.
        int top = getPointOnBox(2)[1];
        int bottom = getPointOnBox(3)[1];
        int column = getPointOnBox(2)[0];
        int inset = 0;
        if (velocityX > 0) {
            for (int row = top; row <= bottom; row++) {
                if (Character.isWall(world.tileAttributeAt(column, row), this)) {
                    if (action == 0) {
                        inset = 7;
                    }
                    positionX = (column << 4) - offset - inset;
                    return true;
                }
            }
        }
        if (velocityX < 0) {
            int leftTop = getPointOnBox(0)[1];
            int leftBottom = getPointOnBox(1)[1];
            int leftColumn = getPointOnBox(0)[0];
            for (int row = leftTop; row <= leftBottom; row++) {
                int tile = world.tileAttributeAt(leftColumn, row);
                if (action == 0) {
                    inset = 7;
                }
                if (Character.isWall(tile, this)) {
                    // Example: left column 5, offset 12, idle: positionX = 96 + 12 + 7 = 115.
                    positionX = (leftColumn + 1 << 4) + offset + inset;
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * A tie (baseX == x) faces 1.
     */
    private void faceToward(int x) {
        if (baseX <= x) {
            setFacing((byte) 0, (byte) 1);
            return;
        }
        setFacing((byte) 0, (byte) 0);
    }

    /**
     * Row layout shared by monsterData, eventData and spawn rows: [2] hit points (value and max),
     * [3] demoType, [4] enemyType. Stats are created anew on each call, so a reused slot does not
     * keep old values.
     */
    private void loadData(short[] data) {
        for (int i = 0; i < attributes.length; i++) {
            attributes[i] = new Gauge();
        }
        aimY = baseY;
        attributes[0].value = data[2];
        attributes[0].maxValue = data[2];
        demoType = (byte) data[3];
        enemyType = (byte) data[4];
        // Columns 0 and 1 of the type row go to attributes 3 and 4; checkAttack passes
        // getStatValue(3) as the hit damage.
        attributes[3].value = enemyStat(0);
        attributes[4].value = enemyStat(1);
        picId = enemyStat(2);
        attackLimit = (byte) enemyStat(3);
        state = (byte) enemyStat(4);
        walkSpeed = (byte) enemyStat(5);
        dropCount = (byte) enemyStat(6);
        // Character.globalFlag is shared by all characters; loading any enemy clears it.
        Character.globalFlag = false;
        inPlay = true;
        // guard starts at 3, the value nextFrame restores.
        guard = 3;
    }

    final void drawBody(Graphics graphics) {
        // Draws each part of the current frame: it picks the frame list by picId, copies the
        // part's clip, mirrors x for facing 0, and draws with or without an x flip.
        try {
            short[] parts;
            // Pictures above 10 come from personFramesL.
            if (picId > 10) {
                parts = GameLoader.personFramesL[picId][frameId];
            } else {
                parts = GameLoader.personFramesK[picId][frameId];
            }
            int camX = world.cameraX;
            int camY = world.cameraY;
            // Parts take four values each; a trailing partial part is not drawn.
            for (int part = 0; part < parts.length / 4; part++) {
                int base = part << 2;
                // Each part is {image, clip, dx, dy}: the signs feed signQuadrant and the
                // absolute values index. Clip numbers are 1-based groups of four, so parts[1] = -3
                // gives clipBase 8, i.e. personCounts[picId][8..11].
                int clipBase = Math.abs(parts[base + 1]) - 1 << 2;
                for (int c = 0; c < 4; c++) {
                    clip[c] = GameLoader.personCounts[picId][clipBase + c];
                }
                // Facing 0 mirrors around baseX: the part's right edge sits at baseX - dx.
                drawX = getFacingBit((byte) 0) == 1 ? baseX + parts[base + 2] - camX
                        : baseX - parts[base + 2] - clip[2] - camX;
                // Example facing 0: baseX 200, dx 10, clip width 30 and cameraX 100 give drawX 200
                // - 10 - 30 - 100 = 60.
                drawY = baseY + parts[base + 3] - camY;
                byte transform = signQuadrant(parts[base], parts[base + 1]);
                imageIndex = Math.abs(parts[base]);
                Image image;
                if (flashing) {
                    // Hurt frames use the tinted copy of the image
                    int imageId = Math.abs(parts[base]);
                    // The tinted copy sits 33 entries after the image; images 16, 18, 33, 34, 35
                    // and 36 are drawn untinted.
                    image = imageId != 16 && imageId != 18 && imageId != 34 && imageId != 33 && imageId != 35 && imageId != 36
                            ? world.actImages[imageId + 33]
                            : imageFor(imageId);
                } else {
                    image = imageFor(Math.abs(parts[base]));
                }
                if (getFacingBit((byte) 0) == 1) {
                    Renderer.draw(graphics, clip, drawX, drawY, transform, image);
                } else {
                    Renderer.drawFlippedX(graphics, clip, drawX, drawY, transform, image);
                }
            }
            // The flash lasts one paint because it is cleared here after all parts; an exception
            // skips this clear.
            flashing = false;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("super pain error = ").append(e).append("pic =  ")
                    .append(picId).append("imageIndex=  ").append(imageIndex).toString());
        }
    }

    private void think() {
        // Picks the next step for the current command or script. It returns early in knockback,
        // fall and death actions, and for minions while holdThinking is set.
        int debug = 0;
        try {
            if (kind == 2) {
                if (action == 34 || action == 35 || action == 22 || action == 11
                        || action == 3 || action == 14) {
                    return;
                }
                if (holdThinking) {
                    return;
                }
            } else if (kind == 1 && (action == 17 || action == 14 || action == 22 || action == 23
                    || action == 24 || action == 14)) {
                return;
            }
            debug = 1;
            updateDemo();
            // updateDemo() still runs in world states 16 and 19; only the script logic below is
            // skipped.
            if (world.gameState == 16 || world.gameState == 19) {
                return;
            }
            debug = 2;
            outer: switch (kind) {
                case 1:
                    // Boss commands 50 to 56 run here, keyed to waitTimer, which nextCommand set
                    // to 1 for all but 51.
                    switch (scriptCommand[0]) {
                        case 50:
                            // Command 50, first step: at waitTimer 2 pick a rush and start its
                            // charge animation.
                            if (waitTimer == 2) {
                                switch (rushChoice = (byte) Renderer.random(2)) {
                                    case 0:
                                        setAction((byte) 10);
                                        break outer;
                                    case 1:
                                        setAction((byte) 11);
                                        return;
                                    default:
                                        return;
                                }
                            }
                            // Second step, the tick after the charge ended: start the rush.
                            // Example: a charge ending at waitTimer 30 rushes at 31. The 10 set
                            // here stays only for type 24, since setAction(1) and setAction(9)
                            // otherwise use moveSpeed.
                            if (waitTimer == chargeTime + 1) {
                                velocityX = applyFacing(10);
                                switch (rushChoice) {
                                    case 0:
                                        setAction((byte) 1);
                                        break outer;
                                    case 1:
                                        setAction((byte) 9);
                                        return;
                                    default:
                                        return;
                                }
                            }
                            // During rush 9 the effects trail behind the boss at ticks 4, 10, 16,
                            // 22 and 25.
                            if (action == 9) {
                                if (frameIndex == 4) {
                                    PickupEffect.spawnPickup(baseX - applyFacing(60), baseY, 1, 20, 0, 0, 0, 24);
                                }
                                if (frameIndex == 10) {
                                    PickupEffect.spawnPickup(baseX - applyFacing(40), baseY, 1, 20, 0, 0, 0, 24);
                                }
                                if (frameIndex == 16) {
                                    PickupEffect.spawnPickup(baseX - applyFacing(20), baseY, 1, 20, 0, 0, 0, 24);
                                }
                                if (frameIndex == 22) {
                                    PickupEffect.spawnPickup(baseX - applyFacing(0), baseY, 1, 20, 0, 0, 0, 24);
                                }
                                if (frameIndex == 25) {
                                    int shift = getFacingBit((byte) 0) == 1 ? -30 : 30;
                                    PickupEffect.spawnPickup(baseX - shift, baseY, 1, 20, 0, 0, 0, 24);
                                }
                            } else if (action == 1) {
                                // Action 1 drops bullets from the top of the view (cameraY) at
                                // ticks 4, 10, 16, 22 and 25, offset behind the boss by 60, 40, 20
                                // and 0 px. The tick-4 bullet is fired only for facing 0.
                                if (frameIndex == 4 && getFacingBit((byte) 0) == 0) {
                                    Bullet.spawnFixed(30, 18, 34, baseX - applyFacing(60), world.cameraY, 1, 14,
                                            world.bullets, 3);
                                }
                                if (frameIndex == 10) {
                                    Bullet.spawnFixed(30, 18, 34, baseX - applyFacing(40), world.cameraY, 1, 14,
                                            world.bullets, 3);
                                }
                                if (frameIndex == 16) {
                                    Bullet.spawnFixed(30, 18, 34, baseX - applyFacing(20), world.cameraY, 1, 14,
                                            world.bullets, 3);
                                }
                                if (frameIndex == 22) {
                                    Bullet.spawnFixed(30, 18, 34, baseX - applyFacing(0), world.cameraY, 1, 14,
                                            world.bullets, 3);
                                }
                                if (frameIndex == 25) {
                                    int shift = getFacingBit((byte) 0) == 1 ? -20 : 20;
                                    Bullet.spawnFixed(30, 18, 34, baseX - shift, world.cameraY, 1, 14,
                                            world.bullets, 3);
                                }
                            }
                            // After the launch, the charge ends at the edge: x is clamped to 45
                            // for facing 0 or to 299 for facing 1, and the script moves on.
                            if (chargeTime != -1 && waitTimer > chargeTime + 1) {
                                if (baseX < 45 && getFacingBit((byte) 0) == 0) {
                                    baseX = 45;
                                    nextCommand();
                                }
                                if (baseX >= 299 && getFacingBit((byte) 0) == 1) {
                                    baseX = 299;
                                    nextCommand();
                                    return;
                                }
                            }
                            return;
                        case 51:
                            // Command 51 turns toward the player and ends at once.
                            faceToward(world.player.baseX);
                            nextCommand();
                            return;
                        case 53:
                            switch (waitTimer) {
                                case 2:
                                    // Command 53 attacks with action 15 only when baseX is above
                                    // 125; otherwise it ends at once.
                                    if (baseX > 125) {
                                        setAction((byte) 15);
                                        return;
                                    }
                                    nextCommand();
                                    return;
                                default:
                                    if (waitTimer > waitLength) {
                                        nextCommand();
                                        return;
                                    }
                                    break outer;
                            }
                        case 54:
                            // Command 54 starts action 16 at waitTimer 2 and ends when its wait
                            // passes.
                            switch (waitTimer) {
                                case 2:
                                    setAction((byte) 16);
                                    return;
                                default:
                                    if (waitTimer > waitLength) {
                                        nextCommand();
                                        return;
                                    }
                                    break outer;
                            }
                        case 55:
                            switch (waitTimer) {
                                case 2:
                                    // Command 55 aims at where the player stood at counter 2 and
                                    // starts action 13. For types other than 22 and 26,
                                    // setAction(13) climbs at -1 when the boss is below aimY
                                    // and sinks at 4 otherwise. The command ends within 25 px of
                                    // aimY.
                                    aimX = world.player.baseX;
                                    aimY = world.player.baseY;
                                    faceToward(aimX);
                                    setAction((byte) 13);
                                    return;
                                default:
                                    if (Math.abs(baseY - aimY) <= 25) {
                                        nextCommand();
                                        return;
                                    }
                                    break outer;
                            }
                        case 56:
                            switch (waitTimer) {
                                case 2:
                                    // Command 56 records the player's position once, at waitTimer
                                    // 2.
                                    targetPos = (short) (aimY = world.player.baseY);
                                    aimX = world.player.baseX;
                                    break;
                                default:
                                    // Order of choices: more than 25 px off the aim height, dash
                                    // with action 2 at speed 5, forced right below x 60 and left
                                    // above x 400. Otherwise, more than 180 px away, dash toward
                                    // the player. Otherwise choose once per command: under 60 px a
                                    // rush (action 1) at speed 5, and 60 to 179 px action 15.
                                    // planned stops the choice repeating until counter passes
                                    // waitLength.
                                    if (Math.abs(baseY - aimY) > 25 && !dashing) {
                                        if (baseX < 60) {
                                            velocityX = 5;
                                        } else if (baseX > 400) {
                                            velocityX = -5;
                                        } else {
                                            velocityX = applyFacing(5);
                                            velocityY = 0;
                                        }
                                        setAction((byte) 2);
                                        dashing = true;
                                        break;
                                    }
                                    if (Math.abs(baseX - aimX) > 180 && !dashing) {
                                        faceToward(world.player.baseX);
                                        velocityX = applyFacing(5);
                                        setAction((byte) 2);
                                        dashing = true;
                                        break;
                                    }
                                    if (!planned) {
                                        dashing = false;
                                        setAction((byte) 0);
                                        velocityX = 0;
                                        if (Math.abs(baseX - aimX) < 60) {
                                            faceToward(world.player.baseX);
                                            moveSpeed = 5;
                                            velocityX = applyFacing(5);
                                            setAction((byte) 1);
                                        } else if (Math.abs(baseX - aimX) < 180) {
                                            faceToward(world.player.baseX);
                                            setAction((byte) 15);
                                        }
                                        planned = true;
                                    }
                                    break;
                            }
                            // After the wait, move on and allow a fresh choice next time.
                            if (waitTimer > waitLength) {
                                nextCommand();
                                planned = false;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    {
                        // Minion scripts: 1 and 3 watch for leaving range and for attack chances,
                        // 2 watches for the end of an attack, and 5 waits for the player to stay
                        // in reach; other scripts do nothing here.
                        switch (demoState) {
                            case 1:
                            case 3:
                                if (demoState == 1) {
                                    faceToward(world.player.baseX);
                                    // Script 1 gives up at 100 px or more from the player.
                                    if (Math.abs(baseX - world.player.baseX) >= 100) {
                                        if (spawnMode == 1) {
                                            startScript(3);
                                        } else {
                                            System.out.println(" find_way_demo to Free_demo ");
                                            startScript(5);
                                        }
                                    }
                                }
                                // Dropping below aimY moves the minion to script 5, even from
                                // script 3.
                                if (baseY > aimY) {
                                    startScript(5);
                                }
                                // A finished attack within 10 px of the player also breaks off.
                                if (attackDone && Math.abs(world.player.baseX - baseX) <= 10) {
                                    if (spawnMode == 1) {
                                        startScript(6);
                                    } else {
                                        startScript(5);
                                    }
                                }
                                // A demoType with a null attackBoxes row returns here and never
                                // starts script 2.
                                if (attackBox() != null) {
                                    debug = 4;
                                    if (overlapsRect(attackBox(), world.player.getBounds(true))
                                            && world.hero.canBeHit()) {
                                        faceToward(world.player.baseX);
                                        attackDone = false;
                                        savedScript = demoState;
                                        savedStep = scriptStep;
                                        startScript(2);
                                    }
                                    break;
                                }
                                return;
                            case 2:
                                // Types 0 and 18 of spawn mode 1 break off to script 6 when within
                                // 50 px.
                                switch (enemyType) {
                                    case 0:
                                    case 18:
                                        if (Math.abs(world.player.baseX - baseX) <= 50 && spawnMode == 1) {
                                            startScript(6);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                if (attackBox() != null) {
                                    debug = 5;
                                    // Ends the attack once attackDone is set and the player is out
                                    // of the box.
                                    if (attackDone && !overlapsRect(attackBox(), world.player.getBounds(true))) {
                                        if (spawnMode == 1) {
                                            startScript(3);
                                            return;
                                        }
                                        startScript(5);
                                    }
                                    break;
                                }
                                return;
                            case 5:
                                if (Math.abs(baseX - world.player.baseX) >= 30) {
                                    faceToward(world.player.baseX);
                                }
                                debug = 6;
                                if (attackBox() != null && overlapsRect(attackBox(), world.player.getBounds(true))
                                        && world.hero.canBeHit()) {
                                    if (attackCounter++ >= attackLimit) {
                                        attackCounter = 0;
                                        faceToward(world.player.baseX);
                                        attackDone = false;
                                        savedScript = demoState;
                                        savedStep = scriptStep;
                                        startScript(2);
                                        break;
                                    }
                                    // Ticks that do not reach the limit hold the minion idle.
                                    setAction((byte) 0);
                                }
                                return;
                            default:
                                return;
                        }
                        break;
                    }
                default:
                    return;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" thinking ex = ").append(e).append(" debug = ").append(debug)
                    .toString());
        }
    }

    /**
     * Each tick: handle the end of the animation, fire frame-timed actions, then, outside world
     * states 3 and 5, resolve hits, gravity, movement and think(), and finally run nextFrame
     * and the fall-out check.
     */
    public final void update() {
        int debug = 0;
        try {
            if (!inPlay) {
                return;
            }
            // Captured before any setAction in this tick can change frames.
            int lastFrame = frames.length - 1;
            switch (kind) {
                case 1:
                    // frameIndex passing the last frame marks the end of the action's animation;
                    // the reactions below run once per loop.
                    if (frameIndex > lastFrame) {
                        frameIndex = 0;
                        switch (action) {
                            // Rush end: types 22 and 25 take the next command, 24 and 26 leave the
                            // command running, and any other type sets dashing and moves on.
                            case 1:
                            case 9:
                                // On level 60 a finished rush returns at once, skipping this
                                // tick's movement and nextFrame.
                                if (GameScreen.sceneId == 60) {
                                    return;
                                }
                                switch (enemyType) {
                                    case 22:
                                    case 25:
                                        nextCommand();
                                        break;
                                    case 24:
                                    case 26:
                                        break;
                                    default:
                                        dashing = true;
                                        nextCommand();
                                        break;
                                }
                                break;
                            // Actions 6 and 12 return to idle when they end.
                            case 6:
                            case 12:
                                setAction((byte) 0);
                                break;
                            case 10:
                            case 11:
                                chargeTime = waitTimer;
                                break;
                            // Action 13 ends the command only for type 22; other types leave it to
                            // think().
                            case 13:
                                if (enemyType == 22) {
                                    nextCommand();
                                }
                                break;
                            case 14:
                                {
                                    // Runs once per boss, because the boss leaves play below and
                                    // update returns at once afterwards.
                                    bossCount--;
                                    switch (enemyType) {
                                        case 22:
                                            switch (GameScreen.sceneId) {
                                                case 41:
                                                    world.nextStage = 28;
                                                    break;
                                                case 59:
                                                    world.events[0].setFlipped(true);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 23:
                                            // Type 23 sets nextStage 13 on progress 0 and flips
                                            // event 1 on progress 1.
                                            switch (Records.bossProgress(0)) {
                                                case 0:
                                                    world.nextStage = 13;
                                                    break;
                                                case 1:
                                                    world.events[1].setFlipped(true);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 24:
                                            world.events[0].setFlipped(true);
                                            break;
                                        case 25:
                                            world.events[0].setFlipped(true);
                                            break;
                                        case 26:
                                            if (bossCount <= 0) {
                                                world.nextStage = 30;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    int step = 0;
                                    inPlay = false;
                                    visible = false;
                                    try {
                                        step = 1;
                                        for (int n = 0; bossIndex > 0 && n < dropPatterns[bossIndex - 1].length / 3; n++) {
                                            world.spawnEffect(baseX + dropPatterns[bossIndex - 1][n * 3],
                                                    baseY + dropPatterns[bossIndex - 1][n * 3 + 1] - 20,
                                                    dropPatterns[bossIndex - 1][n * 3 + 2]);
                                        }
                                        step = 2;
                                        if (bossCount <= 0) {
                                            world.achievements.onEvent(2, (int) enemyType);
                                            step = 3;
                                            world.onBossDefeated();
                                            step = 4;
                                            // The pet cell is opened only while
                                            // Records.clearedCount() + 1 fits in cellFlags.
                                            if (Records.clearedCount() + 1 <= GameScreen.cellFlags.length) {
                                                step = 5;
                                                // With stageIndex() at -1 this is index 0. Setting
                                                // only a 0 entry leaves petPending untouched
                                                // when the pet slot was already open.
                                                if (GameScreen.cellFlags[stageIndex() + 1] == 0) {
                                                    step = 6;
                                                    GameScreen.cellFlags[stageIndex() + 1] = 1;
                                                    GameScreen.petPending = true;
                                                }
                                            }
                                        }
                                        break;
                                    } catch (Exception e) {
                                        System.out.println(new StringBuffer().append("update boss ex = ").append(e)
                                                .append(" debug = ").append(step).toString());
                                        break;
                                    }
                                }
                            // Action 15 end: type 23 returns to idle and moves on, 24 falls with
                            // action 4 and restarts bounceIndex, 26 also allows command 56 a fresh
                            // choice, and others move on.
                            case 15:
                                switch (enemyType) {
                                    case 23:
                                        setAction((byte) 0);
                                        nextCommand();
                                        break;
                                    case 24:
                                        bounceIndex = 0;
                                        setAction((byte) 4);
                                        break;
                                    case 26:
                                        planned = false;
                                        nextCommand();
                                        break;
                                    default:
                                        nextCommand();
                                        break;
                                }
                                break;
                            case 16:
                                nextCommand();
                                break;
                            case 17:
                                setAction((byte) 0);
                                break;
                            // Grab end: attackDone is set and the script moves on.
                            case 20:
                            case 21:
                                attackDone = true;
                                setAction((byte) 0);
                                nextCommand();
                                break;
                            // Knockback chain: 22 ends into throw 23, a landing turns 23 into 24,
                            // and 24's end picks death or idle by hit points.
                            case 22:
                                setAction((byte) 23);
                                break;
                            case 24:
                                if (attributes[0].value <= 0) {
                                    setAction((byte) 14);
                                    break;
                                }
                                setAction((byte) 0);
                                break;
                            default:
                                break;
                        }
                    }
                    debug = 3;
                    // Read after the wrap, so frameIndex is back inside the sequence.
                    frameId = frames[frameIndex];
                    debug = 4;
                    // Frame-timed events for the current action; each fires at a fixed frameIndex,
                    // so an action interrupted before that tick skips it.
                    switch (action) {
                        case 1:
                        case 9:
                            switch (enemyType) {
                                case 22:
                                    try {
                                        short[] columns = null;
                                        int floorY = 0;
                                        // Boss 4 uses the wide set at y 352 with height 50, and
                                        // bosses 0 and 6 the narrow set at y 288 with height 70.
                                        // Facing 0 uses the first three columns, facing 1 the last
                                        // three. Tick 23 places markers at column - 11, floorY - 22
                                        // (112 gives (101, 330) for boss 4), and tick 26 drops
                                        // bullets there from the top of the view.
                                        short[] wideColumns = {112, 160, 208, 368, 320, 272};
                                        short[] narrowColumns = {64, 112, 160, 304, 256, 208};
                                        int height = 0;
                                        if (bossIndex == 4) {
                                            columns = wideColumns;
                                            floorY = 352;
                                            height = 50;
                                        } else if (bossIndex == 6 || bossIndex == 0) {
                                            columns = narrowColumns;
                                            floorY = 288;
                                            height = 70;
                                        }
                                        if (frameIndex == 23) {
                                            // Three markers per rush. Example: facing 1 for boss 4
                                            // marks columns 368, 320 and 272.
                                            for (int n = 0; n < columns.length / 2; n++) {
                                                if (getFacingBit((byte) 0) == 0) {
                                                    PickupEffect.spawnPickup(columns[n] - 11, floorY - 22, 7, 20, 2, 0, 0, 23);
                                                } else {
                                                    PickupEffect.spawnPickup(columns[n + 3] - 11, floorY - 22, 7, 20, 2, 0, 0, 23);
                                                }
                                            }
                                            break;
                                        }
                                        if (frameIndex == 26) {
                                            for (int n = 0; n < columns.length / 2; n++) {
                                                if (getFacingBit((byte) 0) == 0) {
                                                    Bullet.spawnFixed(30, 18, height, columns[n], world.cameraY, 1,
                                                            14, world.bullets, 3);
                                                } else {
                                                    Bullet.spawnFixed(30, 18, height, columns[n + 3], world.cameraY,
                                                            1, 14, world.bullets, 3);
                                                }
                                            }
                                            world.setShake(1, 1, Renderer.shakeX[1].length - 1,
                                                    Renderer.shakeY[1].length - 1);
                                        }
                                        break;
                                    } catch (Exception e) {
                                        System.out.println(new StringBuffer().append("b1 rush error ex1 =   ")
                                                .append(e).toString());
                                        break;
                                    }
                                case 23:
                                    // Both values are checked: frameId picks the part of the
                                    // action and frameIndex the moment within it. Type 23 stops
                                    // at tick 1, dashes at 10 px per tick from 20, turns back at
                                    // 44 and stops at 68.
                                    if (frameId == 3 && frameIndex == 1) {
                                        velocityX = 0;
                                        break;
                                    }
                                    if (frameId == 4 && frameIndex == 20) {
                                        velocityX = 10;
                                        break;
                                    }
                                    if (frameId == 4 && frameIndex == 44) {
                                        world.setShake(-1, 0, -1, 7);
                                        velocityX = -10;
                                        baseX -= 10;
                                        break;
                                    }
                                    if (frameId == 4 && frameIndex == 68) {
                                        world.setShake(-1, 0, -1, 7);
                                        velocityX = 0;
                                    }
                                    break;
                                // Type 25 marks three fixed columns at y 266 on tick 8 and drops
                                // bullets on them on tick 12.
                                case 25:
                                    {
                                        short[] columns = {80, 176, 256};
                                        if (frameIndex == 8) {
                                            for (int n = 0; n < columns.length; n++) {
                                                PickupEffect.spawnPickup(columns[n] - 11, 266, 7, 20, 2, 0, 0, 23);
                                            }
                                            break;
                                        }
                                        if (frameIndex == 12) {
                                            for (int n = 0; n < columns.length; n++) {
                                                Bullet.spawnFixed(30, 18, 45, columns[n], world.cameraY, 1, 14,
                                                        world.bullets, 3);
                                            }
                                            world.setShake(1, 1, Renderer.shakeX[1].length - 1,
                                                    Renderer.shakeY[1].length - 1);
                                        }
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break;
                        case 10:
                        case 11:
                            {
                                int[] columns = {320, 256, 176, 80};
                                // Markers appear when frameIndex is frames.length - 5, four ticks
                                // before the last frame.
                                if (frameIndex == frames.length - 5) {
                                    for (int n = 0; n < columns.length; n++) {
                                        PickupEffect.spawnPickup(columns[n] - 11, 266, 7, 20, 2, 0, 0, 23);
                                    }
                                }
                                break;
                            }
                        case 15:
                            switch (enemyType) {
                                case 22:
                                    // Type 22 fires the same patterned shot five times, every 10
                                    // ticks from 11 to 51, 60 px ahead at baseY - 8.
                                    if (frameIndex == 11) {
                                        Bullet.spawnPatterned(0, applyFacing(10), applyFacing(6), 50, baseX + applyFacing(60), baseY - 8, 1,
                                                13, world.bullets, 0);
                                    }
                                    if (frameIndex == 21) {
                                        Bullet.spawnPatterned(0, applyFacing(10), applyFacing(6), 50, baseX + applyFacing(60), baseY - 8, 1,
                                                13, world.bullets, 0);
                                    }
                                    if (frameIndex == 31) {
                                        Bullet.spawnPatterned(0, applyFacing(10), applyFacing(6), 50, baseX + applyFacing(60), baseY - 8, 1,
                                                13, world.bullets, 0);
                                    }
                                    if (frameIndex == 41) {
                                        Bullet.spawnPatterned(0, applyFacing(10), applyFacing(6), 50, baseX + applyFacing(60), baseY - 8, 1,
                                                13, world.bullets, 0);
                                    }
                                    if (frameIndex == 51) {
                                        Bullet.spawnPatterned(0, applyFacing(10), applyFacing(6), 50, baseX + applyFacing(60), baseY - 8, 1,
                                                13, world.bullets, 0);
                                    }
                                    break;
                                case 23:
                                    // Type 23 fires five shots 9 ticks apart while frameId is 12.
                                    if (frameId == 12 && frameIndex == 28 || frameId == 12 && frameIndex == 37
                                            || frameId == 12 && frameIndex == 46
                                            || frameId == 12 && frameIndex == 55
                                            || frameId == 12 && frameIndex == 64) {
                                        Bullet.spawnPatterned(0, applyFacing(10), 20, 24, baseX + applyFacing(21), baseY - 23, 1, 13,
                                                world.bullets, 0);
                                    }
                                    break;
                                case 24:
                                    if (frameId == 44 && frameIndex == 18 || frameId == 44 && frameIndex == 24
                                            || frameId == 44 && frameIndex == 30
                                            || frameId == 44 && frameIndex == 36
                                            || frameId == 44 && frameIndex == 42) {
                                        // Type 24 shifts baseY by bounceOffsets on each of its five
                                        // shots: 0, then -30 four times, 120 px in all. The five
                                        // trigger ticks match the array's five entries, and
                                        // bounceIndex is reset when action 15 ends.
                                        baseY += bounceOffsets[bounceIndex];
                                        Bullet.spawnPatterned(0, applyFacing(10), applyFacing(6), 15, baseX + applyFacing(45), baseY - 28, 1,
                                                10, world.bullets, 0);
                                        bounceIndex++;
                                    }
                                    break;
                                case 25:
                                    // Type 25 fires three shots, each 17 px higher than the last.
                                    if (frameId == 11 && frameIndex == 5) {
                                        Bullet.spawnPatterned(0, applyFacing(10), 0, 16, baseX + applyFacing(37), baseY - 17, 1, 5,
                                                world.bullets, 2);
                                    }
                                    if (frameId == 11 && frameIndex == 16) {
                                        Bullet.spawnPatterned(0, applyFacing(18), 0, 16, baseX + applyFacing(37), baseY - 34, 1, 5,
                                                world.bullets, 2);
                                    }
                                    if (frameId == 11 && frameIndex == 27) {
                                        Bullet.spawnPatterned(0, applyFacing(26), 0, 10, baseX + applyFacing(37), baseY - 51, 1, 5,
                                                world.bullets, 2);
                                    }
                                    break;
                                case 26:
                                    if (frameId == 9 && frameIndex == 12) {
                                        Bullet.spawnPatterned(0, applyFacing(10), applyFacing(6), 20, baseX + applyFacing(43), baseY - 12, 1,
                                                3, world.bullets, 0);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 16:
                            debug = 10;
                            switch (enemyType) {
                                case 22:
                                    debug = 11;
                                    // Type 22 fires five fixed bullets at once, the first argument
                                    // stepping by 2 from 30 for boss 0 or 20 otherwise; height is
                                    // 30 for boss 4, 45 for boss 6 and 0 for others.
                                    if (frameId == 40 && frameIndex == 11) {
                                        int firstType = bossIndex == 0 ? 30 : 20;
                                        int height = 0;
                                        if (bossIndex == 4) {
                                            height = 30;
                                        } else if (bossIndex == 6) {
                                            height = 45;
                                        }
                                        debug = 12;
                                        Bullet.spawnFixed(firstType + 0, 10, height, baseX + applyFacing(55), baseY - 23 + 10, 1,
                                                12, world.bullets, 3);
                                        Bullet.spawnFixed(firstType + 2, 10, height, baseX + applyFacing(55), baseY - 23 + 10, 1,
                                                12, world.bullets, 3);
                                        Bullet.spawnFixed(firstType + 4, 10, height, baseX + applyFacing(55), baseY - 23 + 10, 1,
                                                12, world.bullets, 3);
                                        Bullet.spawnFixed(firstType + 6, 10, height, baseX + applyFacing(55), baseY - 23 + 10, 1,
                                                12, world.bullets, 3);
                                        Bullet.spawnFixed(firstType + 8, 10, height, baseX + applyFacing(55), baseY - 23 + 10, 1,
                                                12, world.bullets, 3);
                                    }
                                    debug = 13;
                                    break;
                                case 24:
                                    // Type 24 fires the same shot five times, every 10 ticks from
                                    // 16 to 56.
                                    if (frameId == 33 && frameIndex == 16) {
                                        Bullet.spawnPatterned(0, -1, 12, 20, baseX + applyFacing(45), baseY - 28, 1, 15,
                                                world.bullets, 6);
                                    }
                                    if (frameId == 33 && frameIndex == 26) {
                                        Bullet.spawnPatterned(0, -1, 12, 20, baseX + applyFacing(45), baseY - 28, 1, 15,
                                                world.bullets, 6);
                                    }
                                    if (frameId == 33 && frameIndex == 36) {
                                        Bullet.spawnPatterned(0, -1, 12, 20, baseX + applyFacing(45), baseY - 28, 1, 15,
                                                world.bullets, 6);
                                    }
                                    if (frameId == 33 && frameIndex == 46) {
                                        Bullet.spawnPatterned(0, -1, 12, 20, baseX + applyFacing(45), baseY - 28, 1, 15,
                                                world.bullets, 6);
                                    }
                                    if (frameId == 33 && frameIndex == 56) {
                                        Bullet.spawnPatterned(0, -1, 12, 20, baseX + applyFacing(45), baseY - 28, 1, 15,
                                                world.bullets, 6);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 20:
                            // The grab moves the player through three steps, placeAction 27 at two
                            // ticks and 28 with a shake, all anchored at this enemy's position and
                            // facing.
                            if (frameId == 20 && frameIndex == 0) {
                                world.player.placeAction((byte) 27, 0, baseX, baseY, getFacingBit((byte) 0));
                            }
                            if (frameId == 21 && frameIndex == 3) {
                                world.player.placeAction((byte) 27, 1, baseX, baseY, getFacingBit((byte) 0));
                            }
                            if (frameId == 22 && frameIndex == 12) {
                                world.setShake(-1, 0, -1, 7);
                                world.player.placeAction((byte) 28, 2, baseX, baseY, getFacingBit((byte) 0));
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    // Minion animation ends: strikes and 33 go idle, grabs finish their command,
                    // and knockback 34 continues as 35.
                    if (frameIndex > lastFrame) {
                        frameIndex = 0;
                        switch (action) {
                            case 8:
                            case 13:
                            case 33:
                                setAction((byte) 0);
                                break;
                            case 31:
                            case 32:
                                attackDone = true;
                                setAction((byte) 0);
                                nextCommand();
                                break;
                            case 34:
                                setAction((byte) 35);
                                break;
                            case 38:
                                // Each loop of action 38 counts toward attackLimit the same way;
                                // setAction(38) set the count to 0. Past the limit the minion
                                // goes idle and, in script 2, marks the attack finished. Script 1
                                // restarts at every loop end either way.
                                if (attackCounter++ >= attackLimit) {
                                    setAction((byte) 0);
                                    if (demoState == 2) {
                                        attackDone = true;
                                    }
                                }
                                startScript(1);
                                break;
                            default:
                                break;
                        }
                    }
                    debug = 10;
                    // Read after the wrap, as in the boss branch.
                    frameId = frames[frameIndex];
                    switch (action) {
                        case 8:
                            // Types 12 and 19 shake the view on tick 6 of action 8.
                            switch (enemyType) {
                                case 12:
                                    if (frameIndex == 6) {
                                        world.setShake(-1, 5, -1, Renderer.shakeY[5].length - 1);
                                    }
                                    break;
                                case 19:
                                    if (frameIndex == 6) {
                                        world.setShake(-1, 5, -1, Renderer.shakeY[5].length - 1);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 9:
                            // Action 9 takes the minion out of play one tick before its animation
                            // ends, with a vanishing effect.
                            if (frameIndex == lastFrame - 1) {
                                inPlay = false;
                                PickupEffect.spawnPickup(baseX, baseY + 20, 1, 12, 8, 0, 0, 26);
                            }
                            break;
                        case 13:
                            // Each shooting type fires once, at its own frameId and tick, from its
                            // own offset.
                            switch (enemyType) {
                                case 0:
                                    if (frameId == 8 && frameIndex == 5) {
                                        Bullet.spawnPatterned(0, applyFacing(10), -6, 28, baseX + applyFacing(22), baseY - 33, 1, 0,
                                                world.bullets, 2);
                                    }
                                    break;
                                case 2:
                                    if (frameId == 11 && frameIndex == 9) {
                                        Bullet.spawnPatterned(0, applyFacing(10), applyFacing(6), 28, baseX + applyFacing(21), baseY - 23, 1,
                                                2, world.bullets, 0);
                                    }
                                    break;
                                case 6:
                                    if (frameId == 9 && frameIndex == 12) {
                                        Bullet.spawnPatterned(0, applyFacing(10), applyFacing(6), 28, baseX + applyFacing(43), baseY - 12, 1,
                                                3, world.bullets, 0);
                                    }
                                    break;
                                case 9:
                                    if (frameId == 12 && frameIndex == 7) {
                                        Bullet.spawnPatterned(0, applyFacing(10), 0, 28, baseX + applyFacing(37), baseY - 17, 1, 6,
                                                world.bullets, 2);
                                    }
                                    break;
                                case 14:
                                    if (frameId == 24 && frameIndex == 9) {
                                        Bullet.spawnPatterned(0, applyFacing(10), applyFacing(6), 28, baseX + applyFacing(15), baseY, 1, 1,
                                                world.bullets, 0);
                                    }
                                    break;
                                case 18:
                                    if (frameId == 11 && frameIndex == 5) {
                                        Bullet.spawnPatterned(0, applyFacing(10), 0, 8, baseX + applyFacing(37), baseY - 17, 1, 5,
                                                world.bullets, 2);
                                    }
                                    break;
                                case 21:
                                    if (frameId == 13 && frameIndex == 6) {
                                        Bullet.spawnPatterned(0, applyFacing(10), applyFacing(6), 28, baseX + applyFacing(37), baseY - 24, 1,
                                                4, world.bullets, 5);
                                        holdThinking = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 31:
                            if (frameId == 9 && frameIndex == 0) {
                                world.player.placeAction((byte) 27, 0, baseX, baseY, getFacingBit((byte) 0));
                            }
                            if (frameId == 10 && frameIndex == 3) {
                                world.player.placeAction((byte) 27, 1, baseX, baseY, getFacingBit((byte) 0));
                            }
                            if (frameId == 11 && frameIndex == 12) {
                                world.setShake(-1, 0, -1, 7);
                                world.player.placeAction((byte) 28, 2, baseX, baseY, getFacingBit((byte) 0));
                            }
                            break;
                        default:
                            break;
                    }
                    debug = 20;
                    checkAttack();
                    break;
                default:
                    break;
            }
            debug = 1;
            // In world states 3 and 5 the enemy skips hits, movement and think(), but its
            // animation still advances.
            if (world.gameState != 3 && world.gameState != 5) {
                checkAttack();
                // Moves are proposed in positionX/positionY and committed only at the end, in menuState 9.
                // prevX keeps the x from before the move for the crossing test in isReady.
                positionX = baseX + velocityX;
                positionY = baseY + velocityY;
                prevX = baseX;
                // Enemies in actions 14 and 9 take no spike, flame, trap or prop damage.
                if (action != 14 && action != 9) {
                    PickupEffect spike = world.findActorAt(getBounds(true), 25);
                    PickupEffect flame = world.findActorAt(getBounds(true), 26);
                    if (spike != null) {
                        // Spikes hurt for 10 plus attributes[18] and flames for 10; both use source 3,
                        // so the number shows.
                        takeDamage(10 + attributes[18].value, 3);
                    }
                    if (flame != null) {
                        takeDamage(10, 3);
                    }
                    Spawner trap;
                    // Decorations are matched with getBounds(false), the other checks with
                    // getBounds(true).
                    if (world.decorations != null
                            && (trap = (Spawner) GameScreen.findSprite(getBounds(false), world.decorations)) != null) {
                        takeDamage(trap.damage, 2);
                    }
                    int[] area = getBounds(true);
                    if (world.events != null) {
                        for (int i = 0; i < world.events.length; i++) {
                            if (world.events[i].isActive()
                                    && overlapsRect(world.events[i].getBounds(), area)) {
                                // Prop kind 8 is ignored, kind 9 pushes the enemy out like a wall,
                                // and other kinds hurt by nextTick().
                                switch (world.events[i].getKind()) {
                                    case 8:
                                        break;
                                    case 9:
                                        resolveWallCollision(world.events[i].getPhase(), world.events[i].getLayer(),
                                                world.events[i].getCount(), world.events[i].getSpeed());
                                        break;
                                    default:
                                        if (world.events[i].nextTick() != 0) {
                                            takeDamage(world.events[i].nextTick(), 2);
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
                Bullet shot;
                // One player shot from world.bulletPool is checked per tick.
                if ((shot = (Bullet) GameScreen.findSprite(getBounds(true), world.bulletPool)) != null) {
                    boolean canHit;
                    switch (kind) {
                        case 1:
                            // Bosses refuse shots in actions 14 and 22 to 24 and while shot.cooldown
                            // is positive. Minions refuse pictures 1 and 3 in more states, and
                            // other pictures while cooldown is positive.
                            canHit = action != 14 && action != 22 && action != 23 && action != 24
                                    && shot.cooldown <= 0;
                            break;
                        case 2:
                            switch (shot.state) {
                                case 1:
                                case 3:
                                    canHit = action != 14 && action != 3 && action != 39
                                            && action != 33 && action != 11 && action != 22;
                                    break;
                                default:
                                    canHit = action != 14 && action != 3 && action != 39
                                            && action != 33 && shot.cooldown <= 0;
                                    break;
                            }
                            break;
                        default:
                            canHit = false;
                            break;
                    }
                    if (canHit) {
                        // A hit starts a 20-tick cooldown; guard returns to 3 once it runs out in
                        // nextFrame.
                        hitCooldown = 20;
                        world.hero.hitLanded = true;
                        // Shot reaction by motion: 0 sparks and ends state-1 shots except
                        // animation 7, 2 sparks at the shot's height and always ends it, 3 sparks
                        // without ending it.
                        switch (shot.motionType) {
                            case 0:
                                if (shot.state == 1 && shot.animation != 7) {
                                    shot.active = false;
                                }
                                PickupEffect.spawnPickup(baseX, baseY, 1, 12, 5, 0, 0, 12);
                                break;
                            case 2:
                                PickupEffect.spawnPickup(baseX, shot.baseY, 1, 12, 5, 0, 0, 12);
                                shot.active = false;
                                break;
                            case 3:
                                PickupEffect.spawnPickup(baseX, baseY, 1, 13, 8, 0, 0, 12);
                                break;
                            default:
                                break;
                        }
                        switch (kind) {
                            case 1:
                                // Bosses in fall action 4 take the shot's other effects but no
                                // damage.
                                if (action != 4) {
                                    takeDamage(shot.kindIndex, shot.animation);
                                }
                                break;
                            case 2:
                                // Guard is lowered by state-3 shots with animation 0 or 5, except
                                // on types 2 and 6.
                                if (enemyType != 2 && enemyType != 6 && shot.state == 3
                                        && (shot.animation == 0 || shot.animation == 5) && hitCooldown > 0) {
                                    guard--;
                                }
                                // The shot's action is passed as source, so it picks the
                                // reward and number rules in takeDamage.
                                takeDamage(shot.kindIndex, shot.animation);
                                break;
                            default:
                                break;
                        }
                    }
                }
                Bullet hostile;
                // Deflected bullets from world.bullets: motion 0 sparks by variant and is removed;
                // only minions take its kindIndex as damage, with its motionType as source.
                if ((hostile = (Bullet) GameScreen.findSprite(getBounds(true), world.bullets)) != null
                        && hostile.deflected && action != 14 && action != 22 && action != 34
                        && action != 35 && hostile.active) {
                    switch (hostile.motionType) {
                        case 0:
                            switch (hostile.variant) {
                                case 0:
                                    PickupEffect.spawnPickup(baseX, baseY, 1, 13, 8, 0, 0, 12);
                                    break;
                                case 1:
                                    PickupEffect.spawnPickup(baseX, baseY, 1, 13, 6, 0, 0, 12);
                                    break;
                                default:
                                    break;
                            }
                            hostile.active = false;
                            break;
                        default:
                            break;
                    }
                    switch (kind) {
                        case 2:
                            takeDamage(hostile.kindIndex, hostile.motionType);
                            break;
                        default:
                            break;
                    }
                }
                // A 0 from checkPlatform() keeps the enemy on platformTop unless it is in action 4 or
                // moving up; any other value clears platformIndex and landed.
                if (checkPlatform() == 0) {
                    if (action == 3 && velocityY >= 0) {
                        setAction((byte) 0);
                    }
                    if (action != 4 && velocityY >= 0) {
                        positionY = platformTop;
                    }
                } else {
                    // Off any platform the enemy drops its platform and landed flag, so the idle
                    // floor checks in checkCollision can start a fall.
                    platformIndex = -1;
                    landed = false;
                }
                // Bosses are not clamped.
                if (kind != 1) {
                    // Example: minX 100 and a proposed x of 96 set both baseX and positionX to 100; -1
                    // turns off that end.
                    if (minX != -1 && positionX <= minX) {
                        baseX = positionX = minX;
                    }
                    if (maxX != -1 && positionX >= maxX) {
                        baseX = positionX = maxX;
                    }
                }
                debug = 3;
                if (world.menuState == 9) {
                    switch (kind) {
                        case 1:
                            {
                                // Boss gravity: falls 4 and 18 add 2 up to 24, jump 7 adds
                                // fallAccel up to 16, knockback 22 adds 1 and throw 23 adds 3
                                // without a cap.
                                switch (action) {
                                    case 4:
                                    case 18:
                                        velocityY += 2;
                                        if (velocityY >= 24) {
                                            velocityY = 24;
                                        }
                                        break;
                                    case 7:
                                        velocityY += fallAccel;
                                        if (velocityY >= 16) {
                                            velocityY = 16;
                                        }
                                        break;
                                    case 22:
                                        velocityY++;
                                        break;
                                    case 23:
                                        velocityY += 3;
                                        break;
                                    default:
                                        break;
                                }
                                // Bosses are pushed out of walls after gravity and before moving.
                                hitWall();
                                break;
                            }
                        case 2:
                            // Minion gravity: fall 3 adds 6 up to 28, jump 4 adds 4 up to 20, 34
                            // adds 1 and 35 adds 3 without a cap.
                            switch (action) {
                                case 3:
                                    velocityY += 6;
                                    if (velocityY >= 28) {
                                        velocityY = 28;
                                    }
                                    break;
                                case 4:
                                    velocityY += 4;
                                    if (velocityY >= 20) {
                                        velocityY = 20;
                                    }
                                    break;
                                case 34:
                                    velocityY++;
                                    break;
                                case 35:
                                    velocityY += 3;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    // Falling and knocked actions resolve the vertical move first, so a landing is
                    // found before walls; other actions check walls first.
                    switch (kind) {
                        case 1:
                            switch (action) {
                                case 4:
                                case 12:
                                case 18:
                                case 22:
                                case 23:
                                    moveVertical();
                                    moveHorizontal();
                                    break;
                                default:
                                    moveHorizontal();
                                    moveVertical();
                                    break;
                            }
                            break;
                        case 2:
                            switch (action) {
                                case 3:
                                case 4:
                                case 35:
                                case 39:
                                    moveVertical();
                                    moveHorizontal();
                                    break;
                                default:
                                    moveHorizontal();
                                    moveVertical();
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    // Committed only in menuState 9; in other states the proposed move is dropped.
                    baseX = positionX;
                    baseY = positionY;
                }
                debug = 4000;
                // think() runs after the move step, so in menuState 9 its distance tests see the
                // committed position.
                think();
            }
            debug = 5;
            // nextFrame advances the animation and timers in every world state, even when the
            // enemy skipped movement.
            nextFrame();
            debug = 6;
            // Fell below the bottom of the map
            if (baseY >= world.mapHeight << 4) {
                inPlay = false;
                if (kind == 1) {
                    world.onBossDefeated();
                }
                System.out.println("====================EnemyDead");
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("update error  enemey =  ").append(e).append("  debug =")
                    .append(debug).append(" actionState = ").append(action).append(" frameCounter = ")
                    .append(frameIndex).append(" t.stat ").append(frames.length - 1).toString());
        }
    }

    /**
     * Only boss script 1 reacts to world events. Events 7 and 20 end scripted mode and move the
     * camera to anchor 1 or 0, 29 sets GameScreen.eventTriggered, and 33 clears vulnerable while
     * baseY is at most 452.
     */
    final void onTimerTick(int event) {
        switch (kind) {
            case 1:
                switch (demoState) {
                    case 1:
                        switch (event) {
                            case 7:
                                GameScreen.autoPlay = false;
                                world.cameraTarget = world.characters[1];
                                return;
                            case 20:
                                GameScreen.autoPlay = false;
                                world.cameraTarget = world.characters[0];
                                return;
                            case 29:
                                GameScreen.eventTriggered = true;
                                world.cameraTarget = world.characters[1];
                                return;
                            case 33:
                                if (baseY <= 452) {
                                    vulnerable = false;
                                }
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            default:
                break;
        }
    }

    public final void nextFrame() {
        // Advances frameIndex by one; update wraps it once it passes the last frame. A damage
        // number stays six calls: five countdown steps from 5 to 0, then a clearing call.
        frameIndex++;
        if (shownDamage != 0) {
            if (damageTimer > 0) {
                damageTimer--;
            } else {
                damageTimer = 5;
                shownDamage = 0;
            }
        }
        // Example: after a hit sets 20, twenty calls count it to 0 and the twenty-first restores
        // guard and sets -1.
        if (hitCooldown > 0) {
            hitCooldown--;
            return;
        }
        guard = 3;
        hitCooldown = -1;
    }
}
