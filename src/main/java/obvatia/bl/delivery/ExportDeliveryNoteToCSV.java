/*
 * Writes packing notes to CSV files in a directory read from the plant settings, a file per note,
 * with each row holding the note's header fields followed by the fields of one packing line. A
 * caller first calls one of the initialize overloads and then startExport. initialize stores the
 * note IDs and the progress listener, and reads the directory, file-name pattern, separator and
 * charset. startExport checks that the directory exists and hands the IDs to pdPackingNote.
 * exportPackingNote builds and writes one note's file, and reports progress and errors to the
 * listener and, when requested at initialize, to a buffer read through getStrExportResult.
 */
package obvatia.bl.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Export dispatch note data to csv file
 *
 */
@Scope(value = "prototype")
@Service
public class ExportDeliveryNoteToCSV implements MethodObject {

	/**
	 * Default separator, copied into the per-instance separator field; initialize may switch an
	 * instance to a semicolon.
	 */
	protected static String SEPARATOR = ",";
	/**
	 * IDs of the notes to export. When this is null or empty, startExport loads nothing, though in
	 * stand-alone mode it still starts and ends the progress process.
	 */
	private List<Long> packingNoteIDs;
	/**
	 * Message log that is created only when useStrExportResult is true.
	 */
	private StringBuffer strExportResult;
	private boolean useStrExportResult;
	
	/**
	 * Receives the ID list and this exporter in startExport.
	 */
	private PDPackingNote pdPackingNote;
	private String exportDirectory;
	/**
	 * Selects the file name layout in exportPackingNote. Value 1 and value 0 pick the two layouts
	 * commented there.
	 */
	private int exportFilenamePattern;
	/**
	 * Charset for every file writer. initialize resolves it from the EXPORTCHARSET setting, and
	 * uses setting value 0 when reading the settings throws.
	 */
	private Charset exportCharset;
	public static final String SPACE = " ";
	/**
	 * A pair of double quotes, written for a missing value so that an empty field still keeps its
	 * column.
	 */
	public static final String EMPTY = "\"\"";
	public static final String EXTENSION = ".CSV";
	public static final String FIELDWRAPERCHARACTER = "\"";
	/**
	 * Row terminator written after the last field of each line, whatever the platform.
	 */
	public static final String CRLF = "\r\n";
	
	/**
	 * Separator placed after every field of this instance: either the comma default or a semicolon
	 * when the CSVGRIDEXPORTSEPARATOR setting equals 2.
	 */
	private String separator = SEPARATOR; 
	
	/**
	 * Layout for date fields: year, month and day run together as eight digits.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Set up in initialize with at least two fraction digits. It is used for the two note totals.
	 */
	private NumberFormat numFormat2Decimals;

	/**
	 * Read once when the instance is created, so an export uses the session that was current at
	 * construction. Prototype scope gives each container lookup its own instance.
	 */
	private Session session = ServerSessionMgr.getCurrentSession();
	/**
	 * Receives progress and messages. setMessage and setErrorMessage skip it when it is null.
	 */
	private ProxyCallbackProgressListener proxyPL;	
	// A flag to determine if the function is called at once
	// (i.e. as the only method of this class) or along with other methods of this class
	private boolean standAloneProcess;
	/**
	 * Message texts. The bundle is loaded in initialize, so startExport and exportPackingNote need
	 * initialize to have run first.
	 */
	private ABSResourceBundle res;

	/**
	 * Source of the plant settings read in initialize.
	 */
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
	
	
	/**
	 * Initialize the export method.
	 */
	public void initialize(List<Long> packingNoteIDs, CallbackObject co) throws ServerArchipelException {
		// Delegates with message collection off, then marks the run as stand-alone. In that mode
		// startExport and exportPackingNote drive the progress bar themselves: start, unit count,
		// increments and end. Only this overload sets the flag.
		initialize(packingNoteIDs, new ProxyCallbackProgressListener(co));
		standAloneProcess = true;
	} //-------------------------------------------------------------


	/**
	 * @see #initialize(List, CallbackObject)
	 */
	public void initialize(List<Long> packingNoteIDs, ProxyCallbackProgressListener proxyPL) throws ServerArchipelException {
		// Like the stand-alone overload, but it leaves standAloneProcess as it is, so the caller
		// owns the progress process.
		initialize(packingNoteIDs, proxyPL, false);
	} //-------------------------------------------------------------


