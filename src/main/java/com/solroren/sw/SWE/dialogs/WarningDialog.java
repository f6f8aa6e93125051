/*
 * An abstract yes/no confirmation with an attention title, which cannot be cancelled, so it closes
 * only through its two buttons. Each button runs its hook and then hides the dialog; subclasses
 * must supply onOK, while onCancel does nothing by default.
 */
package com.solroren.sw.SWE.dialogs;

import android.content.Context;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;

public abstract class WarningDialog extends MessageDialog
{
	public WarningDialog(Context context, int resId)
	{
		super(context);
		setTitle(R.string.c_msg_attention);
		setMessage(resId);
		setCancelable(false);

		// Clears any touch listener on the message view.
		mMessageView.setOnTouchListener(null);

		setOnButton(R.string.label_yes, new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onOK();
				// hide keeps the dialog object, so it can be shown again later.
				hide();
			}
		});

		setCancelButton(R.string.label_no, new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onCancel();
				hide();
			}
		});
	}

	public abstract void onOK();

	public void onCancel()
	{
	}
}
