/*
 * Persists delivery (packing) notes in PACKINGNOTE and answers the note queries of the delivery
 * and packing processes. Create, load and store run through the inherited SQL templates set in the
 * constructor. bind and populate handle the 45 columns of WRITE_COLUMNS in one shared order, so
 * those two and COLUMNS must change together. Targeted reads go through selectLong, which returns
 * -1 for no value, and targeted updates through executeUpdate. loadDetails fills references
 * through the generic loader and fills lines and containers through their own delegates.
 */
package obvatia.dal.delivery;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.delivery.ExportDeliveryNoteToCSV;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.PDLanguage;
import obvatia.dto.inwatec.DTOPriorityListResponse;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.CorrectionNoteValidationCode;
import obvatia.rest.client.entities.ProcessPackingNoteResponse;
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
import java.time.temporal.ChronoUnit;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for PACKINGNOTE, the delivery (packing) notes. Lines and containers live in
 * PACKINGNOTELINE and PACKINGNOTECONTAINER and are loaded through their own delegates.
 */
@Repository
public class PDPackingNote extends PersistenceDelegate<PackingNote> {

	/**
	 * Column 1 is the ID, columns 2 to 46 are the written columns in WRITE_COLUMNS order, and
	 * column 47 is the consignment note number from a sub-select. Column 47 is NULL when the note
	 * has no consignment note.
	 */
	private static final String COLUMNS = "PACKINGNOTE.PACKINGNOTE_ID, PACKINGNOTE.NOTENUMBER, PACKINGNOTE.SEQUENCENUMBER, "
			+ "PACKINGNOTE.REFERENCENUMBER, PACKINGNOTE.CORRECTEDNOTENUMBER, PACKINGNOTE.CONSIGNMENTNOTE_ID, "
			+ "PACKINGNOTE.BULKPACKINGNOTENUMBER, PACKINGNOTE.STATUS_ID, PACKINGNOTE.CUSTOMER_ID, PACKINGNOTE.DELIVERYPOINT_ID, "
			+ "PACKINGNOTE.DEPARTMENT_ID, PACKINGNOTE.DISTRIBUTIONPOINT_ID, PACKINGNOTE.FREEOFCHARGEREASON_ID, "
			+ "PACKINGNOTE.PRODUCTIONDATE, PACKINGNOTE.DELIVERYDATE, PACKINGNOTE.ORIGINALDATE, PACKINGNOTE.ENDDATEFORUSE, "
			+ "PACKINGNOTE.RETURNDATELOAN, PACKINGNOTE.PLANTDEPARTMENT_ID, PACKINGNOTE.TRANSPORTARTICLE_ID, "
			+ "PACKINGNOTE.PROCESSBUSINESSUNIT_ID, PACKINGNOTE.INVOICEBUSINESSUNIT_ID, PACKINGNOTE.INTERNALPROCESSINGBU_ID, "
			+ "PACKINGNOTE.ROUTE_ID, PACKINGNOTE.ROUTECONTROL_ID, PACKINGNOTE.STOP_ID, PACKINGNOTE.STOPNUMBER, "
			+ "PACKINGNOTE.OCCUPANCY, PACKINGNOTE.STRAIGHTEVENRETURN, PACKINGNOTE.CLEANRETURN, "
			+ "PACKINGNOTE.SHOWONINVOICEAPPENDIX, PACKINGNOTE.PICKLISTPRINTED, PACKINGNOTE.INVOICESTATUS, "
			+ "PACKINGNOTE.NUMBEROFCOLLI, PACKINGNOTE.PRICESCALCULATED, PACKINGNOTE.TOTALAMOUNTEXCLVAT, "
			+ "PACKINGNOTE.TOTALAMOUNT, PACKINGNOTE.ORIGIN, PACKINGNOTE.REMARK, PACKINGNOTE.PNREMARK, "
			+ "PACKINGNOTE.EMPLOYEE_ID, PACKINGNOTE.PARKEDBYEMPLOYEE_ID, PACKINGNOTE.INPROCESSATWORKSTATION_ID, "
			+ "PACKINGNOTE.SALESNOTE_ID, PACKINGNOTE.SYSTEMUSER_ID, PACKINGNOTE.TIMESTAMP, "
			+ "(select CN.CONSIGNMENTNOTENUMBER from CONSIGNMENTNOTE CN where CN.CONSIGNMENTNOTE_ID = PACKINGNOTE.CONSIGNMENTNOTE_ID) ";

	/**
	 * The always-true 0 = 0 lets LOAD and getCollection append conditions with " and ".
	 */
	private static final String SELECT_ALL = "select " + COLUMNS + " from PACKINGNOTE where 0 = 0 ";

