/*
 * Maps WEARERINVPRICE rows, each a price with a start date for one wearer inventory line, to
 * WearerInvPrice objects and back. The constructor fills the SQL strings that the base class runs.
 * loadInfo and getCollection both pass rows to readRow, which reads every column after the ID.
 * create and store share createOrStore, which binds the same values with the ID first on insert
 * and last on update, stamping the given system user and the current time.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The rent prices of wearer inventory lines (WEARERINVPRICE).
 */
@Repository
public class PDWearerInvPrice extends PersistenceDelegate<WearerInvPrice> {

	/**
	 * Has no where clause, so getCollection can append one built from the selection criteria and
	 * LOAD can append one on the ID; the column order here fixes the indexes that readRow reads.
	 */
	private static final String SELECT = "select WEARERINVPRICE_ID, WEARERINVENTORY_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from WEARERINVPRICE ";

	public PDWearerInvPrice() {
		CREATE = "insert into WEARERINVPRICE (WEARERINVPRICE_ID, WEARERINVENTORY_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update WEARERINVPRICE set WEARERINVENTORY_ID = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVPRICE_ID = ?";
		REMOVE = "delete from WEARERINVPRICE where WEARERINVPRICE_ID = ?";
		LOAD = SELECT + " where WEARERINVPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEARERINVPRICE where WEARERINVPRICE_ID = ? for update";
	}

	@Override
	public ArrayList<WearerInvPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WearerInvPrice> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			// Rows come back with the oldest start date first.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				WearerInvPrice wearerInvPrice = new WearerInvPrice(rs.getLong(1));
				readRow(rs, wearerInvPrice, 2);
				al.add(wearerInvPrice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, WearerInvPrice wearerInvPrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, wearerInvPrice.getID());
			rs = stmt.executeQuery();
			// A missing row is raised as an SQLException with vendor code 1403, so the object is
			// never left half filled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, wearerInvPrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, WearerInvPrice wearerInvPrice, int index) throws SQLException {
		// getLong returns 0 for a null column, so wasNull has to be asked right after it; a null
		// inventory column gives no WearerInventory reference at all.
		long wearerInventoryID = rs.getLong(index++);
		wearerInvPrice.setWearerInventory(rs.wasNull() ? null : new WearerInventory(wearerInventoryID));
		wearerInvPrice.setPrice(rs.getDouble(index++));
		wearerInvPrice.setStartDate(rs.getDate(index++));
		wearerInvPrice.setSystemUserID(rs.getLong(index++));
		wearerInvPrice.setTimestamp(rs.getTimestamp(index++));
		// Starting at 2, this reads columns 2 to 6 and returns 7, the index after TIMESTAMP.
		return index;
	}

	/**
	 * With createOperation the new ID is taken from the table, set on the object and bound as
	 * parameter 1, so the values fill 2 to 6. On update they fill 1 to 5 and the ID goes to
	 * parameter 6 for the where clause. Returns the new ID, or 0 on update.
	 */
	private long createOrStore(PreparedStatement stmt, WearerInvPrice wearerInvPrice, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "WEARERINVPRICE");
			wearerInvPrice.setID(id);
			stmt.setLong(index++, id);
		}
		if (wearerInvPrice.getWearerInventory() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, wearerInvPrice.getWearerInventory().getID());
		stmt.setDouble(index++, wearerInvPrice.getPrice());
		stmt.setDate(index++, wearerInvPrice.getStartDate());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, wearerInvPrice.getID());
		// An update that touched no row is raised as an SQLException; the row count of an insert
		// is not checked.
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, WearerInvPrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, WearerInvPrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
