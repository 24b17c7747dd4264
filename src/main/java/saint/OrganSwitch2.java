/*
 * Runs a switch that queues a gate and may fire world events once its trigger condition holds.
 * setAnimation loads position, the start, trigger and effect frames, the event kind and value
 * range, a gate id, and a type taken from data[9] - 1. Each update lets type 0 lose level, caps
 * frameIndex by level while the trigger animation shows, and latches triggered when the type's
 * condition holds. Once that animation finishes, it queues the gate, switches to the effect frame
 * and fires triggerEvent as effectKind dictates. Other code drives it through setDelay (level),
 * setSpeed (countdown), setLocked (pressed), setBlocked (engaged) and setFlipped (flag).
 */
package saint;

public final class OrganSwitch2 extends Entity implements Sprite {
    /**
     * 0 to 3; selects the trigger rule and the frame cap in update.
     */
    private byte type;
    /**
     * Animation during which frameIndex is capped and after which the effect fires.
     */
    private byte triggerFrame;
    /**
     * Idle animation; kind 10 returns to it after firing.
     */
    private byte startFrame;
    /**
     * Animation shown once the effect fires.
     */
    private byte effectFrame;
    /**
     * Set only by setLocked; this is the trigger for types 2 and 3.
     */
    private boolean pressed;
    /**
     * Latched when the condition holds, and cleared after the effect fires.
     */
    private boolean triggered;
    /**
     * Gate id passed to queueGate.
     */
    private byte gate;
    /**
     * Event kind passed to queueGate and triggerEvent; it also decides how many events fire.
     */
    private byte effectKind;
    /**
     * Event value; for range kinds it is the first value and advances as events fire.
     */
    private byte value;
    /**
     * Last value of a range, or the low nibble for kind 9.
     */
    private byte highValue;
    
    

    public OrganSwitch2() {
        this.type = 0;
        this.pressed = false;
        this.triggered = false;
        this.gate = 0;
    }

    private void applyChange() {
        // Sends the current effectKind and value, so callers update value before calling.
        Sprite2.world.triggerEvent(this.effectKind, this.value);
    }

    public final int getSpeed() {
        return this.animation;
    }

    public final int getDirection() {
        return this.type;
    }

