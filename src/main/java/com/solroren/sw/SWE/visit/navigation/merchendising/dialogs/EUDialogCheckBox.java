/*
 * Shows an alert dialog with a three-state checkbox that edits a string value. The value maps both
 * ways: empty or null is state 0, "1" is state 1 and "0" is state 2. show builds the dialog only
 * when none is showing, and it binds the OK button to whatever accept listener is set at that
 * moment. getValue and dismiss need show to have run first, since the checkbox and dialog are
 * created there.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.widgets.ThreeStateCheckBox;

public class EUDialogCheckBox {
    private Context mContext;
    private AlertDialog mDialog;
    private ThreeStateCheckBox mCheckbox;

    private DialogInterface.OnClickListener mOnAcceptListener;

    public EUDialogCheckBox(Context context) {
        mContext = context;
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public AlertDialog show(String title, String value, DialogInterface.OnDismissListener listener) {

        // A dialog that is still showing is shown again as it is, so the title and value passed
        // here are ignored; a dismissed dialog gets a fresh view and a fresh checkbox.
        if (mDialog == null || !mDialog.isShowing()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_checkbox_new, null);
            initCheckBox(view, title, value);

            mDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.label_merchandising_general)
                    .setView(view)
                    .setPositiveButton(R.string.label_ok, mOnAcceptListener)
                    .create();
            mDialog.setOnDismissListener(listener);
        }

        mDialog.show();
        return mDialog;
    }

    private void initCheckBox(View view, String title, String value) {
        mCheckbox = view.findViewById(R.id.id_dialog_checkbox_value);

        mCheckbox.setText(title);
        // states: 0 - no value, 1 - "1", 2 - "0"
        if (value == null || value.equalsIgnoreCase("")) mCheckbox.setState(0);
        else if (value.equalsIgnoreCase("0")) mCheckbox.setState(2);
        else if (value.equalsIgnoreCase("1")) mCheckbox.setState(1);

        // Whenever the state changes to 0, it is pushed on to 1, so the user can never bring the
        // box back to "no value". That second change calls this listener again, but state 1 maps
        // to "1" and the loop stops there.
        mCheckbox.setOnStateChangedListener(checkBox -> {
            String newValue = "";
            if(mCheckbox.getState()==0)
                newValue = "";
            else if (mCheckbox.getState()==2)
                newValue = "0";
            else
                newValue = "1";

            if(TextUtils.isEmpty(newValue)) {
                mCheckbox.setState(1);
            }
        });
    }

    /**
     * The reverse of the mapping in initCheckBox: state 1 gives "1", state 2 gives "0", and any
     * other state gives "".
     */
    public String getValue() {
        String value = "";
        if(mCheckbox.getState()==1)
            value = "1";
        else if(mCheckbox.getState()==2)
            value = "0";

        return value;
    }

    public void setOnAcceptListener(DialogInterface.OnClickListener listener) {
        mOnAcceptListener = listener;
    }
}
