/*
 * Persists SoundConfiguration rows, each pairing a category and event description with an optional
 * SOUND_ID, and resolves that id into a Sound through the generic load methods. Before a create or
 * store, actionsBeforeStorePO first creates any referenced Sound whose id is still -1, so the
 * foreign key bound later points at a saved row. create and store share createOrStore, which
 * shifts parameter positions depending on whether the id is bound first or last. The query methods
 * filter by special criteria flags, by an exact category/event pair, or by the two scanning
 * events, whose sound bytes are returned as Base64.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Sound;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.ScanningSoundDTO;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;

import org.springframework.stereotype.Repository;

/**
 * This class implements the persistence delegate for SoundConfiguration
 */
@Repository
public class PDSoundConfiguration extends PersistenceDelegate<SoundConfiguration> {

	public PDSoundConfiguration() {
		// Six placeholders in the order create binds them, with the id first.
		CREATE = "insert into SOUNDCONFIGURATION (soundconfiguration_id, categorydescription, eventdescription,sound_id, systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?)";	
		// Five data placeholders then the id, matching createOrStore when it is not creating.
		STORE = "update SOUNDCONFIGURATION set categorydescription = ?, eventdescription = ?, sound_id = ?, systemuser_id = ?, " +

				" \ttimestamp = ? " +
				"  where soundconfiguration_id = ?";	
		LOAD = "select soundconfiguration_id, categorydescription, eventdescription, sound_id, systemuser_id, timestamp from SOUNDCONFIGURATION where soundconfiguration_id = ? ";	
		REMOVE = "delete from SOUNDCONFIGURATION where soundconfiguration_id = ?";	
	}