    public final int nextTick() {
        return 0;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final int getHealth() {
        return this.hitHeight;
    }

    public final int getLives() {
        return 0;
    }

    public final int getType() {
        return 0;
    }

    public final int getScore() {
        return this.level;
    }

    public final boolean isFlipped() {
        return this.flag;
    }

    public final int getTimer() {
        return 0;
    }

    public final int getKind() {
        return this.typeCode;
    }

    public final int[] getHitBox() {
        return  getBounds();
    }

    public final int getCount() {
        return this.width;
    }

    public final int getPhase() {
        return this.baseX;
    }

    public final int getLayer() {
        return this.baseY;
    }

    public final void setAnimation(int index) {
        short[] data = GameLoader.objectPositions[index];
        this.state = 6;
        this.baseX = data[0];
        this.baseY = data[1];
        this.effectKind = (byte) data[2];
        this.typeCode = (byte) data[3];
        this.value = (byte) data[4];
        this.highValue = (byte) data[5];
        this.animation = data[6];
        // animation and startFrame both start at entry 6, so flag can later swap it for
        // triggerFrame.
        this.startFrame = (byte) data[6];
        this.triggerFrame = (byte) data[7];
        this.effectFrame = (byte) data[8];
        // Entry 9 is 1-based: values 1 to 4 become types 0 to 3.
        this.type = ((byte) (data[9] - 1));
        this.gate = (byte) data[10];
        // state 6 selects this switch's row in animationSizes, giving the start animation's width
        // and height.
        this.width = GameLoader.animationSizes[this.state][this.animation << 1];
        this.hitHeight = GameLoader.animationSizes[this.state][1 + (this.animation << 1)];
        this.flag = false;
        this.active = true;
    }

    public final void setBlocked(boolean blocked) {
        this.engaged = true;
    }

    public final void setActive(boolean enabled) {
    }

    public final void setLocked(boolean locked) {
        this.pressed = locked;
    }

    public final void setSpeed(int value) {
        // countdown is the number of ticks before the next decay step in update.
        this.countdown = value;
    }

    public final void setHidden(boolean hidden) {
    }

    public final void setDelay(int value) {
        // level is the charge built up so far; type 0 triggers at 4 and type 1 at 5, and getScore
        // reports it.
        this.level = value;
    }

    public final void setDepth(int value) {
    }

    public final void setFlipped(boolean flipped) {
        this.flag = flipped;
    }

    public final void setStage(int value) {
    }

    public final void update() {
    	int checkpoint = 0;
        // Every 20 ticks an untriggered type 0 switch loses one point of level, which never drops
        // below 0.
        --this.countdown;
        if (this.countdown <= 0) {
            if (this.type == 0 && !this.engaged) {
            	--this.level;
            }

            if (this.level <= 0) {
            	this.level = 0;
            }

            this.countdown = 20;
        }
		// Any exception is printed with checkpoint, and the next tick runs update
		// again.
		try {
	        super.update();
	        if (this.animation == this.triggerFrame) {
	            if (this.type == 0) {
	                // Type 0 allows 4 frames per point of level. Type 1 allows 5, so level 3 caps
	                // frameIndex at 14. At 4 points, type 1 moves up to 5, which is its trigger
	                // value.
	                if (this.frameIndex >= this.level << 2) {
	                    this.frameIndex = (short) (this.level << 2);
	                }
	            } else if (this.type != 2) {
	                // Type 3 also reaches this branch but, like type 2, is left uncapped.
	                if (this.type == 1 && this.frameIndex >= this.level * 5) {
	                    if (this.level == 4) {
	                    	this.level = (this.level+1);
	                    }
	
		                    this.frameIndex = (short) (this.level * 5 - 1);
		                }
		            }
	        }
	
					checkpoint = 1;
		            // Trigger conditions: type 0 at level 4, type 1 at level 5, types 2 and 3 when
		            // pressed.
		            if (this.type == 0 && this.level == 4 || this.type == 2 && this.pressed || this.type == 1 && this.level == 5 || this.type == 3 && this.pressed) {
		                if (GameScreen.sceneId == 10 && this.type == 1) {
		                    Mover.reverse = true;
		                }
	
		                if (this.type == 0 && this.level == 4) {
		                    // engaged stops the level decay at the top of update, so a triggered
		                    // type 0 switch no longer loses level.
		                    this.engaged = true;
		                }
	
		                this.triggered = true;
		            }
	
		            // The effect waits until the trigger animation has finished playing, and
		            // triggered clears once it fires.
		            if (this.animation == this.triggerFrame && this.triggered && this.isFinished()) {
		                // queueGate runs for every effectKind, before any triggerEvent.
		                Sprite2.world.queueGate(((int)this.gate),((int)this.effectKind),((int)this.value));
						checkpoint = 2;
		                this.setFrame(this.effectFrame);
						checkpoint = 8;
		                // Kinds 5, 8, 11 and 12 fire a range of values; 3, 6 and 7 fire once; 9
		                // and 10 are handled below; any other kind only queues the gate.
		                if (this.effectKind != 5 && this.effectKind != 8 && this.effectKind != 11 && this.effectKind != 12) {
		                    if (this.effectKind != 6 && this.effectKind != 7 && this.effectKind != 3) {
		                        if (this.effectKind == 9) {
		                            // Packs value into the high nibble: value 2 with highValue 3
		                            // gives 35 (0x23).
		                            this.value = (byte) (this.value << 4 | this.highValue);
		                            this.applyChange();
		                        } else if (this.effectKind == 10) {
		                            // Kind 10 also restores the start frame and resets level.
		                            this.setFrame(this.startFrame);
		                            this.applyChange();
		                            this.level = 0;
		                        }
		
		                        
		                    } else {
		                        this.applyChange();
		                    }
		                } else {
		                    // Fires every value from value to highValue: 2 and 4 fire 2, 3 and 4
		                    // and leave value at 5. Because value then ends above highValue, a
		                    // later trigger of the same switch fires nothing here.
		                    if(this.value != this.highValue) {
		                        int current = this.value;
		                        while(current < this.highValue+1) {
		                            this.applyChange();
		                            ++current;
		                            ++this.value;
		                        }
		                    } else {
		                    	System.out.println("12121121");
		                        // When the two ends are equal, a single event fires.
		                        this.applyChange();
		                    }
		
		                   
		                }

						checkpoint = 9;
		                this.triggered = false;
		            }

	

					checkpoint = 3;
		            // flag is cleared every tick it is seen, and swaps startFrame for triggerFrame.
		            if (this.flag) {
		                if (this.animation == this.startFrame) {
							checkpoint = 6;
		                    this.animation = ((short)this.triggerFrame);
		                }

		                this.flag = false;
		            }


		        } catch (Exception ex) {
					System.out.println("OrganSwitch  update ex = " + ex + "  bug = " + checkpoint);
		                }
		    }
}
