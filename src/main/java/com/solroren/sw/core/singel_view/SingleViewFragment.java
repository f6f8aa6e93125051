/*
 * Hosts an owner fragment and a detail fragment in one inflated layout, showing one container at a
 * time. The factory stores both class names and the owner arguments in the fragment arguments.
 * onCreate reads these from the arguments or from the bundle written by onSaveInstanceState. Once
 * the activity exists, the owner is found by tag or built by reflection and handed a callback.
 * Through that callback the owner's showDetail and hideDetail calls build or detach the detail
 * fragment and swap which view is visible; back press closes the detail first.
 */
package com.solroren.sw.core.singel_view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

import java.lang.ref.WeakReference;

/*
 * Single view fragment is universal fragment based on SinglePane layout and could switch between two fragment:
 * 1. Owner fragment - always visible when SinglePane is active and no detail fragment is shown
 * 2. Fragment detail - shown only when the owner fragment asks for it through its showDetail method
 */
public class SingleViewFragment extends ToolbarFragment {
    /**
     * The callback holds this fragment only weakly, so an owner fragment keeping the callback does
     * not keep this host reachable.
     */
    private SingleViewCallBack mOwnerFragmentCallback = new SingleViewCallBack(this);

    private static final String KEY_OWNER_FRAGMENT = "KEY_OWNER_FRAGMENT";
    private static final String KEY_DETAIL_FRAGMENT = "KEY_DETAIL_FRAGMENT";
    private static final String KEY_OWNER_FRAGMENT_ARGS = "KEY_OWNER_FRAGMENT_ARGS";

    private FrameLayout mOwnerFrame;
    private FrameLayout mDetailFrame;
    private View mOwnerView;
    private View mDetailView;

    private String mOwnerFragmentName;
    private String mDetailFragmentName;
    private Bundle mOwnerFragmentArgs;

    /**
     * True while the detail container is visible; onBackPress reads it to decide whether back
     * closes the detail.
     */
    private boolean mPortraitDetailShowing = false;

