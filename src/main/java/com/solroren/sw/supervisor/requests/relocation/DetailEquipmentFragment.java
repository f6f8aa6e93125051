/*
 * Shows the equipment attached to a relocation request, or an empty state with an optional add
 * button when there is none. getInstance looks up the equipment id for the request and packs it
 * into arguments with the request id, status and type. onCreate reads these back from the
 * arguments, or after recreation from the saved state. onCreateView then fills the layout through
 * initPosInfo. The host activity can swap the shown equipment through changePosId, and the add
 * button hands control back to the host through OnAddListener.
 */
package com.solroren.sw.supervisor.requests.relocation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.supervisor.requests.relocation.db.DbDetailsRelocation;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnAddListener;

public class DetailEquipmentFragment extends SWFragment {
	private final static String BUNDLE_REQUEST_ID = "BUNDLE_REQUEST_ID";
	private final static String BUNDLE_POS_ID = "BUNDLE_POS_ID";
	private final static String BUNDLE_STATUS = "BUNDLE_STATUS";
	private final static String BUNDLE_REQUEST_TYPE = "BUNDLE_REQUEST_TYPE";
	/**
	 * Read once from preferences in the constructor; in this mode the equipment name row is shown
	 * and the add button stays hidden.
	 */
	private final boolean mBatMode;

	private String mRequestId;
	private int mPosId;
	private int mStatus;
	private DetailsActivity.RequestType mRequestType;

	public DetailEquipmentFragment() {
		mBatMode = Preferences.getObj().B_BAT_MODE.get();
	}

	public static DetailEquipmentFragment getInstance(String requestId,
													  DetailsActivity.RequestType type, int status) {
		DetailEquipmentFragment detailInfo = new DetailEquipmentFragment();
		Bundle args = new Bundle();
		args.putString(BUNDLE_REQUEST_ID, requestId);
		// The equipment id is resolved here, when the fragment is built, and then travels in the
		// arguments and the saved state.
		args.putInt(BUNDLE_POS_ID, DbDetailsRelocation.getEquipmentId(requestId, type));
		args.putInt(BUNDLE_STATUS, status);
		args.putSerializable(BUNDLE_REQUEST_TYPE, type);
		detailInfo.setArguments(args);
		return detailInfo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For a fresh instance the values come from getInstance's arguments; on recreation the
		// same four keys are read from the state written by onSaveInstanceState.
		if (savedInstanceState == null) {
			mRequestId = getArguments().getString(BUNDLE_REQUEST_ID);
			mPosId = getArguments().getInt(BUNDLE_POS_ID);
			mStatus = getArguments().getInt(BUNDLE_STATUS);
			mRequestType = (DetailsActivity.RequestType) getArguments().getSerializable(BUNDLE_REQUEST_TYPE);

		} else {
			mRequestId = savedInstanceState.getString(BUNDLE_REQUEST_ID);
			mPosId = savedInstanceState.getInt(BUNDLE_POS_ID);
			mStatus = savedInstanceState.getInt(BUNDLE_STATUS);
			mRequestType = (DetailsActivity.RequestType) savedInstanceState.getSerializable(BUNDLE_REQUEST_TYPE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frg_request_relocation_equipment_info, container, false);
		View addBtn = view.findViewById(R.id.label_relocation_request_fab);
		addBtn.setOnClickListener(v -> {
			// The click is forwarded only when the host activity implements OnAddListener;
			// otherwise it does nothing.
			if (getActivity() instanceof OnAddListener) {
				((OnAddListener) getActivity()).onAdd((byte) 0);
			}
		});
		initPosInfo(view);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(BUNDLE_POS_ID, mPosId);
		outState.putInt(BUNDLE_STATUS, mStatus);
		outState.putString(BUNDLE_REQUEST_ID, mRequestId);
		outState.putSerializable(BUNDLE_REQUEST_TYPE, mRequestType);
		super.onSaveInstanceState(outState);
	}

	@Override
	public Integer getFragmentName() {
		return R.string.label_relocation_request_equipment;
	}

	private void initPosInfo(View view) {
		// A non-null array means equipment exists. Its indices 0 to 6 fill type, serial number,
		// brand, release date, inventory number, technical and recovery date, and index 7 fills
		// the name when mBatMode is set.
		String[] posInfo = DbDetailsRelocation.getEquipmentInfo(mPosId, mRequestType);

		if (posInfo != null) {
			view.findViewById(R.id.label_relocation_request_equipment_info_view).setVisibility(View.VISIBLE);
			view.findViewById(R.id.label_relocation_request_equipment_empty_view).setVisibility(View.GONE);
			// The add button is hidden whenever equipment is shown.
			view.findViewById(R.id.label_relocation_request_fab).setVisibility(View.GONE);

			((TextView) view.findViewById(R.id.label_relocation_request_equipment_type)).setText(posInfo[0]);
			((TextView) view.findViewById(R.id.label_relocation_request_serial_number)).setText(posInfo[1]);
			((TextView) view.findViewById(R.id.label_relocation_request_brand)).setText(posInfo[2]);
			((TextView) view.findViewById(R.id.label_relocation_request_release_date)).setText(posInfo[3]);
			((TextView) view.findViewById(R.id.label_relocation_request_inventory_number)).setText(posInfo[4]);
			((TextView) view.findViewById(R.id.label_relocation_request_technical)).setText(posInfo[5]);
			((TextView) view.findViewById(R.id.label_relocation_request_recovery_date)).setText(posInfo[6]);
			if (mBatMode) {
				view.findViewById(R.id.label_relocation_request_equipment_name_holder).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.label_relocation_request_equipment_name)).setText(posInfo[7]);
			}
		} else {
			view.findViewById(R.id.label_relocation_request_equipment_info_view).setVisibility(View.GONE);
			view.findViewById(R.id.label_relocation_request_equipment_empty_view).setVisibility(View.VISIBLE);

			// The two flags go to hasAvailableStatuses together with the status read from the
			// database; even when statuses are available, the button stays hidden in mBatMode.
			boolean[] flagAndDocsData = DbRequestRelocation.getFlagAndDocsData(mRequestId, mRequestType);
			// show the add button for new install requests whose status can still change
			if (mRequestType == DetailsActivity.RequestType.INSTALL
					&& mStatus == RelocationStatusMatrix.getInstance().INSTALLATION_STATUS_NEW) {
				if (RelocationStatusMatrix.getInstance().hasAvailableStatuses(mRequestType,
						DbRequestRelocation.getStatus(mRequestId, mRequestType, true), flagAndDocsData[0], flagAndDocsData[1])) {
					view.findViewById(R.id.label_relocation_request_fab).setVisibility(
							mBatMode ? View.GONE : View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Redraws against the fragment's current view, so it relies on onCreateView having already
	 * run.
	 */
	public void changePosId(int posId) {
		mPosId = posId;
		initPosInfo(getView());
	}
}
