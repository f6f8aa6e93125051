/*
 * Filter dialog that lists the evaluation entries selected by MerchEUFilterSC for one target type,
 * fp_Id and ms_Id, and lets each entry's value be edited in place. The inner adapter records every
 * entry it builds a row for in mEUEntries and writes edits into those entry objects. Date and list
 * edits also go to storage through EvaluationHandler. Closing by back or by a touch outside the
 * window hides the dialog and passes mEUEntries to the OnDataChangeListener. A later show redraws
 * from the kept entries instead of querying again.
 */
package com.solroren.sw.SWE.pure.merchandising.controller.filter;

import android.content.Context;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.dialogs.DateTimeDialog;
import com.solroren.sw.SWE.dialogs.EditDialog;
import com.solroren.sw.SWE.pure.merchandising.controller.evaluation.EvaluationHandler;
import com.solroren.sw.SWE.pure.merchandising.controller.evaluation.EvaluationMenuHandler;
import com.solroren.sw.SWE.pure.merchandising.dialog.EUDialogCheckBox;
import com.solroren.sw.SWE.pure.merchandising.dialog.EUDialogList;
import com.solroren.sw.SWE.pure.merchandising.dialog.ObjectEvaluations.EUObjectEvaluationsAdapter;
import com.solroren.sw.SWE.pure.merchandising.dialog.ObjectEvaluations.EUObjectEvaluationsListEntry;
import com.solroren.sw.SWE.pure.merchandising.general.EvaluationType;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchEUFilterSC;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.SWE.widget.ThreeStateCheckBox;
import com.solroren.sw.SWE.widgets.EditTextWithBackListener;
import com.solroren.sw.core.db.collection.DbBase;

import java.util.ArrayList;
import java.util.List;

import ra.dbengine.CursorOrder;

public class EUFilterDialog extends BaseDialog
{
    private TargetType mTargetType;
    private String mFP_Id;
    private int mMS_Id;

    private CursorOrder mCursorOrder;
    /**
     * Created lazily by the adapter's createView. It stays null if no row was ever built, and that
     * null is what the change listener receives.
     */
    private List<EUObjectEvaluationsListEntry> mEUEntries;
    /**
     * Called on every close. A null listener makes onBackPressed throw NullPointerException.
     */
    private OnDataChangeListener mOnDataChangeListener;
    private EvaluationAdapter mEvaluationsAdapter;

    public EUFilterDialog(Context context,
                          TargetType targetType,
                          String fp_Id,
                          int ms_Id,
                          OnDataChangeListener changeListener) {
        super(context);

        // The layout must be set before the adapter's container is looked up by id.
        setContentView(R.layout.dialog_oe_filter);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mTargetType = targetType;
        mFP_Id = fp_Id;
        mMS_Id = ms_Id;
        mOnDataChangeListener = changeListener;

        // The entry query is fixed at construction. Later shows reuse the entries loaded from this
        // cursor.
        mCursorOrder = new CursorOrder(new MerchEUFilterSC(mTargetType, mFP_Id, mMS_Id));

        mEvaluationsAdapter = new EUFilterDialog.EvaluationAdapter(context,
                (LinearLayout) findViewById(R.id.id_dialog_object_evaluation_list),
                DbBase.open(mCursorOrder),
                mTargetType,
                mFP_Id,
                mMS_Id);

        // The first fill runs here. Through the createView override it fills mEUEntries, so
        // refresh in show takes its redraw branch whenever any entry exists.
        mEvaluationsAdapter.refreshList();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN outside the window closes the dialog. It goes through onBackPressed so
        // the data is reported. The method always returns false.
        if (isShowing() && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutOfBounds(getContext(), event) && getWindow().peekDecorView() != null) {
                onBackPressed();
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // hide rather than dismiss keeps the dialog and its rows, so show can redraw from
        // mEUEntries.
        hide();
        mOnDataChangeListener.onDataChange(this, mEUEntries);
    }

    public void show() {
        // refresh list
        mEvaluationsAdapter.refresh();
        super.show();
    }

    /**
     * The window touch slop widens the bounds. With a slop of 16 and a decor width of 500, x = -20
     * and x = 520 count as outside, while x = 510 does not.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * Same dispatch as EvaluationHandler.showEvaluationDialog, calling its builders. Only the
     * Spinner and Date paths use resValChangeListener, so Boolean and text edits opened from here
     * do not update the row.
     */
    public static void showEvaluationDialog(
            Context context,
            String fp_Id,
            int ms_Id,
            int eu_Id,
            String euName,
            String resultValue,
            EvaluationType euType,
            TargetType targetType,
            String object_Id,
            EvaluationHandler.ResultValueChangeListener resValChangeListener
    ) {
        switch (euType) {
            case Spinner: {
                EUDialogList euDialogList = EvaluationHandler.showEvaluationDialogSpinner(context, fp_Id, ms_Id,
                        eu_Id, euName, resultValue, euType, targetType, object_Id, resValChangeListener);
                euDialogList.show(eu_Id, euName, resultValue);
                break;
            }
            case Boolean: {
                EUDialogCheckBox euDialogCheckBox = EvaluationHandler.showEvaluationDialogBoolean(context, fp_Id,
                        ms_Id, eu_Id, euName, resultValue, euType, targetType, object_Id);
                euDialogCheckBox.show(euName, resultValue);
                break;
            }
            case Date: {
                DateTimeDialog dateTimeDialog = EvaluationHandler.showEvaluationDialogDate(context, fp_Id, ms_Id,
                        eu_Id, euName, resultValue, euType, targetType, object_Id, resValChangeListener);
                dateTimeDialog.show();
                break;
            }
            case Integer:
            case Double:
            case String:
                EditDialog editDialog = EvaluationHandler.showEvaluationDialogEdit(context, fp_Id, ms_Id, eu_Id,
                        euName, resultValue, euType, targetType, object_Id);
                editDialog.show(euName, resultValue, null);
                break;
            default:
                break;
        }
    }

    /**
     * Inner, not static, so it reads and fills the dialog's mEUEntries and ids directly.
     */
    private class EvaluationAdapter extends EUObjectEvaluationsAdapter
    {
        public EvaluationAdapter(Context context, LinearLayout container, Cursor cursor, TargetType targetType, String fp_Id, int ms_Id) {
            super(context, container, cursor, targetType, fp_Id, ms_Id);
        }

        @Override
        protected android.view.View createView(final EUObjectEvaluationsListEntry entry) {
            if (mEUEntries == null) {
                mEUEntries = new ArrayList<>();
            }
            // Every row built through this override adds its entry, in build order.
            mEUEntries.add(entry);
            return super.createView(entry);
        }

        @Override
        protected android.view.View getEditView(final EUObjectEvaluationsListEntry entry) {
            // Typed text is copied into the entry when the field loses focus or back is pressed,
            // and only when it differs from the entry's value. A null stored value always counts
            // as different.
            final View v = super.getEditView(entry);
            final EditTextWithBackListener etValue = v.findViewById(R.id.evaluation_value);
            etValue.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    String newValue = etValue.getText().toString();
                    if (hasFocus) {
                        // Gaining focus only remembers the field in the base class's
                        // mLastFocusedEdit. Nothing is saved until focus is lost.
                        mLastFocusedEdit = etValue;
                    } else {
                        if (!newValue.equals(entry.getResultValue())) {
                            entry.setResultValue(newValue);
                        }
                    }
                }
            });

