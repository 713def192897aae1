package obvatia.rest.gateway.service;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PDCustomerDeliveryScheme;
import obvatia.dal.customer.PDDepartment;
import obvatia.dal.customer.PDDistributionPoint;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.dal.customer.PDProductListPerDistributionPoint;
import obvatia.dal.customer.PDRentalQuantityAdjustment;
import obvatia.dal.customer.PDStandardDelivery;
import obvatia.dal.customer.PDStandardDeliveryLine;
import obvatia.dal.customer.PDTemporaryDeliveryStop;
import obvatia.dal.customer.PDTransportArticle;
import obvatia.dal.delivery.PDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.PDStockCountScheduleDist;
import obvatia.dal.garment.PDReasonCode;
import obvatia.dal.garment.PDStatusQuoHeader;
import obvatia.dal.plant.PDPlantDepartment;
import obvatia.dal.product.PDFinishingMethod;
import obvatia.dal.product.PDProduct;
import obvatia.dal.product.PDProductFinishingMethod;
import obvatia.dal.product.PDProductSize;
import obvatia.dal.product.PDSizeDefinition;
import obvatia.dal.rest.PDDistributionPointRest;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.AddModifyDistributionPointRequestDTO;
import obvatia.rest.gateway.dtos.CPLStandardDeliveryRequestDTO;
import obvatia.rest.gateway.dtos.CPLStandardDeliveryTypeDTO;
import obvatia.rest.gateway.dtos.ConsumptionPointDeliveryTypeDTO;
import obvatia.rest.gateway.dtos.DeliveryStopTypeDTO;
import obvatia.rest.gateway.dtos.DistributionInfoRequestDTO;
import obvatia.rest.gateway.dtos.DistributionInfoResponseDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.GetStandardDeliveryLineInstructionRequestDTO;
import obvatia.rest.gateway.dtos.GetStandardDeliveryLineRequestDTO;
import obvatia.rest.gateway.dtos.OnSiteInventoryAdjustmentDTO;
import obvatia.rest.gateway.dtos.OnSiteInventoryAdjustmentRequestDTO;
import obvatia.rest.gateway.dtos.OnSiteInventoryAdjustmentResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.ProductListPerDistributionPointRequestDTO;
import obvatia.rest.gateway.dtos.ProductListPerDistributionPointTypeDTO;
import obvatia.rest.gateway.dtos.RentalQtyAdjustmentDTO;
import obvatia.rest.gateway.dtos.RentalQtyAdjustmentRequestDTO;
import obvatia.rest.gateway.dtos.RentalQtyAdjustmentResponseDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryLineDeliveryStopRequestDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryLineDeliveryStopResponseDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryLineInfoDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryLineInstructionRequestDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryLineInstructionTypeAllDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryLineRequestDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryLineTypeDTO;
import obvatia.rest.gateway.dtos.UniqueProductListPerDistributionPointTypeDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Service;

@Service
public class DistributionPointRestService extends GenericService{

	private static final int MAX_INT = 2147483647;
	private PDDistributionPointRest pdDistributionPointRest;
	private PDDistributionPoint pdDistributionPoint;
	private PDPlantDepartment pdPlantDepartment;
	private PDTransportArticle pdTransportArticle;
	private PDStandardDelivery pdStandardDelivery;
	private PDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private PDStandardDeliveryLine pdStandardDeliveryLine;
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
	/**
	 * Shared helper that turns request values into customers, departments, distribution points,
	 * cost centers, delivery points and validated SQL dates. It is used by the distribution point,
	 * adjustment and delivery-stop flows.
	 */
	private RestServicesCommonMethods servicesUtils;
	private PDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
	private PDProductListPerCustomer pdProductListPerCustomer;
	private PDProductFinishingMethod pdProductFinishingMethod;
	private PDFinishingMethod pdFinishingMethod;
	private PDProductSize pdProductSize;
	private PDSizeDefinition pdSizeDefinition;
	private PDProduct pdProduct;
	private PDDepartment pdDepartment;
	private PDCustomer pdCustomer;
	private PDStockCountScheduleDist pdStockCountScheduleDist;
	private PDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	private PDStatusQuoHeader pdStatusQuoHeader;
	private PDReasonCode pdReasonCode;
	private PDCustomerDeliveryScheme pdCustomerDeliveryScheme;
	private PDTemporaryDeliveryStop pdTemporaryDeliveryStop;
	/**
	 * Converts incoming DTOs into standard delivery, product list and delivery line entities. The
	 * batch add and modify methods use it and then persist each result themselves.
	 */
	private ConsumptionPointLogisticsRestService consumptionPointLogisticsRestService;


	/**
	 * The customer is resolved first and attached to the request as the verified customer, so the
	 * query below filters on a known record. An empty, null or missing result is never returned as
	 * is.
	 */
	public PaginableList<DistributionInfoResponseDTO> getListOfDistrPointsForCustomer(PaginationRequestParamDTO paginationRequestParam,
			DistributionInfoRequestDTO request) throws ServerArchipelException, RestWebServicesException {
		List<DistributionInfoResponseDTO> distributionPointDTOList = new ArrayList<>();
		PaginableList<DistributionInfoResponseDTO> paginableList = null;
		DistributionInfoResponseDTO errorCodeResponse = new DistributionInfoResponseDTO();

		Customer customer = servicesUtils.retrieveCustomerFromRequest(request.getCustomerNumber());
		request.setVerifiedCustomer(customer);
		paginableList = pdDistributionPointRest.getDistributionPointList(paginationRequestParam, request);

		//check if response object is null or resource list is null or empty,
		//then client need to get OK as answer, so put something in the resource list
		if(paginableList == null || paginableList.getResourceList() == null || paginableList.getResourceList().isEmpty()) {
			errorCodeResponse.setErrorCode("OK");
			distributionPointDTOList.add(errorCodeResponse);
		}

		// A non-empty local list means the empty case was hit, so a new page with total 0 and no
		// paging data is built around the "OK" marker. Otherwise the query's page is passed
		// through unchanged.
		return distributionPointDTOList.isEmpty() ? paginableList : new PaginableList<>(distributionPointDTOList, Long.valueOf(0), null);
	}

