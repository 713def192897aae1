/*
 * Stores delivery point opening hours in DELIVERYPOINTOPENINGHOUR. Insert, update and delete SQL
 * go to the superclass constructor, and the load SQL is set after it. create and store bind the
 * shared fields through bindValues and add the ID themselves: first for insert, last for update.
 * getCollection refuses lists, and createOrUpdateInfoForWS picks update or insert by looking up
 * the row for the same delivery point and day.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryPointOpeningHour;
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
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Opening hours of delivery points per day of the week (table DELIVERYPOINTOPENINGHOUR, one row per
 * delivery point and day).
 */
@Repository
public class PDDeliveryPointOpeningHour extends PersistenceDelegate<DeliveryPointOpeningHour> {

	public PDDeliveryPointOpeningHour() {
		super("insert into DELIVERYPOINTOPENINGHOUR (DELIVERYPOINTOPENINGHOUR_ID, DELIVERYPOINT_ID, DAY_ID, OPENINGTIME, CLOSINGTIME, "
					+ "SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")",
			  "update DELIVERYPOINTOPENINGHOUR set DELIVERYPOINT_ID = ?, DAY_ID = ?, OPENINGTIME = ?, CLOSINGTIME = ?, SYSTEMUSER_ID = ?, "
					+ "TIMESTAMP = ? where DELIVERYPOINTOPENINGHOUR_ID = ?",
			  "delete from DELIVERYPOINTOPENINGHOUR where DELIVERYPOINTOPENINGHOUR_ID = ?");
		// The select list leaves out the ID, so loadInfo reads the fields from column 1 rather
		// than 2.
		LOAD = "select DELIVERYPOINT_ID, DAY_ID, OPENINGTIME, CLOSINGTIME, SYSTEMUSER_ID, TIMESTAMP from DELIVERYPOINTOPENINGHOUR "
				+ " where DELIVERYPOINTOPENINGHOUR_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, DeliveryPointOpeningHour openingHour, long sysUserID) throws Exception {
		// The ID fills placeholder 1 and bindValues continues at 2, ending with the timestamp at
		// placeholder 7.
		long id = getTableNextID(Transaction.getConnection(), "DELIVERYPOINTOPENINGHOUR");
		stmt.setLong(1, id);
		bindValues(stmt, 2, openingHour, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, DeliveryPointOpeningHour openingHour, long sysUserID) throws Exception {
		int index = bindValues(stmt, 1, openingHour, sysUserID);
		stmt.setLong(index, openingHour.getID());
		// An update that matches no row for the ID fails with NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds the delivery point, day, opening and closing times, user and current time from index
	 * onward, and returns the next free index; from 1 it returns 7, where store puts the ID. The
	 * delivery point and day must be set, since their IDs are read without a null check.
	 */
	private static int bindValues(PreparedStatement stmt, int index, DeliveryPointOpeningHour openingHour, long sysUserID) throws SQLException {
		stmt.setLong(index++, openingHour.getDeliveryPoint().getID());
		stmt.setLong(index++, openingHour.getDay().getID());
		stmt.setTime(index++, openingHour.getOpeningTime());
		stmt.setTime(index++, openingHour.getClosingTime());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryPointOpeningHour openingHour) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, openingHour.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Columns are read by position 1 to 6, in the order of LOAD.
			openingHour.setDeliveryPoint(new DeliveryPoint(rs.getLong(1)));
			openingHour.setDay(new Day(rs.getLong(2)));
			openingHour.setOpeningTime(rs.getTime(3));
			openingHour.setClosingTime(rs.getTime(4));
			openingHour.setSystemUserID(rs.getLong(5));
			openingHour.setTimestamp(rs.getTimestamp(6));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<DeliveryPointOpeningHour> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Every call fails.
		throw new ServerArchipelException("Opening hours are read per delivery point", "");
	}

	/**
	 * Sets the opening and closing time of the delivery point on the day of openingHour: the row of
	 * that delivery point and day is updated, or created when there is none.
	 */
	public void createOrUpdateInfoForWS(DeliveryPointOpeningHour openingHour, Time openingTime, Time closingTime) throws ServerArchipelException {
		openingHour.setOpeningTime(openingTime);
		openingHour.setClosingTime(closingTime);
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select DELIVERYPOINTOPENINGHOUR_ID from DELIVERYPOINTOPENINGHOUR where DELIVERYPOINT_ID = ? and DAY_ID = ?");
			stmt.setLong(1, openingHour.getDeliveryPoint().getID());
			stmt.setLong(2, openingHour.getDay().getID());
			rs = stmt.executeQuery();
			// A found row gives its ID to openingHour so the update hits that row; otherwise -1
			// marks it as new. For example, delivery point 5 with an existing row for day 3 under
			// ID 42 gets ID 42 and is updated.
			openingHour.setID(rs.next() ? rs.getLong(1) : -1);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Only a positive ID counts as existing, so -1 and 0 both lead to an insert; the times set
		// above are written either way.
		if (openingHour.getID() > 0) {
			storeInfo(openingHour);
		} else {
			createInfo(openingHour);
		}
	}
}
