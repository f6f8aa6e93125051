/*
 * Asks for confirmation before deleting a stored evaluation answer. On OK, the dialog writes an
 * empty string as the result, notifies the change listener and the static answer-chosen listener,
 * then closes.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.evaluation;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.list.MerchandisingListHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchResultsData;

public class EvaluationMenuHandler
{
    /**
     * Set only by the short overload; the long overload reads whatever value was stored by an
     * earlier call.
     */
    private static MerchandisingListHolder.OnAnswerChosenListener mOnAnswerChosenListener;

    public static AlertDialog showMenu(Context context, String fpId, int msId, int eu_id, String resultValue, TargetType type, DialogInterface.OnDismissListener onDismissListener, MerchandisingListHolder.OnAnswerChosenListener answerChosenListener)
    {
        mOnAnswerChosenListener = answerChosenListener;
        // The short overload passes no object id and no change listener.
        return showMenu(context, fpId, msId, eu_id, resultValue, type, null, null, onDismissListener);
    }

    public static AlertDialog showMenu(Context context, String fpId, int msId, int eu_id, String resultValue, TargetType type, String objectId, ResultValueChangeListener resultValueChangeListener, DialogInterface.OnDismissListener onDismissListener)
    {
        // An empty or null answer has nothing to delete, so no dialog is built and callers get
        // null.
        if (resultValue == null || resultValue.length() == 0)
            return null;

        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_merchandising_context_delete)
                .setPositiveButton(R.string.label_ok, (dialogInterface, i) -> {
                    MerchResultsData.setResultValue(fpId, msId, eu_id, "", type, objectId);
                    if (resultValueChangeListener != null)
                        resultValueChangeListener.onChanged("");

                    if (mOnAnswerChosenListener!=null)
                        mOnAnswerChosenListener.updateListData();
                    dialogInterface.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(onDismissListener)
                .create();
        // The dialog is shown before being returned, so callers receive a dialog that is already
        // visible.
        alertDialog.show();
        return alertDialog;
    }

    public static abstract class ResultValueChangeListener
    {
        public abstract void onChanged(String value);
    }
}
