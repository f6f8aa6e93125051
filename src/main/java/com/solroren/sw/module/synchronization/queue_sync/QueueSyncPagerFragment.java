/*
 * Hosts a two-page tabbed screen for queue synchronization, a settings page and a status page,
 * held in a ViewPager whose adapter adds and removes the page fragments itself in this fragment's
 * child fragment manager. Two launch flags travel in fragment arguments and are restored from
 * saved state on recreation. They decide which start-mode arguments each page receives and whether
 * the status page is shown first. A pair of listeners keeps tabs and pager in step in both
 * directions.
 */
package com.solroren.sw.module.synchronization.queue_sync;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.queue_sync.queue_sync_fragment.QueueSyncFragment;
import com.solroren.sw.module.synchronization.queue_sync.sync_status.QueueSyncStatusFragment;

import java.util.HashMap;

public class QueueSyncPagerFragment extends ToolbarFragment {
    public final static String TAG = "queue_sync.QueueSyncPagerFragment";
    private final static String START_FROM_DB_MANAGER_KEY = "start_from_database_manager";
    private final static String SHOW_TASKS_PAGE_KEY = "show_tasks_page";

    private boolean mStartFromDbManager;
    private boolean mShowTasksPage;

    /**
     * Packs both flags into arguments so they survive the framework recreating the fragment
     * through its no-argument constructor.
     */
    public static QueueSyncPagerFragment getInstance(boolean startFromDbManager, boolean showTasksPage) {
        QueueSyncPagerFragment fragment = new QueueSyncPagerFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(START_FROM_DB_MANAGER_KEY, startFromDbManager);
        bundle.putBoolean(SHOW_TASKS_PAGE_KEY, showTasksPage);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_sync_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;

        // On first creation the flags come from arguments; after recreation they come from the
        // state that onSaveInstanceState writes under the same keys.
        if (savedInstanceState == null) {
            mStartFromDbManager = getArguments().getBoolean(START_FROM_DB_MANAGER_KEY);
            mShowTasksPage = getArguments().getBoolean(SHOW_TASKS_PAGE_KEY);
        } else {
            mStartFromDbManager = savedInstanceState.getBoolean(START_FROM_DB_MANAGER_KEY);
            mShowTasksPage = savedInstanceState.getBoolean(SHOW_TASKS_PAGE_KEY);
        }
    }

    /**
     * Inflates without attaching and then adds the view to the container by hand; the activity's
     * support action bar is hidden and the title is set on the fragment's own toolbar instead.
     */
    @Override
    protected void onCreateView(@NonNull LayoutInflater inflater, @Nullable FrameLayout container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        getToolbarActivity().hideInetAvailabilityView();
        mFragmentToolbar.setTitle(R.string.label_sync_title);

        View v = inflater.inflate(R.layout.frg_queue_sync_pager, container, false);
        initTabs(v);
        container.addView(v);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(START_FROM_DB_MANAGER_KEY, mStartFromDbManager);
        outState.putBoolean(SHOW_TASKS_PAGE_KEY, mShowTasksPage);
        super.onSaveInstanceState(outState);
    }

    private void initTabs(View v) {
        // Pages go into this fragment's child fragment manager and are looked up by tag, so these
        // tags must be unique within it.
        QueueSyncPagerAdapter pagerAdapter = new QueueSyncPagerAdapter(getContext(), getChildFragmentManager());
        // These keys must equal the tags in PAGES exactly: instantiateItem looks up arguments by
        // page tag, so a mismatch leaves the new page without arguments.
        pagerAdapter.putArgsToPage("queue_sync.QueueSyncFragment", QueueSyncFragment.getArgs(mStartFromDbManager));
        pagerAdapter.putArgsToPage("com.solroren.sw.module.synchronization.queue_sync.QueueSyncTasksFragment.TAG", QueueSyncStatusFragment.getArgs(mStartFromDbManager));
        TabLayout tabLayout = v.findViewById(R.id.frg_queue_sync_pager_tab_layout);
        // One tab per adapter page, titled in PAGES order, so tab index i matches pager position
        // i.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(pagerAdapter.getPageTitle(i)));
        }


