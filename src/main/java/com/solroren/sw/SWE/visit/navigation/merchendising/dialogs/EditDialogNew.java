/*
 * Shows an alert dialog with a caption and one text field pre-filled with a value, and returns the
 * edited text through getValue. EditTextParams carries the optional field settings: single line,
 * maximum length, input type and a regex filter, taken either from styled attributes or given
 * directly. The params are applied to the field each time the dialog is built. The accept listener
 * must be set before show, because the builder reads it then.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

public class EditDialogNew  {

    public final static class EditTextParams {
        private boolean mSingleLine        = false;
        /**
         * -1, or any value of 0 or less, means no length limit; the length filter is added only
         * for values above 0.
         */
        private int     mMaxLength         = -1;
        /**
         * Default input type: plain text, multi-line, with suggestions turned off.
         */
        private int     mInputType         = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        private PartialRegexInputFilter mRegexpFilter  = null;

        public EditTextParams(TypedArray attrArray) {
            // A null array keeps all defaults, and an attribute missing from the array falls back
            // to the same defaults. The regex filter can only be set through the other
            // constructor.
            if (attrArray != null) {
                mSingleLine = attrArray.getBoolean(R.styleable.widgets_name_value_view_style_Edit_EditSingleLine, false);
                mMaxLength = attrArray.getInt(R.styleable.widgets_name_value_view_style_Edit_EditMaxLength, -1);
                mInputType = attrArray.getInt(R.styleable.widgets_name_value_view_style_Edit_EditVInputType, mInputType);
            }
        }

        public EditTextParams(boolean singleLine, int maxLength, int inputType, PartialRegexInputFilter regexpFilter) {
            this.mSingleLine = singleLine;
            this.mMaxLength = maxLength;
            this.mInputType = inputType;
            this.mRegexpFilter = regexpFilter;
        }
    }

    private Context mContext;
    private AlertDialog mDialog;
    protected   EditText        mEdit;
    protected   Button          mAcceptBtn;
    private DialogInterface.OnClickListener mOnAcceptListenet;

    private CharSequence mValue;

    private EditTextParams mEditParams;

    public EditDialogNew(Context context) {
        mContext = context;
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public AlertDialog show(final CharSequence caption, final CharSequence value, final EditTextParams editParams, DialogInterface.OnDismissListener listener){
        // A dialog that is already showing is shown again untouched, so the caption, value and
        // params of the new call do not apply.
        if (mDialog == null || !mDialog.isShowing()) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_widget_edit_new, null);

            mValue = value;

            // A null editParams keeps the params from setEditParams or from an earlier show rather
            // than clearing them.
            if (editParams != null) {
                mEditParams = editParams;
            }

            initViews(rootView, caption);

            mDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.label_merchandising_general)
                    .setView(rootView)
                    .setPositiveButton(android.R.string.ok, mOnAcceptListenet)
                    .create();

            mDialog.setOnDismissListener(listener);
        }
        mDialog.show();

        return mDialog;
    }

    public void setEditParams(final EditTextParams editParams) {
        mEditParams = editParams;
    }

    public CharSequence getValue() {
        // Reads the field's current text and caches it; show must have run first, since mEdit is
        // set there.
        mValue = mEdit.getText().toString();
        return mValue;
    }

    public void setOnAcceptListener(DialogInterface.OnClickListener l) {
        mOnAcceptListenet = l;
    }

    private void initViews(View rootView, CharSequence caption) {
        TextView tv_caption = rootView.findViewById(R.id.id_dialog_widget_edit_label);
        tv_caption.setText(caption);

        mEdit = rootView.findViewById(R.id.dw_edit_accept_edtxt);
        mEdit.setText(mValue);
        // The field starts multi-line. When single-line is asked for, it comes from the watcher
        // below, which strips line breaks, not from this setting.
        mEdit.setSingleLine(false);

        if (mEditParams != null) {

            // Only one filter applies: a regex filter wins over a max length, so params with both
            // get no length limit. With neither, the empty array replaces any filters set in the
            // layout.
            InputFilter[] fArray = new InputFilter[0];
            if (mEditParams.mRegexpFilter != null) {
                fArray = new InputFilter[] { mEditParams.mRegexpFilter };
            }
            else if (mEditParams.mMaxLength > 0) {
                fArray = new InputFilter[] {new InputFilter.LengthFilter(mEditParams.mMaxLength)};
            }
            mEdit.setFilters(fArray);

            if (mEditParams.mSingleLine) {
                mEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Walks from the end to the start, removing each newline. For example,
                        // "a\nb" (length 3) keeps "b" at count 3, drops the newline at count 2 to
                        // give "ab", and keeps "a" at count 1. The count <= length check guards
                        // the index as the text shrinks.
                        int count = s.length();
                        while (count > 0) {
                            if (count <= s.length() && s.subSequence(count - 1, count).toString().equals("\n"))
                                s.replace(count - 1, count, "");
                            count--;
                        }
                    }
                });
            }

            // The input type from the params is applied last, after the filters and the watcher,
            // and replaces the type set in the layout.
            mEdit.setInputType(mEditParams.mInputType);
        }
    }


}
