/*
 * Shows the last-sold product types read from the database as a checkable list, each row with a
 * colored indicator, and serves as a multi-select filter over their ids. The ids in
 * mSelectedValues are toggled by row taps; after each tap the whole set is written out through
 * setFilterValueFromString as a comma-joined string, which onRestoreStateFromValue parses back,
 * keeping only ids found among the loaded rows. The set is saved in the instance-state bundle as
 * well. The rows are loaded once, at construction, and getFilterTextValue lists the selected type
 * names one per line.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.filtres;

import android.content.Context;
import android.database.Cursor;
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

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.StringValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LastSoldProductFilter extends CustomViewFilter implements AdapterView.OnItemClickListener
{
    /**
     * Ids (LastSoldProductType_Id values) of the checked rows; it drives the check marks, the
     * stored filter string and the summary text.
     */
    private Set<Integer> mSelectedValues = new HashSet<>();
    protected Adapter mAdapter;
    private ListView mListView;
    private static final String SQL_PRODUCT_FILTER_VALUES;
    
    /**
     * Each row is one product type, named by its localized focus-list name, else its own type
     * name, else an empty string. A type whose focus list has UseUserTypes set appears only when
     * that list is linked to a user type of the current user's organizational structure.
     */
    static
    {
        // '[locale]' is replaced with the current language before the query
        SQL_PRODUCT_FILTER_VALUES = "SELECT LastSoldProductType_Id, COALESCE(fll.Name,lspt.TypeName,'') TypeName, ColorID, fl.UseColorOfCountry FROM tblLastSoldProductTypes lspt" +
                                  " LEFT JOIN tblFocusLists fl ON lspt.Focus_Id=fl.Focus_Id" +
                                  " LEFT JOIN tblFocusListsLocale fll ON fll.Focus_Id=lspt.Focus_Id AND fll.Locale='[locale]'" + 
                                  " LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft " +
                                            "WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id " +
                                  "WHERE ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL ORDER BY SortOrder, TypeName COLLATE LOCALIZED ";
    }

    /**
     * The only load of the rows: it runs during construction, with the default locale's language
     * code inserted into the query, so the list keeps that language for the life of the instance.
     */
    private List<LastSoldProductModel> mItems = getLastSoldProductItems(SQL_PRODUCT_FILTER_VALUES.replace("[locale]", Locale.getDefault().getLanguage()));
    
    private static final String BUNDLE_SELECTED_VALUES = "BUNDLE_SELECTED_VALUES";

    public static LastSoldProductFilter getInstance()
    {
        return new LastSoldProductFilter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The adapter wraps the list loaded at construction.
        mAdapter = new Adapter(getActivity(), mItems);
        
        if(savedInstanceState!=null)
        {
            ArrayList<Integer> intArray = savedInstanceState.getIntegerArrayList(BUNDLE_SELECTED_VALUES);
            // Missing saved ids give an empty set rather than null.
            mSelectedValues = intArray != null ? new HashSet<>(intArray) : new HashSet<Integer>();
        }
    }
    
    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null)
        {
            ArrayList<Integer> intArray = savedInstanceState.getIntegerArrayList(BUNDLE_SELECTED_VALUES);                    
            mSelectedValues = intArray != null ? new HashSet<>(intArray) : new HashSet<Integer>();
            // Bundle ids stay, and matching ids from the filter's stored string are added to them.
            onRestoreStateFromValue();
        }
    }

    @Override
    protected void onRestoreStateFromValue()
    {
        StringValueModel value = (StringValueModel) mFilter.getFilterValue();
        // With no filter value, or a null string, the set is left as it is.
        String savedValue   = value!=null ? value.getValue() : null;

        if( savedValue != null)
        {
            // Each loaded row whose id equals one of the tokens is added; for "5,8" with only row
            // 8 loaded, 8 is added and 5 is dropped. Tokens are compared as exact strings.
            String tmpSelectedValues[] = TextUtils.split(savedValue, ",");
            int count = mAdapter.getCount();
            for(int i = 0; i < count; i++)
            {
                LastSoldProductModel recordValue = mAdapter.getItem(i);
                for( int selectedId = 0;selectedId < tmpSelectedValues.length; selectedId++)
                {
                    if( tmpSelectedValues[selectedId].equals( String.valueOf(recordValue.mFilterId)))
                    {
                        mSelectedValues.add(recordValue.mFilterId);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater)
    {
        // The stored value is parsed only while the set is empty, so ids restored from the bundle
        // or chosen by taps are kept unchanged.
        if (mFilter.getFilterValue() != null && (mSelectedValues == null || mSelectedValues.isEmpty()) )
        {
            onRestoreStateFromValue();
        }
        
        // Builds the adapter if onCreate has not, when rows exist.
        if( mAdapter == null && mItems != null )
        {
            mAdapter = new Adapter( getActivity(), mItems );
        }
        
        // Every call builds a new ListView, whose rows read their check state from
        // mSelectedValues.
        mListView = new ListView(getActivity());
        mListView.setAdapter(mAdapter);        
        mListView.setOnItemClickListener(this);
        
        return mListView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // A Bundle holds integer lists, so the set is copied into an ArrayList.
        outState.putIntegerArrayList(BUNDLE_SELECTED_VALUES, new ArrayList<>(mSelectedValues));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void resetViewFilter()
    {
        if (mSelectedValues != null)
        {
            // Only the id set is emptied; the filter's stored string stays as it was.
            mSelectedValues.clear();
        }
    }

    @Override
    public String getFilterTextValue()
    {
        String namesSelectedValues = "";

        // Ids without a matching row are skipped, and names are joined with "\n" in HashSet order;
        // e.g. ids {1, 6} named "X" and "Y" give "X\nY".
        if (mSelectedValues != null && mAdapter != null)
        {
            for (int value : mSelectedValues)
            {
                LastSoldProductModel tag = mAdapter.getItemById(value);
                if (tag != null)
                    namesSelectedValues += ((TextUtils.isEmpty(namesSelectedValues)) ? "" : "\n") + tag.mFilterName;
            }
        }
        return namesSelectedValues;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ViewHolder holder = (ViewHolder) view.getTag();
        LastSoldProductModel tag = mAdapter.getItem(position);
        
        // Flips the tapped row's current mark and then adds or removes its id to match.
        boolean checked = !holder.mCheckBox.isChecked();
        holder.mCheckBox.setChecked(checked);

        if (checked)
        {
            if (!mSelectedValues.contains(tag.mFilterId))
            {
                mSelectedValues.add(tag.mFilterId);
            }
        }
        else
        {
            mSelectedValues.remove(tag.mFilterId);
        }

        // For the set {2, 9} this gives "2,9"; the separator turns to "," once the first id is
        // written, and an empty set gives "".
        String result = "";
        String separator = "";
        for (Integer selectedValue : mSelectedValues)
        {
            result = result + separator + Integer.toString(selectedValue);
            separator = (TextUtils.isEmpty(result)) ? "" : ",";
        }

        // The string becomes the filter value, in the format that onRestoreStateFromValue reads
        // back.
        setFilterValueFromString(result);
    }

    /**
     * Holds a row's text, check mark and indicator image so they are looked up only once per row
     * view.
     */
    private static class ViewHolder
    {
        private TextView mTextView;
        private CheckedTextView mCheckBox;
        private ImageView mImage;
    }

    private class Adapter extends EntityListAdapter<LastSoldProductModel>
    {
        protected Adapter(Context context, List<LastSoldProductModel> collection)
        {
            super(context, collection);
        }
        
        @Override
        public long getItemId(int position)
        {
            // Row ids are the type ids, which item clicks pass as their id.
            return mCollection.get(position).mFilterId;
        }

        @Override
        protected View newView(ViewGroup parent, int position)
        {
            ViewHolder holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.row_last_sold_filter, null);
            holder.mTextView = (TextView) view.findViewById(R.id.row_last_sold_filter_text);
            holder.mCheckBox = (CheckedTextView) view.findViewById(R.id.row_last_sold_filter_check_box);
            holder.mImage = (ImageView) view.findViewById(R.id.row_last_sold_filter_image);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, int position)
        {
            ViewHolder holder = (ViewHolder) view.getTag();
            LastSoldProductModel value = getItem(position);
            
            holder.mTextView.setText(value.mFilterName);
            // Recycled rows get their check state again from the set on each bind.
            holder.mCheckBox.setChecked(mSelectedValues.contains( value.mFilterId));

            // The indicator's height equals the row's text size in pixels.
            int height = (int)holder.mTextView.getTextSize();
            Drawable image = LastSoldDrawable.drawLastSoldIndicator1ColorID(value.mColor, value.mUseColorOfCountry, height);
            holder.mImage.setImageDrawable(image);
        }
        
        /**
         * Scans the rows in order and returns null if no row carries the id.
         */
        public LastSoldProductModel getItemById(int id)
        {
            for (int i = 0; i < getCount(); i++)
            {
                LastSoldProductModel tag = getItem(i);
                if (tag.mFilterId == id)
                    return tag;
            }
            return null;
        }
    }

    /**
     * A single query row, built from the cursor; its annotations name the same columns the
     * constructor reads.
     */
    public static class LastSoldProductModel
    {
        @Column(name = "LastSoldProductType_Id", id = true)
        public int mFilterId;
        
        @Column(name = "TypeName")
        public String mFilterName;
        
        @Column(name = "ColorID")
        public int mColor;
        
        @Column(name = "UseColorOfCountry")
        public boolean mUseColorOfCountry;

        public LastSoldProductModel(Cursor c)
        {
            mFilterId = c.getInt(c.getColumnIndex("LastSoldProductType_Id"));
            mFilterName = c.getString(c.getColumnIndex("TypeName"));
            mColor = c.getInt(c.getColumnIndex("ColorID"));
            // A positive UseColorOfCountry value sets the flag; anything else clears it.
            mUseColorOfCountry = c.getLong(c.getColumnIndex("UseColorOfCountry")) > 0;
        }
    }

    private List<LastSoldProductModel> getLastSoldProductItems(String sql)
    {
        return MainDbProvider.queryForList(LastSoldProductModel::new,  sql);
    }

    public boolean hasData()
    {
        // True only if at least one product type was loaded.
        return mItems != null && mItems.size() > 0;
    }
}
