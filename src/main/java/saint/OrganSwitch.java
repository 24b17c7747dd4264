package saint;

public final class OrganSwitch extends Entity implements Sprite
{
    
    private byte         mode = 0;
	private byte endIndex;
	private byte       startIndex;
	private byte       effectIndex;
	private byte       lockX;
    private boolean    triggered = false;
    private static boolean  rewardReady = false;
    private byte lockSize;
    private byte lockY;
    
    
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
        return (int[])super.getBounds();
    }
    
    public final int nextTick()
    {
        return 0;
    }

    public final boolean isActive()
    {
        return super.active;
    }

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
        return super.dirty;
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
        return super.direction;
    }

    public final int[] getHitBox()
    {
        return (int[])super.getBounds();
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
     * Reads one row of GameLoader.objectPositions, which needs at least ten entries; entry 6 is
     * both the first animation and startIndex.
     */
    public final void setAnimation(int level)
    {
        short temp[] = GameLoader.objectPositions[level];
        super.state = (byte)6;
        super.baseX = temp[0];
        super.baseY = temp[1];
        this.lockY = (byte)temp[2];
        super.direction = (byte)temp[3];
        this.lockSize =(byte)temp[4];
        this.lockX  =  (byte)temp[5];
        super.animation = temp[6];
        this.startIndex = (byte)temp[6];
        this.endIndex = (byte)temp[7];
        this.effectIndex = (byte)temp[8];
        // A stored 1, 2 or 3 becomes mode 0, 1 or 2.
        mode = (byte)(temp[9] - 1);
        // Size comes from a pair of entries per animation in pageImages[6], so animation 3 reads
        // entries 6 and 7.
        super.width = GameLoader.pageImages[super.state][super.animation << 1];
        super.hitHeight = GameLoader.pageImages[super.state][super.animation << 1 | 1];
        super.flag = false;
        super.active = true;
    }

    public final void setBlocked(boolean active)
    {
    	super.active2 =  true;
    }
    
    public final void setActive(boolean active)
    {
    }

    /**
     * rewardReady is static, so this sets it for every switch at once.
     */
    public final void setLocked(boolean isLocked)
    {
        rewardReady = isLocked;
    }
    
    public final void setSpeed(int speed)
    {
        super.range = speed;
    }

    public final void setHidden(boolean invisible)
    {
    }

    public final void setDelay(int delay)
    {
        super.dirty = delay;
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
    
    public final void  update()
    {
    	int bug = 0;
        try{
            // range counts updates and restarts at 20 each time it runs out, so in mode 0 dirty
            // drops by one every 20 updates until active2 is set, never below 0.
            super.range--;
            if(super.range <= 0)
            {
            	if(mode == 0)
            	{
            		if(!super.active2 ){			    			   
				    dirty--;
            		}            		
            	}
                if(super.dirty <= 0)
                {
                    super.dirty = 0;
                }
                super.range = 20;                
            }
            super.update();   
            
            if(super.animation == endIndex)
            {
            	 if(mode == 0){
	                // Mode 0 holds the end animation at frame dirty*4, so dirty 3 stops it at
	                // frame 12.
	                if(super.frameIndex >= super.dirty << 2)
	                {
	                    super.frameIndex = (short)(super.dirty << 2);
	                }
            	 }else if(mode == 2)
                {
                 
                }else if(mode == 0)
                {
                   
                }else if(mode == 1)
                {
                	
                    if(super.frameIndex >= super.dirty * 5)
                    {
                    	// Mode 1 holds at frame dirty*5-1; at dirty 4 the count first steps to 5,
                    	// so the hold moves to frame 24 and the trigger below fires.
                    	if(super.dirty == 4)
                    	{
                    		super.dirty++;
                    	}
                        super.frameIndex = (short)(super.dirty * 5 - 1);
                    }
                }
            }

            
            bug = 1;
            if(mode == 0 && dirty == 4 || mode == 2 && rewardReady || mode == 1 && dirty == 5)
            {               
                if(GameScreen.sceneId == 10 && mode == 1)
                {
                    Mover.reverse = true;
                }
                // Setting active2 stops the mode 0 countdown, so dirty stays at 4.
                if(mode == 0 && dirty == 4){
                	 super.active2 =  true;
                	 
                }
              triggered = true;
            }
            // The lock changes only once the end animation has finished, never mid-animation.
            if((super.animation == endIndex) && triggered && isFinished())
            {
            	bug = 2;
                world.setDirection(lockX, lockY, lockSize);
                setFrame(effectIndex);    
                bug = 8;
                Hero.flags[0] = 0;
                world.triggerEvent(lockY, lockSize);
                bug = 9;
                triggered = false;
            }            
            bug = 3;
            // flag comes from setFlipped; it moves the start animation to the end animation, then
            // is cleared.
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
            System.out.println("OrganSwitch  update ex = " + ex + "  bug = "+ bug );
        }
    }
}
