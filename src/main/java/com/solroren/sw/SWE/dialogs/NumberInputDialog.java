package com.solroren.sw.SWE.dialogs;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;

/**
 * Number entry of the older screens: a numeric field and an OK button whose click goes to the
 * caller's listener, which reads the text and dismisses the dialog itself.
 */
public class NumberInputDialog extends BaseDialog {
    private final EditText mEdit;
    private final Button mAcceptBtn;

    public NumberInputDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mEdit = new EditText(context);
        mEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mEdit.setSelectAllOnFocus(true);
        mAcceptBtn = new Button(context);
        mAcceptBtn.setText(R.string.label_ok);
        root.addView(mEdit);
        root.addView(mAcceptBtn);
        setContentView(root);
    }

    public void set(int value) {
        mEdit.setText(String.valueOf(value));
    }

    public String get() {
        return mEdit.getText().toString();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mAcceptBtn.setOnClickListener(listener);
    }
}
