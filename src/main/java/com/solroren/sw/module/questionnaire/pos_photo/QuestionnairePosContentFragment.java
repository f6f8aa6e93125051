/*
 * Loads one POS image and shows it in a list. It takes the POS id from saved state or the
 * launching intent, reads that POS's image blob from the main database, and gives the bytes to
 * QuestionnairePosContentAdapter. A tap on the image opens QuestionnairePosPhotoViewerActivity
 * with the same id, and that activity queries the image again itself.
 */
package com.solroren.sw.module.questionnaire.pos_photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.questionnaire.R;

public class QuestionnairePosContentFragment extends Fragment {
    private int mPosId;
    private RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        //  Get Extras
        if (savedInstanceState != null) {
            // Saved state takes precedence over the intent, so the id survives recreation without
            // relying on the intent.
            mPosId = savedInstanceState.getInt(QuestionnairePosContentActivity.QUESTIONNAIRE_POS_IMAGES_ID);
        } else {
            // When the extra is missing the id is -1, and that value goes into the query
            // unchanged.
            mPosId = getActivity().getIntent().getIntExtra(QuestionnairePosContentActivity.QUESTIONNAIRE_POS_IMAGES_ID, -1);
        }

        final String sql = "SELECT POS_Image FROM tblPOSImages WHERE POS_ID= ? ";
        // The query runs on every view creation, and its result, null included, goes straight to
        // the adapter.
        byte[] imageBytes = MainDbProvider.queryForBlob(sql, mPosId);

        View view = layoutInflater.inflate(R.layout.questionnaire_frg_content_layout, null);
        mRecyclerView = view.findViewById(R.id.questionnaire_content_recycler_view);

        // Two spans with a single item means the image fills one column, half the grid width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        QuestionnairePosContentAdapter adapter = new QuestionnairePosContentAdapter(getContext(), imageBytes, this::openImageFullScreen);
        mRecyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the id under the same key that onCreateView reads first when restoring.
        outState.putInt(QuestionnairePosContentActivity.QUESTIONNAIRE_POS_IMAGES_ID, mPosId);
    }

    /**
     * Only the id is sent, not the bytes, so the viewer fetches the blob on its own.
     */
    private void openImageFullScreen() {
        Intent intentFullScreenContentImages = new Intent(getActivity(), QuestionnairePosPhotoViewerActivity.class);
        intentFullScreenContentImages.putExtra(QuestionnairePosContentActivity.QUESTIONNAIRE_POS_IMAGES_ID, mPosId);
        startActivity(intentFullScreenContentImages);
    }
}
