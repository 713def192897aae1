/*
 * Serves read-only customer queries for the REST layer. For the gateway it returns keyset-paged
 * lists of customers, customer activities and billing comments. For the client it returns paged or
 * default smart-search lists. The inherited persistence overrides do nothing, or return null or 0,
 * so customers are not written through this class. Each paged query fetches one row more than the
 * page size to decide whether a next page exists, and returns the last row's key as the next
 * cursor. Smart-search SQL is built from fixed fragments alongside a list of values that
 * selectCustomers binds in order and readCustomer maps by position.
 */
package obvatia.dal.rest;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.MasterAccount;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.SmartSearchInputParamsDTO;
import obvatia.rest.client.entities.CustomerResource;
import obvatia.rest.gateway.dtos.BillingCommentTypeDTO;
import obvatia.rest.gateway.dtos.CustomerActivityResponseDTO;
import obvatia.rest.gateway.dtos.CustomerBillingCommentTypeDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.customer.CustomerInfoDTO;
import obvatia.rest.gateway.dtos.customer.CustomerMainInfo;
import obvatia.rest.gateway.dtos.customer.CustomerOrderingInfo;
import obvatia.rest.gateway.dtos.customer.MasterAccountInfo;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * The customer queries of the REST interfaces: the gateway's customer pages, activities and
 * billing comments, and the client's smart search.
 */
@Repository
public class PDCustomerRest extends PersistenceDelegate<Customer> {

	/** Smart search attributes and the customer columns they search. */
	private static final Map<String, String> SEARCH_COLUMNS = Map.of("number", "to_char(C.CUSTOMERNUMBER)", "name", "upper(C.NAME)",
			"searchName", "upper(C.SEARCHNAME)", "legacyCustomerNumber", "upper(C.LEGACYCUSTOMERNUMBER)");

	/**
	 * readCustomer reads these eight columns by position, so its order must match this list, and
	 * every smart-search select uses it. The SEARCH_COLUMNS keys choose which columns are
	 * searched. The number is compared as text and the other three in upper case, matching the
	 * upper-cased pattern.
	 */
	private static final String SMARTSEARCH_COLUMNS = "C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, C.SEARCHNAME, C.CUSTOMERRELATED, C.OWNEDCONTAINER, "
			+ "C.DEBTOR_ID, C.MASTERACCOUNT_ID";

	@Override
	public ArrayList<Customer> getCollection(SelectionCriteria criteria) throws ServerArchipelException {
		return null;
	}

	@Override
	public long create(PreparedStatement ps, Customer object, long sysUserID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement ps, Customer object) throws Exception {
	}

	@Override
	public void store(PreparedStatement ps, Customer object, long sysUserID) throws Exception {
	}

	// ---------------------------------------------------------------- gateway

