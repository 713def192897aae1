package obvatia.bl.applicationaccess;

import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.ServerMgr;
import obvatia.bl.plant.Plant;
import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.bl.session.RefreshToken;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.bl.webservices.rest.RestWebServiceLog;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDRestResourceUser;
import obvatia.dal.applicationaccess.PDSysUserProfile;
import obvatia.dal.applicationaccess.PDSystemSetting;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.customer.PDWebServiceLog;
import obvatia.dal.garment.mua.PDMUACustomerSettings;
import obvatia.dal.garment.mua.PDMUAWearer;
import obvatia.dal.plant.PDPlant;
import obvatia.dto.mua.request.ForgotPasswordRequestDTO;
import obvatia.dto.mua.request.PasswordComplexityRequestDTO;
import obvatia.dto.mua.request.SaveNewPasswordRequestDTO;
import obvatia.dto.mua.response.MUABasicResponseDTO;
import obvatia.dto.mua.response.PasswordComplexityResponseDTO;
import obvatia.dto.mua.response.WearerCredentialsDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.rest.client.entities.SystemUserResource;
import obvatia.rest.gateway.dtos.GatewaySessionWorkstationDTO;
import obvatia.rest.exception.LogRequestDTO;
import obvatia.rest.logging.RestLoggerForAutomatedGeneratorAspect;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.spring.security.RefreshTokenService;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ASCIIRandomizationRange;

import jakarta.servlet.http.HttpServletRequest;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Application access: login details, refresh tokens, the system settings cache, the module list and
 * the REST request log. REST and the server tasks call it in a server session
 * (ServerSessionMgr.callInServerSession).
 */
@Service
public class ApplicationAccessMgr extends GenericManager {

	private static final String API_GATEWAY_REST = "API Gateway";
	private static final String TRANSACTIONTYPE_RESPONSE = "RESPONSE";
	private static final String MUA_OK = "OK";
	/**
	 * Error codes sent to the wearer app; ErrorMessages gives the text for each, and MUA_OK has no
	 * text.
	 */
	private static final String MUA_UNKNOWN_WEARER = "MUA001";
	private static final String MUA_WRONG_PASSWORD = "MUA002";
	private static final String MUA_PASSWORD_RULES = "MUA003";
	private static final int MUA_GENERATED_PASSWORD_LENGTH = 10;

	private RefreshTokenService refreshTokenService;
	private PDSystemSetting pdSystemSetting;
	private PDSysUserProfile pdSysUserProfile;
	private PDWebServiceLog pdWebServiceLog;
	private PDMUACustomerSettings pdMUACustomerSettings;
	private PDMUAWearer pdMUAWearer;
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
	private ServerMgr serverMgr;
	private PDPlant pdPlant;
	private PDRestResourceUser pdRestResourceUser;
	private PDWorkstation pdWorkstation;

	/**
	 * The system user that logs in to a REST application; null when the user name is unknown.
	 */
	public SystemUserResource getRestAppsLoginDetails(String userName) throws ServerArchipelException {
		SysUserProfile sysUser = pdSysUserProfile.getSysUserProfileByUsername(userName);
		// Callers have to check for null; an unknown user name is not an error.
		if (sysUser == null) {
			return null;
		}
		SystemUserResource resource = new SystemUserResource();
		resource.setId(sysUser.getID());
		resource.setUserName(sysUser.getName());
		resource.setFullName(sysUser.getFullName());
		return resource;
	}

	/**
	 * Whether a REST login with this user name and password is valid: the system user exists, is
	 * active and has this password.
	 */
	public boolean checkRestAppsCredentials(String userName, String password) throws ServerArchipelException {
		SysUserProfile sysUser = pdSysUserProfile.getSysUserProfileByUsername(userName);
		// A user with no stored password never passes, and an inactive user fails even with the
		// right password.
		return sysUser != null && sysUser.isActive() && sysUser.getPassword() != null && sysUser.getPassword().equals(password);
	}

