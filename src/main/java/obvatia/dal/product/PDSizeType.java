/*
 * Persists size types in SIZETYPE, their descriptions through a helper bound to SIZETYPE_DESC, and
 * their member sizes in the SIZESPERSIZETYPE link table. Statements for the main row are handed to
 * the PersistenceDelegate base class in the constructor, and create, store and loadInfo fill them.
 * The after-create and after-store hooks both go through storeDetails, which writes descriptions
 * and then one link-table statement per size entry, chosen by the entry's flag. loadDetails reads
 * descriptions and then the sizes, joined with SIZEDEFINITION for their codes.
 */
package obvatia.dal.product;

import obvatia.bl.product.SizeType;
import obvatia.bl.product.SizeTypeSizeDefinition;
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
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import jakarta.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Size types (SIZETYPE, descriptions in SIZETYPE_DESC) with their sizes (SIZESPERSIZETYPE).
 */
@Repository
public class PDSizeType extends PersistenceDelegate<SizeType> {

	private static final String SELECT = "select SIZETYPE_ID, CODE, USAGETYPE, SYSTEMUSER_ID, TIMESTAMP from SIZETYPE";
	/**
	 * The join to SIZEDEFINITION only fetches each size's code, and sizes come back ordered by
	 * that code.
	 */
	private static final String LOAD_SIZES = "select SPT.SIZEDEFINITION_ID, SD.CODE from SIZESPERSIZETYPE SPT "
			+ "join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = SPT.SIZEDEFINITION_ID where SPT.SIZETYPE_ID = ? order by SD.CODE";
	/**
	 * The insert selects from DUAL only when the pair is not already present, so adding a size the
	 * type already holds changes nothing; the pair is bound twice, at positions 1-2 and again at
	 * 5-6.
	 */
	private static final String ADD_SIZE = "insert into SIZESPERSIZETYPE (SIZETYPE_ID, SIZEDEFINITION_ID, SYSTEMUSER_ID, TIMESTAMP) "
			+ "select ?, ?, ?, ? from DUAL where not exists (select 1 from SIZESPERSIZETYPE where SIZETYPE_ID = ? and SIZEDEFINITION_ID = ?)";
	private static final String REMOVE_SIZE = "delete from SIZESPERSIZETYPE where SIZETYPE_ID = ? and SIZEDEFINITION_ID = ?";

	@Autowired
	private DescriptionObjectPDHelper pdDescriptionObject;

