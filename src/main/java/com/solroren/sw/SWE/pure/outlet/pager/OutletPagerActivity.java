/*
 * Hosts the outlet pager screen. onCreateAct inflates the layout, shows the outlet name, looks up
 * the pager and page indicator, then replaces any core registered under FacadeNames.OUTLET_PAGER
 * with a new OutletPagerActivityFacade and starts it; onDestroy removes that core again. Save
 * clicks and confirmed back presses are forwarded to the facade as save and cancel. mSaveEnabled
 * decides whether leaving asks the user for confirmation first.
 */
package com.solroren.sw.SWE.pure.outlet.pager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.SWE.biz.pure.AndroidFacade;
import com.solroren.sw.SWE.dialogs.WarningDialog;
import com.solroren.sw.SWE.directory.outlets.db.DbOutlets;
import com.solroren.sw.SWE.outlet_editor.NewOutletPagerActivity;
import com.solroren.sw.SWE.pure.outlet.pager.abc.BundleExtraName;
import com.solroren.sw.SWE.pure.outlet.pager.abc.FacadeNames;
import com.solroren.sw.SWE.pure.outlet.pager.view.components.OutletPagerAdapter;
import com.solroren.sw.SWE.pure.outlet.pages.images.OutletPageFragmentPhotos;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageFragment;
import com.solroren.sw.SWE.widget.PageIndicator;

public class OutletPagerActivity extends BaseActionBarFrAct {

    /**
     * Typed as AndroidFacade but created as OutletPagerActivityFacade in startApp, which the casts
     * in onBackPressed and onSaveClick rely on.
     */
    protected AndroidFacade mFacade;
    private PageIndicator mPageIndicator;

    private ViewPager mPager;
    private WarningDialog warningClose;
    /**
     * Read by onInitActionBar when the action bar is built and on each back press; true means
     * cancelling asks the user first.
     */
    private boolean mSaveEnabled = true;

    public static void start(Context context, long OL_Id, boolean recovery) {
        Intent intent = new Intent(context, OutletPagerActivity.class);
        intent.putExtra(BundleExtraName.OL_ID, OL_Id);
        intent.putExtra(BundleExtraName.RECOVERY, recovery);
        context.startActivity(intent);
    }

    /**
     * Launches NewOutletPagerActivity instead, passing the id and flag under its own literal keys
     * rather than the BundleExtraName keys that start uses.
     */
    public static void startNew(Context context, long OL_Id, boolean recovery) {
        Intent intent = new Intent(context, NewOutletPagerActivity.class);
        intent.putExtra("outlet id", OL_Id);
        intent.putExtra("recovery mode", recovery);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OutletPagerActivityFacade.removeCore(FacadeNames.OUTLET_PAGER);
    }

    @Override
    public void onBackPressed() {
        // Assumes the pager already holds an OutletPagerAdapter; the page currently shown is
        // checked first.
        OutletPageFragment fragment = ((OutletPagerAdapter)mPager.getAdapter())
                .getPrimaryItem();
        // An open touch image on the photos page is closed first, so that back press does not
        // cancel the outlet.
        if (fragment instanceof OutletPageFragmentPhotos &&
                ((OutletPageFragmentPhotos)fragment).isTouchImageShown()) {
            ((OutletPageFragmentPhotos)fragment).closeTouchImage();
        } else {
            if (mSaveEnabled) {
                // The dialog is built once and reused on later back presses.
                if (warningClose == null) {
                    warningClose = new WarningDialog(OutletPagerActivity.this, R.string.msg_cancel_outlet) {
                        @Override
                        public void onOK() {
                            ((OutletPagerActivityFacade)mFacade).cancel();
                            warningClose.dismiss();
                        }
                    };
                }
                warningClose.show();
            } else {
                ((OutletPagerActivityFacade)mFacade).cancel();
            }
        }
    }

    @Override
    protected void onCreateAct(Bundle savedInstanceState) {
        setContentView(R.layout.pa_outlet_pager);
        // Controls are looked up before startApp so getOutletViewPager and getPageIndicator
        // already return the views when the facade starts.
        initOutletName();
        findControls();

        startApp();
    }

    @Override
    protected void onInitActionBar() {
        getSWActionBar().initActionBar(new AbsActionBarAdapter(mSaveEnabled) {});
    }

    @Override
    public void onSaveClick() {
        ((OutletPagerActivityFacade) mFacade).save();
    }

    /**
     * Does nothing while the action bar has not been created.
     */
    public void setCapture(String newText) {
        if (getSWActionBar() != null) {
            getSWActionBar().setCapture(newText);
        }
    }

    public ViewPager getOutletViewPager() {
        return mPager;
    }

    public PageIndicator getPageIndicator() {
        return mPageIndicator;
    }


    public void setSaveEnabled(boolean saveEnabled) {
        mSaveEnabled = saveEnabled;
    }

    protected final void startApp() {
        /*
         * clear the old core under a unique name of the core facade
         */
        AndroidFacade.removeCore(FacadeNames.OUTLET_PAGER);

        /*
         * initialize a new core
         */
        mFacade = AndroidFacade.getInstance(FacadeNames.OUTLET_PAGER, this,
                OutletPagerActivityFacade.class);

        /*
         * start the new core
         */
        mFacade.startup();
    }

    private void initOutletName() {
        // getExtras is expected to be non-null; a missing id falls back to -1 for the name lookup.
        final long outletId = getIntent().getExtras().getLong(BundleExtraName.OL_ID, -1);

        final String[] data = DbOutlets.getOutletNameAndAddress(outletId);
        // The label is built as HTML so the outlet name, data[0], shows in bold; without data the
        // name view is hidden.
        if (data != null) {
            final Spanned name = Html.fromHtml(
                    getString(R.string.label_settings_personal_others_outlet_name) + ": <b>" +data[0] + "</b>");
            ((TextView) findViewById(R.id.outlet_name)).setText(name);
        } else {
            findViewById(R.id.outlet_name).setVisibility(View.GONE);
        }
    }

    private void findControls() {
        mPager = (ViewPager) findViewById(R.id.outlet_view_pager);
        mPageIndicator = (PageIndicator) findViewById(R.id.outlet_page_indicator);
    }
}
