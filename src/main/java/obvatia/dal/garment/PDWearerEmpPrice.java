/*
 * Maps WearerEmpPrice rows of WEAREREMPPRICE, each holding an employment, a price and a start
 * date, for the generic persistence delegate. create and store both go through createOrStore,
 * which shifts its placeholders by one depending on whether the new ID leads the insert.
 * getCollection and loadInfo both read through readRow, starting after the ID.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerEmployment;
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
 * The rent prices of wearer employments (WEAREREMPPRICE).
 */
@Repository
public class PDWearerEmpPrice extends PersistenceDelegate<WearerEmpPrice> {

	/**
	 * Column 1 is the ID; readRow reads the five columns after it in this order.
	 */
	private static final String SELECT = "select WEAREREMPPRICE_ID, WEAREREMPLOYMENT_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from WEAREREMPPRICE ";

	public PDWearerEmpPrice() {
		CREATE = "insert into WEAREREMPPRICE (WEAREREMPPRICE_ID, WEAREREMPLOYMENT_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update WEAREREMPPRICE set WEAREREMPLOYMENT_ID = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEAREREMPPRICE_ID = ?";
		REMOVE = "delete from WEAREREMPPRICE where WEAREREMPPRICE_ID = ?";
		LOAD = SELECT + " where WEAREREMPPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEAREREMPPRICE where WEAREREMPPRICE_ID = ? for update";
	}

	@Override
	public ArrayList<WearerEmpPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WearerEmpPrice> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			// Prices come back ordered by start date, oldest first; with no criteria every row of
			// the table is read.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				WearerEmpPrice wearerEmpPrice = new WearerEmpPrice(rs.getLong(1));
				readRow(rs, wearerEmpPrice, 2);
				al.add(wearerEmpPrice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, WearerEmpPrice wearerEmpPrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, wearerEmpPrice.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, wearerEmpPrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, WearerEmpPrice wearerEmpPrice, int index) throws SQLException {
		// Reading starts at the given index, so a caller can read these columns out of a wider
		// row; started at 2, it returns 7.
		long wearerEmploymentID = rs.getLong(index++);
		// wasNull must be checked right after getLong, since a NULL employment reads as 0.
		wearerEmpPrice.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(wearerEmploymentID));
		wearerEmpPrice.setPrice(rs.getDouble(index++));
		wearerEmpPrice.setStartDate(rs.getDate(index++));
		wearerEmpPrice.setSystemUserID(rs.getLong(index++));
		wearerEmpPrice.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * On create, the ID goes to index 1 and the values to 2 to 6; on store, the values take 1 to 5
	 * and the ID goes to 6, the update's where placeholder.
	 */
	private long createOrStore(PreparedStatement stmt, WearerEmpPrice wearerEmpPrice, long sysUserID, boolean createOperation) throws SQLException {
		// Stays 0 on store, so store's call ignores it.
		long id = 0;
		int index = 1;
		if (createOperation) {
			// The new ID is also set on the object before the insert runs.
			id = getTableNextID(Transaction.getConnection(), "WEAREREMPPRICE");
			wearerEmpPrice.setID(id);
			stmt.setLong(index++, id);
		}
		// Only a null employment becomes NULL; an employment object is written with its ID,
		// whatever its value.
		if (wearerEmpPrice.getWearerEmployment() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, wearerEmpPrice.getWearerEmployment().getID());
		stmt.setDouble(index++, wearerEmpPrice.getPrice());
		stmt.setDate(index++, wearerEmpPrice.getStartDate());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, wearerEmpPrice.getID());
		int rows = stmt.executeUpdate();
		// Only store checks the row count: zero rows means the ID is not in the table and raises
		// an SQLException with code 1403. An insert's count is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, WearerEmpPrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, WearerEmpPrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
