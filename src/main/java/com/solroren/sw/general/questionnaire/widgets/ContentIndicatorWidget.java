/*
 * Shows two content status icons, one for a CDB state and one for an MDB state, plus an extra mark
 * chosen by response format. All three constructors inflate the same layout into this view and
 * look up the image views, so the setters can run on any instance. Each setter maps an enum value
 * to a drawable and a visibility; hidden icons use INVISIBLE, so they keep their space in the
 * layout.
 */
package com.solroren.sw.general.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.general.questionnaire.enums.CDBContentState;
import com.solroren.sw.general.questionnaire.enums.MDBContentState;
import com.solroren.sw.general.questionnaire.enums.ResponseFormat;

public class ContentIndicatorWidget extends LinearLayout {

    private ImageView mCDBContentStateImageView;

    private ImageView mMDBContentStateImageView;
    private ImageView mMDBContentExtraMarkImageView;


    public ContentIndicatorWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public ContentIndicatorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ContentIndicatorWidget(Context context) {
        super(context);

        init(context);
    }


    /**
     * Inflates with attachToRoot true, so findViewById on this view reaches the inflated children.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.content_indicator_widget, this, true);

        mCDBContentStateImageView = (ImageView) findViewById(R.id.content_indicator_cdb_state_imageview);

        mMDBContentStateImageView = (ImageView) findViewById(R.id.content_indicator_mdb_state_imageview);
        mMDBContentExtraMarkImageView = (ImageView) findViewById(R.id.content_indicator_mdb_mark_imageview);
    }

    public void setCDBContentState(CDBContentState contentState) {
        // contentState must not be null, since a switch on a null enum throws. NotDelivered,
        // NotViewed and Viewed each pick a drawable; any other value keeps the previous image.
        switch (contentState) {
            case NotDelivered:
                mCDBContentStateImageView.setImageResource(R.drawable._content_central_base_possible);
                break;
            case NotViewed:
                mCDBContentStateImageView.setImageResource(R.drawable._content_central_base_delivered);
                break;
            case Viewed:
                mCDBContentStateImageView.setImageResource(R.drawable._content_central_base_opened);
                break;
        }

        // NotExists hides the icon but keeps its space; every other state shows it.
        if (contentState == CDBContentState.NotExists) {
            mCDBContentStateImageView.setVisibility(View.INVISIBLE);
        } else {
            mCDBContentStateImageView.setVisibility(View.VISIBLE);
        }
    }

    public void setMDBContentState(MDBContentState contentState, ResponseFormat responseFormat) {
        // CannotCreate hides both the state icon and the mark; responseFormat is not read in that
        // case, so only then may it be null.
        if (contentState == MDBContentState.CannotCreate) {
            mMDBContentStateImageView.setVisibility(View.INVISIBLE);
            mMDBContentExtraMarkImageView.setVisibility(View.INVISIBLE);
        } else {
            mMDBContentStateImageView.setVisibility(View.VISIBLE);
            // Re-enabled on every visible update so an earlier ContentDisabled does not carry
            // over; the ContentDisabled case below disables it again after this.
            mMDBContentStateImageView.setEnabled(true);
            // Only ContentOnly and ContentConditional show a mark; every other format hides it.
            switch (responseFormat) {
                case ContentOnly:
                    mMDBContentExtraMarkImageView.setVisibility(View.VISIBLE);
                    mMDBContentExtraMarkImageView.setImageResource(R.drawable._content_mandatory);
                    break;
                case ContentConditional:
                    mMDBContentExtraMarkImageView.setVisibility(View.VISIBLE);
                    mMDBContentExtraMarkImageView.setImageResource(R.drawable._content_conditions);
                    break;
                default:
                    mMDBContentExtraMarkImageView.setVisibility(View.INVISIBLE);
                    break;
            }
            // CanCreate, NotDelivered, Delivered and ContentDisabled each set a drawable; any
            // other state keeps the previous image but stays visible.
            switch (contentState) {
                case CanCreate:
                    mMDBContentStateImageView.setImageResource(R.drawable._content_mobile_base_possible);
                    break;
                case NotDelivered:
                    mMDBContentStateImageView.setImageResource(R.drawable._content_mobile_base_delivered);
                    break;
                case Delivered:
                    mMDBContentStateImageView.setImageResource(R.drawable._content_mobile_base_opened);
                    break;
                case ContentDisabled:
                    mMDBContentStateImageView.setImageResource(R.drawable._content_mobile_base_disabled);
                    mMDBContentStateImageView.setEnabled(false);
                    break;
            }
        }

    }

}
