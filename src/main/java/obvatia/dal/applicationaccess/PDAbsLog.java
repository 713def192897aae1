/*
 * Stores and queries application log rows in the ABSLOG table, and reads and maintains the ERP and
 * EDI transfer log tables. The constructor assigns the insert, update, delete and single-row
 * select SQL to inherited fields, and createOrStore and loadInfo bind parameters in the same
 * positions as those strings. The query methods follow one pattern. Each takes the connection from
 * Transaction, appends the WHERE fragment built from the SelectionCriteria to a "0 = 0" base,
 * binds its variables, maps each row to a domain object, and passes failures to
 * ExceptionHandlerServer. Other methods delete old rows, reset transfer statuses, call stored
 * procedures named in link tables, or read Oracle dictionary views by constraint or index name.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLog;
import obvatia.bl.applicationaccess.EDILogMessage;
import obvatia.bl.applicationaccess.ERPLogMessage;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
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
 * @class: PDAbsLog
 * @see: PDGenericDatabaseLog
 */

@Repository
public class PDAbsLog extends PDGenericDatabaseLog<AbsLog>{

	private PDAbsLogStackTrace pdAbsLogStackTrace;

	public PDAbsLog()
	{
		// Placeholder order in these strings must match the binding order: the insert binds
		// ABSLOG_ID first, the update binds it last, and loadInfo binds it alone.
		this.CREATE = getSQLInsert();
		this.STORE = getSQLUpdate();
		this.REMOVE = getSQLDelete();
		this.LOAD = getSQLSelectOneRecord();
		// Registers SYSTEMUSER_ID as an extra selectable column under key 6. When it is visible,
		// getDynamicCollection reads it right after the ID column.
		additionalColumnsByRowNum = new Object[][]{{6, "ABSLOG.SYSTEMUSER_ID"}};
	}

	/**
	 * Method which returns a collection of AbsLog matching the selection criteria
	 * 
	 * @param SelectionCriteria sc
	 * @return ArrayList of AbsLog
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try
		{
			// The "0 = 0" lets criteria always be appended with " AND ". The loop below reads
			// columns by position, so this select list and the mapping must change together.
			String sqlStatement = "SELECT ABSLOG.ABSLOG_ID, ABSLOG.LOGTYPE, ABSLOG.LOGSOURCE, ABSLOG.PLANT_ID, PLANT.CODE, \n" + 
								  "       ABSLOG.PRIORITY, ABSLOG.MESSAGE, \n" +
								  "       ABSLOG.SYSTEMUSER_ID, ABSLOG.TIMESTAMP \n" +
								  "FROM ABSLOG LEFT OUTER JOIN PLANT ON PLANT.PLANT_ID = ABSLOG.PLANT_ID \n" +
								  "WHERE 0 = 0 ";

			// A null fragment means there are no criteria, so nothing is appended and nothing is
			// bound.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
			{
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
			{
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();
			
			int index = 1;
			long id = -1;
			AbsLog abslog = null;

			al = new ArrayList();

			while (rs.next())
			{				
				index =  1;
				abslog = new AbsLog(rs.getLong(index++));
				
				abslog.setLogType(rs.getInt(index++));
				abslog.setLogSource(rs.getString(index++));
				
				// getLong returns 0 for SQL NULL, so wasNull is what separates "no plant" from a
				// plant ID of 0.
				id = rs.getLong(index++);
				if (!rs.wasNull()) 
				{
					abslog.setPlant(new Plant(id));
					abslog.getPlant().setCode(rs.getString(index++));
				}
				else
				{
					abslog.setPlant(null);
					// Skips the PLANT.CODE column so later positions still line up. With index at
					// 5 the code column is passed over, and PRIORITY is read at 6 in both
					// branches.
					index++;
				}
				
				abslog.setPriority(rs.getInt(index++));
				abslog.setMessage(rs.getString(index++));
				// A NULL SYSTEMUSER_ID arrives here as 0.
				abslog.setSystemUserID(rs.getLong(index++));
				abslog.setTimestamp(rs.getTimestamp(index++));
				
				al.add(abslog);
			}
			return al;
		}
		catch (Exception e)
		{
			// If handle returns, al is null when the failure came before the list was created;
			// otherwise it holds the rows mapped so far.
			ExceptionHandlerServer.handle(e);
			return al;
		}
		finally
		{
			DbUtils.close(rs, stmt); 
		}	
	}
	
	public ArrayList getAllERPLogMessages(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try
		{
			// The alias t matches the t.* expressions that getDBColumnByProperty returns for ERP
			// properties, so criteria fragments fit this query.
			String sqlStatement = "select t.erp_tablename,\n" + 
								  "       t.transfer_id,\n" +
							      "       t.transfer_status,\n" +
							      "       t.process_status,\n" +
							      "       t.text,\n" +
							      "       t.timestamp\n" +
								  "  from erp_transaction_log t\n" +
								  " where 0 = 0 ";

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
			{
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
			{
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();
			
			int index = 1;
			ERPLogMessage erpLogMessage = null;
			al = new ArrayList();

			while (rs.next())
			{				
				index =  1;
				// The object ID comes straight from column 2, transfer_id. The index walk then
				// starts at column 1, so transfer_id is read twice: once as the ID and once as the
				// transfer ID.
				erpLogMessage = new ERPLogMessage(rs.getLong(2));
				erpLogMessage.setERPTableName(rs.getString(index++));
				erpLogMessage.setTranferID(rs.getLong(index++));
				erpLogMessage.setTransferStatus(rs.getInt(index++));
				erpLogMessage.setProcessStatus(rs.getInt(index++));
				erpLogMessage.setText(rs.getString(index++)); 
				erpLogMessage.setTimestamp(rs.getTimestamp(index++));
				al.add(erpLogMessage);
			}
			return al;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return al;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Maps a visible-column position to its SQL column list. Position 0 yields two columns,
	 * PLANT_ID and CODE, which getDynamicCollection reads as a pair. Positions 0 to 5 must keep
	 * the order of the columns[] checks there. An unknown position gives an empty string.
	 */
	@Override
	public String getDBColumnNameByIndex(int index)
	{
		switch(index)
		{
		case 0: return "ABSLOG.PLANT_ID,PLANT.CODE";
		case 1: return "ABSLOG.LOGTYPE";
		case 2: return "ABSLOG.TIMESTAMP";
		case 3: return "ABSLOG.PRIORITY";
		case 4: return "ABSLOG.LOGSOURCE";
		case 5: return "ABSLOG.MESSAGE";
		case 6: return "ABSLOG.SYSTEMUSER_ID";
		case 7: return "ABSLOG.ABSLOG_ID";

		default: return "";
		}
	}
	

