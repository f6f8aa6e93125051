/*
 * Shows the project's passport as a local HTML page in a WebView. On each resume a new
 * PassportAssistant generates the HTML for the project and the WebView loads it from its file
 * path; on pause any loading is stopped, and on destroy the passport directory is cleared.
 */
package com.solroren.sw.builders.ui.visit.project;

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
import com.solroren.sw.builders.db.project.DbProject;
import com.solroren.sw.builders.ui.passport.PassportAssistant;
import com.solroren.sw.builders.ui.visit.VisitActivity;

public class ProjectPassportFragment extends XFragmentWIP
{
	private WebView mWebView;
	private PassportAssistant mPassport;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.bld_frg_passport, container, false);
		// Runs here so mWebView is set before onResume builds the passport around it.
		findControls(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		populateData();
		super.onResume();
	}

	@Override
	protected void initActionBar()
	{
		swActionBar.initActionBar(new AbsActionBarAdapter(true)
		{
		});
		String projectName = (TextUtils.isEmpty(getProjectID())) ? "" : DbProject.getProjectModel(getProjectID()).mName;
		swActionBar.setCapture(VisitActivity.sSWActionBarTitle + projectName);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// mPassport stays null until the first resume has run.
		if (mPassport != null)
			mPassport.StopLoad();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		PassportAssistant.clearPassportDir();
	}

	private void findControls(View view)
	{
		mWebView = (WebView) view.findViewById(R.id.bld_frg_passport_web_view);
	}

	private void populateData()
	{
		// Rebuilt on every resume, so the page is regenerated from project data each time it is
		// shown.
		mPassport = new PassportAssistant(getActivity(), PassportAssistant.PassportType.PROJECT, getProjectID(), mWebView);

		ContentValues cv = new ContentValues();
		// preparing html code according to provided data, and load it
		mPassport.initHtml(1, cv);
		// Loads the generated file from local storage through a file URL.
		mWebView.loadUrl("file://" + mPassport.getHtmlPath());
	}
}
