/*
 * Moves or trims a block in the way mode selects: it vanishes at once, retracts or extends its
 * height, sinks with its bottom edge fixed, narrows, shrinks from the left, or slides up, down,
 * left or right toward a target. The changes are held in offsetX, offsetY, width, baseX and baseY,
 * which getBounds, getHitBox and getOverlayFrame all read, so every returned rectangle shrinks
 * together. setAnimation must load the row first, and modes 5 to 8 also read a travel distance
 * from entry 5.
 */
package saint;

/**
 * A block driven by mode (entry 4). It does nothing until setBlocked sets engaged.
 */
public final class SlidingBlock extends Entity implements Sprite{
	
	private byte slideDirection;
	 private int mode;
	    private int travel;
	    /**
	     * Added to hitHeight: 0 means full height and -hitHeight means none; used by modes 1 and
	     * 2.
	     */
	    private int offsetY;
	    /**
	     * Trimmed from the left edge; once it equals width nothing is left.
	     */
	    private int offsetX;
	    /**
	     * Stop coordinate for modes 5 to 8: baseY or baseX moved by travel.
	     */
	    private int target;
	    /**
	     * Mode 5 ticks to wait before moving, from entry 6.
	     */
	    private int delay;

	    public SlidingBlock() {
	        this.mode = 0;
	        this.travel = 0;
	        this.target = 0; 
	    }

	    public final int[] getHitBox()
	    {
	        // Callers must handle null. It is returned once offsetX reaches width, and also when
	        // mode 3 has brought width to 0 while offsetX is still 0.
	        if (width == offsetX) {
	            return null;
	        }
	        // Width 32, offsetX 8 and offsetY -4 give a box at baseX + 8 that is 24 wide and
	        // hitHeight - 4 tall; the y offset comes from dialogBytes for state 7.
	        return new int[]{baseX + offsetX, baseY + GameLoader.dialogBytes[state][1 + (animation << 1)], width - offsetX, hitHeight + offsetY};
	    }       
	    
	    public final int getSpeed() {
	        return this.animation;
	    }

	    public final int getDirection() {
	        return 0;
	    }

	    public final int[] getBounds() {
	        if (width == offsetX) {
	            return null;
	        }
	        // Same rectangle as getHitBox.
	        return new int[]{baseX + offsetX, baseY + GameLoader.dialogBytes[state][1 + (animation << 1)], width - offsetX, hitHeight + offsetY};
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
	        return 0;
	    }

	    public final boolean isFlipped() {
	        return flag;
	    }

	    public final int getTimer() {
	        return 0;
	    }

	    public final int getKind() {
	        return this.typeCode;
	    }

	    public final int getCount() {
	        return this.width;
	    }

	    public final int getPhase() {
	        return baseX;
	    }

	    public final int getLayer() {
	        return baseY;
	    }

	    public final void setAnimation(int index) {
	        short[] data = GameLoader.objectPositions[index];
	        state=7;
	        baseX=data[0];
	        baseY=data[1];
	        animation=data[2];
	        typeCode=data[3];
	        mode=data[4];
	        // state 7 selects this block's row in animationSizes and dialogBytes.
	        width=GameLoader.animationSizes[state][animation << 1];
	        hitHeight=GameLoader.animationSizes[state][1 + (animation << 1)];
	        offsetY=0;
	        offsetX=0;
	        // Default step of 2; mode 6 overrides it with 16.
	        velocityY=2;
	        slideDirection=0;
	        // flag starts true so mode 1 can move; it clears after the first full extension.
	        flag=true;
	        switch(this.mode) {
	        case 5:
	        	this.travel=data[5];
	            // Mode 5 moves baseY down by travel: baseY 100 with travel 20 gives target 80.
	            this.target=(this.baseY- travel);
	            this.delay=data[6];
	        	break;
	        case 6:
	            this.travel=data[5];
	            this.target=this.baseY+travel;
	            velocityY=16;
	        	break;
	        case 7:
	            this.travel=data[5];
	            this.target=this.baseX-travel;
	        	break;
	        case 8:
	            this.travel=data[5];
	            this.target=this.baseX+travel;  	
	        }
	        active=true;

	    }

	    public final void setBlocked(boolean blocked) {
	        this.engaged = true;
	    }

	    public final void setActive(boolean enabled) {
	        active=enabled;
	    }

	    public final void setLocked(boolean locked) {
	    }

	    public final void setSpeed(int value) {
		// In mode 1, slideDirection 0 retracts the block and 1 extends it back.
		this.slideDirection=((byte)value);

	    }

