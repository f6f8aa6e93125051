/*
 * Builds and drives the navigation area of an action bar: a ViewFlipper holding up to two pages
 * (main and search) plus a lazily created SmartMenuView overlay. initNavigator reads the adapter
 * once, stores capability flags, creates the pages it needs and picks a start page; the navigation
 * button's click toggles the current page, a long click opens the smart menu, and touches are
 * forwarded to that menu. Menu selections come back through mItemSelectListener, which switches
 * pages, clears page activity or calls the hosting Context's save callbacks. Notification changes
 * go to the shared NotificationDataHelper and are then pushed to every existing page.
 * cleanNavigator undoes initNavigator so it can be called again.
 */
package com.solroren.sw.SWE.actionbarV5;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.solroren.sw.SWE.actionbarV5.navigation.IOnItemSelectListener;
import com.solroren.sw.SWE.actionbarV5.navigation.NavigationButton;
import com.solroren.sw.SWE.actionbarV5.navigation.SmartMenuItem;
import com.solroren.sw.SWE.actionbarV5.navigation.SmartMenuView;
import com.solroren.sw.SWE.actionbarV5.notification.INotificationAdapter;
import com.solroren.sw.SWE.actionbarV5.notification.NotificationDataHelper;
import com.solroren.sw.SWE.actionbarV5.notification.NotificationItem;
import com.solroren.sw.SWE.actionbarV5.pages.IPageView;
import com.solroren.sw.SWE.actionbarV5.pages.main.MainPageView;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.ISortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.SortColumnData;
import com.solroren.sw.SWE.actionbarV5.pages.search.ISearchAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.search.SearchPageView;

/*package*/
class SWActionBarNavigator {
    /**
     * Page ids double as indices into mPages and as child positions passed to the flipper.
     */
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_SEARCH = 1;

    /**
     * Index into mPages of the page on screen; the click, long-click and hidePopup paths all act
     * on this page.
     */
    private int mCurrentPageId = PAGE_MAIN;
    private ViewFlipper mViewFlipper;
    private SWActionBar mSWActionBar;

    /**
     * Created on first use by getSmartMenu and destroyed in cleanNavigator.
     */
    private SmartMenuView mSmartMenu;
    /**
     * Shared by both pages; null after cleanNavigator, which is why the notification methods check
     * it.
     */
    private NotificationDataHelper mData;

    /**
     * Always two slots; a slot stays null when initNavigator did not create that page.
     */
    private IPageView[] mPages;
    private Context mContext;

    //-- attr
    boolean mHasSave = false;
    boolean mHasFilter = false;
    boolean mHasSearch = false;
    boolean mHasSort = false;
    boolean mHasNotif = false;
    /**
     * These two flags are only forwarded to the SmartMenuView constructor in getSmartMenu.
     */
    boolean mShowSaveTemplate = false;
    boolean mSaveTemplateEnable = false;

    SWActionBarNavigator(ViewFlipper viewFlipper) {
        mViewFlipper = viewFlipper;
        // The flipper must sit exactly two levels below an SWActionBar, or this cast throws
        // ClassCastException.
        mSWActionBar = (SWActionBar) viewFlipper.getParent().getParent();
        mContext = viewFlipper.getContext();

        mPages = new IPageView[]{null, null};
    }

