/*
 * Maps LastSpecialChargePriceUsed objects, each keyed to a special charge, to rows of
 * LASTSPECIALCHARGEPRICEUSED. The constructor sets the inherited statement texts, and create and
 * store both delegate to createOrStore, which binds fields in the column order of the insert and
 * update texts. getLinesToInvoice reads the rows of one customer that have no invoice header yet
 * and rebuilds objects from them. A -1 price list in the object maps to NULL in the table and
 * back.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.AbstractLastPriceUsed;
import obvatia.bl.billing.LastSpecialChargePriceUsed;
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
public class PDLastSpecialChargePriceUsed extends PDAbstractLastPriceUsed<LastSpecialChargePriceUsed> {

	public PDLastSpecialChargePriceUsed() {
		
		super();
		
		CREATE= getSQLInsert();
		STORE= getSQLUpdate();
		REMOVE= " delete from LASTSPECIALCHARGEPRICEUSED where LASTSPECIALCHARGEPRICEUSED_ID = ? ";
		LOAD = getSQLSelectOneRecord();
		// Locks the row with FOR UPDATE while reading its last writer and write time.
		LOCK_AND_GET_UPD_INFO=  " select SYSTEMUSER_ID, TIMESTAMP " +
								"from LASTSPECIALCHARGEPRICEUSED " +
								"where LASTSPECIALCHARGEPRICEUSED_ID = ? for update ";
		
	}
	
	/**
	 * Returns one object per row of the customer whose INVOICEHEADER_ID is NULL, or an empty list
	 * if there are none.
	 */
	public List<AbstractLastPriceUsed> getLinesToInvoice(long customerId) throws ServerArchipelException {
		
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int idx;
		LastSpecialChargePriceUsed lastPriceUsed;
		ArrayList<AbstractLastPriceUsed> al = new ArrayList<AbstractLastPriceUsed>();
		
		try {
					
			/* get details from LASTSPECIALCHARGEPRICEUSED with headers to null */
			sqlStatement =	" select LASTSPECIALCHARGEPRICEUSED_ID, PRICE, GENERALPRICELIST_ID, PRICELISTTYPE, SPECIALCHARGE_ID, CREATIONINVOICEHEADER_ID \n\r" + 
							" from LASTSPECIALCHARGEPRICEUSED \n\r" +
							" where CUSTOMER_LINK_ID = ?  and INVOICEHEADER_ID is null ";
			stmt = conn.prepareStatement(sqlStatement);
			
			idx = 1;
			stmt.setLong(idx, customerId);
			
			rs = stmt.executeQuery();
			// Columns are read by position in select order; the wasNull check must follow the
			// price list getter directly.
			while (rs.next()) {	
				idx = 1;
				lastPriceUsed = new LastSpecialChargePriceUsed();
				lastPriceUsed.setID(rs.getLong(idx++));
				lastPriceUsed.setPrice(rs.getDouble(idx++));
				// A NULL price list is loaded as -1, the value createOrStore turns back into NULL.
				lastPriceUsed.setGeneralPriceListId(rs.getLong(idx++));
				if(rs.wasNull())
					lastPriceUsed.setGeneralPriceListId(-1);
				lastPriceUsed.setPriceListType(rs.getInt(idx++));
				lastPriceUsed.setSpecialChargeId(rs.getLong(idx++));
				// A NULL creation header reads as 0, since getLong returns 0 for SQL NULL.
				lastPriceUsed.setCreationInvoiceHeaderId(rs.getLong(idx));
				
				/* custom fields */
				lastPriceUsed.setInvoiceHeader(null);
				// Customer and header come from the query filter, since neither column is
				// selected.
				lastPriceUsed.setCustomerLinkId(customerId);
				
				lastPriceUsed.setDbFlag('X');
					
				al.add(lastPriceUsed);
			}
		} catch (SQLException e) {
			
			// If the handler returns instead of throwing, the rows read before the error are still
			// returned.
			ExceptionHandlerServer.handle(e);
		
		} finally {
		
			// Only the result set and statement are closed; the connection from Transaction stays
			// open.
			DbUtils.close(rs, stmt);
		
		}
		
		return al;
		
	}
	
	@Override
	public void loadInfo(PreparedStatement stmt, LastSpecialChargePriceUsed lastSpecialChargePriceUsed) throws SQLException {
		throw new SQLException("LASTSPECIALCHARGEPRICEUSED.loadInfo not implemented!", "", 1403);
	}

	/**
	 * Binds ten placeholders and runs the statement. An insert starts with a freshly drawn ID,
	 * which is set on the object and returned; an update binds nine fields, puts the ID last and
	 * returns 0. stmt must be prepared from the text that matches createOperation.
	 */
	public long createOrStore(PreparedStatement stmt, LastSpecialChargePriceUsed lastSpecialChargePriceUsed, long sysUserID, boolean createOperation) throws SQLException {
		
		long id = 0L;
		int index = 1;

		/* getting nextID */
		if (createOperation) {
			try {
				// A failure here is rethrown as a SQLException with a resource-bundle message,
				// keeping the cause.
				id = getTableNextID("LASTSPECIALCHARGEPRICEUSED");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
	
			lastSpecialChargePriceUsed.setID(id);
				
			stmt.setLong(index++, lastSpecialChargePriceUsed.getID());
		}

		stmt.setLong(index++, lastSpecialChargePriceUsed.getCustomerLinkId());
		stmt.setLong(index++, lastSpecialChargePriceUsed.getSpecialChargeId());
		stmt.setDouble(index++, lastSpecialChargePriceUsed.getPrice());
		
		// Only -1 becomes NULL here; 0 or any other value is written as given.
		if (lastSpecialChargePriceUsed.getGeneralPriceListId() == -1)
			stmt.setString(index++, null);
		else
			stmt.setLong(index++, lastSpecialChargePriceUsed.getGeneralPriceListId());
		stmt.setInt(index++, lastSpecialChargePriceUsed.getPriceListType());
		
		if(lastSpecialChargePriceUsed.getInvoiceHeader() == null){
			// No header object gives a NULL INVOICEHEADER_ID, which is what getLinesToInvoice
			// filters on.
			stmt.setNull(index++,Types.NUMERIC);
		}else {
			stmt.setLong(index++, lastSpecialChargePriceUsed.getInvoiceHeader().getID());
		}
		
		stmt.setLong(index++, lastSpecialChargePriceUsed.getCreationInvoiceHeaderId());
		
		// Writer and write time come from the argument and the local clock, not from the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		
		/* chave primaria */
		if(!createOperation) {
			stmt.setLong(index, lastSpecialChargePriceUsed.getID());
		}
		
		int rows = stmt.executeUpdate();
		// An update that matched no row with this ID raises a SQLException with vendor code 1403.
		if(!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		
		return id;
		
	}

	@Override
	public long create(PreparedStatement stmt, LastSpecialChargePriceUsed lastSpecialChargePriceUsed, long sysUserID) throws SQLException {
		
		return createOrStore(stmt, lastSpecialChargePriceUsed, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, LastSpecialChargePriceUsed lastSpecialChargePriceUsed, long sysUserID) throws SQLException {
		createOrStore(stmt, lastSpecialChargePriceUsed, sysUserID, false);
	}
	
	private static String getSQLSelectOneRecord() {
		return " select LASTSPECIALCHARGEPRICEUSED_ID, " +
				"CUSTOMER_LINK_ID, " +
				"SPECIALCHARGE_ID, " +
				"PRICE, " +
				"GENERALPRICELIST_ID, " +
				"PRICELISTTYPE, " +
				"INVOICEHEADER_ID, " +
				"CREATIONINVOICEHEADER_ID, " +
				"SYSTEMUSER_ID, " +
				"TIMESTAMP " +
				" from LASTSPECIALCHARGEPRICEUSED " +
				" where LASTSPECIALCHARGEPRICEUSED_ID = ? ";
	}
	
	/**
	 * Ten columns, matching getParams(10), in the bind order createOrStore uses for an insert.
	 */
	private static String getSQLInsert() {
		return  " insert into LASTSPECIALCHARGEPRICEUSED " +
				" (LASTSPECIALCHARGEPRICEUSED_ID, " +
				"CUSTOMER_LINK_ID, " +
				"SPECIALCHARGE_ID, " +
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
	 * The ID leaves the SET list and becomes the tenth placeholder in the WHERE clause.
	 */
	private static String getSQLUpdate() {
		return 	" update LASTSPECIALCHARGEPRICEUSED " +
				" set CUSTOMER_LINK_ID = ?, " +
				"SPECIALCHARGE_ID = ?, " +
				"PRICE = ?, " +
				"GENERALPRICELIST_ID = ?, " +
				"PRICELISTTYPE = ?, " +
				"INVOICEHEADER_ID = ?, " +
				"CREATIONINVOICEHEADER_ID = ?, " +
				"SYSTEMUSER_ID = ?, " +
				"TIMESTAMP = ? " +
				" where LASTSPECIALCHARGEPRICEUSED_ID = ?";
	}

}
