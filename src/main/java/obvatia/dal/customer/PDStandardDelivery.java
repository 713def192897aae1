/*
 * Stores and loads standard delivery rows, each tied to a distribution point and ordered by a
 * sequence number. It reads them back one at a time, by selection criteria, for a whole customer,
 * or as the first one of a distribution point. The base persistence class runs the SQL texts that
 * the constructor installs and calls loadInfo, create and store. Those share readRow and
 * createOrStore, so columns are read and bound in the order of the select list. References to
 * other records are held as objects that carry only an ID, and five yes/no settings are kept as
 * 'Y'/'N' text columns.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public class PDStandardDelivery extends PersistenceDelegate<StandardDelivery> {

	/**
	 * Installs the statement texts that the base class runs for create, store, remove, load and
	 * lock. Their placeholders must match the binding order in createOrStore and loadInfo.
	 */
	public PDStandardDelivery() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<StandardDelivery> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<StandardDelivery> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			// Results are ordered by sequence number only, so when sc spans several distribution
			// points their deliveries are interleaved.
			stmt = con.prepareStatement(sqlStatement + " order by SEQUENCENUMBER");
			// Variables are bound only when a where clause exists, because otherwise the text has
			// no placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// al stays null until the query has run.
			al = new ArrayList<StandardDelivery>();
			while (rs.next()) {
				StandardDelivery standardDelivery = new StandardDelivery(rs.getLong(1));
				readRow(rs, standardDelivery, 2);
				al.add(standardDelivery);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StandardDelivery standardDelivery) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, standardDelivery.getID());
			rs = stmt.executeQuery();
			// When no row matches, an SQLException with vendor code 1403 is thrown rather than
			// leaving the object unfilled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			// Column 1 is the ID, which the object already holds.
			readRow(rs, standardDelivery, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, StandardDelivery standardDelivery, int index) throws SQLException {
		long distributionPointID = rs.getLong(index++);
		// getLong returns 0 for SQL NULL, so wasNull decides whether a reference object is
		// created. The same check is repeated for the plant department, transport article and
		// weighing category.
		standardDelivery.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		// The sequence number and the number of transport articles are Java bytes on both read and
		// write, so the model limits them to -128 to 127.
		standardDelivery.setSequenceNumber(rs.getByte(index++));
		long plantDepartmentID = rs.getLong(index++);
		standardDelivery.setPlantDepartment(rs.wasNull() ? null : new PlantDepartment(plantDepartmentID));
		long transportArticleID = rs.getLong(index++);
		standardDelivery.setTransportArticle(rs.wasNull() ? null : new TransportArticle(transportArticleID));
		long weighingCategoryID = rs.getLong(index++);
		standardDelivery.setWeighingCategory(rs.wasNull() ? null : new WeighingCategory(weighingCategoryID));
		standardDelivery.setLastPackingDate(rs.getDate(index++));
		standardDelivery.setNumberOfTransportArticles(rs.getByte(index++));
		standardDelivery.setTruckLoadPosition(rs.getString(index++));
		// A flag is true only for exactly "Y". "N", NULL or any other text reads as false, and
		// createOrStore writes back only "Y" or "N".
		standardDelivery.setDeliverSterile("Y".equals(rs.getString(index++)));
		standardDelivery.setCleanReturn("Y".equals(rs.getString(index++)));
		standardDelivery.setGeneratingZeroLines("Y".equals(rs.getString(index++)));
		standardDelivery.setCorrectShortages("Y".equals(rs.getString(index++)));
		standardDelivery.setCorrectOverDeliveries("Y".equals(rs.getString(index++)));
		standardDelivery.setSystemUserID(rs.getLong(index++));
		standardDelivery.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, StandardDelivery standardDelivery, long sysUserID, boolean createOperation) throws SQLException {
		// id stays 0 on an update, and 0 is what the method then returns.
		long id = 0;
		int index = 1;
		// On insert the ID is placeholder 1 and the fifteen values follow at 2 to 16. On update
		// those values take 1 to 15 and the ID goes to 16 for the where clause.
		if (createOperation) {
			try {
				// getTableNextID supplies the ID for this table. A failure is rethrown as an
				// SQLException with the resource bundle's message and the cause. The ID is set on
				// the object before the insert runs.
				id = getTableNextID(Transaction.getConnection(), "STANDARDDELIVERY");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			standardDelivery.setID(id);
			stmt.setLong(index++, id);
		}
		// Missing references are bound as NUMERIC nulls, so the columns get NULL rather than 0.
		if (standardDelivery.getDistributionPoint() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, standardDelivery.getDistributionPoint().getID());
		stmt.setByte(index++, standardDelivery.getSequenceNumber());
		if (standardDelivery.getPlantDepartment() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, standardDelivery.getPlantDepartment().getID());
		if (standardDelivery.getTransportArticle() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, standardDelivery.getTransportArticle().getID());
		if (standardDelivery.getWeighingCategory() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, standardDelivery.getWeighingCategory().getID());
		// A missing last packing date is bound as a DATE null.
		if (standardDelivery.getLastPackingDate() == null)
			stmt.setNull(index++, Types.DATE);
		else
			stmt.setDate(index++, standardDelivery.getLastPackingDate());
		stmt.setByte(index++, standardDelivery.getNumberOfTransportArticles());
		stmt.setString(index++, standardDelivery.getTruckLoadPosition());
		// Each boolean is written as "Y" or "N", which is the only form readRow reads back as true
		// or false.
		stmt.setString(index++, standardDelivery.isDeliverSterile() ? "Y" : "N");
		stmt.setString(index++, standardDelivery.isCleanReturn() ? "Y" : "N");
		stmt.setString(index++, standardDelivery.isGeneratingZeroLines() ? "Y" : "N");
		stmt.setString(index++, standardDelivery.isCorrectShortages() ? "Y" : "N");
		stmt.setString(index++, standardDelivery.isCorrectOverDeliveries() ? "Y" : "N");
		// The user comes from the sysUserID argument, and the timestamp is the current local time.
		// Neither is copied back into the object here.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, standardDelivery.getID());
		int rows = stmt.executeUpdate();
		// An update that touches no row raises the same 1403 error as a failed load. Inserts are
		// not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, StandardDelivery po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, StandardDelivery po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		// readRow reads these sixteen columns by position. A change here must be mirrored in
		// readRow, the insert list, the getParams count, the update text and createOrStore.
		return "select STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER, PLANTDEPARTMENT_ID, TRANSPORTARTICLE_ID, WEIGHINGCATEGORY_ID, LASTPACKINGDATE, NUMBEROFTRANSPORTARTICLES, TRUCKLOADPOSITION, DELIVERSTERILE, CLEANRETURN, GENERATEZEROLINES, CORRECTSHORTAGES, CORRECTOVERDELIVERIES, SYSTEMUSER_ID, TIMESTAMP from STANDARDDELIVERY";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where STANDARDDELIVERY_ID = ?";
	}

	private static String getSQLInsert() {
		// getParams(16) gives one placeholder for each listed column.
		return "insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER, PLANTDEPARTMENT_ID, TRANSPORTARTICLE_ID, WEIGHINGCATEGORY_ID, LASTPACKINGDATE, NUMBEROFTRANSPORTARTICLES, TRUCKLOADPOSITION, DELIVERSTERILE, CLEANRETURN, GENERATEZEROLINES, CORRECTSHORTAGES, CORRECTOVERDELIVERIES, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(16) + ")";
	}

	private static String getSQLUpdate() {
		return "update STANDARDDELIVERY set DISTRIBUTIONPOINT_ID = ?, SEQUENCENUMBER = ?, PLANTDEPARTMENT_ID = ?, TRANSPORTARTICLE_ID = ?, WEIGHINGCATEGORY_ID = ?, LASTPACKINGDATE = ?, NUMBEROFTRANSPORTARTICLES = ?, TRUCKLOADPOSITION = ?, DELIVERSTERILE = ?, CLEANRETURN = ?, GENERATEZEROLINES = ?, CORRECTSHORTAGES = ?, CORRECTOVERDELIVERIES = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STANDARDDELIVERY_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from STANDARDDELIVERY where STANDARDDELIVERY_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		// The "for update" clause locks the row until the transaction ends and returns the last
		// writer and write time.
		return "select SYSTEMUSER_ID, TIMESTAMP from STANDARDDELIVERY where STANDARDDELIVERY_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case, and both property names and foreign-key column names are
		// accepted. The generatingZeroLines property maps to the GENERATEZEROLINES column, and any
		// unknown name throws IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "STANDARDDELIVERY_ID";
		else if (property.equalsIgnoreCase("distributionPoint"))
			return "DISTRIBUTIONPOINT_ID";
		else if (property.equalsIgnoreCase("sequenceNumber"))
			return "SEQUENCENUMBER";
		else if (property.equalsIgnoreCase("plantDepartment"))
			return "PLANTDEPARTMENT_ID";
		else if (property.equalsIgnoreCase("transportArticle"))
			return "TRANSPORTARTICLE_ID";
		else if (property.equalsIgnoreCase("weighingCategory"))
			return "WEIGHINGCATEGORY_ID";
		else if (property.equalsIgnoreCase("lastPackingDate"))
			return "LASTPACKINGDATE";
		else if (property.equalsIgnoreCase("numberOfTransportArticles"))
			return "NUMBEROFTRANSPORTARTICLES";
		else if (property.equalsIgnoreCase("truckLoadPosition"))
			return "TRUCKLOADPOSITION";
		else if (property.equalsIgnoreCase("deliverSterile"))
			return "DELIVERSTERILE";
		else if (property.equalsIgnoreCase("cleanReturn"))
			return "CLEANRETURN";
		else if (property.equalsIgnoreCase("generatingZeroLines"))
			return "GENERATEZEROLINES";
		else if (property.equalsIgnoreCase("correctShortages"))
			return "CORRECTSHORTAGES";
		else if (property.equalsIgnoreCase("correctOverDeliveries"))
			return "CORRECTOVERDELIVERIES";
		else if (property.equalsIgnoreCase("DISTRIBUTIONPOINT_ID"))
			return "DISTRIBUTIONPOINT_ID";
		else if (property.equalsIgnoreCase("PLANTDEPARTMENT_ID"))
			return "PLANTDEPARTMENT_ID";
		else if (property.equalsIgnoreCase("TRANSPORTARTICLE_ID"))
			return "TRANSPORTARTICLE_ID";
		else if (property.equalsIgnoreCase("WEIGHINGCATEGORY_ID"))
			return "WEIGHINGCATEGORY_ID";
		else if (property.equalsIgnoreCase("GENERATEZEROLINES"))
			return "GENERATEZEROLINES";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The ID of the first standard delivery (lowest sequence number) of the distribution point; 0
	 * when it has none.
	 */
	public long getDeliveryStandardForDistributionPoint(long distributionPointID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only the first row is read, so the delivery with the lowest sequence number wins. If
			// two rows share that number, the SQL does not fix which one comes first.
			stmt = con.prepareStatement("select STANDARDDELIVERY_ID from STANDARDDELIVERY where DISTRIBUTIONPOINT_ID = ? order by SEQUENCENUMBER");
			stmt.setLong(1, distributionPointID);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// 0 stands for no delivery. It is also returned when the exception handler returns after a
		// failure.
		return 0;
	}

	/**
	 * The standard deliveries of the customer's distribution points (only those of active
	 * distribution points when onlyActive).
	 */
	public List<StandardDelivery> getCollection(long customerID, boolean onlyActive) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list is created before the query, so the method never returns null, even when the
		// handler returns after a failure.
		List<StandardDelivery> result = new ArrayList<>();
		try {
			// The customer is reached through its departments' distribution points. With
			// onlyActive, the subquery keeps only distribution points where ACTIVE = 'Y'. Rows are
			// grouped by distribution point and ordered by sequence number within each group.
			stmt = con.prepareStatement(getSQLSelectAll() + " where DISTRIBUTIONPOINT_ID in (select DP.DISTRIBUTIONPOINT_ID"
					+ " from DISTRIBUTIONPOINT DP join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID where D.CUSTOMER_ID = ?"
					+ (onlyActive ? " and DP.ACTIVE = 'Y'" : "") + ") order by DISTRIBUTIONPOINT_ID, SEQUENCENUMBER");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				StandardDelivery standardDelivery = new StandardDelivery(rs.getLong(1));
				readRow(rs, standardDelivery, 2);
				result.add(standardDelivery);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
