package obvatia.dal.scan;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.MultiReadScanBatch;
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
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for MULTIREADSCANBATCH: a batch of ID codes read at once by a multi-read
 * (RFID) reader, the codes themselves in MULTIREADSCANBATCHCONTENTS (IDCODE, SUBBATCHNUMBER). The
 * processing methods apply a scan to the unique items and unique bundles whose codes were read,
 * and return how many they processed.
 */
@Repository
public class PDMultiReadScanBatch extends PersistenceDelegate<MultiReadScanBatch> {

	private static final String SELECT_ALL = "select MULTIREADSCANBATCH_ID, BUSINESSUNIT_ID, WORKSTATION_ID, STACKSIZE, STACKCHECKRESULT, "
			+ "SYSTEMUSER_ID, TIMESTAMP from MULTIREADSCANBATCH where 0 = 0 ";

	/** The codes read in a batch (and sub batch, when the second parameter is above 0). */
	private static final String READ_CODES = "select C.IDCODE from MULTIREADSCANBATCHCONTENTS C where C.MULTIREADSCANBATCH_ID = ?";

	public PDMultiReadScanBatch() {
		// CREATE leaves out STACKSIZE and STACKCHECKRESULT, and STORE does not touch them. Only
		// doStackCheckProcessing writes them, so a store keeps what it set.
		CREATE = "insert into MULTIREADSCANBATCH (MULTIREADSCANBATCH_ID, BUSINESSUNIT_ID, WORKSTATION_ID, SYSTEMUSER_ID, TIMESTAMP) values ("
				+ getParams(5) + ")";
		STORE = "update MULTIREADSCANBATCH set BUSINESSUNIT_ID = ?, WORKSTATION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where MULTIREADSCANBATCH_ID = ?";
		REMOVE = "delete from MULTIREADSCANBATCH where MULTIREADSCANBATCH_ID = ?";
		LOAD = SELECT_ALL + " and MULTIREADSCANBATCH_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MULTIREADSCANBATCH where MULTIREADSCANBATCH_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, MultiReadScanBatch batch) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, batch.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, batch);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void populate(ResultSet rs, MultiReadScanBatch batch) throws SQLException {
		// Column 1 is set by the caller. STACKSIZE and STACKCHECKRESULT (columns 4 and 5) are
		// selected but not read here.
		long id = rs.getLong(2);
		batch.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(3);
		batch.setWorkstation(rs.wasNull() ? null : new Workstation(id));
		batch.setSystemUserID(rs.getLong(6));
		batch.setTimestamp(rs.getTimestamp(7));
	}

