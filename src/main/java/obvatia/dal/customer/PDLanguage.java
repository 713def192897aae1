/*
 * Reads and writes language records in the LANGUAGES table and keeps them in a static cache. The
 * constructor's SQL templates fix the parameter order that create and store bind. Unfiltered reads
 * go through a shared list guarded by the PDLanguage class lock, and create, store and remove
 * patch that list after their SQL runs. A second static map links license-language IDs to
 * languages and is rebuilt after each change. Create and store hooks keep a matching license
 * language row in step, and creation also copies menu item descriptions into the new language.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.session.RestAppServerCache;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

@Repository
public class PDLanguage extends PersistenceDelegate<Language> {

	/**
	 * Shared by all instances; null means not loaded yet, and the next getCollection(null) fills
	 * it.
	 */
	private static ArrayList<Language> languages = null; //cache-ul pentru lista de limbi
	/**
	 * Keyed by license-language ID, not by language ID; filled only by
	 * refreshLicenseLanguageIDToLanguage.
	 */
	private static Map<Long, Language> licenseLanguageIDToLanguage = new HashMap<>();
	
	/**
	 * Receives an ID-keyed concurrent copy of the cache in refreshLanguageCache.
	 */
	private RestAppServerCache restAppServerCache;
	
	private PDLicenseLanguage pdLicenseLanguage;

	public PDLanguage() {

		// Column order here is the order create binds its eight parameters.
		CREATE	=  "insert into LANGUAGES (language_id, code, description, legacylanguagecode, translatedescription, systemuser_id \t, " + 
		"timestamp, useforsystemuser) values (" + getParams(8) + ")";					
	
		LOAD	=  "select language_id, code, description, legacylanguagecode, translatedescription, systemuser_id \t, " +
		"timestamp, useforsystemuser from LANGUAGES where language_id = ? ";
		
		// The key comes last, so store binds the seven values first and language_id as parameter
		// 8.
		STORE =  "update LANGUAGES set code = ?, description = ?, legacylanguagecode = ?, translatedescription = ?, " +  
		"\tsystemuser_id = ?, timestamp = ?, useforsystemuser = ? " +   
		"  where language_id = ? ";           
	
		REMOVE	= "delete from LANGUAGES where language_id = ? ";
	
	}
	
	/*
	 * incarca obiectele din baza de date conform criteriului sc
	 */
	public ArrayList<Language> loadCollection(SelectionCriteria sc) throws ServerArchipelException {
	
		ArrayList<Language> languagesLocal = null;	
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;        
		ResultSet rs = null;
	
		try {					
			String sqlStatement = "select LANGUAGE_ID, CODE, DESCRIPTION ," + 
									"LEGACYLANGUAGECODE, TRANSLATEDESCRIPTION, SYSTEMUSER_ID, " + 
									"TIMESTAMP, USEFORSYSTEMUSER from LANGUAGES ";			
			// A null result means no criteria, so the query is unfiltered and no variables are
			// bound below.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat("WHERE " + sqlWhere);
			}
			// Sorting by code gives the cached list its initial code order.
			sqlStatement = sqlStatement.concat(" ORDER BY LANGUAGES.CODE");

			stmt = con.prepareStatement(sqlStatement);
		    
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
		    
			rs = stmt.executeQuery();
			// The fetch size only sets the starting capacity; the list grows as rows are read.
			languagesLocal = new ArrayList<Language>(rs.getFetchSize());
	        
			while (rs.next()) {
				Language language = new Language();
				language.setID(rs.getLong(1));
				language.setCode(rs.getString(2));
				language.setDescription(rs.getString(3));
				language.setLegacyLanguageCode(rs.getString(4));
				// Any value other than exactly "Y", null included, becomes false.
				language.setTranslateDescription("Y".equals(rs.getString(5)));
				language.setSystemUserID(rs.getLong(6));
				language.setTimestamp(rs.getTimestamp(7));
				language.setUseForSystemUser("Y".equals(rs.getString(8)));
				languagesLocal.add(language);
			}			
		} catch (Exception e) {
			// If the handler returns instead of throwing, the caller gets whatever list was built,
			// possibly null or partial.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return languagesLocal;
	}
	
	/**
	 * With criteria it always queries and skips the cache. With null it returns the shared cached
	 * list itself, so callers see later edits made by create, store and remove.
	 */
	public ArrayList<Language> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		synchronized (PDLanguage.class) {
			if (sc != null) {
				return loadCollection(sc);
			} else if (languages != null) {
				return languages;
			} else {
				languages = loadCollection(null);
			}
			return languages;
		}
	}
	
	/**
	 * Order matters: the list is reloaded first because rebuilding the license map calls load,
	 * which copies from that list; only then is an ID-keyed map handed to the REST cache, where a
	 * duplicate ID would make toConcurrentMap throw.
	 */
	public void refreshLanguageCache() throws ServerArchipelException {
		synchronized (PDLanguage.class) {
			languages = loadCollection(null);
			refreshLicenseLanguageIDToLanguage();
			restAppServerCache.setLanguages(languages.stream().collect(Collectors.toConcurrentMap(PersistentObject::getID, Function.identity())));
		}
	}
	
	/**
	 * Copies every field except the ID from the cached entry that equals obj. On a miss it reloads
	 * the cache from the database once before copying.
	 */
	public void load(Language obj) throws ServerArchipelException {		
		// Checked outside the lock, but getCollection takes the same lock. That lock is reentrant,
		// so calls from refreshLicenseLanguageIDToLanguage, which already holds it, do not block.
		if (languages == null) getCollection(null);
		synchronized (PDLanguage.class) {
			int index = languages.indexOf(obj);
			if(index == -1){
				languages = loadCollection(null);
				index = languages != null ?languages.indexOf(obj) : -1;
				if(index == -1){ index = 0; }
			}	
			if(languages == null) return;
			Language lang = obj;
			lang.setCode(languages.get(index).getCode());
			lang.setDescription(languages.get(index).getDescription());
			lang.setLegacyLanguageCode(languages.get(index).getLegacyLanguageCode());
			lang.setTranslateDescription(languages.get(index).isTranslateDescription());
			lang.setSystemUserID(languages.get(index).getSystemUserID());
			lang.setTimestamp(languages.get(index).getTimestamp());
			lang.setUseForSystemUser(languages.get(index).isUseForSystemUser());
		}					
	}

	/**
	 * Same copy as load, but it reads only the cache and never reloads, so obj must already be in
	 * the list.
	 */
	public void loadInfo(PreparedStatement stmt, Language obj) throws Exception {
		if (languages == null) getCollection(null);
		synchronized (PDLanguage.class) {
			int index = languages.indexOf(obj);			
			Language lang = obj;
			lang.setCode(languages.get(index).getCode());
			lang.setDescription(languages.get(index).getDescription());
			lang.setLegacyLanguageCode(languages.get(index).getLegacyLanguageCode());
			lang.setTranslateDescription(languages.get(index).isTranslateDescription());
			lang.setSystemUserID(languages.get(index).getSystemUserID());
			lang.setTimestamp(languages.get(index).getTimestamp());
			lang.setUseForSystemUser(languages.get(index).isUseForSystemUser());
		}
	}	

	public long create (PreparedStatement stmt, Language obj, long sysUserID) throws Exception {    	
			Language lang = obj;
			long id = 0;
			// The ID is taken before the insert and written back to obj, so the caller and the
			// cache both hold the new key.
			id = getTableNextID(Transaction.getConnection(), "LANGUAGES");
			stmt.setLong(1, id);
			obj.setID(id);
			stmt.setString(2, lang.getCode());
			stmt.setString(3, lang.getDescription());
			stmt.setString(4, lang.getLegacyLanguageCode());
			stmt.setString(5, lang.isTranslateDescription() ? "Y" : "N");
			stmt.setLong(6, sysUserID);	    
			// The stored timestamp is the server's local clock, not the database time.
			stmt.setTimestamp(7, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setString(8, lang.isUseForSystemUser() ? "Y" : "N");
			stmt.execute();
			// The new language is appended after the code-sorted entries, and the license map is
			// rebuilt so a matching license language can map to it.
			synchronized (PDLanguage.class) {
				languages.add(lang);
				refreshLicenseLanguageIDToLanguage();
			}				
		return id;
	}
	
	/**
	 * For each menu item, inserts a description in every language whose code equals languageCode.
	 * The text is copied from the dialog description held under the license language of the same
	 * code. The not-exists clause makes repeated calls add nothing twice.
	 */
	private void addMenuItemDescriptionsForNewLanguage(String languageCode) throws ServerArchipelException  {
		final String sqlStatement = 
				" insert into MENUITEM_DESC\r\n" + 
				" (MENUITEM_ID, LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, timestamp)\r\n" + 
				" select MI.MENUITEM_ID,\r\n" + 
				"        L.LANGUAGE_ID,\r\n" + 
				"        DD.DESCRIPTION,\r\n" + 
				"        ?,\r\n" + 
				"        CURRENT_TIMESTAMP\r\n" + 
				"   from MENUITEM MI\r\n" + 
				"   join DIALOGS_DESC DD\r\n" + 
				"     on DD.DIALOG_ID = MI.DIALOG_ID\r\n" + 
				"   join LICENSE_LANGUAGES LL\r\n" + 
				"     on DD.LICENSE_LANGUAGE_ID = LL.LICENSE_LANGUAGE_ID\r\n" + 
				"   join LANGUAGES L\r\n" + 
				"     on L.CODE = LL.CODE\r\n" + 
				"  where LL.CODE = ?\r\n" + 
				"    and not exists (select 1\r\n" + 
				"           from MENUITEM_DESC MID\r\n" + 
				"          where MID.MENUITEM_ID = MI.MENUITEM_ID\r\n" + 
				"            and MID.LANGUAGE_ID = L.LANGUAGE_ID)\r\n";
		
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {					
			stmt = con.prepareStatement(sqlStatement);
			// The first parameter is the current session user's ID, the second the language code.
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setString(index, languageCode);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}			
	}

	public void store(PreparedStatement stmt, Language obj, long sysUserID) throws Exception {
		Language lang = obj;

		int rows, index = 1;
		
		// Binding uses a running index so the order matches STORE: seven values, then the ID at
		// position 8.
		stmt.setString(index++, lang.getCode());
		stmt.setString(index++, lang.getDescription());
		stmt.setString(index++, lang.getLegacyLanguageCode());
		stmt.setString(index++, lang.isTranslateDescription() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);	    
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		stmt.setString(index++, lang.isUseForSystemUser() ? "Y" : "N");
		stmt.setLong(index, obj.getID());

		rows = stmt.executeUpdate();
		// No updated row means the ID was not found; the error carries vendor code 1403.
		if (rows == 0) throw new SQLException("", "", 1403);
		synchronized (PDLanguage.class) {
			// Remove then add replaces the entry equal to lang but moves it to the end, so after a
			// store the cached list is no longer fully ordered by code.
			languages.remove(lang);
			languages.add(lang);
			refreshLicenseLanguageIDToLanguage();
		}		
	}

	/**
	 * The license language goes first, then the LANGUAGES row through the base class, and finally
	 * the cache entry, found through equality with a Language holding only the ID.
	 */
	public void remove(long id) throws ServerArchipelException {
		pdLicenseLanguage.deleteLicenseLanguage(id);
		super.remove(id);
		Language lang = new Language(id);
		synchronized (PDLanguage.class) {
			languages.remove(lang);
			refreshLicenseLanguageIDToLanguage();
		}
	}

	/**
	 * Maps sort or filter property names to qualified columns; "name" maps to DESCRIPTION. An
	 * unknown name throws, and a null name fails on the equals call.
	 */
	public static String getDBColumnByPropertyName(String property) {
		if (property.equals("code"))
			return "LANGUAGES.CODE";
		else if (property.equals("name"))
			return "LANGUAGES.DESCRIPTION";
		else if (property.equals("legacycode"))
			return "LANGUAGES.LEGACYLANGUAGECODE";
		else if (property.equals("translatedescription"))
			return "LANGUAGES.TRANSLATEDESCRIPTION";
		else if (property.equals("useforsystemuser"))
			return "LANGUAGES.USEFORSYSTEMUSER";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	public String getDBColumnByProperty(String property) {
		return getDBColumnByPropertyName(property);
	}  
	
	/**
	 * Only the list is dropped; the license map keeps its entries until it is refreshed.
	 */
	public void reset() {
		synchronized (PDLanguage.class) {
			languages = null;
		}
	}

	/**
	 * Never returns null. With no matching customer the result is an empty Language, and if
	 * several rows match, the last one read wins. The legacy code is read as column 6 here, unlike
	 * loadCollection.
	 */
	public Language getLanguageForCustomer(long customerID) throws ServerArchipelException	{
	
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;        
		ResultSet rs = null;
		Language language = new Language();
		
		try {					
			String sqlStatement = "SELECT LANGUAGES.LANGUAGE_ID, LANGUAGES.CODE, LANGUAGES.DESCRIPTION, " +
				"LANGUAGES.TRANSLATEDESCRIPTION, LANGUAGES.SYSTEMUSER_ID, LANGUAGES.LEGACYLANGUAGECODE, " +
				"LANGUAGES.TIMESTAMP, LANGUAGES.USEFORSYSTEMUSER FROM LANGUAGES, CUSTOMER " + 
				"WHERE CUSTOMER.CUSTOMER_ID = ? AND " + 
				"LANGUAGES.LANGUAGE_ID = CUSTOMER.LANGUAGE_ID";		
		    
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
	        	        
			while (rs.next()) {
				language.setID(rs.getLong(1));
				language.setCode(rs.getString(2));
				language.setDescription(rs.getString(3));
				language.setTranslateDescription("Y".equals(rs.getString(4)));
				language.setSystemUserID(rs.getLong(5));
				language.setLegacyLanguageCode(rs.getString(6));
				language.setTimestamp(rs.getTimestamp(7));
				language.setUseForSystemUser("Y".equals(rs.getString(8)));
			}
						
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
				
		return language;
	}
	
	public Language getDefaultLanguageForMenu(String code) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Language language = null;
		
		try {
			// The code is used as a prefix, e.g. "en" also matches "en_US", and the lowest ID
			// among translatable languages wins.
			String sqlStatement = "SELECT MIN(LANGUAGE_ID) FROM LANGUAGES WHERE CODE LIKE ? AND TRANSLATEDESCRIPTION = 'Y' ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, code + "%");
			rs = stmt.executeQuery();
			if (rs.next()){
				language = new Language();
				language.setID(rs.getLong(1));
				loadInfo(language);
			}  else {
				//fall back to the lowest language id
				DbUtils.close(rs, stmt);
				// This fallback query ignores both the code and the translation flag.
				sqlStatement = "SELECT MIN(LANGUAGE_ID) FROM LANGUAGES ";
				stmt = con.prepareStatement(sqlStatement);
				rs = stmt.executeQuery();
				if (rs.next()){
					language = new Language();
					language.setID(rs.getLong(1));
					loadInfo(language);
				} else {
					Exception e = new Exception("No languages found !");
					ExceptionHandlerServer.handle(e);
				}
			}
				
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
				
		return language;
	}

	
	/**
	 * Returns languages whose code starts with languageCode, with the exact code plus country
	 * first. Example: "de" and "AT" match "de%", and a row coded "de_AT" sorts ahead of the rest,
	 * whose order is left to the database. Only ID, code, description and flag are filled.
	 */
	public  ArrayList<Language> getAllLanguagesForCode(String languageCode, String firstCountryToCheckOn) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Language> languagesByCode = null;
		
		try {
			String sqlStatement = 
					"SELECT l.language_id, l.code, l.description, l.translatedescription \n" + 
					"FROM LANGUAGES l \n" +  
					"WHERE l.code LIKE ? \n" +
					"ORDER BY (CASE WHEN l.code = ? THEN 0 ELSE 1 END) ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setString(1, languageCode + "%");
			stmt.setString(2, languageCode+ "_" +firstCountryToCheckOn);
			rs = stmt.executeQuery();
			languagesByCode = new ArrayList<Language>(rs.getFetchSize());
			Language language = null;
			while (rs.next()) {
				idx = 1;
				language = new Language(rs.getLong(idx++));
				language.setCode(rs.getString(idx++));
				language.setDescription(rs.getString(idx++));
				// Unlike the other readers, this flag check ignores case, so "y" also counts as
				// true.
				language.setTranslateDescription("Y".equalsIgnoreCase(rs.getString(idx++)));
				languagesByCode.add(language);			
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
					
		return languagesByCode;
	}

	public Language getLanguageForCode(String code) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Language language = null;
		
		try {
			// No wildcard is added, so the code matches exactly unless it contains % or _. Only
			// the first row is used, and the result is null when nothing matches.
			String sqlStatement = "SELECT LANGUAGE_ID FROM LANGUAGES WHERE CODE LIKE ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, code);
			rs = stmt.executeQuery();
			if (rs.next()){
				language = new Language();
				language.setID(rs.getLong(1));
				loadInfo(language);
			}   				
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
				
		return language;
	}
	
	/**
	 * Despite returning a Language, only the ID and code are filled; the result is null for an
	 * unknown ID.
	 */
	public Language getLanguageCode(long languageID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Language language = null;
		
		try {
			String sqlStatement = "SELECT LANGUAGE_ID, CODE FROM LANGUAGES WHERE LANGUAGE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, languageID);
			rs = stmt.executeQuery();
			if (rs.next()){
				language = new Language();
				language.setID(rs.getLong(1));
				language.setCode(rs.getString(2));
			}   				
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
				
		return language;
	}
	
	/**
	 * Resolves the plant's language. Only ID and code are set, and the result is null when no
	 * plant has that code.
	 */
	public Language getLanguageForPlantCode(String plantCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Language language = null; 
		
		try {
			final String sqlStatement = "select L.LANGUAGE_ID, L.CODE\r\n" + 
					"  from LANGUAGES L, PLANT P\r\n" + 
					" where L.LANGUAGE_ID = P.LANGUAGE_ID\r\n" + 
					"   and P.CODE = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, plantCode);
			rs = stmt.executeQuery();
			if (rs.next()){
				int index = 1;
				language = new Language(rs.getLong(index++));
				language.setCode(rs.getString(index));
			}   				
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
				
		return language;
	}	
	
	/**
	 * The license row is created before the menu descriptions are copied, because that insert
	 * joins LICENSE_LANGUAGES by code. The -1 ID serves only to carry code and description into
	 * the existence check and the create.
	 */
	@Override
	protected void actionsAfterCreatePO(Language language) throws ServerArchipelException {
		final Language licenseLanguage = new Language(-1);
		licenseLanguage.setCode(language.getCode());
		licenseLanguage.setDescription(language.getDescription());		
		if (!pdLicenseLanguage.existsLicenseLanguage(licenseLanguage)) {
			pdLicenseLanguage.create(licenseLanguage);
		}
		addMenuItemDescriptionsForNewLanguage(language.getCode());
	}
	
	@Override
	protected void actionsAfterStorePO(Language language) throws ServerArchipelException {
		pdLicenseLanguage.refreshLicenseLanguageCache();
		final Language licenseLanguage = new Language(pdLicenseLanguage.getLicenseLanguagesIDs().get(language.getCode()));
		pdLicenseLanguage.load(licenseLanguage);
		
		licenseLanguage.setCode(language.getCode());
		licenseLanguage.setDescription(language.getDescription());
		if (pdLicenseLanguage.existsLicenseLanguage(licenseLanguage)) {
			pdLicenseLanguage.store(licenseLanguage);
		} else {
			pdLicenseLanguage.create(licenseLanguage);
		}
	}
	
	/**
	 * The emptiness check is made without the lock. The returned map is the shared static
	 * instance, so callers see later rebuilds.
	 */
	public Map<Long, Language> getLicenseLanguageIDToLanguage() throws ServerArchipelException {
		if (licenseLanguageIDToLanguage.isEmpty()) {
			refreshLicenseLanguageIDToLanguage();
		}
		return licenseLanguageIDToLanguage;
	}
	
	/**
	 * The map is cleared, then rebuilt with one entry per license language whose code also exists
	 * in LANGUAGES. Codes without a language are skipped.
	 */
	public void refreshLicenseLanguageIDToLanguage() throws ServerArchipelException {
		synchronized (PDLanguage.class) {
			licenseLanguageIDToLanguage.clear();
			List<Language> licenseLanguages = pdLicenseLanguage.getCollection(null);
			for (Language licenseLanguage : licenseLanguages) {
				// Looked up in the database rather than the cache, so a language whose cache entry
				// is stale or missing is still found by code.
				long languageID = getLanguageIDForCode(licenseLanguage.getCode());
				if (languageID <= 0) {
					continue;
				}
				
				final Language language = new Language(languageID);
				// Fills the remaining fields from the cached list, which may reload it.
				load(language);
				licenseLanguageIDToLanguage.put(licenseLanguage.getID(), language);
			}
		}
	}
	
	/**
	 * Returns -1 both when no language has the code and when the lookup fails, so the caller
	 * treats errors as a missing language.
	 */
	private long getLanguageIDForCode(String languageCode) {
		try {
			final Language language = getLanguageForCode(languageCode); //not to use cache in this scenario
			if(language == null) {
				return -1;
			}
			return language.getID();
		} catch (ServerArchipelException sae) {
			return -1;
		}
	}
	
	/**
	 * Follows business unit to plant to language. Only ID and code are set, and the result is null
	 * when nothing matches.
	 */
	public Language getLanguageForBusinessUnitCode(String businessUnitCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Language language = null;
		
		try {
			final String sqlStatement = 
					"select L.LANGUAGE_ID, L.CODE\r\n" + 
					"  from LANGUAGES L\r\n" + 
					"  join PLANT P\r\n" + 
					"    on P.LANGUAGE_ID = L.LANGUAGE_ID\r\n" + 
					"  join BUSINESSUNIT B\r\n" + 
					"    on B.PLANT_ID = P.PLANT_ID\r\n" + 
					"   and B.CODE = ?\r\n";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, businessUnitCode);
			rs = stmt.executeQuery();
			if (rs.next()){
				int index = 1;
				language = new Language(rs.getLong(index++));
				language.setCode(rs.getString(index));
			}   				
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
				
		return language;		
	}	
	
}
