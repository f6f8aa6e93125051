/*
 * Fills a task list from a database cursor, mixing two kinds of row. An item with an empty task id
 * becomes a bold, non-clickable header naming a project or an organization. Any other item becomes
 * an inflated row showing the task name and a checked or unchecked completion image.
 */
package com.solroren.sw.builders.ui.task;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.builders.db.task.DbTask;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

/**
 * Adapter for the task list, with destination header rows
 */

public class TaskAdapter extends DbCollectionAdapter<DbTask.TaskModel> {

    public TaskAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    /**
     * getView below builds each row without calling newView or bindView, so these two are left
     * empty.
     */
    @Override
    protected View newView(ViewGroup parent, int position) {
        return null;
    }

    @Override
    protected void bindView(View view, int position) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertedView;
        DbTask.TaskModel task = mCollection.getItem(position);

        // An empty task id marks a header item. Destination type 0 picks the project label and any
        // other value picks the organization label; for type 0 and the name "North", the text
        // reads "<project label>: North".
        if (TextUtils.isEmpty(task.mTaskID)) {
            TextView header = new TextView(mContext);
            convertedView = header;
            header.setTypeface(null, Typeface.BOLD);
            header.setTextColor(Color.BLACK);
            header.setPadding(5, 5, 5, 5);
            header.setClickable(false);
            header.setText(mContext.getString(
                    (task.mDestinationType == 0) ? R.string.bld_project : R.string.bld_organization) +
                    ": " + task.mDestinationName);
            header.setBackgroundResource(R.drawable.list_selector_white);

        } else {
            // convertView is ignored, so every call inflates a fresh row.
            convertedView = LayoutInflater.from(mContext).inflate(R.layout.bld_frg_tasks_list_row, parent, false);
            TextView title = (TextView) convertedView.findViewById(R.id.bld_frg_task_list_row_name);
            title.setText(task.mTaskName);
            ImageView completion = (ImageView) convertedView.findViewById(R.id.bld_frg_task_list_row_completion);
            completion.setImageDrawable(convertedView.getResources().getDrawable(task.mCompletion ? R.drawable.checkbox_big_on_background_light_white : R.drawable.checkbox_big_off_background_white));
        }
        return convertedView;
    }
}
