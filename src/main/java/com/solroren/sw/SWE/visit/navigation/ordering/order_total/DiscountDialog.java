/*
 * A dialog for setting an order's discount with a number picker bounded by a given minimum and
 * maximum. getInstance puts the bounds, order number and enabled flag in the arguments; onCreate
 * reads them and loads the Order by number, and onCreateView starts the picker at the order's
 * current discount. OK writes the picked number to that order, calls refreshList on the callback
 * and dismisses; Cancel only dismisses.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;

public class DiscountDialog extends DialogFragment  implements View.OnClickListener
{
    public static final String TAG = "DiscountDialog";
    /**
     * Argument keys written by getInstance and read in onCreate.
     */
    public static final String DISCOUNT_MAX_VALUE = "discount_max_value";
    public static final String DISCOUNT_MIN_VALUE = "discount_min_value";
    public static final String ORDER_NO = "orderNo";
    public static final String DISCOUNT_ENABLED = "discount_enabled";

    private Button mOkButton;
    private Order mOrder;
    private NumberPickerPropertyWidget mNumberPicker;
    private double mDiscountValueMax;
    private double mDiscountValueMin;
    /**
     * Must be set through setDiscountChangeCallback before OK is pressed, since onClick calls
     * refreshList on it without a null check.
     */
    private IDiscountChangeCallbackNew mDiscountChangeCallback;
    private boolean mIsDiscountEnabled;

    public static DiscountDialog getInstance(double discountMax, double discountMin, long orderNo, boolean isDiscountEnabled)
    {
        DiscountDialog discountValueDialog = new DiscountDialog();

        Bundle bundle = new Bundle();
        bundle.putDouble(DISCOUNT_MAX_VALUE, discountMax);
        bundle.putDouble(DISCOUNT_MIN_VALUE, discountMin);
        bundle.putBoolean(DISCOUNT_ENABLED, isDiscountEnabled);
        bundle.putLong(ORDER_NO, orderNo);

        discountValueDialog.setArguments(bundle);
        return discountValueDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style._AlertDialogThemeRounded);
        mDiscountValueMin = getArguments().getDouble(DISCOUNT_MIN_VALUE);
        mDiscountValueMax = getArguments().getDouble(DISCOUNT_MAX_VALUE);
        // This loaded Order object is the one onClick changes directly on confirm.
        mOrder = Order.getOrder(getArguments().getLong(ORDER_NO));
        mIsDiscountEnabled = getArguments().getBoolean(DISCOUNT_ENABLED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.dialog_discount_new, container, true);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside closes the dialog without saving, the same as Cancel.
        getDialog().setCanceledOnTouchOutside(true);

        mOkButton = rootView.findViewById(R.id.dialog_discount_yes);
        mOkButton.setOnClickListener(this);
        Button cancelButton = rootView.findViewById(R.id.dialog_discount_no);
        cancelButton.setOnClickListener(this);

        mNumberPicker = rootView.findViewById(R.id.dialog_discount_discount);
        mNumberPicker.setLabel(R.string.label_order_total_discount);
        mNumberPicker.setMinNumber(mDiscountValueMin);
        mNumberPicker.setMaxNumber(mDiscountValueMax);
        mNumberPicker.setFormatDecimal(true);
        mNumberPicker.setCurrentNumber(mOrder.getDiscount());
        mNumberPicker.setEditable(true);
        // When the discount is disabled the picker still shows the order's current value, but it
        // cannot be changed.
        mNumberPicker.setEnabled(mIsDiscountEnabled);

        // The picker passes a boolean through this callback, and the OK button's enabled state
        // follows it, so a disabled OK stops the value being written.
        mNumberPicker.setCallback(enabled -> mOkButton.setEnabled(enabled));
        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.dialog_discount_yes)
        {
            // The discount is set before refreshList so the listener sees the new value when it
            // refreshes.
            mOrder.setDiscount(mNumberPicker.getCurrentNumber());
            mDiscountChangeCallback.refreshList();
            dismiss();
        }
        else if (id == R.id.dialog_discount_no)
        {
            dismiss();
        }
    }

    public void setDiscountChangeCallback(IDiscountChangeCallbackNew discountChangeCallback)
    {
        this.mDiscountChangeCallback = discountChangeCallback;
    }
    public interface IDiscountChangeCallbackNew
    {
        void refreshList();
    }
}
