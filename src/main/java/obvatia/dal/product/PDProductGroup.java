/*
 * Maps ProductGroup objects to rows of PRODUCTGROUP for insert, update, delete, loading one row by
 * ID and listing rows filtered by selection criteria. create and store share bindValues, which
 * binds the non-ID columns in table order: create puts a new ID in front of them, and store puts
 * the ID after them for the where clause. loadInfo and getCollection both fill objects through
 * readRow. The activity and the soil receiving plant department are stored as foreign key IDs,
 * with a null reference written as SQL NULL, and are read back as objects that carry only the ID.
 */
package obvatia.dal.product;

import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Activity;
import obvatia.bl.product.ProductGroup;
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
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Product groups (table PRODUCTGROUP) with the activity they belong to.
 */
@Repository
public class PDProductGroup extends PersistenceDelegate<ProductGroup> {

	/**
	 * readRow depends on this column order: the ID at 1, then code, activity, department, active
	 * flag, user and timestamp.
	 */
	private static final String SELECT = "select PRODUCTGROUP_ID, CODE, ACTIVITY_ID, SOILRECEIVINGPLANTDEPARTMENT_ID, ACTIVE, SYSTEMUSER_ID, TIMESTAMP from PRODUCTGROUP";

	public PDProductGroup() {
		// The placeholder count passed to getParams must match the seven listed columns, because
		// create binds them by position.
		super("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID, SOILRECEIVINGPLANTDEPARTMENT_ID, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")",
			  "update PRODUCTGROUP set CODE = ?, ACTIVITY_ID = ?, SOILRECEIVINGPLANTDEPARTMENT_ID = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTGROUP_ID = ?",
			  "delete from PRODUCTGROUP where PRODUCTGROUP_ID = ?");
		// LOAD is built on SELECT, so loadInfo gets the column order that readRow expects.
		LOAD = SELECT + " where PRODUCTGROUP_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, ProductGroup po, long sysUserID) throws Exception {
		// The ID comes from getTableNextID on the transaction's connection before the insert, and
		// it is returned as the new row's key.
		long id = getTableNextID(Transaction.getConnection(), "PRODUCTGROUP");
		stmt.setLong(1, id);
		// Parameter 1 holds the ID, so the remaining fields fill parameters 2 to 7.
		bindValues(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ProductGroup po, long sysUserID) throws Exception {
		// In the update the fields fill parameters 1 to 6, and bindValues returns 7, which is the
		// parameter of the where clause.
		int index = bindValues(stmt, 1, po, sysUserID);
		stmt.setLong(index, po.getID());
		// An update that changes zero rows means no row has this ID, and it is reported as
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds the six non-ID columns from index onward and returns the index after the last one, so
	 * a start of 2 returns 8 and a start of 1 returns 7. The timestamp written is always the
	 * current time, not the object's timestamp.
	 */
	private static int bindValues(PreparedStatement stmt, int index, ProductGroup po, long sysUserID) throws SQLException {
		stmt.setString(index++, po.getCode());
		if (po.getActivity() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getActivity().getID());
		}
		if (po.getSoilReceivingPlantDepartment() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getSoilReceivingPlantDepartment().getID());
		}
		// The flag is stored as "Y" or "N".
		stmt.setString(index++, po.isActive() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductGroup po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// A missing row raises NO_DATA_FOUND, so the object is never left half filled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns of SELECT after the ID into po.
	 */
	private static void readRow(ResultSet rs, ProductGroup po) throws SQLException {
		// Column 1, the ID, is skipped because po already holds it.
		int index = 2;
		po.setCode(rs.getString(index++));
		long activityID = rs.getLong(index++);
		// getLong returns 0 for a SQL NULL, so wasNull is what separates a missing activity from
		// an activity with ID 0.
		po.setActivity(rs.wasNull() ? null : new Activity(activityID));
		long soilReceivingPlantDepartmentID = rs.getLong(index++);
		po.setSoilReceivingPlantDepartment(rs.wasNull() ? null : new PlantDepartment(soilReceivingPlantDepartmentID));
		// A NULL or any value other than "Y" reads as inactive.
		po.setActive("Y".equals(rs.getString(index++)));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case, and any property not listed here throws IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "PRODUCTGROUP_ID";
		else if (property.equalsIgnoreCase("code"))
			return "CODE";
		else if (property.equalsIgnoreCase("activity"))
			return "ACTIVITY_ID";
		else if (property.equalsIgnoreCase("soilReceivingPlantDepartment"))
			return "SOILRECEIVINGPLANTDEPARTMENT_ID";
		else if (property.equalsIgnoreCase("active"))
			return "ACTIVE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public ArrayList<ProductGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductGroup> result = new ArrayList<>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// A null where clause means the criteria hold no conditions, so all rows are read and
			// nothing is bound; rows are always ordered by ID.
			stmt = con.prepareStatement(SELECT + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by PRODUCTGROUP_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductGroup po = new ProductGroup(rs.getLong(1));
				readRow(rs, po);
				result.add(po);
			}
		} catch (Exception e) {
			// If handle returns without throwing, the rows collected so far are still returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
