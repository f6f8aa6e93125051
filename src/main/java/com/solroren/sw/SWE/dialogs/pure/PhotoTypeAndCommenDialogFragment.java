/*
 * Shows one visit photo with its name, a group spinner, a type spinner and a comment box, all
 * filled from the model passed to the constructor. The save button runs the caller's listener, and
 * the caller then reads the choices back through getComment, getPhotoId and getVisitPhotoType. The
 * getters that read views only work after onCreateView has created those views. Picking a group
 * reloads the type spinner with that group's types. Tapping the small photo shows the large copy,
 * and tapping the large copy hides it again.
 */
package com.solroren.sw.SWE.dialogs.pure;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DBVisitPhotosClassification;
import com.solroren.sw.SWE.utils.CameraImageUtils;
import com.solroren.sw.SWE.visit.photo.db.DbVisitPhoto;
import com.solroren.sw.core.widget.SpinnerWidget;

public class PhotoTypeAndCommenDialogFragment extends DialogFragment
{
    /**
     * Supplies the image id, name, current type id and comment. It is null only when the
     * no-argument constructor ran.
     */
    private final DbVisitPhoto.VisitPhotoModel mModel;
    /**
     * Attached to the save button as it is. The dialog neither saves nor dismisses itself on that
     * click.
     */
    private final View.OnClickListener mOnSaveClick;
    private SpinnerWidget mPhotoTypeSpinner;
    private SpinnerWidget mPhotoGroupSpinner;
    private EditText mCommentEditText;
    private ImageView mVisitPhotoImage;
    private ImageView mVisitPhotoImageLarge;
    /**
     * Both labels are read from the Context in the constructor and passed to the classification
     * cursor queries each time a spinner is filled.
     */
    private String mAllGroupsLabel;
    private String mAllTypesLabel;

    public PhotoTypeAndCommenDialogFragment(DbVisitPhoto.VisitPhotoModel model, View.OnClickListener onSaveClick, Context context)
    {
        super();
        mModel = model;
        mOnSaveClick = onSaveClick;
        mAllGroupsLabel = context.getString(R.string.label_visit_photo_all_groups);
        mAllTypesLabel = context.getString(R.string.label_visit_photo_all_types);
    }

    /**
     * The system re-creates a shown dialog through this (a rotation, a restored process). The
     * photo and the caller's save listener are not kept, so onCreate closes such a dialog.
     */
    public PhotoTypeAndCommenDialogFragment()
    {
        super();
        mModel = null;
        mOnSaveClick = null;
    }

    /**
     * Reads the live text of the comment field. It throws a NullPointerException if called before
     * onCreateView has assigned the field.
     */
    public String getComment()
    {
        return mCommentEditText.getText().toString();
    }

    public String getPhotoId()
    {
        return mModel.imageId;
    }

