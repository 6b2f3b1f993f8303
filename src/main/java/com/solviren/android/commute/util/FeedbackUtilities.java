/*
 * Composes a feedback email and hands it to the user's choice of mail app. The subject comes from
 * a string resource formatted with the caller's detail text. The body wraps BugUtil.getAllInfo
 * between a header and a footer resource.
 */
package com.solviren.android.commute.util;

import android.app.Activity;
import android.content.Intent;

import com.solviren.android.commutedev.R;

public class FeedbackUtilities {
    public static String getBody(Activity activity) {
        return activity.getString(R.string.feedback_email_header) +
                BugUtil.getAllInfo(activity) +
                activity.getString(R.string.feedback_email_footer);
    }
    
    public static String getSubject(Activity activity, String detail) {
        return activity.getString(R.string.feedback_email_subject, detail);
    }
    
    public static void sendFeedback(Activity activity, String detail) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 MIME type limits the chooser to apps that handle email messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.feedback_email_to_address)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getSubject(activity, detail));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getBody(activity));
        // createChooser makes the picker appear each time instead of using a remembered default
        // app.
        activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.feedback_email_chooser_msg)));
    }
}