	/**
	 * This must hold only plain column names separated by commas, because STORE turns each comma
	 * into " = ?," to build its set list.
	 */
	private static final String WRITE_COLUMNS = "NOTENUMBER, SEQUENCENUMBER, REFERENCENUMBER, CORRECTEDNOTENUMBER, "
			+ "CONSIGNMENTNOTE_ID, BULKPACKINGNOTENUMBER, STATUS_ID, CUSTOMER_ID, DELIVERYPOINT_ID, DEPARTMENT_ID, "
			+ "DISTRIBUTIONPOINT_ID, FREEOFCHARGEREASON_ID, PRODUCTIONDATE, DELIVERYDATE, ORIGINALDATE, ENDDATEFORUSE, "
			+ "RETURNDATELOAN, PLANTDEPARTMENT_ID, TRANSPORTARTICLE_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, "
			+ "INTERNALPROCESSINGBU_ID, ROUTE_ID, ROUTECONTROL_ID, STOP_ID, STOPNUMBER, OCCUPANCY, STRAIGHTEVENRETURN, "
			+ "CLEANRETURN, SHOWONINVOICEAPPENDIX, PICKLISTPRINTED, INVOICESTATUS, NUMBEROFCOLLI, PRICESCALCULATED, "
			+ "TOTALAMOUNTEXCLVAT, TOTALAMOUNT, ORIGIN, REMARK, PNREMARK, EMPLOYEE_ID, PARKEDBYEMPLOYEE_ID, "
			+ "INPROCESSATWORKSTATION_ID, SALESNOTE_ID, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * This must equal the number of names in WRITE_COLUMNS. CREATE adds one placeholder for the
	 * ID, giving 46.
	 */
	private static final int NO_WRITE_COLUMNS = 45;

	/**
	 * The line, container and language delegates are used by loadDetails and
	 * getLanguageFromPackingNoteID.
	 */
	private PDPackingNoteLine pdPackingNoteLine;
	private PDPackingNoteContainer pdPackingNoteContainer;
	private PDLanguage pdLanguage;

