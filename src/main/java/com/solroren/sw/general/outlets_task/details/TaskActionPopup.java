/*
 * Popup list of actions for one task, built from the template and completion models, that reports
 * the chosen action's key back to the fragment that opened it.
 */
package com.solroren.sw.general.outlets_task.details;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.mainDb.outlets_task.details.TaskCompletionModel;
import com.solroren.dbProviders.mainDb.outlets_task.details.TaskTemplateModel;
import com.solroren.sw.general.outlets_task.details.adapters.TaskActionAdapter;

public class TaskActionPopup extends PopupWindow {

    public interface OnTaskActionSelected {
        void onItemSelected(final int key);
    }

    private TaskActionAdapter mActionAdapter;

    /**
     * The listener must be a TaskDetailsFragment, since it is cast to one to reach the activity;
     * any other implementation throws ClassCastException.
     */
    public TaskActionPopup(OnTaskActionSelected fragment, TaskTemplateModel model, TaskCompletionModel compModel) {
        super(((TaskDetailsFragment) fragment).getActivity());

        final FragmentActivity activity = ((TaskDetailsFragment) fragment).getActivity();
        mActionAdapter = new TaskActionAdapter(activity, model, compModel);

        final ListView list = new ListView(activity);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.setAdapter(mActionAdapter);

        list.setOnItemClickListener((parent, view, position, id) -> {
            // Choosing an item does not dismiss the popup here.
            fragment.onItemSelected(mActionAdapter.getItem(position).mKey);
        });

        setContentView(list);
        // Focusable so the popup takes key and touch focus, which lets the back key close it.
        setFocusable(true);
    }

    public void refresh(TaskTemplateModel model, TaskCompletionModel compModel) {
        // Passes the new models to the same adapter instead of building a new popup.
        mActionAdapter.refreshItems(model, compModel);
    }
}
