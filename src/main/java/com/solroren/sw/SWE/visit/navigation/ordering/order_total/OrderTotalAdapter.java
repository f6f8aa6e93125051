/*
 * Binds each product row of an order's totals list, showing its name, price, quantity, sum,
 * discount, stock, return reason, status indicators and an optional miniature, and lets the user
 * edit quantity and price on a NumPad calculator anchored to the row. Clicks on the quantity,
 * price, details and image views all reach onClick, which dispatches on the view id and reads the
 * row position from the view's tag set during bindView. One NumPad field is shared by the order
 * and price editors; two lock flags, set by lifecycle callbacks, tell the show methods whether to
 * build a new pad or save the previous row and reuse the open one. Order rows are saved through
 * DbOrderDetail after a stock check, and every save or selection change is reported to the
 * IRefreshListener so the host can reload the list.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.OrderProductModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order_total.ProductTotalListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.db.units.DbOrderTypes;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.visit.document_pref.adapters.SimpleSpinnerAdapter;
import com.solroren.sw.SWE.visit.navigation.ordering.IRefreshListener;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.DbOrderDetail;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbConsumerUnits;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbProductStocks;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DbOrderTotal;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DbReturnReason;
import com.solroren.sw.SWE.visit.summary.db.DbSummaryInfo;
import com.solroren.sw.SWE.widgets.ImageDetailPopup;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.ordering.ConsumerUnitInfo;
import com.solroren.sw.corelib.compat.widgets.SmartOnClickListener;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.photo_slider.GlideApp;
import com.solroren.sw.module.content.photo_slider.glide.EntityId;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * List adapter for ProductTotalListModel rows; it also listens for clicks, so rows pass this
 * adapter as the listener for the detail button and the image.
 */
public class OrderTotalAdapter extends EntityListAdapter<ProductTotalListModel> implements View.OnClickListener
{
    /**
     * Row currently marked by the selected indicator; it is also the row whose input is saved when
     * an open pad is moved to another row.
     */
    private int mSelectedPosition = 0;
    /**
     * The single calculator popup, or null until the first calculator is opened; it is replaced by
     * a new instance whenever neither lock flag is set.
     */
    private NumPad mNumPad;
    /**
     * Remembers which product id and which field (order or price) the open pad edits, so bindView
     * can highlight the matching CalcButton.
     */
    private NumPad.NumPadSelectedData<Integer> mNumPadSelectedData = new NumPad.NumPadSelectedData<>();
    private IRefreshListener mRefreshListener;
    private Order mOrder;
    private boolean isEditDocumentEnabled;
    private boolean mShowStock;
    private boolean mIsDiscountEnable;
    private boolean mAllowEditPrice;
    private boolean mIsReturnReasonEnable;
    private boolean mReadOnlyMode;
    private boolean mIsTooltipContainerEmpty;
    private final long mOutletId;
    private OnDetailsClickListener mOnDetailsClickListener;
    /**
     * Filled once in the constructor from the outlet's UPL map and passed to the pentagon lookup
     * for every row.
     */
    private final HashSet<Integer> mUplOLIdFilter = new HashSet<>();
    /**
     * Built once and reused each time a quantity edit would push stock below zero.
     */
    private AlertDialog mAlertStockNegative;
    private ViewGroup mListRootContainer;
    /**
     * True between the order pad's onCreate and onDismiss callbacks.
     */
    private boolean mNumPadOrderLocked;
    /**
     * True between the price pad's onCreate and onDismiss callbacks.
     */
    private boolean mNumPadPriceLocked;
    /**
     * Image popup opened from a miniature; the next click on any routed view dismisses it first.
     */
    private AlertDialog popup = null;
    /**
     * Product of the open image dialog; "" and -1 mean no dialog is open, and the dismiss listener
     * restores them.
     */
    private String mImageDialogProductName = "";
    private int mImageDialogProductId = -1;
    private boolean mIsRound;
    private boolean mDisplayPromoExternalCode;
    private boolean mShowMiniatures;

    /**
     * Used by both calculator buttons; it forwards to onClick, so they share the same tag-based
     * dispatch as the other row views.
     */
    private SmartOnClickListener mSmartOnClickListener = new SmartOnClickListener(300)
    {
        @Override
        public void smartOnClick(View v)
        {
            OrderTotalAdapter.this.onClick(v);
        }
    };

