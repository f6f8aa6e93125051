/*
 * Lists the files of one content for one entity in a ListView backed by a database cursor, and
 * lets the user open them; in add mode the user can also capture new photos or videos and delete
 * entries. onCreate reads the arguments written by getInstance, and onCreateView builds the cursor
 * order that every later refresh requeries. A capture runs from the add menu through a type dialog
 * to getFile, which fills mFileModel and mFile, then to a camera app; onActivityResult completes
 * and registers that pending model. The pending model survives recreation through saved state. A
 * database tag listener, active between onResume and onPause, requeries the list when something
 * changes.
 */
package com.solroren.sw.SWE.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.content.adapter.ContentFileListAdapter;
import com.solroren.sw.SWE.content.adapter.DialogListAdapter;
import com.solroren.sw.SWE.content.db.ContentFileModel;
import com.solroren.sw.SWE.content.db.DbContent;
import com.solroren.sw.SWE.content.db.DbContentFiles;
import com.solroren.sw.SWE.content.manager.ContentFileHelper;
import com.solroren.sw.SWE.content.manager.db.DbContentManager;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.utils.GalleryCleaner;
import com.solroren.sw.SWE.utils.HashUtil;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.general.dialogs.AlertDialogBuilder;

import java.io.File;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import ra.dbengine.CursorOrder;
import ra.dbengine.interfaces.ChangeListener;

/**
 * Shows the files of one content.
 * <p>
 * When adding is allowed (MDB) the list comes from DbContent.createContentFileListMdbContent
 * and new photos or videos can be captured and files deleted;
 * otherwise (CDB) the list comes from DbContent.createContentFileListCdbByEntityContent
 * and opened files are marked.
 */
