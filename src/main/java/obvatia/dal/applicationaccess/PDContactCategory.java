/*
 * Reads and writes CONTACTCATEGORY rows and their localized descriptions for the ContactCategory
 * business object. The constructor sets the inherited CREATE, STORE, LOAD and REMOVE statements,
 * whose placeholders createOrStore and loadInfo fill and read. Both methods pass description text
 * to two DescriptionObjectPDHelper instances, one for plain descriptions and one for
 * route-assistant text, which is used only when a route-assistant module is installed. After a
 * create or store, a category saved as default clears the default flag on the other categories.
 * Further queries serve specific callers: per-language lists, lookup by description, web-portal
 * lists ranked by language, and a PDA list that falls back from the user's language to the
 * plant's.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.ABSModules;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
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

/**
 * <code>PDContactCategory</code> is the persistence delegate of the <code>ContactCategory</code> business object. 
 */
@Repository
public class PDContactCategory extends PersistenceDelegate<ContactCategory> {

	/**
	 * Helper bound to CONTACTCATEGORY_DESC in postConstruct; supplies the per-language
	 * descriptions loaded and stored with each category.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;
	/**
	 * Helper bound to CONTACTCATEGORYRATEXT_DESC in postConstruct; used only when
	 * hasAnyRouteAssistantModule is true, for the text shown on the route assistant.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObjectRA;
	/**
	 * Queried by hasAnyRouteAssistantModule to decide whether route-assistant text is read,
	 * written and selected.
	 */
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
	
	@Autowired
	public PDContactCategory(DescriptionObjectPDHelper pdDescriptionObject
			, DescriptionObjectPDHelper pdDescriptionObjectRA) {
    	this.pdDescriptionObject = pdDescriptionObject;
    	this.pdDescriptionObjectRA = pdDescriptionObjectRA;
		// createOrStore and loadInfo rely on the placeholder order of these statements. CREATE
		// takes the ID first and TIMESTAMP tenth, and STORE takes the nine data columns first and
		// the ID as its tenth placeholder. LOAD returns the ID as column 1, so the data columns
		// start at 2.
		CREATE = 	"insert into CONTACTCATEGORY " +
						"(CONTACTCATEGORY_ID, CODE, DEFAULTCONTACTCATEGORY, SHOWONWEBPORTAL, " +
						"HANDLEDBYBUSINESSUNITTYPE, ALLOWCOMPLETEONRA, SELECTABLEONRA, CREDITHOLD, SYSTEMUSER_ID, TIMESTAMP) " +
						"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
		STORE = 	"update CONTACTCATEGORY set " +
						"CODE = ?, DEFAULTCONTACTCATEGORY = ?, SHOWONWEBPORTAL = ?, HANDLEDBYBUSINESSUNITTYPE = ?, " +
						"ALLOWCOMPLETEONRA = ?, SELECTABLEONRA = ?, CREDITHOLD = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
						"where CONTACTCATEGORY_ID = ? ";
		LOAD =		"select CONTACTCATEGORY_ID, CODE, DEFAULTCONTACTCATEGORY, SHOWONWEBPORTAL, " +
					"HANDLEDBYBUSINESSUNITTYPE, ALLOWCOMPLETEONRA, SELECTABLEONRA, CREDITHOLD, SYSTEMUSER_ID, TIMESTAMP " +
					"from CONTACTCATEGORY where CONTACTCATEGORY_ID = ? ";	
    	// Deletes only the main row; the CONTACTCATEGORY_DESC rows are deleted separately in
    	// actionsBeforeRemovePO.
    	REMOVE = 	"delete from CONTACTCATEGORY where CONTACTCATEGORY_ID = ? ";
	}

	/**
	 * PDContactCategory POST-CONSTRUCT.
	 */
	@PostConstruct
	public void postConstruct() {
		// Runs after injection, so both helpers know their tables before any load or store hands
		// them descriptions.
		this.pdDescriptionObject.initialize("CONTACTCATEGORY_DESC");
		this.pdDescriptionObjectRA.initialize("CONTACTCATEGORYRATEXT_DESC");
	}

	/**   @see PersistenceDelegate#actionsAfterCreatePO */
	@Override
	protected void actionsAfterCreatePO(ContactCategory obj) throws ServerArchipelException {
    	// A newly created default category must clear the other defaults just as an updated one
    	// does.
    	actionsAfterStorePO(obj);
    }

