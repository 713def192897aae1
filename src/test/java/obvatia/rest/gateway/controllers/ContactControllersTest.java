/*
 * Tests drive the contact manager and survey gateway endpoints end to end: each test writes
 * reference rows straight into the tables with jdbc(), calls the endpoints through send, page and
 * errorCode, and checks both the answers and the stored rows. The contact test needs its steps in
 * order. It creates contact person 7, posts a contact before and after the ADMIN group gets
 * business unit BU1 and the contact manager flag, then works on follow-up notes, changes and
 * deletes the contact, and only then deletes the person. Its finally block puts the flag and
 * business unit back even when an assertion fails. The survey tests add a type, category and
 * question, then post, patch, read and delete scores by their key.
 */
package obvatia.rest.gateway.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** The contact manager (/gateway/contacts) and surveys (/gateway/surveys). */
class ContactControllersTest extends GatewayTestBase {

	private static final String PATH = "/gateway/contacts";

	/**
	 * Wraps the one person in a contactPerson list and expects 201 for POST and 200 for any other
	 * method, so the PATCH and DELETE calls below go through the same check.
	 */
	private void contactPerson(HttpMethod method, Map<String, Object> person) {
		assertEquals(method == HttpMethod.POST ? 201 : 200, send(method, PATH + "/contactPersons", Map.of("contactPerson", List.of(person)))
				.getStatusCode().value());
	}

