/*
 * Reads and updates truck-load data for route controls through hand-written SQL on the current
 * Transaction connection. It covers route summaries, candidate routes for moving a note's
 * containers, notes and containers on no route control, and load progress. It also finds the notes
 * to unlink, redate or group into consignment notes. Most public methods build a statement, bind
 * values by position and go through the private query, update or countOf helpers, which pass any
 * exception to ExceptionHandlerServer and close statements and result sets. Each row reader must
 * read columns in the order its SELECT lists them, and the plant filter and user stamps come from
 * the current server session.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.NumberOfNotesAndContainersDTO;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteInfoForFinishingLoadDTO;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.DeliveryDayInfo;
import obvatia.rest.client.dtos.truckload.DeliveryNoteDetailsForMoveContainer;
import obvatia.rest.client.dtos.truckload.TruckLoadManagerPNContainer;
import obvatia.rest.client.dtos.truckload.TruckLoadManagerRouteInfo;
import obvatia.rest.client.dtos.truckload.TruckLoadRouteDetails;
import obvatia.rest.client.dtos.truckload.UnlinkedContainersAndNotesInfo;
import obvatia.rest.client.dtos.truckload.UnlinkedNote;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.stereotype.Repository;

/**
 * Queries and updates of the truck-load manager: which packing notes and containers go on which
 * route control, and how far loading is. A container counts as loaded when its packing-note row
 * has PACKINGNOTECONTAINER.LOADED = 'Y'; a packing note is loaded when all its containers are.
 * Packing notes of status PN 30 (processed) are packed; PN 40 are cancelled and left out.
 */
@Repository
public class PDTruckLoad implements IPersistenceDelegateBasic {

	/**
	 * Delegate whose delivery-day summary getDeliveryDays returns unchanged.
	 */
	private PDPackingStatus pdPackingStatus;
	/**
	 * Delegate that fills each packing note in getNotProcessedPackingNotesForRouteControl, with
	 * one call per note.
	 */
	private PDPackingNote pdPackingNote;

	/**
	 * The current server session, which supplies the plant ID, locale and user. Methods that read
	 * the plant ID dereference it without a null check, so they need a current session.
	 */
	private static Session getSession() {
		return ServerSessionMgr.getCurrentSession();
	}

	/**
	 * Falls back to the JVM default locale when there is no session or the session has no locale.
	 */
	private static Locale getLocale() {
		Session session = getSession();
		return session != null && session.getLocale() != null ? session.getLocale() : Locale.getDefault();
	}

	/**
	 * Gives the full weekday name in the session locale, e.g. a Monday driving date gives "Monday"
	 * under an English locale. A null date gives null rather than failing.
	 */
	private static String getDayName(Date date) {
		return date == null ? null : date.toLocalDate().getDayOfWeek().getDisplayName(TextStyle.FULL, getLocale());
	}

	/**
	 * Statuses "PN"/code that count as processed (packed) and as cancelled.
	 */
	private static final String PN_PROCESSED = "(select S.STATUS_ID from STATUS S where S.STATUSTYPE = 'PN' and S.CODE = '30')";
	/**
	 * Both constants are SQL subquery text spliced into statements, so the status lookup runs
	 * inside each statement instead of being bound as a parameter.
	 */
	private static final String PN_CANCELLED = "(select S.STATUS_ID from STATUS S where S.STATUSTYPE = 'PN' and S.CODE = '40')";

	/**
	 * Maps the row the cursor is on; query advances the cursor itself and calls this once per row.
	 */
	private interface RowReader<R> {
		R read(ResultSet rs) throws SQLException;
	}

	/**
	 * Runs a SELECT with positional values and collects one mapped object per row in result-set
	 * order.
	 */
	private static <R> List<R> query(String sqlStatement, RowReader<R> reader, Object... values) throws ServerArchipelException {
		List<R> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The connection belongs to the current Transaction and is not closed here; only the
			// statement and the result set are.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// JDBC parameters are 1-based, so values[0] binds the first placeholder, and callers
			// must pass values in placeholder order.
			for (int i = 0; i < values.length; i++)
				stmt.setObject(i + 1, values[i]);
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(reader.read(rs));
		} catch (Exception e) {
			// If the handler returns instead of throwing, the rows read before the failure are
			// returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Runs a data-changing statement with positional values and returns the affected row count.
	 * After an exception passed to a handler that returns, the result is 0.
	 */
	private static int update(String sqlStatement, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++)
				stmt.setObject(i + 1, values[i]);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return 0;
	}

