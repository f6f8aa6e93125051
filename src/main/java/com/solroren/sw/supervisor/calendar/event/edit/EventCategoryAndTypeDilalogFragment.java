/*
 * Shows a dialog with a tree of event categories and their types, lets the user pick one type, and
 * reports the chosen category and type to a registered listener when Save is pressed. newInstance
 * puts the launch flags in the arguments and the initial selection in fields. onCreateDialog loads
 * the tree, restores any saved selection and wires the adapter's check callback to keep the fields
 * and the adapter in step. onSaveInstanceState keeps the selection across recreation.
 */
package com.solroren.sw.supervisor.calendar.event.edit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategory;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventType;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.event.category_and_type_widget.TreeView;
import com.solroren.sw.supervisor.calendar.event.category_and_type_widget.TreeViewAdapter;

public class EventCategoryAndTypeDilalogFragment extends DialogFragment {

    private static final String BUNDLE_EVENT_CATEGORY_ID = "BUNDLE_EVENT_CATEGORY_ID";
    private static final String BUNDLE_EVENT_TYPE_ID = "BUNDLE_EVENT_TYPE_ID";
    private static final String KEY_IS_CALLED_FROM_CALENDAR = "KEY_IS_CALLED_FROM_CALENDAR";
    private static final String KEY_IS_TERRITORY_AUDIT ="KEY_IS_TERRITORY_AUDIT";
    private static final String KEY_IS_AUDIT_TA ="KEY_IS_AUDIT_TA";


    /**
     * Set through setOnCategoryAndTypeChangeListener; when it is null, Save only closes the
     * dialog.
     */
    private OnCategoryAndTypeChangeListener mOnCategoryAndTypeChangeListener;
    private TreeViewAdapter mAdapter;

    private String mEventCategoryId;
    private String mEventTypeId;

    /**
     * The two ids live only in fields, not in the Bundle, so onSaveInstanceState is what carries
     * them over when the fragment is recreated. auditMerchId is stored under KEY_IS_AUDIT_TA.
     */
    public static EventCategoryAndTypeDilalogFragment newInstance(boolean isCalledFromCalendar,
                                                                  boolean isTerritoryAudit,
                                                                  String eventCategoryId,
                                                                  String eventTypeId, String auditMerchId) {
        EventCategoryAndTypeDilalogFragment fragment = new EventCategoryAndTypeDilalogFragment();
        fragment.mEventCategoryId = eventCategoryId;
        fragment.mEventTypeId = eventTypeId;
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_CALLED_FROM_CALENDAR,isCalledFromCalendar);
        args.putBoolean(KEY_IS_TERRITORY_AUDIT,isTerritoryAudit);
        args.putString(KEY_IS_AUDIT_TA,auditMerchId);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The flags and merch id are read back from the arguments, which, unlike the fields,
        // survive recreation.
        boolean isCalledFromCalendar = getArguments().getBoolean(KEY_IS_CALLED_FROM_CALENDAR);
        boolean isTerritoryAudit = getArguments().getBoolean(KEY_IS_TERRITORY_AUDIT);
        String merchId = getArguments().getString(KEY_IS_AUDIT_TA);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View contentView = layoutInflater.inflate(R.layout.widget_tree_view, null);
        TreeView treeView = contentView.findViewById(R.id.tree_view);
        View headView = layoutInflater.inflate(R.layout.svm_category_and_type_list_head_view, treeView, false);
        treeView.setHeaderView(headView);
        // A non-null saved state replaces the ids set by newInstance. This matters after
        // recreation, when those fields start out null.
        mEventCategoryId = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_EVENT_CATEGORY_ID) : mEventCategoryId;
        mEventTypeId = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_EVENT_TYPE_ID) : mEventTypeId;

        mAdapter = getAdapter(treeView, isCalledFromCalendar, isTerritoryAudit, merchId);
        // Each check in the tree updates both the fields and the adapter's selection, so the next
        // save and any redraw see the same choice.
        mAdapter.setItemCheckChange(new TreeViewAdapter.OnItemCheckChangeListener() {

            @Override
            public void onItemChange(String categoryId, String typeId) {
                mEventCategoryId = categoryId;
                mEventTypeId = typeId;

                mAdapter.setSelectedCategoryId(mEventCategoryId);
                mAdapter.setSelectedTypeId(mEventTypeId);
            }
        });
        // Pushes the starting selection into the adapter before the adapter is attached to the
        // tree.
        mAdapter.setSelectedCategoryId(mEventCategoryId);
        mAdapter.setSelectedTypeId(mEventTypeId);
        treeView.setAdapter(mAdapter);
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.svm_event_category_and_type_title)
                .setView(contentView)
                .setPositiveButton(R.string.label_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Skips the lookup when no listener is set or the tree has no groups.
                        // Otherwise the stored ids are turned back into group and child positions.
                        if (mOnCategoryAndTypeChangeListener != null && mAdapter.getGroupCount() > 0) {
                            int groupPosition = mAdapter.getSelectedCategoryPosition(mEventCategoryId);
                            int childPosition = mAdapter.getSelectedTypePosition(mEventCategoryId, mEventTypeId);
                            mOnCategoryAndTypeChangeListener.onCategoryAndTypeChange(mAdapter.getGroup(groupPosition), mAdapter.getChild(groupPosition, childPosition));
                        }
                    }
                })
                .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_EVENT_CATEGORY_ID, mEventCategoryId);
        outState.putString(BUNDLE_EVENT_TYPE_ID, mEventTypeId);
    }

    /**
     * Builds the adapter from DbEventCategoryType.createCategoriesList using a mode derived from
     * the flags, and the calendar flag wins over all others. For example, calendar false,
     * territory audit false and merch id "M1" gives 2, while calendar true with territory audit
     * true gives 0.
     */
    private TreeViewAdapter getAdapter(TreeView treeView, boolean isCalledFromCalendar, boolean isTerritoryAudit, String merchId) {
        // 0 - neither audit TA nor territory audit, 1 - territory audit, 2 - audit TA only
        short typeOfAuditTA;
        if (isCalledFromCalendar) {
            typeOfAuditTA = 0;
        } else if (isTerritoryAudit) {
            typeOfAuditTA = 1;
        } else if (!TextUtils.isEmpty(merchId)) {
            typeOfAuditTA = 2;
        } else{
            typeOfAuditTA = 0;
        }

        return new TreeViewAdapter(getContext(), treeView, DbEventCategoryType.createCategoriesList(typeOfAuditTA, null), treeView.canExpandable());
    }

    /**
     * The listener is kept only in a field, so it must be set again on a recreated instance for
     * Save to report anything.
     */
    public void setOnCategoryAndTypeChangeListener(OnCategoryAndTypeChangeListener onCategoryAndTypeChangeListener) {
        mOnCategoryAndTypeChangeListener = onCategoryAndTypeChangeListener;
    }

    public interface OnCategoryAndTypeChangeListener {
        void onCategoryAndTypeChange(EventCategory categoryModel, EventType typeModel);
    }

}
