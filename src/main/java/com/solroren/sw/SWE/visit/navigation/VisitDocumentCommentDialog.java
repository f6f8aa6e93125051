/*
 * Shows a non-cancelable dialog where the user edits a comment of at most 255 characters. The user
 * can also paste text from a template spinner and, when the dialog is opened from visit
 * preferences, choose one of three destinations with radio buttons. newInstance stores only the
 * source kind in the arguments and passes the comment and destination through setters. onCreate
 * reads the source and, after recreation, restores the comment and destination that
 * onSaveInstanceState wrote. onCreateDialog builds the views, and a text watcher keeps the
 * destination group enabled only while the comment is non-empty. The positive button hands the
 * text to the target fragment, cast to the visit or document preference type according to the
 * source.
 */
package com.solroren.sw.SWE.visit.navigation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.document_pref.redesign.DocumentPrefFragment;
import com.solroren.sw.SWE.visit.visit_pref.db.DbVisitPref;
import com.solroren.sw.SWE.visit.visit_pref.redesign.VisitPrefFragment;

public class VisitDocumentCommentDialog extends DialogFragment
{

    /**
     * These destination codes also serve as child indices of the radio group in enableRadioGroup,
     * so code 0 is the group's first child. UNDEFINED_DESTINATION (-1) means no choice, which is
     * the state whenever the comment is empty.
     */
    private static final int MOBILE_DESTINATION = 0;
    private static final int DESKTOP_DESTINATION = 1;
    private static final int CENTRAL_DESTINATION = 2;
    private static final int UNDEFINED_DESTINATION = -1;

    /**
     * Enforced twice: by the LengthFilter on the edit field and by the truncation in copyTemplate.
     */
    private static final int COMMENT_MAX_LENGTH = 255;

    private String mComment;
    private EditText mCommentEdit;
    private Spinner mSpinnerTemplateComments;

    public static final int VISIT_PREFERENCE_COMMENT = 0;
    public static final int DOCUMENT_PREFERENCE_COMMENT = 1;

    public static final String KEY_COMMENT = "COMMENT_TAG";
    public static final String KEY_COMMENT_DESTINATION = "COMMENT_DESTINATION_TAG";
    public static final String KEY_COMMENT_SOURCE = "COMMENT_SOURCE";

    /**
     * Reset to UNDEFINED_DESTINATION whenever the group is disabled, and set to MOBILE_DESTINATION
     * when the group is enabled with no choice yet.
     */
    private int mSelectedCommentDestination = UNDEFINED_DESTINATION;
    /**
     * Derived in onCreate from the source argument; it drives the group's visibility, the dialog
     * title and which fragment type the result goes to.
     */
    private boolean mStartFromVisitParameters = true;

    public VisitDocumentCommentDialog()
    {
    }

    /**
     * Comment and destination are held only in fields, so after recreation they come back from the
     * saved state, not from these setters. mComment must be non-null, because onCreateDialog reads
     * its length.
     */
    public static VisitDocumentCommentDialog newInstance(int sourcePreferences, String comment, int commentDestination)
    {
        Bundle args = new Bundle();
        args.putInt(KEY_COMMENT_SOURCE, sourcePreferences); // Need if DialogFragment is recreated by android system
        VisitDocumentCommentDialog f = new VisitDocumentCommentDialog();
        f.setComment(comment);
        f.setDestination(commentDestination);
        f.setArguments(args);
        f.setCancelable(false);
        return f;
    }

    public void setComment(String comment)
    {
        mComment = comment;
    }

    public void setDestination(int commentDestination)
    {
        mSelectedCommentDestination = commentDestination;
    }

