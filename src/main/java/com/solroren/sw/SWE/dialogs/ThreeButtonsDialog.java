/*
 * A deprecated dialog with a message and three buttons, in which every setter finds its view by id
 * on each call and fills it from either a plain string or a string resource id. Setting a button's
 * text and listener does nothing else to the dialog, so any dismissing is left to the listener.
 */
package com.solroren.sw.SWE.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

@Deprecated
public class ThreeButtonsDialog extends BaseDialog
{
	public ThreeButtonsDialog(Context context)
	{
		super(context);
		setContentView(R.layout.dialog_three_buttons);
		// Spans the screen width and wraps its content height.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The view is looked up on every call instead of being cached, so the layout must contain this
	 * id before the call.
	 */
	public void setMessage(String text)
	{
		((TextView) findViewById(R.id.dialog_three_buttons_text)).setText(text);
	}

	public void setMessage(int resId)
	{
		((TextView) findViewById(R.id.dialog_three_buttons_text)).setText(resId);
	}

	public void setLeftButton(String text, View.OnClickListener onClickListener)
	{
		// Each call replaces the button's earlier listener; the dialog stays open unless the
		// listener closes it.
		Button b = (Button) findViewById(R.id.dialog_three_buttons_button_left);
		b.setText(text);
		b.setOnClickListener(onClickListener);
	}

	public void setMiddleButton(String text, View.OnClickListener onClickListener)
	{
		Button b = (Button) findViewById(R.id.dialog_three_buttons_button_middle);
		b.setText(text);
		b.setOnClickListener(onClickListener);
	}

	public void setRightButton(String text, View.OnClickListener onClickListener)
	{
		Button b = (Button) findViewById(R.id.dialog_three_buttons_button_right);
		b.setText(text);
		b.setOnClickListener(onClickListener);
	}

	public void setLeftButton(int resId, View.OnClickListener onClickListener)
	{
		Button b = (Button) findViewById(R.id.dialog_three_buttons_button_left);
		b.setText(resId);
		b.setOnClickListener(onClickListener);
	}

	public void setMiddleButton(int resId, View.OnClickListener onClickListener)
	{
		Button b = (Button) findViewById(R.id.dialog_three_buttons_button_middle);
		b.setText(resId);
		b.setOnClickListener(onClickListener);
	}

	public void setRightButton(int resId, View.OnClickListener onClickListener)
	{
		Button b = (Button) findViewById(R.id.dialog_three_buttons_button_right);
		b.setText(resId);
		b.setOnClickListener(onClickListener);
	}
}
