/*
 * Shows a tabbed ViewPager of request lists under a toolbar, with floating buttons that start new
 * requests. Each new request opens RequestActivity for a result, and RESULT_OK refreshes the list
 * on the current page. Bit tests on the request availability mode, read once in onCreate, decide
 * which floating actions exist and show. Page changes switch between the floating menu on page 0
 * and the single button on the other pages. Editing a contragent first shows
 * ContragentDialogFragment; its choice arrives in onContragentSelected, which opens the edit form.
 */
package com.solroren.sw.SWE.ol_ca_requests;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.main_board.db.DbUserProfilesScreenDetails;
import com.solroren.sw.SWE.ol_ca_requests.adapter.RequestListPagerAdapter;
import com.solroren.sw.corelib.compat.LockableViewPager;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

public class RequestPagerFragment extends ToolbarFragment implements ContragentDialogFragment.ContragentSelectionListener
{
    /**
     * Request code shared by every form started here; onActivityResult handles only this code.
     */
    private final static int ADD_REQUEST_ACTIVITY = 100;

    /**
     * Bit flags tested with masks in onCreateView and onPageSelected.
     */
    private int mRequestAvailabiliyMode;

    private FloatingActionButton mFabAdd;
    private FloatingActionButton mFabEdit;

    private FloatingActionsMenu mFabMenu;
    private AddFloatingActionButton mFabButton;

    private RequestListPagerAdapter mPagerAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        // The pager's pages are managed by the child fragment manager.
        mPagerAdapter = new RequestListPagerAdapter(getActivity(), getChildFragmentManager());
        mRequestAvailabiliyMode = DbUserProfilesScreenDetails.getRequestAvailabilityMode();
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, @Nullable Bundle savedInstanceState)
    {
        mFragmentToolbar.setTitle(R.string.label_requests);
        View view = inflater.inflate(R.layout.frg_ol_ca_requests_list, container, false);

        TabLayout tabLayout = view.findViewById(R.id.frg_request_list_tab_layout);

        mFabMenu = view.findViewById(R.id.frg_request_fab_menu);
        mFabButton = view.findViewById(R.id.frg_request_fab_button);

        mFabAdd = view.findViewById(R.id.frg_request_fab_add_create);
        mFabAdd.setOnClickListener(v ->
        {
            mFabMenu.collapse();
            // The menu is collapsed before leaving, and creation starts with no contragent id.
            startRequestActivity(ERequestType.ContragentCreate, null);
        });


        mFabEdit = view.findViewById(R.id.frg_request_fab_add_edit);
        mFabEdit.setOnClickListener(v ->
        {
            mFabMenu.collapse();
            // The edit form opens only after a contragent is picked in the dialog.
            selectContragent();
        });

        // Removes the create action when neither of the two lowest bits is set; for example, mode
        // 0x8 gives 0x8 & 0x3 = 0, so the action is removed.
        if ((mRequestAvailabiliyMode & 0x3) == 0)
        {
            mFabMenu.removeButton(mFabAdd);
        }

        // Removes the edit action unless bit 0x8 is set.
        if((mRequestAvailabiliyMode & 0x8) == 0)
        {
            mFabMenu.removeButton(mFabEdit);
        }

        // 0xb is 0x1 | 0x2 | 0x8, so the menu is shown when either of its actions survived the
        // checks above; mode 0x4 leaves the menu with whatever visibility the layout gives.
        if((mRequestAvailabiliyMode & 0xb) != 0)
        {
            mFabMenu.setVisibility(View.VISIBLE);
        }

        LockableViewPager viewPager = (LockableViewPager) view.findViewById(R.id.frg_request_list_pager);
        viewPager.setAdapter(mPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {

                if (position == 0)
                {
                    mFabButton.setVisibility(View.GONE);
                    if((mRequestAvailabiliyMode & 0xb) != 0)
                    {
                        mFabMenu.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    mFabMenu.setVisibility(View.GONE);

                    // 0xa is 0x2 | 0x8. Mode 0x1 shows the menu on page 0 but no button on the
                    // other pages, while mode 0x2 shows both.
                    if ((mRequestAvailabiliyMode & 0xa) != 0 )
                    {
                        mFabButton.setVisibility(View.VISIBLE);
                    }
                }
                // Every page switch reloads the list the adapter reports as current; the cast
                // expects each page to be a RequestListFragment.
                RequestListFragment fragment = (RequestListFragment) ((RequestListPagerAdapter)viewPager.getAdapter()).getCurrentFragment();
                fragment.refreshList();
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });


        mFabButton.setOnClickListener(v ->
        {
            // The single button on the pages after page 0 always starts an outlet creation.
            startRequestActivity(ERequestType.OutletCreate, null);
        });

        container.addView(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ADD_REQUEST_ACTIVITY)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Fragment fragment = mPagerAdapter.getCurrentFragment();
                // The instanceof check skips the refresh when the adapter's current fragment is
                // not a RequestListFragment.
                if(fragment instanceof RequestListFragment)
                {
                    ((RequestListFragment)fragment).refreshList();
                }
            }
        }
    }

    @Nullable
    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_requests;
    }

    private void startRequestActivity(ERequestType requestType, String pCompId)
    {
        Intent intent = new Intent(getActivity(), RequestActivity.class);
        intent.putExtra(RequestActivity.BUNDLE_KEY_REQUEST_TYPE, requestType.getId());
        intent.putExtra(RequestActivity.BUNDLE_KEY_PCOMP_ID, pCompId);

        startActivityForResult(intent, ADD_REQUEST_ACTIVITY);
    }

    private void selectContragent()
    {
        // The dialog is looked up by class name in the activity's fragment manager, so repeated
        // taps reuse one instance instead of stacking copies.
        Fragment selectContragentDialog = requireActivity().getSupportFragmentManager().findFragmentByTag(ContragentDialogFragment.class.getName());
        if (selectContragentDialog == null)
        {
            selectContragentDialog = ContragentDialogFragment.newInstance(null, false, true);
        }
        else
        {
            // A reused dialog has its contragent id argument cleared, so it does not start with
            // the previous id.
            selectContragentDialog.requireArguments().putString("BUNDLE_KEY_CONTRAGENT_ID", null);
        }

        // The dialog is shown only when not already added; this fragment becomes its target so the
        // choice can reach onContragentSelected.
        if (!selectContragentDialog.isAdded())
        {
            selectContragentDialog.setTargetFragment(this, 0);
            ((ContragentDialogFragment)selectContragentDialog).show(requireActivity().getSupportFragmentManager(), ContragentDialogFragment.class.getName());
        }
    }

    @Override
    public void onContragentSelected(String contragentId, String contragentName)
    {
        // The chosen contragent id is passed as the pcomp id of a ContragentEdit request; the name
        // is not used.
        startRequestActivity(ERequestType.ContragentEdit, contragentId);
    }
}
