/*
 * Tests the administration endpoints of the REST gateway through the helpers of GatewayTestBase.
 * send makes a call, errorCode returns the code of the answer ("OK" when the call worked), get
 * reads one object and page reads the list of one page. Each test sets up its own rows with
 * jdbc(), using distinct codes and IDs. Several checks then read the same data back both through
 * the endpoints and with SQL. The tests cover districts and their plant links, employees and their
 * functions, user groups, system users and login, and what the gateway reads at its start.
 */
package obvatia.rest.gateway.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/** Districts and their plant links, employees, system users, user groups, gateway users, workstation, modules. */
class AdministrationControllersTest extends GatewayTestBase {

	/**
	 * Runs a district through create, duplicate, update, plant link, change of the link's employee
	 * and delete. An employee is created, renamed and then made inactive.
	 */
	@Test
	void districtsPlantsAndEmployees() {
		// Employee function GBDRV must exist before employees can be created with it.
		jdbc().update("insert into EMPLOYEEFUNCTION (EMPLOYEEFUNCTION_ID, CODE, DESCRIPTION, ACTIVE, TIMESTAMP) values (5560, 'GBDRV', 'Driver', 'Y', SYSTIMESTAMP)");
		assertEquals(201, send(HttpMethod.POST, "/gateway/districts", Map.of("code", "GBD1", "description", "North")).getStatusCode().value());
		// A second POST with the same code is refused with DST001. The longer code on the next
		// line is refused with DST004.
		assertEquals("DST001", errorCode(HttpMethod.POST, "/gateway/districts", Map.of("code", "GBD1")));
		assertEquals("DST004", errorCode(HttpMethod.POST, "/gateway/districts", Map.of("code", "GBDISTRICT")));
		send(HttpMethod.PATCH, "/gateway/districts", Map.of("code", "GBD1", "description", "North side"));
		assertEquals("North side", get("/gateway/districts/GBD1").get("description"));
		// The list is filtered to GBD1 because the limit of 10000 returns every district.
		assertEquals(List.of("North side"), page("/gateway/districts?limit=10000").stream().filter(d -> "GBD1".equals(d.get("code")))
				.map(d -> d.get("description")).toList());

		String employees = "/gateway/employees";
		// Without functionCode and dateActive the same employee is refused with EMP009. The next
		// call adds both fields and is created.
		assertEquals("EMP009", errorCode(HttpMethod.POST, employees, Map.of("plantCode", "P1", "employeeNumber", 5560, "name", "Dan Driver")));
		assertEquals(201, send(HttpMethod.POST, employees, Map.of("plantCode", "P1", "employeeNumber", 5560, "name", "Dan Driver", "functionCode",
				"GBDRV", "dateActive", 20240101)).getStatusCode().value());
		send(HttpMethod.PATCH, employees, Map.of("plantCode", "P1", "employeeNumber", 5560, "name", "Daniel Driver"));
		Map<String, Object> employee = page(employees + "?plantCode=P1&employeeNumber=5560").get(0);
		// After the rename, searchName is still the upper-case form of the first name, "DAN
		// DRIVER", while name shows the new one.
		assertEquals(List.of("Daniel Driver", "DAN DRIVER", "GBDRV"), List.of(employee.get("name"), employee.get("searchName"), employee.get("functionCode")));
		assertEquals("Driver", get(employees + "/functions/GBDRV").get("description"));
		assertEquals(1, page(employees + "/functions?limit=10000").stream().filter(f -> "GBDRV".equals(f.get("code"))).count());

		String plants = "/gateway/plants/districts";
		Map<String, Object> link = Map.of("plantCode", "P1", "districtCode", "GBD1", "employeeNumber", 5560);
		assertEquals(201, send(HttpMethod.POST, plants, link).getStatusCode().value());
		// Posting the same plant link twice also gives DST001, and the SQL count shows that only
		// one DISTRICTPLANT row exists.
		assertEquals("DST001", errorCode(HttpMethod.POST, plants, link));
		assertEquals(1, jdbc().queryForObject("select count(*) from DISTRICTPLANT DP join DISTRICT D on D.DISTRICT_ID = DP.DISTRICT_ID "
				+ "join EMPLOYEE E on E.EMPLOYEE_ID = DP.EMPLOYEE_ID where D.CODE = 'GBD1' and E.EMPLOYEENUMBER = 5560", Integer.class));
		// the district of the plant goes to another employee
		send(HttpMethod.POST, employees, Map.of("plantCode", "P1", "employeeNumber", 5561, "name", "Ann Driver", "functionCode", "GBDRV", "dateActive",
				20240101));
		// PATCH with the same plant and district moves the link to employee 5561. It does not add
		// a second link.
		assertEquals("OK", errorCode(HttpMethod.PATCH, plants, Map.of("plantCode", "P1", "districtCode", "GBD1", "employeeNumber", 5561)));
		assertEquals(List.of(Map.of("districtCode", "GBD1", "districtDescription", "North side", "plantCode", "P1", "employeeNumber", 5561)),
				page(plants + "?districtCode=GBD1"));
		send(HttpMethod.DELETE, plants + "?plantCode=P1&districtCode=GBD1", null);
		// The plant link is deleted before the district. After that, a PATCH of GBD1 gives DST003.
		send(HttpMethod.DELETE, "/gateway/districts/district/GBD1", null);
		assertEquals("DST003", errorCode(HttpMethod.PATCH, "/gateway/districts", Map.of("code", "GBD1", "description", "x")));

		send(HttpMethod.DELETE, employees, Map.of("plantCode", "P1", "employeeNumber", 5560));
		// Deleting an employee keeps the row and sets DATEINACTIVE to today's date.
		assertEquals(1, jdbc().queryForObject("select count(*) from EMPLOYEE where EMPLOYEENUMBER = 5560 and DATEINACTIVE = TRUNC(SYSDATE)", Integer.class));
	}

