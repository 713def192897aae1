/*
 * Routes print requests under /printing to a set of document printers. Each POST endpoint takes
 * one request DTO from the body and returns what the matching printer builds, with no processing
 * in between. Two PUT endpoints work differently: one looks up the form print configuration for a
 * local print server code and turns a null result into 404, and the other returns an empty 200
 * body. Label printing is split into two calls on the same label printer: one fetches a job and
 * one reports whether printing went well.
 */
package obvatia.rest.printing.controllers;

import obvatia.bl.printing.ClientDeliveryNotePrinting;
import obvatia.bl.printing.ConsignmentNotePrinting;
import obvatia.bl.printing.ContainerStickerPrinting;
import obvatia.bl.printing.MatShipmentListPrinting;
import obvatia.bl.printing.PackingNotePrinting;
import obvatia.bl.printing.RestLabelPrinting;
import obvatia.bl.printing.WorkOrderPrinting;
import obvatia.bl.printing.delivery.BillOfLadingPrinting;
import obvatia.bl.printing.delivery.BufferContainerContentPrinting;
import obvatia.bl.printing.delivery.BundleStickerPrinting;
import obvatia.bl.printing.delivery.CorrectionNotePrinting;
import obvatia.bl.webservices.rest.PrintingApiMgr;
import obvatia.dal.AbsTransactional;
import obvatia.dto.DTOActive;
import obvatia.dto.printserver.DTOListFormPrintConfiguration;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.printing.dtos.LPSBasicDTO;
import obvatia.rest.printing.dtos.LPSBillOfLadingDTO;
import obvatia.rest.printing.dtos.LPSBufferContainerContentDTO;
import obvatia.rest.printing.dtos.LPSBundleStickerDTO;
import obvatia.rest.printing.dtos.LPSClientDeliveryNoteDTO;
import obvatia.rest.printing.dtos.LPSConsignmentNoteDTO;
import obvatia.rest.printing.dtos.LPSContainerStickerDTO;
import obvatia.rest.printing.dtos.LPSCorrectionNoteDTO;
import obvatia.rest.printing.dtos.LPSMatShipmentListDTO;
import obvatia.rest.printing.dtos.LPSPackingNoteDTO;
import obvatia.rest.printing.dtos.LabelPrintJobDTO;
import obvatia.rest.printing.dtos.LabelPrinterResponseDTO;
import obvatia.rest.printing.dtos.PrinterResponseDTO;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path="/printing")
@AbsTransactional
public class PrintingController implements GenericController{
	
	private PackingNotePrinting packingNotePrinting;
	
	private WorkOrderPrinting workOrderNotePrinting;
	
	private MatShipmentListPrinting matShipmentListPrinting;
	
	private RestLabelPrinting restLabelPrinting;
	
	private ClientDeliveryNotePrinting clientDeliveryNotePrintitng;
	
	private ContainerStickerPrinting containerStickerPrinting;
	
	private ConsignmentNotePrinting consignmentNotePrinting;
	
	private BundleStickerPrinting bundleStickerPrinting;
	
	private CorrectionNotePrinting correctionNotePrinting;

	private BufferContainerContentPrinting bufferContainerContentPrinting;

	private BillOfLadingPrinting billOfLadingPrinting;
	
	/**
	 * Used only by the form print configuration lookup. Each printer field above backs exactly one
	 * endpoint, except the label printer, which backs two.
	 */
	private PrintingApiMgr printingApiMgr;

	/**
	 * The LocalPrintServerCode query parameter is required, so Spring answers a request that lacks
	 * it with an error before this method body runs.
	 */
	@PutMapping(path = "/GetListFormPrintConfiguration")
	public ResponseEntity<DTOListFormPrintConfiguration> getListFormPrintConfiguration(@RequestParam(value ="LocalPrintServerCode",required=true) String localPrintServerCode) throws ServerArchipelException
	{
		DTOListFormPrintConfiguration response = printingApiMgr.getListFormPrintConfiguration(localPrintServerCode);
		// A null result becomes 404 with an empty body. Any non-null configuration is returned
		// with 200, even one that holds no entries.
		if (response == null)
			return new ResponseEntity<DTOListFormPrintConfiguration>(response,HttpStatus.NOT_FOUND);
		return new ResponseEntity<DTOListFormPrintConfiguration>(response,HttpStatus.OK);
	}
	
