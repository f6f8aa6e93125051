/*
 * Presents a multi-select list of last-sold product types read from tblLastSoldProductTypes, and
 * turns the checked rows into a comma-separated id string for the filter. Each row shows a name, a
 * check mark and a colour swatch. The selected ids live in one integer list kept in the fragment
 * arguments. onCreate fetches that list, onRestoreStateFromValue refills it from a stored filter
 * string, and onItemClick edits it and rebuilds the string. The adapter's bindView reads the same
 * list to set each check mark, and getFilterTextValue turns it into names for the filter panel.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.filtres;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.toolbar.filter.custom.model.StringValueModel;
import com.solroren.sw.core.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.ArrayList;

/**
 * Custom filter for last sold product types
 */
public class LastSoldFilter extends CustomViewFilter implements AdapterView.OnItemClickListener
{

    /**
     * Rows are ordered by SortOrder first, with TypeName as a locale-aware tie-breaker, and the
     * adapter's row order follows this query.
     */
    private static final String SQL_FILTER_VALUES = "SELECT LastSoldProductType_Id, TypeName, ColorID" +
            " FROM tblLastSoldProductTypes ORDER BY SortOrder, TypeName COLLATE LOCALIZED ";

    private static final String BUNDLE_SELECTED_VALUES = "BUNDLE_SELECTED_VALUES";

    private ListView mListView;
    protected Adapter mAdapter;

    /**
     * Ids of the checked types, in the order they were added; onItemClick keeps each id in it at
     * most once.
     */
    private ArrayList<Integer> mSelectedValues;

    /**
     * Opened as a field initializer, so the query runs when the fragment object is built, before
     * onCreate; hasData and the adapter both read this cursor.
     */
    private Cursor mCursor = DbBase.open(SQL_FILTER_VALUES);

    /**
     * Swatch colours for ColorID values 1 to 4, indexed from 0.
     */
    private static final int[] COLORS = LastSoldDrawable.getColours();
    


    /**
     * Builds the fragment with an empty selected-id list stored in its arguments, which onCreate
     * later reads back.
     */
    public static LastSoldFilter getInstance()
    {
        LastSoldFilter fragment = new LastSoldFilter();
        Bundle b = new Bundle();
        ArrayList<Integer> selectedValues = new ArrayList<>();
        b.putIntegerArrayList(BUNDLE_SELECTED_VALUES, selectedValues);
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mAdapter = new Adapter(getActivity(), mCursor);
        // The list taken from the arguments is the one later edited, and onSaveInstanceState
        // writes it back under the same key.
        mSelectedValues = getArguments().getIntegerArrayList(BUNDLE_SELECTED_VALUES);
    }

