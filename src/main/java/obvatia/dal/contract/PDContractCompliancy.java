package obvatia.dal.contract;

import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * Reads CONTRACTCOMPLIANCY: per contract and component group the rule by which the customers of
 * the contract have to comply with it.
 */
@Repository
public class PDContractCompliancy implements IPersistenceDelegateBasic {

	/**
	 * The compliancy rule of the contract for the component group; 0 when the contract has none.
	 */
	public int getContractCompliancyForGroupNumber(long contractID, int groupNumber) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Returns 0 when no row exists, when COMPLIANCYRULE is NULL (getInt reads 0), and when
			// the handler returns after a failure.
			stmt = Transaction.getConnection().prepareStatement("select COMPLIANCYRULE from CONTRACTCOMPLIANCY where CONTRACT_ID = ? and GROUPNUMBER = ?");
			stmt.setLong(1, contractID);
			stmt.setInt(2, groupNumber);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}
}
