/*
 * Lists an outlet's earlier documents from a database cursor and lets the user select at most one
 * of them. newView inflates a row and stores its child views in a ViewHolder tag. bindView fills
 * those views from the model at the row's position, restores the highlight of the selected row,
 * and installs click listeners that toggle selection and per-row expansion. Each selection change
 * is reported through CallBack with the selected document's order, distribution and facing flags,
 * and the owner reads the selection back through getCheckedElement.
 */
package com.solroren.sw.SWE.visit.document_pref.redesign.document_copy;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.document_pref.redesign.document_copy.db.CopyDocumentModel;
import com.solroren.sw.SWE.visit.document_pref.redesign.document_copy.db.DbCopyDocument;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

import java.util.Locale;

public class CopyDocumentListAdapter extends DbCollectionAdapter<CopyDocumentModel> {

    private static Cursor getCursor(long outletId) {
        // The cursor is opened once, in the constructor, for the outlet's document list.
        return DbBase.open(DbCopyDocument.getCopyDocumentList(outletId));
    }

    /**
     * Caches a row's child views so that bindView can reach them without calling findViewById
     * again. isExpanded belongs to the row view, not to a document, and only the expand button's
     * listener changes it.
     */
    private class ViewHolder {
        public TextView orderNo;
        public TextView date;
        public View dateArea;
        public TextView sum;
        public View sumArea;
        public TextView payment;
        public View paymentArea;
        public TextView executionDate;
        public View executionDateArea;
        public TextView orderType;
        public TextView payFormName;
        public TextView orderedPerson;
        public TextView operationName;
        public TextView executionStatus;
        public View executionStatusArea;
        public ImageView expandButton;
        public View expandArea;
        public boolean isExpanded = false;
    }

    protected CopyDocumentListAdapter(Context context, long outletId) {
        super(context, getCursor(outletId));
    }

    /**
     * At most one row is selected. mCheckedViw is the highlighted view of mCheckedElement, or null
     * while that row has no bound view; it is always null when mCheckedElement is null.
     */
    private CopyDocumentModel mCheckedElement;
    private View mCheckedViw;
    /**
     * Taken from the first parent that newView receives and used by the expand button to scroll.
     * It is null until newView has run once.
     */
    private ListView mParentListView;

    @Override
    protected View newView(ViewGroup parent, final int position) {

        // The cast assumes the adapter is only attached to a ListView.
        if (mParentListView == null)
            mParentListView = (ListView) parent;

        final CopyDocumentListAdapter.ViewHolder holder = new CopyDocumentListAdapter.ViewHolder();
        View row = LayoutInflater.from(mContext).inflate(R.layout.row_fa_copy_visit, null);

        holder.orderNo = (TextView) row.findViewById(R.id.row_fa_copy_visit_order_no);
        holder.date = (TextView) row.findViewById(R.id.row_fa_copy_visit_date);
        holder.dateArea = row.findViewById(R.id.row_fa_copy_visit_date_area);
        holder.sum = (TextView) row.findViewById(R.id.row_fa_copy_visit_sum);
        holder.sumArea = row.findViewById(R.id.row_fa_copy_visit_sum_area);
        holder.payment = (TextView) row.findViewById(R.id.row_fa_copy_visit_payment);
        holder.paymentArea = row.findViewById(R.id.row_fa_copy_visit_payment_area);
        holder.executionDate = (TextView) row.findViewById(R.id.row_fa_copy_visit_execution_date);
        holder.executionDateArea = row.findViewById(R.id.row_fa_copy_visit_execution_date_area);
        holder.orderType = (TextView) row.findViewById(R.id.row_fa_copy_visit_order_type);
        holder.payFormName = (TextView) row.findViewById(R.id.row_fa_copy_visit_pay_form);
        holder.orderedPerson = (TextView) row.findViewById(R.id.row_fa_copy_visit_ordered_person);
        holder.operationName = (TextView) row.findViewById(R.id.row_fa_copy_visit_operation);
        holder.executionStatus = (TextView) row.findViewById(R.id.row_fa_copy_visit_status);
        holder.executionStatusArea = row.findViewById(R.id.row_fa_copy_visit_status_area);
        holder.expandButton = (ImageView) row.findViewById(R.id.row_fa_copy_visit_expand_button);
        holder.expandArea = row.findViewById(R.id.row_fa_copy_visit_expand_area);
        holder.isExpanded = false;
        // bindView reads this tag back to reach the cached views.
        row.setTag(holder);
        return row;
    }



