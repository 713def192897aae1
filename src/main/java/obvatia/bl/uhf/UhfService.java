/*
 * A Spring service for the UHF package that adds nothing to GenericService.
 */
package obvatia.bl.uhf;

import obvatia.bl.GenericService;

import org.springframework.stereotype.Service;

@Service
public class UhfService extends GenericService {
}
