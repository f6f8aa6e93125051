/*
 * Shows a visit comment as a labelled row and lets the user edit it in a non-cancelable dialog,
 * choose where it is sent, and insert text from stored templates. initData must run before any
 * tap, because it sets the comment, card id, customer id and listener that both the dialog and the
 * comment lookup read. Tapping the row opens the dialog, and the radio group updates mDestination
 * as its selection changes. Accept copies the edited text into mComment and passes it, with
 * mDestination, to the OnChangeListener. The info button and initData query earlier visit and
 * order comments for the card and show them in a warning dialog.
 */
package com.solroren.sw.SWE.visit.visit_pref.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.db.units.DbCommentsVisit;
import com.solroren.sw.SWE.db.units.Visit.DbVisits;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocumentPref;
import com.solroren.sw.SWE.visit.visit_pref.db.DbVisitPref;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.SpinnerWidget;

public class CommentWidget extends LinearLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Applies when the layout gives no maxLength attribute; it caps both typed text and inserted
     * templates.
     */
    private static final int DEFAULT_COMMENT_MAX_LENGTH = 100;

    /**
     * These codes are stored in mDestination and passed to the listener; getCheckedID and
     * onCheckedChanged translate between them and the radio button ids, where -1 means no button
     * is checked.
     */
    public static final int UNDEFINED_DESTINATION = -1;
    //Send to Mobile
    public static final int MOBILE_DESTINATION = 0;
    //Send to Desktop
    public static final int DESKTOP_DESTINATION = 1;
    //Send to Central
    public static final int CENTRAL_DESTINATION = 2;


    private TextView mCommentView;
    /**
     * Current comment text; showDialog calls length() on it, so initData must supply a non-null
     * value before the row is tapped.
     */
    private String mComment;
    private int mDestination;
    private OnChangeListener mOnChangeListener;
    private View mInfoButton;
    /**
     * Card id used both for the comments query and for the old-visit check.
     */
    private long mOlCardId;
    private int mCustId;
    /**
     * Kept so an open dialog is re-shown rather than rebuilt, and so Accept and Cancel can dismiss
     * it; both reset it to null, so the next tap builds a fresh view.
     */
    private BaseDialog mDialog;
    private SpinnerWidget mDialogTemplateSpinner;
    private EditText mDialogCommentEdit;
    private RadioGroup mDestinationRadioGroup;
    private int mCommentMaxLength;

    /**
     * Called only from Accept, with the dialog's text and the destination chosen in it.
     */
    public interface OnChangeListener {
        void onValueApply(CommentWidget widget, String comment, int destination);
    }

    public CommentWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_comment_with_btn, this, true);

        View btnTxtComment = findViewById(R.id.widget_property_comment_area);
        btnTxtComment.setOnClickListener(this);

        TextView txtViewLabel = (TextView) findViewById(R.id.widget_property_label_text);
        txtViewLabel.setText(R.string.label_visit_comment);

        mCommentView = (TextView) findViewById(R.id.widget_property_value_text);
        mInfoButton = findViewById(R.id.widget_property_button);
        mInfoButton.setOnClickListener(this);

        // Reads maxLength from the app's own resource namespace rather than through a styleable,
        // and falls back to 100; attrs must be non-null because the call is made directly on it.
        mCommentMaxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.solroren.sw.SWE", "maxLength", DEFAULT_COMMENT_MAX_LENGTH);

    }

    public void initData(boolean isOrderScreen, long olCardId, int custId, String comment, int destination, OnChangeListener onChangeListener) {
        mCustId = custId;
        // The button shows only on the order screen at first; showPreviousComment can still make
        // it visible when comments exist.
        mInfoButton.setVisibility(isOrderScreen ? View.VISIBLE : View.GONE);

        mOlCardId = olCardId;
        mComment = comment;
        mDestination = destination;
        mCommentView.setText(mComment);
        mOnChangeListener = onChangeListener;

        if (Preferences.getObj().B_AUTO_SHOW_COMMENT.get()) {
            showPreviousComment();
        } else {
            showPreviousComment();
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the widget's own views and the dialog's buttons, because this object
        // is registered as the click listener on all of them.
        switch (v.getId()) {
        case R.id.widget_property_comment_area:
            showDialog();
            break;
        case R.id.widget_property_button:
            showPreviousComment();
            break;
        case R.id.dialog_comment_accept:
            // Reads the dialog field, which may differ from mComment; mDestination already follows
            // the radio group through onCheckedChanged. The listener from initData must be
            // non-null here.
            mComment = mDialogCommentEdit.getText().toString();
            mCommentView.setText(mComment);
            mOnChangeListener.onValueApply(this, mComment, mDestination);
            mDialog.dismiss();
            mDialog = null;
            break;
        case R.id.dialog_comment_cancel:
            // Cancel closes the dialog without calling the listener.
            mDialog.dismiss();
            mDialog = null;
            break;
        case R.id.dialog_comment_copy:
            copyTemplate();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the three, including the -1 that clearCheck reports, maps to
        // UNDEFINED_DESTINATION.
        switch (checkedId) {
        case R.id.dialog_comment_destination_mobile:
            mDestination = MOBILE_DESTINATION;
            break;
        case R.id.dialog_comment_destination_desktop:
            mDestination = DESKTOP_DESTINATION;
            break;
        case R.id.dialog_comment_destination_central:
            mDestination = CENTRAL_DESTINATION;
            break;
        default:
            mDestination = UNDEFINED_DESTINATION;
            break;
        }
    }

    /**
     * Shows the dialog for editing the comment
     */
    private void showDialog() {
        // Builds a new dialog view only when no dialog is showing; otherwise it only re-shows the
        // existing one.
        if (mDialog == null || !mDialog.isShowing()) {
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_comment, null);

            TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_comment_title);
            dialogTitle.setText(R.string.label_visit_comment);

            // Add max length for comment edit
            mDialogCommentEdit = (EditText) dialogView.findViewById(R.id.dialog_comment_edittext);
            // The length filter also applies to the setText call that follows, so a stored comment
            // longer than the cap is cut when it is loaded.
            mDialogCommentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mCommentMaxLength) });
            mDialogCommentEdit.setText(mComment);
            // Puts the cursor after the existing text.
            mDialogCommentEdit.setSelection(mComment.length());
            mDialogCommentEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // isTextEmpty is true when the field holds at least one character, and that
                    // value enables the radio buttons.
                    boolean isTextEmpty = (mDialogCommentEdit.getText().length() != 0);

                    enableDestinationRadioGroup(isTextEmpty);

                    // When text appears and no destination is checked, the first child is checked,
                    // which fires onCheckedChanged and sets mDestination.
                    if (isTextEmpty && mDestinationRadioGroup.getCheckedRadioButtonId() == -1) {
                        final RadioButton radioButton = (RadioButton) mDestinationRadioGroup.getChildAt(0);
                        radioButton.setChecked(true);
                    }

                    // Emptying the field clears the choice, and onCheckedChanged then sets
                    // mDestination to UNDEFINED_DESTINATION.
                    if (!isTextEmpty) {
                        mDestinationRadioGroup.clearCheck();
                    }
                }
            });

            // The watcher reads this field, but it cannot fire before this assignment because the
            // earlier setText ran before the watcher was attached.
            mDestinationRadioGroup = (RadioGroup) dialogView.findViewById(R.id.dialog_comment_destination);
            mDestinationRadioGroup.setOnCheckedChangeListener(this);
            // Restores the stored destination; for UNDEFINED_DESTINATION the id is -1 and nothing
            // is checked.
            mDestinationRadioGroup.check(getCheckedID());
            // The buttons start disabled when there is no text, so an empty comment has no
            // destination.
            enableDestinationRadioGroup(mDialogCommentEdit.getText().length() != 0);

            dialogView.findViewById(R.id.dialog_comment_accept).setOnClickListener(this);
            dialogView.findViewById(R.id.dialog_comment_cancel).setOnClickListener(this);

            // The template spinner and copy button stay in their layout state unless the customer
            // has at least one template, so copyTemplate is reachable only when the spinner has
            // been set up.
            Cursor templates = DbVisitPref.getCommentsTemplatesCursor(mCustId);
            if (templates.getCount() > 0) {
                mDialogTemplateSpinner = (SpinnerWidget) dialogView.findViewById(R.id.dialog_comment_spinner);
                mDialogTemplateSpinner.initSpinner(templates, DbDocumentPref.StrModel.class);
                mDialogTemplateSpinner.setSelectedPosition(0);
                mDialogTemplateSpinner.setVisibility(View.VISIBLE);

                View copyBtn = dialogView.findViewById(R.id.dialog_comment_copy);
                copyBtn.setOnClickListener(this);
                copyBtn.setVisibility(View.VISIBLE);
            }

            mDialog = new BaseDialog(getContext());
            mDialog.setContentView(dialogView);
            mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Not cancelable, so only Accept or Cancel closes the dialog, and both also null
            // mDialog.
            mDialog.setCancelable(false);
        }
        mDialog.show();
    }

    private void enableDestinationRadioGroup(boolean isEnable) {
        // Each child is cast to RadioButton, so the group in the layout must contain only radio
        // buttons.
        for (int i = 0; i < mDestinationRadioGroup.getChildCount(); i++) {
            RadioButton rb = (RadioButton) mDestinationRadioGroup.getChildAt(i);
            rb.setEnabled(isEnable);
        }
    }

    /**
     * Inserts the selected template at the cursor or over the selection, then shows the result in
     * the edit field and stores it in mComment.
     */
    private void copyTemplate() {
        final DbDocumentPref.StrModel template = (DbDocumentPref.StrModel) mDialogTemplateSpinner.getAdapter().getItem(mDialogTemplateSpinner.getSelectedPosition());
        String templateStr = template.mName;
        int start = mDialogCommentEdit.getSelectionStart();
        int end = mDialogCommentEdit.getSelectionEnd();
        String commentStr = mDialogCommentEdit.getText().toString();
        int commentStringLength = commentStr.length();
        int templateStrLength = templateStr.length();
        // The total is checked against the whole current text, not the text left after the
        // selection is replaced. For example, with a cap of 100, a 90-character comment and a
        // 20-character template, the template is cut to its first 10 characters.
        if (templateStrLength + commentStringLength > mCommentMaxLength) {
            templateStr = templateStr.substring(0, mCommentMaxLength - commentStringLength);
            templateStrLength = templateStr.length();
        }


        // A bare cursor at position 0, or at the end of the trimmed text, is moved to the very
        // end. For example, with "abc  " (5 characters) and the cursor at 3, the insert goes at 5,
        // after the trailing spaces.
        if ((start == end && start == commentStr.trim().length()) || (start == end && start == 0)) {
            start = end = commentStringLength;
        }

        if (commentStr.length() > 0) {
            // commentStr is not empty

            SpannableStringBuilder strBuilder = new SpannableStringBuilder(commentStr);

            // Keeps out-of-range selection indices from reaching replace.
            if (start > commentStringLength || end > commentStringLength) {
                start = end = commentStringLength;
            }

            // Uses min and max because the selection start can lie after its end; the selected
            // span is replaced by the template.
            mComment = strBuilder.replace(
                Math.min(start, end),
                Math.max(start, end),
                templateStr,
                0,
                templateStrLength
            ).toString();
        } else {
            // With an empty comment, the template becomes the whole text.
            mComment = templateStr;
        }

        // setText runs the text watcher, so the radio buttons are enabled and a default
        // destination is checked if none was chosen.
        mDialogCommentEdit.setText(mComment);

        int newLength = mDialogCommentEdit.getText().length();
        // Restores the old selection positions, clamped to the new length, so after an append at 5
        // the cursor stays at 5, before the inserted text.
        mDialogCommentEdit.setSelection(Math.min(start, newLength), Math.min(end, newLength));
    }

    /**
     * Inverse of onCheckedChanged; returns -1 for any destination without a button.
     */
    private int getCheckedID() {
        int id;
        switch (mDestination) {
        case MOBILE_DESTINATION:
            id = R.id.dialog_comment_destination_mobile;
            break;
        case DESKTOP_DESTINATION:
            id = R.id.dialog_comment_destination_desktop;
            break;
        case CENTRAL_DESTINATION:
            id = R.id.dialog_comment_destination_central;
            break;
        default:
            id = -1;
            break;
        }
        return id;
    }

    /**
     * Display information about orders and visits
     */
    public void showPreviousComment() {
        String msgComments = "";
        boolean isComment = false;
        // Decides which comments URI is queried and whether the visit comment is included.
        boolean isOldVisit = wasOldVisit();

        Cursor c = getContext().getContentResolver().query(
            isOldVisit ?
                DbCommentsVisit.getUriCurrentVisitComments(mOlCardId) :
                DbCommentsVisit.getUriAvailableVisitComments(mOlCardId),
            new String[]{
                "VisitComment",
                "OrderNo",
                "OrderComment"},
            null, null, null);

        while (c.moveToNext()) {
            String visitComment;
            // The visit comment is read only from the first row, and only when the visit is not
            // old; order comments are read from every row.
            if (!isComment && !isOldVisit) {
                visitComment = c.getString(c.getColumnIndex("VisitComment"));
                if (!TextUtils.isEmpty(visitComment)) {
                    msgComments += getContext().getResources().getString(R.string.label_comment_visit)
                        + "\n" + visitComment;
                }
            }
            // Add information about orders
            String orderComment = c.getString(c.getColumnIndex("OrderComment"));
            if (!TextUtils.isEmpty(orderComment)) {
                // Separates each order block from earlier text with a blank line.
                if (!TextUtils.isEmpty(msgComments)) {
                    msgComments += "\n\n";
                }
                msgComments += getContext()
                    .getResources()
                    .getString(R.string.label_comment_order,
                        c.getString(c.getColumnIndex("OrderNo"))) + "\n" + orderComment;
            }
            // Set after the first row, even when its columns are empty.
            isComment = true;
        }
        c.close();
        // If the button is hidden and auto-show is off, the comments only reveal the button.
        // Otherwise a cancelable warning dialog shows the text and the button is made visible.
        if (isComment && !TextUtils.isEmpty(msgComments)) {
            if (mInfoButton.getVisibility() != View.VISIBLE && !Preferences.getObj().B_AUTO_SHOW_COMMENT.get()) {
                mInfoButton.setVisibility(View.VISIBLE);
            } else {
                MessageDialog report = new MessageDialog(getContext(), 0, msgComments);
                report.setWarninigDialog();
                report.setCancelable(true);
                report.show();
                mInfoButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * verify that it is an old visit
     *
     * @return {@code true} if old visit
     */
    private boolean wasOldVisit() {
        // True when the card's visit row matches Edit = 0; a null cursor or no matching row gives
        // false.
        boolean res = false;
        Cursor cursor = getContext().getContentResolver().query(
            DbVisits.getUriVisit(mOlCardId),
            new String[]{"OLCard_Id"},
            "Edit=?", new String[]{String.valueOf(0)}, null);
        if (cursor != null) {
            res = cursor.moveToNext();
            cursor.close();
        }
        return res;
    }
}
