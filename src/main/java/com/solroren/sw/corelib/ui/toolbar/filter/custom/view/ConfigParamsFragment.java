/*
 * Shows an editable list of filter parameters and, on confirm, turns their values into the host
 * filter's SQL expression. Each row's editor depends on the item's mParamType: number, decimal and
 * text types are typed into an EditText, type 4 is a checkbox flipped by clicking the row, and
 * type 3 opens a DatePickerDialog. Typed text reaches the model through one shared TextWatcher,
 * which is attached only to the field that currently has focus, via onFocusChange. On confirm
 * every item's name and value is passed to mFilter, and the prepared SQL is validated before the
 * result is stored and listeners are told.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters.CustomFilterParamsModel;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Parameter editor that is its own focus, row-click and date-set listener, so the adapter and
 * dialogs report straight back into its shared focus and selection fields.
 */
public class ConfigParamsFragment extends CustomViewFilter implements View.OnClickListener, AdapterView.OnItemClickListener, DatePicker.OnDateChangedListener, DatePickerDialog.OnDateSetListener, View.OnFocusChangeListener {

    public static final String TAG = "PARAMS_CONFIG";
    private static final String BUNDLE_PARAMETERS = "BUNDLE_PARAMETERS";
    private static final String DATE_PICKER_TAG = "DATE_PICKER_TAG";

    /**
     * Reused for parsing a stored date into the dialog and for building the picked date before it
     * is formatted.
     */
    private Calendar mCalendar;
    private SimpleDateFormat mDateFormatter;

    /**
     * Stored date values are parsed and written with this same pattern, so a picked date reads
     * back into the dialog unchanged.
     */
    private final String FORMAT_DATE = "yyyy-MM-dd";

    /**
     * Backing list for the adapter; rows hold the same item objects, so in-place edits show up
     * here and are what onSaveInstanceState writes out.
     */
    private ArrayList<CustomFilterParamsModel> mParams;
    private ParametersAdapter mAdapter;

    /**
     * Tag (row position) of the field the watcher was registered for; null when no field is being
     * observed.
     */
    private Object mLastTag;
    private EditText mLastFocused;
    private int mFocuseItem;
    /**
     * Item that receives typed text; null whenever typing must not change any model.
     */
    private CustomFilterParamsModel mFocuseItemItem;
    /**
     * Row last clicked, so saveDateField knows which item the date dialog belongs to.
     */
    private int mSelectedItem;

    /**
     * Builds the fragment with the initial parameter list stored in its arguments, where
     * onCreateFilterLayout reads it when there is no saved state.
     */
    public static ConfigParamsFragment getInstance(ArrayList<CustomFilterParamsModel> paramsModels) {

        Bundle params = new Bundle();
        params.putSerializable(BUNDLE_PARAMETERS, paramsModels);

        ConfigParamsFragment fragment = new ConfigParamsFragment();
        fragment.setArguments(params);
        return fragment;
    }

