/*
 * Static helpers for the content screens: SQL id lists, titles from file names, dp and px
 * conversion, launching the photo type and comment screen, photo count limits, and MIME types with
 * their viewer icons. The launchers chain together. The task variants first add a toolbar title
 * and a task flag to the bundle. The variant taking a save helper registers the file, resizes the
 * first recently saved one when preferences ask for it, and passes the saved list on in the
 * bundle.
 */
package com.solroren.sw.module.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.content.camera.ResizeManager;
import com.solroren.sw.module.content.db.DbContentFiles;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class ContentUtils {
    static final String CONTENT_NO_ID = "[NO_ID]";

    /**
     * Joins the ids as SQL-quoted literals separated by ", ", so ids a and b give 'a', 'b'. The
     * list needs at least one entry, because the last two characters are cut without a check.
     */
    public static String getFileIdsStr(ArrayList<ContentFileModel> contentFileList) {
        StringBuilder fileIdsStr = new StringBuilder();

        for (ContentFileModel contentFile : contentFileList) {
            fileIdsStr.append(DatabaseUtils.sqlEscapeString(contentFile.contentFileId));
            fileIdsStr.append(", ");
        }

        // drop the trailing delimiter
        fileIdsStr.delete(fileIdsStr.length() - 2, fileIdsStr.length());

        return fileIdsStr.toString();
    }

    public static void showFileNotCreatedAlertDialog(Context context) {
        new AlertDialog.Builder(context, com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setTitle(com.solroren.sw.corelib.R.string.c_msg_attention)
                .setMessage(R.string.label_content_error_create_file)
                .setPositiveButton(com.solroren.sw.corelib.R.string.label_ok, (dialog, whichButton) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Prefixes every value with firstSymbol and puts the delimiter only between values. For
     * example, [a, b] with ", " and '#' gives "#a, #b", and an empty list gives an empty string.
     */
    public static String getTextWithDelimiterAndSpecificFirstSymbol(List<String> values, String delimiter, char firstSymbol) {
        final StringBuilder builder = new StringBuilder();
        for(int i = 0; i < values.size(); i++) {
            if (i > 0) {
                builder.append(delimiter);
            }
            builder.append(firstSymbol).append(values.get(i));
        }
        return builder.toString();
    }

    /**
     * Cuts at the last dot, so "a.b.jpg" gives "a.b". The name must contain a dot, or substring
     * receives -1 and throws.
     */
    public static String getFileNameWithoutExtension(String fileName){
        return fileName.substring(0, fileName.lastIndexOf("."));
    }

    /**
     * Keeps the text between the first and last underscore plus the text after the last one,
     * joined by a space: "IMG_front_001.jpg" gives "front 001". Null or empty names come back as
     * given. Names with fewer than two underscores only lose their extension, and only when
     * isWithExtension is set.
     */
    public static String generateTitleFromFileName(String fileName, boolean isWithExtension) {
        if (!TextUtils.isEmpty(fileName)) {
            fileName = isWithExtension ? getFileNameWithoutExtension(fileName) : fileName;
            final int firstPos = fileName.indexOf("_");
            final int secondPos = fileName.lastIndexOf("_");
            if (firstPos != -1 && secondPos != -1 && secondPos > firstPos) {
                fileName = fileName.substring(firstPos + 1, secondPos) + " " + fileName.substring(secondPos + 1);
            }
        }
        return fileName;
    }

    /**
     * Uses the system display density and truncates: 7 dp at density 1.5 is 10.5 and becomes 10.
     */
    public static int dpToPx(final int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(final float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static void startPhotoTypeCommentActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, PhotoTypeAndCommentActivity.class);
        intent.putExtra("EXTRAS_BUNDLE", bundle);
        context.startActivity(intent);
    }

    /**
     * Calls registerFile on the helper before reading its recently saved files. Only the first of
     * those files is resized, but the whole list goes into the bundle. A null bundle is replaced
     * by a new one; a passed bundle is changed in place.
     */
    public static void startPhotoTypeCommentActivity(Context context, Bundle bundle, ContentFragment.ContentFileSaveHelper contentFileSaveHelper) {

        contentFileSaveHelper.registerFile();
        ContentUtils.resizePhoto(contentFileSaveHelper.getRecentlySavedFiles().get(0));
        if (bundle == null){
            bundle = new Bundle();
        }
        bundle.putParcelableArrayList("ContentFragment.BUNDLE_RECENTLY_SAVED_FILES", contentFileSaveHelper.getRecentlySavedFiles());
        startPhotoTypeCommentActivity(context, bundle);
    }

    public static void startPhotoTypeCommentActivityForTask(Context context, Bundle bundle, int viewSubtitleResId) {
        Bundle b = determineBundleForTask(bundle, viewSubtitleResId);
        startPhotoTypeCommentActivity(context, b);
    }

    public static void startPhotoTypeCommentActivityForTask(Context context, Bundle bundle, int viewSubtitleResId, ContentFragment.ContentFileSaveHelper contentFileSaveHelper) {
        Bundle b = determineBundleForTask(bundle, viewSubtitleResId);
        startPhotoTypeCommentActivity(context, b, contentFileSaveHelper);
    }

    /**
     * Resizing runs only when an output size is set (nonzero) or image quality is below 100. At
     * size 0 and quality 100 the file is left untouched.
     */
    private static void resizePhoto(ContentFileModel contentFileModel){
        if (UserPrefs.getObj().OUTPUT_PHOTO_SIZE.get() != 0 ||
            UserPrefs.getObj().IMAGE_QUALITY.get() < 100) {
            final ResizeManager.FileSpec fileSpec = new ResizeManager.FileSpec(contentFileModel.contentFileId, contentFileModel.localPath);
            final ResizeManager manager = new ResizeManager();
            manager.processSingleFile(fileSpec);
        }
    }

    private static Bundle determineBundleForTask(Bundle bundle, int viewSubtitleResId) {
        Bundle b = determineBundleTitle(bundle, viewSubtitleResId);
        b.putBoolean("EXTRA_IS_FROM_TASK", true);
        return b;
    }

    /**
     * Writes the title resource into the given bundle and returns that same bundle, so a caller's
     * bundle is modified; null yields a fresh one.
     */
    public static Bundle determineBundleTitle(Bundle bundle, int viewSubtitleResId) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("TOOLBAR_TITLE_NAME_RES", viewSubtitleResId);
        return bundle;
    }

    /**
     * When nothing has focus, a new unattached View stands in so that a window token can still be
     * read. The result is true in every case.
     */
    public static boolean hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();

        if (focusedView == null) {
            focusedView = new View(activity);
        }

        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    focusedView.getWindowToken(), 0);
        }
        return true;
    }

    /**
     * The match ignores case and finds ".mp4" anywhere in the path, not only at its end, so
     * "clip.MP4" and "clip.mp4.bak" both count. Null gives false.
     */
    public static boolean isVideoFile(String filePath) {
        return filePath != null && filePath.toLowerCase().lastIndexOf(".mp4") != -1;
    }

    public static boolean isImageFile(String filePath) {
        return (filePath != null) && ((filePath.toLowerCase().lastIndexOf(".jpg") != -1) || (filePath.toLowerCase().lastIndexOf(".jpeg") != -1) || (filePath.toLowerCase().lastIndexOf(".png") != -1));
    }

    /**
     * A limit of 0 means no limit. MdbContent files are counted per entity id, and every other
     * type is counted across all entities of that type. Once the count reaches the limit (for
     * example 5 stored with limit 5), a dialog is shown and true is returned.
     */
    public static boolean isPhotosLimit(int limitValue, int entityType, String entityId, Context context) {
        if (limitValue != 0) {
            int contentCount = entityType != ContentTypes.MdbContent.getValue() ? DbContentFiles.getContentCountByType(entityType)
                    : DbContentFiles.getContentCountByEntity(entityType, entityId);
            if (contentCount >= limitValue) {
                String alertTitle = context.getResources().getString(R.string.msg_photo_visit_limit, String.valueOf(limitValue));
                showPhotoOverlimitDialog(context, alertTitle);
                return true;
            }
        }
        return false;
    }

    /**
     * Works like isPhotosLimit but for photo reports, taking the limit from IR_PHOTO_LIMIT; 0 or
     * less means no limit. The warning is a long snackbar on rootView, anchored to snackAnchorView
     * when one is given.
     */
    public static boolean isPhotoReportLimit(Context context, @Nullable View snackAnchorView, View rootView) {
        int irPhotoLimit = UserPrefs.getObj().IR_PHOTO_LIMIT.get();
        if (irPhotoLimit > 0) {
            int contentCount = DbContentFiles.getPhotoReportContentCount();
            if (contentCount >= irPhotoLimit) {
                Snackbar snackbar = Snackbar.make(rootView,
                        context.getResources().getString(R.string.msg_photo_visit_limit,
                                String.valueOf(irPhotoLimit)), Snackbar.LENGTH_LONG).
                        setTextColor(ContextCompat.getColor(context, com.solroren.sw.corelib.R.color._color_white));
                if(snackAnchorView != null) {
                    snackbar.setAnchorView(snackAnchorView);
                }
                snackbar.show();
                return true;
            }
        }
        return false;
    }

    private static void showPhotoOverlimitDialog(Context context, String alertTitle) {
        new androidx.appcompat.app.AlertDialog.Builder(context, com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setTitle(com.solroren.sw.corelib.R.string.c_msg_attention)
                .setMessage(alertTitle)
                .setPositiveButton(context.getResources().getString(com.solroren.sw.corelib.R.string.button_ok), (dialog, which) -> {
                })
                .setOnDismissListener(dialog -> {
                })
                .show();
    }

    /**
     * Builds a file URI, URL-encodes it, takes the extension from that string and maps it through
     * MimeTypeMap, so "/sdcard/a.pdf" gives "application/pdf". Returns null when there is no
     * extension or it is unknown. The encoding exception cannot occur in practice because UTF-8
     * support is guaranteed.
     */
    public static String getMimeType(String url) {
        String type = null;
        Uri uri = Uri.fromFile(new File(url));
        String extension = null;
        try {
            extension = MimeTypeMap.getFileExtensionFromUrl(URLEncoder.encode(uri.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Asks the package manager which activities can view this MIME type and returns the icon of
     * the one marked default, otherwise the first found. Returns null when mimeType is null or
     * nothing handles it.
     */
    public static Drawable getIconForMimeType(final Context context, final String mimeType) {
        if (mimeType != null) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType(mimeType);
            final PackageManager pm = context.getPackageManager();
            final List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
            if (infos.size() > 0) {
                for (ResolveInfo info : infos) {
                    if (info.isDefault) {
                        return info.loadIcon(pm);
                    }
                }
                return infos.get(0).loadIcon(pm);
            }
        }
        return null;
    }
}
