package obvatia.dal.uhf;

import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * The UHF readers attached to the workstations (WORKSTATIONUHFREADER, one row per reader in
 * SEQUENCENUMBER order). A UHF reader reads all tags in its field at once: a workstation with a
 * reader has a multi-read device.
 */
@Repository
public class PDWorkstationUHFReader implements IPersistenceDelegateBasic {

	/**
	 * Counts this workstation's reader rows. count(1) always returns one row, so the rs.next()
	 * check only guards the read. If the handler returns instead of throwing, a failed query
	 * answers false, the same as no reader.
	 */
	public boolean areMultiReadUHFReadersAttachedToWorkstation(long workstationID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(1) from WORKSTATIONUHFREADER where WORKSTATION_ID = ? ");
			stmt.setLong(1, workstationID);
			rs = stmt.executeQuery();
			return rs.next() && rs.getLong(1) > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
