/*
 * Keeps the photo of one stage of an object in DbObject. That stage is addressed by two ids from
 * the activity intent: the object id mDestinationId and a stage id.
 */
package com.solroren.sw.builders.ui.photo;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.CameraImageUtils;
import com.solroren.sw.builders.db.object.DbObject;

public class StagePhotoFragment extends AbsPhotoFragment {

    public static final String DESTINATION_STAGE_ID_KEY = "DESTINATION_STAGE_ID_KEY";

    /**
     * Second half of the storage key; every DbObject stage call passes it alongside
     * mDestinationId.
     */
    private String mDestinationStageId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which reads mDestinationId in turn, so both ids are ready
        // before any load; the intent must carry extras.
        mDestinationStageId = getActivity().getIntent().getExtras().getString(DESTINATION_STAGE_ID_KEY);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initActionBar() {
        swActionBar.setCapture(R.string.bld_objects_stages_add_photo);
    }

    @Override
    public void savePhoto(byte[] photo) {
        DbObject.setStagePhoto(photo, mDestinationId, mDestinationStageId);
    }

    @Override
    protected Bitmap loadPhoto() {
        Bitmap bm = null;
        // A stage photo is looked up by both ids; null means none is stored, and the placeholder
        // is shown.
        byte[] bytes = DbObject.getStagePhoto(mDestinationId, mDestinationStageId);
        if (bytes != null) {
            bm = CameraImageUtils.decodeBitmapFromByteArray(bytes, R.dimen.thumbnail_with, R.dimen.thumbnail_height);
        }
        return bm;
    }

    @Override
    protected void removePhoto() {
        // Writing null with both ids clears only this stage's photo.
        DbObject.setStagePhoto(null, mDestinationId, mDestinationStageId);
    }
}
