/*
 * Stores and reads FINANCECHARGE rows for FinanceCharge objects. The constructor fills the insert,
 * update, load and delete SQL templates that the PersistenceDelegate base class prepares, and
 * create, store and loadInfo bind values into those statements. The other methods open their own
 * statements on the connection from Transaction.getConnection(). Several queries select charges
 * whose DATEPROCESSED equals ABSDateUtils.getABSMaxDate(), while setDateProcessed writes a real
 * date over that column. The session-scoped queries also filter by the current user's user groups
 * and the current plant.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.FinanceCharge;
import obvatia.bl.customer.CustomerLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean. Both the generic CRUD path and the billing-specific queries work on the
 * FINANCECHARGE table.
 */
@Repository
public class PDFinanceCharge extends PersistenceDelegate<FinanceCharge> {
	/**
	 * The placeholder order in each template must match the binding order in createOrStore: CREATE
	 * takes the id first, and STORE takes it last for its where clause.
	 */
	public PDFinanceCharge()	{
		CREATE = "insert into FINANCECHARGE (financecharge_id, cutoffdate, amountdue, percentage, dateprocessed, customer_link_id " +
				  "\t, systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?, ?, ?)";

		STORE = "update FINANCECHARGE set cutoffdate = ?, amountdue = ?, percentage = ?, dateprocessed = ?,  " +
				  "\tcustomer_link_id = ?, systemuser_id = ?, timestamp = ?  " +
				  " where financecharge_id = ?";

		LOAD = "select financecharge_id, cutoffdate, amountdue, percentage, dateprocessed, customer_link_id " +
				  "\t, systemuser_id, timestamp from FINANCECHARGE where financecharge_id = ? ";

		REMOVE = "delete from FINANCECHARGE where financecharge_id = ?";
	} // PDFinanceCharge()

