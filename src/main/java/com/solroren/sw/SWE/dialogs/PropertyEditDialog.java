/*
 * A dialog with a title, two labelled text fields and two buttons, where each setter both fills
 * its part and makes that part visible, so callers show only what they configure. The widget
 * references are looked up once in the constructor and kept in final fields for all later setters
 * and getters. Keyboard focus goes to the first field: onStart focuses it and asks for the soft
 * keyboard, and show repeats the keyboard request after the current message has been handled.
 */
package com.solroren.sw.SWE.dialogs;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public class PropertyEditDialog extends BaseDialog
{
	private final TextView mTitleView;
	private final TextView mField1Label;
	private final EditText mField1Value;
	private final TextView mField2Label;
	private final EditText mField2Value;
	private final Button mButtonOk;
	private final Button mButtonCancel;

	public PropertyEditDialog(Context context)
	{
		super(context);
		setContentView(R.layout.dialog_edit);
		// Width follows the parent so the dialog spans the screen horizontally, while height wraps
		// its content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mTitleView = (TextView) findViewById(R.id.dialog_edit_title);

		mField1Label = (TextView) findViewById(R.id.dialog_edit_field_1_label);
		mField1Value = (EditText) findViewById(R.id.dialog_edit_field_1_value);
		mField2Label = (TextView) findViewById(R.id.dialog_edit_field_2_label);
		mField2Value = (EditText) findViewById(R.id.dialog_edit_field_2_value);

		mButtonOk = (Button) findViewById(R.id.dialog_edit_button_ok);
		mButtonCancel = (Button) findViewById(R.id.dialog_edit_button_cancel);
	}

	@Override
	public void show()
	{
		super.show();
		// A Handler created here posts to the current thread's queue, so this second keyboard
		// request runs only after show and onStart have returned.
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(mField1Value, InputMethodManager.SHOW_FORCED);
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// requestFocus does nothing on a view that is not focusable, so focusability is switched
		// on in both modes before asking for focus.
		mField1Value.setFocusable(true);
		mField1Value.setFocusableInTouchMode(true);
		mField1Value.requestFocus();
		mField1Value.requestFocusFromTouch();

		InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(mField1Value, InputMethodManager.SHOW_FORCED);
	}

	@Override
	public void setTitle(int resId)
	{
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setText(resId);
	}

	public void setTitle(String text)
	{
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setText(text);
	}

	public void setLabelField1(int resId)
	{
		// Setting a label also shows the matching edit field, so one call is enough to display the
		// pair.
		mField1Label.setVisibility(View.VISIBLE);
		mField1Value.setVisibility(View.VISIBLE);
		mField1Label.setText(resId);
	}

    public void setLabelField1(String text)
	{
		mField1Label.setVisibility(View.VISIBLE);
		mField1Value.setVisibility(View.VISIBLE);
		mField1Label.setText(text);
	}
    
	public void setValueField1(String value)
	{
        // Only the edit field is shown here, so a value without a label call appears unlabelled.
        mField1Value.setVisibility(View.VISIBLE);
		mField1Value.setText(value);
	}

	public void setLabelField2(int resId)
	{
		mField2Label.setVisibility(View.VISIBLE);
		mField2Value.setVisibility(View.VISIBLE);
		mField2Label.setText(resId);
	}

	public void setValueField2(String value)
	{
        mField2Value.setVisibility(View.VISIBLE);
		mField2Value.setText(value);
	}

	public String getValueField1()
	{
		// Returns the current text even if the field was never made visible, giving an empty
		// string when nothing was entered.
		return mField1Value.getText().toString();
	}

	public String getValueField2()
	{
		return mField2Value.getText().toString();
	}

	/**
	 * Hands out the widget itself so callers can change input type, listeners or hints that have
	 * no setter here.
	 */
	public EditText getEditText1()
	{
		return mField1Value;
	}

	public EditText getEditText2()
	{
		return mField2Value;
	}

	public void setOnButton(int resIdText, View.OnClickListener onClickListener)
	{
		// Each call makes the button visible and replaces any listener set before.
		mButtonOk.setVisibility(View.VISIBLE);
		mButtonOk.setText(resIdText);
		mButtonOk.setOnClickListener(onClickListener);
	}

	public void setCancelButton(int resIdText, View.OnClickListener onClickListener)
	{
		mButtonCancel.setVisibility(View.VISIBLE);
		mButtonCancel.setText(resIdText);
		mButtonCancel.setOnClickListener(onClickListener);
	}
}
