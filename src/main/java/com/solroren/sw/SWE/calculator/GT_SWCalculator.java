/*
 * Base class for a calculator dialog that edits one row of an adapter-backed list at a time. The
 * constructor picks the row model, builds its CalculatorData through initialDataModel, and creates
 * a CalculatorViewModel wired to the enter, prev, next and helper-button callbacks. showCalculator
 * then inflates the layout, binds it and shows it in a BaseDialog. Subclasses register derived
 * fields with addDepending. Each Dependence observes the view model's current field and recomputes
 * its derived field through calculateValue when a field it depends on changes. Prev and next save
 * the row when allowed, reset every Dependence and load the neighbouring row.
 */
package com.solroren.sw.SWE.calculator;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.core.Calculable;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.widget.DateTimeWidget;
import com.solroren.sw.core.toolbar.filter.Filter;
import com.solroren.sw.core.toolbar.filter.IFilterListener;
import com.solroren.sw.core.toolbar.filter.ml_list.MLWidgetView;

import gueei.binding.Binder;
import gueei.binding.IObservable;
import gueei.binding.Observer;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public abstract class GT_SWCalculator implements Calculable {
    /**
     * Multilevel picker for price-cut types, created in showCalculator only when the data has a
     * price-cut-type element; it stays null otherwise.
     */
    protected MLWidgetView mMlwV;

    public interface IRefreshListCallback {
        void refreshList();
    }

    private static final String FILTER_TAG = "GT_SWCalculator.FILTER_TAG";
    /**
     * Holds one Dependence per derived element id, keyed by that id; calling addDepending again
     * with the same id replaces the stored entry.
     */
    private SparseArray<Dependence> mDependenceObserver = new SparseArray<>();
    private CalculatorViewModel mCalculatorViewModel;
    private BaseDialog mCalculatorDialog = null;
    /**
     * The row being edited; getCalculatorRowDataModel replaces it on each prev or next step, and
     * every subclass hook receives it.
     */
    private Object mCurrentRowModel = null;
    private CalculatorData mCalculatorDataModel = null;
    private final BaseAdapter mAdapter;
    /**
     * Adapter index of the current row; the prev and next steps clamp it to the range 0 to count -
     * 1.
     */
    private Integer mCurrentPosition;

    public GT_SWCalculator(BaseAdapter adapter, Integer clickedPosition) {
        this(adapter, clickedPosition, true);
    }

    public GT_SWCalculator(BaseAdapter adapter, Integer clickedPosition, boolean enableCalculations) {
        this(adapter, clickedPosition, null, enableCalculations);
    }

    /**
     * Subclass overrides of getCalculatorModel, initialDataModel, useQuants and isSinglePackage
     * are called from here, before the subclass's own field initializers have run.
     */
    public GT_SWCalculator(BaseAdapter adapter, Integer clickedPosition, Object currentDataModel, boolean enableCalculations) {
        mAdapter = adapter;
        mCurrentPosition = clickedPosition;
        // When no model is passed, the row is fetched from the subclass by position.
        mCurrentRowModel = currentDataModel == null ? getCalculatorModel(mCurrentPosition) : currentDataModel;
        mCalculatorDataModel = initialDataModel(mCurrentRowModel);
        // Button state comes from the position and the item count, e.g. position 0 of 5 is the
        // first of five rows.
        mCalculatorDataModel.updatePrevNextButtonState(mCurrentPosition, mAdapter.getCount());
        // mCalculatorDialog is still null here, so initCalcViewModel always builds the view model
        // during construction.
        initCalcViewModel(enableCalculations);
    }

    /**
     * The view model from the constructor is bound to a freshly inflated act_calculator layout and
     * shown in a new BaseDialog sized by CalculatorResizeHelper. The date widget is added only
     * when the residue-limit preference is on, and the price-cut picker only when that element
     * exists. The caller's dismiss listener is installed just before show.
     */
    public void showCalculator(final FragmentActivity fa, final DialogInterface.OnDismissListener dismissListener) {
        final Binder.InflateResult result = Binder.inflateView(fa, R.layout.act_calculator, null, false);
        Binder.bindView(fa, result, mCalculatorViewModel);
        mCalculatorDialog = new BaseDialog(fa);
        mCalculatorDialog.setContentView(result.rootView);
        CalculatorResizeHelper _resizeHelper = new CalculatorResizeHelper(fa);
        _resizeHelper.prepareCalculatorDialog(mCalculatorDialog);

        // hideNextPrevButtons checks the same preference, because the date prev and next buttons
        // exist only in this mode.
        if (Preferences.getObj().getUseResidueLimit()) {
            final DateTimeWidget dateTimeWidget = (DateTimeWidget) mCalculatorDialog.findViewById(R.id.act_calculator_date_picker);
            dateTimeWidget.setOnChangeListiner(new DateTimeWidget.OnChangedListener() {

                @Override
                public void onChanged(Calendar date) {
                    final CalculatorElement element = mCalculatorViewModel.CurrentField.get();
                    // Widget changes are written back only when the focused field is the date text
                    // element; other fields ignore them.
                    if (element.getElementType() == CalculatorConsts.TYPE_TEXT && element.getElementId() == CalculatorConsts.CALC_ELEMENT_DATE) {
                        element.setValue(CalculatorConsts.DATE_FORMAT.format(date.getTime()));
                        // setValue changes the element in place while the observable keeps the
                        // same object, so observers such as Dependence are told about the change
                        // only through this call.
                        mCalculatorViewModel.CurrentField.notifyChanged();
                    }
                }
            });

            mCalculatorViewModel.setOnDataPickerShowListiner(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    Calendar calendar = new GregorianCalendar();
                    try {
                        // Loads the current field's text into the calendar so the widget opens on
                        // the stored date.
                        calendar.setTime(CalculatorConsts.DATE_FORMAT.parse(mCalculatorViewModel.CurrentField.get().getValue().toString()));
                    } catch (ParseException e) {
                        // On a parse failure the GregorianCalendar keeps the current time, so the
                        // widget opens on today.
                        Log.e("Calculator", "Date format error");

                    }
                    dateTimeWidget.setDateTime(calendar);
                }
            });
            mCalculatorViewModel.updateDateWidget();
        }

        // getElementByKey reads the view model's new data, so the picker appears only for rows
        // whose data contains a price-cut-type element.
        CalculatorElement pcElement = getElementByKey(CalculatorConsts.CALC_ELEMENT_PRICE_CUT_TYPE);
        if (pcElement != null) {
            mMlwV = new MLWidgetView(fa);
            mMlwV.setFilter(new Filter.FilterBuilder(Filter.Type.MULTILEVEL, 0, FILTER_TAG)
                    .setFilterExtraData(new PCTypesAdapter(fa))
                    .setFilterName(fa.getString(R.string.label_price_cut_price_type))
                    .build());
            mMlwV.addFilterListener(new IFilterListener() {

                @Override
                public void onFilterSelected(Filter selectedFilter) {
                    final PCTypesAdapter.PCTValueModel model = (PCTypesAdapter.PCTValueModel) mMlwV.getSelectedItem();
                    CalculatorElement element = mCalculatorViewModel.CurrentField.get();
                    if (element.getElementType() == CalculatorConsts.TYPE_TEXT && element.getElementId() == CalculatorConsts.CALC_ELEMENT_PRICE_CUT_TYPE) {
                        // The "-1" id clears the displayed text but still stores "-1" as the
                        // element's extra, and onFilterSelected reads that extra back to preselect
                        // the picker.
                        element.setValue(model.id.equals("-1") ? "" : model.name);
                        element.setExtra(model.id);
                        mCalculatorViewModel.CurrentField.notifyChanged();
                    }
                }

                @Override
                public void onFiltersReset() {
                }

                @Override
                public void onFilteringDone() {
                }
            });
            PCTypesAdapter.PCTValueModel selItem = new PCTypesAdapter.PCTValueModel();
            // The element's extra must be non-null here; it carries the selected type id stored by
            // onFilterSelected.
            selItem.id = pcElement.getExtra().toString();
            ((PCTypesAdapter) mMlwV.getAdapter()).onSelectedItem(selItem);
            // For the "-1" id the header is marked as selected instead of a list item.
            if (selItem.id.equals("-1")) {
                ((PCTypesAdapter) mMlwV.getAdapter()).selectHeader(true);
            }
            ((FrameLayout) mCalculatorDialog.findViewById(R.id.calc_price_cut_types_fragment)).addView(mMlwV);

        }

        mCalculatorDialog.setOnDismissListener(dismissListener);
        mCalculatorDialog.show();
    }

    /**
     * Observer on the view model's CurrentField that keeps one derived element (mValueId) in step
     * with the ids in mDependencyArray. On its first notification for a row it records the numeric
     * values of the dependencies and of the derived element. After that, each changed dependency
     * value is stored in mDependencyMap and the derived value is recomputed.
     */
    private class Dependence implements Observer {
        @SuppressLint("UseSparseArrays")
        private Map<Integer, Double> mDependencyMap = new HashMap<>();
        @SuppressLint("UseSparseArrays")
        private Map<Integer, Double> mDependencyInitValues = new HashMap<>();
        private double mIdInitValue;
        /**
         * True until initDependencies first runs; reinit sets it back so the initial values are
         * taken again for a new row.
         */
        public boolean mIsFirstInit = true;
        /**
         * Last accepted text of a monitored field. It is one value shared by all monitored ids,
         * and reinit does not reset it.
         */
        private String mPreviousValue = "";
        private Integer mValueId;
        private Integer[] mDependencyArray;
        private CalculatorElement mCalcMonitoringElement = null;
        private CalculatorElement mCalcChangingElement = null;

        public Dependence(Integer valueId, Integer[] dependencyArray) {
            mValueId = valueId;
            mDependencyArray = dependencyArray;
        }

        /**
         * Ids that were never parsed, such as a dependency whose text was not numeric, read as 0.
         */
        public double getDependencyValue(int id) {
            Double res = mDependencyMap.get(id);
            return res == null ? 0 : res;
        }

        public double getDependencyInitValue(int id) {
            Double res = mDependencyInitValues.get(id);
            return res == null ? 0 : res;
        }

        public double getMainInitValue() {
            return mIdInitValue;
        }

        @Override
        public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators) {
            if (mCalculatorViewModel == null)
                return;
            final CalculatorElement currentField = mCalculatorViewModel.CurrentField.get();
            if (currentField == null) {
                return;
            }

            initDependencies();

            final Integer calcMonitoringElementKey = currentField.getElementId();

            mCalcMonitoringElement = currentField;

            // A recompute needs a registered derived id and a derived element present in the data.
            // The focused field must also not be the derived field itself, and it must be one of
            // the listed dependencies.
            if (mValueId != null && mCalcChangingElement != null && mCalcChangingElement.getElementId() != calcMonitoringElementKey && dependencyContains(calcMonitoringElementKey)) {
                String monitoringValue = mCalcMonitoringElement.getValue();
                final boolean change = !mPreviousValue.equals(monitoringValue);
                if (change) {
                    if (mCalcMonitoringElement.isEnabled(1)) {
                        // A lone "." would make Double.valueOf throw, so when isEnabled(1) holds
                        // it is turned into "0.", which parses to 0.0.
                        if (monitoringValue.equals(".")) {
                            monitoringValue = "0.";
                        }
                    }
                    // This is stored before parsing, so text that fails to parse is not retried
                    // until the text changes again.
                    mPreviousValue = monitoringValue;
                    try {
                        // The put must come before calculateValue, because subclasses read the new
                        // number back through getCurrentValue, which reads this map.
                        mDependencyMap.put(calcMonitoringElementKey, Double.valueOf(mPreviousValue));
                        mCalcChangingElement.setValue(calculateValue(mValueId, mCurrentRowModel));
                    } catch (NumberFormatException e) {
                        Log.e("Bag cast: ", mPreviousValue);
                    }
                }
            }
        }

        /**
         * Linear scan of the dependency ids using unboxed int comparison.
         */
        private boolean dependencyContains(int id) {
            boolean contains = false;
            for (Integer i : mDependencyArray) {
                if (i == id) {
                    contains = true;
                    break;
                }
            }
            return contains;
        }

        private void reinit() {
            mIsFirstInit = true;
        }

        /**
         * The derived element is re-fetched on every call. The initial values are recorded only on
         * the first call after construction or reinit. A dependency whose text is not a number is
         * skipped, so both of its getters return 0.
         */
        private void initDependencies() {
            mCalcChangingElement = mCalculatorViewModel.Data.get().getElementByKey(mValueId);
            if (mIsFirstInit) {
                for (Integer calcMonitoringElement : mDependencyArray) {
                    mCalcMonitoringElement = mCalculatorViewModel.Data.get().getElementByKey(calcMonitoringElement);
                    if (mCalcMonitoringElement != null && mValueId != null) {
                        try {
                            Double val = Double.valueOf(mCalcMonitoringElement.getValue());
                            mDependencyInitValues.put(calcMonitoringElement, val);
                            mDependencyMap.put(calcMonitoringElement, val);
                        } catch (NumberFormatException e) {
                            Log.e("Bag cast: ", mCalcMonitoringElement.getValue());
                        }
                    }
                }
                try {
                    // A derived element missing from the data gives an initial value of 0.
                    mIdInitValue = mCalcChangingElement == null ? 0 : Double.valueOf(mCalcChangingElement.getValue());
                } catch (NumberFormatException e) {
                    Log.e("Bag cast: ", mCalcChangingElement.getValue());
                }
            }

            // This is cleared even after parse failures, so the initial values are not read again
            // until reinit.
            mIsFirstInit = false;
        }
    }

    /**
     * Subclasses override this to build the derived field's text, typically from getCurrentValue
     * and getInitialValue.
     */
    public String calculateValue(int valueId, Object rowModel) {
        return "0"; // subclasses calculate the value for the field
    }

    /**
     * A Dependence must have been registered for valueId through addDepending; otherwise
     * SparseArray.get returns null and this call throws NullPointerException.
     */
    public Double getCurrentValue(int valueId, int id) {
        return mDependenceObserver.get(valueId).getDependencyValue(id);
    }

    /**
     * The derived element's value when its Dependence was first initialised for this row, or 0
     * before the first notification.
     */
    public Double getInitialValue(int valueId) {
        return mDependenceObserver.get(valueId).getMainInitValue();
    }

    public Double getInitialValue(int valueId, int id) {
        return mDependenceObserver.get(valueId).getDependencyInitValue(id);
    }

    /**
     * Makes the element valueId depend on the listed ids. This needs the view model, which exists
     * from construction until the enter button tears it down.
     */
    public void addDepending(Integer valueId, Integer[] dependencyArray) {
        Dependence d = new Dependence(valueId, dependencyArray);
        mDependenceObserver.put(valueId, d);
        mCalculatorViewModel.CurrentField.subscribe(mDependenceObserver.get(valueId));
    }

    /**
     * Returns null once the enter button has destroyed the view model, or when there is no new
     * data.
     */
    public CalculatorElement getElementByKey(int idCalcElement) {
        return mCalculatorViewModel != null && mCalculatorViewModel.getNewData() != null ? mCalculatorViewModel.getNewData().getElementByKey(idCalcElement) : null;
    }

    /**
     * A missing element yields "0", so getDoubleValue then returns 0.0.
     */
    public String getStringValue(int elementId) {
        String result = "0";
        CalculatorElement calcElement = getElementByKey(elementId);
        if (calcElement != null) {
            result = calcElement.getValue();
        }
        return result;
    }

    /**
     * Double.parseDouble throws NumberFormatException on non-numeric text such as an empty value.
     */
    public Double getDoubleValue(int elementId) {
        String strValue = getStringValue(elementId);
        return Double.parseDouble(strValue);
    }

    /**
     * Reloads the row model and its data for mCurrentPosition, overwriting both shared fields that
     * the enter, prev and next handlers read.
     */
    private CalculatorData getCalculatorRowDataModel() {
        mCurrentRowModel = getCalculatorModel(mCurrentPosition);
        mCalculatorDataModel = initialDataModel(mCurrentRowModel);
        mCalculatorDataModel.updatePrevNextButtonState(mCurrentPosition, mAdapter.getCount());
        return mCalculatorDataModel;
    }

    private CalculatorData getPrevCalculatorRowDataModel() {
        // At the first row the position stays 0, so prev reloads the same row.
        if (mCurrentPosition > 0) {
            mCurrentPosition--;
        }
        return getCalculatorRowDataModel();
    }

    private CalculatorData getNextCalculatorRowDataModel() {
        // With a count of 5 and position 4, the position stays 4 and next reloads the last row.
        if (mCurrentPosition + 1 < mAdapter.getCount()) {
            mCurrentPosition++;
        }
        return getCalculatorRowDataModel();
    }

    /**
     * Flags every Dependence to take its initial values again on its next notification.
     */
    private void reInit() {
        final int count = mDependenceObserver.size();
        for (int i = 0; i < count; i++) {
            mDependenceObserver.valueAt(i).reinit();
        }
    }

    public String calculateLastValue(Object rowModel) {
        return "0"; // When the "last" button is clicked
    }

    public String calculateRecValue(Object rowModel, String disrtValue, String facingValue) {
        return "0";
    }


    public String calculateAvgValue(Object rowModel) {
        return "0"; // When the "avg" button is clicked
    }

    public InfoList calculateInfoClick(Object rowModel) {
        return null; // When the button "info" is clicked
    }

    public String calculateInfoField(Object rowModel) {
        return null;
    }

    /**
     * Gate for the enter, prev and next actions on editable rows; returning false blocks both
     * saving and navigation.
     */
    public boolean canEnterCondition(Object rowModel) {
        return true;
    }

    /**
     * Read once, when initCalcViewModel creates the view model.
     */
    public boolean useQuants() {
        return false;
    }

    public boolean isSinglePackage() {
        return true;
    }

    @Override
    public Object getCurrentRowModel() {
        return mCurrentRowModel;
    }

    @Override
    public abstract void onCalculatorEntered(Object rowModel);

    public abstract Object getCalculatorModel(int position);

    @Override
    public abstract CalculatorData initialDataModel(Object rowModel);

    /**
     * Proceeds when the data is read-only or canEnterCondition allows it, and saves through
     * onCalculatorEntered only when the data is editable. Without a dialog the save still happens,
     * but no other row is loaded.
     */
    public void onPrevButtonClick() {
        if ((mCalculatorViewModel != null && mCalculatorDataModel != null && mCalculatorDataModel.isReadOnly()) ||
                canEnterCondition(mCurrentRowModel)) {
            if (!mCalculatorDataModel.isReadOnly()) {
                onCalculatorEntered(mCurrentRowModel);
            }
            if (mCalculatorDialog != null) {
                // reInit runs before the data changes, so each Dependence takes fresh initial
                // values from the new row on its next notification.
                reInit();
                mCalculatorViewModel.setNewDataCollection(getPrevCalculatorRowDataModel());
                // mCalculatorDataModel was replaced by the previous line, so the setup button
                // reflects the new row.
                mCalculatorViewModel.enableSetupBottom(mCalculatorDataModel.enabledSetupButton());
            }
        }
    }

    /**
     * Same flow as onPrevButtonClick, moving one row forward.
     */
    public void onNextButtonClick() {
        if ((mCalculatorViewModel != null && mCalculatorDataModel != null && mCalculatorDataModel.isReadOnly()) ||
                canEnterCondition(mCurrentRowModel)) {
            if (!mCalculatorDataModel.isReadOnly()) {
                onCalculatorEntered(mCurrentRowModel);
            }
            if (mCalculatorDialog != null) {
                reInit();
                mCalculatorViewModel.setNewDataCollection(getNextCalculatorRowDataModel());
                mCalculatorViewModel.enableSetupBottom(mCalculatorDataModel.enabledSetupButton());
            }
        }
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Runs only when no dialog is showing. It creates the view model and connects each button to
     * this class's hooks.
     */
    private void initCalcViewModel(boolean enableCalculations) {
        if (mCalculatorDialog == null || !mCalculatorDialog.isShowing()) {
            mCalculatorViewModel = new CalculatorViewModel(mCalculatorDataModel, this, useQuants(), isSinglePackage(), enableCalculations);
            mCalculatorViewModel.disableCommandDelay();

            mCalculatorViewModel.setOnEnterClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Enter uses the same gate as prev and next. After saving, it closes the
                    // dialog and destroys the view model, so getElementByKey then returns null and
                    // Dependence notifications return early.
                    if ((mCalculatorViewModel != null && mCalculatorDataModel != null && mCalculatorDataModel.isReadOnly()) ||
                            canEnterCondition(mCurrentRowModel)) {
                        if (!mCalculatorDataModel.isReadOnly()) {
                            onCalculatorEntered(mCurrentRowModel);
                        }
                        if (mCalculatorDialog != null) {
                            // Dismissing triggers the listener installed in showCalculator.
                            mCalculatorDialog.dismiss();
                            mCalculatorDialog = null;
                        }
                        mCalculatorViewModel.disableListeners();
                        mCalculatorViewModel.destroy();
                        mCalculatorViewModel = null;
                    }
                }
            });

            mCalculatorViewModel.setOnPrevClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onPrevButtonClick();
                }
            });

            mCalculatorViewModel.setOnNextClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onNextButtonClick();
                }
            });

            mCalculatorViewModel.setOnAvgClickCallback(new IOnClickCallback() {

                @Override
                public String callback() {
                    // With no row model the callback returns null without calling the subclass.
                    return mCurrentRowModel == null ? null : calculateAvgValue(mCurrentRowModel);
                }
            });

            mCalculatorViewModel.setOnRecClickCallback(new IOnClickRecCallback() {

                @Override
                public String callback(String distrValue, String facingValue) {
                    return mCurrentRowModel == null ? null : calculateRecValue(mCurrentRowModel, distrValue, facingValue);
                }
            });

            mCalculatorViewModel.setOnLastClickCallback(new IOnClickCallback() {

                @Override
                public String callback() {
                    return mCurrentRowModel == null ? null : calculateLastValue(mCurrentRowModel);
                }
            });

            mCalculatorViewModel.setOnInfoClickCallback(new IOnClickInfoCallback() {

                @Override
                public InfoList callback() {
                    return mCurrentRowModel == null ? null : calculateInfoClick(mCurrentRowModel);
                }
            });


            mCalculatorViewModel.setOnInfoFieldCallback(new IOnClickCallback() {

                @Override
                public String callback() {
                    // Unlike the other callbacks, this one calls the subclass even when the row
                    // model is null.
                    return calculateInfoField(mCurrentRowModel);
                }
            });

            // The initial layout of the info and setup buttons comes from the first row's data.
            mCalculatorViewModel.setInfoButtonPositionAsBottom(mCalculatorDataModel.isShowAdditionalButtons());
            mCalculatorViewModel.showSetupBottom(mCalculatorDataModel.isShowSetupButton());
            mCalculatorViewModel.enableSetupBottom(mCalculatorDataModel.enabledSetupButton());
        }
    }

    /**
     * This method and the other hide methods below need a dialog, so they work only between
     * showCalculator and the enter button.
     */
    public void hideAdditionalButtons() {
        mCalculatorDialog.findViewById(R.id.calc_additional_buttons_layout).setVisibility(View.GONE);
    }

    public void hideNextPrevButtons() {
        mCalculatorDialog.findViewById(R.id.calc_next_button).setVisibility(View.GONE);
        mCalculatorDialog.findViewById(R.id.calc_prev_button).setVisibility(View.GONE);
        if (Preferences.getObj().getUseResidueLimit()) {
            mCalculatorDialog.findViewById(R.id.calc_date_prev_button).setVisibility(View.GONE);
            mCalculatorDialog.findViewById(R.id.calc_date_next_button).setVisibility(View.GONE);
        }
    }

    public void enableAdditionalButtons(boolean enable) {
        // The two flags are always set as opposites.
        mCalculatorViewModel.EnableAvgLastRec.set(enable);
        mCalculatorViewModel.ForceDisableAvgLastRec.set(!enable);
    }

    public void hideTitle() {
        mCalculatorDialog.findViewById(R.id.widget_calc_info_button).setVisibility(View.GONE);
        mCalculatorDialog.findViewById(R.id.widget_calc_input_title).setVisibility(View.GONE);
        mCalculatorDialog.findViewById(R.id.widget_calc_presentation_button).setVisibility(View.GONE);
    }
}
