/*
 * Reads and writes CLEANCOUNTDELIVERY rows, each holding a delivered clean quantity for one
 * distribution point, product, size, finishing method and delivery date, and builds the lists
 * shown in the clean count table. Single-record create, store, load and remove use the SQL strings
 * set in the constructor, and createOrStore binds values for both the insert and the update. The
 * list builders join SQL for clean counts, delivery variations and standard deliveries with union
 * all, and separate bind helpers fill the placeholders in the exact order the builders emitted
 * them. Both sides test the same module flags (INTERNALCALC, BATCHJOB), the NODELIVERYOFREJECTS
 * setting and the processing business unit id, so a clause added on one side needs a matching bind
 * on the other. Result rows are merged into maps keyed "productId_sizeId_finishingMethodId". Other
 * methods lock, sum or look up open records (no packing note), attach them to packing notes or
 * detach them again.
 */
package obvatia.dal.delivery;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.CleanCountDelivery;
import obvatia.bl.delivery.DTOCleanCountDeliveryParametersForSQL;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.PDDepartment;
import obvatia.dal.customer.PDRentalQuantityAdjustment;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.dto.ors.DTOCleanCountsForPackingNote;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSDateUtils;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Methods that build their own statements take the connection from Transaction.getConnection().
 * Many values come from the inherited session (current language, business unit, plant department,
 * locale, user), so the same call can return different results for different callers.
 */
@Repository
public class PDCleanCountDelivery extends PersistenceDelegate<CleanCountDelivery> {

