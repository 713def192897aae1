package obvatia.dal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.core.ResolvableType;
import org.springframework.util.ClassUtils;

import obvatia.bl.Main;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.session.AppServerCache;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * Base of the persistence delegates: reads and writes one kind of persistent object over the
 * current thread's connection (Transaction.getConnection(), never closed here).
 * <p>
 * A subclass gives the SQL (CREATE, STORE, LOAD, REMOVE, LOCK_AND_GET_UPD_INFO ...) and the
 * template methods create/store(stmt, po, sysUserID) and loadInfo(stmt, po), which bind and run the
 * prepared statement; the public create/store/load/remove prepare it, pass the session's system user
 * and run the actionsBefore/After hooks. Errors go through ExceptionHandlerServer.handle, "not found"
 * is SQLException("", "", 1403).
 * <p>
 * IDs: getTableNextID(con, "TABLE") is "select SEQ_TABLE.NEXTVAL from DUAL", getSequenceNextVal(con,
 * "SEQ_X") is "select SEQ_X.NEXTVAL from DUAL". Descriptions live in &lt;TABLE&gt;_DESC (&lt;TABLE&gt;_ID,
 * LANGUAGE_ID, DESCRIPTION).
 */
public abstract class PersistenceDelegate<T extends PersistentObject>
		implements IPersistenceDelegate<T>, IPersistenceCollectionHelper, IDynamicSqlHelper, IABSInjectable {

	protected static final String BUNDLE_NAME = "ServerMessages_Res";
	/**
	 * A letter, then letters, digits, _, $ or #, with at most one "SCHEMA." prefix: "APP.CUSTOMER"
	 * passes, "CUSTOMER;" or "A B" does not. Guards every name concatenated into SQL.
	 */
	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*(\\.[A-Za-z][A-Za-z0-9_$#]*)?");
	/**
	 * Per thread, true by default; the overloads with a log flag set it for one call and restore
	 * the previous value in finally, so nested calls unwind correctly.
	 */
	private static final ThreadLocal<Boolean> LOG_NO_DATA_FOUND = ThreadLocal.withInitial(() -> Boolean.TRUE);
	private static final ThreadLocal<Boolean> LOG_UNIQUE_CONSTRAINED = ThreadLocal.withInitial(() -> Boolean.TRUE);
	/**
	 * Delegate bean names by object class, built once per application context; volatile for the
	 * double-checked build in getRegistry.
	 */
	private static volatile Map<Class<?>, List<String>> delegatesByPO;
	private static volatile ApplicationContext registryContext;

	protected String CREATE;
	protected String STORE;
	protected String LOAD;
	protected String REMOVE;
	protected String REMOVE_ALL;
	protected String LOCK_AND_GET_UPD_INFO;
	/** the column list that readDataIntoObject reads (see getGenericTableFields) */
	protected String TABLE_FIELDS;
	/** grid columns that need an extra select column, see IDynamicSqlHelper */
	protected Object[][] additionalColumnsByRowNum = new Object[0][];

	protected final Logger logger = LogManager.getLogger(getClass());
	/**
	 * Created per instance with the concrete class of the delegate.
	 */
	protected final PersistenceDelegateHelper persistenceDelegateHelper = new PersistenceDelegateHelper(getClass());

	/** filled by DependencyInjector */
	protected AppServerCache appServerCache;

	protected PersistenceDelegate() {
	}

	/**
	 * LOAD, REMOVE_ALL, TABLE_FIELDS and LOCK_AND_GET_UPD_INFO stay null; subclasses set them.
	 */
	protected PersistenceDelegate(String create, String store, String remove) {
		CREATE = create;
		STORE = store;
		REMOVE = remove;
	}

	// ---------------------------------------------------------------- template methods

	/**
	 * Binds the values of po to the prepared CREATE statement and runs it; returns the new ID (0
	 * when the ID is not generated here).
	 */
	protected abstract long create(PreparedStatement stmt, T po, long sysUserID) throws Exception;

	/**
	 * Binds the values of po to the prepared STORE statement and runs it.
	 */
	protected abstract void store(PreparedStatement stmt, T po, long sysUserID) throws Exception;

	/**
	 * Binds the ID of po to the prepared LOAD statement, runs it and fills po.
	 */
	protected abstract void loadInfo(PreparedStatement stmt, T po) throws Exception;

	@Override
	public abstract ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException;

	protected void actionsBeforeCreatePO(T po) throws ServerArchipelException {
	}

	protected void actionsAfterCreatePO(T po) throws ServerArchipelException {
	}

	/**
	 * Variant of actionsAfterCreatePO for a delegate whose objects carry extra information that is
	 * created with them; the create path of this class runs actionsAfterCreatePO(po).
	 */
	protected void actionsAfterCreatePO(T po, boolean withExtraInfoSet) throws ServerArchipelException {
		actionsAfterCreatePO(po);
	}

	protected void actionsBeforeStorePO(T po) throws ServerArchipelException {
	}

	protected void actionsAfterStorePO(T po) throws ServerArchipelException {
	}

	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
	}

	/**
	 * Loads what belongs to the object besides its own row (lists of children ...).
	 */
	public void loadDetails(T po) throws ServerArchipelException {
	}

	// ---------------------------------------------------------------- public API

	/**
	 * Inserts the object, with the before and after actions; returns its ID.
	 */
	@Override
	public long create(T po) throws ServerArchipelException {
		actionsBeforeCreatePO(po);
		createInfo(po);
		actionsAfterCreatePO(po);
		// The ID set by createInfo, or the one po already had when create(stmt, ...) returned 0 or
		// less.
		return po.getID();
	}

	/**
	 * As create(po); with logUniqueConstrained false a duplicate key is reported
	 * (UniqueConstrainedException) without being logged.
	 */
	public long create(T po, boolean logUniqueConstrained) throws ServerArchipelException {
		Boolean previous = LOG_UNIQUE_CONSTRAINED.get();
		LOG_UNIQUE_CONSTRAINED.set(logUniqueConstrained);
		try {
			return create(po);
		} finally {
			// Restored even on failure, so e.g. a create(po, false) nested in create(po, true)
			// hands back true.
			LOG_UNIQUE_CONSTRAINED.set(previous);
		}
	}

	/**
	 * Inserts only the object's row.
	 */
	public void createInfo(T po) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql(CREATE, "CREATE"));
			long id = create(stmt, po, getSysUserID());
			// 0 or less means the ID was not generated here; the object's ID is left as it is.
			if (id > 0) {
				po.setID(id);
			}
		} catch (Exception e) {
			handleWriteError(e, null);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Updates the object, with the before and after actions.
	 */
	@Override
	public void store(T po) throws ServerArchipelException {
		actionsBeforeStorePO(po);
		storeInfo(po);
		actionsAfterStorePO(po);
	}

	/**
	 * Updates only the object's row.
	 */
	public void storeInfo(T po) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql(STORE, "STORE"));
			store(stmt, po, getSysUserID());
		} catch (Exception e) {
			handleWriteError(e, null);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Loads the object's row and its details.
	 */
	@Override
	public void load(T po) throws ServerArchipelException {
		loadInfo(po);
		loadDetails(po);
	}

	/**
	 * As load; with logNoDataFound false a missing row is reported (NoDataFoundException) without
	 * being logged.
	 */
	@Override
	public void load(T po, boolean logNoDataFound) throws ServerArchipelException {
		Boolean previous = LOG_NO_DATA_FOUND.get();
		LOG_NO_DATA_FOUND.set(logNoDataFound);
		try {
			load(po);
		} finally {
			LOG_NO_DATA_FOUND.set(previous);
		}
	}

	/**
	 * As loadInfo(po); with logNoDataFound false a missing row is reported without being logged.
	 */
	public void loadInfo(T po, boolean logNoDataFound) throws ServerArchipelException {
		Boolean previous = LOG_NO_DATA_FOUND.get();
		LOG_NO_DATA_FOUND.set(logNoDataFound);
		try {
			loadInfo(po);
		} finally {
			LOG_NO_DATA_FOUND.set(previous);
		}
	}

	/**
	 * Loads only the object's row (the LOAD statement with the object's ID).
	 */
	@Override
	public void loadInfo(T po) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql(LOAD, "LOAD"));
			loadInfo(stmt, po);
		} catch (SQLException e) {
			// The second argument is false only for a not-found error while logging of those is
			// off; every other SQL error passes true.
			ExceptionHandlerServer.handle(e, isLogNoDataFoundException() || e.getErrorCode() != ExceptionHandlerServer.NO_DATA_FOUND);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Whether a duplicate key on insert or update is logged; it is reported either way.
	 */
	protected boolean isLogUniqueConstrainedException() {
		return LOG_UNIQUE_CONSTRAINED.get();
	}

	/**
	 * Reports an error of a write through ExceptionHandlerServer (userMessage in front of its
	 * text); a duplicate key is not logged when isLogUniqueConstrainedException says so.
	 */
	protected void handleWriteError(Exception e, String userMessage) throws ServerArchipelException {
		// A duplicate is recognised by the handler's DUP_VAL_ON_INDEX code or by SQL state 23505
		// (unique violation), so either form of driver report counts.
		boolean duplicate = e instanceof SQLException && (((SQLException) e).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX
				|| "23505".equals(((SQLException) e).getSQLState()));
		boolean log = !duplicate || isLogUniqueConstrainedException();
		ExceptionHandlerServer.handle(e, "system", userMessage == null ? " " : userMessage, true, log);
	}

	/**
	 * Whether a missing row found by the current load is logged (see load(po, logNoDataFound)).
	 */
	protected boolean isLogNoDataFoundException() {
		return LOG_NO_DATA_FOUND.get();
	}

	/**
	 * Deletes the row with the given ID (the REMOVE statement), after actionsBeforeRemovePO.
	 */
	@Override
	public void remove(long id) throws ServerArchipelException {
		// Runs before anything is prepared; if it throws, nothing is deleted.
		actionsBeforeRemovePO(id);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql(REMOVE, "REMOVE"));
			stmt.setLong(1, id);
			// Deleting no row is reported as not found.
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The last change of the object's row, locking it (LOCK_AND_GET_UPD_INFO with the object's ID).
	 */
	public POUpdateInfo lockAndGetUpdateInfo(T po) throws ServerArchipelException {
		return lockAndGetUpdateInfo(po, null);
	}

	/**
	 * As lockAndGetUpdateInfo(po); a non-empty waitForLock (e.g. "NOWAIT") is appended to the
	 * statement.
	 */
	public POUpdateInfo lockAndGetUpdateInfo(T po, String waitForLock) throws ServerArchipelException {
		return readUpdateInfo(po.getID(), waitForLock);
	}

	/**
	 * The last change of the row with the given ID (LOCK_AND_GET_UPD_INFO).
	 */
	@Override
	public POUpdateInfo getPOUpdateInfo(long id) throws ServerArchipelException {
		return readUpdateInfo(id, null);
	}

	private POUpdateInfo readUpdateInfo(long id, String waitForLock) throws ServerArchipelException {
		// Checked outside the try, so a missing statement is thrown directly, not through the
		// handler.
		if (LOCK_AND_GET_UPD_INFO == null) {
			throw new ServerArchipelException("Stored procedure LOCK_AND_GET_UPD_INFO not specified in " + getClass().getName(), "");
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String statement = LOCK_AND_GET_UPD_INFO;
			// E.g. "NOWAIT" turns the statement into statement + " NOWAIT"; null or empty leaves
			// it as it is.
			if (waitForLock != null && !waitForLock.isEmpty()) {
				statement = statement + " " + waitForLock;
			}
			stmt = Transaction.getConnection().prepareStatement(statement);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// The statement must select the system user ID first and the timestamp second.
			return new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// Only reached when the handler returns instead of throwing.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The last change (SYSTEMUSER_ID, TIMESTAMP) of the row of tableName whose tableName_ID is id.
	 */
	public static POUpdateInfo getPOUpdateInfo(String tableName, long id) throws ServerArchipelException {
		// E.g. "CUSTOMER" uses the key column "CUSTOMER_ID".
		return getPOUpdateInfo(tableName, tableName + "_ID", id);
	}

	/**
	 * The last change (SYSTEMUSER_ID, TIMESTAMP) of the row of tableName whose primaryKey is id.
	 */
	public static POUpdateInfo getPOUpdateInfo(String tableName, String primaryKey, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Table and key names are concatenated, so they pass identifier(); only the ID is
			// bound.
			stmt = Transaction.getConnection().prepareStatement("select SYSTEMUSER_ID, TIMESTAMP from " + identifier(tableName)
					+ " where " + identifier(primaryKey) + " = ?");
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			return new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Sets one column of the row of tableName whose tableName_ID is id.
	 */
	public void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException {
		// A null value is written as a VARCHAR null.
		updateColumn(tableName, tableName + "_ID", id, columnName, value, java.sql.Types.VARCHAR);
	}

	/**
	 * Sets one column of the row of tableName whose tableName_ID is id; sqlType (java.sql.Types) is
	 * used for a null value.
	 */
	public void updateColumn(String tableName, String columnName, long id, Object value, int sqlType) throws ServerArchipelException {
		updateColumn(tableName, tableName + "_ID", id, columnName, value, sqlType);
	}

	/**
	 * Sets one column of the row of tableName whose primaryKeyColumnName is id; sqlType
	 * (java.sql.Types) is used for a null value. No matching row is reported as not found.
	 */
	@Override
	public void updateColumn(String tableName, String primaryKeyColumnName, long id, String columnName, Object value, int sqlType)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update " + identifier(tableName) + " set " + identifier(columnName)
					+ " = ? where " + identifier(primaryKeyColumnName) + " = ?");
			if (value == null) {
				// setNull needs an SQL type, which a null value cannot provide.
				stmt.setNull(1, sqlType);
			} else {
				PersistenceDelegateHelper.bindValue(stmt, 1, value);
			}
			stmt.setLong(2, id);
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
	 * Adds delta to a numeric column (a null column counts as 0) of the row whose
	 * primaryKeyColumnName is id.
	 */
	public void updateByAddingToColumn(String tableName, String primaryKeyColumnName, long id, String columnName, int delta)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			String column = identifier(columnName);
			// NVL makes a null column count as 0: null plus 5 gives 5, 3 plus -1 gives 2.
			stmt = Transaction.getConnection().prepareStatement("update " + identifier(tableName) + " set " + column + " = NVL("
					+ column + ", 0) + ? where " + identifier(primaryKeyColumnName) + " = ?");
			stmt.setInt(1, delta);
			stmt.setLong(2, id);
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
	 * The ID of an existing row equal to po, or -1. Delegates that look objects up by their key
	 * override it.
	 */
	public long getUnique(T po) throws ServerArchipelException {
		throw new ServerArchipelException(getClass().getSimpleName() + " does not look up unique rows", "");
	}

	/**
	 * Reads the TABLE_FIELDS columns from rs into po, starting at index; returns the next index.
	 * Delegates that declare TABLE_FIELDS override it.
	 */
	public int readDataIntoObject(ResultSet rs, T po, int index) throws SQLException {
		throw new SQLException(getClass().getSimpleName() + " declares no TABLE_FIELDS to read");
	}

	/**
	 * As readDataIntoObject(rs, po, index); loadAll tells that the row comes from a list select.
	 */
	public int readDataIntoObject(ResultSet rs, T po, int index, boolean loadAll) throws SQLException {
		return readDataIntoObject(rs, po, index);
	}

	// ---------------------------------------------------------------- collections

	@Override
	@SuppressWarnings("rawtypes")
	public List getCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException {
		// All three list kinds are served by getCollection unless a subclass overrides them.
		return getCollection(sc);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List getCollectionForGrid(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	// ---------------------------------------------------------------- where clauses and grids

	/**
	 * The column of a criteria property. By default the property must itself be a column name.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only a plain identifier is accepted, since the result is written into the SQL as it is.
		if (property != null && IDENTIFIER.matcher(property).matches()) {
			return property;
		}
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public String getDBColumnNameByIndex(int index) {
		throw new IllegalArgumentException(getClass().getSimpleName() + " has no grid column " + index);
	}

	@Override
	public Object[][] getAdditionalColumnsByRowNumOverride() {
		return additionalColumnsByRowNum;
	}

	@Override
	public int[][] getDuplicateColumnsByRowNumOverride() {
		// A new empty array on each call: by default no column duplicates an additional one.
		return new int[0][0];
	}

	/**
	 * The where clause of the conditions of sc (columns from getDBColumnByProperty, "?" for the
	 * values, see SelectionCriteria), or null when sc has no conditions.
	 */
	public String getSQLWhere(SelectionCriteria sc) {
		return PersistenceDelegateHelper.getSQLWhere(sc, this);
	}

	/**
	 * Binds the values of getSQLWhere(sc) from index 1; returns the next free index.
	 */
	public int doBindVariables(PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
		return doBindVariables(1, stmt, sc);
	}

	/**
	 * Binds the values of getSQLWhere(sc) from the given index; returns the next free index.
	 */
	public int doBindVariables(int index, PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
		return PersistenceDelegateHelper.doBindVariables(index, stmt, sc);
	}

	/**
	 * The (first) value that condition i of sc binds (with the wildcards of a LIKE operator).
	 */
	public Object getBinding(int i, SelectionCriteria sc) {
		List<Object> values = PersistenceDelegateHelper.getBindValues(sc.getRelOperator(i), sc.getValue(i));
		// No bind value gives null.
		return values.isEmpty() ? null : values.get(0);
	}

	/**
	 * One condition on columnName with "?" for the value.
	 */
	public String getOneWhereClause(String propertyName, String columnName, int relOperator) {
		return PersistenceDelegateHelper.getClause(columnName, relOperator, null);
	}

	/**
	 * One condition on columnName with the value written into the SQL (as a string literal when
	 * asString).
	 */
	public String getOneWhereClause(String propertyName, String columnName, int relOperator, String value, boolean asString) {
		return PersistenceDelegateHelper.getInlineClause(columnName, relOperator, value, asString);
	}

	/**
	 * Which of the grid columns 0..nrColumns-1 are visible; without visible columns in sc all are,
	 * and sc gets them.
	 */
	public boolean[] getVisibleColumns(SelectionCriteria sc, int nrColumns) {
		// Without visible columns, all of 0..nrColumns-1 are stored into sc, so later calls see
		// the same list; null or out-of-range indexes are ignored.
		if (sc.getVisibleColumns() == null) {
			List<Integer> all = new ArrayList<>();
			for (int i = 0; i < nrColumns; i++) {
				all.add(i);
			}
			sc.setVisibleColumns(all);
		}
		boolean[] result = new boolean[nrColumns];
		for (Integer idx : sc.getVisibleColumns()) {
			if (idx != null && idx >= 0 && idx < nrColumns) {
				result[idx] = true;
			}
		}
		return result;
	}

	/**
	 * Which rows of additionalColumnsByRowNum are selected for the visible columns of sc.
	 */
	public boolean[] getVisibleAdditionalColumns(SelectionCriteria sc) {
		return PersistenceDelegateHelper.getVisibleAdditionalColumns(sc.getVisibleColumns(), getAdditionalColumnsByRowNumOverride());
	}

	/**
	 * The ordered grid columns of sc below nrColumns (negative: descending); sc keeps only these.
	 */
	public List<Integer> getOrdereredColumns(SelectionCriteria sc, int nrColumns) {
		if (sc.getOrderedColumns() == null) {
			// No ordering: null, and sc is left unchanged.
			return null;
		}
		List<Integer> ordered = new ArrayList<>();
		for (Integer idx : sc.getOrderedColumns()) {
			// The sign means direction: with nrColumns 5, 3 and -2 are kept, 7 and -5 dropped.
			// Column 0 has no negative form, so it only sorts ascending.
			if (idx != null && Math.abs(idx) < nrColumns) {
				ordered.add(idx);
			}
		}
		sc.setOrderedColumns(ordered);
		return ordered;
	}

	public static boolean isCountSelect(SelectionCriteria sc) {
		return sc != null && sc.isCountSelect();
	}

	/**
	 * Binds the row window of sc (see PersistenceDelegateHelper.prepareDynamicSql) to the last two
	 * "?" of stmt; nothing without a window.
	 */
	public static void doBindRowLoadVariables(PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
		PersistenceDelegateHelper.doBindRowLoadVariables(stmt, sc);
	}

	// ---------------------------------------------------------------- SQL helpers

	/**
	 * n comma-separated "?".
	 */
	public static String getParams(int n) {
		// n of 0 or less gives an empty string; e.g. 3 gives "?, ?, ?".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ", ?");
		}
		return sb.toString();
	}

	/**
	 * "(n comma-separated ?)".
	 */
	public static String addMarksInSQLStatement(int n) {
		return "(" + getParams(n) + ")";
	}

	/**
	 * "column in (?, ...)" for n values, split into groups of 1000 joined by OR (Oracle's IN list
	 * limit), in parentheses.
	 */
	public static String prepareConditionsForSqlInSplitted(String column, int n) {
		StringBuilder sb = new StringBuilder("(");
		// Groups of 1000: n 2500 gives "(c in (1000 ?) or c in (1000 ?) or c in (500 ?))". n 0
		// still yields one "?" to bind: "(c in (?))".
		for (int start = 0; start < Math.max(n, 1); start += 1000) {
			if (start > 0) {
				sb.append(" or ");
			}
			sb.append(column).append(" in (").append(getParams(Math.max(Math.min(1000, n - start), 1))).append(')');
		}
		return sb.append(')').toString();
	}

	/**
	 * As prepareConditionsForSqlInSplitted(column, n), with the first n (numeric) values written
	 * into the SQL.
	 */
	public static String prepareConditionsForSqlInSplitted(String column, List<? extends Number> values, int n) {
		StringBuilder sb = new StringBuilder("(");
		int count = Math.min(n, values.size());
		if (count == 0) {
			// No values: "(1 = 0)" matches no row, and its "not" form in getEquivalentINStatement
			// matches every row.
			return "(1 = 0)";
		}
		for (int start = 0; start < count; start += 1000) {
			if (start > 0) {
				sb.append(" or ");
			}
			sb.append(column).append(" in (");
			for (int i = start; i < Math.min(start + 1000, count); i++) {
				sb.append(i == start ? "" : ", ").append(numberLiteral(values.get(i)));
			}
			sb.append(')');
		}
		return sb.append(')').toString();
	}

	/**
	 * "column in (values)" (or "not in" with notIn), the numeric values written into the SQL and
	 * split as in prepareConditionsForSqlInSplitted.
	 */
	public static String getEquivalentINStatement(String column, List<? extends Number> values, boolean notIn) {
		String in = prepareConditionsForSqlInSplitted(column, values, values.size());
		return notIn ? "not " + in : in;
	}

	private static String numberLiteral(Number value) {
		if (value == null) {
			// A null value becomes SQL null, which an IN list never matches.
			return "null";
		}
		// Through BigDecimal so no exponent reaches the SQL: Double 1.0E7 gives "10000000". NaN or
		// Infinity throw NumberFormatException.
		return new java.math.BigDecimal(value.toString()).toPlainString();
	}

	/**
	 * The description of the row whose ID is in columnIDName, from tableName_DESC, in the language
	 * of languageID (an ID, or "?" to bind it).
	 */
	public static String getCFsDescriptionSubSelect(String columnIDName, String tableName, String languageID) {
		String desc = identifier(tableName) + "_DESC";
		// A blank languageID becomes the literal null, so the subselect finds no row and yields
		// null.
		String lang = (languageID == null || languageID.trim().isEmpty()) ? "null" : languageID;
		// E.g. ("C.X_ID", "X", "?") gives "(select X_DESC.DESCRIPTION from X_DESC where
		// X_DESC.X_ID = C.X_ID and X_DESC.LANGUAGE_ID = ?)".
		return "(select " + desc + ".DESCRIPTION from " + desc + " where " + desc + "." + tableName + "_ID = " + columnIDName
				+ " and " + desc + ".LANGUAGE_ID = " + lang + ")";
	}

	/**
	 * As getCFsDescriptionSubSelect with the language bound ("?").
	 */
	public static String getCFsDescriptionSubSelect(String columnIDName, String tableName) {
		return getCFsDescriptionSubSelect(columnIDName, tableName, "?");
	}

	/**
	 * The description in the web user's language ("?"), else in the plant's language (a second
	 * "?").
	 */
	public static String getCFsDescriptionSubSelectForWeb(String columnIDName, String tableName) {
		// Bind order: the web user's language first, then the plant's; NVL takes the second only
		// when the first finds no description.
		return "NVL(" + getCFsDescriptionSubSelect(columnIDName, tableName, "?") + ", "
				+ getCFsDescriptionSubSelect(columnIDName, tableName, "?") + ")";
	}

	/**
	 * The next ID of a table: select SEQ_&lt;TABLE&gt;.NEXTVAL from DUAL.
	 */
	public static long getTableNextID(Connection con, String tableName) throws SQLException {
		// E.g. "CUSTOMER" reads SEQ_CUSTOMER.NEXTVAL.
		return getSequenceNextVal(con, "SEQ_" + tableName);
	}

	public static long getTableNextID(String tableName) throws SQLException {
		return getTableNextID(Transaction.getConnection(), tableName);
	}

	/**
	 * The next value of a sequence: select &lt;SEQUENCE&gt;.NEXTVAL from DUAL.
	 */
	public static long getSequenceNextVal(Connection con, String sequenceName) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select " + identifier(sequenceName) + ".NEXTVAL from DUAL");
			rs = stmt.executeQuery();
			rs.next();
			return rs.getLong(1);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public long getSequenceNextVal(String sequenceName) throws ServerArchipelException {
		try {
			return getSequenceNextVal(Transaction.getConnection(), sequenceName);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// -1 only when the handler returns instead of throwing.
			return -1;
		}
	}

	/**
	 * The first column of the first row of the statement, or null.
	 */
	public Object selectOneColumnGeneric(String sqlStatement) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The first column of the first row of sqlStatement followed by " AND " and the where clause of
	 * sc (when it has conditions), or null.
	 */
	public Object selectOneColumnGeneric(Connection con, String sqlStatement, SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The where part is added with " AND ", so sqlStatement must already have a where
			// clause of its own.
			stmt = con.prepareStatement(where == null ? sqlStatement : sqlStatement + " AND " + where);
			if (where != null) {
				// Binding starts at 1, so sqlStatement itself must contain no "?".
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * A new statement of CREATE (createOperation) or STORE on the given connection.
	 */
	protected PreparedStatement getPrepareStatement(Connection con, T po, boolean createOperation) throws SQLException {
		return con.prepareStatement(createOperation ? CREATE : STORE);
	}

	private static String identifier(String name) {
		// A null name, or one that is no plain identifier after trimming, is rejected; the trimmed
		// name is returned.
		if (name == null || !IDENTIFIER.matcher(name.trim()).matches()) {
			throw new IllegalArgumentException("Invalid SQL name: " + name);
		}
		return name.trim();
	}

	private String sql(String statement, String name) throws ServerArchipelException {
		// An empty statement counts as not specified.
		if (statement == null || statement.isEmpty()) {
			throw new ServerArchipelException("Statement " + name + " not specified in " + getClass().getName(), "");
		}
		return statement;
	}

	// ---------------------------------------------------------------- session

	public Session getSession() {
		return ServerSessionMgr.getCurrentSession();
	}

	public long getSysUserID() {
		return ServerSessionMgr.getCurrentSysUserID();
	}

	protected ABSResourceBundle getResourceBundle() {
		return getResourceBundle(BUNDLE_NAME);
	}

	protected ABSResourceBundle getResourceBundle(String bundleName) {
		Session session = getSession();
		// Without a session the JVM's default locale is used.
		return ABSResourceBundle.getBundle(bundleName, session == null ? Locale.getDefault() : session.getLocale());
	}

	// ---------------------------------------------------------------- delegates of other objects

	/**
	 * The delegate bean for a persistent object class (a delegate of one of its superclasses when
	 * it has none of its own), or null. When several delegates serve a class, PD&lt;ClassName&gt;
	 * wins.
	 */
	@SuppressWarnings("rawtypes")
	public static PersistenceDelegate getPersistenceDelegateByPO(Class<?> poClass) {
		ApplicationContext ctx = Main.getApplicationContext();
		if (ctx == null || poClass == null) {
			return null;
		}
		Map<Class<?>, List<String>> registry = getRegistry(ctx);
		// Walks up the superclasses while they are persistent objects; the nearest class with a
		// delegate wins.
		for (Class<?> c = poClass; c != null && PersistentObject.class.isAssignableFrom(c); c = c.getSuperclass()) {
			List<String> names = registry.get(c);
			if (names != null && !names.isEmpty()) {
				// The first registered bean by default; one whose class is named PD plus the
				// class's simple name replaces it.
				String chosen = names.get(0);
				for (String name : names) {
					// getUserClass gives the declared class of a CGLIB proxy, so its simple name
					// can be compared.
					Class<?> type = ClassUtils.getUserClass(ctx.getType(name));
					if (type.getSimpleName().equals("PD" + c.getSimpleName())) {
						chosen = name;
					}
				}
				return (PersistenceDelegate) ctx.getBean(chosen);
			}
		}
		return null;
	}

	private static Map<Class<?>, List<String>> getRegistry(ApplicationContext ctx) {
		// The cache only serves the context it was built for; another context builds a new one.
		Map<Class<?>, List<String>> registry = registryContext == ctx ? delegatesByPO : null;
		if (registry == null) {
			synchronized (PersistenceDelegate.class) {
				// Checked again under the lock, so only one thread builds the registry.
				registry = registryContext == ctx ? delegatesByPO : null;
				if (registry == null) {
					registry = new LinkedHashMap<>();
					// Prototype beans are included; allowEagerInit false avoids initialising beans
					// or factory beans just to learn their type.
					for (String name : ctx.getBeanNamesForType(PersistenceDelegate.class, true, false)) {
						Class<?> type = ctx.getType(name);
						if (type == null) {
							continue;
						}
						// The T of PersistenceDelegate<T> for the bean's class; a bean whose T
						// cannot be resolved is left out.
						Class<?> poClass = ResolvableType.forClass(ClassUtils.getUserClass(type)).as(PersistenceDelegate.class).resolveGeneric(0);
						if (poClass != null) {
							registry.computeIfAbsent(poClass, k -> new ArrayList<>()).add(name);
						}
					}
					// Written before registryContext: a thread that reads the new context
					// (volatile) is then also sure to see this map.
					delegatesByPO = registry;
					registryContext = ctx;
				}
			}
		}
		return registry;
	}

	@SuppressWarnings("rawtypes")
	private static PersistenceDelegate delegateFor(Class<?> poClass) throws ServerArchipelException {
		PersistenceDelegate pd = getPersistenceDelegateByPO(poClass);
		if (pd == null) {
			throw new ServerArchipelException("No persistence delegate for " + poClass.getName(), "");
		}
		return pd;
	}

	/** Loads po (row and details) through the delegate of its class. */
	@SuppressWarnings("unchecked")
	public void genericLoad(PersistentObject po) throws ServerArchipelException {
		delegateFor(po.getClass()).load(po);
	}

	/** Loads po (row and details) through the delegate of poClass (po may be a subclass). */
	@SuppressWarnings("unchecked")
	public void genericLoad(PersistentObject po, Class<?> poClass) throws ServerArchipelException {
		delegateFor(poClass).load(po);
	}

	/** Loads the row of po through the delegate of its class. */
	@SuppressWarnings("unchecked")
	public void genericLoadInfo(PersistentObject po) throws ServerArchipelException {
		delegateFor(po.getClass()).loadInfo(po);
	}

	/** Loads the row of po through the delegate of poClass (po may be a subclass). */
	@SuppressWarnings("unchecked")
	public void genericLoadInfo(PersistentObject po, Class<?> poClass) throws ServerArchipelException {
		delegateFor(poClass).loadInfo(po);
	}

	/** Loads the details of po through the delegate of its class. */
	@SuppressWarnings("unchecked")
	public void genericLoadDetails(PersistentObject po) throws ServerArchipelException {
		delegateFor(po.getClass()).loadDetails(po);
	}

	/** Loads the details of po through the delegate of poClass. */
	@SuppressWarnings("unchecked")
	public void genericLoadDetails(PersistentObject po, Class<?> poClass) throws ServerArchipelException {
		delegateFor(poClass).loadDetails(po);
	}

	/** Deletes the row with the given ID through the delegate of poClass. */
	public void genericRemove(long id, Class<?> poClass) throws ServerArchipelException {
		delegateFor(poClass).remove(id);
	}

	/** Inserts po through the delegate of its class; returns its ID. */
	@SuppressWarnings("unchecked")
	public long genericCreate(PersistentObject po) throws ServerArchipelException {
		return delegateFor(po.getClass()).create(po);
	}

	/** Inserts po through the delegate of poClass. */
	@SuppressWarnings("unchecked")
	public void genericCreate(PersistentObject po, Class<?> poClass) throws ServerArchipelException {
		delegateFor(poClass).create(po);
	}

	/** Updates po through the delegate of its class. */
	@SuppressWarnings("unchecked")
	public void genericStore(PersistentObject po) throws ServerArchipelException {
		delegateFor(po.getClass()).store(po);
	}

	/** Updates po through the delegate of poClass. */
	@SuppressWarnings("unchecked")
	public void genericStore(PersistentObject po, Class<?> poClass) throws ServerArchipelException {
		delegateFor(poClass).store(po);
	}

	/**
	 * The children of parentID through the child delegate of poClass.
	 */
	@SuppressWarnings("unchecked")
	public <C extends PersistentObject> ArrayList<C> genericLoadAll(long parentID, Class<C> poClass) throws ServerArchipelException {
		List<C> children = childDelegateFor(poClass).loadAll(parentID);
		// A null from loadAll becomes an empty list; the result is always a new ArrayList.
		return children == null ? new ArrayList<>() : new ArrayList<>(children);
	}

	/**
	 * The objects of poClass matching the criteria, through the delegate of poClass.
	 */
	@SuppressWarnings("unchecked")
	public <C extends PersistentObject> ArrayList<C> genericGetAll(SelectionCriteria sc, Class<C> poClass) throws ServerArchipelException {
		List<C> all = delegateFor(poClass).getCollection(sc);
		return all == null ? new ArrayList<>() : new ArrayList<>(all);
	}

	/**
	 * Saves the children of parentID by their flags (see PDPOChild.storeAll) through the child
	 * delegate of their class.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void genericStoreAll(long parentID, List children) throws ServerArchipelException {
		if (children == null) {
			return;
		}
		for (Object child : children) {
			if (child != null) {
				// The first non-null child picks the delegate, and the whole list goes to it; null
				// entries count as unchanged in storeAll.
				childDelegateFor(child.getClass()).storeAll(parentID, children);
				return;
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private static PDPOChild childDelegateFor(Class<?> poClass) throws ServerArchipelException {
		PersistenceDelegate pd = delegateFor(poClass);
		if (!(pd instanceof PDPOChild)) {
			throw new ServerArchipelException(pd.getClass().getName() + " is no child delegate", "");
		}
		return (PDPOChild) pd;
	}

	/**
	 * Deletes all children of parentID through the child delegate of poClass (see
	 * PDPOChild.removeAll).
	 */
	public void genericRemoveAll(long parentID, boolean failIfNone, Class<?> poClass) throws ServerArchipelException {
		childDelegateFor(poClass).removeAll(parentID, failIfNone);
	}

	/**
	 * Finds the ID of po by its code (column CODE, or &lt;TABLE&gt;CODE with useEntityCodePrefix,
	 * in the table named like its class) and loads its row.
	 */
	public void genericLoadInfoByCode(PersistentObject po, String code, boolean useEntityCodePrefix) throws ServerArchipelException {
		genericLoadInfoByCode(po, code, useEntityCodePrefix, true);
	}

	/**
	 * As genericLoadInfoByCode; without loadInfo only the ID is set.
	 */
	public void genericLoadInfoByCode(PersistentObject po, String code, boolean useEntityCodePrefix, boolean loadInfo)
			throws ServerArchipelException {
		// Table from the class's simple name: Customer gives CUSTOMER, CUSTOMER_ID and, with the
		// prefix, CUSTOMERCODE. Locale.ROOT keeps the upper case independent of the default
		// locale.
		String table = identifier(po.getClass().getSimpleName().toUpperCase(Locale.ROOT));
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + table + "_ID from " + table + " where "
					+ (useEntityCodePrefix ? table + "CODE" : "CODE") + " = ?");
			stmt.setString(1, code);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setID(rs.getLong(1));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// The row is not loaded when the code was not found and the handler returned.
			return;
		} finally {
			DbUtils.close(rs, stmt);
		}
		if (loadInfo) {
			genericLoadInfo(po);
		}
	}

	/**
	 * The TABLE_FIELDS columns of this delegate, each prefixed with the table alias ("ICU.CODE, ...").
	 */
	protected String getTableFields(String alias) {
		StringBuilder sb = new StringBuilder();
		// E.g. alias "ICU" and TABLE_FIELDS "CODE, NAME" give "ICU.CODE, ICU.NAME".
		for (String column : TABLE_FIELDS.split(",")) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(alias).append('.').append(column.trim());
		}
		return sb.toString();
	}

	/**
	 * The TABLE_FIELDS of the delegate of poClass (the columns its readDataIntoObject reads).
	 */
	public String getGenericTableFields(Class<?> poClass) throws ServerArchipelException {
		return delegateFor(poClass).TABLE_FIELDS;
	}
}
