package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDSysUserProfile;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.customer.PDLanguage;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.dal.plant.PDPlant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * The business units (with their plants), system users, languages and workstations that the
 * sessions of REST calls refer to by ID, each loaded once. A getter answers null when the object
 * cannot be loaded. The languages are the list PDLanguage keeps (it hands it over with setLanguages).
 */
@Component
public class RestAppServerCache implements IABSInjectable {

	private static final Logger logger = LogManager.getLogger();

	private PDBusinessUnit pdBusinessUnit;
	private PDPlant pdPlant;
	private PDSysUserProfile pdSysUserProfile;
	private PDWorkstation pdWorkstation;
	private PDLanguage pdLanguage;

	private final ConcurrentMap<Long, BusinessUnit> businessUnits = new ConcurrentHashMap<>();
	private final ConcurrentMap<Long, Plant> plants = new ConcurrentHashMap<>();
	private final ConcurrentMap<Long, SysUserProfile> sysUserProfiles = new ConcurrentHashMap<>();
	private final ConcurrentMap<Long, Workstation> workstations = new ConcurrentHashMap<>();
	/**
	 * Null until PDLanguage hands over its list through setLanguages.
	 */
	private volatile ConcurrentMap<Long, Language> languages;

	@FunctionalInterface
	private interface Loader<T> {
		T load(long id) throws ServerArchipelException;
	}

	/**
	 * A loader that fails yields null. ConcurrentHashMap records no entry for a null result, so
	 * the ID is tried again on the next call.
	 */
	private static <T> T load(ConcurrentMap<Long, T> cache, long id, Loader<T> loader) {
		// The loader must not write to this same map, which computeIfAbsent forbids. Loaders may
		// fill the other maps, as getBusinessUnit does with plants.
		return cache.computeIfAbsent(id, key -> {
			try {
				return loader.load(key);
			} catch (ServerArchipelException e) {
				logger.warn("Could not load ID {}: {}", key, e.getMessage());
				return null;
			}
		});
	}

	/**
	 * The business unit, its plant fully loaded.
	 */
	@AbsTransactional
	public BusinessUnit getBusinessUnit(long businessUnitID) {
		return load(businessUnits, businessUnitID, id -> {
			BusinessUnit businessUnit = new BusinessUnit(id);
			pdBusinessUnit.load(businessUnit);
			// The plant is stored in the plants map, so business units of one plant share a single
			// plant object.
			Plant plant = getPlant(businessUnit.getPlant().getID());
			if (plant != null) {
				// When the plant cannot be loaded, the business unit keeps the plant object
				// pdBusinessUnit.load gave it.
				businessUnit.setPlant(plant);
			}
			return businessUnit;
		});
	}

	/**
	 * The plant of the business unit, or null when the business unit is unknown.
	 */
	@AbsTransactional
	public Plant getPlantForBusinessUnit(long businessUnitID) {
		BusinessUnit businessUnit = getBusinessUnit(businessUnitID);
		return businessUnit != null ? businessUnit.getPlant() : null;
	}

	private Plant getPlant(long plantID) {
		return load(plants, plantID, id -> {
			Plant plant = new Plant(id);
			pdPlant.load(plant);
			return plant;
		});
	}

	/**
	 * The system user, with its language loaded.
	 */
	@AbsTransactional
	public SysUserProfile getSysUserProfile(long sysUserID) {
		return load(sysUserProfiles, sysUserID, id -> {
			SysUserProfile sysUserProfile = new SysUserProfile(id);
			pdSysUserProfile.load(sysUserProfile);
			if (sysUserProfile.getLanguage() != null) {
				// When the language cannot be found, the user keeps the language object from its
				// own row.
				Language language = getLanguage(sysUserProfile.getLanguage().getID());
				if (language != null) {
					sysUserProfile.setLanguage(language);
				}
			}
			return sysUserProfile;
		});
	}

	@AbsTransactional
	public Language getLanguage(long languageID) {
		// refreshLanguageCache is expected to call setLanguages. If it does not, languages is
		// still null afterwards and the answer is null.
		if (languages == null) {
			try {
				pdLanguage.refreshLanguageCache();
			} catch (ServerArchipelException e) {
				logger.warn("Could not load the languages: {}", e.getMessage());
				return null;
			}
		}
		return languages != null ? languages.get(languageID) : null;
	}

	public void setLanguages(ConcurrentMap<Long, Language> languages) {
		this.languages = languages;
	}

	@AbsTransactional
	public Workstation getWorkstation(long workstationID) {
		return load(workstations, workstationID, id -> {
			Workstation workstation = new Workstation(id);
			// The row with the client settings; the details (print configurations, ...) are read
			// by the workstation endpoints.
			pdWorkstation.loadInfo(workstation);
			return workstation;
		});
	}
}
