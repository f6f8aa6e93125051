/*
 * Hosts the promo description screen: startPromoDetailActivity packs a promo name and its HTML
 * bytes into an Intent, and onCreateActivity places a PromoDescriptionFragment in the frame, which
 * reads those extras back from the activity's Intent.
 */
package com.solroren.sw.general.promo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class PromoDescriptionActivity extends ToolbarActivity {

    /**
     * Intent extra keys shared with PromoDescriptionFragment, which shows the name as the action
     * bar title and renders the description bytes.
     */
    public static final String EXTRAS_PROMO_NAME = "PromoDescriptionActivity.EXTRAS_PROMO_NAME";
    public static final String EXTRAS_PROMO_DESCRIPTION = "PromoDescriptionActivity.EXTRAS_PROMO_DESCRIPTION";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // The fragment is added only when the frame is empty, so a recreated activity keeps the
        // fragment the manager restored instead of stacking a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, new PromoDescriptionFragment())
                    .commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    public static void startPromoDetailActivity(Context context, String promoName, byte[] promoHtmlData) {
        Intent intent = new Intent(context, PromoDescriptionActivity.class);
        intent.putExtra(EXTRAS_PROMO_NAME, promoName);
        intent.putExtra(EXTRAS_PROMO_DESCRIPTION, promoHtmlData);
        context.startActivity(intent);
    }

}