    /**
     * Replaces the list in the existing arguments; it only takes effect when the layout is next
     * created from arguments.
     */
    public void setParams(ArrayList<CustomFilterParamsModel> params) {
        getArguments().putSerializable(BUNDLE_PARAMETERS, params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCalendar = Calendar.getInstance();
        mDateFormatter = new SimpleDateFormat(FORMAT_DATE);

        // Keeps the keyboard closed on entry and pans the window instead of resizing it while a
        // field is edited.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected View onCreateFilterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state wins over arguments so edits made before a recreation are kept.
        if (savedInstanceState != null) {
            mParams = savedInstanceState.getParcelableArrayList(BUNDLE_PARAMETERS);
        } else {
            mParams = getArguments().getParcelableArrayList(BUNDLE_PARAMETERS);
        }

        // Falls back to an empty list so the adapter built later in onCreateView never gets null.
        mParams = mParams == null ? new ArrayList<CustomFilterParamsModel>() : mParams;
        return super.onCreateFilterLayout(inflater, container, savedInstanceState);
    }

    @Override
    public String getFilterTextValue() {
        return null;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives focus back to the field that had it before the pause.
        if (mLastFocused != null) {
            mLastFocused.requestFocus();
            if (mFocuseItemItem != null) {
                // Removing first keeps the watcher from being added twice, which would write each
                // change twice.
                unregisterTextWatcher(mLastFocused);
                registerTextWatcher(mLastFocused);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the watcher while paused; onResume adds it back if an item is still tracked.
        unregisterTextWatcher(mLastFocused);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.frg_config_params, null);
        final ListView variableList = (ListView) rootView.findViewById(R.id.frg_config_params_params);

        // The adapter gets this fragment as the focus listener for its EditTexts.
        mAdapter = new ParametersAdapter(getActivity(), mParams, this);

        variableList.setOnItemClickListener(this);
        variableList.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void resetViewFilter() {
    }


    @Override
    public void onClick(View v) {
        // Selects the whole entered value when the value field is clicked, so new input replaces
        // it.
        if (R.id.item_params_config_enteredvalue == v.getId()) {
            ((EditText) v).selectAll();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Records the position before showing the editor, because the date callback only gets the
        // date, not the row.
        mSelectedItem = position;
        final CustomFilterParamsModel item = (CustomFilterParamsModel) parent.getAdapter().getItem(position);
        showEnterArea(item);
    }



    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        saveDateField(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        saveDateField(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The EditText tag is the row position set in prepareArea, so it picks the model item
        // being edited.
        if (hasFocus) {
            mFocuseItem = (Integer) v.getTag();
            mLastTag = mFocuseItem;
            mLastFocused = (EditText) v;

            mFocuseItemItem = mAdapter.getItem(mFocuseItem);
            // Date and boolean rows are left without a watcher, and canObserve clears the tracking
            // fields for them.
            if (!canObserve())
                return;

            mFocuseItemItem = mAdapter.getItem(mFocuseItem);
            registerTextWatcher(mLastFocused);
        } else {
            // Clearing the tag and item first stops any late text change from writing to the
            // model.
            mLastTag = null;
            mFocuseItemItem = null;
            unregisterTextWatcher(mLastFocused);
            removeFocus();
        }
    }

    @Override
    public void onButtonClicked(int flags) {
        switch (flags) {
            // Flag 2 confirms: the SQL is rebuilt from scratch, with one argument per row in list
            // order, from each item's current value.
            case 2:
                mFilter.resetSql();
                mFilter.startPrepare();
                int size = mAdapter.getCount();
                for (int i = 0; i < size; i++) {
                    CustomFilterParamsModel item = mAdapter.getItem(i);
                    mFilter.putArgument(item.mParamName, item.mParamValue);
                }
                mFilter.finishPrepare();

                // Only a valid expression is stored and closes the editor; if it is invalid the
                // fragment stays open, but the keyboard is still hidden below.
                if (performValidate(mFilter.getPreparedSql(false))) {
                    setFilterValueFromSqlExpr(mFilter.getPreparedSql(false));
                    notifyDone();
                    selfRemove();
                }
                mFocuseItem = -1;
                removeFocus();
                break;
            // Flag 3 cancels and removes the fragment, while flag 4 cancels and only detaches it;
            // any other flag is ignored.
            case 3:
                mFocuseItem = -1;
                removeFocus();
                notifyCancel();
                selfRemove();
                break;
            case 4:
                removeFocus();
                notifyCancel();
                selfDetach();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list now holds every edit, since rows change its items in place.
        outState.putSerializable(BUNDLE_PARAMETERS, mParams);
    }

    @Override
    public String getFilterTag() {
        return TAG;
    }


    private void notifyCancel() {
        if (getConfigurationParamsListener() != null)
            getConfigurationParamsListener().onEditCancel();
    }

    private void notifyDone() {
        if (getConfigurationParamsListener() != null)
            getConfigurationParamsListener().onEditDone();
    }

    // Date (3) and boolean (4) parameters are not edited as text
    private boolean canObserve() {
        // Clearing mLastFocused and mLastTag as well makes the watcher guard reject any stray text
        // event for this row.
        if (mFocuseItemItem.mParamType == 4 || mFocuseItemItem.mParamType == 3) {
            mFocuseItemItem = null;
            mLastFocused = null;
            mLastTag = null;
            return false;
        }
        return true;
    }

    private void unregisterTextWatcher(EditText lastFocused) {
        if (lastFocused != null) {
            lastFocused.removeTextChangedListener(mWatcher);
        }
    }

    private void removeFocus() {
        // Hides the keyboard only while the fragment is visible; the window token comes from the
        // activity's decor view.
        if (!isVisible()) return;
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

    }

    private void registerTextWatcher(EditText lastFocused) {
        if (lastFocused != null) {
            lastFocused.addTextChangedListener(mWatcher);
        }
    }

    private void showEnterArea(CustomFilterParamsModel item) {
        switch (item.mParamType) {
            // Boolean rows flip on every row click and store "1" or "0" as the value sent to the
            // filter.
            case 4:
                item.mIsSelected = !item.mIsSelected;
                item.mParamValue = item.mIsSelected ? "1" : "0";
                mAdapter.notifyDataSetChanged();
                break;
            // Date rows open the dialog at the stored date, or at today when none is stored.
            case 3:
                try {
                    Date date = TextUtils.isEmpty(item.mParamValue) ? new Date() : mDateFormatter.parse(item.mParamValue);
                    mCalendar.setTime(date);
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                            mCalendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.setOnDateSetListener(this);
                    datePickerDialog.show(getFragmentManager(), DATE_PICKER_TAG);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * monthOfYear is zero-based like Calendar.MONTH, so month index 0 is written as "01" by the
     * pattern.
     */
    private void saveDateField(int year, int monthOfYear, int dayOfMonth) {
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, monthOfYear);
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // Writes to the row recorded in onItemClick, then redraws so the date text updates.
        mAdapter.getItem(mSelectedItem).mParamValue = mDateFormatter.format(mCalendar.getTime());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds rows whose widgets change by parameter type; EditTexts report focus to the fragment,
     * which owns editing.
     */
    private static class ParametersAdapter extends ArrayAdapter<CustomFilterParamsModel> {

        private InputFilter[] mEmptyFilters = new InputFilter[0];
        private InputFilter[] mFilters = new InputFilter[]{new DecimalInputFilter(3)};
        private final View.OnFocusChangeListener mFocusListener;

        public ParametersAdapter(Context context, List<CustomFilterParamsModel> items, View.OnFocusChangeListener focusListener) {
            super(context, R.layout.item_params_config, items);
            this.mFocusListener = focusListener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view gets a holder stored in its tag; a recycled row reuses its holder and
            // widgets.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_params_config, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
                holder.mEnteredValue.setFocusable(true);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CustomFilterParamsModel item = getItem(position);

            // Widgets are set up before the value is written, so the right widget is visible and
            // filtered when setText runs.
            prepareArea(holder, item, position);
            setValue(holder, item);
            return convertView;
        }

        /**
         * Every branch resets visibility, listener and filters, since a recycled row may last have
         * shown a different type.
         */
        private void prepareArea(ViewHolder holder, CustomFilterParamsModel item, int position) {
            switch (item.mParamType) {
                case 0:
                    holder.mEnteredValue.setVisibility(View.VISIBLE);
                    holder.mEnteredValue.setOnFocusChangeListener(mFocusListener);
                    // The position tag is what the fragment uses to find the item and to check
                    // that a watched field still shows the same row.
                    holder.mEnteredValue.setTag(position);
                    holder.mSelected.setVisibility(View.GONE);
                    holder.mTextValue.setVisibility(View.GONE);
                    holder.mEnteredValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                    holder.mEnteredValue.setFilters(mEmptyFilters);
                    break;
                case 1:
                    holder.mEnteredValue.setVisibility(View.VISIBLE);
                    holder.mEnteredValue.setOnFocusChangeListener(mFocusListener);
                    holder.mEnteredValue.setTag(position);
                    holder.mSelected.setVisibility(View.GONE);
                    holder.mTextValue.setVisibility(View.GONE);
                    holder.mEnteredValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    // Only the decimal type gets the DecimalInputFilter; the other types get the
                    // empty array so a recycled field loses it.
                    holder.mEnteredValue.setFilters(mFilters);
                    break;
                case 2:
                    holder.mEnteredValue.setVisibility(View.VISIBLE);
                    holder.mEnteredValue.setOnFocusChangeListener(mFocusListener);
                    holder.mEnteredValue.setTag(position);
                    holder.mSelected.setVisibility(View.GONE);
                    holder.mTextValue.setVisibility(View.GONE);
                    holder.mEnteredValue.setInputType(InputType.TYPE_CLASS_TEXT);
                    holder.mEnteredValue.setFilters(mEmptyFilters);
                    break;
                case 4:
                    holder.mEnteredValue.setVisibility(View.GONE);
                    holder.mEnteredValue.setOnFocusChangeListener(null);
                    holder.mSelected.setVisibility(View.VISIBLE);
                    // The checkbox is neither focusable nor clickable, so the click reaches the
                    // list row and onItemClick does the toggle.
                    holder.mSelected.setFocusable(false);
                    holder.mSelected.setClickable(false);
                    holder.mTextValue.setVisibility(View.GONE);
                    holder.mEnteredValue.setFilters(mEmptyFilters);
                    break;
                // Date rows show only the read-only text; with no focus listener their EditText
                // never feeds the watcher.
                case 3:
                    holder.mEnteredValue.setVisibility(View.GONE);
                    holder.mEnteredValue.setOnFocusChangeListener(null);
                    holder.mSelected.setVisibility(View.GONE);
                    holder.mTextValue.setVisibility(View.VISIBLE);
                    holder.mEnteredValue.setFilters(mEmptyFilters);
                    break;
            }
        }

        /**
         * Types 0, 1 and 2 fall to the default branch and write into the EditText.
         */
        private void setValue(ViewHolder holder, CustomFilterParamsModel item) {
            holder.mParamLabel.setText(item.mParamLabel);
            switch (item.mParamType) {
                case 3:
                    holder.mTextValue.setText(item.mParamValue);
                    break;
                case 4:
                    holder.mSelected.setChecked(item.mIsSelected);
                    break;
                default:
                    holder.mEnteredValue.setText(item.mParamValue);
                    break;
            }
        }

        /**
         * Caches the four widget lookups so recycled rows skip findViewById.
         */
        private static class ViewHolder {

            private final TextView mParamLabel;
            private final CheckBox mSelected;
            private final EditText mEnteredValue;
            private final TextView mTextValue;

            public ViewHolder(View rootView) {
                this.mParamLabel = (TextView) rootView.findViewById(R.id.item_params_config_label);
                this.mSelected = (CheckBox) rootView.findViewById(R.id.item_params_selected);
                this.mEnteredValue = (EditText) rootView.findViewById(R.id.item_params_config_enteredvalue);
                this.mTextValue = (TextView) rootView.findViewById(R.id.item_params_config_value);
            }
        }

    }

    /**
     * One watcher for all rows; it is only attached to the focused EditText and only copies text
     * into mFocuseItemItem.
     */
    private TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watcher is shared by all rows. It writes only to the item that gained focus, and
            // does nothing once that item was cleared on focus loss or by canObserve, or while the
            // focused field has been reused for another row.
            if (mFocuseItemItem != null && mLastFocused != null
                    && mLastTag != null && mLastTag.equals(mLastFocused.getTag()))
                mFocuseItemItem.mParamValue = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
