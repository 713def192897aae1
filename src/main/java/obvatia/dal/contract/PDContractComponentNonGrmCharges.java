/*
 * Maps rows of CONTRACTCOMPONENTNONGRMCHARGES, keyed by CONTRACT_ID, to
 * ContractComponentNonGrmCharges objects that hold two Y/N charge flags plus audit columns. The
 * constructor puts the insert, update, delete and single-row select texts into inherited fields,
 * which loadInfo and createOrStore bind and run. getCollection runs no query and returns an empty
 * list. A separate method uses a single MERGE to set both flags for a contract, inserting the row
 * when none exists yet.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractComponentNonGrmCharges;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDContractComponentNonGrmCharges extends PersistenceDelegate<ContractComponentNonGrmCharges>{

	public PDContractComponentNonGrmCharges(){

		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE =  " delete from CONTRACTCOMPONENTNONGRMCHARGES where CONTRACT_ID = ? ";
		LOAD = getSQLSelectOneRecord();
	} 

	@Override
	public ArrayList<ContractComponentNonGrmCharges> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		// Returns a new empty list whatever the criteria; no rows are read.
		return new ArrayList<ContractComponentNonGrmCharges>();
	}

	@Override
	public long create(PreparedStatement stmt, ContractComponentNonGrmCharges contractComponentNonGrmCharges,
					long sysUserID) throws Exception {
		return createOrStore(stmt, contractComponentNonGrmCharges, sysUserID, true);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractComponentNonGrmCharges contractComponentNonGrmCharges)
			throws Exception {

		ResultSet rs = null;

		try{

			stmt.setLong(1, contractComponentNonGrmCharges.getID());

			rs = stmt.executeQuery();

			// A missing row gives an SQLException with code 1403, the same code the update path
			// raises.
			if(!rs.next())
				throw new SQLException("", "", 1403);

			// The single-row select leaves out CONTRACT_ID, so column 1 is CHARGERESIDUALVALUE and
			// the object's ID stays as bound.
			int index = 1;
			contractComponentNonGrmCharges.setChargeResidualValue("Y".equals(rs.getString(index++)));
			contractComponentNonGrmCharges.setChargeLossCharge("Y".equals(rs.getString(index++)));
			contractComponentNonGrmCharges.setSystemUserID(rs.getLong(index++));
			contractComponentNonGrmCharges.setTimestamp(rs.getTimestamp(index));
		}finally{
			DbUtils.close(rs);
		}	
	}

	@Override
	public void store(PreparedStatement stmt, ContractComponentNonGrmCharges contractComponentNonGrmCharges,
													long sysUserID) throws Exception {
		createOrStore(stmt, contractComponentNonGrmCharges, sysUserID, false);
	}

	public long createOrStore(PreparedStatement stmt, ContractComponentNonGrmCharges contractComponentNonGrmCharges,
													long sysUserID, boolean createOperation) throws Exception {
		// Create binds CONTRACT_ID, the two flags, the user and the time at positions 1 to 5.
		// Store binds the four values at 1 to 4 and CONTRACT_ID at 5, for the WHERE clause.
		int index=1;

		if(createOperation)
			stmt.setLong(index++, contractComponentNonGrmCharges.getID());// CONTRACT_ID
		stmt.setString(index++, contractComponentNonGrmCharges.isChargeResidualValue()?"Y":"N");//CHARGERESIDUALVALUE
		stmt.setString(index++, contractComponentNonGrmCharges.isChargeLossCharge()?"Y":"N");//CHARGELOSSCHARGE
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		
		if(!createOperation)
			stmt.setLong(index, contractComponentNonGrmCharges.getID());// CONTRACT_ID

		int rows = stmt.executeUpdate();

		// Only an update is checked for zero affected rows; an insert's count is not examined.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);

		// Returns the caller-supplied ID; nothing is generated.
		return contractComponentNonGrmCharges.getID();
	}

	//getSQLSelectOneRecord
	private static String getSQLSelectOneRecord() {

		return " select CHARGERESIDUALVALUE, CHARGELOSSCHARGE, SYSTEMUSER_ID, TIMESTAMP " +
		" from CONTRACTCOMPONENTNONGRMCHARGES "+
		" where CONTRACT_ID = ? ";
	}

    //getSQLInsert
	private static String getSQLInsert(){

		return " insert into CONTRACTCOMPONENTNONGRMCHARGES "+
		"(CONTRACT_ID, CHARGERESIDUALVALUE, CHARGELOSSCHARGE, SYSTEMUSER_ID, TIMESTAMP)"+
		" values ( "+ getParams(5) +" )";
	}

    //getSQLUpdate
	private static String getSQLUpdate(){

		return " update CONTRACTCOMPONENTNONGRMCHARGES "+
		" set  CHARGERESIDUALVALUE = ?, CHARGELOSSCHARGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "+
		" where CONTRACT_ID = ? ";

	}
	
	/**
	 * Sets both flags together in one statement. Enabling the option sets CHARGERESIDUALVALUE and
	 * CHARGELOSSCHARGE to "N", and disabling sets both to "Y". Example: true for contract 42
	 * updates an existing row to N/N, or inserts row 42 with N/N if none exists.
	 */
	public void updateChargeNonGarmentLossAndResidualValueForBillAssure(boolean isEnableBillAssure, long contractID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;

		String sqlStatement = null;

		try {

			// The one-row source from DUAL carries the bound contract ID so the ON clause can
			// match an existing row. The text holds ten placeholders: one for the source, four for
			// the update and five for the insert values.
			sqlStatement = "merge into CONTRACTCOMPONENTNONGRMCHARGES CCNGC \n" +
					" using (select ? as CONTRACT_ID from DUAL) C\n" +
					" on (CCNGC.CONTRACT_ID = C.CONTRACT_ID)\n" +
					" when matched then\n" +
					"  update\n" +
					"     set CCNGC.CHARGERESIDUALVALUE = ?,\n" +
					"         CCNGC.CHARGELOSSCHARGE    = ?,\n" +
					"         CCNGC.SYSTEMUSER_ID       = ?,\n" +
					"         CCNGC.TIMESTAMP           = ?\n" +
					" when not matched then\n" +
					"  insert\n" +
					"    (CCNGC.CONTRACT_ID,\n" +
					"     CCNGC.CHARGERESIDUALVALUE,\n" +
					"     CCNGC.CHARGELOSSCHARGE,\n" +
					"     CCNGC.SYSTEMUSER_ID,\n" +
					"     CCNGC.TIMESTAMP)\n" +
					"  values\n" +
					"    (?, ?, ?, ?, ?) \n";

			DbUtils.close(stmt);

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;

			// The first group fills the source ID and then the four SET values, in text order.
			stmt.setLong(idx++, contractID); // CONTRACT_ID
			stmt.setString(idx++, isEnableBillAssure ? "N" : "Y"); // CHARGERESIDUALVALUE
			stmt.setString(idx++, isEnableBillAssure ? "N" : "Y"); // CHARGELOSSCHARGE
			// getSysUserID supplies the audit user here, whereas createOrStore takes the user as a
			// parameter.
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));

			// The second group repeats the same values for the insert branch, since its
			// placeholders come after the update's in the text.
			stmt.setLong(idx++, contractID); // CONTRACT_ID
			stmt.setString(idx++, isEnableBillAssure ? "N" : "Y"); // CHARGERESIDUALVALUE
			stmt.setString(idx++, isEnableBillAssure ? "N" : "Y"); // CHARGELOSSCHARGE
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx, Timestamp.valueOf(LocalDateTime.now()));

			stmt.execute();

		} catch (Exception e) {
			// Any failure goes to the shared handler, and the statement is closed in finally
			// either way.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
