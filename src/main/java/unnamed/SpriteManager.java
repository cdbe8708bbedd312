/*
 * Keeps a static, lock-guarded list of Region2 touch areas and turns pointer events into
 * Game.input press and release calls. dispatchPointer clears the previous event's edge flags,
 * hit-tests each registered sprite and any extra bounds list, updates the held state of each
 * Listener, and forwards new presses and releases by code. Listeners for layer codes sit in a
 * compact pointers array reached through pointerSlotIndex, while layer 127 sprites own a private
 * listener. updateSprites derives each sprite's enabled flag, and resetSprites releases all held
 * codes. initPointers must run before dispatching, since its tables are used without null checks.
 */
package unnamed;

import java.util.Vector;

public class SpriteManager
{

	/**
	 * Created lazily by addSprite and set back to null by removeByLayer(0).
	 */
	private static Vector sprites;
	private static final Object lock = new Object();
	
	/**
	 * Sizes every pressedKeys, keyStates and slots array, so slot arguments must stay below it.
	 */
	private static int pointerSlots = 1;
	/**
	 * Selects the per-slot listener tracking; when false, a listener is reduced to its held flag.
	 */
	private static boolean multiTouch;
	static int offsetX, offsetY;
	/**
	 * Live listeners occupy pointers[0..pointerCount-1]; objects past that point are kept for
	 * reuse by findPointer.
	 */
	private static int pointerCount;
	private static Listener[] pointers;
	/**
	 * Maps slotOf(code) to an index in pointers, or -1 when the code has no live listener.
	 */
	private static int[] pointerSlotIndex;
	
	private SpriteManager(){}
	
	public static void resetOffset()
	{
		SpriteManager.setOffset(Game.input.getDefaultOffsetX(), Game.input.getDefaultOffsetY());
	}
	
	public static void setOffset(int x, int y)
	{
		offsetX = x;
		offsetY = y;
	}

