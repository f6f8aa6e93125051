/*
 * Turns highlight data into icon drawables: each public lookup asks a lazily built
 * UPLHilightProvider for one item or a list, then passes its colors to the round or pentagon
 * drawable provider, and returns null whenever the provider gives null. The three providers sit in
 * static fields and are created on first use inside static synchronized getters. Those getters all
 * lock the UPL class, so only one provider is ever being built at a time. onCreate, when the main
 * database is open, rebuilds the highlight provider on a low-priority thread so later lookups find
 * it ready.
 */
package com.solroren.sw.corelib.upl;

import android.app.Service;
import android.graphics.drawable.Drawable;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.XBinder;
import com.solroren.sw.corelib.upl.UPLHilightProvider.UPLHilightItem;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;
import com.solroren.sw.corelib.upl.enums.EUplType;
import com.solroren.sw.logback.Log;

import java.util.HashSet;
import java.util.List;

public class UPL extends XBinder {
    private static UPLDrawableProviderRound mUPLProviderRound;
    private static UPLDrawableProviderPentagon mUPLProviderPentagon;
    private static UPLHilightProvider mUPLHilightProvider;

    @Override
    public void onCreate(Service aService) {
        Log.d("UPL", "onCreate");
        // Without an open database nothing is prebuilt; the highlight provider is then created
        // lazily by the first lookup, on the caller's thread.
        if (MainDbProvider.isOpened()) {
            Thread thread = new Thread(() -> {
                // Passing true drops any existing provider, so a new one is constructed and init()
                // runs again. A lookup that arrives meanwhile blocks on the class lock until this
                // finishes.
                getUplHilightProviderImpl(true);
            });
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    @Override
    public void onDestroy() {
    }

    private synchronized static UPLDrawableProviderRound getUplProviderRound() {
        if (mUPLProviderRound == null)
            mUPLProviderRound = new UPLDrawableProviderRound(CoreApplication.getContext());
        return mUPLProviderRound;
    }

    private synchronized static UPLDrawableProviderPentagon getUplProviderPentagon() {
        if (mUPLProviderPentagon == null)
            mUPLProviderPentagon = new UPLDrawableProviderPentagon(CoreApplication.getContext());
        return mUPLProviderPentagon;
    }

    private static UPLHilightProvider getUplHilightProvider() {
        return getUplHilightProviderImpl(false);
    }

    /**
     * Shared by the warm-up thread (cleanUp true) and every lookup (cleanUp false). init() runs
     * inside the lock, so no caller receives a provider before it has been initialised.
     */
    private synchronized static UPLHilightProvider getUplHilightProviderImpl(boolean cleanUp) {
        if (cleanUp) {
            mUPLHilightProvider = null;
        }

        if (mUPLHilightProvider == null) {
            mUPLHilightProvider = new UPLHilightProvider(CoreApplication.getContext());
            mUPLHilightProvider.init();
        }
        return mUPLHilightProvider;
    }

    public static Drawable getUPLDrawableRound(int foreColor, int backColor) {
        return getUplProviderRound().getUPLDrawable(foreColor, backColor);
    }

    public static Drawable getUPLDrawablePentagon(boolean showOrderBit, List<UPLHilightItem> list) {
        return getUplProviderPentagon().getUPLDrawable(showOrderBit, list);
    }

    public static UPLHilightItem getUPLHilightItem(String hashKey, int listId) {
        return getUplHilightProvider().getByItemId(hashKey, listId);
    }

    /* Returns pentagon for an SP */
    public static Drawable getUPLSPHighlightPentagon(int spId, EUplObjectType objectType) {
        List<UPLHilightItem> list = getUplHilightProvider().getUPLSPList(spId, objectType);
        // A null list gives null, and an empty list also ends as null because the pentagon
        // provider returns null for size zero.
        if (list != null)
            return getUPLDrawablePentagon(false, list);
        return null;
    }

    /* Returns pentagon with listID's bit for HighlightItem, taking into account if the bit is set */
    public static Drawable getUPLProdsHilightPentagon(int spId, boolean useOrder, HashSet<Integer> applyedHLIds) {
        List<UPLHilightItem> list = getUplHilightProvider().getUPLHighlightList(spId, applyedHLIds);
        if (list != null)
            return getUPLDrawablePentagon(useOrder, list);
        return null;
    }

    /* Returns pentagon with listID's bit for PriceCutItem, taking into account if the bit is set */
    public static Drawable getUPLPriceCutHilightPentagon(String hashKey, boolean useOrder, HashSet<Integer> applyedHLIds) {
        List<UPLHilightItem> list = getUplHilightProvider().getHighlightsList(
                EUplType.eUplPriceCut, null, hashKey, applyedHLIds);
        if (list != null)
            return getUPLDrawablePentagon(useOrder, list);
        return null;
    }

    /* Returns round icon with bit from first list, that is set in applyedHLIds list */
    public static Drawable getUPLHilightRound(EUplObjectType objectType, String hashKey, HashSet<Integer> applyedHLIds) {
        UPLHilightItem item = getUplHilightProvider().getUPL(objectType, hashKey, applyedHLIds);
        // The round provider returns null when both of the item's colors are 0.
        if (item != null)
            return getUPLDrawableRound(item.foreColor, item.backColor);
        return null;
    }

    /* Returns pentagon with all listID's bits, taking into account if the bit is set */
    public static Drawable getUPLHilightPentagon(EUplObjectType objectType, String hashKey, HashSet<Integer> applyedHLIds) {
        List<UPLHilightItem> list = getUplHilightProvider().getUPLList(objectType, hashKey, applyedHLIds);
        if (list != null)
            return getUPLDrawablePentagon(false, list);
        return null;
    }
}
