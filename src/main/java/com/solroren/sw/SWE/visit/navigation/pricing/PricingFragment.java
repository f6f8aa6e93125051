/*
 * Shows the pricing contracts of the current visit's outlet one at a time. It lets the user edit a
 * few numeric fields through a number pad and activate or decline the shown contract. onCreate
 * loads a PricingContracts for the outlet, or restores it from the saved bundle. onCreateView then
 * builds either the contract page or an empty view, depending on whether any contract pages exist.
 * The shown contract, mCurrPRContractInfo, is the shared state: the contract choice dialog, the
 * menu actions, the decline callback and saveData all change it, then call updateView and
 * refreshFilter to rebuild the title, field rows, bonus block and toolbar icons. Which rows are
 * visible depends on the contract's calculation scheme, bonus, state and the single checkbox
 * filter.
 */
package com.solroren.sw.SWE.visit.navigation.pricing;

import static com.solroren.sw.SWE.biz.pricing.PROutletContractInfo.eContractState.csFinished;
import static com.solroren.sw.SWE.biz.pricing.PROutletContractInfo.eContractState.csNew;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.pricing.PROutletContractInfo;
import com.solroren.sw.SWE.biz.pricing.PricingContracts;
import com.solroren.sw.SWE.biz.pricing.PropertiesByScheme;
import com.solroren.sw.SWE.db.units.Pricing.DbContractParticipationDecline;
import com.solroren.sw.SWE.db.units.Pricing.DbOutletContract;
import com.solroren.sw.SWE.visit.navigation.ordering.Ordering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.pricing.dialog.CantEnterDialog;
import com.solroren.sw.SWE.visit.navigation.pricing.dialog.ContractsChoiceFragmentDialog;
import com.solroren.sw.SWE.visit.navigation.pricing.dialog.DeclineContractParticipationDialog;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Gets its toolbar, filter and menu hooks from Ordering. The ordering-specific hooks
 * onCantSaveAction and setOrderNo are left empty, and canSave returns true. The OnClickListener
 * side serves the editable value buttons of the field rows.
 */
public class PricingFragment extends Ordering implements android.view.View.OnClickListener {

    /**
     * Keys used by onSaveInstanceState and read back in onCreate. The contracts object is stored
     * wrapped in a one-element Parcelable array and unwrapped at index 0.
     */
    public static final String BUNDLE_CURRENT_CONTRACT_INFO      = "BUNDLE_CURRENT_CONTRACT_INFO";
    public static final String BUNDLE_PR_CONTRACTS               = "BUNDLE_PR_CONTRACTS";
    public static final String BUNDLE_PR_DOCUMENTS_ENABLED       = "BUNDLE_PR_DOCUMENTS_ENABLED";
    public static final String BUNDLE_CURR_CONTRACT_COUNTER      = "BUNDLE_CURR_CONTRACT_COUNTER";
    public static final String BUNDLE_FILTER_CHECKBOX_ISCHECKED  = "BUNDLE_FILTER_CHECKBOX_ISCHECKED";

    /**
     * The contract on screen. It is null when mIsDocumentsEnabled is false; onCreateView,
     * onCreateToolbarMenu and getFiltersList check that flag before reading it.
     */
    private PROutletContractInfo mCurrPRContractInfo;
    private View mRootView;
    private TextView mContractDescription;
    private View mHeader;
    private LinearLayout mRootContainer;
    private LinearLayout mContractFields;
    private TextView mSubTitle;
    private LayoutInflater mInflater;
    /**
     * True when the outlet has at least one contract page. It picks the contract layout or the
     * empty layout and decides whether the filter menu is kept.
     */
    private boolean mIsDocumentsEnabled;
    private DeclineContractParticipationDialog mDeclineDialog;
    /**
     * One-based position of the shown contract, used only in the "(n / total)" subtitle. It starts
     * at 1 for a fresh fragment and is restored from the bundle otherwise.
     */
    private int mCurrContractCounter = 1;
    /**
     * Page list from prContracts. Its size is the total shown in the subtitle, and it is handed to
     * the contract choice dialog.
     */
    private List<Integer> mContractsList;
    /**
     * Last number pad built. It is kept so an open pad can be reused for another field and so
     * closeCalc and onBackPress can dismiss it.
     */
    private NumPad mNumPad;
    /**
     * Mirrors the checkbox filter. For contracts that are not new, updateContractFieldsVisability
     * hides rows with flag 4 when it is true and rows with flag 2 when it is false.
     */
    private boolean mPricingFields;
    private static final String FILTER_TAG = "PricingFragment" + ".FILTER_TAG";
    private static final int FILTER_PRICING_FIELDS = 0;
    /**
     * False when DbOrdering reports any paid or printed order. In that case no field row is made
     * editable, whatever the contract allows.
     */
    private boolean mEditEnabled;

