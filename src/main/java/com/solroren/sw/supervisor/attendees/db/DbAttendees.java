/*
 * Builds SQL text for decision makers attached to events and runs it through the DAOs. It can read
 * an event's attendees, one attendee, or a searchable, filtered and sorted list, and it writes the
 * event's attendee links in tblEventItems. Each query is a template whose bracketed placeholders
 * are filled by string replacement. Ids pass through escapeLiteral; search, sort and filter
 * fragments go in exactly as the caller gives them. AttendeesCmd and EventAttendeesCmd keep a
 * built statement, rebuild it on update and run it on demand. Saving first clears the event's
 * active links, then inserts the current selection.
 */
package com.solroren.sw.supervisor.attendees.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.attendees.AttendeeDao;
import com.solroren.dbProviders.mainDb.supervisor.attendees.AttendeeModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventAttendeesAndSessionsModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

import java.util.Calendar;
import java.util.List;

public class DbAttendees
{
	/**
	 * Names the column that search text applies to. It uses the dm alias, so it only fits queries
	 * that alias tblDecisionMakers as dm, as the templates here do.
	 */
	public static String[] getSearchProjection()
	{
		return new String[]{"dm.Name"};
	}

	/** Select Attendees collection for the event from DB */
	private final static String GET_ATTENDEES = "SELECT dm.DecisionMakerId DecisionMakerId"
			+ ", dm.Name Name"
			+ ", dm.ShortName ShortName"
			+ ", ifnull(dm.WorkPhone,'') WorkPhone"
			+ ", ifnull(dm.MobilePhone,'') MobilePhone"
			+ ", ifnull(dm.Email,'') Email"
			+ ", ifnull(dm.HomeAddress,'') HomeAddress"
			+ ", ifnull(strftime('%d.%m.%Y',dm.Birthday),'') Birthday"
			+ ", dmc.Name Classification"
			+ ", ifnull(dm.WorkingDays,'') WorkingDays"
			+ ", stereotype.Name Stereotype"
			+ ", role.Name Role"
			+ ", spec.Name Speciality"
			+ ", cat.Name Category"
			+ ", segm.Name Segment"
			+ ", ProfessionalNeed ProfessionalNeed"
			+ ", Comments Comments"
			+ ", strftime('%H:%M',dm.WorkingTimeBegin) WorkingTimeBegin"
			+ ", strftime('%H:%M',dm.WorkingTimeEnd) WorkingTimeEnd"
			+ " FROM tblDecisionMakers dm"
			+ " INNER JOIN tblDMClassification dmc ON dmc.DMClassificationId = dm.DMClassificationId"
			+ " INNER JOIN tblDMStereotypes stereotype ON stereotype.StereotypeId = dm.StereotypeId"
			+ " INNER JOIN tblDMRoles role ON role.RoleId = dm.RoleId"
			+ " INNER JOIN tblDMSpecialities spec ON spec.SpecialityId = dm.SpecialityId"
			+ " INNER JOIN tblDMCategories cat ON cat.CategoryId = dm.CategoryId"
			+ " INNER JOIN tblDMSegments segm ON segm.SegmentId = dm.SegmentId"

			+ " INNER JOIN (SELECT ItemId FROM tblEventItems WHERE EventId='[EventId]' AND ItemTypeId=1 AND Status=2"
			+ " ) s ON dm.DecisionMakerId=s.ItemId"
			+ " WHERE dm.Status <> 9 ";

	/**
	 * Returns every row of tblDecisionMakers with no Status condition. Each row gives its rowid as
	 * the int id, ShortName as the shown value and DecisionMakerId as the string id, sorted by
	 * ShortName with the LOCALIZED collation.
	 */
	private static final String GET_ATTENDEES_FOR_FILTER = "SELECT rowid FilterIntId, (ShortName) FilterValue"
				+ ", (DecisionMakerId) FilterStringId"
				+ " FROM tblDecisionMakers"
				+ " ORDER BY ShortName COLLATE LOCALIZED ASC";

	/** Save list of selected attendees for the event into DB */
	private final static String SAVE_ATTENDEES = "INSERT OR REPLACE INTO tblEventItems (EventId, ItemTypeId, ItemId, Status)"
			+ " SELECT '[EventId]', 1, ItemId, Status"
			+ " FROM ( [itemIds] )";

