package com.solviren.android.commutedev;

public final class Manifest {
    /**
     * The names are prefixed with the application package so that they are unique to this app.
     */
    public static final class permission {
        /**
         * Permission to receive Google cloud messaging.
         */
        public static final String C2D_MESSAGE = "com.solviren.android.commutedev.permission.C2D_MESSAGE";
        /**
         * Permission to receive Amazon device messaging.
         */
        public static final String RECEIVE_ADM_MESSAGE = "com.solviren.android.commutedev.permission.RECEIVE_ADM_MESSAGE";
    }
}
