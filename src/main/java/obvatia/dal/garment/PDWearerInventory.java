/*
 * Reads and writes WEARERINVENTORY rows. Each row holds, for one wearer employment, product, size
 * and finishing method, the active dates, the maximum and free-of-charge quantities and the counts
 * in circulation. The constructor sets the SQL the base class runs. loadInfo and getCollection
 * read rows through populate, and create and store bind through bind, so both pairs depend on the
 * column order of SELECT_ALL and CREATE. It also moves the circulating counts by one on a scan,
 * calls a database package function to bring inventories in line, and filters a given list in
 * memory for depreciation loss invoicing.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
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
 * Persistence delegate for WEARERINVENTORY: what a wearer (employment) is entitled to per product,
 * size and finishing method (maximum and free-of-charge quantities) and has in circulation.
 */
@Repository
public class PDWearerInventory extends PersistenceDelegate<WearerInventory> {

	/**
	 * The always-true 0 = 0 lets LOAD and getCollection append conditions with and.
	 * PERSONALIZEDGARMENT is read here but is in neither CREATE nor STORE, so this class never
	 * writes it.
	 */
	private static final String SELECT_ALL = "select WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
			+ "FINISHINGMETHOD_ID, DATEACTIVE, DATEINACTIVE, MAXINVENTORY, MAXFREEOFCHARGE, CIRCINVENTORY, CIRCINVCOG, FREEOFCHARGEQTY, "
			+ "SYSTEMUSER_ID, TIMESTAMP, PERSONALIZEDGARMENT from WEARERINVENTORY where 0 = 0 ";

	public PDWearerInventory() {
		CREATE = "insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "DATEACTIVE, DATEINACTIVE, MAXINVENTORY, MAXFREEOFCHARGE, CIRCINVENTORY, CIRCINVCOG, FREEOFCHARGEQTY, SYSTEMUSER_ID, "
				+ "TIMESTAMP) values (" + getParams(14) + ")";
		STORE = "update WEARERINVENTORY set WEAREREMPLOYMENT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, "
				+ "DATEACTIVE = ?, DATEINACTIVE = ?, MAXINVENTORY = ?, MAXFREEOFCHARGE = ?, CIRCINVENTORY = ?, CIRCINVCOG = ?, "
				+ "FREEOFCHARGEQTY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?";
		REMOVE = "delete from WEARERINVENTORY where WEARERINVENTORY_ID = ?";
		LOAD = SELECT_ALL + " and WEARERINVENTORY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEARERINVENTORY where WEARERINVENTORY_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WearerInventory wi) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, wi.getID());
			rs = stmt.executeQuery();
			// A missing row is raised as an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, wi);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void populate(ResultSet rs, WearerInventory wi) throws SQLException {
		// Column 1, the ID, is read by the caller, so populate starts at 2. Foreign keys are read
		// without a wasNull check, so a null column gives a reference object with ID 0.
		int index = 2;
		wi.setWearerEmployment(new WearerEmployment(rs.getLong(index++)));
		wi.setProduct(new Product(rs.getLong(index++)));
		wi.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
		wi.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
		wi.setDateActive(rs.getDate(index++));
		wi.setDateInActive(rs.getDate(index++));
		wi.setMaxInventory(rs.getInt(index++));
		wi.setMaxFreeOfCharge(rs.getInt(index++));
		wi.setCircInventory(rs.getInt(index++));
		wi.setCircInvCOG(rs.getInt(index++));
		wi.setFreeOfChargeQty(rs.getInt(index++));
		wi.setSystemUserID(rs.getLong(index++));
		wi.setTimestamp(rs.getTimestamp(index++));
		// Only the exact string Y gives true; N, any other value and null all give false.
		wi.setPersonalizedGarment("Y".equals(rs.getString(index)));
	}