	/** Subquery parameter for {@link #SAVE_ATTENDEES} */
	private final static String SAVE_ATTENDEES_SELECTION = " SELECT '[itemId]' itemId, 2 status ";

	/** Change status to 9 = deleted */
	private final static String CANCEL_ALL_ATTENDEES = "UPDATE tblEventItems SET Status=9"
			+ " WHERE EventId='[EventId]' AND ItemTypeId=1 AND Status=2";

	/** Delete full */
	private final static String DELETE_ALL_ATTENDEES = "DELETE FROM tblEventItems"
			+ " WHERE EventId='[EventId]' AND ItemTypeId=1 AND Status=2";

	/**
	 * Returns decision makers linked to the event with ItemTypeId 1 and Status 2, leaving out
	 * those with Status 9. Because the lookup joins are INNER, a decision maker missing any
	 * classification, stereotype, role, speciality, category or segment row is dropped.
	 */
	public static List<AttendeeModel> getAttendeesCollection(String eventId)
	{
		return AttendeeDao.get()
				.getAttendeeModels(GET_ATTENDEES.replace("[EventId]", escapeLiteral(eventId)));
	}

	/** Doubles single quotes so the value can be placed inside a quoted SQL string literal */
	private static String escapeLiteral(String value)
	{
		// For example, O'Neil becomes O''Neil, which SQLite reads back as O'Neil inside quotes. A
		// null value throws NullPointerException.
		return value.replace("'", "''");
	}

	/**
	 * Builds a command restricted by clientId only, with no search, sort, outlet or date parts,
	 * and reads a single model from it.
	 */
	public static AttendeeModel getAttendee(String decisionMakerId)
	{
		return new AttendeesCmd(decisionMakerId).getItem();
	}

	/** Save list of selected attendees to the event */
	public static void saveAttendees(EventModel event)
	{
		// Only the map's keys are used, as decision maker ids; its values are ignored.
		String[] selection = event.getAttendees().keySet()
				.toArray(new String[event.getAttendees().size()]);
		StringBuilder allAttendeesSelect = new StringBuilder();

		// An event that SyncStatusFlag reports as new has its active links deleted outright; any
		// other event has them marked Status 9. Either way, attendees dropped from the map lose
		// Status 2, and those still selected are written again with Status 2 below.
		String cleanStatement = SyncStatusFlag.isNew(event.mSyncStatus) ? DELETE_ALL_ATTENDEES : CANCEL_ALL_ATTENDEES;
		MainDbProvider.execSQL(cleanStatement.replace("[EventId]", escapeLiteral(event.mEventId)));

		// With an empty map only the clearing runs, since an empty union would leave "FROM (  )",
		// which is not valid SQL.
		if (selection.length > 0)
		{
			int count = selection.length;
			// Ids A and B produce " SELECT 'A' itemId, 2 status  UNION ALL  SELECT 'B' itemId, 2
			// status ". The separator goes only between items, never after the last one.
			for (int i = 0; i < count; ++i)
			{
				allAttendeesSelect.append(SAVE_ATTENDEES_SELECTION.replace("[itemId]", escapeLiteral(selection[i])));
				if (i != count - 1)
				{
					allAttendeesSelect.append(" UNION ALL ");
				}
			}
			// The outer SELECT reads ItemId and Status from union columns named itemId and status;
			// this works because SQLite column names ignore case.
			MainDbProvider.execSQL(SAVE_ATTENDEES
					.replace("[EventId]", escapeLiteral(event.mEventId))
					.replace("[itemIds]", allAttendeesSelect));
		}
	}

	public static void cancelAllAttendees(EventModel event)
	{
		// This rule differs from saveAttendees: links are soft-cancelled when mSyncStatus is 0 or
		// DbSession reports the event executed, and hard-deleted otherwise.
		final String sql = ((event.mSyncStatus == 0) || DbSession.isEventExecuted(event.mEventId))
				? CANCEL_ALL_ATTENDEES : DELETE_ALL_ATTENDEES;
		MainDbProvider.execSQL(sql.replace("[EventId]", escapeLiteral(event.mEventId)));
	}

	/**
	 * Only builds the statement; callers run it with getItems and may rebuild it with update.
	 */
	public static AttendeesCmd getAttendeesList(final String search, final String sortOrder,
												long outletId, Calendar[] birthDayDates)
	{
		return new AttendeesCmd(search, sortOrder, outletId, birthDayDates);
	}

