/*
 * Shows a list of checkboxes, one for each ICheckBoxListItem, fed either by a Cursor mapped to a
 * given class or by a DbCollection. One of the init overloads must be called after construction to
 * attach the adapter. Ticking a box flips the checked flag on the item it was bound to, and the
 * read-only flag disables every box. Items whose mark colour is 1 to 4 get a square swatch in that
 * colour to the left of their text.
 */
package com.solroren.sw.SWE.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.corelib.db.collection.DbCollection;

/**
 * Dialog box with list of checkboxes. can be filled both data from the database and a regular collection
 */
public class CheckBoxListDialogDb extends BaseDialog {

    /**
     * Indexed by mark colour minus one, so colour 1 maps to the first entry and colour 4 to the
     * last.
     */
    private static final int[] COLORS = {Color.parseColor("#FF00FF"), Color.GREEN, Color.BLUE, Color.YELLOW};

    // dialog FilterListItems.
    private CheckBoxListAdapter mAdapter;
    private ListView mListView;
    /**
     * Kept here as well as in the adapter, so that a value set before init() reaches the adapter
     * that init() creates.
     */
    private boolean mReadOnly;

    public CheckBoxListDialogDb(Context context) {
        super(context);
        setContentView(R.layout.dialog_checkbox_list);
        mListView = (ListView) findViewById(R.id.dialog_checkbox_list_view);
        mReadOnly = false;
    }

    @Override
    public void setTitle(int id) {
        TextView tvTitle = (TextView) findViewById(R.id.dialog_checkbox_list_title);
        tvTitle.setText(getContext().getString(id));
    }

    public void setTitle(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.dialog_checkbox_list_title);
        tvTitle.setText(title);
    }

    public void init(Cursor c, Class<?> className) {
        mAdapter = new CheckBoxListAdapter(getContext(), c, className, mReadOnly);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mListView.setAdapter(mAdapter);
    }

    public void init(DbCollection<ICheckBoxListItem> list) {
        mAdapter = new CheckBoxListAdapter(getContext(), list, mReadOnly);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mListView.setAdapter(mAdapter);
    }

    public void setReadOnly(boolean readOnly) {
        mReadOnly = readOnly;
        if (mAdapter != null) {
            mAdapter.setReadOnly(mReadOnly);
        }
    }

    public DbCollectionAdapter<ICheckBoxListItem> getAdapter() {
        return mAdapter;
    }

    private static class CheckBoxListAdapter extends DbCollectionAdapter<ICheckBoxListItem> implements CompoundButton.OnCheckedChangeListener {

        private boolean mReadOnly;

        protected CheckBoxListAdapter(Context context, DbCollection<ICheckBoxListItem> list, boolean readOnly) {
            super(context, list);
            mReadOnly = readOnly;
        }

        protected CheckBoxListAdapter(Context context, Cursor c, Class<?> className, boolean readOnly) {
            super(context, c, className);
            mReadOnly = readOnly;
        }

        public void setReadOnly(boolean readOnly) {
            mReadOnly = readOnly;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckBox checkbox;
            if (convertView == null) {
                checkbox = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.item_checkbox_list_row, null);
            } else {
                checkbox = (CheckBox) convertView;
                // A recycled row still carries its listener, and the tag from its previous
                // position. Removing the listener first stops setChecked below from toggling the
                // item the row showed before.
                checkbox.setOnCheckedChangeListener(null);
            }
            ICheckBoxListItem model = getItem(position);
            checkbox.setText(model.getName());
            checkbox.setChecked(model.isChecked());
            // The position tag lets onCheckedChanged find the item for this row.
            checkbox.setTag(position);
            checkbox.setOnCheckedChangeListener(this);
            checkbox.setEnabled(!mReadOnly);

            // set color image
            int color = model.getMarkColor();
            // Values outside 1..4, such as 0, clear the left drawable, so a recycled row loses any
            // earlier swatch.
            if ((1 <= color) && (color <= 4)) {
                int size = (int) checkbox.getTextSize();
                // This is a blank bitmap as wide and tall as the text. The filter below multiplies
                // each pixel by zero and adds the chosen colour, so it draws as a solid square of
                // that colour.
                Drawable d = new BitmapDrawable(mContext.getResources(), Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565));
                int c = COLORS[color - 1]; //image index
                d.setColorFilter(new LightingColorFilter(0, c));
                // Only the left drawable is replaced; the current right drawable is kept as it is.
                checkbox.setCompoundDrawablesWithIntrinsicBounds(d, null, checkbox.getCompoundDrawables()[2], null);
                checkbox.setCompoundDrawablePadding(10);
            } else {
                checkbox.setCompoundDrawablesWithIntrinsicBounds(null, null, checkbox.getCompoundDrawables()[2], null);
            }

            return checkbox;
        }

        /**
         * Row creation and binding all happen in getView above, which does not call these hooks.
         */
        @Override
        protected View newView(ViewGroup parent, int position) {
            // empty
            return null;
        }

        @Override
        protected void bindView(View view, int position) {
            // empty
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Flips the item's stored flag instead of copying isChecked, so it relies on the item
            // and the box being in step when the click happens.
            getItem((Integer) buttonView.getTag()).setChecked(!getItem((Integer) buttonView.getTag()).isChecked());
        }
    }

    /**
     * model item - interface must be implemented
     */

    public interface ICheckBoxListItem {
        String getName();

        boolean isChecked();

        void setChecked(boolean checked);

        int getMarkColor();
    }
}