	/**
	 * This method is used to load all persistent objects of a class
	 * @param sc	an instance of SelectionCriteria class
	 * @return a list of domain objects
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc)  throws ServerArchipelException {
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList al = null;

	    try{
	        // "WHERE 0 = 0" lets each optional clause below start with AND.
	        String sqlStatement = "SELECT soundconfiguration_id, categorydescription, eventdescription, sound_id, systemuser_id, timestamp FROM soundconfiguration " + 
							      "WHERE 0 = 0 ";
	        
	        boolean excludeFinalInspection = false;
	        // special parameters handling
	        SelectionCriteria.ConditionObject co = sc.getConditionForField("excludeFinalInspection");
	        if (co != null) { 
	        	sc.removeCondition(co);
	        	excludeFinalInspection = true;
	        } 
	        
	    	if (excludeFinalInspection) {
	    		// Suffix match, so only descriptions ending in "Final Inspection" are excluded.
	    		sqlStatement = sqlStatement + " AND eventdescription NOT LIKE '%Final Inspection' ";
	    	}
	   	
	        boolean excludeStockRoomShipping = false;
	        // special parameters handling
	        co = sc.getConditionForField("excludeStockRoomShipping");
	        if (co != null) { 
	        	sc.removeCondition(co);
	        	excludeStockRoomShipping = true;
	        } 
	        
	    	if (excludeStockRoomShipping) {
	    		sqlStatement = sqlStatement + " AND eventdescription NOT LIKE '%Rail Button pressed' ";
	    	}
	        
	        boolean hasCleanroomBatches = true;
	        // special parameters handling
	        co = sc.getConditionForField("excludeCleanroomBatches");
	        if (co != null) { 
	        	sc.removeCondition(co);
	        	hasCleanroomBatches = false;
	        } 	        
	     	
	    	if (!hasCleanroomBatches) {
	    		// Substring match: any description containing "Cleanroom Batch" is excluded.
	    		sqlStatement = sqlStatement + " AND eventdescription NOT LIKE '%Cleanroom Batch%'";
	    	}
	        	        	
	        String sqlWhere = getSQLWhere(sc);
	        if (sqlWhere != null) sqlStatement = sqlStatement.concat (" AND " + sqlWhere);
			
	        stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) doBindVariables(stmt, sc);
			
	        rs = stmt.executeQuery();

            al = new ArrayList(rs.getFetchSize());
	        while (rs.next()) {  
				long id = rs.getLong(1);
				SoundConfiguration soundconfiguration = new SoundConfiguration(id); 
				soundconfiguration.setCategoryDescription(rs.getString (2));


			soundconfiguration.setEventDescription(rs.getString(3));
			

				// getLong returns 0 for SQL NULL, so wasNull is what separates a missing sound
				// from id 0.
				long id4 = rs.getLong(4);
				if ( rs.wasNull() ) {
					soundconfiguration.setSound(null); 
				} else 
					soundconfiguration.setSound(new Sound(id4) );

			soundconfiguration.setSystemUserID(rs.getLong(5));
			soundconfiguration.setTimestamp(rs.getTimestamp(6));


					if ( soundconfiguration.getSound() != null ) {
						// Each row with a sound makes one genericLoadInfo call for its Sound.
						genericLoadInfo(soundconfiguration.getSound());
					}
							
			al.add(soundconfiguration);


	        }
	       } catch (Exception e) {
	           ExceptionHandlerServer.handle(e);
	       } finally {
	            DbUtils.close(rs, stmt);
	       }
	    return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SoundConfiguration po) throws Exception {
		SoundConfiguration soundconfiguration = po;	
		// Expects the LOAD statement, whose only parameter is the id.
		stmt.setLong(1,soundconfiguration.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (rs.next()) {
				soundconfiguration.setCategoryDescription(rs.getString(2));
				soundconfiguration.setEventDescription(rs.getString(3));
				long id4 = rs.getLong(4);
				if ( rs.wasNull() ) {
					soundconfiguration.setSound(null); 
				} else 
					soundconfiguration.setSound(new Sound(id4) );
				soundconfiguration.setSystemUserID(rs.getLong(5));
				soundconfiguration.setTimestamp(rs.getTimestamp(6));

			} else {
				// Fails when no row has this id.
				throw new SQLException("", "", 1403);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(SoundConfiguration po) throws ServerArchipelException {

		SoundConfiguration soundconfiguration = po;			
				
		// A configuration without a sound has nothing further to load.
		if (soundconfiguration.getSound() != null) {
  			genericLoad(soundconfiguration.getSound());
		}
	}

	@Override
	protected void actionsBeforeStorePO(SoundConfiguration obj) throws ServerArchipelException {

		SoundConfiguration soundconfiguration = obj;			

		// A missing sound is allowed and is later bound as NULL.
		if ( soundconfiguration.getSound() == null ) return;

		
		long ids = soundconfiguration.getSound().getID();
		// -1 marks a Sound not yet saved (PDSound.create starts from it); such a sound is created
		// first and receives its new id.
		if (  ids == -1 ) 
			ids = this.genericCreate(soundconfiguration.getSound());
		
		soundconfiguration.getSound().setID(ids);
	}


	@Override
	protected void actionsBeforeCreatePO(SoundConfiguration obj) throws ServerArchipelException {
    	// Creation needs the same step, since a new configuration may also carry an unsaved sound.
    	actionsBeforeStorePO(obj);
	}


	/**
	 * Binds against CREATE when createOperation is true and STORE otherwise; the id moves from
	 * position 1 to position 6. For a create the positions are id=1, category=2, event=3, sound=4,
	 * user=5, timestamp=6, and for a store they are category=1 through timestamp=5, id=6.
	 */
	public long createOrStore(final PreparedStatement stmt, final PersistentObject po, final long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;

		SoundConfiguration soundconfiguration = (SoundConfiguration) po;

		if (createOperation) {
			id = this.getTableNextID(Transaction.getConnection(), "SOUNDCONFIGURATION");

			stmt.setLong(index++, id);
			// The new id is set on the object so callers see it after the insert.
			po.setID(id);
		}
		
		stmt.setString(index++, soundconfiguration.getCategoryDescription());
		stmt.setString(index++, soundconfiguration.getEventDescription());
		// A null sound is written as NUMERIC NULL rather than an id.
		if (soundconfiguration.getSound() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, soundconfiguration.getSound().getID());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
		if (!createOperation) stmt.setLong(index++, po.getID());
		int rows = stmt.executeUpdate();
		
		// Only updates check the row count; an update of zero rows means the id does not exist.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", 1403);
		} 	
		
