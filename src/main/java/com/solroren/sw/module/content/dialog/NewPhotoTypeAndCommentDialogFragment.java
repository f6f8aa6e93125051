/*
 * A dialog for choosing photo types and entering a comment for one content file, or for several at
 * once. onCreate reads the arguments and decides between single mode (mFile) and list mode
 * (recentlySavedFiles). A list with only one item is treated as single mode. It also decides
 * whether a type must be chosen. onCreateView builds a PhotoTypeExpandableAdapter whose check
 * callback keeps the error label up to date. save checks the input, then writes the comment, the
 * type column, the activity and the type links through DbContentFiles and
 * DBVisitPhotosClassification, tells DataChangeListener and closes the dialog.
 */
package com.solroren.sw.module.content.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.ContentUtils;
import com.solroren.sw.module.content.adapter.PhotoTypeExpandableAdapter;
import com.solroren.sw.module.content.db.DBVisitPhotosClassification;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.model.PhotoModel;

import java.util.ArrayList;

/**
 * Диалоговое  окно, которое нужно для выбора или изменения типа фотографии и добавления комментария или редактирования
 */
public class NewPhotoTypeAndCommentDialogFragment extends DialogFragment implements
        View.OnClickListener
{
    /**
     * Keys for the argument bundle. KEY_ACTIVITY_ID is read from the host activity's intent
     * instead.
     */
    public static final String OL_CARD_ID = "VISIT_START_END_OL_CARD_ID";
    public static final String IS_START_IMAGE = "VISIT_START_END_IS_START_IMAGE";
    public static final String PHOTO_KEY = "VISIT_START_END_PHOTO";
    public static final String PHOTO_KEY_LIST = "VISIT_START_END_PHOTO_LIST";
    public static final String IS_REVIEW_MODE = "VISIT_START_END_REVIEW_MODE";
    public static final String ENTITY_TYPE_ID = "VISIT_START_END_ENTITY_TYPE_ID";
    public static final String IS_CANCELABLE = "VISIT_START_END_IS_CANCELABLE";
    public static final String KEY_ACTIVITY_ID = "KEY_ACTIVITY_ID";
    public static final String IS_PHOTO_TYPE_REQUIRED = "VISIT_START_END_IS_PHOTO_TYPE_REQUIRED";

    private PhotoModel mModel;
    private EditText mCommentEditText;
    private TextView mErrorTextView;
    private boolean mIsStartImage;
    /**
     * Never changed here. In list mode mModel is null, so this 0 becomes the type passed to the
     * list update, and nullif stores it as NULL.
     */
    private int mListFilesTypeId = 0;
    private String mActivityId = "";
    private ArrayList<ContentFileModel> recentlySavedFiles;
    private ContentFileModel mFile;

    private PhotoTypeExpandableAdapter mExpandableListAdapter;

    private ExpandableListView mExpandableListView;
    private boolean mIsReviewMode;
    private boolean mIsCancelable;
    private boolean mIsPhotoTypeRequired;

    /**
     * [ID] is filled with DatabaseUtils.sqlEscapeString, which adds the quotes itself.
     */
    private static final String SELECT_PHOTO_MODEL =
            "SELECT PhotoTypeId FROM tblContentFiles_E WHERE ContentFileID = [ID]";

    public interface DataChangeListener
    {
        void onDataChanged();
    }

    private String mEntityId;

    private DataChangeListener mListener;

    public static NewPhotoTypeAndCommentDialogFragment getInstance()
    {
        return new NewPhotoTypeAndCommentDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int styleResId = R.style._AlertDialogThemeRounded;
        setStyle(STYLE_NO_TITLE, styleResId);

        // getArguments must not be null, because every setting is read from it.
        mEntityId = getArguments().getString(OL_CARD_ID);

        mIsStartImage = getArguments().getBoolean(IS_START_IMAGE);

        mIsReviewMode = getArguments().getBoolean(IS_REVIEW_MODE);

        // Can be null. The updates then leave Activity_Id unchanged.
        mActivityId = getActivity().getIntent().getStringExtra(KEY_ACTIVITY_ID);

        // The required flag is worked out only the first time. After recreation it comes from the
        // saved state, which onSaveInstanceState writes.
        if(null == savedInstanceState) {
            int entityTypeId = getArguments().getInt(ENTITY_TYPE_ID, -1);
            // Facing-place start and end photos and outlet task completion content never require a
            // type. Every other entity type follows the user preference.
            if(entityTypeId == ContentTypes.FacingPlacesStart.getValue()
                    || entityTypeId == ContentTypes.FacingPlacesEnd.getValue()
                    || entityTypeId == ContentTypes.OutletTaskCompletionContent.getValue())
                mIsPhotoTypeRequired = false;
            else
                mIsPhotoTypeRequired = UserPrefs.getObj().IS_PHOTO_TYPE_REQUIRED.get();
        } else {
            mIsPhotoTypeRequired = savedInstanceState.getBoolean(IS_PHOTO_TYPE_REQUIRED,
                    UserPrefs.getObj().IS_PHOTO_TYPE_REQUIRED.get());
        }

        mFile = getArguments().getParcelable(PHOTO_KEY);

        recentlySavedFiles = getArguments().getParcelableArrayList(PHOTO_KEY_LIST);
        // A list with only one file is moved into single mode, so that its current type and
        // comment are loaded.
        if (recentlySavedFiles != null && recentlySavedFiles.size() == 1) {
            mFile = recentlySavedFiles.get(0);
            recentlySavedFiles = null;
        }
        if (mFile != null) {
            mModel = getPhotoModel(mFile.contentFileId, mFile.name);
            mModel.comment = mFile.comment;
        }

        // The dialog can't be cancelled only when the caller passes false and a type is both
        // required and available.
        boolean enableIsCancelableWithLocation = getArguments().getBoolean(IS_CANCELABLE, true);
        mIsCancelable = enableIsCancelableWithLocation || !isPhotoTypeRequiredAndAvailable();
        setCancelable(mIsCancelable);
    }

    private PhotoModel getPhotoModel(String imageId, String fileName) {
        PhotoModel photoModel = new PhotoModel();
        photoModel.imageId = imageId;
        photoModel.photoTypeId = MainDbProvider.queryForInt(photoModel.photoTypeId, SELECT_PHOTO_MODEL.replace("[ID]",
                DatabaseUtils.sqlEscapeString(imageId)));
        return photoModel;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // Must run before the content view is added. That is the reason it comes before inflate.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        view = inflater.inflate(com.solroren.sw.module.content.R.layout.dialog_photo_type_and_comment_new, container, false);

        Button btnSave = (Button) view.findViewById(com.solroren.sw.module.content.R.id.visit_photo_button_save);
        btnSave.setOnClickListener(this);
        // Review mode makes the dialog read-only by disabling Save and, further down, the comment
        // field.
        btnSave.setEnabled(!mIsReviewMode);

        view.findViewById(com.solroren.sw.module.content.R.id.visit_photo_button_cancel).setOnClickListener(this);
        view.findViewById(com.solroren.sw.module.content.R.id.visit_photo_button_cancel).setEnabled(mIsCancelable);
        getDialog().setCanceledOnTouchOutside(false);

        mExpandableListView = (ExpandableListView) view.findViewById(com.solroren.sw.module.content.R.id.frg_edit_photos_types_expandable_list_view);

        // When choosing a type isn't enforced, the callback field is set to null for this
        // instance, so the adapter never updates the error label.
        if(!isPhotoTypeRequiredAndAvailable())
            mOnCheckChangeListener = null;

        // In list mode the adapter gets no file id. savedInstanceState lets it restore the checked
        // items after recreation.
        mExpandableListAdapter = new PhotoTypeExpandableAdapter(getActivity(),
                mFile == null ? null : mFile.contentFileId,
                mIsReviewMode, savedInstanceState, mOnCheckChangeListener);

        mExpandableListView.setAdapter(mExpandableListAdapter);
        mExpandableListView.setGroupIndicator(null);

        mErrorTextView = (TextView) view.findViewById(com.solroren.sw.module.content.R.id.text_photo_type_error);
        // In enforced mode the label shows at once if nothing is checked. Otherwise it is GONE and
        // takes no space.
        if(isPhotoTypeRequiredAndAvailable())
            showHidePhotoTypeError();
        else
            mErrorTextView.setVisibility(View.GONE);

        mCommentEditText = (EditText) view.findViewById(com.solroren.sw.module.content.R.id.visit_photo_comment);
        if (mModel != null) {
            mCommentEditText.setText(mModel.comment);
        }
        mCommentEditText.setEnabled(!mIsReviewMode);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the checked types and the required flag, so the restore branch in onCreate can
        // read them.
        mExpandableListAdapter.saveState(outState);
        outState.putBoolean(IS_PHOTO_TYPE_REQUIRED, mIsPhotoTypeRequired);
        super.onSaveInstanceState(outState);
    }

    /**
     * In single mode it is the type read from the database in onCreate, otherwise 0.
     */
    private int getCurrentTypeID() {
        return mModel != null ? mModel.photoTypeId : mListFilesTypeId;
    }

    private int getNumberSelectedPhotosTypes() {
        return mExpandableListAdapter.getCheckedItemsIds().length;
    }

    @Override
    public void onClick(View v)
    {
        int i = v.getId();
        if (com.solroren.sw.module.content.R.id.visit_photo_button_cancel == i) {
            dismiss();
        } else if (com.solroren.sw.module.content.R.id.visit_photo_button_save == i) {
            save();
        }
    }

    private void save()
    {
        // Check order: a missing required type stops the save and the dialog stays open. If there
        // is neither a single file nor a list, nothing happens.
        if(isPhotoTypeRequiredAndAvailable() && getNumberSelectedPhotosTypes() < 1) {
            showPhotoTypeError();
        } else if (mFile != null) {
            mFile.comment = mCommentEditText.getText().toString();
            // The comment update gets the id already escaped, while updateVisitPhotoTable escapes
            // the raw id itself. The type column is rewritten with the value loaded in onCreate,
            // not with the checked items.
            DbContentFiles.updateComment(mFile.comment, DatabaseUtils.sqlEscapeString(mFile.contentFileId));
            DBVisitPhotosClassification.updateVisitPhotoTable(mModel.photoTypeId, mFile.comment, mFile.contentFileId, mFile.name, mActivityId);
            if (mListener != null) {
                mListener.onDataChanged();
            }

            int checkedItems[] = mExpandableListAdapter.getCheckedItemsIds();
            // Replaces all type links of this file with the currently checked ids.
            DBVisitPhotosClassification.updateContentFilesByPhotoTypes(new String[]{mFile.contentFileId}, checkedItems);
            hideKeybaord();
            dismiss();
        } else if (recentlySavedFiles != null) {
            // One id string is used both for the comment update and for the IN list of the type
            // update.
            String filesIdStr = ContentUtils.getFileIdsStr(recentlySavedFiles);

            String comment = mCommentEditText.getText().toString();
            DbContentFiles.updateComment(comment, filesIdStr);
            DBVisitPhotosClassification.updateVisitPhotoTableForList(getCurrentTypeID(), comment, filesIdStr, mActivityId);

            int checkedItems[] = mExpandableListAdapter.getCheckedItemsIds();
            // Collects the raw ids, because updateContentFilesByPhotoTypes does its own escaping
            // and quoting.
            String contentFileIds[] = new String[recentlySavedFiles.size()];
            for (int i = 0; i < recentlySavedFiles.size(); i++) {
                contentFileIds[i] = recentlySavedFiles.get(i).contentFileId;
            }
            DBVisitPhotosClassification.updateContentFilesByPhotoTypes(contentFileIds, checkedItems);

            if (mListener != null) {
                mListener.onDataChanged();
            }
            hideKeybaord();
            dismiss();
        }
    }

    /**
     * Hide a soft keyboard.
     */
    private void hideKeybaord() {
        // The null check covers a call made before onCreateView has created the field.
        if (mCommentEditText != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
        }
    }

    /**
     * Needs both the flag and DbContentFiles.isTypeAvailable. Cancelling, the error label and the
     * save check all depend on this result.
     */
    private boolean isPhotoTypeRequiredAndAvailable() {
        return mIsPhotoTypeRequired && DbContentFiles.isTypeAvailable();
    }
    private void showPhotoTypeError()
    {
        mErrorTextView.setVisibility(View.VISIBLE);
        // Besides making the label visible, setError shows the message as the TextView's error
        // popup.
        mErrorTextView.setError(getString(com.solroren.sw.module.content.R.string.msg_visit_photo_type_required));
    }

    private void hidePhotoTypeError()
    {
        // INVISIBLE keeps the label's space, so the layout doesn't jump when the error comes back.
        mErrorTextView.setVisibility(View.INVISIBLE);
    }

    private void showHidePhotoTypeError() {
        if(getNumberSelectedPhotosTypes() < 1)
            showPhotoTypeError();
        else
            hidePhotoTypeError();
    }

    public interface CheckChangeListener {
        void onCheckChange();
    }

    /**
     * Set up when the instance is created, so it exists before onCreateView. Each check change
     * counts the checked items again.
     */
    private CheckChangeListener mOnCheckChangeListener = () -> showHidePhotoTypeError();

    /**
     * mListener isn't saved in the bundle, so after the dialog is recreated it is null until it is
     * set again.
     */
    public void setChangeListener(DataChangeListener listener)
    {
        mListener = listener;
    }
}
