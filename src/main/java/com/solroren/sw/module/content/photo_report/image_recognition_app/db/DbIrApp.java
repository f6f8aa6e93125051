/*
 * Keeps the local database records for the image-recognition flow, from a photo's first status row
 * through its recognized products and boxes to the deduplication pass over a whole session. Each
 * image row in tblContentFileImages moves through numeric states: saveImageStatus inserts it at 1,
 * saveImageQuality moves it to 2, and saveRecognizedImage writes results and sets 3 or 4. Writes
 * bind values as parameters through execSQL. Reads instead substitute text into bracketed
 * placeholders, either escaping it here or expecting an already quoted literal. For the same
 * ContentFileID, a row in tblContentFiles_E takes precedence over tblContentFiles in most file
 * lookups.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.data_models.RecognizedBox;
import com.solroren.sw.module.content.photo_report.image_recognition_app.data_models.RecognizedBoxType;
import com.solroren.sw.module.content.photo_report.image_recognition_app.data_models.RecognizedImage;
import com.solroren.sw.module.content.photo_report.image_recognition_app.data_models.RecognizedProduct;

import java.util.List;

/**
 * Get and save all data for Image Recognition app
 */


public class DbIrApp {
    /**
     * Tag passed to Log.d for the SQL text logged by the read methods.
     */
    private final static String TAG = DbIrApp.class.getSimpleName();

    public static final int PRODUCT_STATUS_IS_UNIC = 0;
    public static final int PRODUCT_STATUS_IS_DUPLICATE = 1;
    /**
     * Image states stored in tblContentFileImages.Status. The queries rely on their numeric order:
     * "< 3" means still pending, "= 2" means waiting for recognition, and "> 2" means finished
     * either way.
     */
    public static final int IMAGE_STATE_SEND_CHECK_QUALITY = 1;
    public static final int IMAGE_STATE_SEND_RECOGNIZE_IMAGE = 2;
    public static final int IMAGE_STATE_IMAGE_RECOGNIZED = 3;
    public static final int IMAGE_STATE_IMAGE_NOT_RECOGNIZED = 4;

    /**
     * Must run before saveImageQuality and saveRecognizedImage. Those only UPDATE the row inserted
     * here, so without it they match nothing. CreationDate is set in SQL as a local-time Julian
     * day number.
     */
    public static void saveImageStatus(String imageId) {
        MainDbProvider.execSQL(SAVE_IMAGE_STATUS, new Object[]{
                imageId,
                IMAGE_STATE_SEND_CHECK_QUALITY
        });
    }

    /**
     * Arguments are ordered status first, then id, to match SET before WHERE in
     * UPDATE_IMAGE_STATUS.
     */
    private static void updateImageStatus(String imageId, int status) {
        MainDbProvider.execSQL(UPDATE_IMAGE_STATUS, new Object[]{
                status,
                imageId
        });
    }

    /**
     * Doubles each single quote so the value can sit inside a '...' SQL literal; for example, ab'c
     * becomes ab''c. A null value throws NullPointerException from replace.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * The placeholder in GET_IMAGE_MODEL is already wrapped in quotes, so only escaping is added
     * here. That query joins tblContentFiles_E only, so a file that exists only in tblContentFiles
     * yields no row.
     */
    public static RecognizedImage getImageModel(String contentFileId) {
        String sql = GET_IMAGE_MODEL.replace("[contentFileId]", escapeLiteral(contentFileId));
        String resultSessionIds = sql;
        // Logs the final SQL text after substitution.
        Log.d(TAG, "sql = " + resultSessionIds);
        return MainDbProvider.queryFor(RecognizedImage::new, sql);
    }

    /**
     * Returns the recognition work queue: images at state 2 whose file is active (Status 2) in
     * tblContentFiles_E, or in tblContentFiles when no _E row exists.
     */
    public static List<RecognizedImage> getNotRecognizedImageModels() {
        Log.d(TAG, "sql = " + GET_NOT_RECOGNIZED_LIST_MODELS);
        return MainDbProvider.queryForList(RecognizedImage::new, GET_NOT_RECOGNIZED_LIST_MODELS);
    }

    /**
     * Moves an image from state 1 to 2 and stores the quality text in the Reason column. Argument
     * order follows SET Status, Reason, then WHERE ContentFileId.
     */
    public static void saveImageQuality(String imageId, String quality) {
        MainDbProvider.execSQL(SAVE_IMAGE_QUALITY, new Object[]{
                IMAGE_STATE_SEND_RECOGNIZE_IMAGE,
                quality,
                imageId
        });
    }