    @Override
    protected void bindView(View view, final int position) {
        final CopyDocumentListAdapter.ViewHolder holder = (CopyDocumentListAdapter.ViewHolder) view.getTag();

        final CopyDocumentModel model = getItem(position);

        // A reused view may have shown the selected row before, so its highlight follows this model.
        boolean isChecked = mCheckedElement != null && mCheckedElement.getUniqueId() == model.getUniqueId();
        // If this reused view was highlighted for the selected row but now shows another row, the
        // reference is dropped. Otherwise a later click would whiten a view that now belongs to an
        // unrelated row.
        if (isChecked)
            mCheckedViw = view;
        else if (mCheckedViw == view)
            mCheckedViw = null;
        view.setBackgroundResource(isChecked ? R.color._color_black_75 : R.color._color_white);

        // A draft shows its template name with a leading space, for example " Weekly"; other
        // documents show their numeric id.
        holder.orderNo.setText(model.isDraft ? String.format(" %s", model.templateName) : String.valueOf(model.id));
        // Only returned orders that are not drafts get the brand colour.
        holder.orderNo.setTextColor(mContext.getResources().getColor(model.isOrderReturn && !model.isDraft ? R.color._color_brand : R.color._color_black_600));
        // Passing 0 for a side means no drawable on that side, so only drafts get the left icon.
        holder.orderNo.setCompoundDrawablesWithIntrinsicBounds(model.isDraft ? R.drawable.ic_copy_document_draft : 0, 0, 0, 0);

        holder.date.setText(model.actionDate);

        // Sum, payment and execution date appear only for documents with an order, and payment is
        // also hidden for drafts.
        boolean isOrder = model.hasOrder();
        if(isOrder) {
            holder.sumArea.setVisibility(View.VISIBLE);
            holder.paymentArea.setVisibility(model.isDraft ? View.GONE : View.VISIBLE);
            holder.executionDateArea.setVisibility(View.VISIBLE);

            // Locale.ENGLISH fixes the decimal separator as a dot. An orderSum of 12.5 with label
            // "EUR" gives "12.50 EUR"; the payment format has no trailing space, so 3 gives
            // "3.00EUR".
            holder.sum.setText(String.format(Locale.ENGLISH, "%.2f ", model.orderSum) + model.currencyLabel);
            holder.payment.setText(String.format(Locale.ENGLISH, "%.2f", model.payedAmount) + model.currencyLabel);
            holder.executionDate.setText(model.executionDate);
        } else {
            holder.sumArea.setVisibility(View.GONE);
            holder.paymentArea.setVisibility(View.GONE);
            holder.executionDateArea.setVisibility(View.GONE);
        }

        holder.orderType.setText(model.orderType);
        holder.payFormName.setText(model.payFormName);
        holder.orderedPerson.setText(model.orderedPerson);
        holder.operationName.setText(model.operationName);

        holder.executionStatus.setText(model.executionStatus);
        holder.executionStatusArea.setVisibility(model.isDraft ? View.GONE : View.VISIBLE);

        // The listener captures this bind's model, and every rebind replaces it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases follow. With nothing selected, this row becomes selected. Clicking
                // the row whose unique id is already selected deselects it. Any other row takes
                // the selection from the current one.
                if (mCheckedElement == null) {
                    mCheckedElement = model;
                    mCheckedViw = v;
                    v.setBackgroundResource(R.color._color_black_75);
                } else {
                    if (mCheckedElement.getUniqueId() == model.getUniqueId()) {
                        mCheckedElement = null;
                        mCheckedViw = null;
                        v.setBackgroundResource(R.color._color_white);
                    } else {
                        // mCheckedViw is null when the previously selected row's view has been
                        // rebound to another item, so there is nothing to whiten.
                        if (mCheckedViw != null)
                            mCheckedViw.setBackgroundResource(R.color._color_white);
                        mCheckedElement = model;
                        mCheckedViw = v;
                        v.setBackgroundResource(R.color._color_black_75);
                    }
                }

                // After deselection the callback receives all three flags as false.
                if(mCallBack != null)
                    if(mCheckedElement !=null)
                        mCallBack.notifyChecked(mCheckedElement.hasOrder(), mCheckedElement.hasDistribution(), mCheckedElement.hasFacing());
                    else {
                        mCallBack.notifyChecked(false, false, false);
                    }
            }
        });

        holder.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.isExpanded = !holder.isExpanded;
                holder.expandArea.setVisibility(holder.isExpanded ? View.VISIBLE : View.GONE);
                holder.expandButton.setBackgroundResource(holder.isExpanded ? R.drawable._chevron_up : R.drawable._chevron_down);
                // Scrolls the list to this row's position after it expands or collapses.
                mParentListView.setSelection(position);
            }
        });
    }

    public interface CallBack {
        public void notifyChecked(boolean checked_order, boolean checked_distribution, boolean checked_facing);
    }

    private CallBack mCallBack;
    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Returns null while no row is selected.
     */
    public CopyDocumentModel getCheckedElement() {
        return mCheckedElement;
    }
}
