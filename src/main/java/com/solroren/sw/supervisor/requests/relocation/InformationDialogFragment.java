package com.solroren.sw.supervisor.requests.relocation;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;

import java.util.ArrayList;

/**
 * Tells that some selected requests have no documents and asks whether to change their status
 * anyway. Either answer stages the approved and declined requests; Yes also stages those without
 * documents and reports how many of them were saved.
 */
public class InformationDialogFragment extends DialogFragment {

    private static final String ARG_TEXT = "ARG_TEXT";
    private static final String ARG_IDS = "ARG_IDS";
    private static final String ARG_IDS_NO_DOCS = "ARG_IDS_NO_DOCS";
    private static final String ARG_TYPE = "ARG_TYPE";
    private static final String ARG_STATUS = "ARG_STATUS";

    private OnSaveDocsStatusListener mListener;

    public static InformationDialogFragment newInstance(String text, ArrayList<ArrayList<String>> approvedAndDeclined,
                                                        ArrayList<String> idsNoDocs, DetailsActivity.RequestType type, int status) {
        InformationDialogFragment f = new InformationDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        args.putSerializable(ARG_IDS, approvedAndDeclined);
        args.putStringArrayList(ARG_IDS_NO_DOCS, idsNoDocs);
        args.putSerializable(ARG_TYPE, type);
        args.putInt(ARG_STATUS, status);
        f.setArguments(args);
        return f;
    }

    public void setOnSaveDocsListener(OnSaveDocsStatusListener listener) {
        mListener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        ArrayList<ArrayList<String>> ids = (ArrayList<ArrayList<String>>) args.getSerializable(ARG_IDS);
        ArrayList<String> idsNoDocs = args.getStringArrayList(ARG_IDS_NO_DOCS);
        DetailsActivity.RequestType type = (DetailsActivity.RequestType) args.getSerializable(ARG_TYPE);
        int status = args.getInt(ARG_STATUS);
        if (mListener == null && getActivity() instanceof OnSaveDocsStatusListener) {
            mListener = (OnSaveDocsStatusListener) getActivity();
        }
        AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                .setMessage(args.getString(ARG_TEXT))
                .setPositiveButton(R.string.label_yes, (d, w) -> {
                    DbRequestRelocation.saveChanges(ids, type, status, null);
                    int saved = DbRequestRelocation.saveChangesNoDocs(idsNoDocs, type);
                    if (mListener != null) mListener.saveDocsChanges(saved);
                })
                .setNegativeButton(R.string.label_no, (d, w) -> {
                    DbRequestRelocation.saveChanges(ids, type, status, null);
                    if (mListener != null) mListener.cancelDocsChanges();
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    public interface OnSaveDocsStatusListener {
        void saveDocsChanges(int countSaved);

        void cancelDocsChanges();
    }
}
