package obvatia.dal;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import obvatia.bl.PersistentObject;
import obvatia.util.SelectionCriteria;
import obvatia.util.SelectionCriteria.ConditionObject;

/**
 * Builds where clauses from selection criteria and the dynamic grid selects (visible and ordered
 * columns, count select, row window) for a delegate or a delegate helper (IDynamicSqlHelper).
 * The relational operators are those described in SelectionCriteria.
 */
public class PersistenceDelegateHelper {
	private final Class<?> owner;

	public PersistenceDelegateHelper(Class<?> owner) {
		this.owner = owner;
	}

	public Object[][] getAdditionalColumnsByRowNumOverride() {
		return new Object[0][];
	}

	public int[][] getDuplicateColumnsByRowNumOverride() {
		return new int[0][0];
	}

	// ---------------------------------------------------------------- where clauses

	/**
	 * The condition on the given column with "?" for its value(s), e.g. "C.NAME like ?". The value
	 * is needed only to know how many "?" an IN list takes.
	 */
	static String getClause(String column, int relOperator, Object value) {
		switch (relOperator) {
		case 1:
			return column + " = ?";
		case 2:
			return column + " <> ?";
		case 3:
			return column + " < ?";
		case 4:
			return column + " <= ?";
		case 5:
			return column + " > ?";
		case 6:
			return column + " >= ?";
		case 7:
		case 8:
		case 9:
		case 16:
			return column + " like ?";
		case 10:
			return column + " not like ?";
		case 11:
		case 12:
			return "upper(" + column + ") like upper(?)";
		case 13:
			return column + " is null";
		case 14:
			return column + " is not null";
		case 15:
			// An empty NOT IN list excludes nothing, so it becomes a condition true for every row,
			// with no "?"; getBindValues returns no value for it.
			if (value instanceof Collection && ((Collection<?>) value).isEmpty()) {
				return "1 = 1";
			}
			return column + " not in (" + marks(value) + ")";
		case 17:
			return column + " in (" + marks(value) + ")";
		default:
			throw new IllegalArgumentException("Unknown relational operator " + relOperator + " for " + column);
		}
	}

	private static String marks(Object value) {
		// An empty IN list still gets one "?", which getBindValues fills with null, so the
		// condition matches no row.
		int n = (value instanceof Collection) ? Math.max(((Collection<?>) value).size(), 1) : 1;
		return PersistenceDelegate.getParams(n);
	}

	/**
	 * The values a condition binds, in the order of its "?" (LIKE operators get their wildcards).
	 */
	static List<Object> getBindValues(int relOperator, Object value) {
		switch (relOperator) {
		case 13:
		case 14:
			return Collections.emptyList();
		case 7:
		case 10:
		case 12:
			// Contains: the value gets a wildcard on both sides. Operator 16 is not listed here
			// and binds the value as given.
			return Collections.singletonList("%" + value + "%");
		case 8:
		case 11:
			return Collections.singletonList(value + "%");
		case 9:
			return Collections.singletonList("%" + value);
		case 15:
		case 17:
			if (value instanceof Collection) {
				List<Object> values = new ArrayList<>((Collection<?>) value);
				if (values.isEmpty()) {
					if (relOperator == 15) {
						return Collections.emptyList();
					}
					// Fills the single "?" of an empty IN list.
					values.add(null);
				}
				return values;
			}
			return Collections.singletonList(value);
		default:
			return Collections.singletonList(value);
		}
	}

