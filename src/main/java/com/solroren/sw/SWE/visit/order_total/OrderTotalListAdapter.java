/*
 * Adapts a collection of ProductTotalListModel rows, read from a cursor, into order-total list
 * items. newView inflates a row and caches its child views in a ViewHolder stored as the row's
 * tag. bindView fills that holder from the model and attaches two shared listeners to the
 * clickable cells, tagging each cell with the holder so the listeners can recover the row position
 * and model. A click opens a CalculatorHelper calculator for the date, quantity, discount or
 * price, unless the transaction is eOrderingView (read-only). A long click opens the product info
 * dialog. Display flags are computed once in the constructor from the order, its payform and the
 * preferences.
 */
package com.solroren.sw.SWE.visit.order_total;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.binders.UPL;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.visit.Visit;
import com.solroren.sw.SWE.calculator.CalculatorConsts;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.visit.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.order_total.db.ProductTotalListModel;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.corelib.db.utils.JulianDay;
import com.solroren.sw.corelib.utils.FormatterUtility;

import java.util.HashSet;
import java.util.Locale;

@Deprecated
public class OrderTotalListAdapter extends DbCollectionAdapter<ProductTotalListModel> {

    /**
     * Long clicks are not blocked in read-only mode. The holder's mPosition comes from the most
     * recent bind, so the item looked up is the one the row currently shows.
     */
    private final View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            ProductTotalListModel productTotalListModel = mCollection.getItem(holder.mPosition);
            showProductInfoDialog(productTotalListModel.mProductId);
            return true;
        }
    };


    /**
     * Every clickable cell shares this listener, and the clicked view's id decides which
     * calculator element opens. The tag must be the row's ViewHolder, which bindView sets.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() { // TODO need refactoring to pattern
        @Override
        public void onClick(final View view) {

            if (mIsReadOnly)
                return;

            final ViewHolder holder = (ViewHolder) view.getTag();
            switch (view.getId()) {

                // This case is reachable only when getUseResidueLimit is true, because bindView
                // wires the date row only then.
                case R.id.item_order_total_manufacture_date_row:
                    mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_DATE, holder.mPosition, holder.mModel);
                    break;

                case R.id.item_order_total_list_count_one_click:
                case R.id.item_order_total_list_count_two_click:
                    if(!mIsReadOnly) {
                        mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_QUANTITY, holder.mPosition, holder.mModel);
                    }
                    break;
                case R.id.item_order_total_list_discount_click:
                    if(!mIsReadOnly) {
                        mCalculatorHelper.showCalculator(CalculatorConsts.CALC_ELEMENT_DISCOUNT, holder.mPosition, holder.mModel);
                    }
                    break;
                case R.id.item_order_total_list_price_click:
                    if(!mIsReadOnly) {
                        // With price editing disabled, tapping the price cell opens the quantity
                        // calculator instead. Unlike the other cases, it passes null rather than
                        // the row's model.
                        mCalculatorHelper.showCalculator(!mPriceEditEnabled ? CalculatorConsts.CALC_ELEMENT_QUANTITY
                                : CalculatorConsts.CALC_ELEMENT_PRICE, holder.mPosition, null);
                    }
                    break;
            }
        }
    };


    private final CalculatorHelper mCalculatorHelper;
    private final boolean mShowStock;
    private final eTransactions mCurTransaction;

    private final boolean mIsDiscountShowing;

    private final Visit mVisit;
    private final boolean mIsReadOnly;
    private final boolean mIsSinglePackage;
    private final Order mOrder; // use in OrderTotalListAdapter.


    private final boolean mPriceEditEnabled; // use in OrderTotalListAdapter.

    /**
     * Holds the outlet's UPL ids, loaded once in the constructor. UPL.getUPLProdsHilight uses them
     * to pick each row's highlight image.
     */
    private HashSet<Integer> mUplOLIdFilter = new HashSet<>();
    private final boolean mShowEANCode;

    protected OrderTotalListAdapter(Context context, Cursor c, Visit visit, Order order, boolean showStok, eTransactions curTransaction, GT_SWCalculator.IRefreshListCallback refreshCallback) {
        super(context, c);

        mCalculatorHelper = new CalculatorHelper(context, order, visit, this, curTransaction, refreshCallback);
        mVisit = visit;
        mOrder = order;
        mShowStock = showStok;
        mCurTransaction = curTransaction;
        // Read-only mode is tied solely to the eOrderingView transaction and is fixed for the
        // adapter's lifetime.
        mIsReadOnly = mCurTransaction == eTransactions.eOrderingView;
        // A consumer unit of 0 marks the order as single-package, which
        // FormatterUtility.updateFormat uses when formatting the count and stock values.
        mIsSinglePackage = mOrder.getConsumerUnit() == 0;

        mPriceEditEnabled = DBProductsOrdered.priceEditEnabled();

        // True only when price editing is off, the order is not a return, and the payform allows
        // either a predefined discount or a product discount. For example, with price editing on,
        // this is false whatever the payform says.
        mIsDiscountShowing = !mPriceEditEnabled && !mOrder.getIsReturn()
                && (mOrder.getPayform().getAllowPredefinedDiscount()
                || mOrder.getPayform().getIsProductDiscount());

        DBProductsOrdered.priceEditEnabled();

        // Depends on mVisit, so it must run after mVisit is assigned above.
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(mVisit.getOutletId()));
        mShowEANCode = Preferences.getObj().getShowBarcode();
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_total_row, null);

        holder.mUplImage = (ImageView) view.findViewById(R.id.item_order_total_upl);
        holder.mProductName = (TextView) view.findViewById(R.id.item_order_total_product_name);
        // When this preference is true the name is limited to one line and ends in an ellipsis;
        // when it is false the name wraps over several lines.
        if (Preferences.getObj().B_SHOW_FULL_PRODUCT_NAME.get()) {
            holder.mProductName.setSingleLine(true);
            holder.mProductName.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            holder.mProductName.setSingleLine(false);
            holder.mProductName.setEllipsize(null);
        }

        holder.mProductEANCode = (TextView) view.findViewById(R.id.item_order_total_eancode);

        holder.mProductPrice = (TextView) view.findViewById(R.id.item_order_total_price);
        holder.mOrderSum = (TextView) view.findViewById(R.id.item_order_total_sum);
        holder.mOrderCount = (TextView) view.findViewById(R.id.item_order_total_count);
        holder.mProductDiscount = (TextView) view.findViewById(R.id.item_order_total_discount);
        holder.mProductBalance = (TextView) view.findViewById(R.id.item_order_total_balance);

        // Click handlers
        holder.mDiscountClick = view.findViewById(R.id.item_order_total_list_discount_click);
        holder.mPriceClick = view.findViewById(R.id.item_order_total_list_price_click);
        holder.mOrderCountClickOne = view.findViewById(R.id.item_order_total_list_count_one_click);
        holder.mOrdertCountClickTwo = view.findViewById(R.id.item_order_total_list_count_two_click);

        holder.mManufactureDate = (TextView) view.findViewById(R.id.item_order_total_manufacture_date);
        holder.mManufactureDateRow = (LinearLayout) view.findViewById(R.id.item_order_total_manufacture_date_row);

        // bindView reads the holder back from this tag instead of calling findViewById again for
        // each bind.
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        ProductTotalListModel item = mCollection.getItem(position);
        holder.mModel = item;

        // UPL
        if (item.mProductId != 0) {
            // Rows whose product id is 0 skip this block, so the image keeps the visibility the
            // recycled view had before.
            Drawable drawable = UPL.getUPLProdsHilight(item.mProductId, mUplOLIdFilter);
            if (drawable != null) {
                holder.mUplImage.setImageDrawable(drawable);
                holder.mUplImage.setVisibility(View.VISIBLE);
            } else {
                holder.mUplImage.setVisibility(View.GONE);
            }
        }

        // Stored so that the shared listeners can fetch this row's item from mCollection.
        holder.mPosition = position;

        // The preference chooses between the full and short product name on every bind.
        String productName = Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get()
                ? item.mProductName
                : item.mProductShortName;
        holder.mProductName.setText(productName);

        // The EAN code shows only when the barcode preference is on and the code is non-null and
        // non-empty; otherwise the view is hidden.
        if (mShowEANCode && item.mEANCode != null && item.mEANCode.length() > 0) {
            holder.mProductEANCode.setVisibility(View.VISIBLE);
            holder.mProductEANCode.setText(item.mEANCode);
        } else {
            holder.mProductEANCode.setVisibility(View.GONE);
        }

        holder.mProductPrice.setText(item.mOrderPrice);
        // Locale.ENGLISH fixes the decimal separator as a dot, so a sum of 12.5 is shown as
        // "12.50".
        holder.mOrderSum.setText(String.format(Locale.ENGLISH, "%.2f", item.mOrderSumValue));
        // The displayed count is the sum of mOrderCountValue and mIsReturnable, not the order
        // count alone.
        holder.mOrderCount.setText(FormatterUtility.updateFormat(item.mProductIsWeight, item.mOrderCountValue + item.mIsReturnable,
                item.mPackageQty, mIsSinglePackage));

        // The discount cell appears for non-return orders when mIsDiscountShowing is true or when
        // I_DISCOUNT_USAGE_MODE is non-zero. Because of the second condition, the preference alone
        // can show it even while price editing is on.
        if (!mOrder.getIsReturn() && (mIsDiscountShowing || Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() != 0)) {
            // Mass discount
            holder.mProductDiscount.setVisibility(View.VISIBLE);
            holder.mProductDiscount.setText(String.format(Locale.ENGLISH, "%.2f", item.mProductDiscountValue));
            holder.mDiscountClick.setVisibility(View.VISIBLE);
            holder.mDiscountClick.setOnLongClickListener(mOnLongClickListener);
            holder.mDiscountClick.setOnClickListener(mOnClickListener);
            holder.mDiscountClick.setTag(holder);
        } else {
            holder.mProductDiscount.setVisibility(View.GONE);
            holder.mDiscountClick.setVisibility(View.GONE);
        }

        // mShowStock is final, so every row takes the same branch and the balance visibility never
        // has to be restored.
        if (mShowStock) {
            holder.mProductBalance.setText(FormatterUtility.updateFormat(item.mProductIsWeight, item.mProductStockValue,
                    item.mPackageQty, mIsSinglePackage));
        } else {
            holder.mProductBalance.setVisibility(View.GONE);
        }
        if (Preferences.getObj().getUseResidueLimit()) {
            // A null manufacture date shows " - ". Otherwise the stored Julian day is converted to
            // a date and formatted with CalculatorConsts.DATE_FORMAT.
            String formattedDate = item.mManufactureDate == null
                    ? " - "
                    : CalculatorConsts.DATE_FORMAT.format(JulianDay.julianDayToDate(item.mManufactureDate.doubleValue()));
            holder.mManufactureDate.setText(formattedDate);
        }

        // click handlers
        holder.mPriceClick.setOnClickListener(mOnClickListener);
        holder.mOrderCountClickOne.setOnClickListener(mOnClickListener);
        holder.mOrdertCountClickTwo.setOnClickListener(mOnClickListener);
        holder.mPriceClick.setOnLongClickListener(mOnLongClickListener);
        holder.mOrderCountClickOne.setOnLongClickListener(mOnLongClickListener);
        holder.mOrdertCountClickTwo.setOnLongClickListener(mOnLongClickListener);


        // These tags must be the holder because both listeners cast getTag() to ViewHolder.
        holder.mPriceClick.setTag(holder);
        holder.mOrderCountClickOne.setTag(holder);
        holder.mOrdertCountClickTwo.setTag(holder);

        // The date row is clickable only when the residue-limit preference is on; otherwise it is
        // hidden entirely.
        if (Preferences.getObj().getUseResidueLimit()) {
            holder.mManufactureDateRow.setOnClickListener(mOnClickListener);
            holder.mManufactureDateRow.setOnLongClickListener(mOnLongClickListener);
            holder.mManufactureDateRow.setTag(holder);
        } else {
            holder.mManufactureDateRow.setVisibility(View.GONE);
        }
    }

    /**
     * mContext must be a FragmentActivity, or the cast below throws. The product code is the only
     * real argument; -1 and null fill the remaining parameters.
     */
    private void showProductInfoDialog(int code) {
        ProductInfoFragment info = ProductInfoFragment.getInstance(code, -1, null);
        info.show(((FragmentActivity) mContext).getSupportFragmentManager(), ProductInfoFragment.class.getSimpleName());
    }

    /**
     * mModel and mPosition are overwritten on every bindView, so they always describe the row the
     * view currently shows.
     */
    private static class ViewHolder {
        TextView mProductName;
        TextView mProductPrice;
        TextView mOrderSum;
        TextView mOrderCount;
        TextView mProductDiscount;
        TextView mProductBalance;
        TextView mProductEANCode;

        TextView mManufactureDate;
        LinearLayout mManufactureDateRow;

        ImageView mUplImage;

        ProductTotalListModel mModel;

        int mPosition;

        View mDiscountClick;
        View mPriceClick;
        View mOrderCountClickOne;
        View mOrdertCountClickTwo;
    }
}
