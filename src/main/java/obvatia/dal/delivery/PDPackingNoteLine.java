/*
 * Maps packing note lines between PACKINGNOTELINE rows and PackingNoteLine objects, and adds the
 * queries and updates the delivery screens need. The constructor sets the inherited statement
 * strings, and create, store and loadInfo fill parameters that must line up with them. create and
 * store share bind, and every reader shares populate, so the order in COLUMNS, WRITE_COLUMNS, bind
 * and populate must stay the same. Referenced objects come back carrying only their ID, except in
 * getLines, which also fills codes and descriptions. The extra queries run on the current
 * Transaction's connection and pass failures to ExceptionHandlerServer.
 */
package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.FinishingMethodResource;
import obvatia.rest.client.entities.PackingNoteProductResponse;
import obvatia.rest.client.entities.ProductResource;
import obvatia.rest.client.entities.SizeDefinitionResource;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for PACKINGNOTELINE, the product lines of a packing note.
 */
@Repository
public class PDPackingNoteLine extends PersistenceDelegate<PackingNoteLine> {

	/**
	 * Every column of the table in select order, 42 in all. The line ID is column 1, the fields
	 * populate reads are columns 2 to 42, and getLines places its extra columns from 43 on. Adding
	 * a column here means changing populate and the 43 in getLines too.
	 */
	private static final String COLUMNS = "PACKINGNOTELINE.PACKINGNOTELINE_ID, PACKINGNOTELINE.PACKINGNOTE_ID, "
			+ "PACKINGNOTELINE.PRODUCT_ID, PACKINGNOTELINE.SIZEDEFINITION_ID, PACKINGNOTELINE.FINISHINGMETHOD_ID, "
			+ "PACKINGNOTELINE.CUSTOMCODE, PACKINGNOTELINE.CUSTOMDESC, PACKINGNOTELINE.PACKINGSEQUENCE, PACKINGNOTELINE.LOCATION, "
			+ "PACKINGNOTELINE.ORIGIN, PACKINGNOTELINE.PUTUPTYPE, PACKINGNOTELINE.STANDARDAMOUNT, PACKINGNOTELINE.VARIATIONAMOUNT, "
			+ "PACKINGNOTELINE.TOBEDELIVEREDAMOUNT, PACKINGNOTELINE.DELIVEREDAMOUNT, PACKINGNOTELINE.DELIVEREDAMOUNTNOPICKUP, "
			+ "PACKINGNOTELINE.DELIVEREDCOGQTY, PACKINGNOTELINE.CORRECTEDDELIVERY, PACKINGNOTELINE.REPLACEMENTQTY, "
			+ "PACKINGNOTELINE.AUTOREPLACEMENTQTY, PACKINGNOTELINE.UPDATERENTQTY, PACKINGNOTELINE.NOCHARGEFIRSTISSUE, "
			+ "PACKINGNOTELINE.NOCHARGEFIRSTISSUECOG, PACKINGNOTELINE.NOCHARGEACTIVESEASON, PACKINGNOTELINE.BUNDLEQTY, "
			+ "PACKINGNOTELINE.SCANNEDBUNDLES, PACKINGNOTELINE.NODELIVERYAMOUNT, PACKINGNOTELINE.NOCHARGEPREVREJECTED, "
			+ "PACKINGNOTELINE.NOCHARGEPREVSHORTAGE, PACKINGNOTELINE.ADJUSTMENTREASON_ID, PACKINGNOTELINE.FREEOFCHARGEREASON_ID, "
			+ "PACKINGNOTELINE.TAXGROUPCODE, PACKINGNOTELINE.TAXPERCENTAGE, PACKINGNOTELINE.PRICE, PACKINGNOTELINE.DISCOUNT, "
			+ "PACKINGNOTELINE.PRICECOG, PACKINGNOTELINE.AMOUNT, PACKINGNOTELINE.INVOICEHEADER_ID, "
			+ "PACKINGNOTELINE.CREATIONSYSTEMUSER_ID, PACKINGNOTELINE.CREATIONTIMESTAMP, PACKINGNOTELINE.SYSTEMUSER_ID, "
			+ "PACKINGNOTELINE.TIMESTAMP ";

