/*
 * Boolean questionnaire input with an optional previous answer shown beside it. Tapping the row
 * toggles the checkbox, while tapping the previous-answer checkbox or icon copies that answer into
 * the main checkbox; each of these then calls onValueChanged on the listener, and tapping the
 * content indicator calls onLaunchContent.
 */
package com.solroren.sw.general.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.solroren.sw.SWE.R;

@Deprecated
public class CheckboxInputWidget extends QuestionnaireWidget
        implements View.OnClickListener {
    /**
     * Field initializers run only after the QuestionnaireWidget constructor returns, so these
     * lookups happen after that constructor's work.
     */
    protected CheckBox mCheckBox = ((CheckBox) findViewById(R.id.questionnaire_widget_property_checkbox));
    protected ActionListener mActionListener;
    protected View mCheckBoxParent = findViewById(R.id.svm_questionnaire_checkbox_input_widget_parent);

    private final View mHintContainer = findViewById(R.id.questionnaire_widget_property_previus_container);
    private final CheckBox mHintCheckBox = ((CheckBox) findViewById(R.id.questionnaire_widget_property_previus_checkbox));
    private final ImageView mHintIcon = (ImageView) findViewById(R.id.input_preresponce_icon);

    public CheckboxInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_questionnaire_checkbox_input_widget);

        // Every click target routes to onClick, which tells them apart by view id.
        mCheckBoxParent.setOnClickListener(this);
        mContentIndicator.setOnClickListener(this);
        mHintIcon.setOnClickListener(this);
        mHintCheckBox.setOnClickListener(this);
    }

    @Override
    public Object getValue() {
        return mCheckBox.isChecked();
    }

    @Override
    public void setValue(Object value) {
        // Anything other than a Boolean, including null, leaves the checkbox as it was.
        if ((value != null) && (value instanceof Boolean)) {
            mCheckBox.setChecked((Boolean) value);
        }
    }

    @Override
    public void setHint(Object valHint) {
        // A null or non-Boolean hint hides the whole previous-answer area.
        if ((valHint != null) && (valHint instanceof Boolean)) {
            mHintCheckBox.setChecked((Boolean) valHint);
            mHintContainer.setVisibility(View.VISIBLE);
        } else {
            mHintContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mCheckBox.setEnabled(enabled);
        mContentIndicator.setEnabled(enabled);

        mHintContainer.setEnabled(enabled);
        mHintCheckBox.setEnabled(enabled);
        mHintIcon.setEnabled(enabled);
        mCheckBoxParent.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        // mActionListener is used without a null check, so setValueChangedListener must be called
        // before any click reaches here.
        switch (v.getId()) {
            case R.id.svm_questionnaire_checkbox_input_widget_parent:
                mCheckBox.toggle();
                mActionListener.onValueChanged();
                break;
            case R.id.content_indicator:
                mActionListener.onLaunchContent();
                break;
            case R.id.questionnaire_widget_property_previus_checkbox:
                // The tap has already toggled the previous checkbox; restore it and fall through.
                mHintCheckBox.toggle();
            case R.id.input_preresponce_icon:
                // Copies the previous answer into the main checkbox; reached from both the icon
                // and the restored previous checkbox.
                mCheckBox.setChecked(mHintCheckBox.isChecked());
                mActionListener.onValueChanged();
                break;
        }
    }
}