    void initNavigator(IActionBarAdapter actionbarAdapter, NavigationButton navigationButton,
                       String capture) {
        INotificationAdapter notificationAdapter = actionbarAdapter.getNotificationAdapter();
        IFilterAdapter filterAdapter = actionbarAdapter.getFilterAdapter();
        ISearchAdapter searchAdapter = actionbarAdapter.getSearchAdapter();
        ISortAdapter sortAdapter = actionbarAdapter.getSortAdapter();

        mHasSave = actionbarAdapter.showSave();
        // Filtering counts only if the adapter supplies a single popup content view or a set of
        // them.
        mHasFilter = (filterAdapter != null && ((filterAdapter.getPopupWindowContentView() != null) || (filterAdapter.getPopupWindowContentViews() != null)));
        mHasSearch = (searchAdapter != null);
        mHasNotif = (notificationAdapter != null);
        // An empty or null column list means no sort, so the sort page is never offered for it.
        mHasSort = (sortAdapter != null && sortAdapter.getColumnsList() != null &&
                sortAdapter.getColumnsList().size() > 0);
        mShowSaveTemplate = actionbarAdapter.showSaveTemplate();
        mSaveTemplateEnable = actionbarAdapter.isEnableShowTemplate();

        // Tells the navigation button whether any sort column starts out checked; the scan stops
        // at the first checked one.
        boolean hasCheckedSort = false;
        if (mHasSort) {
            SparseArray<SortColumnData> data = actionbarAdapter.getSortAdapter().getColumnsList();
            int cnt = data.size();
            for (int i = 0; i < cnt; i++) {
                if (data.valueAt(i).isChecked()) {
                    hasCheckedSort = true;
                    break;
                }
            }
        }

        // Created even when notificationAdapter is null, so the notification methods below stay
        // active.
        mData = new NotificationDataHelper(notificationAdapter);

        if(mHasFilter || mHasSearch || mHasSort || mHasNotif){
            mViewFlipper.setVisibility(View.VISIBLE);
            // Search alone does not create the main page; notifications alone do, since they are
            // shown there.
            if ((mHasFilter) || (mHasSort) || (mHasNotif)) {
                mPages[PAGE_MAIN] = new MainPageView(mSWActionBar, capture, mData, filterAdapter, sortAdapter);
                mViewFlipper.addView(mPages[PAGE_MAIN].getView());
            }
            if (mHasSearch) {
                mPages[PAGE_SEARCH] = new SearchPageView(mSWActionBar, capture, mData, searchAdapter);
                mViewFlipper.addView(mPages[PAGE_SEARCH].getView());
            }
            // Runs only after the pages have been added, because switchPage shows a flipper child
            // and calls onShow on a page.
            startNavigator();
        } else {
            // INVISIBLE, unlike GONE, keeps the flipper's layout space.
            mViewFlipper.setVisibility(View.INVISIBLE);
        }


        // The button is set up on both branches, so it still gets its listeners when no page
        // exists.
        navigationButton.initNavigationButton(mHasSave, mHasFilter, mHasSearch, mHasSort, hasCheckedSort);
        navigationButton.setOnClickListener(mNavigationButtonClickListener);
        navigationButton.setOnLongClickListener(mNavigationButtonLongClickListener);
        navigationButton.setOnTouchListener(mNavigationButtonTouchListener);
    }

    void setPageCapture(String newCapture) {
        if (mPages[PAGE_MAIN] != null) {
            mPages[PAGE_MAIN].setCapture(newCapture);
        }
        if (mPages[PAGE_SEARCH] != null) {
            mPages[PAGE_SEARCH].setCapture(newCapture);
        }
    }

    /**
     * Returns true when there is no page for the current id; otherwise the page's own onHide
     * result.
     */
    boolean hidePopup() {
        return mPages[mCurrentPageId] != null ? mPages[mCurrentPageId].onHide() : true;
    }

    /**
     * Обновить оповещение.
     *
     * @param notificationId         -- ідентифікатор оповіщення.
     * @param countNotificationValue -- значення для оповіщення.
     */
    void updateNotification(int notificationId, String countNotificationValue) {
        if (mData != null) {
            mData.updateNotification(notificationId, countNotificationValue);
            refreshNotifications();
        }
    }

    /**
     * After changing the data, both pages are refreshed so their displayed counts stay in step.
     */
    void updateNotification(int notificationId, String countNotificationValue, boolean acceptCount) {
        if (mData != null) {
            mData.updateNotification(notificationId, countNotificationValue, acceptCount);
            refreshNotifications();
        }
    }

    boolean hasNotification(final int notificationId) {
        return mData != null && mData.hasNotification(notificationId);
    }

