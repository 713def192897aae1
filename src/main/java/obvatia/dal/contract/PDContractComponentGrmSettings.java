/*
 * Maps rows of CONTRACTCOMPONENTGRMSETTINGS, keyed by CONTRACT_ID, to ContractComponentGrmSettings
 * objects and back, and also copies two of its columns straight into a Contract. The constructor
 * puts the insert, update, delete, single-row select and lock texts into inherited fields.
 * loadInfo and createOrStore then bind and run statements built from those texts, so their column
 * and placeholder positions must stay in step with the SQL builders lower down. getCollection and
 * loadContractComponemtGrmSettingsMinInfo instead prepare their own statements on the connection
 * from Transaction. createOrStore stamps SYSTEMUSER_ID with the caller's user and TIMESTAMP with
 * the current time.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractComponentGrmSettings;
import obvatia.bl.garment.LabelLayout;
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

@Repository
public class PDContractComponentGrmSettings extends PersistenceDelegate<ContractComponentGrmSettings>{

	/**
	 * LOAD has one placeholder, which loadInfo binds. CREATE and STORE have six each, which
	 * createOrStore fills in the order of their column lists.
	 */
	public PDContractComponentGrmSettings() {
		
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE =  getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	
	@Override
	public ArrayList<ContractComponentGrmSettings> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		
		Connection   con  = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractComponentGrmSettings> al = null;
		
		try{
			// The base query ends in "where 0=0", so a criteria clause can always be appended with
			// a leading AND. With no criteria, every row is returned.
			String sqlStatement =  getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere );
			
			stmt = con.prepareStatement(sqlStatement);
			
			// Binding is skipped when there is no criteria clause, because the statement then has
			// no placeholders to fill.
			if(sqlWhere != null)
				doBindVariables(stmt, sc);

			rs= stmt.executeQuery();
			
			// The fetch size only sets the starting capacity; the list grows as rows are added.
			al = new ArrayList<ContractComponentGrmSettings>(rs.getFetchSize());

			while(rs.next()){
				
				int index = 1;//always set to 1 for every object

				ContractComponentGrmSettings contractcomponentgrmsettings = new ContractComponentGrmSettings(rs.getLong(index++));// ID
				contractcomponentgrmsettings.setAllowAutomaticSales("Y".equals(rs.getString(index++)));//ALLOWAUTOMATICSALES
				contractcomponentgrmsettings.setSystemUserID(rs.getLong(index++));
				contractcomponentgrmsettings.setTimestamp(rs.getTimestamp(index++));

				// getLong returns 0 for a SQL NULL, so wasNull is what separates a missing label
				// layout (set to null) from a real ID. The layout is attached by ID only and is
				// not loaded.
				long id = rs.getLong(index++);
				if(!rs.wasNull()) 
					contractcomponentgrmsettings.setNameLabelLayout(new LabelLayout(id));
				else
					contractcomponentgrmsettings.setNameLabelLayout(null);
				
				// This is the last column, so index is read without advancing.
				contractcomponentgrmsettings.setWearerInventoryControl(rs.getInt(index));// WEARERINVENTORYCONTROL
				
				al.add(contractcomponentgrmsettings);
			}
		
		}catch(Exception e){
			// Any failure while querying or reading goes to the shared handler. If the handler
			// returns rather than throwing, the method returns whatever list existed at that
			// point, which is null when the query itself failed.
			ExceptionHandlerServer.handle(e);
		}finally{
			try{
				// Only the result set and statement are closed here; the connection from
				// Transaction is not.
				DbUtils.close(rs, stmt);
			}catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}//end finally
		return al;
	}

	/**
	 * Fills an existing object from the LOAD statement. It binds the object's ID to the single
	 * placeholder, then copies the columns in the same order and with the same label-layout NULL
	 * handling as getCollection.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, ContractComponentGrmSettings contractComponentGrmSettings)
			throws Exception {

		int index = 1;
		ResultSet rs = null;
		
		try{
			
			stmt.setLong(index, contractComponentGrmSettings.getID());

			rs = stmt.executeQuery();
			
			// A missing row raises an SQLException with vendor code 1403. createOrStore raises the
			// same code when an update touches no row, so callers see one code for an absent
			// record.
			if(!rs.next())
				throw new SQLException("", "", 1403);

			// Reset to 1 because column 1 is CONTRACT_ID; the ID read back overwrites the one that
			// was bound.
			index = 1;
			contractComponentGrmSettings.setID(rs.getLong(index++));
			contractComponentGrmSettings.setAllowAutomaticSales("Y".equals(rs.getString(index++)));//ALLOWAUTOMATICSALES           
			contractComponentGrmSettings.setSystemUserID(rs.getLong(index++));
			contractComponentGrmSettings.setTimestamp(rs.getTimestamp(index++));
			long id = rs.getLong(index++);
			if(!rs.wasNull()) 
				contractComponentGrmSettings.setNameLabelLayout(new LabelLayout(id));
			else
				contractComponentGrmSettings.setNameLabelLayout(null);
			contractComponentGrmSettings.setWearerInventoryControl(rs.getInt(index));// WEARERINVENTORYCONTROL
		}finally{
			DbUtils.close(rs);
		}
	}
	
	/**
	 * Serves both create and store. The insert lists CONTRACT_ID first, while the update has it
	 * last in its WHERE clause. Example: create binds ID, flag, user, time, layout and inventory
	 * control at positions 1 to 6; store binds the same five values at 1 to 5 and the ID at 6.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject persistentObject, long sysUserID, 
													boolean createOperation) throws Exception{
		int index = 1;
		ContractComponentGrmSettings contractComponentGrmSettings = (ContractComponentGrmSettings) persistentObject;
		if(createOperation)
		stmt.setLong(index++, contractComponentGrmSettings.getID()); // CONTRACT_ID 
		// The boolean is written as "Y" or "N", which matches the "Y" test used when reading.
		stmt.setString(index++, contractComponentGrmSettings.isAllowAutomaticSales()?"Y":"N");//ALLOWAUTOMATICSALES 
		// The audit user comes from the caller rather than from the object, and the timestamp is
		// the moment of the call.
		stmt.setLong(index++, sysUserID); 
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		
		// A missing layout is written as a numeric NULL, which the readers turn back into null
		// through wasNull.
		if(contractComponentGrmSettings.getNameLabelLayout() == null)
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index++, contractComponentGrmSettings.getNameLabelLayout().getID());
		
		stmt.setInt(index++, contractComponentGrmSettings.getWearerInventoryControl());// WEARERINVENTORYCONTROL
		
		if(!createOperation)
			stmt.setLong(index++, contractComponentGrmSettings.getID()); // CONTRACT_ID
			
		int rows = stmt.executeUpdate();
		
		// Only an update checks the row count. Zero rows means there is no record for this
		// contract, and it is reported with code 1403.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
			
		// The key is the caller-supplied contract ID, not a generated value, so create returns the
		// ID it was given.
		return contractComponentGrmSettings.getID();
	}
	
	@Override
	public long create(PreparedStatement stmt, ContractComponentGrmSettings contractComponentGrmSettings,
									long sysUserID) throws Exception {
		return createOrStore(stmt, contractComponentGrmSettings, sysUserID, true);
	}
	
	@Override
	public void store(PreparedStatement stmt, ContractComponentGrmSettings contractComponentGrmSettings,
						long sysUserID) throws Exception {
		
		createOrStore(stmt, contractComponentGrmSettings, sysUserID, false);
	}


	//getSQLSelectAll
	private static String getSQLSelectAll(){
	             
		return 
	     	  " select CONTRACT_ID, ALLOWAUTOMATICSALES, SYSTEMUSER_ID, TIMESTAMP, "+
	     	  " NAMELABELLAYOUT_ID, WEARERINVENTORYCONTROL "
	     	+ " from CONTRACTCOMPONENTGRMSETTINGS "
	     	+ " where 0=0" ;
	 }
	
	//getSQLSelectOneRecord
	private static String getSQLSelectOneRecord() {
		
		return " select CONTRACT_ID, ALLOWAUTOMATICSALES, SYSTEMUSER_ID, TIMESTAMP,"+ 
			   " NAMELABELLAYOUT_ID, WEARERINVENTORYCONTROL "+
		         " from CONTRACTCOMPONENTGRMSETTINGS " +
		         " where CONTRACT_ID = ? " 
		         ;
	}

	//getSQLInsert	
	private static String getSQLInsert(){
	     
	     	// getParams(6) supplies the value placeholders. The count must equal the six listed
	     	// columns and the six binds in createOrStore.
	     	return " insert into CONTRACTCOMPONENTGRMSETTINGS " +
			     "(CONTRACT_ID, ALLOWAUTOMATICSALES, SYSTEMUSER_ID, TIMESTAMP,"+
				 " NAMELABELLAYOUT_ID, WEARERINVENTORYCONTROL " +
			     ") values ( "+ getParams(6)+" )";
    }
    
  //getSQLUpdate
    private static String getSQLUpdate(){
	            
         	// CONTRACT_ID appears only in the WHERE clause, which is why createOrStore binds it
         	// last for a store.
         	return " update CONTRACTCOMPONENTGRMSETTINGS " +
         		" set  ALLOWAUTOMATICSALES = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, " +
         		" NAMELABELLAYOUT_ID = ?, WEARERINVENTORYCONTROL = ? " +
         		" where CONTRACT_ID = ? ";
    	
    }
  //getSQLDelete
    private static String getSQLDelete(){
    	        
        	return " delete from CONTRACTCOMPONENTGRMSETTINGS where CONTRACT_ID = ? ";
    }

    //getLockAndGetUpdateInfo
    private static String getLockAndGetUpdateInfo(){
    	 
        	// FOR UPDATE locks the matched row until the transaction ends. The query returns only
        	// the audit columns: the user and time of the last write.
        	return " select SYSTEMUSER_ID, TIMESTAMP from CONTRACTCOMPONENTGRMSETTINGS" +
        		   " where CONTRACT_ID = ? for update ";
    }
    
    /**
     * Copies only the label layout ID and the inventory control value into the given Contract.
     * When no row exists, the Contract is left unchanged.
     */
    public void loadContractComponemtGrmSettingsMinInfo(Contract contract) throws ServerArchipelException {
		
		Connection   con  = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try{
			String sqlStatement = " select CCGS.NAMELABELLAYOUT_ID, CCGS.WEARERINVENTORYCONTROL " +
					                    "    from CONTRACTCOMPONENTGRMSETTINGS CCGS "+
					                    "  where CCGS.CONTRACT_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contract.getID());
			
			rs= stmt.executeQuery();
			
			if(rs.next()){
				// getInt turns a NULL layout into 0, so here an absent layout shows as ID 0 rather
				// than null.
				contract.setNameLabelLayoutID(rs.getInt(1));
				contract.setWearerInventoryControl(rs.getInt(2));
			}
		
		}catch(SQLException e){
			// Only SQLException goes to the handler; other exceptions propagate. The result set
			// and statement are closed either way.
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmt);
		}
	}
}
