package obvatia.newprintingengine;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.util.MessageQueueThread;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Stand-in for the report engine (the report server that runs .rpt reports, shows them by URL,
 * prints and exports them) and for the sticker printer batch. Instead of running the report it
 * writes a PDF naming the report, its parameters and the workstation into a folder under ./data
 * and answers with that file's path; print jobs and stickers go into ./data/printjobs.
 */
public class PrintingEngineManager {

	private static final PrintingEngineManager INSTANCE = new PrintingEngineManager();
	private static final Path DATA_FOLDER = Paths.get("data");
	private static final int LINES_PER_PAGE = 50;

	private String reportServerName;
	private int reportServerRMIport;
	private int reportServerPort;
	private String workstationCode;
	private String workstationCluster;

	private PrintingEngineManager() {
	}

	public static PrintingEngineManager getInstance() {
		return INSTANCE;
	}

	public synchronized void setReportServerName(String reportServerName) {
		this.reportServerName = reportServerName;
	}

	public synchronized void setReportServerRMIport(int reportServerRMIport) {
		this.reportServerRMIport = reportServerRMIport;
	}

	public synchronized void setReportServerPort(int reportServerPort) {
		this.reportServerPort = reportServerPort;
	}

	public synchronized void setWorkstationCode(Workstation workstation) {
		this.workstationCode = workstation != null ? workstation.getCode() : null;
	}

	public synchronized void setWorkstationCluster(String workstationCluster) {
		this.workstationCluster = workstationCluster;
	}

	/**
	 * The report server is this machine's data folder: it only has to exist.
	 */
	public void connectReportServer() throws IOException {
		Files.createDirectories(DATA_FOLDER.resolve("reports"));
	}

	/**
	 * Renders the report for viewing and stores the path of the result on the request.
	 */
	public void setReportURL(int mode, ReportEngineNew ren) throws IOException {
		Path folder = DATA_FOLDER.resolve("reports").resolve(folderName(workstationCluster, "default"));
		Path file = folder.resolve(baseName(ren.getReportFileName()) + "_" + timestamp() + ".pdf");
		writePdf(ren, file, "view (mode " + mode + ")");
		ren.setReportURL(file.toAbsolutePath().toString());
	}

	/**
	 * Prints the report: the job lands in the printer's folder under ./data/printjobs.
	 */
	public String print(ReportEngineNew ren) throws IOException {
		Path folder = DATA_FOLDER.resolve("printjobs").resolve(folderName(ren.getPrinterName(), "default"));
		Path file = folder.resolve(baseName(ren.getReportFileName()) + "_" + timestamp() + ".pdf");
		writePdf(ren, file, "print on " + ren.getPrinterName());
		return file.toAbsolutePath().toString();
	}

	/**
	 * Exports the report into its export path (PDF, or CSV of the parameters when asked for CSV)
	 * and answers the number of pages.
	 */
	public int exportReportOnServerAndReturnPageCount(ReportEngineNew ren, Object exportOptions, String exportType,
			Object destination, int mode) throws IOException {
		Path folder = ren.getPdfExportPath() != null && !ren.getPdfExportPath().isEmpty()
				? Paths.get(ren.getPdfExportPath()) : DATA_FOLDER.resolve("exports");
		String name = ren.getFileNameForExport() != null ? ren.getFileNameForExport()
				: baseName(ren.getReportFileName()) + "_" + timestamp();
		if ("CSV".equalsIgnoreCase(exportType)) {
			Files.createDirectories(folder);
			Path file = folder.resolve(name + ".csv");
			try (PrintWriter pw = new PrintWriter(Files.newBufferedWriter(file, StandardCharsets.UTF_8))) {
				pw.println("\"REPORT\";\"" + ren.getReportFileName() + "\"");
				for (Map.Entry<String, String> p : ren.getParameters().entrySet()) {
					pw.println("\"" + p.getKey() + "\";\"" + (p.getValue() == null ? "" : p.getValue().replace("\"", "\"\"")) + "\"");
				}
			}
			ren.setReportURL(file.toAbsolutePath().toString());
			return 1;
		}
		Path file = folder.resolve(name + ".pdf");
		int pages = writePdf(ren, file, "export " + (exportType == null ? "PDF" : exportType) + " (mode " + mode + ")");
		ren.setReportURL(file.toAbsolutePath().toString());
		return pages;
	}

