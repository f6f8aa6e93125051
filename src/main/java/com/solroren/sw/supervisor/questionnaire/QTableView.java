/*
 * Lists the rows of a section's data source. Each row shows its name and, for each further column,
 * the caption, default target and value of the matching section item. The adapter is connected to
 * the data source, so setCursor and requery refresh the list. Tapping a row sets the section's
 * data source position and opens a row editor: a plain dialog below API level 11, and a fragment
 * dialog otherwise. Both editors write responses back and end the row edit on close. Row layouts
 * are built in code, and their child views get ids derived from the column index.
 */
package com.solroren.sw.supervisor.questionnaire;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.questionnaire.Value;

public class QTableView extends LinearLayout {
    private final QTableListAdapter mListAdapter;
    private final ListView mListView;
    private QTDataSource mDataSource;
    private Section mSection;
    private QTableEditDialog mQTableEditDialog;
    /**
     * The Honeycomb API level, compared with Build.VERSION.SDK_INT to choose between the plain
     * dialog and the fragment dialog.
     */
    private static final int ANDROID_VERSION_HONEYCOMB = 11;

    public QTableView(Context context, final Section section) {
        super(context);
        mListAdapter = new QTableListAdapter();
       
        // The list layout is inflated into this view with attach set to true, so the ListView is
        // looked up inside the tree just added.
        mListView = (ListView) LayoutInflater.from(context)
                .inflate(getListLayout(), this, true)
                .findViewById(R.id.q_table_list_view);
        mListView.setAdapter(mListAdapter);
        mSection = section;
        setData(mSection);       
    }