    /**
     * Keeps mNumPadOrderLocked in step with the order pad's visibility, which showOrderCalc and
     * showPriceCalc use to choose between reusing and rebuilding the pad.
     */
    private NumPad.LifeCycleCallback mNumPadOrderCallback = new NumPad.LifeCycleCallback()
    {
        @Override
        public void onCreate()
        {
            mNumPadOrderLocked = true;
        }

        @Override
        public void onDismiss()
        {
            mNumPadOrderLocked = false;
        }
    };

    /**
     * Same role as the order callback, for the price pad and mNumPadPriceLocked.
     */
    private NumPad.LifeCycleCallback mNumPadPriceCallback = new NumPad.LifeCycleCallback()
    {
        @Override
        public void onCreate()
        {
            mNumPadPriceLocked = true;
        }

        @Override
        public void onDismiss()
        {
            mNumPadPriceLocked = false;
        }
    };

    protected OrderTotalAdapter(Context context,
                                List<ProductTotalListModel> collection,
                                long outletId, Order orderInfo,
                                IRefreshListener refreshListener,
                                boolean isDiscountEnable,
                                boolean isReturnReasonEnable,
                                boolean isReadOnlySupervisor,
                                boolean isTooltipContainerEmpty,
                                ViewGroup listRootContainer)
    {
        super(context, collection);

        mOrder = orderInfo;
        // Editing is allowed when the read-only-after-printing preference is off or the tax form
        // has not been printed, and in both cases only when the order has no payment id; for
        // example, with the preference on and the form printed this is false.
        isEditDocumentEnabled = (!Preferences.getObj().B_READ_ONLY_DOCUMENTS_MODE_AFTER_PRINTING.get() || mOrder.getIsTaxFormPrinted() == 0)
                && mOrder.getPaymentId() == null;
        mIsDiscountEnable = isDiscountEnable;
        mIsReturnReasonEnable = isReturnReasonEnable;
        mShowStock = Preferences.getObj().B_STOCK_COLUMN_VIEW.get();
        mRefreshListener = refreshListener;
        mOutletId = outletId;
        // Price editing depends on whether the order is a return.
        mAllowEditPrice = DbOrderTotal.priceEditEnabled(orderInfo.getIsReturn());
        mReadOnlyMode = isReadOnlySupervisor;
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(outletId));
        mIsTooltipContainerEmpty = isTooltipContainerEmpty;

        // The stock alert has only an OK button with no handler, so dismissing it just leaves the
        // pad open with the rejected input.
        mAlertStockNegative = new AlertDialog.Builder(mContext, R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.label_order_stock_overload_alert_description)
                .setPositiveButton(R.string.button_ok, null)
                .create();

