/*
 * Runs a renewal of standard delivery lines and writes a log of it to both a new log file and the
 * caller's progress listener. processRenewal first reads the ALLOWDUPLICATECPL setting through
 * isAllowDuplCPL and stops after a notice when it is off. Otherwise it writes the run parameters
 * and a two-row column header, then hands the filter values, the open log writer and the listener
 * to pdStandardDeliveryLine.processRenewal. That call does the renewal and returns a record count,
 * which is then reported. The log writer is opened before any message is written and is closed in
 * the finally block.
 */
package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.dal.billing.PDInvoiceFrequency;
import obvatia.dal.customer.PDStandardDeliveryLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSServerUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.springframework.stereotype.Service;

@Service
public class CPLRenewal implements MethodObject {

	private static final String SPACE = " ";

	private PDStandardDeliveryLine pdStandardDeliveryLine;
	private PDInvoiceFrequency pdInvoiceFrequency;

	/** 
	 * Processes the renewal of standard delivery lines.
	 */
	public void processRenewal(ProxyCallbackProgressListener proxyPL,
								long lFromDate, long lToDate,
								long custMin, long custMax,
								String prodMin, String prodMax, long freq,
								String minCluster, String maxCluster, boolean testRun)
									throws ServerArchipelException {

		// This text is not localized and is passed to every showMessage call together with the log
		// writer.
		String loggingError = ABSResourceBundle.getBundle("ServerMessages_Res").getString("Cannot_write_into_log");
		// Labels come from the bundle for the current user's language, so the log is written in
		// that language.
		ABSResourceBundle res = ABSResourceBundle.getBundle("CPLRenewal_Res", ABSStringUtils.getLocale(getCurrentLanguage().getCode()));

		// The setting is read only once, before the log file is opened, and it decides whether any
		// renewal happens at all.
		boolean allowDuplCPL = isAllowDuplCPL();

		NumberFormat nf0 = getNumberFormat0();
		// No locale is given, so the abbreviated month name follows the JVM default locale, not
		// the user's language.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");

		FileWriter logProcessing = null;
		
		try {
			File logF = createLogFile("CPLRenewal");
			// The log name is stamped to the second, so a file can already exist only when another
			// run started in the same second.
			logProcessing = new FileEncodingWriter(logF, logF.exists()); // append if exists
			
			proxyPL.setMessage(res.getString("logStartProcess"));

			// When duplicate lines are not allowed, the only output is this notice and nothing is
			// passed to the delivery-line layer.
			if (!allowDuplCPL) {
				proxyPL.setMessage(res.getString("lblAllowDuplicateCPL"));
				ABSServerUtils.showMessage(res.getString("lblAllowDuplicateCPL"), proxyPL, logProcessing, loggingError);
			} else {
				ABSServerUtils.showMessage(res.getString("logStdDelRenewal"), proxyPL, logProcessing, loggingError);
	
				// This pattern includes the time and is used only for the run-start stamp; the
				// dd-MMM-yyyy format is used for the date range.
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				String hlp = sdf.format(ABSCalendar.getInstance().getTime());
	
				ABSServerUtils.showMessage(res.getString("logDate") + hlp, proxyPL, logProcessing, loggingError);
				proxyPL.setMessage(res.getString("logDate") + hlp);
	
				ABSServerUtils.showMessage(res.getString("logSystemUser") + getCurrentSystemUser().getName(),
						proxyPL, logProcessing, loggingError);
	
				// Both dates are converted once and used for the header and for the renewal call.
				java.sql.Date fromDate = ABSDateUtils.fromLongToDate(lFromDate);
				java.sql.Date toDate = ABSDateUtils.fromLongToDate(lToDate);
				ABSServerUtils.showMessage("", proxyPL, logProcessing, loggingError);
				
				// A frequency of -1 skips loading and logging it, but the raw value is still
				// passed to the renewal call.
				if (freq != -1) {
					InvoiceFrequency invFreq = new InvoiceFrequency(freq);
					// loadInfo fills the object created from the ID, so the log shows its invoice
					// frequency number rather than the ID.
					pdInvoiceFrequency.loadInfo(invFreq);
					ABSServerUtils.showMessage(res.getString("lblInvFrequency")+": " + nf0.format(invFreq.getInvoiceFrequencyNumber()),
							proxyPL, logProcessing, loggingError);
				}
				ABSServerUtils.showMessage(res.getString("lblFromCluster_Text")+": " + minCluster + SPACE + res.getString("lblTo") + SPACE + maxCluster,
						proxyPL, logProcessing, loggingError);
				ABSServerUtils.showMessage(res.getString("lblFromDate") + ": " + dateFormat.format(fromDate) + SPACE
									+ res.getString("lblTo") + SPACE + dateFormat.format(toDate),
									proxyPL, logProcessing, loggingError);
				ABSServerUtils.showMessage(res.getString("lblFromCust")+": " + nf0.format(custMin) + SPACE + res.getString("lblTo") + SPACE + nf0.format(custMax),
											proxyPL, logProcessing, loggingError);
				ABSServerUtils.showMessage(res.getString("lblFromProduct")+": "+ prodMin+ SPACE + res.getString("lblTo") + SPACE + prodMax,
										  proxyPL, logProcessing , loggingError);
				// testRun is also passed to the renewal call, and this line only marks the log as
				// a test.
				if (testRun) {
					ABSServerUtils.showMessage(res.getString("logtestRun"), proxyPL, logProcessing, loggingError);
				}
				ABSServerUtils.showMessage("", proxyPL, logProcessing, loggingError);
		
				// The column widths are 15, 7, 15, 15, 15, 12, 12 and 12, which add up to 103
				// characters. The second header row puts the second words of the labels under the
				// same widths.
				ABSServerUtils.showMessage(ABSStringUtils.rightPad(res.getString("lblCust"), 15, ' ')
											+ ABSStringUtils.rightPad(res.getString("lblDistrPoint"), 7, ' ')
											+ ABSStringUtils.rightPad(res.getString("lblProduct"), 15, ' ')
											+ ABSStringUtils.rightPad(res.getString("lblSize"), 15, ' ')
											+ ABSStringUtils.rightPad(res.getString("lblFinMethod"), 15, ' ')
											+ ABSStringUtils.rightPad(res.getString("lblDate"), 12, ' ')
											+ ABSStringUtils.rightPad(res.getString("lblNew"), 12, ' ')
											+ ABSStringUtils.rightPad(res.getString("lblStatus"), 12, ' '),
											proxyPL, logProcessing, loggingError);
										
				ABSServerUtils.showMessage(ABSStringUtils.rightPad("", 15, ' ')
										+ ABSStringUtils.rightPad(res.getString("lblPoint"), 7, ' ')
										+ ABSStringUtils.rightPad("", 15, ' ')
										+ ABSStringUtils.rightPad("", 15, ' ')
										+ ABSStringUtils.rightPad(res.getString("lblMethod"), 15, ' ')
										+ ABSStringUtils.rightPad(res.getString("lblActive"), 12, ' ')
										+ ABSStringUtils.rightPad(res.getString("lblDate"), 12, ' ')
										+ ABSStringUtils.rightPad("", 12, ' '),
										proxyPL, logProcessing, loggingError);

				// LeftPad of a single dash to width 120 gives a divider of 120 dashes.
				ABSServerUtils.showMessage(ABSStringUtils.LeftPad("-", 120, '-'), proxyPL, logProcessing, loggingError);

				/** write headers of table to proxy **/
				proxyPL.setMessage(ABSStringUtils.rightPad(res.getString("lblCust"), 15, ' ')
										  + ABSStringUtils.rightPad(res.getString("lblDistrPoint"), 7, ' ')
										  + ABSStringUtils.rightPad(res.getString("lblProduct"), 15, ' ')
										  + ABSStringUtils.rightPad(res.getString("lblSize"), 15, ' ')
										  + ABSStringUtils.rightPad(res.getString("lblFinMethod"), 15, ' ')
										  + ABSStringUtils.rightPad(res.getString("lblDate"), 12, ' ')
										  + ABSStringUtils.rightPad(res.getString("lblNew"), 12, ' ')
										  + ABSStringUtils.rightPad(res.getString("lblStatus"), 12, ' '));

				// The same two header rows and the divider are also set directly on the listener.
				proxyPL.setMessage(ABSStringUtils.rightPad("", 15, ' ')
										  + ABSStringUtils.rightPad(res.getString("lblPoint"), 7, ' ')
										  + ABSStringUtils.rightPad("", 15, ' ')
										  + ABSStringUtils.rightPad("", 15, ' ')
										  + ABSStringUtils.rightPad(res.getString("lblMethod"), 15, ' ')
										  + ABSStringUtils.rightPad(res.getString("lblActive"), 12, ' ')
										  + ABSStringUtils.rightPad(res.getString("lblDate"), 12, ' ')
										  + ABSStringUtils.rightPad("", 12, ' '));

				proxyPL.setMessage(ABSStringUtils.LeftPad("-", 120, '-'));

				// The localized OK and exists status texts are passed in so the delivery-line
				// layer can write row statuses in the user's language. The return value is the
				// number of records handled.
				long record = pdStandardDeliveryLine.processRenewal(custMin, custMax,
																			fromDate, toDate, prodMin, prodMax,
																			minCluster, maxCluster, freq,
																			testRun, logProcessing,
																			res.getString("lblStatusOk"),
																			res.getString("lblStatusExists"), proxyPL);

				// When the count is zero, only the no-product-line message is written, without a
				// closing divider.
				if (record == 0) {
					ABSServerUtils.showMessage(res.getString("lblNoProductLine"), proxyPL, logProcessing, loggingError);
				} else {
					ABSServerUtils.showMessage(ABSStringUtils.LeftPad("-", 120, '-'), proxyPL, logProcessing, loggingError);
					ABSServerUtils.showMessage(res.getString("lblNrRowsCopied") + " " + record, proxyPL, logProcessing, loggingError);
				}
			}
		} catch (IOException ex) {
			// An IOException, for example from opening the log writer, is handed to the server
			// exception handler.
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Closing the writer here releases the file even when the renewal call throws
			// ServerArchipelException.
			try {
				if (logProcessing != null) {
					logProcessing.close();
				}
			} catch (Exception ex) {// not important if closing goes wrong: nothing can be done about it
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}// end of try-catch-finally
	}// end of method processRenewal()

	/**
	 * Any failure while reading the setting is logged, and the default of false is returned, so
	 * the run stops after the notice.
	 */
	private boolean isAllowDuplCPL() {
		boolean allowDuplCPL = false;
		try {
			/** whether creating duplicate lines of standard deliveries is allowed in the system **/
			allowDuplCPL = getBooleanSettingValue("ALLOWDUPLICATECPL");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting ALLOWDUPLICATECPL System setting");
		}
		return allowDuplCPL;
	}

	/**
	 * Formats whole numbers without grouping, so 1234567 is written as "1234567".
	 */
	private NumberFormat getNumberFormat0() {
		NumberFormat nf0 = NumberFormat.getInstance();
		nf0.setMinimumFractionDigits(0);
		nf0.setMaximumFractionDigits(0);
		nf0.setParseIntegerOnly(true);
		nf0.setGroupingUsed(false);
		return nf0;
	}

	/**
	 * With "CPLRenewal" the result is CPLRenewal_ followed by the 14-digit yyyyMMddHHmmss stamp
	 * and ".log". The file is placed in the processes subfolder of the log folder, and makeFolder
	 * is called first so the parent folder exists.
	 */
	protected File createLogFile(String fileName) {
		Calendar cal = ABSCalendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String logMask = sdf.format(cal.getTime());
		fileName = fileName + "_" + logMask + ".log";

		String folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
		HelperTools.makeFolder(folder);
		return new File(folder, fileName);
	}


}// end of class CPLRenewal
