/*
 * Stores flex field values, one row per dialog, characteristic and entity, in DIALOGFLEXFIELDS.
 * Reads join CHARACTERISTIC for the data type, which decides which of the four value columns
 * becomes the FlexObject value. Writes choose the column from the runtime type of the value and
 * set the other three to NULL. readRow always builds a new object: getCollection and
 * loadDialogFlexField return it, while loadInfo copies its fields onto the caller's object.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.FlexObject;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.math.BigDecimal;
import java.sql.Connection;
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
 * The flex field values of the entities of a dialog (DIALOGFLEXFIELDS). The value is kept in the
 * column of its data type: 1 NUMBERVALUE, 2 STRINGVALUE, 3 DATEVALUE, 5 CHARACTERISTICPREDEFVALUE_ID.
 */
@Repository
public class PDDialogFlexFields extends PersistenceDelegate<DialogFlexFields> {

	/**
	 * DATATYPE comes from CHARACTERISTIC, at position 4. Because this is an inner join, a flex
	 * field whose characteristic row is missing is never read.
	 */
	private static final String SELECT = "select DFF.DIALOGFLEXFIELD_ID, DFF.DIALOG_ID, DFF.CHARACTERISTIC_ID, C.DATATYPE, DFF.ENTITY_ID, "
			+ "DFF.NUMBERVALUE, DFF.STRINGVALUE, DFF.DATEVALUE, DFF.CHARACTERISTICPREDEFVALUE_ID, DFF.SYSTEMUSER_ID, DFF.TIMESTAMP "
			+ "from DIALOGFLEXFIELDS DFF join CHARACTERISTIC C on C.CHARACTERISTIC_ID = DFF.CHARACTERISTIC_ID";

	public PDDialogFlexFields() {
		// The insert puts DIALOGFLEXFIELD_ID last, so insert and update share one parameter order:
		// nine values, then the ID at 10. This lets bindAndExecute serve both.
		super("insert into DIALOGFLEXFIELDS (DIALOG_ID, CHARACTERISTIC_ID, ENTITY_ID, NUMBERVALUE, STRINGVALUE, DATEVALUE, "
					+ "CHARACTERISTICPREDEFVALUE_ID, SYSTEMUSER_ID, TIMESTAMP, DIALOGFLEXFIELD_ID) values (" + getParams(10) + ")",
			  "update DIALOGFLEXFIELDS set DIALOG_ID = ?, CHARACTERISTIC_ID = ?, ENTITY_ID = ?, NUMBERVALUE = ?, STRINGVALUE = ?, DATEVALUE = ?, "
					+ "CHARACTERISTICPREDEFVALUE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DIALOGFLEXFIELD_ID = ?",
			  "delete from DIALOGFLEXFIELDS where DIALOGFLEXFIELD_ID = ?");
		// Filtering on the alias DFF, since the joined CHARACTERISTIC also has a
		// CHARACTERISTIC_ID.
		LOAD = SELECT + " where DFF.DIALOGFLEXFIELD_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DIALOGFLEXFIELDS where DIALOGFLEXFIELD_ID = ? for update";
	}

	@Override
	public ArrayList<DialogFlexFields> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DialogFlexFields> al = null;
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			// With no criteria, all flex fields are returned.
			if (sqlWhere != null)
				sqlStatement = sqlStatement + " where " + sqlWhere;
			stmt = con.prepareStatement(sqlStatement + " order by DFF.DIALOGFLEXFIELD_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<DialogFlexFields>();
			while (rs.next()) {
				al.add(readRow(rs));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DialogFlexFields po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			// The values are copied onto po so the caller's instance is filled; its ID is already
			// set.
			DialogFlexFields read = readRow(rs);
			po.setDialog(read.getDialog());
			po.setCharacteristic(read.getCharacteristic());
			po.setEntityID(read.getEntityID());
			po.setFlexObject(read.getFlexObject());
			po.setSystemUserID(read.getSystemUserID());
			po.setTimestamp(read.getTimestamp());
		} finally {
			DbUtils.close(rs);
		}
	}

