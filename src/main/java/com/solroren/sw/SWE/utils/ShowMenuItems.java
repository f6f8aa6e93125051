package com.solroren.sw.SWE.utils;

import android.view.Menu;
import android.view.MenuItem;

import com.solroren.sw.SWE.R;

/**
 * Toolbar items shared by the visit and task screens.
 */
public class ShowMenuItems {

    /** The "take a photo" item (id visit_action_bar_photo_image), with the given title and show-as-action mode. */
    public static MenuItem photoWithImage(Menu menu, int titleRes, int showAsAction) {
        MenuItem item = menu.add(Menu.NONE, R.id.visit_action_bar_photo_image, Menu.NONE, titleRes)
                .setIcon(R.drawable._ic_ab_took_photo);
        item.setShowAsAction(showAsAction);
        return item;
    }

    /** The same photo item on the screens of the visit activities (photos go to the content module). */
    public static MenuItem photoWithImageMMmodule(Menu menu, int titleRes, int showAsAction) {
        return photoWithImage(menu, titleRes, showAsAction);
    }
}