	/**
	 * @param useStrExportResult if <code>true</code>, then the progress and error messages will be collected to
	 * the variable strExportResult.
	 * 
	 * @see #initialize(List, CallbackObject)
	 */
	public void initialize(List<Long> packingNoteIDs, ProxyCallbackProgressListener proxyPL, boolean useStrExportResult) throws ServerArchipelException {
		this.packingNoteIDs = packingNoteIDs;
		this.proxyPL = proxyPL;
		this.useStrExportResult = useStrExportResult;
		// The result buffer is created only when collection is requested.
		if (useStrExportResult) {
			strExportResult = new StringBuffer();
		}
		
		// Charset setting value kept if any settings lookup throws.
		int chset = 0;
		// All four settings are read in one try block. A failure at any step leaves the later
		// values unread and only resets the charset setting to 0.
		try {
			Plant pl = session.getCurrentBusinessUnit().getPlant();
			exportDirectory		   = systemSettingsAndModulesMgr.getStringSettingValue(pl, "EXPDIRDELNOTEINFO");
			exportFilenamePattern  = systemSettingsAndModulesMgr.getIntSettingValue(pl, "EXPFILENAMEDELNOTEINFO");
			
			// A setting value of 2 selects a semicolon; any other value keeps the comma.
			if(systemSettingsAndModulesMgr.getIntSettingValue(pl, "CSVGRIDEXPORTSEPARATOR") == 2){
				this.separator = ";";
			}
			
			chset = systemSettingsAndModulesMgr.getIntSettingValue(pl, "EXPORTCHARSET");		
		} catch (Exception ex) {
			chset = 0;
		}
		// ABSStringUtils maps the numeric setting to a charset name, and Charset.forName resolves
		// that name.
		exportCharset = Charset.forName(ABSStringUtils.getCharsetForSystemSetting(chset));
		res = ABSResourceBundle.getBundle("DeliveryNote_Res");
		// Number format for the default locale. With a minimum of two fraction digits, 12.5 prints
		// as 12.50 and 3 prints as 3.00 in an English locale.
		numFormat2Decimals = NumberFormat.getInstance();
		numFormat2Decimals.setMinimumFractionDigits(2);
	} //-------------------------------------------------------------

	
	/**
	 * Exports header and line data of the packing notes to CSV files in the export directory;
	 * the header data are repeated on every line.
	 */
	public void startExport() throws ServerArchipelException {
		
		//check if the export directory exists
		File dir = new File(exportDirectory);
		// A missing directory is reported and ends the run before any note is loaded. In
		// stand-alone mode the progress process is closed here.
		if (!dir.exists() ) {
			setErrorMessage( res.getString("InvalidEXPDIRDELNOTEINFOvalue1") + SPACE + exportDirectory + SPACE + res.getString("InvalidEXPDIRDELNOTEINFOvalue2"));
			if (standAloneProcess) {
			    proxyPL.endProcess(session);
			}
			return;
		}
			
		// The progress bar gets one unit per note ID. exportPackingNote adds one increment for
		// each note it skips or writes.
		if (standAloneProcess) {
    	    proxyPL.startProcess();
    	    proxyPL.setNoOfUnitsBar(packingNoteIDs != null ? packingNoteIDs.size() : 0);
		}   
		
		// Passes the IDs and this exporter to the loader.
		if (packingNoteIDs != null && !packingNoteIDs.isEmpty()) {
			pdPackingNote.loadAndExportPackingNotesToCSV(packingNoteIDs, this);
		}
		 
    	// Ending the process here also happens when no IDs were given.
    	if (standAloneProcess) {
    		 proxyPL.endProcess(session);
    	}
	} //-------------------------------------------------------------


