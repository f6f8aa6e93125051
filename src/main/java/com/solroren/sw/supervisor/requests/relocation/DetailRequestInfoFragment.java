/*
 * Shows the general details of one request by copying a single database row into a fixed layout.
 * The request id and type are kept in the arguments or saved state, and onCreateView reads one
 * cursor from DbDetailsRelocation.getRequestInfo and maps its columns into text views by fixed
 * index. The planned-date and real-date labels are picked per request type. Some rows depend on
 * the type, such as no-equipment for INSTALL and removed reason for DEINSTALL. When the B_BAT_MODE
 * preference is on, project and export rows are hidden, and approval, execution, confirmation and
 * work-type rows appear, along with an indicator that opens ContentActivity. That activity
 * receives three content types chosen by getContentTypesByRequestType. When the cursor is null or
 * has no row, the layout is returned as inflated.
 */
package com.solroren.sw.supervisor.requests.relocation;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.supervisor.requests.relocation.DetailsActivity.RequestType;
import com.solroren.sw.supervisor.requests.relocation.db.DbDetailsRelocation;

public class DetailRequestInfoFragment extends SWFragment {
    private static final String BUNDLE_REQUEST_ID = "BUNDLE_REQUEST_ID";
    private static final String BUNDLE_REQUEST_TYPE = "BUNDLE_REQUEST_TYPE";

    private String mRequestId;
    private RequestType mRequestType;
    /**
     * Read when the instance is constructed. It decides which planned-date label is used and which
     * rows onCreateView shows.
     */
    private final boolean mBatMode = Preferences.getObj().B_BAT_MODE.get();
    /**
     * Assigned only in the B_BAT_MODE branch of onCreateView, so they stay null when that
     * preference is off.
     */
    private TextView mApprovalDate;
    private TextView mApprovalComment;

