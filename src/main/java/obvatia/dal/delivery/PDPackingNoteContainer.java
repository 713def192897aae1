/*
 * Maps rows of the PACKINGNOTECONTAINER table to PackingNoteContainer objects and back by
 * overriding the hooks of PersistenceDelegate. Writes go through one shared binder whose column
 * order fits both the insert, after the ID, and the update, before the trailing ID. Reads go
 * through one populate routine that starts at column 2. After a create or store, a container scan
 * can be recorded through the container service. Lookups by packing note return rows in note and
 * sequence order with their references loaded, and a count of a note's containers never returns
 * less than 1.
 */
package obvatia.dal.delivery;

import obvatia.bl.container.ContainerService;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for PACKINGNOTECONTAINER: the weighed containers (or container types) that
 * go with a packing note.
 */
@Repository
public class PDPackingNoteContainer extends PersistenceDelegate<PackingNoteContainer> {

	/**
	 * The "0 = 0" lets every filter be appended as " and ...", as LOAD and getCollection do; the
	 * column order here is what populate's indexes rely on, from the ID at 1 to TIMESTAMP at 13.
	 */
	private static final String SELECT_ALL = "select PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID, SEQUENCENUMBER, CONTAINERTYPE_ID, "
			+ "CONTAINER_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT, WEIGHTDECIMALS, WEIGHINGSEQUENCENR, WEIGHINGTIMESTAMP, "
			+ "SYSTEMUSER_ID, TIMESTAMP from PACKINGNOTECONTAINER where 0 = 0 ";

	/**
	 * Transaction type of the container scan written when a container is put on a packing note.
	 */
	private static final long TRANSACTIONTYPE_CONTAINER_ON_PACKINGNOTE = 554L;


	/**
	 * Used only after a create or store, to record a container scan.
	 */
	private ContainerService containerService;

