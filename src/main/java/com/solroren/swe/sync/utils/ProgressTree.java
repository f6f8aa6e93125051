package com.solroren.swe.sync.utils;

/**
 * Root of a progress tree: passes its value to a listener, which may be null.
 */
public class ProgressTree extends ProgressTreeBase {
    private final IProgressListener listener;

    public ProgressTree(IProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isCanceled() {
        return listener != null && listener.isCanceled();
    }

    @Override
    protected void onProgress(double percent) {
        if (listener != null)
            listener.onProgress(percent);
    }
}
