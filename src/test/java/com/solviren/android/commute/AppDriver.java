/*
 * Keeps the app's activities on a stack of ActivityControllers under Robolectric. start pushes an
 * activity and stops the one below it. step advances the main looper, draws a frame, then starts
 * every activity the app asked for and pops finished ones, handing each one's result to the
 * activity beneath. Reading and tapping walk the visible view tree of the showing dialog, or else
 * the top activity. mStack and mStartIntents always grow and shrink together, one start intent per
 * stacked activity.
 */
package com.solviren.android.commute;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app under Robolectric as the device would: the manifest's launcher activity, the main looper on a clock
 * that moves on while background work (network, map config) gets real time, each activity that the app starts
 * created on top and each one that finishes handing its result to the one below. Screens are read and tapped by
 * their texts. The device stands near the gazetteer's places (stubs/data/gazetteer.txt), at Union Station.
 */
public class AppDriver {

    /**
     * One step moves the app's clock by this many ms; runUntil counts its time limit in these
     * steps.
     */
    private static final long STEP_MS = 100;

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Index 0 is the bottom activity; the last entry is the one on screen.
     */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
    /**
     * The entry at each index is the intent that started the activity at the same index of mStack;
     * finishTop passes it to receiveResult.
     */
    private final List<Intent> mStartIntents = new ArrayList<Intent>();
    /**
     * Holds class names, compared with the intent's component class name in start.
     */
    private final List<String> mNotStarted;
    private final long mRealMsPerStep;
    private Intent mLastIntent;

