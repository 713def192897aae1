/*
 * Serves delivery points to the REST gateway in pages, reading DELIVERYPOINT joined with customer,
 * address, contact person and contact person function, with one more query per row for its opening
 * hours. getDeliveryPoints builds its SQL from optional fragments and binds the placeholders with
 * the same conditions in the same order, so fragment and binding must change together.
 * getExtServiceDays pages distinct delivery point and product group pairs from packing notes by
 * offset instead of by key. Both ask for one row more than the page size to decide whether another
 * page follows. Both take the connection from Transaction and close only their result set and
 * statement.
 */
package obvatia.dal.rest;

import obvatia.bl.customer.DeliveryPoint;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.DeliveryPointTypeDTO;
import obvatia.rest.gateway.dtos.ExtServiceDayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.ProductGroupTypeDTO;
import obvatia.rest.gateway.dtos.RouteRequestParamDTO;
import obvatia.rest.gateway.dtos.customer.AddressInfo;
import obvatia.rest.gateway.dtos.customer.BusinessHoursInfo;
import obvatia.rest.gateway.dtos.customer.ContactPersonInfoDTO;
import obvatia.rest.gateway.dtos.customer.DeliveryPointInfoDTO;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Read-only repository for delivery points as the gateway lists them, with their address, opening
 * hours and contact person. The inherited persistence hooks are no-ops, and getCollection always
 * returns an empty list.
 */
@Repository
public class PDDeliveryPointRest extends PersistenceDelegate<DeliveryPoint> {

