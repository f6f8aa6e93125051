/*
 * The fragment form of the row editor. It shows the section's item views for the row at the
 * section's current data source position, titled with that row's name. On any close, including
 * cancel, it writes the section's responses back and ends the row edit. The section is held only
 * in memory, so an instance re-created without it is dismissed in onCreate.
 */
package com.solroren.sw.supervisor.questionnaire;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public class QTableEditDialog extends DialogFragment {
    public static final String DIALOG_TAG = "Q_TABLE_EDIT_DIALOG_TAG";
    private final Section mSection;

    public QTableEditDialog(final Section section) {
        mSection = section;
    }

    /**
     * The system re-creates a shown dialog through this when it restores a killed process. The
     * section is not kept, so onCreate closes such a dialog.
     */
    public QTableEditDialog() {
        mSection = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mSection == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The window title feature has to be requested before the dialog's content is set, so it
        // is done here, before the view is returned.
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        // Retaining the instance keeps mSection across configuration changes, since the section is
        // never put in the saved bundle.
        setRetainInstance(true);

        View view = inflater.inflate(
                R.layout.svm_questionnaire_table_dialog, container, false);
        
        // Binds the section items to the row at the current position before the title and item
        // views are built from that row.
        mSection.reInitItemsRowId();        
        ((TextView)view.findViewById(R.id.svm_questionnaire_table_dialog_title))
            .setText(mSection.getDataSource()
                    .getItem(mSection.getDataSourcePosition())
                    .get(QTDataSource.ENTITY_NAME_COLUMN_INDEX));
        
        ((ScrollView) view
                .findViewById(R.id.questionnaire_table_dialog_view_container))
                .addView(
                        SectionViewCreator.createSimpleRegularSection(
                                getActivity(), mSection),
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
        
        return view;        
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel is routed through onDismiss, so responses are saved the same way whichever way
        // the dialog closes.
        onDismiss(dialog); 
    }    
        
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Responses are written before the row edit is ended and before the fragment's own dismiss
        // handling runs.
        mSection.rewriteResponses();
        mSection.doneRowEdit();
        super.onDismiss(dialog);
    }    
    
}
