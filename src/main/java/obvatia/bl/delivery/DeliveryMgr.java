/*
 * Looks up a route control by plant code, route number and driving day for start-my-day, and
 * stamps a route control, by ID, with the start-my-day user name and time. Both methods use the
 * transaction's connection and close only their own statement and result set.
 */
package obvatia.bl.delivery;

import obvatia.bl.GenericManager;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dto.unf.StartMyDayDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.stereotype.Service;

@Service
public class DeliveryMgr extends GenericManager implements IDeliveryMgr {

	@Override
	public StartMyDayDTO getRouteControlForStartMyDay(String plantCode, int routeNumber, long drivingDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select RC.ROUTECONTROL_ID, NVL(RC.SETTLEMENTSTATUS, 0), RC.REVIEWED "
					+ "from ROUTECONTROL RC join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID join PLANT P on P.PLANT_ID = R.PLANT_ID "
					+ "where P.CODE = ? and R.ROUTENUMBER = ? and RC.DRIVINGDATE = ?");
			stmt.setString(1, plantCode);
			stmt.setInt(2, routeNumber);
			// The driving day comes as a long and goes through LocalDate to an SQL DATE, so only
			// the day is compared.
			stmt.setDate(3, Date.valueOf(ABSDateUtils.fromLongToLocalDate(drivingDate)));
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			StartMyDayDTO dto = new StartMyDayDTO();
			dto.setRouteControlId(rs.getLong(1));
			dto.setSettlementStatus(rs.getInt(2));
			// True only for the exact string Y; null or any other value gives false.
			dto.setReview("Y".equals(rs.getString(3)));
			return dto;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// If handle returns instead of throwing, the caller gets null, the same answer as when
			// no row matches.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void writeStartMyDayData(long routeControlID, String username, long timestamp) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update ROUTECONTROL set STARTMYDAYUSERNAME = ?, STARTMYDAYTIMESTAMP = ?, "
					+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTECONTROL_ID = ?");
			stmt.setString(1, username);
			stmt.setTimestamp(2, ABSDateUtils.fromLongToTimestamp(timestamp));
			stmt.setLong(3, ServerSessionMgr.getCurrentSysUserID());
			stmt.setTimestamp(4, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(5, routeControlID);
			// No updated row means no route control with that ID; the SQLException with vendor
			// code 1403 is then caught below and handed to ExceptionHandlerServer like any other
			// SQL failure.
			if (stmt.executeUpdate() == 0)
				throw new SQLException("", "", 1403);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