	/**
	 * The where clause of all conditions of sc, joined by their boolean operators, or null without
	 * conditions.
	 */
	static String getSQLWhere(SelectionCriteria sc, IDynamicSqlHelper pd) {
		// Null means no where clause at all, not an empty one.
		if (sc == null || sc.getNoConditions() == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder("(");
		List<ConditionObject> conditions = sc.getConditions();
		for (int i = 0; i < conditions.size(); i++) {
			ConditionObject co = conditions.get(i);
			if (i > 0) {
				// The boolean operator of a condition joins it to the next one, so it is read from
				// the previous condition; the last condition's operator is never used.
				sb.append(conditions.get(i - 1).getBoolOperator() == SelectionCriteria.OR ? " OR " : " AND ");
			}
			sb.append(getClause(pd.getDBColumnByProperty(co.getField()), co.getRelOperator(), co.getValue()));
		}
		return sb.append(")").toString();
	}

	/**
	 * Binds the values of all conditions of sc from the given index on; returns the next free
	 * index.
	 */
	static int doBindVariables(int index, PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
		if (sc == null) {
			return index;
		}
		for (ConditionObject co : sc.getConditions()) {
			for (Object value : getBindValues(co.getRelOperator(), co.getValue())) {
				bindValue(stmt, index++, value);
			}
		}
		return index;
	}

	/**
	 * Binds one criteria value: flags as 'Y'/'N', persistent objects by their ID, Java dates as SQL
	 * dates and timestamps.
	 */
	static void bindValue(PreparedStatement stmt, int index, Object value) throws SQLException {
		if (value instanceof Boolean) {
			stmt.setString(index, ((Boolean) value) ? "Y" : "N");
		} else if (value instanceof Character) {
			stmt.setString(index, value.toString());
		} else if (value instanceof PersistentObject) {
			stmt.setLong(index, ((PersistentObject) value).getID());
		} else if (value instanceof LocalDate) {
			stmt.setDate(index, java.sql.Date.valueOf((LocalDate) value));
		} else if (value instanceof LocalDateTime) {
			stmt.setTimestamp(index, Timestamp.valueOf((LocalDateTime) value));
		} else if (value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp)) {
			stmt.setTimestamp(index, new Timestamp(((java.util.Date) value).getTime()));
		} else if (value instanceof Enum) {
			stmt.setString(index, ((Enum<?>) value).name());
		} else {
			stmt.setObject(index, value);
		}
	}

	/**
	 * The condition with the value written into the SQL text (quoted as a string literal when
	 * asString, else as a number; a value that is no number is quoted anyway).
	 */
	static String getInlineClause(String column, int relOperator, Object value, boolean asString) {
		String clause = getClause(column, relOperator, value);
		for (Object v : getBindValues(relOperator, value)) {
			// Each value replaces the leftmost remaining "?", in the order of getBindValues.
			int pos = clause.indexOf('?');
			if (pos < 0) {
				break;
			}
			clause = clause.substring(0, pos) + literal(v, asString) + clause.substring(pos + 1);
		}
		return clause;
	}

	private static String literal(Object value, boolean asString) {
		if (value == null) {
			return "null";
		}
		if (value instanceof PersistentObject) {
			return String.valueOf(((PersistentObject) value).getID());
		}
		String text = value.toString();
		if (!asString) {
			try {
				// Numbers are written in plain form, e.g. "1E+3" becomes 1000.
				return new BigDecimal(text.trim()).toPlainString();
			} catch (NumberFormatException e) {
				// not a number: written as a string literal below
			}
		}
		// Single quotes are doubled, e.g. it's becomes 'it''s'.
		return "'" + text.replace("'", "''") + "'";
	}

	/**
	 * One condition of a hand-made where clause, with the value written into the text. valueType 1
	 * writes it as a string literal, any other as a number.
	 */
	public String getOneWhereClause(String propertyName, String columnName, int relOperator, String value, boolean withValue,
			int valueType) {
		// Without the value the "?" stay in the text, to be bound later.
		if (!withValue) {
			return getClause(columnName, relOperator, value);
		}
		return getInlineClause(columnName, relOperator, value, valueType == 1);
	}

	// ---------------------------------------------------------------- dynamic grid selects

	/**
	 * The select of a dynamic grid: the fixed columns, then the additional columns whose grid
	 * columns are visible, then the visible grid columns in ascending index (each through
	 * getDBColumnNameByIndex), then sqlStatement (the from and where part), ordered by the ordered
	 * columns and cut to the row window of sc. For a count select it is "select count(idColumn)"
	 * over sqlStatement.
	 */
	public String prepareDynamicSql(SelectionCriteria sc, String sqlStatement, String fixedColumns, String idColumn,
			IDynamicSqlHelper pd) {
		return prepareDynamicSql(sc, sqlStatement, fixedColumns, idColumn, null, null, -1, pd, false);
	}

