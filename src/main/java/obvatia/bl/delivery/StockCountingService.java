/*
 * A Spring-managed service bean that adds nothing to what GenericService provides.
 */
package obvatia.bl.delivery;

import obvatia.bl.GenericService;

import org.springframework.stereotype.Service;

@Service
public class StockCountingService extends GenericService {
}
