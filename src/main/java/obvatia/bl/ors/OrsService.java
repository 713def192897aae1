/*
 * An empty Spring service that adds nothing to GenericService.
 */
package obvatia.bl.ors;

import obvatia.bl.GenericService;

import org.springframework.stereotype.Service;

@Service
public class OrsService extends GenericService {
}
