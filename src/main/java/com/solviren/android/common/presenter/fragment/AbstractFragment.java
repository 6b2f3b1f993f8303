/*
 * Keeps the host activity as a FragmentCallbacks reference from onAttach to onDetach, so
 * subclasses can call the host without holding it afterwards.
 */
package com.solviren.android.common.presenter.fragment;

import android.app.Activity;
import android.app.Fragment;

/**
 * Base of the app's fragments: hands out the host activity as the fragment's callbacks while attached.
 */
public abstract class AbstractFragment extends Fragment {

    private FragmentCallbacks mCallbacks;

    /**
     * @return the host activity if it implements {@link FragmentCallbacks}, else null; null after detach.
     */
    public FragmentCallbacks getCallbacks() {
        return mCallbacks;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a FragmentCallbacks leaves this null, so subclasses must expect null
        // even while attached.
        mCallbacks = activity instanceof FragmentCallbacks ? (FragmentCallbacks) activity : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }
}
