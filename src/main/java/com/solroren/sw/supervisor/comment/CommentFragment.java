/*
 * Edits the comment of the current session: the text is loaded from DbSession on first creation or
 * from the saved bundle after recreation, and it is written back on every text change while the
 * listener is attached. In review mode, set by either of two intent extras, the field instead
 * shows the comment of the session named in the intent and cannot be edited. When START_FROM_MENU
 * is set in the arguments, the toolbar is hidden and no listener is attached, so edits reach the
 * database only through saveComment. The text field mirrors the field for onSaveInstanceState.
 */
package com.solroren.sw.supervisor.comment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

public class CommentFragment extends ToolbarFragment
{
    public static final String START_FROM_MENU = "START_FROM_MENU";

    public static final String BUNDLE_KEY_COMMENT = "BUNDLE_KEY_COMMENT";

    private EditText mCommentField;

    /**
     * Last known field text, written to the bundle in onSaveInstanceState so unsaved edits survive
     * recreation.
     */
    private String text;

    private TextWatcher mTextChangeListener = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            text = mCommentField.getText().toString();
            // Stores the trimmed text with each single quote doubled, as in an SQL string literal;
            // for example "it's " is saved as "it''s".
            DbSession.saveCurrentSessionComment(mCommentField.getText().toString().trim().replaceAll("'", "''"));
        }
    };

    public CommentFragment()
    {
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.svm_execute_comment_frg, container, false);
        mCommentField = view.findViewById(R.id.svm_execute_comment);
        String comment;
        // After recreation the bundle takes priority over the stored comment, which can lag behind
        // the field when no listener is attached.
        if (savedInstanceState == null) {
            comment = DbSession.getCurrentSessionComment();
        } else {
            comment = savedInstanceState.getString(BUNDLE_KEY_COMMENT);
        }
        text = comment;
        mCommentField.setText(comment);
        // The session id is read from SESSION_ID first and falls back to EXTRAS_SESSION_ID.
        if (getActivity().getIntent().getBooleanExtra("BUNDLE_REVIEW_MODE", false) ||
                getActivity().getIntent().getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false)) {
            // review mode: show the comment of the reviewed session read-only
            String sessionId = getActivity().getIntent().getStringExtra("SESSION_ID");
            if (sessionId == null) {
                sessionId = getActivity().getIntent().getStringExtra("EXTRAS_SESSION_ID");
            }
            String s;
            // An empty or missing id shows an empty field without querying the database.
            if (TextUtils.isEmpty(sessionId)) s = "";
            else s = DbSession.getCommentBySession(sessionId);
            mCommentField.setText(s);
            mCommentField.setEnabled(false);
            // Disabling the field and setting TYPE_NULL together stop both focus and keyboard
            // input.
            mCommentField.setInputType(InputType.TYPE_NULL);
        } else if (!TextUtils.isEmpty(text)) {
            // Puts the cursor after the loaded text; an empty comment is skipped because position
            // 0 is already the start.
            mCommentField.setSelection(text.length());
        }

        container.addView(view);
        mFragmentToolbar.setTitle(R.string.svm_event_execution_title_comment);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs an open event each time the fragment becomes visible to the user, not only on
        // creation.
        if (isVisibleToUser) Logger.log(Event.Comment, Activity.Open);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString(BUNDLE_KEY_COMMENT, text);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Menu mode hides the toolbar and the internet-availability view and skips the listener,
        // so typing does not save.
        if (getArguments() != null && getArguments().getBoolean(START_FROM_MENU))
        {
            mFragmentToolbar.setVisibility(View.GONE);
            hideInetAvailabilityView();
        }
        else
        {
            mCommentField.addTextChangedListener(mTextChangeListener);
        }
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.svm_event_execution_title_comment;
    }
    /**
     * Saves on demand with the same trimming and quote doubling as the listener, and refreshes
     * text so a later bundle save matches.
     */
    public void saveComment() {
        text = mCommentField.getText().toString();
        DbSession.saveCurrentSessionComment(text.trim().replaceAll("'", "''"));
    }

}