	/**
	 * Sends a ready sticker file to the sticker printer of the workstation: the file is copied into
	 * ./data/printjobs/stickers/<workstation> with a note of the batch that would print it.
	 * Failures go to the error log.
	 */
	public static void printAsciiSticker(MessageQueueThread errorLog, String printBatchPath, String batFileName,
			String workstationCode, String printFileName, String plantCode) {
		try {
			Path folder = DATA_FOLDER.resolve("printjobs").resolve("stickers").resolve(folderName(workstationCode, "default"));
			Files.createDirectories(folder);
			File source = new File(printFileName);
			if (!source.isAbsolute() && !source.exists()) {
				source = new File(obvatia.util.ABSFolders.getInstance().getPrintJobsFolder(plantCode), printFileName);
			}
			Path target = folder.resolve(source.getName());
			Files.copy(source.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
			Files.write(folder.resolve(source.getName() + ".job"), List.of(
					"batch=" + (printBatchPath == null ? "" : printBatchPath + File.separator) + batFileName,
					"workstation=" + workstationCode, "plant=" + plantCode, "file=" + target.toAbsolutePath()),
					StandardCharsets.UTF_8);
		} catch (Exception ex) {
			if (errorLog != null) {
				errorLog.add("Printing sticker " + printFileName + " for workstation " + workstationCode + " failed: " + ex.getMessage());
			}
		}
	}

	private synchronized int writePdf(ReportEngineNew ren, Path file, String action) throws IOException {
		List<String> lines = new ArrayList<>();
		lines.add("Report: " + ren.getReportFileName());
		lines.add("Action: " + action);
		lines.add("Created: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		lines.add("Report server: " + reportServerName + " (RMI " + reportServerRMIport + ", HTTP " + reportServerPort + ")");
		lines.add("Workstation: " + workstationCode + (workstationCluster != null ? " / cluster " + workstationCluster : ""));
		if (ren.getInvoiceInfo() != null) {
			lines.add("Invoice info: " + ren.getInvoiceInfo());
		}
		lines.add("Parameters:");
		for (Map.Entry<String, String> p : ren.getParameters().entrySet()) {
			lines.add("  " + p.getKey() + " = " + p.getValue());
		}
		Files.createDirectories(file.toAbsolutePath().getParent());
		int pages = 0;
		try (PDDocument doc = new PDDocument()) {
			for (int start = 0; start < lines.size(); start += LINES_PER_PAGE) {
				PDPage page = new PDPage(PDRectangle.A4);
				doc.addPage(page);
				pages++;
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.beginText();
					cs.setFont(PDType1Font.HELVETICA, 10);
					cs.setLeading(14);
					cs.newLineAtOffset(40, PDRectangle.A4.getHeight() - 50);
					for (String line : lines.subList(start, Math.min(lines.size(), start + LINES_PER_PAGE))) {
						cs.showText(printable(line));
						cs.newLine();
					}
					cs.endText();
				}
			}
			doc.save(file.toFile());
		}
		return pages;
	}

	/** Helvetica (WinAnsi) cannot show every character; others become '?'. */
	private static String printable(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : (s == null ? "null" : s).toCharArray()) {
			sb.append(c >= 32 && c < 127 || c >= 160 && c <= 255 ? c : '?');
		}
		return sb.toString();
	}

	private static String baseName(String reportFileName) {
		String name = reportFileName == null ? "report" : new File(reportFileName).getName();
		return name.endsWith(".rpt") ? name.substring(0, name.length() - 4) : name;
	}

	private static String folderName(String name, String fallback) {
		return name == null || name.isBlank() ? fallback : name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	private static String timestamp() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}
}
