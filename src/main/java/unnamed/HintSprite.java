package unnamed;

/**
 * Intro actor tied to one scroll slot. The static started flag lets only one instance run at a
 * time, until it passes the bounds edge or resetShown is called.
 */
public class HintSprite extends SceneLayer
{
	private int state = 0;
	private int slot;
	private boolean waiting;
	private int timer;
	private static boolean started;
	private static int[] bounds;
	
	public HintSprite(int slot)
	{		
		this.slot = slot;
		
		allocate(2);
		addAnimatedSprite(8208, 8199, 5, 0, 0);
		addSprite(8208, 8199, 0, 0, 0);
	}
	
	/**
	 * Copies the first four entries, so the array needs at least four.
	 */
	public static void setBounds(int[] bounds)
	{
		HintSprite.bounds = new int[4];
		
		for(int i=0; i<4; i++)
		{
			HintSprite.bounds[i] = bounds[i];
		}
	}
	
	public static boolean isShown()
	{
		return started;
	}
	
	public static void resetShown()
	{
		started = false;
	}
	
	public int getFrameIndex()
	{
		if(state == 3)
		{
			// frames[1] holds index+1, so this gives back the index passed to start.
			return frames[1] - 1;
		}
		else
		{
			return -1;
		}
	}
	
	public int getSlot()
	{
		return slot;
	}
	
	public boolean show(int index)
	{
		// State 5 of part 0 is the idle state.
		if(!started && frames[0] == 5)
		{
			setPieceFrame(0, 7);
			setPieceFrame(1, index+1);
			
			setPieceOffset(0, bounds[0] + bounds[2]/2, bounds[1] + bounds[3]/2);
			setPieceOffset(1, bounds[0] + bounds[2]/2, bounds[1] + bounds[3]/2);
			
			waiting = false;
			started = true;
			count = 1;
			state = 1;
			
			return true;
		}
		else 
		{
			return false;
		}
	}
	
	public void enterState()
	{
		state = 6;
		
		setPieceOffset(0, getPieceX(0), 88 - getPieceHeight(0) * 3/2);
		setPieceOffset(1, getPieceX(0), getPieceY(0));
		
		WheelSprite.lockedSlots[slot] = false;
		timer = 0;
	}
	
	public void exitState()
	{
		WheelSprite.lockedSlots[slot] = false;
		
		setPieceFrame(0, 5);
		setPieceFrame(1, 0);
		
		state = 0;
	}
	
	public void onShow()
	{		
		switch(state)
		{
			case 1:
				{
					if(frames[0] == 8)
					{	
						// Waits one extra update after part 0 reaches state 8 before switching.
						if(count != 2)
						{
							count = 2;
						}
						else
						{
							setPieceFrame(0, 6);
							state = 2;
						}
					}
					else
					{
						super.onShow();
					}
				}
			break;
			case 2:
				{
					super.onShow();
					
					int gnomeX = getPieceX(0);
					
					if(gnomeX + getPieceWidth(0) < 0)
					{
						setPieceFrame(0, 8);
						state = 3;
					}
					else if(!WheelSprite.lockedSlots[slot] && gnomeX < bounds[0])
					{
						// Passing the left bound frees start for other instances and locks this
						// scroll slot.
						HintSprite.started = false;
						WheelSprite.lockedSlots[slot] = true;
					}
					else if(GameplayScreen.extraSlots > 2)
					{
						// Above belt level 2 the actor is advanced twice per update.
						super.onShow();
					}
					
					setPieceOffset(1, getPieceX(0), getPieceY(0));
				}
			break;
			case 3:
				{
					if(getPieceX(0) > 0 && WheelSprite.angles[slot] < 0)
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
					
					setPieceOffset(0, WheelSprite.angles[slot], 88);
					setPieceOffset(1, getPieceX(0), getPieceY(0));
				}
			break;
			case 4:
				{
					exitState();
				}
			break;
			case 6://Taken by an order post
				{
					// Accumulates BaseScreen.frameDelta up to 2000, then 1500 more in state 7, before
					// returning to idle.
					timer += BaseScreen.frameDelta;
					
					if(timer >= 2000)
					{
						count = 1;
						timer = 0;
						
						state = 7;
					}
				}
			break;
			case 7:
				{
					timer += BaseScreen.frameDelta;
					
					if(timer >= 1500)
					{
						setPieceFrame(0, 5);
						setPieceFrame(1, 0);
						
						state = 0;
					}
				}
			break;
		}
	}
}
