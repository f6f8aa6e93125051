/*
 * Static access to the UPL highlight providers, each built lazily with the application context on
 * first use and then kept for the life of the process. Each lookup asks the highlight provider for
 * a match and turns it into a drawable: a single item becomes a round icon from its fore and back
 * colours, a list becomes a pentagon icon. Getters are synchronized per provider, and the
 * highlight provider is initialised before any caller receives it.
 */
package com.solroren.sw.SWE.binders;

import android.graphics.drawable.Drawable;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.enums.EUplObjectType;
import com.solroren.sw.SWE.upl.UPLDrawableProviderPentagon;
import com.solroren.sw.SWE.upl.UPLDrawableProviderRound;
import com.solroren.sw.SWE.upl.UPLHilightProvider;
import com.solroren.sw.SWE.upl.UPLHilightProvider.UPLHilightItem;

import java.util.HashSet;
import java.util.List;

/**
 * UPL (product list) highlight icons of the older screens, over the SWE.upl providers: a round
 * icon for the first matching list, a pentagon for all of them. Null when nothing is highlighted.
 */
public class UPL {
    private static UPLDrawableProviderRound sRound;
    private static UPLDrawableProviderPentagon sPentagon;
    private static UPLHilightProvider sHilight;

    private static synchronized UPLDrawableProviderRound round() {
        if (sRound == null)
            sRound = new UPLDrawableProviderRound(SalesWorksApplication.getContext());
        return sRound;
    }

    private static synchronized UPLDrawableProviderPentagon pentagon() {
        if (sPentagon == null)
            sPentagon = new UPLDrawableProviderPentagon(SalesWorksApplication.getContext());
        return sPentagon;
    }

    /**
     * Creation and init() run under the class lock, so other callers block in this getter until
     * init has finished.
     */
    private static synchronized UPLHilightProvider hilight() {
        if (sHilight == null) {
            sHilight = new UPLHilightProvider(SalesWorksApplication.getContext());
            sHilight.init();
        }
        return sHilight;
    }

    /**
     * A null item maps to a null drawable, so each round lookup below returns null when the
     * provider finds no match.
     */
    private static Drawable round(UPLHilightItem item) {
        return item == null ? null : getUPLDrawable(item.foreColor, item.backColor);
    }

    public static Drawable getUPLDrawable(int foreColor, int backColor) {
        return round().getUPLDrawable(foreColor, backColor);
    }

    public static UPLHilightItem getUPLHilightItem(String itemId, int uplId) {
        return hilight().getByItemId(itemId, uplId);
    }

    public static Drawable getUPLProdsHilight(int productId, HashSet<Integer> uplFilter) {
        return round(hilight().getUPLProds(productId, uplFilter));
    }

    public static Drawable getUPLSPHilight(int spId, EUplObjectType objectType) {
        return round(hilight().getUPLSP(spId, objectType));
    }

    public static Drawable getUPLPOSHilight(int posId, HashSet<Integer> uplFilter) {
        return round(hilight().getUPLPOS(posId, uplFilter));
    }

    public static Drawable getUPLHilightRound(EUplObjectType objectType, String itemId, HashSet<Integer> uplFilter) {
        return round(hilight().getUPL(objectType, itemId, uplFilter));
    }

    public static Drawable getUPLHilightPentagon(EUplObjectType objectType, String itemId, HashSet<Integer> uplFilter) {
        List<UPLHilightItem> list = hilight().getUPLList(objectType, itemId, uplFilter);
        return list == null ? null : pentagon().getUPLDrawable(false, list);
    }

    /**
     * useOrder is passed through to the pentagon provider, while getUPLHilightPentagon always
     * passes false.
     */
    public static Drawable getUPLProdsHilightPentagon(int productId, boolean useOrder, HashSet<Integer> uplFilter) {
        List<UPLHilightItem> list = hilight().getUPLHighlightList(productId, uplFilter);
        return list == null ? null : pentagon().getUPLDrawable(useOrder, list);
    }
}
