/*
 * Lists content items from DbMSContent, filtered by two string extras, and opens a tapped file in
 * an external viewer. While resumed, it observes the DbMSContent notifier tag and reloads the
 * whole list on each notification. A tap skips group headers, reports files that are partly
 * downloaded or have no local path, and otherwise sends an ACTION_VIEW intent with a FileProvider
 * URI before marking the file viewed.
 */
package com.solroren.sw.module.content;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.content.ContentItem;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.db.DbMSContent;

import java.net.URLConnection;
import java.util.List;

public class ContentListActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {

    /**
     * Filter extras; the intent must carry extras, or getContentItems throws NullPointerException.
     */
    public static final String FP_TAG = "ContentListActivity.FP_TAG";
    public static final String FP_STANDARD_TAG = "ContentListActivity.FP_STANDARD_TAG";

    private ContentAdapter mAdapter;
    /**
     * A single Runnable instance, so observe and unobserve receive the same reference.
     */
    private final Runnable mListObserver = this::updateList;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {

        getSupportActionBar().setTitle(R.string.label_content);

        mAdapter = new ContentAdapter(this, getContentItems());

        ListView listView = new ListView(this);

        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);

        ((FrameLayout) findViewById(com.solroren.sw.corelib.R.id.activity_frame_layout)).addView(listView);
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    private List<ContentItem> getContentItems() {
        Bundle extras = getIntent().getExtras();
        // An absent key is passed on as null.
        return DbMSContent.getContentListCO(extras.getString(FP_TAG), extras.getString(FP_STANDARD_TAG));
    }


    @Override
    protected void onPause() {
        super.onPause();
        Notifier.unobserve(DbMSContent.TAG, mListObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads right after observing, so changes made while paused are shown.
        Notifier.observe(DbMSContent.TAG, mListObserver);
        updateList();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ContentItem item = mAdapter.getItem(position);
        // item type 1 is a group header
        if (item.itemType == 1) {
            return;
        }
        // Items that are not ready cannot be opened; the toast names the file.
        if (!item.readyToUse) {
            showMessage(this, R.string.label_information_content_partly_downloaded_file_error, item.name);
            return;
        }
        if (TextUtils.isEmpty(item.localPath)) {
            showMessage(this, com.solroren.sw.corelib.R.string.label_information_content_local_path_error, "");
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uses the item's own MIME type, or else one guessed from the path's file extension, which
        // may be null.
        String type = TextUtils.isEmpty(item.contentType) ? URLConnection.getFileNameMap().getContentTypeFor(item.localPath) : item.contentType;
        intent.setDataAndType(FileProviderUtils.getFileProviderUri(this, item.localPath), type);
        // Lets the receiving app read the FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Failures to open are reported as toasts rather than ending the screen.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMessage(this, com.solroren.sw.corelib.R.string.label_activity_not_found_error, item.name);
        } catch (Exception e) {
            showMessage(this, com.solroren.sw.corelib.R.string.label_activity_open_file_error, item.name);
        } catch (Throwable e) {
        }
        // Runs after the open attempt, whatever its outcome.
        DbContentFiles.markContentFileAsViewed(ContentTypes.fromInt(item.entityTypeId), null, item.contentFileId);
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_content;
    }

    private void showMessage(Context context, int stringId, String filename) {
        // Example: the message "Error" and the filename "a.pdf" give "Error a.pdf"; an empty
        // filename gives just "Error".
        Toast.makeText(context, context.getString(stringId) + (TextUtils.isEmpty(filename) ? "" : " " + filename), Toast.LENGTH_LONG).show();
    }

    private void updateList() {
        mAdapter.setItems(getContentItems());
    }

}
