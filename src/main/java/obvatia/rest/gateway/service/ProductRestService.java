/*
 * Serves the gateway's product calls: lists and single look-ups of products, product groups, pack
 * contents, sizes and finishing methods, and the writes on them. findID turns each code in a
 * request into an ID and answers -1 both for an unknown code and for a failed look-up; each caller
 * turns that -1 into its own error code. Writes then go through the persistence delegates held in
 * the fields. addProduct and modifyProduct share fillProduct, and addProducGroup and
 * modifyProductGroup share storeProductGroup; both helpers skip what the request does not give.
 * Successful writes answer a response with error code OK.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.product.Activity;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.ProductSize;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.product.PDProduct;
import obvatia.dal.product.PDProductFinishingMethod;
import obvatia.dal.product.PDProductGroup;
import obvatia.dal.product.PDProductSize;
import obvatia.dal.rest.PDProductRest;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.AddProductDTO;
import obvatia.rest.gateway.dtos.AddProductFinMethodDTO;
import obvatia.rest.gateway.dtos.AddProductResponseDTO;
import obvatia.rest.gateway.dtos.AddProductSizeDTO;
import obvatia.rest.gateway.dtos.DeletePackContentTypeDTO;
import obvatia.rest.gateway.dtos.DeleteProductFinMethodDTO;
import obvatia.rest.gateway.dtos.DeleteProductSizeRequestDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.GetProductDTO;
import obvatia.rest.gateway.dtos.PackContentsDTO;
import obvatia.rest.gateway.dtos.PackContentsTypeDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.ProductFinMethodTypeDTO;
import obvatia.rest.gateway.dtos.ProductGroupDTO;
import obvatia.rest.gateway.dtos.ProductSizeTypeDTO;
import obvatia.rest.gateway.dtos.ProductTypeDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestConflictException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.util.ABSStringUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Products for the REST gateway: the products, their sizes, finishing methods and pack contents,
 * and the product groups. Codes are looked up as given; descriptions are kept in the session
 * language.
 */
@Service
public class ProductRestService extends GenericService {

	/**
	 * Delegate for the gateway-specific list queries, for pack contents and for product group
	 * billing info.
	 */
	private PDProductRest pdProductRest;
	private PDProduct pdProduct;
	private PDProductGroup pdProductGroup;
	/**
	 * Reads and writes product-size links and supplies the highest sequence number used for a
	 * product.
	 */
	private PDProductSize pdProductSize;
	private PDProductFinishingMethod pdProductFinishingMethod;

	public PaginableList<GetProductDTO> getProducts(PaginationRequestParamDTO paginationRequestParam) throws ServerArchipelException {
		// A null code lists all products; getProductByCode passes a code to narrow the same query.
		return pdProductRest.getProducts(paginationRequestParam, null);
	}

	/**
	 * The product with the code, or null.
	 */
	public GetProductDTO getProductByCode(String productCode) throws ServerArchipelException {
		// Uses the fixed request from firstPage and takes the first row through first(), so no
		// match gives null rather than an error.
		return first(pdProductRest.getProducts(firstPage(), productCode));
	}

