package com.solroren.swe.sync.exceptions;

import com.solroren.swe.sync.net.R;

/**
 * Sync error codes. {@link #id} is the position in this list (stored by the sync queue and read
 * back with values()[id]); {@link #descId} is the text shown for the code.
 */
public enum ErrorCode {
    NotError(0),
    Other(R.string.error_sync_other),
    InvalidDataException(R.string.error_sync_invalid_data),
    AuthenticationRequired(R.string.error_sync_authentication_required),
    CertificateError(R.string.error_sync_certificate_error),
    NotAuthorizedToDb(R.string.error_sync_not_authorized_db),
    FirstSyncMainDbExists(R.string.error_sync_first_sync_main_db_exists),
    ServerError(R.string.error_sync_server_error),
    ServerNotFound(R.string.error_sync_server_not_found),
    SchemaNotFound(R.string.error_sync_schema_error),
    NotImplementedSyncTask(R.string.error_sync_not_implemented_sync_task),
    UnexpectedMessageType(R.string.error_sync_unexpected_message_type),
    FileTooLong(R.string.error_sync_file_to_long),
    TooManyFiles(R.string.error_sync_too_many_files),
    FileDownload(R.string.error_sync_file_download),
    RPCNoResponce(R.string.error_sync_rpc_no_response),
    LicenseException(R.string.error_sync_license_error);

    public final int id;
    public final int descId;

    ErrorCode(int descId) {
        this.id = ordinal();
        this.descId = descId;
    }

    @Override
    public String toString() {
        return Integer.toString(id);
    }
}
