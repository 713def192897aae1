package obvatia.bl.contact;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.DTOEmail;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;
import obvatia.util.ABSEmailUtil;
import obvatia.util.ABSResourceBundle;

import org.springframework.stereotype.Service;

/**
 * The checks before a contact notification mail is sent: the mail system settings, the e-mail
 * setting of the document type and the recipient's address.
 */
@Service
public class ContactNotificationEmailValidator implements MethodObject, IABSInjectable {

	private static final String SPACE = " ";

	private PDBusinessUnit pdBusinessUnit;

	/**
	 * The mail settings of the current plant (SMTP server, port, user and password) are all set.
	 */
	public void validateEmailSystemSettings() throws ServerArchipelException {
		getBean(ABSEmailUtil.class).validateEmailSystemSettings(ServerSessionMgr.getCurrentSession(), new DTOEmail());
	}

	/**
	 * The e-mail setting of the document type for the business unit (the current one when none is
	 * given), else the plant's; an error when there is none.
	 */
	public EmailSetting getEmailSettingForCurrentBUAndDocumentType(int documentType, BusinessUnit businessUnit) throws ServerArchipelException {
		// A null business unit falls back to the session's current one.
		BusinessUnit bu = businessUnit != null ? businessUnit : getCurrentBusinessUnit();
		// A business unit without its plant is loaded again by ID so the setting can fall back to
		// the plant's. The object passed in is not changed.
		if (bu.getPlant() == null) {
			BusinessUnit loaded = new BusinessUnit(bu.getID());
			pdBusinessUnit.loadInfo(loaded);
			bu = loaded;
		}
		EmailSetting emailSetting = getBean(ABSEmailUtil.class).getEmailSettingForBUAndDocType(bu, documentType);
		if (emailSetting == null) {
			// With document type 39 the message reads "<no setting text> 39. <not possible text>".
			throw new ServerArchipelException(getResourceBundle().getString("msgNoEmailSettingForDocumentType") + SPACE + documentType + "."
					+ SPACE + getResourceBundle().getString("msgSendingContactsEmailNotPossible"));
		}
		return emailSetting;
	}

	/**
	 * The system user is linked to an employee with an e-mail address.
	 */
	public void validateEmployeeEmail(Employee employee, String systemUserName) throws ServerArchipelException {
		ABSResourceBundle res = getResourceBundle();
		// The system user has no linked employee.
		if (employee == null) {
			throw new ServerArchipelException(res.getString("msgNoEmailForSystemUser1") + SPACE + systemUserName
					+ res.getString("msgNoEmailForSystemUser2") + "." + SPACE + res.getString("msgSendingContactsEmailNotPossible"));
		}
		// A blank address counts as missing, and the message also names the employee.
		if (employee.getEmail() == null || employee.getEmail().isBlank()) {
			throw new ServerArchipelException(res.getString("msgNoEmailForSystemUser1") + SPACE + systemUserName
					+ res.getString("msgNoEmailForSystemUser3") + SPACE + employee.getName() + res.getString("msgNoEmailForSystemUser4") + "."
					+ SPACE + res.getString("msgSendingContactsEmailNotPossible"));
		}
	}

	private ABSResourceBundle getResourceBundle() {
		// Uses the same message bundle as invoice sending, in the current locale.
		return ABSResourceBundle.getBundle("SendInvoice_Res", getCurrentLocale());
	}
}
