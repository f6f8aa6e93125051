/*
 * Shows the merchandising standards of the current visit's outlet as a grouped list, either by
 * facing place or by standard, narrowed by a day/month period, a search term and an expression
 * built from chosen check rules. Each change of view mode, period, filter or a successful result
 * from the standard screen rebuilds the list through refreshList, which queries
 * DbMerchandisingStandards and nests rows under their level-1 headers. A click on a facing place
 * or standard first runs the photo reminder checks, and only when no reminder dialog was shown
 * does it open MerchStandardActivity. The open reminder dialog, its arguments, the reminded keys
 * and the view mode are saved in onSaveInstanceState and rebuilt in onCreateView. A start-of-page
 * reminder runs whenever the view is created, and an end reminder can hold back the back press.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.CheckMerchPhotoModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.MerchandisingStandardModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.visit.navigation.biz.ActivityCheckRuleFilter;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.merchendising.adapters.FacingPlaceAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.adapters.MerchandisingAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.adapters.StandardAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.db.DbMerchandisingStandards;
import com.solroren.sw.SWE.visit.navigation.merchendising.db.DbMerchendising;
import com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.MerchImageDialog;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.MerchStandartsImgDataProxy;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchResultsData;
import com.solroren.sw.SWE.visit.navigation.merchendising.photo.content.MerchContentActivity;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.general.report.ReportEnvironmentHelper;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.ReportEnvironmentCallback;
import com.solroren.sw.module.reports.binders.Reports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment is handed to every list adapter as its click listener, so the item callbacks below
 * are where adapter clicks arrive.
 */
public class MerchendisingFragment extends BizFragment implements OnMerchandisingItemClickListener {
    /**
     * Tag given to the check-rule filter built in getFiltersList.
     */
    private static final String FILTER_TAG = "PosFragment.FILTER_TAG";
    /**
     * Returned from getFormUIID as this form's identifier.
     */
    private static final String FORM_UUID = "{CD90F5C0-18EB-46B1-8114-B8DFF09B9169}";
    /**
     * Key of the check-rule filter in the filter SparseArray and in the saved filtering state;
     * onFilterSelected and onCheckRuleSelected look the filter up by this id.
     */
    private static final int FILTER_RULES_ID = 0;
    /**
     * Fallback when restoring a dialog type that was not saved; no restore case matches it, so
     * nothing is re-shown.
     */
    private static final int REMIND_ALERT_DEFAULT = -1;
    /**
     * Type of the start-of-page reminder; onSaveInstanceState never saves it, because
     * checkForRemindAtStart shows it again on recreation.
     */
    private static final int REMIND_ALERT_AT_START = 0;
    private static final int REMIND_ALERT_AT_END = 1;
    /**
     * This type and REMIND_FORCE_TAKE_PHOTO are the two whose facing place, standard and message
     * arguments are saved so the same dialog can be rebuilt.
     */
    private static final int REMIND_ALERT_TAKE_PHOTO = 2;
    private static final int REMIND_FORCE_TAKE_PHOTO = 3;
    /**
     * Values stored in the SORTING_ON_MERCHANDISING_PAGE preference; they differ from SORT_TYPE_*
     * and are mapped to them in onCreateView.
     */
    private static final int PREF_SORT_TYPE_FACING_PLACE = 1;
    private static final int PREF_SORT_TYPE_STANDARD = 2;
    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String KEY_FACING_PLACES_STATUSES = "FacingPlacesStatuses";
    private static final String KEY_SORT_TYPE = "KeySortType";
    private static final String KEY_DIALOG_SHOWING = "KeyDialogShowing";
    private static final String KEY_DIALOG_SHOWING_TYPE = "KeyDialogShowingType";
    private static final String KEY_DIALOG_SHOWING_FP_TYPE_ID = "KeyDialogShowingFpTypeId";
    private static final String KEY_DIALOG_SHOWING_FP_ID = "KeyDialogShowingFpId";
    private static final String KEY_DIALOG_SHOWING_MESSEGE_ID = "KeyDialogShowingMessageId";
    private static final String KEY_FILTER_EXPRESSION = "KEY_FILTER_EXPRESSION";
    private static final String KEY_IS_START_DIALOG_CLOSED = "KeyIsStartDialogClosed";
    private static final String KEY_DIALOG_SHOWING_MS_ID = "KeyDialogShowingMsId";
    private static final String KEY_DIALOG_SHOWING_CONTENT_TYPE = "KeyDialogShowingContentType";
    /**
     * Ids of the two toolbar sort entries, which act here as the day/month period of the list
     * rather than as an ordering.
     */
    public static final int FILTER_TYPE_DAY = 0;
    public static final int FILTER_TYPE_MONTH = 1;
    /**
     * Equal to the spinner positions: position 0 is facing places and 1 is standards, and
     * onViewModeChange assigns the position straight to mSortType.
     */
    public static final int SORT_TYPE_FACING_PLACE = 0;
    public static final int SORT_TYPE_STANDARD = 1;
    private RecyclerView mMerchandisingList;
    private MerchandisingAdapter mListAdapter;

    private ViewModeAdapter mViewModeAdapter;
    private Spinner mViewModeSpinner;
    private TextView mFilterLabel;

