/*
 * Shows the content groups of one entity and their files in an expandable list with floating group
 * headers, and lets the user add groups, capture photos or videos into a group, rename groups,
 * edit file comments, open files and delete groups or files. onCreate reads the start arguments,
 * restores the targets of any open dialogs and sets up a file save helper. onCreateView then picks
 * the query, builds the adapter and registers this fragment as the adapter's callback for adds,
 * edits, deletes and child clicks. Camera results come back through onActivityResult, which
 * registers the captured files and re-runs the query so the adapter refreshes. Expanded group
 * positions live in a retained SaveStateFragment shared with every recreated instance, and dialog
 * targets travel through the saved instance state so onActivityCreated can show those dialogs
 * again.
 */
package com.solroren.sw.SWE.content;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.camera.CameraScreen;
import com.solroren.sw.SWE.camera.FileSaveHelper;
import com.solroren.sw.SWE.content.adapter.ContentListExpandableAdapter;
import com.solroren.sw.SWE.content.db.ContentFileModel;
import com.solroren.sw.SWE.content.db.ContentModel;
import com.solroren.sw.SWE.content.db.DbContent;
import com.solroren.sw.SWE.content.db.DbContentFiles;
import com.solroren.sw.SWE.content.manager.ContentFileHelper;
import com.solroren.sw.SWE.dialogs.pure.NewPhotoTypeAndCommentDialogFragment;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.utils.GalleryCleaner;
import com.solroren.sw.SWE.utils.HashUtil;
import com.solroren.sw.core.db.collection.DbBase;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ra.dbengine.CursorOrder;

/**
 * Serves as its own listener for the list and for every adapter callback, so all user actions come
 * back to methods in this class.
 */