    /**
     * @param realMsPerStep real time given to background work for each 100 ms of the app's clock
     * @param notStarted    activity classes whose intents are only recorded ({@link #lastIntent()})
     */
    public AppDriver(long realMsPerStep, Class<?>... notStarted) {
        mRealMsPerStep = realMsPerStep;
        mNotStarted = new ArrayList<String>();
        for (Class<?> c : notStarted) {
            mNotStarted.add(c.getName());
        }
        // The fix carries the current time and a 20 m accuracy, and it is in place before any
        // activity starts, so the app has a recent location from its first screen.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.7527);
        fix.setLongitude(-105.0002);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Starts the launcher activity of the manifest. */
    public AppDriver launch() {
        // Under Robolectric the package manager resolves this from the manifest's launcher
        // activity.
        return start(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
    }

    public AppDriver start(Intent intent) {
        // Recorded even for activities that are not started, so lastIntent exposes the intents
        // sent to them.
        mLastIntent = intent;
        // The intent must name an explicit component; only the component's class name is used to
        // decide and to load the activity.
        if (mNotStarted.contains(intent.getComponent().getClassName())) {
            return this;
        }
        // Following the device's order, the old top is paused first, then the new activity is
        // created and resumed, and only then is the old one stopped (below).
        if (!mStack.isEmpty()) {
            top().pause();
        }
        try {
            Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup takes the new activity through create, start, resume and becoming visible.
            mStack.add(Robolectric.buildActivity(activity, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Added only after the activity was built, so a failed class lookup leaves the two stacks
        // paired.
        mStartIntents.add(intent);
        if (mStack.size() > 1) {
            mStack.get(mStack.size() - 2).stop();
        }
        return this;
    }

    private ActivityController<? extends Activity> top() {
        return mStack.get(mStack.size() - 1);
    }

    /** @return the activity on top, or null once all have finished. */
    public Activity activity() {
        return mStack.isEmpty() ? null : top().get();
    }

    /** @return the last intent the app started an activity with, its own or another app's. */
    public Intent lastIntent() {
        return mLastIntent;
    }

    /** Moves the clock on by 100 ms, then starts and finishes the activities the app asked for. */
    public void step() {
        try {
            // Real sleep gives background threads time while the looper clock jumps; with
            // AppDriver(10), each 100 ms of app time costs 10 ms of real time.
            Thread.sleep(mRealMsPerStep);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Runs every main-looper task that falls due within the next 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        if (!mStack.isEmpty()) {
            // a frame: scrolling views (the pagers) move on as they draw
            activity().getWindow().getDecorView().draw(new Canvas());
        }
        // Each pass handles one started intent or one finishing activity, and the loop repeats
        // until a pass changes nothing. A chain such as "start A, A finishes at once" therefore
        // settles within a single step.
        boolean changed = true;
        while (changed && !mStack.isEmpty()) {
            changed = false;
            Intent next = shadowOf(mApp).getNextStartedActivity();
            // Only explicit intents into the app's own package are started. A null component (an
            // implicit intent) or another package's component is only recorded.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(mApp.getPackageName())) {
                start(next);
                changed = true;
            } else if (next != null) {
                // another app's screen (a link, the store, a chooser): only recorded
                mLastIntent = next;
                changed = true;
            } else if (top().get().isFinishing()) {
                finishTop();
                changed = true;
            }
        }
    }

    private void finishTop() {
        // The top of both stacks is removed together, keeping the pairing.
        ActivityController<? extends Activity> finished = mStack.remove(mStack.size() - 1);
        Intent startIntent = mStartIntents.remove(mStartIntents.size() - 1);
        // The activity below is restarted, given the result, then resumed, and only afterwards is
        // the finished one stopped and destroyed. The result therefore arrives before the activity
        // below resumes.
        finished.pause();
        if (!mStack.isEmpty()) {
            top().restart();
            shadowOf(top().get()).receiveResult(startIntent, shadowOf(finished.get()).getResultCode(),
                    shadowOf(finished.get()).getResultIntent());
            top().resume();
        }
        finished.stop().destroy();
    }

    /** Recreates the activity on top, as a rotation does. */
    public void recreate() {
        // The controller keeps its stack entry and holds the new activity instance afterwards.
        top().recreate();
    }

    /** Steps until the condition holds; false if it doesn't within the given time on the app's clock. */
    public boolean runUntil(Condition condition, long appMs) {
        // The condition is checked before each step and once more at the end. With appMs 1000 that
        // is up to 11 steps (t = 0 to 1000) and 12 checks.
        for (long t = 0; t <= appMs; t += STEP_MS) {
            if (condition.holds()) {
                return true;
            }
            step();
        }
        return condition.holds();
    }

    public boolean runUntilShown(String text, long appMs) {
        return runUntil(() -> find(text) != null, appMs);
    }

    public interface Condition {
        boolean holds();
    }

    /** @return the dialog on top, if one shows. */
    public Dialog dialog() {
        // The latest dialog may already be dismissed, in which case null is returned.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        // A showing dialog wins over the activity. Callers reach this only with a non-empty stack,
        // since activity() is null otherwise.
        return dialog() != null ? dialog().getWindow().getDecorView() : activity().getWindow().getDecorView();
    }

    /** @return the texts on screen, in view order (the dialog's, when one shows). */
    public List<String> texts() {
        List<String> texts = new ArrayList<String>();
        if (!mStack.isEmpty()) {
            collect(root(), texts, null);
        }
        return texts;
    }

    /** @return the view on screen that shows the text, or null. */
    public TextView find(String text) {
        List<TextView> found = new ArrayList<TextView>();
        if (!mStack.isEmpty()) {
            // The text list is discarded here; only the TextViews matter.
            collect(root(), new ArrayList<String>(), found);
        }
        for (TextView view : found) {
            // The whole text must match exactly, and the first match in view order wins.
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts, List<TextView> views) {
        // A hidden view, or one with no on-screen area, is skipped together with its entire
        // subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // TextViews with empty text are neither listed nor findable.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
            if (views != null) {
                views.add((TextView) view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, views);
            }
        }
    }

    /** Taps the text on screen: its list row, or the first clickable view that holds it. */
    public void tap(String text) {
        View view = find(text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" is not on screen: " + texts());
        }
        // The walk starts from the TextView itself and goes up. The first ancestor whose parent is
        // an AdapterView gets an item click at its position. Otherwise the first clickable view
        // ends the walk, but it is clicked only if it is enabled. If neither is found, nothing is
        // clicked, but the step still runs.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            if (v.isClickable()) {
                if (v.isEnabled()) {
                    v.performClick();
                }
                break;
            }
        }
        // The step lets the tap's effects (posted work, started or finished activities) be
        // processed before the caller looks again.
        step();
    }

    @Override
    public String toString() {
        // Used in assertion messages and by AppStart to notice when the screen has changed.
        return (mStack.isEmpty() ? "(no activity)" : activity().getClass().getSimpleName()) + " " + texts();
    }
}
