package com.solroren.sw.SWE.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Text edit dialog of the older screens: the merchandising {@link
 * com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.EditDialog} shown without a dismiss listener.
 */
public class EditDialog extends com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.EditDialog {

    public EditDialog(Context context) {
        super(context);
    }

    public AlertDialog show(CharSequence title, CharSequence value, EditTextParams editTextParams) {
        return show(title, value, editTextParams, null);
    }

    /** The older screens' accept listener, called with the accept button. */
    public void setOnAcceptListener(View.OnClickListener listener) {
        setOnAcceptListener((DialogInterface.OnClickListener) (d, which) -> listener.onClick(((AlertDialog) d).getButton(which)));
    }
}
