package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The removal of the duplicate ID code flags through the runner (process 130): an item whose ID
 * code is no longer shared in its business unit loses the flag of automatic flag event 43 and gets
 * sequence number 1; items still sharing their code keep it.
 */
class RemoveDuplicateFlagTest extends ScanTestBase {

	@Test
	void theFlagLeavesTheItemsWhoseCodeIsNoLongerShared() throws Exception {
		JdbcTemplate jdbc = jdbc();
		automaticFlag(43, 43, 7743);
		garment(7735, "U7735");
		garment(7736, "S7736");
		garment(7737, "S7736");
		// 7735 holds its code U7735 alone but starts at sequence number 2, so the run has to reset
		// it to 1; 7736 and 7737 share S7736.
		jdbc.update("update UNIQUEITEM set IDCODESEQUENCENUMBER = 2 where UNIQUEITEM_ID in (7735, 7737)");
		jdbc.update("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE) select UNIQUEITEM_ID, 7743, SYSDATE from UNIQUEITEM "
				+ "where UNIQUEITEM_ID in (7735, 7736, 7737)");

		assertEquals(2, runProcess(130));

		// Only 7735 lost the flag: 7736 and 7737 still share S7736, so both keep flag 7743.
		assertEquals(List.of(7736, 7737), jdbc.queryForList("select UNIQUEITEM_ID from UNIQUEITEMFLAG where UNIQUEITEM_ID in (7735, 7736, 7737) "
				+ "order by UNIQUEITEM_ID", Integer.class));
		assertEquals(1, jdbc.queryForObject("select IDCODESEQUENCENUMBER from UNIQUEITEM where UNIQUEITEM_ID = 7735", Integer.class));
	}
}