	/**   @see PersistenceDelegate#actionsAfterStorePO */
	@Override
	protected void actionsAfterStorePO(ContactCategory contactCategory) throws ServerArchipelException {
    	if (!contactCategory.isDefaultContactCategory())
    		return;
    	
    	//If the ContactCategory is default then remove the flag from all others
    	SelectionCriteria sc = new SelectionCriteria();
    	// The criteria are built on the id property, the only one getDBColumnByProperty maps, with
    	// this category's own ID as the value.
    	sc.addCondition("id", 2, Long.valueOf(contactCategory.getID()), 9);
    	ArrayList<ContactCategory> contactCategories = getCollection(sc);
    	// Null arises when getCollection's error handler returns without throwing before the list
    	// exists; an empty list means there is nothing to reset.
    	if (contactCategories == null || contactCategories.isEmpty())
    		return;
    	
    	Iterator<ContactCategory> it = contactCategories.iterator();
    	while(it.hasNext()) {
    		ContactCategory cm = it.next();
    		// Only categories still flagged default are written back, so categories already set to
    		// N cost no update.
    		if (cm.isDefaultContactCategory()) {
    			cm.setDefaultContactCategory(false);
    			// cm is no longer default here, so if this store reaches actionsAfterStorePO
    			// again, that call returns at its first check and the reset does not recurse.
    			store(cm);
    		}
    	}

	}
	