	    public final void setHidden(boolean hidden) {
	    }

	    public final void setDelay(int value) {
	    }

	    public final void setDepth(int value) {
	    }

	    public final void setFlipped(boolean flipped) {
	        flag = flipped;
	    }

	    public final void setStage(int value) {
	        baseY = value;
	    }

	    public final short[] getOverlayFrame() {
	        // Shifts drawX and drawY by the offsets on every call; the returned rectangle is
	        // screen-relative and trimmed like getBounds.
	        this.drawY = this.drawY + this.offsetY;
	        this.drawX = this.drawX + this.offsetX;
	        return new short[]{((short) (baseX - Sprite2.world.cameraX + offsetX)), ((short) (baseY - Sprite2.world.cameraY)), ((short) (this.width-this.offsetX)), ((short) (this.hitHeight + this.offsetY))};
	    }

	    public final void update() {
	        super.update();
	        if(!this.engaged) return;
	        switch(this.mode) {
	        case 0:
	        	// Mode 0 deactivates on the first engaged tick.
	        	active=(false);
	            return;
	        case 1: 	
	        	if (this.flag) {
	        		// slideDirection values other than 0 and 1 leave the block unchanged.
	        		switch(this.slideDirection) {
	                case 0:
	                    // Retracts by velocityY: with hitHeight 32 and step 2 it reaches -32 and
	                    // deactivates after 16 ticks.
	                    this.offsetY=(this.offsetY - this.velocityY);
	                    if(this.offsetY <= -this.hitHeight) {
	                        this.offsetY=(-this.hitHeight);
	                        this.active=(false);
	                    }
	                    
	                    break;
	                case 1:
	                    // Extends at 16 times the speed. On reaching 0 it shakes the screen and
	                    // clears flag, so this happens once.
	                    this.offsetY=(this.offsetY+(this.velocityY<<4));
	                    if(this.offsetY >= 0) {
	                        this.offsetY=(0);
	                        Sprite2.world.setShake(-1, 0, -1, 7);
	                        this.flag=(false);
	                    }
	                    
	                }
		            return;
	        	}
	        	break;
	        case 2:
	        	// baseY grows by the same amount offsetY shrinks, so the bottom edge stays fixed
	        	// while the top closes in: baseY 100 and hitHeight 32 become 102 and a height of
	        	// 30.
	        	this.baseY=(this.baseY+this.velocityY);
	        	this.offsetY=(this.offsetY-this.velocityY);
	        	if(this.offsetY< -this.hitHeight) {
		            this.offsetY=(-this.hitHeight);
		            // On the last step offsetY is clamped and baseY moves by hitHeight before the
		            // block deactivates.
		            this.baseY=(this.baseY+this.hitHeight);
		            active=(false);
		            return;
		        	}
	        	break;
	        case 3:
	        	// Narrows by velocityY a tick: width 32 at step 2 reaches 0 on tick 16 and is
	        	// clamped and deactivated on tick 17.
	        	this.width=(short)(this.width-this.velocityY);
	        	if(this.width<0) {
		            this.width=0;
		        	active=(false);
		            return;
		            }
	        	break;
	        case 4:
	        	// Once offsetX equals width, getBounds and getHitBox return null.
	        	this.offsetX=(this.offsetX+this.velocityY);
	        	if(this.offsetX>=this.width) {
		            this.offsetX=(this.width);
		        	active=(false);
		            return;
	             }
	        	break;
	        case 5:
	        	if(this.baseY>=this.target) {
	        		// delay is tested before it drops, so delay 3 waits three ticks and first
	        		// moves on the fourth, then moves every tick. Movement stops only once baseY
	        		// is below target: from 100 toward 80 at step 2 it ends at 78.
	        		if(this.delay--<=0) this.baseY=(this.baseY-this.velocityY);
	        		return;
	        	}
	        	break;
	        case 6:
	        	// baseY grows by velocityY while it is at most target, so it ends past target by
	        	// up to velocityY; modes 7 and 8 do the same on baseX.
	        	if(this.baseY<=this.target) {
	        		this.baseY=(this.baseY+this.velocityY);
	        		return;
	        	}
	        	break;
	        case 7:
	        	if(this.baseX>=this.target) {
	        		this.baseX=(this.baseX-this.velocityY);
	        		return;
	        	}
	        	break;
	        case 8:
	        	if(this.baseX<=this.target) {
	        		this.baseX=(this.baseX+this.velocityY);
	        	}
	        	break;
	       
	        	}
	        }
	    }
