/*
 * Lists content for the FP, FP standard and outlet strings passed in the extras, and opens a
 * tapped file in an external viewer. The cursor order built in onCreateActivity feeds the
 * ContentAdapter. While the activity is resumed, a change listener on DbMSContent.TAG requeries
 * that order, and onResume also requeries once to pick up changes made while paused. A click on a
 * ready item with a local path starts ACTION_VIEW and then marks the file as viewed.
 */
package com.solroren.sw.SWE.content;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.content.db.DbContentFiles;
import com.solroren.sw.SWE.content.db.DbMSContent;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.ToolbarActivity;
import com.solroren.sw.db.DbEngineProvider;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;

import org.apache.log4j.Logger;

import ra.dbengine.CursorOrder;
import ra.dbengine.interfaces.ChangeListener;

public class ContentListActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {

    private static final Logger LOG = Logger.getLogger(ContentListActivity.class);

    public static final String FP_TAG = "ContentListActivity.FP_TAG";
    public static final String FP_STANDARD_TAG = "ContentListActivity.FP_STANDARD_TAG";
    public static final String OL_ID_TAG = "ContentListActivity.OL_ID_TAG";

    private CursorOrder mCursorOrder;
    private ContentAdapter mAdapter;

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().setTitle(R.string.label_content);
        Bundle extras = getIntent().getExtras();
        // Extras must be present; the three strings go straight into getContentListCO.
        mCursorOrder = DbMSContent.getContentListCO(extras.getString(FP_TAG), extras.getString(FP_STANDARD_TAG), extras.getString(OL_ID_TAG));
        mAdapter = new ContentAdapter(this, DbBase.open(mCursorOrder));

        ListView view = new ListView(this);
        view.setOnItemClickListener(this);
        view.setAdapter(mAdapter);
        ((FrameLayout)findViewById(R.id.activity_frame_layout)).addView(view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here keeps requeries from running while the activity is not in the
        // foreground.
        DbEngineProvider.getDbEngine().unRegisterTagChangeListener(DbMSContent.TAG, mDbChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DbEngineProvider.getDbEngine().registerTagChangeListener(DbMSContent.TAG, mDbChangeListener);
        updateList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DbMSContent.ContentItem item = mAdapter.getItem(position);

        // Group headers are not openable, so clicks on them do nothing.
        if (item.itemType == DbMSContent.TYPE_GROUP) {   // Group
            return;
        }

        if (!item.readyToUse) {
            showMessage(this, R.string.label_information_content_partly_downloaded_file_error, item.name);

            return;
        }

        String path = item.localPath;

        if (TextUtils.isEmpty(path)) {
            showMessage(this, R.string.label_information_content_local_path_error, "");

            return;
        }

        final Intent i = new Intent(Intent.ACTION_VIEW);

        String type;
        if (TextUtils.isEmpty(item.contentType)) {
            FileNameMap fileNameMap = URLConnection.getFileNameMap();
            // Without a stored content type, the MIME type is guessed from the path's file name,
            // and it may be null when the name is not recognized.
            type = fileNameMap.getContentTypeFor(path);
        } else {
            type = item.contentType;
        }

        i.setDataAndType(Uri.fromFile(new File(path)), type);

        // Catches run from most to least specific: no handler gives one toast, other exceptions
        // give another, and errors are only logged.
        try {
            startActivity(i);

        } catch (ActivityNotFoundException ignored) { // no activity can open the file
            showMessage(this, R.string.label_information_content_activity_not_found_error, item.name);

        } catch (Exception e) { // something went wrong during file opening
            showMessage(this, R.string.label_information_content_activity_open_file_error, item.name);

        } catch (Throwable t) {
            LOG.warn(t.getMessage());
        }

        // Reached after every outcome of startActivity, because each catch falls through to here.
        DbContentFiles.markContentFileAsViewed(ContentTypes.fromInt(item.entityTypeId), null, item.contentFileId);
    }

    private void showMessage(Context context, int messageRes, String itemName) {
        // For example, a message "Cannot open" with name "a.pdf" gives "Cannot open a.pdf"; an
        // empty name leaves the message alone.
        String message = context.getString(messageRes) + (TextUtils.isEmpty(itemName) ? "" : " " + itemName);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    private void updateList() {
        DbBase.requery(mCursorOrder);
    }

    /**
     * Runs updateList for each change reported on the tag while registered.
     */
    private ChangeListener mDbChangeListener = new ChangeListener() {
        @Override
        public void onChanged(Object inciter) {
            updateList();
        }
    };
}