	/**
	 * Reads the first column of the first row, and an empty result gives 0. The count statements
	 * it runs return one row by SQL rules, so 0 only comes from an empty result after a handled
	 * failure.
	 */
	private static int countOf(String sqlStatement, Object... values) throws ServerArchipelException {
		List<Integer> result = query(sqlStatement, rs -> rs.getInt(1), values);
		return result.isEmpty() ? 0 : result.get(0);
	}

	/**
	 * The delivery days with their packing progress, as the packing status shows them.
	 */
	public List<DeliveryDayInfo> getDeliveryDays() throws ServerArchipelException {
		// Passes straight through to the packing-status delegate with no plant or date filter of
		// its own.
		return pdPackingStatus.getDeliveryDaysSummary();
	}

	/**
	 * The route controls of the delivery date of the session's plant with truck, driver, capacity,
	 * weight and load progress.
	 */
	public List<TruckLoadRouteDetails> getRoutesDetailsPerDeliveryDay(long deliveryDateNumber) throws ServerArchipelException {
		// ABSDateUtils turns the long form of the date into a SQL date bound against DRIVINGDATE.
		// The plant comes from the session, so only that plant's route controls are listed, in
		// route-number order.
		Date deliveryDate = ABSDateUtils.fromLongToDate(deliveryDateNumber);
		return query(getRouteDetailsSelect() + " where RC.DRIVINGDATE = ? and RC.PLANT_ID = ?\n order by R.ROUTENUMBER",
				PDTruckLoad::readRouteDetails, deliveryDate, Long.valueOf(getSession().getCurrentPlantID()));
	}

