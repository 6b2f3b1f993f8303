/*
 * Callbacks for ActionExecutor: initial first, subsequent afterwards, reset to restart.
 */
package com.solviren.android.common.util;

public interface Actionable {

    public void initial();
    public void subsequent();
    public void reset();
}
