/*
 * Maps rows of an Android Cursor onto instances of a model class by reflection. assign collects
 * the fields annotated with Column, splits them into a plain list and a nullable list, and notes
 * the id field. The first read after that calls connect, which resolves each field's column index
 * by name against that cursor. read then creates or reuses an instance and copies each column into
 * its field according to the field's type. Indices are resolved once per assigned type, so later
 * cursors must keep the same column layout; assigning a different type clears the bindings and
 * forces a new connect.
 */
package com.solroren.sw.corelib.db.collection;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.LinkedList;

public class ModelReader {
    /**
     * Binds one annotated field to its Column settings and to its cursor index, which stays -1
     * until connect resolves it.
     */
    protected static class FieldInfo {
        final Field mField;
        final Column mColumnInfo;
        int mCursorIndex;

        FieldInfo(Field field, Column ch, int cursorIndex) {
            mField = field;
            mColumnInfo = ch;
            mCursorIndex = cursorIndex;
        }
    }

    /**
     * False until connect has resolved the indices; assign resets it so the next read resolves
     * them again.
     */
    private boolean mConnected = false;

    private FieldInfo mIdField = null;
    /**
     * Fields that read copies unconditionally.
     */
    private final LinkedList<FieldInfo> mRefMap = new LinkedList<>();

    /**
     * Fields whose Column is marked nil; read checks these for SQL NULL before copying.
     */
    private final LinkedList<FieldInfo> mRefMapNullable = new LinkedList<>();

    private Class<?> mModelType;

    /**
     * Column names of the last cursor seen by initColumns or connect; getColumnIndex searches
     * these.
     */
    private String[] mColumns;

    /**
     * Constructs model reader for type
     */
    public ModelReader(Class<?> type, boolean setMetadata) {
        if (type == null) {
            throw new IllegalArgumentException();
        }
        // assign compares against mModelType, which is still null here, so the bindings are always
        // built.
        assign(type, setMetadata);
        mModelType = type;
    }

