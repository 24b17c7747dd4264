package saint;

/**
 * The player. Keys reach it through Character.handleInput and handleIdleInput; this class gives
 * each action its starting speed, moves and lands the player, and runs its scripts. The static
 * fields are the progression that is saved with the player (GameLoader.savePersonInfo) and the
 * upgrades bought from the weapon and armour panels.
 */
public final class Hero extends Character {

    /** Ranged weapon in use, an index into ammo and reloadTimes; -1 when none is held. */
    static int weapon = -1;
    static short[] ammo = new short[3];
    /** Counts down once per update; a shot needs it at 0. */
    static int reloadTimer;
    static short[] reloadTimes = new short[3];

    static short stamina;
    /** One saved value per attribute slot, so the length is that of Character.statDefaults. */
    static byte[] attributeIds = new byte[20];
    static byte[] skillStates = new byte[8];
    static byte[] extraStates = new byte[8];
    static byte modeIndex;
    static byte mode;
    static byte[] flags = new byte[1];

    /**
     * Armour level, 1 to 6, raised on the armour panel (state 21). It picks the armour images:
     * level 1 recolours them with Renderer.armorColors rows 8 and 9, level L otherwise uses
     * GameLoader.loadArmor(L - 2).
     */
    static byte[] mainEquipLevel = {1};
    static int[] defenceFactors = {100};
    static int[] defenceBonuses = new int[1];
    /** The defence the last armour level added to attribute 4. */
    static short tempDefence;

    /** Level of each of the three weapons, 1 to 6, raised on the weapon panel (state 20). */
    static byte[] levels = {1, 1, 1};
    /** Attack added by each weapon's levels; a new level L adds L * 5. */
    static int[] bonuses = new int[3];
    /** An upgrade costs the level times this factor; a factor of 0 would divide by zero. */
    static int[] costFactors = {100, 100, 100};

    /** Item shown on the HUD, an index into itemCounts; -1 for none. */
    static int selectedItem = -1;
    static byte[] itemCounts = new byte[8];
    static int selectedIndex = -1;
    static Object selected;

    /**
     * Width of the HUD health bar. A level-up adds 20 to the health maximum and 4 to this width,
     * up to 119, so it starts at 30 for the starting maximum of 150.
     */
    static int barWidth = 30;
    /** Entry of GameScreen.floatingTexts shown over the player. */
    static int textIndex;
    /** Key hint drawn over the map: {108, '0' + hint, x, y}; null for none. */
    static byte[] keyHint;

    /** Fall speed gained per update, and the most it reaches. */
    private static final int GRAVITY = 2;
    private static final int MAX_FALL = 16;
    /** Height in pixels of a jump. */
    private static final int JUMP_HEIGHT = 64;

    /** Weapon in hand, 0 to 2: the HUD icon, the bonuses entry and the kind of hit an enemy takes. */
    byte element;
    /** Set when one of the player's shots hits an enemy. */
    boolean hitLanded;
    boolean companionActive;

    Hero() {
        for (int i = 0; i < attributes.length; i++) {
            attributes[i] = new Gauge();
        }
        resetStats();
        // Picture 0 and box row 0 are the player's.
        picId = 0;
        state = 0;
        facingBits = 1;
        // No script runs until startDemo.
        demoState = -1;
    }

    /**
     * Gives the action its starting speed, then its frames. A new action may hit again, so frozen
     * is cleared.
     */
    final void setAction(byte act) {
        frozen = false;
        switch (act) {
            case 0:
                velocityX = 0;
                velocityY = 0;
                break;
            case 1:
                velocityX = applyFacing(6);
                break;
            case 4:
                velocityX = applyFacing(6);
                velocityY = computeJumpVelocity(GRAVITY, JUMP_HEIGHT);
                break;
            case 5:
            case 40:
                velocityX = 0;
                velocityY = computeJumpVelocity(GRAVITY, JUMP_HEIGHT);
                break;
            case 2:
            case 8:
            case 13:
            case 14:
            case 41:
            case 44:
            case 45:
            case 49:
                velocityX = 0;
                break;
            case 22:
            case 26:
                // Knocked back away from the side faced
                velocityX = -applyFacing(3);
                break;
            case 42:
            case 43:
                velocityY = 0;
                break;
            default:
                break;
        }
        changeAction(act, GameLoader.actionRemaps[animType]);
    }

    /**
     * Not while dead (14), hurt (22, 26) or held by an enemy (27, 28).
     */
    final boolean canBeHit() {
        return action != 14 && action != 22 && action != 26 && action != 27 && action != 28;
    }

    /**
     * A script step is done when its wait has run out (updateDemo clears waitTimer) or, for an
     * action, on the action's last frame.
     */
    final boolean isReady() {
        if (scriptCommand[0] == 100) {
            return waitTimer == 0;
        }
        return frameIndex >= frames.length - 1;
    }

