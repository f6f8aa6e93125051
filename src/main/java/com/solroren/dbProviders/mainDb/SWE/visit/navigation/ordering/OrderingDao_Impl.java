/*
 * Runs the product-tree query and returns a lazy ResultSet over the still-open cursor instead of a
 * copied list. The cursor is moved to its first row before the ResultSet is built. Each next reads
 * the current row into a ProductTreeListEntity and then advances, and hasNext turns false once the
 * cursor is past the last row. Only close releases the cursor, so the caller has to call it.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.Iterator;

final class OrderingDao_Impl extends OrderingDao {
  @Override
  public ResultSet<ProductTreeListEntity> getProductTreeListEntitys(final  String prodCatId) {
    if((prodCatId).matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException( "There is an unmet replacement condition");
    final  Cursor cursor = MainDbProvider.query(prodCatId);
    // On an empty result this leaves the cursor after its last row, so hasNext is false from the
    // start.
    cursor.moveToFirst();
    return new ResultSet<ProductTreeListEntity>() {

        String listCol[];

          // listCol is assigned within this initializer and reused by the later ones, which run in
          // declaration order.
          final  int idx_id = MainDbProvider.getColumnIndex( listCol=cursor.getColumnNames() ,"Id");

          final  int idx_categoryId = MainDbProvider.getColumnIndex( listCol ,"ProdCategory_Id");

          final  int idx_groupId = MainDbProvider.getColumnIndex( listCol ,"ProdGroup_Id");

          final  int idx_typeId = MainDbProvider.getColumnIndex( listCol ,"ProductType_Id");

          final  int idx_name = MainDbProvider.getColumnIndex( listCol ,"LevelName");

          final  int idx_level = MainDbProvider.getColumnIndex( listCol ,"Level");

          final  int idx_childLevel = MainDbProvider.getColumnIndex( listCol ,"ChildLevel");

      @Override
      public Iterator<ProductTreeListEntity> iterator() {
        return new Iterator<ProductTreeListEntity>() {
          @Override
          public boolean hasNext() {
            // Every iterator shares the one cursor, so a second iterator continues from where the
            // first stopped rather than starting over.
            return !cursor.isAfterLast();
          }

          @Override
          public ProductTreeListEntity next() {
            ProductTreeListEntity obj = new ProductTreeListEntity();
            obj.id = cursor.isNull( idx_id )? null : cursor.getString( idx_id );
            obj.categoryId = cursor.getLong( idx_categoryId );
            obj.groupId = cursor.getLong( idx_groupId );
            obj.typeId = cursor.getLong( idx_typeId );
            obj.name = cursor.isNull( idx_name )? null : cursor.getString( idx_name );
            obj.level = cursor.getInt( idx_level );
            obj.childLevel = cursor.getInt( idx_childLevel );
            // The row is read before the cursor advances, so the last row is still returned before
            // hasNext turns false.
            cursor.moveToNext();
            return obj;
          }
        };
      }

      @Override
      public void close() {
        // The isClosed guard makes repeated close calls do nothing.
        if(!cursor.isClosed()) cursor.close();
      }
    };
  }
}
