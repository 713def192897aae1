/*
 * Stores characteristics together with their per-language descriptions and predefined values.
 * DescriptionObjectPDHelper is set up for CHARACTERISTIC_DESC after construction, then reads
 * descriptions in loadInfo and writes them in create. Predefined values are read in loadDetails,
 * created in actionsAfterCreatePO through pdCharacteristicPredefValue, and deleted with the
 * descriptions before the characteristic row in actionsBeforeRemovePO. For a characteristics
 * template, two batch methods fill lines keyed by characteristic ID, each with one query that
 * reads descriptions or predefined values for all keys at once.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import jakarta.annotation.PostConstruct;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for CHARACTERISTIC, the flex fields of a dialog, with per-language
 * descriptions (CHARACTERISTIC_DESC) and predefined values (CHARACTERISTICPREDEFVALUE).
 */
@Repository
public class PDCharacteristic extends PersistenceDelegate<Characteristic> {

	/**
	 * populate reads these columns by position from column 2 on, and bind writes the same order
	 * after the ID. Adding a column means changing all three places.
	 */
	private static final String COLUMNS = "CHARACTERISTIC.CHARACTERISTIC_ID, CHARACTERISTIC.CODE, CHARACTERISTIC.ACTIVE, "
			+ "CHARACTERISTIC.DATATYPE, CHARACTERISTIC.LENGTH, CHARACTERISTIC.DECIMALS, CHARACTERISTIC.MANDATORY, "
			+ "CHARACTERISTIC.KEEPVALUE, CHARACTERISTIC.MINVALUE, CHARACTERISTIC.MAXVALUE, CHARACTERISTIC.DEFNUMBERVALUE, "
			+ "CHARACTERISTIC.DEFSTRINGVALUE, CHARACTERISTIC.DEFDATEVALUE, CHARACTERISTIC.DIALOG_ID, CHARACTERISTIC.TOOLTIP, "
			+ "CHARACTERISTIC.SYSTEMUSER_ID, CHARACTERISTIC.TIMESTAMP ";

	/**
	 * The "where 0 = 0" lets select and LOAD append " and ..." conditions unconditionally.
	 */
	private static final String SELECT_ALL = "select " + COLUMNS + " from CHARACTERISTIC where 0 = 0 ";

	private final DescriptionObjectPDHelper pdDescriptionObject;
	private PDCharacteristicPredefValue pdCharacteristicPredefValue;

	@Autowired
	public PDCharacteristic(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		CREATE = "insert into CHARACTERISTIC (CHARACTERISTIC_ID, CODE, ACTIVE, DATATYPE, LENGTH, DECIMALS, MANDATORY, KEEPVALUE, MINVALUE, "
				+ "MAXVALUE, DEFNUMBERVALUE, DEFSTRINGVALUE, DEFDATEVALUE, DIALOG_ID, TOOLTIP, SYSTEMUSER_ID, TIMESTAMP) values ("
				+ getParams(17) + ")";
		STORE = "update CHARACTERISTIC set CODE = ?, ACTIVE = ?, DATATYPE = ?, LENGTH = ?, DECIMALS = ?, MANDATORY = ?, KEEPVALUE = ?, "
				+ "MINVALUE = ?, MAXVALUE = ?, DEFNUMBERVALUE = ?, DEFSTRINGVALUE = ?, DEFDATEVALUE = ?, DIALOG_ID = ?, TOOLTIP = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where CHARACTERISTIC_ID = ?";
		REMOVE = "delete from CHARACTERISTIC where CHARACTERISTIC_ID = ?";
		LOAD = SELECT_ALL + " and CHARACTERISTIC_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CHARACTERISTIC where CHARACTERISTIC_ID = ? for update";
	}