	@Override
	public long create(PreparedStatement stmt, MultiReadScanBatch batch, long sysUserID) throws Exception {
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "MULTIREADSCANBATCH");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		batch.setID(id);
		int index = 1;
		stmt.setLong(index++, id);
		// The ID is parameter 1, and bind fills parameters 2 to 5.
		index = bind(stmt, index, batch, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, MultiReadScanBatch batch, long sysUserID) throws Exception {
		// bind fills parameters 1 to 4 and returns 5, the place of the where-clause ID.
		int index = bind(stmt, 1, batch, sysUserID);
		stmt.setLong(index, batch.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	private static int bind(PreparedStatement stmt, int index, MultiReadScanBatch batch, long sysUserID) throws SQLException {
		// A present link is written with its ID even when that ID is 0; only a missing link
		// becomes NULL.
		if (batch.getBusinessUnit() != null)
			stmt.setLong(index++, batch.getBusinessUnit().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		if (batch.getWorkstation() != null)
			stmt.setLong(index++, batch.getWorkstation().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	/**
	 * The codes read in the batch go with it.
	 */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// Runs before the batch row is deleted, so no contents rows stay keyed to a removed batch.
		executeUpdate("delete from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCH_ID = ?", Long.valueOf(id));
	}

	@Override
	public ArrayList<MultiReadScanBatch> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MultiReadScanBatch> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by MULTIREADSCANBATCH_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				MultiReadScanBatch batch = new MultiReadScanBatch(rs.getLong(1));
				populate(rs, batch);
				al.add(batch);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("workstation"))
			return "WORKSTATION_ID";
		else if (property.equals("businessUnit"))
			return "BUSINESSUNIT_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	private int executeUpdate(String sqlStatement, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Values are bound in order from parameter 1, and a null is bound as NULL of type
			// NUMERIC. The method returns the updated row count, or 0 when the handler returns
			// after a failure.
			for (int i = 0; i < values.length; i++) {
				if (values[i] == null)
					stmt.setNull(i + 1, Types.NUMERIC);
				else
					stmt.setObject(i + 1, values[i]);
			}
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return 0;
	}

	/**
	 * Adds the ID codes read for the sub batch to the batch.
	 */
	public void addScannedCodes(long multiReadScanBatchID, int subBatchNumber, List<String> idCodes) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("insert into MULTIREADSCANBATCHCONTENTS (MULTIREADSCANBATCH_ID, "
					+ "SUBBATCHNUMBER, IDCODE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)");
			// Every code added in one call gets the same TIMESTAMP, and scanUniqueItems later
			// takes that value as the scan time.
			Timestamp now = Timestamp.valueOf(LocalDateTime.now());
			for (String idCode : idCodes) {
				stmt.setLong(1, multiReadScanBatchID);
				stmt.setInt(2, subBatchNumber);
				stmt.setString(3, idCode);
				stmt.setLong(4, getSysUserID());
				stmt.setTimestamp(5, now);
				stmt.addBatch();
			}
			stmt.executeBatch();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static String codesOf(int subBatchNumber) {
		// A sub batch of 0 or less means the whole batch. codeParams must add the sub batch
		// parameter on exactly the same condition.
		return READ_CODES + (subBatchNumber > 0 ? " and C.SUBBATCHNUMBER = ?" : "");
	}

	private static Object[] codeParams(long batchID, int subBatchNumber, Object... before) {
		// The result is the before values followed by the parameters of codesOf. For example,
		// before of length 2 with sub batch 3 gives [b0, b1, batchID, 3], and with sub batch 0
		// gives [b0, b1, batchID].
		Object[] params = new Object[before.length + (subBatchNumber > 0 ? 2 : 1)];
		System.arraycopy(before, 0, params, 0, before.length);
		params[before.length] = Long.valueOf(batchID);
		if (subBatchNumber > 0)
			params[before.length + 1] = Integer.valueOf(subBatchNumber);
		return params;
	}

	/**
	 * The unique items read in the batch (sub batch) get the time of their scan (the latest
	 * TIMESTAMP of their ID code in the batch contents) as last scan date; returns how many.
	 */
	private int scanUniqueItems(long batchID, int subBatchNumber) throws ServerArchipelException {
		// Parameters follow the placeholders in order: the subquery's batch (and sub batch), then
		// user and time, then the where clause's batch (and sub batch). For sub batch 3 that is
		// [batchID, 3, user, now, batchID, 3]; for sub batch 0 it is four values.
		Object[] scanTime = codeParams(batchID, subBatchNumber);
		Object[] before = Arrays.copyOf(scanTime, scanTime.length + 2);
		before[scanTime.length] = Long.valueOf(getSysUserID());
		before[scanTime.length + 1] = Timestamp.valueOf(LocalDateTime.now());
		// The select column is replaced before the C.IDCODE correlation is appended, so the
		// correlation keeps IDCODE. Only items whose code was read are updated, so the subquery
		// finds a row for each of them.
		return executeUpdate("update UNIQUEITEM U set LASTSCANDATE = (" + codesOf(subBatchNumber).replace("C.IDCODE", "max(C.TIMESTAMP)")
				+ " and C.IDCODE = U.PRIMARYID), SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRIMARYID in (" + codesOf(subBatchNumber) + ")",
				codeParams(batchID, subBatchNumber, before));
	}

	/**
	 * The unique bundles read in the batch get the status and stay (bundle stays) given; an
	 * out-scan also records today as out-scan date. Returns how many.
	 */
	private int scanUniqueBundles(long batchID, String statusCode, int stayNumber, boolean outscan) throws ServerArchipelException {
		// This always covers the whole batch, because no sub batch filter is applied here.
		long statusID = appServerCache.getStatusID("BN", statusCode, Locale.getDefault());
		long stayID = appServerCache.getStayID(4, stayNumber, Locale.getDefault());
		// The values are bound in placeholder order. With outscan false, OUTSCANDATE is set to
		// NULL, so a receive scan clears any earlier out-scan date.
		return executeUpdate("update UNIQUEBUNDLE set STATUS_ID = ?, STAY_ID = ?, OUTSCANDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where PRIMARYID in (" + READ_CODES + ")", Long.valueOf(statusID), Long.valueOf(stayID),
				outscan ? Date.valueOf(LocalDate.now()) : null, Long.valueOf(getSysUserID()), Timestamp.valueOf(LocalDateTime.now()),
				Long.valueOf(batchID));
	}

	/**
	 * Records the expected stack size and the check result on the batch; returns how many codes
	 * were read in it.
	 */
	public long doStackCheckProcessing(long multiReadScanBatchID, int stackSize, int result) throws ServerArchipelException {
		// The update count is not checked, so an unknown batch ID still goes on to the count.
		executeUpdate("update MULTIREADSCANBATCH set STACKSIZE = ?, STACKCHECKRESULT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where MULTIREADSCANBATCH_ID = ?", Integer.valueOf(stackSize), Integer.valueOf(result), Long.valueOf(getSysUserID()),
				Timestamp.valueOf(LocalDateTime.now()), Long.valueOf(multiReadScanBatchID));
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select count(distinct IDCODE) from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCH_ID = ?");
			stmt.setLong(1, multiReadScanBatchID);
			rs = stmt.executeQuery();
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
	 * The bundles read leave for the customer: scanned out (BN 20), at the customer.
	 */
	public int doCompleteBundleOutscan(long multiReadScanBatchID) throws ServerArchipelException {
		return scanUniqueBundles(multiReadScanBatchID, "20", 20, true);
	}

	/**
	 * The bundles read are received back at the plant: new again (BN 10), at the plant.
	 */
	public int doCompleteBundleReceiveScan(long multiReadScanBatchID) throws ServerArchipelException {
		return scanUniqueBundles(multiReadScanBatchID, "10", 10, false);
	}

	public int doUpPhaseProcessing(long multiReadScanBatchID) throws ServerArchipelException {
		// A sub batch of 0 takes every code of the batch.
		return scanUniqueItems(multiReadScanBatchID, 0);
	}

	public int doMultiReadProcedureUnattended(long multiReadScanBatchID, int subBatchNumber) throws ServerArchipelException {
		return scanUniqueItems(multiReadScanBatchID, subBatchNumber);
	}

	/**
	 * The multi-read scan of a screen (in place of the database's scan procedure): the items read in
	 * the sub batch get their scan time as last scan date. The screen type, operation and parameters
	 * are not used.
	 */
	public int doMultiReadProcedure(int screenType, long multiReadScanBatchID, int subBatchNumber, int operationOnIDCodes,
			Map<String, String> params) throws ServerArchipelException {
		return scanUniqueItems(multiReadScanBatchID, subBatchNumber);
	}

	public int callMultiReadScanProcessingForOnSiteInventory(long multiReadScanBatchID) throws ServerArchipelException {
		return scanUniqueItems(multiReadScanBatchID, 0);
	}

	public int callMultiReadScanProcessingForLockerFeeding(long multiReadScanBatchID) throws ServerArchipelException {
		return scanUniqueItems(multiReadScanBatchID, 0);
	}
}
