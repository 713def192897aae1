/*
 * Drives the print endpoints over HTTP against rows each test inserts in its own ID block (8400,
 * 8410, 8420), and checks the JSON answers and the rows they change. Document calls return a PDF
 * path; `report` opens that file, checks that it names the expected report and pulls out the
 * report-run ID, which the test uses to read the stored REPORTPARAM row. Label jobs are read from
 * PRINTQUEUE and then marked printed. Form print configurations are listed per print server code,
 * and the registration call rewrites the server's stored protocol.
 */
package obvatia.rest.printing.controllers;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obvatia.ServerTestBase;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The local print server's calls: the PDFs of the documents (the report with its stored run
 * parameters) and their error codes, the label print jobs and their after-print action, the form
 * print configurations of its workstations, the reachability test and its registration
 * (/localPrintServer).
 */
class PrintingControllerTest extends ServerTestBase {

	/**
	 * POSTs the body with the client() headers and reads the JSON answer into a raw Map, so the
	 * callers compare fields by their JSON values.
	 */
	private ResponseEntity<Map> post(String path, Object body) {
		return call(HttpMethod.POST, path, client(), body, Map.class);
	}

	/** The report's text (report name and parameters) of a PDF answered OK, and its run ID. */
	private String report(ResponseEntity<Map> response, String reportName) throws Exception {
		// The whole body is the failure message, so an error code other than OK shows the server's
		// full answer.
		assertEquals("OK", response.getBody().get("errorCode"), String.valueOf(response.getBody()));
		// On OK the message field holds the path of the generated PDF on this machine;
		// try-with-resources closes the document after its text is read.
		try (PDDocument pdf = PDDocument.load(new File((String) response.getBody().get("message")))) {
			String text = new PDFTextStripper().getText(pdf);
			assertTrue(text.contains("Report: " + reportName), text);
			// Takes the digits after the run-ID parameter line in the extracted text, e.g.
			// "{?PARAM_REPORT_RUN_ID} = 57" gives "57"; find() stops at the first match.
			Matcher run = Pattern.compile("\\{\\?PARAM_REPORT_RUN_ID\\} = (\\d+)").matcher(text);
			assertTrue(run.find(), text);
			return run.group(1);
		}
	}

	@Test
	void documentsArePrintedAsReportsWithTheirRunParameters() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// Packing note 8400 with note number 84001 and bundle B8400, both in business unit 1, are
		// what the first three documents look up.
		jdbc.update("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, PROCESSBUSINESSUNIT_ID) values (8400, 84001, 1)");
		jdbc.update("insert into UNIQUEBUNDLE (UNIQUEBUNDLE_ID, BUSINESSUNIT_ID, PRIMARYID) values (8400, 1, 'B8400')");
		// Joins four REPORTPARAM columns with '/' so one string compares them all at once.
		String params = "select NUMBERVALUE || '/' || NUMBER2VALUE || '/' || STRINGVALUE || '/' || STRINGVALUE1 from REPORTPARAM where REPORTPARAM_ID = ?";

		String run = report(post("/printing/getCdnPDF", Map.of("noteNr", "84001", "buCode", "BU1", "wsCode", "WS1")), "DeliveryNote.rpt");
		// The delivery note run stored 84001 and 1 in its two number columns and EN and N in its
		// two string columns.
		assertEquals(List.of("84001/1/EN/N"), jdbc.queryForList(params, String.class, Long.valueOf(run)));
		run = report(post("/printing/getPackingNotePDF", Map.of("noteNr", "84001", "buCode", "BU1", "wsCode", "WS1")), "PackingNote.rpt");
		assertEquals(84001, jdbc.queryForObject("select NUMBERVALUE from REPORTPARAM where REPORTPARAM_ID = ?", Long.class, Long.valueOf(run)));
		run = report(post("/printing/getBundleStickerPDF", Map.of("uniqueBundleId", 8400, "buCode", "BU1", "wsCode", "WS1")), "UniqueBundleSticker.rpt");
		assertEquals("B8400", jdbc.queryForObject("select STRINGVALUE from REPORTPARAM where REPORTPARAM_ID = ?", String.class, Long.valueOf(run)));
		// The remaining documents are checked only for an OK answer and their report name.
		report(post("/printing/getCorrectionNotePDF", Map.of("noteNr", "84001", "buCode", "BU1", "wsCode", "WS1")), "CorrectionTicket.rpt");
		report(post("/printing/getBillOfLadingPDF", Map.of("routeControlID", 8400, "buCode", "BU1", "wsCode", "WS1")), "BillOfLading.rpt");
		report(post("/printing/getBufferContainerContentPDF", Map.of("containerID", 8400, "buCode", "BU1", "wsCode", "WS1")), "BufferContainerContent.rpt");
		report(post("/printing/getContainerStickerPDF", Map.of("containerID", 8400, "buCode", "BU1", "wsCode", "WS1")), "ContainerSticker.rpt");
		report(post("/printing/getConsignmentNotePDF", Map.of("consignmentNoteID", 8400, "buCode", "BU1", "wsCode", "WS1")), "ConsignmentNote.rpt");
		report(post("/printing/getWorkOrderPDF", Map.of("id", 8400, "buCode", "BU1", "wsCode", "WS1")), "WorkOrder.rpt");
		report(post("/printing/getMatShipmentListPDF", Map.of("matShipmentListID", 8400, "buCode", "BU1", "wsCode", "WS1")), "MatShipmentList.rpt");

