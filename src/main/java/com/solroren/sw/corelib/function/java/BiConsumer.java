package com.solroren.sw.corelib.function.java;

/** java.util.function.BiConsumer for API levels below 24. */
public interface BiConsumer<T, U> {
    void accept(T t, U u);
}