	/**
	 * Writes one note as a CSV file; a null note is ignored.
	 */
	public void exportPackingNote(PackingNote pn) throws ServerArchipelException{
		
		if(pn == null)
			return;

		String filename = null;
		DateFormat formatter = null;
		
		// The master account and its relation feed only the file name of layout 1.
		MasterAccount mc = pn.getDeliveryPoint().getCustomer().getMasterAccount();
		int maRelation = pn.getDeliveryPoint().getCustomer().getMasterAccountRelation();
		
		// Example for layout 1: note 1234, process unit code P1, relation 3 with master account
		// 55, and customer 900 give timestamp_1234_P1_55_900.CSV. With any other relation, or no
		// master account, the account part is twelve zeros.
		if(exportFilenamePattern == 1) { // yyMMdd_HHmmssSSS_NoteNumber_ProcessBUCode_MasterAccountNumber_CustomerNumber

			formatter = new SimpleDateFormat("yyMMdd_HHmmssSSS");
			filename = formatter.format(new Date())+"_";
			filename = filename.concat(pn.getNoteNumber()+"_"+pn.getProcessBU().getCode()+"_");
			filename = filename.concat( (mc!=null && maRelation==3) ? String.valueOf(mc.getNumber()) : "000000000000");
			filename = filename.concat("_"+pn.getDeliveryPoint().getCustomer().getNumber());
			
		} else if(exportFilenamePattern == 0) { // NoteNumber_ProcessBUCode_yyMMdd_HHmmss 
			filename = pn.getNoteNumber()+"_"+pn.getProcessBU().getCode()+"_";
			formatter = new SimpleDateFormat("yyMMdd_HHmmss");
			filename = filename.concat(formatter.format(new Date()));
		}
		
		filename = filename.concat(EXTENSION);
		
    	FileOutputStream fos = null;
    	OutputStreamWriter osw = null;

		try {	
			// Customers not flagged for export are skipped after the file name is built but before
			// any file is opened. A skipped note still counts toward the progress bar.
			if(pn.getDeliveryPoint().getCustomer().isExportDelNoteInfo() == false){
				setMessage(res.getString("SkippedDelNoteNo1") + SPACE + pn.getNoteNumber() + res.getString("SkippedDelNoteNo2"));
				if (standAloneProcess) {
					proxyPL.incrementBar(); 
				}
				return;
			}
			
	        File file = new File(exportDirectory, filename);
	        // The stream opens in append mode when the file already exists, so new rows follow the
	        // existing content; otherwise a new file is created.
	        fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
	        osw = new OutputStreamWriter(fos, exportCharset);
			
			// This message goes to the listener only; the false flag keeps it out of the collected
			// result buffer.
			setMessage(res.getString("ExportingDelNoteNo") + SPACE + pn.getNoteNumber() + ".", false);
			
			// The header part is built once per note and put in front of every line row. Each
			// header field ends with the separator, so the line fields follow directly.
			StringBuffer sbuffHeader = new StringBuffer();
			
			sbuffHeader.append(getTextToPrint(pn.getNoteNumber())).append(separator); //HeaderFieldA_N
			sbuffHeader.append(getTextToPrint(pn.getSequenceNumber())).append(separator); //HeaderFieldA_A
			sbuffHeader.append(getTextToPrint(pn.getReferenceNumber())).append(separator); //HeaderFieldA_B
			sbuffHeader.append(getTextToPrint(pn.getCorrectedNoteNumber())).append(separator); //HeaderFieldB_N
			// A consignment number of zero or less is written as an empty field.
			if(pn.getConsignmentNoteNr() > 0){
				sbuffHeader.append(getTextToPrint(pn.getConsignmentNoteNr())).append(separator); //ConsignmentNoteNumber
			}else{
				sbuffHeader.append(getEmptyFields(1)); //ConsignmentNoteNumber
			}
			sbuffHeader.append(getTextToPrint(pn.getBulkPackingNoteNumber())).append(separator); //HeaderFieldB_A
			sbuffHeader.append(getTextToPrint(pn.getDeliveryPoint().getCustomer().getNumber())).append(separator); //HeaderFieldC_Number
			sbuffHeader.append(getTextToPrint(pn.getDepartment().getNumber())).append(separator); //HeaderFieldC_Name
			sbuffHeader.append(getTextToPrint(pn.getDistributionPoint().getDistributionPointNumber())).append(separator); //HeaderFieldC_DistributionPointNumber
			sbuffHeader.append(getTextToPrint(pn.getDeliveryPoint().getCode())).append(separator); //HeaderFieldC_DeliveryPointCode
			sbuffHeader.append(getTextToPrint(pn.getDistributionPoint().getCostCenter().getCode())).append(separator); //HeaderFieldC_CostCenterCode
			// An optional reference that is absent is replaced by getEmptyFields with as many
			// columns as it would fill, which keeps the column count of every row fixed.
			if(pn.getFreeOfChargeReason() != null){
				sbuffHeader.append(getTextToPrint(pn.getFreeOfChargeReason().getCode())).append(separator); //HeaderFieldC_Orderer
			}else{
				sbuffHeader.append(getEmptyFields(1)); //HeaderFieldC_Orderer
			}
			sbuffHeader.append(getTextToPrint(pn.getProductionDate())).append(separator); //HeaderFieldD_ProductionDate
			sbuffHeader.append(getTextToPrint(pn.getDeliveryDate())).append(separator); //HeaderFieldD_DeliveryDate
			sbuffHeader.append(getTextToPrint(pn.getOriginalDate())).append(separator); //HeaderFieldD_OriginalDate
			sbuffHeader.append(getTextToPrint(pn.getYear())).append(separator); //HeaderFieldD_Year
			sbuffHeader.append(getTextToPrint(pn.getWeek())).append(separator); //HeaderFieldD_Week
			sbuffHeader.append(getTextToPrint(pn.getDayNumber())).append(separator); //HeaderFieldD_DayOfTheWeek
			sbuffHeader.append(getTextToPrint(pn.getReturnDateLoan())).append(separator); //HeaderFieldD_ContractEndDate
			sbuffHeader.append(getTextToPrint(pn.getPlantDepartment().getDescription())).append(separator); //HeaderFieldE_DispatchingDept
			sbuffHeader.append(getTextToPrint(pn.getTransportArticle().getDescription(session.getCurrentLanguage()))).append(separator); //HeaderFieldF_TransportArticle
			sbuffHeader.append(getTextToPrint(pn.getProcessBU().getCode())).append(separator); //HeaderFieldG_ProcessingEntity
			sbuffHeader.append(getTextToPrint(pn.getInvoiceBU().getCode())).append(separator); //HeaderFieldG_InvoicingEntity

			if(pn.getRoute() != null){
				sbuffHeader.append(getTextToPrint(pn.getRoute().getRouteNumber())).append(separator); //HeaderFieldH_Route
				sbuffHeader.append(getTextToPrint(pn.getRoute().getDescription())).append(separator); // route description
			}else{
				sbuffHeader.append(getEmptyFields(2)); //HeaderFieldH_Route & Description
			}
			
			// A stop number of 0 is written; only a negative value gives an empty field.
			if(pn.getStopNumber() >= 0){
				sbuffHeader.append(getTextToPrint(pn.getStopNumber())).append(separator); //HeaderFieldH_Stop
			}else{
				sbuffHeader.append(getEmptyFields(1)); //HeaderFieldH_Stop
			}
			sbuffHeader.append(getTextToPrint(pn.getOccupancy())).append(separator); //HeaderFieldH_OccupacyLevel
			// Boolean flags are written as Y or N.
			sbuffHeader.append(getTextToPrint(pn.isStraightEvenReturn()?"Y":"N")).append(separator); //HeaderFieldI_FlatReturn
			sbuffHeader.append(getTextToPrint(pn.isShowOnInvoiceAppendix()?"Y":"N")).append(separator); //HeaderFieldI_ShowOnInvoiceAppendix
			sbuffHeader.append(getTextToPrint(pn.isPickListPrinted()?"Y":"N")).append(separator); //HeaderFieldI_PickList
			sbuffHeader.append(getTextToPrint(pn.getInvoiceStatus())).append(separator); //HeaderFieldI_Status
			sbuffHeader.append(getTextToPrint(pn.getNumberOfColli())).append(separator); //HeaderFieldI_NumberOfCollies
			sbuffHeader.append(getTextToPrint(pn.isPricesCalculated()?"Y":"N")).append(separator); //HeaderFieldI_Calculated
			// The totals go through the two-decimal format, and getTextToPrint turns any grouping
			// commas into spaces. For example, 1234.5 prints as "1 234.50" in an English locale.
			sbuffHeader.append(getTextToPrint(numFormat2Decimals.format(pn.getTotalAmountExcludingVat()))).append(separator); //HeaderFieldJ_TotalVorGutschrift
			sbuffHeader.append(getTextToPrint(numFormat2Decimals.format(pn.getTotalAmount()))).append(separator); //HeaderFieldK_TotalNachGutschrift

			// Loop through all the packing lines
			Iterator it = pn.getAllPackingNoteLines().iterator();
			PackingNoteLine pnl;
			// One buffer is reused for all lines and cleared at the start of each pass.
			StringBuffer sbuff = new StringBuffer();
			while (it.hasNext()) {
				
				pnl = (PackingNoteLine) it.next();
				
				sbuff.delete(0, sbuff.length());
				sbuff.append(getTextToPrint(pnl.getProduct().getCode())).append(separator); //ProductCode
				sbuff.append(getTextToPrint(pnl.getProduct().getDescription(session.getCurrentLanguage()))).append(separator); //ProductDescription
				sbuff.append(getTextToPrint(pnl.getCustomCode())).append(separator); //CustomCode
				sbuff.append(getTextToPrint(pnl.getCustomDesc())).append(separator); //CustomDescription
				sbuff.append(getTextToPrint(pnl.getSizeDefinition().getDescription(session.getCurrentLanguage()))).append(separator); //SizeCode
				sbuff.append(getTextToPrint(pnl.getFinishingMethod().getDescription(session.getCurrentLanguage()))).append(separator); //FinishingCode
				sbuff.append(getTextToPrint(pnl.getPackingSequence())).append(separator); //PackingSequence
				sbuff.append(getTextToPrint(pnl.getLocation())).append(separator); //OriginCountry
				sbuff.append(getTextToPrint(pnl.getOrigin())).append(separator); //Origin
				sbuff.append(getTextToPrint(pnl.getPutUpType())).append(separator); //PutUpType
				sbuff.append(getTextToPrint(pnl.getStandardAmount())).append(separator); //TheoreticQuantity
				sbuff.append(getTextToPrint(pnl.getVariationAmount())).append(separator); //Variation
				sbuff.append(getTextToPrint(pnl.getToBeDeliveredAmount())).append(separator); //ActualQuantity
				sbuff.append(getTextToPrint(pnl.getDeliveredAmount())).append(separator); //FactureerQty
				// The external quantity is the delivered amount minus the internal quantity; for
				// example, 10 delivered with 3 internal gives 7.
				sbuff.append(getTextToPrint(pnl.getDeliveredAmount()-pnl.getDeliveredCogQty())).append(separator); //Extern Qty
				sbuff.append(getTextToPrint(pnl.getDeliveredCogQty())).append(separator); //Intern Qty
				sbuff.append(getTextToPrint(pnl.getReplacementQty())).append(separator); //ReplacementQty
				sbuff.append(getTextToPrint(pnl.getAutoReplacementQty())).append(separator); //AutoReplacementQty
				sbuff.append(getTextToPrint(pnl.getUpdateRentQty())).append(separator); //UpdateQty
				sbuff.append(getTextToPrint(pnl.getNoChargeFirstIssue())).append(separator); //NoChargeFirstIssue
				sbuff.append(getTextToPrint(pnl.getNoChargeFirstIssueCog())).append(separator); //NoChargeFirstIssueCog
				sbuff.append(getTextToPrint(pnl.getNoChargeActiveSeason())).append(separator); //NoChargeActiveSeason
				sbuff.append(getTextToPrint(pnl.getBundleQty())).append(separator); //BundleQty
				sbuff.append(getTextToPrint(pnl.getScannedBundles())).append(separator); //ScannedBundles
				sbuff.append(getTextToPrint(pnl.getNoDeliveryAmount())).append(separator); //NoDelivery
				sbuff.append(getTextToPrint(pnl.getNoChargePrevRejected())).append(separator); //NoChargePreviousRejected
				sbuff.append(getTextToPrint(pnl.getNoChargePrevShortage())).append(separator); //NoChargePreviousShortage

				if(pnl.getAdjustmentReason() != null){
					sbuff.append(getTextToPrint(pnl.getAdjustmentReason().getCode())).append(separator); //AdjustReason
					sbuff.append(getTextToPrint(pnl.getAdjustmentReason().getDescription(session.getCurrentLanguage()))).append(separator); //AdjustReasonDesc
				}else{
					sbuff.append(getEmptyFields(2)); //AdjustReason
				}
				
				if(pnl.getFreeOfChargeReason() != null){
					sbuff.append(getTextToPrint(pnl.getFreeOfChargeReason().getCode())).append(separator); //Orderer
					sbuff.append(getTextToPrint(pnl.getFreeOfChargeReason().getDescription(session.getCurrentLanguage()))).append(separator); //OrdererDesc
				}else{
					sbuff.append(getEmptyFields(2)); //Orderer
				}
				
				sbuff.append(getTextToPrint(pnl.getTaxGroupCode())).append(separator); //TaxGroupCode

				sbuff.append(getTextToPrint(pnl.getTaxPercentage())).append(separator); //TaxPercentage

				if(pnl.getPrice() != null){
					sbuff.append(getTextToPrint(pnl.getPrice())).append(separator); //SellingPrice
				}else{
					sbuff.append(getEmptyFields(1)); //SellingPrice
				}
				
				sbuff.append(getTextToPrint(pnl.getDiscount())).append(separator); //DiscountPercentage
				
				if(pnl.getPriceCOG() != null){
					sbuff.append(getTextToPrint(pnl.getPriceCOG())).append(separator); //PriceCog 
				}else{
					sbuff.append(getEmptyFields(1)); //PriceCog 
				}
				
				sbuff.append(getTextToPrint(pnl.getAmount())).append(separator); //LineAmount
				
				if(pnl.getInvoiceHeader() != null){
					// The invoice number is the last field of the row and has no trailing
					// separator, so the row ends with this quoted value followed by CRLF.
					sbuff.append(getTextToPrint(pnl.getInvoiceHeader().getInvoiceNumber())); // invoicenumber
				}else{
					sbuff.append(EMPTY); // invoicenumber
				}
				
				sbuff.append(CRLF); // end of line

				// insert line
				try {
					// Each row is the header text followed by the line fields. A failed row is
					// reported with the note, product, size, finishing and cost center, and the
					// loop goes on with the next line.
					osw.write(sbuffHeader.toString().concat(sbuff.toString()));
				} catch (IOException iox) {
					String msg = res.getString("ErrorExportingLine1") + SPACE + pn.getNoteNumber() + SPACE + 
					res.getString("ErrorExportingLine2") + pnl.getProduct().getCode() + ", " +
					pnl.getProduct().getDescription(session.getCurrentLanguage()).getDescription() + 
					res.getString("ErrorExportingLine3") + pnl.getSizeDefinition().getDescription(session.getCurrentLanguage()).getDescription() + 
					SPACE + res.getString("ErrorExportingLine4") + 
					pnl.getFinishingMethod().getDescription(session.getCurrentLanguage()).getDescription() +
					res.getString("ErrorExportingLine5") + 
					pn.getDistributionPoint().getCostCenter().getCode() + "!";
					setErrorMessage(msg);
				}
			}

			// Flushing and closing happen before the success messages are sent. A failure here
			// goes to the IOException handler below.
			osw.flush();
			osw.close();

			setMessage(res.getString("FinishedDelNote") + SPACE + pn.getNoteNumber() + ".");
			setMessage(res.getString("CreatedFile1")+SPACE+filename+SPACE+res.getString("CreatedFile2")+SPACE+exportDirectory);
			
			if (standAloneProcess) {
				proxyPL.incrementBar(); 
			}
		} catch (FileNotFoundException fnfe) {
			// The file could not be opened. The error is reported, stand-alone progress is ended,
			// and the exception goes to the server handler. This catch must come before the
			// IOException one because FileNotFoundException is a subclass of IOException.
			setErrorMessage(res.getString("ErrorCreatingFile1")+SPACE+filename+SPACE+res.getString("ErrorCreatingFile2")+SPACE+exportDirectory);
			if (standAloneProcess) {
			    proxyPL.endProcess(session);
			}
			ExceptionHandlerServer.handle(fnfe);
		} catch (IOException iox) {
			// Other write failures are reported and handed over in the same way.
			setErrorMessage(res.getString("ErrorCreatingFile1")+SPACE+filename+SPACE+res.getString("ErrorCreatingFile2")+SPACE+exportDirectory);
			if (standAloneProcess) {
			    proxyPL.endProcess(session);
			}
			ExceptionHandlerServer.handle(iox);
		} finally {
			// Runs on every path, including the skip return, where both streams are still null.
			// Errors while closing are only logged.
			try {
		        if (fos != null)
		            fos.close();
		        if (osw != null)
		        	osw.close();
			} catch (IOException iox) {
				ExceptionHandlerServer.handleWithLogOnly(iox, "");
			}
		}
	}//-------------------------------------------------------------
	
