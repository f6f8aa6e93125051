/*
 * Lets the user enter values for a list of custom-filter parameters and then applies them to the
 * filter's SQL. ParametersAdapter draws each row by its parameter type. Integer, decimal and text
 * rows get an EditText, and one shared TextWatcher copies typing into the row's model. Boolean
 * rows toggle when clicked, and date rows open a DatePickerDialog whose result is written back in
 * yyyy-MM-dd form. The focus fields tie that watcher to the row being edited; it is attached again
 * on resume and removed on pause. onButtonClicked puts every parameter as a named argument into
 * mFilter, validates the prepared SQL and, on success, stores it and removes the fragment.
 */
package com.solroren.sw.core.toolbar.filter.custom.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.DecimalInputFilter;
import com.solroren.sw.supervisor.widget.datetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConfigParamsFragment extends CustomViewFilter implements View.OnClickListener,
        AdapterView.OnItemClickListener, DatePicker.OnDateChangedListener,
        DatePickerDialog.OnDateSetListener, View.OnFocusChangeListener
{

    /**
     * The adapter wraps this list, so edits made through adapter items change these models, and
     * onSaveInstanceState saves them.
     */
    private ArrayList<DbCustomFilters.CustomFilterParamsModel> mParams;
    private ParametersAdapter mAdapter;

    public static final String TAG = "PARAMS_CONFIG";
    private static final String DATE_PICKER_TAG = "DATE_PICKER_TAG";
    private static final String BUNDLE_PARAMETERS = "BUNDLE_PARAMETERS";
    /**
     * One pattern both parses stored dates for the picker and formats picked dates.
     */
    private final String FORMAT_DATE = "yyyy-MM-dd";
    /**
     * mLastFocused, mLastTag, mFocuseItem and mFocuseItemItem describe the field being edited: the
     * EditText, its position tag at focus time, that position and its model. mWatcher writes only
     * while all of them still agree.
     */
    private EditText mLastFocused;
    private Object mLastTag;
    private int mFocuseItem;
    private DbCustomFilters.CustomFilterParamsModel mFocuseItemItem;

    /**
     * Position of the last clicked row; the date picker callbacks carry no row, so saveDateField
     * writes to this one.
     */
    private int mSelectedItem;
    private Calendar mCalendar;
    private SimpleDateFormat mDateFormatter;

    public static ConfigParamsFragment getInstance(ArrayList<DbCustomFilters.CustomFilterParamsModel> params) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_PARAMETERS, params);
        ConfigParamsFragment fragment = new ConfigParamsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only the arguments change; onCreateFilterLayout reads them the next time the layout is
     * built, and saved state takes precedence there.
     */
    public void setParams(ArrayList<DbCustomFilters.CustomFilterParamsModel> params){
        getArguments().putSerializable(BUNDLE_PARAMETERS, params);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One Calendar is reused for every date pick.
        mCalendar = Calendar.getInstance();
        mDateFormatter = new SimpleDateFormat(FORMAT_DATE);
        // Keeps the keyboard hidden when the screen opens and pans the window instead of resizing
        // it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected View onCreateFilterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Saved state takes priority over the arguments, and the fallback below guarantees the
        // adapter gets a non-null list.
        if(savedInstanceState != null){
            mParams = savedInstanceState.getParcelableArrayList(BUNDLE_PARAMETERS);
        }else {
            mParams = getArguments().getParcelableArrayList(BUNDLE_PARAMETERS);
        }
        mParams = mParams!= null ? mParams : new ArrayList<DbCustomFilters.CustomFilterParamsModel>();
        return super.onCreateFilterLayout(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field gets focus back, and the watcher is removed before it is added so it is
        // attached only once; adding the same TextWatcher twice would make it fire twice.
        if(mLastFocused != null){
            mLastFocused.requestFocus();
            if(mFocuseItemItem != null){
                unregisterTextWatcher(mLastFocused);
                registerTextWatcher(mLastFocused);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the attach in onResume and in onFocusChange.
        unregisterTextWatcher(mLastFocused);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater) {
        View root = layoutInflater.inflate(R.layout.frg_config_params, null);
        ListView listView = (ListView) root.findViewById(R.id.frg_config_params_params);
        // The fragment is the focus listener passed to every text-type row's EditText.
        mAdapter = new ParametersAdapter(getActivity(), mParams, this, this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void resetViewFilter() {

    }

    @Override
    public String getFilterTextValue() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_params_config_enteredvalue:
                EditText editText = (EditText) v;
                editText.selectAll();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mSelectedItem = position;
        DbCustomFilters.CustomFilterParamsModel item = (DbCustomFilters.CustomFilterParamsModel) parent.getAdapter().getItem(position);
        showEnterArea(item);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        saveDateField(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        saveDateField(year, month, day);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus){
            mLastFocused = ((EditText)v);
            mLastTag = mLastFocused.getTag();
            mFocuseItem = (Integer) mLastTag;
            mFocuseItemItem = mAdapter.getItem(mFocuseItem);
            if(canObserve()) {
                mFocuseItemItem = mAdapter.getItem(mFocuseItem);
                registerTextWatcher(mLastFocused);
            }
        }else{
            mLastTag = null;
            mFocuseItemItem = null;
            unregisterTextWatcher(mLastFocused);
            removeFocus();
        }
    }

    @Override
    public void onButtonClicked(int which) {
        switch (which) {
            // apply the entered parameters
            case 2:
                // The calls run in a fixed order (resetSql, startPrepare, one putArgument per row,
                // finishPrepare) before the prepared SQL is read.
                mFilter.resetSql();
                mFilter.startPrepare();

                // Every row supplies its current mParamValue under its mParamName, including rows
                // the user never touched.
                int size = mAdapter.getCount();
                for(int i = 0; i < size; i++){
                    DbCustomFilters.CustomFilterParamsModel item = mAdapter.getItem(i);
                    mFilter.putArgument(item.mParamName, item.mParamValue);
                }
                mFilter.finishPrepare();
                // If validation fails, the fragment stays open so the values can be corrected.
                if(performValidate(mFilter.getPreparedSql(false))) {
                    setFilterValueFromSqlExpr(mFilter.getPreparedSql(false));
                    notifyDone();
                    selfRemove();
                }

                // Runs whether or not validation passed.
                mFocuseItem = -1;
                removeFocus();
                break;

            // cancel and remove the filter
            case 3:
                mFocuseItem = -1;
                removeFocus();
                notifyCancel();
                selfRemove();
                break;

            // cancel and detach the filter
            case 4:
                // Unlike the other two cases, mFocuseItem is left as it is here.
                removeFocus();
                notifyCancel();
                selfDetach();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the models with their entered values; onCreateFilterLayout reads them back.
        outState.putSerializable(BUNDLE_PARAMETERS, mParams);
    }

    @Override
    public String getFilterTag() {
        return TAG;
    }

    private void notifyCancel() {
        // Without a listener the notification is skipped.
        if(getConfigurationParamsListener() != null) {
            getConfigurationParamsListener().onEditCancel();
        }
    }

    private void notifyDone() {
        if(getConfigurationParamsListener() != null) {
            getConfigurationParamsListener().onEditDone();
        }
    }

    private boolean canObserve() {
        // Must run after mFocuseItemItem has been set. Clearing the focus fields for date and
        // boolean rows makes the guard in mWatcher fail for them.
        boolean observe = true;
        // boolean (4) and date (3) parameters are not edited as text
        if(mFocuseItemItem.mParamType == 4 ||
                mFocuseItemItem.mParamType == 3){
            observe = false;
            mFocuseItemItem = null;
            mLastFocused = null;
            mLastTag = null;
        }
        return observe;
    }

    private void unregisterTextWatcher(EditText watched) {
        // Null-safe because mLastFocused is null before any field gains focus and after canObserve
        // clears it.
        if(watched != null){
            watched.removeTextChangedListener(mWatcher);
        }
    }

    private void removeFocus() {
        // Only hides the soft keyboard, and only while the fragment is visible; view focus itself
        // is left unchanged.
        if(isVisible()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * One instance is shared by every text field; only onTextChanged does any work.
     */
    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Skipped while the focused field has been reused for another row.
            if(mFocuseItemItem != null && mLastFocused != null
                    && mLastTag != null && mLastTag.equals(mLastFocused.getTag())) {
                // For example, a field focused on row 2 and then recycled to show row 5 is tagged
                // 5, so it fails the check and row 2's model is left alone.
                mFocuseItemItem.mParamValue = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void registerTextWatcher(EditText watched) {
        // Null-safe, like unregisterTextWatcher.
        if(watched != null){
            watched.addTextChangedListener(mWatcher);
        }
    }

    private void showEnterArea(DbCustomFilters.CustomFilterParamsModel item) {
        // A boolean row flips mIsSelected and stores "1" or "0". A date row opens the picker on
        // the stored date, or today if empty. An unparseable stored value is only logged, and no
        // dialog opens.
        switch (item.mParamType){
            case 4:
                item.mIsSelected = !item.mIsSelected;
                item.mParamValue = item.mIsSelected ? "1" : "0";
                mAdapter.notifyDataSetChanged();
                break;

            case 3:
                try {
                    Date date = TextUtils.isEmpty(item.mParamValue) ?
                            new Date() :
                            mDateFormatter.parse(item.mParamValue);
                    mCalendar.setTime(date);
                    DatePickerDialog.newInstance(this,
                            mCalendar.get(Calendar.YEAR),
                            mCalendar.get(Calendar.MONTH),
                            mCalendar.get(Calendar.DAY_OF_MONTH)).show(getFragmentManager(), DATE_PICKER_TAG);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void saveDateField(int year, int monthOfYear, int dayOfMonth) {
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, monthOfYear);
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        DbCustomFilters.CustomFilterParamsModel item = mAdapter.getItem(mSelectedItem);
        // Writes the yyyy-MM-dd text into the row recorded by onItemClick and redraws so the date
        // row shows it.
        item.mParamValue = mDateFormatter.format(mCalendar.getTime());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds rows whose visible widget, input type and input filters depend on the parameter type,
     * and passes the fragment's focus listener to text-type fields.
     */
    private static class ParametersAdapter extends ArrayAdapter<DbCustomFilters.CustomFilterParamsModel> {

        private final View.OnFocusChangeListener mFocusListener;

        public ParametersAdapter(Context context, List<DbCustomFilters.CustomFilterParamsModel> objects, View.OnFocusChangeListener listener, View.OnClickListener clickListener) {
            super(context, R.layout.item_params_config, objects);
            mFocusListener = listener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_params_config, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
                // Only new rows are set focusable here; recycled rows keep their earlier setting.
                viewHolder.mEnteredValue.setFocusable(true);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DbCustomFilters.CustomFilterParamsModel item = getItem(position);
            // prepareArea runs before setValue, so the input filters for this type are in place
            // when setText applies them, and the field is already retagged for this row.
            prepareArea(viewHolder, item, position);
            setValue(viewHolder, item);


            return convertView;
        }

        // parameter types: 0 integer, 1 decimal, 2 text, 3 date, 4 boolean
        private void prepareArea(ViewHolder viewHolder, DbCustomFilters.CustomFilterParamsModel item, int position) {
            // Each of the five cases resets the focus listener and filters, because a recycled row
            // may still carry another type's settings. Rows 0 to 2 also tag the field with its
            // position for onFocusChange.
            switch (item.mParamType){
                case 0:
                    viewHolder.mEnteredValue.setVisibility(View.VISIBLE);
                    viewHolder.mEnteredValue.setOnFocusChangeListener(mFocusListener);
                    viewHolder.mEnteredValue.setTag(position);
                    viewHolder.mSelected.setVisibility(View.GONE);
                    viewHolder.mTextValue.setVisibility(View.GONE);
                    viewHolder.mEnteredValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                    viewHolder.mEnteredValue.setFilters(mEmptyFilters);
                    break;

                case 1:
                    viewHolder.mEnteredValue.setVisibility(View.VISIBLE);
                    viewHolder.mEnteredValue.setOnFocusChangeListener(mFocusListener);
                    viewHolder.mEnteredValue.setTag(position);
                    viewHolder.mSelected.setVisibility(View.GONE);
                    viewHolder.mTextValue.setVisibility(View.GONE);
                    viewHolder.mEnteredValue.setInputType(InputType.TYPE_CLASS_NUMBER |
                            InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    viewHolder.mEnteredValue.setFilters(mFilters);
                    break;

                case 2:
                    viewHolder.mEnteredValue.setVisibility(View.VISIBLE);
                    viewHolder.mEnteredValue.setOnFocusChangeListener(mFocusListener);
                    viewHolder.mEnteredValue.setTag(position);
                    viewHolder.mSelected.setVisibility(View.GONE);
                    viewHolder.mTextValue.setVisibility(View.GONE);
                    viewHolder.mEnteredValue.setInputType(InputType.TYPE_CLASS_TEXT);
                    viewHolder.mEnteredValue.setFilters(mEmptyFilters);
                    break;

                case 3:
                    // Date and boolean rows drop the focus listener, so onFocusChange never reads
                    // a tag from them.
                    viewHolder.mEnteredValue.setOnFocusChangeListener(null);
                    viewHolder.mEnteredValue.setVisibility(View.GONE);
                    viewHolder.mSelected.setVisibility(View.GONE);
                    viewHolder.mTextValue.setVisibility(View.VISIBLE);
                    viewHolder.mEnteredValue.setFilters(mEmptyFilters);
                    break;

                case 4:
                    viewHolder.mEnteredValue.setOnFocusChangeListener(null);
                    viewHolder.mEnteredValue.setVisibility(View.GONE);
                    viewHolder.mSelected.setVisibility(View.VISIBLE);
                    // The checkbox neither takes focus nor clicks, so a tap reaches onItemClick,
                    // which toggles the value.
                    viewHolder.mSelected.setFocusable(false);
                    viewHolder.mSelected.setClickable(false);
                    viewHolder.mTextValue.setVisibility(View.GONE);
                    viewHolder.mEnteredValue.setFilters(mEmptyFilters);
                    break;
            }
        }

        /**
         * Boolean rows show mIsSelected rather than the text value. On a recycled field that still
         * has the watcher, setText fails mWatcher's tag check and does not overwrite another row's
         * value.
         */
        private void setValue(ViewHolder viewHolder, DbCustomFilters.CustomFilterParamsModel item) {
            viewHolder.mParamLabel.setText(item.mParamLabel);

            switch (item.mParamType){
                case 4:
                    viewHolder.mSelected.setChecked(item.mIsSelected);
                    break;

                case 3:
                    viewHolder.mTextValue.setText(item.mParamValue);
                    break;
                default:
                    viewHolder.mEnteredValue.setText(item.mParamValue);
                    break;
            }

        }

        /**
         * A zero-length array removes any filter left from a previous row type.
         */
        private InputFilter[] mEmptyFilters = new InputFilter[0];
        /**
         * A single DecimalInputFilter instance is shared by all decimal rows of this adapter.
         */
        private InputFilter[] mFilters = new InputFilter[]{
                new DecimalInputFilter(3)
        };

        /**
         * Caches the four child views so recycled rows skip findViewById.
         */
        private static class ViewHolder {
            private final TextView mParamLabel;
            private final CheckBox mSelected;
            private final EditText mEnteredValue;
            private final TextView mTextValue;

            public ViewHolder(View v) {
                mParamLabel = (TextView) v.findViewById(R.id.item_params_config_label);
                mSelected = (CheckBox) v.findViewById(R.id.item_params_selected);
                mEnteredValue = (EditText) v.findViewById(R.id.item_params_config_enteredvalue);
                mTextValue = (TextView) v.findViewById(R.id.item_params_config_value);
            }
        }
    }
}
