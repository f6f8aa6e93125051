/*
 * Drives a dialog-based calculator over rows of a cursor-backed collection, letting the user edit
 * one row's elements and step to the previous or next row. The constructor loads the row at the
 * clicked position into a CalculatorViewModel and wires the enter, prev, next and info callbacks.
 * showCalculator then inflates, binds and shows the dialog, adding a price-cut type picker and a
 * date picker when those apply. Subclasses register derived fields with addDepending and override
 * calculateValue and the other hooks; each Dependers observer watches the focused field and
 * rewrites its target element when a dependency's value changes. A collection observer and reInit
 * keep the position and the captured initial values in step with the source data.
 */
package com.solroren.sw.SWE.core;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.calculator.CalculatorConsts;
import com.solroren.sw.SWE.calculator.CalculatorData;
import com.solroren.sw.SWE.calculator.CalculatorElement;
import com.solroren.sw.SWE.calculator.CalculatorResizeHelper;
import com.solroren.sw.SWE.calculator.CalculatorViewModel;
import com.solroren.sw.SWE.calculator.IOnClickCallback;
import com.solroren.sw.SWE.calculator.IOnClickInfoCallback;
import com.solroren.sw.SWE.calculator.IOnClickRecCallback;
import com.solroren.sw.SWE.calculator.InfoList;
import com.solroren.sw.SWE.calculator.PCTypesAdapter;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.widget.DateTimeWidget;
import com.solroren.sw.core.toolbar.filter.Filter;
import com.solroren.sw.core.toolbar.filter.IFilterListener;
import com.solroren.sw.core.toolbar.filter.ml_list.MLWidgetView;

import gueei.binding.Binder;
import gueei.binding.CollectionChangedEventArg;
import gueei.binding.CollectionObserver;
import gueei.binding.IObservable;
import gueei.binding.IObservableCollection;
import gueei.binding.Observer;
import gueei.binding.collections.CursorCollection;
import gueei.binding.cursor.RowModel;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base class whose calculate*, canEnterCondition and onExit methods are hooks returning neutral
 * defaults ("0", null, true or nothing) for subclasses to override.
 */
public abstract class SWCalculator implements Calculable {

    /**
     * Tag passed to the price-cut multilevel filter built in showCalculator.
     */
    private final static String FILTER_TAG = "SWCalculator.FILTER_TAG";

    private FragmentActivity mFragmentActivity = null;
    private CalculatorData mCurrentCalcDataModel = null;
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Dependers> mDependerObserver = new HashMap<Integer, Dependers>();
    /**
     * Set by showCalculator; the enter action and an emptied collection set it back to null.
     */
    private BaseDialog mCalcDialog = null;
    private CalculatorViewModel mCalcViewModel = null;
    private RowModel mCurrRowModel = null;

    private CalculatorResizeHelper mResizeHelper;
    /* ---------------- For preious/next buttons ----------- */
    private final CursorCollection<RowModel> mSrcCollectionRowModelAssociated;
    /**
     * Keeps the dialog in step with the source rows: an empty collection closes the dialog,
     * otherwise the position is clamped to the last row and that row is reloaded with freshly
     * reset dependers.
     */
    private final CollectionObserver mSrcCollectionRowModelObserver = new CollectionObserver() {
        @Override
        public void onCollectionChanged(IObservableCollection<?> collection,
                                        CollectionChangedEventArg args) {
            int size = collection.size();
            if (size == 0) {
                mSrcCollectionRowModelAssociated.unsubscribe(this);
                mCalcDialog.cancel();
                mCalcDialog = null;
            } else {
                // Example: with 3 rows left and position 4, the position becomes 2.
                if (size <= mCurrentPosition){
                    mCurrentPosition = size - 1;
                }
                reInit();
                mCalcViewModel.setNewDataCollection(getCalculatorRowDataModel());
                mCalcViewModel.enableSetupBottom(mCurrentCalcDataModel.enabledSetupButton());
            }
        }

    };
    /**
     * Index of the row being shown; prev and next keep it within 0 to size - 1.
     */
    private Integer mCurrentPosition;
    /**
     * When true, stopping the dialog calls onExit.
     */
    protected boolean wasChange = false;

    protected MLWidgetView mMlwV;

