/*
 * Lets the user assign photo types and a comment to one or more photos and link them to a content
 * record of an entity. onCreate reads the launch bundle and any saved state in initVariables, then
 * builds the toolbar, the optional visit start/end radio group, the content spinner, the comment
 * field, the horizontal gallery and the expandable photo-type list. Listeners update shared fields
 * such as the entity type, the selected content id and the list row counts, and
 * onSaveInstanceState persists them. Saving checks that a type is chosen when one is required, may
 * rewrite file names and rows, stores comment and types, then finishes.
 */
package com.solroren.sw.module.content;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.module.content.adapter.PhotoTypeExpandableAdapter;
import com.solroren.sw.module.content.db.DBVisitPhotosClassification;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.model.PhotoModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoTypeAndCommentActivity extends AppCompatActivity {

    public static final String EXTRAS_BUNDLE = "EXTRAS_BUNDLE";
    public static final String TOOLBAR_TITLE_NAME_RES = "TOOLBAR_TITLE_NAME_RES";

    public static final String EXTRA_CONTENT_ID = "EXTRA_CONTENT_ID";
    public static final String EXTRA_IS_FROM_TASK = "EXTRA_IS_FROM_TASK";

    private static final String BUNDLE_SAVED_ENTITY_TYPE_ID = "BUNDLE_SAVED_ENTITY_TYPE_ID";
    private static final String BUNDLE_SAVED_CONTENT_ID = "BUNDLE_SAVED_CONTENT_ID";
    private static final String BUNDLE_SAVED_NEED_ALERT = "BUNDLE_SAVED_NEED_ALERT";
    private static final String BUNDLE_SAVED_ENTITY_ID = "BUNDLE_SAVED_ENTITY_ID";
    private static final String BUNDLE_PARENT_ITEM_NUMBER = "BUNDLE_PARENT_ITEM_NUMBER";
    private static final String BUNDLE_CHILD_ITEM_NUMBER = "BUNDLE_CHILD_ITEM_NUMBER";
    private static final String BUNDLE_DIVIDERS_NUMBER = "BUNDLE_DIVIDERS_NUMBER";
    private static final String BUNDLE_VISIBLE_KEYBOARD = "BUNDLE_VISIBLE_KEYBOARD";
    private static final String BUNDLE_DIVIDERS_HEIGHT_PX = "BUNDLE_DIVIDERS_HEIGHT_PX";
    /**
     * Row heights in dp for a group row and a child row; multiplied by the row counts to size the
     * photo types container.
     */
    private static final int PARENT_ITEM_HEIGHT = 60;
    private static final int CHILD_ITEM_HEIGHT = 50;
    private Toolbar mActivityToolbar;
    private int mTitleId;
    private RadioButton mRadioBtnLeft, mRadioBtnRight;
    private RadioGroup mRadioGroup;
    private Spinner mContentSpinner;
    private ArrayAdapter<String> mSpinnerArrayAdapter;
    private EditText mCommentEditText;
    private RecyclerView mRecyclerView;
    private ArrayList<ContentFileModel> mRecentlySavedFiles;
    /**
     * mIsFromContent stays true unless the bundle carries no entity type, in which case
     * initVariables treats the screen as the visit or task flow.
     */
    private boolean mIsFromContent = true, mIsFromTask = false, mIsReviewMode;
    private int mListFilesTypeId = 0;
    private boolean mIsSavedFiles;
    private List<String> mContentFileNames;
    private List<String> mContentFileIds;
    private PhotoModel mModel;
    private ContentFileModel mFile;
    private ExpandableListView mExpandableListView;
    private PhotoTypeExpandableAdapter mExpandableListAdapter;
    /**
     * Starts as Empty so initVariables can tell whether the bundle supplied a type.
     */
    private int mEntityTypeId = ContentTypes.Empty.getValue();
    private boolean mNeedAlert, mIsPhotoTypeRequired, mIsCancelable;
    private String mActivityId = "";
    private String mEntityId = "";
    /**
     * Placeholder until the bundle, createContentIfNeed or the spinner sets a real content id.
     */
    private String mContentId = "[NO_ID]";
    /**
     * Original local paths, captured before updateContentFileModels rewrites localPath;
     * renameFilesNames pairs them with the files by index.
     */
    private ArrayList<String> mSavedFilesPaths = new ArrayList<>();
    private LinearLayout mPhotoTypesLayout;
    /**
     * Counts that drive the container height; saved and restored so the height survives recreation
     * with groups expanded.
     */
    private int parentItemNumber = 0, childItemNumber = 0, dividersNumber = 0;
    private boolean mIsVisibleKeyboard;
    private int dividersHeightPx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_type_and_comment);
        initVariables(savedInstanceState);
        initToolbar();
        initViews(savedInstanceState);
        Logger.log(Event.EditPhotoTypesAndComment, Activity.Create);

    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(Event.EditPhotoTypesAndComment, Activity.Open);
    }

    @Override
    public void onBackPressed() {
        Logger.log(Event.EditPhotoTypesAndComment, Activity.Back);
        // Back is blocked only in the content flow, when leaving is not allowed, types are
        // required and available, and no type is checked.
        if (mIsFromContent && !mIsCancelable && isPhotoTypeRequiredAndAvailable() && getNumberSelectedPhotosTypes() < 1) {
            showAlert();
        } else {
            super.onBackPressed();
        }
        // The keyboard is hidden whether or not the alert was shown.
        if (mIsVisibleKeyboard) {
            extraHideSoftKeyboard();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Touch listeners are attached to the whole form tree so that touching outside the comment
        // field hides the keyboard.
        setupUI(findViewById(R.id.container_photos_types_form));
        // mNeedAlert is restored from saved state, so a dialog that was open before recreation is
        // shown again.
        if (mNeedAlert) {
            showAlert();
        }
    }

    private void initVariables(Bundle savedInstanceState) {
        mTitleId = R.string.act_photo_type_comment_label_visit_photo;
        Bundle bundle = getIntent().getExtras().getBundle(EXTRAS_BUNDLE);
        if (bundle != null) {
            mTitleId = bundle.getInt(TOOLBAR_TITLE_NAME_RES, mTitleId);
            mIsFromTask = bundle.getBoolean(EXTRA_IS_FROM_TASK, mIsFromTask);
            mEntityTypeId = bundle.getInt("VISIT_START_END_ENTITY_TYPE_ID", mEntityTypeId);
            mEntityId = bundle.getString("VISIT_START_END_OL_CARD_ID", mEntityId);
            mActivityId = bundle.getString("KEY_ACTIVITY_ID");
            // No entity type in the bundle means the visit or task flow: the type defaults to
            // OutletTaskCompletionContent for a task, otherwise VisitStart.
            if (mEntityTypeId == ContentTypes.Empty.getValue()) {
                mIsFromContent = false;
                if (mIsFromTask) {
                    mEntityTypeId = ContentTypes.OutletTaskCompletionContent.getValue();
                } else {
                    mEntityTypeId = ContentTypes.VisitStart.getValue();
                }
            }
            mContentId = bundle.getString(EXTRA_CONTENT_ID, mContentId);
            mFile = bundle.getParcelable("VISIT_START_END_PHOTO");
            mRecentlySavedFiles = bundle.getParcelableArrayList("ContentFragment.BUNDLE_RECENTLY_SAVED_FILES");
            // A single photo is wrapped in a list so the later code can treat one photo and many
            // photos the same way.
            if (mRecentlySavedFiles == null && mFile != null) {
                mRecentlySavedFiles = new ArrayList<>();
                mRecentlySavedFiles.add(mFile);
            }

            mIsSavedFiles = (mRecentlySavedFiles != null && !mRecentlySavedFiles.isEmpty());
            if (mIsSavedFiles) {
                if (!mIsFromContent) {
                    // Outside the content flow the entity id comes from the first file's
                    // contentId, overriding the bundle value.
                    mEntityId = mRecentlySavedFiles.get(0).contentId;
                }
                for (ContentFileModel contentFile : mRecentlySavedFiles) {
                    mSavedFilesPaths.add(contentFile.localPath);
                }

                // With exactly one saved file, that file becomes mFile, so the single-file save
                // branch is used.
                if (mRecentlySavedFiles.size() == 1) {
                    mFile = mRecentlySavedFiles.get(0);
                }
            }

            if (mFile != null) {
                // mModel exists only when there is a single file; its photoTypeId keeps the
                // model's default value.
                mModel = getPhotoModel(mFile.contentFileId, mFile.comment);
            }
        }
        // Saved state overrides the bundle for the type, content id and entity id; the
        // type-required flag falls back to the user preference.
        if (savedInstanceState != null) {
            mEntityTypeId = savedInstanceState.getInt(BUNDLE_SAVED_ENTITY_TYPE_ID);
            mContentId = savedInstanceState.getString(BUNDLE_SAVED_CONTENT_ID);
            mNeedAlert = savedInstanceState.getBoolean(BUNDLE_SAVED_NEED_ALERT);
            mEntityId = savedInstanceState.getString(BUNDLE_SAVED_ENTITY_ID);
            mIsPhotoTypeRequired = savedInstanceState.getBoolean("VISIT_START_END_IS_PHOTO_TYPE_REQUIRED", (boolean) UserPrefs.getObj().IS_PHOTO_TYPE_REQUIRED.get());
            parentItemNumber = savedInstanceState.getInt(BUNDLE_PARENT_ITEM_NUMBER);
            childItemNumber = savedInstanceState.getInt(BUNDLE_CHILD_ITEM_NUMBER);
            dividersNumber = savedInstanceState.getInt(BUNDLE_DIVIDERS_NUMBER);
            dividersHeightPx = savedInstanceState.getInt(BUNDLE_DIVIDERS_HEIGHT_PX);
            mIsVisibleKeyboard = savedInstanceState.getBoolean(BUNDLE_VISIBLE_KEYBOARD);
        } else {
            // For facing places start/end and task completion a photo type is never required on a
            // fresh launch.
            if (mEntityTypeId != ContentTypes.FacingPlacesStart.getValue()
                    && mEntityTypeId != ContentTypes.FacingPlacesEnd.getValue()
                    && mEntityTypeId != ContentTypes.OutletTaskCompletionContent.getValue()) {
                mIsPhotoTypeRequired = (boolean) UserPrefs.getObj().IS_PHOTO_TYPE_REQUIRED.get();
            } else {
                mIsPhotoTypeRequired = false;
            }
        }
        // Leaving is allowed by default when there is no bundle or no flag. It is also allowed
        // when types are not required or none are available, so back is blocked only when the flag
        // is false and required types exist.
        boolean isCancelable = bundle == null || bundle.getBoolean("VISIT_START_END_IS_CANCELABLE", true);
        mIsCancelable = isCancelable || !isPhotoTypeRequiredAndAvailable();
        // Review mode makes the spinner and comment read-only and hides the save action.
        mIsReviewMode = bundle != null && bundle.getBoolean("VISIT_START_END_REVIEW_MODE", false);
    }

    private void initToolbar() {
        mActivityToolbar = (Toolbar) findViewById(R.id.activity_photo_type_comment_toolbar);
        setSupportActionBar(mActivityToolbar);
        getSupportActionBar().setTitle(mTitleId);
        mActivityToolbar.setNavigationIcon(com.solroren.sw.corelib.R.drawable.c__ic_ab_home_as_up);
        // The navigation icon goes through onBackPressed, so the same required-type check applies.
        mActivityToolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void initViews(Bundle savedInstanceState) {
        mRadioGroup = findViewById(R.id.container_radiobuttons_entity);
        // The start/end choice is offered only in the visit flow, outside the content and task
        // flows.
        if (mIsFromContent || mIsFromTask) {
            mRadioGroup.setVisibility(View.GONE);
        } else {
            mRadioBtnLeft = findViewById(R.id.radiobtn_left);
            mRadioBtnRight = findViewById(R.id.radiobtn_right);
            RadioButton mRadioBtn;
            // Empty or VisitStart checks the left button and any other type checks the right one.
            // The listener is attached after check(), so this first selection does not reload the
            // content list.
            if (mEntityTypeId == ContentTypes.VisitStart.getValue()
                    || mEntityTypeId == ContentTypes.Empty.getValue()) {
                mRadioBtn = mRadioBtnLeft;
            } else {
                mRadioBtn = mRadioBtnRight;
            }
            mRadioGroup.check(mRadioBtn.getId());
            mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }
        mContentSpinner =  findViewById(R.id.content_spinner);
        // Position 0 is the fallback when the current content id is not in the list.
        setupContentSpinner(0);
        mCommentEditText = findViewById(R.id.act_edit_photos_types_visit_photo_comment);
        setupCommentView();
        mRecyclerView = findViewById(R.id.act_photo_types_gallery_recycler_view);
        setupPhotoGallery();
        mPhotoTypesLayout = findViewById(R.id.container_photos_types_recycler_view);
        mExpandableListView = findViewById(R.id.act_edit_photos_types_expandable_list_view);
        // Built last because it needs mFile and the saved state that were read earlier.
        setupPhotoTypeExpList(savedInstanceState);
    }

    private void setupContentSpinner(int selectedItemPosition) {
        // Passing false makes initContentData create new lists, which the adapter below is then
        // bound to.
        initContentData(false);
        mSpinnerArrayAdapter = new ArrayAdapter<>(this,
                com.solroren.sw.corelib.R.layout.simple_list_item_1, mContentFileNames);
        mSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mContentSpinner.setAdapter(mSpinnerArrayAdapter);
        // Selects the current content when it is listed, else the given position. For example,
        // with ids ["a","b"], an mContentId of "b" selects 1 and "[NO_ID]" selects 0.
        mContentSpinner.setSelection(mContentFileIds.contains(mContentId) ? mContentFileIds.indexOf(mContentId) : selectedItemPosition);
        if (mIsReviewMode) {
            mContentSpinner.setEnabled(false);
        } else {
            mContentSpinner.setOnItemSelectedListener(mOnSpinnerItemSelectedListener);
        }
    }

    AdapterView.OnItemSelectedListener mOnSpinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the id list, which runs parallel to the name list shown in the
            // spinner.
            mContentId = mContentFileIds.get(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Switching between start and end changes the entity type and reloads the content lists in
     * place, so the adapter bound to the same name list sees the change after
     * notifyDataSetChanged. The first entry then becomes the selected content.
     */
    RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = (group, checkedId) -> {
        if (checkedId == mRadioBtnLeft.getId()) {
            mEntityTypeId = ContentTypes.VisitStart.getValue();
        } else {
            mEntityTypeId = ContentTypes.VisitEnd.getValue();
        }
        initContentData(true);
        mSpinnerArrayAdapter.notifyDataSetChanged();
        mContentSpinner.setSelection(0);
        mContentId = mContentFileIds.get(0);
    };

    private void initContentData(boolean isNewList) {
        // createContentIfNeed runs before the names are read, so the name query sees any content
        // it has just registered.
        ArrayList<String> contentIds = DbContent.getContentIdsByEntity(mEntityId, mEntityTypeId);
        createContentIfNeed(contentIds);
        // In-place mode must clear and refill the existing lists because the spinner adapter holds
        // a reference to the name list. Replacing the list would leave the adapter showing the old
        // names.
        if (isNewList) {
            mContentFileIds.clear();
            mContentFileNames.clear();
            mContentFileIds.addAll(contentIds);
            mContentFileNames.addAll(DbContent.getContentNamesByEntity(mEntityId, mEntityTypeId));
        } else {
            mContentFileIds = contentIds;
            mContentFileNames = DbContent.getContentNamesByEntity(mEntityId, mEntityTypeId);
        }
    }

    /**
     * When the entity has no content yet, a new content is registered and its id is both selected
     * and added, so the spinner always has at least one entry.
     */
    private void createContentIfNeed(ArrayList<String> contentIds) {
        if (contentIds.isEmpty()) {
            mContentId = createNewContent(mEntityId, mEntityTypeId);
            contentIds.add(mContentId);
        }
    }

    private void setupPhotoGallery() {
        if (mIsSavedFiles) {
            // The gallery is shown only when saved files exist: a horizontal strip whose items
            // snap to the start edge.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            // SnapHelper.attachToRecyclerView throws if an OnFlingListener is already set, so any
            // existing one is cleared first.
            mRecyclerView.setOnFlingListener(null);
            SnapHelper helper = new StartSnapHelper();
            helper.attachToRecyclerView(mRecyclerView);
            mRecyclerView.setAdapter(new HorizontalGalleryAdapter(this, mSavedFilesPaths));
        }
    }

    private void setupCommentView() {
        if (mModel != null) {
            mCommentEditText.setText(mModel.comment);
        }
        // The comment can be edited except in review mode.
        mCommentEditText.setEnabled(!mIsReviewMode);
    }

    private void setupPhotoTypeExpList(Bundle savedInstanceState) {
        mExpandableListAdapter = new PhotoTypeExpandableAdapter(this,
                mFile == null ? null : mFile.contentFileId, mIsReviewMode, savedInstanceState, null);
        mExpandableListView.setAdapter(mExpandableListAdapter);
        mExpandableListView.setGroupIndicator(null);
        mExpandableListAdapter.setGroupClickListener(mOnGroupExpandClickListener);
        // On a fresh start all groups are collapsed: childItemNumber is 0 and there is one divider
        // between each pair of groups. After recreation the saved counts are used instead.
        if (savedInstanceState == null) {
            dividersHeightPx = mExpandableListView.getDividerHeight();
            parentItemNumber = mExpandableListAdapter.getGroupCount();
            dividersNumber = parentItemNumber - 1;
        }
        // Height is dpToPx(groups*60 + children*50) minus dividers*dividerPx. For example, 3
        // groups with a 2px divider gives dpToPx(180) - 4.
        mPhotoTypesLayout.setLayoutParams(new LinearLayout.LayoutParams(mPhotoTypesLayout.getLayoutParams().width,
                ContentUtils.dpToPx(parentItemNumber * PARENT_ITEM_HEIGHT + childItemNumber * CHILD_ITEM_HEIGHT) - dividersNumber * dividersHeightPx));
    }


    private GroupExpandClickListener mOnGroupExpandClickListener = new GroupExpandClickListener() {
        @Override
        public void onGroupClick(int numberChild) {
            parentItemNumber = mExpandableListAdapter.getGroupCount();
            childItemNumber += numberChild;
            if (numberChild != 0) {
                // Dividers change by one less than the child count in either direction. Expanding
                // a group of 4 children in a list of 3 groups gives 4 children and 2+3 = 5
                // dividers, for a height of dpToPx(380) - 5*dividerPx.
                dividersNumber += numberChild > 0 ? numberChild - 1 : numberChild + 1;
            }
            mPhotoTypesLayout.setLayoutParams(new LinearLayout.LayoutParams(mPhotoTypesLayout.getLayoutParams().width,
                    ContentUtils.dpToPx(parentItemNumber * PARENT_ITEM_HEIGHT + childItemNumber * CHILD_ITEM_HEIGHT) - dividersNumber * dividersHeightPx));
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter writes its checked state into the same bundle, and its constructor reads it
        // back in setupPhotoTypeExpList.
        mExpandableListAdapter.saveState(outState);
        outState.putInt(BUNDLE_SAVED_ENTITY_TYPE_ID, mEntityTypeId);
        outState.putString(BUNDLE_SAVED_CONTENT_ID, new String(mContentId));
        outState.putString(BUNDLE_SAVED_ENTITY_ID, new String(mEntityId));
        outState.putBoolean(BUNDLE_SAVED_NEED_ALERT, mNeedAlert);
        outState.putBoolean("VISIT_START_END_IS_PHOTO_TYPE_REQUIRED", mIsPhotoTypeRequired);
        outState.putInt(BUNDLE_CHILD_ITEM_NUMBER, childItemNumber);
        outState.putInt(BUNDLE_PARENT_ITEM_NUMBER, parentItemNumber);
        outState.putInt(BUNDLE_DIVIDERS_NUMBER, dividersNumber);
        outState.putInt(BUNDLE_DIVIDERS_HEIGHT_PX, dividersHeightPx);
        outState.putBoolean(BUNDLE_VISIBLE_KEYBOARD, mIsVisibleKeyboard);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save action exists only outside review mode, so onClickSave cannot be reached from
        // the menu while reviewing.
        if (!mIsReviewMode) {
            menu.add(0, com.solroren.sw.corelib.R.id.ab_action_bar_save, 0, R.string.pager_content_outlet_menu_save)
                    .setIcon(com.solroren.sw.corelib.R.drawable._ic_ab_done)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.solroren.sw.corelib.R.id.ab_action_bar_save) {
            onClickSave();
        }
        return super.onOptionsItemSelected(item);
    }

    private void onClickSave() {
        // Unlike back, saving enforces the required-type check even when leaving is allowed.
        if (isPhotoTypeRequiredAndAvailable() && getNumberSelectedPhotosTypes() < 1) {
            showAlert();
        } else {
            // Outside the content flow, files are renamed and assigned to the chosen content; in
            // the content flow only a single file's content id is changed.
            if (!mIsFromContent) {
                updateFilesStorageAndDb();
            } else {
                if (mFile != null) {
                    DbContentFiles.updateContentId(mFile.contentFileId, mContentId);
                }
            }
            savePhotoTypesAndComment();
            finish();
        }
    }

    private void savePhotoTypesAndComment() {
        // mFile being set implies mModel was built in initVariables, so mModel.photoTypeId can be
        // read here.
        if (mFile != null) {
            mFile.comment = mCommentEditText.getText().toString();
            // The id is passed as a quoted SQL literal produced by sqlEscapeString; the list
            // branch passes the string built by getFileIdsStr.
            DbContentFiles.updateComment(mFile.comment, DatabaseUtils.sqlEscapeString(mFile.contentFileId));
            DBVisitPhotosClassification.updateVisitPhotoTable(mModel.photoTypeId, mFile.comment, mFile.contentFileId, mFile.name, mActivityId);
            setResult(RESULT_OK);
            // The checked type ids from the adapter are applied to this file.
            int[] sentIds = mExpandableListAdapter.getCheckedItemsIds();
            DBVisitPhotosClassification.updateContentFilesByPhotoTypes(new String[]{mFile.contentFileId}, sentIds);
            extraHideSoftKeyboard();
        } else {
            // The multi-file branch writes one comment and one type to every recently saved file.
            String filesIds = ContentUtils.getFileIdsStr(mRecentlySavedFiles);
            String comment = mCommentEditText.getText().toString();
            DbContentFiles.updateComment(comment, filesIds);
            DBVisitPhotosClassification.updateVisitPhotoTableForList(getCurrentTypeID(), comment, filesIds, mActivityId);
            int[] sentIds = mExpandableListAdapter.getCheckedItemsIds();
            // Collects each file's id in list order so that the same checked types apply to every
            // file.
            String[] contentFileIds = new String[mRecentlySavedFiles.size()];
            for (int j = 0; j < mRecentlySavedFiles.size(); j++) {
                contentFileIds[j] = mRecentlySavedFiles.get(j).contentFileId;
            }
            DBVisitPhotosClassification.updateContentFilesByPhotoTypes(contentFileIds, sentIds);
            setResult(RESULT_OK);
            extraHideSoftKeyboard();
        }
    }

    private void updateFilesStorageAndDb() {
        // The rows are updated first. updateContentFileModels rewrites localPath, and
        // renameFilesNames then moves each file from its captured original path to that new path.
        updateFilesInDb();
        renameFilesNames();
    }

    private void updateFilesInDb() {
        updateContentFileModels();
        DbContent.updateContentFileNamesAndContentId(mRecentlySavedFiles);
    }

    private String createNewContent(String entityId, int entityTypeId) {
        // The creation timestamp is local time, formatted with the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = dateFormat.format(new Date());
        return DbContent.registerNewContentForMdb(dateStr, entityId, entityTypeId);
    }

    private void renameFilesNames() {
        // Index i pairs each original path with the file built at the same index in initVariables.
        // The rename is skipped when the target exists, for example when the name was unchanged
        // and the old path is the target.
        for (int i = 0; i < mRecentlySavedFiles.size(); i++) {
            File fileOld = new File(mSavedFilesPaths.get(i));
            File file = new File(mRecentlySavedFiles.get(i).localPath);
            if (!file.exists()) {
                fileOld.renameTo(file);
            }
        }
    }

    private void deleteFiles() {
        for (ContentFileModel contentFile : mRecentlySavedFiles) {
            File file = new File(contentFile.localPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void updateContentFileModels() {
        for (ContentFileModel contentFile : mRecentlySavedFiles) {
            // Takes the base name without extension and replaces the first occurrence of the Empty
            // type's value text with the chosen type id. That base name is then substituted in
            // name, uniqueName and localPath, and the file is assigned to mContentId.
            String uniqueNameBeforeUpdate = ContentUtils.getFileNameWithoutExtension(contentFile.name);
            String uniqueName = contentFile.uniqueName;
            String localPath = contentFile.localPath;
            String uniqueNameAfterUpdate = uniqueNameBeforeUpdate
                    .replaceFirst(String.valueOf(ContentTypes.Empty.getValue()), String.valueOf(mEntityTypeId));
            contentFile.contentId = mContentId;
            contentFile.name = contentFile.name.replace(uniqueNameBeforeUpdate, uniqueNameAfterUpdate);
            contentFile.uniqueName = uniqueName.replace(uniqueNameBeforeUpdate, uniqueNameAfterUpdate);
            contentFile.localPath = localPath.replace(uniqueNameBeforeUpdate, uniqueNameAfterUpdate);
        }
    }

    private ArrayList<String> getContentFilesIds() {
        ArrayList<String> contentFilesIds = new ArrayList<>();
        if (mIsSavedFiles) {
            for (ContentFileModel prefFile : mRecentlySavedFiles) {
                contentFilesIds.add(prefFile.contentFileId);
            }
        }
        return contentFilesIds;
    }

    private boolean isPhotoTypeRequiredAndAvailable() {
        // A type is required only if the flag is set and the database reports that types exist.
        return mIsPhotoTypeRequired && DbContentFiles.isTypeAvailable();
    }

    private PhotoModel getPhotoModel(String imageId, String comment) {
        // Only the image id and comment are set, so photoTypeId keeps its default.
        PhotoModel model = new PhotoModel();
        model.imageId = imageId;
        model.comment = comment;
        return model;
    }

    private int getNumberSelectedPhotosTypes() {
        // Counts the checked types; both the back check and the save check treat fewer than one as
        // missing.
        return mExpandableListAdapter.getCheckedItemsIds().length;

    }

    /**
     * Implemented above to receive the signed child-count change when a group is toggled.
     */
    public interface GroupExpandClickListener {
        void onGroupClick(int quantity);
    }

    /**
     * Walks the view tree recursively, giving every view a touch listener. Touching the EditText
     * marks the keyboard visible and shows the cursor; touching any other view hides the keyboard.
     * Returning false lets each view still handle the touch normally.
     */
    private void setupUI(View view) {
        view.setOnTouchListener((v, event) -> {
            if (view instanceof EditText) {
                mIsVisibleKeyboard = true;
                mCommentEditText.setCursorVisible(true);
            } else {
                extraHideSoftKeyboard();
            }
            return false;
        });
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    public void extraHideSoftKeyboard() {
        ContentUtils.hideSoftKeyboard(this);
        // The null check allows the call before initViews has found the field. The flag that is
        // cleared below decides whether onBackPressed hides the keyboard.
        if (mCommentEditText != null) {
            mCommentEditText.setCursorVisible(false);
        }
        mIsVisibleKeyboard = false;
    }

    private int getCurrentTypeID() {
        final int photoTypeID;
        // In the multi-file branch mModel is usually null, so mListFilesTypeId is used, which this
        // class leaves at 0.
        if (mModel != null) {
            photoTypeID = mModel.photoTypeId;
        } else {
            photoTypeID = mListFilesTypeId;
        }
        return photoTypeID;
    }

    private void showAlert() {
        // The flag is set before showing the dialog so that onResume shows it again after
        // recreation; only the OK button clears it, since the dialog cannot be cancelled.
        mNeedAlert = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                com.solroren.sw.corelib.R.style._AlertDialogThemeRounded);

        builder.setTitle(com.solroren.sw.corelib.R.string.c_msg_attention);
        builder.setMessage(R.string.msg_visit_photo_type_required)
                .setCancelable(false)
                .setNegativeButton(com.solroren.sw.corelib.R.string.button_ok,
                        (dialog, id) -> mNeedAlert = false
                );

        AlertDialog alert = builder.create();
        alert.show();
    }
}
