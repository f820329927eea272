/*
 * Runs one map object through numbered states. spawn picks state 2 for action 2 and state 1
 * otherwise. update animates it and, in state 2, moves it 6 px per call in the facing direction.
 * draw clips one cell of GameCanvas.elementImage. setState must run first, because it sets
 * frameCount and ticks.
 */
import javax.microedition.lcdui.Graphics;

public class Fighter2 
{
	public int facing = 1;
	public int mode = 0;

	public int state = 1;
	public int frame = 0;
	public int frameCount = 0;

	public int ticks = 2;

	public boolean inactive = true;

	public int x = 0;
	public int y = 0;

	/**
	 * Set by spawn: 2 picks state 2, and in state 1 only 3 and 4 draw anything.
	 */
	public byte action = 0;


	public void spawn(int nX, int nY, byte nAction)
	{
		action = nAction;

		x = nX;
		y = nY;

		inactive = false;

		if (action == 2)      
		{
			setState(2);
		}
		else
		{
			setState(1);
		}
	}	

	public void update(int cameraX, int cameraY)
	{
		int x2 = x - cameraX;

		switch (state)
		{
			case 0:
				{
					return;
				}	
			case 1:
				{
					// Starting from ticks 1, the countdown reaches -1 on the second call, so each
					// of the 2 frames lasts two updates.
					if (--ticks < 0) 
					{
						if (++frame >= frameCount) 
						{
							// Restarting the state loops the animation; state 1 never sets
							// inactive.
							setState(1);
							return;
						}

						ticks = 1;
					}
					return;
				}	
			case 2:
				{
					// Checks screen x against a 128 px view and map x against a 24 px margin
					// inside the map's 16 px tiles; the margin keeps move's probes, at most 11 px
					// either side of x, on the map.
					if (x2 < 0 || x2 > 128 ||
							x < 24 || x > (GameCanvas.mapWidth << 4) - 24) 
					{
						inactive = true;
						return;
					}

					if (--ticks < 0) 
					{
						if (++frame >= frameCount) 
						{
							frame = 0;
						}

						ticks = 0;
					}

					move(6, facing);	
					return;
				}		 
			case 3:
				{
					return;
				}	
		}
	}

	public void setState(int nState)
	{
		state = nState;

		frame = 0;

		switch (nState)
		{
			case 0:
				{
					return;
				}	
			case 1:
				{
					frameCount = 2;

					ticks = 1;
					return;
				}	
			case 2:
				{
					frameCount = 3;

					ticks = 0;
					return;
				}	
			case 3:
				{
					return;
				}	
		}
	}	


	public void draw(Graphics g, int cameraX, int cameraY)
	{
		int x2 = x - cameraX;
		int y2 = y - cameraY;
		
		switch(state)   
		{
			case 0:
				{
					return;
				}
			case 1:
				{
					if (action == 3)
					{
						if (frame == 0)
						{
							// The whole image is drawn shifted so only the clipped cell shows,
							// here image columns 0-9 and rows 10-18; frame 1 is the same cell 2 px
							// higher, and action 4 uses rows 0-9.
							g.setClip(x2 - 5,y2 - 4,10,9);
							g.drawImage(GameCanvas.elementImage,x2 - 5,y2-4-10, Graphics.TOP|Graphics.LEFT);
							return;
						}
						if (frame == 1)
						{
							g.setClip(x2 - 5,y2 - 6,10,9);
							g.drawImage(GameCanvas.elementImage,x2 - 5,y2-6-10, Graphics.TOP|Graphics.LEFT);
							return;
						}
					}
					else if (action == 4)
					{
						if (frame == 0)
						{
							g.setClip(x2 - 5,y2 - 4,10,10);
							g.drawImage(GameCanvas.elementImage,x2 - 5,y2 - 4, Graphics.TOP|Graphics.LEFT);
							return;
						}
						if (frame == 1)
						{
							g.setClip(x2 - 5,y2 - 6,10,10);
							g.drawImage(GameCanvas.elementImage,x2 - 5,y2-6, Graphics.TOP|Graphics.LEFT);
							return;
						}
					}
					return;
				}	
			case 2:
				{
		 			// Cells are 7x6 starting at image column 10; frame f shows rows 6f to 6f+5, so
		 			// frame 2 shifts the image up 12 px.
		 			if (frame == 0)
					{
						g.setClip(x2 - 3,y2 - 3, 7,6);
						g.drawImage(GameCanvas.elementImage,x2 - 3-10,y2 - 3, Graphics.TOP|Graphics.LEFT);
						return;
					}
					if (frame == 1)
					{
						g.setClip(x2 - 3,y2 - 3, 7,6);
						g.drawImage(GameCanvas.elementImage,x2 - 3-10,y2 - 3-6, Graphics.TOP|Graphics.LEFT);
						return;
					}
					else
					{
						g.setClip(x2 - 3,y2 - 3, 7,6);
						g.drawImage(GameCanvas.elementImage,x2 - 3-10,y2 - 3-12, Graphics.TOP|Graphics.LEFT);
						return;
					}
				}	
			case 3:
				{
					return;
				}	
		}
	}

