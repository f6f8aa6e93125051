/*
 * Callback contract for taps in merchandising lists, split between standard rows, facing place
 * rows and attached content. Implementers receive plain ids, plus the tapped view where one is
 * passed.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising;

import android.view.View;

public interface OnMerchandisingItemClickListener
{
    void onStandardClick(String fpTypeId, String fpId, String standardId, boolean isEditMode);
    void onStandardCommentClick(String dmVartId);
    void onStandardContentClick(String dmVartId);

    void onFacingPlaceClick(String fpTypeId, String fpId, String fpName, boolean isEditMode);
    void onFacingPlacePhotoClick(View photoView, String fpId);
    void onFacingPlaceContentClick(View contentView, String fpId);
    void onContentClick(String fpId, String filePath);
}
