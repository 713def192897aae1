/*
 * Checks the data a workstation client loads at start-up and the look-ups it shows. Most tests
 * insert rows with fixed IDs around 6600 and then read them back through the client REST
 * endpoints. Two checks call the server directly instead: the module manager, the UHF reader DAL
 * inside a server session, and PackingNoteHelper on a note built in memory. With no licensed
 * module, the tests also cover what sits behind the UHF reader and customer packing note gates.
 */
package obvatia.rest.client.controllers;

import java.util.Base64;
import java.util.List;
import java.util.Map;

import obvatia.bl.Main;
import obvatia.rest.client.ClientTestBase;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.bl.ABSModules;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteHelper;
import obvatia.bl.delivery.Status;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.uhf.PDWorkstationUHFReader;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * What a workstation client loads when it starts and the look-ups it shows: workstations, menus and
 * dialogs, modules and system settings, business units, languages, statuses, customers,
 * departments, distribution points, container types, user instructions, images, UHF tag filters,
 * sounds and ID rules.
 */
class WorkstationSetupControllersTest extends ClientTestBase {

	@Test
	void workstationsAreCreatedAndReadByCodeAndID() {
		fixture();
		// The new workstation is created in business unit 1, and its description is read back by
		// the returned ID.
		Map created = post("/client/workstations", Map.of("code", "WS6601", "description", "Folding table", "businessUnit", Map.of("id", 1))).getBody();
		long id = ((Number) created.get("id")).longValue();
		assertEquals("Folding table", jdbc().queryForObject("select DESCRIPTION from WORKSTATION where WORKSTATION_ID = ?", String.class, id));

		Map byCode = get("/client/workstations/code:WS6600").getBody();
		assertEquals(ID, ((Number) byCode.get("id")).longValue());
		// the multi-read UHF flag is set only with the UHF reader module, which no licence gives
		assertFalse((Boolean) byCode.get("multiReadUHFDeviceAttached"));
		assertEquals("BU1", ((Map) get("/client/workstations/" + ID + "?loadWorkstationDetails=true").getBody().get("businessUnit")).get("code"));
		// At least two workstations are listed, since WS6600 is there as well as the one just
		// made.
		assertTrue(getList("/client/workstations?businessUnitID=1").getBody().size() >= 2);
	}

	@Test
	void modulesAreNotLicensedAndSystemSettingsAreThePlants() throws Exception {
		// With no licence, the module list is empty and both module checks for plant P1 are false.
		assertTrue(getList("/client/modules?businessUnitID=1").getBody().isEmpty());
		SystemSettingsAndModulesMgr modules = Main.getBean(SystemSettingsAndModulesMgr.class);
		assertFalse(modules.hasModuleForPlant("P1", ABSModules.UHFREADER));
		assertFalse(modules.hasModuleForPlant("P1", ABSModules.CUSTOMERPACKINGNOTE));

		// behind the UHF reader gate: the workstation's multi-read readers
		fixture();
		jdbc().update("insert into WORKSTATIONUHFREADER (WORKSTATION_ID, UHFREADERCONFIGURATION_ID, SEQUENCENUMBER) values (?, 1, 1)", ID);
		// callInServerSession runs the DAL check in a server session. With the reader row
		// inserted, it reports multi-read readers as attached.
		Boolean attached = Main.getBean(ServerSessionMgr.class).callInServerSession(
				access -> Main.getBean(PDWorkstationUHFReader.class).areMultiReadUHFReadersAttachedToWorkstation(ID));
		assertTrue(attached);
		// behind the customer packing note gate: a processed note may still be printed
		long id = newNote();
		// The status is forced to PN code 30 by SQL, without going through processing.
		jdbc().update("update PACKINGNOTE set STATUS_ID = (select STATUS_ID from STATUS where STATUSTYPE = 'PN' and CODE = '30') where PACKINGNOTE_ID = ?", id);
		// The REST view gives ACTION_NONE for this processed note.
		assertEquals(PackingNoteHelper.ACTION_NONE, ((Number) note(id).get("action")).intValue());
		// Built in memory with the stored status ID, the same note gets ACTION_PRINT when
		// getPrintOrProcessAction is passed true.
		PackingNote processed = new PackingNote(id);
		processed.setStatus(new Status(jdbc().queryForObject("select STATUS_ID from PACKINGNOTE where PACKINGNOTE_ID = ?", Long.class, id)));
		assertEquals(PackingNoteHelper.ACTION_PRINT, PackingNoteHelper.getPrintOrProcessAction(processed, true));

		List settings = getList("/client/systemSettings?businessUnitID=1").getBody();
		assertTrue(settings.stream().anyMatch(s -> "IMPDIRPDS".equals(((Map) s).get("name"))));
	}

