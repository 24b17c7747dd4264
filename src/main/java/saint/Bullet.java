/*
 * Pooled projectile sprite with three spawn factories. Each factory takes a free slot from a pool
 * through GameScreen.findFree, fills in the start point, motion type, speed and animation, and
 * marks the slot active; it returns null when no slot is free. update() runs each tick: it counts
 * down cooldown, steps the frame, moves the bullet by motionType, checks for platform landing and
 * tile hits, then deactivates it once it leaves the view or screen rect. paint() draws the current
 * frame's parts from GameLoader tables, offset by the camera and mirrored when moving left. The
 * static baseSpeed, shotDelay and bounceCount are shared by every bullet and overwritten by
 * spawns.
 */
package saint;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet extends Sprite2
{

	/**
	 * Selects the update branch: 0 moves only horizontally, 2 adds 2 to velocityY each update, 4
	 * goes out and back, 5 and 6 follow their own rules, and any other value, such as the 3 set by
	 * spawnFixed, moves outward along the angle table.
	 */
	byte motionType;
	private byte speedStep;

	private int originX;

	private short startX;

	private short startY;

	private short radius;

	private byte angleIndex;

	/**
	 * Static, so each spawnFixed or spawnTracking call overwrites it for all bullets; motion 4
	 * uses it as the return speed.
	 */
	private static int baseSpeed;

	/**
	 * Static; spawnPatterned sets 5 and spawnTracking sets 20, and motion 6 reads whichever value
	 * was set last.
	 */
	private static byte shotDelay;

	private int bounceTicks = 0;

	private int spreadOffset;

	private int imageId;

	/**
	 * Drops by one per update and stops at 0; each spawn resets it to 0.
	 */
	int cooldown;

	boolean deflected;

	int direction;

	/**
	 * Motion 4 phase: 1 outbound, 2 braking past 30 px, 3 returning, 4 stopped.
	 */
	private byte moveState;

	/**
	 * Static count of motion-4 turns, shared by all bullets and reset to 0 by spawnFixed and
	 * spawnTracking.
	 */
	private static int bounceCount;

	/**
	 * Distance from originX at which a motion-4 bullet turns; only the constructor sets it.
	 */
	private int maxDistance;

	private int ticks;

	short kindIndex;

	/** Picks the hit effect of a motion-0 shot (0 or 1). */
	byte variant;

	boolean hasHit;

	/**
	 * Pool slots start inactive; the spawns later overwrite the cooldown of 4.
	 */
	Bullet()
	{
		maxDistance = 50;
		cooldown = 4;
		active = false;
	}

	/**
	 * Fills a free slot as a motion-3 shot that moves outward from (x, y) along angle. The first
	 * offset is computed at radius 5. Returns null if no slot is free or any step throws.
	 */
	static Bullet spawnFixed(int angle, int speed, int kind, int x, int y, int reserved, int anim,
		Bullet pool[], int spare)
	{
		Bullet bullet = null;
		try
		{
			bullet = (Bullet)GameScreen.findFree(pool);
			if(bullet == null)
			{
				return null;
			}
			bullet.baseX = x;
			bullet.baseY = y;
			bullet.originX = bullet.baseX;
			bullet.startX = (short)x;
			bullet.startY = (short)y;
			bullet.motionType = 3;
			bullet.angleIndex = (byte)angle;
			bullet.speedStep = (byte)speed;
			bullet.velocityX = bullet.speedStep;
			bullet.kindIndex = (byte)kind;
			bullet.moveState = 1;
			bullet.radius = 5;
			// Components read the 40-entry angle table at the angle and 10 entries ahead,
			// wrapping, then divide by 64: radius 5 with a table value of 64 gives 5.
			bullet.velocityX = (bullet.radius * GameLoader.sceneBytes[bullet.angleIndex]) >> 6;
			bullet.velocityY = (bullet.radius * GameLoader.sceneBytes[(bullet.angleIndex + 10) % 40]) >> 6;
			baseSpeed = bullet.speedStep;
			bullet.state = 1;
			bullet.animation = (byte)anim;
			bullet.deflected = false;
			bullet.cooldown = 0;
			bullet.active = true;
			bullet.hasHit = false;
			// Resets the shared motion-4 turn counter for every bullet, not just this one.
			bounceCount = 0;
			bullet.frameIndex = 0;
		}
		catch(Exception e)
		{
			System.out.println((new StringBuffer()).append("genge erorr=  ").append(e).toString());
			return null;
		}
		return bullet;
	}

	/**
	 * For type 5, speedX only picks the sign of the start speed. Otherwise speedX and speedY are
	 * cast to byte, so values outside -128..127 wrap.
	 */
	static Bullet spawnPatterned(int spare, int speedX, int speedY, int kind, int x, int y,
		int reserved, int anim, Bullet pool[], int type)
	{
		Bullet bullet = null;
		bullet = (Bullet)GameScreen.findFree(pool);
		if(bullet == null)
		{
			return null;
		}
		bullet.baseX = x;
		bullet.baseY = y;
		bullet.originX = bullet.baseX;
		bullet.startX = (short)x;
		bullet.startY = (short)y;
		bullet.motionType = (byte)type;
		bullet.angleIndex = 0;
		if(type == 5)
		{
			// smallest start speed whose steps 0, 2, 4, ... add up to more than 100
			int step = 0;
			int distance = 0;
			while(distance <= 100)
			{
				distance += step;
				step += 2;
			}

			// The loop ends with distance 110 and step 22, so the start speed is 22, or -22 when
			// speedX is 0 or negative.
			bullet.velocityX = speedX <= 0 ? -step : step;
		} else
		{
			bullet.velocityX = (byte)speedX;
		}
		bullet.velocityY = (byte)speedY;
		bullet.state = 1;
		bullet.direction = 0;
		bullet.cooldown = 0;
		shotDelay = 5;
		bullet.kindIndex = (byte)kind;
		bullet.animation = (byte)anim;
		bullet.hasHit = false;
		bullet.deflected = false;
		bullet.active = true;
		bullet.frameIndex = 0;
		return bullet;
	}

	/**
	 * state picks the graphics set and spreadOffset (2 for any state but 3, else 0); motion 6
	 * reads dir to pick the sign of its acceleration.
	 */
	static Bullet spawnTracking(int spare, int speed, int kind, int x, int y, int state,
		int anim, Bullet pool[], int type, int dir)
	{
		Bullet bullet = null;
		bullet = (Bullet)GameScreen.findFree(pool);
		if(bullet == null)
		{
			return null;
		}
		bullet.baseX = x;
		bullet.baseY = y;
		bullet.originX = bullet.baseX;
		bullet.startX = (short)x;
		bullet.startY = (short)y;
		bullet.motionType = (byte)type;
		bullet.angleIndex = 0;
		bullet.speedStep = (byte)speed;
		bullet.velocityX = bullet.speedStep;
		bullet.kindIndex = (byte)kind;
		bullet.moveState = 1;
		bullet.radius = 5;
		bullet.direction = dir;
		baseSpeed = bullet.speedStep;
		bullet.state = state;
		bullet.animation = (byte)anim;
		bullet.cooldown = 0;
		bullet.spreadOffset = bullet.state != 3 ? 2 : 0;
		bullet.active = true;
		bullet.hasHit = false;
		bullet.deflected = false;
		bounceCount = 0;
		// Restarts the motion-6 delay count from this spawn.
		bullet.ticks = 0;
		shotDelay = 20;
		bullet.frameIndex = 0;
		return bullet;
	}

	public final int[] getBounds()
	{
		return super.getBounds();
	}

	/**
	 * Draws the current frame. checkpoint records how far drawing got, so a thrown exception
	 * prints where it stopped; the remaining parts are skipped for this paint only.
	 */
	public final void paint(Graphics g)
	{
		int checkpoint = 0;
		try
		{
			advanceFrame();
			checkpoint = 1;
			short frameParts[] = GameLoader.frameParts[state][frameId];
			checkpoint = 2;
			// Each frame part is four shorts: a signed image id, a signed 1-based clip index, an x
			// offset and a y offset. The two signs feed signQuadrant for the transform.
			for(int j = 0; j < frameParts.length >> 2; j++)
			{
				int part = j << 2;
				short clip[] = GameLoader.clipRects[state][Math.abs(frameParts[part + 1]) - 1];
				int drawY = baseY + frameParts[part + 3] - world.cameraY;
				byte transform = Sprite2.signQuadrant(frameParts[part], frameParts[part + 1]);
				imageId = Math.abs(frameParts[part]);
				checkpoint = 3;
				Image image;
				if(imageId == 75)
				{
					image = world.coinImages[18];
				} else
				{
					checkpoint = 4;
					image = world.actImages[imageId];
				}
				checkpoint = 5;
				// A bullet moving right draws at baseX plus the offset. Moving left, the offset is
				// mirrored about baseX and the clip width is subtracted. For example, baseX 100,
				// offset 4 and width 10 give x 86 before the camera shift, drawn with transform 1.
				if(velocityX >= 0)
				{
					checkpoint = 6;
					Renderer.draw(g, clip, (baseX + frameParts[part + 2]) - world.cameraX, drawY, transform, image);
					continue;
				}
				checkpoint = 7;
				int drawX = baseX - frameParts[part + 2] - GameLoader.clipRects[state][Math.abs(frameParts[part + 1]) - 1][2] - world.cameraX;
				Renderer.drawClipped(g, clip[0], clip[1], clip[2], clip[3], drawX, drawY, 1, image);
			}

		}
		catch(Exception ex)
		{
			System.out.println((new StringBuffer()).append("draw bullet ex  ").append(ex).append("imageIndex = ").append(imageId).append(" debug = ").append(checkpoint).append("frameIndex=  ").append(frameId).toString());
		}
	}

	/**
	 * Order per tick: cooldown, frame, motion, platform check, tile check, then culling.
	 */
	public final void update()
	{
		if(cooldown <= 0)
		{
			cooldown = 0;
		} else
		{
			cooldown--;
		}
		nextFrame();
		switch(motionType)
		{
		default:
			// rotate outward from the start point along the angle table
			radius += speedStep;
			velocityX = (radius * GameLoader.sceneBytes[angleIndex]) >> 6;
			velocityY = (radius * GameLoader.sceneBytes[(angleIndex + 10) % 40]) >> 6;
			baseX = startX + velocityX;
			baseY = startY + velocityY;
			break;

		case 0: // '\0'
			baseX += velocityX;
			break;

		// The turn test uses maxDistance. The first two turns (shared count 0 and 1) stop the
		// bullet with moveState 4; later turns send it back at -baseSpeed with moveState 3.
		case 4: // '\004'
			baseX += velocityX;
			baseY += velocityY;
			if(Math.abs(baseX - originX) >= maxDistance)
			{
				if(bounceCount++ >= 2)
				{
					velocityX = -baseSpeed;
					moveState = 3;
				} else
				{
					velocityX = 0;
					moveState = 4;
				}
			}
			// Past 30 px outbound, moveState 2 brakes by 2 per update toward zero.
			if(moveState == 1 && Math.abs(baseX - originX) >= 30)
			{
				moveState = 2;
			}
			if(moveState == 2)
			{
				if(velocityX > 0)
				{
					velocityX -= 2;
				} else
				{
					velocityX += 2;
				}
			}
			// A returning bullet speeds up by 1 per update in its current direction.
			if(moveState == 3)
			{
				if(velocityX > 0)
				{
					velocityX++;
				} else
				{
					velocityX--;
				}
			}
			break;

		case 2: // '\002'
			baseX += velocityX;
			baseY += velocityY;
			if(motionType == 2)
			{
				velocityY += 2;
			}
			// State-1 bullets and animation 6 keep their animation. Otherwise velocityY picks it:
			// -4 gives 2, -2 gives 3, 0 or 2 gives 4, 4 and up give 5, and other values keep the
			// current one.
			if(state == 1 || animation == 6)
			{
				break;
			}
			if(velocityY == -4)
			{
				animation = 2;
			} else
			if(velocityY == -2)
			{
				animation = 3;
			} else
			if(velocityY == 0 || velocityY == 2)
			{
				animation = 4;
			} else
			if(velocityY >= 4)
			{
				animation = 5;
			}
			break;

		case 5: // '\005'
			// These bullets end on touching the first type 21 enemy; if that enemy is inactive
			// they end only once outside the view rect.
			for(int j = 0; j < world.actors.length; j++)
			{
				if(!(world.actors[j] instanceof Enemy) || ((Enemy)world.actors[j]).getEnemyType() != 21)
				{
					continue;
				}
				if(!world.actors[j].active)
				{
					if(!GameScreen.rectsOverlap(super.getBounds(), world.getViewRect()))
					{
						active = false;
					}
					break;
				}
				if(Sprite2.overlapsRect(super.getBounds(), world.actors[j].getBounds(true)))
				{
					Enemy.holdThinking = false;
					active = false;
					System.out.println(" here is ............ ");
					break;
				}
			}

			// At 100 px or more from origin the bullet holds still for four updates and reverses
			// on the fifth; each bullet keeps its own count.
			if(Math.abs(baseX - originX) >= 100 && ++bounceTicks >= 5)
			{
				velocityX = -velocityX;
				bounceTicks = 0;
			}
			if(bounceTicks <= 0)
			{
				baseX += velocityX;
				velocityX += 2;
			}
			break;

		case 6: // '\006'
			baseX += velocityX;
			// Once ticks passes shotDelay (the 21st update when the delay is 20), velocityX
			// changes by +1 per update if direction is 1, else by -1.
			if(ticks++ >= shotDelay)
			{
				velocityX += direction != 1 ? -1 : 1;
			}
			break;
		}
		positionX = baseX;
		positionY = baseY;
		// A result of 0 means the bullet landed: it snaps to platformTop and ends. Otherwise any
		// platform contact is cleared.
		if(checkPlatform() == 0)
		{
			positionY = platformTop;
			velocityY = 0;
			active = false;
		} else
		{
			platformIndex = -1;
			landed = false;
		}

		// Only state-1 bullets with animation 14 or 5 that did not land test tiles. The start and
		// end columns are equal, so one cell at the bullet's position is checked.
		if(!landed && state == 1 && (animation == 14 || animation == 5))
		{
			boolean hitTile = false;
			int pos = 0;
			int startTile = GameScreen.toCellX(baseX);
			int endTile = GameScreen.toCellX(baseX);
			int row = GameScreen.toCellY(baseY);
			for(int column = startTile; column <= endTile; column++)
			{
				if(!Character.blocksVertically(world.tileAttributeAt(column, row), velocityY))
				{
					continue;
				}
				velocityY = 0;
				hitTile = true;
				pos = row;
				// Snaps to the top of the hit row at row*16; row 3 gives y 48.
				baseY = pos << 4;
				break;
			}

			if(hitTile)
			{
				baseY = pos << 4;
				velocityY = 0;
				speedStep = 0;
				active = false;
				// Spawns a pickup effect chosen by animation; animation 14 also starts a shake at
				// the last index of Renderer.shakeY[5].
				switch(animation)
				{
				case 5: // '\005'
					PickupEffect.spawnPickup(baseX, baseY, 10, 12, 2, 6, 0, 24);
					break;

				case 6: // '\006'
					PickupEffect.spawnPickup(baseX, baseY, 1, 12, 3, 6, 0, 15);
					break;

				case 14: // '\016'
					PickupEffect.spawnPickup(baseX, baseY, 1, 20, 1, 0, 0, 15);
					world.setShake(-1, 5, -1, Renderer.shakeY[5].length - 1);
					break;
				}
			}
		}
		// Motion 5 is culled only inside its enemy loop.
		if(motionType == 5)
		{
			return;
		}
		// These scenes cull against the screen and all others against the wider view rect; leaving it
		// deactivates the bullet.
		if(GameScreen.sceneId != 10 && GameScreen.sceneId != 17 && GameScreen.sceneId != 41 && GameScreen.sceneId != 24 && GameScreen.sceneId != 59)
		{
			if(!GameScreen.rectsOverlap(super.getBounds(), world.getViewRect()))
			{
				active = false;
			}
		} else
		if(!GameScreen.rectsOverlap(super.getBounds(), world.getScreenRect()))
		{
			active = false;
		}
	}
}
