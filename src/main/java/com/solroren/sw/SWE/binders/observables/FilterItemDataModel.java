/*
 * Holds the state of one selectable filter entry for data binding: a fixed id and string resource
 * id, plus checked, visibility and gravity values that can change. Each mutator writes its field
 * and then calls notifyChanged(this) so that bound views refresh. Clickability has no setter, so
 * it is fixed at construction, and it gates every change to the checked state.
 */
package com.solroren.sw.SWE.binders.observables;

import android.view.Gravity;

import gueei.binding.Observable;

public class FilterItemDataModel extends Observable<FilterItemDataModel> {

    private final int mId;
    private boolean mIsChecked;
    private final int mStringId;
    private boolean mVisibility;
    private int mGravity;
    private boolean mClickable;

    /**
     * Makes the item clickable, visible and centred by default.
     */
    public FilterItemDataModel(int id, boolean isChecked, int stringId ) {
        super( FilterItemDataModel.class );

        mId = id;
        mIsChecked = isChecked;
        mClickable = true;
        mStringId = stringId;
        mVisibility = true;
        mGravity = Gravity.CENTER;
    }

    public FilterItemDataModel(int id, boolean isChecked, boolean isClickable, int stringId ) {
        super( FilterItemDataModel.class );

        mId = id;
        mIsChecked = isChecked;
        mClickable = isClickable;
        mStringId = stringId;
        mVisibility = true;
        mGravity = Gravity.CENTER;
    }
    
    public FilterItemDataModel(int id, boolean isChecked, boolean isClickable, int stringId, boolean isVisible, int gravity ) {
        super( FilterItemDataModel.class );

        mId = id;
        mIsChecked = isChecked;
        mClickable = isClickable;
        mStringId = stringId;
        mVisibility = isVisible;
        mGravity = gravity;
    }

    public int getId() {
        return mId;
    }

    public boolean isChecked() {
        // A non-clickable item always reports unchecked, even when it was constructed with
        // isChecked true.
        return mIsChecked && mClickable;
    }

    public boolean isClickable() {
        return mClickable;
    }

    public void setChecked(boolean isChecked) {
        // A non-clickable item or a repeated value is ignored, so listeners are notified only on a
        // real change.
        if (mClickable && mIsChecked != isChecked) {
            mIsChecked = isChecked;
            notifyChanged(this);
        }
    }

    public void toggle() {
        // No equality check is needed here, because flipping a clickable item always changes the
        // value and therefore always notifies.
        if (mClickable) {
            mIsChecked = !mIsChecked;
            notifyChanged(this);
        }
    }

    public boolean isVisible() {
        return mVisibility;
    }

    public void setVisible(boolean isVisible) {
        if (isVisible != mVisibility) {
            mVisibility = isVisible;
            notifyChanged(this);
        }
    }

    public void setGravity(int gravity) {
        if (mGravity != gravity) {
            mGravity = gravity;
            notifyChanged(this);
        }
    }

    public int getGravity() {
        return mGravity;
    }

    public int getStringId() {return mStringId;}
}
