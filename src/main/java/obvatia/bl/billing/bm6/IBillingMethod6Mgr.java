/*
 * Declares the billing method 6 operations offered to callers; every one may throw
 * ServerArchipelException. Sixteen of its twenty-three methods have the same signatures as the
 * public methods of BM6Service. The others cover contract compliancy, customer filtering, residual
 * value schemes, the products of a customer, the weekly usage recalculation of one line, and grid
 * validation.
 */
package obvatia.bl.billing.bm6;

import obvatia.bl.IGenericManager;
import obvatia.bl.billing.BM6WeeklyUsageManagement;
import obvatia.bl.billing.PLPCBM6History;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;
import java.util.Map;

/**
 * The billing method 6 manager as the desktop client calls it: the factors per product group,
 * product, plant and contract product, the weekly usage and its recalculation, and the
 * compliancy of contracts with billing method 6.
 */
public interface IBillingMethod6Mgr extends IGenericManager {

	/**
	 * In BM6Service the create flag does not change the path: creating and storing both go through
	 * the same store call.
	 */
	void createOrStoreProductGroupBM6(ProductGroupBM6 productGroupBM6, boolean create) throws ServerArchipelException;

	ProductGroupBM6 loadProductGroupBM6(ProductGroupBM6 productGroupBM6) throws ServerArchipelException;

	void createOrStoreProductBM6(ProductBM6 productBM6, boolean create) throws ServerArchipelException;

	ProductBM6 loadProductBM6(ProductBM6 productBM6) throws ServerArchipelException;

	/**
	 * Fills the product's factors from the given product group, not from the product's own stored
	 * factors.
	 */
	ProductBM6 loadDefaultFactorsForProductBM6(ProductBM6 productBM6, long productGroupId) throws ServerArchipelException;

	/**
	 * Returns a double for the given sdlId; BM6Service passes the call straight to its data-access
	 * object.
	 */
	double getStandardDeliveryAmount(long sdlId) throws ServerArchipelException;

	void createOrStorePlantProductSettingsBM6(PlantProdSettingsBM6 productBM6) throws ServerArchipelException;

	PlantProdSettingsBM6 loadPlantProductSettingsBM6(PlantProdSettingsBM6 plantPGSettingsBM6) throws ServerArchipelException;

	void createOrStorePlantPGSettingsBM6(PlantPGSettingsBM6 productBM6) throws ServerArchipelException;

	PlantPGSettingsBM6 loadPlantPGSettingsBM6(PlantPGSettingsBM6 plantPGSettingsBM6) throws ServerArchipelException;

	/**
	 * Returns the rows that recalculateBM6 writes, one per recalculation of the line.
	 */
	List<PLPCBM6History> retrieveBM6History(long productListPerCustomerID) throws ServerArchipelException;

	boolean isProductGroupSetForBM6(long productGroupId) throws ServerArchipelException;

	/**
	 * Recalculates every billing method 6 line of one customer and writes a history row for each,
	 * whatever the outcome.
	 */
	void recalculateBM6(long customerID) throws ServerArchipelException;

	ContractProductBM6 loadContractProductBM6(ContractProductBM6 contractProductBM6) throws ServerArchipelException;

	boolean isContractProductBM6(long id) throws ServerArchipelException;

	List<DTOCustomerContractCompliancy> getCustomerContractProductBillingMethod6Compliancy(long contractID) throws ServerArchipelException;

	List<Long> getOnlyBM6Customers(List<Long> customerIDs, long contractID) throws ServerArchipelException;

	List<DTOProductCompliancyStatus> getProductBM6CompliancyStatus(long contractID, long customerID) throws ServerArchipelException;

	long getResidualValueSchemeIDForContractProduct(long contractID) throws ServerArchipelException;

	/**
	 * plcEndDate is in milliseconds and may be null; with null, BM6Service returns the values
	 * unchanged.
	 */
	DTOPLPCBM6Values refreshDeliveryDaysNoFromDBIfEndDateModified(DTOPLPCBM6Values plpcBM6Values, ProductListPerCustomer plpc, Long plcEndDate) throws ServerArchipelException;

	Map<String, Object> getBM6ProductdsForCustomer(long custId) throws ServerArchipelException;

	BM6WeeklyUsageManagement callRecalculationAndGetPlpcBM6Info(long custId, long plpcId, int weeklyUsage) throws ServerArchipelException;

	int validateCustomerForBM6Grid(long customerId) throws ServerArchipelException;
}
