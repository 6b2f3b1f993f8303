/*
 * Registers the user with a cloud message service, using the device id from the stored
 * UserCredentials as the user id.
 */
package com.solviren.android.commute.services.push;

import android.content.Context;

import com.solviren.android.commute.model.UserCredentials;

public class UserCredentialsRegistrationService implements UserRegistrationService {

    private UserCredentials mCredentials;

    public UserCredentialsRegistrationService(UserCredentials credentials) {
        mCredentials = credentials;
    }

    @Override
    public void registerUser(Context context, CloudMessageService cloudMessageService) {
        // With SimplePushMessageService, a blank device id leads to no registration at all.
        cloudMessageService.registerUser(context, mCredentials.getDeviceId());
    }

    @Override
    public void unregisterUser(Context context, CloudMessageService cloudMessageService) {

    }
}
