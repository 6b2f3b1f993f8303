package com.solviren.android.scene;

import java.util.concurrent.ArrayBlockingQueue;

public abstract class NonblockingPool {

  private final ArrayBlockingQueue mQueue;

  public NonblockingPool(int size) {
    mQueue = new ArrayBlockingQueue(size);
  }
  
  protected abstract Object createItem();

  public boolean offer(Object o) {
    return mQueue.offer(o);
  }

  /**
   * Never waits: an empty pool yields a new item, and offer drops items once size are held.
   */
  public Object pollOrCreate() {
    Object val = mQueue.poll();
    if (val == null) {
      val = createItem();
    }
    return val;
  }
}
