package com.solroren.sw.SWE.dialogs;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import gueei.binding.Binder;

/**
 * Info dialog of the older screens: the layout bound to its model. A touch, or ten seconds after
 * showing, closes it.
 */
public class FullInfoDialog extends BaseDialog {

    public FullInfoDialog(Context context, int layoutId, Object model) {
        super(context);
        setCanceledOnTouchOutside(true);
        View view = Binder.bindView(context, Binder.inflateView(context, layoutId, null, false), model);
        view.setOnTouchListener((v, event) -> {
            dismiss();
            return false;
        });
        setContentView(view);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void show() {
        super.show();
        new Handler().postDelayed(this::dismiss, com.solroren.sw.SWE.visit.price_cut.FullInfoDialog.TEN_SECOND);
    }
}
