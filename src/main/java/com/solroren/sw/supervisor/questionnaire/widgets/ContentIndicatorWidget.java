/*
 * Draws two separate content markers, one for the CDB state and one for the MDB state, plus an
 * extra mark chosen by the response format. Each setter maps an enum state to a drawable and to
 * image visibility. Hidden images use INVISIBLE, so the widget keeps its size whichever markers
 * show. All three constructors inflate the same layout through init.
 */
package com.solroren.sw.supervisor.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.questionnaire.CDBContentState;
import com.solroren.sw.supervisor.questionnaire.MDBContentState;
import com.solroren.sw.module.questionnaire.enums.ResponseFormat;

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
     * Inflates into this layout with attach set to true, then caches the three image views that
     * the setters update.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.content_indicator_widget, this, true);
        mCDBContentStateImageView = (ImageView) findViewById(R.id.content_indicator_cdb_state_imageview);
        mMDBContentStateImageView = (ImageView) findViewById(R.id.content_indicator_mdb_state_imageview);
        mMDBContentExtraMarkImageView = (ImageView) findViewById(R.id.content_indicator_mdb_mark_imageview);
    }

    public void setCDBContentState(CDBContentState state) {
        // state must be non-null, as switching on a null enum throws; a state with no case here,
        // such as NotExists, keeps the last image set.
        switch (state) {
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
        // NotExists hides the image but keeps its space; every other state shows it.
        if (state == CDBContentState.NotExists) {
            mCDBContentStateImageView.setVisibility(ImageView.INVISIBLE);
        } else {
            mCDBContentStateImageView.setVisibility(ImageView.VISIBLE);
        }
    }

    public void setMDBContentState(MDBContentState state, ResponseFormat responseFormat) {
        // CannotCreate hides both MDB images and skips the format switch, so responseFormat may be
        // null only with that state.
        if (state == MDBContentState.CannotCreate) {
            mMDBContentStateImageView.setVisibility(ImageView.INVISIBLE);
            mMDBContentExtraMarkImageView.setVisibility(ImageView.INVISIBLE);
        } else {
            mMDBContentStateImageView.setVisibility(ImageView.VISIBLE);
            // Re-enables first so a view left disabled by an earlier ContentDisabled call comes
            // back enabled; only the ContentDisabled case below turns it off again.
            mMDBContentStateImageView.setEnabled(true);

            // Only ContentOnly and ContentConditional get a visible extra mark; every other format
            // hides it.
            switch (responseFormat) {
                case ContentOnly:
                    mMDBContentExtraMarkImageView.setVisibility(ImageView.VISIBLE);
                    mMDBContentExtraMarkImageView.setImageResource(R.drawable._content_mandatory);
                    break;
                case ContentConditional:
                    mMDBContentExtraMarkImageView.setVisibility(ImageView.VISIBLE);
                    mMDBContentExtraMarkImageView.setImageResource(R.drawable._content_conditions);
                    break;
                default:
                    mMDBContentExtraMarkImageView.setVisibility(ImageView.INVISIBLE);
                    break;
            }
        }

        // Also runs for CannotCreate, where no case matches and the hidden image keeps its
        // previous drawable.
        switch (state) {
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
