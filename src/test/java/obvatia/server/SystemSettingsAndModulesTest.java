/*
 * Reads plant settings and module licences through the injected manager and through the client and
 * gateway endpoints, against the seed. Settings are read by type (int, string, boolean) for a
 * Plant; the module checks run over every ABSModules constant for plant P1.
 */
package obvatia.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import obvatia.ServerTestBase;
import obvatia.bl.ABSModules;
import obvatia.bl.plant.Plant;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * The system settings of a plant come from the seed; no module is licensed, so every module check
 * answers "not available".
 */
class SystemSettingsAndModulesTest extends ServerTestBase {

	@Autowired
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	@Test
	void settingsAreAnsweredPerPlantFromTheSeed() throws Exception {
		Plant plant = new Plant(1);
		assertEquals(25, systemSettingsAndModulesMgr.getIntSettingValue(plant, "MAILPORT"));
		assertEquals("./data/pdf", systemSettingsAndModulesMgr.getStringSettingValue(plant, "PDFEXPORTPATH"));
		assertFalse(systemSettingsAndModulesMgr.getBooleanSettingValue(plant, "SETTLEMENTACTIVE"));
		// This check takes a plant ID, while the getters above take a Plant.
		assertTrue(systemSettingsAndModulesMgr.isSettingUsedAsDefault(1, "MAILPORT"));
		// a plant without settings answers the type's default
		assertEquals(0, systemSettingsAndModulesMgr.getIntSettingValue(new Plant(999), "MAILPORT"));

		// Read as a raw list of maps; one entry must pair SMTPSERVERNAME with localhost.
		ResponseEntity<List> response = call(HttpMethod.GET, "/client/systemSettings?businessUnitID=1", client(), null, List.class);
		assertEquals(HttpStatus.OK, response.getStatusCode());
		assertTrue(((List<Map<String, Object>>) response.getBody()).stream()
				.anyMatch(s -> "SMTPSERVERNAME".equals(s.get("name")) && "localhost".equals(s.get("value"))));
	}

	@Test
	void noModuleIsAvailable() throws Exception {
		for (ABSModules module : ABSModules.values()) {
			assertFalse(systemSettingsAndModulesMgr.hasModuleForPlant("P1", module), module.name());
			// -1 is the expiry answer for a module with no licence.
			assertEquals(-1, systemSettingsAndModulesMgr.isExpiredModule("P1", module), module.name());
		}
		// in the server session (plant P1)
		assertFalse(systemSettingsAndModulesMgr.hasModule(ABSModules.INWATECCLEANPACKING));
		assertFalse(systemSettingsAndModulesMgr.hasOneOfModules(ABSModules.values()));
		// A module without a licence has an empty value, not null.
		assertEquals("", systemSettingsAndModulesMgr.getModuleValueForPlant("P1", ABSModules.INWATECCLEANPACKING));

		assertEquals(List.of(), call(HttpMethod.GET, "/client/modules?businessUnitID=1", client(), null, List.class).getBody());
		// The gateway answers a map whose per-plant licence values are empty.
		assertEquals(Map.of(), rest.getForObject("/gateway/modules", Map.class).get("licenseModuleValuesPerPlant"));
	}
}
