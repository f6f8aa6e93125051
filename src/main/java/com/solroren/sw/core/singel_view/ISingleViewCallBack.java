/*
 * Lets an owner fragment ask its host to show a detail view with arguments, or hide it.
 */
package com.solroren.sw.core.singel_view;

import android.os.Bundle;

public interface ISingleViewCallBack {
    void showDetail(Bundle bundle);

    void hideDetail();
}