	/**
	 * Returns 200 with an empty string body and touches no field, so a caller can use it to check
	 * that the controller is reachable.
	 */
	@PutMapping(path = "/Test")
	public ResponseEntity<String> test()
	{
		return new ResponseEntity<String>("",HttpStatus.OK);
	}

	/**
	 * Each getPDF endpoint passes its body straight to one printer and returns that printer's
	 * PrinterResponseDTO unchanged; exceptions are not caught in this class.
	 */
	@PostMapping(path="/getPackingNotePDF")
	public PrinterResponseDTO getPackingNotePDF(@RequestBody LPSPackingNoteDTO pnDTO) {
		return packingNotePrinting.getPDF(pnDTO);
	}
	
	@PostMapping(path="/getCdnPDF")
	public PrinterResponseDTO getCDNPDF(@RequestBody LPSClientDeliveryNoteDTO cdnDTO) {
		return clientDeliveryNotePrintitng.getPDF(cdnDTO);
	}

	/**
	 * Work orders take the basic LPS DTO rather than a request type of their own.
	 */
	@PostMapping(path="/getWorkOrderPDF")
	public PrinterResponseDTO getWorkOrderPDF(@RequestBody LPSBasicDTO woDTO) {
		return workOrderNotePrinting.getPDF(woDTO);
	}
	
	/**
	 * First half of label printing. The print queue ID and system user go to the label printer,
	 * and the response type carries file content, printer path and file name fields.
	 */
	@PostMapping(path="/getlabelPrintJob")
	public LabelPrinterResponseDTO getlabelPrintJob(@RequestBody LabelPrintJobDTO labelPrintDTO) {
		return restLabelPrinting.getlabelPrintJob(labelPrintDTO);
	}
	
	/**
	 * Second half of label printing, reached at /isPrintedOK even though the method has another
	 * name. The DTOActive body goes to the same label printer so it can act on how the print
	 * turned out.
	 */
	@PostMapping(path="/isPrintedOK")
	public PrinterResponseDTO actionsAfterPrintLabels(@RequestBody DTOActive printOK) {
		return restLabelPrinting.actionsAfterPrintLabels(printOK);
	}
	
	@PostMapping(path="/getMatShipmentListPDF")
	public PrinterResponseDTO getMatShipmentListPDF(@RequestBody LPSMatShipmentListDTO msl) {
		return matShipmentListPrinting.getPDF(msl);
	}

	@PostMapping(path="/getContainerStickerPDF")
	public PrinterResponseDTO getContainerStickerPDF(@RequestBody LPSContainerStickerDTO containerSticker) {
		return containerStickerPrinting.getPDF(containerSticker);
	}

	@PostMapping(path="/getConsignmentNotePDF")
	public PrinterResponseDTO getConsignmentNotePDF(@RequestBody LPSConsignmentNoteDTO consignmentNote) {
		return consignmentNotePrinting.getPDF(consignmentNote);
	}

	@PostMapping(path="/getBundleStickerPDF")
	public PrinterResponseDTO getBundleStickerPDF(@RequestBody LPSBundleStickerDTO bundleStickerDTO) {
		return bundleStickerPrinting.getPDF(bundleStickerDTO);
	}

	@PostMapping(path="/getCorrectionNotePDF")
	public PrinterResponseDTO getCorrectionNotePDF(@RequestBody LPSCorrectionNoteDTO correctionNoteDTO) {
		return correctionNotePrinting.getPDF(correctionNoteDTO);
	}

	@PostMapping(path="/getBufferContainerContentPDF")
	public PrinterResponseDTO getBufferContainerContentPDF(@RequestBody LPSBufferContainerContentDTO bufferContainerContentDTO) {
		return bufferContainerContentPrinting.getPDF(bufferContainerContentDTO);
	}

	@PostMapping(path="/getBillOfLadingPDF")
	public PrinterResponseDTO getBillOfLadingPDF(@RequestBody LPSBillOfLadingDTO billOfLading) {
		return billOfLadingPrinting.getPDF(billOfLading);
	}

}
