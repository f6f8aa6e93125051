/*
 * Shows one promo's details for a given outlet. onCreate takes the promo id, status flag and
 * outlet id from the arguments or saved state. onCreateView inflates the layout, and initData
 * loads a PromoDetailsModel from DbPromoDictionary and fills the products, supports, outlets,
 * status spinner and questionnaire button. onStart sets the content button, registering a
 * broadcast receiver while the promo's content is not yet usable; onStop unregisters it. Clicks
 * open the content screen, the description screen or PromoDetailsShowAllActivity, and reInit
 * rebuilds the views for a newly selected promo.
 */
package com.solroren.sw.general.promo.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.promo.PromoStatusAdapter;
import com.solroren.sw.SWE.visit.navigation.promo.PromoStatusHelper;
import com.solroren.sw.SWE.visit.navigation.questionnaire.QuestionnaireFragment;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.general.promo.PromoDescriptionActivity;
import com.solroren.sw.general.promo.db.DbPromoDictionary;
import com.solroren.sw.general.promo.holder.PromoDetailsViewHolder;
import com.solroren.sw.general.promo.model.PromoDetailsModel;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Dictionary fragment showing Promo Dictionary details.
 */


public class PromoDetailsFragment extends ToolbarFragment implements View.OnClickListener, PromoDetailsActivity.OnPromoSelectionListener {

    /**
     * Bundle key for the promo id; the same key is also the intent extra key for the show-all and
     * questionnaire intents.
     */
    public static final String TAG_PROMO_ID = "TAG_PROMO_ID";
    /**
     * Bundle key for whether the status spinner may be shown; a missing value reads as false.
     */
    public static final String TAG_SHOW_PROMO_STATUS = "TAG_SHOW_PROMO_STATUS";
    /**
     * Broadcast action sent after the user picks an agreement status, limited to this app's
     * package.
     */
    public static final String CHANGE_PROMO_STATUS = "CHANGE_PROMO_STATUS";
    public static final String TAG_OUTLET_ID = "TAG_OUTLET_ID";


    /**
     * May be null; most database calls wrap it in String.valueOf, which turns null into the text
     * "null".
     */
    private String mPromoId;

    /**
     * Looked up in initData, together with mContentProgress; both stay null when the promo id is
     * empty, so onStart checks them before hiding them.
     */
    private View mContentButton;

    private View mContentProgress;

    private PromoDetailsViewHolder mViewHolder;

    private PromoDetailsModel mPromoDetailsModel;
    private long mOutletId;

    private View mDashboardButton;

    /**
     * Model dates are stored as Julian day numbers and are shown as two-digit day, two-digit month
     * and four-digit year, separated by dots.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    private boolean mShowPromoStatus;

    /**
     * Set in onStart from the database, and switched to true by the receiver once the content
     * becomes usable.
     */
    private Boolean isReadyToUseContent;


    /**
     * Listens for content-file change broadcasts while the content is not ready. It holds the
     * fragment only weakly, so a registered receiver does not keep the fragment reachable, and it
     * does nothing once the fragment is gone.
     */
    private static class ContentBroadCastReceiver extends BroadcastReceiver {
        WeakReference<PromoDetailsFragment> ref;
        IntentFilter filter;

        ContentBroadCastReceiver(PromoDetailsFragment f) {
            filter = new IntentFilter();
            filter.addAction("com.solroren.sw.SWE.service.FileContentManagerService.ACTION_BROADCAST_CHANGE_CONTENT_FILE");
            ref = new WeakReference<>(f);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            PromoDetailsFragment fragment = ref.get();
            if (fragment != null) {
                // Re-reads readiness on each broadcast; a false result never resets a flag that is
                // already true.
                boolean contentIsReady = DbPromoDictionary.isContentReadyToUse(String.valueOf(fragment.mPromoId));
                if (contentIsReady) {
                    fragment.isReadyToUseContent = true;
                }
                // Refreshes the button and progress state from the updated flag.
                if (!TextUtils.isEmpty(String.valueOf(fragment.mPromoId))) {
                    fragment.initContentButtons();
                }
            }
        }
    }

    /**
     * Request code for the content screen opened by openContentDetails.
     */
    private static final int ACTIVITY_CODE_CONTENT = 2;

