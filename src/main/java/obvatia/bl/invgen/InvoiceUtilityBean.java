package obvatia.bl.invgen;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.billing.PDTurnoverGroup;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Data of the invoicing shared by the invoice run and the finalising of invoices.
 */
@Service
public class InvoiceUtilityBean implements IABSInjectable {

	private PDTurnoverGroup pdTurnoverGroup;

	/**
	 * The turnover group set for each invoice line type, by type number.
	 */
	public Map<Integer, TurnoverGroup> retrieveTurnoverGroupPerInvoiceLineType() throws ServerArchipelException {
		// Map keyed by invoice line type number. setTurnoverGroups uses each key as an array
		// index, so every key must be zero or more.
		return pdTurnoverGroup.getTurnoverGroupPerInvoiceLineType();
	}
}
