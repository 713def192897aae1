package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The transactions a driver records on a route (ROUTETRANSACTION) as the settlement of the route
 * control sees them. APPROVALSTATUS: 0 pending, 1 approved, 2 rejected.
 */
@Repository
public class PDRouteTransaction implements IPersistenceDelegateBasic {

	private static final int APPROVAL_PENDING = 0;
	private static final int APPROVAL_APPROVED = 1;
	/** Route transaction type of a payment the driver collected for an open charge (NUMBERVALUE1: the charge's AR transaction, DOUBLEVALUE1: the amount). */
	private static final long ROUTETRANSACTIONTYPE_APPLYPAYMENT = 40;

	/**
	 * True when the route control has transactions still waiting for approval.
	 */
	public boolean hasPendingRT(long routeControlID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Existence test: the query stops at the first pending row.
			stmt = Transaction.getConnection().prepareStatement("select 1 from ROUTETRANSACTION where ROUTECONTROL_ID = ? and APPROVALSTATUS = ? "
					+ " fetch first 1 rows only");
			stmt.setLong(1, routeControlID);
			stmt.setInt(2, APPROVAL_PENDING);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Approves every pending transaction of the route control with the remark; returns how many.
	 */
	public int approveAllTransForRouteControl(long routeControlID, String approvalRemark) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Only pending rows change, so approved or rejected ones keep their status and remark.
			// Returns 0 when none are pending.
			stmt = Transaction.getConnection().prepareStatement("update ROUTETRANSACTION set APPROVALSTATUS = ?, APPROVALREMARK = ?, "
					+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTECONTROL_ID = ? and APPROVALSTATUS = ? ");
			stmt.setInt(1, APPROVAL_APPROVED);
			stmt.setString(2, approvalRemark);
			stmt.setLong(3, ServerSessionMgr.getCurrentSysUserID());
			stmt.setTimestamp(4, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(5, routeControlID);
			stmt.setInt(6, APPROVAL_PENDING);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return 0;
	}

	/**
	 * The approved apply-payment transactions recorded for the invoice's customer on the invoice's
	 * route control.
	 */
	public List<RouteTransaction> getApplyPaymentTransactionsForRoute(InvoiceHeader invoice) throws ServerArchipelException {
		List<RouteTransaction> result = new ArrayList<>();
		// Without a route control or a customer, the result is an empty list and no query runs.
		if (invoice.getRouteControl() == null || invoice.getCustomer() == null) {
			return result;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select ROUTETRANSACTION_ID, NUMBERVALUE1, NUMBERVALUE3, DOUBLEVALUE1 "
					+ "  from ROUTETRANSACTION "
					+ " where ROUTECONTROL_ID = ? and CUSTOMER_LINK_ID = ? and ROUTETRANSACTIONTYPE_ID = ? and APPROVALSTATUS = ? "
					+ " order by ROUTETRANSACTION_ID ");
			stmt.setLong(1, invoice.getRouteControl().getID());
			stmt.setLong(2, invoice.getCustomer().getID());
			stmt.setLong(3, ROUTETRANSACTIONTYPE_APPLYPAYMENT);
			stmt.setInt(4, APPROVAL_APPROVED);
			rs = stmt.executeQuery();
			while (rs.next()) {
				RouteTransaction routeTransaction = new RouteTransaction(rs.getLong(1));
				// The route control is a new object carrying only the invoice's route control ID.
				routeTransaction.setRouteControl(new RouteControl(invoice.getRouteControl().getID()));
				routeTransaction.setNumberValue1(rs.getLong(2));
				routeTransaction.setNumberValue3(rs.getLong(3));
				// A null amount reads as 0.
				routeTransaction.setDoubleValue1(rs.getDouble(4));
				result.add(routeTransaction);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
