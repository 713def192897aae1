package obvatia.bl.contract;

import obvatia.bl.GenericService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.LostBusiness;
import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.customer.PDMatOrderingInfo;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.dal.customer.PDStandardDeliveryLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The customer's contract lines (product list per customer) and their standard delivery lines:
 * adding and changing lines, recording lost business and the next delivery date.
 */
@Service
public class ContractService extends GenericService {

	/**
	 * The persistence helpers used below. Every SQL statement in this class runs on the connection
	 * from Transaction.getConnection(), and nothing here commits.
	 */
	private PDProductListPerCustomer pdProductListPerCustomer;
	private PDStandardDeliveryLine pdStandardDeliveryLine;
	private PDMatOrderingInfo pdMatOrderingInfo;
	private DeliverySchemeProcedures deliverySchemeProcedures;

	/**
	 * Creates the line with its mat ordering info (when given) and the standard delivery lines
	 * given for it; returns the stored line.
	 */
	public ProductListPerCustomer addProductListPerCustomerAndSDL(ProductListPerCustomer plpc, List<StandardDeliveryLine> standardDeliveryLines,
			MatOrderingInfo matOrderingInfo, long contractProductID, boolean renewal, boolean copy) throws ServerArchipelException {
		// The line is stored first because the mat ordering info, the delivery lines and the link
		// row all refer to it, and the link row uses plpc.getID().
		pdProductListPerCustomer.create(plpc);
		if (matOrderingInfo != null) {
			matOrderingInfo.setProductListPerCustomer(plpc);
			pdMatOrderingInfo.createInfo(matOrderingInfo);
		}
		// A null list adds no delivery lines. Each line given is pointed at plpc before it is
		// created.
		if (standardDeliveryLines != null) {
			for (StandardDeliveryLine line : standardDeliveryLines) {
				line.setProductListPerCustomer(plpc);
				pdStandardDeliveryLine.create(line);
			}
		}
		// Only a positive contract product ID writes a link row. With 0 or less, the line is
		// created without one.
		if (contractProductID > 0)
			executeUpdate("insert into CONTRACTPRODUCTPLPC (CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)",
					contractProductID, plpc.getID(), ServerSessionMgr.getCurrentSysUserID(), Timestamp.valueOf(LocalDateTime.now()));
		return plpc;
	}

	/**
	 * Stores the line; with updateUnderlyingSDLEndDate its standard delivery lines ending after it
	 * end with it. A line ended because its mats are given up (quitMat) keeps that end date.
	 */
	public void updateProductListPerCustomer(ProductListPerCustomer plpc, boolean updateUnderlyingSDLEndDate, boolean quitMat, boolean renewal)
			throws ServerArchipelException {
		pdProductListPerCustomer.store(plpc);
		// With no date inactive, nothing is cascaded. Only delivery lines ending after the line's
		// end are pulled back to it. For example, with the line ending on the 30th, a delivery
		// line ending on the 31st gets the 30th and one ending on the 20th keeps the 20th.
		// Delivery lines with a null DATEINACTIVE fail "DATEINACTIVE > ?" in SQL and keep no end
		// date.
		if (updateUnderlyingSDLEndDate && plpc.getDateInactive() != null)
			executeUpdate("update STANDARDDELIVERYLINE set DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " where PRODUCTLISTPERCUSTOMER_ID = ? and DATEINACTIVE > ?", plpc.getDateInactive(), ServerSessionMgr.getCurrentSysUserID(),
					Timestamp.valueOf(LocalDateTime.now()), plpc.getID(), plpc.getDateInactive());
	}

