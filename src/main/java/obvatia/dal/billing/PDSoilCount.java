/*
 * Persists soil counts in SOILCOUNT and hands their lines to PDSoilCountLine. The constructor sets
 * the insert, update, load, delete and lock statements for the superclass. getCollection and
 * loadInfo map rows with readRow, while create and store go through createOrStore, whose bind
 * order matches those statements. getUnique looks up an existing count by business unit,
 * distribution point and date and returns -1 when there is none. loadDetails fills a count's lines
 * from the line delegate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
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
 * Soil counts (SOILCOUNT): one per processing business unit, distribution point and count date.
 */
@Repository
public class PDSoilCount extends PersistenceDelegate<SoilCount> {

	/**
	 * Index 1 is the ID, which the callers read; readRow starts at index 2.
	 */
	private static final String SELECT = "select SOILCOUNT_ID, PROCESSBUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, COUNTDATE, SYSTEMUSER_ID, TIMESTAMP from SOILCOUNT";

	/**
	 * Used only by loadDetails, to read the lines of a count.
	 */
	private PDSoilCountLine pdSoilCountLine;

	public PDSoilCount() {
		CREATE = "insert into SOILCOUNT (SOILCOUNT_ID, PROCESSBUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, COUNTDATE, SYSTEMUSER_ID, TIMESTAMP) values ("
				+ getParams(6) + ")";
		STORE = "update SOILCOUNT set PROCESSBUSINESSUNIT_ID = ?, DISTRIBUTIONPOINT_ID = ?, COUNTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SOILCOUNT_ID = ?";
		LOAD = SELECT + " where SOILCOUNT_ID = ?";
		REMOVE = "delete from SOILCOUNT where SOILCOUNT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SOILCOUNT where SOILCOUNT_ID = ? for update";
	}

	@Override
	public ArrayList<SoilCount> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SoilCount> al = new ArrayList<>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Counts come back ordered by count date, and by ID among counts with the same date.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (sqlWhere != null ? " where " + sqlWhere : "") + " order by COUNTDATE, SOILCOUNT_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				SoilCount soilCount = new SoilCount(rs.getLong(1));
				readRow(rs, soilCount);
				al.add(soilCount);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, SoilCount soilCount) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, soilCount.getID());
			rs = stmt.executeQuery();
			// A missing row raises an SQLException with the NO_DATA_FOUND code instead of leaving
			// the count empty.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readRow(rs, soilCount);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void readRow(ResultSet rs, SoilCount soilCount) throws SQLException {
		int index = 2;
		// wasNull must be checked right after each getLong, because getLong returns 0 for SQL
		// NULL; a NULL foreign key becomes a null reference rather than an object with ID 0.
		long id = rs.getLong(index++);
		soilCount.setProcessBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(index++);
		soilCount.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		soilCount.setCountDate(rs.getDate(index++));
		soilCount.setSystemUserID(rs.getLong(index++));
		soilCount.setTimestamp(rs.getTimestamp(index));
	}

	/**
	 * The lines of the soil count.
	 */
	@Override
	public void loadDetails(SoilCount soilCount) throws ServerArchipelException {
		// The loaded list is copied into a new ArrayList before it is set on the count.
		soilCount.setAllSoilLines(new ArrayList<SoilCountLine>(pdSoilCountLine.loadAll(soilCount.getID())));
	}

	/**
	 * The ID of the soil count of the same processing business unit, distribution point and count
	 * date, or -1.
	 */
	@Override
	public long getUnique(SoilCount soilCount) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select SOILCOUNT_ID from SOILCOUNT where PROCESSBUSINESSUNIT_ID = ? "
					+ "and DISTRIBUTIONPOINT_ID = ? and COUNTDATE = ?");
			// Business unit, distribution point and count date must all be set, since their IDs
			// and the date are read without null checks.
			stmt.setLong(1, soilCount.getProcessBusinessUnit().getID());
			stmt.setLong(2, soilCount.getDistributionPoint().getID());
			stmt.setDate(3, soilCount.getCountDate());
			rs = stmt.executeQuery();
			// Only the first matching ID is returned. If the exception handler returns instead of
			// throwing, the method falls through to -1, the same value as no match.
			if (rs.next())
				return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	private long createOrStore(PreparedStatement stmt, SoilCount soilCount, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		// On insert the new ID is set on the count and bound first. On update the ID is bound last
		// for the where clause. Either way the statement takes six parameters.
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "SOILCOUNT");
			soilCount.setID(id);
			stmt.setLong(index++, id);
		}
		// Both references must be non-null here, because no NULL binding is offered for them.
		stmt.setLong(index++, soilCount.getProcessBusinessUnit().getID());
		stmt.setLong(index++, soilCount.getDistributionPoint().getID());
		stmt.setDate(index++, soilCount.getCountDate());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, soilCount.getID());
		// Only an update that matches no row raises NO_DATA_FOUND; for updates the returned ID is
		// 0.
		if (stmt.executeUpdate() == 0 && !createOperation)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, SoilCount po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, SoilCount po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