	@Test
	void deletingThePlantLinkOfADistrictKeepsItsOtherPlantLinks() {
		// District GBD2 is linked to plant 1 (P1) and to plant 5582. Deleting the P1 link must
		// leave only the row for plant 5582.
		jdbc().update("insert into PLANT (PLANT_ID, CODE) values (5582, 'P5582')");
		jdbc().update("insert into DISTRICT (DISTRICT_ID, CODE, TIMESTAMP) values (5582, 'GBD2', SYSTIMESTAMP)");
		jdbc().update("insert into DISTRICTPLANT (DISTRICTPLANT_ID, DISTRICT_ID, PLANT_ID) values (5582, 5582, 1), (5583, 5582, 5582)");
		assertEquals("OK", errorCode(HttpMethod.DELETE, "/gateway/plants/districts?plantCode=P1&districtCode=GBD2", null));
		assertEquals(List.of(5582L), jdbc().queryForList("select PLANT_ID from DISTRICTPLANT where DISTRICT_ID = 5582", Long.class));
	}

	/**
	 * With limit=1, the first page holds one link of district GBD3. Passing its cursor and
	 * lastTimestamp back as cursor and sinceTimestamp must return the other link, P5584 with
	 * employee 5585.
	 */
	@Test
	void theNextPageOfPlantDistrictsGoesOnWithinTheDistrict() {
		jdbc().update("insert into PLANT (PLANT_ID, CODE) values (5584, 'P5584')");
		jdbc().update("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, PLANT_ID) values (5584, 5584, 1), (5585, 5585, 5584)");
		jdbc().update("insert into DISTRICT (DISTRICT_ID, CODE, DESCRIPTION, TIMESTAMP) values (5584, 'GBD3', 'East', SYSTIMESTAMP)");
		jdbc().update("insert into DISTRICTPLANT (DISTRICTPLANT_ID, DISTRICT_ID, PLANT_ID, EMPLOYEE_ID) values (5584, 5584, 1, 5584), (5585, 5584, 5584, 5585)");
		String plants = "/gateway/plants/districts?districtCode=GBD3&limit=1";
		Map<String, Object> first = get(plants);
		assertEquals(List.of(Map.of("districtCode", "GBD3", "districtDescription", "East", "plantCode", "P5584", "employeeNumber", 5585)),
				page(plants + "&cursor=" + first.get("cursor") + "&sinceTimestamp=" + first.get("lastTimestamp")));
	}

