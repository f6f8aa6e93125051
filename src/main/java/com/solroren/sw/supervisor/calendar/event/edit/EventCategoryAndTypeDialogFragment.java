/*
 * Shows a dialog with a tree of event categories and their types, loaded for a given mode, and
 * reports the picked pair to a listener on Save. newInstance sets the initial category and type
 * ids, and onSaveInstanceState keeps them across recreation together with which groups were
 * expanded. The adapter's check callback updates the ids and enables Save once both are set, while
 * the show listener disables Save when either id starts empty. On Save the ids are turned back
 * into adapter positions, and the matching group and child are passed to the listener.
 */
package com.solroren.sw.supervisor.calendar.event.edit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategory;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventType;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.event.category_and_type_widget.TreeView;
import com.solroren.sw.supervisor.calendar.event.category_and_type_widget.TreeViewAdapter;

public class EventCategoryAndTypeDialogFragment extends DialogFragment
{
    private TreeView mTreeView;
    private TreeViewAdapter mAdapter;
    /**
     * Holds one flag per adapter group; onPause fills it and onSaveInstanceState saves it so
     * expanded groups can be restored.
     */
    private boolean[] mExpandedGroup;

    private static final String BUNDLE_EXPANDED_GROUPS = "EventCategoryAndTypeDilalogFragment.ExpandedGroup";
    private static final String KEY_MODE = "KEY_MODE";

    private static final String BUNDLE_EVENT_CATEGORY_ID = "BUNDLE_EVENT_CATEGORY_ID";
    private static final String BUNDLE_EVENT_TYPE_ID = "BUNDLE_EVENT_TYPE_ID";
    private String mEventCategoryId;
    private String mEventTypeId;

    /**
     * Not saved in the bundle, so after recreation it stays null until
     * setOnCategoryAndTypeChangeListener is called again.
     */
    private OnCategoryAndTypeChangeListener mOnCategoryAndTypeChangeListener;

    public interface OnCategoryAndTypeChangeListener
    {
        void onCategoryAndTypeChange(EventCategory category, EventType type);
    }

