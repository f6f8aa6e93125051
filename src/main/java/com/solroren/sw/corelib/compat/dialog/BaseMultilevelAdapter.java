/*
 * Shows a tree of Node items in a list, one branch at a time. Subclasses supply the root items,
 * the children of a parent at a level, the deepest level and the click listener. mCurrentItems
 * holds the visible rows and mCurrentLevel the depth of that view. Each row is a TextView indented
 * by its node level, with an up arrow for shallower rows, a chevron for rows that can be opened,
 * or a check mark for a selected deepest-level row.
 */
package com.solroren.sw.corelib.compat.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solroren.sw.corelib.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMultilevelAdapter extends BaseAdapter {

    //*******************************
    //MAIN
    protected Context mContext;
    protected List<? extends Node> mCurrentItems;
    //UNCHANGABLE RESOURCES AND CONSTANTS
    protected Drawable mUpDrawable;
    protected Drawable mInDrawable;
    protected Drawable mChekedDrawable;
    protected final int mDeffaultItemViewPadding;
    protected int mLeftItemViewPadding;
    /**
     * mSelectedSubtypeId starts at this value and mOldSelectedSubtypeId also defaults to 0, so a
     * deepest-level node whose id is 0 shows the check mark.
     */
    public static final int ID_NOT_SELECTED = 0;
    //************************************
    //MUTABLE RESOURCE
    protected int mCurrentLevel = 0; //0 by defaut
    //id
    protected int mSelectedSubtypeId = ID_NOT_SELECTED;
    protected int mOldSelectedSubtypeId;

    //****************************************************************************************************************************************
    //LISTENERS
    //****************************************************************************************************************************************
    protected abstract AdapterView.OnItemClickListener getOnItemClickListener();

    //*******************************************************************************************************************************************
    //HELPER METHODS
    //******************************************************************************************************************************************
    protected abstract List<? extends Node> getInitialItems();

    protected abstract List<? extends Node> getItems(int level, long parentId);

    protected abstract int getMaxLevel();
    //*******************************************************************************************************************************************
    //SETTERS FOR MUTABLE RESOURCES
    //******************************************************************************************************************************************

    /**
     * be sure this id for last level behavior
     */
    public void setSelectedSpinnerItem(int id) {
        // Searches the visible rows for the first node with this id. On a match, the list becomes
        // that node plus getItems(1, id), and the level becomes 1 whatever it was: rows [id 3, id
        // 5] with id 5 give [node 5, its children]. With no match, nothing changes.
        List<Node> newItems = new ArrayList<>();
        for (int i = 0; i < mCurrentItems.size(); i++) {
            if (mCurrentItems.get(i).getId() == id) {
                //level up
                mCurrentLevel = 1;
                newItems.add(mCurrentItems.get(i));
                newItems.addAll(getItems(1, mCurrentItems.get(i).getId()));
                mCurrentItems = newItems;
                break;
            }
        }
    }

    /**
     * set last selected id
     */
    public void setSelectedSubtypeId(int id) {
        // Writes mOldSelectedSubtypeId, which getRightDrawable also checks; mSelectedSubtypeId,
        // which getSelectedSubtypeId returns, is left unchanged.
        mOldSelectedSubtypeId = id;
    }

    public int getSelectedSubtypeId() {
        return mSelectedSubtypeId;
    }

    public BaseMultilevelAdapter(Context mContext) {
        this.mContext = mContext;
        // getInitialItems runs inside this constructor, before a subclass's own field initialisers
        // and constructor body, so it can only rely on state that is already set.
        mCurrentItems = getInitialItems();
        mUpDrawable = ContextCompat.getDrawable(mContext, R.drawable.svm_ic_previous_item);
        mChekedDrawable = ContextCompat.getDrawable(mContext, R.drawable.c__ic_check_normal);
        mInDrawable = ContextCompat.getDrawable(mContext, R.drawable._chevron_right);
        mDeffaultItemViewPadding = (int) mContext.getResources().getDimension(R.dimen._base_padding_tb);
        // One indentation step equals the up icon's width, so with a 24 px icon a level 2 row gets
        // 48 px of left padding.
        mLeftItemViewPadding = mUpDrawable.getIntrinsicWidth();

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
        Node node = (Node) getItem(position);
        return node.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = (Node) getItem(position);
        TextView txtItem;
        // A recycled row is fully reset below, so padding, text and icons from a previous node
        // never carry over.
        if (convertView == null) {
            txtItem = new TextView(mContext);
        } else {
            txtItem = (TextView) convertView;
        }
        txtItem.setGravity(Gravity.CENTER_VERTICAL);
        txtItem.setPadding(node.getLevel() * mLeftItemViewPadding, mDeffaultItemViewPadding, mDeffaultItemViewPadding, mDeffaultItemViewPadding);
        txtItem.setText(node.getTitle());
        txtItem.setCompoundDrawablesWithIntrinsicBounds(getLeftDrawable(node), null, getRightDrawable(node), null);
        return txtItem;
    }

    protected Drawable getRightDrawable(Node node) {
        // The check mark needs both a matching id and the deepest level. Otherwise a chevron marks
        // rows at the current level while deeper levels exist. With max level 2 and current level
        // 1, a level 1 row gets the chevron, and a level 0 row gets nothing here but the up arrow
        // on the left.
        if ((mSelectedSubtypeId == node.getId() || mOldSelectedSubtypeId == node.getId()) && node.getLevel() == getMaxLevel()) {
            return mChekedDrawable;
        } else if (mCurrentLevel < getMaxLevel() && node.getLevel() == mCurrentLevel) {
            return mInDrawable;
        }
        return null;
    }

    protected Drawable getLeftDrawable(Node node) {
        return (node.getLevel() < mCurrentLevel) ? mUpDrawable : null;
    }

}
