/*
 * Result of an enforcement search: the FP type, FP, standard id and target type to move to,
 * whether they differ from the request, and what is outstanding there.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.enforcement;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;

public class RequiredStandartParams {

    //Result fields
    public boolean wasChanged;

    public String FPType_Id;
    public String FP_Id;
    public int MS_Id;
    public TargetType targetType;
    public Enforcement enforcement;

    public RequiredStandartParams(String FPType_Id, String FP_Id, int MS_Id, TargetType trType) {
        wasChanged = false;

        // These defaults are overwritten by the arguments below, so a null trType stays null.
        this.MS_Id = -1;
        targetType = TargetType.Unknown;
        enforcement = new Enforcement();

        this.FPType_Id = FPType_Id;
        this.FP_Id = FP_Id;
        this.MS_Id = MS_Id;
        this.targetType = trType;
    }

    public static class Enforcement {

        public boolean hasNotCheckEvaluations;
        public RequiredPhotoInfo mRequiredPhotoInfo;

        public Enforcement() {
            hasNotCheckEvaluations = false;
            mRequiredPhotoInfo = new RequiredPhotoInfo(false, false);
        }

        /**
         * Follows the controller's priority: start photo, then evaluations, then end photo; -1
         * means nothing is outstanding.
         */
        public int getMoveMessageId() {
            if(mRequiredPhotoInfo.mStartRequired) {
                return R.string.msg_merchandising_required_photo_begin;
            }else if(hasNotCheckEvaluations) {
                return R.string.msg_merchandising_required_marks;
            } else if(mRequiredPhotoInfo.mEndRequired) {
                    return R.string.msg_merchandising_required_photo_end;
            }
            return -1;
        }
    }
}
