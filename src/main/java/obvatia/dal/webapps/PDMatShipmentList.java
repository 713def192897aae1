/*
 * Stores shipment lists of carry units and the lines that link carry units to a list, and reads
 * them back as objects or as DTOs with codes and counts. The base class drives create, store and
 * loadInfo with the insert, update and LOAD statements given in the constructor. The private bind
 * and read helpers share one column order with those statements. The carry-unit methods write
 * MATSHIPMENTLISTLINE and MATCARRYUNIT directly. Lines start unreceived when added and are flipped
 * once by receive.
 */
package obvatia.dal.webapps;

import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.webservices.msl.MatShipmentList;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dto.msl.reponse.MatShipmentListDTO;
import obvatia.dto.msl.reponse.MslMatCarryUnitDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Mat shipment lists (MATSHIPMENTLIST) with their carry units (MATSHIPMENTLISTLINE). A new list gets
 * the next number of SEQ_MATSHIPMENTLISTNUMBER.
 */
@Repository
public class PDMatShipmentList extends WebAppsPD<MatShipmentList> {

	/**
	 * Columns are in the order read expects; column 1 is the ID, which callers pass to the
	 * MatShipmentList constructor before read fills the rest.
	 */
	private static final String SELECT = "select MATSHIPMENTLIST_ID, LISTNUMBER, FROMBUSINESSUNIT_ID, TOBUSINESSUNIT_ID, TOSTOCKROOM_ID, "
			+ "STATUS, SHIPMENTDATE, CREATIONDATE, REMARK, SYSTEMUSER_ID, TIMESTAMP from MATSHIPMENTLIST";

	/**
	 * Yields 14 columns: IDs and codes of both business units and the stock room, then two
	 * correlated counts (all lines, received lines). The outer joins keep a list whose units or
	 * stock room are missing. The trailing space lets callers append "where ..." directly.
	 */
	private static final String SELECT_DTO = "select MSL.MATSHIPMENTLIST_ID, MSL.LISTNUMBER, MSL.FROMBUSINESSUNIT_ID, FBU.CODE, "
			+ "MSL.TOBUSINESSUNIT_ID, TBU.CODE, MSL.TOSTOCKROOM_ID, SR.CODE, MSL.STATUS, MSL.SHIPMENTDATE, MSL.CREATIONDATE, MSL.REMARK, "
			+ "(select count(1) from MATSHIPMENTLISTLINE MSLL where MSLL.MATSHIPMENTLIST_ID = MSL.MATSHIPMENTLIST_ID), "
			+ "(select count(1) from MATSHIPMENTLISTLINE MSLL where MSLL.MATSHIPMENTLIST_ID = MSL.MATSHIPMENTLIST_ID and MSLL.RECEIVED = 'Y') "
			+ "from MATSHIPMENTLIST MSL "
			+ "left outer join BUSINESSUNIT FBU on FBU.BUSINESSUNIT_ID = MSL.FROMBUSINESSUNIT_ID "
			+ "left outer join BUSINESSUNIT TBU on TBU.BUSINESSUNIT_ID = MSL.TOBUSINESSUNIT_ID "
			+ "left outer join STOCKROOM SR on SR.STOCKROOM_ID = MSL.TOSTOCKROOM_ID ";

	/**
	 * Shared tail for the line queries: callers put a select list in front and may append "and
	 * ..." conditions; its single ? is always the list ID.
	 */
	private static final String LINES = "from MATSHIPMENTLISTLINE MSLL where MSLL.MATSHIPMENTLIST_ID = ?";

