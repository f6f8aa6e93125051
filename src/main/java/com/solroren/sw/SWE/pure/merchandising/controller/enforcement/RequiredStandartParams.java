/*
 * Carries the result of an enforcement search: the FP type, FP, standard and target type to move
 * to, whether they differ from the current selection, and the enforcement flags found there.
 * getMoveMessageId turns those flags into a string resource id for the move message.
 */
package com.solroren.sw.SWE.pure.merchandising.controller.enforcement;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;

/**
 * This enforcement params of category.fp and marks.<br>
 * using to move to categories/fps.<br>
 * it gets params in checkPhotoEnforcement(...) and checkEvaluationEnforcement(...)
 */
public class RequiredStandartParams
{
    public boolean wasChanged = false;
	public String FPType_Id;
	public String FP_Id;
	/**
	 * Stays -1 when no standard was chosen; checkPhotoEnforcement always passes -1 here.
	 */
	public int MS_Id = -1;
	public TargetType targetType = TargetType.Unknown;
	public Enforcement enforcement = new Enforcement();

	public static class Enforcement
	{
        public boolean hasNotCheckEvaluations = false;
        public RequiredPhotoInfo mRequiredPhotoInfo = new RequiredPhotoInfo(false, false);

        /**
         * Checks the flags in the controller's search priority, start photo, then evaluations,
         * then end photo, and returns -1 when none applies.
         */
        public int getMoveMessageId()
        {
        	if (mRequiredPhotoInfo.mStartRequired)
            {
                return R.string.msg_merchandising_required_photo_begin;
            }
            else if (hasNotCheckEvaluations)
            {
                return R.string.msg_merchandising_required_marks;
            }
            else if (mRequiredPhotoInfo.mEndRequired)
            {
        		return R.string.msg_merchandising_required_photo_end;
        	}

            return -1;
        }
	}
	
	public RequiredStandartParams(String FPType_Id, String FP_Id, int MS_Id, TargetType targetType)
	{
		this.FPType_Id = FPType_Id;
		this.FP_Id = FP_Id;
		this.MS_Id = MS_Id;
		this.targetType = targetType;
	}
}
