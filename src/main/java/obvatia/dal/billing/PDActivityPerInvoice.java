/*
 * Persists links between an activity and an invoice header in ACTIVITYPERINVOICE, where the pair
 * of ids identifies a row. The constructor installs SQL from the static builders into the
 * inherited statement fields, including a row-locking read, and create, loadInfo and getCollection
 * bind and read columns in the order those strings list them. store does nothing, so rows change
 * only through insert and delete.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ActivityPerInvoice;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.product.Activity;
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

import org.springframework.stereotype.Repository;

@Repository
public class PDActivityPerInvoice extends PersistenceDelegate<ActivityPerInvoice>
{

	public PDActivityPerInvoice()
	{
		CREATE				   = getSQLInsert();
		STORE				   = getSQLUpdate();
		REMOVE 				   = getSQLDelete();
		LOAD	       		   = getSQLSelectOneRecord();
		
		// The FOR UPDATE read returns SYSTEMUSER_ID and TIMESTAMP while locking the row for the
		// rest of the transaction.
		LOCK_AND_GET_UPD_INFO  = getLockAndGetUpdateInfo();
	}

	/**
	 * Lists links matching the criteria; the base select ends in 'where 0=0' so a condition can be
	 * appended with AND.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con                = Transaction.getConnection();
		PreparedStatement stmt        = null;
		ResultSet rs               	  = null;
		ArrayList al  			      = null;
		
		try
		{
			String sqlStatement       = getSQLSelectAll();
			String sqlWhere           = getSQLWhere(sc);
			if (sqlWhere != null) 
				sqlStatement          = sqlStatement.concat(" AND " + sqlWhere);
				
            stmt                      = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) 
                doBindVariables(stmt, sc);
			
			rs                        = stmt.executeQuery();
			al			              = new ArrayList(rs.getFetchSize());
			int index                 = 1;
			
			while (rs.next())
			{
				index                 = 1;
				// getLong returns 0 for SQL NULL, so wasNull decides whether a reference is made;
				// a NULL ACTIVITY_ID gives a null activity rather than activity 0.
				long activityID = rs.getLong(index++);
				ActivityPerInvoice activityPerInvoice = new ActivityPerInvoice();
				if (rs.wasNull())
					activityPerInvoice.setActivity(null);
				else
					activityPerInvoice.setActivity(new Activity(activityID));
				long invoiceHeaderId = rs.getLong(index++);
				if (rs.wasNull())
					activityPerInvoice.setInvoiceHeader(null);
				else
					activityPerInvoice.setInvoiceHeader(new InvoiceHeader(invoiceHeaderId));

				activityPerInvoice.setSystemUserID(rs.getLong(index++));
				activityPerInvoice.setTimestamp(rs.getTimestamp(index++));
				al.add(activityPerInvoice);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Reloads a link by its pair of ids, so both activity and invoice header must be set; a
	 * missing row throws with vendor code 1403.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, final ActivityPerInvoice po) throws Exception
	{
		ResultSet rs				   = null;

		try
		{
			int index                  = 1;
			ActivityPerInvoice activityPerInvoice = po;
			stmt.setLong(1, activityPerInvoice.getActivity().getID());
			stmt.setLong(2, activityPerInvoice.getInvoiceHeader().getID());
			
			rs                         = stmt.executeQuery();
			if (rs.next())
			{
				// Starts at column 2 because column 1, ACTIVITY_ID, is already known from the
				// object's activity.
				index                  = 2;
				long invoiceHeaderId = rs.getLong(index++);
				if (rs.wasNull())
					activityPerInvoice.setInvoiceHeader(null);
				else
					activityPerInvoice.setInvoiceHeader(new InvoiceHeader(invoiceHeaderId));
				
				activityPerInvoice.setSystemUserID(rs.getLong(index++));
				activityPerInvoice.setTimestamp(rs.getTimestamp(index++));
			}
            else
                throw new SQLException("", "", 1403);
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	/**
	 * Inserts in getSQLInsert's column order: activity id, invoice header id, user, current time,
	 * restore flag; a missing activity or header is stored as NUMERIC NULL.
	 */
	@Override
	public long create(PreparedStatement stmt, ActivityPerInvoice po, long sysUserID) throws Exception
	{
		long id                        = 0;
		int index                      = 1;
		
		ActivityPerInvoice activityPerInvoice = po;
		
		if (activityPerInvoice.getActivity() == null)
			stmt.setNull(index, Types.NUMERIC);
		else
			stmt.setLong(index, activityPerInvoice.getActivity().getID());
		
		// Advanced after the if/else so both branches write the same position.
		index++;
		if (activityPerInvoice.getInvoiceHeader() == null)
			stmt.setNull(index, Types.NUMERIC);
		else
			stmt.setLong(index, activityPerInvoice.getInvoiceHeader().getID());
		
		index++;
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// The restore cut-off flag goes into the fifth column as Y or N.
		stmt.setString(index++, activityPerInvoice.isRestoreCutOffDate() ? "Y" : "N");


		int rows = stmt.executeUpdate();
		if (rows == 0)
			throw new SQLException("", "", 1403);
		
		// Always 0, since the row is identified by the two ids the caller already holds.
		return id;
	}

	/**
	 * Runs no statement, so an existing link is never updated through this delegate.
	 */
	@Override
	public void store(PreparedStatement stmt, final ActivityPerInvoice po, long sysUserID) throws Exception
	{
		//No action
	}

	private static String getSQLSelectAll() 
	{
		return "select ACTIVITY_ID, INVOICEHEADER_ID, SYSTEMUSER_ID, TIMESTAMP from ACTIVITYPERINVOICE where 0=0";
	}
	
	private static String getSQLSelectOneRecord() 
	{
		return "select ACTIVITY_ID, INVOICEHEADER_ID, SYSTEMUSER_ID, TIMESTAMP from ACTIVITYPERINVOICE where ACTIVITY_ID = ? and INVOICEHEADER_ID = ?";
	}

	private static String getSQLInsert()
	{
		return "insert into ACTIVITYPERINVOICE (ACTIVITY_ID, INVOICEHEADER_ID, SYSTEMUSER_ID, TIMESTAMP, RESTORECUTOFFDATE ) values ( " + getParams(5) + " )";
	}

	private static String getSQLUpdate()
	{
		return "update ACTIVITYPERINVOICE set SYSTEMUSER_ID = ?, TIMESTAMP = ?  where ACTIVITY_ID = ? ";
	}

	private static String getSQLDelete()
	{
		return "delete from ACTIVITYPERINVOICE where ACTIVITY_ID = ? and INVOICEHEADER_ID = ? ";
	}
	
	private static String getLockAndGetUpdateInfo()
	{
		return "select SYSTEMUSER_ID, TIMESTAMP from ACTIVITYPERINVOICE where ACTIVITY_ID = ? and INVOICEHEADER_ID = ? for update ";
	}
}
