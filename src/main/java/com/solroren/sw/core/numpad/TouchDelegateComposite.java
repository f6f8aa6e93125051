/*
 * Touch delegate for a parent view that forwards each touch event to several inner TouchDelegates,
 * keyed by child view id. Each inner delegate widens one child's hit area to the full height of a
 * reference view. A per-id flag lets setEnabled skip a child without removing its delegate. The
 * composite itself is built with an empty rectangle; onTouchEvent is overridden, so only the inner
 * delegates decide, and the result is true if any of them handled the event.
 */
package com.solroren.sw.core.numpad;

import android.graphics.Rect;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

public class TouchDelegateComposite extends TouchDelegate {
    
    /**
     * Shared empty bounds for the base class, which this class never uses because onTouchEvent is
     * overridden.
     */
    private final static Rect emptyRect = new Rect();
    
    private final SparseArray<TouchDelegate> delegates = new SparseArray<TouchDelegate>();
    private final SparseBooleanArray activeDelegates = new SparseBooleanArray();
    
    public TouchDelegateComposite(View view) {
        super(emptyRect, view);
    }

    /**
     * A null delegate is ignored. A repeated id replaces the earlier delegate and re-enables it,
     * so views without an id all share View.NO_ID and overwrite each other.
     */
    private void addDelegate(TouchDelegate delegate, int id) {
        if (delegate != null) {
            delegates.put(id, delegate);
            activeDelegates.put(id, true);
        }
    }

    public void setTouchDelegate(View dView, View view) {
        Rect bounds = new Rect();
        // getHitRect gives the child's rectangle in parent coordinates, and top and bottom are
        // then stretched to cover the view. Example: a child at (40,10,100,30) with a view 60 high
        // gets the touch area (40,0,100,60).
        dView.getHitRect(bounds);
        bounds.top = 0;
        bounds.bottom = view.getHeight();
        addDelegate(new TouchDelegate(bounds, dView), dView.getId());
        
        // Both views are made long-clickable so a long press inside the widened area reaches them.
        dView.setLongClickable(true);
        view.setLongClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        
        boolean result = false;
        for (int i = 0; i < delegates.size(); i++) {
            int key = delegates.keyAt(i);
            
            if (activeDelegates.get(key)) {
                // The original coordinates are restored before each delegate, because
                // TouchDelegate.onTouchEvent moves the event location into its own target view.
                event.setLocation(x, y);
                boolean handled = delegates.get(key).onTouchEvent(event);
                // Every active delegate sees the event even after one has handled it; their
                // results are ORed together.
                result = result || handled; 
            }
        }
        
        return result;
    }

    public void setEnabled(View dView, boolean enabled) {
        // Disabling keeps the delegate stored but skips it in onTouchEvent, and also makes the
        // child itself non-clickable.
        activeDelegates.put(dView.getId(), enabled);
        dView.setClickable(enabled);
    }

}
