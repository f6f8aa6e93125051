/*
 * Lists the questionnaires from an outlet's last visit and opens a tapped one in
 * QuestionnairePagerActivity with the questionnaire disabled. onCreate takes the outlet id from
 * the saved state when the fragment is recreated and from the arguments otherwise, then loads the
 * list once into the adapter. onCreateView attaches that adapter to a new ListViewEmpty, and
 * onSaveInstanceState writes the id back under the same key.
 */
package com.solroren.sw.general.outlets;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.questionnaire.QuestionnaireListAdapter;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;

public class QuestionnaireLastVisitFragment extends BaseOutletInfoFragment implements
        AdapterView.OnItemClickListener {

    private QuestionnaireListAdapter mAdapter;
    private long mOutletId;

    public static final String BUNDLE_KEY_CUSTOMER_ID = "BUNDLE_KEY_CUSTOMER_ID";
    public static final String BUNDLE_OL_CARD_ID = "BUNDLE_OL_CARD_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mToolbarUseMode = 2;

        // On recreation the arguments are skipped and the id comes from onSaveInstanceState, which
        // uses the same key.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            mOutletId = args.getLong("BUNDLE_OUTLET_ID");
        } else {
            mOutletId = savedInstanceState.getLong("BUNDLE_OUTLET_ID");
        }

        // The list is read only here; unlike the payments page, nothing reloads it on resume.
        mAdapter = new QuestionnaireListAdapter(getActivity(),
                DbQuestionnaireList.getLastVisitQuestionnaireList(mOutletId));
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout fragmentContainer,
                                Bundle savedInstanceState) {
        ListViewEmpty listView = new ListViewEmpty(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        fragmentContainer.addView(listView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs an open event each time this page becomes visible to the user.
        if (isVisibleToUser)
            Logger.log(Event.OrderFormOLInfoQuestionnaire, Activity.Open);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the key that onCreate reads on recreation.
        outState.putLong("BUNDLE_OUTLET_ID", mOutletId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(Event.QuestionnaireList, Activity.Click);

        Intent intent = new Intent(getActivity(), QuestionnairePagerActivity.class);

        QuestionnaireListModel data = (QuestionnaireListModel) parent.getAdapter()
                .getItem(position);
        // details must hold a numeric string, since a non-numeric value makes Long.valueOf throw
        // NumberFormatException; the parsed value is sent as both the last-visit id and the
        // customer id.
        long customerId = Long.valueOf(data.details);

        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", data.questionnaireId);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_NAME", data.name);
        intent.putExtra("BUNDLE_KEY_DISABLE_QUESTIONNAIRE", true);
        intent.putExtra("BUNDLE_KEY_LAST_VISIT_ID", customerId);
        intent.putExtra("BUNDLE_KEY_OUTLET_ID", mOutletId);
        intent.putExtra(BUNDLE_KEY_CUSTOMER_ID, customerId);

        startActivity(intent);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_request_menu_questionnaire;
    }
}