	/**
	 * The name and plain password of the system user the wearer's customer logs in to the wearer
	 * app (MUA) with; both are null when the wearer's customer has none.
	 */
	public SystemUserDTO getRestLoginDetailsForMUA(String wearerEmailAddress) throws ServerArchipelException {
		return pdMUACustomerSettings.getSystemUserForMUAWearer(wearerEmailAddress);
	}

	/**
	 * The wearer app credentials of the wearer with this e-mail address; the password is null when
	 * there is no such wearer or it has no wearer app password.
	 */
	public WearerCredentialsDTO getWearerCredentialsForMUA(String wearerEmailAddress) throws ServerArchipelException {
		WearerCredentialsDTO credentials = pdMUAWearer.getWearerCredentials(wearerEmailAddress);
		// Never returns null: for an unknown wearer the answer holds only the e-mail address, with
		// a null password.
		if (credentials == null) {
			credentials = new WearerCredentialsDTO();
			credentials.setEmailAddress(wearerEmailAddress);
		}
		return credentials;
	}

	/**
	 * The password rules of the wearer's plant: the settings USEPASSWORDCOMPLEXITY (not 0: the
	 * password needs an upper-case letter, a lower-case letter and a digit) and MINPASSWORDLENGTH.
	 */
	public PasswordComplexityResponseDTO getMUAPasswordComplexity(PasswordComplexityRequestDTO request) throws ServerArchipelException {
		PasswordComplexityResponseDTO response = new PasswordComplexityResponseDTO();
		long plantID = pdMUAWearer.getPlantIDForWearer(request.getEmailAddress());
		// A plant ID of 0 or less is taken as an unknown wearer.
		if (plantID <= 0) {
			setMUAResult(response, MUA_UNKNOWN_WEARER);
			return response;
		}
		Plant plant = new Plant(plantID);
		// Any value other than 0 turns the complexity rule on.
		response.setUsePasswordComplexity(systemSettingsAndModulesMgr.getIntSettingValue(plant, "USEPASSWORDCOMPLEXITY") != 0);
		response.setMinPasswordLength(systemSettingsAndModulesMgr.getIntSettingValue(plant, "MINPASSWORDLENGTH"));
		setMUAResult(response, MUA_OK);
		return response;
	}

	/**
	 * Replaces the wearer's wearer app password after checking the current one and the password
	 * rules of the wearer's plant.
	 */
	@AbsTransactional(doCommit = true)
	public MUABasicResponseDTO saveNewMUAPassword(SaveNewPasswordRequestDTO request) throws ServerArchipelException {
		MUABasicResponseDTO response = new MUABasicResponseDTO();
		WearerCredentialsDTO credentials = pdMUAWearer.getWearerCredentials(request.getEmailAddress());
		if (credentials == null) {
			setMUAResult(response, MUA_UNKNOWN_WEARER);
			return response;
		}
		// Checks run in order (unknown wearer, wrong password, rules), and the first that fails
		// decides the answer. A wearer without a password never gets past this step.
		if (credentials.getPassword() == null || !credentials.getPassword().equals(request.getPassword())) {
			setMUAResult(response, MUA_WRONG_PASSWORD);
			return response;
		}
		PasswordComplexityRequestDTO complexityRequest = new PasswordComplexityRequestDTO();
		complexityRequest.setEmailAddress(request.getEmailAddress());
		// Reads the rules for the same e-mail address, so the new password is judged by the
		// wearer's own plant.
		PasswordComplexityResponseDTO rules = getMUAPasswordComplexity(complexityRequest);
		if (!isPasswordValid(request.getNewPassword(), rules)) {
			setMUAResult(response, MUA_PASSWORD_RULES);
			return response;
		}
		// Stored only after every check has passed.
		pdMUAWearer.storePassword(request.getEmailAddress(), request.getNewPassword());
		setMUAResult(response, MUA_OK);
		return response;
	}

