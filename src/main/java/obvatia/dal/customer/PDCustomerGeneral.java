/*
 * Persists one customer's general charge flags, default residual-value scheme and global location
 * number as a CUSTOMERGENERAL row keyed by CUSTOMER_ID. The constructor sets the inherited SQL
 * texts, and loadInfo, create and store bind by position against them. Two further methods prepare
 * their own statements on the current transaction's connection: one sets both non-garment charge
 * flags in a single update, the other tests whether a row exists. Flags are stored as "Y"/"N" and
 * the scheme as a nullable ID, and every write records a system user ID and the current local
 * time.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerGeneral;
import obvatia.bl.customer.ResidualValueScheme;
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
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerGeneral extends PersistenceDelegate<CustomerGeneral> {

	public PDCustomerGeneral() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = " delete from CUSTOMERGENERAL where CUSTOMER_ID = ? ";
		LOAD = getSQLSelectOneRecord();
	}

	@Override
	public ArrayList<CustomerGeneral> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return new ArrayList<CustomerGeneral>();	
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerGeneral customerGeneral) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, customerGeneral.getID());
			rs = stmt.executeQuery();
			// No row for the customer raises SQLException with vendor code 1403.
			if (!rs.next()) throw new SQLException("", "", 1403);

			// This select does not return CUSTOMER_ID, so reading restarts at column 1 instead of
			// continuing from the bound-parameter index.
			int index = 1;
			customerGeneral.setNonGarmentChargeResidualValue("Y".equals(rs.getString(index++)));
			customerGeneral.setNonGarmentChargeLossCharge("Y".equals(rs.getString(index++)));
			customerGeneral.setChargeIncreaseOfCircInv("Y".equals(rs.getString(index++)));
			customerGeneral.setChargeDecreaseOfCircInv("Y".equals(rs.getString(index++)));
			// getLong returns 0 for a NULL column, so wasNull is needed to tell a missing scheme
			// apart from ID 0. NULL becomes a null scheme; anything else becomes a
			// ResidualValueScheme built from the ID alone.
			long residualValueSchemeID = rs.getLong(index++);
			customerGeneral.setResidualValueScheme(rs.wasNull() ? null : new ResidualValueScheme(residualValueSchemeID));
			customerGeneral.setGlobalLocationNumber(rs.getString(index++));
			customerGeneral.setSystemUserID(rs.getLong(index++));
			customerGeneral.setTimestamp(rs.getTimestamp(index));

		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, CustomerGeneral customerGeneral, long sysUserID) throws SQLException {
		return createOrStore(stmt, customerGeneral, sysUserID, true);
	}


	@Override
	public void store(PreparedStatement stmt, CustomerGeneral customerGeneral, long sysUserID) throws SQLException {
		createOrStore(stmt, customerGeneral, sysUserID, false);
	}


	/**
	 * On create, 9 parameters are bound in INSERT order, with CUSTOMER_ID first. On store, the 8
	 * SET values are bound first and CUSTOMER_ID goes at position 9. The method returns the given
	 * ID either way.
	 */
	public long createOrStore(PreparedStatement stmt, CustomerGeneral customerGeneral, long sysUserID, boolean createOperation) throws SQLException {
		int index = 1;
		if (createOperation) {
			stmt.setLong(index++, customerGeneral.getID()); // CUSTOMER_ID
		} 
		stmt.setString(index++, customerGeneral.isNonGarmentChargeResidualValue() ? "Y" : "N" ); // NONGARMENTCHARGERESIDUALVALUE
		stmt.setString(index++, customerGeneral.isNonGarmentChargeLossCharge() ? "Y" : "N" ); // NONGARMENTCHARGELOSSCHARGE
		stmt.setString(index++, customerGeneral.isChargeIncreaseOfCircInv() ? "Y" : "N" ); // CHARGEINCREASEOFCIRCINV
		stmt.setString(index++, customerGeneral.isChargeDecreaseOfCircInv() ? "Y" : "N" ); // CHARGEDECREASEOFCIRCINV

		// A null scheme is written as SQL NULL typed NUMERIC, which loadInfo turns back into a
		// null scheme through wasNull.
		if (customerGeneral.getResidualValueScheme() != null) {
			stmt.setLong(index++, customerGeneral.getResidualValueScheme().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setString(index++, customerGeneral.getGlobalLocationNumber());   // GLOBALLOCATIONNUMBER 
		stmt.setLong(index++, sysUserID);   // SYSTEMUSER_ID
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));   // TIMESTAMP

		if (!createOperation) {
			stmt.setLong(index++, customerGeneral.getID());    // WHERE pk
		}

		int rows = stmt.executeUpdate();
		// A store that matches no row raises code 1403, the same code loadInfo uses for a missing
		// row.
		if (!createOperation && rows == 0) throw new SQLException("", "", 1403);
		return customerGeneral.getID();
	}

	/**
	 * Both NONGARMENTCHARGELOSSCHARGE and NONGARMENTCHARGERESIDUALVALUE are set to the opposite of
	 * isEnableBillAssure: true writes "N" to both, false writes "Y". The user ID comes from the
	 * inherited getSysUserID(), not from a parameter. The row count is not checked, so a customer
	 * with no CUSTOMERGENERAL row is left as is without an error. SQL errors go to
	 * ExceptionHandlerServer.handle.
	 */
	public void updateChargeNonGarmentLossAndResidualValueForBillAssure(boolean isEnableBillAssure, long customerID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;

		try {
			sqlStatement = " update CUSTOMERGENERAL CG\n"
					+ "   set CG.NONGARMENTCHARGELOSSCHARGE = ?,\n"
					+ "       CG.NONGARMENTCHARGERESIDUALVALUE = ?,\n "
					+ "      CG.SYSTEMUSER_ID                 = ?,\n"
					+ "       CG.TIMESTAMP                     = ?\n"
					+ " where CG.CUSTOMER_ID = ? ";

			DbUtils.close(stmt);
			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setString(idx++, isEnableBillAssure ? "N" : "Y");
			stmt.setString(idx++, isEnableBillAssure ? "N" : "Y");
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(idx, customerID);

			stmt.execute();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Only the statement is closed; the connection from Transaction.getConnection stays
			// open.
			DbUtils.close(stmt);
		}

	}

	// ********************************************************************************************		
	// Private methods
	// ********************************************************************************************
	private static String getSQLSelectOneRecord() {
		// Column order here is the read order in loadInfo, starting at 1; CUSTOMER_ID is used only
		// in the WHERE clause.
		String sql =  
						" select NONGARMENTCHARGERESIDUALVALUE, "
						+ "NONGARMENTCHARGELOSSCHARGE, "
						+ "CHARGEINCREASEOFCIRCINV, "
						+ "CHARGEDECREASEOFCIRCINV, "
						+ "DEFAULTRESIDUALVALUESCHEME_ID, "
						+ "GLOBALLOCATIONNUMBER, "
						+ "SYSTEMUSER_ID, "
						+ "TIMESTAMP "				
						+ " from CUSTOMERGENERAL ";
		sql += " where CUSTOMER_ID = ? ";
		return sql;
	}

	/**
	 * Nine columns, in the order createOrStore binds them on create, with CUSTOMER_ID first.
	 */
	private static String getSQLInsert() {
		String sql = " insert into " 
						+ "CUSTOMERGENERAL  " 
						+ "(CUSTOMER_ID, "
						+ "NONGARMENTCHARGERESIDUALVALUE, "
						+ "NONGARMENTCHARGELOSSCHARGE, "
						+ "CHARGEINCREASEOFCIRCINV, "
						+ "CHARGEDECREASEOFCIRCINV, "
						+ "DEFAULTRESIDUALVALUESCHEME_ID, "
						+ "GLOBALLOCATIONNUMBER, "
						+ "SYSTEMUSER_ID, "
						+ "TIMESTAMP)  "
						+ "values ( " + getParams(9) + " )";
		return sql;
	}

	/**
	 * SET order must match the store binding in createOrStore: eight values, then CUSTOMER_ID for
	 * WHERE.
	 */
	private static String getSQLUpdate() {
		String sql = "update " 
						+ "CUSTOMERGENERAL"  
						+ " set "
						+ "NONGARMENTCHARGERESIDUALVALUE = ?, "
						+ "NONGARMENTCHARGELOSSCHARGE = ?, "
						+ "CHARGEINCREASEOFCIRCINV = ?, "
						+ "CHARGEDECREASEOFCIRCINV = ?, "
						+ "DEFAULTRESIDUALVALUESCHEME_ID = ?, "
						+ "GLOBALLOCATIONNUMBER = ? " 
						+ ", SYSTEMUSER_ID = ?, " 
						+ "TIMESTAMP = ? " 
						+ "where CUSTOMER_ID = ? " ;
		return sql;
	}


	/**
	 * Reuses the LOAD select, so the argument is matched against CUSTOMER_ID, and the method
	 * returns true if any row comes back. A SQLException is logged through handleWithLogOnly and
	 * answered with true, so callers see a failed check as an existing row. The result set and
	 * statement are closed, but the connection is not.
	 */
	public boolean existsCustomerGeneralRecord(long customerGeneralId) {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		String sqlStatement = null;
		sqlStatement = getSQLSelectOneRecord();
		ResultSet rs = null;
		try {

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerGeneralId);
			rs = stmt.executeQuery();

			if (rs.next()) {
				return true;
			} else {
				return false;
			}

		} catch (SQLException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			return true;

		} finally {
			DbUtils.close(rs, stmt);
		}
	}


}