	public ArrayList getDynamicCollection(SelectionCriteria sc) throws ServerArchipelException
	{	
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try
		{
			// This string has no select list. prepareDynamicSql builds the final statement from
			// it, the criteria fragment and the visible columns.
			String sqlStatement = "  FROM ABSLOG \n" + 
								  "       LEFT OUTER JOIN PLANT ON PLANT.PLANT_ID = ABSLOG.PLANT_ID \n" + 
								  "       WHERE 0 = 0 \n";
						
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
			{
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
					
			// Holds flags for eight index-based columns, but only positions 0 to 5 are mapped in
			// the loop below.
			boolean[] columns = getVisibleColumns(sc,8);
			
			boolean [] extraColumns = getVisibleAdditionalColumns(sc);
				
			String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, "ABSLOG.ABSLOG_ID", "ABSLOG.ABSLOG_ID", this);
			
			stmt = con.prepareStatement(sqlToExecute);
			if (sqlWhere != null)
			{
				doBindVariables(stmt, sc);
			}
			// Row-load variables are bound after the criteria variables, so their placeholders
			// come after the criteria placeholders.
			doBindRowLoadVariables(stmt, sc);

			rs = stmt.executeQuery();
			
			int index = 1;
			long id = -1;

			al = new ArrayList();
			// In count mode the single row holds the count in column 1, and it is returned as a
			// one-element list.
			if(isCountSelect(sc) && rs.next())
			{
			     	al.add(rs.getLong(1));
			     	return al;
			}
			while (rs.next())
			{				
				index =  1;
				
				// The ID is always column 1. Fields whose columns are hidden keep their defaults.
				AbsLog abslog = new AbsLog(rs.getLong(index++));
				    
				// Positions shift with visibility. For example, with the user column hidden and
				// the plant shown, PLANT_ID is column 2, CODE is 3 and LOGTYPE is 4.
				if(extraColumns[0])
				    abslog.setSystemUserID(rs.getLong(index++));
				    
				if(columns[0])
				{
					id = rs.getLong(index++);
					if (!rs.wasNull()) 
					{
						abslog.setPlant(new Plant(id));
						abslog.getPlant().setCode(rs.getString(index++));
					}
					else
					{
						abslog.setPlant(null);
						index++;
					}
				}
				if(columns[1])
					abslog.setLogType(rs.getInt(index++));
				if(columns[2])
					abslog.setTimestamp(rs.getTimestamp(index++));
				if(columns[3])
					abslog.setPriority(rs.getInt(index++));
				if(columns[4])
					abslog.setLogSource(rs.getString(index++));
				if(columns[5])
					abslog.setMessage(rs.getString(index++));
				al.add(abslog);
			}
			return al;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return al;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}	
	}
	
