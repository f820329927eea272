/*
 * Reads entries from the game's resource archive by name. An entry whose bytes span two chunk
 * files must still decode as a whole 176 by 16 image, and a name not in the archive gives null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceArchiveTest
{
	@BeforeClass
	public static void start() throws InterruptedException
	{
		Phone.startStopped();
	}

	@Test
	public void entryReadAcrossTwoChunksComesOutWhole()
	{
		// map1.png starts near the end of res0 and runs on into res1.
		byte[] tiles = ResourceArchive.readEntry("map1.png");
		// The 115-byte length and a successful decode together show that both chunks' parts were
		// joined in order.
		assertEquals(115, tiles.length);
		Image image = Image.createImage(tiles, 0, tiles.length);
		// At 16 pixels a tile, 176 pixels is a strip of eleven tiles.
		assertEquals(176, image.getWidth());
		assertEquals(16, image.getHeight());
	}

	@Test
	public void unknownNameGivesNull()
	{
		assertNull(ResourceArchive.readEntry("nothing.png"));
	}
}
