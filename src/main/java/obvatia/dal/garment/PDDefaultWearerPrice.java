/*
 * Reads and writes default prices for a wearer function in the DEFAULTWEARERPRICE table and maps
 * each row to a DefaultWearerPrice. The constructor passes insert, update and delete SQL to the
 * PDPOChild parent. The create and store methods bind those placeholders by position, so the
 * column order in the strings and in the binding code must match. Reads use the connection from
 * Transaction.getConnection and send failures to ExceptionHandlerServer.handle. getActualPrice
 * returns the price in force on a date, and updatePriceForWearerFunctionandStartDate rewrites a
 * stored price in place.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerFunction;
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
public class PDDefaultWearerPrice extends PDPOChild<DefaultWearerPrice> {
	/**
	 * In the update string the row id is the sixth placeholder, after the five data columns, which
	 * is the order in which store binds its values.
	 */
	public PDDefaultWearerPrice() {
		super("insert into DEFAULTWEARERPRICE (defaultwearerprice_id, wearerfunction_id, startdate, price, systemuser_id, "
						+ "timestamp) values (?, ?, ?, ?, ?, ?)",
				"update DEFAULTWEARERPRICE set wearerfunction_id = ?, startdate = ?, price = ?, systemuser_id = ?,  \ttimestamp = ? where defaultwearerprice_id = ? ",
				"delete from DEFAULTWEARERPRICE where defaultwearerprice_id = ? ");
		LOAD = "select defaultwearerprice_id, wearerfunction_id, startdate, price, systemuser_id, timestamp from DEFAULTWEARERPRICE where defaultwearerprice_id = ? ";
	}

	/**
	 * A WHERE clause is added only when getSQLWhere returns non-null, and variables are bound only
	 * then. Columns are read by position 1 to 6, in select-list order.
	 */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = "SELECT "
					+ "DEFAULTWEARERPRICE_ID, "
					+ "WEARERFUNCTION_ID, "
					+ "STARTDATE, " 
					+ "PRICE, "
					+ "SYSTEMUSER_ID, "
					+ "TIMESTAMP FROM DEFAULTWEARERPRICE";
			String sqlWhere = this.getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" WHERE " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				this.doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				DefaultWearerPrice defaultwearerprice = new DefaultWearerPrice(
						id);
				// getLong returns 0 for SQL NULL, so a row with no function yields a
				// WearerFunction with id 0.
				long wearerFunctionID = rs.getLong(2);
				defaultwearerprice
						.setWearerFunction(new WearerFunction(wearerFunctionID));
				defaultwearerprice.setStartDate(rs.getDate(3));
				defaultwearerprice.setPrice(rs.getDouble(4));
				defaultwearerprice.setSystemUserID(rs.getLong(5));
				defaultwearerprice.setTimestamp(rs.getTimestamp(6));
				al.add(defaultwearerprice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}finally {
			DbUtils.close(rs,stmt);
		}
		return al;
	}

	/**
	 * Fills the object in place. A missing row raises an SQLException with error code 1403, which
	 * goes to the handler. Closing has its own try, so an error while closing also goes to the
	 * handler.
	 */
	public void load(DefaultWearerPrice obj) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(LOAD);
			DefaultWearerPrice defaultwearerprice = obj;
			stmt.setLong(1,defaultwearerprice.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				// There is no wasNull check here, so a NULL wearer function id becomes a
				// WearerFunction with id 0.
				long wearerFunctionID = rs.getLong(2);
				defaultwearerprice
						.setWearerFunction(new WearerFunction(wearerFunctionID));
				defaultwearerprice.setStartDate(rs.getDate(3));
				defaultwearerprice.setPrice(rs.getDouble(4));
				defaultwearerprice.setSystemUserID(rs.getLong(5));
				defaultwearerprice.setTimestamp(rs.getTimestamp(6));
			} else
				throw new SQLException("","",1403);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}finally {
			try {
				DbUtils.close(rs,stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/**
	 * Inserts using the object's own wearer function as parent, so that function must be set. A
	 * failure to get the next id propagates unchanged. The insert runs through execute, so the
	 * number of affected rows is not checked.
	 */
	public long create(PreparedStatement stmt,DefaultWearerPrice obj, long sysUserID)
			throws Exception {
		long id = 0;
		DefaultWearerPrice defaultwearerprice = obj;
		id = this.getTableNextID(Transaction.getConnection(),
				"DEFAULTWEARERPRICE");
		stmt.setLong(1, id);
		obj.setID(id);
		stmt.setLong(2, defaultwearerprice.getWearerFunction().getID());
		stmt.setDate(3, defaultwearerprice.getStartDate());
		stmt.setDouble(4, defaultwearerprice.getPrice());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, java.sql.Timestamp.valueOf(LocalDateTime.now()));
		stmt.execute();
		return id;
	}

	/**
	 * Same insert as the other create, but it takes an explicit parent id. A next-id failure is
	 * wrapped in an SQLException that carries the localized msgFail_to_get_nextID text and the
	 * cause.
	 */
	public long create(PreparedStatement stmt,long parentID, DefaultWearerPrice obj,
			long sysUserID) throws SQLException {
		long id = 0;
		DefaultWearerPrice defaultwearerprice = obj;
		try{
			id = this.getTableNextID(Transaction.getConnection(),"DEFAULTWEARERPRICE");
		}catch(Exception ex){
			throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"),ex);			
		}

		stmt.setLong(1, id);
		// The id is set on the object before execute runs, so the object keeps it even if the
		// insert fails.
		obj.setID(id);
		stmt.setLong(2,parentID);
		stmt.setDate(3, defaultwearerprice.getStartDate());
		stmt.setDouble(4, defaultwearerprice.getPrice());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, java.sql.Timestamp.valueOf(LocalDateTime.now()));
		stmt.execute();
		return id;
	}


	
	/**
	 * The parent id comes from the object's wearer function, so that must be set.
	 */
	public void store(PreparedStatement stmt,DefaultWearerPrice obj, long sysUserID)
			throws Exception {
		store(stmt,obj.getWearerFunction().getID(),obj, sysUserID);
	}

	/**
	 * Binds parent, start date, price, user and the current time at 1 to 5 and the row id at 6,
	 * matching the update string. No matching row raises an SQLException with error code 1403.
	 */
	public void store(PreparedStatement stmt,long parentID, DefaultWearerPrice obj,	long sysUserID) throws SQLException {
		DefaultWearerPrice defaultwearerprice = obj;
		int index = 1;
		stmt.setLong(index++, parentID);
		stmt.setDate(index++, defaultwearerprice.getStartDate());
		stmt.setDouble(index++, defaultwearerprice.getPrice());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++,Timestamp.valueOf(LocalDateTime.now()));
		stmt.setLong(index++, obj.getID());
		int rows = stmt.executeUpdate();
		if (rows == 0) {
			throw new SQLException("","",1403);			
		}
		
	}

	/**
	 * Loads every price for one wearer function, filtering on the one property name that
	 * getDBColumnByProperty accepts.
	 */
	public ArrayList loadAll(long wearerFunctionID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("wearerfunction_id", 1, Long.valueOf(wearerFunctionID),
				9);
		return getCollection(sc);
	}

	/**
	 * Builds the message from the localized label, then the start date, a slash and the price.
	 */
	protected String getErrorMessage(PersistentObject po) {
		DefaultWearerPrice obj = (DefaultWearerPrice) po;
		return this.getResourceBundle().getString("DefaultWearerPrice")
				+ obj.getStartDate() + "/" + obj.getPrice();
	}

	protected long getParentID(PersistentObject po) {
		DefaultWearerPrice obj = (DefaultWearerPrice) po;
		return obj.getWearerFunction().getID();
	}

	/**
	 * Calls the two-argument form with today's date.
	 */
	public IPOPrice getActualPrice(long parentID) throws ServerArchipelException{
		Date date = java.sql.Date.valueOf(LocalDate.now());
		return getActualPrice(parentID,date);
		
	}
	
	/**
	 * Only the first row in descending start-date order is read. If a function has prices starting
	 * on the 1st and the 15th and the date is the 10th, the row starting on the 1st is returned.
	 * If the date is before every start, null is returned.
	 */
	public IPOPrice getActualPrice(long parentID, Date date) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			con = Transaction.getConnection();
			stmt = null;
			rs = null;
			String sqlStatement = "SELECT " + "DEFAULTWEARERPRICE_ID, "
					+ "STARTDATE, " + "PRICE, " + "SYSTEMUSER_ID, "
					+ "TIMESTAMP " + "FROM  "
					+ "DEFAULTWEARERPRICE  "
					+ "where WEARERFUNCTION_ID = ? "
					+ "and  STARTDATE <= ? "
					+ "ORDER BY STARTDATE DESC ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, parentID);
			stmt.setDate(2, date);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1);
				DefaultWearerPrice defaultWearerPrice = new DefaultWearerPrice(
						id);
				// The wearer function id is not selected, so the parent is rebuilt from the
				// argument.
				defaultWearerPrice.setWearerFunction(new WearerFunction(
						parentID));
				defaultWearerPrice.setStartDate(rs.getDate(2));
				defaultWearerPrice.setPrice(rs.getDouble(3));
				defaultWearerPrice.setSystemUserID(rs.getLong(4));
				defaultWearerPrice.setTimestamp(rs.getTimestamp(5));
				return defaultWearerPrice;
			} else {
				return null;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}finally {
			DbUtils.close(rs,stmt);
		}
	}

	/**
	 * Any property other than wearerfunction_id throws IllegalArgumentException.
	 */
	public String getDBColumnByProperty(String property) {
		if ("wearerfunction_id".equals(property)) {
			return "WEARERFUNCTION_ID";
		}
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Changes only rows for wfID whose start date equals startDate and whose stored price equals
	 * oldPrice exactly. The update count is not returned, so a call that matches no row ends
	 * without any signal.
	 */
	public void updatePriceForWearerFunctionandStartDate(double newPrice, double oldPrice,Date startDate,long wfID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try{
			String sqlString=
					"update DEFAULTWEARERPRICE WP\r\n" + 
					"set WP.PRICE = ? \n" + 
					"where WP.PRICE = ? \n" + 
					" and WP.STARTDATE = ? \n" + 
					" and WP.WEARERFUNCTION_ID = ?";
			stmt = con.prepareStatement(sqlString);
			stmt.setDouble(1,newPrice);
			stmt.setDouble(2,oldPrice);
			stmt.setDate(3, startDate);
			stmt.setLong(4, wfID);
			stmt.executeUpdate();
		}catch(SQLException sqe){
			ExceptionHandlerServer.handle(sqe);
		}finally{
			DbUtils.close(stmt);
		}
		
		
	}
}