	/**
	 * Method which fills the details of the specified log 
	 * 
	 * @param po, AbsLog: The object for which the details will be filled. Must not be null. 
	 * @param stmt, PreparedStatement: The statement which is prepared
	 * @throws Exception
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, AbsLog po) throws Exception
	{
		// One index serves both binding and reading. After the ID is bound at 1, index is 2, so
		// reading starts at LOGTYPE and skips ABSLOG_ID, which po already carries.
		int index = 1;
		AbsLog abslog = po;

		ResultSet rs = null;
		try
		{
			stmt.setLong(index++, abslog.getID());
			rs = stmt.executeQuery();
			// A missing row becomes an SQLException with vendor code 1403 and an empty message and
			// state.
			if (!rs.next())
				throw new SQLException("", "", 1403);

			abslog.setLogType(rs.getInt(index++));
			abslog.setLogSource(rs.getString(index++));

			// Only the plant ID is set here. Its code is filled later by loadDetails through
			// genericLoadInfo.
			long id = rs.getLong(index++);
			if (!rs.wasNull()) 
				abslog.setPlant(new Plant(id));
			else
				abslog.setPlant(null);

			abslog.setPriority(rs.getInt(index++));
			abslog.setMessage(rs.getString(index++));
			abslog.setSystemUserID(rs.getLong(index++));
			abslog.setTimestamp(rs.getTimestamp(index++));
		}
		finally
		{
			// Only the result set is closed, because the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}
	
	/**
	 * Method which loads the details of the log
	 * 
	 * @param po
	 * 
	 * @throws ServerArchipelException
	 */
	@Override
	public void loadDetails(AbsLog po) throws ServerArchipelException
	{
		AbsLog abslog = po;
		// The plant is loaded only when loadInfo found a PLANT_ID. The stack trace is fetched by
		// the log's ID in either case.
		if (abslog.getPlant() != null)
			genericLoadInfo(abslog.getPlant());
		
		abslog.setAbsLogStackTrace(PDAbsLogStackTrace.getStackTraceForAbsLog(abslog.getID()));

	}

