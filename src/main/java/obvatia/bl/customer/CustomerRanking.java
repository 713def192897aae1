/*
 * Holds a ranking label and an int priority. The two-argument constructor sets only the label, so
 * priority stays 0 until setPriority is called.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CustomerRanking extends PersistentObject {

	private String ranking;
	private int priority;

	public CustomerRanking(long id) {
		super(id);
	}

	public CustomerRanking(long id, String ranking) {
		super(id);
		this.ranking = ranking;
	}

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
