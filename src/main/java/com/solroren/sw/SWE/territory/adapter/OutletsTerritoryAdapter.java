/*
 * Shows territory outlets as expandable list rows, built on a base list adapter that calls newView
 * to inflate a row and bindView to fill it. The ListState passed in is shared with the caller: its
 * expanded-id set decides which rows show extra details, and its selecting flag switches rows
 * between menu mode and selection mode. Selected outlet ids are read from an
 * OutletSelectorViewModel obtained for the given fragment, and the outlet list is copied into that
 * view model when the adapter is built and again in setItems with a fragment. Tapping a row's
 * chevron toggles its expansion and redraws the list. Tapping its menu icon opens a popup that
 * either passes a RequestInfoModel to the listener or starts ReportActivity for that outlet.
 */
package com.solroren.sw.SWE.territory.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.ERequestType;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.SWE.visit.mars_mode.OutletSelectorViewModel;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.java.Consumer;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.general.territory.ListState;
import com.solroren.sw.general.territory.model.OutletTerritoryModel;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * One adapter instance is the click listener for every row's chevron and menu icon; onClick tells
 * them apart by view id and reads the outlet id from the view's tag.
 */
public class OutletsTerritoryAdapter extends EntityListAdapter<OutletTerritoryModel> implements View.OnClickListener {

    /**
     * Shared with the caller: onClick adds and removes ids in its expanded set, and bindView reads
     * both that set and the selecting flag on every bind.
     */
    @NonNull private ListState mListState;
    /**
     * Called only from the edit and delete menu items, which are added only in Mars mode.
     */
    private Consumer<RequestInfoModel> mRequestCreationListener;

    /**
     * Read once in the constructor, so a later preference change does not reach bindView,
     * bindTypes or showMenu; bindLocalPoints reads the preference again on every call.
     */
    private boolean mIsMarsMode;
    /**
     * These ids are used both when adding popup items and in the popup's click switch, so they
     * must stay distinct.
     */
    private static final int MENU_ITEM_EDIT_OUTLET = 0;
    private static final int MENU_ITEM_DELETE_OUTLET = 1;
    private static final int MENU_ITEM_REPORTS = 2;
    /**
     * Holds the set object the view model's selected-outlets value pointed to at construction; the
     * field is final, so if the view model later gets a new set, this adapter keeps reading the
     * old one.
     */
    private final HashSet<Long> mSelectedIdsSet;
    /**
     * Cached at construction for hasMenuIndicatorItems, while showMenu queries the report table
     * again each time it opens.
     */
    private boolean mIsOutletInfo;

    public OutletsTerritoryAdapter(@NonNull Fragment requestedFragment,
                                   @NonNull List<OutletTerritoryModel> collection,
                                   @NonNull ListState listState,
                                   Consumer<RequestInfoModel> requestCreationListener) {
        super(requestedFragment.getContext(), collection);

        mListState = listState;

        mIsMarsMode = Preferences.getObj().B_MARS_MODE.get();
        mIsOutletInfo = DbReport.hasReportForActivity(EReportActivity.act_Outlet_Info.getActValue());

        mRequestCreationListener = requestCreationListener;

        // The view model's selected set is read first, then it receives a new ArrayList of the
        // rows, so later changes to the adapter's own collection do not alter that copy.
        mSelectedIdsSet = OutletSelectorViewModel.getInstance(requestedFragment).getSelectedOutlets().getValue();
        OutletSelectorViewModel.getInstance(requestedFragment).getOutletList().setValue(new java.util.ArrayList<>(collection));
    }