	/**
	 * As prepareDynamicSql, but the rows are those of the complete select fullSqlStatement (which
	 * carries its own columns and order), and sqlStatement is used only for the count select.
	 */
	public String prepareDynamicSql(SelectionCriteria sc, String sqlStatement, String fixedColumns, String idColumn,
			IDynamicSqlHelper pd, String fullSqlStatement) {
		// A count select ignores fullSqlStatement.
		if (sc.isCountSelect()) {
			return "select count(" + idColumn + ") " + sqlStatement;
		}
		return addRowWindow(sc, fullSqlStatement);
	}

	/**
	 * As prepareDynamicSql, with the visible columns named C&lt;index&gt; so the order by uses these
	 * aliases (a column expression with "?" is then not repeated); only columns below nrColumns are
	 * taken. A given orderByColumn (and orderType, e.g. " DESC") replaces the ordered columns.
	 */
	public String prepareDynamicSqlWithOrderByAliases(SelectionCriteria sc, String sqlStatement, String fixedColumns,
			String idColumn, String orderByColumn, String orderType, int nrColumns, IDynamicSqlHelper pd) {
		return prepareDynamicSql(sc, sqlStatement, fixedColumns, idColumn, orderByColumn, orderType, nrColumns, pd, true);
	}

	private String prepareDynamicSql(SelectionCriteria sc, String sqlStatement, String fixedColumns, String idColumn,
			String orderByColumn, String orderType, int nrColumns, IDynamicSqlHelper pd, boolean aliases) {
		if (sc.isCountSelect()) {
			return "select count(" + idColumn + ") " + sqlStatement;
		}
		List<String> columns = new ArrayList<>();
		if (fixedColumns != null && !fixedColumns.trim().isEmpty()) {
			columns.add(fixedColumns.trim());
		}
		List<Integer> visible = sc.getVisibleColumns() == null ? Collections.emptyList() : sc.getVisibleColumns();
		Object[][] additional = pd.getAdditionalColumnsByRowNumOverride();
		boolean[] additionalVisible = getVisibleAdditionalColumns(visible, additional);
		for (int i = 0; i < additionalVisible.length; i++) {
			if (additionalVisible[i]) {
				// The last element of a row is the column expression.
				columns.add(String.valueOf(additional[i][additional[i].length - 1]));
			}
		}
		// The sorted set drops repeated indexes and yields the columns in ascending order.
		TreeSet<Integer> shown = new TreeSet<>();
		for (Integer idx : visible) {
			// A negative nrColumns, as passed by the public overload, sets no limit.
			if (idx != null && idx >= 0 && (nrColumns < 0 || idx < nrColumns)) {
				shown.add(idx);
			}
		}
		int[][] duplicates = pd.getDuplicateColumnsByRowNumOverride();
		if (duplicates != null) {
			for (int[] dup : duplicates) {
				// A row names the column kept first, then the columns it makes redundant; those
				// are dropped only when the first one is shown.
				if (dup != null && dup.length > 1 && shown.contains(dup[0])) {
					for (int k = 1; k < dup.length; k++) {
						shown.remove(dup[k]);
					}
				}
			}
		}
		List<Integer> aliased = new ArrayList<>();
		for (Integer idx : shown) {
			String expr = pd.getDBColumnNameByIndex(idx);
			if (expr == null || expr.trim().isEmpty()) {
				continue;
			}
			// An expression with a top-level comma yields several columns and cannot take one
			// alias; it stays unaliased and the order by repeats it.
			if (aliases && !hasTopLevelComma(expr)) {
				columns.add(expr + " C" + idx);
				aliased.add(idx);
			} else {
				columns.add(expr);
			}
		}
		// Keeps the select list from being empty.
		if (columns.isEmpty()) {
			columns.add(idColumn);
		}
		StringBuilder sql = new StringBuilder("select ").append(String.join(", ", columns)).append(' ').append(sqlStatement);
		if (orderByColumn != null && !orderByColumn.trim().isEmpty()) {
			sql.append(" order by ").append(orderByColumn).append(orderType != null ? " " + orderType : "");
		} else if (sc.getOrderedColumns() != null && !sc.getOrderedColumns().isEmpty()) {
			List<String> order = new ArrayList<>();
			for (Integer idx : sc.getOrderedColumns()) {
				// A negative index sorts that column descending.
				int col = Math.abs(idx);
				if (nrColumns >= 0 && col >= nrColumns) {
					continue;
				}
				// Aliased columns are ordered by alias, so their expression is not repeated.
				String expr = aliased.contains(col) ? "C" + col : pd.getDBColumnNameByIndex(col);
				if (expr != null && !expr.trim().isEmpty()) {
					order.add(expr + (idx < 0 ? " DESC" : ""));
				}
			}
			if (!order.isEmpty()) {
				sql.append(" order by ").append(String.join(", ", order));
			}
		}
		return addRowWindow(sc, sql.toString());
	}

