/*
 * Reads and writes sales journal groups in SALESJOURNALGROUP, each a code with an active flag plus
 * the audit columns. The constructor passes the insert, update and delete SQL to the superclass
 * and sets the single-row load and lock queries. getCollection and loadInfo both map columns 2 to
 * 5 through readRow. create and store both go through createOrStore, which binds parameters in the
 * exact column order of those statements.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SalesJournalGroup;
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

@Repository
public class PDSalesJournalGroup extends PersistenceDelegate<SalesJournalGroup> {

	/**
	 * The column order fixes the indexes readRow uses: the ID at 1, then CODE, ACTIVE,
	 * SYSTEMUSER_ID and TIMESTAMP at 2 to 5.
	 */
	private static final String SELECT = "select SALESJOURNALGROUP_ID, CODE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP from SALESJOURNALGROUP";

	public PDSalesJournalGroup() {
		super("insert into SALESJOURNALGROUP (SALESJOURNALGROUP_ID, CODE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")",
			  "update SALESJOURNALGROUP set CODE = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SALESJOURNALGROUP_ID = ?",
			  "delete from SALESJOURNALGROUP where SALESJOURNALGROUP_ID = ?");
		LOAD = SELECT + " where SALESJOURNALGROUP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SALESJOURNALGROUP where SALESJOURNALGROUP_ID = ? for update";
	}

	@Override
	public ArrayList<SalesJournalGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SalesJournalGroup> al = null;
		try {
			String sqlStatement = SELECT;
			// When the criteria yield no where clause, nothing is bound and every group is
			// returned in ID order.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement + " where " + sqlWhere;
			stmt = con.prepareStatement(sqlStatement + " order by SALESJOURNALGROUP_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<SalesJournalGroup>();
			while (rs.next()) {
				SalesJournalGroup po = new SalesJournalGroup(rs.getLong(1));
				readRow(rs, po, 2);
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SalesJournalGroup po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// An ID without a row raises an SQLException with error code 1403 instead of leaving
			// the object unfilled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, po, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	private void readRow(ResultSet rs, SalesJournalGroup po, int index) throws SQLException {
		po.setCode(rs.getString(index++));
		// Only the exact string Y reads as active; N, any other value and SQL NULL all give false.
		po.setActive("Y".equals(rs.getString(index++)));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, SalesJournalGroup po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, SalesJournalGroup po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private long createOrStore(PreparedStatement stmt, SalesJournalGroup po, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		// On insert the ID comes first and is also set on the object; on update it is bound last
		// for the where clause. Trace: an insert binds ID 1, CODE 2, ACTIVE 3, user 4 and
		// timestamp 5; an update binds CODE 1 through timestamp 4, then ID 5.
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "SALESJOURNALGROUP");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.isActive() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, po.getID());
		// Only an update that touches no row is treated as missing; for updates the returned ID
		// stays 0.
		if (stmt.executeUpdate() == 0 && !createOperation)
			throw new SQLException("", "", 1403);
		return id;
	}
}
