/*
 * Copies form print settings between FormPrintConfiguration and its resource, flattening the
 * nested predefined report, its dialog and the printer into a plain dialog code, report name and
 * printer name, and rebuilding those three objects on the way back.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.bl.applicationaccess.Printer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.FormPrintConfigurationResource;

import org.springframework.stereotype.Service;

@Service
public class FormPrintConfigurationMapper implements GenericMapper<FormPrintConfigurationResource, FormPrintConfiguration> {

	@Override
	public void updateResourceFromPO(FormPrintConfigurationResource formPCEntity, FormPrintConfiguration formPC)
			throws ServerArchipelException {
		// The dialog code is set only when both the report settings and their dialog exist;
		// otherwise the resource keeps whatever dialog code it already had.
		if(formPC.getPredefinedReportSettings() != null && formPC.getPredefinedReportSettings().getDialogs() != null) {
			formPCEntity.setDialogCode(formPC.getPredefinedReportSettings().getDialogs().getCode());
		}
		formPCEntity.setPrinterName(formPC.getPrinter() != null ? formPC.getPrinter().getName() : null);
		formPCEntity.setReportName(formPC.getPredefinedReportSettings() != null ? formPC.getPredefinedReportSettings().getRptFileName() : null);
		formPCEntity.setPreview(formPC.isPreview());
		formPCEntity.setNumberOfCopies(formPC.getNumberOfCopies());
	}

	@Override
	public void updatePOFromResource(FormPrintConfiguration formPC, FormPrintConfigurationResource formPCEntity)
			throws ServerArchipelException {
		// New Dialogs, PredefinedReport and Printer objects are always built, even when the
		// resource's names are null, so afterwards the configuration never has a null printer or
		// null report settings.
		Dialogs dialog = new Dialogs();
		dialog.setCode(formPCEntity.getDialogCode());
		PredefinedReport pr = new PredefinedReport();
		pr.setDialogs(dialog);
		pr.setRptFileName(formPCEntity.getReportName());
		formPC.setPredefinedReportSettings(pr);
		Printer p = new Printer();
		p.setName(formPCEntity.getPrinterName());
		formPC.setPrinter(p);
		formPC.setPreview(formPCEntity.isPreview());
		formPC.setNumberOfCopies(formPCEntity.getNumberOfCopies());		
	}

}
