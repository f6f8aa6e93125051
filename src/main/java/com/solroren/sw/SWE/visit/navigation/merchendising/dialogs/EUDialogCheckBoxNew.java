/*
 * Shows an alert dialog holding one three-state checkbox labelled with an item name, and converts
 * between the checkbox state and a stored text value. The accept listener is set first, then show
 * is called with the current value, and getValue reads the result back once the dialog has been
 * built.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.widget.ThreeStateCheckBox;

public class EUDialogCheckBoxNew {

    private Context mContext;

    private ThreeStateCheckBox mCheckbox;

    private AlertDialog mDialog;
    private DialogInterface.OnClickListener mOnAcceptListener;

    public EUDialogCheckBoxNew(Context context) {
        mContext = context;
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public AlertDialog show(String euName, String resultValue, DialogInterface.OnDismissListener listener) {
        // A dialog that is already showing is reused as is, so the name and value passed in a
        // second call are ignored; otherwise a new view and dialog are built.
        if (mDialog == null || !mDialog.isShowing()) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_checkbox_new, null);

            initCheckBox(rootView, euName, resultValue);

            // The builder reads mOnAcceptListener at this point, so setOnAcceptListener must be
            // called before show to take effect.
            mDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.label_merchandising_general)
                    .setView(rootView)
                    .setPositiveButton(android.R.string.ok, mOnAcceptListener)
                    .create();

            mDialog.setOnDismissListener(listener);
        }
        mDialog.show();

        return mDialog;
    }

    private void initCheckBox(View rootView, String euName, String resultValue) {
        mCheckbox = rootView.findViewById(R.id.id_dialog_checkbox_value);
        mCheckbox.setText(euName);

        // Null or empty gives state 0, "0" gives state 2 and "1" gives state 1; any other text
        // leaves the checkbox in the state the layout gives it.
        if ((resultValue == null) || (resultValue.equalsIgnoreCase(""))) {
            mCheckbox.setState(0);
        } else if (resultValue.equalsIgnoreCase("0")) {
            mCheckbox.setState(2);
        } else if (resultValue.equalsIgnoreCase("1")) {
            mCheckbox.setState(1);
        }
    }

    public String getValue() {
        // Inverse of initCheckBox: state 1 gives "1", state 2 gives "0" and anything else gives
        // "", so a shown "0" accepted unchanged comes back as "0". Requires show to have run,
        // since mCheckbox is set there.
        return  (mCheckbox.getState() == 1) ? "1" : ((mCheckbox.getState() == 2) ? "0" : "");
    }

    public void setOnAcceptListener(DialogInterface.OnClickListener l) {
        mOnAcceptListener = l;
    }
}
