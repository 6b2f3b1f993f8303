package com.solviren.android.commute.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;

import com.solviren.android.common.json.AddressJsonWriter;
import com.solviren.android.common.model.Address;
import com.solviren.android.commute.app.App;
import com.solviren.android.commutedev.R;

/**
 * Utility class for checking if ACE is installed and for launching the app.
 */
public class NavigationUtilities {
    private static final String NAVIGATION_INTENT_STRING = "mapquest://navigation?json=";
    private static final String NAVIGATION_PACKAGE_NAME = "com.solviren.android.ace";
    private static final String PLAY_STORE_PACKAGE_NAME = "com.android.vending";

    /**
     * Creates an alert dialog
     */
    public static AlertDialog createInstallDialog(final Context context) {
        Resources r = context.getResources();

        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        // With setCancelable(false), the back key does not close the dialog, so the user has to
        // press one of its buttons.
        builder1.setTitle(r.getString(R.string.installDialogTitle))
                .setCancelable(false);

        // If the Play Store is present, the dialog offers install and cancel buttons. Otherwise it
        // only explains that the store is needed and offers a single dismiss button.
        if(isPackageInstalled(PLAY_STORE_PACKAGE_NAME)) {
            builder1.setMessage(r.getString(R.string.installDialogSubTitle))
                    .setPositiveButton(r.getString(R.string.installDialogConfirmText),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The context captured when the dialog was built is the one
                                    // used later to start the store activity when the button is
                                    // clicked.
                                    NavigationUtilities.launchInstallAceIntent(context);
                                }
                            })
                    .setNegativeButton(r.getString(R.string.installDialogCancelText),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
        } else {
            builder1.setMessage(r.getString(R.string.installDialogNeedPlayStore))
                    .setPositiveButton(r.getString(R.string.installDialogDismiss),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
        }

        return builder1.create();
    }

    /**
     * Creates and intent for opening commute through ace
     */
    public static Intent getCommuteIntent(Address address) {
        // Uri.encode percent-encodes the JSON, so characters such as & or ? inside it stay part of
        // the json= value and do not break the URI.
        String intentString = String.format("%s%s", NAVIGATION_INTENT_STRING
                , Uri.encode(new AddressJsonWriter().toFullJson(address)));

        return new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(intentString));
    }

    /**
     * Checks if ace application is installed
     */
    public static boolean isAceInstalled() {
        return isPackageInstalled(NAVIGATION_PACKAGE_NAME);
    }

    /**
     * Checks if a package is installed for a given application
     */

    private static boolean isPackageInstalled(String packageName) {
        PackageManager pm = App.getInstance().getPackageManager();
        boolean installed = false;
        try {
            // Returning normally means the package exists. A missing package throws
            // NameNotFoundException, which is turned into false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Open store so the user can install ace
     */
    public static void launchInstallAceIntent(Context applicationContext) {
        // The target is the ACE listing on the Play or Amazon store, depending on which installer
        // delivered this app. Play is used when the installer is unknown.
        applicationContext.startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                AppStoreUtil.getStoreUri(applicationContext, AppStoreUtil.MapquestApp.ACE)));
    }
}
