/*
 * Maps PlantProductGroupSettings objects to PLANTPRODUCTGROUPSETTINGS rows keyed by plant ID and
 * product group ID. The constructor fills the inherited SQL fields from the static builders below,
 * and the bind and read methods depend on those builders' column orders. Reads turn each nullable
 * stock room ID into null or an ID-only StockRoom, and each flag into true only for Y. Both writes
 * go through createOrStore, whose flag puts the key first for the insert or last for the update,
 * and create tries the update before the insert.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.PlantProductGroupSettings;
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
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDPlantProductGroupSettings extends PersistenceDelegate<PlantProductGroupSettings> 
{

	  public PDPlantProductGroupSettings()
	  {
	  	this.CREATE                = getSQLInsert();
	  	this.STORE                 = getSQLUpdate();
	  	this.REMOVE                = getSQLDelete();
	  	this.LOAD                  = getSQLSelectOneRecord();
	  	this.LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	  }

	  
	@Override
	public ArrayList<PlantProductGroupSettings> getCollection( SelectionCriteria sc)throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet         rs   = null;
		ArrayList<PlantProductGroupSettings> al = null;
		
		try
		{
			// The select ends in where 0=0 so criteria can be joined with a plain AND; when
			// getSQLWhere returns null the whole table is read and nothing is bound.
			String sqlStatement = getSQLSelectAll();
      String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			
			stmt = con.prepareStatement( sqlStatement );
			if (sqlWhere != null) doBindVariables(stmt, sc);
			
			rs = stmt.executeQuery();
	
			al = new ArrayList<PlantProductGroupSettings>(rs.getFetchSize());
			
			while (rs.next() )
			{
				// Column 1 is the plant ID, read without a null check; index then becomes 2, so
				// the rest follow select order, for example product group at 2 and timestamp at 9.
				long id = rs.getLong(1);
				int index = 1;
				index++;
			
	  	
			  	PlantProductGroupSettings plantproductgroupsettings = new PlantProductGroupSettings();
			  	
				plantproductgroupsettings.setPlant( new obvatia.bl.plant.Plant(id));

				// getLong returns 0 for SQL NULL, so wasNull is checked right after each nullable
				// ID to store null rather than an object with ID 0.
				long id1 = rs.getLong(index++);
if(rs.wasNull()) {
	plantproductgroupsettings.setProductGroup( null );
}
else {
	plantproductgroupsettings.setProductGroup( new obvatia.bl.product.ProductGroup(id1));
}

				long id2 = rs.getLong(index++);
if(rs.wasNull()) {
	plantproductgroupsettings.setDefaultStockRoom( null );
}
else {
	plantproductgroupsettings.setDefaultStockRoom( new obvatia.bl.garment.StockRoom(id2));
}

				// Only the exact string Y gives true; N, other values and NULL give false.
				plantproductgroupsettings.setFixedStockRoom("Y".equals(rs.getString(index++)));

				long id3 = rs.getLong(index++);
if(rs.wasNull()) {
	plantproductgroupsettings.setSpecialsDefaultStockRoom( null );
}
else {
	plantproductgroupsettings.setSpecialsDefaultStockRoom( new obvatia.bl.garment.StockRoom(id3));
}

				plantproductgroupsettings.setSpecialsFixedStockRoom("Y".equals(rs.getString(index++)));

				plantproductgroupsettings.setActive("Y".equals(rs.getString(index++)));
			  plantproductgroupsettings.setSystemUserID(rs.getLong(index++));
			  plantproductgroupsettings.setTimestamp(rs.getTimestamp(index++));
				
			  al.add(plantproductgroupsettings);
			  
			}
			
		}
		catch (Exception ex)
		{
			// If the handler returns, the method returns al: null when the failure came before the
			// list was made, otherwise the rows read so far.
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		
		return al;
	}

	@Override
	public void loadInfo( PreparedStatement stmt, PlantProductGroupSettings po) throws Exception
	{
		int index = 1;
		// loads only the not primary key data
    
		PlantProductGroupSettings plantproductgroupsettings = po;
		

		// The statement must be the prepared LOAD query; both key objects must be non-null, since
		// getID is called on each.
		stmt.setLong(1, plantproductgroupsettings.getPlant().getID());
		stmt.setLong(2, plantproductgroupsettings.getProductGroup().getID());

		ResultSet rs = null;
		try
		{
			rs = stmt.executeQuery();
		
			// A missing row is reported as an SQLException with vendor code 1403, the same code
			// the update path uses.
			if ( !rs.next() )
				throw new SQLException("", "", 1403);

      index = 1;

				long id1 = rs.getLong(index++);
if(rs.wasNull()) {
	plantproductgroupsettings.setDefaultStockRoom( null );
}
else {
	plantproductgroupsettings.setDefaultStockRoom( new obvatia.bl.garment.StockRoom(id1));
}

				plantproductgroupsettings.setFixedStockRoom("Y".equals(rs.getString(index++)));

				long id2 = rs.getLong(index++);
if(rs.wasNull()) {
	plantproductgroupsettings.setSpecialsDefaultStockRoom( null );
}
else {
	plantproductgroupsettings.setSpecialsDefaultStockRoom( new obvatia.bl.garment.StockRoom(id2));
}

				plantproductgroupsettings.setSpecialsFixedStockRoom("Y".equals(rs.getString(index++)));

				plantproductgroupsettings.setActive("Y".equals(rs.getString(index++)));
			  plantproductgroupsettings.setSystemUserID(rs.getLong(index++));
			  plantproductgroupsettings.setTimestamp(rs.getTimestamp(index++));

      
    }
    finally
		{
			DbUtils.close(rs);
		}
  }

	/* Binds the parameters for either the insert or the update statement;
	 * an update that touches no row throws an SQLException with error code 1403
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception 
	{
		long id = 0;
  	int index = 1;
		
		PlantProductGroupSettings plantproductgroupsettings = (PlantProductGroupSettings)po;
		
		// Example: an insert binds the keys at 1 and 2 and the data at 3 to 9; a store binds the
		// data at 1 to 7 and the keys at 8 and 9.
		if (createOperation) {
	if(plantproductgroupsettings.getPlant() == null) {
	stmt.setNull(index, java.sql.Types.NUMERIC);
}else {
	stmt.setLong(index, plantproductgroupsettings.getPlant().getID());
}
index++;

	if(plantproductgroupsettings.getProductGroup() == null) {
	stmt.setNull(index, java.sql.Types.NUMERIC);
}else {
	stmt.setLong(index, plantproductgroupsettings.getProductGroup().getID());
}
index++;

  }
	if(plantproductgroupsettings.getDefaultStockRoom() == null) {
	stmt.setNull(index, java.sql.Types.NUMERIC);
}else {
	stmt.setLong(index, plantproductgroupsettings.getDefaultStockRoom().getID());
}
index++;

  stmt.setString(index++,  (plantproductgroupsettings.isFixedStockRoom() ? "Y" : "N") );
	if(plantproductgroupsettings.getSpecialsDefaultStockRoom() == null) {
	stmt.setNull(index, java.sql.Types.NUMERIC);
}else {
	stmt.setLong(index, plantproductgroupsettings.getSpecialsDefaultStockRoom().getID());
}
index++;

  stmt.setString(index++,  (plantproductgroupsettings.isSpecialsFixedStockRoom() ? "Y" : "N") );
  stmt.setString(index++,  (plantproductgroupsettings.isActive() ? "Y" : "N") );
	stmt.setLong(index++, sysUserID);
  // The timestamp is always the current local time and the user is the sysUserID argument, not the
  // values held by the object.
  stmt.setTimestamp( index++, java.sql.Timestamp.valueOf(LocalDateTime.now()) );
  // The update path binds the key without a null check, so both key objects must be set.
  if (!createOperation) {
    	stmt.setLong(index++, plantproductgroupsettings.getPlant().getID());
		  stmt.setLong(index++, plantproductgroupsettings.getProductGroup().getID());
    }
   int rows  = stmt.executeUpdate(); 
   // Only updates check the row count, so an update matching no row raises 1403 while an insert's
   // count is ignored.
   if(!createOperation && rows == 0) {
     throw new SQLException("", "", 1403);  
        
   }
		// id is never assigned, so both paths return 0.
		return id;
	}
	
	// tries an update first and inserts the record when it does not exist yet
	@Override
	public long create(PreparedStatement stmt, PlantProductGroupSettings po, long sysUserID) throws Exception 
	{
		try {
			// The stmt argument is not used; each attempt gets a statement from
			// getPrepareStatement with the flag matching the createOrStore mode.
			return createOrStore(getPrepareStatement( Transaction.getConnection(), po, false),  po, sysUserID,false);
    }
       catch(SQLException sqle) {
        	// Any other SQLException is rethrown, and an error from the insert itself propagates.
        	if(sqle.getErrorCode() == 1403) {
           return createOrStore(getPrepareStatement( Transaction.getConnection(), po, true),  po, sysUserID,true);
          } else throw sqle;
       }
	}
	
	@Override
	public void store(PreparedStatement stmt, PlantProductGroupSettings po, long sysUserID) throws Exception 
	{
		// Unlike create, a missing row is not turned into an insert here; the 1403 SQLException
		// reaches the caller.
		createOrStore(stmt, po, sysUserID, false);
	}

	  private static String getSQLSelectAll()
	  {
	    return "select PLANT_ID, PRODUCTGROUP_ID, DEFAULTSTOCKROOM_ID, FIXEDSTOCKROOM, SPECIALSDEFAULTSTOCKROOM_ID, SPECIALSFIXEDSTOCKROOM, ACTIVE, SYSTEMUSER_ID, TIMESTAMP"
	    + " from PLANTPRODUCTGROUPSETTINGS where 0=0";
	  }

	  private static String getSQLSelectOneRecord()
	  {
	    return "select DEFAULTSTOCKROOM_ID, FIXEDSTOCKROOM, SPECIALSDEFAULTSTOCKROOM_ID, SPECIALSFIXEDSTOCKROOM, ACTIVE, SYSTEMUSER_ID, TIMESTAMP"
		    + " from PLANTPRODUCTGROUPSETTINGS where PLANT_ID = ? and PRODUCTGROUP_ID = ? ";
	  }

	  private static String getSQLInsert()
	  {
	    // The value list from getParams(9) must cover these nine columns, in the order
	    // createOrStore binds them for an insert.
	    return "insert into PLANTPRODUCTGROUPSETTINGS ("
	        + "PLANT_ID, PRODUCTGROUP_ID, DEFAULTSTOCKROOM_ID, FIXEDSTOCKROOM, SPECIALSDEFAULTSTOCKROOM_ID, SPECIALSFIXEDSTOCKROOM, ACTIVE, SYSTEMUSER_ID, TIMESTAMP"
	        + " ) values ( " + getParams( 9 ) + " )";
	  }

	  private static String getSQLUpdate()
	  {
	    return "update PLANTPRODUCTGROUPSETTINGS set "
	        + "DEFAULTSTOCKROOM_ID = ?, FIXEDSTOCKROOM = ?, SPECIALSDEFAULTSTOCKROOM_ID = ?, SPECIALSFIXEDSTOCKROOM = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where PLANT_ID = ? and PRODUCTGROUP_ID = ? ";
	  }
	  

	  private static String getSQLDelete()
	  {
	    return "delete from PLANTPRODUCTGROUPSETTINGS where PLANT_ID = ? and PRODUCTGROUP_ID = ? ";
	  }

	  private static String getLockAndGetUpdateInfo()
	  {
	    // FOR UPDATE locks the matched row until the current transaction ends.
	    return "select SYSTEMUSER_ID, TIMESTAMP"
	    + " from PLANTPRODUCTGROUPSETTINGS where PLANT_ID = ? and PRODUCTGROUP_ID = ? for update ";
	  }

	
}
