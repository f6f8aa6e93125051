/*
 * Renders the rows of the sync-task list, each with a task line, an error line and an icon.
 * newView inflates a row and stores its three child views in a ViewHolder tag, and bindView reads
 * that tag back and fills it from the model at the given position. Rows with mShowAllTask set,
 * other than the main sync task, show the task name and priority. All other rows get a status icon
 * and localized text chosen from the sync status, the error tag and the pause flag. The chosen
 * drawable id is also kept as the icon's tag so other code can read it back.
 */
package com.solroren.sw.module.synchronization.queue_sync.sync_status;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;

import java.util.HashMap;
import java.util.List;

public class QueueSyncStatusAdapter extends EntityListAdapter<DbQueueSync.SyncTaskModel> {

    /**
     * Static lookup from task id to a readable name, filled once by the static block below and
     * shared by every adapter instance; an id missing from it is shown raw by bindView.
     */
    private static final HashMap<String, String> mTaskIdValue = new HashMap<>();

    static {
        mTaskIdValue.put("403D8CA9-506F-48B6-9C43-BD4CD26912A0", "Usual sync");
        mTaskIdValue.put("95787CBD-AA9B-4616-96FE-994DC7ECA60F", "Check update");
        mTaskIdValue.put("484224BB-5ED4-4A4F-9634-4D1356AB5474", "Load update");
        mTaskIdValue.put("FEB32DD8-37EF-4427-9A50-132BFA1E6987", "Content");
    }

    protected QueueSyncStatusAdapter(Context context, List<DbQueueSync.SyncTaskModel> objects) {
        super(context, objects);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of -1, so item ids passed to click listeners cannot tell
        // rows apart.
        return -1;
    }

    @Override
    protected View newView(ViewGroup parent, int viewType) {
        View queueSyncView = LayoutInflater.from(mContext).inflate(R.layout.item_sync_task_row, null);
        ViewHolder holder = new ViewHolder();
        holder.text = queueSyncView.findViewById(R.id.task_text);
        holder.error = queueSyncView.findViewById(R.id.task_error);
        holder.taskIcon = queueSyncView.findViewById(R.id.task_icon);
        // The holder is stored as the tag so bindView can skip findViewById on each rebind;
        // bindView casts the tag back, so any view it binds must have come from newView.
        queueSyncView.setTag(holder);
        return queueSyncView;
    }

    @Override
    protected void bindView(View view, int position) {
        DbQueueSync.SyncTaskModel taskModel = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        // The detailed text is used only when the model asks to show all tasks and the task is not
        // the one whose id maps to "Usual sync" in mTaskIdValue; that task always takes the
        // status-icon path.
        if (taskModel.mShowAllTask && !taskModel.mTaskId.equals("403D8CA9-506F-48B6-9C43-BD4CD26912A0")) {
            String str = mTaskIdValue.get(taskModel.mTaskId);
            // For a mapped id with priority 2 this gives "task Check update priority 2"; an
            // unmapped id puts the id itself in place of the name.
            holder.text.setText("task " + (TextUtils.isEmpty(str) ? taskModel.mTaskId : str) + " priority " + taskModel.mPriority);
            String error = taskModel.getErrorMsg();
            // The error line prefers the error message and falls back to mErrorTag when the
            // message is null or empty.
            holder.error.setText(TextUtils.isEmpty(error) ? taskModel.mErrorTag : error);
        } else {
            String error = taskModel.getErrorMsg();
            holder.error.setText(TextUtils.isEmpty(error) ? taskModel.mErrorTag : error);
            setTaskStatusIconAndText(holder.text, holder.taskIcon, taskModel);
        }
    }