	/**
	 * The helper is bound to CHARACTERISTIC_DESC before any description is read or written.
	 */
	@PostConstruct
	public void postConstruct() {
		pdDescriptionObject.initialize("CHARACTERISTIC_DESC");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Characteristic characteristic) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, characteristic.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, characteristic);
		} finally {
			DbUtils.close(rs);
		}
		// Descriptions are read after the row's result set is closed, through the helper, keyed by
		// the characteristic ID.
		characteristic.setAllDescriptions(pdDescriptionObject.loadDescriptions(characteristic.getID()));
	}

	/**
	 * Returns null for SQL NULL instead of the 0.0 that getDouble gives, so "no limit" stays apart
	 * from a limit of 0.
	 */
	private static Double getDouble(ResultSet rs, int index) throws SQLException {
		double value = rs.getDouble(index);
		return rs.wasNull() ? null : value;
	}

	/**
	 * Starts at 2 because column 1, the ID, is already set by the caller. Flags read as true only
	 * for "Y".
	 */
	private static void populate(ResultSet rs, Characteristic c) throws SQLException {
		int index = 2;
		c.setCode(rs.getString(index++));
		c.setActive("Y".equals(rs.getString(index++)));
		c.setDatatype(rs.getInt(index++));
		c.setLength(rs.getInt(index++));
		c.setDecimals(rs.getInt(index++));
		c.setMandatory("Y".equals(rs.getString(index++)));
		c.setKeepValue("Y".equals(rs.getString(index++)));
		c.setMinValue(getDouble(rs, index++));
		c.setMaxValue(getDouble(rs, index++));
		c.setDefNumberValue(getDouble(rs, index++));
		c.setDefStringValue(rs.getString(index++));
		c.setDefDateValue("Y".equals(rs.getString(index++)));
		long dialogID = rs.getLong(index++);
		c.setDialog(rs.wasNull() ? null : new Dialogs(dialogID));
		c.setTooltip(rs.getString(index++));
		c.setSystemUserID(rs.getLong(index++));
		c.setTimestamp(rs.getTimestamp(index));
	}

	/**
	 * The predefined values come with the characteristic.
	 */
	@Override
	public void loadDetails(Characteristic characteristic) throws ServerArchipelException {
		// A single-element list sends one characteristic through the same batch query the template
		// loaders use.
		characteristic.setCharacteristicsPredefValues(loadPredefValues(List.of(characteristic.getID())));
	}

	@Override
	public long create(PreparedStatement stmt, Characteristic characteristic, long sysUserID) throws Exception {
		long id;
		try {
			// A failure to get the next ID is rethrown as an SQLException carrying the resource
			// bundle's message.
			id = getTableNextID(Transaction.getConnection(), "CHARACTERISTIC");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		characteristic.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, characteristic, sysUserID);
		stmt.executeUpdate();
		// Descriptions are written after the insert, under the new ID, using the helper bound in
		// postConstruct.
		pdDescriptionObject.storeDescriptions(id, sysUserID, characteristic.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Characteristic characteristic, long sysUserID) throws Exception {
		// bind starts at 1 and returns 17, the where-clause placeholder for the ID.
		int index = bind(stmt, 1, characteristic, sysUserID);
		stmt.setLong(index, characteristic.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Writes a null Double as SQL NULL, the reverse of getDouble.
	 */
	private static void setDouble(PreparedStatement stmt, int index, Double value) throws SQLException {
		if (value != null)
			stmt.setDouble(index, value);
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	/**
	 * Binds the sixteen columns after the ID and returns the next index. Create starts at 2 and
	 * ends at 17, matching getParams(17). TIMESTAMP always gets the current time.
	 */
	private static int bind(PreparedStatement stmt, int index, Characteristic c, long sysUserID) throws SQLException {
		stmt.setString(index++, c.getCode());
		stmt.setString(index++, c.isActive() ? "Y" : "N");
		stmt.setInt(index++, c.getDatatype());
		stmt.setInt(index++, c.getLength());
		stmt.setInt(index++, c.getDecimals());
		stmt.setString(index++, c.isMandatory() ? "Y" : "N");
		stmt.setString(index++, c.isKeepValue() ? "Y" : "N");
		setDouble(stmt, index++, c.getMinValue());
		setDouble(stmt, index++, c.getMaxValue());
		setDouble(stmt, index++, c.getDefNumberValue());
		stmt.setString(index++, c.getDefStringValue());
		stmt.setString(index++, c.isDefDateValue() ? "Y" : "N");
		if (c.getDialog() != null)
			stmt.setLong(index++, c.getDialog().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		stmt.setString(index++, c.getTooltip());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	/**
	 * The predefined values the new characteristic was built with are created with it.
	 */
	@Override
	protected void actionsAfterCreatePO(Characteristic characteristic) throws ServerArchipelException {
		// A null list means no predefined values to create.
		if (characteristic.getCharacteristicsPredefValues() == null)
			return;
		for (CharacteristicPredefValue value : characteristic.getCharacteristicsPredefValues()) {
			// Each value is pointed at the characteristic, which by now holds its new ID, before
			// it is created.
			value.setCharacteristic(characteristic);
			pdCharacteristicPredefValue.create(value);
		}
	}

	/**
	 * Descriptions and predefined values go before the characteristic.
	 */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// The predefined value and description rows are deleted here, before the characteristic
		// row itself goes. The first statement is closed before the variable is reused, and
		// finally closes the second.
		PreparedStatement stmt = null;
		try {
			Connection con = Transaction.getConnection();
			stmt = con.prepareStatement("delete from CHARACTERISTICPREDEFVALUE where CHARACTERISTIC_ID = ?");
			stmt.setLong(1, id);
			stmt.executeUpdate();
			DbUtils.close(stmt);
			stmt = con.prepareStatement("delete from CHARACTERISTIC_DESC where CHARACTERISTIC_ID = ?");
			stmt.setLong(1, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList<Characteristic> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select(SELECT_ALL, sc, null);
	}

	/**
	 * Shared query runner. An optional fixed parameter fills the first placeholder, which sits in
	 * the SQL before any criteria clause, so criteria binding starts at the next index. A null sc
	 * means no criteria. If the handler returns after a failure, the result is null.
	 */
	private ArrayList<Characteristic> select(String sqlStatement, SelectionCriteria sc, Long parameter) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Characteristic> al = null;
		try {
			String sqlWhere = sc != null ? getSQLWhere(sc) : null;
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by CHARACTERISTIC.CODE");
			int index = 1;
			if (parameter != null)
				stmt.setLong(index++, parameter);
			if (sqlWhere != null)
				doBindVariables(index, stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				Characteristic characteristic = new Characteristic(rs.getLong(1));
				populate(rs, characteristic);
				al.add(characteristic);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("code"))
			return "CHARACTERISTIC.CODE";
		else if (property.equals("dialog"))
			return "CHARACTERISTIC.DIALOG_ID";
		else if (property.equals("active"))
			return "CHARACTERISTIC.ACTIVE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The characteristics that are lines of the characteristics template.
	 */
	public ArrayList<Characteristic> selectAllCharacteristicsFromCharacteristicTemplate(long characteristicsTemplateID)
			throws ServerArchipelException {
		// The template ID fills the subquery's single placeholder through select's parameter
		// argument.
		return select(SELECT_ALL + " and CHARACTERISTIC_ID in (select CTL.CHARACTERISTIC_ID from CHARACTERISTICSTEMPLINE CTL "
				+ "where CTL.CHARACTERISTICSTEMPLATE_ID = ?)", null, characteristicsTemplateID);
	}

	/**
	 * Gives each template line (keyed by characteristic ID) all descriptions of its
	 * characteristic, read in one query.
	 */
	public void loadDescriptionObjectsForMultipleCharacteristics(Map<Long, CharacteristicsTemplateLine> linesByCharacteristicID)
			throws ServerArchipelException {
		// A null or empty map returns at once without a query.
		if (linesByCharacteristicID == null || linesByCharacteristicID.isEmpty())
			return;
		List<Long> ids = new ArrayList<>(linesByCharacteristicID.keySet());
		// Every line is reset to an empty list first, so a characteristic without descriptions
		// ends with an empty list.
		for (CharacteristicsTemplateLine line : linesByCharacteristicID.values())
			line.setAllDescriptions(new ArrayList<>());
		// The IDs are written into the SQL text by prepareConditionsForSqlInSplitted, so no
		// parameters are bound.
		String sqlStatement = "select CHARACTERISTIC_ID, LANGUAGE_ID, DESCRIPTION from CHARACTERISTIC_DESC where "
				+ prepareConditionsForSqlInSplitted("CHARACTERISTIC_ID", ids, ids.size());
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// A row whose ID is not a key in the map is skipped.
				CharacteristicsTemplateLine line = linesByCharacteristicID.get(rs.getLong(1));
				if (line != null)
					line.getAllDescriptions().add(new DescriptionObject(' ', new Language(rs.getLong(2)), rs.getString(3)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Gives each template line (keyed by characteristic ID) the predefined values of its
	 * characteristic, read in one query.
	 */
	public void loadCharacteristicsPredefValuesForMultipleCharacteristics(Map<Long, CharacteristicsTemplateLine> linesByCharacteristicID)
			throws ServerArchipelException {
		if (linesByCharacteristicID == null || linesByCharacteristicID.isEmpty())
			return;
		// Every line gets an empty list first, so a characteristic without predefined values ends
		// with an empty list.
		for (CharacteristicsTemplateLine line : linesByCharacteristicID.values())
			line.setCharacteristicsPredefValues(new ArrayList<>());
		for (CharacteristicPredefValue value : loadPredefValues(new ArrayList<>(linesByCharacteristicID.keySet()))) {
			CharacteristicsTemplateLine line = linesByCharacteristicID.get(value.getCharacteristic().getID());
			if (line != null)
				line.getCharacteristicsPredefValues().add(value);
		}
	}

	/**
	 * Reads the predefined values of all the given characteristics in one query. Rows come ordered
	 * by characteristic, then sequence number, so each caller's lists are in sequence order. Each
	 * value's characteristic is a stub holding only its ID.
	 */
	private List<CharacteristicPredefValue> loadPredefValues(List<Long> characteristicIDs) throws ServerArchipelException {
		List<CharacteristicPredefValue> result = new ArrayList<>();
		String sqlStatement = "select CHARACTERISTICPREDEFVALUE_ID, CHARACTERISTIC_ID, SEQUENCENUMBER, NUMBERVALUE, STRINGVALUE, DEFAULTVALUE, "
				+ "SYSTEMUSER_ID, TIMESTAMP from CHARACTERISTICPREDEFVALUE where "
				+ prepareConditionsForSqlInSplitted("CHARACTERISTIC_ID", characteristicIDs, characteristicIDs.size())
				+ " order by CHARACTERISTIC_ID, SEQUENCENUMBER";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				CharacteristicPredefValue value = new CharacteristicPredefValue(rs.getLong(index++));
				value.setCharacteristic(new Characteristic(rs.getLong(index++)));
				value.setSequenceNumber(rs.getInt(index++));
				value.setNumberValue(getDouble(rs, index++));
				value.setStringValue(rs.getString(index++));
				// Only "Y" marks the default value; any other value, including NULL, reads as
				// false.
				value.setDefaultValue("Y".equals(rs.getString(index++)));
				value.setSystemUserID(rs.getLong(index++));
				value.setTimestamp(rs.getTimestamp(index));
				result.add(value);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
