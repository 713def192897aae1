/*
 * Maps UHFREADERBRAND rows to UhfReaderBrand objects for the generic PersistenceDelegate base. The
 * constructor sets the SQL fields that the base class holds. getCollection returns the brands that
 * match a SelectionCriteria, and loadInfo fills a single brand from a caller-supplied statement.
 * create and store both route through createOrStore, which binds values in the order of the insert
 * or update column list.
 */
package obvatia.dal.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.uhf.UhfReaderBrand;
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
 * 
 * @see obvatia.bl.uhf.UhfReaderBrand
 *
 */
@Repository
public class PDUhfReaderBrand extends PersistenceDelegate<UhfReaderBrand>
	{

	public PDUhfReaderBrand()
		{
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = " delete from UHFREADERBRAND where UHFREADERBRAND_ID = ? ";
		LOAD = getSQLSelectOneRecord();
		// The locking select reads back the same user and timestamp pair that every write stores.
		LOCK_AND_GET_UPD_INFO = " select SYSTEMUSER_ID, TIMESTAMP from UHFREADERBRAND where UHFREADERBRAND_ID = ? for update ";
		}
	
	
	@Override
	public ArrayList<UhfReaderBrand> getCollection(SelectionCriteria sc) throws ServerArchipelException

		{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UhfReaderBrand> al = null;
		try 
			{
			String sqlStatement = getSQLSelectAll();
			// With no criteria the clause is null and the query returns every brand; otherwise it
			// is joined after the always-true where 0=0 and its variables are bound.
			String sqlWhere = getSQLWhere(sc);
			
			if (sqlWhere != null) 
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			
			stmt = con.prepareStatement(sqlStatement);
			
			if (sqlWhere != null) 
				doBindVariables(stmt, sc);
			
			rs = stmt.executeQuery();
			// The fetch size serves only as the list's starting capacity.
			al = new ArrayList<>(rs.getFetchSize()); 
			
			while (rs.next()) 
				{
				int index = 1;
				
				UhfReaderBrand uhfReaderBrand = new UhfReaderBrand(rs.getLong(index++));
				
				uhfReaderBrand.setBrandNumber(rs.getLong(index++));
				uhfReaderBrand.setName(rs.getString(index++));
				uhfReaderBrand.setSystemUserID(rs.getLong(index++));
				uhfReaderBrand.setTimestamp(rs.getTimestamp(index++));

				al.add(uhfReaderBrand);
				}
			}
		catch (SQLException e)
			{
			ExceptionHandlerServer.handle(e);
			}
		finally 
			{
			DbUtils.close(rs,stmt);
			}
		return al;
		}
	
	
	@Override
	public void loadInfo(PreparedStatement stmt, UhfReaderBrand po) throws Exception 
		{
		int index = 1;
		UhfReaderBrand uhfReaderBrand =  po;
		ResultSet rs = null;
		try 
			{
			// The caller's statement must bind the brand ID as its single parameter and list
			// columns as in the single-record select.
			stmt.setLong(1, uhfReaderBrand.getID());
				
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);

		    // Column 1 repeats the ID already set on the object, so reading begins at column 2.
		    index = 2;
			uhfReaderBrand.setBrandNumber(rs.getLong(index++));
			uhfReaderBrand.setName(rs.getString(index++));
		    uhfReaderBrand.setSystemUserID(rs.getLong(index++));
		    uhfReaderBrand.setTimestamp(rs.getTimestamp(index++));
			} 

		finally 
			{
			// The statement is left open for the caller, and only the result set is closed.
			DbUtils.close(rs);
			}
		}

	
	
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
		{
		long id = 0;
		int index = 1;
		UhfReaderBrand uhfReaderBrand =  (UhfReaderBrand)  po;

		
		// Create binds the fresh ID at 1 and moves index to 2, giving brand number, name, user and
		// time parameters 2 to 5; store uses 1 to 4 for them and 5 for the where-clause ID.
		if (createOperation) 
			{
			try 
				{
				id = getTableNextID(Transaction.getConnection(), "UHFREADERBRAND");
				}
			catch (SQLException ex) 
				{
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
				}
			uhfReaderBrand.setID(id);
			stmt.setLong(1, uhfReaderBrand.getID());
			index++;
			}
		
		stmt.setLong(index++, uhfReaderBrand.getBrandNumber());
		stmt.setString(index++,uhfReaderBrand.getName());
		
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is the current local time of this write, not a value taken from the
		// object.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));

		if (!createOperation)
			stmt.setLong(index, po.getID());

		int rows = stmt.executeUpdate();

		// A store that updates no row raises vendor code 1403; on store the returned ID stays 0.
		if (!createOperation)
			if (rows == 0)
				throw new SQLException("", "", 1403);
		return id;
		}
	

	@Override
	public long create(PreparedStatement stmt, UhfReaderBrand po, long sysUserID) throws Exception
		{
		return createOrStore(stmt, po, sysUserID, true);
		}

	@Override
	public void store(PreparedStatement stmt, UhfReaderBrand po, long sysUserID) throws Exception
		{
		createOrStore(stmt, po,sysUserID, false);
		}
 	
	private static String getSQLSelectAll () 
		{
		// The always-true where 0=0 lets getCollection append criteria with AND.
		return " select UHFREADERBRAND_ID, BRANDNUMBER, NAME, SYSTEMUSER_ID, TIMESTAMP " +
			" from UHFREADERBRAND " +
			" where 0=0";
		}
	
	
	private static String getSQLSelectOneRecord () 
		{
		return " select UHFREADERBRAND_ID, BRANDNUMBER, NAME, SYSTEMUSER_ID, TIMESTAMP " +
			" from UHFREADERBRAND " +
			" where UHFREADERBRAND_ID = ? ";
		}
	
	private static String getSQLInsert () 
		{
		// getParams receives 5, one for each listed column, in the order that createOrStore binds
		// them.
		return " insert into UHFREADERBRAND " +
		       " (UHFREADERBRAND_ID, BRANDNUMBER, NAME, SYSTEMUSER_ID, TIMESTAMP ) " +
		       " values "+
		       "( " +  getParams(5) + " )";
		}
		
	private static String getSQLUpdate () 
		{
		return " update UHFREADERBRAND " +
			" set " +
			" BRANDNUMBER = ?, NAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "+ 
			" where UHFREADERBRAND_ID = ? ";
		}	
	
	}
