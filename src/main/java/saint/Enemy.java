package saint;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Covers both bosses (kind 1, run from GameData.bossScripts) and minions (kind 2, run from
 * demoScripts or customScript). Actions, velocities, hits and script steps all switch on kind
 * first.
 */
public final class Enemy extends Character {
    /**
     * Rows are indexed by demoType and hold {x offset, y offset, width, height} relative to
     * posX/posY, with x mirrored when facing 0. A null row gives no attack box, so attackBox()
     * returns null and think() never starts an attack.
     */
    private static final short[][] attackBoxes;
    /**
     * Counts live bosses: each boss built by the constructor adds one, and the end of each boss
     * death animation removes one. Reaching 0 triggers the journal entry, onBossDefeated and the
     * stage unlock.
     */
    static byte bossCount;
    /**
     * One row per enemyType, read by loadData: column 0 goes to stats[3], 1 to stats[4], 2 to
     * picture, 3 to attackLimit, 4 to boxSet, 5 to walkSpeed and 6 to dropCount. enemyType also
     * indexes Util.actionFrames, so both tables need a row for every type in use. Rows 22 to 26
     * are the types the boss code tests for; their -1 in columns 3 and 5 land in fields that only
     * kind-2 code reads.
     */
    private static final short[][] enemyTable;
    /**
     * initMinion assigns this as customScript, and it is read only while scriptIndex is 3. It
     * starts action 36, then waits until counter passes 10 (command 100).
     */
    private static final short[][] defaultScript;
    private boolean attackDone;
    private short[][] customScript;
    private short[] clip;
    private boolean flashing;
    /**
     * Lowered by certain shots on minions and restored to 3 when hitCooldown runs out.
     */
    private byte guard;
    /**
     * 1 when built by the constructor, 2 when filled by initMinion; it decides which script a
     * minion falls back to.
     */
    private byte spawnMode;
    /**
     * -1 until a wind-up animation ends; shared by all bosses.
     */
    private static short chargeTime;
    /**
     * Which rush variant command 50 picked at counter 2, read again at launch time.
     */
    private static short rushChoice;
    private short targetPos;
    private byte bossIndex;
    private short moveSpeed;
    private short riseSpeed;
    private static byte[][] dropPatterns;
    private byte dropCount;
    private short bounceMode;
    /**
     * Where the listed levels continue when a boss script runs out.
     */
    private byte nextScript;
    byte demoType;
    boolean scriptReady;
    private byte enemyType;
    private byte hitCooldown;
    /**
     * Only printed in drawBody's error message.
     */
    private int imageIndex;
    private int minX;
    private byte bounceIndex;
    private byte[] bounceOffsets;
    /**
     * Static, so it is shared by every enemy. It is set when an enemyType 21 minion fires its
     * shot, and while it is true think() returns early for all kind-2 enemies.
     */
    static boolean holdThinking = false;
    private byte bounceCount;
    private boolean landed;
    private int savedStep;
    private int savedScript;
    private byte attackCounter;
    private byte attackLimit;
    private int aimX;
    private int aimY;
    private int maxX;
    private int shownDamage;
    /**
     * Added to speedY each tick in boss action 7, capped at 16; command 7 replaces it with
     * command[3].
     */
    private short fallAccel = 3;
    private boolean planned;
    private boolean dashing;
    /**
     * Counts down once per advanceFrame while a number is shown. paint offsets the number by
     * damageTimer * 4, so it rises from 50 to 70 px above posY over five ticks before shownDamage
     * is cleared.
     */
    private byte damageTimer = 5;
    private byte walkSpeed;

    static {
        // Example: row 0 facing 1 at posX 100, posY 200 covers x 110..150 and y 160..191; facing 0
        // mirrors it to x 50..90.
        attackBoxes = new short[][]{{10, -40, 40, 31}, {-130, -43, 260, 60}, {15, -36, 80, 30}, {-30, -20, 60, 150}, null,
                {10, -50, 20, 31}, {-2, -32, 50, 32}, {0, -30, 48, 31}, {-10, -30, 50, 30}, {10, -40, 90, 31},
                {10, -40, 25, 31}};
        defaultScript = new short[][]{{36}, {100, 10}};
        enemyTable = new short[][]{{22, 0, 2, 8, 3, 2, 5}, {22, 0, 2, 20, 4, 3, 3}, {26, 0, 4, 8, 5, 2, 3},
                {26, 0, 4, 5, 6, 3, 5}, {28, 0, 4, 5, 7, 2, 5}, {24, 0, 5, 5, 8, 3, 5}, {28, 0, 5, 1, 9, 2, 5},
                {22, 0, 1, 8, 10, 5, 3}, {22, 0, 1, 8, 11, 2, 3}, {22, 0, 1, 8, 12, 2, 3}, {25, 0, 6, 8, 13, 2, 6},
                {22, 0, 1, 8, 14, 2, 6}, {22, 0, 7, 8, 15, 2, 5}, {30, 0, 7, 8, 16, 2, 5}, {22, 0, 3, 8, 17, 2, 3},
                {22, 0, 3, 8, 18, 2, 3}, {22, 0, 3, 8, 19, 2, 3}, {22, 0, 8, 8, 20, 2, 3}, {22, 0, 8, 8, 21, 2, 5},
                {22, 0, 8, 8, 22, 2, 4}, {26, 0, 9, 8, 23, 2, 3}, {22, 0, 5, 8, 24, 2, 3}, {50, 0, 10, -1, 25, -1, 10},
                {36, 0, 4, -1, 26, -1, 10}, {40, 0, 11, -1, 27, -1, 10}, {35, 0, 8, -1, 38, -1, 10},
                {55, 0, 5, -1, 39, -1, 10}};
        chargeTime = -1;
        rushChoice = 0;
        // Each row is a list of {dx, dy, item type} triples, read with bossIndex - 1, so row 0
        // serves bossIndex 1. Items land at (posX + dx, posY + dy - 20); the triple {-40, 0, 2}
        // drops type 2 40 px left of the boss and 20 px above it. Only whole triples are read
        // (length / 3).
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
     * Builds a scripted enemy from GameData: type 1 is boss number index from bossData, and type 2
     * is a minion from minionData with its own script from minionScripts. Any other type leaves
     * data null, so the first read throws and the catch only prints it.
     */
    public Enemy(int type, int index, int extra) {
        hitCooldown = -1;
        attackDone = false;
        landed = false;
        bounceIndex = 0;
        bounceOffsets = new byte[]{0, -30, -30, -30, -30};
        customScript = null;
        planned = false;
        dashing = false;
        clip = new short[4];
        int debug = 0;
        try {
            short[] data = null;
            kind = (byte) type;
            switch (type) {
                case 1:
                    bossIndex = (byte) index;
                    data = GameData.bossData[index];
                    // A boss starts at script data[7] when this level is a boss level and
                    // Records.bossProgress reports 1 for it, and at data[3] otherwise. loadData
                    // also reads data[3], as demoType.
                    if (bossLevelIndex() != -1) {
                        if (Records.bossProgress(bossLevelIndex()) == 1) {
                            scriptIndex = data[7];
                        } else {
                            scriptIndex = data[3];
                        }
                    } else {
                        scriptIndex = data[3];
                    }
                    nextScript = (byte) data[6];
                    side = bossIndex == 0 ? (byte) 0 : (byte) 1;
                    bossCount++;
                    break;
                case 2:
                    debug = 1;
                    data = GameData.minionData[index];
                    debug = 2;
                    customScript = GameData.minionScripts[index];
                    debug = 3;
                    // Minions start in script 3, which reads customScript.
                    scriptIndex = 3;
                    // x range for minions; -1 turns off either end of the clamp in update.
                    minX = data[5];
                    maxX = data[6];
                    break;
                default:
                    break;
            }
            // Position is set before loadData because loadData copies posY into aimY.
            nextX = posX = data[0];
            nextY = posY = data[1];
            debug = 4;
            loadData(data);
            debug = 5;
            spawnMode = 1;
            flashing = false;
            scriptReady = true;
            changeAction((byte) 0);
            // -1 makes the increment in nextCommand load step 0.
            scriptStep = -1;
            nextCommand();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("boss init error = ").append(e).append(" type = ").append(type)
                    .append(" debug = ").append(debug).append("index = ").append(index).toString());
        }
    }

    /**
     * An unused slot: alive stays false until initMinion fills it, and update() returns at once
     * while not alive.
     */
    public Enemy() {
        hitCooldown = -1;
        attackDone = false;
        landed = false;
        bounceIndex = 0;
        bounceOffsets = new byte[]{0, -30, -30, -30, -30};
        customScript = null;
        planned = false;
        dashing = false;
        clip = new short[4];
        alive = false;
    }

