/*
 * Exposes REST operations that attach special charges to customers and manage their dated fixed or
 * percentage prices. Each write path first turns the customer number into an active Customer with
 * validateCustomer and the charge code into a SpecialCharge with validateSpecialCharge, then looks
 * up the existing customer-charge link. processCustomerSpecialCharge uses three flags to choose
 * between creating the link, adding a price or modifying one, and hands the price part to
 * addFixedCharge or addPercentageCharge. Prices are keyed by customer, charge and start date, and
 * getCustomerSpecialChargePrice finds them. Failed checks raise REST exceptions carrying short
 * codes, and successful writes return a GatewayResponseDTO with error code "OK".
 */
package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.dal.billing.PDCustomerSpecialCharge;
import obvatia.dal.billing.PDSpecialCharge;
import obvatia.dal.billing.PDWCPCSpecialCharge;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PDCustomerSpecialChargePrice;
import obvatia.dal.rest.PDCustomerSpecialChargeRest;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.CustomerSpecialChargeDTO;
import obvatia.rest.gateway.dtos.FixedChargeDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.PercentageChargeDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestConflictException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

/**
 * Extends GenericService for getSession(); the user profile ID taken from it is stamped on each
 * record this class creates or stores.
 */
@Service
public class CustomerSpecialChargeRestService extends GenericService {

	private PDCustomerSpecialCharge pdCustomerSpecialCharge;
	private PDSpecialCharge pdSpecialCharge;
	private PDCustomer pdCustomer;
	private PDWCPCSpecialCharge pdWCPCSpecialCharge;
	private PDCustomerSpecialChargePrice pdCustomerSpecialChargePrice;
	/**
	 * Only the listing method reads this one; paging and filtering are handed to it whole.
	 */
	private PDCustomerSpecialChargeRest pdCustomerSpecialChargeRest;

	public PaginableList<CustomerSpecialChargeDTO> getCustomerSpecialCharges(PaginationRequestParamDTO paginationRequestParam, Long customerNumber, String specialChargeCode) {
		return pdCustomerSpecialChargeRest.getCustomerSpecialCharges(paginationRequestParam, customerNumber, specialChargeCode);
	}

	/**
	 * Creates the customer-charge link, failing with CSC007 if it already exists, and also writes
	 * a first price when the request carries a fixed or percentage part.
	 */
	public GatewayResponseDTO addCustomerSpecialCharge(CustomerSpecialChargeDTO request) throws RestWebServicesException, ServerArchipelException {
		return processCustomerSpecialCharge(request, true, false, false);
	}

	/**
	 * Adds a price to an existing link; the link must exist (CSC014), and no price may already
	 * start on the same date (CSC012).
	 */
	public GatewayResponseDTO addCustomerSpecialChargePrice(CustomerSpecialChargeDTO request) throws RestWebServicesException, ServerArchipelException {
		return processCustomerSpecialCharge(request, false, true, false);
	}

	/**
	 * Replaces the price that starts on the given date; that price must exist, and its ID and
	 * timestamp are copied so that store overwrites it rather than creating a new row.
	 */
	public GatewayResponseDTO modifyCustomerSpecialChargePrice(CustomerSpecialChargeDTO request) throws RestWebServicesException, ServerArchipelException {
		return processCustomerSpecialCharge(request, false, false, true);
	}

