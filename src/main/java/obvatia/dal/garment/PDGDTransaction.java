/*
 * Reads and writes GDTRANSACTION rows, the transactions exchanged with garment dispensers, as
 * GDTransaction objects. One populate method reads the 24 columns that follow the ID, and one bind
 * method writes them in the same order. This shared order ties together SELECT_ALL, COLUMNS_T,
 * CREATE, STORE and COLUMN_COUNT, so a column added to one must be added to all. Beyond the
 * base-class operations, getTransactionsForPlant fetches a plant's transactions with a given
 * status. updateStatus changes the status and response fields directly, without loading the object
 * first.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for GDTRANSACTION: the transactions exchanged with the garment dispensers
 * (status GD 10 new, 20 exported, 30 answered OK, 40 answered with an error).
 */
@Repository
public class PDGDTransaction extends PersistenceDelegate<GDTransaction> {

	/**
	 * "where 0 = 0" lets LOAD and getCollection append conditions with " and " whether or not
	 * there are criteria.
	 */
	private static final String SELECT_ALL = "select GDTRANSACTION_ID, BUSINESSUNIT_ID, CUSTOMER_ID, GDTRANSACTIONTYPE, CREATIONDATE, STATUS_ID, GARMENTDISPENSERCODE, WEARERNUMBER, PRIMARYID, SECONDARYID, LASTISSUEDATE, PRODUCTCODE, SIZECODE, GRADECODE, NUMBEROFWASHINGS, CUSTOMEROWNED, PERSONALIZEDITEM, ADMINNR, WEARERNAME, DUMMYFORPOOL, EXPORTTIMESTAMP, RESPONSECODE, RESPONSEMESSAGE, SYSTEMUSER_ID, TIMESTAMP "
			+ "from GDTRANSACTION where 0 = 0 ";
	/**
	 * These are the same 24 columns as SELECT_ALL after the ID, prefixed with the alias T, so that
	 * populate can also read the joined query in getTransactionsForPlant. COLUMN_COUNT must equal
	 * their number.
	 */
	private static final String COLUMNS_T = "T.BUSINESSUNIT_ID, T.CUSTOMER_ID, T.GDTRANSACTIONTYPE, T.CREATIONDATE, T.STATUS_ID, T.GARMENTDISPENSERCODE, T.WEARERNUMBER, T.PRIMARYID, T.SECONDARYID, T.LASTISSUEDATE, T.PRODUCTCODE, T.SIZECODE, T.GRADECODE, T.NUMBEROFWASHINGS, T.CUSTOMEROWNED, T.PERSONALIZEDITEM, T.ADMINNR, T.WEARERNAME, T.DUMMYFORPOOL, T.EXPORTTIMESTAMP, T.RESPONSECODE, T.RESPONSEMESSAGE, T.SYSTEMUSER_ID, T.TIMESTAMP";
	private static final int COLUMN_COUNT = 24;

