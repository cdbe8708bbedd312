/*
 * Models an axis-aligned box that is hit-tested either as a rectangle (shape 3, the default) or as
 * a circle inscribed in its width. Circle geometry always comes from width alone: the radius is
 * width >> 1 and the centre sits one radius in from x and y, so height does not affect circle hit
 * tests. The static circle helpers serve the instance tests, and intersectsRect reuses the shared
 * scratch region instead of allocating. paint draws an ellipse only for shape 4 and a rectangle
 * otherwise; paintAt shifts the region temporarily to draw it at an offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Region {

	public int x;
	public int y;
	public int width;
	public int height;
	/**
	 * 3 is tested as a rectangle and any other value as a circle, but paint draws an arc only for
	 * 4.
	 */
	public int shape;
	/**
	 * Compared with the index argument of copyIfActive and carried over by copyTo.
	 */
	public int index;
	public boolean filled;
	/**
	 * When set, paint switches to color and restores the previous Graphics color afterwards.
	 */
	public boolean useColor;
	public int color;
	
	/**
	 * Shared mutable state: intersectsRect overwrites its bounds on each circle test, so its
	 * contents hold only until the next such call.
	 */
	public static final Region scratch = new Region();//used to calculate a dynamic region without creating new regions
	public static Region pool;//not in use
	public static Region spare;//not in use
	
	public Region()
	{
		super();
		
		// A region made this way has zero size, so isEmpty is true and every hit test returns
		// false until setBounds gives it area.
		shape = 3;
	}
	
	public Region(Region r, int shape)
	{
		this(r.x, r.y, r.width, r.height, shape);
	}
	
	public Region(int x, int y, int width, int height, int shape)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.shape = shape;
	}
	
	/**
	 * Copies geometry, index and shape but not filled, useColor or color, so the target keeps its
	 * own paint style.
	 */
	public void copyTo(Region r)
	{
		r.x = x;
		r.y = y;
		r.width = width;
		r.height = height;
		r.index = index;
		r.shape = shape;
	}
	
	public void setBounds(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public boolean containsPoint(int pointX, int pointY)
	{
		if(shape == 3)
		{
			// Half-open bounds: a 10x10 region at 0,0 contains 9,9 but not 10,10.
			if(width > 0 && height > 0 && pointX >= x && pointY >= y && pointX < x + width && pointY < y + height)
			{
				return true;
			}
		}
		else
		{
			// For width 10 at 0,0 the centre is 5,5 with radius 5; the strict < leaves points
			// exactly on the edge, such as 10,5, outside.
			int radius = width >> 1;
			int cx = x + radius;
			int cy = y + radius;
			
			pointX = pointX - cx;
			pointY = pointY - cy;
			
			if(pointX * pointX + pointY * pointY < radius * radius)
			{
				return true;
			}
		}
		
		return false;
	}
	
	public boolean containsRect(int x, int y, int width, int height)
	{
		// Ignores shape. Edges may coincide, so region 0,0,10,10 contains 0,0,10,10 because 0+10
		// >= 0+10; a zero or negative size on either side gives false.
		if(x >= this.x && y >= this.y && this.x + this.width >= x + width && this.y + this.height >= y + height &&  width > 0 && height > 0 && this.width > 0 && this.height > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public boolean intersects(Region r)
	{
		if(shape == 3)//Rectangle vs. Rectangle
		{
			if(r.shape == 3)
			{
				// Strict comparisons mean rectangles that only share an edge, such as x 0..10 and
				// 10..20, do not intersect.
				if(r.width + r.x > x && r.height + r.y > y && x + width > r.x && y + height > r.y &&
						r.width > 0 && r.height > 0 &&
						width > 0 && height > 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else //Rectangle vs. Circle
			{
				int radius = r.width >> 1;
				return Region.circleHitsRect(r.x + radius, r.y + radius, radius, this);
			}
		}
		else if(r.shape == 3)//Circle vs. Rectangle
		{
			int radius = width >> 1;
			return Region.circleHitsRect(x + radius, y + radius, radius, r);
		}
		else //Circle vs. Circle
		{
			int radius1 = width >> 1;
			int centerAX = x + radius1;
			int centerAY = y + radius1;
			
			int radius2 = r.width >> 1;
			int centerBX = r.x + radius2;
			int centerBY = r.y + radius2;
			
			return Region.circlesOverlap(centerAX, centerAY, radius1, centerBX, centerBY, radius2);
		}
	}
	
	public boolean intersectsRect(int x, int y, int width, int height)
	{
		if(shape == 3)
		{
			if(width + x > this.x && height + y > this.y &&
					this.x + this.width > x && this.y + this.height > y &&
					width > 0 && height > 0 &&
					this.width > 0 && this.height > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else //Circle vs. Rectangle
		{
			int radius = this.width >> 1;
			int centerX = this.x + radius;
			int centerY = this.y + radius;
			
			// The argument rectangle is passed through scratch because circleHitsRect takes a
			// Region.
			scratch.x = x;
			scratch.y = y;
			scratch.width = width;
			scratch.height = height;
			
			return Region.circleHitsRect(centerX, centerY, radius, Region.scratch);
		}
	}

	public boolean isEmpty()
	{
		if(width <= 0 || height <= 0)
		{
			return true;
		}
		else 
		{
			return false;
		}
	}
	
	public String toString()
	{
		return "x,y:" + x + "," + y + ", WxH:" + width + "," + height;
	}
	
	/**
	 * Adds the offset to this region's own x and y only for the call to paint, then subtracts it
	 * again, so the stored position is the same once paint returns.
	 */
	public void paintAt(Graphics g, int globalX, int globalY, int flags)
	{
		x += globalX;
		y += globalY;
		
		paint(g);
		
		x -= globalX;
		y -= globalY;
	}
	
	public void paint(Graphics g)
	{
		if(width > 0 && height > 0)
		{
			int c = 0;
			
			if(useColor)
			{
				c = g.getColor();
				g.setColor(color);
			}
			
			if(shape == 4)
			{
				if(filled)
				{
					// Arc extents are one less than the size, in line with the outline rectangle
					// below.
					g.fillArc(x, y, width-1, height-1, 0, 360);
				}
				else
				{
					g.drawArc(x, y, width-1, height-1, 0, 360);
				}
			}
			else
			{
				if(filled)
				{
					g.fillRect(x, y, width, height);
				}
				else
				{
					// drawRect covers width+1 by height+1 pixels, so one is subtracted to stay
					// inside the box; fillRect needs no such adjustment.
					g.drawRect(x, y, width-1, height-1);
				}
			}
			
			if(useColor)
				g.setColor(c);
		}
	}
	
	public int getWidthFor(int orientation)
	{
		return width;
	}
	
	public int getHeightFor(int orientation)
	{
		return height;
	}
	
	public int getShape()
	{
		return shape;
	}
	
	public static boolean circlesOverlap(int cx1, int cy1, int radius1, int cx2, int cy2, int radius2)
	{
		int diffX = cx1 - cx2;
		int diffY = cy1 - cy2;
		// Compares the squared distance with the squared sum of radii, so no square root is
		// needed, and touching circles count as overlapping: centres 0,0 and 6,8 with radii 4 and
		// 6 give 100 <= 100.
		int diffSquare = diffX * diffX + diffY * diffY;
		
		int radiusSum = radius1 + radius2;
		
		if(diffSquare <= radiusSum * radiusSum)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Works in the rectangle's centred frame, with abs folding the circle into one quadrant. Too
	 * far on either axis is a miss, inside the half-extent on either axis is a hit, and otherwise
	 * the distance to the corner decides. Halves round down, so odd sizes shift the centre by half
	 * a pixel.
	 */
	public static boolean circleHitsRect(int circleX, int circleY, int radius, Region r)
	{
		int halfWidth = r.width >> 1;
		int halfHeight = r.height >> 1;
		
		int circleDistanceX = Math.abs(circleX - r.x - halfWidth);
		int circleDistanceY = Math.abs(circleY - r.y - halfHeight);
		
		if (circleDistanceX > (halfWidth + radius)) { return false; }
		if (circleDistanceY > (halfHeight + radius)) { return false; }

		if (circleDistanceX <= (halfWidth)) { return true; } 
		if (circleDistanceY <= (halfHeight)) { return true; }

		// Example: rectangle 0,0,10,10 (halves 5) and a circle at 14,14 with radius 5 give
		// distances 9,9, past both early checks; 16+16 = 32 > 25, so it misses.
		int cornerDistance_sq = (circleDistanceX - halfWidth) * (circleDistanceX - halfWidth) + (circleDistanceY - halfHeight) * (circleDistanceY - halfHeight);

		if (cornerDistance_sq <= (radius * radius))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Returns the given array when it already holds count slots. Otherwise it allocates at least 4
	 * slots and fills only the first count with new regions, leaving the rest null; the old
	 * contents are not carried over.
	 */
	public static Region[] ensureArray(Region[] array, int count)
	{
		if(array == null || array.length < count)
		{
			array = new Region[Math.max(4, count)];
			
			for(int i=0; i<count; i++)
			{
				array[i] = new Region();
			}
		}
		
		return array;
	}
	
	/**
	 * The int form of !isEmpty(): 1 when both sides are positive, otherwise 0.
	 */
	public int hasArea()
	{
		return width <= 0 || height <= 0 ? 0 : 1;
	}
	public int copyIfActive(int flags, Region[] dest, int index)
	{
		int returnValue = width <= 0 || height <= 0 ? 0 : 1;
		// A negative index matches any region.
		if(index < 0 || index == this.index)
		{
			// dest[0] must already exist; an empty dest skips the copy but still returns 1.
			if(returnValue == 1 && dest.length >= 1)
			{
				copyTo(dest[0]);
			}
		}
		else 
		{
			returnValue = 0;
		}

		return returnValue;
	}
	
}