    /**
     * Only class names are stored, so both fragments can be rebuilt by reflection after
     * recreation; each class needs a public no-argument constructor.
     */
    public static SingleViewFragment newInstance(Class<? extends SingleViewOwnerFragment> ownerFragment,
                                                 Bundle ownerArgs,
                                                 Class<? extends ToolbarFragment> detailFragment) {
        SingleViewFragment frgSingleView = new SingleViewFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_OWNER_FRAGMENT, ownerFragment.getName());
        arguments.putString(KEY_DETAIL_FRAGMENT, detailFragment.getName());
        arguments.putBundle(KEY_OWNER_FRAGMENT_ARGS, ownerArgs);
        frgSingleView.setArguments(arguments);
        return frgSingleView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //restore data from saved instance
        if (savedInstanceState == null) {
            mOwnerFragmentName = getArguments().getString(KEY_OWNER_FRAGMENT);
            mDetailFragmentName = getArguments().getString(KEY_DETAIL_FRAGMENT);
            mOwnerFragmentArgs = getArguments().getBundle(KEY_OWNER_FRAGMENT_ARGS);
        } else {
            mOwnerFragmentName = savedInstanceState.getString(KEY_OWNER_FRAGMENT);
            mDetailFragmentName = savedInstanceState.getString(KEY_DETAIL_FRAGMENT);
            mOwnerFragmentArgs = savedInstanceState.getBundle(KEY_OWNER_FRAGMENT_ARGS);
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout layoutInMaster, Bundle savedInstanceState) {
        //remove toolbar
        mFragmentToolbar.setVisibility(View.GONE);
        //remove inet dialog
        hideInetAvailabilityView();

        // The layout is inflated without a parent and added to the base class frame; the outer
        // views are toggled for visibility, while the inner frames supply container ids for
        // transactions.
        View view = inflater.inflate(R.layout.frg_single_view, null);
        mOwnerView = view.findViewById(R.id.frg_single_view);
        mOwnerFrame = view.findViewById(R.id.frg_single_view_data);
        mDetailView = view.findViewById(R.id.frg_single_view_detail_view);
        mDetailFrame = view.findViewById(R.id.frg_single_view_detail_view_data);

        layoutInMaster.addView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mOwnerFrame exists and its id can serve as the container for
        // the owner.
        initMainFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_OWNER_FRAGMENT, mOwnerFragmentName);
        outState.putString(KEY_DETAIL_FRAGMENT, mDetailFragmentName);
        outState.putBundle(KEY_OWNER_FRAGMENT_ARGS, mOwnerFragmentArgs);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_single_view_base;
    }

    @Override
    public boolean onBackPress() {
        // While the detail shows, back only hides it, logs a product-details back event and
        // returns false; otherwise it logs an order-total back event and returns true.
        if (mPortraitDetailShowing) {
            hideDetail();
            Logger.log(Event.OrderProductDetails, Activity.Back);
            return false;
        } else {
            Logger.log(Event.OrderTotal, Activity.Back);
            return true;
        }
    }

    private void initMainFragment() {
        // The owner class name doubles as the tag, so an instance kept by the fragment manager
        // across recreation is found. Such an instance has no callback, so one is set again before
        // attaching.
        SingleViewOwnerFragment fragment = (SingleViewOwnerFragment) getFragmentManager().findFragmentByTag(mOwnerFragmentName);

        if (fragment == null) {
            // Arguments and the callback are set before the add is committed, so the new owner
            // sees them from its first lifecycle call.
            fragment = (SingleViewOwnerFragment) createSingleViewOwnerFragmentFromString(mOwnerFragmentName);
            fragment.setArguments(mOwnerFragmentArgs);
            fragment.setSingleViewCallBack(mOwnerFragmentCallback);
            getFragmentManager().beginTransaction().add(mOwnerFrame.getId(), fragment, mOwnerFragmentName).commit();
        } else {
            fragment.setSingleViewCallBack(mOwnerFragmentCallback);
            getFragmentManager().beginTransaction().attach(fragment).commit();
        }
    }

    private Fragment createSingleViewOwnerFragmentFromString(String name) {
        // createInstanceFromString yields null after any caught reflection error, and this becomes
        // an IllegalArgumentException naming the class; a class that is not a Fragment fails the
        // cast instead.
        Fragment result = (Fragment) createInstanceFromString(name);

        if (result == null) {
            throw new IllegalArgumentException("From string " + name + " could not create Fragment");
        }
        return result;
    }

    private Object createInstanceFromString(String name) {
        Object newInstance = null;
        try {
            // Class not found, instantiation and access errors are printed and swallowed, leaving
            // null for the caller to check.
            newInstance = Class.forName(name).newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return newInstance;
    }

    //region ONE PANEL VIEW
    private void showDetail(Bundle args) {
        // Each request builds a new detail instance from the stored class name, and a new fragment
        // is not detached, so the replace branch below handles it.
        Fragment fr = createSingleViewOwnerFragmentFromString(mDetailFragmentName);
        fr.setArguments(args);
        showDetail(fr);
    }

    private void showDetail(Fragment fr) {
        if (fr.isDetached()) {
            getChildFragmentManager().beginTransaction().attach(fr).commitAllowingStateLoss();
            // executePendingTransactions runs the commit at once, so the detail fragment is in
            // place before the views are swapped.
            getChildFragmentManager().executePendingTransactions();
        } else {
            // Replacing under the detail tag removes any earlier fragment in that container;
            // commitAllowingStateLoss lets this run even after state was saved.
            getChildFragmentManager().beginTransaction().replace(mDetailFrame.getId(), fr, mDetailFragmentName).commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }

        mDetailView.setVisibility(View.VISIBLE);
        mOwnerView.setVisibility(View.GONE);
        mPortraitDetailShowing = true;
    }

    private void hideDetail() {
        mPortraitDetailShowing = false;
        mOwnerView.setVisibility(View.VISIBLE);
        mDetailView.setVisibility(View.GONE);
        // The views are switched first so the owner shows at once; the detail fragment is then
        // detached, which tears down its view.
        Fragment oldFr = getFragmentManager().findFragmentByTag(mDetailFragmentName);
        if (oldFr != null && !oldFr.isDetached()) {
            getChildFragmentManager().beginTransaction().detach(oldFr).commitAllowingStateLoss();
        }
    }
    //endregion

    private static class SingleViewCallBack implements ISingleViewCallBack {
        WeakReference<SingleViewFragment> mObject;

        public SingleViewCallBack(SingleViewFragment object) {
            mObject = new WeakReference<>(object);
        }

        @Override
        public void showDetail(Bundle args) {
            // If the host fragment has already been collected, the request is silently dropped.
            SingleViewFragment obj = mObject.get();
            if (obj != null)
                obj.showDetail(args);
        }

        @Override
        public void hideDetail() {
            SingleViewFragment obj = mObject.get();
            if (obj != null)
                obj.hideDetail();
        }
    }
}
