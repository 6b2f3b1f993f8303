/*
 * Contract for registering or unregistering a user through a supplied CloudMessageService.
 */
package com.solviren.android.commute.services.push;

import android.content.Context;

public interface UserRegistrationService {

    void registerUser(Context context, CloudMessageService service);

    void unregisterUser(Context context, CloudMessageService service);
}
