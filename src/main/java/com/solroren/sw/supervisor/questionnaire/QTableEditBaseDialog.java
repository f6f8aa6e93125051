/*
 * A plain dialog that edits one row of a section's table at a time. It shows the row's name and
 * the section's item views, with previous and next buttons to step through the rows. Each step
 * first requires the section to be valid and writes its responses back. It then moves the
 * section's data source position and re-binds the section's items to the new row. The section's
 * position is the shared state: the caller sets it before constructing the dialog, and the dialog
 * keeps it between 0 and count - 1.
 */
package com.solroren.sw.supervisor.questionnaire;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.BaseDialog;

public class QTableEditBaseDialog extends BaseDialog implements
        View.OnClickListener {

    private Context mContext;
    private final View mPrevButton;
    private final View mNextButton;
    private final ScrollView mViewContainer;
    private final TextView mSectionName;
    private final Section mSection;

    public QTableEditBaseDialog(Context context, final Section section) {
        super(context);
        mContext = context;
        // The content view must be set before the findViewById calls below, or they would find
        // nothing.
        setContentView(R.layout.questionnaire_table_dialog);

        mPrevButton = findViewById(R.id.questionnaire_table_dialog_btn_prev);
        mPrevButton.setOnClickListener(this);

        mNextButton = findViewById(R.id.questionnaire_table_dialog_btn_next);
        mNextButton.setOnClickListener(this);

        mViewContainer = (ScrollView) findViewById(R.id.questionnaire_table_dialog_view_container);
        mSectionName = (TextView) findViewById(R.id.questionnaire_table_dialog_section_name);
        mSection = section;

        // The section views are built once here; later rows are shown by re-binding the items' row
        // ids, not by rebuilding views.
        mViewContainer.addView(
                SectionViewCreator.createSimpleRegularSection(context, section),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        // Shows the row at whatever position the caller set on the section before constructing the
        // dialog.
        showSectionItems();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.questionnaire_table_dialog_btn_prev:
            showSectionItems(-1);
            break;

        case R.id.questionnaire_table_dialog_btn_next:
            showSectionItems(+1);
            break;
        }
    }

    /**
     * An invalid section blocks the move, and its responses are not rewritten. A valid section
     * always has its responses written, even when the move is then refused for running past either
     * end. For example, at position 0 of 3 with direction -1, dsPosition becomes -1 and nothing
     * else changes.
     */
    private void showSectionItems(int direction) {
        if (mSection.isValid()) {
            mSection.rewriteResponses();

            int dsPosition = mSection.getDataSourcePosition();
            int dsSize = mSection.getDataSource().getCount();
            dsPosition += direction;

            if (dsPosition >= 0 && dsPosition < dsSize) {
                mSection.setDataSourcePosition(dsPosition);
                showSectionItems();
            }
        }
    }

    /**
     * Re-binds the section items to the row at the current position, then shows that row's name
     * column and updates the buttons for the position.
     */
    private void showSectionItems() {
        int currentDSPosition = mSection.getDataSourcePosition();
        mSection.reInitItemsRowId();
        mSectionName.setText(mSection.getDataSource()
                .getItem(currentDSPosition)
                .get(QTDataSource.ENTITY_NAME_COLUMN_INDEX));
        enableButtons(currentDSPosition);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * With a count of 3, position 0 disables only previous and position 2 disables only next; with
     * a count of 1 both are disabled.
     */
    private void enableButtons(int position) {
        if (position <= 0) {
            mPrevButton.setEnabled(false);
        } else {
            mPrevButton.setEnabled(true);
        }

        if (position >= mSection.getDataSource().getCount() - 1) {
            mNextButton.setEnabled(false);
        } else {
            mNextButton.setEnabled(true);
        }
    }
}
