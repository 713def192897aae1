package obvatia.dto;


/**
 * A Firebase token of a route assistant device, with the ID of the sync request it is for.
 */
public class DTOFirebaseToken {

	private long id;
	private String token;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * The ID stays 0 and the token null until the setters fill them.
	 */
	public DTOFirebaseToken() {
	}

	public DTOFirebaseToken(long id, String token) {
		this.id = id;
		this.token = token;
	}
}
