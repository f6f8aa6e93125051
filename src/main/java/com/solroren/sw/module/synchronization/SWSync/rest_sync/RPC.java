/*
 * Builds binary request packets for remote server calls and runs them. Each static factory packs
 * an ordered list of typed fields into bytes with toByteArray. The fields are usually the shard
 * id, the call name and then the call arguments. The result is wrapped together with its
 * Notifications id in an immutable RPC. execute logs in through SyncTask for a user guid, sends
 * those bytes and streams the reply into a per-user, per-call file. It then hands that file to a
 * caller-supplied callback and passes the file to SyncArchHelper in a finally block, whether or
 * not the call succeeded.
 */
package com.solroren.sw.module.synchronization.SWSync.rest_sync;

import android.content.Context;

import com.solroren.dbProviders.DbLogHelper;
import com.solroren.sw.corelib.function.Function2;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.synchronization.SWSync.SyncArchHelper;
import com.solroren.sw.module.synchronization.SWSync.rest_sync.data.Data;
import com.solroren.sw.module.synchronization.SWSync.rest_sync.enums.SupportedTypes;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.ie.ClientGenerated.Notifications;
import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.BinaryWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RPC {
    private static final String TAG = RPC.class.getSimpleName();

    /**
     * Names the remote call, builds the reply file name and is also the monitor execute locks on.
     */
    public final Notifications id;
    /**
     * Serialized request built once by toByteArray; execute sends it unchanged on every run.
     */
    private final byte[] data;

    private RPC(Notifications id, byte[] data) {
        this.id = id;
        this.data = data;
    }


    /**
     * Creates RPC to get tax numbers
     */
    public static RPC getTaxNumbersForOrders(int userShardId, String guidUser) throws IOException {
        final Notifications notification = Notifications.getTaxNumbersForOrders;
        // Array order is the wire order the server reads. Unlike most factories here, the shard id
        // comes from the caller, not from SyncSettingsUtils.
        Data[] fields = {
                new Data(SupportedTypes.INT, userShardId),
                new Data(SupportedTypes.STRING, notification.name()),
                new Data(SupportedTypes.STRING, guidUser)
        };
        return new RPC(
                notification,
                toByteArray(fields)
        );
    }

    /**
     * Creates RPC to send tax numbers info
     */
    public static RPC sendTaxNumbersInfo(String archive) throws IOException {
        final Notifications notification = Notifications.sendTaxNumbersInfo;
        Data[] fields = {
                new Data(SupportedTypes.INT, SyncSettingsUtils.getShardId()),
                new Data(SupportedTypes.STRING, notification.name()),
                new Data(SupportedTypes.STRING, archive)
        };
        return new RPC(
                notification,
                toByteArray(fields)
        );
    }

    /**
     * Creates RPC to check outlet counter for queue synchronization
     */
    public static RPC checkOutletCountForQueueSync(int outletId, String visitid, String customVer) throws IOException {
        final Notifications notification = Notifications.checkOutletCountForQueueSync;
        Data[] fields = {
                new Data(SupportedTypes.INT, SyncSettingsUtils.getShardId()),
                new Data(SupportedTypes.STRING, notification.name()),
                new Data(SupportedTypes.INT,outletId),
                new Data(SupportedTypes.STRING, visitid),
                new Data(SupportedTypes.STRING, customVer)
        };
        return new RPC(
                notification,
                toByteArray(fields)
        );
    }

    public static RPC getUserCounters(int userGuidNumber) throws IOException {
        final Notifications notification = Notifications.getUserCounters;
        // Only two fields; the leading INT is the caller's number rather than the configured shard
        // id.
        Data[] fields = {
                new Data(SupportedTypes.INT, userGuidNumber),
                new Data(SupportedTypes.STRING, notification.name())
        };
        return new RPC(
                notification,
                toByteArray(fields)
        );
    }

    public static RPC sendCanceledVisitCounterRpc(long visitRemoteId) throws IOException {
        // Goes out under the getVisitCounter notification. The remote id travels as its decimal
        // string, so 42L is written as "42".
        final Notifications notification = Notifications.getVisitCounter;
        Data[] fields = {
                new Data(SupportedTypes.INT, SyncSettingsUtils.getShardId()),
                new Data(SupportedTypes.STRING, notification.name()),
                new Data(SupportedTypes.STRING, String.valueOf(visitRemoteId))
        };
        return new RPC(
                notification,
                toByteArray(fields)
        );
    }

    /**
     * Shared three-field layout for the single-argument calls below: configured shard id, call
     * name, then one string.
     */
    private static RPC irSessionsServiceRpc(Notifications id, String guid) throws IOException {
        final Data[] fields = {
                new Data(SupportedTypes.INT, SyncSettingsUtils.getShardId()),
                new Data(SupportedTypes.STRING, id.name()),
                new Data(SupportedTypes.STRING, guid),
        };

        return new RPC(
                id,
                toByteArray(fields)
        );
    }


    public static RPC tikkurilaRefreshData(String guid) throws IOException {
        final Notifications notification = Notifications.tikkurilaRefreshData;
        Data[] fields = {
                new Data(SupportedTypes.INT, SyncSettingsUtils.getShardId()),
                new Data(SupportedTypes.STRING, notification.name()),
                new Data(SupportedTypes.STRING, guid),
        };
        return new RPC(
                notification,
                toByteArray(fields)
        );
    }

    public static RPC syncPersonalTasks(String guidUser) throws IOException {
        final Notifications notification = Notifications.syncPersonalTasks;
        Data[] fields = {
                new Data(SupportedTypes.INT, SyncSettingsUtils.getShardId()),
                new Data(SupportedTypes.STRING, notification.name()),
                new Data(SupportedTypes.STRING, guidUser)
        };
        return new RPC(
                notification,
                toByteArray(fields)
        );
    }

    public static RPC uploadImageRecognitionData(String guid) throws IOException {
        return irSessionsServiceRpc(Notifications.uploadImageRecognitionData, guid);
    }

    public static RPC downloadImageRecognitionResults(String guid) throws IOException {
        return irSessionsServiceRpc(Notifications.downloadImageRecognitionResults, guid);
    }

    public static RPC setImageRecognitionStatus(String guid) throws IOException {
        return irSessionsServiceRpc(Notifications.setImageRecognitionStatus, guid);
    }

    public static RPC deactivateImageRecognitionResults(String guid) throws IOException {
        return irSessionsServiceRpc(Notifications.deactivateImageRecognitionResults, guid);
    }

    public static RPC uploadVisibleSections(String guid) throws IOException {
        return irSessionsServiceRpc(Notifications.uploadVisibleSections, guid);
    }

    public static RPC getImageRecognitionReasons(String guid) throws IOException {
        return irSessionsServiceRpc(Notifications.getImageRecognitionReasons, guid);
    }

    /**
     * The xml text fills the same third string slot that other calls use for a guid.
     */
    public static RPC uploadTraxSession(String xml) throws IOException {
        return irSessionsServiceRpc(Notifications.uploadTraxSession, xml);
    }

    public static RPC dnloadTraxResults(String xml) throws IOException {
        return irSessionsServiceRpc(Notifications.dnloadTraxResults, xml);
    }

    public static RPC setupFirebaseToken(String blankToken) throws IOException {
        return irSessionsServiceRpc(Notifications.setupFirebaseToken, blankToken);
    }

    /**
     * Serializing each element of array to byte[]
     */

    private static byte[] toByteArray(Data[] arr) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BinaryWriter writer = new BinaryWriter(bos);

        for (Data obj : arr) {
            // mType picks both the encoding and the cast of mValue. A value whose class does not
            // match, such as a Long tagged INT, fails with ClassCastException before any bytes are
            // returned.
            switch (obj.mType) {
                case INT:
                    writer.writeInt((Integer) obj.mValue);
                    break;
                case LONG:
                // DATE shares the LONG encoding, so date fields must hold a boxed Long.
                case DATE:
                    writer.writeLong((Long) obj.mValue);
                    break;
                case STRING:
                    writer.writeString((String) obj.mValue);
                    break;
                case BYTE_ARRAY:
                    // The byte array is passed to write as is.
                    writer.write((byte[]) obj.mValue);
                    break;
                case BOOL:
                    // A boolean becomes a single byte, 1 for true and 0 for false.
                    writer.writeByte(((Boolean) obj.mValue) ? (byte) 0x01 : (byte) 0x00);
                    break;
                case DOUBLE:
                    writer.writeDouble((Double) obj.mValue);
                    break;
                default:
                    // Any SupportedTypes value not handled above aborts the whole packet rather
                    // than skipping the field.
                    throw new IllegalArgumentException("Unsupported type: " + obj.mType.getValue());
            }
        }
        return bos.toByteArray();
    }


    /**
     * Sends this request for the user given by guid and returns whatever the callback returns.
     * Exceptions from login, transfer or the callback propagate to the caller after the cleanup in
     * the finally block.
     */
    public <R> R execute(Context ctx, String guid, Function2<RPC, java.io.File, R> callback) throws Exception {
        java.io.File rpcFile;
        // The reply file is keyed by guid plus the id's string form, so each user and call pair
        // writes its own file.
        ClientDbParams clientDbParams = new ClientDbParams(ctx, guid + "." + id);
        rpcFile = clientDbParams.getRpcFile();

        Log.d(TAG, "execution started: " +  id);
        DbLogHelper.addLog(TAG, "execution started: " +  id);

        // Every execute of the same id waits on the same monitor. Two threads sending that call
        // for the same user therefore never write the same reply file at once.
        synchronized (id) {
                try {

                    // Removing the previous reply means a failure before the new file is opened
                    // cannot leave an older packet behind to be archived.
                    if (rpcFile.exists())
                        rpcFile.delete();

                    long length;
                    // Try-with-resources closes the file stream first and then the server stream,
                    // even when the copy fails.
                    try (InputStream resultStream = SyncTask.connectAndLogin(guid).rpcExec(data)) {
                        try (FileOutputStream out = new FileOutputStream(rpcFile)) {
                            // Long.MAX_VALUE as the limit copies the whole reply. The returned
                            // byte count drives the null check below.
                            length = BinaryReader.copyStream(resultStream, out, Long.MAX_VALUE);
                        }
                    }
                    DbLogHelper.addLog(TAG, "rpc executed ");
                    // An empty reply reaches the callback as null instead of a zero-length file.
                    // The callback's value is returned only after the finally block has run.
                    return callback.run(this, length > 0 ? rpcFile : null);

                } finally {
                    // Runs on success and on failure, so every attempt's reply file is handed to
                    // SyncArchHelper.
                    if (rpcFile != null)
                        SyncArchHelper.storeRpcPacket(rpcFile);
                    Log.d(TAG, "execution finished: " + id);
                    DbLogHelper.addLog(TAG, "execution finished: " +  id);

                }

            }

        }

}
