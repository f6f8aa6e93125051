/*
 * Hosts one visit as a set of tabs whose fragments depend on the visit type in the intent: project
 * and organization visits get six tabs each, other visits only a contacts tab with the tab bar
 * hidden. Tab switches are checked on a later pass through a Handler and are reverted when the
 * current fragment's canLeave refuses, and only the fragment that becomes active receives the
 * shared action bar. Save and back are routed to the fragment under mActiveTab, while back,
 * destroy and a refused GPS request all cancel the visit in DbVisit. GPS coordinates are requested
 * on a background thread whenever no coordinate record exists yet for the visit id.
 */
package com.solroren.sw.builders.ui.visit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.builders.base.EVisitType;
import com.solroren.sw.builders.base.IntentArgs;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.builders.base.XFragment;
import com.solroren.sw.builders.db.visit.DbVisit;
import com.solroren.sw.builders.services.gps.visit_coord.VisitCoordinatesService;
import com.solroren.sw.builders.services.gps.visit_coord.db.BVisitGPSDBUnit;
import com.solroren.sw.builders.ui.visit.organization.OrganizationContactsFragment;
import com.solroren.sw.builders.ui.visit.organization.OrganizationEmployeesFragment;
import com.solroren.sw.builders.ui.visit.organization.OrganizationPassportFragment;
import com.solroren.sw.builders.ui.visit.organization.OrganizationPotentialFragment;
import com.solroren.sw.builders.ui.visit.organization.OrganizationProjectsFragment;
import com.solroren.sw.builders.ui.visit.organization.OrganizationRequisitesFragment;
import com.solroren.sw.builders.ui.visit.other.OtherContactsFragment;
import com.solroren.sw.builders.ui.visit.project.ProjectContactsFragment;
import com.solroren.sw.builders.ui.visit.project.ProjectObjectsFragment;
import com.solroren.sw.builders.ui.visit.project.ProjectOrganizationsFragment;
import com.solroren.sw.builders.ui.visit.project.ProjectPassportFragment;
import com.solroren.sw.builders.ui.visit.project.ProjectPotentialFragment;
import com.solroren.sw.builders.ui.visit.project.ProjectRequisitesFragment;

public class VisitActivity extends BaseActionBarFrAct implements TabHost.OnTabChangeListener {

    /**
     * Title prefix set per visit type in onCreateAct; static, so every instance shares it, and
     * other visits leave it untouched.
     */
    public static String sSWActionBarTitle;

    private FragmentTabHost mFrgTabHost;
    private IntentArgs mIntentArgs;
    /**
     * Public so other pages, such as the task list, can find the contacts fragment under this tag.
     */
    public static final String CONTACTS_TAB = "CONTACTS_TAB";
    private static final String REQUISITES_TAB = "REQUISITES_TAB";
    private static final String PASSPORT_TAB = "PASSPORT_TAB";
    private static final String POTENTIAL_TAB = "POTENTIAL_TAB";
    private static final String EMPLOYEE_TAB = "EMPLOYEE_TAB";
    private static final String OBJECT_TAB = "OBJECT_TAB";
    private static final String ORGANIZATION_TAB = "ORGANIZATION_TAB";
    private static final String PROJECT_TAB = "PROJECT_TAB";

    /**
     * Tag of the tab whose fragment owns the action bar; it changes only after a switch has been
     * accepted.
     */
    private String mActiveTab = REQUISITES_TAB;

    @Override
    protected void onCreateAct(Bundle savedInstanceState) {
        setContentView(R.layout.bld_visit_activity);
        mFrgTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // FragmentTabHost must be set up before any addTab; tab fragments are placed into
        // android.R.id.tabcontent.
        mFrgTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        LayoutInflater inflater = LayoutInflater.from(this);
        Bundle bundle = getIntent().getExtras();
        mIntentArgs = IntentArgs.createFromBundle(bundle);

        EVisitType visitTypeName = EVisitType.getEntryByLabel(mIntentArgs.getVisitTypeName());

        if (visitTypeName == EVisitType.VisitProject) {
            sSWActionBarTitle = getString(R.string.bld_project) + " - ";
            mFrgTabHost.addTab(Utils.createTab(inflater, mFrgTabHost, PASSPORT_TAB, R.string.bld_passport), ProjectPassportFragment.class, null);
            mFrgTabHost.addTab(Utils.createTab(inflater, mFrgTabHost, REQUISITES_TAB, R.string.bld_requisites), ProjectRequisitesFragment.class, null);
            mFrgTabHost.addTab(Utils.createTab(inflater, mFrgTabHost, OBJECT_TAB, R.string.bld_objects), ProjectObjectsFragment.class, null);
            mFrgTabHost.addTab(Utils.createTab(inflater, mFrgTabHost, CONTACTS_TAB, R.string.bld_contacts), ProjectContactsFragment.class, null);
            mFrgTabHost.addTab(Utils.createTab(inflater, mFrgTabHost, ORGANIZATION_TAB, R.string.bld_organizations), ProjectOrganizationsFragment.class, null);
            mFrgTabHost.addTab(Utils.createTab(inflater, mFrgTabHost, POTENTIAL_TAB, R.string.bld_potential), ProjectPotentialFragment.class, null);
            // New visits open on requisites, existing ones on the passport tab.
            mActiveTab = mIntentArgs.isNew() ? REQUISITES_TAB : PASSPORT_TAB;
        } else if (visitTypeName == EVisitType.VisitOrganization) {
            sSWActionBarTitle = getString(R.string.bld_organization) + " - ";
            mFrgTabHost.addTab(Utils.createTab(inflater, mFrgTabHost, PASSPORT_TAB, R.string.bld_passport), OrganizationPassportFragment.class, null);
            mFrgTabHost.addTab(Utils.createTab(inflater, mFrgTabHost, REQUISITES_TAB, R.string.bld_requisites), OrganizationRequisitesFragment.class, null);
            mFrgTabHost.addTab(Utils.createTab(inflater, mFrgTabHost, EMPLOYEE_TAB, R.string.bld_employees), OrganizationEmployeesFragment.class, null);
            mFrgTabHost.addTab(Utils.createTab(inflater, mFrgTabHost, CONTACTS_TAB, R.string.bld_contacts), OrganizationContactsFragment.class, null);
            mFrgTabHost.addTab(Utils.createTab(inflater, mFrgTabHost, PROJECT_TAB, R.string.bld_projects), OrganizationProjectsFragment.class, null);
            mFrgTabHost.addTab(Utils.createTab(inflater, mFrgTabHost, POTENTIAL_TAB, R.string.bld_potential), OrganizationPotentialFragment.class, null);
            mActiveTab = mIntentArgs.isNew() ? REQUISITES_TAB : PASSPORT_TAB;
        } else {
            mFrgTabHost.addTab(Utils.createTab(inflater, mFrgTabHost, CONTACTS_TAB, R.string.bld_contacts), OtherContactsFragment.class, null);
            // With a single tab, the tab bar is hidden.
            findViewById(R.id.tabs_holder).setVisibility(View.GONE);
            mActiveTab = CONTACTS_TAB;
        }

        mFrgTabHost.setOnTabChangedListener(this);
        // If this first selection fires onTabChanged, the posted check finds mActiveTab equal to
        // the tag and does nothing.
        mFrgTabHost.setCurrentTabByTag(mActiveTab);
        setupGps(mIntentArgs.getVisitID());
    }