	public static boolean addSprite(Region2 sprite)
	{
		boolean result = false;
		
		if(sprite != null)
		{
			synchronized(lock)
			{
				if(sprites == null)
				{
					sprites = new Vector();
				}
				
				if(sprites.indexOf(sprite) < 0)
				{
					sprites.addElement(sprite);
					// Per-slot arrays are allocated only on first registration; a sprite already
					// in the list is left untouched and false is returned.
					sprite.pressedKeys = new boolean[pointerSlots];
			 		
			 		if(sprite.kind == 1)
			 		{
			 			sprite.keyStates = new boolean[pointerSlots];
					}
					
					result = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Layer 0 counts every sprite; any other value counts the sprites whose layer equals it. Reads
	 * the list without taking lock.
	 */
	public static int countByLayer(byte layer)
	{
		int result = 0;
		
		if(sprites != null)
		{
			if(layer == 0)
			{
				result = sprites.size();
			}
			else
			{
				int size = sprites.size();
				
				for(int i=0; i<size; i++)
				{
					Region2 s = (Region2)sprites.elementAt(i);
					
					if(s.layer == layer)
					{
						result++;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Fills result from index 0 with matching sprites (layer 0 matches all). Stops when result is
	 * full and returns how many were written.
	 */
	public static int collectByLayer(Region2[] result, byte layer)
	{
		int index = 0;
		
		if(result != null && sprites != null)
		{
			int size = sprites.size();
			
			for(int i=0; i < size && index < result.length; i++)
			{
				Region2 s = (Region2)sprites.elementAt(i);
				
				if(layer == 0 || s.layer == layer)
				{
					result[index] = s;
					index++;
				}
			}
		}
		
		return index;
	}

	public static boolean removeSprite(Region2 sprite)
	{
		boolean result = false;
		
		synchronized(lock){
			
			if(sprites != null)
			{
				result = sprites.removeElement(sprite);
				if(result)
				{
					// Clearing the arrays means that if the sprite is added again, addSprite
					// allocates fresh ones.
					sprite.pressedKeys = null;
					sprite.keyStates = null;
				}
			}
		}
		
		return result;
	}
	
	public static int removeByLayer(byte layer)
	{
		int result = 0;
		
		// Accepts 0 (all sprites), 127, and the codes -64..63 that slotOf can map; any other layer
		// removes nothing and returns 0.
		if((layer != 0 && layer < 64 && layer >= -64) || layer == 0 || layer == 127)
		{
			synchronized(lock){
			
				if(sprites != null)
				{
					if(layer == 0)
					{
						// Layer 0 drops the whole list at once.
						result = sprites.size();
						SpriteManager.sprites = null;
					}
					else
					{
						int size = sprites.size();
						
						for(int i=0; i<size; i++)
						{
							Region2 s = (Region2)sprites.elementAt(i);
							
							if(s.layer == layer)
							{
								sprites.removeElementAt(i);
								
								s.pressedKeys = null;
								s.keyStates = null;
								
								result++;
								
								// Stepping back keeps i on the element that shifted into the
								// removed position.
								i--;
								size--;
							}
						}
					}
				}
			}
		}
		
		return result;
	}

	public static boolean not(boolean value)
	{
		return !value;
	}

	/**
	 * Allocates 128 entries, enough for every slot slotOf can return, all marked free, then resets
	 * the offset; later calls keep existing listeners.
	 */
	public static void initPointers()
	{
		if(SpriteManager.pointers == null)
		{
			SpriteManager.pointers = new Listener[0x80];
			SpriteManager.pointerSlotIndex = new int[0x80];
			
			for(int i = 0; i < 0x80; i++)
			{
				SpriteManager.pointerSlotIndex[i] = -1;
			}
		}

		resetOffset();
	}

	public static void dispatchPointer(int slot, int x, int y, boolean pressed, boolean dragging, Region2[] boundsList)
	{
		if(SpriteManager.sprites != null || boundsList != null)
		{
			int pointerOffsetX;

			// Sprites are tested relative to the offset, while the bounds list below gets the raw
			// x, y, since originX adds the offset back.
			pointerOffsetX = x - offsetX;

			int pointerOffsetY;
			int i;

			pointerOffsetY = y - offsetY;
			i = 0;

			// Edge flags last for one event, so they are cleared before hit testing sets them
			// again.
			while(not(i >= pointerCount))
			{
				Listener l;

				l = pointers[i];
				l.justPressed = false;
				l.justReleased = false;
				i++;
			}

			boolean registered;
			registered = false;
			synchronized(lock)
			{
				///Check only if was already initiated
				if(SpriteManager.sprites != null)
				{
					registered = true;
					int count = sprites.size();
					i = 0;

					while(i < count)
					{
						Region2 r = (Region2)SpriteManager.sprites.elementAt(i);
						//Drop previously pressed status
						r.pressedKeys[slot] = false;
						if(!pressed)
						{
							if(r.kind == 1)
							{
								r.keyStates[slot] = false;
							}
						}
						hitTestSprite(slot, pointerOffsetX, pointerOffsetY, pressed, dragging, r, true);
						// A held layer 127 sprite drives its own listener right away instead of
						// going through the shared pointers table.
						if(r.layer == 127 && r.held)
						{
							if(pressed)
							{
								updatePointer(slot, r.listener);
							}
							else
							{
								releasePointer(slot, r.listener);
							}
							
							updateHoldState(r);
						}
						i++;
					}
				}	

				/// bounding boxes check
				if(boundsList != null)
				{
					registered = true;
					
					int bbCount = boundsList.length;
					i = 0;
					int originX = pointerOffsetX + offsetX;
					int originY = pointerOffsetY + offsetY;

					while(i < bbCount)
					{
						Region2 r = boundsList[i];

						hitTestSprite(slot, originX, originY, pressed, dragging, r, false);
						i++;
					}
				}
			}

			if(pressed)
			{
				if(registered)
				{
					pressPointers(slot);
				}
			}
			else
			{
				releasePointers(slot);
			}

			// A release also removes its listener, which moves the last live listener into index
			// i, so i steps back to visit it.
			i = 0;

			while(not(i >= pointerCount))
			{
				Listener l;

				l = pointers[i];

				if(l.justPressed)
				{
					Game.input.press(l.code);
				}
				else if(l.justReleased)
				{
					Game.input.release(l.code);
					removePointer(l.code);
					i--;
				}
				i++;
			}
		}
	}

	/**
	 * A new press raises pendingCode, capped at 127, and sets pendingFlagA; a release ends the
	 * hold and turns a pending A into B.
	 */
	private static void updateHoldState(Region2 r)
	{
		if(r.listener.justPressed)
		{
			if(r.pendingCode < 127)
			{
				r.pendingCode ++;
			}
			
			r.pendingFlagA = true;
			r.pendingFlagB = false;
		}
		else if(r.listener.justReleased)
		{
			r.held = false;
			if(r.pendingFlagA)
			{
				r.pendingFlagB = true;
				r.pendingFlagA = false;
			}
		}
	}

	private static void pressPointers(int slot)
	{
		int i = 0;

		while(not(i >= pointerCount))
		{
			updatePointer(slot, pointers[i]);
			i++;
		}
	}

	/**
	 * Multi-touch marks or clears this slot, and a held listener reports release only when no
	 * other slot holds it. Single-touch: a held listener ignores a repeat press, and one that is
	 * held but not pressed this event is marked released. A listener that was not held but is
	 * pressed becomes held.
	 */
	private static void updatePointer(int slot, Listener pointer)
	{
		boolean state;
		if(multiTouch)
		{
			if(pointer.justPressed)
			{
				pointer.slots[slot] = true;
				pointer.justPressed = !pointer.held;
			}
			else
			{
				pointer.slots[slot] = false;

				if(pointer.held)
				{
					pointer.justReleased = true;
					int i = 0;

					while(not(i >= pointerSlots))
					{
						if(i != slot && pointer.slots[i])
						{
							pointer.justReleased = false;
							break;
						}
						i++;
					}
				}
			}
		}
		else
		{
			state = pointer.held;
			pointer.justReleased = state && !pointer.justPressed;
			pointer.justPressed &= !state;
		}
		pointer.held |= pointer.justPressed;
	}

	private static void releasePointers(int slot)
	{
		int i = 0;

		while(not(i >= pointerCount))
		{
			releasePointer(slot, pointers[i]);
			i++;
		}
	}

	/**
	 * A held listener is released only when no other slot still holds it, and then its held and
	 * press flags are cleared; a listener that is not held reports no release.
	 */
	private static void releasePointer(int slot, Listener pointer)
	{
		if(pointer.held)
		{
			if(multiTouch)
			{
				pointer.slots[slot] = false;
				pointer.justReleased = true;
				int i = 0;

				while(not(i >= pointerSlots))
				{
					if(i != slot && pointer.slots[i])
					{
						pointer.justReleased = false;
						break;
					}
					i++;
				}
			}
			else
			{
				pointer.justReleased = true;
			}

			if(pointer.justReleased)
			{
				pointer.justPressed = false;
				pointer.held = false;
			}
		}
		else
		{
			pointer.justReleased = false;
		}
	}

	/**
	 * kind 0 presses its layer's listener while touched. kind 1 is a drag-tracked key whose
	 * keyStates records a slot that entered while dragging. Other kinds turn movement into
	 * repeated presses through repeatFire. Bounds-list entries (isSprite false) are tested only on
	 * presses and never set pressedKeys.
	 */
	private static void hitTestSprite(int slot, int x, int y, boolean pressed, boolean dragging, Region2 r, boolean isSprite)
	{
		if(pressed || isSprite)
		{
			if(r.visible)
			{
				Listener pointer;
				pointer = null;

				if(r.containsPoint(x, y))
				{
					if(isSprite)
					{
						if(r.kind != 1 || r.keyStates[slot] || pressed && dragging)
						{
							r.pressedKeys[slot] = true;
						}

						/// releases when inside its area
						if(!pressed)
						{
							// A release inside a sprite whose listener is held marks the sprite
							// dirty, so updateSprites still enables it for one more update.
							if(pointer == null)
							{
								pointer = findPointer(r, false);
							}

							if(pointer != null && pointer.held)
							{
								r.dirty = true;
								r.pressedKeys[slot] = false;
							}
						}
					}

					if(r.kind == 1)
					{
						if(pressed && dragging)
						{
							r.keyStates[slot] = true;
						}
					}
					else if(pressed)
					{
						if(r.kind == 0)
						{
							if(pointer == null)
							{
								pointer = findPointer(r, true);
							}

							if(pointer != null)
							{
								pointer.justPressed = true;
							}
						}
						else
						{
							repeatFire(slot, x, y, r, r.layer);
						}
					}
				}

				if(r.kind == 1)
				{
					if(pressed)
					{
						if(r.keyStates[slot])
						{
							if(pointer == null)
							{
								pointer = findPointer(r, true);
							}

							if(pointer != null)
							{
								pointer.justPressed = true;
							}
						}
					}
					else
					{
						// On multi-touch, a key releasing its last active slot clears the
						// listener's other slots so that releasePointer reports the release, and
						// dirties the sprite for one update.
						if(multiTouch && r.keyStates[slot] && (r.pressedKeys[slot] || r.dirty) && !otherSlotActive(r.pressedKeys, r.keyStates, slot))
						{
							if(pointer == null)
							{
								pointer = findPointer(r, true);
							}

							if(pointer != null)
							{
								for(int j = 0; j < pointerSlots; j++)
								{
									if(j != slot)
									{
										pointer.slots[j] = false;
									}
								}
							}

							r.dirty = true;
							r.pressedKeys[slot] = false;
						}

						r.keyStates[slot] = false;
					}
				}
				else if(r.kind == 2 && dragging && !pressed)
				{
					r.count = -1;
				}
			}
		}
	}

	/**
	 * True when any slot other than slot has its key set and, if states is given, its state as
	 * well; passing -1 checks every slot.
	 */
	private static boolean otherSlotActive(boolean[] keys, boolean[] states, int slot)
	{
		boolean result;
		result = false;
		int i = 0;

		while(not(i >= pointerSlots))
		{
			if(i != slot && keys[i] && (states == null || states[i]))
			{
				result = true;
				break;
			}
			i++;
		}

		return result;
	}

	/**
	 * flags 0 or 1 scroll along y against height, other values along x against width; each step
	 * sends an immediate press and release of code.
	 */
	private static void repeatFire(int slot, int x, int y, Region2 r, byte code)
	{
		int steps;

		if(r.flags == 0 || r.flags == 1)
		{
			steps = scrollStep(y, r.height, r, (byte)0);
		}
		else
		{
			steps = scrollStep(x, r.width, r, (byte)2);
		}

		for(int i = 0; not(i >= steps); i++)
		{
			Game.input.press(code);
			Game.input.release(code);
		}
	}

	/**
	 * Turns movement since the last sample into whole steps, with size pixels worth r.tag steps;
	 * mode carries the leftover fraction in 1/1024 of a step. A gap over 50 ms, tag <= 0 or count
	 * < 0 starts over with no steps. Example: size 100, tag 10, delta 25 gives 250/100 = 2 steps
	 * and leftover 512; a following delta 5 adds 5120/1024 = 5 pixels, so 100/100 = 1 step.
	 */
	private static int scrollStep(int current, int size, Region2 r, byte direction)
	{
		int steps;
		steps = 0;

		long now;
		now = Game.currentTimeMillis();

		if(r.tag <= 0 || r.count < 0 || now - r.startTime > 50)
		{
			r.mode = 0;
		}
		else
		{
			int delta;

			// When flags equals direction, a decreasing coordinate counts as forward movement;
			// backward movement clears the carry, while no movement keeps it.
			if(r.flags == direction)
			{
				delta = r.count - current;
			}
			else
			{
				delta = current - r.count;
			}

			if(delta <= 0)
			{
				if(delta < 0)
				{
					r.mode = 0;
				}
			}
			else
			{
				int weight;
				weight = Math.abs(r.mode);
				weight = weight * size / r.tag;

				int carry_increment;
				if(weight % 1024 >= 512)
				{
					carry_increment = 1;
				}
				else
				{
					carry_increment = 0;
				}

				int steps_times_tag;
				steps_times_tag = (delta + ((weight / 1024) + carry_increment)) * r.tag;
				steps = steps_times_tag / size;

				int remainder;
				remainder = (steps_times_tag % size) * 1024 / size;

				if(r.flags == direction)
				{
					r.mode = (short)(-remainder);
				}
				else
				{
					r.mode = (short)remainder;
				}
			}
		}

		r.startTime = now;
		r.count = current;

		return steps;
	}

	/**
	 * Swap-removes: the last live listener moves into the freed index and its slot entry is
	 * updated, while the removed object is parked past pointerCount for reuse.
	 */
	private static void removePointer(byte code)
	{
		int slot;
		slot = slotOf(code);

		if(!(slot < 0 || slot >= pointerSlotIndex.length))
		{
			int index;
			index = pointerSlotIndex[slot];

			if(!(index < 0))
			{
				Listener removed;
				pointerCount--;

				if(index < pointerCount)
				{
					removed = pointers[index];
				
					Listener last;
					last = pointers[pointerCount];
				
					pointers[index] = last;
					pointerSlotIndex[slotOf(last.code)] = index;
					pointers[pointerCount] = removed;
				}

				pointerSlotIndex[slot] = -1;
			}
		}
	}

	/**
	 * Codes 1..63 map to themselves and -1..-64 to 64..127, so -1 gives 64 and -64 gives 127; 0
	 * and codes outside -64..63 give -1.
	 */
	private static int slotOf(byte code)
	{
		int slot;
		slot = code;

		if(code == 0 || code >= 64 || code < -64)
		{
			slot = -1;
		}
		else
		{
			if(code < 0)
			{
				slot = (-code) + 63;
			}
		}

		return slot;
	}

	public static void updateSprites()
	{
		synchronized(lock){

			if(sprites != null)
			{
				int count = sprites.size();
				for(int i=0; i < count; i++)
				{
					Region2 s = (Region2)sprites.elementAt(i);
					
					if(multiTouch)
					{
						s.enabled = s.dirty || otherSlotActive(s.pressedKeys, null, -1);
					}
					else
					{
						s.enabled = s.dirty || s.pressedKeys[0];
					}

					// dirty enables a sprite for exactly one update even when no slot is pressed.
					s.dirty = false;
					
					if(s.layer == 127)
					{
						s.commitPending();
					}
				}
			}
		}
	}

	/**
	 * Releases every held listener's code through Game.input and frees all slot entries, leaving
	 * the listener objects in pointers for reuse. Sprite press state is cleared, and layer 127
	 * sprites keep only a pending A, turned into pending B.
	 */
	public static void resetSprites()
	{
		synchronized(lock){

			if(pointerCount > 0)
			{
				for(int i = 0, count = pointerSlotIndex.length; i < count; i++)
				{
					if(pointerSlotIndex[i] >= 0)
					{
						pointerSlotIndex[i] = -1;
					}
				}
				
				for(int i=0; i<pointerCount; i++)
				{
					Listener l;
					
					l = pointers[i];
					
					if(l.held)
					{
						Game.input.release(l.code);
					}
				}

				pointerCount = 0;
			}

			if(sprites != null)
			{		
				for(int i=0, count = sprites.size(); i < count; i++)
				{
					Region2 s = (Region2)sprites.elementAt(i);
					
					s.enabled = false;
					s.dirty = false;
					
					for(int j = 0; j < pointerSlots; j++)
					{
						s.pressedKeys[j] = false;
						
						if(s.kind == 1)
						{
							s.keyStates[j] = false;
						}
					}
					
					if(s.layer == 127)
					{
						s.pendingFlagB = s.pendingFlagA;
						s.pendingFlagA = false;
						s.pendingCode = 0;
						s.committedCode = 0;
						s.committedFlagA = false;
						s.committedFlagB = false;
					}
				}
			}
		}
	}

	/**
	 * Returns the live listener for the sprite's layer code. If there is none and allowPassive is
	 * set, it claims the object parked at pointers[pointerCount] or creates one, clears held and
	 * justReleased on reuse, and registers it at the end of the live range. Layer 127 uses the
	 * sprite's own listener and marks the sprite held. Otherwise it returns null.
	 */
	private static Listener findPointer(Region2 r, boolean allowPassive)
	{
		Listener pointer;
		pointer = null;

		if(r != null)
		{
			int slot;
			byte code;
			code = r.layer;
			slot = slotOf(code);

			if(slot >= 0 && slot < pointerSlotIndex.length)
			{
				int entry;
				entry = pointerSlotIndex[slot];

				if(entry >= 0)
				{
					pointer = pointers[entry];
				}
				else if(allowPassive)
				{
					pointer = pointers[pointerCount];
					
					if(pointer == null)
					{
						pointer = new Listener();
						pointers[pointerCount] = pointer;
					}
					else
					{
						pointer.justReleased = false;
						pointer.held = false;
					}
					
					if(multiTouch)
					{
						initPointerFlags(pointer);
					}
					
					pointer.code = code;
					
					pointerSlotIndex[slot] = pointerCount;
					pointerCount++;
				}
			}
			else if(code == 0x7F)
			{
				if(r.held)
				{
					pointer = r.listener;
				}
				else if(allowPassive)
				{
					pointer = r.listener;
					
					if(pointer == null)
					{
						pointer = new Listener();
						r.listener = pointer;
					}
					else
					{
						pointer.justReleased = false;
						pointer.held = false;
					}
					
					if(multiTouch)
					{
						initPointerFlags(pointer);
					}
					
					pointer.code = code;
					r.held = true;
				}
			}
		}

		return pointer;
	}

	/**
	 * The array is created on first use; slot 0 takes the held flag and slots from 1 up are
	 * cleared.
	 */
	private static void initPointerFlags(Listener pointer)
	{
		if(pointer.slots != null)
		{
			for(int i = 1; not(i >= pointerSlots); i++)
			{
				pointer.slots[i] = false;
			}
		}
		else
		{
			pointer.slots = new boolean[pointerSlots];
		}

		pointer.slots[0] = pointer.held;
	}

    
	
}
