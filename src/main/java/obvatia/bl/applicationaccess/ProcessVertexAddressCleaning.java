/*
 * Checks the invoice-address tax area of selected customers against the Vertex lookup and logs the
 * outcome for each one. execute stores the log and loops over the customers. Each customer goes
 * through doProcess in its own REQUIRES_NEW transaction, and doProcess fetches the proposals
 * through getTaxAreaResult. A non-manual tax area is updated only when exactly one proposal comes
 * back and it differs from the current ID. The instance is prototype-scoped, and its processingLog
 * field holds state between calls.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.AddressTaxArea;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.VertexService;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.PDCustomer;
import obvatia.dto.customer.DTOTaxAreaResult;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebAccessibilityException;
import obvatia.util.ABSResourceBundle;

import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessVertexAddressCleaning implements MethodObject, IScheduledProcessProcessor {

    /**
     * Holds two spaces; it separates the parts of the manual and update log lines.
     */
    private static final String SPACE = "  ";
    private PDCustomer pdCustomer;
    private HelperService helperService;

    /**
     * The bundle uses the default locale and is loaded once for each prototype instance.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessVertexAddressCleaning_Res");

    @Override
    public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
        return true;
    }

    /**
     * Set by execute and read by doProcess, so doProcess needs execute to have run on this
     * instance first.
     */
    private ScheduledProcessLogFile processingLog;

    @Override
    public void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
        this.processingLog = processingLog;

        List<Customer> customers = pdCustomer.getCollectionForProcessVertexAddressCleaning();
        for (Customer customer : customers) {
            // Each customer is committed on its own; a failure for one customer leaves earlier
            // customers' updates in place.
            runThroughProxy(this).doProcess(customer);
        }
    }

    /**
     * REQUIRES_NEW only takes effect when called through the proxy. execute calls this method
     * through runThroughProxy, as getTaxAreaResult is called here.
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public void doProcess(Customer customer) throws ServerArchipelException {
        // The call goes through the proxy so that getTaxAreaResult's @AbsTransactional takes
        // effect.
        List<DTOTaxAreaResult> taxAreaResultList = runThroughProxy(this).getTaxAreaResult(customer.getID(), customer.getInvoiceAddress(), customer.getCountry());
        AddressTaxArea curentTaxArea = customer.getInvoiceAddress().getTaxArea();

        String msgBeginOfMessage = MessageFormat.format(res.getString("msgBeginOfMessage"),
                "" + customer.getNumber(), customer.getName(), getAdressType(customer), curentTaxArea.getTaxAreaID());

        // The code goes on only when the list has exactly one entry. Zero proposals (including a
        // Vertex fault) or two or more are logged as failed at level 2.
        if (taxAreaResultList.isEmpty() || !(taxAreaResultList.size() <= 1)) {
            processingLog.addMessageLinePlusNewLine(msgBeginOfMessage + res.getString("msgFailed"), 2);
            return;
        }

        DTOTaxAreaResult result = taxAreaResultList.get(0);
        // If the proposal matches the current tax area, nothing is logged or changed.
        if (curentTaxArea.getTaxAreaID().equals(result.getTaxAreaID())) {
            return;
        }

        // A manually set tax area is never overwritten; the proposed ID is only logged next to it.
        if (curentTaxArea.isManuallySet()) {
            processingLog.addMessageLinePlusNewLine(msgBeginOfMessage + SPACE + res.getString("msgManual") + SPACE + result.getTaxAreaID());
        } else {
            HashMap<String, Object> updateColumns = new HashMap<>();
            updateColumns.put("TAXAREAID", result.getTaxAreaID());
            // Sets TAXAREAID on the ADDRESSTAXAREAID row whose ADDRESS_ID equals the current tax
            // area's ID.
            helperService.updateColumns("ADDRESSTAXAREAID", "ADDRESS_ID", curentTaxArea.getID(), updateColumns);
            processingLog.addMessageLinePlusNewLine(msgBeginOfMessage + res.getString("msgUpdate") + SPACE + result.getTaxAreaID());
        }
    }

    /**
     * Turns VISIT, MAIL and INVOICE into localized labels. Any other value, including null, is
     * returned unchanged.
     */
    private String getAdressType(Customer customer) {
        String result = customer.getDummyString();
        if ("VISIT".equals(result)) {
            result = res.getString("msgDeliver");
        } else if ("MAIL".equals(result)) {
            result = res.getString("msgContact");
        } else if ("INVOICE".equals(result)) {
            result = res.getString("msgBill");
        }
        return result;
    }

    @AbsTransactional(doCommit = true)
    public List<DTOTaxAreaResult> getTaxAreaResult(long customerId, Address address, Country country) throws ServerArchipelException {

        try {
            // The VertexService bean is looked up on every call instead of being held in a field.
            VertexService vertexService = getBean(VertexService.class);
            return vertexService.getTaxAreaResult(customerId, address, country);
        } catch (MalformedURLException e) {
            throw new ServerArchipelException("", e.getMessage(), e);
        } catch (WebAccessibilityException e) {
            // A fault reported by Vertex becomes an empty list, which doProcess logs as failed.
            // Other accessibility errors propagate.
            if (e.getOriginalMessage().contains("fault code=")) {
                // when vertex returns a fault, treat as if there is no proposal
                return new ArrayList<>();
            }
            // otherwise re-throw
            throw e;
        }
    }
}
