package com.solroren.sw.core.db.collection;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.LinkedList;

import org.apache.commons.lang3.StringUtils;

import ra.retainer.ClassUtils;

import com.solroren.sw.corelib.db.collection.Column;

/**
 * Helper for read model from cursor
 */
public class ModelReader {
    /**
     * Simple data structure helping to store field and annotation and cursor index
     */
    protected static class FieldInfo {
        /**
         * mCursorIndex stays -1 until connect resolves it against a cursor.
         */
        final Field mField;
        final Column mColumnInfo;
        int mCursorIndex;

        FieldInfo(Field field, Column columnInfo, int cursorIndex) {
            mField = field;
            mColumnInfo = columnInfo;
            mCursorIndex = cursorIndex;
        }
    }

    /**
     * Column indices are resolved once, from the first cursor read. Later cursors are read with
     * the same indices until assign switches to another type.
     */
    private boolean mConnected = false;
    private FieldInfo mIdField = null;

    private final LinkedList<FieldInfo> mRefMap = new LinkedList<>();
    private final LinkedList<FieldInfo> mRefMapNullable = new LinkedList<>();
    private Class<?> mModelType;

    /**
     * Constructor
     *
     * @param modelType type of model to read from cursor
     */
    public ModelReader(Class<?> modelType) {
        if (modelType == null) {
            throw new IllegalArgumentException();
        }
        assign(modelType);
        // Set after assign, so that first assign always sees null and builds the field lists.
        mModelType = modelType;
    }

    /**
     * Assign another model type to this {@link ModelReader}
     *
     * @param modelType new model type
     */
    public void assign(Class<?> modelType) {
        // Assigning the same type keeps the field lists and resolved indices. A different type
        // rebuilds them and forces a reconnect on the next read.
        if (mModelType == null || !mModelType.equals(modelType)) {
            mConnected = false;
            mIdField = null;
            mModelType = modelType;

            mRefMap.clear();
            mRefMapNullable.clear();

            for (Field field : ClassUtils.getAnnotatedDeclaredFields(modelType, Column.class, false)) {
                field.setAccessible(true);

                final Column col = ClassUtils.getAnnotation(field, Column.class);
                final FieldInfo fieldInfo = new FieldInfo(field, col, -1);

                // If several fields are flagged as id, the last one iterated is kept.
                if (col.id()) {
                    mIdField = fieldInfo;
                }

                // Fields with an empty column name are never read from the cursor, though one can
                // still be the id field. Nullable fields are kept apart so a NULL cell can be
                // skipped.
                if (col.nil() && StringUtils.isNotEmpty(col.name())) {
                    mRefMapNullable.add(fieldInfo);
                } else if (StringUtils.isNotEmpty(col.name())) {
                    mRefMap.add(fieldInfo);
                }
            }
        }
    }

    /**
     * Get object's ID
     *
     * @param object to get ID from
     * @return object ID number (as Long)
     */
    public Long getId(Object object) {
        Long id = -1L;
        if (mIdField != null) {
            try {
                // Any failure, including a null object, is rethrown as RuntimeException.
                id = mIdField.mField.getLong(object);
            } catch (Exception e) {
                id = (long) -1;
                e.printStackTrace();
                throw new RuntimeException(e.getMessage() + "--Maybe you forget to set SpinnerWidget.setSelectedPosition(int pos);--");
            }
        }
        return id;
    }

    /**
     * Read the model from cursor at defined position.
     *
     * @param cursor {@link Cursor} to read from
     * @param i      Position of the row object to be read.
     * @return converted cursor data
     */
    public Object read(Cursor cursor, int i) {
        Object data = null;
        if (cursor != null) {
            // Rows past the end give null without moving; for negative positions moveToPosition
            // returns false.
            if (i < cursor.getCount() && cursor.moveToPosition(i)) {
                data = read(cursor, data);
            }
        }

        return data;
    }

