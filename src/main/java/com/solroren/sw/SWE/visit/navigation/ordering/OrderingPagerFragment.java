/*
 * Hosts the ordering pages for one visit document, showing one page fragment at a time in a
 * FrameLayout and driving OrderingPagerAdapter by hand instead of through a ViewPager. onCreate
 * chooses the document number, either via initOrder or from saved state, and registers broadcast
 * receivers. onCreateView then either builds the pages or first opens the document preference
 * screen, and onActivityResult rebuilds the pages for the chosen document. Page changes go through
 * changeFragment, which destroys the old page fragment, instantiates the one at mCurrentPage and
 * refreshes the navigation buttons. Product filter state, the selected product model and mOrderNo
 * are shared fields that are handed to page fragments through their argument bundles.
 */
package com.solroren.sw.SWE.visit.navigation.ordering;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OutletRecommendWorksetOperations;
import com.solroren.sw.SWE.visit.OrderingTime;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefFragment;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocument;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.biz.BizNavigator;
import com.solroren.sw.SWE.visit.navigation.biz.DrawerUtil;
import com.solroren.sw.SWE.visit.navigation.biz.DrawerViewModel;
import com.solroren.sw.SWE.visit.navigation.biz.ViewModelFactory;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.PricingBonusOrderingFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db.DbPricingBonusOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.OrderFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.OrderTotalFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.PreOrderFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.PreOrderTotalFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.db.DbPreOrder;
import com.solroren.sw.SWE.visit.navigation.ordering.product_filter.ProductFilterFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.product_filter.ProductFilterSelectListener;
import com.solroren.sw.SWE.visit.navigation.ordering.product_filter.ProductTreeListModel;
import com.solroren.sw.SWE.visit.navigation.price_cut.PriceCutFragment;
import com.solroren.sw.SWE.visit.navigation.price_cut.db.DbPriceCut;
import com.solroren.sw.SWE.visit.navigation.pricing.PricingFragment;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.compat.widgets.SmartOnClickListener;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.firebase.FirebaseHelper;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.general.order_promo.OrderPromoActivity;
import com.solroren.sw.general.order_promo.db.DbOrderPromo;
import com.solroren.sw.logback.Log;

import java.util.ArrayList;

public class OrderingPagerFragment extends BizFragment implements DocumentChoiceCallback {

    /**
     * Keys for state written in onSaveInstanceState and read back in onCreate or onCreateView.
     */
    private static final String BUNDLE_CURRENT_PAGE = "BUNDLE_CURRENT_PAGE";
    private static final String BUNDLE_IS_EDIT_DOCUMENT = "BUNDLE_IS_EDIT_DOCUMENT";
    public static final String BUNDLE_BOTTOM_SHEET_STATE = "BUNDLE_BOTTOM_SHEET_STATE";

    private static final String BUNDLE_WAS_DOCUMENT_PREF_RESULT = "BUNDLE_WAS_DOCUMENT_PREF_RESULT";

    /**
     * Read from the hosting activity's intent extras in initOrder when a single document is being
     * edited in visit mode 2.
     */
    public static final String BUNDLE_EDIT_DOCUMENT_ORDER_NO = "BUNDLE_EDIT_DOCUMENT_ORDER_NO";
    public static final String BUNDLE_ORDER_NO = "BUNDLE_ORDER_NO";

    /**
     * These two keys also serve as argument keys for OrderFragment in instantiateItem.
     */
    public static final String BUNDLE_DOCUMENT_WAS_CHANGED = "BUNDLE_DOCUMENT_WAS_CHANGED";
    public static final String BUNDLE_PRODUCT_MODEL = "BUNDLE_PRODUCT_MODEL";

    /**
     * These keys also serve as argument keys for ProductFilterFragment, so the filter page gets
     * back the list state it had before it was destroyed.
     */
    private static final String BUNDLE_WORK_LIST_ARRAY = "BUNDLE_WORK_LIST_ARRAY";
    private static final String BUNDLE_EXPANDED_ITEMS = "BUNDLE_EXPANDED_ITEMS";
    public static final String BUNDLE_LIST_STATE = "BUNDLE_LIST_STATE";

    /**
     * Group ids given to PagerController; initPages enables or disables each group as a whole.
     */
    private static final int PAGE_GROUP_PRICING = 0;
    private static final int PAGE_GROUP_BONUS = 1;
    private static final int PAGE_GROUP_PRE_ORDER = 2;
    private static final int PAGE_GROUP_ORDERING = 3;

    /**
     * Request code for the document preference screen; onActivityResult only acts on this code.
     */
    protected static final int PREF_DOCUMENT_RESULT = 10001;
    /**
     * Broadcast action sent by the save button when no draft order remains in the visit;
     * mChangeOrderReceiver listens for it only while the SAVE_ORDER_BUTTON preference is on.
     */
    public static final String CHANGED_ORDER_D = "CHANGED_ORDER_D";

    private static final String TAG = OrderingPagerFragment.class.getSimpleName();
    /**
     * Created once, on the first initPages call; later calls reuse its page list and only
     * re-evaluate the bonus group.
     */
    private PagerController mPagerController;

