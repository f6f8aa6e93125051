/*
 * Checks, in SalesWorks mode only, whether a request was left unfinished and, if so, asks the user
 * to continue or cancel it. actionIfUnfinishedExists reads the stored request's type id and
 * request id. showUnfinishedRequestDialog then either reopens that request in RequestActivity for
 * editing, or discards it together with the content-file working set.
 */
package com.solroren.sw.SWE.ol_ca_requests;

import android.content.Intent;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.ol_ca_requests.db.DbRequestCreateEditContragent;
import com.solroren.sw.SWE.ol_ca_requests.db.DbRequestCreateEditOutlet;
import com.solroren.sw.SWE.ol_ca_requests.db.DbRequests;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.login.db.DbUnfinishedData;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class RequestRecoverer {

	private RequestRecoverer() {

	}

	/**
	 * @param activity main application activity
	 * @return true - if there is some 'unfinished' data and message was shown <br>
	 * 		   false - if there is no 'unfinished' data
	 */
	public static boolean actionIfUnfinishedExists(FragmentActivity activity) {
		// In any other module mode no lookup is made, and the caller is told there is nothing
		// unfinished.
		if (Preferences.getObj().getMMMode() != MobileModuleMode.SalesWorks)
			return false;
		Pair<Integer, String> reqInfo = DbRequests.getUnfinishedRequestInfo();
		if (reqInfo != null) {
			// first is the request type id and second is the request id; the dialog buttons
			// capture both.
			showUnfinishedRequestDialog(activity, ERequestType.getEntryById(reqInfo.first), reqInfo.second);
		}
		// The result only reports that the dialog was shown; the user's choice is handled later,
		// in the button callbacks.
		return (reqInfo != null);
	}

	private static void showUnfinishedRequestDialog(FragmentActivity activity,
													final ERequestType requestType,
													final String requestId) {
		AlertDialog.Builder adb = new AlertDialog.Builder(activity,
				R.style._AlertDialogThemeRounded);
		adb.setTitle(R.string.c_msg_attention);
		adb.setMessage(DbUnfinishedData.getRecoverMessage(activity));
		adb.setPositiveButton(R.string.label_continue, (dialog, which) -> {
			dialog.dismiss();
			Intent intent = new Intent(activity, RequestActivity.class);
			intent.putExtra("BUNDLE_KEY_REQUEST_ID", requestId);
			intent.putExtra("BUNDLE_KEY_REQUEST_TYPE", requestType.getId());
			// false opens the request for editing rather than read-only viewing.
			intent.putExtra("BUNDLE_KEY_IS_VIEW_MODE", false);
			activity.startActivity(intent);
		});
		adb.setNegativeButton(R.string.label_cancel, (dialog, which) -> {
			// Only outlet and contragent request types have their own stored request to cancel;
			// any other type goes straight to the shared cleanup below.
			switch (requestType) {
				case OutletCreate:
				case OutletEdit:
					DbRequestCreateEditOutlet.cancelRequest();
					break;
				case ContragentCreate:
				case ContragentEdit:
					DbRequestCreateEditContragent.cancelRequest();
					break;
				default:
					break;
			}
			// Runs for every request type, so the content files of the abandoned request are
			// dropped even when no type-specific cancel applies.
			DbContentFiles.cancelWorkingSet();
			dialog.dismiss();
		});
		adb.show();
	}

	private static class RequestData {
		public int mRequestTypeId;
		public long mOutletId;
		public String mRequestId;

		public RequestData(String requestId, long outletId, int requestTypeId) {
			mRequestId = requestId;
			mOutletId = outletId;
			mRequestTypeId = requestTypeId;
		}
	}

}
