/*
 * Maps the colors of a contract line's customized mats to MATCOLOR rows, handled as children of
 * the line through PDPOChild. The constructor hands the insert, update and delete statements to
 * the parent class, which prepares them and then calls create or store. Both of those share
 * bindValues, so the column order in the statements and in bindValues must stay the same. Reads go
 * through getUnique and loadAll, and both build their objects with readRow from the SELECT column
 * list.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.MatColor;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Color;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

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
 * The colors of the customized mats of a contract line (table MATCOLOR, children of the line).
 */
@Repository
public class PDMatColor extends PDPOChild<MatColor> {

	/**
	 * readRow reads this column list by position, 1 to 7, so a new column has to be added at the
	 * same place there.
	 */
	private static final String SELECT = "select MATCOLOR_ID, PRODUCTLISTPERCUSTOMER_ID, COLOR_ID, MATCOLORTYPE, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP "
			+ " from MATCOLOR";

	public PDMatColor() {
		super("insert into MATCOLOR (MATCOLOR_ID, PRODUCTLISTPERCUSTOMER_ID, COLOR_ID, MATCOLORTYPE, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP) "
					+ " values (" + getParams(7) + ")",
			  "update MATCOLOR set PRODUCTLISTPERCUSTOMER_ID = ?, COLOR_ID = ?, MATCOLORTYPE = ?, SEQUENCENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
					+ " where MATCOLOR_ID = ?",
			  "delete from MATCOLOR where MATCOLOR_ID = ?");
		// Removes every color of one contract line at once, keyed by the parent's ID instead of
		// the row's own.
		REMOVE_ALL = "delete from MATCOLOR where PRODUCTLISTPERCUSTOMER_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, MatColor matColor, long sysUserID) throws Exception {
		// Each insert takes a new ID and binds it as parameter 1. The other six values follow from
		// parameter 2, so bindValues returns 8 here.
		long id = getTableNextID(Transaction.getConnection(), "MATCOLOR");
		stmt.setLong(1, id);
		bindValues(stmt, 2, parentID, matColor, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, MatColor matColor, long sysUserID) throws Exception {
		// For an update the six values take parameters 1 to 6, and the ID goes last, into the
		// where clause at parameter 7.
		int index = bindValues(stmt, 1, parentID, matColor, sysUserID);
		stmt.setLong(index, matColor.getID());
		// Zero rows updated means the row no longer exists; it is reported as an SQLException
		// carrying the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds the six non-key values from index on and returns the next free index. A missing color
	 * is stored as NULL, and the timestamp is the server clock at the moment of binding.
	 */
	private static int bindValues(PreparedStatement stmt, int index, long parentID, MatColor matColor, long sysUserID) throws SQLException {
		stmt.setLong(index++, parentID);
		if (matColor.getColor() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, matColor.getColor().getID());
		}
		stmt.setInt(index++, matColor.getMatColorType());
		stmt.setInt(index++, matColor.getSequenceNumber());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		MatColor matColor = (MatColor) po;
		// -1 stands for a color that is not yet attached to a contract line.
		return matColor.getProductListPerCustomer() == null ? -1 : matColor.getProductListPerCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		MatColor matColor = (MatColor) po;
		// For example, type 2 with sequence number 1 gives "Mat color 2/1".
		return "Mat color " + matColor.getMatColorType() + "/" + matColor.getSequenceNumber();
	}

	/**
	 * The color of the mats of the contract line with the color type and sequence number; null when
	 * there is none.
	 */
	public MatColor getUnique(long productListPerCustomerID, int matColorType, int sequenceNumber) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(SELECT + " where PRODUCTLISTPERCUSTOMER_ID = ? and MATCOLORTYPE = ? and SEQUENCENUMBER = ?");
			stmt.setLong(1, productListPerCustomerID);
			stmt.setInt(2, matColorType);
			stmt.setInt(3, sequenceNumber);
			rs = stmt.executeQuery();
			// Only the first matching row is read; any further rows are ignored.
			if (rs.next()) {
				return readRow(rs);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The mat colors of the contract line, by color type and sequence number.
	 */
	@Override
	public List<MatColor> loadAll(long productListPerCustomerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<MatColor> result = new ArrayList<>();
		try {
			stmt = con.prepareStatement(SELECT + " where PRODUCTLISTPERCUSTOMER_ID = ? order by MATCOLORTYPE, SEQUENCENUMBER");
			stmt.setLong(1, productListPerCustomerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(readRow(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The contract line and the color are built from their IDs alone; nothing else of them is
	 * loaded here.
	 */
	private static MatColor readRow(ResultSet rs) throws SQLException {
		MatColor matColor = new MatColor(rs.getLong(1));
		matColor.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(2)));
		// getLong returns 0 for a NULL column, so wasNull has to be checked right after it to tell
		// a missing color from ID 0.
		long colorID = rs.getLong(3);
		matColor.setColor(rs.wasNull() ? null : new Color(colorID));
		matColor.setMatColorType(rs.getInt(4));
		matColor.setSequenceNumber(rs.getInt(5));
		matColor.setSystemUserID(rs.getLong(6));
		matColor.setTimestamp(rs.getTimestamp(7));
		return matColor;
	}
}
