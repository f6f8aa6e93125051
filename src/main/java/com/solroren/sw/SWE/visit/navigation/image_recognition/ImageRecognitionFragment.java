/*
 * Shows the visit's image recognition scenes in a list and opens the scene screen for the tapped
 * row. onCreateView reads the olCard and outlet ids from the visit, builds the scene list command
 * and binds its items to the adapter. onResume re-runs that command with the same ids and replaces
 * the adapter's items, so returning from a scene screen shows fresh data. The toolbar keeps a save
 * action and drops search, sort, filter and the other visit actions.
 */
package com.solroren.sw.SWE.visit.navigation.image_recognition;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.image_recognition.db.DbImageRecognition;
import com.solroren.sw.corelib.gamification.ETransportActivity;

public class ImageRecognitionFragment extends BizFragment {
    private ImageRecognitionAdapter mAdapter;
    /**
     * Both ids are captured once in onCreateView and reused by onResume and the click handler.
     */
    private long mOlCardId, mOutletId;
    /**
     * Created in onCreateView and dereferenced in onResume, so onResume depends on onCreateView
     * having run first.
     */
    private DbImageRecognition.DbImageRecognitionSceneListCmd mImageRecognitionSceneListCmd;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_ImageRecognition.getName();
    }

    @Override
    public void onCreateView(LayoutInflater inflater, final FrameLayout frameLayout, Bundle savedInstanceState) {
        mOlCardId = getBizModel().getVisit().getOlCardId();
        mOutletId = getBizModel().getVisit().getOutletId();
        mFragmentToolbar.setTitle(getFragmentNameId());

        ListView listView = new ListView(getActivity());
        mImageRecognitionSceneListCmd = DbImageRecognition.createImageRecognitionSceneList(mOutletId, mOlCardId);
        listView.setAdapter(mAdapter = new ImageRecognitionAdapter(getActivity(), mImageRecognitionSceneListCmd.getItems()));

        // The ListView has no header rows, so the clicked position maps straight to an adapter
        // index.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String modelId = mAdapter.getItem(position).id;
            Intent intent = new Intent(getContext(), ImageRecognitionSceneActivity.class);
            // This literal key must match the one the scene activity reads with getLong.
            intent.putExtra("KEY_OLCARD_ID", mOlCardId);
            // Caps the scene's content fragment at 20 photos.
            intent.putExtra(ImageRecognitionSceneActivity.EXTRA_PHOTOS_LIMIT, 20);
            intent.putExtra(ImageRecognitionSceneActivity.EXTRA_MODEL_ID, modelId);
            // STARTED_FROM_OUTLET_MENU is not set, so the scene opens with editing enabled.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getContext().startActivity(intent);
        });
        frameLayout.addView(listView);
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageRecognitionSceneListCmd.update(mOutletId, mOlCardId);
        mAdapter.setItems(mImageRecognitionSceneListCmd.getItems());
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.ab_activity_save);
        // Adds the save item with order 500 if the inherited menu did not already provide it.
        if (item == null)
            item = menu.add(0, R.id.ab_activity_save, 500, R.string.activity_save);
        item.setIcon(R.drawable._ic_ab_done);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);
        menu.removeItem(R.id.ab_activity_rule);
        menu.removeItem(R.id.ab_activity_tasks);
        menu.removeItem(R.id.ab_activity_comment);
        menu.removeItem(R.id.visit_action_bar_photo_image);
        menu.removeItem(R.id.ab_activity_save_as_draft);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_image_recognition;
    }

    @Override
    protected int getFormId() {
        return -1;
    }
}
