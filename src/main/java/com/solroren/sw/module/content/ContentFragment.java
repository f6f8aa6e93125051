/*
 * Shows the content folders of one entity, each with its photo, video and document files, and lets
 * the user add folders, capture files, open them, edit comments and delete or deactivate items.
 * The list is drawn either as an expandable list or, when useIRV2() holds, as a matrix
 * RecyclerView, and both are driven through the shared ContentAdapter in mAdapter. Captures go
 * through ContentFileSaveHelper, which is parcelled into camera activities and registers the saved
 * files in the database, and onActivityResult dispatches each result by request code. Pending
 * dialogs, the selection and the save helper are kept in the saved-state bundle, while expanded
 * folders also live in a retained SaveStateFragment. In photo-report mode the fragment also drives
 * a send button, image-recognition status receivers and a visit timer.
 */
package com.solroren.sw.module.content;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.dbProviders.mainDb.content.ContentModel;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.dialog.OkCancelDialog;
import com.solroren.sw.corelib.ui.dialog.OkCancelDialogBuilder;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.utils.GalleryCleaner;
import com.solroren.sw.corelib.utils.HashUtil;
import com.solroren.sw.module.content.adapter.ContentFileListAdapter;
import com.solroren.sw.module.content.adapter.ContentListExpandableAdapter;
import com.solroren.sw.module.content.camera.CameraScreen;
import com.solroren.sw.module.content.camera.ResizeManager;
import com.solroren.sw.module.content.db.DBVisitPhotosClassification;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.dialog.NewPhotoTypeAndCommentDialogFragment;
import com.solroren.sw.module.content.image_stitcher.DbImageStitcher;
import com.solroren.sw.module.content.image_stitcher.StitchStatus;
import com.solroren.sw.module.content.manager.ContentFileHelper;
import com.solroren.sw.module.content.photo_puzzle_content.content.ContentAdapter;
import com.solroren.sw.module.content.photo_puzzle_content.content.ContentListMatrixAdapter;
import com.solroren.sw.module.content.photo_puzzle_content.content.DbPhotoPuzzle;
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.MatrixActivity;
import com.solroren.sw.module.content.photo_puzzle_content.widgets.HelperModel;
import com.solroren.sw.module.content.photo_report.ImageRecognitionDialogFragment;
import com.solroren.sw.module.content.photo_report.OnSendListener;
import com.solroren.sw.module.content.photo_report.PhotoReportHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.responses_processing.IrResponsesProcessor;
import com.solroren.sw.module.content.photo_slider.FullScreenPhotoSliderActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