    /**
     * Navigable variant: setups is passed as true to the view model.
     */
    public SWCalculator(FragmentActivity parentActivity,
                        CursorCollection<?> srcCollectionRowModelAssociated,
                        Integer clickedPosition, RowModel currRowModelRef) {
        this(parentActivity, srcCollectionRowModelAssociated, clickedPosition, currRowModelRef,
                true);
    }

    /**
     * Standalone variant with an empty collection, position 0 and a blank RowModel; setups is
     * false.
     */
    public SWCalculator(FragmentActivity parentActivity) {
        this(parentActivity, new CursorCollection<RowModel>(RowModel.class), 0, new RowModel(),
                false);
    }

    public SWCalculator(FragmentActivity parentActivity,
                        CursorCollection<?> srcCollectionRowModelAssociated,
                        Integer clickedPosition, RowModel currRowModelRef, boolean setups) {
        // Order matters: the data model and the collection subscription exist before
        // initCalcViewModel, which replaces mCurrRowModel and mCurrentCalcDataModel with the row
        // at clickedPosition.
        this.mCurrRowModel = currRowModelRef;
        this.mCurrentCalcDataModel = initialDataModel(mCurrRowModel);
        mFragmentActivity = parentActivity;
        this.mSrcCollectionRowModelAssociated = (CursorCollection<RowModel>) srcCollectionRowModelAssociated;
        this.mSrcCollectionRowModelAssociated.subscribe(mSrcCollectionRowModelObserver);
        this.mCurrentPosition = clickedPosition;
        initCalcViewModel(setups);
        mResizeHelper = new CalculatorResizeHelper(parentActivity);
    }

    /**
     * Must follow construction, since it binds the view model created there; each call builds a
     * new dialog.
     */
    public void showCalculator() {

        final Binder.InflateResult result = Binder.inflateView(getHostActivity(), R.layout.act_calculator, null,
                false);
        Binder.bindView(getHostActivity(), result, mCalcViewModel);
        mCalcDialog = new BaseDialog(getHostActivity()) {

            // Stopping the dialog detaches the collection observer so later data changes no longer
            // reach this calculator, and calls onExit only if wasChange was set.
            @Override
            protected void onStop() {
                if (mSrcCollectionRowModelAssociated != null && mSrcCollectionRowModelObserver != null)
                    mSrcCollectionRowModelAssociated.unsubscribe(mSrcCollectionRowModelObserver);
                if (wasChange)
                    onExit();
                super.onStop();
            }

        };

        mCalcDialog.setContentView(result.rootView);


        // The price-cut picker is added only when the current data contains a price-cut type
        // element.
        CalculatorElement pcElement = getElementByKey(CalculatorConsts.CALC_ELEMENT_PRICE_CUT_TYPE);
        if (pcElement != null) {
            mMlwV = new MLWidgetView(getHostActivity());
            mMlwV.setFilter(new Filter.FilterBuilder(Filter.Type.MULTILEVEL, 0, FILTER_TAG).setFilterExtraData(new PCTypesAdapter(getHostActivity())).build());

            mMlwV.addFilterListener(new IFilterListener() {
                // A selection is copied only when the focused field is the text price-cut element:
                // the item's name becomes the value, or empty for id "-1", and the id is kept as
                // extra.
                @Override
                public void onFilterSelected(Filter filter) {
                    final PCTypesAdapter.PCTValueModel model = (PCTypesAdapter.PCTValueModel) mMlwV.getSelectedItem();
                    CalculatorElement element = mCalcViewModel.CurrentField.get();
                    if (element.getElementType() == CalculatorConsts.TYPE_TEXT && element.getElementId() == CalculatorConsts.CALC_ELEMENT_PRICE_CUT_TYPE) {
                        element.setValue(model.id.equals("-1") ? "" : model.name);
                        element.setExtra(model.id);
                        mCalcViewModel.CurrentField.notifyChanged();
                    }
                }

                @Override
                public void onFiltersReset() {

                }

                @Override
                public void onFilteringDone() {

                }
            });
            // Preselects the item whose id is stored in the element's extra; id "-1" highlights
            // the header instead.
            final PCTypesAdapter.PCTValueModel selItem = new PCTypesAdapter.PCTValueModel();
            selItem.id = pcElement.getExtra().toString();
            ((PCTypesAdapter) mMlwV.getAdapter()).onSelectedItem(selItem);
            if (selItem.id.equals("-1")) {
                ((PCTypesAdapter) mMlwV.getAdapter()).selectHeader(true);
            }
            final FrameLayout pcfLayout = (FrameLayout) mCalcDialog.findViewById(R.id.calc_price_cut_types_fragment);
            pcfLayout.addView(mMlwV);
        }

        // The date picker is wired only when the residue-limit preference is on.
        if (Preferences.getObj().getUseResidueLimit()) {
            final DateTimeWidget dateTimeWidget = (DateTimeWidget) mCalcDialog.findViewById(R.id.act_calculator_date_picker);
            dateTimeWidget.setOnChangeListiner(new DateTimeWidget.OnChangedListener() {

                @Override
                public void onChanged(Calendar newDateTime) {
                    // Only a focused text date element receives the picked date, formatted with
                    // CalculatorConsts.DATE_FORMAT.
                    CalculatorElement element = mCalcViewModel.CurrentField.get();
                    if (element.getElementType() == CalculatorConsts.TYPE_TEXT && element.getElementId() == CalculatorConsts.CALC_ELEMENT_DATE) {
                        element.setValue(CalculatorConsts.DATE_FORMAT.format(newDateTime.getTime()));
                        mCalcViewModel.CurrentField.notifyChanged();
                    }
                }
            });
            mCalcViewModel.setOnDataPickerShowListiner(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    // Starts from the current time; if the field's text does not parse, the error
                    // is logged and the picker opens at now.
                    Calendar calendar = new GregorianCalendar();
                    try {
                        String dateString = mCalcViewModel.CurrentField.get().getValue().toString();
                        Date date = CalculatorConsts.DATE_FORMAT.parse(dateString);
                        calendar.setTime(date);
                    } catch (ParseException e) {
                        Log.e("Calculator", "Date format error");
                    }
                    dateTimeWidget.setDateTime(calendar);
                }
            });

