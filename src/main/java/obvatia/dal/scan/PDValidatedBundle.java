/*
 * Maps ValidatedBundle objects to VALIDATEDBUNDLE rows, with the key taken from getTableNextID on
 * create. The eighteen columns appear in one fixed order in SELECT_ALL, CREATE and STORE, and
 * populate and bind step through the seventeen after the key with a running index. A column added
 * or moved must therefore change all five in the same place. Nullable foreign keys become objects
 * carrying only an ID on read, and SQL NULL on write when absent or not above 0; CUSTOMEROWNED is
 * a Y/N flag. Every write stamps SYSTEMUSER_ID and TIMESTAMP, while CREATIONTIMESTAMP and
 * CREATIONUSER_ID are written from the object like any other column.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartmentMachine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.ValidatedBundle;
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
 * Persistence delegate for VALIDATEDBUNDLE: the rejected parts of unique bundles taken out of circulation.
 */
@Repository
public class PDValidatedBundle extends PersistenceDelegate<ValidatedBundle> {

	/**
	 * "0 = 0" is always true, so every filter can follow with " and ".
	 */
	private static final String SELECT_ALL = "select VALIDATEDBUNDLE_ID, BUSINESSUNIT_ID, PRIMARYID, DISTRIBUTIONPOINT_LINK_ID, RELATEDCUSTOMER_ID, CUSTOMEROWNED, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, QTYREJECTED, ORIGINALBUNDLEQTY, ORIGINALREJECTIONSTATUS_ID, PLANTDEPARTMENTMACHINE_ID, MACHINEOPERATOR_ID, CREATIONTIMESTAMP, CREATIONUSER_ID, SYSTEMUSER_ID, TIMESTAMP "
			+ "from VALIDATEDBUNDLE where 0 = 0 ";

