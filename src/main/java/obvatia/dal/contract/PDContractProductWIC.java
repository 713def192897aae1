/*
 * Reads and writes the CONTRACTPRODUCTWIC row that belongs to one contract product, keyed by
 * CONTRACTPRODUCT_ID, as a persistence delegate whose constructor hands the base class its insert,
 * update, delete, load and lock SQL. create and store both go through createOrStore, which binds
 * the columns in the order the insert or update text expects. getCollection and loadInfo map
 * result columns back onto ContractProductWIC. Both directions use 999 in memory for a database
 * NULL compliancy rule. Extra queries return the smallest positive control max inventory, the
 * compliancy rule alone or whether a row exists, and one call runs a PACK_WIC database function.
 * After a store, a positive control max inventory is passed on to the contract standard inventory.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractProductWIC;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDContractProductWIC extends PersistenceDelegate<ContractProductWIC> {

	private static final String SQL_DELETE = " delete from CONTRACTPRODUCTWIC where CONTRACTPRODUCT_ID = ? ";
	/**
	 * Takes a row lock on the record while reading its last user and timestamp.
	 */
	private static final String LOCK_AND_GET_UPDATE_INFO = " select SYSTEMUSER_ID, TIMESTAMP from CONTRACTPRODUCTWIC where CONTRACTPRODUCT_ID = ? for update ";
	
	/**
	 * Both delegates are used only in actionsAfterStorePO, to resolve the contract product and
	 * update standard inventory.
	 */
	private PDContractStdInventory pdContractStdInventory;
	private PDContractProduct pdContractProduct;
	
	public PDContractProductWIC() {
		super();
		// The SQL texts and the bind order in createOrStore must agree column for column, or
		// values land in the wrong columns.
		CREATE					 = getSQLInsert();
		STORE					 = getSQLUpdate();
		REMOVE					 = SQL_DELETE;
		LOAD					 = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO	 = LOCK_AND_GET_UPDATE_INFO;
	}

	@Override
	public ArrayList<ContractProductWIC> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractProductWIC> al = null;
		try {
			// The base query ends in "where 0 = 0", so any filter can be appended with a plain
			// AND.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if  (sqlWhere != null) {
				sqlStatement += " AND " + sqlWhere;
			}
			stmt = con.prepareStatement(sqlStatement);	
			// Variables are bound only when the criteria produced a WHERE fragment; otherwise the
			// statement has no placeholders.
			if  (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			al = new ArrayList<>(rs.getFetchSize());
			while (rs.next()) {
			    int index = 1;
				// Columns are read by position in the select-list order of getSQLSelectAll;
				// TIMESTAMP is the sixth and last, so it is read without incrementing.
				ContractProductWIC contractProductWIC = new ContractProductWIC(rs.getLong(index++));
				contractProductWIC.setControlMaxInventory(rs.getInt(index++));
				contractProductWIC.setControlCircInventoryPerc(rs.getDouble(index++));
				int compliancyRule = rs.getInt(index++);
				// 999 stands for a missing (null) compliancy rule
				if (rs.wasNull()) {
					compliancyRule = 999;
				}
				contractProductWIC.setCompliancyRule(compliancyRule);
				contractProductWIC.setSystemUserID(rs.getLong(index++));
				contractProductWIC.setTimestamp(rs.getTimestamp(index));
				al.add(contractProductWIC);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	@Override
	public void loadInfo(PreparedStatement stmt, ContractProductWIC contractProductWIC) throws  SQLException {
	    int index = 1;
	    ResultSet rs = null;
	    try {
		    // After binding the ID, index is 2, so reading starts at column 2 and skips
		    // CONTRACTPRODUCT_ID; TIMESTAMP ends up at column 6.
		    stmt.setLong(index++, contractProductWIC.getID());
			rs = stmt.executeQuery();
			// If no row matches, the object keeps whatever values it already had.
			if (rs.next()) {
			    contractProductWIC.setControlMaxInventory(rs.getInt(index++));
			    contractProductWIC.setControlCircInventoryPerc(rs.getDouble(index++));
			    int compliancyRule = rs.getInt(index++);
			    // 999 stands for a missing (null) compliancy rule
			    if (rs.wasNull()) {
			    	compliancyRule = 999;
			    }
			    contractProductWIC.setCompliancyRule(compliancyRule);
			    contractProductWIC.setSystemUserID(rs.getLong(index++));
			    contractProductWIC.setTimestamp(rs.getTimestamp(index));
			}
	    } finally {
	    	// Only the result set is closed here; the statement belongs to the caller.
	    	DbUtils.close(rs);
	    }
	}
	
	/**
	 * Insert order is ID, max, perc, rule, user, timestamp, and update order is max, perc, rule,
	 * user, timestamp, ID. For a create the ID therefore goes to parameter 1, and for a store it
	 * goes to parameter 6.
	 */
	public long createOrStore(PreparedStatement stmt, ContractProductWIC contractProductWIC, long sysUserID, boolean createOperation) throws SQLException {
		int index = 1;
		if (createOperation) {
			stmt.setLong(index++, contractProductWIC.getID());
		}
		stmt.setLong(index++, contractProductWIC.getControlMaxInventory());
		stmt.setDouble(index++, contractProductWIC.getControlCircInventoryPerc());
		// 999 is written back as SQL NULL, the reverse of the mapping used when reading.
		if (contractProductWIC.getCompliancyRule() == 999) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setInt(index++, contractProductWIC.getCompliancyRule());
		}
		stmt.setLong(index++, sysUserID);
	    // The stored timestamp is the current server time, not the timestamp held in the object.
	    stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation) {
			stmt.setLong(index, contractProductWIC.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that matched no row is reported as an SQLException with vendor code 1403; a
		// create has no such check.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", 1403);
		}
		// No key is generated; the ID the caller supplied is returned.
		return contractProductWIC.getID();
	}
	
	@Override
	public long create(PreparedStatement stmt, ContractProductWIC contractProductWIC, long sysUserID) throws  SQLException {
		return createOrStore(stmt, contractProductWIC, sysUserID, true);
	}
	
	@Override
	public void store(PreparedStatement stmt, ContractProductWIC contractProductWIC, long sysUserID) throws SQLException {
		createOrStore(stmt, contractProductWIC, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return " select CONTRACTPRODUCT_ID, CONTROLMAXINVENTORY, CONTROLCIRCINVENTORYPERC, COMPLIANCYRULE, SYSTEMUSER_ID, TIMESTAMP " 
			 + " from CONTRACTPRODUCTWIC "
			 + " where 0 = 0 ";
	}
	 
	private static String getSQLSelectOneRecord() {
		return " select CONTRACTPRODUCT_ID, CONTROLMAXINVENTORY, CONTROLCIRCINVENTORYPERC, COMPLIANCYRULE, SYSTEMUSER_ID, TIMESTAMP " 
			 + " from CONTRACTPRODUCTWIC "
			 + " where CONTRACTPRODUCT_ID = ? ";
	}
	
	private static String getSQLInsert() {
		return " insert into CONTRACTPRODUCTWIC "
			 + " (CONTRACTPRODUCT_ID, CONTROLMAXINVENTORY, CONTROLCIRCINVENTORYPERC, COMPLIANCYRULE, SYSTEMUSER_ID, TIMESTAMP ) " 
			 + " values ( " + getParams(6) + " )";
	}
	
	private static String getSQLUpdate() {
		return " update CONTRACTPRODUCTWIC "
			 + " set CONTROLMAXINVENTORY = ?, CONTROLCIRCINVENTORYPERC = ?, COMPLIANCYRULE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
			 + " where CONTRACTPRODUCT_ID = ? ";
	}

	/**
	 * Returns the smallest control maximum inventory (greater than 0) for a contract, product, size and,
	 * if given, finishing method. Returns -1 on error.
	 */
	public int getContractProductMaxInventory(long contractID, long productID, long sizeDefinitionID, long fmID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String statement = "select min(CPWIC.CONTROLMAXINVENTORY)\r\n"
					         + "  from CONTRACTPRODUCTWIC CPWIC \r\n"
					         + "  join CONTRACTPRODUCT CP \r\n"
					         + "    on CPWIC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID\r\n"
				             + " where CP.CONTRACT_ID = ?\r\n"
				             + "   and CP.PRODUCT_ID = ?\r\n"
				             + "   and CP.SIZEDEFINITION_ID = ?\r\n" +
							(fmID > 0 ? "   and CP.FINISHINGMETHOD_ID = ?\r\n" : "") +
					         "\t\tand CPWIC.CONTROLMAXINVENTORY > 0 ";
			
			stmt = con.prepareStatement(statement);
			int index = 1;
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, productID);
			// index is left at 3, so the pre-increment below binds fmID to parameter 4.
			stmt.setLong(index, sizeDefinitionID);
			if (fmID > 0) {
				stmt.setLong(++index, fmID);
			}
			

			rs = stmt.executeQuery();
			// An aggregate without GROUP BY yields one row even when nothing matches; MIN is then
			// NULL and getInt returns 0, so 0 rather than -1 means no match.
			if (!rs.next()) {
				return -1;
			}
			return rs.getInt(1);
			
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
	}

	/**
	 * Calls PACK_WIC.enforceWICCompliancyCPToPLPC for the given plant, contract and concatenated customer ids.
	 * @return the result of the database function, or 0 on error.
	 * @throws ServerArchipelException 
	 */
	public int enforceWICCompliancyCPToPLPC(long absLogProcessJobPartId, long plantId, long contractId, String concatenatedCustIds) throws ServerArchipelException {
		Connection conn = null;
		CallableStatement stmt = null;

		conn = Transaction.getConnection();
		try {
			// This uses the JDBC escape for a function call: parameter 1 receives the function's
			// return value, and parameters 2 to 6 are its arguments.
			String statement = "{call ? := PACK_WIC.enforceWICCompliancyCPToPLPC(?, ?, ?, ?, ?)}";
			stmt = conn.prepareCall(statement);
			int index = 1;
			stmt.registerOutParameter(index++, Types.VARCHAR);
			stmt.setLong(index++, plantId);
			stmt.setLong(index++, contractId);
			stmt.setString(index++, concatenatedCustIds);
			// The user passed to the function is the delegate's current system user, not a method
			// argument.
			stmt.setLong(index++, getSysUserID());
			// absLogProcessJobPartId is the first method argument but is bound as the last
			// function argument.
			stmt.setLong(index, absLogProcessJobPartId);
			stmt.execute();
			
			return stmt.getInt(1);
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex, "Error calling enforceWICCompliancyCPToPLPC for plant/contract/customers " + plantId + "/" + contractId + "/" + concatenatedCustIds);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
		
	}
	
	@Override
	protected void actionsAfterStorePO(ContractProductWIC obj) throws ServerArchipelException {
		// Update the inventory in the Contract Standard Inventory for the given contract, product, finishing method.
		if (obj.getControlMaxInventory() > 0) {
			try {
				ContractProduct contractProduct = new ContractProduct(obj.getID());
				// The contract product is loaded to obtain the contract, product and
				// finishing-method IDs that the inventory update is keyed on.
				pdContractProduct.loadMinimalInfo(contractProduct);
				pdContractStdInventory.updateContractInventoryExceedingControlMax(contractProduct.getContract().getID(), contractProduct.getProduct().getID(), contractProduct.getFinishingMethod().getID(), obj.getControlMaxInventory());
			}catch (Exception e) {
				// Failures here go to handleWithLogOnly with the record ID in the message.
				ExceptionHandlerServer.handleWithLogOnly(e, "Error updating ContractStdInventory for id " + obj.getID());
			}
		}
	}

	public int getWICCompliancyRuleForContractProduct(long contractProductID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Returns -1 when no row exists, 999 when the column is NULL, and otherwise the stored
		// rule.
		int compliancyRule = -1;
		try {
			String sqlStatement = "select COMPLIANCYRULE"
								+ " from CONTRACTPRODUCTWIC"
								+ " where CONTRACTPRODUCT_ID = ?";
			
			stmt = con.prepareStatement(sqlStatement);	
			stmt.setLong(1, contractProductID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				compliancyRule = rs.getInt(1);
				if (rs.wasNull()) {
					compliancyRule = 999;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return compliancyRule;
	}
	
	public boolean existsContractProductWIC(long contractProductID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select 1 from CONTRACTPRODUCTWIC where CONTRACTPRODUCT_ID = ?";
			
			stmt = con.prepareStatement(sqlStatement);	
			stmt.setLong(1, contractProductID);
			rs = stmt.executeQuery();
			// True as soon as one matching row is found.
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
