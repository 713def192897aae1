/*
 * Maps one customer's garment-charge settings to a single CUSTOMERGARMENTCHARGES row keyed by
 * CUSTOMER_ID. The constructor fills the inherited CREATE, STORE, REMOVE and LOAD texts from the
 * private SQL builders. loadInfo, create and store then bind parameters by position into
 * statements prepared from those texts, so any change to column order in a builder must be matched
 * in the binding code. Flags are written as "Y"/"N" strings, and every write records the caller's
 * system user ID and the current local time. The key is the customer ID itself, so create returns
 * the ID it was given.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerGarmentCharges;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerGarmentCharges extends PersistenceDelegate<CustomerGarmentCharges> {

	/**
	 * REMOVE and LOAD both take the customer ID as their only parameter.
	 */
	public PDCustomerGarmentCharges() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = " delete from CUSTOMERGARMENTCHARGES where CUSTOMER_ID = ? ";
		LOAD = getSQLSelectOneRecord();
	}

	@Override
	public ArrayList<CustomerGarmentCharges> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return new ArrayList<CustomerGarmentCharges>();	
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerGarmentCharges customergarmentcharges) throws SQLException {
		int index = 1;
		ResultSet rs = null;
		try {
			// index does double duty here. Binding the key leaves it at 2, which is the first
			// column after CUSTOMER_ID in the LOAD select, so reading starts at column 2 and ends
			// with TIMESTAMP at column 9.
			stmt.setLong(index++, customergarmentcharges.getID());
			rs = stmt.executeQuery();
			// A missing row raises SQLException with vendor code 1403, the same code store uses
			// when no row was updated.
			if (!rs.next()) throw new SQLException("", "", 1403);

			// Any value other than "Y", including NULL, loads as false.
			customergarmentcharges.setNoEmblemCharge1stInvoice("Y".equals(rs.getString(index++)));
			customergarmentcharges.setNoPrepCharge1stInvoice("Y".equals(rs.getString(index++)));
			customergarmentcharges.setDefaultBM1RentCPWMax(rs.getInt(index++));
			customergarmentcharges.setRentCalcMethodPositiveMove(rs.getInt(index++));
			customergarmentcharges.setRentCalcMethodNegativeMove(rs.getInt(index++));
			customergarmentcharges.setChargeRentForLoss("Y".equals(rs.getString(index++)));
			customergarmentcharges.setSystemUserID(rs.getLong(index++));
			// index is not advanced because TIMESTAMP is the last column.
			customergarmentcharges.setTimestamp(rs.getTimestamp(index));

		} finally {
			// Only the result set is closed; the statement stays open for whoever passed it in.
			DbUtils.close(rs);
		}
	}

	/**
	 * On create, CUSTOMER_ID is bound first, giving 9 parameters in INSERT column order. On store,
	 * the eight data values come first and CUSTOMER_ID is bound last, at position 9, for the WHERE
	 * clause. The timestamp written is the current time, not the object's own timestamp.
	 */
	public long createOrStore(PreparedStatement stmt, CustomerGarmentCharges customergarmentcharges, long sysUserID, boolean createOperation) throws SQLException {
		int index = 1;
		if (createOperation) {
			stmt.setLong(index++, customergarmentcharges.getID());  // CUSTOMER_ID
		}
		stmt.setString(index++, customergarmentcharges.isNoEmblemCharge1stInvoice() ? "Y" : "N" ); // NOEMBLEMCHARGE1STINVOICE
		stmt.setString(index++, customergarmentcharges.isNoPrepCharge1stInvoice() ? "Y" : "N" ); // NOPREPCHARGE1STINVOICE
		stmt.setInt(index++, customergarmentcharges.getDefaultBM1RentCPWMax());   // DEFAULTBM1RENTCPWMAX
		stmt.setInt(index++, customergarmentcharges.getRentCalcMethodPositiveMove());   // RENTCALCMETHODPOSITIVEMOVE
		stmt.setInt(index++, customergarmentcharges.getRentCalcMethodNegativeMove());   // RENTCALCMETHODNEGATIVEMOVE
		stmt.setString(index++, customergarmentcharges.isChargeRentForLoss() ? "Y" : "N" ); // CHARGERENTFORLOSS
		stmt.setLong(index++, sysUserID);   //SYSTEMUSER_ID
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));   //TIMESTAMP

		if (!createOperation) {
			stmt.setLong(index, customergarmentcharges.getID());
		}

		int rows = stmt.executeUpdate();
		// Only the update checks the row count: zero rows means no row exists for this customer
		// and is reported with code 1403. An insert failure surfaces as the driver's own
		// SQLException.
		if (!createOperation && rows == 0) 
			throw new SQLException("", "", 1403);

		// Both paths return the caller-supplied ID unchanged.
		return customergarmentcharges.getID();
	}

	@Override
	public long create(PreparedStatement stmt, CustomerGarmentCharges customergarmentcharges, long sysUserID) throws SQLException {
		return createOrStore(stmt, customergarmentcharges, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, CustomerGarmentCharges customergarmentcharges, long sysUserID) throws SQLException {
		createOrStore(stmt, customergarmentcharges, sysUserID, false);
	}

	// ********************************************************************************************		
	// Private methods
	// ********************************************************************************************		
	private static String getSQLSelectOneRecord() {
		String sql =  
				" select CUSTOMER_ID, "
						+ "NOEMBLEMCHARGE1STINVOICE, "
						+ "NOPREPCHARGE1STINVOICE, "
						+ "DEFAULTBM1RENTCPWMAX, "
						+ "RENTCALCMETHODPOSITIVEMOVE, "
						+ "RENTCALCMETHODNEGATIVEMOVE, "
						+ "CHARGERENTFORLOSS, "
						+ "SYSTEMUSER_ID, "
						+ "TIMESTAMP "				
						+ " from CUSTOMERGARMENTCHARGES ";
		sql += " where CUSTOMER_ID = ? ";
		return sql;
	}

	/**
	 * Nine columns, in the order createOrStore binds them when creating.
	 */
	private static String getSQLInsert() {
		String sql = " insert into " 
				+ "CUSTOMERGARMENTCHARGES  " 
				+ "(CUSTOMER_ID, "
				+ "NOEMBLEMCHARGE1STINVOICE, "
				+ "NOPREPCHARGE1STINVOICE, "
				+ "DEFAULTBM1RENTCPWMAX, "
				+ "RENTCALCMETHODPOSITIVEMOVE, "
				+ "RENTCALCMETHODNEGATIVEMOVE, "
				+ "CHARGERENTFORLOSS, "
				+ "SYSTEMUSER_ID, "
				+ "TIMESTAMP )  "
				+ "values ( " + getParams(9) + " )";
		return sql;
	}

	/**
	 * CUSTOMER_ID appears only in WHERE, never in SET, so the key cannot change on update. This
	 * matches the store binding order, where the ID goes last.
	 */
	private static String getSQLUpdate() {
		String sql = " update CUSTOMERGARMENTCHARGES  " 
				+ "set " + " "
				+ "NOEMBLEMCHARGE1STINVOICE = ?, "
				+ "NOPREPCHARGE1STINVOICE = ?, "
				+ "DEFAULTBM1RENTCPWMAX = ?, "
				+ "RENTCALCMETHODPOSITIVEMOVE = ?, "
				+ "RENTCALCMETHODNEGATIVEMOVE = ?, "
				+ "CHARGERENTFORLOSS = ?, "
				+ "SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ?  "
				+ "where CUSTOMER_ID = ? " ;

		return sql;
	}

}
