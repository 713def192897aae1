/*
 * Reads and writes PLANT rows as Plant objects and answers plant lookups for business units: the
 * plant by business unit ID or code, plus a plant's address, language and remit batch time limit.
 * getCollection and the two-argument loadInfo select the SELECT column list and pass the row to
 * fill, so SELECT and fill must stay in step. createOrStore serves both create and store with the
 * bind order of the CREATE and STORE texts set in the constructor. Queries run on
 * Transaction.getConnection and hand SQL failures to ExceptionHandlerServer.handle.
 */
package obvatia.dal.plant;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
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

import org.springframework.stereotype.Repository;

@Repository
public class PDPlant extends PersistenceDelegate<Plant> {

	/**
	 * PLANT_ID comes first so callers can build the Plant from column 1 before fill reads columns
	 * 2 to 10.
	 */
	private static final String SELECT = "select PLANT_ID, CODE, NAME, TIMEZONE, LANGUAGE_ID, PHONENO, FAXNO, SYSTEMUSER_ID, TIMESTAMP, COUNTRY_ID "
			+ "  from PLANT ";

	public PDPlant() {
		// Nine columns are listed, so getParams gets 9; STORE binds eight columns and then
		// PLANT_ID as its ninth parameter.
		CREATE = "insert into PLANT (PLANT_ID, CODE, NAME, TIMEZONE, LANGUAGE_ID, PHONENO, FAXNO, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (" + getParams(9) + ")";
		STORE = "update PLANT set CODE = ?, NAME = ?, TIMEZONE = ?, LANGUAGE_ID = ?, PHONENO = ?, FAXNO = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANT_ID = ? ";
		REMOVE = "delete from PLANT where PLANT_ID = ? ";
		LOAD = SELECT + " where PLANT_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLANT where PLANT_ID = ? for update ";
	}

