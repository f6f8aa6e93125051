/*
 * Observable contract that also reports how many observers are subscribed.
 */
package com.solroren.sw.SWE.core;

import gueei.binding.IObservable;

public interface IObservableEx<T> extends IObservable<T> {
    int getObserversCount();
}
