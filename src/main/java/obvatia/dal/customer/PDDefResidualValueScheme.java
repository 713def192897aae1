/*
 * Reads the default residual value scheme for one market segment and product group from
 * DEFRESIDUALVALUESCHEME, giving a DefResidualValueScheme that holds only the linked scheme's ID
 * and the default flag.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.DefResidualValueScheme;
import obvatia.bl.customer.ResidualValueScheme;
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
 * The default residual value schemes per market segment and product group (table
 * DEFRESIDUALVALUESCHEME).
 */
@Repository
public class PDDefResidualValueScheme implements IPersistenceDelegateBasic {

	/**
	 * The default scheme of the market segment and product group; null when there is none.
	 */
	public DefResidualValueScheme getDefaultResidualValueScheme(long marketSegmentID, long productGroupID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select DEFRESIDUALVALUESCHEME_ID, RESIDUALVALUESCHEME_ID, USEASDEFAULT "
					+ " from DEFRESIDUALVALUESCHEME where MARKETSEGMENT_ID = ? and PRODUCTGROUP_ID = ?");
			stmt.setLong(1, marketSegmentID);
			stmt.setLong(2, productGroupID);
			rs = stmt.executeQuery();
			// Only the first row is used; with several matching rows the database picks which
			// comes first, since there is no order by.
			if (rs.next()) {
				DefResidualValueScheme def = new DefResidualValueScheme(rs.getLong(1));
				long schemeID = rs.getLong(2);
				def.setResidualValueScheme(rs.wasNull() ? null : new ResidualValueScheme(schemeID));
				// Only 'Y' sets the flag; 'N', any other value and NULL give false.
				def.setUseAsDefault("Y".equals(rs.getString(3)));
				return def;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached when no row matched, or when the handler returns after an SQLException.
		return null;
	}
}
