/*
 * Spring service with no members of its own; all it offers comes from GenericService.
 */
package obvatia.bl.plant;

import obvatia.bl.GenericService;

import org.springframework.stereotype.Service;

@Service
public class PlantService extends GenericService {
}