    @Override
    protected View newView(ViewGroup container, int position) {
        // Inflated with no parent, so the layout's root layout attributes are not applied; the
        // list sets the row's layout params when it adds it.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_outlet_territory, null);
        // The holder is stored in the tag so that bindView on a recycled row reuses the looked-up
        // child views.
        rootView.setTag(new ViewHolder(rootView));
        return rootView;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        OutletTerritoryModel model = getItem(position);

        holder.mOutletName.setText(model.mName);
        holder.mOutletAddress.setText(model.mAddress);

        // A setting value of exactly 2 hides the parent company line; any other value shows it.
        if (Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get() == 2) {
            holder.mParentComp.setVisibility(View.GONE);
        } else {
            holder.mParentComp.setVisibility(View.VISIBLE);
            holder.mParentComp.setText(model.mParentCompanyName);
        }

        holder.mOutletNetwork.setText(model.mNetworkName);
        holder.mNetworkFormat.setText(model.mExternalNetworkFormat);

        boolean hasType = !TextUtils.isEmpty(model.mTypeByBU);
        holder.mTypeContainer.setVisibility(hasType ? View.VISIBLE : View.GONE);
        if (hasType) bindTypes(holder.mTypeContainer, model);

        // PSS rows appear only in Mars mode with a non-empty report string; otherwise the
        // container is cleared so a recycled row does not keep the previous outlet's reports.
        boolean hasReport = !TextUtils.isEmpty(model.mPssReport);
        if (mIsMarsMode && hasReport) bindPSSReports(holder.mPssReportsContainer, model);
        else holder.mPssReportsContainer.removeAllViews();

        bindLocalPoints(holder.mLocalPointsContainer, model.getLocalPoints());

        // The tag carries the outlet id that onClick uses to toggle this row's entry in the
        // expanded set.
        holder.mCollapseButton.setOnClickListener(this);
        holder.mCollapseButton.setTag(model.mId);
        boolean isExpanded = mListState.mExpandedIdsSet.contains(model.mId);
        holder.mAdditionalInfoContainer.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        holder.mCollapseButton.setImageResource(isExpanded ? R.drawable._chevron_up : R.drawable._chevron_down);
        holder.mIndicator.setImageResource(model.mIsMain ? R.drawable._ic_outlet_from_our_territory : R.drawable._ic_outlet_from_other_territory);

        // In selection mode the background and checkbox icon depend on route, today-visit and
        // selected state; otherwise the layout's original background and checkbox visibility,
        // captured in ViewHolder, are restored, since a recycled row may still show selection-mode
        // state.
        if(mListState.mIsSelectingEnabled){
            boolean isAdded = mSelectedIdsSet.contains(model.mId);
            view.setBackgroundResource(getOutletContainerBgResource(model, isAdded));
            holder.mOutletSelector.setImageResource(getOutletSelectorResId(model, isAdded));
            holder.mOutletSelector.setVisibility(View.VISIBLE);
        } else {
            view.setBackground(holder.mDefaultBackground);
            holder.mOutletSelector.setVisibility(holder.mSelectorDefaultVisibility);
        }

        holder.mMenuIndicator.setOnClickListener(this);
        holder.mMenuIndicator.setTag(model.mId);
        // The menu icon is hidden in selection mode and when no menu item could ever be added.
        holder.mMenuIndicator.setVisibility(hasMenuIndicatorItems() ? View.VISIBLE : View.GONE);

        if(Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()){
            holder.mLastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(model.mLastSold, R.dimen._last_sold_image_size));
            // With nothing sold the indicator stays INVISIBLE and keeps its space; when the
            // goods-in-order setting is off it is GONE.
            holder.mLastSoldIndicator.setVisibility(model.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
        } else
            holder.mLastSoldIndicator.setVisibility(View.GONE);

        // The distance is rounded to a whole number before formatting, so 1234.6 becomes 1235 and
        // is shown as "1235" followed by the meters symbol.
        if (UserPrefs.getObj().USE_GPS.get() && model.mCurrentDistance != null){
            String outletDistance = getOutletDistance(Round.roundPositive(model.mCurrentDistance, 0));
            holder.mCurrentDistance.setText(outletDistance);
            holder.mCurrentDistance.setVisibility(View.VISIBLE);
        } else {
            holder.mCurrentDistance.setVisibility(View.GONE);
        }
    }

