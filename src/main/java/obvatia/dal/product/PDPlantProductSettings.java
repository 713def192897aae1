/*
 * Looks up the settings row of a product in a plant and returns only its ID and put-up type.
 */
package obvatia.dal.product;

import obvatia.bl.product.PlantProductSettings;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * Settings of products per plant (PLANTPRODUCTSETTINGS).
 */
@Repository
public class PDPlantProductSettings implements IPersistenceDelegateBasic {

	/**
	 * The plant ID is bound first and the product ID second; only the ID and PUTUPTYPE are read.
	 */
	private static final String SQL_UNIQUE = "select PLANTPRODUCTSETTINGS_ID, PUTUPTYPE from PLANTPRODUCTSETTINGS where PLANT_ID = ? and PRODUCT_ID = ?";

	/**
	 * The settings of the product in the plant, or null when the plant has none for it.
	 */
	public PlantProductSettings getUnique(long plantID, long productID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SQL_UNIQUE);
			stmt.setLong(1, plantID);
			stmt.setLong(2, productID);
			rs = stmt.executeQuery();
			// Only the first row is read. Null comes back when no row matches or when the handler
			// returns after an error.
			if (rs.next()) {
				PlantProductSettings settings = new PlantProductSettings(rs.getLong(1));
				// All other fields of the settings object stay unset.
				settings.setPutUpType(rs.getInt(2));
				return settings;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