    @Override
    public void onTabChanged(final String tabId) {
        // The posted check runs later on the main looper, after the current tab change has
        // returned.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!mActiveTab.equals(tabId)) {
                    XFragment currentActiveTabFragment = (XFragment) getSupportFragmentManager().findFragmentByTag(mActiveTab);
                    // A fragment that refuses to be left gets its tab reselected and keeps the
                    // action bar; any onTabChanged this reselection causes sees tabId equal to
                    // mActiveTab and does nothing.
                    if (!currentActiveTabFragment.canLeave()) {
                        mFrgTabHost.setCurrentTabByTag(mActiveTab);
                        currentActiveTabFragment.setActionBar(getSWActionBar());
                    } else {
                        // mActiveTab moves only when a fragment is found for the new tag;
                        // otherwise it still names the old tab.
                        if (assignActionBarToTabFragment(tabId)) {
                            mActiveTab = tabId;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        XFragment activeTabFragment = (XFragment) getSupportFragmentManager().findFragmentByTag(mActiveTab);
        // The fragment handles back first; only when it does not consume it is the visit cancelled
        // and the activity closed.
        if (!activeTabFragment.onBackPressed()) {
            DbVisit.cancelVisit();
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveClick() {
        // With GPS on and no stored coordinates yet, another request is made on save, this time
        // without a refusal callback.
        if (Preferences.getObj().getUseGPS() && BVisitGPSDBUnit.getRecordById(mIntentArgs.getVisitID()) == null) {
            requestGpsCoord(null);
        }
        XFragment activeTabFragment = (XFragment) getSupportFragmentManager().findFragmentByTag(mActiveTab);
        // The visit is written only when the active fragment accepts the save.
        if (activeTabFragment.onSaveClick()) {
            DbVisit.save();
        }
    }

    @Override
    protected void onDestroy() {
        // The visit is cancelled in DbVisit on every destroy, not only on back.
        DbVisit.cancelVisit();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(this);
    }

    /**
     * With GPS on and no coordinate record, the request carries a callback that shows the GPS
     * error if GPS is refused and, once that dialog is dismissed, cancels the visit and leaves;
     * with GPS off, a request is still made but nothing happens on refusal.
     */
    private void setupGps(String visitId) {
        if (Preferences.getObj().getUseGPS()) {
            if (BVisitGPSDBUnit.getRecordById(visitId) == null) {
                requestGpsCoord(new VisitCoordinatesService.OnGpsOnRefuseCallback() {
                    @Override
                    public void onGpsOnRefuse() {
                        MessageDialog dialog = new MessageDialog(VisitActivity.this, 3000, R.string.bld_gps_error_msg);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                DbVisit.cancelVisit();
                                // Calls the base back handling directly, so the active fragment is
                                // not asked first as it is in onBackPressed.
                                VisitActivity.super.onBackPressed();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        } else if (BVisitGPSDBUnit.getRecordById(visitId) == null) {
            requestGpsCoord(null);
        }
    }

    private void requestGpsCoord(final VisitCoordinatesService.OnGpsOnRefuseCallback callback) {
        // The request goes through the service's background helper; the callback is passed on as
        // given, possibly null.
        VisitCoordinatesService.performOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                VisitCoordinatesService
                        .getInstance(VisitActivity.this)
                        .requestLocation(mIntentArgs.getVisitID(), VisitActivity.this, callback);
            }
        });
    }

    /**
     * Returns false and changes nothing when no fragment exists yet under this tag.
     */
    private boolean assignActionBarToTabFragment(String fragmentTag) {
        boolean result = false;
        XFragment tabFragment = (XFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (tabFragment != null) {
            tabFragment.setActionBar(getSWActionBar());
            result = true;
        }
        return result;
    }
}
