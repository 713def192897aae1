package obvatia.rest.gateway.dtos;

import java.io.Serializable;

/**
 * What the API gateway reads at its start: the secret of the JWTs, encrypted.
 */
public class GatewayConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Returned exactly as stored, still encrypted; nothing here decrypts it.
	 */
	private String secret;

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}
}
