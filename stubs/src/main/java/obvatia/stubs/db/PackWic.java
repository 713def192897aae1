package obvatia.stubs.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Oracle package PACK_WIC (wearer inventory control): its functions as H2
 * aliases (created in db/schema/customer.sql).
 */
public final class PackWic {

	private PackWic() {
	}

	/**
	 * enforceWICCompliancyCPToPLPC: copies the wearer inventory control of the contract products
	 * (CONTRACTPRODUCTWIC: control max inventory, circulating inventory percentage) to the active
	 * product list lines (PLPCEXTRAINFO) of the customers that have the contract today and carry the
	 * same product, size (or the contract product is for the size "*") and finishing method.
	 * Returns the number of lines changed, as text.
	 *
	 * @param plantID only customers whose default business unit is of this plant; all when 0 or less
	 * @param contractID only this contract; all when 0 or less
	 * @param customerIDs customer IDs between commas (",12,34,"); all customers when null
	 */
	public static String enforceWICCompliancyCPToPLPC(Connection con, long plantID, long contractID, String customerIDs, long sysUserID,
			long absLogProcessJobPartID) throws SQLException {
		List<Object[]> lines = new ArrayList<>();
		try (PreparedStatement stmt = con.prepareStatement("select PLPC.PRODUCTLISTPERCUSTOMER_ID, W.CONTROLMAXINVENTORY, W.CONTROLCIRCINVENTORYPERC,"
				+ "       (select count(*) from PLPCEXTRAINFO PX where PX.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID),"
				+ "       (select count(*) from PLPCEXTRAINFO PX where PX.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID"
				+ "           and nvl(PX.CONTROLMAXINVENTORY, -1) = nvl(W.CONTROLMAXINVENTORY, -1)"
				+ "           and nvl(PX.CONTROLCIRCINVENTORYPERC, -1) = nvl(W.CONTROLCIRCINVENTORYPERC, -1))"
				+ "  from PRODUCTLISTPERCUSTOMER PLPC"
				+ "  join CONTRACTCUSTOMER CC on CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID"
				+ "   and trunc(SYSDATE) between nvl(CC.STARTDATE, trunc(SYSDATE)) and nvl(CC.ENDDATE, trunc(SYSDATE))"
				+ "  join CONTRACTPRODUCT CP on CP.CONTRACT_ID = CC.CONTRACT_ID and CP.PRODUCT_ID = PLPC.PRODUCT_ID"
				+ "   and (CP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID"
				+ "        or CP.SIZEDEFINITION_ID = (select SD.SIZEDEFINITION_ID from SIZEDEFINITION SD where SD.CODE = '*'))"
				+ "   and (CP.FINISHINGMETHOD_ID is null or CP.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID)"
				+ "  join CONTRACTPRODUCTWIC W on W.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID"
				+ " where (? <= 0 or CC.CONTRACT_ID = ?)"
				+ "   and (? is null or instr(?, ',' || PLPC.CUSTOMER_ID || ',') > 0)"
				+ "   and (? <= 0 or exists (select 1 from CUSTOMER C join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID"
				+ "                          where C.CUSTOMER_ID = PLPC.CUSTOMER_ID and BU.PLANT_ID = ?))"
				+ "   and nvl(PLPC.DATEACTIVE, trunc(SYSDATE)) <= trunc(SYSDATE)"
				+ "   and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE >= trunc(SYSDATE))"
				+ " order by PLPC.PRODUCTLISTPERCUSTOMER_ID")) {
			int index = 1;
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, contractID);
			stmt.setString(index++, customerIDs);
			stmt.setString(index++, customerIDs);
			stmt.setLong(index++, plantID);
			stmt.setLong(index, plantID);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// lines already carrying the contract product's values are left as they are
					if (rs.getInt(5) == 0) {
						lines.add(new Object[] { rs.getLong(1), rs.getObject(2), rs.getObject(3), rs.getInt(4) > 0 });
					}
				}
			}
		}
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		int changed = 0;
		for (Object[] line : lines) {
			String sql = (Boolean) line[3]
					? "update PLPCEXTRAINFO set CONTROLMAXINVENTORY = ?, CONTROLCIRCINVENTORYPERC = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTLISTPERCUSTOMER_ID = ?"
					: "insert into PLPCEXTRAINFO (CONTROLMAXINVENTORY, CONTROLCIRCINVENTORYPERC, SYSTEMUSER_ID, TIMESTAMP, PRODUCTLISTPERCUSTOMER_ID) values (?, ?, ?, ?, ?)";
			try (PreparedStatement stmt = con.prepareStatement(sql)) {
				stmt.setObject(1, line[1], Types.NUMERIC);
				stmt.setObject(2, line[2], Types.NUMERIC);
				stmt.setLong(3, sysUserID);
				stmt.setTimestamp(4, now);
				stmt.setLong(5, (Long) line[0]);
				changed += stmt.executeUpdate();
			}
		}
		return String.valueOf(changed);
	}

	/**
	 * enforceWICCompliancyPLPCToWI: the wearer inventory lines (active today) whose maximum
	 * inventory exceeds the control maximum inventory of their product list line (PLPCEXTRAINFO: the
	 * customer's line of the same product, size and finishing method) get that control maximum; the
	 * old maximum is kept in OLD_MAXINVENTORY. Returns the number of lines changed, as text.
	 *
	 * @param plantID only wearers of customers whose default business unit is of this plant; all when 0 or less
	 * @param contractID only customers that have this contract today; all when 0 or less
	 * @param customerIDs customer IDs between commas (",12,34,"); all customers when null
	 */
	public static String enforceWICCompliancyPLPCToWI(Connection con, long plantID, long contractID, String customerIDs, long sysUserID,
			long absLogProcessJobPartID) throws SQLException {
		List<Object[]> lines = new ArrayList<>();
		try (PreparedStatement stmt = con.prepareStatement("select WI.WEARERINVENTORY_ID, WI.MAXINVENTORY, PX.CONTROLMAXINVENTORY"
				+ "  from WEARERINVENTORY WI"
				+ "  join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID"
				+ "  join WEARER W on W.WEARER_ID = WE.WEARER_ID"
				+ "  join PRODUCTLISTPERCUSTOMER PLPC on PLPC.CUSTOMER_ID = W.CUSTOMER_ID and PLPC.PRODUCT_ID = WI.PRODUCT_ID"
				+ "   and PLPC.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID and PLPC.FINISHINGMETHOD_ID = WI.FINISHINGMETHOD_ID"
				+ "   and nvl(PLPC.DATEACTIVE, trunc(SYSDATE)) <= trunc(SYSDATE)"
				+ "   and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE >= trunc(SYSDATE))"
				+ "  join PLPCEXTRAINFO PX on PX.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID"
				+ " where PX.CONTROLMAXINVENTORY is not null and nvl(WI.MAXINVENTORY, 0) > PX.CONTROLMAXINVENTORY"
				+ "   and nvl(WI.DATEACTIVE, trunc(SYSDATE)) <= trunc(SYSDATE)"
				+ "   and (WI.DATEINACTIVE is null or WI.DATEINACTIVE >= trunc(SYSDATE))"
				+ "   and (? <= 0 or exists (select 1 from CONTRACTCUSTOMER CC where CC.CUSTOMER_LINK_ID = W.CUSTOMER_ID and CC.CONTRACT_ID = ?"
				+ "        and trunc(SYSDATE) between nvl(CC.STARTDATE, trunc(SYSDATE)) and nvl(CC.ENDDATE, trunc(SYSDATE))))"
				+ "   and (? is null or instr(?, ',' || W.CUSTOMER_ID || ',') > 0)"
				+ "   and (? <= 0 or exists (select 1 from CUSTOMER C join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID"
				+ "                          where C.CUSTOMER_ID = W.CUSTOMER_ID and BU.PLANT_ID = ?))"
				+ " order by WI.WEARERINVENTORY_ID")) {
			int index = 1;
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, contractID);
			stmt.setString(index++, customerIDs);
			stmt.setString(index++, customerIDs);
			stmt.setLong(index++, plantID);
			stmt.setLong(index, plantID);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					lines.add(new Object[] { rs.getLong(1), rs.getInt(2), rs.getInt(3) });
				}
			}
		}
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		int changed = 0;
		for (Object[] line : lines) {
			try (PreparedStatement stmt = con.prepareStatement("update WEARERINVENTORY set OLD_MAXINVENTORY = ?, MAXINVENTORY = ?, "
					+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?")) {
				stmt.setInt(1, (Integer) line[1]);
				stmt.setInt(2, (Integer) line[2]);
				stmt.setLong(3, sysUserID);
				stmt.setTimestamp(4, now);
				stmt.setLong(5, (Long) line[0]);
				changed += stmt.executeUpdate();
			}
		}
		return String.valueOf(changed);
	}
}