    /**
     * Reads the live EditText, since typing never updates mComment. This relies on onCreateDialog
     * having already assigned mCommentEdit.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Take the whole comment and put it to the bundle for saving
        // in case DialogFragment is recreated by android system
        mComment = mCommentEdit.getText().toString();

        outState.putString(KEY_COMMENT, mComment);
        outState.putInt(KEY_COMMENT_DESTINATION, mSelectedCommentDestination);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Recreating here we understand from what DialogFragment start
        mStartFromVisitParameters = getArguments().getInt(KEY_COMMENT_SOURCE) == VISIT_PREFERENCE_COMMENT;

        // If recreating was occurs we must restore comment string and destination
        if (savedInstanceState != null) {
            mComment = savedInstanceState.getString(KEY_COMMENT);

            // Destination is used only for visit comments
            if (mStartFromVisitParameters) {
                // For document comments the destination keeps its field value, which by default is
                // UNDEFINED_DESTINATION.
                mSelectedCommentDestination = savedInstanceState.getInt(KEY_COMMENT_DESTINATION);
            }
        }
        setStyle(STYLE_NORMAL, R.style._DialogTheme);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        FragmentActivity context = getActivity();

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout linear = (LinearLayout) inflater.inflate(R.layout.dialog_visit_preferences_comment, null);

        LinearLayout templateLL = (LinearLayout) linear.findViewById(R.id.dialog_visit_document_pref_comment_template_section);
        // the templates are those of the customer of the visit being edited
        int custId = MainDbProvider.queryForInt(0, "SELECT Cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1");
        // When this flag is false, the spinner field stays null and the copy button gets no
        // listener, so copyTemplate can only run while the section is shown.
        boolean showTemplateCommentSection = DbVisitPref.showTemplateCommentSection(custId);
        templateLL.setVisibility(showTemplateCommentSection ? View.VISIBLE : View.GONE);

        mCommentEdit = (EditText) linear.findViewById(R.id.dialog_visit_document_pref_comment);
        mCommentEdit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(COMMENT_MAX_LENGTH) });
        mCommentEdit.setText(mComment);
        // Puts the caret after the existing text instead of at position 0.
        mCommentEdit.setSelection(mComment.length());

        if (showTemplateCommentSection) {
            mSpinnerTemplateComments = (Spinner) linear.findViewById(R.id.dialog_visit_document_pref_comment_template_spinner);
            DbVisitPref.SimpleSpinnerAdapter adapter = new DbVisitPref.SimpleSpinnerAdapter(context, DbVisitPref.getCommentsTemplatesList(custId));
            mSpinnerTemplateComments.setAdapter(adapter);
            // The first template is preselected, so the copy button always has an item to insert
            // when the list is non-empty.
            mSpinnerTemplateComments.setSelection(0);

            ImageButton copyTemplateButton = (ImageButton) linear.findViewById(R.id.dialog_visit_document_pref_comment_template_copy_button);
            copyTemplateButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    copyTemplate();
                }
            });
        }

        final RadioGroup radioGroup = (RadioGroup) linear.findViewById(R.id.dialog_visit_document_pref_destination_group);
        radioGroup.setVisibility(mStartFromVisitParameters ? View.VISIBLE : View.GONE);

        // Enable and select a destination if comment is not empty else disable buttons
        enableRadioGroup(radioGroup, !mCommentEdit.getText().toString().equals(""));

        // Each change of check, including the -1 that clearCheck reports, is translated into a
        // destination code.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                setSelectedDestinationId(group.getCheckedRadioButtonId());
            }
        });

        mCommentEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // do nothing
            }

            // Runs on every keystroke. A chosen destination survives typing, but clearing the text
            // resets it to undefined, and typing again then selects mobile.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Enable destination group only if comment string is not empty
                enableRadioGroup(radioGroup, s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // do nothing
            }
        });

        alert.setView(linear);

        alert.setTitle(mStartFromVisitParameters ? R.string.label_visit_comment : R.string.label_document_comment);

        alert.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // The caller must have set a target fragment whose type matches the source, or the
                // cast below fails.
                Fragment targetFragment = getTargetFragment();
                if (mStartFromVisitParameters) {
                    ((VisitPrefFragment) targetFragment).setCommentValue(mCommentEdit.getText().toString(), mSelectedCommentDestination);
                } else {
                    ((DocumentPrefFragment) targetFragment).setCommentValue(mCommentEdit.getText().toString());
                }
            }
        });

        alert.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Do nothing.
            }
        });

        // With both this and setCancelable(false), the dialog closes only through its two buttons.
        alert.setCancelable(false);

        //  Return the dialog
        return alert.create();
    }

    /**
     * Enables or disables every child of the group. When enabling, it checks the stored
     * destination, or mobile if none is stored, and relies on child i being the button for code i.
     * When disabling, it clears the check and the stored code. Checking a button here also fires
     * the group listener, which writes back the same code.
     */
    private void enableRadioGroup(RadioGroup group, boolean enable)
    {
        for (int i = 0; i < group.getChildCount(); i++)
        {
            group.getChildAt(i).setEnabled(enable);
        }

        if (enable) {
            if (mSelectedCommentDestination == UNDEFINED_DESTINATION) {
                ((RadioButton) group.getChildAt(MOBILE_DESTINATION)).setChecked(true);
                mSelectedCommentDestination = MOBILE_DESTINATION;
            } else {
                ((RadioButton) group.getChildAt(mSelectedCommentDestination)).setChecked(true);
            }

        } else {
            group.clearCheck();
            mSelectedCommentDestination = UNDEFINED_DESTINATION;
        }
    }

