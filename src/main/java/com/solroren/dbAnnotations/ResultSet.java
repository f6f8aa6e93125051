package com.solroren.dbAnnotations;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Rows streamed from an open cursor; the caller closes it (try-with-resources) or maps it with
 * asList, which closes it. The nested interfaces map a cursor row and run a transaction body.
 */
public interface ResultSet<T> extends Iterable<T>, AutoCloseable {

    @Override
    void close();

    /** Maps every remaining row and closes this result set. */
    default <R> List<R> asList(Function1<? super T, ? extends R> mapper) {
        try (ResultSet<T> rows = this) {
            List<R> list = new ArrayList<>();
            for (T row : rows) {
                list.add(mapper.invoke(row));
            }
            return list;
        }
    }

    interface Function<A, R> {
        R apply(A a);
    }

    interface Callable<T> {
        T call();
    }
}