	/**
	 * The always-true 0 = 0 lets callers append each condition with a leading "and" without
	 * checking whether a where clause already exists.
	 */
	private static final String SELECT_ALL = "select " + COLUMNS + " from PACKINGNOTELINE where 0 = 0 ";

	/**
	 * Columns written by both insert and update, in exactly the order bind sets them. The ID and
	 * creation columns are left out, so an update never changes them. Commas may appear only
	 * between names, because STORE is built by replacing each comma.
	 */
	private static final String WRITE_COLUMNS = "PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, CUSTOMCODE, "
			+ "CUSTOMDESC, PACKINGSEQUENCE, LOCATION, ORIGIN, PUTUPTYPE, STANDARDAMOUNT, VARIATIONAMOUNT, TOBEDELIVEREDAMOUNT, "
			+ "DELIVEREDAMOUNT, DELIVEREDAMOUNTNOPICKUP, DELIVEREDCOGQTY, CORRECTEDDELIVERY, REPLACEMENTQTY, AUTOREPLACEMENTQTY, "
			+ "UPDATERENTQTY, NOCHARGEFIRSTISSUE, NOCHARGEFIRSTISSUECOG, NOCHARGEACTIVESEASON, BUNDLEQTY, SCANNEDBUNDLES, "
			+ "NODELIVERYAMOUNT, NOCHARGEPREVREJECTED, NOCHARGEPREVSHORTAGE, ADJUSTMENTREASON_ID, FREEOFCHARGEREASON_ID, "
			+ "TAXGROUPCODE, TAXPERCENTAGE, PRICE, DISCOUNT, PRICECOG, AMOUNT, INVOICEHEADER_ID, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Count of names in WRITE_COLUMNS and of parameters bind sets, so it must change whenever they
	 * do.
	 */
	private static final int NO_WRITE_COLUMNS = 39;

