package obvatia.bl.billing;

import obvatia.bl.GenericService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.PDInvoiceHeader;
import obvatia.dal.billing.PDPlantInvoiceLineType;
import obvatia.dal.billing.PDRouteControl;
import obvatia.dal.billing.PDStop;
import obvatia.dto.unf.PriceApprovalDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.springframework.stereotype.Service;

/**
 * The billing work the processes, the gateway and the invoice appendix reports share: route
 * controls and the invoices on them, invoice line types per plant, price approval, the data of the
 * invoice appendixes and the declining balance of residual value schemes.
 */
@Service
public class BillingService extends GenericService {

	/** Invoice line types (INVOICELINETYPE.TYPE) the appendixes look at. */
	private static final int RENT = 1;
	/**
	 * These values must equal INVOICELINETYPE.TYPE as stored, because countLines and
	 * prepareCSVExport select lines by them.
	 */
	private static final int REPLACE = 7;
	private static final int AUTOREPLACE = 8;
	private static final int LOSS = 9;
	private static final int REMAINVALUE = 10;
	private static final int EMBLEM = 12;
	private static final int SPECIALCHARGE = 13;
	private static final int VARIOUS = 16;
	/** Subtype of the rent charged for lost garments. */
	private static final long RENT_LOSTGARMENTS = 49;
	/** Appendix CSV types of prepareCSVExport. */
	private static final int CSV_GARMENTCHARGES = 1;
	/**
	 * Any other appendixCsvType exports every line of the invoice.
	 */
	private static final int CSV_INVOICEADDITIONS = 2;
	/** Stop type of the stops made from the route's route stops. */
	private static final int STOPTYPE_ROUTESTOP = 1;

	/**
	 * The table name goes into the SQL text unbound. approvePrice therefore accepts only names of
	 * capitals, digits and underscores that end in PRICE, e.g. RENTPRICE. Any other name returns
	 * an empty result.
	 */
	private static final Pattern TABLE_NAME = Pattern.compile("[A-Z][A-Z0-9_]*PRICE");
	/** The columns of a price row that are not part of the price line it belongs to. */
	private static final List<String> PRICE_ROW_OWN_COLUMNS = List.of("PRICE", "STARTDATE", "SYSTEMUSER_ID", "TIMESTAMP");

	private PDRouteControl pdRouteControl;
	private PDStop pdStop;
	private PDInvoiceHeader pdInvoiceHeader;
	private PDPlantInvoiceLineType pdPlantInvoiceLineType;
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	// ---------------------------------------------------------------- generic

	/**
	 * All objects of the class that match sc (all when sc is null), through the class's delegate.
	 */
	public <T extends PersistentObject> List<T> genericGetAll(SelectionCriteria sc, Class<T> poClass) throws ServerArchipelException {
		// Delegates are found by class. A class without one throws rather than answering an empty
		// list.
		IPersistenceDelegate<T> pd = PersistenceDelegate.getPersistenceDelegateByPO(poClass);
		if (pd == null) {
			throw new ServerArchipelException("No persistence delegate for " + poClass.getName(), "");
		}
		// A null sc means no filter. A null answer from the delegate becomes an empty list, so
		// callers never get null.
		List<T> result = pd.getCollection(sc != null ? sc : new SelectionCriteria());
		return result != null ? result : new ArrayList<>();
	}

	/**
	 * True when the invoice line type (INVOICELINETYPE.TYPE) is set up for the session's plant.
	 */
	public boolean isInvoiceLineTypeDefinedForPlant(int invoiceLineType) throws ServerArchipelException {
		return pdPlantInvoiceLineType.isInvoiceLineTypeDefinedPerPlant(invoiceLineType);
	}

	// ---------------------------------------------------------------- route controls

