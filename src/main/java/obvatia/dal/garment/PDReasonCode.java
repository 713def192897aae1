/*
 * Reads and writes reason codes: create and store share bindValues, which writes three flags as
 * "Y"/"N" plus the invoice category and audit columns, and loadInfo and getCollection share
 * readRow to read them back in SELECT order. Each write records the given system user and the
 * current server time. getDBColumnByProperty translates property names in selection criteria into
 * these columns.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.ReasonCode;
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
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Reason codes (table REASONCODE): why garments are replaced, rewashed or adjusted, and what the
 * reason allows and charges.
 */
@Repository
public class PDReasonCode extends PersistenceDelegate<ReasonCode> {

	/**
	 * readRow reads columns 2 to 8 in this order.
	 */
	private static final String SELECT = "select REASONCODE_ID, CODE, LINENREASON, ALLOWPREPCHARGES, CHARGEMBYO, INVOICECATEGORY, SYSTEMUSER_ID, TIMESTAMP from REASONCODE";

	public PDReasonCode() {
		super("insert into REASONCODE (REASONCODE_ID, CODE, LINENREASON, ALLOWPREPCHARGES, CHARGEMBYO, INVOICECATEGORY, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")",
			  "update REASONCODE set CODE = ?, LINENREASON = ?, ALLOWPREPCHARGES = ?, CHARGEMBYO = ?, INVOICECATEGORY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where REASONCODE_ID = ?",
			  "delete from REASONCODE where REASONCODE_ID = ?");
		LOAD = SELECT + " where REASONCODE_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ReasonCode po, long sysUserID) throws Exception {
		// The ID is bound at 1 and returned; po itself is not given it here.
		long id = getTableNextID(Transaction.getConnection(), "REASONCODE");
		stmt.setLong(1, id);
		bindValues(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ReasonCode po, long sysUserID) throws Exception {
		// bindValues fills 1 to 7 and returns 8, which is the REASONCODE_ID placeholder of the
		// update.
		int index = bindValues(stmt, 1, po, sysUserID);
		stmt.setLong(index, po.getID());
		// An update matching no row is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bindValues(PreparedStatement stmt, int index, ReasonCode po, long sysUserID) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.isLinenReason() ? "Y" : "N");
		stmt.setString(index++, po.isAllowPrepCharges() ? "Y" : "N");
		stmt.setString(index++, po.isChargeMBYO() ? "Y" : "N");
		// The invoice category is bound as a number and is never NULL.
		stmt.setInt(index++, po.getInvoiceCategory());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ReasonCode po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// A missing row fails with NO_DATA_FOUND instead of leaving po unfilled.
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
	private static void readRow(ResultSet rs, ReasonCode po) throws SQLException {
		int index = 2;
		po.setCode(rs.getString(index++));
		// Only an exact "Y" is true; "N", NULL or any other value reads as false.
		po.setLinenReason("Y".equals(rs.getString(index++)));
		po.setAllowPrepCharges("Y".equals(rs.getString(index++)));
		po.setChargeMBYO("Y".equals(rs.getString(index++)));
		// A NULL invoice category reads as 0.
		po.setInvoiceCategory(rs.getInt(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Names match ignoring case, and any other property throws IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "REASONCODE_ID";
		else if (property.equalsIgnoreCase("code"))
			return "CODE";
		else if (property.equalsIgnoreCase("linenReason"))
			return "LINENREASON";
		else if (property.equalsIgnoreCase("allowPrepCharges"))
			return "ALLOWPREPCHARGES";
		else if (property.equalsIgnoreCase("chargeMBYO"))
			return "CHARGEMBYO";
		else if (property.equalsIgnoreCase("invoiceCategory"))
			return "INVOICECATEGORY";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public ArrayList<ReasonCode> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Created before the query, so if handle returns, the rows read so far are returned.
		ArrayList<ReasonCode> result = new ArrayList<>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Without criteria there is no WHERE; results come back in ID order.
			stmt = con.prepareStatement(SELECT + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by REASONCODE_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ReasonCode po = new ReasonCode(rs.getLong(1));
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
}
