// Stand-in for firebase-perf's com.google.firebase.perf.network.FirebasePerfUrlConnection (not served): no performance
// monitoring here, so the connection is returned as it is.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) { return connection; }
}
