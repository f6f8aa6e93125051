/*
 * A dialog whose only setup is setting its content to the vacuum progress layout.
 */
package com.solroren.sw.SWE.dialogs;

import android.content.Context;

import com.solroren.sw.SWE.R;

public class VacuumProgressDialog extends BaseDialog
{
	public VacuumProgressDialog(Context context)
	{
		super(context);
		
		setContentView(R.layout.dialog_vacuum_progress);
	}
}