    /**
     * Any id not in the three cases, including -1 from clearCheck, maps to UNDEFINED_DESTINATION.
     */
    private void setSelectedDestinationId(int checkedId)
    {
        switch (checkedId) {
            case R.id.dialog_visit_document_pref_destination_mobile_radiobutton:
                mSelectedCommentDestination = MOBILE_DESTINATION;
                break;
            case R.id.dialog_visit_document_pref_destination_desktop_radiobutton:
                mSelectedCommentDestination = DESKTOP_DESTINATION;
                break;
            case R.id.dialog_visit_document_pref_destination_central_radiobutton:
                mSelectedCommentDestination = CENTRAL_DESTINATION;
                break;
            default:
                mSelectedCommentDestination = UNDEFINED_DESTINATION;
                break;
        }
    }

    /**
     * Inserts the selected template over the current selection, or at the end when the caret sits
     * at 0 or at the end of the trimmed text, truncating the template to fit the 255-character
     * limit. The final selection starts where the inserted text begins.
     */
    private void copyTemplate()
    {
        String textToInsert = ((DbVisitPref.SimpleSpinnerModel) mSpinnerTemplateComments.getSelectedItem()).getValue();
        int start = mCommentEdit.getSelectionStart();
        int end = mCommentEdit.getSelectionEnd();
        String commentStr = mCommentEdit.getText().toString();

        int commentStringLength = commentStr.length();
        int textToInsertLength = textToInsert.length();

        // The limit is checked against the whole current length, not against the length after the
        // replaced range is removed. For example, with a 250-character comment and a 10-character
        // template, only the first 5 template characters are inserted.
        if (textToInsertLength + commentStringLength > COMMENT_MAX_LENGTH) {
            textToInsert = textToInsert.substring(0, COMMENT_MAX_LENGTH - commentStringLength);
            textToInsertLength = textToInsert.length();
        }

        // With no selection, a caret at 0 or just after the last non-space character is moved to
        // the very end. For "abc  " with the caret at 3, the text is inserted at 5, after the
        // trailing spaces.
        if ((start == end && start == commentStr.trim().length()) || (start == end && start == 0)) {
            end = commentStringLength;
            start = commentStringLength;
        }

        if (commentStr.length() > 0) {
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(commentStr);
            // Selection is outside the comment string: insert at the end
            if ((start > commentStringLength) || (end > commentStringLength)) {
                end = commentStringLength;
                start = commentStringLength;
            }
            // min and max make a backwards selection (end before start) work too.
            mComment = strBuilder.replace(Math.min(start, end), Math.max(start, end), textToInsert, 0, textToInsertLength).toString();
        } else {
            mComment = textToInsert;
        }
        // setText resets the cursor, so the selection is set again below.
        mCommentEdit.setText(mComment);
        // Keep the selection end within the new comment string
        if (mComment.length() < end) {
            end = mComment.length();
        }
        // After an insert at a caret, start equals end, so the caret lands at the beginning of the
        // inserted text. With an empty comment, that is position 0.
        mCommentEdit.setSelection(start, end);
    }

}
