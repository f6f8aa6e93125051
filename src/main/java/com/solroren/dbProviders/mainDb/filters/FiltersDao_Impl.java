/*
 * Maps the rows of caller-built SQL queries on the main database into filter entities, with one
 * method per entity type. Every method first rejects a query that still holds a colon-wrapped
 * placeholder such as :typeId:, then runs it through MainDbProvider.query. Most methods return a
 * lazy ResultSet that keeps its cursor open, looks up column indexes by name once, and builds one
 * fresh entity from the current row on each next() call; the caller must close that ResultSet to
 * release the cursor. The single-row methods and getCustomFilterModels read everything at once
 * inside try-with-resources, so their cursor is already closed when they return.
 */
package com.solroren.dbProviders.mainDb.filters;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.bautechnic.ProductFiltersMLValueEntity;
import com.solroren.dbProviders.mainDb.filters.customFilters.CustomFilterModel;
import com.solroren.dbProviders.mainDb.filters.customFilters.FavoriteFilterEntity;
import com.solroren.dbProviders.mainDb.filters.inventorization.EquipmentFilterEntity;
import com.solroren.dbProviders.mainDb.filters.investment.ClassificationValueEntity;
import com.solroren.dbProviders.mainDb.filters.local_pos.LocalPosFiltersMLValueEntity;
import com.solroren.dbProviders.mainDb.filters.outlets.OrgStrValueEntity;
import com.solroren.dbProviders.mainDb.filters.outlets.OutletAltClassificationValueEntity;
import com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity;
import com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity2;
import com.solroren.dbProviders.mainDb.filters.pos.EquipmentFilterValueEntity;
import com.solroren.dbProviders.mainDb.filters.price_cut.PCTValueEntity;
import com.solroren.dbProviders.mainDb.filters.requests.KladrValueEntity;
import com.solroren.dbProviders.mainDb.filters.territory.OutletTerClassValueEntity;
import com.solroren.dbProviders.mainDb.filters.treeAdapter.AltClassificationFiltersTreeListValueEntity;
import com.solroren.dbProviders.mainDb.filters.treeAdapter.ProductFiltersTreeListValueEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implements FiltersDao's query methods and declares no fields, so calls share no state; each call
 * owns only the cursor it opens itself.
 */
