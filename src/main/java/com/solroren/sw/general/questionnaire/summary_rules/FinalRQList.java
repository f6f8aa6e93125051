/*
 * Builds the random-question summary view for one questionnaire response. It reads one aggregate
 * row of counts and weights from DbFinalRQ, works out the achieved percentage, passes that value
 * to DbFinalRQ.writeActualResult and fills four text fields. It then asks DbFinalRQ for the
 * per-response list and stacks one row per entry into the layout's container. Each entry is drawn
 * either as a page heading or as an item name, depending on its type.
 */
package com.solroren.sw.general.questionnaire.summary_rules;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.general.questionnaire.QRModel;
import com.solroren.sw.general.questionnaire.db.DbFinalRQ;

import java.util.Locale;

public class FinalRQList
{
    public static View getList(Context context, QRModel mQRModel)
    {
        View result = LayoutInflater.from(context).inflate(R.layout.questionnaire_rq_final_layout, null);

        TextView tvCount = (TextView) result.findViewById(R.id.questionnaire_rq_final_layout_count);
        TextView tvCorrect = (TextView) result.findViewById(R.id.questionnaire_rq_final_layout_correct_count);
        TextView tvPass = (TextView) result.findViewById(R.id.questionnaire_rq_final_layout_score_pass);
        TextView tvActual = (TextView) result.findViewById(R.id.questionnaire_rq_final_layout_score_actual);
        LinearLayout errorContainer = (LinearLayout) result.findViewById(R.id.questionnaire_rq_final_layout_container);

        int count = 0;
        int correct = 0;
        int weightSum = 0;
        int total = 0;

        Cursor c = DbFinalRQ.getResult(mQRModel.getResponseId());
        // Columns are read by position: 0 is the question count, 1 the correct count, 2 the weight
        // sum and 3 the achieved total. With no row, all four stay 0 and the cursor is still
        // closed.
        if ( c.moveToFirst() )
        {
            count = c.getInt(0);
            correct = c.getInt(1);
            weightSum = c.getInt(2);
            total = c.getInt(3);
        }
        c.close();

        int pass = DbFinalRQ.getPassScore(mQRModel.getQuestionnaireId());
        // Percentage of the achieved weight, guarded so a zero weight sum gives 0.0 instead of
        // dividing by zero. For example, total 7 and weightSum 20 give 35.0, shown as 35.00;
        // Locale.ENGLISH keeps the dot as the decimal separator.
        double dActual = (weightSum == 0) ? 0.0 : (double) total/weightSum * 100;
        String actual = String.format(Locale.ENGLISH, "%.02f", dActual);

        DbFinalRQ.writeActualResult(dActual);

        context.getResources();

        tvCount.setText(String.format("%d", count));
        tvCorrect.setText(String.format("%d", correct));
        tvPass.setText(String.format("%d", pass));
        tvActual.setText(String.format("%s", actual));

        DbCollection<DbFinalRQ.Model> list = DbFinalRQ.getListResult(mQRModel.getResponseId());
        Adapter adapter = new Adapter(context, list);

        // Rows go straight into the container instead of through a ListView, and an empty list
        // hides the container.
        for (int i = 0; i < adapter.getCount(); i++)
            errorContainer.addView(adapter.getView(i, null, null));

        if (adapter.getCount() == 0)
            errorContainer.setVisibility(View.GONE);
        return result;
    }
    private static class Adapter extends BaseAdapter
    {
        private Context mContext;
        private DbCollection<DbFinalRQ.Model> mCollection;

        protected Adapter(Context context, DbCollection<DbFinalRQ.Model> collection)
        {
            mContext = context;
            mCollection = collection;
        }

        @Override
        public int getCount()
        {
            return mCollection.getCount();
        }

        @Override
        public Object getItem(int position)
        {
            return mCollection.getItem(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final DbFinalRQ.Model model = (DbFinalRQ.Model) getItem(position);
            View view = LayoutInflater.from(mContext).inflate(R.layout.quest_rq_rule_item_row, parent, false);

            TextView sectionTv = (TextView) view.findViewById(R.id.rq_rule_page_name);
            TextView nameTv = (TextView) view.findViewById(R.id.rq_rule_item);

            // Type 0 entries render as a page heading with the section name, and any other type
            // renders as the item name; the unused view of each pair is hidden.
            if (model.type == 0)
            {
                sectionTv.setText(mContext.getString(R.string.label_questionnaires_page, model.sectionName));
                nameTv.setVisibility(View.GONE);
            }
            else
            {
                nameTv.setText(model.itemName);
                sectionTv.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
