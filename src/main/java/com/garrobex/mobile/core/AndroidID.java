package com.garrobex.mobile.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Utility class for Android ID resolution. First checks for the ID of the Ad Provider
 * AKA Google Play Services, then checks for the device level ID provided by Android.
 */
public final class AndroidID {

  private final static String TAG = AndroidID.class.getSimpleName();

  /**
   * Source of the device ID.
   */
  public enum IDType {
    /**
     * ID provided by the Ad provider (currently google play services).
     */
    AD,
    /**
     * ID provided by the operating system. 
     */
    DEVICE
  }

  /**
   * Info about the device including the ID and whether Ad tracking is limited.
   */
  public static class Info {
    /** The actual ID value.*/
    public String adId;
    /** The type of id associated with adId.*/
    public IDType type;
    /**
     * Flag indicating whether the user has declared a desire to limit ad tracking. The ID is still
     * provided even if this value is true.
     */
    public Boolean limitAdTracking;
  }

  /**
   * Cached after the first getInfo call and shared by all later callers.
   */
  public static Info info;

  /**
   * Retrieve the device's ID.
   * 
   * @param ctx Context
   * @return Information about the device.
   */
  public static Info getInfo(Context ctx) {
    // Only the first call queries; later calls return the cached result, even when no ID was
    // found.
    if (info == null) {
      info = new Info();
      boolean success = queryAdInfo(ctx, info);
      if (!success) {
        // Fallback to the system ID; limitAdTracking keeps whatever queryAdInfo set, or null if
        // the service never answered.
        info.adId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.type = IDType.DEVICE;
        if (TextUtils.isEmpty(info.adId)) {
          // no other ID source is available
        }
      }
    }
    return info;
  }

  /**
   * Query remote Ad Service 
   * @param ctx context
   * @param info Device info object to populate if service call succeeds.
   * @return True if we were able to retrieved a id value, false otherwise.
   */
  private static boolean queryAdInfo(Context ctx, Info info) {
    boolean success = false;

    Intent adIntent = new Intent("com.google.android.gms.ads.identifier.service.START");
    // Setting the package makes the intent explicit, so only the Play Services package can bind.
    adIntent.setPackage("com.google.android.gms");

    final AdServiceConnection serviceConnection = new AdServiceConnection();
    // When binding fails there is nothing to unbind and the device ID is used instead.
    if (ctx.bindService(adIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
      try {
        // Blocks up to 5 seconds. ServiceConnection callbacks arrive on the main thread, so a call
        // from the main thread can only time out.
        final AdInfo adInfo = serviceConnection.awaitBinder();
        // the service may not have connected in time
        if (adInfo != null) {
          info.adId = adInfo.getAdvertisingId();
          info.limitAdTracking = adInfo.isAdTrackingLimited();
          // The AD type is claimed only for a non-empty ID; otherwise getInfo falls back.
          if (!TextUtils.isEmpty(info.adId)) {
            info.type = IDType.AD;
            success = true;
          }
        }
      } catch (RemoteException exception) {
        logException(exception);
      }
      // Unbinds after every successful bind, whether the ID was read, timed out or failed
      // remotely.
      ctx.unbindService(serviceConnection);
    }

    return success;
  }

  private static void logException(Exception exception) {
    if (!TextUtils.isEmpty(exception.getMessage())) {
      // nothing is logged
    }
  }

  /**
   * Internal class which interfaces with Google Play Services to retrieve the ID. 
   */
  private final static class AdInfo implements IInterface {
    private IBinder binder;

    public AdInfo(IBinder pBinder) {
      this.binder = pBinder;
    }

    public final String getAdvertisingId() {
      final Parcel data = Parcel.obtain();
      final Parcel reply = Parcel.obtain();
      String id = null;
      try {
        // Transaction 1 with this token; the reply carries an exception header, then the ID
        // string.
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        binder.transact(1, data, reply, 0);
        reply.readException();
        id = reply.readString();
      } catch (RemoteException exception) {
        logException(exception);
      } finally {
        // Both parcels are recycled whether or not the transaction succeeded.
        reply.recycle();
        data.recycle();
      }
      return id;
    }

    public final IBinder asBinder() {
      return binder;
    }

    /**
     * Unlike getAdvertisingId, remote failures propagate to the caller.
     */
    public final boolean isAdTrackingLimited() throws RemoteException {
      boolean limitAdTracking = false;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        data.writeInt(1);
        binder.transact(2, data, reply, 0);
        reply.readException();
        // Any nonzero reply int means tracking is limited.
        limitAdTracking = reply.readInt() != 0;
      } finally {
        reply.recycle();
        data.recycle();
      }
      return limitAdTracking;
    }
  }

  /**
   * Service connection which hands over the binder of the ad ID service.
   */
  private final static class AdServiceConnection implements ServiceConnection {
    /**
     * Capacity 2 lets a reconnection add a binder without blocking on the first one.
     */
    private final LinkedBlockingQueue binderQueue = new LinkedBlockingQueue(2);

    public final void onServiceConnected(ComponentName name, IBinder service) {
      try {
        this.binderQueue.put(service);
      } catch (InterruptedException e) {
        logException(e);
      }
    }

    public final AdInfo awaitBinder() {
      AdInfo info = null; 
      try {
        // Returns null when no binder arrives within 5 seconds.
        IBinder binder = (IBinder)binderQueue.poll(5, TimeUnit.SECONDS);
        if (binder != null) {
          info = new AdInfo(binder);
        }
      } catch (InterruptedException e) {
        logException(e);
      }
      return info;
    }

    public final void onServiceDisconnected(ComponentName name) {
    }
  }
}