    /**
     * Each known status picks its icon in three tiers: an error tag with the task paused gives the
     * red error icon, an error tag alone gives the blue one, and no error tag gives the status's
     * normal icon. Exported and Sending use export drawables, and the other statuses use import
     * drawables.
     */
    private void setTaskStatusIconAndText(TextView textView, ImageView imageView, DbQueueSync.SyncTaskModel taskModel) {
        int imageId;
        String text;
        switch (taskModel.getSyncStatus()) {
            case Exported:
                if (!TextUtils.isEmpty(taskModel.mErrorTag) && taskModel.mInPause) {
                    imageId = R.drawable._ic_files_export_error_red_header;
                } else if (!TextUtils.isEmpty(taskModel.mErrorTag)) {
                    imageId = R.drawable._ic_files_export_error_blue_header;
                } else {
                    imageId = R.drawable._ic_files_export_header;
                }
                text = mContext.getString(R.string.label_queue_sync_task_exporting);
                break;
            case Sending:
                if (!TextUtils.isEmpty(taskModel.mErrorTag) && taskModel.mInPause) {
                    imageId = R.drawable._ic_files_export_error_red_header;
                } else if (!TextUtils.isEmpty(taskModel.mErrorTag)) {
                    imageId = R.drawable._ic_files_export_error_blue_header;
                } else {
                    imageId = R.drawable._ic_files_export_in_progress_header;
                }
                text = mContext.getString(R.string.label_queue_sync_task_sending);
                break;
            case Sent:
                if (!TextUtils.isEmpty(taskModel.mErrorTag) && taskModel.mInPause) {
                    imageId = R.drawable._ic_files_import_error_red_header;
                } else if (!TextUtils.isEmpty(taskModel.mErrorTag)) {
                    imageId = R.drawable._ic_files_import_error_blue_header;
                } else {
                    imageId = R.drawable._ic_files_import_header;
                }
                text = mContext.getString(R.string.label_queue_sync_task_sent);
                break;
            case Loading:
                if (!TextUtils.isEmpty(taskModel.mErrorTag) && taskModel.mInPause) {
                    imageId = R.drawable._ic_files_import_error_red_header;
                } else if (!TextUtils.isEmpty(taskModel.mErrorTag)) {
                    imageId = R.drawable._ic_files_import_error_blue_header;
                } else {
                    imageId = R.drawable._ic_files_import_in_progress_header;
                }
                text = mContext.getString(R.string.label_queue_sync_task_loading);
                break;
            case Loaded:
                if (!TextUtils.isEmpty(taskModel.mErrorTag) && taskModel.mInPause) {
                    imageId = R.drawable._ic_files_import_error_red_header;
                } else if (!TextUtils.isEmpty(taskModel.mErrorTag)) {
                    imageId = R.drawable._ic_files_import_error_blue_header;
                } else {
                    imageId = R.drawable._ic_files_import_done_header;
                }
                text = mContext.getString(R.string.label_queue_sync_task_loaded);
                break;
            case Done:
                if (!TextUtils.isEmpty(taskModel.mErrorTag) && taskModel.mInPause) {
                    imageId = R.drawable._ic_files_import_error_red_header;
                } else if (!TextUtils.isEmpty(taskModel.mErrorTag)) {
                    imageId = R.drawable._ic_files_import_error_blue_header;
                } else {
                    imageId = R.drawable._ic_files_import_done_header;
                }
                text = mContext.getString(R.string.label_queue_sync_task_done);
                break;
            // Any other status is shown as done with the done icon, and the error tag and pause
            // flag are not checked.
            default:
                imageId = R.drawable._ic_files_import_done_header;
                text = mContext.getString(R.string.label_queue_sync_task_done);
        }
        imageView.setImageResource(imageId);
        // The drawable id is kept as the tag because the fragment's onItemClick casts it to int
        // for the dialog icon, so it must stay an Integer.
        imageView.setTag(imageId);
        textView.setText(getTaskText(taskModel.mSessNo, text));
    }

    /**
     * A sessNo above zero fills the description format with the session number and the operation
     * label, for example 3 and the sending label. Zero or a negative value uses the "first"
     * format, which takes only the operation.
     */
    private String getTaskText(int sessNo, String operation) {
        return sessNo > 0 ?
                String.format(this.mContext.getString(R.string.label_queue_sync_task_desc), sessNo, operation)
                : String.format(this.mContext.getString(R.string.label_queue_sync_task_desc_first), operation);
    }

    // reuse views
    private static class ViewHolder {
        TextView text;
        TextView error;
        ImageView taskIcon;
    }
}