            mCalcViewModel.updateDateWidget();
        }

        mResizeHelper.prepareCalculatorDialog(mCalcDialog);
        mCalcDialog.show();
    }

    /**
     * Hook for derived values: Dependers calls it with the target id after a dependency changes
     * and writes the result into the target element.
     */
    public String calculateValue(int targetKey, RowModel rowModel) {
        return "0";
    }

    /**
     * keyValue must have been registered with addDepending; an observeId that never held a numeric
     * value yields 0.
     */
    public Double getCurrentValue(int keyValue, int observeId) {
        final Dependers d = mDependerObserver.get(keyValue);
        return d.getDependencyValue(observeId);
    }

    /**
     * Value the target element held when its dependers last initialised, or 0 if the element was
     * absent.
     */
    public Double getInitialValue(int keyValue) {
        final Dependers d = mDependerObserver.get(keyValue);
        return d.getMainInitValue();
    }

    public Double getInitialValue(int keyValue, int observeId) {
        final Dependers d = mDependerObserver.get(keyValue);
        return d.getDependencyInitValue(observeId);
    }

    /**
     * Registers calculableId as derived from the given dependency ids and subscribes its observer
     * to CurrentField, so it runs on each field change; it needs the view model, which the enter
     * action destroys. Example: addDepending(5, {2, 3}) makes edits to elements 2 or 3 recompute
     * element 5.
     */
    public void addDepending(Integer calculableId, Integer[] dependencies) {

        final Dependers dh = new Dependers(calculableId, dependencies);
        mDependerObserver.put(calculableId, dh);

        mCalcViewModel.CurrentField.subscribe(mDependerObserver.get(calculableId));

    }

    /**
     * @param idCalcElement id from CalculatorConsts for getting targeted state of CalculatorElement
     * @return targeted CalculatorElement
     */
    public CalculatorElement getElementByKey(int idCalcElement) {
        // Returns null both before data is loaded and after the enter action has destroyed the
        // view model.
        if (mCalcViewModel == null || mCalcViewModel.getNewData() == null) {
            return null;
        }
        return mCalcViewModel.getNewData().getElementByKey(idCalcElement);
    }

    /**
     * @param elementId of calculator element
     * @return value by id of CalculatorElement or 0 if CalculatorElement not exist
     */
    public String getStringValue(int elementId) {
        String result;
        // "0" is the fallback when the element does not exist, so numeric callers still get a
        // parsable value.
        result = "0";
        final CalculatorElement calcElement = getElementByKey(elementId);
        if (calcElement != null) {
            result = calcElement.getValue();
        }

        return result;
    }

    /**
     * The element's text must be numeric, otherwise Double.parseDouble throws
     * NumberFormatException; a missing element yields 0.0.
     */
    public Double getDoubleValue(int elementId) {
        final String strValue = getStringValue(elementId);

        return Double.parseDouble(strValue);
    }

    public String calculateLastValue(RowModel rowModel) {
        return "0";
    }

    public String calculateRecValue(RowModel rowModel, String closestResidueValue,
                                    String facingValue) {
        return "0";
    }

    public String calculateAvgValue(RowModel rowModel) {
        return "0";
    }

    /**
     * Default info hooks return null, which the view model callbacks pass on.
     */
    public String calculateInfoField(RowModel rowModel) {
        return null;
    }

    public InfoList calculateInfoClick(RowModel rowModel) {
        return null;
    }

    /**
     * Gate for enter, prev and next on editable rows; returning false keeps the dialog on the
     * current row without saving.
     */
    public boolean canEnterCondition(RowModel rowModel) {
        return true;
    }

    public CalculatorViewModel getCalculatorViewModel() {
        return mCalcViewModel;
    }

    @Override
    public RowModel getCurrentRowModel() {
        return mCurrRowModel;
    }

    private FragmentActivity getHostActivity() {
        return mFragmentActivity;
    }

    public void onExit() {
    }

    /**
     * Loads the row at mCurrentPosition, rebuilds its data model and updates prev/next button
     * state from the position and row count; all navigation and collection refreshes go through
     * here.
     */
    private CalculatorData getCalculatorRowDataModel() {
        if (mSrcCollectionRowModelAssociated == null) {
            return null;
        }
        mCurrRowModel = mSrcCollectionRowModelAssociated.getItem(mCurrentPosition);
        mCurrentCalcDataModel = initialDataModel(mCurrRowModel);
        mCurrentCalcDataModel.updatePrevNextButtonState(mCurrentPosition,
                mSrcCollectionRowModelAssociated.size());
        return mCurrentCalcDataModel;
    }

    private CalculatorData getPrevCalculatorRowDataModel() {
        // Stays at 0 on the first row, so prev there just reloads it.
        if (mCurrentPosition > 0) {
            --mCurrentPosition;
        }
        return getCalculatorRowDataModel();
    }

    private CalculatorData getNextCalculatorRowDataModel() {
        // Example: with 5 rows at position 4, the position stays 4 and the last row is reloaded.
        if (mCurrentPosition + 1 < mSrcCollectionRowModelAssociated.size()) {
            ++mCurrentPosition;
        }
        return getCalculatorRowDataModel();
    }

    /**
     * Marks every depender for re-initialisation so initial values are captured again from the
     * newly loaded row.
     */
    private void reInit() {
        final Iterator<Map.Entry<Integer, Dependers>> i = mDependerObserver.entrySet().iterator();
        while (i.hasNext()) {
            final Map.Entry<Integer, Dependers> m = i.next();
            m.getValue().reinit();
        }
    }

    /*
     * ----------------------------------------------------------------------------------------------
     * ---- For CalculatorViewModel
     */
    private void initCalcViewModel(boolean setups) {
        // At construction the dialog does not exist yet, so the view model and its listeners are
        // always built then.
        if (mCalcDialog == null || !mCalcDialog.isShowing()) {
            mCalcViewModel = new CalculatorViewModel(getCalculatorRowDataModel(), this, false, false,
                    setups);
            mCalcViewModel.setOnEnterClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Read-only rows pass without the canEnterCondition check and are never saved;
                    // editable rows are saved through onCalculatorEntered before the dialog
                    // closes.
                    if ((mCalcViewModel != null && mCurrentCalcDataModel != null && mCurrentCalcDataModel.isReadOnly())
                            || canEnterCondition(mCurrRowModel)) {
                        if (!mCurrentCalcDataModel.isReadOnly())
                            onCalculatorEntered(mCurrRowModel);
                        if (mCalcDialog != null) {
                            mCalcDialog.dismiss();
                            mCalcDialog = null;
                        }
                        // Afterwards the view model is null, so Dependers observers stop reacting
                        // and getElementByKey returns null.
                        mCalcViewModel.disableListeners();
                        mCalcViewModel.destroy();
                        mCalcViewModel = null;
                    }
                }
            });

            mCalcViewModel.setOnPrevClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ((mCalcViewModel != null && mCurrentCalcDataModel != null && mCurrentCalcDataModel.isReadOnly())
                            || canEnterCondition(mCurrRowModel)) {
                        // The current row is saved before moving, so its edits are kept even
                        // though the data collection is then replaced.
                        if (!mCurrentCalcDataModel.isReadOnly())
                            onCalculatorEntered(mCurrRowModel);
                        if (mCalcDialog != null) {
                            // Dependers are reset before the new row is loaded, so their next run
                            // captures that row's initial values.
                            reInit();
                            mCalcViewModel.setNewDataCollection(getPrevCalculatorRowDataModel());
                            mCalcViewModel.enableSetupBottom(mCurrentCalcDataModel.enabledSetupButton());
                        }
                    }
                }

            });

            mCalcViewModel.setOnNextClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ((mCalcViewModel != null && mCurrentCalcDataModel != null && mCurrentCalcDataModel.isReadOnly())
                            || canEnterCondition(mCurrRowModel)) {
                        if (!mCurrentCalcDataModel.isReadOnly())
                            onCalculatorEntered(mCurrRowModel);
                        if (mCalcDialog != null) {
                            reInit();

                            // Same as prev but moves forward, clamped at the last row.
                            mCalcViewModel.setNewDataCollection(getNextCalculatorRowDataModel());
                            mCalcViewModel.enableSetupBottom(mCurrentCalcDataModel.enabledSetupButton());
                        }
                    }
                }
            });

            mCalcViewModel.setOnAvgClickCallback(new IOnClickCallback() {

                @Override
                public String callback() {
                    // The row-based callbacks return null when there is no current row instead of
                    // calling the hook.
                    if (mCurrRowModel == null) {
                        return null;
                    }
                    return calculateAvgValue(mCurrRowModel);
                }
            });

            mCalcViewModel.setOnRecClickCallback(new IOnClickRecCallback() {

                @Override
                public String callback(String closestResidueValue, String facingValue) {
                    if (mCurrRowModel == null) {
                        return null;
                    }
                    return calculateRecValue(mCurrRowModel, closestResidueValue, facingValue);
                }
            });

            mCalcViewModel.setOnLastClickCallback(new IOnClickCallback() {

                @Override
                public String callback() {
                    if (mCurrRowModel == null) {
                        return null;
                    }
                    return calculateLastValue(mCurrRowModel);
                }
            });

            mCalcViewModel.setOnInfoClickCallback(new IOnClickInfoCallback() {

                @Override
                public InfoList callback() {
                    if (mCurrRowModel == null) {
                        return null;
                    }
                    return calculateInfoClick(mCurrRowModel);
                }
            });

            mCalcViewModel.setOnInfoFieldCallback(new IOnClickCallback() {

                @Override
                public String callback() {
                    // Unlike the others, this callback passes the row to calculateInfoField even
                    // when it is null.
                    return calculateInfoField(mCurrRowModel);
                }
            });
            // Button layout and setup button visibility come from the first row's data model;
            // navigation later updates only setup enablement.
            mCalcViewModel.setInfoButtonPositionAsBottom(mCurrentCalcDataModel
                    .isShowAdditionalButtons());
            mCalcViewModel.showSetupBottom(mCurrentCalcDataModel.isShowSetupButton());
            mCalcViewModel.enableSetupBottom(mCurrentCalcDataModel.enabledSetupButton());
        }
    }

    /**
     * Observer for one derived element: it records numeric values of its dependency elements and,
     * on a change, writes calculateValue's result into the target element.
     */
    private class Dependers implements Observer {

        /**
         * Target element's value at the first initialisation, 0 if it was missing.
         */
        private double mIdInitValue;
        @SuppressLint("UseSparseArrays")
        private Map<Integer, Double> mDependencyMap = new HashMap<Integer, Double>();
        @SuppressLint("UseSparseArrays")
        private Map<Integer, Double> mDependencyInitValues = new HashMap<Integer, Double>();

        /**
         * True until initDependencies runs; reinit sets it again so initial values are recaptured.
         */
        public boolean mIsFirstInit = true;

        /**
         * Text of the last accepted change, one value shared by all dependencies; a change whose
         * text equals it is ignored.
         */
        private String mPreviousValue = "";

        private CalculatorElement mCalcMonitoringElement = null;
        private CalculatorElement mCalcChangingElement = null;
        private Integer mCalculableId;
        private Integer[] mDependencies;

        public Dependers(Integer calculableId, Integer[] dependencies) {
            this.mCalculableId = calculableId;
            this.mDependencies = dependencies;
        }

        public double getDependencyValue(int key) {
            final Double res = mDependencyMap.get(key);
            // Missing ids, such as dependencies whose text was not numeric, read as 0.
            return res == null ? 0 : res;
        }

        public double getDependencyInitValue(int key) {
            final Double res = mDependencyInitValues.get(key);
            return res == null ? 0 : res;
        }

        public double getMainInitValue() {
            return mIdInitValue;
        }

        @Override
        public void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators) {

            if (mCalcViewModel == null) {
                return;
            }
            // Runs on every change to the focused field; initDependencies comes before the filters
            // so initial values are captured even when no recalculation follows.
            CalculatorElement currentField = mCalcViewModel.CurrentField.get();

            if (currentField == null) {
                return;
            }
            initDependencies();

            final Integer calcMonitoringElementKey = currentField.getElementId();
            mCalcMonitoringElement = currentField;
            /* ---- Check if values not null ---------- */
            if (calcMonitoringElementKey == null) {
                return;
            } else if (mCalculableId == null) {
                return;
            } else if (mCalcChangingElement == null) {
                return;
            }

            // Editing the target element itself never triggers a recalculation, so it cannot feed
            // back into itself.
            if (mCalcChangingElement.getElementId() == calcMonitoringElementKey) {
                return;
            }

            if (!dependencyContains(calcMonitoringElementKey)) {
                return;
            }

            String monitoringValue = mCalcMonitoringElement.getValue();
            boolean isValueChanged = !mPreviousValue.equals(monitoringValue);

            if (!isValueChanged) {
                return;
            }

            // A lone "." in an element with isEnabled(1) true is read as "0.", which parses to
            // 0.0.
            if (mCalcMonitoringElement.isEnabled(1) && monitoringValue.equals(".")) {
                monitoringValue = "0.";
            }
            mPreviousValue = monitoringValue;
            // Non-numeric text is logged and leaves both the map and the target unchanged, though
            // mPreviousValue already holds that text.
            try {
                mDependencyMap.put(calcMonitoringElementKey, Double.valueOf(mPreviousValue));
            } catch (NumberFormatException nfe) {
                Log.e("Bag cast: ", mPreviousValue);
                return;
            }

            // Example: with id 5 depending on {2, 3}, typing "4" into element 2 stores 2 → 4.0 and
            // sets element 5 to calculateValue(5, row).
            mCalcChangingElement.setValue(calculateValue(mCalculableId, mCurrRowModel));

            return;

        }

        /**
         * Linear scan of the dependency ids; each Integer is unboxed for the comparison.
         */
        private boolean dependencyContains(int key) {

            boolean contains = false;
            for (Integer i : mDependencies) {
                if (i == key) {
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
         * Looks up the target element on every call, since the data may have been replaced; the
         * initial snapshot is taken only on the first call after construction or reinit.
         */
        private void initDependencies() {
            mCalcChangingElement = mCalcViewModel.Data.get().getElementByKey(mCalculableId);

            if (mIsFirstInit) {
                for (Integer calcMonitoringElement : mDependencies) {

                    mCalcMonitoringElement = mCalcViewModel.Data.get().getElementByKey(
                            calcMonitoringElement);
                    if (mCalcMonitoringElement == null) {
                        continue;
                    }

                    if (mCalculableId == null) {
                        continue;
                    }

                    // Text that does not parse is logged and left out of both maps, so that
                    // dependency reads as 0.
                    try {
                        final Double val = Double.valueOf(mCalcMonitoringElement.getValue());
                        mDependencyInitValues.put(calcMonitoringElement, val);
                        mDependencyMap.put(calcMonitoringElement, val);
                    } catch (NumberFormatException nfe) {
                        Log.e("Bag cast: ", mCalcMonitoringElement.getValue());
                    }
                }
                try {
                    mIdInitValue = (mCalcChangingElement == null) ? 0 : Double.valueOf(mCalcChangingElement
                            .getValue());
                } catch (NumberFormatException nfe) {
                    Log.e("Bag cast: ", mCalcChangingElement.getValue());
                }
            }
            // Cleared even if some values failed to parse, so they are not retried until reinit.
            mIsFirstInit = false;
        }
    }
}
