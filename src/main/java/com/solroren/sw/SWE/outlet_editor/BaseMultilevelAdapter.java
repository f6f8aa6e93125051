/*
 * Base list adapter for a tree of Node items that is browsed one level at a time, with the rows
 * held in mCurrentItems. The constructor loads the first rows through the subclass's
 * getInitialItems and loads the icons and paddings that getView uses for every row. Subclasses
 * supply the rows for each level, the deepest level and a click listener. getView indents each row
 * by its level and picks its side icons from the current level and the selected ids.
 */
package com.solroren.sw.SWE.outlet_editor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.outlet_editor.general.Node;

import java.util.List;

public abstract class BaseMultilevelAdapter extends BaseAdapter {

    /**
     * Context used to build row views and to load resources.
     */
    protected Context mContext;
    /**
     * Rows shown now; getCount, getItem and getItemId all read this list.
     */
    protected List<? extends Node> mCurrentItems;

    protected final int mDeffaultItemViewPadding;
    /**
     * Indent per tree level, equal to the width of the up icon.
     */
    protected int mLeftItemViewPadding;

    /**
     * Level being browsed; rows above it count as ancestors and get the up icon.
     */
    protected int mCurrentLevel = 0;
    public static final int ID_NOT_SELECTED = 0;
    protected int mSelectedSubtypeId = ID_NOT_SELECTED;
    /**
     * Second id that also earns the check mark in getRightDrawable.
     */
    protected int mOldSelectedSubtypeId;

    protected Drawable mUpDrawable;
    protected Drawable mChekedDrawable;
    protected Drawable mInDrawable;

    public BaseMultilevelAdapter(Context ctx) {
        mContext = ctx;

        // Runs from the constructor, so the subclass method is called before the subclass's own
        // field initializers have run.
        mCurrentItems = getInitialItems();
        mUpDrawable = ContextCompat.getDrawable(mContext, R.drawable.svm_ic_previous_item);
        mChekedDrawable = ContextCompat.getDrawable(mContext, R.drawable.c__ic_check_normal);
        mInDrawable = ContextCompat.getDrawable(mContext, R.drawable._chevron_right);
        mDeffaultItemViewPadding = (int) ctx.getResources().getDimension(R.dimen._base_padding_tb);
        mLeftItemViewPadding = mUpDrawable.getIntrinsicWidth();
    }

    public void setSelectedSubtypeId(int selectedSubtypeId) {
        this.mOldSelectedSubtypeId = selectedSubtypeId;
    }

    public int getSelectedSubtypeId() {
        return mSelectedSubtypeId;
    }

    @Override
    public int getCount() {
        return mCurrentItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mCurrentItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        Node item = (Node) getItem(position);

        return item.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node item = (Node) getItem(position);

        TextView view = (convertView == null) ? new TextView(mContext) : (TextView) convertView;
        view.setGravity(Gravity.CENTER_VERTICAL);
        // Left padding grows with depth: with a 24 px up icon, a level 2 row starts 48 px in and a
        // level 0 row has no indent.
        view.setPadding(mLeftItemViewPadding * item.getLevel(),
                mDeffaultItemViewPadding, mDeffaultItemViewPadding, mDeffaultItemViewPadding);

        view.setText(item.getTitle());

        // Drawables may be null, which leaves that side of the row without an icon.
        view.setCompoundDrawablesWithIntrinsicBounds(getLeftDrawable(item), null, getRightDrawable(item), null);
        return view;
    }

    @Nullable
    protected Drawable getRightDrawable(Node item) {
        if ((mSelectedSubtypeId == item.getId() || mOldSelectedSubtypeId == item.getId()) && item.getLevel() == getMaxLevel()) {
            return mChekedDrawable;
        } else if (mCurrentLevel < getMaxLevel() && item.getLevel() == mCurrentLevel) {
            return mInDrawable;
        }
        return null;
    }


    @Nullable
    protected Drawable getLeftDrawable(Node item) {
        return item.getLevel() < mCurrentLevel ? mUpDrawable : null;
    }

    protected abstract AdapterView.OnItemClickListener getOnItemClickListener();

    protected abstract List<? extends Node> getItems(int currentLevel, long parentId);

    protected abstract List<? extends Node> getInitialItems();

    protected abstract int getMaxLevel();

}
