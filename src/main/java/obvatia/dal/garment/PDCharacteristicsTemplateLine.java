/*
 * Reads and writes the rows that link a characteristics template to its characteristics and turns
 * them into CharacteristicsTemplateLine objects. The inherited PDPOChild machinery prepares the
 * insert, update and delete statements given to the constructor and binds them through create and
 * store, which both go through createOrStore. The other public methods each open and close their
 * own statement on the connection returned by Transaction.getConnection. The loaders fill lines
 * either through the inherited genericLoad helpers or, in the bulk map loader, straight from a
 * join with CHARACTERISTIC, followed by batched calls into pdCharacteristic.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class PDCharacteristicsTemplateLine extends PDPOChild<CharacteristicsTemplateLine> {

	/**
	 * Filled by DependencyInjector; loadAllCharacteristicTemplatesLinesActive relies on it.
	 */
	private PDCharacteristic pdCharacteristic;  // loads the predef.values and description objects of the characteristics
	
	/**
	 * Takes the same five values in the same order as getSQLInsert, but is bound by hand in
	 * addAllCharacteristicsTemplateLines, not by the inherited create path.
	 */
	private static final String ADD_CHARACTERISTICSTEMPLATE_LINE =
			"insert into CHARACTERISTICSTEMPLINE " +
			"( CHARACTERISTICSTEMPLATE_ID, CHARACTERISTIC_ID,  SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP) " +
			"values (?, ?, ?, ?, ?)";

	/**
	 * Has no template ID column, so column 1 is the characteristic ID; rows come back in sequence
	 * order.
	 */
	private static final String LOAD_ALL_CHARACTERISTICSTEMPLATE_LINES =
		" SELECT CHARACTERISTIC_ID,  SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP " +
		" from CHARACTERISTICSTEMPLINE where CHARACTERISTICSTEMPLATE_ID = ? " +
		" order by sequencenumber";


	/**
	 * LOAD and REMOVE_ALL are inherited fields set here: LOAD selects one line by template ID and
	 * characteristic ID, and REMOVE_ALL clears every line of one template.
	 */
	public PDCharacteristicsTemplateLine() {
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		LOAD = getSQLSelectOneRecord();
		REMOVE_ALL = "delete from CHARACTERISTICSTEMPLINE where CHARACTERISTICSTEMPLATE_ID = ?";

	}
	
    private static String getSQLSelectOneRecord() {
    	return
    		" SELECT CHARACTERISTICSTEMPLATE_ID, CHARACTERISTIC_ID,  SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP " +
    		" from CHARACTERISTICSTEMPLINE where CHARACTERISTICSTEMPLATE_ID = ? and CHARACTERISTIC_ID = ? ";

    }

    /**
     * The WHERE 0 = 0 clause gives getCollection something to append " AND ..." to without
     * checking whether a WHERE already exists.
     */
    private static String getSQLSelectAll() {
    	return
    		" SELECT  CHARACTERISTICSTEMPLATE_ID, CHARACTERISTIC_ID,  SEQUENCENUMBER " +
    		" FROM CHARACTERISTICSTEMPLINE " +
    		" WHERE  0 = 0 " ;
    }

    /**
     * Column order is template ID, characteristic ID, sequence number, user and timestamp, which
     * is the order createOrStore binds when createOperation is true.
     */
    private static String getSQLInsert() {
    	return
    		"insert into CHARACTERISTICSTEMPLINE " +
    		" (CHARACTERISTICSTEMPLATE_ID, CHARACTERISTIC_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP ) " +
					" values ( " + PersistenceDelegate.getParams(5) + " )";
    }

    /**
     * The three SET values come before the two key values; createOrStore binds them in that order
     * when createOperation is false.
     */
    private static String getSQLUpdate() {
		return " update CHARACTERISTICSTEMPLINE set SEQUENCENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
				"  where CHARACTERISTICSTEMPLATE_ID = ? and CHARACTERISTIC_ID = ? ";
    }

    private static String getSQLDelete() {
    	return "delete from CHARACTERISTICSTEMPLINE where CHARACTERISTICSTEMPLATE_ID = ? and CHARACTERISTIC_ID = ? ";
    }

    @Override
    public ArrayList<CharacteristicsTemplateLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {

    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	ArrayList<CharacteristicsTemplateLine> al = null;

    	try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);

			// Bind variables are set only when getSQLWhere produced a condition, so the
			// placeholder count of the statement matches what doBindVariables fills.
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

			stmt = con.prepareStatement(sqlStatement);

			if (sqlWhere != null)
				doBindVariables(stmt, sc);

			rs = stmt.executeQuery();

			// The fetch size is only a driver hint and serves here as the initial list capacity,
			// not as a row count.
			al = new ArrayList<CharacteristicsTemplateLine>(rs.getFetchSize());

                while (rs.next()) {
                    int idx = 1;
                    CharacteristicsTemplateLine characteristicsTemplateLine = new CharacteristicsTemplateLine();

                    // The template is a new object holding only its ID, not the template loaded
                    // elsewhere.
                    characteristicsTemplateLine.setCharacteristicsTemplate(new CharacteristicsTemplate(rs.getLong(idx++)));
                    characteristicsTemplateLine.setID(rs.getLong(idx++));
                    characteristicsTemplateLine.setSequenceNumber(rs.getShort(idx++));
                    al.add(characteristicsTemplateLine);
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

    @Override
    public ArrayList<CharacteristicsTemplateLine> loadAll(long parentID) throws ServerArchipelException{

    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	ArrayList<CharacteristicsTemplateLine> al = null;

    	try {
    		String sqlStatement = " SELECT  CHARACTERISTICSTEMPLATE_ID, CHARACTERISTIC_ID, SEQUENCENUMBER " +
    				" FROM CHARACTERISTICSTEMPLINE " +
    				" WHERE  CHARACTERISTICSTEMPLATE_ID = ? " ;

    		stmt = con.prepareStatement(sqlStatement);
    		stmt.setLong(1, parentID);

    		rs = stmt.executeQuery();

    		al = new ArrayList<>(rs.getFetchSize());

                while (rs.next()) {
                    int idx = 1;
                    CharacteristicsTemplateLine characteristicsTemplateLine = new CharacteristicsTemplateLine();

                    characteristicsTemplateLine.setCharacteristicsTemplate(new CharacteristicsTemplate(rs.getLong(idx++)));
                    characteristicsTemplateLine.setID(rs.getLong(idx++));
                    // Runs after setID so the inherited loader works on the characteristic ID just
                    // read; the sequence number is set after it so the loader cannot overwrite it.
                    genericLoadInfo(characteristicsTemplateLine, Characteristic.class);
                    characteristicsTemplateLine.setSequenceNumber(rs.getShort(idx++));

                    al.add(characteristicsTemplateLine);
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
     * Left empty, so a caller that asks for line details gets no extra data.
     */
    @Override
    public void loadDetails(CharacteristicsTemplateLine po) throws ServerArchipelException {
    }
    
	@Override
	protected long create(PreparedStatement stmt, long parentId, CharacteristicsTemplateLine po, long sysUserID) throws SQLException {
		// Always returns 0, because createOrStore never assigns the id it returns; the line's key
		// is the pair of template and characteristic IDs it already holds.
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentId,CharacteristicsTemplateLine po, long sysUserID) throws SQLException {
		createOrStore(stmt, po, sysUserID, false);
	}
	
	/* (non-Javadoc)
	 * do the operation CREATE or STORE - depending on the third parameter given
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
		// Stays 0 on both paths.
		long id = 0;

		int index = 1;
		CharacteristicsTemplateLine characteristicsTemplateLine = (CharacteristicsTemplateLine) po;

		// create operation
		if (createOperation) {
			
			// Template ID and characteristic ID bind to parameters 1 and 2 only for the insert,
			// whose key columns come first.
			stmt.setLong(index++, characteristicsTemplateLine.getCharacteristicsTemplate().getID());
			stmt.setLong(index++, characteristicsTemplateLine.getID());	
		} 
		
		// set sequence number, sysuserid and timestamp for create and store operation
		stmt.setShort(index++, characteristicsTemplateLine.getSequenceNumber());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		
		
		// store operation
		if (!createOperation) {
			// For the update the key values go to parameters 4 and 5, the WHERE clause.
			stmt.setLong(index++, characteristicsTemplateLine.getCharacteristicsTemplate().getID());
			stmt.setLong(index++, characteristicsTemplateLine.getID());
		} 

		int rows = stmt.executeUpdate();

		// if no record was found to be updated, then throw an exeption
		if (!createOperation && (rows == 0)) {
			// An update that touched no row is reported as an SQLException with vendor code 1403
			// and empty message and state, so a missing line is not ignored without notice.
			throw new SQLException("", "", 1403);
		}

		return id;

	}

	/* (non-Javadoc)
	 * @see obvatia.dal.PDPOChild#getErrorMessage(obvatia.bl.PersistentObject)
	 */
	@Override
	protected String getErrorMessage(PersistentObject po) {
		// The message relies on the line's own toString.
		CharacteristicsTemplateLine ctl = (CharacteristicsTemplateLine) po;
		return "CharacteristicsTemplateLine " + ctl;
	}
	

	/* (non-Javadoc)
	 * @see obvatia.dal.PDPOChild#getParentID(obvatia.bl.PersistentObject)
	 */
	@Override
	protected long getParentID(PersistentObject po) {
		CharacteristicsTemplateLine ctl = (CharacteristicsTemplateLine) po;
		// Returns -1 when the line has no template set instead of failing on null.
		return ctl.getCharacteristicsTemplate() != null ? ctl.getCharacteristicsTemplate().getID() : -1;
	}

    /*--------------------------------------------------------------------------------------
    *  removeAllCharacteristicsTemplateLines 
    *  Remove all characteristics Template lines for one characteristics template 
    *-------------------------------------------------------------------------------------*/
    public void removeAllCharacteristicsTemplateLines(long characteristicsTemplateID, List characteristicsTemplateLines) throws ServerArchipelException {

        // The list serves only as a guard: when it is null or empty nothing is deleted; otherwise
        // every line of the template is deleted, whatever the list holds.
        if (characteristicsTemplateLines == null || characteristicsTemplateLines.isEmpty())
            return;
        // get the database connection
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {

        	stmt = con.prepareStatement(REMOVE_ALL);
        	
            stmt.setLong(1, characteristicsTemplateID);
            stmt.executeUpdate();

        } catch (Exception ex) {
        	ExceptionHandlerServer.handle(ex);
        } finally {
        	DbUtils.close(stmt);
        }
    }

    /**
     * Inserts each listed line under the given template ID, not the template the line object
     * points to.
     */
    public void addAllCharacteristicsTemplateLines(long characteristicsTemplateID, List characteristicsTemplateLines) throws ServerArchipelException {

        if (characteristicsTemplateLines == null || characteristicsTemplateLines.isEmpty())
            return;
        // get the database connection
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        CharacteristicsTemplateLine ctl = null;
		// One timestamp is taken before the loop, so all rows inserted in a call share it.
		Timestamp sysDate = Timestamp.valueOf(LocalDateTime.now());
        try {
            stmt = con.prepareStatement(ADD_CHARACTERISTICSTEMPLATE_LINE);

            // Add positions
            for (Iterator it = characteristicsTemplateLines.iterator(); it.hasNext(); ) {
                ctl = (CharacteristicsTemplateLine)it.next();
                // Lines flagged 'D' are skipped and not inserted; every other line gets one
                // executeUpdate, with no batching.
                if (ctl.getDbFlag() != 'D') {
                    // Prepare to call the insert routine.
                	stmt.setLong(1, characteristicsTemplateID);
                	stmt.setLong(2, ctl.getID());
                	stmt.setShort(3, ctl.getSequenceNumber());
                	// The user ID comes from the inherited getSysUserID, not from a parameter.
                	stmt.setLong(4, getSysUserID()); 
                	stmt.setTimestamp(5, sysDate);
                	stmt.executeUpdate();
                }
            } 

        } catch (Exception ex) {
        	ExceptionHandlerServer.handle(ex);
        } finally {
        	DbUtils.close(stmt);
        }
    }

    /**
     * Returns a raw list of lines that hold characteristic ID, loaded characteristic data,
     * sequence number, user and timestamp, but no template reference.
     */
    public ArrayList loadAllCharacteristicsTemplateLines(long parentID) throws ServerArchipelException {
        // get the database connection
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        CharacteristicsTemplateLine ctl = null;
        try {

            // call the select all routine.
            stmtLoadAll = con.prepareStatement(LOAD_ALL_CHARACTERISTICSTEMPLATE_LINES);
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();

            ArrayList al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                ctl = new CharacteristicsTemplateLine();
                ctl.setID(rs.getLong(1));
                // genericLoad runs after setID, so it loads the characteristic with that ID into
                // the line.
                genericLoad(ctl, Characteristic.class);
                ctl.setSequenceNumber(rs.getShort(2));
                ctl.setSystemUserID(rs.getLong(3));
                ctl.setTimestamp(rs.getTimestamp(4));
                al.add(ctl);
            }
            return al;

        } catch (Exception ex) { 
        	ExceptionHandlerServer.handle(ex);
        } finally {
        	// The statement is closed before the result set, and any failure while closing goes to
        	// the exception handler as well.
        	try {
        		if (stmtLoadAll != null) {
        			stmtLoadAll.close();
        		}
        		DbUtils.close(rs);
        	} catch (Exception ex) {
        		ExceptionHandlerServer.handle(ex);
        	}
        }
        // Reached only when the exception handler returns instead of throwing, so the caller then
        // gets null, not an empty list.
        return null;
    }
    
	public ArrayList<CharacteristicsTemplateLine> getAllCharacteristicTemplatesLinesActive(long characteristicTemplateID, boolean onlyActive) throws ServerArchipelException {
    	return getAllCharacteristicTemplatesLinesActive(characteristicTemplateID, onlyActive, false);
    }
    
	/**
	 * With onlyActive the query keeps only rows whose ACTIVE column is 'Y'; with onlyForFlexFields
	 * the characteristic gets the info and details loaders instead of the full genericLoad.
	 */
	public ArrayList<CharacteristicsTemplateLine> getAllCharacteristicTemplatesLinesActive(long characteristicTemplateID, boolean onlyActive, boolean onlyForFlexFields) throws ServerArchipelException {
    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	ArrayList al = null;

    	try {
    		String sql = " SELECT CTL.CHARACTERISTIC_ID,  CTL.SEQUENCENUMBER,  CTL.SYSTEMUSER_ID, CTL.TIMESTAMP, CH.DEFNUMBERVALUE, CH.DEFSTRINGVALUE " +
    				"  FROM CHARACTERISTICSTEMPLINE CTL, CHARACTERISTIC CH " +
    				" WHERE CTL.CHARACTERISTIC_ID = CH.CHARACTERISTIC_ID " +
    				" AND CTL.CHARACTERISTICSTEMPLATE_ID = ? " + (onlyActive ? " AND ACTIVE = 'Y' " : "") +
    				" ORDER BY CTL.SEQUENCENUMBER ";

    		stmt = con.prepareStatement(sql);
    		stmt.setLong(1, characteristicTemplateID);
    		                    
    		rs = stmt.executeQuery();

    		al = new ArrayList<CharacteristicsTemplateLine>(rs.getFetchSize());

    		while (rs.next()) {
    			CharacteristicsTemplateLine ctl = new CharacteristicsTemplateLine(rs.getLong(1));
    			if (onlyForFlexFields) {
    				genericLoadInfo(ctl, Characteristic.class);
    	        	genericLoadDetails(ctl, Characteristic.class);
    			} else {
    				// all existing object information
    				genericLoad(ctl, Characteristic.class);
    			}
    			ctl.setSequenceNumber(rs.getShort(2));
    			ctl.setSystemUserID(rs.getLong(3));
    			ctl.setTimestamp(rs.getTimestamp(4));
    			// getDouble returns 0.0 for SQL NULL, so a missing default number arrives here as
    			// 0.0, whereas populateCharacteristicsTemplateLine keeps it null.
    			ctl.setDefNumberValue(rs.getDouble(5));
    			ctl.setDefStringValue(rs.getString(6));

    			al.add(ctl);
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
	
    @Override
    public void loadInfo(CharacteristicsTemplateLine po) throws ServerArchipelException {
        // get the database connection
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Works on the passed object in place; its template and ID must already be set, or the
        // binding below fails on null.
        CharacteristicsTemplateLine ctl = po;

        int index = 1;
        try {

        	stmt = con.prepareStatement(LOAD);
        	stmt.setLong(index++, ctl.getCharacteristicsTemplate().getID());
        	stmt.setLong(index++, ctl.getID());
        	rs = stmt.executeQuery();
            // No matching row raises the same vendor code 1403 SQLException as a failed update,
            // which then goes to the exception handler.
            if (!rs.next()) {
				throw new SQLException("",
                                      "",
                                       1403);
            }
            
            // index is 3 after the two bindings, so it reads columns 3 to 5 of LOAD: sequence
            // number, user and timestamp.
            ctl.setSequenceNumber(rs.getShort(index++));
            ctl.setSystemUserID(rs.getLong(index++));
            ctl.setTimestamp(rs.getTimestamp(index++));
        } catch (Exception e) {
        	ExceptionHandlerServer.handle(e);
        } finally {
        	DbUtils.close(rs, stmt);
        }
    }

    
    /**
     * Gives the highest sequence number used in a template; for a template with no lines MAX
     * yields one row holding NULL, which getShort reads as 0.
     */
    public short getMaxSequenceNumberForCharacteristicTemplateID(long characteristicTemplateID) throws ServerArchipelException {
        // get the database connection
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select max(ctl.sequencenumber) " +
                  "  from characteristicstempline ctl " +
                  " where ctl.characteristicstemplate_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, characteristicTemplateID);
            
			rs = stmt.executeQuery(); 
            if (!rs.next()) {
                return 0;
            }
            return rs.getShort(1);
        } catch (Exception ex) {
        	ExceptionHandlerServer.handle(ex);
        } finally {
        	DbUtils.close(rs, stmt);
        }
        // Reached only when the exception handler returns instead of throwing, so a failure also
        // reads as 0.
        return 0;

    }

    /**
     * Deletes the lines for one characteristic across every template that uses it, with no check
     * on how many rows were hit.
     */
    public void deleteAllTempLinesForCharacteristicID(long characteristicID) throws ServerArchipelException {
        // get the database connection
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        

        try {
            String sqlStatement = " delete from characteristicstempline ctl" +
                  " where ctl.characteristic_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, characteristicID);
            
            stmt.executeUpdate(); 
            
        } catch (Exception ex) {
        	ExceptionHandlerServer.handle(ex);
        } finally {
        	DbUtils.close(stmt);
        }

    }
    
	/**
	 * Attaches the active lines to the templates in the map, adding to each template's existing
	 * line list or creating one, and then fills in descriptions and predefined values in bulk; an
	 * empty map returns before any SQL runs.
	 */
	public void loadAllCharacteristicTemplatesLinesActive(Map<Long, CharacteristicsTemplate> characteristicsTemplatesMap) throws ServerArchipelException {
    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;

    	List<Long> characteristicsTemplatesIDs = new ArrayList<Long>(characteristicsTemplatesMap.keySet());
    	
    	if (characteristicsTemplatesIDs.isEmpty())
    		return;
    	
    	try {
    		// No parameters are bound to this statement, so the condition built from the ID list
    		// must carry the IDs as literal text; the column order here is what
    		// populateCharacteristicsTemplateLine reads from index 3 onward.
    		String sqlStatement = 
    				"select CTL.CHARACTERISTICSTEMPLATE_ID,\r\n" + 
    				"       CTL.CHARACTERISTIC_ID,\r\n" + 
    				"       C.CODE,\r\n" + 
    				"       C.DATATYPE,\r\n" + 
    				"       C.LENGTH,\r\n" + 
    				"       C.DECIMALS,\r\n" + 
    				"       C.MANDATORY,\r\n" + 
    				"       C.KEEPVALUE,\r\n" + 
    				"       C.MINVALUE,\r\n" + 
    				"       C.MAXVALUE,\r\n" + 
    				"       C.DEFNUMBERVALUE,\r\n" + 
    				"       C.DEFSTRINGVALUE,\r\n" + 
    				"       C.DEFDATEVALUE,\r\n" + 
    				"       C.DIALOG_ID,\r\n" + 
    				"       C.TOOLTIP,\r\n" + 
    				"       CTL.SEQUENCENUMBER,\r\n" + 
    				"       CTL.SYSTEMUSER_ID,\r\n" + 
    				"       CTL.TIMESTAMP\r\n" + 
    				"  from CHARACTERISTICSTEMPLINE CTL, CHARACTERISTIC C\r\n" + 
    				" where CTL.CHARACTERISTIC_ID = C.CHARACTERISTIC_ID\r\n" + 
    				"   and C.ACTIVE = 'Y'\r\n" + 
    				"   and \r\n"
					+ PersistenceDelegate.prepareConditionsForSqlInSplitted("CTL.CHARACTERISTICSTEMPLATE_ID", characteristicsTemplatesIDs, characteristicsTemplatesIDs.size()) +
    				" order by CTL.SEQUENCENUMBER" ;

    		stmt = con.prepareStatement(sqlStatement);

    		rs = stmt.executeQuery();
    		List<Map<Long, CharacteristicsTemplateLine>> characteristicsTemplateLinesMaps = new ArrayList<>();
    		while (rs.next()) {
    			int index = 1;
    			// Each row's template ID comes from the map's own keys through the condition, so
    			// the lookup should find the template object the caller passed.
    			CharacteristicsTemplate characteristicsTemplate = characteristicsTemplatesMap.get(rs.getLong(index++));
    			CharacteristicsTemplateLine ctl = new CharacteristicsTemplateLine(rs.getLong(index++));
    			populateCharacteristicsTemplateLine(rs, index, ctl);
    			// Keyed by characteristic ID; when the same characteristic sits on several loaded
    			// templates, each line goes into a map that does not hold that ID yet.
    			Map<Long, CharacteristicsTemplateLine> characteristicsTemplateLinesMap = null;
    			// Example: templates 10 and 20 both hold characteristic 7; row (10, 7) goes into
    			// the first map, row (20, 7) finds 7 already there and opens a second map, so the
    			// bulk calls below run twice, once per map.
    			for (Map<Long, CharacteristicsTemplateLine> m : characteristicsTemplateLinesMaps) {
    				if (!m.containsKey(ctl.getID())) {
    					characteristicsTemplateLinesMap = m;
    					break;
    				}
    			}
    			if (characteristicsTemplateLinesMap == null) {
    				characteristicsTemplateLinesMap = new HashMap<>();
    				characteristicsTemplateLinesMaps.add(characteristicsTemplateLinesMap);
    			}
    			characteristicsTemplateLinesMap.put(ctl.getID(), ctl);
    			List<CharacteristicsTemplateLine> lines = characteristicsTemplate.getCharacteristicsTemplateLines();
    			if (lines == null) {
    				lines = new ArrayList<>();
    				characteristicsTemplate.setCharacteristicsTemplateLines(lines);
    			}
    			lines.add(ctl);	
    		}
    		// Descriptions and predefined values are loaded in two bulk calls per line map, not
    		// once per row; pdCharacteristic must be set before this method runs.
    		for (Map<Long, CharacteristicsTemplateLine> characteristicsTemplateLinesMap : characteristicsTemplateLinesMaps) {
    			pdCharacteristic.loadDescriptionObjectsForMultipleCharacteristics(characteristicsTemplateLinesMap);
    			pdCharacteristic.loadCharacteristicsPredefValuesForMultipleCharacteristics(characteristicsTemplateLinesMap);
    		}
    	}
    	catch (Exception e) {
    		ExceptionHandlerServer.handle(e); 
    	}
    	finally {
    		DbUtils.close(rs, stmt);
    	}
    }

	/**
	 * index points at C.CODE (3 when called from the bulk loader) and moves one column per field,
	 * so the order of the reads must match the select list exactly.
	 */
	private void populateCharacteristicsTemplateLine(ResultSet rs, int index, CharacteristicsTemplateLine ctl)
			throws SQLException {
        ctl.setCode(rs.getString(index++));
        ctl.setActive(true); // only active Characteristics are loaded
        ctl.setDatatype(rs.getInt(index++));
        ctl.setLength(rs.getInt(index++));
        ctl.setDecimals(rs.getInt(index++));
        ctl.setMandatory("Y".equals(rs.getString(index++)));
        ctl.setKeepValue("Y".equals(rs.getString(index++)));
        // Each nullable number is read and then checked with wasNull, so a NULL becomes a null
        // value and not 0.0.
        double d = rs.getDouble(index++);
        if (rs.wasNull()) {
			ctl.setMinValue(null);
		} else {
			ctl.setMinValue(d);
		}
		d = rs.getDouble(index++);
		if (rs.wasNull()) {
			ctl.setMaxValue(null);
		} else {
			ctl.setMaxValue(d);
		}
		d = rs.getDouble(index++);
		if (rs.wasNull()) {
			ctl.setDefNumberValue(null);
		} else {
			ctl.setDefNumberValue(d);
		}
		ctl.setDefStringValue(rs.getString(index++));
		// DEFDATEVALUE is read only as a 'Y' flag; any other value, NULL included, gives false.
		ctl.setDefDateValue("Y".equals(rs.getString(index++)));
		long id = rs.getLong(index++);
		if (rs.wasNull()) {
			ctl.setDialog(null);
		} else {
			// A non-null dialog ID becomes a Dialogs object holding only that ID.
			ctl.setDialog(new Dialogs(id));
		}
		ctl.setTooltip(rs.getString(index++));
		ctl.setSequenceNumber(rs.getShort(index++));
		ctl.setSystemUserID(rs.getLong(index++));
		// index is not increased here because TIMESTAMP is the last column.
		ctl.setTimestamp(rs.getTimestamp(index));
	}
    
}
