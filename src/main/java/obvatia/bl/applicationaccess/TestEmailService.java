/*
 * Sends a test e-mail for a plant, optionally with a generated PDF of the requested size in MB,
 * and reports each step through a progress listener wrapped around the caller's callback.
 * sendTestMail first requires an invoice e-mail setting for the plant, which supplies the sender
 * account. It then configures a MailSender from the plant's system settings in fillMailSender. For
 * attachments, generateAttachment builds the PDF in the plant's PDF export path and reuses an
 * existing file of the same size. Errors reach the listener as messages, and the finally block
 * ends the process.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSEmailUtil;
import obvatia.util.ABSResourceBundle;
import obvatia.util.PdfUtils;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.springframework.stereotype.Service;

@Service()
public class TestEmailService extends GenericService {

    private final ABSResourceBundle res = ABSResourceBundle.getBundle("SystemSetting_Res");
    private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

    /**
     * attachmentSize: size of the file to be sent in MB<br>
     * 0 means no file
     */
    public void sendTestMail(CallbackObject pl, Plant plant, String toEmail, int attachmentSize) throws ServerArchipelException {
        ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, null,
                        "TestEmail", ServerSessionMgr.getCurrentSession(), true);
        try {
            proxyPL.startProcess();
            MailSender mailSender = new MailSender();
            ABSEmailUtil emailUtils = Main.getBean(ABSEmailUtil.class);
            EmailSetting emailSetting = checkEmailSettingsForPlant(plant, emailUtils);
            fillMailSender(proxyPL, plant, mailSender);

            String[] to = new String[1];
            to[0] = toEmail;
            String[] attachments = null;
            String subject = res.getString("titleTestingEmailSettings");
            String body = "";
            // With an attachment the bar holds size + 2 units, so 3 MB gives 5. generateAttachment
            // advances it size + 1 times on either path, which is 4 in this example.
            proxyPL.setNoOfUnitsBar(attachmentSize > 0 ? attachmentSize + 2 : 1);
            if (attachmentSize > 0) {
                subject += " " + MessageFormat.format(res.getString("msgWithAttachment"), attachmentSize);
                body = MessageFormat.format(res.getString("emailBodyAttachment"), attachmentSize);
                String pdfExportPath = systemSettingsAndModulesMgr.getStringSettingValue(plant, "PDFEXPORTPATH");
                File folder = new File(pdfExportPath);
                // A missing or non-directory export path stops the test with an error before any
                // file is created. The finally block still ends the process.
                if (!folder.exists() || !folder.isDirectory()) {
                    proxyPL.setErrorMessage(MessageFormat.format(res.getString("errPDFExportPath"), pdfExportPath));
                    return;
                }
                attachments = generateAttachment(proxyPL, attachmentSize, pdfExportPath);
            }

            proxyPL.setMessage(MessageFormat.format(res.getString("msgSendingTestEmail"), to[0]) + (attachmentSize > 0 ? " " + MessageFormat.format(res.getString("msgWithAttachment"), attachmentSize) : ""));
            // The sender is the from-account of the plant's invoice e-mail setting, and the only
            // recipient is toEmail.
            mailSender.sendEmail(to, null, null, emailSetting.getFromAccount(), subject, body, attachments);
            proxyPL.setMessage(res.getString("Test_E_mail"));
        } catch (Exception ex) {
            proxyPL.setErrorMessage(ex.getMessage());
        } finally {
            proxyPL.endProcess(ServerSessionMgr.getCurrentSession());
        }
    }

    private String[] generateAttachment(ProxyCallbackProgressListenerWithLogger proxyPL, int size, String pdfExportPath) throws ServerArchipelException, IOException {
        // The file name depends only on the size, for example 3 gives 3MB_RandomFile.pdf. A file
        // of that size created by an earlier test is reused.
        File randomBigFile = new File(pdfExportPath, size + "MB_RandomFile.pdf");
        // create pdf with random data if file does not exists already
        if (!randomBigFile.exists()) {
            proxyPL.setMessage(MessageFormat.format(res.getString("msgCreateEmptyFile"), pdfExportPath));
            PdfUtils.generateEmptyPDF(pdfExportPath, randomBigFile);
            proxyPL.incrementBar();
            proxyPL.setMessage(MessageFormat.format(res.getString("msgFillPDF"), size));
            // The blank page the new PDF starts with is removed, so the file ends up with exactly
            // size pages added by add1MBPageWithRandomData.
            PdfUtils.removeEmptyPage(randomBigFile);
            // add as many pages as required to reach needed size.
            for (int page = 1; page <= size; page++) {
                proxyPL.setMessage(MessageFormat.format(res.getString("msgGeneratingPage"), page, size));
                PdfUtils.add1MBPageWithRandomData(randomBigFile);
                proxyPL.incrementBar();
            }
            proxyPL.setMessage(MessageFormat.format(res.getString("msgGenerationSuccess"), randomBigFile.getAbsolutePath()));
        } else {
            // The loop runs size + 1 times, from 0 to size, so the bar advances as far as it does
            // on the generation path.
            for (int page = 0; page <= size; page++) {
                proxyPL.incrementBar();
            }

            proxyPL.setMessage(MessageFormat.format(res.getString("msgReuseFile"), randomBigFile.getAbsolutePath()));

        }
        String[] attachments = new String[1];
        attachments[0] = randomBigFile.getAbsolutePath();
        return attachments;
    }

    private void fillMailSender(ProxyCallbackProgressListenerWithLogger proxyPL, Plant plant, MailSender mailSender) throws ServerArchipelException {
        proxyPL.setMessage(res.getString("Plant_") + " id = " + plant.getID() + " code = " + plant.getCode());
        // DEBUG_LEVEL is read without the plant, unlike the other settings here, and any non-zero
        // value turns debug on.
        mailSender.setDebug(systemSettingsAndModulesMgr.getIntSettingValue("DEBUG_LEVEL") != 0); // set debug on if the value is non zero
        mailSender.setSmtpServer(systemSettingsAndModulesMgr.getStringSettingValue(plant, "SMTPSERVERNAME"));
        proxyPL.setMessage("SMTPSERVERNAME = " + mailSender.getSmtpServer());
        mailSender.setMailPort(systemSettingsAndModulesMgr.getIntSettingValue(plant, "MAILPORT"));
        proxyPL.setMessage("MAILPORT = " + mailSender.getMailPort());
        mailSender.setUserName(systemSettingsAndModulesMgr.getStringSettingValue(plant, "MAILUSERNAME"));
        proxyPL.setMessage("MAILUSERNAME = " + mailSender.getUserName());
        // The password is set without being written to the progress messages, unlike the other
        // values.
        mailSender.setPassword(systemSettingsAndModulesMgr.getStringSettingValue(plant, "MAILUSERPASSWORD"));
        mailSender.setUseSTARTTLS(systemSettingsAndModulesMgr.getBooleanSettingValue(plant, "EMAILVIASECURESMTPS"));
        proxyPL.setMessage("EMAILVIASECURESMTPS = " + mailSender.isUseSTARTTLS());
    }

    private EmailSetting checkEmailSettingsForPlant(Plant plant, ABSEmailUtil emailUtils) throws ServerArchipelException {
        // A null result means the plant has no invoice e-mail setting, and the error message names
        // the plant code.
        EmailSetting emailSetting = emailUtils.getInvoiceEmailSettingForTest(plant.getID());
        if (emailSetting == null) {
            throw new ServerArchipelException(MessageFormat.format(getResourceBundle().getString("msgNoInvoiceEmailSettingDefined"), plant.getCode()));
        }
        return emailSetting;
    }

}
