/*
 * Reads named entries from an archive split into chunk resources named "/res" plus a number. load
 * fills static index arrays with the chunk size and, for each entry, its name, size, starting
 * chunk and offset. readEntry calls open to find an entry and skip to it, then copies it, moving
 * to the next chunk whenever one runs out. All position state is static, so load must come first
 * and only one read can run at a time.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class ResourceArchive 
{
	private static int chunkSize;
	
	private static int entryCount;
	private static String[] entryNames;
	private static int[] entrySizes;
	
	private static byte[] entryIndices;
	private static int[] entryOffsets;
	
	private static InputStream currentStream;
	private static int streamOffset;
	
	private static int currentEntry;
	private static int currentChunk;
	
	public static final void load(String archivePath)
	{
		try
		{
			DataInputStream in = new DataInputStream(GameCanvas.midlet.getClass().getResourceAsStream(archivePath));
			
			chunkSize = in.readInt();
			entryCount = in.readInt();
			
			entryNames = new String[entryCount];
			entrySizes = new int[entryCount];
			entryIndices = new byte[entryCount];
			entryOffsets = new int[entryCount];
			
			for (int i = 0; i < entryCount; i++)
			{
				entryNames[i] = in.readUTF();
				entrySizes[i] = in.readInt();
				entryIndices[i] = in.readByte();
				entryOffsets[i] = in.readInt();
			}
			
			in.close();
			
			System.gc();
		}
		catch (Exception e)
		{
		}
	}
	
	private static int indexOf(String name)
	{
		for (int i = 0; i < entryCount; i++)
		{
			if (entryNames[i] != null && name.equals(entryNames[i]))
			{
				return i;
			}
		}
		
		// An unknown name gives -1, so open throws on the array access and readEntry returns null.
		return -1;
	}
	
	public static final byte[] readEntry(String name)
	{
		byte[] entryData = null;
		
		try
		{
			// 获取目录项数据大小。
			int entrySize = open(name);
			
			entryData = new byte[entrySize];
			
			// 获取流块大小与剩余的流大小中较小的一个。
			int readSize = (entrySize <= chunkSize - streamOffset) ? entrySize : (chunkSize - streamOffset);
			int readOffset = 0;
			
			do
			{
				int index = 0;

				do
				{
					// read may return fewer bytes than asked, so the inner loop repeats until this
					// chunk's share is in.
					int nCount = currentStream.read(entryData, readOffset, readSize);
					
					readSize -= nCount;
					readOffset += nCount;
					entrySize -= nCount;
				}
				while (readSize > 0);
				
				closeStream();
				
				if (entrySize <= 0)
				{
					break;
				}
				
				// With chunkSize 1000, offset 900 and size 250, 100 bytes come from this chunk,
				// then 150 from the start of the next.
				++currentChunk;
				
				currentStream = GameCanvas.midlet.getClass().getResourceAsStream("/res" + currentChunk);
				streamOffset = 0;
				
				readSize = (entrySize < chunkSize) ? entrySize : chunkSize;
			}
			while (true);
		}
		catch (Exception e)
		{
			// A failed read gives null, not the part read so far, and its stream is closed.
			entryData = null;
			
			try
			{
				closeStream();
			}
			catch (Exception closeFailure)
			{
			}
		}
		
		return entryData;
	}
	
	public static final int open(String name) throws Exception
	{
		currentEntry = indexOf(name);
		
		currentStream = GameCanvas.midlet.getClass().getResourceAsStream("/res" + entryIndices[currentEntry]);
		currentChunk = entryIndices[currentEntry];
		
		// If the chunk is missing, currentStream stays null and the first read in readEntry
		// throws, giving null.
		if (currentStream != null)
		{
			// skip may pass over fewer bytes than asked; skipBytes repeats it.
			new DataInputStream(currentStream).skipBytes(entryOffsets[currentEntry]);
			streamOffset = entryOffsets[currentEntry];
		}
		
		return entrySizes[currentEntry];
	}
	
	public static final void closeStream() throws Exception
	{
		if (currentStream != null)
		{
			currentStream.close();
			// Clearing the field makes a second close a no-op.
			currentStream = null;
		}
		
		System.gc();
	}
}