    /**
     * The answer comes from hasRows over WAS_NOT_DELETED. That query yields a row when the file
     * has Status 2 in tblContentFiles_E, or in tblContentFiles when there is no _E row. An _E row
     * with another status therefore outweighs an active base row.
     */
    public static boolean wasNotDeleted(String contentFileID){
        String sql = WAS_NOT_DELETED.replace("[ContentFileID]", escapeLiteral(contentFileID));
        return MainDbProvider.hasRows(sql);
    }
    /**
     * Narrows the wasNotDeleted check to files whose image row is still at state 1 or 2 (Status <
     * 3). A file that is already recognized, or has no image row, gives no rows.
     */
    public static boolean wasNotAlreadyRecognizedOrDeleted(String contentFileID){
        String sql = WAS_NOT_ALREADY_RECOGNIZED_OR_DELETED.replace("[ContentFileID]", escapeLiteral(contentFileID));
        return MainDbProvider.hasRows(sql);
    }

    /**
     * All products, boxes and the final status change share one transaction, so a failure part way
     * does not leave half-written results committed with a finished state.
     */
    public static void saveRecognizedImage(RecognizedImage recognizedImage) {
        String sessionId = recognizedImage.getSessionId();
        String contentFileId = recognizedImage.getContentFileId();
        List<RecognizedProduct> recognizedProducts = recognizedImage.getRecognizedProducts();

        MainDbProvider.runInTransaction(() -> {
            for (RecognizedProduct recognizedProduct : recognizedProducts) {
                // A fresh GUID per product is used both as the product's ResultId and as the
                // ResultId of each of its boxes, which links the two tables.
                String productGuid = Commons.makeNewGuidForDB();
                String productId = recognizedProduct.getProductId();
                String productName = recognizedProduct.getProductName();
                Integer skuCount = recognizedProduct.getSkuCount();
                Integer facingCount = recognizedProduct.getFacingCount();
                String productPrice = recognizedProduct.getProductPrice();
                Integer priceType = (recognizedProduct.getPriceType() ? 1 : 0);
                Double shareOfShelfM = recognizedProduct.getShareOfShelfM();
                Integer sceneNo = recognizedProduct.getSceneNo();
                Integer qtyInPack = recognizedProduct.getQtyInPack();
                // Columns are mapped by position: skuCount goes to Facing, facingCount to
                // FacingGroup, and shareOfShelfM to Width. The read and update queries use the
                // same mapping.
                MainDbProvider.execSQL(SAVE_RECOGNIZED_PRODUCT, new Object[]{
                        productGuid,
                        sessionId,
                        contentFileId,
                        productId,
                        productName,
                        skuCount,
                        facingCount,
                        productPrice,
                        priceType,
                        shareOfShelfM,
                        sceneNo,
                        qtyInPack,
                });

                List<RecognizedBox> recognizedBoxes = recognizedProduct.getRecognizedBoxes();
                for (RecognizedBox recognizedBox : recognizedBoxes) {
                    // The int cast drops any fractional part of a coordinate, so 12.9 is stored as
                    // 12.
                    Integer left = (int) recognizedBox.getLocation().left;
                    Integer top = (int) recognizedBox.getLocation().top;
                    Integer right = (int) recognizedBox.getLocation().right;
                    Integer bottom = (int) recognizedBox.getLocation().bottom;
                    RecognizedBoxType type = recognizedBox.getType();
                    // New boxes always start as not duplicate. Only saveDeduplicationResult sets
                    // the flag later.
                    Integer isDuplicate = 0;

                    // PositionId is not bound here; the INSERT generates it in SQL with uuid().
                    MainDbProvider.execSQL(SAVE_RECOGNIZED_BOX, new Object[]{
                            productGuid,
                            left, top, right, bottom,
                            type,
                            isDuplicate
                    });
                }
            }
            // Any recognized product gives state 3; an empty list gives 4. Either way the image
            // leaves the "Status = 2" queue read by getNotRecognizedImageModels.
            int state = recognizedProducts.size() > 0 ? IMAGE_STATE_IMAGE_RECOGNIZED : IMAGE_STATE_IMAGE_NOT_RECOGNIZED;
            updateImageStatus(contentFileId, state);
        });
    }

