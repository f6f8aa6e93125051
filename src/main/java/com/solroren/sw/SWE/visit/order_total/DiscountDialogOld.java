/*
 * A cancelable dialog for editing an Order's discount with a NumberPickerPropertyWidget bounded by
 * a caller-supplied minimum and maximum. The picker starts at the order's current discount. The
 * yes button's enabled state follows the picker's validity callback. Pressing yes writes the
 * picker value into the order, asks the callback to refresh its list and closes the dialog.
 * Pressing no only closes it.
 */
package com.solroren.sw.SWE.visit.order_total;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.experimental.widget.NumberPickerPropertyWidget;

@Deprecated
public class DiscountDialogOld extends BaseDialog implements View.OnClickListener {

    public interface IDiscountChangeCallback {
        void refreshList();
    }

    // discount value min. use in DiscountDialogOld.
    public double discountValueMin;
    // discount value max. use in DiscountDialogOld.
    public double discountValueMax;
    // discount change callback to refresh the list. use in DiscountDialogOld.
    private IDiscountChangeCallback mDiscountChangeCallback;

    private NumberPickerPropertyWidget mNumberPicker;
    private Order mOrder;
    private Button onButton;

    public DiscountDialogOld(Context context, Order order, double discountValueMin, double discountValueMax, boolean isDiscountEnable,
                             IDiscountChangeCallback discountChangeCallback) {
        super(context);
        // The layout must be set before initViews runs, because initViews looks up the picker and
        // both buttons by id within it.
        setContentView(R.layout.dialog_discount);
        setCancelable(true);
        // Makes the dialog window span the full screen width and only as tall as its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mOrder = order;
        this.discountValueMin = discountValueMin;
        this.discountValueMax = discountValueMax;
        this.mDiscountChangeCallback = discountChangeCallback;

        initViews(isDiscountEnable);
    }

    private void initViews(boolean isDiscountEnable) {
        mNumberPicker = (NumberPickerPropertyWidget) findViewById(R.id.dialog_discount_discount);

        onButton = (Button) findViewById(R.id.dialog_discount_yes);

        mNumberPicker.setLabel(R.string.label_order_total_discount);

        // The bounds come from the constructor arguments stored just above, so they must be
        // assigned before initViews is called.
        mNumberPicker.setMinNumber(discountValueMin);
        mNumberPicker.setMaxNumber(discountValueMax);
        mNumberPicker.setFormatDecimal(true);
        mNumberPicker.setCurrentNumber(mOrder.getDiscount());
        mNumberPicker.setEditable(true);
        // When isDiscountEnable is false only the picker is disabled; both buttons keep their
        // click listeners.
        mNumberPicker.setEnabled(isDiscountEnable);
        mNumberPicker.setCallback(new NumberPickerPropertyWidget.IOnValidChangeCallback() {
            @Override
            public void onValidChange(boolean isValid) {
                // Keeps confirmation possible only while the picker reports a valid value.
                onButton.setEnabled(isValid);
            }
        });

        onButton.setOnClickListener(this);

        findViewById(R.id.dialog_discount_no).setOnClickListener(this);
    }

    /**
     * Dispatches on the clicked view's id; ids other than the two buttons do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_discount_yes:
                mOrder.setDiscount(mNumberPicker.getCurrentNumber());
                // The callback is called without a null check, so callers must supply one.
                mDiscountChangeCallback.refreshList();
                dismiss();
                break;

            case R.id.dialog_discount_no:
                dismiss();
                break;
        }
    }
}