	/* (non-Javadoc)
	 * @see obvatia.dal.PersistenceDelegate#getCollection(obvatia.util.SelectionCriteria)
	 */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException	{
		// Runs on the connection held by Transaction, which this method does not close; only the
		// result set and statement are closed in finally.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			// "WHERE 0=0" is always true, so the optional criteria clause can be appended with a
			// leading AND whether or not other conditions exist.
			String sqlStatement = "SELECT * FROM FINANCECHARGE " +
								  "WHERE 0=0 ";
			
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

			// Values are bound only when a where clause was produced, because doBindVariables
			// fills the placeholders that getSQLWhere wrote.
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);			
			rs = stmt.executeQuery();
			// The fetch size is only a capacity hint, so a zero or small value still lets the list
			// grow as rows are added.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next())	{
				// SELECT * is read by position, so the table's column order must match the column
				// list in LOAD (id, cutoffdate, amountdue, percentage, dateprocessed,
				// customer_link_id, systemuser_id, timestamp).
				long id = rs.getLong(1);
				FinanceCharge financecharge = new FinanceCharge(id);
				financecharge.setCutOffDate(rs.getDate(2));
				financecharge.setAmountDue(rs.getDouble(3));
				financecharge.setPercentage(rs.getDouble(4));
				financecharge.setDateProcessed(rs.getDate(5));
				financecharge.setCustomerLink(new CustomerLink(rs.getLong(6)));			
				financecharge.setSystemUserID(rs.getLong(7));
				financecharge.setTimestamp(rs.getTimestamp(8));
				al.add(financecharge);
			} 
		}catch (Exception e)	{
			ExceptionHandlerServer.handle(e);
		}finally	{
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.PersistenceDelegate#loadInfo(java.sql.PreparedStatement, obvatia.bl.PersistentObject)
	 */
	public void loadInfo(PreparedStatement stmt, FinanceCharge po) throws Exception {
		ResultSet rs = null;
		try {
			FinanceCharge financecharge = po;
			// Binds the object's own id into LOAD. Column 1 is not read back because the object
			// already carries that id.
			stmt.setLong(1, financecharge.getID());
			rs = stmt.executeQuery();
			if(rs.next())	{
				financecharge.setCutOffDate(rs.getDate(2));
				financecharge.setAmountDue(rs.getDouble(3));
				financecharge.setPercentage(rs.getDouble(4));
				financecharge.setDateProcessed(rs.getDate(5));
				financecharge.setCustomerLink(new CustomerLink(rs.getLong(6)));			
				financecharge.setSystemUserID(rs.getLong(7));
				financecharge.setTimestamp(rs.getTimestamp(8));

			}else	{
				// A missing row is reported as an SQLException with vendor code 1403.
				// createOrStore uses the same code when an update touches nothing.
				throw new SQLException("", "", 1403);
			}
		} finally	{
			DbUtils.close(rs);
		}
	}

	/**
	 * Shared binding for insert and update. For a create, a new id comes from getTableNextID, is
	 * bound first and is written back to po, so the caller's object holds it after the insert. For
	 * a store, the same fields are bound and the existing id goes last. It returns the new id for
	 * a create and 0 for a store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		FinanceCharge financecharge = (FinanceCharge)po;
		int index = 1;
		if(createOperation)	{
			id = getTableNextID(Transaction.getConnection(), "FINANCECHARGE");
			stmt.setLong(index++, id);
			po.setID(id);
		}

		stmt.setDate(index++, financecharge.getCutOffDate());
		stmt.setDouble(index++, financecharge.getAmountDue());
		stmt.setDouble(index++, financecharge.getPercentage());	
		stmt.setDate(index++, financecharge.getDateProcessed());
		// The customer link must be set before saving; only its id is written.
		stmt.setLong(index++, financecharge.getCustomerLink().getID());			
		// The audit user comes from the sysUserID argument, not from the stored object.
		stmt.setLong(index++, sysUserID);
		// The timestamp is always the current time, whatever the object's timestamp field holds,
		// and it is not copied back to the object.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if(!createOperation)	{
			stmt.setLong(index++, po.getID());
		}
		
		int rows = stmt.executeUpdate();
		// Only updates check the row count. An update matching no id fails with code 1403, while
		// an insert's count is ignored.
		if(!createOperation)	{
			if(rows == 0)	{
				throw new SQLException("", "", 1403);
			}
		}
		return id;
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.PersistenceDelegate#create(java.sql.PreparedStatement, obvatia.bl.PersistentObject, long)
	 */
	public long create(PreparedStatement stmt, FinanceCharge po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.PersistenceDelegate#store(java.sql.PreparedStatement, obvatia.bl.PersistentObject, long)
	 */
	public void store(PreparedStatement stmt, FinanceCharge po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	} // store()
	
	/**
	 * max() always yields one row, so an empty table gives a row holding SQL NULL and the method
	 * returns null.
	 */
	public Date getMaxCutOffDate() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select max(cutoffdate) from financecharge ";
			
			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getDate(1);
			}
			return null;
		}catch (Exception e)	{
			ExceptionHandlerServer.handle(e);
		}finally	{
			DbUtils.close(rs, stmt);
		}
		return null;
	} // getMaxCutOffDate()
	
	/**
	 * Same as getMaxCutOffDate, limited to one customer_link_id. A customer with no charges gets
	 * null.
	 */
	public Date getMaxCutOffDateForCustomer(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select max(cutoffdate) from financecharge where customer_link_id = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getDate(1);
			}
			return null;
		}catch (Exception e)	{
			ExceptionHandlerServer.handle(e);
		}finally	{
			DbUtils.close(rs, stmt);
		}
		return null;
	} // getMaxCutOffDateForCustomer()
	
	/**
	 * With isStatementPerCustomer true, it collects charges for every customer whose DEBTOR_ID
	 * equals customerID (for example, debtor 10 with customers 11 and 12 returns charges of both).
	 * With false, it collects only charges whose own link is customerID. Either branch has a
	 * single id placeholder, so the binding below is the same.
	 */
	public List<FinanceCharge> getOutstandingFinanceChargesForCustomer(long customerID, boolean isStatementPerCustomer) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<FinanceCharge> charges = new ArrayList<FinanceCharge>();
		try {
			// The column order differs from LOAD: SYSTEMUSER_ID and TIMESTAMP come before
			// CUSTOMER_LINK_ID, and the sequential reads below follow that order.
			String sqlStatement = "select F.FINANCECHARGE_ID, F.CUTOFFDATE, F.AMOUNTDUE, F.PERCENTAGE, F.DATEPROCESSED, F.SYSTEMUSER_ID, F.TIMESTAMP, F.CUSTOMER_LINK_ID\n"
						+ "from FINANCECHARGE F\n"
						+ "where F.CUSTOMER_LINK_ID "
						+ (isStatementPerCustomer ? " in (select C.CUSTOMER_ID from CUSTOMER C where C.DEBTOR_ID = ?)\n" : "= ?\n")
						+ "and F.DATEPROCESSED = ?";
			
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, customerID);
			// idx is 2 here; it is not incremented because this is the last placeholder.
			stmt.setDate(idx, ABSDateUtils.getABSMaxDate());
			rs = stmt.executeQuery();
			while (rs.next()) {
				idx = 1;
				FinanceCharge fc = new FinanceCharge(rs.getLong(idx++));
				fc.setCutOffDate(rs.getDate(idx++));
				fc.setAmountDue(rs.getDouble(idx++));
				fc.setPercentage(rs.getDouble(idx++));
				fc.setDateProcessed(rs.getDate(idx++));
				fc.setSystemUserID(rs.getLong(idx++));
				fc.setTimestamp(rs.getTimestamp(idx++));				
				fc.setCustomerLink(new CustomerLink(rs.getLong(idx)));
				
				charges.add(fc);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}finally	{
			DbUtils.close(rs, stmt);
		}
		return charges;
	} // getOutstandingFinanceChargesForCustomer()

	/**
	 * Marks each given charge as processed with one prepared update that is re-run per element. A
	 * null or empty list returns before any statement is prepared. Every element must be a
	 * FinanceCharge, and ids that match no row are passed over silently because update counts are
	 * ignored.
	 */
	public void setDateProcessed(List financeCharges, Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		// Captured once, so every row updated in this call gets the same timestamp.
		Timestamp timestamp = Timestamp.valueOf(LocalDateTime.now());
		try {
			if (financeCharges == null || financeCharges.isEmpty()) {
				return;
			}
			String sqlStatement = "update FINANCECHARGE set DATEPROCESSED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FINANCECHARGE_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			Iterator it = financeCharges.iterator();
			while (it.hasNext()) {
				FinanceCharge fc = (FinanceCharge)it.next();
				stmt.setDate(1, date);
				stmt.setLong(2, getSysUserID());
				stmt.setTimestamp(3, timestamp);
				stmt.setLong(4, fc.getID());
				
				stmt.executeUpdate();
			}
		}catch (Exception e)	{
			ExceptionHandlerServer.handle(e);
		}finally	{
			DbUtils.close(stmt);
		}
	} // setDateProcessed()
	
	/**
	 * Deletes charges still carrying the getABSMaxDate() marker for active customers that are
	 * their own debtor and whose billing info has financechargeputon = 2. The customer must be
	 * reached through a business unit, either its default unit or an invoice unit in
	 * customeractivities, that the current user's user group is linked to and that belongs to the
	 * current plant. No customer argument is taken; scope comes entirely from the session.
	 */
	public void removeFinanceChargesForCustomer() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "delete financecharge f"
					+ " where f.dateprocessed = ? "
					+ "  and exists (select c.customer_id "
					+ "  from customer c, customerbillinginfo cbi, businessunit b, businessunitsperusergroup bb, systemuser s "
					+ "  where f.customer_link_id = c.customer_id "
					+ "  and c.customer_id = c.debtor_id "
					+ "  and c.customer_id = cbi.customer_id "
					+ "  and cbi.financechargeputon = 2 "
					+ "  and c.active = 'Y' "
					+ "  and (c.defaultbusinessunit_id = b.businessunit_id or "
					+ "       c.customer_id in "
					+ "      (select customer_id "
					+ "       from customeractivities ca "
					+ "       where ca.invoicebusinessunit_id = b.businessunit_id)) "
					+ "  and s.systemuser_id = ? "
					+ "  and s.usergroup_id = bb.usergroup_id "
					+ "  and bb.businessunit_id = b.businessunit_id "
					+ "  and b.plant_id = ?)";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, ABSDateUtils.getABSMaxDate());
			stmt.setLong(2, getSysUserID());
			// The plant comes from the session's current business unit, so a session without one
			// cannot run this delete.
			stmt.setLong(3, getSession().getCurrentBusinessUnit().getPlant().getID());

			stmt.executeUpdate();
		}catch (Exception e)	{
			ExceptionHandlerServer.handle(e);
		}finally	{
			DbUtils.close(stmt);
		}
	} // removeFinanceChargesForCustomer()
	
	/**
	 * Uses the same filter as removeFinanceChargesForCustomer and returns the earliest cut-off
	 * date among the matching charges. min() returns one row, so null means no such charge exists.
	 * Rows repeated by the business-unit joins do not change the minimum.
	 */
	public Date existOutstandingFinanceChargesForCustomer() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Date minCutOffDate = null;
		try {
			String sqlStatement = "select min(f.cutoffdate) from financecharge f, customer c, customerbillinginfo cbi, businessunit b, businessunitsperusergroup bb, systemuser s "
					+ "where f.dateprocessed = ? "
					+ "  and f.customer_link_id = c.customer_id "
					+ "  and c.customer_id = c.debtor_id "
					+ "  and c.customer_id = cbi.customer_id "
					+ "  and cbi.financechargeputon = 2 "
					+ "  and c.active = 'Y'  "
					+ "  and (c.defaultbusinessunit_id = b.businessunit_id or c.customer_id in "
					+ "     (select customer_id from customeractivities ca where ca.invoicebusinessunit_id = b.businessunit_id)) "
					+ "  and s.systemuser_id = ? "
					+ "  and s.usergroup_id = bb.usergroup_id "
					+ "  and bb.businessunit_id = b.businessunit_id "
					+ "  and b.plant_id = ?"
					;

			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, ABSDateUtils.getABSMaxDate());
			stmt.setLong(2, getSysUserID());
			stmt.setLong(3, getSession().getCurrentBusinessUnit().getPlant().getID());
			
			rs = stmt.executeQuery();
			if (rs.next()) {
				minCutOffDate = rs.getDate(1);
			}
			
		}catch (Exception e)	{
			ExceptionHandlerServer.handle(e);
		}finally	{
			DbUtils.close(rs, stmt);
		}
		return minCutOffDate;
	} // existOutstandingFinanceChargesForCustomer()
} // PDFinanceCharge