	@Override
	public long createOrStore(PreparedStatement stmt, 
			PersistentObject po, 
			long sysUserID, 
			boolean createOperation) throws Exception
	{
		try
		{
			long id = 0; 
			int index = 1;
			AbsLog abslog = (AbsLog)po;
	
			// On create, the new ID is written back to the object and bound at position 1, and
			// index moves to 2 so LOGTYPE becomes parameter 2, as in getSQLInsert. On store, index
			// stays 1, because the update starts with LOGTYPE and binds ABSLOG_ID last as
			// parameter 8.
			if(createOperation)
			{
				try 
				{
					id = getTableNextID(Transaction.getConnection(), "ABSLOG");
				}
				catch(Exception ex) 
				{
					// An ID lookup failure is rewrapped with a localized message, so it reaches
					// the SQLException handler below.
					throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID") + ex.getMessage(), ex);
				}
				
				abslog.setID(id); 	
				
				stmt.setLong(1, abslog.getID());
				index++;
			}
	
			stmt.setInt(index++, abslog.getLogType());
			stmt.setString(index++, abslog.getLogSource());
			if (abslog.getPlant()!=null)
				stmt.setLong(index++, abslog.getPlant().getID());
			else
				stmt.setNull(index++, Types.NUMERIC);
			stmt.setInt(index++, abslog.getPriority());	
			// Messages are capped at 1000 characters, so a 1500-character message is stored as its
			// first 1000. A null message passes through unchanged.
			stmt.setString(index++,(abslog.getMessage() == null || abslog.getMessage().length() <= 1000) ? abslog.getMessage() : abslog.getMessage().substring(0, 1000));	
			// A sysUserID of 0 keeps the user ID already on the log; any other value overrides it.
			if(sysUserID == 0)
				stmt.setLong(index++, abslog.getSystemUserID());
			else
				stmt.setLong(index++, sysUserID);
	
			// The stored timestamp is always the current server time; the object's own timestamp
			// is not written.
			stmt.setTimestamp(index++, Timestamp.valueOf( LocalDateTime.now()));
			
			if(!createOperation)
				stmt.setLong(index++, po.getID()); 
	
			int rows = stmt.executeUpdate();
			// An update that changes no rows throws, so the handler below sees it like any other
			// SQL failure.
			if(!createOperation)
			{
				if(rows == 0)
					throw new SQLException("", "", 1403); // Trying to update a row which does not exist on the server
			}
			// Returns the new ID on create and 0 on store.
			return id;
		}
		catch(SQLException sqlEx)
		{
			handleExceptionForDBLogWritingOnCreate(sqlEx);
		}
		// Reached only after handleExceptionForDBLogWritingOnCreate returns from a caught
		// SQLException.
		return -1;
	}

	/**
	 * Get the String which loads the PO in the database
	 * 
	 * @return String for selecting one record 
	 */

	private static String getSQLSelectOneRecord()
	{
		return " select ABSLOG_ID, LOGTYPE, LOGSOURCE, PLANT_ID, PRIORITY, " +
						"        MESSAGE, " +  
						"        SYSTEMUSER_ID, TIMESTAMP " +
						" from ABSLOG " +
						" where ABSLOG_ID = ? ";
	}

	/**
	 * Get the String which creates a log in the database
	 * 
	 * @return String for inserting one record
	 */

	private static String getSQLInsert()
	{
		// getParams(8) supplies one placeholder per listed column, in the order createOrStore
		// binds them.
		return "insert into ABSLOG (ABSLOG_ID, LOGTYPE, LOGSOURCE, PLANT_ID, PRIORITY, " +
						" MESSAGE, " +  
						" SYSTEMUSER_ID, TIMESTAMP) " +
						" values ( " +
						getParams(8) + " )";

	}

	/**
	 * Get the String which updates the table
	 * 
	 * @return String which updates the table
	 */
	private static String getSQLUpdate()
	{
		return " update ABSLOG " + 
						" set LOGTYPE = ?, LOGSOURCE = ?, PLANT_ID = ?, PRIORITY = ?, " + 
						"     MESSAGE = ?, " +  
						"     SYSTEMUSER_ID = ?, TIMESTAMP = ? " +  
						" where ABSLOG_ID = ? ";
	}

	/**
	 * Get the String which deletes a record from the table by an ID
	 * 
	 * @return String which deletes the record by ID
	 */
	private static String getSQLDelete()
	{
		return "delete from ABSLOG where ABSLOG_ID = ? ";
	}

	/**
	 * Get the String which locks a row in the table
	 * 
	 * @return String which locks a row
	 */
	private static String getLockAndGetUpdateInfo()
	{
		return "select SYSTEMUSER_ID, TIMESTAMP" +
				" from ABSLOG" +
				" where ABSLOG_ID = ? for update ";
	}
	@Override
	protected void actionsAfterCreatePO(AbsLog obj) throws ServerArchipelException 
	{
		AbsLog abslog = obj; 
		// A stack-trace row is created only when the log carries a stack-trace object with
		// non-null text.
		if(abslog.getAbsLogStackTrace() != null && abslog.getAbsLogStackTrace().getStackTrace() != null) 
		{ 
			genericCreate(abslog.getAbsLogStackTrace()); 
		}
	}
	
