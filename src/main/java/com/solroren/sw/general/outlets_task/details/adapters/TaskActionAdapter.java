/*
 * Builds the list of status actions a user may apply to a task, and draws each one as an icon with
 * a label. The constructor and refreshItems both fill mActionItems through initItems. initItems
 * chooses entries from the module mode in Preferences, the template's execution and confirmation
 * abilities, and the completion's executed status. getItemId returns the action key, not the
 * position, so a caller can match the chosen row against the ACTION_* constants.
 */
package com.solroren.sw.general.outlets_task.details.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.outlets_task.details.TaskCompletionModel;
import com.solroren.dbProviders.mainDb.outlets_task.details.TaskTemplateModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.List;

public class TaskActionAdapter extends BaseAdapter {

    /**
     * One selectable action: its ACTION_* key plus the drawable and string resource ids for its
     * row.
     */
    public static class TaskActionModel {
        public int mKey;
        public int mIconId;
        public int mNameId;

        public TaskActionModel(int key, int iconId, int nameId) {
            mKey = key;
            mIconId = iconId;
            mNameId = nameId;
        }
    }
    
    /**
     * Key 1 is labelled as re-execution in supervisor mode and as not executed in any other mode.
     */
    public static final int ACTION_NO_EXECUTED_KEY = 1;
    public static final int ACTION_EXECUTED_KEY = 2;
    public static final int ACTION_NO_CONFIRM_KEY = 4;
    public static final int ACTION_CONFIRM_KEY = 5;
    
    private final Context mContext;
    private final List<TaskActionModel> mActionItems;
    
    public TaskActionAdapter(Context context, TaskTemplateModel taskTemplate,
                             TaskCompletionModel taskCompletion) {
        mContext = context;
        mActionItems = new ArrayList<>();
        initItems(taskTemplate, taskCompletion);
    }
    
    @Override
    public int getCount() {
        return mActionItems.size();
    }

    @Override
    public TaskActionModel getItem(int i) {
        return mActionItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return mActionItems.get(i).mKey;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null) {
            // A passed-in row is reused; otherwise the row is inflated against the parent without
            // attaching, so it keeps the parent's layout params.
            view = LayoutInflater.from(mContext).inflate(R.layout.frg_task_action_spinner_item,
                    viewGroup, false);
        }
        
        ((TextView) view.findViewById(R.id.frg_task_action_name)).setText(mActionItems.get(i).mNameId);
        ((ImageView) view.findViewById(R.id.frg_task_action_image)).setImageResource(
                mActionItems.get(i).mIconId);
        
        return view;
    }
    
    public void refreshItems(TaskTemplateModel taskTemplate, TaskCompletionModel taskCompletion) {
        // Clearing first stops initItems from appending to the old entries. The caller still has
        // to refresh the view that shows them.
        mActionItems.clear();
        initItems(taskTemplate, taskCompletion);
    }
    
    private void initItems(TaskTemplateModel taskTemplate,
                           TaskCompletionModel taskCompletion) {
        // Supervisor cases by key: both abilities give 1, 4, 5 when executed is 2 and 2, 5
        // otherwise. Execution alone gives 2. Confirmation alone gives 1, 4, 5 or just 4, 5.
        // Neither ability leaves the list empty, so getCount returns 0.
        if(Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor) {
            if(taskTemplate.isExecutionAbility && taskTemplate.isConfirmationAbility) {
                // execution status 2 means the task is marked as executed
                if(taskCompletion.executed == 2) {
                    
                    mActionItems.add(new TaskActionModel(ACTION_NO_EXECUTED_KEY, 
                            R.drawable._ic_task_not_done, R.string.label_task_mark_for_re_execution));
                    mActionItems.add(new TaskActionModel(ACTION_NO_CONFIRM_KEY,
                            R.drawable._ic_task_not_confirm, R.string.label_task_mark_not_confirmed));
                    mActionItems.add(new TaskActionModel(ACTION_CONFIRM_KEY,
                            R.drawable._ic_task_confirm, R.string.label_task_mark_confirmed));
                } else {

                    mActionItems.add(new TaskActionModel(ACTION_EXECUTED_KEY,
                            R.drawable._ic_task_done, R.string.label_task_mark_executed));
                    mActionItems.add(new TaskActionModel(ACTION_CONFIRM_KEY,
                            R.drawable._ic_task_confirm, R.string.label_task_mark_confirmed));
                }
            } else if(taskTemplate.isExecutionAbility) {

                mActionItems.add(new TaskActionModel(ACTION_EXECUTED_KEY, R.drawable._ic_task_done, 
                        R.string.label_task_mark_executed));
            } else if(taskTemplate.isConfirmationAbility) {
                // Re-execution is offered only for a task already marked executed.
                if(taskCompletion.executed == 2) {

                    mActionItems.add(new TaskActionModel(ACTION_NO_EXECUTED_KEY,
                            R.drawable._ic_task_not_done, R.string.label_task_mark_for_re_execution));
                }
                mActionItems.add(new TaskActionModel(ACTION_NO_CONFIRM_KEY,
                        R.drawable._ic_task_not_confirm, R.string.label_task_mark_not_confirmed));
                mActionItems.add(new TaskActionModel(ACTION_CONFIRM_KEY,
                        R.drawable._ic_task_confirm, R.string.label_task_mark_confirmed));
            }
        } else {
            // Any other mode offers not executed and then executed, whatever the template or
            // status.
            mActionItems.add(new TaskActionModel(ACTION_NO_EXECUTED_KEY, R.drawable._ic_task_not_done, 
                    R.string.label_task_mark_not_executed));
            mActionItems.add(new TaskActionModel(ACTION_EXECUTED_KEY, R.drawable._ic_task_done, 
                    R.string.label_task_mark_executed));
        }
        
    }
}