	/**
	 * Loads one route control's summary with the same select and reader as the per-day list. When
	 * the ID matches no row, an SQLException goes to the exception handler, and if the handler
	 * returns, the result is null.
	 */
	public TruckLoadRouteDetails getRouteDetails(long routeControlID) throws ServerArchipelException {
		List<TruckLoadRouteDetails> result = query(getRouteDetailsSelect() + " where RC.ROUTECONTROL_ID = ?",
				PDTruckLoad::readRouteDetails, Long.valueOf(routeControlID));
		if (result.isEmpty())
			ExceptionHandlerServer.handle(new SQLException("", "", 1403));
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * Shared SELECT without a WHERE clause, to which callers append their condition; its column
	 * order is the order readRouteDetails reads. Start times come out as HH24MISS integers, e.g.
	 * 07:30:00 becomes 73000, and a missing time becomes -999. Needed capacity counts distinct
	 * containers of non-cancelled notes. Notes to pack counts notes neither processed nor
	 * cancelled. The last column counts all non-cancelled notes.
	 */
	private static String getRouteDetailsSelect() {
		return "select RC.ROUTECONTROL_ID, RC.DRIVINGDATE, NVL(cast(to_char(R.STARTTIME, 'HH24MISS') as integer), -999), R.ROUTE_ID, R.ROUTENUMBER, R.DESCRIPTION,\n"
				+ "       T.CODE, T.DESCRIPTION, E.NAME, NVL(T.CAPACITY, 0),\n"
				+ "       (select count(distinct PNC.CONTAINER_ID) from PACKINGNOTECONTAINER PNC join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNC.PACKINGNOTE_ID\n"
				+ "         where PN.ROUTECONTROL_ID = RC.ROUTECONTROL_ID and PNC.CONTAINER_ID is not null and PN.STATUS_ID <> " + PN_CANCELLED + "),\n"
				+ "       (select count(1) from PACKINGNOTE PN where PN.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\n"
				+ "         and PN.STATUS_ID not in (" + PN_PROCESSED + ", " + PN_CANCELLED + ")),\n"
				+ "       (select NVL(sum(PNC.GROSSWEIGHT), 0) from PACKINGNOTECONTAINER PNC join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNC.PACKINGNOTE_ID\n"
				+ "         where PN.ROUTECONTROL_ID = RC.ROUTECONTROL_ID and PN.STATUS_ID <> " + PN_CANCELLED + "),\n"
				+ "       NVL(T.MAXWEIGHT, 0), NVL(RCEI.TRUCKLOADSTATUS, 0), NVL(cast(to_char(RC.STARTTIME, 'HH24MISS') as integer), -999),\n"
				+ "       (select count(1) from PACKINGNOTE PN where PN.ROUTECONTROL_ID = RC.ROUTECONTROL_ID and PN.STATUS_ID <> " + PN_CANCELLED + ")\n"
				+ "  from ROUTECONTROL RC\n"
				+ "  join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID\n"
				+ "  left outer join TRUCK T on T.TRUCK_ID = RC.TRUCK_ID\n"
				+ "  left outer join EMPLOYEE E on E.EMPLOYEE_ID = RC.DRIVER_ID\n"
				+ "  left outer join ROUTECONTROLEXTRAINFO RCEI on RCEI.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\n";
	}

	/**
	 * Maps one row of getRouteDetailsSelect, advancing index once per column. The seventeenth
	 * column, the non-cancelled note count, is read last and only feeds the packing status.
	 */
	private static TruckLoadRouteDetails readRouteDetails(ResultSet rs) throws SQLException {
		int index = 1;
		TruckLoadRouteDetails details = new TruckLoadRouteDetails();
		details.setRouteControlID(rs.getLong(index++));
		Date drivingDate = rs.getDate(index++);
		details.setDeliveryDate(ABSDateUtils.fromDateToLong(drivingDate));
		details.setDayName(getDayName(drivingDate));
		details.setRouteStartTime(rs.getLong(index++));
		details.setRouteID(rs.getLong(index++));
		details.setRouteNumber(rs.getInt(index++));
		details.setRouteDescription(rs.getString(index++));
		details.setTruckCode(rs.getString(index++));
		details.setTruckDescription(rs.getString(index++));
		details.setDriver(rs.getString(index++));
		details.setTruckCapacity(rs.getInt(index++));
		details.setNeededCapacity(rs.getInt(index++));
		details.setNotesToPack(rs.getInt(index++));
		details.setActualWeight(rs.getDouble(index++));
		details.setMaxWeight(rs.getDouble(index++));
		details.setTruckLoadStatus(rs.getInt(index++));
		details.setRouteControlStartTime(rs.getLong(index++));
		// With 5 non-cancelled notes, 0 still to pack gives 4, 2 to pack gives 2 and 5 to pack
		// gives 1. A route with no notes gives 1, because neither test holds.
		int notes = rs.getInt(index);
		// Packing status 4: every note of the route is packed.
		details.setPackingStatus(notes > 0 && details.getNotesToPack() == 0 ? 4 : details.getNotesToPack() < notes ? 2 : 1);
		return details;
	}

	/**
	 * Note number, customer, delivery point and container counts of the packing note, for moving
	 * its containers to another route. With linkToRoute the other notes sharing its containers
	 * on its current route control are counted as well.
	 */
	public DeliveryNoteDetailsForMoveContainer getDeliveryNoteDetailsForMoveContainer(long packingNoteID, boolean linkToRoute)
			throws ServerArchipelException {
		// Linked containers counts the note's distinct non-null containers. The next column counts
		// other notes on the same route control that share any container with this note. For a
		// note on no route control the equality with a null ROUTECONTROL_ID never holds, so that
		// count is 0.
		String sqlStatement = "select PN.NOTENUMBER, C.CUSTOMER_ID, C.NAME, DP.DELIVERYPOINT_ID, "
				+ getCFsDescription("DP.DELIVERYPOINT_ID", "DELIVERYPOINT") + ",\n"
				+ "       (select count(distinct PNC.CONTAINER_ID) from PACKINGNOTECONTAINER PNC\n"
				+ "         where PNC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PNC.CONTAINER_ID is not null),\n"
				+ "       (select count(distinct PN2.PACKINGNOTE_ID) from PACKINGNOTE PN2\n"
				+ "          join PACKINGNOTECONTAINER PNC2 on PNC2.PACKINGNOTE_ID = PN2.PACKINGNOTE_ID\n"
				+ "         where PN2.PACKINGNOTE_ID <> PN.PACKINGNOTE_ID\n"
				+ "           and PN2.ROUTECONTROL_ID = PN.ROUTECONTROL_ID\n"
				+ "           and PNC2.CONTAINER_ID in (select PNC3.CONTAINER_ID from PACKINGNOTECONTAINER PNC3\n"
				+ "                                      where PNC3.PACKINGNOTE_ID = PN.PACKINGNOTE_ID))\n"
				+ "  from PACKINGNOTE PN\n"
				+ "  left outer join CUSTOMER C on C.CUSTOMER_ID = PN.CUSTOMER_ID\n"
				+ "  left outer join DELIVERYPOINT DP on DP.DELIVERYPOINT_ID = PN.DELIVERYPOINT_ID\n"
				+ " where PN.PACKINGNOTE_ID = ?";
		List<DeliveryNoteDetailsForMoveContainer> result = query(sqlStatement, rs -> {
			int index = 1;
			DeliveryNoteDetailsForMoveContainer details = new DeliveryNoteDetailsForMoveContainer();
			details.setPackingNoteNumber(rs.getLong(index++));
			details.setCustomerID(rs.getLong(index++));
			details.setCustomerName(rs.getString(index++));
			details.setDeliveryPointID(rs.getLong(index++));
			details.setDeliveryPointDescription(rs.getString(index++));
			details.setNumberOfLinkedContainers(rs.getInt(index++));
			// The other-notes column is always selected but used only when linkToRoute is set;
			// otherwise the count is reported as 0.
			details.setNumberOfOtherLinkedPackingNotes(linkToRoute ? rs.getInt(index) : 0);
			return details;
		}, Long.valueOf(packingNoteID));
		// An unknown note ID gives a DTO filled with its default values rather than null.
		if (result.isEmpty()) {
			DeliveryNoteDetailsForMoveContainer details = new DeliveryNoteDetailsForMoveContainer();
			details.fillDefaultValues();
			return details;
		}
		return result.get(0);
	}

	/**
	 * The description of the delivery point or department (one description column, no _DESC table).
	 */
	private static String getCFsDescription(String idColumn, String table) {
		// Builds a scalar subquery by plain concatenation and relies on the key column being named
		// table + "_ID". For example, ("PN.DEPARTMENT_ID", "DEPARTMENT") gives (select
		// X.DESCRIPTION from DEPARTMENT X where X.DEPARTMENT_ID = PN.DEPARTMENT_ID).
		return "(select X.DESCRIPTION from " + table + " X where X." + table + "_ID = " + idColumn + ")";
	}

	/**
	 * The route controls, from today on, of routes that stop at the customer's delivery point (all
	 * route controls of the plant when planned is false), with the capacity they still have,
	 * other than the one the note is on now.
	 */
	public List<TruckLoadManagerRouteInfo> getPossibleVisitsForMoveContainer(long customerID, long deliveryPointID, long packingNoteID,
			boolean planned) throws ServerArchipelException {
		// The NVL turns a missing note, or a note on no route control, into -1, because comparing
		// ROUTECONTROL_ID with null would be unknown and drop every row. Needed capacity here
		// counts distinct containers of every note on the route control, with no status filter. In
		// planned mode a stop matches when it is active, is for the customer, and has the given
		// delivery point or none.
		String sqlStatement = "select RC.ROUTECONTROL_ID, RC.DRIVINGDATE, R.ROUTE_ID, R.ROUTENUMBER, R.DESCRIPTION, NVL(T.CAPACITY, 0),\n"
				+ "       (select count(distinct PNC.CONTAINER_ID) from PACKINGNOTECONTAINER PNC join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNC.PACKINGNOTE_ID\n"
				+ "         where PN.ROUTECONTROL_ID = RC.ROUTECONTROL_ID and PNC.CONTAINER_ID is not null)\n"
				+ "  from ROUTECONTROL RC\n"
				+ "  join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID\n"
				+ "  left outer join TRUCK T on T.TRUCK_ID = RC.TRUCK_ID\n"
				+ " where RC.DRIVINGDATE >= ?\n"
				+ "   and RC.PLANT_ID = ?\n"
				+ "   and RC.ROUTECONTROL_ID <> NVL((select PN.ROUTECONTROL_ID from PACKINGNOTE PN where PN.PACKINGNOTE_ID = ?), -1)\n"
				+ (planned ? "   and exists (select 1 from ROUTESTOP RS where RS.ROUTE_ID = R.ROUTE_ID and RS.CUSTOMER_ID = ?\n"
						+ "                 and (RS.DELIVERYPOINT_ID = ? or RS.DELIVERYPOINT_ID is null) and RS.ACTIVE = 'Y')\n" : "")
				+ " order by RC.DRIVINGDATE, R.ROUTENUMBER";
		// Bind values follow placeholder order: today's server date, plant and note, then customer
		// and delivery point only when the planned clause with its two extra placeholders is
		// included.
		List<Object> values = new ArrayList<>(List.of(Date.valueOf(LocalDate.now()), Long.valueOf(getSession().getCurrentPlantID()),
				Long.valueOf(packingNoteID)));
		if (planned) {
			values.add(Long.valueOf(customerID));
			values.add(Long.valueOf(deliveryPointID));
		}
		return query(sqlStatement, rs -> {
			int index = 1;
			TruckLoadManagerRouteInfo info = new TruckLoadManagerRouteInfo();
			info.setRouteControlID(rs.getLong(index++));
			Date drivingDate = rs.getDate(index++);
			info.setDrivingDate(ABSDateUtils.fromDateToLong(drivingDate));
			info.setDayName(getDayName(drivingDate));
			info.setRouteID(rs.getLong(index++));
			info.setRouteNumber(rs.getLong(index++));
			info.setRouteDescription(rs.getString(index++));
			info.setTruckCapacity(rs.getInt(index++));
			info.setNeededCapacity(rs.getInt(index));
			return info;
		}, values.toArray());
	}

	/**
	 * Containers (and notes) of the session's plant that are packed or being packed but on no
	 * route control yet.
	 */
	public UnlinkedContainersAndNotesInfo getNumberOfUnlinkedContainersAndNotes() throws ServerArchipelException {
		// Shared FROM and WHERE for both counts: notes on no route control, not cancelled, whose
		// processing business unit belongs to the session plant.
		String from = "  from PACKINGNOTE PN\n"
				+ "  join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = PN.PROCESSBUSINESSUNIT_ID\n"
				+ " where PN.ROUTECONTROL_ID is null\n"
				+ "   and BU.PLANT_ID = ?\n"
				+ "   and PN.STATUS_ID <> " + PN_CANCELLED + "\n";
		Long plantID = Long.valueOf(getSession().getCurrentPlantID());
		UnlinkedContainersAndNotesInfo info = new UnlinkedContainersAndNotesInfo();
		info.setNumberOfUnlinkedNotes(countOf("select count(1)\n" + from, plantID));
		// The container count reuses that text and splices the join to PACKINGNOTECONTAINER in by
		// string replacement of the exact first line. Notes without container rows drop out of
		// this count through the inner join.
		info.setNumberOfUnlinkedContainers(countOf("select count(distinct PNC.CONTAINER_ID)\n"
				+ from.replace("  from PACKINGNOTE PN\n", "  from PACKINGNOTE PN\n  join PACKINGNOTECONTAINER PNC on PNC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n")
				+ "   and PNC.CONTAINER_ID is not null", plantID));
		return info;
	}

	/**
	 * The notes of the plant on no route control, with how late they are, their first container
	 * and what is on them.
	 */
	public List<UnlinkedNote> getUnlinkedNotes() throws ServerArchipelException {
		// For each note, the first container is the lowest primary ID and the type is the lowest
		// type code among its containers. Weight is gross minus tare summed over the containers.
		// The product list joins "code amount" pairs for lines with a positive delivered amount,
		// ordered by code, e.g. "A1 5, B2 3".
		String sqlStatement = "select PN.PACKINGNOTE_ID, PN.NOTENUMBER, PN.DELIVERYDATE, C.NAME, "
				+ getCFsDescription("PN.DEPARTMENT_ID", "DEPARTMENT") + ",\n"
				+ "       (select min(CO.PRIMARYID) from PACKINGNOTECONTAINER PNC join CONTAINER CO on CO.CONTAINER_ID = PNC.CONTAINER_ID\n"
				+ "         where PNC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID),\n"
				+ "       (select min(CT.CODE) from PACKINGNOTECONTAINER PNC join CONTAINERTYPE CT on CT.CONTAINERTYPE_ID = PNC.CONTAINERTYPE_ID\n"
				+ "         where PNC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID),\n"
				+ "       (select NVL(sum(PNC.GROSSWEIGHT - PNC.TAREWEIGHT), 0) from PACKINGNOTECONTAINER PNC where PNC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID),\n"
				+ "       (select NVL(max(CT.MAXTHEORETICALWEIGHT), 0) from PACKINGNOTECONTAINER PNC join CONTAINERTYPE CT on CT.CONTAINERTYPE_ID = PNC.CONTAINERTYPE_ID\n"
				+ "         where PNC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID),\n"
				+ "       (select LISTAGG(P.CODE || ' ' || PNL.DELIVEREDAMOUNT, ', ') WITHIN GROUP (order by P.CODE)\n"
				+ "          from PACKINGNOTELINE PNL join PRODUCT P on P.PRODUCT_ID = PNL.PRODUCT_ID\n"
				+ "         where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PNL.DELIVEREDAMOUNT > 0)\n"
				+ "  from PACKINGNOTE PN\n"
				+ "  join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = PN.PROCESSBUSINESSUNIT_ID\n"
				+ "  left outer join CUSTOMER C on C.CUSTOMER_ID = PN.CUSTOMER_ID\n"
				+ " where PN.ROUTECONTROL_ID is null\n"
				+ "   and BU.PLANT_ID = ?\n"
				+ "   and PN.STATUS_ID <> " + PN_CANCELLED + "\n"
				+ " order by PN.DELIVERYDATE, PN.NOTENUMBER";
		// Today is read once, so every row is measured against the same date.
		LocalDate today = LocalDate.now();
		return query(sqlStatement, rs -> {
			int index = 1;
			UnlinkedNote note = new UnlinkedNote();
			note.setPackingNoteID(rs.getLong(index++));
			note.setPackingNoteNumber(rs.getLong(index++));
			Date deliveryDate = rs.getDate(index++);
			// Only past delivery dates count as late. A date three days before today gives 3,
			// while today, a later date or no date gives 0.
			note.setDaysLate(deliveryDate != null && deliveryDate.toLocalDate().isBefore(today)
					? (int) java.time.temporal.ChronoUnit.DAYS.between(deliveryDate.toLocalDate(), today) : 0);
			note.setCustomerName(rs.getString(index++));
			note.setDepartmentDescription(rs.getString(index++));
			note.setContainerPrimaryID(rs.getString(index++));
			note.setContainerType(rs.getString(index++));
			double weight = rs.getDouble(index++);
			note.setWeight(weight);
			double maxWeight = rs.getDouble(index++);
			// Weight as a rounded percentage of the largest theoretical maximum among the note's
			// container types, e.g. 45 of 60 gives 75. With no maximum the rate is 0, which also
			// keeps the division away from zero.
			note.setFillRate(maxWeight > 0 ? (int) Math.round(weight * 100 / maxWeight) : 0);
			note.setProductList(rs.getString(index));
			return note;
		}, Long.valueOf(getSession().getCurrentPlantID()));
	}

	/**
	 * Notes of the route control with some but not all of their containers loaded.
	 */
	public int getNumberOfPartiallyLoadedNotes(long routeControlID) throws ServerArchipelException {
		// A note counts only with at least one loaded container row and at least one that is not.
		// NVL makes a null LOADED count as not loaded, and notes without containers never count.
		return countOf("select count(1) from PACKINGNOTE PN\n"
				+ " where PN.ROUTECONTROL_ID = ? and PN.STATUS_ID <> " + PN_CANCELLED + "\n"
				+ "   and exists (select 1 from PACKINGNOTECONTAINER PNC where PNC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PNC.LOADED = 'Y')\n"
				+ "   and exists (select 1 from PACKINGNOTECONTAINER PNC where PNC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and NVL(PNC.LOADED, 'N') <> 'Y')",
				Long.valueOf(routeControlID));
	}

	/**
	 * Notes of the route control not fully loaded, and their containers not loaded.
	 */
	public NumberOfNotesAndContainersDTO getNumberOfNotLoadedNotesOrContainers(long routeControlID) throws ServerArchipelException {
		NumberOfNotesAndContainersDTO dto = new NumberOfNotesAndContainersDTO();
		// A note counts when none of its container rows is loaded, which includes notes without
		// container rows, or when any row is not loaded. For example, 1 of 3 loaded counts, while
		// 3 of 3 does not.
		dto.setNumberOfNotes(countOf("select count(1) from PACKINGNOTE PN\n"
				+ " where PN.ROUTECONTROL_ID = ? and PN.STATUS_ID <> " + PN_CANCELLED + "\n"
				+ "   and (not exists (select 1 from PACKINGNOTECONTAINER PNC where PNC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PNC.LOADED = 'Y')\n"
				+ "        or exists (select 1 from PACKINGNOTECONTAINER PNC where PNC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and NVL(PNC.LOADED, 'N') <> 'Y'))",
				Long.valueOf(routeControlID)));
		// Counts distinct non-null container IDs of non-cancelled notes whose row is not loaded.
		dto.setNumberOfContainers(countOf("select count(distinct PNC.CONTAINER_ID) from PACKINGNOTECONTAINER PNC\n"
				+ "  join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNC.PACKINGNOTE_ID\n"
				+ " where PN.ROUTECONTROL_ID = ? and PN.STATUS_ID <> " + PN_CANCELLED + "\n"
				+ "   and PNC.CONTAINER_ID is not null and NVL(PNC.LOADED, 'N') <> 'Y'", Long.valueOf(routeControlID)));
		return dto;
	}

	/**
	 * The containers of the route control (one row per note container, and one for each note
	 * without containers), by stop; with showOnlyPacked only those of packed notes.
	 */
	public List<TruckLoadManagerPNContainer> getPackingNoteContainersPerRoute(long routeControlID, boolean showOnlyPacked)
			throws ServerArchipelException {
		// The left join keeps a note without containers as one row with null container columns,
		// which the reader turns into container ID 0 and null primary ID and type. Packed means
		// status PN 30. Cancelled notes are always left out, and showOnlyPacked adds the PN 30
		// filter.
		String sqlStatement = "select PN.PACKINGNOTE_ID, PN.NOTENUMBER, C.NAME, PN.STOPNUMBER, PNC.CONTAINER_ID, CO.PRIMARYID, CT.CODE,\n"
				+ "       NVL(PNC.GROSSWEIGHT, 0), case when PN.STATUS_ID = " + PN_PROCESSED + " then 'Y' else 'N' end, NVL(PNC.LOADED, 'N')\n"
				+ "  from PACKINGNOTE PN\n"
				+ "  left outer join PACKINGNOTECONTAINER PNC on PNC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n"
				+ "  left outer join CONTAINER CO on CO.CONTAINER_ID = PNC.CONTAINER_ID\n"
				+ "  left outer join CONTAINERTYPE CT on CT.CONTAINERTYPE_ID = PNC.CONTAINERTYPE_ID\n"
				+ "  left outer join CUSTOMER C on C.CUSTOMER_ID = PN.CUSTOMER_ID\n"
				+ " where PN.ROUTECONTROL_ID = ?\n"
				+ "   and PN.STATUS_ID <> " + PN_CANCELLED + "\n"
				+ (showOnlyPacked ? "   and PN.STATUS_ID = " + PN_PROCESSED + "\n" : "")
				+ " order by PN.STOPNUMBER, PN.NOTENUMBER, PNC.SEQUENCENUMBER";
		return query(sqlStatement, rs -> {
			int index = 1;
			TruckLoadManagerPNContainer pnc = new TruckLoadManagerPNContainer();
			pnc.setPackingNoteID(rs.getLong(index++));
			pnc.setPackingNoteNumber(rs.getLong(index++));
			pnc.setCustomerName(rs.getString(index++));
			pnc.setStopNumber(rs.getInt(index++));
			pnc.setContainerID(rs.getLong(index++));
			pnc.setContainerPrimaryID(rs.getString(index++));
			pnc.setContainerType(rs.getString(index++));
			pnc.setWeight(rs.getDouble(index++));
			pnc.setPacked("Y".equals(rs.getString(index++)));
			pnc.setLoaded("Y".equals(rs.getString(index)));
			return pnc;
		}, Long.valueOf(routeControlID));
	}

	/**
	 * Truck capacity, containers loaded and not loaded, driving date and route of the route control,
	 * as they are when the truck is closed.
	 */
	public RouteInfoForFinishingLoadDTO getRouteInfoForFinishingLoad(long routeControlID) throws ServerArchipelException {
		// A correlated subquery on RC of the outer select, used twice with a loaded or a
		// not-loaded condition appended, so both counts share the same note and status filters.
		String containers = "select count(distinct PNC.CONTAINER_ID) from PACKINGNOTECONTAINER PNC join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNC.PACKINGNOTE_ID\n"
				+ " where PN.ROUTECONTROL_ID = RC.ROUTECONTROL_ID and PNC.CONTAINER_ID is not null and PN.STATUS_ID <> " + PN_CANCELLED;
		String sqlStatement = "select NVL(T.CAPACITY, 0), (" + containers + " and PNC.LOADED = 'Y'),\n"
				+ "       (" + containers + " and NVL(PNC.LOADED, 'N') <> 'Y'), RC.DRIVINGDATE, RC.ROUTE_ID\n"
				+ "  from ROUTECONTROL RC\n"
				+ "  left outer join TRUCK T on T.TRUCK_ID = RC.TRUCK_ID\n"
				+ " where RC.ROUTECONTROL_ID = ?";
		List<RouteInfoForFinishingLoadDTO> result = query(sqlStatement, rs -> {
			RouteInfoForFinishingLoadDTO info = new RouteInfoForFinishingLoadDTO();
			info.setMaxCapacity(rs.getInt(1));
			info.setNoContainerLoaded(rs.getInt(2));
			info.setNoContainerNotLoaded(rs.getInt(3));
			info.setRouteControlDrivingDate(rs.getDate(4));
			info.setRouteID(rs.getLong(5));
			return info;
		}, Long.valueOf(routeControlID));
		// When no route control has that ID, the SQLException goes to the handler, and if the
		// handler returns, the result is null.
		if (result.isEmpty())
			ExceptionHandlerServer.handle(new SQLException("", "", 1403));
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * Takes the notes of the route control that have containers but none of them loaded off the
	 * route control (and their stop), so they go with a later route.
	 */
	public void unlinkUnloadedPNFromRouteControl(long routeControlID) throws ServerArchipelException {
		// Only notes with at least one container row and no loaded row are unlinked. Notes without
		// containers, or with any loaded container, stay on the route control. Stop and route
		// control are cleared together, and the row is stamped with the session user and the
		// current time, bound in that order before the route control ID.
		update("update PACKINGNOTE PN set PN.ROUTECONTROL_ID = null, PN.STOP_ID = null, PN.SYSTEMUSER_ID = ?, PN.TIMESTAMP = ?\n"
				+ " where PN.ROUTECONTROL_ID = ?\n"
				+ "   and exists (select 1 from PACKINGNOTECONTAINER PNC where PNC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID)\n"
				+ "   and not exists (select 1 from PACKINGNOTECONTAINER PNC where PNC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PNC.LOADED = 'Y')",
				Long.valueOf(ServerSessionMgr.getCurrentSysUserID()), Timestamp.valueOf(LocalDateTime.now()), Long.valueOf(routeControlID));
	}

	/**
	 * The notes of the route control are delivered on its driving date.
	 */
	public void updateDeliveryDatePNFromRouteControl(long routeControlID, Date drivingDate) throws ServerArchipelException {
		// Only notes whose delivery date differs from the driving date are changed, so notes
		// already on that date keep their user and timestamp. drivingDate is bound twice, once for
		// the SET and once for the comparison.
		update("update PACKINGNOTE set DELIVERYDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTECONTROL_ID = ? and DELIVERYDATE <> ?",
				drivingDate, Long.valueOf(ServerSessionMgr.getCurrentSysUserID()), Timestamp.valueOf(LocalDateTime.now()),
				Long.valueOf(routeControlID), drivingDate);
	}

	/**
	 * The notes of the route control not processed yet (not PN 30 or 40), loaded.
	 */
	public List<PackingNote> getNotProcessedPackingNotesForRouteControl(long routeControlID) throws ServerArchipelException {
		// Works in two steps: it reads the IDs in note-number order, then loads each note
		// separately through the delegate, one extra load per note.
		List<Long> ids = query("select PN.PACKINGNOTE_ID from PACKINGNOTE PN where PN.ROUTECONTROL_ID = ?\n"
				+ "   and PN.STATUS_ID not in (" + PN_PROCESSED + ", " + PN_CANCELLED + ") order by PN.NOTENUMBER",
				rs -> rs.getLong(1), Long.valueOf(routeControlID));
		List<PackingNote> result = new ArrayList<>();
		for (Long id : ids) {
			PackingNote pn = new PackingNote(id);
			pdPackingNote.loadInfo(pn);
			result.add(pn);
		}
		return result;
	}

	/**
	 * The processed notes of the route control not on a consignment note yet, with what the
	 * grouping into consignment notes needs: customer (with its consignment note level),
	 * department, delivery point, reference and stop number.
	 */
	public List<PackingNote> getPNInfoForConsNote(long routeControlID) throws ServerArchipelException {
		// The inner join to CUSTOMER leaves out notes without a customer, and a missing
		// consignment note level reads as 0.
		String sqlStatement = "select PN.PACKINGNOTE_ID, PN.NOTENUMBER, PN.CUSTOMER_ID, PN.DEPARTMENT_ID, PN.DELIVERYPOINT_ID,\n"
				+ "       PN.REFERENCENUMBER, PN.STOPNUMBER, PN.DELIVERYDATE, NVL(C.CONSIGNMENTNOTELEVEL, 0), C.CUSTOMERNUMBER, C.NAME\n"
				+ "  from PACKINGNOTE PN\n"
				+ "  join CUSTOMER C on C.CUSTOMER_ID = PN.CUSTOMER_ID\n"
				+ " where PN.ROUTECONTROL_ID = ?\n"
				+ "   and PN.STATUS_ID = " + PN_PROCESSED + "\n"
				+ "   and PN.CONSIGNMENTNOTE_ID is null\n"
				+ " order by PN.STOPNUMBER, PN.NOTENUMBER";
		return query(sqlStatement, rs -> {
			int index = 1;
			PackingNote pn = new PackingNote(rs.getLong(index++));
			pn.setNoteNumber(rs.getLong(index++));
			Customer customer = new Customer(rs.getLong(index++));
			long id = rs.getLong(index++);
			// getLong gives 0 for SQL null, so wasNull right after the read decides whether a
			// department is created; the delivery point below is handled the same way.
			pn.setDepartment(rs.wasNull() ? null : new Department(id));
			id = rs.getLong(index++);
			pn.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(id));
			pn.setReferenceNumber(rs.getString(index++));
			pn.setStopNumber(rs.getInt(index++));
			pn.setDeliveryDate(rs.getDate(index++));
			customer.setConsignmentNoteLevel(rs.getInt(index++));
			customer.setNumber(rs.getLong(index++));
			customer.setName(rs.getString(index));
			// The note and its delivery point share one Customer object, and each row builds its
			// own Customer.
			pn.setCustomer(customer);
			if (pn.getDeliveryPoint() != null)
				pn.getDeliveryPoint().setCustomer(customer);
			return pn;
		}, Long.valueOf(routeControlID));
	}
}