    /**
     * Index into the adapter's active pages, not into the full page list; initPages and
     * initFragmentPager may move it when pages are enabled or removed.
     */
    private int mCurrentPage = 0;
    /**
     * -2 means that no document is chosen. The same sentinel is the default of getLongExtra in
     * onActivityResult and the order number passed to the preference screen to create a new
     * document.
     */
    private long mOrderNo = -2;
    /**
     * Set to false before the preference screen opens and to true when it returns RESULT_OK; kept
     * across recreation.
     */
    private boolean mWasDocumentPrefResult = true;
    /**
     * True only in visit mode 2 or 3 with a non-empty S_EDIT_ACTIVITY preference; in that case
     * initPages builds the ordering group only.
     */
    private boolean mIsEditDocument = false;
    private OrderingPagerAdapter mPagerAdapter;
    private FrameLayout mFragmentPager;
    private ImageView mPreviousPage;
    private ImageView mNextPage;
    private ImageView mPromo;
    private ImageView mSave;
    private ImageView mAddDocument;
    private ImageView mDeleteDocumentButton;
    private ImageView mEditDocument;
    private BottomSheetBehavior mBottomSheetBehavior;
    private ImageView mPeekChevron;

    private ProductTreeListModel mProductModel;
    /**
     * One-shot flag that instantiateItem clears as soon as the next filter or order page has read
     * it.
     */
    private boolean mDocumentWasChanged;
    /**
     * Filter page state copied out of ProductFilterFragment in changeFragment and put back into
     * its arguments in instantiateItem; resetProductFilterState empties it whenever the document
     * number changes.
     */
    private ArrayList<ProductTreeListModel> mWorkList;
    private ArrayList<String> mExpandedItems;
    private Parcelable mListState;

    private DocumentsNavigator mDocumentsNavigator;

    /**
     * Shared by the previous and next buttons; refreshChangePage attaches it only when the adapter
     * reports a page in that direction.
     */
    private final SmartOnClickListener mOnClickListener = new SmartOnClickListener(500) {
        @Override
        public void smartOnClick(View v) {
            // changeFragment needs the old index to find and destroy the fragment being left.
            int previousPage = mCurrentPage;
            switch (v.getId()) {
                case R.id.previousPage:
                    // Going back is clamped at page 0.
                    if (mCurrentPage > 0) {
                        mCurrentPage--;
                    }
                    break;
                case R.id.nextPage:
                    mCurrentPage++;
                    // Checked against the page being left. For example, if isCurrentPageProduct(2)
                    // is true, pressing next from page 2 moves to page 4, not 3.
                    if (mPagerAdapter.isCurrentPageProduct(previousPage))
                        //if page from next page group
                        mCurrentPage++;
                    break;
            }
            // There is no upper bound check here, because the next listener is removed in
            // refreshChangePage when hasNext is false.
            changeFragment(previousPage);
        }
    };
    /**
     * Selecting a filter moves one page forward and passes the filter page's index as the previous
     * page, so changeFragment saves its list state before destroying it; the chosen model then
     * goes to OrderFragment through instantiateItem.
     */
    private ProductFilterSelectListener mProductFilterSelectListener = new ProductFilterSelectListener() {

        @Override
        public void onProductFilterSelect(ProductTreeListModel model) {
            mProductModel = model;
            mCurrentPage++;
            changeFragment(mCurrentPage - 1);
        }

        @Override
        public void onProductFilterClear() {
            // Clearing only drops the model; the current page and the saved list state stay as
            // they are.
            mProductModel = null;
        }
    };

