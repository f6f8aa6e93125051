package com.solroren.libsqlite;

public final class R {
    private R() {}
}
