package obvatia.bl.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.ScanProcedures;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the importers of the files garment dispensers leave for a customer, in the folder
 * &lt;import folder&gt;/&lt;customer number&gt;. The importer of the customer's dispenser interface
 * (type) picks the files; each line of a file is one event on a garment:
 * <ul>
 * <li>Kannegiesser (IMPORT_KR): event;ID code;wearer number;yyyyMMddHHmmss, event 1 issued to the
 * wearer, 2 returned by him;</li>
 * <li>Unimat (IMPORT_UNIMAT, issues) and Unimat check-in (IMPORT_UNIMAT_CHECKIN, returns): ID
 * code;wearer number;yyyyMMddHHmmss.</li>
 * </ul>
 * Empty lines are skipped; a line that cannot be read or names no unique item is rejected. A file
 * read moves to &lt;import folder&gt;/Done (to Error when lines were rejected), renamed with the
 * customer number and the moment of the import.
 */
public abstract class GDImporter implements MethodObject {

	/**
	 * 14 digits without separators. Any other length or form fails to parse and rejects the line.
	 */
	private static final DateTimeFormatter EVENT_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	/**
	 * Used in renamed files. It contains no colons, which some file systems do not allow in names.
	 */
	private static final DateTimeFormatter RENAME_TIME = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");

	/** The interface type of the importer (the customer's dispenser interface). */
	protected int type;
	/** The folder of the customer's files, and its path. */
	protected File file;
	protected String path;
	/** The import folder, where the Done and Error folders are. */
	private String importFolder;
	protected ABSResourceBundle res;
	/** Whether an importable file was found. */
	protected boolean findFile;
	/** Of the last file imported: lines imported (0), rejected (1) and read (2). */
	protected List<Integer> pairImportedAndErrors;
	/** Whether lines of the last file were rejected. */
	protected boolean hasProcessedErrors;
	protected int noOfImportedLinesPerFile;
	protected int noOfImportedLines;
	protected int noOfErrors;

	/**
	 * Must run before any import. Every log message reads res, so a null res would throw.
	 */
	void postConstruct() throws ServerArchipelException {
		res = ABSResourceBundle.getBundle("GarmentDispenserImport_Res", getCurrentLocale());
	}

	/**
	 * Imports the customer's files found in the folder set by importFiles.
	 */
	public abstract void importInfo(ScheduledProcessLogFile log, Customer customer, String processPath, boolean isExportSecondary,
			CustomerGarmentDispenser customerGarmentDispenser, ScanProcedures scanProcedures, PlantProcess plantprocess)
			throws ServerArchipelException;

	/**
	 * Imports the files of the customer from processPath/&lt;customer number&gt; (made when
	 * missing); returns whether a file was found.
	 */
	public boolean importFiles(ScheduledProcessLogFile log, Customer customer, String processPath, boolean isExportSecondary,
			CustomerGarmentDispenser customerGarmentDispenser, ScanProcedures scanProcedures, PlantProcess plantprocess)
			throws ServerArchipelException {
		// Kept for renameFile, which puts Done and Error beside the customer folders, not inside
		// them.
		importFolder = processPath;
		// Ends with a separator so file names can be appended directly.
		path = processPath + File.separatorChar + customer.getNumber() + File.separatorChar;
		file = new File(path);
		// mkdirs also makes missing parents. The run stops with status 3 only when the folder
		// neither exists nor can be made.
		if (!file.isDirectory() && !file.mkdirs()) {
			log.addMessageLinePlusNewLine(res.getString("msgErrCreatingDir") + " " + path);
			plantprocess.setStatus(3);
			return false;
		}
		// Reset for each call. importInfo sets it when it finds a file, and it is returned right
		// after.
		findFile = false;
		importInfo(log, customer, processPath, isExportSecondary, customerGarmentDispenser, scanProcedures, plantprocess);
		return findFile;
	}

	/**
	 * Imports the lines of the file; returns the lines imported, rejected and read.
	 */
	protected List<Integer> importGDInformation(ScheduledProcessLogFile log, String gdPath, Customer customer, int importType,
			boolean isExportSecondary, Plant plant, ScanProcedures scanProcedures, CustomerGarmentDispenser customerGarmentDispenser)
			throws ServerArchipelException {
		int imported = 0;
		int rejected = 0;
		int read = 0;
		// UTF-8 only. Bytes that are not valid UTF-8 throw an IOException: lines imported before
		// that stay imported, and the catch adds one rejection.
		try (BufferedReader reader = Files.newBufferedReader(new File(gdPath).toPath(), StandardCharsets.UTF_8)) {
			String line;
			int lineNumber = 0;
			while ((line = reader.readLine()) != null) {
				// Counts blank lines too, so the numbers logged match the lines in the file.
				lineNumber++;
				if (line.trim().isEmpty())
					continue;
				// Blank lines are not counted as read. A file of 5 lines with one blank and one
				// bad gives read 4, imported 3, rejected 1.
				read++;
				String error = importLine(line.trim(), customer, importType, isExportSecondary, scanProcedures);
				if (error == null) {
					imported++;
				} else {
					rejected++;
					log.addMessageLinePlusNewLine(res.getString("msgLine") + " " + lineNumber + ": " + error);
				}
			}
		} catch (IOException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			log.addMessageLinePlusNewLine(res.getString("msgErrReadingFile") + " " + gdPath);
			// A read failure counts as one rejection so hasProcessedErrors is set.
			rejected++;
		}
		// Reflects this file only and is overwritten on each call.
		hasProcessedErrors = rejected > 0;
		// Index 0 imported, 1 rejected, 2 read. Callers index into this order.
		List<Integer> result = new ArrayList<>();
		result.add(imported);
		result.add(rejected);
		result.add(read);
		return result;
	}

