/*
 * Reads and writes the lines of contract purchase orders in CONTRACTPURCHASEORDERLINE, each naming
 * a product, size definition, finishing method and wearer, any of which may be NULL. As a
 * PDPOChild it works under a parent: create and store receive the parent ID separately and bind it
 * in place of the line's own reference, getParentID tells the base class which parent a line has,
 * and loadAll narrows getCollection to one purchase order. readRow and createOrStore fix the
 * column order shared with SELECT, CREATE and STORE.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.garment.Wearer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.bl.PersistentObject;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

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
 * The product lines of contract purchase orders (CONTRACTPURCHASEORDERLINE), children of the
 * purchase order.
 */
@Repository
public class PDContractPurchaseOrderLine extends PDPOChild<ContractPurchaseOrderLine> {

	private static final String SELECT = "select CONTRACTPURCHASEORDERLINE_ID, CONTRACTPURCHASEORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, WEARER_ID, SYSTEMUSER_ID, TIMESTAMP from CONTRACTPURCHASEORDERLINE ";

	/**
	 * REMOVE_ALL deletes every line of one purchase order, bound with the parent ID;
	 * LOCK_AND_GET_UPD_INFO locks a line with select for update while reading its user and
	 * timestamp.
	 */
	public PDContractPurchaseOrderLine() {
		CREATE = "insert into CONTRACTPURCHASEORDERLINE (CONTRACTPURCHASEORDERLINE_ID, CONTRACTPURCHASEORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, WEARER_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		STORE = "update CONTRACTPURCHASEORDERLINE set CONTRACTPURCHASEORDER_ID = ?, PRODUCT_LINK_ID = ?, SIZEDEFINITION_LINK_ID = ?, FINISHINGMETHOD_ID = ?, WEARER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTPURCHASEORDERLINE_ID = ?";
		REMOVE = "delete from CONTRACTPURCHASEORDERLINE where CONTRACTPURCHASEORDERLINE_ID = ?";
		REMOVE_ALL = "delete from CONTRACTPURCHASEORDERLINE where CONTRACTPURCHASEORDER_ID = ?";
		LOAD = SELECT + " where CONTRACTPURCHASEORDERLINE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTPURCHASEORDERLINE where CONTRACTPURCHASEORDERLINE_ID = ? for update";
	}

	@Override
	public ArrayList<ContractPurchaseOrderLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractPurchaseOrderLine> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			// Criteria values are bound only when a where clause exists, since otherwise the
			// statement has no placeholders.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by CONTRACTPURCHASEORDERLINE_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractPurchaseOrderLine contractPurchaseOrderLine = new ContractPurchaseOrderLine(rs.getLong(1));
				// readRow reads the parent from column 2 itself, so the caller starts it at column
				// 3.
				readRow(rs, contractPurchaseOrderLine, 3);
				al.add(contractPurchaseOrderLine);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, ContractPurchaseOrderLine contractPurchaseOrderLine) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, contractPurchaseOrderLine.getID());
			rs = stmt.executeQuery();
			// A missing row is raised as SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, contractPurchaseOrderLine, 3);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, ContractPurchaseOrderLine contractPurchaseOrderLine, int index) throws SQLException {
		// The parent purchase order always comes from column 2, whatever index is, as an object
		// holding only its ID.
		contractPurchaseOrderLine.setContractPurchaseOrder(new ContractPurchaseOrder(rs.getLong(2)));
		// getLong gives 0 for NULL, so wasNull right after each read turns NULL into a null
		// reference.
		long productID = rs.getLong(index++);
		contractPurchaseOrderLine.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(index++);
		contractPurchaseOrderLine.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long finishingMethodID = rs.getLong(index++);
		contractPurchaseOrderLine.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		long wearerID = rs.getLong(index++);
		contractPurchaseOrderLine.setWearer(rs.wasNull() ? null : new Wearer(wearerID));
		contractPurchaseOrderLine.setSystemUserID(rs.getLong(index++));
		contractPurchaseOrderLine.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Insert binds ID, parent, product, size, finishing method, wearer, user and time as
	 * parameters 1 to 8; update binds parent to time as 1 to 7 and the line ID as 8 for the where
	 * clause. The parent is the parentID argument, not the line's own reference.
	 */
	private long createOrStore(PreparedStatement stmt, long parentID, ContractPurchaseOrderLine contractPurchaseOrderLine, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CONTRACTPURCHASEORDERLINE");
			contractPurchaseOrderLine.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, parentID);
		if (contractPurchaseOrderLine.getProduct() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, contractPurchaseOrderLine.getProduct().getID());
		if (contractPurchaseOrderLine.getSizeDefinition() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, contractPurchaseOrderLine.getSizeDefinition().getID());
		if (contractPurchaseOrderLine.getFinishingMethod() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, contractPurchaseOrderLine.getFinishingMethod().getID());
		if (contractPurchaseOrderLine.getWearer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, contractPurchaseOrderLine.getWearer().getID());
		stmt.setLong(index++, sysUserID);
		// The current time is written, not the timestamp the line holds.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, contractPurchaseOrderLine.getID());
		int rows = stmt.executeUpdate();
		// An update that changes no row is reported as missing with vendor code 1403.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ContractPurchaseOrderLine po, long sysUserID) throws Exception {
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ContractPurchaseOrderLine po, long sysUserID) throws Exception {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		ContractPurchaseOrderLine contractPurchaseOrderLine = (ContractPurchaseOrderLine) po;
		// A line without a purchase order yields -1.
		return contractPurchaseOrderLine.getContractPurchaseOrder() == null ? -1 : contractPurchaseOrderLine.getContractPurchaseOrder().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return po.toString();
	}

	@Override
	public List<ContractPurchaseOrderLine> loadAll(long parentID, SelectionCriteria sc) throws ServerArchipelException {
		// A caller's criteria object is used as is, so it keeps the added parent condition after
		// the call; for null a fresh one is made.
		SelectionCriteria criteria = sc == null ? new SelectionCriteria() : sc;
		criteria.addCondition("CONTRACTPURCHASEORDER_ID", 1, parentID, SelectionCriteria.AND);
		return getCollection(criteria);
	}
}
