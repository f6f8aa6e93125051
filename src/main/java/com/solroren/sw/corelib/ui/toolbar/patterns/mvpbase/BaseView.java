package com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase;

/** The view side of an MVP contract. */
public interface BaseView {
}