	/**
	 * Processes one line; returns why it is rejected, or null when it was imported.
	 */
	private String importLine(String line, Customer customer, int importType, boolean isExportSecondary, ScanProcedures scanProcedures) {
		// Limit -1 keeps trailing empty fields, so "code;12;" has three fields. The empty time
		// then fails to parse instead of the field count shrinking.
		String[] fields = line.split(";", -1);
		int event;
		int first;
		// For Kannegiesser the event is field 0, so the other fields start one further on.
		if (importType == GarmentDispenserImportTypes.IMPORT_KR.getType()) {
			if (fields.length != 4)
				return res.getString("msgInvalidLine") + " " + line;
			try {
				event = Integer.parseInt(fields[0].trim());
			} catch (NumberFormatException e) {
				return res.getString("msgInvalidLine") + " " + line;
			}
			first = 1;
		} else {
			if (fields.length != 3)
				return res.getString("msgInvalidLine") + " " + line;
			// For the Unimat types the event comes from the type, not the line. Check-in means
			// return; any other type means issue.
			event = importType == GarmentDispenserImportTypes.IMPORT_UNIMAT_CHECKIN.getType() ? ScanProcedures.GD_EVENT_RETURN
					: ScanProcedures.GD_EVENT_ISSUE;
			first = 0;
		}
		String idCode = fields[first].trim();
		Timestamp eventTime;
		try {
			// Parsed without a zone, so the time is taken as the server's local time.
			eventTime = Timestamp.valueOf(LocalDateTime.parse(fields[first + 2].trim(), EVENT_TIME));
		} catch (DateTimeParseException e) {
			return res.getString("msgInvalidLine") + " " + line;
		}
		// Checked after the time, so a Kannegiesser line with a bad time reports an invalid line
		// rather than an invalid event.
		if (event != ScanProcedures.GD_EVENT_ISSUE && event != ScanProcedures.GD_EVENT_RETURN)
			return res.getString("msgInvalidEvent") + " " + event;
		try {
			// A null result means no unique item has this ID code. Only the line is rejected.
			if (scanProcedures.processGarmentDispenserEvent(event, idCode, isExportSecondary, customer, eventTime) == null)
				return res.getString("msgUnknownIDCode") + " " + idCode;
		} catch (ServerArchipelException e) {
			// A processing failure rejects only this line, with the exception's message, and
			// reading goes on.
			return e.getMessage();
		}
		return null;
	}

	/**
	 * Moves the file read to the Done folder of the import folder, to Error when lines were rejected
	 * (errors above 0), named &lt;name&gt;_&lt;customer number&gt;_&lt;moment&gt; with the
	 * extension.
	 */
	protected void renameFile(ScheduledProcessLogFile log, String strCustomerNumber, String importFileName, File importFile, String extension,
			int errors) throws ServerArchipelException {
		// Any rejection sends the whole file to Error, including the lines already imported.
		File target = new File(importFolder, errors > 0 ? "Error" : "Done");
		// The index must be above 0, so ".csv" keeps its whole name as base. Example: "scan.2.txt"
		// for customer 1001 with extension ".txt" becomes "scan.2_1001_<moment>.txt".
		String baseName = importFileName.lastIndexOf('.') > 0 ? importFileName.substring(0, importFileName.lastIndexOf('.')) : importFileName;
		String newName = baseName + "_" + strCustomerNumber + "_" + LocalDateTime.now().format(RENAME_TIME) + extension;
		try {
			Files.createDirectories(target.toPath());
			// REPLACE_EXISTING: a file with the same base name for the same customer, moved within
			// the same second, overwrites the earlier one.
			Files.move(importFile.toPath(), new File(target, newName).toPath(), StandardCopyOption.REPLACE_EXISTING);
			log.addMessageLinePlusNewLine(res.getString("msgFileMoved") + " " + target.getPath() + File.separatorChar + newName);
		} catch (IOException e) {
			// A failed move is only logged, not thrown, and the file stays where it was.
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			log.addMessageLinePlusNewLine(res.getString("msgErrMovingFile") + " " + importFile.getPath());
		}
	}
}
