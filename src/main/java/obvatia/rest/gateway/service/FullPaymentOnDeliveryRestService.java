/*
 * Sets the full-payment-on-delivery flag on a customer's billing information. The debtor number is
 * used to find the customer, and only a customer that acts as its own debtor may be changed.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.customer.Customer;
import obvatia.dal.customer.PDCustomerBillingInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.AddFullPaymentOnDeliveryResponseDTO;
import obvatia.rest.gateway.dtos.FullPaymentOnDeliveryRequestDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;

import java.io.IOException;

import org.springframework.stereotype.Service;

@Service
public class FullPaymentOnDeliveryRestService extends GenericService {

    private PDCustomerBillingInfo pdCustomerBillingInfo;

    private RestServicesCommonMethods servicesUtils;

    /**
     * An endpoint that adds a full payment on delivery condition on customer
     * 
     * @param request
     * @return AddFullPaymentOnDeliveryResponseDTO
     * @throws ServerArchipelException
     * @throws RestWebServicesException
     * @throws IOException
     */
    public AddFullPaymentOnDeliveryResponseDTO addFullPaymentOnDelivery(FullPaymentOnDeliveryRequestDTO request)
            throws ServerArchipelException, RestWebServicesException, IOException {

        // Both request fields are required. A missing debtor number fails with FPD001 and a
        // missing flag fails with FPD002, checked in that order before any lookup.
        if (request.getDebtorNumber() == null) {
            throw new RestBadRequestException("FPD001");
        }

        if (request.getFullPaymentOnDelivery() == null) {
            throw new RestBadRequestException("FPD002");
        }

        Customer customer = servicesUtils.retrieveCustomerFromRequest(request.getDebtorNumber());

        // A customer with no debtor, or whose debtor is itself, passes this check. A customer
        // billed through a different debtor is rejected with CUS014.
        if (customer.getDebtor() != null && customer.getDebtor().getID() != customer.getID()) {
            throw new RestBadRequestException("CUS014");
        }

        // The flag is written under the customer's own ID, which this check has tied to the
        // debtor.
        pdCustomerBillingInfo.updateFullPaymentOnDelivery(customer.getID(), request.getFullPaymentOnDelivery());

        AddFullPaymentOnDeliveryResponseDTO response = new AddFullPaymentOnDeliveryResponseDTO();
        response.setErrorCode("OK");

        return response;

    }
}
