package saint;

/**
 * A townsperson of the scene, built from one GameLoader.npcData row. It stands in its idle action;
 * demoState is its state code, which GameScreen reads (3 is skipped by touches, 8 and 9 draw the
 * camera) and sets through startDemo.
 */
public final class Npc extends Character {

    /**
     * The row is {x, y, picture (also its box row), facing, state code}.
     */
    Npc(int index) {
        short[] data = GameLoader.npcData[index];
        baseX = positionX = data[0];
        baseY = positionY = data[1];
        picId = data[2];
        state = data[2];
        facingBits = (byte) data[3];
        for (int i = 0; i < attributes.length; i++) {
            attributes[i] = new Gauge();
        }
        resetStats();
        startDemo(data[4]);
    }

    final void setAction(byte act) {
        changeAction(act, GameLoader.actionRemaps[animType]);
    }

    final boolean isReady() {
        return false;
    }

    /**
     * A new state code starts the idle action again.
     */
    final void onActionChanged() {
        setAction((byte) 0);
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
