/*
 * Declares the activity for the Merch questionnaire list; all of its behaviour comes from
 * BaseActivity, with QuestionnairesForMerchActivityModel as the type argument.
 */
package com.solroren.sw.SWE.questionnaire.quest_for_merch;

import com.solroren.sw.SWE.core.BaseActivity;
import com.solroren.sw.SWE.questionnaire.quest_for_merch.model.QuestionnairesForMerchActivityModel;

public class QuestionnairesForMerchActivity extends BaseActivity<QuestionnairesForMerchActivityModel> {
}
