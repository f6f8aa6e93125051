/*
 * Asks the user for a template name and, on OK, creates, edits or renames a document template
 * through DbDocumentTemplates. getDialog packs the order number, template id, name, draft flag and
 * title into the arguments. onCreate reads them back, and onCreateDialog builds the input view
 * around them. The OK listener picks the database call from the order number and the template id.
 * An empty name shows a warning instead of saving. A successful save refreshes the caller's list,
 * logs an event and dismisses. The typed name is written back into the arguments so it survives
 * recreation.
 */
package com.solroren.sw.SWE.visit.journal.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.journal.db.DbDocumentTemplates;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.firebase.FirebaseHelper;

/**
 * Saving template dialog. used to name/rename templates
 */
public class DocumentTemplatesSaveDialog extends DialogFragment
{

    private EditText mTemplateNameEdit;
    /**
     * -1 marks "no order", which limits the OK action to renaming an existing template.
     */
    private long mOrderNo = -1;
    private String mTemplateId;
    private String mTemplateName;
    private int mTitleRes;
    private boolean mIsDraftOrder;
    public static final String BUNDLE_ORDER_NO_KEY = "BUNDLE_ORDER_NO_KEY";
    public static final String BUNDLE_TEMPLATE_ID_KEY = "BUNDLE_TEMPLATE_ID_KEY";
    public static final String BUNDLE_TEMP_NAME_KEY = "BUNDLE_TEMP_NAME_KEY";
    public static final String BUNDLE_TITLE_RES_KEY = "BUNDLE_TITLE_RES_KEY";
    public static final String BUNDLE_IS_DRAFT_ORDER = "BUNDLE_IS_DRAFT_ORDER";
    /**
     * Set only through the setter and not kept in the arguments, so a recreated fragment has no
     * callback unless the setter is called again.
     */
    private IRefreshListCallback mRefreshListCallback;
    public static final String TAG = DocumentTemplatesSaveDialog.class.getSimpleName();

    /**
     * callback to refresh list after saving a new/editing saved template
     */
    public void setOnRefreshListener(IRefreshListCallback refreshListCallback){
        this.mRefreshListCallback = refreshListCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Relies on the arguments built by getDialog; with no arguments, getArguments returns null
        // and this line fails.
        mOrderNo = args.getLong(BUNDLE_ORDER_NO_KEY);
        mTemplateId = args.getString(BUNDLE_TEMPLATE_ID_KEY);
        mTitleRes = args.getInt(BUNDLE_TITLE_RES_KEY);
        mTemplateName = args.getString(BUNDLE_TEMP_NAME_KEY);
        mIsDraftOrder = args.getBoolean(BUNDLE_IS_DRAFT_ORDER);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View inflatedView = LayoutInflater.from(getActivity()).inflate(R.layout.text_input, null);
        TextInputLayout textInputLayout = inflatedView.findViewById(R.id.text_input_layout);
        mTemplateNameEdit = textInputLayout.getEditText();
        // Limits a template name to 50 characters.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(50);
        mTemplateNameEdit.setFilters(FilterArray);
        // After recreation this holds the text the user had typed, because onSaveInstanceState
        // overwrites BUNDLE_TEMP_NAME_KEY.
        mTemplateNameEdit.setText(mTemplateName);
        textInputLayout.setHint(getActivity().getString(R.string.bld_name));

        return new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(mTitleRes)
                .setPositiveButton(R.string.label_ok, mOnAcceptListener)
                .setNegativeButton(android.R.string.no, null)
                .setView(inflatedView)
                .create();
    }


    /**
     * Choosing the save action: orderNo 5 with id "" calls createNewTemplate. orderNo 5 with id
     * "abc" calls editTemplate. orderNo -1 with id "abc" calls updateTemplate. orderNo -1 with id
     * "" throws.
     */
    private final DialogInterface.OnClickListener mOnAcceptListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String templateName = mTemplateNameEdit.getText().toString();
            if (!TextUtils.isEmpty(templateName)) {
                if (mOrderNo != -1) {
                    // getDialog stores "" for a null id, so isEmpty treats a missing id and an
                    // empty one alike.
                    if (TextUtils.isEmpty(mTemplateId)) {
                        DbDocumentTemplates.createNewTemplate(mOrderNo, templateName, mIsDraftOrder);
                    }
                    else {
                        DbDocumentTemplates.editTemplate(mOrderNo, mTemplateId, templateName, mIsDraftOrder);
                    }
                }
                else {
                    if (!TextUtils.isEmpty(mTemplateId)) {
                        DbDocumentTemplates.updateTemplate(mTemplateId, templateName);
                    }
                    else {
                        throw new IllegalArgumentException("TemplateId can't be a null");
                    }
                }
            }
            else {
                // The warning text depends on the draft flag. The early return skips the refresh,
                // the logging and the explicit dismiss.
                int message;
                if (mIsDraftOrder) {
                    message = R.string.label_order_dialog_draft_empty_name;
                } else {
                    message = R.string.document_templates_error_empty_name;
                }
                new AlertDialog.Builder(getActivity(),R.style._AlertDialogThemeRounded)
                        .setTitle(R.string.c_msg_attention)
                        .setMessage(message)
                        .create()
                        .show();
                return;
            }
            // Runs only after the database call, so the refreshed list already shows the new or
            // renamed template.
            if (mRefreshListCallback != null) {
                mRefreshListCallback.refreshList();
            }

            FirebaseHelper.logSimpleEvent(CoreApplication.getContext(), getClass().getSimpleName(), "order_template_save");
            dialog.dismiss();

        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The name is stored in the arguments rather than outState, because onCreate reads the
        // name back from the arguments.
        getArguments().putString(BUNDLE_TEMP_NAME_KEY, mTemplateNameEdit.getText().toString());
        super.onSaveInstanceState(outState);
    }

    public static DocumentTemplatesSaveDialog getDialog(long orderNo, String templateId, String templateName){
        return getDialog(orderNo, templateId, templateName,false);
    }

    /**
     * The draft flag decides the title first. Otherwise a null templateName means a new template
     * ("save" title), and any non-null name, even an empty one, means an edit. Null id and name
     * are stored as "".
     */
    public static DocumentTemplatesSaveDialog getDialog(long orderNo, String templateId, String templateName,boolean isDraftOrder){
        int titleRes;
        DocumentTemplatesSaveDialog dialogFragment = new DocumentTemplatesSaveDialog();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_ORDER_NO_KEY, orderNo);
        args.putString(BUNDLE_TEMPLATE_ID_KEY, templateId != null ? templateId : "");
        args.putString(BUNDLE_TEMP_NAME_KEY, templateName != null ? templateName : "");
        if (isDraftOrder) {
            titleRes = R.string.label_order_total_dialog_title;
        } else if (templateName == null) {
            titleRes = R.string.label_document_templates_save_template;
        }
        else {
            titleRes = R.string.label_document_templates_edit_template;
        }
        args.putBoolean(BUNDLE_IS_DRAFT_ORDER, isDraftOrder);
        args.putInt(BUNDLE_TITLE_RES_KEY, titleRes);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Implemented by the screen that lists templates; its refreshList is called once after each
     * successful save.
     */
    public interface IRefreshListCallback{
        void refreshList();
    }
}
