/*
 * Host callbacks for a tap on a contact's menu button, with its anchor view, and for changed
 * contact data.
 */
package com.solroren.sw.general.outlets;

import android.view.View;

public interface IOutletContactFragmentCallback {
    void onMenuButtonClicked(int contactId, View anchor);
    void onDatasetChanged();
}
