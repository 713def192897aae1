package obvatia.rest.client.entities;

import obvatia.bl.customer.Customer;

/**
 * Customer as found by the smart search. The type is the origin it was found by
 * (SmartSearchOrigin), 0 for a plain search result.
 */
public class CustomerResource extends SmartSearchPersistentResource<Customer> {

	/**
	 * Origins of the default smart search collection, the keys of the map it returns.
	 */
	public enum SmartSearchOrigin {
		/**
		 * These numbers are what the type field carries. 0 is kept for a plain search result, so
		 * no origin may use it.
		 */
		RECENT_CUSTOMERS(1), ROUTE_CUSTOMERS(2);

		private final int type;

		SmartSearchOrigin(int type) {
			this.type = type;
		}

		/**
		 * Compare this with getType() of the resource, not with ordinal(): RECENT_CUSTOMERS has
		 * ordinal 0 but type 1.
		 */
		public int getType() {
			return this.type;
		}
	}

	/**
	 * Customer number, kept apart from the inherited database id.
	 */
	private long number;
	private String name;
	private int ownedContainer;
	/**
	 * Primitive longs, so an absent debtor or master account reads as 0, not null.
	 */
	private long debtorID;
	private long masterAccountID;
	private String shortName;
	private String city;
	private int customerRelated;

	public long getNumber() {
		return this.number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOwnedContainer() {
		return this.ownedContainer;
	}

	public void setOwnedContainer(int ownedContainer) {
		this.ownedContainer = ownedContainer;
	}

	public long getDebtorID() {
		return this.debtorID;
	}

	public void setDebtorID(long debtorID) {
		this.debtorID = debtorID;
	}

	public long getMasterAccountID() {
		return this.masterAccountID;
	}

	public void setMasterAccountID(long masterAccountID) {
		this.masterAccountID = masterAccountID;
	}

	public String getShortName() {
		return this.shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getCity() {
		return this.city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getCustomerRelated() {
		return this.customerRelated;
	}

	public void setCustomerRelated(int customerRelated) {
		this.customerRelated = customerRelated;
	}

}
