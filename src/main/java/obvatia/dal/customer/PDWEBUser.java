package obvatia.dal.customer;

import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.plant.PDPlant;
import obvatia.dal.webservices.MobileWSSql;
import obvatia.dto.ga.GADepartmentDTO;
import obvatia.dto.ga.GAWebUserDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSEncryptionFactory;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The web users (table WEBUSER) as the web user apps (linen, garment and serial item tag
 * assistants) log in with them: user name, stored password and its encryption, active and
 * read-only, the plant serving them and the device they last logged in on.
 */
@Repository
public class PDWEBUser implements IPersistenceDelegateBasic {

	/**
	 * Missing values read as encryption 0, inactive and not read-only.
	 */
	private static final String SELECT_LOGIN = "select WU.WEBUSER_ID, WU.USERNAME, WU.NAME, WU.PASSWORD, NVL(WU.PASSWORDENCRYPTION, 0),\n"
			+ "       NVL(WU.ACTIVE, 'N'), NVL(WU.READONLY, 'N')\n"
			+ "  from WEBUSER WU where WU.USERNAME = ?";

	private static final String SELECT_DEPARTMENTS = "select D.DEPARTMENT_ID, D.CUSTOMER_ID, D.DESCRIPTION from WEBUSERDEPARTMENT WUD\n"
			+ "  join DEPARTMENT D on D.DEPARTMENT_ID = WUD.DEPARTMENT_ID\n"
			+ " where WUD.WEBUSER_ID = ?\n"
			+ " order by D.CUSTOMER_ID, D.DEPARTMENTNUMBER";

	/**
	 * A null second parameter keeps the last login time. A null phone ID clears the device.
	 */
	private static final String UPDATE_PHONEID = "update WEBUSER set PHONEID = ?, LASTLOGINTIMESTAMP = NVL(?, LASTLOGINTIMESTAMP), TIMESTAMP = ?"
			+ " where WEBUSER_ID = ?";

	/**
	 * Skips the user itself, so the final update is the one that sets its phone ID.
	 */
	private static final String RELEASE_PHONEID = "update WEBUSER set PHONEID = null, TIMESTAMP = ? where PHONEID = ? and WEBUSER_ID <> ?";

	private PDPlant pdPlant;

	/**
	 * The login data of the web user with this user name; null when there is none.
	 */
	public GAWebUserDTO getWebUserGALogin(String userName) throws ServerArchipelException {
		return MobileWSSql.queryOne(SELECT_LOGIN, rs -> {
			GAWebUserDTO webUser = new GAWebUserDTO();
			webUser.setWebUserID(rs.getLong(1));
			webUser.setUserName(rs.getString(2));
			webUser.setName(rs.getString(3));
			webUser.setPassword(rs.getString(4));
			webUser.setPasswordEncryption(rs.getInt(5));
			webUser.setActive("Y".equals(rs.getString(6)));
			webUser.setReadOnly("Y".equals(rs.getString(7)));
			return webUser;
		}, userName);
	}

	/**
	 * The departments of its customers the web user works for.
	 */
	public ArrayList<GADepartmentDTO> getWebUserDepartmentsGA(long webUserID) throws ServerArchipelException {
		return new ArrayList<>(MobileWSSql.query(SELECT_DEPARTMENTS, rs -> {
			GADepartmentDTO department = new GADepartmentDTO();
			department.setDepartmentID(rs.getLong(1));
			department.setCustomerID(rs.getLong(2));
			department.setDescription(rs.getString(3));
			return department;
		}, Long.valueOf(webUserID)));
	}

	/**
	 * The web user works on the device (phone ID) from now on. With releaseFromOtherUsers the device
	 * is taken off any other web user; with stampLogin the moment is recorded as the last login.
	 */
	public void updatePhoneId(long webUserID, String phoneID, boolean releaseFromOtherUsers, boolean stampLogin) throws ServerArchipelException {
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		// The release runs first, so afterwards only this user holds the phone ID. With a null
		// phone ID the release is skipped, since PHONEID = NULL never matches.
		if (releaseFromOtherUsers && phoneID != null) {
			MobileWSSql.update(RELEASE_PHONEID, now, phoneID, Long.valueOf(webUserID));
		}
		MobileWSSql.update(UPDATE_PHONEID, phoneID, stampLogin ? now : null, now, Long.valueOf(webUserID));
	}

	/**
	 * The plant serving the web user, loaded; null when it has none.
	 */
	public Plant getWEBUserPlant(long webUserID) throws ServerArchipelException {
		long plantID = MobileWSSql.queryLong("select PLANT_ID from WEBUSER where WEBUSER_ID = ?", Long.valueOf(webUserID));
		// Zero or negative means the user has no plant.
		if (plantID <= 0) {
			return null;
		}
		Plant plant = new Plant(plantID);
		pdPlant.loadInfo(plant);
		return plant;
	}

	/**
	 * Whether the web user with this user name exists, is active and has this (plain) password.
	 */
	public boolean checkCredentialsForAuthentication(String userName, String password) {
		try {
			GAWebUserDTO webUser = getWebUserGALogin(userName);
			// An unknown or inactive user gives false before any check. The encryption is chosen
			// by the stored kind, and verify also gets the user ID. A failed lookup or an unknown
			// encryption kind gives false instead of an exception.
			return webUser != null && webUser.isActive() && new ABSEncryptionFactory().getABSEncryption(webUser.getPasswordEncryption())
					.verify(password, webUser.getPassword(), webUser.getWebUserID());
		} catch (ServerArchipelException | IllegalArgumentException e) {
			return false;
		}
	}
}
