package obvatia.util;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.DTOEmail;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.server.SystemSettingsAndModulesMgr;

import jakarta.annotation.PostConstruct;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Class containing all the needed util functions used while sending an email.
 */
@Service
@Scope("prototype")
public class ABSEmailUtil implements MethodObject {
    /**
     * These fields are overwritten by each validateEmailSystemSettings call. Prototype scope gives
     * each injection its own instance, so one instance's values do not reach another.
     */
    String smtpServerName = "";
    String mailUserName = "";
    String mailUserPass = "";
    int mailPort = 0;
    boolean emailViaSecureSMTPs = false;
    static String SPACE = " ";
    private HelperService helperService;
    private ABSResourceBundle res;
    private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

    @PostConstruct
    public void postConstruct() {
        // The bundle locale comes from the current session's language when the bean is created. A
        // current session must exist at that point, and later language changes are not picked up.
        res = ABSResourceBundle.getBundle("SendInvoice_Res", ABSStringUtils.getLocale(ServerSessionMgr.getCurrentSession().getCurrentLanguage().getCode()));
    }

    /**
     * Returns EmailSetting for a given plant and document type.
     *
     * @param PlantId      Identifier of a plant.
     * @param documentCode The document code.
     * @return EmailSetting A persisted email setting.
     * @throws ServerArchipelException if there is not exactly one matching email setting
     */
    public EmailSetting getEmailSettingsForPlantAndDocType(long PlantId, int documentCode) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("PLANT_ID", 1, PlantId, 9);
        sc.addCondition("documentType", 1, (long) documentCode, 9);
        List<EmailSetting> alEmailSettings = helperService.genericGetAll(sc, EmailSetting.class);

