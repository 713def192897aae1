package obvatia.bl;

import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.stereotype.Service;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.spring.IABSInjectable;
import obvatia.util.SelectionCriteria;

/**
 * Small lookups and updates by table and column names: IDs by code, single values, column
 * updates, and generic loads through the delegate of a class. A lookup that finds no row throws
 * ExhaustedResultSetException.
 */
@Service
public class HelperService implements IABSInjectable {
	/**
	 * Names cannot be bound as parameters, so only a name, a schema.name or a number (as in
	 * "select 1") is put into the SQL text.
	 */
	private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*(\\.[A-Za-z][A-Za-z0-9_$#]*)?|[0-9]+");

	/**
	 * The value of selectColumn in the row of tableName whose whereColumn is value.
	 */
	public static long getIDByCode(String tableName, String whereColumn, String selectColumn, Object value) throws ServerArchipelException {
		// Example: ("PLANT", "CODE", "PLANT_ID", "P1") runs "select PLANT_ID from PLANT where CODE
		// = ?" with P1 bound.
		return toLong(getObjectByCode(tableName, selectColumn, 1, new String[] { whereColumn }, new Object[] { value }));
	}

	/**
	 * The value of selectColumn in the row of tableName whose column1 is value1 and column2 is
	 * value2.
	 */
	public static long getIDByCode(String tableName, String selectColumn, String column1, Object value1, String column2, Object value2)
			throws ServerArchipelException {
		// Unlike the one-pair form, selectColumn comes before the where columns here.
		return toLong(getObjectByCode(tableName, selectColumn, 2, new String[] { column1, column2 }, new Object[] { value1, value2 }));
	}

	/**
	 * The value of selectColumn in the row of tableName whose first pairs columns have the given
	 * values.
	 */
	public static long getIDByCode(String tableName, String selectColumn, int pairs, String[] columns, Object[] values)
			throws ServerArchipelException {
		return toLong(getObjectByCode(tableName, selectColumn, pairs, columns, values));
	}

	/**
	 * The value of selectColumn in the (first) row of tableName whose first pairs columns have the
	 * given values; ExhaustedResultSetException when there is none.
	 */
	public static Object getObjectByCode(String tableName, String selectColumn, int pairs, String[] columns, Object[] values)
			throws ServerArchipelException {
		// pairs must not exceed the length of either array. pairs 0 gives no where clause, and so
		// the first row of the whole table.
		StringBuilder sql = new StringBuilder("select ").append(name(selectColumn)).append(" from ").append(name(tableName));
		for (int i = 0; i < pairs; i++) {
			sql.append(i == 0 ? " where " : " and ").append(name(columns[i])).append(" = ?");
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			for (int i = 0; i < pairs; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			// Only the first row is read; further matches are ignored.
			if (!rs.next()) {
				throw new ExhaustedResultSetException("No " + tableName + " row for " + describe(pairs, columns, values));
			}
			return rs.getObject(1);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Sets the given columns (name to value) of the row of tableName whose primaryKeyColumn is id.
	 */
	public void updateColumns(String tableName, String primaryKeyColumn, long id, Map<String, Object> columnValues)
			throws ServerArchipelException {
		if (columnValues == null || columnValues.isEmpty()) {
			return;
		}
		StringBuilder sql = new StringBuilder("update ").append(name(tableName)).append(" set ");
		List<Object> values = new ArrayList<>();
		// Placeholders follow the map's iteration order. The values are bound in that same order,
		// with the ID last.
		for (Map.Entry<String, Object> entry : columnValues.entrySet()) {
			if (!values.isEmpty()) {
				sql.append(", ");
			}
			sql.append(name(entry.getKey())).append(" = ?");
			values.add(entry.getValue());
		}
		sql.append(" where ").append(name(primaryKeyColumn)).append(" = ?");
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			int index = 1;
			for (Object value : values) {
				stmt.setObject(index++, value);
			}
			stmt.setLong(index, id);
			// No row changed means no row has that ID. That is passed to the handler as
			// NO_DATA_FOUND.
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The EXPORTCHARSET system setting of the plant (see ABSStringUtils.getCharsetForSystemSetting).
	 */
	public int getExportCharset(Session session, Plant plant) throws ServerArchipelException {
		return Main.getBean(SystemSettingsAndModulesMgr.class).getIntSettingValue(plant, "EXPORTCHARSET");
	}

	/**
	 * The objects of poClass that match sc, through its delegate (empty without one).
	 */
	@SuppressWarnings("unchecked")
	public <T extends PersistentObject> ArrayList<T> genericGetAll(SelectionCriteria sc, Class<T> poClass) throws ServerArchipelException {
		IPersistenceDelegate<T> pd = PersistenceDelegate.getPersistenceDelegateByPO(poClass);
		if (pd == null) {
			// No delegate for the class gives an empty list, as does a null collection.
			return new ArrayList<>();
		}
		ArrayList<T> result = pd.getCollection(sc);
		return result == null ? new ArrayList<>() : result;
	}

	/**
	 * The object of poClass with the given ID, loaded through its delegate.
	 */
	@SuppressWarnings("unchecked")
	public <T extends PersistentObject> T genericLoad(long id, Class<T> poClass) throws ServerArchipelException {
		IPersistenceDelegate<T> pd = PersistenceDelegate.getPersistenceDelegateByPO(poClass);
		if (pd == null) {
			// Unlike genericGetAll, a missing delegate is an error here.
			throw new ServerArchipelException("No persistence delegate for " + poClass.getName(), "");
		}
		try {
			T po = poClass.getDeclaredConstructor().newInstance();
			po.setID(id);
			pd.load(po);
			return po;
		} catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	/**
	 * SQL NULL gives 0. A decimal is truncated, so 12.9 gives 12. A non-numeric text throws
	 * NumberFormatException.
	 */
	private static long toLong(Object value) {
		if (value == null) {
			return 0;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return Long.parseLong(value.toString().trim());
	}

	private static String name(String name) {
		if (name == null || !NAME.matcher(name.trim()).matches()) {
			throw new IllegalArgumentException("Invalid SQL name: " + name);
		}
		// Trimmed, so " PLANT " is used as PLANT.
		return name.trim();
	}

	private static String describe(int pairs, String[] columns, Object[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pairs; i++) {
			// For the error message only; each value appears as its toString.
			sb.append(i == 0 ? "" : ", ").append(columns[i]).append(" = ").append(values[i]);
		}
		return sb.toString();
	}
}
