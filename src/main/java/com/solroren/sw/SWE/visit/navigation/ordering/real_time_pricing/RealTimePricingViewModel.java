/*
 * Tracks, per order number, whether the real-time pricing button can be pressed, and runs the
 * price request and its outcome for the ordering screen. Three plain sets (request in flight, has
 * ordered products, changed since the last request) feed isButtonAvailable, and each of their
 * setters recomputes that order's entry in the observed availability set. onOrderProduct resets an
 * order to price-list prices and marks it changed. clickRtpButton sends a request through
 * RTPricingModel, and the callback either saves the returned prices or marks the order changed
 * again. setInVisit has to run before clickRtpButton, because only init loads mCodeListValues and
 * decides whether the feature is on.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.model.Order;
import com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.retrofit.RTPricingApiCall;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.logback.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RealTimePricingViewModel extends ViewModel {
    public static final String TAG = "RealTimePricing";

    /**
     * Stays false until init finds usable code list values; while false, onOrderProduct does
     * nothing and hasRTPriceButton reports false.
     */
    private boolean mUseRTP = false;
    /**
     * Read by both callback branches: while false, a success is not saved and a failure does not
     * mark the order changed.
     */
    private boolean mInVisit = false;
    private CodeListValues mCodeListValues;

    /**
     * Order numbers whose button is enabled, as computed by isButtonAvailable; the same set
     * instance is changed in place and set again, so observers are notified after each per-order
     * flag change.
     */
    private final MutableLiveData<Set<Long>> mAvailabilitySet = new MutableLiveData<>(new HashSet<>());
    private final MutableLiveData<Set<Long>> mToRefreshSet = new MutableLiveData<>(new HashSet<>());
    /**
     * These three sets are not observed directly; every change goes through a setter that calls
     * updateAvailabilitySet.
     */
    private final Set<Long> mIsSendingRequestSet = new HashSet<>();
    private final Set<Long> mHasOrderedProductsSet = new HashSet<>();
    private final Set<Long> mWasChangedSet = new HashSet<>();

    private final RTPricingModel mRtpModel = new RTPricingModel();

    public void setInVisit(boolean inVisit) {
        this.mInVisit = inVisit;
        init();
    }

    public MutableLiveData<Set<Long>> getAvailabilitySet() {
        return mAvailabilitySet;
    }

    public MutableLiveData<Set<Long>> getToRefreshSet() {
        return mToRefreshSet;
    }

    /**
     * Removes the given order numbers and publishes the result; if no set was held, an empty one
     * is published instead.
     */
    public void removeToRefresh(Set<Long> set) {
        Set<Long> longs = mToRefreshSet.getValue();
        if (longs != null) {
            longs.removeAll(set);
        } else {
            longs = new HashSet<>();
        }
        mToRefreshSet.setValue(longs);
    }

    private void addToRefresh(Long item) {
        Set<Long> longs = mToRefreshSet.getValue();
        if (longs == null) {
            longs = new HashSet<>();
        }
        longs.add(item);
        mToRefreshSet.setValue(longs);
    }

    private boolean isSendingRequest(long item) {
        return mIsSendingRequestSet.contains(item);
    }

    private void setSendingRequest(long item, boolean isSending) {
        if (isSending) {
            mIsSendingRequestSet.add(item);
        } else {
            mIsSendingRequestSet.remove(item);
        }
        updateAvailabilitySet(item);
    }

    /**
     * Adds or removes one order depending on isButtonAvailable, then calls setValue, which has to
     * run on the main thread. The LiveData starts with an empty set, so getValue is not null here.
     */
    private void updateAvailabilitySet(long orderId) {
        Set<Long> longs = mAvailabilitySet.getValue();
        if (isButtonAvailable(orderId)) {
            longs.add(orderId);
        } else {
            longs.remove(orderId);
        }
        mAvailabilitySet.setValue(longs);
    }

    private boolean isHasOrderedProducts(long item) {
        return mHasOrderedProductsSet.contains(item);
    }

    private void setHasOrderedProducts(long item, boolean isHasOrdered) {
        if (isHasOrdered) {
            mHasOrderedProductsSet.add(item);
        } else {
            mHasOrderedProductsSet.remove(item);
        }
        updateAvailabilitySet(item);
    }

    private boolean wasChanged(long item) {
        return mWasChangedSet.contains(item);
    }

    private void setWasChanged(long item, boolean isChanged) {
        if (isChanged) {
            mWasChangedSet.add(item);
        } else {
            mWasChangedSet.remove(item);
        }
        updateAvailabilitySet(item);
    }

    private void showFailureMessage() {
        Toast.makeText(CoreApplication.getContext(), R.string.real_time_pricing_toast_failure, Toast.LENGTH_SHORT).show();
    }

    private void showSuccessMessage() {
        Toast.makeText(CoreApplication.getContext(), R.string.real_time_pricing_toast_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * n is the order number handed to mRtpModel.clickRtpButton. Both branches clear the sending
     * flag first, so clickRtpButton accepts a new request for that order afterwards.
     */
    private final RTPricingApiCall.RequestCallback mRequestCallback = new RTPricingApiCall.RequestCallback() {
        @Override
        public void onSuccess(long n, Order order) {
            Log.d(TAG, "onSuccess: " + order);
            setSendingRequest(n, false);
            if (!mInVisit || wasChanged(n)) {// if user leave screen or changed anything just show error
                showFailureMessage();
            } else {
                // addToRefresh runs after the save, so rows redrawn for this order read the stored
                // prices.
                DbRealTimePricing.savePrices(n, order);
                showSuccessMessage();
                addToRefresh(n);
            }
        }

        @Override
        public void onFail(long n) {
            // Marking the order as changed makes the button available again, so the user can
            // retry. Outside a visit only the sending flag is cleared.
            setSendingRequest(n, false);
            if (mInVisit) {
                setWasChanged(n, true);
            }
            showFailureMessage();
        }
    };

    /**
     * Loads the code list values, stores whether real-time pricing is on in preferences, and drops
     * the ordered, changed and availability entries of orders not returned by getNotSyncedOrders.
     * In-flight flags are kept. postValue delivers the trimmed set later, unlike the setValue
     * calls elsewhere.
     */
    private void init() {
        mCodeListValues = mRtpModel.getCodeListValues();
        mUseRTP = validateCodeList();
        Preferences.getObj().B_USE_REAL_TIME_PRICING.set(mUseRTP);

        List<Long> orders = DbRealTimePricing.getNotSyncedOrders();
        mHasOrderedProductsSet.retainAll(orders);
        mWasChangedSet.retainAll(orders);

        Set<Long> set = mAvailabilitySet.getValue();
        if (set != null) {
            set.retainAll(orders);
        }
        mAvailabilitySet.postValue(set);
    }

    public boolean hasRTPriceButton() {
        return mUseRTP;
    }

    /**
     * Example: after a click, sending is true and changed is false, so true; after a success both
     * are false, so false; after a failure during a visit changed is true, so true again.
     */
    public boolean isButtonAvailable(long n) {
        return isHasOrderedProducts(n) && (wasChanged(n) || isSendingRequest(n));
    }

    /**
     * Ignores clicks while a request for this order is in flight. Setting the sending flag before
     * clearing changed keeps the order in the availability set across both updates; in the reverse
     * order observers would briefly see it removed.
     */
    public void clickRtpButton(long n) {
        if (isSendingRequest(n)) {
            return;
        }

        setSendingRequest(n, true);
        setWasChanged(n, false);
        mRtpModel.clickRtpButton(n, mCodeListValues, mRequestCallback);
    }

    /**
     * A null or unparsable quantity counts as 0; for example "abc" gives 0.
     */
    public void onOrderProduct(long n, String qty) {
        if (mUseRTP) {
            double v;
            if (qty != null) {
                try {
                    v = Double.parseDouble(qty);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    v = 0;
                }
            } else {
                v = 0;
            }
            // Earlier real-time prices are replaced with price-list prices, and packaging rows are
            // removed when the packaging preference is on.
            DbRealTimePricing.returnPriceListPrices(n);
            if (Preferences.getObj().B_INCLUDE_PACKAGING_IN_ORDER.get()) {
                DbRealTimePricing.deleteTare(n);
            }
            addToRefresh(n);
            setWasChanged(n, true);

            // A non-zero quantity proves the order has products; a zero one may have cleared the
            // last line, so the model is asked.
            if (v != 0) {
                setHasOrderedProducts(n, true);
            } else {
                setHasOrderedProducts(n, mRtpModel.hasProductsInOrder(n));
            }
        }
    }

    /**
     * Usable only when values exist and the web URL is non-empty.
     */
    private boolean validateCodeList() {
        return mCodeListValues != null && !TextUtils.isEmpty(mCodeListValues.getUrlWeb()) && !TextUtils.isEmpty(mCodeListValues.getUrlWeb());
    }
}
