/*
 * Binds journal rows to a two-level expandable list. Each top-level row is either an order
 * document or a template, and its children are that row's detail lines. The type passed at
 * construction is fixed and decides how group headers are decorated, whether child rows hide their
 * fifth line, and where the children cursor comes from. Group headers report clicks on their click
 * area through one shared listener, with the row position stored in the view tag.
 */
package com.solroren.sw.SWE.visit.journal;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.SWE.visit.journal.db.DbDocumentTemplates;
import com.solroren.sw.SWE.visit.journal.db.DbJournalDetails;

@Deprecated
public class ExpandableListCursorAdapter extends SimpleCursorTreeAdapter {

    /**
     * These are the type values for the constructor; any other value skips all type-specific
     * binding and gives groups no children.
     */
    public static final int TYPE_DOCUMENT = 0;
    public static final int TYPE_TEMPLATE = 1;

    private int mCurrentType;
    private View.OnClickListener mOnClickListener = null;

    public ExpandableListCursorAdapter(Context context, Cursor cursor, int groupLayout,
                                       String groupFrom[], int groupTo[], int childLayout,
                                       String childFrom[], int childTo[], int type) {
        super(context, cursor, groupLayout, groupFrom, groupTo, childLayout,
                childFrom, childTo);

        mCurrentType = type;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are display only, and none can be selected.
        return false;
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        if (mOnClickListener != null) {
            // The cursor position is captured at bind time and placed in the clicked view's tag,
            // so the shared listener can tell which group was clicked; for example, the third
            // group sends tag 2.
            final int position = cursor.getPosition();

            view.findViewById(R.id.documents_item_click_area).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checked again at click time, because setOnAreaClickListener can replace the
                    // listener with null after binding.
                    if (mOnClickListener != null) {
                        v.setTag(position);
                        mOnClickListener.onClick(v);
                    }
                }
            });
        }
        // The type-specific setup runs before super.bindGroupView, so any view also named in
        // groupTo ends up with the value the superclass writes from the cursor.
        switch (mCurrentType) {
            case TYPE_DOCUMENT:
                this.initDocumentView(view, context, cursor, isExpanded);
                break;

            case TYPE_TEMPLATE:
                this.initTempleteView(view, context, cursor, isExpanded);
                break;
        }
        super.bindGroupView(view, context, cursor, isExpanded);
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor,
                                 boolean isLastChild) {
        switch (mCurrentType) {
            case TYPE_TEMPLATE:
                // Template children hide their fifth detail row, while document children keep
                // every row.
                view.findViewById(R.id.documents_details_fifth_row).setVisibility(View.GONE);
                break;
        }
        super.bindChildView(view, context, cursor, isLastChild);
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        // With an unknown type this stays null, which the tree adapter treats as no children.
        Cursor resultCursor = null;
        switch (mCurrentType) {
            case TYPE_DOCUMENT:
                // Documents look up details by the _ID column as a long; templates take them from
                // their own row. A missing column gives index -1 and the read fails.
                long orderNo = groupCursor.getLong(groupCursor.getColumnIndex("_ID"));
                resultCursor = DbJournalDetails.getOrderDetailsCursor(orderNo);
                break;
            case TYPE_TEMPLATE:
                resultCursor = DbDocumentTemplates.getTemplateDetail(groupCursor);
                break;
        }
        return resultCursor;
    }

    /**
     * Only groups bound after this call pick up the listener, because bindGroupView attaches it
     * only when one is set.
     */
    public void setOnAreaClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }

    private void initDocumentView(View view, Context context, Cursor cursor, boolean isExpanded) {
        // SyncStatus 0 means synced. IsPayed, IsFullyPayed and isPrintable need exactly 1, while
        // IsOrderReturn and HasOrder accept any non-zero value, so a stored 2 makes hasOrder true
        // but isPayed false.
        boolean isSynced = cursor.getInt(cursor.getColumnIndex("SyncStatus")) == 0 ? true : false;

        boolean isPayed = cursor.getInt(cursor.getColumnIndex("IsPayed")) == 1 ? true : false;
        boolean isFullyPayed = cursor.getInt(cursor.getColumnIndex("IsFullyPayed")) == 1 ? true : false;
        boolean isOrderReturn = cursor.getInt(cursor.getColumnIndex("IsOrderReturn")) != 0 ? true : false;
        boolean isPrintable = cursor.getInt(cursor.getColumnIndex("isPrintable")) == 1 ? true : false;


        boolean hasOrder = cursor.getInt(cursor.getColumnIndex("HasOrder")) != 0 ? true : false;
        int visibility = hasOrder ? View.VISIBLE : View.GONE;

        // The sum goes through Round.roundPositive with 2 and is printed by Double.toString, so
        // 12.5 shows as "12.5", not "12.50", and 12345678.0 shows as "1.2345678E7".
        double sumWithVat = cursor.getDouble(cursor.getColumnIndex("DocumentSumInclVat"));
        sumWithVat = Round.roundPositive(sumWithVat, 2);
        TextView docSum = ((TextView) view.findViewById(R.id.ml_documents_sum));
        docSum.setText(Double.toString(sumWithVat));

        double payedSum = cursor.getDouble(cursor.getColumnIndex("PayedAmountSum"));
        payedSum = Round.roundPositive(payedSum, 2);
        TextView docSumPayed = ((TextView) view.findViewById(R.id.ml_documents_payed_amount));
        docSumPayed.setText(Double.toString(payedSum));

        int imageId;
        // Full payment is checked before partial payment, and both need an order. HasOrder 1,
        // IsFullyPayed 1 and SyncStatus 0 pick the synced full-payed icon, while HasOrder 0 always
        // falls through to the plain sync icons.
        if (isFullyPayed && hasOrder) {
            if (isSynced) {
                imageId = R.drawable.ic_status_document_synced_full_payed;
            } else {
                imageId = R.drawable.ic_status_document_non_synced_full_payed;
            }
        } else if (isPayed && hasOrder) {
            if (isSynced) {
                imageId = R.drawable.ic_status_document_synced_part_payed;
            } else {
                imageId = R.drawable.ic_status_document_non_synced_part_payed;
            }
        } else {
            if (isSynced) {
                imageId = R.drawable.ic_status_document_synced;
            } else {
                imageId = R.drawable.ic_status_document_non_synced;
            }
        }

        ImageView documentSynchImage = (ImageView) view.findViewById(R.id.documents_sync_image);
        documentSynchImage.setImageResource(imageId);

        ImageView documentPrintImage = (ImageView) view.findViewById(R.id.documents_print_image);
        if (isPrintable) {
            documentPrintImage.setImageResource(R.drawable.ic_document_print_allowed);
            documentPrintImage.setVisibility(View.VISIBLE);
        } else {
            documentPrintImage.setVisibility(View.GONE);
        }

        int labelDocNumColor = isOrderReturn ? Color.BLUE : Color.BLACK;

        ((TextView) view.findViewById(R.id.ml_documents_order_no)).setTextColor(labelDocNumColor);

        TextView distributionLabelView = (TextView) view.findViewById(R.id.documents_zero_row_distribution_label);
        TextView visitTypeView = (TextView) view.findViewById(R.id.ml_documents_label_visit_type);
        String labelDocNum = context.getString(R.string.label_journal_number_symb);

        // With an order, the label becomes the document word, a space and the number symbol;
        // without one, only the symbol shows and the distribution label appears.
        if (hasOrder) {
            distributionLabelView.setVisibility(View.GONE);
            labelDocNum = context.getString(R.string.label_journal_doc) + " " + labelDocNum;
        } else {
            distributionLabelView.setVisibility(View.VISIBLE);
        }
        visitTypeView.setText(labelDocNum);

        // The sum, payment and execution date rows all follow hasOrder together.
        view.findViewById(R.id.documents_third_row_sum).setVisibility(visibility);

        view.findViewById(R.id.documents_fourth_row_payed).setVisibility(visibility);

        view.findViewById(R.id.documents_fifth_row_exec_date).setVisibility(visibility);
    }

    /**
     * Templates hide the distribution label and the payment row and put the name string in the
     * header. The third and fifth rows are left as the layout or an earlier binding of this view
     * set them.
     */
    private void initTempleteView(View view, Context context, Cursor cursor, boolean isExpanded) {
        view.findViewById(R.id.documents_zero_row_distribution_label).setVisibility(View.GONE);
        view.findViewById(R.id.documents_fourth_row_payed).setVisibility(View.GONE);

        TextView templateNameLabel = (TextView) view.findViewById(R.id.ml_documents_label_visit_type);
        templateNameLabel.setText(R.string.label_journal_name);
    }
}
