package unnamed;

public class WheelSprite extends SceneLayer
{
	private static int startLevel;
	
	private int speed = 0;
	public static int selected;
	
	public static int[] angles;
	public static boolean[] lockedSlots;
	
	public WheelSprite()
	{
		allocate(1);
		addAnimatedSprite(8209, 8200, 0, 110, 88);
	}
	
	public static void initAngles()
	{
		startLevel = GameplayScreen.extraSlots;
		selected = 0;
		
		// Ten slots 66 apart: 0, -66 ... -594.
		angles = new int[10];
		lockedSlots = new boolean[10];

		for(int i=0; i<10; i++)
		{
			angles[i] = -66 * i;
			lockedSlots[i] = false;
		}
	}
	
	public void onShow()
	{
		if(frames[0] != startLevel)
		{
			setPieceFrame(0, startLevel);
		}
		
		super.onShow();
		
		// Speed changes only when the animation steps forward; otherwise the last speed is kept.
		int delta = sprites[0].getDeltaX();
		
		if(delta > 0)
		{
			speed = delta;
		}
		
		selected = -1;
		
		for(int i=0; i<10; i++)
		{
			angles[i] += speed;
			
			if(lockedSlots[i])
			{
				// Locked slots travel on to 286 before wrapping back by 660, the full span of ten
				// slots.
				if(angles[i] > 286)
				{
					angles[i] -= 66 * 10;
				}
			}
			else
			{
				if(angles[i] > 0)
				{
					angles[i] -= 66 * 10;
				}
			}
			
			// The highlight is the slot strictly between -132 and -66, or -1 if there is none.
			if(angles[i] < -66 && angles[i] > -66*2)
			{
				selected = i;
			}
		}
	}
}