    /**
     * Keys of the form "fpId/msId" for which the non-required photo reminder was already shown, so
     * that each pair is reminded only once; saved across recreation.
     */
    private HashMap<String, Boolean> mFacingPlacesStatuses;
    private MerchStandartsImgDataProxy mStandardsDataProxy;
    /**
     * Last reminder dialog created; it is dismissed in onDestroy and checked in
     * onSaveInstanceState to decide whether a dialog must be restored.
     */
    private AlertDialog mRemindPhotoDialog;
    private int mRemindPhotoDialogType;
    /**
     * Arguments of the last take-photo or force-photo dialog, kept only so that
     * onSaveInstanceState can store them.
     */
    private String mFpTypeId;
    private String mMsId;
    private int mMessageId;
    private String mFpId;
    private int mContentType;
    private int mSortType = SORT_TYPE_FACING_PLACE;
    private int mFilterType = FILTER_TYPE_DAY;
    private String mFilterExpression = "";
    /**
     * True when the fragment was recreated from saved state; it suppresses the "data restored"
     * toast in onResume.
     */
    private boolean mIsRestored;
    /**
     * Set when the user presses OK on the start reminder, after which showRemindPhotoAlertAtStart
     * does nothing.
     */
    private boolean mIsStartDialogClosed;
    /**
     * Registered with Reports in onResume and unregistered in onPause, so the report environment
     * is supplied only while the page is resumed.
     */
    private ReportEnvironmentCallback mReportCallback = new ReportsCallback();

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Merchandising.getName();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_merchandising;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsRestored = savedInstanceState != null;
        // Content and product cache are initialised with the visit's outlet, outlet card and
        // customer ids before any list query runs in onCreateView.
        DbContentFiles.initFpContent();
        ProductCache.setVisitInfo(Long.toString(getBizModel().getVisit().getOutletId()),
                Long.toString(getBizModel().getVisit().getOlCardId()),
                Integer.toString(getBizModel().getVisit().getCustId()));
        ProductCache.init(-1L, false);