    @Override
    protected void onRestoreStateFromValue()
    {
        // The stored value is a comma-separated id string, in the form built in onItemClick.
        StringValueModel valueModel = (StringValueModel) mFilter.getFilterValue();
        String val = valueModel.getValue();
        if (mSelectedValues == null)
            mSelectedValues = getArguments().getIntegerArrayList(BUNDLE_SELECTED_VALUES);
        if (val != null)
        {
            // Each adapter row whose id equals one of the parts is added, so the list follows
            // adapter order and ids with no matching row are dropped; for example "7,3" with rows
            // ordered 3 then 7 gives [3, 7].
            String[] values = TextUtils.split(val, ",");
            int count = mAdapter.getCount();

            for (int i = 0; i < count; i++)
            {
                LastSoldModel item = mAdapter.getItem(i);

                for (int k = 0; k < values.length; k++)
                {
                    String stringId = values[k];
                    if (stringId.equals(String.valueOf(item.mFilterId)))
                    {
                        mSelectedValues.add(item.mFilterId);
                        break;
                    }
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater)
    {
        // Restores from the stored filter string only when nothing is selected yet, so a selection
        // kept across recreation is not added to a second time.
        if ((mFilter.getFilterValue() != null) && ((mSelectedValues == null) || (mSelectedValues.isEmpty())))
            onRestoreStateFromValue();

        // Rebuilds the adapter if the one from onCreate is missing, as long as the cursor exists.
        if ((mAdapter == null) && mCursor != null)
            mAdapter = new Adapter(getActivity(), mCursor);

        mListView = new ListView(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        return mListView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Selected ids are written back into the arguments rather than into outState, and onCreate
        // reads them from there.
        getArguments().putIntegerArrayList(BUNDLE_SELECTED_VALUES, mSelectedValues);
    }


    /**
     * method for resetting filter
     */
    @Override
    public void resetViewFilter()
    {
        // Clearing the list in place also clears the check marks the next time rows are bound,
        // since bindView reads this list.
        if (mSelectedValues != null)
            mSelectedValues.clear();
    }

    /**
     * This method returns string value to show with the filter inside filter panel
     */
    @Override
    public String getFilterTextValue()
    {
        // Names are joined with line breaks in selection order; ids with no adapter row are
        // skipped, and an empty or missing selection gives an empty string.
        String result = "";
        if (mSelectedValues != null && mAdapter != null)
        {
            for (int id : mSelectedValues)
            {
                LastSoldModel model = mAdapter.getItemById(id);
                if (model != null)
                    result += (TextUtils.isEmpty(result) ? "" : "\n") + model.mFilterName;
            }
        }
        return result;
    }

    /**
     * set the filter value according to users selection
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // The new state is the opposite of the row's current check mark, and the selected list is
        // then updated to match it.
        ViewHolder vh = (ViewHolder) view.getTag();
        LastSoldModel model = mAdapter.getItem(i);
        boolean checked = !vh.mCheckBox.isChecked();

        vh.mCheckBox.setChecked(checked);

        if (checked)
        {
            if (!mSelectedValues.contains(model.mFilterId))
                mSelectedValues.add(model.mFilterId);
        } else
        {
            // The position is found with indexOf because passing the int id straight to remove
            // would pick the remove-by-index overload.
            int indexOf = mSelectedValues.indexOf(model.mFilterId);
            if (indexOf >= 0)
                mSelectedValues.remove(indexOf);
        }

        // Rebuilds the filter string from the whole list; for example ids [3, 7] become "3,7", and
        // an empty selection yields an empty string.
        String resultStringValue = "";

        for (int id : mSelectedValues)
            resultStringValue += (TextUtils.isEmpty(resultStringValue) ? "" : ",") + Integer.toString(id);

        setFilterValueFromString(resultStringValue);
    }


    /**
     * Holds a row's child views; newView sets it as the row tag, and bindView and onItemClick read
     * it back.
     */
    private static class ViewHolder
    {
        private CheckedTextView mCheckBox;
        private TextView mTextView;
        private ImageView mImage;
    }


    public boolean hasData()
    {
        // True only when the query returned at least one type.
        return mCursor != null && mCursor.getCount() > 0;
    }

    private class Adapter extends DbCollectionAdapter<LastSoldModel>
    {

        protected Adapter(Context context, Cursor c)
        {
            super(context, c);
        }

        @Override
        protected View newView(ViewGroup parent, int position)
        {
            ViewHolder vh = new ViewHolder();
            // Inflated without a parent, so layout parameters on the row's root element in the XML
            // are not applied.
            View rowView = LayoutInflater.from(mContext).inflate(R.layout.row_last_sold_filter, null);
            vh.mTextView = (TextView) rowView.findViewById(R.id.row_last_sold_filter_text);
            vh.mCheckBox = (CheckedTextView) rowView.findViewById(R.id.row_last_sold_filter_check_box);
            vh.mImage = (ImageView) rowView.findViewById(R.id.row_last_sold_filter_image);
            rowView.setTag(vh);
            return rowView;
        }

        @Override
        public void bindView(View view, int position)
        {
            ViewHolder vh = (ViewHolder) view.getTag();
            LastSoldModel model = getItem(position);
            vh.mTextView.setText(model.mFilterName);
            // Check state comes from the shared selection list, so a reused row shows the current
            // selection for its new position.
            vh.mCheckBox.setChecked(mSelectedValues.contains(model.mFilterId));


            Drawable colorDrawable;
            // The swatch is a square bitmap whose side equals the label's text size in pixels.
            int size = (int) vh.mTextView.getTextSize();
            // A LightingColorFilter with multiplier 0 discards the bitmap's own pixels and adds
            // the given colour, so the swatch is filled with that colour; ColorID 1 to 4 maps to
            // COLORS[0] to COLORS[3], so ColorID 3 uses COLORS[2].
            switch (model.mColor)
            {
                case 1:
                    colorDrawable = new BitmapDrawable(mContext.getResources(), Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565));
                    colorDrawable.setColorFilter(new LightingColorFilter(0x000000, COLORS[0]));
                    break;
                case 2:
                    colorDrawable = new BitmapDrawable(mContext.getResources(), Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565));
                    colorDrawable.setColorFilter(new LightingColorFilter(0x000000, COLORS[1]));
                    break;
                case 3:
                    colorDrawable = new BitmapDrawable(mContext.getResources(), Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565));
                    colorDrawable.setColorFilter(new LightingColorFilter(0x000000, COLORS[2]));
                    break;
                case 4:
                    colorDrawable = new BitmapDrawable(mContext.getResources(), Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565));
                    colorDrawable.setColorFilter(new LightingColorFilter(0x000000, COLORS[3]));
                    break;
                default:
                    // Any other ColorID gets a bitmap with no colour filter.
                    colorDrawable = new BitmapDrawable(mContext.getResources(), Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565));
                    break;
            }

            vh.mImage.setImageDrawable(colorDrawable);
        }

        /**
         * Scans the rows in order and returns the one with this id, or null when none matches.
         */
        public LastSoldModel getItemById(int id)
        {
            int count = getCount();
            LastSoldModel result = null;
            for (int i = 0; i < count; i++)
            {
                result = getItem(i);
                if (result.mFilterId == id)
                {
                    break;
                } else
                {
                    result = null;
                }
            }
            return result;
        }


    }

    /**
     * db list model
     */
    public static class LastSoldModel
    {
        /**
         * id = true marks LastSoldProductType_Id as the row's id column; this is the value held in
         * the selection list and the filter string.
         */
        @Column(name = "LastSoldProductType_Id", id = true)
        public int mFilterId;

        @Column(name = "TypeName")
        public String mFilterName;

        @Column(name = "ColorID")
        public int mColor;
    }
}
