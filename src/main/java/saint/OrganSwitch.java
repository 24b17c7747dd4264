/*
 * Switch object loaded from one GameLoader.objectPositions row by setAnimation. Each update counts
 * down to step level; the end animation's frame is held at a level-based limit. A mode-specific
 * condition sets triggered, and when the end animation then finishes, the switch queues its gate,
 * plays its effect animation and raises its world event. setFlipped(true) makes the next update
 * swap the start animation for the end animation. The Sprite getters mostly expose Entity fields
 * under other names, and the static rewardReady is shared by all switches.
 */
package saint;

public final class OrganSwitch extends Entity implements Sprite
{
    
    /**
     * 0: level decays and the end frame is held at level*4; 1: the end frame is held at level*5-1
     * and triggers at level 5; 2: triggers when rewardReady is set.
     */
    private byte         mode = 0;
	private byte endIndex;
	private byte       startIndex;
	private byte       effectIndex;
	private byte       gate;
    private boolean    triggered = false;
    /**
     * Static, so setLocked on any switch affects every mode-2 switch.
     */
    private static boolean  rewardReady = false;
    private byte eventId;
    private byte eventType;
    
    
    public final int getSpeed()
    {
        return super.animation;
    }

    public final int getDirection()
    {
        return mode;
    }
    
    public final int[] getBounds()
    {
        return super.getBounds();
    }
    
    public final int nextTick()
    {
        return 0;
    }

    public final boolean isActive()
    {
        return super.active;
    }

    /**
     * Sprite getters map Entity fields: health is hitHeight, score is level, count is width, and
     * phase and layer are baseX and baseY.
     */
    public final int getHealth()
    {
        return super.hitHeight;
    }

    public final int getLives()
    {
        return 0;
    }

    public final int getType()
    {
        return 0;
    }

    public final int getScore()
    {
        return super.level;
    }

    public final boolean isFlipped()
    {
        return false;
    }

    public final int getTimer()
    {
        return 0;
    }

    public final int getKind()
    {
        return super.typeCode;
    }

    public final int[] getHitBox()
    {
        return super.getBounds();
    }

    public final int getCount()
    {
        return super.width;
    }

    public final int getPhase()
    {
        return super.baseX;
    }

    public final int getLayer()
    {
        return super.baseY;
    }

    /**
     * Row entries: 0-1 position, 2 event type, 3 type code, 4 event id, 5 gate, 6 start animation,
     * 7 end animation, 8 effect animation, 9 mode plus one (so 1 gives mode 0). update compares
     * against these indexes.
     */
    public final void setAnimation(int index)
    {
        short data[] = GameLoader.objectPositions[index];
        super.state = (byte)6;
        super.baseX = data[0];
        super.baseY = data[1];
        this.eventType = (byte)data[2];
        super.typeCode = (byte)data[3];
        this.eventId =(byte)data[4];
        this.gate  =  (byte)data[5];
        super.animation = data[6];
        this.startIndex = (byte)data[6];
        this.endIndex = (byte)data[7];
        this.effectIndex = (byte)data[8];
        mode = (byte)(data[9] - 1);
        // Size comes from a pair of entries per animation in animationSizes[6], so animation 3 reads
        // entries 6 and 7.
        super.width = GameLoader.animationSizes[super.state][super.animation << 1];
        super.hitHeight = GameLoader.animationSizes[super.state][super.animation << 1 | 1];
        super.flag = false;
        super.active = true;
    }

    /**
     * Sets engaged whatever the argument is; in mode 0 this stops level decaying.
     */
    public final void setBlocked(boolean active)
    {
    	super.engaged =  true;
    }
    
    public final void setActive(boolean active)
    {
    }

    public final void setLocked(boolean isLocked)
    {
        rewardReady = isLocked;
    }
    
    /**
     * Sets the updates left before the next level step; later steps restart at 20.
     */
    public final void setSpeed(int speed)
    {
        super.countdown = speed;
    }

    public final void setHidden(boolean invisible)
    {
    }

    public final void setDelay(int delay)
    {
        // Sets level directly, which drives both the frame limits and the trigger conditions.
        super.level = delay;
    }

    public final void setDepth(int depth)
    {
    }

    public final void setFlipped(boolean flip)
    {
        super.flag = flip;
    }

    public final void setStage(int stage)
    {
    }
    
    /**
     * Per tick: level countdown, base update, frame hold, trigger test, event firing, then the
     * flag swap.
     */
    public final void  update()
    {
    	int checkpoint = 0;
        try{
            // countdown counts updates and restarts at 20 each time it runs out, so in mode 0 level
            // drops by one every 20 updates until engaged is set, never below 0.
            super.countdown--;
            if(super.countdown <= 0)
            {
            	if(mode == 0)
            	{
            		if(!super.engaged ){			    			   
				    level--;
            		}            		
            	}
                if(super.level <= 0)
                {
                    super.level = 0;
                }
                super.countdown = 20;                
            }
            super.update();   
            
            if(super.animation == endIndex)
            {
            	 if(mode == 0){
	                // Mode 0 holds the end animation at frame level*4, so level 3 stops it at
	                // frame 12.
	                if(super.frameIndex >= super.level << 2)
	                {
	                    super.frameIndex = (short)(super.level << 2);
	                }
            	 }else if(mode == 2)
                {
                 
                }else if(mode == 0)
                {
                   
                }else if(mode == 1)
                {
                	
                    if(super.frameIndex >= super.level * 5)
                    {
                    	// Mode 1 holds at frame level*5-1; at level 4 the count first steps to 5,
                    	// so the hold moves to frame 24 and the trigger below fires.
                    	if(super.level == 4)
                    	{
                    		super.level++;
                    	}
                        super.frameIndex = (short)(super.level * 5 - 1);
                    }
                }
            }

            
            checkpoint = 1;
            // Trigger conditions: level 4 in mode 0, rewardReady in mode 2, level 5 in mode 1.
            if(mode == 0 && level == 4 || mode == 2 && rewardReady || mode == 1 && level == 5)
            {               
                if(GameScreen.sceneId == 10 && mode == 1)
                {
                    Mover.reverse = true;
                }
                // Setting engaged stops the mode 0 countdown, so level stays at 4.
                if(mode == 0 && level == 4){
                	 super.engaged =  true;
                	 
                }
              triggered = true;
            }
            // Fires only when the end animation has finished while triggered. triggered is cleared
            // afterwards but is set again on any later update where the condition above still
            // holds.
            if((super.animation == endIndex) && triggered && isFinished())
            {
            	checkpoint = 2;
                world.queueGate(gate, eventType, eventId);
                setFrame(effectIndex);    
                checkpoint = 8;
                Hero.flags[0] = 0;
                world.triggerEvent(eventType, eventId);
                checkpoint = 9;
                triggered = false;
            }            
            checkpoint = 3;
            // Swaps the start animation for the end animation once; from any other animation the
            // flag is just cleared.
            if(super.flag)
            {
                if(super.animation == this.startIndex)
                {
                    super.animation = (short)this.endIndex;
                }
              
                super.flag = false;
            }
        }
        catch(Exception ex)
        {
            System.out.println("OrganSwitch  update ex = " + ex + "  bug = "+ checkpoint );
        }
    }
}
