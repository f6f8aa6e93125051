/*
 * Pairs a value with its SupportedTypes tag, which tells the serializer how to write it.
 */
package com.solroren.sw.SWSync.rest_sync.data;

import com.solroren.sw.SWSync.rest_sync.enums.SupportedTypes;

public class Data {
    public Object mValue;
    public SupportedTypes mType;

    public Data (SupportedTypes type, Object ob){
        mType = type;
        mValue = ob;
    }
}
