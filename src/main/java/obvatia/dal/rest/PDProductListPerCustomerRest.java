/*
 * Lists a customer's contract lines for the REST gateway in two steps. A keyset-paged query on
 * timestamp and ID collects only the IDs and timestamps of one page, asking for one row more than
 * the page size to detect a next page. After that result set is closed, completePlpc expands each
 * ID through other persistence delegates: the line itself, the objects it refers to, its prices
 * and discounts, and its mat ordering info with mat colors.
 * ProductListPerCustomerRestService.completePlpc then turns these into the request DTO returned
 * per line.
 */
package obvatia.dal.rest;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.MatColor;
import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.PDMatColor;
import obvatia.dal.customer.PDMatOrderingInfo;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.ProductListPerCustomerRequestParamDTO;
import obvatia.rest.gateway.dtos.ProductListPerCustomerResponseDTO;
import obvatia.rest.gateway.service.ProductListPerCustomerRestService;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Read-only repository for the contract lines (product list per customer) of a customer as the
 * gateway lists them: each line with its codes, its own prices and discounts and its mat ordering
 * info, in the form it is added or changed with (ProductListPerCustomerRestService.completePlpc).
 */
@Repository
public class PDProductListPerCustomerRest extends PersistenceDelegate<ProductListPerCustomer> {

	/**
	 * Delegates through which completePlpc loads the line, its mat ordering info, its mat colors
	 * and its prices and discounts.
	 */
	private PDProductListPerCustomer pdProductListPerCustomer;
	private PDMatOrderingInfo pdMatOrderingInfo;
	private PDMatColor pdMatColor;
	private PricesPDHelper pricesPDHelper;