	/**
	 * The gateway calls in the server session (the admin user). Its user group gets business unit
	 * BU1 and access to the contact manager for the test only: without the CONTACTMANAGER module the
	 * user groups job cannot give the access, so the contact is refused (CTC030) until then.
	 */
	@Test
	void contactPersonsContactsAndFollowUpNotes() {
		fixture();
		// Description language 1 is read back as languageCode EN in the assertion below.
		jdbc().update("insert into CONTACTPERSONFUNCTION (CONTACTPERSONFUNCTION_ID, CODE, TIMESTAMP) values (5540, 'GBMGR', SYSTIMESTAMP)");
		jdbc().update("insert into CONTACTPERSONFUNCTION_DESC (CONTACTPERSONFUNCTION_ID, LANGUAGE_ID, DESCRIPTION) values (5540, 1, 'Manager')");
		jdbc().update("insert into CONTACTCATEGORY (CONTACTCATEGORY_ID, CODE, TIMESTAMP) values (5540, 'GBCAT', SYSTIMESTAMP)");
		// The page can hold other functions, so it is filtered to GBMGR; its description list must
		// hold only the row inserted here.
		assertEquals(List.of(Map.of("languageCode", "EN", "description", "Manager")), page(PATH + "/contactPersonFunctions").stream()
				.filter(f -> "GBMGR".equals(f.get("code"))).findFirst().orElseThrow().get("contactPersonFunctionDescription"));
		assertEquals(1, page(PATH + "/contactCategories").stream().filter(c -> "GBCAT".equals(c.get("code"))).count());
		contactPerson(HttpMethod.POST, Map.of("customerNumber", CUSTOMER, "contactPersonNumber", 7, "name", "Bob", "contactPersonFunctionCode", "GBMGR",
				"active", true, "email", "bob@acme.example"));
		// The patch sends only the name, and the read below still finds function GBMGR, so fields
		// left out keep their stored values.
		contactPerson(HttpMethod.PATCH, Map.of("customerNumber", CUSTOMER, "contactPersonNumber", 7, "name", "Bobby"));
		// Compares with the literal 5500, which must be the same number as CUSTOMER, because the
		// customer number comes back from JSON as an Integer.
		assertEquals(List.of("Bobby", "GBMGR"), page(PATH + "/contactPersons").stream().filter(p -> p.get("customerNumber").equals(5500))
				.map(p -> List.of(p.get("name"), p.get("contactPersonFunctionCode"))).findFirst().orElseThrow());

		// This one body is posted three times: it is refused twice and accepted once, as the
		// group's rights change.
		Map<String, Object> contact = Map.of("contacts", List.of(Map.of("customerNumber", CUSTOMER, "businessUnitCode", "BU1", "contactCreation",
				Map.of("username", ADMIN, "newDate", 20240105), "contactFollowUp", Map.of("followUpUserName", ADMIN, "followUpNotes", "call back"),
				"contactPerson", Map.of("contactPersonNumber", 7, "contactPersonName", "Bobby"), "contactCategoryCode", "GBCAT", "contactNotes",
				"Torn shirt")));
		// CTC026 comes back while the ADMIN group lacks BU1; once BU1 is added, the same body
		// fails with CTC030 instead.
		assertEquals("CTC026", errorCode(HttpMethod.POST, PATH, contact));
		// From here on, the finally block takes BU1 away from ADMIN again.
		send(HttpMethod.POST, "/gateway/userGroups/businessUnits", Map.of("groupName", "ADMIN", "businessUnitCode", "BU1"));
		try {
			assertEquals("CTC030", errorCode(HttpMethod.POST, PATH, contact));
			jdbc().update("update USERGROUP set CONTACTMANAGERACTIVE = 'Y' where GROUPNAME = 'ADMIN'");
			assertEquals(201, send(HttpMethod.POST, PATH, contact).getStatusCode().value());
			// The call number is made by the server, so it is read from the table; queryForObject
			// needs exactly one contact for the customer.
			long callNumber = jdbc().queryForObject("select CALLNUMBER from CONTACT where CUSTOMER_LINK_ID = ?", Long.class, CUSTOMER);
			Map<String, Object> stored = page(PATH + "?username=admin&callNumber=" + callNumber).get(0);
			// No closing part was sent, so the closing date read back is the far-future default
			// the test expects.
			assertEquals(List.of("Torn shirt", "GBCAT", 99991231), List.of(stored.get("contactNotes"), stored.get("contactCategoryCode"),
					((Map<?, ?>) stored.get("contactClosing")).get("closingDate")));

			// The first note, "call back", came from the contactFollowUp part of the contact
			// itself, so the list below reads it before "no answer".
			assertEquals(201, send(HttpMethod.POST, PATH + "/followUpNotes", Map.of("contactNumber", callNumber, "note", "no answer"))
					.getStatusCode().value());
			List<Map<String, Object>> notes = page(PATH + "/followUpNotes/" + callNumber);
			assertEquals(List.of("call back", "no answer"), notes.stream().map(n -> n.get("note")).toList());
			// Index 1 is the note just added; its contactFollowUpNoteID is sent back under the key
			// contactFollowUpID.
			send(HttpMethod.PATCH, PATH + "/followUpNotes", Map.of("contactFollowUpID", notes.get(1).get("contactFollowUpNoteID"), "note", "answered"));
			assertEquals("answered", page(PATH + "/followUpNotes/" + callNumber).get(1).get("note"));

			// The patch carries empty follow-up and closing parts and a new in-progress part; the
			// read below checks the notes and the in-progress date.
			send(HttpMethod.PATCH, PATH, Map.of("contacts", List.of(Map.of("customerNumber", CUSTOMER, "businessUnitCode", "BU1", "callNumber", callNumber,
					"contactFollowUp", Map.of(), "contactClosing", Map.of(), "contactInProgress", Map.of("inProgressUserName", ADMIN, "inProgressDate",
							20240107), "contactPerson", Map.of("contactPersonName", "Bobby"), "contactNotes", "Shirt replaced"))));
			stored = page(PATH + "?username=admin&callNumber=" + callNumber).get(0);
			assertEquals(List.of("Shirt replaced", 20240107), List.of(stored.get("contactNotes"), ((Map<?, ?>) stored.get("contactInProgress"))
					.get("inProgressDate")));
			// a change of the notes only, without follow-up, in-progress, closing or contact person part
			assertEquals("OK", errorCode(HttpMethod.PATCH, PATH, Map.of("contacts", List.of(Map.of("customerNumber", CUSTOMER, "businessUnitCode", "BU1",
					"callNumber", callNumber, "contactNotes", "Shirt returned")))));
			// The delete names the contact only by call number and user name, and the count of
			// zero confirms it.
			send(HttpMethod.DELETE, PATH, Map.of("contacts", List.of(Map.of("callNumber", callNumber, "userName", ADMIN))));
			assertEquals(0, jdbc().queryForObject("select count(*) from CONTACT where CUSTOMER_LINK_ID = ?", Integer.class, CUSTOMER));
		} finally {
			jdbc().update("update USERGROUP set CONTACTMANAGERACTIVE = 'N' where GROUPNAME = 'ADMIN'");
			send(HttpMethod.DELETE, "/gateway/userGroups/businessUnits?groupName=ADMIN&businessUnitCode=BU1", null);
		}
		// The contact person is removed only after its contact is gone.
		contactPerson(HttpMethod.DELETE, Map.of("customerNumber", CUSTOMER, "contactPersonNumber", 7));
		assertEquals(0, jdbc().queryForObject("select count(*) from CONTACTPERSON where CUSTOMER_ID = ?", Integer.class, CUSTOMER));
	}

