package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.billing.PDInvoiceLine;
import obvatia.dal.billing.PDTaxGroup;
import obvatia.dal.customer.PDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The maintenance of a manual invoice of one customer: its lines get the tax group set for their
 * line type and subtype in the customer's country, and each tax group's tax line (line type 18)
 * holds the tax of the invoice's lines in that group (their amount times their tax percentage).
 * A new instance per use: it keeps the customer's data read by refreshDBInfoForManualIH.
 */
@Service
@Scope("prototype")
public class InvoiceManualMaintenance implements MethodObject {

	/**
	 * Line type of a tax line. Tax lines get no tax group here and are left out of the tax sum, so
	 * a tax line never adds to its own tax.
	 */
	private static final long INVOICELINETYPE_TAX = 18;

	private PDCustomer pdCustomer;
	private PDTaxGroup pdTaxGroup;
	private PDInvoiceLine pdInvoiceLine;

	/**
	 * Keyed "lineTypeID*subType". It is empty until refreshDBInfoForManualIH runs, so before that
	 * no line gets a tax group.
	 */
	private Map<String, TaxGroup> taxGroupPerInvoiceLineSubType = new HashMap<>();

	/**
	 * Reads the customer's country and the tax groups per invoice line subtype there.
	 */
	public void refreshDBInfoForManualIH(long customerID) throws ServerArchipelException {
		Customer customer = new Customer(customerID);
		pdCustomer.loadInfo(customer);
		// A customer without a country passes -1 as the country ID.
		taxGroupPerInvoiceLineSubType = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(customer.getCountry() != null ? customer.getCountry().getID() : -1);
	}

	/**
	 * Gives the line its tax group when it has none (storing the line with storeLine) and, with
	 * updateTaxLines, brings the tax line of that group on the invoice up to date, creating it when
	 * missing.
	 */
	public void createOrUpdateTaxGroupLines(InvoiceLine invoiceLine, boolean storeLine, boolean updateTaxLines) throws ServerArchipelException {
		if (invoiceLine.getInvoiceLineType() != null && invoiceLine.getInvoiceLineType().getID() == INVOICELINETYPE_TAX) {
			return;
		}
		if (invoiceLine.getTaxGroup() == null && invoiceLine.getInvoiceLineType() != null) {
			// For example, line type 5 with subtype 2 looks up "5*2". If there is no entry, the
			// group stays null, so the line is not stored and no tax line is touched.
			invoiceLine.setTaxGroup(taxGroupPerInvoiceLineSubType.get(invoiceLine.getInvoiceLineType().getID() + "*" + invoiceLine.getInvoiceLineSubType()));
			if (storeLine && invoiceLine.getTaxGroup() != null) {
				pdInvoiceLine.store(invoiceLine);
			}
		}
		if (updateTaxLines && invoiceLine.getTaxGroup() != null) {
			updateTaxLine(invoiceLine.getInvoiceHeader(), invoiceLine.getTaxGroup());
		}
	}

	private void updateTaxLine(InvoiceHeader invoiceHeader, TaxGroup taxGroup) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The aggregate has no group by, so there is always exactly one row. It holds sum 0
			// when no line matches, a null ID when there is no tax line, and last line number 0 on
			// an empty invoice.
			stmt = Transaction.getConnection().prepareStatement("select nvl(sum(IL.AMOUNT * nvl(IL.TOTALTAXPERCENTAGE, 0) / 100), 0), "
					+ "       (select min(T.INVOICELINE_ID) from INVOICELINE T where T.INVOICEHEADER_ID = ? and T.INVOICELINETYPE_ID = ? and T.TAXGROUP_ID = ?), "
					+ "       (select nvl(max(M.LINENUMBER), 0) from INVOICELINE M where M.INVOICEHEADER_ID = ?) "
					+ "  from INVOICELINE IL "
					+ " where IL.INVOICEHEADER_ID = ? and IL.TAXGROUP_ID = ? and nvl(IL.INVOICELINETYPE_ID, 0) != ? ");
			int index = 1;
			stmt.setLong(index++, invoiceHeader.getID());
			stmt.setLong(index++, INVOICELINETYPE_TAX);
			stmt.setLong(index++, taxGroup.getID());
			stmt.setLong(index++, invoiceHeader.getID());
			stmt.setLong(index++, invoiceHeader.getID());
			stmt.setLong(index++, taxGroup.getID());
			stmt.setLong(index, INVOICELINETYPE_TAX);
			rs = stmt.executeQuery();
			rs.next();
			// Rounded to cents: 12.345 becomes 1234.5, then 1235, then 12.35.
			double tax = Math.round(rs.getDouble(1) * 100) / 100.0;
			long taxLineID = rs.getLong(2);
			// getLong gives 0 for SQL NULL, so only wasNull tells whether a tax line exists.
			boolean hasTaxLine = !rs.wasNull();
			int lastLineNumber = rs.getInt(3);
			// Closed before the load and store calls below. Nulling both keeps the finally block
			// from closing them twice.
			DbUtils.close(rs, stmt);
			rs = null;
			stmt = null;

			InvoiceLine taxLine;
			if (hasTaxLine) {
				taxLine = new InvoiceLine(taxLineID);
				pdInvoiceLine.loadInfo(taxLine);
			} else {
				taxLine = new InvoiceLine();
				taxLine.setInvoiceHeader(invoiceHeader);
				// A new tax line goes after the invoice's highest line number; on an empty invoice
				// it gets 1.
				taxLine.setLineNumber(lastLineNumber + 1);
				taxLine.setInvoiceLineType(new InvoiceLineType(INVOICELINETYPE_TAX));
				taxLine.setTaxGroup(taxGroup);
				taxLine.setCode(taxGroup.getCode());
				taxLine.setBilledQty(1);
				taxLine.setDeliveredQty(1);
			}
			// Price and amount are equal because the quantities are 1.
			taxLine.setPrice(tax);
			taxLine.setAmount(tax);
			if (hasTaxLine) {
				pdInvoiceLine.store(taxLine);
			} else {
				pdInvoiceLine.create(taxLine);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
