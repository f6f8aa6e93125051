/*
 * Abstract expandable row that each custom-field filter widget extends. A subclass inflates its
 * layout into this LinearLayout, and onFinishInflate then finds the shared header, caption, chip,
 * chevron, extra content and Apply/Clear buttons. The subclass must do this before setCustomField
 * is called, since that sets the caption. Clicks on the two buttons are sent to the subclass's
 * onApplyClicked and onClearClicked. The chip's delete view goes straight to the listener's
 * onClearClick. The header toggles the extra content and tells the expand-state listener.
 */
package com.solroren.sw.supervisor.territory.adapter.custom_fields;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.territory.model.CustomField;

public abstract class CustomFieldWidget extends LinearLayout implements View.OnClickListener {

    /**
     * Holds the field-specific controls; shown when expanded and set to GONE when collapsed.
     */
    protected ViewGroup extraContent;
    protected Button btnApply;
    protected Button btnClear;
    protected ImageView ivChevron;
    protected TextView tvTitle;
    protected TextView chipViewText;
    /**
     * Summary chip shown by subclasses once a field is applied, using the field's getAsString
     * text.
     */
    protected View chipView;
    protected View headerView;
    protected View chipDeleteView;
    /**
     * Model shared with subclasses; each subclass casts it to its own field type, so it must be of
     * the matching type.
     */
    protected CustomField mCustomField;
    private boolean mIsExpanded;
    private OnExpandStateListener mExpandStateListener;
    protected OnCustomFieldListener mOnCustomFieldListener;
    private Context mContext;

    public CustomFieldWidget(Context context) {
        super(context);
        mContext = context;
    }

    public CustomFieldWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    protected abstract void inflateView(Context context);

    public void setCustomField(CustomField customField) {
        mCustomField = customField;
        tvTitle.setText(customField.getFieldCaption());
    }

    public abstract void restoreData();

    /**
     * Sets the look directly without calling the expand-state listener. Only a header click
     * reports the change.
     */
    public void setExpanded(boolean isExpanded) {
        mIsExpanded = isExpanded;

        if (mIsExpanded) {
            tvTitle.setTextColor(getResources().getColor(R.color._color_blue));
            ivChevron.setImageResource(R.drawable._chevron_dist_up_normal);
            extraContent.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setTextColor(getResources().getColor(R.color.very_dark_gray));
            ivChevron.setImageResource(R.drawable._chevron_dist_down_normal);
            extraContent.setVisibility(View.GONE);
        }
    }

    public void setExpandStateListener(OnExpandStateListener expandStateListener) {
        mExpandStateListener = expandStateListener;
    }

    /**
     * Every view looked up here must exist in each subclass layout, because none of the results
     * are checked for null before use.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        headerView = findViewById(R.id.custom_field_group_view);
        tvTitle = (TextView) findViewById(R.id.custom_field_caption);
        chipViewText = findViewById(R.id.custom_field_chip_text);
        chipViewText.setEllipsize(TextUtils.TruncateAt.END);
        ivChevron = (ImageView) findViewById(R.id.custom_fields_chevron);
        extraContent = (ViewGroup) findViewById(R.id.custom_field_extra_data);
        chipView = findViewById(R.id.custom_field_chip);
        chipDeleteView = findViewById(R.id.custom_field_delete_button);
        btnApply = (Button) findViewById(R.id.custom_field_btn_apply);
        btnClear = (Button) findViewById(R.id.custom_field_btn_clear);
        btnApply.setOnClickListener(this);
        btnClear.setOnClickListener(this);

        headerView.setOnClickListener(v -> {
            // The toggle reads the current visibility of the extra content rather than the stored
            // flag, so it stays correct even after setExpanded was called from outside.
            if (extraContent.getVisibility() == GONE) {
                ivChevron.setImageResource(R.drawable._chevron_dist_up_normal);
                tvTitle.setTextColor(getResources().getColor(R.color._color_blue));
                extraContent.setVisibility(VISIBLE);
                mIsExpanded = true;

                if (mExpandStateListener != null) {
                    mExpandStateListener.onExpandedChanged(true);
                }
            } else {
                ivChevron.setImageResource(R.drawable._chevron_dist_down_normal);
                tvTitle.setTextColor(getResources().getColor(R.color.very_dark_gray));
                extraContent.setVisibility(GONE);
                mIsExpanded = false;

                if (mExpandStateListener != null) {
                    mExpandStateListener.onExpandedChanged(false);
                }
            }
        } );

        // mOnCustomFieldListener must be set before the chip can be tapped, because it is not
        // checked for null here.
        chipDeleteView.setOnClickListener(v ->
                mOnCustomFieldListener.onClearClick(mCustomField));
    }

    public void setOnCustomFieldListener(OnCustomFieldListener onCustomFieldListener) {
        mOnCustomFieldListener = onCustomFieldListener;
    }

    /**
     * Hides the soft keyboard. It uses the activity's focused view if there is one, and otherwise
     * falls back to the passed view. If the context is not an Activity, the cast fails and the
     * error is only logged, so the passed view is used.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = null;

        try {
            v = ((Activity) mContext).getCurrentFocus();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        if(v != null) {
            view = v;
        }
        if (imm != null && imm.isAcceptingText()) {

            imm.hideSoftInputFromWindow(view.getWindowToken(),0);

        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.custom_field_btn_apply:
                onApplyClicked();
                break;

            case R.id.custom_field_btn_clear:
                onClearClicked();
                break;
        }
    }

    public abstract void onApplyClicked();

    public abstract void onClearClicked();

    public interface OnExpandStateListener {
        void onExpandedChanged(boolean isExpanded);
    }
}
