/*
 * Maps LastProductPriceUsed objects to rows of the LASTPRODUCTPRICEUSED table. The constructor
 * fills the inherited statement texts, and create and store both run through createOrStore, which
 * binds the fields in the column order of those texts. For an insert the ID goes first; for an
 * update it goes last. Optional references are held in the object as sentinels (0 or less, or -1)
 * and written to the table as SQL NULL. getLinesToInvoice reads back one customer's rows that have
 * no invoice header yet.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.AbstractLastPriceUsed;
import obvatia.bl.billing.LastProductPriceUsed;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDLastProductPriceUsed extends PDAbstractLastPriceUsed<LastProductPriceUsed> {

	/**
	 * LOCK_AND_GET_UPD_INFO locks the row with FOR UPDATE while reading its last writer and write
	 * time.
	 */
	public PDLastProductPriceUsed() {
		CREATE= getSQLInsert();
		STORE= getSQLUpdate();
		REMOVE= " delete from LASTPRODUCTPRICEUSED where LASTPRODUCTPRICEUSED_ID = ? ";
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO=  " select SYSTEMUSER_ID, TIMESTAMP " +
								"from LASTPRODUCTPRICEUSED " +
								"where LASTPRODUCTPRICEUSED_ID = ? for update ";
	}
	
	
	@Override
	public void loadInfo(PreparedStatement stmt, LastProductPriceUsed lastProductPriceUsed) throws SQLException {
		throw new SQLException("LASTPRODUCTPRICEUSED.loadInfo not implemented!", "", 1403);
	}

	/**
	 * Binds every placeholder of the statement passed in and runs it, so stmt must be prepared
	 * from CREATE or STORE to match createOperation. An insert draws a new ID, sets it on the
	 * object and returns it; an update returns 0. Example: in update mode the fourteen field binds
	 * use indexes 1 to 14, leaving index at 15 for the WHERE ID.
	 */
	public long createOrStore(PreparedStatement stmt, LastProductPriceUsed lastProductPriceUsed, long sysUserID, boolean createOperation) throws SQLException {

		long id = 0L;
		int index = 1;

		/* getting nextID */
		if (createOperation) {
			try {
				// Any failure here is rethrown as a SQLException with a resource-bundle message,
				// keeping the original cause.
				id = getTableNextID("LASTPRODUCTPRICEUSED");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
	
			// The ID is set on the object before executeUpdate, so it stays set even if the insert
			// then fails.
			lastProductPriceUsed.setID(id);
				
			stmt.setLong(index++, lastProductPriceUsed.getID());
		}

		stmt.setLong(index++, lastProductPriceUsed.getCustomerLinkId());
		// The subtype bound next is written as NULL when it is 0 or less.
		stmt.setLong(index++, lastProductPriceUsed.getInvoiceLineTypeId());
		/*
		 * opcional
		 */
		if(lastProductPriceUsed.getInvoiceLineSubType() <= 0)
			stmt.setString(index++, null);
		else 
			stmt.setLong(index++, lastProductPriceUsed.getInvoiceLineSubType());
		stmt.setLong(index++, lastProductPriceUsed.getProductId());
		stmt.setLong(index++, lastProductPriceUsed.getSizeDefinitionId());
		// Only -1 becomes NULL; 0 or any other value is written as given.
		if(lastProductPriceUsed.getFinishingMethodId() != -1)
			stmt.setLong(index++, lastProductPriceUsed.getFinishingMethodId());
		else
			stmt.setString(index++, null);
		// GENERALPRICELIST_ID, bound next, also becomes NULL only for -1.
		stmt.setDouble(index++, lastProductPriceUsed.getPrice());
		
		/* opcional */
		if (lastProductPriceUsed.getGeneralPriceListId() == -1)
			stmt.setString(index++, null);
		else
			stmt.setLong(index++, lastProductPriceUsed.getGeneralPriceListId());
		stmt.setInt(index++, lastProductPriceUsed.getPriceListType());
		// A missing invoice header is written as NULL, the state getLinesToInvoice selects on.
		if(lastProductPriceUsed.getInvoiceHeader() != null)
			stmt.setLong(index++, lastProductPriceUsed.getInvoiceHeader().getID());
		else
			stmt.setString(index++, null);
		stmt.setLong(index++, lastProductPriceUsed.getCreationInvoiceHeaderId());
		stmt.setInt(index++, lastProductPriceUsed.getChangesPerWeek());
		// Writer and write time come from the argument and the local clock at binding, not from
		// the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		
		if(!createOperation)
			stmt.setLong(index, lastProductPriceUsed.getID());
		
		int rows = stmt.executeUpdate();
		// An update whose WHERE on the ID matched no row raises a SQLException with vendor code
		// 1403.
		if(!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		
		return id;
		
	}
	
	@Override
	public long create(PreparedStatement stmt, LastProductPriceUsed lastProductPriceUsed, long sysUserID) throws SQLException {
		
		return createOrStore(stmt, lastProductPriceUsed, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, LastProductPriceUsed lastProductPriceUsed, long sysUserID) throws SQLException {
		createOrStore(stmt, lastProductPriceUsed, sysUserID, false);
	}
	
	/**
	 * Returns one object per row of the customer whose INVOICEHEADER_ID is NULL, or an empty list
	 * if there are none; CUSTOMER_LINK_ID is not selected but copied from the argument.
	 */
	public List<AbstractLastPriceUsed> getLinesToInvoice(long customerId) throws ServerArchipelException {
		
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int idx;
		LastProductPriceUsed lastProductPriceUsed;
		ArrayList<AbstractLastPriceUsed> al = new ArrayList<AbstractLastPriceUsed>();
		
		try {
					
			/* get details from LASTPRODUCTPRICEUSED with headers to null */
			sqlStatement =	" select LASTPRODUCTPRICEUSED_ID, INVOICELINETYPE_ID, INVOICELINESUBTYPE, CHANGESPERWEEK, \n" +
							"PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PRICE, GENERALPRICELIST_ID, PRICELISTTYPE, CREATIONINVOICEHEADER_ID \n" +
							" from LASTPRODUCTPRICEUSED \n" +
							" where CUSTOMER_LINK_ID = ?  and INVOICEHEADER_ID is null";
			stmt = conn.prepareStatement(sqlStatement);
			
			idx = 1;
			stmt.setLong(idx, customerId);
			
			rs = stmt.executeQuery();
			// Columns are read by position, so the getter order must follow the select list, and
			// each wasNull must come straight after the getter it checks.
			while (rs.next()) {	
				idx = 1;
				lastProductPriceUsed = new LastProductPriceUsed();
				lastProductPriceUsed.setID(rs.getLong(idx++));
				lastProductPriceUsed.setInvoiceLineTypeId(rs.getInt(idx++));
				// A NULL subtype reads as 0, and a NULL finishing method or price list reads as
				// -1, which are the values createOrStore turns back into NULL.
				lastProductPriceUsed.setInvoiceLineSubType(rs.getInt(idx++));
				if(rs.wasNull())
					lastProductPriceUsed.setInvoiceLineSubType(0);
				lastProductPriceUsed.setChangesPerWeek(rs.getInt(idx++));
				lastProductPriceUsed.setProductId(rs.getLong(idx++));
				lastProductPriceUsed.setSizeDefinitionId(rs.getLong(idx++));
				lastProductPriceUsed.setFinishingMethodId(rs.getLong(idx++));
				if(rs.wasNull())
					lastProductPriceUsed.setFinishingMethodId(-1);
				lastProductPriceUsed.setPrice(rs.getDouble(idx++));
				lastProductPriceUsed.setGeneralPriceListId(rs.getLong(idx++));
				if(rs.wasNull())
					lastProductPriceUsed.setGeneralPriceListId(-1);
				lastProductPriceUsed.setPriceListType(rs.getInt(idx++));
				// A NULL creation header reads as 0, since getLong returns 0 for SQL NULL.
				lastProductPriceUsed.setCreationInvoiceHeaderId(rs.getLong(idx));
				
				
				lastProductPriceUsed.setDbFlag('X');
				lastProductPriceUsed.setCustomerLinkId(customerId);
				lastProductPriceUsed.setInvoiceHeader(null);
					
				al.add(lastProductPriceUsed);
			}
		} catch (SQLException e) {
			// If the handler returns instead of throwing, the rows read before the error are still
			// returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			// Only the result set and statement are closed; the connection from Transaction is
			// left open.
			DbUtils.close(rs, stmt);
		}
		
		return al;
		
	}
	
	private static String getSQLSelectOneRecord() {
		return " select " + 
			"LASTPRODUCTPRICEUSED_ID, " + 
			"CUSTOMER_LINK_ID, " + 
			"INVOICELINETYPE_ID, " + 
			"INVOICELINESUBTYPE, " + 
			"PRODUCT_ID, " +
			"SIZEDEFINITION_ID, " +
			"FINISHINGMETHOD_ID, " +
			"PRICE, " +
			"GENERALPRICELIST_ID, " +
			"PRICELISTTYPE, " +
			"INVOICEHEADER_ID, " + 
			" CREATIONINVOICEHEADER_ID, " + 
			"CHANGESPERWEEK, " + 
			"SYSTEMUSER_ID, " + 
			"TIMESTAMP " + 
			" from LASTPRODUCTPRICEUSED " + 
			" where LASTPRODUCTPRICEUSED_ID = ? ";
	}
	
	/**
	 * Fifteen columns, matching getParams(15), in the order createOrStore binds them for an
	 * insert.
	 */
	private static String getSQLInsert() {
		return " insert into LASTPRODUCTPRICEUSED " +
				" (LASTPRODUCTPRICEUSED_ID, " +
										"CUSTOMER_LINK_ID, " +
										"INVOICELINETYPE_ID, " +
										"INVOICELINESUBTYPE, " +
										"PRODUCT_ID, " +
										"SIZEDEFINITION_ID, " +
										"FINISHINGMETHOD_ID, " +
										"PRICE, " +
										"GENERALPRICELIST_ID, " +
										"PRICELISTTYPE, " +
										"INVOICEHEADER_ID, " +
										"CREATIONINVOICEHEADER_ID, " +
										"CHANGESPERWEEK, " +
										"SYSTEMUSER_ID, " +
										"TIMESTAMP ) " +
												" values ( " + getParams(15) + " )";	
	
	}
	
	/**
	 * Same fields without the ID, which becomes the fifteenth placeholder in the WHERE clause.
	 */
	private static String getSQLUpdate() {
		return " update LASTPRODUCTPRICEUSED " +
										" set  CUSTOMER_LINK_ID = ?, " +
											"INVOICELINETYPE_ID = ?, " +
											"INVOICELINESUBTYPE = ?, " +
											"PRODUCT_ID = ?, " +
											"SIZEDEFINITION_ID = ?, " +
											"FINISHINGMETHOD_ID = ?, " +
											"PRICE = ?, " +
											"GENERALPRICELIST_ID = ?, " +
											"PRICELISTTYPE = ?, " +
											"INVOICEHEADER_ID = ?, " +
											"CREATIONINVOICEHEADER_ID = ?, " +
											"CHANGESPERWEEK = ?, " +
											"SYSTEMUSER_ID = ?, " +
											"TIMESTAMP = ? " +
										" where LASTPRODUCTPRICEUSED_ID = ? ";

	}

}