	/**
	 * The insert has 11 placeholders: the ID at 1, then the 10 values bind writes. The update has
	 * the same 10 values, then the ID in its where clause.
	 */
	public PDMatShipmentList() {
		super("insert into MATSHIPMENTLIST (MATSHIPMENTLIST_ID, LISTNUMBER, FROMBUSINESSUNIT_ID, TOBUSINESSUNIT_ID, TOSTOCKROOM_ID, STATUS, "
				+ "SHIPMENTDATE, CREATIONDATE, REMARK, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(11) + ")",
				"update MATSHIPMENTLIST set LISTNUMBER = ?, FROMBUSINESSUNIT_ID = ?, TOBUSINESSUNIT_ID = ?, TOSTOCKROOM_ID = ?, STATUS = ?, "
						+ "SHIPMENTDATE = ?, CREATIONDATE = ?, REMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MATSHIPMENTLIST_ID = ?",
				"delete from MATSHIPMENTLIST where MATSHIPMENTLIST_ID = ?");
		// The single ? is the list ID, which loadInfo binds at index 1.
		LOAD = SELECT + " where MATSHIPMENTLIST_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, MatShipmentList po, long sysUserID) throws Exception {
		// The ID is taken before binding. A list number that is zero or negative is replaced from
		// the sequence, so a positive number set by the caller is kept. A missing creation date
		// becomes today.
		long id = getTableNextID(Transaction.getConnection(), "MATSHIPMENTLIST");
		if (po.getListNumber() <= 0)
			po.setListNumber(getSequenceNextVal(Transaction.getConnection(), "SEQ_MATSHIPMENTLISTNUMBER"));
		if (po.getCreationDate() == null)
			po.setCreationDate(Date.valueOf(LocalDate.now()));
		stmt.setLong(1, id);
		// bind fills indexes 2 to 11 after the ID at 1.
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, MatShipmentList po, long sysUserID) throws Exception {
		// bind starts at 1 and returns 11 (1 + 10 values), which is the where-clause placeholder
		// for the ID.
		int index = bind(stmt, 1, po, sysUserID);
		stmt.setLong(index, po.getID());
		// Zero updated rows means the ID does not exist; this is turned into a NO_DATA_FOUND
		// SQLException.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/**
	 * Writes the 10 columns shared by insert and update, in table order, and returns the next free
	 * index. References go through setObject so the value from idOrNull may be null. The timestamp
	 * is always the current time, not the one held by po.
	 */
	private static int bind(PreparedStatement stmt, int index, MatShipmentList po, long sysUserID) throws SQLException {
		stmt.setLong(index++, po.getListNumber());
		stmt.setObject(index++, idOrNull(po.getFromBusinessUnit()));
		stmt.setObject(index++, idOrNull(po.getToBusinessUnit()));
		stmt.setObject(index++, idOrNull(po.getToStockRoom()));
		stmt.setInt(index++, po.getStatus());
		stmt.setDate(index++, po.getShipmentDate());
		stmt.setDate(index++, po.getCreationDate());
		stmt.setString(index++, po.getRemark());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, MatShipmentList po) throws Exception {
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

	/**
	 * Starts at index 2 because column 1 (the ID) is already in po. After getLong, wasNull tells a
	 * SQL NULL from a real 0 for the to-unit and the stock room, so those become null objects.
	 */
	private static MatShipmentList read(ResultSet rs, MatShipmentList po) throws SQLException {
		int index = 2;
		po.setListNumber(rs.getLong(index++));
		po.setFromBusinessUnit(new BusinessUnit(rs.getLong(index++)));
		long id = rs.getLong(index++);
		po.setToBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(index++);
		po.setToStockRoom(rs.wasNull() ? null : new StockRoom(id));
		po.setStatus(rs.getInt(index++));
		po.setShipmentDate(rs.getDate(index++));
		po.setCreationDate(rs.getDate(index++));
		po.setRemark(rs.getString(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
		return po;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only listNumber and status, matched case-insensitively, can be used in selection
		// criteria; any other property throws IllegalArgumentException.
		if (property.equalsIgnoreCase("listNumber"))
			return "LISTNUMBER";
		if (property.equalsIgnoreCase("status"))
			return "STATUS";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public ArrayList<MatShipmentList> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<MatShipmentList> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// Without a where fragment the whole table is read; rows are always sorted by list
			// number.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (sqlWhere == null ? "" : " where " + sqlWhere)
					+ " order by LISTNUMBER");
			// Placeholders exist only when there is a where fragment, so binding is skipped
			// otherwise.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(read(rs, new MatShipmentList(rs.getLong(1))));
		} catch (SQLException e) {
			// SQLExceptions go to the shared handler instead of being thrown from here.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The lists sent by the business unit (incoming false) or to it (or a stockroom it services), with the status (below 0: all)
	 * and a shipment date from/to the dates given (each null: open), newest first.
	 */
	public List<MatShipmentListDTO> getMatShipmentLists(long businessUnitID, boolean incoming, int status, Date fromDate, Date toDate)
			throws ServerArchipelException {
		// incoming: to the business unit or to a stockroom it services
		List<Object> values = new ArrayList<>(Collections.nCopies(incoming ? 2 : 1, businessUnitID));
		// Values are in placeholder order. Incoming gives [bu, bu, status, status, from, from, to,
		// to], 8 values for 8 placeholders. Outgoing has one bu and 7 values. Each filter uses its
		// value twice: once to switch the filter off (status below 0, null date) and once to
		// compare.
		values.addAll(Arrays.asList(status, status, fromDate, fromDate, toDate, toDate));
		return selectList(SELECT_DTO + "where " + (incoming ? "(MSL.TOBUSINESSUNIT_ID = ? or MSL.TOSTOCKROOM_ID in "
				+ "(select SSBU.STOCKROOM_ID from STOCKROOMSSERVICINGBU SSBU where SSBU.BUSINESSUNIT_ID = ?))" : "MSL.FROMBUSINESSUNIT_ID = ?")
				+ " and (? < 0 or MSL.STATUS = ?) and (cast(? as DATE) is null or MSL.SHIPMENTDATE >= ?) "
				+ "and (cast(? as DATE) is null or MSL.SHIPMENTDATE <= ?) order by MSL.LISTNUMBER desc", PDMatShipmentList::readDTO,
				values.toArray());
	}

	/**
	 * The list with its codes and counts, null when unknown.
	 */
	public MatShipmentListDTO getMatShipmentListDTO(long matShipmentListID) throws ServerArchipelException {
		// Matched on the primary key, so at most one row.
		List<MatShipmentListDTO> result = selectList(SELECT_DTO + "where MSL.MATSHIPMENTLIST_ID = ?", PDMatShipmentList::readDTO, matShipmentListID);
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * Follows the 14 columns of SELECT_DTO. Missing IDs from the outer joins read as 0, since
	 * getLong returns 0 for SQL NULL and wasNull is not checked here.
	 */
	private static MatShipmentListDTO readDTO(ResultSet rs) throws SQLException {
		int index = 1;
		MatShipmentListDTO dto = new MatShipmentListDTO();
		dto.setMatShipmentListID(rs.getLong(index++));
		dto.setListNumber(rs.getLong(index++));
		dto.setFromBusinessUnitID(rs.getLong(index++));
		dto.setFromBusinessUnitCode(rs.getString(index++));
		dto.setToBusinessUnitID(rs.getLong(index++));
		dto.setToBusinessUnitCode(rs.getString(index++));
		dto.setToStockRoomID(rs.getLong(index++));
		dto.setToStockRoomCode(rs.getString(index++));
		dto.setStatus(rs.getInt(index++));
		dto.setShipmentDate(rs.getDate(index++));
		dto.setCreationDate(rs.getDate(index++));
		dto.setRemark(rs.getString(index++));
		// The last two columns are the correlated counts of all lines and of lines with RECEIVED =
		// 'Y'.
		dto.setNumberOfCarryUnits(rs.getInt(index++));
		dto.setNumberReceived(rs.getInt(index));
		return dto;
	}

	// ---------------------------------------------------------------- the carry units of a list

	public List<MslMatCarryUnitDTO> getCarryUnits(long matShipmentListID) throws ServerArchipelException {
		// Each line is joined to its carry unit and counts that unit's content rows; the inner
		// join drops lines whose carry unit row is absent.
		return selectList("select MCU.MATCARRYUNIT_ID, MCU.IDCODE, "
				+ "(select count(1) from MATCARRYUNITCONTENT MCUC where MCUC.MATCARRYUNIT_ID = MCU.MATCARRYUNIT_ID), MSLL.RECEIVED "
				+ "from MATSHIPMENTLISTLINE MSLL join MATCARRYUNIT MCU on MCU.MATCARRYUNIT_ID = MSLL.MATCARRYUNIT_ID "
				+ "where MSLL.MATSHIPMENTLIST_ID = ? order by MCU.IDCODE", rs -> {
					MslMatCarryUnitDTO dto = new MslMatCarryUnitDTO();
					dto.setMatCarryUnitID(rs.getLong(1));
					dto.setIdCode(rs.getString(2));
					dto.setNumberOfMats(rs.getInt(3));
					// Only "Y" counts as received; null or any other value gives false.
					dto.setReceived("Y".equals(rs.getString(4)));
					return dto;
				}, matShipmentListID);
	}

	public int countCarryUnits(long matShipmentListID) throws ServerArchipelException {
		// Counts every line of the list whatever its RECEIVED value.
		return (int) selectLong("select count(1) " + LINES, matShipmentListID);
	}

	public int countReceived(long matShipmentListID) throws ServerArchipelException {
		return (int) selectLong("select count(1) " + LINES + " and MSLL.RECEIVED = 'Y'", matShipmentListID);
	}

	/**
	 * Whether the carry unit is on the list; with received, whether it is received there.
	 */
	public boolean isOnList(long matShipmentListID, long matCarryUnitID, boolean received) throws ServerArchipelException {
		// Without received any line for the pair matches; with it only a 'Y' line does.
		return selectLong("select count(1) " + LINES + " and MSLL.MATCARRYUNIT_ID = ?" + (received ? " and MSLL.RECEIVED = 'Y'" : ""),
				matShipmentListID, matCarryUnitID) > 0;
	}

	public void addCarryUnit(long matShipmentListID, long matCarryUnitID) throws ServerArchipelException {
		// A new line starts as 'N', the state receive requires before it will mark it.
		executeUpdate("insert into MATSHIPMENTLISTLINE (MATSHIPMENTLIST_ID, MATCARRYUNIT_ID, RECEIVED, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, 'N', ?, ?)",
				matShipmentListID, matCarryUnitID, getSysUserID(), Timestamp.valueOf(LocalDateTime.now()));
	}

	public void removeCarryUnit(long matShipmentListID, long matCarryUnitID) throws ServerArchipelException {
		executeUpdate("delete from MATSHIPMENTLISTLINE where MATSHIPMENTLIST_ID = ? and MATCARRYUNIT_ID = ?", matShipmentListID, matCarryUnitID);
	}

	public void removeAllCarryUnits(long matShipmentListID) throws ServerArchipelException {
		executeUpdate("delete from MATSHIPMENTLISTLINE where MATSHIPMENTLIST_ID = ?", matShipmentListID);
	}

	/**
	 * Gives the carry units of the list the status.
	 */
	public void setCarryUnitsStatus(long matShipmentListID, int status) throws ServerArchipelException {
		// Changes every carry unit with a line on the list. The list ID is bound last because the
		// LINES placeholder sits in the sub-select after the three set values.
		executeUpdate("update MATCARRYUNIT set STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MATCARRYUNIT_ID in "
				+ "(select MSLL.MATCARRYUNIT_ID " + LINES + ")", status, getSysUserID(), Timestamp.valueOf(LocalDateTime.now()), matShipmentListID);
	}

	/**
	 * Receives the carry unit of the list: it is marked received on the list and belongs, with the
	 * status given, to the receiving business unit. False when it was not waiting on the list.
	 */
	public boolean receive(long matShipmentListID, long matCarryUnitID, long businessUnitID, int receivedStatus) throws ServerArchipelException {
		// One timestamp is used for both updates so the line and the carry unit carry the same
		// change time.
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		// The RECEIVED = 'N' condition makes the update match nothing for an unknown pair or one
		// already received. Returning early there leaves the carry unit untouched, so a second
		// scan returns false and does not move it again.
		if (executeUpdate("update MATSHIPMENTLISTLINE set RECEIVED = 'Y', RECEIVEDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where MATSHIPMENTLIST_ID = ? and MATCARRYUNIT_ID = ? and RECEIVED = 'N'", Date.valueOf(LocalDate.now()), getSysUserID(), now,
				matShipmentListID, matCarryUnitID) == 0) {
			return false;
		}
		// Runs only after the line was marked, moving the carry unit to the receiving business
		// unit with the given status.
		executeUpdate("update MATCARRYUNIT set STATUS = ?, BUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MATCARRYUNIT_ID = ?",
				receivedStatus, businessUnitID, getSysUserID(), now, matCarryUnitID);
		return true;
	}
}