    /**
     * Read the model from current {@link Cursor} cursor position.
     *
     * @param cursor {@link Cursor} to read from
     * @return converted cursor data
     */
    protected Object read(Cursor cursor, Object data) {
        updateConnection(cursor);
        try {
            // The passed object is reused only if its class is exactly the model type. Otherwise a
            // new instance is made, which needs an accessible no-argument constructor.
            if ((data == null) || (!data.getClass().equals(mModelType))) {
                data = mModelType.newInstance();
            }
            for (FieldInfo fieldInfo : mRefMap) {
                read(data, fieldInfo, cursor);
            }
            for (FieldInfo fieldInfo : mRefMapNullable) {
                // A NULL cell leaves the field unchanged, so a reused model keeps its previous
                // row's value there.
                if (!cursor.isNull(fieldInfo.mCursorIndex)) {
                    read(data, fieldInfo, cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure leaves here as RuntimeException carrying only the original message.
            throw new RuntimeException(e.getMessage());
        }
        return data;
    }

    /**
     * Read cursor data
     *
     * @param data      destination {@link Object} to be filled with cursor's data
     * @param fieldInfo field to fill and its cursor index
     * @param cursor    {@link Cursor} to get data from
     */
    protected void read(Object data, FieldInfo fieldInfo, Cursor cursor) {
        // Primitives are mapped to wrappers, so int and Integer fields share one branch.
        final Class<?> fieldType = ClassUtils.primitiveToWrapper(fieldInfo.mField.getType());

        try {
            if (Boolean.class == fieldType) {
                // Booleans are stored as integers: any non-zero value is true.
                fieldInfo.mField.set(data, cursor.getInt(fieldInfo.mCursorIndex) != 0);
            } else if (Byte.class == fieldType) {
                fieldInfo.mField.set(data, cursor.getBlob(fieldInfo.mCursorIndex));
            } else if (Character.class == fieldType) {
                // Takes the first character; an empty string throws and is rethrown as
                // RuntimeException.
                fieldInfo.mField.set(data, cursor.getString(fieldInfo.mCursorIndex).charAt(0));
            } else if (String.class == fieldType) {
                fieldInfo.mField.set(data, cursor.getString(fieldInfo.mCursorIndex));
            } else if (Short.class == fieldType) {
                fieldInfo.mField.set(data, cursor.getShort(fieldInfo.mCursorIndex));
            } else if (Integer.class == fieldType) {
                fieldInfo.mField.set(data, cursor.getInt(fieldInfo.mCursorIndex));
            } else if (Long.class == fieldType) {
                fieldInfo.mField.set(data, cursor.getLong(fieldInfo.mCursorIndex));
            } else if (Double.class == fieldType) {
                fieldInfo.mField.set(data, cursor.getDouble(fieldInfo.mCursorIndex));
            } else if (Float.class == fieldType) {
                fieldInfo.mField.set(data, cursor.getFloat(fieldInfo.mCursorIndex));
            } else if (byte[].class == fieldType) {
                fieldInfo.mField.set(data, cursor.getBlob(fieldInfo.mCursorIndex));
            } else {
                throw new RuntimeException("ModelReader.read(model, fieldInfo, cursor) : Can't recognize how to read object of type <"
                        + fieldType.getName() + "> from cursor");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    protected void updateConnection(Cursor cursor) {
        if (!mConnected) connect(cursor);
    }

    /**
     * Init data's internal arrays to converse cursor data
     *
     * @param cursor - {@link Cursor} to get data from
     */
    protected void connect(Cursor cursor) {
        // With a null cursor, indices are reset to -1 and the reader stays unconnected, so the
        // next read tries again.
        mConnected = (cursor != null);

        for (FieldInfo fInfo : mRefMap) {
            if (mConnected) {
                // The column must exist even for nullable fields. Nullable only allows NULL
                // values, not a missing column.
                fInfo.mCursorIndex = cursor.getColumnIndex(fInfo.mColumnInfo.name());
                if (-1 == fInfo.mCursorIndex) {
                    throw new RuntimeException("There is no column named " + fInfo.mColumnInfo.name());
                }
            } else {
                fInfo.mCursorIndex = -1;
            }
        }

        for (FieldInfo fInfo : mRefMapNullable) {
            if (mConnected) {
                fInfo.mCursorIndex = cursor.getColumnIndex(fInfo.mColumnInfo.name());
                if (-1 == fInfo.mCursorIndex) {
                    throw new RuntimeException("There is no column named " + fInfo.mColumnInfo.name());
                }
            } else {
                fInfo.mCursorIndex = -1;
            }
        }
    }
}
