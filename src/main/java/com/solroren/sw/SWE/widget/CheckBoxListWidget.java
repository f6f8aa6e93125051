/*
 * A labelled row that opens a CheckBoxListDialog when tapped, passing the list, change listener
 * and empty-message id set through the setters. The layout template, label and dialog title come
 * from Widget styled attributes, and the template must contain the label view that initView looks
 * up. onClick hands over whatever fields are set at that moment, so setList and
 * setOnChangeListener belong before the first tap.
 */
package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.CheckBoxListDialog;
import com.solroren.sw.SWE.other_model.CheckBoxListModel;

import java.util.ArrayList;

public class CheckBoxListWidget extends BaseWidget implements View.OnClickListener {
    private ArrayList<CheckBoxListModel> mList;
    /**
     * -1 means no empty-message id was set; it is passed to the dialog unchanged.
     */
    private int mIdEmptyMessage = -1;
    private  CheckBoxListDialog.OnChangedListener mListener;
    private int mLayoutTemplateId;
    private TextView mTextViewLabel;
    private String mLabel;
    private String mDialogTitle;

    public CheckBoxListWidget(Context context, AttributeSet attrs) {
	super(context, attrs);
	TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.Widget);
	mLayoutTemplateId = attributes.getResourceId(7, R.layout.widget_checkbox_list_template);
	mLabel = attributes.getString(R.styleable.Widget_label);
	mDialogTitle = attributes.getString(8);
	attributes.recycle();

	// Inflation must come before initView, which finds the label inside the inflated template.
	initLayout();
	initView();
	mTextViewLabel.setText(mLabel);
	setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	CheckBoxListDialog dialog = new CheckBoxListDialog(getContext(), mList, mListener, mIdEmptyMessage);
	dialog.setTitle(mDialogTitle);
	dialog.show();
    }

    public void setList(ArrayList<CheckBoxListModel> value) {
	mList = value;
    }

    public void setOnChangeListener(final CheckBoxListDialog.OnChangedListener listener) {
	mListener = listener;
    }

    public void setVisiblity(int visibility) {
	super.setVisibility(visibility);
    }

    /**
     * Maps true to VISIBLE and false to GONE, so a hidden widget takes no space.
     */
    public void setVisibility(boolean visibility) {
	setVisiblity(visibility ? View.VISIBLE : View.GONE);
    }

    public void setEmptyMessage(int id) {
	mIdEmptyMessage = id;
    }

    private void initLayout() {
	LayoutInflater.from(getContext()).inflate(mLayoutTemplateId, this, true);
    }

    private void initView() {
	mTextViewLabel = (TextView) findViewById(R.id.widget_checkbox_list_template_label);
    }
}
