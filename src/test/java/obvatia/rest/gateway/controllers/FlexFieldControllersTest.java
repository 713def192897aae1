/*
 * Drives the gateway's flex-field endpoints over HTTP. The first test builds a group template with
 * two fields and predefined values, edits them, then stores, refuses, patches and deletes values
 * for customer 5500, and finally removes the template piece by piece. The second test checks
 * number limits. Each step reads or removes what an earlier call created, so the calls must run in
 * the order written.
 */
package obvatia.rest.gateway.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** Flex-field templates (groups, fields, predefined values) and the flex-field values of customers. */
class FlexFieldControllersTest extends GatewayTestBase {

	/**
	 * Calls on groups, fields and predefined values extend TEMPLATES. Calls on one entity's values
	 * go through DATA and name the same dialog and field codes.
	 */
	private static final String TEMPLATES = "/gateway/flexFieldTemplates";
	private static final String DATA = "/gateway/flexFieldData";

	@Test
	void templatesFieldsAndValues() {
		fixture();
		// The template calls name the dialog by code, so its row must exist first. Its ID differs
		// from the 5571 used in numberFields, so the two tests can share one database.
		jdbc().update("insert into DIALOGS (DIALOG_ID, CODE) values (5570, 'Customer')");
		// A single POST creates the group together with its first field, GBCOLOR, whose data type
		// is 2.
		assertEquals(201, send(HttpMethod.POST, TEMPLATES, Map.of("dialog", "Customer", "flexFieldGroupCode", "GBGRP", "active", true,
				"flexFieldGroupDesc", "Extra", "flexFieldDTOList", List.of(Map.of("code", "GBCOLOR", "description", "Color", "active", true, "dataType", 2,
						"length", 20)))).getStatusCode().value());
		// The second field is added to the group that now exists. Its values are checked against
		// the predefined list built below.
		assertEquals(201, send(HttpMethod.POST, TEMPLATES + "/flexField", Map.of("dialog", "Customer", "flexFieldGroupCode", "GBGRP", "code", "GBSIZE",
				"description", "Size", "active", true, "dataType", 5)).getStatusCode().value());
		// The answers of these posts are not asserted here. The values and their default flags are
		// read back in the assertion on the GBSIZE template.
		for (String value : new String[] { "SMALL", "BIG" }) {
			send(HttpMethod.POST, TEMPLATES + "/flexField/predefValue", Map.of("dialogCode", "Customer", "flexFieldCode", "GBSIZE", "value", value,
					"useAsDefault", value.equals("SMALL")));
		}
		// The value is found by its old text and renamed to newValue. The default flag is kept, as
		// the later assertion expects LARGE with false.
		send(HttpMethod.PATCH, TEMPLATES + "/flexField/predefValue", Map.of("dialogCode", "Customer", "flexFieldCode", "GBSIZE", "value", "BIG",
				"newValue", "LARGE"));
		send(HttpMethod.PATCH, TEMPLATES + "/flexField", Map.of("dialog", "Customer", "code", "GBCOLOR", "description", "Colour"));
		send(HttpMethod.PATCH, TEMPLATES, Map.of("dialog", "Customer", "flexFieldGroupCode", "GBGRP", "flexFieldGroupDesc", "More"));
		Map<String, Object> template = get(TEMPLATES + "/Customer/GBGRP");
		assertEquals("More", template.get("flexFieldGroupDesc"));
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> fields = (List<Map<String, Object>>) template.get("flexFieldDTOList");
		// The order matters to this assertion: the patched description Colour comes back first,
		// then Size.
		assertEquals(List.of("Colour", "Size"), fields.stream().map(f -> f.get("description")).toList());
		assertEquals(List.of(Map.of("value", "SMALL", "useAsDefault", true), Map.of("value", "LARGE", "useAsDefault", false)),
				get(TEMPLATES + "/Customer/GBGRP/flexField/GBSIZE").get("flexFieldPredefinedValueDTOList"));

		// values of customer 5500: free text, and one of the predefined values
		assertEquals(201, send(HttpMethod.POST, DATA, Map.of("dialogCode", "Customer", "entityCode", "5500", "flexFieldCode", "GBCOLOR",
				"flexFieldDataValue", "green")).getStatusCode().value());
		// HUGE is not a predefined value of GBSIZE, so it is refused with FFD005. LARGE is
		// accepted just below, which shows that the renamed value is the one checked.
		assertEquals("FFD005", errorCode(HttpMethod.POST, DATA, Map.of("dialogCode", "Customer", "entityCode", "5500", "flexFieldCode", "GBSIZE",
				"flexFieldDataValue", "HUGE")));
		assertEquals(201, send(HttpMethod.POST, DATA, Map.of("dialogCode", "Customer", "entityCode", "5500", "flexFieldCode", "GBSIZE",
				"flexFieldDataValue", "LARGE")).getStatusCode().value());
		// Entity 5599 has no row written by the fixture, and the call is refused with FFD003.
		assertEquals("FFD003", errorCode(HttpMethod.POST, DATA, Map.of("dialogCode", "Customer", "entityCode", "5599", "flexFieldCode", "GBCOLOR",
				"flexFieldDataValue", "red")));
		send(HttpMethod.PATCH, DATA, Map.of("dialogCode", "Customer", "entityCode", "5500", "flexFieldCode", "GBCOLOR", "flexFieldDataValue", "pink"));
		// The data GET answers with a JSON array, which the Map-typed send cannot hold, so call is
		// used directly with List.class.
		List<?> values = call(HttpMethod.GET, DATA + "?dialogCode=Customer&entityCode=5500", gateway(), null, List.class).getBody();
		assertEquals(List.of(List.of("GBCOLOR", "pink"), List.of("GBSIZE", "LARGE")), values.stream()
				.map(v -> List.of(((Map<?, ?>) v).get("flexFieldCode"), ((Map<?, ?>) v).get("flexFieldDataValue"))).toList());
		send(HttpMethod.DELETE, DATA, Map.of("dialogCode", "Customer", "entityCode", "5500", "flexFieldCode", "GBCOLOR"));
		// A second delete of the same value finds nothing and gets FFD007.
		assertEquals("FFD007", errorCode(HttpMethod.DELETE, DATA, Map.of("dialogCode", "Customer", "entityCode", "5500", "flexFieldCode", "GBCOLOR")));

		send(HttpMethod.DELETE, TEMPLATES + "/flexField/predefValue?dialogCode=Customer&flexFieldGroupCode=GBGRP&flexFieldCode=GBSIZE&predefinedValue=SMALL",
				null);
		assertEquals(1, ((List<?>) get(TEMPLATES + "/Customer/GBGRP/flexField/GBSIZE").get("flexFieldPredefinedValueDTOList")).size());
		// The field can be deleted even though customer 5500 still holds the value LARGE for it.
		assertEquals("OK", errorCode(HttpMethod.DELETE, TEMPLATES + "/flexField?dialogCode=Customer&flexFieldGroupCode=GBGRP&flexFieldCode=GBSIZE", null));
		assertEquals(List.of("Colour"), ((List<Map<String, Object>>) get(TEMPLATES + "/Customer/GBGRP").get("flexFieldDTOList")).stream()
				.map(f -> f.get("description")).toList());
		send(HttpMethod.DELETE, TEMPLATES + "?dialogCode=Customer&flexFieldGroupCode=GBGRP", null);
		assertEquals(List.of(), page(TEMPLATES + "?dialogCode=Customer"));
	}

