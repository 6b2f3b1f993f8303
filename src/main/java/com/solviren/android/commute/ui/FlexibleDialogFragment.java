package com.solviren.android.commute.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * This lets you show a dialog without crashing due to an
 * IllegalStateException, which is a vague name for "the UI has been destroyed and its state saved,
 * so you can't do UI stuff right now".
 */
public class FlexibleDialogFragment extends DialogFragment {

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Unlike commit(), this does not throw after the state is saved; the dialog may then be
        // lost when the state is restored.
        ft.commitAllowingStateLoss();
    }
}
