/*
 * Contract for registering a user id with a cloud messaging service and unregistering.
 */
package com.solviren.android.commute.services.push;

import android.content.Context;

public interface CloudMessageService {

    void registerUser(Context context, String userId);

    void unregister(Context context);
}
