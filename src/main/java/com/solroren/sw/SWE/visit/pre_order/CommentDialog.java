/*
 * Shows a reusable dialog for editing the pre-order comment. It loads the comment from DbPreOrder
 * each time it is shown and writes it back on accept. show builds the dialog lazily on the first
 * call and registers this object as the click listener for the accept and cancel buttons. onClick
 * saves the text only for accept; cancel just dismisses.
 */
package com.solroren.sw.SWE.visit.pre_order;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.pre_order.db.DbPreOrder;

@Deprecated
public class CommentDialog implements View.OnClickListener 
{ 
    private Dialog mDialog;
    private EditText mComment;
    private Context mContext;
        
    public CommentDialog(Context context)
    {
    	mContext = context;
    }
    
    public void onClick(View v) 
    {
    	switch (v.getId()) 
    	{ 
    	case R.id.dialog_comment_accept:
    	   DbPreOrder.updatePreOrderComment(mComment.getText().toString()); 
           mDialog.dismiss();
    	   break; 
    	   
    	case R.id.dialog_comment_cancel:
    	   mDialog.dismiss();
    	   break; 
    	}
    } 
        
    public void show()
    {
    	// Built once; later calls reuse the same dialog and EditText.
    	if (mDialog == null)
    	{
            mDialog = new Dialog(mContext);
            View dialog_comment_view = LayoutInflater.from(mContext).inflate(R.layout.dialog_comment, null);
            dialog_comment_view.findViewById(R.id.dialog_comment_destination).setVisibility(View.GONE);
            dialog_comment_view.findViewById(R.id.dialog_comment_accept).setOnClickListener(this);
            dialog_comment_view.findViewById(R.id.dialog_comment_cancel).setOnClickListener(this);
            dialog_comment_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Must come before setContentView, since Android rejects window feature requests once
            // content is set.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(dialog_comment_view);    
            // Applied after the content is set so the dialog window spans the full screen width.
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            
            mComment = (EditText)mDialog.findViewById(R.id.dialog_comment_edittext);
    	}

        // Reloaded on every show, so text typed and then cancelled is discarded; selecting it all
        // lets new typing replace the old comment.
        mComment.setText(DbPreOrder.getPreOrderComment());
        mComment.selectAll();
    	mDialog.show();
    }
}
