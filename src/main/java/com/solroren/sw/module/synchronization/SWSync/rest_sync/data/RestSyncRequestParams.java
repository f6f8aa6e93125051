/*
 * Collects an ordered list of typed arguments for a procedure named by a string and serializes
 * them with BinaryWriter. Each put overload tags its value with a SupportedTypes entry.
 * dataToByteArray writes the procedure id first, then each value in insertion order, using the
 * writer method that matches its tag.
 */
package com.solroren.sw.module.synchronization.SWSync.rest_sync.data;

import com.solroren.sw.module.synchronization.SWSync.rest_sync.enums.SupportedTypes;
import com.solroren.swe.sync.utils.BinaryWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class RestSyncRequestParams {
    private String mProcedureId;
    /**
     * Insertion order is the wire order, since dataToByteArray walks this list front to back.
     */
    private ArrayList<Data> mCollection = new ArrayList<>();

    public RestSyncRequestParams(String procedureId) {
        mProcedureId = procedureId;
    }

    public String getMessage() {
        return mProcedureId;
    }

    public int getCount() {
        return mCollection.size();
    }

    public void put(Integer value) {
        mCollection.add(new Data(SupportedTypes.INT, value));
    }

    public void put(Long value) {
        mCollection.add(new Data(SupportedTypes.LONG, value));
    }

    public void put(String value) {
        mCollection.add(new Data(SupportedTypes.STRING, value));
    }

    public void put(Boolean value) {
        mCollection.add(new Data(SupportedTypes.BOOL, value));
    }

    /**
     * Stored as epoch milliseconds (a Long), which is why DATE shares the LONG branch when
     * serializing; a null Calendar throws here.
     */
    public void put(Calendar value) {
        mCollection.add(new Data(SupportedTypes.DATE, value.getTimeInMillis()));
    }

    public void put(Double value) {
        mCollection.add(new Data(SupportedTypes.DOUBLE, value));
    }

    public void put(byte[] bytes) {
        mCollection.add(new Data(SupportedTypes.BYTE_ARRAY, bytes));
    }

    public Data getData(int position) {
        return mCollection.get(position);
    }

    /**
     * Only values are written, with no type tags or count, so the reader must know the argument
     * sequence. A null boxed value throws NullPointerException on unboxing.
     */
    public byte[] dataToByteArray() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryWriter writer = new BinaryWriter(out);
        writer.writeString(mProcedureId);
        for (Data data : mCollection) {
            switch (data.mType) {
                case INT:
                    writer.writeInt((Integer) data.mValue);
                    break;
                case LONG:
                case DATE:
                    writer.writeLong((Long) data.mValue);
                    break;
                case STRING:
                    writer.writeString((String) data.mValue);
                    break;
                case BOOL:
                    // Booleans become a single byte: true gives 1, false gives 0.
                    writer.writeByte((Boolean) data.mValue ? (byte) 1 : (byte) 0);
                    break;
                case DOUBLE:
                    writer.writeDouble((Double)data.mValue);
                    break;
                case BYTE_ARRAY:
                    writer.write((byte[]) data.mValue);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported type: " + Integer.toString(data.mType.getValue()));
            }
        }
        return out.toByteArray();
    }
}