	/**
	 * Only builds the statement. eventId must be non-null, because escapeLiteral dereferences it.
	 */
	public static EventAttendeesCmd getEventAttendeesList(final String search, final String sortOrder,
												String eventId, long outletId, Calendar[] birthDayDates,
												String outletFilterString, String transactionStatusFilterString)
	{
		return new EventAttendeesCmd(search, sortOrder, eventId, outletId, birthDayDates, outletFilterString, transactionStatusFilterString);
	}

	public static List<ListItemValueModel> getAttendeesForFilter()
	{
		return FiltersDao.get()
				.getListItemValueModels(GET_ATTENDEES_FOR_FILTER)
				.asList(ListItemValueModel::new);
	}

	/**
	 * Puts the given text in the search slot, with no sort, outlet or date parts, and asks
	 * MainDbProvider whether the resulting SQL is valid.
	 */
	public static boolean validateProductListQuery(String sortOrder)
	{
		return new AttendeesCmd(sortOrder, null, -1, null).validateSql();
	}

	public static List<ListItemValueModel> getFilterOutletList()
	{
		return FiltersDao.get()
				.getListItemValueModels(SQL_FILTER_OUTLET_LIST)
				.asList(ListItemValueModel::new);
	}

	/**
	 * WHERE 1=1 lets every inserted fragment start with AND. The LEFT JOIN to outlet links can
	 * yield one row per outlet, which GROUP BY collapses to one row per decision maker. The dmb
	 * alias is what the outlet fragment refers to.
	 */
	private final static String SQL_ATTENDEES = "SELECT dm.DecisionMakerId DecisionMakerId"
			+ ", dm.Name Name"
			+ ", dm.ShortName ShortName"
			+ ", ifnull(dm.WorkPhone,'') WorkPhone"
			+ ", ifnull(dm.MobilePhone,'') MobilePhone"
			+ ", ifnull(dm.Email,'') Email"
			+ ", ifnull(dm.HomeAddress,'') HomeAddress"
			+ ", ifnull(strftime('%d.%m.%Y',dm.Birthday),'') Birthday"
			+ ", dmc.Name Classification"
			+ ", ifnull(dm.WorkingDays,'')  WorkingDays"
			+ ", stereotype.Name Stereotype"
			+ ", role.Name Role"
			+ ", spec.Name Speciality"
			+ ", cat.Name Category"
			+ ", segm.Name Segment"
			+ ", ProfessionalNeed ProfessionalNeed"
			+ ", Comments Comments"
			+ ", strftime('%H:%M',dm.WorkingTimeBegin) WorkingTimeBegin"
			+ ", strftime('%H:%M',dm.WorkingTimeEnd) WorkingTimeEnd"
			+ " FROM tblDecisionMakers dm"
			+ " LEFT JOIN tblDecisionMakerByOutlet dmb ON dmb.DecisionMakerId = dm.DecisionMakerId"
			+ " INNER JOIN tblDMClassification dmc ON dmc.DMClassificationId = dm.DMClassificationId"
			+ " INNER JOIN tblDMStereotypes stereotype ON stereotype.StereotypeId = dm.StereotypeId"
			+ " INNER JOIN tblDMRoles role ON role.RoleId = dm.RoleId"
			+ " INNER JOIN tblDMSpecialities spec ON spec.SpecialityId = dm.SpecialityId"
			+ " INNER JOIN tblDMCategories cat ON cat.CategoryId = dm.CategoryId"
			+ " INNER JOIN tblDMSegments segm ON segm.SegmentId = dm.SegmentId"

			+ " WHERE 1=1"
			+" AND dm.Status <> 9"
			+ " [search] [$$filter$$] GROUP BY dm.DecisionMakerId [sortOrder] ";

	/**
	 * Rebuilds the birthday's month and day inside the year of each bound, then compares the
	 * result with that bound. A birthday on month M, day D passes when yearOf(start)-M-D is on or
	 * after start and yearOf(end)-M-D is on or before end. The placeholders receive Julian day
	 * numbers, which strftime and date accept.
	 */
	private final static String SQL_DATA_FILTER =
			" AND julianday( strftime('%Y', [startDate])||'-'|| strftime('%m', dm.Birthday)||'-'|| strftime('%d', dm.Birthday) ) >= julianday(date([startDate]))" +
					" AND julianday( strftime('%Y', [endDate])||'-'|| strftime('%m', dm.Birthday)||'-'|| strftime('%d', dm.Birthday) ) <= julianday(date([endDate])) ";