    /**
     * Each non-empty group is committed in its own transaction. The session id is taken from the
     * group's first image, so all images in a group are expected to belong to one session; the
     * process-state change applies only to that session.
     */
    public static void saveDeduplicationResult(RecognizedImage[][] groupedRecognizedImages) {
        for (RecognizedImage[] recognizedImages : groupedRecognizedImages) {
            if (recognizedImages.length > 0) {
                MainDbProvider.runInTransaction(() -> {
                    String sessionId = recognizedImages[0].getSessionId();
                    for (RecognizedImage imageModel : recognizedImages) {
                        for (RecognizedProduct recognizedProduct : imageModel.getRecognizedProducts()) {
                            // Rows are matched by the ResultId read back from the database, and
                            // Facing and FacingGroup receive skuCount and facingCount, mirroring
                            // saveRecognizedImage.
                            MainDbProvider.execSQL(UPDATE_RECOGNIZED_PRODUCT, new Object[]{
                                    recognizedProduct.getSkuCount(),
                                    recognizedProduct.getFacingCount(),
                                    recognizedProduct.getResultId()
                            });
                            // Each box's duplicate flag is written as 1 or 0 and matched by its
                            // PositionId.
                            for (RecognizedBox recognizedBox : recognizedProduct.getRecognizedBoxes()) {
                                MainDbProvider.execSQL(UPDATE_RECOGNIZED_BOX_STATUS, new Object[]{
                                        recognizedBox.isDuplicate() ? 1 : 0,
                                        recognizedBox.getPositionId()
                                });
                            }
                        }
                    }
                    // new process state 31, applied only where the current state is 30
                    DbPhotoReportContentHelper.saveProcessStateWithCondition(
                            '\'' + escapeLiteral(sessionId) + '\''
                            , 31
                            , 30);
                });
            }
        }
    }

    /**
     * The session id comes from the first non-empty group. It is escaped and wrapped in quotes
     * because getResponseIdForSession inserts its argument unquoted. Returns null when every group
     * is empty or there are no groups.
     */
    public static String getResponseId(RecognizedImage[][] groupedRecognizedImages) {
        String sessionId = getSessionId(groupedRecognizedImages);
        return sessionId != null ? getResponseIdForSession('\'' + escapeLiteral(sessionId) + '\'') : null;
    }

    /**
     * The argument must already be a quoted SQL literal such as 'abc', because the [SessionId]
     * placeholder in SQL_GET_RESPONSE_ID has no quotes. The ids returned by
     * getSessionListReadyForDeduplication already have this form.
     */
    public static String getResponseIdForSession(String sessionId) {
        return MainDbProvider.queryForString(SQL_GET_RESPONSE_ID.replace("[SessionId]", sessionId));
    }

    /**
     * Returns the session of the first image in the first non-empty group, or null when there is
     * none.
     */
    private static String getSessionId(RecognizedImage[][] groupedRecognizedImages) {
        for (RecognizedImage[] recognizedImages : groupedRecognizedImages) {
            if (recognizedImages.length > 0) {
                return recognizedImages[0].getSessionId();
            }
        }
        return null;
    }

    /**
     * Only returns the SQL text; the caller runs it. It deletes image rows whose file is not
     * active in tblContentFiles.
     */
    public static String getCleanContentFileImagesQuery() {
        return SQL_CLEAN_CONTENT_FILE_IMAGES;
    }

    /**
     * Order matters: the results delete runs first, and the positions delete then removes boxes
     * whose ResultId no longer exists. In the reverse order, boxes of the results just deleted
     * would stay until the next run.
     */
    public static String[] getCleanImgRecognitionResultsQueries() {
        return new String[]{
                SQL_CLEAN_RECOGNITION_RESULTS,
                SQL_CLEAN_RECOGNITION_RESULT_POSITIONS
        };
    }

    /**
     * The send-time variant also keeps rows for files active in tblContentFiles_E. It keeps the
     * results-before-positions order for the same reason.
     */
    public static String[] getCleanImgRecognitionResultsWhenClickSend() {
        return new String[]{
                SQL_CLEAN_CONTENT_FILE_IMAGES_WHEN_SEND,
                SQL_CLEAN_RECOGNITION_RESULTS_WHEN_SEND,
                SQL_CLEAN_RECOGNITION_RESULT_POSITIONS
        };
    }