	@Override
	public String getDBColumnByProperty(String property)
	{
		// Translates criteria property keys into SQL expressions. ABSLOG keys serve the ABSLOG
		// queries, and t.* keys serve the ERP and EDI queries, which alias their tables as t.
		// Unknown keys give null.
		if(property.equals("PLANT_ID"))
			return "ABSLOG.PLANT_ID";
		if(property.equals("PLANT_CODE"))
			return "PLANT.CODE";
		if(property.equals("LOG_TYPE"))
			return "ABSLOG.LOGTYPE";
		if(property.equals("TIMESTAMP"))
			return "ABSLOG.TIMESTAMP";
		// TRUNC drops the time part, so criteria on this key compare whole days.
		if(property.equals("TIMESTAMP_DATE"))
			return "TRUNC(ABSLOG.TIMESTAMP)";
		if(property.equals("PRIORITY"))
			return "ABSLOG.PRIORITY";
		if(property.equals("LOG_SOURCE"))
			return "ABSLOG.LOGSOURCE";
		if(property.equals("MESSAGE"))
			return "ABSLOG.MESSAGE";
		if(property.equals("ERP_TABLE_NAME"))
			return "t.erp_tablename";
		if(property.equals("TRANFER_ID"))
			return "t.transfer_id";
		if(property.equals("TRANSFER_STATUS"))
			return "t.transfer_status";
		if(property.equals("PROCESS_STATUS"))
			return "t.process_status";
		if(property.equals("TEXT"))
			return "t.text";
		if(property.equals("ERP_LOG_MESSAGE_TIMESTAMP"))
			return "t.timestamp";
		// EDI keys resolve against the t alias of edi_transaction_log in getAllEDILogMessages.
		if(property.equals("EDI_TABLE_NAME"))
			return "t.edi_tablename";
		if(property.equals("TRANFER_ID"))
			return "t.transfer_id";
		if(property.equals("TRANSFER_STATUS"))
			return "t.transfer_status";
		if(property.equals("PROCESS_STATUS"))
			return "t.process_status";
		if(property.equals("TEXT"))
			return "t.text";
		if(property.equals("EDI_LOG_MESSAGE_TIMESTAMP"))
			return "t.timestamp";
		return null;
	}
	
	public int deleteAbsLog(Date cleanUpDateForAbsLog, PlantProcess plantProcess) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		int nrOfLinesDeleted = 0;	
		try
		{
			// Deletes at most 1500 rows per call. It targets rows older than the date that either
			// have no plant (nvl turns NULL into 0) or belong to the given plant. A return value
			// of 1500 means matching rows may remain.
			sqlStatement = " delete abslog alog\n" + 
						   " where ( nvl(alog.plant_id, 0) = 0 or alog.plant_id = ?)\n" +
						   "   and alog.timestamp < ? " +
						   "   and rownum <= 1500 ";
			
			stmt = con.prepareStatement(sqlStatement);
			// plantProcess and its plant must be non-null; a null here is caught and passed to the
			// handler, and the method returns 0.
			stmt.setLong(1, plantProcess.getPlant().getID());
			stmt.setDate(2, cleanUpDateForAbsLog);
			nrOfLinesDeleted = stmt.executeUpdate();
			DbUtils.close(stmt);
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
		return nrOfLinesDeleted;	
	}
	
	public void markToDeleteERPLogMessage(String erpTableName, long tranferID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null; 
		try
		{	
			// "ABSLOG" is special-cased: the transfer ID is treated as an ABSLOG_ID and that row
			// is deleted. Any other name is checked by tableIdentifier, since a table name cannot
			// be a bind parameter, and its rows for the transfer get process_status 0.
			if("ABSLOG".equals(erpTableName))
			{
				sqlStatement = "delete abslog where abslog_id = ?";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, tranferID);
				stmt.executeUpdate();
			}
			else
			{
				sqlStatement = "update " + tableIdentifier(erpTableName) + " set process_status = 0 where transfer_id = ?";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, tranferID);
				stmt.executeUpdate();
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}
	
