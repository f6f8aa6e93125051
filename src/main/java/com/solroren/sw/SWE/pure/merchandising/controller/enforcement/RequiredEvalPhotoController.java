/*
 * Works out which FP type, FP, standard and target type a merchandising screen should move to, so
 * that outstanding photo and evaluation requirements get met. init builds a
 * RequiredEvaliationsTree, a map of FP type to FP to target type to standard ids, and reloads
 * three ordered id lists from the database. The RequiredPhotoTree field, a map of FP type to FP to
 * start and end flags, is created with the controller. getRequiredStandartParams first reads the
 * current FP's own enforcement. It then calls checkPhotoEnforcement and
 * checkEvaluationEnforcement, which fall back to the first matching ids in the ordered lists. init
 * must run before any lookup or listener call, because the evaluation tree is null until then.
 */
package com.solroren.sw.SWE.pure.merchandising.controller.enforcement;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.general.interfaces.OnEnforcementChangeListener;
import com.solroren.sw.SWE.pure.merchandising.model.MerchandisingFilterState;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchFPTypesSC;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchFPsSC;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchStandardsSC;
import com.solroren.sw.db.DbEngineProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import ra.dbengine.CursorOrder;

public class RequiredEvalPhotoController
{
    /**
     * Ids held in the order their cursors return them; the check methods walk these lists and pick
     * the first FP type, FP and standard that has an enforcement. Each init clears and refills
     * them, so repeated init calls do not add duplicates.
     */
    private ArrayList<String> mFPTypes = new ArrayList<String>();
    private ArrayList<String> mFPs = new ArrayList<String>();
    private ArrayList<Integer> mStandarts = new ArrayList<Integer>();

    /**
     * Null until init runs; every lookup and setOnEnforcementChangeListener dereference it.
     */
    private RequiredEvaliationsTree mReqEvalTree;
    /**
     * Created together with the controller; its entries are filled by RequiredPhotoTree.initData,
     * which the tree's requery listener calls.
     */
    private RequiredPhotoTree mReqPhotoMap = new RequiredPhotoTree();

    /**
     * Initialize required evaluations data.
     * Init ReqMark Data. Initialize mFPs, mFPTypes, mStandarts arrays.
     */
    public void init()
    {
        // A new tree on every call, so any listener set earlier stays on the old tree and must be
        // set again after init.
        mReqEvalTree = new RequiredEvaliationsTree();
        // The first fill is done here explicitly; later database changes refill the tree through
        // its requery listener.
        mReqEvalTree.initData();

        initFPTypes();
        initFPs();
        initStandarts();
    }

    /**
     * Initialize required evaluations data.
     * Same as init(), but the required evaluations are selected by the given ids.
     */
    public void init(String msId, String fpId)
    {
        // Same steps as init(), but the tree's query is built from msId and fpId.
        mReqEvalTree = new RequiredEvaliationsTree(msId, fpId);
        mReqEvalTree.initData();

        initFPTypes();
        initFPs();
        initStandarts();
    }

    /**
     * Compares: current FP type(fpType_Id) ;FP_Id with req Start;End FP_types and FP_Id
     *
     * @deprecated use {@link #getFPEnforcement(String,String)} instead
     */
    @Deprecated
    public RequiredStandartParams.Enforcement getFPEnforcement(String fpType_Id, MerchandisingFilterState.FPObject wastedFP)
    {
        // A type id of "-1" or an empty one is replaced by the FP object's own type id before
        // delegating.
        return getFPEnforcement(fpType_Id.equals("-1") || TextUtils.isEmpty(fpType_Id) ? wastedFP.getTypeId() : fpType_Id,
                wastedFP.getId());
    }

    /**
     * Compares: current FP type(fpType_Id) ;FP_Id with req Start;End FP_types and FP_Id
     */
    public RequiredStandartParams.Enforcement getFPEnforcement(String fpType_Id, String fpId)
    {
        // Starts as no outstanding evaluations and both photo flags false, so an FP absent from
        // both trees gives an all-false result.
        RequiredStandartParams.Enforcement enforcement = new RequiredStandartParams.Enforcement();
        {
            // True whenever the evaluation tree has any entry for this type and FP, whatever its
            // target types or standards.
            enforcement.hasNotCheckEvaluations = mReqEvalTree.containsKey(fpType_Id)
                    && mReqEvalTree.get(fpType_Id).containsKey(fpId);

            if (mReqPhotoMap.containsKey(fpType_Id))
            {
                HashMap<String, RequiredPhotoInfo> levelFPType = mReqPhotoMap.get(fpType_Id);
                if (levelFPType.containsKey(fpId))
                {
                    // The stored RequiredPhotoInfo object is placed in the result by reference.
                    enforcement.mRequiredPhotoInfo = levelFPType.get(fpId);
                }
            }
        }

        return enforcement;
    }

