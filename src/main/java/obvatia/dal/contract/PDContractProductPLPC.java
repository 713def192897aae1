/*
 * Keeps the links between contract products and product list lines in CONTRACTPRODUCTPLPC. A
 * link's ID is the contract product's, so several links share it: rows are read through
 * getCollection, REMOVE drops every link of a contract product, and STORE finds a link by its
 * product list line instead.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductPLPC;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * CONTRACTPRODUCTPLPC: which product list lines (PLPC) come from which contract product. The ID of
 * a link is the contract product's.
 */
@Repository
public class PDContractProductPLPC extends PersistenceDelegate<ContractProductPLPC> {

	private static final String SELECT = "select CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP from CONTRACTPRODUCTPLPC ";

	/**
	 * No LOAD statement is set, in line with loadInfo, which always throws.
	 */
	public PDContractProductPLPC() {
		CREATE = "insert into CONTRACTPRODUCTPLPC (CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(4) + ")";
		// STORE moves the link of one product list line to another contract product; its parameter
		// order is the one store binds.
		STORE = "update CONTRACTPRODUCTPLPC set CONTRACTPRODUCT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTLISTPERCUSTOMER_ID = ?";
		REMOVE = "delete from CONTRACTPRODUCTPLPC where CONTRACTPRODUCT_ID = ?";
	}

	@Override
	public ArrayList<ContractProductPLPC> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractProductPLPC> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Column 1 is the contract product ID, kept as the link's ID; the product list
				// line is an object holding only its ID.
				ContractProductPLPC link = new ContractProductPLPC(rs.getLong(1));
				link.setPlpc(new ProductListPerCustomer(rs.getLong(2)));
				link.setSystemUserID(rs.getLong(3));
				link.setTimestamp(rs.getTimestamp(4));
				al.add(link);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, ContractProductPLPC po) throws Exception {
		throw new SQLException("A contract product has several product list lines; see getCollection");
	}

	@Override
	protected long create(PreparedStatement stmt, ContractProductPLPC po, long sysUserID) throws Exception {
		// The link has no ID of its own, so create binds the contract product ID it already
		// carries and returns it unchanged instead of drawing a new one.
		stmt.setLong(1, po.getID());
		stmt.setLong(2, po.getPlpc().getID());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, Timestamp.valueOf(LocalDateTime.now()));
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, ContractProductPLPC po, long sysUserID) throws Exception {
		stmt.setLong(1, po.getID());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, Timestamp.valueOf(LocalDateTime.now()));
		stmt.setLong(4, po.getPlpc().getID());
		// No updated row means no link for that product list line and is reported with vendor code
		// 1403.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}
}