	public ArrayList getAbsLogMessagesStatistics(SelectionCriteria sc, long noOfMessages) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try
		{
			// Groups matching log rows by message text, counting them and keeping the highest ID
			// and latest timestamp of each group. The outer rownum filter keeps the first N groups
			// after the count-descending sort. For example, noOfMessages 10 yields the ten most
			// frequent messages.
			String sqlStatement = "select statistics.maxid, statistics.MESSAGE, statistics.noOfOccurences, statistics.maxtimestamp \n" + 
								  "  from (select  /*+ first_rows */                 MESSAGE, \n" +
								  "                count(abslog_id) noOfOccurences, max(abslog_id) maxid, max(abslog.timestamp) maxtimestamp \n" +
								  "          from abslog LEFT OUTER JOIN PLANT ON PLANT.PLANT_ID = abslog.PLANT_ID " +
								  "          where 0=0  \n";
		
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
			{
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			
			sqlStatement += 
						  "        group by  MESSAGE \n" +
						  "         order by count(abslog_id) desc) statistics \n"+
						  " where rownum <= ? " +
						  " \n";
			
			stmt = con.prepareStatement(sqlStatement);
			
			if (sqlWhere != null)
			{
				// Criteria variables are bound from position 1, so the row limit goes after them.
				// With three conditions, the limit is bound at position 4.
				doBindVariables(1, stmt, sc);
			}
			
			int i = 1;
			if (sc != null)
				i += sc.getNoConditions();
			
			stmt.setLong(i, noOfMessages);

			rs = stmt.executeQuery();
			
			int index = 1;
			long id = -1;
			AbsLog abslog = null;
			
			al = new ArrayList();

			while (rs.next())
			{				
				index =  1;
				// The ID here is the highest ID in the group, and the timestamp is that message's
				// latest occurrence.
				abslog = new AbsLog(rs.getLong(index++));
				abslog.setMessage(rs.getString(index++)); 
				abslog.setNoOfOccurencies(rs.getLong(index++));
				abslog.setTimestamp(rs.getTimestamp(index++));
				al.add(abslog);
			}
			return al;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return al;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}	
	}
	
