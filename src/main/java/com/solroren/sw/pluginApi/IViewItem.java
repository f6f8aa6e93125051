/*
 * An item with a UUID that builds its View for a given parent, as added to IGpsSettingsController.
 */
package com.solroren.sw.pluginApi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.UUID;

public interface IViewItem {

    UUID getId();
    View getView(Context context, ViewGroup parent);
}
