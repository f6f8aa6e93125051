/*
 * Holds key/value pairs in memory for a DbProperty. Each typed put wraps the value in a matching
 * Property holder and stores it under the key. Each typed getter reads the value back by parsing
 * the holder's value through its string form. A later put for the same key replaces the earlier
 * holder whatever its type, so a value stored as an int can be read with getLong or getString.
 * reset clears the map after the base class's own reset.
 */
package com.solroren.sw.corelib.db;

import androidx.collection.ArraySet;

import com.solroren.sw.corelib.db.persist.BooleanProperty;
import com.solroren.sw.corelib.db.persist.DbProperty;
import com.solroren.sw.corelib.db.persist.DoubleProperty;
import com.solroren.sw.corelib.db.persist.FloatProperty;
import com.solroren.sw.corelib.db.persist.IntProperty;
import com.solroren.sw.corelib.db.persist.LongProperty;
import com.solroren.sw.corelib.db.persist.ObjectProperty;
import com.solroren.sw.corelib.db.persist.Property;
import com.solroren.sw.corelib.db.persist.StringProperty;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Set;

public class DbPropertySave extends DbProperty {

    /**
     * One holder per key; a second put with the same key replaces the first.
     */
    private AbstractMap<String, Property> mProperty = new HashMap<>();
    private Set<String> mNullFields = new ArraySet<>();

    @Override
    public void put(String key, boolean value) {
        mProperty.put(key, new BooleanProperty(value));
    }

    @Override
    public void put(String key, int value) {
        mProperty.put(key, new IntProperty(value));
    }

    @Override
    public void put(String key, float value) {
        mProperty.put(key, new FloatProperty(value));
    }

    @Override
    public void put(String key, double value) {
        mProperty.put(key, new DoubleProperty(value));
    }

    @Override
    public void put(String key, long value) {
        mProperty.put(key, new LongProperty(value));
    }

    @Override
    public void put(String key, String value) {
        mProperty.put(key, new StringProperty(value));
    }

    /**
     * Stores a caller-built holder as is, for Property subtypes the typed overloads do not create.
     */
    public void put(String key, Property property) {
        mProperty.put(key, property);
    }

    @Override
    public void put(String key, Object value) {
        mProperty.put(key, new ObjectProperty(value));
    }

    /**
     * Same storage as put(key, Object); dbName is simply the key.
     */
    @Override
    public void putObject(String dbName, Object value) {
        mProperty.put(dbName, new ObjectProperty(value));
    }

    @Override
    public boolean getBoolean(String key) {
        // Boolean.parseBoolean is true only for the text "true" in any case, so a stored int 1
        // reads back as false.
        return Boolean.parseBoolean(mProperty.get(key).getValue().toString());
    }

    @Override
    public String getString(String key) {
        // Unlike the other getters, a null held value yields null instead of going through
        // toString.
        Object obj = mProperty.get(key).getValue();
        return obj == null ? null : obj.toString();
    }

    @Override
    public byte getByte(String key) {
        // Byte.valueOf accepts decimal text from -128 to 127; a stored int 300 throws
        // NumberFormatException.
        return Byte.valueOf(mProperty.get(key).getValue().toString());
    }

    @Override
    public int getInt(String key) {
        // A stored double 2.0 becomes the text "2.0", which parseInt rejects with
        // NumberFormatException.
        return Integer.parseInt(mProperty.get(key).getValue().toString());
    }

    @Override
    public double getDouble(String key) {
        return Double.parseDouble(mProperty.get(key).getValue().toString());
    }

    @Override
    public float getFloat(String key) {
        return Float.parseFloat(mProperty.get(key).getValue().toString());
    }

    @Override
    public long getLong(String key) {
        return Long.parseLong(mProperty.get(key).getValue().toString());
    }

    @Override
    public Object getObject(String dbName) {
        return mProperty.get(dbName).getValue();
    }

    @Override
    public boolean hasProperty(String key) {
        // True for a present key even when its holder's value is null.
        return mProperty.containsKey(key);
    }

    @Override
    public void reset() {
        // Base state is reset first, then every stored holder is dropped.
        super.reset();
        mProperty.clear();
    }

    @SuppressWarnings("unused")
    public boolean containsKey(String key) {
        return mProperty.containsKey(key);
    }
}
