package com.solroren.swe.sync.exceptions;

/**
 * The sync server refused the login (HTTP 401).
 */
public class AuthenticationException extends SyncServerException {
    public AuthenticationException() {
        super(401, "Authentication required");
    }
}
