/*
 * Declares a Spring service bean that adds no members to GenericService.
 */
package obvatia.bl.scan;

import obvatia.bl.GenericService;

import org.springframework.stereotype.Service;

@Service
public class ReturnToStockService extends GenericService {
}
