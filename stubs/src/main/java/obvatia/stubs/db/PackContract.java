package obvatia.stubs.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;

/**
 * Stand-in for the Oracle package PACK_CONTRACT: its procedures as H2 aliases (created in
 * db/schema/customer.sql).
 */
public final class PackContract {

	private PackContract() {
	}

	/**
	 * REPLACEPURCHASEORDER: the new purchase order takes the place of the old one. The customers of
	 * the old purchase order (CONTRACTPOCUSTOMER) are moved to the new one, and the old one is
	 * closed: it expires the day before the new one starts (or today when the new one has no start
	 * date), unless it already expired earlier.
	 */
	public static void replacePurchaseOrder(Connection con, long oldPurchaseOrderID, long newPurchaseOrderID, long sysUserID) throws SQLException {
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		try (PreparedStatement stmt = con.prepareStatement("update CONTRACTPOCUSTOMER set CONTRACTPURCHASEORDER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where CONTRACTPURCHASEORDER_ID = ? and not exists (select 1 from CONTRACTPOCUSTOMER NEWPOC"
				+ "       where NEWPOC.CONTRACTPURCHASEORDER_ID = ? and NEWPOC.CONTRACTCUSTOMER_ID = CONTRACTPOCUSTOMER.CONTRACTCUSTOMER_ID)")) {
			stmt.setLong(1, newPurchaseOrderID);
			stmt.setLong(2, sysUserID);
			stmt.setTimestamp(3, now);
			stmt.setLong(4, oldPurchaseOrderID);
			stmt.setLong(5, newPurchaseOrderID);
			stmt.executeUpdate();
		}
		// customers the new purchase order already had keep only that link
		try (PreparedStatement stmt = con.prepareStatement("delete from CONTRACTPOCUSTOMER where CONTRACTPURCHASEORDER_ID = ?")) {
			stmt.setLong(1, oldPurchaseOrderID);
			stmt.executeUpdate();
		}
		try (PreparedStatement stmt = con.prepareStatement("update CONTRACTPURCHASEORDER OLDPO set EXPIRATIONDATE ="
				+ "       nvl((select NEWPO.STARTDATE - 1 from CONTRACTPURCHASEORDER NEWPO where NEWPO.CONTRACTPURCHASEORDER_ID = ?), trunc(SYSDATE)),"
				+ "       SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where OLDPO.CONTRACTPURCHASEORDER_ID = ?"
				+ "   and (OLDPO.EXPIRATIONDATE is null or OLDPO.EXPIRATIONDATE >="
				+ "        nvl((select NEWPO.STARTDATE - 1 from CONTRACTPURCHASEORDER NEWPO where NEWPO.CONTRACTPURCHASEORDER_ID = ?), trunc(SYSDATE)))")) {
			stmt.setLong(1, newPurchaseOrderID);
			stmt.setLong(2, sysUserID);
			stmt.setTimestamp(3, now);
			stmt.setLong(4, oldPurchaseOrderID);
			stmt.setLong(5, newPurchaseOrderID);
			stmt.executeUpdate();
		}
	}
}
