/*
 * Carries a status code and an ordered list of text messages, built through Builder and frozen at
 * construction by copying the list into a read-only view. toString renders both: status 3 with
 * messages a and b gives "3: --> a", with "b" on the next line.
 */
package com.solviren.android.guidance;

import com.solviren.android.common.model.AbstractModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GuidanceInfo extends AbstractModel {
    public static class Builder {
        private List mMessages;
        private int mStatusCode;

        public Builder addMessage(String message) {
            if (mMessages == null) {
                mMessages = new ArrayList();
            }
            mMessages.add(message);
            return this;
        }

        public GuidanceInfo build() {
            return new GuidanceInfo(this);
        }

        public Builder messages(List list) {
            mMessages = list;
            return this;
        }

        public Builder statusCode(int statusCode) {
            mStatusCode = statusCode;
            return this;
        }
    }

    private final List mMessages;
    private final int mStatusCode;

    private GuidanceInfo(Builder builder) {
        mStatusCode = builder.mStatusCode;
        // A null list is kept null, so getMessages may return null when no message was added.
        List arrayList = builder.mMessages == null ? null : new ArrayList(builder.mMessages);
        mMessages = arrayList == null ? null : Collections.unmodifiableList(arrayList);
    }

    private String getMessagesString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (mMessages != null) {
            Iterator it = mMessages.iterator();
            while (it.hasNext()) {
                // Elements must be Strings, or this cast throws ClassCastException.
                String message = (String) it.next();
                // The separator depends on the buffer length, not on the element's position, so a
                // leading empty message gets no newline: ["", "x"] yields "x".
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("\n");
                }
                stringBuilder.append(message);
            }
        }
        return stringBuilder.toString();
    }

    public List getMessages() {
        return mMessages;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String toString() {
        return this.mStatusCode + ": --> " + getMessagesString();
    }
}
