/*
 * Hosts an outlet screen that switches one container between a list fragment and a tabbed
 * outlet-detail pager, detaching the list rather than destroying it while details are shown. The
 * selected outlet and route ids, the report flag and the questionnaire-dialog flag are saved
 * across recreation, and a restored outlet id reopens the details directly. On creation it checks
 * unanswered questionnaires and may show an attention dialog. On resume it may launch a report
 * screen at most once per day key and prompt about an unfinished visit. A coordinate dialog
 * fragment saves manual edits and refreshes the visible pager.
 */
package com.solroren.sw.SWE.outlet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.db.units.Questionnaire.DbQList;
import com.solroren.sw.SWE.dialogs.OutletGpsListenerDialog;
import com.solroren.sw.SWE.enums.EQuestionnaireObligatoryType;
import com.solroren.sw.SWE.enums.EReportActivity;
import com.solroren.sw.SWE.outlet.todays_route.TodaysRouteListFragment;
import com.solroren.sw.SWE.outlet.visit_list.OutletListFragment;
import com.solroren.sw.SWE.report.ReportActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisitRecover;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.outlets.DebtsFragment;
import com.solroren.sw.general.outlets.OutletInfoPagerFragment;
import com.solroren.sw.general.questionnaire.QProps;
import com.solroren.sw.general.questionnaire.QPropsList;
import com.solroren.sw.general.report.db.DbReport;

import java.util.Calendar;

public class OutletsActivity extends ToolbarActivity
{
	/**
	 * Matched in onActivityResult to mark the report as shown, so onResume stops relaunching it
	 * for this screen.
	 */
	private static final int REPORT_ACTIVITY_REQUEST_CODE = 100;
	/**
	 * Fragments are looked up by these tags with findFragmentByTag, so each tag must stay unique
	 * within this activity.
	 */
	public static final String FM_FRG_LIST_TAG = "OutletsActivity.FM_FRG_LIST_TAG";
	public static final String FM_FRG_INFO_TAG = "OutletsActivity.FM_FRG_INFO_TAG";
	public static final String FM_FRG_COORDS_TAG = "OutletsActivity.FM_FRG_COORDS_TAG";
	public static final String BUNDLE_QUEST_DILAOG_VISIBLE_TAG = "OutletsActivity.BUNDLE_QUEST_DILAOG_VISIBLE_TAG";
	public static final String BUNDLE_OUTLET_ID_TAG = "OutletsActivity.BUNDLE_OUTLET_ID_TAG";
	public static final String BUNDLE_ROUTE_ID_TAG = "OutletsActivity.BUNDLE_ROUTE_ID_TAG";
	public static final String BUNDLE_REPORT_SHOW_TAG = "OutletsActivity.BUNDLE_REPORT_SHOW_TAG";
	public static final String EXTRAS_FROM_DIRECTORIES_KEY = "OutletsActivity.EXTRAS_FROM_DIRECTORIES_KEY";
	public static final String EXTRA_FROM_VISIT = "OutletsActivity.EXTRA_FROM_VISIT";
	/**
	 * Sentinel for no selection; while mOutletId holds it, the list is the current screen.
	 */
	public static final long UNKNOWN_ID = -1;

	private FragmentManager mFrgManager;

	// Flag to show or hide coordinate dialog
	private boolean mIsCoordinateDialogVisible;
	/**
	 * Set when a questionnaire dialog opens and cleared by its dismiss listener; it is saved so
	 * the dialog is shown again after recreation.
	 */
	private boolean mIsQuestDialogVisible;
	private long mOutletId = UNKNOWN_ID;
	private long mRouteId = UNKNOWN_ID;
    /**
     * Once true, onResume no longer launches the report automatically; it is kept across
     * recreation.
     */
    private boolean mIsReportShow;
	private boolean mIsFromDirectory;
	/**
	 * Gates the unfinished-visit prompt and the recommended-questionnaire dialog, and is passed to
	 * the outlet list.
	 */
	private boolean mIsFromVisit = true;

    @Override
    protected int getDrawerState(Bundle savedInstanceState)
    {
        return 2;
    }

