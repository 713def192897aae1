/*
 * Persists the lines of a soil count in SOILCOUNTLINE as children of the count. The constructor
 * passes the insert, update and delete SQL to the superclass and sets the load,
 * remove-all-by-count and lock statements. loadAll reads every line of one count and loadInfo
 * reloads a single line; both map rows through readRow. create and store receive the parent ID and
 * write it as SOILCOUNT_ID through createOrStore, and getParentID reads that ID back from a line's
 * soil count. getUnique finds the line with the same count, product, size, finishing method and
 * loan flag.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Lines of soil counts (SOILCOUNTLINE): what was counted per product, size and finishing method,
 * loans apart (UNRELATEDLOAN).
 */
@Repository
public class PDSoilCountLine extends PDPOChild<SoilCountLine> {

	/**
	 * There are twelve columns: the ID at index 1, then the eleven that readRow reads from index
	 * 2, in this order.
	 */
	private static final String SELECT = "select SOILCOUNTLINE_ID, SOILCOUNT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, COUNTKEYPAD,"
			+ " COUNTED, COUNTABUSED, DELAYEDEVENEXCHANGE, UNRELATEDLOAN, SYSTEMUSER_ID, TIMESTAMP from SOILCOUNTLINE";

	public PDSoilCountLine() {
		super("insert into SOILCOUNTLINE (SOILCOUNTLINE_ID, SOILCOUNT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, COUNTKEYPAD, COUNTED,"
				+ " COUNTABUSED, DELAYEDEVENEXCHANGE, UNRELATEDLOAN, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(12) + ")",
				"update SOILCOUNTLINE set SOILCOUNT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, COUNTKEYPAD = ?, COUNTED = ?,"
						+ " COUNTABUSED = ?, DELAYEDEVENEXCHANGE = ?, UNRELATEDLOAN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SOILCOUNTLINE_ID = ?",
				"delete from SOILCOUNTLINE where SOILCOUNTLINE_ID = ?");
		LOAD = SELECT + " where SOILCOUNTLINE_ID = ?";
		// Deletes every line of one soil count, keyed by SOILCOUNT_ID rather than by the line's
		// own ID.
		REMOVE_ALL = "delete from SOILCOUNTLINE where SOILCOUNT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SOILCOUNTLINE where SOILCOUNTLINE_ID = ? for update";
	}

	@Override
	public ArrayList<SoilCountLine> loadAll(long soilCountID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SoilCountLine> al = new ArrayList<>();
		try {
			// Lines come back in ID order; a count without lines gives an empty list, not null.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where SOILCOUNT_ID = ? order by SOILCOUNTLINE_ID");
			stmt.setLong(1, soilCountID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				SoilCountLine line = new SoilCountLine(rs.getLong(1));
				readRow(rs, line);
				al.add(line);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, SoilCountLine line) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, line.getID());
			rs = stmt.executeQuery();
			// A missing line raises an SQLException with the NO_DATA_FOUND code.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readRow(rs, line);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void readRow(ResultSet rs, SoilCountLine line) throws SQLException {
		int index = 2;
		// Each reference is built without a wasNull check, so a NULL foreign key gives an object
		// with ID 0, because getLong returns 0 for SQL NULL.
		line.setSoilCount(new SoilCount(rs.getLong(index++)));
		line.setProduct(new Product(rs.getLong(index++)));
		line.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
		line.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
		line.setCountKeyPad(rs.getInt(index++));
		line.setCounted(rs.getInt(index++));
		line.setCountAbused(rs.getInt(index++));
		line.setDelayedEvenExchange(rs.getInt(index++));
		// Only Y reads as an unrelated loan; N, any other value and NULL give false.
		line.setUnrelatedLoan("Y".equals(rs.getString(index++)));
		line.setSystemUserID(rs.getLong(index++));
		line.setTimestamp(rs.getTimestamp(index));
	}

	/**
	 * The ID of the line of the same soil count, product, size, finishing method and loan flag,
	 * or -1.
	 */
	@Override
	public long getUnique(SoilCountLine line) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select SOILCOUNTLINE_ID from SOILCOUNTLINE where SOILCOUNT_ID = ? and PRODUCT_ID = ?"
					+ " and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and UNRELATEDLOAN = ?");
			stmt.setLong(1, line.getSoilCount().getID());
			stmt.setLong(2, line.getProduct().getID());
			stmt.setLong(3, line.getSizeDefinition().getID());
			stmt.setLong(4, line.getFinishingMethod().getID());
			// The loan flag is part of the key, so one count can hold two lines for the same
			// product, size and finishing method: one with Y and one with N.
			stmt.setString(5, line.isUnrelatedLoan() ? "Y" : "N");
			rs = stmt.executeQuery();
			// If several rows match, only the first ID is returned; -1 means no match.
			if (rs.next())
				return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	private long createOrStore(PreparedStatement stmt, long soilCountID, SoilCountLine line, long sysUserID, boolean createOperation)
			throws SQLException {
		long id = 0;
		int index = 1;
		// On insert the new ID is set on the line and bound first, giving twelve parameters. On
		// update the ID goes last, at 12, after the eleven set columns.
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "SOILCOUNTLINE");
			line.setID(id);
			stmt.setLong(index++, id);
		}
		// The soil count ID comes from the soilCountID argument, not from the line's own soil
		// count reference.
		stmt.setLong(index++, soilCountID);
		stmt.setLong(index++, line.getProduct().getID());
		stmt.setLong(index++, line.getSizeDefinition().getID());
		stmt.setLong(index++, line.getFinishingMethod().getID());
		stmt.setInt(index++, line.getCountKeyPad());
		stmt.setInt(index++, line.getCounted());
		stmt.setInt(index++, line.getCountAbused());
		stmt.setInt(index++, line.getDelayedEvenExchange());
		stmt.setString(index++, line.isUnrelatedLoan() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, line.getID());
		// Only an update that matches no row raises NO_DATA_FOUND; updates return 0.
		if (stmt.executeUpdate() == 0 && !createOperation)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, SoilCountLine po, long sysUserID) throws Exception {
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, SoilCountLine po, long sysUserID) throws Exception {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The line's soil count must be set, and the object is cast to SoilCountLine without a
		// type check.
		return ((SoilCountLine) po).getSoilCount().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "";
	}
}
