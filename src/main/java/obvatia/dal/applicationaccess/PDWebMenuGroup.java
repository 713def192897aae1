/*
 * Persists web menu groups in the WEBMENUGROUP table through the sequence-aware base class, with
 * per-language texts kept in WEBMENUGROUP_DESC by the injected description helper and each group's
 * menu dialogs read and written through the base class's generic methods. The constructor
 * registers the insert, update, delete, single-row select and lock SQL, and postConstruct points
 * the helper at the description table before any load or store uses it. getCollection, loadInfo
 * and getWebMenuGroup map columns by position in the order of the select strings at the end of the
 * class, then load the descriptions; createOrStore and updateWebMenuGroup bind the group columns,
 * then store the descriptions. Reordering of groups or dialogs goes through a two-pass update that
 * lifts sequence numbers by 1000 before lowering them back.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDPOSequence;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import jakarta.annotation.PostConstruct;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDWebMenuGroup extends PDPOSequence<WebMenuGroup> {

	/**
	 * Description helper for this table; postConstruct gives it the description table name after
	 * construction, before the bean is used.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
	public PDWebMenuGroup(DescriptionObjectPDHelper pdDescriptionObject) {
		super(getSQLInsert(), 
			  getSQLUpdate(), 
			  getSQLDelete()
		);
		this.pdDescriptionObject = pdDescriptionObject;
		// These attributes are also initialized in the super class and are set here again.
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		// LOAD and LOCK_AND_GET_UPD_INFO are not passed to the super constructor, so this is the
		// only place they are set.
		LOAD = getSQLSelectOneRecord();  
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@PostConstruct
	public void postConstruct(){
		pdDescriptionObject.initialize("WEBMENUGROUP_DESC");
	}

	/**
	 * Returns groups matching the criteria, ordered by SEQUENCENUMBER ascending, each with its
	 * descriptions loaded by one extra query per row. The base select ends in "where 0=0", so the
	 * criteria clause can always be appended with " AND "; when getSQLWhere returns null, no
	 * clause is added and nothing is bound, so every group is returned.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = null;
		
		try {
			
			String sqlStatement = getSQLSelectAll();
			
			// build select statement
			String sqlWhere = getSQLWhere(sc);
			
			if (sqlWhere != null){
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere); 
			}
			
			sqlStatement  = sqlStatement.concat(" ORDER BY SEQUENCENUMBER ASC");				
			stmt = con.prepareStatement(sqlStatement );
			
			if (sqlWhere != null){
				doBindVariables(stmt, sc);
			}			
			
			rs = stmt.executeQuery();
			// The fetch size only presizes the list; it is a driver hint, not the row count.
			result = new ArrayList(rs.getFetchSize());
			
			while (rs.next()) {
			  	long id = rs.getLong(1);
	    		// Column 1 is the ID read above, so the other columns are read from position 2 in
	    		// select order: sequence, factory description, active, remark, user, timestamp.
	    		int index = 1;
	    		index++;
				WebMenuGroup webMenuGroup = new WebMenuGroup(id);
				webMenuGroup.setSequenceNumber(rs.getShort(index++));
				webMenuGroup.setFactoryDescription(rs.getString(index++));
				// ACTIVE holds "Y" or "N"; any other value, including null, reads as inactive.
				webMenuGroup.setActive("Y".equals(rs.getString(index++)));
				webMenuGroup.setRemark(rs.getString(index++));				
				webMenuGroup.setSystemUserID(rs.getLong(index++));
				webMenuGroup.setTimestamp(rs.getTimestamp(index++));

				// also load the associated descriptions
				webMenuGroup.setAllDescriptions(this.pdDescriptionObject.loadDescriptions(webMenuGroup.getID()));
				result.add(webMenuGroup);
			}

		} catch (Exception e) {
			// Failures from the query or the description load go to the central handler; rs and
			// stmt are closed in finally, while the connection belongs to the transaction and
			// stays open.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return result;
		
	}

	/**
	 * Fills po from the caller's prepared LOAD statement, whose only parameter is the group ID. If
	 * no row matches, it throws SQLException with vendor code 1403, the code this class raises
	 * whenever a statement finds or changes no row. Only the result set is closed here; the
	 * statement belongs to the caller.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, WebMenuGroup po) throws Exception {
	  
      	int index = 1;
      	WebMenuGroup webMenuGroup = po;
      	stmt.setLong(index, webMenuGroup.getID());
      	
      	ResultSet rs = null;
        
        try {
        	
        	rs = stmt.executeQuery();
      	  	
        	if (!rs.next()){
          		throw new SQLException("","", 1403);
        	}
        	
        	index = 2;
      	  
			//Attention: System or common attributes are always last!

        	webMenuGroup.setSequenceNumber(rs.getShort(index++));
			webMenuGroup.setFactoryDescription(rs.getString(index++));
			webMenuGroup.setActive("Y".equals(rs.getString(index++)));
			webMenuGroup.setRemark(rs.getString(index++));
			webMenuGroup.setSystemUserID(rs.getLong(index++));
			webMenuGroup.setTimestamp(rs.getTimestamp(index++));

			// also load the associated descriptions
			webMenuGroup.setAllDescriptions(this.pdDescriptionObject.loadDescriptions(webMenuGroup.getID()));
			
        } finally {
      	  DbUtils.close(rs);
    	}

	}

	@Override
	public void load(WebMenuGroup obj) throws ServerArchipelException {
		loadInfo(obj, true); //attention: has to be true!
	}

	/**
	 * Loads the menu dialogs of one group: the criteria filter WebMenuDialog objects on their
	 * webMenuGroup attribute with parentID, and genericGetAll runs the query.
	 */
	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException {

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("webMenuGroup", 1, Long.valueOf(parentID), 9);

		return genericGetAll(sc, WebMenuDialog.class);
		
	}
	
	@Override
	protected long getParentID(PersistentObject po) {		
		// web menu groups have no single parent
		return -1;  
	}	
	
	/**
	 * Loads one group with its descriptions and all its menu dialogs using its own statement,
	 * unlike loadInfo, which uses the caller's. The object is built before the query, so if the
	 * handler returns instead of throwing, the caller gets it with only the fields read before the
	 * failure.
	 */
	public WebMenuGroup getWebMenuGroup(long webMenuGroupID) throws ServerArchipelException {

		int index = 1;
		WebMenuGroup webMenuGroup = new WebMenuGroup(webMenuGroupID);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {

			stmt = Transaction.getConnection().prepareStatement(getSQLSelectOneRecord());
			stmt.setLong(index, webMenuGroup.getID());

			rs = stmt.executeQuery();
			if (!rs.next()){
				throw new SQLException("","", 1403);
			}

			index = 2;
			webMenuGroup.setSequenceNumber(rs.getShort(index++));
			webMenuGroup.setFactoryDescription(rs.getString(index++));
			webMenuGroup.setActive("Y".equals(rs.getString(index++)));
			webMenuGroup.setRemark(rs.getString(index++));
			webMenuGroup.setSystemUserID(rs.getLong(index++));
			webMenuGroup.setTimestamp(rs.getTimestamp(index++));

			// also load the associated descriptions and collections.
			webMenuGroup.setAllDescriptions(this.pdDescriptionObject.loadDescriptions(webMenuGroup.getID()));
			
			webMenuGroup.setAllMenuDialogs(loadAll(webMenuGroup.getID()));
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return webMenuGroup;

	}
	
	/**
	 * Shared by create and store: binds the group into the caller's insert or update statement,
	 * runs it, then stores the descriptions. Bind order follows the SQL: on create it is 1 ID, 2
	 * sequence, 3 factory description, 4 active, 5 remark, 6 user, 7 timestamp; on store the
	 * fields move up one position and the ID goes to 7 for the WHERE clause. Returns the new ID on
	 * create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		
		long id = 0;
		int index = 1;
		WebMenuGroup webMenuGroup = (WebMenuGroup) po;

		if (createOperation){
			try{
				// The new ID comes from the table's next-ID source and is written back onto the
				// object before binding, so the descriptions stored below use it.
				id = getTableNextID(Transaction.getConnection(), "WEBMENUGROUP");
			} catch(Exception  ex) {
				throw new SQLException( getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			webMenuGroup.setID(id);
			stmt.setLong(index++, webMenuGroup.getID());
		}		

        if (createOperation) {
        	// New groups take their sequence number from SEQ_WEBMENUGROUP, which replaces the value
        	// on the object; the value is cast to short, so one above 32767 wraps to a negative
        	// number.
        	webMenuGroup.setSequenceNumber((short)getSequenceNextVal(Transaction.getConnection(), "SEQ_WEBMENUGROUP"));
        	stmt.setShort(index++, webMenuGroup.getSequenceNumber());		
        } else {
        	stmt.setShort(index++, webMenuGroup.getSequenceNumber());	        	
        }
        
		stmt.setString(index++, webMenuGroup.getFactoryDescription());
		stmt.setString(index++, webMenuGroup.isActive()? "Y" : "N");
		stmt.setString(index++, webMenuGroup.getRemark());		
		
		stmt.setLong(index++, sysUserID);
		// The timestamp comes from the server clock at write time, not from the object.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		
		if (!createOperation){
			stmt.setLong(index++, po.getID());			
		}

		int rows = stmt.executeUpdate();
		
		// Only updates are checked: an update whose ID matches no row fails with 1403.
		if ((!createOperation) && (rows == 0)){
			throw new SQLException("", "", 1403);
		}

	    // also store the associated descriptions.
  		this.pdDescriptionObject.storeDescriptions(webMenuGroup.getID(), sysUserID, webMenuGroup.getAllDescriptions());

		return id;

	} 


	/**
	 * Updates one group row and its descriptions, using the user from getSysUserID() rather than a
	 * parameter. Then it either stores the group's menu dialogs in full through genericStoreAll
	 * or, when updateSequences is true, writes only their sequence numbers.
	 */
	public void updateWebMenuGroup(PersistentObject po, boolean updateSequences) throws ServerArchipelException {

		PreparedStatement stmt = null, stmt1 = null, stmt2 = null;
		
		try {
			int index = 1;
			WebMenuGroup webMenuGroup =  (WebMenuGroup)po;
			stmt = Transaction.getConnection().prepareStatement(getSQLUpdate());

			stmt.setShort(index++, webMenuGroup.getSequenceNumber());
			stmt.setString(index++, webMenuGroup.getFactoryDescription());
			stmt.setString(index++, webMenuGroup.isActive()? "Y" : "N");
			stmt.setString(index++, webMenuGroup.getRemark());
			
			stmt.setLong(index++, this.getSysUserID());
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));		
			stmt.setLong(index++, po.getID());

			int rows = stmt.executeUpdate();
			
			if (rows == 0){
				throw new SQLException("", "", 1403);
			}

			this.pdDescriptionObject.storeDescriptions(webMenuGroup.getID(), this.getSysUserID(), webMenuGroup.getAllDescriptions());
			
    		if (!updateSequences){
    			//store web menu dialogs
    			genericStoreAll(webMenuGroup.getID(), webMenuGroup.getAllMenuDialogs()); 		    			
    		} else {

    			Iterator it = webMenuGroup.getAllMenuDialogs().iterator();
    			WebMenuDialog webMenuDialog = null;

    			stmt1 = Transaction.getConnection().prepareStatement("update WEBMENUDIALOG " + 
                        										"set SEQUENCENUMBER = ? "  + 
                        										"where WEBMENUDIALOG_ID = ? ");
    			// Renumbering takes two passes so that no two dialogs share a sequence number in
    			// between. Example: to swap A (seq 1) and B (seq 2) to A=2, B=1, the first pass
    			// writes A=1002 and B=1001, and the second subtracts 1000 to give 2 and 1. Writing
    			// A=2 directly would collide with B's old 2. The sum is cast to short, so a target
    			// above 31767 wraps to a negative number.
    			short UNIQUENESS_NUMBER = 1000; // used to make a unique number to not have duplicates!
    			
    	    	while (it.hasNext()) { 
    	    		webMenuDialog = (WebMenuDialog)it.next();	   

                	// First pass: writes the object's target number plus 1000; user and timestamp
                	// are not changed yet.
                	stmt1.setShort(1, (short)(webMenuDialog.getSequenceNumber() + UNIQUENESS_NUMBER));
                	stmt1.setLong(2, webMenuDialog.getID()); 
                	rows = stmt1.executeUpdate();
                	
        			if (rows == 0){
        				// A dialog ID with no row stops the loop with 1403 after the statements
        				// are closed; dialogs updated earlier in the loop are not reverted by this
        				// method.
        				DbUtils.close(stmt);
        				if(stmt1!=null){
        					stmt1.close();
        				}
        				if(stmt2!=null){
        					stmt2.close();
        				}
        				throw new SQLException("", "", 1403);
        			}

    			}

    	    	//do the update again with reduced sequence number
    	    	it = webMenuGroup.getAllMenuDialogs().iterator();

    			// Second pass: subtracts 1000 from the stored value instead of binding the
    			// object's number again, and stamps user and timestamp.
    			stmt2 = Transaction.getConnection().prepareStatement("update WEBMENUDIALOG set SEQUENCENUMBER = SEQUENCENUMBER - ?, " +  
                        										"\tSYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBMENUDIALOG_ID = ? ");

    	    	while (it.hasNext()) {   	    		
    	    		webMenuDialog = (WebMenuDialog)it.next();
                   	stmt2.setShort(1, UNIQUENESS_NUMBER);
                   	stmt2.setLong(2, this.getSysUserID()); 
                   	stmt2.setTimestamp(3, Timestamp.valueOf(LocalDateTime.now()));
                 	stmt2.setLong(4, webMenuDialog.getID()); 
                  	rows = stmt2.executeUpdate();
                  	
        			if (rows == 0){
        				DbUtils.close(stmt);
        				if(stmt1!=null){
        					stmt1.close();
        				}
        				if(stmt2!=null){
        					stmt2.close();
        				}
        				throw new SQLException("", "", 1403);
        			}
    	    	} 

    		}

    	} catch( Exception e ) {	    		

			ExceptionHandlerServer.handle(e); 
			
		} finally {
			
			try{
				DbUtils.close(stmt);
				if(stmt1!=null){
					stmt1.close();
				}
				if(stmt2!=null) {
					stmt2.close();
				}
				
			} catch(Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		} 
		
	}

    
    /**
     * Renumbers the given groups with the same two-pass scheme used for dialogs in
     * updateWebMenuGroup. Each group first gets its new sequence number plus 1000, then the stored
     * value minus 1000, with user and timestamp. Only groups in the list are touched, and an empty
     * list changes nothing.
     */
    public void updateAllWebMenuGroupsSequences(List webMenuGroups) throws ServerArchipelException {

    	PreparedStatement stmt = null, stmt2 = null;

        try{
        	stmt = Transaction.getConnection().prepareStatement("update WEBMENUGROUP set SEQUENCENUMBER = ? where WEBMENUGROUP_ID = ? ");
        	stmt2 = Transaction.getConnection().prepareStatement("update WEBMENUGROUP set SEQUENCENUMBER = SEQUENCENUMBER - ?, " +  
        			                "SYSTEMUSER_ID = ?,TIMESTAMP = ? where WEBMENUGROUP_ID = ? ");
        	
        	//first shift all sequence numbers to unique values
        	Iterator it = webMenuGroups.iterator();
        	WebMenuGroup webMenuGroup = null;
        	short UNIQUENESS_NUMBER = 1000; // used to make a number that is unique to not have duplicates!

        	while (it.hasNext()) {   	    		
        		webMenuGroup = (WebMenuGroup)it.next();
        		stmt.setShort(1, (short)(webMenuGroup.getSequenceNumber() + UNIQUENESS_NUMBER));
        		stmt.setLong(2, webMenuGroup.getID()); 
        		int rows = stmt.executeUpdate();
        		
        		// An ID with no row stops with 1403; groups already shifted in this pass are not
        		// shifted back by this method.
        		if (rows == 0){
        			DbUtils.close(stmt);
        			if(stmt2!=null) {
        				stmt2.close();
        			}
        			throw new SQLException("", "", 1403);
        		}
        	}

        	//do the update again with reduced sequence number
        	it = webMenuGroups.iterator();

        	while (it.hasNext()) {	    		
        		webMenuGroup = (WebMenuGroup)it.next();
        		stmt2.setShort(1, UNIQUENESS_NUMBER);
        		stmt2.setLong(2, getSysUserID()); 
        		stmt2.setTimestamp(3, Timestamp.valueOf(LocalDateTime.now()));
        		stmt2.setLong(4, webMenuGroup.getID()); 
        		int rows = stmt2.executeUpdate();

        		if (rows == 0){
        			DbUtils.close(stmt);
        			if(stmt2!=null){
        				stmt2.close();
        			}
        			throw new SQLException("", "", 1403);
        		}

        	}

        } catch( Exception e ) {	    		

        	ExceptionHandlerServer.handle(e); 

        } finally {

        	try{

        		DbUtils.close(stmt);
        		if(stmt2!=null){
        			stmt2.close();
        		}

        	} catch(Exception e) {
        		ExceptionHandlerServer.handle(e);
        	}
        }

    }


	@Override
	public long create(PreparedStatement stmt, WebMenuGroup po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}


	/**
	 * parentID is ignored, because groups have no single parent (see getParentID).
	 */
	@Deprecated
	@Override
	public long create(PreparedStatement stmt, long parentID, WebMenuGroup po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, WebMenuGroup po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);	
	}
	
	/**
	 * parentID is ignored here too; this delegates to the three-argument store.
	 */
	@Override
	protected void store(PreparedStatement stmt, long parentID, WebMenuGroup po, long sysUserID) throws Exception {
		store(stmt, po, sysUserID);  
	}
	
	/**
	 * Bundle label for key "WebMenuGroup", a space, then the ID; for ID 42 this gives "<label>
	 * 42".
	 */
	@Override
	protected String getErrorMessage(PersistentObject po){
  		WebMenuGroup webMenuGroup = (WebMenuGroup) po;
  		return  getResourceBundle().getString("WebMenuGroup") + " " + webMenuGroup.getID();
	}
	
	/**
	 * "where 0=0" keeps the statement valid on its own and lets getCollection append " AND ..."
	 * with no check; the column order must match the positional reads there.
	 */
	private static String getSQLSelectAll(){
       	return "select WEBMENUGROUP_ID, SEQUENCENUMBER, FACTORYDESCRIPTION, ACTIVE, REMARK, SYSTEMUSER_ID, " +
			   "TIMESTAMP from WEBMENUGROUP where 0=0";		     
	}	

	/**
	 * Same columns as getSQLSelectAll, read by position in loadInfo and getWebMenuGroup; the
	 * single parameter is the group ID.
	 */
	private static String getSQLSelectOneRecord(){
		return "select WEBMENUGROUP_ID, SEQUENCENUMBER, FACTORYDESCRIPTION, ACTIVE, REMARK, SYSTEMUSER_ID, " +
		    	"TIMESTAMP from WEBMENUGROUP where WEBMENUGROUP_ID = ?";
	}

	/**
	 * This column order is the bind order createOrStore uses on create.
	 */
	private static String getSQLInsert(){
		return "insert into WEBMENUGROUP (WEBMENUGROUP_ID, SEQUENCENUMBER, FACTORYDESCRIPTION, ACTIVE, REMARK, SYSTEMUSER_ID, " + 
		       "TIMESTAMP ) values ( " + getParams(7) + " )";
	}

	/**
	 * Six SET columns, then the ID; createOrStore on store and updateWebMenuGroup bind in this
	 * order.
	 */
	private static String getSQLUpdate(){
		return "update WEBMENUGROUP set SEQUENCENUMBER = ?, FACTORYDESCRIPTION = ?, ACTIVE = ?, REMARK = ?, " +  
						"SYSTEMUSER_ID = ?, TIMESTAMP = ?  where WEBMENUGROUP_ID = ? ";
	}

	private static String getSQLDelete(){
		return "delete from WEBMENUGROUP where WEBMENUGROUP_ID = ? ";
	}

    /**
     * "for update" locks the row until the transaction ends, while the audit columns are read.
     */
    private static String getLockAndGetUpdateInfo(){
    	return "select SYSTEMUSER_ID, TIMESTAMP from WEBMENUGROUP " +
    	       "where WEBMENUGROUP_ID = ? for update ";
    }

	private static String getSQLInsertDesc(){
		return "insert into WEBMENUGROUP_DESC (WEBMENUGROUP_ID, LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, " + 
		       "TIMESTAMP ) values ( " + getParams(5) + " )";
	}

	private static String getSQLUpdateDesc(){
		return "update WEBMENUGROUP_DESC set DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  " +  
		       "where WEBMENUGROUP_ID = ? ";
	}

	private static String getSQLDeleteDesc(){
		return "delete from WEBMENUGROUP_DESC where WEBMENUGROUP_ID = ? ";
	}

	private static String getSQLSelectOneRecordDesc(){
		return "select WEBMENUGROUP_ID, LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP " +
		       "from WEBMENUGROUP_DESC where WEBMENUGROUP_ID = ?";
	}
	
}
