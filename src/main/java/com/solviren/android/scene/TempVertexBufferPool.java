package com.solviren.android.scene;

/**
 * TempVertexBufferPool is an object pool manager for TempVertexBuffer instances. TempVertexBuffers
 * are frequently created and destroyed so this class is a memory management method for reducing
 * creation and destruction overhead by managing a group of TempVertexBuffers.
 * 
 */
public class TempVertexBufferPool
{
	
	/** The size passed to the backing pool. */
	private static final int MAX_POOL_SIZE = 4;
	
	/**
	 * The maximum number of vertices that may be stored by each TempVertexBuffer contained in the
	 * pool.
	 */
	private static final int MAX_VERTICES = 65536;

	/** The backing non-blocking object pool. */
	private final NonblockingPool mPool = new NonblockingPool(MAX_POOL_SIZE) {
		@Override
		protected TempVertexBuffer createItem()
		{
			// Each new buffer is compressed with room for 65536 vertices, which is 1 MiB of direct
			// memory.
			return new TempVertexBuffer(MAX_VERTICES, true);
		}
	};

	/**
	 * Add a temporary vertex buffer to the pool for reuse.
	 * 
	 * @param item the TempVertexBuffer instance to be added.
	 */
	public boolean offer(TempVertexBuffer item)
	{
		// Resetting before pooling means pollOrCreate hands out empty buffers while keeping their
		// grown capacity.
		item.reset();
		// The backing pool's result is returned unchanged.
		return mPool.offer(item);
	}

	/**
	 * Get a TempVertexBuffer instance from the pool. If none exist, a new instance will be
	 * created and returned to the caller.
	 * 
	 * @return a TVB instance.
	 */
	public TempVertexBuffer pollOrCreate()
	{
		return (TempVertexBuffer)mPool.pollOrCreate();
	}

}