        ToolbarActivity activity = getToolbarActivity();
        // When there are no check rules the drawer is locked, in line with onCreateToolbarMenu
        // removing the filter menu item; the null check covers hosts without a drawer.
        if(mCheckRuleFilterList.isEmpty() && activity.getDrawerLayout() != null)
            activity.setDrawerLocked(true);
        Logger.log(Event.Merchendising, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.Merchendising, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // Inflated without a parent and then added to the container given by the base class.
        View fragView = inflater.inflate(R.layout.visit_merchandising_frg, null);
        container.addView(fragView);
        mStandardsDataProxy = new MerchStandartsImgDataProxy(getActivity());
        /*Custom action-bar*/
        @SuppressLint("InflateParams")
        View actionBarCustomView = LayoutInflater.from(getActivity()).inflate(R.layout.merch_ab_title, null);

        TextView title = actionBarCustomView.findViewById(R.id.title);
        // The localized activity template name is preferred; when it is null or empty the title
        // falls back to the customized field name of the merchandising label.
        String actName = DbActivityTemplates.getLocalizedActName(getActivityId());
        if (TextUtils.isEmpty(actName))
            title.setText(FieldsNameCustomizer.getCustomFieldNameById(
                    R.string.label_merchandising_title,
                    SalesWorksApplication.getContext(),
                    FieldsNameMapping.getResourceIdsMap()));
        else
            title.setText(actName);

        mFilterLabel = actionBarCustomView.findViewById(R.id.merch_filter_ab_label);
        mViewModeSpinner = actionBarCustomView.findViewById(R.id.merch_ab_spinner);
        mViewModeAdapter = new ViewModeAdapter(getActivity());
        mViewModeSpinner.setAdapter(mViewModeAdapter);
        // On first creation the preference picks the view mode: 1 gives facing places, 2 gives
        // standards and any other value falls back to facing places.
        if (savedInstanceState == null) {
            int sortType = UserPrefs.getObj().SORTING_ON_MERCHANDISING_PAGE.get();
            switch (sortType) {
                case PREF_SORT_TYPE_FACING_PLACE:
                    setSortTypeFacingPlaces();
                    break;
                case PREF_SORT_TYPE_STANDARD:
                    setSortTypeStandard();
                    break;
                default:
                    setSortTypeFacingPlaces();
                    break;
            }
        } else {
            // On recreation the saved value is a spinner position (0 or 1), so it is matched
            // against SORT_TYPE_*; a missing key reads as 0, which gives facing places.
            switch (savedInstanceState.getInt(KEY_SORT_TYPE)) {
                case SORT_TYPE_FACING_PLACE:
                    setSortTypeFacingPlaces();
                    break;
                case SORT_TYPE_STANDARD:
                    setSortTypeStandard();
                    break;
                default:
                    setSortTypeFacingPlaces();
                    break;
            }
            mFilterExpression = savedInstanceState.getString(KEY_FILTER_EXPRESSION);
        }
        // User selection in the spinner updates the label and changes the view mode, which
        // rebuilds the list with a new adapter.
        mViewModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.log(Event.MerchendisingSpinner, Activity.Click);
                // The adapter's items are string resource ids boxed as Integer, so the cast lets
                // setText take the resource id.
                mFilterLabel.setText((int) parent.getAdapter().getItem(position));
                onViewModeChange(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Tapping the label opens the spinner, so the label acts as the visible part of the
        // view-mode control.
        mFilterLabel.setOnClickListener(v -> mViewModeSpinner.performClick());
        /*Custom action-bar END*/
        mFragmentToolbar.addView(actionBarCustomView);
        mMerchandisingList = fragView.findViewById(R.id.merchandising_list);
        mMerchandisingList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mMerchandisingList.setItemAnimator(new DefaultItemAnimator());
        mMerchandisingList.setHasFixedSize(true);


        // The list is built only after mSortType, mFilterType and mFilterExpression have been set
        // above, since refreshList reads all three.
        refreshList();
        if (savedInstanceState != null) {
            mFacingPlacesStatuses = (HashMap<String, Boolean>) savedInstanceState.getSerializable(KEY_FACING_PLACES_STATUSES);
            mIsStartDialogClosed = savedInstanceState.getBoolean(KEY_IS_START_DIALOG_CLOSED);
            // Only a dialog that was showing at save time is rebuilt; the start reminder is
            // excluded here because checkForRemindAtStart below shows it again unless it was
            // closed.
            if (savedInstanceState.getBoolean(KEY_DIALOG_SHOWING, false)) {
                mRemindPhotoDialogType = savedInstanceState.getInt(KEY_DIALOG_SHOWING_TYPE, REMIND_ALERT_DEFAULT);
                switch (mRemindPhotoDialogType) {

                    case REMIND_ALERT_AT_START:
                        break;
                    case REMIND_ALERT_AT_END:
                        showRemindPhotoAlertAtEnd();
                        break;
                    // The saved facing place, standard, content type and message are put back into
                    // the fields and the same take-photo dialog is shown again.
                    case REMIND_ALERT_TAKE_PHOTO:
                        mFpTypeId = savedInstanceState.getString(KEY_DIALOG_SHOWING_FP_TYPE_ID);
                        mFpId = savedInstanceState.getString(KEY_DIALOG_SHOWING_FP_ID);
                        mMsId = savedInstanceState.getString(KEY_DIALOG_SHOWING_MS_ID);
                        mContentType = savedInstanceState.getInt(KEY_DIALOG_SHOWING_CONTENT_TYPE);
                        mMessageId = savedInstanceState.getInt(KEY_DIALOG_SHOWING_MESSEGE_ID);
                        showRemindPhotoAlert(mFpTypeId, mFpId, mMsId, mContentType, mMessageId);
                        break;
                    // The force-photo dialog has no content type, so only the ids and message are
                    // restored.
                    case REMIND_FORCE_TAKE_PHOTO:
                        mFpTypeId = savedInstanceState.getString(KEY_DIALOG_SHOWING_FP_TYPE_ID);
                        mFpId = savedInstanceState.getString(KEY_DIALOG_SHOWING_FP_ID);
                        mMsId = savedInstanceState.getString(KEY_DIALOG_SHOWING_MS_ID);
                        mMessageId = savedInstanceState.getInt(KEY_DIALOG_SHOWING_MESSEGE_ID);
                        showForcePhotoAlert(mFpTypeId, mFpId, mMsId, mMessageId);
                        break;
                }
            }
        } else {
            // A fresh page starts with no reminded facing places and the start reminder not yet
            // closed.
            mFacingPlacesStatuses = new HashMap<>();
            mIsStartDialogClosed = false;
        }
        // Runs on every view creation, including recreation; mIsStartDialogClosed keeps the start
        // reminder from returning once the user pressed OK.
        checkForRemindAtStart();
        setActivityVisited();
    }

    /**
     * Selects spinner position 0, sets the matching label and the sort type; it does not refresh
     * the list, which onCreateView does later.
     */
    private void setSortTypeFacingPlaces() {
        mViewModeSpinner.setSelection(0);
        mFilterLabel.setText((int) mViewModeAdapter.getItem(0));
        mSortType = SORT_TYPE_FACING_PLACE;
    }

    /**
     * Same as setSortTypeFacingPlaces for spinner position 1 and the standards view.
     */
    private void setSortTypeStandard() {
        mViewModeSpinner.setSelection(1);
        mFilterLabel.setText((int) mViewModeAdapter.getItem(1));
        mSortType = SORT_TYPE_STANDARD;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here stops it from outliving the fragment's host.
        if (mRemindPhotoDialog != null) {
            mRemindPhotoDialog.dismiss();
            mRemindPhotoDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_FACING_PLACES_STATUSES, mFacingPlacesStatuses);
        // The spinner position is saved rather than mSortType; both hold the same value because
        // SORT_TYPE_* equal the positions.
        outState.putInt(KEY_SORT_TYPE, mViewModeSpinner.getSelectedItemPosition());
        outState.putBoolean(KEY_IS_START_DIALOG_CLOSED, mIsStartDialogClosed);
        outState.putString(KEY_FILTER_EXPRESSION, mFilterExpression);
        // A dialog is saved only when it exists, is still showing and is not the start reminder;
        // otherwise KEY_DIALOG_SHOWING is written as false so nothing is rebuilt.
        if (mRemindPhotoDialog != null && mRemindPhotoDialog.isShowing() && mRemindPhotoDialogType != REMIND_ALERT_AT_START) {
            outState.putBoolean(KEY_DIALOG_SHOWING, true);
            outState.putInt(KEY_DIALOG_SHOWING_TYPE, mRemindPhotoDialogType);
            // Only the two take-photo dialog types need their arguments; the end reminder is
            // rebuilt from the type alone.
            if (mRemindPhotoDialogType == REMIND_ALERT_TAKE_PHOTO || mRemindPhotoDialogType == REMIND_FORCE_TAKE_PHOTO) {
                outState.putString(KEY_DIALOG_SHOWING_FP_TYPE_ID, mFpTypeId);
                outState.putString(KEY_DIALOG_SHOWING_FP_ID, mFpId);
                outState.putString(KEY_DIALOG_SHOWING_MS_ID, mMsId);
                outState.putInt(KEY_DIALOG_SHOWING_CONTENT_TYPE, mContentType);
                outState.putInt(KEY_DIALOG_SHOWING_MESSEGE_ID, mMessageId);
            }
        } else {
            outState.putBoolean(KEY_DIALOG_SHOWING, false);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.merch_overflow_toolbar_menu, menu);
        // With no check rules the filter item is removed from the menu, matching the drawer lock
        // in onCreate.
        if(mCheckRuleFilterList.isEmpty())
            mFragmentToolbar.getMenu().removeItem(R.id.menu_filter);
        super.onCreateToolbarMenu(menu, menuInflater);
        // A search term that survives menu recreation is applied again to the current adapter.
        String searchTerm = getSearchQuery();
        if (!TextUtils.isEmpty(searchTerm)) {
            mListAdapter.filter(searchTerm);
        }
    }

    @Override
    public boolean onBackPress() {
        // When the end-of-visit reminder is shown the method returns false without calling the
        // base handler, so the back press goes no further while the user decides.
        boolean isReminded = checkForRemindAtEnd();
        if (isReminded)
            return false;
        // The back event is logged only when the check rules report they are finished.
        if(isCheckRuleFinish())
            Logger.log(Event.Merchendising, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public void onResume() {
        super.onResume();
        Reports.registerCallback(mReportCallback);
        // The toast appears only on a fresh page when hibernated merchandising results exist.
        if(!mIsRestored && MerchResultsData.hasHiberData())
            Toast.makeText(getActivity(), R.string.msg_merchandising_data_restored,
                    Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        Reports.unregisterCallback(mReportCallback);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Opens the merchandising report with the report activity values and the outlet and route
        // of the current visit.
        if (item.getItemId() == R.id.merch_menu_action_bar_report) {

            Intent intent = new Intent(getActivity(), ReportActivity.class);
            intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE",EReportActivity.act_Merchandising.getValue());

            HashMapParcelable reportValues = TargetActivity.initDataForReportActivity(
                    getBizModel().getVisit().getOutletId(), getBizModel().getVisit().getRouteId());
            intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.act_Merchandising.getActValue());
            intent.putExtra("ReportActivity.REPORT_VALUES", reportValues);
            getActivity().startActivity(intent);
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        // The two entries are the day and month periods; their ids become mFilterType in
        // onSortChanged.
        ArrayList<SortHelper.SortModel> sortModelList = new ArrayList<>();
        sortModelList.add(new SortHelper.SortModel(FILTER_TYPE_DAY, R.string.label_merchandising_filter_day, null));
        sortModelList.add(new SortHelper.SortModel(FILTER_TYPE_MONTH, R.string.label_merchandising_filter_month, null));
        return sortModelList;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel selectedSortModel) {
        super.onSortChanged(selectedSortModel);
        // The selected entry's id becomes the period and the list is rebuilt for it.
        mFilterType = selectedSortModel.mId;
        refreshList();
    }

    @Override
    protected int getSelectedSortId() {
        return mFilterType;
    }

    @Override
    public void onSearchChanged(String term) {
        super.onSearchChanged(term);
        mListAdapter.filter(term);
    }

    /**
     * The spinner position is used directly as the sort type, which relies on SORT_TYPE_* matching
     * positions 0 and 1.
     */
    private void onViewModeChange(int newViewMode) {
        mSortType = newViewMode;
        refreshList();
    }

    @Override
    public boolean filterValidate(String query, int resetFilterId) {
        // Only a non-null query for reset id 1 that differs from the current expression is checked
        // against the database; every other case is accepted. For example, selecting the rule
        // whose expression is already applied returns true with no query.
        if((resetFilterId == 1) && (query != null) && !TextUtils.equals(query,mFilterExpression)) {
            return DbMerchandisingStandards.validateQuery(mSortType, mFilterType, query);
        }
        return true;
    }

    /**
     * Each call builds a new adapter for the current view mode and period, so any state held by
     * the previous adapter is dropped with it.
     */
    private void refreshList() {
        DbMerchandisingStandards.DbMerchandisingStandardsListCmd cmd;
        // Maps the period to the query's 0 (day) or 1 (month), which are the same values as
        // FILTER_TYPE_*.
        int filterType = mFilterType == FILTER_TYPE_DAY ? 0 : 1;
        if (mSortType == SORT_TYPE_FACING_PLACE) {
            cmd = DbMerchandisingStandards.getMerchandisingFacingPlacesList(filterType, mFilterExpression);
            mListAdapter = new FacingPlaceAdapter(getActivity(), mFilterType);
        } else {
            cmd = DbMerchandisingStandards.getMerchandisingStandards(filterType, mFilterExpression);
            mListAdapter = new StandardAdapter(getActivity(), mFilterType);
        }
        List<MerchandisingStandardModel> merchandisingStandardModels = cmd.getItems();

        // level 1 items are group headers, the rest are attached to their header
        LinkedHashMap<Object, MerchandisingStandardModel> groupItems = new LinkedHashMap<>();
        for (int i = 0; i < merchandisingStandardModels.size(); i++) {
            MerchandisingStandardModel merchandisingStandardModel = merchandisingStandardModels.get(i);
            // Headers are keyed by header name in query order; a later row attaches to the header
            // seen so far with its name. For rows H(A), s1(A), H(B), s2(B), s3(C) the result is
            // A{s1}, B{s2}, and s3 is dropped because no header C came before it. A repeated
            // header name replaces the earlier header object but keeps its position.
            if (merchandisingStandardModel.mLevel == 1) {
                groupItems.put(merchandisingStandardModel.mHeaderName, merchandisingStandardModel);
            } else {
                MerchandisingStandardModel groupItem = groupItems.get(merchandisingStandardModel.mHeaderName);
                if (groupItem != null) {
                    groupItem.addSubItem(merchandisingStandardModel);
                }
            }
        }
        mListAdapter.setItemClickListener(MerchendisingFragment.this);
        // The adapter receives only the header items, each carrying its sub-items.
        mListAdapter.setData(new ArrayList<>(groupItems.values()));
        mMerchandisingList.setAdapter(mListAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used by startMerchStandardActivity; the list is rebuilt only
        // when that screen returns RESULT_OK.
        if (requestCode == 1 && resultCode == android.app.Activity.RESULT_OK) {
            refreshList();
        }
    }

    @Override
    public void onStandardCommentClick(String comment) {
        // The comment goes into the dialog's arguments, so the dialog can be recreated by the
        // fragment manager.
        StandardCommentDialog.newInstance(comment).show(getFragmentManager(), "standardComment");
    }

    @Override
    public void onFacingPlaceContentClick(View v, String FpId) {
        // Opens the photo content screen of the facing place for the visit's outlet card.
        Intent intent = new Intent(getActivity(), MerchContentActivity.class);
        intent.putExtra("KEY_OLCARD_ID", getBizModel().getVisit().getOlCardId());
        intent.putExtra("FpId", FpId);
        startActivity(intent);
    }

    @Override
    public void onFacingPlacePhotoClick(View v, String FpId) {
        // A null image means the facing place has no image to show, and no dialog is opened.
        MerchStandartsImgDataProxy.MerchStandartObject img = mStandardsDataProxy.getMerchFpImg(FpId);
        if (img != null) {
            MerchImageDialog dialog = MerchImageDialog.newInstance(img);
            dialog.show(getFragmentManager(), MerchImageDialog.class.getName());
        }
    }

    @Override
    public void onStandardContentClick(String MsId) {
        // The standard id is parsed as an int, so a non-numeric id throws NumberFormatException
        // here.
        MerchStandartsImgDataProxy.MerchStandartObject img = mStandardsDataProxy.getMerchStandartsImg(Integer.parseInt(MsId));
        if (img != null) {
            MerchImageDialog dialog = MerchImageDialog.newInstance(img);
            dialog.show(getFragmentManager(), MerchImageDialog.class.getName());
        }
    }

    /**
     * Behaves the same as onFacingPlaceClick: a shown reminder replaces opening the standard
     * screen for this click.
     */
    @Override
    public void onStandardClick(String facingPlaceTypeId, String facingPlaceId, String standardId, boolean isRequired) {
        Logger.log(Event.Merchendising, Activity.Click);
        boolean isReminded = checkForRemind(facingPlaceTypeId, facingPlaceId, standardId, isRequired);
        if (!isReminded) {
            startMerchStandardActivity(facingPlaceTypeId, facingPlaceId, standardId, isRequired);
        }
    }

    @Override
    public void onContentClick(String fpId, String msId) {
        Intent contentIntent = new Intent(getActivity(), ContentActivity.class);
        // Content is looked up for two entities, the facing place and the standard, each set to
        // search mode 1 with the same three content types to check.
        EntityArg facingPlacesEntity = new EntityArg(
                0, fpId,
                ContentTypes.FacingPlaces.getValue(),
                ContentTypes.GeneralFacingPlaces.getValue());
        EntityArg merchStandardEntity = new EntityArg(
                0, String.valueOf(msId), ContentTypes.MerchStandards.getValue());

        facingPlacesEntity.setSearchMode(1);
        facingPlacesEntity.setEntityForCheck(ContentTypes.MerchStandards.getValue(),
                ContentTypes.FacingPlaces.getValue(),
                ContentTypes.GeneralFacingPlaces.getValue());
        merchStandardEntity.setSearchMode(1);
        merchStandardEntity.setEntityForCheck(ContentTypes.MerchStandards.getValue(),
                ContentTypes.FacingPlaces.getValue(),
                ContentTypes.GeneralFacingPlaces.getValue());
        EntityArg[] contentArgs = new EntityArg[]
                {facingPlacesEntity, merchStandardEntity};
        contentIntent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET", contentArgs);
        startActivity(contentIntent);
    }

    @Override
    public void onFacingPlaceClick(String facingPlaceTypeId, String facingPlaceId, String standardId, boolean isRequired) {
        Logger.log(Event.Merchendising, Activity.Click);
        boolean isReminded = checkForRemind(facingPlaceTypeId, facingPlaceId, standardId, isRequired);
        if (!isReminded) {
            startMerchStandardActivity(facingPlaceTypeId, facingPlaceId, standardId, isRequired);
        }
    }

    /**
     * Opens the standard screen in pager mode with the visit context and the clicked ids;
     * standardId must parse as an int, and request code 1 is matched in onActivityResult.
     */
    private void startMerchStandardActivity(String facingPlaceTypeId, String facingPlaceId, String standardId, boolean isRequired) {
        Intent intent = new Intent(getActivity(), MerchStandardActivity.class);
        intent.putExtra("BVisitActivity.FRAGMENT_ACTIVITY_NAME", StandardFragment.class.getName());
        intent.putExtra("KEY_ACTIVITY_ID", getActivityId());
        intent.putExtra("KEY_OUTLET_ID", getOutletId());
        intent.putExtra("KEY_OLCARD_ID", getBizModel().getVisit().getOlCardId());
        intent.putExtra("KEY_VISIT_MODE", getVisitMode());

        intent.putExtra("MerchendisingFragment.FACING_PLACE_TYPE", facingPlaceTypeId);
        intent.putExtra("MerchendisingFragment.FACING_PLACE_ID", facingPlaceId);
        intent.putExtra("MerchendisingFragment.STANDARD_IS_REQUIRED", isRequired);
        intent.putExtra("MerchendisingFragment.STANDARD_ID", Integer.parseInt(standardId));
        intent.putExtra("KEY_MERCH_PAGER", true);
        startActivityForResult(intent, 1);
    }

    /**
     * Shows a photo reminder for the facing place if one is needed.
     *
     * @param MsId
     * @param isRequired
     * @return true if a reminder was shown and the MerchStandart activity must not be started
     */
    private boolean checkForRemind(String facingPlaceTypeId, String facingPlaceId, String MsId, boolean isRequired) {
        // For a required standard, a facing place that needs a before-visit photo and has none
        // gets the force dialog on every click, as no key is stored. For a non-required one, the
        // two branches together mean: no before-visit photo required, reminders allowed and no
        // before photo yet. That case reminds once per "fpId/msId" key. For example, with
        // after-visit photo required, the first click shows the reminder and stores the key; the
        // second click finds it, returns false and opens the standard screen.
        CheckMerchPhotoModel merch = DbMerchendising.checkMerchPhoto(facingPlaceId);
        String statusKey = concatIds(facingPlaceId, MsId);
        if (isRequired) {
            if (merch.isBeforeVisitRequired() && !merch.hasBeforeContent()) {
                showForcePhotoAlert(facingPlaceTypeId, facingPlaceId, MsId,
                        R.string.msq_merchandising_warning_force_make_photo_before_visit);
                return true;
            }
        } else if (!merch.isBeforeVisitRequired() && !merch.isAfterVisitRequired() && merch.isRemindOfPhotoCanBe()) {
            if (mFacingPlacesStatuses.get(statusKey) == null && !merch.hasBeforeContent()) {
                showRemindPhotoAlert(facingPlaceTypeId, facingPlaceId, MsId, 0,
                        R.string.msq_merchandising_warning_notif_make_photo_before_visit);
                mFacingPlacesStatuses.put(statusKey, true);
                return true;
            }
        } else if (!merch.isBeforeVisitRequired() && merch.isAfterVisitRequired() && merch.isRemindOfPhotoCanBe()) {
            if (mFacingPlacesStatuses.get(statusKey) == null && !merch.hasBeforeContent()) {
                showRemindPhotoAlert(facingPlaceTypeId, facingPlaceId, MsId, 0,
                        R.string.msq_merchandising_warning_notif_make_photo_before_visit);
                mFacingPlacesStatuses.put(statusKey, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the status key, for example "12/34" from "12" and "34".
     */
    private String concatIds(String id1, String id2) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(id1).append("/").append(id2);
        return stringBuffer.toString();
    }

    /**
     * When the preference is on, the first facing place with no before-visit photo requirement,
     * reminders allowed and no before photo shows one start reminder and the loop stops; both
     * branches reduce to those three conditions.
     */
    private void checkForRemindAtStart() {
        boolean isNeedLateRemind = UserPrefs.getObj().SHOW_PHOTOS_ON_MERCHANDISING_DISPLAY.get();
        if (!isNeedLateRemind) {
            return;
        }
        List<CheckMerchPhotoModel> merchs = DbMerchendising.checkMerchPhoto();
        for (CheckMerchPhotoModel merch : merchs) {
            if (!merch.isBeforeVisitRequired() && !merch.isAfterVisitRequired()) {
                if (merch.isRemindOfPhotoCanBe() && !merch.hasBeforeContent()) {
                    showRemindPhotoAlertAtStart();
                    break;
                }
            } else if (!merch.isBeforeVisitRequired() && merch.isAfterVisitRequired()
                    && merch.isRemindOfPhotoCanBe() && !merch.hasBeforeContent()) {
                showRemindPhotoAlertAtStart();
                break;
            }
        }
    }

    /**
     * When the preference is on, the first facing place with no after-visit photo requirement,
     * reminders allowed and no after photo shows the end reminder and returns true; both branches
     * reduce to those conditions whatever the before-visit requirement is.
     */
    private boolean checkForRemindAtEnd() {
        boolean isNeedLateRemind = UserPrefs.getObj().SHOW_PHOTOS_ON_MERCHANDISING_DISPLAY.get();
        if (!isNeedLateRemind) {
            return false;
        }
        List<CheckMerchPhotoModel> merchs = DbMerchendising.checkMerchPhoto();
        for (CheckMerchPhotoModel merch : merchs) {
            if (merch.isBeforeVisitRequired() && !merch.isAfterVisitRequired()) {
                if (merch.isRemindOfPhotoCanBe() && !merch.hasAfterContent()) {
                    showRemindPhotoAlertAtEnd();
                    return true;
                }
            } else if (!merch.isBeforeVisitRequired() && !merch.isAfterVisitRequired()) {
                if (merch.isRemindOfPhotoCanBe() && !merch.hasAfterContent()) {
                    showRemindPhotoAlertAtEnd();
                    return true;
                }
            }
        }
        return false;
    }

    private void showRemindPhotoAlertAtStart() {
        // Only OK sets mIsStartDialogClosed; a dialog closed another way can appear again the next
        // time the view is created.
        if (!mIsStartDialogClosed) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
            dialog.setTitle(R.string.c_msg_attention);
            dialog.setMessage(R.string.msq_merchandising_warning_make_photo_begin);
            dialog.setPositiveButton(R.string.label_ok, (dialog1, which) -> {
                mIsStartDialogClosed = true;
                dialog1.dismiss();
            });
            mRemindPhotoDialog = dialog.create();
            mRemindPhotoDialogType = REMIND_ALERT_AT_START;
            mRemindPhotoDialog.show();
        }
    }

    /**
     * OK keeps the user on the page to take photos, while Cancel finishes the hosting activity and
     * ends the page without them.
     */
    private void showRemindPhotoAlertAtEnd() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        dialog.setTitle(R.string.c_msg_attention);
        dialog.setMessage(R.string.msq_merchandising_warning_make_photo_end);
        dialog.setPositiveButton(R.string.label_ok, (dialog1, which) -> dialog1.dismiss());
        dialog.setNegativeButton(android.R.string.cancel, (dialog1, which) -> {
            dialog1.dismiss();
            getActivity().finish();
        });
        mRemindPhotoDialog = dialog.create();
        mRemindPhotoDialogType = REMIND_ALERT_AT_END;
        mRemindPhotoDialog.show();
    }

    /**
     * The arguments are stored in fields before the dialog is shown, so onSaveInstanceState can
     * rebuild it; OK opens the photo content screen for the facing place with the given content
     * type, and Cancel only closes the dialog.
     */
    private void showRemindPhotoAlert(String fpTypeId, String fpId, String msId, int contentType, int messageId) {
        mFpTypeId = fpTypeId;
        mFpId = fpId;
        mMsId = msId;
        mContentType = contentType;
        mMessageId = messageId;
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        dialog.setTitle(R.string.c_msg_attention);
        dialog.setMessage(messageId);
        dialog.setPositiveButton(R.string.label_ok, (dialog1, which) -> {
            Intent intent = new Intent(getActivity(), MerchContentActivity.class);
            intent.putExtra("KEY_OLCARD_ID", getBizModel().getVisit().getOlCardId());
            intent.putExtra("FpId", fpId);
            intent.putExtra("ContentType", contentType);
            startActivity(intent);
        });
        dialog.setNegativeButton(android.R.string.cancel, (dialog1, which) -> dialog1.dismiss());
        mRemindPhotoDialog = dialog.create();
        mRemindPhotoDialogType = REMIND_ALERT_TAKE_PHOTO;
        mRemindPhotoDialog.show();
    }

    /**
     * Unlike showRemindPhotoAlert there is no cancel button and no content type extra; OK opens
     * the facing place's photo content screen.
     */
    private void showForcePhotoAlert(String fpTypeId, String fpId, String msId, int messageId) {
        mFpTypeId = fpTypeId;
        mFpId = fpId;
        mMsId = msId;
        mMessageId = messageId;
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        dialog.setTitle(R.string.c_msg_attention);
        dialog.setMessage(messageId);
        dialog.setPositiveButton(R.string.label_ok, (dialogInterface, i) -> {
            Intent intent = new Intent(getActivity(), MerchContentActivity.class);
            intent.putExtra("KEY_OLCARD_ID", getBizModel().getVisit().getOlCardId());
            intent.putExtra("FpId", fpId);
            startActivity(intent);
        });
        mRemindPhotoDialog = dialog.create();
        mRemindPhotoDialogType = REMIND_FORCE_TAKE_PHOTO;
        mRemindPhotoDialog.show();
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    protected int getFormId() {
        return FilterForms.Merchandising_StandartsList.mFormId;
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> superFiltersList = super.getFiltersList();
        // The check-rule filter is added only while the base list holds no filters yet, and only
        // when check rules exist.
        if(!hasFilters()) {
            SparseArray<JSONObject> savedData = getLastFilteringState();
            if(!mCheckRuleFilterList.isEmpty()) {
                Filter checkRuleFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, FILTER_TAG)
                        .setFilterExtraData(getCheckRuleFilter())
                        .setFilterName(R.string.activity_check_rule_filter_name).build();
                // A saved selection is restored into the filter, and mFilterExpression is rebuilt
                // by joining the expressions of the checked rules in set iteration order; for
                // rules 3 and 5 with expressions A and B the result is AB or BA.
                JSONObject jsonObject = savedData.get(FILTER_RULES_ID);
                if(jsonObject != null){
                    checkRuleFilter.setFilterValue(new IntegerHashSetValueModel().parseModel(jsonObject));
                    HashSet<Integer> checkedRules = ((CustomFilter)checkRuleFilter).getIntegerSetValue();
                    String filterExpr = "";
                    if(checkedRules != null)
                        for (Integer filterId : checkedRules) {
                            filterExpr += mCheckRuleFilterList.get(filterId).filterExpression;
                        }
                    mFilterExpression = filterExpr;
                }
                superFiltersList.put(FILTER_RULES_ID, checkRuleFilter);
            }
        }
        return superFiltersList;
    }

    @Override
    public void onFilterSelected(Filter selectedFilter) {
        super.onFilterSelected(selectedFilter);
        //checks rule
        if(selectedFilter.getFilterId() == FILTER_RULES_ID){
            // The same joining as in getFiltersList; a null set of checked rules gives an empty
            // expression, which lifts the rule filter.
            HashSet<Integer> checkRuleIds = ((CustomFilter)selectedFilter).getIntegerSetValue();
            String filterExpr = "";
            if(checkRuleIds != null)
                for (Integer filterId : checkRuleIds){
                    filterExpr += mCheckRuleFilterList.get(filterId).filterExpression;
                }
            mFilterExpression = filterExpr;
        }
        // The list is rebuilt for any selected filter, not only the check-rule one.
        refreshList();
    }

    /**
     * Resets every filter in the list, then clears the expression and rebuilds the list through
     * onFiltersReset.
     */
    private void resetFilters(){
        SparseArray<Filter> filterList = getFiltersList();
        for (int i = 0; i < filterList.size(); i++) {
            filterList.get(filterList.keyAt(i)).resetFilter(false);
        }
        onFiltersReset();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mFilterExpression = "";
        refreshList();
    }

    @Override
    public void onCheckRuleSelected(int checkRuleId, DbActivityCheckRule.CheckRuleModel checkRuleModel) {
        // An invalid rule expression leaves the current filters untouched and shows an error
        // instead.
        boolean valid = filterValidate(checkRuleModel.filterExpression, 1);
        if(valid){
            // Filters are cleared first so that the chosen rule ends up as the only checked value;
            // the list is rebuilt twice, once here and again in onFilterSelected.
            resetFilters();

            //NOW WE CAN REDRAW THE FILTERS, AND THIS WILL ACTIVATE FILTER QUERY
            Filter selectedFilter = getFilter(FILTER_RULES_ID);
            HashSet<Integer> integerSet = new HashSet<>();
            integerSet.add(checkRuleId);
            ((ActivityCheckRuleFilter)selectedFilter.getFilterExtraData()).resetValue(integerSet);
            ((CustomFilter)selectedFilter).setFilterValueFromIntegerSet(integerSet);
            getFiltersList().put(FILTER_RULES_ID, selectedFilter);
            refreshFiltersList();
            // Applying the filter through onFilterSelected turns the single rule id into
            // mFilterExpression and rebuilds the list.
            onFilterSelected(selectedFilter);
        }else {
            showFilterError();
        }
    }

    /**
     * Shows a standard's comment as compact HTML with CSS colours; a missing argument gives an
     * empty message.
     */
    public static class StandardCommentDialog extends DialogFragment {
        public static StandardCommentDialog newInstance(String comment) {
            Bundle args = new Bundle();
            args.putString("comment", comment);
            StandardCommentDialog fragment = new StandardCommentDialog();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String comment = getArguments().getString("comment", "");
            return new AlertDialog.Builder(requireContext(),R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.label_comment_comment)
                    .setMessage(HtmlCompat.fromHtml(comment,
                            HtmlCompat.FROM_HTML_MODE_COMPACT | HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS))
                    .create();
        }
    }

    /**
     * Fixed two-entry spinner adapter whose items are string resource ids: position 0 is facing
     * places and any other position is standards.
     */
    private static class ViewModeAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private int mTextColor;

        public ViewModeAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
            mTextColor = context.getResources().getColor(R.color._color_white);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return (position == 0) ? R.string.label_merchandising_facing_place : R.string.label_merchandising_standard;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner view reuses convertView and gets white text to sit on the
            // toolbar.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(android.R.layout.simple_spinner_item, null);
            }
            TextView tvWaveTitle = (TextView) convertView;
            tvWaveTitle.setText((int) getItem(position));
            tvWaveTitle.setTextColor(mTextColor);
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows are inflated fresh on each call with the default list item text
            // colour.
            TextView tvWaveTitle = (TextView) mLayoutInflater.inflate(android.R.layout.simple_list_item_1, null);
            tvWaveTitle.setText((int) getItem(position));
            return tvWaveTitle;
        }
    }

    /**
     * Supplies the report environment from the current visit and adds merchandising to the
     * activities a report can cover.
     */
    private class ReportsCallback implements ReportEnvironmentCallback {

        @Override
        public void getReportEnvironment(ContentValues contentValues, HashSet<EReportActivity> reportActivities) {
            ReportEnvironmentHelper.fillEnvironment(contentValues, getBizModel().getVisit());
            reportActivities.add(EReportActivity.act_Merchandising);
        }
    }
}