	@Test
	void menusDialogsAndTheirUse() {
		// The rows chain by ID 6600: dialog, then menu item, group and menu, with access for user
		// group 6600. Descriptions are in language 1.
		jdbc().update("insert into DIALOGS (DIALOG_ID, CODE) values (6600, 'DLGPACK6600')");
		jdbc().update("insert into MENU (MENU_ID, PLANT_ID, SEQUENCE, DEFAULTMENU) values (6600, 1, 1, 'Y')");
		jdbc().update("insert into MENU_DESC (MENU_ID, LANGUAGE_ID, DESCRIPTION) values (6600, 1, 'Packing')");
		jdbc().update("insert into MENUGROUP (MENUGROUP_ID, MENU_ID, SEQUENCE) values (6600, 6600, 1)");
		jdbc().update("insert into MENUITEM (MENUITEM_ID, MENUGROUP_ID, DIALOG_ID, SEQUENCE) values (6600, 6600, 6600, 1)");
		jdbc().update("insert into MENUITEM_DESC (MENUITEM_ID, LANGUAGE_ID, DESCRIPTION) values (6600, 1, 'Pack notes')");
		jdbc().update("insert into MENUITEMSPERUSERGROUP (USERGROUP_ID, MENUITEM_ID, ACCESSRIGHT) values (6600, 6600, 1)");

		List menus = getList("/client/menus?userGroupID=6600&plantID=1").getBody();
		assertTrue(menus.stream().anyMatch(m -> "Packing".equals(((Map) m).get("description"))));
		// Read by menu ID, the group lists its dialogs by code.
		Map group = (Map) getList("/client/menus/menuID:6600?userGroupID=6600").getBody().get(0);
		assertEquals("DLGPACK6600", ((Map) ((List) group.get("dialogs")).get(0)).get("dialogCode"));
		assertEquals(1, getList("/client/menuItems?menuIDs=6600&userGroupID=6600").getBody().size());

		// Create and close are plain posts carrying only the dialog code.
		post("/client/menuItems/createDialogUseLog?dialogCode=DLGPACK6600", null);
		post("/client/menuItems/closeDialogUseLog?dialogCode=DLGPACK6600", null);
		// queryForMap needs exactly one row, so create and close must leave a single log row. That
		// row holds workstation 1 and a close timestamp.
		Map log = jdbc().queryForMap("select WORKSTATION_ID, CLOSETIMESTAMP from DIALOGUSELOG where DIALOGCODE = 'DLGPACK6600'");
		assertEquals(1, ((Number) log.get("WORKSTATION_ID")).intValue());
		assertTrue(log.get("CLOSETIMESTAMP") != null);

		// The instruction has a null CUSTOMER_ID, and it comes back among the general instructions
		// even though the request names customer ID.
		jdbc().update("insert into USERINSTRUCTIONPERSCREEN (USERINSTRUCTIONPERSCREEN_ID, DIALOG_ID, CUSTOMER_ID, INSTRUCTION, ACTIVE) "
				+ "values (6600, 6600, null, 'Count twice', 'Y')");
		Map instructions = get("/client/userInstructions?customerID=" + ID + "&dialogCode=DLGPACK6600").getBody();
		assertEquals(List.of("Count twice"), instructions.get("generalUserInstructions"));
	}

