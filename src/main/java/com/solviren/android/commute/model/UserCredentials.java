/*
 * Holds a device id and a password and formats them as an HTTP Basic authorization value. retrieve
 * builds the device id from a string resource prefix followed by the Android ID, and reads the
 * password from another string resource.
 */
package com.solviren.android.commute.model;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.solviren.android.commutedev.R;

public class UserCredentials {

    private String mDeviceId;
    private String mPassword;

    public UserCredentials(final String deviceId, final String password) {
        mDeviceId = deviceId;
        mPassword = password;
    }

    public static UserCredentials retrieve(final Context context) {
        final String deviceId = context.getString(R.string.commute_id_prefix) +
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String password = context.getString(R.string.commute_endpoint_password);
        return new UserCredentials(deviceId, password);
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getEncodedCredentials() {
        // Base64 of "id:password" with NO_WRAP, so no line break enters the header value. Example:
        // id "a" and password "b" give "Basic YTpi". getBytes uses the platform default charset.
        return "Basic " + Base64.encodeToString((mDeviceId + ":" + mPassword).getBytes(), Base64.NO_WRAP);
    }

    public String getPassword() {
        return mPassword;
    }

}
