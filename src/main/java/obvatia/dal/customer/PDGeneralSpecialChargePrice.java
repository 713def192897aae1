/*
 * Builds all its SQL in the constructor from the shared SELECT prefix. It decodes rows in readRow
 * and binds writes in createOrStore, which keeps the column order of the insert and update texts:
 * list, special charge, price, start date, user and timestamp. getCollection and loadInfo both
 * rely on readRow starting at column 2, after the ID.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSpecialChargePrice;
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
 * The special charge prices of general price lists (GENERALSPECIALCHARGEPRICE).
 */
@Repository
public class PDGeneralSpecialChargePrice extends PersistenceDelegate<GeneralSpecialChargePrice> {

	/**
	 * The trailing space lets " where …" be appended directly. LOAD and getCollection both build
	 * on this prefix.
	 */
	private static final String SELECT = "select GENERALSPECIALCHARGEPRICE_ID, GENERALPRICELIST_ID, SPECIALCHARGE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from GENERALSPECIALCHARGEPRICE ";

	public PDGeneralSpecialChargePrice() {
		// Seven placeholders on insert, with the ID first. The update also has seven, with the ID
		// last.
		CREATE = "insert into GENERALSPECIALCHARGEPRICE (GENERALSPECIALCHARGEPRICE_ID, GENERALPRICELIST_ID, SPECIALCHARGE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
		STORE = "update GENERALSPECIALCHARGEPRICE set GENERALPRICELIST_ID = ?, SPECIALCHARGE_ID = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALSPECIALCHARGEPRICE_ID = ?";
		REMOVE = "delete from GENERALSPECIALCHARGEPRICE where GENERALSPECIALCHARGEPRICE_ID = ?";
		LOAD = SELECT + " where GENERALSPECIALCHARGEPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GENERALSPECIALCHARGEPRICE where GENERALSPECIALCHARGEPRICE_ID = ? for update";
	}

	@Override
	public ArrayList<GeneralSpecialChargePrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list is created before the query. If the handler returns after a failure, the caller
		// gets an empty or partly filled list rather than null.
		ArrayList<GeneralSpecialChargePrice> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			// The WHERE text and its bound values come from the same criteria, so binding happens
			// only when a clause was added.
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Column 1 is the ID. readRow reads the six columns that follow.
				GeneralSpecialChargePrice generalSpecialChargePrice = new GeneralSpecialChargePrice(rs.getLong(1));
				readRow(rs, generalSpecialChargePrice, 2);
				al.add(generalSpecialChargePrice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, GeneralSpecialChargePrice generalSpecialChargePrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, generalSpecialChargePrice.getID());
			rs = stmt.executeQuery();
			// No matching row raises an SQLException with vendor code 1403 and an empty message
			// and state.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, generalSpecialChargePrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, GeneralSpecialChargePrice generalSpecialChargePrice, int index) throws SQLException {
		// wasNull is checked straight after each getLong, because a NULL key would otherwise read
		// as ID 0.
		long generalPriceListID = rs.getLong(index++);
		generalSpecialChargePrice.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		long specialChargeID = rs.getLong(index++);
		generalSpecialChargePrice.setSpecialCharge(rs.wasNull() ? null : new SpecialCharge(specialChargeID));
		generalSpecialChargePrice.setPrice(rs.getDouble(index++));
		generalSpecialChargePrice.setStartDate(rs.getDate(index++));
		generalSpecialChargePrice.setSystemUserID(rs.getLong(index++));
		generalSpecialChargePrice.setTimestamp(rs.getTimestamp(index++));
		// Starting at 2 and reading six columns, the method returns 8.
		return index;
	}

	/**
	 * On insert, positions run ID 1, list 2, special charge 3, price 4, start date 5, user 6,
	 * timestamp 7. On update, list 1 through timestamp 6, then the ID at 7.
	 */
	private long createOrStore(PreparedStatement stmt, GeneralSpecialChargePrice generalSpecialChargePrice, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// Any failure from getTableNextID propagates unchanged, without the resource-bundle
			// message the other price delegates add.
			id = getTableNextID(Transaction.getConnection(), "GENERALSPECIALCHARGEPRICE");
			generalSpecialChargePrice.setID(id);
			stmt.setLong(index++, id);
		}
		// Null references are bound as NUMERIC NULL so that later positions stay aligned.
		if (generalSpecialChargePrice.getGeneralPriceList() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalSpecialChargePrice.getGeneralPriceList().getID());
		if (generalSpecialChargePrice.getSpecialCharge() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, generalSpecialChargePrice.getSpecialCharge().getID());
		stmt.setDouble(index++, generalSpecialChargePrice.getPrice());
		stmt.setDate(index++, generalSpecialChargePrice.getStartDate());
		// The sysUserID argument is stored, and the timestamp is the current local time, not the
		// object's field.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, generalSpecialChargePrice.getID());
		int rows = stmt.executeUpdate();
		// Only updates treat zero affected rows as an error.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, GeneralSpecialChargePrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, GeneralSpecialChargePrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
