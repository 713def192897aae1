/*
 * Persists weighing categories in WEIGHINGCATEGORY and keeps their translated descriptions in
 * WEIGHINGCATEGORY_DESC through a DescriptionObjectPDHelper. It also answers two lookups: the
 * categories a customer may use today, and the default category for a packing note. The
 * constructor fills the inherited SQL fields from the static builders, and every select shares one
 * column order so readRow can read by position. The actionsAfterCreatePO and actionsAfterStorePO
 * overrides write the descriptions, and loadDetails reads them back. Both depend on the helper
 * that postConstruct initializes.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import jakarta.annotation.PostConstruct;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDWeighingCategory extends PersistenceDelegate<WeighingCategory> {

	public PDWeighingCategory() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<WeighingCategory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WeighingCategory> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			// Rows are sorted by CODE. The where clause and its bound variables are added only
			// when the criteria produce a where text.
			stmt = con.prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The list is created only after the query runs. If an earlier step fails and the
			// handler returns, null is returned instead of an empty list.
			al = new ArrayList<WeighingCategory>();
			while (rs.next()) {
				WeighingCategory weighingCategory = new WeighingCategory(rs.getLong(1));
				readRow(rs, weighingCategory, 2);
				al.add(weighingCategory);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WeighingCategory weighingCategory) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, weighingCategory.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, weighingCategory, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, WeighingCategory weighingCategory, int index) throws SQLException {
		weighingCategory.setCode(rs.getString(index++));
		// ACTIVE reads as true only for exactly "Y". "N", any other value and null all read as
		// false.
		weighingCategory.setActive("Y".equals(rs.getString(index++)));
		long turnoverGroupID = rs.getLong(index++);
		// Checking wasNull after getLong tells a null TURNOVERGROUP_ID apart from a stored 0. A
		// null leaves the turnover group null.
		weighingCategory.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(turnoverGroupID));
		weighingCategory.setSystemUserID(rs.getLong(index++));
		weighingCategory.setTimestamp(rs.getTimestamp(index++));
		// Started at 2, this method reads columns 2 to 6 and returns 7. That is the position of
		// the extra description column in getWeighingCategoriesForCustomer.
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, WeighingCategory weighingCategory, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// A failure to get the next ID is wrapped in an SQLException with the localized
				// msgFail_to_get_nextID message, which keeps the method's declared exception type.
				id = getTableNextID(Transaction.getConnection(), "WEIGHINGCATEGORY");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			weighingCategory.setID(id);
			// The ID takes the first insert placeholder. The update binds it last instead, after
			// the five set columns, so both statements share the bindings in between.
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, weighingCategory.getCode());
		stmt.setString(index++, weighingCategory.isActive() ? "Y" : "N");
		// A missing turnover group is written as a numeric SQL NULL, which readRow turns back into
		// null.
		if (weighingCategory.getTurnoverGroup() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, weighingCategory.getTurnoverGroup().getID());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, weighingCategory.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row raises vendor code 1403, the same signal loadInfo uses for
		// a missing row.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, WeighingCategory po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, WeighingCategory po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select WEIGHINGCATEGORY_ID, CODE, ACTIVE, TURNOVERGROUP_ID, SYSTEMUSER_ID, TIMESTAMP from WEIGHINGCATEGORY";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where WEIGHINGCATEGORY_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVE, TURNOVERGROUP_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
	}

	private static String getSQLUpdate() {
		return "update WEIGHINGCATEGORY set CODE = ?, ACTIVE = ?, TURNOVERGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEIGHINGCATEGORY_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from WEIGHINGCATEGORY where WEIGHINGCATEGORY_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from WEIGHINGCATEGORY where WEIGHINGCATEGORY_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Property names match without regard to case. Both the property turnoverGroup and the
		// column name TURNOVERGROUP_ID map to the same column, and any other name throws
		// IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "WEIGHINGCATEGORY_ID";
		else if (property.equalsIgnoreCase("code"))
			return "CODE";
		else if (property.equalsIgnoreCase("active"))
			return "ACTIVE";
		else if (property.equalsIgnoreCase("turnoverGroup"))
			return "TURNOVERGROUP_ID";
		else if (property.equalsIgnoreCase("TURNOVERGROUP_ID"))
			return "TURNOVERGROUP_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * This helper is injected into a field, so it is not yet set when the constructor runs. Its
	 * table is therefore configured in postConstruct.
	 */
	@Autowired
	private DescriptionObjectPDHelper pdDescriptionObject;

	@PostConstruct
	public void postConstruct() {
		pdDescriptionObject.initialize("WEIGHINGCATEGORY_DESC");
	}

	@Override
	public void loadDetails(WeighingCategory weighingCategory) throws ServerArchipelException {
		try {
			weighingCategory.setAllDescriptions(pdDescriptionObject.loadDescriptions(weighingCategory.getID()));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	protected void actionsAfterCreatePO(WeighingCategory weighingCategory) throws ServerArchipelException {
		try {
			// createOrStore has already set the new ID on the object, so the descriptions are
			// stored under that ID.
			pdDescriptionObject.storeDescriptions(weighingCategory.getID(), getSysUserID(), weighingCategory.getAllDescriptions());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	protected void actionsAfterStorePO(WeighingCategory weighingCategory) throws ServerArchipelException {
		try {
			pdDescriptionObject.storeDescriptions(weighingCategory.getID(), getSysUserID(), weighingCategory.getAllDescriptions());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * The weighing categories the customer has today for clean and/or soiled weighing, whose
	 * activity the customer has with the given invoice and process business units (-1 or 0: any).
	 */
	public List<WeighingCategory> getWeighingCategoriesForCustomer(long customerID, boolean selectClean, boolean selectSoil,
			long invoiceBusinessUnitID, long processBusinessUnitID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<WeighingCategory> result = new ArrayList<>();
		try {
			// distinct removes repeats when the customer has several matching
			// WEIGHINGCATEGPERCUSTOMER rows for one category. A customer link is active when
			// DATEACTIVE <= today < DATEINACTIVE, so a link whose DATEINACTIVE is today is
			// excluded. With selectClean and selectSoil both false, no clean or soiled condition
			// is added. A business unit ID of 0 or less drops its condition.
			String sqlStatement = "select distinct WC.WEIGHINGCATEGORY_ID, WC.CODE, WC.ACTIVE, WC.TURNOVERGROUP_ID, WC.SYSTEMUSER_ID, WC.TIMESTAMP, "
					+ getCFsDescriptionSubSelect("WC.WEIGHINGCATEGORY_ID", "WEIGHINGCATEGORY")
					+ "  from WEIGHINGCATEGORY WC, WEIGHINGCATEGPERCUSTOMER WCPC"
					+ " where WCPC.WEIGHINGCATEGORY_ID = WC.WEIGHINGCATEGORY_ID"
					+ "   and WCPC.CUSTOMER_ID = ?"
					+ "   and WCPC.DATEACTIVE <= ? and WCPC.DATEINACTIVE > ?"
					+ (selectClean ? " and WCPC.WEIGHTCLEAN = 'Y'" : "")
					+ (selectSoil ? " and WCPC.WEIGHTSOILED = 'Y'" : "")
					+ "   and exists (select 1 from CUSTOMERACTIVITIES CA"
					+ "                where CA.CUSTOMER_ID = WCPC.CUSTOMER_ID"
					+ "                  and CA.ACTIVITY_ID = WC.ACTIVITY_ID"
					+ (invoiceBusinessUnitID > 0 ? " and CA.INVOICEBUSINESSUNIT_ID = ?" : "")
					+ (processBusinessUnitID > 0 ? " and CA.PROCESSBUSINESSUNIT_ID = ?" : "")
					+ "              )"
					+ " order by WC.CODE";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			Date today = Date.valueOf(LocalDate.now());
			// Values are bound in placeholder order. The current language ID comes first, for the
			// placeholder in the description sub-select of the select list, then the customer,
			// today twice, and whichever business unit IDs were added to the text.
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, customerID);
			stmt.setDate(index++, today);
			stmt.setDate(index++, today);
			if (invoiceBusinessUnitID > 0)
				stmt.setLong(index++, invoiceBusinessUnitID);
			if (processBusinessUnitID > 0)
				stmt.setLong(index++, processBusinessUnitID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				WeighingCategory weighingCategory = new WeighingCategory(rs.getLong(1));
				int next = readRow(rs, weighingCategory, 2);
				// The description column follows the six category columns, at the index readRow
				// returns. It is attached in the session's current language.
				weighingCategory.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(next)));
				result.add(weighingCategory);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The weighing category of the standard delivery of the packing note's distribution point;
	 * null when it has none.
	 */
	public WeighingCategory getDefaultWeighingCategoryForPackingNote(long packingNoteID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Among the standard deliveries of the packing note's distribution point that have a
			// weighing category, the one with the lowest STANDARDDELIVERY_ID wins. Only its
			// category ID is selected, and load then fills in the rest.
			stmt = con.prepareStatement("select SD.WEIGHINGCATEGORY_ID from PACKINGNOTE PN, STANDARDDELIVERY SD"
					+ " where PN.PACKINGNOTE_ID = ? and SD.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID"
					+ "   and SD.WEIGHINGCATEGORY_ID is not null order by SD.STANDARDDELIVERY_ID");
			stmt.setLong(1, packingNoteID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				WeighingCategory weighingCategory = new WeighingCategory(rs.getLong(1));
				load(weighingCategory);
				return weighingCategory;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// null is returned when no such standard delivery exists, or when the handler returns
		// after an error.
		return null;
	}
}