	@Override
	public long create(PreparedStatement stmt, WearerInventory wi, long sysUserID) throws Exception {
		long id;
		try {
			// A failure to get the next ID is rethrown as an SQLException with a message from the
			// resource bundle, keeping the original as cause.
			id = getTableNextID(Transaction.getConnection(), "WEARERINVENTORY");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		wi.setID(id);
		stmt.setLong(1, id);
		// bind fills parameters 2 to 14 after the ID.
		bind(stmt, 2, wi, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WearerInventory wi, long sysUserID) throws Exception {
		// bind fills 1 to 13 and returns 14, where the ID of the where clause goes; an update of
		// no row raises an SQLException.
		int index = bind(stmt, 1, wi, sysUserID);
		stmt.setLong(index, wi.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Binds the thirteen columns after WEARERINVENTORY_ID in CREATE order and returns the next
	 * index. The employment, product, size definition and finishing method must be set, because
	 * their IDs are read without a null check. The timestamp is always the current time, not the
	 * one the object holds.
	 */
	private static int bind(PreparedStatement stmt, int index, WearerInventory wi, long sysUserID) throws SQLException {
		stmt.setLong(index++, wi.getWearerEmployment().getID());
		stmt.setLong(index++, wi.getProduct().getID());
		stmt.setLong(index++, wi.getSizeDefinition().getID());
		stmt.setLong(index++, wi.getFinishingMethod().getID());
		stmt.setDate(index++, wi.getDateActive());
		stmt.setDate(index++, wi.getDateInActive());
		stmt.setInt(index++, wi.getMaxInventory());
		stmt.setInt(index++, wi.getMaxFreeOfCharge());
		stmt.setInt(index++, wi.getCircInventory());
		stmt.setInt(index++, wi.getCircInvCOG());
		stmt.setInt(index++, wi.getFreeOfChargeQty());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	public ArrayList<WearerInventory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WearerInventory> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// Sorted by ID for a stable order.
			stmt = con.prepareStatement(sqlStatement + " order by WEARERINVENTORY_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				WearerInventory wi = new WearerInventory(rs.getLong(1));
				populate(rs, wi);
				al.add(wi);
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
		// Only wearerEmployment and product are mapped to columns; any other property name throws
		// IllegalArgumentException.
		if (property.equals("wearerEmployment"))
			return "WEAREREMPLOYMENT_ID";
		else if (property.equals("product"))
			return "PRODUCT_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * An item of the inventory scanned in (increase) or out: the quantity in circulation goes one
	 * up or down, and for a free extra garment the free-of-charge quantity does too. Neither goes
	 * below zero.
	 */
	public void updateWearerInventoryForOutscan(long wearerInventoryID, boolean increase, boolean freeExtraGarment)
			throws ServerArchipelException {
		// Each call moves the counts by exactly one.
		int delta = increase ? 1 : -1;
		// NVL treats a null count as 0 and GREATEST keeps the result at 0 or more. A null
		// CIRCINVENTORY decreased gives GREATEST(0 - 1, 0) = 0, and a count of 3 increased gives
		// 4. The free-of-charge clause is added only for a free extra garment.
		String sqlStatement = "update WEARERINVENTORY set CIRCINVENTORY = GREATEST(NVL(CIRCINVENTORY, 0) + ?, 0)"
				+ (freeExtraGarment ? ", FREEOFCHARGEQTY = GREATEST(NVL(FREEOFCHARGEQTY, 0) + ?, 0)" : "")
				+ ", SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?";
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			int index = 1;
			// Parameters follow the clauses: delta, delta again only with the free-of-charge
			// clause, then user, time and ID. The ID is therefore parameter 5 with a free extra
			// garment and 4 without.
			stmt.setInt(index++, delta);
			if (freeExtraGarment)
				stmt.setInt(index++, delta);
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(index, wearerInventoryID);
			// An unknown inventory ID updates nothing and is raised as an SQLException, which goes
			// to the handler like any other error.
			if (stmt.executeUpdate() == 0)
				throw new SQLException("", "", 1403);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Calls PACK_WIC.enforceWICCompliancyPLPCToWI for the plant, contract and concatenated customer
	 * ids, as enforceWICCompliancyCPToPLPC does one step earlier.
	 * @return the result of the database function (rows updated, negative on a problem), 0 on error
	 */
	public int enforceWICCompliancyPLPCToWI(long absLogProcessJobPartID, long plantID, long contractID, String customerIDs)
			throws ServerArchipelException {
		CallableStatement stmt = null;
		try {
			// Parameter 1 receives the function result. The five inputs follow in the order plant,
			// contract, customer ids, system user, job part.
			stmt = Transaction.getConnection().prepareCall("{? = call PACK_WIC.enforceWICCompliancyPLPCToWI(?, ?, ?, ?, ?)}");
			int index = 1;
			stmt.registerOutParameter(index++, Types.VARCHAR);
			stmt.setLong(index++, plantID);
			stmt.setLong(index++, contractID);
			stmt.setString(index++, customerIDs);
			stmt.setLong(index++, getSysUserID());
			stmt.setLong(index, absLogProcessJobPartID);
			stmt.execute();
			return stmt.getInt(1);
		} catch (SQLException ex) {
			// The message names plant, contract and customers joined by slashes, so the failing
			// call can be identified.
			ExceptionHandlerServer.handle(ex, "Error calling enforceWICCompliancyPLPCToWI for plant/contract/customers " + plantID + "/"
					+ contractID + "/" + customerIDs);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The wearer inventories of the contract line among those given that ended by the date and
	 * still hold garments not charged as lost, to charge by depreciation.
	 */
	public List<WearerInventory> getWearerInventoryToInvoiceDepreciationLoss(List<WearerInventory> wearerInventories, java.sql.Date date,
			long depreciationLossSchemeID, ProductListPerCustomer plpc) {
		List<WearerInventory> result = new ArrayList<>();
		for (WearerInventory wi : wearerInventories) {
			// A line matches when the products are equal and the contract line either has no size,
			// has the size code *, or has the same size definition ID as the inventory.
			boolean samePlpc = wi.getProduct() != null && plpc.getProduct() != null && wi.getProduct().getID() == plpc.getProduct().getID()
					&& (plpc.getSizeDefinition() == null || "*".equals(plpc.getSizeDefinition().getCode())
							|| (wi.getSizeDefinition() != null && wi.getSizeDefinition().getID() == plpc.getSizeDefinition().getID()));
			// The test is inclusive: an inactive date equal to the given date counts as ended, and
			// an inventory with no inactive date never does.
			boolean ended = wi.getDateInActive() != null && wi.getDateInActive().compareTo(date) <= 0;
			// The garments left to charge are those in circulation minus those already charged as
			// lost and minus CIRCINVCOG. For example, 5 - 2 - 3 = 0 is left out, while 5 - 1 - 3 =
			// 1 is taken.
			if (samePlpc && ended && wi.getCircInventory() - wi.getLossChargedQty() - wi.getCircInvCOG() > 0) {
				result.add(wi);
			}
		}
		return result;
	}
}