	@Override
	public ArrayList<ProductListPerCustomer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return new ArrayList<>();
	}

	@Override
	public long create(PreparedStatement stmt, ProductListPerCustomer obj, long sysUserID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductListPerCustomer obj) throws Exception {
	}

	@Override
	public void store(PreparedStatement stmt, ProductListPerCustomer obj, long sysUserID) throws Exception {
	}

	/**
	 * Returns one keyset-paginated page of the customer's contract lines ordered by timestamp and
	 * then ID; optionally of one type of merchandise, and with activeOnly those active today.
	 */
	public PaginableList<ProductListPerCustomerResponseDTO> getProductListPerCustomer(ProductListPerCustomerRequestParamDTO request,
			PaginationRequestParamDTO paginationInfo) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// A LinkedHashMap keeps the query order, so the responses follow the timestamp and ID
		// order of the page.
		Map<Long, String> idsWithTimestamp = new LinkedHashMap<>();
		long id = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		String sqlStatement = "select PLPC.PRODUCTLISTPERCUSTOMER_ID,\r\n"
				+ "       PLPC.TIMESTAMP\r\n"
				+ "  from PRODUCTLISTPERCUSTOMER PLPC\r\n"
				+ "  join CUSTOMER C\r\n"
				+ "    on C.CUSTOMER_ID = PLPC.CUSTOMER_ID\r\n"
				+ "  join PRODUCT P\r\n"
				+ "    on P.PRODUCT_ID = PLPC.PRODUCT_ID\r\n"
				+ " where (PLPC.TIMESTAMP > ? or (PLPC.TIMESTAMP = ? and PLPC.PRODUCTLISTPERCUSTOMER_ID > ?))\r\n"
				+ "   and C.CUSTOMERNUMBER = ?\r\n"
				+ (request.getTypeOfMerchandise() != null ? "   and P.TYPEOFMERCHANDISE = ?\r\n" : "")
				+ (request.isActiveOnly() ? "   and ? between PLPC.DATEACTIVE and PLPC.DATEINACTIVE\r\n" : "")
				+ " order by PLPC.TIMESTAMP, PLPC.PRODUCTLISTPERCUSTOMER_ID\r\n"
				+ " fetch next ? ROWS only\r\n";
		try {
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			stmt.setLong(index++, request.getCustomerNumber());
			if (request.getTypeOfMerchandise() != null) {
				stmt.setInt(index++, request.getTypeOfMerchandise());
			}
			if (request.isActiveOnly()) {
				// Today is the server's current local date.
				stmt.setDate(index++, Date.valueOf(LocalDate.now()));
			}
			// One row beyond the page size tells whether another page follows.
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = stmt.executeQuery();
			// Stops at the page size, leaving a possible extra row for the rs.next() after the
			// loop.
			while (idsWithTimestamp.size() < paginationInfo.getNrRecords() && rs.next()) {
				id = rs.getLong(1);
				timestamp = rs.getTimestamp(2).toLocalDateTime().toString();
				idsWithTimestamp.put(id, timestamp);
			}
			hasNextPage = rs.next();
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Expansion runs only after the paging statement is closed; each line costs several
		// further queries.
		List<ProductListPerCustomerResponseDTO> plpcList = new ArrayList<>();
		for (Long plpcID : idsWithTimestamp.keySet()) {
			ProductListPerCustomerResponseDTO response = new ProductListPerCustomerResponseDTO();
			// Every listed line is reported with "OK"; a failure while completing a line ends the
			// whole call instead.
			response.setErrorCode("OK");
			response.setProductListPerCustomer(completePlpc(plpcID));
			plpcList.add(response);
		}
		// The cursor is the ID of the last line when more lines follow, otherwise 0; the timestamp
		// is that of the last line read.
		return new PaginableList<>(plpcList, hasNextPage ? id : 0, timestamp);
	}

	/**
	 * The contract line in request form: the line, the codes of what it refers to, its own prices
	 * and discounts, its mat ordering info and mat colors.
	 */
	private obvatia.rest.gateway.dtos.ProductListPerCustomerRequestDTO completePlpc(long plpcID) throws ServerArchipelException {
		// The object starts with only its ID; loadInfo fills in the rest of the line.
		ProductListPerCustomer plpc = new ProductListPerCustomer(plpcID);
		pdProductListPerCustomer.loadInfo(plpc);
		// Fourteen referenced objects are loaded; references that are null are skipped inside
		// loadReference.
		for (PersistentObject reference : new PersistentObject[] { plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
				plpc.getSeasonType(), plpc.getResidualValueScheme(), plpc.getDeeDeliveryScheme(), plpc.getWashProcess(), plpc.getFinishingCode(),
				plpc.getEmblemTemplate(), plpc.getSalesPerson(), plpc.getGainReason(), plpc.getGainedFrom(), plpc.getLostReason(),
				plpc.getLostTo() }) {
			loadReference(reference);
		}
		// Price types 1 to 4 and discount types 1 and 2 each get their stored list for this line.
		for (int priceType : new int[] { 1, 2, 3, 4 }) {
			plpc.setAllPrices(priceType, pricesPDHelper.loadCustomerPrices(priceType, plpc));
		}
		for (int discountType : new int[] { 1, 2 }) {
			plpc.setAllDiscounts(discountType, pricesPDHelper.loadCustomerDiscounts(discountType, plpc));
		}
		MatOrderingInfo matOrderingInfo = pdMatOrderingInfo.getMatOrderingInfo(plpcID, false);
		ArrayList<MatColor> matColors = new ArrayList<>();
		// Without mat ordering info neither quality grade nor supplier is loaded, and the mat
		// color list stays empty.
		if (matOrderingInfo != null) {
			loadReference(matOrderingInfo.getQualityGrade());
			loadReference(matOrderingInfo.getSupplier());
			for (MatColor matColor : pdMatColor.loadAll(plpcID)) {
				loadReference(matColor.getColor());
				matColors.add(matColor);
			}
		}
		return ProductListPerCustomerRestService.completePlpc(plpc, matOrderingInfo, matColors);
	}

	/**
	 * Loads the row of a referenced object (its code ...) through the delegate of its class; a
	 * reference without delegate keeps only its ID.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void loadReference(PersistentObject reference) throws ServerArchipelException {
		if (reference == null) {
			return;
		}
		// The delegate is found by the runtime class of the reference, which is why raw types are
		// used here.
		IPersistenceDelegate pd = getPersistenceDelegateByPO(reference.getClass());
		if (pd != null) {
			pd.loadInfo(reference);
		}
	}
}
