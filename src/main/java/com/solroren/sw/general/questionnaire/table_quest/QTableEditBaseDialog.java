/*
 * Dialog that edits one table-questionnaire row at a time through a section view, while previous
 * and next buttons walk the section's data source. A move happens only when the section validates,
 * and its responses are written back before the position changes. After each move showSectionItems
 * calls reInitItemsRowId, sets the row name as the title and updates both buttons. The section
 * view is built once, in the constructor.
 */
package com.solroren.sw.general.questionnaire.table_quest;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.general.questionnaire.components.Section;
import com.solroren.sw.general.questionnaire.components.SectionViewCreator;

public class QTableEditBaseDialog extends BaseDialog implements View.OnClickListener {

    private final View mPrevButton;
    private final View mNextButton;
    private final ScrollView mViewContainer;
    private final TextView mSectionName;
    private final Section mSection;

    public QTableEditBaseDialog(Context context, Section section) {
        super(context);
        setContentView(R.layout.questionnaire_table_dialog);

        mPrevButton = findViewById(R.id.questionnaire_table_dialog_btn_prev);
        mPrevButton.setOnClickListener(this);

        mNextButton = findViewById(R.id.questionnaire_table_dialog_btn_next);
        mNextButton.setOnClickListener(this);

        mViewContainer = (ScrollView) findViewById(R.id.questionnaire_table_dialog_view_container);
        mSectionName = (TextView) findViewById(R.id.questionnaire_table_dialog_section_name);

        mSection = section;

        mViewContainer.addView(SectionViewCreator.createSimpleRegularSection(context, section),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Shows the current position as it is, without validating or moving.
        showSectionItems();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.questionnaire_table_dialog_btn_prev: {
                showSectionItems(-1);
                break;
            }
            case R.id.questionnaire_table_dialog_btn_next: {
                showSectionItems(1);
                break;
            }
        }
    }

    /**
     * stepInTS is -1 or 1 from the buttons. If validation fails, nothing is saved and nothing
     * moves. At the edges the responses are still rewritten but the position stays, e.g. position
     * 0 with step -1 gives -1, which is rejected.
     */
    private void showSectionItems(int stepInTS) {
        if (mSection.isValid()) {
            mSection.rewriteResponses();

            int dsPosition = mSection.getDataSourcePosition();
            int dsSize = mSection.getDataSource().getCount();
            dsPosition += stepInTS;

            if (dsPosition >= 0 && dsPosition < dsSize) {
                mSection.setDataSourcePosition(dsPosition);
                showSectionItems();
            }
        }
    }

    private void showSectionItems() {
        int currentDSPosition = mSection.getDataSourcePosition();
        mSection.reInitItemsRowId();
        // getItem returns null on an empty data source, so this needs at least one row.
        mSectionName.setText(mSection.getDataSource().getItem(currentDSPosition).get(QTDataSource.ENTITY_NAME_COLUMN_INDEX));
        enableButtons(currentDSPosition);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * Prev is off at the first row and Next at the last; with a count of 1 the last index is 0, so
     * both are off.
     */
    private void enableButtons(int position) {
        if (position <= 0)
            mPrevButton.setEnabled(false);
        else
            mPrevButton.setEnabled(true);

        if (position >= mSection.getDataSource().getCount() - 1)
            mNextButton.setEnabled(false);
        else
            mNextButton.setEnabled(true);

    }
}
