/*
 * Persists suppliers in SUPPLIER for the PersistenceDelegate base class, which gets its insert,
 * update, delete, load and lock statements from the constructor and calls back into create, store
 * and loadInfo. readRow and createOrStore follow the column order of SELECT and of the insert and
 * update texts. existsSupplierForDelDay checks against SUPPLIERDELDAY whether a delivery-day
 * record has the highest ID among its supplier's records.
 */
package obvatia.dal.product;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The suppliers (SUPPLIER). DEFAULTDELIVERYDAYS follows the latest delivery days of the supplier
 * (SUPPLIERDELDAY).
 */
@Repository
public class PDSupplier extends PersistenceDelegate<Supplier> {

	private static final String SELECT = "select SUPPLIER_ID, SUPPLIERNUMBER, NAME, CURRENCY_ID, SUPPLIERTYPE, DATEACTIVE, DATEINACTIVE, SYSTEMUSER_ID, TIMESTAMP from SUPPLIER ";

	public PDSupplier() {
		CREATE = "insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME, CURRENCY_ID, SUPPLIERTYPE, DATEACTIVE, DATEINACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
		STORE = "update SUPPLIER set SUPPLIERNUMBER = ?, NAME = ?, CURRENCY_ID = ?, SUPPLIERTYPE = ?, DATEACTIVE = ?, DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SUPPLIER_ID = ?";
		REMOVE = "delete from SUPPLIER where SUPPLIER_ID = ?";
		LOAD = SELECT + " where SUPPLIER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SUPPLIER where SUPPLIER_ID = ? for update";
	}

	@Override
	public ArrayList<Supplier> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list exists before the query runs, so if the handler returns from an error the
		// caller gets the rows read so far instead of null.
		ArrayList<Supplier> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			// Binding runs only with a where clause; rows are ordered by SUPPLIERNUMBER and read
			// from column 2.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by SUPPLIERNUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Supplier supplier = new Supplier(rs.getLong(1));
				readRow(rs, supplier, 2);
				al.add(supplier);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, Supplier supplier) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, supplier.getID());
			rs = stmt.executeQuery();
			// When no row matches the ID, an SQLException with vendor code 1403 is raised.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, supplier, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, Supplier supplier, int index) throws SQLException {
		// SUPPLIERNUMBER is read as an int, so a NULL becomes 0. The currency uses wasNull because
		// getLong also gives 0 for NULL, while NULL dates and timestamps come back as null.
		supplier.setSupplierNumber(rs.getInt(index++));
		supplier.setName(rs.getString(index++));
		long currencyID = rs.getLong(index++);
		supplier.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
		supplier.setSupplierType(rs.getInt(index++));
		supplier.setDateactive(rs.getDate(index++));
		supplier.setDateinactive(rs.getDate(index++));
		supplier.setSystemUserID(rs.getLong(index++));
		supplier.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	private long createOrStore(PreparedStatement stmt, Supplier supplier, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		// An insert binds the ID at 1 and the fields at 2 to 9; an update binds the fields at 1 to
		// 8 and the ID at 9 in its where clause.
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "SUPPLIER");
			supplier.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setInt(index++, supplier.getSupplierNumber());
		stmt.setString(index++, supplier.getName());
		// A supplier without a currency is stored as a NUMERIC NULL, matching the wasNull check in
		// readRow.
		if (supplier.getCurrency() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, supplier.getCurrency().getID());
		stmt.setInt(index++, supplier.getSupplierType());
		stmt.setDate(index++, supplier.getDateactive());
		stmt.setDate(index++, supplier.getDateinactive());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, supplier.getID());
		int rows = stmt.executeUpdate();
		// Only an update that matches no row becomes a 1403 SQLException; an insert returns its
		// new ID and an update returns 0.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, Supplier po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, Supplier po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Whether the delivery days are the latest ones of an existing supplier, so that they are its
	 * default delivery days.
	 */
	public boolean existsSupplierForDelDay(SupplierDelDays supplierDelDays) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// "Latest" means the highest SUPPLIERDELDAY_ID: for a supplier with records 5 and 9,
			// only 9 matches. Without any delivery-day record the max is NULL and never equals the
			// bound ID, so no row comes back.
			stmt = Transaction.getConnection().prepareStatement("select 1 from SUPPLIER S where S.SUPPLIER_ID = ?"
					+ " and ? = (select max(SDD.SUPPLIERDELDAY_ID) from SUPPLIERDELDAY SDD where SDD.SUPPLIER_ID = S.SUPPLIER_ID)");
			// The record's getSupplier must be set, since its ID selects the supplier.
			stmt.setLong(1, supplierDelDays.getSupplier().getID());
			stmt.setLong(2, supplierDelDays.getID());
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The result is also false when the handler returns from an exception.
		return false;
	}
}