    /**
     * incomeSessionIds is pasted verbatim into an IN list, so it must be comma-separated quoted
     * literals; null applies no filter. A session at ProcessState 2 qualifies when every joined
     * image is past state 2. For example, statuses 3 and 4 give min 3 > 2 and the session is
     * included, while statuses 3 and 2 give min 2 and it is excluded. Missing files or image rows
     * count as 5 through ifnull, so such sessions pass.
     */
    public static List<String> getSessionListReadyForDeduplication(String incomeSessionIds) {
        String sql = SQL_GET_SESSION_LIST_READY_FOR_DEDUPLICATION.replace(
                "[SessionIdCondition]",
                incomeSessionIds == null ? ""
                        : "AND irs.SessionId IN ([SessionIds])".replace("[SessionIds]", incomeSessionIds));
        // The query wraps each SessionId in single quotes, so the strings returned are ready to
        // pass to getImageModelListForSession or getResponseIdForSession.
        return MainDbProvider.queryForList(cursor -> cursor.getString(0), sql);
    }

    /**
     * sessionId must be a quoted literal, since the placeholder is unquoted. Only files with
     * Status 2 in tblContentFiles are read here, not tblContentFiles_E.
     */
    public static List<RecognizedImage> getImageModelListForSession(String sessionId) {
        String sql = GET_IMAGE_MODEL_LIST_FOR_SESSION.replace("[SessionId]", sessionId);
        return MainDbProvider.queryForList(RecognizedImage::new, sql);
    }

    /**
     * Reads the rows written by saveRecognizedImage for one file, including the ResultId that
     * saveDeduplicationResult later updates by.
     */
    public static List<RecognizedProduct> getProductListForImage(String contentFileId) {
        String sql = GET_PRODUCTS_LIST_FOR_IMAGE.replace("[ContentFileId]", escapeLiteral(contentFileId));
        return MainDbProvider.queryForList(RecognizedProduct::new, sql);
    }

    /**
     * The query selects a constant 0 as the duplicate column, so boxes loaded here start as not
     * duplicate whatever IsDuplicate holds in the table.
     */
    public static List<RecognizedBox> getRecognizedBoxListForProduct(String productResultId) {
        String sql = GET_RECOGNIZED_BOX_LIST_FOR_PRODUCT.replace("[ResultId]", escapeLiteral(productResultId));
        return MainDbProvider.queryForList(RecognizedBox::new, sql);
    }

    // language=SQL
    private static final String SQL_GET_RESPONSE_ID =
            "SELECT Response_Id " +
                    "FROM tblImgRecognitionSessions " +
                    "WHERE SessionId = [SessionId] ";

    // language=SQL
    private static final String GET_IMAGE_MODEL_LIST_FOR_SESSION =
            "SELECT cf.ContentFileID " +
                    ", cf.LocalPath imagePath " +
                    ", pm.ContentRow horizontalIndex " +
                    ", pm.ContentColumn verticalIndex " +
                    ", cfi.CreationDate fileCreationDate " +
                    ", irs.SessionId " +
                    ", irs.CreationDate sessionCreationDate " +
                    "FROM tblContentFileImages cfi " +
                    "INNER JOIN tblContentFiles cf ON cfi.ContentFileId = cf.ContentFileID " +
                    "INNER JOIN tblImgRecognitionSessions irs ON irs.SessionId = cf.ContentID " +
                    "INNER JOIN tblContentFilesPuzzleMatrix pm ON pm.ContentFileID = cfi.ContentFileId " +
                    "WHERE irs.SessionId = [SessionId] " +
                    "AND cf.Status = 2";

    // language=SQL
    private static final String SAVE_RECOGNIZED_PRODUCT =
            "INSERT INTO tblImgRecognitionResults " +
                    "(ResultId, SessionId, ContentFileId, ProductId, Name, Facing, FacingGroup, Price, PriceType, Width, SceneNo, QtyInPack) " +
                    "VALUES " +
                    "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    // language=SQL
    private static final String SAVE_RECOGNIZED_BOX =
            "INSERT INTO tblImgRecognitionResultPositions " +
                    "(PositionId, ResultId, X1, Y1, X2, Y2, Type, IsDuplicate) " +
                    "VALUES " +
                    "(uuid(), ?, ?, ?, ?, ?, ?, ?)";

