/*
 * Maps CountryPostalInfo objects to COUNTRYPOSTALINFO rows keyed by COUNTRY_ID, storing the four
 * boolean flags as "Y"/"N" text. The constructor gives the inherited statement fields the insert,
 * update, delete and single-row select SQL. The create, store and loadInfo overrides bind and read
 * parameters in the column order those statements fix. getCollection builds its own query from the
 * select-all text plus optional criteria.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CountryPostalInfo;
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
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for CountryPostalInfo objects
 */

@Repository
public class PDCountryPostalInfo extends PersistenceDelegate<CountryPostalInfo> {
	/**
	 * Fills the inherited CREATE, STORE, REMOVE and LOAD fields once per instance; every override
	 * below depends on their exact column and placeholder order.
	 */
	public PDCountryPostalInfo() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
	}
    
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			// The base query ends in "where 0=0", so criteria text can be appended after " AND ";
			// for example, a clause X becomes "... where 0=0 AND X". When getSQLWhere returns
			// null, every row is selected and nothing is bound.
			if (sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			
			// Determine Initial Capacity
			al = new ArrayList(rs.getFetchSize());

			// Columns are read in the select-all order: COUNTRY_ID, the four flags, SYSTEMUSER_ID,
			// then TIMESTAMP.
			while (rs.next()) {
				long id = 0;
				int index = 1;
				id = rs.getLong(index++);
				CountryPostalInfo postalinfo = new CountryPostalInfo(id);
				// A flag is true only for exactly "Y"; "N", NULL or any other text reads as false.
				postalinfo.setPcReturnsState("Y".equals(rs.getString(index++)));
				postalinfo.setPcReturnsCounty("Y".equals(rs.getString(index++)));
				postalinfo.setPcReturnsCity("Y".equals(rs.getString(index++)));
				postalinfo.setPcReturnsStreet("Y".equals(rs.getString(index++)));
				postalinfo.setSystemUserID(rs.getLong(index++));
				postalinfo.setTimestamp(rs.getTimestamp(index++));
				al.add(postalinfo);
			}
		} catch (Exception e) {
			// If this handler returns, a failure before the list is built leaves al null, and a
			// failure inside the loop returns the rows read so far.
			ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
		} finally {
			try 
			{
				DbUtils.close(rs,stmt);
			} 
			catch (Exception e) {ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());}
		}
		return al;		
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CountryPostalInfo po) throws Exception {
		ResultSet rs = null;
		try {
			int index = 1;
			CountryPostalInfo postalinfo = po;
			stmt.setLong(index++, postalinfo.getID() );
			
			// The ID is already on the object, so after executing, reading restarts at column 2
			// and skips COUNTRY_ID.
			rs = stmt.executeQuery();
	
			// If no record is returned by the select-one statement,
			// return a "not found" error
			if (!rs.next()) throw new SQLException("", "", 1403);
			
			// Now build CountryPostalInfo object
			index = 2;
			postalinfo.setPcReturnsState("Y".equals(rs.getString(index++)));
			postalinfo.setPcReturnsCounty("Y".equals(rs.getString(index++)));
			postalinfo.setPcReturnsCity("Y".equals(rs.getString(index++)));
			postalinfo.setPcReturnsStreet("Y".equals(rs.getString(index++)));
			postalinfo.setSystemUserID(rs.getLong(index++));
			postalinfo.setTimestamp(rs.getTimestamp(index++));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(CountryPostalInfo po) throws ServerArchipelException  {
		CountryPostalInfo countryPostalInfo = po;
	}                               

	/**
	 * Shared by create and store. An insert binds COUNTRY_ID first (1 id, 2-5 flags, 6 user, 7
	 * timestamp); an update binds it last to fill the WHERE clause (1-4 flags, 5 user, 6
	 * timestamp, 7 id). The ID is taken from the object, not generated, and the method returns 0
	 * in both cases.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
	{
		long id = 0;
		int rows, index = 1;
		CountryPostalInfo countryPostalInfo = (CountryPostalInfo) po;
		
		if (createOperation) 
		{
			stmt.setLong(index++, countryPostalInfo.getID());
		}
		
		stmt.setString(index++, countryPostalInfo.isPcReturnsState() == true ? "Y" : "N");
		stmt.setString(index++, countryPostalInfo.isPcReturnsCounty() == true ? "Y" : "N");
		stmt.setString(index++, countryPostalInfo.isPcReturnsCity() == true ? "Y" : "N");
		stmt.setString(index++, countryPostalInfo.isPcReturnsStreet() == true ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is the current local time, not the timestamp held on the object.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation) 
		{
			stmt.setLong(index++, po.getID());
		}
		
		rows = stmt.executeUpdate();

		// An update that matches no row raises the same 1403 not-found error that loadInfo uses; a
		// create is not checked for its row count.
		if (!createOperation && rows == 0) throw new java.sql.SQLException("", "", 1403);
		
		return id;             
	}
                                  
	@Override
	public long create(PreparedStatement stmt, CountryPostalInfo po, long sysUserID) throws Exception 
	{
		return createOrStore(stmt, po, sysUserID, true);
	}
                                  
	@Override
	public void store(PreparedStatement stmt, CountryPostalInfo po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
	
	
	
	/*
	 *  SQL Methods (Private)
	 */
	private static String getSQLSelectAll() {
		// The trailing "where 0=0" is always true, so getCollection can append criteria with AND.
		String sqlStatement = "select COUNTRY_ID, " + 
						"PCRETURNSSTATE, " +
						"PCRETURNSCOUNTY, " + 
						"PCRETURNSCITY, " +
						"PCRETURNSSTREET, " + 
						"SYSTEMUSER_ID, " + 
						"TIMESTAMP from " +
						"COUNTRYPOSTALINFO where 0=0";
		return sqlStatement;
	}
	
	private static String getSQLSelectOneRecord() {
		String sqlStatement = "select COUNTRY_ID, " + 
								"PCRETURNSSTATE, " +
								"PCRETURNSCOUNTY, " + 
								"PCRETURNSCITY, " +
								"PCRETURNSSTREET, " + 
								"SYSTEMUSER_ID, " + 
								"TIMESTAMP from " +
								"COUNTRYPOSTALINFO where COUNTRY_ID = ?";
		return sqlStatement;
	}
	
	private static String getSQLInsert() {
		// The parameter count 7 matches the seven listed columns and the seven values
		// createOrStore binds on create.
		String sqlStatement = 	"insert into COUNTRYPOSTALINFO (COUNTRY_ID, PCRETURNSSTATE, PCRETURNSCOUNTY, PCRETURNSCITY, PCRETURNSSTREET, " +
				"SYSTEMUSER_ID, TIMESTAMP ) " +
				"values ( " + getParams(7) + " )";
		return sqlStatement;
	}
	
	private static String getSQLUpdate() {
		String sqlStatement = "update COUNTRYPOSTALINFO set PCRETURNSSTATE = ?, PCRETURNSCOUNTY = ?, PCRETURNSCITY = ?, PCRETURNSSTREET = ?, " +
								"SYSTEMUSER_ID = ?, TIMESTAMP = ?  where COUNTRY_ID = ? ";
		return sqlStatement;
	}
	
	private static String getSQLDelete() {
		String sqlStatement = "delete from COUNTRYPOSTALINFO where COUNTRY_ID = ? ";
		return sqlStatement;
	}
	
	private static String getLockAndGetUpdateInfo() {
		// Selects the audit columns with "for update", which locks the matching row until the
		// transaction ends.
		String sqlStatement = "select SYSTEMUSER_ID, TIMESTAMP from COUNTRYPOSTALINFO where COUNTRY_ID = ? for update ";
		return sqlStatement;
	}
}
