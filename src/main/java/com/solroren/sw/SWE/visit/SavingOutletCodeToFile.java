/*
 * Writes the code of an outlet, read from the local database, into OutletCode.txt in the app's
 * first external files directory, and can delete that file again. Both actions happen only when a
 * preference flag is set. The flag and the file path are read once, when the class loads, so later
 * preference changes are not seen in the same process.
 */
package com.solroren.sw.SWE.visit;

import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.io.File;
import java.io.FileOutputStream;

public class SavingOutletCodeToFile {

    private static String path = ContextCompat.getExternalFilesDirs(SalesWorksApplication.getContext(), null)[0].
            toString() + "/OutletCode.txt";

    private static boolean olCodeToFileUpload = Preferences.getObj().B_OUTLET_CODE_TO_FILE_UPLOAD.get();

    /**
     * Replaces any existing file contents. Writes happen only when the query returned a value and
     * external storage is mounted, even if read-only; errors are printed and ignored.
     */
    public static void saveToFile(String OutletId) {
        if (olCodeToFileUpload) {
            String data = getDataForFileSave(OutletId);

            if (data != null) {
                try {
                    String state = Environment.getExternalStorageState();
                    if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                        File sdCard = new File(path);
                        try(FileOutputStream fout = new FileOutputStream(sdCard)) {
                            // The bytes use the platform default charset.
                            fout.write(data.getBytes());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
        Получаем значение константы кода клиента из базы
     */
    private static String getDataForFileSave(String OutletId) {
        String sSql = "SELECT Ol_Code FROM tblOutlets WHERE OL_Id =" + OutletId;
        return MainDbProvider.queryForString(sSql);
    }

    /**
     * Does nothing when the flag is off, even if a file exists.
     */
    public static void deleteFile() {
        if (olCodeToFileUpload) {
            File fdelete = new File(path);
            if (fdelete.exists()) {
                fdelete.delete();
            }
        }
    }
}
