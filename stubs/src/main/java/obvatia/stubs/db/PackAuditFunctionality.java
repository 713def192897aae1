package obvatia.stubs.db;

import org.h2.api.Trigger;
import org.h2.tools.SimpleResultSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stand-in for the Oracle package PACK_AUDITFUNCTIONALITY: its procedures as H2 aliases (created
 * in db/schema/processes.sql). The tables listed in A_TABLELIST are audited: each change of a row
 * is copied, with the action (I, U or D; the old row for a delete, the new one otherwise) and its
 * time, into the audit table A_&lt;table&gt;, written by the trigger A_&lt;table&gt;_TRG
 * (AuditTrigger). The procedures answer their OUT error code (0: done) as the first column of a
 * one-row result, the table name parameter as the second.
 */
public final class PackAuditFunctionality {

	private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,29}");

	private PackAuditFunctionality() {
	}

	/**
	 * INSTALL_AUDIT_TABLE: installs the auditing of every listed table not audited yet (PROCESSED
	 * 0): its audit table and trigger; the row gets PROCESSED 1 and its A_TABLENAME. Error code:
	 * the number of tables that could not be audited (they do not exist).
	 */
	public static ResultSet installAuditTable(Connection con, Integer errorCode, String aTableName) throws SQLException {
		SimpleResultSet result = outParameters();
		if (isColumnList(con)) {
			return result;
		}
		int failed = 0;
		for (Object[] row : tableList(con, "PROCESSED = 0")) {
			String table = ((String) row[1]).toUpperCase();
			if (!NAME.matcher(table).matches() || !tableExists(con, table)) {
				failed++;
				continue;
			}
			String auditTable = "A_" + table;
			try (Statement stmt = con.createStatement()) {
				if (!tableExists(con, auditTable)) {
					stmt.execute("create table " + auditTable + " as select * from " + table + " where 1 = 0");
					stmt.execute("alter table " + auditTable + " add column A_ACTION CHAR(1)");
					stmt.execute("alter table " + auditTable + " add column A_TIMESTAMP TIMESTAMP");
				}
				stmt.execute("create trigger if not exists " + auditTable + "_TRG after insert, update, delete on " + table
						+ " for each row call \"" + AuditTrigger.class.getName() + "\"");
			}
			try (PreparedStatement stmt = con.prepareStatement("update A_TABLELIST set PROCESSED = 1, A_TABLENAME = ? where A_TABLELIST_ID = ?")) {
				stmt.setString(1, auditTable);
				stmt.setLong(2, (Long) row[0]);
				stmt.executeUpdate();
			}
		}
		result.addRow(failed, aTableName);
		return result;
	}

	/**
	 * CHECK_AUDIT_FUNCTIONALITY: checks that every audited table (PROCESSED 1 or 2) has its audit
	 * table and trigger. Error code: the number that have not.
	 */
	public static ResultSet checkAuditFunctionality(Connection con, Integer errorCode, String aTableName) throws SQLException {
		SimpleResultSet result = outParameters();
		if (isColumnList(con)) {
			return result;
		}
		int broken = 0;
		for (Object[] row : tableList(con, "PROCESSED in (1, 2)")) {
			String auditTable = row[2] != null ? ((String) row[2]).toUpperCase() : "A_" + ((String) row[1]).toUpperCase();
			if (!tableExists(con, auditTable) || !triggerExists(con, auditTable + "_TRG")) {
				broken++;
			}
		}
		result.addRow(broken, aTableName);
		return result;
	}

	/**
	 * REMOVE_AUDIT_TABLE: removes the auditing of the table whose audit table is given: its trigger
	 * and audit table. Error code 1 when the name is no audit table name.
	 */
	public static ResultSet removeAuditTable(Connection con, Integer errorCode, String aTableName) throws SQLException {
		SimpleResultSet result = outParameters();
		if (isColumnList(con)) {
			return result;
		}
		String auditTable = aTableName == null ? "" : aTableName.toUpperCase();
		if (!auditTable.startsWith("A_") || !NAME.matcher(auditTable).matches()) {
			result.addRow(1, aTableName);
			return result;
		}
		try (Statement stmt = con.createStatement()) {
			stmt.execute("drop trigger if exists " + auditTable + "_TRG");
			stmt.execute("drop table if exists " + auditTable);
		}
		result.addRow(0, aTableName);
		return result;
	}

	private static SimpleResultSet outParameters() {
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("ERRORCODE", Types.INTEGER, 10, 0);
		result.addColumn("A_TABLENAME", Types.VARCHAR, 30, 0);
		return result;
	}

	/**
	 * H2 calls a function once with this connection only to learn its result columns.
	 */
	private static boolean isColumnList(Connection con) throws SQLException {
		return "jdbc:columnlist:connection".equals(con.getMetaData().getURL());
	}

	private static List<Object[]> tableList(Connection con, String condition) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		try (PreparedStatement stmt = con.prepareStatement("select A_TABLELIST_ID, TABLENAME, A_TABLENAME from A_TABLELIST where " + condition);
				ResultSet rs = stmt.executeQuery()) {
			while (rs.next()) {
				rows.add(new Object[] { rs.getLong(1), rs.getString(2), rs.getString(3) });
			}
		}
		return rows;
	}

	private static boolean tableExists(Connection con, String table) throws SQLException {
		try (PreparedStatement stmt = con.prepareStatement("select 1 from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = CURRENT_SCHEMA and TABLE_NAME = ?")) {
			stmt.setString(1, table);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next();
			}
		}
	}

	private static boolean triggerExists(Connection con, String trigger) throws SQLException {
		try (PreparedStatement stmt = con.prepareStatement("select 1 from INFORMATION_SCHEMA.TRIGGERS where TRIGGER_SCHEMA = CURRENT_SCHEMA and TRIGGER_NAME = ?")) {
			stmt.setString(1, trigger);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next();
			}
		}
	}

	/**
	 * The audit trigger: copies the changed row into A_&lt;table&gt; with the action and its time.
	 */
	public static class AuditTrigger implements Trigger {
		private String insert;

		@Override
		public void init(Connection con, String schemaName, String triggerName, String tableName, boolean before, int type) throws SQLException {
			int columns;
			try (PreparedStatement stmt = con.prepareStatement("select count(*) from INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA = ? and TABLE_NAME = ?")) {
				stmt.setString(1, schemaName);
				stmt.setString(2, tableName);
				try (ResultSet rs = stmt.executeQuery()) {
					rs.next();
					columns = rs.getInt(1);
				}
			}
			StringBuilder values = new StringBuilder();
			for (int i = 0; i < columns + 2; i++) {
				values.append(i == 0 ? "?" : ", ?");
			}
			insert = "insert into " + schemaName + ".A_" + tableName + " values (" + values + ")";
		}

		@Override
		public void fire(Connection con, Object[] oldRow, Object[] newRow) throws SQLException {
			Object[] row = newRow != null ? newRow : oldRow;
			String action = oldRow == null ? "I" : newRow == null ? "D" : "U";
			try (PreparedStatement stmt = con.prepareStatement(insert)) {
				int index = 1;
				for (Object value : row) {
					stmt.setObject(index++, value);
				}
				stmt.setString(index++, action);
				stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));
				stmt.executeUpdate();
			}
		}
	}
}