	@Override
	public ArrayList<DeliveryPoint> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return new ArrayList<>();
	}

	@Override
	public long create(PreparedStatement stmt, DeliveryPoint obj, long sysUserID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryPoint obj) throws Exception {
	}

	@Override
	public void store(PreparedStatement stmt, DeliveryPoint obj, long sysUserID) throws Exception {
	}

	/**
	 * Returns one keyset-paginated page of delivery points ordered by timestamp and then ID: those of
	 * the customer (customerNumber -1: of all customers), and with routeInfo only those visited by
	 * the stops of the route control of that plant, route number and driving date.
	 */
	public PaginableList<DeliveryPointInfoDTO> getDeliveryPoints(PaginationRequestParamDTO paginationInfo, long customerNumber,
			RouteRequestParamDTO routeInfo) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DeliveryPointInfoDTO> deliveryPointList = new ArrayList<>();
		// id and timestamp keep the values of the last row read, and become the cursor of the
		// returned page.
		long id = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		// The keyset condition selects the rows after (lastTimestamp, cursor) in the order of the
		// order by clause, so rows that share a timestamp are split by ID and none is repeated or
		// skipped between pages. Example: a page ending at (10:00, ID 7) is followed by (10:00, ID
		// 8) or by any row with a later timestamp.
		String sqlStatement = "select DP.DELIVERYPOINT_ID,\r\n"
				+ "       DP.TIMESTAMP,\r\n"
				+ "       C.CUSTOMERNUMBER,\r\n"
				+ "       DP.CODE,\r\n"
				+ "       DP.DESCRIPTION,\r\n"
				+ "       DP.ACTIVE,\r\n"
				+ "       DP.SORTADDRESS,\r\n"
				+ "       DP.BREAKSTARTTIME,\r\n"
				+ "       DP.BREAKENDTIME,\r\n"
				+ "       A.ADDRESS_ID, A.STREET, A.HOUSENUMBER, A.STREET2, A.ZIPCODE, A.CITY, A.STATE, A.COUNTY, A.LATITUDE, A.LONGITUDE,\r\n"
				+ "       CP.CONTACTPERSON_ID, CP.CONTACTPERSONNUMBER, CP.NAME, CPF.CODE, CP.ACTIVE, CP.EMAIL, CP.PHONE, CP.MOBILEPHONE, CP.FAX,\r\n"
				+ "       CP.INVOICECONTACTPERSON, CP.STATEMENTCONTACTPERSON\r\n"
				+ "  from DELIVERYPOINT DP\r\n"
				+ "  join CUSTOMER C\r\n"
				+ "    on C.CUSTOMER_ID = DP.CUSTOMER_ID\r\n"
				+ "  left outer join ADDRESS A\r\n"
				+ "    on A.ADDRESS_ID = DP.ADDRESS_ID\r\n"
				+ "  left outer join CONTACTPERSON CP\r\n"
				+ "    on CP.CONTACTPERSON_ID = DP.CONTACTPERSON_ID\r\n"
				+ "  left outer join CONTACTPERSONFUNCTION CPF\r\n"
				+ "    on CPF.CONTACTPERSONFUNCTION_ID = CP.CONTACTPERSONFUNCTION_ID\r\n"
				+ " where (DP.TIMESTAMP > ? or (DP.TIMESTAMP = ? and DP.DELIVERYPOINT_ID > ?))\r\n"
				+ (customerNumber != -1 ? "   and C.CUSTOMERNUMBER = ?\r\n" : "")
				+ (routeInfo != null ? "   and DP.DELIVERYPOINT_ID in (select S.DELIVERYPOINT_ID\r\n"
						+ "          from STOP S\r\n"
						+ "          join ROUTECONTROL RC\r\n"
						+ "            on S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\r\n"
						+ "          join ROUTE R\r\n"
						+ "            on RC.ROUTE_ID = R.ROUTE_ID\r\n"
						+ "          join PLANT P\r\n"
						+ "            on R.PLANT_ID = P.PLANT_ID\r\n"
						+ "         where R.ROUTENUMBER = ?\r\n"
						+ "           and RC.DRIVINGDATE = ?\r\n"
						+ "           and P.CODE = ?)\r\n" : "")
				+ " order by DP.TIMESTAMP, DP.DELIVERYPOINT_ID\r\n"
				+ " fetch next ? ROWS only\r\n";
		try {
			// index follows the placeholders in the order they appear in the SQL text, so each
			// optional binding below must stay in step with its fragment.
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			// The last timestamp is bound twice, once for the "greater than" test and once for the
			// "equal" test.
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			// -1 here is the same test as in the SQL fragment; any other customer number adds the
			// placeholder and is bound.
			if (customerNumber != -1) {
				stmt.setLong(index++, customerNumber);
			}
			if (routeInfo != null) {
				stmt.setInt(index++, routeInfo.getRouteNumber());
				stmt.setDate(index++, routeInfo.getDrivingDate());
				stmt.setString(index++, routeInfo.getPlantCode());
			}
			// One row beyond the page size tells whether another page follows.
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = stmt.executeQuery();
			// The page size test comes first, so the extra row the query may return is not
			// consumed here but left for the rs.next() after the loop.
			while (deliveryPointList.size() < paginationInfo.getNrRecords() && rs.next()) {
				// Columns are read by position in select order, starting again at 1 for each row.
				index = 1;
				id = rs.getLong(index++);
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
				DeliveryPointInfoDTO deliveryPoint = new DeliveryPointInfoDTO();
				deliveryPoint.setCustomerNumber(rs.getLong(index++));
				deliveryPoint.setDeliveryPointCode(rs.getString(index++));
				deliveryPoint.setDescription(rs.getString(index++));
				// Flags are stored as "Y"; any other value, null included, gives false.
				deliveryPoint.setActive("Y".equals(rs.getString(index++)));
				deliveryPoint.setSortAddress(rs.getString(index++));
				deliveryPoint.setBreakStartTime(toText(rs.getTime(index++)));
				deliveryPoint.setBreakEndTime(toText(rs.getTime(index++)));
				// ADDRESS_ID is read only to test wasNull: the outer join gives null when the
				// delivery point has no address.
				rs.getLong(index++);
				if (!rs.wasNull()) {
					AddressInfo address = new AddressInfo();
					address.setStreet(rs.getString(index++));
					address.setHouseNr(rs.getLong(index++));
					address.setStreet2(rs.getString(index++));
					address.setZipcode(rs.getString(index++));
					address.setCity(rs.getString(index++));
					address.setState(rs.getString(index++));
					address.setCounty(rs.getString(index++));
					address.setLatitude(rs.getString(index++));
					address.setLongitude(rs.getString(index++));
					deliveryPoint.setDeliveryAddress(address);
				} else {
					// Skipping the nine address columns puts index on CONTACTPERSON_ID, as if they
					// had been read.
					index += 9;
				}
				// The contact person columns come last in the select, so nothing has to be skipped
				// when this ID is null.
				rs.getLong(index++);
				if (!rs.wasNull()) {
					ContactPersonInfoDTO contactPerson = new ContactPersonInfoDTO();
					// A contact person has no customer column of its own in this query; it gets
					// the delivery point's customer number.
					contactPerson.setCustomerNumber(deliveryPoint.getCustomerNumber());
					contactPerson.setContactPersonNumber(rs.getLong(index++));
					contactPerson.setName(rs.getString(index++));
					contactPerson.setContactPersonFunctionCode(rs.getString(index++));
					contactPerson.setActive("Y".equals(rs.getString(index++)));
					contactPerson.setEmail(rs.getString(index++));
					contactPerson.setPhone(rs.getString(index++));
					contactPerson.setMobilePhone(rs.getString(index++));
					contactPerson.setFax(rs.getString(index++));
					contactPerson.setInvoiceContactPerson("Y".equals(rs.getString(index++)));
					contactPerson.setStatementContactPerson("Y".equals(rs.getString(index)));
					deliveryPoint.setContactPerson(contactPerson);
				}
				// One further query per delivery point of the page, run on the same connection
				// while this result set is still open.
				deliveryPoint.setBusinessHours(getBusinessHours(id));
				deliveryPointList.add(deliveryPoint);
			}
			// True only when the query returned the extra row, that is nrRecords + 1 rows.
			hasNextPage = rs.next();
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Example: nrRecords 2 and three rows returned gives a list of two, the ID and timestamp
		// of the second row, and a next page. With no further page the cursor is 0; with an empty
		// page the timestamp is null.
		return new PaginableList<>(deliveryPointList, hasNextPage ? id : 0, timestamp);
	}

	/**
	 * The opening hours of the delivery point per day of the week, Monday first.
	 */
	private List<BusinessHoursInfo> getBusinessHours(long deliveryPointID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<BusinessHoursInfo> businessHours = new ArrayList<>();
		try {
			// Rows come in DAYNUMBER order; a day without a row for this delivery point is simply
			// missing from the list.
			stmt = con.prepareStatement("select D.DAYNUMBER, DPOH.OPENINGTIME, DPOH.CLOSINGTIME from DELIVERYPOINTOPENINGHOUR DPOH "
					+ " join DAY D on D.DAY_ID = DPOH.DAY_ID where DPOH.DELIVERYPOINT_ID = ? order by D.DAYNUMBER");
			stmt.setLong(1, deliveryPointID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				BusinessHoursInfo hours = new BusinessHoursInfo();
				hours.setDayNumber(rs.getInt(1));
				hours.setOpeningTime(toText(rs.getTime(2)));
				hours.setClosingTime(toText(rs.getTime(3)));
				businessHours.add(hours);
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return businessHours;
	}

	/**
	 * Converts a SQL time to LocalTime text, leaving null as null. Example: 08:30:00 gives
	 * "08:30", 08:30:15 gives "08:30:15".
	 */
	private static String toText(Time time) {
		return time == null ? null : time.toLocalTime().toString();
	}

	/**
	 * Returns one page of the delivery points of the customer (only the one with the code, when
	 * given) and the product groups delivered there between the two dates (both included), by
	 * delivery point code and product group code, the product group descriptions in the language.
	 * The cursor is the number of pairs returned so far.
	 */
	public PaginableList<ExtServiceDayResponseDTO> getExtServiceDays(PaginationRequestParamDTO paginationInfo, long customerID, Date fromDate,
			Date toDate, String deliveryPointCode, long languageID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ExtServiceDayResponseDTO> serviceDays = new ArrayList<>();
		boolean hasNextPage = false;
		// distinct gives one row per delivery point and product group pair, however many packing
		// note lines share them.
		String sqlStatement = "select distinct DP.CODE, DP.DESCRIPTION, PG.CODE, "
				+ getCFsDescriptionSubSelect("PG.PRODUCTGROUP_ID", "PRODUCTGROUP") + " PGDESCRIPTION\r\n"
				+ "  from PACKINGNOTE PN\r\n"
				+ "  join DELIVERYPOINT DP\r\n"
				+ "    on DP.DELIVERYPOINT_ID = PN.DELIVERYPOINT_ID\r\n"
				+ "  join PACKINGNOTELINE PNL\r\n"
				+ "    on PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\r\n"
				+ "  join PRODUCT P\r\n"
				+ "    on P.PRODUCT_ID = PNL.PRODUCT_ID\r\n"
				+ "  join PRODUCTGROUP PG\r\n"
				+ "    on PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID\r\n"
				+ " where PN.CUSTOMER_ID = ?\r\n"
				+ "   and PN.DELIVERYDATE between ? and ?\r\n"
				+ (deliveryPointCode != null ? "   and DP.CODE = ?\r\n" : "")
				+ " order by DP.CODE, PG.CODE\r\n"
				+ " offset ? rows fetch next ? rows only\r\n";
		try {
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			// The language ID is bound at position 1, ahead of the customer ID, matching the
			// placeholder order in which the description subselect built by
			// getCFsDescriptionSubSelect comes before the where clause.
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, customerID);
			// between includes both dates, so notes on fromDate and on toDate are counted.
			stmt.setDate(index++, fromDate);
			stmt.setDate(index++, toDate);
			if (deliveryPointCode != null) {
				stmt.setString(index++, deliveryPointCode);
			}
			// The offset is the cursor, i.e. the number of pairs the earlier pages returned.
			stmt.setLong(index++, paginationInfo.getCursor());
			// One row beyond the page size tells whether another page follows.
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = stmt.executeQuery();
			while (serviceDays.size() < paginationInfo.getNrRecords() && rs.next()) {
				ExtServiceDayResponseDTO serviceDay = new ExtServiceDayResponseDTO();
				serviceDay.setDeliveryPoint(new DeliveryPointTypeDTO());
				serviceDay.getDeliveryPoint().setCode(rs.getString(1));
				serviceDay.getDeliveryPoint().setDescription(rs.getString(2));
				serviceDay.setProductGroup(new ProductGroupTypeDTO());
				serviceDay.getProductGroup().setCode(rs.getString(3));
				serviceDay.getProductGroup().setDescription(rs.getString(4));
				serviceDays.add(serviceDay);
			}
			hasNextPage = rs.next();
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The next cursor adds this page's size to the offset. Example: cursor 20, page of 10 and
		// more rows: 30. The timestamp is null because offset paging does not use it.
		return new PaginableList<>(serviceDays, hasNextPage ? paginationInfo.getCursor() + serviceDays.size() : 0, null);
	}
}