    /**
     * compares: enforcements with current selected FP
     *
     * @param FPType_Id current FP type Id
     * @param currFP current FP
     * @param currFuncPage current target type
     * @param currMS_Id current mark standart id
     * @deprecated use {@link #getRequiredStandartParams(String, String, TargetType, int)} instead
     * @return RequiredStandartParams
     */
    @Deprecated
    public RequiredStandartParams getRequiredStandartParams(String FPType_Id, MerchandisingFilterState.FPObject currFP,
                                                            TargetType currFuncPage, int currMS_Id)
    {
        // A type id of "-1" or an empty one falls back to currFP's type id.
        return getRequiredStandartParams(FPType_Id.equals("-1") || TextUtils.isEmpty(FPType_Id) ? currFP.getTypeId() : FPType_Id,
                currFP.getId(), currFuncPage, currMS_Id);
    }

    /**
     * compares: enforcements with current selected FP
     *
     * @param FPType_Id current FP type Id
     * @param FP_Id current FP Id
     * @param currFuncPage current target type
     * @param currMS_Id current mark standart id
     * @return RequiredStandartParams
     */
    public RequiredStandartParams getRequiredStandartParams(String FPType_Id, String FP_Id,
                                                            TargetType currFuncPage, int currMS_Id)
    {
        // Runs up to three searches in the same priority as getMoveMessageId: start photos, then
        // evaluations, then end photos. The first search whose result has its own flag set wins;
        // if none does, the current ids are returned with default flags.
        boolean bIsFound = false;
        RequiredStandartParams requiredStandartParams = null;

        RequiredStandartParams.Enforcement enforcement = getFPEnforcement(FPType_Id, FP_Id);

        // Because && binds tighter than ||, this reads as (no evaluations and no end photo) or
        // start photo. Example: for an FP that only needs an end photo, both sides are false, so
        // this search and the evaluation search are skipped, and the end-photo search below
        // returns that same FP.
        if (!bIsFound && (!enforcement.hasNotCheckEvaluations &&
                !enforcement.mRequiredPhotoInfo.mEndRequired ||
                enforcement.mRequiredPhotoInfo.mStartRequired))
        {
            requiredStandartParams = checkPhotoEnforcement(FPType_Id, FP_Id, currFuncPage, currMS_Id);
            // The photo search may land on another FP; its result counts only if that FP still
            // needs a start photo.
            bIsFound = requiredStandartParams.enforcement.mRequiredPhotoInfo.mStartRequired;
        }

        // Skipped only when the current FP needs an end photo and has no outstanding evaluations,
        // so that end photo is dealt with on this FP first.
        if (!bIsFound && (!enforcement.mRequiredPhotoInfo.mEndRequired ||
                enforcement.hasNotCheckEvaluations))
        {
            requiredStandartParams = checkEvaluationEnforcement(FPType_Id, FP_Id, currFuncPage, currMS_Id);
            bIsFound = requiredStandartParams.enforcement.hasNotCheckEvaluations;

            // Only the evaluation result is compared on standard and page: a different standard,
            // or a non-null currFuncPage that differs from the found target type, marks it
            // changed.
            requiredStandartParams.wasChanged = currMS_Id != requiredStandartParams.MS_Id
                    || currFuncPage != null && currFuncPage != requiredStandartParams.targetType;
        }

        if (!bIsFound)
        {
            // Repeats the photo search, this time accepting a result that needs an end photo.
            requiredStandartParams = checkPhotoEnforcement(FPType_Id, FP_Id, currFuncPage, currMS_Id);
            bIsFound = requiredStandartParams.enforcement.mRequiredPhotoInfo.mEndRequired;
        }

        if (!bIsFound)
        {
            // Nothing was found, so the current ids are returned with all-false enforcement.
            requiredStandartParams = new RequiredStandartParams(FPType_Id, FP_Id, currMS_Id, currFuncPage);
        }

        // Required param for moving FPs
        requiredStandartParams.wasChanged = requiredStandartParams.wasChanged
                || (FPType_Id != null && !FPType_Id.equals(requiredStandartParams.FPType_Id))
                || (FP_Id != null && !FP_Id.equals(requiredStandartParams.FP_Id));

        return requiredStandartParams;
    }

