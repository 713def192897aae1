/*
 * Light customer record with ID, number, name, search name and city, all readable and writable.
 * The no-argument constructor leaves id at 0, and the other sets only the id. The remaining fields
 * stay null or 0 until their setters are called.
 */
package obvatia.dto.customer;

public class DTOCustomerInfo {
	private long id;
	private String searchName;
	private long number;
	private String name;
	private String city;

	public DTOCustomerInfo() {
	}

	public DTOCustomerInfo(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
