/*
 * Builds the directories menu, a list of entries whose set and order come from
 * DbUserProfilesScreenDetails.getDirectoriesList(), each mapped to a numeric ID, a title and an
 * icon. onCreateView fills the adapter, attaches it to the ListView and fills mActivityList, which
 * maps each ID to the activity class it opens. A click goes through a SpamProtectedAction-wrapped
 * action to doItemClick, which logs the click, looks the row's ID up in mActivityList and starts
 * that activity, adding extra flags for the outlets and routes screens. Row titles are resolved
 * through the field-name customizer, so the label shown can differ from the plain string resource.
 */
package com.solroren.sw.SWE.directory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.daily_plans.DailyPlansTypesActivity;
import com.solroren.sw.SWE.directory.debts.DebtsListActivity;
import com.solroren.sw.SWE.directory.price_lists.PriceListActivity;
import com.solroren.sw.SWE.directory.route.RouteListActivity;
import com.solroren.sw.SWE.directory.sales_plans.SalesPlansListActivity;
import com.solroren.sw.SWE.directory.upl.UplActivity;
import com.solroren.sw.SWE.directory.warehouse.WarehouseActivity;
import com.solroren.sw.SWE.main_board.db.DbUserProfilesScreenDetails;
import com.solroren.sw.SWE.ol_ca_requests.RequestListActivity;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.SpamProtectedAction;

import java.util.ArrayList;
import java.util.List;

public class DirectoriesBoardFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {

    /**
     * Maps each ID_* constant to the activity class it opens; filled in onCreateView and read by
     * doItemClick, and an ID with no entry gives a null class.
     */
    private SparseArray<Class<?>> mActivityList;
    /**
     * Row IDs used both as mActivityList keys and as switch labels on DirectoryItem.mId, so each
     * value must stay distinct; the order of rows comes from the profile list, not from these
     * numbers.
     */
    private static final int ID_PRICE = 0;
    private static final int ID_UPL = 1;
    private static final int ID_SALE_PLANS = 2;
    private static final int ID_ROUTES = 3;
    private static final int ID_OUTLETS = 4;
    private static final int ID_DEBTS = 5;
    private static final int ID_WAREHOUSE = 6;
    private static final int ID_DAILY_PLANS = 7;
    private static final int ID_OL_CA_REQUEST = 8;


    private DirectoriesAdapter mAdapter;

    /**
     * onItemClick hands the position to this wrapper instead of calling doItemClick directly, so
     * doItemClick runs only when the wrapper invokes it.
     */
    private final Action1<Integer> mOnItemClickAction = new SpamProtectedAction<>((Action1<Integer>) this::doItemClick).getAction();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        mFragmentToolbar.setTitle(R.string.label_directory_board_title);
        final View listContent = inflater.inflate(R.layout.frg_directories_board, parent, false);

        mAdapter = new DirectoriesAdapter(getActivity());
        // setItemsList must run before setAdapter, because the adapter's mItems stays null until
        // then and getCount would fail.
        List<String> itemsList = DbUserProfilesScreenDetails.getDirectoriesList();
        mAdapter.setItemsList(itemsList);
        ListView listView = listContent.findViewById(R.id.frg_directories_dictionary_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // SparseArray.append accepts keys out of order by falling back to an ordinary insert, so
        // lookups by ID work whatever the order below.
        mActivityList = new SparseArray<>(8);
        mActivityList.append(ID_PRICE, PriceListActivity.class);
        mActivityList.append(ID_UPL, UplActivity.class);
        mActivityList.append(ID_ROUTES, RouteListActivity.class);
        mActivityList.append(ID_OUTLETS, OutletsActivity.class);
        mActivityList.append(ID_OL_CA_REQUEST, RequestListActivity.class);
        mActivityList.append(ID_DAILY_PLANS, DailyPlansTypesActivity.class);
        mActivityList.append(ID_SALE_PLANS, SalesPlansListActivity.class);
        mActivityList.append(ID_WAREHOUSE, WarehouseActivity.class);
        mActivityList.append(ID_DEBTS, DebtsListActivity.class);

        parent.addView(listContent);

    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // Drops the search, sort and filter entries from the base toolbar menu; removeItem does
        // nothing if an item is absent.
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mOnItemClickAction.run(position);
    }

