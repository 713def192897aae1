/*
 * Reads packing-note progress from the database for the packing status views, at several levels of
 * detail: a five-day summary, per-route rows for one day, per-customer rows, single notes and
 * aggregated products. Each public method asks a private builder for an SQL string, prepares it on
 * the connection from Transaction.getConnection, binds parameters with a running index in exactly
 * the order the builder wrote its placeholders, and maps rows to DTOs by column position. Builders
 * add optional conditions from the same flags the callers test when binding, including the
 * session's plant-department restriction, so a builder and its binder must always change together.
 * Notes without a route control go through separate query branches keyed on delivery date, and a
 * route control ID of -1 stands for them in results and arguments.
 */
package obvatia.dal.delivery;

import obvatia.bl.session.AppServerCache;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.DeadlineDetailsFlags;
import obvatia.rest.client.dtos.DeliveryDayInfo;
import obvatia.rest.client.entities.packingstatus.PackingStatusCustomerRouteDetails;
import obvatia.rest.client.entities.packingstatus.PackingStatusLevel;
import obvatia.rest.client.entities.packingstatus.PackingStatusNotes;
import obvatia.rest.client.entities.packingstatus.PackingStatusNotesStatus;
import obvatia.rest.client.entities.packingstatus.PackingStatusProduct;
import obvatia.rest.client.entities.packingstatus.PackingStatusRouteDetails;
import obvatia.util.ABSDateUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.stereotype.Repository;

/**
 * Spring repository whose only instance state is the status cache; every query reads plant,
 * business unit, language and plant department from the current server session when it runs, so
 * results depend on which session ServerSessionMgr reports at that moment.
 */
@Repository
public class PDPackingStatus implements IPersistenceDelegateBasic {
	
	/**
	 * Used only by getRouteDetailsPerDeliveryDay, to turn the "PN" status codes "30", "40" and
	 * "25" into STATUS_ID values, because the customers-to-pack subqueries compare PN2.STATUS_ID
	 * rather than S.CODE.
	 */
	private AppServerCache appServerCache;
	
	/**
	 * Looked up again on every call rather than kept in a field, so each value bound into a
	 * statement comes from whatever session ServerSessionMgr returns at that moment.
	 */
	private Session getSession() {
		return ServerSessionMgr.getCurrentSession();
	}
	
	/**
	 * True only when the session has a workstation and its getDelNoteAllPlantDepartments() is 0; a
	 * null workstation means no plant-department filter. Every SQL builder appends a
	 * P.PLANTDEPARTMENT_ID placeholder when this is true, and every caller binds
	 * getCurrentPlantDepartmentID() under the same test, so both calls must give the same answer
	 * within one request or the parameter count stops matching the SQL.
	 */
	private boolean isCurrentWorkstationForCurrentPlantDepartmentOnly() {
		return getSession().getWorkstation() != null && getSession().getWorkstation().getDelNoteAllPlantDepartments() == 0;
	}
	
