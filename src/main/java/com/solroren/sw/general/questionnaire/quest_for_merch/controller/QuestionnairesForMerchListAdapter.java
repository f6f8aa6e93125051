/*
 * Binds questionnaire cursor rows to a list row layout, reading columns by name. Name sets the
 * text, IsObligatory picks the color and HasActualResponses picks the icon and weight. The two
 * position lookups read the same cursor.
 */
package com.solroren.sw.general.questionnaire.quest_for_merch.controller;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.enums.EQuestionnaireObligatoryType;

public class QuestionnairesForMerchListAdapter extends CursorAdapter {

    /**
     * Fully opaque ARGB color used for recommended questionnaires.
     */
    private static final int COLOR_BLUE = 0xFF00C8FF;

    public QuestionnairesForMerchListAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_quest_for_merch_list_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvName = (TextView)view.findViewById(R.id.quest_name);
        tvName.setText(cursor.getString(cursor.getColumnIndex("Name")));

        EQuestionnaireObligatoryType questOblType = EQuestionnaireObligatoryType.fromInt(cursor.getInt(cursor.getColumnIndex("IsObligatory")));
        // Recommended types are blue, obligatory types red and any other type black.
        tvName.setTextColor(questOblType == EQuestionnaireObligatoryType.qTypeRecommended ? COLOR_BLUE : (questOblType == EQuestionnaireObligatoryType.qTypeObligatory) ? Color.RED : Color.BLACK);

        // A zero marks the row unread, with the unread icon and bold text; any nonzero value gets
        // the read icon and normal weight. Both branches set icon and typeface because a recycled
        // row keeps the previous settings.
        if (cursor.getInt(cursor.getColumnIndex("HasActualResponses")) == 0)
        {
            tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_quest_for_merch_unread, 0, 0, 0);
            tvName.setTypeface(null, Typeface.BOLD);
        }
        else
        {
            tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_quest_for_merch_read, 0, 0, 0);
            tvName.setTypeface(null, Typeface.NORMAL);
        }
    }

    public String getDocumentId(int position){
        // CursorAdapter.getItem moves the shared cursor to the position and returns it, so the
        // column must be read before anything else moves the cursor.
        Cursor c = (Cursor)getItem(position);
        return c.getString(c.getColumnIndex("Document_Id"));
    }

    public boolean hasActualResponse(int position){
        Cursor c = (Cursor) getItem(position);
        // Any nonzero value counts as an actual response, the same test bindView uses for the read
        // styling.
        return (c.getInt(c.getColumnIndex("HasActualResponses")) != 0);
    }
}
