package obvatia.dal.printing;

import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.printing.dtos.LabelPrinterResponseDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * The label print jobs of the print queue (PRINTQUEUE) that a local print server prints on the
 * label printer of the workstation that queued them.
 */
@Repository
public class PDLabelPrintJob implements IPersistenceDelegateBasic {

	private static final String SQL_LOAD_JOB = "select PQ.LABELCONTENT,\n"
			+ "       LL.CODE,\n"
			+ "       (select min(PPW.PRINTERNAME)\n"
			+ "          from PRINTERPERWORKSTATION PPW\n"
			+ "         where PPW.WORKSTATION_ID = PQ.WORKSTATION_ID\n"
			+ "           and PPW.LABELPRINTER = 'Y') LABELPRINTER\n"
			+ "  from PRINTQUEUE PQ\n"
			+ "  join SYSTEMUSER SU\n"
			+ "    on SU.SYSTEMUSER_ID = PQ.SYSTEMUSER_ID\n"
			+ "  left outer join LABELLAYOUT LL\n"
			+ "    on LL.LABELLAYOUT_ID = PQ.LABELLAYOUT_ID\n"
			+ " where PQ.PRINTQUEUE_ID = ?\n"
			+ "   and upper(SU.USERNAME) = upper(?)";

	/**
	 * PRINTDATE comes from the database clock, not the application server's.
	 */
	private static final String SQL_UPDATE_PRINTED = "update PRINTQUEUE set PRINTED = ?, PRINTDATE = SYSDATE where PRINTQUEUE_ID = ?";

	/**
	 * The label job queued by the system user: its content, the label printer of its workstation
	 * and a file name of layout code and job ID; null when there is no such job.
	 */
	public LabelPrinterResponseDTO loadLabelPrintJob(long printQueueID, String sysUser) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SQL_LOAD_JOB);
			stmt.setLong(1, printQueueID);
			stmt.setString(2, sysUser);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			LabelPrinterResponseDTO job = new LabelPrinterResponseDTO();
			job.setFileContentString(rs.getString(1));
			String layoutCode = rs.getString(2);
			// For layout code "A" and job 42 the name is "A_42.txt"; without a layout it is
			// "LABEL_42.txt".
			job.setFileName((layoutCode != null ? layoutCode : "LABEL") + "_" + printQueueID + ".txt");
			job.setLabelPrinterPath(rs.getString(3));
			return job;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Records whether the job printed; answers the number of jobs updated (0 when there is none).
	 */
	public int updatePrinted(long printQueueID, boolean printed) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SQL_UPDATE_PRINTED);
			stmt.setString(1, printed ? "Y" : "N");
			stmt.setLong(2, printQueueID);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return 0;
	}
}
