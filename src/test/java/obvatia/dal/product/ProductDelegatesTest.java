/*
 * Inserts one size definition link with a fixed ID and system user 1, then lists all links through
 * HelperMgr.genericGetAll inside clientCall and keeps the system user ID of the inserted link
 * only.
 */
package obvatia.dal.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestBase;
import obvatia.bl.HelperMgr;
import obvatia.bl.Main;
import obvatia.bl.product.SizeDefinitionLink;

import org.junit.jupiter.api.Test;

/**
 * Product records read as the client reads them: the size definition links through the generic
 * manager.
 */
class ProductDelegatesTest extends ServerTestBase {

	@Test
	void sizeDefinitionLinksAreListed() throws Exception {
		jdbc().update("insert into SIZEDEFINITION_LINK (SIZEDEFINITION_LINK_ID, SIZEDEFINITION_ID, CODE, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (93010, 93011, 'XL93010', 1, SYSTIMESTAMP)");
		List<Long> users = new ArrayList<>();
		clientCall(() -> {
			for (SizeDefinitionLink link : Main.getBean(HelperMgr.class).genericGetAll(null, SizeDefinitionLink.class)) {
				// Other links may be in the table, so only ID 93010 is kept. Expecting exactly
				// [1L] also shows that the row is listed once.
				if (link.getID() == 93010) {
					users.add(link.getSystemUserID());
				}
			}
		});
		assertEquals(List.of(1L), users);
	}
}
