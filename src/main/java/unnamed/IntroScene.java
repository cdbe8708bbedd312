package unnamed;

/**
 * Intro actor tied to one scroll slot. The static started flag lets only one instance run at a
 * time, until it passes the bounds edge or unlock is called.
 */
public class IntroScene extends Actor
{
	private int state = 0;
	private int slot;
	private boolean waiting;
	private int timer;
	private static boolean started;
	private static int[] bounds;
	
	public IntroScene(int slot)
	{		
		this.slot = slot;
		
		setCount(2);
		setRange(8208, 8199, 5, 0, 0);
		setDefault(8208, 8199, 0, 0, 0);
	}
	
	/**
	 * Copies the first four entries, so the array needs at least four.
	 */
	public static void setBounds(int[] bounds)
	{
		IntroScene.bounds = new int[4];
		
		for(int i=0; i<4; i++)
		{
			IntroScene.bounds[i] = bounds[i];
		}
	}
	
	public static boolean isLocked()
	{
		return started;
	}
	
	public static void unlock()
	{
		started = false;
	}
	
	public int getResultIndex()
	{
		if(state == 3)
		{
			// states[1] holds index+1, so this gives back the index passed to start.
			return states[1] - 1;
		}
		else
		{
			return -1;
		}
	}
	
	public int getIndex()
	{
		return slot;
	}
	
	public boolean start(int index)
	{
		// State 5 of part 0 is the idle state.
		if(!started && states[0] == 5)
		{
			setStateAt(0, 7);
			setStateAt(1, index+1);
			
			setPosition(0, bounds[0] + bounds[2]/2, bounds[1] + bounds[3]/2);
			setPosition(1, bounds[0] + bounds[2]/2, bounds[1] + bounds[3]/2);
			
			waiting = false;
			started = true;
			phase = 1;
			state = 1;
			
			return true;
		}
		else 
		{
			return false;
		}
	}
	
	public void showFail()
	{
		state = 6;
		
		setPosition(0, getX(0), 120 - getHeight(0) * 3/2);
		setPosition(1, getX(0), getY(0));
		
		ScrollLayer.lockedSlots[slot] = false;
		timer = 0;
	}
	
	public void reset()
	{
		ScrollLayer.lockedSlots[slot] = false;
		
		setStateAt(0, 5);
		setStateAt(1, 0);
		
		state = 0;
	}
	
	public void update()
	{		
		switch(state)
		{
			case 1:
				{
					if(states[0] == 8)
					{	
						// Waits one extra update after part 0 reaches state 8 before switching.
						if(phase != 2)
						{
							phase = 2;
						}
						else
						{
							setStateAt(0, 6);
							state = 2;
						}
					}
					else
					{
						super.update();
					}
				}
			break;
			case 2:
				{
					super.update();
					
					int gnomeX = getX(0);
					
					if(gnomeX + getWidth(0) < 0)
					{
						setStateAt(0, 8);
						state = 3;
					}
					else if(!ScrollLayer.lockedSlots[slot] && gnomeX < bounds[0])
					{
						// Passing the left bound frees start for other instances and locks this
						// scroll slot.
						IntroScene.started = false;
						ScrollLayer.lockedSlots[slot] = true;
					}
					else if(Settings2.currentLevel > 2)
					{
						// Above level 2 the actor is advanced twice per update.
						super.update();
					}
					
					setPosition(1, getX(0), getY(0));
				}
			break;
			case 3:
				{
					if(getX(0) > 0 && ScrollLayer.offsets[slot] < 0)
					{
						// Two consecutive qualifying updates are needed before the reset.
						if(waiting)
						{
							state = 4;
						}
						else
						{
							waiting = true;
						}
					}
					
					setPosition(0, ScrollLayer.offsets[slot], 120);
					setPosition(1, getX(0), getY(0));
				}
			break;
			case 4:
				{
					reset();
				}
			break;
			case 6://Start failed
				{
					// Accumulates Clock.elapsed up to 2000, then 1500 more in state 7, before
					// returning to idle.
					timer += Clock.elapsed;
					
					if(timer >= 2000)
					{
						phase = 1;
						timer = 0;
						
						state = 7;
					}
				}
			break;
			case 7:
				{
					timer += Clock.elapsed;
					
					if(timer >= 1500)
					{
						setStateAt(0, 5);
						setStateAt(1, 0);
						
						state = 0;
					}
				}
			break;
		}
	}
}
