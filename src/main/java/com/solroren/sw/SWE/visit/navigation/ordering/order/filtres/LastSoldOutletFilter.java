/*
 * Shows the last-sold outlet types read from the database as a checkable list, each row with a
 * colored indicator, and acts as a multi-select filter over their ids. The checked ids live in
 * mSelectedValues; each row tap flips one id and writes the whole set back through
 * setFilterValueFromString as a comma-joined string, and onRestoreStateFromValue parses that
 * string back into the set, keeping only ids present among the loaded rows. The set is also saved
 * in the instance-state bundle. The rows are queried at construction and again on each resume, and
 * getFilterTextValue turns the set into newline-joined type names.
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

public class LastSoldOutletFilter extends CustomViewFilter implements AdapterView.OnItemClickListener
{
    /**
     * Ids (LastSoldOutletType_Id values) of the checked rows; bindView reads it for each check
     * mark, and it is the source of both the filter string and the summary text.
     */
    private Set<Integer> mSelectedValues = new HashSet<>();
    protected Adapter mAdapter;
    private ListView mListView;
    private static final String SQL_OUTLET_FILTER_VALUES;

    /**
     * The query gives one row per outlet type, named by the localized focus-list name, else the
     * type's own name, else an empty string. A type whose focus list has UseUserTypes set is kept
     * only when the current user's organizational structure links to one of that list's user
     * types.
     */
    static
    {
        // '[locale]' is replaced with the current language before each query
        SQL_OUTLET_FILTER_VALUES = "SELECT LastSoldOutletType_Id, COALESCE(fll.Name,lsot.TypeName,'') TypeName, ColorID, fl.UseColorOfCountry FROM tblLastSoldOutletTypes lsot" +
                                  " LEFT JOIN tblFocusLists fl ON lsot.Focus_Id=fl.Focus_Id" +
                                  " LEFT JOIN tblFocusListsLocale fll ON fll.Focus_Id=lsot.Focus_Id AND fll.Locale='[locale]'" + 
                                  " LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft " +
                                            "WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut ON fut.Focus_Id=fl.Focus_Id " +
                                  "WHERE ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL ORDER BY SortOrder, TypeName COLLATE LOCALIZED ";
    }

    /**
     * Rows are loaded when the instance is constructed, with the default locale's language code
     * (for example "en") put into the query, so hasData can be asked right after getInstance.
     */
    private List<LastSoldOutletModel> mItems = getLastSoldOutletItems(SQL_OUTLET_FILTER_VALUES.replace("[locale]", Locale.getDefault().getLanguage()));
    
    private static final String BUNDLE_SELECTED_VALUES = "BUNDLE_SELECTED_VALUES";

    public static LastSoldOutletFilter getInstance()
    {
        return new LastSoldOutletFilter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Wraps the list loaded at construction; onResume later hands it a fresh list.
        mAdapter = new Adapter(getActivity(), mItems);
        
        if(savedInstanceState!=null)
        {
            ArrayList<Integer> intArray = savedInstanceState.getIntegerArrayList(BUNDLE_SELECTED_VALUES);
            // A bundle without the key yields an empty set, so mSelectedValues is not left null.
            mSelectedValues = intArray != null ? new HashSet<>(intArray) : new HashSet<Integer>();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-runs the query with the current default locale on every resume and swaps the result
        // into the adapter that onCreate built.
        mItems = getLastSoldOutletItems(SQL_OUTLET_FILTER_VALUES.replace("[locale]", Locale.getDefault().getLanguage()));
        mAdapter.setItems(mItems);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null)
        {        
            ArrayList<Integer> intArray = savedInstanceState.getIntegerArrayList(BUNDLE_SELECTED_VALUES);                    
            mSelectedValues = intArray != null ? new HashSet<>(intArray) : new HashSet<Integer>();
            // Ids from the bundle are kept and ids from the filter's stored string are added on
            // top, so the set ends up as the union of both.
            onRestoreStateFromValue();
        }
    }

    @Override
    protected void onRestoreStateFromValue()
    {
        StringValueModel value = (StringValueModel) mFilter.getFilterValue();
        // A missing filter value, or one with a null string, leaves the set unchanged.
        String savedValue   = value!=null ? value.getValue() : null;

        if( savedValue != null)
        {
            // Only ids that match a loaded row are added; for example, the stored value "3,7,9"
            // with rows 3 and 9 loaded adds 3 and 9 and skips 7. The match compares strings, so a
            // token such as " 3" does not match row 3.
            String tmpSelectedValues[] = TextUtils.split(savedValue, ",");
            int count = mAdapter.getCount();
            for(int i = 0; i < count; i++)
            {
                LastSoldOutletModel recordValue = mAdapter.getItem(i);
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
        // Parses the filter value only while no ids are held, so a set already filled from the
        // bundle or by taps is left as it is.
        if (mFilter.getFilterValue() != null && (mSelectedValues == null || mSelectedValues.isEmpty()) )
        {
            onRestoreStateFromValue();
        }
        
        // Builds the adapter here if onCreate did not, provided rows were loaded.
        if( mAdapter == null && mItems != null )
        {
            mAdapter = new Adapter( getActivity(), mItems );
        }
        
        // A new ListView is made on every call; its rows take their check state from
        // mSelectedValues through bindView.
        mListView = new ListView(getActivity());
        mListView.setAdapter(mAdapter);        
        mListView.setOnItemClickListener(this);
        
        return mListView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The set is copied into an ArrayList because a Bundle stores integer lists, not sets.
        outState.putIntegerArrayList(BUNDLE_SELECTED_VALUES, new ArrayList<>(mSelectedValues));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void resetViewFilter()
    {
        if (mSelectedValues != null)
        {
            // Empties only the id set; the stored filter string is not changed here.
            mSelectedValues.clear();
        }
    }

    @Override
    public String getFilterTextValue()
    {
        String namesSelectedValues = "";

        // Joins the names of the selected rows with newlines, e.g. ids {2, 5} named "A" and "B"
        // give "A\nB"; an id with no loaded row is skipped. The order follows HashSet iteration,
        // not list order.
        if (mSelectedValues != null && mAdapter != null)
        {
            for (int value : mSelectedValues)
            {
                LastSoldOutletModel tag = mAdapter.getItemById(value);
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
        LastSoldOutletModel tag = mAdapter.getItem(position);
        
        // The new state is the opposite of the row's current check mark, and the set is then
        // brought in line with it.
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

        // Builds the comma-joined id string, e.g. {4, 11} gives "4,11" in HashSet order; after the
        // first id the separator becomes ",", and an empty set gives "".
        String result = "";
        String separator = "";
        for (Integer selectedValue : mSelectedValues)
        {
            result = result + separator + Integer.toString(selectedValue);
            separator = (TextUtils.isEmpty(result)) ? "" : ",";
        }

        // Stores the string as the filter value, in the same format onRestoreStateFromValue
        // parses.
        setFilterValueFromString(result);
    }

    /**
     * Caches a row's three child views so bindView needs no view lookups.
     */
    private static class ViewHolder
    {
        private TextView mTextView;
        private CheckedTextView mCheckBox;
        private ImageView mImage;
    }

    private class Adapter extends EntityListAdapter<LastSoldOutletModel>
    {
        protected Adapter(Context context, List<LastSoldOutletModel> collection)
        {
            super(context, collection);
        }
        
        @Override
        public long getItemId(int position)
        {
            // The type id serves as the row id, so item clicks report it as their id argument.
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
            LastSoldOutletModel value = getItem(position);
            
            holder.mTextView.setText(value.mFilterName);
            // Check state is taken from the set each time a row is bound, so a recycled row never
            // keeps another row's mark.
            holder.mCheckBox.setChecked(mSelectedValues.contains( value.mFilterId));

            // The indicator is drawn as tall as the row text, in pixels.
            int height = (int)holder.mTextView.getTextSize();
            Drawable image = LastSoldDrawable.drawLastSoldIndicator1ColorID(value.mColor, value.mUseColorOfCountry, height);
            holder.mImage.setImageDrawable(image);
        }
        
        /**
         * Linear scan over the rows; returns null when no row has the id.
         */
        public LastSoldOutletModel getItemById(int id)
        {
            for (int i = 0; i < getCount(); i++)
            {
                LastSoldOutletModel tag = getItem(i);
                if (tag.mFilterId == id)
                    return tag;
            }
            return null;
        }
    }

    /**
     * One row of the query, filled from the cursor columns named in its annotations.
     */
    public static class LastSoldOutletModel
    {
        @Column(name = "LastSoldOutletType_Id", id = true)
        public int mFilterId;
        
        @Column(name = "TypeName")
        public String mFilterName;
        
        @Column(name = "ColorID")
        public int mColor;
        
        @Column(name = "UseColorOfCountry")
        public boolean mUseColorOfCountry;

        public LastSoldOutletModel(Cursor c)
        {
            mFilterId = c.getInt(c.getColumnIndex("LastSoldOutletType_Id"));
            mFilterName = c.getString(c.getColumnIndex("TypeName"));
            mColor = c.getInt(c.getColumnIndex("ColorID"));
            // UseColorOfCountry is read as a number, and any positive value counts as true.
            mUseColorOfCountry = c.getLong(c.getColumnIndex("UseColorOfCountry")) > 0;
        }
    }

    private List<LastSoldOutletModel> getLastSoldOutletItems(String sql)
    {
        return MainDbProvider.queryForList(LastSoldOutletModel::new,  sql);
    }

    public boolean hasData()
    {
        // True only when the query returned at least one row.
        return mItems != null && mItems.size() > 0;
    }
}
