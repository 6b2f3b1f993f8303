package com.solviren.android.common.network;

import android.os.AsyncTask;

import java.util.Date;

/**
 * A NetworkRequest is an AsyncTask, therefore it will have its fair share of quirks.  Made worse by
 * the fact that it extends an abstract generic AsyncTask
 */
public abstract class NetworkRequest extends AsyncTask<Void, Integer, Object> {
  private static final String LOG_TAG = "mq.android.network";
  protected NetworkRequestType type = NetworkRequestType.BACKGROUND;
  private int retryCount = 0;
  private Date createTime;

  /**
   * Note that classes that extend this class must implement this method!
   * The simplest implementation is to seed all required fields and simply return a copy of itself.
   */
  @Override
  public abstract NetworkRequest clone();

  /**
   * Returns null whenever networkCall() yields nothing, and onPostExecute then reports that as a
   * network error.
   */
  @Override
  protected final Object doInBackground(final Void... notused) {
    Object result = null;
    try {
      result = networkCall();
    }
    catch (NetworkException ne) {
      String error = "Error occurred in background thread: " + ne.getMessage();
    }
    return result;
  }

  /**
   * Executes this request, recording the time of its first execution.
   */
  public final void execute() throws NetworkException {
    // createTime records only the first execution. The task itself can run once, because a second
    // AsyncTask.execute throws IllegalStateException.
    if (createTime == null) {
      createTime = new Date();
    }
    execute((Void[]) null);
  }

  public NetworkRequestType getType() {
    return type;
  }

  /**
   * Increment the attempt counter for this request.
   */
  public void incrementCount() {
    // Only the queue worker calls this, so direct and modal executions are not counted.
    retryCount++;
  }

  /**
   * Implement your transfer here.
   *
   * @return
   */
  protected abstract Object networkCall() throws NetworkException;

  @Override
  protected void onCancelled() {
    super.onCancelled();
  }

  public abstract void onNetworkError();

  @Override
  protected final void onPostExecute(final Object returnedObject) {
    // A cancelled request gets neither onSuccess nor onNetworkError.
    if (!isCancelled()) {
      if (returnedObject != null) {
        onSuccess(returnedObject);
      }
      else {
        onNetworkError();
      }
    }
  }

  @Override
  protected void onProgressUpdate(final Integer... progress) {
  }

  public abstract void onSuccess(Object returnedObject);

  public void setType(final NetworkRequestType type) {
    this.type = type;
  }
}
