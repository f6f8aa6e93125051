package com.solroren.swe.sync.exceptions;

import com.solroren.swe.sync.utils.Url;

import java.security.cert.X509Certificate;

/**
 * The server's certificate was not trusted; carries the certificate and the server address so the
 * user can choose to trust it.
 */
public class CertificateException extends SyncException {
    public final X509Certificate certificate;
    public final Url serverAddr;

    public CertificateException(String message, java.security.cert.CertificateException cause, X509Certificate certificate, Url serverAddr) {
        super(ErrorCode.CertificateError, message, cause);
        this.certificate = certificate;
        this.serverAddr = serverAddr;
    }
}
