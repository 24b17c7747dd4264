package saint;

/**
 * A townsperson of the scene, built from one GameLoader.npcData row. It stands in its idle action;
 * demoState is its state code, which GameScreen reads (3 is skipped by touches, 8 and 9 draw the
 * camera) and sets through startDemo: 5, set when the player touches it (checkAreaTouch), opens
 * its dialog.
 */
public final class Npc extends Character {

    /** Its npcData row. */
    private final short[] row;

    /**
     * The row is {x, y, picture (also its box row), facing, dialog (script), nextPhase (the state
     * the dialog ends in), scene, mission}; it starts in state 0.
     */
    Npc(int index) {
        row = GameLoader.npcData[index];
        baseX = positionX = row[0];
        baseY = positionY = row[1];
        picId = row[2];
        state = row[2];
        facingBits = (byte) row[3];
        for (int i = 0; i < attributes.length; i++) {
            attributes[i] = new Gauge();
        }
        resetStats();
        startDemo(0);
    }

    final void setAction(byte act) {
        changeAction(act, GameLoader.actionRemaps[animType]);
    }

    final boolean isReady() {
        return false;
    }

    /**
     * A new state code starts the idle action again; state 5 opens the dialog (gameState 3).
     */
    final void nextCommand() {
        setAction((byte) 0);
        if (demoState == 5) {
            world.nextPhase = (byte) row[5];
            world.changeState((byte) 3);
            if (row[5] == 6) {
                world.startMissionDialog();
            } else {
                world.startDialog(row[4]);
            }
        }
    }

    final void onTimerTick(int i) {
    }

    public final void updateAi() {
    }

    /**
     * The idle action loops.
     */
    public final void update() {
        if (frameIndex >= frames.length) {
            frameIndex = 0;
        }
        frameId = frames[frameIndex];
        nextFrame();
    }
}