    /**
     * Returns the current type and FP if the photo tree has them; otherwise it uses the first ones
     * in mFPTypes and mFPs order that it does have. With an empty tree the result holds the
     * current ids, MS_Id -1 and false flags. The found entry's flags come back as stored, so the
     * result may have neither flag set.
     */
    public RequiredStandartParams checkPhotoEnforcement(String currFPType_Id, String FP_Id,
                                                        TargetType currFuncPage, int currMS_Id)
    {
        RequiredStandartParams requiredStandartParams = new RequiredStandartParams(currFPType_Id, FP_Id, -1, currFuncPage);

        // check photo enforcements
        if (mReqPhotoMap.size() > 0)
        {
            HashMap<String, RequiredPhotoInfo> levelPhotosFPType = mReqPhotoMap.get(currFPType_Id);
            RequiredPhotoInfo levelPhotosFP = null;

            // find the first PT that has photo enforcements
            {
                Iterator<String> iter;
                // FPType_Id is overwritten at each step, so if no listed type is in the tree it
                // ends as the last listed type.
                if (levelPhotosFPType == null)
                {
                    boolean bIsFound = false;
                    iter = mFPTypes.iterator();
                    while (!bIsFound && iter.hasNext())
                    {
                        requiredStandartParams.FPType_Id = iter.next();

                        if (mReqPhotoMap.containsKey(requiredStandartParams.FPType_Id))
                        {
                            levelPhotosFPType = mReqPhotoMap.get(requiredStandartParams.FPType_Id);
                            bIsFound = true;
                        }
                    }
                }
                else
                {
                    requiredStandartParams.FPType_Id = currFPType_Id;
                }
            }

            if (levelPhotosFPType == null)
            {
                levelPhotosFP = null;
            }
            else
            {
                levelPhotosFP = levelPhotosFPType.get(FP_Id);
            }

            // find the first photo enforcements for the FP that have photo enforcements
            {
                Iterator<String> iter;
                // When the type has no entry for this FP, the first listed FP that the type does
                // have is used. If the type itself was not found, the loop runs to the end and
                // FP_Id ends as the last listed FP.
                if (levelPhotosFP == null)
                {
                    boolean bIsFound = false;
                    iter = mFPs.iterator();
                    while (!bIsFound && iter.hasNext())
                    {
                        requiredStandartParams.FP_Id = iter.next();
                        if (levelPhotosFPType != null && levelPhotosFP == null && levelPhotosFPType.containsKey(requiredStandartParams.FP_Id))
                        {
                            levelPhotosFP = levelPhotosFPType.get(requiredStandartParams.FP_Id);
                            bIsFound = true;
                        }
                    }
                }
                else
                {
                    requiredStandartParams.FP_Id = FP_Id;
                }
            }

            // With no matching FP the result keeps its default all-false flags.
            if (levelPhotosFP != null)
            {
                requiredStandartParams.enforcement.mRequiredPhotoInfo = levelPhotosFP;
            }
        }

        return requiredStandartParams;
    }