    @Override
	protected void onCreateActivity(Bundle savedInstanceState)
	{
		getSupportActionBar().hide();

		if (savedInstanceState != null)
		{
			mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID_TAG);
            mRouteId = savedInstanceState.getLong(BUNDLE_ROUTE_ID_TAG);
            mIsReportShow = savedInstanceState.getBoolean(BUNDLE_REPORT_SHOW_TAG);
            mIsQuestDialogVisible = savedInstanceState.getBoolean(BUNDLE_QUEST_DILAOG_VISIBLE_TAG);
            mIsFromDirectory = savedInstanceState.getBoolean(EXTRAS_FROM_DIRECTORIES_KEY);
		}
		else
		{
			// First launch only: the flag comes from the intent extras, defaulting to false.
			mIsFromDirectory = getIntent().getExtras().getBoolean(EXTRAS_FROM_DIRECTORIES_KEY, false);

		}
		mFrgManager = getSupportFragmentManager();
		getResources().getConfiguration();
		// Not stored in the bundle, so it is reread from the intent on every creation.
		mIsFromVisit = getIntent().getBooleanExtra(EXTRA_FROM_VISIT, true);
		LayoutInflater inflater = LayoutInflater.from(this);
		final FrameLayout mainMenu = (FrameLayout) findViewById(R.id.activity_frame_layout);
		// The container layout must be inflated before any transaction targets
		// act_outlets_main_container.
		mainMenu.addView(inflater.inflate(R.layout.outlets_container_act, null));

		// A restored outlet id rebuilds the detail pager for that outlet; otherwise the list is
		// shown.
		if (mOutletId == UNKNOWN_ID)
			showOutletsListFragment();
		else
			showOutletDetailFragment(true);

		// On first launch the check always runs; after recreation the dialog is shown again only
		// if it was open when state was saved.
		if (savedInstanceState == null || mIsQuestDialogVisible)
			showQuestRequiredMsg(true);

		if (mIsCoordinateDialogVisible && mOutletId != UNKNOWN_ID)
		{
			showOutletCoordinateDialog(mOutletId);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The stored dashboard key is an Integer turned back to text, and getDate has no padding,
		// so the texts match exactly on the day loadReport saved it.
		if (Preferences.getObj().B_MARS_MODE.get()
				&& DbReport.hasReportForActivity(EReportActivity.act_MainBoard.getActValue()) && !mIsReportShow
				&& !(Preferences.getObj().REPORT_DASHBOARD_DATE.get().toString()).equals(getDate()))
			loadReport();
		if (mIsFromVisit)
		{
			BizVisitRecover.checkUnfinishedAndShowPrompt(this);
		}
		// Details need the right drawer closed and locked; onBackPress unlocks it when returning
		// to the list.
		mDrawerLayout.closeDrawer(Gravity.RIGHT);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// Any return from the report marks it shown, whatever the result code.
		if(requestCode == REPORT_ACTIVITY_REQUEST_CODE)
        {
            mIsReportShow = true;
        }
		else if (requestCode == DebtsFragment.REQUEST_CODE)
		{
			// Ask the debts fragment to refresh
			final Intent intent = new Intent("DebtsMLListFragment.Fragment_Tag");
			// The action string must equal the one the debts list registers for, or no refresh
			// happens.
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		else {
			// Other request codes go to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
    }

	@Override
	public boolean onBackPress()
	{
		boolean goBack = true;

		Fragment fragment = mFrgManager.findFragmentByTag(FM_FRG_INFO_TAG);
		// With details visible, back removes the pager, reattaches the detached list and resets
		// the outlet id, so a later recreation shows the list; false is returned here, true after
		// finish().
		if (fragment != null && fragment.isVisible())
		{
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			fragment = mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);
			mFrgManager.beginTransaction()
					.remove(mFrgManager.findFragmentByTag(FM_FRG_INFO_TAG))
					.attach(fragment)
					.commit();
			goBack = false;
			mOutletId = UNKNOWN_ID;
		}
		else
			finish();

		return goBack;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putLong(BUNDLE_OUTLET_ID_TAG, mOutletId);
		outState.putLong(BUNDLE_ROUTE_ID_TAG, mRouteId);
        outState.putBoolean(BUNDLE_REPORT_SHOW_TAG, mIsReportShow);
        outState.putBoolean(BUNDLE_QUEST_DILAOG_VISIBLE_TAG, mIsQuestDialogVisible);
		outState.putBoolean(EXTRAS_FROM_DIRECTORIES_KEY, mIsFromDirectory);
	}

	/**
	 * Method to be called from the outlet list fragment when user selects an
	 * outlet to view details. Shows tabbed fragment with outlet details.
	 *
	 * @param pOutletId outlet's id
	 * @param pRouteId  route's id
	 */
	public void onOutletSelected(long pOutletId, long pRouteId)
	{
		// The ids are set first because showOutletDetailFragment reads them.
		mOutletId = pOutletId;
		mRouteId = pRouteId;
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // create the detail fragment
		showOutletDetailFragment(false);
	}

	private void showOutletsListFragment()
	{
		// After recreation the fragment manager restores the list under its tag, so it is reused
		// instead of creating a second instance.
		Fragment fragment = mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);
		if (fragment == null)
		{
			// B_MARS_MODE selects today's route list instead of the general outlet list.
			if (Preferences.getObj().B_MARS_MODE.get())
				fragment = new TodaysRouteListFragment();
			else
				fragment = OutletListFragment.getInstance(mIsFromVisit);

			mFrgManager.beginTransaction()
					.replace(R.id.act_outlets_main_container, fragment, FM_FRG_LIST_TAG)
					.commit();
		}
		else
		{
			// the fragment is already created so simply attach it
			mFrgManager.beginTransaction()
					.attach(fragment)
					.commit();
		}
	}

