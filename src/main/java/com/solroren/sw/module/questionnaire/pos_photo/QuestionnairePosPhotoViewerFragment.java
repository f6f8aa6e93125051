/*
 * Shows one POS image full size in a zoomable TouchImageView. The POS id arrives in the fragment
 * arguments, the image blob is queried once in onCreate, and onCreateView binds it. Taps on the
 * image go to the host activity if it implements ChangeStateActionBar.
 */
package com.solroren.sw.module.questionnaire.pos_photo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.content.widget.TouchImageView;
import com.solroren.sw.module.questionnaire.R;

public class QuestionnairePosPhotoViewerFragment extends Fragment {

    public static final String BUNDLE_FRAGMENTS_TAG = "BUNDLE_FRAGMENTS_TAG";

    private int mPosId;
    private byte[] mCurrentImage;

    /**
     * The id is stored in the arguments bundle rather than in a field, so a recreated fragment can
     * read it back in onCreate.
     */
    public static QuestionnairePosPhotoViewerFragment getInstance(int posId) {
        QuestionnairePosPhotoViewerFragment fragment = new QuestionnairePosPhotoViewerFragment();
        Bundle args = new Bundle();
        args.putInt(QuestionnairePosContentActivity.QUESTIONNAIRE_POS_IMAGES_ID, posId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, mPosId stays 0 and is queried as is.
        if (args != null) {
            mPosId = args.getInt(QuestionnairePosContentActivity.QUESTIONNAIRE_POS_IMAGES_ID);
        }
        final String sql = "SELECT POS_Image FROM tblPOSImages WHERE POS_ID= ? ";
        // Runs once per fragment instance, before any view exists. bindView relies on
        // mCurrentImage having been set here.
        mCurrentImage = MainDbProvider.queryForBlob(sql, mPosId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.questionnaire_pos_photo_viewer_layout, container, false);
        ViewHolder viewHolder = new ViewHolder(rootView);
        bindView(viewHolder);
        return rootView;
    }

    private void bindView(ViewHolder viewHolder) {
        viewHolder.mPhotoImage.setImageWithGlide(getContext(), mCurrentImage);
        viewHolder.mPhotoImage.setOnClickListener(v -> changeState());
    }

    private void changeState() {
        FragmentActivity activity = getActivity();
        // Hosts that do not implement the interface get no effect from taps.
        if (activity instanceof ChangeStateActionBar) {
            ((ChangeStateActionBar) activity).onChangeState();
        }
    }

    /**
     * Implemented by QuestionnairePosPhotoViewerActivity to switch full-screen mode.
     */
    public interface ChangeStateActionBar {
        void onChangeState();
    }

    public static class ViewHolder {
        TouchImageView mPhotoImage;

        public ViewHolder(View view) {
            mPhotoImage = view.findViewById(R.id.questionnaire_photo_slide_image_new);
        }
    }
}
