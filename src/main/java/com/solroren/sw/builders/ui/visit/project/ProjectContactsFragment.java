/*
 * Hosts a swipeable pager of up to three child pages for a project's contacts: meeting options,
 * agreements (a task list) and questionnaires. The adapter creates each page lazily by reflection
 * from FRAGMENT_TYPES and caches it by position, so the back and save handlers and the page
 * listener all reach the same instances. The questionnaire page stays hidden until the user
 * settles on the agreements page while the selected organizations have at least one questionnaire;
 * mPageCount is then raised and the adapter notified. The selected organizations are copied into
 * the questionnaire page only when it is created, so they need to be set before then.
 */
package com.solroren.sw.builders.ui.visit.project;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.db.units.Questionnaire.DbQList;
import com.solroren.sw.builders.base.IVisitPagerPage;
import com.solroren.sw.builders.base.XFragment;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.project.DbProject;
import com.solroren.sw.builders.ui.project.MeetingFragment;
import com.solroren.sw.builders.ui.questionnaire.QuestionnaireFragment;
import com.solroren.sw.builders.ui.task.TasksListFragment;
import com.solroren.sw.core.widget.LockableViewPager;

import java.util.ArrayList;

public class ProjectContactsFragment extends XFragmentWIP
{
	/**
	 * Titles are indexed in parallel with FRAGMENT_TYPES, so position 1 is both the agreements
	 * title and the task list page.
	 */
	private static final int[] FRAGMENT_TITLES = new int[] {R.string.bld_options, R.string.bld_agreements, R.string.bld_questionnaires};
	private static final Class[] FRAGMENT_TYPES = new Class[] {MeetingFragment.class, TasksListFragment.class, QuestionnaireFragment.class};
	private LockableViewPager mPager;
	private VisitPagerAdapter mPagerAdapter;
	public ArrayList<String> mSelectedOrganizations = new ArrayList<String>();
	private int mCurrentPage = 0;
	/**
	 * Starts at 2, which hides the last (questionnaire) page; the page listener switches it
	 * between 2 and 3.
	 */
	private int mPageCount = FRAGMENT_TYPES.length - 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created once per fragment, so the page cache inside it outlives any recreated pager
		// view; the child fragment manager is used because the pages are nested inside this
		// fragment.
		mPagerAdapter = new VisitPagerAdapter(getChildFragmentManager());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		mPager = new LockableViewPager(getActivity(), true);
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(mPageChangeListener);
		// Zero height with weight 1 lets the pager fill whatever vertical space the root has.
		LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		pagerParams.weight = 1;
		root.addView(mPager, pagerParams);

		return root;
	}

	@Override
	protected void initActionBar()
	{
		swActionBar.initActionBar(new AbsActionBarAdapter(true)
		{
		});
		String projectName = (TextUtils.isEmpty(getProjectID())) ? "" : DbProject.getProjectModel(getProjectID()).mName;
		swActionBar.setCapture(getString(R.string.bld_project_contact) + " - " + projectName);
	}

	@Override
	public boolean onBackPressed()
	{
		// back handling is delegated to the agreements page
		XFragment fragment = (XFragment)mPagerAdapter.getItem(1);
		return fragment.onBackPressed();
	}

	@Override
	public boolean onSaveClick()
	{
		// Save is forwarded to the same position-1 page as back; getItem creates that page if it
		// is not cached yet.
		XFragment fragment = (XFragment)mPagerAdapter.getItem(1);
		return fragment.onSaveClick();
	}

	private class VisitPagerAdapter extends FragmentPagerAdapter
	{
		private SparseArray<XFragment> mFragments = new SparseArray<XFragment>();

		public VisitPagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position)
		{
			return getFragmentByPosition(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Records the instance the manager actually attaches, which may be one it restored
			// rather than one built by getItem, so later lookups return the attached page.
			XFragment f = (XFragment) super.instantiateItem(container, position);
			mFragments.put(position, f);
			return f;
		}

		/**
		 * Left empty, so pages scrolled away are not detached and stay in mFragments for reuse.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
		}

		@Override
		public int getCount()
		{
			return mPageCount;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return getString(FRAGMENT_TITLES[position]);
		}

		private XFragment getFragmentByPosition(int position)
		{
			XFragment result;
			result = mFragments.get(position);
			if (result == null)
			{
				try
				{
					// Needs a public no-argument constructor; if creation fails the exception is
					// printed and null is returned.
					result = (XFragment) FRAGMENT_TYPES[position].newInstance();
					mFragments.put(position, result);

					// set mandatory values for questionnaire list
					if (result instanceof QuestionnaireFragment)
					{
						// The comma-joined list is passed only at creation; later changes to the
						// selection do not reach an existing page, and an empty selection gives an
						// empty string.
						String organizationsList = TextUtils.join(",", getSelectedOrganizations());
						((QuestionnaireFragment) result).setOrganizationID(organizationsList);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			return result;
		}
	}

	private ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener()
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			// Acts only once the pager rests exactly on a page, so partial swipes are ignored.
			if (positionOffset == 0 && positionOffsetPixels == 0)
			{
				// mCurrentPage starts at 0, so resting on the first page at start does not call
				// onPageShow.
				if (mCurrentPage != position)
				{
					mCurrentPage = position;
					// Each page must be an XFragment and implement IVisitPagerPage for these casts
					// to succeed.
					Fragment fragment = mPagerAdapter.getItem(mCurrentPage);
					((XFragment) fragment).setActionBar(swActionBar);

					((IVisitPagerPage) fragment).onPageShow();
					if (position == 1) // to handle if there is no Questionnaires
					{
						String organizationsList = TextUtils.join(",", getSelectedOrganizations());
						// Example: resting on agreements with organizations "a" and "b" joins to
						// "a,b"; if the lookup returns any rows the count becomes 3 and the
						// questionnaire tab appears, otherwise it drops back to 2.
						if (!TextUtils.isEmpty(organizationsList) && DbQList.getQPList(organizationsList).size() > 0)
						{
							// The adapter is notified only when the count really changes, avoiding
							// needless pager refreshes.
							if (mPageCount != FRAGMENT_TYPES.length)
							{
								mPageCount = FRAGMENT_TYPES.length;
								mPagerAdapter.notifyDataSetChanged();
							}
						}
						else
						{
							if (mPageCount != FRAGMENT_TYPES.length - 1)
							{
								mPageCount = FRAGMENT_TYPES.length - 1;
								mPagerAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		}
	};

	public ArrayList<String> getSelectedOrganizations()
	{
		return mSelectedOrganizations;
	}
	public void setSelectedOrganizations(ArrayList<String> selectedOrganizations)
	{
		// Stores the caller's list reference itself, so the caller and this fragment share one
		// list.
		mSelectedOrganizations = selectedOrganizations;
	}
}