	/**
	 * Stores the new route control (route, plant and driving date set) and makes its stops: one per
	 * route stop of the route that is active on the driving date, in stop number order. The
	 * callers pass whether tax lines are kept up to date; the route control is made the same way.
	 */
	public void createRouteControl(RouteControl routeControl, boolean updateTaxLines) throws ServerArchipelException {
		// Filled before create so it is stored. A route control without an original driving date
		// takes its driving date.
		if (routeControl.getOriginalDrivingDate() == null) {
			routeControl.setOriginalDrivingDate(routeControl.getDrivingDate());
		}
		// Created first, because the stops made below point to this route control.
		pdRouteControl.create(routeControl);
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Stop> stops = new ArrayList<>();
		try {
			// nvl with the driving date treats an open start or end as active. A route stop with
			// neither DATEACTIVE nor DATEINACTIVE is always taken.
			stmt = con.prepareStatement("select ROUTESTOP_ID, STOPNUMBER, CUSTOMER_ID from ROUTESTOP where ROUTE_ID = ? "
					+ " and ? between nvl(DATEACTIVE, ?) and nvl(DATEINACTIVE, ?) order by STOPNUMBER");
			stmt.setLong(1, routeControl.getRoute().getID());
			stmt.setDate(2, routeControl.getDrivingDate());
			stmt.setDate(3, routeControl.getDrivingDate());
			stmt.setDate(4, routeControl.getDrivingDate());
			rs = stmt.executeQuery();
			while (rs.next()) {
				Stop stop = new Stop();
				stop.setRouteControl(routeControl);
				stop.setRouteStop(new obvatia.bl.delivery.RouteStop(rs.getLong(1)));
				stop.setStopNumber(rs.getInt(2));
				stop.setCustomer(new obvatia.bl.customer.Customer(rs.getLong(3)));
				stop.setStopType(STOPTYPE_ROUTESTOP);
				stops.add(stop);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Stops are stored after the result set is closed, in STOPNUMBER order.
		for (Stop stop : stops) {
			pdStop.create(stop);
		}
	}

	/**
	 * Puts the invoices on the route control: its route and ID, and with assignStop the stop of the
	 * invoice's customer on it; with createMissingStop a stop is made for a customer that has none.
	 */
	public void updateRouteControlForSelection(List<InvoiceHeader> invoices, RouteControl routeControl, boolean assignStop,
			boolean createMissingStop) throws ServerArchipelException {
		// A null list does nothing.
		if (invoices == null) {
			return;
		}
		for (InvoiceHeader invoice : invoices) {
			Stop stop = null;
			// STOP_ID is written as null in three cases: without assignStop, or when no stop is
			// found and createMissingStop is false.
			if (assignStop) {
				stop = findStop(routeControl.getID(), invoice.getCustomer().getID());
				if (stop == null && createMissingStop) {
					stop = new Stop();
					stop.setRouteControl(routeControl);
					stop.setCustomer(invoice.getCustomer());
					// A new stop goes after the highest stop number. E.g. 7 when the highest is 6,
					// and 1 on a route control without stops.
					stop.setStopNumber(nextStopNumber(routeControl.getID()));
					stop.setStopType(STOPTYPE_ROUTESTOP);
					pdStop.create(stop);
				}
			}
			PreparedStatement stmt = null;
			try {
				stmt = Transaction.getConnection().prepareStatement("update INVOICEHEADER set ROUTECONTROL_ID = ?, ROUTE_ID = ?, "
						+ " STOP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEHEADER_ID = ?");
				stmt.setLong(1, routeControl.getID());
				// A route control without a route clears ROUTE_ID.
				if (routeControl.getRoute() != null) {
					stmt.setLong(2, routeControl.getRoute().getID());
				} else {
					stmt.setNull(2, java.sql.Types.NUMERIC);
				}
				if (stop != null) {
					stmt.setLong(3, stop.getID());
				} else {
					stmt.setNull(3, java.sql.Types.NUMERIC);
				}
				// Every update records the session user and the current time.
				stmt.setLong(4, ServerSessionMgr.getCurrentSysUserID());
				stmt.setTimestamp(5, Timestamp.valueOf(LocalDateTime.now()));
				stmt.setLong(6, invoice.getID());
				stmt.executeUpdate();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(stmt);
			}
			// The invoice in memory follows what was written, including a null stop.
			invoice.setRouteControl(routeControl);
			invoice.setStop(stop);
		}
	}

	/**
	 * Makes the missing route controls of the session's plant for the working days (Monday to
	 * Friday) in the past that the setting AUTOGENERATEROUTECONTROL counts back from yesterday: one
	 * for each route driving on that weekday that has none yet, with its stops. Answers how many
	 * were made.
	 */
	public int generateRouteControlsSchedulledProcess(ScheduledProcessLogFile log) throws ServerArchipelException {
		Plant plant = getSession().getCurrentBusinessUnit().getPlant();
		// The number of weekdays to look back. 0 or less makes nothing.
		int workingDays = systemSettingsAndModulesMgr.getIntSettingValue("AUTOGENERATEROUTECONTROL");
		int created = 0;
		LocalDate drivingDay = LocalDate.now();
		// Only weekdays advance day, and today is never included. E.g. run on a Monday with 2:
		// Sunday and Saturday are skipped, then Friday and Thursday are done.
		for (int day = 0; day < workingDays;) {
			drivingDay = drivingDay.minusDays(1);
			if (drivingDay.getDayOfWeek() == DayOfWeek.SATURDAY || drivingDay.getDayOfWeek() == DayOfWeek.SUNDAY) {
				continue;
			}
			day++;
			Date drivingDate = Date.valueOf(drivingDay);
			// Only routes driving on this weekday that have no route control for the date are
			// taken. A rerun therefore makes no duplicates.
			for (Route route : routesWithoutRouteControl(plant.getID(), ABSDateUtils.getABSDayOfWeek(drivingDate), drivingDate)) {
				RouteControl routeControl = new RouteControl();
				routeControl.setRoute(route);
				routeControl.setPlant(plant);
				routeControl.setDrivingDate(drivingDate);
				routeControl.setOriginalDrivingDate(drivingDate);
				createRouteControl(routeControl, false);
				created++;
				// log may be null. Each route control made adds a line with its route number and
				// date.
				if (log != null) {
					log.addMessageLinePlusNewLine(route.getRouteNumber() + " " + ABSDateUtils.getDefaultDateFormat().format(drivingDate));
				}
			}
		}
		return created;
	}

	private List<Route> routesWithoutRouteControl(long plantID, int absDayOfWeek, Date drivingDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Route> routes = new ArrayList<>();
		try {
			// DAYNUMBER is compared with ABSDateUtils.getABSDayOfWeek, so both must use the same
			// numbering.
			stmt = con.prepareStatement("select R.ROUTE_ID, R.ROUTENUMBER from ROUTE R, DAY D where R.PLANT_ID = ? and R.DRIVINGDAY_ID = D.DAY_ID "
					+ " and D.DAYNUMBER = ? and not exists (select 1 from ROUTECONTROL RC where RC.ROUTE_ID = R.ROUTE_ID and RC.DRIVINGDATE = ?) "
					+ " order by R.ROUTENUMBER");
			stmt.setLong(1, plantID);
			stmt.setInt(2, absDayOfWeek);
			stmt.setDate(3, drivingDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Route route = new Route(rs.getLong(1));
				route.setRouteNumber(rs.getInt(2));
				routes.add(route);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return routes;
	}

	private Stop findStop(long routeControlID, long customerID) throws ServerArchipelException {
		// When a customer has several stops on the route control, the one with the lowest stop
		// number wins.
		long stopID = firstLong("select STOP_ID from STOP where ROUTECONTROL_ID = ? and CUSTOMER_LINK_ID = ? order by STOPNUMBER", routeControlID,
				customerID);
		// firstLong answers -1 for no row or a null value.
		if (stopID <= 0) {
			return null;
		}
		Stop stop = new Stop(stopID);
		pdStop.loadInfo(stop);
		return stop;
	}

	private int nextStopNumber(long routeControlID) throws ServerArchipelException {
		return (int) firstLong("select nvl(max(STOPNUMBER), 0) + 1 from STOP where ROUTECONTROL_ID = ?", routeControlID);
	}

	// ---------------------------------------------------------------- price approval

	/**
	 * Approves a price row of the price table: it must exist and be unchanged since it was shown
	 * (its TIMESTAMP to the second equals timestamp). The approved price starts on the day of the
	 * approval when its start date lies before it; that start date conflicts with another row of
	 * the same price line (all columns but the ID, price, start date, user and timestamp equal)
	 * that starts on the same day.
	 */
	public PriceApprovalDTO approvePrice(String tableName, long recordID, long timestamp) throws ServerArchipelException {
		PriceApprovalDTO result = new PriceApprovalDTO();
		// The name is upper-cased before the check, so lower-case names pass too.
		String table = tableName.toUpperCase();
		if (!TABLE_NAME.matcher(table).matches()) {
			return result;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// for update locks the row until the transaction ends. The checks and the update below
			// therefore see the same row.
			stmt = con.prepareStatement("select * from " + table + " where " + table + "_ID = ? for update");
			stmt.setLong(1, recordID);
			rs = stmt.executeQuery();
			// An unknown ID answers before recordFound is set.
			if (!rs.next()) {
				return result;
			}
			result.setRecordFound(true);
			Timestamp stored = rs.getTimestamp("TIMESTAMP");
			// The comparison is to the second: nanos are cut before conversion, so the caller's
			// value must have that precision. A null TIMESTAMP never matches.
			result.setTimestampMatch(stored != null
					&& ABSDateUtils.fromTimestampToLong(Timestamp.valueOf(stored.toLocalDateTime().withNano(0))) == timestamp);
			Date today = Date.valueOf(LocalDate.now());
			Date startDate = rs.getDate("STARTDATE");
			// A missing or past start date becomes today. A future one is kept.
			if (startDate == null || startDate.before(today)) {
				startDate = today;
			}
			// the other rows of the same price line starting that day
			StringBuilder sameLine = new StringBuilder("select count(*) from " + table + " where " + table + "_ID <> ? and STARTDATE = ?");
			List<Object> values = new ArrayList<>();
			values.add(recordID);
			values.add(startDate);
			// Every column not in PRICE_ROW_OWN_COLUMNS must match too. Null values use "is null",
			// since "= null" matches no row in SQL.
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				String column = rs.getMetaData().getColumnName(i).toUpperCase();
				if (!column.equals(table + "_ID") && !PRICE_ROW_OWN_COLUMNS.contains(column)) {
					Object value = rs.getObject(i);
					sameLine.append(" and ").append(column).append(value == null ? " is null" : " = ?");
					if (value != null)
						values.add(value);
				}
			}
			// The row's result set is closed before firstLong runs its own statement. Setting both
			// to null keeps finally from closing them twice.
			DbUtils.close(rs, stmt);
			rs = null;
			stmt = null;
			// Dates are OK only when no other row of the line starts that day. A count of -1 from
			// firstLong also counts as not OK.
			result.setDatesOk(firstLong(sameLine.toString(), values.toArray()) == 0);
			// Nothing is written unless every check passes. TIMESTAMP then changes, so a second
			// approval with the old timestamp fails the match.
			if (result.isAllOk()) {
				stmt = con.prepareStatement("update " + table + " set STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + table + "_ID = ?");
				stmt.setDate(1, startDate);
				stmt.setLong(2, ServerSessionMgr.getCurrentSysUserID());
				stmt.setTimestamp(3, Timestamp.valueOf(LocalDateTime.now()));
				stmt.setLong(4, recordID);
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	// ---------------------------------------------------------------- residual value

	/**
	 * The definitions of a declining balance scheme: from week 0 at 100%, every interval weeks the
	 * value declines by the factor (percent of the remaining value) until the minimum is reached,
	 * which is the last definition. The old definitions are marked for removal.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List recalculateDefinitionsForDecliningBalance(ResidualValueScheme scheme) {
		List definitions = new ArrayList();
		if (scheme.getDefinitions() != null) {
			for (Object old : scheme.getDefinitions()) {
				// Only stored definitions (ID > 0) are returned, marked 'D'. Unsaved ones are
				// dropped.
				if (old instanceof ResValSchemeDefinition && ((ResValSchemeDefinition) old).getID() > 0) {
					((ResValSchemeDefinition) old).setDbFlag('D');
					definitions.add(old);
				}
			}
		}
		// An interval below 1 becomes 1, and a negative minimum becomes 0.
		int interval = Math.max(1, scheme.getDecliningBalanceInterval());
		double factor = scheme.getDecliningBalanceFactor();
		double minimum = Math.max(0, scheme.getDecliningBalanceMinimum());
		double value = 100;
		int week = 0;
		while (true) {
			ResValSchemeDefinition definition = new ResValSchemeDefinition(-1);
			definition.setWeekNumber(week);
			// The stored percentage never drops below the minimum.
			definition.setPercentage(ABSNumberUtils.round(Math.max(value, minimum), 2));
			definition.setDbFlag('I');
			definitions.add(definition);
			// The loop ends once the value reaches the minimum. A factor of 0 or less gives only
			// week 0 at 100. Example with factor 20, interval 4 and minimum 50: weeks 0, 4, 8 and
			// 12 give 100, 80, 64 and 51.2. Week 16 gives 50, since 40.96 is raised to the
			// minimum.
			if (ABSNumberUtils.round(value, 2) <= minimum || factor <= 0) {
				break;
			}
			value = value * (100 - factor) / 100;
			week += interval;
		}
		return definitions;
	}

	// ---------------------------------------------------------------- invoice appendixes

	/**
	 * True when the invoice charges garments that were not returned (loss lines), so the appendix
	 * of garments to be returned has records.
	 */
	public boolean checkAppendixToBeReturnedGarments(long customerNumber, String languageCode, long invoiceHeaderID) throws ServerArchipelException {
		return countLines(invoiceHeaderID, LOSS) > 0;
	}

	/**
	 * True when the invoice has garment charges: replacements, loss, remaining value or emblems.
	 */
	public boolean checkAppendixGarmentCharges(long invoiceHeaderID) throws ServerArchipelException {
		return countLines(invoiceHeaderID, REPLACE, AUTOREPLACE, LOSS, REMAINVALUE, EMBLEM) > 0;
	}

	/**
	 * One flag per sub-report of the garment charges appendix: replacements, automatic
	 * replacements, losses, remaining values, emblems and the rent charged for lost garments.
	 */
	public ArrayList<Boolean> checkAppendixGarmentCharges(long invoiceHeaderID, String languageCode) throws ServerArchipelException {
		// The flags are read by position: 0 replace, 1 autoreplace, 2 loss, 3 remaining value, 4
		// emblem, 5 rent for lost garments.
		ArrayList<Boolean> flags = new ArrayList<>(6);
		flags.add(countLines(invoiceHeaderID, REPLACE) > 0);
		flags.add(countLines(invoiceHeaderID, AUTOREPLACE) > 0);
		flags.add(countLines(invoiceHeaderID, LOSS) > 0);
		flags.add(countLines(invoiceHeaderID, REMAINVALUE) > 0);
		flags.add(countLines(invoiceHeaderID, EMBLEM) > 0);
		flags.add(firstLong("select count(*) from INVOICELINE IL, INVOICELINETYPE T where IL.INVOICEHEADER_ID = ? "
				+ " and IL.INVOICELINETYPE_ID = T.INVOICELINETYPE_ID and T.TYPE = ? and IL.INVOICELINESUBTYPE = ?", invoiceHeaderID, RENT,
				RENT_LOSTGARMENTS) > 0);
		return flags;
	}

	/**
	 * True when the invoice has additions: special charges or various lines.
	 */
	public boolean checkAppendixInvoiceAdditions(long invoiceHeaderID, String languageCode) throws ServerArchipelException {
		return countLines(invoiceHeaderID, SPECIALCHARGE, VARIOUS) > 0;
	}

	/**
	 * The product lines of the invoice for the production (PWB) appendix: per line its number,
	 * product code, size code, billed and delivered quantity.
	 */
	public ArrayList<Object[]> getAdditionalPwbDataForInvoiceAppendix(long invoiceHeaderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Object[]> rows = new ArrayList<>();
		try {
			// The inner join leaves out lines without an INVOICELINEPRODUCT row. The left joins
			// keep lines whose product or size is missing, with null codes.
			stmt = con.prepareStatement("select IL.LINENUMBER, P.CODE, S.CODE, IL.BILLEDQTY, IL.DELIVEREDQTY "
					+ "  from INVOICELINE IL join INVOICELINEPRODUCT ILP on ILP.INVOICELINE_ID = IL.INVOICELINE_ID "
					+ "  left join PRODUCT P on P.PRODUCT_ID = ILP.PRODUCT_LINK_ID "
					+ "  left join SIZEDEFINITION S on S.SIZEDEFINITION_ID = ILP.SIZEDEFINITION_LINK_ID "
					+ " where IL.INVOICEHEADER_ID = ? order by IL.LINENUMBER");
			stmt.setLong(1, invoiceHeaderID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Null quantities read as 0.0 through getDouble.
				rows.add(new Object[] { rs.getInt(1), rs.getString(2), rs.getString(3), rs.getDouble(4), rs.getDouble(5) });
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rows;
	}

	/**
	 * The invoice with its lines, as the export of an appendix needs it.
	 */
	public InvoiceHeader getInvoiceInfoForExport(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		pdInvoiceHeader.load(invoiceHeader);
		return invoiceHeader;
	}

	/**
	 * Writes the lines of the appendix (garment charges, invoice additions, otherwise all lines) as
	 * CSV text rows into INVOICECSVEXPORT under the export session number, amounts rounded to the
	 * decimals; the rows of an earlier run of the session are replaced.
	 */
	public void prepareCSVExport(InvoiceHeader invoiceHeader, long csvExportSessionNo, int decimals, int appendixCsvType)
			throws ServerArchipelException {
		int[] types = appendixCsvType == CSV_GARMENTCHARGES ? new int[] { REPLACE, AUTOREPLACE, LOSS, REMAINVALUE, EMBLEM }
				: appendixCsvType == CSV_INVOICEADDITIONS ? new int[] { SPECIALCHARGE, VARIOUS } : new int[0];
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement insert = null;
		ResultSet rs = null;
		try {
			// All rows of the session number go, whatever their invoice. A rerun under the same
			// number then replaces rather than adds.
			stmt = con.prepareStatement("delete from INVOICECSVEXPORT where SESSIONNO = ?");
			stmt.setLong(1, csvExportSessionNo);
			stmt.executeUpdate();
			DbUtils.close(stmt);
			stmt = con.prepareStatement("select IL.LINENUMBER, IL.CODE, IL.REMARK, IL.BILLEDQTY, IL.PRICE, IL.AMOUNT "
					+ "  from INVOICELINE IL left join INVOICELINETYPE T on T.INVOICELINETYPE_ID = IL.INVOICELINETYPE_ID "
					+ " where IL.INVOICEHEADER_ID = ? " + (types.length > 0 ? " and T.TYPE in (" + PersistenceDelegate.getParams(types.length) + ")" : "")
					+ " order by IL.LINENUMBER");
			stmt.setLong(1, invoiceHeader.getID());
			for (int i = 0; i < types.length; i++) {
				// Type parameters start at 2, because 1 is the invoice ID.
				stmt.setInt(i + 2, types[i]);
			}
			rs = stmt.executeQuery();
			insert = con.prepareStatement("insert into INVOICECSVEXPORT (SESSIONNO, INVOICEHEADER_ID, ROWNO, CSVTEXT) values (?, ?, ?, ?)");
			int row = 0;
			while (rs.next()) {
				// The fields are number;code;remark;quantity;price;amount. The quantity is written
				// unrounded, while price and amount are rounded to decimals.
				String text = rs.getInt(1) + ";" + csv(rs.getString(2)) + ";" + csv(rs.getString(3)) + ";" + rs.getDouble(4) + ";"
						+ ABSNumberUtils.round(rs.getDouble(5), decimals) + ";" + ABSNumberUtils.round(rs.getDouble(6), decimals);
				insert.setLong(1, csvExportSessionNo);
				insert.setLong(2, invoiceHeader.getID());
				// ROWNO runs from 1 in line number order.
				insert.setInt(3, ++row);
				insert.setString(4, text);
				insert.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
			DbUtils.close(insert);
		}
	}

	private static String csv(String value) {
		// The value is quoted and inner quotes are doubled, e.g. 5" cap becomes "5"" cap". Null
		// becomes an empty field without quotes.
		return value == null ? "" : "\"" + value.replace("\"", "\"\"") + "\"";
	}

	// ---------------------------------------------------------------- helpers

	private long countLines(long invoiceHeaderID, int... types) throws ServerArchipelException {
		// The invoice ID binds first, then one value per type, matching the placeholder order.
		Object[] values = new Object[types.length + 1];
		values[0] = invoiceHeaderID;
		for (int i = 0; i < types.length; i++) {
			values[i + 1] = types[i];
		}
		return firstLong("select count(*) from INVOICELINE IL, INVOICELINETYPE T where IL.INVOICEHEADER_ID = ? "
				+ " and IL.INVOICELINETYPE_ID = T.INVOICELINETYPE_ID and T.TYPE in (" + PersistenceDelegate.getParams(types.length) + ")", values);
	}

	/**
	 * Answers the first column of the first row. It answers -1 when there is no row or the value
	 * is null, and after a failure if ExceptionHandlerServer.handle returns.
	 */
	private long firstLong(String sqlStatement, Object... values) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				long value = rs.getLong(1);
				return rs.wasNull() ? -1 : value;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}
}
