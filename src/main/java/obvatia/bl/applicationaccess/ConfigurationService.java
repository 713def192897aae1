/*
 * Spring service that passes unique ID configuration queries straight to the data-access object
 * and returns its list as it comes.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.dal.applicationaccess.PDUniqueIdConfiguration;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ConfigurationService extends GenericService {

	private PDUniqueIdConfiguration pdUniqueIdConfiguration;

	/**
	 * The criteria go to the data-access object unchanged, and its exceptions reach the caller.
	 */
	public List<UniqueIdConfiguration> getAllUniqueIdConfigurations(SelectionCriteria sc) throws ServerArchipelException {
		return pdUniqueIdConfiguration.getCollection(sc);
	}
}