	/**
	 * Validates the request, builds a new distribution point under the resolved customer and
	 * department, stores it and then creates its default standard delivery. Checks run in order
	 * and the first failing one throws, so nothing is persisted when any check fails.
	 */
	public GatewayResponseDTO addDistributionPoint(AddModifyDistributionPointRequestDTO request) 
			throws ServerArchipelException, RestWebServicesException {
		// A null, zero or negative number is rejected before any lookup runs.
		if((request.getDistributionPointNumber() == null || request.getDistributionPointNumber() <= 0))
			throw new RestPreconditionFailedException("ABS010", " <Distribution Point Number> !");

		Customer customer = servicesUtils.retrieveCustomerFromRequest(request.getCustomerNumber());
		Department department = servicesUtils.retrieveDepartmentFromRequest(request.getDepartmentNumber(), customer.getID());
		// The extra true argument lets the lookup return an object for a number that has no stored
		// record. The ID check below relies on that object carrying ID -1.
		DistributionPoint distributionPoint = servicesUtils.retrieveDistributionPointFromRequest(
				request.getDistributionPointNumber(), department.getID(), true);

		// Any ID other than -1 means a point with this number already exists under the department,
		// so creation is refused.
		if(distributionPoint.getID() != -1)
			throw new RestPreconditionFailedException("CUS093");
		if(request.getDescription() == null || request.getDescription().isEmpty())
			throw new RestPreconditionFailedException("ABS010", " <Description> !");

		distributionPoint.setDepartment(department);
		distributionPoint.setDescription(request.getDescription());
		distributionPoint.setDistributionPointNumber(request.getDistributionPointNumber());
		distributionPoint.setLegacyDistributionPointNumber(request.getLegacyDistributionPointNumber());

		// Creation requires a cost center code, unlike update, where the code is optional. The
		// code must also resolve for this customer; an ID of -1 means it was not found.
		if(request.getCostCenterCode() == null || request.getCostCenterCode().isEmpty())
			throw new RestPreconditionFailedException("ABS010", " <CostCenterCode> !");

		CostCenter costCenter = servicesUtils.retrieveCostCenter(request.getCostCenterCode(), customer.getID());
		if(costCenter.getID() == -1) {
			throw new RestPreconditionFailedException("CUS101");
		}

		distributionPoint.setCostCenter(costCenter);
		distributionPoint.setDeliveryPoint(servicesUtils.retrieveDeliveryPointFromRequest(request.getDeliveryPointCode(), customer.getID()));
		// A missing active flag counts as active, so new points are active unless the request
		// sends false.
		distributionPoint.setActive(request.getActive() == null || request.getActive());

		setRemarkValuesFromRequest(request, distributionPoint);
		
		// Proof-of-visit barcode and driver instructions are only handled when one of the route
		// assistant modules is licensed. The default barcode joins the three numbers as text, not
		// as a sum: customer 12, department 3 and point 7 give "1237". String.valueOf on the first
		// operand forces string concatenation.
		if(hasRouteAssistant()) {
			String defaultProofOfVisitBarcode = String.valueOf(customer.getNumber())+department.getNumber()+
					distributionPoint.getDistributionPointNumber();
			setProofOfVisitBarcode(request.getProofOfVisitBarcode(), distributionPoint, defaultProofOfVisitBarcode);
			if(request.getDriverInstructions() != null)
				distributionPoint.setDriverInstruction(request.getDriverInstructions());
		}

		// The point is stored before its standard delivery is built, because the standard delivery
		// references this point.
		pdDistributionPoint.create(distributionPoint);

		addStandardDelivery(distributionPoint, customer);

		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	/**
	 * Copies the two remarks and their end dates from the request. Remarks are length-checked only
	 * when the extended-remark setting reads 0. A setting read that fails returns -1, which, like
	 * any non-zero value, lets remarks of any length through.
	 */
	private void setRemarkValuesFromRequest(AddModifyDistributionPointRequestDTO request, DistributionPoint distributionPoint)
			throws RestPreconditionFailedException {
		if(request.getRemarkOnPackingNote() != null) {
			// With the setting at 0, an 81-character remark throws CUS107 and an 80-character one
			// is accepted. A null remark leaves the stored value untouched.
			if(getExtendedRemarkSS() == 0) {
				if(request.getRemarkOnPackingNote().length() > 80)
					throw new RestPreconditionFailedException("CUS107", "Remark On Packing note");
				else
					distributionPoint.setRemarkOnPackingNote(request.getRemarkOnPackingNote());
			}else
				distributionPoint.setRemarkOnPackingNote(request.getRemarkOnPackingNote());
		}
		if(request.getRemarkOnDeliveryNote() != null)
		{
			if(getExtendedRemarkSS() == 0)
			{
				if(request.getRemarkOnDeliveryNote().length() > 80)
					throw new RestPreconditionFailedException("CUS107", "Remark On Delivery note");
				else
					distributionPoint.setRemarkOnDeliveryNote(request.getRemarkOnDeliveryNote());
			}
			else
				distributionPoint.setRemarkOnDeliveryNote(request.getRemarkOnDeliveryNote());
		}
		// End dates arrive as long values and are converted through LocalDate. A missing end date
		// is set to the system's maximum date rather than left unchanged, on both add and update.
		if(request.getPackRemarkEndDate() != null)
			distributionPoint.setPackRemarkEndDate(
					Date.valueOf(ABSDateUtils.fromLongToLocalDate(request.getPackRemarkEndDate())));
		else
			distributionPoint.setPackRemarkEndDate(ABSDateUtils.getABSMaxDate());

		if(request.getDeliverRemarkEndDate() != null)
			distributionPoint.setDeliverRemarkEndDate(
					Date.valueOf(ABSDateUtils.fromLongToLocalDate(request.getDeliverRemarkEndDate())));
		else
			distributionPoint.setDeliverRemarkEndDate(ABSDateUtils.getABSMaxDate());

	}

	/**
	 * A non-empty request barcode always wins. Otherwise the default is applied only when one is
	 * given. Update passes null, so an empty request barcode keeps the stored value there.
	 */
	private void setProofOfVisitBarcode(String proofOfVisitBarcode, DistributionPoint distributionPoint,
			String defaultProofOfVisitBarcode) {
		if(proofOfVisitBarcode != null && !proofOfVisitBarcode.isEmpty())
			distributionPoint.setProofOfVisitBarcode(proofOfVisitBarcode);
		else if(defaultProofOfVisitBarcode != null)
			distributionPoint.setProofOfVisitBarcode(defaultProofOfVisitBarcode);
	}

	/**
	 * Builds the one standard delivery that every new distribution point gets. It uses the default
	 * plant department of the current session's business unit plant and the default transport
	 * article. It takes the shortage and over-delivery correction flags from the customer.
	 */
	private void addStandardDelivery(DistributionPoint dp, Customer cust) throws ServerArchipelException {
		StandardDelivery standardDelivery = new StandardDelivery();
		standardDelivery.setDistributionPoint(dp);
		standardDelivery.setPlantDepartment(pdPlantDepartment.getDefaultPlantDepartment(
				ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit().getPlant().getID()));
		standardDelivery.setTransportArticle((TransportArticle) pdTransportArticle.getDefaultTransportArticle());
		// Sequence number 1 matters: getStandardDeliveryLineID looks up a point's standard
		// delivery by distribution point and sequence number 1.
		standardDelivery.setSequenceNumber(Byte.parseByte("1"));
		standardDelivery.setDeliverSterile(false);
		standardDelivery.setCleanReturn(false);
		standardDelivery.setGeneratingZeroLines(false);
		standardDelivery.setNumberOfTransportArticles(Byte.parseByte("1"));
		standardDelivery.setLastPackingDate(null);
		standardDelivery.setCorrectShortages(cust.isCorrectShortages());
		standardDelivery.setCorrectOverDeliveries(cust.isCorrectOverDeliveries());
		standardDelivery.setTruckLoadPosition(null);
		standardDelivery.setWeighingCategory(null);
		pdStandardDelivery.create(standardDelivery);
	}

	/**
	 * Unlike add, this looks up an existing point. Most fields change only when the request value
	 * is non-null, so omitted fields keep their stored values. The exceptions are the active flag
	 * and the remark end dates, which are always rewritten.
	 */
	public GatewayResponseDTO updateDistributionPoint(AddModifyDistributionPointRequestDTO request)
			throws RestWebServicesException, ServerArchipelException {
		if(request.getDistributionPointNumber() == null || request.getDistributionPointNumber() <= 0)
			throw new RestPreconditionFailedException("ABS010", " <Distribution Point Number> !");
		Customer customer = servicesUtils.retrieveCustomerFromRequest(request.getCustomerNumber());
		Department department = servicesUtils.retrieveDepartmentFromRequest(request.getDepartmentNumber(), customer.getID());
		DistributionPoint distributionPoint = servicesUtils.retrieveDistributionPointFromRequest(request.getDistributionPointNumber(),
				department.getID());
		distributionPoint.setDepartment(department);

		if(request.getDistributionPointNumber() != null)
			distributionPoint.setDistributionPointNumber(request.getDistributionPointNumber());

		if(request.getDescription() != null)
			distributionPoint.setDescription(request.getDescription());

		if(request.getLegacyDistributionPointNumber() != null)
			distributionPoint.setLegacyDistributionPointNumber(request.getLegacyDistributionPointNumber());

		// A supplied cost center code must resolve for the customer. An ID of -1 throws CUS101; a
		// null code keeps the current cost center.
		if(request.getCostCenterCode() != null) {
			CostCenter costCenter = servicesUtils.retrieveCostCenter(request.getCostCenterCode(), customer.getID());
			if(costCenter.getID() == -1)
				throw new RestPreconditionFailedException("CUS101");
			distributionPoint.setCostCenter(costCenter);
		}

		if(request.getDeliveryPointCode() != null)
			distributionPoint.setDeliveryPoint(servicesUtils.retrieveDeliveryPointFromRequest(request.getDeliveryPointCode(), customer.getID()));

		// An omitted active flag sets the point active, so an update without the flag reactivates
		// an inactive point.
		distributionPoint.setActive(request.getActive() == null || request.getActive());
		
		setRemarkValuesFromRequest(request, distributionPoint);
		
		if(hasRouteAssistant()) {
			setProofOfVisitBarcode(request.getProofOfVisitBarcode(), distributionPoint, null);
			if(request.getDriverInstructions() != null)
				distributionPoint.setDriverInstruction(request.getDriverInstructions());
		}

		pdDistributionPoint.store(distributionPoint);

		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}
	
	/**
	 * Reads the EXTENDEDREMARK integer setting. If reading fails, the exception is swallowed and
	 * -1 is returned. Only the value 0 switches on the 80-character remark limit in
	 * setRemarkValuesFromRequest.
	 */
	private int getExtendedRemarkSS() {
		int extendedRemarkSS = 0;
		try {
			extendedRemarkSS = systemSettingsAndModulesMgr.getIntSettingValue("EXTENDEDREMARK");
		} catch (ServerArchipelException e) {
			extendedRemarkSS = -1;
		}
		return extendedRemarkSS;
	}
	
	/**
	 * True when any of the three route assistant modules is present.
	 */
	private boolean hasRouteAssistant()
	{
		return systemSettingsAndModulesMgr.hasOneOfModules(ABSModules.ROUTEASSISTANT, 
				ABSModules.ROUTEASSISTANTANDROID, ABSModules.ROUTEASSISTANTEU); 
	}

	public PaginableList<CPLStandardDeliveryTypeDTO> getStandardDeliveryByCustomerNumber(long customerNumber, PaginationRequestParamDTO paginationRequestParam)
			throws ServerArchipelException {
		return pdDistributionPointRest.getStandardDeliveryByCustomerNumber(customerNumber, paginationRequestParam);
	}

	/**
	 * Each request item is converted and stored in list order. If a conversion or store throws,
	 * the exception propagates and no response is built.
	 */
	public GatewayResponseDTO modifyStandardDelivery(CPLStandardDeliveryRequestDTO request) throws Exception {
		List<CPLStandardDeliveryTypeDTO> standardDeliveryTypeList = request.getStandardDelivery();
		for (CPLStandardDeliveryTypeDTO standardDeliveryType : standardDeliveryTypeList) {
			StandardDelivery standardDelivery = consumptionPointLogisticsRestService.getStandardDeliveryFromRequest(standardDeliveryType);
			pdStandardDelivery.store(standardDelivery);
		}
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	public PaginableList<ProductListPerDistributionPointTypeDTO> getProductListPerDistributionPoint(
			ConsumptionPointDeliveryTypeDTO consumptionPointDelivery, PaginationRequestParamDTO paginationRequestParam)
					throws ServerArchipelException {
		return pdDistributionPointRest.getProductListPerDistributionPoint(consumptionPointDelivery,paginationRequestParam);
	}

	public GatewayResponseDTO addProductListPerDistributionPoint(ProductListPerDistributionPointRequestDTO request) throws Exception {
		return processProductListPerDistributionPoint(request, true);
	}

	public GatewayResponseDTO modifyProductListPerDistributionPoint(ProductListPerDistributionPointRequestDTO request) throws Exception {
		return processProductListPerDistributionPoint(request, false);
	}

	/**
	 * Shared by the add and modify entry points. The flag chooses create or store for every item
	 * and is also passed to the converter, so one request is entirely additions or entirely
	 * modifications.
	 */
	public GatewayResponseDTO processProductListPerDistributionPoint(ProductListPerDistributionPointRequestDTO request, boolean isAddMode) throws Exception {
		List<ProductListPerDistributionPointTypeDTO> productListPerDistributionPointTypeList = request.getProductListPerDistributionPoint();
		for (ProductListPerDistributionPointTypeDTO productListPerDistributionPointType : productListPerDistributionPointTypeList) {
			ProductListPerDistributionPoint productListPerDistributionPoint =
					consumptionPointLogisticsRestService.getProductListPerDistributionPointFromRequest(productListPerDistributionPointType, isAddMode);
			if(isAddMode)
				pdProductListPerDistributionPoint.create(productListPerDistributionPoint);
			else
				pdProductListPerDistributionPoint.store(productListPerDistributionPoint);
		}
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	public PaginableList<StandardDeliveryLineTypeDTO> getStandardDeliveryLine(GetStandardDeliveryLineRequestDTO request) throws Exception {
		List<StandardDeliveryLineTypeDTO> resultList = new ArrayList<>();
		StandardDeliveryLine standardDeliveryLine = consumptionPointLogisticsRestService.getStandardDeliveryLineFromRequest(request);
		resultList.add(pdDistributionPointRest.getStandardDeliveryLine(standardDeliveryLine));
		return new PaginableList<>(resultList, Long.valueOf(0), null);
	}

	public GatewayResponseDTO addStandardDeliveryLine(StandardDeliveryLineRequestDTO request) throws Exception {
		return processStandardDeliveryLine(request, true);
	}

	public GatewayResponseDTO modifyStandardDeliveryLine(StandardDeliveryLineRequestDTO request) throws Exception {
		return processStandardDeliveryLine(request, false);
	}

	/**
	 * Same pattern as the product-list method: the mode flag goes to the converter and selects
	 * create versus store for each line.
	 */
	public GatewayResponseDTO processStandardDeliveryLine(StandardDeliveryLineRequestDTO request, boolean isAddMode) throws Exception {
		List<StandardDeliveryLineTypeDTO> standardDeliveryLineTypeList = request.getStandardDeliveryLine();
		for (StandardDeliveryLineTypeDTO standardDeliveryLineType : standardDeliveryLineTypeList) {
			StandardDeliveryLine standardDeliveryLine =
					consumptionPointLogisticsRestService.getStandardDeliveryLineFromRequest(standardDeliveryLineType, isAddMode);
			if(isAddMode)
				pdStandardDeliveryLine.create(standardDeliveryLine);
			else
				pdStandardDeliveryLine.store(standardDeliveryLine);
		}
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	public PaginableList<StandardDeliveryLineInstructionTypeAllDTO> getStandardDeliveryLineInstruction(
			GetStandardDeliveryLineInstructionRequestDTO request) throws Exception {
		List<StandardDeliveryLineInstructionTypeAllDTO> resultList = new ArrayList<StandardDeliveryLineInstructionTypeAllDTO>();
		StandardDeliveryLine standardDeliveryLineInstruction = consumptionPointLogisticsRestService
				.getStandardDeliveryLineInstructionFromRequest(request);
		resultList.add(pdDistributionPointRest.getStandardDeliveryLineInstruction(standardDeliveryLineInstruction, request.getDayNumber()));
		return new PaginableList<StandardDeliveryLineInstructionTypeAllDTO>(resultList, Long.valueOf(0), null);
	}

	public GatewayResponseDTO addStandardDeliveryLineInstruction(StandardDeliveryLineInstructionRequestDTO request) throws Exception {
		return processStandardDeliveryLineInstruction(request, true);
	}

	public GatewayResponseDTO modifyStandardDeliveryLineInstruction(StandardDeliveryLineInstructionRequestDTO request) throws Exception {
		return processStandardDeliveryLineInstruction(request, false);
	}

	/**
	 * Unlike the other batch methods, every item is saved with store in both modes. The mode flag
	 * only affects how the converter builds the StandardDeliveryLine.
	 */
	public GatewayResponseDTO processStandardDeliveryLineInstruction(StandardDeliveryLineInstructionRequestDTO request, boolean isAddMode) throws Exception {
		List<StandardDeliveryLineInstructionTypeAllDTO> standardDeliveryLineInstructionTypeList = request.getStandardDeliveryLineInstruction();
		for (StandardDeliveryLineInstructionTypeAllDTO standardDeliveryLineInstructionType : standardDeliveryLineInstructionTypeList) {
			StandardDeliveryLine standardDeliveryLineInstruction = consumptionPointLogisticsRestService.getStandardDeliveryLineInstructionFromRequest(
					standardDeliveryLineInstructionType, isAddMode);
			pdStandardDeliveryLine.store(standardDeliveryLineInstruction);
		}
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	/**
	 * Each adjustment in the request is handled by processOneOSIA with the same mode. The first
	 * invalid entry throws, and entries before it have already been written.
	 */
	public GatewayResponseDTO processOnSiteInventoryAdjustment(OnSiteInventoryAdjustmentRequestDTO request
			, boolean addMode) throws Exception
	{
		UniqueProductListPerDistributionPointTypeDTO uniquePlpdp;

		for (OnSiteInventoryAdjustmentDTO osiaType : request.getOnSiteInventoryAdjustment()) {

			uniquePlpdp = osiaType.getUniqueProductListPerDistributionPoint();

			processOneOSIA(uniquePlpdp, osiaType, addMode);
		}
		// normally everything has been ok -> just send back the success message
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	/**
	 * Steps run in a fixed order. First the product-list row is resolved and created if needed.
	 * Then quantity and reference are checked, the date is validated, and the existing adjustment
	 * is loaded or a new one built. Finally the quantity is set and range-checked before the
	 * record is written.
	 */
	private void processOneOSIA(UniqueProductListPerDistributionPointTypeDTO plpdType, OnSiteInventoryAdjustmentDTO osiaType, boolean addMode)
			throws Exception
	{
		OnSiteInventoryAdjustment osia;

		// In update mode the product-list row must already exist. In add mode it may be missing;
		// the lookup then returns an object with ID -1 and the row is created here, so the
		// adjustment can be keyed on a real ID.
		ProductListPerDistributionPoint prodListPerDistribPoint = validateAndLoadPLPDP(plpdType, !addMode, true, false);
		if(prodListPerDistribPoint.getID() < 0)
			createPLPD(prodListPerDistribPoint);

		// check quantity
		if(osiaType.getQuantity() == null)
			throw new RestPreconditionFailedException("CPL063");

		// check reference
		if (osiaType.getReference()!= null && osiaType.getReference().length() > 20)
			throw new RestPreconditionFailedException("CPL065");

		// check inventory date
		Date inventoryDate = servicesUtils.validateDate(osiaType.getInventoryDate());
		// The reference may be null but no longer than 20 characters. The quantity is set after
		// loading, so in update mode it overwrites the value that loadOSIA read from the database.
		osia = loadOSIA(prodListPerDistribPoint, inventoryDate, osiaType.getReference(), addMode);
		osia.setQuantity(osiaType.getQuantity());
		// check if qty ok
		validateQty(osia, osia.getProductListPerDistribPoint().getID());

		// Origin 1 matches the ORIGIN value loadOSIA searches on, so records written here can be
		// found again by the same key.
		osia.setOrigin(1);

		// store or create
		if(!addMode)
		{
			pdOnSiteInventoryAdjustment.store(osia);
		}
		else
			pdOnSiteInventoryAdjustment.create(osia);
	}

	/**
	 * Looks for an adjustment keyed on product-list row, origin 1, inventory date and reference.
	 * Add mode requires no match and builds a new object with ID -1. Update mode requires a match
	 * and loads its stored data.
	 */
	protected OnSiteInventoryAdjustment loadOSIA(ProductListPerDistributionPoint plpdp, Date inventoryDate, String reference, boolean addMode)
			throws RestWebServicesException, ServerArchipelException {
		String fieldNames[] = {"PRODUCTLISTPERDISTRIBPOINT_ID", "ORIGIN", "INVENTORYDATE", "REFERENCE"};
		Object[] values = {plpdp.getID(), 1, inventoryDate, reference};

		long osiaID = -1;
		try
		{
			osiaID =  HelperService.getIDByCode(
					"ONSITEINVENTORYADJUSTMENT",
					"ONSITEINVENTORYADJUSTMENT_ID",
					4, fieldNames, values);
		}
		catch(ExhaustedResultSetException erse)
		{
			// In add mode a missing row is the expected case, so the exception is swallowed and
			// the ID stays -1.
			if(!addMode)
				throw new RestPreconditionFailedException("ABS002");
		}
		// A positive ID in add mode means an adjustment with this exact key already exists, so the
		// add is refused with ABS001.
		if (addMode && osiaID > 0)
			throw new RestPreconditionFailedException("ABS001");
		OnSiteInventoryAdjustment osia = new OnSiteInventoryAdjustment(osiaID);
		osia.setProductListPerDistribPoint(plpdp);
		osia.setInventoryDate(inventoryDate);
		osia.setReference(reference);

		// After loadInfo fills the object from the database, the validated product-list object is
		// attached again. The adjustment then keeps the instance linked to its distribution point,
		// department and customer.
		if (!addMode) {
			pdOnSiteInventoryAdjustment.loadInfo(osia);
			osia.setProductListPerDistribPoint(plpdp);
		}
		return osia;
	}

	/**
	 * Check if quantity (current or computed future) is between -9999 and +9999
	 *
	 * Two step process: in the 1st step, find minimum partial sum on the quantity of all other items which
	 * have a date greater than the date of the current item; in the 2nd step, just add up
	 * to a partial sum and check result.
	 *
	 * @param onSiteAdj
	 * @param plpdpID
	 * @throws Exception
	 */
	private void validateQty(OnSiteInventoryAdjustment onSiteAdj, long plpdpID) throws Exception
	{
		// First check: the quantity itself must lie within -9999 to 9999 inclusive.
		if (onSiteAdj.getQuantity() < -9999 || onSiteAdj.getQuantity() > 9999)
			throw new RestPreconditionFailedException("CPL033");

		// Loads every adjustment of the same product-list row. These are the other entries whose
		// running total the new quantity is checked against.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("productListPerDistribPoint", 1, Long.valueOf(plpdpID), 9);
		sc.addCondition("addOrderByQtyDesc", 1, "", 9);
		List<OnSiteInventoryAdjustment> all = pdOnSiteInventoryAdjustment.getCollection(sc);
		// partialSum accumulates quantities of the other entries. minimum stays at
		// Integer.MAX_VALUE until an entry dated after the edited one is reached, which marks that
		// no later entries exist.
		int partialSum = 0;
		int minimum = Integer.MAX_VALUE; // minimum succesive sum of all OSIA QTYs where date is ascending
		for (OnSiteInventoryAdjustment osia : all) {
			// The entry being edited is recognised by same inventory date, origin and reference
			// and is left out. Its old quantity therefore never counts alongside the new one.
			if (ABSDateUtils.compareSQLDates(osia.getInventoryDate(), onSiteAdj.getInventoryDate()) == 0
					&& osia.getOrigin() == onSiteAdj.getOrigin() && Objects.equals(osia.getReference(),  onSiteAdj.getReference())) {
				continue; // skip the edited item
			}

			boolean reachedPointOfInsert =
					(ABSDateUtils.compareSQLDates(onSiteAdj.getInventoryDate(), osia.getInventoryDate()) < 0);

			// At the first later-dated entry, the total so far is the running sum just before the
			// edited item would be inserted. That sum is the first candidate minimum.
			if (reachedPointOfInsert && minimum == Integer.MAX_VALUE) {
				// just insert edited item
				minimum = partialSum;
			}

			// Trace with entries in ascending date order: others are dated d1 qty 5, d3 qty -3 and
			// d4 qty -4, and the edited item is dated d2. At d1, partialSum becomes 5. At d3,
			// minimum becomes 5, partialSum 2, minimum 2. At d4, partialSum becomes -2 and minimum
			// -2.
			partialSum += osia.getQuantity();

			if (reachedPointOfInsert && minimum > partialSum) {
				minimum = partialSum;
			}
		}

		// With later entries, the quantity must be at least -minimum: in the trace that is 2, so 1
		// throws CPL019 and 2 passes. Without later entries, it must be at least minus the total
		// of all others; with only the d1 entry of 5, the bound is -5.
		if ((minimum != Integer.MAX_VALUE && onSiteAdj.getQuantity() < -minimum)
				|| (minimum == Integer.MAX_VALUE && onSiteAdj.getQuantity() < -partialSum)) {
			throw new RestPreconditionFailedException("CPL019");
		}
	}

	/**
	 * Resolves the six parts of a product-list-per-distribution-point key and loads the row.
	 * isJustUpdate or isRetrieve demand that the row exists. isAnyFormOfCreateOrUpdate requires
	 * active customer, department and point and checks the full combination against the customer's
	 * product list. A missing field throws RestBadRequestException; a field that does not resolve
	 * throws RestPreconditionFailedException.
	 */
	protected ProductListPerDistributionPoint validateAndLoadPLPDP(UniqueProductListPerDistributionPointTypeDTO plpdType,
			boolean isJustUpdate, boolean isAnyFormOfCreateOrUpdate, boolean isRetrieve)
					throws Exception {
		Customer customer;
		Department department;
		DistributionPoint distribPoint;
		Product product;
		SizeDefinition sizeDefinition;
		FinishingMethod finMethod;

		// retrieve customer
		if(plpdType.getCustomerNumber() == null)
			throw new RestBadRequestException("WRR064");
		// Each lookup needs the ID found by the one before it: department by customer, point by
		// department, and size and finishing method by product. The order of these blocks cannot
		// change.
		customer= validateCustomer(plpdType.getCustomerNumber(), isAnyFormOfCreateOrUpdate);

		// retrieve department
		if (plpdType.getDepartmentNumber() == null)
			throw new RestBadRequestException("CUS112");
		department = validateDepartment(plpdType.getDepartmentNumber(), customer.getID(), isAnyFormOfCreateOrUpdate);

		// retrieve distribution point
		if (plpdType.getDistributionPointNumber() == null)
			throw new RestBadRequestException("CUS113");
		distribPoint = validateDistribPoint(plpdType.getDistributionPointNumber(), department.getID(), isAnyFormOfCreateOrUpdate);

		// Check and load Product
		if (plpdType.getProductCode() == null || plpdType.getProductCode().isEmpty())
			throw new RestBadRequestException("PRD001");
		product = validateProduct(plpdType.getProductCode(), customer.getID());

		// check and laod size definition
		if(plpdType.getSizeDefinitionCode() == null || plpdType.getSizeDefinitionCode().isEmpty())
			throw new RestBadRequestException("PRD002");
		sizeDefinition = validateSizeDefinition(plpdType.getSizeDefinitionCode(), product.getID());

		// Size is checked against the customer's product list before the finishing method is
		// resolved. An unknown product-size combination therefore fails with PLC002 before any
		// finishing-method error can appear.
		validateCustProdSizeCombination(customer.getID(), product.getID(), sizeDefinition.getID());

		// check and load finishing method
		if(plpdType.getFinishingMethodCode() == null || plpdType.getFinishingMethodCode().isEmpty())
			throw new RestBadRequestException("PRD003");
		finMethod = validateFinishingMethod(plpdType.getFinishingMethodCode(), product.getID());

		// Retrieval-only calls skip this check, so reads still work for combinations no longer
		// valid today.
		if (isAnyFormOfCreateOrUpdate)
			validateCustProdSizeFinMethodCombination(customer.getID(), product.getID(), sizeDefinition.getID(), finMethod.getID());

		// Existence is enforced for updates and retrievals. Creates accept an object with ID -1,
		// which callers turn into a real row with createPLPD.
		ProductListPerDistributionPoint prodListPerDistribPoint =
				loadProdListPerDistribPoint(distribPoint.getID(),
						product.getID(), sizeDefinition.getID(), finMethod.getID(), isJustUpdate || isRetrieve
						// for updates and retrievals -> must exist
						);

		// Links point to department to customer on the loaded objects. Later code such as
		// validateTDS walks plpdp to distribution point to department to customer to reach the
		// customer ID.
		prodListPerDistribPoint.setDistributionPoint(distribPoint);
		distribPoint.setDepartment(department);
		department.setCustomer(customer);

		prodListPerDistribPoint.setProduct(product);
		prodListPerDistribPoint.setSizeDefinition(sizeDefinition);
		prodListPerDistribPoint.setFinishingMethod(finMethod);
		return prodListPerDistribPoint;
	}

	/**
	 * Finds the customer ID by customer number; no matching row throws CUS001. When activity is
	 * required, a customer whose inactive date is today or earlier is refused: an inactive date
	 * equal to today already throws CUS002.
	 */
	protected Customer validateCustomer(long customerNumber, boolean shouldBeActive)
			throws Exception {
		long customerID=-1;
		try {
			customerID = HelperService.getIDByCode(
					"CUSTOMER",
					"CUSTOMERNUMBER" , "CUSTOMER_ID",Long.valueOf(customerNumber));
		}
		catch(ExhaustedResultSetException erse) {
			throw new RestPreconditionFailedException("CUS001"); // just catch it and throw another exception
		}
		Customer cust = new Customer(customerID);
		pdCustomer.loadInfo(cust);
		if (shouldBeActive && ABSDateUtils.compareSQLDates(cust.getDateInactive(), Date.valueOf(LocalDate.now())) <= 0)
			throw new RestPreconditionFailedException("CUS002");
		return cust;
	}

	/**
	 * The department is found by customer ID and department number. A missing row throws CUS114,
	 * and a non-positive ID throws CUS003. The active flag is only checked when requested.
	 */
	protected Department validateDepartment(Long depNumber, long custID, boolean shouldBeActive) throws RestWebServicesException, ServerArchipelException {
		String fieldNames[] = {"CUSTOMER_ID", "DEPARTMENTNUMBER"};
		Object[] values = {custID, depNumber};

		long deptID=-1;
		try {
			deptID = HelperService.getIDByCode(
					"DEPARTMENT",
					"DEPARTMENT_ID", 2, fieldNames, values);
		}
		catch(ExhaustedResultSetException erse) {
			throw new RestPreconditionFailedException("CUS114"); // just catch it and throw another exception
		}
		// The lookup can return without throwing yet give a non-positive ID; this case gets its
		// own error code.
		if(deptID <= 0)
			throw new RestPreconditionFailedException("CUS003");
		Department dept = new Department(deptID);
		pdDepartment.loadInfo(dept);
		if(shouldBeActive && !dept.isActive())
			throw new RestPreconditionFailedException("CUS006");
		return dept;
	}

	/**
	 * Same pattern as validateDepartment, keyed on department ID and distribution point number. It
	 * uses a full load rather than loadInfo.
	 */
	protected DistributionPoint validateDistribPoint(long dipNumber, long deptID, boolean shouldBeActive) throws RestWebServicesException, ServerArchipelException {
		String fieldNames[] = {"DEPARTMENT_ID", "DISTRIBUTIONPOINTNUMBER"};
		Object[] values = {deptID, dipNumber};

		long dipID=-1;
		try {
			dipID = HelperService.getIDByCode(
					"DISTRIBUTIONPOINT",
					"DISTRIBUTIONPOINT_ID", 2, fieldNames, values);
		}
		catch(ExhaustedResultSetException erse) {
			throw new RestPreconditionFailedException("CUS115"); // just catch it and throw another exception
		}
		if(dipID <= 0)
			throw new RestPreconditionFailedException("CUS004");
		DistributionPoint dip = new DistributionPoint(dipID);
		pdDistributionPoint.load(dip);
		if(shouldBeActive && !dip.isActive())
			throw new RestPreconditionFailedException("CUS007");
		return dip;
	}

	/**
	 * The product is found by code and must be active in every case. When a positive customer ID
	 * is given, the product must also appear in that customer's product list, otherwise PLC001.
	 */
	protected Product validateProduct(String productCode, long custID) throws RestWebServicesException, ServerArchipelException {
		long prodID=-1;

		try {
			prodID = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", productCode);
		}
		catch(ExhaustedResultSetException erse) {
			throw new RestPreconditionFailedException("PRD001"); // just catch it and throw another exception
		}
		Product product = new Product(prodID);
		pdProduct.loadInfo(product);
		if(!product.isActive())
			throw new RestPreconditionFailedException("PRD084");
		if(custID > 0) {
			ProductListPerCustomer anyPlpc = pdProductListPerCustomer.getProductListPerCustomer(null, custID, prodID);
			if(anyPlpc == null)
				throw new RestPreconditionFailedException("PLC001");
		}
		return product;
	}


	/**
	 * The size code must exist and be defined for the product; otherwise PRD002 or PLC002 is
	 * thrown before the size is loaded.
	 */
	protected SizeDefinition validateSizeDefinition(String sizeCode,
			long productID) throws RestWebServicesException, ServerArchipelException {
		long sizeID=-1;

		try {
			sizeID = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", sizeCode);
		}
		catch(ExhaustedResultSetException erse) {
			throw new RestPreconditionFailedException("PRD002"); // just catch it and throw another exception
		}
		if(!pdProductSize.existsProductSize(productID, sizeID))
			throw new RestPreconditionFailedException("PLC002");
		SizeDefinition size = new SizeDefinition(sizeID);
		pdSizeDefinition.loadInfo(size);
		return size;
	}

	protected void validateCustProdSizeCombination(long custID, long productID, long sizeID) throws RestWebServicesException, ServerArchipelException {
		// The size returned by getSizeStarID is never accepted as a concrete size for a product
		// list. A request using it fails with PRD002.
		long sizeStarID = pdSizeDefinition.getSizeStarID();
		if(sizeID == sizeStarID)
			throw new RestPreconditionFailedException("PRD002");

		ProductListPerCustomer anyPlpc =
				pdProductListPerCustomer.getProductListPerCustomer(null, custID, productID, sizeID, -1, -1, false, true);
		if (anyPlpc == null)
			throw new RestPreconditionFailedException("PLC002");
	}

	/**
	 * The finishing method is found by code. Its link to the product is only checked when a
	 * positive product ID is passed.
	 */
	protected FinishingMethod validateFinishingMethod(String finishingMethodCode, long productID) throws RestWebServicesException, ServerArchipelException {
		long fmID=-1;

		try {
			fmID = HelperService.getIDByCode("FINISHINGMETHOD", "CODE", "FINISHINGMETHOD_ID", finishingMethodCode);
		}
		catch(ExhaustedResultSetException erse) {
			throw new RestPreconditionFailedException("PRD003"); // just catch it and throw another exception
		}
		if(productID > 0) {
			if(!pdProductFinishingMethod.existsFinMethodSize(productID, fmID))
				throw new RestPreconditionFailedException("PLC003");
		}
		FinishingMethod fm = new FinishingMethod(fmID);
		pdFinishingMethod.loadInfo(fm);
		return fm;
	}

	/**
	 * Two customer product-list lookups with the same key are made. The first has no date and
	 * proves the combination exists at all, else PLC003. The second uses today's date and proves
	 * it is valid now, else CPL004.
	 */
	protected void validateCustProdSizeFinMethodCombination(long custID, long productID, long sizeID, long finMetID) throws RestWebServicesException, ServerArchipelException {
		long sizeStarID = pdSizeDefinition.getSizeStarID();
		if(sizeID == sizeStarID)
			throw new RestPreconditionFailedException("PRD002");

		ProductListPerCustomer anyPlpc =
				pdProductListPerCustomer.getProductListPerCustomer(null, custID, productID, sizeID, finMetID, -1, false, true);
		if (anyPlpc == null)
			throw new RestPreconditionFailedException("PLC003");

		ProductListPerCustomer plpc = pdProductListPerCustomer.
				getProductListPerCustomer(Date.valueOf(LocalDate.now()), custID, productID, sizeID, finMetID, -1, false, true, false, true);
		if (plpc == null)
			throw new RestPreconditionFailedException("CPL004");
	}

	/**
	 * Loads ProductListPerDistributionPoint, either existing or not
	 *
	 * @param dipID
	 * @param prodID
	 * @param sizeID
	 * @param fmID
	 * @param shouldExist
	 * @return
	 * @throws RestWebServicesException
	 * @throws ServerArchipelException
	 */
	private ProductListPerDistributionPoint loadProdListPerDistribPoint(long dipID,
			long prodID, long sizeID,
			long fmID, boolean shouldExist
			) throws RestWebServicesException, ServerArchipelException {
		// Returns the row keyed on distribution point, product, size and finishing method. When
		// none is found the object keeps ID -1 and is not loaded, unless shouldExist, which turns
		// that into PLC003.
		ProductListPerDistributionPoint pldp = null;

		String fieldNames[] = {"DISTRIBUTIONPOINT_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "FINISHINGMETHOD_ID"};
		Object[] values = {dipID, prodID, sizeID, fmID};
		long pldpID = -1;
		try
		{
			pldpID =  HelperService.getIDByCode("PRODUCTLISTPERDISTRIBPOINT",
					"PRODUCTLISTPERDISTRIBPOINT_ID", 4, fieldNames, values);
		}
		catch(ExhaustedResultSetException erse)
		{
			pldpID = -1;
		}
		pldp = new ProductListPerDistributionPoint(pldpID);
		if(pldpID <= 0 && shouldExist)
		{
			throw new RestPreconditionFailedException("PLC003");
		}

		// Only existing rows are filled from the database. A new object carries nothing but the ID
		// -1 until the caller sets its fields.
		if (pldpID > 0)
			pdProductListPerDistributionPoint.loadInfo(pldp);

		return pldp;
	}


	/**
	 * Persists a product-list row that validateAndLoadPLPDP could not find. The caller must
	 * already have set the distribution point, because it supplies the ID used below.
	 */
	protected void createPLPD(ProductListPerDistributionPoint prodListPerDistribPoint) throws Exception
	{
		long dipID = prodListPerDistribPoint.getDistributionPoint().getID();
		// The new row is appended after the point's highest count sequence: with a current maximum
		// of 7 it gets 8. The value is narrowed to short.
		int maxSeq = pdProductListPerDistributionPoint.getMaxCountSequence(dipID);
		prodListPerDistribPoint.setCountSequence((short) (maxSeq+1));
		// Ordering method 1 is used when the point has a stock count schedule, 2 otherwise. The
		// holiday usage factor starts at 100.
		prodListPerDistribPoint.setOrderingMethod((byte) (pdStockCountScheduleDist.isDistribuionPointCounted(dipID)
				? 1
						: 2));
		prodListPerDistribPoint.setHolydayUsageFactor(100);
		// The ID returned by create is written back to the object. The caller's later steps key
		// the adjustment and its quantity check on this new ID instead of -1.
		prodListPerDistribPoint.setID(pdProductListPerDistributionPoint.create(prodListPerDistribPoint));
	}

	public GatewayResponseDTO addOnSiteInventoryAdjustment(OnSiteInventoryAdjustmentRequestDTO request) throws Exception {
		return processOnSiteInventoryAdjustment(request, true);
	}

	public GatewayResponseDTO updateOnSiteInventoryAdjustment(OnSiteInventoryAdjustmentRequestDTO request) throws Exception {
		return processOnSiteInventoryAdjustment(request, false);
	}

	/**
	 * Only the first adjustment entry's key is validated, and the row does not have to exist. The
	 * query itself then receives the whole request. An empty adjustment list makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	public PaginableList<OnSiteInventoryAdjustmentResponseDTO> getOnSiteInventoryAdjustment
	(PaginationRequestParamDTO paginationRequestParam, OnSiteInventoryAdjustmentRequestDTO request) throws Exception{

		validateAndLoadPLPDP(request.getOnSiteInventoryAdjustment().get(0).getUniqueProductListPerDistributionPoint()
				, false, false, false);

		return pdDistributionPointRest.getOnSiteInventoryAdjustment(paginationRequestParam, request);
	}

	/**
	 * Each rental adjustment is handled by processOneRQA with the same mode. Entries are written
	 * in order until one throws.
	 */
	public GatewayResponseDTO processRentalQtyAdjustment
	(RentalQtyAdjustmentRequestDTO request, boolean addMode) throws Exception
	{
		UniqueProductListPerDistributionPointTypeDTO uniquePlpdp;

		for (RentalQtyAdjustmentDTO rqaType : request.getRentalQtyAdjustment()) {

			uniquePlpdp = rqaType.getUniqueProductListPerDistributionPoint();

			processOneRQA(uniquePlpdp, rqaType, addMode);
		}
		// normally everything has been ok -> just send back the success message
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	/**
	 * A reason code is required before any lookup runs. Then come the product-list row, which is
	 * created if missing in add mode, and the adjustment date, which is refused if a status-quo
	 * header of type 7 exists from that date up to the maximum date. After these come the reason
	 * code, existing-record lookup, remark, quantity, and finally create or store.
	 */
	private RentalQuantityAdjustment processOneRQA(UniqueProductListPerDistributionPointTypeDTO plpdType, RentalQtyAdjustmentDTO rqaType, boolean addMode)
			throws Exception
	{
		RentalQuantityAdjustment rqa;

		if(rqaType.getReasonCode() == null || rqaType.getReasonCode().isEmpty())
			throw new RestPreconditionFailedException("CPL064");

		ProductListPerDistributionPoint prodListPerDistribPoint = validateAndLoadPLPDP(plpdType, !addMode, true, false);
		if(prodListPerDistribPoint.getID() < 0)
			createPLPD(prodListPerDistribPoint);

		// check adjustment date and reason code
		Date adjustmentDate = servicesUtils.validateDate(rqaType.getAdjustmentDate());
		if(pdStatusQuoHeader.getLastSQForSQType(7,
				-1, adjustmentDate, ABSDateUtils.getABSMaxDate(), null) != null)
			throw new RestPreconditionFailedException("CPL017");
		ReasonCode rc = validateReasonCode(rqaType.getReasonCode());

		rqa = loadRQA(prodListPerDistribPoint, rc.getID(), adjustmentDate, addMode);
		if (rqaType.getRemark() != null)
		{
			// Remarks are limited to 60 characters. A null remark leaves the loaded value
			// unchanged.
			if (rqaType.getRemark().length()> 60)
				throw new RestPreconditionFailedException("CPL062");
			rqa.setRemark(rqaType.getRemark());
		}

		// check quantity
		if (rqaType.getQuantity() != null)
		{
			// The quantity goes through the rental overload of validateQty. It allows a range of
			// ±99999 and keys the skipped entry on date and reason code.
			rqa.setQuantity(rqaType.getQuantity());
			// check if qty ok
			validateQty(rqa, prodListPerDistribPoint.getID());
		}
		else
			throw new RestPreconditionFailedException("CPL063");

		if(addMode)
			// add new
			pdRentalQuantityAdjustment.create(rqa);
		else
			pdRentalQuantityAdjustment.store(rqa);
		return rqa;
	}

	/**
	 * Looks for an adjustment keyed on product-list row, reason code and adjustment date. The
	 * object is filled with these values before the checks, so in add mode it is ready to create
	 * with ID -1.
	 */
	private RentalQuantityAdjustment loadRQA(ProductListPerDistributionPoint plpdp, long rcID,
			Date adjustmentDate, boolean addMode)
					throws RestWebServicesException, ServerArchipelException {

		RentalQuantityAdjustment rqa = null;

		String fieldNames[] = {"PRODUCTLISTPERDISTRIBPOINT_ID", "REASONCODE_ID", "ADJUSTMENTDATE"};
		Object[] values = {plpdp.getID(), rcID, adjustmentDate};
		long rqaID = -1;

		try
		{
			rqaID =  HelperService.getIDByCode("RENTALQTYADJUSTMENT",
					"RENTALQTYADJUSTMENT_ID", 3, fieldNames, values);
		}
		catch(ExhaustedResultSetException erse)
		{
			rqaID = -1;
		}

		rqa = new RentalQuantityAdjustment(rqaID);
		rqa.setProductListPerDistributionPoint(plpdp);
		rqa.setReasonCode(new ReasonCode(rcID));
		rqa.setAdjustmentDate(adjustmentDate);

		// In update mode a missing adjustment throws ABS002. In add mode an existing one throws
		// ABS001, so an add never overwrites.
		if (rqaID <= 0 && !addMode)
			throw new RestPreconditionFailedException("ABS002");

		if (rqaID > 0)
		{
			if (addMode)
				throw new RestPreconditionFailedException("ABS001");

			// After loading, the validated product-list object is attached again so the adjustment
			// keeps the fully linked instance.
			pdRentalQuantityAdjustment.loadInfo(rqa);
			rqa.setProductListPerDistributionPoint(plpdp);
		}
		return rqa;
	}

	/**
	 * The reason code must exist (CPL015) and must be marked as a linen reason (CPL016).
	 */
	private ReasonCode validateReasonCode(String rCode) throws RestWebServicesException, ServerArchipelException {
		long rcID=-1;
		try {
			rcID =  HelperService.getIDByCode("REASONCODE", "CODE",
					"REASONCODE_ID", rCode);
		}
		catch(ExhaustedResultSetException erse) {
			throw new RestPreconditionFailedException("CPL015");
		}

		ReasonCode rc = new ReasonCode(rcID);
		pdReasonCode.loadInfo(rc);
		if (!rc.isLinenReason())
			throw new RestPreconditionFailedException("CPL016");

		return rc;
	}

	/**
	 * Check if quantity (current or computed future) is between -99999 and +99999
	 *
	 * Two step process: in the 1st step, find minimum partial sum on the quantity of all other items which
	 * have a date greater than the date of the current item; in the 2nd step, just add up
	 * to a partial sum and check result.
	 *
	 * @param rentalQtyAdj
	 * @param plpdpID
	 * @throws ServerArchipelException
	 * @throws RestPreconditionFailedException
	 */
	private void validateQty(RentalQuantityAdjustment rentalQtyAdj, long plpdpID) throws ServerArchipelException, RestPreconditionFailedException
	{
		// Same running-total check as the inventory version but with a wider range. Two entries
		// count as the edited one when they share the adjustment date and reason code ID, and a
		// violation throws CPL018.
		if (rentalQtyAdj.getQuantity() < -99999 || rentalQtyAdj.getQuantity() > 99999)
			throw new RestPreconditionFailedException("CPL033");

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("productListPerDistributionPoint", 1, Long.valueOf(plpdpID), 9);
		sc.addCondition("addOrderByQtyDesc", 1, "", 9);
		List<RentalQuantityAdjustment> all = pdRentalQuantityAdjustment.getCollection(sc);
		int partialSum = 0;
		int minimum = Integer.MAX_VALUE; // minimum succesive sum of all adjustment QTYs where date is ascending
		for (RentalQuantityAdjustment rqa : all) {
			// Entries with the same date but another reason code are kept, since they are separate
			// adjustments.
			if (ABSDateUtils.compareSQLDates(rqa.getAdjustmentDate(), rentalQtyAdj.getAdjustmentDate()) == 0
					&& rqa.getReasonCode().getID() == rentalQtyAdj.getReasonCode().getID()) {
				continue; // skip the edited item
			}

			boolean reachedPointOfInsert = (ABSDateUtils.compareSQLDates(rentalQtyAdj.getAdjustmentDate(), rqa.getAdjustmentDate()) < 0);

			if (reachedPointOfInsert && minimum == Integer.MAX_VALUE) {
				// just insert edited item
				minimum = partialSum;
			}

			partialSum += rqa.getQuantity();

			if (reachedPointOfInsert && minimum > partialSum) {
				minimum = partialSum;
			}
		}

		// Example with entries in ascending date order: one earlier entry of 10 and a later one of
		// -15. The minimum becomes -5, so the new quantity must be at least 5 for the running
		// total never to drop below zero.
		if ((minimum != Integer.MAX_VALUE && rentalQtyAdj.getQuantity() < -minimum)
				|| (minimum == Integer.MAX_VALUE && rentalQtyAdj.getQuantity() < -partialSum)) {
			throw new RestPreconditionFailedException("CPL018");
		}
	}

	public GatewayResponseDTO addRentalQtyAdjustment(RentalQtyAdjustmentRequestDTO request) throws Exception {
		return processRentalQtyAdjustment(request, true);
	}

	public GatewayResponseDTO updateRentalQtyAdjustment(RentalQtyAdjustmentRequestDTO request) throws Exception {
		return processRentalQtyAdjustment(request, false);
	}

	public PaginableList<RentalQtyAdjustmentResponseDTO> getRentalQtyAdjustment
	(PaginationRequestParamDTO paginationRequestParam, RentalQtyAdjustmentRequestDTO request) throws ServerArchipelException {
		return pdDistributionPointRest.getRentalQtyAdjustment(paginationRequestParam, request);
	}

	/**
	 * Exactly one of the three mode flags is true at each public entry point. Each delivery stop
	 * is first validated into a TemporaryDeliveryStop and then added, updated or deleted. Stops
	 * before a failing entry have already been processed.
	 */
	public GatewayResponseDTO processStandardDeliveryLineDeliveryStop
	(StandardDeliveryLineDeliveryStopRequestDTO sdldsRequest, boolean addMode, boolean updateMode, boolean deleteMode)
			throws Exception {

		List<DeliveryStopTypeDTO> all = sdldsRequest.getDeliveryStop();

		for (DeliveryStopTypeDTO dsType : all) {
			TemporaryDeliveryStop tds = validateTDS(dsType, addMode);

			processTDS(tds, updateMode, addMode, deleteMode);
		}

		// normally everything has been ok -> just send back the success message
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	/**
	 * Builds a temporary stop for an existing standard delivery line. The product-list row must
	 * exist but may be inactive. The scheme must be defined for the customer and the customer
	 * product list valid on the active date. The line found by point, row, active date and scheme
	 * must match the request.
	 */
	private TemporaryDeliveryStop validateTDS(DeliveryStopTypeDTO dsType, boolean addMode) throws Exception {
		StandardDeliveryLineInfoDTO sdlType = dsType.getStandardDeliveryLine();

		ProductListPerDistributionPoint plpdp = validateAndLoadPLPDP(sdlType.getUniqueProductListPerDistributionPoint(),false, false, true);

		if(sdlType.getDeliverySchemeCode() == null || sdlType.getDeliverySchemeCode().isEmpty())
			throw new RestBadRequestException("CPL057");

		// delivery scheme
		long custID =  plpdp.getDistributionPoint().getDepartment().getCustomer().getID();
		// The customer ID comes from the chain linked in validateAndLoadPLPDP. The delivery scheme
		// must be one defined for that customer.
		DeliveryScheme delScheme = validateDeliveryScheme(sdlType.getDeliverySchemeCode(), custID);

		if(sdlType.getDateActive() == null)
			throw new RestBadRequestException("CPL038");

		Date dateActive = servicesUtils.validateDate(sdlType.getDateActive());
		// The customer product list must be valid on the line's active date rather than today.
		// This lets stops target lines that started in the past or future.
		ProductListPerCustomer plpc = validatePLPC(custID, plpdp.getProduct().getID()
				, plpdp.getSizeDefinition().getID(), plpdp.getFinishingMethod().getID(), dateActive);

		// The season is resolved against this customer product list. In add mode a missing season
		// code is refused when that list has a season type.
		Season season = validateSeason(sdlType.getSeasonCode(), plpc.getID(), addMode);

		// Returns the line ID from the point's sequence-1 standard delivery. An ID below 1 means
		// no such line, so CPL024 is thrown.
		long standardDeliveryLineID = getStandardDeliveryLineID(plpdp, delScheme, dateActive);
		if(standardDeliveryLineID < 1)
			throw new RestPreconditionFailedException("CPL024");

		// The stored line is loaded and compared with the request. The resolved season then
		// replaces the loaded one on the object.
		StandardDeliveryLine sdl = loadAndCheckSDL(standardDeliveryLineID, sdlType, plpdp, plpc);
		sdl.setSeason(season);
		TemporaryDeliveryStop tds = new TemporaryDeliveryStop();
		tds.setStandardDeliveryLine(sdl);

		// The stop period takes the first present form of three: explicit start and end dates,
		// then year-and-week ranges, then a yearly week range. When none is present the stop
		// carries no period at all.
		if(dsType.getStartDate() != null) {
			Date startDate = servicesUtils.validateDate(dsType.getStartDate());
			Date endDate = servicesUtils.validateDate(dsType.getEndDate());
			if(ABSDateUtils.compareSQLDates(startDate, endDate) > 0)
				throw new RestPreconditionFailedException("ABS004");
			tds.setStartDate(startDate);
			tds.setEndDate(endDate);
			tds.setTempStopRentForDate(dsType.isStopRentForDate());
		}
		else if(dsType.getStartYear() != null) {
			// Weeks must lie in 1 to 53. The end must not precede the start in (year, week) order:
			// week 50 of year Y to week 2 of Y+1 passes, while week 10 to week 5 of the same year
			// throws CPL067.
			int startWeek = dsType.getStartWeek();
			if(startWeek < 1 || startWeek > 53)
				throw new RestPreconditionFailedException("CPL066");
			if(dsType.getEndWeek() == null)
				throw new RestPreconditionFailedException("ABS005");
			int endWeek = dsType.getEndWeek();
			if(endWeek < 1 || endWeek > 53)
				throw new RestPreconditionFailedException("CPL066");
			if(dsType.getEndYear() == null)
				throw new RestPreconditionFailedException("ABS005");
			int startYear = dsType.getStartYear();
			int endYear = dsType.getEndYear();
			if(endYear < startYear || (endYear == startYear && endWeek < startWeek))
				throw new RestPreconditionFailedException("CPL067");

			tds.setTemporaryStopStartYearWeek(startWeek);
			tds.setTemporaryStopStartYear(startYear);
			tds.setTemporaryStopEndYearWeek(endWeek);
			tds.setTemporaryStopEndYear(endYear);
			tds.setTempRentStopYearWeek(dsType.isStopRentForYearWeek());
		}
		else if(dsType.getYearlyStartWeek() != null) {
			// Yearly stops use weeks only and cannot wrap past the year end. A start of week 50
			// with a stop of week 2 throws CPL067. The return week is only range-checked.
			int yearlyStartWeek = dsType.getYearlyStartWeek();
			if(yearlyStartWeek < 1 || yearlyStartWeek > 53)
				throw new RestPreconditionFailedException("CPL066");
			if(dsType.getYearlyStopWeek() == null)
				throw new RestPreconditionFailedException("ABS005");
			int yearlyStopWeek = dsType.getYearlyStopWeek();
			if(yearlyStopWeek < 1 || yearlyStopWeek > 53)
				throw new RestPreconditionFailedException("CPL066");
			if(dsType.getReturnWeek() == null)
				throw new RestPreconditionFailedException("ABS005");
			int returnWeek = dsType.getReturnWeek();
			if(returnWeek < 1 || returnWeek > 53)
				throw new RestPreconditionFailedException("CPL066");
			if(yearlyStopWeek < yearlyStartWeek)
				throw new RestPreconditionFailedException("CPL067");

			tds.setTemporaryStopStartWeek(yearlyStartWeek);
			tds.setTemporaryStopEndWeek(yearlyStopWeek);
			tds.setYearlyStopReturnWeek(returnWeek);
			tds.setTempRentStopWeek(dsType.isStopRentForWeek());
		}
		// The returned stop carries no ID. processTDS sets it from the database record or from
		// create.
		return tds;
	}

	/**
	 * Two lookups are chained. The first finds the point's standard delivery with sequence number
	 * 1, the one addStandardDelivery creates. The second finds the line under it by product-list
	 * row, active date and delivery scheme.
	 */
	private static long getStandardDeliveryLineID(ProductListPerDistributionPoint plpdp,
			DeliveryScheme delScheme, Date dateActive) throws RestPreconditionFailedException {
		long standardDeliveryID;
		try {
			standardDeliveryID = HelperService.getIDByCode(
					"STANDARDDELIVERY", "STANDARDDELIVERY_ID",
					2, new String[] { 
							"DISTRIBUTIONPOINT_ID", 
							"SEQUENCENUMBER" },
					new Object[] { plpdp.getDistributionPoint().getID(), 1 });
			long standardDeliveryLineID = HelperService.getIDByCode(
					"STANDARDDELIVERYLINE", "STANDARDDELIVERYLINE_ID",
					4, new String[] { 
							"STANDARDDELIVERY_ID", 
							"PRODUCTLISTPERDISTRIBPOINT_ID", "DATEACTIVE", "DELIVERYSCHEME_ID" },
					new Object[] { standardDeliveryID, plpdp.getID(), dateActive, delScheme.getID() });
			return standardDeliveryLineID;
		} catch (ServerArchipelException ex) {
			// Any ServerArchipelException from either lookup is reported as CUS117.
			throw new RestPreconditionFailedException("CUS117");
		}
	}

	/**
	 * The stop is matched against the database by getTemporaryDeliveryStopForWS. Delete and update
	 * require a match (ABS002 otherwise), and add requires none (ABS001 otherwise).
	 */
	private void processTDS(TemporaryDeliveryStop tds, boolean updateMode, boolean addMode, boolean deleteMode)
			throws ServerArchipelException, RestWebServicesException {

		TemporaryDeliveryStop dbTds = pdTemporaryDeliveryStop.getTemporaryDeliveryStopForWS(tds);

		if (deleteMode)
		{
			if (dbTds == null)
				throw new RestPreconditionFailedException("ABS002");
			// delete
			pdTemporaryDeliveryStop.removeWS(tds);
			return;
		}

		if (updateMode) {
			if (dbTds == null)
				throw new RestPreconditionFailedException("ABS002");
			pdTemporaryDeliveryStop.storeWS(tds);
			// The database ID is copied onto the request object after storeWS runs.
			tds.setID(dbTds.getID());
		} else  if( addMode){
			// On add, the ID returned by create becomes the stop's ID.
			if(dbTds == null) tds.setID(pdTemporaryDeliveryStop.create(tds));
			else throw new RestPreconditionFailedException("ABS001");

		}
	}

	/**
	 * Loads the line by ID and rejects the request with CPL023 if a supplied scheme code, season
	 * code or active date differs from the stored line. The season is only compared when both
	 * sides have one. The validated customer and point product lists are then attached.
	 */
	private StandardDeliveryLine loadAndCheckSDL(long standardDeliveryLineID, StandardDeliveryLineInfoDTO sdlType, 
			ProductListPerDistributionPoint plpdp, ProductListPerCustomer plpc)
					throws RestWebServicesException, ServerArchipelException {
		StandardDeliveryLine sdl = null;
		sdl = new StandardDeliveryLine(standardDeliveryLineID);
		pdStandardDeliveryLine.loadInfo(sdl);

		// check for problems
		if(sdlType.getDeliverySchemeCode() != null && !sdl.getDeliveryScheme().getCode().equals(sdlType.getDeliverySchemeCode()))
			throw new RestPreconditionFailedException("CPL023");
		if(sdlType.getSeasonCode() != null && sdl.getSeason() != null 
				&& !sdl.getSeason().getCode().equals(sdlType.getSeasonCode()))
			throw new RestPreconditionFailedException("CPL023");
		// The request's date is a long value, converted to a SQL date before comparison.
		if(sdlType.getDateActive() != null && 
				ABSDateUtils.compareSQLDates(sdl.getDateActive(), 
						Date.valueOf(ABSDateUtils.fromLongToLocalDate(sdlType.getDateActive()))) != 0)
			throw new RestPreconditionFailedException("CPL023");

		sdl.setProductListPerCustomer(plpc);
		sdl.setProductListPerDistrPoint(plpdp);
		return sdl;
	}

	/**
	 * The code must exist (CUS043) and be defined for the customer (CPL008). The returned scheme
	 * holds only its ID and is not loaded.
	 */
	private  DeliveryScheme validateDeliveryScheme(String deliverySchemeCode, long customerID)
			throws RestWebServicesException, ServerArchipelException {
		long deliverySchemeID;
		try {
			deliverySchemeID = HelperService.getIDByCode(
					"DELIVERYSCHEME",
					"CODE",
					"DELIVERYSCHEME_ID", deliverySchemeCode);
		}catch(ExhaustedResultSetException erse) {
			throw new RestPreconditionFailedException("CUS043");
		}
		if(!pdCustomerDeliveryScheme.isCustomerDeliverySchemeDefined(customerID, deliverySchemeID))
			throw new RestPreconditionFailedException("CPL008");
		return new DeliveryScheme(deliverySchemeID);
	}

	/**
	 * Returns the customer product list valid on the given date, or throws CPL004. Its customer is
	 * loaded in place.
	 */
	private ProductListPerCustomer validatePLPC(long custID, long prodID, long sizeID
			, long fmID, Date dateActive)
					throws ServerArchipelException, RestWebServicesException {

		ProductListPerCustomer plpc = pdProductListPerCustomer.
				getProductListPerCustomer(dateActive, custID, prodID, sizeID, fmID, -1, true, false, false);
		if (plpc == null)
			throw new RestPreconditionFailedException("CPL004");
		pdCustomer.loadInfo(plpc.getCustomer());
		return plpc;
	}

	/**
	 * The season type comes from the customer product list row, and a failed lookup is recorded as
	 * -1. Without a season code, only add mode with a positive type is refused. With a code, a
	 * type of -1 throws CPL021.
	 */
	private static Season validateSeason(String seasonCode, long productListPerCustomerID, boolean isAddMode)
			throws RestWebServicesException, ServerArchipelException {
		long seasonTypeID;
		try {
			seasonTypeID = HelperService.getIDByCode(
					"PRODUCTLISTPERCUSTOMER",
					"PRODUCTLISTPERCUSTOMER_ID", 
					"SEASONTYPE_ID", Long.valueOf(productListPerCustomerID));
		} catch (ServerArchipelException ex) {
			seasonTypeID = -1;
		}
		if (seasonCode == null || seasonCode.isEmpty()) {
			if (isAddMode && seasonTypeID > 0)
				throw new RestPreconditionFailedException("CPL058");
		} else if (seasonTypeID == -1)
			throw new RestPreconditionFailedException("CPL021");

		Season season = null;
		// A type of 0 returns a null season. Any other type looks up the season by code and type,
		// and a failed lookup becomes CPL020.
		if (seasonTypeID != 0) {
			try {
				long seasonID = HelperService.getIDByCode(
						"SEASON",
						"SEASON_ID", 2, 
						new String[] { "CODE", "SEASONTYPE_ID" },
						new Object[] { seasonCode, seasonTypeID });
				season = new Season(seasonID);
			}catch(ServerArchipelException exp) {
				throw new RestPreconditionFailedException("CPL020");
			}
		}
		return season;
	}

	public GatewayResponseDTO addStandardDeliveryLineDeliveryStop(StandardDeliveryLineDeliveryStopRequestDTO request) throws Exception {
		return processStandardDeliveryLineDeliveryStop(request, true, false,false);
	}

	public GatewayResponseDTO updateStandardDeliveryLineDeliveryStop(StandardDeliveryLineDeliveryStopRequestDTO request) throws Exception {
		return processStandardDeliveryLineDeliveryStop(request, false,true, false);
	}

	/**
	 * The read delegates directly to the query object with the given paging and key; no validation
	 * runs here.
	 */
	public PaginableList<StandardDeliveryLineDeliveryStopResponseDTO> getStandardDeliveryLineDeliveryStop
	(PaginationRequestParamDTO paginationRequestParam, UniqueProductListPerDistributionPointTypeDTO uniquePLPDP)
			throws ServerArchipelException {
		return pdDistributionPointRest.getStandardDeliveryLineDeliveryStop(paginationRequestParam, uniquePLPDP);
	}

	/**
	 * Delete passes only deleteMode as true. processTDS then removes a stop that must already
	 * exist.
	 */
	public GatewayResponseDTO deleteStandardDeliveryLineDeliveryStop(StandardDeliveryLineDeliveryStopRequestDTO request) throws Exception {
		return processStandardDeliveryLineDeliveryStop(request, false, false, true);
	}
}
