/*
 * Maps RagReason objects, each a code with an optional reason code, to RAGREASON rows. A single
 * createOrStore routine binds both insert and update, and its flag decides whether a new ID goes
 * first or the existing ID goes last. readRow reads the non-ID columns for both loadInfo and
 * getCollection. Two lookups join out to REASONCODE. One finds the rag reason for a reason code's
 * code and loads it in full. The other maps the rag reasons found in given out-of-circulation
 * histories to their reason code's invoice category.
 */
package obvatia.dal.scan;

import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.RagReason;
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
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The rag reasons (RAGREASON), each booked under a reason code.
 */
@Repository
public class PDRagReason extends PersistenceDelegate<RagReason> {

	/**
	 * This SELECT carries no where clause of its own, so LOAD and getCollection each add " where "
	 * themselves.
	 */
	private static final String SELECT = "select RAGREASON_ID, CODE, REASONCODE_ID, SYSTEMUSER_ID, TIMESTAMP from RAGREASON ";

	public PDRagReason() {
		CREATE = "insert into RAGREASON (RAGREASON_ID, CODE, REASONCODE_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		STORE = "update RAGREASON set CODE = ?, REASONCODE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where RAGREASON_ID = ?";
		REMOVE = "delete from RAGREASON where RAGREASON_ID = ?";
		LOAD = SELECT + " where RAGREASON_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from RAGREASON where RAGREASON_ID = ? for update";
	}

	@Override
	public ArrayList<RagReason> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list is made before the query runs. If ExceptionHandlerServer.handle returns, the
		// caller gets the rows read so far, at worst an empty list, and never null.
		ArrayList<RagReason> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				RagReason ragReason = new RagReason(rs.getLong(1));
				readRow(rs, ragReason, 2);
				al.add(ragReason);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, RagReason ragReason) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, ragReason.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, ragReason, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, RagReason ragReason, int index) throws SQLException {
		// Called with index 2, this reads columns 2 to 5 and returns 6. A SELECT_ALL-style query
		// with other leading columns only needs a different start index.
		ragReason.setCode(rs.getString(index++));
		long reasonCodeID = rs.getLong(index++);
		ragReason.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
		ragReason.setSystemUserID(rs.getLong(index++));
		ragReason.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	private long createOrStore(PreparedStatement stmt, RagReason ragReason, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		// On insert the bind positions are: ID at 1, code at 2, reason code at 3, user at 4 and
		// timestamp at 5. On update they are: code at 1, reason code at 2, user at 3, timestamp at
		// 4, and the ID at 5 for the where clause.
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "RAGREASON");
			ragReason.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, ragReason.getCode());
		if (ragReason.getReasonCode() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, ragReason.getReasonCode().getID());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, ragReason.getID());
		int rows = stmt.executeUpdate();
		// Only an update that matched no row is raised as an error; the row count of an insert is
		// not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		// id stays 0 for an update, and store discards it.
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, RagReason po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, RagReason po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * The rag reason booked under the reason code with this code; null when there is none.
	 */
	public RagReason getRagReasonForReasonCodeByCode(String reasonCodeCode) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Ordering by ID means the rag reason with the lowest ID is returned when several
			// share the reason code.
			stmt = Transaction.getConnection().prepareStatement("select RR.RAGREASON_ID from RAGREASON RR"
					+ " join REASONCODE RC on RC.REASONCODE_ID = RR.REASONCODE_ID where RC.CODE = ? order by RR.RAGREASON_ID");
			stmt.setString(1, reasonCodeCode);
			rs = stmt.executeQuery();
			if (rs.next()) {
				RagReason ragReason = new RagReason(rs.getLong(1));
				// The join yields only the ID, so the remaining fields are read through the
				// one-argument loadInfo.
				loadInfo(ragReason);
				return ragReason;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The invoice line subtype of the residual value lines per rag reason: the invoice category of
	 * the reason code of the rag reason, for the rag reasons of the out of circulation histories.
	 */
	public HashMap<Long, Long> getRagReasonIlSubtype(List<Long> outOfCirculationHistoryIDs, List<Long> ragReasonIDs) throws ServerArchipelException {
		HashMap<Long, Long> result = new HashMap<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With the left join, nvl gives 0 when a rag reason has no reason code or its invoice
			// category is NULL. distinct stops a rag reason used by several histories from
			// repeating.
			stmt = Transaction.getConnection().prepareStatement("select distinct RR.RAGREASON_ID, nvl(RC.INVOICECATEGORY, 0) "
					+ "from OUTOFCIRCULATIONHISTORY OCH join RAGREASON RR on RR.RAGREASON_ID = OCH.RAGREASON_ID "
					+ "left join REASONCODE RC on RC.REASONCODE_ID = RR.REASONCODE_ID where "
					+ prepareConditionsForSqlInSplitted("OCH.OUTOFCIRCULATIONHISTORY_ID", outOfCirculationHistoryIDs.size()) + " and "
					+ prepareConditionsForSqlInSplitted("RR.RAGREASON_ID", ragReasonIDs.size()));
			// Parameters are bound in the order the two conditions appear: all history IDs first,
			// then all rag reason IDs. For example, histories [7, 8] and rag reason [3] go to
			// positions 1, 2 and 3.
			int index = 1;
			for (Long id : outOfCirculationHistoryIDs) {
				stmt.setLong(index++, id);
			}
			for (Long id : ragReasonIDs) {
				stmt.setLong(index++, id);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// If a rag reason comes back with more than one category, the last row read wins
				// in the map.
				result.put(rs.getLong(1), rs.getLong(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}