final class FiltersDao_Impl extends FiltersDao {
/**
 * Returns a lazy ResultSet of EquipmentFilterEntity covering every row of the query. No row is
 * read until the caller iterates, and the cursor stays open until close() is called on the result,
 * so callers must close it even when they stop iterating early.
 */
@Override
public ResultSet<EquipmentFilterEntity> getEquipmentFilterEntitys( final String query ){
        // Rejects a query that still holds a placeholder: a colon, a letter, at least one more
        // word character and a closing colon. For example, "WHERE Id = :typeId:" throws, while
        // ":x:" passes because nothing follows the x before the colon, and a time such as
        // '12:30:45' passes because a digit follows the colon. Substitution must therefore be done
        // before this call.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // The cursor is not closed in this method. Ownership passes to the returned ResultSet, and
        // its close() releases the cursor.
        Cursor c = MainDbProvider.query(query);
        // Moving to the first row lets hasNext test isAfterLast directly. On an empty result an
        // Android cursor reports isAfterLast as true, so iteration yields nothing and no row is
        // read.
        c.moveToFirst();
        return new ResultSet<EquipmentFilterEntity>() {
            // Holds the column-name array so that every later initializer reuses a single
            // getColumnNames() result. Only the first initializer assigns it, so these field
            // initializers must stay in this order.
            String[] listCol;
        
            // Column indexes are resolved once, when the ResultSet is built, and are not looked up
            // again per row. Mind the mapping: mTypeId is read from the GroupId column and
            // mModelId from the TypeId column.
            int idx_mTypeId = MainDbProvider.getColumnIndex(listCol=c.getColumnNames(), "GroupId");
              
            int idx_mModelId = MainDbProvider.getColumnIndex(listCol, "TypeId");
              
            int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
              
            int idx_mMembersCount = MainDbProvider.getColumnIndex(listCol, "MembersCount");
              
            int idx_mLevel = MainDbProvider.getColumnIndex(listCol, "Level");
        

            @Override
            public Iterator<EquipmentFilterEntity> iterator() {
                // Each iterator() call creates a new iterator over the same shared cursor and does
                // not rewind it. A second loop therefore continues where the first stopped, or
                // yields nothing after a full pass. Iterate the result only once.
                return new Iterator<EquipmentFilterEntity>() {
                    @Override
                    public boolean hasNext() {
                        // True while the cursor sits on a row. Because next() advances the cursor
                        // after reading, this reports whether the following next() has a row to
                        // read.
                        return !c.isAfterLast();
                    }

                    @Override
                    public EquipmentFilterEntity next() {
                        // Call next() only after hasNext() returns true. It reads the current row
                        // without checking the cursor position, then moves on.
                        EquipmentFilterEntity model = new EquipmentFilterEntity();
                        
                        
                              // Numeric columns are read with getLong or getInt and no null check,
                              // while Name goes through isNull and keeps SQL NULL as null.
                              model.mTypeId = c.getLong(idx_mTypeId);
                        
                              model.mModelId = c.getLong(idx_mModelId);
                        
                              model.mName = (c.isNull(idx_mName) ? null : (c.getString(idx_mName)));
                        
                              model.mMembersCount = c.getInt(idx_mMembersCount);
                        
                              model.mLevel = c.getInt(idx_mLevel);
                        
                        // Advancing after the read leaves the cursor on the row for the next call,
                        // or past the end after the last row, which makes hasNext() return false.
                        c.moveToNext();

                        return model;
                    }
                };
            }

            @Override
            public void close() {
                // The isClosed guard lets close() be called more than once, for example by both a
                // finally block and a wrapper, without closing the cursor twice.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        };
    }

/**
 * Lazy ResultSet of OutletTerClassValueEntity that follows the same open-cursor pattern as
 * getEquipmentFilterEntitys. The caller owns the cursor through the result and must close it.
 */
@Override
public ResultSet<OutletTerClassValueEntity> getOutletTerClassValueModels( final String query ){
        // Same placeholder check as the other methods. A query still holding a placeholder such as
        // :subTypeId: fails here, before any cursor is opened, so nothing needs closing on this
        // path.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // The cursor lives as long as the returned ResultSet does. An empty result leaves
        // hasNext() false from the start.
        Cursor c = MainDbProvider.query(query);
        c.moveToFirst();
        return new ResultSet<OutletTerClassValueEntity>() {
            String[] listCol;
        
            // TypeId, SubTypeId, ChildCount and Lvl are all read as int. Only Name is nullable, so
            // a NULL in any other of these columns is read without an isNull check.
            int idx_mTypeId = MainDbProvider.getColumnIndex(listCol=c.getColumnNames(), "TypeId");
              
            int idx_mSubTypeId = MainDbProvider.getColumnIndex(listCol, "SubTypeId");
              
            int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
              
            int idx_mChildCount = MainDbProvider.getColumnIndex(listCol, "ChildCount");
              
            int idx_mLvl = MainDbProvider.getColumnIndex(listCol, "Lvl");
        

            @Override
            public Iterator<OutletTerClassValueEntity> iterator() {
                return new Iterator<OutletTerClassValueEntity>() {
                    @Override
                    public boolean hasNext() {
                        // The iterator shares its cursor with the enclosing ResultSet, so
                        // interleaving two iterators would make them alternate rows.
                        return !c.isAfterLast();
                    }

                    @Override
                    public OutletTerClassValueEntity next() {
                        OutletTerClassValueEntity model = new OutletTerClassValueEntity();
                        
                        
                              // Field-for-column mapping here matches getOutletTerClassValueModel.
                              // Change both together so list and single results agree.
                              model.mTypeId = c.getInt(idx_mTypeId);
                        
                              model.mSubTypeId = c.getInt(idx_mSubTypeId);
                        
                              model.mName = (c.isNull(idx_mName) ? null : (c.getString(idx_mName)));
                        
                              model.mChildCount = c.getInt(idx_mChildCount);
                        
                              model.mLvl = c.getInt(idx_mLvl);
                        
                        // Advancing here, after all columns are read, is what moves the next call
                        // on to the following row.
                        c.moveToNext();

                        return model;
                    }
                };
            }

            @Override
            public void close() {
                // Closing is left to the caller; iterating to the end does not close the cursor.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        };
    }

/**
 * Reads only the first row of the query into one OutletTerClassValueEntity, or returns null when
 * the query yields no rows. Any further rows are ignored.
 */
@Override
public OutletTerClassValueEntity getOutletTerClassValueModel( final String query ){
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // try-with-resources closes the cursor on every exit, including the early null return and
        // any exception thrown while reading columns.
        try (Cursor c = MainDbProvider.query(query)) {
            // A false result from moveToFirst means the result is empty, and null is returned
            // instead of an entity with default values.
            if(!c.moveToFirst())
                return null;

        
                // Each index lookup calls getColumnNames() again; the indexes are used only for
                // this single row.
                int idx_mTypeId = MainDbProvider.getColumnIndex(c.getColumnNames(), "TypeId");
                int idx_mSubTypeId = MainDbProvider.getColumnIndex(c.getColumnNames(), "SubTypeId");
                int idx_mName = MainDbProvider.getColumnIndex(c.getColumnNames(), "Name");
                int idx_mChildCount = MainDbProvider.getColumnIndex(c.getColumnNames(), "ChildCount");
                int idx_mLvl = MainDbProvider.getColumnIndex(c.getColumnNames(), "Lvl");
        

            OutletTerClassValueEntity model = new OutletTerClassValueEntity();

        
            
                  // Same column-to-field mapping as getOutletTerClassValueModels: int for TypeId,
                  // SubTypeId, ChildCount and Lvl, nullable string for Name.
                  model.mTypeId = c.getInt(idx_mTypeId);
                
            
            
                  model.mSubTypeId = c.getInt(idx_mSubTypeId);
                
            
            
                  model.mName = (c.isNull(idx_mName) ? null : (c.getString(idx_mName)));
                
            
            
                  model.mChildCount = c.getInt(idx_mChildCount);
                
            
            
                  model.mLvl = c.getInt(idx_mLvl);
                
            

            // The returned entity holds copied primitive and string values, so it remains usable
            // after the cursor is closed.
            return model;
        }
    }

/**
 * Lazy ResultSet of EquipmentFilterValueEntity. Each row carries a three-part key (CategoryId,
 * GroupId and TypeId) plus a display name, member count and level.
 */
@Override
public ResultSet<EquipmentFilterValueEntity> getEquipmentFilterValueModels( final String query ){
        // Placeholder check: a query such as "WHERE CategoryId = :cat:" throws until :cat: is
        // replaced.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // The cursor is handed to the returned ResultSet and is closed only through its close().
        Cursor c = MainDbProvider.query(query);
        c.moveToFirst();
        return new ResultSet<EquipmentFilterValueEntity>() {
            String[] listCol;
        
            // The three key columns are read as long, unlike the int level and member count, so
            // ids wider than 32 bits are kept whole.
            int idx_mCategory = MainDbProvider.getColumnIndex(listCol=c.getColumnNames(), "CategoryId");
              
            int idx_mGroup = MainDbProvider.getColumnIndex(listCol, "GroupId");
              
            int idx_mType = MainDbProvider.getColumnIndex(listCol, "TypeId");
              
            int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
              
            int idx_mMembersCount = MainDbProvider.getColumnIndex(listCol, "MembersCount");
              
            int idx_mLevel = MainDbProvider.getColumnIndex(listCol, "Level");
        

            @Override
            public Iterator<EquipmentFilterValueEntity> iterator() {
                return new Iterator<EquipmentFilterValueEntity>() {
                    @Override
                    public boolean hasNext() {
                        // Empty results report isAfterLast right away, so no entity is built.
                        return !c.isAfterLast();
                    }

                    @Override
                    public EquipmentFilterValueEntity next() {
                        EquipmentFilterValueEntity model = new EquipmentFilterValueEntity();
                        
                        
                              // mCategory, mGroup and mType are read without a null check; only
                              // mName keeps SQL NULL as null.
                              model.mCategory = c.getLong(idx_mCategory);
                        
                              model.mGroup = c.getLong(idx_mGroup);
                        
                              model.mType = c.getLong(idx_mType);
                        
                              model.mName = (c.isNull(idx_mName) ? null : (c.getString(idx_mName)));
                        
                              model.mMembersCount = c.getInt(idx_mMembersCount);
                        
                              model.mLevel = c.getInt(idx_mLevel);
                        
                        // Advance after reading so the following call sees the next row.
                        c.moveToNext();

                        return model;
                    }
                };
            }

            @Override
            public void close() {
                // Guarded close lets callers close more than once without acting twice.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        };
    }

/**
 * Lazy ResultSet of OutletGroupValueEntity, reading the lowercase columns children, level and
 * parrent together with Id and Name.
 */
@Override
public ResultSet<OutletGroupValueEntity> getOutletGroupValueModels( final String query ){
        // Same placeholder rejection as the other methods, done before the query runs.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // The cursor stays open for the life of the returned ResultSet and is closed only through
        // it.
        Cursor c = MainDbProvider.query(query);
        c.moveToFirst();
        return new ResultSet<OutletGroupValueEntity>() {
            String[] listCol;
        
            // The column lookups use the exact lowercase names children, level and parrent, so the
            // query's select list must use these aliases. getOutletGroupValueModel2s uses
            // capitalised names for the same kind of data.
            int idx_mId = MainDbProvider.getColumnIndex(listCol=c.getColumnNames(), "Id");
              
            int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
              
            int idx_mChildren = MainDbProvider.getColumnIndex(listCol, "children");
              
            int idx_mLevel = MainDbProvider.getColumnIndex(listCol, "level");
              
            int idx_mParrent = MainDbProvider.getColumnIndex(listCol, "parrent");
        

            @Override
            public Iterator<OutletGroupValueEntity> iterator() {
                return new Iterator<OutletGroupValueEntity>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }

                    @Override
                    public OutletGroupValueEntity next() {
                        OutletGroupValueEntity model = new OutletGroupValueEntity();
                        
                        
                              // mId is kept as a nullable string here, while
                              // getOutletAltClassificationValueEntitys reads the same Id column as
                              // an int.
                              model.mId = (c.isNull(idx_mId) ? null : (c.getString(idx_mId)));
                        
                              model.mName = (c.isNull(idx_mName) ? null : c.getString(idx_mName));
                        
                              model.mChildren = c.getInt(idx_mChildren);
                        
                              model.mLevel = c.getInt(idx_mLevel);
                        
                              // parrent is read as an int with no null check, unlike
                              // getOutletGroupValueModel2s, which reads Parent as a nullable
                              // string.
                              model.mParrent = c.getInt(idx_mParrent);
                        
                        // Moving past the row only after all five columns are read keeps each
                        // entity tied to a single row.
                        c.moveToNext();

                        return model;
                    }
                };
            }

            @Override
            public void close() {
                // Repeated close() calls act only once because of this isClosed check.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        };
    }

/**
 * Lazy ResultSet of OutletGroupValueEntity2. Compared with getOutletGroupValueModels it adds
 * OutletGroup and OutletType, reads Parent as a nullable string, and allows Children to be NULL.
 */
@Override
public ResultSet<OutletGroupValueEntity2> getOutletGroupValueModel2s( final String query ){
        // Placeholder check, as in every method here.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // The returned ResultSet owns this cursor until its close() runs.
        Cursor c = MainDbProvider.query(query);
        c.moveToFirst();
        return new ResultSet<OutletGroupValueEntity2>() {
            String[] listCol;
        
            int idx_mId = MainDbProvider.getColumnIndex(listCol=c.getColumnNames(), "Id");
              
            int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
              
            int idx_mChildren = MainDbProvider.getColumnIndex(listCol, "Children");
              
            int idx_mLevel = MainDbProvider.getColumnIndex(listCol, "Level");
              
            // mParrent is filled from the Parent column; mGroup and mType come from OutletGroup
            // and OutletType.
            int idx_mParrent = MainDbProvider.getColumnIndex(listCol, "Parent");
              
            int idx_mGroup = MainDbProvider.getColumnIndex(listCol, "OutletGroup");
              
            int idx_mType = MainDbProvider.getColumnIndex(listCol, "OutletType");
        

            @Override
            public Iterator<OutletGroupValueEntity2> iterator() {
                return new Iterator<OutletGroupValueEntity2>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }

                    @Override
                    public OutletGroupValueEntity2 next() {
                        OutletGroupValueEntity2 model = new OutletGroupValueEntity2();
                        
                        
                              model.mId = (c.isNull(idx_mId) ? null : (c.getString(idx_mId)));
                        
                              model.mName = (c.isNull(idx_mName) ? null : (c.getString(idx_mName)));
                        
                              // The conditional mixes null with an int, so its type is Integer. A
                              // NULL Children gives null, and a stored 3 gives the boxed 3.
                              model.mChildren = (c.isNull(idx_mChildren) ? null : (c.getInt(idx_mChildren)));
                        
                              model.mLevel = c.getInt(idx_mLevel);
                        
                              // A NULL Parent stays null here instead of being read as a number.
                              model.mParrent = (c.isNull(idx_mParrent) ? null : (c.getString(idx_mParrent)));
                        
                              model.mGroup = c.getInt(idx_mGroup);
                        
                              model.mType = c.getInt(idx_mType);
                        
                        // The cursor advances only after all seven columns are read.
                        c.moveToNext();

                        return model;
                    }
                };
            }

            @Override
            public void close() {
                // close() may be called more than once; only the first call closes the cursor.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        };
    }

/**
 * Lazy ResultSet of GeographyValueEntity. mName comes from GeographyName and mGuid from
 * GeographyId, and both are kept as strings.
 */
@Override
public ResultSet<GeographyValueEntity> getGeographyValueModels( final String query ){
        // Queries with an unreplaced placeholder are refused before MainDbProvider.query runs.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // The cursor is kept open inside the returned ResultSet until it is closed.
        Cursor c = MainDbProvider.query(query);
        c.moveToFirst();
        return new ResultSet<GeographyValueEntity>() {
            String[] listCol;
        
            int idx_mName = MainDbProvider.getColumnIndex(listCol=c.getColumnNames(), "GeographyName");
              
            int idx_mGuid = MainDbProvider.getColumnIndex(listCol, "GeographyId");
              
            // ParentId is read as a nullable string, so a row whose ParentId is NULL produces an
            // entity with mParentId null.
            int idx_mParentId = MainDbProvider.getColumnIndex(listCol, "ParentId");
              
            int idx_mChildCount = MainDbProvider.getColumnIndex(listCol, "ChildCount");
              
            int idx_mLevel = MainDbProvider.getColumnIndex(listCol, "Level");
        

            @Override
            public Iterator<GeographyValueEntity> iterator() {
                return new Iterator<GeographyValueEntity>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }

                    @Override
                    public GeographyValueEntity next() {
                        GeographyValueEntity model = new GeographyValueEntity();
                        
                        
                              model.mName = (c.isNull(idx_mName) ? null : (c.getString(idx_mName)));
                        
                              model.mGuid = (c.isNull(idx_mGuid) ? null : (c.getString(idx_mGuid)));
                        
                              model.mParentId = (c.isNull(idx_mParentId) ? null : (c.getString(idx_mParentId)));
                        
                              // ChildCount and Level are read as int without a null check.
                              model.mChildCount = c.getInt(idx_mChildCount);
                        
                              model.mLevel = c.getInt(idx_mLevel);
                        
                        // Advance so the following next() reads the following row.
                        c.moveToNext();

                        return model;
                    }
                };
            }

            @Override
            public void close() {
                // Idempotent close through the isClosed guard.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        };
    }

/**
 * Lazy ResultSet of ListItemValueEntity with three columns: FilterIntId as an int, and
 * FilterStringId and FilterValue as nullable strings.
 */
@Override
public ResultSet<ListItemValueEntity> getListItemValueModels( final String query ){
        // Placeholder check, identical to the other methods.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // Cursor ownership passes to the returned ResultSet.
        Cursor c = MainDbProvider.query(query);
        c.moveToFirst();
        return new ResultSet<ListItemValueEntity>() {
            String[] listCol;
        
            int idx_filterIntId = MainDbProvider.getColumnIndex(listCol=c.getColumnNames(), "FilterIntId");
              
            int idx_filterStringId = MainDbProvider.getColumnIndex(listCol, "FilterStringId");
              
            int idx_filterValue = MainDbProvider.getColumnIndex(listCol, "FilterValue");
        

            @Override
            public Iterator<ListItemValueEntity> iterator() {
                return new Iterator<ListItemValueEntity>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }

                    @Override
                    public ListItemValueEntity next() {
                        ListItemValueEntity model = new ListItemValueEntity();
                        
                        
                              // FilterIntId has no null check. A row can carry both an int id and
                              // a string id, and both fields are filled from the same row.
                              model.filterIntId = c.getInt(idx_filterIntId);
                        
                              model.filterStringId = (c.isNull(idx_filterStringId) ? null : (c.getString(idx_filterStringId)));
                        
                              model.filterValue = (c.isNull(idx_filterValue) ? null : (c.getString(idx_filterValue)));
                        
                        // The cursor moves on only after the row's three columns are copied.
                        c.moveToNext();

                        return model;
                    }
                };
            }

            @Override
            public void close() {
                // Closing twice has no extra effect because of this guard.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        };
    }

/**
 * Lazy ResultSet of ListItemValueEntityColored. It is the same as getListItemValueModels plus a
 * colour flag read from FilterIsColored.
 */
@Override
public ResultSet<ListItemValueEntityColored> getListItemValueModelColoreds( final String query ){
        // A remaining placeholder makes the method throw before the query runs.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // The returned ResultSet holds this cursor open until it is closed.
        Cursor c = MainDbProvider.query(query);
        c.moveToFirst();
        return new ResultSet<ListItemValueEntityColored>() {
            String[] listCol;
        
            int idx_filterIsColored = MainDbProvider.getColumnIndex(listCol=c.getColumnNames(), "FilterIsColored");
              
            int idx_filterIntId = MainDbProvider.getColumnIndex(listCol, "FilterIntId");
              
            int idx_filterStringId = MainDbProvider.getColumnIndex(listCol, "FilterStringId");
              
            int idx_filterValue = MainDbProvider.getColumnIndex(listCol, "FilterValue");
        

            @Override
            public Iterator<ListItemValueEntityColored> iterator() {
                return new Iterator<ListItemValueEntityColored>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }

                    @Override
                    public ListItemValueEntityColored next() {
                        ListItemValueEntityColored model = new ListItemValueEntityColored();
                        
                        
                              // Any non-zero value counts as true: 1 gives true, 0 gives false,
                              // and 2 or -1 also give true. No isNull check is made for this
                              // column.
                              model.filterIsColored = c.getLong(idx_filterIsColored) != 0;
                        
                              model.filterIntId = c.getInt(idx_filterIntId);
                        
                              model.filterStringId = (c.isNull(idx_filterStringId) ? null : (c.getString(idx_filterStringId)));
                        
                              model.filterValue = (c.isNull(idx_filterValue) ? null : (c.getString(idx_filterValue)));
                        
                        // The cursor advances after the row's four columns are read.
                        c.moveToNext();

                        return model;
                    }
                };
            }

            @Override
            public void close() {
                // close() acts only while the cursor is still open.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        };
    }

/**
 * Lazy ResultSet of ClassificationValueEntity: a tree node with a string id from
 * InvestmentClassificationId, a name, a string ParentId and a child count.
 */
@Override
public ResultSet<ClassificationValueEntity> getClassificationValueEntitys( final String query ){
        // Placeholder rejection, as elsewhere.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // This cursor is released only through the returned ResultSet's close().
        Cursor c = MainDbProvider.query(query);
        c.moveToFirst();
        return new ResultSet<ClassificationValueEntity>() {
            String[] listCol;
        
            // mGuid is filled from the InvestmentClassificationId column and kept as a nullable
            // string.
            int idx_mGuid = MainDbProvider.getColumnIndex(listCol=c.getColumnNames(), "InvestmentClassificationId");
              
            int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
              
            int idx_mParentId = MainDbProvider.getColumnIndex(listCol, "ParentId");
              
            int idx_mChildCount = MainDbProvider.getColumnIndex(listCol, "ChildCount");
        

            @Override
            public Iterator<ClassificationValueEntity> iterator() {
                return new Iterator<ClassificationValueEntity>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }

                    @Override
                    public ClassificationValueEntity next() {
                        ClassificationValueEntity model = new ClassificationValueEntity();
                        
                        
                              model.mGuid = (c.isNull(idx_mGuid) ? null : (c.getString(idx_mGuid)));
                        
                              model.mName = (c.isNull(idx_mName) ? null : (c.getString(idx_mName)));
                        
                              model.mParentId = (c.isNull(idx_mParentId) ? null : (c.getString(idx_mParentId)));
                        
                              // ChildCount is the only numeric column and is read as int without a
                              // null check.
                              model.mChildCount = c.getInt(idx_mChildCount);
                        
                        // The cursor moves to the next row once this entity is complete.
                        c.moveToNext();

                        return model;
                    }
                };
            }

            @Override
            public void close() {
                // Guarded close, so calling close() twice does nothing the second time.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        };
    }

/**
 * Lazy ResultSet of OrgStrValueEntity: a tree node with string Id and ParentId, level, child count
 * and a delegated flag.
 */
@Override
public ResultSet<OrgStrValueEntity> getOrgStrValueEntitys( final String query ){
        // Throws on an unreplaced placeholder such as :orgId:.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // Ownership of the cursor moves to the returned ResultSet.
        Cursor c = MainDbProvider.query(query);
        c.moveToFirst();
        return new ResultSet<OrgStrValueEntity>() {
            String[] listCol;
        
            int idx_mId = MainDbProvider.getColumnIndex(listCol=c.getColumnNames(), "Id");
              
            int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
              
            int idx_mParentId = MainDbProvider.getColumnIndex(listCol, "ParentId");
              
            int idx_mLevel = MainDbProvider.getColumnIndex(listCol, "Level");
              
            int idx_mChildCount = MainDbProvider.getColumnIndex(listCol, "ChildCount");
              
            // mIsDelegated is filled from the column named Delegated, not IsDelegated.
            int idx_mIsDelegated = MainDbProvider.getColumnIndex(listCol, "Delegated");
        

            @Override
            public Iterator<OrgStrValueEntity> iterator() {
                return new Iterator<OrgStrValueEntity>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }

                    @Override
                    public OrgStrValueEntity next() {
                        OrgStrValueEntity model = new OrgStrValueEntity();
                        
                        
                              model.mId = (c.isNull(idx_mId) ? null : (c.getString(idx_mId)));
                        
                              model.mName = (c.isNull(idx_mName) ? null : (c.getString(idx_mName)));
                        
                              model.mParentId = (c.isNull(idx_mParentId) ? null : (c.getString(idx_mParentId)));
                        
                              model.mLevel = c.getInt(idx_mLevel);
                        
                              model.mChildCount = c.getInt(idx_mChildCount);
                        
                              // Any non-zero Delegated value maps to true; for example 1 gives
                              // true and 0 gives false.
                              model.mIsDelegated = c.getLong(idx_mIsDelegated) != 0;
                        
                        // The cursor advances once all six columns are copied.
                        c.moveToNext();

                        return model;
                    }
                };
            }

            @Override
            public void close() {
                // Repeated close() calls act only once.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        };
    }

/**
 * Lazy ResultSet of OutletAltClassificationValueEntity. It reads the same Id, Name, children,
 * level and parrent columns as getOutletGroupValueModels, but every numeric field here, id
 * included, is an int.
 */
@Override
public ResultSet<OutletAltClassificationValueEntity> getOutletAltClassificationValueEntitys( final String query ){
        // Placeholder check before the query runs.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // The cursor is closed only by the returned ResultSet's close().
        Cursor c = MainDbProvider.query(query);
        c.moveToFirst();
        return new ResultSet<OutletAltClassificationValueEntity>() {
            String[] listCol;
        
            int idx_id = MainDbProvider.getColumnIndex(listCol=c.getColumnNames(), "Id");
              
            int idx_name = MainDbProvider.getColumnIndex(listCol, "Name");
              
            int idx_childrenCount = MainDbProvider.getColumnIndex(listCol, "children");
              
            int idx_level = MainDbProvider.getColumnIndex(listCol, "level");
              
            int idx_parrent = MainDbProvider.getColumnIndex(listCol, "parrent");
        

            @Override
            public Iterator<OutletAltClassificationValueEntity> iterator() {
                return new Iterator<OutletAltClassificationValueEntity>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }

                    @Override
                    public OutletAltClassificationValueEntity next() {
                        OutletAltClassificationValueEntity model = new OutletAltClassificationValueEntity();
                        
                        
                              // Id is read as an int with no null check, so the query must return
                              // a numeric Id for this entity.
                              model.id = c.getInt(idx_id);
                        
                              model.name = (c.isNull(idx_name) ? null : (c.getString(idx_name)));
                        
                              model.childrenCount = c.getInt(idx_childrenCount);
                        
                              model.level = c.getInt(idx_level);
                        
                              // parrent is read as a plain int, like in getOutletGroupValueModels.
                              model.parrent = c.getInt(idx_parrent);
                        
                        // The cursor moves on after this row is mapped.
                        c.moveToNext();

                        return model;
                    }
                };
            }

            @Override
            public void close() {
                // Guarded close; safe to repeat is not claimed, only that the second call finds
                // the cursor closed and skips it.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        };
    }

/**
 * Lazy ResultSet of KladrValueEntity, read from the columns KLADR_ID, KLADR_Name, Parent_ID,
 * ChildCount and Level.
 */
@Override
public ResultSet<KladrValueEntity> getKladrValueEntitys( final String query ){
        // Rejects a query with an unreplaced placeholder.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // The cursor stays open for the returned ResultSet.
        Cursor c = MainDbProvider.query(query);
        c.moveToFirst();
        return new ResultSet<KladrValueEntity>() {
            String[] listCol;
        
            int idx_mId = MainDbProvider.getColumnIndex(listCol=c.getColumnNames(), "KLADR_ID");
              
            int idx_mName = MainDbProvider.getColumnIndex(listCol, "KLADR_Name");
              
            int idx_mParentId = MainDbProvider.getColumnIndex(listCol, "Parent_ID");
              
            int idx_mChildCount = MainDbProvider.getColumnIndex(listCol, "ChildCount");
              
            int idx_mLevel = MainDbProvider.getColumnIndex(listCol, "Level");
        

            @Override
            public Iterator<KladrValueEntity> iterator() {
                return new Iterator<KladrValueEntity>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }

                    @Override
                    public KladrValueEntity next() {
                        KladrValueEntity model = new KladrValueEntity();
                        
                        
                              model.mId = c.getInt(idx_mId);
                        
                              model.mName = (c.isNull(idx_mName) ? null : (c.getString(idx_mName)));
                        
                              // Parent_ID may be NULL and is then kept as null; otherwise it is
                              // the boxed int, so a stored 77 gives 77.
                              model.mParentId = (c.isNull(idx_mParentId) ? null : (c.getInt(idx_mParentId)));
                        
                              model.mChildCount = c.getInt(idx_mChildCount);
                        
                              model.mLevel = c.getInt(idx_mLevel);
                        
                        // The cursor advances after all five columns are read.
                        c.moveToNext();

                        return model;
                    }
                };
            }

            @Override
            public void close() {
                // Close acts only on a cursor that is still open.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        };
    }

/**
 * Single-row form of getKladrValueEntitys. It returns the first row's entity, or null when the
 * query has no rows.
 */
@Override
public KladrValueEntity getKladrValueEntity( final String query ){
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // The cursor is closed automatically on every exit from this block.
        try (Cursor c = MainDbProvider.query(query)) {
            // An empty result gives null; extra rows beyond the first are never read.
            if(!c.moveToFirst())
                return null;

        
                // Same column names as getKladrValueEntitys. Keep the two methods aligned when a
                // column changes.
                int idx_mId = MainDbProvider.getColumnIndex(c.getColumnNames(), "KLADR_ID");
                int idx_mName = MainDbProvider.getColumnIndex(c.getColumnNames(), "KLADR_Name");
                int idx_mParentId = MainDbProvider.getColumnIndex(c.getColumnNames(), "Parent_ID");
                int idx_mChildCount = MainDbProvider.getColumnIndex(c.getColumnNames(), "ChildCount");
                int idx_mLevel = MainDbProvider.getColumnIndex(c.getColumnNames(), "Level");
        

            KladrValueEntity model = new KladrValueEntity();

        
            
                  model.mId = c.getInt(idx_mId);
                
            
            
                  model.mName = (c.isNull(idx_mName) ? null : (c.getString(idx_mName)));
                
            
            
                  // The conditional gives an Integer, so a NULL Parent_ID becomes null rather than
                  // a number.
                  model.mParentId = (c.isNull(idx_mParentId) ? null : (c.getInt(idx_mParentId)));
                
            
            
                  model.mChildCount = c.getInt(idx_mChildCount);
                
            
            
                  model.mLevel = c.getInt(idx_mLevel);
                
            

            // The entity holds copied values and stays valid after the cursor closes.
            return model;
        }
    }

/**
 * Lazy ResultSet of LocalPosFiltersMLValueEntity. Each row carries a three-part id
 * (POSCategory_ID, POSGroup_Id and POSType_Id) plus LevelName, MembersCount and Lvl.
 */
@Override
public ResultSet<LocalPosFiltersMLValueEntity> getLocalPosFiltersMLValueEntitys( final String query ){
        // Placeholder rejection, as in the other methods.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // The returned ResultSet owns this cursor.
        Cursor c = MainDbProvider.query(query);
        c.moveToFirst();
        return new ResultSet<LocalPosFiltersMLValueEntity>() {
            String[] listCol;
        
            // The column names mix _ID and _Id spellings, and the lookup uses them exactly as
            // written here.
            int idx_categoryId = MainDbProvider.getColumnIndex(listCol=c.getColumnNames(), "POSCategory_ID");
              
            int idx_groupId = MainDbProvider.getColumnIndex(listCol, "POSGroup_Id");
              
            int idx_typeId = MainDbProvider.getColumnIndex(listCol, "POSType_Id");
              
            int idx_levelName = MainDbProvider.getColumnIndex(listCol, "LevelName");
              
            int idx_membersCount = MainDbProvider.getColumnIndex(listCol, "MembersCount");
              
            int idx_lvl = MainDbProvider.getColumnIndex(listCol, "Lvl");
        

            @Override
            public Iterator<LocalPosFiltersMLValueEntity> iterator() {
                return new Iterator<LocalPosFiltersMLValueEntity>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }

                    @Override
                    public LocalPosFiltersMLValueEntity next() {
                        LocalPosFiltersMLValueEntity model = new LocalPosFiltersMLValueEntity();
                        
                        
                              // The three id columns are read as long and without null checks.
                              model.categoryId = c.getLong(idx_categoryId);
                        
                              model.groupId = c.getLong(idx_groupId);
                        
                              model.typeId = c.getLong(idx_typeId);
                        
                              model.levelName = (c.isNull(idx_levelName) ? null : (c.getString(idx_levelName)));
                        
                              model.membersCount = c.getInt(idx_membersCount);
                        
                              model.lvl = c.getInt(idx_lvl);
                        
                        // Advance so the next call reads the following row.
                        c.moveToNext();

                        return model;
                    }
                };
            }

            @Override
            public void close() {
                // Close is skipped when the cursor is already closed.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        };
    }

/**
 * Lazy ResultSet of PCTValueEntity, read from the lowercase columns id, parent, name and childs.
 */
@Override
public ResultSet<PCTValueEntity> getPCTValueEntitys( final String query ){
        // Throws on an unreplaced placeholder before querying.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // The cursor is released through the returned ResultSet's close().
        Cursor c = MainDbProvider.query(query);
        c.moveToFirst();
        return new ResultSet<PCTValueEntity>() {
            String[] listCol;
        
            int idx_id = MainDbProvider.getColumnIndex(listCol=c.getColumnNames(), "id");
              
            // parentId is filled from the column named parent, not parentId.
            int idx_parentId = MainDbProvider.getColumnIndex(listCol, "parent");
              
            int idx_name = MainDbProvider.getColumnIndex(listCol, "name");
              
            int idx_childs = MainDbProvider.getColumnIndex(listCol, "childs");
        

            @Override
            public Iterator<PCTValueEntity> iterator() {
                return new Iterator<PCTValueEntity>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }

                    @Override
                    public PCTValueEntity next() {
                        PCTValueEntity model = new PCTValueEntity();
                        
                        
                              // id and parent are kept as nullable strings; childs is an int
                              // without a null check.
                              model.id = (c.isNull(idx_id) ? null : (c.getString(idx_id)));
                        
                              model.parentId = (c.isNull(idx_parentId) ? null : (c.getString(idx_parentId)));
                        
                              model.name = (c.isNull(idx_name) ? null : c.getString(idx_name));
                        
                              model.childs = c.getInt(idx_childs);
                        
                        // The cursor moves on once this row is mapped.
                        c.moveToNext();

                        return model;
                    }
                };
            }

            @Override
            public void close() {
                // Guarded close, as in the other ResultSets.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        };
    }

/**
 * Single-row form of getPCTValueEntitys. It returns the first row, or null for an empty result.
 */
@Override
public PCTValueEntity getPCTValueEntity( final String query ){
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // try-with-resources closes the cursor on both the null return and the normal return.
        try (Cursor c = MainDbProvider.query(query)) {
            // Only the first row is mapped; further rows are ignored.
            if(!c.moveToFirst())
                return null;

        
                // Same lowercase column names as the list variant.
                int idx_id = MainDbProvider.getColumnIndex(c.getColumnNames(), "id");
                int idx_parentId = MainDbProvider.getColumnIndex(c.getColumnNames(), "parent");
                int idx_name = MainDbProvider.getColumnIndex(c.getColumnNames(), "name");
                int idx_childs = MainDbProvider.getColumnIndex(c.getColumnNames(), "childs");
        

            PCTValueEntity model = new PCTValueEntity();

        
            
                  model.id = (c.isNull(idx_id) ? null : (c.getString(idx_id)));
                
            
            
                  model.parentId = (c.isNull(idx_parentId) ? null : (c.getString(idx_parentId)));
                
            
            
                  model.name = (c.isNull(idx_name) ? null : c.getString(idx_name));
                
            
            
                  model.childs = c.getInt(idx_childs);
                
            

            // Values are copied out, so the entity stays usable after the cursor closes.
            return model;
        }
    }

/**
 * Lazy ResultSet of ProductFiltersMLValueEntity. Each row carries a three-part id
 * (ProdCategory_Id, ProdGroup_Id and ProductType_Id) plus LevelName, MembersCount and Level.
 */
@Override
public ResultSet<ProductFiltersMLValueEntity> getProductFiltersMLValueEntitys( final String query ){
        // Placeholder check before the query runs.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // The cursor is handed to the returned ResultSet.
        Cursor c = MainDbProvider.query(query);
        c.moveToFirst();
        return new ResultSet<ProductFiltersMLValueEntity>() {
            String[] listCol;
        
            // The same columns are read by getProductFiltersTreeListValueEntitys into a different
            // entity type.
            int idx_categoryId = MainDbProvider.getColumnIndex(listCol=c.getColumnNames(), "ProdCategory_Id");
              
            int idx_groupId = MainDbProvider.getColumnIndex(listCol, "ProdGroup_Id");
              
            int idx_typeId = MainDbProvider.getColumnIndex(listCol, "ProductType_Id");
              
            int idx_levelName = MainDbProvider.getColumnIndex(listCol, "LevelName");
              
            int idx_membersCount = MainDbProvider.getColumnIndex(listCol, "MembersCount");
              
            int idx_level = MainDbProvider.getColumnIndex(listCol, "Level");
        

            @Override
            public Iterator<ProductFiltersMLValueEntity> iterator() {
                return new Iterator<ProductFiltersMLValueEntity>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }

                    @Override
                    public ProductFiltersMLValueEntity next() {
                        ProductFiltersMLValueEntity model = new ProductFiltersMLValueEntity();
                        
                        
                              // The id columns are read as long with no null check; only levelName
                              // can be null.
                              model.categoryId = c.getLong(idx_categoryId);
                        
                              model.groupId = c.getLong(idx_groupId);
                        
                              model.typeId = c.getLong(idx_typeId);
                        
                              model.levelName = (c.isNull(idx_levelName) ? null : (c.getString(idx_levelName)));
                        
                              model.membersCount = c.getInt(idx_membersCount);
                        
                              model.level = c.getInt(idx_level);
                        
                        // The cursor advances after the six columns are read.
                        c.moveToNext();

                        return model;
                    }
                };
            }

            @Override
            public void close() {
                // Close happens only once, whatever the number of calls.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        };
    }

/**
 * Lazy ResultSet of ProductFiltersTreeListValueEntity. It uses the same column set and read types
 * as getProductFiltersMLValueEntitys, so one query can serve either method.
 */
@Override
public ResultSet<ProductFiltersTreeListValueEntity> getProductFiltersTreeListValueEntitys( final String query ){
        // Rejects an unreplaced placeholder.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // The returned ResultSet keeps this cursor open until it is closed.
        Cursor c = MainDbProvider.query(query);
        c.moveToFirst();
        return new ResultSet<ProductFiltersTreeListValueEntity>() {
            String[] listCol;
        
            int idx_categoryId = MainDbProvider.getColumnIndex(listCol=c.getColumnNames(), "ProdCategory_Id");
              
            int idx_groupId = MainDbProvider.getColumnIndex(listCol, "ProdGroup_Id");
              
            int idx_typeId = MainDbProvider.getColumnIndex(listCol, "ProductType_Id");
              
            int idx_levelName = MainDbProvider.getColumnIndex(listCol, "LevelName");
              
            int idx_membersCount = MainDbProvider.getColumnIndex(listCol, "MembersCount");
              
            int idx_level = MainDbProvider.getColumnIndex(listCol, "Level");
        

            @Override
            public Iterator<ProductFiltersTreeListValueEntity> iterator() {
                return new Iterator<ProductFiltersTreeListValueEntity>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }

                    @Override
                    public ProductFiltersTreeListValueEntity next() {
                        ProductFiltersTreeListValueEntity model = new ProductFiltersTreeListValueEntity();
                        
                        
                              // Field mapping matches getProductFiltersMLValueEntitys field for
                              // field.
                              model.categoryId = c.getLong(idx_categoryId);
                        
                              model.groupId = c.getLong(idx_groupId);
                        
                              model.typeId = c.getLong(idx_typeId);
                        
                              model.levelName = (c.isNull(idx_levelName) ? null : (c.getString(idx_levelName)));
                        
                              model.membersCount = c.getInt(idx_membersCount);
                        
                              model.level = c.getInt(idx_level);
                        
                        // Move to the following row after mapping.
                        c.moveToNext();

                        return model;
                    }
                };
            }

            @Override
            public void close() {
                // Guarded close.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        };
    }

/**
 * Lazy ResultSet of AltClassificationFiltersTreeListValueEntity. It has a single string id from
 * PAClas_ID plus LevelName, MembersCount and Level.
 */
@Override
public ResultSet<AltClassificationFiltersTreeListValueEntity> getAltClassificationFiltersTreeListValueEntitys( final String query ){
        // Placeholder rejection before the query runs.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // The cursor is owned by the returned ResultSet.
        Cursor c = MainDbProvider.query(query);
        c.moveToFirst();
        return new ResultSet<AltClassificationFiltersTreeListValueEntity>() {
            String[] listCol;
        
            int idx_altClassificationId = MainDbProvider.getColumnIndex(listCol=c.getColumnNames(), "PAClas_ID");
              
            int idx_levelName = MainDbProvider.getColumnIndex(listCol, "LevelName");
              
            int idx_membersCount = MainDbProvider.getColumnIndex(listCol, "MembersCount");
              
            int idx_level = MainDbProvider.getColumnIndex(listCol, "Level");
        

            @Override
            public Iterator<AltClassificationFiltersTreeListValueEntity> iterator() {
                return new Iterator<AltClassificationFiltersTreeListValueEntity>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }

                    @Override
                    public AltClassificationFiltersTreeListValueEntity next() {
                        AltClassificationFiltersTreeListValueEntity model = new AltClassificationFiltersTreeListValueEntity();
                        
                        
                              // altClassificationId is kept as a nullable string, unlike the long
                              // ids of the product tree.
                              model.altClassificationId = (c.isNull(idx_altClassificationId) ? null : (c.getString(idx_altClassificationId)));
                        
                              model.levelName = (c.isNull(idx_levelName) ? null : (c.getString(idx_levelName)));
                        
                              model.membersCount = c.getInt(idx_membersCount);
                        
                              model.level = c.getInt(idx_level);
                        
                        // Advance once the row's four columns are read.
                        c.moveToNext();

                        return model;
                    }
                };
            }

            @Override
            public void close() {
                // close() acts only while the cursor is open.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        };
    }

/**
 * Reads every row into a list at once and closes the cursor before returning, so the caller has
 * nothing to close.
 */
@Override
public List<CustomFilterModel> getCustomFilterModels( final String query ){
        // Placeholder check, as in every method.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // try-with-resources closes the cursor after the loop, or if reading a column throws.
        try (Cursor c = MainDbProvider.query(query)) {
            List<CustomFilterModel> models = new ArrayList<>();
            
                // Indexes are looked up before the loop, and each lookup calls getColumnNames()
                // again.
                int idx_mFilterId = MainDbProvider.getColumnIndex(c.getColumnNames(), "Id");
                int idx_mFilterName = MainDbProvider.getColumnIndex(c.getColumnNames(), "FilterName");
                int idx_mFilter = MainDbProvider.getColumnIndex(c.getColumnNames(), "Filter");
                int idx_mFilterPrepared = MainDbProvider.getColumnIndex(c.getColumnNames(), "FilterPrepared");
        
            // No moveToFirst is made here. A fresh cursor starts before the first row, so the
            // first moveToNext lands on row 0 and the loop reads every row. Adding a moveToFirst
            // above the loop would make it skip the first row.
            while(c.moveToNext()) {
                CustomFilterModel model = new CustomFilterModel();

                
                    
                          // mFilterId is read from Id as an int with no null check; the other
                          // three fields are nullable strings.
                          model.mFilterId = c.getInt(idx_mFilterId);
                    
                    
                    
                          model.mFilterName = (c.isNull(idx_mFilterName) ? null : (c.getString(idx_mFilterName)));
                    
                    
                    
                          model.mFilter = (c.isNull(idx_mFilter) ? null : (c.getString(idx_mFilter)));
                    
                    
                    
                          model.mFilterPrepared = (c.isNull(idx_mFilterPrepared) ? null : (c.getString(idx_mFilterPrepared)));
                    
                

                models.add(model);
            }
            // The list cannot be modified by callers. An empty result gives an empty list, not
            // null.
            return Collections.unmodifiableList(models);
        }
    }

/**
 * Lazy ResultSet of FavoriteFilterEntity. All fields are nullable: four strings and an IsDefault
 * value kept as a nullable Integer.
 */
@Override
public ResultSet<FavoriteFilterEntity> getFavoriteFilterEntitys( final String query ){
        // Throws while a placeholder such as :tag: remains in the query.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // The cursor stays open inside the returned ResultSet until it is closed.
        Cursor c = MainDbProvider.query(query);
        c.moveToFirst();
        return new ResultSet<FavoriteFilterEntity>() {
            String[] listCol;
        
            int idx_mFilterTag = MainDbProvider.getColumnIndex(listCol=c.getColumnNames(), "FilterTag");
              
            // FilterId is read as a string here, while getCustomFilterModels reads its Id column
            // as an int.
            int idx_mFilterId = MainDbProvider.getColumnIndex(listCol, "FilterId");
              
            int idx_mFilterName = MainDbProvider.getColumnIndex(listCol, "FilterName");
              
            int idx_mFilterExpression = MainDbProvider.getColumnIndex(listCol, "FilterExpression");
              
            int idx_mIsDefault = MainDbProvider.getColumnIndex(listCol, "IsDefault");
        

            @Override
            public Iterator<FavoriteFilterEntity> iterator() {
                return new Iterator<FavoriteFilterEntity>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }

                    @Override
                    public FavoriteFilterEntity next() {
                        FavoriteFilterEntity model = new FavoriteFilterEntity();
                        
                        
                              model.mFilterTag = (c.isNull(idx_mFilterTag) ? null : (c.getString(idx_mFilterTag)));
                        
                              model.mFilterId = (c.isNull(idx_mFilterId) ? null : (c.getString(idx_mFilterId)));
                        
                              model.mFilterName = (c.isNull(idx_mFilterName) ? null : (c.getString(idx_mFilterName)));
                        
                              model.mFilterExpression = (c.isNull(idx_mFilterExpression) ? null : (c.getString(idx_mFilterExpression)));
                        
                              // A NULL IsDefault stays null; a stored 1 gives the boxed 1. It is
                              // not converted to a boolean.
                              model.mIsDefault = (c.isNull(idx_mIsDefault) ? null : (c.getInt(idx_mIsDefault)));
                        
                        // The cursor advances after the row is copied.
                        c.moveToNext();

                        return model;
                    }
                };
            }

            @Override
            public void close() {
                // Close is skipped for an already-closed cursor.
                if (!c.isClosed()) {
                    c.close();
                }
            }
        };
    }

/**
 * Single-row form of getFavoriteFilterEntitys. It returns the first row's entity, or null when no
 * row matches.
 */
@Override
public FavoriteFilterEntity getFavoriteFilterEntity( final String query ){
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // The cursor is closed automatically on every path out of this block.
        try (Cursor c = MainDbProvider.query(query)) {
            // Only the first row is read; any later rows are ignored.
            if(!c.moveToFirst())
                return null;

        
                // Same five column names as getFavoriteFilterEntitys. Change both methods
                // together.
                int idx_mFilterTag = MainDbProvider.getColumnIndex(c.getColumnNames(), "FilterTag");
                int idx_mFilterId = MainDbProvider.getColumnIndex(c.getColumnNames(), "FilterId");
                int idx_mFilterName = MainDbProvider.getColumnIndex(c.getColumnNames(), "FilterName");
                int idx_mFilterExpression = MainDbProvider.getColumnIndex(c.getColumnNames(), "FilterExpression");
                int idx_mIsDefault = MainDbProvider.getColumnIndex(c.getColumnNames(), "IsDefault");
        

            FavoriteFilterEntity model = new FavoriteFilterEntity();

        
            
                  model.mFilterTag = (c.isNull(idx_mFilterTag) ? null : (c.getString(idx_mFilterTag)));
                
            
            
                  model.mFilterId = (c.isNull(idx_mFilterId) ? null : (c.getString(idx_mFilterId)));
                
            
            
                  model.mFilterName = (c.isNull(idx_mFilterName) ? null : (c.getString(idx_mFilterName)));
                
            
            
                  model.mFilterExpression = (c.isNull(idx_mFilterExpression) ? null : (c.getString(idx_mFilterExpression)));
                
            
            
                  // IsDefault keeps SQL NULL as null, matching the list variant.
                  model.mIsDefault = (c.isNull(idx_mIsDefault) ? null : (c.getInt(idx_mIsDefault)));
                
            

            // The entity holds copied values and stays usable after the cursor is closed.
            return model;
        }
    }

}