	/**
	 * A null description becomes the empty field; otherwise the description text is quoted through
	 * the String overload.
	 */
	private String getTextToPrint(DescriptionObject dObj){
		if(dObj == null){
			return EMPTY;
		}else{
			return getTextToPrint(dObj.getDescription());
		}
	}//-------------------------------------------------------------

	/**
	 * A date is formatted with sdf and then quoted through the String overload.
	 */
	private String getTextToPrint(java.sql.Date date){
		if(date == null){
			return EMPTY;
		}else{
			return getTextToPrint(sdf.format(date));
		}
	}//-------------------------------------------------------------
	
	/**
	 * Wraps the text in quotes and replaces each comma with a space, so A,B becomes "A B".
	 */
	private String getTextToPrint(String text){
		if(text == null){
			return EMPTY;
		}else{
			return FIELDWRAPERCHARACTER+text.replace(',', ' ')+FIELDWRAPERCHARACTER; // replace , by a space
		}
	}//-------------------------------------------------------------
	
	/**
	 * Numbers are quoted too, so 42 becomes "42".
	 */
	private String getTextToPrint(long number){
		return FIELDWRAPERCHARACTER+number+FIELDWRAPERCHARACTER;
	}//-------------------------------------------------------------
	
	/**
	 * Uses Java's default text for a double, so 2.5 becomes "2.5" and 3 becomes "3.0".
	 */
	private String getTextToPrint(double number){
		return FIELDWRAPERCHARACTER+number+FIELDWRAPERCHARACTER;
	}//-------------------------------------------------------------
	
