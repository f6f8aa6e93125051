/*
 * Reads photo groups and photo types from the local database as cursors for spinner lists, and
 * writes a chosen type and comment back to visit photo rows. Type queries are built as text. A row
 * with id 0 and a label is joined by UNION ALL to the active types, which can be filtered by
 * group. That label row can be relabelled or cut off. Updates fill placeholders in a fixed UPDATE
 * template, escaping text values with Utils.fixField, and store NULL for a zero type id or an
 * empty comment.
 */
package com.solroren.sw.SWE.db.units;

import android.database.Cursor;

import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DBVisitPhotosClassification
{
	/**
	 * Select photos groups
	 */
	public static class GroupModel implements SpinnerWidget.ISpinnerWidgetItem
	{
		@Column(id = true, name = /*PhotoGroupId*/"PhotoGroupId")
		public int mPhotoGroupId;

		@Column(name = /*PhotoGroupName*/"PhotoGroupName")
		public String mPhotoGroupName;

		@Override
		public String getValue()
		{
			return mPhotoGroupName;
		}
	}

	private static final String sGET_PHOTOS_GROUPS_QUERY =
			"SELECT PhotoGroupId, PhotoGroupName FROM tblPhotosGroups WHERE Status = 2";

	/**
	 * Only groups with Status = 2 are returned, with no extra leading row.
	 */
	public static Cursor getGroupsCursor()
	{
		return DbBase.open(new CursorOrder(new SqlCommand(sGET_PHOTOS_GROUPS_QUERY)));
	}

	/** Groups with a leading row 0 ("all groups", label bound as a parameter). */
	public static Cursor getGroupsCursor(final String allGroupsLabel)
	{
		return DbBase.open(new CursorOrder(new SqlCommand("SELECT 0 PhotoGroupId, ? PhotoGroupName UNION ALL " + sGET_PHOTOS_GROUPS_QUERY) {{
			// The anonymous subclass binds the label to the single ? placeholder, so the label
			// needs no escaping; a label of "All" yields a first row (0, All).
			mBindArgs = new String[]{allGroupsLabel};
		}}));
	}

	/**
	 * Select photos types
	 */
	public static class TypeModel implements SpinnerWidget.ISpinnerWidgetItem
	{
		@Column(id = true, name = /*PhotoTypeId*/"PhotoTypeId")
		public int mPhotoTypeId;

		@Column(name = /*PhotoTypeName*/"PhotoTypeName")
		public String mPhotoTypeName;

		@Override
		public String getValue()
		{
			return mPhotoTypeName;
		}
	}

	/**
	 * Only the position of "UNION ALL" in this text is used, by getTypesCursor(int).
	 */
	private static final String sGET_PHOTOS_TYPES_QUERY =
			"SELECT 0 PhotoTypeId, '[AllTypesLabel]' PhotoTypeName " +
					"UNION ALL " +
					"SELECT PhotoTypeId, PhotoTypeName FROM tblPhotosTypes WHERE Status = 2";

	private static String getPhotoTypesQueryString(int iPhotoGroupId)
	{
		// A group id of 0 or less adds no filter; for group 5 the tail becomes " AND PhotoGroupId
		// = 5".
		String condition = iPhotoGroupId > 0
				?
				" AND PhotoGroupId = " + Integer.toString(iPhotoGroupId)
				:
				"";


		return
				"SELECT 0 PhotoTypeId, '[AllTypesLabel]' PhotoTypeName " +
						"UNION ALL " +
						"SELECT PhotoTypeId, PhotoTypeName " +
						"FROM tblPhotosTypes WHERE Status = 2" +
						condition;

	}

	/**
	 * Use this method when label for 'other types' group is known
	 * @param iPhotoGroupId pass 0 to retrieve all types
	 */
	public static Cursor getTypesCursor(int iPhotoGroupId, String sAllTypesLabel)
	{
		String sTypesQueryString = getPhotoTypesQueryString(iPhotoGroupId);

		// The label is escaped and inserted between single quotes, replacing the placeholder in the
		// first SELECT.
		return DbBase.open(new CursorOrder(new SqlCommand(
				sTypesQueryString.replace("[AllTypesLabel]", Utils.fixField(sAllTypesLabel)))));
	}

	public static Cursor getTypesCursor(int iPhotoGroupId)
	{
		String sTypesQueryString = getPhotoTypesQueryString(iPhotoGroupId);

		//
		//sAllTypesLabel is empty, we'll get only list, without 'other types' in the beginning row
		//
		String AnyUnique = "UNION ALL";
		// The offset comes from the template, which works because the built query has the same
		// text before UNION ALL. The +1 skips the following space, leaving e.g. "SELECT
		// PhotoTypeId, PhotoTypeName FROM tblPhotosTypes WHERE Status = 2 AND PhotoGroupId = 5".
		int pos = sGET_PHOTOS_TYPES_QUERY.indexOf(AnyUnique);

		return DbBase.open(new CursorOrder(new SqlCommand(
				sTypesQueryString.substring(pos + AnyUnique.length() + 1))));
	}

	/**
	 * Select photo type title
	 */
	public static final String SELECT_TYPE_NAME_BY_ID = "SELECT PhotoTypeName " +
			"FROM tblPhotosTypes WHERE Status = 2 AND PhotoTypeId = [ID]";

	public static String getTypeNameById(int iPhotoTypeId)
	{
		String sTypeName = "";

		// The id is written into the SQL as a number; if no active type has it, the empty string
		// set above is returned.
		Cursor c = DbBase.open(SELECT_TYPE_NAME_BY_ID.replace("[ID]",
				String.valueOf(iPhotoTypeId)));

		if (c.moveToFirst())
			sTypeName = c.getString(0);

		return sTypeName;
	}	
	
	//
	//Photo types should be saved in visit photos table
	//
	private static final String sUPDATE_VISIT_PHOTOS_QUERY =
		"UPDATE tblOutletCardStartEndImagesD SET " +
				"PhotoTypeId = NULLIF([PhotoTypeId],0), " +
				"Comment = NULLIF('[Comment]','') " +
			"WHERE ImageID = '[ImageID]'";
	
	public static void updateVisitPhotoTable(TypeModel typeModel, String comment, String imgID)
	{
		// NULLIF stores NULL for a type id of 0 and for an empty comment; the image id is matched
		// as a quoted string.
		DbBase.execute(new SqlCommand(sUPDATE_VISIT_PHOTOS_QUERY
				.replace("[PhotoTypeId]", Integer.toString(typeModel.mPhotoTypeId))
				.replace("[Comment]", Utils.fixField(comment))
				.replace("[ImageID]", Utils.fixField(imgID))));
	}

	public static void updateVisitPhotoTable(int typeId, String comment, String imgID, String name)
	{
		DbBase.execute(new SqlCommand(sUPDATE_VISIT_PHOTOS_QUERY
				.replace("[PhotoTypeId]", Integer.toString(typeId))
				.replace("[Comment]", Utils.fixField(comment))
				.replace("[Name]", Utils.fixField(name))
				.replace("[ImageID]", Utils.fixField(imgID))));
	}

    private static final String sUPDATE_VISIT_PHOTOS_QUERY_FOR_LIST =
            "UPDATE tblOutletCardStartEndImagesD SET " +
                    "PhotoTypeId = NULLIF([PhotoTypeId],0), " +
                    "Comment = NULLIF('[Comment]','') " +
                    "WHERE ImageID in ([ImageIDs]) ";

    public static void updateVisitPhotoTableForList(int typeId, String comment, String imgIDs)
    {
        // imgIDs is inserted unescaped inside IN ( ), so the caller must pass a ready SQL list,
        // such as quoted ids separated by commas.
        DbBase.execute(new SqlCommand(sUPDATE_VISIT_PHOTOS_QUERY_FOR_LIST
                .replace("[PhotoTypeId]", Integer.toString(typeId))
                .replace("[Comment]", Utils.fixField(comment))
                .replace("[ImageIDs]", imgIDs)));
    }

	public static String getPhotoTypeNameById(int photoTypeId)
	{
		Class cl = TypeModel.class;

		String sPhotoTypeSQL = "SELECT PhotoTypeId, PhotoTypeName FROM tblPhotosTypes WHERE Status = 2" +
				" AND PhotoTypeId = " + Integer.toString(photoTypeId);

		Cursor c = DbBase.open(new CursorOrder(new SqlCommand(sPhotoTypeSQL)));

		// DbCollection maps each cursor row onto a TypeModel through its @Column fields; item 0 is
		// the first matching type.
		DbCollection<TypeModel> lst = new DbCollection<TypeModel>(cl, c);

		TypeModel typeM = lst.getItem(0);

		return typeM.mPhotoTypeName;
	}

}