	/**
	 * Gives the wearer a new random wearer app password and mails it to the wearer, over the mail
	 * server of the wearer's plant. The password stays unchanged when the mail cannot be sent.
	 */
	@AbsTransactional(doCommit = true)
	public MUABasicResponseDTO forgotPasswordMUA(ForgotPasswordRequestDTO request) throws ServerArchipelException {
		MUABasicResponseDTO response = new MUABasicResponseDTO();
		long plantID = pdMUAWearer.getPlantIDForWearer(request.getEmailAddress());
		if (plantID <= 0) {
			setMUAResult(response, MUA_UNKNOWN_WEARER);
			return response;
		}
		String password = ABSStringUtils.getRandomString(MUA_GENERATED_PASSWORD_LENGTH, ASCIIRandomizationRange.ALPHA_NUMERICAL_WITH_SPECIAL_CHARS);
		// Stored before the mail is sent. The exception below must leave the method so the
		// transaction does not commit a password the wearer never received.
		pdMUAWearer.storePassword(request.getEmailAddress(), password);

		Plant plant = new Plant(plantID);
		MailSender mailSender = new MailSender();
		// Any DEBUG_LEVEL other than 0 turns on mail debugging.
		mailSender.setDebug(systemSettingsAndModulesMgr.getIntSettingValue(plant, "DEBUG_LEVEL") != 0);
		mailSender.setSmtpServer(systemSettingsAndModulesMgr.getStringSettingValue(plant, "SMTPSERVERNAME"));
		mailSender.setMailPort(systemSettingsAndModulesMgr.getIntSettingValue(plant, "MAILPORT"));
		mailSender.setUserName(systemSettingsAndModulesMgr.getStringSettingValue(plant, "MAILUSERNAME"));
		mailSender.setPassword(systemSettingsAndModulesMgr.getStringSettingValue(plant, "MAILUSERPASSWORD"));
		// EMAILVIASECURESMTPS decides whether the connection uses STARTTLS.
		mailSender.setUseSTARTTLS(systemSettingsAndModulesMgr.getBooleanSettingValue(plant, "EMAILVIASECURESMTPS"));
		ABSResourceBundle res = ABSResourceBundle.getBundle(BUNDLE_NAME);
		try {
			// The mail goes only to the wearer, with the mail user name as sender. The password
			// follows the body text after a space.
			mailSender.sendEmail(new String[] { request.getEmailAddress() }, null, null, mailSender.getUserName(),
					res.getString("msgMUANewPasswordSubject"), res.getString("msgMUANewPasswordBody") + " " + password);
		} catch (Exception e) {
			throw new ServerArchipelException("The new wearer app password could not be mailed to " + request.getEmailAddress(), e);
		}
		setMUAResult(response, MUA_OK);
		return response;
	}

	private static boolean isPasswordValid(String password, PasswordComplexityResponseDTO rules) {
		// A null or empty password always fails, even when the minimum length is 0. The length
		// counts UTF-16 chars.
		if (password == null || password.isEmpty() || password.length() < rules.getMinPasswordLength()) {
			return false;
		}
		// With complexity on, at least one upper-case letter, one lower-case letter and one digit
		// are needed: "abcDEF12" passes, "abcdefgh" fails. Special characters are never required.
		return !rules.isUsePasswordComplexity()
				|| (password.chars().anyMatch(Character::isUpperCase) && password.chars().anyMatch(Character::isLowerCase)
						&& password.chars().anyMatch(Character::isDigit));
	}

	private static void setMUAResult(MUABasicResponseDTO response, String errorCode) {
		response.setErrorCode(errorCode);
		// MUA_OK leaves the message null; every other code gets its text.
		response.setErrorMessage(MUA_OK.equals(errorCode) ? null : ErrorMessages.getInstance().getMessage(errorCode));
	}

	@AbsTransactional(doCommit = true)
	public RefreshToken createRefreshToken(long systemUserID, String application) throws ServerArchipelException {
		return refreshTokenService.generateRefreshToken(systemUserID, application);
	}

