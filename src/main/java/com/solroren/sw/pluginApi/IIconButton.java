/*
 * Describes a clickable icon button: its UUID and int id, a title and icon resolved from a
 * Context, state flags and a badge. The boards' addItem takes the button, and their removeItem
 * takes its UUID.
 */
package com.solroren.sw.pluginApi;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.UUID;

public interface IIconButton {

    UUID getId();
    String getTitle(Context context);
    int getButtonId();
    Drawable getIcon(Context context);
    void onClick(Context context);
    boolean isEnabled();
    boolean isVisible();
    int getBadgeNumber();
    boolean hasBadge();
    int getBadgeBackground();
}
