package com.solroren.swe.sync.exceptions;

import okhttp3.MediaType;

/**
 * The sync server answered with a content type other than the one expected.
 */
public class UnexpectedResponseException extends SyncServerException {
    public UnexpectedResponseException(MediaType contentType) {
        super(200, "Unexpected response content type: " + contentType);
    }
}
