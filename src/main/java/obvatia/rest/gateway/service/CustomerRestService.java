/*
 * Spring service behind the REST gateway's customer endpoints. It inactivates a customer as lost
 * business, reads and writes customer billing comments, manages product-group-per-customer rows
 * and adds, updates or lists customer activities. Each write path first turns request DTOs into
 * domain objects, resolving codes and numbers to database IDs and rejecting bad input with coded
 * Rest exceptions. It then hands the objects to the PD persistence classes held in the fields.
 * Update paths load the stored row before applying request values, so fields left out of the
 * request keep their stored values. Successful writes return a GatewayResponseDTO whose error code
 * is "OK"; every failure is thrown instead.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.contract.Competitor;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.LostBusiness;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Activity;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.billing.PDCustomerBillingComment;
import obvatia.dal.billing.PDInvoiceFrequency;
import obvatia.dal.billing.PDInvoiceHeader;
import obvatia.dal.customer.PDCluster;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PDCustomerActivities;
import obvatia.dal.customer.PDCustomerBillingInfo;
import obvatia.dal.customer.PDProductGroupPerCustomer;
import obvatia.dal.garment.PDStockRoom;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.dal.plant.PDBusinessUnitActivities;
import obvatia.dal.product.PDActivity;
import obvatia.dal.product.PDProductGroup;
import obvatia.dal.rest.PDCustomerRest;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.BillingCommentTypeDTO;
import obvatia.rest.gateway.dtos.CustomerActivityDTO;
import obvatia.rest.gateway.dtos.CustomerActivityRequestDTO;
import obvatia.rest.gateway.dtos.CustomerActivityResponseDTO;
import obvatia.rest.gateway.dtos.CustomerBillingCommentRequestDTO;
import obvatia.rest.gateway.dtos.CustomerBillingCommentTypeDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.InactivateCustomerRequestDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.ProductGroupPerCustomerRequestDTO;
import obvatia.rest.gateway.dtos.ProductGroupPerCustomerTypeDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSCollectionsUtils;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CustomerRestService extends GenericService {
	private static final int MIN_VALUE = 1;
	private static final int MAX_VALUE = 999;
	/**
	 * Helper used only by inactivateCustomer; the billing-comment paths use
	 * restServicesCommonMethods, which has the same type.
	 */
	private RestServicesCommonMethods servicesUtils;
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
	private PDCustomer pdCustomer;
	private PDProductGroup pdProductGroup;
	private PDProductGroupPerCustomer pdProductGroupPerCustomer;
	private PDStockRoom pdStockRoom;
	private PDBusinessUnit pdBusinessUnit;
	private PDCustomerActivities pdCustomerActivities;
	private PDBusinessUnitActivities pdBusinessUnitActivities;
	private PDInvoiceFrequency pdInvoiceFrequency;
	private PDCluster pdCluster;
	private PDInvoiceHeader pdInvoiceHeader;
	private PDActivity pdActivity;
	private PDCustomerRest pdCustomerRest;
	private PDCustomerBillingComment pdCustomerBillingComment;
	private PDCustomerBillingInfo pdCustomerBillingInfo;
	private RestServicesCommonMethods restServicesCommonMethods;

	/**
	 * Reads the boolean SPLITSOILTICKETS setting; validateNumberSoilTickets refuses any soil
	 * ticket count while it is false.
	 */
	private boolean ssSplitSoilTickets() throws ServerArchipelException {
		return this.systemSettingsAndModulesMgr.getBooleanSettingValue("SPLITSOILTICKETS");
	}

	/**
	 * Records a lost-business entry that covers the whole customer. Each request field is resolved
	 * through servicesUtils, whose helpers throw on bad input, so the "OK" set below is only
	 * returned if every lookup and the recording succeed.
	 */
	public GatewayResponseDTO inactivateCustomer(InactivateCustomerRequestDTO request)
			throws RestWebServicesException, ServerArchipelException {
		GatewayResponseDTO response = new GatewayResponseDTO();
		Customer customer = null;
		Date dateInactive = null;
		Date flagStartDate = null;
		response.setErrorCode("OK");

		long customernumber = request.getCustomerNumber();

		customer = this.servicesUtils.retrieveCustomerFromRequest(customernumber);

		dateInactive = this.servicesUtils.retrieveDateInactiveFromRequest(request);

		// The false argument is passed through to the lost-reason lookup unchanged.
		GainLostReason lostReason = this.servicesUtils.retrieveLostReasonCodeFromRequest(request.getLostReasonCode(),
				false);

		Competitor competitor = this.servicesUtils.retrieveCompetitorCodeFromRequest(request.getCompetitorCode());

		flagStartDate = this.servicesUtils.retrieveFlagStartDateFromRequest(request, dateInactive);

		LostBusiness lb = new LostBusiness();
		lb.setLostCompleteCustomer(true);
		lb.setLineActiveDate(ABSDateUtils.fromDateToLong(dateInactive));
		lb.setLostReason(lostReason);
		lb.setCompetitor(competitor);
		lb.setMarkAllWearersAsInactive(request.isInactivateWearers());
		// A non-null resolved flag start date makes the raw request value the one that is stored;
		// otherwise the long form of the system maximum date is used.
		lb.setLflagStartDate(flagStartDate != null ? request.getFlagStartDate().longValue()
				: ABSDateUtils.fromDateToLong(ABSDateUtils.getABSMaxDate()));

		// No contract is passed, only the customer, which matches the lost-complete-customer flag
		// set above.
		this.contractService.recordLostBusiness(null, customer, lb);

		return response;

	}

	/**
	 * Checks the customer number with the true flag before the paged query runs, so a failed check
	 * returns no page at all.
	 */
	public PaginableList<BillingCommentTypeDTO> getCustomerBillingComment(CustomerBillingCommentTypeDTO request,
			PaginationRequestParamDTO paginationRequestParam) throws Exception {
		this.restServicesCommonMethods.validateCustomer(request.getCustomerNumber(), true);

		return this.pdCustomerRest.getCustomerBillingComment(request, paginationRequestParam);
	}

	public GatewayResponseDTO addCustomerBillingComment(CustomerBillingCommentRequestDTO request) throws Exception {
		return processCustomerBillingComment(request, true);
	}

	public GatewayResponseDTO modifyCustomerBillingComment(CustomerBillingCommentRequestDTO request) throws Exception {
		return processCustomerBillingComment(request, false);
	}

	/**
	 * Builds, validates and writes each comment in turn. A comment that fails validation stops the
	 * loop after the earlier comments have already gone to create or store, and it is never
	 * written itself.
	 */
	public GatewayResponseDTO processCustomerBillingComment(CustomerBillingCommentRequestDTO request, boolean isAddMode)
			throws Exception {
		List<CustomerBillingCommentTypeDTO> customerBillingCommentTypeList = request.getCustomerBillingComments();
		for (CustomerBillingCommentTypeDTO customerBillingCommentType : customerBillingCommentTypeList) {
			CustomerBillingComment customerBillingComment = getCustomerBillingCommentFromRequest(
					customerBillingCommentType, isAddMode);
			if (isAddMode) {
				this.pdCustomerBillingComment.create(customerBillingComment);
			} else {
				this.pdCustomerBillingComment.store(customerBillingComment);
			}
		}

		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	/**
	 * The order of the steps matters. The customer ID and type must be set before the existence
	 * check, which looks up by both. In modify mode that check loads the stored comment, and only
	 * the fields the request supplies are then overwritten. The end date is compared with the
	 * start date, so the start date has to be set first.
	 */
	private CustomerBillingComment getCustomerBillingCommentFromRequest(CustomerBillingCommentTypeDTO request,
			boolean isAddMode) throws Exception {
		CustomerBillingComment customerBillingComment = new CustomerBillingComment();
		customerBillingComment
				.setID(this.restServicesCommonMethods.validateCustomer(request.getCustomerNumber(), isAddMode));

		validateCustomerBillingMethodType(customerBillingComment, request.getBillingComment().getType(), isAddMode);
		validateCustomerBillingComment(customerBillingComment, isAddMode);
		validateStartDate(customerBillingComment, request.getBillingComment().getStartDate(), isAddMode);
		validateEndDate(customerBillingComment, request.getBillingComment().getEndDate(), isAddMode);
		validateDescription(customerBillingComment, request.getBillingComment().getDescription(), isAddMode);
		return customerBillingComment;
	}

	/**
	 * Only types 1 and 2 are accepted; 5 gives CBC001. Type 2 also needs the customer's
	 * send-statement value to be 1 or 2, or CBC002 is thrown. A missing type defaults to 1 when
	 * adding and stays unset when modifying.
	 */
	private void validateCustomerBillingMethodType(CustomerBillingComment customerBillingComment, Integer type,
			boolean isAddMode)
			throws RestBadRequestException, ServerArchipelException, RestPreconditionFailedException {
		if (type != null) {
			if ((type.intValue() != 1) && (type.intValue() != 2)) {
				throw new RestBadRequestException("CBC001");
			}

			if (type.intValue() == 2) {
				int sendStatemnt = this.pdCustomerBillingInfo
						.getSendStatementByFromCustomerID(customerBillingComment.getID());
				if ((sendStatemnt != 1) && (sendStatemnt != 2)) {
					throw new RestPreconditionFailedException("CBC002");
				}
			}

			customerBillingComment.setType(type);
		} else if (isAddMode) {
			customerBillingComment.setType(1);
		}
	}

	/**
	 * Adding fails with ABS001 if a comment for this ID and type already exists. Modifying fails
	 * with ABS002 if none exists, and otherwise loads the stored values into the object.
	 */
	private void validateCustomerBillingComment(CustomerBillingComment customerBillingComment, boolean isAddMode)
			throws RestPreconditionFailedException {
		try {
			boolean existsCustomerBillingComment = this.pdCustomerBillingComment.checkIfCustomerBillingCommentExists(
					customerBillingComment.getID(), customerBillingComment.getType());
			if (!isAddMode) {
				if (!existsCustomerBillingComment) {
					throw new RestPreconditionFailedException("ABS002");
				}

				this.pdCustomerBillingComment.load(customerBillingComment);
			} else if (existsCustomerBillingComment) {
				throw new RestPreconditionFailedException("ABS001");
			}

		} catch (ServerArchipelException ex) {
			if (!isAddMode)
				throw new RestPreconditionFailedException("ABS002");
		}
	}

	/**
	 * The database flag is set to 'I' or 'U' only when a start date is supplied. An add without a
	 * start date gets today's date and no flag.
	 */
	private void validateStartDate(CustomerBillingComment customerBillingComment, Long startDate, boolean isAddMode)
			throws RestBadRequestException {
		if (startDate != null) {
			customerBillingComment.setStartDate(this.restServicesCommonMethods.validateDate(startDate));
			customerBillingComment.setDbFlag(isAddMode ? 'I' : 'U');
		} else if (isAddMode) {
			customerBillingComment.setStartDate(Date.valueOf(LocalDate.now()));
		}
	}

	/**
	 * The end date may equal the start date, but an end date one day before the start gives
	 * NBD002. An add without an end date runs to the system maximum date.
	 */
	private void validateEndDate(CustomerBillingComment customerBillingComment, Long endDate, boolean isAddMode)
			throws RestBadRequestException {
		if (endDate != null) {
			customerBillingComment.setEndDate(this.restServicesCommonMethods.validateDate(endDate));
			if (ABSDateUtils.compareSQLDates(customerBillingComment.getEndDate(),
					customerBillingComment.getStartDate()) < 0)
				throw new RestBadRequestException("NBD002");
		} else if (isAddMode) {
			customerBillingComment.setEndDate(ABSDateUtils.getABSMaxDate());
		}
	}

	/**
	 * Both limits are plant settings of the current session's business unit. A setting that fails
	 * to load is only logged and its limit stays 0. With a limit of 0, any non-empty description
	 * fails the line-count check.
	 */
	private void validateDescription(CustomerBillingComment customerBillingComment, String description,
			boolean isAddMode) throws RestBadRequestException {
		if ((description != null) && (!description.isEmpty())) {
			// Lines split on LF or CRLF, and trailing empty lines are dropped. For example
			// "ab\r\ncd\n" gives two lines of two characters each.
			String[] lines = description.split("\\r?\\n");
			int invnoCharPerLine = 0;
			int invNoOfLinesPerComment = 0;
			Session session = ServerSessionMgr.getCurrentSession();
			try {
				invnoCharPerLine = this.systemSettingsAndModulesMgr.getIntSettingValue(
						session.getCurrentBusinessUnit().getPlant(), "INVNOCHARPERLINE");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			try {
				invNoOfLinesPerComment = this.systemSettingsAndModulesMgr.getIntSettingValue(
						session.getCurrentBusinessUnit().getPlant(), "INVNOOFLINESPERCOMMENT");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}

			if (lines.length > invNoOfLinesPerComment) {
				throw new RestBadRequestException("CBC004");
			}
			for (String line : lines) {
				if (line.length() > invnoCharPerLine) {
					throw new RestBadRequestException("CBC003");
				}
			}
			// The per-line checks come first; only then is an accepted description cut to its
			// first 300 characters.
			if (description.length() > 300) {
				description = description.substring(0, 300);
			}
			customerBillingComment.setDescription(description);
		} else if (isAddMode) {
			throw new RestBadRequestException("FLX014");
		}
	}

	/**
	 * Delegates straight to the persistence class without checking the customer first, unlike
	 * getCustomerBillingComment.
	 */
	public PaginableList<ProductGroupPerCustomerTypeDTO> getProductGroupPerCustomerByCustomerNumber(long customerNumber,
			PaginationRequestParamDTO paginationRequestParam) throws ServerArchipelException {
		return this.pdProductGroupPerCustomer.getProductGroupsPerCustomerByCustomerNumber(customerNumber,
				paginationRequestParam);
	}

	public GatewayResponseDTO addProductGroupPerCustomer(ProductGroupPerCustomerRequestDTO request) throws Exception {
		return processProductGroupPerCustomer(request, true);
	}

	public GatewayResponseDTO modifyProductGroupPerCustomer(ProductGroupPerCustomerRequestDTO request)
			throws Exception {
		return processProductGroupPerCustomer(request, false);
	}

	/**
	 * Works like processCustomerBillingComment: each row is validated and then written before the
	 * next row is read.
	 */
	private GatewayResponseDTO processProductGroupPerCustomer(ProductGroupPerCustomerRequestDTO request,
			boolean isAddMode) throws Exception {
		List<ProductGroupPerCustomerTypeDTO> productGroupPerCustomerTypeList = request.getProductGroupPerCustomer();
		for (ProductGroupPerCustomerTypeDTO productGroupPerCustomerType : productGroupPerCustomerTypeList) {
			ProductGroupPerCustomer productGroupPerCustomer = getProductGroupPerCustomerFromRequest(
					productGroupPerCustomerType, isAddMode);
			if (isAddMode) {
				this.pdProductGroupPerCustomer.create(productGroupPerCustomer);
			} else {
				this.pdProductGroupPerCustomer.store(productGroupPerCustomer);
			}
		}

		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	/**
	 * The customer must be resolved before the product group, because the duplicate and
	 * business-unit checks there use the customer's ID and default business unit.
	 */
	private ProductGroupPerCustomer getProductGroupPerCustomerFromRequest(ProductGroupPerCustomerTypeDTO request,
			boolean isAddMode) throws Exception {
		ProductGroupPerCustomer productGroupPerCustomer = new ProductGroupPerCustomer();
		validateAndLoadCustomer(productGroupPerCustomer, request);
		validateAndLoadProductGroup(productGroupPerCustomer, request, isAddMode);

		// The grouping code is kept only when it is given and the customer's split-invoices value
		// is 1. In every other case an empty string is stored, and in modify mode this replaces
		// the loaded value.
		productGroupPerCustomer
				.setInvoiceGroupingCode((request.getInvoiceGroupingCode() != null)
						&& (this.pdCustomer.getCustomerSplitInvoices(productGroupPerCustomer.getCustomer().getID()) == 1)
								? request.getInvoiceGroupingCode()
								: "");

		// A missing active flag counts as active.
		productGroupPerCustomer.setActive((request.isActive() == null) || request.isActive().booleanValue());

		productGroupPerCustomer
				.setCustomCode((request.getCustomCode() != null) ? request.getCustomCode() : "");

		productGroupPerCustomer
				.setCustomDescription(request.getCustomDescription() != null ? request.getCustomDescription() : "");

		validateNumberSoilTickets(productGroupPerCustomer, request);

		validateAndLoadDefaultStockroom(productGroupPerCustomer, request, isAddMode);

		return productGroupPerCustomer;
	}

	/**
	 * A number of 0 or less is refused before any lookup. A customer whose inactive date is today
	 * or earlier is refused with CUS002, unless that date equals the system maximum date, which
	 * marks a customer with no inactive date set.
	 */
	private void validateAndLoadCustomer(ProductGroupPerCustomer productGroupPerCustomer,
			ProductGroupPerCustomerTypeDTO request) throws Exception {
		if (request.getCustomerNumber() <= 0L) {
			throw new RestBadRequestException("CUS001");
		}

		productGroupPerCustomer.setCustomer(new Customer());
		productGroupPerCustomer.getCustomer().setNumber(request.getCustomerNumber());

		try {
			long customerID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID",
					Long.valueOf(productGroupPerCustomer.getCustomer().getNumber()));
			productGroupPerCustomer.getCustomer().setID(customerID);

			this.pdCustomer.loadInfo(productGroupPerCustomer.getCustomer());
			if ((ABSDateUtils.compareSQLDates(productGroupPerCustomer.getCustomer().getDateInactive(),
					new Date(System.currentTimeMillis())) <= 0)
					&& (ABSDateUtils.compareSQLDates(productGroupPerCustomer.getCustomer().getDateInactive(),
							ABSDateUtils.getABSMaxDate()) != 0)) {
				throw new RestPreconditionFailedException("CUS002");
			}
		} catch (ServerArchipelException ex) {
			throw new RestPreconditionFailedException("CUS001");
		}
	}

	/**
	 * Beyond the code lookup and the active check, this decides between add and modify. An
	 * existing pair blocks an add. For a modify it loads the stored row, so values the request
	 * leaves out keep their stored state. A missing pair blocks a modify.
	 */
	private void validateAndLoadProductGroup(ProductGroupPerCustomer productGroupPerCustomer,
			ProductGroupPerCustomerTypeDTO request, boolean isAddMode) throws Exception {
		if (request.getProductGroupCode() == null) {
			throw new RestBadRequestException("PRD015");
		}
		productGroupPerCustomer.setProductGroup(new ProductGroup());
		productGroupPerCustomer.getProductGroup().setCode(request.getProductGroupCode());
		try {
			long productGroupID = HelperService.getIDByCode("PRODUCTGROUP", "CODE", "PRODUCTGROUP_ID",
					String.valueOf(productGroupPerCustomer.getProductGroup().getCode()));
			productGroupPerCustomer.getProductGroup().setID(productGroupID);

			this.pdProductGroup.loadInfo(productGroupPerCustomer.getProductGroup());
			if (!productGroupPerCustomer.getProductGroup().isActive()) {
				throw new RestPreconditionFailedException("PRD037");
			}
		} catch (ServerArchipelException ex) {
			throw new RestPreconditionFailedException("PRD015");
		}

		if (this.pdProductGroupPerCustomer.existsProductGroupPerCustomer(
				productGroupPerCustomer.getProductGroup().getID(), productGroupPerCustomer.getCustomer().getID())) {
			if (isAddMode) {
				throw new RestPreconditionFailedException("ABS001");
			}

			this.pdProductGroupPerCustomer.loadInfo(productGroupPerCustomer);
		} else if (!isAddMode) {
			throw new RestPreconditionFailedException("ABS002");
		}

		// The activity of the product group must be set up for the customer's default business
		// unit. Any failure of this lookup, including a missing row, becomes PLC004.
		try {
			HelperService.getIDByCode("BUSINESSUNITACTIVITIES", "1", 2,
					new String[] { "ACTIVITY_ID", "BUSINESSUNIT_ID" },
					new Object[] { Long.valueOf(productGroupPerCustomer.getProductGroup().getActivity().getID()),
							Long.valueOf(productGroupPerCustomer.getCustomer().getDefaultBU().getID()) });
		} catch (Exception ex) {
			throw new RestPreconditionFailedException("PLC004");
		}
	}

	/**
	 * A null count leaves the field untouched. Otherwise the SPLITSOILTICKETS setting must be on
	 * and the count must lie between 1 and 999 inclusive, so 0 or 1000 gives SC004.
	 */
	private void validateNumberSoilTickets(ProductGroupPerCustomer productGroupPerCustomer,
			ProductGroupPerCustomerTypeDTO request) throws Exception {
		if (request.getNumberSoilTickets() == null) {
			return;
		}

		if (!ssSplitSoilTickets()) {
			throw new RestPreconditionFailedException("PIAS080");
		}

		if ((request.getNumberSoilTickets().intValue() < 1) || (request.getNumberSoilTickets().intValue() > 999)) {
			throw new RestPreconditionFailedException("SC004");
		}

		productGroupPerCustomer.setNumberSoilTickets(request.getNumberSoilTickets());
	}

	/**
	 * When the stockroom is marked as defined and a code is given, the code is resolved and the
	 * fixed flag is set. An add takes the given fixed flag or false, while a modify changes it
	 * only when it is supplied. Defined without a code clears the default stockroom. A modify that
	 * does not mark it as defined clears both the stockroom and the fixed flag, and an add leaves
	 * them untouched.
	 */
	private void validateAndLoadDefaultStockroom(ProductGroupPerCustomer productGroupPerCustomer,
			ProductGroupPerCustomerTypeDTO request, boolean isAddMode) throws Exception {
		if ((request.isDefaultStockroomDefined() != null) && (request.isDefaultStockroomDefined().booleanValue())) {
			if (request.getStockroomCode() != null) {
				try {
					long stockroomID = HelperService.getIDByCode("STOCKROOM", "CODE", "STOCKROOM_ID",
							String.valueOf(request.getStockroomCode()));
					productGroupPerCustomer.setDefaultStockroom(this.pdStockRoom.getCodeAndName(stockroomID));

					if (isAddMode)
						productGroupPerCustomer.setFixedStockRoom(
								(request.isFixedStockroom() != null) && request.isFixedStockroom().booleanValue());
					else if (request.isFixedStockroom() != null) {
						productGroupPerCustomer.setFixedStockRoom(request.isFixedStockroom().booleanValue());
					}
				} catch (Exception ex) {
					throw new RestPreconditionFailedException("CUS035");
				}
			} else {
				productGroupPerCustomer.setDefaultStockroom(null);
			}
		} else if (!isAddMode) {
			productGroupPerCustomer.setDefaultStockroom(null);
			productGroupPerCustomer.setFixedStockRoom(false);
		}
	}

	/**
	 * Needs the REST_CUSTOMER module. Each activity is resolved, checked and created in request
	 * order, so a failure stops the remaining items.
	 */
	public GatewayResponseDTO addCustomerActivity(CustomerActivityRequestDTO request)
			throws ServerArchipelException, RestWebServicesException {
		initializeWebServiceForUsage(
				this.systemSettingsAndModulesMgr.hasModule(ABSModules.REST_CUSTOMER));
		boolean hasInvoicePerActivity = this.systemSettingsAndModulesMgr.hasModule(ABSModules.INVOICEPERACTIVITY);
		List<CustomerActivities> customerActivities = getCustomerActivitiesFromRequest(request);

		for (CustomerActivities ca : customerActivities) {
			Customer cust = validateCustomer(ca.getCustomer().getNumber());
			Activity activity = validateActivityCode(ca.getActivity().getCode());
			// A request without a process business unit code uses the customer's default business
			// unit.
			BusinessUnit processBU = validateBusinessUnit(ca.getProcessBusinessUnit(), cust.getDefaultBU());
			ca.setCustomer(cust);
			ca.setActivity(activity);
			ca.setProcessBusinessUnit(processBU);
			BusinessUnitActivities bua = this.pdBusinessUnitActivities
					.loadBUA(activity.getID(), ca.getProcessBusinessUnit().getID());
			if (bua == null) {
				throw new RestPreconditionFailedException("PLC004");
			}
			// A result of -1 means the customer has no process business unit yet for this activity
			// in that plant. Any other result blocks the add: PLC005 if it is the requested unit,
			// and ABS001 if it is another unit of the same plant.
			long processBUId = this.pdCustomerActivities.getProcessBUForCustomerActivityPlant(cust.getID(),
					activity.getID(), ca.getProcessBusinessUnit().getPlant().getID());
			if (processBUId > -1L) {
				if (processBUId == ca.getProcessBusinessUnit().getID()) {
					throw new RestPreconditionFailedException("PLC005");
				}
				throw new RestPreconditionFailedException("ABS001");
			}
			// Without an invoice business unit code, the unit that invoices this business-unit
			// activity is used.
			BusinessUnit invoiceBusinessUnit = validateBusinessUnit(ca.getInvoiceBusinessUnit(),
					bua.getInvoicedbyBussinesUnit());
			ca.setInvoiceBusinessUnit(invoiceBusinessUnit);

			if (this.pdCustomerActivities.isInvoicedIntoOneInvBU(cust.getID(), activity.getID(),
					ca.getInvoiceBusinessUnit().getID(), -1)) {
				throw new RestPreconditionFailedException("PLC006");
			}
			// A missing frequency number in the request leaves no frequency. The customer's
			// own frequency is then used.
			if (ca.getInvoiceFrequency() == null) {
				ca.setInvoiceFrequency(cust.getInvoiceFrequency() != null ? cust.getInvoiceFrequency() : new InvoiceFrequency());
				if (ca.getInvoiceFrequency().getID() > 0)
					pdInvoiceFrequency.loadInfo(ca.getInvoiceFrequency());
			}
			// Split-invoice rules are applied only when the INVOICEPERACTIVITY module is present
			// and the customer splits invoices per activity.
			InvoiceFrequency invFreq = validateFrequencyNumber(
					ca.getInvoiceFrequency().getInvoiceFrequencyNumber(), ca.getInvoiceBusinessUnit().getPlant().getID(),
					hasInvoicePerActivity && cust.isSplitInvoicesPerActivity());
			ca.setInvoiceFrequency(invFreq);

			long lDateActivitiesCombined = this.customerService.getCutOffDate(ca.getCustomer().getID(),
					ca.getInvoiceBusinessUnit().getID(), false, invFreq, hasInvoicePerActivity, false);
			Date dateActivitiesCombined = ABSDateUtils.fromLongToDate(lDateActivitiesCombined);

			// The combinable check runs with the cut-off date from the request, before any default
			// is filled in below, so a request without a date is checked with a null date.
			if ((ca.getInvoiceBusinessUnit() != null) && (hasInvoicePerActivity)
					&& (!this.pdCustomerActivities.isActivitiyPerCustomerCombinable(ca.getCustomer().getID(),
							ca.getProcessBusinessUnit().getID(), ca.getActivity().getID(),
							ca.getInvoiceBusinessUnit().getID(), invFreq.getID(), ca.getCutOffDate()))) {
				throw new RestPreconditionFailedException("PLC011");
			}

			// A cut-off date is chosen in this order: the request value; then, with
			// invoice-per-activity, the combined date from the customer service; then
			// fillCutOffDateDefault.
			if ((ca.getCutOffDate() == null) && (hasInvoicePerActivity) && (dateActivitiesCombined != null)) {
				ca.setCutOffDate(dateActivitiesCombined);
			}
			
			if (ca.getCutOffDate() == null) {
				ca.setCutOffDate(fillCutOffDateDefault(invFreq, ca.getInvoiceBusinessUnit().getID(), ca.getCustomer()
						.getID(), ca.getCustomer().getDateActive(), hasInvoicePerActivity));
			}

			ca.setFinalInvoiceCreated(false);
			ca.setInvoiceFrequency(invFreq);
			// Unless the request sets isDefIncludeNotActiv, non-activity-related charges are
			// included by default.
			if (!ca.isDefIncludeNotActiv()) {
				ca.setIncludeNotActivityRelCharges(true);
			}
			ca.setID(this.pdCustomerActivities.create(ca));
		}

		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	/**
	 * Resolves each activity the same way as addCustomerActivity. It then merges the request into
	 * a freshly loaded stored copy and stores that copy, so only the fields handled below can
	 * change.
	 */
	public GatewayResponseDTO updateCustomerActivity(CustomerActivityRequestDTO request)
			throws ServerArchipelException, RestWebServicesException {
		initializeWebServiceForUsage(
				this.systemSettingsAndModulesMgr.hasModule(ABSModules.REST_CUSTOMER));
		boolean hasInvoicePerActivity = this.systemSettingsAndModulesMgr.hasModule(ABSModules.INVOICEPERACTIVITY);
		List<CustomerActivities> customerActivities = getCustomerActivitiesFromRequest(request);
		for (CustomerActivities ca : customerActivities) {
			Customer cust = validateCustomer(ca.getCustomer().getNumber());
			Activity activity = validateActivityCode(ca.getActivity().getCode());
			BusinessUnit processBU = validateBusinessUnit(ca.getProcessBusinessUnit(), cust.getDefaultBU());
			ca.setCustomer(cust);
			ca.setActivity(activity);
			ca.setProcessBusinessUnit(processBU);
			BusinessUnitActivities bua = this.pdBusinessUnitActivities
					.loadBUA(activity.getID(), ca.getProcessBusinessUnit().getID());
			if (bua == null) {
				throw new RestPreconditionFailedException("PLC004");
			}

			// The copy carries the keys from the request. If loading it fails for any reason, the
			// row is taken not to exist and ABS002 is thrown.
			CustomerActivities caUpdate = null;
			try {
				caUpdate = ca.makeCopy();
				this.pdCustomerActivities.load(caUpdate);
			} catch (Exception ex) {
				throw new RestPreconditionFailedException("ABS002");
			}
			BusinessUnit invoiceBusinessUnit = validateBusinessUnit(ca.getInvoiceBusinessUnit(),
					bua.getInvoicedbyBussinesUnit());
			ca.setInvoiceBusinessUnit(invoiceBusinessUnit);
			if (this.pdCustomerActivities.isInvoicedIntoOneInvBU(cust.getID(), activity.getID(),
					ca.getInvoiceBusinessUnit().getID(), -1)) {
				throw new RestPreconditionFailedException("PLC006");
			}

			// An empty frequency is set so that the frequency number can be read below without a
			// null check.
			if (ca.getInvoiceFrequency() == null) {
				ca.setInvoiceFrequency(new InvoiceFrequency());
			}
			// Frequency, separate-invoice and include-charges changes are applied only in
			// split-per-activity mode. In any other mode the stored values stay as they are,
			// whatever the request holds.
			if ((hasInvoicePerActivity) && (cust.isSplitInvoicesPerActivity())) {
				InvoiceFrequency invFreq = validateFrequencyNumber(
						ca.getInvoiceFrequency().getInvoiceFrequencyNumber(),
						ca.getInvoiceBusinessUnit().getPlant().getID(), true);
				ca.setInvoiceFrequency(invFreq);
				// Runs before the stored copy is changed, so its checks compare the stored values
				// against the request.
				additionalChecksForUpdate(caUpdate, invFreq.getID(), ca);
				if (ca.getInvoiceFrequency() != null) {
					caUpdate.setInvoiceFrequency(ca.getInvoiceFrequency());
				}
				if (ca.isDefIncludeNotActiv()) {
					caUpdate.setIncludeNotActivityRelCharges(ca.isIncludeNotActivityRelCharges());
				}
				if (ca.isDefSeparateInv()) {
					caUpdate.setSeparateInvoice(ca.isSeparateInvoice());
				}
			}
			if (ca.getInvoiceBusinessUnit() != null) {
				caUpdate.setInvoiceBusinessUnit(ca.getInvoiceBusinessUnit());
			}
			// The final-invoice flag is copied only when isDefFinalInvCreate is set, and a cut-off
			// date only when one is given.
			if (ca.isDefFinalInvCreate()) {
				caUpdate.setFinalInvoiceCreated(ca.isFinalInvoiceCreated());
			}
			if (ca.getCutOffDate() != null) {
				caUpdate.setCutOffDate(ca.getCutOffDate());
			}

			this.pdCustomerActivities.store(caUpdate);
		}

		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	/**
	 * The flag starts true when no unfinalized invoices exist for this customer, invoice business
	 * unit and stored frequency. While such invoices exist, changing the frequency gives PLC010
	 * and changing the separate-invoice flag gives PLC012. PLC013 is thrown when the stored row
	 * includes non-activity charges and the request does not set isDefIncludeNotActiv.
	 */
	private void additionalChecksForUpdate(CustomerActivities caUpdate, long invFreqID, CustomerActivities ca)
			throws RestPreconditionFailedException, ServerArchipelException {
		boolean checkNotFinalizedInvoices = ABSCollectionsUtils
				.isEmpty(this.pdInvoiceHeader.getNotFinalizedInvoices(ca.getCustomer().getID(),
						ca.getInvoiceBusinessUnit().getID(), caUpdate.getInvoiceFrequency().getID()));
		if ((caUpdate.getInvoiceFrequency().getID() != invFreqID) && (!checkNotFinalizedInvoices)) {
			throw new RestPreconditionFailedException("PLC010");
		}
		if ((caUpdate.isSeparateInvoice() != ca.isSeparateInvoice()) && (!checkNotFinalizedInvoices)) {
			throw new RestPreconditionFailedException("PLC012");
		}
		if ((caUpdate.isIncludeNotActivityRelCharges()) && (!ca.isDefIncludeNotActiv())) {
			throw new RestPreconditionFailedException("PLC013");
		}
		// A missing cut-off date, or one that differs from the stored date, counts as a change. It
		// is allowed only when the flag above is true and the per-activity invoice check also
		// returns true, and otherwise CUS098 is thrown.
		if ((ca.getCutOffDate() == null)
				|| ((ca.getCutOffDate() != null) && (!ca.getCutOffDate().equals(caUpdate.getCutOffDate())))) {
			checkNotFinalizedInvoices = (checkNotFinalizedInvoices) && (this.pdInvoiceHeader
					.getNotFinalizedInvoicesPerActivity(ca.getCustomer().getID(), ca.getInvoiceBusinessUnit().getID(),
							ca.getActivity().getID()));
			if (!checkNotFinalizedInvoices)
				throw new RestPreconditionFailedException("CUS098");
		}
	}

	/**
	 * Builds unsaved domain objects that hold only codes and numbers; the callers resolve IDs
	 * afterwards. Every item takes the customer number from the top of the request. The frequency
	 * stays null when no frequency number is sent, which is what lets addCustomerActivity fall
	 * back to the customer's frequency.
	 */
	private static List<CustomerActivities> getCustomerActivitiesFromRequest(CustomerActivityRequestDTO request) {
		List<CustomerActivities> caList = new ArrayList();
		for (CustomerActivityDTO caWS : request.getCustomerActivities()) {
			CustomerActivities ca = new CustomerActivities(caWS.isFinalInvoiceCreated(), caWS.isSeparateInvoice(),
					caWS.isIncludeNotActivityRelCharges());
			Customer c = new Customer();
			c.setNumber(request.getCustomerNumber());
			ca.setCustomer(c);
			Activity activ = new Activity();
			activ.setCode(caWS.getActivityCode());
			ca.setActivity(activ);
			ca.setProcessBusinessUnit(getBU(caWS.getProcessBusinessUnitCode()));
			ca.setInvoiceBusinessUnit(getBU(caWS.getInvoiceBusinessUnitCode()));
			ca.setFinalInvoiceCreated(caWS.isFinalInvoiceCreated());
			InvoiceFrequency invFreq = new InvoiceFrequency();
			if (caWS.getInvoiceFrequencyNumber() != null) {
				invFreq.setInvoiceFrequencyNumber(caWS.getInvoiceFrequencyNumber().intValue());
			}
			ca.setInvoiceFrequency(caWS.getInvoiceFrequencyNumber() != null ? invFreq : null);
			ca.setSeparateInvoice(caWS.isSeparateInvoice());
			ca.setIncludeNotActivityRelCharges(caWS.isIncludeNotActivityRelCharges());
			if (caWS.getCutOffDate() != null) {
				ca.setCutOffDate(Date.valueOf(ABSDateUtils.fromLongToLocalDate(caWS.getCutOffDate().longValue())));
			}
			caList.add(ca);
		}

		return caList;
	}

	/**
	 * A null or empty code gives null, so that validateBusinessUnit falls back to its default
	 * unit.
	 */
	private static BusinessUnit getBU(String code) {
		if ((code == null) || ("".equals(code))) {
			return null;
		}

		BusinessUnit bu = new BusinessUnit();
		bu.setCode(code);
		return bu;
	}

	/**
	 * Starts from yesterday. With invoice-per-activity and a frequency whose ID is not -1, the
	 * date comes from the frequency rules and the cluster's financial-year start, minus one day; a
	 * start other than 1 marks a financial-year cluster. Yesterday is kept if that result is null.
	 * Otherwise the combined date from the customer service is used, and failing that the day
	 * before the customer became active.
	 */
	@SuppressWarnings("deprecation")
	private Date fillCutOffDateDefault(InvoiceFrequency frequency, long buID, long customerID, Date customerDateActive,
			boolean hasInvoicePerActivity) throws ServerArchipelException {
		Date defaultCutOffDate = ABSDateUtils.getDatePlusDays(new Date(System.currentTimeMillis()), -1);
		// The last argument is the reverse of hasInvoicePerActivity, so the lookup runs in the
		// other mode from the call in addCustomerActivity.
		Date dateActivitiesCombined = ABSDateUtils.fromLongToDate(this.customerService.getCutOffDate(customerID, buID,
				false, frequency, hasInvoicePerActivity, !hasInvoicePerActivity));

		if ((hasInvoicePerActivity) && (frequency != null) && (frequency.getID() != -1)) {
			int clusterFinacialYearStart = this.pdCluster.getClusterFinancialYearStart(customerID, frequency.getID());
			boolean clusterFinancial = clusterFinacialYearStart != 1;
			Date defaultCutOffDateForInvoicePerActivity = ABSDateUtils
					.getDatePlusDays(
							InvoiceFrequency.getDefaultCutOffDateForInvoicePerActivity(dateActivitiesCombined,
									frequency.getInvoiceFrequencyNumber(), clusterFinancial,
									clusterFinacialYearStart),
							-1);
			defaultCutOffDate = defaultCutOffDateForInvoicePerActivity != null ? defaultCutOffDateForInvoicePerActivity
					: defaultCutOffDate;
		} else if (dateActivitiesCombined != null) {
			defaultCutOffDate = dateActivitiesCombined;
		} else {
			defaultCutOffDate = ABSDateUtils.getDatePlusDays(customerDateActive, -1);
		}

		return defaultCutOffDate;
	}

	/**
	 * Throws ABS008 when the required module is absent; the activity endpoints call it before
	 * touching any data.
	 */
	private static void initializeWebServiceForUsage(boolean module) throws RestWebServicesException {
		if (!module) {
			throw new RestPreconditionFailedException("ABS008");
		}
	}

	/**
	 * An unknown frequency number gives PLC007. In split mode, numbers 0 and 200 are refused with
	 * PLC008, and the frequency must also be assigned to the plant in PLANTINVOICEFREQUENCY, or
	 * PLC009 is thrown. The returned object carries only the ID and the number, not a loaded
	 * record.
	 */
	private static InvoiceFrequency validateFrequencyNumber(int invFreqNumber, long plantID,
			boolean hasInvoicePerActivityAndIsSplitInvoices)
			throws RestWebServicesException, ServerArchipelException {
		long freqID = -1L;
		try {
			freqID = HelperService.getIDByCode("INVOICEFREQUENCY", "INVOICEFREQUENCYNUMBER", "INVOICEFREQUENCY_ID",
					Integer.valueOf(invFreqNumber));
		} catch (ExhaustedResultSetException erse) {
			throw new RestPreconditionFailedException("PLC007");
		}

		InvoiceFrequency invFreq = new InvoiceFrequency(freqID);
		invFreq.setInvoiceFrequencyNumber(invFreqNumber);

		if (hasInvoicePerActivityAndIsSplitInvoices) {
			if ((invFreq.getInvoiceFrequencyNumber() == 0) || (invFreq.getInvoiceFrequencyNumber() == 200)) {
				throw new RestPreconditionFailedException("PLC008");
			}
			try {
				HelperService.getIDByCode("PLANTINVOICEFREQUENCY", "PLANT_ID", "PLANT_ID", Long.valueOf(plantID),
						"INVOICEFREQUENCY_ID", Long.valueOf(freqID));
			} catch (ExhaustedResultSetException ex) {
				throw new RestPreconditionFailedException("PLC009");
			}
		}
		return invFreq;
	}

	/**
	 * An unknown customer number gives CUS001. A loaded customer whose inactive date is today or
	 * earlier gives CUS002.
	 */
	@SuppressWarnings("deprecation")
	private Customer validateCustomer(long customerNumber)
			throws RestWebServicesException, ServerArchipelException {
		long customerID = -1L;
		try {
			customerID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID",
					Long.valueOf(customerNumber));
		} catch (ExhaustedResultSetException erse) {
			throw new RestPreconditionFailedException("CUS001");
		}
		Customer cust = new Customer(customerID);
		this.pdCustomer.loadInfo(cust);
		if (ABSDateUtils.compareSQLDates(cust.getDateInactive(), Date.valueOf(LocalDate.now())) <= 0) {
			throw new RestPreconditionFailedException("CUS002");
		}
		return cust;
	}

	/**
	 * An unknown code gives PRD018 and an inactive activity gives PRD019.
	 */
	private Activity validateActivityCode(String activityCode)
			throws RestWebServicesException, ServerArchipelException {
		long activityID = -1L;
		try {
			activityID = HelperService.getIDByCode("ACTIVITY", "CODE", "ACTIVITY_ID", activityCode);
		} catch (ExhaustedResultSetException erse) {
			throw new RestPreconditionFailedException("PRD018");
		}
		Activity activity = new Activity(activityID);
		this.pdActivity.loadInfo(activity);
		if (!activity.isActive()) {
			throw new RestPreconditionFailedException("PRD019");
		}
		return activity;
	}

	/**
	 * The fallback is used as the very same object, not a copy. Its ID is resolved from the code
	 * only when it is 0 or less. The plant is set again from the business unit's ID on every call,
	 * because later checks read the plant ID.
	 */
	private BusinessUnit validateBusinessUnit(BusinessUnit businessUnit, BusinessUnit defaultBU)
			throws RestWebServicesException, ServerArchipelException {
		if (businessUnit == null) {
			businessUnit = defaultBU;
		}
		if (businessUnit.getID() <= 0L) {
			long businessUnitID = -1L;
			try {
				businessUnitID = HelperService.getIDByCode("BUSINESSUNIT", "CODE", "BUSINESSUNIT_ID",
						businessUnit.getCode());
			} catch (ExhaustedResultSetException ex) {
				throw new RestPreconditionFailedException("BUN001");
			}
			businessUnit.setID(businessUnitID);
		}

		businessUnit.setPlant(new Plant(this.pdBusinessUnit.getPlantIdForBusinessUnitId(businessUnit.getID())));

		return businessUnit;
	}

	/**
	 * A non-empty page from the persistence layer is returned as it is.
	 */
	public PaginableList<CustomerActivityResponseDTO> getCustomerActivities(long customerNumber,
			PaginationRequestParamDTO paginationRequestParam) throws ServerArchipelException {
		List<CustomerActivityResponseDTO> customerActivitiesList = new ArrayList();
		PaginableList<CustomerActivityResponseDTO> paginableList = null;
		CustomerActivityResponseDTO response = new CustomerActivityResponseDTO();
		paginableList = this.pdCustomerRest.getCustomerActivities(customerNumber, paginationRequestParam);
		// An empty result is answered with a single blank entry
		if ((paginableList == null) || (paginableList.getResourceList() == null)
				|| (paginableList.getResourceList().isEmpty())) {
			customerActivitiesList.add(response);
		}
		// A substitute list is built with 0 and a null argument instead of the paging values of
		// the request.
		return customerActivitiesList.isEmpty() ? paginableList : new PaginableList(customerActivitiesList, 0, null);
	}
}
