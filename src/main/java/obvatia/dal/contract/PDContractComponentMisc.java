/*
 * Maps rows of CONTRACTCOMPONENTMISC, keyed by CONTRACT_ID, to ContractComponentMisc objects and
 * back. The constructor puts the statement texts into inherited fields. loadInfo and createOrStore
 * bind and run statements made from them, while getCollection builds and runs its own criteria
 * query. Column positions are fixed by the SQL builders at the end, so the readers and writers
 * must change together with them. createOrStore stamps the caller's user ID and the current time.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractComponentMisc;
import obvatia.bl.mobile.MAATemplateHeader;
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
public class PDContractComponentMisc extends PersistenceDelegate<ContractComponentMisc> {

	/**
	 * LOAD has one placeholder; CREATE and STORE have eight each, all bound by createOrStore.
	 */
	public PDContractComponentMisc(){

		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE =  getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<ContractComponentMisc> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection  con  = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet         rs   = null;
		ArrayList<ContractComponentMisc> al = null;
		
		try{
			
			String sqlStatement =  getSQLSelectAll();
			// Criteria are appended with AND after "where 0=0", and variables are bound only when
			// a clause exists.
			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere );
			
			stmt = con.prepareStatement(sqlStatement);
			if(sqlWhere != null)
				doBindVariables(stmt, sc);
			
			rs= stmt.executeQuery();
			
			al = new ArrayList<ContractComponentMisc>(rs.getFetchSize());

			while(rs.next()){
				// The ID is read first because the object is built from it. index then steps past
				// column 1, so the remaining reads start at CUSTOMERRELATED.
				long id = rs.getLong(1); 
				int index = 1; //always set to 1 for every object
				// skip CONTRACT_ID, already read as id
				index++;

				ContractComponentMisc contractcomponentmisc = new ContractComponentMisc(id);
				contractcomponentmisc.setCustomerRelated(rs.getInt(index++));       // CUSTOMERRELATED
				// "Y" means true; any other value, including NULL, reads as false. This holds for
				// both flags.
				contractcomponentmisc.setSoilCount("Y".equals(rs.getString(index++)));	//SOILCOUNT
				contractcomponentmisc.setInternetOrdering("Y".equals(rs.getString(index++)));	//INTERNETORDERING
				contractcomponentmisc.setSystemUserID(rs.getLong(index++));
				contractcomponentmisc.setTimestamp(rs.getTimestamp(index++));
				// getDouble returns 0 for a NULL percentage.
				contractcomponentmisc.setAutoSoilPercentage(rs.getDouble(index++));
				// A header is always attached, even when RAATEMPLATEHEADER_ID is NULL, in which
				// case its ID is 0. createOrStore writes such an ID back as NULL, so the column
				// stays empty across a read and save.
				contractcomponentmisc.setAccessTemplate(new MAATemplateHeader(rs.getLong(index++)));
				
				al.add(contractcomponentmisc);
			}

		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			try{
				// The result set is closed before the statement; the connection is not closed
				// here.
				if(rs  != null)  {rs.close();}
				if(stmt != null){stmt.close();}
			}catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}//end finally
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractComponentMisc contractcomponentmisc) throws Exception
	{
		int index = 1;
		ResultSet rs = null;

		try{

			stmt.setLong(index, contractcomponentmisc.getID());

			rs = stmt.executeQuery();

			// A missing row gives an SQLException with code 1403, the same code store raises when
			// no row is updated.
			if(!rs.next())
				throw new SQLException("", "", 1403);

			// Starts at column 2 because CONTRACT_ID is only the bound key; the object's ID is
			// kept as it is.
			index = 2;
			contractcomponentmisc.setCustomerRelated(rs.getInt(index++));
			contractcomponentmisc.setSoilCount("Y".equals(rs.getString(index++)));
			contractcomponentmisc.setInternetOrdering("Y".equals(rs.getString(index++)));
			contractcomponentmisc.setSystemUserID(rs.getLong(index++));
			contractcomponentmisc.setTimestamp(rs.getTimestamp(index++));
			contractcomponentmisc.setAutoSoilPercentage(rs.getDouble(index++));
			contractcomponentmisc.setAccessTemplate(new MAATemplateHeader(rs.getLong(index++)));
		}finally{
			if(rs != null) rs.close();
		}	
	} 
	
	/**
	 * Create binds CONTRACT_ID first and then seven values, eight in all to match getParams(8).
	 * Store binds the same seven values first and CONTRACT_ID eighth, for the WHERE clause.
	 */
	public long createOrStore(PreparedStatement stmt, ContractComponentMisc contractcomponentmisc, long sysUserID,
			boolean createOperation) throws Exception {
		int index = 1;
		if(createOperation)
			stmt.setLong(index++, contractcomponentmisc.getID());  // CONTRACT_ID 
		stmt.setInt(index++, contractcomponentmisc.getCustomerRelated()); // CUSTOMERRELATED
		stmt.setString(index++, contractcomponentmisc.isSoilCount()?"Y":"N"); 
		stmt.setString(index++, contractcomponentmisc.isInternetOrdering()?"Y":"N");  //INTERNETORDERING
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		stmt.setDouble(index++, contractcomponentmisc.getAutoSoilPercentage()); 
		
		// Only a template with a positive ID is written. A missing template, or one with ID 0 or
		// less, becomes NULL: for example, a header read from a NULL column has ID 0 and is stored
		// as NULL again.
		if(contractcomponentmisc.getAccessTemplate() != null && contractcomponentmisc.getAccessTemplate().getID() > 0)
			stmt.setLong(index++, contractcomponentmisc.getAccessTemplate().getID());
		else
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		
		if(!createOperation)
			stmt.setLong(index++, contractcomponentmisc.getID());  // CONTRACT_ID 
		
		int rows = stmt.executeUpdate();
		
		// Update only: zero affected rows means there is no record for this contract.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		
		// Returns the caller-supplied ID; nothing is generated.
		return contractcomponentmisc.getID();
	}

	@Override
	public long create(PreparedStatement stmt, ContractComponentMisc contractcomponentmisc,
							long sysUserID) throws Exception {
		return createOrStore(stmt, contractcomponentmisc, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, ContractComponentMisc contractcomponentmisc,
									long sysUserID) throws Exception {
		createOrStore(stmt, contractcomponentmisc, sysUserID, false);
	} 

	//getSQLSelectAll
    private static String getSQLSelectAll(){
    	      
    	    return " select CONTRACT_ID, CUSTOMERRELATED, SOILCOUNT, INTERNETORDERING, "+
    	            "SYSTEMUSER_ID, TIMESTAMP, AUTOSOILPERCENTAGE, RAATEMPLATEHEADER_ID "+
    				 " from CONTRACTCOMPONENTMISC " +
    				 " where 0=0";
    }
    
    //getSQLSelectOneRecord
    private static String getSQLSelectOneRecord() {
    
    return " select CONTRACT_ID, CUSTOMERRELATED, SOILCOUNT, INTERNETORDERING, " + 
           "SYSTEMUSER_ID, TIMESTAMP, AUTOSOILPERCENTAGE, RAATEMPLATEHEADER_ID " +
           " from CONTRACTCOMPONENTMISC " +
           " where CONTRACT_ID = ? ";
    }
    
    //getSQLInsert
    private static String getSQLInsert(){
   
	    // The eight columns here, the eight placeholders and the binds in createOrStore must stay
	    // in the same order.
	    return " insert into CONTRACTCOMPONENTMISC " +
			    "(CONTRACT_ID, CUSTOMERRELATED, SOILCOUNT, INTERNETORDERING," + 
	    	    " SYSTEMUSER_ID, TIMESTAMP, AUTOSOILPERCENTAGE, RAATEMPLATEHEADER_ID " +
			    ") values ( "+ getParams(8)+" )";
    }
    
  //getSQLUpdate
    private static String getSQLUpdate(){
	            
    return " update CONTRACTCOMPONENTMISC " +
    	       " set  CUSTOMERRELATED = ?, SOILCOUNT = ?, INTERNETORDERING = ?, " +
    	       " SYSTEMUSER_ID = ?, TIMESTAMP = ?, AUTOSOILPERCENTAGE = ?, RAATEMPLATEHEADER_ID = ? " +
    		   " where CONTRACT_ID = ? ";
     
    }
  //getSQLDelete
    private static String getSQLDelete(){
    	        
        	return " delete from CONTRACTCOMPONENTMISC where CONTRACT_ID = ? ";
	}
    
    //getLockAndGetUpdateInfo
	private static String getLockAndGetUpdateInfo(){

		// FOR UPDATE locks the row, and the query returns the last writer and write time.
		return " select SYSTEMUSER_ID, TIMESTAMP from CONTRACTCOMPONENTMISC"+
		          	" where CONTRACT_ID = ? for update ";
	} 
}