	/**
	 * Unboxes the value before formatting. The price callers check for null before calling this.
	 */
	private String getTextToPrint(Double number){
		return FIELDWRAPERCHARACTER+number.doubleValue()+FIELDWRAPERCHARACTER;
	}//-------------------------------------------------------------
	
	/**
	 * Produces noOfFields empty fields, each followed by the separator; for example, 2 with a
	 * comma gives "","",.
	 */
	private String getEmptyFields(int noOfFields){
		StringBuffer sbuf = new StringBuffer(noOfFields);
		for(int i = 0; i < noOfFields; ++i){
			sbuf.append(EMPTY);			
			sbuf.append(separator);
		}
		return sbuf.toString();
	}//-------------------------------------------------------------
	

	/**
	 * Sends the message to the listener when one is present, and appends it to the result buffer
	 * when collection is on.
	 */
	private void setMessage(String msg) {
		if (proxyPL != null)
			proxyPL.setMessage(msg);
		if (useStrExportResult) {
			strExportResult.append(msg + "\n");
		}
	} //-------------------------------------------------------------


	/**
	 * Like setMessage(String), but appends to the buffer only when appendMsg is true.
	 */
	private void setMessage(String msg, boolean appendMsg) {
		if (proxyPL != null)
			proxyPL.setMessage(msg);
		if (appendMsg == true && useStrExportResult) {
			strExportResult.append(msg + "\n");
		}
	} //-------------------------------------------------------------

	
	/**
	 * Error version of setMessage, using the listener's error channel.
	 */
	private void setErrorMessage(String msg) {
		if (proxyPL != null)
			proxyPL.setErrorMessage(msg);
		if (useStrExportResult) {
			strExportResult.append(msg + "\n");
		}
	} //-------------------------------------------------------------


	/**
	 * Replaces the ID list used by the next startExport.
	 */
	public void setPackingNoteIDs(List<Long> packingNoteIDs) {
		this.packingNoteIDs = packingNoteIDs;
	}


	public List<Long> getPackingNoteIDs() {
		return packingNoteIDs;
	}

	
	/**
	 * Returns the collected messages, one per line.
	 */
	public String getStrExportResult() {
		return strExportResult.toString();
	}

} //=============================================================
