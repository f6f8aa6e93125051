/*
 * Provides the outlet characteristics editing page: numeric text fields guarded by input filters,
 * three lookup spinners filled from tblGlobalLookup queries, and a proximity field chosen through
 * a dialog. updatePageData copies values from the shared mOutlet into the views and enables fields
 * according to edit rights and the requisites map loaded in onCreate. Spinner and dialog choices
 * write straight into mOutlet. Text edits start a one-second timer that checks visit frequency and
 * then copies every text field into mOutlet and saves it. findControls assigns the view fields
 * that setupListeners and updatePageData later dereference, so it has to run before both.
 */
package com.solroren.sw.SWE.outlet_editor.characteristics;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.outlet_editor.BaseEditOutletFragment;
import com.solroren.sw.SWE.outlet_editor.general.SimpleSpinnerAdapter;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.DbRequisitesForEdit;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.EOutletRequisitesForEdit;
import com.solroren.sw.SWE.widgets.NumericInputWidget;
import com.solroren.sw.StyledSpinner;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.units.DbMobileModuleUser;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CharacteristicsFragment extends BaseEditOutletFragment implements TextWatcher {
    /**
     * Each lookup query puts a synthetic row with key -1 first through UNION ALL, so every spinner
     * gets an empty first choice; the queries differ in FieldName and in that placeholder row's
     * value and status columns.
     */
    private static final String sGET_CUST_PER_DAY_QUERY = "Select -1 LKey, '' LValue, 2 Status  UNION ALL  SELECT \tLKey,LValue,Status  FROM \ttblGlobalLookup  WHERE \tTableName LIKE 'tblOutlets' AND FieldName LIKE 'VisitRate_id';";
    private static final String sGET_CASH_FLOW_QUERY = "SELECT -1 LKey, NULL LValue, 2 Status  UNION ALL  SELECT  \tLKey,LValue,Status  FROM  \ttblGlobalLookup  WHERE  \tTableName LIKE 'tblOutlets' AND FieldName LIKE 'CashFlow_id';";
    private static final String sGET_LOCATION_QUERY = "SELECT -1 LKey, NULL LValue, NULL Status  UNION ALL  SELECT " +
            "\tLKey,LValue,Status  FROM " +
            "\ttblGlobalLookup  WHERE " +
            "\tTableName LIKE 'tblOutlets' and FieldName LIKE 'Location';";
    /**
     * The [ID] token is replaced textually with the outlet's proximity id by getProximityValue and
     * getProximityTypeId.
     */
    private static final String sGET_PROXIMITY_VALUE = "SELECT ProximityName FROM tblProximityFactors WHERE Proximity_Id=[ID]";
    private static final String sGET_PROXIMITYTYPE_ID = "SELECT ProximityType_Id FROM tblProximityFactors WHERE Proximity_Id=[ID]";
    /**
     * Passed to DbRequisitesForEdit in onCreate to load the field-level edit permissions used by
     * setViewEnabled.
     */
    private static final Integer[] CHARACTERISTICS_GROUP_ORDER = {7};
    /**
     * Debounce interval between the last text change and the automatic save.
     */
    private final long DELAY_MILLI_SECONDS = 1000;
    private final int BOTTOM_INPUT_LIMIT = 0;
    private final int UPPER_INPUT_LIMIT_255 = 255;
    private final int UPPER_INPUT_LIMIT_999 = 999;
    /**
     * Accepts either a lone 0 or an optionally signed number whose first digit is 1-9, e.g. "12"
     * or "-5".
     */
    public static String INTEGER_FORMAT_REGEX =  "(^0)|(^(\\+|-)?[1-9]\\d*)";
    /**
     * Optional minus, an integer part that is 0 or has no leading zero, a dot and at least one
     * fraction digit, e.g. "12.5".
     */
    public static String DECIMAL_FORMAT_REGEX =  "(-?(0|([1-9](\\d{1,})?))\\.\\d{1,})";
    /**
     * Replaced on every text change; cancelling the previous timer drops its pending save, so only
     * the last edit within the delay saves.
     */
    private Timer timer = new Timer();

    private LinearLayout mRootLinear;
    private StyledSpinner mCustomersPerDaySpinner;
    private EditText mVisitFrequency;
    private EditText mTradingAreaInput;
    private EditText mWarehouseInput;
    private EditText mTradingStockInput;
    private StyledSpinner mCashFlowSpinner;
    private EditText mDeliveryDelayInput;
    private StyledSpinner mLocationSpinner;
    private StyledSpinner mProximityInput;
    /**
     * Keyed by field detail name; the value says whether that field may be edited.
     */
    private HashMap<String, Boolean> mRequisitesForEdit;
    /**
     * Holds -1 when the outlet has no proximity; the dialog uses it to preselect the proximity
     * type.
     */
    private int mProximityTypeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance, and with it the loaded requisites map, across configuration
        // changes.
        setRetainInstance(true);
        mRequisitesForEdit = DbRequisitesForEdit.getRequisitesForEditGroup(CHARACTERISTICS_GROUP_ORDER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_outlet_characteristics, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts focus on the root container instead of a field; the proximity field opens its
        // dialog whenever it gains focus.
        mRootLinear.requestFocus();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Logger.log(Event.EditCreateOutletCharacteristics, Activity.Open);

            // The hint can arrive before findControls has assigned the root view, hence the null
            // check.
            if (mRootLinear != null)
                mRootLinear.requestFocus();
        }
    }

    @Override
    protected void disableViews() {
        int editMode = DbOutlet.getOutletEditMode(mOutlet.getOutletId());
        // Base disabling applies only when bits 2 and 4 are both clear: editMode 6 or 2 keeps
        // views enabled, editMode 1 disables them.
        if ((editMode & 2) == 0 && (editMode & 4) == 0)
            super.disableViews();
    }

    @Override
    protected void findControls() {
        View rootView = getView();

        mRootLinear = rootView.findViewById(R.id.pa_outlet_characteristics_root);
        mCashFlowSpinner = rootView.findViewById(R.id.outlet_characteristics_cash_flow);
        mCustomersPerDaySpinner = rootView.findViewById(R.id.outlet_characteristics_customers_per_day);
        mLocationSpinner = rootView.findViewById(R.id.outlet_characteristics_location);
        mProximityInput = rootView.findViewById(R.id.pa_outlet_characteristics_proximity_factor);

        // Visit frequency and delivery delay share this pair: the regex checks shape and
        // ValueCheck limits the value to 0..999, so typing a digit that makes "1000" is rejected.
        InputFilter[] filterRegEx = new InputFilter[] {new PartialRegexInputFilter(INTEGER_FORMAT_REGEX),new ValueCheck(BOTTOM_INPUT_LIMIT, UPPER_INPUT_LIMIT_999)};
        mVisitFrequency = rootView.findViewById(R.id.pa_outlet_characteristics_visit_frequency);
        mVisitFrequency.setFilters(filterRegEx);

        // Trading area and warehouse sizes take decimal text, further limited by DecimalInputCheck
        // with the arguments 15 and 9.
        InputFilter[] filterBio = new InputFilter[] {new PartialRegexInputFilter(DECIMAL_FORMAT_REGEX),new NumericInputWidget.DecimalInputCheck(15, 9)};
        mTradingAreaInput = rootView.findViewById(R.id.pa_outlet_characteristics_trading_area);
        mTradingAreaInput.setFilters(filterBio);
        mWarehouseInput = rootView.findViewById(R.id.pa_outlet_characteristics_warehouse);
        mWarehouseInput.setFilters(filterBio);

        // Trading stock is limited to 0..255, which keeps Short.parseShort in checkDataAndSave in
        // range.
        InputFilter[] filter255 = new InputFilter[] {new PartialRegexInputFilter(INTEGER_FORMAT_REGEX),new ValueCheck(BOTTOM_INPUT_LIMIT, UPPER_INPUT_LIMIT_255)};
        mTradingStockInput = rootView.findViewById(R.id.pa_outlet_characteristics_trading_stocks);
        mTradingStockInput.setFilters(filter255);
        mDeliveryDelayInput = rootView.findViewById(R.id.pa_outlet_characteristics_delivery_delay);
        mDeliveryDelayInput.setFilters(filterRegEx);

        // The select*SpinnerItem methods cast these adapters to SimpleSpinnerAdapter, so the
        // spinners need them before page data is applied.
        setupCustomersPerDaySpinner();
        setupCashFlowSpinner();
        setupLocationSpinner();
    }

    private void setupCashFlowSpinner() {
        SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(getActivity(), sGET_CASH_FLOW_QUERY);
        mCashFlowSpinner.setAdapter(adapter);
    }

    private void setupCustomersPerDaySpinner() {
        SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(getActivity(), sGET_CUST_PER_DAY_QUERY);
        mCustomersPerDaySpinner.setAdapter(adapter);
    }

    private void setupLocationSpinner() {
        SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(getActivity(), sGET_LOCATION_QUERY);
        mLocationSpinner.setAdapter(adapter);
    }

    @Override
    protected void hideControls() {

    }

    @Override
    protected void updatePageData() {
        mVisitFrequency.setText(String.valueOf(mOutlet.getVisitFrequency()));
        // A negative stored size shows as an empty field; the ternary mixes a String and a double,
        // so String.valueOf renders e.g. 12.5 as "12.5".
        mTradingAreaInput.setText(String.valueOf(mOutlet.getSize() < 0 ? "" : mOutlet.getSize()));
        mWarehouseInput.setText(String.valueOf(mOutlet.getWHSize() < 0 ? "" :mOutlet.getWHSize()));
        mTradingStockInput.setText(String.valueOf(mOutlet.getStockCoverDays() < 0 ? "" :mOutlet.getStockCoverDays()));
        // Unlike the fields above, zero also shows as empty here, because only positive delays are
        // displayed.
        mDeliveryDelayInput.setText(mOutlet.getDeliveryDelay() > 0 ? String.valueOf(mOutlet.getDeliveryDelay()) : "");

        selectCashFlowSpinnerItem(mOutlet.getCashFlowId());
        selectCustPerDaySpinnerItem(mOutlet.getVisitRateId());
        selectLocationSpinnerItem(mOutlet.getLocation());
        setupProximitySpinner();

        // Sync status 9 skips per-field enabling entirely.
        if (mOutlet.getSyncStatus() != 9){
            EOutletRequisitesForEdit[] fields = EOutletRequisitesForEdit.values();
            for (EOutletRequisitesForEdit group : fields){
                // Only the group named "Specifications" affects views on this page.
                switch (group.getGroupName()){
                case "Specifications":
                    setViewEnabled(group.getFieldsInGroup("Specifications"));
                    break;
                }
            }
        }
    }

    /**
     * Enables a field only when the user has edit rights and the requisites map marks it editable;
     * fields absent from the map, or whose view is not under the root, keep their current state.
     */
    private void setViewEnabled(EOutletRequisitesForEdit.Field[] fields) {
        boolean hasEditRights = allowOutletEditing();
        for (EOutletRequisitesForEdit.Field field : fields){
            if (mRequisitesForEdit.containsKey(field.detailName)) {
                View currentView = mRootLinear.findViewById(field.viewId);
                if (currentView != null){
                    currentView.setEnabled(hasEditRights == true ? mRequisitesForEdit.get(field.detailName) : false);
                }
            }
        }
    }

    /**
     * Needs bit 2 of the edit mode, then either ownership or GPS enabled with no stored
     * coordinates, and B_MARS_MODE off; e.g. with bit 2 set, not the owner, GPS on and coordinates
     * present, the result is false.
     */
    private boolean allowOutletEditing() {
        int editMode = DbOutlet.getOutletEditMode(mOutlet.getOutletId());
        return (editMode & 2) > 0
                && (DbMobileModuleUser.isOutletOwner(mOutlet.getOutletId())
                || (UserPrefs.getObj().USE_GPS.get()  &&  !DbOutletCoordinates.hasCoordinates(mOutlet.getOutletId())))
                && (!Preferences.getObj().B_MARS_MODE.get())
        ;
    }

    /**
     * The spinner holds only one entry, the current proximity name, because the value is changed
     * through the dialog; the call also refreshes mProximityTypeId for the next dialog.
     */
    private void setupProximitySpinner() {
        String proxValue = getProximityValue();
        mProximityTypeId = getProximityTypeId();
        List<String> proximityArray = new ArrayList<>();
        proximityArray.add(proxValue);
        ArrayAdapter<String> proximityAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item_1, proximityArray);
        mProximityInput.setAdapter(proximityAdapter);
        mProximityInput.setSelection(0);
    }

    private String getProximityValue() {
        String proxVal =
                MainDbProvider.queryForString((sGET_PROXIMITY_VALUE).replace("[ID]",
                        String.valueOf(mOutlet.getProximity())));
        // No matching row gives null, which is shown as an empty label.
        if (proxVal == null) {
            proxVal = "";
        }
        return proxVal;
    }

    private int getProximityTypeId() {
        int pxId = mOutlet.getProximity();
        int proximityTypeId = -1;
        // The lookup is skipped for -1, leaving the type id at -1.
        if (pxId != -1)
            proximityTypeId =
                    MainDbProvider.queryForInt((sGET_PROXIMITYTYPE_ID).replace("[ID]", String.valueOf(pxId)));

        return proximityTypeId;
    }

    @Override
    protected void setupListeners() {
        mVisitFrequency.addTextChangedListener(this);
        mTradingAreaInput.addTextChangedListener(this);
        mWarehouseInput.addTextChangedListener(this);
        mTradingStockInput.addTextChangedListener(this);
        mDeliveryDelayInput.addTextChangedListener(this);

        // Each spinner listener writes the selected row's id into mOutlet and mirrors its label
        // into the spinner's edit text; choosing the placeholder row writes -1. These values are
        // persisted only on the next checkDataAndSave.
        mCashFlowSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mOutlet.setCashFlowId((short) ((SimpleSpinnerAdapter.DataModel) mCashFlowSpinner.getAdapter().getItem(mCashFlowSpinner.getSelectedItemPosition())).id);
                mCashFlowSpinner.getEditText().setText(((SimpleSpinnerAdapter.DataModel) mCashFlowSpinner.getAdapter().getItem(mCashFlowSpinner.getSelectedItemPosition())).value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mCustomersPerDaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mOutlet.setVisitRateId((short) ((SimpleSpinnerAdapter.DataModel) mCustomersPerDaySpinner.getAdapter().getItem(mCustomersPerDaySpinner.getSelectedItemPosition())).id);
                mCustomersPerDaySpinner.getEditText().setText(((SimpleSpinnerAdapter.DataModel) mCustomersPerDaySpinner.getAdapter().getItem(mCustomersPerDaySpinner.getSelectedItemPosition())).value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mOutlet.setLocation(((SimpleSpinnerAdapter.DataModel) mLocationSpinner.getAdapter().getItem(mLocationSpinner.getSelectedItemPosition())).id);
                mLocationSpinner.getEditText().setText(((SimpleSpinnerAdapter.DataModel) mLocationSpinner.getAdapter().getItem(mLocationSpinner.getSelectedItemPosition())).value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both a click and gaining focus open the dialog; the focus path waits 150 ms through
        // postDelayed.
        mProximityInput.getEditText().setOnClickListener(v -> showProximityDialog());
        mProximityInput.getEditText().setOnFocusChangeListener((view, b) -> {
            if (b) view.postDelayed(CharacteristicsFragment.this::showProximityDialog, 150);
        });
    }

    @Override
    public boolean validateViews() {
        // Only visit frequency is required; the other text fields may be empty.
        return isTextDataValid();
    }

    @Override
    public void saveData() {
        checkDataAndSave();
    }

    private void showProximityDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style._AlertDialogThemeRounded);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_outlet_subtype_dialog);

        MultilevelProximityAdapter adapter = new MultilevelProximityAdapter(getActivity(), dialog);
        if (mProximityTypeId != -1) adapter.setSelectedSpinnerItem(mProximityTypeId);
        // A proximity that is not positive is passed as -1, so nothing is preselected.
        adapter.setSelectedSubtypeId(mOutlet.getProximity() > 0 ? mOutlet.getProximity() : -1);

        ListView lvCustomerSubTypes = dialog.findViewById(R.id.list_view);
        lvCustomerSubTypes.setAdapter(adapter);

        lvCustomerSubTypes.setOnItemClickListener(adapter.getOnItemClickListener());
        Button okButton = dialog.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(btnView -> {
            int subTypeId = adapter.getSelectedSubtypeId();
            // A selected id of 0 leaves the proximity unchanged; a new proximity is stored in
            // mOutlet but saved only by the next checkDataAndSave.
            if (subTypeId != 0) {
                mOutlet.setProximity(subTypeId);
                setupProximitySpinner();
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing "1", "2", "3" within a second schedules three tasks, cancels the first two, and
        // runs a single save that sees "123"; the task runs on the Timer's own thread, not the UI
        // thread.
        timer.cancel();
        timer = new Timer();
        timer.schedule( new TimerTask() {
            @Override
            public void run() {
                checkDataAndSave();
            }

        }, DELAY_MILLI_SECONDS);
    }


    /**
     * A null view counts as not empty. The error text is set or cleared through post, so the view
     * change happens on the UI thread even when this is reached from the timer task.
     */
    private boolean isEditTextEmpty(EditText editText) {
        if (editText == null) {
            return false;
        }

        if (TextUtils.isEmpty(editText.getText())) {
            editText.post(() -> {
                editText.setError(getString(R.string.label_outlet_parameter_empty));
                if (editText.isFocused())
                    editText.requestFocus();
            });
            return true;
        }
        editText.post(() -> editText.setError(null));
        return false;
    }

    private boolean isTextDataValid() {
        return !isEditTextEmpty(mVisitFrequency);
    }

    private void checkDataAndSave() {
        if (!isTextDataValid()) {
            return;
        }

        String value = mVisitFrequency.getText().toString();
        // An empty field, or one holding only a sign, is stored as 0.
        int tmpInt = isEmptyOrSign(value) ? 0 : Integer.parseInt(value);
        mOutlet.setVisitFrequency(tmpInt);

        value = mTradingAreaInput.getText().toString();
        // Only emptiness is checked here, so a size that updatePageData showed as empty because it
        // was negative is saved as 0 on the next save.
        double tmpDouble = TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value);
        mOutlet.setSize(tmpDouble);

        value = mWarehouseInput.getText().toString();
        tmpDouble = TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value);
        mOutlet.setWHSize(tmpDouble);

        value = mTradingStockInput.getText().toString();
        // ValueCheck caps this field at 255 and delivery delay at 999, so both fit in a short.
        short tmpShort = isEmptyOrSign(value) ? 0 : Short.parseShort(value);
        mOutlet.setStockCoverDays(tmpShort);

        value = mDeliveryDelayInput.getText().toString();
        tmpShort = isEmptyOrSign(value) ? 0 : Short.parseShort(value);
        mOutlet.setDeliveryDelay(tmpShort);

        // Persists every outlet field, including the spinner and proximity values set earlier by
        // the listeners and the dialog.
        mOutlet.save();
    }

    private static boolean isEmptyOrSign(String value) {
        // The filters can leave a lone sign in a field, since ValueCheck accepts "-" and "+"; such
        // text is treated as empty and saved as 0.
        return TextUtils.isEmpty(value) || value.equals("-") || value.equals("+");
    }

    /**
     * Linear search by id; the first match wins, and without a match the spinner keeps its current
     * selection.
     */
    private void selectCashFlowSpinnerItem(int cashFlowId) {
        SimpleSpinnerAdapter adapter = (SimpleSpinnerAdapter)mCashFlowSpinner.getAdapter();

        final int audienceCount = adapter.getCount();
        for (int i = 0; i < audienceCount; ++i) {
            if (adapter.getItem(i).id == cashFlowId) {
                mCashFlowSpinner.setSelection(i);
                break;
            }

        }
    }

    private void selectCustPerDaySpinnerItem(int takeId) {
        SimpleSpinnerAdapter adapter = (SimpleSpinnerAdapter)mCustomersPerDaySpinner.getAdapter();

        final int audienceCount = adapter.getCount();
        for (int i = 0; i < audienceCount; ++i) {
            if (adapter.getItem(i).id == takeId) {
                mCustomersPerDaySpinner.setSelection(i);
                break;
            }
        }
    }

    private void selectLocationSpinnerItem(int locationId) {
        SimpleSpinnerAdapter adapter = (SimpleSpinnerAdapter)mLocationSpinner.getAdapter();

        final int audienceCount = adapter.getCount();
        for (int i = 0; i < audienceCount; ++i) {
            if (adapter.getItem(i).id == locationId) {
                mLocationSpinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_outlet_characteristics;
    }

    /**
     * Returns null to accept an edit and "" to drop the inserted text; an edit is rejected when
     * the resulting text does not parse, lies outside the configured limits, or, without limits,
     * falls outside 0..999999.
     */
    private static class ValueCheck implements InputFilter {
        private int _mBottomInputLimit = -1;
        private int _mUpperInputLimit = -1;
        private boolean _mIsLimitSet = false;

        public ValueCheck() {
        }

        public ValueCheck(int bottomLimit, int upperLimit) {
            this._mBottomInputLimit = bottomLimit;
            this._mUpperInputLimit = upperLimit;
            // Limits count as set when either one differs from -1; the no-argument constructor
            // leaves both at -1, so only the 0..999999 bound applies.
            _mIsLimitSet = _mBottomInputLimit != -1 || _mUpperInputLimit != -1;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dStart, int dEnd) {
            // Rebuilds the text as it would look after the edit: dest "12" with "5" inserted at
            // position 2 gives "125".
            String result =
                    dest.subSequence(0, dStart)
                            + source.subSequence(start, end).toString()
                            + dest.subSequence(dEnd, dest.length());

            Double num;
            try {
                num = Double.valueOf(result);
            } catch (NumberFormatException nfe) {
                // A lone sign cannot be parsed but is allowed so that a signed number can still be
                // typed.
                if (result.equals("-") || result.equals("+"))
                    return null;
                else
                    return "";
            }

            // With limits 0..255, an edit producing "300" is rejected, and so is "-3".
            if (_mIsLimitSet && (num > _mUpperInputLimit || num < _mBottomInputLimit)) {
                return "";
            } else {
                if ( num > 999999 || num < 0)
                    return "";
            }

            return null;
        }
    }
}
