/*
 * Adds icon buttons and sets a click listener, and removes either one by its UUID.
 */
package com.solroren.sw.pluginApi;

import java.util.UUID;

public interface IMainBoardController {

    void addItem(IIconButton iconButton);
    void removeItem(UUID itemId);
     void setClickListener(OnClickListener listener);
    void removeClickListener(UUID clickListenerId);
}
