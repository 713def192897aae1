/*
 * Persists the rows of SORTINGCABINETBOXCONTENTS, each linking one unique residential item to the
 * sorting cabinet box it lies in. The insert, update and delete statements are passed to the
 * parent constructor, and REMOVE_ALL deletes every row of a box. loadAll reads a box's contents,
 * create and store bind the statements they are given, and removeForURI deletes one item's row in
 * one box directly.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.SortingCabinetBoxContents;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for SORTINGCABINETBOXCONTENTS: the unique residential items lying in a box of a
 * sorting cabinet (children of the box).
 */
@Repository
public class PDSortingCabinetBoxContents extends PDPOChild<SortingCabinetBoxContents> {

	public PDSortingCabinetBoxContents() {
		super("insert into SORTINGCABINETBOXCONTENTS (SORTINGCABINETBOXCONTENTS_ID, SORTINGCABINETBOX_ID, UNIQUERESIDENTIALITEM_ID, "
				+ "SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")",
				"update SORTINGCABINETBOXCONTENTS set SORTINGCABINETBOX_ID = ?, UNIQUERESIDENTIALITEM_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
						+ "where SORTINGCABINETBOXCONTENTS_ID = ?",
				"delete from SORTINGCABINETBOXCONTENTS where SORTINGCABINETBOXCONTENTS_ID = ?");
		REMOVE_ALL = "delete from SORTINGCABINETBOXCONTENTS where SORTINGCABINETBOX_ID = ?";
	}

	@Override
	public ArrayList<SortingCabinetBoxContents> loadAll(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SortingCabinetBoxContents> al = new ArrayList<>();
		try {
			// Contents come back in ascending row ID order, and a box without contents gives an
			// empty list.
			stmt = con.prepareStatement("select SORTINGCABINETBOXCONTENTS_ID, SORTINGCABINETBOX_ID, UNIQUERESIDENTIALITEM_ID, SYSTEMUSER_ID, "
					+ "TIMESTAMP from SORTINGCABINETBOXCONTENTS where SORTINGCABINETBOX_ID = ? order by SORTINGCABINETBOXCONTENTS_ID");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				SortingCabinetBoxContents contents = new SortingCabinetBoxContents(rs.getLong(1));
				contents.setSortingCabinetBoxID(rs.getLong(2));
				contents.setUniqueResidentialItemID(rs.getLong(3));
				contents.setSystemUserID(rs.getLong(4));
				contents.setTimestamp(rs.getTimestamp(5));
				al.add(contents);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, SortingCabinetBoxContents contents, long sysUserID) throws Exception {
		long id;
		try {
			// A failure to get the next ID is rethrown as an SQLException with the localized
			// msgFail_to_get_nextID message.
			id = getTableNextID(Transaction.getConnection(), "SORTINGCABINETBOXCONTENTS");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		// The new ID and the parentID argument are set on the object before the insert, so
		// getParentID later reports the box the row was created in.
		contents.setID(id);
		contents.setSortingCabinetBoxID(parentID);
		stmt.setLong(1, id);
		stmt.setLong(2, parentID);
		stmt.setLong(3, contents.getUniqueResidentialItemID());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, Timestamp.valueOf(LocalDateTime.now()));
		// The number of inserted rows is not checked here, unlike in store.
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, SortingCabinetBoxContents contents, long sysUserID) throws Exception {
		// Placeholders follow the update text: box, item, user and time, with the row ID last in
		// the where clause.
		stmt.setLong(1, parentID);
		stmt.setLong(2, contents.getUniqueResidentialItemID());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, Timestamp.valueOf(LocalDateTime.now()));
		stmt.setLong(5, contents.getID());
		// If no row matches, an SQLException with vendor code 1403 is thrown.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((SortingCabinetBoxContents) po).getSortingCabinetBoxID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// The item ID, as text, identifies the contents in messages.
		return String.valueOf(((SortingCabinetBoxContents) po).getUniqueResidentialItemID());
	}

	/**
	 * The unique residential item leaves the box.
	 */
	public void removeForURI(long uniqueResidentialItemID, long sortingCabinetBoxID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Deletes every row that pairs the item with that box. Matching no row is not an
			// error.
			stmt = Transaction.getConnection().prepareStatement(
					"delete from SORTINGCABINETBOXCONTENTS where UNIQUERESIDENTIALITEM_ID = ? and SORTINGCABINETBOX_ID = ?");
			stmt.setLong(1, uniqueResidentialItemID);
			stmt.setLong(2, sortingCabinetBoxID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