    // Applies the current attack frame's hit to the player.
    private void checkAttack() {
        outer: switch (kind) {
            case 1:
                switch (actionState) {
                    case 1:
                    case 4:
                    case 6:
                    case 7:
                    case 9:
                    case 13:
                    case 15:
                    case 16:
                    case 18:
                        // Boss 6 hits for a fixed 70 instead of statValue(3), still with knockback
                        // 5.
                        if (bossIndex == 6) {
                            World.instance.hitPlayer(hitArea(), 70);
                            World.instance.knockPlayer(hitArea(), 5);
                            break outer;
                        }
                        World.instance.hitPlayer(hitArea(), statValue(3));
                        World.instance.knockPlayer(hitArea(), 5);
                        break outer;
                    case 19:
                    case 20:
                    case 21:
                        // Grab actions only call grabPlayer; the combo itself is driven from
                        // update() on set frames.
                        World.instance.grabPlayer(hitArea());
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                {
                    int debug = 0;
                    try {
                        switch (actionState) {
                            case 4:
                            case 8:
                            case 13:
                            case 36:
                                // Minion hits apply no knockback.
                                World.instance.hitPlayer(hitArea(), statValue(3));
                                debug = 1;
                                break outer;
                            case 31:
                            case 32:
                                debug = 3;
                                World.instance.grabPlayer(hitArea());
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
     * source 1 is a melee hit from onHit; it earns player stat 1 by attackKind (6, 8 or 7) unless
     * the player is in action 13. Source 2 (traps, props) hides the damage number, and 3 (spikes,
     * flames) shows it. Shots pass their own actionState as source. Zero damage still runs the
     * death check.
     */
    private void takeDamage(int damage, int source) {
        if (damage > 0) {
            if (source == 1 && World.instance.player.actionState != 13) {
                switch (World.instance.player.attackKind) {
                    case 0:
                        {
                            World.instance.player.addStat(1, 6);
                            break;
                        }
                    case 1:
                        {
                            World.instance.player.addStat(1, 8);
                            break;
                        }
                    case 2:
                        {
                            World.instance.player.addStat(1, 7);
                            break;
                        }
                    default:
                        break;
                }
            }
            flashing = true;
        }
        // Death is decided from the value addStat(0, -damage) returns, so any hit that leaves it
        // at or below 0 switches to action 14. The effect here is for bosses only, because
        // changeAction(14) spawns it itself for minions.
        if (addStat(0, -damage) <= 0) {
            switch (kind) {
                case 1:
                    changeAction((byte) 14);
                    Effect.spawn(posX, posY + 30, 1, 15, 6, 0, 0, 13);
                    break;
                case 2:
                    changeAction((byte) 14);
                    break;
                default:
                    break;
            }
        }
        if (source != 2) {
            // The number shows the last hit only, not a sum.
            this.shownDamage = damage;
            damageTimer = 5;
        }
    }

    final void prepare() {}

    final boolean canBeHit() {
        switch (kind) {
            case 1:
                if (actionState != 14 && actionState != 22 && actionState != 23 && actionState != 24) {
                    return true;
                }
                return false;
            case 2:
                if (actionState != 14 && actionState != 22 && actionState != 34 && actionState != 35
                        && actionState != 39 && actionState != 33) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Sets the velocities each action starts with, then loads its frames from
     * Util.actionFrames[enemyType]. Cases that end in break outer skip the shared knockback block
     * below.
     */
    final void changeAction(byte action) {
        outer: switch (kind) {
            case 1:
                switch (action) {
                    case 1:
                    case 9:
                        // Type 24 keeps its current speed on actions 1 and 9.
                        if (enemyType != 24) {
                            speedX = toFacing(moveSpeed);
                            speedY = riseSpeed;
                        }
                        break outer;
                    case 2:
                    case 3:
                    case 7:
                    case 8:
                        speedX = toFacing(moveSpeed);
                        speedY = riseSpeed;
                        break outer;
                    case 4:
                    case 18:
                        speedX = 0;
                        speedY = 2;
                        break outer;
                    case 12:
                        vulnerable = true;
                        // Plain break: action 12 (like 22) goes on into the knockback block below,
                        // so it is also pushed away from the player and spawns a hit effect.
                        break;
                    case 13:
                        switch (enemyType) {
                            case 22:
                                // Type 22 moves forward at speed 5 only for bosses other than 0, 4
                                // and 6.
                                if (bossIndex != 4 && bossIndex != 0 && bossIndex != 6) {
                                    speedX = toFacing(5);
                                    break;
                                }
                                speedX = 0;
                                break;
                            case 26:
                                speedX = 0;
                                break;
                            default:
                                speedX = toFacing(3);
                                if (posY > aimY) {
                                    speedY = -1;
                                    break;
                                }
                                speedY = 4;
                                break;
                        }
                        break outer;
                    case 19:
                        speedY = 0;
                        speedX = 0;
                        break outer;
                    case 22:
                        break;
                    case 23:
                        // Moves away from the player at 4 px per tick; gravity in update adds 3
                        // per tick while in action 23.
                        speedX = World.instance.player.posX < posX ? 4 : -4;
                        speedY = 2;
                        break outer;
                    default:
                        speedY = 0;
                        speedX = 0;
                        break outer;
                }
                // Knocked back away from the player
                speedX = World.instance.player.posX < posX ? 3 : -3;
                // snapToFloor also moves nextY onto the floor when it finds one; with no floor the
                // enemy starts upward at -10.
                speedY = snapToFloor() ? 0 : -10;
                switch (World.instance.player.side) {
                    case 0:
                        Effect.spawn(posX - World.instance.player.toFacing(10), posY - 10, 1, 13, 13, 0, 0, 11);
                        break;
                    case 1:
                        Effect.spawn(posX - World.instance.player.toFacing(10), posY - 10, 1, 13, 12, 0, 0, 11);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (action) {
                    case 0:
                        speedX = 0;
                        speedY = 0;
                        break;
                    case 1:
                        speedX = toFacing(walkSpeed);
                        speedY = 0;
                        break;
                    case 3:
                        speedX = 0;
                        speedY = 1;
                        break;
                    case 4:
                        setGravity(3);
                        speedX = toFacing(3);
                        // Minion jump: gravity 3, vertical speed from launchSpeed for height 60,
                        // and 3 px forward per tick.
                        speedY = (short) launchSpeed(gravity(), 60);
                        actionState = 4;
                        break;
                    case 11:
                        // Makes the facing differ from the player's side value, except in world
                        // state 16; onHit does the same.
                        if (World.instance.state != 16 && getAttribute((byte) 0) == World.instance.player.side) {
                            if (getAttribute((byte) 0) == 1) {
                                setAttribute((byte) 0, (byte) 0);
                            } else {
                                setAttribute((byte) 0, (byte) 1);
                            }
                        }
                        speedX = 0;
                        break;
                    case 14:
                        {
                            speedY = 0;
                            speedX = 0;
                            // Minions lose alive at once. Bosses stay alive until their death
                            // animation ends in update().
                            alive = false;
                            Effect.spawn(posX, posY + 30, 1, 15, 6, 0, 0, 13);
                            // Scatter the drops around the body
                            for (int drop = 0; drop < dropCount; drop++) {
                                // Drop n lands n steps from the body, each step random. Example:
                                // drop 2 with steps 15 and 20 lands at (posX - 30, posY + 40).
                                int stepX = Util.randomBetween(10, 20);
                                int stepY = Util.randomBetween(10, 30);
                                byte itemType;
                                // The first four drops (0 to 3) are always type 2; later ones come
                                // from Util.dropTypes.
                                if (drop > 3) {
                                    itemType = Util.dropTypes[Util.random(3)];
                                } else {
                                    itemType = 2;
                                }
                                World.instance.dropItem(posX - drop * stepX, posY + drop * stepY, itemType);
                            }
                            break;
                        }
                    case 34:
                        speedX = World.instance.player.posX < posX ? 3 : -3;
                        speedY = snapToFloor() ? 0 : -10;
                        switch (World.instance.player.side) {
                            case 0:
                                Effect.spawn(posX - World.instance.player.toFacing(10), posY - 10, 1, 13, 13, 0, 0, 12);
                                break;
                            case 1:
                                Effect.spawn(posX - World.instance.player.toFacing(10), posY - 10, 1, 13, 12, 0, 0, 12);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 35:
                        speedX = World.instance.player.posX < posX ? 4 : -4;
                        speedY = 2;
                        break;
                    case 36:
                        switch (enemyType) {
                            case 3:
                            case 5:
                                // Types 3 and 5 charge at walkSpeed + 5; type 20 stands still.
                                speedX = toFacing(walkSpeed + 5);
                                speedY = 0;
                                break;
                            case 20:
                                speedX = 0;
                                speedY = 0;
                                break;
                            default:
                                speedX = toFacing(walkSpeed);
                                speedY = 0;
                                break;
                        }
                        break;
                    case 37:
                        if (enemyType != 20) {
                            // Backs off against its facing; type 20 keeps its speed.
                            speedX = -toFacing(4);
                            speedY = 0;
                        }
                        break;
                    case 38:
                        // Starting action 38 resets the loop count used in update().
                        attackCounter = 0;
                        speedY = 0;
                        speedX = 0;
                        break;
                    case 39:
                        speedX = 0;
                        speedY = 9;
                        break;
                    default:
                        speedY = 0;
                        speedX = 0;
                        break;
                }
                break;
            default:
                break;
        }
        try {
            // A failure loading frames is only printed; the velocities above are already set.
            applyAction(action, Util.actionFrames[enemyType]);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("changeFrame =  ").append(e).append(" enemyType = ")
                    .append(enemyType).append(" action = ").append(action).toString());
        }
    }

    /**
     * Minions go back to action 0 before the first command of the new script; bosses keep their
     * current action.
     */
    private void startScript(int script) {
        switch (kind) {
            case 1:
                scriptStep = -1;
                scriptIndex = (short) script;
                nextCommand();
                return;
            case 2:
                scriptStep = -1;
                scriptIndex = (short) script;
                changeAction((byte) 0);
                nextCommand();
                break;
            default:
                break;
        }
    }

    final void onHit() {
        try {
            switch (kind) {
                case 2:
                    if (World.instance.state != 16 && getAttribute((byte) 0) == World.instance.player.side) {
                        if (getAttribute((byte) 0) == 1) {
                            setAttribute((byte) 0, (byte) 0);
                        } else {
                            setAttribute((byte) 0, (byte) 1);
                        }
                    }
                    // A hit switches an idle minion (script 3) into script 1.
                    if (scriptIndex == 3) {
                        startScript(1);
                    }
                    break;
                default:
                    break;
            }
            switch (World.instance.player.attackKind) {
                case 0:
                    Effect.spawn(posX, posY + 30, 1, 17, 0, 0, World.instance.player.side, 12);
                    break;
                case 1:
                    Effect.spawn(posX, posY, 1, 18, 0, 0, World.instance.player.side, 12);
                    break;
                case 2:
                    Effect.spawn(posX, posY, 1, 19, 0, 0, World.instance.player.side, 12);
                    break;
                default:
                    break;
            }
            // Damage comes from the partner's damageOf for the player's attack kind, and source 1
            // marks it as melee.
            takeDamage(World.instance.partner.damageOf((int) World.instance.player.attackKind), 1);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("attack err-r ").append(e).append(" bug = ").append(0)
                    .toString());
        }
    }

    /**
     * Checks the tile under corner 6 and the one above it. On the first floor tile it sets nextY
     * to (row + 1) * 16 plus the frame's y offset; row 17 gives 288 plus the offset. Returns false
     * with nextY untouched when neither tile is floor.
     */
    private boolean snapToFloor() {
        int[] tile;
        int top = (tile = cornerTile(6))[1] - 1;
        int bottom = tile[1];
        int column = tile[0];
        for (int row = top; row <= bottom; row++) {
            if (Character.isFloor(World.instance.tileAt(column, row), speedY)) {
                nextY = (row + 1 << 4) + GameData.frameOffsets[picture][(actionState << 1) + 1];
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether the current command has finished. As a side effect it may snap the position,
     * change the action or advance the script.
     */
    final boolean isCommandDone() {
        switch (kind) {
            case 1:
                switch (command[0]) {
                    case 1:
                    case 9:
                        // On level 60 command 1/9 ends on arrival for every type; elsewhere types
                        // 22 to 25 are not ended here. Facing 1 arrives once posX reaches
                        // targetPos going up, facing 0 going down, and posX is snapped to the
                        // target.
                        if (GameCanvas.levelId == 60 && (getAttribute((byte) 0) == 1 && posX >= targetPos
                                || getAttribute((byte) 0) == 0 && posX <= targetPos)) {
                            posX = targetPos;
                            changeAction((byte) 0);
                            return true;
                        }
                        if (enemyType != 22 && enemyType != 23 && enemyType != 24 && enemyType != 25
                                && (getAttribute((byte) 0) == 1 && posX >= targetPos
                                        || getAttribute((byte) 0) == 0 && posX <= targetPos)) {
                            posX = targetPos;
                            changeAction((byte) 0);
                            return true;
                        }
                        break;
                    case 2:
                        if (getAttribute((byte) 0) == 1 && posX >= targetPos
                                || getAttribute((byte) 0) == 0 && posX <= targetPos) {
                            posX = targetPos;
                            changeAction((byte) 0);
                            return true;
                        }
                        break;
                    case 3:
                        // Command 3 ends once posY is at or above targetPos, then switches to
                        // action 5.
                        if (posY <= targetPos) {
                            changeAction((byte) 5);
                            return true;
                        }
                        break;
                    case 4:
                    case 18:
                        // Checked only while descending. A floor tile under corner 5 or in the row
                        // above it ends the fall, and so do grounded or a platform.
                        if (speedY >= 0) {
                            int[] tile;
                            int top = (tile = cornerTile(5))[1] - 1;
                            int bottom = tile[1];
                            int column = tile[0];
                            for (int row = top; row <= bottom; row++) {
                                if (Character.isFloor(World.instance.tileAt(column, row), speedY) || grounded
                                        || onPlatform()) {
                                    return true;
                                }
                            }
                        }
                        break;
                    case 5:
                    case 100:
                    case 104:
                    case 105:
                        if (counter > counterLimit) {
                            return true;
                        }
                        break;
                    case 7:
                    case 19:
                        // 7 and 19 never report done here. A command 7 jump moves on from
                        // moveVertical on landing, for types 22 and 25.
                        return false;
                    case 8:
                        switch (enemyType) {
                            case 22:
                                if (posY <= targetPos) {
                                    speedY = 0;
                                }
                                if (speedY == 0 && posY <= targetPos) {
                                    nextCommand();
                                }
                                break;
                            case 23:
                                if (posY <= targetPos) {
                                    speedY = 0;
                                }
                                if (speedY == 0 && posY <= targetPos) {
                                    // Type 23 paces between x 85 and 340 toward the partner and
                                    // moves on once within 20 px of it.
                                    if (posX <= 85) {
                                        speedX = 8;
                                    } else if (posX >= 340) {
                                        speedX = -8;
                                    } else {
                                        speedX = posX - World.instance.partner.posX >= 0 ? -8 : 8;
                                        if (Math.abs(posX - World.instance.partner.posX) <= 20) {
                                            nextCommand();
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 10:
                    case 11:
                        break;
                    case 50:
                    case 51:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                        // Commands 50 to 56 are ended by think(), never here.
                        return false;
                    case 109:
                        if (World.instance.isScrollDone() && counter > counterLimit) {
                            return true;
                        }
                        break;
                    case 110:
                        if (World.instance.isEventDone()) {
                            waitEvent = -1;
                            return true;
                        }
                        break;
                    default:
                        if (frameCounter >= frameSequence.length - 1) {
                            return true;
                        }
                        break;
                }
                // An idle boss whose command names another action starts that action again.
                // Commands 100, 101 and 110 are excluded because they wait or set facing rather
                // than name an action.
                if (actionState == 0 && actionState != command[0] && command[0] != 100 && command[0] != 101
                        && command[0] != 110) {
                    changeAction((byte) command[0]);
                }
                break;
            case 2:
                // While in action 38 a minion's commands never finish; the loop ends from
                // update().
                if (actionState != 38) {
                    switch (command[0]) {
                        case 1:
                            {
                                short goal = command[1];
                                if (posX == goal) {
                                    changeAction((byte) 0);
                                    return true;
                                }
                                // Turns toward the goal using the x from before this tick's move.
                                if (lastX <= goal && getAttribute((byte) 0) == 0) {
                                    setAttribute((byte) 0, (byte) 1);
                                } else if (lastX >= goal && getAttribute((byte) 0) == 1) {
                                    setAttribute((byte) 0, (byte) 0);
                                }
                                speedX = toFacing(speedX);
                                if (actionState == 0) {
                                    changeAction((byte) 1);
                                }
                                // Passed the goal during this step
                                if ((lastX - goal) * (posX - goal) < 0) {
                                    posX = command[1];
                                    changeAction((byte) 0);
                                    return true;
                                }
                                break;
                            }
                        case 39:
                            // Waits for moveVertical to report the landing.
                            if (landed) {
                                return true;
                            }
                            return false;
                        case 100:
                            if (counter > counterLimit) {
                                return true;
                            }
                            break;
                        case 111:
                            // {111, 0} clears scriptReady in nextCommand, so the command holds
                            // until scriptReady is true again.
                            if (scriptReady) {
                                return true;
                            }
                            break;
                        default:
                            if (frameCounter >= frameSequence.length - 1) {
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
        return enemyTable[enemyType][column];
    }

    public final byte getEnemyType() {
        return enemyType;
    }

    private Image imageFor(int index) {
        // Boss 2 in action 11 draws image 10 in place of image 33.
        if (bossIndex == 2) {
            if (actionState == 11) {
                if (index == 33) {
                    return World.instance.enemyImages[10];
                }
                return World.instance.enemyImages[index];
            }
            return World.instance.enemyImages[index];
        }
        return World.instance.enemyImages[index];
    }

    /**
     * Returns -1 when levelId is not in the list.
     */
    private static int stageIndex() {
        for (int i = 0; i < GameCanvas.stageLevels.length; i++) {
            if (GameCanvas.stageLevels[i] == GameCanvas.levelId) {
                return i;
            }
        }
        return -1;
    }

    private static int bossLevelIndex() {
        for (int i = 0; i < GameCanvas.bossLevels.length; i++) {
            if (GameCanvas.bossLevels[i] == GameCanvas.levelId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null while the player is in actions 26 to 28, which include the ids the grab combos
     * pass to startCombo, so no new attack starts during a combo.
     */
    final int[] attackBox() {
        if (World.instance.player.actionState != 27 && World.instance.player.actionState != 26
                && World.instance.player.actionState != 28) {
            int[] box = new int[4];
            if (attackBoxes[demoType] != null) {
                box[0] = posX + attackBoxes[demoType][0];
                box[1] = posY + attackBoxes[demoType][1];
                box[2] = attackBoxes[demoType][2];
                box[3] = attackBoxes[demoType][3];
                if (getAttribute((byte) 0) == 0) {
                    box[0] = posX - attackBoxes[demoType][0] - box[2];
                }
                return box;
            }
            return null;
        }
        return null;
    }

    /**
     * Fills a pooled slot as a minion from a spawn table row: row[0] picks the placement, row[2]
     * to row[4] feed loadData, and row[6] and row[7] give the x range.
     */
    final void initMinion(short[][] table, int index) {
        short[] row;
        // Placement 1 is just left of the camera, 5 px further per index. Placement 2 is right of
        // cameraX + 320, 10 px further per index (cameraX 100, index 2 gives 445). Placement 3
        // uses row[1] as x at the camera's top. Any other value is itself the x, with row[1] as y.
        switch ((row = table[index])[0]) {
            case 1:
                posX = World.instance.cameraX - 5 - index * 5;
                posY = row[1];
                break;
            case 2:
                posX = World.instance.cameraX + 320 + 5 + index * 10;
                posY = row[1];
                break;
            case 3:
                posX = row[1];
                posY = World.instance.cameraY;
                break;
            default:
                posX = row[0];
                posY = row[1];
                break;
        }
        this.customScript = defaultScript;
        scriptIndex = 5;
        minX = row[6];
        maxX = row[7];
        loadData(row);
        spawnMode = 2;
        kind = 2;
        scriptStep = -1;
        shownDamage = 0;
        landed = false;
        nextCommand();
        // Runs after the first command, so whatever action that command started is replaced by
        // action 0.
        changeAction((byte) 0);
    }

    /**
     * Places an entering enemy the same way as initMinion and spawns the entry effect for scenes
     * 17 to 19; nothing else is set.
     */
    final void playEntrance(short[][] table, int index) {
        short[] row;
        switch ((row = table[index])[0]) {
            case 1:
                posX = World.instance.cameraX - 5 - index * 5;
                posY = row[1];
                break;
            case 2:
                posX = World.instance.cameraX + 320 + 5 + index * 10;
                posY = row[1];
                break;
            case 3:
                posX = row[1];
                posY = World.instance.cameraY;
                break;
            default:
                posX = row[0];
                posY = row[1];
                break;
        }
        switch (GameCanvas.sceneId) {
            case 17:
                World.instance.triggerEffect(1, 1, Util.effectTracks[1].length - 1, Util.effectLengths[1].length - 1);
                Effect.spawn(posX, posY + 32, 1, 13, 0, 0, 0, 17);
                return;
            case 18:
                Effect.spawn(posX, posY + 20, 1, 13, 1, 0, 0, 18);
                return;
            case 19:
                Effect.spawn(posX, posY + 20, 1, 13, 2, 0, 0, 19);
                break;
            default:
                break;
        }
    }

    private void moveHorizontal() {
        switch (kind) {
            case 1:
            case 2:
                // Wall checks run only while moving and when collide(0) returns false.
                if (speedX != 0 && !collide(0)) {
                    checkCollision(0);
                }
                break;
            default:
                break;
        }
    }

    private void checkCollision(int axis) {
        switch (kind) {
            case 1:
                if (axis == 0) {
                    // Scans the tile column at the leading edge (corners 2-3 facing 1, 0-1 facing
                    // 0) and pulls nextX back to the tile edge. Example facing 1, column 20,
                    // offset 12: nextX = 320 - 12 + 1 = 309.
                    int offset = GameData.frameOffsets[boxSet][actionState << 1]
                            + GameData.frameExtents[boxSet][actionState << 1];
                    int[] start;
                    int[] end;
                    if (getAttribute((byte) 0) == 1) {
                        start = cornerTile(2);
                        end = cornerTile(3);
                    } else {
                        start = cornerTile(0);
                        end = cornerTile(1);
                    }
                    for (int row = start[1] + 1; row <= end[1]; row++) {
                        if (Character.isWall(World.instance.tileAt(start[0], row), this)) {
                            if (getAttribute((byte) 0) == 1) {
                                nextX = (start[0] << 4) - offset + 1;
                            } else {
                                nextX = (start[0] << 4) + 16 + offset - 2;
                            }
                        }
                    }
                    return;
                }
                if (axis == 1) {
                    switch (actionState) {
                        case 0:
                            // An idle boss with nothing beneath starts falling in action 4, except
                            // type 22.
                            if (!collide(1) && !grounded && !onPlatform()) {
                                switch (enemyType) {
                                    case 22:
                                        return;
                                    default:
                                        changeAction((byte) 4);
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
                    int offset = GameData.frameOffsets[boxSet][actionState << 1]
                            + GameData.frameExtents[boxSet][actionState << 1];
                    int[] start;
                    int[] end;
                    if (getAttribute((byte) 0) == 1) {
                        start = cornerTile(2);
                        end = cornerTile(3);
                    } else {
                        start = cornerTile(0);
                        end = cornerTile(1);
                    }
                    for (int row = start[1] + 1; row <= end[1]; row++) {
                        if (Character.isWall(World.instance.tileAt(start[0], row), this)) {
                            if (getAttribute((byte) 0) == 1) {
                                nextX = (start[0] << 4) - offset + 1;
                            } else {
                                nextX = (start[0] << 4) + 16 + offset - 2;
                            }
                        }
                    }
                    return;
                }
                if (axis == 1) {
                    switch (actionState) {
                        case 0:
                        case 1:
                        case 11:
                        case 30:
                        case 36:
                            // Minions without support fall in action 3, except types 2 to 6, 20
                            // and 21.
                            if (!collide(1) && !grounded && !onPlatform()) {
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
                                        if (!collide(1) && !grounded && !onPlatform()) {
                                            changeAction((byte) 3);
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
                if (speedY < 0) {
                    collide(1);
                    return;
                }
                if (speedY > 0) {
                    if (collide(1)) {
                        switch (actionState) {
                            case 4:
                            case 7:
                                if (bossIndex == 0) {
                                    World.instance.triggerEffect(-1, 1, -1, 5);
                                }
                                if (actionState == 7) {
                                    World.instance.triggerEffect(-1, 1, -1, 5);
                                }
                                // Type 25 in bounce mode 0 bounces off, sideways by side, when
                                // landing within 20 px of y 288. The second such bounce
                                // (bounceCount above 1) ends the command; other bounce modes end
                                // it on the first landing.
                                if (enemyType == 25) {
                                    switch (bounceMode) {
                                        case 0:
                                            if (Math.abs(288 - posY) < 20) {
                                                if (side == 0) {
                                                    speedX = -4;
                                                    speedY = -2;
                                                    bounceCount++;
                                                } else {
                                                    speedX = 4;
                                                    speedY = -2;
                                                    bounceCount++;
                                                }
                                            }
                                            if (bounceCount > 1) {
                                                break;
                                            }
                                            break outer;
                                        default:
                                            break;
                                    }
                                    nextCommand();
                                    break outer;
                                }
                                if (enemyType == 22) {
                                    nextCommand();
                                    break outer;
                                }
                                break;
                            case 23:
                                changeAction((byte) 24);
                                speedY = 0;
                                break outer;
                            default:
                                // Any other boss landing goes back to action 0.
                                changeAction((byte) 0);
                                break;
                        }
                    }
                    return;
                }
                // With speedY 0, checkCollision(1) looks for a missing floor instead.
                checkCollision(1);
                return;
            case 2:
                if (speedY < 0) {
                    collide(1);
                }
                if (speedY > 0) {
                    if (collide(1)) {
                        switch (actionState) {
                            case 3:
                                changeAction((byte) 0);
                                speedY = 0;
                                break;
                            case 4:
                                nextCommand();
                                break;
                            case 35:
                                if (enemyType == 2 || enemyType == 3 || enemyType == 4) {
                                    World.instance.triggerEffect(-1, 1, -1, 5);
                                }
                                // Landing from knockback: types 2 to 4 trigger an effect, the
                                // minion goes to action 22, and attackDone is set.
                                changeAction((byte) 22);
                                attackDone = true;
                                speedY = 0;
                                break outer;
                            case 39:
                                landed = true;
                                speedY = 0;
                                break;
                            default:
                                break outer;
                        }
                    } else if (actionState != 3 && actionState != 34 && actionState != 35 && actionState != 4) {
                        changeAction((byte) 3);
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
                scriptStep++;
                // At the end of a boss script, the listed levels chain into nextScript and level
                // 60 leaves to state 15. On any other level scriptStep stays at -1 and the old
                // command stays loaded, so the next call restarts this script at step 0.
                if (scriptStep >= GameData.bossScripts[scriptIndex].length) {
                    scriptStep = -1;
                    switch (GameCanvas.levelId) {
                        case 10:
                        case 17:
                        case 24:
                        case 41:
                        case 49:
                        case 59:
                            startScript((int) nextScript);
                            break;
                        case 60:
                            // Level 60 resets levelId and Menu.selection before changing state.
                            GameCanvas.levelId = 0;
                            Menu.selection = -1;
                            World.instance.changeState((byte) 0, (byte) 15);
                            break outer;
                        default:
                            break;
                    }
                    return;
                }
                command = GameData.bossScripts[scriptIndex][scriptStep];
                if (command[0] >= 0) {
                    switch (command[0]) {
                        // Commands 50 to 56 set a counter window that think() works through; 51
                        // only turns toward the player.
                        case 50:
                            counter = 1;
                            counterLimit = 100;
                            break;
                        case 51:
                            break;
                        case 53:
                            counter = 1;
                            counterLimit = 60;
                            break;
                        case 54:
                            counter = 1;
                            counterLimit = 60;
                            break;
                        case 55:
                        case 56:
                            counter = 1;
                            counterLimit = 30;
                            break;
                        case 100:
                            counter = 1;
                            counterLimit = command[1];
                            break;
                        case 101:
                            setAttribute((byte) 0, (byte) command[1]);
                            break;
                        case 104:
                            // Command 104 resets Util.tick and sets GameCanvas.scripted, then
                            // waits command[1] counts.
                            Util.tick = 0;
                            counter = 1;
                            counterLimit = command[1];
                            GameCanvas.scripted = true;
                            break;
                        case 105:
                            switch (scriptIndex) {
                                case 1:
                                    // In script 1, command 105 replaces the actor list with a new
                                    // wave and points the camera at actors[0], so spawnWave must
                                    // leave at least one actor.
                                    World.instance.partner.moveTo(0, 250, 512, 1, 6);
                                    World.instance.actors = null;
                                    World.instance.spawnWave(3, 3);
                                    Effect.spawn(World.instance.actors[0].posX + 8, World.instance.actors[0].posY + 35,
                                            1, 12, 7, 0, 0, 14);
                                    World.instance.cameraTarget = World.instance.actors[0];
                                    GameCanvas.scripted = false;
                                    break;
                                default:
                                    break;
                            }
                            counter = 1;
                            counterLimit = command[1];
                            break;
                        case 109:
                            counter = 1;
                            counterLimit = command[1];
                            World.instance.triggerEffect(-1, 0, -1, 7);
                            break;
                        case 110:
                            waitEvent = command[1];
                            break;
                        default:
                            switch (command[0]) {
                                case 1:
                                case 2:
                                case 3:
                                case 8:
                                case 9:
                                    // Move commands are {id, target, moveSpeed, riseSpeed};
                                    // isCommandDone compares the target with posX for 1, 2 and 9
                                    // and with posY for 3 and 8.
                                    targetPos = command[1];
                                    moveSpeed = command[2];
                                    riseSpeed = command[3];
                                    faceToward(targetPos);
                                    break;
                                case 5:
                                    counter = 1;
                                    counterLimit = command[1];
                                    break;
                                case 7:
                                    {
                                        // Command 7 jump is {7, moveSpeed, height, fallAccel,
                                        // bounceMode}; riseSpeed comes from launchSpeed for that
                                        // height under fallAccel.
                                        moveSpeed = command[1];
                                        short height = command[2];
                                        fallAccel = command[3];
                                        setGravity(fallAccel);
                                        riseSpeed = (short) launchSpeed(gravity(), height);
                                        speedY = riseSpeed;
                                        bounceMode = command[4];
                                        break;
                                    }
                                default:
                                    break;
                            }
                            // Every other non-negative command id doubles as the action to start.
                            changeAction((byte) command[0]);
                            break outer;
                    }
                } else {
                    // Negative commands open a dialog
                    int dialog = Math.abs(command[0]) - 1;
                    // Example: {-3, 2} opens dialog 2 with speaker 2.
                    World.instance.speaker = (byte) command[1];
                    World.instance.setState((byte) 5);
                    World.instance.startDialog(dialog);
                }
                return;
            case 2:
                {
                    scriptStep++;
                    int debug = 0;
                    try {
                        debug = 100;
                        // Script 3 is read from customScript and every other index from
                        // GameData.demoScripts for this demoType. The end test uses the same
                        // source as the fetch below, because the two have separate lengths.
                        if (scriptIndex != 3 && scriptStep >= GameData.demoScripts[demoType][scriptIndex].length
                                || scriptIndex == 3 && scriptStep >= this.customScript.length) {
                            debug = 2;
                            // End-of-script moves for minions: script 0 goes to 3, 3 goes back to
                            // 0, 4 goes to 5 and 6 goes to 3. Script 2 returns to the saved
                            // script, and any other script (1, 5) restarts from its first command.
                            switch (scriptIndex) {
                                case 0:
                                    startScript(3);
                                    break;
                                case 2:
                                    attackDone = true;
                                    scriptIndex = (byte) savedScript;
                                    // Stepping back one lets the nextCommand call below increment
                                    // straight back to savedStep, so the command the attack
                                    // interrupted is loaded again rather than skipped. Example:
                                    // saved at step 4, scriptStep becomes 3 and the reload lands
                                    // on step 4.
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
                                    scriptStep = -1;
                                    debug = 4;
                                    nextCommand();
                                    break outer;
                            }
                        } else {
                            try {
                                debug = 10;
                                command = scriptIndex == 3 ? this.customScript[scriptStep]
                                        : GameData.demoScripts[demoType][scriptIndex][scriptStep];
                                switch (command[0]) {
                                    // Command 39 starts action 39 and a timer at the same time.
                                    case 39:
                                        counter = 1;
                                        counterLimit = command[1];
                                        changeAction((byte) command[0]);
                                        break;
                                    case 100:
                                        counter = 1;
                                        counterLimit = command[1];
                                        break;
                                    case 101:
                                        setAttribute((byte) 0, (byte) command[1]);
                                        break;
                                    case 111:
                                        scriptReady = command[1] != 0;
                                        break;
                                    default:
                                        {
                                            debug = 11;
                                            if (command[0] >= 0) {
                                                changeAction((byte) command[0]);
                                                break;
                                            }
                                            // Minion dialogs set no speaker.
                                            int dialog = Math.abs(command[0]) - 1;
                                            World.instance.setState((byte) 5);
                                            World.instance.startDialog(dialog);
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
                                .append(scriptIndex).append(" demoType = ").append(demoType).append("  bug = ")
                                .append(debug).append(" ap = ").append(scriptStep).toString());
                        break;
                    }
                }
            default:
                break;
        }
    }

    public final void paint(Graphics graphics) {
        drawBody(graphics);
        // The damage number is hidden in world state 16.
        if (World.instance.state != 16) {
            if (shownDamage != 0) {
                Util.drawNumber(graphics, World.instance.hudImages[9], posX - World.instance.cameraX,
                        posY - World.instance.cameraY - 70 + (damageTimer << 2),
                        Util.imageWidth(World.instance.hudImages[9]) / 10, Util.imageHeight(World.instance.hudImages[9]),
                        shownDamage, 17);
            }
        }
    }

    /**
     * Pushes nextX out of a wall on the side the enemy moves toward and reports whether it did;
     * idle enemies stop 7 px short. Example: moving right into column 20 with offset 12 while idle
     * gives nextX = 320 - 12 - 7 = 301.
     */
    final boolean hitWall() {
        int offset = GameData.frameOffsets[boxSet][actionState << 1] + GameData.frameExtents[boxSet][actionState << 1];
        int top = cornerTile(2)[1];
        int bottom = cornerTile(3)[1];
        int column = cornerTile(2)[0];
        int inset = 0;
        if (speedX > 0) {
            for (int row = top; row <= bottom; row++) {
                if (Character.isWall(World.instance.tileAt(column, row), this)) {
                    if (actionState == 0) {
                        inset = 7;
                    }
                    nextX = (column << 4) - offset - inset;
                    return true;
                }
            }
        }
        if (speedX < 0) {
            int leftTop = cornerTile(0)[1];
            int leftBottom = cornerTile(1)[1];
            int leftColumn = cornerTile(0)[0];
            for (int row = leftTop; row <= leftBottom; row++) {
                int tile = World.instance.tileAt(leftColumn, row);
                if (actionState == 0) {
                    inset = 7;
                }
                if (Character.isWall(tile, this)) {
                    nextX = (leftColumn + 1 << 4) + offset + inset;
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * A tie (posX == x) faces 1.
     */
    private void faceToward(int x) {
        if (posX <= x) {
            setAttribute((byte) 0, (byte) 1);
            return;
        }
        setAttribute((byte) 0, (byte) 0);
    }

    /**
     * Row layout shared by bossData, minionData and spawn rows: [2] hit points (value and max),
     * [3] demoType, [4] enemyType. Stats are created anew on each call, so a reused slot does not
     * keep old values.
     */
    private void loadData(short[] data) {
        for (int i = 0; i < stats.length; i++) {
            stats[i] = new Stat();
        }
        aimY = posY;
        stats[0].value = data[2];
        stats[0].max = data[2];
        demoType = (byte) data[3];
        enemyType = (byte) data[4];
        stats[3].value = enemyStat(0);
        stats[4].value = enemyStat(1);
        picture = enemyStat(2);
        attackLimit = (byte) enemyStat(3);
        boxSet = (byte) enemyStat(4);
        walkSpeed = (byte) enemyStat(5);
        dropCount = (byte) enemyStat(6);
        // Character.suspended is shared by all characters; loading any enemy clears it.
        Character.suspended = false;
        alive = true;
        // guard starts at 3 and is set back to 3 when hitCooldown runs out.
        guard = 3;
    }

    final void drawBody(Graphics graphics) {
        try {
            short[] parts;
            // Pictures above 10 come from largeFrames.
            if (picture > 10) {
                parts = GameData.largeFrames[picture][currentFrame];
            } else {
                parts = GameData.frames[picture][currentFrame];
            }
            int camX = World.instance.cameraX;
            int camY = World.instance.cameraY;
            for (int part = 0; part < parts.length / 4; part++) {
                int base = part << 2;
                // Each part is {image, clip, dx, dy}: the signs feed World.transformFor and the
                // absolute values index. Clip numbers are 1-based groups of four, so parts[1] = -3
                // gives clipBase 8, i.e. clipRects[picture][8..11].
                int clipBase = Math.abs(parts[base + 1]) - 1 << 2;
                for (int c = 0; c < 4; c++) {
                    clip[c] = GameData.clipRects[picture][clipBase + c];
                }
                // Facing 0 mirrors around posX: the part's right edge sits at posX - dx.
                drawX = getAttribute((byte) 0) == 1 ? posX + parts[base + 2] - camX
                        : posX - parts[base + 2] - clip[2] - camX;
                drawY = posY + parts[base + 3] - camY;
                byte transform = World.transformFor(parts[base], parts[base + 1]);
                imageIndex = Math.abs(parts[base]);
                Image image;
                if (flashing) {
                    // Hurt frames use the tinted copy of the image
                    int abs = Math.abs(parts[base]);
                    // The hit tint uses the image 33 slots later, except for the listed ids, which
                    // draw normally.
                    image = abs != 16 && abs != 18 && abs != 34 && abs != 33 && abs != 35 && abs != 36
                            ? World.instance.enemyImages[abs + 33]
                            : imageFor(abs);
                } else {
                    image = imageFor(Math.abs(parts[base]));
                }
                if (getAttribute((byte) 0) == 1) {
                    Util.drawClip(graphics, clip, drawX, drawY, transform, image);
                } else {
                    Util.drawClipFlipped(graphics, clip, drawX, drawY, transform, image);
                }
            }
            // Cleared after one draw, so each hit tints a single frame.
            flashing = false;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("super pain error = ").append(e).append("pic =  ")
                    .append(picture).append("imageIndex=  ").append(imageIndex).toString());
        }
    }

    private void think() {
        int debug = 0;
        try {
            if (kind == 2) {
                // Minions skip thinking in actions 34, 35, 22, 11, 3 and 14, and while
                // holdThinking is set. Bosses skip in 14, 17 and 22 to 24.
                if (actionState == 34 || actionState == 35 || actionState == 22 || actionState == 11
                        || actionState == 3 || actionState == 14) {
                    return;
                }
                if (holdThinking) {
                    return;
                }
            } else if (kind == 1 && (actionState == 17 || actionState == 14 || actionState == 22 || actionState == 23
                    || actionState == 24 || actionState == 14)) {
                return;
            }
            debug = 1;
            updateState();
            // updateState() still runs in world states 16 and 19; only the script logic below is
            // skipped.
            if (World.instance.state == 16 || World.instance.state == 19) {
                return;
            }
            debug = 2;
            outer: switch (kind) {
                case 1:
                    switch (command[0]) {
                        case 50:
                            if (counter == 2) {
                                // Command 50 sets up once, when counter equals 2 (nextCommand
                                // starts it at 1). It picks wind-up 10, later launched as action
                                // 1, or wind-up 11, later launched as action 9, and rushChoice
                                // keeps the pick for the launch below.
                                switch (rushChoice = (byte) Util.random(2)) {
                                    case 0:
                                        changeAction((byte) 10);
                                        break outer;
                                    case 1:
                                        changeAction((byte) 11);
                                        return;
                                    default:
                                        return;
                                }
                            }
                            if (counter == chargeTime + 1) {
                                speedX = toFacing(10);
                                switch (rushChoice) {
                                    case 0:
                                        changeAction((byte) 1);
                                        break outer;
                                    case 1:
                                        changeAction((byte) 9);
                                        return;
                                    default:
                                        return;
                                }
                            }
                            // Action 9 places the same trail as effects instead of bullets.
                            if (actionState == 9) {
                                if (frameCounter == 4) {
                                    Effect.spawn(posX - toFacing(60), posY, 1, 20, 0, 0, 0, 24);
                                }
                                if (frameCounter == 10) {
                                    Effect.spawn(posX - toFacing(40), posY, 1, 20, 0, 0, 0, 24);
                                }
                                if (frameCounter == 16) {
                                    Effect.spawn(posX - toFacing(20), posY, 1, 20, 0, 0, 0, 24);
                                }
                                if (frameCounter == 22) {
                                    Effect.spawn(posX - toFacing(0), posY, 1, 20, 0, 0, 0, 24);
                                }
                                if (frameCounter == 25) {
                                    int shift = side == 1 ? -30 : 30;
                                    Effect.spawn(posX - shift, posY, 1, 20, 0, 0, 0, 24);
                                }
                            } else if (actionState == 1) {
                                // Action 1 drops bullets from the top of the view (cameraY) at
                                // ticks 4, 10, 16, 22 and 25, offset behind the boss by 60, 40, 20
                                // and 0 px. The tick-4 bullet is fired only for side 0.
                                if (frameCounter == 4 && side == 0) {
                                    Bullet.spawn(30, 18, 34, posX - toFacing(60), World.instance.cameraY, 1, 14,
                                            World.instance.bullets, 3);
                                }
                                if (frameCounter == 10) {
                                    Bullet.spawn(30, 18, 34, posX - toFacing(40), World.instance.cameraY, 1, 14,
                                            World.instance.bullets, 3);
                                }
                                if (frameCounter == 16) {
                                    Bullet.spawn(30, 18, 34, posX - toFacing(20), World.instance.cameraY, 1, 14,
                                            World.instance.bullets, 3);
                                }
                                if (frameCounter == 22) {
                                    Bullet.spawn(30, 18, 34, posX - toFacing(0), World.instance.cameraY, 1, 14,
                                            World.instance.bullets, 3);
                                }
                                if (frameCounter == 25) {
                                    int shift = side == 1 ? -20 : 20;
                                    Bullet.spawn(30, 18, 34, posX - shift, World.instance.cameraY, 1, 14,
                                            World.instance.bullets, 3);
                                }
                            }
                            // After the launch, the charge ends at the edge: x is clamped to 45
                            // for side 0 or to 299 for side 1, and the script moves on.
                            if (chargeTime != -1 && counter > chargeTime + 1) {
                                if (posX < 45 && side == 0) {
                                    posX = 45;
                                    nextCommand();
                                }
                                if (posX >= 299 && side == 1) {
                                    posX = 299;
                                    nextCommand();
                                    return;
                                }
                            }
                            return;
                        case 51:
                            faceToward(World.instance.player.posX);
                            nextCommand();
                            return;
                        case 53:
                            switch (counter) {
                                case 2:
                                    // Command 53 attacks with action 15 only when posX is above
                                    // 125; otherwise it ends at once.
                                    if (posX > 125) {
                                        changeAction((byte) 15);
                                        return;
                                    }
                                    nextCommand();
                                    return;
                                default:
                                    if (counter > counterLimit) {
                                        nextCommand();
                                        return;
                                    }
                                    break outer;
                            }
                        case 54:
                            switch (counter) {
                                case 2:
                                    changeAction((byte) 16);
                                    return;
                                default:
                                    if (counter > counterLimit) {
                                        nextCommand();
                                        return;
                                    }
                                    break outer;
                            }
                        case 55:
                            switch (counter) {
                                case 2:
                                    // Command 55 aims at where the player stood at counter 2 and
                                    // starts action 13. For types other than 22 and 26,
                                    // changeAction(13) climbs at -1 when the boss is below aimY
                                    // and sinks at 4 otherwise. The command ends within 25 px of
                                    // aimY.
                                    aimX = World.instance.player.posX;
                                    aimY = World.instance.player.posY;
                                    faceToward(aimX);
                                    changeAction((byte) 13);
                                    return;
                                default:
                                    if (Math.abs(posY - aimY) <= 25) {
                                        nextCommand();
                                        return;
                                    }
                                    break outer;
                            }
                        case 56:
                            switch (counter) {
                                case 2:
                                    // The player's position is sampled once, at counter 2;
                                    // targetPos and aimY both take its y.
                                    targetPos = (short) (aimY = World.instance.player.posY);
                                    aimX = World.instance.player.posX;
                                    break;
                                default:
                                    // Order of choices: more than 25 px off the aim height, dash
                                    // with action 2 at speed 5, forced right below x 60 and left
                                    // above x 400. Otherwise, more than 180 px away, dash toward
                                    // the player. Otherwise choose once per command: under 60 px a
                                    // rush (action 1) at speed 5, and 60 to 179 px action 15.
                                    // planned stops the choice repeating until counter passes
                                    // counterLimit.
                                    if (Math.abs(posY - aimY) > 25 && !dashing) {
                                        if (posX < 60) {
                                            speedX = 5;
                                        } else if (posX > 400) {
                                            speedX = -5;
                                        } else {
                                            speedX = toFacing(5);
                                            speedY = 0;
                                        }
                                        changeAction((byte) 2);
                                        dashing = true;
                                        break;
                                    }
                                    if (Math.abs(posX - aimX) > 180 && !dashing) {
                                        faceToward(World.instance.player.posX);
                                        speedX = toFacing(5);
                                        changeAction((byte) 2);
                                        dashing = true;
                                        break;
                                    }
                                    if (!planned) {
                                        dashing = false;
                                        changeAction((byte) 0);
                                        speedX = 0;
                                        if (Math.abs(posX - aimX) < 60) {
                                            faceToward(World.instance.player.posX);
                                            moveSpeed = 5;
                                            speedX = toFacing(5);
                                            changeAction((byte) 1);
                                        } else if (Math.abs(posX - aimX) < 180) {
                                            faceToward(World.instance.player.posX);
                                            changeAction((byte) 15);
                                        }
                                        planned = true;
                                    }
                                    break;
                            }
                            if (counter > counterLimit) {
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
                        switch (scriptIndex) {
                            case 1:
                            case 3:
                                if (scriptIndex == 1) {
                                    faceToward(World.instance.player.posX);
                                    // Beyond 100 px the chase ends: constructor-made minions
                                    // (spawnMode 1) go back to script 3, and minions filled by
                                    // initMinion (spawnMode 2) go to script 5.
                                    if (Math.abs(posX - World.instance.player.posX) >= 100) {
                                        if (spawnMode == 1) {
                                            startScript(3);
                                        } else {
                                            System.out.println(" find_way_demo to Free_demo ");
                                            startScript(5);
                                        }
                                    }
                                }
                                // For minions, aimY is the spawn height copied in loadData; a
                                // minion that ends up lower than it switches to script 5.
                                if (posY > aimY) {
                                    startScript(5);
                                }
                                // After an attack, standing within 10 px of the player sends the
                                // minion to script 6 (spawnMode 1) or to script 5.
                                if (attackDone && Math.abs(World.instance.player.posX - posX) <= 10) {
                                    if (spawnMode == 1) {
                                        startScript(6);
                                    } else {
                                        startScript(5);
                                    }
                                }
                                if (attackBox() != null) {
                                    debug = 4;
                                    if (World.overlaps(attackBox(), World.instance.player.bounds(true))
                                            && World.instance.player.vulnerable) {
                                        faceToward(World.instance.player.posX);
                                        attackDone = false;
                                        // The current script and step are saved so the end of
                                        // script 2 can resume there.
                                        savedScript = scriptIndex;
                                        savedStep = scriptStep;
                                        startScript(2);
                                    }
                                    break;
                                }
                                return;
                            case 2:
                                switch (enemyType) {
                                    case 0:
                                    case 18:
                                        // Types 0 and 18, when constructor-made, leave the attack
                                        // for script 6 once within 50 px of the player.
                                        if (Math.abs(World.instance.player.posX - posX) <= 50 && spawnMode == 1) {
                                            startScript(6);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                if (attackBox() != null) {
                                    debug = 5;
                                    // The attack script is left only once the attack is finished
                                    // and the box no longer touches the player.
                                    if (attackDone && !World.overlaps(attackBox(), World.instance.player.bounds(true))) {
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
                                // Within 30 px the facing is left as is, so a minion standing on
                                // the player does not turn back and forth.
                                if (Math.abs(posX - World.instance.player.posX) >= 30) {
                                    faceToward(World.instance.player.posX);
                                }
                                debug = 6;
                                if (attackBox() != null && World.overlaps(attackBox(), World.instance.player.bounds(true))
                                        && World.instance.player.vulnerable) {
                                    // This is a post-increment: with attackLimit 8 the attack
                                    // starts on the ninth overlapping check (counter values 0 to
                                    // 8). Until then the minion stands in action 0, and the count
                                    // resets only when the attack starts.
                                    if (attackCounter++ >= attackLimit) {
                                        attackCounter = 0;
                                        faceToward(World.instance.player.posX);
                                        attackDone = false;
                                        savedScript = scriptIndex;
                                        savedStep = scriptStep;
                                        startScript(2);
                                        break;
                                    }
                                    changeAction((byte) 0);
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
     * states 3 and 5, resolve hits, gravity, movement and think(), and finally run advanceFrame
     * and the fall-out check.
     */
    public final void update() {
        int debug = 0;
        try {
            if (!alive) {
                return;
            }
            int lastFrame = frameSequence.length - 1;
            switch (kind) {
                case 1:
                    // frameCounter passing the last frame marks the end of the action's animation;
                    // the reactions below run once per loop.
                    if (frameCounter > lastFrame) {
                        frameCounter = 0;
                        switch (actionState) {
                            case 1:
                            case 9:
                                // On level 60 a finished rush returns at once, skipping this
                                // tick's movement and advanceFrame.
                                if (GameCanvas.levelId == 60) {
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
                            case 6:
                            case 12:
                                changeAction((byte) 0);
                                break;
                            case 10:
                            case 11:
                                // The end of the wind-up animation sets the launch moment: counter
                                // is stored here, and think() starts the charge when counter
                                // equals chargeTime + 1. chargeTime is static, so every boss
                                // shares it.
                                chargeTime = counter;
                                break;
                            case 13:
                                if (enemyType == 22) {
                                    nextCommand();
                                }
                                break;
                            case 14:
                                {
                                    // Every boss drops its items on death. Only the last one
                                    // (bossCount at 0) records the journal entry, calls
                                    // onBossDefeated and unlocks the stage after this one.
                                    bossCount--;
                                    switch (enemyType) {
                                        case 22:
                                            switch (GameCanvas.levelId) {
                                                case 41:
                                                    World.instance.nextStage = 28;
                                                    break;
                                                case 59:
                                                    World.instance.props[0].setOpen(true);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 23:
                                            switch (Records.bossProgress(0)) {
                                                case 0:
                                                    World.instance.nextStage = 13;
                                                    break;
                                                case 1:
                                                    World.instance.props[1].setOpen(true);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 24:
                                            World.instance.props[0].setOpen(true);
                                            break;
                                        case 25:
                                            World.instance.props[0].setOpen(true);
                                            break;
                                        case 26:
                                            if (bossCount <= 0) {
                                                World.instance.nextStage = 30;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    int step = 0;
                                    alive = false;
                                    displayed = false;
                                    try {
                                        step = 1;
                                        for (int n = 0; n < dropPatterns[bossIndex - 1].length / 3; n++) {
                                            World.instance.dropItem(posX + dropPatterns[bossIndex - 1][n * 3],
                                                    posY + dropPatterns[bossIndex - 1][n * 3 + 1] - 20,
                                                    dropPatterns[bossIndex - 1][n * 3 + 2]);
                                        }
                                        step = 2;
                                        if (bossCount <= 0) {
                                            World.instance.journal.record(2, (int) enemyType);
                                            step = 3;
                                            World.instance.onBossDefeated();
                                            step = 4;
                                            if (Records.clearedCount() + 1 <= GameCanvas.unlockedStages.length) {
                                                step = 5;
                                                // With stageIndex() at -1 this is index 0. Setting
                                                // only a 0 entry leaves progressChanged untouched
                                                // when the stage was already open.
                                                if (GameCanvas.unlockedStages[stageIndex() + 1] == 0) {
                                                    step = 6;
                                                    GameCanvas.unlockedStages[stageIndex() + 1] = 1;
                                                    GameCanvas.progressChanged = true;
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
                            case 15:
                                switch (enemyType) {
                                    case 23:
                                        changeAction((byte) 0);
                                        nextCommand();
                                        break;
                                    case 24:
                                        bounceIndex = 0;
                                        changeAction((byte) 4);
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
                                changeAction((byte) 0);
                                break;
                            case 20:
                            case 21:
                                attackDone = true;
                                changeAction((byte) 0);
                                nextCommand();
                                break;
                            case 22:
                                changeAction((byte) 23);
                                break;
                            case 24:
                                if (stats[0].value <= 0) {
                                    changeAction((byte) 14);
                                    break;
                                }
                                changeAction((byte) 0);
                                break;
                            default:
                                break;
                        }
                    }
                    debug = 3;
                    // Read after the wrap, so frameCounter is back inside the sequence.
                    currentFrame = frameSequence[frameCounter];
                    debug = 4;
                    switch (actionState) {
                        case 1:
                        case 9:
                            switch (enemyType) {
                                case 22:
                                    try {
                                        short[] columns = null;
                                        int baseY = 0;
                                        // Boss 4 uses the wide set at y 352 with height 50, and
                                        // bosses 0 and 6 the narrow set at y 288 with height 70.
                                        // Side 0 uses the first three columns, side 1 the last
                                        // three. Tick 23 places markers at column - 11, baseY - 22
                                        // (112 gives (101, 330) for boss 4), and tick 26 drops
                                        // bullets there from the top of the view.
                                        short[] wideColumns = {112, 160, 208, 368, 320, 272};
                                        short[] narrowColumns = {64, 112, 160, 304, 256, 208};
                                        int height = 0;
                                        if (bossIndex == 4) {
                                            columns = wideColumns;
                                            baseY = 352;
                                            height = 50;
                                        } else if (bossIndex == 6 || bossIndex == 0) {
                                            columns = narrowColumns;
                                            baseY = 288;
                                            height = 70;
                                        }
                                        if (frameCounter == 23) {
                                            for (int n = 0; n < columns.length / 2; n++) {
                                                if (side == 0) {
                                                    Effect.spawn(columns[n] - 11, baseY - 22, 7, 20, 2, 0, 0, 23);
                                                } else {
                                                    Effect.spawn(columns[n + 3] - 11, baseY - 22, 7, 20, 2, 0, 0, 23);
                                                }
                                            }
                                            break;
                                        }
                                        if (frameCounter == 26) {
                                            for (int n = 0; n < columns.length / 2; n++) {
                                                if (side == 0) {
                                                    Bullet.spawn(30, 18, height, columns[n], World.instance.cameraY, 1,
                                                            14, World.instance.bullets, 3);
                                                } else {
                                                    Bullet.spawn(30, 18, height, columns[n + 3], World.instance.cameraY,
                                                            1, 14, World.instance.bullets, 3);
                                                }
                                            }
                                            World.instance.triggerEffect(1, 1, Util.effectTracks[1].length - 1,
                                                    Util.effectLengths[1].length - 1);
                                        }
                                        break;
                                    } catch (Exception e) {
                                        System.out.println(new StringBuffer().append("b1 rush error ex1 =   ")
                                                .append(e).toString());
                                        break;
                                    }
                                case 23:
                                    // Both values are checked: currentFrame picks the part of the
                                    // action and frameCounter the moment within it. Type 23 stops
                                    // at tick 1, dashes at 10 px per tick from 20, turns back at
                                    // 44 and stops at 68.
                                    if (currentFrame == 3 && frameCounter == 1) {
                                        speedX = 0;
                                        break;
                                    }
                                    if (currentFrame == 4 && frameCounter == 20) {
                                        speedX = 10;
                                        break;
                                    }
                                    if (currentFrame == 4 && frameCounter == 44) {
                                        World.instance.triggerEffect(-1, 0, -1, 7);
                                        speedX = -10;
                                        posX -= 10;
                                        break;
                                    }
                                    if (currentFrame == 4 && frameCounter == 68) {
                                        World.instance.triggerEffect(-1, 0, -1, 7);
                                        speedX = 0;
                                    }
                                    break;
                                case 25:
                                    {
                                        short[] columns = {80, 176, 256};
                                        if (frameCounter == 8) {
                                            for (int n = 0; n < columns.length; n++) {
                                                Effect.spawn(columns[n] - 11, 266, 7, 20, 2, 0, 0, 23);
                                            }
                                            break;
                                        }
                                        if (frameCounter == 12) {
                                            for (int n = 0; n < columns.length; n++) {
                                                Bullet.spawn(30, 18, 45, columns[n], World.instance.cameraY, 1, 14,
                                                        World.instance.bullets, 3);
                                            }
                                            World.instance.triggerEffect(1, 1, Util.effectTracks[1].length - 1,
                                                    Util.effectLengths[1].length - 1);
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
                                // The markers appear at tick length - 5, four ticks before the
                                // animation ends.
                                if (frameCounter == frameSequence.length - 5) {
                                    for (int n = 0; n < columns.length; n++) {
                                        Effect.spawn(columns[n] - 11, 266, 7, 20, 2, 0, 0, 23);
                                    }
                                }
                                break;
                            }
                        case 15:
                            switch (enemyType) {
                                case 22:
                                    if (frameCounter == 11) {
                                        Bullet.launch(0, toFacing(10), toFacing(6), 50, posX + toFacing(60), posY - 8, 1,
                                                13, World.instance.bullets, 0);
                                    }
                                    if (frameCounter == 21) {
                                        Bullet.launch(0, toFacing(10), toFacing(6), 50, posX + toFacing(60), posY - 8, 1,
                                                13, World.instance.bullets, 0);
                                    }
                                    if (frameCounter == 31) {
                                        Bullet.launch(0, toFacing(10), toFacing(6), 50, posX + toFacing(60), posY - 8, 1,
                                                13, World.instance.bullets, 0);
                                    }
                                    if (frameCounter == 41) {
                                        Bullet.launch(0, toFacing(10), toFacing(6), 50, posX + toFacing(60), posY - 8, 1,
                                                13, World.instance.bullets, 0);
                                    }
                                    if (frameCounter == 51) {
                                        Bullet.launch(0, toFacing(10), toFacing(6), 50, posX + toFacing(60), posY - 8, 1,
                                                13, World.instance.bullets, 0);
                                    }
                                    break;
                                case 23:
                                    if (currentFrame == 12 && frameCounter == 28 || currentFrame == 12 && frameCounter == 37
                                            || currentFrame == 12 && frameCounter == 46
                                            || currentFrame == 12 && frameCounter == 55
                                            || currentFrame == 12 && frameCounter == 64) {
                                        Bullet.launch(0, toFacing(10), 20, 24, posX + toFacing(21), posY - 23, 1, 13,
                                                World.instance.bullets, 0);
                                    }
                                    break;
                                case 24:
                                    if (currentFrame == 44 && frameCounter == 18 || currentFrame == 44 && frameCounter == 24
                                            || currentFrame == 44 && frameCounter == 30
                                            || currentFrame == 44 && frameCounter == 36
                                            || currentFrame == 44 && frameCounter == 42) {
                                        // Type 24 shifts posY by bounceOffsets on each of its five
                                        // shots: 0, then -30 four times, 120 px in all. The five
                                        // trigger ticks match the array's five entries, and
                                        // bounceIndex is reset when action 15 ends.
                                        posY += bounceOffsets[bounceIndex];
                                        Bullet.launch(0, toFacing(10), toFacing(6), 15, posX + toFacing(45), posY - 28, 1,
                                                10, World.instance.bullets, 0);
                                        bounceIndex++;
                                    }
                                    break;
                                case 25:
                                    if (currentFrame == 11 && frameCounter == 5) {
                                        Bullet.launch(0, toFacing(10), 0, 16, posX + toFacing(37), posY - 17, 1, 5,
                                                World.instance.bullets, 2);
                                    }
                                    if (currentFrame == 11 && frameCounter == 16) {
                                        Bullet.launch(0, toFacing(18), 0, 16, posX + toFacing(37), posY - 34, 1, 5,
                                                World.instance.bullets, 2);
                                    }
                                    if (currentFrame == 11 && frameCounter == 27) {
                                        Bullet.launch(0, toFacing(26), 0, 10, posX + toFacing(37), posY - 51, 1, 5,
                                                World.instance.bullets, 2);
                                    }
                                    break;
                                case 26:
                                    if (currentFrame == 9 && frameCounter == 12) {
                                        Bullet.launch(0, toFacing(10), toFacing(6), 20, posX + toFacing(43), posY - 12, 1,
                                                3, World.instance.bullets, 0);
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
                                    if (currentFrame == 40 && frameCounter == 11) {
                                        // Five bullets with types first, first + 2, up to first +
                                        // 8. first is 30 for boss 0 and 20 otherwise; height is 30
                                        // for boss 4, 45 for boss 6 and 0 for the rest.
                                        int firstType = bossIndex == 0 ? 30 : 20;
                                        int height = 0;
                                        if (bossIndex == 4) {
                                            height = 30;
                                        } else if (bossIndex == 6) {
                                            height = 45;
                                        }
                                        debug = 12;
                                        Bullet.spawn(firstType + 0, 10, height, posX + toFacing(55), posY - 23 + 10, 1,
                                                12, World.instance.bullets, 3);
                                        Bullet.spawn(firstType + 2, 10, height, posX + toFacing(55), posY - 23 + 10, 1,
                                                12, World.instance.bullets, 3);
                                        Bullet.spawn(firstType + 4, 10, height, posX + toFacing(55), posY - 23 + 10, 1,
                                                12, World.instance.bullets, 3);
                                        Bullet.spawn(firstType + 6, 10, height, posX + toFacing(55), posY - 23 + 10, 1,
                                                12, World.instance.bullets, 3);
                                        Bullet.spawn(firstType + 8, 10, height, posX + toFacing(55), posY - 23 + 10, 1,
                                                12, World.instance.bullets, 3);
                                    }
                                    debug = 13;
                                    break;
                                case 24:
                                    if (currentFrame == 33 && frameCounter == 16) {
                                        Bullet.launch(0, -1, 12, 20, posX + toFacing(45), posY - 28, 1, 15,
                                                World.instance.bullets, 6);
                                    }
                                    if (currentFrame == 33 && frameCounter == 26) {
                                        Bullet.launch(0, -1, 12, 20, posX + toFacing(45), posY - 28, 1, 15,
                                                World.instance.bullets, 6);
                                    }
                                    if (currentFrame == 33 && frameCounter == 36) {
                                        Bullet.launch(0, -1, 12, 20, posX + toFacing(45), posY - 28, 1, 15,
                                                World.instance.bullets, 6);
                                    }
                                    if (currentFrame == 33 && frameCounter == 46) {
                                        Bullet.launch(0, -1, 12, 20, posX + toFacing(45), posY - 28, 1, 15,
                                                World.instance.bullets, 6);
                                    }
                                    if (currentFrame == 33 && frameCounter == 56) {
                                        Bullet.launch(0, -1, 12, 20, posX + toFacing(45), posY - 28, 1, 15,
                                                World.instance.bullets, 6);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 20:
                            if (currentFrame == 20 && frameCounter == 0) {
                                // The grab moves the player through three combo steps on set
                                // frames: 27 step 0, 27 step 1, then 28 step 2 with an effect.
                                World.instance.player.startCombo((byte) 27, 0, posX, posY, side);
                            }
                            if (currentFrame == 21 && frameCounter == 3) {
                                World.instance.player.startCombo((byte) 27, 1, posX, posY, side);
                            }
                            if (currentFrame == 22 && frameCounter == 12) {
                                World.instance.triggerEffect(-1, 0, -1, 7);
                                World.instance.player.startCombo((byte) 28, 2, posX, posY, side);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    if (frameCounter > lastFrame) {
                        frameCounter = 0;
                        switch (actionState) {
                            case 8:
                            case 13:
                            case 33:
                                changeAction((byte) 0);
                                break;
                            case 31:
                            case 32:
                                attackDone = true;
                                changeAction((byte) 0);
                                nextCommand();
                                break;
                            case 34:
                                changeAction((byte) 35);
                                break;
                            case 38:
                                // Each loop of action 38 counts toward attackLimit the same way;
                                // changeAction(38) set the count to 0. Past the limit the minion
                                // goes idle and, in script 2, marks the attack finished. Script 1
                                // restarts at every loop end either way.
                                if (attackCounter++ >= attackLimit) {
                                    changeAction((byte) 0);
                                    if (scriptIndex == 2) {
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
                    currentFrame = frameSequence[frameCounter];
                    switch (actionState) {
                        case 8:
                            switch (enemyType) {
                                case 12:
                                    if (frameCounter == 6) {
                                        World.instance.triggerEffect(-1, 5, -1, Util.effectLengths[5].length - 1);
                                    }
                                    break;
                                case 19:
                                    if (frameCounter == 6) {
                                        World.instance.triggerEffect(-1, 5, -1, Util.effectLengths[5].length - 1);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 9:
                            // A minion in action 9 disappears one tick before its animation would
                            // end.
                            if (frameCounter == lastFrame - 1) {
                                alive = false;
                                Effect.spawn(posX, posY + 20, 1, 12, 8, 0, 0, 26);
                            }
                            break;
                        case 13:
                            switch (enemyType) {
                                case 0:
                                    if (currentFrame == 8 && frameCounter == 5) {
                                        Bullet.launch(0, toFacing(10), -6, 28, posX + toFacing(22), posY - 33, 1, 0,
                                                World.instance.bullets, 2);
                                    }
                                    break;
                                case 2:
                                    if (currentFrame == 11 && frameCounter == 9) {
                                        Bullet.launch(0, toFacing(10), toFacing(6), 28, posX + toFacing(21), posY - 23, 1,
                                                2, World.instance.bullets, 0);
                                    }
                                    break;
                                case 6:
                                    if (currentFrame == 9 && frameCounter == 12) {
                                        Bullet.launch(0, toFacing(10), toFacing(6), 28, posX + toFacing(43), posY - 12, 1,
                                                3, World.instance.bullets, 0);
                                    }
                                    break;
                                case 9:
                                    if (currentFrame == 12 && frameCounter == 7) {
                                        Bullet.launch(0, toFacing(10), 0, 28, posX + toFacing(37), posY - 17, 1, 6,
                                                World.instance.bullets, 2);
                                    }
                                    break;
                                case 14:
                                    if (currentFrame == 24 && frameCounter == 9) {
                                        Bullet.launch(0, toFacing(10), toFacing(6), 28, posX + toFacing(15), posY, 1, 1,
                                                World.instance.bullets, 0);
                                    }
                                    break;
                                case 18:
                                    if (currentFrame == 11 && frameCounter == 5) {
                                        Bullet.launch(0, toFacing(10), 0, 8, posX + toFacing(37), posY - 17, 1, 5,
                                                World.instance.bullets, 2);
                                    }
                                    break;
                                case 21:
                                    if (currentFrame == 13 && frameCounter == 6) {
                                        Bullet.launch(0, toFacing(10), toFacing(6), 28, posX + toFacing(37), posY - 24, 1,
                                                4, World.instance.bullets, 5);
                                        // This shot also freezes think() for every minion (see
                                        // holdThinking).
                                        holdThinking = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 31:
                            if (currentFrame == 9 && frameCounter == 0) {
                                World.instance.player.startCombo((byte) 27, 0, posX, posY, side);
                            }
                            if (currentFrame == 10 && frameCounter == 3) {
                                World.instance.player.startCombo((byte) 27, 1, posX, posY, side);
                            }
                            if (currentFrame == 11 && frameCounter == 12) {
                                World.instance.triggerEffect(-1, 0, -1, 7);
                                World.instance.player.startCombo((byte) 28, 2, posX, posY, side);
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
            // State 5 is the one nextCommand sets when a script opens a dialog, so enemies neither
            // move nor take hits while it shows; frames still advance.
            if (World.instance.state != 3 && World.instance.state != 5) {
                checkAttack();
                // Moves are proposed in nextX/nextY and committed only at the end, in phase 9.
                // lastX keeps the x from before the move for the crossing test in isCommandDone.
                nextX = posX + speedX;
                nextY = posY + speedY;
                lastX = posX;
                if (actionState != 14 && actionState != 9) {
                    Effect spike = World.instance.findEffect(bounds(true), 25);
                    Effect flame = World.instance.findEffect(bounds(true), 26);
                    if (spike != null) {
                        // Spikes hurt for 10 plus stats[18] and flames for 10; both use source 3,
                        // so the number shows.
                        takeDamage(10 + stats[18].value, 3);
                    }
                    if (flame != null) {
                        takeDamage(10, 3);
                    }
                    Trap trap;
                    if (World.instance.traps != null
                            && (trap = (Trap) GameCanvas.findOverlap(bounds(false), World.instance.traps)) != null) {
                        // Trap and prop damage use source 2 and are not shown.
                        takeDamage(trap.damage, 2);
                    }
                    int[] area = bounds(true);
                    if (World.instance.props != null) {
                        for (int i = 0; i < World.instance.props.length; i++) {
                            if (World.instance.props[i].isActive()
                                    && World.overlaps(World.instance.props[i].getBounds(), area)) {
                                // Prop type 8 is ignored, type 9 pushes the enemy, and other types
                                // hurt by getDamage().
                                switch (World.instance.props[i].getType()) {
                                    case 8:
                                        break;
                                    case 9:
                                        push(World.instance.props[i].pushX(), World.instance.props[i].pushY(),
                                                World.instance.props[i].pushTime(), World.instance.props[i].pushMode());
                                        break;
                                    default:
                                        if (World.instance.props[i].getDamage() != 0) {
                                            takeDamage(World.instance.props[i].getDamage(), 2);
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
                Bullet shot;
                if ((shot = (Bullet) GameCanvas.findOverlap(bounds(true), World.instance.playerShots)) != null) {
                    boolean canHit;
                    switch (kind) {
                        case 1:
                            // Bosses refuse shots in actions 14 and 22 to 24 and while shot.delay
                            // is positive. Minions refuse pictures 1 and 3 in more states, and
                            // other pictures while delay is positive.
                            canHit = actionState != 14 && actionState != 22 && actionState != 23 && actionState != 24
                                    && shot.delay <= 0;
                            break;
                        case 2:
                            switch (shot.picture) {
                                case 1:
                                case 3:
                                    canHit = actionState != 14 && actionState != 3 && actionState != 39
                                            && actionState != 33 && actionState != 11 && actionState != 22;
                                    break;
                                default:
                                    canHit = actionState != 14 && actionState != 3 && actionState != 39
                                            && actionState != 33 && shot.delay <= 0;
                                    break;
                            }
                            break;
                        default:
                            canHit = false;
                            break;
                    }
                    if (canHit) {
                        // A hit starts a 20-tick cooldown; guard returns to 3 once it runs out in
                        // advanceFrame.
                        hitCooldown = 20;
                        World.instance.player.hitLanded = true;
                        // Shot kind 2 always vanishes on a hit, kind 0 only for picture 1 outside
                        // action 7, and kind 3 keeps going.
                        switch (shot.kind) {
                            case 0:
                                if (shot.picture == 1 && shot.actionState != 7) {
                                    shot.displayed = false;
                                }
                                Effect.spawn(posX, posY, 1, 12, 5, 0, 0, 12);
                                break;
                            case 2:
                                Effect.spawn(posX, shot.posY, 1, 12, 5, 0, 0, 12);
                                shot.displayed = false;
                                break;
                            case 3:
                                Effect.spawn(posX, posY, 1, 13, 8, 0, 0, 12);
                                break;
                            default:
                                break;
                        }
                        switch (kind) {
                            case 1:
                                // A boss in action 4 takes no shot damage, though the hit effect
                                // still shows.
                                if (actionState != 4) {
                                    takeDamage(shot.power, shot.actionState);
                                }
                                break;
                            case 2:
                                if (enemyType != 2 && enemyType != 6 && shot.picture == 3
                                        && (shot.actionState == 0 || shot.actionState == 5) && hitCooldown > 0) {
                                    guard--;
                                }
                                // The shot's actionState is passed as source, so it picks the
                                // reward and number rules in takeDamage.
                                takeDamage(shot.power, shot.actionState);
                                break;
                            default:
                                break;
                        }
                    }
                }
                Bullet hostile;
                // Hostile bullets damage only minions; against a boss a kind-0 bullet just
                // disappears.
                if ((hostile = (Bullet) GameCanvas.findOverlap(bounds(true), World.instance.bullets)) != null
                        && hostile.harmful && actionState != 14 && actionState != 22 && actionState != 34
                        && actionState != 35 && hostile.displayed) {
                    switch (hostile.kind) {
                        case 0:
                            switch (hostile.variant) {
                                case 0:
                                    Effect.spawn(posX, posY, 1, 13, 8, 0, 0, 12);
                                    break;
                                case 1:
                                    Effect.spawn(posX, posY, 1, 13, 6, 0, 0, 12);
                                    break;
                                default:
                                    break;
                            }
                            hostile.displayed = false;
                            break;
                        default:
                            break;
                    }
                    switch (kind) {
                        case 2:
                            takeDamage(hostile.power, hostile.kind);
                            break;
                        default:
                            break;
                    }
                }
                // A 0 from floorContact() keeps the enemy on groundY unless it is in action 4 or
                // moving up; any other value clears platformIndex and grounded.
                if (floorContact() == 0) {
                    if (actionState == 3 && speedY >= 0) {
                        changeAction((byte) 0);
                    }
                    if (actionState != 4 && speedY >= 0) {
                        nextY = groundY;
                    }
                } else {
                    platformIndex = -1;
                    grounded = false;
                }
                if (kind != 1) {
                    // Example: minX 100 and a proposed x of 96 set both posX and nextX to 100; -1
                    // turns off that end.
                    if (minX != -1 && nextX <= minX) {
                        posX = nextX = minX;
                    }
                    if (maxX != -1 && nextX >= maxX) {
                        posX = nextX = maxX;
                    }
                }
                debug = 3;
                if (World.instance.phase == 9) {
                    switch (kind) {
                        case 1:
                            {
                                switch (actionState) {
                                    case 4:
                                    case 18:
                                        // Gravity per tick, with caps. Bosses: action 4/18 adds 2
                                        // up to 24 (from 2 that takes 11 ticks), action 7 adds
                                        // fallAccel up to 16, 22 and 23 add 1 and 3 uncapped.
                                        // Minions: action 3 adds 6 up to 28, 4 adds 4 up to 20, 34
                                        // and 35 add 1 and 3.
                                        speedY += 2;
                                        if (speedY >= 24) {
                                            speedY = 24;
                                        }
                                        break;
                                    case 7:
                                        speedY += fallAccel;
                                        if (speedY >= 16) {
                                            speedY = 16;
                                        }
                                        break;
                                    case 22:
                                        speedY++;
                                        break;
                                    case 23:
                                        speedY += 3;
                                        break;
                                    default:
                                        break;
                                }
                                // Bosses run hitWall on every physics tick, after gravity.
                                hitWall();
                                break;
                            }
                        case 2:
                            switch (actionState) {
                                case 3:
                                    speedY += 6;
                                    if (speedY >= 28) {
                                        speedY = 28;
                                    }
                                    break;
                                case 4:
                                    speedY += 4;
                                    if (speedY >= 20) {
                                        speedY = 20;
                                    }
                                    break;
                                case 34:
                                    speedY++;
                                    break;
                                case 35:
                                    speedY += 3;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    switch (kind) {
                        case 1:
                            // In these states the vertical pass runs first, so a landing and any
                            // action change it makes happen before the wall check; otherwise walls
                            // are resolved first.
                            switch (actionState) {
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
                            switch (actionState) {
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
                    // Committed only in phase 9; in other phases the proposed move is dropped.
                    posX = nextX;
                    posY = nextY;
                }
                debug = 4000;
                // Runs after the move, so its distance checks see this tick's position.
                think();
            }
            debug = 5;
            advanceFrame();
            debug = 6;
            // Fell below the bottom of the map
            if (posY >= World.instance.mapRows << 4) {
                alive = false;
                // A boss falling out counts as defeated through onBossDefeated, with no drops and
                // no change to bossCount.
                if (kind == 1) {
                    World.instance.onBossDefeated();
                }
                System.out.println("====================EnemyDead");
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("update error  enemey =  ").append(e).append("  debug =")
                    .append(debug).append(" actionState = ").append(actionState).append(" frameCounter = ")
                    .append(frameCounter).append(" t.stat ").append(frameSequence.length - 1).toString());
        }
    }

    /**
     * Only boss script 1 reacts to world events. Events 7 and 20 end scripted mode and move the
     * camera to anchor 1 or 0, 29 sets GameCanvas.eventTriggered, and 33 clears vulnerable while
     * posY is at most 452.
     */
    final void onEvent(int event) {
        switch (kind) {
            case 1:
                switch (scriptIndex) {
                    case 1:
                        switch (event) {
                            case 7:
                                GameCanvas.scripted = false;
                                World.instance.cameraTarget = World.instance.cameraAnchors[1];
                                return;
                            case 20:
                                GameCanvas.scripted = false;
                                World.instance.cameraTarget = World.instance.cameraAnchors[0];
                                return;
                            case 29:
                                GameCanvas.eventTriggered = true;
                                World.instance.cameraTarget = World.instance.cameraAnchors[1];
                                return;
                            case 33:
                                if (posY <= 452) {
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

    /**
     * Called once per update tick. A hit sets hitCooldown to 20, so guard is restored 21 calls
     * later, and hitCooldown then stays at -1.
     */
    public final void advanceFrame() {
        frameCounter++;
        if (shownDamage != 0) {
            if (damageTimer > 0) {
                damageTimer--;
            } else {
                damageTimer = 5;
                shownDamage = 0;
            }
        }
        if (hitCooldown > 0) {
            hitCooldown--;
            return;
        }
        guard = 3;
        hitCooldown = -1;
    }
}
