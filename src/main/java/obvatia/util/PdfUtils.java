/*
 * Wraps PDFBox for whole-file PDF operations: merging, stamping a background overlay, reading a
 * document as bytes, writing a one-page blank file, deleting the first page, and appending a page
 * of random text. Each method loads and saves its own documents and shares no state. Failures
 * either propagate as IOException, are wrapped in ServerArchipelException, or, for
 * getBytesFromFile, are logged and answered with an empty array.
 */
package obvatia.util;

import obvatia.exceptions.ServerArchipelException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.Overlay;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public final class PdfUtils {

    private PdfUtils() {
    }

    public static void mergePdfFiles(String resultFile, List<String> filesToMerge) throws IOException {
        PDFMergerUtility pdfMerge = new PDFMergerUtility();
        // Sources are added in list order, so the merged pages follow the order of filesToMerge.
        for (String fileLocation : filesToMerge) {
            pdfMerge.addSource(new File(fileLocation));
        }
        pdfMerge.setDestinationFileName(resultFile);
        // Main-memory-only buffering keeps all merged content on the heap, so very large inputs
        // raise memory use.
        pdfMerge.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
    }

    public static void overlayPdfWholeDocument(String initialFile, String overlayFile, String result)
            throws IOException {
        try (PDDocument pdfDoc = PDDocument.load(new File(initialFile));
             PDDocument overlayPdfDoc = PDDocument.load(new File(overlayFile));

             Overlay overlay = new Overlay();
        ) {
            // An empty per-page map means no page-specific overlays; only the all-pages overlay
            // set below is applied.
            Map<Integer, String> overlayGuide = new HashMap<>();
            overlay.setInputPDF(pdfDoc);
            // BACKGROUND places the overlay content behind each page's existing content.
            overlay.setOverlayPosition(Overlay.Position.BACKGROUND);
            overlay.setAllPagesOverlayPDF(overlayPdfDoc);
            overlay.overlay(overlayGuide);
            // Saving happens inside the try block because the resources, including the input
            // document, are closed on exit.
            pdfDoc.save(result);

        }

    }


    public static byte[] getBytesFromFile(File file) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (PDDocument pdfDoc = PDDocument.load(file)) {
            // The result is PDFBox's re-serialisation of the loaded document, not the raw bytes of
            // the file.
            pdfDoc.save(byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            // Callers must treat a zero-length array as failure, because the exception is only
            // logged here.
            return  new byte[0];
        }
    }
    
    public static void generateEmptyPDF(String pdfExportPath, File generatedFile) throws ServerArchipelException {
    	
    	try (PDDocument doc = new PDDocument()){
			
			PDPage page = new PDPage();        
	        doc.addPage(page);
	        
	        // The document goes to generatedFile; pdfExportPath only appears in the error message.
	        doc.save(generatedFile);
		} catch (Exception ex) {
			throw new ServerArchipelException("Could not create pdf file in location " + pdfExportPath + " Error:" + ex.getMessage(), ex);
		}
    	
    	    	
    }
    
    public static void removeEmptyPage(File pdfFile) throws ServerArchipelException {
    	
    	try (PDDocument doc = PDDocument.load(pdfFile)){
    		// Removes the first page, and the file is then overwritten in place; any failure,
    		// including a document without pages, surfaces as ServerArchipelException.
    		doc.removePage(0);
	        
	        doc.save(pdfFile);
		} catch (Exception ex) {
			throw new ServerArchipelException(ex.getMessage(), ex);
		}
    	    	
    }
    
    public static void add1MBPageWithRandomData(File pdfFile) throws ServerArchipelException{
    	try (PDDocument doc = PDDocument.load(pdfFile)){
    		 PDPage page = new PDPage();        
    	        doc.addPage(page);
    	        
    	        PDPageContentStream contentStream = new PDPageContentStream(doc, page);
    	        
    	        
    	        
    	        PDType1Font font = PDType1Font.COURIER;
    	        float fontSize = 0.5f;
    	        // Leading is 1.5 × 0.5 = 0.75 points, so the 855 lines span about 641 points
    	        // downward from the start point.
    	        float leading = 1.5f * fontSize;

    	        PDRectangle mediabox = page.getMediaBox();
    	        float margin = 80;
    	        float startX = mediabox.getLowerLeftX() + margin;
    	        // Text starts 80 points in from the left edge and 80 points below the top of the
    	        // media box.
    	        float startY = mediabox.getUpperRightY() - margin;
    	        
    	        
    	        List<String> lines = new ArrayList<String>();
    	        // 855 lines of 1399 random characters give about 1.2 million characters of text.
    	        for( int i =0 ; i < 855;i++) {
    	            lines.add(ABSStringUtils.getRandomString(1399,ASCIIRandomizationRange.ALPHA_NUMERICAL_WITH_SPECIAL_CHARS ));

                }

    	          

    	          contentStream.beginText();

    	          contentStream.setFont(font, fontSize);
    	          contentStream.newLineAtOffset(startX, startY);
    	          for (String line: lines) {
    	              contentStream.showText(line);
    	              contentStream.newLineAtOffset(0, -leading);
    	          }

    	          contentStream.endText();

    	          // The content stream must be closed before saving, or its operators are not
    	          // written into the page.
    	          contentStream.close();
    	        doc.save(pdfFile);
    	        
    	            		} catch (Exception ex) {
			throw new ServerArchipelException(ex.getMessage(), ex);
		}
    }
}
