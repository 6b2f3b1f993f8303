/*
 * Lets a caller stop work it started before that work finishes.
 */
package com.solviren.android.common.util;

/**
 * Something that was started and can be stopped before it finishes.
 */
public interface Cancelable {

    void cancel();
}
