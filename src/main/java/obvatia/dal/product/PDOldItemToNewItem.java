package obvatia.dal.product;

import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.dto.product.DTOOldNewProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The conversion of old items (product, size, finishing method) to new ones: OLDITEMTONEWITEM holds
 * the items to convert (STATUS 1 pending, 2 done), CONVERTPRODUCTTABLELIST the tables to convert
 * with their type (1 product, 2 product and size, 3 product, size and finishing method).
 */
@Repository
public class PDOldItemToNewItem implements IPersistenceDelegateBasic {

	/**
	 * The values of OLDITEMTONEWITEM.STATUS; only pending items are read, marked or converted.
	 */
	private static final int STATUS_PENDING = 1;
	private static final int STATUS_DONE = 2;

	/**
	 * The old and new products are inner joins, so an item whose product row is missing is not
	 * listed. Sizes and finishing methods are outer joins, so their codes may be null.
	 */
	private static final String SELECT_ITEMS = "select I.OLDITEMTONEWITEM_ID, I.OLDPRODUCT_ID, I.OLDSIZEDEFINITION_ID, I.OLDFINISHINGMETHOD_ID,"
			+ " OP.CODE, OS.CODE, OFM.CODE, I.NEWPRODUCT_ID, I.NEWSIZEDEFINITION_ID, I.NEWFINISHINGMETHOD_ID, NP.CODE, NS.CODE, NFM.CODE, I.MARKEDASINACTIVE"
			+ " from OLDITEMTONEWITEM I"
			+ " join PRODUCT OP on OP.PRODUCT_ID = I.OLDPRODUCT_ID join PRODUCT NP on NP.PRODUCT_ID = I.NEWPRODUCT_ID"
			+ " left outer join SIZEDEFINITION OS on OS.SIZEDEFINITION_ID = I.OLDSIZEDEFINITION_ID"
			+ " left outer join SIZEDEFINITION NS on NS.SIZEDEFINITION_ID = I.NEWSIZEDEFINITION_ID"
			+ " left outer join FINISHINGMETHOD OFM on OFM.FINISHINGMETHOD_ID = I.OLDFINISHINGMETHOD_ID"
			+ " left outer join FINISHINGMETHOD NFM on NFM.FINISHINGMETHOD_ID = I.NEWFINISHINGMETHOD_ID";