public class ContentFragment extends Fragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ContentListExpandableAdapter.OnGridChildItemClickListener,
        ContentListExpandableAdapter.OnContentFileEdit, ContentListExpandableAdapter.OnContentEdit,
        ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupClickListener, ActionMode.Callback, ContentFileListAdapter.OnCheckboxClicked,
        OnSendListener {

    /**
     * Intent extra keys shared with camera and edit activities: the meta data and the recently
     * saved files are read back from camera results in updateContentFiles, and the saved-files key
     * is also used to hand files to PhotoTypeAndCommentActivity.
     */
    public static final String BUNDLE_META_DATA = "ContentFragment.BUNDLE_META_DATA";
    public static final String BUNDLE_SELECTED_ITEMS = "ContentFragment.BUNDLE_SELECTED_ITEMS";
    public static final String BUNDLE_RECENTLY_SAVED_FILES = "ContentFragment.BUNDLE_RECENTLY_SAVED_FILES";
    /**
     * Argument key for the photo limit passed to ContentUtils.isPhotosLimit and CameraScreen; the
     * value 0 (UNLIMITED_PHOTO_OF_THE_VISIT) is the default when the key is absent.
     */
    public static final String PHOTOS_OF_THE_VISIT_LIMIT = "ContentFragment.PHOTOS_OF_THE_VISIT_LIMIT";

    /**
     * Bit flags combined with OR into mContentFilter: photo alone gives 2 and photo plus video
     * gives 3, and the expandable adapter receives the combined value.
     */
    public static final int FILTER_ADD_PHOTO = 2;
    public static final int FILTER_ADD_VIDEO = 1;
    public static final int UNLIMITED_PHOTO_OF_THE_VISIT = 0;

    /**
     * Request code for MatrixActivity; onActivityResult reloads files and drops empty folders for
     * this code whatever the result code is.
     */
    public static final int CODE_IR_PHOTO_MATRIX = 108;

    public static final int CODE_PERMISSION_CAMERA_SD_CARD = 1001;
    /**
     * Capture kinds passed as typeId to onAddNewContentFile; they choose the capture intent
     * action, the request code and the jpg or mp4 extension in getFile.
     */
    public static final int TYPE_NEW_IMAGE_FILE_ID = 0;
    public static final int TYPE_NEW_VIDEO_FILE_ID = 1;

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult to decide how
     * a returned capture, slider or edit result is processed.
     */
    public static final int REQ_CODE_PICK_IMAGE_FILE = 10;
    public static final int REQ_CODE_PICK_VIDEO_FILE = 20;
    public static final int REQ_CODE_PICK_IMAGE_SEQ_FILE = 30;
    public static final int REQ_CODE_REVIEW_PHOTOS = 29;
    public static final int REQ_CODE_EDIT_FILE = 33;

    /**
     * Keys for the saved-instance bundle, written in onSaveInstanceState and read back in
     * onCreate, onCreateView and onActivityCreated.
     */
    private static final String BUNDLE_IS_MULTISELECT_ENABLED = "BUNDLE_IS_MULTISELECT_ENABLED";
    private static final String BUNDLE_IS_CHANGE_ORIENTATION = "BUNDLE_IS_CHANGE_ORIENTATION";
    private static final String BUNDLE_FILE_MODEL_FOR_DELETE = "BUNDLE_FILE_MODEL_FOR_DELETE";
    private static final String BUNDLE_CONTENT_POSITION_FOR_DELETE = "BUNDLE_CONTENT_POSITION_FOR_DELETE";
    private static final String BUNDLE_CONTENT_ID_TO_DEACTIVATE = "BUNDLE_CONTENT_ID_TO_DEACTIVATE";
    private static final String BUNDLE_CONTENT_FOR_EDIT = "BUNDLE_CONTENT_FOR_EDIT";
    private static final String BUNDLE_CONTENT_FOR_DELETE = "BUNDLE_CONTENT_FOR_DELETE";
    private static final String BUNDLE_FILE_MODEL = "BUNDLE_FILE_MODEL";
    private static final String BUNDLE_FILE_PATH = "BUNDLE_FILE_PATH";
    private static final String BUNDLE_SHOW_DELETE_CONTENT_DIALOG = "BUNDLE_SHOW_DELETE_CONTENT_DIALOG";
    private static final String BUNDLE_CAMERA_HAS_BEEN_SHOWN = "BUNDLE_CAMERA_HAS_BEEN_SHOWN";
    private static final String BUNDLE_PHOTO_FILE_SUFIX = "BUNDLE_PHOTO_FILE_SUFIX";
    private static final String BUNDLE_EXPANDED_FOLDERS = "BUNDLE_EXPANDED_FOLDERS";

    private static final String BUNDLE_ENTITY_CONFIG_ID = "ContentFragment.BUNDLE_ENTITY_CONFIG_ID";
    private static final String BUNDLE_CONTENT_FILTER = "ContentFragment.BUNDLE_CONTENT_FILTER";
    private static final String BUNDLE_FILE_SAVE_HELPER = "ContentFragment.BUNDLE_FILE_SAVE_HELPER";
    private static final String ADD_ABILITY = "ContentFragment.ADD_ABILITY";
    private static final String VIDEO_RECORD_ABILITY = "ContentFragment.VIDEO_RECORD_ABILITY";
    private static final String BUNDLE_IMAGE_RECOGNITION_ENABLE = "ContentFragment.BUNDLE_IMAGE_RECOGNITION_ENABLE";

    /**
     * Values of the USE_IR_CAMERA user preference that the static use* checks compare against to
     * pick a camera flow.
     */
    private static final int CAMERA_IR_V1 = 0;
    private static final int CAMERA_IR_V2 = 1;
    private static final int CAMERA_AI_SR_APP = 4;
    private static final int CAMERA_2_AI_SR_APP = 5;
    private static final int CAMERA_AR_CORE_APP = 6;

    private static final String IMAGES_DONT_STITCHED_DIALOG_TAG = "ImagesDontStitchedDialogFragment";
    /**
     * Local broadcast action and its long extra that carry the visit duration in seconds to
     * mTimerInfoReceiver.
     */
    private static final String VISIT_DURATION_BROADCAST_ACTION = "com.solroren.sw.SWE.visit.navigation.biz.VISIT_DURATION";
    private static final String VISIT_DURATION_BROADCAST_DURATION = "VISIT_DURATION";
    private static final String TAG_SCENE_DEACTIVATE_DIALOG = "TAG_SCENE_DEACTIVATE_DIALOG";
    /**
     * Menu item id of the add-folder action, matched in onOptionsItemSelected.
     */
    private static final int ACTION_BAR_ADD = 10;

    public static final String TAG_DIALOG_FRAGMENT = "TAG_DIALOG_FRAGMENT";

    private boolean mVideoRecordAbility;
    private ViewGroup mContentView;
    /**
     * Last capture file and its model; saved together in onSaveInstanceState and rebuilt in
     * onCreate from the model's unique name through ContentFileHelper.
     */
    private File mFile;
    private ContentFileModel mFileModel;
    private AlertDialog mEditDialog;
    private ExpandableListView mListView;
    private RecyclerView mSimpleListView;
    private OnMakePhotoListener mMakePhotoListener;
    private OutletChangesSaveHelper mOutletChangesSaveHelper;
    private ContentAdapter mAdapter;
    private SimpleDateFormat mDateFormatter;
    private String mEntityId;
    private int mEntityTypeId;
    private boolean mAddAbility;
    private boolean mIsMultiselect;
    private boolean mIsChangeOrientation;
    /**
     * Folder position and capture type remembered by onAddNewContentFile so that openCamera, which
     * may run later from onRequestPermissionsResult, still targets the same folder and kind.
     */
    private int mTypeId;
    private int mPosition;
    private boolean mReadOnly;
    private long mOutlet;
    private String mContentFileId;
    private EntityArg mStartConfig;
    private int mContentFilter;
    private String mContentFileFilter;
    /**
     * Content file ids selected while the action mode is active; saved in state, cleared in
     * onDestroyActionMode and passed whole to the delete-selected dialog.
     */
    private ArrayList<String> mSelectedItems = new ArrayList<>();
    private ActionMode mActionMode;
    /**
     * Parcelable helper that names, hashes and registers captured files; its content id is reset
     * to the chosen folder before every camera launch.
     */
    private ContentFileSaveHelper mFileSaveHelper;
    /**
     * Set directly by getInstance rather than through arguments, so after recreation it comes back
     * only from the saved-state bundle in onCreate.
     */
    private String mPhotoFileSufix = "";
    private View mNoContentView;
    private int mPhotosLimit;
    private ContentFileHelper mHelper;
    private Button mSendExitButton;
    private TextView mIrStatuses;
    private PhotoReportHelper mPhotoReportHelper;
    private boolean mIsPhotoReport;
    private TextView mTimerInfo;
    private boolean mIsSalesWorksMode, mIsMarsMode;
    private ContentDialogsViewModel mContentDialogsViewModel;

    /**
     * Read once when the fragment object is constructed; trackFileOpen and trackFileClose both
     * depend on it.
     */
    private boolean mIsTimingEnabled = TimingsController.isVisitTimingEnabled();
    private Dialog mDeleteContentDialog;
    private boolean mCameraHasBeenOpened;
    private String mTitleName;
    private String mPhotoReportTitle;
    private boolean mImageRecognitionEnable;
    /**
     * Targets of pending rename, delete and deactivate dialogs; kept in saved state so
     * onActivityCreated can reopen the same dialog after recreation.
     */
    private ContentModel mContentForEdit;
    private ContentModel mContentForDelete;
    private String mContentIdDeactivate;
    private int mContentPosition;
    private AlertDialog mEditCommentDialog;
    private EditText mNewContentEdit, mNewComment;
    private ResizeManager mResizeManager;

    /**
     * Registered in onResume and unregistered in onPause only in photo-report mode with
     * ADDITIONAL_TIMER on. It shows the elapsed visit time in the activity's timer header and
     * turns it red once a threshold passes.
     */
    private final BroadcastReceiver mTimerInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default of -1 marks a missing extra; such broadcasts, and any arriving while the
            // fragment is not resumed, are ignored.
            long duration = intent.getLongExtra(VISIT_DURATION_BROADCAST_DURATION, -1);
            if (duration >= 0 && ContentFragment.this.isResumed()) {
                requireActivity().runOnUiThread(() -> {
                    // The timer views belong to the activity layout, so they are looked up lazily
                    // on the first update and the header is made visible at that moment.
                    if (mTimerInfo == null) {
                        View timerHeader = requireActivity().findViewById(R.id.timer_header);
                        if (timerHeader != null) {
                            timerHeader.setVisibility(View.VISIBLE);
                            mTimerInfo = requireActivity().findViewById(R.id.timer_info);
                        }
                    }

                    if (mTimerInfo != null) {
                        mTimerInfo.setText(FormatterUtility.formatSeconds(duration, false).toString());

                        // duration is in seconds, the preference is in minutes
                        int threshold = UserPrefs.getObj().NOTIFICATION_OF_UNSAVED_VISIT.get();
                        // A positive preference is converted from minutes to seconds, otherwise 30
                        // minutes is used. For example a preference of 20 gives 1200 seconds, so a
                        // duration of 1250 turns the text red, while a preference of 0 gives 1800
                        // seconds.
                        long thresholdDuration = threshold > 0 ? threshold * 60 : 30 * 60;
                        if (duration > thresholdDuration) {
                            mTimerInfo.setTextColor(getResources().getColor(com.solroren.sw.corelib.R.color._color_visit_timer_red, null));
                        }
                    }
                });
            }
        }
    };

    /**
     * Builds a fragment with image recognition off; the add, video and limit options go into the
     * arguments bundle, and the file suffix goes straight into the field.
     */
    public static ContentFragment getInstance(EntityArg startArgs,
                                              boolean addAbility, boolean videoRecordAbility,
                                              int photosLimit, String photoFileSufix) {
        final ContentFragment newFragment = new ContentFragment();

        final Bundle bundle = new Bundle();
        initStandardBundle(startArgs, addAbility, videoRecordAbility, photosLimit, bundle, false);
        newFragment.setArguments(bundle);
        newFragment.mPhotoFileSufix = photoFileSufix;
        return newFragment;
    }

    /**
     * Same as the factory above, but the image-recognition flag is stored in the arguments;
     * onCreate still forces it on for photo reports.
     */
    public static ContentFragment getInstance(EntityArg startArgs,
                                              boolean addAbility, boolean videoRecordAbility,
                                              int photosLimit,
                                              boolean imageRecognitionEnable, String photoFileSufix) {
        final ContentFragment newFragment = new ContentFragment();

        final Bundle bundle = new Bundle();
        initStandardBundle(startArgs, addAbility, videoRecordAbility, photosLimit, bundle, imageRecognitionEnable);
        newFragment.setArguments(bundle);
        newFragment.mPhotoFileSufix = photoFileSufix;
        return newFragment;
    }

    /**
     * Allows video recording and takes the photo limit from the start arguments' file count limit.
     */
    public static ContentFragment getInstance(EntityArg startArgs, boolean addAbility, String photoFileSufix) {
        return getInstance(startArgs, addAbility, true, startArgs.getFileCountLimit(), photoFileSufix);
    }

    /**
     * Adds the standard keys to a caller-supplied bundle, so extra keys already in it (for example
     * TOOLBAR_TITLE_NAME_RES read by extraDetermineBundle) stay available as arguments; the photo
     * limit is unlimited and video is allowed.
     */
    public static ContentFragment getInstance(EntityArg startArgs,
                                              boolean addAbility,
                                              Bundle bundle, String photoFileSufix) {
        final ContentFragment newFragment = new ContentFragment();
        initStandardBundle(startArgs, addAbility, true, UNLIMITED_PHOTO_OF_THE_VISIT, bundle, false);
        newFragment.setArguments(bundle);
        newFragment.mPhotoFileSufix = photoFileSufix;
        return newFragment;
    }

    /**
     * Writes the keys that onCreate reads from the arguments; every factory goes through here, so
     * onCreate can rely on the entity config being present.
     */
    private static void initStandardBundle(EntityArg startArgs,
                                           boolean addAbility,
                                           boolean videoRecordAbility,
                                           int photosLimit,
                                           Bundle bundle,
                                           boolean imageRecognitionEnable) {
        bundle.putParcelable(BUNDLE_ENTITY_CONFIG_ID, startArgs);
        bundle.putBoolean(ADD_ABILITY, addAbility);
        bundle.putBoolean(VIDEO_RECORD_ABILITY, videoRecordAbility);
        bundle.putInt(PHOTOS_OF_THE_VISIT_LIMIT, photosLimit);
        bundle.putBoolean(BUNDLE_IMAGE_RECOGNITION_ENABLE, imageRecognitionEnable);
    }

    /**
     * Restores or initialises all non-view state before onCreateView runs. The arguments bundle
     * must exist, because the add, video and limit options are read from it on every creation,
     * even when the saved state supplies the rest.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHelper = new ContentFileHelper(getActivity());
        Bundle args = getArguments();
        mIsSalesWorksMode = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
        mIsMarsMode = Preferences.getObj().B_MARS_MODE.get();

        // The saved copy of the start config wins over the arguments, so changes kept in
        // mStartConfig survive recreation.
        mStartConfig = savedInstanceState != null
                ? savedInstanceState.getParcelable(BUNDLE_ENTITY_CONFIG_ID)
                : args.getParcelable(BUNDLE_ENTITY_CONFIG_ID);
        mEntityId = mStartConfig.mEntityId;
        mEntityTypeId = mStartConfig.mEntityType;
        mIsPhotoReport = mEntityTypeId == ContentTypes.QuestionnairePhotoReport.getValue();
        mContentFileFilter = mStartConfig.mContentFileFilter;

        if (savedInstanceState != null) {
            mFileModel = savedInstanceState.getParcelable(BUNDLE_FILE_MODEL);
            mImageRecognitionEnable = savedInstanceState.getBoolean(BUNDLE_IMAGE_RECOGNITION_ENABLE, false);
            if (mFileModel != null) {
                mFile = new File(mHelper.getFilePath(mFileModel.uniqueName));
            }
            mIsMultiselect = savedInstanceState.getBoolean(BUNDLE_IS_MULTISELECT_ENABLED);
            mIsChangeOrientation = savedInstanceState.getBoolean(BUNDLE_IS_CHANGE_ORIENTATION);
            mSelectedItems = savedInstanceState.getStringArrayList(BUNDLE_SELECTED_ITEMS);
            mFileForEdit = savedInstanceState.getParcelable(BUNDLE_FILE_MODEL_FOR_DELETE);
            mContentForEdit = savedInstanceState.getParcelable(BUNDLE_CONTENT_FOR_EDIT);
            mContentForDelete = savedInstanceState.getParcelable(BUNDLE_CONTENT_FOR_DELETE);
            mContentPosition = savedInstanceState.getInt(BUNDLE_CONTENT_POSITION_FOR_DELETE);
            mContentIdDeactivate = savedInstanceState.getString(BUNDLE_CONTENT_ID_TO_DEACTIVATE);
            mFileSaveHelper = savedInstanceState.getParcelable(BUNDLE_FILE_SAVE_HELPER);
            mPhotoFileSufix = savedInstanceState.getString(BUNDLE_PHOTO_FILE_SUFIX);
            // Expanded folder indexes from the bundle replace the retained fragment's list; this
            // also covers process death, where the retained fragment is gone.
            getFragment().mGroups = savedInstanceState.getIntegerArrayList(BUNDLE_EXPANDED_FOLDERS);
            // Recreates the delete-selected-files dialog if it was showing when state was saved.
            if (savedInstanceState.getBoolean(BUNDLE_SHOW_DELETE_CONTENT_DIALOG, false)) {
                deleteElementsDialog();
            }
            mCameraHasBeenOpened = savedInstanceState.getBoolean(BUNDLE_CAMERA_HAS_BEEN_SHOWN, false);
            mPhotoReportHelper = new PhotoReportHelper(savedInstanceState);
            mTitleName = savedInstanceState.getString("ContentActivity.EXTRAS_KEY_TITLE_NAME", "");
            mPhotoReportTitle = savedInstanceState.getString("ContentActivity.EXTRAS_KEY_PHOTO_REPORT_TITLE", "");
        } else {
            // The entity id is passed as the initial content id; openDefaultCamera,
            // openPhotoCamera and openIRCamera overwrite it with the chosen folder's id before
            // capture.
            mFileSaveHelper = new ContentFileSaveHelper(
                    mStartConfig.getEntityType(),
                    mEntityId,
                    mStartConfig.getOutlet());
            // Photo reports always enable image recognition, whatever the argument says.
            mImageRecognitionEnable = mIsPhotoReport
                    || args.getBoolean(BUNDLE_IMAGE_RECOGNITION_ENABLE);
            if (mIsPhotoReport) {
                mPhotoReportHelper = new PhotoReportHelper(mStartConfig.getPhotoReportInfo(), mStartConfig.mIsReview);
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = activity.getIntent();
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // A leading space is added to the subtitle text that
                        // getPhotoReportTitleView shows next to its icon.
                        mTitleName = " " + extras.getString("ContentActivity.EXTRAS_KEY_TITLE_NAME", "");
                        mPhotoReportTitle = extras.getString("ContentActivity.EXTRAS_KEY_PHOTO_REPORT_TITLE", "");
                    }
                }
            }
        }

        // These options are read from the arguments on every creation, including after a state
        // restore.
        mAddAbility = args.getBoolean(ADD_ABILITY);
        mVideoRecordAbility = args.getBoolean(VIDEO_RECORD_ABILITY);
        mPhotosLimit = args.getInt(PHOTOS_OF_THE_VISIT_LIMIT, UNLIMITED_PHOTO_OF_THE_VISIT);
        mOutlet = mStartConfig.getOutlet();
        mReadOnly = mStartConfig.mReadOnlyContent;

        // Video capture is offered only when the extra mode flag is off, video recording is
        // allowed and this is not a photo report; in every other case the filter is photo only
        // (2), otherwise photo plus video (3).
        if (mIsMarsMode || !mVideoRecordAbility || mIsPhotoReport) {
            mContentFilter = FILTER_ADD_PHOTO;
        } else {
            mContentFilter = FILTER_ADD_VIDEO | FILTER_ADD_PHOTO;
        }

        setHasOptionsMenu(true);

        final AppCompatActivity activity = (AppCompatActivity) requireActivity();

        final ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null && mIsPhotoReport) {
            actionBar.setDisplayShowTitleEnabled(false);
            // The photo-report action bar shows a custom two-line title instead of the default
            // one, so the title text must already be loaded above.
            actionBar.setCustomView(getPhotoReportTitleView());
            actionBar.setDisplayShowCustomEnabled(true);
        }

        mResizeManager = new ResizeManager();

        // Dialog listeners are lambdas that are not restored with the dialog, so the OK action of
        // a stitch confirmation that survived recreation is attached again here.
        OkCancelDialog dialog = (OkCancelDialog) getChildFragmentManager().findFragmentByTag(IMAGES_DONT_STITCHED_DIALOG_TAG);
        if (dialog != null)
            dialog.setOnOkListener(view -> showIRDialog());

        initTimerInfo();

        // The ViewModel is scoped to the activity, so a send-dialog request from elsewhere in the
        // activity reaches this fragment and goes through the stitching check first.
        mContentDialogsViewModel = new ViewModelProvider(requireActivity()).get(ContentDialogsViewModel.class);
        mContentDialogsViewModel.observeShowSendDialog(this, this::showImagesDontStitchedDialog);
    }

    /**
     * Only flattens the action bar when the additional timer preference is on; the timer itself is
     * driven by mTimerInfoReceiver.
     */
    private void initTimerInfo() {
        boolean additionalTimer = UserPrefs.getObj().ADDITIONAL_TIMER.get();
        if (!additionalTimer)
            return;

        final AppCompatActivity activity = (AppCompatActivity) requireActivity();
        final ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
            Logger.log(Event.ContentPage, com.solroren.sw.corelib.logging.Activity.Open);
    }

    /**
     * Folders come from the editable (MDB) store when adding is allowed or the view is read-only;
     * when both flags are false the CDB list is used. For example add on and read-only off allows
     * both reading and adding, while add off and read-only on allows reading only.
     */
    private boolean allowReadMdb() {
        return mAddAbility || mReadOnly;
    }

    private boolean allowAddMdb() {
        return mAddAbility && !mReadOnly;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mContentFilter = savedInstanceState.getInt(BUNDLE_CONTENT_FILTER);
        }

        if (mIsPhotoReport) {
            // Empty folders are removed from the store before the list is loaded, so a photo
            // report never shows leftover empty folders.
            DbContent.unregisterEmptyContentsFromMdb();
        }

        View root = inflater.inflate(R.layout.frg_content, null);
        mNoContentView = root.findViewById(R.id.frg_content_no_content);
        initAdapter(root);

        mDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        final boolean enabledCamera = !UserPrefs.getObj().DISABLE_AUTOMATIC_CAMERA_LAUNCH.get();
        // A folder is auto-created only on a fresh start (recreations always restore the
        // orientation flag as true), when adding is allowed and no MDB folder exists, and either
        // the matrix mode is off or automatic camera launch is on with no CDB folders. Because &&
        // binds tighter than ||, the camera and CDB checks apply only in matrix mode.
        if (!mIsChangeOrientation && allowAddMdb() && (DbContent.getMdbCount(mEntityId, mEntityTypeId) == 0)
                && (!useIRV2() || enabledCamera && DbContent.getCdbCount(mEntityId, mEntityTypeId) == 0)) {
            createNewContent(getNewContentName());
            // Image-recognition entities go straight to the camera on the just-created folder at
            // position 0.
            if (mEntityTypeId == ContentTypes.ImageRecognition.getValue()) {
                onAddNewContentFile(0, TYPE_NEW_IMAGE_FILE_ID);
            }
        }

        mSendExitButton = root.findViewById(R.id.frg_content_pager_send_exit);
        mIrStatuses = root.findViewById(R.id.frg_content_ir_statuses);
        mContentView = root.findViewById(R.id.content_view);

        if (!mIsPhotoReport) {
            root.findViewById(R.id.frg_content_button_container).setVisibility(View.INVISIBLE);
        } else {
            if (UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() && !useIRV2()) {
                mIrStatuses.setVisibility(View.VISIBLE);
                root.findViewById(R.id.frg_content_divider).setVisibility(View.VISIBLE);
            }

            updatePhotoReportButton();

            // The camera opens automatically at most once per fragment life; the flag is saved in
            // state so a rotation does not reopen it.
            if (!mCameraHasBeenOpened && !mReadOnly && !useIRV2() && enabledCamera
                    && !mPhotoReportHelper.hasContentFileForPage()) {
                mCameraHasBeenOpened = true;
                onAddNewContentFile(0, TYPE_NEW_IMAGE_FILE_ID);
            }
            // In matrix mode the floating button creates a folder, and createNewContent then opens
            // the camera on it.
            if (allowAddMdb() && !mStartConfig.mIsReview && useIRV2()) {
                FloatingActionButton fab = root.findViewById(R.id.frg_content_fab);
                fab.setVisibility(View.VISIBLE);
                fab.setOnClickListener(v -> createNewContent(getNewContentName()));
            }
        }

        // Reconnects a still-open recognition dialog to this fragment, because its send listener
        // is not kept across recreation.
        DialogFragment frg = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_FRAGMENT);
        if (frg != null) {
            ((ImageRecognitionDialogFragment) frg).setSendListener(this);
        }

        return root;
    }

    /**
     * Chooses the view and the adapter implementation once per view creation; other methods cast
     * mAdapter back to the concrete type that matches useIRV2().
     */
    private void initAdapter(@NonNull View root) {
        mListView = root.findViewById(R.id.content_expandable_list_view);
        mSimpleListView = root.findViewById(R.id.content_simple_list_view);

        if (useIRV2()) {
            mListView.setVisibility(View.GONE);
            mSimpleListView.setVisibility(View.VISIBLE);
            mAdapter = new ContentListMatrixAdapter(getAdapterItems(), mStartConfig,
                    mAddAbility, mReadOnly, mOutlet, this, this, getContext());
            mSimpleListView.setLayoutManager(new LinearLayoutManager(getContext()));
            mSimpleListView.setAdapter((ContentListMatrixAdapter) mAdapter);
            updateNoContentView();
        } else {
            mListView.setVisibility(View.VISIBLE);
            mSimpleListView.setVisibility(View.GONE);
            mAdapter = new ContentListExpandableAdapter(getActivity(),
                    getAdapterItems(), mAddAbility, mIsMultiselect,
                    mStartConfig, this,
                    needDialogPhotoTypeAndComment(), this, this, mOutlet, mContentFilter, mContentFileFilter);
            mListView.setAdapter((ContentListExpandableAdapter) mAdapter);
            mListView.setOnItemLongClickListener(this);
            mListView.setOnGroupExpandListener(this);
            mListView.setOnGroupCollapseListener(this);
            // All folders start expanded; onResume then applies the saved expansion state on top
            // of this.
            expandAllGroups();
        }
    }

    private void expandAllGroups() {
        if (mAdapter.getGroupCount() > 0) {
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mListView.expandGroup(i);
            }
        }
    }

    /**
     * Matrix mode needs all three: the camera preference set to CAMERA_IR_V2, a photo-report
     * entity and image recognition on.
     */
    private boolean useIRV2() {
        return useIRSS() && mIsPhotoReport && mImageRecognitionEnable;
    }

    public static boolean useCameraV1() {
        return (int) UserPrefs.getObj().USE_IR_CAMERA.get() == CAMERA_IR_V1;
    }

    public static boolean useIRSS() {
        return (int) UserPrefs.getObj().USE_IR_CAMERA.get() == CAMERA_IR_V2;
    }

    /**
     * True for any of the three app-based camera values (4, 5 or 6).
     */
    public static boolean useAiShelfRecognitionApp() {
        return (int) UserPrefs.getObj().USE_IR_CAMERA.get() == CAMERA_AI_SR_APP
                || (int) UserPrefs.getObj().USE_IR_CAMERA.get() == CAMERA_2_AI_SR_APP
                || (int) UserPrefs.getObj().USE_IR_CAMERA.get() == CAMERA_AR_CORE_APP;
    }

    public static boolean useAiSrCamera2App() {
        return (int) UserPrefs.getObj().USE_IR_CAMERA.get() == CAMERA_2_AI_SR_APP;
    }

    public static boolean useArCoreCameraApp() {
        return (int) UserPrefs.getObj().USE_IR_CAMERA.get() == CAMERA_AR_CORE_APP;
    }

    /**
     * Status text is only shown in photo-report mode with external recognition on and matrix mode
     * off, the same condition under which onCreateView makes the status view visible.
     */
    private void updateIRStatuses() {
        if (mIsPhotoReport && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() && !useIRV2()) {
            mIrStatuses.setText(mPhotoReportHelper.updateAllStatuses(getContext()));
        }
    }

    private void updateIRTotalAddedFiles() {
        if (mIsPhotoReport && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() && !useIRV2()) {
            mIrStatuses.setText(mPhotoReportHelper.updateTotalAddedFiles(getContext()));
        }
    }

    /**
     * Called only from mUploadFileReceiver, which is registered under the photo-report and
     * external-recognition condition in onResume.
     */
    private void updateIRStatusesOnUpload() {
        mIrStatuses.setText(mPhotoReportHelper.updateOnUploadFile(getContext()));
    }

    private void updateIRStatusesOnRecognizeFiles(boolean toReshoot) {
        mIrStatuses.setText(mPhotoReportHelper.updateOnRecognizeFiles(getContext(), toReshoot));
    }

    /**
     * Folds the stitch statuses of all images of the visit into one value; if that value is
     * neither None nor Done, the user must confirm before the recognition dialog opens.
     */
    private void showImagesDontStitchedDialog() {
        Collection<StitchStatus> statuses = DbImageStitcher.getStatusesFromDbForVisit(mEntityId).values();
        StitchStatus fold = StitchStatus.fold(statuses);
        // ask for confirmation while stitching of the visit images is not finished
        if (fold != StitchStatus.None.INSTANCE && fold != StitchStatus.Done.INSTANCE) {
            OkCancelDialogBuilder.builder(R.string.stitching_photo_status_confirm_dialog_message,
                            R.string.content_button_send_exit_photo_report,
                            com.solroren.sw.corelib.R.string.button_cancel)
                    .setAutoDismiss(true)
                    .setOkButtonListener(view -> showIRDialog())
                    .build()
                    .show(getChildFragmentManager(), IMAGES_DONT_STITCHED_DIALOG_TAG);
        } else
            showIRDialog();
    }

    /**
     * Reuses a recognition dialog already held by the activity's fragment manager, and always sets
     * this fragment as its send listener before showing it.
     */
    public void showIRDialog() {
        FragmentManager mgr = getActivity().getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) mgr.findFragmentByTag(TAG_DIALOG_FRAGMENT);
        if (dialog == null) {
            dialog = ImageRecognitionDialogFragment.getInstance();
        }
        ((ImageRecognitionDialogFragment) dialog).setSendListener(this);
        dialog.show(mgr, TAG_DIALOG_FRAGMENT);
    }

    @Override
    public void onSendClick(boolean btnSend) {
        mPhotoReportHelper.onButtonSendClick(getActivity(), !useIRV2() || btnSend);
        if (useIRV2() && !btnSend) {
            updatePhotoReportButton();
            refresh();
            updateNoContentView();
        }
    }

    /**
     * Chooses the data source: photo reports with external recognition use the photo-report list
     * sorted by myComparator, otherwise MDB when allowReadMdb() holds, else CDB. The result is
     * copied into a new ArrayList for the adapter.
     */
    private ArrayList<ContentModel> getAdapterItems() {
        List<ContentModel> result;
        if (mIsPhotoReport && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()) {
            result = new ArrayList<>(DbContent.createPhotoReportList(mEntityId, mEntityTypeId));
            Collections.sort(result, myComparator);
        } else if (allowReadMdb()) {
            result = getMdbCursor();
        } else {
            result = getCdbCursor();
        }
        return new ArrayList<>(result);
    }

    /**
     * Reloads items from the database; the expandable list also gets its adapter set again, while
     * the matrix adapter only receives the new items.
     */
    private void refresh() {
        mAdapter.setItems(getAdapterItems());
        if (!useIRV2()) {
            mListView.setAdapter((ContentListExpandableAdapter) mAdapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mFileForEdit != null) {
            showEditComment();
        }
        if (mContentForEdit != null) {
            editContent(mContentForEdit, false);
        }
        if (mContentForDelete != null) {
            showDeleteContent();
        }

        IRDialog mDeleteSceneDialog = (IRDialog) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_SCENE_DEACTIVATE_DIALOG);
        if (mDeleteSceneDialog != null) {
            mDeleteSceneDialog.setOnOkListener((dialog, which) -> deactivateContent());
        }

        if (savedInstanceState != null && mIsMultiselect) {
            startActionMode();
            mAdapter.setMultiselect(true);
        }
    }

    /**
     * A list of several entity types takes priority; otherwise review mode reads the CDB list even
     * on this MDB path.
     */
    private List<ContentModel> getMdbCursor() {
        if (mStartConfig.mEntityTypes != null) {
            return DbContent.createMdbContentList(mEntityId, mStartConfig.getEntityTypes());
        } else {
            return mStartConfig.mIsReview
                    ? DbContent.createCdbContentList(mEntityId, mEntityTypeId)
                    : DbContent.createMdbContentList(mEntityId, mEntityTypeId);
        }
    }

    private List<ContentModel> getCdbCursor() {
        if (mStartConfig.mEntityTypes != null) {
            return DbContent.createCdbContentList(mEntityId, mStartConfig.getEntityTypes());
        } else {
            return DbContent.createCdbContentList(mEntityId, mEntityTypeId);
        }
    }

    /**
     * Expands every row whose index is in the retained list. If nothing was expanded and this is a
     * fresh start, the first row is expanded. For example, a saved list [2] over four folders
     * expands only folder 2.
     */
    private void restore(ExpandableListView listView, boolean isChangedOrientation) {
        ArrayList<Integer> listIds = getFragment().mGroups;
        boolean expanded = false;
        for (int i = 0; i < listView.getCount(); i++) {
            if (listIds.contains(i)) {
                listView.expandGroup(i);
                expanded = true;
            }
        }
        if (!isChangedOrientation && !expanded && listView.getCount() > 0) {
            listView.expandGroup(0);
        }
    }

    /**
     * Looks up the retained fragment that keeps the expanded-folder indexes in the parent fragment
     * manager, adding one on first use.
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
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The add-folder action is hidden when adding is not allowed, in review or matrix mode, or
        // for outlet images while the photo-for-outlet preference is off.
        if (!allowAddMdb()
                || mStartConfig.mIsReview
                || useIRV2()
                || (!UserPrefs.getObj().PHOTO_FOR_OUTLET.get()
                && mEntityTypeId == ContentTypes.OutletImages.getValue())) {
            return;
        }

        menu.add(Menu.NONE, ACTION_BAR_ADD, Menu.NONE, R.string.label_add_new_content)
                .setIcon(isRedesign() ? com.solroren.sw.corelib.R.drawable.create_new_folder_24px_white : com.solroren.sw.corelib.R.drawable._ic_ab_add)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mImageRecognitionEnable && !useIRV2()) {
            mListView.setBackgroundColor(0xFFFFFFFF);
        }

        final Context context = getContext();
        if (mIsPhotoReport && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() && context != null) {
            // On API 33 and above, runtime receivers are registered with an explicit not-exported
            // flag. The conditions must stay identical to those in onPause, because unregistering
            // a receiver that was never registered throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(mUploadFileReceiver, new IntentFilter("UPDATE_IR_STATUSES"), Context.RECEIVER_NOT_EXPORTED);

                IntentFilter stateFilter = new IntentFilter("UPDATE_IR_RESPONSES");
                stateFilter.addAction("UPDATE_IR_REASONS_SESSION_NO_RESULT");

                context.registerReceiver(mResponsesReceiver, stateFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(mUploadFileReceiver, new IntentFilter("UPDATE_IR_STATUSES"));

                IntentFilter stateFilter = new IntentFilter("UPDATE_IR_RESPONSES");
                stateFilter.addAction("UPDATE_IR_REASONS_SESSION_NO_RESULT");
                context.registerReceiver(mResponsesReceiver, stateFilter);
            }
        }

        if (UserPrefs.getObj().ADDITIONAL_TIMER.get() && mIsPhotoReport) {
            LocalBroadcastManager.getInstance(CoreApplication.getContext())
                    .registerReceiver(this.mTimerInfoReceiver, new IntentFilter(VISIT_DURATION_BROADCAST_ACTION));
        }

        updateIRStatuses();
        if (!useIRV2()) {
            restore(mListView, mIsChangeOrientation);
            mListView.requestLayout();
        }

        // mContentFileId was set when a file was opened; it is cleared after closing so each open
        // is closed only once.
        trackFileClose(mContentFileId);
        mContentFileId = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != ACTION_BAR_ADD) {
            return super.onOptionsItemSelected(item);
        }
        createNewContent(getNewContentName());
        return true;
    }

    /**
     * The rename dialog is built once and reused. The name is limited to 50 characters, an empty
     * name is not saved, and both buttons clear the pending target. The field is prefilled from
     * mTmpName, which onPause stores while the dialog is open.
     */
    public void editContent(ContentModel content, boolean showKeyboard) {
        this.mContentForEdit = content;
        if (mEditDialog == null) {
            View view = LayoutInflater.from(getActivity()).inflate(com.solroren.sw.corelib.R.layout.text_input, null);
            TextInputLayout inputLayout = view.findViewById(com.solroren.sw.corelib.R.id.text_input_layout);
            mNewContentEdit = inputLayout.getEditText();
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(50);
            mNewContentEdit.setFilters(filterArray);
            inputLayout.setBoxBackgroundColor(getActivity().getResources().getColor(com.solroren.sw.corelib.R.color._color_edit));
            inputLayout.setHint(getActivity().getString(R.string.lable_content_name));
            mEditDialog = new AlertDialog.Builder(getActivity(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.lable_edit_content_name)
                    .setView(view)
                    .setPositiveButton(com.solroren.sw.corelib.R.string.label_sw_actionbar_v5_save, (dialog, which) -> {
                        String newName = mNewContentEdit.getText().toString();
                        if (!TextUtils.isEmpty(newName)) {
                            saveContent(mContentForEdit, newName);
                        }
                        mContentForEdit = null;
                        hideKeyboard();
                    }).setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        mContentForEdit = null;
                        hideKeyboard();
                    }).create();
            mEditDialog.setCanceledOnTouchOutside(true);
        }
        mNewContentEdit.setText("");
        mNewContentEdit.append(content.mTmpName != null ? content.mTmpName : content.mContentName);

        mEditDialog.show();
    }

    /**
     * Asks for the type and comment of freshly captured files; null or empty input does nothing.
     * The redesigned flow opens PhotoTypeAndCommentActivity for REQ_CODE_EDIT_FILE, otherwise a
     * dialog fragment refreshes the adapter on change.
     */
    private void showVisitStartEndEditDialog(ArrayList<? extends Parcelable> contentFiles) {
        if (contentFiles == null || contentFiles.size() == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("VISIT_START_END_OL_CARD_ID", mEntityId);
        bundle.putInt("VISIT_START_END_ENTITY_TYPE_ID", mEntityTypeId);
        bundle.putBoolean("VISIT_START_END_IS_START_IMAGE",
                mEntityTypeId == ContentTypes.VisitStart.getValue());
        bundle.putBoolean("VISIT_START_END_REVIEW_MODE", mStartConfig.mIsReview);
        bundle.putBoolean("VISIT_START_END_IS_CANCELABLE", false);
        if (mEntityTypeId == ContentTypes.VisitStart.getValue()
                || mEntityTypeId == ContentTypes.VisitEnd.getValue()) {
            bundle.putString("KEY_ACTIVITY_ID", ETransportActivity.act_Visit.getName());
        }
        if (isRedesign()) {
            // The content id is taken from the first file; if that entry is not a ContentFileModel
            // the cast error is logged and the extra is left out.
            ContentFileModel contentFile = null;
            try {
                contentFile = (ContentFileModel) contentFiles.get(0);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
            if (contentFile != null) {
                bundle.putString("EXTRA_CONTENT_ID", contentFile.contentId);
            }
            bundle.putParcelableArrayList(BUNDLE_RECENTLY_SAVED_FILES, contentFiles);
            extraDetermineBundle(bundle);
            startPhotoTypeAndCommentActivity(bundle);
        } else {
            bundle.putParcelableArrayList("VISIT_START_END_PHOTO_LIST", contentFiles);
            NewPhotoTypeAndCommentDialogFragment frg = NewPhotoTypeAndCommentDialogFragment.getInstance();
            frg.setArguments(bundle);
            frg.setChangeListener(() -> mAdapter.notifyDataSetChanged());
            frg.show(getActivity().getSupportFragmentManager(), NewPhotoTypeAndCommentDialogFragment.class.getName());
        }
    }

    /**
     * A title resource id of 0 means the argument is absent, and the bundle title is left unset.
     */
    private void extraDetermineBundle(Bundle bundle) {
        int titleId = getArguments().getInt("TOOLBAR_TITLE_NAME_RES");
        if (titleId != 0) {
            ContentUtils.determineBundleTitle(bundle, titleId);
        }
    }

    /**
     * For recognition folders, scans from the last folder back to the first for a name that starts
     * with the default label followed by a number, and uses that number plus one. For example, if
     * the last such folder is the label followed by " 3", the new name ends in " 4". Names equal
     * to the label alone are skipped, a non-numeric suffix is logged and scanning continues, and
     * with no match the suffix is 1. Other folders are named by the current time.
     */
    private String getNewContentName() {
        if (mImageRecognitionEnable) {
            String defaultName = getString(R.string.label_image_recognition_content_scene_name);
            int postfix = 1;
            int count = mAdapter.getGroupCount();
            for (int i = count - 1; i >= 0; i--) {
                ContentModel model = mAdapter.getGroup(i);
                if (model != null) {
                    String name = model.mContentName;
                    if (name.startsWith(defaultName)) {
                        try {
                            int length = name.length();
                            if (length > defaultName.length()) {
                                postfix = Integer.valueOf(name.substring(defaultName.length() + 1, name.length())) + 1;
                                break;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return getString(R.string.label_image_recognition_content_scene_name) + " " + postfix;
        } else {
            return mDateFormatter.format(new Date());
        }
    }

    /**
     * File whose comment is being viewed or edited; it is saved in state so onActivityCreated can
     * reopen the editor.
     */
    private ContentFileModel mFileForEdit;

    /**
     * A null comment is turned into an empty string first. Types that need a photo type and
     * comment are handed to the separate editor, and the pending file is cleared immediately.
     * Other types use a lazily built comment dialog limited to 250 characters.
     */
    private void showEditComment() {

        if (mFileForEdit != null)
            if (mFileForEdit.comment == null)
                mFileForEdit.comment = "";

        if (needDialogPhotoTypeAndComment()) {
            Bundle bundle = new Bundle();
            bundle.putString("VISIT_START_END_OL_CARD_ID", mEntityId);
            bundle.putInt("VISIT_START_END_ENTITY_TYPE_ID", mEntityTypeId);
            bundle.putBoolean("VISIT_START_END_IS_START_IMAGE",
                    mEntityTypeId == ContentTypes.VisitStart.getValue());
            bundle.putBoolean("VISIT_START_END_REVIEW_MODE", mStartConfig.mIsReview);
            if (isRedesign()) {
                ArrayList<ContentFileModel> files = new ArrayList<>();
                files.add(mFileForEdit);
                bundle.putString("EXTRA_CONTENT_ID", mFileForEdit.contentId);
                bundle.putParcelable("VISIT_START_END_PHOTO", mFileForEdit);
                bundle.putParcelableArrayList(BUNDLE_RECENTLY_SAVED_FILES, files);
                extraDetermineBundle(bundle);
                startPhotoTypeAndCommentActivity(bundle);
            } else {
                NewPhotoTypeAndCommentDialogFragment frg = NewPhotoTypeAndCommentDialogFragment.getInstance();
                bundle.putParcelable("VISIT_START_END_PHOTO", mFileForEdit);
                frg.setArguments(bundle);
                frg.setChangeListener(() -> mAdapter.notifyDataSetChanged());
                frg.show(getActivity().getSupportFragmentManager(), NewPhotoTypeAndCommentDialogFragment.class.getName());
            }
            mFileForEdit = null;
            return;
        }

        if (mEditCommentDialog == null) {
            View view = LayoutInflater.from(getActivity()).inflate(com.solroren.sw.corelib.R.layout.text_input, null);
            TextInputLayout inputLayout = view.findViewById(com.solroren.sw.corelib.R.id.text_input_layout);
            mNewComment = inputLayout.getEditText();
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(250);
            mNewComment.setFilters(filterArray);
            inputLayout.setBoxBackgroundColor(getActivity().getResources().getColor(com.solroren.sw.corelib.R.color._color_edit));
            inputLayout.setHint(getActivity().getString(R.string.lable_new_comment));
            mEditCommentDialog = new AlertDialog.Builder(getActivity(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.lable_new_comment)
                    .setView(view)
                    .setPositiveButton(com.solroren.sw.corelib.R.string.label_sw_actionbar_v5_save, (dialog, which) -> {
                        String newComment = mNewComment.getText().toString();
                        // A non-empty comment is saved only when adding is allowed and the file
                        // sync status is non-zero. Otherwise, for a file with non-zero sync status
                        // the comment is removed, and in any other case the dialog closes with no
                        // change.
                        if (!TextUtils.isEmpty(newComment) && mAddAbility && mFileForEdit.syncStatus != 0) {
                            saveComment(newComment, mFileForEdit.contentFileId);
                        } else if (mFileForEdit.syncStatus != 0) {
                            DbContent.removeComment(mFileForEdit.contentFileId);
                        } else {
                            return;
                        }
                        mAdapter.notifyDataSetChanged();
                    }).setNegativeButton(android.R.string.cancel, (dialog, which) -> {

                    }).create();
            // Runs after the button handlers, so the positive handler can still read mFileForEdit
            // before it is cleared here.
            mEditCommentDialog.setOnDismissListener((contentDialog) -> {
                mFileForEdit = null;
                hideKeyboard();
            });

            // Runs on every show. Editing needs the add ability, a file with non-zero sync status,
            // an editable config and a folder loaded from the temporary store. Otherwise the
            // dialog becomes read-only, hiding Save and switching the title. The text is prefilled
            // from tmpComment, kept by onPause, before the stored comment.
            mEditCommentDialog.setOnShowListener(dialogInterface -> {
                boolean isEnabled = mAddAbility
                        && mFileForEdit != null
                        && mFileForEdit.syncStatus != 0
                        && !mStartConfig.mReadOnlyContent
                        && mFileForEdit.mFromTmp;
                mNewComment.setEnabled(isEnabled);
                AlertDialog dialog = (AlertDialog) dialogInterface;
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(!isEnabled ? View.GONE : View.VISIBLE);
                mNewComment.setText("");
                mNewComment.append(mFileForEdit.tmpComment != null ? mFileForEdit.tmpComment : mFileForEdit.comment);
                mEditCommentDialog.setTitle(isEnabled ? R.string.lable_new_comment : R.string.lable_view_comment);
                if (!isEnabled) {
                    hideKeyboard();
                }
            });
        }

        mEditCommentDialog.show();
    }

    /**
     * The redesigned screens are used only in the first module mode with the extra mode flag off.
     */
    private boolean isRedesign() {
        return mIsSalesWorksMode && !mIsMarsMode;
    }

    private void startPhotoTypeAndCommentActivity(Bundle bundle) {
        Intent intent = new Intent(getActivity(), PhotoTypeAndCommentActivity.class);
        intent.putExtra("EXTRAS_BUNDLE", bundle);
        // The result arrives as REQ_CODE_EDIT_FILE, and onActivityResult then refreshes the
        // adapter on success.
        startActivityForResult(intent, REQ_CODE_EDIT_FILE);
    }

    /**
     * Entity types whose files need a photo type and comment chosen after capture or edit; six
     * types qualify.
     */
    private boolean needDialogPhotoTypeAndComment() {
        return mEntityTypeId == ContentTypes.VisitEnd.getValue()
                || mEntityTypeId == ContentTypes.VisitStart.getValue()
                || mEntityTypeId == ContentTypes.FacingPlacesStart.getValue()
                || mEntityTypeId == ContentTypes.FacingPlacesEnd.getValue()
                || mEntityTypeId == ContentTypes.OutletTaskCompletionContent.getValue()
                || mEntityTypeId == ContentTypes.EventVisit.getValue();
    }

    public void hideKeyboard() {
        if (getActivity() != null)
            getActivity().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void saveComment(String newComment, String fileId) {
        DbContent.updateComment(newComment, fileId);
    }

    private void saveContent(ContentModel content, String newContentName) {
        // The rename is written only when adding is allowed, but the list is reloaded in either
        // case.
        if (mAddAbility) {
            DbContent.saveContentNameMdb(content.mContentId, newContentName);
        }
        refresh();
    }

    private void createNewContent(String contentName) {
        // Registers the folder in the editable store and, for photo reports, binds it to the
        // report session before reloading the list.
        final String contentId = DbContent.registerNewContentForMdb(contentName, mEntityId, mEntityTypeId);
        if (mIsPhotoReport) {
            mPhotoReportHelper.savePhotoReportSession(contentId);
        }
        refresh();
        updateNoContentView();
        if (!useIRV2())
            if (mListView.isGroupExpanded(mAdapter.getGroupCount() - 1)) {
                mListView.expandGroup(mAdapter.getGroupCount() - 1);
            }
        // In matrix mode a new folder at once opens the camera on the last position, where refresh
        // has just placed it.
        if (useIRV2()) {
            onAddNewContentFile(mAdapter.getGroupCount() - 1, TYPE_NEW_IMAGE_FILE_ID);
        }
    }

    /**
     * The empty placeholder is managed only in matrix mode; it is hidden once at least one folder
     * exists.
     */
    private void updateNoContentView() {
        if (useIRV2()) {
            mNoContentView.setVisibility(useIRV2() && mAdapter.getGroupCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onItemClickListener(int groupPosition, int childPosition) {
        Logger.log(Event.Content, com.solroren.sw.corelib.logging.Activity.Click);
        ContentFileModel file = mAdapter.getChild(groupPosition, childPosition);
        ContentModel content = mAdapter.getGroup(groupPosition);

        boolean isImage = ContentUtils.isImageFile(file.localPath);

        if (!file.readyToUse) {
            Toast.makeText(getActivity(), R.string.msg_content_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        File fileToOpen = new File(file.localPath != null ? file.localPath : "");
        if (!fileToOpen.exists()) {
            Toast.makeText(getActivity(), R.string.msg_content_not_exists, Toast.LENGTH_SHORT).show();
            return;
        }

        Bundle extras = null;
        try {
            Activity activity = getActivity();
            Intent intent = activity.getIntent();
            extras = intent.getExtras();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Outlet data is recognised by the outlet id extra in the activity intent; without it the
        // fragment's outlet is used.
        boolean isOutletData = extras != null && extras.containsKey("ContentActivity.EXTRAS_KEY_OUTLET_ID");
        long outletId = isOutletData ? extras.getLong("ContentActivity.EXTRAS_KEY_OUTLET_ID") : mOutlet;

        // Stores the opened file id so onResume can end its timing when the user returns.
        trackFileOpen(mContentFileId = file.contentFileId);

        Intent intent = getSpecialIntent(groupPosition, file, isImage, isOutletData, outletId, content.mEntityTypeId);
        try {
            if (isImage) {
                startActivityForResult(intent, REQ_CODE_REVIEW_PHOTOS);
            } else {
                startActivity(intent);
                if (!mAddAbility) {
                    DbContentFiles.correctedMarkContentFileAsViewed(content.mEntityTypeId, mEntityId,
                            file.contentFileId, outletId, isOutletData);
                }
                mAdapter.notifyDataSetChanged();
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), getString(com.solroren.sw.corelib.R.string.msg_no_program_find), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(com.solroren.sw.corelib.R.string.msg_error_open_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Images get a slider intent over the valid images of the same folder. The tapped file already
     * passed the same checks, so its index in that list is never -1. Other files get a view intent
     * with a FileProvider URI and read permission.
     */
    private Intent getSpecialIntent(int groupPosition, ContentFileModel file, boolean isImage,
                                    boolean isOutletData, long outletId, int entityTypeId) {
        Intent intent;
        if (isImage) {
            ArrayList<ContentFileModel> files = getValidImageFiles(groupPosition);
            intent = new Intent(getActivity(), FullScreenPhotoSliderActivity.class);
            intent.putExtra("FullScreenPhotoSliderActivity.BUNDLE_ADD_ABILITY",
                    mAdapter.allowAddMdb(groupPosition));
            intent.putExtra("FullScreenPhotoSliderActivity.BUNDLE_ENTITY_TYPE_ID",
                    entityTypeId);
            intent.putExtra("FullScreenPhotoSliderActivity.BUNDLE_ENTITY_ID", mEntityId);
            intent.putExtra("FullScreenPhotoSliderActivity.BUNDLE_IS_MAIN_TABLE", isOutletData);
            intent.putExtra("FullScreenPhotoSliderActivity.BUNDLE_OUTLET_ID", outletId);
            intent.putExtra("FullScreenPhotoSliderActivity.BUNDLE_CONTENT_FILE_LIST", files);
            intent.putExtra("FullScreenPhotoSliderActivity.BUNDLE_POSITION_PAGE", files.indexOf(file));
        } else {
            intent = new Intent(Intent.ACTION_VIEW);

            String contentType = null;
            // A missing stored type is guessed from the URL-encoded path; the type stays null if
            // no guess is found or the encoding fails.
            if (TextUtils.isEmpty(file.contentType)) {
                FileNameMap fileNameMap = URLConnection.getFileNameMap();
                try {
                    contentType = fileNameMap.getContentTypeFor(URLEncoder.encode(file.localPath, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else
                contentType = file.contentType;
            intent.setDataAndType(FileProviderUtils.getFileProviderUri(getContext(), file.localPath), contentType);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Keeps only files that exist on disk, have an image path and are ready to use; a null path is
     * treated as an empty one.
     */
    private ArrayList<ContentFileModel> getValidImageFiles(int groupPosition) {
        ArrayList<ContentFileModel> curFiles = mAdapter.getAllChildOfGroup(groupPosition);
        ArrayList<ContentFileModel> allFiles = new ArrayList<>();
        for (ContentFileModel findedFile : curFiles) {
            File file = new File(findedFile.localPath != null ? findedFile.localPath : "");
            if (file.exists() && ContentUtils.isImageFile(findedFile.localPath)
                    && findedFile.readyToUse) {
                allFiles.add(findedFile);
            }
        }

        return allFiles;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves long clicks unconsumed; deletion starts through
        // onDeleteContentFile instead.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && (requestCode == REQ_CODE_PICK_VIDEO_FILE || requestCode == REQ_CODE_PICK_IMAGE_FILE)) {
            if (requestCode == REQ_CODE_PICK_IMAGE_FILE) {
                // An image quality preference below 100 sends the captured file to ResizeManager
                // before it is registered.
                if ((int) UserPrefs.getObj().IMAGE_QUALITY.get() < 100) {
                    final ResizeManager.FileSpec fileSpec =
                            new ResizeManager.FileSpec(mFileSaveHelper.getFileModel().contentFileId,
                                    mFileSaveHelper.getFileModel().localPath);
                    mResizeManager.processSingleFile(fileSpec);
                }
            }
            mFileSaveHelper.registerFile();
            refresh();
            if (needDialogPhotoTypeAndComment() && requestCode == REQ_CODE_PICK_IMAGE_FILE) {
                // A clone is passed because the shared list is cleared on the next line, after the
                // dialog has received its copy.
                showVisitStartEndEditDialog((ArrayList) mFileSaveHelper.recentlySavedFiles.clone());
            }
            mFileSaveHelper.recentlySavedFiles.clear();
        } else if (REQ_CODE_PICK_IMAGE_SEQ_FILE == requestCode && resultCode == Activity.RESULT_OK) {
            // CameraScreen returns its saved files in the result, and they are already registered
            // by the save helper it received.
            ArrayList<ContentFileModel> recentlySavedFiles = updateContentFiles(data);
            if (needDialogPhotoTypeAndComment()) {
                showVisitStartEndEditDialog(recentlySavedFiles);
            }
            Logger.log(Event.VisitFormPhotos, com.solroren.sw.corelib.logging.Activity.Set);
        } else if (requestCode == CODE_IR_PHOTO_MATRIX) {
            updateContentFiles(data);
            DbContent.unregisterEmptyContentsFromMdb();
            refresh();
        } else if (requestCode == REQ_CODE_EDIT_FILE && resultCode == Activity.RESULT_OK) {
            mAdapter.notifyDataSetChanged();
        } else if (resultCode == REQ_CODE_REVIEW_PHOTOS) {
            // The slider asks for a reload through a boolean extra, and the list is rebuilt only
            // when that flag is set.
            if (data != null && data.getBooleanExtra("FullScreenPhotoSliderActivity.BUNDLE_STATE_NEED_REFRESH", false)) {
                refresh();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled capture removes the pending file and the recently saved list through the
            // save helper.
            mFileSaveHelper.removeFile();
            mAdapter.notifyDataSetChanged();
        }

        updatePhotoReportButton();
        updateNoContentView();
    }

    /**
     * Timing is recorded only for presentation content with visit timing enabled; an unfinished
     * activity for the same file is not created a second time.
     */
    private void trackFileOpen(String contentFileId) {
        if (contentFileId != null && mIsTimingEnabled && ContentTypes.Presentation == ContentTypes.fromInt(mEntityTypeId)) {
            String visitId = TimingsController.getUnfinishedVisitId();
            int activityCode = TimingsActivities.CONTENT_SHOW.getActivityCode();
            if (!TimingsController.checkOnUnfinishedQuestionSingleActivity(visitId, activityCode, contentFileId)) {
                TimingsController.createSingleActivity(visitId, activityCode, contentFileId);
            }
        }
    }

    private void trackFileClose(String contentFileId) {
        if (contentFileId != null && mIsTimingEnabled && ContentTypes.Presentation == ContentTypes.fromInt(mEntityTypeId)) {
            TimingsController.setEndDateTimeForSingleActivity(TimingsController.getUnfinishedVisitId(),
                    TimingsActivities.CONTENT_SHOW.getActivityCode(), contentFileId);
        }
    }

    /**
     * When recognition is on and a listener is set, each saved file is reported with the MetaData
     * from the result. One MetaData instance is reused, its id set before each call, so it must be
     * present whenever files are returned.
     */
    private ArrayList<ContentFileModel> updateContentFiles(Intent data) {
        ArrayList<ContentFileModel> files = data.getParcelableArrayListExtra(BUNDLE_RECENTLY_SAVED_FILES);
        if (mImageRecognitionEnable && mMakePhotoListener != null && files != null) {
            MetaData meta = data.getParcelableExtra(BUNDLE_META_DATA);
            for (ContentFileModel file : files) {
                meta.setId(file.contentFileId);
                mMakePhotoListener.makePhoto(file.contentFileId, meta);
            }
        }
        refresh();
        return files;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the text typed in open dialogs in temporary fields, which the dialogs use to
        // prefill their text when shown again.
        if (mEditCommentDialog != null && mEditCommentDialog.isShowing()) {
            mFileForEdit.tmpComment = mNewComment.getText().toString();
        }
        if (mEditDialog != null && mEditDialog.isShowing()) {
            mContentForEdit.mTmpName = mNewContentEdit.getText().toString();
        }

        final Context context = getContext();
        // Uses the same conditions as onResume so each receiver is unregistered only if it was
        // registered.
        if (mIsPhotoReport && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() && context != null) {
            context.unregisterReceiver(mUploadFileReceiver);
            context.unregisterReceiver(mResponsesReceiver);
        }
        if (UserPrefs.getObj().ADDITIONAL_TIMER.get() && mIsPhotoReport) {
            LocalBroadcastManager.getInstance(CoreApplication.getContext()).unregisterReceiver(this.mTimerInfoReceiver);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mFile != null) {
            outState.putString(BUNDLE_FILE_PATH, mFile.getAbsolutePath());
            outState.putParcelable(BUNDLE_FILE_MODEL, mFileModel);
        }
        outState.putParcelable(BUNDLE_ENTITY_CONFIG_ID, mStartConfig);
        outState.putBoolean(BUNDLE_IMAGE_RECOGNITION_ENABLE, mImageRecognitionEnable);
        outState.putInt(BUNDLE_CONTENT_FILTER, mContentFilter);
        outState.putParcelable(BUNDLE_FILE_MODEL_FOR_DELETE, mFileForEdit);
        outState.putParcelable(BUNDLE_CONTENT_FOR_EDIT, mContentForEdit);
        outState.putParcelable(BUNDLE_CONTENT_FOR_DELETE, mContentForDelete);
        outState.putInt(BUNDLE_CONTENT_POSITION_FOR_DELETE, mContentPosition);
        outState.putString(BUNDLE_CONTENT_ID_TO_DEACTIVATE, mContentIdDeactivate);
        if (!useIRV2()) {
            outState.putSerializable(BUNDLE_EXPANDED_FOLDERS, getFragment().mGroups);
        }
        outState.putParcelable(BUNDLE_FILE_SAVE_HELPER, mFileSaveHelper);
        outState.putStringArrayList(BUNDLE_SELECTED_ITEMS, mSelectedItems);
        outState.putBoolean(BUNDLE_IS_MULTISELECT_ENABLED, mActionMode != null);
        outState.putBoolean(BUNDLE_IS_CHANGE_ORIENTATION, true);
        outState.putString(BUNDLE_PHOTO_FILE_SUFIX, mPhotoFileSufix);
        if (mDeleteContentDialog != null && mDeleteContentDialog.isShowing()) {
            outState.putBoolean(BUNDLE_SHOW_DELETE_CONTENT_DIALOG, true);
        }
        outState.putBoolean(BUNDLE_CAMERA_HAS_BEEN_SHOWN, mCameraHasBeenOpened);
        outState.putString("ContentActivity.EXTRAS_KEY_TITLE_NAME", mTitleName);
        outState.putString("ContentActivity.EXTRAS_KEY_PHOTO_REPORT_TITLE", mPhotoReportTitle);
        if (mPhotoReportHelper != null) {
            mPhotoReportHelper.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAddNewContentFile(int position, int typeId) {
        if (!useIRV2())
            mListView.expandGroup(position);

        mPosition = position;
        mTypeId = typeId;

        final Permissions params = Permissions.getPermissionsToCameraAndSDCard();
        params.setToSnackBarView(R.id.content_view);
        if (Permissions.checkPermission(this, params, CODE_PERMISSION_CAMERA_SD_CARD)) {
            try {
                openCamera();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ContentUtils.showFileNotCreatedAlertDialog(getContext());
            }
        }
    }

    private void openCamera() throws FileNotFoundException {
        // Stops before any camera launch when the entity has reached its photo limit.
        if (ContentUtils.isPhotosLimit(mPhotosLimit, mEntityTypeId, mEntityId, getActivity())) {
            return;
        }

        // Lets the host persist pending outlet edits before the screen is left for the camera.
        if (mOutletChangesSaveHelper != null) {
            mOutletChangesSaveHelper.saveOutletChanges();
        }

        initCamera();
    }

    /**
     * Routing: photo-report images use the matrix screen when useIRSS() holds, else CameraScreen.
     * Other images use CameraScreen unless the standard camera app preference is on. Videos always
     * use the system capture intent.
     */
    private void initCamera() throws FileNotFoundException {
        if (mTypeId == TYPE_NEW_IMAGE_FILE_ID && mIsPhotoReport) {
            initPhotoReportCameras();
        } else {
            initStandardCamera();
        }
    }

    private void initPhotoReportCameras() {
        if (ContentFragment.useIRSS()) {
            openIRCamera(mPosition);
        } else {
            openPhotoCamera(mPosition);
        }
    }

    private void initStandardCamera() throws FileNotFoundException {
        if (mTypeId == TYPE_NEW_IMAGE_FILE_ID && !UserPrefs.getObj().USE_STANDARD_CAMERA_APP.get()) {
            openPhotoCamera(mPosition);
        } else {
            openDefaultCamera(mPosition, mTypeId);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Repeats openCamera with the position and type stored earlier, only when every requested
        // permission was granted.
        if (CODE_PERMISSION_CAMERA_SD_CARD == requestCode) {
            if (Permissions.validatePermission(grantResults)) {
                try {
                    openCamera();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ContentUtils.showFileNotCreatedAlertDialog(getContext());
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Re-evaluates whether anything is left to send and rebinds the send button. A confirmation
     * need goes through the stitching check, otherwise it sends directly with btnSend false.
     */
    private void updatePhotoReportButton() {
        if (mIsPhotoReport) {
            mPhotoReportHelper.updateHasSmToSend();
            mSendExitButton.setText(mPhotoReportHelper.getButtonSendExitTextNew());
            mSendExitButton.setOnClickListener(v -> {
                if (mPhotoReportHelper.toShowConfirmDialogNew()) {
                    showImagesDontStitchedDialog();
                } else {
                    onSendClick(false);
                }
            });
        }
    }

    /**
     * The system camera writes to a file from the save helper through a FileProvider URI, and the
     * result code tells onActivityResult whether to resize an image.
     */
    private void openDefaultCamera(int groupPosition, int typeId) throws FileNotFoundException {
        Intent intent = typeId == TYPE_NEW_IMAGE_FILE_ID
                ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        ContentModel currentContent = mAdapter.getGroup(groupPosition);
        mFileSaveHelper.mContentId = currentContent.mContentId;

        // GalleryCleaner is prepared before the capture app starts.
        GalleryCleaner.prepare(getActivity());

        File file = getFile(typeId, currentContent.mContentId);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getFileProviderUri(getContext(),
                file));

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent,
                typeId == TYPE_NEW_IMAGE_FILE_ID ? REQ_CODE_PICK_IMAGE_FILE : REQ_CODE_PICK_VIDEO_FILE);
    }

    private void openPhotoCamera(int groupPosition) {
        ContentModel currentContent = mAdapter.getGroup(groupPosition);

        // Photo reports also check a report-wide limit, passing the button and content views to
        // the check.
        if (mIsPhotoReport && ContentUtils.isPhotoReportLimit(getActivity(), mSendExitButton, mContentView)) {
            return;
        }
        Intent intent = new Intent(getActivity(), CameraScreen.class);
        mFileSaveHelper.mContentId = currentContent.mContentId;
        // The parcelled helper carries the target folder id, so CameraScreen registers its files
        // in that folder.
        intent.putExtra("BUNDLE_SAVE_HELPER", mFileSaveHelper);
        intent.putExtra("bundlePhotoFileSufix", mPhotoFileSufix);
        intent.putExtra("BUNDLE_PHOTOS_LIMIT", mPhotosLimit);
        intent.putExtra("BUNDLE_ENTITY_TYPE", mEntityTypeId);
        intent.putExtra("BUNDLE_ENTITY_ID", mEntityId);
        intent.putExtra("BUNDLE_IMAGE_RECOGNITION_ENABLE", mImageRecognitionEnable);
        startActivityForResult(intent, REQ_CODE_PICK_IMAGE_SEQ_FILE);
        mFile = null;
    }

    /**
     * Reads folders from the database rather than the adapter, so a folder created just before is
     * found; a position outside the list throws IndexOutOfBoundsException.
     */
    private void openIRCamera(int groupPosition) {
        List<ContentModel> collection = getAdapterItems();
        if (collection.size() > groupPosition) {
            ContentModel model = collection.get(groupPosition);
            mFileSaveHelper.mContentId = model.mContentId;
            Intent intent = new Intent(getActivity(), MatrixActivity.class);
            HelperModel helperModel = new HelperModel(mStartConfig, mAddAbility, mReadOnly, mOutlet, useIRV2());
            intent.putExtra("content_id", model.mContentId);
            intent.putExtra("BUNDLE_SAVE_HELPER", mFileSaveHelper);
            intent.putExtra("report_helper", helperModel);
            startActivityForResult(intent, CODE_IR_PHOTO_MATRIX);
        } else {
            throw new IndexOutOfBoundsException("groupPosition must be in groups indices");
        }
    }

    @Override
    public void onDeleteContentFile(String contentFileId) {
        mSelectedItems.add(contentFileId);
        startActionMode();
        mAdapter.setMultiselect(true);
    }

    /**
     * Images get a jpg extension and videos mp4; the name itself comes from the helper and the
     * fragment's file suffix.
     */
    private File getFile(int typeId, String contentId) throws FileNotFoundException {
        String extension = typeId == TYPE_NEW_IMAGE_FILE_ID ? "jpg" : "mp4";
        return mFileSaveHelper.getOutputFile(extension, mPhotoFileSufix);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        if (!getFragment().mGroups.contains(groupPosition)) {
            getFragment().mGroups.add(groupPosition);
        }
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        if (getFragment().mGroups.contains(groupPosition)) {
            // The index is looked up first, because remove takes an int position and removing by
            // the group number itself would delete the wrong entry.
            int index = getFragment().mGroups.indexOf(groupPosition);
            getFragment().mGroups.remove(index);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false keeps the default expand and collapse behaviour; onGroupExpand adds the
        // index back after expansion.
        if (!parent.isGroupExpanded(groupPosition)) {
            int index = getFragment().mGroups.indexOf(groupPosition);
            if (index != -1) {
                getFragment().mGroups.remove(index);
            }
        }
        return false;
    }

    @Override
    public void onEditContent(int groupPosition) {
        editContent(mAdapter.getGroup(groupPosition), true);
    }

    @Override
    public void onDeleteContent(int groupPosition) {
        // Folders can be deleted only when adding is allowed and the view is not read-only.
        if (allowAddMdb()) {
            mContentForDelete = mAdapter.getGroup(groupPosition);
            mContentPosition = groupPosition;
            showDeleteContent();
        }
    }

    @Override
    public void onDeactivateContent(int groupPosition) {
        mContentIdDeactivate = mAdapter.getGroup(groupPosition).mContentId;
        showDeactivateContent();
    }

    private void showDeactivateContent() {
        // The tag lets onActivityCreated find this dialog after recreation and reattach
        // deactivateContent.
        IRDialog irDialog = IRDialog.newInstance(
                com.solroren.sw.corelib.R.string.c_msg_attention,
                R.string.msg_deactivate_selected_content,
                com.solroren.sw.corelib.R.string.label_delete,
                com.solroren.sw.corelib.R.string.label_cancel
        );
        irDialog.setOnOkListener((dialog, which) -> deactivateContent());
        irDialog.show(getActivity().getSupportFragmentManager(), TAG_SCENE_DEACTIVATE_DIALOG);
    }

    private void deactivateContent() {
        // The id is wrapped in single quotes as a literal for the query, and the module event
        // tells the recognition service about the removed scene.
        DbContent.deactivateContentFromMdb("'" + mContentIdDeactivate + "'");

        ModuleEvent event = new ModuleEvent("SalesWorks.ImageRecognitionSessionsService.DeactivateScenes");
        ModuleManager.getInstance().notifyEvent(event);

        // With the recognition mobile app in use, queued results for the report's response id are
        // processed again after the scene is removed.
        if (IrAppHelper.useIrMobileApp()) {
            IrResponsesProcessor.processIrResultsInQueue(mPhotoReportHelper.getResponseId());
        }

        refresh();
        updatePhotoReportButton();
        updateNoContentView();
    }

    private void showDeleteContent() {
        Dialog deleteDialog = new AlertDialog.Builder(getActivity(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setTitle(com.solroren.sw.corelib.R.string.c_msg_attention)
                .setMessage(R.string.msg_delete_selected_content)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    mContentForDelete = null;
                    mContentPosition = -1;
                }).setPositiveButton(com.solroren.sw.corelib.R.string.button_ok, (dialog, which) -> {
                    // While multi-select is active, ids of files in the folder being deleted are
                    // dropped from the selection. For example, a selection of a, b and c with b
                    // and c in that folder leaves a, and the title shows a count of 1.
                    if (mActionMode != null && !mSelectedItems.isEmpty()) {
                        ArrayList<String> ids = new ArrayList<>();
                        int count = mAdapter.getItemModel(mContentPosition).getCount();
                        for (int i = 0; i < count; i++) {
                            ids.add(mAdapter.getChild(mContentPosition, i).contentFileId);
                        }
                        for (String id : ids) {
                            mSelectedItems.remove(id);
                        }
                        mActionMode.setTitle(String.format("%s %d", getString(com.solroren.sw.corelib.R.string.ab_label_selected), mSelectedItems.size()));
                    }

                    ArrayList<String> contentIds = new ArrayList<>();
                    contentIds.add(mContentForDelete.mContentId);
                    // The single folder id is turned into a query list string before the folder is
                    // unregistered.
                    String items = DBVisitPhotosClassification.generateStringFromArrayForQuery(
                            contentIds.toArray(new String[contentIds.size()]));
                    DbContent.unregisterContentsFromMdb(items);
                    refresh();
                    updatePhotoReportButton();
                    updateIRTotalAddedFiles();
                    updateNoContentView();
                    mContentForDelete = null;
                    mContentPosition = -1;
                }).create();
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.show();
    }

    @Override
    public void onEditCommentFile(int groupPosition, int childPosition) {
        mFileForEdit = mAdapter.getChild(groupPosition, childPosition);
        mFileForEdit.mFromTmp = mAdapter.getGroup(groupPosition).mFromTmp;
        showEditComment();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.content_delete_menu, menu);
        if (!useIRV2()) {
            mListView.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
        }

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.delete_elements) {
            deleteElementsDialog();
        }
        return false;
    }

    /**
     * Builds a vertical two-line title: the report title on top and the entity name with a report
     * icon below, both white, single-line and ellipsized.
     */
    private View getPhotoReportTitleView() {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(getActivity());
        title.setText(mPhotoReportTitle);
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextAppearance(getActivity(), com.solroren.sw.corelib.R.style._TextAppearance_Toolbar_Title);
        title.setTextColor(getResources().getColor(android.R.color.white));

        TextView subtitle = new TextView(getActivity());
        subtitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        subtitle.setTextAppearance(getActivity(), androidx.appcompat.R.style.TextAppearance_Widget_AppCompat_Toolbar_Subtitle);
        subtitle.setTextColor(getResources().getColor(android.R.color.white));
        subtitle.setText(mTitleName);
        subtitle.setSingleLine(true);
        subtitle.setEllipsize(TextUtils.TruncateAt.END);
        subtitle.setCompoundDrawablesWithIntrinsicBounds(com.solroren.sw.corelib.R.drawable._ic_photoreport, 0, 0, 0);
        subtitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        layout.addView(title);
        layout.addView(subtitle);

        return layout;
    }

    /**
     * Kept in a field so onSaveInstanceState can tell whether it is showing. OK removes every
     * selected file, and finishing the action mode then clears the selection through
     * onDestroyActionMode.
     */
    private void deleteElementsDialog() {
        mDeleteContentDialog = new AlertDialog.Builder(getActivity(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setTitle(com.solroren.sw.corelib.R.string.c_msg_attention)
                .setMessage(R.string.msg_delete_selected_images)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    // do nothing
                })
                .setPositiveButton(com.solroren.sw.corelib.R.string.button_ok, (dialog, which) -> {
                    DbContentFiles.unregisterContentFiles(mSelectedItems);
                    refresh();
                    updatePhotoReportButton();
                    updateIRTotalAddedFiles();
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                }).create();
        mDeleteContentDialog.setCanceledOnTouchOutside(true);
        mDeleteContentDialog.show();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mActionMode = null;
        mAdapter.setMultiselect(false);
        mSelectedItems.clear();
    }

    @Override
    public void onCheckboxClicked(String contentFileId, boolean checked) {
        if (checked && !mSelectedItems.contains(contentFileId)) {
            mSelectedItems.add(contentFileId);
        } else {
            mSelectedItems.remove(contentFileId);
        }
        mActionMode.setTitle(String.format("%s %d", getString(com.solroren.sw.corelib.R.string.ab_label_selected), mSelectedItems.size()));
    }

    @Override
    public boolean isChecked(String contentFileId) {
        return mSelectedItems.contains(contentFileId);
    }

    /**
     * Must be set before a camera result arrives for recognition metadata to be forwarded.
     */
    public void setOnMakePhotoListener(OnMakePhotoListener listener) {
        mMakePhotoListener = listener;
    }

    public void setOutletChangesSaveHelper(OutletChangesSaveHelper mOutletChangesSaveHelper) {
        this.mOutletChangesSaveHelper = mOutletChangesSaveHelper;
    }

    /**
     * Starts the action mode only if none is running, with the current selection count in its
     * title.
     */
    private void startActionMode() {
        if (mActionMode == null) {
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            mActionMode.setTitle(String.format("%s %d", getString(com.solroren.sw.corelib.R.string.ab_label_selected), mSelectedItems.size()));
        }
    }

    /**
     * Headless fragment retained across configuration changes so the expanded-folder indexes
     * survive rotation without a bundle; after process death they come from
     * BUNDLE_EXPANDED_FOLDERS instead.
     */
    public static class SaveStateFragment extends Fragment {
        public static String TAG = "SaveStateFragment";

        private ArrayList<Integer> mGroups = new ArrayList<>();

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }

    /**
     * Names that match once digits are removed, ignoring case, are ordered by their numbers, so
     * the label followed by 2 sorts before the label followed by 10. Other names use a
     * case-sensitive string compare.
     */
    Comparator<ContentModel> myComparator = new Comparator<ContentModel>() {
        @Override
        public int compare(ContentModel o1, ContentModel o2) {
            if (o1.mContentName.replaceAll("\\d", "").equalsIgnoreCase(o2.mContentName.replaceAll("\\d", ""))) {
                return extractInt(o1.mContentName) - extractInt(o2.mContentName);
            } else {
                return o1.mContentName.compareTo(o2.mContentName);
            }
        }

        // Joins all digits of the name into one number: no digits give 0, and a number too large
        // for an int gives Integer.MAX_VALUE.
        int extractInt(String s) {
            String num = s.replaceAll("\\D", "");
            try {
                return num.isEmpty() ? 0 : Integer.parseInt(num);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return Integer.MAX_VALUE;
        }
    };

    private final BroadcastReceiver mUploadFileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // In matrix mode the whole list is reloaded; otherwise only the upload status text
            // changes.
            if (useIRV2()) {
                intent.getStringExtra("CONTENT_FILE_ID_TO_UPDATE");
                refresh();
            } else {
                updateIRStatusesOnUpload();
            }
        }
    };

    private final BroadcastReceiver mResponsesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (useIRV2()) {
                intent.getStringExtra("CONTENT_IDS_TO_UPDATE");
                refresh();
            } else {
                // A non-empty page list in the broadcast means some pages must be reshot, which is
                // passed on to the status text.
                String filesToUpdate = intent.getStringExtra("PAGES_TO_UPDATE");
                updateIRStatusesOnRecognizeFiles(!TextUtils.isEmpty(filesToUpdate));
            }
        }
    };

    /**
     * Parcelable helper that builds file names and folders for captures, creates or reuses a
     * ContentFileModel, hashes it and registers it, and collects the files saved in this session
     * for the caller.
     */
    public static class ContentFileSaveHelper extends FileSaveHelper<ContentFileModel> {
        private String mTodayFolder;
        private String mContentId;
        private String mEntityIdStr;
        private int mEntityId;
        /**
         * Not parcelled; both constructors build it again from the application context.
         */
        private transient ContentFileHelper mContentHelper;
        /**
         * Not written to the parcel, so an unparcelled helper starts with an empty list.
         */
        private ArrayList<ContentFileModel> recentlySavedFiles = new ArrayList<>();
        private int mState = 11;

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

        public String getContentId() {
            return mContentId;
        }

        /**
         * The name prefix is the outlet id and the entity type joined by an underscore, or the
         * type alone when there is no outlet; for example outlet 42 and type 7 give 42_7. The day
         * folder is named in yyyyMMdd form and prepared on construction.
         */
        public ContentFileSaveHelper(int entityTypeId, String contentId, long outletId, int state) {
            mContentHelper = new ContentFileHelper(CoreApplication.getContext());
            mEntityIdStr = outletId != DbContent.WITHOUT_OL_ID
                    ? outletId + "_" + String.valueOf(entityTypeId)
                    : String.valueOf(entityTypeId);
            mEntityId = entityTypeId;
            Date today = new Date();
            mTodayFolder = new SimpleDateFormat("yyyyMMdd").format(today);
            mContentHelper.prepareDayFolder(mTodayFolder);
            mContentId = contentId;
            mState = state;
        }

        public ContentFileSaveHelper(int entityTypeId, String contentId, long outletId) {
            this(entityTypeId, contentId, outletId, 11);
        }

        /**
         * Fields are read in the order writeToParcel writes them. The day folder is recomputed
         * from the current date, so a helper unparcelled on a later day saves into a new folder.
         */
        public ContentFileSaveHelper(Parcel source) {
            mEntityIdStr = source.readString();
            mContentId = source.readString();
            mState = source.readInt();
            mFileModel = source.readParcelable(ContentFileModel.class.getClassLoader());
            mEntityId = source.readInt();
            mContentHelper = new ContentFileHelper(CoreApplication.getContext());
            Date today = new Date();
            mTodayFolder = new SimpleDateFormat("yyyyMMdd").format(today);
            mContentHelper.prepareDayFolder(mTodayFolder);
        }

        /**
         * Joins the prefix and a timestamp in the yyyy-MM-dd_HH-mm-ss pattern, so two captures in
         * the same second would get the same name.
         */
        @Override
        public String getFileName() {
            Date today = new Date();
            String uniqueName = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(today);
            return mEntityIdStr + "_" + uniqueName;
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
         * Reuses a model already set on the helper, otherwise builds one; hashes through the
         * content resolver, stores the puzzle position and image status when a position is given,
         * then registers the model and records it as saved.
         */
        @Override
        public ContentFileModel saveIntoDB(Uri localPath, String name,
                                  String uniqueName, Pair<Integer, Integer> position) {
            ContentFileModel model = mFileModel != null
                    ? mFileModel
                    : getModel(name, uniqueName, localPath, position);
            model.hash = HashUtil.getMD5Hash(CoreApplication.getContext().getContentResolver(), localPath);

            if (position != null) {
                DbPhotoPuzzle.savePhotoPuzzleContentPosition(model.contentFileId, position);
                IrAppHelper.saveImageStatus(model.contentFileId);
            }
            DbContentFiles.registerContentFile(model);
            recentlySavedFiles.add(model);
            setLastFileId(model.contentFileId);
            return model;
        }

        @Override
        public ContentFileModel saveIntoDB(File localPath, String name, String uniqueName,
                                  Pair<Integer, Integer> position) {
            // The path is read only when no model is set, so a null file is accepted only if a
            // model already exists.
            ContentFileModel model = mFileModel != null
                    ? mFileModel
                    : getModel(name, uniqueName, localPath.getAbsolutePath(), position);
            if (mFileModel != null && localPath == null) {
                // wait until the file gets written
                File f = new File(model.localPath);
                // Polls at most 50 times with 100 ms pauses, about five seconds, until the file
                // has a non-zero length; if the wait is interrupted it is logged and hashing goes
                // ahead.
                long fileLength = 0;
                int iterations = 0;
                final int iterationsCount = 50;
                final int pauseBetweenIterationsMs = 100;
                try {
                    while ((iterations < iterationsCount) && (fileLength == 0)) {
                        fileLength = f.length();
                        if (fileLength == 0) {
                            Thread.sleep(pauseBetweenIterationsMs);
                        }
                        iterations++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            model.hash = HashUtil.getMD5Hash(model.localPath);

            if (position != null) {
                DbPhotoPuzzle.savePhotoPuzzleContentPosition(model.contentFileId, position);
                IrAppHelper.saveImageStatus(model.contentFileId);
            }
            DbContentFiles.registerContentFile(model);
            recentlySavedFiles.add(model);
            setLastFileId(model.contentFileId);
            return model;
        }

        /**
         * Creates a model with a new id in the current folder under the day folder. The type comes
         * from the path, falling back to getMimeType, and row and column are -1 without a
         * position.
         */
        @Override
        protected ContentFileModel getModel(String name, String uniqueName,
                                            Uri localPath, Pair<Integer, Integer> position) {
            ContentFileModel model = new ContentFileModel();
            model.contentFileId = Commons.makeNewGuidForDB();
            model.contentId = mContentId;
            model.state = mState;
            model.uniqueName = mTodayFolder + File.separator + uniqueName;
            model.name = name;
            model.type = 0;
            model.localPath = localPath.toString();
            model.hash = HashUtil.getMD5Hash(CoreApplication.getContext().getContentResolver(), localPath);

            String contentType;
            contentType = URLConnection.getFileNameMap().getContentTypeFor(localPath.toString());
            model.contentType = contentType == null || contentType.isEmpty()
                    ? getMimeType(localPath)
                    : contentType;

            model.photoPuzzleRow = (position != null ? position.first : -1);
            model.photoPuzzleColumn = (position != null ? position.second : -1);
            return model;
        }

        /**
         * Same as the Uri variant, but the type is guessed only from the path and may stay null.
         */
        @Override
        protected ContentFileModel getModel(String name, String uniqueName,
                                            String localPath, Pair<Integer, Integer> position) {

            ContentFileModel model = new ContentFileModel();
            model.contentFileId = Commons.makeNewGuidForDB();
            model.contentId = mContentId;
            model.state = mState;
            model.uniqueName = mTodayFolder + File.separator + uniqueName;
            model.name = name;
            model.type = 0;
            model.localPath = localPath;
            model.hash = HashUtil.getMD5Hash(localPath);

            model.contentType = URLConnection.getFileNameMap().getContentTypeFor(localPath);

            model.photoPuzzleRow = (position != null ? position.first : -1);
            model.photoPuzzleColumn = (position != null ? position.second : -1);
            return model;
        }

        /**
         * Content URIs ask the content resolver for their type; other URIs are looked up by
         * lowercased extension, which yields null for an unknown extension.
         */
        public String getMimeType(Uri uri) {
            String mimeType = null;
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                ContentResolver cr = CoreApplication.getContext().getContentResolver();
                mimeType = cr.getType(uri);
            } else {
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        fileExtension.toLowerCase());
            }
            return mimeType;
        }

        @Override
        public void removeFile() {
            // Clears the saved list as well, so a cancelled capture leaves no files for the type
            // and comment step.
            super.removeFile();
            recentlySavedFiles.clear();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mEntityIdStr);
            dest.writeString(mContentId);
            dest.writeInt(mState);
            dest.writeParcelable(mFileModel, flags);
            dest.writeInt(mEntityId);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Called once per saved file with recognition metadata whose id has been set to that file.
     */
    public interface OnMakePhotoListener {
        void makePhoto(String fileId, MetaData meta);
    }

    /**
     * Called by openCamera before any camera screen opens.
     */
    public interface OutletChangesSaveHelper {
        void saveOutletChanges();
    }
}
