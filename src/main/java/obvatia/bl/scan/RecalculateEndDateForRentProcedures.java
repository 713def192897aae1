/*
 * Recalculates the end date of full rent for unique items chosen by customer, product, size and
 * last-issue-date ranges. Each item is logged to a timestamped UTF-8 file under the log folder's
 * processes directory. doRecalculate opens the log, writes the chosen filters, resets the item
 * counter and stores the test-run flag, then passes this instance to
 * PDUniqueItem.recalculateEndDateForRent. writeHeaderInformationoLogFile and processOneUniqueItem
 * write to that log and use that counter and flag, so they need doRecalculate's log to be open.
 */
package obvatia.bl.scan;

import obvatia.bl.MethodObject;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.scan.PDUniqueItem;
import obvatia.dal.scan.PDUniqueItemFixedInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class RecalculateEndDateForRentProcedures implements MethodObject{
	
	/**
	 * Captured when the instance is created; its locale picks the message bundle and its user
	 * profile is named in the log.
	 */
	private Session session = ServerSessionMgr.getCurrentSession();
	private ABSResourceBundle res;
	private OutputStreamWriter log;
	private ProxyCallbackProgressListener proxyPL;
	private int noOfProcessedItems;
	private boolean isTestRun;
	
	private PDUniqueItem pdUniqueItem;
	private PDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	
	public void doRecalculate(CallbackObject pl, long minCustomer, long maxCustomer, String minProduct, 
									String maxProduct, String minSize, String maxSize, Date minDate, Date maxDate, 
									boolean isTestRun, long residualvalueschemeID )throws ServerArchipelException{
		

		    // The listener starts before the try, and the finally always ends it.
		    if (pl != null ) {
		       	proxyPL = new ProxyCallbackProgressListener(pl);	        	
		    	proxyPL.startProcess();
        	}else { 
       			proxyPL = null;       	               
        	}
		    
	        try { 
	        	res = ABSResourceBundle.getBundle("ServerMessages_Res", session.getLocale());
	        	
	        	String path2 = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes" + File.separatorChar+
	    	        		"RecalculateEndDateForRent_"+ABSStringUtils.getTimestampToString(Timestamp.valueOf(LocalDateTime.now()))+".txt";
	             
	    	    // Each write(String) call becomes one line: the text is followed by CRLF, mirrored
	    	    // to the listener as its message and flushed at once. As a result,
	    	    // log.write("\r\n") produces two empty lines.
	    	    log = new OutputStreamWriter(new FileOutputStream(path2), StandardCharsets.UTF_8) {
	    	    	@Override
	        		public void write(String str) throws IOException {
	        			super.write(str);
	        			super.write("\r\n");
	        			
	        			if (proxyPL != null ) {
	        				proxyPL.setMessage(str);
	        			}
	        			this.flush(); 			
	        		}
	    	    };
	    	    log.write(res.getString("msgRecalculationOfEndRentDate"));
	    	    // Labels are right-padded to 22 characters so the values line up in one column.
	    	    log.write(ABSStringUtils.rightPad(res.getString("msgDateTime")+":", 22, ' ')+Timestamp.valueOf(LocalDateTime.now()));
	    	    log.write(ABSStringUtils.rightPad(res.getString("msgSystemuser")+":", 22, ' ')+session.getSysUserProfile().getName());
	    	    // Each range line appears only when its lower bound is set, and the upper bound is
	    	    // printed as given. A minCustomer of -1 leaves the customer line out.
	    	    if (minDate != null)
	    	    	log.write(ABSStringUtils.rightPad(res.getString("msgFromLastIssueDate")+":", 22, ' ')+ABSStringUtils.rightPad(minDate.toString(), 16, ' ')+" to " +maxDate);
	    	    if (minCustomer!= -1) 
	    	    	log.write(ABSStringUtils.rightPad(res.getString("msgFromCustomer")+":", 22, ' ')+ABSStringUtils.rightPad(String.valueOf(minCustomer), 16, ' ')+" to " +maxCustomer);
	    	    if (minProduct != null)
	    	    	log.write(ABSStringUtils.rightPad(res.getString("msgFromProduct")+":", 22, ' ')+ABSStringUtils.rightPad(minProduct, 16, ' ')+" to " +maxProduct);
	    	    if (minSize != null)
	    	    	log.write(ABSStringUtils.rightPad(res.getString("msgFromSize")+":", 22, ' ')+ABSStringUtils.rightPad(minSize, 16, ' ')+" to " +maxSize);
	    	    log.write("\r\n");  
	    	    if (isTestRun) {
	    	    	log.write(res.getString("msgTestRun")+"\r\n");
	    	    }
	    	    // Counter and flag are set before delegating because the callbacks read them
	    	    // during the recalculation.
	    	    this.noOfProcessedItems = 0;
	    	    this.isTestRun = isTestRun;
	    	    this.pdUniqueItem.recalculateEndDateForRent(minCustomer, maxCustomer, minProduct, maxProduct, minSize, maxSize, 
	    	    		minDate, maxDate, residualvalueschemeID, this);
	    		
	    	    log.write(ABSStringUtils.rightPad("", 128, '-'));
	    	    // The total is the number of processOneUniqueItem calls made during this run.
	    	    log.write(res.getString("msgTotalNumberItems")+": "+this.noOfProcessedItems);
	        	
	        }
	        catch(ProcessCancelledException pce) {    
	        	throw pce;
	        }	
	        catch(Exception ex) {
	        	if (proxyPL != null ) {
	        		proxyPL.setErrorMessage("Error "+ex.getMessage());
	        	}
	        	ExceptionHandlerServer.handle(ex);
	        	return;
	        }
	        finally { 
	        	try {
	         
		            if (log != null) {
		            	log.close();
		            }
		              
	        	}
	        	catch(Exception logex) {
	        		ExceptionHandlerServer.handle(logex);
	        	}
	        	if (proxyPL != null ) {
	        		proxyPL.endProcess(session);		
	        	}        
	        }
	}
	/**
	 * Sets the progress total and writes eight labels, each padded to 16 characters, for 128 in
	 * all, matching the 128-dash rule below them. The bundle is loaded here if res is still null.
	 */
	public void writeHeaderInformationoLogFile(int numberOfItemsToProcess) throws IOException {
	   	 if( proxyPL != null) {
	   		 proxyPL.setNoOfUnitsBar(numberOfItemsToProcess);
	   	 }
	   	 
	   	 if( res == null) {
	   		 res = ABSResourceBundle.getBundle("ServerMessages_Res", session.getLocale());
	   	 }
	   	 log.write(ABSStringUtils.rightPad(res.getString("msgSPCustomer"), 16, ' ')+ABSStringUtils.rightPad(res.getString("msgSPWearer"), 16, ' ')+
				 ABSStringUtils.rightPad(res.getString("msgSPProduct"), 16, ' ')+ABSStringUtils.rightPad(res.getString("Size1"), 16, ' ')+
	    	    ABSStringUtils.rightPad(res.getString("msg_repl_Fin_Meth_"), 16, ' ')+ABSStringUtils.rightPad(res.getString("ID_Code"), 16, ' ')+
	    	    ABSStringUtils.rightPad(res.getString("msgOldDate"), 16, ' ')+ABSStringUtils.rightPad(res.getString("msgNewDate"), 16, ' '));
	       	log.write(ABSStringUtils.rightPad("", 128, '-'));
	    }
	
	 /**
	  * Advances progress and the counter, then writes one row in the heading's column order with
	  * each value padded to 16 characters. A null anywhere along these getter chains throws
	  * NullPointerException out of this callback.
	  */
	 public void processOneUniqueItem(UniqueItemNonPool ui) throws IOException, ServerArchipelException {
	       	 if( proxyPL != null) {
	       		 proxyPL.incrementBar();
	       	 }
	       	 noOfProcessedItems++;
		     log.write(ABSStringUtils.rightPad(String.valueOf(ui.getCustomer().getNumber()), 16, ' ')+
		    		 ABSStringUtils.rightPad(String.valueOf(ui.getWearerEmployment().getWearer().getWearerNumber()), 16, ' ')+
		    		 ABSStringUtils.rightPad(ui.getProduct().getCode(), 16, ' ')+
		    		 ABSStringUtils.rightPad(ui.getSizeDefinition().getCode(), 16, ' ')+
		    		 ABSStringUtils.rightPad(ui.getFinishingMethod().getCode(), 16, ' ')+
		    		 ABSStringUtils.rightPad(String.valueOf(ui.getPrimaryID()), 16, ' ')+
		    		 ABSStringUtils.rightPad(ui.getUniqueItemFixedInfo().getLastIssueDate().toString(), 16, ' ')+
		    		 ABSStringUtils.rightPad(ui.getUniqueItemFixedInfo().getEndDateFullRent().toString(), 16, ' ')
		    		 );
		     // This update is skipped when the isTestRun flag is set.
		     if (!isTestRun) {
		     // The value stored in the UniqueItemFixedInfo row keyed by the item ID is the same
		     // end date just logged in the last column.
		     this.pdUniqueItemFixedInfo.updateColumn("UniqueItemFixedInfo", "UniqueItem_ID", ui.getID(), "endDateFullRent", 
		    		 ui.getUniqueItemFixedInfo().getEndDateFullRent(), 1);
		     }
		     
	    }
}
