/*
 * Builds a photo query for either organization employees or project buildings and opens it as a
 * cursor through DbBase. getPhotosCursor picks one of two SQL templates by passport type. It then
 * replaces the [IDs] placeholder with an IN clause built by joinIds, or with nothing when the
 * array is empty, so the WHERE 1=1 stays valid either way. Rows from both queries expose the
 * columns named by ID_COLUMN and PHOTO_COLUMN.
 */
package com.solroren.sw.builders.db.passport;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.builders.ui.passport.PassportAssistant;
import com.solroren.sw.core.db.collection.DbBase;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbProjectPassport {

    /**
     * Column aliases used by both queries, so callers can read the cursor by the same names
     * whatever the passport type.
     */
    public final static String ID_COLUMN = "ID";
    public final static String PHOTO_COLUMN = "Photo";

    /**
     * For each building, takes photos from tblConcreteBuildingStages_E, and from
     * tblConcreteBuildingStagesPhotos only for stages with no row in the first table; a photo is
     * joined only when its stage matches the building's BuildingStageID in vwBuildings.
     */
    private final static String SQL_GET_OBJECT_PHOTOS = "SELECT b.BuildingID " + ID_COLUMN + ", photo." + PHOTO_COLUMN + " "
            + "FROM vwBuildings b "
            + "INNER JOIN ( "
            + "SELECT e.BuildingStageID BuildingStageID, e.Photo, e.BuildingID BuildingID FROM tblConcreteBuildingStages_E e "
                + "UNION ALL "
            + "SELECT p.BuildingStageID BuildingStageID, p.Photo Photo, p.BuildingID BuildingID FROM tblConcreteBuildingStagesPhotos p "
                + "WHERE NOT EXISTS (SELECT 1 FROM tblConcreteBuildingStages_E ei "
                    + "WHERE ei.BuildingStageID = p.BuildingStageID) "
            + ") photo "
                + "ON photo.BuildingID = b.BuildingID "
                + "AND photo.BuildingStageID = b.BuildingStageID "
            + "WHERE 1=1 [IDs]";

    /**
     * Same layering for employees: rows in tblOrganizationEmployees_E win, and
     * tblOrganizationEmployeesPhotos fills in only employees absent there.
     */
    private final static String SQL_GET_EMPLOYEE_PHOTOS = "SELECT m.ID ID, m.Photo Photo FROM ( "
            + "SELECT e.OrganizationEmployeeID ID, e.Photo FROM tblOrganizationEmployees_E e "
                + "UNION ALL "
            + "SELECT p.OrganizationEmployeeID ID, p.Photo Photo FROM tblOrganizationEmployeesPhotos p "
                + "WHERE NOT EXISTS (SELECT 1 FROM tblOrganizationEmployees_E ei "
                    + "WHERE ei.OrganizationEmployeeID = p.OrganizationEmployeeID) "
            + ") m WHERE 1=1 [IDs] ";

    public static Cursor getPhotosCursor(String[] ids, PassportAssistant.PassportType passportType) {
        // If passportType matches neither case, this empty string is what gets wrapped into the
        // SqlCommand.
        String strFmt = "";
        switch (passportType) {
            case ORGANIZATION:
                // For two ids the clause takes the form AND m.ID in ('x','y'): joinIds supplies
                // the inner ',' separators and this line adds the outer quotes.
                strFmt = SQL_GET_EMPLOYEE_PHOTOS.replace("[IDs]",
                                                    ((ids.length > 0) ? "AND m." + ID_COLUMN +
                                                    " in (\'" + joinIds(ids) + "\')" : ""));
                break;
            case PROJECT:
                strFmt = SQL_GET_OBJECT_PHOTOS.replace("[IDs]",
                                                    ((ids.length > 0) ? "AND b.BuildingID" +
                                                    " in (\'" + joinIds(ids) + "\')" : ""));
                break;
        }
        return DbBase.open(new CursorOrder(new SqlCommand(strFmt)));
    }

    /**
     * Runs every id through Utils.fixField and joins the results with ',' so that, inside the
     * caller's outer quotes, each id becomes its own quoted literal; an empty array yields an
     * empty string, though callers skip that case.
     */
    private static String joinIds(String[] ids) {
        String[] escaped = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            escaped[i] = Utils.fixField(ids[i]);
        }
        return TextUtils.join("\',\'", escaped);
    }
}
