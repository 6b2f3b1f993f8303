package com.solviren.android.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Tracks connectivity from broadcasts. It runs requests at once when connected and queues
 * BACKGROUND requests for a worker thread while offline.
 */
public class NetworkMonitorService extends BroadcastReceiver implements INetworkMonitorService {
  private static final String LOG_TAG = "mq.android.network";
  public NetworkStatus status = NetworkStatus.UNKNOWN;
  protected String wifiStatus = "DISCONNECTED";
  List networkChangeListeners = new ArrayList();
  private Context context;
  private NetworkSimulationStrategy strategy;
  private boolean continueProcessing = true;
  private Thread queueMonitor;
  /**
   * A concurrent queue, because worker threads poll while callers and broadcasts offer.
   */
  private Queue queue = new ConcurrentLinkedQueue();

  public NetworkMonitorService(final Context context) {
    this.context = context;
    init();
  }

  private boolean checkInternetConnection() {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    // True only if an active network exists and is both available and connected. No active network
    // gives false.
    return connectivityManager.getActiveNetworkInfo() != null &&
        connectivityManager.getActiveNetworkInfo().isAvailable() &&
        connectivityManager.getActiveNetworkInfo().isConnected() ? true : false;
  }

  private void networkDisabled() {
    status = NetworkStatus.DISCONNECTED;
    notifyListeners(status);
    // Clearing the flag ends every worker loop at its next pass. Queued tasks stay until the next
    // connect.
    continueProcessing = false;
  }

  private void networkEnabled() {
    status = NetworkStatus.CONNECTED;
    notifyListeners(status);
    continueProcessing = true;
    // A worker thread is started only when none is alive, so repeated CONNECTED events reuse it.
    startQueueMonitor();
  }

  private void notifyListeners(final NetworkStatus status) {
    for (Object listenerObj : networkChangeListeners) {
      NetworkChangeListener l = (NetworkChangeListener) listenerObj;
      l.onNetworkChange(status);
    }
  }

  /**
   * Note that this worker thread skips (and drops) queued tasks that are already running or finished.
   */
  final void processQueue() {
    while (continueProcessing) {
      NetworkRequest task = (NetworkRequest) queue.poll();
      if (task != null) {
        AsyncTask.Status taskStatus = task.getStatus();
        // An AsyncTask can execute only once, so tasks already started or done are dropped, not
        // re-queued.
        if (taskStatus != AsyncTask.Status.RUNNING && taskStatus != AsyncTask.Status.FINISHED) {
          task.incrementCount();
          try {
            task.execute();
          }
          catch (NetworkException ne) {
            queue.offer(task);
          }
        }
      }
      else {
        // quick and dirty way to only process the queue every 1 second instead of rapids.
        try {
          // Sleeps only while the queue is empty, and interrupts are ignored. A stop() is
          // therefore seen within about one second.
          Thread.sleep(1000);
        }
        catch (InterruptedException ie) {
        }
      }
    }
  }

  /**
   * Execute the task, obey the request type, so if the task is a BACKGROUND task then a network error
   * will result in this task being retried later.
   *
   * @param task
   */
  private void reallyExecuteTask(final NetworkRequest task) {
    try {
      task.execute();
    }
    catch (NetworkException ne) {
      String message = "NetworkException: " + ne.getMessage();
      // for background tasks, failure will occur later when executed.  For modal tasks, failure occurs now.
      if (task.getType() == NetworkRequestType.BACKGROUND) {
        queue.offer(task);
      }
      else {
        // this is a foreground (modal) request, it failed on the first attempt.
        task.onNetworkError();
      }
    }
  }

  private synchronized void startQueueMonitor() {
    if (queueMonitor != null && queueMonitor.isAlive()) {
      return;
    }
    String message = "Starting queue monitor: " + queue.size();
    Thread thread = new Thread() {
      @Override
      public void run() {
        processQueue();
      }
    };
    queueMonitor = thread;
    thread.start();
  }

  public void addListener(final NetworkChangeListener listener) {
    // Duplicates are ignored, so each listener hears each change once.
    if (!networkChangeListeners.contains(listener)) {
      networkChangeListeners.add(listener);
    }
  }

  public void executeTask(final NetworkRequest task) {
    // getStatus() may consult the strategy and notify listeners before this task runs.
    if (getStatus() == NetworkStatus.CONNECTED) {
      reallyExecuteTask(task);
    }
    else {
      // on the off chance that we're actually able to execute despite our network status.
      if (checkInternetConnection()) {
        // Marks the network connected, notifies listeners and starts a worker before this task
        // runs.
        networkEnabled();
        reallyExecuteTask(task);
      }
      else {
        // network is unavailable, keep this task around.
        if (task.getType() == NetworkRequestType.BACKGROUND) {
          queue.offer(task);
        }
        else {
          // this is a foreground (modal) request, it failed on the first attempt.
          task.onNetworkError();
        }
      }
    }
  }

  public NetworkStatus getStatus() {
    if (strategy != null) {
      NetworkStatus strategyStatus = strategy.getStatus();
      // Listeners are notified only on a transition, not on every call.
      if (strategyStatus == NetworkStatus.DISCONNECTED && status != NetworkStatus.DISCONNECTED) {
        networkDisabled();
      }
      else if (strategyStatus == NetworkStatus.CONNECTED && status != NetworkStatus.CONNECTED) {
        networkEnabled();
      }
      // Returns the strategy's value even when it is neither CONNECTED nor DISCONNECTED, including
      // null.
      return strategyStatus;
    }
    else {
      return status;
    }
  }

  public boolean hasListeners() {
    return networkChangeListeners.size() != 0;
  }

  public void init() {

  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();
    final String actionString = "Received intent: " + action;

    // Wi-Fi events only notify listeners. They never change status or touch the queue.
    if (action.equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
      final NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
      if (info.isConnected()) {
        // wifiStatus flips between two strings, so each Wi-Fi connect or drop is reported once.
        if (wifiStatus.equals("DISCONNECTED")) {
          notifyListeners(NetworkStatus.WIFI_CONNECTED);
          wifiStatus = "CONNECTED";
        }
      }
      else {
        if (wifiStatus.equals("CONNECTED")) {
          notifyListeners(NetworkStatus.WIFI_DROPPED);
          wifiStatus = "DISCONNECTED";
        }
      }
    }
    else {
      // grab extras if they are relevant.
      final Boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
      // Holds EXTRA_NO_CONNECTIVITY, so true means there is no connection at all.
      final Boolean hasConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

      // Any other broadcast without that flag counts as connected and starts a worker.
      if (hasConnection) {
        networkDisabled();
      }
      else {
        networkEnabled();
      }

      NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
      NetworkInfo otherInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
      String debug = "NetworkInfo: " + info + ", other: " + otherInfo + ", failover: " + isFailover;
    }
  }

  public void removeListener(final NetworkChangeListener listener) {
    networkChangeListeners.remove(listener);
  }

  public void setStrategy(final NetworkSimulationStrategy strategy) {
    this.strategy = strategy;
  }

  public void stop() {
    // Listeners are dropped but queued tasks are kept. A later connect restarts processing.
    continueProcessing = false;
    networkChangeListeners.clear();
  }

}