	/**
	 * A page of the customers changed since the page's timestamp (the customer with the number
	 * only, when customerNumber is above 0; only the customers of the master account, when
	 * masterAccountNumber is above 0). mainInfo is always filled; orderingInfo and masterAccInfo
	 * when asked for in fields (all when fields is empty).
	 */
	public PaginableList<CustomerInfoDTO> getCustomers(PaginationRequestParamDTO pagination, List<String> fields, long customerNumber, long masterAccountNumber)
			throws ServerArchipelException {
		// A null or empty fields list asks for every section. mainInfo is filled in all cases.
		boolean all = fields == null || fields.isEmpty();
		boolean orderingInfo = all || fields.contains("orderingInfo");
		boolean masterAccInfo = all || fields.contains("masterAccInfo");
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<CustomerInfoDTO> customers = new ArrayList<>();
		long id = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		try {
			// Paging is keyed on (TIMESTAMP, CUSTOMER_ID). A row follows the previous page when
			// its timestamp is later, or equal with a higher ID, so customers sharing a timestamp
			// are neither skipped nor repeated across pages. A master account number that matches
			// no customer makes the sub-select null, and then no rows are returned.
			stmt = con.prepareStatement("select C.CUSTOMER_ID, C.TIMESTAMP, C.CUSTOMERNUMBER, C.NAME, C.LEGACYCUSTOMERNUMBER, C.LEGALNAME, C.SEARCHNAME, "
					+ "       C.CUSTOMERRELATED, (select S.CODE from STOCKROOM S where S.STOCKROOM_ID = C.ORDERINGSTOCKROOM_ID), "
					+ "       nvl(C.MASTERACCOUNT, 0), C.MASTERACCOUNT_ID, (select M.CUSTOMERNUMBER from CUSTOMER M where M.CUSTOMER_ID = C.MASTERACCOUNT_ID) "
					+ "  from CUSTOMER C "
					+ " where (C.TIMESTAMP > ? or (C.TIMESTAMP = ? and C.CUSTOMER_ID > ?)) "
					+ (customerNumber > 0 ? " and C.CUSTOMERNUMBER = ? " : "")
					+ (masterAccountNumber > 0 ? " and C.MASTERACCOUNT_ID = (select M.CUSTOMER_ID from CUSTOMER M where M.CUSTOMERNUMBER = ?) " : "")
					+ " order by C.TIMESTAMP, C.CUSTOMER_ID fetch next ? rows only");
			int index = 1;
			stmt.setTimestamp(index++, pagination.getLastTimestamp());
			stmt.setTimestamp(index++, pagination.getLastTimestamp());
			stmt.setLong(index++, pagination.getCursor());
			if (customerNumber > 0)
				stmt.setLong(index++, customerNumber);
			if (masterAccountNumber > 0)
				stmt.setLong(index++, masterAccountNumber);
			// One row beyond the page size is fetched. For a page of 20, 21 rows are requested and
			// 20 are read, and the presence of the 21st sets hasNextPage.
			stmt.setInt(index, pagination.getNrRecords() + 1);
			rs = stmt.executeQuery();
			while (customers.size() < pagination.getNrRecords() && rs.next()) {
				index = 1;
				id = rs.getLong(index++);
				// The timestamp is kept as LocalDateTime text. After the loop, it and id hold the
				// values of the last row read, which form the next page's key.
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
				CustomerInfoDTO customer = new CustomerInfoDTO();
				CustomerMainInfo mainInfo = new CustomerMainInfo();
				mainInfo.setCustomerNumber(rs.getLong(index++));
				mainInfo.setName(rs.getString(index++));
				mainInfo.setLegacyCustomerNumber(rs.getString(index++));
				mainInfo.setLegalName(rs.getString(index++));
				mainInfo.setSearchName(rs.getString(index++));
				customer.setMainInfo(mainInfo);
				CustomerOrderingInfo ordering = new CustomerOrderingInfo();
				// The ordering and master account columns are read even when their section is not
				// returned, so the column index stays in step.
				ordering.setCustomerRelated(rs.getInt(index++));
				ordering.setOrderingStockroomCode(rs.getString(index++));
				if (orderingInfo)
					customer.setOrderingInfo(ordering);
				MasterAccountInfo masterAccount = new MasterAccountInfo();
				masterAccount.setMasterAccount(rs.getInt(index++));
				masterAccount.setMasterAccountID(rs.getLong(index++));
				masterAccount.setMasterAccountNumber(rs.getLong(index));
				if (masterAccInfo)
					customer.setMasterAccInfo(masterAccount);
				customers.add(customer);
			}
			hasNextPage = rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The cursor is the last customer's ID only when more rows exist, and 0 otherwise. The
		// timestamp is returned either way and is null for an empty page.
		return new PaginableList<>(customers, hasNextPage ? id : 0L, timestamp);
	}

	/**
	 * A page of the activities of the customer with the number, by activity ID.
	 */
	public PaginableList<CustomerActivityResponseDTO> getCustomerActivities(long customerNumber, PaginationRequestParamDTO pagination)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<CustomerActivityResponseDTO> activities = new ArrayList<>();
		long id = 0;
		boolean hasNextPage = false;
		try {
			// The inner join on CUSTOMER restricts rows to the customer number. The left joins
			// keep activities whose activity, business units or invoice frequency are missing,
			// giving null codes. Paging is keyed on the activity row ID alone.
			stmt = con.prepareStatement("select CA.CUSTOMERACTIVITIES_ID, A.CODE, PBU.CODE, IBU.CODE, CA.FINALINVOICECREATED, FREQ.INVOICEFREQUENCYNUMBER, "
					+ "       CA.SEPARATEINVOICE, CA.INCLUDENOTACTIVRELCHARGES, CA.CUTOFFDATE "
					+ "  from CUSTOMERACTIVITIES CA join CUSTOMER C on C.CUSTOMER_ID = CA.CUSTOMER_ID "
					+ "  left join ACTIVITY A on A.ACTIVITY_ID = CA.ACTIVITY_ID "
					+ "  left join BUSINESSUNIT PBU on PBU.BUSINESSUNIT_ID = CA.PROCESSBUSINESSUNIT_ID "
					+ "  left join BUSINESSUNIT IBU on IBU.BUSINESSUNIT_ID = CA.INVOICEBUSINESSUNIT_ID "
					+ "  left join INVOICEFREQUENCY FREQ on FREQ.INVOICEFREQUENCY_ID = CA.INVOICEFREQUENCY_ID "
					+ " where C.CUSTOMERNUMBER = ? and CA.CUSTOMERACTIVITIES_ID > ? "
					+ " order by CA.CUSTOMERACTIVITIES_ID fetch next ? rows only");
			stmt.setLong(1, customerNumber);
			stmt.setLong(2, pagination.getCursor());
			// nrRecords + 1 rows are fetched so that the extra row signals a next page.
			stmt.setInt(3, pagination.getNrRecords() + 1);
			rs = stmt.executeQuery();
			while (activities.size() < pagination.getNrRecords() && rs.next()) {
				int index = 1;
				id = rs.getLong(index++);
				CustomerActivityResponseDTO activity = new CustomerActivityResponseDTO();
				activity.setActivityCode(rs.getString(index++));
				activity.setProcessBusinessUnitCode(rs.getString(index++));
				activity.setInvoiceBusinessUnitCode(rs.getString(index++));
				activity.setFinalInvoiceCreated("Y".equals(rs.getString(index++)));
				int frequency = rs.getInt(index++);
				// wasNull turns a missing invoice frequency into null rather than 0.
				activity.setInvoiceFrequencyNumber(rs.wasNull() ? null : frequency);
				activity.setSeparateInvoice("Y".equals(rs.getString(index++)));
				activity.setIncludeNotActivityRelCharges("Y".equals(rs.getString(index++)));
				java.sql.Date cutOffDate = rs.getDate(index);
				// The cut-off date is passed as the long that ABSDateUtils.fromLocalDateToLong
				// returns for its local date, or null when there is no date.
				activity.setCutOffDate(cutOffDate == null ? null : ABSDateUtils.fromLocalDateToLong(cutOffDate.toLocalDate()));
				activities.add(activity);
			}
			hasNextPage = rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// This cursor has no timestamp part, so null is returned for it.
		return new PaginableList<>(activities, hasNextPage ? id : 0L, null);
	}

	/**
	 * A page of the billing comments of the customer (of the type asked for, when given).
	 */
	public PaginableList<BillingCommentTypeDTO> getCustomerBillingComment(CustomerBillingCommentTypeDTO request, PaginationRequestParamDTO pagination)
			throws ServerArchipelException {
		// The type is filtered on only when the request carries a billing comment. That comment's
		// type may still be null, which also drops the filter.
		Integer type = request.getBillingComment() != null ? request.getBillingComment().getType() : null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<BillingCommentTypeDTO> comments = new ArrayList<>();
		long id = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		try {
			// Paging is keyed on (TIMESTAMP, TYPE), with the comment type serving as the cursor
			// key within one timestamp.
			stmt = con.prepareStatement("select CBC.TYPE, CBC.TIMESTAMP, CBC.STARTDATE, CBC.ENDDATE, CBC.DESCRIPTION "
					+ "  from CUSTOMERBILLINGCOMMENT CBC join CUSTOMER C on C.CUSTOMER_ID = CBC.CUSTOMER_ID "
					+ " where C.CUSTOMERNUMBER = ? " + (type != null ? " and CBC.TYPE = ? " : "")
					+ "   and (CBC.TIMESTAMP > ? or (CBC.TIMESTAMP = ? and CBC.TYPE > ?)) "
					+ " order by CBC.TIMESTAMP, CBC.TYPE fetch next ? rows only");
			int index = 1;
			stmt.setLong(index++, request.getCustomerNumber());
			if (type != null)
				stmt.setInt(index++, type);
			stmt.setTimestamp(index++, pagination.getLastTimestamp());
			stmt.setTimestamp(index++, pagination.getLastTimestamp());
			stmt.setLong(index++, pagination.getCursor());
			stmt.setInt(index, pagination.getNrRecords() + 1);
			rs = stmt.executeQuery();
			while (comments.size() < pagination.getNrRecords() && rs.next()) {
				index = 1;
				BillingCommentTypeDTO comment = new BillingCommentTypeDTO();
				// The type, read as an int, is also kept in id, which becomes the cursor when
				// another page exists.
				id = rs.getInt(index++);
				comment.setType((int) id);
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
				java.sql.Date startDate = rs.getDate(index++);
				// Start and end dates become longs through ABSDateUtils, and null dates stay null.
				comment.setStartDate(startDate == null ? null : ABSDateUtils.fromLocalDateToLong(startDate.toLocalDate()));
				java.sql.Date endDate = rs.getDate(index++);
				comment.setEndDate(endDate == null ? null : ABSDateUtils.fromLocalDateToLong(endDate.toLocalDate()));
				comment.setDescription(rs.getString(index));
				comments.add(comment);
			}
			hasNextPage = rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return new PaginableList<>(comments, hasNextPage ? id : 0L, timestamp);
	}

	// ---------------------------------------------------------------- client smart search

	/**
	 * The customers whose searched attributes (number, name, searchName, legacyCustomerNumber; all
	 * when none are given) contain the search text, ignoring case, by number: the page pageNumber
	 * (from 0) of fetchSize customers. Filters: active (Y/N), customerRelated (a number).
	 */
	public List<Customer> getCollectionForSmartSearch(List<String> attributes, String searchValue, int fetchSize, int pageNumber,
			Map<String, String> filters) throws ServerArchipelException {
		List<String> searched = new ArrayList<>();
		// Unknown attribute names are skipped. When none are given, every SEARCH_COLUMNS entry is
		// searched in the map's iteration order, which does not matter because each condition
		// binds the same pattern.
		for (String attribute : attributes == null || attributes.isEmpty() ? SEARCH_COLUMNS.keySet() : attributes) {
			if (SEARCH_COLUMNS.containsKey(attribute))
				searched.add(SEARCH_COLUMNS.get(attribute) + " like ?");
		}
		// If only unknown attributes were given, no query runs and the result is empty.
		if (searched.isEmpty()) {
			return new ArrayList<>();
		}
		List<Object> values = new ArrayList<>();
		// The search text is upper-cased and wrapped in wildcards, so "ab" becomes "%AB%" and
		// matches anywhere in the column.
		String pattern = "%" + (searchValue == null ? "" : searchValue.toUpperCase()) + "%";
		for (int i = 0; i < searched.size(); i++)
			values.add(pattern);
		StringBuilder sql = new StringBuilder("select " + SMARTSEARCH_COLUMNS + " from CUSTOMER C where (" + String.join(" or ", searched) + ")");
		if (filters != null && filters.get("active") != null) {
			sql.append(" and nvl(C.ACTIVE, 'Y') = ?");
			// "Y" or "true", in any case, selects active customers, and any other value selects
			// inactive ones. A null ACTIVE column counts as active.
			values.add("Y".equalsIgnoreCase(filters.get("active")) || "true".equalsIgnoreCase(filters.get("active")) ? "Y" : "N");
		}
		if (filters != null && filters.get("customerRelated") != null) {
			sql.append(" and C.CUSTOMERRELATED = ?");
			// A customerRelated value that is not an integer throws NumberFormatException here,
			// before any query runs.
			values.add(Integer.valueOf(filters.get("customerRelated")));
		}
		sql.append(" order by C.CUSTOMERNUMBER offset ? rows fetch next ? rows only");
		int size = fetchSize > 0 ? fetchSize : 50;
		// The offset is page times size, with a negative page treated as page 0 and a fetchSize of
		// 0 or less treated as 50. For example, page 2 of size 50 skips 100 customers. The offset
		// and fetch values are bound last, after all condition values.
		values.add(Math.max(0, pageNumber) * size);
		values.add(size);
		return selectCustomers(sql.toString(), values.toArray());
	}

	/**
	 * The customers offered before anything is typed: the recent customers (key 1) and the
	 * customers of the recent route (key 2) when asked for, and otherwise (key 0) the customers
	 * that pass the filters.
	 */
	public Map<Integer, List<Customer>> getDefaultCollectionForSmartSearch(SmartSearchInputParamsDTO params) throws ServerArchipelException {
		Map<Integer, List<Customer>> result = new LinkedHashMap<>();
		if (params.isIncludeRecentCustomers()) {
			List<Customer> recent = new ArrayList<>();
			// Up to five recent IDs are looked up, one query each, in slot order. IDs of 0 or less
			// are skipped, and an ID that matches no customer adds nothing.
			for (long id : new long[] { params.getRecentCustomerID1(), params.getRecentCustomerID2(), params.getRecentCustomerID3(),
					params.getRecentCustomerID4(), params.getRecentCustomerID5() }) {
				if (id > 0)
					recent.addAll(selectCustomers("select " + SMARTSEARCH_COLUMNS + " from CUSTOMER C where C.CUSTOMER_ID = ?", id));
			}
			result.put(CustomerResource.SmartSearchOrigin.RECENT_CUSTOMERS.getType(), recent);
		}
		// The route list is added only when asked for and when the route ID is above 0. distinct
		// keeps each customer once, even when the route stops there several times.
		if (params.isIncludeRecentRoute() && params.getRecentRouteID() > 0) {
			result.put(CustomerResource.SmartSearchOrigin.ROUTE_CUSTOMERS.getType(), selectCustomers("select distinct " + SMARTSEARCH_COLUMNS
					+ " from CUSTOMER C, ROUTESTOP RS where RS.CUSTOMER_ID = C.CUSTOMER_ID and RS.ROUTE_ID = ? order by C.CUSTOMERNUMBER",
					params.getRecentRouteID()));
		}
		// "0=0" lets each filter start with " and". With no filters, every customer is returned,
		// ordered by number. Entry 0 is always put in the map after the optional recent and route
		// entries, and the LinkedHashMap keeps that order.
		StringBuilder sql = new StringBuilder("select " + SMARTSEARCH_COLUMNS + " from CUSTOMER C where 0=0");
		List<Object> values = new ArrayList<>();
		if (params.isFilterOnCustomerRelated())
			sql.append(" and nvl(C.CUSTOMERRELATED, 0) <> 0");
		if (params.isFilterOnActiveFlag())
			sql.append(" and nvl(C.ACTIVE, 'Y') = 'Y'");
		if (params.isFilterOnDefaultBusinessUnit()) {
			sql.append(" and C.DEFAULTBUSINESSUNIT_ID = ?");
			values.add(params.getDefaultBusinessUnitID());
		}
		if (params.isFilterOnProcessBusinessUnit()) {
			sql.append(" and exists (select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = C.CUSTOMER_ID and CA.PROCESSBUSINESSUNIT_ID = ?)");
			values.add(params.getProcessBusinessUnitID());
		}
		if (params.isFilterOnInvoiceBusinessUnit()) {
			sql.append(" and exists (select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = C.CUSTOMER_ID and CA.INVOICEBUSINESSUNIT_ID = ?)");
			values.add(params.getInvoiceBusinessUnitID());
		}
		sql.append(" order by C.CUSTOMERNUMBER");
		result.put(0, selectCustomers(sql.toString(), values.toArray()));
		return result;
	}

	private List<Customer> selectCustomers(String sqlStatement, Object... values) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Customer> customers = new ArrayList<>();
		try {
			stmt = con.prepareStatement(sqlStatement);
			// Values are bound with setObject in list order, so each caller's list must follow its
			// placeholders.
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				customers.add(readCustomer(rs));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return customers;
	}

	private static Customer readCustomer(ResultSet rs) throws SQLException {
		int index = 1;
		Customer customer = new Customer(rs.getLong(index++));
		customer.setNumber(rs.getLong(index++));
		customer.setName(rs.getString(index++));
		customer.setSearchName(rs.getString(index++));
		customer.setCustomerRelated(rs.getInt(index++));
		customer.setOwnedContainer(rs.getInt(index++));
		long debtorID = rs.getLong(index++);
		// wasNull separates a null DEBTOR_ID or MASTERACCOUNT_ID from a real value, so the debtor
		// or master account is left unset when the column is null.
		if (!rs.wasNull())
			customer.setDebtor(new obvatia.bl.customer.Debtor(debtorID));
		long masterAccountID = rs.getLong(index);
		if (!rs.wasNull())
			customer.setMasterAccount(new MasterAccount(masterAccountID));
		return customer;
	}
}
