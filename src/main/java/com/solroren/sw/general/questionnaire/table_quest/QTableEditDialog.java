/*
 * Fragment dialog that shows one table-questionnaire row for editing. init must pass the section
 * before the fragment is created. The view takes its title from the name column of the current
 * data-source row and holds a section view built from that section. A cancel and a dismiss both
 * end in onDismiss, which writes the responses back and finishes the row edit.
 */
package com.solroren.sw.general.questionnaire.table_quest;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.general.questionnaire.components.Section;
import com.solroren.sw.general.questionnaire.components.SectionViewCreator;

public class QTableEditDialog extends DialogFragment {

    public static final String DIALOG_TAG = "Q_TABLE_EDIT_DIALOG_TAG";
    private Section mSection;

    public void init(Section section) {
        mSection = section;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system re-creates a shown dialog without init when it restores a killed process.
        // The section is not kept, so such a dialog closes.
        if (mSection == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this instance, and with it mSection, across configuration changes such as
        // rotation; a recreated fragment would have no section.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.svm_questionnaire_table_dialog, container, false);
        mSection.reInitItemsRowId();

        TextView tvTitle = (TextView) view.findViewById(R.id.svm_questionnaire_table_dialog_title);
        // Index 1 is QTDataSource.ENTITY_NAME_COLUMN_INDEX, the row's name.
        tvTitle.setText(mSection.getDataSource().getItem(mSection.getDataSourcePosition()).get(1));

        ScrollView viewContainer = (ScrollView) view.findViewById(R.id.questionnaire_table_dialog_view_container);
        viewContainer.addView(SectionViewCreator.createSimpleRegularSection(getActivity(), mSection),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside cancels, which goes through onCancel to the same save as a dismiss.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Makes a cancel write back responses and finish the row edit just as a dismiss does.
        this.onDismiss(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Responses are written back before the row edit is finished, and both happen before the
        // base class tears the dialog down.
        mSection.rewriteResponses();
        mSection.doneRowEdit();
        super.onDismiss(dialog);
    }
}
