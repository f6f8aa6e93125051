/*
 * Shows an outlet's copyable documents as list rows and keeps at most one of them selected. The
 * rows are loaded once, for the outlet card, when the adapter is built. newView inflates a row and
 * stores its child views in a ViewHolder tag, and bindView fills them from the document and wires
 * the row and expand-button clicks. The selected document and the view showing it are shared by
 * all rows. Each row click reports through CallBack whether the selection has an order,
 * distribution or facing, or false for all three when nothing is selected.
 */
package com.solroren.sw.SWE.visit.document_pref.document_copy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.CopyDocumentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.document_pref.document_copy.db.DbCopyDocument;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;
import java.util.Locale;

public class CopyDocumentListAdapter extends EntityListAdapter<CopyDocumentModel>
{
    private CallBack mCallBack;
    /**
     * Selected document, or null; rows are matched to it by getUniqueId rather than by position,
     * so the selection survives row reuse while scrolling.
     */
    private CopyDocumentModel mCheckedElement;
    /**
     * Row view that currently shows the selected document; its background is reset to white when
     * another document is picked.
     */
    private View mCheckedViw;
    /**
     * Taken from the first newView call and used to scroll to a row whose details were expanded.
     */
    private ListView mParentListView;

    /**
     * Static so it can be called inside the super constructor call, before the instance exists.
     */
    private static List<CopyDocumentModel> getList(long olCardId)
    {
        return DbCopyDocument.getCopyDocumentList(olCardId);
    }

    protected CopyDocumentListAdapter(Context context, long olCardId)
    {
        super(context, getList(olCardId));
    }

    @Override
    protected View newView(ViewGroup viewGroup, int position)
    {
        // The parent is cast to ListView, so this adapter must be attached to a ListView.
        if (mParentListView == null)
            mParentListView = ((ListView)viewGroup);

        ViewHolder holder = new ViewHolder();
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.row_fa_copy_visit, null);
        holder.orderNo = (TextView)rowView.findViewById(R.id.row_fa_copy_visit_order_no);
        holder.date = (TextView)rowView.findViewById(R.id.row_fa_copy_visit_date);
        holder.dateArea = rowView.findViewById(R.id.row_fa_copy_visit_date_area);
        holder.sum = (TextView)rowView.findViewById(R.id.row_fa_copy_visit_sum);
        holder.sumArea = rowView.findViewById(R.id.row_fa_copy_visit_sum_area);
        holder.payment = (TextView)rowView.findViewById(R.id.row_fa_copy_visit_payment);
        holder.paymentArea = rowView.findViewById(R.id.row_fa_copy_visit_payment_area);
        holder.executionDate = (TextView)rowView.findViewById(R.id.row_fa_copy_visit_execution_date);
        holder.executionDateArea = rowView.findViewById(R.id.row_fa_copy_visit_execution_date_area);
        holder.orderType = (TextView)rowView.findViewById(R.id.row_fa_copy_visit_order_type);
        holder.payFormName = (TextView)rowView.findViewById(R.id.row_fa_copy_visit_pay_form);
        holder.orderedPerson = (TextView)rowView.findViewById(R.id.row_fa_copy_visit_ordered_person);
        holder.operationName = (TextView)rowView.findViewById(R.id.row_fa_copy_visit_operation);
        holder.executionStatus = (TextView)rowView.findViewById(R.id.row_fa_copy_visit_status);
        holder.executionStatusArea = rowView.findViewById(R.id.row_fa_copy_visit_status_area);
        holder.expandButton = (ImageView)rowView.findViewById(R.id.row_fa_copy_visit_expand_button);
        holder.expandArea = rowView.findViewById(R.id.row_fa_copy_visit_expand_area);
        // A new row starts collapsed; the expanded flag belongs to the row view, not to the
        // document it shows.
        holder.isExpanded = false;

