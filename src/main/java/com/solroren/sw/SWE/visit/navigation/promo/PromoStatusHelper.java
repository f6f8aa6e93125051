/*
 * Central point for promo agreement statuses: the PromoStatus enum maps ids 0, 1 and 2 to message
 * resources, getStatusesList builds the models that PromoStatusAdapter shows, and usePromoStatus
 * reads the preference that turns the feature on. One instance is created lazily by get() and
 * reused on later calls.
 */
package com.solroren.sw.SWE.visit.navigation.promo;

import android.content.Context;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.List;

public class PromoStatusHelper {

    private static PromoStatusHelper INSTANCE;

    public static PromoStatusHelper get(){
        if(INSTANCE == null)
            INSTANCE = new PromoStatusHelper();

        return INSTANCE;
    }

    private PromoStatusHelper() {
    }

    public enum PromoStatus{
        NONE(0, -1),
        AGREE(1, R.string.msg_promo_status_agree),
        REJECT(2, R.string.msg_promo_status_reject);

        private final int mId;
        private final int resNameId;

        PromoStatus(int id, int resNameId) {
            this.mId = id;
            this.resNameId = resNameId;
        }

        public int getId() {
            return mId;
        }
        public int getResNameId() {
            return resNameId;
        }

        /**
         * Scans values() for a matching id and returns null for any id other than 0, 1 or 2.
         */
        public static PromoStatus getById(int id){
            for( PromoStatus status : values()){
                if( id == status.getId() ){
                    return status;
                }
            }
            return null;
        }
    }

    /**
     * The order fixes spinner positions: with addNoneStatus true the list is NONE, AGREE, REJECT,
     * so AGREE sits at position 1; without NONE, AGREE is at 0.
     */
    public List<PromoStatusAdapter.PromoStatusModel> getStatusesList(boolean addNoneStatus){
        List<PromoStatusAdapter.PromoStatusModel> modelList = new ArrayList<>();

        if(addNoneStatus)
            modelList.add(new PromoStatusAdapter.PromoStatusModel(PromoStatus.NONE.getId(), PromoStatus.NONE.getResNameId()));

        modelList.add(new PromoStatusAdapter.PromoStatusModel(PromoStatus.AGREE.getId(), PromoStatus.AGREE.getResNameId()));
        modelList.add(new PromoStatusAdapter.PromoStatusModel(PromoStatus.REJECT.getId(), PromoStatus.REJECT.getResNameId()));

        return modelList;
    }

    public boolean hasPromoStatusWarning(long tmId){
        // DbPromo is queried only when status mode is on, because the && stops at a false
        // usePromoStatus().
        return usePromoStatus() && DbPromo.hasPromoStatusWarning(tmId);
    }

    public boolean usePromoStatus(){
        // Only order promo mode value 3 enables statuses; the preference is read on each call, so
        // a changed setting takes effect without a new instance.
        return Preferences.getObj().I_ORDER_PROMO_MODE.get() == 3;
    }

    public void showPromoStatusWarning(Context context){
        Toast.makeText(context, context.getResources().getString(R.string.msg_promo_status_warning), Toast.LENGTH_LONG).show();
    }
}
