/*
 * Builds the labelled detail list shown for one local POS record. getDetailInfo first runs a fixed
 * details query and pairs each column with a string-resource label by position. It then runs a
 * custom-field query and appends one name/value item per custom field defined for tbllocalpos.
 * Both queries get the record id through a literal [localPosId] placeholder, with single quotes
 * doubled first. The result is a flat list of InfoItem pairs: fixed fields first, then custom
 * fields in caption order.
 */
package com.solroren.sw.SWE.pos.local_pos.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.db.collection.DbBase;

import java.util.ArrayList;
import java.util.List;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class LocalPosInfo
{

    static
    {

        sGET_LOCAL_POS_CUSTOM_FIELDS_QUERY =
                "SELECT substr(m.FieldName,2,1)='B' isBoolean,m.FieldCaption name," +
                        "CASE substr(m.FieldName,2,1) " +
                        "WHEN 'B' THEN CAST(ifnull(f.FValue!=0,2) AS integer) " +
                        "WHEN 'D' THEN ifnull(strftime('%d.%m.%Y',f.FValue),'') " +
                        "WHEN 'I' THEN coalesce(e.ValueCaption, CAST(f.FValue AS text),'') " +
                        "WHEN 'S' THEN ifnull(f.FValue,'') " +
                        "WHEN 'N' THEN ifnull(CAST(f.FValue AS text),'') ELSE '' " +
                        "END value " +
                        "FROM (SELECT * FROM tblCustomFieldMetaData WHERE lower(TableName)='tbllocalpos') m " +
                        "LEFT JOIN tblLocalPOSCustomField f ON f.CustomKey='[localPosId]' AND m.FieldName=f.FName " +
                        "LEFT JOIN tblCustNumField e ON e.FieldName=m.FieldName AND e.TableName=m.TableName AND CAST(f.FValue as INT)=e.ValueId " +
                        "ORDER BY m.FieldCaption";
    }

    private static final String sGET_LOCAL_POS_CUSTOM_FIELDS_QUERY;

    /**
     * The 19 columns are read by position and must stay in the same order as
     * sLOCAL_POS_DETAILS_ID. The inner joins to brands and types mean a record with a missing
     * brand or type row returns nothing, so no fixed items are added.
     */
    private static final String
            sGET_LOCAL_POS_DETAILS_QUERY =
            "SELECT LocalPOS_Code,LocalPOSName, t.POSType_Name," +
                    "b.POSBrand_Name,ifnull(Serial_No,'') Serial_No,Invent_No," +
                    "ifnull(strftime('%d.%m.%Y',InstallationDate),'') InstallationDate," +
                    "ifnull(ThreeSideContractNumber,'') ThreeSideContractNumber," +
                    "ifnull(strftime('%d.%m.%Y',ThreeSideContractStartDate),'') ThreeSideContractStartDate," +
                    "ifnull(strftime('%d.%m.%Y',ThreeSideContractEndDate),'') ThreeSideContractEndDate," +
                    "ifnull(Comments1,'') Comments1," +
                    "ifnull(Comments2,'') Comments2," +
                    "ifnull(Comments3,'') Comments3," +
                    "ifnull(Comments4,'') Comments4," +
                    "ifnull(Comments5,'') Comments5," +
                    "ifnull(Comments6,'') Comments6," +
                    "ifnull(Comments7,'') Comments7," +
                    "ifnull(Comments8,'') Comments8," +
                    "ifnull(Comments9,'') Comments9 " +
                    "FROM tblLocalPOS p, tblPOSBrands b, tblPOSTypes t " +
                    "WHERE p.LocalPOS_ID='[localPosId]' AND p.POSType_Id=t.POSType_Id AND p.POSBrand_Id=b.POSBrand_Id";

    /**
     * Returns an empty list when neither query yields rows. Labels come from resources of the
     * application context.
     */
    public static List<InfoItem> getDetailInfo(String localPosId)
    {
        List<InfoItem> details = new ArrayList<InfoItem>();

        Context context = SalesWorksApplication.getContext();
        Resources resources = context.getResources();

        // Doubling quotes keeps the id inside the SQL string literal, for example O'Neil becomes
        // O''Neil.
        Cursor c = DbBase.open(new CursorOrder(new SqlCommand(sGET_LOCAL_POS_DETAILS_QUERY.replace("[localPosId]", localPosId.replace("'", "''")))));
        if (c != null)
        {
            if (c.moveToFirst())
            {
                // Column i gets label i. A column added to the query without a label at the same
                // index would overrun the array.
                int columnCount = c.getColumnCount();
                for (int i = 0; i < columnCount; i++)
                    details.add(new InfoItem(resources.getString(sLOCAL_POS_DETAILS_ID[i]),
                            c.getString(i)));
            }
            c.close();
        }

        c = DbBase.open(new CursorOrder(new SqlCommand(sGET_LOCAL_POS_CUSTOM_FIELDS_QUERY.replace("[localPosId]", localPosId.replace("'", "''")))));
        if (c != null)
        {
            if (c.moveToFirst())
            {
                // The boolean value column holds 0, 1 or 2 and is used directly as an index, so
                // this array needs at least three entries.
                String[] booleanCustomFieldStates = resources.getStringArray(R.array.label_local_pos_cf_states);
                do
                {
                    String value;
                    // Column 0 is the isBoolean comparison, column 1 the caption and column 2 the
                    // value.
                    boolean isBoolean = c.getInt(0) != 0;
                    if (isBoolean)
                        value = booleanCustomFieldStates[c.getInt(2)];
                    else
                        value = c.getString(2);
                    details.add(new InfoItem(c.getString(1), value));
                } while (c.moveToNext());
            }
            c.close();
        }

        return details;
    }

    /**
     * Labels in the same order as the columns of the details query: code, name, type, brand,
     * serial, inventory, the four date and contract fields, then comments 1 to 9.
     */
    private static final int[] sLOCAL_POS_DETAILS_ID = {
            R.string.label_local_pos_code,
            R.string.label_local_pos_name,
            R.string.label_local_pos_type_name,
            R.string.label_local_pos_brand_name,
            R.string.label_local_pos_serial_no,
            R.string.label_local_pos_invent_no,
            R.string.label_local_pos_installationdate,
            R.string.label_local_pos_threesidecontractnumber,
            R.string.label_local_pos_threesidecontractstartdate,
            R.string.label_local_pos_threesidecontractenddate,
            R.string.label_local_pos_comments1,
            R.string.label_local_pos_comments2,
            R.string.label_local_pos_comments3,
            R.string.label_local_pos_comments4,
            R.string.label_local_pos_comments5,
            R.string.label_local_pos_comments6,
            R.string.label_local_pos_comments7,
            R.string.label_local_pos_comments8,
            R.string.label_local_pos_comments9
    };

    /**
     * Immutable name/value pair. Its constructor is private, so only LocalPosInfo creates
     * instances.
     */
    public static class InfoItem
    {
        private String mName;
        private String mValue;

        private InfoItem(String name, String value)
        {
            mName = name;
            mValue = value;
        }

        public String getName()
        {
            return mName;
        }

        public String getValue()
        {
            return mValue;
        }
    }
}
