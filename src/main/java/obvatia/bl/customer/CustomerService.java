package obvatia.bl.customer;

import obvatia.bl.GenericService;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.product.Activity;
import obvatia.bl.product.Product;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PDCustomerActivities;
import obvatia.dal.customer.PDDepartment;
import obvatia.dal.customer.PDDistributionPoint;
import obvatia.dal.customer.PDProductGroupPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

/**
 * Customer level work: its distribution points, product groups and activities, and the cut-off
 * date of its invoicing.
 */
@Service
public class CustomerService extends GenericService {

	/**
	 * Data access for customers, departments, distribution points, product groups per customer and
	 * customer activities.
	 */
	private PDCustomer pdCustomer;
	private PDDepartment pdDepartment;
	private PDDistributionPoint pdDistributionPoint;
	private PDProductGroupPerCustomer pdProductGroupPerCustomer;
	private PDCustomerActivities pdCustomerActivities;

	/**
	 * The distribution points of the customer's departments (only active ones when onlyActive),
	 * of one department when departmentID is above 0.
	 */
	public ArrayList<DistributionPoint> getAllDistributionPointsPerCustomer(long customerID, boolean onlyActive, long departmentID)
			throws ServerArchipelException {
		ArrayList<DistributionPoint> result = new ArrayList<>();
		for (Department department : pdDepartment.getDepartmentsForCustomer(customerID)) {
			// A departmentID of 0 or below keeps every department of the customer.
			if (departmentID > 0 && department.getID() != departmentID)
				continue;
			for (DistributionPoint distributionPoint : pdDistributionPoint.getDistributionPointsForDepartment(department.getID())) {
				if (!onlyActive || distributionPoint.isActive()) {
					// Each kept point carries its department, and that department carries a
					// Customer that holds only the ID. Points of one department share the same
					// Department object.
					department.setCustomer(new Customer(customerID));
					distributionPoint.setDepartment(department);
					result.add(distributionPoint);
				}
			}
		}
		return result;
	}

	/**
	 * Gives the customer the product group of the product and the activity of that group when it
	 * does not have them (the activity processed by its default business unit, invoiced by its
	 * default invoice business unit, with its invoice frequency).
	 */
	public void createPgpcAndCustomerActivities(Product product, Customer customer) throws ServerArchipelException {
		ProductListPerCustomer plpc = new ProductListPerCustomer();
		plpc.setProduct(product);
		plpc.setCustomer(customer);
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The product group is created first. The query below then looks for the group's
			// activity only when no CUSTOMERACTIVITIES row links it to the customer yet.
			pdProductGroupPerCustomer.createProductGroupForDestinationPLPC(plpc, ServerSessionMgr.getCurrentSysUserID());
			stmt = con.prepareStatement("select PG.ACTIVITY_ID from PRODUCT P join PRODUCTGROUP PG on PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID"
					+ " where P.PRODUCT_ID = ? and not exists (select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = ? and CA.ACTIVITY_ID = PG.ACTIVITY_ID)");
			stmt.setLong(1, product.getID());
			stmt.setLong(2, customer.getID());
			rs = stmt.executeQuery();
			// No row means the customer already has the activity. Only the first row is used. A
			// NULL ACTIVITY_ID reads as 0 through getLong and is skipped.
			if (rs.next() && rs.getLong(1) > 0) {
				// The customer is loaded again by ID for its default business units and invoice
				// frequency. The fields of the customer passed in are not used for this.
				Customer loaded = new Customer(customer.getID());
				pdCustomer.loadInfo(loaded);
				CustomerActivities customerActivities = new CustomerActivities();
				customerActivities.setCustomer(loaded);
				customerActivities.setActivity(new Activity(rs.getLong(1)));
				customerActivities.setProcessBusinessUnit(loaded.getDefaultBU());
				// Without a default invoice business unit, the process business unit invoices as
				// well.
				customerActivities.setInvoiceBusinessUnit(loaded.getDefaultInvoiceBU() != null ? loaded.getDefaultInvoiceBU() : loaded.getDefaultBU());
				customerActivities.setInvoiceFrequency(loaded.getInvoiceFrequency());
				customerActivities.setIncludeNotActivityRelCharges(true);
				pdCustomerActivities.create(customerActivities);
			}
		} catch (SQLException e) {
			// A failing query leaves the product group created above in place.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The cut-off date the customer's activities invoiced by the business unit have (with the
	 * invoice frequency when invoicing per activity), as ABSDateUtils.fromDateToLong gives it; "no
	 * value" when they have none.
	 */
	public long getCutOffDate(long customerID, long invoiceBusinessUnitID, boolean separateInvoice, InvoiceFrequency invoiceFrequency,
			boolean hasInvoicePerActivity, boolean anyFrequency) throws ServerArchipelException {
		// Only invoicing per activity, not for any frequency, with a frequency ID above 0, narrows
		// the query to that frequency. Otherwise every frequency counts.
		boolean perFrequency = hasInvoicePerActivity && !anyFrequency && invoiceFrequency != null && invoiceFrequency.getID() > 0;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The third placeholder exists only with perFrequency, matching the optional setLong
			// below. The SEPARATEINVOICE condition binds nothing.
			stmt = con.prepareStatement("select max(CUTOFFDATE) from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and INVOICEBUSINESSUNIT_ID = ?"
					+ (separateInvoice ? " and SEPARATEINVOICE = 'Y'" : "") + (perFrequency ? " and INVOICEFREQUENCY_ID = ?" : ""));
			stmt.setLong(1, customerID);
			stmt.setLong(2, invoiceBusinessUnitID);
			if (perFrequency)
				stmt.setLong(3, invoiceFrequency.getID());
			rs = stmt.executeQuery();
			// max() always returns one row. With no matching activity its value is NULL, so
			// getDate gives null, the same input as the "no value" return below.
			if (rs.next())
				return ABSDateUtils.fromDateToLong(rs.getDate(1));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached when the query fails and the handler returns.
		return ABSDateUtils.fromDateToLong(null);
	}
}
