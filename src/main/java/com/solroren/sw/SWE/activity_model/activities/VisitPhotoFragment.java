/*
 * Empty support-library fragment with no views, state or overridden behaviour.
 */
package com.solroren.sw.SWE.activity_model.activities;

import android.support.v4.app.Fragment;

public class VisitPhotoFragment extends Fragment {
}