	/**
	 * Records lost business from the lost business's date (a line ends the day before): for the
	 * line given, or with lostCompleteCustomer for the whole customer (the customer, all its lines
	 * and their standard delivery lines end; with markAllWearersAsInactive also its wearers). The
	 * lines get the lost reason and competitor.
	 */
	public void recordLostBusiness(ProductListPerCustomer plpc, Customer customer, LostBusiness lostBusiness) throws ServerArchipelException {
		Date endDate = ABSDateUtils.fromLongToDate(lostBusiness.getLineActiveDate());
		long sysUserID = ServerSessionMgr.getCurrentSysUserID();
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		// The reason and the competitor may be absent. A null is bound as SQL NULL by
		// executeUpdate.
		Long lostReasonID = lostBusiness.getLostReason() == null ? null : lostBusiness.getLostReason().getID();
		Long competitorID = lostBusiness.getCompetitor() == null ? null : lostBusiness.getCompetitor().getID();
		// plpc may be null when only the whole customer is lost. With plpc null and
		// lostCompleteCustomer false, nothing is written.
		if (plpc != null) {
			// The given line is overwritten whatever its current end date, unlike the
			// customer-wide update below.
			executeUpdate("update PRODUCTLISTPERCUSTOMER set DATEINACTIVE = ?, LOSTREASON_ID = ?, LOSTTO_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " where PRODUCTLISTPERCUSTOMER_ID = ?", endDate, lostReasonID, competitorID, sysUserID, now, plpc.getID());
			executeUpdate("update STANDARDDELIVERYLINE set DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " where PRODUCTLISTPERCUSTOMER_ID = ? and DATEINACTIVE > ?", endDate, sysUserID, now, plpc.getID(), endDate);
		}
		// customer is only used in this branch, so it may be null when the whole customer is not
		// lost.
		if (lostBusiness.isLostCompleteCustomer()) {
			executeUpdate("update CUSTOMER set DATEINACTIVE = ?, LOSTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ?",
					endDate, endDate, sysUserID, now, customer.getID());
			// Only lines ending after endDate get the new date, reason and competitor. Lines that
			// ended earlier keep theirs. Lines with a null DATEINACTIVE do not match "DATEINACTIVE
			// > ?" and are left unchanged.
			executeUpdate("update PRODUCTLISTPERCUSTOMER set DATEINACTIVE = ?, LOSTREASON_ID = ?, LOSTTO_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " where CUSTOMER_ID = ? and DATEINACTIVE > ?", endDate, lostReasonID, competitorID, sysUserID, now, customer.getID(), endDate);
			// Delivery lines are matched through their line's customer, so they are covered even
			// if their line was not updated above.
			executeUpdate("update STANDARDDELIVERYLINE set DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DATEINACTIVE > ?"
					+ " and PRODUCTLISTPERCUSTOMER_ID in (select PLPC.PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ?)",
					endDate, sysUserID, now, endDate, customer.getID());
			// Wearers are only ended when the whole customer is lost. The same "DATEINACTIVE > ?"
			// rule applies to them.
			if (lostBusiness.isMarkAllWearersAsInactive())
				executeUpdate("update WEARER set DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ? and DATEINACTIVE > ?",
						endDate, sysUserID, now, customer.getID(), endDate);
		}
	}

	/**
	 * The customer's next delivery date by its route stops (see DeliverySchemeProcedures).
	 */
	public Date getNextDeliveryDateWithRouteStop(Date fromDate, long customerID, long departmentID, int typeOfMerchandise, boolean afterFromDate,
			long deliveryPointID) throws ServerArchipelException {
		return deliverySchemeProcedures.getNextDeliveryDateWithRouteStop(fromDate, customerID, departmentID, typeOfMerchandise, afterFromDate,
				deliveryPointID);
	}

	/**
	 * The customer's (department's) next delivery date by its delivery days, within the current
	 * transaction; with a delivery point (above 0) by the route stops at it.
	 */
	public Date getNextDeliveryDateWithinTrans(Date fromDate, long customerID, long departmentID, int typeOfMerchandise, boolean includeFromDate,
			boolean ignoreNonBusinessDays, long routeID, long deliveryPointID) throws ServerArchipelException {
		// Only a delivery point above 0 switches to route stops. On that path,
		// ignoreNonBusinessDays has no effect, and includeFromDate is passed negated as
		// afterFromDate.
		if (deliveryPointID > 0)
			return deliverySchemeProcedures.getNextDeliveryDateWithRouteStop(fromDate, customerID, departmentID, typeOfMerchandise, !includeFromDate,
					deliveryPointID);
		return deliverySchemeProcedures.getNextDeliveryDate(fromDate, customerID, departmentID, typeOfMerchandise, !includeFromDate,
				ignoreNonBusinessDays);
	}

	/**
	 * Binds values by position, starting at 1. A null is bound as NUMERIC whatever the column
	 * type, a java.sql.Date as a date and a Timestamp as a timestamp. Anything else is cast to
	 * Number and bound as long, so a fraction is truncated and a String fails with
	 * ClassCastException.
	 */
	private void executeUpdate(String sqlStatement, Object... values) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++) {
				Object value = values[i];
				if (value == null)
					stmt.setNull(i + 1, java.sql.Types.NUMERIC);
				else if (value instanceof Date)
					stmt.setDate(i + 1, (Date) value);
				else if (value instanceof Timestamp)
					stmt.setTimestamp(i + 1, (Timestamp) value);
				else
					stmt.setLong(i + 1, ((Number) value).longValue());
			}
			stmt.executeUpdate();
		} catch (SQLException e) {
			// SQL errors go to ExceptionHandlerServer.handle. The statement is closed in finally
			// either way.
			ExceptionHandlerServer.handle(e);
		} finally {
			// Only the statement is closed. The connection is left open for the transaction.
			DbUtils.close(stmt);
		}
	}
}
