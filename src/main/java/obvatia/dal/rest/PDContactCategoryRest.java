/*
 * Reads one page of contact categories changed after the caller's last timestamp, ordered by
 * (timestamp, category ID), and returns each as a DTO with its code and descriptions. With a
 * language code, the query joins the description and language tables and each DTO gets the one
 * description in that language. Without a code, the categories are read alone and
 * getAllDescriptionsForContactCategory runs one more query per category to gather descriptions in
 * every language. The query fetches one row past the page size, and the last row's ID and
 * timestamp are returned for the next request.
 */
package obvatia.dal.rest;

import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.ContactCategoryTypeDTO;
import obvatia.rest.gateway.dtos.DescriptionTypeDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for {@link ContactCategory} specifically for the rest api.
 */
@Repository
public class PDContactCategoryRest extends PersistenceDelegate<ContactCategory> {

	@Override
	public ArrayList<ContactCategory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return null;
	}

	@Override
	public long create(PreparedStatement stmt, ContactCategory obj, long sysUserID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContactCategory obj) throws Exception {
	}

	@Override
	public void store(PreparedStatement stmt, ContactCategory obj, long sysUserID) throws Exception {
	}

	/**
	 * Get all {@link ContactCategory} that are available
	 * 
	 * @return {@link PaginableList} of {@link ContactCategoryTypeDTO}
	 * @throws ServerArchipelException
	 */
	public PaginableList<ContactCategoryTypeDTO> getAllContactCategoriesForLanguageCode(String languageCode, PaginationRequestParamDTO paginationInfo) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ContactCategoryTypeDTO> contactCategoryList = new ArrayList<>();
		long contactCategoryID = 0l;
		String timestamp = null;
		boolean hasNextPage = false;
		try {

			String sqlStatement = "";
			// With a language code, only categories that have a description in that language are
			// returned, because the description and language tables are inner-joined.
			if (languageCode != null) {
				sqlStatement = "select CC.CONTACTCATEGORY_ID,\r\n" + 
						"       CC.TIMESTAMP,\r\n" + 
						"       CC.CODE,\r\n" + 
						"       CC.DEFAULTCONTACTCATEGORY,\r\n" + 
						"       CCD.DESCRIPTION\r\n" + 
						"  from CONTACTCATEGORY CC, CONTACTCATEGORY_DESC CCD, LANGUAGES LANG\r\n" + 
						" where CC.CONTACTCATEGORY_ID = CCD.CONTACTCATEGORY_ID\r\n" + 
						"   and CCD.LANGUAGE_ID = LANG.LANGUAGE_ID\r\n" + 
						"   and LANG.CODE = ?\r\n" + 
						"   and (CC.TIMESTAMP > ?\r\n" + 
						"    or (CC.TIMESTAMP = ? and CC.CONTACTCATEGORY_ID > ?))\r\n" + 
						" order by CC.TIMESTAMP, CC.CONTACTCATEGORY_ID\r\n" + 
						" fetch next ? ROWS only";
			} else {
				sqlStatement = "select CC.CONTACTCATEGORY_ID,\r\n" + 
						"       CC.TIMESTAMP,\r\n" + 
						"       CC.CODE,\r\n" + 
						"       CC.DEFAULTCONTACTCATEGORY\r\n" + 
						"  from CONTACTCATEGORY CC\r\n" + 
						" where CC.TIMESTAMP > ?\r\n" + 
						"    or (CC.TIMESTAMP = ? and CC.CONTACTCATEGORY_ID > ?)\r\n" + 
						" order by CC.TIMESTAMP, CC.CONTACTCATEGORY_ID\r\n" + 
						" fetch next ? ROWS only";
			}
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			// The language code is bound only when present, so in the other statement the
			// timestamp, cursor and limit placeholders move from positions 2 to 5 down to 1 to 4.
			if (languageCode != null) {
				stmt.setString(index++, languageCode);
			}
			// Rows after the cursor have a later timestamp, or the same timestamp and a higher ID.
			// For example, last timestamp T with cursor 7 skips (T, 5) and (T, 7) but returns (T,
			// 8).
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			// The limit is one above nrRecords, so a leftover row signals a further page without
			// being returned.
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = stmt.executeQuery();
	
			// This replaces the empty list; the driver's fetch size only sets the list's starting
			// capacity and does not limit how many rows are read.
			contactCategoryList = new ArrayList<>(rs.getFetchSize());
			while (contactCategoryList.size() < paginationInfo.getNrRecords() && rs.next()) {
				index = 1;
				contactCategoryID = rs.getLong(index++);
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
				ContactCategoryTypeDTO contactCategory = new ContactCategoryTypeDTO();
				contactCategory.setCode(rs.getString(index++));
				
				if (languageCode != null) {
					DescriptionTypeDTO contactCategoryDescription = new DescriptionTypeDTO();
					contactCategoryDescription.setLanguageCode(languageCode);
					// Column 4 in both statements is DEFAULTCONTACTCATEGORY; the description follows
					// it in column 5, one past the index reached after the code column.
					contactCategoryDescription.setDescription(rs.getString(index + 1));
					contactCategory.setDescriptions(Arrays.asList(contactCategoryDescription));
				} else {
					// Runs a separate statement on the same connection while the outer result set
					// is still open, once for each category on the page.
					contactCategory.setDescriptions(getAllDescriptionsForContactCategory(contactCategoryID));
				}
				contactCategoryList.add(contactCategory);
			}
			// True only when the look-ahead row exists, that is, when the query returned nrRecords
			// + 1 rows.
			hasNextPage = rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The cursor is the last category ID when another page exists, otherwise 0; the timestamp
		// is that of the last row read, or null if there were none.
		return new PaginableList<>(contactCategoryList, hasNextPage ? contactCategoryID : 0l, timestamp);
	}

	/**
	 * Query the database and return a list of {@link DescriptionTypeDTO} object of a contactCategory
	 * @param contactCategoryID id of the contact category
	 * @return list of descriptions
	 * @throws ServerArchipelException 
	 */
	private List<DescriptionTypeDTO> getAllDescriptionsForContactCategory(long contactCategoryID)
			throws ServerArchipelException {
		// Uses the same transaction connection as the caller; only this method's statement and
		// result set are closed.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<DescriptionTypeDTO> descriptions = new ArrayList<>();
		try {
			String sqlStatement = "select L.CODE, CCD.DESCRIPTION\r\n" + 
					"  from CONTACTCATEGORY_DESC CCD, LANGUAGES L\r\n" + 
					" where CCD.LANGUAGE_ID = L.LANGUAGE_ID\r\n" + 
					"   and CCD.CONTACTCATEGORY_ID = ?\r\n" + 
					"";
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, contactCategoryID);
			rs = stmt.executeQuery();
			// Each row gives one language code and its description; a category with no
			// descriptions yields an empty list.
			while (rs.next()) {
				DescriptionTypeDTO desc = new DescriptionTypeDTO();
				desc.setLanguageCode(rs.getString(1));
				desc.setDescription(rs.getString(2));
				descriptions.add(desc);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return descriptions;
	}
}
