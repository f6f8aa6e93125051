package com.solroren.swe.sync.exceptions;

import android.content.Context;

/**
 * A sync failure with its {@link ErrorCode}.
 */
public class SyncException extends Exception {
    public final ErrorCode code;

    public SyncException(ErrorCode code, String message) {
        super(message);
        this.code = code;
    }

    public SyncException(ErrorCode code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /**
     * A SyncException (or subclass) is returned as it is; any other exception becomes code Other,
     * its text put into the Other message when a context is given.
     */
    public static SyncException fromException(Context ctx, Exception e) {
        if (e instanceof SyncException)
            return (SyncException) e;
        String msg = (e == null) ? null : e.getMessage();
        return new SyncException(ErrorCode.Other, ctx == null ? msg : ctx.getString(ErrorCode.Other.descId, msg), e);
    }
}