	/**
	 * Holds one built statement plus the raw filter text it came from. Each update replaces both.
	 */
	public static class AttendeesCmd
	{
		private String mSqlCmd;
		private StringBuilder mSqlFilterExpression;

		/**
		 * -1 as outletId means no outlet condition; the outlet and transaction-status fragments
		 * are left empty.
		 */
		private AttendeesCmd(String search, String sortOrder
				, long outletId, Calendar[] birthDayDates)
		{
			update(search, sortOrder, outletId, birthDayDates, null, null);
		}

		/**
		 * Only the decision maker id condition is added; all other parts stay empty.
		 */
		private AttendeesCmd(String decisionMakerId)
		{
			update(null, null, -1, null, null, null, decisionMakerId);
		}

		public List<AttendeeModel> getItems()
		{
			return AttendeeDao.get()
					.getAttendeeModels(mSqlCmd);
		}

		public AttendeeModel getItem()
		{
			return AttendeeDao.get()
					.getAttendeeModel(mSqlCmd);
		}

		/**
		 * Checks the current statement without running it.
		 */
		public boolean validateSql()
		{
			return MainDbProvider.validateSql(mSqlCmd);
		}

		public void update(String search, String sortOrder,
				long outletId, Calendar[] birthDayDates, String outletFilterString,
				String transactionStatusFilterString)
		{
			update(search, sortOrder, outletId, birthDayDates, outletFilterString, transactionStatusFilterString, null);
		}

