/*
 * A property row shows a document comment, and tapping it opens a modal dialog for editing the
 * text within a length limit. When the customer has comment templates, the dialog also shows a
 * template spinner and a copy button that inserts the chosen template at the cursor. Accept stores
 * the edited text, updates the row and reports it to the listener; Cancel discards the edit. Both
 * buttons drop the dialog so the next tap rebuilds it. initData must run before the first tap,
 * because showDialog reads the stored comment and customer id.
 */
package com.solroren.sw.SWE.visit.document_pref.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocumentPref;
import com.solroren.sw.SWE.visit.visit_pref.db.DbVisitPref;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.SpinnerWidget;

public class CommentWidget extends LinearLayout implements View.OnClickListener {
    @SuppressWarnings("unused")
    public interface OnChangeListener {
        void onValueApply(CommentWidget view, String value);
    }

    private SpinnerWidget mDialogTemplateSpinner;
    private EditText mDialogCommentEdit;
    /**
     * Used when the layout supplies no maxLength attribute.
     */
    private static final int DEFAULT_COMMENT_MAX_LENGTH = 255;
    private BaseDialog mDialog;
    private String mComment;
    private int mCustId;
    private int mCommentMaxLength;
    private OnChangeListener mOnChangeListener;
    private final TextView mCommentView;

    public CommentWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.widget_property, this, true);
        setOnClickListener(this);

        TextView textView = findViewById(R.id.widget_property_label);
        textView.setText(R.string.label_document_comment);

        mCommentView = findViewById(R.id.widget_property_value);

        // The limit is read from the XML attributes, so attrs must be non-null and the widget is
        // meant to be created by layout inflation.
        mCommentMaxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.solroren.sw.SWE",
                                                       "maxLength",
                                                       DEFAULT_COMMENT_MAX_LENGTH);
    }

    /**
     * Stores the customer id used to load templates and the starting comment, and shows that
     * comment in the row.
     */
    public void initData(int custId, String comment, OnChangeListener onChangeListener) {
        mCustId = custId;
        mComment = comment;
        mCommentView.setText(mComment);
        mOnChangeListener = onChangeListener;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.dialog_comment_copy:
                copyTemplate();
                break;
            case R.id.dialog_comment_accept:
                mComment = mDialogCommentEdit.getText().toString();
                mCommentView.setText(mComment);
                mOnChangeListener.onValueApply(this, mComment);
                mDialog.dismiss();
                // The dialog is dropped so the next tap builds a fresh one seeded with the
                // accepted comment.
                mDialog = null;
                break;
            case R.id.dialog_comment_cancel:
                mDialog.dismiss();
                mDialog = null;
                break;
            default:
                showDialog();
                break;
        }
    }

    private void showDialog() {
        if (mDialog == null || !mDialog.isShowing()) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_comment, null);
            TextView dialogTitle = view.findViewById(R.id.dialog_comment_title);
            dialogTitle.setText(R.string.label_document_comment);
            mDialogCommentEdit = view.findViewById(R.id.dialog_comment_edittext);
            // Caps the edit at mCommentMaxLength characters; copyTemplate separately trims
            // inserted templates to the same limit.
            mDialogCommentEdit.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(mCommentMaxLength)
            });
            mDialogCommentEdit.setText(mComment);
            // Places the caret at the end of the existing comment.
            mDialogCommentEdit.setSelection(mComment.length());
            view.findViewById(R.id.dialog_comment_destination).setVisibility(GONE);
            view.findViewById(R.id.dialog_comment_accept).setOnClickListener(this);
            view.findViewById(R.id.dialog_comment_cancel).setOnClickListener(this);
            // The template spinner and copy button are made visible only when the cursor has rows;
            // otherwise they keep the visibility set in the layout.
            Cursor cursor = DbVisitPref.getCommentsTemplatesCursor(mCustId);
            if (cursor.getCount() > 0) {
                mDialogTemplateSpinner = view.findViewById(R.id.dialog_comment_spinner);
                mDialogTemplateSpinner.initSpinner(cursor, DbDocumentPref.StrModel.class);
                mDialogTemplateSpinner.setSelectedPosition(0);
                mDialogTemplateSpinner.setVisibility(VISIBLE);
                View copy = view.findViewById(R.id.dialog_comment_copy);
                copy.setOnClickListener(this);
                copy.setVisibility(VISIBLE);
            }

            mDialog = new BaseDialog(getContext());
            mDialog.setContentView(view);
            mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Back and outside taps do not close the dialog, so it ends only through Accept or
            // Cancel, which both clear mDialog.
            mDialog.setCancelable(false);
        }

        mDialog.show();
    }

    /**
     * Inserts the selected template's name at the current selection, replacing any selected text,
     * and stores the result in mComment.
     */
    private void copyTemplate() {
        DbDocumentPref.StrModel selectedTemplate = (DbDocumentPref.StrModel) mDialogTemplateSpinner
                .getAdapter()
                .getItem(mDialogTemplateSpinner.getSelectedPosition());

        String textToInsert = selectedTemplate.mName;
        int start = mDialogCommentEdit.getSelectionStart();
        int end = mDialogCommentEdit.getSelectionEnd();
        String commentStr = mDialogCommentEdit.getText().toString();
        int commentStringLength = commentStr.length();
        int textToInsertLength = textToInsert.length();
        // Trims the template so the combined length fits the limit; for example, with a limit of
        // 255, a comment of 250 characters and a template of 10, only the first 5 template
        // characters are kept.
        if ((textToInsertLength + commentStringLength) > mCommentMaxLength) {
            textToInsert = textToInsert.substring(0, (mCommentMaxLength - commentStringLength));
            textToInsertLength = textToInsert.length();
        }
        // A collapsed caret at position 0 or at the end of the trimmed text moves to the true end,
        // so the template is appended; for example, with "abc  " (length 5) and the caret at 3,
        // insertion happens at 5.
        if ((start == end && start == commentStr.trim().length())
                || (start == end && start == 0)) {
            start = commentStringLength;
            end = commentStringLength;
        }

        if (commentStr.length() > 0) {
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(commentStr);
            // Positions beyond the text are clamped to its end.
            if (start > commentStringLength || end > commentStringLength) {
                start = commentStringLength;
                end = commentStringLength;
            }
            // Using min and max lets a selection made backwards, where start is greater than end,
            // still replace the right range.
            mComment = strBuilder.replace(Math.min(start,end), Math.max(start,end), textToInsert,
                    0, textToInsertLength).toString();
        } else {
            mComment = textToInsert;
        }
        mDialogCommentEdit.setText(mComment);
        int newLength = mDialogCommentEdit.getText().length();
        // The selection is restored at the positions where the insertion began, clamped to the new
        // length, so the caret ends before the inserted text.
        mDialogCommentEdit.setSelection(Math.min(start, newLength), Math.min(end, newLength));

    }
}
