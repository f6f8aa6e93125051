/*
 * Base for a built-in icon button described by three resource ids. Title and icon are resolved
 * against the context passed in, and the badge, enabled and visible methods return fixed defaults
 * (no badge, count zero, enabled, visible) that subclasses may override.
 */
package com.solroren.sw.SWE.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.solroren.sw.SWE.R;
import com.solroren.sw.pluginApi.IIconButton;

import java.util.UUID;

public abstract class IconButtonModel implements IIconButton {
    private final int mButtonId;
    private final int mIconId;
    private final int mTitleId;
    /**
     * Random for each instance, so the controllers' addItem treats two models built from the same
     * resource ids as separate buttons.
     */
    private final UUID uuid = UUID.randomUUID();

    public IconButtonModel(final int iButtonId, final int iTitleId, final int iIconId) {
        this.mButtonId = iButtonId;
        this.mIconId = iIconId;
        this.mTitleId = iTitleId;
    }

    @Override
    public UUID getId() {
        return uuid;
    }

    @Override
    public int getButtonId() {
        return mButtonId;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(mTitleId);
    }

    @Override
    public Drawable getIcon(Context context) {
        // A new drawable from the shared constant state, so setting bounds on the returned icon
        // does not affect other users of the same resource.
        return context.getResources().getDrawable(mIconId).getConstantState().newDrawable();
    }

    @Override
    public boolean hasBadge() {
        /*
         * An icon button model is by default a button without badge
         */
        return false;
    }

    @Override
    public int getBadgeNumber() {
        return 0;
    }

    @Override
    public int getBadgeBackground() {
        return R.drawable.round_corner_background;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }
}