	/**
	 * The plants matching the criteria, ordered by code.
	 */
	@Override
	public ArrayList<Plant> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Plant> al = null;
		try {
			// The always-true "0=0" lets any criteria be appended with " and " without checking
			// whether a where clause already exists.
			String sqlStatement = SELECT + " where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// Ordering by CODE is what makes the first element of the list, as getFirstPlant uses
			// it, the plant with the lowest code.
			stmt = con.prepareStatement(sqlStatement + " order by CODE ");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				Plant plant = new Plant(rs.getLong(1));
				fill(rs, plant);
				al.add(plant);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Reads the columns after PLANT_ID of SELECT.
	 */
	private static void fill(ResultSet rs, Plant plant) throws SQLException {
		// Starts at 2 because column 1 holds PLANT_ID, which the caller has already used to build
		// the plant.
		int index = 2;
		plant.setCode(rs.getString(index++));
		plant.setName(rs.getString(index++));
		plant.setTimezone(rs.getString(index++));
		// getLong gives 0 for NULL, so wasNull right after the read decides between null and a
		// Language; COUNTRY_ID at column 10 is handled the same way.
		long languageID = rs.getLong(index++);
		plant.setLanguage(rs.wasNull() ? null : new Language(languageID));
		plant.setPhoneNo(rs.getString(index++));
		plant.setFaxNo(rs.getString(index++));
		plant.setSystemUserID(rs.getLong(index++));
		plant.setTimestamp(rs.getTimestamp(index++));
		long countryID = rs.getLong(index);
		plant.setCountry(rs.wasNull() ? null : new Country(countryID));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Plant plant) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, plant.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException with vendor code 1403, the code
			// createOrStore also uses for an update that matches nothing.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			fill(rs, plant);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, Plant plant, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		// On insert the new ID is bound at 1 and CODE through TIMESTAMP at 2 to 9; on update CODE
		// through TIMESTAMP take 1 to 8 and the ID goes to 9.
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "PLANT");
			} catch (Exception ex) {
				// Failing to get the next ID becomes an SQLException with a message from the
				// resource bundle, keeping the original exception as cause.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			plant.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, plant.getCode());
		stmt.setString(index++, plant.getName());
		stmt.setString(index++, plant.getTimezone());
		if (plant.getLanguage() != null)
			stmt.setLong(index++, plant.getLanguage().getID());
		else
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		stmt.setString(index++, plant.getPhoneNo());
		stmt.setString(index++, plant.getFaxNo());
		stmt.setLong(index++, sysUserID);
		// TIMESTAMP is the application clock's time at the write, and SYSTEMUSER_ID is the
		// caller's sysUserID, not values held by the plant.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, plant.getID());
		int rows = stmt.executeUpdate();
		// Only an update checks the count; zero rows means no plant has that ID.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Plant po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Plant po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}


	/**
	 * The plant with the lowest code, or null when there is none.
	 */
	public Plant getFirstPlant() throws ServerArchipelException {
		ArrayList<Plant> plants = getCollection(new SelectionCriteria());
		// The null check covers getCollection returning null after a failure that handle did not
		// rethrow.
		return plants == null || plants.isEmpty() ? null : plants.get(0);
	}

	/**
	 * As getFirstPlant(); with withAddress the plant's address is loaded too.
	 */
	public Plant getFirstPlant(boolean withAddress) throws ServerArchipelException {
		Plant plant = getFirstPlant();
		if (plant != null && withAddress)
			loadAddress(plant);
		return plant;
	}

	/**
	 * The plant of the business unit with the code, or null; with withAddress its address is loaded
	 * too.
	 */
	public Plant getPlantForBusinessUnitCode(String businessUnitCode, boolean withAddress) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// plantID stays -1 when no business unit has the code, and a NULL PLANT_ID reads as 0;
		// both fail the check below, so the method returns null.
		long plantID = -1;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PLANT_ID from BUSINESSUNIT where CODE = ?");
			stmt.setString(1, businessUnitCode);
			rs = stmt.executeQuery();
			if (rs.next())
				plantID = rs.getLong(1);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		if (plantID <= 0)
			return null;
		Plant plant = new Plant(plantID);
		// Fills the plant through the inherited single-argument loadInfo.
		loadInfo(plant);
		if (withAddress)
			loadAddress(plant);
		return plant;
	}

	/**
	 * Loads the address of the plant (ADDRESS_ID of PLANT); an empty address when it has none.
	 */
	private void loadAddress(Plant plant) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The address is created before the query, so the plant gets an Address even when the
		// inner join finds none: a plant without ADDRESS_ID gets one with no fields set.
		Address address = new Address();
		try {
			stmt = Transaction.getConnection().prepareStatement("select A.ADDRESS_ID, A.STREET, A.ZIPCODE, A.CITY, A.STATE from PLANT P "
					+ "join ADDRESS A on A.ADDRESS_ID = P.ADDRESS_ID where P.PLANT_ID = ?");
			stmt.setLong(1, plant.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				address.setID(rs.getLong(1));
				address.setStreet(rs.getString(2));
				address.setZipCode(rs.getString(3));
				address.setCity(rs.getString(4));
				address.setState(rs.getString(5));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		plant.setAddress(address);
	}

	/**
	 * The language of the plant (LANGUAGE_ID of PLANT), or null when the plant has none.
	 */
	public Language getLanguageFromPlantID(long plantID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select L.LANGUAGE_ID, L.CODE, L.DESCRIPTION, L.TRANSLATEDESCRIPTION "
					+ "from PLANT P join LANGUAGES L on L.LANGUAGE_ID = P.LANGUAGE_ID where P.PLANT_ID = ?");
			stmt.setLong(1, plantID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				Language language = new Language(rs.getLong(1), rs.getString(2));
				language.setDescription(rs.getString(3));
				// TRANSLATEDESCRIPTION counts as true only for exactly "Y"; any other value or
				// NULL gives false.
				language.setTranslateDescription("Y".equals(rs.getString(4)));
				return language;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The ID of the plant of a business unit, -1 when the business unit does not exist.
	 */
	public long getPlantForBusinessUnit(long businessUnitID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ? ");
			stmt.setLong(1, businessUnitID);
			rs = stmt.executeQuery();
			// A business unit with a NULL PLANT_ID returns 0 here, not -1.
			if (rs.next())
				return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/**
	 * The time of day (REMITBATCHTIMELIMIT of the plant of the business unit) after which payments go
	 * into the remit batch of the next day; the end of the day when the plant sets none.
	 */
	public Timestamp getRemitBatchTimeLimitForBusinessUnitID(long businessUnitID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select P.REMITBATCHTIMELIMIT from PLANT P "
					+ "join BUSINESSUNIT B on B.PLANT_ID = P.PLANT_ID where B.BUSINESSUNIT_ID = ?");
			stmt.setLong(1, businessUnitID);
			rs = stmt.executeQuery();
			// No row, because the business unit does not exist, and a NULL limit both lead to the
			// fallback: today's date at 23:59:59 with zero nanoseconds, by the application clock.
			Timestamp limit = rs.next() ? rs.getTimestamp(1) : null;
			return limit != null ? limit : Timestamp.valueOf(LocalDateTime.now().withHour(23).withMinute(59).withSecond(59).withNano(0));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// Reached only if handle returns rather than throwing; the caller then gets null
			// instead of a limit.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
