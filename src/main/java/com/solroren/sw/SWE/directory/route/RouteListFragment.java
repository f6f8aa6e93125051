/*
 * Shows the routes as a plain ListView and opens the outlets screen for the tapped route. onCreate
 * reads the launch flags from the host activity's intent and builds the route query command.
 * onCreateView builds the list with an adapter over that command's items. Every resume or sort
 * change reruns the query with the current sort string and pushes the new items into the adapter.
 * The same flags are copied onto the intent for the outlets screen so it keeps the same launch
 * context.
 */
package com.solroren.sw.SWE.directory.route;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.solroren.dbProviders.mainDb.SWE.directory.route.RouteListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.directory.route.db.DbRoute;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.function.Action2;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.logback.Log;

public class RouteListFragment extends ToolbarFragment implements AdapterView.OnItemClickListener
{
    public static final String EXTRAS_FROM_DIRECTORIES_KEY = "EXTRAS_FROM_DIRECTORIES_KEY";
    public static final String START_FROM_DOCUMENT = "START_FROM_DOCUMENT";
    public static final String EXTRA_FROM_VISIT = "EXTRA_FROM_VISIT";
    public static final String ROUTE_ID_KEY = "ROUTE_ID_KEY";
    public static final String EXTRAS_FROM_DICTIONARY_KEY = "ROUTES.EXTRAS_FROM_DICTIONARY_KEY";

    private static final String TAG = "RouteListFragment";

    private RouterListAdapter mAdapter;
    private DbRoute.DbRouteListCmd dbRouteListCmd;
    private boolean mIsFromDictionary;
    private boolean mStartFromDocument;
    /**
     * Clicks go through a SpamProtectedAction wrapper around doOnItemClick rather than calling it
     * directly; onItemClick is the only caller of this action.
     */
    private final Action2<View, Integer> mOnItemClickAction = new SpamProtectedAction<>((Action2<View, Integer>) this::doOnItemClick).getAction();
    /**
     * Defaults to true, and onCreate keeps it true when the intent carries no EXTRA_FROM_VISIT.
     */
    private boolean mFromVisit = true;
    private boolean mDirectoryKey = false;

    @Override
    protected String getCurrentActivityId()
    {
        return ETransportActivity.act_Routes.getName();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        Intent intent = requireActivity().getIntent();
        mStartFromDocument = intent.getBooleanExtra(START_FROM_DOCUMENT, false);
        mFromVisit = intent.getBooleanExtra(EXTRA_FROM_VISIT, true);
        mDirectoryKey = intent.getBooleanExtra(EXTRAS_FROM_DIRECTORIES_KEY, false);
        // The command must exist before onCreateView runs, because onCreateView reads its items to
        // fill the first adapter.
        dbRouteListCmd = DbRoute.createRouteList(mStartFromDocument);
        mIsFromDictionary = intent.getBooleanExtra(EXTRAS_FROM_DICTIONARY_KEY, false);
        Log.d(TAG, "start from main board: " + mStartFromDocument);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout rootView, Bundle savedInstanceState)
    {
        mFragmentToolbar.setTitle(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_route_title,
                SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));

        ListView list = new ListView(requireActivity());
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        rootView.addView(list);

        list.setId(R.id.routes_container);

        list.setOnItemClickListener(this);
        // When only the view is rebuilt, the fragment keeps its adapter, so the existing items are
        // reused instead of building a new adapter.
        mAdapter = (mAdapter == null) ? new RouterListAdapter(requireActivity(), dbRouteListCmd.getItems()) : mAdapter;
        list.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(mDirectoryKey ? Event.DirectoriesRouteList : Event.MainboardRouteList, Activity.Open);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after onCreateView has set mAdapter, so returning from the outlets
        // screen reloads the routes with the current sort.
        updateList();
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater)
    {
        // Filter and search are dropped from the toolbar menu; any other items stay.
        mFragmentToolbar.getMenu().removeItem(R.id.menu_filter);
        mFragmentToolbar.getMenu().removeItem(R.id.menu_search);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        mOnItemClickAction.run(view, position);
    }

    private void doOnItemClick(View view, int position)
    {
        // The clicked position indexes straight into the adapter, so it must match the adapter's
        // current item list.
        RouteListModel model = mAdapter.getItem(position);

        Intent intent = new Intent(view.getContext(), OutletsActivity.class);
        // These two keys are literal strings rather than this class's constants, so the outlets
        // screen must read exactly these names; the remaining extras reuse the constants declared
        // here.
        intent.putExtra("OutletsActivity.EXTRAS_FROM_DIRECTORIES_KEY", mDirectoryKey);
        intent.putExtra("OutletsActivity.EXTRA_FROM_VISIT", mFromVisit);
        intent.putExtra(START_FROM_DOCUMENT, mStartFromDocument);
        intent.putExtra(EXTRAS_FROM_DICTIONARY_KEY, mIsFromDictionary);
        intent.putExtra(ROUTE_ID_KEY, model.id);
        Logger.log(mDirectoryKey ? Event.DirectoriesRouteList : Event.MainboardRouteList, Activity.Set);
        requireActivity().startActivity(intent);
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel)
    {
        super.onSortChanged(sortModel);
        updateList();
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_route_title;
    }

    private void updateList()
    {
        // Requeries with the current sort string, for example after a sort change, then replaces
        // the adapter's items; the last two arguments are passed as null.
        dbRouteListCmd.update(mStartFromDocument, getSort().mSortStr, null, null);
        mAdapter.setItems(dbRouteListCmd.getItems());
    }
}