    private ContentBroadCastReceiver mContentReceiver;
    /**
     * Read once per instance, so a change to the setting only affects fragments created later.
     */
    private boolean mIsTimingEnabled = TimingsController.isVisitTimingEnabled();

    /**
     * Get new instance
     *
     * @param promoId      unique id of promo
     * @param outletId unique id of outlet
     * @return new instance
     */

    public static PromoDetailsFragment getInstance(String promoId, long outletId) {
        // This overload always enables the status spinner.
        return getInstance(promoId, true, outletId);
    }

    public static PromoDetailsFragment getInstance(String promoId, boolean showPromoStatus, long outletId) {
        PromoDetailsFragment detailsFragment = new PromoDetailsFragment();

        Bundle args = new Bundle();
        args.putString(TAG_PROMO_ID, promoId);

        args.putBoolean(TAG_SHOW_PROMO_STATUS, showPromoStatus);

        args.putLong(TAG_OUTLET_ID, outletId);
        detailsFragment.setArguments(args);
        return detailsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments give the initial values.
        if (args != null && !args.isEmpty()) {
            mPromoId = args.getString(TAG_PROMO_ID);

            mShowPromoStatus = args.getBoolean(TAG_SHOW_PROMO_STATUS, false);

            mOutletId = args.getLong(TAG_OUTLET_ID);
        }

        // Saved state, when present, overrides the arguments, so a promo chosen later through
        // reInit survives recreation.
        if (savedInstanceState != null) {
            mPromoId = savedInstanceState.getString(TAG_PROMO_ID);

            mShowPromoStatus = savedInstanceState.getBoolean(TAG_SHOW_PROMO_STATUS, false);

            mOutletId = savedInstanceState.getLong(TAG_OUTLET_ID);
        } else if (mIsTimingEnabled && mPromoId != null){
            String unfinishedVisitId = TimingsController.getUnfinishedVisitId();
            if (!TimingsController.checkOnUnfinishedQuestionSingleActivity(unfinishedVisitId,TimingsActivities.PROMO.getActivityCode(),mPromoId)){
                TimingsController.createSingleActivity(unfinishedVisitId, TimingsActivities.PROMO.getActivityCode(), mPromoId);
            }

        }

        mUseNavigationDrawer = true;

        // Inside PromoDetailsActivity or BizActivity the toolbar shows back navigation and hides
        // the common menu; in any other host it does the reverse.
        if (getActivity() instanceof PromoDetailsActivity || getActivity() instanceof BizActivity) {
            mToolbarUseMode = 2;
            mShowNavigationBack = true;
            mShowCommonMenuToolbar = false;
        } else {
            mToolbarUseMode = 0;
            mShowNavigationBack = false;
            mShowCommonMenuToolbar = true;
        }

    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_promo_details, container, false);
        // The layout goes into the base class's scroll container, and initData searches its views
        // from that container's root view.
        mScrollContainer.addView(content);
        initData();
        if (getActivity() instanceof PromoDetailsActivity) {
            // mPromoDetailsModel has just been loaded by initData, so the title can be read from
            // it here.
            getToolbarActivity().setTitle(mPromoDetailsModel.mPromoName);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a promo id the content views are left untouched.
        if (null != mPromoId) {
            if (DbPromoDictionary.hasContent(mPromoId)) {
                isReadyToUseContent = DbPromoDictionary.isContentReadyToUse(String.valueOf(mPromoId));
                // Content exists but is not usable yet. A receiver is registered, and each
                // matching broadcast refreshes the buttons.
                if (!isReadyToUseContent) {
                    mContentReceiver = new ContentBroadCastReceiver(this);
                    if (null != getActivity()) {
                        // From Android 13 a receiver registered at runtime must say whether it is
                        // exported. This one is not, so it gets only this app's broadcasts.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            getActivity().registerReceiver(mContentReceiver, mContentReceiver.filter, Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            getActivity().registerReceiver(mContentReceiver, mContentReceiver.filter);
                        }
                    }
                } else {
                    // Content is already usable, so the button is shown without progress.
                    initContentButtons();
                }
            } else {
                // The promo has no content, so both views are hidden. The guard is needed because
                // they stay null when initData found no promo id.
                if (mContentProgress != null && mContentButton != null) {
                    mContentProgress.setVisibility(View.GONE);
                    mContentButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering and clearing the field lets the next onStart register a fresh receiver and
        // prevents a second unregister.
        if (mContentReceiver != null) {
            requireActivity().unregisterReceiver(mContentReceiver);
            mContentReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a landscape tablet, the standalone details activity closes itself when it resumes.
        if (isLandscape() && isTablet() && getActivity() instanceof PromoDetailsActivity) {
            getActivity().finish();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the timing record opened in onCreate. This runs on every pause, so the stored end
        // time follows the latest pause.
        if (mIsTimingEnabled && mPromoId != null) {
            TimingsController.setEndDateTimeForSingleActivity(TimingsController.getUnfinishedVisitId(), TimingsActivities.PROMO.getActivityCode(), mPromoId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current id, including one changed by reInit, for onCreate to restore.
        outState.putString(TAG_PROMO_ID, mPromoId);

        outState.putBoolean(TAG_SHOW_PROMO_STATUS, mShowPromoStatus);

        outState.putLong(TAG_OUTLET_ID, mOutletId);


        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.promo_dictionary_details_title;
    }

    private void initData() {
        // Must run first, because everything below reads mPromoDetailsModel.
        initCollection();
        View root = mScrollContainer.getRootView();
        if (root != null) {
            // With an empty id only the empty view is shown, and no view holder or buttons are
            // created.
            if (TextUtils.isEmpty(mPromoId)) {
                root.findViewById(R.id.frg_promo_detail_empty_view).setVisibility(View.VISIBLE);
            } else {
                root.findViewById(R.id.frg_promo_detail_empty_view).setVisibility(View.GONE);
                mViewHolder = new PromoDetailsViewHolder(root);
                mViewHolder.promoName.setText(mPromoDetailsModel.mPromoName);
                mViewHolder.dateFrom.setText(mDateFormat.format(JulianDay.julianDayToDate(mPromoDetailsModel.mDateFrom)));
                mViewHolder.dateTo.setText(mDateFormat.format(JulianDay.julianDayToDate(mPromoDetailsModel.mDateTo)));
                mViewHolder.mechanicName.setText(mPromoDetailsModel.getMechanicName());
                // The first comment field gets the description only when a preference flag is on.
                // The standalone field always gets it, but its container is visible only under a
                // second flag.
                mViewHolder.activityCommentExpandable.setText(Preferences.getObj().B_USE_INBEV_PROMO.get() ? mPromoDetailsModel.getPromoDescription() : null);
                mViewHolder.standaloneCommentContainer.setVisibility(
                        Preferences.getObj().B_DISPLAY_STANDALONE_PROMO_COMMENT.get() ? View.VISIBLE : View.GONE);
                mViewHolder.standaloneCommentExpandable.setText(mPromoDetailsModel.getPromoDescription());
                mViewHolder.mechanicCommentExpandable.setText(mPromoDetailsModel.getMechanicComment());
                initProductsView(mPromoDetailsModel.getPromoItemsList());
                initSupportsView();
                initPromoStatusView();
                initQuestionnaireButton();
                mViewHolder.mOutletsContainer.setVisibility(View.VISIBLE);
                initOutletsView();
                mContentButton = root.findViewById(R.id.promo_content_button);
                mContentProgress = root.findViewById(R.id.promo_content_progress);
                mContentButton.setOnClickListener(this);
                mDashboardButton = root.findViewById(R.id.promo_detail_dashboard);
                mDashboardButton.setOnClickListener(this);
                // The dashboard button is shown only when the detail description has at least one
                // element.
                mDashboardButton.setVisibility(mPromoDetailsModel.mDetailDescription == null ||
                        mPromoDetailsModel.mDetailDescription.length == 0 ? View.GONE : View.VISIBLE);
            }
        }
        // Runs in both branches, including the empty-id case.
        initToolbarVisibility();
    }

    /**
     * label may be null, because the outlets section has no label to hide.
     */
    private void hidePromoView(TextView label, TextView item1, TextView item2, TextView item3, TextView button) {
        if (label != null) {
            label.setVisibility(View.GONE);
        }
        item1.setVisibility(View.GONE);
        item2.setVisibility(View.GONE);
        item3.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
    }

    private void initToolbarVisibility() {
        // The toolbar is hidden only in landscape and only when the host is not
        // PromoDetailsActivity.
        boolean hide = !(getActivity() instanceof PromoDetailsActivity) && isLandscape();
        mFragmentToolbar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    private void initCollection() {
        // With a null id the lookup receives the text "null".
        mPromoDetailsModel = DbPromoDictionary.getPromoDetails(String.valueOf(mPromoId), mOutletId);
    }

    private void initContentButtons() {
        // A visible progress indicator next to the button means the content exists but is not
        // ready yet.
        if (DbPromoDictionary.hasContent(String.valueOf(mPromoId))) {
            if (isReadyToUseContent) {
                mContentProgress.setVisibility(View.GONE);
            } else {
                mContentProgress.setVisibility(View.VISIBLE);
            }
            mContentButton.setVisibility(View.VISIBLE);
        } else {
            mContentProgress.setVisibility(View.GONE);
            mContentButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The show-all buttons only get this listener from showAllViews, when their list has more
        // than three entries.
        switch (v.getId()) {
            case R.id.promo_content_button: {
                openContentDetails();
            }
            break;
            case R.id.promo_detail_dashboard: {
                PromoDescriptionActivity.startPromoDetailActivity(getContext(), mPromoDetailsModel.mPromoName, mPromoDetailsModel.mDetailDescription);
                break;
            }
            case R.id.promo_detail_outlets_show_all: {
                showAllOutlets();
                break;
            }
            case R.id.promo_detail_supports_show_all: {
                showAllSupports();
                break;
            }
            case R.id.promo_detail_products_show_all: {
                showAllProducts();
                break;
            }
        }
    }

    private void openContentDetails() {
        Intent intent = new Intent(getActivity(), ContentActivity.class);

        EntityArg[] promos = new EntityArg[1];
        // A single entity for this promo, restricted to the promo content type. It is made
        // read-only only when its entity target is 1.
        promos[0] = new EntityArg(0, String.valueOf(mPromoId),
                new Integer[]{ContentTypes.PromoContent.getValue()});

        if (promos[0].getEntityTarget() == 1) {
            promos[0].setReadOnly(true);
        }

        // The extra keys are literal strings and must match the ones ContentActivity reads. Empty
        // tabs are requested to be shown.
        intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET", promos);
        intent.putExtra("ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS", true);
        startActivityForResult(intent, ACTIVITY_CODE_CONTENT);
    }

    /**
     * Start activity {@link PromoDetailsShowAllActivity} with products list
     */
    private void showAllProducts() {
        // Uses only the first group, as initProductsView does; nothing starts when that list is
        // empty.
        ArrayList<String> items = mPromoDetailsModel.getPromoItemsList().valueAt(0);
        if (items.size() > 0) {
            Intent intent = new Intent(getActivity(), PromoDetailsShowAllActivity.class);
            // PromoDetailsShowAllActivity reads its own TAG_PROMO_ID, which has the same string
            // value.
            intent.putExtra(TAG_PROMO_ID, mPromoId);
            intent.putExtra(PromoDetailsShowAllActivity.TAG_ADAPTER_TYPE, PromoDetailsShowAllActivity.TAG_PROMO_PRODUCTS_LIST);
            startActivity(intent);
        }
    }

    /**
     * Start activity {@link PromoDetailsShowAllActivity} with supports list
     */
    private void showAllSupports() {
        Intent intent = new Intent(getActivity(), PromoDetailsShowAllActivity.class);
        intent.putExtra(TAG_PROMO_ID, mPromoId);
        intent.putExtra(PromoDetailsShowAllActivity.TAG_ADAPTER_TYPE, PromoDetailsShowAllActivity.TAG_PROMO_SUPPORTS_LIST);
        startActivity(intent);
    }

    /**
     * Start activity {@link PromoDetailsShowAllActivity} with outlets list
     */
    private void showAllOutlets() {
        Intent intent = new Intent(getActivity(), PromoDetailsShowAllActivity.class);
        intent.putExtra(TAG_PROMO_ID, mPromoId);
        intent.putExtra(PromoDetailsShowAllActivity.TAG_ADAPTER_TYPE, PromoDetailsShowAllActivity.TAG_PROMO_OUTLETS_LIST);
        startActivity(intent);
    }

    /**
     * Init Products View
     *
     * @param productLists product lists keyed by label string resource id
     */
    private void initProductsView(SparseArray<ArrayList<String>> productLists) {
        // Only the first group is shown. Example: with one group keyed by a label string id, the
        // label text comes from that resource and the rows from its list; any later groups are
        // ignored.
        if (mPromoDetailsModel.getPromoItemsList() == null || mPromoDetailsModel.getPromoItemsList().size() == 0) {
            hidePromoView(mViewHolder.labelProductsArticles, mViewHolder.product1, mViewHolder.product2, mViewHolder.product3, mViewHolder.showAllProducts);
        } else {
            initView(mViewHolder.product1, mViewHolder.product2, mViewHolder.product3, mViewHolder.showAllProducts, productLists.valueAt(0));
            mViewHolder.labelProductsArticles.setVisibility(View.VISIBLE);
            mViewHolder.labelProductsArticles.setText(getResources().getString(productLists.keyAt(0)));
        }
    }

    /**
     * Init Supports View
     */
    private void initSupportsView() {
        ArrayList<String> supportList = mPromoDetailsModel.getSupportsListNames();
        // A null or empty list hides the supports label, rows and button.
        if (supportList == null || mPromoDetailsModel.getSupportsListNames().size() <= 0) {
            hidePromoView(mViewHolder.labelSupports, mViewHolder.support1, mViewHolder.support2, mViewHolder.support3, mViewHolder.showAllSupports);
        } else {
            initView(mViewHolder.support1, mViewHolder.support2, mViewHolder.support3, mViewHolder.showAllSupports, supportList);
            mViewHolder.labelSupports.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Init Promo Status View
     */
    private void initPromoStatusView() {
        PromoStatusHelper helper = PromoStatusHelper.get();
        if (hasPromoStatusContainer()) {
            mViewHolder.promoStatusContainer.setVisibility(View.VISIBLE);
            // The value passed on is true exactly when the stored status is NONE;
            // PromoStatusHelper picks the status list from it.
            boolean isNotEmptyStatus = mPromoDetailsModel.mAgreementStatus == PromoStatusHelper.PromoStatus.NONE.getId();
            PromoStatusAdapter adapter = new PromoStatusAdapter(getContext(), helper.getStatusesList(isNotEmptyStatus));
            mViewHolder.promoStatusSpinner.setAdapter(adapter);
            // Preselects the row whose id matches the stored status.
            mViewHolder.promoStatusSpinner.setSelection(adapter.getItemPositionByID(mPromoDetailsModel.mAgreementStatus));
            //agreed status can't be changed
            mViewHolder.promoStatusSpinner.setEnabled(mPromoDetailsModel.mAgreementStatus != PromoStatusHelper.PromoStatus.AGREE.getId());
            mViewHolder.promoStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Saves the chosen id with the promo id and start date, then notifies
                    // listeners through a broadcast limited to this app's package. The context
                    // check skips the broadcast once the fragment is detached.
                    DbPromoDictionary.savePromoAgreementStatus(mPromoDetailsModel.getPromoId(), adapter.getItemId(position), mPromoDetailsModel.mDateFrom);
                    Context context = getContext();
                    if (context != null) {
                        Intent intent = new Intent(CHANGE_PROMO_STATUS);
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            mViewHolder.promoStatusContainer.setVisibility(View.GONE);
        }
    }

    private boolean hasPromoStatusContainer() {
        // All four conditions must hold: an id exists, the caller allowed the status, the helper
        // enables statuses, and the promo is not an assortment promo.
        return mPromoId != null && mShowPromoStatus && PromoStatusHelper.get().usePromoStatus()
                && !mPromoDetailsModel.mAssortmentPromo;
    }

    private void initQuestionnaireButton() {
        boolean questionnaireIsAvailable = false;
        // Zero means no card. If no row matches, outletCardId stays 0 and the button is hidden.
        long outletId = 0;
        long outletCardId = 0;
        int userId = 0;

        // outlet card currently being edited, if any
        try (Cursor cursor = MainDbProvider.query(
                "SELECT OL_Id, OLCard_Id, Cust_Id FROM tblOutletCardH WHERE Edit=1 AND QuickOrder=0"
        )) {
            // Only the first matching row is used. The Cust_Id column is read into userId.
            if (cursor.moveToFirst()) {
                outletId = cursor.getLong(0);
                outletCardId = cursor.getLong(1);
                userId = cursor.getInt(2);
            }
        }

        if (outletCardId > 0) {
            // The questionnaire is available when the lookup for this outlet, card, id and promo
            // returns an item.
            if (DbQuestionnaireList.getVisitQuestionnaireList(outletId, outletCardId, userId, mPromoId, null).getItem() != null) {
                questionnaireIsAvailable = true;
            }
        }

        mViewHolder.questionnaireButton.setVisibility(questionnaireIsAvailable ? View.VISIBLE : View.GONE);
        // The listener is cleared whenever the button is hidden.
        mViewHolder.questionnaireButton.setOnClickListener(questionnaireIsAvailable ? (view) -> startQuestioning() : null);
    }

    private void startQuestioning() {
        final String QUEST_ACTIVITY_ID = "act_Questionnaire";

        // The same activity id goes to getStartIntent and to the KEY_ACTIVITY_ID extra.
        Intent resultIntent = BizActivity.getStartIntent(getActivity(), QuestionnaireFragment.class, QUEST_ACTIVITY_ID);
        resultIntent.putExtra("KEY_ACTIVITY_ID", QUEST_ACTIVITY_ID);

        resultIntent.putExtra("BizFragment.BUNDLE_STARTED_FROM_CONTEXT_MENU", true);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.putExtra(TAG_PROMO_ID, mPromoId);
        // Starts a new task. requireActivity throws if the fragment is no longer attached.
        requireActivity().startActivity(resultIntent);
    }


    /**
     * Init Outlets View
     */
    private void initOutletsView() {
        if (mPromoDetailsModel.getOutletsList() == null || mPromoDetailsModel.getOutletsList().size() <= 0) {
            // Outlets have no label, so null is passed.
            hidePromoView(null, mViewHolder.outlet1, mViewHolder.outlet2, mViewHolder.outlet3, mViewHolder.showAllOutlets);
        } else {
            initView(mViewHolder.outlet1, mViewHolder.outlet2, mViewHolder.outlet3, mViewHolder.showAllOutlets, mPromoDetailsModel.getOutletsList());
        }
    }

    /**
     * Init table with three rows and show all button
     *
     * @param text1          - first row of table
     * @param text2          - second row of table
     * @param text3          - third row of table
     * @param showAllButton
     * @param strings - array of string
     */

    private void initView(TextView text1, TextView text2, TextView text3, TextView showAllButton, ArrayList<String> strings) {

        // Must run before the loop. It hides rows two and three for short lists, and the loop then
        // shows again each row that has an entry.
        showAllViews(showAllButton, strings, text2, text3);

        // Each entry is rendered as HTML. Example: five strings show the button and fill rows one
        // to three, leaving the rest unused; two strings hide the button and row three and fill
        // rows one and two.
        for (int i = 0; i < strings.size(); i++) {
            switch (i) {
                case 0:
                    text1.setVisibility(View.VISIBLE);
                    text1.setText(Html.fromHtml(strings.get(i)));
                    break;
                case 1:
                    text2.setVisibility(View.VISIBLE);
                    text2.setText(Html.fromHtml(strings.get(i)));
                    break;
                case 2:
                    text3.setVisibility(View.VISIBLE);
                    text3.setText(Html.fromHtml(strings.get(i)));
                    break;

            }

        }
    }

    private void showAllViews(TextView showAllButton, ArrayList<String> strings, TextView text2, TextView text3) {
        // More than three entries do not fit in the rows, so the button is shown and routed to
        // onClick. Row one is never hidden here.
        if (strings.size() > 3) {
            showAllButton.setVisibility(View.VISIBLE);
            showAllButton.setOnClickListener(this);
        } else {
            showAllButton.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            text3.setVisibility(View.GONE);
        }
    }

    /**
     * Reinitialize data to display
     * @param promoId
     */
    public void reInit(String promoId) {
        // The id is stored even when the fragment is not visible. Views are rebuilt only when it
        // is visible; otherwise they keep showing the previous promo.
        mPromoId = promoId;
        if (!isVisible()) {
            return;
        }
        initData();
        // Forces a redraw after the views were refilled.
        mScrollContainer.getRootView().invalidate();
    }

    @Override
    protected int getAllowedBtns() {
        return 0;
    }

    @Override
    public void onPromoSelection(String promoId) {
        // Selection callback from PromoDetailsActivity; rebuilds the views for the chosen promo.
        reInit(promoId);
    }

}