	/**
	 * Which additional columns are selected: a row of additionalColumns holds the grid column
	 * indexes that need it and, last, the column expression; it is selected when one of those grid
	 * columns is visible.
	 */
	static boolean[] getVisibleAdditionalColumns(List<Integer> visible, Object[][] additionalColumns) {
		if (additionalColumns == null) {
			return new boolean[0];
		}
		boolean[] result = new boolean[additionalColumns.length];
		for (int i = 0; i < additionalColumns.length; i++) {
			Object[] row = additionalColumns[i];
			if (row == null || row.length < 2 || row[row.length - 1] == null) {
				continue;
			}
			// Stops at the first visible grid column that needs the row.
			for (int k = 0; k < row.length - 1 && !result[i]; k++) {
				if (row[k] instanceof Number && visible != null && visible.contains(((Number) row[k]).intValue())) {
					result[i] = true;
				}
			}
		}
		return result;
	}

	/**
	 * Appends the row window of sc ("?" for offset and count, bound by doBindRowLoadVariables).
	 */
	static String addRowWindow(SelectionCriteria sc, String sql) {
		// This test must match the one in doBindRowLoadVariables, or the marks and the bound
		// values no longer agree.
		if (sc.isCountSelect() || sc.getRowTo() <= 0) {
			return sql;
		}
		return sql + " offset ? rows fetch next ? rows only";
	}

	/**
	 * Binds the row window of sc to the last two "?" of the statement.
	 */
	static void doBindRowLoadVariables(PreparedStatement stmt, SelectionCriteria sc) throws SQLException {
		if (sc == null || sc.isCountSelect() || sc.getRowTo() <= 0) {
			return;
		}
		int count = stmt.getParameterMetaData().getParameterCount();
		int from = Math.max(sc.getRowFrom(), 1);
		// Offset and fetch are the last two "?" of the statement, so they are found from the
		// parameter count; the where values must come before them. A rowFrom below 1 counts as 1.
		// For rowFrom 21 and rowTo 40 this binds offset 20 and fetch 20.
		stmt.setInt(count - 1, from - 1);
		stmt.setInt(count, Math.max(sc.getRowTo() - from + 1, 0));
	}

	private static boolean hasTopLevelComma(String expr) {
		int depth = 0;
		boolean quoted = false;
		for (char ch : expr.toCharArray()) {
			// Commas inside quotes or parentheses do not count: "coalesce(a, b)" gives false, "a,
			// b" gives true.
			if (ch == '\'') {
				quoted = !quoted;
			} else if (!quoted) {
				if (ch == '(') {
					depth++;
				} else if (ch == ')') {
					depth--;
				} else if (ch == ',' && depth == 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "PersistenceDelegateHelper for " + owner.getName();
	}
}
