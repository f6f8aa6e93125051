/*
 * Shows and captures photos for a single image recognition scene of a visit. onCreateActivity
 * reads the olCard id, photo limit, model id and an optional outlet-menu marker from the intent.
 * It then loads the scene model for the current outlet and hosts a ContentFragment whose folder is
 * "<olCardId>/<modelId>", for example "42/7". Each photo taken there is passed to
 * DbImageRecognition.addImageRecognitionMetaData. The toolbar title is set from the model name on
 * every resume.
 */
package com.solroren.sw.SWE.visit.navigation.image_recognition;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.image_recognition.ImageRecognitionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.image_recognition.db.DbImageRecognition;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;

public class ImageRecognitionSceneActivity extends ToolbarActivity {
    public static final String EXTRA_PHOTOS_LIMIT = "PhotosLimit";
    /**
     * Any non-empty value under this key turns editing off; absent or empty leaves it on.
     */
    public static final String STARTED_FROM_OUTLET_MENU = "StartedFromOlMenu";
    public static final String EXTRA_MODEL_ID = "ModelId";
    public static final String FRG_TAG_CONTENT = "FRG_TAG_CONTENT";
    private ContentFragment mFragment;
    private ImageRecognitionModel mModel;
    private long mOlCardId;
    private boolean isEditEnabled;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setActivityLayout(R.layout.act_visit_new_photo);

        // Falls back to -1 when the caller passed no olCard id.
        mOlCardId = getIntent().getExtras().getLong("KEY_OLCARD_ID", -1);
        isEditEnabled = TextUtils.isEmpty(getIntent().getExtras().getString(STARTED_FROM_OUTLET_MENU));
        // getInt returns 0 when the extra is missing.
        int photosLimit = getIntent().getExtras().getInt(EXTRA_PHOTOS_LIMIT);
        String modelId = getIntent().getExtras().getString(EXTRA_MODEL_ID);
        // The outlet comes from DbImageRecognition's current outlet, not from the intent.
        mModel = DbImageRecognition.getImagerecognitionScene(DbImageRecognition.getCurrentOutletId(), mOlCardId, modelId);

        String nameFolder = mOlCardId + "/" + mModel.id;
        // After recreation the fragment manager restores the tagged fragment, and reusing it
        // avoids adding a second copy.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRG_TAG_CONTENT);
        if (fragment == null) {
            mFragment = ContentFragment.getInstance(
                    new EntityArg(nameFolder, ContentTypes.ImageRecognition.getValue()),
                    isEditEnabled, false, photosLimit, true, "");

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_frame_layout, mFragment, FRG_TAG_CONTENT)
                    .commit();
        } else {
            mFragment = (ContentFragment) fragment;
        }

        // Set in both branches, so a restored fragment also gets the listener.
        mFragment.setOnMakePhotoListener(DbImageRecognition::addImageRecognitionMetaData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityToolbar.setTitle(mModel.name);
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_outlet_menu_image_recognition;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

}