	/**
	 * Get an overview of the delivery days and the respective status of the packing notes:
	 * -> completed / total packing notes
	 * -> percentage completed calculation
	 * -> over / almost over deadline
	 */
	public List<DeliveryDayInfo> getDeliveryDaysSummary() throws ServerArchipelException {
		// The connection belongs to Transaction and is not closed here; only rs and stmt are
		// handed to DbUtils.close in finally.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// A single clock reading feeds every timestamp and date parameter, so both query branches
		// and the generated days agree on what now and today are.
		LocalDateTime currentDateTime = LocalDateTime.now();
		LocalDate today = currentDateTime.toLocalDate();
		// Despite the name this is today plus 4, so the BETWEEN range covers five calendar days
		// inclusive, the same five that CONNECT BY ROWNUM <= 5 generates from today. Example:
		// starting on a Monday the window runs Monday through Friday.
		LocalDate dateAfterFiveDays = today.plusDays(4);
		
		List<DeliveryDayInfo> packingNoteDeliveryDatesStatus = new ArrayList<DeliveryDayInfo>();
		
		try {
			// Placeholders appear in this order: routed branch (current time, two completed codes,
			// date range, plant, business unit, excluded code, optional department), unrouted
			// branch (packing-day timestamp, current time, the same filters), the start date of
			// the day generator, then the language. The bindings below follow that order exactly.
			String sqlStatement = getSqlQueryForPackingNoteDeliveryDatesStatus();

			stmt = con.prepareStatement(sqlStatement);
			// The index advances with each bind, so a conditional bind that is skipped here but
			// present in the SQL, or the reverse, shifts every later value onto the wrong
			// placeholder.
			int index = 1;
			// "curr_local_time"
			stmt.setTimestamp(index++, Timestamp.valueOf(currentDateTime));
			// completed notes status
			stmt.setString(index++, "30");
			stmt.setString(index++, "25");
			// where clause
			stmt.setDate(index++, Date.valueOf(today));
			stmt.setDate(index++, Date.valueOf(dateAfterFiveDays));
			stmt.setLong(index++, getSession().getCurrentPlantID());
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
			// Code "40" fills S.CODE <> ?, so notes with that status are left out of both the
			// completed and the total counts.
			stmt.setString(index++, "40");
			// if current workstation belongs only to a certain plant department, then filter notes only for current
			// plant department
			if (isCurrentWorkstationForCurrentPlantDepartmentOnly()) {
				// Bound only under the same test that made
				// getSqlQueryForPackingNoteDeliveryDatesStatus append the department filter;
				// binding it unconditionally would shift every later parameter by one.
				stmt.setLong(index++, getSession().getCurrentPlantDepartmentID());
			}
			
			// query notes that are not on routes
			stmt.setTimestamp(index++, Timestamp.valueOf(currentDateTime));
			// "curr_local_time"
			stmt.setTimestamp(index++, Timestamp.valueOf(currentDateTime));
			// completed notes status
			stmt.setString(index++, "30");
			stmt.setString(index++, "25");
			// where clause for not linked to route
			stmt.setDate(index++, Date.valueOf(today));
			stmt.setDate(index++, Date.valueOf(dateAfterFiveDays));
			// The unrouted branch filters on PL.PLANT_ID, reached through the note's processing
			// business unit, whereas the routed branch filtered on RC.PLANT_ID of the route
			// control.
			stmt.setLong(index++, getSession().getCurrentPlantID());
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
			stmt.setString(index++, "40");
			// if current workstation belongs only to a current plant department, then filter notes only for current
			// plant department
			if (isCurrentWorkstationForCurrentPlantDepartmentOnly()) {
				stmt.setLong(index++, getSession().getCurrentPlantDepartmentID());
			}

			// Start date for the DUAL generator: TRUNC(? + ROWNUM - 1) yields today, today+1 up to
			// today+4, so every day in the window returns a row even when it has no notes.
			stmt.setDate(index++, Date.valueOf(today));
			// day names
			stmt.setLong(index, getSession().getCurrentLanguage().getID());

			rs = stmt.executeQuery();

			while (rs.next()) {
				// Columns are read by position in select order: delivery date, day name,
				// completed, total, percentage, deadline flag.
				index = 1;

				DeliveryDayInfo packingNoteDeliveryDateResponse = new DeliveryDayInfo();

				packingNoteDeliveryDateResponse.setDeliveryDate(ABSDateUtils.fromDateToLong(rs.getDate(index++)));
				packingNoteDeliveryDateResponse.setDayName(rs.getString(index++));
				int result = rs.getInt(index++);

				// A null sum means the day came only from the generated day row, whose counts are
				// null; SQL sum ignores that null when real rows exist. -1 marks such a day.
				// Example: with notes only today, the other four days report -1 completed and -1
				// total.
				if (!rs.wasNull()) {
					packingNoteDeliveryDateResponse.setCompletedItems(result);
				} else {
					packingNoteDeliveryDateResponse.setCompletedItems(-1);
				}

				result = rs.getInt(index++);

				if (!rs.wasNull()) {
					packingNoteDeliveryDateResponse.setTotalItems(result);
				} else {
					packingNoteDeliveryDateResponse.setTotalItems(-1);
				}

				// PERCENTAGE_COMPL is ROUND(completed / total * 100) over the summed counts: 3 of
				// 4 notes gives 75. It is null, and read here as -1, for days without notes.
				double percentage = rs.getDouble(index++);

				if (!rs.wasNull()) {
					packingNoteDeliveryDateResponse.setPercentage(percentage);
				} else {
					packingNoteDeliveryDateResponse.setPercentage(-1);
				}
				
				// DEADLINE_FLAG is the maximum over the day's route groups, so one route past its
				// deadline (2) outranks routes only close to it (1) or on time (0); the generated
				// day row contributes null, which max ignores.
				result = rs.getInt(index);

				if (!rs.wasNull()) {
					packingNoteDeliveryDateResponse.setDeadlineFlag(DeadlineDetailsFlags.getDeadlineFlagCode(result));	
				} else {
					packingNoteDeliveryDateResponse.setDeadlineFlag(DeadlineDetailsFlags.NO_FLAG);
				}
				
				packingNoteDeliveryDatesStatus.add(packingNoteDeliveryDateResponse);
			}
		} catch (Exception e) {
			// Every exception, SQLException included, goes to ExceptionHandlerServer.handle; if
			// that returns without throwing, the list built so far is returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return packingNoteDeliveryDatesStatus;
	}	

	/**
	 * Builds the five-day summary. The innermost union yields one row per route control and
	 * driving date plus one row per unrouted delivery date, each with completed and total note
	 * counts; the middle select turns each into a deadline flag; the outer select adds the
	 * generated days, sums per date and joins the localized day name from DAY_DESC by
	 * GETABSDAYNUMBER of the date.
	 */
	private String getSqlQueryForPackingNoteDeliveryDatesStatus() {
		// In the middle select, flag 2 means the current local time is past DEADLINE_SORT while
		// some notes are still not completed, and flag 1 means it is within 0.5/24 of a day, half
		// an hour, before it. A null DEADLINE_SORT, which unrouted rows always have, makes both
		// comparisons unknown and yields 0.
		String sqlStatement;
		// DEADLINE_SORT adds PACKINGDEADLINE minus its truncated date to DRIVINGDATE, carrying the
		// deadline's time of day onto the driving date, then steps back to the packing day.
		// Example: a driving-date day number of 5 and PACKINGDAY_ID 3 step back 2 days; day number
		// 2 and PACKINGDAY_ID 6 step back 7 - 6 + 2 = 3 days into the previous week. A null
		// PACKINGDAY_ID leaves it null. CURR_LOCAL_TIME is the bound time minus the plant's
		// TIMEZONEHRSDIFF.
		sqlStatement = "select PN_DELDAYS_STATUS.DELIVERYDATE,\r\n"
				+ "       DD.DESCRIPTION DAYNAME,\r\n"
				+ "       sum(PN_DELDAYS_STATUS.COMPLETEDNOTES) COMPLETED_NOTES,\r\n"
				+ "       sum(PN_DELDAYS_STATUS.TOTALNOTES) TOTAL_NOTES,\r\n"
				+ "       ROUND(sum(PN_DELDAYS_STATUS.COMPLETEDNOTES) / sum(PN_DELDAYS_STATUS.TOTALNOTES) * 100) PERCENTAGE_COMPL,\r\n"
				+ "       max(DEADLINE_FLAG) DEADLINE_FLAG\r\n"
				+ "  from (select PN_DELDAYS.DELIVERYDATE,\r\n"
				+ "               PN_DELDAYS.ROUTENUMBER,\r\n"
				+ "               PN_DELDAYS.DESCRIPTION,\r\n"
				+ "               case\r\n"
				+ "                 when PN_DELDAYS.CURR_LOCAL_TIME > PN_DELDAYS.DEADLINE_SORT and PN_DELDAYS.COMPLETEDNOTES < PN_DELDAYS.TOTALNOTES then\r\n"
				+ "                  2\r\n"
				+ "                 else\r\n"
				+ "                  case\r\n"
				+ "                    when PN_DELDAYS.CURR_LOCAL_TIME > PN_DELDAYS.DEADLINE_SORT - 0.5 / 24 and PN_DELDAYS.COMPLETEDNOTES < PN_DELDAYS.TOTALNOTES then\r\n"
				+ "                     1\r\n"
				+ "                    else\r\n"
				+ "                     0\r\n"
				+ "                  end\r\n"
				+ "               end DEADLINE_FLAG,\r\n"
				+ "               PN_DELDAYS.COMPLETEDNOTES,\r\n"
				+ "               PN_DELDAYS.TOTALNOTES\r\n"
				+ "          from (select RC.DRIVINGDATE as DELIVERYDATE,\r\n"
				+ "                       R.ROUTENUMBER,\r\n"
				+ "                       R.DESCRIPTION,\r\n"
				+ "                       RC.PACKINGDAY_ID,\r\n"
				+ "                       RC.PACKINGDEADLINE,\r\n"
				+ "                       case\r\n"
				+ "                         when RC.PACKINGDAY_ID is null then\r\n"
				+ "                          null\r\n"
				+ "                         else\r\n"
				+ "                          case\r\n"
				+ "                            when GETABSDAYNUMBER(RC.DRIVINGDATE) >=\r\n"
				+ "                                 RC.PACKINGDAY_ID\r\n"
				+ "                            \r\n"
				+ "                             then\r\n"
				+ "                             (RC.DRIVINGDATE - TRUNC(RC.PACKINGDEADLINE)) +\r\n"
				+ "                             RC.PACKINGDEADLINE -\r\n"
				+ "                             (GETABSDAYNUMBER(RC.DRIVINGDATE) - RC.PACKINGDAY_ID)\r\n"
				+ "                            else\r\n"
				+ "                             (RC.DRIVINGDATE - TRUNC(RC.PACKINGDEADLINE)) +\r\n"
				+ "                             RC.PACKINGDEADLINE -\r\n"
				+ "                             (7 - RC.PACKINGDAY_ID +\r\n"
				+ "                             GETABSDAYNUMBER(RC.DRIVINGDATE))\r\n"
				+ "                          end\r\n"
				+ "                       end DEADLINE_SORT,\r\n"
				+ "                       ? - PL.TIMEZONEHRSDIFF CURR_LOCAL_TIME,\r\n"
				+ "                       sum(case\r\n"
				+ "                             when S.CODE in (?, ?) then\r\n"
				+ "                              1\r\n"
				+ "                             else\r\n"
				+ "                              0\r\n"
				+ "                           end) COMPLETEDNOTES,\r\n"
				+ "                       count(*) TOTALNOTES\r\n"
				+ "                  from PACKINGNOTE P\r\n"
				+ "                  join STATUS S\r\n"
				+ "                    on S.STATUS_ID = P.STATUS_ID\r\n"
				+ "                  join BUSINESSUNIT BU\r\n"
				+ "                    on BU.BUSINESSUNIT_ID = P.PROCESSBUSINESSUNIT_ID\r\n"
				+ "                  join PLANT PL\r\n"
				+ "                    on PL.PLANT_ID = BU.PLANT_ID\r\n"
				+ "                  join ROUTECONTROL RC\r\n"
				+ "                    on RC.ROUTECONTROL_ID = P.ROUTECONTROL_ID\r\n"
				+ "                  join ROUTE R\r\n"
				+ "                    on R.ROUTE_ID = RC.ROUTE_ID\r\n"
				+ "                 where RC.DRIVINGDATE between ? and ?\r\n"
				+ "                   and RC.PLANT_ID = ?\r\n"
				+ "                   and P.PROCESSBUSINESSUNIT_ID = ?\r\n"
				+ "                   and S.CODE <> ?\r\n";
		
		// Department filter for the routed branch; the caller binds it right after that branch's
		// excluded status code.
		if (isCurrentWorkstationForCurrentPlantDepartmentOnly()) {
			sqlStatement += "     and P.PLANTDEPARTMENT_ID = ?\r\n";
		}
				// The unrouted branch keys on P.DELIVERYDATE and has no deadline. Its
				// PACKINGDAY_ID is the day number of the earliest production date, with past
				// production dates raised to today's plant-local date by GREATEST before min. This
				// adds one SELECT-list placeholder, the timestamp inside TRUNC, ahead of the
				// current-time placeholder.
				sqlStatement += "     group by RC.DRIVINGDATE,\r\n"
				+ "                          R.ROUTENUMBER,\r\n"
				+ "                          R.DESCRIPTION,\r\n"
				+ "                          RC.PACKINGDAY_ID,\r\n"
				+ "                          RC.PACKINGDEADLINE,\r\n"
				+ "                          PL.TIMEZONEHRSDIFF\r\n"
				+ "                union all\r\n"
				+ "                select P.DELIVERYDATE,\r\n"
				+ "                       null ROUTENUMBER,\r\n"
				+ "                       null DESCRIPTION,\r\n"
				+ "                       GETABSDAYNUMBER(min(GREATEST(P.PRODUCTIONDATE,\r\n"
				+ "                                                    TRUNC(? -\r\n"
				+ "                                                          PL.TIMEZONEHRSDIFF)))) PACKINGDAY_ID,\r\n"
				+ "                       null as PACKINGDEADLINE,\r\n"
				+ "                       null DEADLINE_SORT,\r\n"
				+ "                       ? - PL.TIMEZONEHRSDIFF CURR_LOCAL_TIME,\r\n"
				+ "                       sum(case\r\n"
				+ "                             when S.CODE in (?, ?) then\r\n"
				+ "                              1\r\n"
				+ "                             else\r\n"
				+ "                              0\r\n"
				+ "                           end) COMPLETEDNOTES,\r\n"
				+ "                       count(*) TOTALNOTES\r\n"
				+ "                  from PACKINGNOTE P\r\n"
				+ "                  join STATUS S\r\n"
				+ "                    on S.STATUS_ID = P.STATUS_ID\r\n"
				+ "                  join BUSINESSUNIT BU\r\n"
				+ "                    on BU.BUSINESSUNIT_ID = P.PROCESSBUSINESSUNIT_ID\r\n"
				+ "                  join PLANT PL\r\n"
				+ "                    on PL.PLANT_ID = BU.PLANT_ID\r\n"
				+ "                 where P.DELIVERYDATE between\r\n"
				+ " \t\t\t\t\t\t\t\t\t? and\r\n"
				+ " \t\t\t\t\t\t\t\t\t? \r\n"
				+ "                   and PL.PLANT_ID = ?\r\n"
				+ "                   and P.PROCESSBUSINESSUNIT_ID = ?\r\n"
				+ "                   and P.ROUTECONTROL_ID is null\r\n"
				+ "                   and S.CODE <> ?\r\n";

		// Department filter for the unrouted branch, bound after that branch's excluded status
		// code and before the day generator's date.
		if (isCurrentWorkstationForCurrentPlantDepartmentOnly()) {
			sqlStatement += "     and P.PLANTDEPARTMENT_ID = ?\r\n";
		}
		sqlStatement += "     group by P.DELIVERYDATE,\r\n"
				+ "                          PL.TIMEZONEHRSDIFF) PN_DELDAYS\r\n";
		// Five generated rows, one per day from the bound start date, carry null counts and a null
		// fourth column that lines up with DEADLINE_FLAG, so every day in the window appears once
		// after the outer group by. DAY_DESC is outer-joined, so a day without a description keeps
		// a null DAYNAME instead of being dropped.
		sqlStatement += " union all\r\n"
				+ "        SELECT TRUNC(? + ROWNUM - 1) as DELIVERYDATE,\r\n"
				+ "               null ROUTENUMBER,\r\n"
				+ "               null DESCRIPTION,\r\n"
				+ "               null DEADLINE_SORT,\r\n"
				+ "               null COMPLETEDNOTES,\r\n"
				+ "               null TOTALNOTES\r\n"
				+ "          FROM DUAL\r\n"
				+ "        CONNECT BY ROWNUM <= 5) PN_DELDAYS_STATUS\r\n"
				+ "  left outer join DAY_DESC DD\r\n"
				+ "    on DD.DAY_ID = GETABSDAYNUMBER(PN_DELDAYS_STATUS.DELIVERYDATE)\r\n"
				+ "   and DD.LANGUAGE_ID = ?\r\n"
				+ " group by PN_DELDAYS_STATUS.DELIVERYDATE, DD.DESCRIPTION\r\n"
				+ " order by PN_DELDAYS_STATUS.DELIVERYDATE";
		return sqlStatement;
	}
	
	/**
	 * Get info regarding the customers and the packing status of each route
	 */
	public List<PackingStatusRouteDetails> getRouteDetailsPerDeliveryDay (java.sql.Date selectedDate, boolean showCompletedRoutes) throws ServerArchipelException {
		// Returns one row per route control driving on selectedDate plus, when such notes exist,
		// one row with ROUTECONTROL_ID -1 for notes on that delivery date without a route. Rows
		// are ordered by deadline, with rows lacking a deadline, the unrouted one included, last.
		// With showCompletedRoutes false, rows whose completed count equals their total are
		// removed.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<PackingStatusRouteDetails> packingStatusRoutesDetails = new ArrayList<PackingStatusRouteDetails>();

		LocalDateTime currentDateTime = LocalDateTime.now();
		
		try {
			// The SQL joins four pieces: the outer select with the deadline flag, the routed inner
			// query in list form filtered by driving date, the unrouted inner query, and the
			// closing DAY_DESC join with the optional completed filter and ordering. Parameters
			// follow that order: outer select, routed branch, unrouted branch, closing language.
			String sqlStatement = getBeginningSqlStringForPackingNotes(true) + getSqlQueryForNotesLinkedToRoutes(true, false)  
				+ "        union all\r\n"
				+ getSqlQueryForNotesNotLinkedToRoutes(true) + getEndingSqlStringForPackingNotes(showCompletedRoutes, true);

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			// Both COALESCE placeholders in the outer deadline flag receive
			// ABSDateUtils.getABSMaxDate(), which takes the place of a null DEADLINE_SORT before
			// it is compared with the current local time.
			stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
			stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
			// "curr_local_time"
			stmt.setTimestamp(index++, Timestamp.valueOf(currentDateTime));
			// completed notes status codes
			stmt.setString(index++, "30");
			stmt.setString(index++, "25");
			// note parked status code
			stmt.setString(index++, "20");
			// statuses excluded when counting customers to pack
			stmt.setLong(index++, appServerCache.getStatusID("PN", "30", Locale.getDefault()));
			stmt.setLong(index++, appServerCache.getStatusID("PN", "40", Locale.getDefault()));
			stmt.setLong(index++, appServerCache.getStatusID("PN", "25", Locale.getDefault()));

			// These two fill the weight join's S.CODE not in (?, ?), so WEIGHT_TO_PACK sums only
			// notes outside the completed codes.
			stmt.setString(index++, "30");
			stmt.setString(index++, "25");
			
			// Routed WHERE clause in text order: plant, driving date, business unit, excluded code
			// "40", then the optional department.
			stmt.setLong(index++, getSession().getCurrentPlantID());
			stmt.setDate(index++, selectedDate);
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
			stmt.setString(index++, "40");

			// if current workstation belongs only to a current plant department, then filter notes only for current
			// plant department
			if (isCurrentWorkstationForCurrentPlantDepartmentOnly()) {
				stmt.setLong(index++, getSession().getCurrentPlantDepartmentID());
			}

			// packing day of notes not linked to a route
			stmt.setTimestamp(index++, Timestamp.valueOf(currentDateTime));
			// "curr_local_time"
			stmt.setTimestamp(index++, Timestamp.valueOf(currentDateTime));
			// completed notes status
			stmt.setString(index++, "30");
			stmt.setString(index++, "25");
			// note parked status code
			stmt.setString(index++, "20");
			
			// With no route control to correlate on, the unrouted customer subquery takes the
			// business unit as its own placeholder, which sits in the SELECT list before its three
			// status IDs.
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
			// statuses excluded when counting customers to pack
			stmt.setLong(index++, appServerCache.getStatusID("PN", "30", Locale.getDefault()));
			stmt.setLong(index++, appServerCache.getStatusID("PN", "40", Locale.getDefault()));
			stmt.setLong(index++, appServerCache.getStatusID("PN", "25", Locale.getDefault()));
			
			stmt.setString(index++, "30");
			stmt.setString(index++, "25");
			
			// Unrouted WHERE clause: delivery date, business unit, excluded code; this branch has
			// no plant parameter.
			stmt.setDate(index++, selectedDate);
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
			stmt.setString(index++, "40");
			
			// if current workstation belongs only to a current plant department, then filter notes only for current
			// plant department
			if (isCurrentWorkstationForCurrentPlantDepartmentOnly()) {
				stmt.setLong(index++, getSession().getCurrentPlantDepartmentID());
			}
			
			// Language for DAY_DESC, which names the packing day from PACKINGDAY_ID; it is always
			// the last placeholder.
			stmt.setLong(index, getSession().getCurrentLanguage().getID());

			rs = stmt.executeQuery();

			// Fifteen columns are read by position, the thirteen shared with the summary methods
			// plus CUSTOMERS_TO_PACK and WEIGHT_TO_PACK from the list form.
			while (rs.next()) {
				index = 1;

				PackingStatusRouteDetails packingStatusRouteDetails = new PackingStatusRouteDetails();
				
				packingStatusRouteDetails.setDeliveryDate(ABSDateUtils.fromDateToLong(rs.getDate(index++)));
				// The unrouted row reports -1 here, from the literal in
				// getSqlQueryForNotesNotLinkedToRoutes.
				packingStatusRouteDetails.setRouteControlID(rs.getLong(index++));
				// Route number and description are null on the unrouted row and are then left
				// unset instead of receiving a marker value.
				int routeNumber = rs.getInt(index++);
				if (!rs.wasNull()) {
					packingStatusRouteDetails.setRouteNumber(routeNumber);
				}
				String routeDescription = rs.getString(index++);
				if (!rs.wasNull()) {
					packingStatusRouteDetails.setRouteDescription(routeDescription);
				}
				packingStatusRouteDetails.setCompletedNotes(rs.getInt(index++));
				packingStatusRouteDetails.setTotalNotes(rs.getInt(index++));
				packingStatusRouteDetails.setProgressSort(rs.getDouble(index++));
				packingStatusRouteDetails.setNotesToPack(rs.getInt(index++));
				packingStatusRouteDetails.setNotesParked(rs.getInt(index++));
				packingStatusRouteDetails.setDeadlineDayCode(rs.getString(index++));
				packingStatusRouteDetails.setDeadlineDayDescription(rs.getString(index++));

				// DEADLINE_SORT is converted by ABSDateUtils.fromTimestampToUTCJavaScriptLong
				// using the time zone of the current business unit's plant.
				Timestamp timestamp = rs.getTimestamp(index++);
				packingStatusRouteDetails.setDeadlineSort(ABSDateUtils.fromTimestampToUTCJavaScriptLong(timestamp,
						getSession().getCurrentBusinessUnit().getPlant().getTimezone()));

				int deadlineFlagCode = rs.getInt(index++);
				if (!rs.wasNull()) {
					packingStatusRouteDetails.setDeadlineFlag(DeadlineDetailsFlags.getDeadlineFlagCode(deadlineFlagCode));
				} else {
					packingStatusRouteDetails.setDeadlineFlag(DeadlineDetailsFlags.NO_FLAG);
				}
				
				// CUSTOMERS_TO_PACK counts distinct customers, reached through distribution point
				// and department, among the group's notes whose status ID is outside the three
				// bound IDs.
				packingStatusRouteDetails.setCustomersToPack(rs.getInt(index++));
				
				// WEIGHT_TO_PACK is null when no note in the group joined the weight subquery, for
				// example when every note is completed; the DTO value is then left as it was.
				double weightToPack = rs.getDouble(index);
				if (!rs.wasNull()) {
					packingStatusRouteDetails.setWeightToPack(weightToPack);	
				}
				
				packingStatusRoutesDetails.add(packingStatusRouteDetails);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return packingStatusRoutesDetails;
	}

	/**
	 * Builds a summary row for notes on deliveryDate that have no route control, in the same
	 * layout as a route row but without customer and weight columns. The inner query groups by
	 * date, so when there are no unrouted notes there is no row and the method returns null.
	 */
	public PackingStatusRouteDetails getPackingNotesNotLinkedToRouteSummary(java.sql.Date deliveryDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		PackingStatusRouteDetails packingStatusRouteDetails = null;
		
		LocalDateTime currentDateTime = LocalDateTime.now();
		
		try {
			// Passing true as showCompletedRoutes keeps the row even when all its notes are
			// completed; false as extraInfoForList drops the customer and weight columns, their
			// placeholders and the ordering.
			String sqlStatement = getBeginningSqlStringForPackingNotes(false) + getSqlQueryForNotesNotLinkedToRoutes(false) + getEndingSqlStringForPackingNotes(true, false);

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			
			// Binding order: two maximum dates for the outer COALESCE, then the unrouted branch's
			// packing-day timestamp, current time, completed pair, parked code, delivery date,
			// business unit, excluded code, optional department, and finally the language.
			stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
			stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
			// packing day of notes not linked to a route
			stmt.setTimestamp(index++, Timestamp.valueOf(currentDateTime));
			// "curr_local_time"
			stmt.setTimestamp(index++, Timestamp.valueOf(currentDateTime));
			// completed notes status
			stmt.setString(index++, "30");
			stmt.setString(index++, "25");
			// note parked status code
			stmt.setString(index++, "20");
			
			stmt.setDate(index++, deliveryDate);
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
			stmt.setString(index++, "40");

			// if current workstation belongs only to a current plant department, then filter notes only for current
			// plant department
			if (isCurrentWorkstationForCurrentPlantDepartmentOnly()) {
				stmt.setLong(index++, getSession().getCurrentPlantDepartmentID());
			}

			stmt.setLong(index, getSession().getCurrentLanguage().getID());

			rs = stmt.executeQuery();

			if (rs.next()) {
				index = 1;
				packingStatusRouteDetails = new PackingStatusRouteDetails();
				
				packingStatusRouteDetails.setDeliveryDate(ABSDateUtils.fromDateToLong(rs.getDate(index++)));
				packingStatusRouteDetails.setRouteControlID(rs.getLong(index++));
				int routeNumber = rs.getInt(index++);
				if (!rs.wasNull()) {
					packingStatusRouteDetails.setRouteNumber(routeNumber);
				}
				String routeDescription = rs.getString(index++);
				if (!rs.wasNull()) {
					packingStatusRouteDetails.setRouteDescription(routeDescription);
				}
				packingStatusRouteDetails.setCompletedNotes(rs.getInt(index++));
				packingStatusRouteDetails.setTotalNotes(rs.getInt(index++));
				packingStatusRouteDetails.setProgressSort(rs.getDouble(index++));
				packingStatusRouteDetails.setNotesToPack(rs.getInt(index++));
				packingStatusRouteDetails.setNotesParked(rs.getInt(index++));
				packingStatusRouteDetails.setDeadlineDayCode(rs.getString(index++));
				packingStatusRouteDetails.setDeadlineDayDescription(rs.getString(index++));

				Timestamp timestamp = rs.getTimestamp(index++);
				packingStatusRouteDetails.setDeadlineSort(ABSDateUtils.fromTimestampToUTCJavaScriptLong(timestamp,
						getSession().getCurrentBusinessUnit().getPlant().getTimezone()));

				// Reading stops at the deadline flag, the thirteenth column, because the list-only
				// columns are not selected in this form.
				int deadlineFlagCode = rs.getInt(index);
				if (!rs.wasNull()) {
					packingStatusRouteDetails.setDeadlineFlag(DeadlineDetailsFlags.getDeadlineFlagCode(deadlineFlagCode));
				} else {
					packingStatusRouteDetails.setDeadlineFlag(DeadlineDetailsFlags.NO_FLAG);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return packingStatusRouteDetails;
	}
	
	/**
	 * Get route info for a specific route
	 */
	public PackingStatusRouteDetails getRouteSummary(long routeControlID) throws ServerArchipelException {
		// Same shape as the unrouted summary but for one route control: the routed query is built
		// with singleRecord true, so RC.ROUTECONTROL_ID = ? replaces the driving-date filter.
		// Returns null when the route control has no qualifying notes for the session's plant,
		// business unit and department.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		LocalDateTime currentDateTime = LocalDateTime.now();
		
		PackingStatusRouteDetails packingStatusRouteDetails = null;
		
		try {
			String sqlStatement = getBeginningSqlStringForPackingNotes(false) + getSqlQueryForNotesLinkedToRoutes(false, true) + getEndingSqlStringForPackingNotes(true, false);

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
			stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
			// "curr_local_time"
			stmt.setTimestamp(index++, Timestamp.valueOf(currentDateTime));
			// completed notes status
			stmt.setString(index++, "30");
			stmt.setString(index++, "25");
			// note parked status code
			stmt.setString(index++, "20");
			
			// The plant comes before the route control because RC.PLANT_ID = ? precedes the
			// singleRecord condition in the WHERE clause.
			stmt.setLong(index++, getSession().getCurrentPlantID());
			stmt.setLong(index++, routeControlID);
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
			stmt.setString(index++, "40");

			// if current workstation belongs only to a current plant department, then filter notes only for current
			// plant department
			if (isCurrentWorkstationForCurrentPlantDepartmentOnly()) {
				stmt.setLong(index++, getSession().getCurrentPlantDepartmentID());
			}
			
			stmt.setLong(index, getSession().getCurrentLanguage().getID());

			rs = stmt.executeQuery();

			if (rs.next()) {
				index = 1;

				packingStatusRouteDetails = new PackingStatusRouteDetails();
				
				packingStatusRouteDetails.setDeliveryDate(ABSDateUtils.fromDateToLong(rs.getDate(index++)));
				packingStatusRouteDetails.setRouteControlID(rs.getLong(index++));
				int routeNumber = rs.getInt(index++);
				if (!rs.wasNull()) {
					packingStatusRouteDetails.setRouteNumber(routeNumber);
				} else {
					// route number -1 when there is no route number
					packingStatusRouteDetails.setRouteNumber(-1);
				}
				String routeDescription = rs.getString(index++);
				if (!rs.wasNull()) {
					packingStatusRouteDetails.setRouteDescription(routeDescription);
				}
				packingStatusRouteDetails.setCompletedNotes(rs.getInt(index++));
				packingStatusRouteDetails.setTotalNotes(rs.getInt(index++));
				packingStatusRouteDetails.setProgressSort(rs.getDouble(index++));
				packingStatusRouteDetails.setNotesToPack(rs.getInt(index++));
				packingStatusRouteDetails.setNotesParked(rs.getInt(index++));
				packingStatusRouteDetails.setDeadlineDayCode(rs.getString(index++));
				packingStatusRouteDetails.setDeadlineDayDescription(rs.getString(index++));

				Timestamp timestamp = rs.getTimestamp(index++);
				packingStatusRouteDetails.setDeadlineSort(ABSDateUtils.fromTimestampToUTCJavaScriptLong(timestamp,
						getSession().getCurrentBusinessUnit().getPlant().getTimezone()));

				int deadlineFlagCode = rs.getInt(index);
				if (!rs.wasNull()) {
					packingStatusRouteDetails.setDeadlineFlag(DeadlineDetailsFlags.getDeadlineFlagCode(deadlineFlagCode));
				} else {
					packingStatusRouteDetails.setDeadlineFlag(DeadlineDetailsFlags.NO_FLAG);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return packingStatusRouteDetails;
	}

	/**
	 * Builds the routed inner query: one row per route control with driving date, route, packing
	 * day, deadline, deadline sort, current local time, and completed, parked and total note
	 * counts. extraInfoForList adds CUSTOMERS_TO_PACK and WEIGHT_TO_PACK and five placeholders,
	 * three status IDs in the SELECT list and two codes in the weight join. singleRecord chooses a
	 * route-control filter over a driving-date filter. Callers wrap the text between
	 * getBeginningSqlStringForPackingNotes and getEndingSqlStringForPackingNotes.
	 */
	private String getSqlQueryForNotesLinkedToRoutes(boolean extraInfoForList, boolean singleRecord) {
		String sqlStatement;
		// NOTES_PARKED counts notes whose code equals the bound parked code and that have a
		// PARKEDBYEMPLOYEE_ID; a note with that code but no employee counts only toward the total.
		// DEADLINE_SORT follows the same packing-day arithmetic as the five-day summary.
		sqlStatement = "select RC.DRIVINGDATE as DELIVERYDATE,\r\n"
				+ "               RC.ROUTECONTROL_ID,\r\n"
				+ "               R.ROUTENUMBER,\r\n"
				+ "               R.DESCRIPTION,\r\n"
				+ "               RC.PACKINGDAY_ID,\r\n"
				+ "               RC.PACKINGDEADLINE,\r\n"
				+ "               case\r\n"
				+ "                 when RC.PACKINGDAY_ID is null then\r\n"
				+ "                  null\r\n"
				+ "                 else\r\n"
				+ "                  case\r\n"
				+ "                    when GETABSDAYNUMBER(RC.DRIVINGDATE) >= RC.PACKINGDAY_ID then\r\n"
				+ "                     (RC.DRIVINGDATE - TRUNC(RC.PACKINGDEADLINE)) +\r\n"
				+ "                     RC.PACKINGDEADLINE -\r\n"
				+ "                     (GETABSDAYNUMBER(RC.DRIVINGDATE) - RC.PACKINGDAY_ID)\r\n"
				+ "                    else\r\n"
				+ "                     (RC.DRIVINGDATE - TRUNC(RC.PACKINGDEADLINE)) +\r\n"
				+ "                     RC.PACKINGDEADLINE -\r\n"
				+ "                     (7 - RC.PACKINGDAY_ID + GETABSDAYNUMBER(RC.DRIVINGDATE))\r\n"
				+ "                  end\r\n"
				+ "               end DEADLINE_SORT,\r\n"
				+ "               ? - PL.TIMEZONEHRSDIFF CURR_LOCAL_TIME,\r\n"
				+ "               sum(case\r\n"
				+ "                     when S.CODE in (?, ?) then\r\n"
				+ "                      1\r\n"
				+ "                     else\r\n"
				+ "                      0\r\n"
				+ "                   end) COMPLETEDNOTES,\r\n"
				+ "               sum(case\r\n"
				+ "                     when S.CODE = ? and P.PARKEDBYEMPLOYEE_ID is not null then\r\n"
				+ "                      1\r\n"
				+ "                     else\r\n"
				+ "                      0\r\n"
				+ "                   end) NOTES_PARKED,\r\n"
				+ "               count(*) TOTALNOTES";
		
		// The customer count is a subquery correlated on RC.ROUTECONTROL_ID, so it covers all
		// notes of that route control with a qualifying status ID, independent of this query's
		// business unit, excluded-code and department filters.
		sqlStatement += extraInfoForList ?
				",\r\n"
				+ "               (select count(distinct(D2.CUSTOMER_ID))\r\n"
				+ "                  from PACKINGNOTE PN2\r\n"
				+ "                  join DISTRIBUTIONPOINT DP2\r\n"
				+ "                    on DP2.DISTRIBUTIONPOINT_ID = PN2.DISTRIBUTIONPOINT_ID\r\n"
				+ "                  join DEPARTMENT D2\r\n"
				+ "                    on D2.DEPARTMENT_ID = DP2.DEPARTMENT_ID\r\n"
				+ "                 where PN2.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\r\n"
				+ "                   and PN2.STATUS_ID not in (?, ?, ?)) CUSTOMERS_TO_PACK,\r\n"
				+ "               ROUND(sum(PNW.WEIGHT)) WEIGHT_TO_PACK\r\n" : "\r\n";
		sqlStatement += "          from PACKINGNOTE P\r\n"
				+ "          join STATUS S\r\n"
				+ "            on S.STATUS_ID = P.STATUS_ID\r\n";
		// Per-note weight sums TOBEDELIVEREDAMOUNT times the size's theoretical weight, or the
		// product's when the size weight is 0; inside the subquery P is PRODUCT. Example: 4 units
		// at size weight 0 and product weight 2.5 give 10. The S.CODE not in (?, ?) in the join
		// condition leaves completed notes without a weight, so they add nothing to
		// WEIGHT_TO_PACK.
		sqlStatement += extraInfoForList ?
				"          left outer join (select PL.PACKINGNOTE_ID,\r\n"
				+ "                                 sum(case\r\n"
				+ "                                       when PS.THEORETICALWEIGHT <> 0 then\r\n"
				+ "                                        PL.TOBEDELIVEREDAMOUNT *\r\n"
				+ "                                        PS.THEORETICALWEIGHT\r\n"
				+ "                                       else\r\n"
				+ "                                        PL.TOBEDELIVEREDAMOUNT *\r\n"
				+ "                                        P.THEORETICALWEIGHT\r\n"
				+ "                                     end) WEIGHT\r\n"
				+ "                            from PACKINGNOTELINE PL\r\n"
				+ "                            join PRODUCT P\r\n"
				+ "                              on P.PRODUCT_ID = PL.PRODUCT_ID\r\n"
				+ "                            join PRODUCTSIZE PS\r\n"
				+ "                              on PS.PRODUCT_ID = PL.PRODUCT_ID\r\n"
				+ "                             and PS.SIZEDEFINITION_ID = PL.SIZEDEFINITION_ID\r\n"
				+ "                           group by PL.PACKINGNOTE_ID) PNW\r\n"
				+ "            on PNW.PACKINGNOTE_ID = P.PACKINGNOTE_ID\r\n"
				+ "           and S.CODE not in (?, ?)\r\n" : "";
		sqlStatement += "          join BUSINESSUNIT BU\r\n"
				+ "            on BU.BUSINESSUNIT_ID = P.PROCESSBUSINESSUNIT_ID\r\n"
				+ "          join PLANT PL\r\n"
				+ "            on PL.PLANT_ID = BU.PLANT_ID\r\n"
				+ "          join DISTRIBUTIONPOINT DP\r\n"
				+ "            on DP.DISTRIBUTIONPOINT_ID = P.DISTRIBUTIONPOINT_ID\r\n"
				+ "          join ROUTECONTROL RC\r\n"
				+ "            on RC.ROUTECONTROL_ID = P.ROUTECONTROL_ID\r\n"
				+ "          join ROUTE R\r\n"
				+ "            on R.ROUTE_ID = RC.ROUTE_ID\r\n"
				+ "         where RC.PLANT_ID = ?\r\n";
		// singleRecord true filters one route control for getRouteSummary; false filters by
		// driving date for the day list. In both cases exactly one placeholder follows the plant.
		sqlStatement += singleRecord ? 
				"        and RC.ROUTECONTROL_ID = ?\r\n" : 
				"        and RC.DRIVINGDATE = ?\r\n";
		sqlStatement += "           and P.PROCESSBUSINESSUNIT_ID = ?\r\n"
				+ "           and S.CODE <> ?\r\n";
				
		if (isCurrentWorkstationForCurrentPlantDepartmentOnly()) {
			sqlStatement += "        and P.PLANTDEPARTMENT_ID = ?\r\n";
		}
		// PL.TIMEZONEHRSDIFF is in the group by so that CURR_LOCAL_TIME, which depends on it, can
		// be selected beside the aggregates.
		sqlStatement += "         group by RC.DRIVINGDATE,\r\n"
				+ "                  RC.ROUTECONTROL_ID,\r\n"
				+ "                  R.ROUTENUMBER,\r\n"
				+ "                  R.DESCRIPTION,\r\n"
				+ "                  RC.PACKINGDAY_ID,\r\n"
				+ "                  RC.PACKINGDEADLINE,\r\n"
				+ "                  PL.TIMEZONEHRSDIFF\r\n";
		return sqlStatement;
	}

	/**
	 * Builds the unrouted inner query: notes with a null ROUTECONTROL_ID for one delivery date in
	 * the current business unit, with ROUTECONTROL_ID -1 and null route, deadline and deadline
	 * sort. It exposes the same columns in the same order as the routed query, so the two can be
	 * combined with union all.
	 */
	private String getSqlQueryForNotesNotLinkedToRoutes(boolean extraInfoForList) {
		String sqlStatement;
		// PACKINGDAY_ID is the day number of the earliest production date among the notes, never
		// earlier than today in plant-local time: GREATEST lifts past production dates to TRUNC of
		// the shifted current timestamp, and min picks the earliest. DAY_DESC then names that day
		// for the row.
		sqlStatement = "        select P.DELIVERYDATE,\r\n"
				+ "               -1 ROUTECONTROL_ID,\r\n"
				+ "               null ROUTENUMBER,\r\n"
				+ "               null DESCRIPTION,\r\n"
				+ "               GETABSDAYNUMBER(min(GREATEST(P.PRODUCTIONDATE,\r\n"
				+ "                                            TRUNC(? -\r\n"
				+ "                                                  PL.TIMEZONEHRSDIFF)))) PACKINGDAY_ID,\r\n"
				+ "               null as PACKINGDEADLINE,\r\n"
				+ "               null DEADLINE_SORT,\r\n"
				+ "               ? - PL.TIMEZONEHRSDIFF CURR_LOCAL_TIME,\r\n"
				+ "               sum(case\r\n"
				+ "                     when S.CODE in (?, ?) then\r\n"
				+ "                      1\r\n"
				+ "                     else\r\n"
				+ "                      0\r\n"
				+ "                   end) COMPLETEDNOTES,\r\n"
				+ "               sum(case\r\n"
				+ "                     when S.CODE = ? and P.PARKEDBYEMPLOYEE_ID is not null then\r\n"
				+ "                      1\r\n"
				+ "                     else\r\n"
				+ "                      0\r\n"
				+ "                   end) NOTES_PARKED,\r\n"
				+ "               count(*) TOTALNOTES";
		// Without a route control to correlate on, the customer subquery matches PN2 by the same
		// delivery date, a null route control and the bound business unit.
		sqlStatement += extraInfoForList ?
				",\r\n"
				+ "               (select count(distinct(D2.CUSTOMER_ID))\r\n"
				+ "                  from PACKINGNOTE PN2\r\n"
				+ "                  join DISTRIBUTIONPOINT DP2\r\n"
				+ "                    on DP2.DISTRIBUTIONPOINT_ID = PN2.DISTRIBUTIONPOINT_ID\r\n"
				+ "                  join DEPARTMENT D2\r\n"
				+ "                    on D2.DEPARTMENT_ID = DP2.DEPARTMENT_ID\r\n"
				+ "                 where PN2.DELIVERYDATE = P.DELIVERYDATE\r\n"
				+ "                   and PN2.PROCESSBUSINESSUNIT_ID = ?\r\n"
				+ "                   and PN2.ROUTECONTROL_ID is null\r\n"
				+ "                   and PN2.STATUS_ID not in (?, ?, ?)) CUSTOMERS_TO_PACK,\r\n"
				+ "               ROUND(sum(PNW.WEIGHT)) WEIGHT_TO_PACK\r\n" : "\r\n";
		sqlStatement += "          from PACKINGNOTE P\r\n"
				+ "          join STATUS S\r\n"
				+ "            on S.STATUS_ID = P.STATUS_ID\r\n";
		sqlStatement += extraInfoForList ? 
				"          left outer join (select PL.PACKINGNOTE_ID,\r\n"
				+ "                                 sum(case\r\n"
				+ "                                       when PS.THEORETICALWEIGHT <> 0 then\r\n"
				+ "                                        PL.TOBEDELIVEREDAMOUNT *\r\n"
				+ "                                        PS.THEORETICALWEIGHT\r\n"
				+ "                                       else\r\n"
				+ "                                        PL.TOBEDELIVEREDAMOUNT *\r\n"
				+ "                                        P.THEORETICALWEIGHT\r\n"
				+ "                                     end) WEIGHT\r\n"
				+ "                            from PACKINGNOTELINE PL\r\n"
				+ "                            join PRODUCT P\r\n"
				+ "                              on P.PRODUCT_ID = PL.PRODUCT_ID\r\n"
				+ "                            join PRODUCTSIZE PS\r\n"
				+ "                              on PS.PRODUCT_ID = PL.PRODUCT_ID\r\n"
				+ "                             and PS.SIZEDEFINITION_ID = PL.SIZEDEFINITION_ID\r\n"
				+ "                           group by PL.PACKINGNOTE_ID) PNW\r\n"
				+ "            on PNW.PACKINGNOTE_ID = P.PACKINGNOTE_ID\r\n"
				+ "           and S.CODE not in (?, ?)\r\n" : "";
		sqlStatement += "          join BUSINESSUNIT BU\r\n"
				+ "            on BU.BUSINESSUNIT_ID = P.PROCESSBUSINESSUNIT_ID\r\n"
				+ "          join PLANT PL\r\n"
				+ "            on PL.PLANT_ID = BU.PLANT_ID\r\n"
				+ "          join DISTRIBUTIONPOINT DP\r\n"
				+ "            on DP.DISTRIBUTIONPOINT_ID = P.DISTRIBUTIONPOINT_ID\r\n"
				+ "         where P.DELIVERYDATE = ?\r\n"
				+ "           and P.PROCESSBUSINESSUNIT_ID = ?\r\n"
				+ "           and P.ROUTECONTROL_ID is null\r\n"
				+ "           and S.CODE <> ?\r\n";
		// Department filter, appended under the same test the callers use before binding the plant
		// department.
		if (isCurrentWorkstationForCurrentPlantDepartmentOnly()) {
			sqlStatement += "        and P.PLANTDEPARTMENT_ID = ?\r\n";
		}
		// Every note here shares the bound business unit and therefore its plant, so grouping by
		// date and plant offset yields at most one row.
		sqlStatement += "         group by P.DELIVERYDATE, PL.TIMEZONEHRSDIFF";
		return sqlStatement;
	}

	/**
	 * Opens the outer select over the inner query, aliased PACKINGNOTE_ROUTEINFO, and ends with
	 * "from (", so a caller must append an inner query and then getEndingSqlStringForPackingNotes
	 * to close the parenthesis. Its only placeholders are the two COALESCE defaults in
	 * DEADLINE_FLAG, which is why every caller binds the maximum date twice first.
	 */
	private String getBeginningSqlStringForPackingNotes(boolean extraInfoForList) {
		String sqlStatement;
		// PROGRESS_SORT is the completed share rounded to four decimals and then scaled: 2 of 3
		// gives ROUND(0.66666, 4) * 100 = 66.67, and a zero total gives 0. NOTES_TO_PACK is total
		// minus completed. The flag follows the five-day summary, 2 past the deadline and 1 within
		// half an hour before it while notes are still open, but a null deadline is first replaced
		// by the bound value.
		sqlStatement = "select PACKINGNOTE_ROUTEINFO.DELIVERYDATE,\r\n"
				+ "       PACKINGNOTE_ROUTEINFO.ROUTECONTROL_ID,\r\n"
				+ "       PACKINGNOTE_ROUTEINFO.ROUTENUMBER,\r\n"
				+ "       PACKINGNOTE_ROUTEINFO.DESCRIPTION,\r\n"
				+ "       PACKINGNOTE_ROUTEINFO.COMPLETEDNOTES,\r\n"
				+ "       PACKINGNOTE_ROUTEINFO.TOTALNOTES,\r\n"
				+ "       case\r\n"
				+ "         when PACKINGNOTE_ROUTEINFO.TOTALNOTES > 0 then\r\n"
				+ "          ROUND(PACKINGNOTE_ROUTEINFO.COMPLETEDNOTES /\r\n"
				+ "                PACKINGNOTE_ROUTEINFO.TOTALNOTES,\r\n"
				+ "                4) * 100\r\n"
				+ "         else\r\n"
				+ "          0\r\n"
				+ "       end PROGRESS_SORT,\r\n"
				+ "       PACKINGNOTE_ROUTEINFO.TOTALNOTES -\r\n"
				+ "       PACKINGNOTE_ROUTEINFO.COMPLETEDNOTES NOTES_TO_PACK,\r\n"
				+ "       PACKINGNOTE_ROUTEINFO.NOTES_PARKED,\r\n"
				+ "       DD.CODE DEADLINE_DAY_CODE,\r\n"
				+ "       DD.DESCRIPTION DEADLINE_DAY_DESCRIPTION,\r\n"
				+ "       PACKINGNOTE_ROUTEINFO.DEADLINE_SORT,\r\n"
				+ "       case\r\n"
				+ "         when PACKINGNOTE_ROUTEINFO.CURR_LOCAL_TIME >\r\n"
				+ "              COALESCE(PACKINGNOTE_ROUTEINFO.DEADLINE_SORT,\r\n"
				+ "                      ?) and PACKINGNOTE_ROUTEINFO.COMPLETEDNOTES < PACKINGNOTE_ROUTEINFO.TOTALNOTES then\r\n"
				+ "          2\r\n"
				+ "         else\r\n"
				+ "          case\r\n"
				+ "            when PACKINGNOTE_ROUTEINFO.CURR_LOCAL_TIME >\r\n"
				+ "                 COALESCE(PACKINGNOTE_ROUTEINFO.DEADLINE_SORT,\r\n"
				+ "                          ?) - 0.5 / 24 and PACKINGNOTE_ROUTEINFO.COMPLETEDNOTES < PACKINGNOTE_ROUTEINFO.TOTALNOTES then\r\n"
				+ "             1\r\n"
				+ "            else\r\n"
				+ "             0\r\n"
				+ "          end\r\n"
				+ "       end DEADLINE_FLAG";
		// With extraInfoForList the two list columns are selected; the inner query must then
		// provide them too, so the same flag has to reach both builders.
		sqlStatement += extraInfoForList ? 
				",\r\n       PACKINGNOTE_ROUTEINFO.CUSTOMERS_TO_PACK,\r\n"
				+ "       PACKINGNOTE_ROUTEINFO.WEIGHT_TO_PACK\r\n" : "";
		sqlStatement += "  from (";
		return sqlStatement;
	}
	
	/**
	 * Closes the inner query, joins the packing-day description by PACKINGDAY_ID and the bound
	 * language, its only placeholder, then optionally filters and orders.
	 */
	private String getEndingSqlStringForPackingNotes(boolean showCompletedRoutes, boolean extraInfoForList) {
		String sqlStatement;
		sqlStatement = ") PACKINGNOTE_ROUTEINFO\r\n"
				+ "  left outer join DAY_DESC DD\r\n"
				+ "    on DD.DAY_ID = PACKINGNOTE_ROUTEINFO.PACKINGDAY_ID\r\n"
				+ "   and DD.LANGUAGE_ID = ?\r\n";
		// With showCompletedRoutes false, only rows that still have notes short of completion, or
		// a total of 0, are kept.
		sqlStatement += !showCompletedRoutes ? 
				" where PACKINGNOTE_ROUTEINFO.COMPLETEDNOTES <>\r\n"
				+ "       PACKINGNOTE_ROUTEINFO.TOTALNOTES\r\n"
				+ "    or PACKINGNOTE_ROUTEINFO.TOTALNOTES = 0\r\n" : "";
		// Ordering applies only in the list form: earliest deadline first, rows without a deadline
		// last, ties broken by route number.
		sqlStatement += extraInfoForList ? 
				" order by PACKINGNOTE_ROUTEINFO.DEADLINE_SORT asc nulls last,\r\n"
				+ "          PACKINGNOTE_ROUTEINFO.ROUTENUMBER   asc" : "";
		return sqlStatement;
	}

	/**
	 * Lists customers with their note progress for one route control or, with routeControlID -1,
	 * for the unrouted notes of selectedDate. Passing -1 for both customer and stop keeps those
	 * optional filters out of the query, so the bindings stop after the department and the final
	 * route or date.
	 */
	public List<PackingStatusCustomerRouteDetails> getCustomerRouteDetails(java.sql.Date selectedDate, long routeControlID, boolean showCompletedCustomers) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<PackingStatusCustomerRouteDetails> packingStatusCustomerRoutesDetails = new ArrayList<PackingStatusCustomerRouteDetails>();

		try {
			String sqlStatement = getSqlQueryForCustomerRouteDetails(showCompletedCustomers, routeControlID, -1, -1);

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Order: the completed pair for COMPLETEDNOTES, the parked code for NOTES_PARKED, the
			// completed pair again for the weight join, then business unit and excluded code from
			// the WHERE clause.
			stmt.setString(index++, "30");
			stmt.setString(index++, "25");
			stmt.setString(index++, "20");
			stmt.setString(index++, "30");
			stmt.setString(index++, "25");
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
			stmt.setString(index++, "40");
			
			// if current workstation belongs only to a current plant department, then filter notes only for current
			// plant department
			if (isCurrentWorkstationForCurrentPlantDepartmentOnly()) {
				stmt.setLong(index++, getSession().getCurrentPlantDepartmentID());
			}
			
			// The last placeholder is the route control in the routed form or the delivery date in
			// the unrouted form; a positive ID binds the route control and any other value binds
			// the date.
			if (routeControlID > 0) {
				stmt.setLong(index, routeControlID);
			} else {
				stmt.setDate(index, selectedDate);
			}

			rs = stmt.executeQuery();

			while (rs.next()) {
				packingStatusCustomerRoutesDetails.add(extractPackingStatusCustomerRouteDetails(rs));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return packingStatusCustomerRoutesDetails;
	}

	/**
	 * Maps one row of getSqlQueryForCustomerRouteDetails by position, twelve columns, and is
	 * shared by the list and single-customer methods so both produce identical fields.
	 */
	private PackingStatusCustomerRouteDetails extractPackingStatusCustomerRouteDetails(ResultSet rs)
			throws SQLException {
		int index = 1;

		PackingStatusCustomerRouteDetails packingStatusCustomerRouteDetails = new PackingStatusCustomerRouteDetails();
		packingStatusCustomerRouteDetails.setDeliveryDate(ABSDateUtils.fromDateToLong(rs.getDate(index++)));
		packingStatusCustomerRouteDetails.setCustomerID(rs.getLong(index++));
		packingStatusCustomerRouteDetails.setCustomerNumber(rs.getLong(index++));
		packingStatusCustomerRouteDetails.setCustomerName(rs.getString(index++));
		packingStatusCustomerRouteDetails.setCompletedNotes(rs.getInt(index++));
		packingStatusCustomerRouteDetails.setTotalNotes(rs.getInt(index++));
		packingStatusCustomerRouteDetails.setProgressSort(rs.getDouble(index++));
		packingStatusCustomerRouteDetails.setNotesToPack(rs.getInt(index++));
		packingStatusCustomerRouteDetails.setNotesParked(rs.getInt(index++));
		// A null weight, when none of the customer's notes joined the weight subquery, leaves the
		// DTO's value as it was.
		double weightToPack = rs.getDouble(index++);
		if (!rs.wasNull()) {
			packingStatusCustomerRouteDetails.setWeightToPack(weightToPack);	
		}
		// Unrouted rows select a literal null stop, which becomes -1; routed rows use the STOP
		// record's number, falling back to the note's own STOPNUMBER.
		int stopNumber = rs.getInt(index++);
		if (!rs.wasNull()) {
			packingStatusCustomerRouteDetails.setStopNumber(stopNumber);
		} else {
			packingStatusCustomerRouteDetails.setStopNumber(-1);
		}
		// Either the real route control or the literal -1 of the unrouted form.
		packingStatusCustomerRouteDetails.setRouteControlID(rs.getLong(index));
		return packingStatusCustomerRouteDetails;
	}

	/**
	 * The route control id -1 selects the unrouted form, which is grouped by date and customer.
	 * Any other value selects the routed form, grouped by stop and customer. A positive customerID
	 * and a stopNumber of 0 or more each add one placeholder. The customer placeholder comes after
	 * the plant department, and in the routed form the stop placeholder follows it.
	 */
	private String getSqlQueryForCustomerRouteDetails(boolean showCompletedCustomers, long routeControlID,
			long customerID, int stopNumber) {
		String sqlStatement;
		// Placeholders in text order: completed pair, parked code, completed pair in the weight
		// join, business unit, excluded code, optional department, optional customer, optional
		// stop, then the route control or delivery date that closes the inner query.
		sqlStatement = "select CUSTOMER_PN_ROUTE_DETAILS.DELIVERYDATE,\r\n"
				+ "       CUSTOMER_PN_ROUTE_DETAILS.CUSTOMER_ID,\r\n"
				+ "       CUSTOMER_PN_ROUTE_DETAILS.CUSTOMERNUMBER,\r\n"
				+ "       CUSTOMER_PN_ROUTE_DETAILS.CUSTOMERNAME,\r\n"
				+ "       CUSTOMER_PN_ROUTE_DETAILS.COMPLETEDNOTES,\r\n"
				+ "       CUSTOMER_PN_ROUTE_DETAILS.TOTALNOTES,\r\n"
				+ "       case\r\n"
				+ "         when CUSTOMER_PN_ROUTE_DETAILS.TOTALNOTES > 0 then\r\n"
				+ "          ROUND(CUSTOMER_PN_ROUTE_DETAILS.COMPLETEDNOTES /\r\n"
				+ "                CUSTOMER_PN_ROUTE_DETAILS.TOTALNOTES,\r\n"
				+ "                4) * 100\r\n"
				+ "         else\r\n"
				+ "          0\r\n"
				+ "       end PROGRESS_SORT,\r\n"
				+ "       CUSTOMER_PN_ROUTE_DETAILS.TOTALNOTES -\r\n"
				+ "       CUSTOMER_PN_ROUTE_DETAILS.COMPLETEDNOTES NOTES_TO_PACK,\r\n"
				+ "       CUSTOMER_PN_ROUTE_DETAILS.NOTES_PARKED,\r\n"
				+ "       CUSTOMER_PN_ROUTE_DETAILS.WEIGHT_TO_PACK,\r\n"
				+ "       CUSTOMER_PN_ROUTE_DETAILS.STOPNUMBER,\r\n";
		
		// The last outer column and the first inner columns depend on the form: the unrouted form
		// emits literal -1 and a null stop, the routed form takes them from ROUTECONTROL and STOP.
		if (routeControlID == -1) {
				sqlStatement += 
				"       -1 ROUTECONTROL_ID\r\n"
				+ "  from (select P.DELIVERYDATE,\r\n"
				+ "               null STOPNUMBER,\r\n";
		} else {
			sqlStatement += 
				"       CUSTOMER_PN_ROUTE_DETAILS.ROUTECONTROL_ID\r\n"
				+ "  from (select RC.DRIVINGDATE as DELIVERYDATE,\r\n"
				+ "               RC.ROUTECONTROL_ID,\r\n"
				+ "               NVL(ST.STOPNUMBER, P.STOPNUMBER) STOPNUMBER,\r\n";
		}
		// Weight per note uses the same size-or-product theoretical weight rule and leaves
		// completed notes out through the join condition, so WEIGHT_TO_PACK covers only notes
		// still open.
		sqlStatement += 
						"               C.CUSTOMER_ID,\r\n"
						+ "               C.CUSTOMERNUMBER CUSTOMERNUMBER,\r\n"
						+ "               C.NAME as CUSTOMERNAME,\r\n"
						+ "               sum(case\r\n"
						+ "                     when S.CODE in (?, ?)  then\r\n"
						+ "                      1\r\n"
						+ "                     else\r\n"
						+ "                      0\r\n"
						+ "                   end) COMPLETEDNOTES,\r\n"
						+ "               sum(case\r\n"
						+ "                     when S.CODE = ? and P.PARKEDBYEMPLOYEE_ID is not null then\r\n"
						+ "                      1\r\n"
						+ "                     else\r\n"
						+ "                      0\r\n"
						+ "                   end) NOTES_PARKED,\r\n"
						+ "               count(*) TOTALNOTES,\r\n"
						+ "               ROUND(sum(PNW.WEIGHT)) WEIGHT_TO_PACK\r\n"
						+ "          from PACKINGNOTE P\r\n"
						+ "          join STATUS S\r\n"
						+ "            on S.STATUS_ID = P.STATUS_ID\r\n"
						+ "          left outer join (select PL.PACKINGNOTE_ID,\r\n"
						+ "                                 sum(case\r\n"
						+ "                                       when PS.THEORETICALWEIGHT <> 0 then\r\n"
						+ "                                        PL.TOBEDELIVEREDAMOUNT *\r\n"
						+ "                                        PS.THEORETICALWEIGHT\r\n"
						+ "                                       else\r\n"
						+ "                                        PL.TOBEDELIVEREDAMOUNT *\r\n"
						+ "                                        P.THEORETICALWEIGHT\r\n"
						+ "                                     end) WEIGHT\r\n"
						+ "                            from PACKINGNOTELINE PL\r\n"
						+ "                            join PRODUCT P\r\n"
						+ "                              on P.PRODUCT_ID = PL.PRODUCT_ID\r\n"
						+ "                            join PRODUCTSIZE PS\r\n"
						+ "                              on PS.PRODUCT_ID = PL.PRODUCT_ID\r\n"
						+ "                             and PS.SIZEDEFINITION_ID = PL.SIZEDEFINITION_ID\r\n"
						+ "                           group by PL.PACKINGNOTE_ID) PNW\r\n"
						+ "            on PNW.PACKINGNOTE_ID = P.PACKINGNOTE_ID\r\n"
						+ "           and S.CODE not in (?, ?)\r\n"
						+ "          join BUSINESSUNIT BU\r\n"
						+ "            on BU.BUSINESSUNIT_ID = P.PROCESSBUSINESSUNIT_ID\r\n"
						+ "          join PLANT PL\r\n"
						+ "            on PL.PLANT_ID = BU.PLANT_ID\r\n"
						+ "          join DISTRIBUTIONPOINT DP\r\n"
						+ "            on DP.DISTRIBUTIONPOINT_ID = P.DISTRIBUTIONPOINT_ID\r\n"
						+ "          join DEPARTMENT DE\r\n"
						+ "            on DE.DEPARTMENT_ID = DP.DEPARTMENT_ID\r\n"
						+ "          join CUSTOMER C\r\n"
						+ "            on C.CUSTOMER_ID = DE.CUSTOMER_ID\r\n";
		
		// ROUTECONTROL and STOP are joined only in the routed form, because only that form selects
		// from them and filters on them.
		if (routeControlID != -1) {
				sqlStatement +=
				"          join ROUTECONTROL RC\r\n"
				+ "            on RC.ROUTECONTROL_ID = P.ROUTECONTROL_ID\r\n"
				+ "          left outer join STOP ST\r\n"
				+ "            on ST.STOP_ID = P.STOP_ID\r\n";
		}
				sqlStatement +=
				  "         where P.PROCESSBUSINESSUNIT_ID = ?\r\n"
						+ "           and S.CODE <> ?\r\n";
		if (isCurrentWorkstationForCurrentPlantDepartmentOnly()) {
			sqlStatement +=
					  "        and P.PLANTDEPARTMENT_ID = ?\r\n";
		}
		if (customerID > 0) {
			sqlStatement +=
					  "        and C.CUSTOMER_ID = ?\r\n";
		}
		// The stop filter uses the same stop number as the grouped NVL.
		if (routeControlID != -1 && stopNumber >= 0) {
			sqlStatement +=
					  "        and NVL(ST.STOPNUMBER, P.STOPNUMBER) = ?\r\n";
		}

		// In the unrouted form the null-route test and the delivery date come last in the WHERE
		// clause, after any customer filter, which is why the date is bound last.
		if (routeControlID ==  -1) {
			sqlStatement +=
					"and P.ROUTECONTROL_ID is null\r\n"
					+ "           and P.DELIVERYDATE = ?\r\n"
					+ "         group by P.DELIVERYDATE, C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME) CUSTOMER_PN_ROUTE_DETAILS";
		} else {
			sqlStatement += 
						"           and RC.ROUTECONTROL_ID = ?\r\n"
						+ "         group by RC.DRIVINGDATE,\r\n"
						+ "                  RC.ROUTECONTROL_ID,\r\n"
						+ "                  NVL(ST.STOPNUMBER, P.STOPNUMBER),\r\n"
						+ "                  C.CUSTOMER_ID,\r\n"
						+ "                  C.CUSTOMERNUMBER,\r\n"
						+ "                  C.NAME) CUSTOMER_PN_ROUTE_DETAILS\r\n"; 
		}
		
		// The open-notes filter sits outside the grouping, so it compares each customer's summed
		// totals rather than single notes.
		if (!showCompletedCustomers) {
			sqlStatement += " where CUSTOMER_PN_ROUTE_DETAILS.COMPLETEDNOTES <>\r\n"
					+ "       CUSTOMER_PN_ROUTE_DETAILS.TOTALNOTES\r\n"
					+ "    or CUSTOMER_PN_ROUTE_DETAILS.TOTALNOTES = 0\r\n";
		}
		
		// Stops are sorted ascending with null stops last, then by customer number; in the
		// unrouted form every stop is null, so customer number alone decides the order.
		sqlStatement += " order by CUSTOMER_PN_ROUTE_DETAILS.STOPNUMBER asc nulls last,\r\n"
				+ "          CUSTOMER_PN_ROUTE_DETAILS.CUSTOMERNUMBER asc";
		return sqlStatement;
	}

	/**
	 * Maps one row of getSqlQueryForNotes by position, thirteen columns. A null stop, theoretical
	 * weight, captured weight or product list is left unset rather than given a marker; the last
	 * three are null for notes outside the joined subqueries or without containers.
	 */
	private PackingStatusNotes populatePackingStatusNotes(ResultSet rs) throws SQLException {
		int index = 1;
		PackingStatusNotes packingStatusNotes = new PackingStatusNotes();
		packingStatusNotes.setNoteNumber(rs.getLong(index++));
		
		long stopNumber = rs.getLong(index++);
		if (!rs.wasNull()) {
			packingStatusNotes.setStopNumber(stopNumber);	
		}
				
		packingStatusNotes.setCustomerName(rs.getString(index++));
		packingStatusNotes.setStatus(rs.getString(index++));
		packingStatusNotes.setParked(rs.getString(index++));
		packingStatusNotes.setPackIn(rs.getString(index++));
		packingStatusNotes.setDepartmentNumber(rs.getInt(index++));
		packingStatusNotes.setDepartmentDesc(rs.getString(index++));
		packingStatusNotes.setConsumptionPointNumber(rs.getInt(index++));
		packingStatusNotes.setConsumptionPointDesc(rs.getString(index++));
		long weight = rs.getLong(index++);
		if (!rs.wasNull()) {
			packingStatusNotes.setTheoreticalWeight(weight);	
		}
		
		weight = rs.getLong(index++);
		if (!rs.wasNull()) {
			packingStatusNotes.setCapturedWeight(weight);	
		}
		
		String products = rs.getString(index++);
		if (!rs.wasNull()) {
			packingStatusNotes.setProducts(products);
		}
	
		packingStatusNotes.setConsignmentNoteNumber(rs.getLong(index));
		
		return packingStatusNotes;
		
	}

	/**
	 * Builds the per-note listing. routeControlID > 0 selects the routed notes of that route
	 * control and joins STOP; otherwise the unrouted notes of one delivery date. customerID > 0
	 * adds a customer filter and, in the routed form, a stop-number filter bound before it.
	 * noteStatus adds the parked, to-pack or packed filter when it equals the matching
	 * PackingStatusNotesStatus value.
	 */
	private String getSqlQueryForNotes(long customerID, long routeControlID, int noteStatus) {
		String sqlStatement;

		// In the products subquery unparked notes list their full TOBEDELIVEREDAMOUNT per product,
		// while parked notes list only the rest, TOBEDELIVEREDAMOUNT minus DELIVEREDAMOUNT.
		// Example: a parked line of 10 with 4 delivered contributes 6. The list runs by weight
		// descending, and the whole products join applies only to notes whose code is outside the
		// three bound codes.
		sqlStatement = "select P.NOTENUMBER,\n";		
		
		// The stop column is null for unrouted notes; for routed notes the STOP record's number
		// takes precedence over the note's own, matching the stop filter added further down.
		if (routeControlID < 0) {
			sqlStatement +=
			  "       null STOPNUMBER,\n";
		} else {
			sqlStatement +=
			  "       NVL(ST.STOPNUMBER, P.STOPNUMBER) STOPNUMBER,\n";
		}
		
		// PARKED is 'Y' only for the bound parked code with a recorded employee. PACKED_IN shows
		// the container list when the note has containers, else the transport article description.
		// The container list joins 'count description' entries with ', ', largest count first, so
		// two crates and one box read '2 crate, 1 box'; captured weight sums gross minus tare per
		// container, or 0 where gross does not exceed tare.
		sqlStatement +=
		  "       C.NAME CUSTOMER,\n"
		+ "       STD.DESCRIPTION STATUS,\n"
		+ "       case\n"
		+ "         when S.CODE = ? and P.PARKEDBYEMPLOYEE_ID is not null then\n"
		+ "          'Y'\n"
		+ "         else\n"
		+ "          'N'\n"
		+ "       end PARKED,\n"
		+ "       case\n"
		+ "         when PNC.CONTAINERS is not null\n"
		+ "           then PNC.CONTAINERS\n"
		+ "           else TAD.DESCRIPTION\n"
		+ "       end PACKED_IN,\n"
		+ "       DE.DEPARTMENTNUMBER,\n"
		+ "       DE.DESCRIPTION DEPARTMENTDESC,\n"
		+ "       DP.DISTRIBUTIONPOINTNUMBER CONSUMPTIONPOINTNUMBER,\n"
		+ "       DP.DESCRIPTION CONSUMPTIONPOINTDESC,\n"
		+ "       PNW.THEORETICAL_WEIGHT,\n"
		+ "       PNC.CAPTURED_WEIGHT,\n"
		+ "       PNW.PRODUCTS,\n"
		+ "       CN.CONSIGNMENTNOTENUMBER\n"
		+ "  from PACKINGNOTE P\n"
		+ "  join STATUS S\n"
		+ "    on S.STATUS_ID = P.STATUS_ID\n"
		+ "  left outer join (select PNCN.PACKINGNOTE_ID,\n"
		+ "                          LISTAGG(PNCN.QTY || ' ' || PNCN.CONTAINERTYPEDESC,\n"
		+ "                                  ', ') WITHIN group(order by PNCN.QTY desc) CONTAINERS,\n"
		+ "                          ROUND(sum(PNCN.WEIGHT)) CAPTURED_WEIGHT\n"
		+ "                     from (select PC.PACKINGNOTE_ID,\n"
		+ "                                  CD.DESCRIPTION CONTAINERTYPEDESC,\n"
		+ "                                  count(1) QTY,\n"
		+ "                                  sum(case\n"
		+ "                                        when PC.GROSSWEIGHT > PC.TAREWEIGHT\n"
		+ "                                           then PC.GROSSWEIGHT - PC.TAREWEIGHT\n"
		+ "                                           else 0\n"
		+ "                                      end) WEIGHT\n"
		+ "                             from PACKINGNOTECONTAINER PC\n"
		+ "                             left outer join CONTAINERTYPE_DESC CD\n"
		+ "                               on CD.CONTAINERTYPE_ID = PC.CONTAINERTYPE_ID\n"
		+ "                              and CD.LANGUAGE_ID = ?\n"
		+ "                            group by PC.PACKINGNOTE_ID, CD.DESCRIPTION) PNCN\n"
		+ "                    group by PNCN.PACKINGNOTE_ID) PNC\n"
		+ "    on PNC.PACKINGNOTE_ID = P.PACKINGNOTE_ID\n"
		+ "  left outer join (select PNL.PACKINGNOTE_ID,\n"
		+ "                          LISTAGG(PNL.QTY || ' ' || PNL.PRODUCTDESC, ', ') WITHIN group(order by PNL.WEIGHT desc) AS PRODUCTS,\n"
		+ "                          ROUND(sum(PNL.WEIGHT)) THEORETICAL_WEIGHT\n"
		+ "                     from (select PL.PACKINGNOTE_ID,\n"
		+ "                                  PD.DESCRIPTION PRODUCTDESC,\n"
		+ "                                  sum(PL.TOBEDELIVEREDAMOUNT) QTY,\n"
		+ "                                  sum(case\n"
		+ "                                        when PS.THEORETICALWEIGHT <> 0 \n"
		+ "                                          then PL.TOBEDELIVEREDAMOUNT * PS.THEORETICALWEIGHT\n"
		+ "                                          else PL.TOBEDELIVEREDAMOUNT * P.THEORETICALWEIGHT\n"
		+ "                                      end) WEIGHT\n"
		+ "                             from PACKINGNOTELINE PL\n"
		+ "                             join PACKINGNOTE PN\n"
		+ "                               on PN.PACKINGNOTE_ID = PL.PACKINGNOTE_ID\n"
		+ "                             join PRODUCT P\n"
		+ "                               on P.PRODUCT_ID = PL.PRODUCT_ID\n"
		+ "                             join PRODUCTSIZE PS\n"
		+ "                               on PS.PRODUCT_ID = PL.PRODUCT_ID\n"
		+ "                              and PS.SIZEDEFINITION_ID = PL.SIZEDEFINITION_ID\n"
		+ "                             left outer join PRODUCT_DESC PD\n"
		+ "                               on PD.PRODUCT_ID = PL.PRODUCT_ID\n"
		+ "                              and PD.LANGUAGE_ID = ?\n"
		+ "                            where PL.TOBEDELIVEREDAMOUNT > 0\n"
		+ "                              and PN.PARKEDBYEMPLOYEE_ID is null\n"
		+ "                            group by PL.PACKINGNOTE_ID, PD.DESCRIPTION\n"
		+ "                           union all\n"
		+ "                           select PL.PACKINGNOTE_ID,\n"
		+ "                                  PD.DESCRIPTION PRODUCTDESC,\n"
		+ "                                  sum(PL.TOBEDELIVEREDAMOUNT -\n"
		+ "                                      PL.DELIVEREDAMOUNT) QTY,\n"
		+ "                                  sum(case\n"
		+ "                                        when PS.THEORETICALWEIGHT <> 0 \n"
		+ "                                          then (PL.TOBEDELIVEREDAMOUNT - PL.DELIVEREDAMOUNT) * PS.THEORETICALWEIGHT\n"
		+ "                                          else (PL.TOBEDELIVEREDAMOUNT - PL.DELIVEREDAMOUNT) * P.THEORETICALWEIGHT\n"
		+ "                                      end) WEIGHT\n"
		+ "                             from PACKINGNOTELINE PL\n"
		+ "                             join PACKINGNOTE PN\n"
		+ "                               on PN.PACKINGNOTE_ID = PL.PACKINGNOTE_ID\n"
		+ "                             join PRODUCT P\n"
		+ "                               on P.PRODUCT_ID = PL.PRODUCT_ID\n"
		+ "                             join PRODUCTSIZE PS\n"
		+ "                               on PS.PRODUCT_ID = PL.PRODUCT_ID\n"
		+ "                              and PS.SIZEDEFINITION_ID = PL.SIZEDEFINITION_ID\n"
		+ "                             left outer join PRODUCT_DESC PD\n"
		+ "                               on PD.PRODUCT_ID = PL.PRODUCT_ID\n"
		+ "                              and PD.LANGUAGE_ID = ?\n"
		+ "                            where PL.TOBEDELIVEREDAMOUNT > PL.DELIVEREDAMOUNT\n"
		+ "                              and PN.PARKEDBYEMPLOYEE_ID is not null\n"
		+ "                            group by PL.PACKINGNOTE_ID, PD.DESCRIPTION) PNL\n"
		+ "                    group by PNL.PACKINGNOTE_ID) PNW\n"
		+ "    on PNW.PACKINGNOTE_ID = P.PACKINGNOTE_ID\n"
		+ "   and S.CODE not in (?, ?, ?)\n"
		+ "  join BUSINESSUNIT BU\n"
		+ "    on BU.BUSINESSUNIT_ID = P.PROCESSBUSINESSUNIT_ID\n"
		+ "  join PLANT PL\n"
		+ "    on PL.PLANT_ID = BU.PLANT_ID\n"
		+ "  join DISTRIBUTIONPOINT DP\n"
		+ "    on DP.DISTRIBUTIONPOINT_ID = P.DISTRIBUTIONPOINT_ID\n"
		+ "  join DEPARTMENT DE\n"
		+ "    on DE.DEPARTMENT_ID = DP.DEPARTMENT_ID\n"
		+ "  join CUSTOMER C\n"
		+ "    on C.CUSTOMER_ID = DE.CUSTOMER_ID\n"
		+ "  left outer join CONSIGNMENTNOTE CN\n"
		+ "    on CN.CONSIGNMENTNOTE_ID = P.CONSIGNMENTNOTE_ID\n";
		
		// ROUTECONTROL and STOP are joined only for a positive route control, the same case that
		// adds the route and stop conditions below.
		if (routeControlID > 0) {

			sqlStatement += "  join ROUTECONTROL RC\n"
		    + "    on RC.ROUTECONTROL_ID = P.ROUTECONTROL_ID\n"
			+ "  left outer join STOP ST\n"
		    + "    on ST.STOP_ID = P.STOP_ID\n";
		}
		
		// Transport article and status descriptions are outer joins in the session language, so a
		// note without a translation keeps null text instead of being dropped.
		sqlStatement += "  left outer join TRANSPORTARTICLE_DESC TAD\n"
		+ "    on TAD.TRANSPORTARTICLE_ID = P.TRANSPORTARTICLE_ID\n"
		+ "   and TAD.LANGUAGE_ID = ?\n"
		+ "  left outer join STATUS_DESC STD\n"
		+ "    on STD.STATUS_ID = P.STATUS_ID\n"
		+ "   and STD.LANGUAGE_ID = ?\n"
		+ " where P.PROCESSBUSINESSUNIT_ID = ?\n";
		
		if (routeControlID > 0) {
			// In the routed form a positive customerID brings two conditions, stop first and
			// customer second, so callers bind the stop number before the customer ID.
			sqlStatement += "   and RC.ROUTECONTROL_ID = ?\n";
			if (customerID > 0) {
				sqlStatement += "   and NVL(ST.STOPNUMBER, P.STOPNUMBER) = ?\n";
			}
		} else {
			// notes not linked to a route
			sqlStatement += "   and P.DELIVERYDATE = ?\n" +
					        "   and P.ROUTECONTROL_ID is null\n";
		}
		
		if (customerID > 0) {
			sqlStatement += "   and DE.CUSTOMER_ID = ?\n";
		}
		
		// Parked means the bound parked code plus a recorded employee; to pack excludes three
		// codes; packed keeps only the two completed codes.
		if (noteStatus == PackingStatusNotesStatus.NOTES_PARKED.getStatus()) {
			sqlStatement += "  and S.CODE = ? and P.PARKEDBYEMPLOYEE_ID is not null\n";
		}
		
		if (noteStatus == PackingStatusNotesStatus.NOTES_TO_PACK.getStatus()) {
			sqlStatement += "   and S.CODE not in (?, ?, ?)\n"; 
		}

		if (noteStatus == PackingStatusNotesStatus.NOTES_PACKED.getStatus()) {
			sqlStatement += "   and S.CODE in (?, ?)\n"; 
		}

		// The department filter is always the last condition, so callers bind it at the final
		// index.
		if (isCurrentWorkstationForCurrentPlantDepartmentOnly()) {
			sqlStatement +=
					  "        and P.PLANTDEPARTMENT_ID = ?";
		}
		
		return sqlStatement;
	}

	/**
	 * Lists one customer's notes at one stop of a route control. The route, stop and customer
	 * bindings are unconditional, so the call matches the query only with a positive
	 * routeControlID and customerID, the case in which getSqlQueryForNotes adds all three
	 * conditions.
	 */
	public List<PackingStatusNotes> getNotesForCustomerAttachedToRouteControl(long customerID, long routeControlID, int stopNumber,
			int noteStatus) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<PackingStatusNotes> notes = new ArrayList<PackingStatusNotes>();

		try {
			String sqlStatement = getSqlQueryForNotes(customerID, routeControlID, noteStatus);

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// note parked status code
			stmt.setString(index++, "20");
			// Three language IDs: one for the container descriptions, then one for each
			// product-description branch.
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());

			// Codes excluded from the products join, so notes with the two completed codes and
			// with "40" get no product list or theoretical weight.
			stmt.setString(index++, "25");
			stmt.setString(index++, "30");
			stmt.setString(index++, "40");

			// Languages for the transport article and status descriptions.
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());

			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());

			// Route control, stop number, then customer, in the order of the routed WHERE clause.
			stmt.setLong(index++, routeControlID);
			stmt.setLong(index++, stopNumber);
			stmt.setLong(index++, customerID);
			
			// parked notes: parked status code
			if (noteStatus == PackingStatusNotesStatus.NOTES_PARKED.getStatus()) {
				stmt.setString(index++, "20");
			}
			
			// notes to pack: status codes to exclude
			if (noteStatus == PackingStatusNotesStatus.NOTES_TO_PACK.getStatus()) {
				stmt.setString(index++, "25");
				stmt.setString(index++, "30");
				stmt.setString(index++, "40");
			}

			// packed notes: completed status codes
			if (noteStatus == PackingStatusNotesStatus.NOTES_PACKED.getStatus()) {
				stmt.setString(index++, "25");
				stmt.setString(index++, "30");
			}
			
			// if current workstation belongs only to a current plant department, then filter notes only for current
			// plant department
			if (isCurrentWorkstationForCurrentPlantDepartmentOnly()) {
				stmt.setLong(index, getSession().getCurrentPlantDepartmentID());
			}
			
			rs = stmt.executeQuery();

			while (rs.next()) {

				PackingStatusNotes packingStatusNotes = populatePackingStatusNotes(rs);
				notes.add(packingStatusNotes);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return notes;
	}

	/**
	 * Lists one customer's unrouted notes for deliveryDate. Passing -1 as route control builds the
	 * unrouted form, whose WHERE clause takes the date and then the customer; customerID must be
	 * positive for the customer placeholder to exist.
	 */
	public List<PackingStatusNotes> getNotesForCustomerNotLinkedToRouteControl(java.sql.Date deliveryDate,
			long customerID, int noteStatus) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<PackingStatusNotes> notes = new ArrayList<PackingStatusNotes>();

		try {
			String sqlStatement = getSqlQueryForNotes(customerID, -1, noteStatus);

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// note parked status code
			stmt.setString(index++, "20");

			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());

			stmt.setString(index++, "25");
			stmt.setString(index++, "30");
			stmt.setString(index++, "40");

			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());

			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());

			stmt.setDate(index++, deliveryDate);
			stmt.setLong(index++, customerID);
			
			if (noteStatus == PackingStatusNotesStatus.NOTES_PARKED.getStatus()) {
				stmt.setString(index++, "20");
			}
			
			// notes to pack: status codes to exclude
			if (noteStatus == PackingStatusNotesStatus.NOTES_TO_PACK.getStatus()) {
				stmt.setString(index++, "25");
				stmt.setString(index++, "30");
				stmt.setString(index++, "40");
			}
			
			// packed notes: completed status codes
			if (noteStatus == PackingStatusNotesStatus.NOTES_PACKED.getStatus()) {
				stmt.setString(index++, "25");
				stmt.setString(index++, "30");
			}
			
			// if current workstation belongs only to a current plant department, then filter notes only for current
			// plant department
			if (isCurrentWorkstationForCurrentPlantDepartmentOnly()) {
				stmt.setLong(index, getSession().getCurrentPlantDepartmentID());
			}
			
			rs = stmt.executeQuery();

			while (rs.next()) {
				PackingStatusNotes packingStatusNotes = populatePackingStatusNotes(rs);
				notes.add(packingStatusNotes);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return notes;
	}
	
	/**
	 * Lists every note of a route control regardless of customer; -1 as customerID leaves out both
	 * the customer and the stop conditions, so the route control is the only WHERE parameter after
	 * the business unit.
	 */
	public List<PackingStatusNotes> getNotesForRouteAttachedToRouteControl(long routeControlID, int noteStatus) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<PackingStatusNotes> notes = new ArrayList<PackingStatusNotes>();

		try {
			String sqlStatement = getSqlQueryForNotes(-1, routeControlID, noteStatus);

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// note parked status code
			stmt.setString(index++, "20");

			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());

			stmt.setString(index++, "25");
			stmt.setString(index++, "30");
			stmt.setString(index++, "40");

			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());

			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());

			stmt.setLong(index++, routeControlID);
			
			if (noteStatus == PackingStatusNotesStatus.NOTES_PARKED.getStatus()) {
				stmt.setString(index++, "20");
			}
			
			// notes to pack: status codes to exclude
			if (noteStatus == PackingStatusNotesStatus.NOTES_TO_PACK.getStatus()) {
				stmt.setString(index++, "25");
				stmt.setString(index++, "30");
				stmt.setString(index++, "40");
			}

			// packed notes: completed status codes
			if (noteStatus == PackingStatusNotesStatus.NOTES_PACKED.getStatus()) {
				stmt.setString(index++, "25");
				stmt.setString(index++, "30");
			}
			
			// if current workstation belongs only to a current plant department, then filter notes only for current
			// plant department
			if (isCurrentWorkstationForCurrentPlantDepartmentOnly()) {
				stmt.setLong(index, getSession().getCurrentPlantDepartmentID());
			}
			
			rs = stmt.executeQuery();

			while (rs.next()) {
				PackingStatusNotes packingStatusNotes = populatePackingStatusNotes(rs);
				notes.add(packingStatusNotes);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return notes;
	}

	/**
	 * Lists all unrouted notes for deliveryDate; with both IDs at -1 the date is the only WHERE
	 * parameter after the business unit.
	 */
	public List<PackingStatusNotes> getNotesForRouteNotLinkedToRouteControl(java.sql.Date deliveryDate, int noteStatus) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<PackingStatusNotes> packingStatusCustomerRoutesDetails = new ArrayList<PackingStatusNotes>();

		try {
			String sqlStatement = getSqlQueryForNotes(-1, -1, noteStatus);

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// note parked status code
			stmt.setString(index++, "20");

			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());

			stmt.setString(index++, "25");
			stmt.setString(index++, "30");
			stmt.setString(index++, "40");

			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());

			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
			
			stmt.setDate(index++, deliveryDate);
			
			if (noteStatus == PackingStatusNotesStatus.NOTES_PARKED.getStatus()) {
				stmt.setString(index++, "20");
			}
			
			// notes to pack: status codes to exclude
			if (noteStatus == PackingStatusNotesStatus.NOTES_TO_PACK.getStatus()) {
				stmt.setString(index++, "25");
				stmt.setString(index++, "30");
				stmt.setString(index++, "40");
			}

			// packed notes: completed status codes
			if (noteStatus == PackingStatusNotesStatus.NOTES_PACKED.getStatus()) {
				stmt.setString(index++, "25");
				stmt.setString(index++, "30");
			}
			
			// if current workstation belongs only to a current plant department, then filter notes only for current
			// plant department
			if (isCurrentWorkstationForCurrentPlantDepartmentOnly()) {
				stmt.setLong(index, getSession().getCurrentPlantDepartmentID());
			}
			
			rs = stmt.executeQuery();

			while (rs.next()) {

				PackingStatusNotes packingStatusNotes = populatePackingStatusNotes(rs);
				packingStatusCustomerRoutesDetails.add(packingStatusNotes);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return packingStatusCustomerRoutesDetails;
	}
	
	/**
	 * Fetches one customer's progress row, optionally narrowed to a stop in the routed form. The
	 * query is built with showCompletedCustomers true, so a fully packed customer still yields a
	 * row. Only the first row is mapped; when there is none, an empty
	 * PackingStatusCustomerRouteDetails is returned instead of null.
	 */
	public PackingStatusCustomerRouteDetails getPackingStatusForCustomer(java.sql.Date selectedDate, long routeControlID, long customerID, int stopNumber) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = getSqlQueryForCustomerRouteDetails(true, routeControlID, customerID, stopNumber);

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setString(index++, "30");
			stmt.setString(index++, "25");
			stmt.setString(index++, "20");
			stmt.setString(index++, "30");
			stmt.setString(index++, "25");
		
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
			stmt.setString(index++, "40");
			
			// if current workstation belongs only to a current plant department, then filter notes only for current
			// plant department
			if (isCurrentWorkstationForCurrentPlantDepartmentOnly()) {
				stmt.setLong(index++, getSession().getCurrentPlantDepartmentID());
			}					
			
			// Customer, then stop, in the order getSqlQueryForCustomerRouteDetails appends them,
			// each under the same test the builder uses.
			if (customerID > 0) {
				stmt.setLong(index++, customerID);
			}
			
			// The stop filter follows the customer in the routed form.
			if (routeControlID != -1 && stopNumber >= 0) {
				stmt.setInt(index++, stopNumber);
			}
			
			// Final placeholder: the route control for a positive ID, otherwise the delivery date.
			if (routeControlID > 0) {
				stmt.setLong(index, routeControlID);
			} else {
				stmt.setDate(index, selectedDate);
			}

			rs = stmt.executeQuery();

			if (rs.next()) {
				// Returning from inside try still runs finally, so rs and stmt are closed before
				// the caller gets the result.
				return extractPackingStatusCustomerRouteDetails(rs);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return new PackingStatusCustomerRouteDetails();
	}	

	/*
	 * Get a list of products for a specific route, customer or stop
	 * If customer is selected, then only the products for notes of that customer are shown
	 * If stop number is selected, then only the products for notes of that stop are shown
	 */
	public List<PackingStatusProduct> getProducts(int packingStatusLevel, java.sql.Date deliveryDate, long routeControlID, long customerID, int stopNumber, int productsStatus) throws ServerArchipelException {
		// Totals the products still to pack, or the remaining products of parked notes, per plant
		// department, product group, product and size. At the delivery-date level this covers
		// routed notes driving on deliveryDate plus unrouted notes delivering that day; at any
		// other level it covers one route control, and routeControlID -1 there switches to the
		// unrouted notes of deliveryDate.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<PackingStatusProduct> packingStatusProducts = new ArrayList<PackingStatusProduct>();

		try {
			String sqlStatement = getQueryForProducts(packingStatusLevel, customerID, stopNumber, productsStatus);

			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			
			// The date level binds only the driving date; other levels bind the route control
			// twice, for RC.ROUTECONTROL_ID = ? and for the guard ? > 0, which empties the routed
			// branch when the ID is -1.
			if (packingStatusLevel == PackingStatusLevel.DELIVERY_DATE.getCode()) {
				stmt.setDate(index++, deliveryDate);	
			} else {
				stmt.setLong(index++, routeControlID);
				stmt.setLong(index++, routeControlID);
			}
			
			if (customerID > 0) {
				stmt.setLong(index++, customerID);
			}
			
			// A stop number of 0 or less adds no stop filter, matching the test in
			// getQueryForProducts.
			if (stopNumber > 0) {
				stmt.setLong(index++, stopNumber);
			}
			
			// Parked products bind only the parked code; otherwise three codes are excluded. The
			// same choice is repeated for the unrouted branch below.
			if (productsStatus == PackingStatusNotesStatus.NOTES_PARKED.getStatus()) {
				stmt.setString(index++, "20");
			} else {
				stmt.setString(index++, "25");
				stmt.setString(index++, "30");
				stmt.setString(index++, "40");
			}

			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
			
			// if current workstation belongs only to a certain plant department, then filter notes only for current
			// plant department
			if (isCurrentWorkstationForCurrentPlantDepartmentOnly()) {
				stmt.setLong(index++, getSession().getCurrentPlantDepartmentID());
			}
			
			// query notes that are not on routes
			stmt.setDate(index++, deliveryDate);
			
			// At route level the route control fills the guard ? = -1, so the unrouted branch
			// contributes only when routeControlID is -1. Example: ID 57 returns routed notes
			// only; ID -1 returns only unrouted notes of deliveryDate.
			if (packingStatusLevel != PackingStatusLevel.DELIVERY_DATE.getCode()) {
				stmt.setLong(index++, routeControlID);
			}
			
			if (customerID > 0) {
				stmt.setLong(index++, customerID);
			}
			
			if (productsStatus == PackingStatusNotesStatus.NOTES_PARKED.getStatus()) {
				stmt.setString(index++, "20");
			} else {
				stmt.setString(index++, "25");
				stmt.setString(index++, "30");
				stmt.setString(index++, "40");
			}
			
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
			
			// if current workstation belongs only to a certain plant department, then filter notes only for current
			// plant department
			if (isCurrentWorkstationForCurrentPlantDepartmentOnly()) {
				stmt.setLong(index++, getSession().getCurrentPlantDepartmentID());
			}

			// product, product group and size definition descriptions
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index, getSession().getCurrentLanguage().getID());

			rs = stmt.executeQuery();

			while (rs.next()) {

				// Each row is one product and size within a plant department and product group,
				// already summed by the query.
				PackingStatusProduct packingStatusProduct = populatePackingStatusProducts(rs);
				packingStatusProducts.add(packingStatusProduct);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return packingStatusProducts;
	}

	/**
	 * The stop filter is applied to routed notes only, because unrouted notes have no stop. The
	 * plant department filter is added only for a workstation limited to its plant department.
	 */
	private String getQueryForProducts(int packingStatusLevel, long customerID, int stopNumber,
			int productsStatus) {
		// used for both route and delivery day level
		String sqlStatement = "with PACKING_NOTES_FOR_PRODUCTS_TAB as\n" + 
			" (select P.PACKINGNOTE_ID,\n" + 
			"         P.PARKEDBYEMPLOYEE_ID,\n" + 
			"         P.DISTRIBUTIONPOINT_ID,\n" + 
			"         P.PLANTDEPARTMENT_ID,\n" + 
			"         DE.CUSTOMER_ID\n" + 
			"    from PACKINGNOTE P\n" + 
			"    join STATUS S\n" + 
			"      on S.STATUS_ID = P.STATUS_ID\n" + 
			"    join ROUTECONTROL RC\n" + 
			"      on RC.ROUTECONTROL_ID = P.ROUTECONTROL_ID\n" + 
			(stopNumber > 0 ? "    left outer join STOP ST\n" + 
    	    "      on ST.STOP_ID = P.STOP_ID\n" : "") +
			"    join DISTRIBUTIONPOINT DP\n" + 
			"      on DP.DISTRIBUTIONPOINT_ID = P.DISTRIBUTIONPOINT_ID\n" + 
			"    join DEPARTMENT DE\n" + 
			"      on DE.DEPARTMENT_ID = DP.DEPARTMENT_ID\n" + 
			"   where " + (packingStatusLevel == PackingStatusLevel.DELIVERY_DATE.getCode() ?
				"RC.DRIVINGDATE = ?\n" : "RC.ROUTECONTROL_ID = ?\n" +
			    "     and ? > 0\n") + 
				(customerID > 0 ? "     and DE.CUSTOMER_ID = ?\n" : "") +
				(stopNumber > 0 ? "     and NVL(ST.STOPNUMBER, P.STOPNUMBER) = ?\n" : "") +
			(productsStatus == PackingStatusNotesStatus.NOTES_PARKED.getStatus() ? " and S.CODE = ? and P.PARKEDBYEMPLOYEE_ID is not null\n"
		           : " and S.CODE not in (?, ?, ?)\n") + 
			"     and P.PROCESSBUSINESSUNIT_ID = ?\n" + 
			(isCurrentWorkstationForCurrentPlantDepartmentOnly() ? "     and P.PLANTDEPARTMENT_ID = ?\n" : "") +
			"  union all\n" + 
			"  select P.PACKINGNOTE_ID,\n" + 
			"         P.PARKEDBYEMPLOYEE_ID,\n" + 
			"         P.DISTRIBUTIONPOINT_ID,\n" + 
			"         P.PLANTDEPARTMENT_ID,\n" + 
			"         DE.CUSTOMER_ID\n" + 
			"    from PACKINGNOTE P\n" + 
			"    join STATUS S\n" + 
			"      on S.STATUS_ID = P.STATUS_ID\n" + 
			"    join DISTRIBUTIONPOINT DP\n" + 
			"      on DP.DISTRIBUTIONPOINT_ID = P.DISTRIBUTIONPOINT_ID\n" + 
			"    join DEPARTMENT DE\n" + 
			"      on DE.DEPARTMENT_ID = DP.DEPARTMENT_ID\n" + 
			"   where P.DELIVERYDATE = ?\n" + 
			
			(packingStatusLevel != PackingStatusLevel.DELIVERY_DATE.getCode() ? "     and ? = -1\n" : "") +
			"     and P.ROUTECONTROL_ID is null\n" +
			(customerID > 0 ? "     and DE.CUSTOMER_ID = ?\n" : "") +
			(productsStatus == PackingStatusNotesStatus.NOTES_PARKED.getStatus() ? " and S.CODE = ? and P.PARKEDBYEMPLOYEE_ID is not null\n"
		           : " and S.CODE not in (?, ?, ?)\n") +
			"     and P.PROCESSBUSINESSUNIT_ID = ?\n" + 
			(isCurrentWorkstationForCurrentPlantDepartmentOnly() ? "     and P.PLANTDEPARTMENT_ID = ?\n" : "") +
			"  ),\n" + 
			"PACKING_NOTE_LINES_FOR_PRODUCTS_TAB as\n" + 
			" (select P.PLANTDEPARTMENT_ID,\n" + 
			"         P.CUSTOMER_ID,\n" + 
			"         PL.PACKINGNOTE_ID,\n" + 
			"         PL.PRODUCT_ID,\n" + 
			"         PL.SIZEDEFINITION_ID,\n" + 
			"         SD.CODE AS SIZE_DEF_CODE,\n" + 
			"         case\n" + 
			"           when P.PARKEDBYEMPLOYEE_ID is null then\n" + 
			"            PL.TOBEDELIVEREDAMOUNT\n" + 
			"           else\n" + 
			"            PL.TOBEDELIVEREDAMOUNT - PL.DELIVEREDAMOUNT\n" + 
			"         end PCS,\n" + 
			"         case\n" + 
			"           when PL.BUNDLEQTY <= 1 then\n" + 
			"            0\n" + 
			"           else\n" + 
			"            case\n" + 
			"              when P.PARKEDBYEMPLOYEE_ID is null then\n" + 
			"               PL.TOBEDELIVEREDAMOUNT / PL.BUNDLEQTY\n" + 
			"              else\n" + 
			"               (PL.TOBEDELIVEREDAMOUNT - PL.DELIVEREDAMOUNT) / PL.BUNDLEQTY\n" + 
			"            end\n" + 
			"         end BUNDLES\n" + 
			"    from PACKING_NOTES_FOR_PRODUCTS_TAB P\n" + 
			"    join PACKINGNOTELINE PL\n" + 
			"      on PL.PACKINGNOTE_ID = P.PACKINGNOTE_ID\n" + 
			"    join SIZEDEFINITION SD\n" + 
			"      on SD.SIZEDEFINITION_ID = PL.SIZEDEFINITION_ID\n" + 
			"   where case\n" + 
			"           when P.PARKEDBYEMPLOYEE_ID is null then\n" + 
			"            PL.TOBEDELIVEREDAMOUNT\n" + 
			"           else\n" + 
			"            PL.TOBEDELIVEREDAMOUNT - PL.DELIVEREDAMOUNT\n" + 
			"         end > 0\n" + 
			"  union all\n" + 
			"  select P.PLANTDEPARTMENT_ID,\n" + 
			"         P.CUSTOMER_ID,\n" + 
			"         PL.PACKINGNOTE_ID,\n" + 
			"         PLC.PRODUCT_ID,\n" + 
			"         PLC.SIZEDEFINITION_ID,\n" + 
			"         SD.CODE AS SIZE_DEF_CODE,\n" + 
			"         case\n" + 
			"           when P.PARKEDBYEMPLOYEE_ID is null then\n" + 
			"            PL.TOBEDELIVEREDAMOUNT * PLC.QUANTITY\n" + 
			"           else\n" + 
			"            (PL.TOBEDELIVEREDAMOUNT - PL.DELIVEREDAMOUNT) * PLC.QUANTITY\n" + 
			"         end PCS,\n" + 
			"         case\n" + 
			"           when PL.BUNDLEQTY <= 1 then\n" + 
			"            0\n" + 
			"           else\n" + 
			"            case\n" + 
			"              when P.PARKEDBYEMPLOYEE_ID is null then\n" + 
			"               PL.TOBEDELIVEREDAMOUNT * PLC.QUANTITY / PL.BUNDLEQTY\n" + 
			"              else\n" + 
			"               (PL.TOBEDELIVEREDAMOUNT - PL.DELIVEREDAMOUNT) * PLC.QUANTITY /\n" + 
			"               PL.BUNDLEQTY\n" + 
			"            end\n" + 
			"         end BUNDLES\n" + 
			"    from PACKING_NOTES_FOR_PRODUCTS_TAB P\n" + 
			"    join PACKINGNOTELINE PL\n" + 
			"      on PL.PACKINGNOTE_ID = P.PACKINGNOTE_ID\n" + 
			"    join PACKINGNOTELINECONTENT PLC\n" + 
			"      on PLC.PACKINGNOTELINE_ID = PL.PACKINGNOTELINE_ID\n" + 
			"    join SIZEDEFINITION SD\n" + 
			"      on SD.SIZEDEFINITION_ID = PLC.SIZEDEFINITION_ID\n" + 
			"   where case\n" + 
			"           when P.PARKEDBYEMPLOYEE_ID is null then\n" + 
			"            PL.TOBEDELIVEREDAMOUNT\n" + 
			"           else\n" + 
			"            PL.TOBEDELIVEREDAMOUNT - PL.DELIVEREDAMOUNT\n" + 
			"         end > 0)\n" + 
			"select PLD.CODE PACKING_DEPARTMENT_CODE,\n" + 
			"       PLD.DESCRIPTION PACKING_DEPARTMENT_DESC,\n" + 
			"       PG.CODE PRODUCT_GROUP_CODE,\n" + 
			"       PGD.DESCRIPTION PRODUCT_GROUP_DESC,\n" + 
			"       PR.CODE PRODUCT_CODE,\n" + 
			"       case\n" + 
			"         when PNL.SIZE_DEF_CODE <> '-' then\n" + 
			"          PRD.DESCRIPTION || ' ' || SDD.DESCRIPTION\n" + 
			"         else\n" + 
			"          PRD.DESCRIPTION\n" + 
			"       end PRODUCT_DESC_SIZE_DEF_DESC,\n" + 
			"       sum(PNL.PCS) PCS,\n" + 
			"       sum(PNL.BUNDLES) BUNDLES,\n" + 
			"       ROUND(sum(case\n" + 
			"                   when PS.THEORETICALWEIGHT <> 0 then\n" + 
			"                    PNL.PCS * PS.THEORETICALWEIGHT\n" + 
			"                   else\n" + 
			"                    PNL.PCS * PR.THEORETICALWEIGHT\n" + 
			"                 end)) WEIGHT,\n" + 
			"       count(distinct PNL.CUSTOMER_ID) NR_OF_CUSTOMERS,\n" + 
			"       count(distinct PNL.PACKINGNOTE_ID) NR_OF_NOTES\n" + 
			"  from PACKING_NOTE_LINES_FOR_PRODUCTS_TAB PNL\n" + 
			"  join PRODUCT PR\n" + 
			"    on PR.PRODUCT_ID = PNL.PRODUCT_ID\n" + 
			"  join PRODUCTGROUP PG\n" + 
			"    on PG.PRODUCTGROUP_ID = PR.PRODUCTGROUP_ID\n" + 
			"  join PRODUCTSIZE PS\n" + 
			"    on PS.PRODUCT_ID = PNL.PRODUCT_ID\n" + 
			"   and PS.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\n" + 
			"  left outer join PRODUCT_DESC PRD\n" + 
			"    on PRD.PRODUCT_ID = PNL.PRODUCT_ID\n" + 
			"   and PRD.LANGUAGE_ID = ?\n" + 
			"  left outer join PRODUCTGROUP_DESC PGD\n" + 
			"    on PGD.PRODUCTGROUP_ID = PR.PRODUCTGROUP_ID\n" + 
			"   and PGD.LANGUAGE_ID = ?\n" + 
			"  left outer join SIZEDEFINITION_DESC SDD\n" + 
			"    on SDD.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\n" + 
			"   and SDD.LANGUAGE_ID = ?\n" + 
			"  join PLANTDEPARTMENT PLD\n" + 
			"    on PLD.PLANTDEPARTMENT_ID = PNL.PLANTDEPARTMENT_ID\n" + 
			" group by PLD.CODE,\n" + 
			"          PLD.DESCRIPTION,\n" + 
			"          PG.CODE,\n" + 
			"          PGD.DESCRIPTION,\n" + 
			"          PR.CODE,\n" + 
			"          PRD.DESCRIPTION,\n" + 
			"          PNL.SIZEDEFINITION_ID,\n" + 
			"          PS.SEQUENCENUMBER,\n" + 
			"          SDD.DESCRIPTION,\n" + 
			"          PNL.SIZE_DEF_CODE\n" + 
			" order by PLD.CODE, PG.CODE, PR.CODE, PS.SEQUENCENUMBER";
		// The built query counts pieces per line as the full TOBEDELIVEREDAMOUNT for unparked
		// notes and the undelivered rest for parked ones, keeps only positive amounts, and also
		// expands each line's PACKINGNOTELINECONTENT rows by multiplying with their QUANTITY.
		// BUNDLES is pieces divided by BUNDLEQTY, or 0 when BUNDLEQTY is 1 or less. Example: 24
		// pieces with BUNDLEQTY 6 give 4 bundles; a line of 5 whose content has QUANTITY 2 adds 10
		// pieces of the content's product.
		return sqlStatement;
	}

	/**
	 * Reads the eleven columns by position. The description appends the size definition's
	 * description unless the size code is '-'; WEIGHT is the rounded sum of pieces times the size
	 * weight, or the product weight when that is 0; customer and note counts are distinct within
	 * each group.
	 */
	private PackingStatusProduct populatePackingStatusProducts(ResultSet rs) throws SQLException {
		PackingStatusProduct packingStatusProduct = new PackingStatusProduct();

		int index = 1;
		packingStatusProduct.setPackingDepartmentCode(rs.getString(index++));
		packingStatusProduct.setPackingDepartmentDescription(rs.getString(index++));
		packingStatusProduct.setProductGroupCode(rs.getString(index++));
		packingStatusProduct.setProductGroupDescription(rs.getString(index++));
		packingStatusProduct.setCode(rs.getString(index++));
		packingStatusProduct.setDescription(rs.getString(index++));
		packingStatusProduct.setPieces(rs.getInt(index++));
		packingStatusProduct.setBundles(rs.getInt(index++));
		packingStatusProduct.setWeight(rs.getInt(index++));
		packingStatusProduct.setNumberOfCustomers(rs.getInt(index++));
		packingStatusProduct.setNumberOfNotes(rs.getInt(index));

		return packingStatusProduct;
	}
	
}
