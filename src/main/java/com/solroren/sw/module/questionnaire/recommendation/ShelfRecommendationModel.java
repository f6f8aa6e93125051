/*
 * Builds one shelf recommendation from a cursor row, formats its instruction and estimated time
 * for display, and compares rows for merging. Position fields are zero-based with -1 meaning
 * absent, which getShelfRecStr tests to choose a short text. isSame defines identity over all
 * fields except productCode, productName and isChecked, so a stored row's checked flag can be
 * copied onto a fresh one.
 */
package com.solroren.sw.module.questionnaire.recommendation;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import com.solroren.sw.module.questionnaire.R;

import java.util.Objects;

public class ShelfRecommendationModel {
    public int productId, productCode, planogramaShelfIndex, planogramaShelfPlaceIndex, planogramaFacingLevel;
    public int realShelfIndex, realPlaceIndex, rowStatus, productPriority;
    public boolean isChecked = false;
    public String responseId, productName, sessionId, contentFileId;

    public ShelfRecommendationModel(Cursor c) {
        // Product_ID, responseId, sessionId, RowStatus and ProductPriority are read without a
        // presence check, unlike the optional columns below.
        productId = c.getInt(c.getColumnIndex("Product_ID"));
        responseId = c.getString(c.getColumnIndex("responseId"));
        sessionId = c.getString(c.getColumnIndex("sessionId"));

        if (c.getColumnIndex("ContentFileId") != -1)
            contentFileId = c.getString(c.getColumnIndex("ContentFileId"));
        else
            contentFileId = "{00000000-0000-0000-0000-000000000000}";

        if (c.getColumnIndex("ProductName") != -1)
            productName = c.getString(c.getColumnIndex("ProductName"));

        if (c.getColumnIndex("ProductCode") != -1)
            productCode = c.getInt(c.getColumnIndex("ProductCode"));

        planogramaShelfIndex = getIntOrNeg(c, "PlanogramaShelfIndex");
        planogramaShelfPlaceIndex = getIntOrNeg(c, "PlanogramaShelfPlaceIndex");
        planogramaFacingLevel = getIntOrNeg(c, "PlanogramaFacingLevel");

        realShelfIndex = getIntOrNeg(c, "RealShelfIndex");
        realPlaceIndex = getIntOrNeg(c, "RealPlaceIndex");

        rowStatus = c.getInt(c.getColumnIndex("RowStatus"));
        productPriority = c.getInt(c.getColumnIndex("ProductPriority"));

        // Only a stored value of 1 counts as checked; when the column is absent the default false
        // stays.
        if (c.getColumnIndex("isChecked") != -1)
            isChecked = c.getInt(c.getColumnIndex("isChecked")) == 1;
    }

    // Returns -1 when the column cannot be read
    private int getIntOrNeg(Cursor c, String fieldName) {
        // The -1 returned on failure is the same value getShelfRecStr tests to fall back to the
        // short texts.
        try {
            return c.getInt(c.getColumnIndex(fieldName));
        } catch (Exception e) {
            return -1;
        }
    }

    String getShelfRecStr(Context context) {
        // Stored indices are zero-based and shown one-based: status 1 with real shelf 0, place 2
        // and planned shelf 1, place 0 prints 1, 3, 2, 1 into label_rec_move_type. Statuses 2 and
        // 3 use the short text when the real or planned shelf is -1, and any other status gives an
        // empty string.
        switch (rowStatus) {
            case 1:
                return String.format(context.getString(R.string.label_rec_move_type), (realShelfIndex + 1),
                        (realPlaceIndex + 1), (planogramaShelfIndex + 1), (planogramaShelfPlaceIndex + 1));
            case 2:
                if (realShelfIndex != -1)
                    return String.format(context.getString(R.string.label_rec_remove_type), (realShelfIndex + 1), (realPlaceIndex + 1));
                else
                    return context.getString(R.string.label_rec_remove_type_short);
            case 3:
                if (planogramaShelfIndex != -1)
                    return String.format(context.getString(R.string.label_rec_add_type), (planogramaShelfIndex + 1), (planogramaShelfPlaceIndex + 1));
                else
                    return context.getString(R.string.label_rec_add_type_short);
            default:
                return "";
        }
    }

    String getEstTimeStr(Context context) {
        // DateUtils.formatElapsedTime renders the fixed 30 seconds as 00:30.
        return String.format(context.getString(R.string.label_estimated_time), DateUtils.formatElapsedTime(getEstimatedTimeSec()));
    }

    long getEstimatedTimeSec() {
        return 30;
    }

    boolean isSame(ShelfRecommendationModel otherModel) {
        if (otherModel == null) return false;
        // productCode, productName and isChecked are left out so a stored row matches a fresh one
        // regardless of its checked state; the strings are compared null-safely with
        // Objects.equals.
        return this.productId == otherModel.productId
                && this.planogramaShelfIndex == otherModel.planogramaShelfIndex
                && this.planogramaShelfPlaceIndex == otherModel.planogramaShelfPlaceIndex
                && this.planogramaFacingLevel == otherModel.planogramaFacingLevel
                && this.realShelfIndex == otherModel.realShelfIndex
                && this.realPlaceIndex == otherModel.realPlaceIndex
                && this.rowStatus == otherModel.rowStatus
                && this.productPriority == otherModel.productPriority
                && Objects.equals(this.contentFileId, otherModel.contentFileId)
                && Objects.equals(this.sessionId, otherModel.sessionId)
                && Objects.equals(this.responseId, otherModel.responseId);
    }
}
