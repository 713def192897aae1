/*
 * Reads, for one customer's invoice run, the billable events that are not yet linked to an
 * invoice, and writes back what the run decided. Each getter runs one query on the transaction's
 * connection, filtered by customer, a cut-off date and a null invoice link (or status 0 for
 * labels). It maps each row, column by column, into a new business object whose related entities
 * mostly carry only their IDs. The mark methods then store the computed status and amounts with
 * the invoice header or line ID, and that link keeps those rows out of the next run's reads. No
 * method here commits.
 */
package obvatia.dal.billing;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.DTOUniqueItemForEmblem;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.NonUniqueItemMBYO;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemMBYO;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * What the invoice run of a customer charges, read and marked as invoiced: garments out of
 * circulation (residual value, restocking), emblems and issues (preparation), printed labels,
 * garments bought out, ended wearer inventories, the customer's special charges; and the product
 * part of the invoice lines it stores (INVOICELINEPRODUCT).
 */
@Repository
public class PDCustomerInvoiceData implements IPersistenceDelegateBasic {

	/**
	 * A special charge of the customer: its amount or percentage in force on the date and the
	 * invoice line type (number) it is charged on, 0 for all.
	 */
	public static class CustomerSpecialChargeAmount {
		/**
		 * Kept exactly as read from the query row.
		 */
		private final SpecialCharge specialCharge;
		/**
		 * Comes from nvl(LT.TYPE, 0), so it is 0 when the special charge has no invoice line type.
		 */
		private final int invoiceLineType;
		/**
		 * The price when the charge is a fixed amount, otherwise the percentage; it is 0 when no
		 * price row starts on or before the date, because the left join then yields nulls and
		 * getDouble reads them as 0.
		 */
		private final double amount;

		CustomerSpecialChargeAmount(SpecialCharge specialCharge, int invoiceLineType, double amount) {
			this.specialCharge = specialCharge;
			this.invoiceLineType = invoiceLineType;
			this.amount = amount;
		}

		public SpecialCharge getSpecialCharge() {
			return specialCharge;
		}

		public int getInvoiceLineType() {
			return invoiceLineType;
		}

		public double getAmount() {
			return amount;
		}
	}

