/*
 * Imports garment dispenser files from the inherited import folder, processing the oldest first.
 * It accepts the files named IMPORTKR and the 12-character files that start with R and carry a
 * timestamp. Invalid names are logged and set the plant process status to 3. When the dispenser
 * interface is 2, valid files go through importGDInformation. Its counters (imported, rejected,
 * read) update the inherited totals and the log, and then renameFile is called on the file.
 */
package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.scan.ScanProcedures;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GDImporterInterfaceKannegiesser extends GDImporter {

    @PostConstruct
    @Override
    void postConstruct() throws ServerArchipelException {
        super.postConstruct();
        // Set after super.postConstruct() so the subclass value overrides whatever the base
        // initialisation assigns.
        type = 2;
    }

    @Override
    public void importInfo(ScheduledProcessLogFile log, Customer customer, String processPath, boolean isExportSecondary,
                                        CustomerGarmentDispenser customerGarmentDispenser, ScanProcedures scanProcedures, PlantProcess plantprocess) throws ServerArchipelException {
        // Entries named TMP in any letter case are never listed, so they are not reported as
        // invalid names.
        FilenameFilter fileNameFilter = (dir, name) -> !"TMP".equalsIgnoreCase(name);
        File[] importFiles = file.listFiles(fileNameFilter);
        String strCustomerNumber = String.valueOf(customer.getNumber());
        // oldest files first
        Arrays.sort(importFiles, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));
        for (int idx = 0; idx < importFiles.length; idx++) {
            String importFileName = importFiles[idx].getName();
            boolean invalidImportFileName = true;
            // IMPORTKR.dat is always accepted, but IMPORTKR.txt only when the dispenser is not
            // enhanced.
            if ((!customerGarmentDispenser.isEnhanced() && "IMPORTKR.txt".equalsIgnoreCase(importFileName)) ||
                    ("IMPORTKR.dat".equalsIgnoreCase(importFileName))) {
                invalidImportFileName = false;
            } else if (importFileName.length() == 12 && importFileName.startsWith("R") && importFileName.toLowerCase().endsWith(".dat")) {
                invalidImportFileName = false;
                //if the file name has 12 characters, the characters after the leading "R" must represent month, day, hour, minute
                try {

                    // Example: "R3150930.dat" gives month "3", day "15", hour "09" and minutes
                    // "30", which all pass the range checks; characters 8 to 11 are the ".dat"
                    // suffix.
                    String month = importFileName.substring(1, 2);
                    String day = importFileName.substring(2, 4);
                    String hour = importFileName.substring(4, 6);
                    String mins = importFileName.substring(6, 8);

                    // The letters A, B and C short-circuit before parsing; any other non-digit
                    // makes Integer.valueOf throw NumberFormatException, which is caught below.
                    boolean validMonth = "A".equals(month) || "B".equals(month) || "C".equals(month) || (Integer.valueOf(month) >= 1 && Integer.valueOf(month) <= 9);
                    boolean validDay = (Integer.valueOf(day) >= 1 && Integer.valueOf(day) <= 31);
                    boolean validHour = (Integer.valueOf(hour) >= 0 && Integer.valueOf(hour) <= 23);
                    boolean validMinute = (Integer.valueOf(mins) >= 0 && Integer.valueOf(mins) <= 59);

                    if (!validMonth || !validDay || !validHour || !validMinute) {
                        invalidImportFileName = true;
                    }
                } catch (IllegalArgumentException ex) {
                    invalidImportFileName = true;
                    ExceptionHandlerServer.handleWithLogOnly(ex, "");
                }
            }
            if (invalidImportFileName) {
                //file name does not respect the afore mentioned format
                log.addMessageLinePlusNewLine(res.getString("msgInvalidFileName") + " " + path + importFileName);
                plantprocess.setStatus(3);
            } else {
                File importFile = new File(file.getPath(), importFileName);
                findFile = true;
                log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + importFileName);
                // Only interface 2 triggers the actual import; for other values the counters below
                // come from pairImportedAndErrors as it already stands.
                if (customerGarmentDispenser.getInterfaceI() == 2) {
                    String gdPath = path + File.separatorChar + importFileName;
                    this.pairImportedAndErrors = importGDInformation(log, gdPath, customer, GarmentDispenserImportTypes.IMPORT_KR.getType(), isExportSecondary, plantprocess.getPlant(), scanProcedures,
                            customerGarmentDispenser);
                    if (this.pairImportedAndErrors != null && !pairImportedAndErrors.isEmpty()) {
                        int importLineCounter = this.pairImportedAndErrors.get(0);
                        // When errors were processed, no imported lines sets status 3, and a
                        // partial import sets status 6.
                        if (hasProcessedErrors) {
                            if (importLineCounter == 0) {//0 lines imported
                                plantprocess.setStatus(3);
                            } else {
                                plantprocess.setStatus(6);
                            }
                        }
                    }
                }

                if (this.pairImportedAndErrors != null && !pairImportedAndErrors.isEmpty()) {
                    // Index 0 holds the imported lines, index 1 the rejected lines and index 2 the
                    // lines read; the first two also add to the running totals.
                    noOfImportedLinesPerFile = this.pairImportedAndErrors.get(0);
                    noOfImportedLines += noOfImportedLinesPerFile;
                    noOfErrors += this.pairImportedAndErrors.get(1);
                    int noErrorsPerFile = this.pairImportedAndErrors.get(1);
                    int noReaded = this.pairImportedAndErrors.get(2);
                    log.addMessageLineOnlyInASCIIfile("\r\n");
                    log.addMessageLinePlusNewLine(String.valueOf(noReaded) + " " + res.getString("lines_readed"));
                    log.addMessageLinePlusNewLine(String.valueOf(noOfImportedLinesPerFile) + " " + res.getString("lines_imported"));
                    log.addMessageLinePlusNewLine(String.valueOf(noErrorsPerFile) + " " + res.getString("lines_rejected"));
                    log.addMessageLineOnlyInASCIIfile("\r\n");
                }

                // Passes the cumulative error count across all files so far, not only this file's
                // count.
                renameFile(log, strCustomerNumber, importFileName, importFile, ".dat", noOfErrors);


            }
        }

    }
}
