package com.solroren.sw.corelib.function;

/** Holds a function and hands out a wrapper of the same FunctionN type made by the subclass. */
public abstract class MockFunction<R, F extends Function<R>> {
    private final F mFunction;
    private final R mDefaultResult;
    private F mMockFunction;

    public MockFunction(F function, R defaultResult) {
        mFunction = function;
        mDefaultResult = defaultResult;
    }

    public F getFunction() {
        if (mMockFunction == null)
            mMockFunction = getMockFunction(mFunction, mDefaultResult);
        return mMockFunction;
    }

    protected abstract F getMockFunction(F function, R defaultResult);
}