    /**
     * Uses the same type and FP fallback as checkPhotoEnforcement, then picks two more levels. The
     * target type is currFuncPage if that FP has a list for it, otherwise the first type in
     * TargetType.getTypesList order that it has. The standard is currMS_Id if listed, otherwise
     * the first id in mStandarts order that is listed.
     */
    public RequiredStandartParams checkEvaluationEnforcement(String currFPType_Id, String FP_Id,
                                                             TargetType currFuncPage, int currMS_Id)
    {
        RequiredStandartParams requiredStandartParams = new RequiredStandartParams(currFPType_Id, FP_Id, currMS_Id, currFuncPage);

        // check evaluation enforcements
        if (mReqEvalTree.size() > 0)
        {
            HashMap<String, HashMap<TargetType, ArrayList<Integer>>> levelEvalFPType = mReqEvalTree.get(currFPType_Id);
            HashMap<TargetType, ArrayList<Integer>> levelEvalFP = null;
            ArrayList<Integer> levelEvalPage = null;

            // find the first PT that has evaluation enforcements
            {
                Iterator<String> iter;
                if (levelEvalFPType == null)
                {
                    boolean bIsFound = false;
                    iter = mFPTypes.iterator();
                    while (!bIsFound && iter.hasNext())
                    {
                        requiredStandartParams.FPType_Id = iter.next();

                        if (mReqEvalTree.containsKey(requiredStandartParams.FPType_Id))
                        {
                            levelEvalFPType = mReqEvalTree.get(requiredStandartParams.FPType_Id);
                            bIsFound = true;
                        }
                    }
                }
                else
                {
                    requiredStandartParams.FPType_Id = currFPType_Id;
                }
            }

            if (levelEvalFPType == null)
            {
                levelEvalFP = null;
            }
            else
            {
                levelEvalFP = levelEvalFPType.get(FP_Id);
            }

            // find the first evaluation enforcements for the FP that have evaluation enforcements
            {
                Iterator<String> iter;
                if (levelEvalFP == null)
                {
                    boolean bIsFound = false;
                    iter = mFPs.iterator();
                    while (!bIsFound && iter.hasNext())
                    {
                        requiredStandartParams.FP_Id = iter.next();

                        if (levelEvalFPType != null && levelEvalFP == null && levelEvalFPType.containsKey(requiredStandartParams.FP_Id))
                        {
                            levelEvalFP = levelEvalFPType.get(requiredStandartParams.FP_Id);
                            requiredStandartParams.FP_Id = requiredStandartParams.FP_Id;
                            bIsFound = true;
                        }
                    }
                }
                else
                {
                    requiredStandartParams.FP_Id = FP_Id;
                }
            }

            if (levelEvalFP != null)
            {
                levelEvalPage = levelEvalFP.get(currFuncPage);
            }

            // find the first required evaluation enforcements for the FP
            if (levelEvalFP != null)
            {
                if (levelEvalPage == null)
                {
                    // Example: if the FP has lists only for the second and fourth types of
                    // getTypesList, the second one is used and recorded in the result.
                    for (TargetType targetType : TargetType.getTypesList())
                    {
                        if (levelEvalFP.containsKey(targetType))
                        {
                            levelEvalPage = levelEvalFP.get(targetType);
                            requiredStandartParams.targetType = targetType;
                            break;
                        }
                    }
                }
                else
                {
                    requiredStandartParams.targetType = currFuncPage;
                }
            }

            if (levelEvalPage != null)
            {
                // Any list found for the chosen page counts as outstanding evaluations, even when
                // no standard from mStandarts is in it.
                requiredStandartParams.enforcement.hasNotCheckEvaluations = true;

                // If no id in mStandarts appears in the list, MS_Id keeps currMS_Id from the
                // constructor.
                if (!levelEvalPage.contains(currMS_Id))
                {
                    Iterator<Integer> iter = mStandarts.iterator();
                    while (iter.hasNext())
                    {
                        int MS_Id = iter.next();
                        if (levelEvalPage.contains(MS_Id))
                        {
                            requiredStandartParams.MS_Id = MS_Id;
                            break;
                        }
                    }
                }
                else
                {
                    requiredStandartParams.MS_Id = currMS_Id;
                }
            }
            else if (requiredStandartParams.FP_Id != FP_Id)
            {
                requiredStandartParams.targetType = TargetType.Unknown;
                requiredStandartParams.MS_Id = -1;
            }
        }

        return requiredStandartParams;
    }

    /**
     * Must come after init, since it dereferences the evaluation tree, and again after each init,
     * because init replaces that tree.
     */
    public void setOnEnforcementChangeListener(OnEnforcementChangeListener listener)
    {
        mReqEvalTree.setOnEnforcementChangeListener(listener);
        mReqPhotoMap.setOnEnforcementChangeListener(listener);
    }

    /**
     * Keeps column 0 of each row in cursor order; that order decides which type the check methods
     * fall back to first.
     */
    private void initFPTypes()
    {
        mFPTypes.clear();

        CursorOrder fpTypesOrder = new CursorOrder(new MerchFPTypesSC());
        Cursor cursor = DbEngineProvider.getDbEngine().openCursor(fpTypesOrder);
        while (cursor.moveToNext())
        {
        	mFPTypes.add(cursor.getString(0));
        }
    }

    /**
     * Same as initFPTypes for FP ids; the order sets the FP fallback priority.
     */
    private void initFPs()
    {
        mFPs.clear();

        CursorOrder fpsOrder = new CursorOrder(new MerchFPsSC());
        Cursor cursor = DbEngineProvider.getDbEngine().openCursor(fpsOrder);
        while (cursor.moveToNext())
        {
        	mFPs.add(cursor.getString(0));
        }
    }

    /**
     * Standard ids are read as integers, and their order sets which standard is chosen when the
     * current one is not required.
     */
    private void initStandarts()
    {
        mStandarts.clear();

        CursorOrder standartsOrder = new CursorOrder(new MerchStandardsSC());
        Cursor cursor = DbEngineProvider.getDbEngine().openCursor(standartsOrder);
        while (cursor.moveToNext())
        {
            mStandarts.add(Integer.valueOf(cursor.getInt(0)));
        }
    }
}
