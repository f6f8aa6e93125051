/*
 * Builds the photo-list query as a union of tblMSPhotosD, tblMSPhotos_E and hMSPhotos, ordered by
 * date. setQueryParams stores a date, an FP id and an outlet id. getSqlCommand picks a filter from
 * those values, puts it in each union arm, and then replaces the [OLCard_Id] placeholder with an
 * outlet condition. The hMSPhotos arm adds the same Edit=0/Edit=1 exclusion that the single-photo
 * query uses.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.photo.facing_places_photo.model;

import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

public class MerchPhotosListSC extends SqlCmd
{
	private static final String sQuery = "SELECT    Photo_id, "+
			"OLCard_Id, "+
			"FP_Id, "+
			"VisitPosition, "+
			"Status, "+
			"date(DLM) as DLM "+
			"FROM    tblMSPhotosD    "+
			"[where_clause] "+
			"UNION ALL "+
			"SELECT    Photo_id, "+
			"OLCard_Id, "+
			"FP_Id, "+
			"VisitPosition, "+
			"Status, "+
			"date(DLM) as DLM "+
			"FROM    tblMSPhotos_E "+
			" [where_clause] "+
			"UNION ALL "+
			"SELECT    Photo_id, "+
			"OLCard_Id, "+
			"FP_Id, "+
			"VisitPosition, "+
			"Status, "+
			"date(DLM) as DLM "+
			"FROM    hMSPhotos  "+
			"[where_clause] "+
			"AND NOT EXISTS (SELECT 1 FROM tblOutletCardH WHERE Edit=0 AND OLCard_Id=(SELECT OLCard_Id FROM "+
			"tblOutletCardH WHERE Edit=1)) "+
			"ORDER BY DLM;";

	public static final String INFO_ID = "Info_Id";

	private String WHERE_CLAUSE_DLM        = "WHERE "+
			"[OLCard_Id] "+
			"date(DLM) = '[dlm]' ";

	private String WHERE_CLAUSE_FP_ID      = "WHERE "+
			"[OLCard_Id] "+
			"FP_Id = '[fp_id]'";

	private String WHERE_CLAUSE_BOOTH      = "WHERE "+
			"[OLCard_Id] "+
			"date(DLM) = '[dlm]' "+
			"AND FP_Id = '[fp_id]'";

	/**
	 * Read once, when the class loads, from app resources; a DLM equal to this text, leading space
	 * included, turns the date filter off.
	 */
	static final String ALL_DATES = " " + SalesWorksApplication.getContext()
																		 .getResources()
																		 .getString( R.string.label_merchandising_facing_places_photos_all_dates );

	private String mDLM;
	private String mFp_Id;
	private String mOL_Id;

	@Override
	public String getSqlCommand()
	{
		// Filters apply in this order: date and FP, then date only, then FP only. A null DLM or
		// ALL_DATES means no date filter. If neither filter applies, this clause still has the
		// [OLCard_Id] placeholder, so rows are limited by outlet.
		String selClause = "WHERE [OLCard_Id] 1=1";

		if ((mDLM != null) && (!mDLM.equals( ALL_DATES )) && (mFp_Id != null))
		{
			selClause = WHERE_CLAUSE_BOOTH.replace( "[dlm]", mDLM.replace( "'", "''" ) ).replace(  "[fp_id]",  mFp_Id.replace( "'", "''" ) );
		}
		else
		{
			if ((mDLM != null) && (!mDLM.equals( ALL_DATES )))
			{
				selClause = WHERE_CLAUSE_DLM.replace( "[dlm]", mDLM.replace( "'", "''" ) );
			}
			else
			{
				if (mFp_Id != null)
				{
					selClause = WHERE_CLAUSE_FP_ID.replace(  "[fp_id]",  mFp_Id.replace( "'", "''" ) );
				}
			}
		}
		// Every filter clause holds [OLCard_Id], so the result always reads like WHERE OLCard_Id
		// IN (... WHERE OL_Id = 5) AND FP_Id = 'x'; the outlet value goes in unquoted.
		String olCard_Id = "OLCard_Id IN (SELECT OLCard_Id FROM tblOutletCardH WHERE OL_Id = "+mOL_Id+
				") AND";
		return sQuery.replace( "[where_clause]", selClause ).replace( "[OLCard_Id]", olCard_Id );
	}

	/**
	 * The third argument is compared with OL_Id, not OLCard_Id; call this before getSqlCommand,
	 * which reads all three fields.
	 */
	public void setQueryParams(String DLM, String FpId, String olCardId)
	{
		mDLM = DLM;
		mFp_Id = FpId;
		mOL_Id = olCardId;
	}
}
