/*
 * Reads and sets the INUSE flag of an IMAGEPURPOSE row by ID, stamping the current session user
 * and time on each change.
 */
package obvatia.dal.garment;

import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.stereotype.Repository;

/**
 * The in-use flag of the image purposes (IMAGEPURPOSE.INUSE, 'Y'/'N').
 */
@Repository
public class PDImagePurpose implements IPersistenceDelegateBasic {

	public boolean isImagePurposeInUse(long imagePurposeID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select INUSE from IMAGEPURPOSE where IMAGEPURPOSE_ID = ? ");
			stmt.setLong(1, imagePurposeID);
			rs = stmt.executeQuery();
			// Returns false both when no row has this ID and when INUSE holds anything other than
			// 'Y', NULL included.
			return rs.next() && "Y".equals(rs.getString(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// false is also the result when the handler returns after an error.
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public void updateImagePurposeInUse(long imagePurposeID, boolean inUse) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection()
					.prepareStatement("update IMAGEPURPOSE set INUSE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where IMAGEPURPOSE_ID = ? ");
			stmt.setString(1, inUse ? "Y" : "N");
			// The user comes from the current server session, not from a parameter.
			stmt.setLong(2, ServerSessionMgr.getCurrentSysUserID());
			stmt.setTimestamp(3, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(4, imagePurposeID);
			// The row count is ignored, so an unknown ID updates nothing and raises no error.
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
