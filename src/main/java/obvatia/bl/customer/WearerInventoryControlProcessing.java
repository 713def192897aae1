/*
 * Enforces WIC compliancy for a contract and optionally a set of customers, and validates the
 * settings that WIC ragging depends on. The main method checks the REASONCODEFORWICRAG rag reason
 * and the linked automatic flag, then opens a progress listener and runs two steps in fixed order:
 * contract products to PLPC, then PLPC to wearer inventory. It stops at the first step that
 * returns a negative row count. The writes themselves are done by the injected data-access
 * objects, reached through the two thin enforce methods. The log-based validate methods and rag
 * serve scheduled runs; rag expects validateWICRagReason to have passed first.
 */
package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.scan.RagReason;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.applicationaccess.PDAbsLogProcessJobPart;
import obvatia.dal.contract.PDContractProductWIC;
import obvatia.dal.garment.PDWearerInventory;
import obvatia.dal.scan.PDAutomaticFlag;
import obvatia.dal.scan.PDRagReason;
import obvatia.dal.scan.PDRaggedItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class WearerInventoryControlProcessing implements MethodObject
{
	
	/**
	 * These collaborators are not assigned anywhere in this class, so they must be populated
	 * before any method runs.
	 */
	private PDRagReason pdRagReason;
	private PDContractProductWIC pdContractProductWIC;
	private PDWearerInventory pdWearerInventory;
	
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
	
	private PDAutomaticFlag pdAutomaticFlag;
	private PDRaggedItem pdRaggedItem;
	private PDAbsLogProcessJobPart pdAbsLogProcessJobPart;
	
	/**
	 * Enforces WIC compliancy from the contract products to the PLPC.
	 * 
	 * @return the number of updated rows, negative on a problem
	 * @throws ServerArchipelException
	 */
	public int enforceWICCompliancyCPToPLPC(long absLogProcessJobPartID, long plantID, long contractID, String customerIDs) throws ServerArchipelException 
	{
		// Returns the data-access row count unchanged; updateWearerInventoryGroupForCompliancy
		// treats a negative value as a failed step.
		return pdContractProductWIC.enforceWICCompliancyCPToPLPC(absLogProcessJobPartID, plantID, contractID, customerIDs);
	}
	
	/**
	 * Enforces WIC compliancy from the PLPC to the Wearer Inventory.
	 * 
	 * @return the number of updated rows, negative on a problem
	 * @throws ServerArchipelException
	 */
	public int enforceWICCompliancyPLPCToWI(long absLogProcessJobPartID, long plantID, long contractID, String customerIDs) throws ServerArchipelException 
	{
		// Same contract as the CP-to-PLPC step: a negative count is read by the caller as failure.
		return pdWearerInventory.enforceWICCompliancyPLPCToWI(absLogProcessJobPartID, plantID, contractID, customerIDs);
	}
	
	/**
	 * Rags the WIC items for the plant of the given PlantProcess.
	 * Call validateWICRagReason first to validate the rag reason.
	 */
	public int rag(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException
	{
		// Only the plant ID and the log's job part ID are passed on; the rag reason itself is not
		// checked here.
		return pdRaggedItem.ragItemsForWIC(plantProcess.getPlant().getID(), log.getAbsLogProcessJobPartID());
	}
	
	/**
	 * Returns true only when REASONCODEFORWICRAG is non-blank and resolves to a rag reason; each
	 * outcome is written to log instead of being thrown.
	 */
	public boolean validateWICRagReason(ScheduledProcessLogFile log, ABSResourceBundle resP) throws ServerArchipelException
	{
		String reasonCodeCode = systemSettingsAndModulesMgr.getStringSettingValue("REASONCODEFORWICRAG");
		log.addMessageLinePlusNewLine("Validating rag reason for the reason code defined by the System setting REASONCODEFORWICRAG (" + reasonCodeCode + ").");
		// A null, empty or whitespace-only value such as "  " takes the else branch and fails
		// validation.
		if((reasonCodeCode != null) && (!reasonCodeCode.isBlank()))
		{
			RagReason ragReason = pdRagReason.getRagReasonForReasonCodeByCode(reasonCodeCode);
			if(ragReason == null)
			{
				log.addMessageLinePlusNewLine(MessageFormat.format(resP.getString("msgNoSSREasonCodeForWICRAG_NotRag"), reasonCodeCode), 3);
				return false;
			}
			log.addMessageLinePlusNewLine(MessageFormat.format(resP.getString("msgRagReasonCode"), reasonCodeCode, ragReason.getCode()), 1);
			
		}
		else
		{
			log.addMessageLinePlusNewLine("System setting REASONCODEFORWICRAG is empty or not defined!");
			return false;
		}
 
		
		return true;			
	}
	
	/**
	 * Runs the same checks as validateWICRagReason and validateAutomaticFlag but returns the first
	 * failure message rather than logging it; null means every check passed.
	 */
	public String validateForEnforcingCompliancy() throws ServerArchipelException
	{
		String reasonCodeCode = systemSettingsAndModulesMgr.getStringSettingValue("REASONCODEFORWICRAG");
		if((reasonCodeCode != null) && (!reasonCodeCode.isBlank()))
		{
			RagReason ragReason = pdRagReason.getRagReasonForReasonCodeByCode(reasonCodeCode);
			// The bundle is loaded only after the setting is known to be present, using the
			// current session's language for the locale.
			ABSResourceBundle resP = ABSResourceBundle.getBundle("ProcessWearerInventoryControlEnforce_Res", ABSStringUtils.getLocale(ServerSessionMgr.getCurrentSession().getCurrentLanguage().getCode()));
			if(ragReason == null)
			{
				return MessageFormat.format(resP.getString("msgNoSSREasonCodeForWICRAG_NotRag"), reasonCodeCode);
			}
			// A negative flag ID means no flag is linked, which fails validation.
			long flagID = pdAutomaticFlag.getFlagID_LinkedToAutomaticFlag(44L);
			if(flagID < 0)
			{ 
				return MessageFormat.format(resP.getString("msgNoFlagForAutomaticFlagRag"), 44);	
			}
		}
		else
		{
			// Unlike the other failure messages, this one is hard-coded rather than taken from the
			// resource bundle.
			return "System setting REASONCODEFORWICRAG is empty or not defined!";
		}
		return null;
	}
	
	/**
	 * Logging counterpart of the flag check inside validateForEnforcingCompliancy.
	 */
	public boolean validateAutomaticFlag(ScheduledProcessLogFile log, ABSResourceBundle resP) throws ServerArchipelException
	{
		long flagID = pdAutomaticFlag.getFlagID_LinkedToAutomaticFlag(44L);
		if(flagID < 0)
		{ 
			log.addMessageLinePlusNewLine(MessageFormat.format(resP.getString("msgNoFlagForAutomaticFlagRag"), 44), 3);
			return false;			
		}
		
		return true;			
	}

	/**
	 * Validate that a DAYSAFTERWICFLAGTORAG has been set to a value > 0
	 * @param log
	 * @param resP
	 * @return true if DAYSAFTERWICFLAGTORAG > 0 otherwise false will be returned
	 * @throws ServerArchipelException
	 */
	public boolean validateDaysAfterWICFlagToRag(ScheduledProcessLogFile log, ABSResourceBundle resP) throws ServerArchipelException
	{
		int daysAfterWICFlagToRag = systemSettingsAndModulesMgr.getIntSettingValue("DAYSAFTERWICFLAGTORAG");
		log.addMessageLinePlusNewLine("Validating System setting DAYSAFTERWICFLAGTORAG (" + daysAfterWICFlagToRag + ").", 1);
		// Using <= 0 also rejects negative values, and, per the logged message, a missing setting.
		if(daysAfterWICFlagToRag <= 0)
		{ 
			log.addMessageLinePlusNewLine("System setting DAYSAFTERWICFLAGTORAG is zero or not defined!", 3);
			return false;			
		}
		
		return true;			
	}

	/**
	 * Main method for updating the Wearer Inventory for a customer or a list of customers
	 * 
	 * @param dialogCode
	 * @param contractID
	 * @param customerIDList
	 * @return true if an error occurred or a step failed, false when done
	 */
	public boolean updateWearerInventoryGroupForCompliancy(String dialogCode, long contractID, List<String> customerIDList) throws ServerArchipelException
	{		
		// Note the inverted result: true means failure or an aborted step, false means both steps
		// completed.
		ABSResourceBundle resP = ABSResourceBundle.getBundle("Contract_Res", ABSStringUtils.getLocale(ServerSessionMgr.getCurrentSession().getCurrentLanguage().getCode()));
		ProxyCallbackProgressListenerWithLogger proxyPL = null;
		String customerIDs = null;
		if((customerIDList != null) && (!customerIDList.isEmpty()))
		{
			// Joins the IDs with surrounding commas, e.g. ["12","7"] becomes ",12,7,"; a null or
			// empty list leaves null, shown as "All" in the start message.
			customerIDs = "," + String.join(",", customerIDList) + ",";
		}
		
		try 
		{
			// A validation failure is thrown inside the try, so the catch turns it into a true
			// return; proxyPL is still null there, so no listener message is set and no endProcess
			// runs.
			String msgValidate = validateForEnforcingCompliancy();
			if(msgValidate != null)
			{
				throw new ServerArchipelException(msgValidate);
			}

			proxyPL = new ProxyCallbackProgressListenerWithLogger(null, dialogCode, "EnforceWICCompliancy", ServerSessionMgr.getCurrentSession(), true);
			proxyPL.startProcess();
			proxyPL.setMessage(MessageFormat.format(resP.getString("msgStartEnforce"), String.valueOf(contractID), (customerIDs == null) ? "All" : customerIDs));
			long logId = proxyPL.getAbsLogProcessJobID();
			// Only the first log part is used
			ArrayList<AbsLogProcessJobPart> absLogProcessJobPartList  = pdAbsLogProcessJobPart.loadAbsLogProcessJobParts(logId);
			// With no job parts, -1 is passed as the job part ID to both enforce steps.
			AbsLogProcessJobPart absLogProcessJobPart = absLogProcessJobPartList.isEmpty() ? null : absLogProcessJobPartList.get(0);
			long logProcessJobPartID = (absLogProcessJobPart != null) ? absLogProcessJobPart.getID() : -1;
			
			// Contract products to PLPC
			int rowsUpdated = enforceWICCompliancyCPToPLPC(logProcessJobPartID, -1, contractID, customerIDs);
			// A negative count aborts before the PLPC-to-wearer-inventory step; the finally block
			// still ends the process.
			if(rowsUpdated < 0)
			{
				proxyPL.setMessage(MessageFormat.format(resP.getString("msgNoPLPCEnforcedPb"), String.valueOf(contractID), customerIDs));
				return true;
			}
			proxyPL.setMessage(MessageFormat.format(resP.getString("msgNoPLPCEnforced"), String.valueOf(rowsUpdated)));
			
			// PLPC to Wearer Inventory
			rowsUpdated = enforceWICCompliancyPLPCToWI(logProcessJobPartID, -1, contractID, customerIDs);
			// Failure of the second step also returns true, after the first step's updates were
			// already applied.
			if(rowsUpdated < 0)
			{
				proxyPL.setMessage(MessageFormat.format(resP.getString("msgNoWIEnforcedPb"), String.valueOf(rowsUpdated)));
				return true;
			}
			proxyPL.setMessage(MessageFormat.format(resP.getString("msgNoWIEnforced"), String.valueOf(rowsUpdated)));
			proxyPL.setMessage(resP.getString("msgEndEnforce"));
			return false;
			
		} catch (Exception e) 
		{
			// The catch also covers the validation exception thrown above; the listener receives
			// the message before the central handler processes it.
			if(proxyPL != null) proxyPL.setErrorMessage("Error: " + e.getMessage());
			ExceptionHandlerServer.handle(e);
			return true;
		}
		finally
		{
			// Every path that created the listener, including the early returns, ends its process
			// here.
			if(proxyPL != null) 
			{
				proxyPL.endProcess(ServerSessionMgr.getCurrentSession());
			}
		}
	}
	
}
