/*
 * Reads and writes default prices for a standard inventory item in the DEFAULTWEARERINVPRICE table
 * and maps each row to a DefaultWearerInvPrice. The constructor passes insert, update and delete
 * SQL to the PDPOChild parent. createOrStore fills those placeholders by position, so the column
 * order in the strings and in the binding code must change together. Reads get their connection
 * from Transaction.getConnection, send failures to ExceptionHandlerServer.handle and close the
 * result set and statement in finally.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.StandardInventory;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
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
public class PDDefaultWearerInvPrice extends PDPOChild<DefaultWearerInvPrice> {
	/**
	 * In the update string the row id is the last placeholder, after the five data columns, which
	 * is why createOrStore binds the id at the end when storing.
	 */
	public PDDefaultWearerInvPrice() {
		super("insert into DEFAULTWEARERINVPRICE (defaultwearerinv_id, standardinventory_id, startdate, price, systemuser_id, "
						+ "timestamp) values (?, ?, ?, ?, ?, ?)",
				"update DEFAULTWEARERINVPRICE set standardinventory_id = ?, startdate = ?, price = ?, systemuser_id = ?, "
						+ "\ttimestamp = ? where defaultwearerinv_id = ? ",
				"delete from DEFAULTWEARERINVPRICE where defaultwearerinv_id = ?");
		// LOAD is set after super and selects the same six columns, in the same order, that load
		// reads by position.
		LOAD = "select defaultwearerinv_id, standardinventory_id, startdate, price, systemuser_id, timestamp from DEFAULTWEARERINVPRICE where defaultwearerinv_id = ? ";
	}

	/**
	 * A WHERE clause is appended only when getSQLWhere returns non-null, and variables are bound
	 * only in that case, so the placeholders and the criteria stay in step. Columns are read by
	 * position 1 to 6, matching the select list.
	 */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = "SELECT " + "DEFAULTWEARERINV_ID " + ",STANDARDINVENTORY_ID, " + "STARTDATE,"
					+ "PRICE, " + "SYSTEMUSER_ID, " + "TIMESTAMP "
					+ "FROM DEFAULTWEARERINVPRICE";
			String sqlWhere = this.getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" WHERE " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				this.doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The fetch size only sets the list's initial capacity; the list still grows as rows
			// are added.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				DefaultWearerInvPrice defaultwearerinvprice = new DefaultWearerInvPrice(id);
				// getLong returns 0 for SQL NULL, and there is no wasNull check here, so a row
				// with no parent yields a StandardInventory with id 0.
				long standardInventoryID = rs.getLong(2);
				defaultwearerinvprice.setStandardInventory(new StandardInventory(standardInventoryID));
				defaultwearerinvprice.setStartDate(rs.getDate(3));
				defaultwearerinvprice.setPrice(rs.getDouble(4));
				defaultwearerinvprice.setSystemUserID(rs.getLong(5));
				defaultwearerinvprice.setTimestamp(rs.getTimestamp(6));
				al.add(defaultwearerinvprice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Fills the given object in place from the row with its ID. A missing row raises an
	 * SQLException with error code 1403, which goes to ExceptionHandlerServer.handle like any
	 * other failure.
	 */
	public void load(DefaultWearerInvPrice po) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(LOAD);
			DefaultWearerInvPrice defaultwearerinvprice = po;
			stmt.setLong(1,defaultwearerinvprice.getID());
			rs = stmt.executeQuery();
			if (rs.next()){
				long standardInventoryID = rs.getLong(2);
				// wasNull must follow the getLong on the same column; it keeps a NULL parent as
				// null rather than as id 0.
				if (rs.wasNull())
					defaultwearerinvprice.setStandardInventory(null);
				else
					defaultwearerinvprice.setStandardInventory(new StandardInventory(standardInventoryID));
				defaultwearerinvprice.setStartDate(rs.getDate(3));
				defaultwearerinvprice.setPrice(rs.getDouble(4));
				defaultwearerinvprice.setSystemUserID(rs.getLong(5));
				defaultwearerinvprice.setTimestamp(rs.getTimestamp(6));
			}else
				throw new SQLException("","",1403);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs,stmt);
		}
	}

	/**
	 * Shared by create and store; index advances with each bind. An insert binds id, parent, date,
	 * price, user and timestamp at 1 to 6. An update binds parent to timestamp at 1 to 5 and the
	 * id at 6. Returns the new id on create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt,long parentID,PersistentObject po, long sysUserID, boolean createOperation)
			throws SQLException {
		long id = 0;
		int index = 1;
		DefaultWearerInvPrice defaultwearerinvprice = (DefaultWearerInvPrice) po;
		if (createOperation) {
			// The new id is also written back to the object, so callers can see it after the
			// insert.
			id = this.getTableNextID(Transaction.getConnection(), "DEFAULTWEARERINVPRICE");
			stmt.setLong(index++,id);
			po.setID(id);
		}
		// A positive parentID is used as given. Zero or a negative value falls back to the
		// object's own standard inventory, and a NUMERIC NULL is bound when the object has none.
		if(parentID >0)
		stmt.setLong(index++,parentID);
		else{
			if(defaultwearerinvprice.getStandardInventory() == null)
				stmt.setNull(index++,java.sql.Types.NUMERIC);
			else
				stmt.setLong(index++,defaultwearerinvprice.getStandardInventory().getID());
		}
		stmt.setDate(index++,defaultwearerinvprice.getStartDate());
		stmt.setDouble(index++,defaultwearerinvprice.getPrice());
		stmt.setLong(index++,sysUserID);
		// The stored timestamp is always the current time, never the object's own timestamp.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation){
			stmt.setLong(index++, po.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that touches no row raises an SQLException with error code 1403; inserts are
		// not checked.
		if (!createOperation && rows == 0) {
			throw new SQLException("","",1403);			
		}
		return id;
	}

	/**
	 * The parent id comes from the object's standard inventory, so that must be set or a
	 * NullPointerException results.
	 */
	public long create(PreparedStatement stmt,DefaultWearerInvPrice obj, long sysUserID) throws Exception {
		return create(stmt,obj.getStandardInventory().getID(),obj,sysUserID);
	}

	public long create(PreparedStatement stmt,long parentID,DefaultWearerInvPrice obj, long sysUserID) throws SQLException {
		return createOrStore(stmt,parentID,obj,sysUserID,true);
	}

	public void store(PreparedStatement stmt,DefaultWearerInvPrice obj, long sysUserID) throws Exception {
		store(stmt,obj.getStandardInventory().getID(),obj,sysUserID);
	}

	public void store(PreparedStatement stmt,long parentID,DefaultWearerInvPrice obj, long sysUserID) throws SQLException {
		createOrStore(stmt,parentID,obj,sysUserID,false);
	}

	/**
	 * Loads every price for one standard inventory, filtering on the one property name that
	 * getDBColumnByProperty accepts.
	 */
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("standardinventory_id",1,Long.valueOf(parentID),9);
		return getCollection(sc);
	}

	/**
	 * Builds the message from the localized label, then the start date, a slash and the price.
	 */
	protected String getErrorMessage(PersistentObject po){
	    DefaultWearerInvPrice obj = (DefaultWearerInvPrice) po;
		return this.getResourceBundle().getString("DefaultWearerInvPrice")+ obj.getStartDate() + "/" + obj.getPrice();
	}

	protected long getParentID(PersistentObject po){
	    DefaultWearerInvPrice obj = (DefaultWearerInvPrice) po;
		return obj.getStandardInventory().getID();
	}

	/**
	 * Rows are sorted by start date, newest first, and only the first is read, so the result is
	 * the latest price that starts today or earlier. With start dates a month ago, a week ago and
	 * next week, the row from a week ago is returned. Returns null when no row qualifies.
	 */
	public IPOPrice getActualPrice(long parentID) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			con = Transaction.getConnection();
			stmt = null;
			rs = null;
			String sqlStatement = "SELECT " + "DEFAULTWEARERINV_ID, "
					+ "STARTDATE, " + "PRICE, " + "SYSTEMUSER_ID, "
					+ "TIMESTAMP " + "FROM  " + "DEFAULTWEARERINVPRICE  "
					+ "where STANDARDINVENTORY_ID = ? "
					+ "and  STARTDATE <= ? " + "ORDER BY STARTDATE DESC ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, parentID);
			stmt.setDate(2, java.sql.Date.valueOf(LocalDate.now()));
			rs = stmt.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1);
				DefaultWearerInvPrice defaultWearerInvPrice = new DefaultWearerInvPrice(
						id);
				// STANDARDINVENTORY_ID is not selected, so the parent is rebuilt from the
				// argument.
				defaultWearerInvPrice.setStandardInventory(new StandardInventory(
						parentID));
				defaultWearerInvPrice.setStartDate(rs.getDate(2));
				defaultWearerInvPrice.setPrice(rs.getDouble(3));
				defaultWearerInvPrice.setSystemUserID(rs.getLong(4));
				defaultWearerInvPrice.setTimestamp(rs.getTimestamp(5));
				return defaultWearerInvPrice;
			} else {
				return null;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs,stmt);
		}
	}

	/**
	 * Any property other than standardinventory_id throws IllegalArgumentException.
	 */
	public String getDBColumnByProperty(String property) {
		if ("standardinventory_id".equals(property)) {
			return "STANDARDINVENTORY_ID";
		}
		throw new IllegalArgumentException("Wrong property : " + property);
	}
	
	public void updatePriceForWearerFunctionInvLineandStartDate(double newPrice, double oldprice,Date startDate,long wflID) throws ServerArchipelException{
	}


}
