package obvatia.dal.garment;

import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.stereotype.Repository;

/**
 * The stock of a stockroom: per product and size its stock definition (STOCKDEFINITIONPERITEM, the
 * stockroom's own stock, not a customer's, with its minimum stock), per quality grade its reservation
 * row (STOCKRESERVATIONPERGRADE) and per location of the stockroom (STOCKROOMLOCATION) the quantity
 * not coded uniquely (STOCKQUANTITY).
 */
@Repository
public class PDStockQuantity implements IPersistenceDelegateBasic {

	/**
	 * The location of the stockroom by area (null: none), row and location; -1 when there is none.
	 */
	public long getStockRoomLocationID(long stockRoomID, String area, String row, String location) throws ServerArchipelException {
		// NVL turns a null area on both sides into a space, so a null area matches a location
		// without one; a plain = never matches null.
		return selectID("select STOCKROOMLOCATION_ID from STOCKROOMLOCATION where STOCKROOM_ID = ? and NVL(AREA, ' ') = NVL(?, ' ') "
				+ " and LOCATIONROW = ? and LOCATION = ?", stockRoomID, area, row, location);
	}

	/**
	 * The stockroom's own stock definition of the product and size, made when there is none.
	 */
	public long getOrCreateStockDefinitionID(long stockRoomID, long productID, long sizeDefinitionID) throws ServerArchipelException {
		String select = "select STOCKDEFINITIONPERITEM_ID from STOCKDEFINITIONPERITEM where STOCKROOM_ID = ? and PRODUCT_ID = ? "
				+ " and SIZEDEFINITION_ID = ? and CUSTOMER_ID is null";
		long id = selectID(select, stockRoomID, productID, sizeDefinitionID);
		// selectID gives -1 when there is no row or the handler returns after an error.
		if (id <= 0) {
			id = nextID("STOCKDEFINITIONPERITEM");
			// New definitions are not customer owned and start with a minimum stock of 0.
			execute("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED, "
					+ " MINIMUMSTOCKQUANTITY, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, 'N', 0, ?, ?)", id, stockRoomID, productID, sizeDefinitionID,
					ServerSessionMgr.getCurrentSysUserID(), Timestamp.valueOf(LocalDateTime.now()));
		}
		return id;
	}

	/**
	 * The reservation row of the stock definition for the quality grade, made when there is none.
	 */
	public long getOrCreateStockReservationPerGradeID(long stockDefinitionID, long qualityGradeID) throws ServerArchipelException {
		long id = selectID("select STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE where STOCKDEFINITIONPERITEM_ID = ? and QUALITYGRADE_ID = ?",
				stockDefinitionID, qualityGradeID);
		if (id <= 0) {
			id = nextID("STOCKRESERVATIONPERGRADE");
			execute("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, SYSTEMUSER_ID, "
					+ " TIMESTAMP) values (?, ?, ?, ?, ?)", id, stockDefinitionID, qualityGradeID, ServerSessionMgr.getCurrentSysUserID(),
					Timestamp.valueOf(LocalDateTime.now()));
		}
		return id;
	}

	/**
	 * Sets the quantity not coded uniquely of the grade's stock at the location.
	 */
	public void setQuantityNonUnique(long stockReservationPerGradeID, long stockRoomLocationID, long quantity) throws ServerArchipelException {
		// One timestamp and user serve both the update and the insert.
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		long sysUserID = ServerSessionMgr.getCurrentSysUserID();
		// Update first; insert only when no row matched. The unique quantity of an existing row is
		// kept, a new row starts with 0.
		if (execute("update STOCKQUANTITY set QTYNONUNIQUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKRESERVATIONPERGRADE_ID = ? "
				+ " and STOCKROOMLOCATION_ID = ?", quantity, sysUserID, now, stockReservationPerGradeID, stockRoomLocationID) == 0) {
			execute("insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE, QTYUNIQUE, "
					+ " SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, 0, ?, ?)", nextID("STOCKQUANTITY"), stockReservationPerGradeID,
					stockRoomLocationID, quantity, sysUserID, now);
		}
	}

	/**
	 * Sets the minimum stock quantity of the stock definition.
	 */
	public void updateMinimumStockQuantity(long stockDefinitionID, long minimumStockQuantity) throws ServerArchipelException {
		execute("update STOCKDEFINITIONPERITEM set MINIMUMSTOCKQUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKDEFINITIONPERITEM_ID = ?",
				minimumStockQuantity, ServerSessionMgr.getCurrentSysUserID(), Timestamp.valueOf(LocalDateTime.now()), stockDefinitionID);
	}

	/**
	 * Returns -1 when the handler returns instead of throwing.
	 */
	private static long nextID(String table) throws ServerArchipelException {
		try {
			return PersistenceDelegate.getTableNextID(table);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		}
	}

	private static long selectID(String sqlStatement, Object... values) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sqlStatement);
			bind(stmt, values);
			rs = stmt.executeQuery();
			// -1 when no row matches.
			return rs.next() ? rs.getLong(1) : -1;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	private static int execute(String sqlStatement, Object... values) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(sqlStatement);
			bind(stmt, values);
			return stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		// Also 0 when the handler returns after an error, which setQuantityNonUnique reads as no
		// row updated.
		return 0;
	}

	/**
	 * Binds the values in order from parameter 1; null is bound as a VARCHAR null, so a null area
	 * reaches NVL as null.
	 */
	private static void bind(PreparedStatement stmt, Object[] values) throws SQLException {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				stmt.setNull(i + 1, java.sql.Types.VARCHAR);
			} else {
				stmt.setObject(i + 1, values[i]);
			}
		}
	}
}
