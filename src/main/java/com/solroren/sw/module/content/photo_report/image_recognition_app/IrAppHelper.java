/*
 * Decides whether photo reports are handled by the external image-recognition mobile app, and
 * moves data between the local tables read through DbIrApp and that app. Quality checks and
 * deduplication requests go out as broadcasts built by ImageRecognitionAppService and limited to
 * this app's own package. Deduplication turns every session that is ready into a tree of images,
 * their products and each product's boxes, and sends all of them in one broadcast. The remaining
 * helpers write text to a file, read text from a content Uri and forward status updates to
 * PhotoReportHelper.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.content.photo_report.PhotoReportHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.data_models.RecognizedImage;
import com.solroren.sw.module.content.photo_report.image_recognition_app.data_models.RecognizedProduct;
import com.solroren.sw.module.content.photo_report.image_recognition_app.db.DbIrApp;
import com.solroren.sw.module.content.photo_report.image_recognition_app.responses_processing.IrResponsesProcessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class IrAppHelper {
    private static final String TAG = "IrAppHelper";

    public static final int IR_SERVICE_INTEGRATION_TYPE = 0;
    public static final int IR_SERVER_SYSTEM_INTEGRATION_TYPE = 1;
    public static final int IR_MOBILE_APP_INTEGRATION_TYPE = 2;

    /**
     * All three conditions must hold: external recognition is switched on, one of the two
     * ContentFragment modes is active, and the stored integration type equals
     * IR_MOBILE_APP_INTEGRATION_TYPE. With type 0 or 1 this returns false.
     */
    public static boolean useIrMobileApp() {
        return UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() &&
                (ContentFragment.useIRSS() || ContentFragment.useCameraV1()) && UserPrefs.getObj().IMAGE_RECOGNITION_INTEGRATION_TYPE.get() == IR_MOBILE_APP_INTEGRATION_TYPE;
    }

    public static void saveImageStatus(String imagePath) {
        if (useIrMobileApp())
            DbIrApp.saveImageStatus(imagePath);
    }

    /**
     * Nothing is sent unless the mobile-app integration is active and IrAppChecker reports the app
     * as installed.
     */
    public static void checkImageQuality(Context context, String imagePath) {
        if (useIrMobileApp() && IrAppChecker.checkIrAppInstalled()) {
            RecognizedImage image = DbIrApp.getImageModel(imagePath);
            Intent checkQualityIntent = ImageRecognitionAppService.getCheckQualityIntent(image);
            // Restricting the broadcast to this package means only receivers inside this
            // application get the intent.
            checkQualityIntent.setPackage(context.getPackageName());
            context.sendBroadcast(checkQualityIntent);
        }
    }

    /**
     * When no session is ready, only the two debug lines are logged. Otherwise the sessions are
     * marked with state code 30 as a group before any models are built.
     */
    public static void sendSessionsForDeduplication(String contentType) {
        Log.d(TAG, "create models begin ");
        List<String> sessionsList = DbIrApp.getSessionListReadyForDeduplication(contentType);
        // The ids are joined with commas, so sessions "a" and "b" become "a,b" and share a single
        // state update.
        String sessionIds = TextUtils.join(",", sessionsList);
        if (sessionsList.size() > 0) {
            List<List<RecognizedImage>> toDeduplicate = new ArrayList<>();
            DbPhotoReportContentHelper.saveProcessState(sessionIds, 30);

            // Each image gets its products, and each product gets its boxes, looked up by the
            // product's result id.
            for (String sessionId : sessionsList) {
                List<RecognizedImage> recognizedImages = DbIrApp.getImageModelListForSession(sessionId);
                for (RecognizedImage image : recognizedImages) {
                    List<RecognizedProduct> recognizedProducts = DbIrApp.getProductListForImage(image.getContentFileId());

                    for (RecognizedProduct recognizedProduct : recognizedProducts) {
                        recognizedProduct.setRecognizedBoxes(DbIrApp.getRecognizedBoxListForProduct(recognizedProduct.getResultId()));
                    }
                    image.setRecognizedProducts(recognizedProducts);
                }
                // A session with no images is given state code 31 on its own and is left out of
                // the broadcast, so a ready set of "a,b" where "b" has no images sends only "a".
                if (recognizedImages.size() > 0) {
                    toDeduplicate.add(recognizedImages);
                } else {
                    DbPhotoReportContentHelper.saveProcessState(sessionId, 31);
                }
            }

            if (toDeduplicate.size() > 0) {
                Intent irAppDeduplicateIntent = ImageRecognitionAppService.getIrAppDeduplicateIntent(toDeduplicate);
                irAppDeduplicateIntent.setPackage(CoreApplication.getContext().getPackageName());
                CoreApplication.getContext().sendBroadcast(irAppDeduplicateIntent);
                Logger.log(Event.SendSessionsForDeduplication, Activity.Start, "toDeduplicate = " + toDeduplicate.toString());
            } else {
                String responseId = DbIrApp.getResponseIdForSession(sessionsList.get(0));
                if (responseId != null)
                    IrResponsesProcessor.processIrResultsInQueue(responseId);
            }
        }
        Log.d(TAG, "create models end ");
    }


    /**
     * mkdirs also creates any missing parent folders. Its boolean result is ignored, so the caller
     * is not told when creation fails.
     */
    public static void createFolderIfNotExsist(final String targetDirectory) {
        File targetFile = new File(targetDirectory);
        if (!targetFile.exists())
            targetFile.mkdirs();
    }

    /**
     * The File object is returned even when writing throws, because the IOException is only
     * printed. The text is written in the platform default charset.
     */
    public static File writeResultToFile(String filePath, String fileName, String result) {
        File file = new File(filePath, fileName);
        try (OutputStreamWriter outputStream = new OutputStreamWriter(new FileOutputStream(file))) {
            outputStream.write(result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Returns null if the stream cannot be opened or read; failures are only logged. Lines are
     * joined without separators, so "a\nb" comes back as "ab".
     */
    public static String readFromUri(Context context, Uri uri) {
        String stringBuilder = null;
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                 BufferedReader reader = new BufferedReader(inputStreamReader)) {
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                stringBuilder = builder.toString();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return stringBuilder;
    }

    public static void updateIrStatuses(Context context, RecognizedImage recognizedImage,
                                        int state, String message) {
        PhotoReportHelper.updateIrStatuses(context, recognizedImage.getImagePath(),
                recognizedImage.getSessionId(), state, message);
    }
}
