/*
 * Turns each row of a questionnaire cursor into a list row. newView inflates the row layout.
 * bindView fills in the name, colours it by the IsObligatory value, and shows it bold with the
 * unread icon while HasActualResponses is zero. getDocumentId and hasActualResponse read the row
 * at a given list position. The cursor must carry the Name, IsObligatory, HasActualResponses and
 * Document_Id columns.
 */
package com.solroren.sw.SWE.questionnaire.quest_for_merch.controller;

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
     * Opaque ARGB colour for recommended questionnaires; obligatory ones are red and all others
     * black.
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
        final TextView tvName = view.findViewById(R.id.quest_name);
        tvName.setText(cursor.getString(cursor.getColumnIndex("Name")));

        final EQuestionnaireObligatoryType questOblType = EQuestionnaireObligatoryType.fromInt(
                cursor.getInt(cursor.getColumnIndex("IsObligatory")));
        // Any type other than recommended or obligatory, including whatever fromInt returns for
        // other integers, falls back to black.
        tvName.setTextColor(questOblType == EQuestionnaireObligatoryType.qTypeRecommended
                ? COLOR_BLUE
                : (questOblType == EQuestionnaireObligatoryType.qTypeObligatory ? Color.RED : Color.BLACK));

        if (cursor.getInt(cursor.getColumnIndex("HasActualResponses")) == 0) {
            tvName.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_quest_for_merch_unread, 0, 0, 0);
            // Both branches set the icon and the typeface because CursorAdapter reuses row views,
            // so a row bound bold earlier would otherwise stay bold.
            tvName.setTypeface(null, Typeface.BOLD);
        } else {
            tvName.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_quest_for_merch_read, 0, 0, 0);
            tvName.setTypeface(null, Typeface.NORMAL);
        }
    }

    public String getDocumentId(int position) {
        // CursorAdapter.getItem moves the shared cursor to this position and returns it, so the
        // column is read from that row.
        Cursor cursor = (Cursor) getItem(position);
        return cursor.getString(cursor.getColumnIndex("Document_Id"));
    }

    public boolean hasActualResponse(final int position) {
        final Cursor cursor = (Cursor) getItem(position);
        // Any non-zero value counts as having responses, matching the read icon chosen in
        // bindView.
        return cursor.getInt(cursor.getColumnIndex("HasActualResponses")) != 0;
    }
}