	/**
	 * Source of loan amounts from unrelated delivery variation lines, which
	 * getCleanCountDeliveriesPerProdSizeFm subtracts from soil counts.
	 */
	private PDDeliveryVariations pdDeliveryVariations;
	/**
	 * Gives the rent amount per distribution point, product, size, finishing method and date,
	 * stored on each list entry as its circulating inventory.
	 */
	private PDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	/**
	 * Maps a business unit id to its plant id. The plant id is the fallback bound in place of a
	 * plant department when none is selected.
	 */
	private PDBusinessUnit pdBusinessUnit;
	private PDDepartment pdDepartment;
	/**
	 * Answers the INTERNALCALC and BATCHJOB module checks and the integer system settings that
	 * decide which SQL clauses and binds are used.
	 */
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	/**
	 * Assigns the SQL texts to the statement fields inherited from PersistenceDelegate. The column
	 * order of the insert and update strings is the order that createOrStore binds, and the select
	 * used for LOAD is the layout that loadInfo reads.
	 */
	public PDCleanCountDelivery() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Loads clean count records filtered by the selection criteria. The WHERE text comes from
	 * getSQLWhere, which turns property names into columns through getDBColumnByProperty. Each row
	 * becomes a CleanCountDelivery whose references hold only ids, plus the product code and
	 * description and the size and finishing method codes. If the query fails before the list is
	 * created, al is still null when it is returned.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			// getSQLSelectAll already ends in a WHERE clause with the join conditions, so the
			// extra criteria are attached with " AND " rather than " WHERE ".
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when criteria produced a WHERE text; with no criteria the
			// statement has no placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();
			// The fetch size only sets the starting capacity; the list grows past it as needed.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				// Column 1 (the id) has already been read, so the increment moves the cursor to
				// column 2, DISTRIBUTIONPOINT_ID.
				int index = 1;
				index++;
				CleanCountDelivery cleanCountDelivery = new CleanCountDelivery(id);
				long distributionPointId = rs.getLong(index++);
				// getLong returns 0 for SQL NULL, so wasNull is the only way to tell a missing
				// reference from id 0. A NULL foreign key leaves the reference null instead of
				// creating an object with id 0.
				if (rs.wasNull()) {
					cleanCountDelivery.setDistributionPoint(null);
				} else {
					cleanCountDelivery.setDistributionPoint(new DistributionPoint(distributionPointId));
				}
				long productId = rs.getLong(index++);
				if (rs.wasNull()) {
					cleanCountDelivery.setProduct(null);
				} else {
					cleanCountDelivery.setProduct(new Product(productId));
				}
				long sizeDefinitionId = rs.getLong(index++);
				if (rs.wasNull()) {
					cleanCountDelivery.setSizeDefinition(null);
				} else {
					cleanCountDelivery.setSizeDefinition(new SizeDefinition(sizeDefinitionId));
				}
				long finishingMethodId = rs.getLong(index++);
				if (rs.wasNull()) {
					cleanCountDelivery.setFinishingMethod(null);
				} else {
					cleanCountDelivery.setFinishingMethod(new FinishingMethod(finishingMethodId));
				}
				long packingNoteId = rs.getLong(index++);
				if (rs.wasNull()) {
					cleanCountDelivery.setPackingNote(null);
				} else {
					cleanCountDelivery.setPackingNote(new PackingNote(packingNoteId));
				}
				cleanCountDelivery.setQuantity(rs.getInt(index++));
				cleanCountDelivery.setQuantityCOG(rs.getInt(index++));
				cleanCountDelivery.setDeliveryDate(rs.getDate(index++));
				long workstationId = rs.getLong(index++);
				if (rs.wasNull()) {
					cleanCountDelivery.setWorkstation(null);
				} else {
					cleanCountDelivery.setWorkstation(new Workstation(workstationId));
				}
				long cleanroomBatchId = rs.getLong(index++);
				if (rs.wasNull()) {
					cleanCountDelivery.setCleanroomBatch(null);
				} else {
					cleanCountDelivery.setCleanroomBatch(new CleanroomBatch(cleanroomBatchId));
				}
				long sterilizationRunId = rs.getLong(index++);
				if (rs.wasNull()) {
					cleanCountDelivery.setSterilizationRun(null);
				} else {
					cleanCountDelivery.setSterilizationRun(new SterilizationRun(sterilizationRunId));
				}
				cleanCountDelivery.setSystemUserID(rs.getLong(index++));
				cleanCountDelivery.setTimestamp(rs.getTimestamp(index++));
				// The inner joins in getSQLSelectAll drop rows whose product, size or finishing
				// method id is NULL, so these getters return objects here. Columns 15 to 18 are
				// P.CODE, the product description subselect, S.CODE and F.CODE.
				cleanCountDelivery.getProduct().setCode(rs.getString(index++));
				// The description is stored under the session's current language, the same
				// language id that getSQLSelectAll passed to the description subselect.
				cleanCountDelivery.getProduct().addDescription(
						new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
				cleanCountDelivery.getSizeDefinition().setCode(rs.getString(index++));
				cleanCountDelivery.getFinishingMethod().setCode(rs.getString(index++));
				al.add(cleanCountDelivery);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Fills an existing object from the LOAD statement, reading columns 2 to 14 in the same layout
	 * as getCollection but without codes or descriptions. If no row matches the id, it throws an
	 * SQLException with vendor code 1403 and an empty message and state, which callers can test
	 * with getErrorCode.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, CleanCountDelivery po) throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			CleanCountDelivery cleanCountDelivery = po;
			// The record id fills the single placeholder of getSQLSelectOneRecord.
			stmt.setLong(1, cleanCountDelivery.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Starts at column 2 because column 1 is the id the object already carries.
				index = 2;
				long distributionPointId = rs.getLong(index++);
				if (rs.wasNull()) {
					cleanCountDelivery.setDistributionPoint(null);
				} else {
					cleanCountDelivery.setDistributionPoint(new DistributionPoint(distributionPointId));
				}
				long productId = rs.getLong(index++);
				if (rs.wasNull()) {
					cleanCountDelivery.setProduct(null);
				} else {
					cleanCountDelivery.setProduct(new Product(productId));
				}
				long sizeDefinitionId = rs.getLong(index++);
				if (rs.wasNull()) {
					cleanCountDelivery.setSizeDefinition(null);
				} else {
					cleanCountDelivery.setSizeDefinition(new SizeDefinition(sizeDefinitionId));
				}
				long finishingMethodId = rs.getLong(index++);
				if (rs.wasNull()) {
					cleanCountDelivery.setFinishingMethod(null);
				} else {
					cleanCountDelivery.setFinishingMethod(new FinishingMethod(finishingMethodId));
				}
				long packingNoteId = rs.getLong(index++);
				if (rs.wasNull()) {
					cleanCountDelivery.setPackingNote(null);
				} else {
					cleanCountDelivery.setPackingNote(new PackingNote(packingNoteId));
				}
				cleanCountDelivery.setQuantity(rs.getInt(index++));
				cleanCountDelivery.setQuantityCOG(rs.getInt(index++));
				cleanCountDelivery.setDeliveryDate(rs.getDate(index++));
				long workstationId = rs.getLong(index++);
				if (rs.wasNull()) {
					cleanCountDelivery.setWorkstation(null);
				} else {
					cleanCountDelivery.setWorkstation(new Workstation(workstationId));
				}
				long cleanroomBatchId = rs.getLong(index++);
				if (rs.wasNull()) {
					cleanCountDelivery.setCleanroomBatch(null);
				} else {
					cleanCountDelivery.setCleanroomBatch(new CleanroomBatch(cleanroomBatchId));
				}
				long sterilizationRunId = rs.getLong(index++);
				if (rs.wasNull()) {
					cleanCountDelivery.setSterilizationRun(null);
				} else {
					cleanCountDelivery.setSterilizationRun(new SterilizationRun(sterilizationRunId));
				}
				cleanCountDelivery.setSystemUserID(rs.getLong(index++));
				cleanCountDelivery.setTimestamp(rs.getTimestamp(index++));
			} else {
				throw new SQLException("", "", 1403);
			}
		} finally {
			// Only the result set is closed; the statement belongs to the caller.
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Shared binder for the insert and the update. On create, a new id is bound to position 1 and
	 * the 13 data columns follow at positions 2 to 14. On store, the data columns take positions 1
	 * to 13 and the record id takes position 14, matching the WHERE of getSQLUpdate. For example,
	 * SYSTEMUSER_ID is bound at 13 on create and at 12 on store. The method returns the new id on
	 * create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
			throws Exception {
		long id = 0;
		int index = 1;
		CleanCountDelivery cleanCountDelivery = (CleanCountDelivery) po;

		if (createOperation) {
			try {
				// The id comes from getTableNextID for CLEANCOUNTDELIVERY. Any failure is
				// rewrapped as an SQLException with the localized "msgFail_to_get_nextID" text and
				// the cause kept.
				id = getTableNextID(Transaction.getConnection(), "CLEANCOUNTDELIVERY");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			// The object takes its new id before the insert runs, so the caller's object already
			// carries the id.
			cleanCountDelivery.setID(id);
			stmt.setLong(1, cleanCountDelivery.getID());
			index++;
		}

		// Each optional reference is bound as a NUMERIC NULL when absent. The index is advanced
		// after the if/else so both branches use the same position.
		if (cleanCountDelivery.getDistributionPoint() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, cleanCountDelivery.getDistributionPoint().getID());
		}
		index++;

		if (cleanCountDelivery.getProduct() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, cleanCountDelivery.getProduct().getID());
		}
		index++;

		if (cleanCountDelivery.getSizeDefinition() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, cleanCountDelivery.getSizeDefinition().getID());
		}
		index++;

		if (cleanCountDelivery.getFinishingMethod() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, cleanCountDelivery.getFinishingMethod().getID());
		}
		index++;

		if (cleanCountDelivery.getPackingNote() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, cleanCountDelivery.getPackingNote().getID());
		}
		index++;

		stmt.setInt(index++, cleanCountDelivery.getQuantity());
		stmt.setInt(index++, cleanCountDelivery.getQuantityCOG());

		stmt.setDate(index++, cleanCountDelivery.getDeliveryDate());

		if (cleanCountDelivery.getWorkstation() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, cleanCountDelivery.getWorkstation().getID());
		}
		index++;

		if (cleanCountDelivery.getCleanroomBatch() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, cleanCountDelivery.getCleanroomBatch().getID());
		}
		index++;

		if (cleanCountDelivery.getSterilizationRun() == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, cleanCountDelivery.getSterilizationRun().getID());
		}
		index++;

		// The stored user is the sysUserID argument and the stored timestamp is the current server
		// time, not the values held on the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));

		// Only the update has a trailing id placeholder; on insert the id was bound at position 1.
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}

		int rows = stmt.executeUpdate();
		// An update that hits no row raises the same vendor code 1403 as loadInfo. The insert's
		// row count is not checked.
		if ((!createOperation) && (rows == 0)) {
			throw new SQLException("", "", 1403);
		}
		return id;
	}

	/**
	 * Delegates to createOrStore in insert mode and returns the newly assigned id.
	 */
	@Override
	public long create(PreparedStatement stmt, CleanCountDelivery po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Delegates to createOrStore in update mode; the returned 0 is discarded.
	 */
	@Override
	public void store(PreparedStatement stmt, CleanCountDelivery po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Built on each call, unlike the static statements, because the product description subselect
	 * embeds the current session language id. Its 18 columns are read in order by getCollection.
	 */
	private String getSQLSelectAll() {
		return "select A.CLEANCOUNTDELIVERY_ID, A.DISTRIBUTIONPOINT_ID, A.PRODUCT_ID, A.SIZEDEFINITION_ID, A.FINISHINGMETHOD_ID, A.PACKINGNOTE_ID, A.QUANTITY, "
				+ "A.QUANTITYCOG, A.DELIVERYDATE, A.WORKSTATION_ID, A.CLEANROOMBATCH_ID, A.STERILIZATIONRUN_ID, A.SYSTEMUSER_ID, A.TIMESTAMP, P.CODE, "
				+ getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", String.valueOf(getSession().getCurrentLanguage().getID()))
				+ ",S.CODE,F.CODE from CLEANCOUNTDELIVERY A, PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F where A.PRODUCT_ID = P.PRODUCT_ID AND A.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID AND A.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID ";
	}

	/**
	 * Selects the 14 table columns of one record by id, with the id as the only placeholder.
	 * loadInfo reads this layout.
	 */
	private static String getSQLSelectOneRecord() {
		return "select CLEANCOUNTDELIVERY_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PACKINGNOTE_ID, QUANTITY, "
				+ "QUANTITYCOG, DELIVERYDATE, WORKSTATION_ID, CLEANROOMBATCH_ID, STERILIZATIONRUN_ID, SYSTEMUSER_ID, TIMESTAMP from CLEANCOUNTDELIVERY"
				+ " where CLEANCOUNTDELIVERY_ID = ?";
	}

	/**
	 * getParams(14) supplies one placeholder for each of the 14 listed columns. createOrStore
	 * binds the new id first.
	 */
	private static String getSQLInsert() {
		return "insert into CLEANCOUNTDELIVERY (CLEANCOUNTDELIVERY_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PACKINGNOTE_ID, QUANTITY, "
				+ "QUANTITYCOG, DELIVERYDATE, WORKSTATION_ID, CLEANROOMBATCH_ID, STERILIZATIONRUN_ID, SYSTEMUSER_ID, TIMESTAMP ) values ( " + getParams(14) + " )";
	}

	/**
	 * Sets 13 columns and takes the record id as the 14th and last placeholder.
	 */
	private static String getSQLUpdate() {
		return "update CLEANCOUNTDELIVERY set DISTRIBUTIONPOINT_ID = ?, PRODUCT_ID = ?" + ", SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, PACKINGNOTE_ID = ?"
				+ ", QUANTITY = ?, QUANTITYCOG = ?, DELIVERYDATE = ?, WORKSTATION_ID = ?, " + " CLEANROOMBATCH_ID = ?, STERILIZATIONRUN_ID = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? " + " where CLEANCOUNTDELIVERY_ID = ? ";
	}

	private static String getSQLDelete() {
		return "delete from CLEANCOUNTDELIVERY where CLEANCOUNTDELIVERY_ID = ? ";
	}

	/**
	 * The FOR UPDATE select holds a row lock on the record until the transaction ends and returns
	 * its current user and timestamp.
	 */
	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from CLEANCOUNTDELIVERY where CLEANCOUNTDELIVERY_ID = ? for update ";
	}

	/**
	 * Maps the property names used in SelectionCriteria to columns under the alias A of
	 * getSQLSelectAll. Any other name throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("distributionPoint")) {
			return "A.DISTRIBUTIONPOINT_ID";
		} else if (property.equals("deliveryDate")) {
			return "A.DELIVERYDATE";
		} else if (property.equals("packingNote")) {
			return "A.PACKINGNOTE_ID";
		} else if (property.equals("STERILIZATIONRUN_ID")) {
			return "A.STERILIZATIONRUN_ID";
		} else {
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * Builds the first clean count list for one distribution point and delivery date. It runs one
	 * union of open or in-progress clean counts, unprocessed delivery variations and customer
	 * standard products, binds the three parts in order, and merges the rows per product, size and
	 * finishing method in buildCleanCountsList. Because al starts empty, a handled SQL failure
	 * returns an empty list.
	 */
	public List<CleanCountDelivery> getAllDeliveryVariationsAndCleanCounts(boolean fromCompletenessCheck, DistributionPoint distributionPoint, Date deliveryDate,
			long processingBusinessUnitId, long internalBusinessUnitId, long processingPlantDepartmentId, long internalPlantDepartmentId)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<CleanCountDelivery> al = new ArrayList();

		DTOCleanCountDeliveryParametersForSQL sqlParams = new DTOCleanCountDeliveryParametersForSQL(distributionPoint, deliveryDate, processingBusinessUnitId,
				internalBusinessUnitId, processingPlantDepartmentId, internalPlantDepartmentId);

		try {
			// The processing plant id is always looked up. The internal plant id is looked up only
			// with INTERNALCALC and is -1 otherwise. getPlantDepartmentInfo falls back to these
			// when no plant department id is positive.
			sqlParams.setProcessingPlantID(pdBusinessUnit.getPlantIdForBusinessUnitId(processingBusinessUnitId));
			sqlParams.setInternalPlantID(systemSettingsAndModulesMgr.hasModule(ABSModules.INTERNALCALC)
					? pdBusinessUnit.getPlantIdForBusinessUnitId(internalBusinessUnitId) : -1);

			// The statement text depends on the same processing business unit and plant department
			// ids that the binders test, so both sides add or skip the same placeholders.
			String sqlStatement = getSqlForDeliveryVariationsAndCleanCounts(processingBusinessUnitId, processingPlantDepartmentId, internalPlantDepartmentId);

			stmt = con.prepareStatement(sqlStatement);

			// Each binder returns the next free index, so the three union parts are bound back to
			// back. The standard-deliveries part is last, and its end index is not needed.
			int idx = 1;
			idx = bindVariablesForCleanCountDeliveries(fromCompletenessCheck, sqlParams, stmt, idx);
			idx = bindVariablesForDeliveryVariations(fromCompletenessCheck, sqlParams, stmt, idx);
			bindVariablesForStandardDeliveries(fromCompletenessCheck, sqlParams, stmt, idx);

			rs = stmt.executeQuery();
			// The distribution point id is applied to every entry, because none of the union parts
			// selects it.
			al = buildCleanCountsList(deliveryDate, rs, distributionPoint.getID());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Binds the clean count part in the order getSqlForCleanCountDeliveries writes its
	 * placeholders. The correlated variation-sum subselect comes first (distribution point,
	 * business unit, date, optional reject subtype, status, date, optional plant department). Then
	 * come the outer CLEANCOUNTDELIVERY filter (distribution point, date, status, date) and
	 * finally the customer-activity or plant-department block.
	 */
	private int bindVariablesForCleanCountDeliveries(boolean fromCompletenessCheck, DTOCleanCountDeliveryParametersForSQL sqlParams, PreparedStatement stmt,
			int idx) throws SQLException {
		long statusPackingNoteInProgress = getStatusForPackingNoteInProgress();
		boolean hasInternalCalc = systemSettingsAndModulesMgr.hasModule(ABSModules.INTERNALCALC);
		long currentBusinessUnitID = getSession().getCurrentBusinessUnit().getID();

		stmt.setLong(idx++, sqlParams.getDistributionPoint().getID()); // c distrib point, 1x
		// The current business unit fills the subselect's business unit slot. Depending on
		// INTERNALCALC, that slot compares INTERNALPROCESSINGBU_ID or PROCESSBUSINESSUNIT_ID.
		stmt.setLong(idx++, currentBusinessUnitID); // c projbu, 1x

		stmt.setDate(idx++, sqlParams.getDeliveryDate()); // c deliverydate, 1x
		// The SQL side adds "SOILCOUNTSUBTYPE <> ?" only when this setting is 1. Both sides read
		// the setting through getIntValueForSystemSetting, so the placeholder counts stay aligned.
		if (getIntValueForSystemSetting("NODELIVERYOFREJECTS") == 1) {
			stmt.setInt(idx++, 3); // for soilcount subtype rejects
		}
		stmt.setLong(idx++, statusPackingNoteInProgress); // status packingnote 1x
		stmt.setDate(idx++, sqlParams.getDeliveryDate()); // deliverydate., 1x

		// The plant department placeholder exists in the subselect only when a processing business
		// unit is selected. It holds a plant department id when one is set, otherwise a plant id
		// (see getPlantDepartmentInfo).
		if (sqlParams.getProcessingBusinessUnitId() > 0) {
			stmt.setLong(idx++, getPlantDepartmentInfo(sqlParams, hasInternalCalc)); // plant departm.
		}

		// clean count deliveries
		stmt.setLong(idx++, sqlParams.getDistributionPoint().getID()); // distr point, 1x
		// Outer filter "A.DELIVERYDATE <= ?". The next two binds fill the status and date of the
		// in-progress packing note subselect.
		stmt.setDate(idx++, sqlParams.getDeliveryDate());
		stmt.setLong(idx++, statusPackingNoteInProgress); // 1x
		stmt.setDate(idx++, sqlParams.getDeliveryDate()); // 1x

		// Appends the customer-activity binds (selected business unit) or the 11 plant department
		// validation binds (BATCHJOB with INTERNALCALC and no business unit).
		idx = bindBusinessUnitAndDepartment(fromCompletenessCheck, sqlParams, stmt, idx);
		return idx;
	}

	/**
	 * Binds the delivery variation part in the order of getSqlForDeliveryVariations: distribution
	 * point, business unit, date, optional reject subtype, then status and date for the
	 * in-progress packing note CASE. Next come date, status and date for the NOT EXISTS check
	 * against clean counts, then the customer-activity block, and last the plant department.
	 */
	private int bindVariablesForDeliveryVariations(boolean fromCompletenessCheck, DTOCleanCountDeliveryParametersForSQL sqlParams, PreparedStatement stmt,
			int idx) throws SQLException {
		long statusPackingNoteInProgress = getStatusForPackingNoteInProgress();
		boolean hasInternalCalc = systemSettingsAndModulesMgr.hasModule(ABSModules.INTERNALCALC);
		long currentBusinessUnitID = getSession().getCurrentBusinessUnit().getID();

		stmt.setLong(idx++, sqlParams.getDistributionPoint().getID()); // delvar distrib point, 1x
		// With INTERNALCALC the current business unit is bound. Otherwise the selected processing
		// business unit is bound when positive, else the current one. For example, a processing
		// unit of 0 without INTERNALCALC binds the session's business unit.
		if (hasInternalCalc) {
			stmt.setLong(idx++, currentBusinessUnitID); // current projbu, 1x
		} else {
			stmt.setLong(idx++, sqlParams.getProcessingBusinessUnitId() > 0 ? sqlParams.getProcessingBusinessUnitId() : currentBusinessUnitID); // selected projbu, 1x
		}

		stmt.setDate(idx++, sqlParams.getDeliveryDate()); // deliv var delivdate, 1x
		if (getIntValueForSystemSetting("NODELIVERYOFREJECTS") == 1) {
			stmt.setInt(idx++, 3); // for soilcount subtype rejects
		}

		stmt.setLong(idx++, statusPackingNoteInProgress); // statusPackingNoteInProgress, 1x

		// This date closes the packing note CASE. The next three values fill "D.DELIVERYDATE <= ?"
		// and the status and date of the packing note list inside NOT EXISTS.
		stmt.setDate(idx++, sqlParams.getDeliveryDate()); // delvar delivdate, 1x
		stmt.setDate(idx++, sqlParams.getDeliveryDate()); // ccd delivdate, 1x
		stmt.setLong(idx++, statusPackingNoteInProgress); // statusPackingNoteInProgress, 1x
		stmt.setDate(idx++, sqlParams.getDeliveryDate()); // ccd packingnote delivdate, 1x
		idx = bindBusinessUnitAndDepartment(fromCompletenessCheck, sqlParams, stmt, idx);

		// Here the plant department filter follows the CUSTOMERACTIVITIES clause, so it is bound
		// after bindBusinessUnitAndDepartment. In the clean count part it is bound before, because
		// it sits inside the leading subselect.
		if (sqlParams.getProcessingBusinessUnitId() > 0) {
			stmt.setLong(idx++, getPlantDepartmentInfo(sqlParams, systemSettingsAndModulesMgr.hasModule(ABSModules.INTERNALCALC))); // plant departm., 1x
		}
		return idx;
	}

	/**
	 * Binds the standard delivery part of getSqlForStandardDeliveries: customer, two date bounds
	 * of the active window, and the distribution point of the standard delivery, followed by the
	 * shared business unit block.
	 */
	private void bindVariablesForStandardDeliveries(boolean fromCompletenessCheck, DTOCleanCountDeliveryParametersForSQL sqlParams, PreparedStatement stmt,
			int idx) throws SQLException {
		// The distribution point must carry its department, and the department its customer. The
		// chain is dereferenced here and again in bindBusinessUnitAndDepartment.
		stmt.setLong(idx++, sqlParams.getDistributionPoint().getDepartment().getCustomer().getID()); // cust id of distr point
		stmt.setDate(idx++, sqlParams.getDeliveryDate()); // valid date <=
		stmt.setDate(idx++, sqlParams.getDeliveryDate()); // valid date >=
		stmt.setLong(idx++, sqlParams.getDistributionPoint().getID()); // distr point id
		bindBusinessUnitAndDepartment(fromCompletenessCheck, sqlParams, stmt, idx);
	}

	/**
	 * Chooses the value for the plant department placeholder. With INTERNALCALC it uses the
	 * internal plant department id if positive, else the internal plant id. Without it, the same
	 * rule applies to the processing ids. For example, processing department 0 and processing
	 * plant 7 give 7, which fits the "? = (select PD.PLANT_ID ...)" form the SQL builders emit
	 * when the department id is not positive.
	 */
	private static long getPlantDepartmentInfo(DTOCleanCountDeliveryParametersForSQL sqlParams, boolean hasInternalCalc) {
		if (hasInternalCalc) {
			return sqlParams.getInternalPlantDepartmentId() > 0 ? sqlParams.getInternalPlantDepartmentId() : sqlParams.getInternalPlantID();
		} else {
			return sqlParams.getProcessingPlantDepartmentId() > 0 ? sqlParams.getProcessingPlantDepartmentId() : sqlParams.getProcessingPlantID();
		}
	}

	/**
	 * Reads the union rows. Each row has 15 columns: id, product, size, finishing method, soil
	 * count, quantity, quantityCOG, product code, unique pool flag, product description, size
	 * code, finishing method code, packing note id, size description, finishing method
	 * description. Rows are folded into one CleanCountDelivery per product, size and finishing
	 * method. Because the result comes from HashMap values, the SQL sort order is not kept in the
	 * returned list.
	 */
	private List<CleanCountDelivery> buildCleanCountsList(Date deliveryDate, ResultSet rs, long distributionPointID) throws SQLException, ServerArchipelException {
		List<CleanCountDelivery> al = new ArrayList();

		long id = 0, packingNoteId = 0;
		HashMap<String, CleanCountDelivery> ccdHashSet = new HashMap<String, CleanCountDelivery>();
		String ccdHashKey = null;
		CleanCountDelivery ccd = null;
		int newSoilCount = 0;

		while (rs.next()) {
			int idx = 1;

			// Column 1 is max(CLEANCOUNTDELIVERY_ID) for clean count rows and 0 for variation and
			// standard rows.
			id = rs.getLong(idx++);
			ccd = new CleanCountDelivery(id);
			ccd.setDistributionPoint(new DistributionPoint(distributionPointID));
			ccd.setProduct(new Product(rs.getLong(idx++)));
			ccd.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
			ccd.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
			// For clean count rows, column 5 is the correlated sum of open variations for the key;
			// for variation rows it is sum(C.AMOUNT); for standard rows it is 0.
			ccd.setSoilCount(rs.getInt(idx++));
			ccd.setQuantity(rs.getInt(idx++));
			ccd.setQuantityCOG(rs.getInt(idx++));
			ccd.getProduct().setCode(rs.getString(idx++));
			ccd.getProduct().setUniquePoolItem("Y".equals(rs.getString(idx++)));
			ccd.getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
			ccd.getSizeDefinition().setCode(rs.getString(idx++));
			ccd.getFinishingMethod().setCode(rs.getString(idx++));

			// One rent amount lookup is made per row, and it becomes the row's circulating
			// inventory.
			int circInventory = pdRentalQuantityAdjustment.getRentAmountForProduct(distributionPointID, ccd.getProduct().getID(), ccd.getSizeDefinition().getID(),
					ccd.getFinishingMethod().getID(), deliveryDate);
			ccd.setCirculatingInventory(circInventory);

			// Column 13 is A.PACKINGNOTE_ID for clean count rows and the literal 0 for the other
			// parts. A NULL packing note is also mapped to 0 below.
			packingNoteId = rs.getLong(idx++);

			if (rs.wasNull()) { // if entry was found from variation
				packingNoteId = 0;
			}

			// A row already on a packing note loses its id and gets systemUserID -1. Within this
			// list, -1 marks such rows and 1 marks open records and variation or standard rows.
			// The merge below tests these markers.
			if (packingNoteId > 0) { // where clean count was already delivered
				ccd.setID(0);
				ccd.setSystemUserID(-1);
			} else {
				ccd.setSystemUserID(1);
			}

			ccd.getSizeDefinition().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
			ccd.getFinishingMethod().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx)));

			ccdHashKey = ccd.getProduct().getID() + "_" + ccd.getSizeDefinition().getID() + "_" + ccd.getFinishingMethod().getID();

			CleanCountDelivery existingProduct = ccdHashSet.get(ccdHashKey);

			// The first row of a key is kept and later rows are merged into it. The SQL order "2,
			// 3, 4, 1 desc, 5 desc" puts clean count rows (column 1 > 0) before variation and
			// standard rows (column 1 = 0) of the same key.
			if (existingProduct == null) {
				ccdHashSet.put(ccdHashKey, ccd);
				continue;
			} else {
				// add the soilcounts of both objects
				newSoilCount = existingProduct.getSoilCount() + ccd.getSoilCount();
				// Clean count rows of one key all carry the same variation subselect sum, so
				// adding a second one would count it twice; the first value is kept instead. For
				// example, two clean count rows with soil 10 each give 10, while a clean count row
				// with 10 followed by a standard row with 0 gives 10 + 0.
				if ((ccd.getID() > 0) || ((ccd.getID() == 0) && (ccd.getSystemUserID() < 0))) { // second entry was coming from cleancountdelivery
					// set the new soilcount to the soilcount of the first
					newSoilCount = existingProduct.getSoilCount();
				}
				existingProduct.setSoilCount(newSoilCount);
				// Quantities of all rows of a key are added. For example, 6 on an in-progress
				// packing note plus 3 open gives 9.
				existingProduct.setQuantity(existingProduct.getQuantity() + ccd.getQuantity());

				// first object is a clean count already on a packing note (id 0): take the id of the
				// open clean count record (no packing note) so that saving updates it; variation and
				// standard rows (id 0) carry no valid id
				if ((packingNoteId == 0) && (ccd.getID() > 0) && (existingProduct.getSystemUserID() < 0)) {
					existingProduct.setID(ccd.getID());
				}
			}
		}

		al.addAll(ccdHashSet.values());
		return al;
	}

	/**
	 * Looks up the status id of packing note category "PN", code "20", from the application server
	 * cache in the session locale. On failure it only logs and returns -1, which is then bound
	 * into every in-progress STATUS_ID slot.
	 */
	private long getStatusForPackingNoteInProgress() {
		long statusPackingNoteInProgress = -1;
		try {
			statusPackingNoteInProgress = appServerCache.getStatusID("PN", "20", getSession().getLocale());
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error reading status in progress!");
		}
		return statusPackingNoteInProgress;
	}

	/**
	 * Builds the full table. First the merged list from getAllDeliveryVariationsAndCleanCounts is
	 * indexed by key, with loans subtracted. Then a second union of variations and standard
	 * deliveries adds not-soil and standard counts and any keys not yet present. Finally, each
	 * entry's quantity and COG are deducted by calculateAmountsForDisplayInTable.
	 */
	public List<CleanCountDelivery> getAllRecordsForCleanCountTable(boolean fromCompletenessCheck, DistributionPoint distributionPoint, Date deliveryDate,
			long processingBusinessUnitId, long internalBusinessUnitId, long processingPlantDepartmentId, long internalPlantDepartmentId)
			throws ServerArchipelException {
		List<CleanCountDelivery> firstList = getAllDeliveryVariationsAndCleanCounts(fromCompletenessCheck, distributionPoint, deliveryDate, processingBusinessUnitId,
				internalBusinessUnitId, processingPlantDepartmentId, internalPlantDepartmentId);

		// index the clean counts by product, size and finishing method
		HashMap<String, CleanCountDelivery> cleanCountDeliveriesPerProdSizeFm = getCleanCountDeliveriesPerProdSizeFm(distributionPoint.getID(), deliveryDate,
				firstList, distributionPoint.getDepartment().getCustomer().getID());

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<CleanCountDelivery> al = new ArrayList();

		DTOCleanCountDeliveryParametersForSQL sqlParams = new DTOCleanCountDeliveryParametersForSQL(distributionPoint, deliveryDate, processingBusinessUnitId,
				internalBusinessUnitId, processingPlantDepartmentId, internalPlantDepartmentId);

		try {
			// The second statement uses its own SQL and binders (…ShowAllInOutscanSort). Its
			// placeholder order differs from the first query's.
			String sqlStatement = getSqlForDeliveryVariationsAndCleanCountsShowAllInOutscanSort(processingBusinessUnitId);
			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			idx = bindVariablesForDeliveryVariationsShowAllInOutscanSort(fromCompletenessCheck, sqlParams, stmt, idx);
			bindVariablesForStandardDeliveriesShowAllInOutscanSort(fromCompletenessCheck, sqlParams, stmt, idx);

			rs = stmt.executeQuery();
			// The result set layout has an origin column in front: 1 for variation rows and 2 for
			// standard delivery rows.
			setUpCleanCountDeliveryObj(distributionPoint.getID(), deliveryDate, cleanCountDeliveriesPerProdSizeFm, rs);

			al.addAll(cleanCountDeliveriesPerProdSizeFm.values());
			// Deduction runs after all counts are merged, because it consumes the standard, soil
			// and not-soil counts in that order.
			calculateAmountsForDisplayInTable(al);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Binds in the order of getSqlForDeliveryVariationsShowAllInOutscanSort: distribution point,
	 * current business unit, delivery date, in-progress status, packing note date, then the shared
	 * business unit block.
	 */
	private int bindVariablesForDeliveryVariationsShowAllInOutscanSort(boolean fromCompletenessCheck, DTOCleanCountDeliveryParametersForSQL sqlParams,
			PreparedStatement stmt, int idx) throws SQLException {
		stmt.setLong(idx++, sqlParams.getDistributionPoint().getID());
		stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
		stmt.setDate(idx++, sqlParams.getDeliveryDate());
		stmt.setLong(idx++, getStatusForPackingNoteInProgress());
		stmt.setDate(idx++, sqlParams.getDeliveryDate());
		return bindBusinessUnitAndDepartment(fromCompletenessCheck, sqlParams, stmt, idx);
	}

	/**
	 * Binds 16 values in the order of getSqlForStandardDeliveriesShowAllInOutscanSort:
	 * distribution point, weekday for SVA.DAY_ID, packing note date, then three week values for
	 * the weekly stop. Next come year/week pairs for the year-bound stop (year, week, year, year,
	 * week, year), then four dates for the date-range stop and the DATEACTIVE/DATEINACTIVE window.
	 */
	private void bindVariablesForStandardDeliveriesShowAllInOutscanSort(boolean fromCompletenessCheck, DTOCleanCountDeliveryParametersForSQL sqlParams,
			PreparedStatement stmt, int idx) throws SQLException {
		stmt.setLong(idx++, sqlParams.getDistributionPoint().getID());
		stmt.setInt(idx++, ABSDateUtils.getABSDayOfWeek(sqlParams.getDeliveryDate()));
		stmt.setDate(idx++, sqlParams.getDeliveryDate());
		// The same week number fills the "between", "> start" and "< end" slots of the weekly stop
		// condition.
		stmt.setInt(idx++, ABSDateUtils.getWeekNumber(sqlParams.getDeliveryDate()));
		stmt.setInt(idx++, ABSDateUtils.getWeekNumber(sqlParams.getDeliveryDate()));
		stmt.setInt(idx++, ABSDateUtils.getWeekNumber(sqlParams.getDeliveryDate()));
		// This order follows the YWS clause: start year, start week, start year again, end year,
		// end week, end year again.
		stmt.setInt(idx++, ABSDateUtils.getYearNumberOfWeek(sqlParams.getDeliveryDate()));
		stmt.setInt(idx++, ABSDateUtils.getWeekNumber(sqlParams.getDeliveryDate()));
		stmt.setInt(idx++, ABSDateUtils.getYearNumberOfWeek(sqlParams.getDeliveryDate()));
		stmt.setInt(idx++, ABSDateUtils.getYearNumberOfWeek(sqlParams.getDeliveryDate()));
		stmt.setInt(idx++, ABSDateUtils.getWeekNumber(sqlParams.getDeliveryDate()));
		stmt.setInt(idx++, ABSDateUtils.getYearNumberOfWeek(sqlParams.getDeliveryDate()));
		stmt.setDate(idx++, sqlParams.getDeliveryDate());
		stmt.setDate(idx++, sqlParams.getDeliveryDate());
		stmt.setDate(idx++, sqlParams.getDeliveryDate());
		stmt.setDate(idx++, sqlParams.getDeliveryDate());
		bindBusinessUnitAndDepartment(fromCompletenessCheck, sqlParams, stmt, idx);
	}

	/**
	 * Binds the business unit block that every union part appends. With a processing business
	 * unit, it binds the customer and then either processing and, with INTERNALCALC, internal
	 * units (completeness check) or a single unit. Without one, and with both INTERNALCALC and
	 * BATCHJOB, it binds the 11 values of getSqlForPlantDepartmentValidation. Otherwise nothing is
	 * bound. It returns the next free index.
	 */
	private int bindBusinessUnitAndDepartment(boolean fromCompletenessCheck, DTOCleanCountDeliveryParametersForSQL sqlParams, PreparedStatement stmt, int idx)
			throws SQLException {
		boolean hasInternalCalc = systemSettingsAndModulesMgr.hasModule(ABSModules.INTERNALCALC);
		long customerID = sqlParams.getDistributionPoint().getDepartment().getCustomer().getID();
		long departmentID = sqlParams.getDistributionPoint().getDepartment().getID();
		long currentPlantDepartmentID = getSession().getCurrentPlantDepartmentID();
		long currentBusinessUnitID = getSession().getCurrentBusinessUnit().getID();

		// This test must mirror the "processingBusinessUnitId > 0" branch of the SQL builders; a
		// mismatch shifts every later placeholder.
		if (sqlParams.getProcessingBusinessUnitId() > 0) {
			stmt.setLong(idx++, customerID);

			if (fromCompletenessCheck) {
				stmt.setLong(idx++, sqlParams.getProcessingBusinessUnitId());
				if (hasInternalCalc) {
					stmt.setLong(idx++, sqlParams.getInternalBusinessUnitId());
				}
			} else {
				// Outside the completeness check, INTERNALCALC binds the session business unit
				// into the CA.PROCESSBUSINESSUNIT_ID slot; otherwise the selected processing unit
				// is bound.
				stmt.setLong(idx++, hasInternalCalc ? currentBusinessUnitID : sqlParams.getProcessingBusinessUnitId());
			}
		} else {
			if (hasInternalCalc && systemSettingsAndModulesMgr.hasModule(ABSModules.BATCHJOB)) { // no validation for processbu, but plant departm. still needs to be
				// checked
				stmt.setLong(idx++, customerID);
				stmt.setLong(idx++, currentBusinessUnitID);
				stmt.setLong(idx++, departmentID);
				stmt.setLong(idx++, currentPlantDepartmentID);

				stmt.setLong(idx++, customerID);
				stmt.setLong(idx++, currentBusinessUnitID);
				stmt.setLong(idx++, departmentID);
				stmt.setLong(idx++, currentPlantDepartmentID);
				stmt.setLong(idx++, currentPlantDepartmentID);
				stmt.setLong(idx++, customerID);
				stmt.setLong(idx++, currentBusinessUnitID);
			}
		}
		return idx;
	}

	/**
	 * Reads the second query's 16 columns: origin, key ids, soil/quantity/COG (always 0), codes,
	 * unique pool flag, product description, not-soil count, standard count and the two
	 * descriptions. Keys not yet in the map are added with id -1. For existing keys, only the
	 * count that the row's origin supplies is copied.
	 */
	private void setUpCleanCountDeliveryObj(long distributionPointID, Date deliveryDate, HashMap<String, CleanCountDelivery> cleanCountDeliveriesPerProdSizeFm,
			ResultSet rs) throws SQLException, ServerArchipelException {
		int origin = 0;
		CleanCountDelivery ccd = null;
		while (rs.next()) {
			int indx = 1;
			origin = rs.getInt(indx++);
			// Id -1 marks entries known only from variations or standard deliveries.
			ccd = new CleanCountDelivery(-1);
			ccd.setDistributionPoint(new DistributionPoint(distributionPointID));
			ccd.setProduct(new Product(rs.getLong(indx++)));
			ccd.setSizeDefinition(new SizeDefinition(rs.getLong(indx++)));
			ccd.setFinishingMethod(new FinishingMethod(rs.getLong(indx++)));
			ccd.setSoilCount(rs.getInt(indx++));
			ccd.setQuantity(rs.getInt(indx++));
			ccd.setQuantityCOG(rs.getInt(indx++));
			ccd.getProduct().setCode(rs.getString(indx++));
			ccd.getProduct().setUniquePoolItem("Y".equals(rs.getString(indx++)));
			ccd.getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(indx++)));
			ccd.getSizeDefinition().setCode(rs.getString(indx++));
			ccd.getFinishingMethod().setCode(rs.getString(indx++));
			// Column 13 is sum(C.AMOUNT) for origin 1 rows and 0 otherwise. Column 14 is
			// sum(SVA.AMOUNT) for origin 2 rows and 0 otherwise.
			ccd.setNotSoilCount(rs.getInt(indx++));
			ccd.setStandardCount(rs.getInt(indx++));
			ccd.getSizeDefinition().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(indx++)));
			ccd.getFinishingMethod().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(indx)));
			int circInventory = pdRentalQuantityAdjustment.getRentAmountForProduct(distributionPointID, ccd.getProduct().getID(), ccd.getSizeDefinition().getID(),
					ccd.getFinishingMethod().getID(), deliveryDate);

			ccd.setCirculatingInventory(circInventory);

			String hashKey = ccd.getProduct().getID() + "_" + ccd.getSizeDefinition().getID() + "_" + ccd.getFinishingMethod().getID();
			Object o = cleanCountDeliveriesPerProdSizeFm.get(hashKey);

			// A new key keeps both counts as read, so an origin 1 row carries its not-soil count
			// and a later origin 2 row of the same key sets the standard count on it.
			if (o == null) {
				cleanCountDeliveriesPerProdSizeFm.put(hashKey, ccd);
				continue;
			}

			CleanCountDelivery existingProduct = (CleanCountDelivery) o;
			// The soil count, quantities and id of an existing entry stay as the first query set
			// them; only the not-soil or the standard count is taken from this row.
			if (origin == 1) {
				existingProduct.setNotSoilCount(ccd.getNotSoilCount());
			} else if (origin == 2) {
				existingProduct.setStandardCount(ccd.getStandardCount());
			}
		}
	}

	/**
	 * Indexes the first list by product, size and finishing method. For entries with a positive
	 * soil count, it subtracts the amount already delivered as unrelated loans and fetches the
	 * circulating inventory again. The map starts sized to the list, and keys are unique because
	 * buildCleanCountsList already merged per key.
	 */
	private HashMap<String, CleanCountDelivery> getCleanCountDeliveriesPerProdSizeFm(long distributionPointID, Date deliveryDate, List<CleanCountDelivery> firstList,
			long customerID) throws ServerArchipelException {
		HashMap<String, CleanCountDelivery> cleanCountDeliveriesPerProdSizeFm = new HashMap(firstList.size());

		for (int i = 0; i < firstList.size(); i++) {

			CleanCountDelivery ccd = firstList.get(i);

			long prod_id = ccd.getProduct().getID();
			long size_id = ccd.getSizeDefinition().getID();
			long fm_id = ccd.getFinishingMethod().getID();

			if (ccd.getSoilCount() > 0) {
				// check whether the delivery variations already contain lines that are flagged as loans
				// (unrelated lines!)
				int unrelatedLoan = pdDeliveryVariations.getDeliveryAmountFromUnrelatedLoan(deliveryDate, prod_id, size_id, customerID, distributionPointID);
				// For example, soil 12 with an unrelated loan of 5 becomes 7. A loan larger than
				// the soil count gives a negative value.
				ccd.setSoilCount(ccd.getSoilCount() - unrelatedLoan);

				int circInventory = pdRentalQuantityAdjustment.getRentAmountForProduct(distributionPointID, prod_id, size_id, fm_id, deliveryDate);
				ccd.setCirculatingInventory(circInventory);
			}

			cleanCountDeliveriesPerProdSizeFm.put(prod_id + "_" + size_id + "_" + ccd.getFinishingMethod().getID(), ccd);
		}
		return cleanCountDeliveriesPerProdSizeFm;
	}

	/**
	 * subtract the qty and cog amount of each CCD from its standard, soil and not-soil counts.
	 */
	public void calculateAmountsForDisplayInTable(List<CleanCountDelivery> list) {
		// Quantity is deducted before quantityCOG, so the COG amount works on what the quantity
		// left.
		for (int i = 0; i < list.size(); i++) {
			CleanCountDelivery ccd = list.get(i);
			calculateAmounts(ccd, ccd.getQuantity());
			calculateAmounts(ccd, ccd.getQuantityCOG());
		}
	}

	/**
	 * Consumes the quantity from the standard count first, then from soil, then from not-soil. For
	 * example, standard 5, soil 4, not-soil 6 and quantity 7 give standard 0 and soil 2. A
	 * following COG of 3 finds 0 + 2 < 3, so toBeDel = 8 and not-soil becomes 5. A quantity at or
	 * above the total sets all three to 0.
	 */
	private void calculateAmounts(CleanCountDelivery ccd, int quantity) {
		if (ccd.getStandardCount() >= quantity) {
			ccd.setStandardCount(ccd.getStandardCount() - quantity);
		} else if ((ccd.getStandardCount() + ccd.getSoilCount()) >= quantity) {
			ccd.setSoilCount(ccd.getStandardCount() + ccd.getSoilCount() - quantity);
			ccd.setStandardCount(0);
		} else { // not enough loan
			int toBeDel = ccd.getStandardCount() + ccd.getSoilCount() + ccd.getNotSoilCount();
			// With nothing left over, all three counts are cleared rather than made negative.
			if (quantity >= toBeDel) {
				ccd.setStandardCount(0);
				ccd.setSoilCount(0);
				ccd.setNotSoilCount(0);
			} else {
				ccd.setStandardCount(0);
				ccd.setSoilCount(0);
				ccd.setNotSoilCount(toBeDel - quantity);
			}
		}
	}

	// delivery variations and standard deliveries
	private String getSqlForDeliveryVariationsAndCleanCountsShowAllInOutscanSort(long processingBusinessUnitId) {
		// The flags and the language are read once and passed to both parts, so both SQL parts use
		// the same values.
		boolean hasInternalCalc = systemSettingsAndModulesMgr.hasModule(ABSModules.INTERNALCALC);
		boolean hasBatchJob = systemSettingsAndModulesMgr.hasModule(ABSModules.BATCHJOB);
		long languageID = getSession().getCurrentLanguage().getID();

		// The order "2, 3, 4, 1" groups rows by key, with origin 1 (variations) before origin 2
		// (standard deliveries).
		return getSqlForDeliveryVariationsShowAllInOutscanSort(processingBusinessUnitId, hasInternalCalc, hasBatchJob, languageID) + " union all "
				+ getSqlForStandardDeliveriesShowAllInOutscanSort(processingBusinessUnitId, hasInternalCalc, hasBatchJob, languageID) + " order by 2, 3, 4, 1";
	}

	/**
	 * Selects origin 2 rows: products of the distribution point's standard delivery for the
	 * weekday, summed from STANDARDDELIVERYAMOUNT. A key is skipped when a packing note for that
	 * date already has standard or variation amounts for it, or when a weekly, year-bound or
	 * date-range temporary stop covers the date. The line must also be active on the date.
	 */
	private String getSqlForStandardDeliveriesShowAllInOutscanSort(long processingBusinessUnitId, boolean hasInternalCalc, boolean hasBatchJob, long languageID) {
		// A stop whose start week is above its end week wraps over the year end. For example,
		// start 50 and end 3 match week 52 (52 > 50) and week 2 (2 < 3).
		String standardDeliveries = "select 2, PD.PRODUCT_ID, PD.SIZEDEFINITION_ID, PD.FINISHINGMETHOD_ID, 0, \n       0, 0, \n       P.CODE, P.UNIQUEPOOLITEM, "
				+ getCFsDescriptionSubSelect("PD.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + // prod.decription
				"       , S.CODE, F.CODE, 0, sum(SVA.AMOUNT), \n" + getCFsDescriptionSubSelect("PD.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(languageID))
				+ ", \n" + getCFsDescriptionSubSelect("PD.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf(languageID)) + // finishing method desc.
				"from PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F, \n" + "     STANDARDDELIVERYAMOUNT SVA, STANDARDDELIVERYLINE SVL, STANDARDDELIVERY SV, PRODUCTLISTPERDISTRIBPOINT PD \n"
				+ "where SV.DISTRIBUTIONPOINT_ID = ? \n" + "      AND SVA.DAY_ID = ? \n"
				+ "      AND SVL.PRODUCTLISTPERDISTRIBPOINT_ID = PD.PRODUCTLISTPERDISTRIBPOINT_ID \n"
				+ "      AND PD.DISTRIBUTIONPOINT_ID = SV.distributionpoint_id \n"
				+ "      AND SVA.STANDARDDELIVERYLINE_ID = SVL.STANDARDDELIVERYLINE_ID " + "      AND SVL.STANDARDDELIVERY_ID = SV.STANDARDDELIVERY_ID \n"
				+ "      AND not exists (select /*+index(PN XIE13PACKINGNOTE)*/ PN.Packingnote_Id from packingnote PN \n"
				+ "                      where exists \n" + "                            (select /*+index(PNL XAK2PACKINGNOTELINE)*/ PNL.PACKINGNOTELINE_ID from PACKINGNOTELINE PNL \n"
				+ "                             where PNL.PRODUCT_ID = PD.PRODUCT_ID \n" + "                                   AND (PNL.STANDARDAMOUNT > 0 OR PNL.VARIATIONAMOUNT > 0) \n"
				+ "                                   AND PNL.SIZEDEFINITION_ID = PD.SIZEDEFINITION_ID \n"
				+ "                                   AND PNL.FINISHINGMETHOD_ID = PD.FINISHINGMETHOD_ID \n" + "                                   AND PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID \n"
				+ "                             ) \n" + "                            AND PN.DELIVERYDATE = ? \n"
				+ "                            AND PN.DISTRIBUTIONPOINT_ID = SV.DISTRIBUTIONPOINT_ID \n" + "                     ) \n"
				+ "      and not exists (select 1 from TEMPORARYDELIVERYSTOP WS \n" + "                      where WS.STANDARDDELIVERYLINE_ID = SVL.STANDARDDELIVERYLINE_ID \n"
				+ "                            and ((WS.TEMPORARYSTOPSTARTWEEK <= WS.TEMPORARYSTOPENDWEEK and ? between WS.TEMPORARYSTOPSTARTWEEK and WS.TEMPORARYSTOPENDWEEK) \n"
				+ "                                  or \n" + "                                 (WS.TEMPORARYSTOPSTARTWEEK > WS.TEMPORARYSTOPENDWEEK and (? > WS.TEMPORARYSTOPSTARTWEEK or ? < WS.TEMPORARYSTOPENDWEEK)) \n"
				+ "                                ) \n" + "                     ) \n"
				+ "      and not exists (select 1 from TEMPORARYDELIVERYSTOP YWS \n" + "                      where YWS.STANDARDDELIVERYLINE_ID = SVL.STANDARDDELIVERYLINE_ID \n"
				+ "                            and ( (? = YWS.TEMPORARYSTOPSTARTYEAR and ? >= YWS.TEMPSTOPSTARTWEEKFORYEAR) or ? > YWS.TEMPORARYSTOPSTARTYEAR) \n"
				+ "                            and ( (? = YWS.TEMPORARYSTOPENDYEAR and ? <= YWS.TEMPSTOPENDWEEKFORYEAR) or ? < YWS.TEMPORARYSTOPENDYEAR) \n" + "                      ) \n";
		// The date-range stop and the line's active window each take the delivery date twice,
		// matching the four setDate calls at the end of the binder.
		standardDeliveries += "      and not exists (select 1 from TEMPORARYDELIVERYSTOP WS \n" + "                      where WS.STANDARDDELIVERYLINE_ID = SVL.STANDARDDELIVERYLINE_ID \n"
				+ "                            and WS.STARTDATE <= ? \n" + "                            and WS.ENDDATE >= ?) \n"
				+ "      and PD.PRODUCT_ID = P.PRODUCT_ID \n" + "      and PD.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID \n"
				+ "      and PD.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID \n" + "      and SVL.DATEACTIVE <=  ? \n" + "      and SVL.Dateinactive >  ? \n";

		// The customer-activity filter ties the product group's activity to the customer and the
		// selected processing unit, and with INTERNALCALC also to the internal unit.
		if (processingBusinessUnitId > 0) {
			standardDeliveries += "      and exists (select 1 from CUSTOMERACTIVITIES CA, PRODUCTGROUP PG where CA.CUSTOMER_ID = ? \n"
					+ "                  and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and CA.ACTIVITY_ID = PG.ACTIVITY_ID \n" + "                  and CA.PROCESSBUSINESSUNIT_ID = ? \n"
					+

					(hasInternalCalc ? "                  and CA.INTERNALPROCESSINGBU_ID = ? \n" : " ") + "                  ) \n";
		} else {
			// Without a processing unit, only BATCHJOB with INTERNALCALC adds the plant department
			// check; otherwise this part has no business unit filter.
			if (hasInternalCalc && hasBatchJob) {
				standardDeliveries += getSqlForPlantDepartmentValidation("PD");
			}
		}
		// Grouping by the key and codes makes sum(SVA.AMOUNT) one standard count per product, size
		// and finishing method.
		standardDeliveries += " group by PD.PRODUCT_ID, PD.SIZEDEFINITION_ID, PD.FINISHINGMETHOD_ID, P.CODE, S.CODE, F.CODE, P.UNIQUEPOOLITEM ";

		return standardDeliveries;
	}

	/**
	 * Selects origin 1 rows: variations up to the date for the distribution point and business
	 * unit, summed into the not-soil column. Rows count when they are unprocessed and have no
	 * packing note, or belong to an in-progress ORIGIN 2 packing note of the same point and date.
	 */
	private String getSqlForDeliveryVariationsShowAllInOutscanSort(long processingBusinessUnitId, boolean hasInternalCalc, boolean hasBatchJob, long languageID) {
		String deliveryVariations = "select 1, C.PRODUCT_ID, C.SIZEDEFINITION_ID, C.FINISHINGMETHOD_ID, 0, \n       0, 0, \n       P.CODE, P.UNIQUEPOOLITEM, "
				+ getCFsDescriptionSubSelect("C.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + // prod.decription
				"       , S.CODE, F.CODE, sum(C.AMOUNT), 0, \n" + getCFsDescriptionSubSelect("C.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(languageID))
				+ ", \n" + getCFsDescriptionSubSelect("C.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf(languageID)) + // finishing method desc.
				"from DELIVERYVARIATIONS C, PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F \n" + "where C.DISTRIBUTIONPOINT_ID = ? \n"
				+

				(hasInternalCalc ? "      and C.INTERNALPROCESSINGBU_ID = ? \n" : " and C.PROCESSBUSINESSUNIT_ID = ? \n") + "      and C.DELIVERYDATE <= ? \n"

				// only unprocessed deliveryvariations or those of a packingnote in progress for same dist. point and date
				+ "      and ((case when C.PACKINGNOTE_ID is null and C.PROCESSED = 'N' then 1\n"
				+ "\t\t\t\t\t\twhen C.PACKINGNOTE_ID in \n" + "\t\t\t\t\t\t\t\t(SELECT PN2.PACKINGNOTE_ID FROM PACKINGNOTE PN2 WHERE "
				+ "PN2.STATUS_ID = ? \n                 AND PN2.ORIGIN = 2 \n" + "                 AND PN2.DISTRIBUTIONPOINT_ID = C.DISTRIBUTIONPOINT_ID \n"
				+ "                 AND PN2.DELIVERYDATE = ?) then 1" + "\t\t\t\t\t\t\telse 0 end) > 0 \n" + "          ) \n"
				+ "      and ( \n            ( ";

		// Keeps variations with ORIGIN in the listed set, except negative amounts flagged
		// UPDATERENTQTY 'Y', plus every ORIGIN 5 row.
		deliveryVariations += "(C.ORIGIN in (2,3,4,6,8)) and not (C.AMOUNT < 0 and ";
		deliveryVariations +=

				"C.UPDATERENTQTY='Y') ) \n            or \n            (C.ORIGIN = 5) \n          ) \n"
						+ "      and C.PRODUCT_ID = P.PRODUCT_ID \n" + "      and C.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID \n" + "      and C.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID \n";

		// Same customer-activity filter as the standard part, so the shared binder fills both
		// parts the same way.
		if (processingBusinessUnitId > 0) {
			deliveryVariations += "      and exists (select 1 from CUSTOMERACTIVITIES CA, PRODUCTGROUP PG where CA.CUSTOMER_ID = ? \n"
					+ "                  and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID AND CA.ACTIVITY_ID = PG.ACTIVITY_ID \n" + "                  and CA.PROCESSBUSINESSUNIT_ID = ? \n"
					+

					(hasInternalCalc ? "                  and CA.INTERNALPROCESSINGBU_ID = ? \n" : " ") + "                 ) \n";
		} else {
			if (hasInternalCalc && hasBatchJob) {
				deliveryVariations += getSqlForPlantDepartmentValidation("C");
			}
		}

		deliveryVariations += " group by C.PRODUCT_ID, C.SIZEDEFINITION_ID, C.FINISHINGMETHOD_ID, P.CODE, S.CODE, F.CODE, P.UNIQUEPOOLITEM ";

		return deliveryVariations;
	}

	/**
	 * Joins the three parts. Sorting by key, then column 1 descending and column 5 descending,
	 * puts clean count rows with the highest id first in each key group, which
	 * buildCleanCountsList's merge relies on.
	 */
	private String getSqlForDeliveryVariationsAndCleanCounts(long processingBusinessUnitId, long processingPlantDepartmentId, long internalPlantDepartmentId) {
		return getSqlForCleanCountDeliveries(processingBusinessUnitId, processingPlantDepartmentId, internalPlantDepartmentId) + "union all "
				+ getSqlForDeliveryVariations(processingBusinessUnitId, processingPlantDepartmentId, internalPlantDepartmentId) + "union all "
				+ getSqlForStandardDeliveries(processingBusinessUnitId) + " order by 2, 3, 4, 1 desc, 5 desc";
	}

	/**
	 * Selects variation rows whose sum becomes the soil count: ORIGIN 1 rows (optionally excluding
	 * the reject subtype) and positive ORIGIN 5 rows, unprocessed or on an in-progress packing
	 * note. Keys that already have a clean count without a packing note, or on such a packing note
	 * up to the date, are excluded, because the clean count part carries the variation sum for
	 * those keys.
	 */
	private String getSqlForDeliveryVariations(long processingBusinessUnitId, long processingPlantDepartmentId, long internalPlantDepartmentId) {
		String sqlStatement = null;
		boolean hasInternalCalc = systemSettingsAndModulesMgr.hasModule(ABSModules.INTERNALCALC);
		boolean hasBatchJob = systemSettingsAndModulesMgr.hasModule(ABSModules.BATCHJOB);
		int ssNODELIVERYOFREJECTS = getIntValueForSystemSetting("NODELIVERYOFREJECTS");
		long languageID = getSession().getCurrentLanguage().getID();

		// Column 1 is 0 and columns 6, 7 and 13 are 0, so these rows sort after clean count rows
		// and add no quantity or packing note.
		sqlStatement = "select 0, C.PRODUCT_ID, C.SIZEDEFINITION_ID, C.FINISHINGMETHOD_ID, sum(C.AMOUNT), 0, 0, P.CODE, P.UNIQUEPOOLITEM, "
				+ getCFsDescriptionSubSelect("C.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + // prod.decription
				" ,S.CODE, F.CODE, 0, \n" + getCFsDescriptionSubSelect("C.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(languageID)) + ", \n"
				+ getCFsDescriptionSubSelect("C.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf(languageID)) + // finishing method desc.
				"from DELIVERYVARIATIONS C, PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F \n" + "where C.DISTRIBUTIONPOINT_ID = ? "
				+ (hasInternalCalc ? " and C.INTERNALPROCESSINGBU_ID = ? \n" : " and C.PROCESSBUSINESSUNIT_ID = ? ") + " and C.DELIVERYDATE <= ? \n";
		if (ssNODELIVERYOFREJECTS == 1) { // add check on SOILCOUNTSUBTYPE, reject soilcounts not to be shown in cleancountdialog
			sqlStatement += "      and ((C.ORIGIN = 1 and C.SOILCOUNTSUBTYPE <> ?) or (C.ORIGIN = 5 and C.AMOUNT > 0)) \n";
		} else {
			sqlStatement += "      and (C.ORIGIN = 1 or (C.ORIGIN = 5 and C.AMOUNT > 0)) \n";
		}

		// The NOT EXISTS list "nvl(D.PACKINGNOTE_ID, 0) in (0, in-progress packing notes)" treats
		// open clean counts and those on an in-progress packing note alike.
		sqlStatement += "  and ((case when C.PACKINGNOTE_ID is null and C.PROCESSED = 'N' then 1\n"
				+ "\t\t\t\t\t\twhen C.PACKINGNOTE_ID in \n        \t\t(select PN2.PACKINGNOTE_ID from PACKINGNOTE PN2 where PN2.STATUS_ID = ? \n"
				+ "               and PN2.ORIGIN = 2 \n" + "               and PN2.DISTRIBUTIONPOINT_ID = C.DISTRIBUTIONPOINT_ID \n"
				+ "               and PN2.DELIVERYDATE = ?) then 1" + "\t\t\t\t\t\telse 0 end) > 0 \n" + "          ) \n" +

				"      and not exists ( select 1 FROM CLEANCOUNTDELIVERY D \n" + "                       where D.DELIVERYDATE <= ? \n"
				+ "                             and D.DISTRIBUTIONPOINT_ID = C.DISTRIBUTIONPOINT_ID \n" + "                             and D.PRODUCT_ID = C.PRODUCT_ID \n"
				+ "                             and D.SIZEDEFINITION_ID = C.SIZEDEFINITION_ID \n" + "                             and D.FINISHINGMETHOD_ID = C.FINISHINGMETHOD_ID \n"
				+ "                             and ( nvl(D.PACKINGNOTE_ID, 0) in \n" + "                                   (select 0 from dual \n"
				+ "                                     union all \n" + "                                    "
				+ "select PN2.PACKINGNOTE_ID FROM PACKINGNOTE PN2 where PN2.STATUS_ID = ? \n" + "                                         and PN2.ORIGIN = 2 "
				+ "and PN2.DISTRIBUTIONPOINT_ID = D.DISTRIBUTIONPOINT_ID and PN2.DELIVERYDATE = ?))) \n"
				+ "      and C.PRODUCT_ID = P.PRODUCT_ID and C.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID and C.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID \n";

		if (processingBusinessUnitId > 0) {
			sqlStatement += "      and exists (select 1 from CUSTOMERACTIVITIES CA, PRODUCTGROUP PG where CA.CUSTOMER_ID = ? \n"
					+ "                  and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and CA.ACTIVITY_ID = PG.ACTIVITY_ID \n"
					+ "                  and CA.PROCESSBUSINESSUNIT_ID = ? \n" +

					(hasInternalCalc ? "      and CA.INTERNALPROCESSINGBU_ID = ? \n" : " ") + "                  )\n";
			// Without INTERNALCALC, variations with no plant department always pass. With a
			// selected plant department the row must match it; without one, the department's plant
			// must equal the bound plant id.
			if (!hasInternalCalc) {
				if (processingPlantDepartmentId > 0) {
					sqlStatement += "       and (NVL(C.PLANTDEPARTMENT_ID, 0) = 0 or (C.PLANTDEPARTMENT_ID = ?) ) ";
				} else {
					sqlStatement += " and ( \n  NVL (C.PLANTDEPARTMENT_ID, 0) = 0 \n    OR \n  (? = "
							+ "(select PD.PLANT_ID from PLANTDEPARTMENT PD where PD.PLANTDEPARTMENT_ID = C.PLANTDEPARTMENT_ID)" + ") \n"
							+ "     )";
				}
			} else {
				// With INTERNALCALC, rows without a plant department do not pass: the department
				// must equal the selected one or belong to the bound plant.
				if (internalPlantDepartmentId > 0) {
					sqlStatement += "       and C.PLANTDEPARTMENT_ID = ? ";
				} else {
					sqlStatement += " and (? = "
							+ "(select PD.PLANT_ID from PLANTDEPARTMENT PD where PD.PLANTDEPARTMENT_ID = C.PLANTDEPARTMENT_ID)" + ") \n";
				}
			}
		} else {
			// Without a processing unit, only BATCHJOB with INTERNALCALC adds the plant department
			// validation on alias C.
			if ((hasInternalCalc && hasBatchJob)) {
				sqlStatement += getSqlForPlantDepartmentValidation("C");
			}
		}
		// The group by turns the variations into one summed row per key and product codes.
		sqlStatement += "group by C.PRODUCT_ID, C.SIZEDEFINITION_ID, C.FINISHINGMETHOD_ID , P.CODE, S.CODE, F.CODE, P.UNIQUEPOOLITEM \n";

		return sqlStatement;
	}

	/**
	 * retrieve the already registered cleancounts.
	 */
	private String getSqlForCleanCountDeliveries(long processingBusinessUnitId, long processingPlantDepartmentId, long internalPlantDepartmentId) {

		// The flags and the setting read here must agree with those read by
		// bindVariablesForCleanCountDeliveries, which reads them again at bind time.
		boolean hasInternalCalc = systemSettingsAndModulesMgr.hasModule(ABSModules.INTERNALCALC);
		boolean hasBatchJob = systemSettingsAndModulesMgr.hasModule(ABSModules.BATCHJOB);
		int ssNODELIVERYOFREJECTS = getIntValueForSystemSetting("NODELIVERYOFREJECTS");
		long languageID = getSession().getCurrentLanguage().getID();

		// Column 1 is the highest clean count id of the group. Column 5 is a correlated subselect
		// summing the key's open or in-progress variations with the same origin and reject rules
		// as getSqlForDeliveryVariations.
		String sqlStatement = "select max(A.CLEANCOUNTDELIVERY_ID), A.PRODUCT_ID, A.SIZEDEFINITION_ID, A.FINISHINGMETHOD_ID, \n       "
				+ "( select sum(B.AMOUNT) from DELIVERYVARIATIONS B \n         where B.DISTRIBUTIONPOINT_ID = ? \n"
				+ (hasInternalCalc ? "               and B.INTERNALPROCESSINGBU_ID = ? \n" : " and B.PROCESSBUSINESSUNIT_ID = ? \n")
				+ "               and B.DELIVERYDATE <= ? \n";
		if (ssNODELIVERYOFREJECTS == 1) { // add check on SOILCOUNTSUBTYPE, reject soilcounts not to be shown in cleancountdialog
			sqlStatement += " and ((B.ORIGIN = 1 and B.SOILCOUNTSUBTYPE <> ?) or (B.ORIGIN = 5 and B.AMOUNT > 0)) \n";
		} else {
			sqlStatement += " and (B.ORIGIN = 1 or (B.ORIGIN = 5 and B.AMOUNT > 0)) \n";
		}
		sqlStatement += "   and ((case when B.PACKINGNOTE_ID is null and B.PROCESSED = 'N' then 1" + "\t\t\t\t\t\t\t\t"
				+ "when B.PACKINGNOTE_ID in \n" + "\t\t\t\t\t      \t(select PN2.PACKINGNOTE_ID from PACKINGNOTE PN2 \n"
				+ "\t\t\t\t\t         where PN2.STATUS_ID = ? and PN2.ORIGIN = 2 " + "and PN2.DISTRIBUTIONPOINT_ID = B.DISTRIBUTIONPOINT_ID "
				+ "and PN2.DELIVERYDATE = ?) then 1\t\t\t\t\telse 0 end) > 0)"
				+ "   and B.PRODUCT_ID = A.PRODUCT_ID and B.SIZEDEFINITION_ID = A.SIZEDEFINITION_ID "
				+ "and B.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID \n";

		// The plant department filters of the variation part are repeated inside the subselect, so
		// the soil count follows the same department selection.
		if (processingBusinessUnitId > 0) {
			if (!hasInternalCalc) {
				if (processingPlantDepartmentId > 0) {
					sqlStatement += "and (NVL(B.PLANTDEPARTMENT_ID, 0) = 0 or (B.PLANTDEPARTMENT_ID = ?) ) \n";
				} else {
					sqlStatement += "and (NVL(B.PLANTDEPARTMENT_ID, 0) = 0 or (? = "
							+ "(select PD.PLANT_ID from PLANTDEPARTMENT PD where PD.PLANTDEPARTMENT_ID = B.PLANTDEPARTMENT_ID)))\n ";
				}
			} else {
				if (internalPlantDepartmentId > 0) {
					sqlStatement += "       and B.PLANTDEPARTMENT_ID = ? \n";
				} else {
					sqlStatement += " and (? = "
							+ "(select PD.PLANT_ID from PLANTDEPARTMENT PD where PD.PLANTDEPARTMENT_ID = B.PLANTDEPARTMENT_ID))" + " \n";
				}
			}
		}

		// Quantities are summed per group, and the packing note id is selected as column 13 so
		// buildCleanCountsList can tell open records from those already on a packing note.
		sqlStatement += "       ), \n       sum(A.QUANTITY), sum(A.QUANTITYCOG), \n       P.CODE, P.UNIQUEPOOLITEM, "
				+ getCFsDescriptionSubSelect("A.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + // prod.decription
				"       ,S.CODE, F.CODE, A.PACKINGNOTE_ID, \n" + getCFsDescriptionSubSelect("A.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(languageID))
				+ ", \n" + getCFsDescriptionSubSelect("A.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf(languageID)) + // finishing method desc.
				"from CLEANCOUNTDELIVERY A, PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F\n" + "where A.DISTRIBUTIONPOINT_ID = ? \n"
				+ "      and A.DELIVERYDATE <= ? \n"
				+ "  \t\t"
				+ " and (nvl(A.PACKINGNOTE_ID, 0) in \n" + "      (select 0 from dual \n" + "        union all \n"
				+ "        select PN2.PACKINGNOTE_ID from PACKINGNOTE PN2 where PN2.STATUS_ID = ?\n"
				+ "          and PN2.ORIGIN = 2 and PN2.DISTRIBUTIONPOINT_ID = A.DISTRIBUTIONPOINT_ID and PN2.DELIVERYDATE = ?))\n"
				+ "     and A.PRODUCT_ID = P.PRODUCT_ID and A.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID and A.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID \n";

		// The customer-activity filter applies to the outer clean count rows, after the subselect,
		// matching the bind order of bindVariablesForCleanCountDeliveries.
		if (processingBusinessUnitId > 0) {
			sqlStatement += "     and exists (select 1 from CUSTOMERACTIVITIES CA, PRODUCTGROUP PG where CA.CUSTOMER_ID = ? \n"
					+ "                 and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and CA.ACTIVITY_ID = PG.ACTIVITY_ID and CA.PROCESSBUSINESSUNIT_ID = ? \n"
					+

					(hasInternalCalc ? "   and CA.INTERNALPROCESSINGBU_ID = ? \n" : " ") + "                ) \n";
		} else {
			if ((hasInternalCalc && hasBatchJob)) {
				sqlStatement += getSqlForPlantDepartmentValidation("A");
			}
		}
		// Grouping by PACKINGNOTE_ID yields separate rows for the open records and for each
		// in-progress packing note of a key; buildCleanCountsList merges them again.
		sqlStatement += "group by A.PRODUCT_ID, A.SIZEDEFINITION_ID, A.FINISHINGMETHOD_ID , P.CODE, S.CODE, F.CODE, "
				+ "A.PACKINGNOTE_ID, P.UNIQUEPOOLITEM \n";

		return sqlStatement;
	}

	/**
	 * Adds a zero-amount row for each product that the customer has active on the date with
	 * CLEANCOUNT 'Y' and CODEUNIQUELY 'N' and that appears on a standard delivery of the
	 * distribution point. The row only makes the key show up in the list.
	 */
	private String getSqlForStandardDeliveries(long processingBusinessUnitId) {
		boolean hasInternalCalc = systemSettingsAndModulesMgr.hasModule(ABSModules.INTERNALCALC);
		boolean hasBatchJob = systemSettingsAndModulesMgr.hasModule(ABSModules.BATCHJOB);
		long languageID = getSession().getCurrentLanguage().getID();

		String sqlStatement = "select 0, C.PRODUCT_ID, C.SIZEDEFINITION_ID, C.FINISHINGMETHOD_ID, 0, \n       0, 0, \n       P.CODE, P.UNIQUEPOOLITEM, "
				+ getCFsDescriptionSubSelect("C.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + // prod.decription
				"       ,S.CODE, F.CODE, 0, \n" + getCFsDescriptionSubSelect("C.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(languageID)) + ", \n"
				+ getCFsDescriptionSubSelect("C.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf(languageID)) + // finishing method desc.
				"from PRODUCTLISTPERCUSTOMER C, PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F \n" + "where C.CUSTOMER_ID = ? "
				+ "\n      and C.DATEACTIVE <= ? \n      and C.DATEINACTIVE >= ? \n      and C.CLEANCOUNT = 'Y' \n      and C.CODEUNIQUELY = 'N' \n"
				+ "      and C.PRODUCT_ID = P.PRODUCT_ID \n      and C.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID \n      and C.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID \n"
				+ "   and exists \n "
				+ "(select 1 \n          from STANDARDDELIVERYLINE SDL, STANDARDDELIVERY SD \n         where SDL.PRODUCTLISTPERCUSTOMER_ID = "
				+ "C.PRODUCTLISTPERCUSTOMER_ID \n" + "           and SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID \n"
				+ "           and SD.DISTRIBUTIONPOINT_ID = ?) ";

		// Uses the same customer-activity filter as the other parts, so
		// bindBusinessUnitAndDepartment fills it the same way.
		if (processingBusinessUnitId > 0) {
			sqlStatement += "      and exists (select 1 from CUSTOMERACTIVITIES CA, PRODUCTGROUP PG where CA.CUSTOMER_ID = ? \n"
					+ "                  and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and CA.ACTIVITY_ID = PG.ACTIVITY_ID \n"
					+ "                  and CA.PROCESSBUSINESSUNIT_ID = ? \n" +

					(hasInternalCalc ? "      and CA.INTERNALPROCESSINGBU_ID = ? \n" : " ") + "                  ) \n";
		} else {
			if ((hasInternalCalc && hasBatchJob)) {
				sqlStatement += getSqlForPlantDepartmentValidation("C");
			}
		}

		// Grouping removes duplicate customer product list rows for the same key.
		sqlStatement += "group by C.PRODUCT_ID, C.SIZEDEFINITION_ID, C.FINISHINGMETHOD_ID, P.CODE, S.CODE, F.CODE, P.UNIQUEPOOLITEM ";
		return sqlStatement;
	}

	/**
	 * Returns a condition that evaluates to 1 for products whose plant department matches the
	 * session's. A per-department entry in PLANTDEPTPERCUSTACTDEPT decides when it exists. If none
	 * exists, both comparisons yield NULL, neither WHEN matches, and the per-activity list
	 * PLANTDEPTPERCUSTACT is checked. The text refers to P.PRODUCTGROUP_ID, so every query using
	 * it must join PRODUCT as P. It contains 11 placeholders.
	 */
	private String getSqlForPlantDepartmentValidation(String alias) {
		return " and (select (case\r\n" + "                 when ((select PLANTDEPARTMENT_ID\r\n" + "                          from PLANTDEPTPERCUSTACTDEPT\r\n"
				+ "                         where CUSTOMER_ID = ?\r\n"
				+ "                           and ACTIVITY_ID = (select PG.ACTIVITY_ID\r\n" + "                                      from PRODUCTGROUP PG\r\n"
				+ "                                     where PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID\r\n" + "                                       and P.PRODUCT_ID = " + alias
				+ ".PRODUCT_ID)\r\n" + "                           and INTERNALPROCESSINGBU_ID = ?\r\n"
				+ "                           and DEPARTMENT_ID = ?) = ?) then\r\n" + "                  1\r\n" +
				// if the plant department for customer, activity and department given in the table PLANTDEPTPERCUSTACTDEPT for the given
				// internal projbu is the same as the plantdepartment selected, give 1

				"                 when ((select PLANTDEPARTMENT_ID\r\n" + "                          from PLANTDEPTPERCUSTACTDEPT\r\n"
				+ "                         where CUSTOMER_ID = ?\r\n"
				+ "                           and ACTIVITY_ID = (select PG.ACTIVITY_ID\r\n" + "                                      from PRODUCTGROUP PG\r\n"
				+ "                                     where PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID\r\n" + "                                       and P.PRODUCT_ID = " + alias
				+ ".PRODUCT_ID)\r\n" + "                           and INTERNALPROCESSINGBU_ID = ?\r\n"
				+ "                           and DEPARTMENT_ID = ?) <> ?) then\r\n" + "                  0\r\n" +
				// if the plant department for customer, activity and department given in the table PLANTDEPTPERCUSTACTDEPT for the given
				// internal projbu differs from plantdepartment selected, give 0

				"                 when (? in (select PLANTDEPARTMENT_ID\r\n" + "                          from PLANTDEPTPERCUSTACT\r\n"
				+ "                         where CUSTOMER_ID = ?\r\n"
				+ "                           and ACTIVITY_ID = (select PG.ACTIVITY_ID\r\n" + "                                      from PRODUCTGROUP PG\r\n"
				+ "                                     where PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID\r\n" + "                                       and P.PRODUCT_ID = " + alias
				+ ".PRODUCT_ID)\r\n" + "                           and INTERNALPROCESSINGBU_ID = ?)) then\r\n" + "                  1\r\n" + "                 else\r\n"
				+ // otherwise 1 if the plantdepartment selected is listed in PLANTDEPTPERCUSTACT for customer and activity, else 0
				"                  0\r\n" + "               end)\r\n" + "          from DUAL) = 1";
	}

	/**
	 * get clean counts, and lock (if there is no clean count, zero records should be returned).
	 */
	public List<CleanCountDelivery> getAmountForCleanCount(long distributionPointID, Date date, boolean calledFromScansAndCountsDialog, boolean hasInternalCalc,
			long processingBusinessUnitID, long internalBusinessUnitId, long productID, long sizeID, long finishingMethodID, long cleanroombatchId)
			throws ServerArchipelException {
		// Locks and returns the open clean count records (no packing note) of one key up to the
		// date. Optionally it narrows them to a cleanroom batch and, for the scans and counts
		// dialog, to products whose activity the customer has with the given processing (and
		// internal) business unit. If nothing matches, the list is empty.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList all = new ArrayList();

		try {
			String sqlStatement = "select a.cleancountdelivery_id, a.quantity, a.quantityCOG \n" + "from cleancountdelivery a where a.distributionpoint_id = ? \n"
					+ "      and nvl(a.packingnote_id, 0) = 0 \n" + "      and a.deliverydate <= ? \n" + "      and a.product_id = ? \n"
					+ "      and a.sizedefinition_id = ? \n" + "      and a.finishingmethod_id = ? \n";

			if (cleanroombatchId > 0) {
				sqlStatement += "                         AND a.cleanroombatch_id = ? \n";
			}

			// The EXISTS clause walks distribution point to department to customer, so only
			// products of an activity served by the given processing unit are locked.
			if (calledFromScansAndCountsDialog) {
				sqlStatement += "      AND EXISTS (SELECT ca.processbusinessunit_id \n"
						+ "                  FROM customeractivities ca, product p, productgroup pg, distributionpoint dp, department d \n"
						+ "                  WHERE ca.activity_id = pg.activity_id \n" + "                        AND pg.productgroup_id = p.productgroup_id \n"
						+ "                        AND p.product_id = a.product_id \n" + "                        AND a.distributionpoint_id = dp.distributionpoint_id \n"
						+ "                        AND dp.department_id = d.department_id \n" + "                        AND ca.customer_id = d.customer_id \n"
						+ "                        AND ca.processbusinessunit_id = ? \n";

				if (hasInternalCalc) {
					sqlStatement += "                         AND ca.internalprocessingbu_id = ? \n";
				}
				sqlStatement += "                 ) \n";
			}

			// FOR UPDATE keeps the returned rows locked until the transaction ends, so other
			// sessions cannot change them meanwhile.
			sqlStatement += " for update";

			stmt = con.prepareStatement(sqlStatement);

			// Binds in the order the clauses were appended: point, date, product, size, finishing
			// method, then the batch and the business units only when their clauses were added.
			int idx = 1;
			stmt.setLong(idx++, distributionPointID);
			stmt.setDate(idx++, date);

			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeID);
			stmt.setLong(idx++, finishingMethodID);

			if (cleanroombatchId > 0) {
				stmt.setLong(idx++, cleanroombatchId);
			}

			if (calledFromScansAndCountsDialog) {
				stmt.setLong(idx++, processingBusinessUnitID);
				if (hasInternalCalc) {
					stmt.setLong(idx++, internalBusinessUnitId);
				}
			}

			rs = stmt.executeQuery();
			CleanCountDelivery ccv = null;
			while (rs.next()) {
				idx = 1;

				// Only id, quantity and COG come from the row; the other fields are copied from
				// the arguments.
				ccv = new CleanCountDelivery(rs.getLong(idx++));
				ccv.setQuantity(rs.getInt(idx++));
				ccv.setQuantityCOG(rs.getInt(idx++));
				ccv.setDistributionPoint(new DistributionPoint(distributionPointID));
				ccv.setDeliveryDate(date);
				ccv.setProduct(new Product(productID));
				ccv.setSizeDefinition(new SizeDefinition(sizeID));
				ccv.setFinishingMethod(new FinishingMethod(finishingMethodID));
				all.add(ccv);
			}

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return all;
	}

	/**
	 * Update clean count and give PN ID
	 */
	public void updateCleanCounts(List<CleanCountDelivery> cleanCounts) throws ServerArchipelException {
		// Attaches each record to its packing note. When that update raises vendor error 1, the
		// record's quantity is added to the existing row with the same point, product, size,
		// finishing method, packing note and date, and the record is removed. Other SQL errors
		// close the statements and are rethrown to the outer handler.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement stmt2 = null;
		ResultSet rs = null;
		try {
			// Statement for the normal case, reused for every record.
			String sqlStatement = "update cleancountdelivery set packingnote_id = ?, systemuser_id = ?, " + "TIMESTAMP = ? where cleancountdelivery_id = ?";
			stmt = con.prepareStatement(sqlStatement);

			// Fallback statement that adds the quantity to the row already on the packing note.
			sqlStatement = "update cleancountdelivery c SET c.quantity = c.quantity + ?, c.systemuser_id = ?, c.timestamp = ?"
					+ " \n" + "where c.DISTRIBUTIONPOINT_ID = ? \n" + "      AND c.PRODUCT_ID = ? \n" + "      AND c.SIZEDEFINITION_ID = ? \n"
					+ "      AND c.FINISHINGMETHOD_ID = ? \n" + "      AND c.PACKINGNOTE_ID = ? \n" + "      AND c.DELIVERYDATE = ? \n";
			stmt2 = con.prepareStatement(sqlStatement);

			CleanCountDelivery dv = null;
			int idx = 1;

			// All records of one call get the same timestamp.
			Timestamp sysDate = Timestamp.valueOf(LocalDateTime.now());

			for (Iterator it = cleanCounts.iterator(); it.hasNext();) {
				dv = (CleanCountDelivery) it.next();

				// Only records whose packing note has a positive id are written.
				if (dv.getPackingNote().getID() > 0) {
					try { // cleancountdelivery with no PN can already exist:give all the amount to this one and remove new object
						idx = 1;
						stmt.setLong(idx++, dv.getPackingNote().getID());
						stmt.setLong(idx++, getSysUserID());
						stmt.setTimestamp(idx++, sysDate);
						stmt.setLong(idx++, dv.getID());
						stmt.executeUpdate();

					} catch (SQLException ex) {
						if (ex.getErrorCode() == 1) { // ORA-00001: unique constraint violated
							// add the amount to the existing line and delete current line instead
							idx = 1;
							stmt2.setInt(idx++, dv.getQuantity());
							stmt2.setLong(idx++, getSysUserID());
							stmt2.setTimestamp(idx++, sysDate);
							stmt2.setLong(idx++, dv.getDistributionPoint().getID());
							stmt2.setLong(idx++, dv.getProduct().getID());
							stmt2.setLong(idx++, dv.getSizeDefinition().getID());
							stmt2.setLong(idx++, dv.getFinishingMethod().getID());
							stmt2.setLong(idx++, dv.getPackingNote().getID());
							stmt2.setDate(idx++, dv.getDeliveryDate());
							int rows = stmt2.executeUpdate();
							// The record is removed only when a target row absorbed its quantity;
							// if no row matched, it stays as it was.
							if (rows > 0) { // delete the cleancount object
								remove(dv.getID());
							}
						} else {
							DbUtils.close(stmt);
							if (stmt2 != null) {
								stmt2.close();
							}
							throw ex;
						}
					}
				}
			}
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(rs, stmt);
				if (stmt2 != null) {
					stmt2.close();
				}
			} catch (SQLException ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/**
	 * Get the sum of quantity and COG quantity of all the Clean count delivery records of a department that have no packing note and a delivery
	 * date up to the date given. This method is used when making a delivery note
	 */
	public int getAllCleanCountSumForMakeDeliveryNote(Date date, long departmentId) throws ServerArchipelException {

		// The sum covers every distribution point of the department. With no matching rows, SQL
		// sum returns NULL, which getInt reads as 0.
		final String sql = "select sum(CCD.Quantity) + sum(CCD.Quantitycog) from cleancountdelivery CCD ," + "DISTRIBUTIONPOINT, DEPARTMENT "
				+ " where CCD.Distributionpoint_ID = DISTRIBUTIONPOINT.distributionpoint_id "
				+ "and DISTRIBUTIONPOINT.department_id = DEPARTMENT.department_id " + " AND DEPARTMENT.department_id = ? "
				+ "and nvl(CCD.PackingNote_ID, 0) = 0 " + "and CCD.Deliverydate <= ?";

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int amount = 0;
		try {
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, departmentId);
			stmt.setDate(2, date);

			rs = stmt.executeQuery();
			if (rs.next()) {
				amount = rs.getInt(1);
				if (amount == 0)
					return amount;
			}

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		return amount;
	}

	/**
	 * Returns true when the point has any clean count record on that date, whatever its packing
	 * note. Otherwise it returns true when the point has a packing note on that date with status
	 * "20" or "30" of category "PN", and false when it has neither. After an exception is handed
	 * to ExceptionHandlerServer it also falls through to false.
	 */
	public boolean existsCleanCountAndDeliveryNoteForDeliveryVar(Date date, long distributionId) throws ServerArchipelException {
		String sqlCCD = " select CCD.CLEANCOUNTDELIVERY_ID " + "from cleancountdelivery CCD " + "where CCD.Distributionpoint_Id = ? "
				+ "AND   CCD.Deliverydate         = ? ";
		String sqlDV = "select PN.PACKINGNOTE_ID " + "from packingnote PN " + "where PN.Distributionpoint_ID = ? " + "and   PN.DeliveryDate         = ? "
				+

				"and   PN.STATUS_ID in (?, ?)";

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sqlCCD);
			stmt.setLong(1, distributionId);
			stmt.setDate(2, date);

			rs = stmt.executeQuery();
			// A hit on the first query returns at once; the finally block then closes that result
			// set and statement.
			if (rs.next()) {
				return true;
			}
			rs.close();
			stmt.close();

			stmt = con.prepareStatement(sqlDV);
			stmt.setLong(1, distributionId);
			stmt.setDate(2, date);
			// Both status ids come from the application server cache in the session locale.
			stmt.setLong(3, appServerCache.getStatusID("PN", "20", getSession().getLocale()));
			stmt.setLong(4, appServerCache.getStatusID("PN", "30", getSession().getLocale()));
			rs = stmt.executeQuery();
			if (rs.next()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		return false;
	}

	/**
	 * Detaches every record from the given packing note by setting PACKINGNOTE_ID to NULL and
	 * stamping the session user and the current time. This is the reverse of updateCleanCounts and
	 * updateCleanCountWithPN. The number of affected rows is only logged.
	 */
	public void restoreCleanCounts(long packingNoteID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "update cleancountdelivery set packingnote_id = null, systemuser_id = ?, " + "TIMESTAMP = ? where packingnote_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			Timestamp sysDate = Timestamp.valueOf(LocalDateTime.now());

			idx = 1;
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, sysDate);
			stmt.setLong(idx++, packingNoteID);

			long rows = stmt.executeUpdate();
			logger.debug("restoreCleanCounts, restored " + rows + " lines.");
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/**
	 * sum of the clean count quantities of a distribution point, product, size, finishing method and delivery date; if checkOnPN is set, only those
	 * with (processed) or without a packing note.
	 */
	public int getSumForDP(long distributionPointId, long productId, long sizeDefinitionId, long finishingMethodId, Date deliveryDate, boolean checkOnPN,
			boolean processed) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Matches the delivery date exactly, unlike the "<= ?" filters used for open clean counts
		// elsewhere. A NULL sum over no rows is read as 0.
		String sqlStatement = "select sum(ccd.quantity)\n" + "  from cleancountdelivery ccd\n" + " where ccd.distributionpoint_id = ?\n"
				+ "   and ccd.product_id = ?\n" + "   and ccd.sizedefinition_id = ?\n" + "   and ccd.finishingmethod_id = ?\n" + "   and ccd.deliverydate = ?\n";

		// processed matters only when checkOnPN is set: it selects records with a packing note
		// when true and records without one when false.
		if (checkOnPN) {
			if (processed) {
				sqlStatement += " and nvl(ccd.packingnote_id, 0) <> 0 ";
			} else {
				sqlStatement += " and nvl(ccd.packingnote_id, 0) = 0 ";
			}
		}

		int amount = 0;
		int i = 1;

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(i++, distributionPointId);
			stmt.setLong(i++, productId);
			stmt.setLong(i++, sizeDefinitionId);
			stmt.setLong(i++, finishingMethodId);
			stmt.setDate(i++, deliveryDate);

			rs = stmt.executeQuery();
			if (rs.next()) {
				amount = rs.getInt(1);
				if (amount == 0)
					return amount;
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		return amount;
	}

	/**
	 * Finds the id of a stored record with the same point, product, size, finishing method and
	 * date. Packing note and workstation match with NULL and 0 treated alike; the sterilization
	 * run matches NULL only through IS NULL. A null argument or no match returns -1. With several
	 * matches, the first row returned wins.
	 */
	@Override
	public long getUnique(CleanCountDelivery po) throws ServerArchipelException {

		if (po == null) {
			return -1;
		}
		CleanCountDelivery cleanCountDelivery = po;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			String sqlStatement = "select ccd.cleancountdelivery_id\n" + "  from cleancountdelivery ccd\n" + "where ccd.distributionpoint_id = ?\n"
					+ "   and ccd.product_id = ?\n" + "   and ccd.sizedefinition_id = ?\n" + "   and ccd.finishingmethod_id = ?\n" + "   and ccd.deliverydate = ?\n";

			if (cleanCountDelivery.getPackingNote() == null) {
				sqlStatement += " and nvl(ccd.packingnote_id, 0) = 0 ";
			} else {
				sqlStatement += " and ccd.packingnote_id = ? ";
			}

			if (cleanCountDelivery.getWorkstation() == null) {
				sqlStatement += " and nvl(ccd.workstation_id, 0) = 0 ";
			} else {
				sqlStatement += " and ccd.workstation_id = ? ";
			}

			if (cleanCountDelivery.getSterilizationRun() == null) {
				sqlStatement += " and ccd.sterilizationrun_id is null ";
			} else {
				sqlStatement += " and ccd.sterilizationrun_id = ? ";
			}

			// Optional binds follow the order in which the clauses were appended: packing note,
			// workstation, sterilization run.
			int i = 1;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(i++, cleanCountDelivery.getDistributionPoint().getID());
			stmt.setLong(i++, cleanCountDelivery.getProduct().getID());
			stmt.setLong(i++, cleanCountDelivery.getSizeDefinition().getID());
			stmt.setLong(i++, cleanCountDelivery.getFinishingMethod().getID());
			stmt.setDate(i++, cleanCountDelivery.getDeliveryDate());

			if (cleanCountDelivery.getPackingNote() != null) {
				stmt.setLong(i++, cleanCountDelivery.getPackingNote().getID());
			}
			if (cleanCountDelivery.getWorkstation() != null) {
				stmt.setLong(i++, cleanCountDelivery.getWorkstation().getID());
			}

			if (cleanCountDelivery.getSterilizationRun() != null) {
				stmt.setLong(i++, cleanCountDelivery.getSterilizationRun().getID());
			}
			rs = stmt.executeQuery();
			if ((rs.next())) {
				return rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/**
	 * Returns the fully loaded open records of one workstation and date; a distribution point id
	 * of 0 or less means all points. Each id is loaded through load, one more query per record.
	 */
	public List<CleanCountDelivery> getCleanCountDeliveriesForWorkstation(long distributionPointID, long workstationID, Date deliveryDate)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<CleanCountDelivery> all = new ArrayList();
		try {

			String sqlStatement = "select ccd.cleancountdelivery_id\n" + "  from cleancountdelivery ccd\n" + " where ccd.workstation_id = ?\n"
					+ "   and ccd.deliverydate = ?\n" + "   and nvl(ccd.packingnote_id, 0) = 0\n";

			if (distributionPointID > 0) {
				sqlStatement += "   and ccd.distributionpoint_id = ?";
			}

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, workstationID);
			stmt.setDate(idx++, deliveryDate);
			if (distributionPointID > 0) {
				stmt.setLong(idx++, distributionPointID);
			}

			rs = stmt.executeQuery();

			while ((rs.next())) {
				CleanCountDelivery ccd = new CleanCountDelivery(rs.getLong(1));
				load(ccd);
				// The cleanroom batch reference is cleared on each returned object after loading;
				// the stored row is not changed.
				ccd.setCleanroomBatch(null);
				all.add(ccd);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return all;
	}

	/**
	 * Assigns the packing note to the open records of one cleanroom batch that match the given
	 * record's point, product, size, finishing method and date. Records already on a packing note
	 * are left alone.
	 */
	public void updateCleanCountWithPNForCleanroomBatch(long packingNoteID, long cleanroomBatchID, CleanCountDelivery cleanCountDelivery)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {

			String sqlStatement = "update cleancountdelivery ccd \n" + "   set ccd.packingnote_id = ? \n" + " where ccd.cleanroombatch_id = ? "
					+ " and ccd.distributionpoint_id = ? " + " and ccd.product_id = ? " + " and ccd.sizedefinition_id = ? " + " and ccd.finishingmethod_id = ? "
					+ " and ccd.deliverydate = ? " + " and nvl(ccd.packingnote_id, 0) = 0";

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, packingNoteID);
			stmt.setLong(idx++, cleanroomBatchID);
			stmt.setLong(idx++, cleanCountDelivery.getDistributionPoint().getID());
			stmt.setLong(idx++, cleanCountDelivery.getProduct().getID());
			stmt.setLong(idx++, cleanCountDelivery.getSizeDefinition().getID());
			stmt.setLong(idx++, cleanCountDelivery.getFinishingMethod().getID());
			stmt.setDate(idx++, cleanCountDelivery.getDeliveryDate());

			stmt.executeUpdate();

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/**
	 * Sums the open quantities of one cleanroom batch and date per product, size and finishing
	 * method; a distribution point id of 0 or less means all points.
	 */
	public List<CleanCountDelivery> getCleanCountDeliveriesForCleanroomBatch(long distributionPointID, long cleanroomBatchID, Date deliveryDate)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<CleanCountDelivery> all = new ArrayList();
		try {

			String sqlStatement = " select CCD.PRODUCT_ID,        CCD.SIZEDEFINITION_ID,        CCD.FINISHINGMETHOD_ID,        sum(CCD.QUANTITY)   from CLEANCOUNTDELIVERY CCD  where CCD.CLEANROOMBATCH_ID = ?    and CCD.DELIVERYDATE = ?    "
					+ "and nvl(CCD.PACKINGNOTE_ID, 0) = 0\n" + (distributionPointID > 0 ? "   and CCD.DISTRIBUTIONPOINT_ID = ?" : "")
					+ "     group by CCD.PRODUCT_ID,          CCD.SIZEDEFINITION_ID,          CCD.FINISHINGMETHOD_ID ";

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, cleanroomBatchID);
			stmt.setDate(idx++, deliveryDate);
			if (distributionPointID > 0) {
				stmt.setLong(idx++, distributionPointID);
			}

			rs = stmt.executeQuery();

			while ((rs.next())) {
				// The objects are built with the no-argument constructor and get no id. They carry
				// the passed distribution point id, which is 0 or less when no point was given.
				CleanCountDelivery ccd = new CleanCountDelivery();
				ccd.setCleanroomBatch(new CleanroomBatch(cleanroomBatchID));
				ccd.setDistributionPoint(new DistributionPoint(distributionPointID));
				ccd.setDeliveryDate(deliveryDate);
				ccd.setProduct(new Product(rs.getLong(1)));
				ccd.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
				ccd.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
				ccd.setQuantity(rs.getInt(4));
				all.add(ccd);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return all;
	}

	/**
	 * Returns the distribution point, customer and department data of the open records of one
	 * batch, point and date. Grouping by every selected column makes it at most one row for each
	 * combination.
	 */
	public List<DTOCleanCountsForPackingNote> getCleanCountsForPackingNotes(long distributionPointId, long cleanroomBatchID, Date deliveryDate)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOCleanCountsForPackingNote> all = new ArrayList();
		try {

			String sqlStatement = "select CCD.DISTRIBUTIONPOINT_ID, DP.DELIVERYPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, "
					+ "DP.DESCRIPTION, DP.REMARKONPACKINGNOTE, DP.REMARKONDELIVERYNOTE, C.CUSTOMER_ID, C.CUSTOMERNUMBER, "
					+ "D.DEPARTMENT_ID, D.DEPARTMENTNUMBER, D.DESCRIPTION from CLEANCOUNTDELIVERY CCD, " + "DISTRIBUTIONPOINT  DP, " + "CUSTOMER           C, "
					+ "DEPARTMENT         D where NVL(CCD.PACKINGNOTE_ID, 0) = 0 and CCD.CLEANROOMBATCH_ID = ? and CCD.DISTRIBUTIONPOINT_ID = ? "
					+ "and CCD.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID and DP.DEPARTMENT_ID = D.DEPARTMENT_ID "
					+ " and D.CUSTOMER_ID = C.CUSTOMER_ID and CCD.DELIVERYDATE = ? "
					+ "group by CCD.DISTRIBUTIONPOINT_ID, DP.DELIVERYPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, "
					+ "DP.DESCRIPTION, DP.REMARKONPACKINGNOTE, DP.REMARKONDELIVERYNOTE, C.CUSTOMER_ID, C.CUSTOMERNUMBER, "
					+ "D.DEPARTMENT_ID, D.DEPARTMENTNUMBER, D.DESCRIPTION";

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;

			stmt.setLong(idx++, cleanroomBatchID);
			stmt.setLong(idx++, distributionPointId);
			stmt.setDate(idx++, deliveryDate);

			rs = stmt.executeQuery();

			while ((rs.next())) {
				idx = 1;
				DTOCleanCountsForPackingNote dto = new DTOCleanCountsForPackingNote();
				dto.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
				dto.setDeliveryPoint(new DeliveryPoint(rs.getLong(idx++)));
				dto.getDistributionPoint().setDistributionPointNumber(rs.getLong(idx++));
				dto.getDistributionPoint().setDescription(rs.getString(idx++));
				dto.getDistributionPoint().setRemarkOnPackingNote(rs.getString(idx++));
				dto.getDistributionPoint().setRemarkOnDeliveryNote(rs.getString(idx++));

				dto.setCustomer(new Customer(rs.getLong(idx++)));
				dto.getCustomer().setNumber(rs.getLong(idx++));
				dto.setDepartment(new Department(rs.getLong(idx++)));
				dto.getDepartment().setNumber(rs.getLong(idx++));
				dto.getDepartment().setDescription(rs.getString(idx++));

				all.add(dto);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return all;
	}

	/**
	 * Assigns the packing note to every open record whose CLEANROOMBATCH_ID equals the second
	 * argument.
	 */
	public void updateCleanCountWithPN(long packingNoteID, long ccdID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {

			String sqlStatement = "update cleancountdelivery ccd \n" + "   set ccd.packingnote_id = ? \n" + " where ccd.cleanroombatch_id = ? "
					+ " and nvl(ccd.packingnote_id, 0) = 0";

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, packingNoteID);
			stmt.setLong(idx++, ccdID);

			stmt.executeUpdate();

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/**
	 * Lists the charge numbers of the sterilization runs linked to the records of one key, point,
	 * date and cleanroom batch. The inner join leaves out records without a sterilization run, and
	 * one value is returned per matching record.
	 */
	public List<String> getCharges(DTOCleanroomBatchDetails dto, long cleanroomBatchID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<String> result = new ArrayList();
		try {

			String sqlStatement = "select SR.CHARGENUMBER \n" + "  from CLEANCOUNTDELIVERY CCD \n" + "  join STERILIZATIONRUN SR \n"
					+ "    on SR.STERILIZATIONRUN_ID = CCD.STERILIZATIONRUN_ID \n" + " where CCD.DISTRIBUTIONPOINT_ID = ? \n" + "   and CCD.DELIVERYDATE = ? \n"
					+ "   and CCD.PRODUCT_ID = ? \n" + "   and CCD.SIZEDEFINITION_ID = ? \n" + "   and CCD.FINISHINGMETHOD_ID = ? \n"
					+ "   and CCD.CLEANROOMBATCH_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			// The DTO's getConsPointID value is used as the distribution point id.
			stmt.setLong(idx++, dto.getConsPointID());
			stmt.setDate(idx++, dto.getDeliveryDate());
			stmt.setLong(idx++, dto.getProductID());
			stmt.setLong(idx++, dto.getSizeID());
			stmt.setLong(idx++, dto.getFinishingMethodID());
			stmt.setLong(idx, cleanroomBatchID);

			rs = stmt.executeQuery();

			while ((rs.next())) {
				result.add(rs.getString(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Returns 0 when the setting cannot be read, after logging. For NODELIVERYOFREJECTS this means
	 * the reject subtype clause and its bind are both left out.
	 */
	private int getIntValueForSystemSetting(String settingName) {
		try {
			return systemSettingsAndModulesMgr.getIntSettingValue(settingName);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error reading system setting " + settingName);
			return 0;
		}

	}

}