	/** Number fields: whole limits and default fit a field without decimals; a value of 8 digits fits a field with decimals. */
	@Test
	void numberFields() {
		fixture();
		jdbc().update("insert into DIALOGS (DIALOG_ID, CODE) values (5571, 'Product')");
		// GBCOUNT has 0 decimals, so its limits 0 and 500 and its default 10 must be whole numbers
		// within length 5.
		assertEquals(201, send(HttpMethod.POST, TEMPLATES, Map.of("dialog", "Product", "flexFieldGroupCode", "GBNUM", "flexFieldGroupDesc", "Numbers",
				"flexFieldDTOList", List.of(Map.of("code", "GBCOUNT", "description", "Count", "dataType", 1, "length", 5, "decimals", 0,
						"minValue", 0, "maxValue", 500, "defaultNumberValue", 10)))).getStatusCode().value());
		// With length 10 and 2 decimals, 10 - 2 = 8 whole digits are left. That is why maxValue
		// 99999999 and the value 12345678 both fit.
		assertEquals(201, send(HttpMethod.POST, TEMPLATES + "/flexField", Map.of("dialog", "Product", "flexFieldGroupCode", "GBNUM", "code", "GBAREA",
				"description", "Area", "dataType", 1, "length", 10, "decimals", 2, "minValue", 0, "maxValue", 99999999)).getStatusCode().value());
		assertEquals(201, send(HttpMethod.POST, DATA, Map.of("dialogCode", "Product", "entityCode", "GBSHIRT", "flexFieldCode", "GBAREA",
				"flexFieldDataValue", "12345678")).getStatusCode().value());
		// 501 is one above maxValue 500 and is refused with the same FFD005 as a value that is not
		// predefined.
		assertEquals("FFD005", errorCode(HttpMethod.POST, DATA, Map.of("dialogCode", "Product", "entityCode", "GBSHIRT", "flexFieldCode", "GBCOUNT",
				"flexFieldDataValue", "501")));
	}
}
