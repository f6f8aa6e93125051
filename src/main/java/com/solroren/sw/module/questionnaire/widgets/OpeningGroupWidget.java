/*
 * Expandable group header. A tap flips the open state, swaps the chevron image and reports
 * onToggle to the value listener. setImage lets the host set the state directly without any
 * callback.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solroren.sw.module.questionnaire.R;

/**
 * Clickable widget that opens and closes a group, showing the state with a chevron.
 */
public class OpeningGroupWidget extends QuestionnaireWidget implements View.OnClickListener {

    /**
     * Current open state; it changes only through setImage, so the flag and the chevron stay in
     * step.
     */
    private boolean mIsOpened = false;

    private ImageView mImageViewChevron;
    private ActionListener mActionListener;
    private View mOpeningGroup;

    public OpeningGroupWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_questionnaire_opening_group_clickable_widget);

        mImageViewChevron = findViewById(R.id.svm_questionnaire_chevron);
        mOpeningGroup = findViewById(R.id.opening_group_item);
        mOpeningGroup.setOnClickListener(this);
    }

    /**
     * Carries no answer: setValue ignores its input and getValue returns null.
     */
    @Override
    public void setValue(Object value) {
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public void onClick(View v) {
        toggle();
        // mActionListener must be set before a tap, because it is called without a null check.
        mActionListener.onToggle();
    }

    private void toggle() {
        // Flips the state, e.g. closed to open, and delegates to setImage, which stores it.
        boolean isOpened = !mIsOpened;
        setImage(isOpened);
    }

    @Override
    public void setErrorText(String text) { }

    public void setImage(boolean isOpened) {
        mIsOpened = isOpened;

        int imageId = isOpened ?
                com.solroren.sw.corelib.R.drawable._chevron_up :
                com.solroren.sw.corelib.R.drawable._chevron_down;

        mImageViewChevron.setImageResource(imageId);
    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    // Imitates a tap on the opening group
    @Override
    public void performClickOnInput() {
        mOpeningGroup.performClick();
    }

    @Override
    public void setHint(Object hint) {

    }
}
