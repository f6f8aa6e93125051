/*
 * A base property store that holds no state: every getter returns a fixed default (false, zero,
 * null or an empty string), every put discards its value and hasProperty reports false. The boxed
 * put overloads unbox their value and forward it to the primitive ones, so a subclass that
 * overrides the primitive overloads also receives the boxed values.
 */
package com.solroren.sw.corelib.db.persist;

@SuppressWarnings("unused")
public class DbProperty
{
	public void reset() {
	}
	public boolean getBoolean(String name)
    {
    	return false;
    }
	
    public byte getByte(String name)
    {
    	return 0;
    }
    
    public double getDouble(String name)
    {
    	return 0;
    }
    
    public float getFloat(String name)
    {
    	return 0;
    }
    
    public int getInt(String name)
    {
    	return 0;
    }
    
    public long getLong(String name)
    {
    	return 0;
    }
    
    public Object getObject(String name)
    {
    	return null;
    }

    public String getString(String name)
    {
    	return "";
    }

    /**
     * Because of the unboxing, a null value throws NullPointerException here instead of being
     * passed on.
     */
    public void put(String name, Boolean value)
    {
    	put(name, value.booleanValue());
    }

    public void put(String name, Integer value)
    {
    	put(name, value.intValue());
    }

    public void put(String name, Float value)
    {
    	put(name, value.floatValue());
    }
    
    public void put(String name, Double value)
    {
    	put(name, value.doubleValue());
    }

    public void put(String name, Long value)
    {
    	put(name, value.longValue());
    }
    
    public void put(String name, boolean value)
    {
    }
    
    public void put(String name, double value)
    {
    }

    public void put(String name, float value)
    {
    }
    
    public void put(String name, int value)
    {
    }
    
    public void put(String name, long value)
    {
    }
    
    /**
     * For String arguments the String overload is chosen over this one, since it is more specific.
     */
    public void put(String name, Object value)
    {
    }
    
    public void put(String name, String value)
    {
    }

    public void putObject(String name,  Object value)
    {
    }
    
    public boolean hasProperty(String name)
    {
    	return false;
    }
}