	@Test
	void contactCategoryDescriptionInTheRequestedLanguage() {
		// No fixture() here: this test needs only the category row with DEFAULTCONTACTCATEGORY 'N'
		// and its language 1 description.
		jdbc().update("insert into CONTACTCATEGORY (CONTACTCATEGORY_ID, CODE, DEFAULTCONTACTCATEGORY, TIMESTAMP) values (5542, 'GBDESC', 'N', SYSTIMESTAMP)");
		jdbc().update("insert into CONTACTCATEGORY_DESC (CONTACTCATEGORY_ID, LANGUAGE_ID, DESCRIPTION) values (5542, 1, 'Complaint')");
		// With languageCode=EN the descriptions come back under the key "descriptions", not under
		// the key the person functions use.
		assertEquals(List.of(Map.of("languageCode", "EN", "description", "Complaint")), page(PATH + "/contactCategories?languageCode=EN").stream()
				.filter(c -> "GBDESC".equals(c.get("code"))).findFirst().orElseThrow().get("descriptions"));
	}

	@Test
	void surveyScores() {
		fixture();
		String path = "/gateway/surveys";
		// Type GBSAT has one category with question 1, which has OPTION1 and OPTION2 filled; those
		// come back as the options list.
		jdbc().update("insert into SURVEYTYPE (SURVEYTYPE_ID, CODE, DESCRIPTION, ACTIVE, TIMESTAMP) values (5541, 'GBSAT', 'Satisfaction', 'Y', SYSTIMESTAMP)");
		jdbc().update("insert into SURVEYTYPEQUESTIONCATEGORY (SURVEYTYPEQUESTIONCATEGORY_ID, SURVEYTYPE_ID, DESCRIPTION, TIMESTAMP) "
				+ "values (5541, 5541, 'Service', SYSTIMESTAMP)");
		jdbc().update("insert into SURVEYTYPEQUESTION (SURVEYTYPEQUESTION_ID, SURVEYTYPEQUESTIONCATEGORY_ID, QUESTIONNUMBER, DESCRIPTION, OPTION1, OPTION2, "
				+ "TIMESTAMP) values (5541, 5541, 1, 'Were the garments clean?', 'No', 'Yes', SYSTIMESTAMP)");
		assertEquals(1, page(path + "/surveyTypes?active=true").stream().filter(t -> "GBSAT".equals(t.get("code"))).count());
		assertEquals(List.of("No", "Yes"), ((Map<?, ?>) page(path + "/surveyTypeQuestions?code=GBSAT").get(0).get("surveyTypeQuestion")).get("options"));

		Map<String, Object> key = Map.of("customerNumber", CUSTOMER, "surveyTypeCode", "GBSAT", "questionNumber", 1, "surveyDate", 20240110,
				"randomSurveyContactPerson", "Mary");
		// For the same key, score 3 is refused with SRV004 and score 2 is accepted.
		assertEquals("SRV004", errorCode(HttpMethod.POST, path + "/surveyScores", Map.of("surveyScores", List.of(Map.of("surveyScore", key, "score", 3)))));
		assertEquals(201, send(HttpMethod.POST, path + "/surveyScores", Map.of("surveyScores", List.of(Map.of("surveyScore", key, "score", 2, "remark",
				"fine")))).getStatusCode().value());
		// The patch finds the score by the same key map and changes its score to 1 and its remark
		// to "stained".
		send(HttpMethod.PATCH, path + "/surveyScores", Map.of("surveyScores", List.of(Map.of("surveyScore", key, "score", 1, "remark", "stained"))));
		// The query repeats every key field as a parameter, with the literal 5500 standing for
		// CUSTOMER.
		String query = path + "/surveyScores?surveyTypeCode=GBSAT&customerNumber=5500&surveyDate=20240110&questionNumber=1&randomSurveyContactPerson=Mary";
		assertEquals(List.of(1, "stained"), List.of(page(query).get(0).get("score"), page(query).get(0).get("remark")));
		// The delete body lists the bare keys, with no score or remark.
		send(HttpMethod.DELETE, path + "/surveyScores", Map.of("surveyScores", List.of(key)));
		assertEquals(0, jdbc().queryForObject("select count(*) from SURVEYSCORE where CUSTOMER_LINK_ID = ?", Integer.class, CUSTOMER));
	}

