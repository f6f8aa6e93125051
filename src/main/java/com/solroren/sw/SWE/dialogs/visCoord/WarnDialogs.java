/*
 * Builds two ready-made MessageDialog warnings for the visit coordinate check: one for a distance
 * that is exceeded, with an attention title, and one for an outlet with no coordinates.
 */
package com.solroren.sw.SWE.dialogs.visCoord;

import android.content.Context;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;

@Deprecated
public class WarnDialogs {

    public static MessageDialog getDistanceExceedingDialog(Context context){
        MessageDialog dialog = new MessageDialog(context, 0, R.string.label_kfu_vis_coord_distance_exceeding);
        dialog.setTitle(R.string.label_login_error_attention);
        return dialog;
    }

    /**
     * Unlike the distance dialog, no title is set here.
     */
    public static MessageDialog getNoOutletCoordinatesDialog(Context context){
        return new MessageDialog(context,0, R.string.label_kfu_vis_coord_no_outlet_coordinates);
    }
}
