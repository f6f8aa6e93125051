package com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase;

/** The model side of an MVP contract. */
public interface BaseModel {
}
