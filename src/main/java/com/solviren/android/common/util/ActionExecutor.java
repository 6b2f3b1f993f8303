/*
 * Runs an Actionable's initial step on the first execute and its subsequent step on each later
 * execute, by swapping which inner Executor the shared mExecutor field holds; reset returns to
 * first-call behaviour.
 */
package com.solviren.android.common.util;

public class ActionExecutor {

    private Actionable mActionable;

    /**
     * Inner executors replace this field to switch state.
     */
    private Executor mExecutor = new InitialExecutor();

    public ActionExecutor(Actionable actionable) {
        mActionable = actionable;
    }

    public void execute() {
        mExecutor.execute();
    }

    public void reset() {
        mExecutor.reset();
    }

    private interface Executor {
        public void execute();
        public void reset();
    }

    private class SubsequentExecutor implements Executor {

        @Override
        public void execute() {
            mActionable.subsequent();
        }

        @Override
        public void reset() {
            mActionable.reset();
            mExecutor = new InitialExecutor();
        }
    }

    private class InitialExecutor implements Executor {

        @Override
        public void execute() {
            mActionable.initial();
            mExecutor = new SubsequentExecutor();
        }

        /**
         * Nothing to undo before the first execute, so the Actionable's reset is not called.
         */
        @Override
        public void reset() {
            // do nothing
        }
    }


}
