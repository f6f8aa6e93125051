/*
 * Drives a drill-down list of tblGeography rows inside a dialog, and enables the dialog's OK
 * button only once a deepest-level entry is selected. mCurrentItems holds the visible path: the
 * ancestor rows the user came through, each one view level deeper, followed by the children of the
 * last one, all at mCurrentLevel. The click listener from getOnItemClickListener rebuilds that
 * list and fetches children through getItems. getView indents each row by its view level and
 * chooses up, chevron or check icons from mCurrentLevel and the cached maximum level.
 */
package com.solroren.sw.SWE.outlet_editor.route;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess"})
public class MultilevelGeographyAdapter extends BaseAdapter {
    // Written to the selection on every click, so getSelectedGeographyId returns it until a
    // deepest-level row is chosen; "-1" is the value before any click.
    public static final String ID_NOT_SELECTED = "-2";

    protected int mCurrentLevel = 1;
    protected String mSelectedGeographyId = "-1";
    // Selection passed in through setSelectedGeographyId. It also gets a check mark until the user
    // picks a leaf, which clears it to an empty string.
    protected String mOldeSelectedGeographyId = "-1";
    protected Context mContext;
    protected List<? extends Node> mCurrentItems;
    protected Drawable mUpDrawable;
    protected Drawable mChekedDrawable;
    protected Drawable mInDrawable;
    protected final int mDeffaultItemViewPadding;
    // Width of the up icon; half of it is the left indent per view level in getView.
    protected int mLeftItemViewPadding;

    // [LEVEL] is replaced with a plain number, while [ID] in the next query is replaced with a
    // quoted, escaped string from DatabaseUtils.sqlEscapeString.
    private static final String sGET_ITEMS_BY_LEVEL =
            " SELECT" +
                    "\t GeographyId, ParentId, GeographyName, Level " +
                    " FROM " +
                    " \t tblGeography " +
                    " WHERE " +
                    " \tLevel =[LEVEL] " +
                    " ORDER BY " +
                    "   GeographyName ";
    private static final String sGET_ITEMS_BY_PARENT_ID =
            " SELECT" +
                    "\t GeographyId, ParentId, GeographyName, Level " +
                    " FROM " +
                    " \t tblGeography " +
                    " WHERE " +
                    " \tParentId =[ID] " +
                    " ORDER BY " +
                    "   GeographyName ";

    private static final String sGET_MAX_LEVEL =
            "select max(Level) as _value from tblGeography";

    private static final int INITIAL_LEVEL = 1;

    // -1 means not yet queried; getMaxLevel loads it once and keeps it for the adapter's life.
    private int mMaxLevel = -1;
    private Button dialogButton;

    public MultilevelGeographyAdapter(Context context, Dialog dialog) {
        mContext = context;
        // Runs a database query during construction, so the first level is ready before the list
        // is attached.
        mCurrentItems = getInitialItems();

        mUpDrawable = ContextCompat.getDrawable(mContext, R.drawable.svm_ic_previous_item);
        mChekedDrawable = ContextCompat.getDrawable(mContext, R.drawable.c__ic_check_normal);
        mInDrawable = ContextCompat.getDrawable(mContext, R.drawable._chevron_right);

        mDeffaultItemViewPadding = (int) mContext.getResources().getDimension(R.dimen._base_padding_tb);
        mLeftItemViewPadding = mUpDrawable.getIntrinsicWidth();
        mCurrentLevel = INITIAL_LEVEL;

        // The dialog must contain btn_ok. OK stays disabled until a leaf is selected, either by a
        // click or by getItems finding a single leaf child.
        dialogButton = (Button)dialog.findViewById(R.id.btn_ok);
        dialogButton.setEnabled(false);
    }

    public void setSelectedGeographyId(String oldSelectedGeographyId) {
        mOldeSelectedGeographyId = oldSelectedGeographyId;
    }

    public String getSelectedGeographyId() {
        return mSelectedGeographyId;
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
        // Always 0, so ids carry no meaning; the click listener works from position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node item = (Node) getItem(position);
        TextView view = (TextView) convertView;
        if (view == null)
            view = new TextView(mContext);
        view.setGravity(Gravity.CENTER_VERTICAL);
        int viewLef;

        // The indent is half the up icon width per level below the first: with a 48 px icon, view
        // level 1 gets 0 and view level 3 gets 48.
        viewLef = (mLeftItemViewPadding * (item.getViewLevel() - 1)) / 2;
        view.setPadding(viewLef, mDeffaultItemViewPadding, mDeffaultItemViewPadding, mDeffaultItemViewPadding);
        view.setText(item.getTitle());
        view.setCompoundDrawablesWithIntrinsicBounds(getLeftDrawable(item), null, getRightDrawable(item), null);
        return view;
    }

    protected Drawable getRightDrawable(Node item) {
        Drawable rDrawable = null;
        String itemId = item.getId();
        // A check mark goes only on deepest-level rows that match the current or passed-in
        // selection. Otherwise a chevron marks rows at the current depth that still have lower
        // levels below them.
        if ((mSelectedGeographyId.equals(itemId) || mOldeSelectedGeographyId.equals(itemId))
                && item.getRealLevel() == getMaxLevel())
            rDrawable = mChekedDrawable;
        else if (item.getViewLevel() == mCurrentLevel && item.getRealLevel() < getMaxLevel())
            rDrawable = mInDrawable;

        return rDrawable;
    }

