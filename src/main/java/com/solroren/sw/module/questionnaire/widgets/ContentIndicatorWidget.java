/*
 * Inflates a layout into itself and holds one state image. Two setters map a content state onto
 * that image: one for CDBContentState and one for MDBContentState with a ResponseFormat. Each
 * setter sets the image's drawable and visibility, and the MDB setter also sets its enabled flag.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.enums.CDBContentState;
import com.solroren.sw.module.questionnaire.enums.MDBContentState;
import com.solroren.sw.module.questionnaire.enums.ResponseFormat;

public class ContentIndicatorWidget extends LinearLayout
{
    private ImageView mContentStateImage;

    public ContentIndicatorWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public ContentIndicatorWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ContentIndicatorWidget(Context context)
    {
        super(context);
        init(context);
    }

    private void init(Context context)
    {
        // Passing true attaches the inflated views to this layout, so findViewById on the next
        // line finds the image.
        LayoutInflater.from(context).inflate(R.layout.content_indicator_widget, this, true);
        mContentStateImage = findViewById(R.id.content_indicator_state);
    }

    public void setCDBContentState(CDBContentState cdbState)
    {
        switch (cdbState)
        {
            case NotDelivered:
                mContentStateImage.setImageResource(R.drawable._ic_content);
                break;
            case NotViewed:
                mContentStateImage.setImageResource(R.drawable._ic_content);
                break;
            case Viewed:
                mContentStateImage.setImageResource(R.drawable._ic_content);
                break;
        }
        // NotExists is not in the switch, so it keeps the old drawable and only hides the image.
        // INVISIBLE keeps the image's space in the layout, so neighbouring views don't shift.
        if (cdbState == CDBContentState.NotExists)
            mContentStateImage.setVisibility(INVISIBLE);
        else
            mContentStateImage.setVisibility(VISIBLE);
    }

    public void setMDBContentState(MDBContentState mdbState, ResponseFormat responseFormat)
    {
        // CannotCreate only hides the image and leaves its drawable and enabled flag as they were.
        if (mdbState == MDBContentState.CannotCreate)
            mContentStateImage.setVisibility(INVISIBLE);
        else
        {
            mContentStateImage.setVisibility(VISIBLE);
            // Enabled is reset before the switch so that a previous ContentDisabled state does not
            // stay disabled after a later state.
            mContentStateImage.setEnabled(true);
            switch (mdbState)
            {
                case CanCreate:
                    mContentStateImage.setImageResource(R.drawable._ic_content_add);
                    break;
                case NotDelivered:
                case Delivered:
                    mContentStateImage.setImageResource(R.drawable._ic_content_add_with_indicator);
                    break;
                case ContentDisabled:
                    // A disabled conditional format shows _ic_content_if and any other format
                    // shows the add icon. In both cases the image is disabled.
                    mContentStateImage.setImageResource(responseFormat == ResponseFormat.ContentConditional ? R.drawable._ic_content_if : R.drawable._ic_content_add);
                    mContentStateImage.setEnabled(false);
                    break;
            }
        }
    }
}
