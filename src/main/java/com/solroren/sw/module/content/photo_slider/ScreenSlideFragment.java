/*
 * Shows one photo of the slider as a full-screen zoomable image. getInstance packs the file model
 * and page position into the arguments, and onCreate reads them back. onCreateView then binds them
 * to the TouchImageView: the image loads from the model's local path, and the view is tagged with
 * the position. A tap on the image asks the host activity to toggle its action bar.
 */
package com.solroren.sw.module.content.photo_slider;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.widget.TouchImageView;

public class ScreenSlideFragment extends Fragment {

    public static final String BUNDLE_CONTENT_FILE_MODEL = "ScreenSlideFragment.BUNDLE_CONTENT_FILE_MODEL";
    public static final String BUNDLE_POSITION = "ScreenSlideFragment.BUNDLE_POSITION";

    public interface ChangeStateActionBar {
        void onChangeState();
    }

    private ContentFileModel mFileModel;
    private int mPos;

    /**
     * Passes the data through arguments rather than setters, so the framework can rebuild the
     * fragment with the same model and position after recreation.
     */
    public static ScreenSlideFragment getInstance(ContentFileModel contentFile, int pos) {
        ScreenSlideFragment screenSlideFragment = new ScreenSlideFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_CONTENT_FILE_MODEL, contentFile);
        bundle.putInt(BUNDLE_POSITION, pos);
        screenSlideFragment.setArguments(bundle);
        return screenSlideFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both fields keep their defaults: a null model and position 0.
        if (args != null) {
            mFileModel = args.getParcelable(BUNDLE_CONTENT_FILE_MODEL);
            mPos = args.getInt(BUNDLE_POSITION);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_full_screen_photo, container, false);
        ViewHolder mViewHolder = new ViewHolder(v);
        bindView(mViewHolder);
        return v;
    }

    private void bindView(ScreenSlideFragment.ViewHolder mViewHolder) {
        mViewHolder.mPhotoImage.setImageWithGlide(getContext(), mFileModel.localPath);
        // The position tag lets the pager find this page's image to reset its zoom
        mViewHolder.mPhotoImage.setTag(mPos);
        mViewHolder.mPhotoImage.setOnClickListener(v -> changeState());
    }


    /**
     * Only a host activity that implements ChangeStateActionBar reacts; in any other host the tap
     * does nothing.
     */
    private void changeState() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ChangeStateActionBar) {
            ((ChangeStateActionBar) activity).onChangeState();
        }
    }

    /**
     * Holds the image view, looked up once from the inflated layout.
     */
    public static class ViewHolder {
        TouchImageView mPhotoImage;

        public ViewHolder(View rootView) {
            mPhotoImage = rootView.findViewById(R.id.photo_slide_image_new);
        }
    }
}
