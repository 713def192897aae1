/*
 * Converts a unique bundle between its business object and its REST resource. Nested product,
 * size, finishing method, status, stay, business unit and customer are handed to their own
 * mappers. Status and reason code are two views of one value. On the way out, the status ID is
 * matched against cached "BN" status IDs to derive a reason code. On the way in, an explicit
 * status wins, and otherwise the reason code picks a status. On the way in, an internal customer
 * number, when given, sets both the distribution point and the customer through a lookup.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartmentMachine;
import obvatia.bl.scan.UniqueBundle;
import obvatia.bl.scan.UniqueBundleReasonCode;
import obvatia.bl.session.AppServerCache;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.applicationaccess.PDProductionCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.scan.UniqueBundleResource;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class UniqueBundleMapper implements GenericMapper<UniqueBundleResource, UniqueBundle> {

    /**
     * Resolves an internal customer number to a distribution point in updatePOFromResource.
     */
    private PDProductionCustomer pdProductionCustomer;
    /**
     * Supplies the status IDs for the "BN" codes 10, 12, 14 and 16 that link statuses and reason
     * codes.
     */
    private AppServerCache appServerCache;
    /**
     * Delegate mappers, each converting one nested entity in both directions.
     */
    private StatusMapper statusMapper;
    private StayMapper stayMapper;
    private BusinessUnitMapper businessUnitMapper;
    private ProductMapper productMapper;
    private SizeDefinitionMapper sizeDefinitionMapper;
    private FinishingMethodMapper finishingMethodMapper;
    private CustomerMapper customerMapper;

    @Override
    public void updateResourceFromPO(UniqueBundleResource uniqueBundleResource, UniqueBundle uniqueBundle)
            throws ServerArchipelException {

        uniqueBundleResource.setPrimaryID(uniqueBundle.getPrimaryID());

        uniqueBundleResource.setProduct(productMapper.getResourceFromPO(uniqueBundle.getProduct()));
        // The product's theoretical weight is copied onto the bundle resource itself. The incoming
        // side writes it back onto the product after mapping that product.
        uniqueBundleResource.setProductTheoreticalWeight(uniqueBundle.getProduct().getTheoreticalWeight());
        uniqueBundleResource.setSizeDefinition(sizeDefinitionMapper.getResourceFromPO(uniqueBundle.getSizeDefinition()));

        // The finishing method is optional. When it is absent, the resource's finishing method is
        // left as it was.
        if (null != uniqueBundle.getFinishingMethod()) {
         uniqueBundleResource.setFinishingMethod(finishingMethodMapper.getResourceFromPO(uniqueBundle.getFinishingMethod()));
        }

        uniqueBundleResource.setQuantity(uniqueBundle.getQuantity());
        uniqueBundleResource.setMaxQuantity(uniqueBundle.getMaxQuantity());
        uniqueBundleResource.setCustomerOwned(uniqueBundle.isCustomerOwned());
        // The reason code is derived from the status, not stored. For example, a status whose ID
        // equals the cached ID for "BN"/"12" yields REPAIR, and any status not among the three
        // codes yields null.
        uniqueBundleResource.setReasonCode(getReasonCodeFromStatus(uniqueBundle.getStatus()));
        uniqueBundleResource.setNewItem(uniqueBundle.isNewItem());
        // -1 stands for no machine. The incoming side ignores IDs of 0 or below, so -1 comes back
        // as no machine.
        uniqueBundleResource.setPlantDepartmentMachineID(uniqueBundle.getPlantDepartmentMachine() != null ? uniqueBundle.getPlantDepartmentMachine().getID() : -1L);
        uniqueBundleResource.setStatus(statusMapper.getResourceFromPO(uniqueBundle.getStatus()));
        uniqueBundleResource.setStay(stayMapper.getResourceFromPO(uniqueBundle.getStay()));
        uniqueBundleResource.setBusinessUnit(businessUnitMapper.getResourceFromPO(uniqueBundle.getBusinessUnit()));
        uniqueBundleResource.setCustomer(customerMapper.getResourceFromPO(uniqueBundle.getCustomer()));
        // Uses the same -1 convention as the machine ID, and the incoming side reads it back the
        // same way.
        uniqueBundleResource.setDistributionPointID(uniqueBundle.getDistributionPoint() != null ?
                uniqueBundle.getDistributionPoint().getID() : -1L);
        uniqueBundleResource.setBundleValidated(uniqueBundle.getBundleValidated());
        // Dates travel as longs, converted by ABSDateUtils in both directions.
        uniqueBundleResource.setOutscanDate(ABSDateUtils.fromDateToLong(uniqueBundle.getOutscanDate()));
        uniqueBundleResource.setDeliveryNoteNumber(uniqueBundle.getDeliveryNoteNumber());
        uniqueBundleResource.setContentsType(uniqueBundle.getContentsType());

        uniqueBundleResource.setSystemUserID(uniqueBundle.getSystemUserID());
        uniqueBundleResource.setTimestamp(uniqueBundle.getTimestamp());
    }

    @Override
    public void updatePOFromResource(UniqueBundle uniqueBundle, UniqueBundleResource uniqueBundleResource)
            throws ServerArchipelException {

        uniqueBundle.setPrimaryID(uniqueBundleResource.getPrimaryID());

        uniqueBundle.setProduct(productMapper.getPOFromResource(uniqueBundleResource.getProduct()));
        // Must come after setProduct, because it writes the weight onto the product that was just
        // set.
        uniqueBundle.getProduct().setTheoreticalWeight(uniqueBundleResource.getProductTheoreticalWeight());
        uniqueBundle.setSizeDefinition(sizeDefinitionMapper.getPOFromResource(uniqueBundleResource.getSizeDefinition()));

        // When the resource has no finishing method, the object's current value is kept rather
        // than cleared.
        if (null != uniqueBundleResource.getFinishingMethod()) {
            uniqueBundle.setFinishingMethod(finishingMethodMapper.getPOFromResource(uniqueBundleResource.getFinishingMethod()));
        }

        uniqueBundle.setQuantity(uniqueBundleResource.getQuantity());
        uniqueBundle.setMaxQuantity(uniqueBundleResource.getMaxQuantity());
        uniqueBundle.setCustomerOwned(uniqueBundleResource.isCustomerOwned());
        uniqueBundle.setNewItem(uniqueBundleResource.isNewItem());

        // Only a positive ID creates a machine reference, and that reference holds just the ID. An
        // ID of 0 or the -1 sentinel leaves the field untouched.
        if(uniqueBundleResource.getPlantDepartmentMachineID() > 0){
            uniqueBundle.setPlantDepartmentMachine(new PlantDepartmentMachine(uniqueBundleResource.getPlantDepartmentMachineID()));
        }

        // An explicit status takes precedence, and the reason code is read only when no status was
        // sent. For example, no status with reason code REWASH gives a Status built from the
        // cached "BN"/"14" ID. No status and no reason code gives "BN"/"10".
        if(null != uniqueBundleResource.getStatus()){
            uniqueBundle.setStatus(statusMapper.getPOFromResource(uniqueBundleResource.getStatus()));
        }else{
            uniqueBundle.setStatus(getUniqueBundleStatusFromReasonCode(uniqueBundleResource.getReasonCode()));
        }

        uniqueBundle.setStay(stayMapper.getPOFromResource(uniqueBundleResource.getStay()));
        uniqueBundle.setBusinessUnit(businessUnitMapper.getPOFromResource(uniqueBundleResource.getBusinessUnit()));

        // Read up front only for the error message below. It still needs a current session even
        // when no internal customer number is sent.
        BusinessUnit businessUnit = ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit();

        //An internal customer number resolves to a distribution point, which also determines the customer
        if(uniqueBundleResource.getInternalCustomerNumber() > 0){
            // A null result means the number has no distribution point. The whole mapping is then
            // aborted with a localized message.
            DistributionPoint distributionPoint = pdProductionCustomer.getDistributionPointForInternalCustomerNo(uniqueBundleResource.getInternalCustomerNumber());
            if(null == distributionPoint){
                ABSResourceBundle res = ABSResourceBundle.getBundle("Scan_Res", ServerSessionMgr.getCurrentSession().getLocale());
                // The text comes from the Scan_Res bundle in the session locale. {0} is the
                // internal customer number and {1} is the business unit code.
                throw new ServerArchipelException(MessageFormat.format(res.getString("msgCannotFindDPForInternalCustomerNo"), uniqueBundleResource.getInternalCustomerNumber(), businessUnit.getCode()));
            }
            uniqueBundle.setDistributionPoint(distributionPoint);
            // The customer comes from the distribution point's department, so any customer sent in
            // the resource is ignored on this path.
            uniqueBundle.setCustomer(distributionPoint.getDepartment().getCustomer());

        }else{
            // Without an internal customer number, the customer and the distribution point are
            // mapped independently. A missing customer or a non-positive ID leaves the object's
            // current value.
            if(null != uniqueBundleResource.getCustomer()){
                uniqueBundle.setCustomer(customerMapper.getPOFromResource(uniqueBundleResource.getCustomer()));
            }

            if(uniqueBundleResource.getDistributionPointID() > 0){
                uniqueBundle.setDistributionPoint(new DistributionPoint(uniqueBundleResource.getDistributionPointID()));
            }
        }

        uniqueBundle.setBundleValidated(uniqueBundleResource.getBundleValidated());
        uniqueBundle.setOutscanDate(ABSDateUtils.fromLongToDate(uniqueBundleResource.getOutscanDate()));
        uniqueBundle.setDeliveryNoteNumber(uniqueBundleResource.getDeliveryNoteNumber());
        uniqueBundle.setContentsType(uniqueBundleResource.getContentsType());

        uniqueBundle.setSystemUserID(uniqueBundleResource.getSystemUserID());
        uniqueBundle.setTimestamp(uniqueBundleResource.getTimestamp());
    }



    /**
     * Builds a Status that holds only a cached ID, looked up in the JVM default locale rather than
     * the session's. No reason code gives "10", REPAIR gives "12", REWASH gives "14" and RAG gives
     * "16". Any other constant returns null, and updatePOFromResource then sets that null as the
     * status.
     */
    private Status getUniqueBundleStatusFromReasonCode(UniqueBundleReasonCode reasonCode) throws ServerArchipelException {
        if (reasonCode == null) {
            return new Status(appServerCache.getStatusID("BN", "10", Locale.getDefault()));
        }
        switch (reasonCode) {
            case REPAIR:
                return new Status(appServerCache.getStatusID("BN", "12", Locale.getDefault()));
            case REWASH:
                return new Status(appServerCache.getStatusID("BN", "14", Locale.getDefault()));
            case RAG:
                return new Status(appServerCache.getStatusID("BN", "16", Locale.getDefault()));
            default:
                return null;
        }
    }

    /**
     * Reverses the method above for three codes. It rebuilds a map from cached status ID to reason
     * code on each call, then looks up the status ID. Code "10" and every other status map to
     * null. If two codes were cached under the same ID, the later put would win.
     */
    private UniqueBundleReasonCode getReasonCodeFromStatus(Status status) throws ServerArchipelException{
        if (status == null){
            return null;
        }
        Map<Long, UniqueBundleReasonCode> statuses = new HashMap<>(3);

        statuses.put(appServerCache.getStatusID("BN", "12", Locale.getDefault()), UniqueBundleReasonCode.REPAIR);
        statuses.put(appServerCache.getStatusID("BN", "14", Locale.getDefault()), UniqueBundleReasonCode.REWASH);
        statuses.put(appServerCache.getStatusID("BN", "16", Locale.getDefault()), UniqueBundleReasonCode.RAG);
        //Others -> no reason code

        return statuses.getOrDefault(status.getID(), null);
    }
}
