/*
 * Dialog that titles itself with the outlet name and hosts OutletMenu, plus OutletVisitMenu when
 * IS_VISIT_MENU_KEY is set, passing both the same arguments bundle. In landscape the fragments are
 * placed side by side in fixed containers, with the left one hidden when there is no visit menu;
 * in portrait a ViewPager with TabsAdapter shows one tab per fragment. onStart stretches the
 * window to full screen, and onDismiss forwards to an optional listener set through
 * setonDismissListener. OutletMenu closes this dialog after every item click.
 */
package com.solroren.sw.SWE.outlet.menu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.outlet.menu.db.DbOutletMenu;

public class OutletMenuDialog extends DialogFragment
{
	public static final String TAG = OutletMenuDialog.class.getSimpleName();
	public static final String IS_VISIT_MENU_KEY = "IS_VISIT_MENU_KEY";
	public static final String OUTLET_ID_KEY = "OUTLET_ID_KEY";
	public static final String ROUTE_ID_KEY = "ROUTE_ID_KEY";
	public static final String IS_VISIT_LOCKED_KEY = "IS_VISIT_LOCKED_KEY";

	private boolean mIsVisitMenu = true;
	private long mOutletId;
	private OutletVisitMenu mOutletVisitMenu;
	private OutletMenu mOutletMenu;
	private TabsAdapter mAdapter;
	private DialogInterface.OnDismissListener mOnDismissListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The style must be set before the dialog is created, hence before it is built later in
		// the lifecycle.
		setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
		super.onCreate(savedInstanceState);
		mIsVisitMenu = getArguments().getBoolean(IS_VISIT_MENU_KEY);
		mOutletId = getArguments().getLong(OUTLET_ID_KEY);
		if (mIsVisitMenu)
		{
			mOutletVisitMenu = new OutletVisitMenu();
			// Both children get the same bundle, so they read the same key constants.
			mOutletVisitMenu.setArguments(getArguments());
		}
		mOutletMenu = new OutletMenu();
		mOutletMenu.setArguments(getArguments());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fd_outlet_menu, container, false);
		// Info is loaded here only for the title; OutletMenu loads its own copy.
		DbOutletMenu.OutletInfo info = DbOutletMenu.getOutletInfo(mOutletId);

		((TextView) rootView.findViewById(R.id.fd_outlet_menu_title)).setText(info.mName);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if (mIsVisitMenu)
			{
				FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fd_outlet_menu_container_frg_visit, mOutletVisitMenu, OutletVisitMenu.TAG);
				fragmentTransaction.replace(R.id.fd_outlet_menu_container_frg_outlet, mOutletMenu, OutletMenu.TAG);
				fragmentTransaction.commit();
			}
			else
			{
				// Without a visit menu mOutletVisitMenu is null, so only the outlet fragment is
				// added and the left container is hidden.
				rootView.findViewById(R.id.fd_outlet_menu_container_left).setVisibility(View.GONE);
				FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fd_outlet_menu_container_frg_outlet, mOutletMenu, OutletMenu.TAG);
				fragmentTransaction.commit();
			}
		}
		else
		{
			// The adapter is created once per dialog instance and reused if the view is rebuilt.
			if (mAdapter == null)
				mAdapter = new TabsAdapter(getChildFragmentManager(), mOutletVisitMenu, mOutletMenu);
			ViewPager pager = (ViewPager) rootView.findViewById(R.id.fd_outlet_menu_view_pager);
			pager.setAdapter(mAdapter);
			PagerTabStrip indicator = (PagerTabStrip) rootView.findViewById(R.id.fd_outlet_menu_tab_indicator);
			indicator.setTabIndicatorColor(Color.parseColor("#0026BE"));
		}
		return rootView;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		if (mOnDismissListener != null)
		{
			mOnDismissListener.onDismiss(dialog);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Dialog dialog = getDialog();
		// Done in onStart because the dialog's window exists by then; MATCH_PARENT both ways gives
		// a full-screen dialog.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void setonDismissListener(DialogInterface.OnDismissListener listener)
	{
		mOnDismissListener = listener;
	}

	public class TabsAdapter extends FragmentPagerAdapter
	{

		private final Fragment[] mFragments;
		private final String[] mPagesTitles;

		public TabsAdapter(FragmentManager fragmentManager, OutletVisitMenu outletVisitMenu, OutletMenu outletMenu)
		{
			super(fragmentManager);

			// Checks the dialog's mOutletVisitMenu field, which is the same object the shown
			// caller passes as outletVisitMenu; null gives a single outlet tab.
			if (mOutletVisitMenu == null)
			{
				mFragments = new Fragment[]{outletMenu};
				mPagesTitles = new String[]{getString(R.string.label_outlet_menu_outlet_tab)};
			} else
			{
				mFragments = new Fragment[]{outletVisitMenu, outletMenu};
				mPagesTitles = new String[]{getString(R.string.label_outlet_menu_visit_tab),
						getString(R.string.label_outlet_menu_outlet_tab)};
			}
		}

		@Override
		public int getCount()
		{
			return mFragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// Positions match mFragments, since both arrays are built in the same order.
			return mPagesTitles[position];
		}

		@Override
		public Fragment getItem(int position)
		{
			return mFragments[position];
		}
	}
}
