package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.scan.ScanProcedures;
import obvatia.exceptions.ServerArchipelException;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.util.Arrays;

import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Imports the files of Unimat dispensers (interface 3): every .txt or .csv file in the customer's
 * folder, oldest first, each line a garment issued to a wearer. The check-in importer (type 4)
 * reads returned garments the same way; as its subclass is a bean of this type too, this one is the
 * primary bean of the type.
 */
@Service
@Primary
@Scope("prototype")
public class GDImporterInterfaceUnimat extends GDImporter {

	@PostConstruct
	@Override
	void postConstruct() throws ServerArchipelException {
		super.postConstruct();
		type = 3;
	}

	@Override
	public void importInfo(ScheduledProcessLogFile log, Customer customer, String processPath, boolean isExportSecondary,
			CustomerGarmentDispenser customerGarmentDispenser, ScanProcedures scanProcedures, PlantProcess plantprocess) throws ServerArchipelException {
		// Only plain files ending in .txt or .csv, in any letter case; subfolders and other
		// extensions stay in the folder untouched.
		File[] importFiles = file.listFiles((dir, name) -> new File(dir, name).isFile()
				&& (name.toLowerCase().endsWith(".txt") || name.toLowerCase().endsWith(".csv")));
		// listFiles gives null when the folder is missing or unreadable; nothing is imported and
		// findFile keeps its value.
		if (importFiles == null)
			return;
		// Oldest first, so a later file's lines are applied after an earlier one's.
		Arrays.sort(importFiles, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));
		int importType = type == 4 ? GarmentDispenserImportTypes.IMPORT_UNIMAT_CHECKIN.getType() : GarmentDispenserImportTypes.IMPORT_UNIMAT.getType();
		for (File importFile : importFiles) {
			String importFileName = importFile.getName();
			// Set for any matching file, even one that yields no imported lines.
			findFile = true;
			log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + importFileName);
			pairImportedAndErrors = importGDInformation(log, importFile.getPath(), customer, importType, isExportSecondary, plantprocess.getPlant(),
					scanProcedures, customerGarmentDispenser);
			// Index 0 holds lines imported, 1 lines rejected, 2 lines read.
			noOfImportedLinesPerFile = pairImportedAndErrors.get(0);
			int noErrorsPerFile = pairImportedAndErrors.get(1);
			noOfImportedLines += noOfImportedLinesPerFile;
			noOfErrors += noErrorsPerFile;
			// Status 3 when the file imported nothing, 6 when it imported some lines; the last
			// file with errors sets the final status.
			if (hasProcessedErrors) {
				plantprocess.setStatus(noOfImportedLinesPerFile == 0 ? 3 : 6);
			}
			log.addMessageLinePlusNewLine(pairImportedAndErrors.get(2) + " " + res.getString("lines_readed"));
			log.addMessageLinePlusNewLine(noOfImportedLinesPerFile + " " + res.getString("lines_imported"));
			log.addMessageLinePlusNewLine(noErrorsPerFile + " " + res.getString("lines_rejected"));
			// The extension keeps its dot, for example ".csv"; the filter above ensures a dot is
			// present.
			renameFile(log, String.valueOf(customer.getNumber()), importFileName, importFile,
					importFileName.substring(importFileName.lastIndexOf('.')), noErrorsPerFile);
		}
	}
}