    /**
     * A null section, or one without a data source, leaves the previous adapter data and click
     * listener in place. Each successful call replaces the click listener.
     */
    public void setData(Section section) {
        if(section != null) {
         mSection = section;
         QTDataSource dataSource = mSection.getDataSource();
     
         if (dataSource != null) {
             dataSource.connectAdapter(mListAdapter);
             mListAdapter.setData(dataSource);
             mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                 
                 @Override
                 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                     // The listener reads mSection when the row is tapped, so it always acts on
                     // the section most recently passed to setData.
                     if (Build.VERSION.SDK_INT < ANDROID_VERSION_HONEYCOMB) {
                         Context context = view.getContext();
                         QTableEditBaseDialog rowEditor;
                         
                         mSection.setDataSourcePosition(position);

                         rowEditor = new QTableEditBaseDialog(context, mSection);
                         // The window width is set after construction and before show, so the
                         // dialog spans the screen width.
                         rowEditor.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                                 LayoutParams.WRAP_CONTENT);
                         
                         // Gives the plain dialog the same save-on-close behaviour as the
                         // fragment's onDismiss.
                         rowEditor.setOnDismissListener(new DialogInterface.OnDismissListener() {
                             
                             @Override
                             public void onDismiss(DialogInterface dialog) {
                                 mSection.rewriteResponses();
                                 mSection.doneRowEdit();
                             }
                         });
                         rowEditor.show();                    
                     } else {
                         mSection.setDataSourcePosition(position);
                         
                         // The cast needs this view's context to be an Activity, because the
                         // fragment manager is taken from it.
                         mQTableEditDialog = new QTableEditDialog(mSection);
                         mQTableEditDialog.show(((Activity) getContext()).getFragmentManager(), 
                                 QTableEditDialog.DIALOG_TAG);
                     }
                 }
             });
         }
        }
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
    
    private class QTableListAdapter extends BaseAdapter {
        /**
         * These offsets split view ids into separate ranges for the value, caption and target of
         * column i. For example, column 3 gets ids 1003, 2003 and 3003. The ranges stay apart only
         * while the column count is below 1000.
         */
        private static final int ENTITY_VALUE_OFFSET = 1000;
        private static final int ENTITY_CAPTION_OFFSET = 2000;
        private static final int ENTITY_TARGET_OFFSET = 3000;

        private int getCtrlIdxValue(int i) {
            return i + ENTITY_VALUE_OFFSET;
        }

        private int getCtrlIdxCaption(int i) {
            return i + ENTITY_CAPTION_OFFSET;
        }

        private int getCtrlIdxTarget(int i) {
            return i + ENTITY_TARGET_OFFSET;
        }

        /**
         * Swaps in the new source, refreshes the list and returns the source it replaced.
         */
        public QTDataSource setData(QTDataSource dataSource) {
            final QTDataSource oldSource = mDataSource;
            mDataSource = dataSource;
            notifyDataSetChanged();
            return oldSource;
        }

        @Override
        public int getCount() {
            // With no data source the list is empty, so getView is never reached with a null
            // source.
            return mDataSource == null ? 0 : mDataSource.getCount();
        }

        @Override
        public QTDataSource.QTRow getItem(int position) {
            return mDataSource == null ? null : mDataSource.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across a requery that reorders
            // rows.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // getItem moves the shared cursor; the row returned is a copy and stays valid after
            // later moves.
            final QTDataSource.QTRow row = getItem(position);
            // A recycled row keeps the element views made for the column count at its inflation
            // time, and only those can be found by id.
            // A row made for fewer columns than the data source now has is inflated again.
            final int columnsCount = mDataSource.getColumnsCount();
            // With 2 columns or fewer there are no element views, so any recycled view is reused
            // as is. With 5 columns, the check looks for the value view with id 1004.
            final boolean tooFewColumns = convertView != null
                    && columnsCount > QTDataSource.ENTITY_WARNING_COLUMN_INDEX
                    && convertView.findViewById(getCtrlIdxValue(columnsCount - 1)) == null;
            final View item = convertView == null || tooFewColumns ? inflateItem(parent) : convertView;
            connectItem(item, row);
            return item;
        }

        /**
         * The name view is found by the id 1 set in inflateItem. For each column i from 2, section
         * item i - 2 supplies the caption, target text and control type.
         */
        private void connectItem(final View item, final QTDataSource.QTRow row) {
            TextView name = (TextView) item.findViewById(QTDataSource.ENTITY_NAME_COLUMN_INDEX);

            name.setText(row.get(QTDataSource.ENTITY_NAME_COLUMN_INDEX));
            
            final int columnsCount = mDataSource.getColumnsCount();
            for (int i = QTDataSource.ENTITY_WARNING_COLUMN_INDEX; i < columnsCount; i++) {
                final TextView caption = (TextView) item.findViewById(getCtrlIdxCaption(i));
                final TextView target = (TextView) item.findViewById(getCtrlIdxTarget(i));
                final TextView value = (TextView) item.findViewById(getCtrlIdxValue(i));
                final SectionItem sectionItem = mDataSource.getItemSection(i - QTDataSource.ENTITY_WARNING_COLUMN_INDEX);
                        
                caption.setText(sectionItem.getCaption());
                target.setText(sectionItem.getDefaultValueStr());
                // the target is shown only for control type 4
                target.setVisibility((sectionItem.getControlType() == 4) ? View.VISIBLE : View.GONE);
                setValueToTextView(row.get(i), value, sectionItem.getControlType());
            }
        }

        /**
         * Inflates the row layout without a parent, then adds one element view per column from 2.
         * For example, 5 columns give 3 elements.
         */
        private View inflateItem(ViewGroup parent) {
            View inflatedView = LayoutInflater.from(getContext()).inflate(getItemLayout(), null,
                    false);
            LinearLayout linearLayout = (LinearLayout) inflatedView.findViewById(R.id.q_table_list_view_item);

            TextView name = (TextView) inflatedView.findViewById(R.id.name);
            // The layout's own ids are replaced with index-based ones, so after this only the new
            // ids find these views.
            name.setId(QTDataSource.ENTITY_NAME_COLUMN_INDEX);

            final int columnsCount = mDataSource.getColumnsCount();
            for (int i = QTDataSource.ENTITY_WARNING_COLUMN_INDEX; i < columnsCount; i++) {
                View child = LayoutInflater.from(getContext()).inflate(getElementLayout(), null,
                        false);

                TextView caption = (TextView) child.findViewById(R.id.caption);
                caption.setId(getCtrlIdxCaption(i));

                TextView target = (TextView) child.findViewById(R.id.target);
                target.setId(getCtrlIdxTarget(i));

                TextView value = (TextView) child.findViewById(R.id.value);
                value.setId(getCtrlIdxValue(i));

                linearLayout.addView(child, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }

            return inflatedView;
        }

        @SuppressWarnings("unused")
        private boolean isRowValid(String rowId) {
            String spigot = mSection.reInitItemsRowId(rowId);
            boolean isValidResult = mSection.isValid();
            mSection.reInitItemsRowId(spigot);
            return isValidResult;
        }

        /**
         * The raw text is trimmed with Value.cutoffDbPrefix before display. For the check mark,
         * any text containing "true" anywhere counts as checked; every other control type shows
         * the text itself.
         */
        private void setValueToTextView(CharSequence charSequenceValue, TextView textView, int controlType) {
            String value = Value.cutoffDbPrefix(charSequenceValue.toString());
            
            switch (controlType) {
            // control type 3 is shown as a check mark
            case 3:
                if (value != null && value.contains("true")) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable._btn_check_on_normal, 0);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable._btn_check_off_normal, 0); 
                }
                break;

                default:
                    textView.setText(value);
                    break;
            }
        }
    }
}
