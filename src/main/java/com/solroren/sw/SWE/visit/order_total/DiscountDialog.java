/*
 * A dialog for editing an order's discount. A number picker is bounded by the minimum and maximum
 * given to the constructor and starts at the order's current discount. Confirming writes the
 * picked value into the order and then calls the callback's refreshList so the caller can redraw.
 * The constructor must store the order, the bounds and the callback before initViews runs, because
 * initViews reads all three. The picker's validity callback drives the confirm button, so the
 * confirm button is disabled while the entered value is invalid; cancel only dismisses.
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

public class DiscountDialog extends BaseDialog implements View.OnClickListener {

    private NumberPickerPropertyWidget mNumberPicker;

    /**
     * These bounds are read only in initViews, during construction. Assigning them later does not
     * change the limits the picker already holds.
     */
    public double discountValueMin;
    public double discountValueMax;
    private Order mOrder;
    private Button onButton;
    private IDiscountChangeCallback mDiscountChangeCallback;

    public DiscountDialog(Context context, Order order, double discountMin, double discountMax,
            boolean discountChangeEnabled, IDiscountChangeCallback discountChangeCallback) {
        super(context);
        setContentView(R.layout.dialog_discount);
        setCancelable(true);
        getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mOrder = order;
        discountValueMin = discountMin;
        discountValueMax = discountMax;
        mDiscountChangeCallback = discountChangeCallback;
        // This runs last because it reads discountValueMin, discountValueMax and mOrder, which are
        // assigned just above.
        initViews(discountChangeEnabled);
    }

    private void initViews(boolean isDiscountEnable) {
        mNumberPicker = (NumberPickerPropertyWidget) findViewById(R.id.dialog_discount_discount);
        onButton = (Button) findViewById(R.id.dialog_discount_yes);
        mNumberPicker.setLabel(R.string.label_order_total_discount);
        mNumberPicker.setMinNumber(discountValueMin);
        mNumberPicker.setMaxNumber(discountValueMax);
        mNumberPicker.setFormatDecimal(true);
        mNumberPicker.setCurrentNumber(mOrder.getDiscount());
        mNumberPicker.setEditable(true);
        // This flag only affects the picker. The confirm button follows picker validity alone, so
        // with the picker disabled, confirming stores the unchanged starting value.
        mNumberPicker.setEnabled(isDiscountEnable);
        mNumberPicker.setCallback(new NumberPickerPropertyWidget.IOnValidChangeCallback() {

            @Override
            public void onValidChange(boolean isValid) {
                // The confirm button's enabled state mirrors each validity report from the picker.
                onButton.setEnabled(isValid);
            }
        });
        onButton.setOnClickListener(this);
        findViewById(R.id.dialog_discount_no).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_discount_yes:
                // The order is updated before refreshList runs, so whatever the callback reloads
                // already sees the new discount.
                mOrder.setDiscount(mNumberPicker.getCurrentNumber());

                // refresh data after the discount change
                mDiscountChangeCallback.refreshList();

                dismiss();
                break;
            case R.id.dialog_discount_no:
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface IDiscountChangeCallback {
        void refreshList();
    }
}
