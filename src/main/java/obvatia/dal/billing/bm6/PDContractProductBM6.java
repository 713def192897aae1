/*
 * Checks the compliance of a contract's billing method 6 contract lines. selectLines runs one
 * query that joins contract products to their contract lines, customer and product, plus the
 * optional size, finishing method and PLPCBM6 row. It keeps lines with billing method 6 that are
 * active today and returns each as a nine-element Object array. The three public methods reduce
 * those arrays to per-customer counts, to a subset of given customers, or to a status per line. A
 * line is compliant when its weekly usage is above zero and at least one of its standard delivery
 * lines is active today.
 */
package obvatia.dal.billing.bm6;

import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Billing method 6 of contracts: the billing method 6 contract lines (product list per customer,
 * billing method 6) of the customers of a contract that come from its contract products, and
 * whether they are compliant: a weekly usage and an active standard delivery.
 */
@Repository
public class PDContractProductBM6 implements IPersistenceDelegateBasic {

	/**
	 * Placeholders in order are today for the standard delivery check, the contract ID and today
	 * for the contract line. nvl turns a missing PLPCBM6 row into weekly usage 0, so such a line
	 * is never compliant. The trailing space lets selectLines append a customer filter and the
	 * order by.
	 */
	private static final String LINES = "select C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, PLPC.PRODUCTLISTPERCUSTOMER_ID, P.CODE, S.CODE, F.CODE, "
			+ "nvl(B.WEEKLYUSAGE, 0), (select count(*) from STANDARDDELIVERYLINE SDL where SDL.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID "
			+ "and ? between SDL.DATEACTIVE and SDL.DATEINACTIVE) "
			+ "from CONTRACTPRODUCT CP join CONTRACTPRODUCTPLPC CPP on CPP.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID "
			+ "join PRODUCTLISTPERCUSTOMER PLPC on PLPC.PRODUCTLISTPERCUSTOMER_ID = CPP.PRODUCTLISTPERCUSTOMER_ID "
			+ "join CUSTOMER C on C.CUSTOMER_ID = PLPC.CUSTOMER_ID join PRODUCT P on P.PRODUCT_ID = PLPC.PRODUCT_ID "
			+ "left join SIZEDEFINITION S on S.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID "
			+ "left join FINISHINGMETHOD F on F.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID "
			+ "left join PLPCBM6 B on B.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID "
			+ "where CP.CONTRACT_ID = ? and PLPC.BILLINGMETHOD = 6 and ? between PLPC.DATEACTIVE and PLPC.DATEINACTIVE ";

	/**
	 * Per customer of the contract with billing method 6 contract lines: how many it has and how
	 * many of them are not compliant.
	 */
	public List<DTOCustomerContractCompliancy> getCustomerContractProductBillingMethod6Compliancy(long contractID) throws ServerArchipelException {
		// LinkedHashMap keeps customers in the order they are first met, which is the query's
		// customer number order.
		Map<Long, DTOCustomerContractCompliancy> perCustomer = new LinkedHashMap<>();
		// -1 means no customer filter, because selectLines filters only on an ID above 0.
		for (Object[] line : selectLines(contractID, -1)) {
			DTOCustomerContractCompliancy dto = perCustomer.get((Long) line[0]);
			if (dto == null) {
				dto = new DTOCustomerContractCompliancy();
				dto.setCustomerID((Long) line[0]);
				dto.setCustomerNumber((Long) line[1]);
				dto.setCustomerName((String) line[2]);
				// A customer starts as compliant, and any one failing line turns it to false.
				// Example: three lines with usages 5, 0 and 2 and active deliveries 1, 1 and 0
				// give bm6Lines 3, notCompliantLines 2 and compliant false.
				dto.setCompliant(true);
				perCustomer.put(dto.getCustomerID(), dto);
			}
			dto.setBm6Lines(dto.getBm6Lines() + 1);
			if (!isCompliant(line)) {
				dto.setNotCompliantLines(dto.getNotCompliantLines() + 1);
				dto.setCompliant(false);
			}
		}
		return new ArrayList<>(perCustomer.values());
	}

	/**
	 * The customers among those given that have billing method 6 contract lines from the contract.
	 */
	public List<Long> getOnlyBM6Customers(List<Long> customerIDs, long contractID) throws ServerArchipelException {
		List<Long> result = new ArrayList<>();
		// All lines of the contract are loaded and filtered in memory. The result follows the
		// query's customer number order, not the order of customerIDs, and the contains check on
		// result keeps each customer once.
		for (Object[] line : selectLines(contractID, -1)) {
			Long customerID = (Long) line[0];
			if (customerIDs.contains(customerID) && !result.contains(customerID)) {
				result.add(customerID);
			}
		}
		return result;
	}

	/**
	 * The billing method 6 contract lines of the customer from the contract and whether each is
	 * compliant.
	 */
	public List<DTOProductCompliancyStatus> getProductBM6CompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
		List<DTOProductCompliancyStatus> result = new ArrayList<>();
		// A customerID of 0 or below drops the filter and returns the lines of every customer of
		// the contract.
		for (Object[] line : selectLines(contractID, customerID)) {
			DTOProductCompliancyStatus dto = new DTOProductCompliancyStatus();
			dto.setPlpcID((Long) line[3]);
			dto.setProductCode((String) line[4]);
			dto.setSizeCode((String) line[5]);
			dto.setFinishingMethodCode((String) line[6]);
			// The Integer casts hold because selectLines stores boxed rs.getInt results at
			// positions 7 and 8.
			dto.setWeeklyUsageSet((Integer) line[7] > 0);
			dto.setStandardDeliveryActive((Integer) line[8] > 0);
			dto.setCompliant(isCompliant(line));
			result.add(dto);
		}
		return result;
	}

	private static boolean isCompliant(Object[] line) {
		// Example: weekly usage 0 with 2 active standard delivery lines gives false, and so does
		// usage 4 with 0 lines.
		return (Integer) line[7] > 0 && (Integer) line[8] > 0;
	}

	private List<Object[]> selectLines(long contractID, long customerID) throws ServerArchipelException {
		List<Object[]> lines = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The customer condition goes before the order by, so its placeholder becomes
			// parameter 4.
			stmt = Transaction.getConnection().prepareStatement(LINES + (customerID > 0 ? "and C.CUSTOMER_ID = ? " : "")
					+ "order by C.CUSTOMERNUMBER, P.CODE, PLPC.PRODUCTLISTPERCUSTOMER_ID");
			// One value of today is bound to both date placeholders, so both checks use the same
			// day.
			Date today = Date.valueOf(LocalDate.now());
			stmt.setDate(1, today);
			stmt.setLong(2, contractID);
			stmt.setDate(3, today);
			if (customerID > 0) {
				stmt.setLong(4, customerID);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Array layout is 0 customer ID, 1 customer number, 2 name, 3 contract line ID, 4
				// product code, 5 size code, 6 finishing method code, 7 weekly usage, 8 count of
				// active standard delivery lines. Size and finishing method codes are null when
				// the left joins find nothing.
				lines.add(new Object[] { rs.getLong(1), rs.getLong(2), rs.getString(3), rs.getLong(4), rs.getString(5), rs.getString(6),
						rs.getString(7), rs.getInt(8), rs.getInt(9) });
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, the lines read before the failure are still
			// returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}
}
