package obvatia.bl.loadbalancer;

import obvatia.loadbalancer.IPlantProcess;
import obvatia.spring.IABSInjectable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * The plant processes running on this application server, so one is not started twice while it
 * runs.
 */
@Component
public class ServerLoadBalancer implements IABSInjectable {

	/**
	 * Keyed by plant process ID. A concurrent map, so adds, removes and checks may come from
	 * different threads without locking.
	 */
	private final Map<Long, IPlantProcess> processesForUpdateFailover = new ConcurrentHashMap<>();

	public void addProcessForUpdateFailover(IPlantProcess plantProcess) {
		// A second add with the same ID replaces the first entry.
		processesForUpdateFailover.put(plantProcess.getID(), plantProcess);
	}

	public void removeProcessForUpdateFailover(IPlantProcess plantProcess) {
		// Removes by ID, so any object with that ID clears the entry.
		processesForUpdateFailover.remove(plantProcess.getID());
	}

	public boolean isProcessRunning(long plantProcessID) {
		return processesForUpdateFailover.containsKey(plantProcessID);
	}
}