		// "84O01" holds a letter O where a digit belongs, so it fails as a note number before any
		// lookup.
		assertEquals("INVALIDNOTENR", post("/printing/getPackingNotePDF", Map.of("noteNr", "84O01", "buCode", "BU1")).getBody().get("errorCode"));
		// 84999 is numeric but has no packing note; the code is spelled as the server sends it.
		assertEquals("INVALIPNNR", post("/printing/getCdnPDF", Map.of("noteNr", "84999", "buCode", "BU1")).getBody().get("errorCode"));
		assertEquals("INVALIDBUCODE", post("/printing/getCdnPDF", Map.of("noteNr", "84001", "buCode", "XX")).getBody().get("errorCode"));
		// The unknown business unit yields NOLANGUAGE for the work order, not INVALIDBUCODE.
		assertEquals("NOLANGUAGE", post("/printing/getWorkOrderPDF", Map.of("id", 8400, "buCode", "XX")).getBody().get("errorCode"));
		assertEquals("INVALID_ROUTE_CONTROL_ID", post("/printing/getBillOfLadingPDF", Map.of("routeControlID", 0)).getBody().get("errorCode"));
		assertEquals("INVALIDUNIQUEBUNDLEID", post("/printing/getBundleStickerPDF", Map.of("uniqueBundleId", 8499, "buCode", "BU1")).getBody().get("errorCode"));
	}

	@Test
	void labelJobIsHandedToThePrintServerAndMarkedPrinted() {
		JdbcTemplate jdbc = jdbc();
		// Chain the job needs: layout NAME84, workstation 8410, its label printer ZEBRA84 flagged
		// Y, and queue entry 8410 holding the label text.
		jdbc.update("insert into LABELLAYOUT (LABELLAYOUT_ID, CODE, LABELTYPE) values (8410, 'NAME84', 1)");
		jdbc.update("insert into WORKSTATION (WORKSTATION_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID) values (8410, 'WS8410', 'Labels', 1)");
		jdbc.update("insert into PRINTERPERWORKSTATION (PRINTERPERWORKSTATION_ID, WORKSTATION_ID, PRINTERNAME, LABELPRINTER) values (8410, 8410, 'ZEBRA84', 'Y')");
		jdbc.update("insert into PRINTQUEUE (PRINTQUEUE_ID, WORKSTATION_ID, LABELLAYOUT_ID, LABELCONTENT, SYSTEMUSER_ID) values (8410, 8410, 8410, '^XA^FDJ. Smith^XZ', 1)");

		Map job = post("/printing/getlabelPrintJob", Map.of("printQueueID", 8410, "sysUser", "ADMIN")).getBody();
		assertEquals("OK", job.get("errorCode"));
		assertEquals("^XA^FDJ. Smith^XZ", job.get("fileContentString"));
		assertEquals("ZEBRA84", job.get("labelPrinterPath"));
		// The file name is the layout code, an underscore and the queue ID: NAME84 and 8410 give
		// NAME84_8410.txt.
		assertEquals("NAME84_8410.txt", job.get("fileName"));
		// The same queue entry asked for by another user name answers as if the entry did not
		// exist.
		assertEquals("INVALID_PRINT_QUEUE_ID", post("/printing/getlabelPrintJob", Map.of("printQueueID", 8410, "sysUser", "nobody")).getBody().get("errorCode"));

		// Marking entry 8410 sets its PRINTED column to Y; an unknown ID (8499) answers the queue
		// error instead.
		assertEquals("OK", post("/printing/isPrintedOK", Map.of("id", 8410, "active", true)).getBody().get("errorCode"));
		assertEquals("Y", jdbc.queryForObject("select PRINTED from PRINTQUEUE where PRINTQUEUE_ID = 8410", String.class));
		assertEquals("INVALID_PRINT_QUEUE_ID", post("/printing/isPrintedOK", Map.of("id", 8499, "active", true)).getBody().get("errorCode"));
	}

	@Test
	void printServerGetsTheFormPrintConfigurationsOfItsWorkstationsAndRegisters() {
		JdbcTemplate jdbc = jdbc();
		// Print server LPS84 starts with protocol http, so the registration below has something to
		// change.
		jdbc.update("insert into LOCALPRINTSERVER (LOCALPRINTSERVER_ID, PLANT_ID, CODE, HOSTNAME, WEBSRVPORTNUMBER, PROTOCOL) values (8420, 1, 'LPS84', 'lps', 8443, 'http')");
		jdbc.update("insert into WORKSTATION (WORKSTATION_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID, LOCALPRINTSERVER_ID) values (8420, 'WS84', 'Dispatch', 1, 8420)");
		jdbc.update("insert into DIALOGS (DIALOG_ID, CODE) values (8420, 'DLG84')");
		jdbc.update("insert into PREDEFINEDREPORT (PREDEFINEDREPORT_ID, DIALOG_ID, RPTFILENAME) values (8420, 8420, 'DeliveryNote.rpt')");
		jdbc.update("insert into PRINTER (PRINTER_ID, NAME, DESCRIPTION) values (8420, 'LASER84', 'Hall')");
		// Two configurations for the same workstation, report and printer differ only in PREVIEW
		// and copies: N with 2 copies, Y with 1.
		jdbc.update("insert into FORMPRINTCONFIGURATION (FORMPRINTCONFIGURATION_ID, WORKSTATION_ID, PREDEFINEDREPORT_ID, PREVIEW, PRINTER_ID, NUMBEROFCOPIES) "
				+ "values (8420, 8420, 8420, 'N', 8420, 2)");
		jdbc.update("insert into FORMPRINTCONFIGURATION (FORMPRINTCONFIGURATION_ID, WORKSTATION_ID, PREDEFINEDREPORT_ID, PREVIEW, PRINTER_ID, NUMBEROFCOPIES) "
				+ "values (8421, 8420, 8420, 'Y', 8420, 1)");

		// The reachability call takes no body and answers only a status.
		assertEquals(HttpStatus.OK, call(HttpMethod.PUT, "/printing/Test", client(), null, String.class).getStatusCode());
		ResponseEntity<Map> list = call(HttpMethod.PUT, "/printing/GetListFormPrintConfiguration?LocalPrintServerCode=LPS84", client(), null, Map.class);
		List<Map> configurations = (List<Map>) list.getBody().get("listFormPrintConfiguration");
		// Only one configuration comes back, and the assertions below show it is the PREVIEW N row
		// with 2 copies.
		assertEquals(1, configurations.size());
		assertEquals("WS84", configurations.get(0).get("workstationCode"));
		assertEquals("LASER84", configurations.get(0).get("printerName"));
		assertEquals("DLG84", configurations.get(0).get("dialogCode"));
		assertEquals(2, configurations.get(0).get("numberOfCopies"));
		// An unknown print server code answers 404 rather than an empty list.
		assertEquals(HttpStatus.NOT_FOUND,
				call(HttpMethod.PUT, "/printing/GetListFormPrintConfiguration?LocalPrintServerCode=NONE", client(), null, Map.class).getStatusCode());

		// Registers with the same code, host and port but protocol https; the check below shows
		// row 8420 was updated in place.
		assertEquals(HttpStatus.OK, call(HttpMethod.POST, "/localPrintServer", client(),
				Map.of("code", "LPS84", "hostName", "lps", "portNumber", 8443, "protocol", "https"), String.class).getStatusCode());
		assertEquals("https", jdbc.queryForObject("select PROTOCOL from LOCALPRINTSERVER where LOCALPRINTSERVER_ID = 8420", String.class));
	}
}
