package obvatia.loadbalancer;

import obvatia.bl.applicationaccess.PlantProcess;

/**
 * Runs one plant process; the balancer can kill it.
 */
public interface IProcessExecutor extends Runnable {

	PlantProcess getPlantProcess();

	/**
	 * stop() calls this from another thread while run may still be working.
	 */
	void kill();
}
