/*
 * Runs UPL queries through MainDbProvider and maps each cursor row into a UplListModel or
 * UplModel, matching columns by name. Column indexes are looked up once per query, and every row
 * is then read at those indexes. The two list methods drain the cursor and close it before
 * returning an unmodifiable list. getUplTypeNameRS instead keeps its cursor open and yields rows
 * one at a time until close() is called on the result.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.upl;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class UplsDao_Impl extends UplsDao {

    /**
     * Executes SQL built by the caller, who must replace every :name: placeholder first. A query
     * that still holds one, for example WHERE id = :custId:, is rejected before anything runs.
     */
    public List<UplListModel> getUplsList(String sql) {
        // The pattern needs a letter plus at least one more word character between the colons, so
        // :ab: matches while :a: does not.
        if ( sql .matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        } else try (Cursor cur = MainDbProvider.query(sql)) {
            ArrayList localList = new ArrayList();
            // Indexes are resolved by name, so the caller's SQL must alias its columns as id,
            // Name, ProductQty, minPrice, maxPrice and SortOrder.
            final String[] listCol = cur.getColumnNames();
            final int idx_id = MainDbProvider.getColumnIndex(listCol, "id");
            final int idx_Name = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_ProductQty = MainDbProvider.getColumnIndex(listCol, "ProductQty");
            final int idx_minPrice = MainDbProvider.getColumnIndex(listCol, "minPrice");
            final int idx_maxPrice = MainDbProvider.getColumnIndex(listCol, "maxPrice");
            final int idx_SortOrder = MainDbProvider.getColumnIndex(listCol, "SortOrder");

            while(cur.moveToNext()) {
    			UplListModel obj = new UplListModel();
      	        obj.id = cur.isNull(idx_id) ? null : cur.getString(idx_id);
   	            obj.name = cur.isNull(idx_Name) ? null : cur.getString(idx_Name);
   	            // Only id, name and order are null-checked. order is a boxed Integer so that a
   	            // NULL SortOrder stays apart from 0, while qty, min and max go straight into
   	            // primitives.
   	            obj.qty = cur.getInt(idx_ProductQty);
   	            obj.min = cur.getDouble(idx_minPrice);
   	            obj.max = cur.getDouble(idx_maxPrice);
   	            obj.order = cur.isNull(idx_SortOrder) ? null : cur.getInt(idx_SortOrder);

   	            localList.add(obj);
    		}
    		
            // Try-with-resources closes the cursor once this value is built, and the returned list
            // cannot be modified.
            return Collections.unmodifiableList(localList);
        }
    }

    /**
     * Returns a lazy view over the fixed UPL query. The cursor stays open until the caller calls
     * close() on the result, so closing it is the caller's job.
     */
    public ResultSet<UplModel> getUplTypeNameRS() {
		final Cursor cursor = MainDbProvider.query("SELECT 0 itemType, (SELECT count(*) FROM tblUPLProperties WHERE Type = typeId AND DATE('now', 'localtime') BETWEEN DATE(Begin_time) AND DATE(End_time) AND (Type IN (0, 2, 3, 6, 7, 9, 11) OR (Type = 1 AND  ObjectType <> 4 AND ObjectType <> 5))  ) itemCount, typeId, typeName, null uplId, null uplShortName, null uplObjectType FROM ( SELECT LKey AS typeId, LValue AS typeName, TableName, FieldName, Status FROM tblGlobalLookup WHERE LKey IN (0, 1, 2, 3, 6, 7, 9, 11) AND TableName LIKE 'tblUPLProperties' AND FieldName LIKE 'Type' AND Status = 2 ) WHERE itemCount > 0 UNION ALL SELECT 1, 0, Type, null, (UPL_id) uplId, (UPLShortname) uplShortName, (ObjectType) uplObjectType FROM tblUPLProperties WHERE DATE('now', 'localtime') BETWEEN DATE(Begin_time) AND DATE(End_time) AND (Type IN (0, 2, 3, 6, 7, 9, 11) OR (Type = 1 AND  uplObjectType <> 4 AND uplObjectType <> 5)) ORDER BY typeId ASC, UPLShortname ASC ");

        // Moves to the first row up front because next() reads the current row before advancing.
        // With no rows the cursor reports after-last, so hasNext is false from the start.
        cursor.moveToFirst();
        return new ResultSet<UplModel>() {
            // These field initialisers run once, when the ResultSet is created, after the cursor
            // has been positioned.
            String[] listCol = cursor.getColumnNames();


            int idx_itemType = MainDbProvider.getColumnIndex(listCol, "itemType");
            int idx_itemCount = MainDbProvider.getColumnIndex(listCol, "itemCount");
            int idx_typeId = MainDbProvider.getColumnIndex(listCol, "typeId");
            int idx_typeName = MainDbProvider.getColumnIndex(listCol, "typeName");
            int idx_uplId = MainDbProvider.getColumnIndex(listCol, "uplId");
            int idx_uplName = MainDbProvider.getColumnIndex(listCol, "uplShortName");
            int idx_uplObjectType = MainDbProvider.getColumnIndex(listCol, "uplObjectType");

            @Override
            public Iterator<UplModel> iterator() {
                // Every iterator() call shares the same cursor and position, so a second iteration
                // carries on where the first stopped instead of restarting.
                return new Iterator<UplModel>() {
                    @Override
                    public boolean hasNext() {
                        return !cursor.isAfterLast();
                    }

                    @Override
                    public UplModel next() {
                        UplModel obj = new UplModel();
                        obj.itemType = cursor.getInt(idx_itemType);
                        obj.itemCount = cursor.getInt(idx_itemCount);
                        obj.typeId = cursor.getInt(idx_typeId);
                        obj.typeName = cursor.isNull(idx_typeName) ? null : cursor.getString(idx_typeName);
                        // Header rows select null for uplId, uplShortName and uplObjectType. Only
                        // the name gets a null check, so uplName stays null on a header.
                        obj.uplId = cursor.getInt(idx_uplId);
                        obj.uplName = cursor.isNull(idx_uplName) ? null : cursor.getString(idx_uplName);
                        obj.uplObjectType = cursor.getInt(idx_uplObjectType);

                        // Advancing after the read is what makes hasNext turn false once the last
                        // row has been returned.
                        cursor.moveToNext();
                        return obj;
                    }
                };
            }

            @Override
            public void close() {
                // Checking isClosed first lets close() be called more than once.
                if(!cursor.isClosed()){
                    cursor.close();
                }
            }
        };
    }

    /**
     * Eager form of getUplTypeNameRS. It runs the same query with the same mapping, but copies all
     * rows into a list and closes the cursor before returning.
     */
    public List<UplModel> getUplTypeNameList() {
        try (Cursor cur = MainDbProvider.query("SELECT 0 itemType, (SELECT count(*) FROM tblUPLProperties WHERE Type = typeId AND DATE('now', 'localtime') BETWEEN DATE(Begin_time) AND DATE(End_time) AND (Type IN (0, 2, 3, 6, 7, 9, 11) OR (Type = 1 AND  ObjectType <> 4 AND ObjectType <> 5))  ) itemCount, typeId, typeName, null uplId, null uplShortName, null uplObjectType FROM ( SELECT LKey AS typeId, LValue AS typeName, TableName, FieldName, Status FROM tblGlobalLookup WHERE LKey IN (0, 1, 2, 3, 6, 7, 9, 11) AND TableName LIKE 'tblUPLProperties' AND FieldName LIKE 'Type' AND Status = 2 ) WHERE itemCount > 0 UNION ALL SELECT 1, 0, Type, null, (UPL_id) uplId, (UPLShortname) uplShortName, (ObjectType) uplObjectType FROM tblUPLProperties WHERE DATE('now', 'localtime') BETWEEN DATE(Begin_time) AND DATE(End_time) AND (Type IN (0, 2, 3, 6, 7, 9, 11) OR (Type = 1 AND  uplObjectType <> 4 AND uplObjectType <> 5)) ORDER BY typeId ASC, UPLShortname ASC ")) {
            ArrayList localList = new ArrayList();
            final String[] listCol = cur.getColumnNames();
            final int idx_itemType = MainDbProvider.getColumnIndex(listCol, "itemType");
            final int idx_itemCount = MainDbProvider.getColumnIndex(listCol, "itemCount");
            final int idx_typeId = MainDbProvider.getColumnIndex(listCol, "typeId");
            final int idx_typeName = MainDbProvider.getColumnIndex(listCol, "typeName");
            final int idx_uplId = MainDbProvider.getColumnIndex(listCol, "uplId");
            final int idx_uplName = MainDbProvider.getColumnIndex(listCol, "uplShortName");
            final int idx_uplObjectType = MainDbProvider.getColumnIndex(listCol, "uplObjectType");

            // A fresh query cursor sits before the first row, so moveToNext both advances and
            // reports whether a row exists. An empty result gives an empty list.
            while(cur.moveToNext()) {
    			UplModel obj = new UplModel();
      	        obj.itemType = cur.getInt(idx_itemType);
      	        obj.itemCount = cur.getInt(idx_itemCount);
      	        obj.typeId = cur.getInt(idx_typeId);
   	            obj.typeName = cur.isNull(idx_typeName) ? null : cur.getString(idx_typeName);
   	            obj.uplId = cur.getInt(idx_uplId);
   	            obj.uplName = cur.isNull(idx_uplName) ? null : cur.getString(idx_uplName);
   	            obj.uplObjectType = cur.getInt(idx_uplObjectType);
   	            localList.add(obj);
    		}
    		
            return Collections.unmodifiableList(localList);
        }
    }
}