    public static DetailRequestInfoFragment getInstance(String requestId, RequestType requestType) {
        DetailRequestInfoFragment instance = new DetailRequestInfoFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_REQUEST_ID, requestId);
        args.putSerializable(BUNDLE_REQUEST_TYPE, requestType);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over arguments, and both bundles use the same keys.
        if (savedInstanceState == null) {
            mRequestId = requireArguments().getString(BUNDLE_REQUEST_ID);
            mRequestType = (RequestType) getArguments().getSerializable(BUNDLE_REQUEST_TYPE);
        } else {
            mRequestId = savedInstanceState.getString(BUNDLE_REQUEST_ID);
            mRequestType = (RequestType) savedInstanceState.getSerializable(BUNDLE_REQUEST_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_request_relocation_request_info, container, false);

        // Try-with-resources closes the cursor even if filling a view throws. A null cursor or one
        // with no rows leaves every field at its layout default.
        try (Cursor cursor = DbDetailsRelocation.getRequestInfo(mRequestId, mRequestType)) {
            if (cursor != null && cursor.moveToFirst()) {
                ((TextView) v.findViewById(R.id.frg_request_relocation_request_info_date)).setText(cursor.getString(0));
                ((TextView) v.findViewById(R.id.frg_request_relocation_request_info_planned_date_label)).setText(getPlannedDateLabel());
                ((TextView) v.findViewById(R.id.frg_request_relocation_request_info_planned_date)).setText(cursor.getString(1));
                ((TextView) v.findViewById(R.id.frg_request_relocation_request_info_parent_object)).setText(cursor.getString(2));
                ((TextView) v.findViewById(R.id.frg_request_relocation_request_info_org_structure_level)).setText(cursor.getString(3));
                ((TextView) v.findViewById(R.id.frg_request_relocation_request_info_geography_object)).setText(cursor.getString(4));
                ((TextView) v.findViewById(R.id.frg_request_relocation_request_info_geography_level)).setText(cursor.getString(5));
                ((TextView) v.findViewById(R.id.frg_request_relocation_request_info_real_date_label)).setText(getRealDateLabel());
                ((TextView) v.findViewById(R.id.frg_request_relocation_request_info_real_date)).setText(cursor.getString(6));
                ((TextView) v.findViewById(R.id.frg_request_relocation_request_info_export_status)).setText(
                        cursor.getInt(14) == 1 ? getText(R.string.label_data_exported) : getText(R.string.label_data_not_exported));

                // Column 7 is read only for INSTALL requests: any nonzero value shows the yes
                // label, and 0 shows no.
                if (mRequestType == RequestType.INSTALL) {
                    v.findViewById(R.id.frg_request_relocation_request_info_no_equipment_row).setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.frg_request_relocation_request_info_no_equipment)).setText(
                            cursor.getShort(7) != 0 ? getString(R.string.label_yes) : getString(R.string.label_no));
                }

                ((TextView) v.findViewById(R.id.frg_request_relocation_request_info_comment)).setText(cursor.getString(8));

                // The column layout shifts with the type. For DEINSTALL, column 9 is the removed
                // reason and column 10 the refusal reason. For other types, column 9 is the
                // refusal reason and column 10 is not read.
                if (mRequestType == RequestType.DEINSTALL) {
                    v.findViewById(R.id.frg_request_relocation_request_info_removed_reason_row).setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.frg_request_relocation_request_info_removed_reason)).setText(
                            cursor.getString(9));
                    ((TextView) v.findViewById(R.id.frg_request_relocation_request_info_refusal_reason)).setText(
                            cursor.getString(10));
                } else {
                    ((TextView) v.findViewById(R.id.frg_request_relocation_request_info_refusal_reason)).setText(
                            cursor.getString(9));
                }

                ((TextView) v.findViewById(R.id.frg_request_relocation_request_info_project)).setText(cursor.getString(11));
                ((TextView) v.findViewById(R.id.frg_request_relocation_request_info_project_reserved_date)).setText(cursor.getString(12));
                // The docs row is visible only when B_BAT_MODE is off and column 13 is not 1. For
                // example, mode off with column 13 = 0 shows the row, while column 13 = 1 or mode
                // on hides it.
                v.findViewById(R.id.frg_request_relocation_request_info_docs_row).setVisibility(
                        !mBatMode && cursor.getShort(13) != 1 ? View.VISIBLE : View.GONE);

                // This branch reads columns 15 to 21, so the cursor must have at least 22 columns
                // whenever B_BAT_MODE is on.
                if (mBatMode){
                    v.findViewById(R.id.frg_request_relocation_request_info_project_holder).setVisibility(View.GONE);
                    v.findViewById(R.id.frg_request_relocation_request_info_project_reserved_date_holder).setVisibility(View.GONE);
                    v.findViewById(R.id.frg_request_relocation_request_info_export_status_holder).setVisibility(View.GONE);

                    v.findViewById(R.id.frg_pos_request_content_indicator_holder).setVisibility(View.VISIBLE);
                    // The activity is fetched when the indicator is clicked, not when the view is
                    // created.
                    v.findViewById(R.id.frg_pos_request_content_indicator).setOnClickListener(v1 -> {
                        FragmentActivity activity = getActivity();
                        Intent intent = new Intent(activity, ContentActivity.class);

                        // The three ids arrive in the order request, execution, confirmation. Each
                        // becomes its own EntityArg with first argument 0 and this request id, so
                        // ContentActivity receives three entries in that order.
                        int[] cntTypeId = getContentTypesByRequestType(mRequestType);

                        intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET",
                                new EntityArg[]{
                                        new EntityArg(0, mRequestId, new Integer[]{cntTypeId[0]}),
                                        new EntityArg(0, mRequestId, new Integer[]{cntTypeId[1]}),
                                        new EntityArg(0, mRequestId, new Integer[]{cntTypeId[2]})
                                }
                        );
                        // Set to true alongside the entity set under the key ContentActivity
                        // reads.
                        intent.putExtra("ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS", true);
                        startActivity(intent);
                    });

                    v.findViewById(R.id.label_pos_request_approval_date_holder).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.label_pos_request_approval_comment_holder).setVisibility(View.VISIBLE);
                    mApprovalDate = v.findViewById(R.id.label_pos_request_approval_date_value);
                    mApprovalDate.setText(cursor.getString(15));
                    mApprovalComment = v.findViewById(R.id.label_pos_request_approval_comment_value);
                    mApprovalComment.setVisibility(View.VISIBLE);
                    mApprovalComment.setText(cursor.getString(16));
                    v.findViewById(R.id.label_pos_request_execution_date_holder).setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.label_pos_request_execution_date_value)).setText(cursor.getString(17));
                    v.findViewById(R.id.label_pos_request_execution_comment_holder).setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.label_pos_request_execution_comment_value)).setText(cursor.getString(18));
                    v.findViewById(R.id.label_pos_request_confirmation_date_holder).setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.label_pos_request_confirmation_date_value)).setText(cursor.getString(19));
                    v.findViewById(R.id.label_pos_request_confirmation_comment_holder).setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.label_pos_request_confirmation_comment_value)).setText(cursor.getString(20));

                    v.findViewById(R.id.frg_request_relocation_work_types_holder).setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.frg_request_relocation_work_types)).setText(cursor.getString(21));
                }
            }
        }

        return v;
    }

    /**
     * Any type other than INSTALL and DEINSTALL, RELOCATE included, falls to the movement set.
     * Each branch returns exactly three values, which the click handler indexes from 0 to 2.
     */
    private int[] getContentTypesByRequestType(RequestType requestType){
        if (requestType == RequestType.INSTALL) {
            return new int[]{
                    ContentTypes.PosInstallRequest.getValue(),
                    ContentTypes.PosInstallRequestExecution.getValue(),
                    ContentTypes.PosInstallRequestExecConfirm.getValue()
            };
        } else if (requestType == RequestType.DEINSTALL) {
            return new int[]{
                    ContentTypes.PosDeinstallRequest.getValue(),
                    ContentTypes.PosDeinstallRequestExecution.getValue(),
                    ContentTypes.PosDeinstallRequestExecConfirm.getValue()
            };
        } else {
            return new int[]{
                    ContentTypes.PosMovementRequest.getValue(),
                    ContentTypes.PosMovementRequestExecution.getValue(),
                    ContentTypes.PosMovementRequestExecConfirm.getValue()
            };
        }
    }

    /**
     * Only the id and type are saved, because every displayed value is re-read from the database
     * when the view is recreated.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(BUNDLE_REQUEST_ID, mRequestId);
        outState.putSerializable(BUNDLE_REQUEST_TYPE, mRequestType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_relocation_request;
    }

    /**
     * Returns a string resource id for the planned-date label, using the _bat variant when
     * B_BAT_MODE is on. For a type not listed in the switch, the result stays 0.
     */
    private int getPlannedDateLabel() {
        int title = 0;
        switch (mRequestType) {
            case INSTALL:
                title = mBatMode ? R.string.label_relocation_request_planned_installation_date_bat :
                        R.string.label_relocation_request_planned_installation_date;
                break;
            case DEINSTALL:
                title = mBatMode ? R.string.label_relocation_request_planned_deinstallation_date_bat :
                        R.string.label_relocation_request_planned_deinstallation_date;
                break;
            case RELOCATE:
                title = mBatMode ? R.string.label_relocation_request_planned_relocation_date_bat :
                        R.string.label_relocation_request_planned_relocation_date;
                break;
        }
        return title;
    }

    /**
     * Unlike the planned-date label, this has no B_BAT_MODE variant, and it also returns 0 for an
     * unlisted type.
     */
    private int getRealDateLabel() {
        int title = 0;
        switch (mRequestType) {
            case INSTALL:
                title = R.string.label_relocation_request_real_delivery_date;
                break;
            case DEINSTALL:
                title = R.string.label_relocation_request_real_removed_date;
                break;
            case RELOCATE:
                title = R.string.label_relocation_request_real_relocation_date;
                break;
        }
        return title;
    }
}
