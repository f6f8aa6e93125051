/*
 * ViewPager adapter that keeps its pages as fragments in the given FragmentManager, under fixed
 * tags, so other code can look them up by tag. In create mode for a Supervisor there are two
 * pages, requisite then users. Every other case has only the requisite page. Adds, attaches and
 * detaches from instantiateItem and destroyItem are collected in one transaction, which
 * finishUpdate commits and executes immediately. setPrimaryItem gives menu visibility and the
 * user-visible hint only to the current page.
 */
package com.solroren.sw.general.personal_task.task_edit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.personal_task.task_edit.requisite.PersonalTaskRequisiteFragment;
import com.solroren.sw.general.personal_task.task_edit.users.PersonalTaskUsersFragment;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;

public class PersonalTaskPagerAdapter extends PagerAdapter {

    /**
     * Positions match the order of the arrays built in the constructor. PAGE_USERS_POSITION exists
     * only in the two-page layout.
     */
    public static final int PAGE_REQUISITE_POSITION = 0;
    public static final int PAGE_USERS_POSITION = 1;

    public static final String PAGE_TAG_REQUISITE = "PAGE_TAG_REQUISITE";
    public static final String PAGE_TAG_USERS = "PAGE_TAG_USERS";

    /**
     * Parallel per-page data, indexed by position: fragment class, tag and title resource. All
     * three always have the same length.
     */
    private ArrayList<Class<? extends Fragment>> PAGES_TYPES;
    private String[] PAGES_TAGS;
    private int[] PAGES_TITLES;
    private Context mContext;
    private final FragmentManager mFragmentManager;
    /**
     * Transaction that batches page changes during one pager update. It is null when nothing is
     * pending.
     */
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    public PersonalTaskPagerAdapter(Context context, FragmentManager fm, boolean isCreateMode) {
        mContext = context;
        mFragmentManager = fm;
        //РМ и Create
        if (isCreateMode && Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor) {
            // The condition matches the users check in the fragment's save, so the users page
            // exists exactly when save looks for it.
            PAGES_TAGS = new String[]{PAGE_TAG_REQUISITE, PAGE_TAG_USERS};
            PAGES_TITLES = new int[]{R.string.label_outlet_task_requisite, R.string.label_outlet_task_employees};
            PAGES_TYPES = new ArrayList<>(2);
            PAGES_TYPES.add(PersonalTaskRequisiteFragment.class);
            PAGES_TYPES.add(PersonalTaskUsersFragment.class);
        } else {
            PAGES_TAGS = new String[]{PAGE_TAG_REQUISITE};
            PAGES_TITLES = new int[]{R.string.label_outlet_task_requisite};
            PAGES_TYPES = new ArrayList<>(1);
            PAGES_TYPES.add(PersonalTaskRequisiteFragment.class);
        }
    }

    @Override
    public int getCount() {
        return PAGES_TAGS.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Opened lazily, so several instantiate and destroy calls in one update share a single
        // transaction.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        String tag = PAGES_TAGS[position];
        // A fragment found by tag, for example one restored by the manager or detached earlier, is
        // reattached instead of being added a second time.
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);

        if (fragment == null) {
            fragment = createPageFragment(position);
            mCurTransaction.add(container.getId(), fragment, tag);
        } else {
            mCurTransaction.attach(fragment);
        }

        if (fragment != mCurrentPrimaryItem) {
            // Pages other than the current one start with menu and visibility hint off.
            // setPrimaryItem turns them on for whichever page becomes current.
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(PAGES_TITLES[position]);
    }

    public String getPageTag(int position) {
        return PAGES_TAGS[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detach destroys the page's view but keeps the fragment in the manager, so
        // instantiateItem can later find it by tag and attach it again.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Switches the hints only when the current page changes. The old page loses its menu and
        // hint before the new one gets them.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // The commit is allowed even after state has been saved, and
            // executePendingTransactions applies it at once. This means the fragments' views exist
            // when isViewFromObject compares them.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches a pager view to its page by checking that it is that fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    public Fragment createPageFragment(int position) {
        Fragment fragment = null;
        try {
            // Builds the page through the class's no-argument constructor. If this throws, the
            // exception is swallowed and null is returned.
            fragment = PAGES_TYPES.get(position).newInstance();
        } catch (Exception ignored) {
        }
        return fragment;
    }

}