	/**
	 * The customer's special charges with their amounts in force on the date.
	 */
	public List<CustomerSpecialChargeAmount> getCustomerSpecialCharges(long customerID, Date date) throws ServerArchipelException {
		// Keyed by special charge ID. A LinkedHashMap keeps the order in which each ID first
		// appears, which is ascending ID from the sort, while a later put for the same ID replaces
		// only the value.
		Map<Long, CustomerSpecialChargeAmount> result = new LinkedHashMap<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The price join keeps every price row that has started by the date, so one charge can
			// give several rows; e.g. price rows starting on S1 and S2, with S1 < S2 and both on
			// or before the date, both match, and S2 comes last.
			stmt = Transaction.getConnection().prepareStatement("select SC.SPECIALCHARGE_ID, SC.CODE, SC.FIXEDAMOUNT, SC.FREQUENCY, nvl(LT.TYPE, 0), "
					+ "CSP.PRICE, CSP.PERCENTAGE from CUSTOMERSPECIALCHARGE CSC join SPECIALCHARGE SC on SC.SPECIALCHARGE_ID = CSC.SPECIALCHARGE_ID "
					+ "left join INVOICELINETYPE LT on LT.INVOICELINETYPE_ID = SC.INVOICELINETYPE_ID "
					+ "left join CUSTOMERSPECIALCHARGEPRICE CSP on CSP.CUSTOMER_ID = CSC.CUSTOMER_ID and CSP.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID "
					+ "and CSP.STARTDATE <= ? where CSC.CUSTOMER_ID = ? order by SC.SPECIALCHARGE_ID, CSP.STARTDATE");
			stmt.setDate(1, date);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				SpecialCharge specialCharge = new SpecialCharge(rs.getLong(1));
				specialCharge.setCode(rs.getString(2));
				// Only an explicit N makes the charge a percentage; a null FIXEDAMOUNT counts as
				// fixed.
				specialCharge.setFixedAmount(!"N".equals(rs.getString(3)));
				specialCharge.setFrequency(rs.getInt(4));
				// Column 6 is the price and column 7 the percentage; whichever does not apply is
				// ignored.
				double amount = specialCharge.isFixedAmount() ? rs.getDouble(6) : rs.getDouble(7);
				// The rows come by start date, so the last one of a charge is the one in force.
				result.put(specialCharge.getID(), new CustomerSpecialChargeAmount(specialCharge, rs.getInt(5), amount));
			}
		} catch (SQLException e) {
			// The SQLException goes to the server exception handler; if handle returns, the result
			// holds the rows read before the failure.
			ExceptionHandlerServer.handle(e);
		} finally {
			// The result set and statement are passed to DbUtils.close in finally, on success and
			// on failure alike.
			DbUtils.close(rs, stmt);
		}
		return new ArrayList<>(result.values());
	}

	/**
	 * The customer's garments out of circulation by the date that are not invoiced yet: to charge
	 * the residual value of, or (restocking) to charge the restocking fee of.
	 */
	public ArrayList<OutOfCirculationHistory> getOutOfCirculationHistories(long customerID, Date endDate, boolean restocking)
			throws ServerArchipelException {
		ArrayList<OutOfCirculationHistory> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Ordered by wearer, product, size, date and ID, so the rows for one wearer's product
			// and size arrive together, oldest first.
			stmt = Transaction.getConnection().prepareStatement("select OCH.OUTOFCIRCULATIONHISTORY_ID, OCH.PRODUCT_ID, OCH.SIZEDEFINITION_ID, "
					+ "OCH.FINISHINGMETHOD_ID, OCH.WEAREREMPLOYMENT_ID, OCH.DISTRIBUTIONPOINT_ID, DP.COSTCENTER_ID, OCH.FORBUSINESSUNIT_ID, "
					+ "OCH.PROCESSBUSINESSUNIT_ID, OCH.RAGREASON_ID, OCH.REASONCODE_ID, RC.INVOICECATEGORY, OCH.OUTOFCIRCDATE, OCH.QUANTITY, "
					+ "OCH.RESIDUALVALUE, OCH.TOBECHARGEPERCENTAGE, OCH.AMOUNT, OCH.CHARGETYPE, OCH.INVOICELINESUBTYPE, OCH.STATUS "
					+ "from OUTOFCIRCULATIONHISTORY OCH left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = OCH.DISTRIBUTIONPOINT_ID "
					+ "left join REASONCODE RC on RC.REASONCODE_ID = OCH.REASONCODE_ID "
					+ "where OCH.CUSTOMER_ID = ? and OCH.OUTOFCIRCDATE <= ? and OCH.RESTOCKING = ? and OCH.INVOICEHEADER_ID is null "
					+ "order by OCH.WEAREREMPLOYMENT_ID, OCH.PRODUCT_ID, OCH.SIZEDEFINITION_ID, OCH.OUTOFCIRCDATE, OCH.OUTOFCIRCULATIONHISTORY_ID");
			stmt.setLong(1, customerID);
			stmt.setDate(2, endDate);
			// RESTOCKING is stored as Y or N, so one call returns either restocking rows or
			// residual value rows, never both.
			stmt.setString(3, restocking ? "Y" : "N");
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Columns are read with a running index in select order; adding or moving a column
				// in the query needs the same change here.
				int index = 1;
				OutOfCirculationHistory och = new OutOfCirculationHistory(rs.getLong(index++));
				och.setProduct(new Product(rs.getLong(index++)));
				och.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
				// getLong returns 0 for NULL, so wasNull right after the read tells a missing ID
				// apart from ID 0; a missing finishing method becomes -1.
				long finishingMethodID = rs.getLong(index++);
				och.setDummyFinishingMethodID(rs.wasNull() ? -1 : finishingMethodID);
				long wearerEmploymentID = rs.getLong(index++);
				och.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(wearerEmploymentID));
				// Java evaluates arguments left to right, so the first read is
				// DISTRIBUTIONPOINT_ID and the second DP.COSTCENTER_ID. A row without a
				// distribution point still gets a DistributionPoint with ID 0.
				och.setDistributionPoint(distributionPoint(rs.getLong(index++), rs.getLong(index++)));
				och.setForBusinessUnit(new BusinessUnit(rs.getLong(index++)));
				long processBUID = rs.getLong(index++);
				// Without a process business unit, the row reuses the very BusinessUnit object set
				// as its for business unit.
				och.setProcessBusinessUnit(rs.wasNull() ? och.getForBusinessUnit() : new BusinessUnit(processBUID));
				long ragReasonID = rs.getLong(index++);
				och.setRagReason(rs.wasNull() ? null : new RagReason(ragReasonID));
				long reasonCodeID = rs.getLong(index++);
				if (!rs.wasNull()) {
					och.setReasonCode(new ReasonCode(reasonCodeID));
					// The index is not advanced here, so INVOICECATEGORY is read at its own
					// position, and only when a reason code exists.
					och.getReasonCode().setInvoiceCategory(rs.getInt(index));
				}
				// Advanced unconditionally so the reads that follow stay aligned whether or not
				// the reason code was null.
				index++;
				och.setOutOfCircDate(rs.getDate(index++));
				och.setQuantity(rs.getInt(index++));
				och.setResidualValue(rs.getDouble(index++));
				och.setToBeChargePercentage(rs.getDouble(index++));
				och.setAmount(rs.getDouble(index++));
				och.setChargeType(rs.getInt(index++));
				och.setInvoiceLineSubtypeID(rs.getLong(index++));
				och.setStatus(rs.getInt(index));
				result.add(och);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The customer's emblems put on garments by the date that are not invoiced yet.
	 */
	public ArrayList<EmblemHistory> getEmblemHistories(long customerID, Date endDate) throws ServerArchipelException {
		ArrayList<EmblemHistory> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Oldest issue date first, ties broken by history ID.
			stmt = Transaction.getConnection().prepareStatement("select EH.EMBLEMHISTORY_ID, EH.EMBLEMTEMPLATELINE_ID, EH.EMBLEMPRODUCT_ID, "
					+ "EH.PRODUCT_ID, EH.SIZEDEFINITION_ID, EH.FINISHINGMETHOD_ID, EH.WEAREREMPLOYMENT_ID, EH.DISTRIBUTIONPOINT_ID, DP.COSTCENTER_ID, "
					+ "EH.BUSINESSUNIT_ID, EH.ISSUEDATE, EH.EMBLEMTYPE, EH.QUANTITY, EH.EMBLEMCHARGE, EH.AMOUNT, EH.STATUS "
					+ "from EMBLEMHISTORY EH left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = EH.DISTRIBUTIONPOINT_ID "
					+ "where EH.CUSTOMER_ID = ? and EH.ISSUEDATE <= ? and EH.INVOICEHEADER_ID is null order by EH.ISSUEDATE, EH.EMBLEMHISTORY_ID");
			stmt.setLong(1, customerID);
			stmt.setDate(2, endDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				EmblemHistory eh = new EmblemHistory(rs.getLong(index++));
				long templateLineID = rs.getLong(index++);
				eh.setEmblemTemplateLine(rs.wasNull() ? null : new EmblemTemplateLine(templateLineID));
				long emblemProductID = rs.getLong(index++);
				eh.setEmblemProduct(rs.wasNull() ? null : new Product(emblemProductID));
				eh.setProduct(new Product(rs.getLong(index++)));
				long sizeDefinitionID = rs.getLong(index++);
				eh.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
				long finishingMethodID = rs.getLong(index++);
				// The size part falls back to -1 when the size was null (its variable then holds
				// 0). The wasNull here still refers to FINISHINGMETHOD_ID, the last column read,
				// because nothing in between reads the result set.
				eh.setDtoUniqueItemForEmblem(new DTOUniqueItemForEmblem(eh.getSizeDefinition() == null ? -1 : sizeDefinitionID,
						rs.wasNull() ? -1 : finishingMethodID));
				long wearerEmploymentID = rs.getLong(index++);
				eh.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(wearerEmploymentID));
				eh.setDistributionPoint(distributionPoint(rs.getLong(index++), rs.getLong(index++)));
				eh.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
				eh.setIssueDate(rs.getDate(index++));
				eh.setEmblemType(rs.getInt(index++));
				eh.setQuantity(rs.getInt(index++));
				eh.setEmblemCharge(rs.getDouble(index++));
				eh.setAmount(rs.getDouble(index++));
				eh.setStatus(rs.getInt(index));
				result.add(eh);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The garments issued to the customer's wearers by the date whose preparation is not invoiced
	 * yet.
	 */
	public ArrayList<IssueHistory> getIssueHistories(long customerID, Date endDate) throws ServerArchipelException {
		ArrayList<IssueHistory> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// REASONCODE is left joined, so ALLOWPREPCHARGES can come back null.
			stmt = Transaction.getConnection().prepareStatement("select IH.ISSUEHISTORY_ID, IH.UNIQUEITEM_ID, IH.PRODUCT_ID, IH.SIZEDEFINITION_ID, "
					+ "IH.WEAREREMPLOYMENT_ID, IH.DISTRIBUTIONPOINT_ID, DP.COSTCENTER_ID, IH.PROCESSBUSINESSUNIT_ID, IH.REASONCODE_ID, "
					+ "RC.ALLOWPREPCHARGES, IH.ASSIGNDATE, IH.INCIRCDATE, IH.QUANTITY, IH.PREPCHARGE, IH.AMOUNT, IH.ISSUESTATUS "
					+ "from ISSUEHISTORY IH left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = IH.DISTRIBUTIONPOINT_ID "
					+ "left join REASONCODE RC on RC.REASONCODE_ID = IH.REASONCODE_ID "
					+ "where IH.CUSTOMER_ID = ? and IH.ASSIGNDATE <= ? and IH.INVOICEHEADER_ID is null order by IH.ASSIGNDATE, IH.ISSUEHISTORY_ID");
			stmt.setLong(1, customerID);
			stmt.setDate(2, endDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				IssueHistory ih = new IssueHistory(rs.getLong(index++));
				long uniqueItemID = rs.getLong(index++);
				ih.setUniqueItem(rs.wasNull() ? null : new UniqueItem(uniqueItemID));
				ih.setProduct(new Product(rs.getLong(index++)));
				ih.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
				long wearerEmploymentID = rs.getLong(index++);
				ih.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(wearerEmploymentID));
				ih.setDistributionPoint(distributionPoint(rs.getLong(index++), rs.getLong(index++)));
				ih.setProcessBusinessUnit(new BusinessUnit(rs.getLong(index++)));
				// A ReasonCode is always set: a null REASONCODE_ID gives ID 0, and a null
				// ALLOWPREPCHARGES counts as allowed, since only N turns it off.
				ReasonCode reasonCode = new ReasonCode(rs.getLong(index++));
				reasonCode.setAllowPrepCharges(!"N".equals(rs.getString(index++)));
				ih.setReasonCode(reasonCode);
				ih.setAssignDate(rs.getDate(index++));
				ih.setInCircDate(rs.getDate(index++));
				ih.setQuantity(rs.getInt(index++));
				ih.setPrepCharge(rs.getDouble(index++));
				ih.setAmount(rs.getDouble(index++));
				ih.setIssueStatus(rs.getInt(index));
				result.add(ih);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The labels printed for the customer's wearers by the date that are not invoiced yet (status
	 * 0), with their label layout.
	 */
	public ArrayList<PrintQueue> getPrintQueueLines(long customerID, Date endDate) throws ServerArchipelException {
		ArrayList<PrintQueue> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Inner joins to wearer employment and wearer tie each label to the customer; a label
			// whose wearer employment or wearer has no matching row is not returned.
			stmt = Transaction.getConnection().prepareStatement("select PQ.PRINTQUEUE_ID, PQ.LABELLAYOUT_ID, LL.CODE, LL.DESCRIPTION, LL.LABELTYPE, "
					+ "PQ.WEAREREMPLOYMENT_ID, PQ.BUSINESSUNIT_ID, PQ.CREATIONDATE, PQ.QUANTITY, PQ.CUSTOMEROWNED "
					+ "from PRINTQUEUE PQ join LABELLAYOUT LL on LL.LABELLAYOUT_ID = PQ.LABELLAYOUT_ID "
					+ "join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = PQ.WEAREREMPLOYMENT_ID join WEARER W on W.WEARER_ID = WE.WEARER_ID "
					+ "where W.CUSTOMER_ID = ? and PQ.CREATIONDATE < ? and PQ.STATUS = 0 order by PQ.CREATIONDATE, PQ.PRINTQUEUE_ID");
			stmt.setLong(1, customerID);
			// CREATIONDATE is read as a timestamp, so the bound is the end date plus one day with
			// a strict less-than. With an end date at midnight of day D, a label created at 15:00
			// on D is included and one created at midnight of D+1 is not.
			stmt.setDate(2, new Date(endDate.getTime() + 24L * 60 * 60 * 1000));
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				PrintQueue pq = new PrintQueue(rs.getLong(index++));
				LabelLayout layout = new LabelLayout(rs.getLong(index++));
				layout.setCode(rs.getString(index++));
				layout.setDescription(rs.getString(index++));
				layout.setLabelType(rs.getInt(index++));
				pq.setLabelLayout(layout);
				long wearerEmploymentID = rs.getLong(index++);
				pq.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(wearerEmploymentID));
				pq.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
				pq.setCreationDate(rs.getTimestamp(index++));
				pq.setQuantity(rs.getInt(index++));
				// Only Y means customer owned; null or any other value gives false.
				pq.setCustomerOwned("Y".equals(rs.getString(index)));
				result.add(pq);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The wearer inventories of the customer's wearers that ended by the date (the inventory or
	 * the wearer) with garments still in circulation.
	 */
	public ArrayList<Long> getOldWearerInventoryIDs(long customerID, Date date) throws ServerArchipelException {
		// The date is bound twice, once for the inventory's DATEINACTIVE and once for the
		// wearer's. An inventory where both are null is not returned, because neither comparison
		// is true.
		return selectIDs("select WI.WEARERINVENTORY_ID from WEARERINVENTORY WI join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID "
				+ "join WEARER W on W.WEARER_ID = WE.WEARER_ID where W.CUSTOMER_ID = ? and (WI.DATEINACTIVE <= ? or W.DATEINACTIVE <= ?) "
				+ "and WI.CIRCINVENTORY > 0 order by WI.WEARERINVENTORY_ID", customerID, date, date);
	}

	/**
	 * The garments of the customer bought out by the date and not invoiced yet (unique garments or
	 * garments without unique ID), per wearer inventory ID.
	 */
	public Map<Long, List<Object>> getMerchandiseBuyouts(long customerID, Date date, boolean unique) throws ServerArchipelException {
		Map<Long, List<Object>> result = new LinkedHashMap<>();
		// The table name is one of two fixed strings, so no outside text enters the SQL; the ID
		// column is the table name plus _ID.
		String table = unique ? "UNIQUEITEMMBYO" : "NONUNIQUEITEMMBYO";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// nvl turns a missing reason code into 0; the left join then finds no REASONCODE row,
			// so CHARGEMBYO is null.
			stmt = Transaction.getConnection().prepareStatement("select M." + table + "_ID, M.WEARERINVENTORY_ID, nvl(M.REASONCODE_ID, 0), RC.CHARGEMBYO "
					+ "from " + table + " M left join REASONCODE RC on RC.REASONCODE_ID = M.REASONCODE_ID "
					+ "where M.CUSTOMER_ID = ? and M.MBYODATE <= ? and M.INVOICELINE_ID is null order by M.WEARERINVENTORY_ID, M." + table + "_ID");
			stmt.setLong(1, customerID);
			stmt.setDate(2, date);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ReasonCode reasonCode = new ReasonCode(rs.getLong(3));
				// Only Y makes the buyout chargeable; a null CHARGEMBYO, as for reason code 0,
				// gives false.
				reasonCode.setChargeMBYO("Y".equals(rs.getString(4)));
				Object item;
				if (unique) {
					UniqueItemMBYO uniqueItem = new UniqueItemMBYO(rs.getLong(1));
					uniqueItem.setReasonCode(reasonCode);
					item = uniqueItem;
				} else {
					NonUniqueItemMBYO nonUniqueItem = new NonUniqueItemMBYO(rs.getLong(1));
					nonUniqueItem.setReasonCode(reasonCode);
					item = nonUniqueItem;
				}
				// Rows arrive sorted by wearer inventory, so each list fills in ID order and the
				// map keeps inventories ascending. Depending on the flag, the lists hold
				// UniqueItemMBYO or NonUniqueItemMBYO objects, and callers must cast accordingly.
				result.computeIfAbsent(rs.getLong(2), k -> new ArrayList<>()).add(item);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Writes the product part of a product invoice line.
	 */
	public void createInvoiceLineProduct(InvoiceLineProduct line) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("insert into INVOICELINEPRODUCT (INVOICELINE_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
					+ "FINISHINGMETHOD_ID, WEAREREMPLOYMENT_LINK_ID, PRODUCTLISTPERCUSTOMER_ID, DISCOUNT, MINQUANTITY) values (?, ?, ?, ?, ?, ?, ?, ?)");
			// The row is keyed by the invoice line's own ID rather than a new ID.
			stmt.setLong(1, line.getID());
			// setID writes NULL for a missing object or an ID of 0 or less, so each link column
			// holds either a positive ID or NULL.
			setID(stmt, 2, line.getProduct() == null ? 0 : line.getProduct().getID());
			setID(stmt, 3, line.getSizeDefinition() == null ? 0 : line.getSizeDefinition().getID());
			setID(stmt, 4, line.getFinishingMethod() == null ? 0 : line.getFinishingMethod().getID());
			setID(stmt, 5, line.getWearerEmployment() == null ? 0 : line.getWearerEmployment().getID());
			setID(stmt, 6, line.getProductListPerCustomer() == null ? 0 : line.getProductListPerCustomer().getID());
			// Discount and minimum quantity are always written as numbers, never NULL.
			stmt.setDouble(7, line.getDiscount());
			stmt.setLong(8, line.getMinQuantity());
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Writes back the status, amount and residual value the invoice run set on each history, and
	 * links it to the invoice header. Setting INVOICEHEADER_ID is what keeps the row out of later
	 * getOutOfCirculationHistories calls. One update runs per history; an empty list writes
	 * nothing.
	 */
	public void markOutOfCirculationHistoriesInvoiced(List<OutOfCirculationHistory> histories, long invoiceHeaderID) throws ServerArchipelException {
		for (OutOfCirculationHistory och : histories) {
			update("update OUTOFCIRCULATIONHISTORY set STATUS = ?, AMOUNT = ?, RESIDUALVALUE = ?, INVOICEHEADER_ID = ? where OUTOFCIRCULATIONHISTORY_ID = ?",
					och.getStatus(), och.getAmount(), och.getResidualValue(), invoiceHeaderID, och.getID());
		}
	}

	/**
	 * Stores each history's status, emblem charge and amount and sets its invoice header, which
	 * drops the row from later getEmblemHistories calls.
	 */
	public void markEmblemHistoriesInvoiced(List<EmblemHistory> histories, long invoiceHeaderID) throws ServerArchipelException {
		for (EmblemHistory eh : histories) {
			update("update EMBLEMHISTORY set STATUS = ?, EMBLEMCHARGE = ?, AMOUNT = ?, INVOICEHEADER_ID = ? where EMBLEMHISTORY_ID = ?",
					eh.getStatus(), eh.getEmblemCharge(), eh.getAmount(), invoiceHeaderID, eh.getID());
		}
	}

	/**
	 * Stores each issue's status, preparation charge and amount and sets its invoice header, which
	 * drops the row from later getIssueHistories calls.
	 */
	public void markIssueHistoriesInvoiced(List<IssueHistory> histories, long invoiceHeaderID) throws ServerArchipelException {
		for (IssueHistory ih : histories) {
			update("update ISSUEHISTORY set ISSUESTATUS = ?, PREPCHARGE = ?, AMOUNT = ?, INVOICEHEADER_ID = ? where ISSUEHISTORY_ID = ?",
					ih.getIssueStatus(), ih.getPrepCharge(), ih.getAmount(), invoiceHeaderID, ih.getID());
		}
	}

	/**
	 * Marks the labels as invoiced (status 2); labels not charged keep the status the invoice run
	 * gave them.
	 */
	public void markPrintQueueInvoiced(List<PrintQueue> lines) throws ServerArchipelException {
		for (PrintQueue pq : lines) {
			// Every label passed here ends with a status other than 0, so getPrintQueueLines,
			// which reads only status 0, will not return it again.
			update("update PRINTQUEUE set STATUS = ? where PRINTQUEUE_ID = ?", pq.getStatus() == 0 ? 2 : pq.getStatus(), pq.getID());
		}
	}

	/**
	 * Links the bought out garments to the invoice line that charged them.
	 */
	public void markMerchandiseBuyoutsInvoiced(List<?> items, boolean unique) throws ServerArchipelException {
		String table = unique ? "UNIQUEITEMMBYO" : "NONUNIQUEITEMMBYO";
		for (Object o : items) {
			// Each item must be of the class the flag names; otherwise the cast throws
			// ClassCastException.
			InvoiceLine line = unique ? ((UniqueItemMBYO) o).getInvoiceLine() : ((NonUniqueItemMBYO) o).getInvoiceLine();
			long id = unique ? ((UniqueItemMBYO) o).getID() : ((NonUniqueItemMBYO) o).getID();
			// Items with no invoice line, or with a line whose ID is 0 or less, keep
			// INVOICELINE_ID null and so come back in the next getMerchandiseBuyouts call.
			if (line != null && line.getID() > 0) {
				update("update " + table + " set INVOICELINE_ID = ? where " + table + "_ID = ?", line.getID(), id);
			}
		}
	}

	/**
	 * Takes the garments charged as lost out of the circulating inventory of the wearer
	 * inventories.
	 */
	public void reduceCirculatingInventoryByLossCharged(List<WearerInventory> wearerInventories) throws ServerArchipelException {
		for (WearerInventory wi : wearerInventories) {
			// Inventories with no loss charged are skipped, so no update runs for them.
			if (wi.getLossChargedQty() > 0) {
				// greatest clamps the result at 0: an inventory of 3 with 5 charged ends at 0, not
				// -2.
				update("update WEARERINVENTORY set CIRCINVENTORY = greatest(CIRCINVENTORY - ?, 0) where WEARERINVENTORY_ID = ?", wi.getLossChargedQty(),
						wi.getID());
			}
		}
	}

	/**
	 * Builds a distribution point that carries only its ID, plus a cost center when the cost
	 * center ID is above 0. A NULL cost center column reads as 0 and so gives null.
	 */
	private static DistributionPoint distributionPoint(long distributionPointID, long costCenterID) {
		DistributionPoint distributionPoint = new DistributionPoint(distributionPointID);
		distributionPoint.setCostCenter(costCenterID > 0 ? new CostCenter(costCenterID) : null);
		return distributionPoint;
	}

	/**
	 * Binds the ID, or SQL NULL typed as NUMERIC for 0 or a negative value, which callers pass for
	 * an absent object.
	 */
	private static void setID(PreparedStatement stmt, int index, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(index, id);
		} else {
			stmt.setNull(index, Types.NUMERIC);
		}
	}

	/**
	 * Binds the values by setObject in array order and collects the first column of each row as a
	 * long; the values must match the placeholders in number and order.
	 */
	private ArrayList<Long> selectIDs(String sqlStatement, Object... values) throws ServerArchipelException {
		ArrayList<Long> ids = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(rs.getLong(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ids;
	}

	/**
	 * Binds the values by setObject in order, preparing and closing a statement per call. The
	 * affected row count is not checked, so an update that matches no row passes without notice.
	 */
	private void update(String sqlStatement, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
