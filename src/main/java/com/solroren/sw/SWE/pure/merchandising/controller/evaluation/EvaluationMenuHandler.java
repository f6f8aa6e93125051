/*
 * Shows a small menu dialog for one stored evaluation result. Its only action, delete, overwrites
 * the result with an empty string through MerchResultsData and tells an optional listener about
 * the change. showMenu inflates the layout, sizes the window and wires the button before showing
 * the menu.
 */
package com.solroren.sw.SWE.pure.merchandising.controller.evaluation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchResultsData;

public class EvaluationMenuHandler
{
    public static abstract class ResultValueChangeListener
    {
        public abstract void onChanged(String newValue);
    }

    /**
     * Short form with no object id and no change listener.
     */
    public static void showMenu(Context context,
                                String fp_Id,
                                int ms_Id,
                                int eu_Id,
                                String resultValue,
                                TargetType targetType) {
        showMenu(context, fp_Id, ms_Id, eu_Id, resultValue, targetType, null, null);
    }

    public static void showMenu(Context context,
                                String fp_Id,
                                int ms_Id,
                                int eu_Id,
                                String resultValue,
                                TargetType targetType,
                                String object_Id,
                                ResultValueChangeListener resValChangeListener) {
        // Inflating with a null parent ignores the layout root's own size parameters. setLayout
        // after setContentView then makes the window full width and as tall as its content.
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_evaluation_menu, null);
        BaseDialog menu = new BaseDialog(context);
        menu.setContentView(rootView);
        menu.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Listeners are wired after setContentView, so findViewById inside can find the delete
        // button.
        initMenuListeners(menu, fp_Id, ms_Id, eu_Id, resultValue, targetType, object_Id, resValChangeListener);
        menu.show();
    }

    private static void initMenuListeners(final BaseDialog menu,
                                          final String fp_Id,
                                          final int ms_Id,
                                          final int eu_Id,
                                          String resultValue,
                                          final TargetType targetType,
                                          final String object_Id,
                                          final ResultValueChangeListener resValChangeListener) {

        Button btnDelete = (Button) menu.findViewById(R.id.id_evaluation_menu_delete);
        // Delete is disabled when there is nothing to clear, meaning a null or empty value.
        btnDelete.setEnabled(resultValue != null && resultValue.length() != 0);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing stores "" rather than removing the record. The listener receives the
                // same empty string.
                MerchResultsData.setResultValue(fp_Id, ms_Id, eu_Id, "", targetType, object_Id);
                if (resValChangeListener != null) {
                    resValChangeListener.onChanged("");
                }
                menu.dismiss();
            }
        });
    }
}