    /**
     * Receives the zero-based position picked in the contract choice dialog. For example, position
     * 2 of a five-page list makes the counter 3 and the subtitle "(3 / 5)". refreshFilter runs
     * before updateView so the checkbox enablement follows the new contract's state.
     */
    private ContractsChoiceFragmentDialog.DismissCallback mContractsChoiceCallBack =
            new ContractsChoiceFragmentDialog.DismissCallback() {
                @Override
                public void onDialogDismiss(int position) {
                    mCurrPRContractInfo = prContracts.getCurrentContract(position);
                    mCurrContractCounter = position + 1;

                    mSubtitleLable = getResources().getString(R.string.label_pr_contract_sub_title)
                            + " (" + mCurrContractCounter + " / " + mContractsList.size() + ")";
                    mSubTitle.setText(mSubtitleLable);
                    refreshFilter();
                    updateView();
                }
            };
    protected PricingContracts prContracts;
    /**
     * Runs when the user confirms a decline. The dialog field is null after the fragment is
     * recreated, so the dialog is looked up again by its tag. The comment becomes the cancel
     * reason before Finish is called. On success, a contract that was new gets the pricing fields
     * filter switched on, because refreshFilter enables that filter for any state other than new.
     * If Finish fails, the contract is still saved with the reason.
     */
    private DeclineContractParticipationDialog.OnAcceptListener mDeclineOnAcceptListener = new DeclineContractParticipationDialog.OnAcceptListener() {
        @Override
        public void onAccept() {
            if (mDeclineDialog == null)
                mDeclineDialog = (DeclineContractParticipationDialog) getFragmentManager().findFragmentByTag(DeclineContractParticipationDialog.TAG);
            mCurrPRContractInfo.m_strCancelReason = mDeclineDialog.getComment();
            // Kept before Finish so the check below uses the state the contract had when the user
            // declined it.
            PROutletContractInfo.eContractState oldState = mCurrPRContractInfo.m_eState;
            if (mCurrPRContractInfo.Finish()) {
                if (oldState == csNew)
                    getFilter(FILTER_PRICING_FIELDS).setSelected(true);
                refreshFilter();
                updateView();
            } else {
                mCurrPRContractInfo.save();
            }
        }
    };
    /**
     * Text handed to CantEnterDialog when saveData rejects an input.
     */
    private String mErrorMessage = "";
    /**
     * True while a number pad is on screen; mLifeCycleNumPadCallback sets and clears it. onClick
     * uses it to reuse the open pad rather than build a second one.
     */
    private boolean mNumPadLocked = false;
    /**
     * Label string id of the field the open pad edits. Its pending input is saved before the pad
     * moves to another field.
     */
    private int mLastSelectedPosition;
    /**
     * Subtitle text, rebuilt both in setActionBarTitle and in the contract choice callback.
     */
    private String mSubtitleLable;


    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Pricing.getName();
    }

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        // On a fresh start the contracts are loaded for the visit's outlet, and a current contract
        // is taken only when at least one page exists.
        if (instanceState == null) {
            prContracts = new PricingContracts(getBizModel().getVisit().getOutletId());
            mIsDocumentsEnabled = prContracts.getContractPages().size() > 0;
            mCurrPRContractInfo = mIsDocumentsEnabled ? prContracts.getCurrentContract() : null;
        } else {
            // On recreation the contracts and the current contract come from the bundle. A decline
            // dialog that survived recreation still points at the old fragment's listener, so it
            // is given this instance's listener.
            mIsDocumentsEnabled = instanceState.getBoolean(BUNDLE_PR_DOCUMENTS_ENABLED);
            prContracts = (PricingContracts) instanceState.getParcelableArray(BUNDLE_PR_CONTRACTS)[0];
            mCurrPRContractInfo = instanceState.getParcelable(BUNDLE_CURRENT_CONTRACT_INFO);
            DeclineContractParticipationDialog declineDialog = (DeclineContractParticipationDialog) getFragmentManager().findFragmentByTag(DeclineContractParticipationDialog.TAG);
            if (declineDialog != null) {
                declineDialog.setOnAcceptListener(mDeclineOnAcceptListener);
            }
        }
        // Defaults to true on a fresh start. getFiltersList later overwrites it from the last
        // filtering state.
        mPricingFields = instanceState == null || instanceState.getBoolean(BUNDLE_FILTER_CHECKBOX_ISCHECKED);
        mContractsList = prContracts.getContractPages();
        mCurrContractCounter = instanceState == null ? mCurrContractCounter : instanceState.getInt(BUNDLE_CURR_CONTRACT_COUNTER);
        // A contract choice dialog restored by the fragment manager is re-targeted at this new
        // fragment instance.
        ContractsChoiceFragmentDialog contractsChoiceFragmentDialog = (ContractsChoiceFragmentDialog) getFragmentManager().findFragmentByTag(ContractsChoiceFragmentDialog.TAG);
        if (contractsChoiceFragmentDialog != null) {
            contractsChoiceFragmentDialog.setTargetFragment(this, 0);
        }
        // Read once per creation, so orders paid or printed later are not seen until the fragment
        // is created again.
        mEditEnabled = !DbOrdering.isExistsPaidOrPrintedOrders();
        Logger.log(Event.Pricing, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.Pricing, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout mCellContainer, Bundle savedInstanceState) {
        mInflater = inflater;
        // The order matters here. The views are looked up first, because populateContractTitle
        // reads mContractDescription and mHeader, and setActionBarTitle creates mSubTitle, which
        // the contract choice callback later writes to.
        if (mIsDocumentsEnabled) {
            mRootView = inflater.inflate(R.layout.frg_pricing_contract, mCellContainer, false);
            mContractDescription = mRootView.findViewById(R.id.frg_pricing_contract_description_label);
            mRootContainer = mRootView.findViewById(R.id.frg_pricing_contract_root_container);
            mContractFields = mRootView.findViewById(R.id.frg_pricing_contract_properties);
            // Inflating with a parent and no attach flag attaches the header to mScrollContainer
            // and returns mScrollContainer itself. mHeader is therefore the container, and id
            // lookups on it still reach the header's views.
            mHeader = inflater.inflate(R.layout.frg_pricing_contract_header, mScrollContainer);
            setActionBarTitle();
            populateContractTitle();
            populateContractFieldsList(mInflater);
            populateBonusInfoList();
        } else {
            // Empty path: a plain toolbar title with no subtitle, and no contract is read.
            mFragmentToolbar.setTitle(R.string.label_pr_contract_title);
            mRootView = mInflater.inflate(R.layout.frg_pricing_empty_view, mCellContainer, false);
        }
        mCellContainer.addView(mRootView);
        setActivityVisited();
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // Search and sort are always removed. Activate is offered only for a new contract that
        // passes checkActivation, and decline for any contract that is not finished.
        // updateActivationIcon repeats these rules when the state changes later. Without contract
        // pages the filter menu item is removed as well.
        super.onCreateToolbarMenu(menu, inflater);
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        if (mIsDocumentsEnabled) {
            if (mCurrPRContractInfo.m_eState == csNew && checkActivation()) {
                MenuItemCompat.setShowAsAction(
                        menu.add(Menu.NONE, R.id.contracts_menu_action_bar_activate, Menu.NONE, R.string.label_pr_activate_title)
                                .setIcon(R.drawable._ic_ab_accept), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            }
            if (mCurrPRContractInfo.m_eState != csFinished) {
                MenuItemCompat.setShowAsAction(
                        menu.add(Menu.NONE, R.id.contracts_menu_action_bar_decline, Menu.NONE, R.string.label_pr_cancel_title)
                                .setIcon(R.drawable._ic_ab_refusing), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            }
        } else {
            menu.removeItem(R.id.menu_filter);
        }
    }

    @Override
    public boolean onMenuItemClick(android.view.MenuItem item) {
        // On a successful Activate, the pricing fields filter is selected and the view and filter
        // are rebuilt. Activation moves the contract out of the new state, so the filter becomes
        // enabled. A failed Activate changes nothing on screen.
        switch (item.getItemId()) {
            case R.id.contracts_menu_action_bar_activate:
                if (mCurrPRContractInfo.Activate()) {
                    getFilter(FILTER_PRICING_FIELDS).setSelected(true);
                    updateView();
                    refreshFilter();
                    Toast.makeText(getActivity(), R.string.label_pricing_contract_state_active, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.contracts_menu_action_bar_decline:
                // With no decline reasons in the database, NoReasonsDialog is shown instead of the
                // decline dialog. The listener is set after show, and onCreate sets it again after
                // recreation.
                if (DbContractParticipationDecline.hasDeclineReasons()) {
                    mDeclineDialog = DeclineContractParticipationDialog.newInstance(mCurrPRContractInfo.m_nOlContractId, false);
                    mDeclineDialog.show(getFragmentManager(), DeclineContractParticipationDialog.TAG);
                    mDeclineDialog.setOnAcceptListener(mDeclineOnAcceptListener);
                } else {
                    NoReasonsDialog.newInstance().show(getFragmentManager(), "no_reasons_dialog");
                }
                break;
        }
        // super runs for every item, including the two handled above.
        return super.onMenuItemClick(item);
    }

    @Override
    public void onPause() {
        // Closes the pad before pausing so no pad stays on screen over a paused fragment.
        closeCalc();
        super.onPause();
    }

    @Override
    public boolean onBackPress() {
        // The first back press only closes an open pad and refreshes the view; returning false
        // keeps the fragment. Otherwise it returns true, and the Back event is logged only when
        // isCheckRuleFinish allows it.
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
            updateView();
            return false;
        } else {
            if (isCheckRuleFinish()) {
                Logger.log(Event.Pricing, Activity.Back);
            }
            return true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(BUNDLE_CURRENT_CONTRACT_INFO, mCurrPRContractInfo);
        // Wrapped in a one-element array; onCreate reads it back with getParcelableArray and index
        // 0.
        outState.putParcelableArray(BUNDLE_PR_CONTRACTS, new PricingContracts[]{prContracts});
        outState.putBoolean(BUNDLE_PR_DOCUMENTS_ENABLED, mIsDocumentsEnabled);
        outState.putInt(BUNDLE_CURR_CONTRACT_COUNTER,mCurrContractCounter);
        outState.putBoolean(BUNDLE_FILTER_CHECKBOX_ISCHECKED, mPricingFields);
    }

    @Override
    public void onClick(View view) {
        // The tag is the label string id that updateContractFieldsEditable stores on each value
        // button.
        int labelId = (int) view.getTag();
        // A click on the field the open pad already edits is ignored.
        if (mNumPadLocked && labelId == mLastSelectedPosition) {
            return;
        }
        NumPad mNumPads;
        if (!mNumPadLocked) {
            // No pad is open, so a new one is built. Its lifecycle callback then sets
            // mNumPadLocked while it is shown.
            mNumPads = new NumPad.Builder()
                    .context(getActivity())
                    .title(getResources().getString((int) view.getTag()))
                    .lifeCycleCallback(mLifeCycleNumPadCallback)
                    .inputType(InputType.TYPE_CLASS_NUMBER)
                    .build();
            mNumPad = mNumPads;
        } else {
            // The pad is open on another field, so that field's pending input is saved first. If
            // saveData rejects it, the click is dropped and the pad stays on the previous field.
            if (!saveData(mLastSelectedPosition, mNumPad.getInput())) {
                return;
            }
            mNumPads = mNumPad;
            mNumPads.setTitle(getResources().getString((int) view.getTag()));
            // Input is cleared before the new field's current value is set below.
            mNumPads.clearInput();
        }
        switch (labelId) {
            // Only these three fields get a starting value and a done listener. Each listener
            // saves through the same saveData used when switching fields.
            case R.string.label_pr_conc_target_abs_price:
                mNumPads.setInput(String.valueOf(mCurrPRContractInfo.m_dPriceCalcValueApr));
                mNumPads.setOnDoneListener(input -> saveData(labelId, input));
                break;
            case R.string.label_pr_conc_target_discount:
                mNumPads.setInput(String.valueOf(mCurrPRContractInfo.m_dCurrentPercentDiscount));
                mNumPads.setOnDoneListener(input -> saveData(labelId, input));
                break;
            case R.string.label_pr_stock_inbev:
                mNumPads.setInput(String.valueOf(mCurrPRContractInfo.m_dStock));
                mNumPads.setOnDoneListener(input -> saveData(labelId, input));
                break;
        }
        mNumPads.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});
        mNumPads.showInParent(mRootContainer, view);
        // Remembered so the next click on another field can save this field's input first.
        mLastSelectedPosition = labelId;
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> ret = new SparseArray<>();
        // Without contract pages the list is empty. With pages there is one checkbox, disabled
        // while the contract is new and selected when the last filtering state has an entry for
        // its key.
        if (mIsDocumentsEnabled) {
            final SparseArray<JSONObject> lastFilteringState =
                    getLastFilteringState();

            Filter filterPricingFields = new Filter.FilterBuilder(
                    Filter.Type.CHECKBOX,
                    FILTER_PRICING_FIELDS, FILTER_TAG)
                    .setFilterName(getString(R.string.label_pr_fields_filter_title))
                    .build();
            filterPricingFields.setEnabled(
                    mCurrPRContractInfo.m_eState != csNew);
            filterPricingFields.setSelected(
                    lastFilteringState.get(FILTER_PRICING_FIELDS) != null);
            // The restored selection overrides the value set in onCreate. Visibility is reapplied
            // only when the checkbox is selected.
            mPricingFields = filterPricingFields.isSelected();
            ret.put(FILTER_PRICING_FIELDS, filterPricingFields);
            if (mPricingFields) {
                updateContractFieldsVisability();
            }
        }
        return ret;
    }


    @Override
    public void onFilterSelected(Filter filter) {
        // The pad is closed first so no edit stays open while rows change visibility.
        closeCalc();
        super.onFilterSelected(filter);
        mPricingFields = filter.isSelected();
        updateContractFieldsVisability();

    }

    @Override
    public void onFiltersReset() {
        closeCalc();
        super.onFiltersReset();
        // Reset clears the flag, so for contracts that are not new, rows with flag 2 are hidden
        // instead of rows with flag 4.
        mPricingFields = false;
        updateContractFieldsVisability();
    }

    @Override
    public void onCantSaveAction() {

    }

    @Override
    public void setOrderNo(long orderNo) {

    }

    @Override
    public boolean canSave() {
        return true;
    }

    @Override
    protected int getGamificationNotifyMode() {
        return 1;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pr_contract_title;
    }

    @Override
    protected int getFormId() {
        return FilterForms.DocumentsList.mFormId;
    }


    /**
     * Builds a two-line custom title inside the toolbar. The subtitle carries a drop-down arrow,
     * and tapping it opens ContractsChoiceFragmentDialog with the page list, the contracts, the
     * dismiss callback and the current contract. It relies on mContractsList, which onCreate sets,
     * and it adds a new title view on each call, so it runs once per onCreateView.
     */
    private void setActionBarTitle() {
        TextView mTitleLabel;

        LinearLayout LL = new LinearLayout(getActivity());
        LL.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LL.setOrientation(LinearLayout.VERTICAL);
        mTitleLabel = new TextView(getToolbarActivity());
        mTitleLabel.setText(R.string.label_pr_contract_title);
        mTitleLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mTitleLabel.setTextAppearance(getActivity(), R.style._TextAppearance_Toolbar_Title);
        mTitleLabel.setTextColor(getResources().getColor(android.R.color.white));
        mTitleLabel.setSingleLine(true);
        mTitleLabel.setEllipsize(TextUtils.TruncateAt.END);

        LL.addView(mTitleLabel);

        mSubTitle = new TextView(getToolbarActivity());
        mSubTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mSubTitle.setTextAppearance(getActivity(), R.style.TextAppearance_Widget_AppCompat_Toolbar_Subtitle);
        mSubTitle.setTextColor(getResources().getColor(android.R.color.white));
        mSubTitle.setSingleLine(true);
        mSubTitle.setEllipsize(TextUtils.TruncateAt.END);


        mSubTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable._ic_ab_arrow_drop_down, 0);
        mSubTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Same "(n / total)" text the contract choice callback builds, for example "(1 / 4)" on a
        // fresh start with four pages.
        mSubtitleLable = getResources().getString(R.string.label_pr_contract_sub_title)
                + " (" + mCurrContractCounter + " / " + mContractsList.size() + ")";
        mSubTitle.setText(mSubtitleLable);
        mSubTitle.setOnClickListener((view) -> {
            ContractsChoiceFragmentDialog contractsDialog = new ContractsChoiceFragmentDialog();
            contractsDialog.initDialog(mContractsList, prContracts, mContractsChoiceCallBack, mCurrPRContractInfo);
            contractsDialog.setTargetFragment(this, 0);
            contractsDialog.show(getToolbarActivity().getSupportFragmentManager(), ContractsChoiceFragmentDialog.TAG);
        });

        LL.addView(mSubTitle);
        mFragmentToolbar.addView(LL);
    }


    /**
     * Rebuilds everything that depends on the current contract. populateContractFieldsList
     * recreates the rows and applies visibility, editability and text in one pass.
     */
    private void updateView() {
        updateActivationIcon();
        populateContractTitle();
        populateContractFieldsList(mInflater);
        populateBonusInfoList();

    }

    /**
     * Drops any activate or decline item and re-adds them by the same rules as
     * onCreateToolbarMenu, so the icons follow the contract's state after activation, decline or
     * an edit.
     */
    private void updateActivationIcon() {
        MenuItem activate = mFragmentToolbar.getMenu().findItem(R.id.contracts_menu_action_bar_activate);
        MenuItem decline = mFragmentToolbar.getMenu().findItem(R.id.contracts_menu_action_bar_decline);
        if (activate != null) {
            mFragmentToolbar.getMenu().removeItem(R.id.contracts_menu_action_bar_activate);
        }
        if (decline != null) {
            mFragmentToolbar.getMenu().removeItem(R.id.contracts_menu_action_bar_decline);
        }
        if (mCurrPRContractInfo.m_eState == csNew && checkActivation()) {
            MenuItemCompat.setShowAsAction(
                    mFragmentToolbar.getMenu().add(Menu.NONE, R.id.contracts_menu_action_bar_activate, Menu.NONE, R.string.label_pr_activate_title)
                            .setIcon(R.drawable._ic_ab_accept), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        if (mCurrPRContractInfo.m_eState != csFinished) {
            MenuItemCompat.setShowAsAction(
                    mFragmentToolbar.getMenu().add(Menu.NONE, R.id.contracts_menu_action_bar_decline, Menu.NONE, R.string.label_pr_cancel_title)
                            .setIcon(R.drawable._ic_ab_refusing), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
    }

    private void refreshFilter() {
        // The checkbox is enabled for every state except new, then the base class redraws the
        // filter list.
        getFilter(FILTER_PRICING_FIELDS).setEnabled(mCurrPRContractInfo.m_eState != csNew);
        refreshFiltersList();
    }

    private void populateBonusInfoList() {
        View bonusInfoHolder = mRootView.findViewById(R.id.frg_pricing_contract_contract_bonus_info);
        // A bonus id of 0 means no bonus, and the block is hidden. Otherwise the preference picks
        // the full or short product name column.
        if (mCurrPRContractInfo.m_nBonusId != 0) {
            bonusInfoHolder.setVisibility(View.VISIBLE);
            String productNameField;
            if (Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get())
                productNameField = "ProductName";
            else
                productNameField = "ProductShortName";

            // Only the first row is read, and try-with-resources closes the cursor. If the query
            // returns no row, the texts keep whatever they showed before.
            try (Cursor c = MainDbProvider.query(DbOutletContract.getBonusInfoUri(mCurrPRContractInfo.m_nPrctId))) {
                if (c.moveToNext()) {
                    final TextView prName = (TextView) bonusInfoHolder.findViewById(R.id.frg_pricing_contract_contract_product_short_name);
                    prName.setText(c.getString(c.getColumnIndex(productNameField)));
                    ((TextView) bonusInfoHolder.findViewById(R.id.frg_pricing_contract_contract_earned)).setText(c.getString(c.getColumnIndex("Earned")));
                    ((TextView) bonusInfoHolder.findViewById(R.id.frg_pricing_contract_contract_estimate)).setText(c.getString(c.getColumnIndex("Estimate")));
                }
            }
        } else {
            bonusInfoHolder.setVisibility(View.GONE);
        }
    }

    private void populateContractTitle() {
        TextView title = (TextView) mHeader.findViewById(R.id.frg_pricing_contract_header_title);
        // Title format is "name - state", with the state text taken from the contract's state
        // string id.
        title.setText(mCurrPRContractInfo.m_strName + " - " + getActivity().getString(mCurrPRContractInfo.GetStateStrId()));
        mContractDescription.setText(mCurrPRContractInfo.m_strDescription);
    }

    /**
     * The calculation scheme indexes PropertiesByScheme.properties, so it must be a valid index
     * into that array. Each row's view id is set to its label string id; that is how setFieldText
     * and updateContractFieldsVisability find rows later.
     */
    private void populateContractFieldsList(LayoutInflater inflater) {
        mContractFields.removeAllViews();
        PropertiesByScheme.PropertyVisability[] currProperties = PropertiesByScheme.properties[mCurrPRContractInfo.m_nCalculationScheme];
        for (PropertiesByScheme.PropertyVisability property : currProperties) {
            View ret = inflater.inflate(R.layout.frg_pricing_contract_field, mContractFields, false);
            TextView label = (TextView) ret.findViewById(R.id.frg_pricing_contract_text_label);
            final int labelId = property.mLabelId;
            ret.setId(labelId);
            label.setText(labelId);
            mContractFields.addView(ret);
        }
        updateContract();
    }

    private void updateContract() {
        updateContractFieldsVisability();
        updateFieldsText();
    }

    private void updateContractFieldsVisability() {
        PropertiesByScheme.PropertyVisability[] currProperties = PropertiesByScheme.properties[mCurrPRContractInfo.m_nCalculationScheme];
        for (PropertiesByScheme.PropertyVisability property : currProperties) {
            final int labelId = property.mLabelId;
            // Flags are bits tested one by one. For example, flags 2 on an activated contract hide
            // the row while the checkbox is off and show it once the checkbox is on. Flags 1 hide
            // the row only while the contract is new.
            final int visabilityFlags = property.mVisabilityFlags;
            View field = mContractFields.findViewById(labelId);
            if (field != null) {
                // A field is hidden when any of its flags matches the bonus, the contract state or the details mode
                field.setVisibility((
                        ((mCurrPRContractInfo.m_nBonusId != 0) && ((visabilityFlags & 8) == 8))
                                || ((mCurrPRContractInfo.m_nBonusId == 0) && ((visabilityFlags & 16) == 16))
                                || ((mCurrPRContractInfo.m_eState == csNew) && ((visabilityFlags & 1) == 1))
                                || ((mCurrPRContractInfo.m_eState != csNew) && (mPricingFields) && ((visabilityFlags & 4) == 4))
                                || ((mCurrPRContractInfo.m_eState != csNew) && !(mPricingFields) && ((visabilityFlags & 2) == 2))
                ) ? View.GONE : View.VISIBLE);
                // A row is editable only when its property allows it, the contracts allow editing
                // and no paid or printed order exists.
                updateContractFieldsEditable(field, property.mEditable && prContracts.IsContractEditable() && mEditEnabled);
            }
        }
    }

    /**
     * Recolours the label and value and wires the click. The tag set here is what onClick reads to
     * know which field was tapped. Non-editable rows turn grey and lose their click listener.
     */
    private void updateContractFieldsEditable(View field, boolean editable) {
        TextView label = (TextView) field.findViewById(R.id.frg_pricing_contract_text_label);

        FrameLayout.LayoutParams bp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

        CalcButton value = (CalcButton) field.findViewById(R.id.frg_pricing_contract_text_value);
        value.setTag(field.getId());
        value.setSelectorLayoutParams(bp);
        int color = editable ? Color.BLACK : getResources().getColor(R.color._color_black_250);
        label.setTextColor(color);
        value.setTextColor(color);
        if (!editable)
            value.applyTextViewAppearance();
        value.setOnClickListener(editable ? this : null);
    }

    /**
     * Fills each row by label id. setFieldText skips labels that have no row in the current
     * scheme, so one list serves every scheme. Some values appear under two labels, such as the
     * relative prices and their "in percent" rows, and both rows get the same formatted number.
     */
    private void updateFieldsText() {

        setFieldText(R.string.label_pr_contract_date_inbev, mCurrPRContractInfo.m_dtStartVisitDate);
        setFieldText(R.string.label_pr_skuart_concl_price_inbev, mCurrPRContractInfo.m_dPriceOutTargetDB);
        setFieldText(R.string.label_pr_concl_concurent_price_inbev, mCurrPRContractInfo.m_dPriceOutConcDB);
        setFieldText(R.string.label_pr_current_concurrent_price, mCurrPRContractInfo.m_dPriceOutConc);
        setFieldText(R.string.label_pr_target_discount, mCurrPRContractInfo.m_dTargetPercentDiscount);
        setFieldText(R.string.label_pr_target_discount_inbev, mCurrPRContractInfo.m_dTargetDiscount);
        setFieldText(R.string.label_pr_offer_price_inbev, mCurrPRContractInfo.m_dPriceCalcValue);
        setFieldText(R.string.label_pr_conc_target_abs_price, mCurrPRContractInfo.m_dPriceCalcValueApr);
        setFieldText(R.string.label_pr_discount_inbev, mCurrPRContractInfo.m_dPercentDiscount);
        setFieldText(R.string.label_pr_relative_price_inbev, mCurrPRContractInfo.m_dRelativePrice);
        setFieldText(R.string.label_pr_relative_price_inbev_in_percent, mCurrPRContractInfo.m_dRelativePrice);
        setFieldText(R.string.label_pr_target_rel_price, mCurrPRContractInfo.m_dTargetRelativePrice);
        setFieldText(R.string.label_pr_target_rel_price_in_percent, mCurrPRContractInfo.m_dTargetRelativePrice);
        setFieldText(R.string.label_pr_conc_target_discount, mCurrPRContractInfo.m_dCurrentPercentDiscount);
        setFieldText(R.string.label_pr_rts_discount_inbev, mCurrPRContractInfo.m_dDiscount);
        setFieldText(R.string.label_pr_stock_inbev, mCurrPRContractInfo.m_dStock);
        setFieldText(R.string.label_pr_correction_inbev, mCurrPRContractInfo.m_dPriceCorrection);
        setFieldText(R.string.label_pr_conc_with_correction_inbev, mCurrPRContractInfo.m_dPriceCalcValueAprCorr);
        setFieldText(R.string.label_pr_standard_rtr_inbev, mCurrPRContractInfo.m_dStandartRTR);
        setFieldText(R.string.label_pr_offer_rtr_inbev, mCurrPRContractInfo.m_dConcRTR);
        setFieldText(R.string.label_pr_discount_rtr_inbev, mCurrPRContractInfo.m_dDiscountPercentRTR);
        setFieldText(R.string.label_pr_violation, mCurrPRContractInfo.m_nViolation);
        setFieldText(R.string.label_pr_current_price_inbev, mCurrPRContractInfo.m_dPriceOutTarget);
        setFieldText(R.string.label_pr_rts_discount_inbev_curr, mCurrPRContractInfo.m_dCurrentDiscount);
        setFieldText(R.string.label_pr_relative_price_inbev_corr, mCurrPRContractInfo.m_dRelativePriceCorr);
        setFieldText(R.string.label_pr_relative_price_inbev_in_percent_corr, mCurrPRContractInfo.m_dRelativePriceCorr);
        setFieldText(R.string.label_pr_relative_price_inbev_curr, mCurrPRContractInfo.m_dCurrentRelativePrice);
        setFieldText(R.string.label_pr_relative_price_inbev_in_percent_curr, mCurrPRContractInfo.m_dCurrentRelativePrice);

    }

    /**
     * Every typed overload below ends here. A label without a row is ignored.
     */
    private void setFieldText(int labelId, String text) {
        View field = mContractFields.findViewById(labelId);
        if (field != null) {
            CalcButton value = (CalcButton) field.findViewById(R.id.frg_pricing_contract_text_value);
            value.setText(text);
        }
    }

    private void setFieldText(int labelId, Date date) {
        // Day and month always have two digits and the year has four, with dots between them.
        String strDate = DateFormat.format("dd.MM.yyyy", date).toString();
        setFieldText(labelId, strDate);
    }

    private void setFieldText(int labelId, double value) {
        // Locale.ENGLISH keeps a dot as the decimal separator on every device; for example 3.5
        // becomes "3.50".
        setFieldText(labelId, String.format(Locale.ENGLISH, "%.2f", value));
    }

    private void setFieldText(int labelId, int value) {
        setFieldText(labelId, String.format(Locale.ENGLISH, "%d", value));
    }

    public List<Integer> getContractList() {
        return mContractsList;
    }

    public PricingContracts getPrContracts() {
        return prContracts;
    }

    public PROutletContractInfo getCurrentContractInfo() {
        return mCurrPRContractInfo;
    }

    /**
     * Returns the same callback the subtitle tap passes to the contract choice dialog.
     */
    public ContractsChoiceFragmentDialog.DismissCallback getDissmisCalback() {
        return mContractsChoiceCallBack;
    }

    /**
     * Shown instead of the decline dialog when no decline reasons exist. It is built with empty
     * arguments, and a tap outside does not close it; only OK does.
     */
    public static class NoReasonsDialog extends DialogFragment {

        private static NoReasonsDialog newInstance() {
            NoReasonsDialog noReasonsDialog = new NoReasonsDialog();
            noReasonsDialog.setArguments(new Bundle());
            return noReasonsDialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog d = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                    .setMessage(R.string.c_msg_attention)
                    .setMessage(R.string.msg_no_decline_reasons)
                    .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .create();
            d.setCanceledOnTouchOutside(false);
            return d;
        }
    }

    /**
     * Activation needs editable contracts and a nonzero absolute target price. When there is a
     * bonus and a nonzero maximum current discount, a nonzero current discount is also required:
     * bonus set, maximum 10 and current 0 gives false. Without a bonus the discount is not
     * checked.
     */
    private boolean checkActivation() {
        if (!prContracts.IsContractEditable())
            return false;

        if (mCurrPRContractInfo.m_dPriceCalcValueApr == 0.0)
            return false;

        if ((mCurrPRContractInfo.m_nBonusId != 0) && (mCurrPRContractInfo.m_dMaxDiscountCurrent != 0.0))
            if (mCurrPRContractInfo.m_dCurrentPercentDiscount == 0)
                return false;

        return true;
    }

    /**
     * Keeps mNumPadLocked in step with the pad's own lifecycle, so onClick knows whether to build
     * a new pad or reuse the open one.
     */
    private NumPad.LifeCycleCallback mLifeCycleNumPadCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadLocked = false;
        }
    };

    /**
     * Returns whether a pad was closed. onPause, onFilterSelected and onFiltersReset ignore the
     * result.
     */
    private boolean closeCalc() {
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
            return true;
        } else
            return false;
    }

    /**
     * Empty input counts as 0. The input is rounded to two decimals only for the range check; for
     * example "7.456" becomes 745.6, is rounded to 746 and is checked as 7.46. The stored value is
     * parsed again from the raw input. On success the contracts recalculate, the contract is saved
     * and the view and filter are rebuilt. Returns false when the value is out of range.
     */
    private boolean saveData(int labelId, String inputFilter) {
        boolean isValid = true;
        switch (labelId) {
            case R.string.label_pr_conc_target_abs_price:
                double o_dPriceCalcValueApr = Math.round((TextUtils.isEmpty(inputFilter) ? 0 : Double.valueOf(inputFilter)) * 100.0) / 100.0;
                // Accepted range is from 0 up to the contract's m_dPriceCalcValue inclusive.
                if (o_dPriceCalcValueApr < 0 || o_dPriceCalcValueApr > mCurrPRContractInfo.m_dPriceCalcValue) {

                    mErrorMessage = (getActivity().getResources().getString(R.string.msg_pricing_consider_abs_price));
                    CantEnterDialog.newInstance(mErrorMessage).show(getFragmentManager(), "error_message");
                    isValid = false;
                } else {
                    mCurrPRContractInfo.m_dPriceCalcValueApr = !TextUtils.isEmpty(inputFilter) ? Double.valueOf(inputFilter) : 0;
                    prContracts.UpdateCurrentContractInfo();
                    mCurrPRContractInfo.save();
                    updateView();
                    refreshFilter();
                }
                // Runs after either outcome: a contract still new that now passes checkActivation
                // gets a toast reminding the user it is not activated.
                if ((mCurrPRContractInfo.m_eState == csNew) && (checkActivation()))
                    Toast.makeText(getActivity(),
                            R.string.msg_pricing_contract_not_activated,
                            Toast.LENGTH_SHORT).show();
                break;
            case R.string.label_pr_conc_target_discount:
                double o_dCurrentPercentDiscount = Math.round((TextUtils.isEmpty(inputFilter) ? 0 : Double.valueOf(inputFilter)) * 100.0) / 100.0;
                // Accepted range is from 0 up to m_dMaxDiscountCurrent inclusive. The error text
                // shows that maximum, formatted in the default locale.
                if (o_dCurrentPercentDiscount < 0 || o_dCurrentPercentDiscount > mCurrPRContractInfo.m_dMaxDiscountCurrent) {

                    mErrorMessage = (String.format(getActivity().getResources().getString(R.string.msg_pricing_curr_discount), mCurrPRContractInfo.m_dMaxDiscountCurrent));
                    CantEnterDialog.newInstance(mErrorMessage).show(getFragmentManager(), "error_message");
                    isValid = false;
                } else {
                    mCurrPRContractInfo.m_dCurrentPercentDiscount = !TextUtils.isEmpty(inputFilter) ? Double.valueOf(inputFilter) : 0;
                    prContracts.UpdateCurrentContractInfo();
                    mCurrPRContractInfo.save();
                    updateView();
                    refreshFilter();
                }
                if ((mCurrPRContractInfo.m_eState == csNew) && (checkActivation()))
                    Toast.makeText(getActivity(),
                            R.string.msg_pricing_contract_not_activated,
                            Toast.LENGTH_SHORT).show();
                break;
            case R.string.label_pr_stock_inbev:
                double o_dStock = Math.round((TextUtils.isEmpty(inputFilter) ? 0 : Double.valueOf(inputFilter)) * 100.0) / 100.0;
                // Stock is checked and saved only when the contract has no bonus. With a bonus the
                // input is ignored and true is returned, so the pad can move on.
                if (mCurrPRContractInfo.m_nBonusId == 0) {
                    if (o_dStock < 0 || o_dStock > mCurrPRContractInfo.m_dMaxStock) {
                        mErrorMessage = getActivity().getResources().getString(R.string.msg_pricing_max_stock);
                        // The stock keeps its last accepted value. Nothing is saved on this path.
                        CantEnterDialog.newInstance(mErrorMessage).show(getFragmentManager(), "error_message");
                        isValid = false;
                    } else {
                        mCurrPRContractInfo.m_dStock = !TextUtils.isEmpty(inputFilter) ? Double.valueOf(inputFilter) : 0;
                        prContracts.UpdateCurrentContractInfo();
                        mCurrPRContractInfo.save();
                        updateView();
                        refreshFilter();
                    }
                    if ((mCurrPRContractInfo.m_eState == csNew) && (checkActivation()))
                        Toast.makeText(getActivity(),
                                R.string.msg_pricing_contract_not_activated,
                                Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return isValid;

    }
}
