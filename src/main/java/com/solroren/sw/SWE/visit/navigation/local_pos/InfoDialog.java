/*
 * Dialog that shows the stored details of one local POS item. onCreate loads a LocalPosDetails
 * record by id from DbLocalPos, and onCreateView copies its fields into the text views of the
 * dialog layout. The instance is retained, so the loaded model and the id survive configuration
 * changes without a new database read.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos.LocalPosDetails;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;

public class InfoDialog extends DialogFragment {
    private LocalPosDetails mModel;
    private String mLocalPosId;

    /**
     * The id is kept only in a field, not in fragment arguments; it survives configuration changes
     * only because the instance is retained.
     */
    static InfoDialog getInstance(String localPosId) {
        InfoDialog dialog = new InfoDialog();
        dialog.mLocalPosId = localPosId;
        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For a retained fragment, onCreate runs once, so the database lookup below is not
        // repeated on rotation.
        setRetainInstance(true);
        // setStyle must come before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NO_TITLE,R.style._AlertDialogThemeRounded);
        mModel = DbLocalPos.getLocalPosInfo(mLocalPosId);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent because the dialog's window becomes its
        // container.
        View view = inflater.inflate(R.layout.dialog_local_pos_info, null, false);

        TextView code = (TextView) view.findViewById(R.id.dialog_local_pos_info_code);
        TextView name = (TextView) view.findViewById(R.id.dialog_local_pos_info_name);
        TextView typeName = (TextView) view.findViewById(R.id.dialog_local_pos_info_type_name);
        TextView brandName = (TextView) view.findViewById(R.id.dialog_local_pos_info_brand_name);
        TextView serialNo = (TextView) view.findViewById(R.id.dialog_local_pos_info_serial_no);
        TextView inventNo = (TextView) view.findViewById(R.id.dialog_local_pos_info_invent_no);
        TextView installationDate = (TextView) view.findViewById(R.id.dialog_local_pos_info_installationdate);
        TextView threeSideContractNumber = (TextView) view.findViewById(R.id.dialog_local_pos_info_threesidecontractnumber);
        TextView threeSideContractStartDate = (TextView) view.findViewById(R.id.dialog_local_pos_info_threesidecontractstartdate);
        TextView threeSideContractEndDate = (TextView) view.findViewById(R.id.dialog_local_pos_info_threesidecontractenddate);
        final TextView comments1 = (TextView) view.findViewById(R.id.dialog_local_pos_info_comments1);
        final TextView comments2 = (TextView) view.findViewById(R.id.dialog_local_pos_info_comments2);
        final TextView comments3 = (TextView) view.findViewById(R.id.dialog_local_pos_info_comments3);
        final TextView comments4 = (TextView) view.findViewById(R.id.dialog_local_pos_info_comments4);
        final TextView comments5 = (TextView) view.findViewById(R.id.dialog_local_pos_info_comments5);
        final TextView comments6 = (TextView) view.findViewById(R.id.dialog_local_pos_info_comments6);
        final TextView comments7 = (TextView) view.findViewById(R.id.dialog_local_pos_info_comments7);
        final TextView comments8 = (TextView) view.findViewById(R.id.dialog_local_pos_info_comments8);
        final TextView comments9 = (TextView) view.findViewById(R.id.dialog_local_pos_info_comments9);

        // This relies on onCreate having loaded mModel; each field, including the nine comment
        // lines, is copied as it is stored.
        code.setText(mModel.localPosCode);
        name.setText(mModel.localPosName);
        typeName.setText(mModel.posTypeName);
        brandName.setText(mModel.posTypeBrand);
        serialNo.setText(mModel.serialNo);
        inventNo.setText(mModel.inventNo);
        installationDate.setText(mModel.installationDate);
        threeSideContractNumber.setText(mModel.threeSideContractNumber);
        threeSideContractStartDate.setText(mModel.threeSideContractStartDate);
        threeSideContractEndDate.setText(mModel.threeSideContractEndDate);
        comments1.setText(mModel.comments1);
        comments2.setText(mModel.comments2);
        comments3.setText(mModel.comments3);
        comments4.setText(mModel.comments4);
        comments5.setText(mModel.comments5);
        comments6.setText(mModel.comments6);
        comments7.setText(mModel.comments7);
        comments8.setText(mModel.comments8);
        comments9.setText(mModel.comments9);

        return view;
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, destroying the view on rotation would otherwise send the
        // dismiss message, and the dialog would not come back. Clearing it keeps the dialog alive
        // across recreation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Requested here, before DialogFragment sets the content view. This works together with
        // STYLE_NO_TITLE so that no title bar is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void show(FragmentManager manager) {
        // Uses a fixed tag, so the shown dialog can be found through the manager under
        // "InfoDialog".
        show(manager, "InfoDialog");
    }

}