	/**
	 * Get a collection of the contact categories matching the selection criteria.
	 * @return ArrayList
	 * @exception ServerArchipelException	
	 */
	@Override
	public ArrayList<ContactCategory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
	
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContactCategory> al = null;
		try {
			// The where 0=0 lets an optional criteria clause be appended with AND without checking
			// whether a WHERE already exists.
			String sqlStatement =
				"select CONTACTCATEGORY_ID,\n" + 
				"       CODE,\n" + 
				"       DEFAULTCONTACTCATEGORY,\n" + 
				"       SHOWONWEBPORTAL,\n" + 
				"       HANDLEDBYBUSINESSUNITTYPE,\n" +
				"				ALLOWCOMPLETEONRA, SELECTABLEONRA, CREDITHOLD, \n" + 
                "       SYSTEMUSER_ID,\n" + 
                "       TIMESTAMP\n" + 
                "  from CONTACTCATEGORY	 where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			// Since Y sorts after N, descending order puts the default category first, then the
			// rest by code.
			sqlStatement = sqlStatement + " order by DEFAULTCONTACTCATEGORY desc, CODE asc";
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when a clause was added, because the bare statement has no
			// placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				int index = 1;
				ContactCategory contactcategory = new ContactCategory(rs.getLong(index++));
				contactcategory.setCode(rs.getString(index++));
				contactcategory.setDefaultContactCategory("Y".equals(rs.getString(index++)));
				contactcategory.setShowOnWebPortal("Y".equals(rs.getString(index++)));
				contactcategory.setHandledByBusinessUnitType(rs.getInt(index++));
				contactcategory.setAllowCompleteOnRA("Y".equals(rs.getString(index++)));
				contactcategory.setSelectableOnRA("Y".equals(rs.getString(index++)));
				contactcategory.setCreditHold(rs.getInt(index++));
                contactcategory.setSystemUserID(rs.getLong(index++));
                contactcategory.setTimestamp(rs.getTimestamp(index));
                // Descriptions cost one extra query per row; route-assistant text is not loaded
                // here, unlike in loadInfo.
                contactcategory.setAllDescriptions(pdDescriptionObject.loadDescriptions(contactcategory.getID()));
				al.add(contactcategory);
			}
		} catch (Exception e) {
			// If the handler returns instead of throwing, the method returns null when the failure
			// came before the list was created, or a partial list otherwise.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContactCategory po) throws Exception {

		ContactCategory contactcategory = po;
		int index = 1;
		// Binds the ID as LOAD's only placeholder. index is then 2, which is the CODE column
		// because LOAD returns the ID as column 1, so the same counter serves the reads.
		stmt.setLong(index++, contactcategory.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// An unknown ID fails with vendor code 1403, the same code createOrStore raises
				// when an update touches no row.
				throw new SQLException("","",1403);
			}
			contactcategory.setCode(rs.getString(index++));
			contactcategory.setDefaultContactCategory("Y".equals(rs.getString(index++)));
			contactcategory.setShowOnWebPortal("Y".equals(rs.getString(index++)));
			contactcategory.setHandledByBusinessUnitType(rs.getInt(index++));
			contactcategory.setAllowCompleteOnRA("Y".equals(rs.getString(index++)));
			contactcategory.setSelectableOnRA("Y".equals(rs.getString(index++)));
			contactcategory.setCreditHold(rs.getInt(index++));
			contactcategory.setSystemUserID(rs.getLong(index++));
			contactcategory.setTimestamp(rs.getTimestamp(index));
			contactcategory.setAllDescriptions(pdDescriptionObject.loadDescriptions(contactcategory.getID()));
			// Route-assistant text is filled only when such a module is installed; otherwise that
			// field keeps its prior value.
			if (hasAnyRouteAssistantModule()) {
				contactcategory.setAllTextShownOnRAIfOpen(pdDescriptionObjectRA.loadDescriptions(contactcategory.getID()));
			}
		} finally {
			// Closes the passed-in statement as well as the result set, so the caller must not
			// reuse stmt after this call.
			DbUtils.close(rs, stmt);
		}

	}

	/**
	 * One binding sequence serves both CREATE and STORE. In create mode the new ID fills
	 * placeholder 1 and the data columns run 2 to 10. In store mode they run 1 to 9 and the ID
	 * fills placeholder 10 for the where clause. Returns the new ID on create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		ContactCategory contactCategory = (ContactCategory) po;
		int index = 1;
		if (createOperation){
			// The new ID is set on po before the insert runs, so po carries it even if the insert
			// later fails.
			id = getTableNextID(Transaction.getConnection(), "CONTACTCATEGORY");
			stmt.setLong(index++, id);
			po.setID(id);
		}
		stmt.setString(index++, contactCategory.getCode());
		stmt.setString(index++, contactCategory.isDefaultContactCategory() ? "Y" : "N");
		stmt.setString(index++, contactCategory.isShowOnWebPortal() ? "Y" : "N");
		stmt.setInt(index++, contactCategory.getHandledByBusinessUnitType());
		stmt.setString(index++, contactCategory.isAllowCompleteOnRA() ? "Y" : "N");
		stmt.setString(index++, contactCategory.isSelectableOnRA() ? "Y" : "N");
		stmt.setInt(index++, contactCategory.getCreditHold());
		// The audit columns take the caller's sysUserID and the current server time, not values
		// held by the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation) {
		    stmt.setLong(index, po.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that matches no row, such as for an ID no longer in the table, raises vendor
		// code 1403, so the caller does not treat it as saved.
		if (!createOperation && rows == 0) {
		    throw new SQLException("","",1403);
		}
		// Descriptions are written after the main row under the same ID; on create, id and getID()
		// are equal because po.setID ran above.
		if (createOperation) {
			pdDescriptionObject.storeDescriptions(id, sysUserID, contactCategory.getAllDescriptions());
			// Route-assistant text is stored only when such a module exists, matching what
			// loadInfo reads back.
			if (hasAnyRouteAssistantModule()) {
				pdDescriptionObjectRA.storeDescriptions(id, sysUserID, contactCategory.getAllTextShownOnRAIfOpen());
			}
		} else {
			pdDescriptionObject.storeDescriptions(contactCategory.getID(), sysUserID, contactCategory.getAllDescriptions());
			if (hasAnyRouteAssistantModule()) {
				pdDescriptionObjectRA.storeDescriptions(contactCategory.getID(), sysUserID, contactCategory.getAllTextShownOnRAIfOpen());
			}
		}
		return id;
	}
	
	@Override
	public long create(PreparedStatement stmt, ContactCategory po, long sysUserID) throws Exception {
	    // Returns the ID generated by createOrStore.
	    return createOrStore(stmt, po, sysUserID, true);
	}
	
	@Override
	public void store(PreparedStatement stmt, ContactCategory po, long sysUserID) throws Exception {
	    // The return value is discarded because it is 0 in update mode.
	    createOrStore(stmt, po, sysUserID, false);
	}

	/**   @see PersistenceDelegate#getDBColumnByProperty */
	@Override
	public String getDBColumnByProperty(String property) {
        // Only id is mapped, so any SelectionCriteria given to getCollection may use only that
        // property; any other name throws IllegalArgumentException.
        if ("id".equals(property)) {
            return "CONTACTCATEGORY_ID";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
	}

	/**   @see PersistenceDelegate#actionsBeforeRemovePO */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Deletes the description rows of every language for this ID.
			String sqlStatement = "delete from CONTACTCATEGORY_DESC where CONTACTCATEGORY_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Get a collection of all the Contact Categories for one specific language.	
	 * 
	 * @param languageCode
	 * @return ArrayList
	 * @throws ServerArchipelException
	 */
	public ArrayList<ContactCategory> getAllContactCategoriesForLanguageCode(String languageCode) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContactCategory> al = null;
		try {
			String sqlStatement = "";
			// With a language code, one joined query brings the description in that language. The
			// inner join on LANGUAGES requires a matching CCD.LANGUAGE_ID, so categories lacking a
			// description in that language are not returned.
			if (languageCode != null) {
				sqlStatement = "select CC.CONTACTCATEGORY_ID," + 
						"        CC.CODE," + 
						"        CC.DEFAULTCONTACTCATEGORY," + 
						"        CC.SHOWONWEBPORTAL," +
						"        CC.HANDLEDBYBUSINESSUNITTYPE," +
						"        CCD.DESCRIPTION" +
						"  from CONTACTCATEGORY CC" +
						"   left outer join CONTACTCATEGORY_DESC CCD" +
						"     on CC.CONTACTCATEGORY_ID = CCD.CONTACTCATEGORY_ID" +
						"   join LANGUAGES LANG" + 
						"     on (CCD.LANGUAGE_ID = LANG.LANGUAGE_ID" +
						"    and LANG.CODE = ?) ";
			} else {
				// Without a language code, the query reads only the main table, and the
				// descriptions of all languages are loaded per row below.
				sqlStatement = " select CC.CONTACTCATEGORY_ID," + 
						"        CC.CODE," + 
						"        CC.DEFAULTCONTACTCATEGORY," +
						"        CC.SHOWONWEBPORTAL," +
						"        CC.HANDLEDBYBUSINESSUNITTYPE" +
						"   from CONTACTCATEGORY CC ";				
			}
			stmt = con.prepareStatement(sqlStatement);
			if (languageCode != null) {
				stmt.setString(1, languageCode);
			}
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				int index = 1;
				ContactCategory contactcategory = new ContactCategory(rs.getLong(index++));
				contactcategory.setCode(rs.getString(index++));
				contactcategory.setDefaultContactCategory("Y".equals(rs.getString(index++)));
				contactcategory.setShowOnWebPortal("Y".equals(rs.getString(index++)));
				contactcategory.setHandledByBusinessUnitType(rs.getInt(index++));
				// The column count differs by branch: six columns when a language is given and
				// five otherwise, so the description column is read only in the first case.
				if (languageCode != null) {
					contactcategory.setDescription(rs.getString(index++));
				} else {
					contactcategory.setAllDescriptions(pdDescriptionObject.loadDescriptions(contactcategory.getID()));
				}
				al.add(contactcategory);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * Gets a single contact category by description. If no description matches, the contact category with the lowest ID is returned.
	 * @param description A contact category description.
	 * @return The contact category.
	 * @throws ServerArchipelException
	 */
	public ContactCategory getContactCategoryByDescriptionOrMinCategory(String description) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ContactCategory contactCategory = null;
		int index = 1;
	    try {
	        // The inner query scores a row 0 when its description equals the argument and 1
	        // otherwise, then sorts by score and ID; ROWNUM < 2 keeps the first row. With ID 3
	        // Other and ID 5 Sales, the argument Sales yields 5 and Misc yields 3. A null argument
	        // never matches, so it yields the lowest ID, and categories without description rows
	        // are never considered.
	        String sqlStatement = 
	        		"select *\r\n" + 
	        		"  from (select C.CONTACTCATEGORY_ID,\r\n" + 
	        		"               C.CODE,\r\n" + 
	        		"               C.DEFAULTCONTACTCATEGORY,\r\n" + 
	        		"               case\r\n" + 
	        		"                 when CD.DESCRIPTION = ? then\r\n" + 
	        		"                  0\r\n" + 
	        		"                 else\r\n" + 
	        		"                  1\r\n" + 
	        		"               end CATEGORYDESC\r\n" + 
	        		"          from CONTACTCATEGORY C, CONTACTCATEGORY_DESC CD\r\n" + 
	        		"         where C.CONTACTCATEGORY_ID = CD.CONTACTCATEGORY_ID\r\n" + 
	        		"         order by CATEGORYDESC, C.CONTACTCATEGORY_ID)\r\n" + 
	        		" where ROWNUM < 2\r\n";
	        stmt = con.prepareStatement(sqlStatement);
	        // index stays 1 after binding, so the reads below start from column 1.
	        stmt.setString(index, description);        
	        rs = stmt.executeQuery();
            // When no category has a description row, nothing is returned and the result stays
            // null.
            if (rs.next()) {	        	
            	contactCategory = new ContactCategory(rs.getLong(index++));
            	contactCategory.setCode(rs.getString(index++));
            	// Only the ID, code and default flag are filled; other fields keep the
            	// constructor's values.
            	contactCategory.setDefaultContactCategory("Y".equals(rs.getString(index)));
            }
	    } catch (Exception e) {
        	ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }	    
		return contactCategory;
	}
	
	/**
	 * Get all contact categories for web.
	 * @param webUser The WEB user.
	 * @return ContactCategory collection
	 * @throws ServerArchipelException
	 */
	public List<ContactCategory> getContactCategoriesForWeb(WEBUser webUser) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<ContactCategory> contactCategoryList = new ArrayList<>();
        try {
            // RANK orders each category's descriptions by language and the outer where keeps rank
            // 1: the user's language ranks 1, the plant's 2, any other 3. For example, a category
            // described in the plant language and one other language is shown in the plant
            // language. Only categories flagged for the web portal that have at least one
            // description appear, sorted by description.
            String sqlStatement =
                "select CONTACTCATEGORY_ID, CODE, DESCRIPTION, HANDLEDBYBUSINESSUNITTYPE \r\n" + 
                "  from (select CC.CONTACTCATEGORY_ID, \r\n" + 
                "               CC.CODE, \r\n" + 
                "               CCD.DESCRIPTION, \r\n" + 
                "               CC.HANDLEDBYBUSINESSUNITTYPE,\r\n" + 
                "               RANK() OVER(partition by CCD.CONTACTCATEGORY_ID \r\n" + 
                "                               order by case CCD.LANGUAGE_ID when ? then 1\r\n" + 
                "                                                             when ? then 2\r\n" + 
                "                                                             else 3 end) ROWNUMBER\r\n" + 
                "          from CONTACTCATEGORY CC\r\n" +
                "          join CONTACTCATEGORY_DESC CCD\r\n" + 
                "            on CC.CONTACTCATEGORY_ID = CCD.CONTACTCATEGORY_ID " +
                "        where CC.SHOWONWEBPORTAL = ?) \r\n" + 
                "  where ROWNUMBER = 1" +
                "  order by DESCRIPTION";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // bind variables
            stmt.setLong(index++, webUser.getLanguage().getID());
            stmt.setLong(index++, webUser.getPlant().getLanguage().getID());
            stmt.setString(index, "Y");
            rs = stmt.executeQuery();
            while (rs.next()) {
                index = 1;
                ContactCategory cc = new ContactCategory(rs.getLong(index++));
                cc.setCode(rs.getString(index++));
                cc.setDescription(rs.getString(index++));
                cc.setHandledByBusinessUnitType(rs.getInt(index));
                contactCategoryList.add(cc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return contactCategoryList;
	}
	
	public List<ContactCategory> getCollectionForPDA() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ContactCategory> al = null;
		try {
			// Stays empty without a route-assistant module, so the select list and placeholders
			// then lack the X and Y columns.
			String sqlRATextToShow = "";
			if (hasAnyRouteAssistantModule()) {
				//RA text is determined depending on the Language of the LoggedUser (X) or of the Plant (Y)
				sqlRATextToShow = 
						"	(select DD.DESCRIPTION\n" +
						"   from CONTACTCATEGORYRATEXT_DESC DD\n" +
						"  where DD.CONTACTCATEGORY_ID = CC.CONTACTCATEGORY_ID\n" +
						"    and DD.LANGUAGE_ID = ?) X,\n" +
						"(select DD.DESCRIPTION\n" +
						"   from CONTACTCATEGORYRATEXT_DESC DD, PLANT P\n" +
						"  where DD.CONTACTCATEGORY_ID = CC.CONTACTCATEGORY_ID\n" +
						"    and DD.LANGUAGE_ID = P.LANGUAGE_ID\n" +
						"    and P.PLANT_ID = ?) Y,\n";
			}
            // With route-assistant text the columns are 1 to 8 data, 9 X, 10 Y, 11 SYSTEMUSER_ID,
            // 12 TIMESTAMP, 13 Z and 14 T; without it, the last four move to 9 to 12. Z and T hold
            // the description in the user's and the plant's language.
            String sqlStatement =
            	"select CC.CONTACTCATEGORY_ID,\n" + 
            	"   CODE,\n" + 
            	"   DEFAULTCONTACTCATEGORY,\n" + 
            	"   SHOWONWEBPORTAL,\n" + 
            	"   HANDLEDBYBUSINESSUNITTYPE,\n" +
            	"   ALLOWCOMPLETEONRA,\n" + 
            	"   SELECTABLEONRA,\n" + 
            	"   CREDITHOLD,\n" +
            	sqlRATextToShow +
                "       CC.SYSTEMUSER_ID,\n" + 
                "       CC.TIMESTAMP,\n" + 
                "       (select DD.DESCRIPTION\n" + 
                "          from CONTACTCATEGORY_DESC DD\n" + 
                "         where DD.CONTACTCATEGORY_ID = CC.CONTACTCATEGORY_ID\n" + 
                "           and LANGUAGE_ID = ?) Z,\n" + 
                "       (select DD.DESCRIPTION\n" + 
                "          from CONTACTCATEGORY_DESC DD, PLANT P\n" + 
                "         where DD.CONTACTCATEGORY_ID = CC.CONTACTCATEGORY_ID\n" + 
                "           and DD.LANGUAGE_ID = P.LANGUAGE_ID\n" + 
                "           and P.PLANT_ID = ?) T\n" + 
                "  from CONTACTCATEGORY CC\n" + 
                " order by DEFAULTCONTACTCATEGORY desc, CODE asc\n";
            int index = 1;
            stmt = con.prepareStatement(sqlStatement);
            // Placeholders follow select-list order, with X and Y before Z and T. The module check
            // here and in the row loop must give the same answer as when the SQL was built.
            if (hasAnyRouteAssistantModule()) {
                stmt.setLong(index++, getSession().getCurrentLanguage().getID());
                stmt.setLong(index++, getSession().getCurrentPlantID());
            }	            
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentPlantID());	            
            rs = stmt.executeQuery();
			al = new ArrayList<>();
			String textShownOnRAIfOpen, descr;
			while (rs.next()) {
				index = 1;
				ContactCategory contactcategory = new ContactCategory(rs.getLong(index++));
				contactcategory.setCode(rs.getString(index++));
				contactcategory.setDefaultContactCategory("Y".equals(rs.getString(index++)));
				contactcategory.setShowOnWebPortal("Y".equals(rs.getString(index++)));
				contactcategory.setHandledByBusinessUnitType(rs.getInt(index++));
				contactcategory.setAllowCompleteOnRA("Y".equals(rs.getString(index++)));
				contactcategory.setSelectableOnRA("Y".equals(rs.getString(index++)));
				contactcategory.setCreditHold(rs.getInt(index++));
				if (hasAnyRouteAssistantModule()) {
					//A Route Assistant module is available
					textShownOnRAIfOpen = rs.getString(index++);
					// Either branch leaves index past both the X and Y columns, so the reads that
					// follow stay aligned with the select list.
					if (rs.wasNull() || (textShownOnRAIfOpen == null || "".equals(textShownOnRAIfOpen.trim()))) {
						//No description by LoggedUser language so get next result (by Plant language) 
						textShownOnRAIfOpen = rs.getString(index++);
					} else {
						//If the result was not null then skip the next result anyway (by Plant language)
						index++;
					}
					contactcategory.setTextShownOnRAIfOpen(textShownOnRAIfOpen);
				}
				contactcategory.setSystemUserID(rs.getLong(index++));
				contactcategory.setTimestamp(rs.getTimestamp(index++));
				descr = rs.getString(index++);
				// Same fallback for the description: a null or blank Z is replaced by T, which may
				// itself be null.
				if (rs.wasNull() || (descr == null || "".equals(descr.trim()))) {
					//No description by LoggedUser language so get next result (by Plant language)
					descr = rs.getString(index);
				} 
				contactcategory.setDescription(descr);
				al.add(contactcategory);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
    /**
     * Check if at least one of the Route Assistant modules exists 
     * @return boolean True if any module exists, false otherwise
     */
    private boolean hasAnyRouteAssistantModule() {
		// True when either of the two route-assistant modules is present.
		return systemSettingsAndModulesMgr.hasModule(ABSModules.ROUTEASSISTANT) || systemSettingsAndModulesMgr.hasModule(ABSModules.ROUTEASSISTANTEU);
	}
}
