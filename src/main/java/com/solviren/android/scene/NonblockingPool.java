package com.solviren.android.scene;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Recycles objects through a queue of fixed capacity: pollOrCreate returns a pooled item or a new
 * one from createItem, and offer returns false once the queue is full.
 */
public abstract class NonblockingPool<T> {

  private final ArrayBlockingQueue<T> mQueue;

  public NonblockingPool(int size) {
    mQueue = new ArrayBlockingQueue<T>(size);
  }
  
  protected abstract T createItem();

  public boolean offer(T o) {
    return mQueue.offer(o);
  }

  public T pollOrCreate() {
    T val = mQueue.poll();
    if (val == null) {
      val = createItem();
    }
    return val;
  }
}
