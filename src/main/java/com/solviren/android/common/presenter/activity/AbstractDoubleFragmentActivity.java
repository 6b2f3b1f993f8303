package com.solviren.android.common.presenter.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.solviren.android.common.presenter.fragment.FragmentCallbacks;

/**
 * Sets the foundation for all activities that contain two fragments defined at the top level in a
 * layout.xml file.
 * <p>
 * The first and second fragment identifiers (android:id) are declared in the layout file in
 * {@link #getFirstFragmentContainerId()} and {@link #getSecondFragmentContainerId()}.
 * <p>
 * These fragments are represented by specific sub classes of {@link android.app.Fragment} defined
 * in {@link #createFirstFragment()} and {@link #createSecondFragment()}.
 */
public abstract class AbstractDoubleFragmentActivity extends AbstractActivity implements
        FragmentCallbacks {

    private Fragment mFirstFragment;
    private Fragment mSecondFragment;

    /**
     * Creates the first fragment.
     *
     * @return the fragment.
     */
    protected abstract Fragment createFirstFragment();

    /**
     * Creates the second (or second on top) fragment.
     *
     * @return the fragment.
     */
    protected abstract Fragment createSecondFragment();

    /**
     * Get a reference to the first fragment. Should be called after the fragments life cycle has
     * run its course.
     *
     * @return the first fragment.
     */
    protected Fragment getFirstFragment() {
        return mFirstFragment;
    }

    /**
     * Get the container id that is used to identify the first fragment.
     *
     * @return the container id.
     */
    protected abstract int getFirstFragmentContainerId();

    /**
     * Get the main layout identifier. The one that is used to populate the activity's content view.
     *
     * @return the layout.
     */
    protected abstract int getLayout();

    /**
     * Get a reference to the second fragment. Should be called after the fragments life cycle has
     * run its course.
     *
     * @return the second fragment.
     */
    protected Fragment getSecondFragment() {
        return mSecondFragment;
    }

    /**
     * Get the container id that is used to identify the second fragment.
     *
     * @return the container id.
     */
    protected abstract int getSecondFragmentContainerId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before the lookups below, because fragments declared in the
        // layout exist only after inflation.
        onCreateContentView();

        // First, see if the fragments had previously been created.
        mFirstFragment = getFragmentManager().findFragmentById(getFirstFragmentContainerId());
        // After a configuration change the FragmentManager has already restored fragments into
        // these containers. Reusing them prevents a second copy from being added on top.
        mSecondFragment = getFragmentManager().findFragmentById(getSecondFragmentContainerId());

        // If they were previously created, simply re-attach the existing
        // reference to the fragment, essentially re-using the fragment instance.
        if (mFirstFragment == null || mSecondFragment == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            if (mFirstFragment == null) {
                // Only the missing fragment is created, so one restored fragment can sit next to
                // one newly made fragment.
                mFirstFragment = createFirstFragment();
                transaction.add(getFirstFragmentContainerId(), mFirstFragment);
            }

            if (mSecondFragment == null) {
                mSecondFragment = createSecondFragment();
                transaction.add(getSecondFragmentContainerId(), mSecondFragment);
            }

            // commit() is asynchronous. The getters return the instances at once, but their views
            // do not exist until the transaction runs.
            transaction.commit();
        }
    }

    /**
     * Called within {@link #onCreate(android.os.Bundle)}.
     * <p>
     * Sample implementation:
     * <code>
     * setContentView(R.layout.my_layout_id);
     * </code>
     */
    protected void onCreateContentView() {
        // An override must still set the content view, because onCreate looks up the fragment
        // containers right after calling this.
        setContentView(getLayout());
    }
}