    private int getOutletContainerBgResource(OutletTerritoryModel model, boolean isAdded){
        // Route or today-visit state takes priority over selection: such rows get the dark color
        // even if selected; otherwise a selected row gets the changed-item color and an unselected
        // one the row selector drawable.
        return (model.mInRoute || model.mHasTodayVisit) ? R.color._color_black_75 : isAdded ? R.color._color_changed_item : R.drawable.c__row_selector;
    }

    /**
     * A visited outlet's icon depends only on whether it is on the route; for an unvisited outlet,
     * being on the route wins over being selected, and only an off-route outlet can show the added
     * or the off state.
     */
    private int getOutletSelectorResId(OutletTerritoryModel model, boolean isSelected){
        int drawableResId;
        if (model.mHasTodayVisit){
            drawableResId = model.mInRoute ? R.drawable.ic_checkbox_on_route_visited : R.drawable.ic_checkbox_added_on_route_visited;
        } else
            drawableResId = model.mInRoute ? R.drawable.ic_checkbox_on_route : isSelected ? R.drawable.ic_checkbox_added_on_route : R.drawable.ic_checkbox_off_route;
        return drawableResId;
    }

    /**
     * Below 10000 the value is shown as whole meters, e.g. 9999 gives "9999" plus the meters
     * symbol; from 10000 up it is kilometers with one decimal, e.g. 12345 gives "12.3" plus the
     * kilometers symbol, always with a dot because of Locale.US.
     */
    private String getOutletDistance(double outletDistance){
        String distance;
        if (outletDistance < 10000){
            distance = String.format(Locale.US, "%d %s", (long) outletDistance, mContext.getString(R.string.symbol_meters));
        } else {
            distance = String.format(Locale.US, "%.1f %s", outletDistance / 1000, mContext.getString(R.string.symbol_kilometers));
        }

        return distance;
    }

    /**
     * Returns the adapter's backing list itself, the same one getCollection returns.
     */
    public List<OutletTerritoryModel> getItems() {
        return mCollection;
    }

