/*
 * Maps EmblemTemplate objects to EMBLEMTEMPLATE rows, each holding a code, an optional customer
 * and the audit columns. The constructor passes the insert, update and delete statements to
 * PersistenceDelegate and sets LOAD; create, store and loadInfo fill the prepared statements they
 * are given. bindValues serves both writes and readRow both reads, and getUnique looks up a
 * template by customer and code.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Emblem templates of customers (table EMBLEMTEMPLATE): the emblems garments of a contract line
 * get, by code per customer.
 */
@Repository
public class PDEmblemTemplate extends PersistenceDelegate<EmblemTemplate> {

	/**
	 * Column 1 is the ID; readRow takes the rest from column 2 onward.
	 */
	private static final String SELECT = "select EMBLEMTEMPLATE_ID, CODE, CUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP from EMBLEMTEMPLATE";

	public PDEmblemTemplate() {
		super("insert into EMBLEMTEMPLATE (EMBLEMTEMPLATE_ID, CODE, CUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")",
			  "update EMBLEMTEMPLATE set CODE = ?, CUSTOMER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMBLEMTEMPLATE_ID = ?",
			  "delete from EMBLEMTEMPLATE where EMBLEMTEMPLATE_ID = ?");
		LOAD = SELECT + " where EMBLEMTEMPLATE_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, EmblemTemplate po, long sysUserID) throws Exception {
		// The new key is bound as parameter 1 and returned.
		long id = getTableNextID(Transaction.getConnection(), "EMBLEMTEMPLATE");
		stmt.setLong(1, id);
		// bindValues fills parameters 2 to 5 here; store starts it at 1 instead, so it returns 5,
		// the slot of the where-clause ID.
		bindValues(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, EmblemTemplate po, long sysUserID) throws Exception {
		int index = bindValues(stmt, 1, po, sysUserID);
		stmt.setLong(index, po.getID());
		if (stmt.executeUpdate() == 0) {
			// An update that hits no row is reported as NO_DATA_FOUND.
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bindValues(PreparedStatement stmt, int index, EmblemTemplate po, long sysUserID) throws SQLException {
		stmt.setString(index++, po.getCode());
		// Only a null customer becomes NULL; a customer object is written with its ID whatever
		// that value is.
		if (po.getCustomer() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getCustomer().getID());
		}
		stmt.setLong(index++, sysUserID);
		// Each write stamps the current server time.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmblemTemplate po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns of SELECT after the ID into po.
	 */
	private static void readRow(ResultSet rs, EmblemTemplate po) throws SQLException {
		int index = 2;
		po.setCode(rs.getString(index++));
		long customerID = rs.getLong(index++);
		// wasNull separates a NULL CUSTOMER_ID from a real value, since getLong returns 0 for
		// NULL.
		po.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case, so code, Code and CODE all give CODE; any unknown name throws
		// IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "EMBLEMTEMPLATE_ID";
		else if (property.equalsIgnoreCase("code"))
			return "CODE";
		else if (property.equalsIgnoreCase("customer"))
			return "CUSTOMER_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public ArrayList<EmblemTemplate> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The result is created up front, so the method never returns null, and it is empty when
		// nothing matches.
		ArrayList<EmblemTemplate> result = new ArrayList<>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Without criteria the statement has no where clause and nothing is bound.
			stmt = con.prepareStatement(SELECT + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by EMBLEMTEMPLATE_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				EmblemTemplate po = new EmblemTemplate(rs.getLong(1));
				readRow(rs, po);
				result.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The ID of the template of the same customer and code; -1 when there is none.
	 */
	@Override
	public long getUnique(EmblemTemplate emblemTemplate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select EMBLEMTEMPLATE_ID from EMBLEMTEMPLATE where CUSTOMER_ID = ? and CODE = ?");
			// The template must have a customer, because getCustomer() is dereferenced here. A
			// stored template can match its own row and return its own ID.
			stmt.setLong(1, emblemTemplate.getCustomer().getID());
			stmt.setString(2, emblemTemplate.getCode());
			rs = stmt.executeQuery();
			// If several rows share the customer and code, only the first one returned is used.
			return rs.next() ? rs.getLong(1) : -1;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}
}
