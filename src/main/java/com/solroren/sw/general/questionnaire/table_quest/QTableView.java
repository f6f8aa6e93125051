/*
 * Shows a Section's data source as a list, one row per list item, and opens an editor dialog for a
 * tapped row. setData links the Section's QTDataSource to the inner adapter, which stores it in
 * the shared mDataSource field; that field then drives getCount, getItem and the per-row column
 * build. Each list item is inflated once with one column view per value column and reused through
 * ViewHolder tags, while connectItem refills captions, values, highlight colors and the error icon
 * on every bind. Tapping a row records its position on the Section before the dialog is built, so
 * the dialog edits that row.
 */
package com.solroren.sw.general.questionnaire.table_quest;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.general.questionnaire.components.Section;
import com.solroren.sw.general.questionnaire.components.SectionItem;
import com.solroren.sw.general.questionnaire.components.Value;

public class QTableView extends LinearLayout {

    private final ListView mListView;
    private Section mSection;
    private QTDataSource mDataSource;
    /**
     * One adapter instance lives as long as the view; setData swaps its data source rather than
     * replacing the adapter.
     */
    private final QTableListAdapter mListAdapter = new QTableListAdapter();
    /**
     * Kept so that a second tap while this dialog is visible does not open another one.
     */
    private QTableEditDialog mQTableEditDialog;

    public QTableView(Context context, Section section) {

        super(context);
        // Inflates with attachToRoot true, so the returned container is this LinearLayout itself
        // and the list is found among its children.
        View container = LayoutInflater.from(context).inflate(getListLayout(), this, true);
        mListView = (ListView) container.findViewById(R.id.q_table_list_view);
        mListView.setAdapter(mListAdapter);
        // Assigned before setData so mSection is set even when section is null, since setData then
        // does nothing.
        mSection = section;
        setData(mSection);
    }

