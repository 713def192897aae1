/*
 * Returns the system settings of the plant linked to a business unit. It first resolves the plant
 * through the shared RestAppServerCache, then reads that plant's settings from pdSystemSetting and
 * converts them with systemSettingMapper.
 */
package obvatia.rest.client.controllers;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.RestAppServerCache;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDSystemSetting;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.SystemSettingResource;
import obvatia.rest.client.mappers.SystemSettingMapper;
import obvatia.rest.controllers.GenericController;

import java.util.ArrayList;
import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/systemSettings")
@AbsTransactional
public class SystemSettingsController implements GenericController {

	private RestAppServerCache restAppServerCache;
	private PDSystemSetting pdSystemSetting;
	private SystemSettingMapper systemSettingMapper;

	@GetMapping
	public List<SystemSettingResource> getSystemSettingsPerPlant(@RequestParam long businessUnitID) throws ServerArchipelException {

		Plant plant = restAppServerCache.getPlantForBusinessUnit(businessUnitID);
		// When the cache returns no plant for the business unit, the endpoint answers with an
		// empty list instead of an error. That way the client handles an unknown unit the same way
		// as a plant without settings.
		if (plant == null) {
			return new ArrayList<>();
		}
		return systemSettingMapper.getResourcesFromPersistentObjects(pdSystemSetting.getSystemSettingListForPlant(plant));
	}
}
