/*
 * Maps LastRepairPriceUsed objects, each keyed to a repair type, to rows of LASTREPAIRPRICEUSED.
 * The constructor sets the inherited statement texts, and create and store share createOrStore.
 * getLinesToInvoice loads the customer's rows that are not yet tied to an invoice header. The
 * column order in each SQL text and the order of the bind and read calls must stay in step.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.AbstractLastPriceUsed;
import obvatia.bl.billing.LastRepairPriceUsed;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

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

@Repository
public class PDLastRepairPriceUsed extends PDAbstractLastPriceUsed<LastRepairPriceUsed> {

	public PDLastRepairPriceUsed() {
		
		super();
		
		CREATE= getSQLInsert();
		STORE= getSQLUpdate();
		REMOVE= "delete from LASTREPAIRPRICEUSED where LASTREPAIRPRICEUSED_ID = ? ";
		LOAD = getSQLSelectOneRecord();
		// Locks the row with FOR UPDATE while reading its last writer and write time.
		LOCK_AND_GET_UPD_INFO=  "select SYSTEMUSER_ID, TIMESTAMP " +
								"from LASTREPAIRPRICEUSED " +
								"where LASTREPAIRPRICEUSED_ID = ? for update ";
		
	}
	
	
	@Override
	public void loadInfo(PreparedStatement stmt, LastRepairPriceUsed lastRepairPriceUsed) throws SQLException {
		throw new SQLException("LASTREPAIRPRICEUSED.loadInfo not implemented!", "", 1403);
	}

	/**
	 * Binds ten placeholders and runs the statement: the new ID first for an insert, or nine
	 * fields and then the ID for an update. The caller must pass the statement prepared from
	 * CREATE or STORE to match createOperation. Returns the new ID, or 0 on update.
	 */
	public long createOrStore(PreparedStatement stmt, LastRepairPriceUsed lastRepairPriceUsed, long sysUserID, boolean createOperation) throws SQLException {

		long id = 0L;
		int index = 1;

		/* getting nextID */
		if (createOperation) {
			try {
				// A failure to draw the next ID is rethrown as a SQLException with a
				// resource-bundle message and the original cause.
				id = getTableNextID("LASTREPAIRPRICEUSED");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
	
			lastRepairPriceUsed.setID(id);
				
			stmt.setLong(index++, lastRepairPriceUsed.getID());
		}

		stmt.setLong(index++, lastRepairPriceUsed.getCustomerLinkId());
		stmt.setLong(index++, lastRepairPriceUsed.getRepairTypeId());
		// After the price, a general price list of 0 or less is written as a NUMERIC NULL.
		stmt.setDouble(index++, lastRepairPriceUsed.getPrice());
		
		/* opcional */
		if (lastRepairPriceUsed.getGeneralPriceListId() <= 0)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, lastRepairPriceUsed.getGeneralPriceListId());
		
		stmt.setInt(index++, lastRepairPriceUsed.getPriceListType());
		
		// No invoice header object means a NULL INVOICEHEADER_ID, the state getLinesToInvoice
		// selects on.
		if(lastRepairPriceUsed.getInvoiceHeader() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, lastRepairPriceUsed.getInvoiceHeader().getID());
		
		stmt.setLong(index++, lastRepairPriceUsed.getCreationInvoiceHeaderId());
	
		stmt.setLong(index++, sysUserID);
		// Write time is the local clock at binding, not a value held by the object.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		
		if(!createOperation) {
			stmt.setLong(index, lastRepairPriceUsed.getID());
		}
		
		int rows = stmt.executeUpdate();
		
		// A zero row count on update means no row had this ID, reported as a SQLException with
		// vendor code 1403.
		if(!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		
		return id;
		
	}
	
/**
 * Lists the customer's rows whose INVOICEHEADER_ID is NULL, or an empty list if there are none.
 */
public List<AbstractLastPriceUsed> getLinesToInvoice(long customerId) throws ServerArchipelException {
		
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int idx;
		LastRepairPriceUsed lastPriceUsed;
		ArrayList<AbstractLastPriceUsed> al = new ArrayList<AbstractLastPriceUsed>();
		
		try {
					
			/* get details from LASTREPAIRPRICEUSED with headers to null */
			sqlStatement =	"select LASTREPAIRPRICEUSED_ID, PRICE, GENERALPRICELIST_ID, PRICELISTTYPE, REPAIRTYPE_ID, CREATIONINVOICEHEADER_ID \n" + 
							"from LASTREPAIRPRICEUSED \n" +
							"where CUSTOMER_LINK_ID = ? and INVOICEHEADER_ID is null";
			stmt = conn.prepareStatement(sqlStatement);
			
			idx = 1;
			stmt.setLong(idx, customerId);
			
			rs = stmt.executeQuery();
			// Values are read by column position in select order, so changing the select list
			// means changing these calls in step.
			while (rs.next()) {	
				idx = 1;
				lastPriceUsed = new LastRepairPriceUsed();
				lastPriceUsed.setID(rs.getLong(idx++));
				lastPriceUsed.setPrice(rs.getDouble(idx++));
				// A NULL price list becomes -1; createOrStore writes any value of 0 or less back
				// as NULL, so the round trip holds.
				lastPriceUsed.setGeneralPriceListId(rs.getLong(idx++));
				if(rs.wasNull())
					lastPriceUsed.setGeneralPriceListId(-1);
				lastPriceUsed.setPriceListType(rs.getInt(idx++));
				lastPriceUsed.setRepairTypeId(rs.getLong(idx++));
				
				// A NULL creation header reads as 0 through getLong.
				lastPriceUsed.setCreationInvoiceHeaderId(rs.getLong(idx));
				
				/* custom fields */
				lastPriceUsed.setCustomerLinkId(customerId);
				// Customer and header are set from the query's own filter, since neither column is
				// selected.
				lastPriceUsed.setInvoiceHeader(null);
				lastPriceUsed.setDbFlag('X');
					
				al.add(lastPriceUsed);
			}
			
		} catch (SQLException e) {
			
			// If the handler returns instead of throwing, the rows read so far are returned.
			ExceptionHandlerServer.handle(e);
		
		} finally {
		
			// Only the result set and statement are closed; the connection is left open.
			DbUtils.close(rs, stmt);
		
		}
		
		return al;
		
	}
	
	@Override
	public long create(PreparedStatement stmt, LastRepairPriceUsed lastRepairPriceUsed, long sysUserID) throws SQLException {
		
		return createOrStore(stmt, lastRepairPriceUsed, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, LastRepairPriceUsed lastRepairPriceUsed, long sysUserID) throws SQLException {
		createOrStore(stmt, lastRepairPriceUsed, sysUserID, false);
	}
	
	private static String getSQLSelectOneRecord() {
		return 	" select LASTREPAIRPRICEUSED_ID, " +
				"CUSTOMER_LINK_ID, " +
				"REPAIRTYPE_ID, " +
				"PRICE, " +
				"GENERALPRICELIST_ID, " +
				"PRICELISTTYPE, " +
				"INVOICEHEADER_ID, " +
				"CREATIONINVOICEHEADER_ID, " +
				"SYSTEMUSER_ID, " +
				"TIMESTAMP " +
				" from LASTREPAIRPRICEUSED " +
				" where LASTREPAIRPRICEUSED_ID = ? ";
	}
	
	/**
	 * Ten columns, matching getParams(10), in the order createOrStore binds them for an insert.
	 */
	private static String getSQLInsert() {
		return " insert into LASTREPAIRPRICEUSED " +
				" (LASTREPAIRPRICEUSED_ID, " +
				"CUSTOMER_LINK_ID, " +
				"REPAIRTYPE_ID, " +
				"PRICE, " +
				"GENERALPRICELIST_ID, " +
				"PRICELISTTYPE, " +
				"INVOICEHEADER_ID, " +
				"CREATIONINVOICEHEADER_ID, " +
				"SYSTEMUSER_ID, " +
				"TIMESTAMP ) " +
				" values ( " + getParams(10) + " )";
	}
	
	/**
	 * The ID moves to the WHERE clause as the tenth placeholder.
	 */
	private static String getSQLUpdate() {
		return " update LASTREPAIRPRICEUSED " +
				" set CUSTOMER_LINK_ID = ?, " +
				"REPAIRTYPE_ID = ?, " +
				"PRICE = ?, " +
				"GENERALPRICELIST_ID = ?, " +
				"PRICELISTTYPE = ?, " +
				"INVOICEHEADER_ID = ?, " +
				"CREATIONINVOICEHEADER_ID = ?, " +
				"SYSTEMUSER_ID = ?, " +
				"TIMESTAMP = ? " +
				" where LASTREPAIRPRICEUSED_ID = ?";
	}
	
}
