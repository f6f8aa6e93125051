/*
 * Builds a filter panel of merchandising evaluations. The panel is keyed by a target type, an fp
 * id and an ms id, and it lets the user edit evaluation values in place before applying them as a
 * values-list filter value. init copies the identifying values from the arguments bundle into
 * fields and builds the search criteria. onCreateView then creates the adapter and seeds the rows,
 * either from the restored filter value or from JSON state saved for the current visit. saveState
 * writes the live entries back on pause and on detach, using the same composite key. The inner
 * adapter records each entry it creates and wires listeners that write edits into that entry's
 * result value.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.filters;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.navigation.merchendising.evaluation.EUObjectEvaluationsAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.evaluation.EvaluationHandler;
import com.solroren.sw.SWE.visit.navigation.merchendising.evaluation.EvaluationMenuHandler;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEUFilterSC;
import com.solroren.sw.SWE.widgets.ThreeStateCheckBox;
import com.solroren.sw.corelib.compat.widgets.EditTextWithBackListener;
import com.solroren.sw.corelib.general.EvaluationType;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.ValuesListValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.corelib.visit.navigation.merchendising.evaluation.EUObjectEvaluationsListEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EUFilter extends CustomViewFilter implements View.OnClickListener {

    /**
     * The four fields below are refilled from the arguments by init. Together they make up the key
     * under which panel state is saved and read.
     */
    private TargetType mTargetType;

    private String mFP_Id;

    private int mMS_Id;

    private long mOlCardId;

    /**
     * Argument keys. Keeping these values in the arguments bundle lets init rebuild the fields
     * after the fragment is recreated.
     */
    private static final String BUNDLE_KEY_TARGET_TYPE = "BUNDLE_KEY_TARGET_TYPE";

    private static final String BUNDLE_KEY_FP_ID = "BUNDLE_KEY_FP_ID";

    private static final String BUNDLE_KEY_MS_ID = "BUNDLE_KEY_MS_ID";

    private static final String BUNDLE_KEY_VISIT_ID = "BUNDLE_KEY_VISIT_ID";

    /**
     * Live entries shown in the panel. The apply button uses them as the filter value, and
     * saveState persists them. They are filled through EvaluationAdapter.createView.
     */
    private List<EUObjectEvaluationsListEntry> mEUEntries = new ArrayList<>();

    /**
     * Entries used to seed the panel. They come from the restored filter value or from the state
     * saved for this visit.
     */
    private List<EUObjectEvaluationsListEntry> mDefaultEUEntries = new ArrayList<>();

    private EvaluationAdapter mEvaluationsAdapter;

    /**
     * Rebuilt by init from the three ids. Each new EvaluationAdapter receives it.
     */
    private MerchEUFilterSC merchEUFilterSC;

    /**
     * Looks up the visit once, as the OLCard_Id of the outlet card header being edited, with -1
     * passed as the fallback. The visit id is stored with the other arguments so later init calls
     * reuse it instead of querying again.
     */
    public static EUFilter newInstance(TargetType targetType, String fp_Id, int ms_Id) {
        EUFilter filter = new EUFilter();
        long visitId = MainDbProvider.queryForLong(-1L, "Select OLCard_Id From tblOutletCardH Where Edit <> 0",
                new Object[0]);
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_TARGET_TYPE, targetType.getId());
        bundle.putString(BUNDLE_KEY_FP_ID, fp_Id);
        bundle.putInt(BUNDLE_KEY_MS_ID, ms_Id);
        bundle.putLong(BUNDLE_KEY_VISIT_ID, visitId);

        filter.setArguments(bundle);

        return filter;
    }

    @Override
    protected void onRestoreStateFromValue() {
        mDefaultEUEntries.clear();
        // Replaces the list with the filter's stored value list through an unchecked cast.
        // onCreateView then copies it into the live entries.
        mDefaultEUEntries = (List<EUObjectEvaluationsListEntry>) mFilter.getFilterValueModelListValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.merch_frg_oe_filter, null);
        view.findViewById(R.id.merch_filter_oe_apply_button).setOnClickListener(this);
        view.findViewById(R.id.merch_filter_oe_clean_button).setOnClickListener(this);

        // Must run before the adapter is built, because it fills the ids and merchEUFilterSC that
        // the adapter receives. The value false skips the rebuild branch, since no adapter exists
        // yet.
        init(false);
        mEvaluationsAdapter = new EvaluationAdapter(getActivity(),
                (LinearLayout) view.findViewById(R.id.id_dialog_object_evaluation_list),
                merchEUFilterSC, mTargetType, mFP_Id, mMS_Id);

        // No restored value: fall back to the state saved for this visit
        if (mDefaultEUEntries.isEmpty()) {
            // The key must match the one used in saveState. For example, fp id "A1" and ms id 5
            // give "act_Merchandising_<targetType>_A1_5".
            String activityFiltersState = DbBizVisit.getActivityFiltersState(mOlCardId, String.format("%s_%s_%s_%s", "act_Merchandising", mTargetType, mFP_Id, mMS_Id));
            if (!TextUtils.isEmpty(activityFiltersState)) {
                try {
                    JSONObject json = new JSONObject(activityFiltersState);
                    // Saved state keeps the list under "value", next to the filter id. Malformed
                    // JSON is ignored, so the panel simply starts with no seeded entries.
                    mDefaultEUEntries = (List<EUObjectEvaluationsListEntry>) ((ValuesListValueModel) new ValuesListValueModel().parseModel(json.getJSONObject("value"))).getValue();
                } catch (JSONException ignored) {

                }
            }
        }
        if (mDefaultEUEntries != null && !mDefaultEUEntries.isEmpty()) {
            // Seeds the live list and notifies the selection listener so the filter counts as
            // selected. refresh then draws a row for each seeded entry.
            mEUEntries.clear();
            mEUEntries.addAll(mDefaultEUEntries);
            if (getSelectionListener() != null) {
                getSelectionListener().onFilterSelected(mFilter);
            }
            mEvaluationsAdapter.refresh();
        }

        return view;
    }

    @Override
    public void resetViewFilter() {
        // Passing true clears the live entries and, once a view exists, rebuilds the adapter over
        // an emptied container.
        init(true);
    }

    @Override
    public String getFilterTextValue() {
        return getString(R.string.label_merch_oe_filter_applied);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.merch_filter_oe_apply_button: {
                // Applies whatever values the rows currently hold.
                setFilterValueFromValuesList(mEUEntries);
                break;
            }
            case R.id.merch_filter_oe_clean_button: {
                // Clears the applied value and the seed entries before resetting. A later
                // onCreateView then finds no restored list and reads only saved state.
                setFilterValue(null);
                mDefaultEUEntries.clear();
                resetFilter();
                break;
            }
        }
    }

    @Override
    public void onPause() {
        // Saves before pausing so that unapplied edits survive. selfDetach saves for the same
        // reason.
        saveState();
        super.onPause();
    }

    @Override
    public void selfDetach() {
        saveState();
        super.selfDetach();
    }

    /**
     * Switches the panel to new ids by rewriting the arguments. Saved merchandising state for this
     * visit is deleted first, and the seed list is cleared, so the old rows are not restored under
     * the new ids.
     */
    public void reInit(TargetType targetType, String fp_Id, int ms_Id, boolean needReRead) {
        Bundle b = getArguments();
        b.putInt(BUNDLE_KEY_TARGET_TYPE, targetType.getId());
        b.putString(BUNDLE_KEY_FP_ID, fp_Id);
        b.putInt(BUNDLE_KEY_MS_ID, ms_Id);
        MainDbProvider.execSQL("Delete From tblVisitActivitiesState Where OLCard_Id = " + b.getLong(BUNDLE_KEY_VISIT_ID) + " and ActivityId = 'act_Merchandising'");
        mDefaultEUEntries.clear();
        init(needReRead);
    }

    private void init(boolean reRead) {
        Bundle b = getArguments();
        mTargetType = TargetType.fromId(b.getInt(BUNDLE_KEY_TARGET_TYPE));
        mFP_Id = b.getString(BUNDLE_KEY_FP_ID);
        mMS_Id = b.getInt(BUNDLE_KEY_MS_ID);
        mOlCardId = b.getLong(BUNDLE_KEY_VISIT_ID);
        merchEUFilterSC = new MerchEUFilterSC(mTargetType, mFP_Id, mMS_Id);
        // The rebuild happens only after onCreateView has created an adapter. Live entries are
        // cleared and old row views removed, so the new adapter's createView calls refill the list
        // without duplicates. Without a view, only the fields are updated.
        if (reRead && mEvaluationsAdapter != null) {
            mEUEntries.clear();
            View view = getView();
            if (view != null) {
                ((LinearLayout) view.findViewById(R.id.id_dialog_object_evaluation_list)).removeAllViews();
                mEvaluationsAdapter = new EvaluationAdapter(getActivity(),
                        (LinearLayout) view.findViewById(R.id.id_dialog_object_evaluation_list),
                        merchEUFilterSC, mTargetType, mFP_Id, mMS_Id);
            }
        }
    }

    private void saveState() {
        try {
            // Nothing is written when there is no filter or no entry. The text value is stored
            // only while the filter is selected; otherwise it is an empty string.
            if (mFilter != null && !mEUEntries.isEmpty()) {
                ValuesListValueModel filterValueModel = new ValuesListValueModel(mEUEntries, mFilter.isSelected() ? getFilterTextValue() : "");
                JSONObject json = new JSONObject();
                json.put("id", mFilter.getFilterId());
                json.put("value", filterValueModel.getJsonValue());

                // Uses the same key format as onCreateView, so the next panel for the same visit
                // and ids reads this state back.
                DbBizVisit.saveActivityState(mOlCardId, String.format("%s_%s_%s_%s", "act_Merchandising", mTargetType, mFP_Id, mMS_Id), json.toString(), 0, null);
            }
        } catch (JSONException ignored) {}
    }

    /**
     * Picks a dialog by evaluation data type. String, Double and Integer share the edit dialog,
     * and only the Date and Spinner dialogs receive the change listener. Date needs parentContext
     * to be a FragmentActivity to reach its fragment manager. Any other type opens nothing.
     */
    public static void showEvaluationDialog(Context parentContext, String fpId, int msId, int euId, String evaluationName, String resultValue, EvaluationType dataType, TargetType targetType, String objectId, EvaluationHandler.ResultValueChangeListener resultValueChangeListener) {
        switch (dataType) {
            case String:
            case Double:
            case Integer: {
                EvaluationHandler.showEvaluationDialogEdit(parentContext, fpId, msId, euId, dataType, targetType, objectId).show(evaluationName, resultValue, null, null);
                break;
            }
            case Boolean: {
                EvaluationHandler.showEvaluationDialogBoolean(parentContext, fpId, msId, euId, targetType, objectId).show(evaluationName, resultValue, null);
                break;
            }
            case Date: {
                EvaluationHandler.showEvaluationDialogDate(fpId, msId, euId, resultValue, targetType, objectId, resultValueChangeListener, null)
                        .show(((FragmentActivity) parentContext).getSupportFragmentManager(), null);
                break;
            }
            case Spinner: {
                EvaluationHandler.showEvaluationDialogSpinner(parentContext, fpId, msId, euId, targetType, objectId, resultValueChangeListener).show(euId, evaluationName, resultValue, null);
                break;
            }
        }
    }

    /**
     * Adapter that keeps mEUEntries in step with the rows it draws and pushes each user edit into
     * its entry.
     */
    private class EvaluationAdapter extends EUObjectEvaluationsAdapter {

        public EvaluationAdapter(Context context,
                                 LinearLayout itemsContainer,
                                 MerchEUFilterSC merchEUSC,
                                 TargetType targetType,
                                 String fpId,
                                 int msId) {
            super(context, itemsContainer, merchEUSC, targetType, fpId, msId);
        }

        @Override
        protected View createView(final EUObjectEvaluationsListEntry entry) {
            // Recording each entry here is how mEUEntries fills after init clears it.
            mEUEntries.add(entry);
            return super.createView(entry);
        }

        @Override
        protected View getEditView(EUObjectEvaluationsListEntry entry) {
            View view = super.getEditView(entry);
            final EditTextWithBackListener etValue = view.findViewById(R.id.evaluation_value);
            etValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // The comparison skips writing when the text already equals the stored value.
                    String newValue = etValue.getText().toString();
                    if (!newValue.equals(entry.getResultValue())) {
                        entry.setResultValue(newValue);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            return view;
        }

        @Override
        protected View getCheckBoxView(EUObjectEvaluationsListEntry entry) {
            View view = super.getCheckBoxView(entry);
            final ThreeStateCheckBox tscb = view.findViewById(R.id.id_dialog_checkbox_value);
            tscb.setOnStateChangedListener(v -> {
                clearFocus();
                // state 1 is checked, state 2 is unchecked, anything else is undefined
                String newValue = tscb.getState() == 1
                        ? "1"
                        : tscb.getState() == 2
                        ? "0"
                        : "";
                entry.setResultValue(newValue);
                // Hides the soft keyboard after a toggle, since clearFocus alone leaves it
                // showing.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            });

            return view;
        }

        @Override
        protected View getDateSpinnerView(EUObjectEvaluationsListEntry entry) {
            View view = super.getDateSpinnerView(entry);
            // A tap opens the type-specific dialog. The chosen value goes both into the entry and
            // into the row's value text, so what is shown and what is saved stay in step.
            view.setOnClickListener(v -> {
                clearFocus();
                EUFilter.showEvaluationDialog(mContext, mFP_Id, mMS_Id, entry.getEU_Id(), entry.getFilterTextValue(), entry.getResultValue(), entry.getDataType(), mTargetType, entry.getObject_Id(), new EvaluationHandler.ResultValueChangeListener() {
                    @Override
                    public void onChanged(String resultValue) {
                        entry.setResultValue(resultValue);
                        ((TextView) v.findViewById(R.id.evaluation_value)).setText(resultValue);
                    }
                });
            });
            // A long press opens the evaluation menu. Its result updates the entry and the row
            // text in the same way. Returning true consumes the press so no click follows.
            view.setOnLongClickListener(v -> {
                EvaluationMenuHandler.showMenu(mContext, mFP_Id, mMS_Id, entry.getEU_Id(), entry.getResultValue(), mTargetType, entry.getObject_Id(), new EvaluationMenuHandler.ResultValueChangeListener() {
                    @Override
                    public void onChanged(String resultValue) {
                        entry.setResultValue(resultValue);
                        ((TextView) v.findViewById(R.id.evaluation_value)).setText(resultValue);
                    }
                }, null);
                return true;
            });
            return view;
        }

        /**
         * The base createView is called directly because the overridden one adds to mEUEntries.
         * Calling it inside this loop would modify the list being iterated.
         */
        public void refresh() {
            if (mEUEntries == null) {
                refreshList();
            } else {
                for (EUObjectEvaluationsListEntry entry : mEUEntries) {
                    super.createView(entry);
                }
            }
        }
    }
}
