package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServerCache;
import obvatia.dal.applicationaccess.PDBusinessUnitPerUserGroup;
import obvatia.dal.rest.PDPurchaseOrderRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.ConfirmPurchaseOrderRequestDTO;
import obvatia.rest.gateway.dtos.ConfirmPurchaseOrderResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.PurchaseOrderDTO;
import obvatia.rest.gateway.dtos.PurchaseOrderLineDTO;
import obvatia.rest.gateway.dtos.PurchaseOrderRequestDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;

import org.springframework.stereotype.Service;

/**
 * Spring service exposing purchase order reads and the confirmation flow; reads go straight to
 * pdPurchaseOrderRest.
 */
@Service
public class PurchaseOrderRestService extends GenericService{	
	
	/** The pdPurchaseOrderRest. */
	private PDPurchaseOrderRest pdPurchaseOrderRest;
	
	/** The pdBusinessUnitPerUserGroup. */
	private PDBusinessUnitPerUserGroup pdBusinessUnitPerUserGroup;
	
	/** The servicesUtils. */
	private RestServicesCommonMethods servicesUtils;
	
	/** The appServerCache. */
	private AppServerCache appServerCache;
	
	public PaginableList<PurchaseOrderDTO> getPurchaseOrdersList(PaginationRequestParamDTO paginationRequestParam, PurchaseOrderRequestDTO request) throws ServerArchipelException{
		return pdPurchaseOrderRest.getPurchaseOrdersList(paginationRequestParam, request);			
	}

	public PurchaseOrderDTO getPurchaseOrder(Long purchaseOrderNumber, String businessUnitCode) throws ServerArchipelException{
		PurchaseOrderRequestDTO request = new PurchaseOrderRequestDTO();
		request.setPurchaseOrderNumber(purchaseOrderNumber);
		request.setBusinessUnitCode(businessUnitCode);
		// Reuses the paged list query, filtered by number and business unit, asking for a single
		// row; a null or empty result gives null.
		PaginableList<PurchaseOrderDTO> purchaseOrderList= pdPurchaseOrderRest.getPurchaseOrdersList(new PaginationRequestParamDTO(0l, Timestamp.valueOf(LocalDateTime.parse("1970-01-01T01:00:00.000")), 1), request);			
		return purchaseOrderList != null && purchaseOrderList.getResourceList()!=null && 
				!purchaseOrderList.getResourceList().isEmpty()? purchaseOrderList.getResourceList().get(0):null;
	}
	
	public PaginableList<PurchaseOrderLineDTO> getPurchaseOrderLinesList(PaginationRequestParamDTO paginationRequestParam, Long purchaseOrderNumber, String businessUnitCode) throws ServerArchipelException{
		return pdPurchaseOrderRest.getPurchaseOrderLinesList(paginationRequestParam, purchaseOrderNumber, businessUnitCode);			
	}
	
	/**
	 * Confirm a purchase order. There are some personalized validation during control phase.
	 * 
	 * @param request the request
	 * @return the confirm purchase order response DTO
	 * @throws RestWebServicesException the rest web services exception
	 * @throws ServerArchipelException the server archipel exception
	 */
	public ConfirmPurchaseOrderResponseDTO confirmPurchaseOrder(ConfirmPurchaseOrderRequestDTO request) throws RestWebServicesException, ServerArchipelException {
		// The purchase order number is mandatory
		if (request.getPurchaseOrderNumber() == null)
			throw new RestBadRequestException("PUR003");

		// Retrieve the business unit given in the request
		BusinessUnit businessUnit= servicesUtils.retrieveBusinessUnitFromRequest(request.getBusinessUnitCode(),false);

		// Check business units allocated to user and belonging to the request
		if(!pdBusinessUnitPerUserGroup.isBusinessUnitDefinedForUser(getSession().getSysUserProfile().getID(),businessUnit.getID()))
			throw new RestPreconditionFailedException("BUN003");

		// The purchase order is identified by the composite key "purchase order number / business unit"
		PurchaseOrderHeader purchaseOrderHeader = pdPurchaseOrderRest.getPurchaseOrderByNumberAndBusinessUnit(request.getPurchaseOrderNumber(), businessUnit.getID());
		if(purchaseOrderHeader == null)
			throw new RestPreconditionFailedException("PUR001");

		// Status IDs are resolved through the cache by code rather than fixed, and only these two
		// statuses may be confirmed.
		long statusNew = appServerCache.getStatusID("PO", "10", Locale.getDefault());
		long statusSend = appServerCache.getStatusID("PO", "20", Locale.getDefault());

		// Shouldn't confirm a purchase order that is not in status “New” or in Status “Sent”
		if(purchaseOrderHeader.getStatus().getID() != statusNew && purchaseOrderHeader.getStatus().getID() != statusSend)
			throw new RestPreconditionFailedException("PUR002");

		// A missing confirmation date is sent to the converter as -999; the check below replaces
		// any date not after today with today.
		Date confirmedDate= ABSDateUtils.fromLongToDate(request.getConfirmationDate()!=null?request.getConfirmationDate():-999);

		Date currentDate= new Date(System.currentTimeMillis());
		// So the stored confirmation date is never earlier than the current date, whatever the
		// request sends.
		if(ABSDateUtils.compareSQLDates(confirmedDate,currentDate)<=0)
			confirmedDate= currentDate;

		// A null remark is allowed and passed as is to the header update; a non-null remark over
		// 300 characters is rejected.
		if (request.getRemark()!=null){
			if(request.getRemark().length()>300) 
				throw new RestPreconditionFailedException("WOR021");			
		}

		// Work order IDs are read before any update, so the list reflects the links as they stood
		// before confirmation.
		List<Long> workOrderIDs= pdPurchaseOrderRest.getWorkOrdersIDForPurchaseOrder(purchaseOrderHeader.getID());

		// Update the work order lines with the confirmation date
		pdPurchaseOrderRest.updateWorkOrderLinesForPurchaseOrderConfirmation(purchaseOrderHeader.getID(),confirmedDate);

		// Update the work orders of the purchase order
		pdPurchaseOrderRest.updateWorkOrdersForPurchaseOrderConfirmation(workOrderIDs);

		// Update the purchase order lines with the confirmation date
		pdPurchaseOrderRest.updatePurchaseOrderLinesForConfirmation(purchaseOrderHeader.getID(), confirmedDate);

		// Update the purchase order header with the confirmation date and the input remark
		pdPurchaseOrderRest.updatePurchaseOrderHeaderForConfirmation(purchaseOrderHeader.getID(), confirmedDate, request.getRemark());

		// Only success is reported here; every failure above leaves as an exception with its code.
		ConfirmPurchaseOrderResponseDTO response = new ConfirmPurchaseOrderResponseDTO();
		response.setErrorCode("OK");

		return response;

	}

}
