package com.solroren.swe.sync.utils;

/**
 * A node of a progress tree, counting 0..100. A sub node covers the given part of its parent's
 * range, starting at the parent's current value.
 */
public abstract class ProgressTreeBase {
    private double progress;

    public abstract boolean isCanceled();

    protected abstract void onProgress(double percent);

    public void setProgress(double percent) {
        progress = percent;
        onProgress(percent);
    }

    public void addProgress(double percent) {
        setProgress(progress + percent);
    }

    /**
     * @param part share of this node's range, 0..1 (0.2 covers 20 of this node's 100)
     */
    public ProgressTreeBase getSubProgress(final double part) {
        final ProgressTreeBase parent = this;
        final double base = progress;
        return new ProgressTreeBase() {
            @Override
            public boolean isCanceled() {
                return parent.isCanceled();
            }

            @Override
            protected void onProgress(double percent) {
                parent.setProgress(base + percent * part);
            }
        };
    }
}
