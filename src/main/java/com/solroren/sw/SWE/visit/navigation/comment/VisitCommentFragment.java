/*
 * Edits the comment of the active BizModel's visit. Both buttons open
 * TemplateAndCommentViewPagerActivity with the visit's outlet id, one on the comments page and one
 * on the templates page. A non-empty text returned with RESULT_OK replaces the field's content.
 * The text reaches the visit only when saveComment is called. Until then, a recreated fragment
 * gets it back from the saved bundle.
 */
package com.solroren.sw.SWE.visit.navigation.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.tracking.SWFragment;

public class VisitCommentFragment extends SWFragment implements View.OnClickListener
{
    /**
     * Sent as template_comments_type_activity. TemplatesFragment picks its title by comparing this
     * value with 2.
     */
    public static final int CENTRAL_DESTINATION = 2;
    /**
     * Pager page indexes sent as template_comments_page_of_pager.
     */
    private static final int PAGER_TEMPLATES_PAGE = 0;
    private static final int PAGER_COMMENTS_PAGE = 1;
    private static final int COMMENT_MAX_LENGTH = 255;
    private static final String BUNDLE_KEY_COMMENT = "BUNDLE_KEY_COMMENT";
    private BizModel mbizModel;
    private EditText mCommentEdit;
    private String mComment;
    private Button mBtnComment;
    private Button mBtnTemplate;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        View rootView = getView();
        mbizModel = BizModel.getActive();
        // Saved text wins over the visit's stored comment, so a recreated fragment keeps what the
        // user typed.
        mComment = (savedInstanceState == null) ? mbizModel.getVisit().getComments() : savedInstanceState.getString(BUNDLE_KEY_COMMENT);
        mCommentEdit = (EditText) rootView.findViewById(R.id.dialog_visit_comment_text);
        mBtnComment = (Button) rootView.findViewById(R.id.comment_button);
        mBtnTemplate = (Button) rootView.findViewById(R.id.template_button);
        mBtnComment.setOnClickListener(this);
        mBtnTemplate.setOnClickListener(this);

        if (!DeviceInfoHelper.isTablet())
        {
            mBtnComment.setTextSize(12);
            mBtnTemplate.setTextSize(12);
        }

        // Only a non-empty initial comment installs the 255-character limit and places the cursor
        // at the end of the text, e.g. a 10-character comment puts the cursor at 10.
        if (!TextUtils.isEmpty(mComment))
        {
            mCommentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(COMMENT_MAX_LENGTH)});
            mCommentEdit.setText(mComment);
            mCommentEdit.setSelection(mComment.length());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.visit_comment_frg, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString(BUNDLE_KEY_COMMENT, mCommentEdit.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(getActivity(), TemplateAndCommentViewPagerActivity.class);
        int id = v.getId();
        if (id == R.id.comment_button)
        {
            intent.putExtra("template_comments_type_activity", CENTRAL_DESTINATION);
            intent.putExtra("template_comments_page_of_pager", PAGER_COMMENTS_PAGE);
            intent.putExtra("template_comments_outletId", mbizModel.getVisit().getOutletId());
            // Both buttons use request code 666, the only code onActivityResult handles.
            startActivityForResult(intent, 666);
        }
        else if (id == R.id.template_button)
        {
            intent.putExtra("template_comments_type_activity", CENTRAL_DESTINATION);
            intent.putExtra("template_comments_page_of_pager", PAGER_TEMPLATES_PAGE);
            intent.putExtra("template_comments_outletId", mbizModel.getVisit().getOutletId());
            startActivityForResult(intent, 666);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 666 && resultCode == Activity.RESULT_OK)
        {
            String result = data.getStringExtra("template_comments_send_result");

            // A null or empty result leaves the current text in place.
            if (result != null && !result.isEmpty())
                mCommentEdit.setText(result);
        }
    }

    public void saveComment()
    {
        // Copies the field's current text into the visit; typing alone does not change the visit.
        mbizModel.getVisit().setComments(mCommentEdit.getText().toString());
    }

    @Override
    public Integer getFragmentName()
    {
        return R.string.label_comment_title;
    }
}