	/**
	 * Adds the product with its sizes and finishing methods; the code must be new (ABS001) and the
	 * product group must exist (PRD015).
	 */
	public GatewayResponseDTO addProduct(AddProductDTO request) throws ServerArchipelException, RestWebServicesException {
		if (ABSStringUtils.isEmpty(request.getCode())) {
			throw new RestBadRequestException("PRD114");
		}
		// The duplicate check comes before anything else is resolved, so a duplicate code with an
		// unknown group still answers ABS001.
		if (findID("PRODUCT", request.getCode()) > 0) {
			throw new RestConflictException("ABS001");
		}
		// The group is mandatory on add only; on modify fillProduct resolves it only when given.
		// An unknown group code is refused later in fillProduct, also with PRD015.
		if (ABSStringUtils.isEmpty(request.getProductGroupCode())) {
			throw new RestPreconditionFailedException("PRD015");
		}
		Product product = new Product();
		product.setCode(request.getCode());
		// A missing active flag means active; only an explicit false creates an inactive product.
		product.setActive(request.getActive() == null || request.getActive());
		fillProduct(product, request);
		pdProduct.create(product);
		// Sizes and finishing methods read product.getID() for their duplicate checks and links,
		// so they are added only after create. A duplicate or unknown code throws from inside the
		// loop and stops the remaining entries.
		if (request.getProductSizeType() != null) {
			for (ProductSizeTypeDTO size : request.getProductSizeType()) {
				addSize(product, size);
			}
		}
		if (request.getProductFinMethodType() != null) {
			for (ProductFinMethodTypeDTO finishingMethod : request.getProductFinMethodType()) {
				addFinishingMethod(product, finishingMethod);
			}
		}
		// The add answer is an AddProductResponseDTO; only its error code is set here.
		AddProductResponseDTO response = new AddProductResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	/**
	 * Changes the product with the code in the request; what the request leaves out stays as it
	 * is.
	 */
	public GatewayResponseDTO modifyProduct(ProductTypeDTO request) throws RestWebServicesException, ServerArchipelException {
		// loadProduct refuses a missing code (PRD114) and an unknown one (PRD001) before anything
		// is changed.
		Product product = loadProduct(request.getCode());
		if (request.getActive() != null) {
			product.setActive(request.getActive());
		}
		fillProduct(product, request);
		pdProduct.store(product);
		return ok();
	}

	private void fillProduct(Product product, ProductTypeDTO request) throws ServerArchipelException, RestWebServicesException {
		if (request.getDescription() != null) {
			// Descriptions longer than 40 characters are cut; a 50-character text keeps its first
			// 40. The text is stored for the session's current language.
			product.setAllDescriptions(getSession().getCurrentLanguage(), restServicesCommonMethods().truncateIfTooLong(request.getDescription(), 40));
		} else if (product.getID() <= 0) {
			product.setAllDescriptions(getSession().getCurrentLanguage(), product.getCode());
		}
		if (request.getShortDescription() != null)
			product.setShortDescription(restServicesCommonMethods().truncateIfTooLong(request.getShortDescription(), 15));
		if (request.getProductGroupCode() != null) {
			// Resolved whenever a code is given, so modify can move the product to another group;
			// an unknown code stops the request before anything is stored.
			long productGroupID = findID("PRODUCTGROUP", request.getProductGroupCode());
			if (productGroupID <= 0) {
				throw new RestPreconditionFailedException("PRD015");
			}
			product.setProductGroup(new ProductGroup(productGroupID));
		}
		if (request.getEANNumber() != null)
			product.setEANNumber(request.getEANNumber());
		if (request.getTypeOfMerchandize() != null)
			product.setTypeOfMerchandise(request.getTypeOfMerchandize());
		if (request.getAutoReplacement() != null)
			product.setAutoReplacement(request.getAutoReplacement());
		if (request.getMinimumTurnAround() != null)
			product.setMinimumTurnAround(request.getMinimumTurnAround().intValue());
		if (request.getPackingSequence() != null)
			product.setPackingSequence(request.getPackingSequence().intValue());
		if (request.getExchangeMethod() != null)
			product.setExchangeMethod(request.getExchangeMethod());
		if (request.getSoilCountMethod() != null)
			product.setSoilCountMethod(request.getSoilCountMethod());
		if (request.getUniquePoolAllowed() != null)
			product.setUniquePoolItem(request.getUniquePoolAllowed());
		if (request.getAlternativeSizeReservation() != null)
			product.setAlternativeSizeReservation(request.getAlternativeSizeReservation());
		if (request.getWeight() != null)
			product.setTheoreticalWeight(request.getWeight());
		if (request.getPackType() != null)
			product.setPackType(request.getPackType());
	}

	public PaginableList<PackContentsDTO> getPackContents(PaginationRequestParamDTO paginationRequestParam, String productCode) throws ServerArchipelException {
		return pdProductRest.getPackContents(paginationRequestParam, productCode);
	}

	/**
	 * Adds a content line to the pack product; the line must be new (ABS001).
	 */
	public GatewayResponseDTO addPackContents(PackContentsTypeDTO request) throws RestWebServicesException, ServerArchipelException {
		// The four IDs come in the order pack product, content product, size, finishing method;
		// together they identify one content line.
		long[] ids = packContentsIDs(request);
		// The duplicate check comes before the quantity check, so a request that repeats an
		// existing line answers ABS001 even without a quantity.
		if (pdProductRest.getPackContentsID(ids[0], ids[1], ids[2], ids[3]) > 0) {
			throw new RestConflictException("ABS001");
		}
		if (request.getQuantity() == null) {
			throw new RestBadRequestException("PRD119");
		}
		pdProductRest.createPackContents(ids[0], ids[1], ids[2], ids[3], request.getQuantity());
		return ok();
	}

	/**
	 * Sets the quantity of a content line of the pack product; the line must exist (ABS002).
	 */
	public GatewayResponseDTO modifypackContents(PackContentsTypeDTO request) throws RestWebServicesException, ServerArchipelException {
		long[] ids = packContentsIDs(request);
		// A value of 0 or below means the pack has no such line.
		long packContentsID = pdProductRest.getPackContentsID(ids[0], ids[1], ids[2], ids[3]);
		if (packContentsID <= 0) {
			throw new RestPreconditionFailedException("ABS002");
		}
		if (request.getQuantity() == null) {
			throw new RestBadRequestException("PRD119");
		}
		pdProductRest.updatePackContentsQuantity(packContentsID, request.getQuantity());
		return ok();
	}

	/**
	 * Removes a content line of the pack product; the line must exist (ABS002).
	 */
	public GatewayResponseDTO deletePackContents(DeletePackContentTypeDTO request) throws RestWebServicesException, ServerArchipelException {
		// Called with the four codes directly because the delete request is not a
		// PackContentsTypeDTO.
		long[] ids = packContentsIDs(request.getProductCode(), request.getContentsProductCode(), request.getContentsSizeCode(),
				request.getContentsFinMethodCode());
		long packContentsID = pdProductRest.getPackContentsID(ids[0], ids[1], ids[2], ids[3]);
		if (packContentsID <= 0) {
			throw new RestPreconditionFailedException("ABS002");
		}
		pdProductRest.removePackContents(packContentsID);
		return ok();
	}

	private long[] packContentsIDs(PackContentsTypeDTO request) throws RestWebServicesException, ServerArchipelException {
		return packContentsIDs(request.getProductCode(), request.getContentsProductCode(), request.getContentsSizeCode(),
				request.getContentsFinMethodCode());
	}

	/**
	 * The IDs of the pack product and of the product, size and finishing method of the content.
	 */
	private long[] packContentsIDs(String productCode, String contentsProductCode, String contentsSizeCode, String contentsFinMethodCode)
			throws RestWebServicesException, ServerArchipelException {
		// Each product is loaded in full just to get its ID, the pack product first; a missing
		// code gives PRD114 and an unknown one PRD001.
		long productID = loadProduct(productCode).getID();
		long contentsProductID = loadProduct(contentsProductCode).getID();
		// The size and then the finishing method are each checked for presence (PRD115, PRD116)
		// and then for existence (PRD002, PRD003).
		if (ABSStringUtils.isEmpty(contentsSizeCode)) {
			throw new RestBadRequestException("PRD115");
		}
		long sizeID = findID("SIZEDEFINITION", contentsSizeCode);
		if (sizeID <= 0) {
			throw new RestPreconditionFailedException("PRD002");
		}
		if (ABSStringUtils.isEmpty(contentsFinMethodCode)) {
			throw new RestBadRequestException("PRD116");
		}
		long finishingMethodID = findID("FINISHINGMETHOD", contentsFinMethodCode);
		if (finishingMethodID <= 0) {
			throw new RestPreconditionFailedException("PRD003");
		}
		return new long[] { productID, contentsProductID, sizeID, finishingMethodID };
	}

	public PaginableList<ProductSizeTypeDTO> getProductSizes(PaginationRequestParamDTO paginationRequestParam, String productCode) throws ServerArchipelException {
		return pdProductRest.getProductSizes(paginationRequestParam, productCode);
	}

	/**
	 * Adds the size to the product; the product must not have it yet (ABS001).
	 */
	public GatewayResponseDTO addProductSize(AddProductSizeDTO request) throws RestWebServicesException, ServerArchipelException {
		// Shares addSize with addProduct; here the product is first loaded from its code.
		addSize(loadProduct(request.getProductCode()), request);
		return ok();
	}

	private void addSize(Product product, ProductSizeTypeDTO request) throws RestWebServicesException, ServerArchipelException {
		if (ABSStringUtils.isEmpty(request.getCode())) {
			throw new RestBadRequestException("PRD115");
		}
		long sizeID = findID("SIZEDEFINITION", request.getCode());
		if (sizeID <= 0) {
			throw new RestPreconditionFailedException("PRD002");
		}
		// Checked after the code is resolved, so an unknown size answers PRD002 and a size the
		// product already has answers ABS001.
		if (pdProductSize.existsProductSize(product.getID(), sizeID)) {
			throw new RestConflictException("ABS001");
		}
		ProductSize productSize = new ProductSize(sizeID);
		productSize.setProduct(product);
		// New sizes go to the end: with a highest sequence number of 3 the new one gets 4. The
		// product is set first because getMaxSequenceNumber receives the ProductSize.
		productSize.setSequenceNumber((short) (pdProductSize.getMaxSequenceNumber(productSize) + 1));
		// Special size only when the request says true, and null counts as false; new links are
		// always created active.
		productSize.setSpecialSize(request.getSpecialSize() != null && request.getSpecialSize());
		if (request.getSquareMeters() != null)
			productSize.setSquareMeters(request.getSquareMeters());
		if (request.getPackingAmount() != null)
			productSize.setPackingAmount(request.getPackingAmount());
		if (request.getTheoreticalWeight() != null)
			productSize.setTheoreticalWeight(request.getTheoreticalWeight());
		productSize.setActive(true);
		pdProductSize.create(productSize);
	}

	/**
	 * Removes the size from the product; the product must have it (ABS002).
	 */
	public GatewayResponseDTO deleteProductSize(DeleteProductSizeRequestDTO request) throws RestWebServicesException, ServerArchipelException {
		Product product = loadProduct(request.getProductCode());
		if (ABSStringUtils.isEmpty(request.getSizeCode())) {
			throw new RestBadRequestException("PRD115");
		}
		long sizeID = findID("SIZEDEFINITION", request.getSizeCode());
		// Unlike addSize, an unknown size and a size the product does not have both answer ABS002.
		if (sizeID <= 0 || !pdProductSize.existsProductSize(product.getID(), sizeID)) {
			throw new RestPreconditionFailedException("ABS002");
		}
		// The link is removed by its product and size, so a ProductSize built from the size ID and
		// the product is enough.
		ProductSize productSize = new ProductSize(sizeID);
		productSize.setProduct(product);
		pdProductSize.remove(productSize);
		return ok();
	}

	public PaginableList<ProductFinMethodTypeDTO> getProductFinishingMethods(PaginationRequestParamDTO paginationRequestParam, String productCode)
			throws ServerArchipelException {
		return pdProductRest.getProductFinishingMethods(paginationRequestParam, productCode);
	}

	/**
	 * Adds the finishing method to the product; the product must not have it yet (ABS001).
	 */
	public GatewayResponseDTO addProductFinishingMethod(AddProductFinMethodDTO request) throws RestWebServicesException, ServerArchipelException {
		addFinishingMethod(loadProduct(request.getProductCode()), request);
		return ok();
	}

	private void addFinishingMethod(Product product, ProductFinMethodTypeDTO request) throws RestWebServicesException, ServerArchipelException {
		if (ABSStringUtils.isEmpty(request.getCode())) {
			throw new RestBadRequestException("PRD116");
		}
		long finishingMethodID = findID("FINISHINGMETHOD", request.getCode());
		if (finishingMethodID <= 0) {
			throw new RestPreconditionFailedException("PRD003");
		}
		// Same order as addSize: an unknown method gives PRD003, and a method the product already
		// has gives ABS001.
		if (pdProductFinishingMethod.existsFinMethodSize(product.getID(), finishingMethodID)) {
			throw new RestConflictException("ABS001");
		}
		ProductFinishingMethod productFinishingMethod = new ProductFinishingMethod(finishingMethodID);
		productFinishingMethod.setProduct(product);
		// Expiration days are set only when given.
		if (request.getExpirationDays() != null)
			productFinishingMethod.setExpirationDays(request.getExpirationDays());
		pdProductFinishingMethod.create(productFinishingMethod);
	}

	/**
	 * Removes the finishing method from the product; the product must have it (PRD113).
	 */
	public GatewayResponseDTO deleteProductFinishingMethod(DeleteProductFinMethodDTO request) throws RestWebServicesException, ServerArchipelException {
		Product product = loadProduct(request.getProductCode());
		if (ABSStringUtils.isEmpty(request.getFinishingMethodCode())) {
			throw new RestBadRequestException("PRD116");
		}
		long finishingMethodID = findID("FINISHINGMETHOD", request.getFinishingMethodCode());
		// An unknown method and a method the product does not have both answer PRD113.
		if (finishingMethodID <= 0 || !pdProductFinishingMethod.existsFinMethodSize(product.getID(), finishingMethodID)) {
			throw new RestPreconditionFailedException("PRD113");
		}
		pdProductFinishingMethod.removeProductFinishingMethod(product.getID(), finishingMethodID);
		return ok();
	}

	public PaginableList<ProductGroupDTO> getProductGroups(PaginationRequestParamDTO paginationRequestParam) throws ServerArchipelException {
		// A null code lists all groups; getProductGroup narrows the same query by code.
		return pdProductRest.getProductGroups(paginationRequestParam, null);
	}

	/**
	 * The product group with the code, or null.
	 */
	public ProductGroupDTO getProductGroup(String productGroupCode) throws ServerArchipelException {
		return first(pdProductRest.getProductGroups(firstPage(), productGroupCode));
	}

	/**
	 * Adds the product group; the code must be new (ABS001).
	 */
	public GatewayResponseDTO addProducGroup(ProductGroupDTO request) throws ServerArchipelException, RestWebServicesException {
		if (ABSStringUtils.isEmpty(request.getCode())) {
			// A missing code is refused as a bad request with PRD015, the same code modify uses
			// for an unknown group.
			throw new RestBadRequestException("PRD015");
		}
		if (findID("PRODUCTGROUP", request.getCode()) > 0) {
			throw new RestConflictException("ABS001");
		}
		ProductGroup productGroup = new ProductGroup();
		productGroup.setCode(request.getCode());
		// A missing active flag means active, as for products.
		productGroup.setActive(request.getActive() == null || request.getActive());
		storeProductGroup(productGroup, request, true);
		return ok();
	}

	/**
	 * Changes the product group with the code in the request; what the request leaves out stays as
	 * it is.
	 */
	public GatewayResponseDTO modifyProductGroup(ProductGroupDTO request) throws ServerArchipelException, RestWebServicesException {
		// A missing code skips the look-up and is treated like an unknown one, giving PRD015.
		long productGroupID = ABSStringUtils.isEmpty(request.getCode()) ? -1 : findID("PRODUCTGROUP", request.getCode());
		if (productGroupID <= 0) {
			throw new RestPreconditionFailedException("PRD015");
		}
		ProductGroup productGroup = new ProductGroup(productGroupID);
		// Loads the current values first so that storeProductGroup overwrites only what the
		// request gives.
		pdProductGroup.loadInfo(productGroup);
		if (request.getActive() != null) {
			productGroup.setActive(request.getActive());
		}
		storeProductGroup(productGroup, request, false);
		return ok();
	}

	private void storeProductGroup(ProductGroup productGroup, ProductGroupDTO request, boolean addMode) throws ServerArchipelException, RestWebServicesException {
		// The activity changes only when a code is given; an unknown one is refused with PRD018
		// before anything is written.
		if (request.getActivityCode() != null) {
			long activityID = findID("ACTIVITY", request.getActivityCode());
			if (activityID <= 0) {
				throw new RestPreconditionFailedException("PRD018");
			}
			productGroup.setActivity(new Activity(activityID));
		}
		// In add mode nothing is stored yet, so an empty DTO makes every fallback null. Otherwise
		// the current group is read by code before it is stored, so stored holds the old values.
		ProductGroupDTO stored = addMode ? new ProductGroupDTO() : getProductGroup(productGroup.getCode());
		// Each of the nine turnover group codes takes the request's value unless it is null, else
		// the stored one, so an empty request value replaces the stored code. The array order is
		// the order in which storeProductGroupBillingInfo receives the IDs.
		String[] turnoverGroupCodes = { pick(request.getRentTurnoverGroupCode(), stored.getRentTurnoverGroupCode()),
				pick(request.getWashTurnoverGroupCode(), stored.getWashTurnoverGroupCode()),
				pick(request.getReplacementTurnoverGroupCode(), stored.getReplacementTurnoverGroupCode()),
				pick(request.getSalesTurnoverGroupCode(), stored.getSalesTurnoverGroupCode()),
				pick(request.getLossTurnoverGroupCode(), stored.getLossTurnoverGroupCode()),
				pick(request.getAdvanceTurnoverGroupCode(), stored.getAdvanceTurnoverGroupCode()),
				pick(request.getCorrectionsTurnoverGroupCode(), stored.getCorrectionsTurnoverGroupCode()),
				pick(request.getWashCOGTurnoverGroupCode(), stored.getWashCOGTurnoverGroupCode()),
				pick(request.getRentNotReturnedTurnoverGroupCode(), stored.getRentNotReturnedTurnoverGroupCode()) };
		long[] turnoverGroupIDs = new long[turnoverGroupCodes.length];
		for (int i = 0; i < turnoverGroupCodes.length; i++) {
			// An empty code gives -1 without a look-up; a non-empty code that resolves to 0 or
			// below stops the request with PRD008.
			turnoverGroupIDs[i] = ABSStringUtils.isEmpty(turnoverGroupCodes[i]) ? -1 : findID("TURNOVERGROUP", turnoverGroupCodes[i]);
			if (!ABSStringUtils.isEmpty(turnoverGroupCodes[i]) && turnoverGroupIDs[i] <= 0) {
				throw new RestPreconditionFailedException("PRD008");
			}
		}
		String taxGroupCode = pick(request.getTaxGroupCode(), stored.getTaxGroupCode());
		// The tax group follows the same rule, with PRD013 for an unknown code.
		long taxGroupID = ABSStringUtils.isEmpty(taxGroupCode) ? -1 : findID("TAXGROUP", taxGroupCode);
		if (!ABSStringUtils.isEmpty(taxGroupCode) && taxGroupID <= 0) {
			throw new RestPreconditionFailedException("PRD013");
		}
		// All codes are checked before create or store, so a bad code leaves the group unwritten.
		// The group is created or stored before its descriptions and billing info because both use
		// productGroup.getID().
		if (addMode) {
			pdProductGroup.create(productGroup);
		} else {
			pdProductGroup.store(productGroup);
		}
		// The request's description wins; a new group without one gets its code, and a modify
		// without one leaves the stored descriptions as they are.
		String description = request.getDescription() != null ? request.getDescription() : (addMode ? productGroup.getCode() : null);
		if (description != null) {
			productGroup.setAllDescriptions(getSession().getCurrentLanguage(), restServicesCommonMethods().truncateIfTooLong(description, 40));
			DescriptionObjectPDHelper descriptions = getBean(DescriptionObjectPDHelper.class);
			// The helper is initialized with PRODUCTGROUP_DESC before storeDescriptions saves the
			// texts under the session user's profile ID.
			descriptions.initialize("PRODUCTGROUP_DESC");
			try {
				descriptions.storeDescriptions(productGroup.getID(), getSession().getSysUserProfile().getID(), productGroup.getAllDescriptions());
			} catch (SQLException e) {
				// An SQLException is handed to ExceptionHandlerServer.handle instead of being
				// thrown from here.
				ExceptionHandlerServer.handle(e);
			}
		}
		// Both exclusion flags take the request's value when given, else the stored one.
		// Boolean.TRUE.equals counts a stored null as false, so a new group without the flags gets
		// false.
		pdProductRest.storeProductGroupBillingInfo(productGroup.getID(), taxGroupID, turnoverGroupIDs,
				request.getExcludeCorrShortages() != null ? request.getExcludeCorrShortages() : Boolean.TRUE.equals(stored.getExcludeCorrShortages()),
				request.getExcludeCorrOrderDeliveries() != null ? request.getExcludeCorrOrderDeliveries()
						: Boolean.TRUE.equals(stored.getExcludeCorrOrderDeliveries()),
				pick(request.getLegacyCode(), stored.getLegacyCode()));
	}

	private static String pick(String requested, String stored) {
		// Only null counts as not given; an empty string passes through as a value.
		return requested != null ? requested : stored;
	}

	/**
	 * The product with the code, loaded; PRD114 without a code, PRD001 when it does not exist.
	 */
	private Product loadProduct(String productCode) throws RestWebServicesException, ServerArchipelException {
		if (ABSStringUtils.isEmpty(productCode)) {
			throw new RestBadRequestException("PRD114");
		}
		// An unknown code and a failed look-up both give -1 from findID and are answered as
		// PRD001.
		long productID = findID("PRODUCT", productCode);
		if (productID <= 0) {
			throw new RestPreconditionFailedException("PRD001");
		}
		Product product = new Product(productID);
		// The product is loaded in full, so modifyProduct stores every field fillProduct leaves
		// alone with its loaded value.
		pdProduct.load(product);
		return product;
	}

	/**
	 * The ID of the row of the table with the code; -1 when there is none.
	 */
	private static long findID(String table, String code) {
		try {
			// The ID column is named after the table: table PRODUCT is searched on column CODE and
			// answers PRODUCT_ID.
			return HelperService.getIDByCode(table, "CODE", table + "_ID", code);
		} catch (ServerArchipelException e) {
			// A failed look-up is reported as not found, so callers answer with their not-found
			// code rather than a server error.
			return -1;
		}
	}

	private RestServicesCommonMethods restServicesCommonMethods() {
		// Fetched from the container at each call rather than held in a field.
		return getBean(RestServicesCommonMethods.class);
	}

	private static PaginationRequestParamDTO firstPage() {
		// A fixed pagination request, used only by the single-code look-ups, whose first result
		// first() takes.
		return new PaginationRequestParamDTO(0L, Timestamp.valueOf(LocalDateTime.parse("1970-01-01T01:00:00.000")), 1);
	}

	private static <T> T first(PaginableList<T> list) {
		// A null list, a null resource list and an empty one all give null.
		List<T> resources = list == null ? null : list.getResourceList();
		return resources != null && !resources.isEmpty() ? resources.get(0) : null;
	}

	private static GatewayResponseDTO ok() {
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}
}
