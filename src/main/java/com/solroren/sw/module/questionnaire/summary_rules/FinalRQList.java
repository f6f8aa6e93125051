/*
 * Builds the random-question summary shown before saving. It reads the response's score row,
 * computes a percentage and passes it to DbFinalRQ.writeActualResult. It then fills four counters
 * and lists the random questions below them. Questions come from RQDao and become rows through a
 * private BaseAdapter that serves only as a row factory and is attached to no list view. Rows of
 * type 0 act as section headings; other rows show an item.
 */
package com.solroren.sw.module.questionnaire.summary_rules;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.questionnaire.randomQuestion.RQDao;
import com.solroren.dbProviders.mainDb.questionnaire.randomQuestion.RQModel;
import com.solroren.sw.module.questionnaire.QRModel;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.db.DbFinalRQ;

import java.util.List;
import java.util.Locale;

public class FinalRQList {
    public static View getList(Context ctx, QRModel qrModel) {
        View root = LayoutInflater.from(ctx).inflate(R.layout.questionnaire_rq_final_layout, null);
        TextView dbScoreTotal = root.findViewById(R.id.questionnaire_rq_final_layout_count);
        TextView dbScoreActual = root.findViewById(R.id.questionnaire_rq_final_layout_correct_count);
        TextView dbScorePass = root.findViewById(R.id.questionnaire_rq_final_layout_score_pass);
        TextView dbScoreResult = root.findViewById(R.id.questionnaire_rq_final_layout_score_actual);

        // Counts and scores stay zero when the result query returns no row.
        int countTotal = 0;
        int countCorrect = 0;
        int dbActualScore = 0;
        int dbTotalScore = 0;
        int dbPassScore;
        double dbActualResultFormatted;
        // Columns are read by position: total questions, correct answers, total score and actual
        // score, in that order. Try-with-resources closes the cursor.
        try (Cursor c = MainDbProvider.query(DbFinalRQ.getResult(qrModel.getResponseId()))) {
            if (c.moveToFirst()) {
                countTotal = c.getInt(0);
                countCorrect = c.getInt(1);
                dbTotalScore = c.getInt(2);
                dbActualScore = c.getInt(3);
            }
        }
        dbPassScore = DbFinalRQ.getPassScore(qrModel.getQuestionnaireId());

        double dbActualResult = 0;
        // The percentage is the share of the total score reached, so 45 of 60 gives 75.0. A zero
        // total keeps the result at 0 rather than producing NaN or infinity.
        if (dbTotalScore != 0)
            dbActualResult = (dbActualScore / (double) dbTotalScore) * 100;
        dbActualResultFormatted = dbActualResult;

        //Write actual result as percent
        DbFinalRQ.writeActualResult(dbActualResult);

        dbScoreTotal.setText(String.format("%d", countTotal));
        dbScoreActual.setText(String.format("%d", countCorrect));
        dbScorePass.setText(String.format("%d", dbPassScore));
        // Locale.ENGLISH fixes the decimal point and two places, so 75.0 shows as 75.00 in any
        // device locale.
        dbScoreResult.setText(String.format("%s", String.format(Locale.ENGLISH, "%.02f", dbActualResultFormatted)));

        List<RQModel> rqModelList = RQDao.get().getRQList();

        LinearLayout sieveList = root.findViewById(R.id.questionnaire_rq_final_layout_container);
        Adapter mAdapter = new Adapter(ctx, rqModelList);
        // Every row is inflated and added at once. With no questions the container is hidden.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            sieveList.addView(mAdapter.getView(i, null, null));
        }
        if (mAdapter.getCount() == 0)
            sieveList.setVisibility(View.GONE);
        return root;
    }

    private static class Adapter extends BaseAdapter {

        private Context mContext;
        private List<RQModel> mCollection;

        protected Adapter(Context context, List<RQModel> collection) {
            mContext = context;
            mCollection = collection;
        }

        @Override
        public int getCount() {
            return mCollection.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public Object getItem(int i) {
            return mCollection.get(i);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final RQModel item = (RQModel) getItem(i);
            View v = LayoutInflater.from(mContext).inflate(R.layout.quest_rq_rule_item_row, viewGroup, false);
            TextView sectionName = v.findViewById(R.id.rq_rule_page_name);
            TextView itemName = v.findViewById(R.id.rq_rule_item);
            // Type 0 rows show the section name through a formatted page label and hide the item
            // text. Every other type shows only the item name.
            if (item.type == 0) {
                sectionName.setText(mContext.getString(R.string.label_questionnaires_page, item.sectionName));
                itemName.setVisibility(View.GONE);
            } else {
                itemName.setText(item.itemName);
                sectionName.setVisibility(View.GONE);
            }
            return v;
        }
    }
}
