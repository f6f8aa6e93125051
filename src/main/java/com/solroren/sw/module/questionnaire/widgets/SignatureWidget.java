/*
 * Signature image widget that adds no behaviour of its own to ContentOnlyWidget; it only forwards
 * its context and attributes.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * UI Widget for displaying Signature Image
 */
public class SignatureWidget extends ContentOnlyWidget {

    public SignatureWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