	/**
	 * Without the CONTACTMANAGER module a user group gets no access to the contact manager, whatever
	 * the request asks.
	 */
	@Test
	void userGroupsAndSystemUsers() {
		String groups = "/gateway/userGroups";
		// contactManagerActive is asked for as true, but the group is read back with false, as the
		// method's comment describes.
		assertEquals(201, send(HttpMethod.POST, groups, Map.of("groupName", "GBCSR", "description", "Customer service", "active", true,
				"passWordRequired", 1, "contactManagerActive", true, "businessUnits", List.of(Map.of("businessUnitCode", "BU1")))).getStatusCode().value());
		send(HttpMethod.PATCH, groups, Map.of("groupName", "GBCSR", "description", "Service desk"));
		Map<String, Object> group = get(groups + "/GBCSR");
		assertEquals(List.of("Service desk", false), List.of(group.get("description"), group.get("contactManagerActive")));
		// The business units given at creation are read back as the group's list of business
		// units.
		assertEquals(List.of(Map.of("businessUnitCode", "BU1")), page(groups + "/businessUnits?groupName=GBCSR"));
		assertEquals(List.of("Service desk"), page(groups + "?limit=10000").stream().filter(g -> "GBCSR".equals(g.get("groupName")))
				.map(g -> g.get("description")).toList());

		String users = "/gateway/systemUsers";
		assertEquals(201, send(HttpMethod.POST, users, Map.of("userName", "gbcsr", "fullName", "Carla Service", "password", "Secret#123",
				"userGroupName", "GBCSR", "languageCode", "EN", "active", true)).getStatusCode().value());
		send(HttpMethod.PATCH, users, Map.of("userName", "gbcsr", "remark", "desk 4"));
		assertEquals(List.of("GBCSR", "desk 4"), List.of(get(users + "/gbcsr").get("userGroupName"), get(users + "/gbcsr").get("remark")));
		assertEquals(List.of("Carla Service"), page(users + "?limit=10000").stream().filter(u -> "gbcsr".equals(u.get("userName")))
				.map(u -> u.get("fullName")).toList());
		Map<String, String> login = Map.of("username", "gbcsr", "password", "Secret#123", "application", "GENERAL");
		// The new user can log in with its password. Once inactivated, the same login gets 401.
		assertEquals(HttpStatus.OK, rest.postForEntity("/authentication/authenticate", login, Map.class).getStatusCode());
		send(HttpMethod.PATCH, users + "/inactivate/gbcsr", null);
		assertEquals(HttpStatus.UNAUTHORIZED, rest.postForEntity("/authentication/authenticate", login, Map.class).getStatusCode());

		// Removing BU1 leaves the group with an empty list of business units.
		send(HttpMethod.DELETE, groups + "/businessUnits?groupName=GBCSR&businessUnitCode=BU1", null);
		assertEquals(List.of(), page(groups + "/businessUnits?groupName=GBCSR"));

		// a group that still has a user is only made inactive, one without users is removed
		assertEquals("OK", errorCode(HttpMethod.DELETE, groups, Map.of("groupName", "GBCSR")));
		assertEquals(false, get(groups + "/GBCSR").get("active"));
		send(HttpMethod.POST, groups, Map.of("groupName", "GBTMP", "description", "Temporary", "passWordRequired", 1));
		assertEquals("OK", errorCode(HttpMethod.DELETE, groups, Map.of("groupName", "GBTMP")));
		assertEquals(0, jdbc().queryForObject("select count(*) from USERGROUP where GROUPNAME = 'GBTMP'", Integer.class));
		assertEquals("ABS002", errorCode(HttpMethod.DELETE, groups, Map.of("groupName", "GBTMP")));
		// without a description the group is described by the name of the user who adds it
		assertEquals(201, send(HttpMethod.POST, groups, Map.of("groupName", "GBNODESC", "passWordRequired", 1)).getStatusCode().value());
		// The group is given the description "admin", the name of the user the test client adds it
		// as.
		assertEquals("admin", get(groups + "/GBNODESC").get("description"));
		assertEquals("OK", errorCode(HttpMethod.DELETE, groups, Map.of("groupName", "GBNODESC")));
	}

	/** A system user linked to an employee is read back with that employee's number and plant. */
	@Test
	void systemUserWithEmployee() {
		jdbc().update("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID) values (5565, 5565, 'Eve Employee', 1)");
		jdbc().update("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, FULLNAME, ACTIVE, LANGUAGE_ID, USERGROUP_ID, EMPLOYEE_ID, TIMESTAMP) "
				+ "values (5565, 'gbemp', 'Eve Employee', 'Y', 1, 1, 5565, SYSTIMESTAMP)");
		// The employee comes back as a nested object with only its number and the code of its
		// plant, P1 for PLANT_ID 1.
		assertEquals(Map.of("employeeNumber", 5565, "plantCode", "P1"), get("/gateway/systemUsers/gbemp").get("employee"));
	}

	/** What the API gateway reads at its start: its users (also without a login), the modules, a workstation. */
	@Test
	void gatewayUsersModulesAndWorkstation() {
		jdbc().update("insert into RESTRESOURCEUSER (RESTRESOURCEUSER_ID, USERNAME, PASSWORD, ACTIVE, TIMESTAMP) values (5560, 'gbgateway', 'pw', 'Y', SYSTIMESTAMP)");
		// /gatewayUsers lists the rows only with the gateway() credentials that call sends. With
		// the plain rest client it answers 401.
		List<?> users = call(HttpMethod.GET, "/gatewayUsers", gateway(), null, List.class).getBody();
		assertEquals(1, users.stream().filter(u -> "gbgateway".equals(((Map<?, ?>) u).get("userName"))).count());
		assertEquals(HttpStatus.UNAUTHORIZED, rest.getForEntity("/gatewayUsers", String.class).getStatusCode());
		// The same user list is returned by /gateway/systemUsers/gatewayUsers through the plain
		// rest client.
		assertEquals(1, ((List<?>) rest.getForObject("/gateway/systemUsers/gatewayUsers", List.class)).stream()
				.filter(u -> "gbgateway".equals(((Map<?, ?>) u).get("userName"))).count());
		// no licence ships, so no plant has modules
		assertEquals(Map.of("licenseModuleValuesPerPlant", Map.of()), rest.getForObject("/gateway/modules", Map.class));
		// The workstation is looked up by code and returns its own ID together with its plant and
		// business unit IDs.
		assertEquals(Map.of("workstationID", 1, "workstationCode", "WS1", "plantID", 1, "businessUnitID", 1), get("/gateway/workstation?workstationCode=WS1"));
	}
}
