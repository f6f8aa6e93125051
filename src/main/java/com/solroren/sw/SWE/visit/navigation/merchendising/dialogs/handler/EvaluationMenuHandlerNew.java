/*
 * Offers to clear an evaluation's stored result after a long press. showMenu shows a confirmation
 * AlertDialog only when there is a non-empty value; its OK button writes an empty string through
 * MerchResultsData and reports that empty value to the optional change listener, while the
 * negative button just closes the dialog.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.handler;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchResultsData;

public class EvaluationMenuHandlerNew {
    /**
     * Overload for general lists: no object id and no change listener.
     */
    public static AlertDialog showMenu(final Context context, final String fp_Id,
                                       final int ms_Id, final int eu_Id, final String resultValue,
                                       final TargetType targetType,
                                       final DialogInterface.OnDismissListener listener) {
        return showMenu(context, fp_Id, ms_Id, eu_Id, resultValue, targetType, null, null, listener);
    }

    public static AlertDialog showMenu(final Context context, final String fp_Id,
                                       final int ms_Id, final int eu_Id, final String resultValue,
                                       final TargetType targetType, final String object_Id,
                                       final ResultValueChangeListener resValChangeListener,
                                       DialogInterface.OnDismissListener listener) {
        AlertDialog alert = null;
        // With a null or empty value no dialog is created, null is returned and the dismiss
        // listener never fires.
        if (resultValue != null && resultValue.length() != 0) {
            alert = new AlertDialog.Builder(context)
                    .setTitle(R.string.label_merchandising_context_delete)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            MerchResultsData.setResultValue(fp_Id, ms_Id, eu_Id, "", targetType, object_Id);
                            if (resValChangeListener != null)
                                resValChangeListener.onChanged("");
                            // Dismissing here also runs the dismiss listener set below, just as
                            // closing through the negative button does.
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .setOnDismissListener(listener)
                    .create();
            alert.show();
        }
        return alert;
    }

    /**
     * A separate type from EvaluationHandlerNew.ResultValueChangeListener, so callers must pass
     * this one.
     */
    public static abstract class ResultValueChangeListener {
        public abstract void onChanged(String newResultValue);
    }
}
