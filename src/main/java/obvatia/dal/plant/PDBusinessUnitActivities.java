package obvatia.dal.plant;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.bl.product.Activity;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * The activities the business units process and who invoices them (table BUSINESSUNITACTIVITIES).
 */
@Repository
public class PDBusinessUnitActivities implements IPersistenceDelegateBasic {

	/**
	 * The activity as the business unit processes it, with the business unit that invoices it (the
	 * processing one when none is set); null when the business unit does not process it.
	 */
	public BusinessUnitActivities loadBUA(long activityID, long businessUnitID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// NVL falls back to the processing unit, so a loaded record always has an invoicing
			// unit. Only the first row is used. The result is null when there is no row or the
			// handler returns.
			stmt = Transaction.getConnection().prepareStatement("select BUSINESSUNITACTIVITIES_ID, NVL(INVOICEDBYBUSINESSUNIT_ID, BUSINESSUNIT_ID), "
					+ "SYSTEMUSER_ID, TIMESTAMP from BUSINESSUNITACTIVITIES where ACTIVITY_ID = ? and BUSINESSUNIT_ID = ?");
			stmt.setLong(1, activityID);
			stmt.setLong(2, businessUnitID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				BusinessUnitActivities bua = new BusinessUnitActivities(rs.getLong(1));
				bua.setActivity(new Activity(activityID));
				bua.setBusinessUnit(new BusinessUnit(businessUnitID));
				// Only IDs are set here; the activity and both business units are not loaded.
				bua.setInvoicedbyBussinesUnit(new BusinessUnit(rs.getLong(2)));
				bua.setSystemUserID(rs.getLong(3));
				bua.setTimestamp(rs.getTimestamp(4));
				return bua;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
