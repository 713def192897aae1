/*
 * Writes one text sticker per bundle barcode into a temporary file in the plant's print-jobs
 * folder, renames it and, if any sticker was written, hands it to PrintingEngineManager with the
 * PRINTBUNDLE.BAT name. postConstruct must run first: it fixes the temporary file name, the
 * formats, the message bundle, the output charset and the print batch path. printStickers then
 * looks up each barcode, drops bundles that are not found or whose primary ID is longer than 8
 * characters, and appends printSticker's block for the rest. Progress goes through an optional
 * listener, and the open streams, target folder and listener are held in fields for one run.
 */
package obvatia.bl.scan;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServerCache;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.customer.PDLanguage;
import obvatia.dal.scan.PDUniqueBundle;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSFileUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Time;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PrintBundleStickersLavantex implements MethodObject{
	
	
	public static final String EMPTY = "";
    public static final String CRLF  = "\r\n";
    public static final String CR    = "\r";
    public static final String LF    = "\n";
    private static final String TAB = "\t";
    private static final String BLANK = " ";

    public static final String BAT_FILE_NAME_BUNDLE_STICKER= "PRINTBUNDLE.BAT";
        
      
    private ProxyCallbackProgressListener proxyPL;
    private String printFileName;
        
    private File directory = null;
    private Charset asciiCharset;
    protected String charsetName = EMPTY;
    private FileOutputStream fos;
    private OutputStreamWriter osw; 
    
    /**
     * Read when the instance is created, so later calls use the session current at that moment for
     * workstation, plant and language.
     */
    private Session session = ServerSessionMgr.getCurrentSession();
    
  	//number formating
  	private SimpleDateFormat df;
  	private SimpleDateFormat tf;
  	private NumberFormat nf0;
    private PDUniqueBundle pdUniqueBundle;
    private PDLanguage pdLanguage;
    private AppServerCache appServerCache;
    private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
       
    ABSResourceBundle res;
    private String printBatchPath = null;
    
    
    @PostConstruct
    public void postConstruct() {
         printFileName = "BundleSticker";
         // The temporary name carries the workstation code; printStickers later swaps a ".~~~"
         // part of it for ".TXT".
         printFileName = ABSFileUtils.getReportFileNameTemp (printFileName, session.getWorkstation().getCode());
         
         //number formating
         df = new SimpleDateFormat("dd/MM-yyyy");
         tf = new SimpleDateFormat("HH:mm");
         // Whole numbers with no fraction digits and no grouping: 1234.6 is written as 1235, and
         // 12345 as 12345 rather than 12,345.
         nf0 = NumberFormat.getInstance();
         nf0.setMinimumFractionDigits(0);
         nf0.setMaximumFractionDigits(0);
         nf0.setParseIntegerOnly(true);
         nf0.setGroupingUsed(false);
         //message resources
         res = ABSResourceBundle.getBundle("PrintingBundleLabels_Res");             
         //charset
         int chset = 0;
        // A failed read of EXPORTCHARSET is only logged and falls back to setting value 0, which
        // ABSStringUtils then maps to a charset name.
        try {
     		chset = systemSettingsAndModulesMgr.getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
     				"EXPORTCHARSET"); 
     				
     		} catch (Exception ex) {
     		ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSysSetting")+ " EXPORTCHARSET");
     		chset = 0;
     		}
     	charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);          
        // Charset.forName throws an unchecked exception if the mapped name is not a supported
        // charset, which makes postConstruct fail.
        asciiCharset = Charset.forName( charsetName);
        
        // If PRINTBATCHPATH cannot be read, the path stays null and is still passed to the
        // printing engine.
        try {
        	printBatchPath = systemSettingsAndModulesMgr.getStringSettingValue(
							session.getCurrentBusinessUnit().getPlant(),
							"PRINTBATCHPATH");
               
        }catch (Exception ex) {
        	ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting PRINTBATCHPATH");
        	printBatchPath = null;
        }                
    }
    
    /**
     * idList must hold String barcodes; any other element fails the cast and ends the run in the
     * generic catch. buID selects the business unit for each lookup.
     */
    public void printStickers(CallbackObject pl, ArrayList idList, long buID) throws ServerArchipelException{
    	try {
        	// Set up the progress listener, if any
    		if (pl != null) {
    			proxyPL = new ProxyCallbackProgressListener(pl);
    		}else {
    				proxyPL = null;
    		}
        	if (proxyPL != null)
        		proxyPL.startProcess();  
                
            //define unique printFile
            directory= new File(ABSFolders.getInstance().getPrintJobsFolder(session.getCurrentBusinessUnit().getPlant().getCode()));
            File file = new File(directory, printFileName);
            file.createNewFile();
            
            // The stream overwrites any content a stale temporary file already holds.
            fos = new FileOutputStream(file.getAbsolutePath(), false);
            osw = new OutputStreamWriter(fos, asciiCharset);
            	 
  
        	//prepare unique bundles for printing
        	ArrayList list = new ArrayList();
        	Language lang = session.getCurrentBusinessUnit().getPlant().getLanguage();
        	// A failed lookup of IT_IT is only logged and falls back to a Language built with -1,
        	// so printSticker still receives an object.
        	Language italianLanguage = new Language(-1);
        	try {
        		italianLanguage =  pdLanguage.getLanguageForCode("IT_IT");
        	}catch(Exception ex) {
        		ExceptionHandlerServer.handleWithLogOnly(ex, "");
        		italianLanguage = new Language(-1);
        	}
        	int listSize = idList.size();
        	// A lookup failure or null result skips that barcode with no message and no progress
        	// step. The progress total set after the loop therefore counts only the bundles found.
        	for (int k = 0; k< listSize; k++) {
        		String barcode = (String) idList.get(k);
        		UniqueBundle ub = null;
            	try {
                	ub = pdUniqueBundle.getUniqueBundleForPrinting(buID, barcode, lang.getID(), italianLanguage.getID());
                }
                catch(Exception ex) {
                	ub  = null;
                }
                if (ub != null) {
                	list.add(ub);
                }  
                
            }
        	if (proxyPL != null)
    			proxyPL.setNoOfUnitsBar(list.size());
            Iterator it = list.iterator();
            int cou =0;
            while (it.hasNext()) {
            	
            	UniqueBundle ub =  (UniqueBundle )it.next();
            	
            	if (proxyPL != null) {
            		String msg2 = res.getString("msgPrintingSticker") + " " + ub.getPrimaryID();
    				proxyPL.setMessage(msg2);
    			}
    			
    			// printSticker left-pads the primary ID to 8 characters with zeros, so "12345"
    			// becomes "00012345". Longer IDs are reported with their length and skipped, but
    			// still advance the bar so it reaches the total.
    			if (ub.getPrimaryID().length() > 8) {
    				String msg = TAB + res.getString("errStickerLength") + " " + nf0.format(ub.getPrimaryID().length())
    						+ " " + res.getString("errStickerLength2");
    				if (proxyPL != null) {
    					proxyPL.setErrorMessage(msg);
    				} else {
    					Exception e = new Exception(msg);
    					ExceptionHandlerServer.handleWithLogOnly(e, "Error");
    				}
    				it.remove();
    				if (proxyPL != null )proxyPL.incrementBar();    				    				
    				continue;
    			}
    			
    			
    			// cou counts only stickers actually written, and decides below whether a print job
    			// starts.
    			cou++;    			
    			String sbuf = printSticker (ub, lang, italianLanguage);			
                osw.write(sbuf);
                if (proxyPL != null )proxyPL.incrementBar();
                it.remove();
            }   
            
            
            //print close, close the file first, then print it
            if (this.osw != null) {
            	osw.close();
            }
            if (this.fos != null) {
                fos.close();
            }
            
            if (proxyPL != null) {
            	String msgTotal = res.getString("msgTotal")+  " " + ABSStringUtils.LeftPad(nf0.format(cou), 12, ' ');
    			proxyPL.setMessage(msgTotal);
    		}
             // printFileName now holds the final name, which is the one the printing engine
             // receives.
             printFileName = printFileName.replace(".~~~", ".TXT");
            File fdest = new File(directory, printFileName);            
            file.renameTo(fdest);
            
            // With no sticker written, the renamed empty file stays in the folder but no print job
            // starts.
            if (cou > 0) 
            	PrintingEngineManager.printAsciiSticker(ExceptionHandlerBase.getErrorLog(), printBatchPath,
        							BAT_FILE_NAME_BUNDLE_STICKER, session.getWorkstation().getCode(), this.printFileName,
        							session.getCurrentBusinessUnit().getPlant().getCode());
            
      
    		
        }catch (ProcessCancelledException pce) {
        	ExceptionHandlerServer.handleWithLogOnly(pce, res.getString("msgCancel"));
            return;
    	}catch (Exception ex) {
            if (proxyPL != null) {
            	 proxyPL.setErrorMessage(res.getString("msgError")+" " + ex.getMessage());            	
			}          
           ExceptionHandlerServer.handle(ex);
           return;
        }finally { 
            try {
                if (this.osw != null)
                	osw.close();
                if (this.fos != null) {
                    fos.close();                    
                }                 
            }catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            }
            
           if (proxyPL != null) {            	
				proxyPL.endProcess(session);				
    		}
        }
    }
    /**
     * Builds one sticker as CRLF-terminated lines in a fixed order. Two literal lines come first,
     * then: product code; description in the plant language; zero-padded primary ID; quantity;
     * date; time; first 3 characters of the user name; up to 15 characters of the product group
     * description; Italian description; finishing method code. A closing literal line ends the
     * block. A missing optional value leaves an empty line, so every value keeps its position.
     */
    private String printSticker(UniqueBundle ub, Language lang, Language italianLanguage) {
		String sbuf = "";
		String hlp = "";		
		Date date = new Date(ub.getTimestamp().getTime());
		Time time = new Time(ub.getTimestamp().getTime());		
		sbuf += "FR\"LAVA5\"";
		sbuf += CRLF;
		sbuf += "?";
		sbuf += CRLF;
		sbuf += ub.getProduct().getCode();
		sbuf += CRLF;
		if (ub.getProduct().getDescription(lang) != null &&
			ub.getProduct().getDescription(lang).getDescription() != null ) {
			sbuf += ub.getProduct().getDescription(lang).getDescription();
		}
     	sbuf += CRLF; 
		sbuf += ABSStringUtils.LeftPad(ub.getPrimaryID(), 8, '0');
		sbuf += CRLF;
		sbuf += nf0.format(ub.getQuantity());
		sbuf += CRLF; 
		sbuf += df.format(date);
		sbuf += CRLF; 
		sbuf += tf.format(time);
		sbuf += CRLF; 
		//get systemuser and cut after 3 chars
		hlp = appServerCache.getSysUserName(ub.getSystemUserID());
		// A name longer than 3 characters is cut to its first 3; a null name is concatenated as
		// the text "null".
		if (hlp != null && hlp.length() > 3) {
			hlp = hlp.substring(0, 3);
		}
		sbuf += hlp;
		sbuf += CRLF; 		
		//15 chars max
		hlp = "";
		if (ub.getProduct().getProductGroup().getDescription(lang) != null &&
				ub.getProduct().getProductGroup().getDescription(lang).getDescription() != null ) {
			 
			hlp = ub.getProduct().getProductGroup().getDescription(lang).getDescription();
			if (hlp.length() > 15) {
				hlp = hlp.substring(0, 15);
			} 
		}
		sbuf += hlp;
		sbuf += CRLF; 		
		if (ub.getProduct().getDescription(italianLanguage) != null &&
				ub.getProduct().getDescription(italianLanguage).getDescription() != null ) {
			
					sbuf += ub.getProduct().getDescription(italianLanguage).getDescription();
		}
		sbuf += CRLF; 
		if (ub.getFinishingMethod() != null )
			sbuf += ub.getFinishingMethod().getCode();
		sbuf += CRLF;
		sbuf += "P1";
		sbuf += CRLF;
		
		return sbuf;
	}
    
    /**
     * Truncates to strLen before trimming, then right-pads with spaces, so leading blanks count
     * toward the cut: ("  AB", 3) becomes "  A", then "A", then "A  ". Null is treated as empty.
     */
    private String formatString(String str, int strLen) {
		// Make sure the string is the correct length
		String hlp = str;
		if (hlp == null) {
			hlp = "";
		}
		if (hlp.length() > strLen) {
			hlp = hlp.substring(0, strLen);
		}
		hlp = ABSStringUtils.rightPad(hlp.trim(), strLen, ' ');
		return hlp;
	}   
   
    /**
     * Same as the five-argument form with ifZeroReturnSpace false, so zero prints as digits rather
     * than blanks.
     */
    private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft) {
		return formatNumber(nr, strLen, leadZero, truncLeft, false);
	}
    /**
     * Zero with ifZeroReturnSpace yields strLen spaces, and a negative number becomes empty and so
     * pads to all fill characters. A too-long value keeps its rightmost digits with truncLeft,
     * otherwise its leftmost: 123456 with strLen 4 gives "3456" or "1234". Short values are
     * left-padded, so 42 with strLen 5 and leadZero gives "00042".
     */
    private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft, boolean ifZeroReturnSpace) {
		// Make sure the number is of the correct length
		String hlp = String.valueOf(nr);
		if ((nr == 0) && ifZeroReturnSpace) {
			return ABSStringUtils.LeftPad("", strLen, ' ');
		}
		if (nr < 0) {
			hlp = "";
		}
		hlp = hlp.trim();
		if (hlp.length() > strLen) {
			if (truncLeft) {
				hlp = hlp.substring(hlp.length() - strLen, hlp.length());
			} else {
				hlp = hlp.substring(0, strLen);
			}
		}
		if (leadZero) {
			hlp = ABSStringUtils.LeftPad(hlp, strLen, '0');
		} else {
			hlp = ABSStringUtils.LeftPad(hlp, strLen, ' ');
		}
		return hlp;
	}
}
