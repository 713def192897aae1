/*
 * Stores and reads the link records in STOCKROOMSSERVICINGBU, each pairing a stockroom with a
 * business unit it serves, along with a priority, Y/N flags, an optional customs employee, seven
 * weekday day counts and a service-days value. The constructor passes insert, update and delete
 * SQL to the superclass, and create, store and remove bind their parameters in the column order
 * those texts fix. All queries run on the connection from Transaction. The main loadAll returns a
 * business unit's stockrooms in priority order. It can also narrow the list to one preferred
 * stockroom, keep only service-emblem stockrooms, stop after the first kept row, or move the
 * preferred stockroom to the front and renumber priorities. Other methods list the business units
 * one stockroom serves, load or check a single pair, and find a default stockroom for the
 * session's business unit.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDStockRoomServicingBU extends PDPOChild<StockRoomServicingBU> {

	/**
	 * Reads every stockroom serving one business unit, joined to stockroom for its code, name and
	 * service-emblem flag. loadAll appends text after the final where condition, so this string
	 * must keep ending with that condition. loadAll reads columns 1 to 19 by position, so adding
	 * or moving a column here means changing the reads there too.
	 */
	private static final String loadAll =
		"select a.stockroom_id, a.priority, a.businessunit_id, a.systemuser_id, a.timestamp, a.purchasestockroom, "
		+ "b.code, b.name, b.serviceemblem, a.customsdeclaration ,a.customsemployee_id, a.logicaldays_day1   , a.logicaldays_day2   , a.logicaldays_day3   , a.logicaldays_day4   , a.logicaldays_day5   , a.logicaldays_day6   , a.logicaldays_day7\t\t"
		+",a.servicedays "
		+ "from stockroomsservicingbu a, stockroom b "
        + "where a.businessunit_id = ? and a.stockroom_id = b.stockroom_id ";

    /**
     * Lists every business unit served by one stockroom, with that unit's code and description.
     * The left outer join keeps rows that have no customs employee, whose three employee columns
     * are then null. servicedays is last, at position 21.
     */
    private static final String loadAllBU =
            "select a.stockroom_id, a.priority, a.businessunit_id, a.systemuser_id, a.timestamp, a.purchasestockroom, "
            + "b.code, b.description  , a.customsdeclaration ,a.customsemployee_id, a.logicaldays_day1   , a.logicaldays_day2   , a.logicaldays_day3   , a.logicaldays_day4   , a.logicaldays_day5   , a.logicaldays_day6   , a.logicaldays_day7" +
            ", emp.employeenumber,  emp.name,  emp.dateinactive"
            +", a.servicedays"
            + " from stockroomsservicingbu a left outer join employee emp on emp.employee_id=a.customsemployee_id, businessunit b "
            + "where a.stockroom_id = ? and a.businessunit_id = b.businessunit_id ";
	
	/**
	 * The insert has 16 placeholders: eight key and flag columns, seven weekday counts and
	 * servicedays. The update sets 14 columns and then takes stockroom_id and businessunit_id in
	 * its where clause, 16 parameters in all. create and store must bind in exactly these orders.
	 */
	public PDStockRoomServicingBU() {
		super("insert into STOCKROOMSSERVICINGBU (stockroom_id, priority, businessunit_id, systemuser_id, timestamp, purchasestockroom, customsdeclaration , customsemployee_id" +
                ",  logicaldays_day1   " +
                ",  logicaldays_day2   " +
                ",  logicaldays_day3   " +
                ",  logicaldays_day4   " +
                ",  logicaldays_day5   " +
                ",  logicaldays_day6   " +
                ",  logicaldays_day7\t" +
                " , servicedays ) values ( " + getParams(16) + ")",
			"update STOCKROOMSSERVICINGBU set priority = ?, systemuser_id = ?, " +
				"timestamp = ?, purchasestockroom = ? , customsdeclaration = ?  , customsemployee_id = ? " +
				",  logicaldays_day1 = ?  " +
                ",  logicaldays_day2 = ?  " +
                ",  logicaldays_day3 = ?  " +
                ",  logicaldays_day4 = ?  " +
                ",  logicaldays_day5 = ?  " +
                ",  logicaldays_day6 = ?  " +
                ",  logicaldays_day7 = ? " +
                ",  servicedays = ? " +
                " where stockroom_id = ? and businessunit_id = ? ",
			"delete from STOCKROOMSSERVICINGBU where stockroom_id = ? and businessunit_id = ?");
		// Deletes every row of one business unit, keyed only by the parent id.
		REMOVE_ALL = "delete from STOCKROOMSSERVICINGBU where businessunit_id = ?";
	}	
	
	/**
	 * Loads every row of the business unit with no stockroom filter and no emblem filter. Passing
	 * -1 means there is no preferred stockroom, so stored priorities are kept as read.
	 */
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		return loadAll(parentID, false,false, -1, true);
	
    }
	
	public ArrayList loadAllForEmblems(long parentID) throws ServerArchipelException {
        return loadAllForEmblems(parentID, -1, true);	
	}

    /**
     * Same as the full loadAll, except that only stockrooms whose service-emblem flag is Y are
     * kept in the result.
     */
    public ArrayList loadAllForEmblems(long parentID, long preferredStockRoomId, boolean useStockRoomPriority) throws ServerArchipelException {
        return loadAll(parentID, false,true, preferredStockRoomId, useStockRoomPriority);
    }
	
	public ArrayList loadAllForReservation(long parentID, boolean justFirstRecord, boolean onlyServiceEmblems, long prefferedStockRoomId, boolean useStockRoomPriority)  throws ServerArchipelException {
		return loadAll(parentID, justFirstRecord,onlyServiceEmblems, prefferedStockRoomId, useStockRoomPriority);
	}
	
	
	/**
	 * With justFirstRecord true, the list holds at most the lowest-priority-number row.
	 */
	public ArrayList loadAll(long parentID, boolean justFirstRecord) throws ServerArchipelException {
		return loadAll(parentID, justFirstRecord,false, -1, true);
	}
	
	/**
	 * preferredStockRoomId and useStockRoomPriority together pick the mode. With -1 there is no
	 * preferred stockroom. With a preferred id and useStockRoomPriority false, the query is
	 * narrowed to that stockroom, its priority is forced to 1 and reading stops after one row.
	 * With a preferred id and useStockRoomPriority true, every row is loaded and the preferred
	 * stockroom is moved to the front afterwards.
	 */
	public ArrayList loadAll(long parentID, boolean justFirstRecord, boolean onlyServiceEmblems, long preferredStockRoomId, boolean  useStockRoomPriority) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		
		// The optional stockroom filter is appended before the order by, because SQL needs the
		// order clause to come last.
		String sqlStatement=loadAll;
		String orderBy = " order by a.priority ";
		
		try {

            // without stockroom priority only the preferred stockroom is loaded
            if(preferredStockRoomId!=-1 && !useStockRoomPriority){
                sqlStatement+=" and a.stockroom_id = ? ";
            }
            //mandatory order by priority
            sqlStatement+=orderBy;
			
			stmtLoadAll = con.prepareStatement(sqlStatement);
            // Parameter 1 is always the business unit. Parameter 2 exists only when the filter was
            // appended, so this condition must match the one above exactly, or the bind count will
            // differ from the placeholders.
            stmtLoadAll.setLong(1, parentID);

            if(preferredStockRoomId!=-1 && !useStockRoomPriority){
                stmtLoadAll.setLong(2, preferredStockRoomId); 
            }
            
			rs = stmtLoadAll.executeQuery();
			ArrayList objectList = new ArrayList();
			while (rs.next()) {
                // Column 3 is never read. The business unit is built from parentID instead, which
                // the where clause makes equal to it.
                StockRoomServicingBU bua = new StockRoomServicingBU(rs.getLong(1));                
                
				if((preferredStockRoomId!=-1 && !useStockRoomPriority)){
                    bua.setPriority(1);//first force PRIORITY
                }else{
                    bua.setPriority(rs.getInt(2));//give real value, later it could be forced to position 1
                }

                bua.setBusinessUnit(new BusinessUnit(parentID));
                
				bua.setSystemUserID(rs.getLong(4));
				bua.setTimestamp(rs.getTimestamp(5));
				// Any value other than "Y", null included, becomes false.
				bua.setPurchaseStockroom("Y".equals(rs.getString(6)));
                bua.setCode(rs.getString(7));
                bua.setName(rs.getString(8));
				bua.setServiceEmblem("Y".equals(rs.getString(9)));

                int index = 10;
                bua.setCustomsDeclaration("Y".equals(rs.getString(index++)));
                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing customs
                // employee from id 0. In that case the employee stays null, and create and store
                // write it back as NULL.
                long customsemployeeId = rs.getLong(index++);
                if(!rs.wasNull()){
                    bua.setCustomsEmployee(new Employee(customsemployeeId));
                }

                bua.setLogicalDaysDay1(rs.getInt(index++));
                bua.setLogicalDaysDay2(rs.getInt(index++));
                bua.setLogicalDaysDay3(rs.getInt(index++));
                bua.setLogicalDaysDay4(rs.getInt(index++));
                bua.setLogicalDaysDay5(rs.getInt(index++));
                bua.setLogicalDaysDay6(rs.getInt(index++));
                bua.setLogicalDaysDay7(rs.getInt(index++));
                bua.setServiceDays(rs.getInt(index++));

                // The service emblem filter runs after the row is built; with justFirstRecord set
                // the method returns after the first row that passes the filter.
                if(onlyServiceEmblems && bua.isServiceEmblem() || !onlyServiceEmblems) {//when only service emblems are requested, the others are skipped
                        objectList.add(bua);				  
                }
                
				
				// load just first
				if (justFirstRecord && !objectList.isEmpty()) {
					// Returns after the first row kept, before any priority reordering below, so a
					// preferred stockroom is never moved to the front in this mode.
					return objectList;
				}else if(preferredStockRoomId!=-1 && !useStockRoomPriority){
                    // This break runs whether or not the row passed the emblem filter. With
                    // onlyServiceEmblems set and a preferred stockroom that is not a service
                    // emblem, the result is an empty list.
                    break;
                }
			}
            //PRIORITY	
            if(preferredStockRoomId!=-1 && useStockRoomPriority){
                //reorder objectArray
                int size = objectList.size();
                // Looks for the first entry with the preferred id whose priority is above 1. An
                // entry already at priority 1 is left where it is, and nothing is renumbered.
                int indxHighPrior = -1;
                for(int i=0; i<size;i++){
                    StockRoomServicingBU sr = (StockRoomServicingBU) objectList.get(i);
                    if(preferredStockRoomId == sr.getID() && sr.getPriority() >1){
                        indxHighPrior = i;
                        break;                    
                    }    
                }  
                // Example: rows A, B, C with priorities 1, 2, 3 and preferred C. C is found at
                // index 2, removed and inserted at index 0, giving C, A, B, which is renumbered 1,
                // 2, 3. The new priorities exist only on these objects and are not written to the
                // table.
                if(indxHighPrior>-1){
                    StockRoomServicingBU sr = (StockRoomServicingBU) objectList.get(indxHighPrior);
                    objectList.remove(indxHighPrior);
                    objectList.add(0, sr);
                    for(int i=0; i<objectList.size();i++){
                        StockRoomServicingBU srReorderd = (StockRoomServicingBU)objectList.get(i);
                        srReorderd.setPriority(i+1);
                    }
                }
            }
			return objectList;	
		} catch (SQLException sqle) {
			// The handler is called on a database error. If it returns rather than throws, the
			// caller gets null instead of a list, so callers must tell null apart from an empty
			// result.
			ExceptionHandlerServer.handle(sqle);
			return null;
		} finally {
			// Runs on every exit, including the early return in justFirstRecord mode, so the
			// result set and statement are closed either way.
			try {
				DbUtils.close(rs);
				if (stmtLoadAll != null)
					stmtLoadAll.close();
			}
			catch (SQLException sqle) {
				ExceptionHandlerServer.handle(sqle);
			}
		}
	}
	
	public void load(StockRoomServicingBU obj) throws ServerArchipelException {
	}
	
	/**
	 * The stockroom id is both part of the key and the value returned as the created id. The
	 * timestamp written is the current server time, not the object's own timestamp.
	 */
	protected long create(PreparedStatement stmt, long parentID, StockRoomServicingBU po, long sysUserID) throws SQLException {
		StockRoomServicingBU bua = po;
		java.sql.Timestamp sysDate = new java.sql.Timestamp(System.currentTimeMillis() );
		
		stmt.setLong(1, bua.getID());
		stmt.setInt(2, bua.getPriority());
		stmt.setLong(3, parentID);
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, sysDate);
		stmt.setString(6, bua.isPurchaseStockroom() ? "Y" : "N");

        // Positions 7 to 16 follow the six fixed columns, in the order of the insert text.
        int index = 7;

        stmt.setString(index++, bua.isCustomsDeclaration() ? "Y" : "N");
        if(bua.getCustomsEmployee()!=null) {
            stmt.setLong(index++, bua.getCustomsEmployee().getID());
        }else{
            // A missing customs employee is written as a NUMERIC NULL, the case the loaders detect
            // with wasNull.
            stmt.setNull(index++, Types.NUMERIC);    
        }


        // The int day counts are bound with setLong, which widens them without loss.
        stmt.setLong(index++, bua.getLogicalDaysDay1());
        stmt.setLong(index++, bua.getLogicalDaysDay2());
        stmt.setLong(index++, bua.getLogicalDaysDay3());
        stmt.setLong(index++, bua.getLogicalDaysDay4());
        stmt.setLong(index++, bua.getLogicalDaysDay5());
        stmt.setLong(index++, bua.getLogicalDaysDay6());
        stmt.setLong(index++, bua.getLogicalDaysDay7());
        stmt.setLong(index++, bua.getServiceDays());

        stmt.execute();
		
		return bua.getID();
	}
	
	/**
	 * Binds the 14 set values in update-text order, then stockroom id and business unit id for the
	 * where clause, 16 parameters in all. The timestamp is again the current server time.
	 */
	protected void store(PreparedStatement stmt, long parentID, StockRoomServicingBU po, long sysUserID) throws SQLException {
		StockRoomServicingBU bua = po;
		java.sql.Timestamp sysDate = new java.sql.Timestamp(System.currentTimeMillis() );
		
        int index = 1;
		stmt.setInt(index++, bua.getPriority());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, sysDate);
		stmt.setString(index++, bua.isPurchaseStockroom() ? "Y" : "N");
         stmt.setString(index++, bua.isCustomsDeclaration() ? "Y" : "N");
         if(bua.getCustomsEmployee()!=null) {
                stmt.setLong(index++, bua.getCustomsEmployee().getID());
         }else{
            stmt.setNull(index++, Types.NUMERIC);    
         }


         stmt.setLong(index++, bua.getLogicalDaysDay1());
         stmt.setLong(index++, bua.getLogicalDaysDay2());
         stmt.setLong(index++, bua.getLogicalDaysDay3());
         stmt.setLong(index++, bua.getLogicalDaysDay4());
         stmt.setLong(index++, bua.getLogicalDaysDay5());
         stmt.setLong(index++, bua.getLogicalDaysDay6());
         stmt.setLong(index++, bua.getLogicalDaysDay7());
         stmt.setLong(index++, bua.getServiceDays());

		
		stmt.setLong(index++, po.getID());
		stmt.setLong(index++, parentID);
		// Zero updated rows means the pair is not in the table. The SQLException that follows is
		// not caught here, so it reaches the caller of store.
		int rows = stmt.executeUpdate();
		if(rows==0) 
			throw new SQLException("", "", 1403); // no data found
	}
	
	/**
	 * Builds the message from the object's toString, so its wording depends entirely on
	 * StockRoomServicingBU.
	 */
	protected String getErrorMessage (PersistentObject po){
		StockRoomServicingBU bua = (StockRoomServicingBU)po;
		return "StockRoomServicingBU " + bua.toString();
	}
	
	/**
	 * The parent is the business unit, so that unit must be set on the object. Every loader in
	 * this class sets it.
	 */
	protected long getParentID(PersistentObject po) {
		StockRoomServicingBU bua = (StockRoomServicingBU)po;
		return bua.getBusinessUnit().getID();
	}
	
	/**
	 * Deletes one pair with the inherited REMOVE text, binding stockroom first and business unit
	 * second, the same order remove uses. The no-rows SQLException raised below is caught by the
	 * catch block and passed to the handler, as any other failure would be.
	 */
	public void removeStockRoomServicingBU(long parentID, long stockroomID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(REMOVE);
			stmt.setLong(1, stockroomID);
			stmt.setLong(2, parentID);
			int rows = stmt.executeUpdate();
			if(rows==0) 
				throw new SQLException("", "", 1403); // no data found
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				DbUtils.close(stmt);
			}catch(Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	/**
	 * Called with the delete statement. Unlike removeStockRoomServicingBU, it does not check how
	 * many rows were removed.
	 */
	protected void remove(PreparedStatement stmt, long parentID, StockRoomServicingBU po) throws SQLException {
		stmt.setLong(1, po.getID());
		stmt.setLong(2, parentID);
		stmt.execute();
	}
	
		
	/**
	 * Maps each row to a servicing record whose business unit carries a real id, code and
	 * description, unlike loadAll, which builds the unit from the parent id alone. Returns an
	 * empty list when the stockroom serves no business unit.
	 */
	public ArrayList loadAllBU(long stockroomID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		try {
			stmtLoadAll = con.prepareStatement(loadAllBU);
			stmtLoadAll.setLong(1, stockroomID);
			rs = stmtLoadAll.executeQuery();
			ArrayList objectList = new ArrayList();
			while (rs.next()) {
                StockRoomServicingBU bua = new StockRoomServicingBU(rs.getLong(1));
				bua.setPriority(rs.getInt(2));				
				bua.setBusinessUnit(new BusinessUnit(rs.getLong(3)));
				bua.setSystemUserID(rs.getLong(4));
				bua.setTimestamp(rs.getTimestamp(5));
				bua.setPurchaseStockroom("Y".equals(rs.getString(6)));
				// Code and description belong to the business unit here, so they go on the
				// BusinessUnit object rather than on the record as in loadAll.
				bua.getBusinessUnit().setCode(rs.getString(7));
				bua.getBusinessUnit().setDescription(rs.getString(8));
                int index = 9 ;
                bua.setCustomsDeclaration("Y".equals(rs.getString(index++)));
                long custEmpId =  rs.getLong(index++);
                if(!rs.wasNull()){
                     bua.setCustomsEmployee(new Employee(custEmpId));
                }


                bua.setLogicalDaysDay1(rs.getInt(index++));
                bua.setLogicalDaysDay2(rs.getInt(index++));
                bua.setLogicalDaysDay3(rs.getInt(index++));
                bua.setLogicalDaysDay4(rs.getInt(index++));
                bua.setLogicalDaysDay5(rs.getInt(index++));
                bua.setLogicalDaysDay6(rs.getInt(index++));
                bua.setLogicalDaysDay7(rs.getInt(index++));
                // Columns 18 to 20 are read only when an employee id was present. Otherwise index
                // skips past all three, so servicedays is still read from position 21.
                if(bua.getCustomsEmployee()!=null){
                    //load employee
                    bua.getCustomsEmployee().setEmployeeNumber(rs.getLong(index++));
                    bua.getCustomsEmployee().setName(rs.getString(index++));
                    bua.getCustomsEmployee().setDateInactive(rs.getDate(index++));                
                }else{
                    index++;index++;index++;
                }
                bua.setServiceDays(rs.getInt(index++));
					
                objectList.add(bua);
			}
			return objectList;	
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
			return null;
		} finally {
			try {
				DbUtils.close(rs);
				if (stmtLoadAll != null)
					stmtLoadAll.close();
			}
			catch (SQLException sqle) {
				ExceptionHandlerServer.handle(sqle);
			}
		}
	}
    
    /**
     * Checks whether the given stockroom and business unit pair exists, by selecting a constant.
     * Returns false when no row matches.
     */
    public boolean existsStockRoomServicingBU(long stockRoomID, long processBUID)
                                       throws ServerArchipelException {

      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String sqlStatement =
            "select 1\n" +
            "  from stockroomsservicingbu ssb\n" +
            " where ssb.stockroom_id = ?\n" +
            "   and ssb.businessunit_id = ?";


      try {

        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, stockRoomID);
        stmt.setLong(2, processBUID);

        rs = stmt.executeQuery();

        if (!rs.next()) {
          return false;
        }

      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      } finally {
        DbUtils.close(rs, stmt);
      }
      return true;
    }

	/**
	 * Reads one pair with the same columns as loadAll plus the stockroom's podeliveryterm at
	 * position 20. index walks the select list in order, so the reads must follow it column for
	 * column. Returns null when no row matches.
	 */
	public StockRoomServicingBU loadSRBU(long stockRoomID,long buID ) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
        String sqlStatement =
            "select a.stockroom_id, a.priority, a.businessunit_id, a.systemuser_id, a.timestamp, a.purchasestockroom, "
            + "b.code, b.name, b.serviceemblem, a.customsdeclaration ,a.customsemployee_id, a.logicaldays_day1   , a.logicaldays_day2   , a.logicaldays_day3   , a.logicaldays_day4   , a.logicaldays_day5   , a.logicaldays_day6   , a.logicaldays_day7" +
            "\t\t,a.servicedays, b.podeliveryterm " 
            + "from stockroomsservicingbu a, stockroom b "
            + "where a.stockroom_id = ? and a.businessunit_id = ? and a.stockroom_id = b.stockroom_id ";
		try {
			stmtLoadAll = con.prepareStatement(sqlStatement);
			stmtLoadAll.setLong(1, stockRoomID);
			stmtLoadAll.setLong(2, buID);
			rs = stmtLoadAll.executeQuery();
			StockRoomServicingBU bua = null; 
			
			if (rs.next()) {
                int index = 1;
				bua = new StockRoomServicingBU(rs.getLong(index++));
				bua.setPriority(rs.getInt(index++));
				bua.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
				bua.setSystemUserID(rs.getLong(index++));
				bua.setTimestamp(rs.getTimestamp(index++));
				bua.setPurchaseStockroom("Y".equals(rs.getString(index++)));
                bua.setCode(rs.getString(index++));
                bua.setName(rs.getString(index++));
                bua.setServiceEmblem("Y".equals(rs.getString(index++)));
                bua.setCustomsDeclaration("Y".equals(rs.getString(index++)));
                long customsemployeeId = rs.getLong(index++);
                if(!rs.wasNull()){
                    bua.setCustomsEmployee(new Employee(customsemployeeId));
                }
                bua.setLogicalDaysDay1(rs.getInt(index++));
                bua.setLogicalDaysDay2(rs.getInt(index++));
                bua.setLogicalDaysDay3(rs.getInt(index++));
                bua.setLogicalDaysDay4(rs.getInt(index++));
                bua.setLogicalDaysDay5(rs.getInt(index++));
                bua.setLogicalDaysDay6(rs.getInt(index++));
                bua.setLogicalDaysDay7(rs.getInt(index++));
                bua.setServiceDays(rs.getInt(index++));
                bua.setPoDeliveryTerm(rs.getInt(index++));


				
			}
			return bua;	
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
			return null;
		} finally {
			try {
				DbUtils.close(rs);
				if (stmtLoadAll != null)
					stmtLoadAll.close();
			}
			catch (SQLException sqle) {
				ExceptionHandlerServer.handle(sqle);
			}
		}
	}
