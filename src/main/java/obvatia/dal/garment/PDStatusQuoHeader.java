package obvatia.dal.garment;

import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * The status quos taken (table STATUSQUOHEADER): the state of stock and rent fixed on a date, per
 * status quo type and plant.
 */
@Repository
public class PDStatusQuoHeader implements IPersistenceDelegateBasic {

	/**
	 * The ID of the last status quo of the type dated between from and to (both included), of the
	 * plant (-1: any plant) and customer (null: any customer); null when there is none.
	 */
	public Long getLastSQForSQType(int statusQuoType, long plantID, Date fromDate, Date toDate, Long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Plant and customer conditions are added only when given, so the binds below must
			// follow the same conditions in the same order.
			stmt = Transaction.getConnection().prepareStatement("select STATUSQUOHEADER_ID from STATUSQUOHEADER where STATUSQUOTYPE = ? "
					+ " and STATUSQUODATE between ? and ?" + (plantID == -1 ? "" : " and PLANT_ID = ?") + (customerID == null ? "" : " and CUSTOMER_ID = ?")
					+ " order by STATUSQUODATE desc, STATUSQUOHEADER_ID desc");
			int index = 1;
			stmt.setInt(index++, statusQuoType);
			stmt.setDate(index++, fromDate);
			stmt.setDate(index++, toDate);
			if (plantID != -1) {
				stmt.setLong(index++, plantID);
			}
			if (customerID != null) {
				// This is the last parameter, so the index is not raised.
				stmt.setLong(index, customerID);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached when no row matches or the handler returns after an error.
		return null;
	}
}
