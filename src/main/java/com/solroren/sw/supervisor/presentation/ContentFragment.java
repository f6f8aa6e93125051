/*
 * Shows the content list of one presentation, optionally within a session, and opens a tapped file
 * in an external viewer. The ids come from the host activity's intent in onCreate, and items are
 * loaded from DbContent when the adapter is built and reloaded on every onResume. Opening a file
 * builds a FileProvider URI with a read grant and, outside a session, marks the file as viewed.
 * Creation, opening and clicks are logged under PresentationContent.
 */
package com.solroren.sw.supervisor.presentation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solroren.dbProviders.mainDb.supervisor.presentation.ContentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.supervisor.presentation.db.DbContent;

import java.net.URLConnection;
import java.util.List;

public class ContentFragment extends SWFragment implements AdapterView.OnItemClickListener {
    private ContentAdapter mAdapter;
    public static final String FRAGMENT_TAG = "ContentFragment.TAG";
    String mPresentationId;
    private String mSessionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes; mAdapter is released with the
        // view and rebuilt by onCreateView.
        setRetainInstance(true);

        // Read only once: because the instance is retained, onCreate does not run again on
        // recreation and these ids carry over.
        mPresentationId = getActivity().getIntent().getStringExtra("PresentationFragment.TAG_PRESENTATION_ID");
        mSessionId = getActivity().getIntent().getStringExtra("PresentationFragment.TAG_SESSION_ID");
        Logger.log(Event.PresentationContent, Activity.Create);
    }

    private List<ContentModel> getItems() {
        // mSessionId is null when the intent has no session extra, and it is passed on to the
        // query as it is.
        return DbContent.getListCO(mPresentationId, mSessionId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        ListView lv = new ListView(getActivity());
        lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // An adapter is reused only if one still exists; since onDestroyView clears it, a new view
        // normally gets a fresh adapter and a fresh query.
        mAdapter = mAdapter != null ? mAdapter : new ContentAdapter(getActivity(), getItems());
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(this);
        return lv;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter was built with the old activity as its Context, so it must not outlive the
        // view of a fragment that is itself retained.
        mAdapter = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PresentationContent, Activity.Open);
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_content;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up viewed flags and availability changes made while the screen was
        // away; mAdapter has been set by onCreateView before onResume runs.
        updateList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(Event.PresentationContent, Activity.Click);
        // The item is taken from the adapter of the clicked list rather than from mAdapter.
        ContentModel item = (ContentModel) parent.getAdapter().getItem(position);

        // only file rows (row type 1) can be opened
        if (item.rowType != 1)
            return;

        // An item that is not ready to use cannot be opened, so the user gets a short toast
        // instead.
        if (!item.readyToUse) {
            Toast.makeText(getActivity(), R.string.msg_content_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // With no stored type, the MIME type is guessed from the local path, so a path ending in
        // .pdf gives application/pdf; an unknown extension gives null.
        String contentType = TextUtils.isEmpty(item.contentType)
                ? URLConnection.getFileNameMap().getContentTypeFor(item.localPath)
                : item.contentType;
        intent.setDataAndType(FileProviderUtils.getFileProviderUri(getContext(), item.localPath), contentType);
        // Without this grant the receiving app could not read the FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
            // The item is marked only when no session id is set and it was not viewed yet, and
            // only after startActivity returned, so a failed launch leaves the flag as it was.
            if(TextUtils.isEmpty(mSessionId) && !item.isViewed) {
                DbContent.markPresentationContentAsViewed(item.contentFileId, mPresentationId);
                // This redraws with the current items; the list is reloaded from the database in
                // onResume on return from the viewer.
                mAdapter.notifyDataSetChanged();
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.label_error_application_not_avaible, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any other exception from starting the viewer or marking the item ends in a generic
            // toast.
            Toast.makeText(getActivity(), "Error open file", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateList() {
        mAdapter.setItems(getItems());
    }
}