	/**
	 * The renewed token, or null when no valid token with this value, user and application exists.
	 */
	@AbsTransactional(doCommit = true)
	public RefreshToken renewRefreshToken(String refreshTokenValue, String systemUserName, String application) throws ServerArchipelException {
		return refreshTokenService.renewRefreshToken(refreshTokenValue, systemUserName, application);
	}

	@AbsTransactional(doCommit = true)
	public boolean removeRefreshToken(String refreshTokenValue) throws ServerArchipelException {
		return refreshTokenService.removeRefreshToken(refreshTokenValue);
	}

	/**
	 * Removes the tokens that expired before expiryTime (epoch milliseconds).
	 */
	@AbsTransactional(doCommit = true)
	public int cleanUpExpiredRefreshTokens(long expiryTime) throws ServerArchipelException {
		return refreshTokenService.cleanUpExpiredRefreshTokens(expiryTime);
	}

	/**
	 * Puts the settings of the plant (found by code when it has no ID) into the given map.
	 */
	public void fillSystemSettingMinMapForPlant(Map<String, SystemSettingMin> systemSettingMinMapForPlant, Plant plant) throws ServerArchipelException {
		// Adds to the map and overwrites keys that are already there; entries of other plants
		// stay.
		systemSettingMinMapForPlant.putAll(pdSystemSetting.getSystemSettingMinMapForPlant(plant));
	}

	/**
	 * The settings of the plant read from the database, not from the cache.
	 */
	public Map<String, SystemSettingMin> getSystemSettingListForPlantWithoutSession(Plant plant) throws ServerArchipelException {
		return pdSystemSetting.getSystemSettingMinMapForPlant(plant);
	}