	private DialogFlexFields readRow(ResultSet rs) throws SQLException {
		int index = 1;
		// Columns are read in SELECT order: ID, dialog, characteristic, data type, entity, four
		// value columns, user, timestamp.
		DialogFlexFields po = new DialogFlexFields(rs.getLong(index++));
		po.setDialog(new Dialogs(rs.getLong(index++)));
		Characteristic characteristic = new Characteristic(rs.getLong(index++));
		characteristic.setDatatype(rs.getInt(index++));
		po.setCharacteristic(characteristic);
		po.setEntityID(rs.getLong(index++));
		FlexObject flexObject = new FlexObject();
		flexObject.setDatatype(characteristic.getDatatype());
		// All four value columns are read whatever the type, so that index stays in step with
		// SELECT.
		BigDecimal numberValue = rs.getBigDecimal(index++);
		String stringValue = rs.getString(index++);
		Date dateValue = rs.getDate(index++);
		long predefValueID = rs.getLong(index++);
		// wasNull must follow getLong directly, because getLong returns 0 for NULL; this tells "no
		// predefined value" apart from ID 0.
		boolean noPredefValue = rs.wasNull();
		switch (flexObject.getDatatype()) {
		case 1:
			// Numbers become Double, and NULL stays null; for example 12.50 gives 12.5.
			flexObject.setValue(numberValue == null ? null : numberValue.doubleValue());
			break;
		case 2:
			flexObject.setValue(stringValue);
			break;
		case 3:
			flexObject.setValue(dateValue);
			break;
		case 5:
			flexObject.setValue(noPredefValue ? null : new CharacteristicPredefValue(predefValueID));
			break;
		// Any other data type, such as 4, leaves the FlexObject value unset.
		default:
			break;
		}
		po.setFlexObject(flexObject);
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
		return po;
	}

	@Override
	public long create(PreparedStatement stmt, DialogFlexFields po, long sysUserID) throws Exception {
		// The drawn ID is bound as the last parameter and returned; it is not set on po here.
		long id = getTableNextID(Transaction.getConnection(), "DIALOGFLEXFIELDS");
		bindAndExecute(stmt, po, sysUserID, id);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, DialogFlexFields po, long sysUserID) throws Exception {
		if (bindAndExecute(stmt, po, sysUserID, po.getID()) == 0)
			throw new SQLException("", "", 1403);
	}

	private int bindAndExecute(PreparedStatement stmt, DialogFlexFields po, long sysUserID, long id) throws SQLException {
		int index = 1;
		// Dialog and characteristic must be set; a null one throws NullPointerException.
		stmt.setLong(index++, po.getDialog().getID());
		stmt.setLong(index++, po.getCharacteristic().getID());
		stmt.setLong(index++, po.getEntityID());
		// A missing FlexObject or a null value writes NULL into all four value columns.
		Object value = po.getFlexObject() == null ? null : po.getFlexObject().getValue();
		// Only one column gets the value. For example, Integer 3 goes to NUMBERVALUE as 3.0 and
		// the other three are NULL; a value of any other type leaves all four NULL.
		if (value instanceof Number)
			stmt.setDouble(index++, ((Number) value).doubleValue());
		else
			stmt.setNull(index++, Types.NUMERIC);
		if (value instanceof String)
			stmt.setString(index++, (String) value);
		else
			stmt.setNull(index++, Types.VARCHAR);
		// Any java.util.Date, including its java.sql subclasses, is rewrapped from its
		// milliseconds as a java.sql.Date.
		if (value instanceof java.util.Date)
			stmt.setDate(index++, new Date(((java.util.Date) value).getTime()));
		else
			stmt.setNull(index++, Types.DATE);
		if (value instanceof CharacteristicPredefValue)
			stmt.setLong(index++, ((CharacteristicPredefValue) value).getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// The ID is always parameter 10, whether the statement is the insert or the update.
		stmt.setLong(index, id);
		// The row count is returned so store can treat 0 as a missing row.
		return stmt.executeUpdate();
	}

	/**
	 * The value of the flex field (characteristic) of the dialog for the entity; null when it has
	 * none.
	 */
	public DialogFlexFields loadDialogFlexField(long entityID, long dialogID, long characteristicID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// There is no ordering, so if several rows match, whichever comes first is returned.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where DFF.ENTITY_ID = ? and DFF.DIALOG_ID = ? and DFF.CHARACTERISTIC_ID = ?");
			stmt.setLong(1, entityID);
			stmt.setLong(2, dialogID);
			stmt.setLong(3, characteristicID);
			rs = stmt.executeQuery();
			return rs.next() ? readRow(rs) : null;
		} catch (SQLException e) {
			// Only SQLException is caught; if the handler returns, the result is null, so null can
			// also mean failure.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Deletes the value of the flex field (characteristic) of the dialog for the entity.
	 */
	public void removeFlexFieldForDialogAndEntity(long entityID, long dialogID, long characteristicID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Every matching row is deleted; no match is not an error.
			stmt = Transaction.getConnection().prepareStatement("delete from DIALOGFLEXFIELDS where ENTITY_ID = ? and DIALOG_ID = ? and CHARACTERISTIC_ID = ?");
			stmt.setLong(1, entityID);
			stmt.setLong(2, dialogID);
			stmt.setLong(3, characteristicID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
