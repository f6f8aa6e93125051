/*
 * Shows an outlet's debts in one of two layouts, chosen in onCreate. The first is a detail form
 * for one customer: a header of totals read from the database above a selectable debt list driven
 * by DebtsListAdapter. The second is a list of customers with debts, where a tap opens
 * DebtActivity for that one customer. onCreate settles the outlet, customer, pay date and parent
 * company from intent extras, fragment arguments or saved state; onCreateView inflates the
 * matching layout; onActivityCreated builds the adapter and fills the header in the
 * single-customer case. Multi-select mode rewires the multiselect button to toggle select-all and
 * keeps a summary label and the pay button in step through onItemSelected, while broadcasts,
 * activity results, visibility and a new parent company choice refresh or rebuild the adapter.
 */
package com.solroren.sw.general.outlets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.directory.debts.ParentCompaniesChoiceFragmentDialog;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets_task.details.ExpandableTextView;

import java.util.ArrayList;
import java.util.Locale;

public class DebtsFragment extends BaseOutletInfoFragment
        implements DebtsListAdapter.ISelectionListener
{
    /**
     * Action of the IntentFilter registered in onAttach; a local broadcast with this action makes
     * the debt list adapter refresh its state.
     */
    public static final String DEBTS_ML_FRAGMENT_TAG = "DebtsMLListFragment.Fragment_Tag";
    /**
     * Request code checked in onActivityResult; only an OK result carrying it refreshes the list.
     */
    public static final int REQUEST_CODE = 3855;
    public static final String BUNDLE_SHOW_DEBTS_FOR_ONE_CUSTOMER_KEY = "BUNDLE_SHOW_DEBTS_FOR_ONE_CUSTOMER_KEY";
    public static final String BUNDLE_COMPANY_ID_KEY = "BUNDLE_COMPANY_ID_KEY";
    public static final String BUNDLE_CUST_ID_KEY = "BUNDLE_CUST_ID_KEY";
    public static final String BUNDLE_PAY_DATE_KEY = "BUNDLE_PAY_DATE_KEY";
    public static final String BUNDLE_CUST_NAME_KEY = "BUNDLE_CUST_NAME_KEY";
    public static final String BUNDLE_EXPANDED_ITEMS_KEY = "BUNDLE_EXPANDED_ITEMS_KEY";
    public static final String BUNDLE_IN_SEPARATE_FORM_KEY = "BUNDLE_IN_SEPARATE_FORM_KEY";
    public static final String BUNDLE_MAX_AVAILABLE_KEY = "BUNDLE_MAX_AVAILABLE_KEY";
    private static final String BUNDLE_IS_ALL_SELECTED = "BUNDLE_IS_ALL_SELECTED";
    private static final String BUNDLE_IS_EXTRA_DATA_VISIBLE = "BUNDLE_IS_EXTRA_DATA_VISIBLE";
    private static final String BUNDLE_IS_MULTISELECT_ENABLED = "BUNDLE_IS_MULTISELECT_ENABLED";

    private long mOutletId;
    /**
     * Pay date handed to DebtsListAdapter; stays -1 when neither the extras nor the arguments
     * supply one.
     */
    private double mPayDate = -1;
    private int mCustId;
    private String mPCompId;
    private String mCustName;
    /**
     * Chooses the layout: true gives the single-customer detail form, false the list of customers.
     * It is decided in onCreate and kept across recreation.
     */
    private boolean mShowDebtsForOneCustomer;
    /**
     * Selection count that onItemSelected treats as "everything selected"; -1 until the first
     * select-all toggle records the adapter's selected amount.
     */
    private int mMaxAvailable = -1;
    /**
     * When true the fragment toolbar is shown and the customer name is appended to the outlet name
     * in the header.
     */
    private boolean mInSeparateForm = false;

    /**
     * Whether select-all is in effect; it sets the multiselect button icon and the direction of
     * the next toggle.
     */
    private boolean mIsAllSelected;

    /**
     * Both preferences are read once when the fragment object is created, not on each refresh.
     */
    private boolean mShowCurrentDebtForOutletAndPcomp = Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get();
    /**
     * Decides which header rows are bound and hidden, the extra title text, and whether the parent
     * company chooser can appear.
     */
    private boolean mDebtsByParentCompany = Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get();

    private ExpandableTextView mDebtsTypeLabel = null;
    private TextView mNameLabel = null;
    private TextView mNameValue = null;
    private TextView mAddressLabel = null;
    private TextView mAddressValue = null;
    private TextView mDebtLabel = null;
    private TextView mDebtValue = null;
    private TextView mDebtOverdueLabel = null;
    private TextView mDebtOverdueValue = null;
    private TextView mDebtOverdueDelayValue = null;
    private TextView mLastPayDate = null;
    private TextView mDebtDelayValue = null;
    private TextView mDebtLimitLabel = null;
    private TextView mDebtLimitValue = null;
    private TextView mDebtLimitDelay = null;
    private TextView mDebtAverageAmount = null;
    private TextView mExtraTitleTextView;
    private LinearLayout mExtraDataArea = null;
    private ImageView mExtraDataButton = null;
    private ListViewEmpty mListView = null;
    private DebtsListAdapter mDebtsListAdapter = null;
    private DebtsByCustomerListAdapter mDebtsByCustomerListAdapter;
    private TextView mParentCompanySubtitleTextView;

    private ImageView mMultiselectButton;
    private ImageView mPayButton;

    @Override
    protected String getCurrentActivityId()
    {
        return ETransportActivity.act_Debts.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;

        // Fresh start: values are read from the activity's intent extras first; the fragment
        // arguments may then override them.
        if (savedInstanceState == null)
        {
            Bundle data = getActivity().getIntent().getExtras();
            if (data != null)
            {
                mShowDebtsForOneCustomer = data.getBoolean(BUNDLE_SHOW_DEBTS_FOR_ONE_CUSTOMER_KEY, false);
                mCustId = data.getInt(BUNDLE_CUST_ID_KEY, -1);
                mOutletId = data.getLong("BUNDLE_OUTLET_ID");
                mPayDate = data.getDouble(BUNDLE_PAY_DATE_KEY, -1);
                mCustName = data.getString(BUNDLE_CUST_NAME_KEY);
            }

            // Without the one-customer flag the customer query decides the layout: a count below 2
            // gives the detail form. For example 3 customers keep the customer list, while exactly
            // 1 switches to the form and takes that customer's id and name from columns 0 and 1.
            // With 0 the form is used and mCustId keeps its earlier value.
            if (!mShowDebtsForOneCustomer)
            {
                // In this branch the arguments replace the outlet id and pay date read from the
                // extras.
                mOutletId = getArguments().getLong("BUNDLE_OUTLET_ID");
                mPayDate = getArguments().getDouble(BUNDLE_PAY_DATE_KEY, -1);
                mInSeparateForm = getArguments().getBoolean(BUNDLE_IN_SEPARATE_FORM_KEY, false);
                Cursor cur = MainDbProvider.query(DbDebts.getCustListWithDebts(mOutletId));
                int count = cur.getCount();
                mShowDebtsForOneCustomer = (count < 2);
                if (count == 1)
                {
                    cur.moveToFirst();
                    mCustId = cur.getInt(0);
                    mCustName = cur.getString(1);
                }
                cur.close();
            }
            else
            {
                // The one-customer flag arrives as an extra, as the customer list's item click
                // sends it through DebtActivity, so the form stands alone and shows its toolbar.
                mInSeparateForm = true;
            }
        }
        else
        {
            // On recreation the database count is skipped; select-all and multiselect state are
            // restored later in onActivityCreated.
            mOutletId = savedInstanceState.getLong("BUNDLE_OUTLET_ID");
            mCustId = savedInstanceState.getInt(BUNDLE_CUST_ID_KEY);
            mPayDate = savedInstanceState.getDouble(BUNDLE_PAY_DATE_KEY);
            mCustName = savedInstanceState.getString(BUNDLE_CUST_NAME_KEY);
            mPCompId = savedInstanceState.getString(BUNDLE_COMPANY_ID_KEY);
            mShowDebtsForOneCustomer = savedInstanceState.getBoolean(BUNDLE_SHOW_DEBTS_FOR_ONE_CUSTOMER_KEY);
            mInSeparateForm = savedInstanceState.getBoolean(BUNDLE_IN_SEPARATE_FORM_KEY);
            mMaxAvailable = savedInstanceState.getInt(BUNDLE_MAX_AVAILABLE_KEY);
        }

        // Falls back to the outlet's parent company when none was saved; initDebtsTitle may still
        // replace it on first creation.
        if (TextUtils.isEmpty(mPCompId))
            mPCompId = DbDebts.getOutletParentCompany(mOutletId);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout parentView, Bundle savedInstanceState)
    {
        // The toolbar is visible only when the form stands on its own.
        mFragmentToolbar.setVisibility(mInSeparateForm ? View.VISIBLE : View.GONE);
        hideInetAvailabilityView();
        View mainView = null;
        if (mShowDebtsForOneCustomer)
        {
            mFragmentToolbar.setTitle(getActivity().getString(R.string.label_outlet_menu_debts));

            mainView = inflater.inflate(R.layout.frg_debts_ml_list, null);
            mNameLabel = (TextView) mainView.findViewById(R.id.frg_debts_ml_debt_name_label);
            mNameValue = (TextView) mainView.findViewById(R.id.frg_debts_ml_debt_name_value);
            mAddressLabel = (TextView) mainView.findViewById(R.id.frg_debts_ml_debt_address_label);
            mAddressValue = (TextView) mainView.findViewById(R.id.frg_debts_ml_debt_address_value);
            mDebtLabel = (TextView) mainView.findViewById(R.id.frg_debts_ml_debt_label);
            mDebtValue = (TextView) mainView.findViewById(R.id.frg_debts_ml_debt_value);
            mDebtOverdueLabel = (TextView) mainView.findViewById(R.id.frg_debts_ml_debt_overdue_label);
            mDebtOverdueValue = (TextView) mainView.findViewById(R.id.frg_debts_ml_debt_overdue_value);
            mLastPayDate = (TextView) mainView.findViewById(R.id.frg_debts_ml_debt_last_pay_date);
            mDebtOverdueDelayValue = (TextView) mainView.findViewById(R.id.frg_debts_ml_debt_overdue_delay_value);

            // Delay, limit and average views are bound only when debts are not grouped by parent
            // company. Otherwise these fields stay null and reInitHeaderViewsData hides their
            // areas instead of writing to them.
            if (!mDebtsByParentCompany)
            {
                mDebtDelayValue = (TextView) mainView.findViewById(R.id.frg_debts_ml_debt_delay_value);
                mDebtLimitLabel = (TextView) mainView.findViewById(R.id.frg_debts_ml_debt_limit_label);
                mDebtLimitValue = (TextView) mainView.findViewById(R.id.frg_debts_ml_debt_limit_value);
                mDebtLimitDelay = (TextView) mainView.findViewById(R.id.frg_debts_ml_debt_limit_delay_value);
                mDebtAverageAmount = (TextView) mainView.findViewById(R.id.frg_debts_ml_debt_average_amount_value);
            }
            mDebtsTypeLabel = (ExpandableTextView) mainView.findViewById(R.id.frg_debts_expandable_description);
            mListView = (ListViewEmpty) mainView.findViewById(R.id.frg_debts_ml_listview);

            mExtraDataArea = (LinearLayout) mainView.findViewById(R.id.frg_debts_ml_extra_list_info_area);
            mExtraDataButton = (ImageView) mainView.findViewById(R.id.frt_debts_expandable_extra_data_expandable_button);

            // Extra data is shown by default only on wide screens, otherwise the saved state is kept
            boolean isExtraDataVisible = getActivity().getResources().getBoolean(R.bool.config_has_600dp)
                    && (savedInstanceState == null || savedInstanceState.getBoolean(BUNDLE_IS_EXTRA_DATA_VISIBLE));
            mExtraDataArea.setVisibility(isExtraDataVisible ? View.VISIBLE : View.GONE);
            mExtraDataButton.setImageResource(isExtraDataVisible ? R.drawable._chevron_up : R.drawable._chevron_down);

            // Flips the extra area and its chevron together; onSaveInstanceState reads the area's
            // visibility back.
            mExtraDataButton.setOnClickListener(v ->
            {
                if (mExtraDataArea.getVisibility() == View.GONE)
                {
                    mExtraDataButton.setImageResource(R.drawable._chevron_up);
                    mExtraDataArea.setVisibility(View.VISIBLE);
                }
                else
                {
                    mExtraDataButton.setImageResource(R.drawable._chevron_down);
                    mExtraDataArea.setVisibility(View.GONE);
                }
            });

            mMultiselectButton = mainView.findViewById(R.id.frg_debts_multiselect);
            mPayButton = mainView.findViewById(R.id.frg_debts_pay);
            // Before select mode this button only enters it; startSelectMode replaces the listener
            // with the select-all toggle.
            mMultiselectButton.setOnClickListener(v -> startSelectMode());
            mPayButton.setOnClickListener(v -> mDebtsListAdapter.payDebts());
            // Pay starts disabled; refreshGrayToolbar enables it only for a nonzero selection.
            mPayButton.setEnabled(false);
            mExtraTitleTextView = mainView.findViewById(R.id.frg_debts_extra_title);
            mParentCompanySubtitleTextView = mainView.findViewById(R.id.frg_debts_parent_comp_subtitle);
        }
        else
        {
            // Customer list layout: a bare ListView over the full debt info for the outlet and
            // parent company, with expanded rows restored from saved state or none on a fresh
            // start.
            ListView listView = new ListView(getActivity());
            mainView = listView;

            ArrayList<Integer> expandedItems = (savedInstanceState == null) ? new ArrayList<Integer>() :
                    savedInstanceState.getIntegerArrayList(BUNDLE_EXPANDED_ITEMS_KEY);
            mDebtsByCustomerListAdapter = new DebtsByCustomerListAdapter(getActivity(),
                    DbDebts.getDebtFullInfo(mOutletId, mPCompId),
                    mDebtsByParentCompany,
                    expandedItems);
            listView.setAdapter(mDebtsByCustomerListAdapter);

            // Opens DebtActivity with the one-customer flag, the customer id and name, and the
            // outlet id, so the new fragment goes straight to the detail form for the tapped row.
            listView.setOnItemClickListener((arg0, v, position, arg3) ->
            {
                Logger.log(Event.OrderFormOLInfoDebts, Activity.Click);
                DebtsModel customerDebtsInfo = mDebtsByCustomerListAdapter.getItem(position);
                Intent debtsFormIntent = new Intent(getActivity(), DebtActivity.class);
                debtsFormIntent.putExtra(BUNDLE_SHOW_DEBTS_FOR_ONE_CUSTOMER_KEY, true);
                debtsFormIntent.putExtra(BUNDLE_CUST_ID_KEY, customerDebtsInfo.cust_Id);
                debtsFormIntent.putExtra(BUNDLE_CUST_NAME_KEY, customerDebtsInfo.cust_Name);
                debtsFormIntent.putExtra("BUNDLE_OUTLET_ID", mOutletId);
                startActivity(debtsFormIntent);
            });
        }


        // The drawer is locked in both layouts.
        getToolbarActivity().setDrawerLocked(true);
        parentView.addView(mainView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (mShowDebtsForOneCustomer)
        {
            // After recreation the restored parent company is kept over the default one.
            initDebtsTitle(savedInstanceState == null);
            // The adapter is built after initDebtsTitle so it uses the parent company that may
            // have just been chosen there; the last argument tells it whether this is a fresh
            // creation.
            mDebtsListAdapter = new DebtsListAdapter(this, mListView, mOutletId, mPCompId, mCustId, mPayDate, (savedInstanceState == null));
            // This hides the buttons for an empty list and shows them otherwise.
            setDebtMultiSelectVisibility();
            // The adapter reports selection changes back through onItemSelected.
            mDebtsListAdapter.setSelectionListener(this);
            mListView.setAdapter(mDebtsListAdapter);
            // The header is filled after the adapter exists because reInitHeaderViewsData checks
            // whether the adapter is empty to blank the amounts.
            reInitHeaderViewsData();
            // The select-all flag is restored before startSelectMode, which clears the selection;
            // the adapter restores its own state last, so the saved selection is what remains.
            if (savedInstanceState != null)
            {
                mIsAllSelected = savedInstanceState.getBoolean(BUNDLE_IS_ALL_SELECTED);
                if(savedInstanceState.getBoolean(BUNDLE_IS_MULTISELECT_ENABLED, false))
                {
                    startSelectMode();
                }
                mDebtsListAdapter.restoreState(savedInstanceState);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putLong("BUNDLE_OUTLET_ID", mOutletId);
        outState.putInt(BUNDLE_CUST_ID_KEY, mCustId);
        outState.putDouble(BUNDLE_PAY_DATE_KEY, mPayDate);
        outState.putInt(BUNDLE_MAX_AVAILABLE_KEY, mMaxAvailable);
        outState.putString(BUNDLE_CUST_NAME_KEY, mCustName);
        outState.putString(BUNDLE_COMPANY_ID_KEY, mPCompId);
        outState.putBoolean(BUNDLE_SHOW_DEBTS_FOR_ONE_CUSTOMER_KEY, mShowDebtsForOneCustomer);
        outState.putBoolean(BUNDLE_IN_SEPARATE_FORM_KEY, mInSeparateForm);
        // Only the adapter of the current layout exists, so each block saves state for one layout
        // only.
        if (mDebtsListAdapter != null)
        {
            mDebtsListAdapter.saveState(outState);
            outState.putBoolean(BUNDLE_IS_MULTISELECT_ENABLED, mDebtsListAdapter.getMultiselectMode());
        }
        if (mDebtsByCustomerListAdapter != null)
            outState.putIntegerArrayList(BUNDLE_EXPANDED_ITEMS_KEY, mDebtsByCustomerListAdapter.getExpandedItems());
        outState.putBoolean(BUNDLE_IS_ALL_SELECTED, mIsAllSelected);

        // False in the customer list layout, where the extra area is never inflated.
        boolean isExtraDataVisible = mExtraDataArea != null && mExtraDataArea.getVisibility() != View.GONE;
        outState.putBoolean(BUNDLE_IS_EXTRA_DATA_VISIBLE, isExtraDataVisible);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context)
    {
        // Registered for the whole time the fragment is attached and unregistered in onDetach, so
        // broadcasts arrive even while the view is not shown.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter(DEBTS_ML_FRAGMENT_TAG));
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDetach();
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_outlet_menu_debts;
    }

    /**
     * Enters multi-select: the adapter switches to multiselect with nothing selected and the label
     * reads a count and sum of 0. The multiselect button then toggles select-all, and the toggle
     * is refused with a snackbar while the adapter reports more than its maximum count.
     */
    private void startSelectMode()
    {
        mMultiselectButton.setOnClickListener(v ->
        {
            if (!mDebtsListAdapter.hasMoreThanMaxCount())
            {
                // Flips select-all; the adapter's multiselect mode and the list's choice mode
                // follow the new value, so deselecting all also turns the adapter's multiselect
                // mode off.
                mIsAllSelected = !mIsAllSelected;
                mDebtsListAdapter.setMultiselectMode(mIsAllSelected);
                mListView.setChoiceMode(mIsAllSelected ? ListView.CHOICE_MODE_MULTIPLE :
                        ListView.CHOICE_MODE_SINGLE);
                mDebtsListAdapter.selectDeselectAll(mIsAllSelected);
                // Shows the select-all or unselect-all icon and text until onItemSelected or
                // resetGrayToolbar overwrites the label.
                refreshGrayToolbar();
                // The first toggle that selects everything records how many rows that is. For
                // example, if it selects 12 rows, mMaxAvailable becomes 12, and selecting 12 rows
                // by hand later counts as "all selected" in onItemSelected.
                if(mMaxAvailable == -1)
                {
                    mMaxAvailable = mDebtsListAdapter.getAmountSelected();
                }
                if (mIsAllSelected)
                {
                    onItemSelected(mDebtsListAdapter.getAmountSelected(), mDebtsListAdapter.sumDebt());
                }
                else
                {
                    resetGrayToolbar();
                }
            }
            else
            {
                // The error text is filled with a fixed count and shown in the brand colour.
                Snackbar snackbar = Snackbar.make(getView(),
                        String.format(getString(R.string.label_distribution_select_error), 500),
                        Snackbar.LENGTH_LONG);
                TextView snackBarText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                snackBarText.setTextColor(getResources().getColor(R.color._color_brand));
                snackbar.show();
            }
        });

        mPayButton.setOnClickListener(v ->
        {
            mDebtsListAdapter.payDebts();
        });

        mDebtsListAdapter.setMultiselectMode(true);
        mDebtsListAdapter.selectDeselectAll(false);
        refreshGrayToolbar(0, 0);
    }

    /**
     * Builds the summary label and enables pay only for a nonzero selection. For example, a count
     * of 3 and a sum of 1250.5 give "<selected> 3  <sum>, <currency>: 1250.50"; Locale.US keeps a
     * dot as the decimal separator.
     */
    private void refreshGrayToolbar(int selectionCount, double selectionSum)
    {
        String sumFormat = "%s %d  %s, %s: %.2f";

        refreshGrayToolbar(String.format(Locale.US, sumFormat, getString(R.string.ab_label_selected), selectionCount,
                getString(R.string.calc_info_sum), mDebtsListAdapter.getCurrencyLabel(), selectionSum));
        // The pay button is tinted blue when enabled and given a transparent filter when disabled.
        mPayButton.setEnabled(selectionCount == 0 ? false : true);
        if (mPayButton.isEnabled())
        {
            mPayButton.setColorFilter(getContext().getResources().getColor(R.color._color_blue));
        }
        else
        {
            mPayButton.setColorFilter(getContext().getResources().getColor(R.color.transparent));
        }
    }

    /**
     * The icon follows mIsAllSelected; a null label shows the matching select-all or unselect-all
     * text instead of a summary.
     */
    private void refreshGrayToolbar(String label)
    {
        mMultiselectButton.setImageResource(mIsAllSelected ? R.drawable._ic_ab_unselect_dark :
                R.drawable._ic_ab_select_all_dark);
        if (label != null)
            mDebtsTypeLabel.setText(label);
        else
            mDebtsTypeLabel.setText(getString(mIsAllSelected ?
                    R.string.ab_label_unselect_all :
                    R.string.ab_label_select_all));
    }

    private void refreshGrayToolbar()
    {
        refreshGrayToolbar(null);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts are ignored while the fragment is not added; in the customer list layout
            // the adapter is null, so nothing is refreshed.
            if (isAdded() && getActivity() != null)
            {
                if (mDebtsListAdapter != null)
                    mDebtsListAdapter.refreshState();
            }
        }
    };

    /**
     * A missing adapter counts as an empty list, so both buttons are hidden.
     */
    private void setDebtMultiSelectVisibility()
    {
        if (mDebtsListAdapter == null || mDebtsListAdapter.getCount() == 0)
        {
            mMultiselectButton.setVisibility(View.GONE);
            mPayButton.setVisibility(View.GONE);
        }
        else
        {
            mMultiselectButton.setVisibility(View.VISIBLE);
            mPayButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == android.app.Activity.RESULT_OK && requestCode == REQUEST_CODE)
        {
            if (mDebtsListAdapter != null)
                mDebtsListAdapter.refreshState();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible the list is refreshed, and outside multiselect mode the label goes
        // back to the debt details title; the open event is logged in both layouts.
        if (isVisibleToUser)
        {
            if (mDebtsListAdapter != null)
            {
                mDebtsListAdapter.refreshState(true);
                if (!mDebtsListAdapter.getMultiselectMode())
                {
                    resetGrayToolbar();
                }
            }
            Logger.log(Event.OrderFormOLInfoDebts, Activity.Open);
        }
    }

    @Override
    public void onItemSelected(int count, double beginningAmount)
    {
        // Select-all holds only when the count equals mMaxAvailable, so while that is still -1 it
        // stays false. For example, with 12 available and 11 selected the flag is false and the
        // button offers select-all again.
        mIsAllSelected = (count == mMaxAvailable);
        refreshGrayToolbar(count, beginningAmount);
    }

    public void resetGrayToolbar()
    {
        mDebtsTypeLabel.setText(getString(R.string.label_debt_full_info_debt_details));
    }

    /**
     * Called when the parent company dialog closes. The same id does nothing; a new id rebuilds
     * the adapter as a fresh one, refreshes the buttons and header as onActivityCreated does, and
     * leaves multi-select so the button again enters select mode.
     */
    private ParentCompaniesChoiceFragmentDialog.DismissCallback mParentCompaniesChoiceCallback =
            newPComp ->
            {
                if (!TextUtils.equals(mPCompId, newPComp))
                {
                    mPCompId = newPComp;
                    mDebtsListAdapter = new DebtsListAdapter(DebtsFragment.this, mListView, mOutletId, mPCompId,
                            mCustId, mPayDate, true);
                    setDebtMultiSelectVisibility();
                    mDebtsListAdapter.setSelectionListener(DebtsFragment.this);
                    mListView.setAdapter(mDebtsListAdapter);
                    reInitHeaderViewsData();
                    mDebtsListAdapter.setMultiselectMode(false);
                    mIsAllSelected = false;
                    mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    mMultiselectButton.setOnClickListener(v -> startSelectMode());

                }
            };

    /**
     * Opens the parent company dialog with the outlet and current parent company; the callback
     * above receives the choice.
     */
    private View.OnClickListener mPCompChooserClickListener = v ->
    {
        ParentCompaniesChoiceFragmentDialog dlg = new ParentCompaniesChoiceFragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("BUNDLE_OUTLET_ID_KEY", mOutletId);
        bundle.putString("BUNDLE_PCOMP_ID_KEY", mPCompId);
        dlg.setArguments(bundle);
        dlg.setDismissCallback(mParentCompaniesChoiceCallback);
        dlg.show(getToolbarActivity().getSupportFragmentManager(), "PCompDialog");
    };

    /**
     * Fills the header from the first row of full debt info for the outlet, parent company and
     * customer; with no row the views keep their old text. Columns map to views by position: 0
     * name, 1 address, 2 debt, 3 last pay date, 4 type text, 10 and 11 overdue, and 5 to 8 the
     * delay, limit and average rows.
     */
    private void reInitHeaderViewsData()
    {
        try (Cursor rcSet = MainDbProvider.query(DbDebts.getDebtFullInfo(mOutletId, mPCompId, mCustId)))
        {
            if (rcSet != null && rcSet.moveToFirst())
            {
                // When the tree mode preference is nonzero and the adapter has no rows, all
                // amounts are blanked while labels, name and address are still shown.
                boolean isEmptyValues = Preferences.getObj().I_DEBTS_TREE_MODE.get() != 0 &&
                        mDebtsListAdapter != null &&
                        mDebtsListAdapter.isEmpty();

                String debtCur = DbCountryInfo.getCurrencyName();

                String debstLabel = rcSet.getString(4);
                // A non-empty type text goes on a second line under the details title; any
                // non-null type text, even an empty one, allows two collapsed lines instead of
                // one.
                mDebtsTypeLabel.setText((debstLabel != null && !debstLabel.equals("")) ?
                        String.format("%s\n%s", getString(R.string.label_debt_full_info_debt_details), debstLabel) :
                        getString(R.string.label_debt_full_info_debt_details));
                mDebtsTypeLabel.setMaxCollapsedLines((debstLabel != null) ? 2 : 1);

                int textLabelId = (Preferences.getObj().B_OUTLET_NAME_SHOW.get()) ?
                        R.string.label_debt_full_info_actual_name :
                        R.string.label_debt_full_info_legal_name;
                mNameLabel.setText(textLabelId);
                String outletName = rcSet.getString(0);
                // In a separate form the customer is appended as "Outlet (Customer)".
                if (mInSeparateForm && mCustName != null)
                    outletName += " (" + mCustName + ")";
                mNameValue.setText(outletName);
                textLabelId = (Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get()) ?
                        R.string.label_debt_full_info_actual_address :
                        R.string.label_debt_full_info_legal_address;
                mAddressLabel.setText(textLabelId);
                mAddressValue.setText(rcSet.getString(1));
                mDebtLabel.setText(String.format(Locale.ENGLISH, getString(R.string.label_debt_full_info_debt), debtCur));
                mDebtValue.setText(isEmptyValues ? "" : rcSet.getString(2));
                mLastPayDate.setText(isEmptyValues ? "" : rcSet.getString(3));
                mDebtOverdueLabel.setText(String.format(Locale.ENGLISH,
                        getString(R.string.label_debt_full_info_debt_overdue), debtCur));
                mDebtOverdueValue.setText(isEmptyValues ? "" : rcSet.getString(10));
                mDebtOverdueDelayValue.setText(isEmptyValues ? "" : rcSet.getString(11));

                // The views written here exist only if mDebtsByParentCompany was false when the
                // view was inflated.
                if (!mDebtsByParentCompany)
                {
                    mDebtDelayValue.setText(isEmptyValues ? "" : rcSet.getString(5));
                    mDebtLimitLabel.setText(String.format(Locale.ENGLISH,
                            getString(R.string.label_debt_full_info_debt_limit), debtCur));
                    mDebtLimitValue.setText(isEmptyValues ? "" : rcSet.getString(6));
                    mDebtLimitDelay.setText(isEmptyValues ? "" : rcSet.getString(7));
                    mDebtAverageAmount.setText(isEmptyValues ? "" : String.valueOf(rcSet.getDouble(8)));
                }
                else
                {
                    // In parent company mode the delay, limit and average fields were never bound,
                    // so their whole areas are hidden instead.
                    View view = this.getView();
                    view.findViewById(R.id.frg_debts_ml_debt_delay_area).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_debts_ml_debt_limit_area).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_debts_ml_debt_limit_delay_area).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_debts_ml_debt_average_amount_area).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * This must run before the adapter is built. When the subtitle is shown on first creation, it
     * replaces mPCompId with the outlet's first parent company, overriding the value set in
     * onCreate.
     */
    private void initDebtsTitle(boolean firstCreation)
    {
        // The count defaults to 1, which keeps the chooser hidden unless the preference allows
        // querying the real number of parent companies.
        int pCompCount = 1;
        if (mShowCurrentDebtForOutletAndPcomp)
            pCompCount = DbDebts.getPcompQuantity(mOutletId);

        mExtraTitleTextView.setText((mDebtsByParentCompany) ? R.string.label_debts_pcomp_debts_title : R.string.label_debts_outlet_debts_title);
        // The subtitle and chooser appear only when debts are grouped by parent company, the
        // preference is on and there are several companies. For example, 3 companies give
        // "<subtitle> (3)", and tapping the subtitle's parent opens the chooser.
        if (mDebtsByParentCompany && mShowCurrentDebtForOutletAndPcomp && pCompCount > 1)
        {
            mParentCompanySubtitleTextView.setText(String.format("%s (%d)",
                    getActivity().getResources().getString(R.string.label_outlet_debts_parent_company_subtitle),
                    pCompCount));
            ((View) mParentCompanySubtitleTextView.getParent()).setOnClickListener(mPCompChooserClickListener);
            if (firstCreation)
                mPCompId = DbDebts.getFirstPcomp(mOutletId);
        }
        else
        {
            ((View) mParentCompanySubtitleTextView.getParent()).setVisibility(View.GONE);
        }

    }
}
