/*
 * Shows the product classification tree for the current order in a RecyclerView under a summary
 * header, and passes each tapped node to a select listener set from outside. Scroll position and
 * adapter state go into the saved bundle and are read back from it, or from the fragment arguments
 * on first creation. The settings menu opens the level settings screen, and an OK result rebuilds
 * the tree, as does a change of document. The summary header and the summary dialog are both
 * filled from the current visit's route, outlet and order.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.product_filter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderingFragment;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.SWE.visit.summary.db.DbSummaryInfo;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;

import java.util.ArrayList;

/**
 * Acts as the adapter's select listener and forwards selections to mSelectListener, and as the
 * summary fragment's resize listener.
 */
public class ProductFilterFragment extends OrderingFragment implements SummaryFragment.IOnResizeListener, ProductFilterSelectListener {

    /**
     * Request code that ties the level settings screen's result back to onActivityResult.
     */
    private static final int REQUEST_CODE_SETTINGS = 1000;

    RecyclerView mRecyclerView;
    private SummaryFragment mSummaryFragment;
    private ProductFilterAdapter mTreeAdapter;
    private ProductFilterSelectListener mSelectListener;
    /**
     * Smallest-width threshold in dp used to decide whether the settings action can sit in the
     * toolbar.
     */
    public static final int SMALL_SCREEN_DPI = 600;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The common toolbar menu is off because this screen builds its own menu items.
        mShowCommonMenuToolbar = false;
        // A recreated fragment uses its saved state, and a new one uses its arguments, so hosts
        // can pass in expansion state through the arguments.
        Bundle savedData;
        Bundle extras = getArguments();
        if (savedInstanceState != null) {
            savedData = savedInstanceState;
        } else {
            savedData = extras;
        }
        // The adapter is built here, before any view exists, and gets this fragment as its select
        // listener.
        mTreeAdapter = new ProductFilterAdapter(getContext(), savedData, this);
        Logger.log(Event.ProductFilterFragment, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout view, Bundle savedInstanceState) {
        // Uses a localized activity name when one exists, and falls back to a string resource
        // otherwise; distribution mode picks a different name and resource.
        String localizedTitle = DbActivityTemplates.getLocalizedActName(mDistributionEnable ? "act_OrderingDistribution" : "act_Ordering");

        if (TextUtils.isEmpty(localizedTitle)) {
            mFragmentToolbar.setTitle(mDistributionEnable ? R.string.label_outlet_menu_order_sale_distribution : R.string.label_outlet_menu_order_sale);
        } else {
            mFragmentToolbar.setTitle(localizedTitle);
        }

        // The header layout holds the container that initSummary fills with the summary fragment.
        inflater.inflate(R.layout.frg_products_filter_header, this.mScrollContainer);
        mRecyclerView = new RecyclerView(getActivity());
        mRecyclerView.setId(R.id.product_recycle_list_id);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Same choice as in onCreate: the saved bundle wins over the arguments, so the scroll
        // position under "BUNDLE_LIST_STATE" comes from whichever was given.
        Bundle savedState;
        if (savedInstanceState != null)
            savedState = savedInstanceState;
        else savedState = getArguments();

        mRecyclerView.getLayoutManager().onRestoreInstanceState(savedState.getParcelable("BUNDLE_LIST_STATE"));
        mRecyclerView.setAdapter(mTreeAdapter);
        view.addView(mRecyclerView);

        // The right drawer is locked closed while this screen is shown.
        DrawerLayout drawerLayout = getToolbarActivity().getDrawerLayout();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                Gravity.RIGHT);
        // After recreation the fragment manager restores an open summary dialog, but not its data
        // or listener, so both are set again here.
        if (savedInstanceState != null) {
            final SummaryDialogFragment summaryDialogFragment =
                    (SummaryDialogFragment) getChildFragmentManager().findFragmentByTag("SummaryDialogFragment");
            if (summaryDialogFragment != null) {
                summaryDialogFragment.setSummaryData(getSummaryData(mOrder));
                summaryDialogFragment.setListener(this);

            }
        }
        // Runs after the header layout is inflated, because the summary fragment goes into a
        // container from that layout.
        initSummary();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.ProductFilterFragment, Activity.Open);
    }

    @Override
    public void onProductFilterSelect(ProductTreeListModel listModel) {
        // Selections are dropped until setSelectListener has been called; only forwarded clicks
        // are logged.
        if (mSelectListener != null) {

            Logger.log(Event.ProductFilterFragment, Activity.Click);
            mSelectListener.onProductFilterSelect(listModel);
        }
    }

    @Override
    public void onProductFilterClear() {
    }

    /**
     * Hands out the adapter's current tree rows so a host can keep them.
     */
    public ArrayList<ProductTreeListModel> getWorkList() {
        return mTreeAdapter.getWorkList();
    }

    public ArrayList<String> getExpandedItems() {
        return mTreeAdapter.getExpandedItems();
    }

    /**
     * Gives the layout manager's scroll state, the same value that onSaveInstanceState stores
     * under "BUNDLE_LIST_STATE".
     */
    public Parcelable getListState() {
        return mRecyclerView.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreateView, and the adapter then adds its own state
        // to the same bundle.
        outState.putParcelable("BUNDLE_LIST_STATE", getListState());
        mTreeAdapter.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        final MenuItem editSummaryMenuItem = menu.add(0, R.id.order_menu_action_bar_edit_summary, 0, R.string.label_sw_actionbar_v5_total);
        MenuItemCompat.setShowAsAction(editSummaryMenuItem, MenuItem.SHOW_AS_ACTION_NEVER);

        MenuItem productFilterSettings = menu.add(0, R.id.product_filter_menu_action_bar_settings, 0, R.string.label_product_filter_level_settings_title)
                .setIcon(R.drawable._ic_ab_settings);

        // A narrow portrait screen puts the settings item in the overflow menu; for example,
        // smallest width 360 and width 360 below height 640 gives SHOW_AS_ACTION_NEVER, while a
        // smallest width of 800, or any landscape screen, gives IF_ROOM.
        if (getResources().getConfiguration().smallestScreenWidthDp < SMALL_SCREEN_DPI
                && getResources().getConfiguration().screenWidthDp < getResources().getConfiguration().screenHeightDp)
            MenuItemCompat.setShowAsAction(productFilterSettings, MenuItem.SHOW_AS_ACTION_NEVER);
        else
            MenuItemCompat.setShowAsAction(productFilterSettings, MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Must be set before refreshFilters runs, because refreshFilters calls this listener.
     */
    public void setSelectListener(ProductFilterSelectListener mSelectListener) {
        this.mSelectListener = mSelectListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.order_menu_action_bar_edit_summary:
                SummaryDialogFragment dialog = SummaryDialogFragment
                        .getInstance(
                                getSummaryData(mOrder), true, this);
                // The tag is the same one onCreateView uses to find the dialog again after
                // recreation.
                dialog.show(getChildFragmentManager(), "SummaryDialogFragment");
                return true;
            case R.id.product_filter_menu_action_bar_settings:
                startActivityForResult(new Intent(getContext(), ProductFilterLevelSettingsActivity.class), REQUEST_CODE_SETTINGS);
                return true;
            default:
                break;
        }

        return super.onMenuItemClick(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SETTINGS: {
                // Only a save in the settings screen rebuilds the tree; back or cancel leaves it
                // as it is.
                if (resultCode == android.app.Activity.RESULT_OK)
                    refreshFilters();
            }
            break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDocumentChanged(long docId) {
        super.onDocumentChanged(docId);
        // A new document rebuilds the tree and then rebinds and refreshes the summary with the new
        // order.
        refreshFilters();
        initSummary();
    }

    private void refreshFilters() {
        // The listener clears its selection first, then an adapter built from a null bundle starts
        // from a fresh tree, and a new layout manager resets the scroll position.
        mSelectListener.onProductFilterClear();
        mTreeAdapter = new ProductFilterAdapter(getContext(), null, this);
        mRecyclerView.setAdapter(mTreeAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected int getFormId() {
        // -1 is returned as the form id for this screen.
        return -1;
    }

    @Override
    public boolean onBackPress() {
        return true;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_product_filter_title;
    }

    private void initSummary() {

        //the summary fragment may already be held by the fragment manager,
        //so take it from there to refresh the instance that is actually shown
        FragmentManager fm = getChildFragmentManager();
        // Keeps this method safe to call repeatedly, both from onCreateView and from
        // onDocumentChanged.
        mSummaryFragment = (SummaryFragment) fm.findFragmentById(R.id.frg_products_filter_header_summary);

        final SummaryData summaryData = getSummaryData(mOrder);

        if (mSummaryFragment == null) {
            // Create the summary fragment only the first time
            mSummaryFragment = SummaryFragment.getInstance(this, summaryData);

            fm.beginTransaction()
                    .replace(R.id.frg_products_filter_header_summary, mSummaryFragment, "SummaryFragment")
                    .commit();
        } else {
            //existing summary fragment: rebind the listener and refresh it
            mSummaryFragment.reInitListener(this);
            refreshSummary(summaryData);
        }
    }

    private void refreshSummary(final SummaryData summaryData) {
        // The new data is stored before the views are redrawn, so the refresh shows it.
        mSummaryFragment.reSetSummary(summaryData);
        mSummaryFragment.refreshViewAndData();
    }

    private SummaryData getSummaryData(Order order) {
        // Summary totals are looked up for the current visit's route and outlet together with the
        // given order.
        final SummaryData summaryData =
                DbSummaryInfo.getOutletSummary(getBizModel().getVisit().getRouteId(), getBizModel().getVisit()
                        .getOutletId(), order);
        return summaryData;
    }

    @Override
    public void onResize() {
        // Re-runs the auto-hide setup on this fragment's view whenever the summary header changes
        // size.
        setupAutoHide(getView());
    }
}