    /**
     * Unlike the one-argument setItems, this also pushes a fresh copy of the list to the selector
     * view model so that its outlet list matches the rows.
     */
    public void setItems(List<OutletTerritoryModel> items, Fragment requestedFragment) {
        setItems(items);
        OutletSelectorViewModel.getInstance(requestedFragment).getOutletList().setValue(new java.util.ArrayList<>(items));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_outlet_territory_expand:
                // The icon is swapped at once, then notifyDataSetChanged rebinds every row so each
                // details container's visibility follows the updated set.
                Long outletId = (Long) v.getTag();
                if (mListState.mExpandedIdsSet.contains(outletId)) {
                    mListState.mExpandedIdsSet.remove(outletId);
                    ((ImageView) v).setImageResource(R.drawable._chevron_down);
                } else {
                    mListState.mExpandedIdsSet.add(outletId);
                    ((ImageView) v).setImageResource(R.drawable._chevron_up);
                }
                notifyDataSetChanged();
                break;
            // As the last case, it needs no break.
            case R.id.item_outlet_territory_menu_more:
                showMenu(v);
        }
    }

    private void bindLocalPoints(LinearLayout viewContainer, List<OutletTerritoryModel.LocalPoint> localPoints) {
        // Cleared first on every call, so outside Mars mode the container stays empty for a
        // recycled row.
        viewContainer.removeAllViews();

        if (!Preferences.getObj().B_MARS_MODE.get())
            return;

        View typeRowView = LayoutInflater.from(mContext).inflate(R.layout.item_outlet_type_row, null);
        ((TextView) typeRowView.findViewById(R.id.item_outlet_type_label))
                .setText(R.string.outlet_info_general_local_outlet);

        TextView valueView = typeRowView.findViewById(R.id.item_outlet_type_value);
        // Each point becomes "code, name", with newlines only between entries; two points A1
        // "Shop" and B2 "Kiosk" give "A1, Shop" and "B2, Kiosk" on two lines.
        String localOutletList = "";
        if (localPoints != null && !localPoints.isEmpty()) {
            for (OutletTerritoryModel.LocalPoint localPoint : localPoints) {
                localOutletList += localPoint.mLocalCode + ", " + localPoint.mName;
                if (localPoints.indexOf(localPoint) < localPoints.size() - 1)
                    localOutletList += "\n";
            }
        }
        // A null or empty point list shows the empty-list message instead, so in Mars mode exactly
        // one row is always added.
        valueView.setText(localOutletList.isEmpty() ? mContext.getString(R.string.outlet_info_general_empty_local_outlets_list) : localOutletList);
        viewContainer.addView(typeRowView);
    }

    private void bindTypes(LinearLayout viewContainer, OutletTerritoryModel model) {
        // One row is added per type after clearing, so rebinding a recycled row does not stack
        // rows from earlier outlets.
        viewContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(mContext);

        for (OutletTerritoryModel.TypeModel typeModel : model.getTypeList()) {
            //Создать view из XML
            View typeRowView = inflater.inflate(R.layout.item_outlet_type_row, null);
            //Задание label типа
            ((TextView) typeRowView.findViewById(R.id.item_outlet_type_label))
                    .setText(mIsMarsMode
                            ? String.format(mContext.getString(R.string.label_territory_type_by), typeModel.mBU)
                            : mContext.getString(R.string.label_territory_subtype));
            //Задание значения типа
            ((TextView) typeRowView.findViewById(R.id.item_outlet_type_value)).setText(typeModel.mType);
            viewContainer.addView(typeRowView);
        }
    }

    private void bindPSSReports(LinearLayout viewContainer, OutletTerritoryModel model) {
        viewContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Each report's label is formatted with its name and visit date and then parsed as HTML,
        // so the string resource may hold markup.
        for (OutletTerritoryModel.PssReportModel reportModel : model.getPssReportsList()) {
            TextView pssReportView = (TextView) inflater.inflate(R.layout.item_pss_report_territory, null);
            String reportLabel = mContext.getString(R.string.label_pss_report_in_visit);
            pssReportView.setText(Html.fromHtml(String.format(reportLabel, reportModel.mPssName, reportModel.mVisitDate)));
            // The sign of the comparison picks the arrow: positive gives up-right, negative gives
            // down-right, zero gives forward.
            if (reportModel.mComparisonToPreviousVisit > 0)
                pssReportView.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_arrow_up_right, 0, 0, 0);
            else if (reportModel.mComparisonToPreviousVisit < 0)
                pssReportView.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_arrow_down_right, 0, 0, 0);
            else
                pssReportView.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_arrow_forward, 0, 0, 0);
            pssReportView.setPadding(0, 0, 0, 0);
            viewContainer.addView(pssReportView);
        }
    }

    /**
     * The menu is rebuilt each time it opens: edit and delete only in Mars mode, reports only if
     * an outlet info report exists at that moment.
     */
    private void showMenu(View v) {
        final PopupMenu pPopupMenu = new PopupMenu(mContext, v);
        Menu firstMenuItem = pPopupMenu.getMenu();

        if (mIsMarsMode) {
            firstMenuItem.add(Menu.NONE, MENU_ITEM_EDIT_OUTLET, Menu.NONE, R.string.label_outlet_request_menu_edit_outlet);
            firstMenuItem.add(Menu.NONE, MENU_ITEM_DELETE_OUTLET, Menu.NONE, R.string.label_outlet_request_menu_delete_outlet);
        }

        if (DbReport.hasReportForActivity(EReportActivity.act_Outlet_Info.getActValue())) {
            firstMenuItem.add(Menu.NONE, MENU_ITEM_REPORTS, Menu.NONE, R.string.label_reports);
        }

        // The anchor view's tag is the outlet id set in bindView; casting to long unboxes it.
        // Every item returns true, marking the click as handled.
        pPopupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case MENU_ITEM_EDIT_OUTLET:
                    mRequestCreationListener.accept(new OutletsTerritoryAdapter.RequestInfoModel(ERequestType.OutletEdit.getId(), (long) v.getTag()));
                    break;
                case MENU_ITEM_DELETE_OUTLET:
                    mRequestCreationListener.accept(new OutletsTerritoryAdapter.RequestInfoModel(ERequestType.OutletDelete.getId(), (long) v.getTag()));
                    break;

                case MENU_ITEM_REPORTS: {
                    Intent intent = new Intent(mContext, ReportActivity.class);
                    // ReportActivity receives the outlet-info activity value and the outlet id
                    // under these extra keys.
                    intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Outlet_Info.getValue());
                    intent.putExtra("BUNDLE_OUTLET_ID", (long) v.getTag());
                    mContext.startActivity(intent);
                    break;
                }
            }
            return true;
        });

        pPopupMenu.show();
    }

    public List<OutletTerritoryModel> getCollection() {
        return mCollection;
    }

    /**
     * Also read by bindView for each row, using the cached report flag rather than a fresh query.
     */
    public boolean hasMenuIndicatorItems() {
        return !mListState.mIsSelectingEnabled && (mIsMarsMode || mIsOutletInfo);
    }

    /**
     * The position is used as the id, so an id names a different outlet after the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The default background and checkbox visibility are read right after inflation, before any
     * binding, so they hold the layout's own values for bindView to restore.
     */
    private static class ViewHolder {
        ImageView mIndicator;
        TextView mOutletName;
        TextView mOutletAddress;
        TextView mParentComp;
        TextView mOutletNetwork;
        TextView mNetworkFormat;
        LinearLayout mPssReportsContainer;
        LinearLayout mTypeContainer;
        LinearLayout mLocalPointsContainer;
        View mAdditionalInfoContainer;
        ImageView mCollapseButton;
        ImageView mMenuIndicator;
        ImageView mOutletSelector;
        ImageView mLastSoldIndicator;
        TextView mCurrentDistance;
        Drawable mDefaultBackground;
        int mSelectorDefaultVisibility;

        public ViewHolder(View rootView) {
            mDefaultBackground = rootView.getBackground();
            mIndicator = rootView.findViewById(R.id.item_outlet_territory_indicator);
            mOutletName = rootView.findViewById(R.id.item_outlet_territory_name);
            mOutletAddress = rootView.findViewById(R.id.item_outlet_territory_address);
            mParentComp = rootView.findViewById(R.id.item_outlet_territory_parent_company);
            mOutletNetwork = rootView.findViewById(R.id.item_outlet_territory_network);
            mNetworkFormat = rootView.findViewById(R.id.item_outlet_territory_network_format);
            mPssReportsContainer = rootView.findViewById(R.id.outlet_territory_pss_reports_container);
            mTypeContainer = rootView.findViewById(R.id.item_outlet_territory_type_container);
            mLocalPointsContainer = rootView.findViewById(R.id.item_local_points_container);
            mAdditionalInfoContainer = rootView.findViewById(R.id.item_outlet_territory_additional_info_container);
            mCollapseButton = rootView.findViewById(R.id.item_outlet_territory_expand);
            mMenuIndicator = rootView.findViewById(R.id.item_outlet_territory_menu_more);
            mOutletSelector = rootView.findViewById(R.id.item_outlet_territory_ol_selector_checkbox);
            mSelectorDefaultVisibility = mOutletSelector.getVisibility();
            mLastSoldIndicator = rootView.findViewById(R.id.item_outlet_last_sold_indicator);
            mCurrentDistance = rootView.findViewById(R.id.item_outlet_territory_current_distance_label);
        }
    }

    /**
     * Carries the request type id taken from ERequestType together with the outlet id to the
     * creation listener; it implements Serializable, so it can be stored in a Bundle or Intent.
     */
    public static class RequestInfoModel implements Serializable {
        private int requestId;
        private long outletId;

        public RequestInfoModel(int requestId, long outletId){
            this.requestId = requestId;
            this.outletId = outletId;
        }

        public int getRequestId(){
            return requestId;
        }

        public long getOutletId(){
            return outletId;
        }
    }
}
