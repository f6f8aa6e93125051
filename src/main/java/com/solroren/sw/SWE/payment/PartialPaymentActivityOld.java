/*
 * Lists the products of a partial payment and lets the user set a paid quantity per product,
 * limited to between 0 and the ordered amount. Each change is written through DbPartialPayment,
 * then the shared CursorOrder is requeried so the list redraws. The action-bar totals and the save
 * button are refreshed at the same time. Search narrows the same CursorOrder. Save finishes with
 * RESULT_OK and back with RESULT_CANCELED. mCursorOrder is only created in onResume, so the click
 * and search handlers rely on onResume having run.
 */
package com.solroren.sw.SWE.payment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.notification.AbsNotificationAdapter;
import com.solroren.sw.SWE.actionbarV5.notification.INotificationAdapter;
import com.solroren.sw.SWE.actionbarV5.notification.NotificationItem;
import com.solroren.sw.SWE.actionbarV5.pages.search.AbsSearchAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.search.ISearchAdapter;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.dialogs.NumberInputDialog;
import com.solroren.sw.SWE.payment.db.DbPartialPayment;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.ListViewEmpty;

import java.util.ArrayList;

import ra.dbengine.CursorOrder;

@Deprecated
public class PartialPaymentActivityOld extends BaseActionBarFrAct implements AdapterView.OnItemClickListener {
    public static final String OL_ID = "PartialPaymentActivityOld.OL_ID";
    public static final String ORDER_NO = "PartialPaymentActivityOld.ORDER_NO";

    /**
     * Keys used both to register the two action-bar notifications and to update their values
     * later.
     */
    private static final int SHOW_CURRENT_AMOUNT = 0;
    private static final int SHOW_ORDERED_AMOUNT = 1;

    private ListViewEmpty mList;
    private PartialPaymentsAdapterOld mAdapter;
    /**
     * The query behind the adapter's cursor; search filtering and requeries after edits act on
     * this same object.
     */
    private CursorOrder mCursorOrder;
    /**
     * Read once at creation; appended to each price and inserted into both notification labels.
     */
    private String mCurrencyStr;

    @Override
    protected void onCreateAct(Bundle savedInstanceState) {
        setContentView(R.layout.act_payment_partial);
        mList = (ListViewEmpty) findViewById(android.R.id.list);
        mCurrencyStr = DbCountryInfo.getCurrencyName();
        mList.setOnItemClickListener(this);
    }

