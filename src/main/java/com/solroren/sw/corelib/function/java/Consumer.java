package com.solroren.sw.corelib.function.java;

/** java.util.function.Consumer for API levels below 24. */
public interface Consumer<T> {
    void accept(T t);
}
