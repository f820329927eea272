/**
 * Holds the tile grid, read as tileMap[row][column] with 16 px tiles, and answers per-stage
 * questions about tile numbers: how many pixels of a tile can be entered, and whether it is a
 * pole, a rope or deadly. Every answer depends on GameCanvas.stage, so one tile number means
 * different things on different stages; a stage outside 1 to 4 gives 16 and false.
 */
public final class TileMap 
{
	// 砖块地图。(Tile)
	public static byte[][] tileMap = null;

	// 获取指定砖块产生的单位成本。(Cost Per Tile)
	public static final int tileCost(int tile, int direction)
	{
		if (GameCanvas.stage == 1)
		{
			// 16 is a full tile. Direction-dependent tiles answer only directions 0 and 1 and
			// break to 16 otherwise, so the horizontal probes in Fighter2.move, which use 2 and 3,
			// see them as open.
			switch (tile)
			{
				// Leading-zero labels are octal; they match decimal only because each is below 8,
				// so 012 would mean 10.
				case 05:
				case 06:
				case 12:
					if (direction == 1) // 向上。
					{
						return 00;
					}
					if (direction == 0) // 降落。
					{
						return 10;
					}
					break;
				case 02:
				case 04:
				case 13:
{
						return 00;
}
				case 11:
{
						return 7;
}
			}
			
			return 16;
		}
		if (GameCanvas.stage == 2)
		{
			switch (tile)
			{
				case 02:
				case 04:
{
						return 00;
}
				case 05:
				case 07:
					if (direction == 1) // 向上。
					{
						return 00;
					}
					if (direction == 0) // 降落。
					{
						return 10;
					}
					break;
			}
			
			return 16;
		}
		if (GameCanvas.stage == 3)
		{
			switch (tile)
			{
				case 02:
				case 03:
				case 14:
{
						return 00;
}
				case 06:
{
						return 7;
}
				case 13:
					if (direction == 1) // 向上。
					{
						return 00;
					}
					if (direction == 0) // 降落。
					{
						return 10;
					}
					break;
			}
			
			return 16;
		}
		if (GameCanvas.stage == 4)
		{
			switch (tile)
			{
				case 02:
				case 03:
				case 9:
{
						return 00;
}
				case 06:
{
						return 7;
}
				case 8:
					// Unlike the other stages, this tile costs 0 for both directions 0 and 1.
					if (direction == 1) // 向上。
					{
						return 00;
					}
					if (direction == 0) // 降落。
					{
						return 00;
					}
					break;
			}
			
			return 16;
		}
		
		return 16;
	}

	// 测试指定砖块是否是可攀爬的竹竿。
	public static final boolean isPoleTile(int tile)
	{
		// On each stage, one pole tile is also that stage's direction-dependent tile in tileCost.
		if (GameCanvas.stage == 1)
		{
			switch (tile)
			{
				case 03:
				case 06:
					return true;
			}
		}
		else if (GameCanvas.stage == 2)
		{
			switch (tile)
			{
				case 03:
				case 07:
					return true;
			}
		}
		else if (GameCanvas.stage == 3)
		{
			switch (tile)
			{
				case 04:
				case 13:
					return true;
			}
		}
		else if (GameCanvas.stage == 4)
		{
			switch (tile)
			{
				case 04:
				case 8:
					return true;
			}
		}
		
		return false;
	}

	// 测试指定砖块是否是可悬挂的绳索。
	public static final boolean isRopeTile(int tile)
	{
		// Stages 1 to 4 each have exactly one rope tile; stages 3 and 4 share tile 5.
		if (GameCanvas.stage == 1)
		{
			switch (tile)
			{
				case 07:
					return true;
			}
		}
		else if (GameCanvas.stage == 2)
		{
			switch (tile)
			{
				case 06:
					return true;
			}
}
		else if (GameCanvas.stage == 3)
		{
			switch (tile)
			{
				case 05:
					return true;
			}
		}
		else if (GameCanvas.stage == 4)
		{
			switch (tile)
			{
				case 05:
					return true;
			}
		}
		
		return false;
	}

	// 测试指定砖块是否致命。
	public static final boolean isDeadlyTile(int tile)
	{
		// Stage 2 has no deadly tile; deadly tiles match the cost-7 tiles in tileCost.
		if (GameCanvas.stage == 1)
		{
			switch (tile)
			{
				case 11:
					return true;
			}
		}
		else if (GameCanvas.stage == 3)
		{
			switch (tile)
			{
				case 6:
					return true;
			}
		}
		else if (GameCanvas.stage == 4)
		{
			switch (tile)
			{
				case 6:
					return true;
			}
		}
		
		return false;
	}
}
