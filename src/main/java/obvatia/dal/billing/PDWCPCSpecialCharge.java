/*
 * Reads the distinct pairs of special charge and customer from WCPCSPECIALCHARGE, and deletes one
 * special charge from all rows of one customer. Inserting, updating and loading a single record
 * throw UnsupportedOperationException. getCollection builds its SQL from the selection criteria
 * and maps each row to a CustomerSpecialCharge that holds a Customer carrying only its ID. Both
 * methods use the current Transaction's connection and close their statement and result set in
 * finally.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.customer.Customer;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The special charges (frequency 10) a customer pays per weighing category of the customer
 * (WCPCSPECIALCHARGE). Read and removed here; the rows come with the customer's weighing
 * categories.
 */
@Repository
public class PDWCPCSpecialCharge extends PersistenceDelegate<CustomerSpecialCharge> {

	@Override
	public ArrayList<CustomerSpecialCharge> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerSpecialCharge> al = null;
		try {
			// distinct collapses repeated pairs, so a charge set on several rows of one customer
			// comes back once.
			String sqlStatement = "select distinct SPECIALCHARGE_ID, CUSTOMER_ID from WCPCSPECIALCHARGE";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement + " where " + sqlWhere;
			// Rows come back grouped by customer, with the special charges in ID order within each
			// customer.
			stmt = con.prepareStatement(sqlStatement + " order by CUSTOMER_ID, SPECIALCHARGE_ID");
			// When getSQLWhere returns null, no condition was appended, so there are no
			// placeholders to bind.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<CustomerSpecialCharge>();
			while (rs.next()) {
				CustomerSpecialCharge csc = new CustomerSpecialCharge(rs.getLong(1));
				csc.setCustomer(new Customer(rs.getLong(2)));
				al.add(csc);
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, the method returns null when the failure came
			// before the list was created.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public long create(PreparedStatement stmt, CustomerSpecialCharge po, long sysUserID) throws Exception {
		// These writes always throw, so the generic create path of PersistenceDelegate cannot be
		// used for this class.
		throw new UnsupportedOperationException("Weighing category special charges are written with the weighing categories of the customer");
	}

	@Override
	public void store(PreparedStatement stmt, CustomerSpecialCharge po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("Weighing category special charges are written with the weighing categories of the customer");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerSpecialCharge po) throws Exception {
		throw new UnsupportedOperationException("Weighing category special charges are read with getCollection");
	}

	/**
	 * Deletes the special charge from all weighing categories of the customer.
	 */
	public void deleteWCPCSpecialCharge(long customerID, long specialChargeID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Removes every row of the pair, whatever weighing category it belongs to; matching no
			// row is not an error.
			stmt = Transaction.getConnection().prepareStatement("delete from WCPCSPECIALCHARGE where CUSTOMER_ID = ? and SPECIALCHARGE_ID = ?");
			stmt.setLong(1, customerID);
			stmt.setLong(2, specialChargeID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