		public void update(String search, String sortOrder,
						   long outletId, Calendar[] birthDayDates, String outletFilterString,
						   String transactionStatusFilterString, String clientId)
		{
			// Nulls become empty strings. search lands right after "AND dm.Status <> 9", so a
			// non-empty value must itself be a fragment that begins with AND.
			String searchString = search == null ? "" : search;
			String outletFilter = outletFilterString == null ? "" : outletFilterString;
			String transactionStatusFilter = transactionStatusFilterString == null ? "" : transactionStatusFilterString;
			String clientFilterString = clientId == null ? "" :
					" AND dm.DecisionMakerId = '[id]' "
							.replace("[id]", escapeLiteral(clientId));
			// A null sortOrder leaves no ORDER BY. Otherwise the clause is appended after GROUP
			// BY, so sortOrder must be a valid ORDER BY list.
			sortOrder = sortOrder == null ? "" : " ORDER BY " + sortOrder;
			// outletId 42 gives "AND dmb.Ol_Id =  42"; -1 gives no outlet condition.
			String outlet = outletId == -1 ?
					"" :
					"AND dmb.Ol_Id =  " + Long.toString(outletId);

			String dataFilter = "";
			// The birthday filter applies only when exactly two dates are given. Any other length,
			// or null, leaves it out.
			if (birthDayDates != null && birthDayDates.length == 2)
			{
				dataFilter =
						SQL_DATA_FILTER.replace("[startDate]",
								Double.toString(JulianDay.dateToJulianDay(birthDayDates[0])))
								.replace("[endDate]",
										Double.toString(JulianDay.dateToJulianDay(birthDayDates[1])));
			}

			// Parts are joined with spaces, so empty parts leave only whitespace in the SQL.
			mSqlFilterExpression = new StringBuilder();
			mSqlFilterExpression.append(outlet)
					.append(" ")
					.append(dataFilter)
					.append(" ")
					.append(clientFilterString)
					.append(" ")
					.append(outletFilter)
					.append(" ")
					.append(transactionStatusFilter);

			// The filter passes through FilterHelper.setupGps before insertion, while getFilter
			// returns the text before that step.
			mSqlCmd = SQL_ATTENDEES
					.replace("[search]", searchString)
					.replace("[sortOrder]", sortOrder)
					.replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString())
					);
		}

		/**
		 * Never null after construction, because each constructor calls update.
		 */
		public String getFilter()
		{
			return mSqlFilterExpression.toString();
		}

	}

	/**
	 * Works like AttendeesCmd, but starts from tblEventItems for one event, so it also lists links
	 * whose decision maker has Status 9 as long as the link itself is not cancelled.
	 */
	public static class EventAttendeesCmd
	{
		private String mSqlCmd;
		private StringBuilder mSqlFilterExpression;

		private EventAttendeesCmd(String search, String sortOrder,
								  String eventId, long outletId, Calendar[] birthDayDates,
								  String outletFilterString, String transactionStatusFilterString)
		{
			update(search, sortOrder, eventId, outletId, birthDayDates, outletFilterString, transactionStatusFilterString);
		}

		public void update(String search, String sortOrder,
						   String eventId, long outletId, Calendar[] birthDayDates, String outletFilterString,
						   String transactionStatusFilterString)
		{
			String outletFilter = outletFilterString == null ? "" : outletFilterString;
			String transactionStatusFilter = transactionStatusFilterString == null ? "" : transactionStatusFilterString;
			String searchString = search == null ? "" : search;
			sortOrder = sortOrder == null ? "" : " ORDER BY " + sortOrder;
			String outlet = outletId == -1 ?
					"" :
					"AND dmb.Ol_Id =  " + Long.toString(outletId);

			String dataFilter = "";
			if (birthDayDates != null && birthDayDates.length == 2)
			{
				dataFilter =
						SQL_DATA_FILTER.replace("[startDate]",
								Double.toString(JulianDay.dateToJulianDay(birthDayDates[0])))
								.replace("[endDate]",
										Double.toString(JulianDay.dateToJulianDay(birthDayDates[1])));
			}

			// The search text is not part of the emptiness check below, so a search alone still
			// groups by attendee.
			String group = "";
			mSqlFilterExpression = new StringBuilder();
			mSqlFilterExpression
					.append(outlet)
					.append(" ")
					.append(dataFilter)
					.append(" ")
					.append(outletFilter)
					.append(" ")
					.append(transactionStatusFilter);

			// group by attendee only when no filter parts are set
			if (TextUtils.isEmpty(outlet + dataFilter + outletFilter + transactionStatusFilter))
			{
				// Without filters, the outlet LEFT JOIN can repeat an attendee once per outlet,
				// and this grouping collapses those repeats. With any filter part set, for example
				// outlet 42, rows are not grouped.
				group = "GROUP BY ei.ItemId";
			}

			// The event id is escaped, while search, sort and filter fragments are inserted as
			// given.
			mSqlCmd = SQL_EVENT_ATTENDEES
					.replace("[search]", searchString)
					.replace("[sortOrder]", sortOrder)
					.replace("[event_id]", escapeLiteral(eventId))
					.replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString())
					)
					.replace("[group_by]", group);
		}

		public List<EventAttendeesAndSessionsModel> getItems()
		{
			return EventDao.get().getEventAttendeesAndSessionsModels(mSqlCmd);
		}
	}

	/**
	 * SQL-query get list attendes for event
	 */
	private final static String SQL_EVENT_ATTENDEES = "SELECT ei.ItemId DecisionMakerId"
			+ ", dm.Name"
			+ ", strftime('%d.%m.%Y', dm.Birthday) Birthday"
			+ ", dmb.Ol_Id Ol_Id"
			+ " FROM tblEventItems ei"
			+ " INNER JOIN tblDecisionMakers dm ON ei.ItemId = dm.DecisionMakerId"
			+ " LEFT JOIN tblDecisionMakerByOutlet dmb ON dmb.DecisionMakerId = dm.DecisionMakerId"
			+ " WHERE ei.EventId = '[event_id]' AND ei.ItemTypeId=1 AND ei.Status <> 9"
			+ " [search] [$$filter$$] [group_by] [sortOrder] ";


	/**
	 * Lists each outlet linked to at least one decision maker, one row per OL_Id, sorted by
	 * OLName. The one-row subquery counts preference -15 set to '1'; when that count is non-zero,
	 * every row shows OLTradingName instead of OLName. FilterIntId is always 0, so the outlet id
	 * travels in FilterStringId.
	 */
	private final static String SQL_FILTER_OUTLET_LIST =
			"SELECT 0 FilterIntId, OLName FilterValue"
					+ ",OL_Id FilterStringId"
					+ " FROM ( SELECT o.OL_Id OL_Id"
					+ ", CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END OLName"
					+ " FROM tblDecisionMakerByOutlet dmo "
					+ " INNER JOIN tblOutlets o ON o.OL_Id = dmo.Ol_Id"
					+ " LEFT JOIN (SELECT sum(pref_id=-15"
					+ " and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN("
					+ "-15,-16"
					+ ") ) x "
					+ " GROUP BY o.OL_Id ORDER BY o.OLName COLLATE LOCALIZED )";

}
