/*
 * Lets the user set a photo type and a comment either for one saved file or for a batch of
 * recently saved files, and writes the result to the database. onCreate reads the arguments and
 * makes sure a row exists in tblOutletCardStartEndImages for each file: a single file gets a
 * select-or-insert, a batch gets one multi-row insert. The type comes from a separate picker
 * dialog backed by PhotoTypeAdapter, and the spinner only shows the chosen name. Saving updates
 * the content-file comment and the photo classification, notifies the listener and closes the
 * dialog. When a type is required, the dialog stays open until one is set.
 */
package com.solroren.sw.SWE.dialogs.pure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.content.db.ContentFileModel;
import com.solroren.sw.SWE.content.widget.StretchImageView;
import com.solroren.sw.SWE.db.units.DBVisitPhotosClassification;
import com.solroren.sw.SWE.visit.photo.db.DbVisitPhoto;
import com.solroren.sw.core.db.collection.DbBase;

import java.util.ArrayList;
import java.util.List;

public class NewPhotoTypeAndCommentDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Argument keys: the card id and the start/end flag go straight into the SQL, and the file
     * comes either as one parcelable or as a list.
     */
    public static final String OL_CARD_ID = "VISIT_START_END_OL_CARD_ID";
    public static final String IS_START_IMAGE = "VISIT_START_END_IS_START_IMAGE";
    public static final String PHOTO_KEY = "VISIT_START_END_PHOTO";
    public static final String PHOTO_KEY_LIST = "VISIT_START_END_PHOTO_LIST";

    private ContentFileModel mFile;
    /**
     * Non-null only in batch mode. A list holding a single file is turned into single-file mode in
     * onCreate.
     */
    private ArrayList<ContentFileModel> recentlySavedFiles;

    private String mCardID;
    /**
     * Type the file had when the view was built. Cancel checks this value, not the type picked
     * since.
     */
    private int mInitialPhotoType;
    private boolean mIsStartImage;
    private boolean mIsCancelable;

    private StretchImageView mVisitPhotoImage;
    private TextView mTextPhotoName;
    private EditText mCommentEditText;
    private Spinner mTypeSpinner;
    /**
     * Type picked in batch mode, where there is no mModel. A value of 0 means nothing has been
     * picked yet.
     */
    private int mListFilesTypeId = 0;

    /**
     * The [ID] placeholder receives an id already quoted by DatabaseUtils.sqlEscapeString, so the
     * template itself has no quotes around it.
     */
    private static final String SELECT_PHOTO_MODEL =
            "SELECT PhotoTypeId " +
                    "FROM tblOutletCardStartEndImages " +
                    "WHERE ImageID = [ID]";

    private static final String INSERT_PHOTO_MODEL =
            "INSERT INTO tblOutletCardStartEndImages (ImageID, OLCardID, ImageName, IsStartImage, Edit, SyncStatus) " +
                    "VALUES ([ID] , [CardID], '[Name]', [IsStartImage], 0, 0)";

    /**
     * One VALUES tuple per file, with a trailing ", " that createPhotoModels strips after the last
     * tuple.
     */
    private static final String sPHOTO_MODEL_VALUES_PATTERN =
            "('[ID]' , [CardID], '[Name]', [IsStartImage], 0, 0), ";

    private static final String INSERT_PHOTO_MODEL_LIST =
            "INSERT INTO tblOutletCardStartEndImages (ImageID, OLCardID, ImageName, IsStartImage, Edit, SyncStatus) " +
                    "VALUES [VALUES]";

    /**
     * Both placeholders receive values that are already quoted and escaped, which is why the
     * template has no quotes of its own.
     */
    private static final String UPDATE_COMMENT =
            "UPDATE tblContentFiles_E SET Comment = [COMMENT] WHERE ContentFileID = [ID]";

    private static final String UPDATE_COMMENT_FOR_LIST =
            "UPDATE tblContentFiles_E SET Comment = [COMMENT] WHERE ContentFileID IN ([IDS])";


    /**
     * Present only in single-file mode. It holds the type read from the database and the comment
     * shown in the editor.
     */
    private DbVisitPhoto.VisitPhotoModel mModel;
    private DataChangeListener mListener;

    private DisplayImageOptions mOptions;

    public interface DataChangeListener {
        void onDataChanged();
    }

    public static
    NewPhotoTypeAndCommentDialogFragment getInstance() {
        return new NewPhotoTypeAndCommentDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each argument is read on every creation, including recreation after a state change.
        mCardID = getArguments().getString(OL_CARD_ID);
        mIsStartImage = getArguments().getBoolean(IS_START_IMAGE);
        mFile = getArguments().getParcelable(PHOTO_KEY);
        recentlySavedFiles = getArguments().getParcelableArrayList(PHOTO_KEY_LIST);
        // A batch of exactly one file is handled like a single file, so it gets a preview and a
        // per-file select-or-insert instead of the list path.
        if (recentlySavedFiles != null && recentlySavedFiles.size() == 1){
            mFile = recentlySavedFiles.get(0);
            recentlySavedFiles = null;
        }

        if (mFile == null) {
            // The batch insert runs only on the first creation, so recreating the fragment does
            // not insert the same rows again.
            if (savedInstanceState == null) {
                createPhotoModels();
            }
        } else {
            // find photo model
            mModel = getPhotoModel(mFile.contentFileId, mFile.name);

            mModel.comment = mFile.comment;
        }

        // This equals the negation of isPhotoTypeRequired(): the dialog can be dismissed by back
        // or outside touch unless a type is required and types exist.
        mIsCancelable = !Preferences.getObj().getIsPhotoTypeRequired() || ! DbVisitPhoto.isTypeAvailable();
        setCancelable(mIsCancelable);

        // The preview loads after 1000 ms and is cached in memory and on disk. RGB_565 uses 2
        // bytes per pixel instead of 4.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable._ic_preview_broken)
                .showImageOnFail(R.drawable._ic_preview_file)
                .delayBeforeLoading(1000)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler());
        mOptions = optionsBuilder.build();
    }

    private void createPhotoModels() {
        StringBuilder strBuilder = new StringBuilder();
        // Single quotes are doubled for SQL. For example, files a and b' on card 7 with a start
        // image give "('a' , 7, ..., 1, 0, 0), ('b''' , 7, ..., 1, 0, 0), ".
        for (ContentFileModel model : recentlySavedFiles) {
            strBuilder.append(sPHOTO_MODEL_VALUES_PATTERN.replace("[ID]", model.contentFileId.replace("'", "''"))
                    .replace("[CardID]", mCardID)
                    .replace("[Name]", model.name.replace("'", "''"))
                    .replace("[IsStartImage]", mIsStartImage ? "1" : "0"));
        }
        // Removes the final ", " so the VALUES list ends on the last tuple.
        strBuilder.delete(strBuilder.length() - 2, strBuilder.length());
        DbBase.execute(INSERT_PHOTO_MODEL_LIST.replace("[VALUES]", strBuilder.toString()));
    }

    private DbVisitPhoto.VisitPhotoModel getPhotoModel(String id, String fileName) {
        DbVisitPhoto.VisitPhotoModel model = new DbVisitPhoto.VisitPhotoModel();
        model.imageId = id;
        // If a row exists, its PhotoTypeId becomes the model's type. Otherwise a row is inserted
        // and the type is left as the model's default.
        Cursor cursor = DbBase.open(SELECT_PHOTO_MODEL.replace("[ID]", DatabaseUtils.sqlEscapeString(id)));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                model.photoTypeId = cursor.getInt(0);
            } else {
                DbBase.execute(
                        INSERT_PHOTO_MODEL
                                .replace("[ID]", DatabaseUtils.sqlEscapeString(id))
                                .replace("[CardID]", mCardID)
                                .replace("[Name]", fileName.replace("'", "''"))
                                .replace("[IsStartImage]", mIsStartImage ? "1" : "0")
                );
            }
            // The cursor is closed only when open returned one; a null cursor yields a model with
            // just imageId set.
            cursor.close();
        }
        return model;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The keyboard stays hidden when the dialog opens, even though it holds a comment field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog's window must have its features requested before it receives content, and the
        // content is set from the view returned here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_photo_type_and_comment_new, container, false);
        v.findViewById(R.id.visit_photo_button_save).setOnClickListener(this);
        v.findViewById(R.id.visit_photo_button_cancel).setOnClickListener(this);
        getDialog().setCanceledOnTouchOutside(false);
        mVisitPhotoImage = (StretchImageView) v.findViewById(R.id.visit_photo_image);
        // Batch mode has no single preview, so the image is hidden and only the width is fixed.
        if (recentlySavedFiles != null){
            mVisitPhotoImage.setVisibility(View.GONE);
            v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    final DisplayMetrics displaymetrics = new DisplayMetrics();
                    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int width = displaymetrics.widthPixels;
                    // For a 1080-pixel-wide display, the width becomes 1080 * 3 / 4 = 810 and the
                    // height wraps the content.
                    getDialog().getWindow().setLayout((int)((float) width * 3/4), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });
        } else {
            // A path containing .mp4 is marked as a video on the image view.
            mVisitPhotoImage.setVideoType(mFile.localPath.lastIndexOf(".mp4") != -1);
            ImageLoader.getInstance().displayImage("file://" + mFile.localPath, mVisitPhotoImage, mOptions);
            v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    final DisplayMetrics displaymetrics = new DisplayMetrics();
                    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int height = displaymetrics.heightPixels;
                    int width = displaymetrics.widthPixels;

                    // For a 1080 x 1920 display this gives 810 x 1645, since 1920 * 6 / 7 is about
                    // 1645.7 and is truncated.
                    getDialog().getWindow().setLayout((int)((float) width * 3/4), (int)((float) height * 6/7));
                }
            });
        }

        mTextPhotoName = (TextView) v.findViewById(R.id.text_photo_name);
        if (mFile != null) {
            mTextPhotoName.setText(mFile.name);
        } else {
            mTextPhotoName.setVisibility(View.GONE);
        }
        // Snapshot of the type at open time, read from mModel or from mListFilesTypeId.
        mInitialPhotoType = getCurrentTypeID();

        mTypeSpinner = (Spinner) v.findViewById(R.id.act_outlet_general_classification_subtype);
        setupTypeSpinner();
        mCommentEditText = (EditText) v.findViewById(R.id.visit_photo_comment);
        if (mModel != null) {
            mCommentEditText.setText(mModel.comment);
        }

        return v;
    }

    private void setupTypeSpinner() {
        // Every touch is consumed, so the spinner never opens its own dropdown. Releasing the
        // finger opens the group/type picker instead.
        mTypeSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    showTypeDialog();
                }
                return true;
            }
        });
        // The spinner holds one item, the name of the current type. It is rebuilt after each pick
        // so it shows the new name.
        String subtype = DBVisitPhotosClassification.getTypeNameById(getCurrentTypeID());
        List<String> subtypeArray = new ArrayList<String>();
        subtypeArray.add(subtype);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                getActivity(), R.layout.simple_list_item_1, subtypeArray);
        mTypeSpinner.setAdapter(spinnerArrayAdapter);
        mTypeSpinner.setSelection(0);
    }

    private void showTypeDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_outlet_subtype_dialog);
        // The adapter looks up the dialog's OK button itself, so the layout has to be set before
        // the adapter is created.
        final PhotoTypeAdapter adapter = new PhotoTypeAdapter(getActivity(), dialog);
        adapter.setSelectedSubtypeId(getCurrentTypeID());
        ListView list = (ListView) dialog.findViewById(R.id.list_view);
        list.setAdapter(adapter);
        list.setOnItemClickListener(adapter.getOnItemClickListener());
        Button dialogButton = (Button) dialog.findViewById(R.id.btn_ok);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int subtypeId = adapter.getSelectedSubtypeId();
                // A result of 0 means no new type was picked, so the current type is kept and the
                // picker simply closes.
                if (subtypeId != 0) {
                    if (mModel != null){
                        mModel.photoTypeId = subtypeId;
                    }
                    else {
                        mListFilesTypeId = subtypeId;
                    }
                    // Rebuilding the spinner also replaces any red error text left by
                    // showPhotoTypeError.
                    setupTypeSpinner();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private int getCurrentTypeID(){
        return mModel != null ? mModel.photoTypeId : mListFilesTypeId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.visit_photo_button_save:
                save();
                break;
            case R.id.visit_photo_button_cancel:
                // Cancel is blocked only when the file had no type on opening. A file that already
                // had a type can be closed without saving.
                if (isPhotoTypeRequired() && mInitialPhotoType <= 0) {
                    showPhotoTypeError();
                } else {
                    dismiss();
                }
                break;
        }
    }

    private void save() {
        // Unlike cancel, save checks the type as currently picked.
        if (isPhotoTypeRequired() && getCurrentTypeID() <= 0) {
            showPhotoTypeError();
        } else {
            if (mFile != null){
                mFile.comment = mCommentEditText.getText().toString();
                // The stored comment is updated first, then the classification table receives the
                // same comment together with the type.
                DbBase.execute(
                        UPDATE_COMMENT
                                .replace("[ID]", DatabaseUtils.sqlEscapeString(mFile.contentFileId))
                                .replace("[COMMENT]", DatabaseUtils.sqlEscapeString(mFile.comment))
                );
                // mModel is always set in this branch, because onCreate builds it whenever mFile
                // is non-null.
                DBVisitPhotosClassification.updateVisitPhotoTable(
                        mModel.photoTypeId,
                        mFile.comment,
                        mFile.contentFileId,
                        mFile.name);
                if (mListener != null) {
                    mListener.onDataChanged();
                }
                hideKeybaord();
                dismiss();
            } else {
                // The same comment and type go to every file in the batch through an IN list of
                // quoted ids.
                String ids = getFileIdsStr();
                String comment = mCommentEditText.getText().toString();
                DbBase.execute(
                        UPDATE_COMMENT_FOR_LIST
                                .replace("[IDS]", ids)
                                .replace("[COMMENT]", DatabaseUtils.sqlEscapeString(comment))
                );
                int typeId = getCurrentTypeID();
                DBVisitPhotosClassification.updateVisitPhotoTableForList(typeId, comment, ids);
                if (mListener != null) {
                    mListener.onDataChanged();
                }
                hideKeybaord();
                dismiss();
            }
        }
    }

    private void hideKeybaord() {
        if (mCommentEditText != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
        }
    }

    private boolean isPhotoTypeRequired() {
        return Preferences.getObj().getIsPhotoTypeRequired() && DbVisitPhoto.isTypeAvailable();
    }

    private void showPhotoTypeError() {
        // The message is written onto the spinner's single displayed row in red until the spinner
        // is rebuilt.
        TextView selView = (TextView) mTypeSpinner.getSelectedView();
        selView.setError(getString(R.string.msg_visit_photo_type_required));
        selView.setTextColor(Color.RED);
        selView.setText(getString(R.string.msg_visit_photo_type_required));
    }

    @NonNull
    private String getFileIdsStr() {
        StringBuilder idsBuilder = new StringBuilder();
        // Each id is quoted and escaped. For example, ids a and b give "'a', 'b'" once the
        // trailing ", " is removed.
        for (ContentFileModel model : recentlySavedFiles){
            idsBuilder.append(DatabaseUtils.sqlEscapeString(model.contentFileId)).append(", ");
        }
        idsBuilder.delete(idsBuilder.length() - 2, idsBuilder.length());
        return idsBuilder.toString();
    }

    /**
     * The listener is called only after a successful save, not on cancel.
     */
    public void setChangeListener(DataChangeListener listener) {
        mListener = listener;
    }
}
