/*
 * Maps rows of EMBLEMTEMPLATELINEPRICE to EmblemTemplateLinePrice objects and back, as a
 * persistence delegate. The constructor fills the base class's CREATE, STORE, REMOVE, LOAD and
 * lock statements. getCollection and loadInfo both read rows through readRow, which starts at
 * column 2 because the caller reads the ID itself. create and store share createOrStore, which
 * binds the same values. For an insert the generated ID goes first, and for an update the ID goes
 * last as the where parameter.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The prices of the lines of customer emblem templates (EMBLEMTEMPLATELINEPRICE).
 */
@Repository
public class PDEmblemTemplateLinePrice extends PersistenceDelegate<EmblemTemplateLinePrice> {

	/**
	 * The column order here is what readRow relies on: the ID is column 1, then line, price, start
	 * date, user and timestamp are columns 2 to 6. The trailing space lets a where clause be
	 * appended directly.
	 */
	private static final String SELECT = "select EMBLEMTEMPLATELINEPRICE_ID, EMBLEMTEMPLATELINE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from EMBLEMTEMPLATELINEPRICE ";

	public PDEmblemTemplateLinePrice() {
		// CREATE takes the ID as its first parameter, while STORE takes it as the last (sixth)
		// parameter in its where clause; createOrStore binds in exactly these orders.
		CREATE = "insert into EMBLEMTEMPLATELINEPRICE (EMBLEMTEMPLATELINEPRICE_ID, EMBLEMTEMPLATELINE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update EMBLEMTEMPLATELINEPRICE set EMBLEMTEMPLATELINE_ID = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMBLEMTEMPLATELINEPRICE_ID = ?";
		REMOVE = "delete from EMBLEMTEMPLATELINEPRICE where EMBLEMTEMPLATELINEPRICE_ID = ?";
		LOAD = SELECT + " where EMBLEMTEMPLATELINEPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EMBLEMTEMPLATELINEPRICE where EMBLEMTEMPLATELINEPRICE_ID = ? for update";
	}

	@Override
	public ArrayList<EmblemTemplateLinePrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<EmblemTemplateLinePrice> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			// With no criteria the statement gets no where clause and no variables are bound;
			// either way, rows come back by ascending start date.
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The ID comes from column 1, so readRow carries on from column 2.
				EmblemTemplateLinePrice emblemTemplateLinePrice = new EmblemTemplateLinePrice(rs.getLong(1));
				readRow(rs, emblemTemplateLinePrice, 2);
				al.add(emblemTemplateLinePrice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, EmblemTemplateLinePrice emblemTemplateLinePrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, emblemTemplateLinePrice.getID());
			rs = stmt.executeQuery();
			// An ID with no row raises an SQLException with vendor code 1403, the not-found code
			// used throughout these delegates.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, emblemTemplateLinePrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, EmblemTemplateLinePrice emblemTemplateLinePrice, int index) throws SQLException {
		long emblemTemplateLineID = rs.getLong(index++);
		// getLong returns 0 for SQL NULL, so wasNull is checked right after it. A NULL line
		// becomes a null reference rather than a line with ID 0.
		emblemTemplateLinePrice.setEmblemTemplateLine(rs.wasNull() ? null : new EmblemTemplateLine(emblemTemplateLineID));
		emblemTemplateLinePrice.setPrice(rs.getDouble(index++));
		emblemTemplateLinePrice.setStartDate(rs.getDate(index++));
		emblemTemplateLinePrice.setSystemUserID(rs.getLong(index++));
		emblemTemplateLinePrice.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	private long createOrStore(PreparedStatement stmt, EmblemTemplateLinePrice emblemTemplateLinePrice, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		// For create, a new ID is taken from the table's sequence, set on the object and bound at
		// 1, so the other values land at 2 to 6. For store they land at 1 to 5 and the ID at 6.
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "EMBLEMTEMPLATELINEPRICE");
			emblemTemplateLinePrice.setID(id);
			stmt.setLong(index++, id);
		}
		// Only a null line is written as NULL; a line object is bound with whatever ID it holds, 0
		// included.
		if (emblemTemplateLinePrice.getEmblemTemplateLine() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, emblemTemplateLinePrice.getEmblemTemplateLine().getID());
		stmt.setDouble(index++, emblemTemplateLinePrice.getPrice());
		stmt.setDate(index++, emblemTemplateLinePrice.getStartDate());
		stmt.setLong(index++, sysUserID);
		// TIMESTAMP always gets the current time, not the object's own timestamp, and
		// SYSTEMUSER_ID gets the caller's sysUserID.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, emblemTemplateLinePrice.getID());
		int rows = stmt.executeUpdate();
		// For an update, zero affected rows means the ID has no row, which is reported as 1403.
		// Insert counts are not checked, and store receives 0 as the returned ID.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, EmblemTemplateLinePrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, EmblemTemplateLinePrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