    public DBVisitPhotosClassification.TypeModel getVisitPhotoType()
    {
        // Takes the adapter item at the selected position. After a group change that position is 0
        // unless the user picks another type.
        return (DBVisitPhotosClassification.TypeModel) mPhotoTypeSpinner.getAdapter().getItem(mPhotoTypeSpinner.getSelectedPosition());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The style is set here, before onCreateDialog builds the dialog that uses it.
        int dialogStyle = DialogFragment.STYLE_NO_TITLE;
        setStyle(dialogStyle, R.style.ActivityDialog);
        super.onCreate(savedInstanceState);
        if (mModel == null)
        {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog result = super.onCreateDialog(savedInstanceState);

        // Keeps the keyboard hidden when the dialog opens, even though the comment field is
        // present.
        result.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View dialogView = inflater.inflate(R.layout.dialog_photo_type_and_comment, container, false);

        dialogView.findViewById(R.id.visit_photo_button_save).setOnClickListener(mOnSaveClick);

        // The user can only close the dialog through the save listener or the back key, so a stray
        // touch does not lose edits.
        getDialog().setCanceledOnTouchOutside(false);

        ((TextView)dialogView.findViewById(R.id.visit_photo_name)).setText(mModel.imageName);

        // The same decoded bitmap goes to both image views. When no bytes are stored, it is null
        // and both views stay empty.
        Bitmap bitmap = getCurrentVisitPhoto();

        mVisitPhotoImage = (ImageView)dialogView.findViewById(R.id.visit_photo_image);
        mVisitPhotoImage.setImageBitmap(bitmap);
        mVisitPhotoImage.setOnClickListener(mOnPhotoClick);
        mVisitPhotoImageLarge = (ImageView)dialogView.findViewById(R.id.visit_photo_image_large);
        mVisitPhotoImageLarge.setImageBitmap(bitmap);
        mVisitPhotoImageLarge.setOnClickListener(mOnPhotoClick);

        mPhotoTypeSpinner = (SpinnerWidget) dialogView.findViewById(R.id.visit_photo_type_spinner);
        mPhotoTypeSpinner.initSpinner(DBVisitPhotosClassification.getTypesCursor(0, mAllTypesLabel), DBVisitPhotosClassification.TypeModel.class);
        // Position 0 is the fallback. It is kept when photoTypeId is 0 or less or is not found in
        // the list. For example, a type id of 7 held by the item at position 3 selects position 3.
        mPhotoTypeSpinner.setSelectedPosition(0);
        int currentTypeId = mModel.photoTypeId;
        if (currentTypeId > 0) {
            BaseAdapter adapter = mPhotoTypeSpinner.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (((DBVisitPhotosClassification.TypeModel) adapter.getItem(i)).mPhotoTypeId == currentTypeId) {
                    mPhotoTypeSpinner.setSelectedPosition(i);
                    break;
                }
            }
        }

        mPhotoGroupSpinner = (SpinnerWidget) dialogView.findViewById(R.id.visit_photo_group_spinner);
        mPhotoGroupSpinner.initSpinner(DBVisitPhotosClassification.getGroupsCursor(mAllGroupsLabel), DBVisitPhotosClassification.GroupModel.class);
        // The group spinner always starts at position 0 and does not follow the group of the
        // model's current type.
        mPhotoGroupSpinner.setSelectedPosition(0);
        mPhotoGroupSpinner.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
            @Override
            public void onItemSelect(SpinnerWidget parent, Object mSelectedItem, int position)
            {
                int groupId = ((DBVisitPhotosClassification.GroupModel) mSelectedItem).mPhotoGroupId;
                // Rebuilds the type list for the chosen group and resets it to position 0, which
                // drops any type picked before.
                mPhotoTypeSpinner.initSpinner(DBVisitPhotosClassification.getTypesCursor(groupId, mAllTypesLabel), DBVisitPhotosClassification.TypeModel.class);
                mPhotoTypeSpinner.setSelectedPosition(0);
            }
        });


        mCommentEditText = (EditText)dialogView.findViewById(R.id.visit_photo_comment);
        // Prefills the field with the stored comment, so getComment returns it unchanged if the
        // user does not edit it.
        mCommentEditText.setText(mModel.comment);

        return dialogView;
    }

    private Bitmap getCurrentVisitPhoto()
    {
        Bitmap result = null;
        // Loads the image bytes by id and decodes them only when data exists. Otherwise the method
        // returns null.
        byte[] imageData = DbVisitPhoto.get(mModel.imageId);
        if (imageData != null)
        {
            result = CameraImageUtils.decodeBitmapFromByteArray(imageData);
        }
        return result;
    }

    /**
     * Shared by both image views and dispatched on view id. Clicks from any other id do nothing.
     */
    private final View.OnClickListener mOnPhotoClick = new View.OnClickListener() {
        @Override
        public void onClick(View button)
        {
            switch (button.getId())
            {
                case R.id.visit_photo_image:
                    mVisitPhotoImageLarge.setVisibility(View.VISIBLE);
                    break;

                case R.id.visit_photo_image_large:
                    mVisitPhotoImageLarge.setVisibility(View.GONE);
                    break;
            }
        }
    };
}
