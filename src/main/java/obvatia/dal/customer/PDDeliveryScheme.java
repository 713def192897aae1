/*
 * Maps delivery schemes between the DELIVERYSCHEME table and DeliveryScheme objects. The
 * constructor builds all SQL from one column order. readRow reads that order for getCollection and
 * loadInfo, and createOrStore binds it for create and store, adding the ID first on insert and
 * last on update. Lists are sorted by CODE, and each write records the given system user and the
 * current time.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.DeliveryScheme;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The delivery schemes (DELIVERYSCHEME): deliveries every FREQUENCY weeks from week OFFSETWEEK;
 * a scheme of one customer has its CUSTOMER_ID, a general one none.
 */
@Repository
public class PDDeliveryScheme extends PersistenceDelegate<DeliveryScheme> {

	/**
	 * readRow expects this order from column 2 on: code, description, frequency, offset week,
	 * default flag, user, timestamp.
	 */
	private static final String SELECT = "select DELIVERYSCHEME_ID, CODE, DESCRIPTION, FREQUENCY, OFFSETWEEK, DEFAULTSCHEME, SYSTEMUSER_ID, TIMESTAMP from DELIVERYSCHEME ";

	public PDDeliveryScheme() {
		CREATE = "insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, DESCRIPTION, FREQUENCY, OFFSETWEEK, DEFAULTSCHEME, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		STORE = "update DELIVERYSCHEME set CODE = ?, DESCRIPTION = ?, FREQUENCY = ?, OFFSETWEEK = ?, DEFAULTSCHEME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYSCHEME_ID = ?";
		REMOVE = "delete from DELIVERYSCHEME where DELIVERYSCHEME_ID = ?";
		LOAD = SELECT + " where DELIVERYSCHEME_ID = ?";
		// FOR UPDATE locks the row until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYSCHEME where DELIVERYSCHEME_ID = ? for update";
	}

	@Override
	public ArrayList<DeliveryScheme> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryScheme> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			// The criteria are bound only when a where clause exists, so no values are bound
			// without placeholders.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DeliveryScheme deliveryScheme = new DeliveryScheme(rs.getLong(1));
				readRow(rs, deliveryScheme, 2);
				al.add(deliveryScheme);
			}
		} catch (Exception e) {
			// If the handler returns, the schemes read so far are returned, possibly none.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, DeliveryScheme deliveryScheme) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, deliveryScheme.getID());
			rs = stmt.executeQuery();
			// A missing row surfaces as an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, deliveryScheme, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, DeliveryScheme deliveryScheme, int index) throws SQLException {
		deliveryScheme.setCode(rs.getString(index++));
		// DESCRIPTION fills the user-language description, and createOrStore writes that same
		// field back.
		deliveryScheme.setDescriptionUserLang(rs.getString(index++));
		deliveryScheme.setFrequency(rs.getInt(index++));
		deliveryScheme.setOffsetWeek(rs.getInt(index++));
		// Only 'Y' marks the default scheme; NULL or any other value reads as false.
		deliveryScheme.setDefault("Y".equals(rs.getString(index++)));
		deliveryScheme.setSystemUserID(rs.getLong(index++));
		deliveryScheme.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	private long createOrStore(PreparedStatement stmt, DeliveryScheme deliveryScheme, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// Index walk: on insert the ID is placeholder 1 and the timestamp 8; on update the
			// code starts at 1, the timestamp is 7 and the ID is 8.
			id = getTableNextID(Transaction.getConnection(), "DELIVERYSCHEME");
			deliveryScheme.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, deliveryScheme.getCode());
		stmt.setString(index++, deliveryScheme.getDescriptionUserLang());
		stmt.setInt(index++, deliveryScheme.getFrequency());
		stmt.setInt(index++, deliveryScheme.getOffsetWeek());
		stmt.setString(index++, deliveryScheme.isDefault() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// Server local time, replacing whatever timestamp the object held.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, deliveryScheme.getID());
		int rows = stmt.executeUpdate();
		// Updating a row that no longer exists fails with vendor code 1403; the insert path does
		// not check the count.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, DeliveryScheme po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, DeliveryScheme po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
