/*
 * Declares a Spring service bean that adds nothing to GenericService.
 */
package obvatia.bl.product;

import obvatia.bl.GenericService;

import org.springframework.stereotype.Service;

@Service
public class ProductService extends GenericService {
}