	/**
	 * The number of items still to convert.
	 */
	public int getNrItemsWithStatusOne() throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from OLDITEMTONEWITEM where STATUS = ?");
			stmt.setInt(1, STATUS_PENDING);
			rs = stmt.executeQuery();
			// A count always returns one row; the 0 is only a fallback.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/**
	 * Marks the items still to convert whose old product keeps no other sizes or finishing
	 * methods (all its product list lines are converted) as to be inactivated after the
	 * conversion; the others are not.
	 */
	public void fillAuxiliaryStatus(ProxyCallbackProgressListener proxyPL) throws ServerArchipelException {
		proxyPL.setMessage("Fill auxiliary status...");
		PreparedStatement stmt = null;
		try {
			// 'Y' when every product list line of the old product is matched by a pending item for
			// that product. A null size or finishing method on the item matches any value on the
			// line. An old product with no lines at all also gets 'Y'.
			stmt = Transaction.getConnection().prepareStatement("update OLDITEMTONEWITEM I set MARKEDASINACTIVE ="
					+ " case when not exists (select 1 from PRODUCTLISTPERCUSTOMER PLPC where PLPC.PRODUCT_ID = I.OLDPRODUCT_ID"
					+ "      and not exists (select 1 from OLDITEMTONEWITEM O where O.STATUS = ? and O.OLDPRODUCT_ID = PLPC.PRODUCT_ID"
					+ "      and (O.OLDSIZEDEFINITION_ID is null or O.OLDSIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID)"
					+ "      and (O.OLDFINISHINGMETHOD_ID is null or O.OLDFINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID))) then 'Y' else 'N' end"
					+ " where I.STATUS = ?");
			// Both placeholders take the pending status: the subquery only counts pending items,
			// and only pending items are updated.
			stmt.setInt(1, STATUS_PENDING);
			stmt.setInt(2, STATUS_PENDING);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The tables to convert: per table its name (String), type (Integer) and a row count that
	 * starts at 0 (Long).
	 */
	public ArrayList<ArrayList<Object>> getConvertProductTableList() throws ServerArchipelException {
		ArrayList<ArrayList<Object>> tables = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select TABLENAME, TABLETYPE from CONVERTPRODUCTTABLELIST order by SEQUENCENUMBER, TABLENAME");
			rs = stmt.executeQuery();
			while (rs.next()) {
				ArrayList<Object> table = new ArrayList<>();
				// Names are trimmed and upper-cased, so they match the metadata lookup in
				// hasColumn.
				table.add(rs.getString(1).trim().toUpperCase());
				table.add(rs.getInt(2));
				// A Long 0, so the caller can add converted row counts to it.
				table.add(0L);
				tables.add(table);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return tables;
	}

	/**
	 * Gives the business units that process the activity of an old product also the activity of
	 * its new product, when they do not have it yet.
	 */
	public void createMissingBusinessUnitActivities() throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// One row per business unit and new activity. min picks a single invoicing unit when
			// the unit has the old activity in several rows. NEXTVAL gives each inserted row its
			// own ID.
			stmt = Transaction.getConnection().prepareStatement("insert into BUSINESSUNITACTIVITIES (BUSINESSUNITACTIVITIES_ID, BUSINESSUNIT_ID, ACTIVITY_ID,"
					+ " INVOICEDBYBUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP)"
					+ " select SEQ_BUSINESSUNITACTIVITIES.NEXTVAL, A.BUSINESSUNIT_ID, A.ACTIVITY_ID, A.INVOICEDBYBUSINESSUNIT_ID, ?, ? from"
					+ " (select BUA.BUSINESSUNIT_ID, NPG.ACTIVITY_ID, min(BUA.INVOICEDBYBUSINESSUNIT_ID) INVOICEDBYBUSINESSUNIT_ID from OLDITEMTONEWITEM I"
					+ "  join PRODUCT OP on OP.PRODUCT_ID = I.OLDPRODUCT_ID join PRODUCTGROUP OPG on OPG.PRODUCTGROUP_ID = OP.PRODUCTGROUP_ID"
					+ "  join PRODUCT NP on NP.PRODUCT_ID = I.NEWPRODUCT_ID join PRODUCTGROUP NPG on NPG.PRODUCTGROUP_ID = NP.PRODUCTGROUP_ID"
					+ "  join BUSINESSUNITACTIVITIES BUA on BUA.ACTIVITY_ID = OPG.ACTIVITY_ID"
					+ "  where I.STATUS = ? and not exists (select 1 from BUSINESSUNITACTIVITIES X where X.BUSINESSUNIT_ID = BUA.BUSINESSUNIT_ID"
					+ "  and X.ACTIVITY_ID = NPG.ACTIVITY_ID) group by BUA.BUSINESSUNIT_ID, NPG.ACTIVITY_ID) A");
			stmt.setLong(1, ServerSessionMgr.getCurrentSysUserID());
			stmt.setTimestamp(2, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setInt(3, STATUS_PENDING);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The items still to convert, with the codes of their old and new product, size and finishing
	 * method.
	 */
	public ArrayList<DTOOldNewProduct> getOldItems() throws ServerArchipelException {
		ArrayList<DTOOldNewProduct> items = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Ordered by item ID, so items are converted in the order they were entered.
			stmt = Transaction.getConnection().prepareStatement(SELECT_ITEMS + " where I.STATUS = ? order by I.OLDITEMTONEWITEM_ID");
			stmt.setInt(1, STATUS_PENDING);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				DTOOldNewProduct item = new DTOOldNewProduct(rs.getLong(index++));
				item.setOldProdId(rs.getLong(index++));
				// getLong returns 0 for SQL NULL, so a missing size or finishing method reads as 0
				// while its code reads as null.
				item.setOldSizeId(rs.getLong(index++));
				item.setOldFmId(rs.getLong(index++));
				item.setOldProdCode(rs.getString(index++));
				item.setOldSizeCode(rs.getString(index++));
				item.setOldFmCode(rs.getString(index++));
				item.setNewProdId(rs.getLong(index++));
				item.setNewSizeId(rs.getLong(index++));
				item.setNewFmId(rs.getLong(index++));
				item.setNewProdCode(rs.getString(index++));
				item.setNewSizeCode(rs.getString(index++));
				item.setNewFmCode(rs.getString(index++));
				// Set by fillAuxiliaryStatus; anything but "Y" reads as false.
				item.setMarkedAsInactive("Y".equals(rs.getString(index)));
				items.add(item);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return items;
	}

	/**
	 * Reports (to the listener) the rows of the table that already have the new item and that the
	 * conversion would double (same customer, where the table has one); throws when there are such rows. A size or finishing method ID of 0
	 * or less is no part of the item.
	 */
	public void doExtraCheckForSelectedTable(ProxyCallbackProgressListener proxyPL, String tableName, long newProductID, long newSizeID,
			long newFinishingMethodID, long oldProductID, long oldSizeID, long oldFinishingMethodID, SelectionCriteria sc)
			throws ServerArchipelException {
		// An item converted to itself cannot double any row.
		if (oldProductID == newProductID && oldSizeID == newSizeID && oldFinishingMethodID == newFinishingMethodID) {
			return;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			boolean sized = hasColumn(tableName, "SIZEDEFINITION_ID");
			boolean finished = hasColumn(tableName, "FINISHINGMETHOD_ID");
			// An ID of 0 or less, or a table without the column, leaves the condition out, so rows
			// of every size or finishing method count.
			boolean withSize = newSizeID > 0 && sized;
			boolean withFinishingMethod = newFinishingMethodID > 0 && finished;
			boolean withOldSize = oldSizeID > 0 && sized;
			boolean withOldFinishingMethod = oldFinishingMethodID > 0 && finished;
			// only the rows of the new item that a converted row of the old item (of the same customer) would double
			stmt = Transaction.getConnection().prepareStatement("select count(*) from " + tableName + " N where N.PRODUCT_ID = ?"
					+ (withSize ? " and N.SIZEDEFINITION_ID = ?" : "") + (withFinishingMethod ? " and N.FINISHINGMETHOD_ID = ?" : "")
					+ " and exists (select 1 from " + tableName + " O where O.PRODUCT_ID = ?"
					+ (withOldSize ? " and O.SIZEDEFINITION_ID = ?" : "") + (withOldFinishingMethod ? " and O.FINISHINGMETHOD_ID = ?" : "")
					+ (hasColumn(tableName, "CUSTOMER_ID") ? " and O.CUSTOMER_ID = N.CUSTOMER_ID" : "") + ")");
			// The bind order must mirror the conditions appended above: the new item first, then
			// the old one.
			int index = 1;
			stmt.setLong(index++, newProductID);
			if (withSize)
				stmt.setLong(index++, newSizeID);
			if (withFinishingMethod)
				stmt.setLong(index++, newFinishingMethodID);
			stmt.setLong(index++, oldProductID);
			if (withOldSize)
				stmt.setLong(index++, oldSizeID);
			if (withOldFinishingMethod)
				stmt.setLong(index, oldFinishingMethodID);
			rs = stmt.executeQuery();
			int rows = rs.next() ? rs.getInt(1) : 0;
			if (rows > 0) {
				// The listener gets the count before the exception ends the call.
				proxyPL.setMessage(tableName + ": " + rows + " rows already have the new item");
				throw new ServerArchipelException(tableName + ": " + rows + " rows already have the new item", "");
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Converts the old item to the new one in the table: its rows with the old product (and, by
	 * table type, size: not when the old size is the size "*", and finishing method) get the new
	 * product (and size and finishing method). Returns the number of rows converted; a row that
	 * would double an existing one fails with a unique constraint error.
	 */
	public long convertForSelectedTable(ProxyCallbackProgressListener proxyPL, int tableType, String tableName, long sizeStarID, Timestamp timestamp,
			long oldProductID, long oldSizeID, long oldFinishingMethodID, long newProductID, long newSizeID, long newFinishingMethodID,
			SelectionCriteria sc) throws ServerArchipelException {
		// Type 1 never touches the size. When the old size is the "*" size, the rows of every size
		// are converted and keep their size. For example, type 2 with old size 0 updates only
		// PRODUCT_ID.
		boolean withSize = tableType >= 2 && oldSizeID > 0 && oldSizeID != sizeStarID;
		boolean withFinishingMethod = tableType >= 3 && oldFinishingMethodID > 0;
		// Only TIMESTAMP is checked; SYSTEMUSER_ID is written whenever that column exists. The
		// caller's timestamp lets all tables of one run share the same value.
		boolean stamped = hasColumn(tableName, "TIMESTAMP");
		StringBuilder sql = new StringBuilder("update ").append(tableName).append(" set PRODUCT_ID = ?");
		if (withSize)
			sql.append(", SIZEDEFINITION_ID = ?");
		if (withFinishingMethod)
			sql.append(", FINISHINGMETHOD_ID = ?");
		if (stamped)
			sql.append(", SYSTEMUSER_ID = ?, TIMESTAMP = ?");
		sql.append(" where PRODUCT_ID = ?");
		if (withSize)
			sql.append(" and SIZEDEFINITION_ID = ?");
		if (withFinishingMethod)
			sql.append(" and FINISHINGMETHOD_ID = ?");
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			int index = 1;
			stmt.setLong(index++, newProductID);
			if (withSize)
				stmt.setLong(index++, newSizeID);
			if (withFinishingMethod)
				stmt.setLong(index++, newFinishingMethodID);
			if (stamped) {
				stmt.setLong(index++, ServerSessionMgr.getCurrentSysUserID());
				stmt.setTimestamp(index++, timestamp);
			}
			stmt.setLong(index++, oldProductID);
			if (withSize)
				stmt.setLong(index++, oldSizeID);
			if (withFinishingMethod)
				stmt.setLong(index, oldFinishingMethodID);
			// The number of rows updated; 0 when the handler returns after an SQLException.
			return stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return 0;
	}

	public void inactivateProduct(long productID) throws ServerArchipelException {
		// execute binds the user, the current time and the ID in that order, so every statement
		// passed to it needs exactly those three placeholders in that order.
		execute("update PRODUCT set ACTIVE = 'N', SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCT_ID = ?", productID);
	}

	/**
	 * Gives the customers with product list lines of the new products of the old product the
	 * product groups of those new products, when they do not have them yet.
	 */
	public void insertProductGroup(long oldProductID) throws ServerArchipelException {
		// Takes all items of the old product, whatever their status. distinct keeps one row per
		// product group and customer.
		execute("insert into PRODUCTGROUPPERCUSTOMER (PRODUCTGROUP_ID, CUSTOMER_ID, ACTIVE, SYSTEMUSER_ID, TIMESTAMP)"
				+ " select distinct P.PRODUCTGROUP_ID, PLPC.CUSTOMER_ID, 'Y', ?, ? from OLDITEMTONEWITEM I"
				+ " join PRODUCT P on P.PRODUCT_ID = I.NEWPRODUCT_ID join PRODUCTLISTPERCUSTOMER PLPC on PLPC.PRODUCT_ID = P.PRODUCT_ID"
				+ " where I.OLDPRODUCT_ID = ? and not exists (select 1 from PRODUCTGROUPPERCUSTOMER PGPC where PGPC.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID"
				+ " and PGPC.CUSTOMER_ID = PLPC.CUSTOMER_ID)", oldProductID);
	}

	/**
	 * Gives the customers with product list lines of the new products of the old product the
	 * activities of those products, processed by the business unit of their lines, when they do
	 * not have them yet.
	 */
	public void createCustomerActivities(long oldProductID) throws ServerArchipelException {
		// min picks a single process business unit when the customer's lines of one activity name
		// several.
		execute("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP)"
				+ " select SEQ_CUSTOMERACTIVITIES.NEXTVAL, A.CUSTOMER_ID, A.ACTIVITY_ID, A.PROCESSBUSINESSUNIT_ID, ?, ? from"
				+ " (select PLPC.CUSTOMER_ID, PG.ACTIVITY_ID, min(PLPC.PROCESSBUSINESSUNIT_ID) PROCESSBUSINESSUNIT_ID from OLDITEMTONEWITEM I"
				+ "  join PRODUCT P on P.PRODUCT_ID = I.NEWPRODUCT_ID join PRODUCTGROUP PG on PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID"
				+ "  join PRODUCTLISTPERCUSTOMER PLPC on PLPC.PRODUCT_ID = P.PRODUCT_ID"
				+ "  where I.OLDPRODUCT_ID = ? and not exists (select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = PLPC.CUSTOMER_ID"
				+ "  and CA.ACTIVITY_ID = PG.ACTIVITY_ID) group by PLPC.CUSTOMER_ID, PG.ACTIVITY_ID) A", oldProductID);
	}

	/**
	 * Marks the item as converted.
	 */
	public void updateStatus(long oldItemToNewItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update OLDITEMTONEWITEM set STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where OLDITEMTONEWITEM_ID = ?");
			stmt.setInt(1, STATUS_DONE);
			stmt.setLong(2, ServerSessionMgr.getCurrentSysUserID());
			stmt.setTimestamp(3, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(4, oldItemToNewItemID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Runs the statement with the session user and now, then the ID. */
	private static void execute(String sql, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, ServerSessionMgr.getCurrentSysUserID());
			stmt.setTimestamp(2, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(3, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static boolean hasColumn(String tableName, String columnName) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		// Only the table name is upper-cased. Null catalog and schema do not narrow the search,
		// and "_" in the names is a pattern wildcard for getColumns.
		try (ResultSet rs = con.getMetaData().getColumns(null, null, tableName.toUpperCase(), columnName)) {
			return rs.next();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		// False when the handler returns after an SQLException, so the column is treated as
		// absent.
		return false;
	}
}
