/*
 * Steps a visit screen through an outlet's pricing contracts one at a time, showing each
 * contract's fields, bonus info and state. The inherited iterator prContracts supplies the current
 * contract on forward and backward page moves. populateContract rebuilds the field rows for the
 * contract's calculation scheme, and updateContract refreshes their visibility, text, caption and
 * action bar buttons. Editable rows open a calculator; its entered values are range-checked,
 * rounded, written back to the contract and saved. The menu activates or declines the contract and
 * opens photo and task screens, and a checkbox filter picks which field set a non-new contract
 * shows.
 */
package com.solroren.sw.SWE.activity_model;

import android.content.Intent;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.AbsMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuItemView;
import com.solroren.sw.SWE.actionbarV5.menu.IOnMenuClickListener;
import com.solroren.sw.SWE.actionbarV5.menu.MenuItem;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.AbsSmartFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.activity_model.activities.NewVisitPhotoActivity;
import com.solroren.sw.SWE.activity_model.activities.OutletTasksActivity;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.pricing.PROutletContractInfo;
import com.solroren.sw.SWE.biz.pricing.PropertiesByScheme;
import com.solroren.sw.SWE.calculator.CalculatorData;
import com.solroren.sw.SWE.calculator.CalculatorElementParams;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.SWE.core.SWCalculator;
import com.solroren.sw.SWE.db.units.Pricing.DbContractParticipationDecline;
import com.solroren.sw.SWE.db.units.Pricing.DbOutletContract;
import com.solroren.sw.SWE.dialogs.DeclineContractParticipationDialog;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.visit.OrderingTime;
import com.solroren.sw.SWE.widget.CheckboxInputWidget;
import com.solroren.sw.SWE.widget.OnDataChangeListener;

import gueei.binding.cursor.RowModel;

import java.util.Date;
import java.util.Locale;

/**
 * Also serves as the click listener of editable field rows; onClick maps the clicked row to the
 * calculator element to preselect.
 */
public class PricingActivityModel extends AbsVisitModel implements View.OnClickListener {


