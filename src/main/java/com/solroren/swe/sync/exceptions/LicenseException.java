package com.solroren.swe.sync.exceptions;

import android.content.Context;

import com.solroren.swe.sync.utils.SLClient;

/**
 * The licence check refused the sync; the message tells the check's result.
 */
public class LicenseException extends SyncException {
    public LicenseException(SLClient.Result result, Context ctx, Throwable cause) {
        super(ErrorCode.LicenseException, ctx.getString(ErrorCode.LicenseException.descId, result.getDescription(ctx)), cause);
    }
}
