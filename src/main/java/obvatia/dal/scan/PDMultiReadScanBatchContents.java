/*
 * Maps rows of MULTIREADSCANBATCHCONTENTS, keyed by batch ID and ID code rather than by a
 * generated ID, to and from MultiReadScanBatchContents objects. The inherited persistence
 * machinery runs the CREATE, STORE and LOAD statements set in the constructor and hands their
 * prepared statements to create, store and loadInfo, while getCollection builds its own query from
 * selection criteria. Insert and update share one binding routine. Reading a row is split so that
 * the key fields are set by whichever caller already knows them.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.scan.MultiReadScanBatchContents;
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
 * Persistence delegate for MULTIREADSCANBATCHCONTENTS: the ID codes of a multi-read scan batch,
 * one row per code, known by batch and code. TIMESTAMP holds the moment of the read.
 */
@Repository
public class PDMultiReadScanBatchContents extends PersistenceDelegate<MultiReadScanBatchContents> {

	/**
	 * The always-true "0 = 0" lets getCollection and LOAD append every condition with " and ".
	 * readRow depends on these column positions: 2 is the sub batch, 4 the user and 5 the
	 * timestamp.
	 */
	private static final String SELECT_ALL = "select MULTIREADSCANBATCH_ID, SUBBATCHNUMBER, IDCODE, SYSTEMUSER_ID, TIMESTAMP "
			+ "from MULTIREADSCANBATCHCONTENTS where 0 = 0 ";

	public PDMultiReadScanBatchContents() {
		// CREATE names the key columns last so its placeholders line up with STORE's set list
		// followed by its where clause. Reordering columns here or in STORE means reordering
		// createOrStore too.
		CREATE = "insert into MULTIREADSCANBATCHCONTENTS (SUBBATCHNUMBER, SYSTEMUSER_ID, TIMESTAMP, MULTIREADSCANBATCH_ID, IDCODE) values ("
				+ getParams(5) + ")";
		STORE = "update MULTIREADSCANBATCHCONTENTS set SUBBATCHNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where MULTIREADSCANBATCH_ID = ? and IDCODE = ?";
		LOAD = SELECT_ALL + " and MULTIREADSCANBATCH_ID = ? and IDCODE = ?";
	}

	@Override
	public ArrayList<MultiReadScanBatchContents> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MultiReadScanBatchContents> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// Ordering by batch, then sub batch, then code keeps the codes of one sub batch
			// together in the list.
			stmt = con.prepareStatement(sqlStatement + " order by MULTIREADSCANBATCH_ID, SUBBATCHNUMBER, IDCODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				// The keys come from columns 1 and 3 here, since readRow fills only the non-key
				// fields.
				MultiReadScanBatchContents contents = new MultiReadScanBatchContents();
				contents.setMultiReadScanBatch(new MultiReadScanBatch(rs.getLong(1)));
				contents.setIDCode(rs.getString(3));
				readRow(rs, contents);
				al.add(contents);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, MultiReadScanBatchContents contents) throws Exception {
		ResultSet rs = null;
		try {
			// The key placeholders of LOAD are bound in where-clause order: batch ID first, then
			// code.
			stmt.setLong(1, contents.getMultiReadScanBatch().getID());
			stmt.setString(2, contents.getIDCode());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, contents);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void readRow(ResultSet rs, MultiReadScanBatchContents contents) throws SQLException {
		contents.setSubBatchNumber(rs.getInt(2));
		contents.setSystemUserID(rs.getLong(4));
		contents.setTimestamp(rs.getTimestamp(5));
	}

	@Override
	public long create(PreparedStatement stmt, MultiReadScanBatchContents contents, long sysUserID) throws Exception {
		createOrStore(stmt, contents, sysUserID);
		// This table has no generated ID, so 0 is returned; the row is found again by its batch
		// and code.
		return 0;
	}

	@Override
	public void store(PreparedStatement stmt, MultiReadScanBatchContents contents, long sysUserID) throws Exception {
		// An update that matched no row, because no row has this batch and code, is raised as an
		// SQLException with vendor code 1403.
		if (createOrStore(stmt, contents, sysUserID) == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Insert and update bind the same columns in the same order, the keys last. The user and the
	 * moment of the read are the object's when it has them.
	 */
	private static int createOrStore(PreparedStatement stmt, MultiReadScanBatchContents contents, long sysUserID) throws SQLException {
		int index = 1;
		stmt.setInt(index++, contents.getSubBatchNumber());
		// A user above 0 already on the object is kept, so saving an existing read again keeps who
		// made it. For example, a user of 0 on the object is replaced by the caller's sysUserID.
		stmt.setLong(index++, contents.getSystemUserID() > 0 ? contents.getSystemUserID() : sysUserID);
		stmt.setTimestamp(index++, contents.getTimestamp() != null ? contents.getTimestamp() : Timestamp.valueOf(LocalDateTime.now()));
		stmt.setLong(index++, contents.getMultiReadScanBatch().getID());
		stmt.setString(index, contents.getIDCode());
		return stmt.executeUpdate();
	}

	/**
	 * Whether the code is in the batch already.
	 */
	public boolean alreadyExistsScanBatchContent(long multiReadScanBatchID, String idCode) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select 1 from MULTIREADSCANBATCHCONTENTS where MULTIREADSCANBATCH_ID = ? and IDCODE = ?");
			stmt.setLong(1, multiReadScanBatchID);
			stmt.setString(2, idCode);
			rs = stmt.executeQuery();
			// Only the presence of a first row matters; the selected constant is never read.
			return rs.next();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
