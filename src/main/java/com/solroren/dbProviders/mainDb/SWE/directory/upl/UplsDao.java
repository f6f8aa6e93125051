/*
 * Declares the UPL property queries and hands out an implementation through get(). Callers choose
 * between a lazy cursor-backed ResultSet, an eager list of the same typed rows, or an eager list
 * built from SQL they supply.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.upl;

import com.solroren.dbAnnotations.ResultSet;

import java.util.List;

public abstract class UplsDao {

    /**
     * Produces header rows and item rows in one result. The first branch gives one itemType 0 row
     * for each lookup type that has a property active today. The second branch gives one itemType
     * 1 row for each active property. Type 1 properties with ObjectType 4 or 5 are left out of
     * both. Sorting by typeId and then short name puts each header ahead of its items, because the
     * header's name is null and SQLite sorts nulls first.
     */
    private static final String SQL_GET_LIST = "SELECT " +
            "0 itemType, " +
            "(SELECT count(*) FROM tblUPLProperties WHERE Type = typeId" +
            " AND DATE('now', 'localtime') BETWEEN DATE(Begin_time) AND DATE(End_time) AND (Type IN (0, 2, 3, 6, 7, 9, 11) OR (Type = 1 " +
            "AND  ObjectType <> 4 AND ObjectType <> 5)) " +
            " ) itemCount, " +
            "typeId, " +
            "typeName, " +
            "null uplId, " +
            "null uplShortName, " +
            "null uplObjectType " +
            "FROM ( " +
            "SELECT LKey AS typeId, LValue AS typeName, TableName, FieldName, Status " +
            "FROM tblGlobalLookup " +
            "WHERE LKey IN (0, 1, 2, 3, 6, 7, 9, 11) " +
            "AND TableName LIKE 'tblUPLProperties' " +
            "AND FieldName LIKE 'Type' " +
            "AND Status = 2 " +
            ") " +
            "WHERE itemCount > 0 " +
            "UNION ALL " +
            "SELECT 1, 0, Type, null, (UPL_id) uplId, (UPLShortname) uplShortName, (ObjectType) uplObjectType " +
            "FROM tblUPLProperties " +
            "WHERE DATE('now', 'localtime') BETWEEN DATE(Begin_time) AND DATE(End_time) " +
            "AND (Type IN (0, 2, 3, 6, 7, 9, 11) OR (Type = 1 " +
            "AND  uplObjectType <> 4 AND uplObjectType <> 5)) " +
            "ORDER BY typeId ASC, UPLShortname ASC ";

    /**
     * Returns a new implementation instance on each call.
     */
    public static UplsDao get() {
        return new UplsDao_Impl();
    }

    public abstract ResultSet<UplModel> getUplTypeNameRS();

    public abstract List<UplModel> getUplTypeNameList();

    public abstract List<UplListModel> getUplsList(String sql);
}
