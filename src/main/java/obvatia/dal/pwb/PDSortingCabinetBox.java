/*
 * Reads and writes sorting cabinet boxes in the SORTINGCABINETBOX table through the
 * PersistenceDelegate base. The constructor sets the CREATE, LOAD, STORE and REMOVE SQL. create,
 * store and loadInfo bind and read the same nine columns in one fixed order, shared by
 * bindPreparedStatement and mapResultSetToPo. Hooks write a box's contents after create or store
 * and remove them before the box row is deleted. The query methods take their connection from
 * Transaction, close statements and result sets in finally, and pass failures to
 * ExceptionHandlerServer.
 */
package obvatia.dal.pwb;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.SortingCabinetBox;
import obvatia.bl.pwb.SortingCabinetBoxContents;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.customer.DTOCustomerInfo;
import obvatia.dto.pwb.DTOSortingCabinetBox;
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
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDSortingCabinetBox extends PersistenceDelegate<SortingCabinetBox> {

	
    /**
     * Used only by updateSortingCabinetBoxForUniqueResidentialItemID, to remove one unique
     * residential item's contents row from a box whose quantity is lowered.
     */
    private PDSortingCabinetBoxContents pdSortingCabinetBoxContents;  
  
	/**
	 * <p>Constructor. Initialize all SQL strings.</p>
	 * 
	 */

	public PDSortingCabinetBox() {
		
		// Ten placeholders: the new ID first, then the nine values from bindPreparedStatement in
		// exactly this column order.
		CREATE = 
				  "insert into SORTINGCABINETBOX \n"
				+ "  (SORTINGCABINETBOX_ID, \n"
				+ "   WORKSTATION_ID, \n"  
				+ "   BOXNUMBER, \n"
				+ "   ROWNUMBER, \n"
				+ "   POSITION, \n"
				+ "   CUSTOMER_ID, \n"
				+ "   QUANTITY, \n"
				+ "   LASTINTIMESTAMP, \n"
				+ "   SYSTEMUSER_ID, \n"
				+ "   timestamp) \n"
				+ "values \n"
				+ "  (" + getParams(10) + ") ";
		

		// The ID is the only parameter and is not selected, so mapResultSetToPo reads these nine
		// columns starting at column 1.
		LOAD =
				  "select SCB.WORKSTATION_ID, \n"
				+ "       SCB.BOXNUMBER, \n"
				+ "       SCB.ROWNUMBER, \n"
				+ "       SCB.POSITION, \n"				
				+ "       SCB.CUSTOMER_ID, \n"
				+ "       SCB.QUANTITY, \n"
				+ "       SCB.LASTINTIMESTAMP, \n"
				+ "       SCB.SYSTEMUSER_ID, \n"
				+ "       SCB.TIMESTAMP \n"
				+ "  from SORTINGCABINETBOX SCB \n"
				+ " where SCB.SORTINGCABINETBOX_ID = ? ";
		
		
		// The nine set columns take parameters 1 to 9 and the ID takes 10, matching how store
		// binds them.
		STORE = 
				  "update SORTINGCABINETBOX \n"
				+ "   set WORKSTATION_ID  = ?, \n"
				+ "       BOXNUMBER       = ?, \n"
				+ "       ROWNUMBER       = ?, \n"
				+ "       POSITION        = ?, \n"
				+ "       CUSTOMER_ID     = ?, \n"
				+ "       QUANTITY        = ?, \n"
				+ "       LASTINTIMESTAMP = ?, \n"
				+ "       SYSTEMUSER_ID   = ?, \n"
				+ "       timestamp       = ? \n"
				+ " where SORTINGCABINETBOX_ID = ? ";
			
		
		REMOVE = 
				  "delete from SORTINGCABINETBOX where SORTINGCABINETBOX_ID = ? ";
		

	}
	
	@Override
	public void store(PreparedStatement stmt, SortingCabinetBox object, long systemUserID) throws Exception {
		
		SortingCabinetBox sb = object;
		
		// bindPreparedStatement returns the index of the last parameter it bound (9 here), not the
		// next free one, so the ID is bound with a pre-increment at 10.
		int index = bindPreparedStatement(stmt, systemUserID, sb, 1);      
		
		stmt.setLong(++index, sb.getID());
		
	    int rows = stmt.executeUpdate();

	    // 1403: no data found
	    if (rows == 0) {
	    	throw new SQLException("", "", 1403);
	    }
	}

	
	
	/**
	 * The box's content list goes to genericStoreAll keyed by the box ID. The raw cast needs
	 * getAllContent to return an ArrayList at runtime, or a ClassCastException follows.
	 */
	@Override
	protected void actionsAfterCreatePO(SortingCabinetBox po) throws ServerArchipelException {
		
		genericStoreAll(po.getID(), (ArrayList)po.getAllContent());
		
	}
	
	/**
	 * A store handles contents the same way a create does.
	 */
	@Override
	protected void actionsAfterStorePO(SortingCabinetBox po) throws ServerArchipelException {
		
		actionsAfterCreatePO(po);
				
	}
	
	/**
	 * Contents are removed by box ID before the box row itself is deleted.
	 */
	@Override
	protected void actionsBeforeRemovePO(long ID) throws ServerArchipelException {
		
		genericRemoveAll(ID, false, SortingCabinetBoxContents.class);
	}

	
	
	/**
	 * The where clause comes from getSQLWhere and is appended only when it is not null, and
	 * variables are bound only in that case. Each row is mapped by column position and then runs
	 * its own query to load its contents. If ExceptionHandlerServer.handle returns, the boxes read
	 * so far are returned.
	 */
	@Override
	public ArrayList<SortingCabinetBox> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SortingCabinetBox> al = new ArrayList<>();
		
		try {
			
			String sqlStatement = getSqlSelectAll();
			String sqlWhere = getSQLWhere(sc);
			
			if(sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);
			
			if(sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			
			rs = stmt.executeQuery();
			SortingCabinetBox sb;
		
			while (rs.next()) {
				
				// Column 1 is the box ID, then the same nine columns as LOAD. Workstation and
				// Customer are built from their IDs alone.
				int index = 1;
				sb = new SortingCabinetBox(rs.getLong(index++));
				sb.setWorkstation(new Workstation(rs.getLong(index++)));
				sb.setBoxNumber(rs.getInt(index++));
				sb.setRowNumber(rs.getInt(index++));
				sb.setPosition(rs.getInt(index++));
				sb.setCustomer(new Customer(rs.getLong(index++)));
				sb.setQuantity(rs.getInt(index++));
				sb.setLastInTimestamp(rs.getTimestamp(index++));
				sb.setSystemUserID(rs.getLong(index++));
				sb.setTimestamp(rs.getTimestamp(index));
				
				sb.setAllContent(genericLoadAll(sb.getID(), SortingCabinetBoxContents.class));

				al.add(sb);
				
			}
			
		}
		
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} 
		
		finally {
			
			DbUtils.close(rs, stmt);
		}
		
		return al;
	}	
	
	
	
	
	
	/**
	 * Same where handling as getCollection, but each row becomes a DTO with customer details.
	 * Because the joins are inner joins, a box whose customer row or visit address is missing is
	 * not returned.
	 */
	@Override
	public List getCollectionForGrid(SelectionCriteria sc) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOSortingCabinetBox> al = new ArrayList<>();
		
		try {
			
			String sqlStatement = this.getSqlSelectAllForGrid();
			String sqlWhere = this.getSQLWhere(sc);
			
			if(sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);
			
			if(sqlWhere != null) {
				this.doBindVariables(stmt, sc);
			}
			
			rs = stmt.executeQuery();
	
			DTOSortingCabinetBox sb;
			
		
			while (rs.next()) {
				
				// Column 1 is the ID, so DTO mapping starts at column 2.
				sb = new DTOSortingCabinetBox(rs.getLong(1));
				
				mapResultSetToDTO(sb, rs, 2);
				
				al.add(sb);
			}
			
			
		}
		
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} 
		
		finally {
			
			DbUtils.close(rs, stmt);
		}
		
		return al;
		
	}

	
	/**
	 * Fourteen columns. The customer block (ID, search name, number, name, city) sits between
	 * POSITION and QUANTITY, and mapResultSetToDTO depends on that position.
	 */
	private String getSqlSelectAllForGrid() {

		return
				  "select SCB.SORTINGCABINETBOX_ID, \n "
				+ "\t\t\tSCB.WORKSTATION_ID, \n"  
				+ "       SCB.BOXNUMBER, \n"
				+ "       SCB.ROWNUMBER, \n"
				+ "       SCB.POSITION, \n"
				+ "       SCB.CUSTOMER_ID, \n"
				+ "       C.SEARCHNAME, \n"				
				+ "\t\t\t\tC.CUSTOMERNUMBER, \n"
				+ "       C.NAME, \n"
				+ "       A.CITY, \n"
				+ "       SCB.QUANTITY, \n"
				+ "       SCB.LASTINTIMESTAMP, \n"
				+ "       SCB.SYSTEMUSER_ID, \n"
				+ "       SCB.TIMESTAMP \n"
				+ "  from SORTINGCABINETBOX SCB \n"
				+ "  join CUSTOMER C \n"
				+ "    on C.CUSTOMER_ID = SCB.CUSTOMER_ID \n"
				+ "  join ADDRESS A \n"
				+ "    on A.ADDRESS_ID = C.VISITADDRESS_ID";
	}

	/**
	 * Ends at the from clause with no where, so callers append " where " plus the criteria.
	 */
	private String getSqlSelectAll() {

		return
				  "select SCB.SORTINGCABINETBOX_ID, \n "
				+ "\t\t\tSCB.WORKSTATION_ID, \n"  
				+ "       SCB.BOXNUMBER, \n"
				+ "       SCB.ROWNUMBER, \n"
				+ "       SCB.POSITION, \n"
				
				+ "       SCB.CUSTOMER_ID, \n"
	
				+ "       SCB.QUANTITY, \n"
				+ "       SCB.LASTINTIMESTAMP, \n"
				+ "       SCB.SYSTEMUSER_ID, \n"
				+ "       SCB.TIMESTAMP \n"
				+ "  from SORTINGCABINETBOX SCB \n"
				;
				
	}
	
	
	/**
	 * LOAD has no ID column, so mapping starts at column 1. No row raises SQLException 1403. Only
	 * the result set is closed here; the statement belongs to the caller.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, SortingCabinetBox object) throws Exception {
    	
		SortingCabinetBox sb = object;

		stmt.setLong(1, sb.getID());
				
		ResultSet rs = null;
		
		try {
		
			rs = stmt.executeQuery();
	
			if (rs.next()) {
				mapResultSetToPo(sb, rs, 1);
	    	} 
			else {
	        	throw new SQLException("", "", 1403);
			}
		}
		finally {
			
			DbUtils.close(rs);
		}
		
	}	
	
	
	/**
	 * Customer and workstation are loaded in full only when set. Contents are always reloaded and
	 * replace the current list.
	 */
	@Override
	public void loadDetails(SortingCabinetBox p) throws ServerArchipelException {

		if(p.getCustomer() != null) {
			genericLoadInfo(p.getCustomer());
		}
		
		if(p.getWorkstation() != null) {
			genericLoadInfo(p.getWorkstation());
		}

		p.setAllContent(genericLoadAll(p.getID(), SortingCabinetBoxContents.class));
		
	}
	
	
    /**
     * Reads nine consecutive columns from index: workstation, box number, row number, position,
     * customer, quantity, last-in timestamp, system user and timestamp. Starting at 1 (LOAD), the
     * timestamp is column 9. Starting at 2 (after an ID column), it is column 10.
     */
    private void mapResultSetToPo(SortingCabinetBox sb, ResultSet rs, int index) throws SQLException {
 
		sb.setWorkstation(new Workstation(rs.getLong(index++)));
		sb.setBoxNumber(rs.getInt(index++));
		sb.setRowNumber(rs.getInt(index++));
		sb.setPosition(rs.getInt(index++));

		sb.setCustomer(new Customer(rs.getLong(index++)));
		
		sb.setQuantity(rs.getInt(index++));
		sb.setLastInTimestamp(rs.getTimestamp(index++));
		sb.setSystemUserID(rs.getLong(index++));
		sb.setTimestamp(rs.getTimestamp(index));

    }

    
    
    /**
     * Reads thirteen consecutive columns. With the grid query and index 2, the workstation is
     * column 2, the customer ID through the city are columns 6 to 10, and the timestamp is column
     * 14.
     */
    private void mapResultSetToDTO(DTOSortingCabinetBox sb, ResultSet rs, int index) throws SQLException {
    	
		sb.setWorkstation(new DTOCodeDesc(rs.getLong(index++)));
		sb.setBoxNumber(rs.getInt(index++));
		sb.setRowNumber(rs.getInt(index++));
		sb.setPosition(rs.getInt(index++));
		
		
		DTOCustomerInfo c = new DTOCustomerInfo(rs.getLong(index++));
		c.setSearchName(rs.getString(index++));
		c.setNumber(rs.getLong(index++));
		c.setName(rs.getString(index++));
		c.setCity(rs.getString(index++));
		
		sb.setCustomer(c);
		
		sb.setQuantity(rs.getInt(index++));
		sb.setLastInTimestamp(rs.getTimestamp(index++));
		sb.setSystemUserID(rs.getLong(index++));
		sb.setTimestamp(rs.getTimestamp(index));

    }
    
    
    
	/**
	 * The ID comes from getTableNextID for this table. It is bound at parameter 1 and set on the
	 * object before the remaining nine values are bound at 2 to 10. The same ID is returned.
	 */
	@Override
	public long create(PreparedStatement stmt, SortingCabinetBox object, long systemUserID) throws Exception {

    	SortingCabinetBox sb = object;
    	
    	long id = getTableNextID(Transaction.getConnection(), "SORTINGCABINETBOX");
		
		int index = 1;
		
		stmt.setLong(index++, id);
		object.setID(id);
		
		index = bindPreparedStatement(stmt, systemUserID, sb, index);      
		
	    stmt.execute();
	    
	    return id;
	}
   
    
    /**
     * Binds nine values from index and returns the last index used: starting at 1 it returns 9,
     * starting at 2 it returns 10. The system user comes from the argument, and the timestamp is
     * the current local time, not the object's own value. A null workstation or customer fails
     * here with a NullPointerException.
     */
    private int bindPreparedStatement(PreparedStatement stmt, long systemUserID, SortingCabinetBox sb, int index) throws SQLException {
    	    	
    	stmt.setLong(index++, sb.getWorkstation().getID());
		stmt.setInt(index++, sb.getBoxNumber());
		stmt.setInt(index++, sb.getRowNumber());
		stmt.setInt(index++, sb.getPosition());
		
		stmt.setLong(index++, sb.getCustomer().getID());
		stmt.setInt(index++, sb.getQuantity());
		
		stmt.setTimestamp(index++, sb.getLastInTimestamp());

		stmt.setLong(index++, systemUserID);
		stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));
		
		return index;    	
    }

	
    /**
     * Only the property "workstationID" maps to a column. Any other name throws
     * IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty(String s) {
        if(s.equals("workstationID")) {
        	return "WORKSTATION_ID";
        } else {
            throw new IllegalArgumentException("Wrong property : " + s);
        }
    }



	
	
	/**
	 * If no box holds the item, nothing happens. A quantity of 1 means this item is the last one,
	 * so the whole box is removed, and the remove hook deletes its contents. Otherwise the
	 * quantity is lowered (for example 3 becomes 2), the box is stored, and only this item's
	 * contents row is removed.
	 */
	public void updateSortingCabinetBoxForUniqueResidentialItemID(long UNIQUERESIDENTIALITEM_ID) throws ServerArchipelException {

		SortingCabinetBox sbc = getSortingBoxForUriAndWs(UNIQUERESIDENTIALITEM_ID);
		
		if(sbc == null) {
			return;
		}
		
		if (sbc.getQuantity() == 1) {
			genericRemove(sbc.getID(), SortingCabinetBox.class);
		}
		else {
			sbc.setQuantity(sbc.getQuantity() - 1);
			genericStore(sbc);
			pdSortingCabinetBoxContents.removeForURI(UNIQUERESIDENTIALITEM_ID, sbc.getID());
		}
		
	}


		
	
	/**
	 * Returns the first matching box ID, fully loaded through the inherited loadInfo. No order is
	 * given, so with several matches any one may come back. The joins to CLIENT and
	 * UNIQUERESIDENTIALITEM keep only boxes whose customer has a client with such an item. If the
	 * handler returns after an error, the result is null.
	 */
	public SortingCabinetBox getSortingCabinetBox(long workstationID, long customerID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		SortingCabinetBox sortingCabinetBox = null;
		
		try {
					
			String sqlStatement =
				      "select SCB.SORTINGCABINETBOX_ID \n"
				+ "  from SORTINGCABINETBOX SCB, CLIENT CLI, UNIQUERESIDENTIALITEM URI \n"
				+ " where URI.CLIENT_ID = CLI.CLIENT_ID \n"
				+ "   and SCB.CUSTOMER_ID = CLI.CUSTOMER_ID \n"
				+ "   and SCB.WORKSTATION_ID = ? \n"
				+ (customerID > 0 ? " \tand SCB.CUSTOMER_ID = ? " : "");


			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, workstationID);
			
			if(customerID > 0)
				stmt.setLong(2, customerID);

			rs = stmt.executeQuery();

			
			if(!rs.next())
				return null;
		
			
				int idx = 1;
				sortingCabinetBox = new SortingCabinetBox(rs.getLong(idx++));
				loadInfo(sortingCabinetBox);
			
			
		}
		
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} 
		
		finally {
			
			DbUtils.close(rs, stmt);
		}
		
		return sortingCabinetBox;
	}	
	
	
	
	/**
	 * Box numbers come back in ascending order. The fetch size is only an initial capacity. If the
	 * query fails before the list is created and the handler returns, the result is null rather
	 * than an empty list.
	 */
	public ArrayList<Integer> loadAllBoxNumbers(long workstationID) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList<Integer> al = null;

		try {
			con = Transaction.getConnection();

			String sqlStatement =
					  "select SCB.BOXNUMBER\r\n"
					+ "  from SORTINGCABINETBOX SCB\r\n" 
					+ " where SCB.WORKSTATION_ID = ?\r\n"
					+ " order by SCB.BOXNUMBER asc";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, workstationID);

			rs = stmt.executeQuery();

			al = new ArrayList<Integer>(rs.getFetchSize());

			Integer boxNumber;

			while (rs.next()) {
				boxNumber = rs.getInt(1);
				al.add(boxNumber);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}
	
	/**
	 * Finds the box whose contents reference the given unique residential item and maps only the
	 * box columns; its contents are not loaded. No match gives null. Only SQLException is caught
	 * here.
	 */
	public SortingCabinetBox getSortingBoxForUriAndWs(long UNIQUERESIDENTIALITEM_ID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
							
			
			String sqlStatement = 
				"select SB.SORTINGCABINETBOX_ID, \n "
				+ "\t\t\tSB.WORKSTATION_ID, \n"  
				+ "       SB.BOXNUMBER, \n"
				+ "       SB.ROWNUMBER, \n"
				+ "       SB.POSITION, \n"
				+ "       SB.CUSTOMER_ID, \n"
				+ "       SB.QUANTITY, \n"
				+ "       SB.LASTINTIMESTAMP, \n"
				+ "       SB.SYSTEMUSER_ID, \n"
				+ "       SB.TIMESTAMP \n"
				+ "  from SORTINGCABINETBOX SB \n"
				+ "  join SORTINGCABINETBOXCONTENTS SCB \n"
				+ "    on SB.SORTINGCABINETBOX_ID = SCB.SORTINGCABINETBOX_ID \n"				
				+ "  join UNIQUERESIDENTIALITEM URI \n"
				+ "    on URI.UNIQUERESIDENTIALITEM_ID = SCB.UNIQUERESIDENTIALITEM_ID \n"
				+ "   and URI.UNIQUERESIDENTIALITEM_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
					
			stmt.setLong(1, UNIQUERESIDENTIALITEM_ID);
			
			rs = stmt.executeQuery();
			
			if(!rs.next())
				return null;
			
			// The box ID is column 1, so mapResultSetToPo continues at column 2.
			int index = 1;;
			SortingCabinetBox sb = new SortingCabinetBox(rs.getLong(index++));
			mapResultSetToPo(sb, rs, index);

			return sb;
			
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			
			DbUtils.close(rs, stmt);
		}
		
		return null;
		
	}


	
	/**
	 * Returns true only when the customer has no box yet at this workstation and the workstation's
	 * box count reaches sort rows times boxes per row of its COM port configuration for the brand
	 * type. For example, 4 rows by 5 boxes gives 20, so 20 boxes give 1, which is true. If the
	 * customer already has a box, the count is 0 against a null maximum, which yields 0 (false).
	 */
	public boolean areAllSCBInUse(long workstationID, long customerID, String brandType) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
					
			String sqlStatement = 
					  "select case\r\n"
					+ "\t\twhen count(SCB.SORTINGCABINETBOX_ID) >=\r\n" 
					+ "              max(CC.SORTROWS) * max(CC.SORTBOXESPERROW) then\r\n"
					+ "          1\r\n"
					+ "         else\r\n"
					+ "          0       end\r\n"
					+ "  from SORTINGCABINETBOX SCB\r\n"
					+ "  join COMPORTCONFIGURATION CC\r\n" 
					+ "    on CC.WORKSTATION_ID = SCB.WORKSTATION_ID\r\n"
					+ "  join SERIALDEVICE SD\r\n" 
					+ "    on SD.SERIALDEVICE_ID = CC.SERIALDEVICE_ID\r\n"
					+ "   and SD.BRANDTYPE = ?\r\n" 
					+ " where SCB.WORKSTATION_ID = ?\r\n"
					+ "   and not exists (select SB.SORTINGCABINETBOX_ID\r\n"
					+ "          from SORTINGCABINETBOX SB\r\n"
					+ "         where SB.WORKSTATION_ID = ?\r\n"
					+ "           and SB.CUSTOMER_ID = ?) ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			// Parameters follow their order in the SQL text: the brand type in the join comes
			// first, then the outer and inner workstation IDs, then the customer.
			int idx = 1;				
			stmt.setString(idx++, brandType);
			stmt.setLong(idx++, workstationID);			
			stmt.setLong(idx++, workstationID);
			stmt.setLong(idx++, customerID);
			
			rs = stmt.executeQuery();		

			if(!rs.next())
				return false;
		
			return (rs.getInt(1) == 1);
			
		}
		
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} 
		
		finally {
			
			DbUtils.close(rs, stmt);
		}
		
		return false;
	}

	
}
