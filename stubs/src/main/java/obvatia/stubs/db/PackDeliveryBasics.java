package obvatia.stubs.db;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;

import org.h2.tools.SimpleResultSet;

/**
 * Stand-in for the Oracle package PACK_DELIVERYBASICS: its procedures as H2 aliases (created in
 * db/schema/client.sql). H2 hands the OUT parameters of a call back as the columns, at the same
 * positions, of the one row the alias returns; an OUT parameter comes in as null.
 */
public final class PackDeliveryBasics {

	private static final String COLUMN_LIST_URL = "jdbc:columnlist:connection";

	private PackDeliveryBasics() {
	}

	/**
	 * determinedeldaterouteclean: when and on which route clean goods reach the customer's delivery
	 * point. The route stop is the customer's active route stop (for the delivery point or for all
	 * its points) whose route drives first on or after the date (ROUTE.DRIVINGDAY_ID, 1 Monday to
	 * 7 Sunday); the route control is that route's on that day and the stop the route stop's (or
	 * the customer's) on the route control. Columns 10 to 14 (route stop, route, stop, route
	 * control, date) stay null when the customer has no such route stop.
	 */
	public static ResultSet determineDelDateRouteClean(Connection con, Long plantID, Long customerID, Long deliveryPointID,
			Long departmentID, Integer typeOfMerch, Date date, Long plpcID, Long distributionPointID, String log, Long routeStopOut,
			Long routeOut, Long stopOut, Long routeControlOut, Date dateOut, Integer invoicesGenerated) throws SQLException {
		SimpleResultSet rs = new SimpleResultSet();
		String[] names = { "PLANT_ID", "CUSTOMER_ID", "DELIVERYPOINT_ID", "DEPARTMENT_ID", "TYPEOFMERCH", "PARAMDATE", "PLPC_ID",
				"DISTRIBUTIONPOINT_ID", "LOG", "ROUTESTOP_ID", "ROUTE_ID", "STOP_ID", "ROUTECONTROL_ID", "DELIVERYDATE",
				"INVOICESGENERATED" };
		int[] types = { Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.DATE, Types.NUMERIC,
				Types.NUMERIC, Types.VARCHAR, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC, Types.DATE, Types.NUMERIC };
		for (int i = 0; i < names.length; i++)
			rs.addColumn(names[i], types[i], types[i] == Types.VARCHAR ? 10 : 20, 0);
		if (COLUMN_LIST_URL.equals(con.getMetaData().getURL()))
			return rs;

		Long routeStopID = null;
		Long routeID = null;
		Long stopID = null;
		Long routeControlID = null;
		Date deliveryDate = null;
		if (customerID != null && date != null) {
			LocalDate from = date.toLocalDate();
			int fromDay = from.getDayOfWeek().getValue();
			try (PreparedStatement stmt = con.prepareStatement("select RS.ROUTESTOP_ID, RS.ROUTE_ID, R.DRIVINGDAY_ID from ROUTESTOP RS "
					+ "join ROUTE R on R.ROUTE_ID = RS.ROUTE_ID where RS.CUSTOMER_ID = ? and RS.ACTIVE = 'Y' "
					+ "and (RS.DELIVERYPOINT_ID = ? or RS.DELIVERYPOINT_ID is null) and R.DRIVINGDAY_ID between 1 and 7 "
					+ "order by RS.ROUTESTOP_ID")) {
				stmt.setLong(1, customerID);
				stmt.setLong(2, deliveryPointID != null ? deliveryPointID : -1);
				try (ResultSet routeStops = stmt.executeQuery()) {
					int bestDays = Integer.MAX_VALUE;
					while (routeStops.next()) {
						int days = Math.floorMod(routeStops.getInt(3) - fromDay, 7);
						if (days < bestDays) {
							bestDays = days;
							routeStopID = routeStops.getLong(1);
							routeID = routeStops.getLong(2);
						}
					}
					if (routeStopID != null)
						deliveryDate = Date.valueOf(from.plusDays(bestDays));
				}
			}
			if (routeID != null) {
				try (PreparedStatement stmt = con.prepareStatement("select min(ROUTECONTROL_ID) from ROUTECONTROL where ROUTE_ID = ? and DRIVINGDATE = ?")) {
					stmt.setLong(1, routeID);
					stmt.setDate(2, deliveryDate);
					try (ResultSet routeControls = stmt.executeQuery()) {
						if (routeControls.next() && routeControls.getObject(1) != null)
							routeControlID = routeControls.getLong(1);
					}
				}
			}
			if (routeControlID != null) {
				try (PreparedStatement stmt = con.prepareStatement("select min(STOP_ID) from STOP where ROUTECONTROL_ID = ? "
						+ "and (ROUTESTOP_ID = ? or CUSTOMER_LINK_ID = ?)")) {
					stmt.setLong(1, routeControlID);
					stmt.setLong(2, routeStopID);
					stmt.setLong(3, customerID);
					try (ResultSet stops = stmt.executeQuery()) {
						if (stops.next() && stops.getObject(1) != null)
							stopID = stops.getLong(1);
					}
				}
			}
		}
		rs.addRow(plantID, customerID, deliveryPointID, departmentID, typeOfMerch, date, plpcID, distributionPointID, log, routeStopID,
				routeID, stopID, routeControlID, deliveryDate, invoicesGenerated);
		return rs;
	}
}
