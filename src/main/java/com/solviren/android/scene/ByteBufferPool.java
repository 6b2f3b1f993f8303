package com.solviren.android.scene;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferPool {
    private static final int MAX_POOL_SIZE = 8;
    private static final int INITIAL_SIZE = 128 * 1024;
    private static final String LOG_TAG = "mq.scene.ByteBufferPool";

    private final NonblockingPool<ByteBuffer> mPool = new NonblockingPool<ByteBuffer>(MAX_POOL_SIZE) {
        protected ByteBuffer createItem() {
            return newByteBuffer(INITIAL_SIZE);
        }
    };

    @SuppressWarnings("WeakerAccess")
    final ByteBuffer newByteBuffer(int size) {
        return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    }

    public void offer(ByteBuffer buffer) {
        // Both the position and the limit are reset before the buffer is reused.
        buffer.clear();
        mPool.offer(buffer);
    }

    public ByteBuffer pollOrCreate(int length) {
        ByteBuffer buffer = mPool.pollOrCreate();
        // A request equal to the capacity also reallocates. Example: capacity 131072 and length
        // 200000 give max(262144, 200001) = 262144 bytes.
        if (length >= buffer.capacity()) {
            String message = "Exceed ByteBuffer size = " + length;
            // the new buffer must be larger than the requested length
            buffer = newByteBuffer(Math.max(buffer.capacity() * 2, length + 1));
        }
        return buffer;
    }
}
