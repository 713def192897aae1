/*
 * Maps CleanMatSortPosition objects to CLEANMATSORTPOSITION rows through WebAppsPD, which receives
 * the insert, update and delete SQL in the constructor; LOAD is set here. read and bind share one
 * column order after the key, and every write stamps the user and the current time. Lists are
 * ordered by SEQUENCENUMBER, then CODE. getPositionsWithCarryUnits joins each position with
 * whatever carry unit references it and adds the number of mats on that unit.
 */
package obvatia.dal.webapps;

import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.webservices.pal.CleanMatSortPosition;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dto.pal.response.CleanMatSortPositionDTO;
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
 * Positions of the clean mat sort areas (CLEANMATSORTPOSITION), one area per plant department.
 */
@Repository
public class PDCleanMatSortPosition extends WebAppsPD<CleanMatSortPosition> {

	/**
	 * There is no where clause here, so LOAD and the filtered queries add their own " where ".
	 */
	private static final String SELECT = "select CLEANMATSORTPOSITION_ID, PLANTDEPARTMENT_ID, CODE, DESCRIPTION, SEQUENCENUMBER, "
			+ "SYSTEMUSER_ID, TIMESTAMP from CLEANMATSORTPOSITION";

	public PDCleanMatSortPosition() {
		// Seven placeholders: the key at 1 and bind filling 2 to 7; the update puts the key at 7,
		// after six set columns.
		super("insert into CLEANMATSORTPOSITION (CLEANMATSORTPOSITION_ID, PLANTDEPARTMENT_ID, CODE, DESCRIPTION, SEQUENCENUMBER, "
				+ "SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")",
				"update CLEANMATSORTPOSITION set PLANTDEPARTMENT_ID = ?, CODE = ?, DESCRIPTION = ?, SEQUENCENUMBER = ?, SYSTEMUSER_ID = ?, "
						+ "TIMESTAMP = ? where CLEANMATSORTPOSITION_ID = ?",
				"delete from CLEANMATSORTPOSITION where CLEANMATSORTPOSITION_ID = ?");
		LOAD = SELECT + " where CLEANMATSORTPOSITION_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, CleanMatSortPosition po, long sysUserID) throws Exception {
		// A failure here propagates unwrapped; the new ID is returned but not set on po in this
		// method.
		long id = getTableNextID(Transaction.getConnection(), "CLEANMATSORTPOSITION");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, CleanMatSortPosition po, long sysUserID) throws Exception {
		// bind fills positions 1 to 6 and returns 7 for the key.
		int index = bind(stmt, 1, po, sysUserID);
		stmt.setLong(index, po.getID());
		// No row updated throws SQLException with ExceptionHandlerServer.NO_DATA_FOUND as the
		// vendor code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	private static int bind(PreparedStatement stmt, int index, CleanMatSortPosition po, long sysUserID) throws SQLException {
		stmt.setObject(index++, idOrNull(po.getPlantDepartment()));
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getDescription());
		stmt.setInt(index++, po.getSequenceNumber());
		stmt.setLong(index++, sysUserID);
		// TIMESTAMP always gets the current time.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, CleanMatSortPosition po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// A missing ID throws instead of leaving po unfilled.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static CleanMatSortPosition read(ResultSet rs, CleanMatSortPosition po) throws SQLException {
		// Column 1 is the key; columns 2 to 7 are department, code, description, sequence, user
		// and timestamp.
		int index = 2;
		// There is no wasNull check, so a NULL department gives a PlantDepartment with ID 0, not
		// null.
		po.setPlantDepartment(new PlantDepartment(rs.getLong(index++)));
		po.setCode(rs.getString(index++));
		po.setDescription(rs.getString(index++));
		po.setSequenceNumber(rs.getInt(index++));
		po.setSystemUserID(rs.getLong(index++));
		// Returns po so the lambdas below can build and fill a position in one expression.
		po.setTimestamp(rs.getTimestamp(index));
		return po;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// The match is case-insensitive: "code", "Code" and "CODE" all map to CODE.
		if (property.equalsIgnoreCase("plantDepartmentID"))
			return "PLANTDEPARTMENT_ID";
		if (property.equalsIgnoreCase("code"))
			return "CODE";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public ArrayList<CleanMatSortPosition> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<CleanMatSortPosition> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null filter selects every position; variables are bound only when there is a
			// filter.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(SELECT + (sqlWhere == null ? "" : " where " + sqlWhere)
					+ " order by SEQUENCENUMBER, CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// Positions with equal sequence numbers are ordered by code.
			while (rs.next())
				result.add(read(rs, new CleanMatSortPosition(rs.getLong(1))));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The position with the code, null when there is none.
	 */
	public CleanMatSortPosition getPositionByCode(String code) throws ServerArchipelException {
		// With no order by, when several rows share the code, which one comes first is left to the
		// database.
		List<CleanMatSortPosition> result = selectList(SELECT + " where CODE = ?", rs -> read(rs, new CleanMatSortPosition(rs.getLong(1))), code);
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * The positions of the plant department in their order, each with the carry unit on it.
	 */
	public List<CleanMatSortPositionDTO> getPositionsWithCarryUnits(long plantDepartmentID) throws ServerArchipelException {
		// The left outer join keeps positions without a carry unit, and a position referenced by
		// two carry units appears twice, once per unit.
		return selectList("select CMSP.CLEANMATSORTPOSITION_ID, CMSP.CODE, CMSP.DESCRIPTION, MCU.MATCARRYUNIT_ID, MCU.IDCODE, MCU.MATUSAGE, "
				+ "(select count(1) from MATCARRYUNITCONTENT MCUC where MCUC.MATCARRYUNIT_ID = MCU.MATCARRYUNIT_ID) "
				+ "from CLEANMATSORTPOSITION CMSP "
				+ "left outer join MATCARRYUNIT MCU on MCU.CLEANMATSORTPOSITION_ID = CMSP.CLEANMATSORTPOSITION_ID "
				+ "where CMSP.PLANTDEPARTMENT_ID = ? order by CMSP.SEQUENCENUMBER, CMSP.CODE", rs -> {
					CleanMatSortPositionDTO position = new CleanMatSortPositionDTO();
					position.setPositionID(rs.getLong(1));
					position.setCode(rs.getString(2));
					position.setDescription(rs.getString(3));
					// For a position with no carry unit, the MCU columns are NULL: getLong and
					// getInt give 0, the ID code is null, and the count subquery matches no rows,
					// so the position shows 0 mats.
					position.setMatCarryUnitID(rs.getLong(4));
					position.setMatCarryUnitIDCode(rs.getString(5));
					position.setMatUsage(rs.getInt(6));
					position.setNumberOfMats(rs.getInt(7));
					return position;
				}, plantDepartmentID);
	}
}