public class ContentFileFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Keys of the argument bundle that getInstance writes and onCreate reads back.
     */
    private static final String ENTITY_TYPE_ID = "ContentFileFragment.ENTITY_TYPE_ID";
    private static final String ENTITY_ID = "ContentFileFragment.ENTITY_ID";
    private static final String CONTENT_ID = "ContentFileFragment.CONTENT_ID";
    private static final String CAN_ADD = "ContentFileFragment.CAN_ADD";
    /**
     * Saved-state key for the model of a capture that is still waiting for its result.
     */
    private static final String PENDING_FILE = "ContentFileFragment.PENDING_FILE";

    /**
     * Id of the add menu item; Menu.NONE is 0, and onOptionsItemSelected matches the item by this
     * value.
     */
    private final int ACTION_BAR_ADD = Menu.NONE;

    /**
     * Request codes passed to startActivityForResult; onActivityResult handles both codes the same
     * way.
     */
    private final int REQ_CODE_PICK_IMAGE_FILE = 10;
    private final int REQ_CODE_PICK_VIDEO_FILE = 20;

    /**
     * Ids of the two rows in the file type dialog; the capture intent choice and getFile's
     * extension choice both compare against the image id.
     */
    private final int TYPE_NEW_IMAGE_FILE_ID = 0;
    private final int TYPE_NEW_VIDEO_FILE_ID = 1;

    private int mTypeId;
    private String mEntityId;
    private String mContentId;
    private boolean mAddAbility;

    /**
     * Rows of the dialog that asks which kind of file to capture; it is filled once in onCreate.
     */
    private DialogListAdapter mFileTypesAdapter;
    private ContentFileHelper mHelper;
    /**
     * Target file of the capture in progress and its model; getFile sets both before the camera
     * starts, and onActivityResult consumes them.
     */
    private File mFile;
    private ContentFileModel mFileModel;

    private ContentFileListAdapter mFilesAdapter;
    /**
     * Query description shared by the adapter's cursor and every DbBase.requery call, so each
     * refresh re-runs the same list query.
     */
    private CursorOrder mCursorOrder;

    /**
     * Packs the four values into the fragment arguments so they outlive recreation, which fields
     * set by a constructor would not.
     */
    public static ContentFileFragment getInstance(int entityTypeId, String entityId,
                                                  String contentId, boolean canAdd) {
        Bundle bundle = new Bundle();
        bundle.putInt(ENTITY_TYPE_ID, entityTypeId);
        bundle.putString(ENTITY_ID, entityId);
        bundle.putString(CONTENT_ID, contentId);
        bundle.putBoolean(CAN_ADD, canAdd);

        ContentFileFragment fragment = new ContentFileFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // If a key is missing, getInt yields 0, getString null and getBoolean false, so a fragment
        // created without getInstance runs in view-only mode.
        mTypeId = bundle.getInt(ENTITY_TYPE_ID);
        mEntityId = bundle.getString(ENTITY_ID);
        mContentId = bundle.getString(CONTENT_ID);
        mAddAbility = bundle.getBoolean(CAN_ADD);

        // The fragment contributes its own menu, but onCreateOptionsMenu adds the add item only
        // when mAddAbility is set.
        setHasOptionsMenu(true);

        mFileTypesAdapter = new DialogListAdapter(getActivity());
        mFileTypesAdapter.add(new DialogListAdapter.ListItem(TYPE_NEW_IMAGE_FILE_ID, R.string.label_photo, R.drawable.ic_content_filetype_image));
        mFileTypesAdapter.add(new DialogListAdapter.ListItem(TYPE_NEW_VIDEO_FILE_ID, R.string.label_video, R.drawable.ic_content_filetype_video));

        mHelper = new ContentFileHelper(getActivity());

        // After recreation the pending capture model is restored and its file path rebuilt from
        // uniqueName, so onActivityResult can still complete a capture that started before the
        // activity was destroyed.
        if (savedInstanceState != null && savedInstanceState.containsKey(PENDING_FILE)) {
            mFileModel = savedInstanceState.getParcelable(PENDING_FILE);
            mFile = new File(mHelper.getFilePath(mFileModel.uniqueName));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only while a capture is pending; getFile sets both fields together.
        if (mFile != null && mFileModel != null) {
            outState.putParcelable(PENDING_FILE, mFileModel);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(DbContent.getContentName(mContentId));

        // The view is a bare ListView built in code and filling its parent, with no layout
        // resource.
        ListView listView = new ListView(getActivity());
        listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        // The outlet id starts as WITHOUT_OL_ID and is replaced by the host activity's journal
        // extra when that extra is present; only the CDB query uses it.
        long Ol_id = DbContent.WITHOUT_OL_ID;

        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null && bundle.containsKey("ContentActivity.EXTRAS_KEY_OUTLET_ID_FOR_JOURNAL")) {
            Ol_id = bundle.getLong("ContentActivity.EXTRAS_KEY_OUTLET_ID_FOR_JOURNAL");
        }

        mCursorOrder = mAddAbility ?
                DbContent.createContentFileListMdbContent(mContentId, mEntityId, mTypeId) :
                DbContent.createContentFileListCdbByEntityContent(mContentId, mEntityId, ContentTypes.fromInt(mTypeId), Ol_id);

        // DbBase.open turns the order into the cursor that the adapter shows; later refreshes go
        // through DbBase.requery on the same order.
        mFilesAdapter = new ContentFileListAdapter(getActivity(), DbBase.open(mCursorOrder));
        listView.setAdapter(mFilesAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        return listView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // clear drops any items already in the menu before this fragment adds its own.
        menu.clear();
        if (mAddAbility) {
            // Present only in add mode and always shown as an action bar icon rather than hidden
            // in the overflow.
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, ACTION_BAR_ADD, Menu.NONE, R.string.label_add_new_file)
                            .setIcon(R.drawable._ic_ab_add),
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * Re-runs the list query whenever the database engine reports a change on the content
     * manager's notification tags.
     */
    private ChangeListener mChangeListener = new ChangeListener() {
        @Override
        public void onChanged(Object inciter) {
            DbBase.requery(mCursorOrder);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the listener only fires while the fragment
        // is in the foreground.
        DbEngineProvider.getDbEngine().unRegisterTagChangeListener(DbContentManager.NOTIFICATION_TAGS, mChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        DbEngineProvider.getDbEngine().registerTagChangeListener(DbContentManager.NOTIFICATION_TAGS, mChangeListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case ACTION_BAR_ADD:

                // INVALID_POSITION starts the single-choice list with no row checked.
                Dialog alertDialog = new AlertDialogBuilder(getActivity())
                        .setSingleChoiceItems(mFileTypesAdapter, AdapterView.INVALID_POSITION, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The picked row is read from the dialog list's checked position
                                // rather than from the which argument, then mapped to its type id.
                                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                int typeId = mFileTypesAdapter.getItem(selectedPosition).mId;

                                // Image id 0 leads to ACTION_IMAGE_CAPTURE; any other id, here
                                // video id 1, leads to ACTION_VIDEO_CAPTURE.
                                Intent intent = new Intent(typeId == TYPE_NEW_IMAGE_FILE_ID ?
                                        MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
                                // GalleryCleaner.prepare runs before the camera starts, and
                                // GalleryCleaner.clean runs after a successful result with the
                                // captured file.
                                GalleryCleaner.prepare(getActivity());
                                // getFile builds a new pending model and target file; EXTRA_OUTPUT
                                // asks the camera app to write the capture to that file.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getFile(typeId)));

                                startActivityForResult(intent, typeId == TYPE_NEW_IMAGE_FILE_ID ?
                                        REQ_CODE_PICK_IMAGE_FILE : REQ_CODE_PICK_VIDEO_FILE);
                            }
                        })
                        .setTitle(R.string.label_add_new_file)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                // Tapping outside the dialog closes it without starting a capture.
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK and RESULT_CANCELED are acted on; any other result code leaves the file
        // and the pending model as they are.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case REQ_CODE_PICK_IMAGE_FILE:
                case REQ_CODE_PICK_VIDEO_FILE:

                    // Completes the model from getFile with the absolute path, an MD5 value that
                    // HashUtil computes from that path, and a MIME type guessed from the file
                    // name, for example image/jpeg for a .jpg name.
                    mFileModel.localPath = mFile.getAbsolutePath();
                    mFileModel.hash = HashUtil.getMD5Hash(mFileModel.localPath);
                    mFileModel.contentType = URLConnection.getFileNameMap().getContentTypeFor(mFileModel.localPath);
                    // Registering the file adds it to the content's file list, and the requery
                    // below makes it appear.
                    DbContentFiles.registerContentFile(mFileModel);

                    GalleryCleaner.clean(getActivity(), mFile);

                    DbBase.requery(mCursorOrder);
                    break;

            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            //if the operation was canceled, there is no need for an empty file
            if (mFile.exists())
                mFile.delete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter maps the row position to the model of the cursor row.
        ContentFileModel model = mFilesAdapter.getItem(position);

        // A file whose readyToUse is false is not opened; the user only gets a message.
        if (!model.readyToUse) {
            Toast.makeText(getActivity(), R.string.svm_content_msg_not_available, Toast.LENGTH_SHORT).show();
        } else {
            // The file is offered to any app that can view its MIME type.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //the MIME type is guessed from the file name if none is stored
            String contentType = TextUtils.isEmpty(model.contentType) ?
                    URLConnection.getFileNameMap().getContentTypeFor(model.localPath) : model.contentType;
            intent.setDataAndType(Uri.fromFile(new File(model.localPath)), contentType);
            // A missing viewer app and any other failure get separate messages; in both cases the
            // method goes on to the marking and the refresh below.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(getActivity(), getString(R.string.msg_no_program_find), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.msg_error_open_file), Toast.LENGTH_SHORT).show();
            }

            //in CDB mode the opened file is marked in the journal when an outlet is given, otherwise as viewed
            if (!mAddAbility) {
                Bundle bundle = getActivity().getIntent().getExtras();
                if (bundle != null && bundle.containsKey("ContentActivity.EXTRAS_KEY_OUTLET_ID_FOR_JOURNAL")) {
                    DbContentFiles.markContentFileInMainTable(mTypeId, mEntityId, model.contentFileId, bundle.getLong("ContentActivity.EXTRAS_KEY_OUTLET_ID_FOR_JOURNAL"));
                } else
                    DbContentFiles.markContentFileAsViewed(ContentTypes.fromInt(mTypeId), mEntityId, model.contentFileId);
            }

            // Refreshes the list so that the marks just written show up.
            DbBase.requery(mCursorOrder);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        //if the user is not allowed to add or delete files, the long click is not handled
        if (!mAddAbility)
            return false;

        final String contentFileId = mFilesAdapter.getItem(position).contentFileId;

        //ask for confirmation before deleting the file
        Dialog alertDialog = new AlertDialogBuilder(getActivity())
                .setTitle(R.string.msg_attention)
                .setMessage(R.string.msg_delete_selected_file)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The contentFileId is taken at long click time and is the only value
                        // used to unregister the file.
                        DbContentFiles.unregisterContentFile(contentFileId);

                        // Refreshes the list so the removed entry disappears.
                        DbBase.requery(mCursorOrder);
                    }
                }).create();
        // Tapping outside the confirmation dialog cancels it, just like No.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        // Returning true consumes the long click, so no item click follows it.
        return true;
    }

    /**
     * Builds a new pending model and its target file in a day folder, and stores both in
     * mFileModel and mFile for onActivityResult.
     */
    private File getFile(int typeId) {
        Date cDate = new Date();

        // Each call replaces the previous pending model, so only the latest capture can be
        // completed.
        mFileModel = new ContentFileModel();
        String extension = typeId == TYPE_NEW_IMAGE_FILE_ID ? ".jpg" : ".mp4";

        // The new GUID becomes the file id and also makes the stored file name unique.
        mFileModel.contentFileId = Commons.makeNewGuidForDB();
        mFileModel.contentId = mContentId;
        // The display name is the capture time in the pattern yyyyMMdd-HHmmss plus the extension.
        mFileModel.name = new SimpleDateFormat("yyyyMMdd-HHmmss").format(cDate) + extension;

        String todayFolder = new SimpleDateFormat("yyyyMMdd").format(cDate);
        // The helper prepares the folder for the current day before any file path inside it is
        // used.
        mHelper.prepareDayFolder(todayFolder);

        // Inserts the braceless GUID before the extension; for example, a name "STAMP.jpg" with
        // GUID "{G}" becomes "DAY/STAMP-G.jpg", where the time stamp holds no ".jpg" that replace
        // could also hit.
        mFileModel.uniqueName = todayFolder + "/" + mFileModel.name.replace(extension, "-" + mFileModel.contentFileId.replace("{", "").replace("}", "")) + extension;

        // The helper maps uniqueName to a full path; onCreate rebuilds the same path after
        // recreation.
        mFile = new File(mHelper.getFilePath(mFileModel.uniqueName));

        return mFile;
    }
}
