/*
 * Exposes multi-read scan batch operations as a service. Each public method carries
 * @AbsTransactional with doCommit and REQUIRES_NEW, and passes its arguments unchanged to
 * PDMultiReadScanBatch, returning that result. Only doMultiReadProcedure does more first: for
 * screen type 16 with a BATCHNUMBER entry, it resolves the distribution point named by
 * CONSUMPTIONPOINT_ID and asks ScanProcedures for its route control. It then writes ROUTE_ID into
 * the same params map before delegating, so the caller's map is changed too.
 */
package obvatia.bl.scan;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.PDDistributionPoint;
import obvatia.dal.scan.PDMultiReadScanBatch;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class MultiReadScanBatchProcessing implements MethodObject, IABSInjectable{
	private PDMultiReadScanBatch pdMultiReadScanBatch;
	private PDDistributionPoint pdDistributionPoint;
	
    /**
     * REQUIRES_NEW with doCommit asks for a transaction of its own that is committed when the call
     * returns, apart from any transaction the caller holds. The other four methods are declared
     * the same way.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public long doStackCheckProcessing( long multiReadScanBatchID, int stackSize, int result) throws ServerArchipelException {
    	
		return pdMultiReadScanBatch.doStackCheckProcessing(multiReadScanBatchID, stackSize, result);
	}
    
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public int doCompleteBundleOutscan(long multiReadScanBatchID) throws ServerArchipelException {
    	return pdMultiReadScanBatch.doCompleteBundleOutscan(multiReadScanBatchID);
    }
    
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public int doCompleteBundleReceiveScan(long multiReadScanBatchID) throws ServerArchipelException {
    	return pdMultiReadScanBatch.doCompleteBundleReceiveScan(multiReadScanBatchID);
    }
    
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public int doUpPhaseProcessing(long multiReadScanBatchID) throws ServerArchipelException {
    	return pdMultiReadScanBatch.doUpPhaseProcessing(multiReadScanBatchID);
    }
    
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public int doMultiReadProcedureUnattended(long multiReadScanBatchID, int subBatchNumber) throws ServerArchipelException {
    	return pdMultiReadScanBatch.doMultiReadProcedureUnattended(multiReadScanBatchID, subBatchNumber);
    }
    
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public int doMultiReadProcedure (int screenType, long multiReadScanBatchID, int subBatchNumber, int operationOnIDCodes, Map<String, String> params) throws ServerArchipelException {
    	// The && tests the screen type first, so params is only consulted here when screenType is
    	// 16. CONSUMPTIONPOINT_ID must then hold a parseable long, or parseLong throws
    	// NumberFormatException.
    	if (screenType == 16 && params.get("BATCHNUMBER") != null ) {
    		long distributionPointID = Long.parseLong(params.get("CONSUMPTIONPOINT_ID"));
    		
    		DistributionPointInfoDTO dipInfo = pdDistributionPoint.getDistributionPointMinimalInfo(distributionPointID);
    		
    		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
    		scanProcedures.initialize(null);
    		RouteControl rc = scanProcedures.getRouteControl(dipInfo.getCustomerID(), dipInfo.getDeliveryPointID(), true);
    		// With no route control found, the map gets no ROUTE_ID and is passed on as it was.
    		if (rc != null) {
    			params.put("ROUTE_ID", String.valueOf(rc.getRoute().getID()));
    		}

    	}
    	return pdMultiReadScanBatch.doMultiReadProcedure(screenType, multiReadScanBatchID, subBatchNumber, operationOnIDCodes, params);
        
    }
}
