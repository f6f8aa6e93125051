/*
 * Shows the organization's passport as a local HTML page in a WebView. On each resume a new
 * PassportAssistant for the organization builds the HTML, and the WebView loads it from its file
 * path. Loading stops on pause, and the passport directory is cleared on destroy.
 */
package com.solroren.sw.builders.ui.visit.organization;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.organization.DbOrganization;
import com.solroren.sw.builders.ui.passport.PassportAssistant;
import com.solroren.sw.builders.ui.visit.VisitActivity;

public class OrganizationPassportFragment extends XFragmentWIP {

    private PassportAssistant mPassport;
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bld_frg_passport, container, false);
        findControls(view);
        return view;
    }

    @Override
    public void onResume() {
        // Regenerated on every resume, before super.onResume, so mWebView must already exist from
        // onCreateView.
        populateData();
        super.onResume();
    }

    @Override
    protected void initActionBar() {
        swActionBar.initActionBar(new AbsActionBarAdapter(true){});
        String s = TextUtils.isEmpty(getOrganizationID()) ? "" : DbOrganization.getOrganizationModel(getOrganizationID()).mName;
        // The caption is the visit activity's shared title with the organization name appended
        // directly, or nothing added when there is no ID.
        swActionBar.setCapture(VisitActivity.sSWActionBarTitle + s);
    }

    @Override
    public void onPause() {
        super.onPause();
        // mPassport stays null until the first populateData.
        if (mPassport != null) {
            mPassport.StopLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PassportAssistant.clearPassportDir();
    }

    private void findControls(View view)
    {
        mWebView = (WebView) view.findViewById(R.id.bld_frg_passport_web_view);
    }

    private void populateData()
    {
        mPassport = new PassportAssistant(getActivity(), PassportAssistant.PassportType.ORGANIZATION, getOrganizationID(), mWebView);
        ContentValues values = new ContentValues();
        mPassport.initHtml(1, values);
        mWebView.loadUrl("file://" + mPassport.getHtmlPath());
    }
}
