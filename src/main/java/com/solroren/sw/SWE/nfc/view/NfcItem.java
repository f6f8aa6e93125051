/*
 * Holds an int id, a display name and an untyped data object, all set once in the constructor and
 * exposed only through getters.
 */
package com.solroren.sw.SWE.nfc.view;

public class NfcItem {
    private int mId;
    private String mName;
    private Object mData;

    public NfcItem(int id, String name, Object data) {
        this.mId = id;
        this.mName = name;
        this.mData = data;
    }

    public int getId() {
        return this.mId;
    }

    public String getName() {
        return this.mName;
    }
    
    public Object getData() {
        return this.mData;
    }
}
