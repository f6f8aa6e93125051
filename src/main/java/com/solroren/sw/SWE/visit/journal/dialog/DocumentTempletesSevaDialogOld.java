/*
 * Drives a text-entry dialog that saves an order as a new named template, renames a template while
 * passing its order, or renames a template with no order. Each showDialog overload sets mOrderNo
 * and mTemplateId before showing. The accept handler reads that pair to pick the
 * DbDocumentTemplates call, then refreshes the caller's list and closes the dialog.
 */
package com.solroren.sw.SWE.visit.journal.dialog;

import android.content.Context;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.EditDialog;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.visit.journal.db.DbDocumentTemplates;

@Deprecated
public class DocumentTempletesSevaDialogOld {

    private IRefreshListCallback mRefreshListCallback;
    /**
     * -1 means no order is attached; showDialog(String, String) resets it to this value.
     */
    private long mOrderNo = -1;
    private EditDialog mDialog = null;
    private Context mContext = null;
    /**
     * With an order set, null selects creating a new template and non-null selects editing that
     * template.
     */
    private String mTemplateId = null;

    public interface IRefreshListCallback {
        void refreshList();
    }


    public DocumentTempletesSevaDialogOld(Context context, IRefreshListCallback refreshListCallback) {
        mContext = context;
        mRefreshListCallback = refreshListCallback;
        // One EditDialog is reused for every show. mOnAcceptListene is already assigned at this
        // point because field initializers run before the constructor body.
        mDialog = new EditDialog(mContext);
        mDialog.setOnAcceptListener(mOnAcceptListene);
    }

    public void showDialog(long orderNo) {
        mOrderNo = orderNo;
        mTemplateId = null;
        mDialog.show(mContext.getResources().getText(R.string.label_document_templates_save_template), null, null);
    }

    public void showDialog(long orderNo, String templateId, String str_default_text) {
        mOrderNo = orderNo;
        mTemplateId = templateId;
        mDialog.show(mContext.getResources().getText(R.string.label_document_templates_edit_template), str_default_text, null);
    }

    /**
     * Show the edit template dialog for an existing template that is not tied to an order.
     * @param templateId id of the template to rename
     * @param str_default_text current template name
     */
    public void showDialog(String templateId, String str_default_text) {
        mOrderNo = -1;
        mTemplateId = templateId;
        mDialog.show(mContext.getResources().getText(R.string.label_document_templates_edit_template), str_default_text, null);
    }

    private View.OnClickListener mOnAcceptListene = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String str = mDialog.getValue().toString();
            // An empty name keeps the dialog open and shows an error instead of saving.
            if (str != null && str.length() >= 1) {
                if (mOrderNo != -1) {
                    if (mTemplateId == null) {
                        DbDocumentTemplates.createNewTemplate(mOrderNo, str, false);
                    } else {
                        DbDocumentTemplates.editTemplate(mOrderNo, mTemplateId, str);
                    }
                } else {
                    // Without an order a template id is required, so calling showDialog(String,
                    // String) with a null id reaches the throw on accept.
                    if (mTemplateId != null)
                        DbDocumentTemplates.updateTemplate(mTemplateId, str);
                    else
                        throw new IllegalArgumentException("TemplateId can't be a null");
                }

                // The refresh runs after the database call, so the list is reloaded once the save
                // is done.
                if (mRefreshListCallback != null)
                    mRefreshListCallback.refreshList();
                mDialog.dismiss();
            } else {
                MessageDialog err = new MessageDialog(mContext, 0,
                        mContext.getResources().getText(R.string.document_templates_error_empty_name).toString());
                err.show();
            }
        }
    };


}
