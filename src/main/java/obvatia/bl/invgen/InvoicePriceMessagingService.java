package obvatia.bl.invgen;

import obvatia.bl.GenericService;

import org.springframework.stereotype.Service;

/**
 * The service of the price messages printed on invoices, held by the settings of an invoice run.
 */
@Service
public class InvoicePriceMessagingService extends GenericService {
}
