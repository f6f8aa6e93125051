package com.solroren.sw.corelib.function;

/** Holds an action and hands out a wrapper of the same ActionN type made by the subclass. */
public abstract class MockAction<A extends Action> {
    private final A mAction;
    private A mMockAction;

    public MockAction(A action) {
        mAction = action;
    }

    public A getAction() {
        if (mMockAction == null)
            mMockAction = getMockAction(mAction);
        return mMockAction;
    }

    protected abstract A getMockAction(A action);
}