	public PDPackingNote() {
		CREATE = "insert into PACKINGNOTE (PACKINGNOTE_ID, " + WRITE_COLUMNS + ") values (" + getParams(NO_WRITE_COLUMNS + 1) + ")";
		// Example: "NOTENUMBER, SEQUENCENUMBER" becomes "NOTENUMBER = ?, SEQUENCENUMBER = ?" after
		// the replace and the appended " = ?". The 45 set values take parameters 1 to 45 and the
		// ID takes 46.
		STORE = "update PACKINGNOTE set " + WRITE_COLUMNS.replace(",", " = ?,") + " = ? where PACKINGNOTE_ID = ?";
		REMOVE = "delete from PACKINGNOTE where PACKINGNOTE_ID = ?";
		LOAD = SELECT_ALL + " and PACKINGNOTE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PACKINGNOTE where PACKINGNOTE_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PackingNote packingNote) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, packingNote.getID());
			rs = stmt.executeQuery();
			// When no row has the ID, a SQLException with vendor code 1403 is thrown.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			// populate starts at column 2, since the note already holds its ID.
			populate(rs, packingNote);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PackingNote packingNote, long sysUserID) throws Exception {
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "PACKINGNOTE");
			// A note without number gets the next one of the note number sequence.
			if (packingNote.getNoteNumber() <= 0)
				packingNote.setNoteNumber(getSequenceNextVal(Transaction.getConnection(), "SEQ_PACKINGNOTENUMBER"));
		} catch (Exception ex) {
			// A failure to get either the ID or the note number is rethrown with the localized
			// message and the cause, before any binding.
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		packingNote.setID(id);
		stmt.setLong(1, id);
		// After the ID at 1, bind fills parameters 2 to 46.
		bind(stmt, 2, packingNote, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PackingNote packingNote, long sysUserID) throws Exception {
		// Starting at 1, bind returns 46, the where parameter.
		int index = bind(stmt, 1, packingNote, sysUserID);
		stmt.setLong(index, packingNote.getID());
		// Zero updated rows means the note no longer exists.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Binds the written columns in the order of WRITE_COLUMNS from the given index on and returns
	 * the next free index.
	 */
	private static int bind(PreparedStatement stmt, int index, PackingNote pn, long sysUserID) throws SQLException {
		// Note numbers are written as plain numbers even when zero, whereas references go through
		// setID and become NULL.
		stmt.setLong(index++, pn.getNoteNumber());
		stmt.setInt(index++, pn.getSequenceNumber());
		stmt.setString(index++, pn.getReferenceNumber());
		stmt.setLong(index++, pn.getCorrectedNoteNumber());
		setID(stmt, index++, pn.getConsignmentNoteID());
		stmt.setLong(index++, pn.getBulkPackingNoteNumber());
		setID(stmt, index++, pn.getStatus());
		Customer customer = pn.getCustomer();
		// A note with only a delivery point is stored with that point's customer, so CUSTOMER_ID
		// is filled whenever the delivery point has a customer.
		if (customer == null && pn.getDeliveryPoint() != null)
			customer = pn.getDeliveryPoint().getCustomer();
		setID(stmt, index++, customer);
		setID(stmt, index++, pn.getDeliveryPoint());
		setID(stmt, index++, pn.getDepartment());
		setID(stmt, index++, pn.getDistributionPoint());
		setID(stmt, index++, pn.getFreeOfChargeReason());
		stmt.setDate(index++, pn.getProductionDate());
		stmt.setDate(index++, pn.getDeliveryDate());
		stmt.setDate(index++, pn.getOriginalDate());
		stmt.setDate(index++, pn.getEndDateForUse());
		stmt.setDate(index++, pn.getReturnDateLoan());
		setID(stmt, index++, pn.getPlantDepartment());
		setID(stmt, index++, pn.getTransportArticle());
		setID(stmt, index++, pn.getProcessBU());
		setID(stmt, index++, pn.getInvoiceBU());
		setID(stmt, index++, pn.getInternalProcessingBU());
		setID(stmt, index++, pn.getRoute());
		setID(stmt, index++, pn.getRouteControl());
		setID(stmt, index++, pn.getStop());
		stmt.setInt(index++, pn.getStopNumber());
		stmt.setInt(index++, pn.getOccupancy());
		// Flags are stored as "Y" or "N"; populate reads any value other than "Y" as false.
		stmt.setString(index++, pn.isStraightEvenReturn() ? "Y" : "N");
		stmt.setString(index++, pn.isCleanReturn() ? "Y" : "N");
		stmt.setString(index++, pn.isShowOnInvoiceAppendix() ? "Y" : "N");
		stmt.setString(index++, pn.isPickListPrinted() ? "Y" : "N");
		stmt.setInt(index++, pn.getInvoiceStatus());
		stmt.setInt(index++, pn.getNumberOfColli());
		stmt.setString(index++, pn.isPricesCalculated() ? "Y" : "N");
		stmt.setDouble(index++, pn.getTotalAmountExcludingVat());
		stmt.setDouble(index++, pn.getTotalAmount());
		stmt.setInt(index++, pn.getOrigin());
		stmt.setString(index++, pn.getRemark());
		stmt.setString(index++, pn.getPnRemark());
		setID(stmt, index++, pn.getEmployee());
		setID(stmt, index++, pn.getParkedByEmployee());
		setID(stmt, index++, pn.getInProcessAtWorkStation());
		setID(stmt, index++, pn.getSalesNote());
		// The note keeps the update info as stored (microseconds), so the client's copy passes the
		// timestamp check of its next call.
		pn.setSystemUserID(sysUserID);
		pn.setTimestamp(Timestamp.valueOf(LocalDateTime.now().truncatedTo(ChronoUnit.MICROS)));
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, pn.getTimestamp());
		return index;
	}

	/**
	 * A reference is written as its ID, a missing one (or an ID of zero or less) as NULL.
	 */
	private static void setID(PreparedStatement stmt, int index, obvatia.bl.PersistentObject po) throws SQLException {
		// Example: a missing reference and a reference with ID 0 both become NULL.
		setID(stmt, index, po == null ? 0 : po.getID());
	}

	private static void setID(PreparedStatement stmt, int index, long id) throws SQLException {
		// Negative IDs, such as the -1 that selectLong returns, also end up as NULL.
		if (id > 0)
			stmt.setLong(index, id);
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	/**
	 * Reads a row of SELECT_ALL from column 2 on; references come back as ID-only objects.
	 */
	private static void populate(ResultSet rs, PackingNote pn) throws SQLException {
		// Column 1, the ID, has already gone to the caller's new object or was known before
		// loading.
		int index = 2;
		pn.setNoteNumber(rs.getLong(index++));
		pn.setSequenceNumber(rs.getByte(index++));
		pn.setReferenceNumber(rs.getString(index++));
		pn.setCorrectedNoteNumber(rs.getLong(index++));
		pn.setConsignmentNoteID(rs.getLong(index++));
		pn.setBulkPackingNoteNumber(rs.getLong(index++));
		// getLong gives 0 for NULL, so wasNull decides between an ID-only object and null.
		long id = rs.getLong(index++);
		pn.setStatus(rs.wasNull() ? null : new Status(id));
		id = rs.getLong(index++);
		pn.setCustomer(rs.wasNull() ? null : new Customer(id));
		id = rs.getLong(index++);
		if (rs.wasNull()) {
			pn.setDeliveryPoint(null);
		} else {
			pn.setDeliveryPoint(new DeliveryPoint(id));
			// The delivery point shares the note's customer object, which may be null.
			pn.getDeliveryPoint().setCustomer(pn.getCustomer());
		}
		id = rs.getLong(index++);
		pn.setDepartment(rs.wasNull() ? null : new Department(id));
		id = rs.getLong(index++);
		pn.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		id = rs.getLong(index++);
		pn.setFreeOfChargeReason(rs.wasNull() ? null : new ReasonCode(id));
		pn.setProductionDate(rs.getDate(index++));
		pn.setDeliveryDate(rs.getDate(index++));
		pn.setOriginalDate(rs.getDate(index++));
		pn.setEndDateForUse(rs.getDate(index++));
		pn.setReturnDateLoan(rs.getDate(index++));
		// Year, week and day number are derived from the delivery date and not stored. Without a
		// date, those fields keep whatever the object already held.
		if (pn.getDeliveryDate() != null) {
			pn.setYear(ABSDateUtils.getYearNumberOfWeek(pn.getDeliveryDate()));
			pn.setWeek(ABSDateUtils.getWeekNumber(pn.getDeliveryDate()));
			pn.setDayNumber(ABSDateUtils.getABSDayOfWeek(pn.getDeliveryDate()));
		}
		id = rs.getLong(index++);
		pn.setPlantDepartment(rs.wasNull() ? null : new PlantDepartment(id));
		id = rs.getLong(index++);
		pn.setTransportArticle(rs.wasNull() ? null : new TransportArticle(id));
		id = rs.getLong(index++);
		pn.setProcessBU(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(index++);
		pn.setInvoiceBU(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(index++);
		pn.setInternalProcessingBU(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(index++);
		pn.setRoute(rs.wasNull() ? null : new Route(id));
		id = rs.getLong(index++);
		pn.setRouteControl(rs.wasNull() ? null : new RouteControl(id));
		id = rs.getLong(index++);
		pn.setStop(rs.wasNull() ? null : new Stop(id));
		pn.setStopNumber(rs.getInt(index++));
		pn.setOccupancy(rs.getInt(index++));
		pn.setStraightEvenReturn("Y".equals(rs.getString(index++)));
		pn.setCleanReturn("Y".equals(rs.getString(index++)));
		pn.setShowOnInvoiceAppendix("Y".equals(rs.getString(index++)));
		pn.setPickListPrinted("Y".equals(rs.getString(index++)));
		pn.setInvoiceStatus(rs.getInt(index++));
		pn.setNumberOfColli(rs.getInt(index++));
		pn.setPricesCalculated("Y".equals(rs.getString(index++)));
		pn.setTotalAmountExcludingVat(rs.getDouble(index++));
		pn.setTotalAmount(rs.getDouble(index++));
		pn.setOrigin(rs.getInt(index++));
		pn.setRemark(rs.getString(index++));
		pn.setPnRemark(rs.getString(index++));
		id = rs.getLong(index++);
		pn.setEmployee(rs.wasNull() ? null : new Employee(id));
		id = rs.getLong(index++);
		pn.setParkedByEmployee(rs.wasNull() ? null : new Employee(id));
		id = rs.getLong(index++);
		pn.setInProcessAtWorkStation(rs.wasNull() ? null : new Workstation(id));
		id = rs.getLong(index++);
		pn.setSalesNote(rs.wasNull() ? null : new WorkOrder(id));
		pn.setSystemUserID(rs.getLong(index++));
		pn.setTimestamp(rs.getTimestamp(index++));
		// getLong gives 0 when the note has no consignment note.
		pn.setConsignmentNoteNr(rs.getLong(index));
	}

	@Override
	public ArrayList<PackingNote> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// This stays null if the handler returns after a failure.
		ArrayList<PackingNote> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by PACKINGNOTE.NOTENUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				// The ID goes to the constructor, which is why populate starts at column 2.
				PackingNote pn = new PackingNote(rs.getLong(1));
				populate(rs, pn);
				al.add(pn);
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
		// Most names must match exactly; only the consignment note ID and the status code also
		// match in other case. statuscode maps to a sub-select, so conditions compare the status
		// code instead of its ID.
		if (property.equalsIgnoreCase("CONSIGNMENTNOTEID") || property.equals("consignmentNote"))
			return "PACKINGNOTE.CONSIGNMENTNOTE_ID";
		else if (property.equalsIgnoreCase("statuscode"))
			return "(select S.CODE from STATUS S where S.STATUS_ID = PACKINGNOTE.STATUS_ID)";
		else if (property.equals("status"))
			return "PACKINGNOTE.STATUS_ID";
		else if (property.equals("noteNumber"))
			return "PACKINGNOTE.NOTENUMBER";
		else if (property.equals("customer"))
			return "PACKINGNOTE.CUSTOMER_ID";
		else if (property.equals("deliveryDate"))
			return "PACKINGNOTE.DELIVERYDATE";
		else if (property.equals("routeControl"))
			return "PACKINGNOTE.ROUTECONTROL_ID";
		else if (property.equals("route"))
			return "PACKINGNOTE.ROUTE_ID";
		else if (property.equals("distributionPoint"))
			return "PACKINGNOTE.DISTRIBUTIONPOINT_ID";
		else if (property.equals("processBU"))
			return "PACKINGNOTE.PROCESSBUSINESSUNIT_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Runs a query with one long parameter and returns the first column of the first row, or -1
	 * when there is no row or the value is NULL.
	 */
	private long selectLong(String sqlStatement, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// -1 marks both no row and a NULL value. Count queries always return a row, so
				// they get their count.
				long value = rs.getLong(1);
				return rs.wasNull() ? -1 : value;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/**
	 * Binds the values in order, with a null bound as a NUMERIC NULL, so nulls suit only numeric
	 * columns. Returns the number of updated rows, or 0 if the handler returns after a failure.
	 */
	private int executeUpdate(String sqlStatement, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++) {
				if (values[i] == null)
					stmt.setNull(i + 1, Types.NUMERIC);
				else
					stmt.setObject(i + 1, values[i]);
			}
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return 0;
	}

	/**
	 * The STATUS_ID of the note, -1 when the note does not exist.
	 */
	public long getPackingNoteStatus(long packingNoteID) throws ServerArchipelException {
		return selectLong("select STATUS_ID from PACKINGNOTE where PACKINGNOTE_ID = ?", packingNoteID);
	}

	public long getCustomerForPackingNote(long packingNoteID) throws ServerArchipelException {
		// Returns -1 when the note does not exist or has no customer.
		return selectLong("select CUSTOMER_ID from PACKINGNOTE where PACKINGNOTE_ID = ?", packingNoteID);
	}

	/**
	 * The language of the note's customer, null when the note has no customer.
	 */
	public Language getLanguageFromPackingNoteID(long packingNoteID) throws ServerArchipelException {
		long customerID = getCustomerForPackingNote(packingNoteID);
		// This covers the -1 returned for no note or no customer.
		if (customerID <= 0)
			return null;
		return pdLanguage.getLanguageForCustomer(customerID);
	}

	/**
	 * Locks the note to the workstation (lock true) or releases it, and returns the workstation
	 * now holding it, null after a release.
	 */
	public Workstation updateInProcessAtWorkstation(long packingNoteID, long workstationID, boolean lock)
			throws ServerArchipelException {
		// Only the holder changes: the note's update info stays, so the client's copy still passes
		// the timestamp check of the following process, park or pack.
		executeUpdate("update PACKINGNOTE set INPROCESSATWORKSTATION_ID = ? where PACKINGNOTE_ID = ?",
				lock && workstationID > 0 ? Long.valueOf(workstationID) : null, Long.valueOf(packingNoteID));
		// A workstation ID of zero or less both clears the holder and returns null, even when lock
		// is true.
		if (!lock || workstationID <= 0)
			return null;
		Workstation workstation = new Workstation(workstationID);
		// The returned workstation has its own row loaded.
		genericLoadInfo(workstation);
		return workstation;
	}

	/**
	 * The other notes on the route control that share a container with the given note.
	 */
	public List<Long> getOtherPackingNotesLinkedToContainerAndRouteControl(long packingNoteID, long routeControlID)
			throws ServerArchipelException {
		// The sub-select takes the given note's containers that are not NULL. The outer query
		// returns the other notes on the route control holding any of them, each note once even
		// when several containers match.
		String sqlStatement = "select distinct PN.PACKINGNOTE_ID\n"
				+ "  from PACKINGNOTE PN\n"
				+ "  join PACKINGNOTECONTAINER PNC\n"
				+ "    on PNC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n"
				+ " where PN.PACKINGNOTE_ID <> ?\n"
				+ "   and PN.ROUTECONTROL_ID = ?\n"
				+ "   and PNC.CONTAINER_ID in (select PNC2.CONTAINER_ID\n"
				+ "                              from PACKINGNOTECONTAINER PNC2\n"
				+ "                             where PNC2.PACKINGNOTE_ID = ?\n"
				+ "                               and PNC2.CONTAINER_ID is not null)";
		List<Long> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// The note ID is bound twice: to exclude the note itself and to select its containers.
			stmt.setLong(1, packingNoteID);
			stmt.setLong(2, routeControlID);
			stmt.setLong(3, packingNoteID);
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(rs.getLong(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Puts the notes on the route control and stop; the route is the one of the route control.
	 */
	public void linkPackingNotesToRouteAndStop(List<Long> packingNoteIDs, long routeControlID, Stop stop)
			throws ServerArchipelException {
		for (Long packingNoteID : packingNoteIDs) {
			// Runs one update per note. The route control ID is bound twice: for ROUTECONTROL_ID
			// and for the sub-select of its route, which sets ROUTE_ID to NULL when the route
			// control does not exist. A missing stop, or one with ID 0 or less, writes NULL.
			// Unlike updateInProcessAtWorkstation, this rewrites the update info, so copies read
			// earlier carry the old timestamp.
			executeUpdate("update PACKINGNOTE set ROUTECONTROL_ID = ?, STOP_ID = ?, "
					+ "ROUTE_ID = (select RC.ROUTE_ID from ROUTECONTROL RC where RC.ROUTECONTROL_ID = ?), "
					+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTE_ID = ?",
					Long.valueOf(routeControlID), stop != null && stop.getID() > 0 ? Long.valueOf(stop.getID()) : null,
					Long.valueOf(routeControlID), Long.valueOf(getSysUserID()), Timestamp.valueOf(LocalDateTime.now()),
					packingNoteID);
		}
	}

	public void unlinkPackingNoteFromRoute(long packingNoteID) throws ServerArchipelException {
		// Clears route control and stop but leaves ROUTE_ID as it is, and rewrites the update
		// info.
		executeUpdate("update PACKINGNOTE set ROUTECONTROL_ID = null, STOP_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where PACKINGNOTE_ID = ?", Long.valueOf(getSysUserID()), Timestamp.valueOf(LocalDateTime.now()),
				Long.valueOf(packingNoteID));
	}

	/**
	 * Stores the packing status reported by the external packing system.
	 */
	public void updateExternalStatus(long packingNoteID, int externalPackingStatus) throws ServerArchipelException {
		// EXTERNALSTATUS is outside WRITE_COLUMNS and COLUMNS, so store never overwrites it and
		// loaded notes do not carry it.
		executeUpdate("update PACKINGNOTE set EXTERNALSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTE_ID = ?",
				Integer.valueOf(externalPackingStatus), Long.valueOf(getSysUserID()), Timestamp.valueOf(LocalDateTime.now()),
				Long.valueOf(packingNoteID));
	}

	/**
	 * Delivery day (weekday and date in the session language) and route (number and description)
	 * of the note, as shown after processing.
	 */
	public ProcessPackingNoteResponse getPackingNoteDeliveryDetails(long packingNoteID) throws ServerArchipelException {
		String sqlStatement = "select PN.DELIVERYDATE, R.ROUTENUMBER, R.DESCRIPTION\n"
				+ "  from PACKINGNOTE PN\n"
				+ "  left outer join ROUTE R\n"
				+ "    on R.ROUTE_ID = PN.ROUTE_ID\n"
				+ " where PN.PACKINGNOTE_ID = ?";
		// The response starts empty; a note without a delivery date or route leaves those fields
		// unset.
		ProcessPackingNoteResponse response = new ProcessPackingNoteResponse();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, packingNoteID);
			rs = stmt.executeQuery();
			// An unknown note throws 1403 inside the try, so it goes to the handler.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			Date deliveryDate = rs.getDate(1);
			if (deliveryDate != null) {
				// The weekday name uses the session locale, or the JVM default when there is no
				// session or locale. The date part is always dd-MM-yyyy, so the text is a weekday
				// name followed by day, month and four-digit year joined by dashes.
				Locale locale = getSession() != null && getSession().getLocale() != null ? getSession().getLocale() : Locale.getDefault();
				response.setDeliveryDay(deliveryDate.toLocalDate().getDayOfWeek().getDisplayName(TextStyle.FULL, locale) + " "
						+ deliveryDate.toLocalDate().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
			}
			// The left join gives a NULL route number for a note without a route, and that leaves
			// the route unset. Example: route 12 with description North gives "12 North", and
			// without a description just "12".
			int routeNumber = rs.getInt(2);
			if (!rs.wasNull()) {
				String description = rs.getString(3);
				response.setRoute(routeNumber + (description != null ? " " + description : ""));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return response;
	}

	/**
	 * ERROR when a line of the note is already invoiced, WARNING when a correction note already
	 * exists for it, OK otherwise.
	 */
	public CorrectionNoteValidationCode getCorrectionNoteValidationCode(long packingNoteID) throws ServerArchipelException {
		// The invoiced check comes first, so an invoiced note is an error even if it has been
		// corrected.
		long invoicedLines = selectLong("select count(1) from PACKINGNOTELINE where PACKINGNOTE_ID = ? and INVOICEHEADER_ID is not null",
				packingNoteID);
		if (invoicedLines > 0)
			return CorrectionNoteValidationCode.ERROR_DELIVERY_NOTE_ALREADY_INVOICED;
		// A correction is another note whose CORRECTEDNOTENUMBER equals this note's NOTENUMBER.
		long corrections = selectLong("select count(1) from PACKINGNOTE PN, PACKINGNOTE ORIG "
				+ "where ORIG.PACKINGNOTE_ID = ? and PN.CORRECTEDNOTENUMBER = ORIG.NOTENUMBER and PN.PACKINGNOTE_ID <> ORIG.PACKINGNOTE_ID",
				packingNoteID);
		if (corrections > 0)
			return CorrectionNoteValidationCode.WARNING_DELIVERY_NOTE_ALREADY_CORRECTED;
		return CorrectionNoteValidationCode.OK;
	}

	/**
	 * The note with the number, null when there is none. With loadDetails its lines, status,
	 * customer and the references shown on a printed note are loaded too.
	 */
	public PackingNote getPackingNoteByNumber(long noteNumber, boolean loadDetails) throws ServerArchipelException {
		// If several notes share the number, the first row returned wins. No note gives -1 and so
		// null.
		long packingNoteID = selectLong("select PACKINGNOTE_ID from PACKINGNOTE where NOTENUMBER = ?", noteNumber);
		if (packingNoteID <= 0)
			return null;
		PackingNote packingNote = new PackingNote(packingNoteID);
		// loadInfo fills only the note's own columns; loadDetails adds references and lines.
		loadInfo(packingNote);
		if (loadDetails)
			loadDetails(packingNote, false);
		return packingNote;
	}

	/**
	 * The note with its lines, and with its containers when asked, for the client; null when no
	 * note has the number.
	 */
	public PackingNote getPackingNoteForResource(long noteNumber, boolean loadContainers) throws ServerArchipelException {
		long packingNoteID = selectLong("select PACKINGNOTE_ID from PACKINGNOTE where NOTENUMBER = ?", noteNumber);
		if (packingNoteID <= 0)
			return null;
		PackingNote packingNote = new PackingNote(packingNoteID);
		loadInfo(packingNote);
		// Lines are always loaded here; containers only when asked.
		loadDetails(packingNote, loadContainers);
		return packingNote;
	}

	/**
	 * The note with everything the order form prints: lines with products and references.
	 */
	public PackingNote loadInfoForOrderForm(long packingNoteID) throws ServerArchipelException {
		// Unlike the lookups by number, there is no existence check; the ID is loaded directly.
		PackingNote packingNote = new PackingNote(packingNoteID);
		loadInfo(packingNote);
		loadDetails(packingNote, false);
		return packingNote;
	}

	/**
	 * Loads the references of a loaded note (status, customer, delivery and distribution point,
	 * department, transport article, business units, route, plant department) and its lines, and
	 * its containers when asked.
	 */
	private void loadDetails(PackingNote pn, boolean loadContainers) throws ServerArchipelException {
		// loadReference skips missing references, so null references pass through unchanged.
		loadReference(pn.getStatus());
		loadReference(pn.getCustomer());
		if (pn.getDeliveryPoint() != null) {
			loadReference(pn.getDeliveryPoint());
			// The note's customer object is set on the delivery point again after the point is
			// loaded, so both refer to the same object.
			pn.getDeliveryPoint().setCustomer(pn.getCustomer());
		}
		loadReference(pn.getDistributionPoint());
		loadReference(pn.getDepartment());
		loadReference(pn.getTransportArticle());
		loadReference(pn.getPlantDepartment());
		loadReference(pn.getProcessBU());
		loadReference(pn.getInvoiceBU());
		loadReference(pn.getRoute());
		loadReference(pn.getFreeOfChargeReason());
		pn.setAllPackingNoteLines(pdPackingNoteLine.getPackingNoteLines(pn.getID()));
		// Each line gets the note as its parent.
		for (obvatia.bl.delivery.PackingNoteLine pnl : pn.getAllPackingNoteLines())
			pnl.setPackingNote(pn);
		if (loadContainers)
			pn.setAllPNContainers(pdPackingNoteContainer.getPackingNoteContainers(pn.getID()));
	}

	/**
	 * Loads the row of a referenced object through the delegate of its class; a reference without
	 * delegate keeps its ID only.
	 */
	private void loadReference(obvatia.bl.PersistentObject po) throws ServerArchipelException {
		// Skips null references, IDs of zero or less, and classes that have no delegate.
		if (po != null && po.getID() > 0 && getPersistenceDelegateByPO(po.getClass()) != null)
			genericLoadInfo(po);
	}

	/**
	 * Loads each note with its details and hands it to the export, one by one; notes that no
	 * longer exist are skipped.
	 */
	public void loadAndExportPackingNotesToCSV(List<Long> packingNoteIDs, ExportDeliveryNoteToCSV export)
			throws ServerArchipelException {
		for (Long packingNoteID : packingNoteIDs) {
			// A note that no longer exists is handed to the export as null, so the export gets one
			// call per ID, in list order.
			if (selectLong("select PACKINGNOTE_ID from PACKINGNOTE where PACKINGNOTE_ID = ?", packingNoteID) <= 0) {
				export.exportPackingNote(null);
				continue;
			}
			PackingNote packingNote = new PackingNote(packingNoteID);
			loadInfo(packingNote);
			loadDetails(packingNote, false);
			if (packingNote.getDistributionPoint() != null)
				loadReference(packingNote.getDistributionPoint().getCostCenter());
			export.exportPackingNote(packingNote);
		}
	}

	/**
	 * The notes of the packing department still to be packed (not processed, not cancelled), in
	 * the order they should be packed: earliest delivery date, then route and stop.
	 */
	public DTOPriorityListResponse getPackingPriorityList(long plantDepartmentID, long languageID) throws ServerArchipelException {
		// Only notes whose status is of type PN with code 10 or 20 are listed. Customer and route
		// are left joins, so notes without them still appear, with those values read as 0 or null.
		String sqlStatement = "select PN.NOTENUMBER, PN.DELIVERYDATE, C.CUSTOMERNUMBER, C.NAME, R.ROUTENUMBER, PN.STOPNUMBER,\n"
				+ "       (select TAD.DESCRIPTION from TRANSPORTARTICLE_DESC TAD\n"
				+ "         where TAD.TRANSPORTARTICLE_ID = PN.TRANSPORTARTICLE_ID and TAD.LANGUAGE_ID = ?)\n"
				+ "  from PACKINGNOTE PN\n"
				+ "  join STATUS S\n"
				+ "    on S.STATUS_ID = PN.STATUS_ID\n"
				+ "  left outer join CUSTOMER C\n"
				+ "    on C.CUSTOMER_ID = PN.CUSTOMER_ID\n"
				+ "  left outer join ROUTE R\n"
				+ "    on R.ROUTE_ID = PN.ROUTE_ID\n"
				+ " where PN.PLANTDEPARTMENT_ID = ?\n"
				+ "   and S.STATUSTYPE = 'PN'\n"
				+ "   and S.CODE in ('10', '20')\n"
				+ " order by PN.DELIVERYDATE, R.ROUTENUMBER, PN.STOPNUMBER, PN.NOTENUMBER";
		// The response starts with an empty list, which stays empty when no note matches.
		DTOPriorityListResponse response = new DTOPriorityListResponse();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// The language is parameter 1 because the description sub-select comes before the
			// where clause.
			stmt.setLong(1, languageID);
			stmt.setLong(2, plantDepartmentID);
			rs = stmt.executeQuery();
			// Priorities count 1, 2, 3 in query order.
			int priority = 1;
			while (rs.next()) {
				DTOPriorityListResponse.PriorityItem item = new DTOPriorityListResponse.PriorityItem();
				item.setPriority(priority++);
				item.setDeliveryNoteNumber(rs.getLong(1));
				Date deliveryDate = rs.getDate(2);
				// The delivery date is sent in the yyyy-mm-dd text form of java.sql.Date.
				item.setDeliveryDate(deliveryDate != null ? deliveryDate.toString() : null);
				item.setCustomerNumber(rs.getLong(3));
				item.setCustomerName(rs.getString(4));
				item.setRouteNumber(rs.getInt(5));
				item.setStopNumber(rs.getInt(6));
				item.setTransportArticle(rs.getString(7));
				response.getPriorityList().add(item);
			}
			// This is set only after every row is read, so a handled failure leaves the error code
			// unset.
			response.setErrorCode("OK");
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return response;
	}

	/**
	 * The delivery notes of the sales orders (within the period when dates are given), each with
	 * its sales order: number, request date, distribution point and cost center, delivery term,
	 * discount, transport costs and theoretical weight.
	 */
	public ArrayList<PackingNote> getPackingNotesForTransportCost(List<Long> workOrderIDs, Date startDate, Date endDate)
			throws ServerArchipelException {
		ArrayList<PackingNote> result = new ArrayList<>();
		// No sales orders means no query runs, and an empty list is returned.
		if (workOrderIDs == null || workOrderIDs.isEmpty()) {
			return result;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The IN condition takes one placeholder per sales order ID; those are bound first,
			// then the optional start and end dates in that order. NULL transport costs come back
			// as -999 and a NULL theoretical weight as 0.
			stmt = Transaction.getConnection().prepareStatement("select PN.PACKINGNOTE_ID, PN.NOTENUMBER, PN.DELIVERYDATE, WO.WORKORDER_ID, "
					+ "WO.WORKORDERNUMBER, WO.REQUESTDATE, WO.DISTRIBUTIONPOINT_ID, DP.COSTCENTER_ID, WO.DELIVERYTERM_ID, WO.DISCOUNTPERCENTAGE, "
					+ "nvl(WO.TRANSPORTCOSTS, -999), nvl(WO.THEORETICALWEIGHT, 0) "
					+ "from PACKINGNOTE PN join WORKORDER WO on WO.WORKORDER_ID = PN.SALESNOTE_ID "
					+ "left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = WO.DISTRIBUTIONPOINT_ID "
					+ "where " + prepareConditionsForSqlInSplitted("WO.WORKORDER_ID", workOrderIDs.size())
					+ (startDate != null ? " and PN.DELIVERYDATE >= ?" : "") + (endDate != null ? " and PN.DELIVERYDATE <= ?" : "")
					+ " order by PN.NOTENUMBER");
			int index = 1;
			for (Long id : workOrderIDs) {
				stmt.setLong(index++, id);
			}
			if (startDate != null) {
				stmt.setDate(index++, startDate);
			}
			if (endDate != null) {
				stmt.setDate(index, endDate);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PackingNote pn = new PackingNote(rs.getLong(1));
				pn.setNoteNumber(rs.getLong(2));
				pn.setDeliveryDate(rs.getDate(3));
				WorkOrder wo = new WorkOrder(rs.getLong(4));
				wo.setWorkOrderNumber(rs.getLong(5));
				wo.setRequestDate(rs.getDate(6));
				long distributionPointID = rs.getLong(7);
				// The cost center is read only when the sales order has a distribution point.
				if (!rs.wasNull()) {
					wo.setDistributionPoint(new DistributionPoint(distributionPointID));
					long costCenterID = rs.getLong(8);
					wo.getDistributionPoint().setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
				}
				long deliveryTermID = rs.getLong(9);
				// A sales order without a delivery term gets null; otherwise it gets an ID-only
				// term.
				wo.setDeliveryTerms(rs.wasNull() ? null : new DeliveryTerm(deliveryTermID));
				wo.setDiscountPercentage(rs.getDouble(10));
				wo.setTransportCosts(rs.getDouble(11));
				wo.setTheoreticalWeight(rs.getDouble(12));
				pn.setSalesNote(wo);
				result.add(pn);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
