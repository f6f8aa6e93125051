/*
 * Builds a tinted copy of a drawable resource. A new drawable from the resource's constant state
 * is mutated so the colour filter does not tint other users of the same resource. SRC_IN then
 * paints the colour only where the image is opaque.
 */
package com.solroren.sw.SWE.visit.avtivity_state;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.solroren.sw.SWE.SalesWorksApplication;

public class DrawableRecolor {

    public static Drawable recolor(int IDRes, int color) {
        Drawable drawableBase = SalesWorksApplication.getContext().getResources().getDrawable(IDRes);
        Drawable newDrawable = (drawableBase.getConstantState().newDrawable());
        final Drawable drawable = newDrawable.mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

        return drawable;
    }

    /**
     * Resolves a colour resource id to a colour value, then tints as above.
     */
    public static Drawable reResColor(int IDRes, int colorRes) {
        int color = SalesWorksApplication.getContext().getResources().getColor(colorRes);
        return recolor(IDRes, color);
    }

}
