package com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase;

import android.os.Bundle;

/** The presenter of an MVP contract; the screen hands it its view and model. */
public interface BasePresenter<V extends BaseView, M extends BaseModel> {
    void setView(V view);

    void setModel(M model);

    void saveState(Bundle outState);

    void restoreState(Bundle savedInstanceState);
}
