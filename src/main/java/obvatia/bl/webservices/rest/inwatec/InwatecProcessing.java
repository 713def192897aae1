/*
 * Handles requests from an external packing system for a plant: it returns a packing priority
 * list, and it records a reported packing status on a packing note. Both entry points first reject
 * a missing plant code and run the validator's packing module check. For a status report,
 * setPackingStatus first resolves department, workstation and packing note IDs into a
 * DTOInwatecValidationInfo. It then runs checks that set a validation code on the result instead
 * of throwing. With code 0, status 2 creates the packing note container, processes the note with
 * on-site inventory and may generate a consignment note; any other code leaves the note
 * unprocessed and sets its external status to 3.
 */
package obvatia.bl.webservices.rest.inwatec;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.delivery.ConsignmentNote;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.PackingNoteProcessor;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.webservices.rest.RestApiStatusCode;
import obvatia.dal.customer.PDLanguage;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.delivery.PDPackingNoteContainer;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.dto.inwatec.DTOInwatecValidationInfo;
import obvatia.dto.inwatec.DTOPackingNoteInwatecRequest;
import obvatia.dto.inwatec.DTOPriorityListRequest;
import obvatia.dto.inwatec.DTOPriorityListResponse;
import obvatia.exceptions.RestValidationException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.spring.IABSInjectable;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.PropertiesChecked;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class InwatecProcessing implements MethodObject, IABSInjectable {
	
	private PDPackingNote pdPackingNote;
	
	private PDPackingNoteContainer pdPackingNoteContainer;

	private PDPackingNoteLine pdPackingNoteLine;
		
	private DeliveryService deliveryService;
	
	private PDLanguage pdLanguage;
		
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
			
	/**
	 * Supplies the lookups used by both entry points; getContainerInfo is handed the result
	 * object, so it can set a validation code itself.
	 */
	private InwatecValidator inwatecValidator;

	/**
	 * The plant code is checked before any lookup; the department ID comes from the validator and
	 * the language from the plant code, and the DAO builds the list from both.
	 */
	public DTOPriorityListResponse getPackingPriorityList(DTOPriorityListRequest request) throws ServerArchipelException {
		
		String plantCode = request.getPlantCode();		
		validatePlantCodeAndCheckModule(plantCode);
																
		DTOInwatecValidationInfo dtoInwatecValidationInfo = 
				inwatecValidator.createDTOInwatecValidationInfo(plantCode, request.getPackingDepartmentCode());	
		
		return pdPackingNote.getPackingPriorityList(dtoInwatecValidationInfo.getPlantDepartmentID(),
    			pdLanguage.getLanguageForPlantCode(request.getPlantCode()).getID());
	}
	
	/**
	 * Order matters: the non-blocking checks read the packing note ID, reported status, gross
	 * weight and delivered stacks that doBlockingValidations copied into validationInfo.
	 */
	public DTOPackingNoteProcessResult setPackingStatus(DTOPackingNoteInwatecRequest request) throws ServerArchipelException {
	    
	    String plantCode = request.getPlantCode();
        validatePlantCodeAndCheckModule(plantCode);
        
		DTOInwatecValidationInfo validationInfo = doBlockingValidations(request);				
		Plant plant = new Plant(validationInfo.getPlantID());
	    plant.setCode(request.getPlantCode());

        // Codes set in this class are 1 (gross weight outside tolerance), 4 (negative gross
        // weight) and 6 (status other than 1 with zero weight and no stacks). A non-zero code may
        // also come from the result constructor or the validator.
        DTOPackingNoteProcessResult dtoResult = doNonBlockingValidations(request, validationInfo);
        

					
        //process packingNote when its.validationCode is 0 (packingnote can be fully processed) 
        if (dtoResult.getValidationCode() == 0) { 
            if (2 == request.getPackingStatus()) {
                dtoResult = processPackingNote(validationInfo, dtoResult);
            }         
            updatePackingNoteExternalStatus(validationInfo.getPackingNoteID(), validationInfo.getExternalPackingStatus());           
            
        } else { // create packingNoteContainer and update its external status to FinishedFailed; no packingNote processing

            // Only code 1 still records the container with the measured gross weight; other
            // non-zero codes create nothing.
            if (dtoResult.getValidationCode() == 1) { 
                createPackingNoteContainer(validationInfo);
            }             
            // External status 3 is written whatever status was reported.
            updatePackingNoteExternalStatus(validationInfo.getPackingNoteID(), 3);      
            // A minimal note is attached, carrying the ID, the request's note number and the
            // current internal status, so the caller has a note to report even without processing.
            dtoResult.setPackingNote(new PackingNote(validationInfo.getPackingNoteID()));
            dtoResult.getPackingNote().setNoteNumber(request.getPackingNoteNumber());
            dtoResult.getPackingNote().setStatus(new Status());
            dtoResult.getPackingNote().getStatus().setCode(validationInfo.getPackingNoteStatus());
        }

		return dtoResult;	
	}
	
	/**
	 * A null or empty plant code fails with BAD_REQUEST and a localized message before the module
	 * check is reached.
	 */
	private void validatePlantCodeAndCheckModule(String plantCode) throws RestValidationException {
	    ABSResourceBundle res = ABSResourceBundle.getBundle("InwatecInterface_Res");
	    if (plantCode == null || plantCode.isEmpty()) {
	        throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, res.getString("msgErrorPlantCode"));
	    }	 
	    inwatecValidator.checkInwatecCleanPackingModule(plantCode);
	}
	
    /**
     * The workstation and packing note lookups both receive the info object built by
     * createDTOInwatecValidationInfo. The reported status, weight and stacks are copied in for the
     * later checks.
     */
    private DTOInwatecValidationInfo doBlockingValidations(DTOPackingNoteInwatecRequest dtoPackingRequest) throws ServerArchipelException {
        
        DTOInwatecValidationInfo validationInfo = 
                inwatecValidator.createDTOInwatecValidationInfo(dtoPackingRequest.getPlantCode(), dtoPackingRequest.getPackingDepartmentCode());  

        long workstationID = inwatecValidator.getWorkstationID(dtoPackingRequest.getStationNumber(), 
                                                               validationInfo, dtoPackingRequest.getPackingNoteNumber(), 
                                                               dtoPackingRequest.getPlantCode());
        validationInfo.setWorkstationID(workstationID);
        validationInfo.setExternalPackingStatus(dtoPackingRequest.getPackingStatus()); 
        validationInfo.setGrossWeight(dtoPackingRequest.getGrossWeight());
        validationInfo.setDeliveredStacks(dtoPackingRequest.getDeliveredStacks());
        long packingNoteID = inwatecValidator.getPackingNoteID(dtoPackingRequest.getPackingNoteNumber(), validationInfo);               
        validationInfo.setPackingNoteID(packingNoteID);
        return validationInfo;
    }
	
	/**
	 * Example: status 2, gross weight 0 and no stacks. The weight check can set code 1, and the
	 * test below then replaces it with 6. A status of 1 is never flagged by that test.
	 */
	private DTOPackingNoteProcessResult doNonBlockingValidations(DTOPackingNoteInwatecRequest dtoPackingRequest, 
	                                                             DTOInwatecValidationInfo validationInfo) throws ServerArchipelException {
        DTOPackingNoteProcessResult result = new DTOPackingNoteProcessResult(dtoPackingRequest);
        if (result.getValidationCode() == 0) {
            validateTransportItemIDAndGrossWeight(dtoPackingRequest, validationInfo, result);
        }
        // A null stack list and an empty one count alike; the weight must be exactly zero.
        if (dtoPackingRequest.getPackingStatus() != 1 
                && dtoPackingRequest.getGrossWeight() == 0D
                && (dtoPackingRequest.getDeliveredStacks() == null || dtoPackingRequest.getDeliveredStacks().isEmpty())) {
            result.setValidationCode((short) 6);
        }
        return result;	           
	}
	
    private void validateTransportItemIDAndGrossWeight(DTOPackingNoteInwatecRequest dtoPackingRequest, 
                                                       DTOInwatecValidationInfo validationInfo,
                                                       DTOPackingNoteProcessResult result) throws ServerArchipelException {

                                                           
		// The container lookup and weight checks run only for status 2. If the validator sets a
		// code, the weight checks are skipped.
		if (validationInfo.getExternalPackingStatus() == 2) {
			//validate ContainerID  - only packing status VERIFIED(2) is sent when linked Container exists
			Container container = inwatecValidator.getContainerInfo(dtoPackingRequest.getTransportItemID(), 
			                                                        validationInfo.getExternalPackingStatus(), result);
			validationInfo.setContainer(container);
			if (result.getValidationCode() == 0){			                                                        							
				// A negative gross weight gives code 4 before any tolerance check.
				if (validationInfo.getGrossWeight() < 0D)	{
					result.setValidationCode((short) 4);
				}else if (!validateWeight(validationInfo, dtoPackingRequest)){
					result.setValidationCode((short) 1);
				}		
			}
		}		
	    
	}
	
	/**
	 * A DAO failure is rethrown as INTERNAL_SERVER_ERROR with the original as cause.
	 */
	public void updatePackingNoteExternalStatus(long packingNoteID, int externalPackingStatus) throws RestValidationException {
	    try {
	        pdPackingNote.updateExternalStatus(packingNoteID, externalPackingStatus);
        } catch (ServerArchipelException e) {
            throw new RestValidationException(RestApiStatusCode.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        }
	}
	
	/**
	 * The container is created first; then the processed note returned by finalizeDeliveryNote,
	 * not the ID-only one, supplies the customer, department and route that
	 * generateConsignmentNote reads.
	 */
	public DTOPackingNoteProcessResult processPackingNote(DTOInwatecValidationInfo validationInfo, 
	                                                      DTOPackingNoteProcessResult result) throws ServerArchipelException {		
	           
        //create PackingNoteContainer       
		createPackingNoteContainer(validationInfo);

        PackingNote packingNote = finalizeDeliveryNote(
                new PackingNote(validationInfo.getPackingNoteID()),
                new Plant(validationInfo.getPlantID()));
    	
        //generate ConsignmentNote  
        ConsignmentNote consNote = generateConsignmentNote(packingNote);
        
        result.setPackingNote(packingNote);
        result.setConsNote(consNote);
		return result;		
	} 	
	
	/**
	 * The target is the content weight from the note lines plus the container tare, widened by the
	 * plant's deviation percentage. Example: content 90 and tare 10 give 100; at 5 percent the
	 * range is 95 to 105. Gross 104 passes, while 106 fails unless delivered stacks are reported
	 * OK. A deviation of 0, which is also the fallback when the setting can't be read, requires an
	 * exact match.
	 */
	private boolean validateWeight(DTOInwatecValidationInfo validationInfo, 
	                               DTOPackingNoteInwatecRequest dtoPackingRequest) throws ServerArchipelException {
		
		double contentWeight= pdPackingNoteLine.getPackingNoteTotalWeight(validationInfo.getPackingNoteID());
		double tareWeight = validationInfo.getContainer().getTareWeight();
		
		double totalWeight = contentWeight + tareWeight;
		
        float ssWEIGHTDEVIATIONPERC =
                retrieveWeightDeviationPercValue(new Plant(validationInfo.getPlantID(), dtoPackingRequest.getPlantCode()));
        
        double minWeight = (100f - ssWEIGHTDEVIATIONPERC)*totalWeight/100;		
        double maxWeight = (100f + ssWEIGHTDEVIATIONPERC)*totalWeight/100;
		

	    return (validationInfo.getGrossWeight() >= minWeight && validationInfo.getGrossWeight() <= maxWeight) ||
	            validationInfo.isDeliveredStacksOK();
	}

    /**
     * Processes the PackingNote with on-site inventory enabled.
     * 
     * @param pn packingNote to process
     * @param plant associated plant
     * @return the processed PackingNote
     * 
     * @throws ServerArchipelException
     */
    public PackingNote finalizeDeliveryNote(PackingNote pn, Plant plant) throws ServerArchipelException {
        
        //fill ProcessingParameters
        PropertiesChecked processingParameters = new PropertiesChecked(null);
        // Only the on-site inventory flag is set in the parameters given to the processor.
        processingParameters.setBooleanProperty("onSiteInventory", true);
        
        // The processor is fetched from the application context on each call rather than held in a
        // field.
        PackingNoteProcessor packingNoteProcessor = Main.getBean(PackingNoteProcessor.class);
        return packingNoteProcessor.process(null, pn.getID(), plant, null, processingParameters);
    }
    
    /**
     * Consignment note level 0 means no note. Level 2 passes the packing note's department number
     * twice, while any other level passes -1 for both. Only the first generated note is returned,
     * or null if none was generated.
     */
    public ConsignmentNote generateConsignmentNote(PackingNote pn) throws ServerArchipelException {  
        if (pn.getCustomer().getConsignmentNoteLevel() == 0) return null;

        List<ConsignmentNote> listConsNote;

        if (pn.getCustomer().getConsignmentNoteLevel() == 2) {
            long depNumber = pn.getDepartment().getNumber();
            listConsNote = deliveryService.generateConsignmentNoteForCustomer(null,
                                                                        pn.getDeliveryDate(),
                                                                        pn.getCustomer(),
                                                                        pn.getRoute(),
                                                                        null,
                                                                        depNumber,
                                                                        depNumber,
                                                                        null, 
                                                                        null,
                                                                        null, 
                                                                        true,
                                                                        pn.getReferenceNumber(),
                                                                        null);
        } else {
            listConsNote = deliveryService.generateConsignmentNoteForCustomer(null,
                                                                        pn.getDeliveryDate(),
                                                                        pn.getCustomer(),
                                                                        pn.getRoute(),
                                                                        null,
                                                                        -1L,
                                                                        -1L,
                                                                        null, 
                                                                        null,
                                                                        null, 
                                                                        true,
                                                                        pn.getReferenceNumber(),
                                                                        null);
    
        }
        
        if (!listConsNote.isEmpty()) {
           return listConsNote.get(0);
        } else {
            return null;
        }                 
  
    }
	
	/**
	 * The setting value is cast to Float. A failure to read it is handled and yields 0, which
	 * narrows the weight tolerance to an exact match.
	 */
	public float retrieveWeightDeviationPercValue(Plant plant){
	    
	    try {
            return (Float) systemSettingsAndModulesMgr.getSettingValue(plant, "WEIGHTDEVIATIONPERC");
        } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
            return 0f;
        }      
	}
	
	/**
	 * The sequence number is always 1, and the weighing category is set only when its ID is
	 * positive. A unique-constraint violation, which the log message treats as an existing
	 * container, is logged and ignored, so a repeated report does not fail here.
	 */
	public void createPackingNoteContainer(DTOInwatecValidationInfo info) throws ServerArchipelException {		
		PackingNoteContainer pnc = new PackingNoteContainer();
		pnc.setPackingNoteID(info.getPackingNoteID());
		pnc.setContainer(info.getContainer());
		pnc.setSequenceNumber((short) 1);													
		pnc.setContainerType(info.getContainer().getContainerType());
		pnc.setWeighingCategory(info.getWeighingCategoryID() > 0 ? 
		        new WeighingCategory(info.getWeighingCategoryID()) : null);
		pnc.setTareWeight(info.getContainer().getTareWeight());
		pnc.setGrossWeight(info.getGrossWeight());
		
		try {
		    pdPackingNoteContainer.create(pnc, false);
        } catch (UniqueConstrainedException e) {
            ExceptionHandler.handleWithLogOnly(e, "caught exception, container already exists");
        }										
	}	

}