	public PDPackingNoteContainer() {
		// The ID takes the first placeholder and the twelve columns after it are filled by bind
		// starting at index 2.
		CREATE = "insert into PACKINGNOTECONTAINER (PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID, SEQUENCENUMBER, CONTAINERTYPE_ID, "
				+ "CONTAINER_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT, WEIGHTDECIMALS, WEIGHINGSEQUENCENR, WEIGHINGTIMESTAMP, "
				+ "SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(13) + ")";
		// The twelve set columns follow bind's order, so bind started at 1 returns 13, the index
		// of the trailing ID.
		STORE = "update PACKINGNOTECONTAINER set PACKINGNOTE_ID = ?, SEQUENCENUMBER = ?, CONTAINERTYPE_ID = ?, CONTAINER_ID = ?, "
				+ "WEIGHINGCATEGORY_ID = ?, GROSSWEIGHT = ?, TAREWEIGHT = ?, WEIGHTDECIMALS = ?, WEIGHINGSEQUENCENR = ?, "
				+ "WEIGHINGTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTECONTAINER_ID = ?";
		REMOVE = "delete from PACKINGNOTECONTAINER where PACKINGNOTECONTAINER_ID = ?";
		LOAD = SELECT_ALL + " and PACKINGNOTECONTAINER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PACKINGNOTECONTAINER where PACKINGNOTECONTAINER_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PackingNoteContainer pnc) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, pnc.getID());
			rs = stmt.executeQuery();
			// A missing row raises the same vendor code 1403 that store raises when no row was
			// updated.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, pnc);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void populate(ResultSet rs, PackingNoteContainer pnc) throws SQLException {
		// Column 1 is skipped because the caller already has the ID: loadInfo set it before
		// querying, and getCollection passes it to the constructor.
		int index = 2;
		pnc.setPackingNoteID(rs.getLong(index++));
		pnc.setSequenceNumber(rs.getShort(index++));
		// getLong gives 0 for SQL NULL, so wasNull decides between no reference and a reference
		// that holds only its ID.
		long id = rs.getLong(index++);
		pnc.setContainerType(rs.wasNull() ? null : new ContainerType(id));
		id = rs.getLong(index++);
		pnc.setContainer(rs.wasNull() ? null : new Container(id));
		id = rs.getLong(index++);
		pnc.setWeighingCategory(rs.wasNull() ? null : new WeighingCategory(id));
		pnc.setGrossWeight(rs.getDouble(index++));
		pnc.setTareWeight(rs.getDouble(index++));
		pnc.setWeightDecimals(rs.getInt(index++));
		pnc.setWeighingSequencenr(rs.getString(index++));
		pnc.setWeighingTimestamp(rs.getTimestamp(index++));
		pnc.setSystemUserID(rs.getLong(index++));
		pnc.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, PackingNoteContainer pnc, long sysUserID) throws Exception {
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "PACKINGNOTECONTAINER");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		pnc.setID(id);
		stmt.setLong(1, id);
		// Starting at 2, bind fills columns 2 to 13 and returns 14.
		bind(stmt, 2, pnc, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PackingNoteContainer pnc, long sysUserID) throws Exception {
		// The index returned here is 13, where the WHERE clause expects the ID.
		int index = bind(stmt, 1, pnc, sysUserID);
		stmt.setLong(index, pnc.getID());
		// Zero updated rows means the ID no longer exists.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Sets the twelve non-ID columns in table order and returns the next free index. The user ID
	 * comes from the argument and not from the object.
	 */
	private static int bind(PreparedStatement stmt, int index, PackingNoteContainer pnc, long sysUserID) throws SQLException {
		stmt.setLong(index++, pnc.getPackingNoteID());
		stmt.setShort(index++, pnc.getSequenceNumber());
		setID(stmt, index++, pnc.getContainerType());
		setID(stmt, index++, pnc.getContainer());
		setID(stmt, index++, pnc.getWeighingCategory());
		stmt.setDouble(index++, pnc.getGrossWeight());
		stmt.setDouble(index++, pnc.getTareWeight());
		stmt.setInt(index++, pnc.getWeightDecimals());
		stmt.setString(index++, pnc.getWeighingSequencenr());
		stmt.setTimestamp(index++, pnc.getWeighingTimestamp());
		stmt.setLong(index++, sysUserID);
		// The row timestamp is always the time of this write, whatever the object holds.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	private static void setID(PreparedStatement stmt, int index, obvatia.bl.PersistentObject po) throws SQLException {
		// A null reference or an ID of 0 or less is written as NULL, which populate reads back as
		// a null reference.
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	/**
	 * A container put on a note that asks for it gets a container scan once the row is written.
	 */
	@Override
	protected void actionsAfterCreatePO(PackingNoteContainer pnc) throws ServerArchipelException {
		// A scan needs the flag and a container with a positive ID; a container type alone never
		// triggers one.
		if (pnc.isCreateContainerScanAfterStore() && pnc.getContainer() != null && pnc.getContainer().getID() > 0)
			containerService.createContainerScan(pnc.getContainer(), TRANSACTIONTYPE_CONTAINER_ON_PACKINGNOTE);
	}

	@Override
	protected void actionsAfterStorePO(PackingNoteContainer pnc) throws ServerArchipelException {
		// A store with the flag still set records another scan, just as a create does.
		actionsAfterCreatePO(pnc);
	}

	@Override
	public ArrayList<PackingNoteContainer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PackingNoteContainer> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			// With no conditions nothing is appended and nothing is bound, so every row is
			// returned.
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by PACKINGNOTE_ID, SEQUENCENUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				PackingNoteContainer pnc = new PackingNoteContainer(rs.getLong(1));
				populate(rs, pnc);
				al.add(pnc);
			}
		} catch (Exception e) {
			// If the handler returns instead of throwing, the result is null when the failure came
			// before the list was made, or else holds the rows read so far.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only these properties map to columns; any other property in the selection criteria
		// throws.
		if (property.equals("packingNote") || property.equals("packingNoteID"))
			return "PACKINGNOTE_ID";
		else if (property.equals("container"))
			return "CONTAINER_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The containers of the note in sequence, with their container type and container loaded.
	 */
	public List<PackingNoteContainer> getPackingNoteContainers(long packingNoteID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("packingNote", 1, packingNoteID, 9);
		List<PackingNoteContainer> list = getCollection(sc);
		// The null check covers getCollection returning null after a handled error.
		if (list != null) {
			for (PackingNoteContainer pnc : list) {
				loadReference(pnc.getContainerType());
				loadReference(pnc.getContainer());
				loadReference(pnc.getWeighingCategory());
			}
		}
		return list;
	}

	/**
	 * Loads the row of a referenced object through the delegate of its class; a reference without
	 * delegate keeps its ID only.
	 */
	private void loadReference(obvatia.bl.PersistentObject po) throws ServerArchipelException {
		// The reference's own delegate reloads it in place, replacing the ID-only object made by
		// populate.
		if (po != null && po.getID() > 0 && getPersistenceDelegateByPO(po.getClass()) != null)
			genericLoadInfo(po);
	}

	/**
	 * The number of containers on the note, at least 1 (a note without containers still prints
	 * once).
	 */
	public int getNumberOfContainersPerDeliveryNoteWithDefault_1(long packingNoteID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(1) from PACKINGNOTECONTAINER where PACKINGNOTE_ID = ?");
			stmt.setLong(1, packingNoteID);
			rs = stmt.executeQuery();
			// A count query returns one row, so 0 containers gives 1 and 3 gives 3.
			if (rs.next())
				return Math.max(1, rs.getInt(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when no row came back or after a handled error.
		return 1;
	}

}
