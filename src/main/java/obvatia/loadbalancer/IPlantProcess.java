package obvatia.loadbalancer;

/**
 * A scheduled process set up for a plant, as the load balancer knows it: by the ID of its
 * PLANTPROCESS row.
 */
public interface IPlantProcess {

	/**
	 * The PLANTPROCESS row's ID, by which the balancer knows the process.
	 */
	long getID();
}