    /**
     * Updates the sums shown by the documents navigator from an UPDATE_ORDER_SUM broadcast; any
     * extra that is missing counts as 0.
     */
    private BroadcastReceiver mOrderSumReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mDocumentsNavigator != null) {
                mDocumentsNavigator.setOrderSum(intent.getDoubleExtra("ORDER_SUM", 0), intent.getDoubleExtra("DEPOSIT_SUM", 0), intent.getDoubleExtra("RETURNABLE_SUM", 0));
            }
        }
    };

    /**
     * Recomputes the save button's visibility whenever an order change is broadcast under
     * CHANGED_ORDER_D.
     */
    private BroadcastReceiver mChangeOrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSaveVisibility();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Restores the page index and product filter state; on first creation the lists start
        // empty, so they are never null when put into fragment arguments.
        if (savedInstanceState != null) {
            mCurrentPage = savedInstanceState.getInt(BUNDLE_CURRENT_PAGE);
            mProductModel = savedInstanceState.getParcelable(BUNDLE_PRODUCT_MODEL);
            mDocumentWasChanged = savedInstanceState.getBoolean(BUNDLE_DOCUMENT_WAS_CHANGED);

            mWorkList = savedInstanceState.getParcelableArrayList(BUNDLE_WORK_LIST_ARRAY);
            mExpandedItems = savedInstanceState.getStringArrayList(BUNDLE_EXPANDED_ITEMS);
            mListState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
        } else {
            mWorkList = new ArrayList<>();
            mExpandedItems = new ArrayList<>();
        }


        // On first creation initOrder chooses the document; after recreation the saved number and
        // flags are used and initOrder is not run again.
        if (savedInstanceState == null)
            initOrder();
        else {
            mOrderNo = savedInstanceState.getLong(BUNDLE_ORDER_NO);
            mWasDocumentPrefResult = savedInstanceState.getBoolean(BUNDLE_WAS_DOCUMENT_PREF_RESULT);
            mIsEditDocument = savedInstanceState.getBoolean(BUNDLE_IS_EDIT_DOCUMENT);
        }

        // Temp ordering data is prepared only when a document exists; intTempData may also swap
        // mOrderNo for the current edit document.
        if (mOrderNo != -2) {
            intTempData();
        }

        if (mIsEditDocument)
            OutletRecommendWorksetOperations.init();

        // Built only after mOrderNo is settled, with this fragment as its DocumentChoiceCallback.
        mDocumentsNavigator = new DocumentsNavigator(getBizModel().getVisit().getOlCardId(), true, mOrderNo, this);

        Context context = getContext();
        if (context != null) {
            // From API 33 a runtime receiver must state whether it is exported;
            // RECEIVER_NOT_EXPORTED keeps these receivers from getting broadcasts from other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(mOrderSumReceiver, new IntentFilter("UPDATE_ORDER_SUM"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(mOrderSumReceiver, new IntentFilter("UPDATE_ORDER_SUM"));
            }
            // onDestroy makes the same preference check before unregistering this receiver.
            if (UserPrefs.getObj().SAVE_ORDER_BUTTON.get()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(mChangeOrderReceiver, new IntentFilter(CHANGED_ORDER_D), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(mChangeOrderReceiver, new IntentFilter(CHANGED_ORDER_D));
                }
            }
        }

        setActivityVisitedWithItemId(String.valueOf(mOrderNo));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A delete dialog restored by the fragment manager gets its choice callback attached again
        // here, so the document chosen after a deletion reaches this instance.
        DeleteDocumentDialogFragment deleteDialog = (DeleteDocumentDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(DELETE_DIALOG_TAG);

        if (deleteDialog != null) {
            deleteDialog.setDocumentChoiceCallback(choiceOrderNo -> {
                setOrderNo(choiceOrderNo);
                mDocumentsNavigator.setOrderNo(mOrderNo, canChangeDocument(), true);
            });
        }
    }

    /**
     * Returns true when both preferences require an operation but the order has none, meaning an
     * empty id or "-1". For example, with both flags on and operation id "-1" the result is true,
     * and onCreateView opens the preference screen instead of the pages.
     */
    private boolean validateOperationData() {
        return UserPrefs.getObj().OPERATION_PRESENT.get() &&
                Preferences.getObj().B_DEBT_TYPE_NECESSARY.get() &&
                (TextUtils.isEmpty(Order.getOrder(mOrderNo).getOperationId()) || Order.getOrder(mOrderNo).getOperationId().equals("-1"));
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView " + mOrderNo);

        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();
        // Inflated without a parent; the root is added to the container as the last step of this
        // method.
        View root = inflater.inflate(R.layout.frg_ordering_pager, null);

        mFragmentPager = root.findViewById(R.id.frg_ordering_pager_fragment_pager);

        mPeekChevron = root.findViewById(R.id.chevron_up_down);
        mPreviousPage = root.findViewById(R.id.previousPage);
        mNextPage = root.findViewById(R.id.nextPage);
        mPromo = root.findViewById(R.id.promo);
        mSave = root.findViewById(R.id.save_for_draft);
        mAddDocument = root.findViewById(R.id.addDocument);
        mDeleteDocumentButton = root.findViewById(R.id.delete);
        mEditDocument = root.findViewById(R.id.edit);

        View bottomSheet = root.findViewById(R.id.bottom_sheet);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    mPeekChevron.setImageResource(R.drawable.ic_chevron_down);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    mPeekChevron.setImageResource(R.drawable.ic_chevron_up);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // Only a saved state restores the sheet; on first creation the layout's own initial state
        // applies.
        if (savedInstanceState != null) {
            boolean isExpanded = savedInstanceState.getBoolean(BUNDLE_BOTTOM_SHEET_STATE, false);
            mBottomSheetBehavior.setState(isExpanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
        }

        mPromo.setOnClickListener(v -> startActivity(OrderPromoActivity.getActivityIntent(getContext(), getBizModel().getVisit().getOutletId(), mOrderNo)));
        // The chevron toggles only between expanded and collapsed; a click while the sheet is
        // dragging or settling does nothing.
        mPeekChevron.setOnClickListener(v -> {
            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // Page fragments live in the child fragment manager, so they belong to this fragment.
        mPagerAdapter = new OrderingPagerAdapter(getChildFragmentManager());

        // && binds tighter than ||. After recreation the pages are built only if a document
        // exists. On first creation they are built when a document exists and no operation is
        // missing. Otherwise, for example on a first launch with mOrderNo -2, the preference
        // screen opens.
        if (mOrderNo != -2 && !validateOperationData() || savedInstanceState != null){
            if (mOrderNo != -2)
                initFragmentPager();
        } else {
            startPrefDocument();
        }

        // canChangeDocument is false here when the adapter has no pages yet, for example while the
        // preference screen is open.
        mDocumentsNavigator.onCreateView(root, canChangeDocument());

        container.addView(root);

    }


    @Override
    public void onResume() {
        super.onResume();

        // Paired with onOrderingOut in onPause, so ordering time is tracked only while this
        // fragment is resumed.
        OrderingTime.onOrderingIn(getActivity(), mOrderNo);
    }

    private static final String DELETE_DIALOG_TAG = "DELETE_DIALOG_TAG";

    @Override
    public void onDestroy() {
        Context context = getContext();
        if (context != null) {
            context.unregisterReceiver(mOrderSumReceiver);
            if (UserPrefs.getObj().SAVE_ORDER_BUTTON.get()) {
                context.unregisterReceiver(mChangeOrderReceiver);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(BUNDLE_ORDER_NO, mOrderNo);
        outState.putInt(BUNDLE_CURRENT_PAGE, mCurrentPage);
        outState.putBoolean(BUNDLE_WAS_DOCUMENT_PREF_RESULT, mWasDocumentPrefResult);
        outState.putBoolean(BUNDLE_IS_EDIT_DOCUMENT, mIsEditDocument);
        outState.putParcelable(BUNDLE_PRODUCT_MODEL, mProductModel);
        outState.putBoolean(BUNDLE_DOCUMENT_WAS_CHANGED, mDocumentWasChanged);
        outState.putParcelableArrayList(BUNDLE_WORK_LIST_ARRAY, mWorkList);
        outState.putStringArrayList(BUNDLE_EXPANDED_ITEMS, mExpandedItems);
        outState.putParcelable(BUNDLE_LIST_STATE, mListState);
        // Only expanded versus anything else is kept; onCreateView restores every non-expanded
        // state as collapsed.
        outState.putBoolean(BUNDLE_BOTTOM_SHEET_STATE, mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        OrderingTime.onOrderingOut(getActivity(), mOrderNo);

        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult, resultCode " + resultCode);
        // If the visit has no documents left, the activity finishes whatever the request code or
        // result.
        if (DbDocument.getDocumentsCount(getBizModel().getVisit().getOlCardId()) == 0) {
            getBizActivity().finish();
        } else {
            switch (requestCode) {
                case PREF_DOCUMENT_RESULT:
                    if (resultCode == android.app.Activity.RESULT_OK) {
                        mWasDocumentPrefResult = true;
                        // A different document number drops the product filter state of the
                        // previous document.
                        long documentNo = data.getLongExtra("EXTRAS_ORDER_NO", -2);
                        if (mOrderNo != documentNo)
                            resetProductFilterState();
                        mOrderNo = documentNo;
                        Log.d(TAG, "onActivityResult, mOrderNo " + mOrderNo);
                        boolean isNewDocument = data.getBooleanExtra("EXTRAS_NEW_DOCUMENT", false);
                        // Runs before the pager is rebuilt, so the pages open with temp data for
                        // the chosen document.
                        intTempData();
                        if (data != null && data.getBooleanExtra("EXTRA_NEW_VISIT_FIRST_LAUNCH", false))
                            OutletRecommendWorksetOperations.init();
                        OrderRecommendedEngine.doGlobalRecommendation(getActivity());
                        // A newly added document makes initFragmentPager step back from the order
                        // total page.
                        initFragmentPager(isNewDocument);
                        refreshOrderPage();
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onBackPress() {
        BizFragment fragment = mPagerAdapter.getFragment(mCurrentPage);
        // Both the current page and the base class must allow back; if either refuses, the press
        // is consumed there.
        boolean needBackPress = fragment != null && fragment.onBackPress() && super.onBackPress();
        if (needBackPress && isCheckRuleFinish()) {
            Logger.log(Event.OrderingPager, com.solroren.sw.corelib.logging.Activity.Back);
        }
        // With the drawer closed and no drawer selection in progress, back moves to the previous
        // page and returns false; on page 0 the result of needBackPress is returned unchanged.
        if (needBackPress && !getToolbarActivity().getDrawerLayout().isDrawerOpen(Gravity.LEFT) && !((BizActivity) getActivity()).mNavDrawerSelectActivity) {
            if (mCurrentPage > 0) {
                mCurrentPage--;
                changeFragment(mCurrentPage + 1);
                return false;
            }
        }
        return needBackPress;
    }

    @Override
    public void onCheckRuleSelected(int pos, @NonNull DbActivityCheckRule.CheckRuleModel rule) {
        // Maps the rule's form to a page class; a null form or one not listed falls back to
        // OrderFragment.
        Ordering currentFragment = mPagerAdapter.getFragment(mCurrentPage);
        FilterForms form = FilterForms.getFormById(rule.formFilter);
        if (currentFragment == null)
            return;
        Class fragmentClass = OrderFragment.class;
        if (form == null)
            fragmentClass = OrderFragment.class;
        else {
            switch (form) {
                case Ordering:
                    fragmentClass = OrderFragment.class;
                    break;
                case OrderTotal:
                    fragmentClass = OrderTotalFragment.class;
                    break;
                case PreOrderTotal:
                    fragmentClass = PreOrderTotalFragment.class;
                    break;
                case PreOrder:
                    fragmentClass = PreOrderFragment.class;
                    break;
                case PriseCut:
                    fragmentClass = PriceCutFragment.class;
                    break;
                case OrderingBP:
                    fragmentClass = PricingBonusOrderingFragment.class;
                    break;
                case DocumentsList:
                    fragmentClass = PricingFragment.class;
                    break;
                default:
                    fragmentClass = OrderFragment.class;
                    break;
            }
        }

        // If the current page is of another class, the code jumps to that class's page when the
        // adapter has one (position not -1), and does nothing otherwise. If the current page
        // already matches, the rule is forwarded to it.
        if (!fragmentClass.isInstance(currentFragment)) {
            if (mPagerAdapter.getItemPosition(fragmentClass) != -1) {
                // Unlike changeFragment, this jump neither saves product filter state nor calls
                // instantiateItem. The new fragment's arguments are replaced by a bundle that
                // holds only pos and the rule.
                mPagerAdapter.destroyItem(mFragmentPager, mCurrentPage, currentFragment);

                mCurrentPage = mPagerAdapter.getItemPosition(fragmentClass);
                Fragment fragment = (Fragment) mPagerAdapter.instantiateItem(mFragmentPager, mCurrentPage);
                Bundle fragmentBundle = new Bundle();
                fragmentBundle.putInt("pos", pos);
                fragmentBundle.putSerializable("rul", rule);
                fragment.setArguments(fragmentBundle);

                mPagerAdapter.finishUpdate(mFragmentPager);
                refreshChangePage(mCurrentPage);
            }
        } else {
            BizFragment fragment = (BizFragment) fragmentClass.cast(currentFragment);
            fragment.onCheckRuleSelected(pos, rule);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_mars_ordering_pager;
    }

    /**
     * The leaving fragment's filter state is captured before it is destroyed; the page at
     * mCurrentPage is then instantiated and the buttons refreshed. If no fragment exists at
     * previousPage, only the new page is built.
     */
    private void changeFragment(int previousPage) {
        Ordering old = mPagerAdapter.getFragment(previousPage);
        if (old != null) {

            //save state
            if (old instanceof ProductFilterFragment) {
                mWorkList = ((ProductFilterFragment) old).getWorkList();
                mExpandedItems = ((ProductFilterFragment) old).getExpandedItems();
                mListState = ((ProductFilterFragment) old).getListState();
            }

            if (old instanceof OrderFragment) {
            }
            mPagerAdapter.destroyItem(mFragmentPager, previousPage, old);
        }

        instantiateItem();
        mPagerAdapter.finishUpdate(mFragmentPager);
        refreshChangePage(mCurrentPage);
    }

    /**
     * Ensures the new page has an argument bundle, then hands it the shared state: filter lists
     * and listener for ProductFilterFragment, and the product model and document-changed flag for
     * OrderFragment.
     */
    private void instantiateItem() {
        Ordering fragment = (Ordering) mPagerAdapter.instantiateItem(mFragmentPager, mCurrentPage);
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            ((Fragment) fragment).setArguments(arguments);
        }
        //restore data
        if (fragment instanceof ProductFilterFragment) {
            ((ProductFilterFragment) fragment).setSelectListener(mProductFilterSelectListener);
            arguments.putParcelableArrayList(BUNDLE_WORK_LIST_ARRAY, mWorkList);
            arguments.putStringArrayList(BUNDLE_EXPANDED_ITEMS, mExpandedItems);
            // After a document change the old scroll position is dropped, and the flag is cleared
            // so that only one page sees the change.
            if (!mDocumentWasChanged) {
                arguments.putParcelable(BUNDLE_LIST_STATE, mListState);
            } else {
                mDocumentWasChanged = false;
            }
        }

        if (fragment instanceof OrderFragment) {
            arguments.putParcelable(BUNDLE_PRODUCT_MODEL, mProductModel);
            arguments.putBoolean(BUNDLE_DOCUMENT_WAS_CHANGED, mDocumentWasChanged);
            mDocumentWasChanged = false;
        }
    }

    /**
     * Starts from the first edit document and sets I_CURRENT_EDIT_DOCUMENT to 1. If there is none
     * in visit mode 2, either edit is started for all orders of the outlet card and re-read, or
     * the number is taken from the intent and that one document is opened for edit. In other modes
     * mOrderNo stays -2, which leads to the preference screen. An existing document triggers the
     * global recommendation instead.
     */
    private void initOrder() {
        mOrderNo = DbDocument.getFirstEditDocument();
        Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(1);
        mIsEditDocument = (getVisitMode() == 2 || getVisitMode() == 3)
                && !TextUtils.isEmpty(Preferences.getObj().S_EDIT_ACTIVITY.get());

        if (mOrderNo == -2) {
            if (getVisitMode() == 2) {
                if (!mIsEditDocument) {
                    DbOrdering.startEditOrders(getBizModel().getVisit().getOlCardId());
                    mOrderNo = DbDocument.getFirstEditDocument();
                } else {
                    mOrderNo = getActivity().getIntent().getExtras().getLong(BUNDLE_EDIT_DOCUMENT_ORDER_NO, -2);
                    DbOrdering.startEditDocument(mOrderNo);
                }
            }
        } else {
            OrderRecommendedEngine.doGlobalRecommendation(getActivity());
        }
    }

    /**
     * Falls back to the current edit document when mOrderNo names no existing order, then prepares
     * temp data for whichever number remains.
     */
    private void intTempData() {
        if (!DbDocument.existsOrderWithId(mOrderNo))
            mOrderNo = DbDocument.getCurrentEditDocument();
        DbOrdering.initTempDataForOrdering(mOrderNo);
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    /**
     * Opens the preference screen to create a new document, marked as a first launch so that
     * onActivityResult initializes the recommend workset.
     */
    protected void startPrefDocument() {
        mWasDocumentPrefResult = false;
        startPrefDocument(-2, "EXTRA_NEW_VISIT_FIRST_LAUNCH", true, false);
    }

    /**
     * groupName is used as an extra key with extra as its value; an orderNo of -2 asks for a new
     * document. The result comes back to onActivityResult under PREF_DOCUMENT_RESULT.
     */
    protected void startPrefDocument(long orderNo, String groupName, boolean extra, boolean addVisit) {
        Intent intent = DocumentPrefFragment.getDocumentPrefIntent(getBizActivity(),
                getVisitMode(),
                getBizModel().getVisit().getOlCardId(),
                getBizModel().getVisit().getOutletId(),
                getBizModel().getVisit().getCustId(),
                orderNo, getFlag() == 2,
                false,
                getBizModel().getVisit().isDraft(),
                addVisit,
                getBaseOrderNo());
        intent.putExtra(groupName, extra);
        startActivityForResult(intent, PREF_DOCUMENT_RESULT);
    }

    private void initFragmentPager() {
        initFragmentPager(false);
    }

    /**
     * initPages may move mCurrentPage while the bonus group is re-evaluated. When a new document
     * was added on the order total page, that fragment is destroyed and the index steps back one,
     * for example from 1 to 0 with pages [Order, OrderTotal]. The adapter gets the order number
     * before the page is instantiated.
     */
    private void initFragmentPager(boolean newDocumentAdded) {
        Log.d(TAG, "initFragmentPager, newDocumentAdded " + newDocumentAdded);
        mPagerAdapter.init(initPages());
        if (mPagerAdapter.getPage(mCurrentPage).tag.equals(OrderTotalFragment.class.getName())
                && newDocumentAdded) {
            // leave the order total page and step back to the previous page
            Ordering currentFragment = mPagerAdapter.getFragment(mCurrentPage);
            if (currentFragment != null && currentFragment instanceof OrderTotalFragment) {
                mPagerAdapter.destroyItem(mFragmentPager, mCurrentPage, currentFragment);
            }
            mCurrentPage--;
        }
        mPagerAdapter.setOrderNO(mOrderNo);
        instantiateItem();
        mPagerAdapter.finishUpdate(mFragmentPager);
        refreshChangePage(mCurrentPage);
        mDocumentsNavigator.setOrderNo(mOrderNo, canChangeDocument(), true);
    }

    /**
     * The promo button shows only on the order total page, and only when promo mode is enabled for
     * the current order.
     */
    private boolean getPromoVisibility(int page) {
        return mPagerAdapter.getPage(page).tag.equals(OrderTotalFragment.class.getName())
                && DbOrderPromo.isPromoModeEnabled(Order.getOrder(mOrderNo));
    }

    /**
     * The save button needs the SAVE_ORDER_BUTTON preference, the order or order total page, and
     * an order that is still a draft.
     */
    private boolean getSaveVisibility() {
        boolean savePref = UserPrefs.getObj().SAVE_ORDER_BUTTON.get();
        String pageTag = mPagerAdapter.getPage(mCurrentPage).tag;
        return savePref && (pageTag.equals(OrderFragment.class.getName()) || pageTag.equals(OrderTotalFragment.class.getName()))
                && DbOrdering.isOrderDraft(mOrderNo);
    }

    /**
     * Enabled arrows get alpha 0.87 and the shared listener; disabled arrows get 0.24 and no
     * listener, so clicks on them are ignored.
     */
    private void refreshChangePage(int page) {
        boolean hasNext, hasPrevious;

        hasNext = mPagerAdapter.hasNext(page);

        hasPrevious = mPagerAdapter.hasPrevious(page);
        if (hasPrevious) {
            mPreviousPage.setAlpha(0.87f);
            mPreviousPage.setOnClickListener(mOnClickListener);
        } else {
            mPreviousPage.setAlpha(0.24f);
            mPreviousPage.setOnClickListener(null);

        }

        if (hasNext) {
            mNextPage.setAlpha(0.87f);
            mNextPage.setOnClickListener(mOnClickListener);
        } else {
            mNextPage.setAlpha(0.24f);
            mNextPage.setOnClickListener(null);
        }

        mPromo.setVisibility(getPromoVisibility(page) ? View.VISIBLE : View.GONE);

        updateSaveVisibility();

        // Saving marks the order as not draft, then moves to the next draft order in the visit if
        // its number is above 0. Otherwise it broadcasts CHANGED_ORDER_D and switches the drawer
        // to item 0.
        mSave.setOnClickListener(v -> {
            DbOrdering.saveOrderAsNotDraft(mOrderNo);
            long draftOrderNo = DbOrdering.getNextDraftOrderInVisit(mOrderNo);
            if (draftOrderNo > 0) {
                setOrderNo(draftOrderNo);
                mDocumentsNavigator.setOrderNo(mOrderNo, canChangeDocument(), true);
            } else {
                Intent intent = new Intent(CHANGED_ORDER_D);
                // Setting the package makes this an explicit broadcast within the app, which the
                // not-exported receiver registered in onCreate can still receive.
                intent.setPackage(CoreApplication.getContext().getPackageName());
                SalesWorksApplication.getContext().sendBroadcast(intent);
                DrawerUtil.onActivitySelected(getBizActivity(), 0, new ViewModelProvider(getBizActivity(), new ViewModelFactory()).get(DrawerViewModel.class));
            }
        });

        // The add button is hidden when the document cannot be changed; the delete and add
        // listeners check canChangeDocument again at click time, because it depends on the page
        // shown then.
        boolean canChangeDocument = canChangeDocument();
        mAddDocument.setVisibility(canChangeDocument ? View.VISIBLE : View.GONE);
        mEditDocument.setOnClickListener(v -> startPrefDocument(mOrderNo, "EXTRAS_NEW_DOCUMENT", false, true));
        mDeleteDocumentButton.setOnClickListener(v -> {
            if (canChangeDocument()) {
                showConfirmDeleteDialog();
            }
        });
        mAddDocument.setOnClickListener(v -> {
            if (canChangeDocument()) {
                OrderingTime.onOrderingOut(getActivity(), mOrderNo);
                // Ordering time for the current order is closed before the next edit document
                // index is stored and a new document is requested.
                Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(DbDocument.getNextDocumentEdit(getBizModel().getVisit().getOlCardId()));
                startPrefDocument(-2, "EXTRAS_NEW_DOCUMENT", true, false);
                FirebaseHelper.logSimpleEvent(getContext(), getClass().getSimpleName(), "add_order");
            }
        });
    }

    /**
     * The dialog is told whether this is the last document (count equals 1); its callback moves
     * this fragment to the document chosen after the deletion.
     */
    private void showConfirmDeleteDialog() {
        DeleteDocumentDialogFragment fragment = DeleteDocumentDialogFragment
                .newInstance(DbDocument.getDocumentsCount(getBizModel().getVisit().getOlCardId()) == 1, mOrderNo);
        fragment.setDocumentChoiceCallback(choiceOrderNo -> {
                    setOrderNo(choiceOrderNo);
                    mDocumentsNavigator.setOrderNo(mOrderNo, canChangeDocument(), true);
                }
        );
        fragment.show(getActivity().getSupportFragmentManager(), DELETE_DIALOG_TAG);
    }

    /**
     * A document can be changed only with no edit activity set, pricing disabled, at least one
     * page, and the adapter allowing it on the current page; the count check runs first.
     */
    private boolean canChangeDocument() {
        return TextUtils.isEmpty(Preferences.getObj().S_EDIT_ACTIVITY.get())
                && !Preferences.getObj().B_PRICING_ENABLED.get()
                && mPagerAdapter.getCount() > 0
                && mPagerAdapter.canChangeDocument(mCurrentPage);
    }

    @Override
    public void setOrderNo(long orderNo) {
        Log.d(TAG, "setOrderNo " + orderNo);
        // The product filter state belongs to one document, so it is emptied only when the number
        // really changes.
        if (this.mOrderNo != orderNo)
            resetProductFilterState();
        this.mOrderNo = orderNo;
        mPagerAdapter.setOrderNO(orderNo);
        Ordering fragment = mPagerAdapter.getFragment(mCurrentPage);
        // Only OrderingFragment pages are told to switch document; other pages keep their content
        // until they are rebuilt.
        if (fragment instanceof OrderingFragment)
            ((OrderingFragment) fragment).changeDocument(orderNo);
        updateSaveVisibility();
    }

    private void updateSaveVisibility() {
        mSave.setVisibility(getSaveVisibility() ? View.VISIBLE : View.GONE);
    }

    private void resetProductFilterState() {
        mWorkList = new ArrayList<>();
        mExpandedItems = new ArrayList<>();
        mListState = null;
    }

    /**
     * The count check runs before the fragment is looked up, so nothing is refreshed before the
     * pager is built.
     */
    private void refreshPage() {
        if (mPagerAdapter.getCount() > 0 && mPagerAdapter.getFragment(mCurrentPage) instanceof OrderingFragment)
            ((OrderingFragment) mPagerAdapter.getFragment(mCurrentPage)).refresh();
    }

    private void refreshOrderPage() {
        if (mPagerAdapter.getCount() > 0 && mPagerAdapter.getFragment(mCurrentPage) instanceof OrderFragment)
            ((OrderFragment) mPagerAdapter.getFragment(mCurrentPage)).refreshList(false, true);
    }

    /**
     * Pages are added once, in group order. Outside edit mode all four groups are added and
     * pre-order and pricing are enabled from the visit's settings; in edit mode only the ordering
     * group exists.
     */
    private ArrayList<OrderingPagerAdapter.Page> initPages() {
        if (mPagerController == null) {
            mPagerController = new PagerController();
            // The filter page comes before the order page only when the classification filter
            // preference is on and there is no base order.
            boolean needProductFilter = Preferences.getObj().B_OPEN_PRODUCT_CLASSIFICATION_FILTERS.get() && getBaseOrderNo() == null;
            if (!mIsEditDocument) {
                mPagerController.addPage(PAGE_GROUP_PRICING, new OrderingPagerAdapter.Page(R.string.label_outlet_menu_price_cut,
                        PriceCutFragment.class, PriceCutFragment.class.getName(), false));

                mPagerController.addPage(PAGE_GROUP_PRICING, new OrderingPagerAdapter.Page(R.string.label_outlet_menu_pricing,
                        PricingFragment.class, PricingFragment.class.getName(), false));

                mPagerController.addPage(PAGE_GROUP_BONUS, new OrderingPagerAdapter.Page(R.string.label_pricing_order_bonus_caption,
                        PricingBonusOrderingFragment.class, PricingBonusOrderingFragment.class.getName(), false));

                mPagerController.addPage(PAGE_GROUP_PRE_ORDER, new OrderingPagerAdapter.Page(R.string.label_pre_order_title,
                        PreOrderFragment.class, PreOrderFragment.class.getName(), false));

                if (needProductFilter) {
                    mPagerController.addPage(PAGE_GROUP_ORDERING, new OrderingPagerAdapter.Page(R.string.label_product_filter_title,
                            ProductFilterFragment.class, ProductFilterFragment.class.getName(), false));
                }

                mPagerController.addPage(PAGE_GROUP_ORDERING, new OrderingPagerAdapter.Page(R.string.label_order_title,
                        OrderFragment.class, OrderFragment.class.getName(), true));

                mPagerController.addPage(PAGE_GROUP_ORDERING, new OrderingPagerAdapter.Page(R.string.label_order_total_title,
                        OrderTotalFragment.class, OrderTotalFragment.class.getName(), true));

                mPagerController.addPage(PAGE_GROUP_PRE_ORDER, new OrderingPagerAdapter.Page(R.string.label_pre_order_total_title,
                        PreOrderTotalFragment.class, PreOrderTotalFragment.class.getName(), false));

                // B_PRICING_ENABLED splits these groups: pre-order needs pricing off, while price
                // cut needs pricing on and price cut data for the outlet.
                boolean isPreOrderEnabled = BizNavigator.isActivityAvailable(getBizModel().getVisit().getOutletId(), "act_PreOrder")
                        && DbPreOrder.isPreOrderAvailableMulticustomer() && !Preferences.getObj().B_PRICING_ENABLED.get();
                boolean isPriceCutEnabled = Preferences.getObj().B_PRICING_ENABLED.get() &&
                        DbPriceCut.hasPriceCutData(getBizModel().getVisit().getOutletId(), getVisitMode() == 1);
                mPagerController.enablePageGroup(PAGE_GROUP_PRE_ORDER, isPreOrderEnabled);
                mPagerController.enablePageGroup(PAGE_GROUP_PRICING, isPriceCutEnabled);
            } else {
                if (needProductFilter) {
                    mPagerController.addPage(PAGE_GROUP_ORDERING, new OrderingPagerAdapter.Page(R.string.label_product_filter_title,
                            ProductFilterFragment.class, ProductFilterFragment.class.getName(), false));
                }

                mPagerController.addPage(PAGE_GROUP_ORDERING, new OrderingPagerAdapter.Page(R.string.label_order_title,
                        OrderFragment.class, OrderFragment.class.getName(), true));

                mPagerController.addPage(PAGE_GROUP_ORDERING, new OrderingPagerAdapter.Page(R.string.label_order_total_title,
                        OrderTotalFragment.class, OrderTotalFragment.class.getName(), true));

            }
        }

        // The bonus group is re-checked on every call, because it depends on the current order;
        // enablePageGroup is given mCurrentPage and its return value becomes the new page index.
        boolean isBonusEnabled = !Order.getOrder(mOrderNo).getIsReturn() && Preferences.getObj().B_PRICING_ENABLED.get() && DbPricingBonusOrdering.hasBonuses(getOutletId());
        mCurrentPage = mPagerController.enablePageGroup(PAGE_GROUP_BONUS, isBonusEnabled, mCurrentPage);

        return mPagerController.getActivePages();
    }

}
