/*
 * Gives the shared photo screen its title and keeps the photo of the employee identified by
 * mDestinationId in DbEmployees.
 */
package com.solroren.sw.builders.ui.photo;

import android.graphics.Bitmap;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.CameraImageUtils;
import com.solroren.sw.builders.db.employee.DbEmployees;

public class EmployeePhotoFragment extends AbsPhotoFragment {

    @Override
    protected void initActionBar() {
        swActionBar.setCapture(R.string.bld_employee_photo);
    }

    @Override
    public void savePhoto(byte[] photo) {
        DbEmployees.setEmployeePhoto(photo, mDestinationId);
    }

    @Override
    protected Bitmap loadPhoto() {
        Bitmap bm = null;
        byte[] bytes = DbEmployees.getEmployeePhoto(mDestinationId);
        if (bytes != null) {
            // Decoded using the thumbnail width and height dimension resources; when no bytes are
            // stored it returns null, which the base class shows as the placeholder.
            bm = CameraImageUtils.decodeBitmapFromByteArray(bytes, R.dimen.thumbnail_with, R.dimen.thumbnail_height);
        }
        return bm;
    }

    @Override
    protected void removePhoto() {
        // Writing null clears the employee's stored photo.
        DbEmployees.setEmployeePhoto(null, mDestinationId);
    }
}
