/*
 * Supplies the SQL for the questionnaire's sections and items. getSections wraps a SectionCmd
 * whose query is generated from data: it reads every section of the document and inlines each
 * section's access rule as a literal SELECT inside a WITH clause, so SQLite evaluates the rules.
 * updateSection regenerates that SQL with the given section's sort order and requeries the cursor,
 * so only sections after it are listed. getSectionItems returns one section's items, joined with
 * the response header and any stored single answers.
 */
package com.solroren.sw.general.questionnaire.db;

import android.database.Cursor;

import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.general.questionnaire.components.Section;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbQRInfo {

	public static CursorOrder getSections(String documentId) {
		return new CursorOrder(new SectionCmd(documentId));
	}

	public static void updateSection(CursorOrder cursor, Section section) {
		// Only cursors built by getSections carry a SectionCmd; any other cursor is left
		// untouched.
		if (cursor.getCmdProvider() instanceof SectionCmd) {
			((SectionCmd) cursor.getCmdProvider()).update(section.getSortOrder());
			DbBase.requery(cursor);
		}
	}

	private static class SectionCmd extends SqlCommand {
		private String mDocumentId;

		public SectionCmd(String documentId) {
			mDocumentId = documentId;
			// A sort order of -1 keeps every section whose SortOrder is above -1.
			update(-1);
		}

		/**
		 * Builds the query from the head, one UNION ALL fragment per section row, and the main
		 * tail, then stores it in mSqlCmd, which the cursor executes on requery.
		 */
		private void update(int curSortOrder) {
			String query = SQL_ACCESSIBLE_SECTION_HEAD;
			Cursor cursor = DbBase.open(SAL_ACCESSIBLE_SECTION_QUERIES.replace("[documentId]", escapeLiteral(mDocumentId)));
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// Each row is already a finished SQL fragment, so the rows are simply appended
					// in order.
					query += cursor.getString(0);
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
			query += SQL_ACCESSIBLE_SECTION_MAIN.replace("[curSortOrder]", Integer.toString(curSortOrder));
			mSqlCmd = query;
		}
	}

	/**
	 * The seed SELECT with WHERE 0 returns no rows but names the CTE columns sid, expr and pid for
	 * the fragments that follow.
	 */
	public static final String SQL_ACCESSIBLE_SECTION_HEAD = "WITH sections AS ( SELECT null sid, null expr, null pid WHERE 0 ";
	/**
	 * For a section S1 with no rule and no parent, this produces " UNION ALL SELECT 'S1', (1),
	 * 'null' ". A missing rule becomes 1, meaning always accessible, and a missing parent becomes
	 * the string 'null', which the main query treats as a root. Quotes in ids are doubled, while
	 * AccessRuleExpr is inserted verbatim as SQL.
	 */
	public static final String SAL_ACCESSIBLE_SECTION_QUERIES =
			"SELECT ' UNION ALL SELECT '''||replace(Section_Id,'''','''''')||''', ('||ifnull(AccessRuleExpr,'1')||'), '''||replace(ifnull(ParentSection_Id,'null'),'''','''''')||''' ' " +
					"FROM tblDocumentSections " +
					"WHERE Document_Id='[documentId]'";
	/**
	 * Root sections are listed only while their own expression holds, and children only while
	 * both parent and child expressions hold. Sections without items drop out through the join to
	 * visit_sec, and GroupingType 1 always counts as visited.
	 */
	public static final String SQL_ACCESSIBLE_SECTION_MAIN = "), acc_sec as (SELECT sid, expr FROM sections WHERE pid = 'null' AND expr UNION ALL SELECT s.sid, 1 FROM acc_sec p, sections s WHERE p.sid=s.pid AND p.expr AND s.expr ),visit_sec as (SELECT i.Section_Id, (count(s.Item_Id)>0 OR count(t.Item_Id)>0) isVisit FROM tblDocumentItems i LEFT JOIN tmpResponsesSingleD s ON s.Item_Id=i.Item_Id LEFT JOIN tmpResponsesTableD t ON t.Item_Id=i.Item_Id GROUP BY i.Section_Id) SELECT s.Section_Id, s.Name, s.GroupingType, s.RandomQuestionsNumber,(v.isVisit OR s.GroupingType = 1)  isVisit, s.SortOrder, s.ValidateRuleExpr, (s.AccessRuleExpr NOT NULL) isCondition FROM acc_sec f, tblDocumentSections s, visit_sec v WHERE f.sid=s.Section_ID AND v.Section_ID=s.Section_ID AND s.SortOrder>[curSortOrder] ORDER BY s.SortOrder";

	public static Cursor getSectionItems(String sectionId) {
		// The section id is escaped before it is placed inside the quoted literal.
		return DbBase.open(sGET_ITEMS_QUERY.replace("[sectionId]", escapeLiteral(sectionId)));
	}

	private static String escapeLiteral(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * Items with ControlType 6 report ValueType 0 in the fourth column, while the stored ValueType
	 * is still returned as the last column. IsDisabled can only be true when qov.Type and
	 * qov.Destination are both 1, and a null result is reported as 0.
	 */
	private static final String sGET_ITEMS_QUERY =
			"SELECT " +
					"di.Item_Id, " +
					"di.DisplayValue, " +
					"di.ControlType, " +
					"CASE WHEN di.ControlType=6 AND di.ValueType != 0 THEN 0 ELSE di.ValueType END ValueType, " +
					"di.TotalType, di.UseContentCDB, " +
					"di.UseContentMDB, " +
					"di.ResponseFormat, " +
					"di.HighlightInColor, " +
					"doc.HighlightColor, " +
				"(qov.Type=1 AND qov.Destination=1 AND ifnull(((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1005) OR (ifm.IsDisabled AND (NOT EXISTS(SELECT 1 FROM tblOutletCreateRequest WHERE RequestId =(SELECT RequestID FROM tblOutletCreateRequest_E)) AND NOT EXISTS(SELECT 1 FROM tblOutletCreateRequest_E)))OR (EXISTS(SELECT 1 FROM tblOutletDeleteRequest_E WHERE RequestId =(SELECT RequestID FROM tblOutletDeleteRequest_E)) OR EXISTS(SELECT 1 FROM tblOutletDeleteRequest_E))), 0)) IsDisabled, " +
					"tr.ExternalCode, " +
					"rh.Response_Id, " +
					"di.AccessRuleExpr, " +
					"di.ContentRuleExpr, " +
					"di.ValidateRuleExpr, " +
					"di.DefaultRuleExpr, " +
					"di.ListRuleExpr, " +
					"di.Parent_Id, " +
					"di.DependentItems, " +
					"di.DependentSections, " +
					"di.ValueType " +
				"FROM tblDocumentItems di " +
					"INNER JOIN tblDocumentSections docS ON docS.Section_Id = di.Section_Id " +
					"INNER JOIN tblDocuments doc ON doc.Document_Id = docS.Document_Id " +
					"INNER JOIN tblQuestionnaireOnVisit qov ON qov.Document_Id=doc.Document_Id " +
					"INNER JOIN tmpResponsesH rh ON rh.Document_Id = doc.Document_Id " +
					"LEFT JOIN tblDocumentItemToFieldMapping ifm ON ifm.ExternalCode = di.ExternalCode " +
					"LEFT JOIN tmpResponsesSingleD tr ON di.Item_Id=tr.Item_Id " +
				"WHERE di.Section_Id='[sectionId]' " +
				"ORDER BY di.SortOrder";
}
