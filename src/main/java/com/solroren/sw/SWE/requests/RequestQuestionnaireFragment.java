/*
 * Shows the questionnaires attached to one outlet request as a list and opens the chosen one in
 * QuestionnairePagerActivity. newInstance stores the outlet id and request id in the arguments.
 * onCreate reads them, builds the db command for the request and wraps its items in one of two
 * adapters chosen by the mobile module mode, and onCreateView puts that adapter into a
 * ListViewEmpty. A click starts the pager for a result, and an OK result reloads the command for
 * the same request and swaps the adapter's items, so the list shows what changed in the pager.
 */
package com.solroren.sw.SWE.requests;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.questionnaire.QuestionnaireListAdapter;
import com.solroren.sw.module.questionnaire.QuestionnaireListAdapterNew;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class RequestQuestionnaireFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {

    /**
     * Request code passed to startActivityForResult; onActivityResult reloads the list only when
     * the returned code equals it and the result is OK.
     */
    public static final int REQUEST_CODE = 1;
    private static final String BUNDLE_KEY_OUTLET_ID = "BUNDLE_KEY_OUTLET_ID";
    private static final String BUNDLE_KEY_REQUEST_ID = "BUNDLE_KEY_REQUEST_ID";

    private EntityListAdapter<QuestionnaireListModel> mAdapter;
    private DbQuestionnaireList.DbOutletRequestQuestionnaireListCmd dbOutletRequestQuestionnaireListCmd;
    private String mRequestId;
    private long mOutletId;

    /**
     * onCreate reads both keys from the arguments, so the fragment has to be created through this
     * factory rather than the bare constructor.
     */
    public static final RequestQuestionnaireFragment newInstance(long outletId, String requestId) {
        RequestQuestionnaireFragment f = new RequestQuestionnaireFragment();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_KEY_OUTLET_ID, outletId);
        args.putString(BUNDLE_KEY_REQUEST_ID, requestId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        mRequestId = getArguments().getString(BUNDLE_KEY_REQUEST_ID);
        // Built once per fragment instance; the same command object is re-queried in
        // onActivityResult instead of creating a new one.
        if (dbOutletRequestQuestionnaireListCmd == null)
            dbOutletRequestQuestionnaireListCmd = DbQuestionnaireList.getOutletRequestQuestionnaireList(mRequestId);
        // Every mode other than Supervisor gets QuestionnaireListAdapterNew, and Supervisor gets
        // QuestionnaireListAdapter. Both are fed the same items, and the field's EntityListAdapter
        // type keeps the rest of the class independent of the choice.
        mAdapter = Preferences.getObj().getMMMode() != MobileModuleMode.Supervisor ?
                new QuestionnaireListAdapterNew(getActivity(), dbOutletRequestQuestionnaireListCmd.getItems())
                : new QuestionnaireListAdapter(getActivity(), dbOutletRequestQuestionnaireListCmd.getItems());
        // Falls back to 0 when the key is missing; the value is only forwarded to the pager in
        // startQuestionnairePager.
        mOutletId = getArguments().getLong(BUNDLE_KEY_OUTLET_ID, 0);

        Logger.log(Event.RequestQuestioraireList, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.RequestQuestioraireList, Activity.Open);
    }

    @Override
    protected void onCreateView(@NonNull LayoutInflater inflater, @NonNull FrameLayout contentView,
                                @Nullable Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_outlet_request_menu_questionnaire);
        ListViewEmpty view = new ListViewEmpty(getActivity());
        view.setAdapter(mAdapter);
        contentView.addView(view);
        view.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(Event.RequestQuestioraireList, Activity.Click);
        // position indexes the adapter's current items, so after a reload in onActivityResult a
        // click maps to the refreshed list.
        startQuestionnairePager(mAdapter.getItem(position).questionnaireId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == android.app.Activity.RESULT_OK) {
            // Re-runs the query for the same request id so the list picks up what was saved in the
            // pager, then hands the fresh items to the adapter.
            dbOutletRequestQuestionnaireListCmd.update(null, mRequestId);
            mAdapter.setItems(dbOutletRequestQuestionnaireListCmd.getItems());
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_request_menu_questionnaire;
    }

    /**
     * Sends the questionnaire id, an outlet-request flag set to true, the outlet id and the
     * request id as extras, and the answer returns to onActivityResult under REQUEST_CODE.
     */
    private void startQuestionnairePager(String questionnaireId) {
        Intent i = new Intent(getActivity(), QuestionnairePagerActivity.class);
        i.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", questionnaireId);
        i.putExtra("BUNDLE_KEY_OUTLET_REQUEST_QUESTIONNAIRE", true);
        i.putExtra("BUNDLE_KEY_OUTLET_ID", mOutletId);
        i.putExtra("BUNDLE_KEY_OUTLET_REQUEST_ID", mRequestId);
        startActivityForResult(i, REQUEST_CODE);
    }
}
