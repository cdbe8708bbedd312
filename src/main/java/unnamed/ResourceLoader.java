/*
 * Loads and saves a fixed number of byte chunks through the canvas source, handing each chunk to
 * subclass hooks through GameBase's shared read and write buffers and positions. setChunkCount
 * must run first, because loadChunk and store do nothing while chunks is null.
 */
package unnamed;

public abstract class ResourceLoader
{
	/**
	 * Read from Engine.canvas when each loader is constructed.
	 */
	public GameBase source = Engine.canvas;
    
	public static byte[][] chunks;
	public static int chunkCount;
	
	public static void setChunkCount(int count)
	{
		chunkCount = count;
		chunks = new byte[ResourceLoader.chunkCount][];
	}
	
	public void loadAll()
	{
		for(int i = 0; i < chunkCount; i++)
		{
			loadChunk(i);
		}
	}
	
	public abstract void onMissing(int chunkIndex);
	public abstract void onLoaded(int chunkIndex);
	public abstract void onStored(int chunkIndex);
	
	/**
	 * Without a stored record, onMissing runs and then store, which saves only if onMissing put an
	 * array in chunks[index]. Otherwise the record becomes the read buffer at position 0 before
	 * onLoaded.
	 */
	public void loadChunk(int index)
	{
		if(chunks != null)
		{
			chunks[index] = source.loadRecord(index);
				
			if(chunks[index] == null)
			{
				onMissing(index);
				store(index);
			}
			else
			{
				GameBase.readBuffer = chunks[index];
				GameBase.readPos = 0;
				
				onLoaded(index);
			}
		}
	}
	
	public void store(int index)
	{	
		if(chunks != null && chunks[index] != null)
		{
			GameBase.writeBuffer = chunks[index];
			GameBase.writePos = 0;
			
			// onStored runs before saveRecord, so whatever it writes into the buffer is
			// persisted.
			onStored(index);
			
			source.saveRecord(index, chunks[index]);
		}
	}
}
