/*
 * Gives callers one transactional entry point for billing-method-6 work. Most methods pass their
 * arguments straight to bm6Service and return its result, while compliancy, customer filtering,
 * residual-value and grid-validation lookups go directly to the data-access objects held in
 * fields. Methods that write are marked doCommit = true. getBM6ProductdsForCustomer gathers what a
 * customer's weekly-usage grid needs into one keyed map. callRecalculationAndGetPlpcBM6Info is the
 * grid's save path: it stores a new weekly usage in its own transaction, runs the recalculations,
 * then reads the row back.
 */
package obvatia.bl.billing.bm6;

import obvatia.bl.GenericManager;
import obvatia.bl.billing.BM6WeeklyUsageManagement;
import obvatia.bl.billing.PLPCBM6;
import obvatia.bl.billing.PLPCBM6History;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.bm6.PDContractProductBM6;
import obvatia.dal.billing.bm6.PDPLPCBM6;
import obvatia.dal.contract.PDContractProductAddBilling;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.dal.customer.PDStandardDelivery;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class BillingMethod6Mgr extends GenericManager implements IBillingMethod6Mgr {

    /**
     * These data-access objects are called directly by the methods that bypass bm6Service.
     */
    private PDContractProductBM6 pdContractProductBM6;
    private PDContractProductAddBilling pdContractProductAddBilling;
    private PDPLPCBM6 pdplpcBM6;
    private PDStandardDelivery pdStandardDelivery;
    private PDProductListPerCustomer pdProductListPerCustomer;

    /**
     * The create flag is passed through unchanged, and the work is committed once bm6Service
     * returns.
     */
    @Override
    @AbsTransactional(doCommit = true)
    public void createOrStoreProductGroupBM6(ProductGroupBM6 productGroupBM6, boolean create) throws ServerArchipelException {
        bm6Service.createOrStoreProductGroupBM6(productGroupBM6, create);
    }

    @Override
    public ProductGroupBM6 loadProductGroupBM6(ProductGroupBM6 productGroupBM6) throws ServerArchipelException {
        return bm6Service.loadProductGroupBM6(productGroupBM6);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void createOrStoreProductBM6(ProductBM6 productBM6, boolean create) throws ServerArchipelException {
        bm6Service.createOrStoreProductBM6(productBM6, create);

    }

    @Override
    public ProductBM6 loadProductBM6(ProductBM6 productBM6) throws ServerArchipelException {
        return bm6Service.loadProductBM6(productBM6);
    }

    @Override
    public ProductBM6 loadDefaultFactorsForProductBM6(ProductBM6 productBM6, long productGroupId) throws ServerArchipelException {
        return bm6Service.loadDefaultFactorsForProductBM6(productBM6, productGroupId);
    }

    @Override
    public double getStandardDeliveryAmount(long sdlId) throws ServerArchipelException {
        return bm6Service.getStandardDeliveryAmount(sdlId);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void createOrStorePlantProductSettingsBM6(PlantProdSettingsBM6 productBM6) throws ServerArchipelException {
        bm6Service.createOrStorePlantProductSettingsBM6(productBM6);
    }

    @Override
    public PlantProdSettingsBM6 loadPlantProductSettingsBM6(PlantProdSettingsBM6 plantPGSettingsBM6) throws ServerArchipelException {
        return bm6Service.loadPlantProductSettingsBM6(plantPGSettingsBM6);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void createOrStorePlantPGSettingsBM6(PlantPGSettingsBM6 productBM6) throws ServerArchipelException {
        bm6Service.createOrStorePlantPGSettingsBM6(productBM6);
    }

    @Override
    public PlantPGSettingsBM6 loadPlantPGSettingsBM6(PlantPGSettingsBM6 plantPGSettingsBM6) throws ServerArchipelException {
        return bm6Service.loadPlantPGSettingsBM6(plantPGSettingsBM6);
    }

    @Override
    public List<PLPCBM6History> retrieveBM6History(long productListPerCustomerID) throws ServerArchipelException {
        return bm6Service.retrieveBM6History(productListPerCustomerID);
    }

    @Override
    public boolean isProductGroupSetForBM6(long productGroupId) throws ServerArchipelException {
        return bm6Service.isProductGroupSetForBM6(productGroupId);
    }

    public DTOPLPCBM6Values loadValuesFromDatabase(ProductListPerCustomer plpc) throws ServerArchipelException {
        return bm6Service.loadValuesFromDatabase(plpc);
    }

    /**
     * Has no doCommit = true, unlike the create-or-store methods, so it runs under the class-level
     * transaction settings only.
     */
    @Override
    public void recalculateBM6(long customerID) throws ServerArchipelException {
        bm6Service.recalculateBM6(customerID);
    }

    @Override
    public ContractProductBM6 loadContractProductBM6(ContractProductBM6 contractProductBM6) throws ServerArchipelException {
        return bm6Service.loadContractProductBM6(contractProductBM6);
    }

    @Override
    public boolean isContractProductBM6(long id) throws ServerArchipelException {
        return bm6Service.isContractProductBM6(id);
    }

    @Override
    public List<DTOCustomerContractCompliancy> getCustomerContractProductBillingMethod6Compliancy(long contractID) throws ServerArchipelException {
        return pdContractProductBM6.getCustomerContractProductBillingMethod6Compliancy(contractID);
    }

    @Override
    public List<Long> getOnlyBM6Customers(List<Long> customerIDs, long contractID) throws ServerArchipelException {
        return pdContractProductBM6.getOnlyBM6Customers(customerIDs, contractID);
    }

    @Override
    public List<DTOProductCompliancyStatus> getProductBM6CompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
        return pdContractProductBM6.getProductBM6CompliancyStatus(contractID, customerID);
    }

    @Override
    public long getResidualValueSchemeIDForContractProduct(long contractID) throws ServerArchipelException {
        return pdContractProductAddBilling.getResidualValueSchemeIDForContractProduct(contractID);
    }

    /**
     * plcEndDate is a boxed Long and is handed on as is, so a null end date reaches bm6Service
     * unchanged.
     */
    @Override
    public DTOPLPCBM6Values refreshDeliveryDaysNoFromDBIfEndDateModified(DTOPLPCBM6Values plpcBM6Values, ProductListPerCustomer plpc, Long plcEndDate) throws ServerArchipelException {
        return bm6Service.refreshDeliveryDaysNoFromDBIfEndDateModified(plpcBM6Values, plpc, plcEndDate);
    }

    /**
     * Builds a map whose keys "lstWeeklyUsage", "distribPointPerCust" and "stdDelvPerCust" must
     * match what the caller reads.
     */
    @Override
    public Map<String, Object> getBM6ProductdsForCustomer(long custId) throws ServerArchipelException {
        Map<String, Object> dataCustPlpcBM6 = new HashMap<String, Object>();
        // -1L is passed where callRecalculationAndGetPlpcBM6Info passes a specific product-list
        // id.
        Collection<BM6WeeklyUsageManagement> lstBM6WeeklyUsageMgmt = pdplpcBM6.getBM6ProductdsForCustomer(custId, -1L);
        // For a null or empty result the map comes back empty and the distribution-point and
        // standard-delivery queries are skipped, so callers must cope with all three keys missing.
        // For example, a customer with no BM6 rows yields {}.
        if (lstBM6WeeklyUsageMgmt != null && !lstBM6WeeklyUsageMgmt.isEmpty()) {
            dataCustPlpcBM6.put("lstWeeklyUsage", lstBM6WeeklyUsageMgmt);

            // The false and -999L arguments are passed exactly as given.
            ArrayList<DistributionPoint> distribPointPerCust = customerService.getAllDistributionPointsPerCustomer(custId, false, -999L);
            dataCustPlpcBM6.put("distribPointPerCust", distribPointPerCust);

            List<StandardDelivery> stdDelvPerCust = pdStandardDelivery.getCollection(custId, false);
            dataCustPlpcBM6.put("stdDelvPerCust", stdDelvPerCust);
            return dataCustPlpcBM6;
        }
        return dataCustPlpcBM6;
    }

    /**
     * REQUIRES_NEW gives this save its own transaction, committed on return whatever transaction
     * the caller is in.
     */
    @Override
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public BM6WeeklyUsageManagement callRecalculationAndGetPlpcBM6Info(long custId, long plpcId, int weeklyUsage) throws ServerArchipelException {
        // Setting only the ID and then loading fills in the stored values, so the later store
        // writes back the full record with just the usage fields changed.
        PLPCBM6 plpcbm6 = new PLPCBM6();
        plpcbm6.setID(plpcId);
        pdplpcBM6.load(plpcbm6);
        // The changed flag is set before the store so that the stored row and the object handed to
        // recalculation both show the usage as edited.
        plpcbm6.setChangedWeeklyUsage(true);
        plpcbm6.setWeeklyUsage(weeklyUsage);
        pdplpcBM6.store(plpcbm6);

        // Recalculation runs only after the store, so it works from the saved weekly usage.
        String messageBM6Recalculation = pdProductListPerCustomer.callRecalculation(plpcbm6);
        // Delivery-variation recalculation is skipped only when the returned message equals the
        // ERRBM6_RECALCSTDDELIVERYQTY message, compared case-insensitively. Any other message,
        // success included, lets it run.
        if (!messageBM6Recalculation.equalsIgnoreCase(PDProductListPerCustomer.BM6RecalculationMessage.ERRBM6_RECALCSTDDELIVERYQTY.returnedMessage())) {
            pdProductListPerCustomer.callRecalculationDeliveryVariations(plpcbm6, "storeWeeklyUsage");
        }

        // Narrows the query to plpcId so that the first element is the row just edited.
        List<BM6WeeklyUsageManagement> lstBM6WeeklyUsageMgmt = pdplpcBM6.getBM6ProductdsForCustomer(custId, plpcId);
        // An empty list makes get(0) throw IndexOutOfBoundsException, which is not turned into a
        // ServerArchipelException.
        BM6WeeklyUsageManagement bm6WeeklyUsageManagement = lstBM6WeeklyUsageMgmt.get(0);
        // Copies the QMG message from the object used in recalculation onto the freshly read row,
        // so the caller gets both in one result.
        bm6WeeklyUsageManagement.setMessageQMG(plpcbm6.getMessageQMG());
        return bm6WeeklyUsageManagement;
    }

    @Override
    public int validateCustomerForBM6Grid(long customerId) throws ServerArchipelException {
        return pdplpcBM6.validateCustomerForBM6Grid(customerId);
    }
}
