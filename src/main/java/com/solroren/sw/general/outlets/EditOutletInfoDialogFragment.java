/*
 * Shows an editable dialog of an outlet's nine contact values, loaded through
 * DbOutletInfo.getContactInfo and saved through DbOutletInfo.setContactInfo when the positive
 * button is pressed. The map that DbRequisitesForEdit returns for group order 2 decides which
 * inputs accept typing: an input is enabled only when its key maps to TRUE. isEnabled checks the
 * same map so callers can decide whether to offer the dialog at all. Callers create the dialog
 * through newInstance, which stores the outlet id in the arguments. They learn that a save
 * happened by listening for RESULT_KEY on the parent fragment manager.
 */
package com.solroren.sw.general.outlets;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.outlets.OutletInfoModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.DbRequisitesForEdit;
import com.solroren.sw.general.outlets.db.DbOutletInfo;

import java.util.HashMap;

public class EditOutletInfoDialogFragment extends DialogFragment {

    public static final String TAG = "EditOutletInfoDialogFragment";
    /**
     * Resolves to "EditOutletInfoDialogFragmentResult". The result bundle sent under this key is
     * always empty, so listeners learn only that a save happened.
     */
    public static final String RESULT_KEY = TAG + "Result";

    /**
     * isEnabled and onCreateDialog both pass this value, so both read the same editability map.
     */
    private static final Integer[] CONTACT_GROUP_ORDER = new Integer[]{2};

    /**
     * Returns true when at least one of the nine contact keys is present, whatever its value. A
     * key mapped to FALSE still counts here, even though onCreateDialog leaves that input
     * disabled.
     */
    public static boolean isEnabled() {
        final HashMap<String, Boolean> requisitesForEditGroup = DbRequisitesForEdit.getRequisitesForEditGroup(CONTACT_GROUP_ORDER);
        return requisitesForEditGroup.containsKey("DirectorName") ||
                requisitesForEditGroup.containsKey("DirectorPhone") ||
                requisitesForEditGroup.containsKey("Fax") ||
                requisitesForEditGroup.containsKey("Email") ||
                requisitesForEditGroup.containsKey("ManagerName") ||
                requisitesForEditGroup.containsKey("GoodsManagerName") ||
                requisitesForEditGroup.containsKey("PhoneGoodsManager") ||
                requisitesForEditGroup.containsKey("AccountantName") ||
                requisitesForEditGroup.containsKey("PhoneAccountant");
    }

    private static final String KEY_OUTLET_ID = "KEY_OUTLET_ID";

