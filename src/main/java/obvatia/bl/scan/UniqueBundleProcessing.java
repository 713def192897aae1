/*
 * Validates a rejected unique bundle. The quantity on the incoming bundle is the rejected amount,
 * which is kept before the stored bundle info is reloaded. A validated bundle then records that
 * rejected quantity with the stored original quantity and status. Any remainder still in
 * production gets a replenish adjustment, and finally the stored bundle's quantity is set to the
 * rejected amount. The order matters: the rejected quantity must be captured before loadInfo, and
 * the validated bundle must be built before the stored quantity is overwritten.
 */
package obvatia.bl.scan;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.ProdReplenishAdjustmentService;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.dal.scan.PDUniqueBundle;
import obvatia.dal.scan.PDValidatedBundle;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.stereotype.Service;

@Service
public class UniqueBundleProcessing implements MethodObject, IABSInjectable{

	private ProdReplenishAdjustmentService prodReplenishAdjustmentService;

	private PDUniqueBundle pdUniqueBundle;
	
	private PDValidatedBundle pdValidatedBundle;


	
	public void processValidatedBundle(UniqueBundle uniqueBundle) throws ServerArchipelException {
		
		// Captured before loadInfo reloads the bundle's stored fields. For example, rejecting 3
		// from a stored bundle of 10 leaves 3 here.
		int takeOutOfCirculationQty = uniqueBundle.getQuantity();
		
		//load the stored unique bundle info; the qty entered during rejection is kept above
		pdUniqueBundle.loadInfo(uniqueBundle);
		
		//generate the validated bundle from the unique bundle
		createValidatedBundle(uniqueBundle, takeOutOfCirculationQty);
		
		//generate a replenish adjustment for the qty remaining in production
		int keepInCirculationQty = uniqueBundle.getQuantity() - takeOutOfCirculationQty;
		// Stored 10 with 3 rejected gives 7 kept in circulation. Zero or a negative result creates
		// no adjustment.
		if (keepInCirculationQty > 0)
			prodReplenishAdjustmentService.createProdReplenishAdjustmentForUniqueBundle(uniqueBundle, 
					2, keepInCirculationQty);
		
		//update the unique bundle quantity to the qty entered during rejection
		pdUniqueBundle.updateValidatedUniqueBundle(uniqueBundle.getID(), takeOutOfCirculationQty);
	}


	private void createValidatedBundle(UniqueBundle uniqueBundle, int takeOutOfCirculationQty) throws ServerArchipelException {
		//create and store a validated bundle with the rejected qty
		ValidatedBundle validatedBundle = new ValidatedBundle();
		validatedBundle.setBusinessUnit(uniqueBundle.getBusinessUnit());
		validatedBundle.setPrimaryID(uniqueBundle.getPrimaryID());
		validatedBundle.setDistributionPointLink(new DistributionPointLink(uniqueBundle.getDistributionPoint().getID()));
		validatedBundle.setRelatedCustomer(uniqueBundle.getCustomer());
		validatedBundle.setCustomerOwned(uniqueBundle.isCustomerOwned());
		validatedBundle.setProductLink(new ProductLink(uniqueBundle.getProduct().getID()));
		validatedBundle.setSizeDefinitionLink(new SizeDefinitionLink(uniqueBundle.getSizeDefinition().getID()));
		validatedBundle.setFinishingMethod(uniqueBundle.getFinishingMethod());
		validatedBundle.setQtyRejected(takeOutOfCirculationQty);
		// Read after loadInfo, so this is the stored quantity before updateValidatedUniqueBundle
		// replaces it.
		validatedBundle.setOriginalBundleQty(uniqueBundle.getQuantity());
		validatedBundle.setOriginalRejectionStatus(uniqueBundle.getStatus());
		validatedBundle.setPlantDepartmentMachine(uniqueBundle.getPlantDepartmentMachine());
		validatedBundle.setMachineOperator(uniqueBundle.getMachineOperator());
		validatedBundle.setCreationTimestamp(Timestamp.valueOf(LocalDateTime.now()));
		validatedBundle.setCreationUser(getCurrentSystemUser());
		pdValidatedBundle.create(validatedBundle);
	}

}