	/**
	 * Writes the cached settings of each plant to fileName_PLANTCODE.csv in the debug system settings
	 * folder, in the layout the debug import reads, and returns the paths of the written files.
	 */
	public List<String> exportSystemSettings(ConcurrentMap<Plant, Map<String, SystemSettingMin>> systemSettingsHT, String fileName)
			throws ServerArchipelException {
		List<String> files = new ArrayList<>();
		// A null map gives an empty list, and no folder is created.
		if (systemSettingsHT == null) {
			return files;
		}
		try {
			File folder = new File(serverMgr.getPathForDebugSystemSettings());
			// The result of mkdirs is not checked. When the folder is missing, opening the writer
			// throws the IOException handled below.
			folder.mkdirs();
			SystemSettingDebugProcessing debugProcessing = getBean(SystemSettingDebugProcessing.class);
			for (Map.Entry<Plant, Map<String, SystemSettingMin>> entry : systemSettingsHT.entrySet()) {
				Plant plant = entry.getKey();
				// A plant without a code is named by its ID: fileName "settings" and plant 7 give
				// settings_7.csv.
				String plantName = plant.getCode() != null ? plant.getCode() : String.valueOf(plant.getID());
				File file = new File(folder, fileName + "_" + plantName + ".csv");
				// ISO-8859-1 encoding: a character outside Latin-1 makes the write fail with an
				// IOException.
				try (BufferedWriter writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.ISO_8859_1)) {
					debugProcessing.exportSystemSettingsPerPlant(writer, entry.getValue());
				}
				files.add(file.getPath());
			}
		} catch (IOException e) {
			// The first failing file ends the export; files already written stay on disk.
			throw new ServerArchipelException(e.getMessage(), e);
		}
		return files;
	}

	/**
	 * Plant code to the licensed modules of the plant with their values.
	 */
	public Map<String, Map<String, String>> getCachedModuleList() {
		return systemSettingsAndModulesMgr.retrieveModuleLists();
	}

	/**
	 * The users the API gateway signs its callers in with.
	 */
	public List<RestResourceUser> getGatewayUsers() throws ServerArchipelException {
		return pdRestResourceUser.getCollection(null);
	}

	/**
	 * The workstation with the code, with its plant and business unit; null when there is none.
	 */
	public GatewaySessionWorkstationDTO getSessionWorkstation(String workstationCode) throws ServerArchipelException {
		Workstation workstation;
		try {
			// Any failure to find the code, not only an unknown code, gives null.
			workstation = new Workstation(HelperService.getIDByCode("WORKSTATION", "CODE", "WORKSTATION_ID", workstationCode));
		} catch (ServerArchipelException e) {
			return null;
		}
		pdWorkstation.loadInfo(workstation);
		GatewaySessionWorkstationDTO dto = new GatewaySessionWorkstationDTO();
		dto.setWorkstationID(workstation.getID());
		dto.setWorkstationCode(workstation.getCode());
		// 0 stands for a workstation without a plant or business unit.
		dto.setPlantID(workstation.getPlant() == null ? 0 : workstation.getPlant().getID());
		dto.setBusinessUnitID(workstation.getBusinessUnit() == null ? 0 : workstation.getBusinessUnit().getID());
		return dto;
	}

	/**
	 * The licensed modules of the plant (code, expiry date, value); none for an unknown plant.
	 */
	@AbsTransactional
	public List<ServerMgr.ModuleLicense> getModulesPerPlant(long plantID) {
		Plant plant = new Plant(plantID);
		try {
			// A plant that cannot be loaded is logged and gives an empty list instead of an
			// exception.
			pdPlant.loadInfo(plant);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Plant " + plantID + " could not be loaded");
			return new ArrayList<>();
		}
		return serverMgr.getModulesPerPlant(plant.getCode());
	}

	/**
	 * Stores the parameters of one report run under one ID and returns it (-1 when nothing was
	 * stored).
	 */
	public long createReportParams(List<ReportParam> parameters) throws ServerArchipelException {
		return getBean(ReportParamCreator.class).createReportParams(parameters);
	}

	/**
	 * Writes the answer to the current REST request into the web service log, in its own
	 * transaction so the log row stays when the request's work is rolled back.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void logRequest(int httpStatus, Object resultBody, String customerNumber, String errorCode) throws ServerArchipelException {
		String function = null;
		String fullUrl = null;
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		// Outside a servlet request, for example in a server task, function and URL stay null.
		if (attributes instanceof ServletRequestAttributes) {
			HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
			function = request.getRequestURI();
			// The query string is appended after "?" only when the request has one.
			fullUrl = request.getRequestURL().toString() + (request.getQueryString() != null ? "?" + request.getQueryString() : "");
		}
		// The timestamp is the time the answer is logged.
		LogRequestDTO logRequest = new LogRequestDTO(new Timestamp(System.currentTimeMillis()), TRANSACTIONTYPE_RESPONSE, fullUrl, function,
				httpStatus, resultBody != null ? RestLoggerForAutomatedGeneratorAspect.getValue(resultBody) : null);
		logRequest.setCustomerNumber(customerNumber);
		logRequest.setErrorCode(errorCode);

		// Without a session or a system user, the web user stays null.
		Session session = ServerSessionMgr.getCurrentSession();
		RestWebServiceLog wsl = new RestWebServiceLog();
		wsl.setRequestTimestamp(logRequest.getRequestTimestamp());
		wsl.setFunction(RestLoggerForAutomatedGeneratorAspect.truncate(logRequest.getFunction(), 40));
		wsl.setWebUser(session != null && session.getSysUserProfile() != null
				? RestLoggerForAutomatedGeneratorAspect.truncate(session.getSysUserProfile().getName(), 20) : null);
		wsl.setData(logRequest.getResultBody() != null ? new StringBuilder(logRequest.getResultBody()) : null);
		// The HTTP status is stored as text, so 404 becomes "404".
		wsl.setReturnCode(String.valueOf(logRequest.getHttpStatus()));
		wsl.setCode(logRequest.getErrorCode());
		wsl.setApplication(API_GATEWAY_REST);
		// The customer number is stored as the message ID, and the full URL as the message.
		wsl.setMessageID(logRequest.getCustomerNumber());
		wsl.setMessage(RestLoggerForAutomatedGeneratorAspect.truncate(logRequest.getFullUrl(), 1000));
		wsl.setTransactionType(logRequest.getTransactionType());
		pdWebServiceLog.create(wsl);
	}
}