	public PDGDTransaction() {
		// 25 parameters: the ID plus the 24 columns that bind writes.
		CREATE = "insert into GDTRANSACTION (GDTRANSACTION_ID, BUSINESSUNIT_ID, CUSTOMER_ID, GDTRANSACTIONTYPE, CREATIONDATE, STATUS_ID, GARMENTDISPENSERCODE, WEARERNUMBER, PRIMARYID, SECONDARYID, LASTISSUEDATE, PRODUCTCODE, SIZECODE, GRADECODE, NUMBEROFWASHINGS, CUSTOMEROWNED, PERSONALIZEDITEM, ADMINNR, WEARERNAME, DUMMYFORPOOL, EXPORTTIMESTAMP, RESPONSECODE, RESPONSEMESSAGE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(25) + ")";
		STORE = "update GDTRANSACTION set BUSINESSUNIT_ID = ?, CUSTOMER_ID = ?, GDTRANSACTIONTYPE = ?, CREATIONDATE = ?, STATUS_ID = ?, GARMENTDISPENSERCODE = ?, WEARERNUMBER = ?, PRIMARYID = ?, SECONDARYID = ?, LASTISSUEDATE = ?, PRODUCTCODE = ?, SIZECODE = ?, GRADECODE = ?, NUMBEROFWASHINGS = ?, CUSTOMEROWNED = ?, PERSONALIZEDITEM = ?, ADMINNR = ?, WEARERNAME = ?, DUMMYFORPOOL = ?, EXPORTTIMESTAMP = ?, RESPONSECODE = ?, RESPONSEMESSAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GDTRANSACTION_ID = ?";
		REMOVE = "delete from GDTRANSACTION where GDTRANSACTION_ID = ?";
		LOAD = SELECT_ALL + " and GDTRANSACTION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GDTRANSACTION where GDTRANSACTION_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GDTransaction gDTransaction) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, gDTransaction.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as vendor code 1403 (not found).
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, gDTransaction);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Starts at column 2 because every caller reads the ID from column 1 itself, and reads 24
	 * columns, up to column 25. Any extra columns, such as the customer number in
	 * getTransactionsForPlant, are left to the caller.
	 */
	private static void populate(ResultSet rs, GDTransaction gDTransaction) throws SQLException {
		int index = 2;
		long id;
		id = rs.getLong(index++);
		// wasNull turns a NULL foreign key into a null reference instead of an object with ID 0.
		gDTransaction.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(index++);
		gDTransaction.setCustomer(rs.wasNull() ? null : new Customer(id));
		gDTransaction.setGdTransactionType(rs.getInt(index++));
		gDTransaction.setCreationDate(rs.getTimestamp(index++));
		id = rs.getLong(index++);
		gDTransaction.setStatus(rs.wasNull() ? null : new Status(id));
		gDTransaction.setGarmentDispenserCode(rs.getString(index++));
		// Here no wasNull check is made, so a NULL wearer number is read as 0.
		gDTransaction.setWearerNumber(rs.getLong(index++));
		gDTransaction.setPrimaryID(rs.getString(index++));
		gDTransaction.setSecondaryID(rs.getString(index++));
		gDTransaction.setLastIssueDate(rs.getDate(index++));
		gDTransaction.setProductCode(rs.getString(index++));
		gDTransaction.setSizeCode(rs.getString(index++));
		gDTransaction.setGradeCode(rs.getString(index++));
		gDTransaction.setNumberOfWashings(rs.getInt(index++));
		// Only 'Y' gives true; 'N', NULL or any other value gives false. The same applies to the
		// two flags below.
		gDTransaction.setCustomerOwned("Y".equals(rs.getString(index++)));
		gDTransaction.setPersonalizedItem("Y".equals(rs.getString(index++)));
		gDTransaction.setAdminNr(rs.getString(index++));
		gDTransaction.setWearerName(rs.getString(index++));
		gDTransaction.setDummyForPool("Y".equals(rs.getString(index++)));
		gDTransaction.setExportTimestamp(rs.getTimestamp(index++));
		gDTransaction.setResponseCode(rs.getString(index++));
		gDTransaction.setResponseMessage(rs.getString(index++));
		gDTransaction.setSystemUserID(rs.getLong(index++));
		gDTransaction.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, GDTransaction gDTransaction, long sysUserID) throws Exception {
		long id;
		try {
			// A failure to get the next ID is rethrown as an SQLException with a localized
			// message, and the original exception is kept as the cause.
			id = getTableNextID(Transaction.getConnection(), "GDTRANSACTION");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		gDTransaction.setID(id);
		stmt.setLong(1, id);
		// The ID is at parameter 1, so the columns start at 2. The insert's row count is not
		// checked.
		bind(stmt, 2, gDTransaction, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, GDTransaction gDTransaction, long sysUserID) throws Exception {
		// Binding from 1 fills parameters 1 to 24 and returns 25, the where-clause position of the
		// ID.
		int index = bind(stmt, 1, gDTransaction, sysUserID);
		stmt.setLong(index, gDTransaction.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Writes the 24 columns in SELECT_ALL order and returns the next free index: from 2 it returns
	 * 26, from 1 it returns 25. The creation date comes from the object, but TIMESTAMP is always
	 * the current time.
	 */
	private static int bind(PreparedStatement stmt, int index, GDTransaction gDTransaction, long sysUserID) throws SQLException {
		setID(stmt, index++, gDTransaction.getBusinessUnit());
		setID(stmt, index++, gDTransaction.getCustomer());
		stmt.setInt(index++, gDTransaction.getGdTransactionType());
		stmt.setTimestamp(index++, gDTransaction.getCreationDate());
		setID(stmt, index++, gDTransaction.getStatus());
		stmt.setString(index++, gDTransaction.getGarmentDispenserCode());
		stmt.setLong(index++, gDTransaction.getWearerNumber());
		stmt.setString(index++, gDTransaction.getPrimaryID());
		stmt.setString(index++, gDTransaction.getSecondaryID());
		stmt.setDate(index++, gDTransaction.getLastIssueDate());
		stmt.setString(index++, gDTransaction.getProductCode());
		stmt.setString(index++, gDTransaction.getSizeCode());
		stmt.setString(index++, gDTransaction.getGradeCode());
		stmt.setInt(index++, gDTransaction.getNumberOfWashings());
		stmt.setString(index++, gDTransaction.isCustomerOwned() ? "Y" : "N");
		stmt.setString(index++, gDTransaction.isPersonalizedItem() ? "Y" : "N");
		stmt.setString(index++, gDTransaction.getAdminNr());
		stmt.setString(index++, gDTransaction.getWearerName());
		stmt.setString(index++, gDTransaction.isDummyForPool() ? "Y" : "N");
		stmt.setTimestamp(index++, gDTransaction.getExportTimestamp());
		stmt.setString(index++, gDTransaction.getResponseCode());
		stmt.setString(index++, gDTransaction.getResponseMessage());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	/**
	 * Writes NULL both for a missing object and for one whose ID is 0 or negative.
	 */
	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public ArrayList<GDTransaction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list is created only after the query has run. If an exception occurs earlier and the
		// handler returns, the method returns null rather than an empty list.
		ArrayList<GDTransaction> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// Rows are ordered by ID.
			stmt = con.prepareStatement(sqlStatement + " order by GDTRANSACTION_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				GDTransaction gDTransaction = new GDTransaction(rs.getLong(1));
				populate(rs, gDTransaction);
				al.add(gDTransaction);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps selection-criteria property names to columns. Any other name throws
		// IllegalArgumentException, and a null name throws NullPointerException from equals.
		if (property.equals("status"))
			return "STATUS_ID";
		else if (property.equals("customer"))
			return "CUSTOMER_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The transactions with the status (new ones: GD 10) made at the business units of the plant
	 * with this code, oldest first, with their customers' numbers.
	 */
	public List<GDTransaction> getTransactionsForPlant(String plantCode, long statusID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<GDTransaction> al = new ArrayList<>();
		try {
			// The inner joins to business unit and plant leave out transactions without a business
			// unit. The left join to customer keeps transactions without a customer, with a NULL
			// customer number.
			stmt = con.prepareStatement("select T.GDTRANSACTION_ID, " + COLUMNS_T + ", C.CUSTOMERNUMBER from GDTRANSACTION T "
					+ "join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = T.BUSINESSUNIT_ID join PLANT P on P.PLANT_ID = BU.PLANT_ID "
					+ "left join CUSTOMER C on C.CUSTOMER_ID = T.CUSTOMER_ID where P.CODE = ? and T.STATUS_ID = ? "
					+ "order by T.CREATIONDATE, T.GDTRANSACTION_ID");
			stmt.setString(1, plantCode);
			stmt.setLong(2, statusID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				GDTransaction gdTransaction = new GDTransaction(rs.getLong(1));
				populate(rs, gdTransaction);
				if (gdTransaction.getCustomer() != null)
					gdTransaction.getCustomer().setNumber(rs.getLong(COLUMN_COUNT + 2));
				al.add(gdTransaction);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The transaction gets the status, the export moment (when given) and the answer of the
	 * dispenser (when given).
	 */
	public int updateStatus(long gdTransactionID, long statusID, Timestamp exportTimestamp, String responseCode, String responseMessage)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// nvl keeps the stored value whenever a null is bound, so the export moment and
			// response are changed only when given. Status, user and timestamp are always
			// overwritten.
			stmt = Transaction.getConnection().prepareStatement("update GDTRANSACTION set STATUS_ID = ?, "
					+ "EXPORTTIMESTAMP = nvl(?, EXPORTTIMESTAMP), RESPONSECODE = nvl(?, RESPONSECODE), RESPONSEMESSAGE = nvl(?, RESPONSEMESSAGE), "
					+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where GDTRANSACTION_ID = ?");
			stmt.setLong(1, statusID);
			stmt.setTimestamp(2, exportTimestamp);
			stmt.setString(3, responseCode);
			stmt.setString(4, responseMessage);
			stmt.setLong(5, getSysUserID());
			stmt.setTimestamp(6, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(7, gdTransactionID);
			// Returns the number of updated rows, which is 0 when no transaction has this ID.
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		// This point is reached only when the exception handler returns instead of throwing.
		return 0;
	}
}
