package com.solviren.android.scene;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Reuses direct index buffers of MAX_BUFFER_SIZE shorts (300000 bytes each) in native byte order.
 */
public class IndexBufferPool {
    private static final String LOG_TAG = "mq.scene.IndexBufferPool";
    public static final int MAX_BUFFER_SIZE = 150000;
    private static final int MAX_POOL_SIZE = 16;
    private final NonblockingPool<ShortBuffer> mPool = new NonblockingPool<ShortBuffer>(MAX_POOL_SIZE) {
        @Override
        protected ShortBuffer createItem() {
            // two bytes per short index
            return ByteBuffer.allocateDirect(MAX_BUFFER_SIZE * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        }
    };

    public void offer(ShortBuffer indexBuffer) {
        // Both the position and the limit are reset before the buffer is reused.
        indexBuffer.clear();
        mPool.offer(indexBuffer);
    }

    public ShortBuffer pollOrCreate() {
        return mPool.pollOrCreate();
    }
}
