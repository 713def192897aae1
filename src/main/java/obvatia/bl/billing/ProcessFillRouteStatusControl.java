/*
 * Runs the route status fill for a plant through the route control data layer. It then maps the
 * integer result onto the plant process status and clears the process's application server marker.
 */
package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.billing.PDRouteControl;

import java.sql.SQLException;

import org.springframework.stereotype.Service;

@Service
public class ProcessFillRouteStatusControl
{
    private PDRouteControl pdRouteControl;

    public void callFillRouteStatusControl(PlantProcess plantProcess) throws SQLException
    {
        int processStatus = pdRouteControl.processFillRouteStatusControl(plantProcess);

        // Map the procedure result onto the plant process status
        switch (processStatus)
        {
            // The result maps as 0 to status 2, 1 to status 6 and 2 to status 3. Any other value
            // leaves the status unchanged.
            case 0:
                plantProcess.setStatus(2);
                break;
            case 1:
                plantProcess.setStatus(6);
                break;
            case 2:
                plantProcess.setStatus(3);
                break;
        }
        // The marker is cleared whatever the result was.
        plantProcess.setProcessedByAppSrv(null);
    }
}
