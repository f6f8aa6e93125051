/*
 * Wraps one reusable EditDialog for naming document templates. Each showDialog overload sets
 * mOrderNo and mTemplateId, and the accept listener reads both to choose an action. An order with
 * no template id creates a template, an order with an id edits it, and no order with an id renames
 * it. An empty name shows an error and keeps the dialog open. A valid name is saved, then the
 * optional refresh callback runs, then the dialog is dismissed.
 */
package com.solroren.sw.SWE.visit.journal.dialog;

import android.content.Context;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.EditDialog;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.visit.journal.db.DbDocumentTemplates;

public class DocumentTempletesSevaDialog {
    public interface IRefreshListCallback{
        void refreshList();
    }

    /**
     * -1 marks the absence of an order; the accept listener treats it as the rename-only case.
     */
    private long mOrderNo = -1;
    private EditDialog mDialog = null;
    private Context mContext = null;
    private String mTemplateId = null;
    private IRefreshListCallback mRefreshListCallback;

    private View.OnClickListener mOnAcceptListene = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String nameTemplete = mDialog.getValue().toString();
            // On an empty name the dialog is not dismissed, so the user can retry while the mode
            // fields stay unchanged.
            if( nameTemplete==null || nameTemplete.length()<1 ) {
                final MessageDialog errorMessage = new MessageDialog(mContext,
                        0, mContext.getResources().getText(R.string.document_templates_error_empty_name).toString());
                errorMessage.show();
            }else{

                if(mOrderNo!=-1){
                    if(mTemplateId==null){
                        DbDocumentTemplates.createNewTemplate(mOrderNo, nameTemplete, false);
                    }
                    else{
                        //Edit templete name, when saving the documents
                        DbDocumentTemplates.editTemplate(mOrderNo, mTemplateId, nameTemplete);
                    }
                }else{
                    // Only the (templateId, templateName) overload sets mOrderNo to -1, so a null
                    // id passed there fails on accept, not when the dialog is shown.
                    if(mTemplateId==null){
                        throw new IllegalArgumentException("TemplateId can't be a null");
                    }
                    //No order given, so only the name is updated
                    DbDocumentTemplates.updateTemplate(mTemplateId, nameTemplete);
                }

                // The list is refreshed after the template is written, so it reflects the new
                // name.
                if(mRefreshListCallback!=null)
                    mRefreshListCallback.refreshList();
                mDialog.dismiss();
            }
        }
    };

    public DocumentTempletesSevaDialog(Context context, IRefreshListCallback refreshListCallback) {

        mContext = context;
        mRefreshListCallback= refreshListCallback;
        // The same dialog instance serves every showDialog call, which is why each overload resets
        // both mode fields before showing it.
        mDialog = new EditDialog(mContext);
        mDialog.setOnAcceptListener(mOnAcceptListene);
    }

    public void showDialog(long orderNo){
        mOrderNo = orderNo;
        mTemplateId = null;//Creating new template, i'can't have ID
        mDialog.show(mContext.getResources().getText(R.string.label_document_templates_save_template),
                null, null);
    }

    public void showDialog(long orderNo, String templateId, String templateName){
        //Edit templete name, when saving the documents
        mOrderNo = orderNo;
        mTemplateId = templateId;
        mDialog.show(mContext.getResources().getText(R.string.label_document_templates_edit_template),
                templateName, null);
    }

    public void showDialog(String templateId, String templateName){
        mOrderNo = -1;
        //No order given, so only the name is updated
        mTemplateId = templateId;
        mDialog.show(mContext.getResources().getText(R.string.label_document_templates_edit_template),
                templateName, null);
    }
}
