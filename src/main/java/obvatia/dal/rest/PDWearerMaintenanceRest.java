package obvatia.dal.rest;

import obvatia.bl.garment.Wearer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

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

/**
 * The wearer data the REST gateway maintains besides the rows the wearer, employment and inventory
 * delegates write: look-ups by number, the further columns of WEARER, WEAREREMPLOYMENT and
 * WEARERINVENTORY, inventory modifications, and the removal, locker release and work order
 * cancellation of a wearer's employments. The inherited persistence hooks are not used.
 */
@Repository
public class PDWearerMaintenanceRest extends PersistenceDelegate<Wearer> {

	@Override
	public ArrayList<Wearer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return new ArrayList<>();
	}

	@Override
	public long create(PreparedStatement stmt, Wearer obj, long sysUserID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Wearer obj) throws Exception {
	}

	@Override
	public void store(PreparedStatement stmt, Wearer obj, long sysUserID) throws Exception {
	}

	/**
	 * The ID of the wearer with the number of the customer; -1 when there is none.
	 */
	public long getWearerID(long customerID, long wearerNumber) throws ServerArchipelException {
		// -1 when no wearer has that number for the customer.
		return selectLong("select WEARER_ID from WEARER where CUSTOMER_ID = ? and WEARERNUMBER = ?", -1, customerID, wearerNumber);
	}

	/**
	 * The next free wearer number of the customer.
	 */
	public long getNextWearerNumber(long customerID) throws ServerArchipelException {
		// NVL gives 1 for a customer without wearers. Gaps are not reused: numbers 1, 2, 5 give 6.
		// The aggregate always returns a row, so the default 1 only applies when the query fails
		// and the handler returns.
		return selectLong("select NVL(max(WEARERNUMBER), 0) + 1 from WEARER where CUSTOMER_ID = ?", 1, customerID);
	}

	/**
	 * The date from which the wearer is active.
	 */
	public Date getWearerDateActive(long wearerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select DATEACTIVE from WEARER where WEARER_ID = ?");
			stmt.setLong(1, wearerID);
			rs = stmt.executeQuery();
			// Null when the wearer does not exist or its DATEACTIVE is null.
			return rs.next() ? rs.getDate(1) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Sets the further columns of the wearer.
	 */
	public void updateWearerDetails(long wearerID, String searchName, String firstName, String sex, Date dateActive, String emblemName, String remark,
			String myGender) throws ServerArchipelException {
		// Null arguments are written as SQL nulls, so they empty their columns. SYSTEMUSER_ID and
		// TIMESTAMP always record this write.
		execute("update WEARER set SEARCHNAME = ?, FIRSTNAME = ?, SEX = ?, DATEACTIVE = ?, EMBLEMNAME = ?, REMARK = ?, MYGENDER = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARER_ID = ?", searchName, firstName, sex, dateActive, emblemName, remark, myGender,
				getSysUserID(), Timestamp.valueOf(LocalDateTime.now()), wearerID);
	}

	/**
	 * The ID of the employment with the sequence number of the wearer; -1 when there is none.
	 */
	public long getWearerEmploymentID(long wearerID, int sequenceNumber) throws ServerArchipelException {
		return selectLong("select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ? and SEQUENCENUMBER = ?", -1, wearerID, sequenceNumber);
	}

	/**
	 * The next free sequence number of the wearer's employments.
	 */
	public int getNextSequenceNumber(long wearerID) throws ServerArchipelException {
		// Same rule as the wearer number: max plus one, 1 when the wearer has no employment.
		return (int) selectLong("select NVL(max(SEQUENCENUMBER), 0) + 1 from WEAREREMPLOYMENT where WEARER_ID = ?", 1, wearerID);
	}

	/**
	 * Sets the further columns of the employment; a null value empties its column.
	 */
	public void updateWearerEmploymentDetails(long wearerEmploymentID, Long deliveryPointID, Long wearerFunctionID, String cardNumber,
			Integer dispenseCredit) throws ServerArchipelException {
		execute("update WEAREREMPLOYMENT set DELIVERYPOINT_ID = ?, WEARERFUNCTION_ID = ?, CARDNUMBER = ?, DISPENSECREDIT = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where WEAREREMPLOYMENT_ID = ?", deliveryPointID, wearerFunctionID, cardNumber, dispenseCredit, getSysUserID(),
				Timestamp.valueOf(LocalDateTime.now()), wearerEmploymentID);
	}

	/**
	 * Moves the employment to another wearer under the sequence number, at the distribution point.
	 */
	public void moveWearerEmployment(long wearerEmploymentID, long toWearerID, int sequenceNumber, long distributionPointID) throws ServerArchipelException {
		// The locker is always cleared on a move. Nothing here checks that the sequence number is
		// free for the target wearer.
		execute("update WEAREREMPLOYMENT set WEARER_ID = ?, SEQUENCENUMBER = ?, DISTRIBUTIONPOINT_ID = ?, LOCKER_ID = null, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where WEAREREMPLOYMENT_ID = ?", toWearerID, sequenceNumber, distributionPointID, getSysUserID(),
				Timestamp.valueOf(LocalDateTime.now()), wearerEmploymentID);
	}

	/**
	 * The ID of the inventory of the product, size and finishing method of the employment; -1 when
	 * there is none.
	 */
	public long getWearerInventoryID(long wearerEmploymentID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// Several rows may match. With descending order a null DATEINACTIVE sorts first in Oracle,
		// so an inventory without an inactive date is preferred. Otherwise the latest date wins.
		return selectLong("select WEARERINVENTORY_ID from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? "
				+ "and FINISHINGMETHOD_ID = ? order by DATEINACTIVE desc", -1, wearerEmploymentID, productID, sizeDefinitionID, finishingMethodID);
	}

	/**
	 * Sets the further columns of the inventory; a null value keeps its column.
	 */
	public void updateWearerInventoryDetails(long wearerInventoryID, Long emblemTemplateID, Long specialGradeID, Long seasonID, Integer changesPerWeek,
			String remark, Integer dispenseCredit) throws ServerArchipelException {
		// NVL(?, column) keeps the stored value for a null argument, so this method can never
		// empty a column. updateWearerEmploymentDetails does the opposite.
		execute("update WEARERINVENTORY set EMBLEMTEMPLATE_ID = NVL(?, EMBLEMTEMPLATE_ID), SPECIALGRADE_ID = NVL(?, SPECIALGRADE_ID), "
				+ "SEASON_ID = NVL(?, SEASON_ID), CHANGESPERWEEK = NVL(?, CHANGESPERWEEK), REMARK = NVL(?, REMARK), "
				+ "DISPENSECREDIT = NVL(?, DISPENSECREDIT), SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?", emblemTemplateID,
				specialGradeID, seasonID, changesPerWeek, remark, dispenseCredit, getSysUserID(), Timestamp.valueOf(LocalDateTime.now()),
				wearerInventoryID);
	}

	/**
	 * Gives the inventory the modifications instead of its current ones.
	 */
	public void replaceWearerInventoryModifications(long wearerInventoryID, List<Long> modificationIDs) throws ServerArchipelException {
		// The current modifications are deleted first. An empty list therefore leaves the
		// inventory with none, and each duplicate ID in the list is inserted once per occurrence.
		execute("delete from WEARERINVENTORYMODIFICATION where WEARERINVENTORY_ID = ?", wearerInventoryID);
		for (Long modificationID : modificationIDs) {
			execute("insert into WEARERINVENTORYMODIFICATION (WEARERINVENTORY_ID, MODIFICATION_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)",
					wearerInventoryID, modificationID, getSysUserID(), Timestamp.valueOf(LocalDateTime.now()));
		}
	}

	/**
	 * The number of garments in circulation in the inventories of the employment.
	 */
	public int getCirculatingInventory(long wearerEmploymentID) throws ServerArchipelException {
		// NVL makes an employment without inventories count 0 rather than null.
		return (int) selectLong("select NVL(sum(CIRCINVENTORY), 0) from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ?", 0, wearerEmploymentID);
	}

	/**
	 * Deletes the employment with its inventories and their modifications.
	 */
	public void removeWearerEmployment(long wearerEmploymentID) throws ServerArchipelException {
		// Child rows are deleted before the rows they refer to: modifications, then inventories,
		// then the employment.
		execute("delete from WEARERINVENTORYMODIFICATION where WEARERINVENTORY_ID in (select WEARERINVENTORY_ID from WEARERINVENTORY "
				+ "where WEAREREMPLOYMENT_ID = ?)", wearerEmploymentID);
		execute("delete from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ?", wearerEmploymentID);
		execute("delete from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = ?", wearerEmploymentID);
	}

	/**
	 * Takes the lockers from the employments of the wearer.
	 */
	public void releaseLockers(long wearerID) throws ServerArchipelException {
		execute("update WEAREREMPLOYMENT set LOCKER_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARER_ID = ?", getSysUserID(),
				Timestamp.valueOf(LocalDateTime.now()), wearerID);
	}

	/**
	 * Gives the work orders of the wearer (or of one employment, when its ID is above 0) that are
	 * not yet completed (status WO 05 to 25) the status given.
	 */
	public void cancelOpenWorkOrders(long wearerID, long wearerEmploymentID, long cancelledStatusID) throws ServerArchipelException {
		// The employment ID is bound twice. A value of 0 or below selects every employment of the
		// wearer, and a positive one only that employment, which must also belong to the wearer.
		execute("update WORKORDER set STATUS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEAREREMPLOYMENT_LINK_ID in "
				+ "(select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ? and (? <= 0 or WEAREREMPLOYMENT_ID = ?)) "
				+ "and STATUS_ID in (select STATUS_ID from STATUS where STATUSTYPE = 'WO' and CODE in ('05', '10', '15', '20', '25'))", cancelledStatusID,
				getSysUserID(), Timestamp.valueOf(LocalDateTime.now()), wearerID, wearerEmploymentID, wearerEmploymentID);
	}

	/**
	 * Returns the first column of the first row, or the default when there is no row or the query
	 * fails and the handler returns. A SQL null in that column reads as 0.
	 */
	private long selectLong(String sqlStatement, long none, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++)
				stmt.setObject(i + 1, values[i]);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : none;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return none;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	private void execute(String sqlStatement, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++) {
				// Null arguments are bound as null with type VARCHAR; any other value goes through
				// setObject.
				if (values[i] == null)
					stmt.setNull(i + 1, Types.VARCHAR);
				else
					stmt.setObject(i + 1, values[i]);
			}
			stmt.executeUpdate();
		} catch (SQLException e) {
			handleWriteError(e, null);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