	//移动函数
   public void move(int nStep, int nFacing)
	{
		// Probes the tile row holding pixel y-1, at the edge 5 px left of x; a cost counts the
		// pixels of a tile that can be entered from the side being entered.
		if (nFacing == 0)
		{
			int fromX = x - 5 - 0;
			int toX = fromX - nStep;
			
			if ((fromX & 15) != 0)
			{
				int fromCost = TileMap.tileCost(TileMap.tileMap[(y - 1) >> 4][fromX >> 4], 2);
				// This is the distance from the edge to the tile's right side; an offset of 10
				// gives 6, and cost 16 then allows 10 px, up to the tile's left side.
				int fromXSpare = 16 - (fromX & 15);
				
				if (toX >> 4 == fromX >> 4)
				{
					if (fromCost > fromXSpare)
					{
						//区域内移动
						if (nStep > fromCost - fromXSpare)
						{
							x -= fromCost - fromXSpare;
						}
						else
						{
							x -= nStep;
						}
					}
					else
					{
						inactive = true;
					}
				}
				else
				{
					int toCost = TileMap.tileCost(TileMap.tileMap[(y - 1) >> 4][toX >> 4], 2);
					
					// When crossing, 16 - fromXSpare px reach the boundary, then at most toCost px
					// more; with offset 3, step 6 and toCost 0, x -= 3.
					if (nStep - (16 - fromXSpare) > toCost)
					{
						x -= toCost + 16 - fromXSpare;
					}
					else
					{
						x -= nStep;
					}
				}
			}
			else
			{
				// On a tile boundary, a cost-0 tile to the left deactivates the object rather than
				// blocking it.
				int toCost = TileMap.tileCost(TileMap.tileMap[(y - 1) >> 4][(fromX >> 4) - 1], 2);
				
				if (toCost > 0)
				{
					if (nStep > toCost - 0)
					{
						x -= toCost - 0;
					}
					else
					{
						x -= nStep;
					}
				}
				else
				{
					inactive = true;
				}
			}
		}
		else
		{
			int fromX = x + 5;
			int fromCost = TileMap.tileCost(TileMap.tileMap[(y - 1) >> 4][fromX >> 4], 3);
			int fromXSpare = fromX & 15;
			
			int toX = fromX + nStep;
			
			if (toX >> 4 == fromX >> 4)
			{
				if (fromCost > fromXSpare)
				{
					if (nStep > fromCost - fromXSpare)
					{
						x += fromCost - fromXSpare;
					}
					else
					{
						x += nStep;
					}
				}
				else
				{
					inactive = true;
				}
			}
			else
			{
				int toCost = TileMap.tileCost(TileMap.tileMap[(y - 1) >> 4][toX >> 4], 3);
				
				if (nStep - (16 - fromXSpare) > toCost)
				{
					x += toCost + 16 - fromXSpare;
				}
				else
				{
					x += nStep;
				}
			}
		}
	}
}