    /**
     * Loads the next command of script demoState from GameLoader.otherShortTables: {100, ticks} waits,
     * any other id is the action to start. At the end of the script the keys take over again, and
     * a hero demo (gameState 4) closes its bars.
     */
    final void nextCommand() {
        try {
            scriptStep++;
            if (scriptStep >= GameLoader.otherShortTables[demoState].length) {
                scriptStep = -1;
                demoState = -1;
                if (world.gameState == 4) {
                    world.barsClosing = true;
                }
                return;
            }
            scriptCommand = GameLoader.otherShortTables[demoState][scriptStep];
            if (scriptCommand[0] == 100) {
                waitTimer = 1;
                waitLength = scriptCommand[1];
            } else {
                setAction((byte) scriptCommand[0]);
            }
        } catch (Exception e) {
            System.out.println("hero script error = " + e + " script = " + demoState + " step = " + scriptStep);
            demoState = -1;
        }
    }

    final void onTimerTick(int i) {
    }

    public final void updateAi() {
    }

    /**
     * One tick: script, frame, speed, then collisions from the base position to the new one.
     */
    public final void update() {
        int debug = 0;
        try {
            if (reloadTimer > 0) {
                reloadTimer--;
            }
            updateDemo();
            debug = 1;
            if (frameIndex >= frames.length) {
                endAction();
            }
            frameId = frames[frameIndex];
            debug = 2;
            // Mode 18 moves by keys alone; elsewhere the player falls unless held or hanging
            if (animType != 18 && !hasHolder() && action != 42 && action != 43 && action != 27 && action != 28) {
                velocityY += GRAVITY;
                if (velocityY > MAX_FALL) {
                    velocityY = MAX_FALL;
                }
            }
            boolean wasLanded = landed;
            prevX = baseX;
            prevY = baseY;
            positionX = baseX + velocityX;
            positionY = baseY + velocityY;
            debug = 3;
            if (wasLanded) {
                hitsWallAhead();
            } else {
                tryMove(0);
            }
            debug = 4;
            // Feet coming down on a mover's top: it holds the player and carries it (a falling one
            // starts its countdown, phase 2); a jump or a step off lets go.
            Mover mover = velocityY < 0 ? null : world.findTrigger(new int[]{positionX, positionY, 1, 1});
            if (hasHolder() && holder != mover) {
                releaseHolder();
            }
            if (mover != null && !hasHolder() && baseY <= mover.getBounds()[1] + velocityY) {
                attachHolder(mover);
                mover.phase = mover.phase == 1 ? 2 : mover.phase;
            }
            if (velocityY < 0) {
                // A ceiling stops the rise
                if (tryMove(1)) {
                    velocityY = 0;
                }
                landed = false;
            } else {
                boolean onPlatform = checkPlatform() == 0;
                if (onPlatform) {
                    positionY = platformTop;
                }
                if (hasHolder()) {
                    positionY = holder.getBounds()[1];
                }
                landed = onPlatform || tryMove(1) || hasHolder();
                if (landed) {
                    velocityY = 0;
                    if (!wasLanded) {
                        land();
                    }
                } else if (wasLanded && animType != 18) {
                    // Walked off an edge
                    setAction((byte) 3);
                }
            }
            baseX = positionX;
            baseY = positionY;
            debug = 5;
            // A frame with an attack box strikes what it overlaps; a hit freezes the box until the
            // next action.
            int[] attack = getAttackBox(state);
            if (attack != null) {
                world.attackEnemy(attack);
                world.checkSwitches(attack);
            }
            // The body meets the traps, platforms and events, then the portals.
            world.triggerEvents(getBounds(true));
            world.checkPortal(getBounds(true));
            // A map pickup still lying there gives its dropTable row {attribute, amount} (type 1 gold,
            // 15 a ticket with its popup), then flies to the HUD or goes (updatePhase).
            Enemy2 pickup = (Enemy2) GameScreen.findSprite(getBounds(true), world.mapEffects);
            if (pickup != null && pickup.phase == 1) {
                changeProperty(Enemy2.dropTable[pickup.subType][0], Enemy2.dropTable[pickup.subType][1]);
                GameScreen.rewardPending |= Enemy2.dropTable[pickup.subType][0] == 16;
                pickup.updatePhase();
            }
            nextFrame();
        } catch (Exception e) {
            System.out.println("hero update error = " + e + " debug = " + debug + " action = " + action);
        }
    }

    /**
     * The air actions end on landing: back to standing, with the air attacks counted afresh.
     */
    private void land() {
        jumpAttackCount = 0;
        switch (action) {
            case 3:
            case 4:
            case 5:
            case 12:
            case 15:
            case 21:
            case 24:
            case 40:
                setAction((byte) 0);
                break;
            default:
                break;
        }
    }

    /**
     * Past the last frame: one-shot actions go back to standing (or falling in the air), death
     * holds its last frame and opens game over, jumps hold their last frame until landing, and the rest loop.
     */
    private void endAction() {
        switch (action) {
            case 8:
            case 13:
            case 22:
            case 26:
            case 41:
            case 44:
            case 45:
            case 48:
            case 49:
                setAction(landed ? (byte) 0 : (byte) 3);
                break;
            case 21:
                setAction((byte) 3);
                break;
            case 14:
                // The fall ends in game over
                world.changeState((byte) 2);
                frameIndex = (short) (frames.length - 1);
                break;
            case 4:
            case 5:
            case 40:
                frameIndex = (short) (frames.length - 1);
                break;
            default:
                frameIndex = 0;
                break;
        }
    }
}