        // Exactly one match is required. None, several, or a null list all raise the same
        // exception.
        if (alEmailSettings != null && alEmailSettings.size() == 1)
            return alEmailSettings.get(0);
        else throw new ServerArchipelException("Email Settings not defined");

    }

    /**
     * Method to get An Email setting based on a given Business unit and a document code.
     * Falls back to any setting of the plant if none is tied to the business unit.
     *
     * @param bu           Business unit
     * @param documentType Document type
     * @return EmailSetting
     * @throws ServerArchipelException
     */
    public EmailSetting getEmailSettingForBUAndDocType(BusinessUnit bu, int documentType) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("PLANT_ID", 1, bu.getPlant().getID(), 9);
        sc.addCondition("documentType", 1, (long) documentType, 9);
        ArrayList<EmailSetting> allEmailSettings = helperService.genericGetAll(sc, EmailSetting.class);
        // Unlike getEmailSettingsForPlantAndDocType, an empty result gives null rather than an
        // exception.
        if (allEmailSettings == null || allEmailSettings.isEmpty()) return null;
        // If several settings share this business unit, findAny may return any one of them.
        EmailSetting emailSetting = allEmailSettings.stream().filter(
                x -> x.getBusinessUnit() != null && x.getBusinessUnit().getID() == bu.getID())
                .findAny()
                .orElse(null);
        if (emailSetting == null) {
            // The fallback may return a setting bound to a different business unit of the same
            // plant, not only one without a business unit.
            emailSetting = allEmailSettings.stream()
                    .findAny()
                    .orElse(null);
        }
        return emailSetting;
    }

    /**
     * Method that returns the email addresses from the given string.
     *
     * @param theEmails contains all the emails.
     * @return Array of Strings
     */
    public String[] getEmailAddresses(String theEmails) {
        if (theEmails == null)
            return null;
        int index = 0;
        // Semicolons and commas both separate addresses, and parts are not trimmed. "a@x;b@y"
        // gives ["a@x","b@y"], "a@x, b@y" gives ["a@x"," b@y"], "a@x,,b@y" keeps an empty middle
        // entry, and "" gives [""].
        String emails = theEmails.replace(";", ",");
        ArrayList<String> al = new ArrayList<>();
        // Add trailing comma to simplify parsing
        emails = emails + ",";
        // Each pass consumes up to and including the first comma. The appended comma guarantees
        // the last segment is emitted and the loop ends.
        while ((index = emails.indexOf(',')) >= 0) {
            al.add(emails.substring(0, index));

            if (index + 1 > 0)
                emails = emails.substring(index + 1, emails.length());
        }
        Object[] obj = al.toArray();
        String[] addresses = new String[obj.length];
        for (index = 0; index < obj.length; index++)
            addresses[index] = (String) obj[index];
        return addresses;
    }

    /**
     * Method to check the e-mail settings.
     *
     * @param followUpSystemUserID SysUserProfile to identify the person to whom the e-mail shall be sent as follow-up.
     * @param session              Session to retrieve the SysUserProfile's ID and default Business Unit.
     * @return DTOEmail DTO object, which contains message, to, from etc.
     */
    public DTOEmail emailSettingValidations(Session session, long followUpSystemUserID) throws ServerArchipelException {
        // Failures are not propagated: any exception, including the validation messages below, is
        // logged and reported only as checkPassed false. Callers must test that flag.
        DTOEmail dtoEmail = new DTOEmail();
        try {
            // ========================================================================
            // Check Email Settings
            // ========================================================================
            validateEmailSystemSettings(session, dtoEmail);
            // ========================================================================
            // Check source and recipient addresses.
            // ========================================================================
            if (followUpSystemUserID <= 0) {
                // Only a null address is rejected; an empty string passes.
                if (session.getSysUserProfile().getEmployee() == null)
                    throw new ServerArchipelException(
                            res.getString("msgNoEmailForSystemUser1") + SPACE + session.getSysUserProfile() +
                                    res.getString("msgNoEmailForSystemUser2") + "." + SPACE +
                                    res.getString("msgSendingContactsEmailNotPossible"));
                else if (session.getSysUserProfile().getEmployee().getEmail() == null)
                    throw new ServerArchipelException(
                            res.getString("msgNoEmailForSystemUser1") + SPACE + session.getSysUserProfile() +
                                    res.getString("msgNoEmailForSystemUser3") + SPACE +
                                    session.getSysUserProfile().getEmployee().getName() + res.getString("msgNoEmailForSystemUser4") + "." + SPACE +
                                    res.getString("msgSendingContactsEmailNotPossible"));
                dtoEmail.setMailTo(session.getSysUserProfile().getEmployee().getEmail());
            }
            // A positive ID sends to the follow-up user instead of the session user.
            if (followUpSystemUserID > 0) {
                dtoEmail.setMailTo(null);
                SysUserProfile followUpSystemUser = helperService.genericLoad(followUpSystemUserID, SysUserProfile.class);
                if (followUpSystemUser.getEmployee() == null)
                    throw new ServerArchipelException(
                            res.getString("msgNoEmailForSystemUser1") + SPACE + followUpSystemUser +
                                    res.getString("msgNoEmailForSystemUser2") + "." + SPACE +
                                    res.getString("msgSendingContactsEmailNotPossible"));
                else if (followUpSystemUser.getEmployee().getEmail() == null)
                    throw new ServerArchipelException(
                            res.getString("msgNoEmailForSystemUser1") + SPACE + followUpSystemUser +
                                    res.getString("msgNoEmailForSystemUser3") + SPACE +
                                    followUpSystemUser.getEmployee().getName() + res.getString("msgNoEmailForSystemUser4") + "." + SPACE +
                                    res.getString("msgSendingContactsEmailNotPossible"));
                dtoEmail.setMailTo(followUpSystemUser.getEmployee().getEmail());
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting MAIL SystemSettings ");
            dtoEmail.setCheckPassed(false);
            return dtoEmail;
        }
        dtoEmail.setCheckPassed(true);
        return dtoEmail;
    }

    /**
     * Loads the mail system settings of the current plant into the given DTO and validates them.
     *
     * @param session  The logged-in users session.
     * @param dtoEmail The DTO Email object to populated with the email setting.
     */
    public void validateEmailSystemSettings(Session session, DTOEmail dtoEmail) throws ServerArchipelException {
        // ========================================================================
        // Critical Email Settings
        // ========================================================================
        Plant plant = new Plant(session.getCurrentBusinessUnit().getPlant().getID());
        // Settings are read per plant of the current business unit and stored both in these fields
        // and in the DTO.
        smtpServerName = systemSettingsAndModulesMgr.getStringSettingValue(plant, "SMTPSERVERNAME");
        mailUserName = systemSettingsAndModulesMgr.getStringSettingValue(plant, "MAILUSERNAME");
        mailUserPass = systemSettingsAndModulesMgr.getStringSettingValue(plant, "MAILUSERPASSWORD");
        mailPort = systemSettingsAndModulesMgr.getIntSettingValue(plant, "MAILPORT");
        emailViaSecureSMTPs = systemSettingsAndModulesMgr.getBooleanSettingValue(plant, "EMAILVIASECURESMTPS");
        MailSender mailSender = new MailSender();
        // Any non-zero DEBUG_LEVEL turns mail debugging on.
        mailSender.setDebug(systemSettingsAndModulesMgr.getIntSettingValue(plant, "DEBUG_LEVEL") != 0);
        // The DTO is filled before validation, so it holds the loaded values even when a check
        // below throws.
        dtoEmail.setSmtpServerName(smtpServerName);
        dtoEmail.setMailPort(mailPort);
        dtoEmail.setMailUserName(mailUserName);
        dtoEmail.setMailUserPass(mailUserPass);
        dtoEmail.setMailSender(mailSender);
        dtoEmail.setEmailViaSecureSMTPs(emailViaSecureSMTPs);
        // Checks run in this order and only the first missing setting is reported. Port 0 counts
        // as unset; empty strings are not rejected.
        if (mailPort == 0)
            throw new ServerArchipelException(
                    res.getString("msgNoMailPort") + SPACE +
                            res.getString("msgSendingContactsEmailNotPossible"));
        else if (mailUserName == null)
            throw new ServerArchipelException(
                    res.getString("msgNoMailUserName") + SPACE + "MAILUSERNAME." + SPACE +
                            res.getString("msgSendingContactsEmailNotPossible"));
        else if (mailUserPass == null)
            throw new ServerArchipelException(
                    res.getString("msgNoMailPassword") + SPACE + "MAILUSERPASSWORD." + SPACE +
                            res.getString("msgSendingContactsEmailNotPossible"));
        else if (smtpServerName == null)
            throw new ServerArchipelException(
                    res.getString("msgNoSmtpServerName") + SPACE + "SMTPSERVERNAME." + SPACE +
                            res.getString("msgSendingContactsEmailNotPossible"));
    }

    /**
     * Returns the invoice email setting of a plant used for testing the email setup.
     *
     * @param plantID - plant id
     * @return EmailSetting that matches the conditions that we need
     * @throws ServerArchipelException
     */

    public EmailSetting getInvoiceEmailSettingForTest(long plantID) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("PLANT_ID", 1, plantID, 9);
        sc.addCondition("documentType", 1, 1L, 9);
        List<EmailSetting> invoiceEmailSettings = helperService.genericGetAll(sc, EmailSetting.class);
        // No matching settings gives null.
        if (invoiceEmailSettings.isEmpty()) {
            return null;
        }
        // The current business unit's own setting wins, then one with no business unit. A setting
        // bound only to another business unit is never returned, so the result can be null even
        // when the list is not empty.
        EmailSetting specificEmailSettingForCurrentBU = getSpecificEmailSettingForCurrentBU(invoiceEmailSettings);
        if (specificEmailSettingForCurrentBU != null)
            return specificEmailSettingForCurrentBU;
        return getGeneralEmailSettingForPlant(invoiceEmailSettings);
    }

    /**
     * Helper function for filtering email setting of a specific Business Units.
     *
     * @param emailSettings The filtered email setting.
     * @return The filtered email setting for a specific business unit.
     */
    private EmailSetting getSpecificEmailSettingForCurrentBU(List<EmailSetting> emailSettings) {
        // Compares against the session's current business unit, so a current session is required.
        return emailSettings.stream()
                .filter(es -> es.getBusinessUnit() != null && es.getBusinessUnit().getID() == ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit().getID())
                .findFirst()
                .orElse(null);
    }

    /**
     * Helper function for filtering the email setting that has no business units.
     *
     * @param emailSettings The filtered email setting.
     * @return General email setting that is not tied to a specific business unit.
     */
    private EmailSetting getGeneralEmailSettingForPlant(List<EmailSetting> emailSettings) {
        // First plant-wide setting, meaning one with no business unit; null if every setting is
        // bound to a unit.
        return emailSettings.stream()
                .filter(es -> es.getBusinessUnit() == null)
                .findFirst()
                .orElse(null);
    }

}
