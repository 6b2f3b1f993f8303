package com.solviren.android.common.presenter.fragment;

/**
 * This interface should be extended by other fragment interfaces as they each identify a unique callback.
 */
public interface FragmentCallbacks {

}