	public PDSizeType() {
		// The insert has 5 placeholders with the ID first; the update has 4 set values and the ID
		// last at position 5.
		super("insert into SIZETYPE (SIZETYPE_ID, CODE, USAGETYPE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")",
			  "update SIZETYPE set CODE = ?, USAGETYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SIZETYPE_ID = ?",
			  "delete from SIZETYPE where SIZETYPE_ID = ?");
		LOAD = SELECT + " where SIZETYPE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SIZETYPE where SIZETYPE_ID = ? for update";
	}

	@PostConstruct
	public void postConstruct() {
		// Binds the description helper to SIZETYPE_DESC after injection; this is needed before
		// loadDetails or storeDetails use it.
		pdDescriptionObject.initialize("SIZETYPE_DESC");
	}

	@Override
	public ArrayList<SizeType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SizeType> al = null;
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement + " where " + sqlWhere;
			// Binding runs only when sc yields a where clause; rows are ordered by CODE and read
			// from column 2 on.
			stmt = con.prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<SizeType>();
			while (rs.next()) {
				SizeType sizeType = new SizeType(rs.getLong(1));
				readRow(rs, sizeType, 2);
				al.add(sizeType);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SizeType sizeType) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, sizeType.getID());
			rs = stmt.executeQuery();
			// When no row matches the ID, an SQLException with vendor code 1403 is raised.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, sizeType, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Column order matches SELECT: CODE, USAGETYPE, SYSTEMUSER_ID and TIMESTAMP from the given
	 * index, which is 2 in both callers.
	 */
	private void readRow(ResultSet rs, SizeType sizeType, int index) throws SQLException {
		sizeType.setCode(rs.getString(index++));
		sizeType.setUsageType(rs.getInt(index++));
		sizeType.setSystemUserID(rs.getLong(index++));
		sizeType.setTimestamp(rs.getTimestamp(index));
	}

	/**
	 * Loads the descriptions and the sizes of the type.
	 */
	@Override
	public void loadDetails(SizeType sizeType) throws ServerArchipelException {
		try {
			// A failed description load goes to the handler; if the handler returns, the size
			// query still runs.
			sizeType.setAllDescriptions(pdDescriptionObject.loadDescriptions(sizeType.getID()));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		List<SizeTypeSizeDefinition> sizes = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LOAD_SIZES);
			stmt.setLong(1, sizeType.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each entry carries only the size ID and code; its other fields are not loaded
				// here.
				SizeTypeSizeDefinition size = new SizeTypeSizeDefinition(rs.getLong(1));
				size.setCode(rs.getString(2));
				sizes.add(size);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The loaded list replaces whatever the type held and is empty when the type has no sizes.
		sizeType.setSizeDefinitions(sizes);
	}

	@Override
	public long create(PreparedStatement stmt, SizeType sizeType, long sysUserID) throws Exception {
		return createOrStore(stmt, sizeType, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, SizeType sizeType, long sysUserID) throws Exception {
		createOrStore(stmt, sizeType, sysUserID, false);
	}

	private long createOrStore(PreparedStatement stmt, SizeType sizeType, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		// On insert, the new ID is set on the object before the row is written, so storeDetails
		// can use it for the link rows afterwards.
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "SIZETYPE");
			sizeType.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, sizeType.getCode());
		stmt.setInt(index++, sizeType.getUsageType());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation) {
			stmt.setLong(index, sizeType.getID());
		}
		// executeUpdate always runs; only an update that hits no row is turned into a 1403
		// SQLException.
		if (stmt.executeUpdate() == 0 && !createOperation)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected void actionsAfterCreatePO(SizeType sizeType) throws ServerArchipelException {
		storeDetails(sizeType);
	}

	@Override
	protected void actionsAfterStorePO(SizeType sizeType) throws ServerArchipelException {
		storeDetails(sizeType);
	}

	/**
	 * Saves the descriptions and the sizes: a size flagged 'D' is removed from the type, any other
	 * is added when the type does not hold it yet.
	 */
	private void storeDetails(SizeType sizeType) throws ServerArchipelException {
		try {
			pdDescriptionObject.storeDescriptions(sizeType.getID(), getSysUserID(), sizeType.getAllDescriptions());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		// A null size list leaves the link table untouched. An empty list changes nothing either,
		// because only listed entries are acted on.
		if (sizeType.getSizeDefinitions() == null)
			return;
		Connection con = Transaction.getConnection();
		PreparedStatement stmtAdd = null;
		PreparedStatement stmtRemove = null;
		try {
			stmtAdd = con.prepareStatement(ADD_SIZE);
			stmtRemove = con.prepareStatement(REMOVE_SIZE);
			// Both statements are prepared once and rebound for each entry. Example: type 7 with
			// entry 3 flagged 'D' and entry 5 with any other flag deletes the pair (7,3) and
			// inserts (7,5) unless that pair already exists, so resending unchanged entries is
			// harmless.
			for (SizeTypeSizeDefinition size : sizeType.getSizeDefinitions()) {
				if (size.getDbFlag() == 'D') {
					stmtRemove.setLong(1, sizeType.getID());
					stmtRemove.setLong(2, size.getID());
					stmtRemove.executeUpdate();
				} else {
					stmtAdd.setLong(1, sizeType.getID());
					stmtAdd.setLong(2, size.getID());
					stmtAdd.setLong(3, getSysUserID());
					stmtAdd.setTimestamp(4, Timestamp.valueOf(LocalDateTime.now()));
					stmtAdd.setLong(5, sizeType.getID());
					stmtAdd.setLong(6, size.getID());
					stmtAdd.executeUpdate();
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmtAdd);
			DbUtils.close(stmtRemove);
		}
	}
}
