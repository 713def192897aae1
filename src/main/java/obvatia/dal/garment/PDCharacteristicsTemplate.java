/*
 * Reads and writes CHARACTERISTICSTEMPLATE rows for CharacteristicsTemplate objects, and keeps
 * each template's descriptions in step through the injected description helper. The constructor
 * fixes the statements and hands them to PersistenceDelegate, which passes prepared statements
 * into create, store and loadInfo; getCollection builds its own query from selection criteria.
 * Both readers share readRow, and create and store share createOrStore, so the column order in
 * SELECT, the insert and the update must stay aligned with those two methods. After each create or
 * store the descriptions are written again, and removing a template first deletes its line and
 * description rows.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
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
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import jakarta.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDCharacteristicsTemplate extends PersistenceDelegate<CharacteristicsTemplate> {

	/**
	 * Column 1 is the ID, which goes into the constructor; readRow reads the remaining columns
	 * from index 2 in exactly this order.
	 */
	private static final String SELECT = "select CHARACTERISTICSTEMPLATE_ID, CODE, DIALOG_ID, TYPE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP from CHARACTERISTICSTEMPLATE";

	@Autowired
	private DescriptionObjectPDHelper pdDescriptionObject;

	public PDCharacteristicsTemplate() {
		super("insert into CHARACTERISTICSTEMPLATE (CHARACTERISTICSTEMPLATE_ID, CODE, DIALOG_ID, TYPE, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")",
			  "update CHARACTERISTICSTEMPLATE set CODE = ?, DIALOG_ID = ?, TYPE = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CHARACTERISTICSTEMPLATE_ID = ?",
			  "delete from CHARACTERISTICSTEMPLATE where CHARACTERISTICSTEMPLATE_ID = ?");
		// LOAD reuses SELECT so that loadInfo can read its single row with the same readRow
		// offsets as getCollection.
		LOAD = SELECT + " where CHARACTERISTICSTEMPLATE_ID = ?";
		// Locks the row with for update and returns only SYSTEMUSER_ID and TIMESTAMP, the audit
		// columns that every write sets.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CHARACTERISTICSTEMPLATE where CHARACTERISTICSTEMPLATE_ID = ? for update";
	}

	@PostConstruct
	public void postConstruct() {
		// Runs after field injection because pdDescriptionObject is still null inside the
		// constructor; it hands the helper the name CHARACTERISTICSTEMPLATE_DESC.
		pdDescriptionObject.initialize("CHARACTERISTICSTEMPLATE_DESC");
	}

	@Override
	public ArrayList<CharacteristicsTemplate> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CharacteristicsTemplate> al = null;
		try {
			String sqlStatement = SELECT;
			// A null where clause means no criteria: the whole table is read, and the same test
			// skips binding because there are no placeholders to fill.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement + " where " + sqlWhere;
			// Ordering by ID gives callers a stable order across calls.
			stmt = con.prepareStatement(sqlStatement + " order by CHARACTERISTICSTEMPLATE_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<CharacteristicsTemplate>();
			while (rs.next()) {
				CharacteristicsTemplate po = new CharacteristicsTemplate(rs.getLong(1));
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
	public void loadInfo(PreparedStatement stmt, CharacteristicsTemplate po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// A missing row raises an SQLException with vendor code 1403 instead of leaving po
			// unfilled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, po, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * index is the column of CODE; both callers pass 2 because column 1 holds the ID.
	 */
	private void readRow(ResultSet rs, CharacteristicsTemplate po, int index) throws SQLException {
		po.setCode(rs.getString(index++));
		long dialogID = rs.getLong(index++);
		// getLong returns 0 for a NULL DIALOG_ID, so wasNull decides; a NULL column gives no
		// dialog at all.
		po.setDialog(rs.wasNull() ? null : new Dialogs(dialogID));
		po.setType(rs.getInt(index++));
		// Any value other than exactly Y, including NULL, reads as inactive.
		po.setActive("Y".equals(rs.getString(index++)));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadDetails(CharacteristicsTemplate po) throws ServerArchipelException {
		try {
			// Descriptions are loaded separately from the row and fetched by the template ID.
			po.setAllDescriptions(pdDescriptionObject.loadDescriptions(po.getID()));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	protected void actionsAfterCreatePO(CharacteristicsTemplate po) throws ServerArchipelException {
		try {
			// The description write runs after the insert, once po already carries the ID set in
			// createOrStore.
			pdDescriptionObject.storeDescriptions(po.getID(), getSysUserID(), po.getAllDescriptions());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	protected void actionsAfterStorePO(CharacteristicsTemplate po) throws ServerArchipelException {
		try {
			// The same description write runs after every update, so edited descriptions are saved
			// along with the row.
			pdDescriptionObject.storeDescriptions(po.getID(), getSysUserID(), po.getAllDescriptions());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	public long create(PreparedStatement stmt, CharacteristicsTemplate po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, CharacteristicsTemplate po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Create binds ID 1, CODE 2, DIALOG_ID 3, TYPE 4, ACTIVE 5, SYSTEMUSER_ID 6, TIMESTAMP 7.
	 * Store binds the same values at 1 to 6 and puts the ID in the where clause at 7.
	 */
	private long createOrStore(PreparedStatement stmt, CharacteristicsTemplate po, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// The new key is set on po before the insert runs, and actionsAfterCreatePO relies on
			// it.
			id = getTableNextID(Transaction.getConnection(), "CHARACTERISTICSTEMPLATE");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getCode());
		// No dialog, or a dialog with ID 0 or less, is written as NULL, and readRow reads that
		// back as no dialog.
		if (po.getDialog() == null || po.getDialog().getID() <= 0)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, po.getDialog().getID());
		stmt.setInt(index++, po.getType());
		stmt.setString(index++, po.isActive() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// The audit timestamp is taken from the server clock at each write, not from po.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, po.getID());
		// An update that touches no row means the template is gone, so store fails with vendor
		// code 1403; the insert count is not checked. Create returns the new ID and store returns
		// 0.
		if (stmt.executeUpdate() == 0 && !createOperation)
			throw new SQLException("", "", 1403);
		return id;
	}

	/**
	 * A removed template takes its lines and descriptions with it.
	 */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Each delete may match no rows, and the count is ignored.
			stmt = Transaction.getConnection().prepareStatement("delete from CHARACTERISTICSTEMPLINE where CHARACTERISTICSTEMPLATE_ID = ?");
			stmt.setLong(1, id);
			stmt.executeUpdate();
			// The first statement is closed before stmt is reassigned, because finally closes only
			// the last one.
			DbUtils.close(stmt);
			stmt = Transaction.getConnection().prepareStatement("delete from CHARACTERISTICSTEMPLATE_DESC where CHARACTERISTICSTEMPLATE_ID = ?");
			stmt.setLong(1, id);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