    @Override
    protected void onInitActionBar() {
        // No menu is supplied; notifications and search come from the adapter fields declared
        // further down.
        getSWActionBar().initActionBar(new AbsActionBarAdapter() {
            @Override
            public IMenuAdapter getMenuAdapter() {
                return null;
            }

            @Override
            public INotificationAdapter getNotificationAdapter() {
                return mNotificationAdapter;
            }

            @Override
            public ISearchAdapter getSearchAdapter() {
                return mSearchAdapter;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so a new cursor and adapter replace the previous ones and
        // totals are recomputed.
        mCursorOrder = DbPartialPayment.createProductListOrder();
        mAdapter = new PartialPaymentsAdapterOld(this, DbBase.open(mCursorOrder));

        mList.setAdapter(mAdapter);
        updateNotifications();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final DbPartialPayment.ProductRowModel model = mAdapter.getItem(position);
        final NumberInputDialog dialog = new NumberInputDialog(this);

        // The dialog opens showing the row's current quantity.
        dialog.set(model.quantity);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String quantity = dialog.get();
                // Empty input counts as 0. With ordered = 5, entering 7 stores 5, entering -2
                // stores 0 and entering 3 stores 3.
                double newQuantity = 0;
                if (!TextUtils.isEmpty(quantity)) {
                    newQuantity = Double.valueOf(quantity);
                    if (newQuantity < 0)
                        newQuantity = 0;
                    else if (newQuantity > model.ordered)
                        newQuantity = model.ordered;
                }

                // The value is passed as the text of a double, so an entry of 3 is written as
                // "3.0".
                DbPartialPayment.update(model.productId, String.valueOf(newQuantity));
                // The requery refreshes the list row; updateNotifications then recomputes both
                // totals and the save button's visibility.
                DbBase.requery(mCursorOrder);
                updateNotifications();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private class PartialPaymentsAdapterOld extends DbCollectionAdapter<DbPartialPayment.ProductRowModel> {
        protected PartialPaymentsAdapterOld(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            // The holder is stored as the row's tag so bindView can reach the four text views
            // without looking them up again.
            ViewHolder viewHolder = new ViewHolder();
            View row = LayoutInflater.from(mContext).inflate(R.layout.item_payment_row_old, parent, false);
            row.setTag(viewHolder);

            viewHolder.productName = (TextView) row.findViewById(R.id.item_payment_row_product_name);
            viewHolder.price = (TextView) row.findViewById(R.id.item_payment_row_price);
            viewHolder.quantity = (TextView) row.findViewById(R.id.item_payment_row_quantity);
            viewHolder.ordered = (TextView) row.findViewById(R.id.item_payment_row_ordered);

            return row;
        }

        private class ViewHolder {
            TextView productName;
            TextView price;
            TextView quantity;
            TextView ordered;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // The price is shown with the currency name from onCreateAct appended.
            DbPartialPayment.ProductRowModel model = mCollection.getItem(position);

            viewHolder.productName.setText(model.productName);
            viewHolder.price.setText(String.valueOf(model.price) + " " + mCurrencyStr);
            viewHolder.quantity.setText(String.valueOf(model.quantity));
            viewHolder.ordered.setText(String.valueOf(model.ordered));
        }
    }

    private final AbsSearchAdapter mSearchAdapter = new AbsSearchAdapter() {

        @Override
        public void onSearchTextChanged(String newSearchText) {
            // Applies the search text to the shared order, then requeries so the list shows only
            // matching products.
            DbPartialPayment.search(mCursorOrder, newSearchText);
            DbBase.requery(mCursorOrder);
        }
    };

    private final AbsNotificationAdapter mNotificationAdapter = new AbsNotificationAdapter() {
        @Override
        public SparseArray<NotificationItem> getNotifications() {
            SparseArray<NotificationItem> notifications = new SparseArray<>();
            // Both values start at "0.0" and are overwritten by updateNotifications with the real
            // totals.
            notifications.put(SHOW_CURRENT_AMOUNT, new NotificationItem(String.format(SalesWorksApplication.getContext()
                    .getString(R.string.label_payment_partial_amount), mCurrencyStr), "0.0"));
            notifications.put(SHOW_ORDERED_AMOUNT, new NotificationItem(String.format(getApplicationContext()
                    .getString(R.string.label_payment_partial_ordered_amount), mCurrencyStr), "0.0"));
            return notifications;
        }

        @Override
        public ArrayList<Integer> getFavoriteItemsId() {
            ArrayList<Integer> result = new ArrayList<>();
            // Both notifications are marked as favourites.
            result.add(SHOW_CURRENT_AMOUNT);
            result.add(SHOW_ORDERED_AMOUNT);
            return result;
        }

        @Override
        public ArrayList<Integer> getFavoriteItemsIdDefault() {
            return null;
        }

        @Override
        public int getFavoriteItemsIdPos() {
            return 0;
        }
    };

    private void updateNotifications() {
        // Save is shown only when the partial amount is not zero; the amount is queried again for
        // the next line.
        getSWActionBar().setSaveVisibility(0 != DbPartialPayment.getPartialAmount());
        getSWActionBar().updateNotification(SHOW_CURRENT_AMOUNT, String.valueOf(DbPartialPayment.getPartialAmount()));
        getSWActionBar().updateNotification(SHOW_ORDERED_AMOUNT, String.valueOf(DbPartialPayment.getOrderedAmount()));
    }

    @Override
    public void onSaveClick() {
        // No saving happens here because each dialog confirmation has already written its
        // quantity.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