            etValue.setOnBackPressListener(false, new EditTextWithBackListener.IOnBackPressed()
            {
                @Override
                public void onBackPressed(EditTextWithBackListener editText) {
                    String newValue = etValue.getText().toString();
                    if (!newValue.equals(entry.getResultValue())) {
                        entry.setResultValue(newValue);
                    }
                }
            });
            return v;
        }


        @Override
        protected android.view.View getCheckBoxView(final EUObjectEvaluationsListEntry entry) {
            final View v = super.getCheckBoxView(entry);
            final ThreeStateCheckBox cbLabel = v.findViewById(R.id.id_dialog_checkbox_value);
            cbLabel.setOnStateChangedListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clearFocus();
                    // state 1 is checked, state 2 is unchecked, anything else is undefined
                    String s = (cbLabel.getState() == 1 ? "1" : (cbLabel.getState() == 2 ? "0" : ""));
                    entry.setResultValue(s);
                    // Hides any open keyboard after the tap, using the tapped view's window token.
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });
            return v;
        }

        @Override
        protected android.view.View getDateSpinnerView(final EUObjectEvaluationsListEntry entry) {
            final View v = super.getDateSpinnerView(entry);
            // Tapping opens the typed dialog with the entry's filter text as title. For list and
            // date types, the listener then updates the entry and the row's evaluation_value text.
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    clearFocus();
                    EUFilterDialog.showEvaluationDialog(mContext,
                            mFP_Id,
                            mMS_Id,
                            entry.getEU_Id(),
                            entry.getFilterTextValue(),
                            entry.getResultValue(),
                            entry.getDataType(),
                            mTargetType,
                            entry.getObject_Id(), new EvaluationHandler.ResultValueChangeListener() {
                                @Override
                                public void onChanged(String val) {
                                    entry.setResultValue(val);
                                    ((TextView) v.findViewById(R.id.evaluation_value)).setText(val);
                                }
                            });
                }
            });

            // Long press opens the delete menu. Returning true consumes the press so the click
            // handler does not also open a dialog.
            v.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v) {
                    EvaluationMenuHandler.showMenu(mContext, mFP_Id, mMS_Id, entry.getEU_Id(),
                            entry.getResultValue(), mTargetType, entry.getObject_Id(), new EvaluationMenuHandler.ResultValueChangeListener() {
                                @Override
                                public void onChanged(String val) {
                                    entry.setResultValue(val);
                                    ((TextView) v.findViewById(R.id.evaluation_value)).setText(val);
                                }
                            });
                    return true;
                }
            });
            return v;
        }

        public void refresh() {
            // Only a null list triggers a fresh load, which happens when the constructor's fill
            // built no rows.
            if (mEUEntries == null) { // first time
                refreshList();
            } else {
                for (EUObjectEvaluationsListEntry objEntry : mEUEntries) {
                    // Calls the base createView, bypassing the override, so redrawing does not add
                    // the same entries to mEUEntries again.
                    super.createView(objEntry);
                }
            }
        }
    }
}
