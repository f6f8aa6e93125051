/*
 * Shows the merchandising screen for one standard on one facing place as tabs in a ViewPager, one
 * StandardPageFragment per enabled target type. The facing place, standard id and required flag
 * come from the host activity's intent extras. onCreate may prefill results from the last visit or
 * from hibernated data. onCreateView builds the pages from the enabled-page list and wires a
 * RequiredEvalPhotoController that calls back into onEnforcementChange. Toolbar sort, search,
 * filter and check-rule events go to the page fragment currently shown, found through the
 * adapter's position array. Back navigation is held while evaluations remain unchecked or a
 * required after-visit photo is missing, and the photo reminder dialog is shown again after
 * recreation via a saved flag.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.CheckMerchPhotoModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.merchendising.db.DbMerchandisingStandards;
import com.solroren.sw.SWE.visit.navigation.merchendising.db.DbMerchendising;
import com.solroren.sw.SWE.visit.navigation.merchendising.enforcement.OnEnforcementChangeListener;
import com.solroren.sw.SWE.visit.navigation.merchendising.enforcement.RequiredEvalPhotoController;
import com.solroren.sw.SWE.visit.navigation.merchendising.enforcement.RequiredStandartParams;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.db.DbMerchFilters;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchResultsData;
import com.solroren.sw.SWE.visit.navigation.merchendising.photo.content.MerchContentActivity;
import com.solroren.sw.SWE.visit.navigation.merchendising.utils.MerchandisingUtils;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.general.report.ReportEnvironmentHelper;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportEnvironmentCallback;
import com.solroren.sw.module.reports.binders.Reports;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.HashSet;
import java.util.List;

public class StandardFragment extends BizFragment implements OnEnforcementChangeListener, ViewPager.OnPageChangeListener
{
    /**
     * Saved-state key recording whether the photo reminder dialog was on screen, so onCreateView
     * can show it again after the fragment is recreated.
     */
    private static final String KEY_DIALOG_SHOWING = "KeyDialogShowing";

    /**
     * These extra keys are read in onCreate from the host activity's intent, not from the
     * fragment's arguments.
     */
    public static final String EXTRA_FACING_PLACE_TYPE = "MerchendisingFragment.FACING_PLACE_TYPE";
    public static final String EXTRA_FACING_PLACE_ID = "MerchendisingFragment.FACING_PLACE_ID";
    public static final String EXTRA_STANDARD_ID = "MerchendisingFragment.STANDARD_ID";
    public static final String EXTRA_STANDARD_IS_REQUIRED = "MerchendisingFragment.STANDARD_IS_REQUIRED";

    private String mFpTypeId;
    private String mFpId;
    /**
     * Read with Bundle.getInt, so a missing extra leaves 0 here.
     */
    private int mStandardId;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private PagesAdapter mPagerAdapter;
    private Menu mOptionsMenu;

    /**
     * Each item's filterIntId is a TargetType id, and the list index equals the pager position; it
     * is assigned only when at least one page is enabled.
     */
    private List<ListItemValueModel> mPageListTypes;
    private RequiredEvalPhotoController mRequiredControllerHolder = new RequiredEvalPhotoController();

    private ReportEnvironmentCallback mReportCallback = new ReportsCallback();
    /**
     * True when onCreate got saved state; it gates re-showing the reminder dialog and suppresses
     * the restored-data toast on recreation.
     */
    private boolean mIsRestored;
    /**
     * Not reassigned in this class, so evaluation enforcement is always checked with
     * TargetType.General.
     */
    private TargetType mMerchType = TargetType.General;
    private boolean mStdIsRequired;
    /**
     * Held so onSaveInstanceState can record its visibility and onDestroy can dismiss it.
     */
    private AlertDialog mRemindPhotoDialog;
    /**
     * Page shown before the latest selection; it starts at 0, the first page, so the first
     * onPageSelected resets that page.
     */
    private int mLastPagePosition = 0;

    /**
     * Creates one StandardPageFragment per enabled page and keeps each instance by position, so
     * the host can forward toolbar events to the visible page.
     */
    public static class PagesAdapter extends FragmentPagerAdapter {

        private Context mContext;
        private List<ListItemValueModel> mData;
        /**
         * One slot per page, sized from the list at construction; a slot stays null until getItem
         * or instantiateItem has run for that position.
         */
        private Fragment[] mFragments;
        private String mFpTypeId;
        private String mFpId;
        private int mStandardId;
        private Bundle mCheckRuleListBundle;

        public PagesAdapter(Context context, FragmentManager userVisibleHint,
                            List<ListItemValueModel> listItemSelectModels,
                            String fpTypeId,
                            String fpId,
                            int standardId,
                            Bundle checkRuleListBundle) {
            super(userVisibleHint);
            mContext = context;
            mData = listItemSelectModels;
            mFpTypeId = fpTypeId;
            mFpId = fpId;
            mStandardId = standardId;
            mFragments = new Fragment[listItemSelectModels.size()];
            mCheckRuleListBundle = checkRuleListBundle;
        }

        @Override
        public Fragment getItem(int position) {
            if (mData == null || mData.isEmpty()) {
                return null;
            }
            // FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment
            // for this position yet.
            StandardPageFragment fragment = StandardPageFragment.newInstance(
                    mData.get(position).filterIntId,
                    mFpTypeId,
                    mFpId,
                    mStandardId,
                    mCheckRuleListBundle
            );
            mFragments[position] = fragment;

            return fragment;
        }

        /**
         * Can return null for a page that has not been instantiated yet.
         */
        public Fragment getItemByPosition(int position) {
            return mFragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup group, int position) {
            // After recreation, FragmentPagerAdapter hands back the fragment restored by the
            // FragmentManager without calling getItem. Storing it here keeps mFragments filled for
            // restored pages too.
            Fragment fragment = (StandardPageFragment) super.instantiateItem(group, position);
            mFragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Unknown target type ids fall through to the general label, the same as General
            // itself.
            int id = mData.get(position).filterIntId;
            String title;
            TargetType type = TargetType.fromId(id);
            switch (type) {
                case Pos:
                    title = mContext.getString(R.string.label_merchandising_equipment);
                    break;
                case Products:
                    title = mContext.getString(R.string.label_merchandising_product);
                    break;
                case General:
                    title = mContext.getString(R.string.label_merchandising_general);
                    break;
                default:
                    title = mContext.getString(R.string.label_merchandising_general);
                    break;
            }

            // Hits the database on every call, so tab text only changes when a title is requested
            // again, as in updateRemainEvalCount.
            int count = DbMerchandisingStandards.getRemainEvaluationsCount(id, mFpId, mStandardId);

            // For a label "X" and 3 remaining evaluations the title becomes "X (3)"; with 0 the
            // bare label is shown.
            if (count == 0) {
                return title;
            }
            return String.format("%s (%s)", title, count);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation drawer and shows a back arrow instead.
        mUseNavigationDrawer = false;
        mShowNavigationBack = true;

        // Captured here because savedInstanceState is needed later in onCreateView and onResume to
        // tell first creation from recreation.
        mIsRestored = savedInstanceState != null;

        // Data comes from the activity's intent extras; if there are none, the ids stay null and 0
        // and the flag stays false.
        Bundle arguments = getActivity().getIntent().getExtras();
        if (arguments != null) {
            mFpTypeId = arguments.getString(EXTRA_FACING_PLACE_TYPE);
            mFpId = arguments.getString(EXTRA_FACING_PLACE_ID);
            mStandardId = arguments.getInt(EXTRA_STANDARD_ID);
            mStdIsRequired = arguments.getBoolean(EXTRA_STANDARD_IS_REQUIRED);
        }

        // Prefill from the last visit needs the user preference and a visit mode other than 2; the
        // toast appears only when the fill call returns true.
        boolean fillMerchWithDataFromLastVisit = UserPrefs.getObj().FILL_MERCHANDISING_WITH_DATA_FROM_LAST_VISIT.get()
                && getVisitMode() != 2;
        if (fillMerchWithDataFromLastVisit && DbMerchendising.fillMerchWithDataFromLastVisit(getOutletId(), mFpId, mStandardId)) {
            Toast.makeText(getActivity(), R.string.msg_fill_data_from_last_visit, Toast.LENGTH_LONG).show();
        }

        // In visit mode 1 hibernated merchandising data is loaded as well.
        if (getVisitMode() == 1) {
            DbMerchendising.fillMerchWithDataFromHibernation();
        }

        Logger.log(Event.MerchendisingPager, Activity.Create);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Logger.log(Event.MerchendisingPager, Activity.Open);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // onSaveInstanceState has already recorded the dialog's visibility by this point.
        // Dismissing it here keeps the dialog from outliving its activity window.
        if (mRemindPhotoDialog != null) {
            mRemindPhotoDialog.dismiss();
            mRemindPhotoDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_DIALOG_SHOWING, mRemindPhotoDialog != null && mRemindPhotoDialog.isShowing());
    }

    @Override
    public void onCheckRuleSelected(int checkId, DbActivityCheckRule.CheckRuleModel checkRuleModel) {
        // Maps the rule's form filter to a tab, switches to it if needed, and then lets that page
        // apply the rule.
        final int formFilterId = checkRuleModel.formFilter;
        int position = getPagePositionByFormFilterId(formFilterId);

        // setCurrentItem comes first so the target page is created and stored in mFragments before
        // it is looked up.
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
        }
        ((StandardPageFragment) mPagerAdapter.getItemByPosition(position)).onCheckRuleSelected(checkId, checkRuleModel);
        refreshFiltersList();
    }

    /**
     * For example, a Merchandising_Equipment form id maps to TargetType.Pos, and the index of the
     * Pos page is returned. If no page has that type, the first page (0) is used.
     */
    private int getPagePositionByFormFilterId(int formFilterId) {
        int mTargetTypeId = getTargetTypeIdFromFormFilterId(formFilterId);
        for (int i = 0; i < mPageListTypes.size(); i++) {
            int id = mPageListTypes.get(i).filterIntId;
            if (id == mTargetTypeId) {
                return i;
            }
        }
        return 0;
    }

    private int getTargetTypeIdFromFormFilterId(int formFilterId) {
        // Any form id other than the production and equipment filters maps to General.
        int res = TargetType.General.getId();
        if (formFilterId == FilterForms.Merchandising_Production.mFormId) {
            res = TargetType.Products.getId();
        } else if (formFilterId == FilterForms.Merchandising_Equipment.mFormId) {
            res = TargetType.Pos.getId();
        }
        return res;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        Logger.log(Event.MerchendisingPage, Activity.Open);

        // Resets the selection state of the page being left, found via mLastPagePosition, before
        // that field moves to the new position.
        StandardPageFragment standardFragment = ((StandardPageFragment) mPagerAdapter.getItemByPosition(mLastPagePosition));
        if (standardFragment != null) {
            standardFragment.resetLastSelectedValues();
        }

        mLastPagePosition = position;

        // Hides the soft keyboard left open by an input on the previous page.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout baseLayout, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(
                FieldsNameCustomizer.getCustomFieldNameById(R.string.label_merchandising_title,
                SalesWorksApplication.getContext(),
                FieldsNameMapping.getResourceIdsMap())
        );
        // Inflated without a parent and then added to baseLayout by hand.
        View rootView = inflater.inflate(R.layout.frg_merchendising_standard, null);

        mViewPager = (ViewPager) rootView.findViewById(R.id.merchandising_standard_pager);
        mTabLayout = (TabLayout) rootView.findViewById(R.id.merchandising_standard_tabs);

        baseLayout.addView(rootView);

        // The controller must be initialised for this standard, facing place and outlet before
        // evaluations are checked on back press.
        mRequiredControllerHolder.init(String.valueOf(mStandardId), mFpId, getOutletId());
        mRequiredControllerHolder.setOnEnforcementChangeListener(this);

        List<ListItemValueModel> pages = DbMerchFilters.getEnabledPages(mFpId, mStandardId).getItems();
        // With no enabled pages, no adapter is set and mPagerAdapter stays null. The delegating
        // methods below check for that null before forwarding.
        if (pages.size() > 0) {
            mPageListTypes = pages;
            mPagerAdapter = new StandardFragment.PagesAdapter(getActivity(), getChildFragmentManager(), mPageListTypes, mFpTypeId, mFpId, mStandardId, mCheckRuleListBundle);
            mViewPager.setAdapter(mPagerAdapter);
            mTabLayout.setupWithViewPager(mViewPager);
        }
        // Registered even without an adapter, so page changes are logged whenever an adapter is
        // present.
        mViewPager.addOnPageChangeListener(this);

        // Re-shows the photo reminder if it was visible when state was saved; mIsRestored
        // guarantees savedInstanceState is not null here.
        if (mIsRestored && savedInstanceState.getBoolean(KEY_DIALOG_SHOWING)) {
            showForcePhotoAlert();
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.merch_standard_overflow_toobar_menu, menu);
        // Stored before changeMenuItemState, which reads mOptionsMenu.
        mOptionsMenu = menu;
        changeMenuItemState();
        super.onCreateToolbarMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The report callback is registered only while the fragment is resumed and is removed
        // again in onPause.
        Reports.registerCallback(mReportCallback);

        // The restored-data toast appears only on first creation, not after recreation.
        if (!mIsRestored && MerchResultsData.hasHiberData()) {
            Toast.makeText(getActivity(), R.string.msg_merchandising_data_restored, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Reports.unregisterCallback(mReportCallback);
    }

    @Override
    protected int getFormId() { return -1; }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.merch_menu_action_bar_content:
                // Opens content linked to both the facing place and the standard, passing two
                // EntityArg entries in one array extra.
                Intent intent = new Intent(getActivity(), ContentActivity.class);
                EntityArg entityArg = new EntityArg(0, mFpId, ContentTypes.FacingPlaces.getValue(), ContentTypes.GeneralFacingPlaces.getValue());
                EntityArg entityArgSt = new EntityArg(0, String.valueOf(mStandardId), ContentTypes.MerchStandards.getValue());

                // Both entries get the same search mode and the same entity types to check
                // against.
                entityArg.setSearchMode(1);
                entityArg.setEntityForCheck(ContentTypes.MerchStandards.getValue(),ContentTypes.FacingPlaces.getValue(),ContentTypes.GeneralFacingPlaces.getValue());
                entityArgSt.setSearchMode(1);
                entityArgSt.setEntityForCheck(ContentTypes.MerchStandards.getValue(), ContentTypes.FacingPlaces.getValue(),ContentTypes.GeneralFacingPlaces.getValue());
                intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET",new EntityArg[] {entityArg, entityArgSt});
                startActivity(intent);
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);
        if (mPagerAdapter != null) {
            ((ToolbarFragment) mPagerAdapter.getItemByPosition(mViewPager.getCurrentItem())).onSortChanged(sortModel);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_merchandising_title;
    }

    @Override
    protected int getSelectedSortId() {
        // Without pages, the base class values are used; otherwise the visible page's own sort and
        // search state is reported.
        if (mPagerAdapter == null) {
            return super.getSelectedSortId();
        }
        return ((StandardPageFragment) mPagerAdapter.getItemByPosition(mViewPager.getCurrentItem())).getSelectedSortId();
    }

    @Override
    protected String getLastSearchQuery() {
        if (mPagerAdapter == null) {
            return super.getLastSearchQuery();
        }
        return ((StandardPageFragment) mPagerAdapter.getItemByPosition(mViewPager.getCurrentItem())).getLastSearchQuery();
    }

    @Override
    public void onSearchChanged(String newValue) {
        super.onSearchChanged(newValue);
        if (mPagerAdapter != null) {
            ((ToolbarFragment) mPagerAdapter.getItemByPosition(mViewPager.getCurrentItem())).onSearchChanged(newValue);
        }
    }

    @Override
    public void setCustomFilterState(boolean active) {
        super.setCustomFilterState(active);
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        if (mPagerAdapter != null) {
            ((ToolbarFragment) mPagerAdapter.getItemByPosition(mViewPager.getCurrentItem())).onFilterSelected(filter);
        }
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        if (mPagerAdapter != null) {
            ((ToolbarFragment) mPagerAdapter.getItemByPosition(mViewPager.getCurrentItem())).onFiltersReset();
        }
    }

    private void changeMenuItemState() {
        // In SalesWorks mode the content action is removed entirely; in other modes
        // MerchandisingUtils sets its state for this facing place and standard.
        if (Preferences.getObj().getMMMode() != MobileModuleMode.SalesWorks) {
            MerchandisingUtils.changeMenuItemState(mOptionsMenu, R.id.merch_menu_action_bar_content, mFpId, String.valueOf(mStandardId));
        } else {
            mOptionsMenu.removeItem(R.id.merch_menu_action_bar_content);
        }
    }

    @Override
    public boolean onBackPress() {
        // Evaluations are checked before photos, so at most one blocking dialog appears per back
        // press. The base back handling runs only when both checks pass.
        if (!checkForEvaluations()) {
            return false;
        } else if (checkForPhotoEnforce()) {
            return false;
        } else {
            // The back event is logged only when isCheckRuleFinish is true, but navigation
            // continues either way.
            if (isCheckRuleFinish()) {
                Logger.log(Event.MerchendisingPager, Activity.Back);
            }
            return super.onBackPress();
        }
    }

    private boolean checkForEvaluations() {
        // Returns true when no evaluations are left unchecked. A warning dialog appears only if
        // the enforcement supplies a positive message id.
        RequiredStandartParams checkResult = mRequiredControllerHolder.checkEvaluationEnforcement(mFpTypeId, mFpId, mMerchType, mStandardId);
        boolean hasNotCheckedEvaluations = checkResult.enforcement.hasNotCheckEvaluations;
        if (hasNotCheckedEvaluations && checkResult.enforcement.getMoveMessageId() > 0) {
            new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.label_login_error_attention)
                    .setMessage(checkResult.enforcement.getMoveMessageId())
                    .setPositiveButton(R.string.label_ok, null)
                    .create()
                    .show();
        }
        // RESULT_OK is set whenever the check reports changes, even when leaving is blocked.
        if (checkResult.wasChanged) {
            getActivity().setResult(android.app.Activity.RESULT_OK);
        }
        return !hasNotCheckedEvaluations;
    }

    private boolean checkForPhotoEnforce() {
        // Blocks only for a required standard when the photo preference is on, the facing place
        // needs an after-visit photo, and none exists yet.
        if (mStdIsRequired) {
            boolean showPhotosForce = UserPrefs.getObj().SHOW_PHOTOS_ON_MERCHANDISING_DISPLAY.get();
            if (showPhotosForce) {
                CheckMerchPhotoModel checkPhotoModel = DbMerchendising.checkMerchPhoto(mFpId);
                if (checkPhotoModel.isAfterVisitRequired() && !checkPhotoModel.hasAfterContent()) {
                    showForcePhotoAlert();
                    return true;
                }
            }
        }
        return false;
    }

    private void showForcePhotoAlert() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        adb.setTitle(R.string.label_login_error_attention);
        adb.setMessage(R.string.msq_merchandising_warning_force_make_photo_after_visit);
        // OK opens MerchContentActivity for this visit's outlet card and facing place with content
        // type 1, so the missing photo can be added.
        adb.setPositiveButton(R.string.label_ok, (dialog, which) -> {
            Intent intent = new Intent(getActivity(), MerchContentActivity.class);
            intent.putExtra("KEY_OLCARD_ID", getBizModel().getVisit().getOlCardId());
            intent.putExtra("FpId", mFpId);
            intent.putExtra("ContentType", 1);
            startActivity(intent);
        });
        // Kept in mRemindPhotoDialog so its visibility can be saved and it can be dismissed in
        // onDestroy.
        mRemindPhotoDialog = adb.create();
        mRemindPhotoDialog.show();
    }

    @Override
    public void onEnforcementChange(Object sender)
    {
        // Refreshes the facing place's enforcement, then recounts remaining evaluations for the
        // visible tab.
        mRequiredControllerHolder.getFPEnforcement(mFpTypeId, mFpId);
        updateRemainEvalCount();
    }

    private void updateRemainEvalCount()
    {
        if (mPagerAdapter == null) {
            return;
        }
        // Only the current tab's text is refreshed; other tabs keep their previous counts until
        // their titles are requested again.
        int current = mViewPager.getCurrentItem();
        CharSequence newTitle = mPagerAdapter.getPageTitle(current);
        TabLayout.Tab oldTab = mTabLayout.getTabAt(current);
        if (oldTab != null) {
            oldTab.setText(newTitle);
        }
    }

    private class ReportsCallback implements ReportEnvironmentCallback
    {

        @Override
        public void getReportEnvironment(ContentValues contentValues, HashSet<EReportActivity> reportActivities)
        {
            // Adds the visit's environment values and marks merchandising as a report activity
            // whenever reports query this callback.
            ReportEnvironmentHelper.fillEnvironment(contentValues, getBizModel().getVisit());
            reportActivities.add(EReportActivity.act_Merchandising);
        }
    }

}
