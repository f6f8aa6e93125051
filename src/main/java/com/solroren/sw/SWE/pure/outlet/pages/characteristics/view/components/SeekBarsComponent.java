/*
 * Binds five numeric input widgets in a fragment view to the integer fields of an Outlet (visit
 * frequency, trading area, warehouse size, stock cover days and delivery delay) and writes each
 * edit back into that Outlet. initViews must run first, because it looks up the widgets and
 * attaches their input filters through findViews before it fills in the stored values. Each widget
 * gets a regex filter followed by a ValueCheck range filter. Each listener parses the widget text
 * and falls back to a fixed value when the text is not a number.
 */
package com.solroren.sw.SWE.pure.outlet.pages.characteristics.view.components;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.outlet.Outlet;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;
import com.solroren.sw.SWE.widget.NumericInputWidget;
import com.solroren.sw.SWE.widget.OnDataChangeListener;

public class SeekBarsComponent {

    private View mFragmentView;
    private NumericInputWidget mVisitFrequency;
    private NumericInputWidget mTradinAreaInput;
    private NumericInputWidget mWarehouseInput;
    private NumericInputWidget mTradingStockInput;
    private NumericInputWidget mDeliveryDelayInput;

    private Outlet mDataModel;

    /**
     * These bounds go to ValueCheck. The range 0..999 covers visit frequency and delivery delay,
     * and 0..255 covers stock cover days.
     */
    private final int BOTTOM_INPUT_LIMIT = 0;
    private final int UPPER_INPUT_LIMIT_255 = 255;
    private final int UPPER_INPUT_LIMIT_999 = 999;

    public SeekBarsComponent(View fragment) {
        mFragmentView = fragment;
    }

