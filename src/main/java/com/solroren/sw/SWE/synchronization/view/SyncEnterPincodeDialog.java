/*
 * Shows a non-cancelable dialog that asks for a pincode and keeps the entered text for the caller
 * to read after it closes.
 */
package com.solroren.sw.SWE.synchronization.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.BaseDialog;

public class SyncEnterPincodeDialog extends BaseDialog implements View.OnClickListener {

    private String mPincode;

    /*
     * Create pincode dialog
     */
    public SyncEnterPincodeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_sync_pincode);
        setCancelable(false);

        findViewById(R.id.dialog_sync_pincode_btn_ok).setOnClickListener(this);
        findViewById(R.id.dialog_sync_pincode_btn_cancel).setOnClickListener(this);
    }

    /**
     * Returns null unless OK was pressed, because Cancel never assigns mPincode.
     */
    public String getPincode() {
    	return mPincode;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dialog_sync_pincode_btn_ok:
        	// The OK case has no break, so it falls through to the Cancel case's break after it
        	// reads the text.
        	mPincode = ((EditText)findViewById(R.id.label_dialog_pincode_edit)).getText().toString(); 
        case R.id.dialog_sync_pincode_btn_cancel:
            break;
        }
        dismiss();
    }

}
