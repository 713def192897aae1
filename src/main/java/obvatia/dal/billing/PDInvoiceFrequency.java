/*
 * Maps invoice frequencies to the INVOICEFREQUENCY table and keeps their descriptions alongside
 * through a description helper bound to INVOICEFREQUENCY_DESC. The constructor places the insert,
 * update, delete, single-row select and lock SQL in the inherited statement fields, and create,
 * store and loadInfo bind or read parameters in exactly that column order. getCollection builds
 * its own query from the selection criteria. Both read paths fetch the descriptions by ID after
 * each row, and both writes store them only after the row itself succeeded.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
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
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence of invoice frequencies (INVOICEFREQUENCY) and their descriptions.
 */
@Repository
public class PDInvoiceFrequency extends PersistenceDelegate<InvoiceFrequency> {

	/**
	 * The constructor points this helper at INVOICEFREQUENCY_DESC before any other use, so every
	 * loadDescriptions and storeDescriptions call here works on that table, keyed by the invoice
	 * frequency ID.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;

	public PDInvoiceFrequency(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		this.pdDescriptionObject.initialize("INVOICEFREQUENCY_DESC");
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<InvoiceFrequency> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceFrequency> al = null;
		try {
			// The base query ends in where 0=0, so a criteria clause can always be appended with
			// and.
			String sqlStatement = getSQLSelectAll();
			// A null criteria, or a null clause from getSQLWhere, lists every row; variables are
			// bound only when a clause was appended, keeping placeholders and values matched.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by INVOICEFREQUENCYNUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				// Columns are read in select order, 1 ID to 6 timestamp; the last read uses index
				// without incrementing it.
				int index = 1;
				InvoiceFrequency invoiceFrequency = new InvoiceFrequency(rs.getLong(index++));
				invoiceFrequency.setInvoiceFrequencyNumber(rs.getInt(index++));
				invoiceFrequency.setPriceFrequencyNumber(rs.getInt(index++));
				invoiceFrequency.setFactoryDescription(rs.getString(index++));
				invoiceFrequency.setSystemUserID(rs.getLong(index++));
				invoiceFrequency.setTimestamp(rs.getTimestamp(index));
				invoiceFrequency.setAllDescriptions(pdDescriptionObject.loadDescriptions(invoiceFrequency.getID()));
				al.add(invoiceFrequency);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// If the handler returns instead of throwing, this is null when the failure came before
		// the list was created, else the rows read so far.
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceFrequency invoiceFrequency) throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			// Binding the ID moves index to 2, the first column to read, because column 1 is the
			// ID the object already holds.
			stmt.setLong(index++, invoiceFrequency.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			invoiceFrequency.setInvoiceFrequencyNumber(rs.getInt(index++));
			invoiceFrequency.setPriceFrequencyNumber(rs.getInt(index++));
			invoiceFrequency.setFactoryDescription(rs.getString(index++));
			invoiceFrequency.setSystemUserID(rs.getLong(index++));
			invoiceFrequency.setTimestamp(rs.getTimestamp(index));
			invoiceFrequency.setAllDescriptions(pdDescriptionObject.loadDescriptions(invoiceFrequency.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, InvoiceFrequency invoiceFrequency, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "INVOICEFREQUENCY");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			invoiceFrequency.setID(id);
			// On insert the ID is parameter 1 and the columns 2 to 6; on update the columns are 1
			// to 5 and the ID is parameter 6, for the where clause.
			stmt.setLong(index++, invoiceFrequency.getID());
		}
		stmt.setInt(index++, invoiceFrequency.getInvoiceFrequencyNumber());
		stmt.setInt(index++, invoiceFrequency.getPriceFrequencyNumber());
		stmt.setString(index++, invoiceFrequency.getFactoryDescription());
		stmt.setLong(index++, sysUserID);
		// The row is stamped with the current time, not with the timestamp held by the object.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation) {
			stmt.setLong(index, invoiceFrequency.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that matches no row, for example a deleted ID, fails with vendor code 1403;
		// the insert count is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		pdDescriptionObject.storeDescriptions(invoiceFrequency.getID(), sysUserID, invoiceFrequency.getAllDescriptions());
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceFrequency po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceFrequency po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, PRICEFREQUENCYNUMBER, FACTORYDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from INVOICEFREQUENCY where 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return "select INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, PRICEFREQUENCYNUMBER, FACTORYDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from INVOICEFREQUENCY where INVOICEFREQUENCY_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, PRICEFREQUENCYNUMBER, FACTORYDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
	}

	private static String getSQLUpdate() {
		return "update INVOICEFREQUENCY set INVOICEFREQUENCYNUMBER = ?, PRICEFREQUENCYNUMBER = ?, FACTORYDESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEFREQUENCY_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from INVOICEFREQUENCY where INVOICEFREQUENCY_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from INVOICEFREQUENCY where INVOICEFREQUENCY_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only id and invoiceFrequencyNumber can appear in selection criteria; any other name
		// throws IllegalArgumentException, and a null name throws NullPointerException from
		// equals.
		if (property.equals("id"))
			return "INVOICEFREQUENCY_ID";
		else if (property.equals("invoiceFrequencyNumber"))
			return "INVOICEFREQUENCYNUMBER";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}
}
