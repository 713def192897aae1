/*
 * Maps MatCarryUnit objects to MATCARRYUNIT rows through WebAppsPD, and manages which mats sit on
 * which carry unit in MATCARRYUNITCONTENT. SELECT aliases the table as MCU and adds a correlated
 * count of content rows as its last column, so every loaded carry unit also carries its number of
 * mats. For the same reason, the filter columns from getDBColumnByProperty are qualified with that
 * alias. The content methods run single SQL statements through the shared selectList, selectLong
 * and executeUpdate helpers. addMat deletes any earlier content row of the mat before inserting,
 * so the mat ends up on one carry unit only. Writes to either table stamp SYSTEMUSER_ID and
 * TIMESTAMP.
 */
package obvatia.dal.webapps;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.webservices.pal.MatCarryUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dto.pal.response.MatDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Carry units of clean mats (MATCARRYUNIT) with the mats on them (MATCARRYUNITCONTENT: a mat is on
 * one carry unit at most). A loaded carry unit comes with its number of mats.
 */
@Repository
public class PDMatCarryUnit extends WebAppsPD<MatCarryUnit> {

	/**
	 * The count is column 9, after the eight table columns; it is only read, never written.
	 */
	private static final String SELECT = "select MCU.MATCARRYUNIT_ID, MCU.IDCODE, MCU.BUSINESSUNIT_ID, MCU.MATUSAGE, MCU.STATUS, "
			+ "MCU.CLEANMATSORTPOSITION_ID, MCU.SYSTEMUSER_ID, MCU.TIMESTAMP, "
			+ "(select count(1) from MATCARRYUNITCONTENT MCUC where MCUC.MATCARRYUNIT_ID = MCU.MATCARRYUNIT_ID) "
			+ "from MATCARRYUNIT MCU";

