package obvatia.rest.gateway.service;

import obvatia.bl.DescriptionObject;
import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.bl.product.SizeTypeSizeDefinition;
import obvatia.dal.product.PDSizeDefinition;
import obvatia.dal.product.PDSizeType;
import obvatia.dal.rest.PDSizeRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.SizeDefinitionDTO;
import obvatia.rest.gateway.dtos.SizePerTypeDTO;
import obvatia.rest.gateway.dtos.SizePerTypeMinimalDTO;
import obvatia.rest.gateway.dtos.SizeTypeDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestConflictException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SizeRestService extends GenericService {
	
	private PDSizeRest pdSizeRest;
	private PDSizeDefinition pdSizeDefinition;
	private PDSizeType pdSizeType;
	
	/**
	 * @param paginationRequestParam pagination parameters
	 * @return PaginableList<SizeDefinitionDTO> list of SizeDefinition
	 */
	public PaginableList<SizeDefinitionDTO> getSizes(PaginationRequestParamDTO paginationRequestParam) throws ServerArchipelException{
	
		// Passing null as the code filter asks for every size, not one size, paged by the caller's
		// parameters.
		return pdSizeRest.getSizes(paginationRequestParam, null);
		
	}
	
	/**
	 * @param sizeCode 
	 * @return SizeDefinitionDTO with the given code, or null if none is found
	 */
	public SizeDefinitionDTO getSizebyCode(String sizeCode) throws ServerArchipelException{			
		
		// This is a lookup for a single code. It uses offset 0, a page size of 1 and a timestamp
		// fixed at the epoch-based start parsed here, so nothing is filtered out by date. Only the
		// first match is returned.
		PaginableList<SizeDefinitionDTO> sizeDefinitionList = pdSizeRest.getSizes(new PaginationRequestParamDTO(0L, Timestamp.valueOf(LocalDateTime.parse("1970-01-01T01:00:00.000")), 1), sizeCode);
		// Each level can be null or empty, so each is checked before taking element 0. Any of them
		// failing gives null, not an exception.
		if(sizeDefinitionList != null &&  sizeDefinitionList.getResourceList() != null && !sizeDefinitionList.getResourceList().isEmpty())
			return sizeDefinitionList.getResourceList().get(0);
		
		return null;
	}

	/**
	 * @param request
	 * @return GatewayResponseDTO containing execution result information
	 */
	public GatewayResponseDTO addSize(SizeDefinitionDTO request) throws RestWebServicesException, ServerArchipelException{
		
		// "OK" is only set once processing returns. Any validation or storage failure propagates
		// as an exception, so no error response is built here.
		GatewayResponseDTO response = new GatewayResponseDTO();
		processAddSize(getSizeFromRequest(request));
			
		response.setErrorCode("OK");
		return response;
		
	}
	
	
	public GatewayResponseDTO modifySize(SizeDefinitionDTO request) throws RestWebServicesException, ServerArchipelException{
		
		GatewayResponseDTO response = new GatewayResponseDTO();
		
		if(request.getCode() != null && !request.getCode().isEmpty())
		{	
			// The code limit is 12 characters, the same as in getSizeFromRequest. It is checked
			// before any lookup, so an overlong code never reaches the database.
			if(request.getCode().length() > 12)
				throw new RestPreconditionFailedException("PRD132");
			
			processUpdateSize(request);
			
		}
		else throw new RestBadRequestException("PRD131");
		
		response.setErrorCode("OK");
		return response;
		
	}
	
	/**
	 * Creates and fills a new SizeDefinition with the information posted through the post request
	 * @param request PostRequest
	 * @return SizeDefinition
	 */
	public SizeDefinition getSizeFromRequest(SizeDefinitionDTO request) throws RestWebServicesException{
		
		// Validation runs in a fixed order. The first failing field decides the error code, so
		// reordering the checks changes which code a caller sees.
		SizeDefinition sd = new SizeDefinition(); 
		
		if(request.getCode() != null && !request.getCode().isEmpty())
		{	
			//anaparagi tis sizeDefinition kai ananeosi ton simadikon petedion
			if(request.getCode().length() > 12)
				throw new RestPreconditionFailedException("PRD132");
			
			if(request.getDescription() == null || request.getDescription().isEmpty())
				throw new RestBadRequestException("PRD224");
			else if(request.getDescription().length() > 30)
				throw new RestPreconditionFailedException("PRD133");
			else if(request.getLegacyCode() != null && request.getLegacyCode().length() > 6)
				throw new RestPreconditionFailedException("PRD134");
			else if(request.getLength() != null && request.getLength().length() > 6)
				throw new RestPreconditionFailedException("PRD135");
			else if(request.getWidth() != null && request.getWidth().length() > 6)
				throw new RestPreconditionFailedException("PRD136");
			
			sd.setCode(request.getCode());
			sd.setWidth(request.getWidth());
			sd.setLength(request.getLength());
			// A null Boolean flag is treated as false, so create always stores an explicit value.
			sd.setUsedForEmblem(request.getUsedForEmblem() == null ? false : request.getUsedForEmblem());
			sd.setLegacySizeCode(request.getLegacyCode());
			sd.setUnfinishedLength(request.getUnfinishedLength() == null ? false : request.getUnfinishedLength());
			// A link to an unfinished size is only taken when this size is not itself unfinished.
			// If the request marks it unfinished, the code is silently dropped. Only the code is
			// filled here; processAddSize resolves the ID.
			if(request.getUnfinishedSizeCode() != null && !sd.isUnfinishedLength())
			{	
				
				sd.setUnfinishedSizeDefinition(new SizeDefinition());
				sd.getUnfinishedSizeDefinition().setCode(request.getUnfinishedSizeCode());
			}
			
			// The description is stored under the session's current language only, with flag 'I'
			// for insert.
			DescriptionObject dob = new DescriptionObject('I', getSession().getCurrentLanguage(), request.getDescription());
			List<DescriptionObject> descr = new ArrayList<>();
			descr.add(dob);
			sd.setAllDescriptions(descr);
			
		}
		else throw new RestBadRequestException("PRD131");

		return sd;
	}
	
	/**
	 * Loads and checks a SizeDefinition entity for code validity and calls its create method.
	 * @param sd SizeDefinition entity object to load
	 * @throws RestWebServicesException
	 * @throws ServerArchipelException
	 */
	public void processAddSize(SizeDefinition sd) throws RestWebServicesException, ServerArchipelException{
		
		// -1 stands for "not found". Any exception from the lookup is swallowed and treated as
		// absence, so only a positive ID counts as a duplicate.
		long sdID = -1;
		
		//elegxos gia duplicate code
		try { sdID= HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", sd.getCode()); }
		catch(Exception e){}
		if(sdID > 0)
			throw new RestConflictException("PRD023");
		
		// If no duplicate was found, sdID stays at -1 or whatever non-positive value the lookup
		// returned. It is set before create.
		sd.setID(sdID);
		
		//simadikos pedio perigrafis
		String sdDesc = sd.getDescription(getSession().getCurrentLanguage()).getDescription();
		// This rebuilds the description list with a single insert entry, falling back to the code
		// when the description text is null. It relies on getDescription for the current language
		// being non-null here, which holds when the entity came from getSizeFromRequest.
		DescriptionObject dob = new DescriptionObject('I', getSession().getCurrentLanguage(), sdDesc != null ? sdDesc : sd.getCode() );
		ArrayList descr = new ArrayList();
		descr.add(dob);
		sd.setAllDescriptions(descr);
	
		//elegxos gia ton anafero stin asxetikoti vasi sizeDef (unfinished length)
		if(sd.getUnfinishedSizeDefinition() != null){
			// sdID is reused here for the referenced size. The new size's own ID was already set,
			// so overwriting the local is harmless. A failed lookup means the referenced code does
			// not exist.
			try { sdID= HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", sd.getUnfinishedSizeDefinition().getCode()); }				
			catch(Exception ex){ throw new RestPreconditionFailedException("PRD024"); }
			sd.getUnfinishedSizeDefinition().setID(sdID);
			//elegxos oti o ksestamatos einai "teliko"
			pdSizeDefinition.loadInfo(sd.getUnfinishedSizeDefinition());
			// A size may only point to a size that is itself marked unfinished length.
			if(!sd.getUnfinishedSizeDefinition().isUnfinishedLength()) throw new RestPreconditionFailedException("PRD027");
		}
		
		pdSizeDefinition.create(sd);		
			
	}
	
	/**
	 * Loads and updates a SizeDefinition entity with the information posted through the post request
	 * @param request PostRequest
	 * @throws RestWebServicesException
	 * @throws ServerArchipelException
	 */
	public void processUpdateSize(SizeDefinitionDTO request) throws RestWebServicesException, ServerArchipelException{
		
		long sdID = -1;
		SizeDefinition sizeDef = new SizeDefinition();
		
		//elegxos gia oti yparxei ston server sdID me sizeCode apothikevtike
		try { sdID= HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", request.getCode()); }				
		catch(Exception ex){ throw new RestPreconditionFailedException("PRD024"); }
			
		// This only reaches here if the lookup succeeded. Load fills every stored field, so fields
		// absent from the request keep their current values.
		sizeDef.setID(sdID);
		pdSizeDefinition.load(sizeDef);
		
		//an to petedio isUnfinishedLength== false yparxoun alloi periorismoi anafora stin sizeDef
		if(request.getUnfinishedLength() != null){
			// These are compared as Boolean against boolean, so the request value is unboxed.
			// Switching a size from unfinished to not unfinished is refused while another size
			// still references it.
			if(request.getUnfinishedLength() != sizeDef.isUnfinishedLength()){
				if(!request.getUnfinishedLength())
					if(pdSizeDefinition.getUnfinishedSizeID(sdID) > 0)
						throw new RestPreconditionFailedException("PRD026");
			}
		}		
		
		//ananeosi ton petedion
		if(request.getDescription() != null){
			if(request.getDescription().length() > 30)
				throw new RestPreconditionFailedException("PRD133");
			// An existing description in the session language is updated in place with 'U'.
			// Otherwise a new 'I' entry is appended, creating the list if it is null.
			DescriptionObject descObj = sizeDef.getDescription(getSession().getCurrentLanguage());
			if(descObj != null){
				descObj.setDescription(request.getDescription());
				descObj.setDbFlag('U');
			}
			else {
				DescriptionObject dob = new DescriptionObject('I', getSession().getCurrentLanguage(), request.getDescription());
				if(sizeDef.getAllDescriptions() == null){
					ArrayList descr = new ArrayList();
					descr.add(dob);
					sizeDef.setAllDescriptions(descr);
				}
				else sizeDef.getAllDescriptions().add(dob);
			}
		}			
		// A null field means "leave unchanged". Only non-null fields are validated against their
		// length limits and then applied.
		if(request.getLength() != null){
			if(request.getLength().length() > 6)
				throw new RestPreconditionFailedException("PRD135");
			sizeDef.setLength(request.getLength());
		}			
		if(request.getWidth() != null){
			if(request.getWidth().length() > 6)
				throw new RestPreconditionFailedException("PRD136");
			sizeDef.setWidth(request.getWidth());
		}			
		if(request.getLegacyCode() != null){
			if(request.getLegacyCode().length() > 6)
				throw new RestPreconditionFailedException("PRD134");
			sizeDef.setLegacySizeCode(request.getLegacyCode());
		}			
		// The unfinished flag is applied before the link handling below, so the final cleanup sees
		// the requested state.
		if(request.getUnfinishedLength() != null)
			sizeDef.setUnfinishedLength(request.getUnfinishedLength());	
		if(request.getUsedForEmblem() != null){
			sizeDef.setUsedForEmblem(request.getUsedForEmblem());
		}		
		if(request.getUnfinishedSizeCode() != null){
			// sdID now holds the referenced size's ID. It is not used for sizeDef after this
			// point, because sizeDef already has its ID.
			try { sdID= HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", request.getUnfinishedSizeCode()); }				
			catch(Exception ex){ throw new RestPreconditionFailedException("PRD024"); }
			SizeDefinition unfinishedSd = new SizeDefinition(sdID);
			unfinishedSd.setID(sdID);		
			pdSizeDefinition.loadInfo(unfinishedSd);
			if(!unfinishedSd.isUnfinishedLength()) throw new RestPreconditionFailedException("PRD027");
			sizeDef.setUnfinishedSizeDefinition(unfinishedSd);
		}
		// An unfinished size cannot reference another unfinished size. The link is cleared even if
		// the request just supplied one.
		if(sizeDef.isUnfinishedLength()){
			sizeDef.setUnfinishedSizeDefinition(null);
		}
		pdSizeDefinition.store(sizeDef);
		
	}
	
	
	/**
	 * @param paginationRequestParam pagination parameters
	 * @return PaginableList<SizeTypeDTO> list of SizeType
	 */
	public PaginableList<SizeTypeDTO> getSizeTypes(PaginationRequestParamDTO paginationRequestParam) throws ServerArchipelException{
		
		return pdSizeRest.getSizeTypes(paginationRequestParam, null);
	}
	
	/**
	 * @param sizeTypeCode 
	 * @return SizeTypeDTO with the given code, or null if none is found
	 */
	public SizeTypeDTO getSizeTypebyCode(String sizeTypeCode) throws ServerArchipelException{

		// This follows the same single-result lookup pattern as getSizebyCode, with a page size of
		// 1 and the first match or null.
		PaginableList<SizeTypeDTO> sizeTypeList = pdSizeRest.getSizeTypes(new PaginationRequestParamDTO(0L, Timestamp.valueOf(LocalDateTime.parse("1970-01-01T01:00:00.000")), 1), sizeTypeCode);
		if(sizeTypeList != null &&  sizeTypeList.getResourceList() != null && !sizeTypeList.getResourceList().isEmpty())
			return sizeTypeList.getResourceList().get(0);
		
		return null;
	}
	
	/**
	 * @param request
	 * @return GatewayResponseDTO containing execution result information
	 */
	public GatewayResponseDTO addSizeType(SizeTypeDTO request) throws RestWebServicesException, ServerArchipelException{
		
		GatewayResponseDTO response = new GatewayResponseDTO();
		processAddSizeType(getSizeTypeFromRequest(request));
		getSizeTypeFromRequest(request);
			
		response.setErrorCode("OK");
		return response;
		
	}
	
	/**
	 * @param request
	 * @return GatewayResponseDTO containing execution result information
	 */
	public GatewayResponseDTO modifySizeType(SizeTypeDTO request) throws RestWebServicesException, ServerArchipelException{
		
		GatewayResponseDTO response = new GatewayResponseDTO();
		// Only null is rejected; an empty code passes on to the lookup.
		if(request.getCode() == null)
			throw new RestBadRequestException("PRD025");
		processModifySizeType(request);
		response.setErrorCode("OK");
		return response;
	}
	
	/**
	 * Creates a new SizeType entity with information posted through the post request
	 * @param request
	 * @return SizeType entity
	 * @throws RestWebServicesException
	 */
	private SizeType getSizeTypeFromRequest(SizeTypeDTO request) throws RestWebServicesException{
		SizeType st = new SizeType();
		// Description is mandatory on create. usageType defaults to 1, and only 1 or 2 are
		// accepted.
		if(request.getCode() == null)			
			throw new RestBadRequestException("PRD025");
		else if(request.getDescription() == null)			
			throw new RestBadRequestException("PRD221");
		else
		{
			st.setCode(request.getCode());
	
			DescriptionObject dob = new DescriptionObject('I', getSession().getCurrentLanguage(), request.getDescription());
			List<DescriptionObject> descr = new ArrayList<>();
			descr.add(dob);
			st.setAllDescriptions(descr);
			
			if(request.getUsageType() != null){
				if(request.getUsageType()!= 1 && request.getUsageType() != 2)
					throw new RestPreconditionFailedException("PRD222");
				st.setUsageType(request.getUsageType());
			}
			else st.setUsageType(1);			
		}
		return st;
	}
	
	/**
	 * Loads and checks a SizeType entity for code validity and calls its create method 
	 * @param st SizeType entity object to load
	 * @throws RestWebServicesException
	 * @throws ServerArchipelException
	 */
	public void processAddSizeType(SizeType st) throws RestWebServicesException, ServerArchipelException{
		
		// As with sizes, lookup failures are treated as "not found". Only a positive ID is a
		// conflict.
		long stID = -1;
		
		//elegxos gia duplicate code
		try { stID= HelperService.getIDByCode("SIZETYPE", "CODE", "SIZETYPE_ID", st.getCode()); }
		catch(Exception e){ }
		if(stID > 0)
			throw new RestConflictException("PRD223");

		pdSizeType.create(st);	
	}
	
	/**
	 * Loads and updates a SizeType entity with information posted through the post request
	 * @param request PostRequest
	 * @throws RestWebServicesException
	 * @throws ServerArchipelException
	 */
	public void processModifySizeType(SizeTypeDTO request) throws RestWebServicesException, ServerArchipelException{
	
		long stID = -1;
		SizeType sizeType = new SizeType();
		
		//elegxos gia oti yparxei ston server sdID me sizeCode apothikevtike
		try { stID= HelperService.getIDByCode("SIZETYPE", "CODE", "SIZETYPE_ID", request.getCode());
				// setID is inside the try block, so a failed lookup never leaves a partially set
				// ID before the exception.
				sizeType.setID(stID);
		}
		catch(Exception ex){ throw new RestPreconditionFailedException("PRD025"); }
		pdSizeType.load(sizeType);
		if(request.getDescription() != null){
			// The description list is replaced by a single 'U' entry for the current language.
			// Entries in other languages are not part of the stored list afterwards. usageType is
			// not range checked here, unlike on create.
			DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), request.getDescription());			
			ArrayList descr = new ArrayList();
			descr.add(dob);
			sizeType.setAllDescriptions(descr);
		}
		
		if(request.getUsageType() != null){
			sizeType.setUsageType(request.getUsageType());
		}
		
		pdSizeType.store(sizeType);

	}
	
	
	
/**
 * @param paginationRequestParam pagination parameters
 * @param sizeTypeCode 
 * @return PaginableList<SizePerTypeMinimalDTO> list of sizes per SizeType
 */
	public PaginableList<SizePerTypeMinimalDTO> getSizesPerType(PaginationRequestParamDTO paginationRequestParam, String sizeTypeCode) throws ServerArchipelException{
	
		return pdSizeRest.getSizesPerType(paginationRequestParam, sizeTypeCode);
	}
	
	
	/**
	 * @param request 
	 * @return GatewayResponseDTO containing execution result information
	 */
	public GatewayResponseDTO addSizePerType(SizePerTypeDTO request) throws RestWebServicesException, ServerArchipelException{
		
		GatewayResponseDTO response = new GatewayResponseDTO();
		processSizesPerType( request, false);
	    	
		response.setErrorCode("OK");
		return response;
	}
	
	/**
	 * @param request 
	 * @return GatewayResponseDTO containing execution result information
	 */
	public GatewayResponseDTO deleteSizePerType(SizePerTypeDTO request) throws RestBadRequestException, RestPreconditionFailedException, ServerArchipelException{
		
		GatewayResponseDTO response = new GatewayResponseDTO();
		processSizesPerType(request, true);
			
		response.setErrorCode("OK");
		return response;
	}
	
	
	/**
	 * Loads a size type entity and adds or removes from the appropriate SizeTypeSizeDefinition list a sizeDefinition entity.
	 * The loaded sizeTypeEntity object then gets passed on to its store method 
	 * @param request
	 * @param deleteMode if its true then SizeTypeSizeDefinition's method setDbFlag('D') gets called 
	 * throws RestBadRequestException if code has not been posted, RestPreconditionFailedException if code values cannot be found on server and if sizeCode already exists
	 */
	private void processSizesPerType(SizePerTypeDTO request, boolean deleteMode) throws RestBadRequestException, RestPreconditionFailedException, ServerArchipelException{
		
		// Both codes are required before any database access. Their errors are reported in this
		// order.
		if(request.getSizeTypeCode() == null)
			throw new RestBadRequestException("PRD142");		
		if(request.getSizeCode() == null)
			throw new RestBadRequestException("PRD143");
		SizeType sizeType = new SizeType();
		
		//elegxos gia oti yparxei ston server sdID me sizeTypeCode apo8ikevtike
		try { long stID= HelperService.getIDByCode("SIZETYPE", "CODE", "SIZETYPE_ID", request.getSizeTypeCode());
				sizeType.setID(stID);
		}
		catch(Exception ex){ throw new RestPreconditionFailedException("PRD025"); }
		pdSizeType.load(sizeType);

		long sdID = -1;

		//elegxos gia oti yparxei ston server sdID me sizeCode apo8ikevtike
		try { sdID= HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", request.getSizeCode()); }				
		catch(Exception ex){ throw new RestPreconditionFailedException("PRD024"); }
		SizeTypeSizeDefinition sdToDelete = null;
		// When deleting, the first match is taken and marked. When adding, any match means the
		// size is already linked to the type.
		for(SizeTypeSizeDefinition sd: sizeType.getSizeDefinitions()){
			//an yparxei ara to size code ston SizeType tote eite to bazw stin lista ston Server an propsakolw na to valw kai exw vrethi eite petaw exception
			if(sd.getCode().equals(request.getSizeCode())){
				if(deleteMode){
					sdToDelete = sd;
					break;
				}
				else throw new RestPreconditionFailedException("PRD225");
			}				
		}
		// Deletion only flags the existing entry with 'D'; store performs the removal. Adding
		// creates a link that carries only the size ID.
		if(deleteMode){
			if(sdToDelete == null)
				throw new RestPreconditionFailedException("PRD144");
			sdToDelete.setDbFlag('D');
		}
		else {
			SizeTypeSizeDefinition sizeTypeSizeDefinition = new SizeTypeSizeDefinition();
			sizeTypeSizeDefinition.setID(sdID);
			sizeType.getSizeDefinitions().add(sizeTypeSizeDefinition);
		}
		// A single store persists either the flagged removal or the appended link.
		pdSizeType.store(sizeType);
	}
}
