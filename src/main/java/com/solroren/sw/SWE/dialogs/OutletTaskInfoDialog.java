/*
 * Shows an outlet task's name and type, an optional comment, and a user-level label chosen from
 * the userLevel code, in a dialog inflated from dialog_outlet_task_info. The dialog closes on a
 * touch of its content or a touch outside it. It also closes by itself ten seconds after it is
 * shown, because the show listener starts a delayed dismiss.
 */
package com.solroren.sw.SWE.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public class OutletTaskInfoDialog extends BaseDialog implements View.OnTouchListener
{
    /**
     * The delay in milliseconds passed to postDelayed.
     */
    private static final int TEN_SECOND = 10000;
    /**
     * Level codes 0, 1 and 2 are mapped to the supervisor, other agent and current agent labels in
     * the constructor.
     */
    private static final int USER_LEVEL_SUPERVISOR = 0;
    private static final int USER_LEVEL_OTHER_SALES_AGENT = 1;
    private static final int USER_LEVEL_CURRENT_SALES_AGENT = 2;

    private final TextView mTaskName;
    private final TextView mTaskType;
    private final TextView mTaskComment;
    private final TextView mTaskUserLevel;

    public OutletTaskInfoDialog(Context context, String taskName, String taskType, String taskComment,
                                Integer  userLevel)
    {
        super(context);

        // The view is inflated with no parent, and the window size is set explicitly after
        // setContentView.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_outlet_task_info,  null);
        view.setOnTouchListener(this);
        setContentView(view);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);

        mTaskName = (TextView) findViewById(R.id.dialog_visit_task_info_name);
        mTaskType = (TextView) findViewById(R.id.dialog_visit_task_info_type);
        mTaskComment = (TextView) findViewById(R.id.dialog_visit_task_info_comment);
        mTaskUserLevel = (TextView) findViewById(R.id.dialog_visit_task_info_user_level);

        mTaskName.setText(taskName);
        mTaskType.setText(taskType);
        // A null or empty comment hides both the comment label and its value view, so no empty
        // field shows.
        if (taskComment != null && taskComment.length() != 0)
        {
            mTaskComment.setText(taskComment);
        }
        else
        {
            findViewById(R.id.dialog_visit_task_info_comment_label).setVisibility(View.GONE);
            mTaskComment.setVisibility(View.GONE);
        }

        int userLevelNameId = 0;
        switch (userLevel)
        {
            case USER_LEVEL_SUPERVISOR:
                userLevelNameId = R.string.label_dialog_tasks_supervisor;
                break;
            case USER_LEVEL_OTHER_SALES_AGENT:
                userLevelNameId = R.string.label_dialog_tasks_other_sales_agent;
                break;
            case USER_LEVEL_CURRENT_SALES_AGENT:
                userLevelNameId = R.string.label_dialog_tasks_current_sales_agent;
                break;
        }
        mTaskUserLevel.setText(userLevelNameId);

        // The timer starts when the dialog appears rather than when it is constructed, so the ten
        // seconds count from showing.
        setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                initTimer();
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        dismiss();
        return true;
    }

    private void initTimer()
    {
        // new Handler() binds to the Looper of the calling thread, here the one running onShow.
        // Any exception thrown by the delayed dismiss is caught and printed instead of
        // propagating.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    dismiss();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }, TEN_SECOND);
    }
}
