package obvatia.dal.garment.mua;

import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.dto.mua.response.WearerCredentialsDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * The wearer app (MUA) login of a wearer: the wearer's e-mail address and its wearer app password,
 * stored encrypted with ABSCripto in WEARER.MUAPASSWORD.
 */
@Repository
public class PDMUAWearer implements IPersistenceDelegateBasic {

	/**
	 * The e-mail address and plain password of the wearer with this e-mail address (the first one
	 * when several share it), or null when there is none.
	 */
	public WearerCredentialsDTO getWearerCredentials(String emailAddress) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Sorting by WEARER_ID makes the wearer with the lowest ID win when several share the
			// address.
			stmt = con.prepareStatement("select EMAILADDRESS, MUAPASSWORD from WEARER where EMAILADDRESS = ? order by WEARER_ID");
			stmt.setString(1, emailAddress);
			rs = stmt.executeQuery();
			if (rs.next()) {
				WearerCredentialsDTO credentials = new WearerCredentialsDTO();
				credentials.setEmailAddress(rs.getString(1));
				// The column holds the password encrypted with ABSCripto; this returns it in plain
				// text.
				credentials.setPassword(ABSCripto.decryptPassword(rs.getString(2)));
				return credentials;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The plant of the customer (its default business unit) of the wearer with this e-mail address, -1
	 * when there is none.
	 */
	public long getPlantIDForWearer(String emailAddress) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A wearer without a customer, or whose customer has no default business unit, gives
			// no row, so the result is -1.
			stmt = con.prepareStatement("select BU.PLANT_ID from WEARER W, CUSTOMER C, BUSINESSUNIT BU where W.CUSTOMER_ID = C.CUSTOMER_ID "
					+ "and C.DEFAULTBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and W.EMAILADDRESS = ? order by W.WEARER_ID");
			stmt.setString(1, emailAddress);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/**
	 * Sets the wearer app password of the wearers with this e-mail address; returns how many were
	 * changed.
	 */
	public int storePassword(String emailAddress, String password) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Every wearer with this address gets the same password. The result is 0 when none has
			// it.
			stmt = con.prepareStatement("update WEARER set MUAPASSWORD = ? where EMAILADDRESS = ?");
			stmt.setString(1, ABSCripto.encryptPassword(password));
			stmt.setString(2, emailAddress);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return 0;
	}
}