	public boolean callErpProcedure(String erpTableName, long transferID) throws ServerArchipelException
	{
		Connection conn = Transaction.getConnection();
		CallableStatement stmt = null;
		PreparedStatement stmtFind = null;
		ResultSet rs = null;
		try
		{				
			// The procedure name comes from erp_transaction_link for the table name. If there is
			// no row or the name is null, false is returned and nothing is called.
			stmtFind = conn.prepareStatement("select t.erp_procedurecall from erp_transaction_link t where t.erp_tablename = ?");
			stmtFind.setString(1, erpTableName);
			rs = stmtFind.executeQuery();
			
			String erpProcedure = null;
			if(rs.next())
				erpProcedure = rs.getString(1);
				
			if (erpProcedure != null)
			{
				// The looked-up name is spliced into the call text and invoked with the transfer
				// ID and the constant 1. True is returned after the call, and also when handle
				// returns after a failure.
				stmt = conn.prepareCall("{call " + erpProcedure + "(?, ?)}");						
				stmt.setLong(1, transferID);
				stmt.setInt(2, 1);
				
				stmt.execute();
			}
			else
				return false;
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			// Closing runs in its own try so that a close failure also goes to the handler.
			try
			{
				DbUtils.close(rs, stmt);
				if (stmtFind != null)
				{
					stmtFind.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return true;
	}

	public void reprocess_ERP_O_tables(String erpTableName, long transferID) throws ServerArchipelException
	{
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ArrayList allTableNames = new ArrayList();
		
		// Three log tables map to fixed sets of data tables. Any other name maps to its text
		// before "_LOG", for example "ERP_O_X_LOG" becomes "ERP_O_X". A name without "_LOG" makes
		// substring(0, -1) throw before the try, so that exception reaches the caller.
		if ("ERP_O_INVOICE_LOG".equals(erpTableName))
		{
			allTableNames.add("ERP_O_INVOICEHEADER");
			allTableNames.add("ERP_O_INVOICELINE");
		}
		else if ("ERP_O_PACKINGNOTE_LOG".equals(erpTableName))
		{
			allTableNames.add("ERP_O_PACKINGNOTE");
			allTableNames.add("ERP_O_PACKINGNOTELINE");
		}
		else if ("ERP_O_WORKORDER_LOG".equals(erpTableName))
		{
			allTableNames.add("ERP_O_WORKORDER");
			allTableNames.add("ERP_O_WORKORDERLINE");
			allTableNames.add("ERP_O_WORKORDERLINEMEBLEM");
			allTableNames.add("ERP_O_WORKORDERLINERES");
		}
		else
			allTableNames.add(erpTableName.substring(0, erpTableName.indexOf("_LOG")));
		
		try
		{
			for (int i=0; i<allTableNames.size(); i++)
			{
				// Closes the previous iteration's statement so that only one is open at a time.
				DbUtils.close(stmt);
				// Resets transfer_status to 0 for that transfer's rows not already 0. This happens
				// only where the log table has a row for the same transfer with a nonzero
				// process_status. Both table names pass tableIdentifier, and transferID is a long,
				// so it adds only digits.
				stmt = conn.prepareStatement("update " + tableIdentifier((String) allTableNames.get(i)) + " t " + 
						                     "set   t.transfer_status = 0 " +
						                     "where t.transfer_status <> 0 " +
						                     "and   t.transfer_id = " + transferID + " " +
						                     "and exists (select 1 " +
						                                 "       from   " + tableIdentifier(erpTableName) + " l " +
						                                 "       where  l.process_status <> 0 " +
						                                 "       and    l.transfer_id = t.transfer_id)");
				
				stmt.executeUpdate();
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}
	
	private static String tableIdentifier(String tableName) throws SQLException
	{
		// Accepts an identifier that starts with a letter and continues with letters, digits, _, $
		// or #, optionally with one dotted schema prefix. "ERP_O_INVOICE_LOG" passes; null or "ABS
		// LOG" throws.
		if (tableName == null || !tableName.matches("[A-Za-z][A-Za-z0-9_$#]*(\\.[A-Za-z][A-Za-z0-9_$#]*)?"))
			throw new SQLException("Invalid table name: " + tableName);
		return tableName;
	}

	public String getTableNameFromUserIndexes(String constraintName) throws SQLException
	{
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String result = null;
		
		try
		{
			// The constant 'I' is selected but only column 2 is read. Returns null when no index
			// has that name. SQLExceptions go to the caller, not the handler.
			stmt = conn.prepareStatement("select 'I', table_name " +
						     "\t\t\tfrom user_indexes " +
						     "\t\t\twhere index_name = ?");
					
			stmt.setString(1, constraintName);
			rs = stmt.executeQuery();
				
			if (rs.next())
				result = rs.getString(2);
					
			return result;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}
	
	public String getColumnNameFromUserIndexes(String constraintName) throws SQLException
	{
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuilder indexColumnList = new StringBuilder();
		String result = "";
		
		try
		{
			stmt = conn.prepareStatement("select column_name from user_ind_columns " +
									     "\t\t\t\twhere index_name = ? " +
									     "\t\t\t\torder by column_position");
		
			stmt.setString(1, constraintName);
			rs = stmt.executeQuery();
			
			while (rs.next())
			{
				// Joins column names in column_position order, then drops the trailing ", ".
				// Columns A and B give "A, B"; no rows give "".
				indexColumnList.append(rs.getString(1)).append(", ");
			}
			
			if (!"".equals(indexColumnList.toString()))
				result = indexColumnList.toString().substring(0, indexColumnList.toString().length()-2);
			
			return result;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}
	
	public ArrayList<String> getDetailsForConstraintDescriptionLogging(String constraintName) throws SQLException {
		
		ArrayList<String> details = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String constraintType = null;
		String tableName = null;
		String searchCondition = null;
		String rConstraintName= null;
		
		try {
			stmt = con.prepareStatement("select constraint_type, table_name, search_condition, r_constraint_name " +
										"\t\t\t\tfrom user_constraints " +
										"\t\t\t\twhere constraint_name = ?");
			
			stmt.setString(1, constraintName);
			rs = stmt.executeQuery();
			
			// Returns null when the constraint is not found. Otherwise the list always has four
			// entries in a fixed order: type, table, search condition and referenced constraint
			// name, and any of them may be null.
			if (rs.next()) {
				details = new ArrayList<String>();
				constraintType = rs.getString(1);
				tableName = rs.getString(2);
				searchCondition = rs.getString(3);
				rConstraintName = rs.getString(4);
				
				details.add(constraintType);
				details.add(tableName);
				details.add(searchCondition);
				details.add(rConstraintName);
			}
		}
		
		finally {
			DbUtils.close(rs, stmt);
		}
		
		return details;
	}
	
	public String getReferencedTableNameForLogging(String constraintName) throws SQLException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			// Returns the table that owns the named constraint, or null when there is none.
			// Passing the referenced constraint name from the details list gives the referenced
			// table.
			stmt = con.prepareStatement("select table_name " +
										"\t\t\t\tfrom user_constraints " +
										"\t\t\t\twhere constraint_name = ?");
			
			stmt.setString(1, constraintName);
			rs = stmt.executeQuery();
			
			if (rs.next())
				return rs.getString(1);
		}
		
		finally {
			DbUtils.close(rs, stmt);
		}
		
		return null;
	}
	
	public boolean callEdiProcedure(String ediTableName, long transferID) throws ServerArchipelException
	{
		Connection conn = Transaction.getConnection();
		CallableStatement stmt = null;
		PreparedStatement stmtFind = null;
		ResultSet rs = null;
		try
		{				
			// Works like callErpProcedure, but looks up the procedure in edi_transaction_link by
			// EDI table name.
			stmtFind = conn.prepareStatement("select t.edi_procedurecall from edi_transaction_link t where t.edi_tablename = ?");
			stmtFind.setString(1, ediTableName);
			rs = stmtFind.executeQuery();
			
			String ediProcedure = null;
			if(rs.next())
				ediProcedure = rs.getString(1);
				
			if (ediProcedure != null)
			{
				stmt = conn.prepareCall("{call " + ediProcedure + "(?, ?)}");						
				stmt.setLong(1, transferID);
				stmt.setInt(2, 1);
				
				stmt.execute();
			}
			else
				return false;
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				DbUtils.close(rs, stmt);
				if (stmtFind != null)
				{
					stmtFind.close();
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return true;
	}

	public void markToDeleteEDILogMessage(String ediTableName, long tranferID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null; 
		try
		{	
			// Follows the same rule as markToDeleteERPLogMessage: "ABSLOG" deletes by ID, and any
			// other validated name has its process_status reset.
			if("ABSLOG".equals(ediTableName))
			{
				sqlStatement = "delete abslog where abslog_id = ?";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, tranferID);
				stmt.executeUpdate();
			}
			else
			{
				sqlStatement = "update " + tableIdentifier(ediTableName) + " set process_status = 0 where transfer_id = ?";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, tranferID);
				stmt.executeUpdate();
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}
	
	public ArrayList getAllEDILogMessages(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try
		{
			String sqlStatement = "select t.edi_tablename,\n" + 
								  "       t.transfer_id,\n" +
							      "       t.transfer_status,\n" +
							      "       t.process_status,\n" +
							      "       t.text,\n" +
							      "       t.timestamp\n" +
								  "  from edi_transaction_log t\n" +
								  " where 0 = 0 ";

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
			{
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
			{
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();
			
			int index = 1;
			EDILogMessage ediLogMessage = null;
			al = new ArrayList();

			while (rs.next())
			{				
				index =  1;
				// As in the ERP query, transfer_id from column 2 becomes the object ID and is read
				// again as the transfer ID.
				ediLogMessage = new EDILogMessage(rs.getLong(2));
				ediLogMessage.setEDITableName(rs.getString(index++));
				ediLogMessage.setTranferID(rs.getLong(index++));
				ediLogMessage.setTransferStatus(rs.getInt(index++));
				ediLogMessage.setProcessStatus(rs.getInt(index++));
				ediLogMessage.setText(rs.getString(index++)); 
				ediLogMessage.setTimestamp(rs.getTimestamp(index++));
				al.add(ediLogMessage);
			}
			return al;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return al;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}
		
	public String getLatestLogForSysUserAndLogSource(String logSource) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String result = "";
			
		try
		{
			// Filters on LOGSOURCE only. The subquery finds the latest timestamp for that source,
			// and ROWNUM = 1 keeps one row when several share it. The result is "" when nothing
			// matches or a handled failure occurs, and null when the matching message is NULL.
			String sqlStatement = "select L.MESSAGE " +
								  "  from ABSLOG L " +
								  " where L.LOGSOURCE = ? " +   
								  "   and L.TIMESTAMP = (select max(ABSLOG.TIMESTAMP) from ABSLOG where ABSLOG.LOGSOURCE = L.LOGSOURCE) " +
								  "   and ROWNUM = 1";
							
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setString(1, logSource);
			
			rs = stmt.executeQuery();
		
			if (rs.next())
				result = rs.getString(1);			
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
 		}
		return result;
	}
	
}