    public void setData(Section section) {
        // A null section is ignored, leaving the previous data source and click listener in place.
        if (section != null) {
            mSection = section;
            QTDataSource dataSource = mSection.getDataSource();
            // The data source is linked to the adapter before the adapter takes it in.
            dataSource.connectAdapter(mListAdapter);
            mListAdapter.setData(dataSource);
            // The listener is replaced on each setData call and reads mSection only when tapped,
            // so it always works on the latest section.
            mListView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> parent, View view, int position,
                                long id) {

                            // When Commons.hasHoneycomb() returns false a plain dialog is built
                            // directly; otherwise a fragment dialog is shown through the
                            // activity's support FragmentManager.
                            if (!Commons.hasHoneycomb()) {
                                Context context = view.getContext();
                                // The row position must be on the Section before the dialog is
                                // built from it.
                                mSection.setDataSourcePosition(position);
                                QTableEditBaseDialog rowEditor =
                                        new QTableEditBaseDialog(context,
                                                mSection);
                                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans
                                // the window width and fits its content height.
                                rowEditor.getWindow().setLayout(-1, -2);
                                rowEditor.setOnDismissListener(
                                        new DialogInterface
                                                .OnDismissListener() {
                                            @Override
                                            public void onDismiss(
                                                    DialogInterface dialog) {

                                                // Responses are rewritten before doneRowEdit runs,
                                                // on every dismissal of the editor.
                                                mSection.rewriteResponses();
                                                mSection.doneRowEdit();
                                            }
                                        });
                                rowEditor.show();
                            } else {
                                // A new dialog opens only when none exists or the previous one is
                                // no longer visible, so repeated taps do not stack dialogs.
                                if (mQTableEditDialog == null
                                        || !mQTableEditDialog.isVisible()) {
                                    mSection.setDataSourcePosition(position);
                                    mQTableEditDialog = new QTableEditDialog();
                                    mQTableEditDialog.init(mSection);
                                    // The view's context must be a FragmentActivity; any other
                                    // context fails this cast.
                                    mQTableEditDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "Q_TABLE_EDIT_DIALOG_TAG");
                                }
                            }
                        }
                    });
        }
    }

    /**
     * True once the current data source reports at least one row; false when no data source is
     * set.
     */
    public boolean hasData() {
        return mListAdapter.getCount() > 0;
    }

    private int getListLayout() {
        return R.layout.svm_questionnaire_tableview_listview;
    }

    private int getItemLayout() {
        return R.layout.svm_questionnaire_tableview_listview_item;
    }

    private int getElementLayout() {
        return R.layout.svm_questionnaire_tableview_listview_item_element;
    }

    static class ViewHolder {

        public LinearLayout mColumnsLayout;
        public TextView mItemCaptionTextView;
        public ImageView mErrorView;
    }

    static class ColumnViewHolder {

        public TextView mElementTargetTextView;
        public TextView mElementValueTextView;
        public TextView mElementNameTextView;

    }

    /**
     * Adapter over the outer view's mDataSource field; every method reads that field, so swapping
     * it through setData changes what all of them return.
     */
    private class QTableListAdapter extends BaseAdapter {

        /**
         * Replaces the data source, asks the list to redraw, and returns the source it replaced,
         * which is null on the first call.
         */
        public QTDataSource setData(QTDataSource dataSource) {

            final QTDataSource old = mDataSource;
            mDataSource = dataSource;
            notifyDataSetChanged();
            return old;
        }

        @Override
        public int getCount() {

            // With no data source the list shows 0 rows.
            int result = 0;
            if (mDataSource != null) {
                result = mDataSource.getCount();
            }
            return result;
        }

        @Override
        public QTDataSource.QTRow getItem(int position) {

            // Returns null for any position while no data source is set.
            return mDataSource == null ? null : mDataSource.getItem(position);
        }

        @Override
        public long getItemId(int position) {

            // Row ids are the positions themselves; the click listener works from the position,
            // not the id.
            return position;
        }

        @Override
        public View getView(
                int position,
                View convertView,
                ViewGroup parent) {

            // A recycled view already holds its column views from inflateItem, so only a missing
            // view is inflated, and every view is then refilled for this row.
            QTDataSource.QTRow row = getItem(position);
            View item = convertView;
            if (convertView == null) {
                item = inflateItem();
            }
            connectItem(item, row);
            return item;
        }

        private void connectItem(View item, QTDataSource.QTRow row) {

            // Caption color used for columns whose section item is not highlighted.
            int intDefTextColor = getResources().getColor(R.color.c__text_color_600);

            //header column
            final ViewHolder viewHolder = (ViewHolder) item.getTag();
            // Column 1 of each row holds the row caption.
            viewHolder.mItemCaptionTextView.setText(row.get(1));
            //fill section columns
            for (int i = mDataSource.getValueStartIndex(); i < mDataSource.getErrorStartIndex(); i++) {
                SectionItem secItem = mDataSource.getItemSection(i - 2);
                // The column view is taken at the same index i as the row column, so child
                // positions in mColumnsLayout must line up with row column indices.
                final ColumnViewHolder
                        columnViewHolder =
                        (ColumnViewHolder)
                                viewHolder.mColumnsLayout
                                        .getChildAt(i)
                                        .getTag();
                columnViewHolder.mElementNameTextView.setText(secItem.getCaption());
                //highlight
                columnViewHolder.mElementNameTextView.setTextColor(secItem.getHighlightFlag() ? secItem.getHighlightTextColor() : intDefTextColor);
                columnViewHolder.mElementTargetTextView.setText(secItem.getDefaultValueStr());
                // The default value line is shown only for control type 4 and hidden for every
                // other type.
                columnViewHolder.mElementTargetTextView.setVisibility(
                        secItem.getControlType() == 4
                                ? View.VISIBLE
                                : View.GONE);
                setValueToTextView(row.get(i), columnViewHolder.mElementValueTextView, secItem.getControlType());
            }

            //set error if it exists
            boolean hasError = false;
            // Columns from the error start index to the last column hold error text; the first
            // non-empty one shows the error icon and ends the scan.
            for (int i = mDataSource.getErrorStartIndex();
                 i < mDataSource.getColumnsCount();
                 i++) {
                if (!TextUtils.isEmpty(row.get(i))) {
                    hasError = true;
                    break;
                }
            }

            viewHolder.mErrorView.setVisibility(
                    hasError
                            ? View.VISIBLE
                            : View.GONE);
        }

        /**
         * Builds one item view with one column view per value column and tags both levels with
         * holders, so connectItem fills them without lookups. The column count comes from the data
         * source current at inflation time.
         */
        private View inflateItem() {

            // Inflated without a parent; the ListView supplies layout params when it adds the
            // item.
            View container =
                    LayoutInflater.from(getContext()).inflate(
                            getItemLayout(),
                            null,
                            false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mColumnsLayout = (LinearLayout) container.findViewById(R.id.q_table_list_view_item);
            viewHolder.mItemCaptionTextView = (TextView) container.findViewById(R.id.name);
            viewHolder.mErrorView = (ImageView) container.findViewById(R.id.q_table_list_view_item_error);
            //inflate section columns
            for (int i = mDataSource.getValueStartIndex(); i < mDataSource.getErrorStartIndex(); i++) {
                View columnContainer =
                        LayoutInflater.from(getContext()).inflate(
                                getElementLayout(),
                                null,
                                false);

                ColumnViewHolder columnViewHolder = new ColumnViewHolder();
                columnViewHolder.mElementNameTextView =
                        (TextView)
                                columnContainer.findViewById(R.id.caption);
                columnViewHolder.mElementTargetTextView =
                        (TextView)
                                columnContainer.findViewById(R.id.target);

                columnViewHolder.mElementValueTextView =
                        (TextView)
                                columnContainer.findViewById(R.id.value);

                columnContainer.setTag(columnViewHolder);
                // Each column fills the row width and wraps its content height.
                viewHolder.mColumnsLayout.addView(
                        columnContainer,
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            container.setTag(viewHolder);

            return container;
        }


        /**
         * Control type 3 shows the value as a flag icon on the right of the text view and sets no
         * text; any other type writes the value as text.
         */
        private void setValueToTextView(CharSequence charSequenceValue, TextView textView, int controlType) {
            // A null cell would throw on toString here, so every value column cell must be
            // non-null.
            String value = Value.cutoffDbPrefix(charSequenceValue.toString());
            switch (controlType) {
                case 3: // flag field
                    // Empty or containing "null" gives the undefined flag, otherwise containing
                    // "true" gives present, otherwise absent; for example "true" shows present and
                    // "false" shows absent.
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            TextUtils.isEmpty(value) || value.contains("null")
                                    ? R.drawable._flag_undefined
                                    : value.contains("true")
                                    ? R.drawable._flag_present
                                    : R.drawable._flag_absent
                            , 0);
                    break;
                default:
                    textView.setText(value);
            }
        }
    }
}
