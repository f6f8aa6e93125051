/*
 * Shows a single-choice list of copyable pages in a RecyclerView, one CheckedTextView per row.
 * Each row is labelled with the page name, plus its step number when the page is repeatable. A
 * click stores that row's adapter position and rebinds every row so that only it is checked. The
 * selection survives recreation through saveState() and the Bundle given to the constructor, which
 * use the same key.
 */
package com.solroren.sw.module.questionnaire.copy_questionnaire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireCopyModel;

import java.util.List;

public class QuestionnaireCopyAdapter extends RecyclerView.Adapter<QuestionnaireCopyAdapter.ViewHolder>
{
    private static final String STATE_SELECTED_ITEM = "QuestionnaireCopyAdapter.STATE_SELECTED_ITEM";
    /**
     * Equals the -1 that getAdapterPosition returns for a row no longer bound, so a click at that
     * moment clears the selection.
     */
    public static final int NO_SELECTED_PAGE_POSITION = -1;

    private List<QuestionnaireCopyModel> mData;
    private int mSelectedItemPosition = NO_SELECTED_PAGE_POSITION;


    public QuestionnaireCopyAdapter(List<QuestionnaireCopyModel> data, @Nullable Bundle state)
    {
        mData = data;
        // Bundle.getInt returns 0 for a missing key, so a non-null bundle saved without
        // saveState() preselects the first row.
        if (state != null)
            mSelectedItemPosition = state.getInt(STATE_SELECTED_ITEM);
    }

    @Override
    public QuestionnaireCopyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View newLocationView = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        final QuestionnaireCopyAdapter.ViewHolder vh = new ViewHolder(newLocationView);
        newLocationView.setOnClickListener((view) -> {
            mSelectedItemPosition = vh.getAdapterPosition();
            // Rebinding every row is what unchecks the previously selected one.
            notifyDataSetChanged();
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(QuestionnaireCopyAdapter.ViewHolder viewHolder, int pos)
    {
        QuestionnaireCopyModel elem = mData.get(pos);
        // For example, "Rooms", repeatable at step 2, is shown as "Rooms  (2)" with two spaces.
        String pageName =  elem.name + (elem.isRepeatable()
                ? "  (" + elem.stepNumber + ")"
                : "");
        viewHolder.mTextView.setText(pageName);
        viewHolder.mTextView.setChecked(pos == mSelectedItemPosition);
    }

    @Override
    public int getItemCount()
    {
        return mData.size();
    }
    public QuestionnaireCopyModel getItem(int pos)
    {
        // Only this accessor checks for a null list. Binding and getItemCount() use mData
        // directly.
        return (mData != null ? mData.get(pos) : null);
    }

    public int getSelectedItemPosition()
    {
        return mSelectedItemPosition;
    }

    public void saveState(Bundle outState)
    {
        outState.putInt(STATE_SELECTED_ITEM, mSelectedItemPosition);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private CheckedTextView mTextView;

        public ViewHolder(View itemView)
        {
            super(itemView);
            // The cast depends on the root of the platform layout simple_spinner_dropdown_item
            // being a CheckedTextView.
            mTextView = (CheckedTextView) itemView;
        }
    }
}