	// be careful using mFrgManager.beginTransaction().replace() --> new instances of fragments are getting created everytime :(

	//change fragment
	private void showOutletDetailFragment(boolean bForceCreate)
	{
        OutletInfoPagerFragment infoFragment = (OutletInfoPagerFragment) mFrgManager.findFragmentByTag(FM_FRG_INFO_TAG);

		if (mOutletId != UNKNOWN_ID)
		{
			// The old pager is removed in its own transaction before a new one is built for the
			// current outlet.
			if (infoFragment != null) ///Чтобы старый фрагмент не торчал на экране
				mFrgManager.beginTransaction().remove(infoFragment).commit();
			infoFragment = OutletInfoPagerFragment.getInstance(mOutletId, mRouteId, false,
					!mIsFromDirectory);

			// Detach keeps the list instance for reattaching on back, while the pager is added
			// over the same container.
			mFrgManager.beginTransaction()
					.detach(mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG))
					.add(R.id.act_outlets_main_container, infoFragment, FM_FRG_INFO_TAG)
					.commit();
			// Running pending transactions now lets findFragmentByTag see the new pager
			// immediately, as onBackPress and refreshDetails rely on.
			mFrgManager.executePendingTransactions();
		}
	}

	/**
	 * Shows dialog message if an outlet has new questonnaires for merch
	 *
	 * @return returns true if dialog was shown. False otherwise.
	 */
	public boolean showQuestRequiredMsg(boolean showRecommended)
	{
		DialogInterface.OnDismissListener odl = new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				mIsQuestDialogVisible = false;
			}
		};

		EQuestionnaireObligatoryType obligatory = getQuestObligatory();

		switch (obligatory)
		{
			// Obligatory questionnaires are announced regardless of showRecommended.
			case qTypeObligatory:
				AlertDialog.Builder builderObligatory = new AlertDialog.Builder(this)
						.setTitle(R.string.c_msg_attention)
						.setMessage(R.string.msg_questionnaires_for_merch_exists_required)
						.setOnDismissListener(odl);
				builderObligatory.create().show();
				mIsQuestDialogVisible = true;
				break;
			case qTypeRecommended:
				// Recommended ones are announced only when asked for and when opened from a visit.
				if (showRecommended && mIsFromVisit)
				{
					AlertDialog.Builder builderRecommended = new AlertDialog.Builder(this)
							.setTitle(R.string.c_msg_attention)
							.setMessage(R.string.msg_questionnaires_for_merch_exists_recommended)
							.setOnDismissListener(odl);
					builderRecommended.create().show();
					mIsQuestDialogVisible = true;
				}
				break;
			// Any other level clears the flag, so the method returns false.
			default:
				mIsQuestDialogVisible = false;
				break;
		}

		return mIsQuestDialogVisible;
	}

	/**
	 * Shows dialog to check/edit coordinates of specified outlet
	 *
	 * @param outletId outlet id
	 */
	public boolean showOutletCoordinateDialog(long outletId)
	{
		Fragment fragCoord = mFrgManager.findFragmentByTag(FM_FRG_COORDS_TAG);
		// An existing coordinate dialog is shown again instead of adding a duplicate under the
		// same tag.
		if (fragCoord == null)
		{
			OutletGpsListenerDialog coorDialog = OutletGpsListenerDialog.newInstance(outletId, false,
					new com.solroren.sw.corelib.compat.widgets.OnDataChangeListener()
					{
						@Override
						/***
						 * Метод сохранения изменений в базу данный по выставлению координаты вручную
						 */
						public void onDataChange(Object issuer, Object info)
						{
							// Edits are saved before the pager reloads, so the refresh reads the
							// new coordinates.
							DbOutletCoordinates.saveEditData();
							refreshDetails();
						}
					}
			, null);

			coorDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
				}
			});
			// Added without a container, as a dialog fragment, under its tag for later lookup.
			mFrgManager.beginTransaction()
					.add(coorDialog, FM_FRG_COORDS_TAG)
					.commit();

			mIsCoordinateDialogVisible = true;
		}
		else
		{
			mFrgManager.beginTransaction()
					.show(fragCoord).commit();
		}
		return mIsCoordinateDialogVisible;
	}

	private void refreshDetails()
	{
		OutletInfoPagerFragment infoFragment = (OutletInfoPagerFragment) mFrgManager.findFragmentByTag(FM_FRG_INFO_TAG);
		// Refreshes only a pager that is present and visible, using the current outlet id.
		if (infoFragment != null && infoFragment.isVisible()) {
			infoFragment.refreshFragment(mOutletId);
		}
	}

	/**
	 * Hides coordinate dialog if it is shown
	 *
	 * @return false - visible
	 */
	public boolean hideOutletCoordinateDialog()
	{
		// The flag is cleared before removal, and a missing fragment is tolerated.
		mIsCoordinateDialogVisible = false;
		Fragment fragCoord = mFrgManager.findFragmentByTag(FM_FRG_COORDS_TAG);
		if (fragCoord != null)
			mFrgManager.beginTransaction().remove(fragCoord).commit();
		return !mIsCoordinateDialogVisible;
	}

    private void loadReport()
    {
        Intent i = new Intent(this, ReportActivity.class);
        i.putExtra("ReportActivity.FORCE_OPEN_SINGLE_REPORT", true);
        i.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_MainBoard.getValue());
        startActivityForResult(i, REPORT_ACTIVITY_REQUEST_CODE);
        // The day key is stored when the report launches, not when it returns.
        Preferences.getObj().REPORT_DASHBOARD_DATE.set(Integer.valueOf(getDate()));
    }

    private String getDate()
    {
        final Calendar c = Calendar.getInstance();
        final int mYear = c.get(Calendar.YEAR);
        final int mMonth = c.get(Calendar.MONTH);
        final int mDay = c.get(Calendar.DAY_OF_MONTH);
        // Concatenates year, Calendar's zero-based month and day as unpadded decimal digits; the
        // key is only compared for equality with the stored one.
        return "" + mYear + mMonth + mDay;
    }

	/**
	 * Define the obligatoriness for questionnaires
	 *
	 * @return obligatoriness type
	 */
	private EQuestionnaireObligatoryType getQuestObligatory()
	{
		// The level starts at normal and only rises: recommended replaces normal, and obligatory
		// replaces anything.
		EQuestionnaireObligatoryType maxObligatory = EQuestionnaireObligatoryType.qTypeNormal; // default obligatory value
		QPropsList qpList = DbQList.getQPList();

		for (QProps qp : qpList)
		{
			// Questionnaires that already have actual responses do not count.
			if (qp.hasActualResponses())
				continue;

			EQuestionnaireObligatoryType currentObligatory = EQuestionnaireObligatoryType.fromInt(qp.getIsObligatory());

			// questionnaires with cycle 6 are not counted
			if (qp.getCycle() == 6)
				continue;

			// Example: recommended then obligatory yields obligatory; obligatory then recommended
			// stays obligatory, since recommended only replaces normal.
			if (currentObligatory == EQuestionnaireObligatoryType.qTypeObligatory)
				maxObligatory = currentObligatory;
			else if (currentObligatory == EQuestionnaireObligatoryType.qTypeRecommended
					&& maxObligatory == EQuestionnaireObligatoryType.qTypeNormal)
				maxObligatory = currentObligatory;
		}

		return maxObligatory;
	}

	@Override
	public Integer getActivityNameId() {
		// No name resource id is supplied for this activity.
		return null;
	}
}
