/*
 * Persists ApplicationServerMessage rows in APPLICATIONSERVERMESSAGE, keeping per-language texts
 * through a DescriptionObjectPDHelper that postConstruct points at APPLICATIONSERVERMESSAGE_DESC.
 * The constructor fills the inherited SQL fields that PersistenceDelegate works with.
 * getCollection and loadInfo read rows and load each message's descriptions by id, while create
 * and store go through createOrStore, which writes the row and then its descriptions. The
 * type-based lookups build a SelectionCriteria, reuse getCollection and take the first match.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.ApplicationServerMessage;
import obvatia.bl.customer.Language;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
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
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDApplicationServerMessage extends PersistenceDelegate<ApplicationServerMessage> {

	private final DescriptionObjectPDHelper pdDescriptionObject;
	
	/**
	 * Spring injects the description helper, and the five statement fields are filled here from
	 * this class's SQL builders before any operation runs.
	 */
	@Autowired
    public PDApplicationServerMessage(DescriptionObjectPDHelper pdDescriptionObject) {
        this.pdDescriptionObject = pdDescriptionObject;
        CREATE  = getSQLInsert();
        STORE   = getSQLUpdate();
        REMOVE  = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

	/**
	 * Runs once Spring has built the bean, so the injected helper is present when it is given its
	 * table name.
	 */
	@PostConstruct
	public void postConstruct() {
		pdDescriptionObject.initialize("APPLICATIONSERVERMESSAGE_DESC");
	}
	
	
	/**
	 * The base select ends in "where 0=0" so any extra clause from getSQLWhere can be appended
	 * with " AND " without checking for a first condition; variables are bound only when such a
	 * clause exists. Each row then triggers a separate descriptions query.
	 */
	@Override
	public ArrayList<ApplicationServerMessage> getCollection(SelectionCriteria sc) throws ServerArchipelException {   
		    
	    Connection con = Transaction.getConnection();	
	    PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ApplicationServerMessage> al = null;
		try {
		    String sqlStatement = getSQLSelectAll();

			//additional SQL WHERE
			String sqlWhere = getSQLWhere(sc);
		    if (sqlWhere != null) {
		        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
		    }
				
			stmt = con.prepareStatement(sqlStatement);
			
			//bind variables in case of additional WHERE
			if (sqlWhere != null) {
			    doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();

			// getFetchSize only sets the starting capacity; the list still grows as rows are
			// added.
			al = new ArrayList<ApplicationServerMessage>(rs.getFetchSize());

			while (rs.next()) {
				long id = rs.getLong(1);
	            //get ApplicationServerMessages
				int index = 1; 
				// Column 1 was already read as the id, so reading resumes at column 2,
				// MESSAGETYPE.
				index ++;
				ApplicationServerMessage applicationServerMessages = new ApplicationServerMessage(id);
				applicationServerMessages.setType(rs.getInt(index++));
				applicationServerMessages.setFactoryDescription(rs.getString(index++));
				applicationServerMessages.setSystemUserID(rs.getLong (index++));
				applicationServerMessages.setTimestamp(rs.getTimestamp(index++));
				applicationServerMessages.setAllDescriptions(pdDescriptionObject.loadDescriptions(applicationServerMessages.getID()));
	            al.add(applicationServerMessages);
			}
		} catch (Exception e) {
		    ExceptionHandlerServer.handle(e);
		} finally {
		    DbUtils.close(rs, stmt);
		}
		return al ;
	}

	/**
	 * Fills a message from a statement the caller prepared with the id as its only parameter; only
	 * the result set is closed here, the statement stays with the caller. A missing row throws the
	 * 1403-coded SQLException straight to the caller, as nothing here catches it.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, ApplicationServerMessage applicationServerMessages) throws SQLException {
		int index = 1; 
		ResultSet rs = null;
		
		try {
			stmt.setLong(1, applicationServerMessages.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
			    index = 2;
				applicationServerMessages.setType(rs.getInt(index++));
				applicationServerMessages.setFactoryDescription(rs.getString(index++));
				applicationServerMessages.setSystemUserID(rs.getLong (index++));
				applicationServerMessages.setTimestamp(rs.getTimestamp(index++));
				applicationServerMessages.setAllDescriptions(pdDescriptionObject.loadDescriptions(applicationServerMessages.getID()));
			} else {
				throw new SQLException("", "", 1403);
			}
		} finally {
		    DbUtils.close(rs);
		}
	}

	/**
	 * On create, a new id is fetched for APPLICATIONSERVERMESSAGE and set on the object before
	 * binding, so the insert and the later storeDescriptions both use it. Create binds id, type,
	 * factory description, user and timestamp to 1-5; store binds the same four values without the
	 * id to 1-4 and puts the id at 5 for the WHERE. Returns the new id on create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, ApplicationServerMessage applicationServerMessages, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1; 
		
        if (createOperation) {
            try {
                id = getTableNextID("APPLICATIONSERVERMESSAGE");
            } catch (Exception ex) {
                // Any failure while getting the next id becomes an SQLException with a localized
                // message, keeping the method's single checked exception type.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"),ex);
            }
            applicationServerMessages.setID(id);
            stmt.setLong(index++, applicationServerMessages.getID());
        }

        stmt.setInt(index++, applicationServerMessages.getType());
        stmt.setString(index++, applicationServerMessages.getFactoryDescription());
		stmt.setLong(index++, sysUserID);
		
		//timestamp
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));

	    //for upd we need to add next WHERE , but not for insert !
		if (!createOperation) {
			stmt.setLong(index++, applicationServerMessages.getID());
		}


		int rows = stmt.executeUpdate();
		// An update that matches no row fails here, before descriptions are written, so no
		// descriptions are stored for a missing message.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);

		// Descriptions are saved on both create and store, after the main row.
		pdDescriptionObject.storeDescriptions(applicationServerMessages.getID(), sysUserID, applicationServerMessages.getAllDescriptions());
		
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, ApplicationServerMessage applicationServerMessages, long sysUserID) throws SQLException  {
		return createOrStore(stmt, applicationServerMessages, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, ApplicationServerMessage applicationServerMessages, long sysUserID) throws SQLException  {
		createOrStore(stmt, applicationServerMessages, sysUserID, false);
	}

	private static String getSQLSelectAll(){
		return " select APPLICATIONSERVERMESSAGE_ID, MESSAGETYPE, FACTORYDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP " + 
		         " from APPLICATIONSERVERMESSAGE " +
		         " where 0=0";
	}
	private static String getSQLSelectOneRecord(){
		return " select APPLICATIONSERVERMESSAGE_ID, MESSAGETYPE, FACTORYDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP " + 
		         " from APPLICATIONSERVERMESSAGE " +
		         " where APPLICATIONSERVERMESSAGE_ID = ? ";
	}


	private static String getSQLInsert(){
		return  " insert into APPLICATIONSERVERMESSAGE " + 
				" (APPLICATIONSERVERMESSAGE_ID, MESSAGETYPE, FACTORYDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP ) " +
				" values ( " + getParams(5) + " )";
	}

	private static String getSQLUpdate(){
		return  " update APPLICATIONSERVERMESSAGE " + 
				" set  MESSAGETYPE = ?, FACTORYDESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
				" where APPLICATIONSERVERMESSAGE_ID = ? ";
	}

	private static String getSQLDelete(){
		return  " delete from APPLICATIONSERVERMESSAGE where APPLICATIONSERVERMESSAGE_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo(){
		// Reads the audit columns of one message and locks its row with FOR UPDATE until the
		// transaction ends.
		return	" select SYSTEMUSER_ID, TIMESTAMP from APPLICATIONSERVERMESSAGE where APPLICATIONSERVERMESSAGE_ID = ? for update ";
	}

	/**
	 * Turns a SelectionCriteria field name into a table-qualified column; only MESSAGETYPE and
	 * FACTORYDESCRIPTION are accepted, and any other name throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("MESSAGETYPE".equals(property))
			return "APPLICATIONSERVERMESSAGE.MESSAGETYPE"; //parent table is the first table (free alias)
		if ("FACTORYDESCRIPTION".equals(property))
			return "APPLICATIONSERVERMESSAGE.FACTORYDESCRIPTION"; //parent table is the first table (free alias)

		throw new IllegalArgumentException("Wrong property : " + property);
	}


	/**
	 * this method returns list of ApplicationServerMessage objects by type
	 * @param messageType
	 * @return
	 * @throws ServerArchipelException 
	 */
	private List<ApplicationServerMessage> getApplicationServerMessagesByType(
			ApplicationServerMessage.Type messageType) throws ServerArchipelException {
		// One condition on MESSAGETYPE, one of the two names getDBColumnByProperty accepts,
		// compared with the type's integer value.
		SelectionCriteria sc = new SelectionCriteria();
		SelectionCriteria.ConditionObject co = new SelectionCriteria.ConditionObject();
		co.setField("MESSAGETYPE");
		co.setRelOperator(1);
		co.setValue(messageType.getInt());
		co.setBoolOperator(9);
	    sc.addCondition(co);
	    
	    return this.getCollection(sc);
	}
	
	/**
	 * this method returns description for message {@link ApplicationServerMessage}
	 * @param messageType 
	 * @return
	 * @throws ServerArchipelException 
	 */
	public String getApplicationServerMessageFactoryDescriptionByType(ApplicationServerMessage.Type messageType) throws ServerArchipelException {
		// When several messages share a type, the first in result order wins, and since
		// getSQLSelectAll has no ORDER BY that order is the database's. Returns null when no
		// message of the type exists.
		List<ApplicationServerMessage> applicationServerMessages = getApplicationServerMessagesByType(messageType);
		if(applicationServerMessages != null && !applicationServerMessages.isEmpty()) {
			return applicationServerMessages.get(0).getFactoryDescription();
		}
		return null;
	}
	
	/**
	 * this method return description message from {@link ApplicationServerMessage} in {@link Language}
	 * @param messageType
	 * @param languageID
	 * @return
	 * @throws ServerArchipelException 
	 */
	public String getApplicationServerMessageByTypeAndLanguage(ApplicationServerMessage.Type messageType, long languageID) throws ServerArchipelException {
		// Looks up the text for a Language built from the id alone and falls back to the factory
		// description when there is none; null comes back only when no message of the type exists.
		List<ApplicationServerMessage> applicationServerMessages = getApplicationServerMessagesByType(messageType);
		if(applicationServerMessages != null && !applicationServerMessages.isEmpty()) {
			DescriptionObject languageDescription = applicationServerMessages.get(0).getDescription(new Language(languageID));
			if(languageDescription != null) {
			return languageDescription.getDescription();
			}else {
				return applicationServerMessages.get(0).getFactoryDescription();
			}
		}
		return null;
	}
	
}