    void putNotification(final int key, final NotificationItem value) {
        if (mData != null) {
            mData.putNotification(key, value);
            refreshNotifications();
        }
    }

    void removeNotification(final int key) {
        if (mData != null) {
            mData.removeNotification(key);
            refreshNotifications();
        }
    }

    /**
     * Only four flags are reset here; destroying the menu makes the next getSmartMenu build one
     * from the new flags.
     */
    void cleanNavigator() {
        mHasSave = false;
        mHasFilter = false;
        mHasSearch = false;
        mHasSort = false;

        if (mSmartMenu != null) {
            mSmartMenu.destroy();
        }
        mSmartMenu = null;
        mData = null;

        if (mPages[PAGE_MAIN] != null) {
            mPages[PAGE_MAIN].clean();
        }
        if (mPages[PAGE_SEARCH] != null) {
            mPages[PAGE_SEARCH].clean();
        }
        // Fresh empty slots, so later null checks treat both pages as absent until initNavigator
        // runs again.
        mPages = new IPageView[]{null, null};

        mViewFlipper.removeAllViews();
    }

    /**
     * State ids come from the smart menu item ids (1 to 3) or from startNavigator; the old page is
     * hidden before the new one is shown.
     */
    void switchPage(int newStateId, boolean showSmartMenu) {
        if (mPages[mCurrentPageId] != null) {
            mPages[mCurrentPageId].onHide();
        }
        // state 2 is the search page, every other state belongs to the main page
        if (newStateId == 2) {
            mCurrentPageId = PAGE_SEARCH;
        } else {
            // Every state other than 2, including -1 from startNavigator, is passed on to the main
            // page.
            final MainPageView mainPage = (MainPageView) mPages[PAGE_MAIN];
            mainPage.setMainPageState(newStateId);
            mCurrentPageId = PAGE_MAIN;
        }

        mSWActionBar.resetSelectedPage(newStateId);

        // Uses the page id as the child index, matching the order initNavigator adds the pages,
        // main before search.
        mViewFlipper.setDisplayedChild(mCurrentPageId);
        mPages[mCurrentPageId].onShow(showSmartMenu);
    }

    /**
     * Each of these setters goes through getSmartMenu, so the first call creates and attaches the
     * menu.
     */
    void setSaveEnable(boolean enable) {
        getSmartMenu().setSaveEnable(enable);
    }

    void setSaveAndSendEnable(boolean enable) {
        getSmartMenu().setSaveAndSendEnable(enable);
    }

    void setSaveAsTemplateEnable(boolean enable) {
        getSmartMenu().setSaveAsTemplateEnable(enable);
    }


    //---PRIVATE
    private void startNavigator() {
        // Priority is filter (state 1), then sort (state 3), then search (state 2); with filter
        // and search both present, state 1 wins and the main page shows first. With only
        // notifications, -1 is passed, so the main page is shown with state -1.
        int startPagePosition = -1;
        if (mHasFilter) {
            startPagePosition = 1;
        } else if (mHasSort) {
            startPagePosition = 3;
        } else if (mHasSearch) {
            startPagePosition = 2;
        }
        switchPage(startPagePosition, false);
    }

    private void refreshNotifications() {
        if (mPages[PAGE_MAIN] != null) {
            mPages[PAGE_MAIN].refreshNotifications();
        }
        if (mPages[PAGE_SEARCH] != null) {
            mPages[PAGE_SEARCH].refreshNotifications();
        }
    }

    /**
     * A short tap closes the action bar menu, then toggles the current page's popup.
     */
    private final View.OnClickListener mNavigationButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mSWActionBar.hideMenu();

