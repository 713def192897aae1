/*
 * Works out which turnover group an invoice line gets, from its line type and subtype, and can
 * write the result back to the line's database row. updateTurnoverGroupForInvoiceLine handles one
 * line: it fills the per-line-type defaults if needed, calls processInvoiceLineForTurnoverGroup
 * without caches, enforces the obligation rule, adds the customer-level group and optionally
 * persists the column. processInvoiceLineForTurnoverGroup first loads a product, weighing category
 * or special-charge group, depending on the type. It then either reuses a cached result keyed by
 * product, type and subtype, or dispatches to a per-type setter and falls back to a tax-group
 * lookup. Every setter writes the group onto the line held by the DTO and overwrites the shared
 * message and lineType builders, which the caller joins into the error text.
 */
package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.IHelperMgr;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.invgen.InvoiceUtilityBean;
import obvatia.bl.product.Product;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.billing.PDInvoiceLine;
import obvatia.dal.billing.PDInvoiceLineType;
import obvatia.dal.billing.PDTaxGroup;
import obvatia.dal.billing.PDTurnoverGroup;
import obvatia.dal.product.PDProduct;
import obvatia.dal.product.PDWeighingCategory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * 
 * Processing InvoiceLine for TurnoverGroup.
 * 
 *
 */

@Service
public class TurnoverGroupForInvoiceLineProcessing implements MethodObject{
	
	/**
	 * Supplies subtype-specific turnover groups, the turnover group code for a line type, and a
	 * product's rent turnover group code.
	 */
	private PDTurnoverGroup pdTurnoverGroup;
	/**
	 * Derives a turnover group from tax codes. It is used for tax lines and as the last fallback
	 * when no other rule set a group.
	 */
	private PDTaxGroup pdTaxGroup;
	/**
	 * Read only in the loss branch, to list the subtypes of line type 9 with their groups.
	 */
	private PDInvoiceLineType pdInvoiceLineType;
	/**
	 * Adds the customer-level turnover group after the line's own group has been resolved.
	 */
	private PDInvoiceLine pdInvoiceLine;
	/**
	 * Loads full product data into a product object on a cache miss.
	 */
	private PDProduct pdProduct;
	/**
	 * Loads full weighing category data on a cache miss.
	 */
	private PDWeighingCategory pdWeighingCategory;
	

	/**
	 * Resolves the group of one line. The message and lineType builders start empty and are filled
	 * by whichever per-type branch runs, so they describe the last thing looked up. When the
	 * process reports skip, the obligation check, the customer fill and the update are all
	 * bypassed.
	 */
	public void updateTurnoverGroupForInvoiceLine(TurnoverGroupForInvoiceLineProcessingDTO data) throws ServerArchipelException {
		if(data.getTurnoverGroupsPerLineTypes() == null ||
				data.getTurnoverGroupsPerLineTypes() != null && data.getTurnoverGroupsPerLineTypes().isEmpty()){
			// The defaults are stored on the DTO, so a later call with the same DTO reuses them
			// instead of retrieving them again.
			data.setTurnoverGroupsPerLineTypes(Main.getBean(InvoiceUtilityBean.class).retrieveTurnoverGroupPerInvoiceLineType());
		}
		StringBuilder message = new StringBuilder("");
		StringBuilder lineType = new StringBuilder("");
		// With null caches, processInvoiceLineForTurnoverGroup neither reads nor stores cached
		// products, weighing categories or results, so every lookup is fresh.
		boolean skip = processInvoiceLineForTurnoverGroup(data, null, null, null, message, lineType);
		
		if(!skip){
			// The same text is used as both exception arguments. For example, message "no group
			// for" and lineType "P100" give "no group for P100.".
			if(data.isTurnoverGroupObligated() && data.getInvoiceline().getTurnoverGroup() == null){
				throw new ServerArchipelException(message + " " +lineType+".", message + " " +lineType+".");
			}
			
			boolean hasTrade = hasModule(ABSModules.TRADE);
			// only when it's not a category invoice line
			if(!(hasTrade && (data.getInvoiceline().getInvoiceLineType().getID() == 5L && data.getInvoiceline().getInvoiceLineSubType() == 5L))){
				pdInvoiceLine.fillCustomerTurnoverGroupForInvoiceLine(data.getInvoiceline(), data.getCustomer(), data.getCurrency(), data.isTaxDefinitionUS(), data.isShouldDetermineTurnoverGroupOnCustomerLevel()); 
			}
			
			if(data.isUpdateInvoiceLine()){
				// Persists only the TURNOVERGROUP_ID column, by the line's ID. The line must carry
				// a turnover group at this point.
				Main.getBean(IHelperMgr.class).updateColumn("INVOICELINE", "TURNOVERGROUP_ID", data.getInvoiceline().getID(), data.getInvoiceline().getTurnoverGroup().getID());
			}
		}
	}

