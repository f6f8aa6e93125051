/*
 * Shows a dialog with a three-state checkbox for one entry and converts between the checkbox state
 * and a string value. show builds the dialog from its layout when none is showing and sets the
 * label and first state from the given value. getValue maps the state back to a string.
 * setOnAcceptListener must be called before show, because the listener is attached to the accept
 * button when the views are built.
 */
package com.solroren.sw.SWE.pure.merchandising.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.widget.ThreeStateCheckBox;

public class EUDialogCheckBox {

    /** FIELDS **/
    private Context mContext;
    private BaseDialog mDialog = null;
    private ThreeStateCheckBox mCheckbox;
    private View.OnClickListener mOnAcceptListenet;

	/** CONSTRUCTOR **/
    public EUDialogCheckBox(final Context context) {
        mContext = context;
    }

	/** PUBLIC METHODS **/
    public void dismiss() {
        // Needs show to have run at least once, because mDialog starts as null.
        mDialog.dismiss();
    }

    public void show(final String euName,final String resultValue) {
        // A dialog that is already showing is shown again unchanged, keeping its earlier name,
        // value and checkbox state.
        if (mDialog == null || (mDialog != null && !mDialog.isShowing())) {
            final View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_checkbox, null);

            initViews(rootView, euName,resultValue);

            mDialog = new BaseDialog(mContext);
            mDialog.setContentView(rootView);
            mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        mDialog.show();
    }

	/** PRIVATE METHODS **/
    private void initViews(final View rootView, final String euName,final String resultValue) {
        final Button btn_accept = (Button) rootView.findViewById(R.id.id_dialog_checkbox_accept_btn);
        btn_accept.setOnClickListener(mOnAcceptListenet);
        initCheckBox(rootView, euName,resultValue);
    }

    // states: 0 - undefined, 1 - checked ("1"), 2 - unchecked ("0")
    private void initCheckBox(final View rootView, final String euName,final String resultValue) {
        mCheckbox = (ThreeStateCheckBox) rootView.findViewById(R.id.id_dialog_checkbox_value);
        mCheckbox.setText(euName);
        // Any other non-empty value, such as "5", sets no state at all, while null or "" sets
        // state 0.
        if(resultValue != null && !resultValue.equalsIgnoreCase("")) {
            if(resultValue.equalsIgnoreCase("0"))
                mCheckbox.setState(2);
            else if(resultValue.equalsIgnoreCase("1"))
                mCheckbox.setState(1);
        } else
            mCheckbox.setState(0);
    }

    public String getValue() {
        // Reverses the mapping in initCheckBox, so state 0 or any unknown state yields "".
        if(mCheckbox.getState() == 1)
            return "1";
        else if(mCheckbox.getState() == 2)
            return "0";
        else
            return "";
    }

    public void setOnAcceptListener(final View.OnClickListener l) {
        mOnAcceptListenet = l;
    }
}
