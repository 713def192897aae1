/*
 * A Spring-managed service bean that adds nothing to GenericService.
 */
package obvatia.bl.pwb;

import obvatia.bl.GenericService;

import org.springframework.stereotype.Service;

@Service
public class PwbService extends GenericService {
}