    /**
     * The menu keys 4, 5, 1 and 14 come back as the clicked view's tag, which onMenuItemClick
     * switches on; findMenuButtons looks up keys 4 and 5 to show or hide the activate and cancel
     * buttons.
     */
    private final IMenuAdapter mMenuAdapter = new AbsMenuAdapter() {
        @Override
        public SparseArray<MenuItem> getMenuItems() {
            SparseArray<MenuItem> menuItems = new SparseArray<MenuItem>();
            menuItems.put(4, new MenuItem(R.string.label_pr_activate_title, R.drawable.action_contract_activate));
            menuItems.put(5, new MenuItem(R.string.label_pr_cancel_title, R.drawable.action_contract_cancel));
            menuItems.put(1, new MenuItem(R.string.label_visit_photo, R.drawable.ic_add_photos));
            menuItems.put(14, new MenuItem(R.string.label_outlet_menu_tasks, R.drawable.ic_tasks));
            return menuItems;
        }

        @Override
        public IOnMenuClickListener getMenuItemClickListener() {
            return new IOnMenuClickListener() {
                @Override
                public boolean onMenuItemClick(View v) {
                    switch ((Integer) v.getTag()) {
                        case 4:
                            // Only a successful activation checks the filter and refreshes the
                            // whole contract view, so the new state's buttons and fields apply.
                            if (mCurrPRContractInfo.Activate()) {
                                mFieldsFilter.setChecked(true);
                                updateContract();
                            }
                            break;
                        case 5:
                            //Request user for reason
                            final boolean hasReasons = DbContractParticipationDecline.hasDeclineReasons();
                            if (hasReasons) {
                                // The dialog is kept in a field so the accept listener can read
                                // its comment once the user confirms.
                                mDlg = new DeclineContractParticipationDialog(getHostActivity(), mCurrPRContractInfo.m_nOlContractId);

                                View.OnClickListener confirmListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mCurrPRContractInfo.m_strCancelReason = mDlg.getComment();
                                        // The state is read before Finish so that a contract that
                                        // was still new gets its filter checked afterwards; if
                                        // Finish fails, the entered reason is still persisted
                                        // through save.
                                        final PROutletContractInfo.eContractState oldState = mCurrPRContractInfo.m_eState;
                                        if (mCurrPRContractInfo.Finish()) {
                                            if ( oldState == PROutletContractInfo.eContractState.csNew) {
                                                mFieldsFilter.setChecked(true);
                                            }
                                            updateContract();
                                        } else
                                            mCurrPRContractInfo.save();
                                    }
                                };
                                mDlg.setOnAcceptListener(confirmListener);
                                mDlg.show();
                            } else {
                                MessageDialog dialog = new MessageDialog(getHostActivity(), 3000,
                                        R.string.msg_no_decline_reasons);
                                dialog.show();
                            }
                            break;
                        case 1:
                            Intent intent = new Intent(getHostActivity(), NewVisitPhotoActivity.class);
                            intent.putExtra("olCardId", mVisit.getOlCardId());
                            getHostActivity().startActivity(intent);
                            break;
                        case 14:
                            Intent intentTasks = new Intent(getHostActivity(), OutletTasksActivity.class);
                            intentTasks.putExtra("visitOutletId", mVisit.getOutletId());
                            getHostActivity().startActivity(intentTasks);
                        default:
                            break;
                    }

                    // Returns true for every tag, including unhandled ones.
                    return true;
                }
            };
        }
    };

    private IFilterAdapter mFilterAdapter;

    /**
     * Switches a non-new contract between the field sets hidden by visibility flags 4 and 2; it is
     * looked up once in initFilters.
     */
    private CheckboxInputWidget mFieldsFilter;
    /**
     * Both guards make the one-time view lookups run only on the first call.
     */
    private boolean mFiltersPopulated = false;
    private boolean mMenuButtonsFound = false;
    private DeclineContractParticipationDialog mDlg;
    private IMenuItemView mMenuItemActivate;
    private IMenuItemView mMenuItemCancel;

    private LinearLayout mContractFieldsContainer = null;
    private TextView mContractDescription = null;
    /**
     * Set from prContracts on page moves; most methods dereference it without a null check, so
     * they rely on a contract having been loaded.
     */
    private PROutletContractInfo mCurrPRContractInfo = null;

    /**
     * Rebuilt on each showCalculator call; saveData and canEnterCondition read the entered values
     * through it.
     */
    private SWCalculator mCalculator = null;
    /**
     * Set in onPause so the next onViewShow only clears it and does not reload the contract,
     * keeping the user's place after another activity returns.
     */
    private boolean mActivityIsPaused = false;

    private MessageDialog contrNotActivatedDialog = null;

    /**
     * Reported by isLastScreen; recomputed after each page move as "no further contract".
     */
    private boolean mIsLastScreen = true;

    @Override
    public void initVisitModel(FragmentActivity activity) {
        super.initVisitModel(activity);
        mOrder = this.getOrderInstance();
    }

    /**
     * Requires findMenuButtons to have run. Activate is shown only for a new contract and is
     * enabled when checkActivation passes; cancel is hidden only once the contract is finished. A
     * new contract gets the filter unchecked and disabled, any other state checked and enabled, so
     * each refresh resets the user's filter choice.
     */
    private void refreshActionBar() {
        mMenuItemActivate.setVisibility(mCurrPRContractInfo.m_eState == PROutletContractInfo.eContractState.csNew ? View.VISIBLE : View.GONE);
        mMenuItemActivate.setEnabled(checkActivation());

        mMenuItemCancel.setVisibility(mCurrPRContractInfo.m_eState == PROutletContractInfo.eContractState.csFinished ? View.GONE : View.VISIBLE);

        mFieldsFilter.setEnabled(mCurrPRContractInfo.m_eState != PROutletContractInfo.eContractState.csNew);
        mFieldsFilter.setChecked(mCurrPRContractInfo.m_eState != PROutletContractInfo.eContractState.csNew);
    }

    @Override
    public void onInitActionBar() {
        //init filter adapter
        initFilterAdapter();

        //init action bar
        getActionBar().initActionBar(new AbsActionBarAdapter() {
            @Override
            public IMenuAdapter getMenuAdapter() {
                return mMenuAdapter;
            }

            @Override
            public IFilterAdapter getFilterAdapter() {
                return mFilterAdapter;
            }
        });
        getActionBar().setFilterIndicatorState(true);
    }

    /**
     * Caches the two menu views on first use; refreshActionBar dereferences them.
     */
    private void findMenuButtons() {
        if (!mMenuButtonsFound) {
            mMenuItemActivate = getActionBar().getMenuItemView(4);
            mMenuItemCancel = getActionBar().getMenuItemView(5);
            mMenuButtonsFound = true;
        }
    }

    private void initFilters(View view) {
        if (!mFiltersPopulated) {
            mFieldsFilter = (CheckboxInputWidget) view.findViewById(R.id.pricing_fields_filters);
            // Starts checked, matching the filter indicator that onInitActionBar turns on.
            mFieldsFilter.setChecked(true);
            mFieldsFilter.setOnDataChangeListener(new OnDataChangeListener() {
                @Override
                public void onDataChange(Object issuer, Object info) {
                    // The indicator mirrors the checkbox. For a new contract the filter has no
                    // effect on row visibility (only flag 1 applies), so only the buttons are
                    // refreshed; otherwise row visibility is recomputed.
                    getActionBar().setFilterIndicatorState(mFieldsFilter.isChecked());
                    if (mCurrPRContractInfo.m_eState == PROutletContractInfo.eContractState.csNew) {
                        refreshActionBar();
                    }
                    else {
                        updateContractFieldsVisability();
                    }
                }
            });

            mFiltersPopulated = true;
        }
    }

    @Override
    public boolean useBinding() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_pricing_contract;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityIsPaused = true;
        // Paired with onOrderingIn in onViewShow, so time away from this screen is recorded
        // against the order number.
        OrderingTime.onOrderingOut(getHostActivity(), mOrder.getOrderNo());
    }

    @Override
    public void postInflatingInit(View modelView) {
        initFilters(modelView);
    }

    @Override
    public boolean onViewShow(int direction) {
        // Stays false when resuming after a pause, since super.onViewShow is then skipped.
        boolean result = false;

        // Recorded on every show, resume included, to balance the onOrderingOut in onPause.
        OrderingTime.onOrderingIn(getHostActivity(), mOrder.getOrderNo());

        if (mActivityIsPaused)
            mActivityIsPaused = false;
        else {
            findMenuButtons();
            if (direction == 1) {
                // The container and description views are looked up once, on the first forward
                // entry.
                if (mContractFieldsContainer == null) {
                    mContractFieldsContainer = (LinearLayout) getHostActivity().findViewById(R.id.pricing_properties);
                    mContractDescription = (TextView) getHostActivity().findViewById(R.id.contract_description_label);
                    // Tapping the description shows its full text in a message dialog.
                    mContractDescription.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MessageDialog dialog =
                                    new MessageDialog(getHostActivity(),
                                            10000,
                                            mContractDescription.getText().toString());
                            dialog.show();
                        }
                    });
                }

                // Entering forward takes the next contract; when the iterator returns null,
                // nothing is populated.
                mCurrPRContractInfo = prContracts.getNextContract();

                if (mCurrPRContractInfo != null) {
                    populateContract();
                }
            } else {
                // Entering from the other direction keeps the current contract and refreshes only
                // its bonus info.
                populateBonusInfoList();
            }

            mIsLastScreen = prContracts.hasNext() ? false : true;

            SalesWorksTracker.getInstance().activityStart("Visit:PricingActivityModel");
            result = super.onViewShow(direction);
        }
        return result;
    }

    /**
     * Returns false when this model handled the move itself, by switching contract or raising the
     * not-activated dialog, and true otherwise.
     */
    @Override
    public boolean onViewHide(int direction) {
        boolean result = true;
        boolean hasNextPrevContract = false;

        if (direction == 1){
            // A new contract that could be activated raises a confirmation before leaving; the
            // isShowing check keeps a second swipe from opening a second dialog.
            if (mCurrPRContractInfo.m_eState == PROutletContractInfo.eContractState.csNew
                    && checkActivation() && (contrNotActivatedDialog == null || !contrNotActivatedDialog.isShowing())) {
                hasNextPrevContract = true;
                showContrNotActivatedDialog();
            }else if (prContracts.hasNext()) {
                hasNextPrevContract = true;
                mCurrPRContractInfo = prContracts.getNextContract();
            }
        } else
            if (direction == -1){
                if(prContracts.hasPrev()){
                    hasNextPrevContract = true;
                }
                // getPrevContract is called and assigned even when hasPrev is false, but the
                // result is populated, and the page held, only when a previous contract exists.
                mCurrPRContractInfo = prContracts.getPrevContract();
            }

        if (hasNextPrevContract){
            populateContract();
        }

        // Example: after advancing to the final contract, hasNext is false, so the screen reports
        // itself as last.
        mIsLastScreen = prContracts.hasNext() ? false : true;

        result = hasNextPrevContract ? false : result;

        return result;
    }

    @Override
    public boolean isLastScreen() {
        return mIsLastScreen;
    }

    private void initFilterAdapter() {
        // Clearing the filter from the action bar just unchecks the box; the checkbox listener
        // then updates the indicator and the fields.
        mFilterAdapter = new AbsSmartFilterAdapter(getActionBar()) {

            @Override
            public void cleanFilter() {
                mFieldsFilter.setChecked(false);
            }
        };
    }

    private void showContrNotActivatedDialog(){
        contrNotActivatedDialog = new MessageDialog(getHostActivity());
        contrNotActivatedDialog.setTitle(R.string.c_msg_attention);
        contrNotActivatedDialog.setMessage(R.string.msg_pricing_contract_not_activated);
        contrNotActivatedDialog.setOnButton(R.string.label_yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes asks the flipper to move on despite the unactivated contract; No only closes
                // the dialog, leaving the user on this contract.
                getFlipperModel().moveNext();
                contrNotActivatedDialog.dismiss();
            }
        });
        contrNotActivatedDialog.setCancelButton(R.string.label_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contrNotActivatedDialog.dismiss();
            }
        });
        contrNotActivatedDialog.show();
    }

    private void populateContract() {
        populateContractFieldsList();
        populateBonusInfoList();
    }

    /**
     * The bonus panel is shown only when the contract has a bonus id; otherwise it is hidden
     * without a query.
     */
    private void populateBonusInfoList() {
        View contrBonusInfoView = getHostActivity().findViewById(R.id.contract_bonus_info);
        if (mCurrPRContractInfo.m_nBonusId != 0) {
            contrBonusInfoView.setVisibility(View.VISIBLE);
            final String productNameColumn;
            // A preference chooses between the full and the short product name column.
            if (Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get()) {
                productNameColumn = "ProductName";
            } else {
                productNameColumn = "ProductShortName";
            }
            Cursor c = MainDbProvider.query(DbOutletContract.getBonusInfoUri(mCurrPRContractInfo.m_nPrctId));
            // Only the first row of the bonus query is used; with no rows, the text views keep
            // their previous values.
            if (c.moveToNext()) {
                ((TextView) contrBonusInfoView.findViewById(R.id.contract_product_short_name)).setText(c.getString(c.getColumnIndex(productNameColumn)));
                ((TextView) contrBonusInfoView.findViewById(R.id.contract_earned)).setText(c.getString(c.getColumnIndex("Earned")));
                ((TextView) contrBonusInfoView.findViewById(R.id.contract_estimate)).setText(c.getString(c.getColumnIndex("Estimate")));
            }
            // The cursor is closed on both paths, whether or not a row was read.
            c.close();
        } else {
            contrBonusInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * The container is emptied first so rows from the previous contract's scheme do not remain.
     */
    private void populateContractFieldsList() {
        //1. Create fields
        mContractFieldsContainer.removeAllViews();
        // The calculation scheme indexes the static property table; each entry yields one row.
        PropertiesByScheme.PropertyVisability[] properties = PropertiesByScheme.properties[mCurrPRContractInfo.m_nCalculationScheme];
        for (int i = 0, len = properties.length; i < len; i++) {
            View contractField = getHostActivity().getLayoutInflater().inflate(R.layout.pricing_contract_field, mContractFieldsContainer, false);
            int labelId = properties[i].mLabelId;
            // The row id is the label's string resource id; setFieldText,
            // updateContractFieldsVisability and onClick all find or identify rows by that id.
            contractField.setId(labelId);
            TextView labelView = (TextView) contractField.findViewById(R.id.contract_text_label);
            labelView.setText(labelId);
            mContractFieldsContainer.addView(contractField);
        }

        //2. Update contract fields' state
        updateContract();
    }

    /**
     * Runs after any change to state, filter or values: row visibility and editability, caption,
     * values, then the menu buttons.
     */
    private void updateContract(){
        updateContractFieldsVisability();
        updateCaption();
        updateFieldsText();
        refreshActionBar();
    }

    private void updateContractFieldsVisability() {
        PropertiesByScheme.PropertyVisability[] properties = PropertiesByScheme.properties[mCurrPRContractInfo.m_nCalculationScheme];
        //2. Update contract fields' state
        for (int i = 0, len = properties.length; i < len; i++) {
            int labelId = properties[i].mLabelId;
            int visabilityFlags = properties[i].mVisabilityFlags;
            View contractField = mContractFieldsContainer.findViewById(labelId);
            if (contractField != null) {
                // A row is hidden if any of its flag bits match: 8 when there is a bonus, 16 when
                // there is none, 1 for a new contract, 4 for a non-new contract with the filter
                // checked, 2 for one with it unchecked. Example: flags 9 (1|8) hide the row for
                // any bonus contract and for a new contract without bonus, but show it for an
                // active contract without bonus.
                int fieldVisability = ((((mCurrPRContractInfo.m_nBonusId != 0) && ((visabilityFlags & 8) == 8))
                        || ((mCurrPRContractInfo.m_nBonusId == 0) && ((visabilityFlags & 16) == 16))
                        || (((mCurrPRContractInfo.m_eState == PROutletContractInfo.eContractState.csNew) && ((visabilityFlags & 1) == 1)))
                        || (((mCurrPRContractInfo.m_eState != PROutletContractInfo.eContractState.csNew) && (mFieldsFilter.isChecked()) && ((visabilityFlags & 4) == 4))
                        || (((mCurrPRContractInfo.m_eState != PROutletContractInfo.eContractState.csNew) && !(mFieldsFilter.isChecked()) && ((visabilityFlags & 2) == 2))))))
                        ?
                        View.GONE
                        :
                        View.VISIBLE;

                contractField.setVisibility(fieldVisability);
                // A row is editable only if its property allows it and the contract set is
                // editable at all.
                updateContractFieldsEditable(contractField, properties[i].mEditable && prContracts.IsContractEditable());
            }
        }
    }

    private void updateContractFieldsEditable(View contractField, boolean editable) {
        TextView labelView = (TextView) contractField.findViewById(R.id.contract_text_label);
        TextView valueView = (TextView) contractField.findViewById(R.id.contract_text_value);
        // Editable rows are marked red and route clicks to onClick; the others turn black and lose
        // their listener.
        int textColor = editable ? Color.RED : Color.BLACK;
        labelView.setTextColor(textColor);
        valueView.setTextColor(textColor);
        contractField.setOnClickListener(!editable ? null : this);
    }

    /**
     * setFieldText skips rows the current scheme does not contain, so one list serves every
     * scheme; each relative price fills both its plain and its percent label, whichever exists.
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
     * Writes the value into the row's value view; a no-op when no row has this id.
     */
    private void setFieldText(int fieldId, String text) {
        View contractField = mContractFieldsContainer.findViewById(fieldId);
        if (contractField != null) {
            TextView valueView = (TextView) contractField.findViewById(R.id.contract_text_value);
            valueView.setText(text);
        }
    }

    private void setFieldText(int fieldId, Date text) {
        // Example: the day 5 March of a year shows as "05.03." followed by the four-digit year.
        setFieldText(fieldId, DateFormat.format("dd.MM.yyyy", text).toString());
    }

    private void setFieldText(int fieldId, double text) {
        // English locale keeps a dot as the decimal separator; for example, 3.456 becomes "3.46".
        setFieldText(fieldId, String.format(Locale.ENGLISH, "%.2f", text));
    }

    private void setFieldText(int fieldId, int text) {
        setFieldText(fieldId, String.format(Locale.ENGLISH, "%d", text));
    }

    private void updateCaption(){
        updateActionBarTitle();
        mContractDescription.setText(mCurrPRContractInfo.m_strDescription);
    }

    public void updateActionBarTitle() {
        if (mCurrPRContractInfo != null) {
            // Example: a contract named Summer whose state string is Active is shown as
            // "[Active]-Summer".
            String caption = "[" + getHostActivity().getString(mCurrPRContractInfo.GetStateStrId()) + "]-" + mCurrPRContractInfo.m_strName;
            getActionBar().setCapture(caption);
        }
    }

    /**
     * Activation needs an editable contract set and a non-zero target absolute price, and for a
     * bonus contract either a zero maximum discount or a non-zero current discount. Example: a
     * bonus contract with maximum discount 5 and current discount 0 cannot be activated.
     */
    private boolean checkActivation() {
        return
                (prContracts.IsContractEditable() &&
                        (mCurrPRContractInfo.m_dPriceCalcValueApr != 0) &&
                        ((mCurrPRContractInfo.m_nBonusId == 0) ||
                                ((mCurrPRContractInfo.m_dMaxDiscountCurrent == 0.0) || (mCurrPRContractInfo.m_dCurrentPercentDiscount != 0.0))));
    }

    @Override
    public void onClick(View v) {
        // Unmatched rows fall back to element 115, the target absolute price.
        int calcSelCol = 115;

        switch (v.getId()){
            case R.string.label_pr_conc_target_abs_price:
                calcSelCol = 115;
                break;
            case R.string.label_pr_conc_target_discount:
                calcSelCol = 116;
                break;
            case R.string.label_pr_stock_inbev:
                calcSelCol = 117;
                break;
            default:
                break;
        }

        showCalculator(calcSelCol);
    }

    /**
     * Values are rounded to two decimals through Math.round; for example, 3.14159 becomes 314.159,
     * then 314, then 3.14. A contract without bonus stores the stock, one with a bonus the current
     * discount, matching the element the calculator offered.
     */
    private void saveData(){
        mCurrPRContractInfo.m_dPriceCalcValueApr = Math.round(mCalculator.getDoubleValue(115) * 100) / 100.0;
        if (mCurrPRContractInfo.m_nBonusId == 0) {
            mCurrPRContractInfo.m_dStock = Math.round(mCalculator.getDoubleValue(117) * 100) / 100.0;
        } else {
            mCurrPRContractInfo.m_dCurrentPercentDiscount = Math.round(mCalculator.getDoubleValue(116) * 100) / 100.0;
        }
        // The contract set is updated before the contract is saved, then only values, bonus info
        // and buttons are refreshed; the rows themselves are not rebuilt.
        prContracts.UpdateCurrentContractInfo();
        mCurrPRContractInfo.save();
        updateFieldsText();
        populateBonusInfoList();
        refreshActionBar();
    }

    private void showCalculator(final int clickedColumn) {
        mCalculator = new SWCalculator(getHostActivity()) {
            private MessageDialog mCantEnterDialog;

            @Override
            public CalculatorData initialDataModel(Object rowModel) {

                // Element keys match those used by onClick and saveData: 115 for the absolute
                // price, 117 or 116 for stock or discount, 120 for the offer price.
                CalculatorData calcDataModel = new CalculatorData(mCurrPRContractInfo.m_strName);

                calcDataModel.addElement(115,
                        R.string.label_pr_conc_target_abs_price,
                        111,
                        String.format(Locale.ENGLISH, "%.2f", mCurrPRContractInfo.m_dPriceCalcValueApr),
                        null
                );
                // Only one of stock or discount is offered, by the same bonus test that saveData
                // uses.
                if (mCurrPRContractInfo.m_nBonusId == 0) {
                    calcDataModel.addElement(117,
                            R.string.label_pr_stock_inbev,
                            111,
                            String.format(Locale.ENGLISH, "%.2f", mCurrPRContractInfo.m_dStock),
                            null
                    );
                } else {
                    calcDataModel.addElement(116,
                            R.string.label_pr_conc_target_discount,
                            111,
                            String.format(Locale.ENGLISH, "%.2f", mCurrPRContractInfo.m_dCurrentPercentDiscount),
                            null
                    );
                }

                // The offer price is shown beside the inputs as the upper bound that
                // canEnterCondition checks the absolute price against.
                calcDataModel.addElement(120,
                        R.string.label_pr_offer_price_inbev,
                        111,
                        String.format(Locale.ENGLISH, "%.2f", mCurrPRContractInfo.m_dPriceCalcValue),
                        new CalculatorElementParams(16)
                );
                // Preselects the element of the clicked row, 115 by default.
                calcDataModel.setSelectedElementKey(clickedColumn);

                return calcDataModel;
            }

            @Override
            public void onCalculatorEntered(Object rowModel) {
                // Runs after canEnterCondition accepts the values.
                saveData();
            }

            // Checks the rounded values in order and reports only the first failure: absolute
            // price within 0 and the offer price, then stock within 0 and the maximum stock or,
            // for a bonus, discount within 0 and the maximum current discount.
            @Override
            public boolean canEnterCondition(RowModel rowModel) {
                boolean bError = false;
                String errorMessage = "";

                double dPriceCalcValueApr = Math.round(mCalculator.getDoubleValue(115) * 100) / 100.0;
                if ((dPriceCalcValueApr < 0.0) ||
                    (dPriceCalcValueApr > mCurrPRContractInfo.m_dPriceCalcValue)) {
                    bError = true;
                    errorMessage = getHostActivity().getString(R.string.msg_pricing_consider_abs_price);
                }

                if (!bError) {
                    //check stock
                    if (mCurrPRContractInfo.m_nBonusId == 0) {
                        double dStock = Math.round(mCalculator.getDoubleValue(117) * 100) / 100.0;
                        if ((dStock < 0.0) || 
                        	(dStock > mCurrPRContractInfo.m_dMaxStock)) {
                            bError = true;
                            errorMessage = getHostActivity().getString(R.string.msg_pricing_max_stock);
                        }
                    } else // check discount for bonus products
                    {
                        double dCurrentPercentDiscount = Math.round(mCalculator.getDoubleValue(116) * 100) / 100.0;
                        if ((dCurrentPercentDiscount < 0.0) ||
                            (dCurrentPercentDiscount > mCurrPRContractInfo.m_dMaxDiscountCurrent)) {
                            bError = true;
                            // The maximum current discount is inserted into the localized message
                            // through its format specifier.
                            errorMessage = String.format(getHostActivity().getString(R.string.msg_pricing_curr_discount), mCurrPRContractInfo.m_dMaxDiscountCurrent);
                        }
                    }
                }

                if (bError) {
                    showCantEnterDialog(errorMessage);
                }

                return !bError;
            }
            
            // A new message opens only when no earlier one is still showing, so repeated
            // rejections do not stack dialogs.
            private void showCantEnterDialog(String message){
                if (mCantEnterDialog == null || !mCantEnterDialog.isShowing()) {
                    mCantEnterDialog = new MessageDialog(getHostActivity(), 10000, message);
                    mCantEnterDialog.show();
                }
            }
        };

        mCalculator.showCalculator();
    }
}
