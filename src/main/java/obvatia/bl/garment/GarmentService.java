package obvatia.bl.garment;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.dal.delivery.PDDeliveryTerm;
import obvatia.dal.garment.PDQualityGrade;
import obvatia.dal.garment.PDWorkOrderLine;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Sales order figures for the garment side, each read through a persistence delegate.
 */
@Service
public class GarmentService extends GenericService {

	private PDQualityGrade pdQualityGrade;
	private PDWorkOrderLine pdWorkOrderLine;
	private PDDeliveryTerm pdDeliveryTerm;

	/**
	 * The quality grade new garments get: the grade of the best priority (null when there are no
	 * grades).
	 */
	public QualityGrade getQualityGradeForNewGarment() throws ServerArchipelException {
		return pdQualityGrade.getQualityGradeForHighPriority(true, false, true);
	}

	public double getSalesOrderLinesWeight(long workOrderID) throws ServerArchipelException {
		return pdWorkOrderLine.getSalesOrderLinesWeight(workOrderID);
	}

	public double getSalesOrderLinesTotalAmount(long workOrderID) throws ServerArchipelException {
		return pdWorkOrderLine.getSalesOrderLinesTotalAmount(workOrderID);
	}

	public double getSalesOrderLinesTotalDiscount(long workOrderID) throws ServerArchipelException {
		return pdWorkOrderLine.getSalesOrderLinesTotalDiscount(workOrderID);
	}

	public double getSalesOrderLinesEmblemTotalAmount(long workOrderID) throws ServerArchipelException {
		return pdWorkOrderLine.getSalesOrderLinesEmblemTotalAmount(workOrderID);
	}

	/**
	 * The discount of the emblems of the sales order, of one line or (-1) of all.
	 */
	public double getSalesOrderLinesEmblemTotalDiscount(long workOrderID, int workOrderLineID) throws ServerArchipelException {
		// Pass -1 as workOrderLineID to get the discount of all lines.
		return pdWorkOrderLine.getSalesOrderLinesEmblemTotalDiscount(workOrderID, workOrderLineID);
	}

	/**
	 * The price per weight unit of the sales order's delivery term for the weight on the date; 0
	 * without a delivery term.
	 */
	public double getSalesOrderDeliveryTermUnitPrice(long workOrderID, double weight, Date date) throws ServerArchipelException {
		// The work order's delivery term ID; 0 or negative means the order has none.
		long deliveryTermID = HelperService.getIDByCode("WORKORDER", "WORKORDER_ID", "DELIVERYTERM_ID", workOrderID);
		return deliveryTermID <= 0 ? 0 : pdDeliveryTerm.getUnitPrice(deliveryTermID, weight, date);
	}

	/**
	 * The transport costs of the sales order worked out from its weight and the unit price of its
	 * delivery term (or, not -1, of the given delivery term) today.
	 */
	public double getSalesOrderTransportCosts(long workOrderID, int deliveryTermID) throws ServerArchipelException {
		double weight = getSalesOrderLinesWeight(workOrderID);
		// Prices are taken as of the server's current date.
		Date today = Date.valueOf(LocalDate.now());
		// Only -1 means the order's own term; any other value, 0 included, is passed on as a term
		// ID.
		double unitPrice = deliveryTermID == -1 ? getSalesOrderDeliveryTermUnitPrice(workOrderID, weight, today)
				: pdDeliveryTerm.getUnitPrice(deliveryTermID, weight, today);
		// For example, 12.5 weight at 0.80 per unit gives transport costs of 10.0.
		return weight * unitPrice;
	}

	/**
	 * The lines of the customer's directly invoiced sales orders delivered in the period.
	 */
	public List<WorkOrderLine> getSalesAndCreditNoteLinesToInvoice(long customerID, Date startDate, Date endDate) throws ServerArchipelException {
		return pdWorkOrderLine.getSalesAndCreditNoteLinesToInvoice(customerID, startDate, endDate);
	}
}