    protected Drawable getLeftDrawable(Node item) {
        // Rows above the current depth form the path back and get the up icon.
        return item.getViewLevel() < mCurrentLevel ? mUpDrawable : null;
    }

    protected int getMaxLevel() {
        if (mMaxLevel < 0)
            mMaxLevel = MainDbProvider.queryForInt(sGET_MAX_LEVEL);

        return mMaxLevel;
    }

    protected List<? extends Node> getInitialItems() {
        String query = sGET_ITEMS_BY_LEVEL.replace("[LEVEL]", String.valueOf(INITIAL_LEVEL));
        List<ItemNode> items = MainDbProvider.queryForList(ItemNode::new, query);
        setItemsViewLevel(items, INITIAL_LEVEL);
        return items;
    }

    private void setItemsViewLevel(List<ItemNode> items, int viewLevel) {
        for (ItemNode item : items) {
            item.setViewLevel(viewLevel);
        }
    }

    // level becomes the view level of the returned children. If it equals the maximum level and
    // there is exactly one child, that child is selected at once and OK is enabled.
    protected List<? extends Node> getItems(int level, String id) {
        String query = sGET_ITEMS_BY_PARENT_ID.replace("[ID]", DatabaseUtils.sqlEscapeString(id));
        List<ItemNode> items = MainDbProvider.queryForList(ItemNode::new, query);
        setItemsViewLevel(items, level);
        if (level == getMaxLevel() && items.size() == 1) {
            mSelectedGeographyId = items.get(0).getId();
            dialogButton.setEnabled(true);
        }
        return items;
    }

    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return (parent, view, position, id) -> {
            if (dialogButton != null)
                dialogButton.setEnabled(false);
            // The selection resets to ID_NOT_SELECTED and OK is disabled before each click is
            // handled, so only a leaf click re-enables it.
            Node item = mCurrentItems.get(position);

            int itemViewLevel = item.getViewLevel();
            int itemRealLevel = item.getRealLevel();
            mSelectedGeographyId = ID_NOT_SELECTED;

            // A first-level path row returns to the full first level.
            if ((itemViewLevel < mCurrentLevel) && (itemViewLevel == INITIAL_LEVEL)) {
                mCurrentItems = getInitialItems();
                mCurrentLevel = INITIAL_LEVEL;
            } else if (itemRealLevel < getMaxLevel()) {
                List<Node> items = new ArrayList<>();
                // Drilling in keeps the ancestors before the clicked row (its view level minus one
                // rows at the head), adds the row, then adds its children one level deeper.
                // Example: at level 2 with path [A], clicking child c keeps [A], adds c, and loads
                // c's children at view level 3.
                if (itemViewLevel == mCurrentLevel) {
                    items.addAll(mCurrentItems.subList(0, itemViewLevel - 1));
                    items.add(item);
                    items.addAll(getItems(mCurrentLevel + 1, item.getId()));
                    mCurrentLevel++;
                } else {
                    // Clicking a deeper path row cuts the list after that row and makes its depth
                    // current; with path [A, c] at level 3, clicking c leaves [A, c] at level 2.
                    items.addAll(mCurrentItems.subList(0, itemViewLevel));
                    mCurrentLevel = itemViewLevel;
                }
                mCurrentItems = items;
            } else if (itemRealLevel == getMaxLevel()) {
                mSelectedGeographyId = item.getId();
                mOldeSelectedGeographyId = "";
                if (dialogButton != null)
                    dialogButton.setEnabled(true);
            }

            notifyDataSetChanged();
        };
    }

    // Row of tblGeography; viewLevel is never read from the database and is set by the adapter
    // after each query.
    public static class ItemNode implements Node {

        //
        //  show level
        //
        private int viewLevel;

        @Column(name = "GeographyId")
        public String geographyId;

        @Column(name = "ParentId")
        public String parentID;

        @Column(name = "GeographyName")
        public String geographyName;

        @Column(name = "Level")
        public int level;

        public ItemNode() {
        }

        /**
         * Reads, by name, the four columns that the adapter's queries select.
         */
        public ItemNode(Cursor c) {
            geographyId = c.getString(c.getColumnIndex("GeographyId"));
            parentID = c.getString(c.getColumnIndex("ParentId"));
            geographyName = c.getString(c.getColumnIndex("GeographyName"));
            level = c.getInt(c.getColumnIndex("Level"));
        }

        @Override
        public int getRealLevel() {
            return level;
        }

        @Override
        public int getViewLevel() {
            return viewLevel;
        }

        @Override
        public void setViewLevel(int level) {
            viewLevel = level;
        }

        @Override
        public String getTitle() {
            return geographyName;
        }

        @Override
        public String getId() {
            return geographyId;
        }

        @Override
        public String getParentId() {
            return parentID;
        }
    }
}