	/**
	 * Returns the skip flag, where true means the line needs no turnover group. The three maps may
	 * be null. When they are given, the caller owns them and they accumulate entries across calls,
	 * so a batch of lines can share loaded products and results. message and lineType are output
	 * parameters that most branches overwrite.
	 */
	public boolean processInvoiceLineForTurnoverGroup(TurnoverGroupForInvoiceLineProcessingDTO data, 
			Map<Long, Product> cachedProducts, Map<Long, WeighingCategory> cachedWeighingCategories, 
			Map<TurnoverGroupKey, TurnoverGroupValue> cachedTurnoverGroups, StringBuilder message, 
			StringBuilder lineType) throws ServerArchipelException {
		Product product = null;
		WeighingCategory weighingCategory = null;
		TurnoverGroup tgSC = null;
		boolean skip = false;
		// Module flags are read once per call and passed to the setters, so the branches don't
		// query them again.
		boolean hasTrade = hasModule(ABSModules.TRADE);
		boolean hasAUSCUSTOM = hasModule(ABSModules.AUSCUSTOM);
		boolean hasBudgetProtection = hasModule(ABSModules.BUDGETPROTECTION);
		ABSResourceBundle settlementResourceBundle = ABSResourceBundle.getBundle("CompleteSettlement_Res");
		ABSResourceBundle serverResourceBundle = ABSResourceBundle.getBundle("ServerMessages_Res");
		try {
			// The first switch only gathers inputs. Types 1, 2, 5, 7, 8, 9, 26, 30 and 2147483647
			// load a product, types 3 and 4 load a weighing category, type 16 loads a
			// special-charge group, and every other type loads nothing.
			switch ((int) data.getInvoiceline().getInvoiceLineType().getID()) {
	            case 1:
	            case 2:
	            case 5:
	            case 7:
	            case 8:
	            case 9:
	            case 26:
	            case 30:
	            // 2147483647 is Integer.MAX_VALUE, so the int cast keeps that ID intact and this
	            // label matches it.
	            case 2147483647:
	            	product = loadProductFromInvoiceLine(data, cachedProducts);
	            	break;
	            case 3:
	            case 4:
	            	// The line must be an InvoiceLineProduct here. Any other class raises
	            	// ClassCastException, which is turned into the localized exception below.
	            	weighingCategory = ((InvoiceLineProduct)data.getInvoiceline()).getWeighingCategory();
	            	weighingCategory = loadWeighingCategory(weighingCategory, cachedWeighingCategories);
	            	break;
	            case 16:
	            	tgSC = loadTGOfSpecialCharge(data, hasTrade);
	            	break;
	            default:
	            	break;
			}
		} catch (ClassCastException cce) {
			// Casts inside loadProductFromInvoiceLine are covered too, because they run inside
			// this try block.
			throw new ServerArchipelException(settlementResourceBundle.getString("msgCompleteSettlement_20"), "", cce);
		}
		// The key stays null whenever no product was found, for example for a TRADE line of type 5
		// with subtype 5, or for type 9 with subtype 31.
		TurnoverGroupKey turnoverGroupKey = null;
		long invoiceLineTypeID = data.getInvoiceline().getInvoiceLineType().getID();
		if(product != null) {
			// For example, product 42 on a type 1 line with subtype 7 gives the key (42, 1, 7),
			// and every later line with the same triple reuses that result.
			turnoverGroupKey = new TurnoverGroupKey(product.getID(), invoiceLineTypeID, data.getInvoiceline().getInvoiceLineSubType());
		}
		// The cache is consulted only when a product was found, because the key is built only then
		// and a null key is never stored. Types 5 and 9 always recompute, since their result also
		// depends on more than product, type and subtype. A hit gives the line the cached turnover
		// group and returns the cached skip flag.
		if(cachedTurnoverGroups != null &&  cachedTurnoverGroups.containsKey(turnoverGroupKey) && (invoiceLineTypeID != 5L && invoiceLineTypeID != 9L)) {
			data.getInvoiceline().setTurnoverGroup(cachedTurnoverGroups.get(turnoverGroupKey).getTurnoverGroup());
			// On a hit the message and lineType builders are not updated from the cached value, so
			// they keep whatever the previous call left in them.
			return cachedTurnoverGroups.get(turnoverGroupKey).isSkip();
		}else {
			// Each branch sets the line's group and mostly resets lineType to the product code or
			// a line-type label and message to the matching "not defined" text. Branches that find
			// no input leave both builders untouched.
			switch ((int) invoiceLineTypeID) {
				case 1:
					setTurnoverGroupForRentLine(data, product, serverResourceBundle, message, lineType);
					break;
				case 2:
					if(product != null){
						lineType.setLength(0);
						lineType.append(product.getCode());
						message.setLength(0);
						message.append(serverResourceBundle.getString("msqTg_notdef_for_product"));
						// Subtype 15 takes the product's wash COG group, and every other subtype
						// takes the plain wash group.
						if(data.getInvoiceline().getInvoiceLineSubType() == 15L){
							data.getInvoiceline().setTurnoverGroup(product.getWashCOGTurnoverGroup());
						}else{
							data.getInvoiceline().setTurnoverGroup(product.getWashTurnoverGroup());
						}
					}
					// else proess is done at the end
					break;
				// Same as type 2 but without the subtype split. With no product the group is left
				// unchanged for the tax fallback below.
				case 26:
					if(product != null){
						lineType.setLength(0);
						lineType.append(product.getCode());
						message.setLength(0);
						message.append(serverResourceBundle.getString("msqTg_notdef_for_product"));
						data.getInvoiceline().setTurnoverGroup(product.getWashTurnoverGroup());
					}
					break;
				// Types 3 and 4 are handled identically. With no weighing category, neither the
				// group nor the builders change.
				case 3:
					if(weighingCategory != null) {
						lineType.setLength(0);
						lineType.append(weighingCategory.getCode());
						message.setLength(0);
						message.append(serverResourceBundle.getString("msqTg_notdef_for_weighing_category"));
						data.getInvoiceline().setTurnoverGroup(weighingCategory.getTurnoverGroup());
					}
					break;
				case 4:
					if(weighingCategory != null) {
						lineType.setLength(0);
						lineType.append(weighingCategory.getCode());
						message.setLength(0);
						message.append(serverResourceBundle.getString("msqTg_notdef_for_weighing_category"));
						data.getInvoiceline().setTurnoverGroup(weighingCategory.getTurnoverGroup());
					}
					break;
				case 5:
					setTurnoverGroupForSalesLine(data, product, hasTrade, serverResourceBundle, message, lineType);
					break;
				case 6:
					setTurnoverGroupForRepairLine(data, hasAUSCUSTOM, serverResourceBundle, message, lineType);
					break;
				case 7:
					if(product != null) {
						lineType.setLength(0);
						lineType.append(product.getCode());
						message.setLength(0);
						message.append(serverResourceBundle.getString("msqTg_notdef_for_product"));
						// Subtype 1 goes through the loss logic. Because the product is non-null
						// there, it receives the product's loss group.
						if(data.getInvoiceline().getInvoiceLineSubType() == 1L){
							setTurnoverGroupForLossLine(data, product, message, lineType);
						}else{
							data.getInvoiceline().setTurnoverGroup(product.getReplacementTurnoverGroup()); 
						}
					}
					break;
				case 8:
					setTurnoverGroupForAutoReplacementLine(data, product, hasAUSCUSTOM, serverResourceBundle, message, lineType);
					break;
				case 16:
					setTurnoverGroupForSpecialLine(data, tgSC, serverResourceBundle, message, lineType);
					break;
				case 11:
					setTurnoverGroupForOveruseLine(data, hasAUSCUSTOM, hasBudgetProtection, serverResourceBundle, message, lineType);
					break;
				case 30:
					if(product != null) {
						lineType.setLength(0);
						lineType.append(serverResourceBundle.getString("msgCLIENT_RENT")); 
						message.setLength(0);
						message.append(serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
						data.getInvoiceline().setTurnoverGroup(product.getRentTurnoverGroup()); 
					}
					// else proess is done at the end
					break;
				case 9:
					// Type 9 lines with subtype 31 arrive here with no product, so the loss logic
					// uses its per-subtype map.
					setTurnoverGroupForLossLine(data, product, message, lineType);
					break;
				case 32:
					lineType.setLength(0);
					lineType.append(serverResourceBundle.getString("msgDOWN_PAYMENT")); 
					message.setLength(0);
					message.append(serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
					data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(32)); 
					break;
				case 33:
					lineType.setLength(0);
					lineType.append(serverResourceBundle.getString("msgSTATEMENT_FEE")); 
					message.setLength(0);
					message.append(serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
					data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(33)); 
					break;
				case 15:
					skip = setTurnoverGroupForMiscLine(data, skip, serverResourceBundle, message, lineType);
					break;
				case 12:
					setTurnoverGroupForEmblemLine(data, serverResourceBundle, message, lineType);
					break;
				case 28:
					lineType.setLength(0);
					lineType.append(serverResourceBundle.getString("msgSERVICECOSTS")); 
					message.setLength(0);
					message.append(serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
					// does a specific turnover group exists on subTypeLevel
					if(data.getTurnoverGroupsPerSubtypesServiceCosts() != null &&  
							data.getTurnoverGroupsPerSubtypesServiceCosts()[(int) data.getInvoiceline().getInvoiceLineSubType()] != null){
						data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerSubtypesServiceCosts()[(int) data.getInvoiceline().getInvoiceLineSubType()]); 
					}else{
						data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(28)); 
					}
					break;
				case 31:
					setTurnoverGroupForBudgetLine(data, serverResourceBundle, message, lineType);
					break;
				case 22:
					setTurnoverGroupForLeaseLine(data, hasAUSCUSTOM, serverResourceBundle, message, lineType);
					break;
				case 29:
					lineType.setLength(0);
					lineType.append(serverResourceBundle.getString("msgCAPPED_EXCESS_AMOUNTS")); 
					message.setLength(0);
					message.append(serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
					data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(29)); 
					break;
				case 23:
					lineType.setLength(0);
					lineType.append(serverResourceBundle.getString("msgSTOCKCHARGE")); 
					message.setLength(0);
					message.append(serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
					data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(23)); 
					break;
				case 19:
					lineType.setLength(0);
					lineType.append(serverResourceBundle.getString("msgEMBLEMRENT")); 
					message.setLength(0);
					message.append(serverResourceBundle.getString("msqTg_notdef_for_invlinetype"));
					data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(19)); 
					break;
				case 20:
					lineType.setLength(0);
					lineType.append(serverResourceBundle.getString("msgLOCKERRENT")); 
					message.setLength(0);
					message.append(serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
					data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(20)); 
					break;
				case 21:
					lineType.setLength(0);
					lineType.append(serverResourceBundle.getString("msgLOCKERSERVICE")); 
					message.setLength(0);
					message.append(serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
					data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(21)); 
					break;
				case 10:
					lineType.setLength(0);
					lineType.append(serverResourceBundle.getString("msgRESIDUALVALUE")); 
					message.setLength(0);
					message.append(serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
					data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(10)); 
					break;
				case 27:
					lineType.setLength(0);
					lineType.append(serverResourceBundle.getString("msgRESIDENTIAL_LABELS")); 
					message.setLength(0);
					message.append(serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
					data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(27)); 
					break;
				case 25:
					if (!hasAUSCUSTOM){
						lineType.setLength(0);
						lineType.append(serverResourceBundle.getString("msgLOST_REVENUE_CHARGE")); 
						message.setLength(0);
						message.append(serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
						data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(25)); 
					}
					else {
						// With AUSCUSTOM, type 25 composes its code from the line-type code of 24,
						// and type 24, below, uses 25. Neither path touches message or lineType.
						determineTurnoverGroupForInvoiceLine(24, data, serverResourceBundle);
					}
					break;
				case 24:
					if (!hasAUSCUSTOM){
						lineType.setLength(0);
						lineType.append(serverResourceBundle.getString("msgLOST_CUST_RESVAL_CHARGE")); 
						message.setLength(0);
						message.append(serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
						data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(24));
					}
					else {
						determineTurnoverGroupForInvoiceLine(25, data, serverResourceBundle);
					}
					break;
				case 37:
					lineType.setLength(0);
					lineType.append(serverResourceBundle.getString("msgServiceEventCharge")); 
					message.setLength(0);
					message.append(serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
					data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(37)); 
					break;
				case 13:
					if(data.getInvoiceline().getInvoiceLineSubType() == 1L){
						// Only subtype 1 tries a subtype-specific group. When one is found, the
						// break leaves the switch before the builders are reset. Otherwise control
						// falls through to the type 13 default.
						TurnoverGroup tg = pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(13L, (int)data.getInvoiceline().getInvoiceLineSubType());
						if(tg!=null){
							data.getInvoiceline().setTurnoverGroup(tg);
							break;
						} 
					}
					lineType.setLength(0);
					lineType.append(serverResourceBundle.getString("msgFINANCE")); 
					message.setLength(0);
					message.append(serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
					data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(13)); 
					break;
				case 14:
					// Type 14 lines are always skipped, so the tax fallback and the caller's
					// obligation check do not apply to them.
					skip = true;
					break;
				case 17:
					lineType.setLength(0);
					lineType.append(serverResourceBundle.getString("msgMINIMUMINVOICEAMOUNT")); 
					message.setLength(0);
					message.append(serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
					data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(17)); 
					break;
				case 18:
					// tax lines should be excluded, when vertexTax is set. 
					if(hasModule(ABSModules.VERTEXTAX) && !((InvoiceLineVarious)data.getInvoiceline()).isVertexGeneratedLine()) {
						skip = true;
						break;
					}else {
						setTurnoverGroupForTaxLine(data, serverResourceBundle, message, lineType);
					}
					break;
				case 36:
					lineType.setLength(0);
					lineType.append(serverResourceBundle.getString("msgContainerBilling")); 
					message.setLength(0);
					message.append(serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
					data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(36)); 
					break;
				case 34:
					lineType.setLength(0);
					lineType.append(serverResourceBundle.getString("msgCUSTOM_GARMENT_CHARGE")); 
					message.setLength(0);
					message.append(serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
					data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(34)); 
					break;
				case 35:
					lineType.setLength(0);
					lineType.append(serverResourceBundle.getString("msgSERVICE")); 
					message.setLength(0);
					message.append(serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
					data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(35)); 
					break;
				case 2147483647:
					setTurnoverGroupForProductVertexTaxOnlyLine(data, serverResourceBundle, message, lineType);
					break;
				default:
					// Unknown types end with no group and a "not implemented" message. lineType is
					// left as it was, and the tax fallback below can still set a group.
					message.setLength(0);
					message.append(serverResourceBundle.getString("msgInvoice_not_finalized_not_implemented")); 
					data.getInvoiceline().setTurnoverGroup(null); 
					break;
			}
			
			// Type 16 and type 18 lines never get the tax-group fallback, so a missing
			// special-charge or tax-authority group stays null. Every other type that still has no
			// group and carries a tax group gets one derived from the tax group code.
			if(data.getInvoiceline().getInvoiceLineType().getID() != 16L && 
					data.getInvoiceline().getInvoiceLineType().getID() != 18L && 
					!skip && data.getInvoiceline().getTurnoverGroup() == null && data.getInvoiceline().getTaxGroup() != null ){
				data.getInvoiceline().setTurnoverGroup(pdTaxGroup.getTurnoverForTax(data.getTaxes(), data.getInvoiceline().getTaxGroup().getCode(), true));
			}
			// Results are stored even for types 5 and 9, although the lookup above never reads
			// them back for those types.
			if(turnoverGroupKey != null && cachedTurnoverGroups != null) {
				cachedTurnoverGroups.put(turnoverGroupKey, new TurnoverGroupValue(data.getInvoiceline().getTurnoverGroup(), skip, lineType, message));
			}
		}
		return skip;
	}

	/**
	 * Used for line type Integer.MAX_VALUE. Only US tax definitions get a group here; otherwise
	 * the group, which the first switch left alone, is left to the tax-group fallback.
	 */
	private void setTurnoverGroupForProductVertexTaxOnlyLine(TurnoverGroupForInvoiceLineProcessingDTO data,
			ABSResourceBundle serverResourceBundle, StringBuilder message, StringBuilder lineType) {
		message.replace(0, message.length(), serverResourceBundle.getString("msqTg_notdef_for")); 
		if(data.isTaxDefinitionUS()) {
			setTurnoverGroupForTaxAuthoritiesUS(data, serverResourceBundle, lineType);
		}
		
	}

	/**
	 * Without AUSCUSTOM the type 22 default is used. With AUSCUSTOM the code is composed by
	 * determineTurnoverGroupForInvoiceLine, and message and lineType are not changed.
	 */
	protected void setTurnoverGroupForLeaseLine(TurnoverGroupForInvoiceLineProcessingDTO data, boolean hasAUSCUSTOM,
												ABSResourceBundle serverResourceBundle, StringBuilder message, StringBuilder lineType)
												throws ServerArchipelException {
		if (!hasAUSCUSTOM){
			// currently no turnoverGroup for suntypes is determined!
			lineType.replace(0, lineType.length(), serverResourceBundle.getString("msgLEASE")); 
			message.replace(0, message.length(), serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(22)); 
		}
		else {
			determineTurnoverGroupForInvoiceLine(22, data, serverResourceBundle);
		}
	}

	/**
	 * Outside US tax definitions, the line's own code is looked up among the taxes, first with the
	 * flag false and, if that returns null, again with the flag true. US definitions resolve
	 * through the state, city or county tax authorities instead.
	 */
	protected void setTurnoverGroupForTaxLine(TurnoverGroupForInvoiceLineProcessingDTO data,
											ABSResourceBundle serverResourceBundle, StringBuilder message, StringBuilder lineType) {
		message.replace(0, message.length(),serverResourceBundle.getString("msqTg_notdef_for")); 

		if(!data.isTaxDefinitionUS()) {
			lineType.replace(0, lineType.length(), serverResourceBundle.getString("msgTAX")+" "+data.getInvoiceline().getCode()); 
			data.getInvoiceline().setTurnoverGroup(pdTaxGroup.getTurnoverForTax(data.getTaxes(), data.getInvoiceline().getCode(), false));
			if(data.getInvoiceline().getTurnoverGroup() == null){
				data.getInvoiceline().setTurnoverGroup(pdTaxGroup.getTurnoverForTax(data.getTaxes(), data.getInvoiceline().getCode(), true));
			}
		}
		else {
			setTurnoverGroupForTaxAuthoritiesUS(data, serverResourceBundle, lineType);
		}
	}

	/**
	 * Picks the first of state, city and county that qualifies, in that order, and applies its
	 * group. With VERTEXTAX, the mere presence of an authority qualifies it, so a state always
	 * wins whenever there is one. Without VERTEXTAX, an authority needs either a code equal to the
	 * line's code or an ID equal to the matching tax authority on the US header, plus a fitting
	 * authority type on the line. For example, a line coded like the county's authority code, with
	 * authority type 2 and no state or city match, gets the county group.
	 */
	private void setTurnoverGroupForTaxAuthoritiesUS(TurnoverGroupForInvoiceLineProcessingDTO data,
			ABSResourceBundle serverResourceBundle, StringBuilder lineType) {
		// The turnover group of state/city/county is used
		lineType.replace(0, lineType.length(), 
				serverResourceBundle.getString("msgSTATE")+"/"+serverResourceBundle.getString("msgCITY")+"/"+serverResourceBundle.getString("msgCOUNTY")); 
		InvoiceLine invoiceline = data.getInvoiceline();
		// The group is cleared first, so with no authorities or no match the line ends without a
		// group. For type 18 that result is final, because the tax fallback excludes it.
		invoiceline.setTurnoverGroup(null);
		if(data.getTaxAuthoritiesUS() != null){
			States state = data.getTaxAuthoritiesUS().getState();
			CityCounty city = data.getTaxAuthoritiesUS().getCity();
			CityCounty county = data.getTaxAuthoritiesUS().getCounty();
			InvoiceHeaderUS invoiceHeaderUS = invoiceline.getInvoiceHeader().getInvoiceHeaderUS();
			boolean matchState = state != null && (state.getCode().equals(invoiceline.getCode()) ||
					invoiceHeaderUS != null && invoiceHeaderUS.getTaxStates() != null &&  invoiceHeaderUS.getTaxStates().getID() == state.getID());
			boolean matchCity = city != null && (city.getTaxAuthorityCode().equals(invoiceline.getCode()) || 
					invoiceHeaderUS != null && invoiceHeaderUS.getTaxCity() != null && invoiceHeaderUS.getTaxCity().getID() == city.getID());
	        boolean matchCounty = county != null && (county.getTaxAuthorityCode().equals(invoiceline.getCode()) ||
	        		invoiceHeaderUS != null && invoiceHeaderUS.getTaxCounty() != null && invoiceHeaderUS.getTaxCounty().getID() == county.getID());					
			boolean hasVERTEXTAX = hasModule(ABSModules.VERTEXTAX);
			// A VERTEXTAX state branch is entered whenever a state exists, even if it doesn't
			// match the line.
			if((hasVERTEXTAX && state != null) || (matchState && isTaxAuthorityType(invoiceline, 1))) {
				lineType.replace(0, lineType.length(), serverResourceBundle.getString("msgSTATE")+" "+state.getCode()); 
				invoiceline.setTurnoverGroup(state.getTurnoverGroup()); 
			} else if((hasVERTEXTAX && city != null) || (matchCity && isTaxAuthorityType(invoiceline, 3))) {
				lineType.replace(0, lineType.length(), serverResourceBundle.getString("msgCITY")+" "+city.getName()); 
				invoiceline.setTurnoverGroup(city.getTurnoverGroup()); 
			} else if((hasVERTEXTAX && county != null) || (matchCounty && isTaxAuthorityType(invoiceline, 2))) {
				lineType.replace(0, lineType.length(), serverResourceBundle.getString("msgCOUNTY")+" "+county.getName()); 
				invoiceline.setTurnoverGroup(county.getTurnoverGroup()); 
			}
		}
	}

	/**
	 * True only for InvoiceLineVarious lines whose authority type equals the requested level or is
	 * 0. Type 0 matches every level, so the state is tried first for such lines. Lines of any
	 * other class never match here.
	 */
	private boolean isTaxAuthorityType(InvoiceLine invoiceline, int taxAuthorityType) {
		return invoiceline instanceof InvoiceLineVarious && 
				(((InvoiceLineVarious)invoiceline).getTaxAuthorityType() == taxAuthorityType || ((InvoiceLineVarious)invoiceline).getTaxAuthorityType() == 0);
	}

	/**
	 * Generated lines receive tgSC, which may be null. Non-generated lines keep whatever group
	 * they already carry, including one set by loadTGOfSpecialCharge.
	 */
	protected void setTurnoverGroupForSpecialLine(TurnoverGroupForInvoiceLineProcessingDTO data, TurnoverGroup tgSC,
												ABSResourceBundle serverResourceBundle, StringBuilder message, StringBuilder lineType) {
		lineType.replace(0, lineType.length(), serverResourceBundle.getString("msgSPECIALCHARGE")+" "+data.getInvoiceline().getCode()); 

		if(data.getInvoiceline().getInvoiceLineSubType() == 2L){ // if postage transport cost invoice line, message should show "SUBTYPE POSTAGE TRANSPORT COSTS"
			lineType.replace(0, lineType.length(), serverResourceBundle.getString("msgSPECIALCHARGE")+" SUBTYPE POSTAGE TRANSPORT COSTS"); 
		}
		message.replace(0, message.length(),serverResourceBundle.getString("msqTg_notdef_for")); 
		if (data.getInvoiceline().isGenerated()){
			data.getInvoiceline().setTurnoverGroup(tgSC); 
		}
	}

	/**
	 * Returns the incoming skip value unless it is switched on. A line that already carries a
	 * group keeps it. A line with no group and a nonzero amount gets the type 15 default. A
	 * zero-amount line with no group is skipped, so for example amount 0.0 and no group gives
	 * true. A nonzero line whose default is also null is not skipped, and the tax fallback and
	 * obligation check still apply to it.
	 */
	protected boolean setTurnoverGroupForMiscLine(TurnoverGroupForInvoiceLineProcessingDTO data, boolean skip,
			ABSResourceBundle serverResourceBundle, StringBuilder message, StringBuilder lineType) {
		lineType.replace(0, lineType.length(), serverResourceBundle.getString("msgMISCELLANEOUS")); 
		message.replace(0, message.length(),  serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
		if (data.getInvoiceline().getTurnoverGroup()==null && data.getInvoiceline().getAmount()!=0. ){ 
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(15)); 
		}
		if (data.getInvoiceline().getTurnoverGroup()==null && data.getInvoiceline().getAmount()==0. ){ 
			skip = true;
		}
		return skip;
	}

	/**
	 * The per-subtype emblem map is looked up by the line's subtype. When there is no map or no
	 * entry for that subtype, the type 12 default is used.
	 */
	protected void setTurnoverGroupForEmblemLine(TurnoverGroupForInvoiceLineProcessingDTO data,
			ABSResourceBundle serverResourceBundle, StringBuilder message, StringBuilder lineType) {
		lineType.replace(0, lineType.length(), serverResourceBundle.getString("msgPREPEMBLEM")); 
		message.replace(0, message.length(),  serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
		if(data.getTurnoverGroupsPerSubtypesEmblem() != null && data.getTurnoverGroupsPerSubtypesEmblem().get(data.getInvoiceline().getInvoiceLineSubType()) != null){
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerSubtypesEmblem().get(data.getInvoiceline().getInvoiceLineSubType()));
		}else{
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(12)); 
		}
	}

	/**
	 * Without AUSCUSTOM, a product's replacement group is preferred over the type 8 default. With
	 * AUSCUSTOM, the composed code is used, and product and builders are ignored.
	 */
	protected void setTurnoverGroupForAutoReplacementLine(TurnoverGroupForInvoiceLineProcessingDTO data, Product product,
			boolean hasAUSCUSTOM,
			ABSResourceBundle serverResourceBundle, StringBuilder message, StringBuilder lineType)
			throws ServerArchipelException {
		if (!hasAUSCUSTOM){
			if (product!=null ){
				lineType.replace(0, lineType.length(), product.getCode());
				message.replace(0, message.length(),  serverResourceBundle.getString("msqTg_notdef_for_product"));
				data.getInvoiceline().setTurnoverGroup(product.getReplacementTurnoverGroup());
			}
			else{
				lineType.replace(0, lineType.length(), serverResourceBundle.getString("msgAUTOREPLACEMENT")); 
				message.replace(0, message.length(),  serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 				
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(8)); 
			}
		}
		else {
			determineTurnoverGroupForInvoiceLine(8, data, serverResourceBundle);
		}
	}
		
	/**
	 * Only with budget protection is a subtype-specific type 11 group tried before the default.
	 * With AUSCUSTOM, the composed code is used instead.
	 */
	protected void setTurnoverGroupForOveruseLine(TurnoverGroupForInvoiceLineProcessingDTO data, boolean hasAUSCUSTOM,
			boolean hasBudgetProtection, ABSResourceBundle serverResourceBundle, StringBuilder message, StringBuilder lineType) 
		throws ServerArchipelException{
		if (!hasAUSCUSTOM){		
			lineType.replace(0, lineType.length(), serverResourceBundle.getString("msgOVERUSE")); 
			message.replace(0, message.length(),  serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
			if(hasBudgetProtection){
				TurnoverGroup tg = pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(11L, (int)data.getInvoiceline().getInvoiceLineSubType());
				if(tg!=null)data.getInvoiceline().setTurnoverGroup(tg);
				else data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(11)); 
			}else data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(11)); 
		}
		else {
			determineTurnoverGroupForInvoiceLine(11, data, serverResourceBundle);
		}
	}

	/**
	 * The subtype indexes the budget array. A missing array or a null element falls back to the
	 * type 31 default.
	 */
	protected void setTurnoverGroupForBudgetLine(TurnoverGroupForInvoiceLineProcessingDTO data,
			ABSResourceBundle serverResourceBundle, StringBuilder message, StringBuilder lineType) {
		lineType.replace(0, lineType.length(), serverResourceBundle.getString("msgBUDGET")); 
		message.replace(0, message.length(),  serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
		if(data.getTurnoverGroupsPerSubtypesBudget() != null && data.getTurnoverGroupsPerSubtypesBudget()[(int) data.getInvoiceline().getInvoiceLineSubType()] != null){
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerSubtypesBudget()[(int) data.getInvoiceline().getInvoiceLineSubType()]);
		}else{
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(31)); 
		}
	}

	/**
	 * Same shape as the budget rule: a subtype array entry, otherwise the type 6 default, or the
	 * composed code with AUSCUSTOM.
	 */
	protected void setTurnoverGroupForRepairLine(TurnoverGroupForInvoiceLineProcessingDTO data,
		 	boolean hasAUSCUSTOM, ABSResourceBundle serverResourceBundle, StringBuilder message, StringBuilder lineType) 
		throws ServerArchipelException{
		if (!hasAUSCUSTOM){	
			lineType.replace(0, lineType.length(), serverResourceBundle.getString("msgREPAIR")); 
			message.replace(0, message.length(),  serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
			if(data.getTurnoverGroupsPerSubtypesRepair() != null && data.getTurnoverGroupsPerSubtypesRepair()[(int) data.getInvoiceline().getInvoiceLineSubType()] != null){
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerSubtypesRepair()[(int) data.getInvoiceline().getInvoiceLineSubType()]);
			}else{
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(6)); 
			}
		}
		else {
			determineTurnoverGroupForInvoiceLine(6, data, serverResourceBundle);
		}
	}
	
	/**
	 * With a product, the product's loss group is used. Without one, the group comes from a
	 * per-subtype map for line type 9, or from the type 9 default when the subtype's entry is
	 * missing or has an ID that is not positive. In the no-product case message is not reset.
	 */
	protected void setTurnoverGroupForLossLine(TurnoverGroupForInvoiceLineProcessingDTO data, Product product, StringBuilder message, StringBuilder lineType) throws ServerArchipelException {
		 ABSResourceBundle serverResourceBundle = ABSResourceBundle.getBundle("ServerMessages_Res");
		if (product != null) {
			lineType.replace(0, lineType.length(), product.getCode());
			data.getInvoiceline().setTurnoverGroup(product.getLossTurnoverGroup());
			message.replace(0, message.length(),  serverResourceBundle.getString("msqTg_notdef_for_product"));
		} else {
			lineType.replace(0, lineType.length(), serverResourceBundle.getString("msgLOSS")); 
			if (data.getTurnoverGroupsPerSubtypesLoss() == null) {
				// The map is built once and kept on the DTO for later calls. Collectors.toMap
				// throws on duplicate subtypes and on null values, which is why null groups are
				// replaced through setTurnOverGroup.
				data.setTurnoverGroupsPerSubtypesLoss((HashMap<Long, TurnoverGroup>)pdInvoiceLineType.getInvoiceLineSubtypePerType(9L).stream().collect(Collectors.toMap(InvoiceLineSubType::getSubtype, s -> setTurnOverGroup(s.getTurnoverGroup()))));
			}
			if (data.getTurnoverGroupsPerSubtypesLoss() != null && data.getTurnoverGroupsPerSubtypesLoss().get(data.getInvoiceline().getInvoiceLineSubType()) != null && 
					(data.getTurnoverGroupsPerSubtypesLoss().get(data.getInvoiceline().getInvoiceLineSubType())).getID() > 0) {
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerSubtypesLoss().get(data.getInvoiceline().getInvoiceLineSubType()));
			} else {
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(9));
			}
		}
	}

	/**
	 * With TRADE, and either subtype 5 or an InvoiceLineVarious line, the group comes from a
	 * subtype lookup: type 12 subtype 10 for InvoiceLineVarious, type 5 subtype 5 otherwise. It
	 * then falls back to the type 5 default and then to the tax group. Outside that case the
	 * product must be non-null, and its sales group is used.
	 */
	protected void setTurnoverGroupForSalesLine(TurnoverGroupForInvoiceLineProcessingDTO data, Product product,
			boolean hasTRADE, ABSResourceBundle serverResourceBundle, StringBuilder message, StringBuilder lineType)
			throws ServerArchipelException {
		message.replace(0,message.length(),serverResourceBundle.getString("msqTg_notdef_for_product")); 
		if (hasTRADE && (data.getInvoiceline().getInvoiceLineSubType()==5L                		
				|| data.getInvoiceline() instanceof InvoiceLineVarious)){	// when invoiceline is a reverse charge inv line as well
			TurnoverGroup tg = null;
			if(data.getInvoiceline() instanceof InvoiceLineVarious) {
				tg = pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(12L, 10L);
			}else {
				 tg = pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(5L, 5L);
			}
			if(tg!=null) data.getInvoiceline().setTurnoverGroup(tg);
			else{
				if(product !=null) lineType.replace(0, lineType.length(), product.getCode());
				data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(5)); 	
			}
			Map<String, Double> map = new HashMap<>(1);
			if(data.getInvoiceline().getTurnoverGroup() == null && data.getInvoiceline().getTaxGroup() != null ){
				data.getInvoiceline().setTurnoverGroup(pdTaxGroup.getTurnoverForTax(data.getTaxes(), data.getInvoiceline().getTaxGroup().getCode(), true));
			}
			// Records the line amount in a single entry keyed by group ID and business unit ID.
			// For example, group 7, unit 3 and amount 120.0 give {"7||3": 120.0}. A group must be
			// set by this point.
			map.put(data.getInvoiceline().getTurnoverGroup().getID()+"||"+data.getInvoiceline().getProcessingBusinessUnit().getID(), data.getInvoiceline().getAmount());
			data.getInvoiceline().setAmountPerCustomerTurnoverGroupAndBU(map);
		}else{
			lineType.replace(0, lineType.length(), product.getCode());
			data.getInvoiceline().setTurnoverGroup(product.getSalesTurnoverGroup());
		}
		
	}

	/**
	 * Subtype 7 takes the advance group. Subtype 8 always takes the corrections group, and so do
	 * subtypes 4 and 0 when the header has a next period start date. Subtypes 41 and 42 take the
	 * loan group, 44 the rent-not-returned group, and the rest the rent group. For example,
	 * subtype 0 with no header gets the rent group. Without a product, the type 1 default is used.
	 */
	protected void setTurnoverGroupForRentLine(TurnoverGroupForInvoiceLineProcessingDTO data, Product product,
			ABSResourceBundle serverResourceBundle, StringBuilder message, StringBuilder lineType) {
		if (product != null) {
			lineType.replace(0, lineType.length(), product.getCode());
			message.replace(0, message.length(), serverResourceBundle.getString("msqTg_notdef_for_product"));
			//Analysis of subType
			if (data.getInvoiceline().getInvoiceLineSubType()==7L){
				data.getInvoiceline().setTurnoverGroup(product.getAdvanceTurnoverGroup());
			}else if (data.getInvoiceline().getInvoiceLineSubType() != 8L && 
					(data.getInvoiceline().getInvoiceLineSubType() != 4L && data.getInvoiceline().getInvoiceLineSubType() != 0L || 
					data.getInvoiceline().getInvoiceHeader() == null || data.getInvoiceline().getInvoiceHeader().getNextPeriodStartDate() == null) ){
				if (data.getInvoiceline().getInvoiceLineSubType() == 41L || 
						data.getInvoiceline().getInvoiceLineSubType() == 42L){
					data.getInvoiceline().setTurnoverGroup(product.getLoanTurnoverGroup());
				}else if(data.getInvoiceline().getInvoiceLineSubType() == 44L){
					data.getInvoiceline().setTurnoverGroup(product.getRentNotRetTurnoverGroup());
				}else {
					data.getInvoiceline().setTurnoverGroup(product.getRentTurnoverGroup());
				} 
			}else{
				data.getInvoiceline().setTurnoverGroup(product.getCorrectionsTurnoverGroup());
			}
		} else {
			lineType.replace(0, lineType.length(), serverResourceBundle.getString("msgRENT")); 
			message.replace(0, message.length(),  serverResourceBundle.getString("msqTg_notdef_for_invlinetype")); 
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(1)); 
		}
	}

	/**
	 * With TRADE and subtype 2 or 3, the subtype group is written onto the line at once, falling
	 * back to the type 16 default. That subtype group, possibly null, is returned. Otherwise the
	 * group configured for the special charge whose code equals the line code is returned, and the
	 * line is left unchanged.
	 */
	protected TurnoverGroup loadTGOfSpecialCharge(TurnoverGroupForInvoiceLineProcessingDTO data, boolean hasTRADE)
			throws ServerArchipelException {
		TurnoverGroup tgSC;
		if(hasTRADE && ((data.getInvoiceline().getInvoiceLineSubType() == 2L) 
				|| data.getInvoiceline().getInvoiceLineSubType() == 3L) ){
			tgSC = pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(16L, data.getInvoiceline().getInvoiceLineSubType());
			if(tgSC!=null) data.getInvoiceline().setTurnoverGroup(tgSC);
			else data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroupsPerLineTypes().get(16)); 
		}else{
			tgSC = getTGOfSpecialCharge(data.getInvoiceline().getCode());
		}
		return tgSC;
	}

	/**
	 * Returns null for TRADE lines of type 5 with subtype 5 or of class InvoiceLineVarious, and
	 * for type 9 with subtype 31. All other lines must be InvoiceLineProduct. The product is only
	 * loaded and model-resolved when the DTO asks for loading; otherwise the attached product is
	 * returned as it is.
	 */
	public Product loadProductFromInvoiceLine(TurnoverGroupForInvoiceLineProcessingDTO data, Map<Long,Product> cachedProducts)
			throws ServerArchipelException {
		boolean hasTRADE = hasModule(ABSModules.TRADE);
		if (hasTRADE && (data.getInvoiceline().getInvoiceLineType().getID() == 5L && (data.getInvoiceline().getInvoiceLineSubType()==5L 
				|| data.getInvoiceline() instanceof InvoiceLineVarious))){	
			// when invoiceline is a reverse charge inv line as well
			
			return null;
		}else if(data.getInvoiceline().getInvoiceLineType().getID() == 9L && data.getInvoiceline().getInvoiceLineSubType() == 31L){
			return null;
		}else{
			Product product = ((InvoiceLineProduct) data.getInvoiceline()).getProduct();
			if (product != null && data.isLoadProduct()) {
				product = loadProduct(product, cachedProducts);
				if(product.isModel()){
					// A model product is replaced by its parent, which is then loaded in turn. The
					// turnover groups therefore come from the parent product.
					product = product.getParentProduct();
					product = loadProduct(product, cachedProducts);
				}
			}
			return product;
		}
	}

	/**
	 * A cache hit returns the cached instance, which may be a different object from the one passed
	 * in. A miss loads data into the given object and caches it under its ID. With a null cache,
	 * every call loads.
	 */
	private Product loadProduct(Product product, Map<Long,Product> cachedProducts) throws ServerArchipelException {
		if(cachedProducts != null &&  cachedProducts.containsKey(product.getID())) {
			product = cachedProducts.get(product.getID());
		}else {
			 pdProduct.loadInfo(product);
			 if(cachedProducts != null) {
				 cachedProducts.put(product.getID(), product);
			 }
		}
		return product;
	}
	
	/**
	 * Follows the same hit and miss rules as loadProduct, keyed by weighing category ID.
	 */
	private WeighingCategory loadWeighingCategory(WeighingCategory weighingCategory, Map<Long,WeighingCategory> cachedWeighingCategories) throws ServerArchipelException {
		if(cachedWeighingCategories != null && cachedWeighingCategories.containsKey(weighingCategory.getID())) {
			weighingCategory = cachedWeighingCategories.get(weighingCategory.getID());
		}else {
			pdWeighingCategory.loadInfo(weighingCategory);
			 if(cachedWeighingCategories != null){
				 cachedWeighingCategories.put(weighingCategory.getID(), weighingCategory);
			 }
		}
		return weighingCategory;
	}
	
	/**
	 * Composes a code from the first 5 characters of the line type's group code, a dot, and the
	 * last 4 characters of the product's rent group code. For example, "ABCDEFG" and "XY1234" give
	 * "ABCDE.1234". The line then gets a group carrying only the ID found for that code.
	 */
	private void determineTurnoverGroupForInvoiceLine(int invLineType, TurnoverGroupForInvoiceLineProcessingDTO data, ABSResourceBundle serverResourceBundle) throws ServerArchipelException {
		// get turnoverGroupCode for InvoiceLineType
		String tgCodeA = pdTurnoverGroup.getTurnoverGroupCodeForInvoiceLineType(invLineType);

		// get turnoverGroupCode for product rent
		String tgCodeB = ""; 
		if(data.getInvoiceline() instanceof InvoiceLineProduct && ((InvoiceLineProduct)data.getInvoiceline()).getProduct()!=null){
			tgCodeB = pdTurnoverGroup.getRentTurnoverGroupCodeForProduct(((InvoiceLineProduct)data.getInvoiceline()).getProduct().getID());
		}

		// Concatenation of 5pos starting turnovergroupA and 4pos ending of turnovergroupB
		String newTgCode = "";
		// A code shorter than 5 characters adds no prefix, so the result may start with the dot or
		// be empty.
		if (tgCodeA.length()>=5){
			newTgCode = tgCodeA.substring(0, 5);
		}
		// Without a product, tgCodeB stays empty and no suffix is added, so the lookup uses the
		// prefix alone.
		if (tgCodeB.length()>=4){
			newTgCode = newTgCode + "." + tgCodeB.substring(tgCodeB.length()-4);
		}
		
		long tgID = -1;
		try{
		tgID =HelperService.getIDByCode("TURNOVERGROUP", "CODE","TURNOVERGROUP_ID", newTgCode);
		data.getInvoiceline().setTurnoverGroup(new TurnoverGroup(tgID)); 
		// TG found with product rent;
		}catch (Exception e) {
			// Any exception from the lookup, a missing code included, falls back to the per-type
			// array entry, indexed by the line type number, and is only logged.
			data.getInvoiceline().setTurnoverGroup(data.getTurnoverGroups()[invLineType]); // Default TG without product rent
			ExceptionHandlerServer.addToLog("Turnover group " + newTgCode + " not defined "); 
		}

	}
	
	/**
	 * @param specialChargeCode 
	 * @return tg of SC, based on TG code and not on invoiceLinType.
	 * @throws ServerArchipelException 
	 */
	private TurnoverGroup getTGOfSpecialCharge(String specialChargeCode) throws ServerArchipelException{
		// Stays null when the stored ID is not positive or no special charge has that code. Other
		// exceptions from the lookup propagate.
		TurnoverGroup tg = null;
		try {
			long turnoverGroupID = Main.getBean(IHelperMgr.class).getIDByCode("SPECIALCHARGE", "CODE",  
					"TURNOVERGROUP_ID", specialChargeCode);
			if (turnoverGroupID > 0) { 
				tg = new TurnoverGroup(turnoverGroupID);
			}
		} catch (NoDataFoundException e) {
			// TurnoverGroup not defined for the specialCharge
		}
		return tg;
	}
	
	/**
	 * Gives each subtype a non-null value, so the Collectors.toMap call in the loss branch accepts
	 * subtypes that have no group.
	 */
	private TurnoverGroup setTurnOverGroup(TurnoverGroup tg) {
		if(tg == null) {
			return new TurnoverGroup();
		}
		return tg;
	}
}