	@Test
	void surveyScoresOfTheRequestedSurveyTypeOnly() {
		fixture();
		String path = "/gateway/surveys/surveyScores";
		try {
			// Both types share the question number, date and contact person, so only
			// surveyTypeCode tells their scores apart; each remark holds its own type code so the
			// answer shows which one came back.
			for (int id : new int[] { 5543, 5544 }) {
				jdbc().update("insert into SURVEYTYPE (SURVEYTYPE_ID, CODE, ACTIVE, TIMESTAMP) values (?, ?, 'Y', SYSTIMESTAMP)", id, "GB" + id);
				jdbc().update("insert into SURVEYTYPEQUESTIONCATEGORY (SURVEYTYPEQUESTIONCATEGORY_ID, SURVEYTYPE_ID, TIMESTAMP) values (?, ?, SYSTIMESTAMP)", id, id);
				jdbc().update("insert into SURVEYTYPEQUESTION (SURVEYTYPEQUESTION_ID, SURVEYTYPEQUESTIONCATEGORY_ID, QUESTIONNUMBER, OPTION1, TIMESTAMP) "
						+ "values (?, ?, 1, 'Yes', SYSTIMESTAMP)", id, id);
				send(HttpMethod.POST, path, Map.of("surveyScores", List.of(Map.of("surveyScore", Map.of("customerNumber", CUSTOMER, "surveyTypeCode",
						"GB" + id, "questionNumber", 1, "surveyDate", 20240111, "randomSurveyContactPerson", "Mary"), "score", 1, "remark", "GB" + id))));
			}
			// The query leaves out randomSurveyContactPerson, and still only the GB5544 score may
			// be listed.
			assertEquals(List.of("GB5544"), page(path + "?surveyTypeCode=GB5544&customerNumber=5500&surveyDate=20240111&questionNumber=1").stream()
					.map(score -> score.get("remark")).toList());
		} finally {
			// Question ids equal the type ids here, so this removes both scores; the types and
			// questions stay in place.
			jdbc().update("delete from SURVEYSCORE where SURVEYTYPEQUESTION_ID in (5543, 5544)");
		}
	}
}