            if (mPages[mCurrentPageId] != null) {
                mPages[mCurrentPageId].showHide();
            }
        }
    };

    /**
     * A long press hides the current page and shows the smart menu instead.
     */
    private final View.OnLongClickListener mNavigationButtonLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            mSWActionBar.hideMenu();

            if (mPages[mCurrentPageId] != null) {
                mPages[mCurrentPageId].onHide();
            }
            getSmartMenu().setVisibility(View.VISIBLE);
            getSmartMenu().invalidate();
            // Returning true consumes the long click, so the click listener does not fire for the
            // same press.
            return true;
        }
    };

    /**
     * Every touch on the button is forwarded to the smart menu, creating it on the first touch.
     */
    private final View.OnTouchListener mNavigationButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            getSmartMenu().dispatchTouchEvent(event);
            // Returning false lets the button's own click and long-click handling still run.
            return false;
        }
    };

    private final IOnItemSelectListener mItemSelectListener = new IOnItemSelectListener() {
        @Override
        public void onItemSelected(SmartMenuItem item) {
            if (item != null) {
                int id = item.getId();
                // Ids 1 to 3 are page states, 4 to 7 clear activity on one or both pages, and 0, 8
                // and 9 are the three save actions.
                switch (id) {
                    case 0:
                        mOnSaveClickListener.onClick(null);
                        break;
                    case 1:
                    case 2:
                    case 3:
                        switchPage(id, true);
                        break;
                    case 4:
                    case 6:
                        // These cases call the page without a null check, unlike case 7, which
                        // skips whichever page is absent.
                        mPages[PAGE_MAIN].cleanActivity(id);
                        break;
                    case 5:
                        mPages[PAGE_SEARCH].cleanActivity(id);
                        break;
                    case 7:
                        if (mPages[PAGE_MAIN] != null) {
                            mPages[PAGE_MAIN].cleanActivity(id);
                        }
                        if (mPages[PAGE_SEARCH] != null) {
                            mPages[PAGE_SEARCH].cleanActivity(id);
                        }
                        break;
                    case 8:
                        mOnSaveAndSendClickListener.onClick(null);
                        break;
                    case 9:
                        mOnSaveTemplateClickListener.onClick(null);
                        break;
                    // Any other id shows a short toast; a null item is ignored altogether.
                    default:
                        Toast.makeText(mContext, "Nothing selected", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };

    /**
     * The save listeners do nothing unless the flipper's Context implements ISaveListener; the
     * view argument is never read.
     */
    private final View.OnClickListener mOnSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mContext instanceof ISaveListener)
                ((ISaveListener) mContext).onSaveClick();
        }
    };

    private final View.OnClickListener mOnSaveAndSendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mContext instanceof ISaveListener)
                ((ISaveListener) mContext).onSaveAndSendClick();
        }
    };

    private final View.OnClickListener mOnSaveTemplateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mContext instanceof ISaveListener)
                ((ISaveListener) mContext).onSaveTemplateClick();
        }
    };

    /**
     * Looks for a RelativeLayout at most three levels above the action bar and adds the menu there
     * as a full-size overlay; if none of the three is one, it throws.
     */
    private SmartMenuView getSmartMenu() {
        if (mSmartMenu == null) {
            mSmartMenu = new SmartMenuView(mSWActionBar, mItemSelectListener, mHasFilter, mHasSearch, mHasSort,
                    mHasSave, mSaveTemplateEnable, mShowSaveTemplate);
            ViewParent parent = mSWActionBar.getParent();
            if (parent instanceof RelativeLayout) {
                ((RelativeLayout) parent).addView(mSmartMenu, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                parent = parent.getParent();
                if (parent instanceof RelativeLayout) {
                    ((RelativeLayout) parent).addView(mSmartMenu, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    parent = parent.getParent();
                    if (parent instanceof RelativeLayout) {
                        ((RelativeLayout) parent).addView(mSmartMenu, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    } else {
                        throw new RuntimeException("Зовнішній лояут для екшинбара має бути RelativeLayout для коректного відображення меню навігації.");
                    }
                }
            }
        }
        return mSmartMenu;
    }

    /**
     * Only the main page is resized; the search page is left as it is.
     */
    public void updatePagesSize() {
        if (mPages[PAGE_MAIN] != null) {
            mPages[PAGE_MAIN].updateSize();
        }
    }
}