	/**
	 * Both flags are false here, so the charge is checked only for existence, not for fixed or
	 * percentage type.
	 */
	public GatewayResponseDTO deleteCustomerSpecialCharge(Long customerNumber, String specialChargeCode) throws RestPreconditionFailedException, ServerArchipelException {
		Customer customer = validateCustomer(customerNumber);
		SpecialCharge specialCharge = validateSpecialCharge(specialChargeCode, false, false);
		/* the customerSpecialCharge must exist for the customer */
		CustomerSpecialCharge csc = null;
		if (specialChargeCode != null && !specialChargeCode.isEmpty()) {
			csc = pdCustomerSpecialCharge.getCustomerSpecialCharge(customer.getID(), specialChargeCode);
		}
		if (csc == null) {
			throw new RestPreconditionFailedException("CSC011");
		}
		// Runs only after the link is confirmed, so an unlinked charge gives CSC011 instead of a
		// silent delete.
		removeCustomerSpecialCharge(customer.getID(), specialCharge);
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	public GatewayResponseDTO processCustomerSpecialCharge(CustomerSpecialChargeDTO customerSpecialChargeRequest, boolean addMode, boolean addCSCPrice, boolean updateCSCPrice)
 throws RestWebServicesException, ServerArchipelException {
		/* if the inserted customerNumber is null throw a Bad request exception */
		if (customerSpecialChargeRequest.getCustomerNumber() == null) {
			throw new RestBadRequestException("WRR064");
		}
		/* if the inserted specialChargeCode is null throw a Bad request exception */
		if (customerSpecialChargeRequest.getSpecialChargeCode() == null) {
			throw new RestBadRequestException("CSC006");
		}
		/* if the inserted customerNumber is invalid throw a Precondition failed exception */
		Customer customer = validateCustomer(customerSpecialChargeRequest.getCustomerNumber());
		/*
		 * if the inserted specialChargeCode is invalid throw a Precondition
		 * failed exception
		 */
		SpecialCharge specialCharge = validateSpecialCharge(customerSpecialChargeRequest.getSpecialChargeCode(), customerSpecialChargeRequest.getFixedCharge() != null,
				customerSpecialChargeRequest.getPercentageCharge() != null);
		// The link is read once, before anything is written, and this same value drives both the
		// add-mode conflict check and the price-mode existence check.
		CustomerSpecialCharge csc = null;
		if (customerSpecialChargeRequest.getSpecialChargeCode() != null && !customerSpecialChargeRequest.getSpecialChargeCode().isEmpty()) {
			csc = pdCustomerSpecialCharge.getCustomerSpecialCharge(customer.getID(), customerSpecialChargeRequest.getSpecialChargeCode());
		}
		// The invoice line type check runs before the duplicate check, so a conflicting percentage
		// charge fails with CSC002 even when the link already exists.
		if (addMode) {
			checkSpecialChargeInvoiceLineType(customer.getID(), specialCharge.getID());
			if (csc != null) {
				/*
				 * if there is a customerSpecialCharge for the customer and
				 * specialCharge throw a Conflict exception
				 */
				throw new RestConflictException("CSC007");
			}
			/* add the customerSpecialCharge record */
			addCustomerSpecialCharge(customer, specialCharge.getID());
		}
		// Only the price calls set these flags, and in add mode csc is still the value read before
		// the link was created, so this check never sees the new link.
		if (addCSCPrice || updateCSCPrice) {
			if (csc == null) {
				throw new RestPreconditionFailedException("CSC014");
			}
		}
		/* if there is a fixedCharge request process it */
		if (customerSpecialChargeRequest.getFixedCharge() != null) {
			// If both parts are present, validateSpecialCharge has already thrown CSC004 or
			// CSC005, because one charge cannot be both fixed and not fixed. If neither is
			// present, no price is written and OK is still returned.
			addFixedCharge(customer, customerSpecialChargeRequest.getFixedCharge(), specialCharge, addCSCPrice, updateCSCPrice);
		} else
		/* if there is a percentageCharge request process it */
		if (customerSpecialChargeRequest.getPercentageCharge() != null) {
			addPercentageCharge(customer, customerSpecialChargeRequest.getPercentageCharge(), specialCharge, addCSCPrice, updateCSCPrice);
		}
		/* return OK */
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	/**
	 * Maps the public customer number to an internal ID through CUSTOMER_LINK; a lookup exception
	 * is treated like a missing customer and reported as CUS001.
	 */
	protected Customer validateCustomer(long customerNumber) throws ServerArchipelException, RestPreconditionFailedException {
		long id = -1;
		try {
			id = HelperService.getIDByCode("CUSTOMER_LINK", "CUSTOMERNUMBER", "CUSTOMER_ID", customerNumber);
		} catch (ServerArchipelException erse) {
			id = -1;
		}
		if (id <= 0) {
			throw new RestPreconditionFailedException("CUS001");
		}
		Customer customer = new Customer(id);
		this.pdCustomer.loadCustomerShortInfo(customer);
		// The active window is inclusive at both ends: a customer active from today and inactive
		// from today passes, while one whose inactive date was yesterday gets CUS002.
		Date currentDate = Date.valueOf(LocalDate.now());
		if (customer.getDateInactive().compareTo(currentDate) >= 0 && customer.getDateActive().compareTo(currentDate) <= 0) {
			return customer;
		} else {
			throw new RestPreconditionFailedException("CUS002");
		}
	}

	/**
	 * The flags ask for a type check: fixedCharge requires a fixed-amount charge (else CSC004),
	 * and percentageCharge requires a non-fixed one (else CSC005).
	 */
	public SpecialCharge validateSpecialCharge(String scCode, boolean fixedCharge, boolean percentageCharge) throws ServerArchipelException, RestPreconditionFailedException {
		if (scCode == null || "".equals(scCode)) {
			throw new RestPreconditionFailedException("CSC001");
		}
		long id = -1;
		try {
			id = HelperService.getIDByCode("SPECIALCHARGE", "CODE", "SPECIALCHARGE_ID", scCode);
		} catch (ExhaustedResultSetException erse) {
			ExceptionHandlerServer.handleWithLogOnly(erse, "");
			id = -1;
		}
		if (id <= 0) {
			throw new RestPreconditionFailedException("CSC001");
		}
		SpecialCharge specialCharge = new SpecialCharge(id);
		this.pdSpecialCharge.loadInfo(specialCharge);
		if (fixedCharge) {
			if (!specialCharge.isFixedAmount()) {
				throw new RestPreconditionFailedException("CSC004");
			}
		}
		if (percentageCharge) {
			if (specialCharge.isFixedAmount()) {
				throw new RestPreconditionFailedException("CSC005");
			}
		}
		return specialCharge;
	}

	/**
	 * Fixed-amount charges always pass. A percentage charge with a special invoice line type,
	 * probed with -1 as the customer, is refused with CSC002 if any of the customer's current
	 * charges also has one.
	 */
	public void checkSpecialChargeInvoiceLineType(long customerID, long specialChargeID) throws RestPreconditionFailedException, ServerArchipelException {
		SpecialCharge specialCharge = new SpecialCharge(specialChargeID);
		this.pdSpecialCharge.loadInfo(specialCharge);
		if (specialCharge.isFixedAmount()) {
			return;
		}
		if (!this.pdCustomerSpecialCharge.hasSpecialInvoiceLineType(-1, specialChargeID)) {
			return;
		}
		ArrayList al = this.pdCustomerSpecialCharge.getCustomerSpecialCharges(customerID);
		if (al == null || al.isEmpty()) {
			return;
		}
		Iterator csci = al.iterator();
		while (csci.hasNext()) {
			// The list is raw, so each element is cast; its ID is what gets passed to the
			// per-customer probe.
			CustomerSpecialCharge customerSpecialCharge = (CustomerSpecialCharge) csci.next();
			if (this.pdCustomerSpecialCharge.hasSpecialInvoiceLineType(customerID, customerSpecialCharge.getID())) {
				throw new RestPreconditionFailedException("CSC002");
			}
		}
	}

	public void removeCustomerSpecialCharge(long customerID, SpecialCharge sc) throws ServerArchipelException {
		// Charges whose frequency is 10 also have their WCPC record deleted, and that happens
		// before the link and its connected charges are removed.
		if (sc.getFrequency() == 10) {
			this.pdWCPCSpecialCharge.deleteWCPCSpecialCharge(customerID, sc.getID());
		}
		this.pdCustomerSpecialCharge.removeRecordsAndConnectedCharges(customerID, sc.getID());
	}

	/**
	 * Start date and price are required; the start date must fall inside the customer's active
	 * window, and in add-price mode no price may already start on that date.
	 */
	protected void addFixedCharge(Customer customer, FixedChargeDTO fixedCharge, SpecialCharge specialCharge, boolean addCSCPrice, boolean updateCSCPrice) throws RestWebServicesException,
			ServerArchipelException {
		if (fixedCharge.getStartDate() == null) {
			throw new RestBadRequestException("CSC008");
		}
		if (fixedCharge.getPrice() == null) {
			throw new RestBadRequestException("GPL026");
		}
		CustomerSpecialChargePrice customerSpecialChargePrice = new CustomerSpecialChargePrice();
		customerSpecialChargePrice.setCustomer(customer);
		customerSpecialChargePrice.setSpecialCharge(specialCharge);
		Date startDate = null;
		try {
			// The start date arrives as a long and is converted through ABSDateUtils; only a
			// DateTimeParseException is mapped to WRR020 here.
			startDate = Date.valueOf(ABSDateUtils.fromLongToLocalDate(fixedCharge.getStartDate()));
		} catch (DateTimeParseException e) {
			throw new RestBadRequestException("WRR020");
		}
		// Both bounds are inclusive: a start date equal to dateActive or dateInactive is accepted,
		// and one a day before dateActive gives CSC003.
		if (startDate.compareTo(customer.getDateActive()) < 0) {
			throw new RestPreconditionFailedException("CSC003");
		}
		if (startDate.compareTo(customer.getDateInactive()) > 0) {
			throw new RestPreconditionFailedException("CSC003");
		}
		// Passing updateCSCPrice as loadInfo loads the full record only when its timestamp is
		// needed for store; otherwise only the ID matters.
		CustomerSpecialChargePrice cscp = getCustomerSpecialChargePrice(customer.getID(), specialCharge.getID(), startDate, updateCSCPrice);
		if (addCSCPrice && cscp != null) {
			throw new RestPreconditionFailedException("CSC012");
		}
		customerSpecialChargePrice.setStartDate(startDate);
		customerSpecialChargePrice.setPrice(fixedCharge.getPrice());
		customerSpecialChargePrice.setCreationUserID(getSession().getSysUserProfile().getID());
		customerSpecialChargePrice.setSystemUserID(getSession().getSysUserProfile().getID());
		if (updateCSCPrice) {
			if (cscp == null) {
				throw new RestPreconditionFailedException("CSC014");
			}
			customerSpecialChargePrice.setID(cscp.getID());
			customerSpecialChargePrice.setTimestamp(cscp.getTimestamp());
			pdCustomerSpecialChargePrice.store(customerSpecialChargePrice);
		} else {
			pdCustomerSpecialChargePrice.create(customerSpecialChargePrice);
		}
	}

	/**
	 * Follows the same flow as addFixedCharge, but stores a percentage plus optional minimum and
	 * maximum amounts instead of a price.
	 */
	public void addPercentageCharge(Customer customer, PercentageChargeDTO percentageCharge, SpecialCharge specialCharge, boolean addCSCPrice, boolean updateCSCPrice)
 throws RestWebServicesException,
			ServerArchipelException {
		if (percentageCharge.getStartDate() == null) {
			throw new RestBadRequestException("CSC008");
		}
		if (percentageCharge.getPercentage() == null) {
			throw new RestBadRequestException("CSC009");
		}
		// The range is inclusive: 0 and 100 pass, while 100.5 or -1 give CSC015.
		if (percentageCharge.getPercentage() < 0 || percentageCharge.getPercentage() > 100) {
			throw new RestPreconditionFailedException("CSC015");
		}
		CustomerSpecialChargePrice customerSpecialChargePrice = new CustomerSpecialChargePrice();
		customerSpecialChargePrice.setCustomer(customer);
		customerSpecialChargePrice.setSpecialCharge(specialCharge);
		Date startDate = null;
		try {
			// Unlike the fixed path, any exception during conversion, not just a parse error,
			// becomes WRR020.
			startDate = Date.valueOf(ABSDateUtils.fromLongToLocalDate(percentageCharge.getStartDate()));
		} catch (Exception e) {
			throw new RestBadRequestException("WRR020");
		}
		if (startDate.compareTo(customer.getDateActive()) < 0) {
			throw new RestPreconditionFailedException("CSC003");
		}
		if (startDate.compareTo(customer.getDateInactive()) > 0) {
			throw new RestPreconditionFailedException("CSC003");
		}
		CustomerSpecialChargePrice cscp = getCustomerSpecialChargePrice(customer.getID(), specialCharge.getID(), startDate, updateCSCPrice);
		if (addCSCPrice && cscp != null) {
			throw new RestPreconditionFailedException("CSC012");
		}
		customerSpecialChargePrice.setStartDate(startDate);
		customerSpecialChargePrice.setPercentage(percentageCharge.getPercentage());
		if (percentageCharge.getMinimumAmount() != null) {
			customerSpecialChargePrice.setMinimumAmount(percentageCharge.getMinimumAmount());
		} else {
			// Amounts that are left out are stored as -999.0, the marker tested below.
			customerSpecialChargePrice.setMinimumAmount(-999.0);
		}
		if (percentageCharge.getMaximumAmount() != null) {
			customerSpecialChargePrice.setMaximumAmount(percentageCharge.getMaximumAmount());
		} else {
			customerSpecialChargePrice.setMaximumAmount(-999.0);
		}
		/* -999.0 marks an amount that was not given */
		if (customerSpecialChargePrice.getMaximumAmount() != -999.0) {
			// With minimum 5 and maximum 2 this throws CSC010. With a maximum given but no
			// minimum, the minimum is -999.0, so any maximum of at least -999 passes.
			if (customerSpecialChargePrice.getMaximumAmount() < customerSpecialChargePrice.getMinimumAmount()) {
				throw new RestPreconditionFailedException("CSC010");
			}
		}
		customerSpecialChargePrice.setCreationUserID(getSession().getSysUserProfile().getID());
		customerSpecialChargePrice.setSystemUserID(getSession().getSysUserProfile().getID());

		if (updateCSCPrice) {
			if (cscp == null) {
				throw new RestPreconditionFailedException("CSC014");
			}
			customerSpecialChargePrice.setID(cscp.getID());
			customerSpecialChargePrice.setTimestamp(cscp.getTimestamp());
			pdCustomerSpecialChargePrice.store(customerSpecialChargePrice);
		} else {
			pdCustomerSpecialChargePrice.create(customerSpecialChargePrice);
		}
	}

	/**
	 * Builds the link with no tax group and no business unit, then persists it through create; the
	 * charge ID goes to the CustomerSpecialCharge constructor.
	 */
	public CustomerSpecialCharge addCustomerSpecialCharge(Customer customer, long specialChargId) throws ServerArchipelException {
		CustomerSpecialCharge csc = new CustomerSpecialCharge(specialChargId);
		csc.setCustomer(customer);
		csc.setTaxGroup(null);
		csc.setBusinessUnit(null);
		csc.setSystemUserID(getSession().getSysUserProfile().getID());
		this.pdCustomerSpecialCharge.create(csc);
		return csc;
	}

	/**
	 * Checks the customer, the charge and the link in the same order as
	 * deleteCustomerSpecialCharge, then removes the single price whose start date matches exactly.
	 */
	public GatewayResponseDTO deleteCustomerSpecialChargePrice(Long customerNumber, String specialChargeCode, Long startDateValue) throws RestWebServicesException, ServerArchipelException {
		Customer customer = validateCustomer(customerNumber);
		SpecialCharge specialCharge = validateSpecialCharge(specialChargeCode, false, false);
		/* the customerSpecialCharge must exist for the customer */
		CustomerSpecialCharge csc = null;
		if (specialChargeCode != null && !specialChargeCode.isEmpty()) {
			csc = pdCustomerSpecialCharge.getCustomerSpecialCharge(customer.getID(), specialChargeCode);
		}
		if (csc == null) {
			throw new RestPreconditionFailedException("CSC011");
		}
		Date startDate;
		try {
			startDate = Date.valueOf(ABSDateUtils.fromLongToLocalDate(startDateValue));
		} catch (DateTimeParseException e) {
			throw new RestBadRequestException("WRR020");
		}
		// loadInfo is false because remove needs only the ID.
		CustomerSpecialChargePrice cscp = getCustomerSpecialChargePrice(customer.getID(), specialCharge.getID(), startDate, false);
		if (cscp == null) {
			// There is no price starting on exactly that date, so the call fails without touching
			// other prices of the link.
			throw new RestPreconditionFailedException("CSC013");
		}
		pdCustomerSpecialChargePrice.remove(cscp.getID());
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	/**
	 * Looks up the price ID by the three-column key of customer, charge and start date; any lookup
	 * exception, like a non-positive ID, returns null.
	 */
	public CustomerSpecialChargePrice getCustomerSpecialChargePrice(long customerID, long specialChargeID, Date startDate, boolean loadInfo) throws ServerArchipelException {
		long cscpID = -1;
		try {
			cscpID = HelperService.getIDByCode(
					"CUSTOMERSPECIALCHARGEPRICE",
					"CUSTOMERSPECIALCHARGEPRICE_ID", 
					3,
					new String[] { "CUSTOMER_ID", 
								   "SPECIALCHARGE_ID", 
								   "STARTDATE" },
					new Object[] { customerID, 
								   specialChargeID, 
								   startDate });
		} catch (Exception e) {
			cscpID = -1;
		}
		if (cscpID > 0) {
			CustomerSpecialChargePrice cscp = new CustomerSpecialChargePrice(cscpID);
			// Without loadInfo the returned object carries only its ID, which is enough for
			// existence checks and remove but not for store.
			if (loadInfo) {
				this.pdCustomerSpecialChargePrice.load(cscp);
			}
			return cscp;
		}
		return null;
	}

}
