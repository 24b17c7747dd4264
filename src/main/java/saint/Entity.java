package saint;

/**
 * Base of the stage traps built from one GameLoader.objectPositions row. Subclasses add the
 * Sprite interface and their own behaviour.
 */
public abstract class Entity extends Sprite2 {

    // entry 6 of the row; getType returns it
    public byte kind;
    // entry 3 of the row, the trap type code; getKind returns it in the switch classes
    public int typeCode;
    public boolean flag;
    // armed by setBlocked
    public boolean engaged;
    public int phase;
    // switch level, written by setDelay
    public int level;
    // countdown written by setSpeed
    public int countdown;

    /**
     * Reads the entries common to every trap: x, y, animation, type code, width, height, kind and
     * speed. The state is the trap sheet 14, as in MovingPlatform.
     */
    public void setAnimation(int index) {
        short[] data = GameLoader.objectPositions[index];
        state = 14;
        baseX = data[0];
        baseY = data[1];
        animation = (byte) data[2];
        typeCode = data[3];
        width = data[4];
        hitHeight = data[5];
        kind = (byte) data[6];
        velocityY = (byte) data[7];
        flag = false;
        active = true;
    }

    /** True once nextFrame has moved past the last frame of the current animation. */
    public boolean isFinished() {
        return frameIndex > GameLoader.animationFrames[state][animation].length - 1;
    }

    /** Only advances the frame index; the subclasses or paint wrap it. */
    public void update() {
        nextFrame();
    }
}
