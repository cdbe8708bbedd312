package unnamed;

public class ScrollLayer extends Actor
{
	private static int startLevel;
	
	private int speed = 0;
	public static int highlightIndex;
	
	public static int[] offsets;
	public static boolean[] lockedSlots;
	
	public ScrollLayer()
	{
		setCount(1);
		setRange(8209, 8200, 0, 200, 120);
	}
	
	public static void init()
	{
		startLevel = Settings2.currentLevel;
		highlightIndex = 0;
		
		// Ten slots 66 apart: 0, -66 ... -594.
		offsets = new int[10];
		lockedSlots = new boolean[10];

		for(int i=0; i<10; i++)
		{
			offsets[i] = -66 * i;
			lockedSlots[i] = false;
		}
	}
	
	public void update()
	{
		if(states[0] != startLevel)
		{
			setStateAt(0, startLevel);
		}
		
		super.update();
		
		// Speed changes only when the cell gives a positive height; otherwise the last speed is
		// kept.
		int customHeight = cells[0].getCustomHeight();
		
		if(customHeight > 0)
		{
			speed = customHeight;
		}
		
		highlightIndex = -1;
		
		for(int i=0; i<10; i++)
		{
			offsets[i] += speed;
			
			if(lockedSlots[i])
			{
				// Locked slots travel on to 466 before wrapping back by 660, the full span of ten
				// slots.
				if(offsets[i] > 466)
				{
					offsets[i] -= 66 * 10;
				}
			}
			else
			{
				if(offsets[i] > 0)
				{
					offsets[i] -= 66 * 10;
				}
			}
			
			// The highlight is the slot strictly between -132 and -66, or -1 if there is none.
			if(offsets[i] < -66 && offsets[i] > -66*2)
			{
				highlightIndex = i;
			}
		}
	}
}