    /**
     * The stored values are written into the widgets before the listeners are registered. After
     * that, every edit is written back into the Outlet passed here, which stays in mDataModel.
     */
    public void initViews(Outlet dataModel) {
        mDataModel = dataModel;
        findViews();

        Log.i("Seek bars size", String.valueOf(mDataModel.getSize()));
        Log.i("Seek bars whsize", String.valueOf(mDataModel.getWHSize()));
        Log.i("Seek bars stock cover days", String.valueOf(mDataModel.getStockCoverDays()));

        mVisitFrequency.setAlternativeAppearance();
        mVisitFrequency.setValue(String.valueOf(mDataModel.getVisitFrequency()));

        mTradinAreaInput.setAlternativeAppearance();
        // The Outlet holds size as a double but the widget shows a whole number, so intValue
        // truncates it, for example 12.7 becomes "12". The warehouse size below is shown the same
        // way.
        mTradinAreaInput.setValue(String.valueOf(Double.valueOf(mDataModel.getSize()).intValue()));

        mTradingStockInput.setAlternativeAppearance();
        mTradingStockInput.setValue(String.valueOf(mDataModel.getStockCoverDays()));

        mDeliveryDelayInput.setAlternativeAppearance();
        mDeliveryDelayInput.setValue(String.valueOf(mDataModel.getDeliveryDelay()));

        mWarehouseInput.setAlternativeAppearance();
        mWarehouseInput.setValue(String.valueOf(Double.valueOf(mDataModel.getWHSize()).intValue()));

        mVisitFrequency.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onDataChange(Object issuer, Object info) {
                try {
                    String visitFrequency = mVisitFrequency.getValue().toString();
                    // Empty text or zero is stored as 1: "" gives 1, "0" gives 1 and "12" gives
                    // 12. The length check comes first, so parseInt never sees an empty string.
                    mDataModel.setVisitFrequency(visitFrequency.length() == 0 || 
                                                    Integer.parseInt(visitFrequency) == 0 ? 
                                                    1 : 
                                                    Integer.parseInt(visitFrequency));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // This is reached for text that passes the filters but does not parse, such as
                    // a lone "-" or "+" that ValueCheck accepts while the user is typing.
                    mDataModel.setVisitFrequency(0);
                }
            }
        });

        mTradinAreaInput.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onDataChange(Object issuer, Object info) {
                try {
                    // When the field is cleared, Integer.valueOf("") throws, so an empty trading
                    // area is stored as 0.0. The same fallback applies to the three listeners
                    // below.
                    mDataModel.setSize(Integer.valueOf(mTradinAreaInput.getValue()).intValue());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mDataModel.setSize(0.0);
                }
            }
        });
        mTradingStockInput.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onDataChange(Object issuer, Object info) {
                try {
                    // The narrowing to short keeps the number unchanged, because this field's
                    // ValueCheck rejects anything outside 0..255.
                    mDataModel.setStockCoverDays(Integer.valueOf(mTradingStockInput.getValue()).shortValue());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mDataModel.setStockCoverDays((short) 0);
                }
            }
        });
        mDeliveryDelayInput.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onDataChange(Object issuer, Object info) {
                try {
                    mDataModel.setDeliveryDelay(Integer.valueOf(mDeliveryDelayInput.getValue()).shortValue());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mDataModel.setDeliveryDelay((short) 0);
                }
            }
        });
        mWarehouseInput.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onDataChange(Object issuer, Object info) {
                try {
                    mDataModel.setWHSize(Integer.valueOf(mWarehouseInput.getValue()).intValue());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mDataModel.setWHSize(0.0);
                }
            }
        });

    }

    /**
     * Android input filter that checks the whole text as it would look after an edit, rather than
     * only the typed characters. Returning null accepts the edit and returning "" discards the
     * inserted characters. A pure deletion has an empty source, so deletions are never blocked.
     */
    private static class ValueCheck implements InputFilter {

        private int mBottomInputLimit;
        private int mUpperInputLimit;
        private boolean mIsLimitSet;

        public ValueCheck() {
            mBottomInputLimit = -1;
            mUpperInputLimit = -1;
            mIsLimitSet = false;
        }

        public ValueCheck(int bottomInputLimit, int upperInputLimit) {
            mBottomInputLimit = bottomInputLimit;
            mUpperInputLimit = upperInputLimit;

            // A limit counts as set when either bound differs from -1. The no-argument constructor
            // therefore applies only the general 0..999999 check.
            mIsLimitSet = bottomInputLimit != -1 || upperInputLimit != -1;
        }

        @Override
        public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned destination, int destinationStart, int destinationEnd) {
            // The destination text is split around the replaced span and the new source is placed
            // in between. For example, typing "5" between "1" and "2" of "12" gives "152", which
            // is then parsed and range-checked.
            String textToCheck = destination.subSequence(0, destinationStart).toString()
                    + source.subSequence(sourceStart, sourceEnd)
                    + destination.subSequence(destinationEnd, destination.length()).toString();
            Integer testVal;
            try {
                testVal = Integer.valueOf(textToCheck);

                if (mIsLimitSet && (testVal > mUpperInputLimit || testVal < mBottomInputLimit)) {
                    return "";
                }


                // This check applies to every instance, even without limits, so negative values
                // and values above 999999 are always refused.
                if (testVal > 999999 || testVal < 0) {
                    return "";
                }
            } catch (NumberFormatException e) {
                // a lone sign is accepted while the user is still typing
                return textToCheck.equals("-") || textToCheck.equals("+") ? null : "";
            }

            return null;
        }
    }

    private void findViews() {
        // Android applies filters in array order, so the regex filter sees the input before
        // ValueCheck.
        final InputFilter[] inputFilterVisitFrequency = new InputFilter[]{new PartialRegexInputFilter(NumericInputWidget.INTEGER_FORMAT_REGEX), new ValueCheck(BOTTOM_INPUT_LIMIT, UPPER_INPUT_LIMIT_999)};


        mVisitFrequency = (NumericInputWidget) mFragmentView.findViewById(R.id.pa_outlet_characteristics_visit_frequency);
        mVisitFrequency.setInputFilter(inputFilterVisitFrequency);

        // ValueCheck keeps no state after construction, so one array serves both the trading area
        // and warehouse widgets.
        final InputFilter[] inputFilter = new InputFilter[]{new PartialRegexInputFilter(NumericInputWidget.INTEGER_FORMAT_REGEX), new ValueCheck()};

        mTradinAreaInput = (NumericInputWidget) mFragmentView.findViewById(R.id.pa_outlet_characteristics_trading_area);
        mTradinAreaInput.setInputFilter(inputFilter);

        mWarehouseInput = (NumericInputWidget) mFragmentView.findViewById(R.id.pa_outlet_characteristics_warehouse);
        mWarehouseInput.setInputFilter(inputFilter);

        final InputFilter[] inputFilterWithInputLimit = new InputFilter[]{new PartialRegexInputFilter(NumericInputWidget.INTEGER_FORMAT_REGEX), new ValueCheck(BOTTOM_INPUT_LIMIT, UPPER_INPUT_LIMIT_255)};

        mTradingStockInput = (NumericInputWidget) mFragmentView.findViewById(R.id.pa_outlet_characteristics_trading_stocks);
        mTradingStockInput.setInputFilter(inputFilterWithInputLimit);

        mDeliveryDelayInput = (NumericInputWidget) mFragmentView.findViewById(R.id.pa_outlet_characteristics_delivery_delay);
        // Delivery delay reuses the visit frequency array and so is limited to 0..999.
        mDeliveryDelayInput.setInputFilter(inputFilterVisitFrequency);
    }
}
