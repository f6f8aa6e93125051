// Stand-in for DecoView's com.hookedonplay.decoviewlib.DecoView (JitPack only, not served): draws its series as arcs
// of a ring, clockwise from the top, each filled in proportion to its position in its range. Events animate a
// series to a new position; executeReset puts every series back at its initial position.
package com.hookedonplay.decoviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Arcs always span the full circle from the top, all at one radius; the library's configureAngles
 * and series insets have no counterpart here.
 */
public class DecoView extends View {
    private static class Series {
        final SeriesItem item;
        float position;
        boolean visible;
        ValueAnimator animator;

        Series(SeriesItem item) {
            this.item = item;
            position = item.getInitialValue();
            visible = item.getInitialVisibility();
        }
    }

    private final List<Series> mSeries = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    public DecoView(Context context) { this(context, null); }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Adds a series and returns its index, for events. */
    public int addSeries(SeriesItem item) {
        mSeries.add(new Series(item));
        invalidate();
        return mSeries.size() - 1;
    }

    /**
     * Every event is handled as a move that also makes the series visible; the library's show,
     * hide and effect event types have no counterpart here.
     */
    public void addEvent(final DecoEvent event) {
        if (event.getIndex() < 0 || event.getIndex() >= mSeries.size()) return;
        final Series s = mSeries.get(event.getIndex());
        if (s.animator != null) s.animator.cancel();
        final float start = s.position;
        final float range = s.item.getMaxValue() - s.item.getMinValue();
        s.visible = true;
        ValueAnimator a = ValueAnimator.ofFloat(start, event.getEndPosition());
        a.setDuration(event.getDuration());
        a.setStartDelay(event.getDelay());
        a.setInterpolator(s.item.getInterpolator());
        a.addUpdateListener(animation -> {
            s.position = (float) animation.getAnimatedValue();
            float percent = range == 0 ? 1f : (s.position - s.item.getMinValue()) / range;
            for (SeriesItem.SeriesItemListener l : s.item.getListeners()) {
                l.onSeriesItemAnimationProgress(animation.getAnimatedFraction(), s.position);
                l.onSeriesItemDisplayProgress(percent);
            }
            invalidate();
        });
        s.animator = a;
        a.start();
    }

    public void deleteAll() {
        for (Series s : mSeries) {
            if (s.animator != null) s.animator.cancel();
        }
        mSeries.clear();
        invalidate();
    }

    public void executeReset() {
        for (Series s : mSeries) {
            if (s.animator != null) s.animator.cancel();
            s.position = s.item.getInitialValue();
            s.visible = s.item.getInitialVisibility();
        }
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (Series s : mSeries) {
            if (!s.visible) continue;
            float range = s.item.getMaxValue() - s.item.getMinValue();
            float fraction = range == 0 ? 0 : Math.max(0, Math.min(1, (s.position - s.item.getMinValue()) / range));
            if (fraction <= 0) continue;
            float r = (size - s.item.getLineWidth()) / 2f;
            mArcRect.set(cx - r, cy - r, cx + r, cy + r);
            mPaint.setColor(s.item.getColor());
            mPaint.setStrokeWidth(s.item.getLineWidth());
            canvas.drawArc(mArcRect, -90, 360 * fraction, false, mPaint);
        }
    }
}
