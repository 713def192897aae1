/*
 * Emails the employee who follows up a contact. It checks the system email settings first, then
 * fetches the email setting for the contact's business unit and a fixed document type. Next it
 * finds the employee linked to the follow-up system user and checks that employee's email. The
 * body and subject then have their placeholders replaced from the contact. Finally a MailSender is
 * built from the stored settings and sends to the employee, with the setting's CC and BCC lists.
 */
package obvatia.bl.contact;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.plant.Employee;
import obvatia.dal.plant.PDEmployee;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;
import obvatia.util.ABSEmailUtil;

import org.springframework.stereotype.Service;

@Service
public class ContactNotificationEmailToLaundryEmployeeSender implements MethodObject{
    private PDEmployee pdEmployee;
    private ContactNotificationEmailValidator emailValidator;
    private ContactNotificationMailParametersReplacer emailParametersReplacer;

    /**
     * The order matters: the settings are validated before the email setting is read, and the
     * employee's email is validated before any text is built or mail is sent.
     */
    public void sendWebNotificationMailToLaundryEmployee(Contact contact) throws ServerArchipelException {
        emailValidator.validateEmailSystemSettings();
        EmailSetting emailSetting = emailValidator.getEmailSettingForCurrentBUAndDocumentType(38, contact.getBusinessUnit());
        Employee followUpEmployee = pdEmployee.getEmployeeForSystemUser(contact.getFollowUpByUser().getID());
        emailValidator.validateEmployeeEmail(followUpEmployee, contact.getFollowUpByUser().getName());
        // Overwrites the body and subject on the fetched EmailSetting object itself, replacing
        // each template with its filled-in text.
        emailSetting.setBody(emailParametersReplacer.replaceForMailTextToLaundryEmployee(emailSetting.getBody(), contact));
        emailSetting.setSubject(emailParametersReplacer.replaceForMailTextToLaundryEmployee(emailSetting.getSubject(), contact));

        prepareAddressesAndSendMail(followUpEmployee.getEmail(), emailSetting);
    }

    private void prepareAddressesAndSendMail(String employeeEmailAddresses, EmailSetting emailSetting) throws ServerArchipelException {
        MailSender mailSender = buildMailSender();
        ABSEmailUtil emailUtil = Main.getBean(ABSEmailUtil.class);
        // Each of the three address strings is parsed separately by ABSEmailUtil into an array, so
        // one field can hold several addresses.
        String[] toAccounts = emailUtil.getEmailAddresses(employeeEmailAddresses);
        String[] ccAccounts = emailUtil.getEmailAddresses(emailSetting.getToCC());
        String[] bccAccounts = emailUtil.getEmailAddresses(emailSetting.getToBCC());
        try {
            mailSender.sendEmail(toAccounts, ccAccounts, bccAccounts, emailSetting.getFromAccount(),
                    emailSetting.getSubject(), emailSetting.getBody());
        } catch (SendEmailException e) {
            // A failed send goes to ExceptionHandlerServer.handle rather than leaving this method
            // as a SendEmailException.
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * The connection settings are read afresh for every mail, so a change applies to the next
     * send. Only DEBUG_LEVEL is read for the current plant, and any non-zero value turns debug on.
     */
    private MailSender buildMailSender() throws ServerArchipelException {
        MailSender mailSender = new MailSender();
        mailSender.setMailPort(getIntSettingValue("MAILPORT"));
        mailSender.setUserName(getStringSettingValue("MAILUSERNAME"));
        mailSender.setPassword(getStringSettingValue("MAILUSERPASSWORD"));
        mailSender.setSmtpServer(getStringSettingValue("SMTPSERVERNAME"));
        mailSender.setUseSTARTTLS(getBooleanSettingValue("EMAILVIASECURESMTPS"));
        mailSender.setDebug(getIntSettingValue(getCurrentPlant(), "DEBUG_LEVEL") != 0);
        return mailSender;
    }
}
