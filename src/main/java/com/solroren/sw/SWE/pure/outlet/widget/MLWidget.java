/*
 * A form field that shows a label and the name of the selected geography node. Clicking it opens
 * MLWidgetDlg with the current model. When the dialog reports a choice through mInnerDCL, the
 * widget stores it, refreshes its text, and forwards it to the external data-change listener. The
 * hosting context must be a FragmentActivity, because the dialog is shown through its support
 * fragment manager.
 */
package com.solroren.sw.SWE.pure.outlet.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.widget.BaseWidget;
import com.solroren.sw.SWE.widget.OnDataChangeListener;

public class MLWidget extends BaseWidget implements View.OnClickListener {

    private String mLabel;
    private Geography.GeographyModel mCurrentModel;

    private TextView mValueView, mLabelView;
    private MLWidgetDlg mSpinnerDialog;

    private FragmentActivity mActivity;

    public MLWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The template is inflated into this view before findViewById, so both text views exist
        // when they are looked up.
        LayoutInflater.from(context).inflate(R.layout.widget_spinner_template, this, true);
        setOnClickListener(this);

        mValueView = (TextView) findViewById(R.id.widget_spinner_value);
        mLabelView = (TextView) findViewById(R.id.widget_spinner_label);

        // -1 means the label attribute is absent; mLabel then stays null and the label is set to
        // null.
        Integer labelResId = -1;
        if( attrs != null ) {
            labelResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/com.solroren.sw.SWE", "label", -1);
        }
        if( labelResId != -1 )
            mLabel = context.getString(labelResId);
        setLabel(mLabel);

        // The constructor throws for any other context, because onClick needs a support
        // FragmentManager.
        if (context instanceof FragmentActivity) {
            mActivity = (FragmentActivity) context;
        } else {
            throw new RuntimeException("MLWidget: Use this widget only in FragmentActivity !!!");
        }
    }


    private OnDataChangeListener mInnerDCL = new OnDataChangeListener() {
        @Override
        public void onDataChange(Object issuer, Object info) {
            // The dialog's info object is cast to the model, so the dialog must send a
            // GeographyModel.
            mCurrentModel = (Geography.GeographyModel) info;
            updateWidget();
            MLWidget.this.onDataChange();
        }
    };


    @Override
    protected void onDataChange() {
        if (mDataChangelistener != null) {
            mDataChangelistener.onDataChange(this, mCurrentModel);
        }
    }

    @Override
    protected void updateWidget() {
        // A null model leaves whatever text is already shown unchanged.
        if(mCurrentModel != null)
            mValueView.setText(mCurrentModel.name);
    }

    public void setLabel(int label){
        mLabelView.setText(label);
    }

    public void setLabel(String label){
        mLabelView.setText(label);
    }


    /**
     * Sets the value without calling onDataChange, so the external listener is not notified.
     */
    public void setSelectedModel(Geography.GeographyModel model) {
        mCurrentModel = model;
        updateWidget();
    }

    @Override
    public final void onClick(View v) {
        // A new dialog is created on every click and seeded with the current model; its tag is the
        // class's simple name.
        mSpinnerDialog = new MLWidgetDlg(mInnerDCL, mCurrentModel);
        mSpinnerDialog.setLabel(mLabel);
        mSpinnerDialog.show(mActivity.getSupportFragmentManager(), MLWidgetDlg.class.getSimpleName());
   }


}
