package obvatia.dto;

/**
 * What a client registered for Firebase messages sends to open its session.
 */
public class FirebaseInfoDTO {

	/**
	 * This is the only field the client sends, and it is null until set.
	 */
	private String sessionUUID;

	public String getSessionUUID() {
		return sessionUUID;
	}

	public void setSessionUUID(String sessionUUID) {
		this.sessionUUID = sessionUUID;
	}
}