    public static EditOutletInfoDialogFragment newInstance(long outletId) {
        EditOutletInfoDialogFragment fragment = new EditOutletInfoDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(KEY_OUTLET_ID, outletId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Falls back to -1 when the argument is absent; newInstance always stores it.
        final long outletId = arguments.getLong(KEY_OUTLET_ID, -1);

        final OutletInfoModel.ContactModel contactModel = DbOutletInfo.getContactInfo(outletId);
        final HashMap<String, Boolean> requisitesForEditGroup = DbRequisitesForEdit.getRequisitesForEditGroup(CONTACT_GROUP_ORDER);

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_outlet_info_edit, null);
        final EditText etDirectorName = dialogView.findViewById(R.id.et_director_name);
        etDirectorName.setText(contactModel.director);
        // Boolean.TRUE.equals treats a missing key (null) and FALSE alike as not editable. The
        // same rule applies to every input below.
        etDirectorName.setEnabled(Boolean.TRUE.equals(
                requisitesForEditGroup.get("DirectorName")));

        final EditText etDirectorPhone = dialogView.findViewById(R.id.et_director_phone);
        etDirectorPhone.setText(contactModel.telephone);
        etDirectorPhone.setEnabled(Boolean.TRUE.equals(
                requisitesForEditGroup.get("DirectorPhone")));

        final EditText etFax = dialogView.findViewById(R.id.et_fax);
        etFax.setText(contactModel.fax);
        etFax.setEnabled(Boolean.TRUE.equals(
                requisitesForEditGroup.get("Fax")));

        final EditText etEmail = dialogView.findViewById(R.id.et_email);
        etEmail.setText(contactModel.email);
        etEmail.setEnabled(Boolean.TRUE.equals(
                requisitesForEditGroup.get("Email")));

        // This input is paired with purchManager, and the merchant-name input with markManager,
        // both when loading and when saving. Keep these pairs aligned if inputs are added or
        // renamed.
        final EditText etManagerName = dialogView.findViewById(R.id.et_manager_name);
        etManagerName.setText(contactModel.purchManager);
        etManagerName.setEnabled(Boolean.TRUE.equals(
                requisitesForEditGroup.get("ManagerName")));

        final EditText etMerchantName = dialogView.findViewById(R.id.et_merchant_name);
        etMerchantName.setText(contactModel.markManager);
        etMerchantName.setEnabled(Boolean.TRUE.equals(
                requisitesForEditGroup.get("GoodsManagerName")));

        final EditText etMerchantPhone = dialogView.findViewById(R.id.et_merchant_phone);
        etMerchantPhone.setText(contactModel.markManagerPhone);
        etMerchantPhone.setEnabled(Boolean.TRUE.equals(
                requisitesForEditGroup.get("PhoneGoodsManager")));

        final EditText etAccountant = dialogView.findViewById(R.id.et_accountant);
        etAccountant.setText(contactModel.accountant);
        etAccountant.setEnabled(Boolean.TRUE.equals(
                requisitesForEditGroup.get("AccountantName")));

        final EditText etAccountantPhone = dialogView.findViewById(R.id.et_accountant_phone);
        etAccountantPhone.setText(contactModel.accountantPhone);
        etAccountantPhone.setEnabled(Boolean.TRUE.equals(
                requisitesForEditGroup.get("PhoneAccountant")));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style._AlertDialogThemeRounded);
        // Cancel has no listener, so it only dismisses the dialog and nothing is saved.
        AlertDialog dialog = builder.setView(dialogView)
                .setTitle(R.string.outlet_info_contacts_edit)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.svm_attendee_filter_date_apply, ((dialogInterface, which) -> {
                    // A fresh model is filled from every input, including disabled ones, which
                    // still hold the loaded text, so untouched values are written back unchanged.
                    // A value loaded as null displays as empty and is saved as "-".
                    OutletInfoModel.ContactModel contactModelToSave = new OutletInfoModel.ContactModel();
                    contactModelToSave.director = replaceEmpty(etDirectorName.getText().toString());
                    contactModelToSave.telephone = replaceEmpty(etDirectorPhone.getText().toString());
                    contactModelToSave.fax = replaceEmpty(etFax.getText().toString());
                    contactModelToSave.email = replaceEmpty(etEmail.getText().toString());
                    contactModelToSave.markManager = replaceEmpty(etMerchantName.getText().toString());
                    contactModelToSave.purchManager = replaceEmpty(etManagerName.getText().toString());
                    contactModelToSave.markManagerPhone = replaceEmpty(etMerchantPhone.getText().toString());
                    contactModelToSave.accountant = replaceEmpty(etAccountant.getText().toString());
                    contactModelToSave.accountantPhone = replaceEmpty(etAccountantPhone.getText().toString());

                    DbOutletInfo.setContactInfo(outletId, contactModelToSave);

                    // Sent after the database write, so a listener that reloads contacts sees the
                    // new values.
                    getParentFragmentManager().setFragmentResult(RESULT_KEY, new Bundle());
                })).create();

        // The buttons exist only after the dialog is shown, so their colours are set in this
        // listener rather than right after create(). Both buttons get the same colour resource.
        dialog.setOnShowListener(dialogInterface -> {
            AlertDialog alertDialog = (AlertDialog) dialogInterface;

            final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.alert_dialog_negative_button));

            final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.alert_dialog_negative_button));
        });
        return dialog;
    }

    /**
     * Only ordinary spaces are removed for the emptiness test. "   " becomes "-", while " abc " is
     * returned exactly as typed, untrimmed, and a value made only of tabs is kept.
     */
    private String replaceEmpty(String str) {
        return (str.replace(" ","").isEmpty()) ? "-" : str;
    }
}