        rowView.setTag(holder);
        return rowView;
    }

    @Override
    protected void bindView(View rowView, int position)
    {
        final ViewHolder holder = (ViewHolder)rowView.getTag();
        CopyDocumentModel item = getItem(position);

        // A draft shows its template name after a leading space; any other document shows its id.
        holder.orderNo.setText(item.isDraft ? String.format(" %s", item.templateName) : String.valueOf(item.id));

        // The brand colour marks a return document, but never a draft.
        holder.orderNo.setTextColor(mContext.getResources().getColor(
                item.isOrderReturn && !item.isDraft ? R.color._color_brand : R.color._color_black_600));

        // Passing 0 clears the left icon, so a reused row that showed a draft loses the draft
        // icon.
        holder.orderNo.setCompoundDrawablesWithIntrinsicBounds(item.isDraft ? R.drawable.ic_copy_document_draft : 0, 0, 0, 0);

        holder.date.setText(item.actionDate);

        // Sum, payment and execution date are shown only when the document has an order; a draft
        // hides its payment even then.
        if (item.hasOrder())
        {
            holder.sumArea.setVisibility(View.VISIBLE);
            holder.paymentArea.setVisibility(item.isDraft ? View.GONE : View.VISIBLE);
            holder.executionDateArea.setVisibility(View.VISIBLE);
            // Locale.ENGLISH keeps a dot as decimal separator: orderSum 12.5 with label L gives
            // "12.50 L", while payment 3 gives "3.00L" because its format has no trailing space.
            holder.sum.setText(String.format(Locale.ENGLISH, "%.2f ", item.orderSum) + item.currencyLabel);
            holder.payment.setText(String.format(Locale.ENGLISH, "%.2f", item.payedAmount) + item.currencyLabel);
            holder.executionDate.setText(item.executionDate);
        }
        else
        {
            holder.sumArea.setVisibility(View.GONE);
            holder.paymentArea.setVisibility(View.GONE);
            holder.executionDateArea.setVisibility(View.GONE);
        }

        holder.orderType.setText(item.orderType);
        holder.payFormName.setText(item.payFormName);
        holder.orderedPerson.setText(item.orderedPerson);
        holder.operationName.setText(item.operationName);
        holder.executionStatus.setText(item.executionStatus);
        holder.executionStatusArea.setVisibility(item.isDraft ? View.GONE : View.VISIBLE);

        // A reused row takes the background of the document it now shows, and the checked
        // document's current row becomes the one to reset later.
        boolean isChecked = mCheckedElement != null && mCheckedElement.getUniqueId() == item.getUniqueId();
        rowView.setBackgroundResource(isChecked ? R.color._color_black_75 : R.color._color_white);
        if (isChecked)
            mCheckedViw = rowView;
        
        // Three cases: with no selection this row becomes selected; clicking the selected document
        // again clears the selection; clicking another document moves the selection here.
        rowView.setOnClickListener(view -> {
            if (mCheckedElement == null)
            {
                mCheckedElement = item;
                mCheckedViw = view;
                view.setBackgroundResource(R.color._color_black_75);
            }
            else
            {
                if (mCheckedElement.getUniqueId() == item.getUniqueId())
                {
                    mCheckedElement = null;
                    mCheckedViw = null;
                    view.setBackgroundResource(R.color._color_white);
                }
                else
                {
                    // The previous selection's row is reset first, because only one row may keep
                    // the selected background.
                    mCheckedViw.setBackgroundResource(R.color._color_white);
                    mCheckedElement = item;
                    mCheckedViw = view;
                    view.setBackgroundResource(R.color._color_black_75);
                }
            }

            // The listener is told after every click, including a deselect, so the dialog can
            // disable its options.
            if (mCallBack != null)
                if (mCheckedElement != null)
                    mCallBack.notifyChecked(mCheckedElement.hasOrder(),
                            mCheckedElement.hasDistribution(),
                            mCheckedElement.hasFacing());
                else
                    mCallBack.notifyChecked(false, false, false);
        });

        // Expanding only toggles this row's details and chevron; setSelection then moves the list
        // to this row's position, captured when the row was last bound.
        holder.expandButton.setOnClickListener(view -> {
            holder.isExpanded = !holder.isExpanded;
            holder.expandArea.setVisibility(holder.isExpanded ? View.VISIBLE : View.GONE);
            holder.expandButton.setBackgroundResource(holder.isExpanded ? R.drawable._chevron_up : R.drawable._chevron_down);
            mParentListView.setSelection(position);
        });
    }

    public void setCallBack(CallBack callBack)
    {
        mCallBack = callBack;
    }

    public CopyDocumentModel getCheckedElement()
    {
        return mCheckedElement;
    }

    @Override
    public long getItemId(int i)
    {
        // The row id is the document id read from the adapter's collection, even for a draft.
        return mCollection.get(i).id;
    }

    /**
     * Holds a row's child views, looked up once in newView and reused by each bindView of that
     * row.
     */
    private class ViewHolder
    {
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

    /**
     * The flags describe what the selected document contains, not whether copying it is permitted.
     */
    public interface CallBack
    {
        void notifyChecked(boolean isOrderAllowed, boolean isDistributionAllowed, boolean isFacingAllowed);
    }
}
