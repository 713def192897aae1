/*
 * Registers an empty Spring service that only inherits GenericService.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;

import org.springframework.stereotype.Service;

@Service
public class LicenseService extends GenericService {
}
