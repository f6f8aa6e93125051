/*
 * Takes the same arguments as an AdapterView item click, and carries a UUID so
 * IMainBoardController can remove it by id.
 */
package com.solroren.sw.pluginApi;

import android.view.View;
import android.widget.AdapterView;

import java.util.UUID;

public interface OnClickListener {

    UUID getId();
    boolean onClick(AdapterView<?> parent, View view, int position, long id);
}