    // language=SQL
    private static final String UPDATE_RECOGNIZED_PRODUCT =
            "UPDATE tblImgRecognitionResults " +
                    "SET Facing = ?" +
                    ", FacingGroup = ? " +
                    "WHERE ResultId = ?";

    // language=SQL
    private static final String UPDATE_RECOGNIZED_BOX_STATUS =
            "UPDATE tblImgRecognitionResultPositions " +
                "SET IsDuplicate = ? " +
                "WHERE PositionId = ?";

    // language=SQL
    private static final String SAVE_IMAGE_STATUS =
            "INSERT INTO tblContentFileImages (ContentFileId, Status, CreationDate) VALUES (?, ?, julianday('now', 'localtime'))";

    /**
     * Status is bound first and the id second, as updateImageStatus passes them.
     */
    private static final String UPDATE_IMAGE_STATUS =
            "UPDATE tblContentFileImages SET Status = ? WHERE ContentFileId = ?";

    private static final String SAVE_IMAGE_QUALITY = "UPDATE tblContentFileImages SET Status = ?, Reason = ? WHERE ContentFileId = ?";

    /**
     * The two branches of the union do not overlap for one id: the second requires that no
     * tblContentFiles_E row exists, so an _E row always decides the result.
     */
    private static final String WAS_NOT_DELETED = "SELECT ContentFileID, LocalPath FROM tblContentFiles_E WHERE ContentFileID = '[ContentFileID]' AND Status = 2 "+
            "UNION ALL "+
            "SELECT cf.ContentFileID, cf.LocalPath FROM tblContentFiles cf "+
            "LEFT JOIN tblContentFiles_E cfe ON cfe.ContentFileID = cf.ContentFileID WHERE cf.ContentFileID = '[ContentFileID]' "+
            "AND cf.Status = 2 AND cfe.ContentFileID IS NULL ";
    /**
     * Reuses the same union as a subquery and keeps only files whose image row is at state 1 or 2.
     */
    private static final String WAS_NOT_ALREADY_RECOGNIZED_OR_DELETED = "SELECT cf.ContentFileID, cf.LocalPath, cfi.CreationDate "+
            "FROM ( "+
            "SELECT ContentFileID, LocalPath FROM tblContentFiles_E WHERE ContentFileID = '[ContentFileID]' AND Status = 2 "+
            "UNION ALL "+
            "SELECT cf.ContentFileID, cf.LocalPath FROM tblContentFiles cf "+
            "LEFT JOIN tblContentFiles_E cfe ON cfe.ContentFileID = cf.ContentFileID WHERE cf.ContentFileID = '[ContentFileID]' "+
            "AND cf.Status = 2 AND cfe.ContentFileID IS NULL ) cf "+
            "INNER JOIN tblContentFileImages cfi ON cfi.ContentFileId = cf.ContentFileID WHERE cfi.Status < 3";

    /**
     * Joins puzzle-matrix row and column and the session creation date, so the image must have a
     * matrix entry and a session row to be found at all.
     */
    private static final String GET_IMAGE_MODEL =
            "SELECT cf.ContentFileID " +
                    ", cf.LocalPath imagePath " +
                    ", pm.ContentRow horizontalIndex " +
                    ", pm.ContentColumn verticalIndex " +
                    ", cfi.CreationDate fileCreationDate " +
                    ", irs.SessionId " +
                    ", irs.CreationDate sessionCreationDate " +
                    "FROM tblContentFileImages cfi " +
                    "INNER JOIN tblContentFiles_E cf ON cfi.ContentFileId = cf.ContentFileID " +
                    "INNER JOIN tblImgRecognitionSessions irs ON irs.SessionId = cf.ContentID " +
                    "INNER JOIN tblContentFilesPuzzleMatrix pm ON pm.ContentFileID = cfi.ContentFileId " +
                    "WHERE cfi.ContentFileId = '[contentFileId]' " +
                    "AND cf.Status = 2";

