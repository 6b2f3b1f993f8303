/*
 * Congestion on a stretch of road: its length, its delay in seconds, and a severity code from the
 * constants below. The no-arg constructor leaves severity at NO_REAL_TIME_INFO, but copying null
 * yields zeros, so that severity reads as FREE_FLOW.
 */
package com.solviren.android.common.model;

public class CongestionInfo {
    public static final int FREE_FLOW = 0;
    public static final int SLOW = 1;
    public static final int STOP_AND_GO = 2;
    public static final int CLOSED = 5;
    public static final int NO_REAL_TIME_INFO = -1;

    public float length = 0f;
    public int seconds = 0;
    public int severity=NO_REAL_TIME_INFO;

    public CongestionInfo() {
    }

    public CongestionInfo(float length, int seconds, int severity) {
        this.length = length;
        this.seconds = seconds;
        this.severity = severity;
    }

    public CongestionInfo(CongestionInfo other) {
        this(
            other == null ? 0f : other.length,
            other == null ? 0 : other.seconds,
            other == null ? 0 : other.severity);
    }
}