	public PDValidatedBundle() {
		// getParams(18) must match the eighteen columns: the key goes at 1 and bind fills 2 to 18.
		CREATE = "insert into VALIDATEDBUNDLE (VALIDATEDBUNDLE_ID, BUSINESSUNIT_ID, PRIMARYID, DISTRIBUTIONPOINT_LINK_ID, RELATEDCUSTOMER_ID, CUSTOMEROWNED, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, QTYREJECTED, ORIGINALBUNDLEQTY, ORIGINALREJECTIONSTATUS_ID, PLANTDEPARTMENTMACHINE_ID, MACHINEOPERATOR_ID, CREATIONTIMESTAMP, CREATIONUSER_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(18) + ")";
		// Seventeen set columns with the key as parameter 18; store relies on bind returning
		// exactly 18.
		STORE = "update VALIDATEDBUNDLE set BUSINESSUNIT_ID = ?, PRIMARYID = ?, DISTRIBUTIONPOINT_LINK_ID = ?, RELATEDCUSTOMER_ID = ?, CUSTOMEROWNED = ?, PRODUCT_LINK_ID = ?, SIZEDEFINITION_LINK_ID = ?, FINISHINGMETHOD_ID = ?, QTYREJECTED = ?, ORIGINALBUNDLEQTY = ?, ORIGINALREJECTIONSTATUS_ID = ?, PLANTDEPARTMENTMACHINE_ID = ?, MACHINEOPERATOR_ID = ?, CREATIONTIMESTAMP = ?, CREATIONUSER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where VALIDATEDBUNDLE_ID = ?";
		REMOVE = "delete from VALIDATEDBUNDLE where VALIDATEDBUNDLE_ID = ?";
		LOAD = SELECT_ALL + " and VALIDATEDBUNDLE_ID = ?";
		// Locks the row and reads the two columns that bind always rewrites.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from VALIDATEDBUNDLE where VALIDATEDBUNDLE_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ValidatedBundle validatedBundle) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, validatedBundle.getID());
			rs = stmt.executeQuery();
			// No row for the ID throws SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, validatedBundle);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void populate(ResultSet rs, ValidatedBundle validatedBundle) throws SQLException {
		// The key at column 1 is skipped; for example, PRIMARYID is column 3, QTYREJECTED 10,
		// CREATIONTIMESTAMP 15 and TIMESTAMP 18.
		int index = 2;
		long id;
		id = rs.getLong(index++);
		// Each wasNull check must come right after its getLong, since getLong turns NULL into 0.
		validatedBundle.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		validatedBundle.setPrimaryID(rs.getString(index++));
		id = rs.getLong(index++);
		validatedBundle.setDistributionPointLink(rs.wasNull() ? null : new DistributionPointLink(id));
		id = rs.getLong(index++);
		validatedBundle.setRelatedCustomer(rs.wasNull() ? null : new Customer(id));
		// Anything but exactly "Y", NULL included, reads as false.
		validatedBundle.setCustomerOwned("Y".equals(rs.getString(index++)));
		id = rs.getLong(index++);
		validatedBundle.setProductLink(rs.wasNull() ? null : new ProductLink(id));
		id = rs.getLong(index++);
		validatedBundle.setSizeDefinitionLink(rs.wasNull() ? null : new SizeDefinitionLink(id));
		id = rs.getLong(index++);
		validatedBundle.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		// getInt gives 0 for NULL, so a missing quantity reads as 0 rather than as absent.
		validatedBundle.setQtyRejected(rs.getInt(index++));
		validatedBundle.setOriginalBundleQty(rs.getInt(index++));
		id = rs.getLong(index++);
		validatedBundle.setOriginalRejectionStatus(rs.wasNull() ? null : new Status(id));
		id = rs.getLong(index++);
		validatedBundle.setPlantDepartmentMachine(rs.wasNull() ? null : new PlantDepartmentMachine(id));
		id = rs.getLong(index++);
		// Machine operator and creation user are both user profiles but sit in separate columns
		// (14 and 16).
		validatedBundle.setMachineOperator(rs.wasNull() ? null : new SysUserProfile(id));
		validatedBundle.setCreationTimestamp(rs.getTimestamp(index++));
		id = rs.getLong(index++);
		validatedBundle.setCreationUser(rs.wasNull() ? null : new SysUserProfile(id));
		validatedBundle.setSystemUserID(rs.getLong(index++));
		// The last column is read without index++ because nothing follows it.
		validatedBundle.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, ValidatedBundle validatedBundle, long sysUserID) throws Exception {
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "VALIDATEDBUNDLE");
		} catch (Exception ex) {
			// A failure to get the next ID is rethrown as SQLException under the localized message
			// key.
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		// The ID is set on the object before the insert runs, and is also returned.
		validatedBundle.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, validatedBundle, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ValidatedBundle validatedBundle, long sysUserID) throws Exception {
		// bind fills positions 1 to 17 and returns 18 for the where-clause key.
		int index = bind(stmt, 1, validatedBundle, sysUserID);
		stmt.setLong(index, validatedBundle.getID());
		// Zero rows updated means the ID does not exist, reported with code 1403 as for a failed
		// load.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	private static int bind(PreparedStatement stmt, int index, ValidatedBundle validatedBundle, long sysUserID) throws SQLException {
		// The order here must match both CREATE (after the key) and STORE.
		setID(stmt, index++, validatedBundle.getBusinessUnit());
		stmt.setString(index++, validatedBundle.getPrimaryID());
		setID(stmt, index++, validatedBundle.getDistributionPointLink());
		setID(stmt, index++, validatedBundle.getRelatedCustomer());
		stmt.setString(index++, validatedBundle.isCustomerOwned() ? "Y" : "N");
		setID(stmt, index++, validatedBundle.getProductLink());
		setID(stmt, index++, validatedBundle.getSizeDefinitionLink());
		setID(stmt, index++, validatedBundle.getFinishingMethod());
		stmt.setInt(index++, validatedBundle.getQtyRejected());
		stmt.setInt(index++, validatedBundle.getOriginalBundleQty());
		setID(stmt, index++, validatedBundle.getOriginalRejectionStatus());
		setID(stmt, index++, validatedBundle.getPlantDepartmentMachine());
		setID(stmt, index++, validatedBundle.getMachineOperator());
		// store writes whatever the object holds into the creation columns, so an object that was
		// not loaded first overwrites them.
		stmt.setTimestamp(index++, validatedBundle.getCreationTimestamp());
		setID(stmt, index++, validatedBundle.getCreationUser());
		stmt.setLong(index++, sysUserID);
		// TIMESTAMP is always the write time.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		// Null links and IDs of 0 or below go in as NUMERIC NULL.
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public ArrayList<ValidatedBundle> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ValidatedBundle> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			// No filter means the whole table in key order, with nothing bound.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by VALIDATEDBUNDLE_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				// The key comes from column 1, and populate reads the rest from the same row.
				ValidatedBundle validatedBundle = new ValidatedBundle(rs.getLong(1));
				populate(rs, validatedBundle);
				al.add(validatedBundle);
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
		// Only these two properties can be filtered on; the match is case-sensitive, and a null
		// property throws NullPointerException.
		if (property.equals("primaryID"))
			return "PRIMARYID";
		else if (property.equals("businessUnit"))
			return "BUSINESSUNIT_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}
}