    /**
     * Resolves the tapped row to its DirectoryItem, then builds the intent from the class mapped
     * to its ID. Example: with rows [Debts, Price lists], position 1 gives ID_PRICE (0) and opens
     * PriceListActivity with no extras.
     */
    private void doItemClick(int position) {
        DirectoryItem item = mAdapter.getItem(position);
        Logger.log(Event.Directories, Activity.Click);
        Intent intent = new Intent(getActivity(), mActivityList.get(item.mId));

        // Outlets and routes are rebuilt with explicit classes and flags marking an opening from
        // the directories rather than from a visit; the outlets keys carry an OutletsActivity.
        // prefix and the routes keys do not, apart from the shared ROUTES key.
        switch (item.mId) {
            case ID_OUTLETS:
                intent = new Intent(getActivity(), OutletsActivity.class);
                intent.putExtra("OutletsActivity.EXTRA_FROM_VISIT", false);
                intent.putExtra("OutletsActivity.EXTRAS_FROM_DIRECTORIES_KEY", true);
                intent.putExtra("ROUTES.EXTRAS_FROM_DICTIONARY_KEY", true);
                break;
            case ID_ROUTES:
                intent = new Intent(getActivity(), RouteListActivity.class);
                intent.putExtra("EXTRA_FROM_VISIT", false);
                intent.putExtra("EXTRAS_FROM_DIRECTORIES_KEY", true);
                intent.putExtra("ROUTES.EXTRAS_FROM_DICTIONARY_KEY", true);
                break;
        }
        startActivity(intent);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_directory_board_title;
    }

    /**
     * One board row: mId selects the activity to open, while mResTitle and mResIcon are the string
     * and drawable resources shown in the row.
     */
    private static class DirectoryItem {
        final int mResTitle;
        final int mResIcon;
        final int mId;

        DirectoryItem(int id, int resTitle, int resIcon) {
            mResTitle = resTitle;
            mResIcon = resIcon;
            mId = id;
        }
    }

    /**
     * Keeps its own mItems list rather than the ArrayAdapter's storage, which is why getCount,
     * getItem and getView are overridden to read it.
     */
    private class DirectoriesAdapter extends ArrayAdapter<DirectoryItem> {

        private ArrayList<DirectoryItem> mItems;

        public DirectoriesAdapter(Context context) {
            super(context, 0);
        }

        /**
         * Turns profile codes into rows in the order given; unknown codes are skipped and a
         * repeated code yields a repeated row. The removals below act on the caller's list itself.
         */
        public void setItemsList(List<String> itemsList) {
            mItems = new ArrayList<>();
            // With territory mode on, routes and outlets are removed before mapping, so [ROUTES,
            // DEBT, OUTLETS, PRICELISTS] becomes two rows, Debts then Price lists.
            if (Preferences.getObj().B_USE_TERRITORY.get()) {
                itemsList.remove("ROUTES");
                itemsList.remove("OUTLETS");
            }

            for (String item : itemsList) {
                switch (item) {
                    case "ROUTES":
                        mItems.add(new DirectoryItem(ID_ROUTES, R.string.label_route_title, R.drawable._ic_header_route));
                        break;
                    case "OUTLETS":
                        mItems.add(new DirectoryItem(ID_OUTLETS, R.string.label_outlets_title, R.drawable._ic_outlet_header));
                        break;
                    case "PRIORITYLISTS":
                        mItems.add(new DirectoryItem(ID_UPL, R.string.label_upl_title, R.drawable._ic_header_priority_list));
                        break;
                    case "SALEPLANS":
                        mItems.add(new DirectoryItem(ID_SALE_PLANS, R.string.label_sale_plans_title, R.drawable._ic_header_sales_plan));
                        break;
                    case "DEBT":
                        mItems.add(new DirectoryItem(ID_DEBTS, R.string.label_debt_title, R.drawable._ic_header_debt));
                        break;
                    case "PRICELISTS":
                        mItems.add(new DirectoryItem(ID_PRICE, R.string.label_price_lists_title, R.drawable._ic_header_price_list));
                        break;
                    case "WAREHOUSES":
                        mItems.add(new DirectoryItem(ID_WAREHOUSE, R.string.label_warehouse_title, R.drawable._ic_header_warehouse));
                        break;
                    case "MERCHDAILYPLANS":
                        mItems.add(new DirectoryItem(ID_DAILY_PLANS, R.string.label_dailyplans_directory_board_title, R.drawable._ic_header_daily_planing));
                        break;
                    case "OUTLET_CONTRAGENT_REQUEST":
                        mItems.add(new DirectoryItem(ID_OL_CA_REQUEST, R.string.label_requests, R.drawable._ic_documents_header));
                }
            }
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public DirectoryItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // Recycled rows reuse the TextView stored in their tag, so the lookup by ID happens
            // once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.directory_list_item, null);
                holder = new ViewHolder();
                holder.mDirectoryName = convertView.findViewById(R.id.directory_list_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DirectoryItem item = mItems.get(position);
            holder.mDirectoryName.setText(
                FieldsNameCustomizer.getCustomFieldNameById(item.mResTitle, getContext(), FieldsNameMapping.getResourceIdsMap()));
            // Puts the row icon in the start slot and moves the view's current right-hand drawable
            // (index 2 of getCompoundDrawables) into the end slot, leaving top and bottom empty.
            holder.mDirectoryName.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(item.mResIcon), null,
                holder.mDirectoryName.getCompoundDrawables()[2], null);

            return convertView;
        }

        class ViewHolder {
            TextView mDirectoryName;
        }
    }

}
