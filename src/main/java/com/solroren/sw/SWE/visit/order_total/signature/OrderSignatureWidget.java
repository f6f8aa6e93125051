package com.solroren.sw.SWE.visit.order_total.signature;

import android.content.Context;
import android.util.AttributeSet;

import com.solroren.sw.corelib.compat.widgets.SignatureWidget;

/**
 * Signature pad of the order signature page; the signature is taken at the widget's own size.
 */
public class OrderSignatureWidget extends SignatureWidget {

    public OrderSignatureWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public byte[] getSignature() {
        return getSignature(getWidth(), getHeight());
    }
}