	public PDMatCarryUnit() {
		// Eight placeholders with the key at 1; in the update, the key is parameter 8, after seven
		// set columns.
		super("insert into MATCARRYUNIT (MATCARRYUNIT_ID, IDCODE, BUSINESSUNIT_ID, MATUSAGE, STATUS, CLEANMATSORTPOSITION_ID, "
				+ "SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")",
				"update MATCARRYUNIT set IDCODE = ?, BUSINESSUNIT_ID = ?, MATUSAGE = ?, STATUS = ?, CLEANMATSORTPOSITION_ID = ?, "
						+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where MATCARRYUNIT_ID = ?",
				"delete from MATCARRYUNIT where MATCARRYUNIT_ID = ?");
		// Filters need " where " because SELECT has no where clause of its own.
		LOAD = SELECT + " where MCU.MATCARRYUNIT_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, MatCarryUnit po, long sysUserID) throws Exception {
		// A failure to get the next ID propagates as thrown, and po does not receive the ID here.
		long id = getTableNextID(Transaction.getConnection(), "MATCARRYUNIT");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, MatCarryUnit po, long sysUserID) throws Exception {
		// bind fills positions 1 to 7 and returns 8 for the where-clause key.
		int index = bind(stmt, 1, po, sysUserID);
		stmt.setLong(index, po.getID());
		// Zero updated rows throws SQLException with NO_DATA_FOUND as the vendor code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	private static int bind(PreparedStatement stmt, int index, MatCarryUnit po, long sysUserID) throws SQLException {
		stmt.setString(index++, po.getIdCode());
		stmt.setObject(index++, idOrNull(po.getBusinessUnit()));
		stmt.setInt(index++, po.getMatUsage());
		stmt.setInt(index++, po.getStatus());
		// The count column is not part of the write.
		stmt.setObject(index++, idOrNull(po.getCleanMatSortPositionID()));
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, MatCarryUnit po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static MatCarryUnit read(ResultSet rs, MatCarryUnit po) throws SQLException {
		// Columns after the key: 2 ID code, 3 business unit, 4 usage, 5 status, 6 position, 7
		// user, 8 timestamp and 9 mat count.
		int index = 2;
		po.setIdCode(rs.getString(index++));
		long id = rs.getLong(index++);
		// wasNull must follow this getLong, which reads NULL as 0.
		po.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		po.setMatUsage(rs.getInt(index++));
		po.setStatus(rs.getInt(index++));
		// There is no wasNull check here, so a carry unit on no position reads back with position
		// ID 0.
		po.setCleanMatSortPositionID(rs.getLong(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
		// A carry unit with no content rows gets 0 from the count.
		po.setNumberOfMats(rs.getInt(index));
		return po;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Each column carries the MCU alias because the filter is appended to SELECT; the match is
		// case-insensitive.
		if (property.equalsIgnoreCase("idCode"))
			return "MCU.IDCODE";
		if (property.equalsIgnoreCase("businessUnitID"))
			return "MCU.BUSINESSUNIT_ID";
		if (property.equalsIgnoreCase("status"))
			return "MCU.STATUS";
		if (property.equalsIgnoreCase("cleanMatSortPositionID"))
			return "MCU.CLEANMATSORTPOSITION_ID";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public ArrayList<MatCarryUnit> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<MatCarryUnit> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// No filter means every carry unit, ordered by ID code, with nothing bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(SELECT + (sqlWhere == null ? "" : " where " + sqlWhere)
					+ " order by MCU.IDCODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(read(rs, new MatCarryUnit(rs.getLong(1))));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The carry unit with the ID code, null when there is none.
	 */
	public MatCarryUnit getMatCarryUnitByIDCode(String idCode) throws ServerArchipelException {
		// With no order by, when an ID code is shared, which row comes first is left to the
		// database.
		List<MatCarryUnit> result = selectList(SELECT + " where MCU.IDCODE = ?", rs -> read(rs, new MatCarryUnit(rs.getLong(1))), idCode);
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * The carry unit on the position, null when it is free.
	 */
	public MatCarryUnit getMatCarryUnitAtPosition(long cleanMatSortPositionID) throws ServerArchipelException {
		// The same first-row rule applies when several carry units reference the position.
		List<MatCarryUnit> result = selectList(SELECT + " where MCU.CLEANMATSORTPOSITION_ID = ?", rs -> read(rs, new MatCarryUnit(rs.getLong(1))),
				cleanMatSortPositionID);
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * The carry units on the positions of the plant department.
	 */
	public List<MatCarryUnit> getMatCarryUnitsAtPositions(long plantDepartmentID) throws ServerArchipelException {
		// Carry units on no position are left out, since NULL never matches the in-list; no order
		// is given.
		return selectList(SELECT + " where MCU.CLEANMATSORTPOSITION_ID in (select CMSP.CLEANMATSORTPOSITION_ID from CLEANMATSORTPOSITION CMSP "
				+ "where CMSP.PLANTDEPARTMENT_ID = ?)", rs -> read(rs, new MatCarryUnit(rs.getLong(1))), plantDepartmentID);
	}

	/**
	 * Takes the carry units off the position.
	 */
	public void clearPosition(long cleanMatSortPositionID) throws ServerArchipelException {
		// Every carry unit on the position is taken off in one statement and restamped; a free
		// position changes nothing.
		executeUpdate("update MATCARRYUNIT set CLEANMATSORTPOSITION_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CLEANMATSORTPOSITION_ID = ?",
				getSysUserID(), Timestamp.valueOf(LocalDateTime.now()), cleanMatSortPositionID);
	}

	// ---------------------------------------------------------------- the mats on carry units

	public List<MatDTO> getMats(long matCarryUnitID) throws ServerArchipelException {
		// The inner join drops content rows whose unique item has no UNIQUEITEM row; the outer
		// joins keep mats with no product or customer, which then get null strings and customer
		// number 0.
		return selectList("select UI.UNIQUEITEM_ID, UI.PRIMARYID, P.CODE, P.SHORTDESCRIPTION, C.CUSTOMERNUMBER, C.NAME "
				+ "from MATCARRYUNITCONTENT MCUC join UNIQUEITEM UI on UI.UNIQUEITEM_ID = MCUC.UNIQUEITEM_ID "
				+ "left outer join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID "
				+ "left outer join CUSTOMER C on C.CUSTOMER_ID = UI.RELATEDCUSTOMER_ID "
				+ "where MCUC.MATCARRYUNIT_ID = ? order by UI.PRIMARYID", rs -> {
					MatDTO mat = new MatDTO();
					mat.setUniqueItemID(rs.getLong(1));
					mat.setIdCode(rs.getString(2));
					mat.setProductCode(rs.getString(3));
					mat.setProductDescription(rs.getString(4));
					// getLong gives 0 when the mat has no related customer.
					mat.setCustomerNumber(rs.getLong(5));
					mat.setCustomerName(rs.getString(6));
					return mat;
				}, matCarryUnitID);
	}

	public int countMats(long matCarryUnitID) throws ServerArchipelException {
		// The count is narrowed from long to int.
		return (int) selectLong("select count(1) from MATCARRYUNITCONTENT where MATCARRYUNIT_ID = ?", matCarryUnitID);
	}

	/**
	 * The carry unit the mat is on, -1 when none.
	 */
	public long getMatCarryUnitOfMat(long uniqueItemID) throws ServerArchipelException {
		// A lookup by mat alone is enough because addMat keeps at most one content row per mat.
		return selectLong("select MATCARRYUNIT_ID from MATCARRYUNITCONTENT where UNIQUEITEM_ID = ?", uniqueItemID);
	}

	/**
	 * Puts the mat on the carry unit, taking it off the carry unit it was on.
	 */
	public void addMat(long matCarryUnitID, long uniqueItemID) throws ServerArchipelException {
		// The delete must come first: it takes the mat off any carry unit, this one included, so
		// the insert does not add a second row for the same mat.
		executeUpdate("delete from MATCARRYUNITCONTENT where UNIQUEITEM_ID = ?", uniqueItemID);
		executeUpdate("insert into MATCARRYUNITCONTENT (UNIQUEITEM_ID, MATCARRYUNIT_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)",
				uniqueItemID, matCarryUnitID, getSysUserID(), Timestamp.valueOf(LocalDateTime.now()));
	}

	/**
	 * Takes the mat off the carry unit; false when it was not on it.
	 */
	public boolean removeMat(long matCarryUnitID, long uniqueItemID) throws ServerArchipelException {
		// Both IDs must match, so a mat on another carry unit stays there and the call returns
		// false.
		return executeUpdate("delete from MATCARRYUNITCONTENT where MATCARRYUNIT_ID = ? and UNIQUEITEM_ID = ?", matCarryUnitID, uniqueItemID) > 0;
	}

	public void removeAllMats(long matCarryUnitID) throws ServerArchipelException {
		// Only the content rows are deleted; the carry unit row stays.
		executeUpdate("delete from MATCARRYUNITCONTENT where MATCARRYUNIT_ID = ?", matCarryUnitID);
	}

	/**
	 * Moves all mats of one carry unit to another.
	 */
	public void moveAllMats(long fromMatCarryUnitID, long toMatCarryUnitID) throws ServerArchipelException {
		// The target's existing mats stay where they are and the moved ones are restamped. The
		// source keeps its row and ends with no mats, and equal IDs only restamp.
		executeUpdate("update MATCARRYUNITCONTENT set MATCARRYUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MATCARRYUNIT_ID = ?",
				toMatCarryUnitID, getSysUserID(), Timestamp.valueOf(LocalDateTime.now()), fromMatCarryUnitID);
	}
}
