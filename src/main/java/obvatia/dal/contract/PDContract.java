/*
 * Persists CONTRACT rows through PersistenceDelegate, whose SQL fields the constructor fills from
 * the private builders. It also answers three customer questions through CONTRACTCUSTOMER.
 * getCollection and loadInfo read the ID from column 1 and pass the rest to readRow. create and
 * store both go through createOrStore, which binds values in the column order of the insert and
 * update statements. The select list, insert list, update set list, readRow and createOrStore must
 * keep the same column order.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.Contract;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public class PDContract extends PersistenceDelegate<Contract> {

	public PDContract() {
		// These are the statements the base class prepares for create, store, remove, load and
		// locking.
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<Contract> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Contract> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			// Contracts come back ordered by code.
			stmt = con.prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<Contract>();
			while (rs.next()) {
				Contract contract = new Contract(rs.getLong(1));
				// Starts at 2 because column 1 is the ID, which is passed to the constructor.
				readRow(rs, contract, 2);
				al.add(contract);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Contract contract) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, contract.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, contract, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, Contract contract, int index) throws SQLException {
		contract.setCode(rs.getString(index++));
		contract.setDescription(rs.getString(index++));
		contract.setEndDate(rs.getDate(index++));
		// getInt returns 0 when PURCHASEORDERTYPE is null, and getDate above returns null for a
		// missing end date.
		contract.setPurchaseOrderType(rs.getInt(index++));
		contract.setSystemUserID(rs.getLong(index++));
		contract.setTimestamp(rs.getTimestamp(index++));
		// Example: starting at 2 it reads columns 2 to 7 and returns 8. Callers ignore the value.
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, Contract contract, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		// On insert the new ID goes first, and on update it goes last into the where clause.
		// Example: create binds ID 1, code 2 up to timestamp 7, while store binds code 1 up to
		// timestamp 6 and ID 7.
		if (createOperation) {
			try {
				// A failure to get the next ID is rethrown as an SQLException with the bundle's
				// msgFail_to_get_nextID text.
				id = getTableNextID(Transaction.getConnection(), "CONTRACT");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			// The ID is set on the contract before the insert runs, so the object keeps it even if
			// the insert fails.
			contract.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, contract.getCode());
		stmt.setString(index++, contract.getDescription());
		// A null end date is written as SQL NULL, since setDate needs a value.
		if (contract.getEndDate() == null)
			stmt.setNull(index++, Types.DATE);
		else
			stmt.setDate(index++, contract.getEndDate());
		stmt.setInt(index++, contract.getPurchaseOrderType());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, contract.getID());
		int rows = stmt.executeUpdate();
		// Only an update that touches no row raises 1403; the insert's row count is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Contract po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Contract po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select CONTRACT_ID, CODE, DESCRIPTION, ENDDATE, PURCHASEORDERTYPE, SYSTEMUSER_ID, TIMESTAMP from CONTRACT";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where CONTRACT_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION, ENDDATE, PURCHASEORDERTYPE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
	}

	private static String getSQLUpdate() {
		return "update CONTRACT set CODE = ?, DESCRIPTION = ?, ENDDATE = ?, PURCHASEORDERTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACT_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from CONTRACT where CONTRACT_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from CONTRACT where CONTRACT_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case, so "id" and "ID" both map to CONTRACT_ID.
		if (property.equalsIgnoreCase("ID"))
			return "CONTRACT_ID";
		else if (property.equalsIgnoreCase("code"))
			return "CODE";
		else if (property.equalsIgnoreCase("description"))
			return "DESCRIPTION";
		else if (property.equalsIgnoreCase("endDate"))
			return "ENDDATE";
		else if (property.equalsIgnoreCase("purchaseOrderType"))
			return "PURCHASEORDERTYPE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The contract (ID, code, description) the customer is linked to on the date; null when there
	 * is none.
	 */
	public DTOCode getContractByCustomerAndDate(long customerID, Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// NVL with the date itself treats a missing start or end date as open, so the date
			// always falls inside that side. When several links match, the row first in start date
			// descending order is returned.
			stmt = con.prepareStatement("select C.CONTRACT_ID, C.CODE, C.DESCRIPTION from CONTRACT C join CONTRACTCUSTOMER CC on CC.CONTRACT_ID = C.CONTRACT_ID"
					+ " where CC.CUSTOMER_LINK_ID = ? and ? between NVL(CC.STARTDATE, ?) and NVL(CC.ENDDATE, ?) order by CC.STARTDATE desc");
			stmt.setLong(1, customerID);
			// The same date fills the compared value and both NVL defaults.
			stmt.setDate(2, date);
			stmt.setDate(3, date);
			stmt.setDate(4, date);
			rs = stmt.executeQuery();
			if (rs.next())
				return new DTOCode(rs.getLong(1), rs.getString(2), rs.getString(3));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Whether a contract of one of the customers allows products outside the contract for several
	 * customers (ALLOWNONCONTRPRODMULTICUST).
	 */
	public boolean isContractAllowNonContractProductsMultipleCustomers(List<Long> customerIDs) throws ServerArchipelException {
		// A null or empty list returns false without querying.
		if (customerIDs == null || customerIDs.isEmpty())
			return false;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select 1 from CONTRACT C join CONTRACTCUSTOMER CC on CC.CONTRACT_ID = C.CONTRACT_ID"
					+ " where C.ALLOWNONCONTRPRODMULTICUST = 'Y' and " + prepareConditionsForSqlInSplitted("CC.CUSTOMER_LINK_ID", customerIDs, customerIDs.size()));
			rs = stmt.executeQuery();
			// Any matching contract of any listed customer gives true.
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Whether the contract, which the customer is linked to, enforces the attribute
	 * (CONTRACTATTRIBUTE.ENFORCED).
	 */
	public boolean isContractAttributeEnforced(long customerID, long contractID, long attributeID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The join to CONTRACTCUSTOMER also requires the customer to be linked to that
			// contract, whatever the dates of the link. An enforced attribute on a contract the
			// customer is not linked to gives false.
			stmt = con.prepareStatement("select 1 from CONTRACTATTRIBUTE CA join CONTRACTCUSTOMER CC on CC.CONTRACT_ID = CA.CONTRACT_ID"
					+ " where CA.CONTRACT_ID = ? and CA.ATTRIBUTE_ID = ? and CA.ENFORCED = 'Y' and CC.CUSTOMER_LINK_ID = ?");
			stmt.setLong(1, contractID);
			stmt.setLong(2, attributeID);
			stmt.setLong(3, customerID);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}
}
