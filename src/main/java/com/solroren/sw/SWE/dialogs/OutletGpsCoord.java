/*
 * Declares an empty DialogFragment subclass with no members of its own.
 */
package com.solroren.sw.SWE.dialogs;

import android.support.v4.app.DialogFragment;

public class OutletGpsCoord extends DialogFragment {
}
