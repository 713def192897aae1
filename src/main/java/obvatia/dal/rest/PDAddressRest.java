/*
 * Reads one page of customers whose customer record or mail, visit or invoice address changed at
 * or after the caller's last timestamp, and returns each one as a DTO holding the customer number
 * and the three addresses. getCustomerAddressList runs one query that works out a combined change
 * timestamp per customer and pages on the pair (change timestamp, customer ID). fillAddress copies
 * each block of nine address columns into an AddressInfo. The result carries the last row's
 * customer ID and timestamp, which the caller sends back to fetch the next page.
 */
package obvatia.dal.rest;

import obvatia.bl.customer.Address;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.customer.AddressInfo;
import obvatia.rest.gateway.dtos.customer.CustomerAddressesDTO;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for {@link Address} specifically for the rest api.
 */
@Repository
@SuppressWarnings("unchecked")
public class PDAddressRest extends PersistenceDelegate<Address> {

	@Override
	public ArrayList<Address> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return new ArrayList<Address>();
	}

	@Override
	public long create(PreparedStatement stmt, Address obj, long sysUserID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Address obj) throws Exception {}

	@Override
	public void store(PreparedStatement stmt, Address obj, long sysUserID) throws Exception {}

	/**
	 * Gets the address information for all customers
	 * 
	 * @param paginationInfo
	 * @return {@link PaginableList} of {@link CustomerAddressesDTO}
	 * @throws ServerArchipelException 
	 */
	public PaginableList<CustomerAddressesDTO> getCustomerAddressList(PaginationRequestParamDTO paginationInfo) throws ServerArchipelException {
		// The connection belongs to the current Transaction; the finally block closes only the
		// result set and the statement.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// customerID and timestamp keep the values of the last row read, so after the loop they
		// describe the final entry of the page and become the next cursor.
		long customerID = 0l;
		String timestamp = null;
		List<CustomerAddressesDTO> addressList = new ArrayList<>();
		boolean hasNextPage = false;

		//@formatter:off
	String sqlStatement = "with ADDRESSINFO as\n"
			+" (select GREATEST(C.TIMESTAMP, MA.TIMESTAMP, VA.TIMESTAMP, NVL(IA.TIMESTAMP, ?)) as CHANGEDTIMESTAMP,\n"
			+"         C.CUSTOMERNUMBER,\n"
			+"         C.CUSTOMER_ID,\n"
			+"         C.MAILADDRESS_ID,\n"
			+"         C.VISITADDRESS_ID,\n"
			+"         C.INVOICEADDRESS_ID\n"
			+"    from CUSTOMER C\n"
			+"    join ADDRESS MA on C.MAILADDRESS_ID = MA.ADDRESS_ID\n"
			+"    join ADDRESS VA on VA.ADDRESS_ID = C.VISITADDRESS_ID\n"
			+"    left outer join ADDRESS IA on IA.ADDRESS_ID = C.INVOICEADDRESS_ID\n"
			+"   where (C.TIMESTAMP >= ? or MA.TIMESTAMP >= ? or VA.TIMESTAMP >= ? or IA.TIMESTAMP >= ?))\n"
			+"select ADDRESSINFO.CUSTOMER_ID, ADDRESSINFO.CHANGEDTIMESTAMP, ADDRESSINFO.CUSTOMERNUMBER,\n"
			+"       MA.STREET, MA.HOUSENUMBER, MA.STREET2, MA.ZIPCODE, MA.CITY, MA.STATE, MA.COUNTY, MA.LATITUDE, MA.LONGITUDE,\n"
			+"       VA.STREET, VA.HOUSENUMBER, VA.STREET2, VA.ZIPCODE, VA.CITY, VA.STATE, VA.COUNTY, VA.LATITUDE, VA.LONGITUDE,\n"
			+"       IA.STREET, IA.HOUSENUMBER, IA.STREET2, IA.ZIPCODE, IA.CITY, IA.STATE, IA.COUNTY, IA.LATITUDE, IA.LONGITUDE\n"
			+"  from ADDRESSINFO\n"
			+"  join ADDRESS MA on MA.ADDRESS_ID = ADDRESSINFO.MAILADDRESS_ID\n"
			+"  join ADDRESS VA on VA.ADDRESS_ID = ADDRESSINFO.VISITADDRESS_ID\n"
			+"  left outer join ADDRESS IA on IA.ADDRESS_ID = ADDRESSINFO.INVOICEADDRESS_ID\n"
			+" where ADDRESSINFO.CHANGEDTIMESTAMP > ?\n"
			+"    or (ADDRESSINFO.CHANGEDTIMESTAMP = ? and ADDRESSINFO.CUSTOMER_ID > ?)\n"
			+" group by ADDRESSINFO.CUSTOMERNUMBER,\n"
			+"          ADDRESSINFO.CHANGEDTIMESTAMP,\n"
			+"          ADDRESSINFO.CUSTOMER_ID,\n"
			+"          MA.STREET, MA.HOUSENUMBER, MA.STREET2, MA.ZIPCODE, MA.CITY, MA.STATE, MA.COUNTY, MA.LATITUDE, MA.LONGITUDE,\n"
			+"          VA.STREET, VA.HOUSENUMBER, VA.STREET2, VA.ZIPCODE, VA.CITY, VA.STATE, VA.COUNTY, VA.LATITUDE, VA.LONGITUDE,\n"
			+"          IA.STREET, IA.HOUSENUMBER, IA.STREET2, IA.ZIPCODE, IA.CITY, IA.STATE, IA.COUNTY, IA.LATITUDE, IA.LONGITUDE\n"
			+" order by ADDRESSINFO.CHANGEDTIMESTAMP, ADDRESSINFO.CUSTOMER_ID\n"
			+"fetch next ? ROWS only\n";

		//@formatter:on
		try {
			// Values are bound in placeholder order: 1 is the fallback for a missing invoice
			// address timestamp, 2 to 5 are the four change tests in the ADDRESSINFO subquery, 6
			// and 7 compare the combined timestamp, 8 is the customer ID cursor and 9 is the row
			// limit.
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Oracle's GREATEST yields null if any argument is null, so a customer without an
			// invoice address gets the minimum date in place of IA.TIMESTAMP and still has a
			// combined timestamp to page on.
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			// The query fetches one row more than requested; that row is never turned into a DTO
			// and only shows whether a further page exists. For nrRecords 50 the limit is 51: the
			// loop stops after 50 DTOs and the following rs.next() finds the 51st.
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = stmt.executeQuery();
			// The size check comes before rs.next() so the extra row is not consumed inside the
			// loop and is still there for the hasNextPage test.
			while (addressList.size() < paginationInfo.getNrRecords() && rs.next()) {
				index = 1;
				customerID = rs.getLong(index++);
				// The combined CHANGEDTIMESTAMP is kept as LocalDateTime text, and its value from
				// the last row becomes the page's timestamp.
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
				CustomerAddressesDTO address = new CustomerAddressesDTO();
				address.setCustomerNumber(rs.getLong(index++));
				// columns come in the order mail, visit, invoice address
				address.setMailAddress(new AddressInfo());
				// Each call reads nine columns and returns where the next block starts: the mail
				// address uses columns 4 to 12 and returns 13, the visit address uses 13 to 21 and
				// returns 22, and the invoice address uses 22 to 30.
				index = fillAddress(rs, index, address.getMailAddress());
				address.setVisitAddress(new AddressInfo());
				index = fillAddress(rs, index, address.getVisitAddress());
				address.setInvoiceAddress(new AddressInfo());
				// For a customer without an invoice address the left join gives nulls, so the
				// invoice AddressInfo is still set but holds null strings and house number 0.
				fillAddress(rs, index, address.getInvoiceAddress());
				addressList.add(address);
			}
			hasNextPage = rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// When a further page exists the cursor is the last customer ID, otherwise 0; the
		// timestamp is that of the last row read, or null when the page is empty.
		return new PaginableList<>(addressList, hasNextPage ? customerID : 0l, timestamp);
	}

	/**
	 * Fill the attributes in the AddressInfo objects with the information we got from the database.
	 * 
	 * @param rs
	 * @param index
	 * @param address
	 * @return the index of the first column after this address
	 * @throws SQLException
	 */
	private int fillAddress(ResultSet rs, int index, AddressInfo address) throws SQLException {
		// Reads must follow the select list order: street, house number, street2, zipcode, city,
		// state, county, latitude, longitude. getLong turns a SQL null house number into 0.
		address.setStreet(rs.getString(index++));
		address.setHouseNr(rs.getLong(index++));
		address.setStreet2(rs.getString(index++));
		address.setZipcode(rs.getString(index++));
		address.setCity(rs.getString(index++));
		address.setState(rs.getString(index++));
		address.setCounty(rs.getString(index++));
		address.setLatitude(rs.getString(index++));
		address.setLongitude(rs.getString(index++));
		return index;
	}

}
