/*
 * Shows the merchandiser questionnaire list from a database cursor and opens the questionnaire
 * pager for the tapped row. onCreate builds the cursor order and the adapter, and onCreateView
 * then attaches that adapter to an empty-aware list view. A tap on a row that has an actual
 * response and uses a cycle raises a non-cancelable dialog asking whether to reuse the previous
 * response. Either answer, or a tap on any other row, launches the pager for a result, and an OK
 * result refreshes the list through the same cursor order.
 */
package com.solroren.sw.general.questionnaire.quest_for_merch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.ToolbarFragment;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.general.questionnaire.QuestionnaireListAdapter;
import com.solroren.sw.general.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.general.questionnaire.db.DbQuestionnaireList;

import ra.dbengine.CursorOrder;

public class QuestionnairesForMerchFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {

    /**
     * Shared by startActivityForResult and the check in onActivityResult; results carrying any
     * other request code are ignored here.
     */
    public static final int REQUEST_CODE = 1;

    private QuestionnaireListAdapter mAdapter;
    private CursorOrder mCursorOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        // Built only when absent so the adapter's cursor and the later refresh in onActivityResult
        // work on the same query object.
        if (mCursorOrder == null)
            mCursorOrder = DbQuestionnaireList.getMerchQuestionnaireList();
        mAdapter = new QuestionnaireListAdapter(getActivity(), DbBase.open(mCursorOrder));

        mShowCommonMenuToolbar=false;
        mShowNavigationBack=true;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_main_menu_questionnaires_for_merch);
        ListViewEmpty listViewEmpty = new ListViewEmpty(getActivity());
        listViewEmpty.setAdapter(mAdapter);
        container.addView(listViewEmpty);
        listViewEmpty.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Both conditions must hold for the prompt; a row without an actual response, or one that
        // does not use a cycle, opens the pager directly with usePrevResponse false.
        if (mAdapter.hasActualResponse(position) && mAdapter.useCycle(position))
        {
            // Non-cancelable, so it closes only through its buttons: OK starts the pager reusing
            // the previous response and Cancel starts it without. The position is captured as
            // final for the listeners.
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.msg_questionnaires_for_merch_load_data)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            startQuestionnairePager(mAdapter.getItem(position).questionnaireId,
                                    true);
                            dlg.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            startQuestionnairePager(mAdapter.getItem(position).questionnaireId,
                                    false);
                            dlg.dismiss();
                        }
                    })
                    .setCancelable(false);

            dialog.create().show();
        }
        else
            startQuestionnairePager(mAdapter.getItem(position).questionnaireId,
                    false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            // Hands the adapter's cursor order back to the list query with a null sort order, so
            // the list reflects what the pager saved.
            DbQuestionnaireList.updateMerchQuestionnaireList(mCursorOrder, null);
        }
    }

    /**
     * Extras carry the questionnaire id, a merchandiser flag that is always true here, and the
     * reuse choice; starting for a result lets onActivityResult refresh the list.
     */
    private void startQuestionnairePager(String questionnaireId, boolean usePrevResponse){
        final Intent intent = new Intent(getActivity(), QuestionnairePagerActivity.class);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", questionnaireId);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_MERCH", true);
        intent.putExtra("USE_PREV_RESPONSE_KEY", usePrevResponse);
        startActivityForResult(intent, REQUEST_CODE);
    }
}
