package obvatia.loadbalancer;

import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.exceptions.ServerArchipelException;

/**
 * The part of the server that starts the scheduled processes of this server: it keeps the
 * processes it watches while they run and writes the runner's log lines.
 */
public interface ILoadBalancerSlave {

	void log(String message);

	void log(ServerArchipelException e);

	void log(Exception e, String message);

	void debug(String message);

	/**
	 * Stops watching the process; the set entry is matched by FailOverProcess equality.
	 */
	void removeProcessForMonitoring(FailOverProcess failOverProcess);
}
