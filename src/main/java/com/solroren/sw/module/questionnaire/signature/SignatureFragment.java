/*
 * Lets the user draw, or only view, the signature for an entity identified by id and type id, and
 * stores it as an image file linked to a content record. The fragment takes the review flag and
 * entity from the saved state or the intent extras, and keeps a parcelable SignatureFileSaveHelper
 * that holds the content id and the last written file across recreation. Each resume repaints the
 * widget from the last saved file. saveSignature runs from the activity's back press and from
 * onSaveInstanceState; it registers content if none exists, unregisters the previous file and has
 * the helper write and register the new image.
 */
package com.solroren.sw.module.questionnaire.signature;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.compat.widgets.SignatureWidget;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.corelib.utils.HashUtil;
import com.solroren.sw.module.content.FileSaveHelper;
import com.solroren.sw.module.content.db.DBVisitPhotosClassification;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.manager.ContentFileHelper;
import com.solroren.sw.module.questionnaire.R;

import java.io.File;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SignatureFragment extends ToolbarFragment {

    private static final String BUNDLE_FILE_SAVE_HELPER = "BUNDLE_FILE_SAVE_HELPER";

    /**
     * Gives the capture time, to the second, stamped on newly registered content in
     * createNewContent.
     */
    private final SimpleDateFormat mDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private boolean mIsReview;
    private String mEntityId;
    private int mEntityTypeId;

    /**
     * Width and height are set once, after the first layout, and size the bitmap taken from the
     * widget; until then both are zero.
     */
    private int mWidth;
    private int mHeight;
    private SignatureWidget mSignatureWidget;

    /**
     * Holds the content id and the last file model; it is parcelled so a recreated fragment keeps
     * them.
     */
    private SignatureFileSaveHelper mFileSaveHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;

        // Saved state wins over the extras, so after recreation the helper comes back with its
        // content id and file model rather than being rebuilt from the database.
        if (savedInstanceState != null) {
            mIsReview = savedInstanceState.getBoolean(SignatureActivity.EXTRAS_KEY_IS_REVIEW, false);
            mEntityId = savedInstanceState.getString(SignatureActivity.EXTRAS_KEY_MDB_ENTITY_ID);
            mEntityTypeId = savedInstanceState.getInt(SignatureActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID);

            mFileSaveHelper = savedInstanceState.getParcelable(BUNDLE_FILE_SAVE_HELPER);
        } else if (getActivity() != null) {
            Bundle data = getActivity().getIntent().getExtras();
            mIsReview = data.getBoolean(SignatureActivity.EXTRAS_KEY_IS_REVIEW, false);
            mEntityId = data.getString(SignatureActivity.EXTRAS_KEY_MDB_ENTITY_ID);
            mEntityTypeId = data.getInt(SignatureActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID);

            // The constructor looks up existing content for the entity, which lets a reopened
            // screen show the earlier signature.
            mFileSaveHelper = new SignatureFileSaveHelper(mEntityId, mEntityTypeId);
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_signature_title);

        @SuppressLint("InflateParams")
        View root = inflater.inflate(R.layout.questionnaire_signature, null);
        mSignatureWidget = root.findViewById(R.id.signature_widget);

        // In review mode drawing is off, no menu items are added and saveSignature writes nothing.
        mSignatureWidget.setEditEnabled(!mIsReview);
        mSignatureWidget.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the size is captured only
                // once.
                mSignatureWidget.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mHeight = mSignatureWidget.getHeight();
                mWidth = mSignatureWidget.getWidth();
            }
        });

        container.addView(root);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        if (!mIsReview) {
            menu.add(Menu.NONE, R.id.menu_signature_clear, Menu.NONE, R.string.label_signature_clean)
                    .setIcon(com.solroren.sw.module.synchronization.R.drawable._ic_ab_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(Menu.NONE, R.id.menu_signature_save, Menu.NONE, R.string.label_signature_save)
                    .setIcon(com.solroren.sw.corelib.R.drawable._ic_ab_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_signature_clear) {
            mSignatureWidget.clear();
            // Clearing also detaches the stored content and drops its id, so the next save
            // registers fresh content through createNewContent.
            if (mFileSaveHelper.mContentId != null) { // clear Db mapped content
                String[] arrayToRemove = {mFileSaveHelper.mContentId};
                String stringRemove = DBVisitPhotosClassification.generateStringFromArrayForQuery(arrayToRemove);
                DbContent.unregisterContentsFromMdb(stringRemove);
                mFileSaveHelper.mContentId = null;
            }
            return true;
        } else if (item.getItemId() == R.id.menu_signature_save) {
            // Save goes through back press so the activity's onBackPress performs the save and
            // sets the result.
            getToolbarActivity().onBackPressed();
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadSignature clears the widget first and then draws the last saved file, if there is
        // one.
        loadSignature();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving before the state is written means the parcelled helper already holds any content
        // id and file model created by this save.
        saveSignature();
        outState.putBoolean(SignatureActivity.EXTRAS_KEY_IS_REVIEW, mIsReview);
        outState.putString(SignatureActivity.EXTRAS_KEY_MDB_ENTITY_ID, mEntityId);
        outState.putInt(SignatureActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID, mEntityTypeId);

        outState.putParcelable(BUNDLE_FILE_SAVE_HELPER, mFileSaveHelper);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_signature_title;
    }

    public void saveSignature() {
        // An empty widget saves nothing, and it leaves any earlier content untouched.
        if (!mIsReview && mSignatureWidget.hasSignature()) {
            // Existing content keeps its id and only loses its old file. Otherwise new content is
            // registered first, so getModel can stamp the new file with its contentId.
            if (mFileSaveHelper.mContentId != null) { // unregister old content file
                DbContent.unregisterContentFileFromMdb(mFileSaveHelper.mContentId);
            } else { // register new content
                mFileSaveHelper.mContentId = createNewContent();
            }
            // Uses the size measured after layout; both values are zero if no layout has happened
            // yet.
            byte[] bitmap = mSignatureWidget.getSignature(mWidth, mHeight);
            mFileSaveHelper.saveImageFile(bitmap, "jpg", "");
        }
    }

    /**
     * Registers new content for the signature
     */
    private String createNewContent() {
        // The registration time is used as the capture time.
        String captureTime = mDateTimeFormatter.format(new Date());
        return DbContent.registerNewContentForMdb(captureTime, mEntityId, mEntityTypeId);
    }

    private void loadSignature() {
        mSignatureWidget.clear();
        // Null when no file id is known or its path can't be resolved.
        Bitmap bmp = mFileSaveHelper.getSignature();
        if (bmp != null) {
            mSignatureWidget.setImageBitmap(bmp);
        }
    }

    /**
     * Writes signature images into a dated folder under the content path and registers each file
     * against the current content id. Only the File/String overloads build models here; the Uri
     * overloads and getRecentlySavedFiles return null.
     */
    public static class SignatureFileSaveHelper extends FileSaveHelper<ContentFileModel> {
        /**
         * Rebuilt in both constructors rather than parcelled.
         */
        private final transient ContentFileHelper mContentHelper;
        private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        /**
         * Formatted at construction, so a helper restored from a parcel takes the current day's
         * folder, not the one it had before.
         */
        private final String mTodayFolder;

        private final String mEntityTypeIdStr;
        private final int mEntityTypeId;

        private String mContentId;
        /**
         * Copied into every file model this helper builds.
         */
        private int mState = 11;

        public static final Parcelable.Creator<SignatureFileSaveHelper> CREATOR
                = new Parcelable.Creator<SignatureFileSaveHelper>() {

            @Override
            public SignatureFileSaveHelper createFromParcel(Parcel source) {
                return new SignatureFileSaveHelper(source);
            }

            @Override
            public SignatureFileSaveHelper[] newArray(int size) {
                return new SignatureFileSaveHelper[size];
            }
        };

        /**
         * Reads fields in exactly the order writeToParcel writes them (string, string, int,
         * parcelable, int); changing either side alone corrupts the restore.
         */
        public SignatureFileSaveHelper(Parcel in) {
            mEntityTypeIdStr = in.readString();
            mContentId = in.readString();
            mState = in.readInt();
            mFileModel = in.readParcelable(ContentFileModel.class.getClassLoader());
            mEntityTypeId = in.readInt();

            mContentHelper = new ContentFileHelper(CoreApplication.getContext());
            mTodayFolder = mDateFormat.format(new Date());
            mContentHelper.prepareDayFolder(mTodayFolder);
            // Here the last file id comes only from the parcelled model. If nothing was saved
            // before parcelling it stays null, even when the content had a file in the database.
            if (mFileModel != null) {
                mLastFileId = mFileModel.contentFileId;
            }
        }

        public SignatureFileSaveHelper(String entityId, int entityTypeId) {
            mContentHelper = new ContentFileHelper(CoreApplication.getContext());
            mEntityTypeIdStr = String.valueOf(entityTypeId);
            mEntityTypeId = entityTypeId;
            mTodayFolder = mDateFormat.format(new Date());
            mContentHelper.prepareDayFolder(mTodayFolder);

            // Null when the entity has no content yet; in that case no last file id is set.
            mContentId = DbContent.getContentId(entityId, entityTypeId);
            if (mContentId != null) {
                setLastFileId(DbContent.getContentFileId(mContentId));
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mEntityTypeIdStr);
            dest.writeString(mContentId);
            dest.writeInt(mState);
            dest.writeParcelable(mFileModel, flags);
            dest.writeInt(mEntityTypeId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        protected ContentFileModel saveIntoDB(Uri realPath, String uniqueName, String realName,
                                              Pair<Integer, Integer> cellData) {
            return null;
        }

        @Override
        public ContentFileModel saveIntoDB(File photo, String uniqueName, String realName,
                                           Pair<Integer, Integer> cellData) {
            // Each save records a new model for the written file and keeps it for parcelling. The
            // hash is always recomputed from the model's path.
            ContentFileModel file = getModel(uniqueName, realName, photo.getAbsolutePath(), cellData);
            mFileModel = file;
            file.hash = HashUtil.getMD5Hash(file.localPath);
            DbContentFiles.registerContentFile(file);
            // Keeps getSignature pointed at the newest file.
            setLastFileId(file.contentFileId);
            return file;
        }

        @Override
        protected ContentFileModel getModel(String uniqueName, String realName, Uri realPath,
                                            Pair<Integer, Integer> cellData) {
            return null;
        }

        @Override
        protected ContentFileModel getModel(String uniqueName, String realName, String realPath,
                                            Pair<Integer, Integer> cellData) {
            ContentFileModel model = new ContentFileModel();
            model.contentFileId = Commons.makeNewGuidForDB();
            model.contentId = mContentId;
            model.state = mState;
            // Stored as "<yyyyMMdd folder>/realName", matching the directory that getDirLocation
            // returns.
            model.uniqueName = mTodayFolder + File.separator + realName;
            model.name = uniqueName;
            model.type = 0;
            model.localPath = realPath;
            model.hash = HashUtil.getMD5Hash(model.localPath);
            // Guessed from the path's file extension; FileNameMap returns null for an unknown
            // extension.
            model.contentType = URLConnection.getFileNameMap().getContentTypeFor(model.localPath);
            // With no cell data, both row and column are -1.
            model.photoPuzzleRow = cellData != null ? cellData.first : -1;
            model.photoPuzzleColumn = cellData != null ? cellData.second : -1;
            return model;
        }

        @Override
        public ArrayList<ContentFileModel> getRecentlySavedFiles() {
            return null;
        }

        @Override
        public String getFileName() {
            Date now = new Date();
            // A fresh formatter is made on each call. Entity type 7 saved at 14:05:09 gives
            // "7_<yyyy-MM-dd>_14-05-09", so two saves within the same second get the same name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
            String dateSuffix = sdf.format(now);
            return mEntityTypeIdStr + "_" + dateSuffix;
        }

        @Override
        public String getDirLocation() {
            return mContentHelper.getContentPath() + File.separator + mTodayFolder;
        }

        public Bitmap getSignature() {
            // BitmapFactory.decodeFile returns null when the file is missing or can't be decoded,
            // so callers must handle null either way.
            if (mLastFileId != null) {
                String filePath = DbContent.getFilePath(mLastFileId);
                if (filePath != null) {
                    return BitmapFactory.decodeFile(filePath);
                }
            }
            return null;
        }
    }
}
