package obvatia.bl.garment;

/**
 * A price that is valid from a start date on; the persistence delegates return the one in force.
 */
public interface IPOPrice {
	/**
	 * The amount alone; the start date that decides which price applies is kept by the
	 * implementing class.
	 */
	double getPrice();
}
