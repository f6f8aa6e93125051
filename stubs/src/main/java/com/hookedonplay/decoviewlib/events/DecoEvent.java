// Stand-in for DecoView's com.hookedonplay.decoviewlib.events.DecoEvent (JitPack only, not served): moves one series
// of a DecoView to a new position over a duration.
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {
    private final float mEndPosition;
    private final int mIndex;
    private final long mDuration;
    private final long mDelay;

    private DecoEvent(Builder b) {
        mEndPosition = b.mEndPosition;
        mIndex = b.mIndex;
        mDuration = b.mDuration;
        mDelay = b.mDelay;
    }

    public float getEndPosition() { return mEndPosition; }
    public int getIndex() { return mIndex; }
    public long getDuration() { return mDuration; }
    public long getDelay() { return mDelay; }

    public static class Builder {
        private final float mEndPosition;
        private int mIndex;
        private long mDuration = 1000;
        private long mDelay;

        /**
         * Only the move-to-position event can be built; the library's EventType events, such as
         * show, hide and effects, cannot.
         */
        public Builder(float endPosition) { mEndPosition = endPosition; }

        public Builder setIndex(int index) { mIndex = index; return this; }

        public Builder setDuration(long duration) { mDuration = duration; return this; }

        public Builder setDelay(long delay) { mDelay = delay; return this; }

        public DecoEvent build() { return new DecoEvent(this); }
    }
}