    /**
     * Resets the field bindings when the given type differs from the current model type
     */
    public void assign(Class<?> type, boolean setMetadata) {
        // Assigning the same type again does nothing, so the resolved indices and the connection
        // are kept.
        if (mModelType == null || !mModelType.equals(type)) {
            mConnected = false;
            mIdField = null;
            mRefMap.clear();
            mRefMapNullable.clear();
            mModelType = type;
            // Annotated fields of the type and its superclasses. Fields with an empty column name
            // are not read, though one can still be the id field.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Column col = field.getAnnotation(Column.class);
                    if (col == null)
                        continue;
                    // Needed so that private fields can be read and set.
                    field.setAccessible(true);
                    FieldInfo info = new FieldInfo(field, col, -1);
                    // If several fields are marked as id, the last one visited wins, and
                    // superclasses are visited after the type itself.
                    if (col.id())
                        mIdField = info;
                    if (!col.name().isEmpty())
                        (col.nil() ? mRefMapNullable : mRefMap).add(info);
                }
            }
        }
    }

    public Long getId(Object obj) {
        // Stays -1 when the type has no id field; reflective failures are rethrown unchecked.
        Long entityId = -1L;
        if (mIdField != null)
            try {
                entityId = mIdField.mField.getLong(obj);
            } catch (Exception e) {
            	entityId = -1L;
                e.printStackTrace();
                throw new RuntimeException(e.getMessage() + "--Maybe you forget to set SpinnerWidget.setSelectedPosition(int pos);--");
            }
        return entityId;
    }

    public Object read(Cursor cursor, int rowId) {
        // Out-of-range rows, including negative ones for which moveToPosition fails, yield null
        // rather than an exception; passing no object means a fresh instance is built.
        if (cursor != null && rowId < cursor.getCount() && cursor.moveToPosition(rowId))
            return read(cursor, null);
        else
            return null;
    }

    public void initColumns(Cursor cursor) {
        // Only open cursors are used; connect later overwrites this list with the names from the
        // cursor it binds to.
        if (cursor != null && !cursor.isClosed())
            mColumns = cursor.getColumnNames();
    }

    protected Object read(Cursor cursor, Object obj) {
        updateConnection(cursor);
        try {
            // The passed object is reused only when its class is exactly the model type; otherwise
            // a new one is made, which needs a no-argument constructor.
            if (obj == null || !obj.getClass().equals(mModelType))
                obj = mModelType.newInstance();
            for (FieldInfo ch : mRefMap) {
                read(obj, ch, cursor);
            }

            // Nullable fields are set to null for SQL NULL columns, so a reused object keeps no
            // stale value from an earlier row. Primitive fields, which can't hold null, are left
            // as they are.
            for (FieldInfo ch : mRefMapNullable) {
                final boolean notNull = !cursor.isNull(ch.mCursorIndex);
                if (notNull)
                    read(obj, ch, cursor);
                else if (!ch.mField.getType().isPrimitive())
                    ch.mField.set(obj, null);
            }
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including a missing constructor or a type mismatch, surfaces as a
            // RuntimeException that carries only the message.
            throw new RuntimeException(e.getMessage());
        }
    }

    
    protected void updateConnection(Cursor cursor) {
        if (!mConnected)
            connect(cursor);
    }

    /**
     * Sets the field from its column; booleans are stored as integers (non-zero is true).
     */
    protected void read(Object obj, FieldInfo ch, Cursor cursor) throws IllegalAccessException {
        final Class<?> type = ch.mField.getType();
        final int i = ch.mCursorIndex;
        // Example: an int column holding 2 sets a boolean field to true, and 0 sets it to false.
        if (type == boolean.class || type == Boolean.class)
            ch.mField.set(obj, cursor.getInt(i) != 0);
        else if (type == String.class)
            ch.mField.set(obj, cursor.getString(i));
        else if (type == int.class || type == Integer.class)
            ch.mField.set(obj, cursor.getInt(i));
        else if (type == long.class || type == Long.class)
            ch.mField.set(obj, cursor.getLong(i));
        else if (type == double.class || type == Double.class)
            ch.mField.set(obj, cursor.getDouble(i));
        else if (type == float.class || type == Float.class)
            ch.mField.set(obj, cursor.getFloat(i));
        else if (type == short.class || type == Short.class)
            ch.mField.set(obj, cursor.getShort(i));
        else if (type == char.class || type == Character.class)
            ch.mField.set(obj, cursor.getString(i).charAt(0));
        else if (type == byte[].class)
            ch.mField.set(obj, cursor.getBlob(i));
        else
            throw new RuntimeException("ModelReader can't read a field of type " + type.getName());
    }

    /**
     * binds objects to cursor fields, asserts that they are assigned to particular cursor
     */
    protected void connect(Cursor cursor) {
        // The reader counts as connected only when a non-null cursor is given.
        mConnected = cursor != null;
        
        mColumns = cursor.getColumnNames();
        
        for (FieldInfo ch : mRefMap) {
            if(mConnected) {
            	// A field whose column is absent fails the whole connect with an exception rather
            	// than being skipped.
            	ch.mCursorIndex=getColumnIndex(ch.mColumnInfo.name(), cursor);
                if(-1==ch.mCursorIndex){
                    throw new RuntimeException("There is no column named " + ch.mColumnInfo.name());
                }
            }
            else
                ch.mCursorIndex = -1;
        }

        for (FieldInfo ch : mRefMapNullable) {
            if(mConnected) {
            	ch.mCursorIndex=getColumnIndex(ch.mColumnInfo.name(), cursor);
                if(-1==ch.mCursorIndex){
                    throw new RuntimeException("There is no column named " + ch.mColumnInfo.name());
                }
            }
            else
                ch.mCursorIndex = -1;
        }
    }

    /**
     * Case-insensitive lookup of the cursor column index; returns -1 if no column matches.
     */
    private int getColumnIndex(String columnName, Cursor cursor) {
    	int i; 
    	for(i=0;i<mColumns.length;++i)
    		if(mColumns[i].equalsIgnoreCase(columnName)) {
    			// Matching ignores case, and then the cursor is asked for the index of the exact
    			// stored spelling; for example, a column named "name" finds cursor column "NAME"
    			// and returns that column's position.
    			return hasColumns() ? cursor.getColumnIndex(mColumns[i]) : i;
    		}
    	return -1;
    }
    
    private boolean hasColumns() {
    	return mColumns != null && mColumns.length > 0;
	}

}