	@Test
	void lookUps() {
		fixture();
		// Linking user group 6600 to business unit 1 makes BU1 the first unit listed for that
		// group.
		jdbc().update("insert into BUSINESSUNITSPERUSERGROUP (USERGROUP_ID, BUSINESSUNIT_ID) values (6600, 1)");
		assertEquals("BU1", ((Map) getList("/client/businessUnits?userGroupID=6600").getBody().get(0)).get("code"));
		assertEquals("BU1", get("/client/businessUnits/1").getBody().get("code"));
		assertEquals("EN", ((Map) getList("/client/languages?onlyUsedForSystemUser=true").getBody().get(0)).get("code"));
		assertTrue(getList("/client/status").getBody().stream().anyMatch(s -> "PN".equals(((Map) s).get("statusType"))));

		// The smart search pages its results: up to 10 on page 0, matched on the name attribute.
		List customers = getList("/client/customers/smartSearch?attributes=name&searchValue=Hotel North&fetchSize=10&pageNumber=0").getBody();
		assertEquals(ID, ((Number) ((Map) customers.get(0)).get("number")).longValue());
		// the client's default list: its recent customers, then those of the default business unit (none of BU 2)
		List recent = getList("/client/customers/default?includeRecentCustomers=true&recentCustomerID1=" + ID
				+ "&filterOnDefaultBusinessUnit=true&defaultBusinessUnitID=2").getBody();
		assertEquals(1, recent.size());
		assertEquals(ID, ((Number) ((Map) recent.get(0)).get("number")).longValue());
		assertEquals(1, ((Map) recent.get(0)).get("type"));
		assertEquals("Kitchen", ((Map) getList("/client/departments?customerID=" + ID).getBody().get(0)).get("departmentDescription"));
		assertEquals("Kitchen rack", ((Map) getList("/client/distributionPoints?departmentID=" + ID).getBody().get(0)).get("distributionPointDesc"));
		assertTrue(getList("/client/containerTypes?onlyActive=true").getBody().stream().anyMatch(t -> "T6600".equals(((Map) t).get("code"))));
		// One customer container type row makes the customer's list exactly one long.
		jdbc().update("insert into CUSTOMERCONTAINERTYPE (CUSTOMERCONTAINERTYPE_ID, CUSTOMER_ID, CONTAINERTYPE_ID) values (?, ?, ?)", ID, ID, ID);
		assertEquals(1, getList("/client/customerContainerTypes?customerID=" + ID).getBody().size());
	}

	@Test
	void imagesTagFiltersSoundsAndIDRules() {
		// INUSE is first set to N, so the post's effect shows as a change to Y.
		jdbc().update("update IMAGEPURPOSE set INUSE = 'N' where IMAGEPURPOSE_ID = 1");
		assertEquals(HttpStatus.OK, post("/client/imagePurposes/enableProductSelection", null).getStatusCode());
		assertEquals("Y", jdbc().queryForObject("select INUSE from IMAGEPURPOSE where IMAGEPURPOSE_ID = 1", String.class));

		jdbc().update("insert into COMPRESSEDIMAGE (COMPRESSEDIMAGE_ID, IMAGE_ID, IMAGEPURPOSE_ID, IMAGEDATA) values (6600, 1, 1, X'0102')");
		// The stored bytes 0x01 0x02 come back Base64 encoded, which is "AQI=".
		assertEquals(Base64.getEncoder().encodeToString(new byte[] { 1, 2 }), get("/client/compressedImages/6600").getBody().get("content"));

		jdbc().update("insert into UHFTAGFILTER (UHFTAGFILTER_ID, SCANPREFIXFILTER, CONTAINERTAG) values (6600, 'E66', 'Y')");
		assertTrue(getList("/client/uhfTagFilters?forContainers=true").getBody().stream().anyMatch(f -> "E66".equals(((Map) f).get("scanPrefixFilter"))));

		jdbc().update("insert into SOUND (SOUND_ID, FILENAME, SOUND) values (6600, 'good.wav', X'0A0B')");
		jdbc().update("insert into SOUNDCONFIGURATION (SOUNDCONFIGURATION_ID, CATEGORYDESCRIPTION, EVENTDESCRIPTION, SOUND_ID) values (6600, 'Scanning', 'Good Scan', 6600)");
		Map sounds = get("/client/soundConfigurations/scanningSounds").getBody();
		// The good-scan sound 0x0A 0x0B comes back as "Cgs=". No error-scan sound is configured,
		// so that field is null.
		assertEquals(Base64.getEncoder().encodeToString(new byte[] { 10, 11 }), sounds.get("internalSoundDataGoodScan"));
		assertNull(sounds.get("internalSoundDataErrorScan"));

		// The rule row has length 12 and PRIMARYID Y, read back as the number 12 and the boolean
		// true.
		jdbc().update("insert into UNIQUEIDCONFIGURATION (UNIQUEIDCONFIGURATION_ID, BUSINESSUNIT_ID, PACKAGETYPE, LENGTH, PRIMARYID, FORMAT) "
				+ "values (6600, 1, 66, 12, 'Y', 'BU########')");
		Map rule = (Map) getList("/client/uniqueIdConfigurations?packageType=66&businessUnitID=1").getBody().get(0);
		assertEquals(12, rule.get("length"));
		assertEquals(true, rule.get("primaryID"));
	}
}
