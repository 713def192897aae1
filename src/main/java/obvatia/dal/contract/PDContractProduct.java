/*
 * Reads and writes CONTRACTPRODUCT rows, which tie a contract to a product, size definition,
 * finishing method and billing method, and answers two lookups that match customers' contracts
 * against products. The constructor hands the statement texts to the inherited PersistenceDelegate
 * machinery, and create, store and loadInfo fill or read the statements it prepares; readRow and
 * createOrStore each keep one column order in a single place. getContractProductForPLPC picks the
 * best contract product valid today, and existProductNotDefinedInContract checks a whole product
 * list against the contracts of several customers.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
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
import org.springframework.stereotype.Repository;

@Repository
public class PDContractProduct extends PersistenceDelegate<ContractProduct> {

	/**
	 * Fills the inherited statement texts; CREATE and STORE each take eight parameters in the
	 * order createOrStore binds them, and LOCK_AND_GET_UPD_INFO locks the row with select for
	 * update while returning its user and timestamp.
	 */
	public PDContractProduct() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<ContractProduct> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractProduct> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			// The where clause comes from the selection criteria and is null when there is none;
			// its values are bound only after preparing and only when it exists, since without it
			// the statement has no placeholders.
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by CONTRACTPRODUCT_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<ContractProduct>();
			while (rs.next()) {
				// Column 1 is the ID, so readRow starts at column 2.
				ContractProduct contractProduct = new ContractProduct(rs.getLong(1));
				readRow(rs, contractProduct, 2);
				al.add(contractProduct);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractProduct contractProduct) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, contractProduct.getID());
			rs = stmt.executeQuery();
			// No row for the ID is raised as an SQLException with vendor code 1403, the code each
			// not-found path here uses.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, contractProduct, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, ContractProduct contractProduct, int index) throws SQLException {
		// getLong returns 0 for SQL NULL, so wasNull right after each read decides between a null
		// reference and an object holding only the ID; the reads must follow the select list's
		// order.
		long contractID = rs.getLong(index++);
		contractProduct.setContract(rs.wasNull() ? null : new Contract(contractID));
		long productID = rs.getLong(index++);
		contractProduct.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(index++);
		contractProduct.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long finishingMethodID = rs.getLong(index++);
		contractProduct.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		contractProduct.setBillingMethod(rs.getInt(index++));
		contractProduct.setSystemUserID(rs.getLong(index++));
		contractProduct.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, ContractProduct contractProduct, long sysUserID, boolean createOperation) throws SQLException {
		// On insert the ID comes from getTableNextID, is set on the object and bound first; on
		// update the same fields start at parameter 1 and the ID goes last for the where clause.
		// Insert binds ID 1, contract 2, product 3, size 4, finishing 5, billing 6, user 7, time
		// 8; update binds contract 1 through time 7 and ID 8.
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "CONTRACTPRODUCT");
			} catch (Exception ex) {
				// A failure to get the next ID is rethrown as SQLException with a localized
				// message, keeping the method's SQLException signature.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			contractProduct.setID(id);
			stmt.setLong(index++, id);
		}
		// A missing reference is written as NUMERIC NULL, which readRow turns back into null.
		if (contractProduct.getContract() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, contractProduct.getContract().getID());
		if (contractProduct.getProduct() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, contractProduct.getProduct().getID());
		if (contractProduct.getSizeDefinition() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, contractProduct.getSizeDefinition().getID());
		if (contractProduct.getFinishingMethod() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, contractProduct.getFinishingMethod().getID());
		stmt.setInt(index++, contractProduct.getBillingMethod());
		stmt.setLong(index++, sysUserID);
		// The current time is written, not the timestamp the object holds.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, contractProduct.getID());
		int rows = stmt.executeUpdate();
		// An update that hits no row means the ID is gone and is reported like a missing row on
		// load.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, ContractProduct po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, ContractProduct po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, BILLINGMETHOD, SYSTEMUSER_ID, TIMESTAMP from CONTRACTPRODUCT";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where CONTRACTPRODUCT_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, BILLINGMETHOD, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
	}

	private static String getSQLUpdate() {
		return "update CONTRACTPRODUCT set CONTRACT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, BILLINGMETHOD = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTPRODUCT_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from CONTRACTPRODUCT where CONTRACTPRODUCT_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTPRODUCT where CONTRACTPRODUCT_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Accepts property names and column names alike, ignoring case, so criteria may name
		// either; any other name throws IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "CONTRACTPRODUCT_ID";
		else if (property.equalsIgnoreCase("contract"))
			return "CONTRACT_ID";
		else if (property.equalsIgnoreCase("product"))
			return "PRODUCT_ID";
		else if (property.equalsIgnoreCase("sizeDefinition"))
			return "SIZEDEFINITION_ID";
		else if (property.equalsIgnoreCase("finishingMethod"))
			return "FINISHINGMETHOD_ID";
		else if (property.equalsIgnoreCase("billingMethod"))
			return "BILLINGMETHOD";
		else if (property.equalsIgnoreCase("CONTRACT_ID"))
			return "CONTRACT_ID";
		else if (property.equalsIgnoreCase("PRODUCT_ID"))
			return "PRODUCT_ID";
		else if (property.equalsIgnoreCase("SIZEDEFINITION_ID"))
			return "SIZEDEFINITION_ID";
		else if (property.equalsIgnoreCase("FINISHINGMETHOD_ID"))
			return "FINISHINGMETHOD_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Loads only the keys: contract, product, size and finishing method.
	 */
	public void loadMinimalInfo(ContractProduct contractProduct) throws ServerArchipelException {
		loadInfo(contractProduct);
	}

	/**
	 * The contract product of the customer's contract valid today for the product, size (or the
	 * size "*") and finishing method with the billing method; 0 when there is none.
	 */
	public long getContractProductForPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int billingMethod)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select CP.CONTRACTPRODUCT_ID from CONTRACTPRODUCT CP join CONTRACTCUSTOMER CC on CC.CONTRACT_ID = CP.CONTRACT_ID"
					+ " where CC.CUSTOMER_LINK_ID = ? and ? between NVL(CC.STARTDATE, ?) and NVL(CC.ENDDATE, ?)"
					+ "   and CP.PRODUCT_ID = ? and CP.FINISHINGMETHOD_ID = ? and CP.BILLINGMETHOD = ?"
					+ "   and (CP.SIZEDEFINITION_ID = ? or CP.SIZEDEFINITION_ID = (select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = '*'))"
					+ " order by case when CP.SIZEDEFINITION_ID = ? then 0 else 1 end");
			// Today is bound three times: a null start or end date of the contract customer
			// becomes today through NVL, so an open bound never excludes today.
			Date today = Date.valueOf(LocalDate.now());
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setDate(index++, today);
			stmt.setDate(index++, today);
			stmt.setDate(index++, today);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, finishingMethodID);
			stmt.setInt(index++, billingMethod);
			// The size is bound twice, once to match and once for the order by, which puts an
			// exact size before a row found only through the size coded '*'. With size 12
			// requested and rows for 12 and '*', the 12 row comes first and is returned.
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, sizeDefinitionID);
			rs = stmt.executeQuery();
			// Only the first row is read; no match returns 0.
			if (rs.next())
				return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/**
	 * Whether one of the product list entries has a product (size, finishing method) that no
	 * contract of the customers holds.
	 */
	public boolean existProductNotDefinedInContract(List<Long> customerIDs, List<ProductListPerCustomer> plpcs) throws ServerArchipelException {
		// Null or empty lists give false without a query.
		if (plpcs == null || plpcs.isEmpty() || customerIDs == null || customerIDs.isEmpty())
			return false;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// The statement is prepared once and run per entry, rebinding product, finishing
			// method and size as parameters 1 to 3; the size matches exactly or via the size coded
			// '*'.
			stmt = con.prepareStatement("select 1 from CONTRACTPRODUCT CP join CONTRACTCUSTOMER CC on CC.CONTRACT_ID = CP.CONTRACT_ID"
					+ " where " + prepareConditionsForSqlInSplitted("CC.CUSTOMER_LINK_ID", customerIDs, customerIDs.size())
					+ "   and CP.PRODUCT_ID = ? and CP.FINISHINGMETHOD_ID = ?"
					+ "   and (CP.SIZEDEFINITION_ID = ? or CP.SIZEDEFINITION_ID = (select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = '*'))");
			for (ProductListPerCustomer plpc : plpcs) {
				stmt.setLong(1, plpc.getProduct().getID());
				stmt.setLong(2, plpc.getFinishingMethod().getID());
				stmt.setLong(3, plpc.getSizeDefinition().getID());
				ResultSet rs = stmt.executeQuery();
				try {
					// The first entry with no matching contract product ends the search with true;
					// the inner finally still closes its result set.
					if (!rs.next())
						return true;
				} finally {
					DbUtils.close(rs);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return false;
	}
}
