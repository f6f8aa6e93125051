package com.solroren.sw.SWE.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.solroren.sw.SWE.dialogs.EditDialog;

/**
 * Button widget that edits its value in a single EditDialog created with the widget.
 */
public class EditWidget extends BaseButtonWidget {
	
	private EditDialog dialog;
	
	/**
	 * This listener will be called in onAccept()
	 */
	private OnDataChangeListener definedListener = null;
	
	/**
	 * This params will be used for one dialog only.
	 * to use properties of current dialog
	 */
	private final EditDialog.EditTextParams editParams = new EditDialog.EditTextParams(getAttributesArray());
	
	/**
	 * onAccept listener for dialog.
	 */
	private OnClickListener onAccept = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			// The value is stored before the listener runs. The listener receives the accept view
			// and null data.
			setValue(dialog.getValue());
			if (definedListener != null) {
				definedListener.onDataChange(v, null);
			}
			dialog.dismiss();
		}
	};

	public EditWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		dialog = new EditDialog(context);
		dialog.setOnAcceptListener(onAccept);
	}
	
	public void setOnAcceptListener(OnDataChangeListener listener) {
		definedListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Every click reopens the dialog with the current label and value.
		dialog.show(getLabel(), getValue(), editParams);
	}
}