/**
 * Returns the day count for dayNo 1 to 7. A null srbu, or any dayNo outside that range, gives 0.
 * Example: dayNo 3 returns getLogicalDaysDay3(), while dayNo 0 or 8 matches no case and returns
 * the initial 0.
 */
public int getLogisticalDays(StockRoomServicingBU srbu, int dayNo ) throws ServerArchipelException {
		
		int logisticalDays = 0 ;	
		
		switch (dayNo) {
        case 1: 
        		logisticalDays = (srbu!=null)? srbu.getLogicalDaysDay1() : 0 ;
        	 break;
        case 2: 
        	logisticalDays = (srbu!=null)? srbu.getLogicalDaysDay2() : 0 ;        	 
        	 break;
        case 3: 
        	logisticalDays = (srbu!=null)? srbu.getLogicalDaysDay3() : 0 ;        	 
        	 break;
        case 4: 
        	logisticalDays = (srbu!=null)? srbu.getLogicalDaysDay4() : 0 ;        	 
        	 break;
        case 5: 
        	logisticalDays = (srbu!=null)? srbu.getLogicalDaysDay5() : 0 ;        	 
        	 break;
        case 6: 
        	logisticalDays = (srbu!=null)? srbu.getLogicalDaysDay6() : 0 ;        	 
        	 break;
        case 7: 
        	logisticalDays = (srbu!=null)? srbu.getLogicalDaysDay7() : 0 ;        	 
        	 break;
        }
		 
		

		return logisticalDays;
	}

    /**
     * returns first stockroom servicing and also managed by current bu
     * return null if none is found
     * @return first stockroom servicing and also managed by current bu
     */
    public StockRoom getDefaultStockroomServicingAndManagedBYBU() throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;

      // The join keeps only stockrooms managed by the same business unit they serve. Ascending
      // priority puts the lowest priority number in the first row.
      String sqlStatement =
          "select SSB.STOCKROOM_ID" + "  from STOCKROOMSSERVICINGBU SSB, STOCKROOM S "+
          " where S.STOCKROOM_ID = SSB.STOCKROOM_ID "+
          "  and SSB.BUSINESSUNIT_ID = S.MANAGEDBYBU_ID "+
          "  and SSB.BUSINESSUNIT_ID = ? "+
          "order by SSB.PRIORITY ASC";
          


      try {

        stmt = con.prepareStatement(sqlStatement);
        // The business unit comes from the inherited session, not from a parameter, so the result
        // depends on the caller's session.
        stmt.setLong(1, this.getSession().getCurrentBusinessUnit().getID());


        rs = stmt.executeQuery();

        if (!rs.next()) {
          return null;
        } else {
            // Only the first row's id is used. The returned StockRoom carries just that id, with
            // no other fields loaded.
            return new StockRoom(rs.getLong(1));
        }

      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      } finally {
        DbUtils.close(rs, stmt);
      }
      return null;
    }
}