    /**
     * The union also carries ContentID, which links each file to its session in
     * tblImgRecognitionSessions.
     */
    private static final String GET_NOT_RECOGNIZED_LIST_MODELS =
            "SELECT cf.ContentFileID " +
                    ", cf.LocalPath imagePath " +
                    ", pm.ContentRow horizontalIndex " +
                    ", pm.ContentColumn verticalIndex " +
                    ", cfi.CreationDate fileCreationDate " +
                    ", irs.SessionId " +
                    ", irs.CreationDate sessionCreationDate " +
                    "FROM tblContentFileImages cfi " +
                    "INNER JOIN ( "+
                    "SELECT ContentFileID, LocalPath, ContentID FROM tblContentFiles_E WHERE Status = 2 " +
                    "UNION ALL " +
                    "SELECT cf.ContentFileID, cf.LocalPath, cf.ContentID FROM tblContentFiles cf " +
                    "LEFT JOIN tblContentFiles_E cfe ON cfe.ContentFileID = cf.ContentFileID " +
                    "WHERE cf.Status = 2 AND cfe.ContentFileID IS NULL " +
                    ") cf ON cfi.ContentFileId = cf.ContentFileID " +
                    "INNER JOIN tblImgRecognitionSessions irs ON irs.SessionId = cf.ContentID " +
                    "INNER JOIN tblContentFilesPuzzleMatrix pm ON pm.ContentFileID = cfi.ContentFileId " +
                    "WHERE cfi.Status = 2 ";

    /**
     * Column names and order are what the RecognizedProduct row constructor reads, including
     * ResultId for later updates.
     */
    private static final String GET_PRODUCTS_LIST_FOR_IMAGE =
            "SELECT ResultId, ProductId, Name, Facing, FacingGroup, Price, PriceType," +
             " Width, SceneNo,QtyInPack FROM tblImgRecognitionResults" +
                    " WHERE ContentFileId = '[ContentFileId]'";

    /**
     * The constant "0 duplicate" column overrides the stored IsDuplicate value on every read.
     */
    private static final String GET_RECOGNIZED_BOX_LIST_FOR_PRODUCT =
            "SELECT PositionId, X1, Y1, X2, Y2, Type, 0 duplicate FROM tblImgRecognitionResultPositions" +
                    " WHERE ResultId = '[ResultId]'";

    // language=SQL
    private static final String SQL_CLEAN_CONTENT_FILE_IMAGES =
            "DELETE FROM tblContentFileImages " +
            "WHERE ContentFileId NOT IN " +
                    "(SELECT ContentFileID FROM tblContentFiles WHERE Status = 2)";

    // language=SQL
    private static final String SQL_CLEAN_CONTENT_FILE_IMAGES_WHEN_SEND =
            "DELETE FROM tblContentFileImages " +
                    "WHERE ContentFileId NOT IN " +
                    "(SELECT ContentFileID FROM tblContentFiles WHERE Status = 2 " +
                    "UNION ALL " +
                    "SELECT ContentFileID FROM tblContentFiles_E WHERE Status = 2)";

    // language=SQL
    private static final String SQL_CLEAN_RECOGNITION_RESULTS =
            "DELETE FROM tblImgRecognitionResults " +
                    "WHERE ContentFileID NOT IN " +
                    "(SELECT ContentFileID FROM tblContentFiles WHERE Status = 2)";

    // language=SQL
    private static final String SQL_CLEAN_RECOGNITION_RESULTS_WHEN_SEND =
            "DELETE FROM tblImgRecognitionResults " +
                    "WHERE ContentFileID NOT IN " +
                    "(SELECT ContentFileID FROM tblContentFiles WHERE Status = 2 " +
                    "UNION ALL " +
                    "SELECT ContentFileID FROM tblContentFiles_E WHERE Status = 2)";

    // language=SQL
    private static final String SQL_CLEAN_RECOGNITION_RESULT_POSITIONS =
            "DELETE FROM tblImgRecognitionResultPositions " +
                    "WHERE ResultId NOT IN " +
                    "(SELECT ResultId FROM tblImgRecognitionResults)";

    // language=SQL
    private static final String SQL_GET_SESSION_LIST_READY_FOR_DEDUPLICATION =
            "SELECT '''' || SessionId || '''' FROM tblImgRecognitionSessions irs " +
                    "LEFT JOIN tblContentFiles cf ON cf.ContentID = irs.SessionId AND cf.Status = 2 " +
                    "LEFT JOIN tblContentFileImages cfi ON cfi.ContentFileId = cf.ContentFileID " +
                    "WHERE irs.ProcessState = 2 " +
                    "[SessionIdCondition] " +
                    "GROUP BY irs.SessionId " +
                    "HAVING min(ifnull(cfi.Status, 5)) > 2";
}
