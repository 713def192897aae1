/*
 * Maps OptimaHistory objects to OPTIMAHISTORY rows, each linking a batch job and a product by ID
 * with a quantity, a delivered flag and a registration time. create gets a new ID from the table's
 * ID source and binds it ahead of the shared bind routine. store uses the same routine and binds
 * the ID last, for STORE's where clause. populate serves both loadInfo and getCollection and reads
 * in SELECT_ALL order, so the statements, bind and populate must all keep one column order.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.scan.BatchJob;
import obvatia.bl.scan.OptimaHistory;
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

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for OPTIMAHISTORY: the production counts of the batch jobs.
 */
@Repository
public class PDOptimaHistory extends PersistenceDelegate<OptimaHistory> {

	private static final String SELECT_ALL = "select OPTIMAHISTORY_ID, BATCHJOB_ID, PRODUCT_ID, QUANTITY, DELIVERED, REGISTRATIONTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP "
			+ "from OPTIMAHISTORY where 0 = 0 ";

	public PDOptimaHistory() {
		CREATE = "insert into OPTIMAHISTORY (OPTIMAHISTORY_ID, BATCHJOB_ID, PRODUCT_ID, QUANTITY, DELIVERED, REGISTRATIONTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		STORE = "update OPTIMAHISTORY set BATCHJOB_ID = ?, PRODUCT_ID = ?, QUANTITY = ?, DELIVERED = ?, REGISTRATIONTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where OPTIMAHISTORY_ID = ?";
		REMOVE = "delete from OPTIMAHISTORY where OPTIMAHISTORY_ID = ?";
		LOAD = SELECT_ALL + " and OPTIMAHISTORY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from OPTIMAHISTORY where OPTIMAHISTORY_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, OptimaHistory optimaHistory) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, optimaHistory.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, optimaHistory);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reading starts at column 2, the ID being on the object already. wasNull keeps an SQL NULL
	 * batch job or product from becoming an object with ID 0, while a NULL quantity simply reads
	 * as 0.
	 */
	private static void populate(ResultSet rs, OptimaHistory optimaHistory) throws SQLException {
		int index = 2;
		long id;
		id = rs.getLong(index++);
		optimaHistory.setBatchJob(rs.wasNull() ? null : new BatchJob(id));
		id = rs.getLong(index++);
		optimaHistory.setProduct(rs.wasNull() ? null : new Product(id));
		optimaHistory.setQuantity(rs.getInt(index++));
		// Only the exact string "Y" means delivered; "N", NULL or any other value reads as false.
		optimaHistory.setDelivered("Y".equals(rs.getString(index++)));
		optimaHistory.setRegistrationTimestamp(rs.getTimestamp(index++));
		optimaHistory.setSystemUserID(rs.getLong(index++));
		optimaHistory.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, OptimaHistory optimaHistory, long sysUserID) throws Exception {
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "OPTIMAHISTORY");
		} catch (Exception ex) {
			// Any failure to get the next ID is rethrown as an SQLException that carries the
			// resource-bundle message and the cause.
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		optimaHistory.setID(id);
		stmt.setLong(1, id);
		// With the ID at position 1, bind fills positions 2 to 8: batch job, product, quantity,
		// delivered, registration time, user and timestamp.
		bind(stmt, 2, optimaHistory, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, OptimaHistory optimaHistory, long sysUserID) throws Exception {
		// Starting from 1, bind fills positions 1 to 7 and returns 8, the place of the
		// where-clause ID.
		int index = bind(stmt, 1, optimaHistory, sysUserID);
		stmt.setLong(index, optimaHistory.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	private static int bind(PreparedStatement stmt, int index, OptimaHistory optimaHistory, long sysUserID) throws SQLException {
		setID(stmt, index++, optimaHistory.getBatchJob());
		setID(stmt, index++, optimaHistory.getProduct());
		stmt.setInt(index++, optimaHistory.getQuantity());
		// The flag is written as "Y" or "N", the pair that populate reads back.
		stmt.setString(index++, optimaHistory.isDelivered() ? "Y" : "N");
		// The registration time comes from the object, while the TIMESTAMP column bound below is
		// always the moment of saving.
		stmt.setTimestamp(index++, optimaHistory.getRegistrationTimestamp());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		// An ID of 0 or less counts as no reference and is written as NULL.
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public ArrayList<OptimaHistory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<OptimaHistory> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// Ordering by ID returns the rows in the sequence their IDs were drawn.
			stmt = con.prepareStatement(sqlStatement + " order by OPTIMAHISTORY_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				OptimaHistory optimaHistory = new OptimaHistory(rs.getLong(1));
				populate(rs, optimaHistory);
				al.add(optimaHistory);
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
		// Only "batchJob" and "product" are accepted as property names in selection criteria; any
		// other name throws.
		if (property.equals("batchJob"))
			return "BATCHJOB_ID";
		else if (property.equals("product"))
			return "PRODUCT_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}
}