	public PDPackingNoteLine() {
		// Three leading columns (ID, creation user, creation time) plus the 39 write columns, so
		// getParams is asked for 42 parameters, the number create binds.
		CREATE = "insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, CREATIONSYSTEMUSER_ID, CREATIONTIMESTAMP, " + WRITE_COLUMNS
				+ ") values (" + getParams(NO_WRITE_COLUMNS + 3) + ")";
		// Each comma becomes " = ?," and the last name gets " = ?" appended, e.g. "PACKINGNOTE_ID,
		// PRODUCT_ID" turns into "PACKINGNOTE_ID = ?, PRODUCT_ID = ?". The line ID is then the
		// 40th parameter.
		STORE = "update PACKINGNOTELINE set " + WRITE_COLUMNS.replace(",", " = ?,") + " = ? where PACKINGNOTELINE_ID = ?";
		REMOVE = "delete from PACKINGNOTELINE where PACKINGNOTELINE_ID = ?";
		LOAD = SELECT_ALL + " and PACKINGNOTELINE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PACKINGNOTELINE where PACKINGNOTELINE_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PackingNoteLine pnl) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, pnl.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as a SQLException with vendor code 1403 instead of leaving
			// the object unfilled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, pnl);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PackingNoteLine pnl, long sysUserID) throws Exception {
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "PACKINGNOTELINE");
		} catch (Exception ex) {
			// A failure to get the next ID is rethrown as a SQLException with the localized
			// message, keeping the cause.
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		// The ID is set on the object before the insert runs, so the caller's object carries it.
		pnl.setID(id);
		int index = 1;
		stmt.setLong(index++, id);
		// Creation data already on the object is kept, otherwise the acting user and the current
		// time are used. For example, creation user 0 with sysUserID 17 stores 17.
		stmt.setLong(index++, pnl.getCreationSystemUserId() > 0 ? pnl.getCreationSystemUserId() : sysUserID);
		stmt.setTimestamp(index++, pnl.getCreationTimestamp() != null ? pnl.getCreationTimestamp() : Timestamp.valueOf(LocalDateTime.now()));
		// bind fills parameters 4 to 42. The insert's row count is not checked.
		bind(stmt, index, pnl, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PackingNoteLine pnl, long sysUserID) throws Exception {
		// bind fills parameters 1 to 39 and returns 40, the position of the where-clause ID.
		int index = bind(stmt, 1, pnl, sysUserID);
		stmt.setLong(index, pnl.getID());
		// Zero updated rows means the line no longer exists, and it is reported with the same 1403
		// code as a failed load.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Binds the 39 write columns starting at index and returns the next free index. The
	 * last-change user and time are always sysUserID and now, never the values held on the object.
	 */
	private static int bind(PreparedStatement stmt, int index, PackingNoteLine pnl, long sysUserID) throws SQLException {
		setID(stmt, index++, pnl.getPackingNote());
		setID(stmt, index++, pnl.getProduct());
		setID(stmt, index++, pnl.getSizeDefinition());
		setID(stmt, index++, pnl.getFinishingMethod());
		stmt.setString(index++, pnl.getCustomCode());
		stmt.setString(index++, pnl.getCustomDesc());
		stmt.setInt(index++, pnl.getPackingSequence());
		stmt.setString(index++, pnl.getLocation());
		stmt.setInt(index++, pnl.getOrigin());
		stmt.setInt(index++, pnl.getPutUpType());
		stmt.setInt(index++, pnl.getStandardAmount());
		stmt.setInt(index++, pnl.getVariationAmount());
		stmt.setInt(index++, pnl.getToBeDeliveredAmount());
		stmt.setInt(index++, pnl.getDeliveredAmount());
		stmt.setInt(index++, pnl.getDeliveredAmountNoPickup());
		stmt.setInt(index++, pnl.getDeliveredCogQty());
		stmt.setInt(index++, pnl.getCorrectedDelivery());
		stmt.setInt(index++, pnl.getReplacementQty());
		stmt.setInt(index++, pnl.getAutoReplacementQty());
		stmt.setInt(index++, pnl.getUpdateRentQty());
		stmt.setInt(index++, pnl.getNoChargeFirstIssue());
		stmt.setInt(index++, pnl.getNoChargeFirstIssueCog());
		stmt.setInt(index++, pnl.getNoChargeActiveSeason());
		stmt.setInt(index++, pnl.getBundleQty());
		stmt.setLong(index++, pnl.getScannedBundles());
		stmt.setInt(index++, pnl.getNoDeliveryAmount());
		stmt.setInt(index++, pnl.getNoChargePrevRejected());
		stmt.setInt(index++, pnl.getNoChargePrevShortage());
		setID(stmt, index++, pnl.getAdjustmentReason());
		setID(stmt, index++, pnl.getFreeOfChargeReason());
		stmt.setString(index++, pnl.getTaxGroupCode());
		stmt.setDouble(index++, pnl.getTaxPercentage());
		// Price and PriceCOG go through setDouble, so an unknown value is stored as NULL rather
		// than 0. The other decimals are bound directly and always stored as numbers.
		setDouble(stmt, index++, pnl.getPrice());
		stmt.setDouble(index++, pnl.getDiscount());
		setDouble(stmt, index++, pnl.getPriceCOG());
		stmt.setDouble(index++, pnl.getAmount());
		setID(stmt, index++, pnl.getInvoiceHeader());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	/**
	 * A missing reference and an ID of 0 or less both become NULL, so a referenced object without
	 * a saved ID is never written as a foreign key.
	 */
	private static void setID(PreparedStatement stmt, int index, obvatia.bl.PersistentObject po) throws SQLException {
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	private static void setDouble(PreparedStatement stmt, int index, Double value) throws SQLException {
		if (value != null)
			stmt.setDouble(index, value);
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	/**
	 * wasNull is needed because getDouble returns 0 for a NULL column. This lets populate return
	 * null for a price that was never set.
	 */
	private static Double getDouble(ResultSet rs, int index) throws SQLException {
		double value = rs.getDouble(index);
		return rs.wasNull() ? null : value;
	}

	/**
	 * Reads a row of SELECT_ALL from column 2 on.
	 */
	private static void populate(ResultSet rs, PackingNoteLine pnl) throws SQLException {
		// Column 1, the line ID, is skipped because callers construct the object from it. Each
		// foreign key is tested with wasNull right after it is read, since getLong turns NULL into
		// 0.
		int index = 2;
		long id = rs.getLong(index++);
		pnl.setPackingNote(rs.wasNull() ? null : new PackingNote(id));
		id = rs.getLong(index++);
		pnl.setProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(index++);
		pnl.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(index++);
		pnl.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		pnl.setCustomCode(rs.getString(index++));
		pnl.setCustomDesc(rs.getString(index++));
		pnl.setPackingSequence(rs.getInt(index++));
		pnl.setLocation(rs.getString(index++));
		pnl.setOrigin(rs.getInt(index++));
		pnl.setPutUpType(rs.getInt(index++));
		pnl.setStandardAmount(rs.getInt(index++));
		pnl.setVariationAmount(rs.getInt(index++));
		pnl.setToBeDeliveredAmount(rs.getInt(index++));
		pnl.setDeliveredAmount(rs.getInt(index++));
		pnl.setDeliveredAmountNoPickup(rs.getInt(index++));
		pnl.setDeliveredCogQty(rs.getInt(index++));
		pnl.setCorrectedDelivery(rs.getInt(index++));
		pnl.setReplacementQty(rs.getInt(index++));
		pnl.setAutoReplacementQty(rs.getInt(index++));
		pnl.setUpdateRentQty(rs.getInt(index++));
		pnl.setNoChargeFirstIssue(rs.getInt(index++));
		pnl.setNoChargeFirstIssueCog(rs.getInt(index++));
		pnl.setNoChargeActiveSeason(rs.getInt(index++));
		pnl.setBundleQty(rs.getInt(index++));
		pnl.setScannedBundles(rs.getLong(index++));
		pnl.setNoDeliveryAmount(rs.getInt(index++));
		pnl.setNoChargePrevRejected(rs.getInt(index++));
		pnl.setNoChargePrevShortage(rs.getInt(index++));
		id = rs.getLong(index++);
		pnl.setAdjustmentReason(rs.wasNull() ? null : new ReasonCode(id));
		id = rs.getLong(index++);
		pnl.setFreeOfChargeReason(rs.wasNull() ? null : new ReasonCode(id));
		pnl.setTaxGroupCode(rs.getString(index++));
		pnl.setTaxPercentage(rs.getDouble(index++));
		pnl.setPrice(getDouble(rs, index++));
		pnl.setDiscount(rs.getDouble(index++));
		pnl.setPriceCOG(getDouble(rs, index++));
		pnl.setAmount(rs.getDouble(index++));
		id = rs.getLong(index++);
		pnl.setInvoiceHeader(rs.wasNull() ? null : new InvoiceHeader(id));
		// Creation fields are read back here although bind never writes them; only the insert in
		// create sets them.
		pnl.setCreationSystemUserId(rs.getLong(index++));
		pnl.setCreationTimestamp(rs.getTimestamp(index++));
		pnl.setSystemUserID(rs.getLong(index++));
		pnl.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public ArrayList<PackingNoteLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PackingNoteLine> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			// getSQLWhere returns null when there are no criteria. Variables are bound only when
			// it returns a clause, so the binding matches the placeholders it added.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// The ID after the packing sequence makes the order stable when sequences are equal.
			stmt = con.prepareStatement(sqlStatement + " order by PACKINGNOTELINE.PACKINGSEQUENCE, PACKINGNOTELINE.PACKINGNOTELINE_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				PackingNoteLine pnl = new PackingNoteLine(rs.getLong(1));
				populate(rs, pnl);
				al.add(pnl);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only these five properties can be used in selection criteria, each mapped to a
		// table-qualified column. Any other name throws IllegalArgumentException.
		if (property.equals("packingNote"))
			return "PACKINGNOTELINE.PACKINGNOTE_ID";
		else if (property.equals("product"))
			return "PACKINGNOTELINE.PRODUCT_ID";
		else if (property.equals("sizeDefinition"))
			return "PACKINGNOTELINE.SIZEDEFINITION_ID";
		else if (property.equals("finishingMethod"))
			return "PACKINGNOTELINE.FINISHINGMETHOD_ID";
		else if (property.equals("invoiceHeader"))
			return "PACKINGNOTELINE.INVOICEHEADER_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The lines of the note read by the given extra condition, with code and session-language
	 * description of product, size and finishing method.
	 */
	private List<PackingNoteLine> getLines(long packingNoteID, String extraCondition) throws ServerArchipelException {
		// The session must have a current language, because descriptions are fetched in it.
		long languageID = getSession().getCurrentLanguage().getID();
		// extraCondition is pasted into the SQL text as is, so it must be a fixed fragment that
		// starts with "and", or be empty. The outer joins keep lines whose product, size or
		// finishing method is missing; their extra columns are then NULL.
		String sqlStatement = "select " + COLUMNS + ",\n"
				+ "       P.CODE, " + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + ",\n"
				+ "       SD.CODE, " + getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(languageID)) + ",\n"
				+ "       FM.CODE, " + getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf(languageID)) + "\n"
				+ "  from PACKINGNOTELINE\n"
				+ "  left outer join PRODUCT P on P.PRODUCT_ID = PACKINGNOTELINE.PRODUCT_ID\n"
				+ "  left outer join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PACKINGNOTELINE.SIZEDEFINITION_ID\n"
				+ "  left outer join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = PACKINGNOTELINE.FINISHINGMETHOD_ID\n"
				+ " where PACKINGNOTELINE.PACKINGNOTE_ID = ? " + extraCondition + "\n"
				+ " order by PACKINGNOTELINE.PACKINGSEQUENCE, P.CODE, SD.CODE";
		List<PackingNoteLine> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, packingNoteID);
			rs = stmt.executeQuery();
			// COLUMNS fills columns 1 to 42, so the code and description pairs are product 43-44,
			// size 45-46 and finishing method 47-48.
			int firstExtra = 43;
			while (rs.next()) {
				PackingNoteLine pnl = new PackingNoteLine(rs.getLong(1));
				populate(rs, pnl);
				int index = firstExtra;
				// Extras are copied only onto references that exist, which also skips the NULL
				// columns the outer joins produce.
				if (pnl.getProduct() != null) {
					pnl.getProduct().setCode(rs.getString(index));
					// Only the product gets a plain description in addition to the language
					// description; size and finishing method get only the latter.
					pnl.getProduct().setDescription(rs.getString(index + 1));
					pnl.getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index + 1)));
				}
				// The index advances whether or not the reference was present, which keeps each
				// pair at its fixed column.
				index += 2;
				if (pnl.getSizeDefinition() != null) {
					pnl.getSizeDefinition().setCode(rs.getString(index));
					pnl.getSizeDefinition().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index + 1)));
				}
				index += 2;
				if (pnl.getFinishingMethod() != null) {
					pnl.getFinishingMethod().setCode(rs.getString(index));
					pnl.getFinishingMethod().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index + 1)));
				}
				result.add(pnl);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	public List<PackingNoteLine> getPackingNoteLines(long packingNoteID) throws ServerArchipelException {
		// An empty condition returns every line of the note.
		return getLines(packingNoteID, "");
	}

	/**
	 * The lines a correction note may correct: those not invoiced yet.
	 */
	public List<PackingNoteLine> getPackingNoteLinesForConfirmPackingCorrection(long packingNoteID) throws ServerArchipelException {
		return getLines(packingNoteID, "and PACKINGNOTELINE.INVOICEHEADER_ID is null");
	}

	/**
	 * The ID of the note's line for product, size and finishing method, -1 when there is none.
	 */
	public long getPackingNoteLine(long packingNoteID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException {
		// min() makes the query return exactly one row, with NULL when nothing matches, so wasNull
		// chooses between an ID and -1. If duplicates exist, the lowest ID wins. Because of the =
		// tests, a line with a NULL size or finishing method is never found.
		String sqlStatement = "select min(PACKINGNOTELINE_ID) from PACKINGNOTELINE where PACKINGNOTE_ID = ? and PRODUCT_ID = ? "
				+ "and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, packingNoteID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeDefinitionID);
			stmt.setLong(4, finishingMethodID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1);
				if (!rs.wasNull())
					return id;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/**
	 * Weight of what is delivered on the note: theoretical product weight times delivered amount.
	 */
	public double getPackingNoteTotalWeight(long packingNoteID) throws ServerArchipelException {
		// The inner join drops lines without a product, and NVL turns the NULL sum of zero rows
		// into 0. For example, weights 0.5 and 1.2 delivered 10 and 5 times give 5.0 + 6.0 = 11.0.
		String sqlStatement = "select NVL(sum(P.THEORETICALWEIGHT * PNL.DELIVEREDAMOUNT), 0)\n"
				+ "  from PACKINGNOTELINE PNL\n"
				+ "  join PRODUCT P on P.PRODUCT_ID = PNL.PRODUCT_ID\n"
				+ " where PNL.PACKINGNOTE_ID = ?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, packingNoteID);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getDouble(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/**
	 * Writes the delivered amount, bundle and scan counts and corrected delivery the client sent
	 * for each line.
	 */
	public void updateDeliveredQuantities(List<PackingNoteLine> packingNoteLines) throws ServerArchipelException {
		// Only these four quantities and the change data are written; the line's other columns
		// keep their stored values.
		String sqlStatement = "update PACKINGNOTELINE set DELIVEREDAMOUNT = ?, BUNDLEQTY = ?, SCANNEDBUNDLES = ?, CORRECTEDDELIVERY = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTELINE_ID = ?";
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// One timestamp is taken for the whole batch, so every line in the call gets the same
			// change time.
			Timestamp now = Timestamp.valueOf(LocalDateTime.now());
			// The single prepared statement is rebound and executed once per line. An empty list
			// executes nothing.
			for (PackingNoteLine pnl : packingNoteLines) {
				int index = 1;
				stmt.setInt(index++, pnl.getDeliveredAmount());
				stmt.setInt(index++, pnl.getBundleQty());
				stmt.setLong(index++, pnl.getScannedBundles());
				stmt.setInt(index++, pnl.getCorrectedDelivery());
				stmt.setLong(index++, getSysUserID());
				stmt.setTimestamp(index++, now);
				stmt.setLong(index, pnl.getID());
				// A missing line stops the loop with an error; lines updated before it are not
				// undone here.
				if (stmt.executeUpdate() == 0)
					throw new SQLException("", "", 1403);
				// The objects get the same user and time that were written, so they match their
				// rows without a reload.
				pnl.setSystemUserID(getSysUserID());
				pnl.setTimestamp(now);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * A line removed from a note that is part of a bulk note is taken off the bulk note too: the
	 * bulk line of the same product, size and finishing method loses the line's quantities, and
	 * is deleted when nothing remains on it.
	 */
	public void synchronizeBulkPackingNoteLineRemove(long bulkNoteID, PackingNoteLine pnl) throws ServerArchipelException {
		// The bulk line is found by equality on all three IDs, so a line missing any of them
		// cannot have a bulk counterpart.
		if (pnl.getProduct() == null || pnl.getSizeDefinition() == null || pnl.getFinishingMethod() == null)
			return;
		long bulkLineID = getPackingNoteLine(bulkNoteID, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(),
				pnl.getFinishingMethod().getID());
		// Here -1 means the bulk note has no such line, and nothing is changed.
		if (bulkLineID <= 0)
			return;
		PackingNoteLine bulkLine = new PackingNoteLine(bulkLineID);
		// The bulk line is read in full because store rewrites every write column.
		loadInfo(bulkLine);
		bulkLine.setStandardAmount(Math.max(0, bulkLine.getStandardAmount() - pnl.getStandardAmount()));
		bulkLine.setVariationAmount(bulkLine.getVariationAmount() - pnl.getVariationAmount());
		bulkLine.setToBeDeliveredAmount(Math.max(0, bulkLine.getToBeDeliveredAmount() - pnl.getToBeDeliveredAmount()));
		bulkLine.setDeliveredAmount(Math.max(0, bulkLine.getDeliveredAmount() - pnl.getDeliveredAmount()));
		bulkLine.setDeliveredCogQty(Math.max(0, bulkLine.getDeliveredCogQty() - pnl.getDeliveredCogQty()));
		// Only the standard, to-be-delivered and delivered amounts decide removal; a remaining
		// variation or COG quantity does not keep the line.
		if (bulkLine.getStandardAmount() == 0 && bulkLine.getToBeDeliveredAmount() == 0 && bulkLine.getDeliveredAmount() == 0)
			remove(bulkLineID);
		else
			store(bulkLine);
	}

	/**
	 * Products that can be added to the note: those on the distribution point's product list
	 * (type 1) and, after them, those on the customer's product list active on the delivery date
	 * (type 2), leaving out what is already on the note. The bundle quantity is the packing
	 * amount of the product size.
	 */
	public List<PackingNoteProductResponse> getProductsForAddToPackingNote(long packingNoteID, long distributionPointID,
			Date deliveryDate, long customerID) throws ServerArchipelException {
		long languageID = getSession().getCurrentLanguage().getID();
		String lang = String.valueOf(languageID);
		// Used in both halves of the union, adding one packing note placeholder each time. A list
		// entry is left out only when a line with the same three IDs is already on the note.
		String notOnNote = "   and not exists (select 1 from PACKINGNOTELINE PNL\n"
				+ "                    where PNL.PACKINGNOTE_ID = ?\n"
				+ "                      and PNL.PRODUCT_ID = L.PRODUCT_ID\n"
				+ "                      and PNL.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID\n"
				+ "                      and PNL.FINISHINGMETHOD_ID = L.FINISHINGMETHOD_ID)\n";
		// Grouping by the three IDs with min(TYPE) lists a product that is on both lists once, as
		// type 1. The inner joins drop entries whose product, size or finishing method row is
		// missing. The outer join to PRODUCTSIZE keeps entries that have no packing amount. The
		// customer list's dates include both ends.
		String sqlStatement = "select X.TYPE, X.PRODUCT_ID, PCODE, PDESC, X.SIZEDEFINITION_ID, SCODE, SDESC, X.FINISHINGMETHOD_ID, FCODE, FDESC, PS.PACKINGAMOUNT\n"
				+ "  from (select min(TYPE) TYPE, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID\n"
				+ "          from (select 1 TYPE, L.PRODUCT_ID, L.SIZEDEFINITION_ID, L.FINISHINGMETHOD_ID\n"
				+ "                  from PRODUCTLISTPERDISTRIBPOINT L\n"
				+ "                 where L.DISTRIBUTIONPOINT_ID = ?\n" + notOnNote
				+ "                union\n"
				+ "                select 2 TYPE, L.PRODUCT_ID, L.SIZEDEFINITION_ID, L.FINISHINGMETHOD_ID\n"
				+ "                  from PRODUCTLISTPERCUSTOMER L\n"
				+ "                 where L.CUSTOMER_ID = ?\n"
				+ "                   and ? between L.DATEACTIVE and L.DATEINACTIVE\n" + notOnNote
				+ "               ) group by PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) X\n"
				+ "  join (select P.PRODUCT_ID PID, P.CODE PCODE, " + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", lang) + " PDESC from PRODUCT P) PR\n"
				+ "    on PR.PID = X.PRODUCT_ID\n"
				+ "  join (select SD.SIZEDEFINITION_ID SID, SD.CODE SCODE, " + getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION", lang) + " SDESC from SIZEDEFINITION SD) SZ\n"
				+ "    on SZ.SID = X.SIZEDEFINITION_ID\n"
				+ "  join (select FM.FINISHINGMETHOD_ID FID, FM.CODE FCODE, " + getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD", lang) + " FDESC from FINISHINGMETHOD FM) FI\n"
				+ "    on FI.FID = X.FINISHINGMETHOD_ID\n"
				+ "  left outer join PRODUCTSIZE PS\n"
				+ "    on PS.PRODUCT_ID = X.PRODUCT_ID and PS.SIZEDEFINITION_ID = X.SIZEDEFINITION_ID\n"
				+ " order by TYPE, PCODE, SCODE, FCODE";
		List<PackingNoteProductResponse> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			int index = 1;
			// Parameters follow their order in the SQL text: distribution point, note, customer,
			// delivery date, then the note again.
			stmt.setLong(index++, distributionPointID);
			stmt.setLong(index++, packingNoteID);
			stmt.setLong(index++, customerID);
			stmt.setDate(index++, deliveryDate);
			stmt.setLong(index, packingNoteID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				PackingNoteProductResponse response = new PackingNoteProductResponse();
				response.setType(rs.getInt(index++));
				ProductResource product = new ProductResource();
				product.setId(rs.getLong(index++));
				product.setCode(rs.getString(index++));
				product.setDescription(rs.getString(index++));
				response.setProduct(product);
				SizeDefinitionResource size = new SizeDefinitionResource();
				size.setId(rs.getLong(index++));
				size.setCode(rs.getString(index++));
				size.setDescription(rs.getString(index++));
				response.setSizeDefinition(size);
				FinishingMethodResource finishingMethod = new FinishingMethodResource();
				finishingMethod.setId(rs.getLong(index++));
				finishingMethod.setCode(rs.getString(index++));
				finishingMethod.setDescription(rs.getString(index++));
				response.setFinishingMethod(finishingMethod);
				// A NULL packing amount reads as a bundle quantity of 0.
				response.setBundleQty(rs.getInt(index));
				result.add(response);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
