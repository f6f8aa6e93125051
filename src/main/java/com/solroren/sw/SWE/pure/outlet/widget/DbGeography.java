/*
 * Reads the geography hierarchy from the local database through the DB engine, and maps each
 * result row to Geography.GeographyModel by matching column aliases to the model's @Column names.
 * There are three lookups: one node by id, the chain of ancestors via a recursive CTE, and
 * ItemsListSQL, a reusable command whose WHERE clause is swapped to list either the children of a
 * parent or all nodes at a level. Ids are pasted into the SQL text, so each passes through
 * escapeLiteral first.
 */
package com.solroren.sw.SWE.pure.outlet.widget;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.db.DbEngineProvider;

import java.util.ArrayList;
import java.util.List;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbGeography {

    /**
     * The count is fixed at -1 because this query does not compute child counts. canBeSelected is
     * true when the value of preference row 359 equals the node's Level.
     */
    private static final String GET_BY_ID = "SELECT -1 count, GeographyId GUID, ParentId, GeographyName Name, Level, gl.LValue LevelName, (p.PrefValue = Level) canBeSelected "
            + "FROM tblGeography g "
            + "LEFT JOIN tblGlobalLookup gl ON gl.LKey = g.Level AND gl.TableName = 'tblGeography' AND gl.FieldName = 'Level' "
            + "LEFT JOIN tblPreferences p ON Pref_Id = 359 "
            + "WHERE GeographyId = '[id]'";

    /**
     * Doubles single quotes so a value stays inside its quoted SQL literal, e.g. a'b becomes a''b.
     * A null value returns null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * A null id reaches String.replace with a null replacement, which throws NullPointerException.
     * Only the first row of the cursor is returned.
     */
    public static Geography.GeographyModel getItemById(String id){
        Cursor c = DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(GET_BY_ID.replace("[id]", escapeLiteral(id)))));
        c.moveToFirst();

        return new DbCollection<Geography.GeographyModel>(Geography.GeographyModel.class, c).getItem(0);
    }



    /**
     * The anchor selects the node itself, and each recursive step joins the row whose id equals
     * the previous row's ParentId, so the result holds the node plus every ancestor. The rows are
     * then sorted by Level.
     */
    private static final String GET_PARENT = "WITH RECURSIVE ctl (GUID, ParentId, Name, Level) AS ( "
            + "SELECT GeographyId GUID, ParentId, GeographyName Name, Level FROM tblGeography WHERE GeographyId = '[id]' "
        +  "UNION ALL "
        +  "SELECT g.GeographyId GUID, g.ParentId, g.GeographyName Name, g.Level FROM tblGeography g INNER JOIN ctl c ON g.geographyId = c.ParentId "
            + ") "
        +  "SELECT 1 count,*,gl.LValue LevelName, (p.PrefValue = Level) canBeSelected FROM ctl LEFT JOIN tblGlobalLookup gl ON gl.LKey = Level AND gl.TableName = 'tblGeography' AND gl.FieldName = 'Level'  LEFT JOIN tblPreferences p ON Pref_Id = 359 " +
            " ORDER BY Level";


    /**
     * Returns an empty list when the id is null or the query finds no rows, so callers never get
     * null.
     */
    public static List<Geography.GeographyModel> getParentNodes(String id) {
        List<Geography.GeographyModel> nodes = new ArrayList<>();
        if (id !=null) {
            CursorOrder cursorOrder = new CursorOrder(new SqlCommand(GET_PARENT.replace("[id]", escapeLiteral(id))));
            Cursor c = DbEngineProvider.getDbEngine().openCursor(cursorOrder);
            if (c.moveToFirst()) {
                nodes = new DbCollection<Geography.GeographyModel>(Geography.GeographyModel.class, c).asList();
            }
        }

        return nodes;
    }


    public static class ItemsListSQL extends SqlCommand {
        /**
         * The self join gives one row per child, and count(g2.parentId) counts them. The CASE
         * always resolves to g1's id, so the rows collapse back to one per node. For example, a
         * node with 3 children gives count 3, and a leaf gives one row with a NULL g2 and count 0.
         */
        private static final String SQL = "SELECT count(g2.parentId) count, g1.GeographyId GUID, g1.ParentId, g1.GeographyName Name, g1.Level, gl.LValue LevelName, (p.PrefValue = g1.Level) canBeSelected " +
                "FROM tblGeography g1 " +
                "LEFT JOIN tblGeography g2 ON g1.GeographyId = g2.ParentId " +
                "LEFT JOIN tblGlobalLookup gl ON gl.LKey = g1.Level AND gl.TableName = 'tblGeography' AND gl.FieldName = 'Level' " +
                "LEFT JOIN tblPreferences p ON Pref_Id = 359 " +
                "WHERE [where_clause]  " +
                "GROUP BY CASE WHEN g2.ParentId NOTNULL THEN g2.ParentId ELSE g1.GeographyId END " +
                "ORDER BY Name COLLATE LOCALIZED ";

        /**
         * Lists the direct children of the node with id pid.
         */
        public ItemsListSQL(String pid) {
            mSqlCmd = SQL.replace("[where_clause]", "g1.ParentId = '" + escapeLiteral(pid) + "'");
        }

        /**
         * Lists every node at the given level, e.g. 1 gives "g1.Level = 1".
         */
        public ItemsListSQL(int initialLevel) {
            mSqlCmd = SQL.replace("[where_clause]", "g1.Level = "+ initialLevel);
        }

        /**
         * Each setter rebuilds mSqlCmd from the untouched template, so an earlier filter is
         * replaced rather than combined.
         */
        public void setParent(String pid) {
            mSqlCmd = SQL.replace("[where_clause]", "g1.ParentId = '" + escapeLiteral(pid) + "'");
        }

        public void setSearchText(String searchText, String pid) {
            // A null pid selects top-level nodes with "g1.ParentId ISNULL". The search condition
            // from Utils.genSearchStr is appended directly after the parent test, and only when
            // searchText is non-empty.
            String parId = pid == null ? "ISNULL": " = '" + escapeLiteral(pid) + "' ";
            mSqlCmd = SQL.replace("[where_clause]", "g1.ParentId "+parId + (TextUtils.isEmpty(searchText) ? " " : Utils.genSearchStr(new String[]{"g1.GeographyName"}, searchText)));
        }
    }

}
