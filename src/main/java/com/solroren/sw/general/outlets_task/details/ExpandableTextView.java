/*
 * Container that shows text clipped to a set number of lines, with a toggle image that expands or
 * collapses it. Its children come from a layout and must carry the ids expandable_text and
 * expand_collapse; they are looked up lazily on the first setText. setText measures the text after
 * layout and shows the toggle only when the text needs more lines than the collapsed limit. Taps
 * on either the text or the toggle flip the state.
 */
package com.solroren.sw.general.outlets_task.details;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.utils.ViewUtils;

/**
 * Expandable text view container
 * Automatically collapses if text is longer than the max collapsed lines
 */
public class ExpandableTextView extends RelativeLayout implements View.OnClickListener
{
    /**
     * Default limit 2, so text measuring 3 or more lines starts clipped.
     */
    private boolean mCollapsed = true;
    private int mMaxCollapsedLines = 2;
    private TextView mText;
    private ImageView mButton;
    private Drawable mExpandDrawable;
    private Drawable mCollapseDrawable;
    private boolean mLongText = false;

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        init();
    }

    public ExpandableTextView(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        mExpandDrawable = getResources().getDrawable(R.drawable._ic_more_details);
        mCollapseDrawable = getResources().getDrawable(R.drawable._chevron_up);
    }

    @Override
    public void onClick(View view)
    {
        // Short text hides the button, so taps on the text do nothing then.
        if (mButton.getVisibility() == View.VISIBLE)
        {
            mCollapsed = !mCollapsed;
            mButton.setImageDrawable(mCollapsed ? mExpandDrawable : mCollapseDrawable);
            mText.setMaxLines(mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
        }
    }

    private void findViews()
    {
        mText = findViewById(R.id.expandable_text);
        mText.setOnClickListener(this);

        mButton = (ImageView) findViewById(R.id.expand_collapse);
        mButton.setOnClickListener(this);
    }

    public void setText(CharSequence text)
    {
        // Null or empty text hides the whole container, and the posted step below then skips all
        // work.
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // Posted so measuring runs after layout, when the text view has a measured width to count
        // lines against.
        post(() -> {
            if (getVisibility() != View.GONE)
            {
                if (mText == null)
                    findViews();

                // Example: with the limit at 2, text counting 5 lines is long, so the toggle shows
                // and the collapsed view clips to 2 lines; text of 2 lines gets no toggle and no
                // limit.
                mLongText = ViewUtils.getTextViewLineCount(
                        text.toString(), mText.getTextSize(), mText.getMeasuredWidth()) > mMaxCollapsedLines;

                mButton.setVisibility(mLongText ? View.VISIBLE : View.GONE);
                mText.setMaxLines((mLongText && mCollapsed) ? mMaxCollapsedLines : Integer.MAX_VALUE);
                mText.setText(text);
            }
        });
    }

    public CharSequence getText()
    {
        // Returns "" until the first posted setText step has found the child views.
        return mText == null ? "" : mText.getText();
    }

    public void setMaxCollapsedLines(int aVal)
    {
        mMaxCollapsedLines = aVal;
        invalidate();
    }
}