        final ViewPager viewPager = (ViewPager) v.findViewById(R.id.frg_queue_sync_pager_sync_viewpager);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(pagerAdapter);
        // Swipes move the selected tab; the tab listener below moves the pager on taps, completing
        // the two-way link.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Position 1 is the second PAGES entry, the status fragment.
        if (mShowTasksPage) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Exposes the mutable mDbNameObs LiveData directly, so any holder of this ViewModel can both
     * set and observe values.
     */
    public static class QueueSyncPageCallBack extends ViewModel {
        @Nullable
        private MutableLiveData<String> mDbNameObs = new MutableLiveData<>();

        @Nullable
        public MutableLiveData<String> getDbNameObs() {
            return mDbNameObs;
        }

    }

    /**
     * Page struct.
     */
    private static class Page {
        /**
         * String resource id read by getPageTitle; tag serves both as the fragment-manager tag and
         * as the mArgs key.
         */
        public int tittle;
        public Class<? extends Fragment> type;
        public String tag;

        Page(Class<? extends Fragment> type, int tittle, String tag) {
            this.tittle = tittle;
            this.type = type;
            this.tag = tag;
        }
    }

    private static class QueueSyncPagerAdapter extends PagerAdapter {
        /**
         * Array order fixes tab order and pager position; getCount and getPageTitle read it
         * directly.
         */
        private static final Page[] PAGES = {
                new Page(QueueSyncFragment.class, R.string.label_sync_settings, "queue_sync.QueueSyncFragment"),
                new Page(QueueSyncStatusFragment.class, R.string.label_sync_tasks, "com.solroren.sw.module.synchronization.queue_sync.QueueSyncTasksFragment.TAG")
        };

        /**
         * Pending transaction shared by instantiateItem and destroyItem during one pager update;
         * null means nothing is queued, and finishUpdate commits and clears it.
         */
        private FragmentTransaction mCurTransaction = null;
        private FragmentManager mFragmentManager = null;
        private Context mContext;

        private HashMap<String, Bundle> mArgs = new HashMap<>();

        public QueueSyncPagerAdapter(Context pContext, FragmentManager pFragmentManager) {
            mFragmentManager = pFragmentManager;
            mContext = pContext;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Page page = PAGES[position];
            // A fragment the manager restored after recreation is found here and returned as is,
            // without reapplying arguments or adding it again.
            Fragment f = mFragmentManager.findFragmentByTag(page.tag);

            if (f == null) {
                try {
                    // Created reflectively, so each page class needs an accessible no-argument
                    // constructor.
                    f = page.type.newInstance();
                } catch (Exception e) {
                    f = null;
                }
                try {
                    Bundle args = mArgs.get(page.tag);
                    if (args != null) {
                        f.setArguments(args);
                    }
                } catch (Exception e) {
                }

                // Opens one transaction lazily so every add and remove in a single pager update
                // lands in the same commit.
                if (mCurTransaction == null) {
                    mCurTransaction = mFragmentManager.beginTransaction();
                }

                mCurTransaction.add(container.getId(), f, page.tag);
            }

            return f;
        }

        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are fragments, so a view belongs to a page when it is that fragment's root
            // view.
            return ((Fragment) object).getView() == view;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // Commits now, so the queued adds and removes take effect before this call returns;
            // allowing state loss keeps the commit from throwing if state has already been saved.
            if (mCurTransaction != null) {
                mCurTransaction.commitNowAllowingStateLoss();
                mCurTransaction = null;
            }
        }

        /**
         * Only queues the removal; it runs when finishUpdate commits, after which instantiateItem
         * builds that page anew with its stored arguments.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            mCurTransaction.remove((Fragment) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mContext.getString(PAGES[position].tittle);
        }

        /**
         * Stores arguments by page tag; they are applied only when instantiateItem creates that
         * page fresh, so call this before setting the adapter.
         */
        public void putArgsToPage(final String tag, Bundle pArgs) {
            mArgs.put(tag, pArgs);
        }
    }
}
