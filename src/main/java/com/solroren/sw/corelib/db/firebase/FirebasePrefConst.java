/*
 * String keys, each equal to its own name, for the token and its sync flag.
 */
package com.solroren.sw.corelib.db.firebase;

public class FirebasePrefConst {
    public static final String S_FIREBASE_TOKEN = "S_FIREBASE_TOKEN";
    public static final String S_FIREBASE_TOKEN_SYNCED = "S_FIREBASE_TOKEN_SYNCED";
}
