/*
 * Shows an alert dialog with a label and an edit field for a text value. Optional EditTextParams
 * control the field's input filter, line breaks and input type. show stores the value and params,
 * builds the views, then creates the dialog with its OK button bound to the accept listener set
 * before the call. getValue reads the field's current text, so it needs show to have run first.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

public class EditDialog {
    private Context mContext;
    private AlertDialog mDialog;
    protected Button mAcceptBtn;
    protected EditText mEdit;
    private CharSequence mValue;
    private EditTextParams mEditParams;

    private DialogInterface.OnClickListener mOnAcceptListenet;

    public EditDialog(Context context) {
        mContext = context;
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public AlertDialog show(CharSequence title, CharSequence value, EditTextParams editTextParams, DialogInterface.OnDismissListener listener) {
        // A dialog that is still showing is only shown again, so the new title, value and params
        // are not applied until the dialog has been dismissed.
        if (mDialog == null || !mDialog.isShowing()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_widget_edit_new, null);
            mValue = value;
            // A null argument keeps params that were given earlier through setEditParams or a
            // previous show.
            if (editTextParams != null) mEditParams = editTextParams;
            initViews(view, title);
            mDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.label_merchandising_general)
                    .setView(view)
                    .setPositiveButton(R.string.label_ok, mOnAcceptListenet)
                    .create();

            mDialog.setOnDismissListener(listener);
        }

        mDialog.show();
        return mDialog;
    }

    public void setEditParams(EditTextParams editTextParams) {
        mEditParams = editTextParams;
    }

    public CharSequence getValue() {
        mValue = mEdit.getText().toString();
        return mValue;
    }

    public void setOnAcceptListener(DialogInterface.OnClickListener listener) {
        mOnAcceptListenet = listener;
    }

    private void initViews(View view, CharSequence title) {
        TextView titleView = view.findViewById(R.id.id_dialog_widget_edit_label);
        titleView.setText(title);

        mEdit = view.findViewById(R.id.dw_edit_accept_edtxt);
        mEdit.setText(mValue);
        // The field starts out multi-line; single-line behaviour, when asked for, comes only from
        // the watcher below, which strips line breaks.
        mEdit.setSingleLine(false);
        if (mEditParams != null) {
            InputFilter filter[] = null;
            // Only one filter is set. The regex filter wins over a max length, so params with both
            // a regex and a max length of 10 get no length limit. When neither is given,
            // setFilters is not called and the layout's own filters stay in place.
            if (mEditParams.mRegexpFilter != null) {
                filter = new InputFilter[1];
                filter[0] = mEditParams.mRegexpFilter;

            } else if (mEditParams.mMaxLength > 0) {
                filter = new InputFilter[1];
                filter[0] = new InputFilter.LengthFilter(mEditParams.mMaxLength);
            }
            if (filter != null) mEdit.setFilters(filter);

            if (mEditParams.mSingleLine) {
                mEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // strip line breaks to keep the text on a single line
                        int length = s.length();
                        // Walks from the end so a removed character never shifts positions still
                        // to be checked. The replace calls this watcher again, which may remove
                        // other breaks and shorten the text, so the index is kept within it.
                        for (int i = length; i > 0; i = Math.min(i - 1, s.length())) {
                            CharSequence substring = s.subSequence(i - 1, i);
                            if (substring.toString().equals("\n")) {
                                s.replace(i - 1, i, "");
                            }
                        }

                    }
                });
            }
            // The input type is applied last, after the filters and the watcher are set up. The
            // default type includes the multi-line flag unless the params override it.
            mEdit.setInputType(mEditParams.mInputType);
        }
    }

    /**
     * Defaults: line breaks allowed, no length limit (any max length of 0 or less adds no filter),
     * multi-line text without suggestions, and no regex filter.
     */
    public static final class EditTextParams {
        private boolean mSingleLine = false;
        private int mMaxLength = -1;
        private int mInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        private PartialRegexInputFilter mRegexpFilter = null;

        /**
         * constructor for EditText
         *
         * @param attr reads singleLine, maxLength and inputType attributes
         */
        public EditTextParams(TypedArray attr) {
            // A null array keeps every default; a missing attribute falls back to the same
            // default.
            if (attr != null) {
                mSingleLine = attr.getBoolean(19, false);
                mMaxLength = attr.getInt(13, -1);
                mInputType = attr.getInt(8, mInputType);
            }
        }

        /**
         * A null regex filter lets maxLength take effect, provided it is above 0.
         */
        public EditTextParams(boolean singleLine, int maxLength, int inputType, PartialRegexInputFilter regexIlet) {
            mSingleLine = singleLine;
            mMaxLength = maxLength;
            mInputType = inputType;
            mRegexpFilter = regexIlet;
        }
    }
}
