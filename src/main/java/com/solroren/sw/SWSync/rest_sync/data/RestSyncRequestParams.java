/*
 * Collects a procedure id and an ordered list of typed arguments, then serializes them into one
 * byte array. Each put overload tags its value with a SupportedTypes constant. dataToByteArray
 * writes the id first, then every argument in insertion order, through a BinaryWriter over an
 * in-memory buffer, choosing the write call from the tag.
 */
package com.solroren.sw.SWSync.rest_sync.data;

import com.solroren.sw.SWSync.rest_sync.enums.SupportedTypes;
import com.solroren.swe.sync.utils.BinaryWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;


public class RestSyncRequestParams {
    /**
     * The order of this list is the order in which arguments are written, and duplicates are kept.
     */
    private ArrayList<Data> mCollection = new ArrayList<Data>();
    private String mProcedureId;

    public RestSyncRequestParams(String methodId) {
        mProcedureId = methodId;
    }

    public String getMessage() {
        return mProcedureId;
    }

    public int getCount() {
        return mCollection.size();
    }

    public void put(Integer input) {
        mCollection.add(new Data(SupportedTypes.INT, input));
    }

    public void put(Long input) {
        mCollection.add(new Data(SupportedTypes.LONG, input));
    }

    public void put(String input) {
        mCollection.add(new Data(SupportedTypes.STRING, input));
    }

    public void put(Boolean input) {
        mCollection.add(new Data(SupportedTypes.BOOL, input));
    }

    /**
     * Stored as epoch milliseconds in a Long, so DATE is written exactly like LONG; a null
     * Calendar throws here rather than during serialization.
     */
    public void put(Calendar input) {
        mCollection.add(new Data(SupportedTypes.DATE, input.getTimeInMillis()));
    }

    public void put(Double input) {
        mCollection.add(new Data(SupportedTypes.DOUBLE, input));
    }

    public void put(byte[] input) {
        mCollection.add(new Data(SupportedTypes.BYTE_ARRAY, input));
    }

    public Data getData(int index) {
        return mCollection.get(index);
    }

    public byte[] dataToByteArray() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BinaryWriter bw = new BinaryWriter(byteArrayOutputStream);

        bw.writeString(mProcedureId);

        for (Data data : mCollection) {
            switch (data.mType) {
                case INT:
                    bw.writeInt((Integer) data.mValue);
                    break;
                case STRING:
                    bw.writeString((String) data.mValue);
                    break;
                case BOOL:
                    Boolean value = (Boolean) data.mValue;
                    // Booleans take one byte: true becomes 1 and false becomes 0.
                    byte byteValue = (byte)(value ? 1 : 0);
                    bw.writeByte(byteValue);
                    break;
                case DOUBLE:
                    bw.writeDouble((Double) data.mValue);
                    break;
                case LONG:
                case DATE:
                    bw.writeLong((Long) data.mValue);
                    break;
                case BYTE_ARRAY:
                    bw.write((byte[])data.mValue);
                    break;
                // Only BYTE, SHORT and NULL tags reach here, and no put overload produces them.
                default:
                    throw new IllegalArgumentException("Unsupported type: " + Integer.toString(data.mType.getValue()));
            }
        }
        // With no arguments, the result holds only the encoded procedure id.
        return byteArrayOutputStream.toByteArray();
    }


}
