/*
 * Persists CONTACTPERSON rows for ContactPerson objects and answers lookups by customer, customer
 * number, web user and activity. The constructor fills the base class's statement fields from the
 * static SQL builders, including a select for update of the audit columns. Every read, generic or
 * custom, uses the same select list and readRow, so the column order in getSQLSelectAll, readRow,
 * getSQLInsert, getSQLUpdate and createOrStore must change together. The custom finders share
 * getContactPersons, which binds each long value in order and sorts by contact person number.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.ContactPersonFunction;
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
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public class PDContactPerson extends PersistenceDelegate<ContactPerson> {

	public PDContactPerson() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<ContactPerson> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContactPerson> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			// Rows are sorted by CONTACTPERSONNUMBER; the criteria's variables are bound only when
			// getSQLWhere produced a clause.
			stmt = con.prepareStatement(sqlStatement + " order by CONTACTPERSONNUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<ContactPerson>();
			while (rs.next()) {
				ContactPerson contactPerson = new ContactPerson(rs.getLong(1));
				readRow(rs, contactPerson, 2);
				al.add(contactPerson);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContactPerson contactPerson) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, contactPerson.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, contactPerson, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, ContactPerson contactPerson, int index) throws SQLException {
		// getLong returns 0 for SQL NULL, so wasNull is checked right after it to turn a missing
		// customer into null instead of a Customer with ID 0; the function is handled the same
		// way. Starting at 2, the columns run from customer at 2 to timestamp at 13, and 14 is
		// returned.
		long customerID = rs.getLong(index++);
		contactPerson.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		contactPerson.setContactPersonNumber(rs.getInt(index++));
		contactPerson.setName(rs.getString(index++));
		contactPerson.setEMail(rs.getString(index++));
		contactPerson.setPhone(rs.getString(index++));
		contactPerson.setMobilePhone(rs.getString(index++));
		contactPerson.setFax(rs.getString(index++));
		// Only an exact "Y" means true; "N", any other value and NULL all read as false.
		contactPerson.setActive("Y".equals(rs.getString(index++)));
		contactPerson.setInvoiceContactPerson("Y".equals(rs.getString(index++)));
		long contactPersonFunctionID = rs.getLong(index++);
		contactPerson.setContactPersonFunction(rs.wasNull() ? null : new ContactPersonFunction(contactPersonFunctionID));
		contactPerson.setSystemUserID(rs.getLong(index++));
		contactPerson.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, ContactPerson contactPerson, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		// On create the ID is placeholder 1, matching the insert that lists CONTACTPERSON_ID
		// first; on store it is bound last. Example: create binds 13 values, the ID at 1 and the
		// timestamp at 13; store binds customer at 1 through timestamp at 12 and the ID at 13.
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "CONTACTPERSON");
			} catch (Exception ex) {
				// Any failure getting the next ID is rethrown as an SQLException with a localized
				// message and the original as its cause, which fits this method's throws clause.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			contactPerson.setID(id);
			stmt.setLong(index++, id);
		}
		// A null customer or function is bound as NUMERIC NULL rather than dereferenced.
		if (contactPerson.getCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, contactPerson.getCustomer().getID());
		stmt.setInt(index++, contactPerson.getContactPersonNumber());
		stmt.setString(index++, contactPerson.getName());
		stmt.setString(index++, contactPerson.getEMail());
		stmt.setString(index++, contactPerson.getPhone());
		stmt.setString(index++, contactPerson.getMobilePhone());
		stmt.setString(index++, contactPerson.getFax());
		// Booleans are written as "Y" or "N", the form readRow reads back.
		stmt.setString(index++, contactPerson.isActive() ? "Y" : "N");
		stmt.setString(index++, contactPerson.isInvoiceContactPerson() ? "Y" : "N");
		if (contactPerson.getContactPersonFunction() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, contactPerson.getContactPersonFunction().getID());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, contactPerson.getID());
		int rows = stmt.executeUpdate();
		// Only an update treats zero rows as a missing record; the row count of an insert is not
		// checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, ContactPerson po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, ContactPerson po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select CONTACTPERSON_ID, CUSTOMER_ID, CONTACTPERSONNUMBER, NAME, EMAIL, PHONE, MOBILEPHONE, FAX, ACTIVE, INVOICECONTACTPERSON, CONTACTPERSONFUNCTION_ID, SYSTEMUSER_ID, TIMESTAMP from CONTACTPERSON";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where CONTACTPERSON_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, CONTACTPERSONNUMBER, NAME, EMAIL, PHONE, MOBILEPHONE, FAX, ACTIVE, INVOICECONTACTPERSON, CONTACTPERSONFUNCTION_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(13) + ")";
	}

	private static String getSQLUpdate() {
		return "update CONTACTPERSON set CUSTOMER_ID = ?, CONTACTPERSONNUMBER = ?, NAME = ?, EMAIL = ?, PHONE = ?, MOBILEPHONE = ?, FAX = ?, ACTIVE = ?, INVOICECONTACTPERSON = ?, CONTACTPERSONFUNCTION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTACTPERSON_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from CONTACTPERSON where CONTACTPERSON_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from CONTACTPERSON where CONTACTPERSON_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case, and the two foreign keys are accepted both by property name and
		// by column name; "ID" maps to the primary key, and any other name throws
		// IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "CONTACTPERSON_ID";
		else if (property.equalsIgnoreCase("customer"))
			return "CUSTOMER_ID";
		else if (property.equalsIgnoreCase("contactPersonNumber"))
			return "CONTACTPERSONNUMBER";
		else if (property.equalsIgnoreCase("name"))
			return "NAME";
		else if (property.equalsIgnoreCase("EMail"))
			return "EMAIL";
		else if (property.equalsIgnoreCase("phone"))
			return "PHONE";
		else if (property.equalsIgnoreCase("mobilePhone"))
			return "MOBILEPHONE";
		else if (property.equalsIgnoreCase("fax"))
			return "FAX";
		else if (property.equalsIgnoreCase("active"))
			return "ACTIVE";
		else if (property.equalsIgnoreCase("invoiceContactPerson"))
			return "INVOICECONTACTPERSON";
		else if (property.equalsIgnoreCase("contactPersonFunction"))
			return "CONTACTPERSONFUNCTION_ID";
		else if (property.equalsIgnoreCase("CUSTOMER_ID"))
			return "CUSTOMER_ID";
		else if (property.equalsIgnoreCase("CONTACTPERSONFUNCTION_ID"))
			return "CONTACTPERSONFUNCTION_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	public void remove(ContactPerson contactPerson) throws ServerArchipelException {
		// Only the ID is used; the rest of the object is ignored.
		remove(contactPerson.getID());
	}

	/**
	 * The contact person with the number of the customer with the number; null when there is none.
	 */
	public ContactPerson getContactPersonForContactPersonNumberAndCustomerNumber(int contactPersonNumber, long customerNumber)
			throws ServerArchipelException {
		// The subquery turns the customer number into CUSTOMER_ID, and the int contact person
		// number is widened into the long varargs. When several rows match, the one with the
		// lowest contact person number is returned because the list is sorted.
		List<ContactPerson> found = getContactPersons(" where CONTACTPERSONNUMBER = ? and CUSTOMER_ID = (select C.CUSTOMER_ID from CUSTOMER C where C.CUSTOMERNUMBER = ?)",
				contactPersonNumber, customerNumber);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The customer's contact person that the web user is linked to; null when there is none.
	 */
	public ContactPerson getContactPersonForWebContact(long webUserID, long customerID) throws ServerArchipelException {
		// WEBUSER_ID filters here although it is not in the select list, so the web user is not
		// set on the result.
		List<ContactPerson> found = getContactPersons(" where WEBUSER_ID = ? and CUSTOMER_ID = ?", webUserID, customerID);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The contact persons of the customer (only the one with contactPersonID when that is above 0),
	 * only the active ones when showActiveOnly. The web users of a contact person are not part of
	 * it, so loadWebUsers changes nothing here.
	 */
	public List<ContactPerson> getInfoCollection(long customerID, long contactPersonID, boolean showActiveOnly, boolean loadWebUsers)
			throws ServerArchipelException {
		// Example: customer 5, contactPersonID 0 and showActiveOnly true give " where CUSTOMER_ID
		// = ? and ACTIVE = 'Y'" with 5 bound; contactPersonID 7 appends " and CONTACTPERSON_ID =
		// ?" and binds 5, then 7.
		String where = " where CUSTOMER_ID = ?" + (showActiveOnly ? " and ACTIVE = 'Y'" : "");
		if (contactPersonID > 0)
			return getContactPersons(where + " and CONTACTPERSON_ID = ?", customerID, contactPersonID);
		return getContactPersons(where, customerID);
	}

	private List<ContactPerson> getContactPersons(String where, long... values) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ContactPerson> result = new ArrayList<>();
		try {
			// The where text is appended directly after the table name, so it must begin with a
			// space and "where". Its placeholders must match values in number and order, and each
			// value is bound as a long from position 1. The result is an empty list when nothing
			// matches.
			stmt = con.prepareStatement(getSQLSelectAll() + where + " order by CONTACTPERSONNUMBER");
			for (int i = 0; i < values.length; i++)
				stmt.setLong(i + 1, values[i]);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContactPerson contactPerson = new ContactPerson(rs.getLong(1));
				readRow(rs, contactPerson, 2);
				result.add(contactPerson);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