public class ContentFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ContentListExpandableAdapter.OnGridChildItemClickLostener, ContentListExpandableAdapter.OnContent,
        ContentListExpandableAdapter.OnContentEdit, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupClickListener {

    /**
     * Keys for the creation arguments and saved state; the argument keys are written by
     * getInstance and read in onCreate.
     */
    private static final String BUNDLE_CONTENT_FILTER = "ContentFragment.BUNDLE_CONTENT_FILTER";
    private static final String BUNDLE_ENTITY_CONFIG_ID = "ContentFragment.BUNDLE_ENTITY_CONFIG_ID";
    private static final String BUNDLE_ADD_CONTENT_TYPES = "ContentFragment.ADD_ABILITY";
    public static final String BUNDLE_RECENTLY_SAVED_FILES = "ContentFragment.BUNDLE_RECENTLY_SAVED_FILES";

    private static final String ADD_ABILITY = "ContentFragment.ADD_ABILITY";
    private static final String VIDEO_RECORD_ABILITY = "ContentFragment.VIDEO_RECORD_ABILITY";

    /**
     * Bit flags that are OR-ed into mContentFilter and passed to the adapter, so 1 | 2 = 3 allows
     * both videos and photos while 2 alone allows photos only.
     */
    public static final int FILTER_ADD_VIDEO = 1;
    public static final int FILTER_ADD_PHOTO = 2;

    /**
     * Content type ids that the adapter passes to onAddNewContent; 0 selects a photo capture and
     * any other value takes the video path.
     */
    public static final int TYPE_NEW_IMAGE_FILE_ID = 0;
    public static final int TYPE_NEW_VIDEO_FILE_ID = 1;

    private static final String PHOTOS_OF_THE_VISIT_LIMIT = "ContentFragment.PHOTOS_OF_THE_VISIT_LIMIT";
    /**
     * A photo limit of 0 switches off the per-type count check in onAddNewContent.
     */
    public static final int UNLIMITED_PHOTO_OF_THE_VISIT = 0;

    /**
     * The menu item id and the request codes are separate id spaces, so ACTION_BAR_ADD and
     * REQ_CODE_PICK_IMAGE_FILE can both be 10; codes 10 and 20 come back from system capture
     * intents and 30 from CameraScreen.
     */
    private final int ACTION_BAR_ADD = 10;
    private final int REQ_CODE_PICK_IMAGE_FILE = 10;
    private final int REQ_CODE_PICK_VIDEO_FILE = 20;
    private final int REQ_CODE_PICK_IMAGE_SEQ_FILE = 30;

    /**
     * Keys for onSaveInstanceState; each one is read back in onCreate or onCreateView under the
     * same string it was written with.
     */
    private String BUNDLE_FILE_PATH = "BUNDLE_FILE_PATH";
    private String BUNDLE_FILE_MODEL = "BUNDLE_FILE_MODEL";
    private String BUNDLE_FILE_MODEL_FOR_DELETE = "BUNDLE_FILE_MODEL_FOR_DELETE";
    private String BUNDLE_CONTENT_FOR_EDIT = "BUNDLE_CONTENT_FOR_EDIT";
    private String BUNDLE_CONTENT_FOR_DELETING = "BUNDLE_CONTENT_FOR_DELETING";
    private String BUNDLE_CONTENT_FOR_DELETE = "BUNDLE_CONTENT_FOR_DELETE";
    private String BUNDLE_EXPANDED_FOLDERS = "BUNDLE_EXPANDED_FOLDERS";
    private String BUNDLE_FILE_SAVE_HELPER = "BUNDLE_FILE_SAVE_HELPER";

    private FloatingGroupExpandableListView mListView;
    private ContentListExpandableAdapter mAdapter;
    private SimpleDateFormat mDateFormatter;
    /**
     * The pending output file, rebuilt in onCreate from the saved mFileModel's unique name and
     * cleared when the in-app camera is opened.
     */
    private File mFile;
    private ContentFileHelper mHelper;
    private ContentFileModel mFileModel;

    /**
     * The file whose comment dialog is open; while it is non-null the dialog is shown again after
     * recreation.
     */
    private ContentFileModel mFileForEdit;
    /**
     * The group whose name dialog is open; while it is non-null the name dialog is shown again
     * after recreation.
     */
    private ContentModel mContentForEdit;

    private EditText mNewComment;
    private EditText mNewContentEdit;
    /**
     * Both AlertDialogs are inflated on first use and then reused; only their text, title and
     * enabled state are refreshed on each show.
     */
    private AlertDialog mEditDialog;
    private AlertDialog mEditCommentDialog;
    private String mEntityId;
    private int mEntityTypeId;

    /**
     * Add-type flags given to the adapter; computed in onCreate and replaced by the saved value in
     * onCreateView.
     */
    private int mContentFilter;
    private boolean mAddAbility;
    private boolean mVideoRecordAbility;
    /**
     * Maximum number of files of this entity type, where 0 means unlimited.
     */
    private int mPhotosLimit;
    /**
     * The file awaiting delete confirmation, kept so the confirm dialog returns after rotation.
     */
    private ContentFileModel mContentFileForDelete;
    private boolean mReadOnly;
    /**
     * Holds the target group id and the pending output file across camera launches; it is
     * parcelled into saved state and into the CameraScreen intent.
     */
    private ContentFileSaveHelper mFileSaveHelper;
    private long mOutlet;

    /**
     * The query behind the adapter's cursor; every change made through DbContent or DbContentFiles
     * is followed by DbBase.requery on this order so the list shows it.
     */
    private CursorOrder mCursorOrder;
    private ContentModel mContentForDelete;

    private EntityArg mStartConfig;

    /**
     * Builds a fragment with all settings stored as arguments, so the system can recreate it with
     * the same values.
     */
    public static ContentFragment getInstance(EntityArg startConfig, boolean addAbility, boolean videoRecordAbility, int photosLimit) {
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_ENTITY_CONFIG_ID, startConfig);
        args.putBoolean(ADD_ABILITY, addAbility);
        args.putBoolean(VIDEO_RECORD_ABILITY, videoRecordAbility);
        args.putInt(PHOTOS_OF_THE_VISIT_LIMIT, photosLimit);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses video recording allowed and a photo limit of 0, which means unlimited.
     */
    public static ContentFragment getInstance(EntityArg startConfig, boolean addAbility) {
        boolean videoRecordAbility = true;
        return getInstance(startConfig, addAbility, videoRecordAbility, 0);
    }

    /**
     * The loader shows placeholders while loading and on failure, waits 500 ms before each load,
     * caches on disk and in a 2 * 1024 * 1024 = 2,097,152 byte frequency-limited memory cache,
     * decodes as RGB_565 and fetches through ContentFileDownloader on 5 threads in FIFO order.
     */
    public static ImageLoaderConfiguration getConfiguretion(Context ctx) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable._ic_preview_broken)
                .showImageOnFail(R.drawable._ic_preview_file)
                .delayBeforeLoading(500)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
                .defaultDisplayImageOptions(options)
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .imageDownloader(new ContentFileDownloader(ctx))
                .threadPoolSize(5)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        return config;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new ContentFileHelper(getActivity());
        if (savedInstanceState != null) {
            // The pending camera file model is restored first so mFile can be rebuilt from its
            // unique name through the helper's path mapping.
            mFileModel = savedInstanceState.getParcelable(BUNDLE_FILE_MODEL);
            if (mFileModel != null) {
                mFile = new File(mHelper.getFilePath(mFileModel.uniqueName));
            }
            mContentFileForDelete = savedInstanceState.getParcelable(BUNDLE_CONTENT_FOR_DELETING);
            mFileForEdit = savedInstanceState.getParcelable(BUNDLE_FILE_MODEL_FOR_DELETE);
            mContentForEdit = savedInstanceState.getParcelable(BUNDLE_CONTENT_FOR_EDIT);
            mContentForDelete = savedInstanceState.getParcelable(BUNDLE_CONTENT_FOR_DELETE);
            mFileSaveHelper = savedInstanceState.getParcelable(BUNDLE_FILE_SAVE_HELPER);
            // The expanded positions saved by onSaveInstanceState replace the list held in the
            // retained fragment.
            getFragment().mGroups = savedInstanceState.getIntegerArrayList(BUNDLE_EXPANDED_FOLDERS);
        }

        // ImageLoader is a process-wide singleton that onDestroy tears down, so each new instance
        // initialises it again when needed.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = getConfiguretion(getContext());
            ImageLoader.getInstance().init(config);
        }

        // Arguments are required here; getInstance always sets them, and the EntityArg supplies
        // the entity id, type, outlet and read-only flag.
        Bundle bundle = getArguments();

        mStartConfig = bundle.getParcelable(BUNDLE_ENTITY_CONFIG_ID);
        mEntityId = mStartConfig.mEntityId;
        mEntityTypeId = mStartConfig.mEntityType;
        mAddAbility = bundle.getBoolean(ADD_ABILITY);
        mVideoRecordAbility = bundle.getBoolean(VIDEO_RECORD_ABILITY);
        mPhotosLimit = bundle.getInt(PHOTOS_OF_THE_VISIT_LIMIT, UNLIMITED_PHOTO_OF_THE_VISIT);
        mOutlet = mStartConfig.getOutlet();
        mReadOnly = mStartConfig.mReadOnlyContent;

        // A new helper is made only if none came back from saved state, so a capture that began
        // before recreation still registers its file.
        if (mFileSaveHelper == null)
            mFileSaveHelper = new ContentFileSaveHelper(mStartConfig.getEntityType(), mEntityId, mStartConfig.getOutlet());

        // MARS mode or a disabled video ability leaves only FILTER_ADD_PHOTO (2); otherwise both
        // flags give 3.
        if (Preferences.getObj().B_MARS_MODE.get() || !mVideoRecordAbility)
            mContentFilter = FILTER_ADD_PHOTO;
        else
            mContentFilter = FILTER_ADD_VIDEO | FILTER_ADD_PHOTO;

        // Needed for onCreateOptionsMenu to be called and add the "add group" action.
        setHasOptionsMenu(true);
    }

    /**
     * Check if read from Mdb allowed
     */
    private boolean allowReadMdb() {
        // The Mdb list is read when adding is allowed or the content is read-only; with neither,
        // the Cdb list is used. For example, add=false and readOnly=false picks Cdb.
        return mAddAbility || mReadOnly;
    }

    /**
     * Check if add to Mdb allowed
     */
    private boolean allowAddMdb() {
        // True only with add ability and no read-only flag; it gates the add menu item, the
        // automatic first group and group deletion.
        return mAddAbility && !mReadOnly;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null)
            mContentFilter = savedInstanceState.getInt(BUNDLE_CONTENT_FILTER);

        mListView = new FloatingGroupExpandableListView(getActivity());
        mListView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        // The chosen order is kept in mCursorOrder because every later requery refreshes this same
        // query.
        mCursorOrder = allowReadMdb() ? getMdbCursor() : getCdbCursor();
        mAdapter = new ContentListExpandableAdapter(getActivity(), DbBase.open(mCursorOrder), mAddAbility, mStartConfig, this);
        mAdapter.setOnAddNewContentListener(this);
        mAdapter.setOnEditContentListener(this);
        mAdapter.setOutlet(mOutlet);
        mAdapter.setAddContentType(mContentFilter);

        // The adapter is wrapped in WrapperExpandableListAdapter, the adapter type the
        // floating-group list takes.
        mListView.setAdapter(new WrapperExpandableListAdapter(mAdapter));
        mListView.setOnItemLongClickListener(this);
        mListView.setOnGroupExpandListener(this);
        mListView.setOnGroupCollapseListener(this);

        // Formats the current time into default names for new groups, such as those created by the
        // add menu item.
        mDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // When adding is allowed and the entity has no Mdb groups yet, one group named after the
        // current time is created so files have a place to go.
        if (allowAddMdb() && (DbContent.getMdbCount(mEntityId, mEntityTypeId) == 0)) {
            Date cDate = new Date();
            String name = mDateFormatter.format(cDate);
            createNewContent(name);
        }
        return mListView;
    }

    /**
     * Runs once the view and activity exist, so dialogs whose targets onCreate restored can be
     * rebuilt and shown again.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mContentFileForDelete != null)
            showDelDialog(mContentFileForDelete);

        if (mFileForEdit != null)
            showEditComment(mFileForEdit, false);

        if (mContentForEdit != null)
            editContent(mContentForEdit, false);

        if (mContentForDelete != null)
            showDeleteContent();
    }

    private CursorOrder getMdbCursor() {
        // When the start config carries several entity types, the list covers all of them;
        // otherwise it covers only the single mEntityTypeId.
        return mStartConfig.mEntityTypes != null ? DbContent.createMdbContentList(mEntityId, mStartConfig.getEntityTypes())
                : DbContent.createMdbContentList(mEntityId, mEntityTypeId);
    }

    private CursorOrder getCdbCursor() {
        return mStartConfig.mEntityTypes != null ? DbContent.createCdbContentList(mEntityId, mStartConfig.getEntityTypes())
                : DbContent.createCdbContentList(mEntityId, mEntityTypeId);
    }

    /**
     * Expands every position found in the retained list; each expandGroup call also reaches
     * onGroupExpand, which keeps the list in step. If none of the saved positions were expanded
     * and the list is not empty, group 0 is expanded so the first group is open by default.
     */
    private void restore(FloatingGroupExpandableListView listView) {
        final ArrayList<Integer> groups = getFragment().mGroups;
        boolean hasOne = false;
        for (int i = 0; i < listView.getCount(); ++i) {
            if (groups.contains(i)) {
                listView.expandGroup(i);
                hasOne = true;
            }
        }
        if (!hasOne && listView.getCount() > 0)
            listView.expandGroup(0);
    }

    /**
     * The expanded-group list lives in a retained, view-less fragment found by tag, so it outlives
     * recreation of this fragment; the first call adds that fragment.
     */
    private SaveStateFragment getFragment() {
        SaveStateFragment fragment = (SaveStateFragment) getFragmentManager().findFragmentByTag(SaveStateFragment.TAG);
        if (fragment == null) {
            fragment = new SaveStateFragment();
            getFragmentManager().beginTransaction().add(fragment, SaveStateFragment.TAG).commit();
        }
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The add action appears only when allowAddMdb is true, matching what
        // onOptionsItemSelected can do.
        if (allowAddMdb()){
            MenuItemCompat
                    .setShowAsAction(menu.add(Menu.NONE, ACTION_BAR_ADD, 0, R.string.label_add_new_content)
                    .setIcon(R.drawable._ic_ab_add), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Expansion is reapplied on every resume, and both image caches are cleared so thumbnails
        // load again from the files on disk.
        restore(mListView);
        mListView.requestLayout();
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Creates a new group named with the current date and time and expands it.
            case ACTION_BAR_ADD:
                Date cDate = new Date();
                String name = mDateFormatter.format(cDate);
                createNewContent(name);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Shows the rename dialog for a group and records it as the edit target. The dialog is built
     * once, and its title is chosen from the content passed on that first build.
     */
    public void editContent(ContentModel content, boolean focusText) {
        mContentForEdit = content;
        if (mEditDialog == null) {
            View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_content_edit, null);
            mNewContentEdit = (EditText) root.findViewById(R.id.dialog_content_edit_edit);
            // Group names are cut at 50 characters.
            int maxLength = 50;
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(maxLength);
            mNewContentEdit.setFilters(fArray);
            mEditDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(mContentForEdit.mContentName != null && !mContentForEdit.mContentName.equals("") ? R.string.lable_edit_content : R.string.lable_new_content)
                    .setView(root)
                    .setPositiveButton(R.string.label_sw_actionbar_v5_save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String contentName = mNewContentEdit.getText().toString();
                            // An empty name changes nothing, but the target is still cleared so
                            // the dialog is not shown again after recreation.
                            if (!TextUtils.isEmpty(contentName)) {
                                saveContent(mContentForEdit, contentName);
                            }
                            mContentForEdit = null;
                            hideKeyboard(mNewContentEdit);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mContentForEdit = null;
                            hideKeyboard(mNewContentEdit);
                        }
                    }).create();
            mEditDialog.setCanceledOnTouchOutside(true);
        }
        // Clearing and then appending leaves the cursor at the end; a name typed before a pause
        // (mTmpName) wins over the stored name.
        mNewContentEdit.setText("");
        mNewContentEdit.append(content.mTmpName != null ? content.mTmpName : content.mContentName);
        mEditDialog.show();
    }

    /**
     * Hands a batch of newly saved visit start or end photos to the type-and-comment dialog; a
     * null or empty list shows nothing. The flag tells that dialog whether these are start images.
     */
    private void showVisitStartEndEditDialog(ArrayList<? extends Parcelable> files) {
        if (files == null || files.size() == 0) {
            return;
        }
        NewPhotoTypeAndCommentDialogFragment mDialog = NewPhotoTypeAndCommentDialogFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("VISIT_START_END_PHOTO_LIST", files);
        bundle.putString("VISIT_START_END_OL_CARD_ID", mEntityId);
        bundle.putBoolean("VISIT_START_END_IS_START_IMAGE", (mEntityTypeId == ContentTypes.VisitStart.getValue()));
        mDialog.setArguments(bundle);
        mDialog.setChangeListener(
                new NewPhotoTypeAndCommentDialogFragment.DataChangeListener() {
                    @Override
                    public void onDataChanged() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
        mDialog.show(getActivity().getSupportFragmentManager(), NewPhotoTypeAndCommentDialogFragment.class.getName());
    }

    private void showEditComment(ContentFileModel file, boolean focusText) {
        // A null comment becomes "" so the later equals("") title check cannot fail on null.
        if (file != null && file.comment == null) {
            file.comment = "";
        }
        mFileForEdit = file;

        // Visit start and end files use the separate type-and-comment dialog, which handles its
        // own saving, so the target is cleared at once and is not restored later.
        if (isStartEndVisitContentType()) {
            NewPhotoTypeAndCommentDialogFragment mDialog = NewPhotoTypeAndCommentDialogFragment.getInstance();
            Bundle bundle = new Bundle();
            bundle.putParcelable("VISIT_START_END_PHOTO", file);
            bundle.putString("VISIT_START_END_OL_CARD_ID", mEntityId);
            bundle.putBoolean("VISIT_START_END_IS_START_IMAGE", (mEntityTypeId == ContentTypes.VisitStart.getValue()));
            mDialog.setArguments(bundle);
            mDialog.setChangeListener(
                    new NewPhotoTypeAndCommentDialogFragment.DataChangeListener() {
                        @Override
                        public void onDataChanged() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
            mDialog.show(getActivity().getSupportFragmentManager(), NewPhotoTypeAndCommentDialogFragment.class.getName());
            mFileForEdit = null;
        } else {
            if (mEditCommentDialog == null) {
                View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_content_file_comment_edit, null);
                mNewComment = (EditText) root.findViewById(R.id.dialog_content_file_edit_edit);
                // This first enabled state is set again by the show listener on every show, which
                // also takes the read-only flag into account.
                mNewComment.setEnabled(mAddAbility && file.syncStatus != 0);
                int maxLength = 250;
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new InputFilter.LengthFilter(maxLength);
                mNewComment.setFilters(fArray);
                mEditCommentDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.lable_new_comment)
                        .setView(root)
                        .setPositiveButton(R.string.label_sw_actionbar_v5_save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String comment = mNewComment.getText().toString();
                                boolean hasChange = false;
                                // With text, add ability and a syncStatus other than 0, the
                                // comment is saved. Otherwise, if syncStatus is not 0, the comment
                                // is removed; for example, an empty text on a file with syncStatus
                                // 1 clears its comment. Files with syncStatus 0 are never changed.
                                if (!TextUtils.isEmpty(comment) && mAddAbility && mFileForEdit.syncStatus != 0) {
                                    saveComment(comment, mFileForEdit.contentFileId);
                                    hasChange = true;
                                } else if (mFileForEdit.syncStatus != 0) {
                                    DbContent.removeComment(mFileForEdit.contentFileId);
                                    hasChange = true;
                                }
                                if (hasChange)
                                    mAdapter.notifyDataSetChanged();
                                mFileForEdit = null;
                                hideKeyboard(mNewComment);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mFileForEdit = null;
                                hideKeyboard(mNewComment);
                            }
                        }).create();
                mEditCommentDialog.setCanceledOnTouchOutside(true);
                // The show listener reads the current mFileForEdit, so the reused dialog works out
                // edit rights for whichever file it is showing.
                mEditCommentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        AlertDialog alertDialog = (AlertDialog) dialog;
                        boolean canEdit = mAddAbility && mFileForEdit.syncStatus != 0
                                && !mStartConfig.mReadOnlyContent;
                        mNewComment.setEnabled(canEdit);
                        // When the comment cannot be edited, the Save button is hidden and the
                        // dialog only displays the comment.
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(canEdit ? View.VISIBLE : View.GONE);
                        if(!canEdit)
                            hideKeyboard(mNewComment);
                    }
                });
            }
            mNewComment.setText("");
            // Text typed before a pause (tmpComment) is shown instead of the stored comment.
            mNewComment.append(mFileForEdit.tmpComment != null ? mFileForEdit.tmpComment : file.comment);
            // The title reads "new" for an editable empty comment, "edit" for an editable existing
            // one, and "view" when the file cannot be edited.
            if (mAddAbility && file.syncStatus != 0) {
                if (file.comment.equals("")) {
                    mEditCommentDialog.setTitle(R.string.lable_new_comment);
                } else {
                    mEditCommentDialog.setTitle(R.string.lable_edit_comment);
                }
            } else {
                mEditCommentDialog.setTitle(R.string.lable_view_comment);
            }
            mEditCommentDialog.show();
        }
    }

    /**
     * True for the visit start and visit end entity types, whose photos get the type-and-comment
     * dialog.
     */
    private boolean isStartEndVisitContentType() {
        return mEntityTypeId == ContentTypes.VisitEnd.getValue()
                || mEntityTypeId == ContentTypes.VisitStart.getValue();
    }

    /**
     * Hides the soft keyboard attached to the window of the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void saveComment(String comment, String contentFile) {
        DbContent.updateComment(comment, contentFile);
    }

    private void saveContent(ContentModel content, String contentName) {
        // The name is written only with add ability, but the list is re-queried and refreshed
        // either way.
        if (mAddAbility)
            DbContent.saveContentNameMdb(content.mContentId, contentName);
        DbBase.requery(mCursorOrder);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Registers a new Mdb group for this entity, re-runs the query and expands the last group
     * position, getGroupCount() - 1.
     */
    private void createNewContent(String contentName) {
        DbContent.registerNewContentForMdb(contentName, mEntityId, mEntityTypeId);
        DbBase.requery(mCursorOrder);
        mAdapter.notifyDataSetChanged();
        mListView.expandGroup(mAdapter.getGroupCount() - 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // do nothing
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    /**
     * Opens a child file in an external viewer. A file that is not ready to use gives one message;
     * a missing file, including a null local path, which becomes new File("") and does not exist,
     * gives another.
     */
    @Override
    public void onItemClickListener(int group, int child) {

        // open file with OS default software

        ContentFileModel childItem = mAdapter.getChild(group, child);
        ContentModel groupItem = mAdapter.getGroup(group);

        File file = new File(childItem.localPath != null ? childItem.localPath : "");
        if (!childItem.readyToUse) {
            Toast.makeText(getActivity(), R.string.msg_content_not_available, Toast.LENGTH_SHORT).show();
        } else if (!file.exists()) {
            Toast.makeText(getActivity(), R.string.msg_content_not_exists, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String contentType;
            // With no stored MIME type, one is guessed from the file name extension through the
            // JDK file name map.
            if (TextUtils.isEmpty(childItem.contentType)) {
                FileNameMap fileNameMap = URLConnection.getFileNameMap();
                contentType = fileNameMap.getContentTypeFor(childItem.localPath);
            } else {
                contentType = childItem.contentType;
            }

            intent.setDataAndType(Uri.fromFile(new File(childItem.localPath)), contentType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // No matching viewer app and any other launch failure each show their own message
            // instead of crashing.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), getString(R.string.msg_no_program_find), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.msg_error_open_file), Toast.LENGTH_SHORT).show();
            }
            // Without add ability, opening a file marks it as seen. If the host activity's extras
            // carry an outlet id, the mark goes to the main table with that outlet; otherwise the
            // file is marked as viewed for its group's content type.
            if (!mAddAbility) {
                Bundle bundle = getActivity().getIntent().getExtras();
                if (bundle != null && bundle.containsKey("ContentActivity.EXTRAS_KEY_OUTLET_ID")) {
                    DbContentFiles.markContentFileInMainTable(groupItem.mEntityTypeId, mEntityId, childItem.contentFileId, bundle.getLong("ContentActivity.EXTRAS_KEY_OUTLET_ID"));
                } else {
                    DbContentFiles.markContentFileAsViewed(ContentTypes.fromInt(groupItem.mEntityTypeId), mEntityId, childItem.contentFileId);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A system camera capture, photo or video, finished: the helper registers the pending file
        // and the list is refreshed.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQ_CODE_PICK_VIDEO_FILE || requestCode == REQ_CODE_PICK_IMAGE_FILE )) {
            mFileSaveHelper.registerFile();
            DbBase.requery(mCursorOrder);
            mAdapter.notifyDataSetChanged();
            if(isStartEndVisitContentType() && requestCode == REQ_CODE_PICK_IMAGE_FILE) {
                // The saved list is cloned before it is cleared below, so the visit dialog keeps
                // its own copy of the files.
                @SuppressWarnings("unchecked")
                ArrayList<ContentFileModel> savedFiles = (ArrayList<ContentFileModel>) mFileSaveHelper.recentlySavedFiles.clone();
                showVisitStartEndEditDialog(savedFiles);
            }
            mFileSaveHelper.recentlySavedFiles.clear();
        } else if(REQ_CODE_PICK_IMAGE_SEQ_FILE == requestCode && resultCode == Activity.RESULT_OK) {
            DbBase.requery(mCursorOrder);
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            mAdapter.notifyDataSetChanged();
            if (isStartEndVisitContentType()) {
                showVisitStartEndEditDialog(data.getParcelableArrayListExtra(BUNDLE_RECENTLY_SAVED_FILES));
            }
        } else if(resultCode == Activity.RESULT_CANCELED) {
            mFileSaveHelper.removeFile();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // update temp comment on rotation
        if (mEditCommentDialog != null && mEditCommentDialog.isShowing()) {
            mFileForEdit.tmpComment = mNewComment.getText().toString();
        }
        if (mEditDialog != null && mEditDialog.isShowing()) {
            mContentForEdit.mTmpName = mNewContentEdit.getText().toString();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The file model is saved only while a pending file exists; onCreate rebuilds mFile from
        // that model.
        if (mFile != null) {
            outState.putString(BUNDLE_FILE_PATH, mFile.getAbsolutePath());
            outState.putParcelable(BUNDLE_FILE_MODEL, mFileModel);
        }
        outState.putParcelable(BUNDLE_CONTENT_FOR_DELETING, mContentFileForDelete);
        outState.putInt(BUNDLE_CONTENT_FILTER, mContentFilter);
        outState.putParcelable(BUNDLE_FILE_MODEL_FOR_DELETE, mFileForEdit);
        outState.putParcelable(BUNDLE_CONTENT_FOR_EDIT, mContentForEdit);
        outState.putParcelable(BUNDLE_CONTENT_FOR_DELETE, mContentForDelete);
        // The expanded positions are stored as a serializable list and read back with
        // getIntegerArrayList in onCreate.
        outState.putSerializable(BUNDLE_EXPANDED_FOLDERS, getFragment().mGroups);
        outState.putParcelable(BUNDLE_FILE_SAVE_HELPER, mFileSaveHelper);
    }

    @Override
    public void onDestroy() {
        // The adapter is cleared and the shared ImageLoader is emptied and destroyed; a later
        // onCreate initialises it again.
        mAdapter.clear();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().destroy();
        }
        super.onDestroy();
    }

    /**
     * Photos go to the in-app CameraScreen unless the preference asks for the standard camera app;
     * videos always use a system capture intent. With a limit set, the count of existing files of
     * this entity type must be below it: for example, a limit of 5 with 5 files shows the limit
     * message with "5" and opens no camera.
     */
    @Override
    public void onAddNewContent(int position, int contentType) {

        if ((contentType == TYPE_NEW_IMAGE_FILE_ID) && !Preferences.getObj().getUseStandardCameraApp()) {
            if (mPhotosLimit == UNLIMITED_PHOTO_OF_THE_VISIT) {
                openPhotoCamera(position);
            } else {
                int createdContentCount = DbContentFiles.getContentCountByType(mEntityTypeId);
                if (createdContentCount < mPhotosLimit)
                    openPhotoCamera(position);
                else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_photo_visit_limit, String.valueOf(mPhotosLimit)), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (mPhotosLimit == UNLIMITED_PHOTO_OF_THE_VISIT) {
                openDefaultCamera(position, contentType);
            } else {
                int createdContentCount = DbContentFiles.getContentCountByType(mEntityTypeId);
                if (createdContentCount < mPhotosLimit)
                    openDefaultCamera(position, contentType);
                else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_photo_visit_limit, String.valueOf(mPhotosLimit)), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The group's id is stored in the helper before launch so the file registered on return
     * belongs to the right group.
     */
    private void openDefaultCamera(int position, int contentType) {
        Intent intent = new Intent(contentType == TYPE_NEW_IMAGE_FILE_ID ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
        ContentModel item = mAdapter.getGroup(position);
        mFileSaveHelper.mContentId = item.mContentId;

        // GalleryCleaner is prepared before the system camera runs, and the camera writes straight
        // to the helper's output file.
        GalleryCleaner.prepare(getActivity());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getFile(contentType, item.mContentId)));
        startActivityForResult(intent, contentType == TYPE_NEW_IMAGE_FILE_ID ? REQ_CODE_PICK_IMAGE_FILE : REQ_CODE_PICK_VIDEO_FILE);
    }

    /**
     * CameraScreen gets the save helper, the photo limit and the entity type in the intent and
     * returns REQ_CODE_PICK_IMAGE_SEQ_FILE. mFile is cleared because that screen handles its own
     * files.
     */
    private void openPhotoCamera(int position) {
        ContentModel item = mAdapter.getGroup(position);
        Intent intent = new Intent(getActivity(), CameraScreen.class);
        mFileSaveHelper.mContentId = item.mContentId;
        intent.putExtra("BUNDLE_SAVE_HELPER", mFileSaveHelper);
        intent.putExtra("BUNDLE_PHOTOS_LIMIT", mPhotosLimit);
        intent.putExtra("BUNDLE_ENTITY_TYPE", mEntityTypeId);
        startActivityForResult(intent, REQ_CODE_PICK_IMAGE_SEQ_FILE);
        mFile = null;

    }

    @Override
    public void onDeleteContentFile(int group, int child) {
        ContentFileModel fileModel = mAdapter.getChild(group, child);
        showDelDialog(fileModel);
    }

    /**
     * Only files with a syncStatus other than 0 can be deleted; for others no dialog appears. The
     * target is kept in mContentFileForDelete so the dialog can return after recreation.
     */
    private void showDelDialog(final ContentFileModel contentFileId) {
        if (contentFileId.syncStatus != 0) {
            mContentFileForDelete = contentFileId;
            Dialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.msg_delete_selected_content_file)
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mContentFileForDelete = null;
                        }
                    })
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The file is unregistered by its id, then the query is re-run so the
                            // row leaves the list.
                            DbContentFiles.unregisterContentFile(mContentFileForDelete.contentFileId);
                            DbBase.requery(mCursorOrder);
                            mAdapter.notifyDataSetChanged();
                            mContentFileForDelete = null;
                        }
                    })
                    .create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
    }


    /**
     * Picks "jpg" for photos and "mp4" otherwise, and lets the helper build the output file in the
     * current day folder.
     */
    private File getFile(int contentType, String contentId) {

        String s = (contentType == TYPE_NEW_IMAGE_FILE_ID) ? "jpg" : "mp4";
        return mFileSaveHelper.getOutputFile(s);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // The position is added only once, so the list never holds duplicates.
        if (!getFragment().mGroups.contains(groupPosition)) {
            getFragment().mGroups.add(groupPosition);
        }
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        if (getFragment().mGroups.contains(groupPosition)) {
            // The element is removed by its index because mGroups.remove(groupPosition) with an
            // int would remove by position, not by value.
            int index = getFragment().mGroups.indexOf(groupPosition);
            getFragment().mGroups.remove(index);
        }
    }

    /**
     * Before a collapsed group expands, its stale position is dropped; returning false lets the
     * default expand go ahead, and onGroupExpand adds the position back.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (!parent.isGroupExpanded(groupPosition)) {
            int index = getFragment().mGroups.indexOf(groupPosition);
            if (index != -1)
                getFragment().mGroups.remove(index);
        }
        return false;
    }

    @Override
    public void onEditContent(int position) {
        ContentModel item = mAdapter.getGroup(position);
        editContent(item, true);
    }

    @Override
    public void onDeleteContent(int position) {
        // Groups can be deleted only when allowAddMdb is true; the target is kept so the confirm
        // dialog returns after recreation.
        if (allowAddMdb()) {
            mContentForDelete = mAdapter.getGroup(position);
            showDeleteContent();
        }
    }

    private void showDeleteContent() {
        Dialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_delete_selected_content)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContentForDelete = null;
                    }
                })
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the group from Mdb and re-runs the query so the group
                        // disappears.
                        DbContent.unregisterContentFromMdb(mContentForDelete.mContentId);
                        DbBase.requery(mCursorOrder);
                        mAdapter.notifyDataSetChanged();
                        mContentForDelete = null;
                    }
                })
                .create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    @Override
    public void onEditCommentFile(int group, int child) {
        showEditComment(mAdapter.getChild(group, child), true);
    }

    /**
     * Builds names, folders and database rows for captured files and remembers the files saved in
     * the current batch. Only the entity prefix, the content id and the pending model are
     * parcelled; the helper and the day folder are rebuilt, and the saved list starts empty after
     * a restore.
     */
    public static class ContentFileSaveHelper extends FileSaveHelper<ContentFileModel> {

        /**
         * Files registered since the last clear; the fragment reads this list after a system
         * capture and clears it afterwards.
         */
        private ArrayList<ContentFileModel> recentlySavedFiles = new ArrayList<ContentFileModel>();
        private transient ContentFileHelper mContentHelper;
        private String mEntityIdStr;
        private String mTodayFolder;
        private String mContentId;

        /**
         * The fragment passes the entity type as the first argument and the entity id as the
         * second, and mContentId is replaced by the selected group's id before each capture.
         */
        public ContentFileSaveHelper(int entityId, String contentId, long outlet) {
            mContentHelper = new ContentFileHelper(SalesWorksApplication.getContext());
            // With an outlet, the prefix is outlet and type joined by "_", for example outlet 42
            // and type 7 give "42_7"; without one, it is just "7".
            mEntityIdStr = outlet != DbContent.WITHOUT_OL_ID ? outlet + "_" + String.valueOf(entityId) : String.valueOf(entityId);
            Date cDate = new Date();
            // Files are grouped into a folder per day named yyyyMMdd, and the folder is prepared
            // when the helper is built.
            mTodayFolder = new SimpleDateFormat("yyyyMMdd").format(cDate);
            mContentHelper.prepareDayFolder(mTodayFolder);
            mContentId = contentId;
        }

        /**
         * Reads fields in the order writeToParcel writes them. The day folder is worked out again
         * from the current date, so a restore on a later day saves into that day's folder.
         */
        public ContentFileSaveHelper(Parcel source) {
            mEntityIdStr = source.readString();
            mContentId = source.readString();
            mFileModel = source.readParcelable(ContentFileModel.class.getClassLoader());
            mContentHelper = new ContentFileHelper(SalesWorksApplication.getContext());
            Date cDate = new Date();
            mTodayFolder = new SimpleDateFormat("yyyyMMdd").format(cDate);
            mContentHelper.prepareDayFolder(mTodayFolder);
        }

        public String getContentId() {
            return mContentId;
        }

        @Override
        public String getFileName() {
            // Joins the entity prefix with a timestamp down to the second, such as "42_7_"
            // followed by the formatted date and time.
            Date date = new Date();
            String fileName = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(date);
            return mEntityIdStr + "_" + fileName;
        }

        @Override
        public ArrayList<ContentFileModel> getRecentlySavedFiles() {
            return recentlySavedFiles;
        }

        @Override
        public String getDirLocation() {
            return mContentHelper.getContentPath() + File.separator + mTodayFolder;
        }

        /**
         * Uses the pending model when one is set, otherwise builds a new one from the saved file.
         * For a pending model with no file, the hash is computed from the model's own path. Each
         * registered model is appended to the recently saved list.
         */
        @Override
        public void saveIntoDB(File file, String fileName, String nameWGuide) {
            ContentFileModel model;
            if (mFileModel == null) {
                model = getModel(fileName, nameWGuide, file.getAbsolutePath());
            } else {
                model = mFileModel;
            }
            if (mFileModel != null && file == null) {
                model.hash = HashUtil.getMD5Hash(model.localPath);
            }
            DbContentFiles.registerContentFile(model);
            recentlySavedFiles.add(model);
        }

        @Override
        protected ContentFileModel getModel(String fileName, String nameWGuide, String absPath) {
            // Each model gets a new GUID, the unique name "<day folder>/<name>", type 0, an MD5 of
            // the path and a MIME type guessed from the extension.
            ContentFileModel model = new ContentFileModel();
            model.contentFileId = Commons.makeNewGuidForDB();
            model.contentId = mContentId;
            model.uniqueName = mTodayFolder + File.separator + nameWGuide;
            model.name = fileName;
            model.type = 0;
            model.localPath = absPath;
            model.hash = HashUtil.getMD5Hash(absPath);
            model.contentType = URLConnection.getFileNameMap().getContentTypeFor(absPath);
            return model;
        }

        @Override
        public void removeFile() {
            // Also clears the list of recently saved files, so a cancelled capture leaves none
            // behind.
            super.removeFile();
            recentlySavedFiles.clear();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order must match the Parcel constructor: entity prefix, content id, then the
         * pending model.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mEntityIdStr);
            dest.writeString(mContentId);
            dest.writeParcelable(mFileModel, flags);
        }

        public static final Parcelable.Creator<ContentFileSaveHelper> CREATOR = new Parcelable.Creator<ContentFileSaveHelper>() {
            @Override
            public ContentFileSaveHelper createFromParcel(Parcel source) {
                return new ContentFileSaveHelper(source);
            }

            @Override
            public ContentFileSaveHelper[] newArray(int size) {
                return new ContentFileSaveHelper[size];
            }
        };
    }

    /**
     * A view-less fragment kept across configuration changes by setRetainInstance, holding the
     * positions of the expanded groups.
     */
    public static class SaveStateFragment extends Fragment {
        public static String TAG = "SaveStateFragment";

        private ArrayList<Integer> mGroups = new ArrayList<Integer>();

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }

}