		// Returns the new id on create and 0 on store.
		return id;

	}

	@Override
	public long create(PreparedStatement stmt, SoundConfiguration po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);		
	}

	@Override
	public void store(PreparedStatement stmt, SoundConfiguration po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);		
	}
	
	
	/** This method is used to get a field by its java property
	 * @param property
	 * @return DB column
	 */		
	@Override
	public String getDBColumnByProperty(String property) {
		// Maps only these two properties to columns; any other property yields null.
		if (property.equals("categoryDescription"))
			return "soundconfiguration.categorydescription";
		else if (property.equals("eventDescription"))
			return "soundconfiguration.EVENTDESCRIPTION";
		else
			return null;
	}
	
	/**
	 * Get the sound configuration that matches all the criteria
	 * @param categoryDescription
	 * @param eventDescription
	 * @return the matching sound configuration, or null if there is none
	 * @throws ServerArchipelException
	 */
	
	public SoundConfiguration getSoundConfigurationForEvent(String categoryDescription, String eventDescription) throws ServerArchipelException {

		SoundConfiguration soundconfiguration = null;
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    
	    try{
	        String sqlStatement = " select soundconfiguration_id, categorydescription, eventdescription, sound_id, systemuser_id, timestamp " +
								  " from SOUNDCONFIGURATION where categorydescription = ? and eventdescription = ? ";
	        
	        stmt = con.prepareStatement(sqlStatement);
	
	        stmt.setString(1, categoryDescription);
	        stmt.setString(2, eventDescription);
			rs = stmt.executeQuery();			
	        
			// Only the first matching row is used; without a match the method returns null.
			if ( rs.next() ) {

				long id = rs.getLong(1);
				soundconfiguration = new SoundConfiguration(id); 
				soundconfiguration.setCategoryDescription(rs.getString (2));
	
	
				soundconfiguration.setEventDescription(rs.getString(3));
	
	
				long id4 = rs.getLong(4);
				if ( rs.wasNull() ) {
					soundconfiguration.setSound(null); 
				} else 
					soundconfiguration.setSound(new Sound(id4) );
	
				soundconfiguration.setSystemUserID(rs.getLong(5));
				soundconfiguration.setTimestamp(rs.getTimestamp(6));
	
	
				if ( soundconfiguration.getSound() != null ) {
						// Unlike getCollection, the sound is loaded through genericLoad.
						genericLoad(soundconfiguration.getSound());
				}
			}

	    }  catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
            DbUtils.close(rs, stmt);
       }
		

	     return soundconfiguration;
	}
	
	
	/**
	 * Returns the Base64 encoded sound data of the good and error scan sounds
	 */
	public ScanningSoundDTO getScanningSounds() throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		ScanningSoundDTO soundDTO = new ScanningSoundDTO();

		try {
			String sqlStatement = "select SC.EVENTDESCRIPTION, SC.SOUND_ID \r\n" + 
								  "  from SOUNDCONFIGURATION SC \r\n" + 
								  " where SC.CATEGORYDESCRIPTION = ? \r\n" +
								  "   and SC.EVENTDESCRIPTION in (?, ?) ";
			
			

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// Binds the category "Scanning" and the two event names; the order of the two IN
			// values does not matter.
			stmt.setString(idx++, "Scanning");
			stmt.setString(idx++, "Error Scan");
			stmt.setString(idx, "Good Scan");

			rs = stmt.executeQuery();

			while (rs.next()) {
				idx = 1;
				String eventDescription = rs.getString(idx++);
				Sound sound = new Sound(rs.getLong(idx)); // SC.SOUND_ID
				// Rows whose SOUND_ID is NULL read as 0 and are skipped.
				if (sound.getID() > 0) {
					// esto significa que no es null
					genericLoadDetails(sound);
					String internalSoundData = Base64.getEncoder().encodeToString(sound.getSoundData());
					// Every event other than "Good Scan" goes to the error field; the query
					// returns only the two scan events.
					if ("Good Scan".equals(eventDescription))
						soundDTO.setInternalSoundDataGoodScan(internalSoundData);
					else
						soundDTO.setInternalSoundDataErrorScan(internalSoundData);
				}
			}	
	
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		
		// Fields with no configured sound stay unset on the returned DTO.
		return soundDTO;
	}

}
