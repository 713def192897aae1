/*
 * Data access for SORTBATCH rows: it loads, inserts, updates and searches sort batches and runs
 * batch-level status and counter updates on the connection of the current Transaction. The
 * constructor fills the inherited statement fields with this table's SQL, and loadInfo and
 * createOrStore bind parameters in the same column order as those statements. The collection
 * methods build on getSQLSelectAll, whose 22 columns include per-batch derived values, and
 * getRowsFromResultSet reads them back by position. Each public query method passes any exception
 * to ExceptionHandlerServer and returns a fallback value (null, false, -1 or the list built so
 * far) when that handler does not throw.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.delivery.SortBatch;
import obvatia.bl.delivery.SortBatchDefinition;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSCalendar;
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
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public class PDSortBatch extends PersistenceDelegate<SortBatch> {
	
	
    /**
     * Read only by runSortBatchPreparation, to fetch the plant's FORECASTCORRECTION setting; no
     * assignment to it appears in this class.
     */
    private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
    
    /**
     * Assigns the inherited statement fields from the static builders below, so the order in which
     * loadInfo and createOrStore bind parameters has to keep matching these column lists.
     */
    public PDSortBatch() {
    
        CREATE = PDSortBatch.getSQLInsert();
        STORE = PDSortBatch.getSQLUpdate();
        REMOVE = PDSortBatch.getSQLDelete();
        LOAD = PDSortBatch.getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = PDSortBatch.getLockAndGetUpdateInfo();

    }
    
	/**
	 * Builds the select-all query, adds the filters from sc, lets persistenceDelegateHelper turn
	 * it into the SQL that is actually executed (with sqlForCount as the count form), then binds
	 * parameters and reads either a single count or full rows.
	 */
	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc)
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList();
		try {
			String sqlStatement = PDSortBatch.getSQLSelectAll();
			// A customer filter can't go through getSQLWhere, because getDBColumnByProperty has no
			// CUSTOMER mapping and would throw, so it becomes an EXISTS clause over
			// SORTBATCHCONTENTS instead.
			long customerID = 0;
			SelectionCriteria.ConditionObject co = sc.getConditionForField("CUSTOMER");
			if (co != null) {
				customerID = ((Long)co.getValue()).longValue();
				sqlStatement += " AND EXISTS (SELECT 1 \n" +
								"          FROM SORTBATCHCONTENTS SC \n" +
								"         WHERE SC.CUSTOMER_ID = ? \n" +
								"           AND SC.SORTBATCH_ID = S.SORTBATCH_ID) \n";
				// Removing the condition changes the caller's sc; it has to happen before
				// getSQLWhere so the CUSTOMER property never reaches the column mapping.
				sc.removeCondition(co);
			}
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

			sqlStatement += " ORDER BY S.BATCHDATE, S.BATCHNUMBER, S.SORTBATCH_ID ";
			String sqlForCount = "from ( " + sqlStatement + " )";
			String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlForCount, "", "SORTBATCH_ID", this, sqlStatement);
			stmt = con.prepareStatement(sqlToExecute);
			// The customer placeholder comes before the generic filter in the SQL text, so it
			// takes index 1 and the generic variables start after it.
			int index = 1;
			if (customerID > 0)
				stmt.setLong(index++, customerID);
			if (sqlWhere != null)
				doBindVariables(index, stmt, sc); 
			// Binds the variables that the helper's generated SQL adds on top of the filter
			// placeholders.
			doBindRowLoadVariables(stmt, sc); 

			rs = stmt.executeQuery();
			if (isCountSelect(sc) && rs.next()) {
				// a count select returns only the total number of rows
				al.add(rs.getLong(1));
				return al;
			}
			// A non-count select hands the rows to the shared mapper, which requires the column
			// layout of getSQLSelectAll.
			al = getRowsFromResultSet(rs);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	/**
	 * Runs the same query and binding as dynamicGetCollection but executes the plain ordered
	 * statement without the helper, so every matching batch is returned; the customer condition is
	 * also removed from sc here.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public ArrayList<SortBatch> getCollection(SelectionCriteria sc)
        throws ServerArchipelException {
    
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<SortBatch> al = null;
        try {
        	String sqlStatement = PDSortBatch.getSQLSelectAll();
			long customerID = 0;
			SelectionCriteria.ConditionObject co = sc.getConditionForField("CUSTOMER");
			if (co != null) {
				customerID = ((Long)co.getValue()).longValue();
				sqlStatement += " AND EXISTS (SELECT 1 \n" +
								"          FROM SORTBATCHCONTENTS SC \n" +
								"         WHERE SC.CUSTOMER_ID = ? \n" +
								"           AND SC.SORTBATCH_ID = S.SORTBATCH_ID) \n";

				sc.removeCondition(co);
			}
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

			sqlStatement += " ORDER BY S.BATCHDATE, S.BATCHNUMBER, S.SORTBATCH_ID ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			if (customerID > 0)
				stmt.setLong(index++, customerID);
			if (sqlWhere != null)
				doBindVariables(index, stmt, sc); 

			rs = stmt.executeQuery();
			al = getRowsFromResultSet(rs);

		} catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
                
        return al;
    }
    
    /**
     * Maps each row of the getSQLSelectAll layout to a SortBatch, so the reading order here must
     * follow that select list column for column (22 columns). A NULL in a numeric column reads as
     * 0 from getLong, so wasNull separates a missing plant, day or definition from an ID of 0.
     */
    private ArrayList<SortBatch> getRowsFromResultSet(ResultSet rs)
        throws SQLException, ServerArchipelException {
        
        // The fetch size only sets the starting capacity; the list still grows to hold every row.
        ArrayList<SortBatch> al = new ArrayList<>(rs.getFetchSize());

        while (rs.next()) {
            int index = 1;
                    
            long id = rs.getLong(index++);
            SortBatch sortbatch = new SortBatch(id);
            sortbatch.setStatus(rs.getInt(index++));
            sortbatch.setBatchDate(rs.getDate(index++));
            long plantID = rs.getLong(index++);
            if (rs.wasNull())
                sortbatch.setPlant(null);
            else
                sortbatch.setPlant(new Plant(plantID));

            long dayID = rs.getLong(index++);
            if (rs.wasNull())
                sortbatch.setDay(null);
            else {
    			Day day = new Day(dayID);
    			// Unlike the plant, which stays an ID-only stub, each day is fully loaded, so
    			// every row that has a day costs one extra load.
    			genericLoadInfo(day);
                sortbatch.setDay(day);
            }
            sortbatch.setBatchNumber(rs.getLong(index++));
            sortbatch.setDescription(rs.getString(index++));
            // Only the exact string "Y" counts as true; "N", any other value and NULL all give
            // false.
            sortbatch.setSharedBufferRail("Y".equals(rs.getString(index++)));
            sortbatch.setByPasssorting("Y".equals(rs.getString(index++)));
            sortbatch.setNumberOfGarmentsTotal(rs.getLong(index++));
            sortbatch.setNumberOfGarmentsNoInscan(rs.getLong(index++));
            sortbatch.setNumberOfGarmentsInscan(rs.getLong(index++));
            
            Timestamp timeValue;
            timeValue = rs.getTimestamp(index++);
            if (rs.wasNull())
                sortbatch.setExportTime(null);
            else
                sortbatch.setExportTime(timeValue);
                
            timeValue = rs.getTimestamp(index++);
            if (rs.wasNull())
                sortbatch.setClosingTime(null);
            else
                sortbatch.setClosingTime(timeValue);
                
            timeValue = rs.getTimestamp(index++);
            if (rs.wasNull())
                sortbatch.setOutscanTime(null);
            else
                sortbatch.setOutscanTime(timeValue);
                                    
            sortbatch.setSystemUserID(rs.getLong(index++));
            sortbatch.setTimestamp(rs.getTimestamp(index++));
            // Column 18 is the latest lastscantime across the batch's contents, worked out by a
            // subquery rather than stored on SORTBATCH.
            sortbatch.setMaxLastScanDateTime(rs.getTimestamp(index++));
            sortbatch.setColor(rs.getString(index++));

			long idSortBatchDef = rs.getLong(index++);
			if (!rs.wasNull())
				sortbatch.setSortBatchDefinition(new SortBatchDefinition(idSortBatchDef));

			// Example: inscan 30, no-inscan 10 and total 60 give 40 garments and a percentage of
			// 40 * 100.0 / (30 + 60) = 44.44.
			long numbergarments = sortbatch.getNumberOfGarmentsInscan() + sortbatch.getNumberOfGarmentsNoInscan();
			sortbatch.setNumberOfGarments(numbergarments);
			//Check if numberofgarmentstotal + numberofgarmentsinscan is different to zero, if not set zero as percentage.
			if ((sortbatch.getNumberOfGarmentsInscan() + sortbatch.getNumberOfGarmentsTotal()) != 0)
				sortbatch.setPercentage(numbergarments * 100.0/(sortbatch.getNumberOfGarmentsInscan() + sortbatch.getNumberOfGarmentsTotal()));
			else
				sortbatch.setPercentage(0.0);

            // The last two columns are the distinct wearer count and CUSTINFO, which is
            // '<Multiple>', one customer number, or '' when the batch has no contents.
            sortbatch.setNoOfDistinctWearers(rs.getInt(index++));
			sortbatch.setMultipleCustomer(rs.getString(index++));
        
            al.add(sortbatch);
        }
                                
        return al;
    }
	
	/**
	 * Returns the customer number when exactly one customer has contents in the batch, "<" plus
	 * the localized "Multiple" text plus ">" as soon as a second row is read, and "" when there
	 * are none.
	 */
	public String getCustomerSelection(long batchID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String multiple = "<" + getResourceBundle().getString("Multiple") + ">", custname = "";

		try {
			String sqlStatement;
			
			sqlStatement = "SELECT C.CUSTOMER_ID, C.CUSTOMERNUMBER " +
						   "FROM CUSTOMER C " +
                           "WHERE EXISTS (SELECT 1 " +
            			   "FROM SORTBATCHCONTENTS S " +
            			   "WHERE S.CUSTOMER_ID = C.CUSTOMER_ID AND S.SORTBATCH_ID = ?) ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, batchID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// custname is still "" only before the first row has been read, so reaching this
				// test on a later row means there is more than one customer.
				if (!"".equals(custname))
					return multiple;
				custname = rs.getString(2);
			}
			
			return custname;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return custname;
	}
	
    /**
     * Fills po from the single-record LOAD query. That query has no derived columns, so the
     * maximum scan time, wearer count and customer info are left unset, and the day stays an
     * ID-only stub.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, SortBatch po)
        throws Exception {
    
        int index = 1;
        ResultSet rs = null;

        try {
            SortBatch sortbatch = po;
            stmt.setLong(1, sortbatch.getID());
            rs = stmt.executeQuery();

            // An empty result is reported as an SQLException with vendor code 1403, the same code
            // createOrStore uses when an update touches no row.
            if (!rs.next())
            {
                //if no record is found
                throw new SQLException("","",1403);
            }
            // Column 1 is the ID that was bound as the key, so reading starts at column 2.
            index = 2;
            sortbatch.setStatus(rs.getInt(index++));
            sortbatch.setBatchDate(rs.getDate(index++));
            long plantID = rs.getLong(index++);
            if (rs.wasNull())
                sortbatch.setPlant(null);
            else
                sortbatch.setPlant(new Plant(plantID));

            long dayID = rs.getLong(index++);
            if (rs.wasNull())
                sortbatch.setDay(null);
            else {
    			Day day = new Day(dayID);
                sortbatch.setDay(day);
            }
            sortbatch.setBatchNumber(rs.getLong(index++));
            sortbatch.setDescription(rs.getString(index++));
            sortbatch.setSharedBufferRail("Y".equals(rs.getString(index++)));
            sortbatch.setByPasssorting("Y".equals(rs.getString(index++)));
            sortbatch.setNumberOfGarmentsTotal(rs.getLong(index++));
            sortbatch.setNumberOfGarmentsNoInscan(rs.getLong(index++));
            sortbatch.setNumberOfGarmentsInscan(rs.getLong(index++));
            sortbatch.setExportTime(rs.getTimestamp(index++));
            sortbatch.setClosingTime(rs.getTimestamp(index++));
            sortbatch.setOutscanTime(rs.getTimestamp(index++));

            sortbatch.setSystemUserID(rs.getLong(index++));
            sortbatch.setTimestamp(rs.getTimestamp(index++));
            sortbatch.setColor(rs.getString(index++));

			long idSortBatchDef = rs.getLong(index++);
			if (!rs.wasNull())
				sortbatch.setSortBatchDefinition(new SortBatchDefinition(idSortBatchDef));

        } finally {
            DbUtils.close(rs);
        }
    }
    
	/**
	 * Binds every SORTBATCH column in the order of getSQLInsert or getSQLUpdate and executes it.
	 * On create, a new ID from getTableNextID is written into po and bound as parameter 1. On
	 * store, the ID goes last to fill the WHERE placeholder and 0 is returned. Both statements
	 * have 19 placeholders.
	 */
	public long createOrStore(PreparedStatement stmt, SortBatch po, long sysUserID, boolean createOperation)
        throws Exception {
        
        long id = 0;
        int index = 1;
        int rows;
        SortBatch sortbatch = po;
        if (createOperation) {
            try {
                // Any failure to get the next ID is wrapped in an SQLException that carries the
                // localized message and the cause.
                id = getTableNextID(Transaction.getConnection(), "SORTBATCH");
            } catch (Exception ex) {
                throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"), ex);
            }
            sortbatch.setID(id);
            stmt.setLong(index, sortbatch.getID());
            index ++;
        }
        
		//set the fields
		stmt.setInt(index++, sortbatch.getStatus());

		stmt.setDate(index++, sortbatch.getBatchDate());
		if (sortbatch.getPlant() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, sortbatch.getPlant().getID());
		if (sortbatch.getDay() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, sortbatch.getDay().getID());
		stmt.setLong(index++, sortbatch.getBatchNumber());
		stmt.setString(index++, sortbatch.getDescription());
		stmt.setString(index++, sortbatch.isSharedBufferRail() ? "Y" : "N");
		stmt.setString(index++, sortbatch.isByPasssorting() ? "Y" : "N");
		stmt.setLong(index++, sortbatch.getNumberOfGarmentsTotal());
		stmt.setLong(index++, sortbatch.getNumberOfGarmentsNoInscan());
		stmt.setLong(index++, sortbatch.getNumberOfGarmentsInscan());
		if (sortbatch.getExportTime() == null)
			stmt.setNull(index++, Types.DATE);
		else
			stmt.setTimestamp(index++, sortbatch.getExportTime());
		if (sortbatch.getClosingTime() == null)
			stmt.setNull(index++, Types.DATE);
		else
			stmt.setTimestamp(index++, sortbatch.getClosingTime());
		if (sortbatch.getOutscanTime() == null)
			stmt.setNull(index++, Types.DATE);
		else
			stmt.setTimestamp(index++, sortbatch.getOutscanTime());
        
        stmt.setLong(index++, sysUserID);
        // The row timestamp is always the current time and sysUserID is the caller's argument; the
        // values held in po for these two are never written.
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        stmt.setString(index++, sortbatch.getColor());
		if (sortbatch.getSortBatchDefinition() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, sortbatch.getSortBatchDefinition().getID());
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        
        rows = stmt.executeUpdate();
        // If an update changes no row, the record is gone, and this raises the same 1403-coded
        // SQLException that loadInfo uses.
        if (!createOperation && rows == 0)
        {
            throw new SQLException("","",1403);
        }
                
        return id;
    }
    
    @Override
    public long create(PreparedStatement stmt, SortBatch po, long sysUserID)
        throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

	@Override
	public void store(PreparedStatement stmt, SortBatch po, long sysUserID)
        throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }
    
    /**
     * The CUSTCOUNT block counts distinct customers and takes the highest customer number per
     * batch. The left join keeps batches without contents, where CCOUNT is NULL and the CASE falls
     * through to ''. The trailing "where 0 = 0" lets callers append " AND ..." clauses without
     * checking whether a WHERE already exists.
     */
    private static String getSQLSelectAll() {
        return "with CUSTCOUNT as \n" +
        		" (select SBC.SORTBATCH_ID, \n" + 
        		"         max(C.CUSTOMERNUMBER) CNUM, \n" + 
        		"         count(distinct C.CUSTOMER_ID) CCOUNT \n" +
        		"    from CUSTOMER C \n" +
        		"    join SORTBATCHCONTENTS SBC \n" +
        		"      ON SBC.CUSTOMER_ID = C.CUSTOMER_ID \n" +
        		"   group by SBC.SORTBATCH_ID) \n" +
        		" select S.SORTBATCH_ID, S.STATUS, S.BATCHDATE, S.PLANT_ID, S.DAY_ID, " +
						"S.BATCHNUMBER, S.DESCRIPTION, S.SHAREBUFFERRAIL, S.BYPASSSORTING, " +
						"S.NUMBEROFGARMENTSTOTAL, S.NUMBEROFGARMENTSNOINSCAN, " +
						"S.NUMBEROFGARMENTSINSCAN, S.EXPORTTIME, S.CLOSINGTIME, S.OUTSCANTIME, " +
						"S.SYSTEMUSER_ID, S.TIMESTAMP,  " +
						"(select max(c.lastscantime) from sortbatchcontents c " +
						"where c.sortbatch_id = s.sortbatch_id), COLOR, SORTBATCHDEFINITION_ID, " +
						"(select count(distinct sbc.wearer_id) from sortbatchcontents sbc where sbc.sortbatch_id = s.sortbatch_id), " +
						"case \n" + 
						"         when CC.CCOUNT > 1 then '<Multiple>' \n" +
						"         when CC.CCOUNT = 1 then to_char(CC.CNUM) \n" +
						"         else '' \n" +
						"       end CUSTINFO " +
						"from SORTBATCH S " +
						"left outer join CUSTCOUNT CC on CC.SORTBATCH_ID = S.SORTBATCH_ID " +
						"where 0 = 0 ";
    }

    /**
     * Returns 19 columns with SORTBATCH_ID first, matching the reading order in loadInfo.
     */
    private static String getSQLSelectOneRecord() {
        return "select SORTBATCH_ID, STATUS, BATCHDATE, PLANT_ID, DAY_ID, " +
        		"BATCHNUMBER, DESCRIPTION, SHAREBUFFERRAIL, BYPASSSORTING, " +
        		"NUMBEROFGARMENTSTOTAL, NUMBEROFGARMENTSNOINSCAN, " +
        		"NUMBEROFGARMENTSINSCAN, EXPORTTIME, CLOSINGTIME, OUTSCANTIME, " +
        		"SYSTEMUSER_ID, TIMESTAMP, COLOR, SORTBATCHDEFINITION_ID   " +
				"from SORTBATCH where SORTBATCH_ID = ?";
    }

    /**
     * The 19 placeholders line up one to one with the column list, ID first, as bound by
     * createOrStore on create.
     */
    private static String getSQLInsert() {
        return "insert into SORTBATCH (SORTBATCH_ID, STATUS, BATCHDATE, PLANT_ID, DAY_ID, " +
        		"BATCHNUMBER, DESCRIPTION, SHAREBUFFERRAIL, BYPASSSORTING, " +
        		"NUMBEROFGARMENTSTOTAL, NUMBEROFGARMENTSNOINSCAN, " +
        		"NUMBEROFGARMENTSINSCAN, EXPORTTIME, CLOSINGTIME, OUTSCANTIME, " +
        		"SYSTEMUSER_ID, TIMESTAMP, COLOR, SORTBATCHDEFINITION_ID   ) "+
				"values ( "
                + getParams(19) + " )";
    }

    /**
     * 18 SET placeholders followed by the key as the 19th, the order createOrStore uses when
     * createOperation is false.
     */
    private static String getSQLUpdate() {
        return "update SORTBATCH set STATUS = ?, BATCHDATE = ?, PLANT_ID = ?," +
        		" DAY_ID = ?, BATCHNUMBER = ?, DESCRIPTION = ?," +
        		" SHAREBUFFERRAIL = ?, BYPASSSORTING = ?," +
        		" NUMBEROFGARMENTSTOTAL = ?, NUMBEROFGARMENTSNOINSCAN = ?," +
        		" NUMBEROFGARMENTSINSCAN = ?, EXPORTTIME = ?," +
        		" CLOSINGTIME = ?, OUTSCANTIME = ?," +
        		" SYSTEMUSER_ID = ?, TIMESTAMP = ?" +
        		" , color = ?, sortBatchDefinition_id = ? " +
				" where SORTBATCH_ID = ? ";
    }

    private static String getSQLDelete() {
        return "delete from SORTBATCH where SORTBATCH_ID = ? ";
    }

    /**
     * FOR UPDATE keeps the row locked until the current transaction ends while the user and
     * timestamp that createOrStore writes on every save are read.
     */
    private static String getLockAndGetUpdateInfo() {
        return "select SYSTEMUSER_ID, TIMESTAMP from SORTBATCH " +
				"where SORTBATCH_ID = ? for update ";
    }
    
    /**
     * Returns the column for a filter property, qualified with the S alias of getSQLSelectAll; any
     * property not listed, CUSTOMER included, throws IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("PLANT")) { 
            return "S.PLANT_ID";
        } else if (property.equals("DAY")) { 
            return "S.DAY_ID";
        } else if (property.equals("BATCHNUMBER")) { 
            return "S.BATCHNUMBER";
        } else if (property.equals("DESCRIPTION")) { 
            return "S.DESCRIPTION";
        } else if (property.equals("SHAREDBUFFERRAIL")) { 
            return "S.SHAREBUFFERRAIL";
        } else if (property.equals("BYPASSSORTING")) { 
            return "S.BYPASSSORTING";
        } else if (property.equals("STATUS")) { 
            return "S.STATUS";
        } else if (property.equals("BATCHDATE")) { 
            return "S.BATCHDATE";
		}

        throw new IllegalArgumentException ("Wrong property : " +
				property + " in PDSortBatch");
    }

	/**
	 * Finds the open (status 0) batch whose plant, day and batch number match the given
	 * definition. If several match, the lowest ID wins; the batch is then fully loaded through
	 * loadInfo, and null means no match.
	 */
	public SortBatch getSortBatchForInscan(long sortBatchDefinitionID, Date date)
		throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
		ResultSet rs = null;
        String sqlStatement = null;
        try {
            sqlStatement =  "select b.sortbatch_id " +
            				  "from sortbatchdefinition a ," +
            				  "sortbatch b " +
            				 "where a.sortbatchdefinition_id = ? " +
            				 "and a.plant_id = b.plant_id " +
            				 "and a.day_id = b.day_id " +
            				 "and a.batchnumber = b.batchnumber " +
							 " and b.status = 0 " +
							 (date == null ? " and nvl(b.batchdate, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy') " : " and b.batchdate = ? ") +
            				 "order by b.sortbatch_id ";
            stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, sortBatchDefinitionID);
			if (date != null)
				stmt.setDate(2, date);
            rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			SortBatch sortBatch = new SortBatch(rs.getLong(1));
			loadInfo(sortBatch);
			return sortBatch;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        
		return null;
	}

	/**
	 * Reads the plant's FORECASTCORRECTION float setting and passes it, widened to double,
	 * together with the plant ID to the SORTBATCHPREPARATION stored procedure.
	 */
	public void runSortBatchPreparation(long plantID) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		CallableStatement stmt = null;
		String sqlStatement = null;
		Plant plant;
		float forecastCorrection = 0f;

		try {
			plant = new Plant(plantID);
			forecastCorrection = systemSettingsAndModulesMgr.getFloatSettingValue(plant, "FORECASTCORRECTION");

			stmt = conn.prepareCall("begin SORTBATCHPREPARATION(?, ?); end;");
			stmt.setLong(1, plantID);
			stmt.setDouble(2, forecastCorrection);
			stmt.executeUpdate();
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Counts the route stop's contents held in batches with status 1 or 2 that match the
	 * definition's plant, day and batch number; a count of zero means true.
	 */
	public boolean isSortBatchSorted(long routeStopID, long sortBatchDefinitionID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
		ResultSet rs = null;
        String sqlStatement = null;

        try {
            sqlStatement =  "select count(*) from SORTBATCHCONTENTS SBC, SORTBATCH SB, SORTBATCHDEFINITION SBD " +
            				"where SBC.Routestop_Id = ? " +
            				"and SBC.Sortbatch_Id = SB.Sortbatch_Id " +
            				"and SB.Plant_Id = SBD.Plant_Id " +
            				"and SB.Day_Id = SBD.Day_Id " +
            				"and SB.Batchnumber = SBD.Batchnumber " +
            				"and SB.Status in (2, 1) and SBD.Sortbatchdefinition_Id = ? ";
            stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, routeStopID);
			stmt.setLong(2, sortBatchDefinitionID);
            rs = stmt.executeQuery();
            // count(*) always returns exactly one row, so the result of next() is not checked.
            rs.next();
            int n = rs.getInt(1);
            return n == 0;	//true if sorted
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when the exception handler returns without throwing.
        return false;
	}
	
    /**
     * Recounts the inscan and total garment figures from SORTBATCHCONTENTS (expectation levels 2
     * and 1) and adds movedNoInscan to the stored no-inscan figure, e.g. 5 plus 3 gives 8, since
     * no-inscan is adjusted by a delta rather than recounted.
     */
    public void updateSortBatchMoveStop(long sortBatchID, int movedNoInscan) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {
            sqlStatement =  "update SORTBATCH " +
            					   "set Numberofgarmentsinscan = (select count(*) from SORTBATCHCONTENTS where Sortbatch_Id = SORTBATCH.Sortbatch_Id and Expectationlevel=2), " +
            					   "Numberofgarmentstotal = (select count(*) from SORTBATCHCONTENTS where Sortbatch_Id = SORTBATCH.Sortbatch_Id and Expectationlevel=1), " +
            					   "Numberofgarmentsnoinscan = Numberofgarmentsnoinscan + ? " +
            				"where SORTBATCH_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
			stmt.setInt(1, movedNoInscan);
			stmt.setLong(2, sortBatchID);
            stmt.execute();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
            	DbUtils.close(stmt);
			} catch (Exception er) {
				ExceptionHandlerServer.handle(er);
			}
        }
	}

	
	/**
	 * Works in two phases: it collects the IDs of batches that hold the item and have status below
	 * 4, optionally only rows with expectation level above 0, and then sets each batch to status 4
	 * with one shared outscan timestamp.
	 */
	public void updateSortBatchForOutscan(long uniqueItemID, boolean filterOnExpectationLevel)
		throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
        	sqlStatement = " select distinct sb.sortbatch_id \n"
        				 + "  from sortbatchcontents sbc, sortbatch sb \n"
        				 + " where sbc.uniqueitem_id = ? \n "
        				 + (filterOnExpectationLevel ? " and sbc.expectationlevel > 0 \n " : " ")
        				 + "       and sbc.sortbatch_id = sb.sortbatch_id \n"
        				 + "        and sb.status < ? ";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, uniqueItemID);
			stmt.setInt(idx++, 4);

			ArrayList ids = new ArrayList();
            rs = stmt.executeQuery();
            while (rs.next()) {
            	ids.add(rs.getLong(1));
            }
        	DbUtils.close(stmt);
        	DbUtils.close(rs);

			// With no matching batch, nothing is updated and no timestamp is taken.
			if (ids == null || ids.isEmpty())
				return;

			Timestamp cDate = new Timestamp(ABSCalendar.getInstance().getTime().getTime());
        	sqlStatement = " update sortbatch \n"
				         + "  set status = ?, outscantime = ? \n"
				         + "  where sortbatch_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
        	Iterator it = ids.iterator(); 
            while (it.hasNext()) {
    			stmt.setInt(1, 4);
    			stmt.setTimestamp(2, cDate);
    			stmt.setLong(3, ((Long)it.next()).longValue());
    			stmt.executeUpdate();        	
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
	}

	/**
	 * Sets each listed batch back to status 0, clears its export time and stamps the session user
	 * and the current time. Every element must be a Long, and a null or empty list returns before
	 * a connection is fetched.
	 */
	public void resetSortBatchExportFlag(ArrayList ids) throws ServerArchipelException {
		if (ids == null || ids.isEmpty())
			return;
			
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {
        	sqlStatement = " update sortbatch \n"
				         + "  set status = ?, EXPORTTIME = ?, systemuser_id = ?, timestamp = ? \n"
				         + "  where sortbatch_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
        	Iterator it = ids.iterator(); 
            while (it.hasNext()) {
    			stmt.setInt(1, 0);
    			stmt.setNull(2, Types.TIMESTAMP);
    			stmt.setLong(3, getSession().getSysUserProfile().getID());
    			stmt.setTimestamp(4, Timestamp.valueOf(LocalDateTime.now()));    			
    			stmt.setLong(5, ((Long)it.next()).longValue());
    			stmt.executeUpdate();        	
            }
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception er) {
				ExceptionHandlerServer.handle(er);
			}

        }
	}

	/**
	 * A single statement moves every status-2 batch that contains the item to status 3 and sets
	 * its outscan time to now; batches in any other status are left alone.
	 */
	public void updateSortBatchForCheckPointScan(long uniqueItemID)
		throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {
			Timestamp cDate = new Timestamp(ABSCalendar.getInstance().getTime().getTime());
        	sqlStatement = " update sortbatch "
				         + "   set status = ?, outscantime = ? "
				         + "   where sortbatch_id in ( "
				         + " select distinct sb.sortbatch_id "
				         + "   from sortbatchcontents sbc, sortbatch sb "
			    		 + "  where sbc.uniqueitem_id = ? "
			    		 + "         and sbc.sortbatch_id = sb.sortbatch_id "
			    		 + "         and sb.status = ? )";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setInt(1, 3);
			stmt.setTimestamp(2, cDate);
			stmt.setLong(3, uniqueItemID);
			stmt.setInt(4, 2);
			stmt.executeUpdate();        	
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
	}
	
	/**
	 * Returns the highest batch number at or above the original, for that plant and date, plus
	 * one, or the original number when there is none; -1 is left only when the handler swallows an
	 * error.
	 */
	public long getNextAvailableSortBatchNumber(long plantID, Date batchDate, long originalBatchNumber) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        long foundNumber = -1;

        try {
        	sqlStatement = " SELECT MAX ( SB.BATCHNUMBER ) FROM SORTBATCH SB " + 
        				   " WHERE SB.PLANT_ID = ? AND SB.BATCHDATE = ? " +
        				   " AND SB.BATCHNUMBER > = ? and SB.BATCHNUMBER < ? "; 

        	int idx = 1;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(idx++, plantID);
			stmt.setDate(idx++, batchDate);
			stmt.setLong(idx++, originalBatchNumber);
			// The upper bound keeps the search inside the sub-range of the original number, e.g.
			// original 5 searches 5..598 and returns the highest found plus one; if no row
			// matches, MAX yields SQL NULL and the original number is returned.
			stmt.setLong(idx++, (originalBatchNumber + 1) * 100 - 1);
            rs = stmt.executeQuery();
            // An aggregate query always gives one row; wasNull tells a NULL MAX apart from a real
            // value, since getLong turns NULL into 0 and the sum would then be 1.
            if (rs.next()) {
            	foundNumber = rs.getLong(1) + 1;
            	if (rs.wasNull())
            		foundNumber = originalBatchNumber;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return foundNumber;
	}

    /**
     * Returns one DTONumber per customer holding the customer ID and the number of distinct
     * wearers in the batch. The customer comes from the wearer record, not from the contents row,
     * and null is returned if the handler does not throw.
     */
    public ArrayList getWearerCountPerSortBatch(long sortBatchID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList retList = new ArrayList();

        try {
        	String sqlStatement = " select w.customer_id, count(distinct sbc.wearer_id) "
        					    + "  from sortbatchcontents sbc, wearer w "
							    + " where sbc.sortbatch_id = ? "
        					    + "   and w.wearer_id = sbc.wearer_id "
								+ " group by w.customer_id ";

        	stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, sortBatchID);
            rs = stmt.executeQuery();
            while (rs.next()) {
            	DTONumber dtoNum = new DTONumber(rs.getLong(1), rs.getLong(2));
            	retList.add(dtoNum);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return retList;
    }
}