    /**
     * The ids go straight into fields rather than into the arguments, so only onSaveInstanceState
     * carries them past recreation; the mode goes into the arguments.
     */
    public static EventCategoryAndTypeDialogFragment newInstance(String eventCategoryId, String eventTypeId, int mode)
    {
        EventCategoryAndTypeDialogFragment fragment = new EventCategoryAndTypeDialogFragment();
        fragment.mEventCategoryId = eventCategoryId;
        fragment.mEventTypeId = eventTypeId;
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_MODE, mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        int mode = getArguments().getInt(KEY_MODE);
        View treeView = getActivity().getLayoutInflater().inflate(R.layout.widget_tree_view, null);
        mTreeView = treeView.findViewById(R.id.tree_view);
        mTreeView.disableExpandibility();
        // On recreation the saved ids replace the fields, which start out null in a recreated
        // fragment.
        mEventCategoryId = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_EVENT_CATEGORY_ID) : mEventCategoryId;
        mEventTypeId = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_EVENT_TYPE_ID) : mEventTypeId;

       mAdapter =  getAdapter(mTreeView, mode, mEventCategoryId);
       // On first creation a new all-false array is sized to the group count.
       mExpandedGroup = savedInstanceState != null ? savedInstanceState.getBooleanArray(BUNDLE_EXPANDED_GROUPS) :
               new boolean[mAdapter.getGroupCount()];

        mAdapter.setSelectedCategoryId(mEventCategoryId);
        mAdapter.setSelectedTypeId(mEventTypeId);

       mTreeView.setAdapter(mAdapter);

       // The loop runs up to getGroupCount(), so a restored array must be at least that long,
       // which means the category list must not have grown since it was saved.
       if (mExpandedGroup != null && mExpandedGroup.length > 0)
           for(int i=0; i<mAdapter.getGroupCount(); i++)
               if (mExpandedGroup[i])
                   mTreeView.expandGroup(i);

        // When the supervisor mode preference equals 1 the route-visit title is used; any other
        // value gets the event title.
        int dlgTitle = Preferences.getObj().I_SUPERVISOR_MODE.get() == 1 ?
                R.string.svm_visit_category_and_type_of_route : R.string.svm_event_category_and_type_title;

        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(dlgTitle)
                .setView(treeView)
                .setPositiveButton(R.string.label_save, (dialog1, which) -> {
                    // Nothing is reported without a listener or with no categories; otherwise the
                    // current ids are mapped back to the selected category's group position and
                    // the selected type's position inside that category.
                    if (mOnCategoryAndTypeChangeListener != null &&
                            mAdapter.getGroupCount() > 0) {
                        int selectedCategoryPosition = mAdapter.getSelectedCategoryPosition(mEventCategoryId);
                        int selectedTypePosition = mAdapter.getSelectedTypePosition(mEventCategoryId, mEventTypeId);
                        mOnCategoryAndTypeChangeListener.onCategoryAndTypeChange(mAdapter.getGroup(selectedCategoryPosition),
                                mAdapter.getChild(selectedCategoryPosition, selectedTypePosition));
                    }
                })
                .setNegativeButton(R.string.label_cancel, (dialog12, which) -> dialog12.dismiss())
                .create();

        dialog.setOnShowListener(dialogInterface -> {
            AlertDialog currDialog = (AlertDialog) dialogInterface;
            Button button = currDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // The buttons exist only after the dialog is shown, so this check runs here. Save
            // starts disabled when either id is empty.
            if (TextUtils.isEmpty(mEventCategoryId) || TextUtils.isEmpty(mEventTypeId)) {
                button.setTextColor(ContextCompat.getColor(getContext(), R.color._color_black_250));
                button.setEnabled(false);
            }
        });

        // enable the save button once both category and type are selected
        mAdapter.setItemCheckChange((mEventCategoryId, mEventTypeId) -> {
            // The lambda parameters shadow the fields, so the fields are written through the outer
            // this and then pushed back into the adapter.
            EventCategoryAndTypeDialogFragment.this.mEventCategoryId = mEventCategoryId;
            EventCategoryAndTypeDialogFragment.this.mEventTypeId = mEventTypeId;
            mAdapter.setSelectedCategoryId(EventCategoryAndTypeDialogFragment.this.mEventCategoryId);
            mAdapter.setSelectedTypeId(EventCategoryAndTypeDialogFragment.this.mEventTypeId);
            AlertDialog currDialog = dialog;
            Button button = currDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button cancelButton = currDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            cancelButton.getCurrentTextColor();
            // This callback only enables Save and never disables it again.
            if (!TextUtils.isEmpty(EventCategoryAndTypeDialogFragment.this.mEventCategoryId) &&
                    !TextUtils.isEmpty(EventCategoryAndTypeDialogFragment.this.mEventTypeId)) {
                button.setTextColor(ContextCompat.getColor(getContext(), R.color._color_dialog_active));
                button.setEnabled(true);
            }
        });

        return dialog;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Copies the live expanded state into the array so that onSaveInstanceState, which runs
        // after onPause, stores it.
        for(int i=0; i<mAdapter.getGroupCount(); i++)
            mExpandedGroup[i] = mTreeView.isGroupExpanded(i);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Only the ids and the expanded flags are saved here; the mode already lives in the
        // arguments, and the listener is not kept.
        outState.putString(BUNDLE_EVENT_CATEGORY_ID, mEventCategoryId);
        outState.putString(BUNDLE_EVENT_TYPE_ID, mEventTypeId);
        outState.putBooleanArray(BUNDLE_EXPANDED_GROUPS, mExpandedGroup);
    }

    public void setOnCategoryAndTypeChangeListener(OnCategoryAndTypeChangeListener onCategoryAndTypeChangeListener)
    {
        mOnCategoryAndTypeChangeListener = onCategoryAndTypeChangeListener;
    }

    private TreeViewAdapter getAdapter(TreeView treeView, int mode, String eventCategoryId)
    {
        // Categories and their types are loaded for the mode and category id, and the adapter is
        // told whether the tree can expand.
        return new TreeViewAdapter(getContext(), treeView, DbEventCategoryType.createCategoriesList(mode, eventCategoryId),
                treeView.canExpandable());
    }
}
