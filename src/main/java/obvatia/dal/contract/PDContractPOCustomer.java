package obvatia.dal.contract;

import obvatia.bl.Main;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.dto.contract.DTOContractPurchaseOrderCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * CONTRACTPOCUSTOMER: the customers (contract customers) a contract purchase order is for, each
 * from a start to an end date.
 */
@Repository
public class PDContractPOCustomer implements IPersistenceDelegateBasic {

	/**
	 * The customers of the purchase order, each with its contract customer ID, customer number,
	 * name, default invoice business unit and dates.
	 */
	public ArrayList<DTOContractPurchaseOrderCustomer> getContractPOCustomerDTOsForContractPurchaseOrderID(long contractPurchaseOrderID)
			throws ServerArchipelException {
		ArrayList<DTOContractPurchaseOrderCustomer> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The inner joins drop order customers whose contract customer or customer row is
			// missing. Columns are read by position, and STARTDATE comes before CUSTOMERNUMBER.
			stmt = Transaction.getConnection().prepareStatement("select CC.CONTRACTCUSTOMER_ID, CPOC.STARTDATE, C.CUSTOMERNUMBER, C.NAME,"
					+ "       C.DEFAULTINVOICEBUSINESSUNIT_ID, CPOC.ENDDATE, CPOC.SYSTEMUSER_ID, CPOC.TIMESTAMP"
					+ "  from CONTRACTPOCUSTOMER CPOC"
					+ "  join CONTRACTCUSTOMER CC on CC.CONTRACTCUSTOMER_ID = CPOC.CONTRACTCUSTOMER_ID"
					+ "  join CUSTOMER C on C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID"
					+ " where CPOC.CONTRACTPURCHASEORDER_ID = ? order by C.CUSTOMERNUMBER");
			stmt.setLong(1, contractPurchaseOrderID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int idx = 1;
				// The DTO's ID is the CONTRACTCUSTOMER_ID, not the CONTRACTPOCUSTOMER row.
				DTOContractPurchaseOrderCustomer dto = new DTOContractPurchaseOrderCustomer(rs.getLong(idx++));
				dto.setStartDate(rs.getDate(idx++));
				dto.setCustomerNumber(rs.getLong(idx++));
				dto.setCustomerName(rs.getString(idx++));
				// A NULL default invoice business unit reads as 0.
				dto.setCustomerDefaultInvoiceBusinessunitID(rs.getLong(idx++));
				dto.setEndDate(rs.getDate(idx++));
				dto.setSystemUserID(rs.getLong(idx++));
				dto.setTimestamp(rs.getTimestamp(idx));
				result.add(dto);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The list is empty when there are no rows, and also after a handled failure.
		return result;
	}

	/**
	 * The new purchase order takes the place of the old one (PACK_CONTRACT.REPLACEPURCHASEORDER).
	 */
	public void replacePurchaseOrder(long oldContractPurchaseOrderID, ContractPurchaseOrder newContractPurchaseOrder) throws ServerArchipelException {
		// The work is delegated to PDContractPurchaseOrder, recorded under the user of the current
		// session.
		Main.getBean(PDContractPurchaseOrder.class).replacePONumber(oldContractPurchaseOrderID, newContractPurchaseOrder.getID(),
				ServerSessionMgr.getCurrentSysUserID());
	}
}