        mListRootContainer = listRootContainer;
        mIsRound = DbSummaryInfo.isRounding();
        mDisplayPromoExternalCode = UserPrefs.getObj().DISPLAY_PROMO_EXTERNAL_CODE.get();
        mShowMiniatures = UserPrefs.getObj().DISPLAY_PRODUCT_MINIATURES.get();
    }

    @Override
    protected View newView(ViewGroup parent, int viewType)
    {
        final ViewHolder holder = new ViewHolder();
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.row_frg_order_total, null);
        holder.mProductName = rowView.findViewById(R.id.row_frg_order_total_product_name);
        // When this preference is on, the name is clipped to one line with an ellipsis; otherwise
        // it wraps over several lines.
        if (Preferences.getObj().B_SHOW_FULL_PRODUCT_NAME.get())
        {
            holder.mProductName.setSingleLine(true);
            holder.mProductName.setEllipsize(TextUtils.TruncateAt.END);
        } else
        {
            holder.mProductName.setSingleLine(false);
            holder.mProductName.setEllipsize(null);
        }
        holder.mOrderSum = rowView.findViewById(R.id.row_frg_order_total_order_sum);
        holder.mOrderValueCalcBtn = rowView.findViewById(R.id.item_frg_order_total_order_value_area);

        // Widens the quantity button's touch area to the full height of the view two levels up; it
        // is posted so the hit rect and height are read after layout rather than as zeros.
        final View parentView = (View) holder.mOrderValueCalcBtn.getParent().getParent();
        parentView.post(() -> {
            Rect hitRect = new Rect();
            holder.mOrderValueCalcBtn.getHitRect(hitRect);
            hitRect.top = 0;
            hitRect.bottom = parentView.getHeight();
            parentView.setTouchDelegate(new TouchDelegate(hitRect, holder.mOrderValueCalcBtn));
        });

        holder.mDiscountValue = rowView.findViewById(R.id.row_frg_order_total_discount_value);
        holder.mPriceCalcBtn = rowView.findViewById(R.id.row_frg_order_total_price_value_area);
        holder.mStockValue = rowView.findViewById(R.id.row_frg_order_total_stock_value);
        holder.mReturnReasonSpnr = rowView.findViewById(R.id.row_frg_order_total_return_reason_value_area);
        holder.mContentIndicator = rowView.findViewById(R.id.row_frg_order_total_content_indicator);
        holder.mUplIndicator = rowView.findViewById(R.id.row_frg_order_total_upl_indicator);
        holder.mLastSoldIndicator = rowView.findViewById(R.id.row_frg_order_total_last_sold_indicator);
        holder.mSelectedIndicator = rowView.findViewById(R.id.row_frg_order_total_selected_indicator);

        holder.mOpenDetails = rowView.findViewById(R.id.row_frg_order_total_info);
        holder.mLastItemSpacer = rowView.findViewById(R.id.item_frg_order_visits_last_item_spacer);
        holder.ivImage = rowView.findViewById(R.id.iv_image);
        holder.cvImage = rowView.findViewById(R.id.cv_image);

        // The details button is hidden in Supervisor mode, so onClick never receives its id there.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor)
            holder.mOpenDetails.setVisibility(View.GONE);

        // The holder is kept as the row's tag, and bindView relies on this to get its views back.
        rowView.setTag(holder);

        return rowView;
    }

    @Override
    protected void bindView(View rowView, int position)
    {
        // Every view that onClick handles gets the row position as its tag here; onClick casts
        // that tag to int.
        final ViewHolder holder = (ViewHolder) rowView.getTag();
        final ProductTotalListModel model = mCollection.get(position);

        // The spacer keeps its space (INVISIBLE) only on the last row, so the final row is not
        // flush with the bottom; other rows collapse it.
        if (position + 1 == getCount())
            holder.mLastItemSpacer.setVisibility(View.INVISIBLE);
        else
            holder.mLastItemSpacer.setVisibility(View.GONE);

        String productName;
        if (Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get())
            productName = model.mProductName;
        else
            productName = model.mProductShortName;

        SpannableStringBuilder productNameSpannable = new SpannableStringBuilder();
        // The name is coloured green only when external promo codes are shown and the row belongs
        // to a promo activity with an id above zero.
        if (!mDisplayPromoExternalCode || model.mPromoActivityId <= 0)
        {
            productNameSpannable.append(productName);
        } else
        {
            productNameSpannable.append(productName, new ForegroundColorSpan(mContext.getResources().getColor(R.color._color_green)),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // A non-empty elfa parameter is appended after the name in the active-tasks colour; an
        // empty one adds nothing.
        String elfaParam = model.getElfaParam();
        if (elfaParam.length() > 0)
        {
            productNameSpannable.append(elfaParam, new ForegroundColorSpan(mContext.getResources().getColor(R.color._color_tasks_active)),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.mProductName.setText(productNameSpannable);
        holder.mPriceCalcBtn.setText(model.mOrderPrice);
        holder.mPriceCalcBtn.setTag(position);
        // Setting the tag to the position lets showPriceCalc find the row when the button is
        // clicked.
        holder.mPriceCalcBtn.setEnabled(isEditDocumentEnabled);

        holder.mOpenDetails.setTag(position);
        holder.mOpenDetails.setOnClickListener(OrderTotalAdapter.this);
        holder.mOpenDetails.setImageResource(model.mIsBonus ? R.drawable._ic_gift : R.drawable.ic_info_normal_small);

        double orderSumValue;
        // Without the packaging preference, a row whose quantity is zero shows a sum of 0 even if
        // its model sum is not zero; for example, qty 0 and sum 12.5 display "0.00".
        if (Preferences.getObj().B_INCLUDE_PACKAGING_IN_ORDER.get())
            orderSumValue = model.mOrderSumValue;
        else
            if (Math.abs(model.mProductQty) > 0)
                orderSumValue = model.mOrderSumValue;
            else
                orderSumValue = 0;

        // The conditional mixes long and double, so the rounded value is promoted to double and
        // %.2f accepts it; with rounding on, 12.4 shows "12.00" and 12.5 shows "13.00".
        holder.mOrderSum.setText(String.format(Locale.ENGLISH, "%.2f", mIsRound ? Math.round(orderSumValue) : orderSumValue));
        // When packaging is included in the order, tare rows cannot have their quantity edited;
        // bonus rows are never editable.
        boolean isDisabledByTare = Preferences.getObj().B_INCLUDE_PACKAGING_IN_ORDER.get() && model.mProductIsTare;
        holder.mOrderValueCalcBtn.setEnabled(isEditDocumentEnabled && !model.mIsBonus && !isDisabledByTare);

        // The shown quantity adds the returnable amount to the product quantity and is expressed
        // in the row's current consumer unit through mBasicUnitQtyCurr.
        String displayableOrderQty = FormatterUtility.updateFormat(
                model.mProductIsWeight,
                model.mProductQty + model.mIsReturnable,
                model.mBasicUnitQtyCurr,
                model.mBasicUnitQtyCurr == 1d,
                Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get());

        LinkedHashMap<Integer, ConsumerUnitInfo> consumerUnits = DbConsumerUnits.getConsumerUnits(model.mProductId, false);
        // The row's selected consumer unit must exist in the product's unit map, since its name is
        // appended to the quantity text.
        String selectedConsumerUnitName = consumerUnits.get(model.mConsumerUnitId).getName();
        holder.mOrderValueCalcBtn.setText(new StringBuilder(displayableOrderQty).append(" ").append(selectedConsumerUnitName).toString());
        // In read-only mode the button gets no listener or tag and is disabled, so onClick is
        // never reached from it.
        if (!mReadOnlyMode)
        {
            holder.mOrderValueCalcBtn.setOnClickListener(mSmartOnClickListener);
            holder.mOrderValueCalcBtn.setTag(position);
        } else
            holder.mOrderValueCalcBtn.setEnabled(false);

        if (mIsDiscountEnable)
        {
            holder.mDiscountValue.setVisibility(View.VISIBLE);
            holder.mDiscountValue.setText(String.format(Locale.ENGLISH, "%.2f", model.mProductDiscountValue));
        } else
            holder.mDiscountValue.setVisibility(View.GONE);

        if (mShowStock)
        {
            holder.mStockValue.setVisibility(View.VISIBLE);
            String displayableStockValue = FormatterUtility.updateFormat(model.mProductIsWeight,
                    model.mProductStockValue,
                    model.mBasicUnitQtyCurr,
                    model.mBasicUnitQtyCurr == 1d,
                    Preferences.getObj().B_SHOW_CONSUMER_UNIT_BRACKETS.get());
            holder.mStockValue.setText(displayableStockValue);
        } else
            holder.mStockValue.setVisibility(View.GONE);

        if (mIsReturnReasonEnable)
        {
            holder.mReturnReasonSpnr.setVisibility(View.VISIBLE);
            holder.mReturnReasonSpnr.setEnabled(!mReadOnlyMode);

            // Reading the window metrics casts the row's context to Activity, so the list must be
            // hosted directly in an activity for this to work.
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) rowView.getContext()).getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(displayMetrics);
            // The drop-down is set to half the screen width.
            holder.mReturnReasonSpnr.setDropDownWidth(displayMetrics.widthPixels / 2);
            // A new spinner adapter with the current reason list is built on every bind.
            final SimpleSpinnerAdapter<SimpleSpinnerAdapter.SimpleSpinnerModelLong> adapter =
                    new SimpleSpinnerAdapter<>(mContext,
                            DbReturnReason.getReturnReasonList(),
                            R.layout.simple_list_item_single_line);
            holder.mReturnReasonSpnr.setAdapter(adapter);
            // The stored reason is selected only when the list has more than one entry and the row
            // has a reason id other than 0; otherwise the spinner keeps its default position.
            if (adapter.getCount() > 1 && model.mReturnReasonId != 0)
                holder.mReturnReasonSpnr.setSelection(adapter.getItemPositionByID(model.mReturnReasonId));

            holder.mReturnReasonSpnr.setTag(position);
            holder.mReturnReasonSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
                {
                    SimpleSpinnerAdapter.SimpleSpinnerModelLong selected = adapter.getItem(pos);
                    int newReturnReasonId = (int) selected.mId;
                    // Comparing ids means a callback that re-delivers the row's current reason
                    // does nothing.
                    if (model.mReturnReasonId != newReturnReasonId)
                    {
                        // The stock correction gets both the old and the new reason id, so it must
                        // run before the model field is overwritten below.
                        DbProductStocks.correctStocksSaveReturnReason(
                                mOrder.getOrderNo(),
                                model.mProductId,
                                model.mReturnReasonId,
                                newReturnReasonId,
                                model.mProductQty);

                        model.mReturnReasonId = newReturnReasonId;
                        // The position comes from the spinner's tag set in this bind, then the row
                        // is selected and the host is told to refresh.
                        int productPosition = (Integer) parent.getTag();
                        setSelectedPosition(productPosition);
                        mRefreshListener.onRefreshList(mSelectedPosition);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
        } else
            holder.mReturnReasonSpnr.setVisibility(View.GONE);

        // content indicator
        holder.mContentIndicator.setVisibility(model.mHasContent ? View.VISIBLE : View.GONE);

        // UPL indicator
        Drawable pentagon = UPL.getUPLProdsHilightPentagon(
                model.mProductId,
                Preferences.getObj().B_SHOW_UPL_ORDER_COLUMN.get(),
                mUplOLIdFilter);
        holder.mUplIndicator.setImageDrawable(pentagon);
        // A null pentagon means the product has no UPL highlight to show, so the view is removed
        // from the layout.
        holder.mUplIndicator.setVisibility((pentagon == null) ? View.GONE : View.VISIBLE);

        // last sold indicator
        Drawable lastSold = LastSoldDrawable.drawLastSoldIndicator4(model.mLastSold);
        holder.mLastSoldIndicator.setImageDrawable(lastSold);
        // INVISIBLE rather than GONE keeps the column aligned when the product has no last-sold
        // value above zero.
        holder.mLastSoldIndicator.setVisibility((model.mLastSold > 0) ? View.VISIBLE : View.INVISIBLE);

        if (position == mSelectedPosition)
            holder.mSelectedIndicator.setVisibility(View.VISIBLE);
        else
            holder.mSelectedIndicator.setVisibility(View.INVISIBLE);

        holder.mPriceCalcBtn.setEnabled(isEditDocumentEnabled);
        // Only when price editing is allowed and the list is not read-only does the price button
        // act as a calculator; otherwise it is styled as plain text.
        if (mAllowEditPrice && !mReadOnlyMode)
        {
            holder.mPriceCalcBtn.setOnClickListener(mSmartOnClickListener);
            holder.mPriceCalcBtn.resetSelection();
        } else
        {
            holder.mPriceCalcBtn.applyTextViewAppearance();
        }

        // Because rows are recycled, every row either takes the highlight for the field the open
        // pad edits or has both buttons reset; the price button is only touched when price editing
        // is allowed.
        if (mNumPad != null)
        {
            if (mNumPadSelectedData.checkId(model.mProductId))
            {
                if (mNumPadSelectedData.checkField(NumPad.NumPadSelectedData.SelectedField.ORDER_SELECTED))
                {
                    holder.mOrderValueCalcBtn.setSelected();
                    if (mAllowEditPrice)
                        holder.mPriceCalcBtn.resetSelection();
                } else if (mNumPadSelectedData.checkField(NumPad.NumPadSelectedData.SelectedField.PRICE_SELECTED))
                {
                    if (mAllowEditPrice)
                        holder.mPriceCalcBtn.setSelected();
                    holder.mOrderValueCalcBtn.resetSelection();
                }
            } else
            {
                holder.mOrderValueCalcBtn.resetSelection();
                if (mAllowEditPrice)
                    holder.mPriceCalcBtn.resetSelection();
            }
        }

        //Image
        if (mShowMiniatures)
        {
            holder.cvImage.setVisibility(View.VISIBLE);

            // The miniature is loaded by product id and the Products content type, with the
            // placeholder shown while loading and on error.
            GlideApp.with(rowView.getContext())
                    .load(new EntityId(String.valueOf(model.mProductId), ContentTypes.Products.getValue()))
                    .placeholder(R.drawable.ic_image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .error(R.drawable.ic_image_placeholder)
                    .into(holder.ivImage);

            holder.ivImage.setTag(position);
            // The image view goes straight to onClick, not through the smart listener.
            holder.ivImage.setOnClickListener(OrderTotalAdapter.this::onClick);
        }
        else
        {
            holder.cvImage.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports the same id, -1.
        return -1;
    }

    @Override
    public void onClick(View view)
    {
        // Any open image popup is closed before the new click is handled, so at most one is shown.
        if (popup != null)
        {
            popup.dismiss();
            popup = null;
        }

        // Assumes the clicked view carries an Integer tag; bindView sets one on every view it
        // routes here.
        int position = (int) view.getTag();
        switch (view.getId())
        {
            case R.id.iv_image:
                final ProductTotalListModel model = getItem(position);
                showImageDialog(view.getContext(), model.mProductName, model.mProductId);
                break;
            case R.id.item_frg_order_total_order_value_area:
                if (view instanceof CalcButton)
                    showOrderCalc(position, view);
                break;
            case R.id.row_frg_order_total_price_value_area:
                if (view instanceof CalcButton)
                    showPriceCalc(position, view);
                break;
            case R.id.row_frg_order_total_info:
                // Requires setOnDetailsClickListener to have been called first; the listener is
                // used without a null check.
                mOnDetailsClickListener.onDetailsClick(position);
                break;
            default:
                break;
        }
        // Every handled click, including unknown ids, selects the row, which notifies the host and
        // rebinds the list.
        setSelectedPosition(position);
    }

    /**
     * Reopens the image dialog for a product, ignoring ids of 0 or below; since a closed dialog
     * reports -1 through getImageDialogProductId, passing those getter values back only reopens a
     * dialog that was open.
     */
    public void setupVisibleImageDialog(Context context, String productName, int productId)
    {
        if (productId > 0)
        {
            showImageDialog(context, productName, productId);
        }
    }

    public String getImageDialogProductName()
    {
        return mImageDialogProductName;
    }

    public int getImageDialogProductId()
    {
        return mImageDialogProductId;
    }

    /**
     * Records the product before showing the popup, so the getters report it while the dialog is
     * open.
     */
    private void showImageDialog(Context context, String productName, int productId)
    {
        mImageDialogProductName = productName;
        mImageDialogProductId = productId;

        ImageDetailPopup popupClass = new ImageDetailPopup();
        // Keeping the popup lets onClick dismiss it, and the dismiss listener resets the name and
        // id to their no-dialog values.
        popup = popupClass.getPopup(context, productName, String.valueOf(productId), ContentTypes.Products.getValue());
        popup.setOnDismissListener(dialogInterface -> {
            mImageDialogProductName = "";
            mImageDialogProductId = -1;
        });
    }

    /**
     * Returns true and refreshes the selected row only if a pad was showing and has now been
     * dismissed; otherwise returns false and does nothing.
     */
    public boolean closeCalc()
    {
        if (mNumPad != null && mNumPad.isShowing())
        {
            mNumPad.dismiss();
            mRefreshListener.onRefreshList(mSelectedPosition);
            return true;
        }
        return false;
    }

    /**
     * Opens or moves the quantity calculator to a row; it is called from onClick before
     * setSelectedPosition, so mSelectedPosition still holds the previously edited row here.
     */
    private void showOrderCalc(int position, View anchor)
    {
        // A second click on the row already being edited leaves the open pad alone.
        if (mNumPadOrderLocked && mSelectedPosition == position)
        {
            return;
        }

        // An open price pad is dismissed without saving its input before the order pad is shown.
        if (mNumPadPriceLocked)
        {
            mNumPad.dismiss();
        }

        ProductTotalListModel model = mCollection.get(position);
        // With no order pad open a new one is built; inputType 6 is passed as is to the builder.
        if (!mNumPadOrderLocked)
        {
            mNumPad = new NumPad.Builder()
                    .context(mContext)
                    .inputType(6)
                    .title(model.mProductName)
                    .lifeCycleCallback(mNumPadOrderCallback)
                    .build();
        } else
        {
            // When the order pad is already open on another row, that row's pending input is saved
            // with the pad's own model and the previous position, and the same pad is then cleared
            // and retitled for the new row.
            saveCurrentOrderRow((ProductTotalListModel) mNumPad.getModel(), mNumPad.getInput(), mSelectedPosition);
            mNumPad.setTitle(model.mProductName);
            mNumPad.clearInput();
        }

        mNumPad.setModel(model);
        // Records the product and order field so bindView highlights this row's quantity button.
        mNumPadSelectedData.setSelection(NumPad.NumPadSelectedData.SelectedField.ORDER_SELECTED, model.mProductId);
        mNumPad.setInput(FormatterUtility.updateFormat(
                model.mProductIsWeight,
                model.mProductQty + model.mIsReturnable,
                model.mBasicUnitQtyCurr,
                model.mBasicUnitQtyCurr == 1d));
        // On Done the input is saved for this row's model and position, captured when the pad was
        // pointed at this row.
        mNumPad.setOnDoneListener((String numPadValue) -> saveCurrentOrderRow(model, numPadValue, position));
        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
        LinkedHashMap<Integer, ConsumerUnitInfo> consumerUnits = DbConsumerUnits.getConsumerUnits(model.mProductId);
        mNumPad.setDropdownItems(DbConsumerUnits.getConsumerUnits(model.mProductId), model.mConsumerUnitId);
        // The listener captures this pad instance, so it keeps working with it even after mNumPad
        // is later replaced.
        final NumPad numPad = mNumPad;
        // When the unit changes, the current input is converted to items using the old
        // mBasicUnitQtyCurr and re-expressed in packages of the new unit's basic quantity; the
        // model field is then updated so later conversions and saves use the new unit.
        mNumPad.setOnConsumerUnitListener((int consumerUnitId) -> {
            double basicUnitQty = consumerUnits.get(consumerUnitId).getBasicUnitQty();
            double qtyInItems = FormatterUtility.fromPackagesToItems(numPad.getInput(), model.mBasicUnitQtyCurr, model.mProductIsWeight);
            String qtyInNewPackages = FormatterUtility.updateFormat(model.mProductIsWeight, qtyInItems, basicUnitQty, basicUnitQty == 1d);
            numPad.setInput(qtyInNewPackages);
            model.mBasicUnitQtyCurr = basicUnitQty;
            // The decimal point is allowed for weight products or for units holding more than one
            // basic unit.
            numPad.setDotButtonEnabled(model.mProductIsWeight || model.mBasicUnitQtyCurr > 1);
        });
        mNumPad.setDotButtonEnabled(model.mProductIsWeight || model.mBasicUnitQtyCurr > 1);

        mNumPad.showInParent(mListRootContainer, anchor);

    }

    /**
     * Mirrors showOrderCalc for the price field, using the price lock and a two-decimal filter.
     */
    private void showPriceCalc(int position, View anchor)
    {
        if (mNumPadPriceLocked && mSelectedPosition == position)
        {
            return;
        }

        if (mNumPadOrderLocked)
        {
            mNumPad.dismiss();
        }

        ProductTotalListModel model = mCollection.get(position);
        // With no price pad open a new one is built; inputType 2 is passed as is to the builder.
        if (!mNumPadPriceLocked)
        {
            mNumPad = new NumPad.Builder()
                    .context(mContext)
                    .inputType(2)
                    .title(model.mProductName)
                    .lifeCycleCallback(mNumPadPriceCallback)
                    .build();
        } else
        {
            // Moving an open price pad to another row first saves the previous row's price with
            // that row's own model values, and refreshes the list only if the save reports
            // success.
            if (DbOrderDetail.saveOrderPrice(mContext,
                    ((ProductTotalListModel) mNumPad.getModel()).mProductId,
                    mOrder.getOrderNo(),
                    mOrder.getOlCardId(),
                    mNumPad.getInput(),
                    ((ProductTotalListModel) mNumPad.getModel()).mBasicUnitQtyCurr,
                    ((ProductTotalListModel) mNumPad.getModel()).mConsumerUnitId))
                mRefreshListener.onRefreshList(mSelectedPosition);
            mNumPad.setTitle(model.mProductName);
            mNumPad.clearInput();
        }
        mNumPad.setModel(model);
        mNumPadSelectedData.setSelection(NumPad.NumPadSelectedData.SelectedField.PRICE_SELECTED, model.mProductId);
        mNumPad.setInput(model.mOrderPrice);
        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});
        // On Done the price is saved for this row and the list is refreshed at this position only
        // when the save succeeds.
        mNumPad.setOnDoneListener((String numPadValue) -> {
            if (DbOrderDetail.saveOrderPrice(mContext,
                    model.mProductId,
                    mOrder.getOrderNo(),
                    mOrder.getOlCardId(),
                    numPadValue,
                    model.mBasicUnitQtyCurr,
                    model.mConsumerUnitId))
                mRefreshListener.onRefreshList(position);
        });
        mNumPad.showInParent(mListRootContainer, anchor);
    }

    /**
     * Notifies the host, when one is set, before notifyDataSetChanged rebinds the rows, which
     * moves the selected indicator.
     */
    public void setSelectedPosition(int selectedPosition)
    {
        mSelectedPosition = selectedPosition;
        if (mRefreshListener != null)
        {
            mRefreshListener.onPositionChange(selectedPosition);
        }
        notifyDataSetChanged();
    }

    public boolean isEditDocumentEnabled()
    {
        return isEditDocumentEnabled;
    }

    /**
     * The setters below change flags or the order without notifying; the new values only appear
     * after the next rebind.
     */
    public void setEditDocumentEnabled(boolean editDocumentEnabled)
    {
        isEditDocumentEnabled = editDocumentEnabled;
    }

    public void setOnDetailsClickListener(final OnDetailsClickListener listener)
    {
        mOnDetailsClickListener = listener;
    }

    public void setOrder(Order order)
    {
        mOrder = order;
    }

    public void setAllowEditPrice(boolean allowEditPrice)
    {
        mAllowEditPrice = allowEditPrice;
    }

    public void setIsReturnReasonEnable(boolean isReturnReasonEnable)
    {
        mIsReturnReasonEnable = isReturnReasonEnable;
    }

    /**
     * Validates and saves a quantity entered on the order pad; on success the host refreshes at
     * the given position, and a failed save leaves the list as it is.
     */
    private void saveCurrentOrderRow(ProductTotalListModel model, String input, int position)
    {
        // with stock control the new quantity must not drive the stock below zero
        if (mOrder.getBaseOrderNo() != null || model.mStockAccounting && !model.mStockNegative)
        {
            double inputQty = Double.parseDouble(input);
            double orderQuantity;
            OrderProductModel product = DbOrderDetail.getProduct(model.mProductId, mOrder.getOrderNo(), mOrder.getOlCardId());
            // The typed packages are converted to items with the row's current unit; with quants
            // enabled for the payform they are recalculated to whole quants using the threshold
            // preference, then truncated.
            orderQuantity = FormatterUtility.fromPackagesToItems(String.valueOf(inputQty), model.mBasicUnitQtyCurr, product.mProductIsWeight);
            boolean isQuants = DbOrderTypes.useQuants(mOrder.getPayform().getPayformId());
            if (isQuants)
            {
                orderQuantity = FormatterUtility.recalculateToQuant(orderQuantity, product.mQuantQty,
                        Preferences.getObj().I_QUANT_THRESHOLD.get());
            }
            orderQuantity = FormatterUtility.truncateToMaxPossible(String.valueOf(orderQuantity), product.mProductIsWeight, 1, true);

            // Stock left after the edit is the current stock plus the quantity already in the
            // order minus the new quantity; for example, stock 5, current 3 and new 10 give -2, so
            // the alert is shown and nothing is saved.
            double totalStockAfterEdit = model.mProductStockValue + model.mProductQty - orderQuantity;
            if (totalStockAfterEdit < 0)
            {
                mAlertStockNegative.show();
                return;
            }
        }

        // The raw input is saved with the unit currently chosen in the pad's drop-down.
        if (DbOrderDetail.saveOrderQty(mContext, model.mProductId, mOrder.getOrderNo(), mOrder.getOlCardId(),
                input, model.mBasicUnitQtyCurr, mNumPad.getPopupSelItemId()))
        {
            mRefreshListener.onRefreshList(position);
        }
    }

    /**
     * Holds the row's views found in newView; bindView fills them for each position.
     */
    private class ViewHolder
    {
        public TextView mProductName;
        public TextView mOrderSum;
        public CalcButton mOrderValueCalcBtn;
        public TextView mDiscountValue;
        public CalcButton mPriceCalcBtn;
        public TextView mStockValue;
        public Spinner mReturnReasonSpnr;
        public ImageView mContentIndicator;
        public ImageView mUplIndicator;
        public ImageView mLastSoldIndicator;
        public View mSelectedIndicator;
        public ImageView mOpenDetails;
        public TextView mLastItemSpacer;
        public ImageView ivImage;
        public View cvImage;

    }

    /**
     * Receives the position of the row whose details button was tapped.
     */
    public interface OnDetailsClickListener
    {
        void onDetailsClick(int position);
    }
}
